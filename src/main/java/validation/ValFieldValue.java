package validation;

import treeData.PrgSecData;

/**
 * Checks a screen value against a type code, a maximum length and a decimal count, all held as
 * strings. Type A must be quoted text. Types N, B, U and P must be digits with at most one '.' or
 * ','. Any other type code passes.
 */
public class ValFieldValue extends Validation
    {
     private String type;
     private String smaxlength;
     private String sdecimals;

     private boolean integer;
     private char integer_sign;
    /*********************************************************** 
    Note: for type A the decimals are ignored.
          For type N the max length of the field does
          NOT include the decimal point.
    ***********************************************************/
     public ValFieldValue
     (
      String i_t,
      String i_maxln,
      String i_dec )
       {
        type = i_t;
        smaxlength = i_maxln;
        sdecimals = i_dec;
        integer = false;
        integer_sign ='+';
        } // ValFieldValue
 
  /**
   * Returns null when the value is valid, or an ErrorObj otherwise. An empty istring skips the
   * character scan and counts as numeric, so type A rejects it with 005 and type N accepts it.
   */
  public ErrorObj validate 
    (  
     String istring,
     PrgSecData prgSecData,
     boolean  keyLis,
     boolean  modLis,
     boolean  focLis
    )
    {
    // rules given as '&' references cannot be checked
    if (((type.startsWith("&"
    ))
    ||(smaxlength.startsWith("&"
    ))
    ||(sdecimals.startsWith("&"
    ))))
    {
    // Returning here on any '&' reference keeps the Integer conversions below from being handed a
    // reference instead of a number.
    ErrorObj eo = new ErrorObj("valFieldValue","004","012",
                "Internal error, method rules not established");
    return eo;
    }

    char [] chars = istring.toCharArray();
    int char_array_len = chars.length;
    int len = istring.length();
    boolean badValue = false;

     // smaxlength must hold a decimal integer, or the Integer constructor throws
     // NumberFormatException.
     Integer IntLength = new Integer(smaxlength);
     int maxlength = IntLength.intValue();

    /********************************
     Does this istring appear to be 
     numeric (digits and at most one
     decimal point or comma)?
    ********************************/
    // analyze characters in istring
    
     int dec_pos = 0;
     int decimal_on = 0;

  	// The scan stops at the first character that is neither a digit nor a separator, leaving
  	// badValue true.
  	for ( int i=0; (i < char_array_len) && (!badValue); i++ )
        { 
         badValue = true;
         if ( (chars[i] >= '0') && (chars[i] <= '9') )
           badValue = false;
         else{
	         if ( (chars[i] == '.') || (chars[i] == ',') )
	            {
                 // Keeping the position one past the separator makes length minus dec_pos the
                 // count of decimals. For "12.34" the dot is at index 2, dec_pos is 3, and 5 - 3
                 // gives 2.
                 dec_pos = i + 1;
                 // A second separator returns 001 for every type. This happens only when all
                 // earlier characters were digits or the first separator, because the scan has
                 // already stopped at any other character.
                 if (decimal_on > 0)
                 {
                  ErrorObj eo = new ErrorObj("valFieldValue","001",
                  "012","recursive use of decimal point");
                  return eo;
                  }
                 badValue = false;
                 decimal_on = 1;
	       	   }
               }
        }

   // Reached when at least one character is not a digit or separator, so len is at least 1 and
   // charAt below stays in range.
   if (badValue)
   {
	if (type.equals("A"))
	 {
      if (!((istring.charAt(len-len) == '\'')
           	&& (istring.charAt(len-1) == '\'')))
      {
       ErrorObj eo = new ErrorObj("valFieldValue","002","012",
                                   "string is not enclosed in quotes");
       return eo;
           }
	  // The 2 allows for the enclosing quotes. With maxlength 8, 'ABCDEFGH' (10 characters)
	  // passes.
	  if (len > (maxlength + 2))
	   {
       ErrorObj eo = new ErrorObj("valFieldValue","003","012",
                                   "string is too long");
       return eo;
           }
	  } // alpha string
	// Numeric types reject any value holding a non-digit character.
	if (type.equals("N"))
	  {
      ErrorObj eo = new ErrorObj("valFieldValue","004","012",
                                   "value is not numeric");
      return eo;
          }
	if (type.equals("B"))
	  {
      ErrorObj eo = new ErrorObj("valFieldValue","004","012",
                                   "value is not numeric");
      return eo;
        }
	if (type.equals("U"))
	  {
      ErrorObj eo = new ErrorObj("valFieldValue","004","012",
                                   "value is not numeric");
      return eo;
        }
	if (type.equals("P"))
	  {
      ErrorObj eo = new ErrorObj("valFieldValue","004","012",
                                   "value is not numeric");
      return eo;
        }
   } // do checks for alpha or numeric

    if (!badValue)
    	{
    	// A bare number such as 123 is not accepted for an alpha field, since alpha values must be
    	// quoted.
    	if (type.equals("A"))
      	 {
      	 ErrorObj eo = new ErrorObj("valFieldValue","005","012",
                                    "the field must be alpha characters");
      	 return eo;
          }
    	if (type.equals("N"))
		 {
		  // Decimals are checked only when a separator is present, so "12" passes even when
		  // sdecimals is 2.
		  if (decimal_on > 0)
		   {
			dec_pos = istring.length() - dec_pos;
             // sdecimals is parsed only here and must hold a decimal integer.
             Integer IntDecimals = new Integer(sdecimals);
             int decimals = IntDecimals.intValue();
	         if (dec_pos != decimals)
        	  {
          	 ErrorObj eo = new ErrorObj("valFieldValue","006","012",
                                        sdecimals + " decimals required");
    	     return eo;
                  }
			 }

       Integer maxLength = new Integer(smaxlength);
       int max_length = maxLength.intValue();
	   // The separator is not counted. With maximum 5, "123.45" has length 6, minus 1 gives 5, and
	   // it passes.
	   if (max_length < (istring.length() - decimal_on))
		{
		 ErrorObj eo = new ErrorObj("valFieldValue","007","012",
                                     "size exceeds maximum length of "
                                     + smaxlength
                                     +" digits");
      	 return eo;
	    }
         } // is type N
    	// B, U and P accept any digit string with no length or decimal check.
    	if (type.equals("B"))
       	    {
            } // is type B
    	if (type.equals("U"))
       	    {
    	    } // is type U
    	if (type.equals("P"))
       	    {
            } // is type P
	    } // not bad value

   return null;
  } // validate

 public String toString()
	{
	return "ValFieldValue";
	} // toString

 /**********************************************************
 tests a string for whole number characters returning it
 with any leading '+' or '-' removed and processed
                               
 <pre>                           
 isvalid = valArgNum.isInteger("2.2");
 string = valArgNum.procDropSign("+10");
 </pre>

 @param input a string to be tested.
 @return the input string value with sign removed
 **********************************************************/
 public String isInteger(String input)
 {
 integer = false;
 input = input.trim();
 if ((input.length() > 0))
 {
  input = procDropSign (input);
  try { Integer.parseInt (input);
  integer = true;
  } // try
  catch (java.lang.NumberFormatException e)
  {/* nothing to catch, handled by return */}
 } // not a blank string
 return input;
 } // isInteger

 /*************************************************************
 This method looks for the string for the input string
 sign character of +, -, or none, removes the sign if present
 and returns the resulting string, or it returns the input
 string as it received it, if there was no sign.
                               
 <pre>                           
 string = valArgNum.procDropSign("+10");
 </pre>

 @param input a string to be processed.
 @return the input string value with sign removed
*************************************************************/
 public String procDropSign (String input)
 {
 // input must not be empty, or charAt throws. The sign becomes '0' rather than being removed,
 // which keeps the length and the parsed value. "+10" gives "010". integer_sign 'a' marks that no
 // sign was found.
 char c = input.charAt (0);
 if ( (c == '+') || (c == '-') )   
  {
  input = "0" + input.substring(1);
  integer_sign = c; // got a sign
  }
 else
  integer_sign = 'a'; // no sign found
 return input;
 } // procDropSign


    } // ValFieldValue
