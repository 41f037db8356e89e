/*
 * Checks that an input is a single-quoted literal whose embedded quotes are all doubled. Its
 * length, with each doubled pair read as one quote, must lie between a minimum and a maximum. The
 * constructor checks both bounds once through validateArgs and keeps any error in args_eo, which
 * validate returns before examining input. Otherwise validate returns null on success, 001 when
 * too long, 002 when too short, and 003 for missing enclosing quotes or an unpaired quote.
 */
package validation;

import treeData.PrgSecData;

public class ValQuotedString extends Validation
{
  private String slow;
  private String shi;
  private boolean integer;
  private char integer_sign;
  private ErrorObj args_eo;

  /**
   * Ceiling for both bounds in validateArgs.
   */
  private static int max_string=64;

  public ValQuotedString(String i_low,String i_hi)
  {
    slow=i_low;
    shi=i_hi;
    integer=false;
    integer_sign='+';

    args_eo=validateArgs();
  }

  public ErrorObj validateArgs()
  {
    ErrorObj eo=null;

    // Each bound must be an unsigned integer. A leading '+' or '-' moves integer_sign away from
    // 'a' and is rejected, and an empty bound leaves integer false.
    slow=isInteger(slow);
    if(!integer || integer_sign != 'a')
    { eo=new ErrorObj("ValQuotedString","001","012",
                     "method "+
                     " prototype error, arg(0) minimum string length is"+
                         " not numeric,"+
                     " arg(0)="+slow);
      return eo;
    }

    shi=isInteger(shi);
    if(!integer || integer_sign != 'a')
    { eo=new ErrorObj("ValQuotedString","001","012",
                     "method "+
                     " prototype error, arg(1) maximum string length is"+
                       " not numeric,"+
                     " arg(1)="+shi);
      return eo;
    }

    Integer IntLength = new Integer(slow);
    int lowlength=IntLength.intValue();
    if(lowlength > max_string)
    { eo=new ErrorObj("ValQuotedString","001","012",
                      "method "+
                      " prototype error, arg(0)"+
                      " minimum string length exceeds "+max_string+","+
                      " arg(0)="+slow);
      return eo;
    }

    IntLength = new Integer(shi);
    int hilength=IntLength.intValue();
    if(hilength > max_string)
    { eo=new ErrorObj("ValQuotedString","001","012",
                      "method "+
                      " prototype error, arg(1)"+
                      " maximum string length exceeds "+max_string+","+
                      " arg(1)="+shi);
      return eo;
    }

    // Together with the checks above this gives low ≤ hi ≤ 64. Equal bounds are allowed and fix an
    // exact length.
    if(lowlength > hilength)
    { eo=new ErrorObj("ValQuotedString","001","012",
                      "method "+
                      " prototype error,"+
                      " arg(0)="+slow+
                      " minimum string length exceeds"+
                      " arg(1)="+shi+
                      " maximum string length.");
      return eo;
    }

    return eo;
  }

  public ErrorObj getErrorObj()
  {
    return args_eo;
  }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    if(args_eo != null)
      return args_eo;

    int len;
    ErrorObj eo=null;

    Integer IntLow = new Integer(slow);
    int low = IntLow.intValue();
    Integer IntHi = new Integer(shi);
    int hi = IntHi.intValue();

    // A single character or an empty string cannot hold both enclosing quotes.
    if(istring.length() < 2)
    { eo=new ErrorObj("valQuotedString","003","012","string in quotes is required");
      return eo;
    }

    len=istring.length();
    if(istring.charAt(0) == '\'' && istring.charAt(len-1) == '\'')
    {
      String zstring=istring.substring(1,istring.length()-1);
      String wstring=zstring;
      String sstring=zstring;

      // strip doubled quotes repeatedly; any quote left over is unpaired
      wstring=wstring.replace("''","");
      while (!zstring.equals(wstring))
      { zstring=wstring;
        wstring=wstring.replace("''","");
      }
      zstring=wstring;
      wstring=wstring.replace("'","");
      // Example: the inner text it''s loses its pair and has no quote left, so it passes. The
      // inner text a'b keeps its quote, differs after removal and returns 003.
      if(!zstring.equals(wstring))
      { eo=new ErrorObj("valQuotedString","003","012","unpaired quotes");
        return eo;
      }
      // Length is measured on the original inner text with each doubled pair collapsed to one
      // quote. For example, 'it''s' counts 4 characters, and '' counts 0 and is compared against
      // low.
      wstring=sstring.replace("''","'");
      len=wstring.length();
      if(wstring.length() < low)
      { eo=new ErrorObj("valQuotedString","002","012",
                  "string is too short, low limit is "+low+" characters");
        return eo;
      }
      if(wstring.length() > hi)
      { eo=new ErrorObj("valQuotedString","001","012",
                  "string is too long, high limit is "+hi+" characters.");
        return eo;
      }
      // eo is still null here, so a value within both bounds returns null.
      return eo;
    }
    eo=new ErrorObj("valQuotedString","003","012","string is not enclosed in quotes");
    return eo;
  }

  public String toString()
  {
    return("ValQuotedString");
  }

  /**
   * The input is not trimmed, so a bound such as " 5" fails to parse and leaves integer false.
   */
  public String isInteger(String input)
  {
    String output="";
    integer=false;
    if(input.length() < 1)
    { output=input;
      return output; }
    output=procDropSign(input);
    try
    { Integer.parseInt(output);
      integer=true;
    }
    catch( NumberFormatException nfe ) { ; }
    return output;
  }

  public String procDropSign(String s)
  {
    char s2=s.charAt(0);
    if(s2 == '+' || s2 == '-')
    { s=s.replace('-','0');
      s=s.replace('+','0');
      this.integer_sign=s2;
    }
    else
      this.integer_sign='a';
    return s;
  }
}
