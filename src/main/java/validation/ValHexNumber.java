package validation;

import treeData.PrgSecData;

/**************************************************************** 
Class ValHexNumber does validation of a even number 
set of consecutive [0 - 9, a - f] characters which are 
enclosed as a byte stream in X'nnnn..'. Tests that the stream
is defined as an even number of hex characters between
low and high limits. Test fails if the input string
is not formatted correctly.
<p>
The argument low is required and represents the fewest
number of *bytes* of data in the data stream. The high 
end of the arguments is also required and represents the 
largest number of bytes in the data stream. The high
and low values are doubled within.
<p>
Note: looks for the constructor or validate method to be used
with a caller and in an application as follows:
<br>
<pre>
ValHexNumber val = new ValHexNumber(low,high);
ErrorObj eo = val.doValidate(sx45hx);
</pre>
<b>or
<pre>
ValHexNumber val = new ValHexNumber(low,high);
ErrorObj eo = val.validate(sx45hx,prgSecData,false,false,true);
</pre>
**********************************************************/
public class ValHexNumber extends Validation
 {
 /**
  * The string forms are the arguments as given. The int forms end up counting hex digits, which is
  * twice the byte limits.
  */
 private String slow;
 private int int_slow;
 private String shi;
 private int int_shi;
 
 /**
  * Set by isInteger and procDropSign and read immediately afterwards. They carry no state between
  * checks.
  */
 private boolean integer;
 private char integer_sign;

 private ErrorObj args_eo;

 /**********************************************************
 Low and high arguments are required as mentioned. If the
 arguments are blank, low is not less than or equal to
 high, or they are not integers greater than zero, the
 object is invalid.
 <p>
 In order to account for the doubling of the string length
 to account for its nibble nature, the passed in values
 are each doubled in these methods.
 <pre>
 ValHexNumber val = new ValHexNumber(low,high);
 </pre>
 
 @param i_slow the minimum length of the hex string expressed in bytes.
 @param i_shi the maximum length of the hex string expressed in bytes.
 *******************************************************/
 public ValHexNumber(String i_slow, String i_shi)
  {
  slow = i_slow; int_slow = 0;
  shi = i_shi; int_shi = 0;
  integer = false; integer_sign = '+';
  // While this is non-null, every doValidate call returns it unchanged.
  args_eo = validateArgs(); // object invalid if not null
  } // ValHexNumber

  /***************************************************************************
  This method is called by the constructor to check that the constructor
  arguments are valid before wrapping up object construction
  
  @return argument error message or null if all are valid
  ***************************************************************************/
  public ErrorObj validateArgs ()
  {
  ErrorObj eo = null;

  // make sure the low number argument is an integer
  slow = isInteger(slow);
  // integer_sign 'a' means no sign was present, so "+4" or "-4" is rejected as well as
  // non-numbers.
  if ((integer == false) || (integer_sign != 'a'))
      {
       eo = new ErrorObj("ValHexNumber","001","012",
                         "method  prototype error, arg(0) low limit is not numeric, arg(0)="
                         + slow
                         );
      return eo;
      } 
 
  // make sure the high value is an integer
  shi = isInteger(shi);
  // The same sign and number check as for the low limit.
  if ((integer == false) || (integer_sign != 'a'))
      {
       eo = new ErrorObj("ValHexNumber","001","012",
                         "method  prototype error, arg(0) high limit is not numeric, arg(1)="
                         + shi
                         );
      return eo;
      } 

  // make sure that the low value is less than or equal to the high value
  int_slow = new Integer(slow).intValue();
  int_shi = new Integer(shi).intValue();
  // Low above high is rejected first. After that, requiring low to be at least 1 also makes high
  // at least 1.
  if (int_slow > int_shi)
      {
       eo = new ErrorObj("ValHexNumber","001","012",
                         "method  prototype error, arg(0)=" 
                         + slow
                         + " low length limit exceeds arg(1)="
                         + shi
                         + " high limit"
                         );
      return eo;
      } 

  // make sure the low limit is not zero or less
  if (int_slow < 1)
      {
       eo = new ErrorObj("ValHexNumber","001","012",
                         "method  prototype error, arg(0) must be greater than zero, arg(0)="
                         + slow
                         );
      return eo;
      } 

  // make sure the high limit is not greater than 32 bytes (64 characters)
  if (int_shi > 32)
      {
       // 32 bytes is 64 hex digits, the largest string accepted.
       eo = new ErrorObj("ValHexNumber","001","012",
                         "method  prototype error, arg(1) exceeds maximum of 64, arg(1)="
                         + shi
                         );
      return eo;
      } 

   // Doubling happens only after every check passes. Low 2 and high 4 accept 4 to 8 hex digits.
   int_slow = int_slow * 2;
   int_shi = int_shi * 2;

   return eo;
   } // validateArgs

  /***************************************************************************
  Returns an error object of type ErrorObj if the object is invalid. Returns
  null if the object is valid.
  <p>
  @return error condition or null is returned if valid.
  ***************************************************************************/
  public ErrorObj getErrorObj ()
  {
  return args_eo;
  } // getErrorObj

  /*************************************************************************
  Returns a result object indicating whether the string value matches
  conditions of validity.
  <pre> 
  result = valHexNumber.validate(sx456,prgSecData,false,false,true); 
  </pre>

  @param istring the screen input string.
  @return error condition if invalid, or null if valid.
  *************************************************************************/
  public ErrorObj validate(String istring, PrgSecData prgSecData, boolean  keyLis, boolean  modLis, boolean  focLis)
  {
  return doValidate(istring);
  }

  /**
   * Checks run in order: argument error, X'...' form, even digit count, low limit, high limit,
   * then the digits themselves.
   */
  public ErrorObj doValidate(String istring)
  {

  if (args_eo != null)
   return args_eo;

  /****************************************************************
  If the string is not enclosed in X'...' it is not a hex string,
  so an error is returned to the caller.
  ****************************************************************/
  if ( (!istring.startsWith("X'"))
       ||(!istring.endsWith("'"))
       ||(istring.length() < 3) )
  {
  // Only an uppercase X prefix is accepted, so x'0a' fails here.
  ErrorObj eo = new ErrorObj("ValHexNumber","001","012",
  "input string format is not X'nnnn...', string="
  + istring
  );
  return eo;
  }

  // Strips X' and the closing quote. "X'0a1b'" leaves "0a1b", which is 4 digits, or 2 bytes.
  String newString = istring.substring(2,istring.length()-1);

  // Integer division drops the remainder, so an odd length differs after doubling back. For
  // example, 5 gives 2, then 4.
  int templnt = (newString.length()/2);
  templnt = templnt * 2;
  if (templnt != newString.length())
  {
  ErrorObj eo = new ErrorObj("ValHexNumber","001","012",
  "length of input string is not an even number of digits, string length="
  + newString.length()
  );
  return eo;
  }

  // Compared in hex digits because the limits were doubled in validateArgs.
  if (newString.length() < int_slow)
  {
  ErrorObj eo = new ErrorObj("ValHexNumber","001","012",
  "length of input is below the low limit of "
  + int_slow
  + " , string length="
  + newString.length()
  );
  return eo;
  }

  if (newString.length() > int_shi)
  {
  ErrorObj eo = new ErrorObj("ValHexNumber","001","012",
  "length of input exceeds the high limit of "
  + int_shi
  + ", string length="
  + newString.length()
  );
  return eo;
  }

  char c = ' ';

  for (int i=0; i < newString.length(); i++)
  {
   c = newString.charAt(i);
   // Only digits and lowercase a–f pass. Uppercase A–F is rejected.
   if ( ((c < '0') || (c > '9')) && ((c < 'a' ) || (c > 'f')) )
   {
   ErrorObj eo = new ErrorObj("ValHexNumber","001","012",
   "Search string contains invalid hex value");
   return eo;
   }
  } // scan argument hex string

  return null;

  } // doValidate

 public String toString()
	{
	return "ValHexNumber";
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
 // No trimming here, so a blank check is needed to keep procDropSign from reading charAt(0) of an
 // empty string.
 if ((input.length() < 1)) // blank string
  {integer = false;
   return input;
   }
 input = procDropSign (input);
 try { Integer.parseInt (input);
  integer = true;
  }
 catch (java.lang.NumberFormatException e) 
  { 
  integer = false;
  }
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
 // input must not be empty. The sign becomes '0' so the parsed value is unchanged. "+10" gives
 // "010". integer_sign 'a' marks that no sign was found.
 char c = input.charAt (0);
 if ( (c == '+') || (c == '-') )   
  {
  input = input.replace('-','0');
  input = input.replace('+','0');
  integer_sign = c; // got a sign
  }
 else
  integer_sign = 'a'; // no sign found
 return input;
 } // procDropSign

} // ValHexNumber
