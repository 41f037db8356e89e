/*
 * Checks that an input is a number fitting a declared layout: a type of N or S, a maximum digit
 * count and a required count of decimals. A sign is rejected for N. The constructor checks those
 * three settings once through validateArgs and keeps any error in args_eo, which validate returns
 * before it looks at its input. validate removes an optional leading sign, scans for digits and at
 * most one '.' or ',' separator, then checks the decimals and total length. It returns null on
 * success or an ErrorObj coded 002 to 006.
 */
package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

public class ValNumericValue extends Validation
{
  private String type;
  private String smaxlength;
  private String sdecimals;
  /**
   * Set by isInteger: true only when the last text it processed parsed as an int.
   */
  private boolean integer;
  /**
   * Shared by two steps. procDropSign sets 'a' for no sign or the sign it found, and validate sets
   * '?' for no sign or the sign it removed. Each call overwrites the previous value.
   */
  private char integer_sign;
  private ErrorObj args_eo;

  public ValNumericValue(String i_type,
                         String i_maxln,
                         String i_dec)
  {
    type=i_type;
    smaxlength=i_maxln;
    sdecimals=i_dec;
    integer=false;
    integer_sign='+';

    args_eo=validateArgs();
  }

  public ErrorObj validateArgs()
  {
    ErrorObj eo=null;

    if(!type.equals("N") && !type.equals("S"))
    { eo=new ErrorObj("ValNumericValue","001","012",
                     "method "+
                     " prototype error, arg(0) type is not N or S,"+
                     "  arg(0)="+type );
      return eo;
    }

    // The trimmed text returned by isInteger replaces the stored setting. A leading sign moves
    // integer_sign away from 'a', so "-5" is rejected even though "05" parses.
    smaxlength=isInteger(smaxlength);
    if(!integer || integer_sign != 'a')
    { eo=new ErrorObj("ValNumericValue","001","012",
                     "method "+
                     " prototype error, arg(1) maxlength is"+
                       " not numeric,"+
                     " arg(1)="+smaxlength );
      return eo;
    }

    sdecimals=isInteger(sdecimals);
    if(!integer || integer_sign != 'a')
    { eo=new ErrorObj("ValNumericValue","001","012",
                     "method "+
                     " prototype error, arg(2) decimals is"+
                       " not numeric,"+
                     " arg(2)="+sdecimals );
      return eo;
    }

    Integer IntLength = new Integer(smaxlength);
    int numlength=IntLength.intValue();
    int declength=IntLength.intValue();

    // Maximum length must lie in 1 to 31. Decimals, checked next, must lie in 1 to 18.
    if(numlength > 31 || numlength < 1 )
    { eo=new ErrorObj("ValNumericValue",
                      "001","012",
                      "method "+
                      " prototype error, arg(1)"+
                      " maxlength is invalid,"+
                      " arg(1)="+smaxlength);
      return eo;
    }

    IntLength = new Integer(sdecimals);
    declength=IntLength.intValue();

    if(declength > 18 || declength < 1)
    { eo=new ErrorObj("ValNumericValue",
                      "001","012",
                      "method "+
                      " prototype error, arg(2)"+
                      " decimals is invalid,"+
                      " arg(2)="+sdecimals);
      return eo;
    }

    // Equal values are allowed, so a maximum of 2 with 2 decimals passes.
    if(numlength < declength)
    { eo=new ErrorObj("ValNumericValue",
                      "001","012",
                      "method "+
                      " prototype error,"+
                      " arg(2)="+sdecimals+
                      " decimals exceeds"+
                      " arg(1)="+smaxlength+
                      " maxlength");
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
    Guilog.out_println("ValNumericValue: entered istring="+istring);
    if(args_eo != null)
      return args_eo;

    ErrorObj eo=null;
    integer_sign='?';
    // An empty input skips both the sign test and the scan and leaves badValue false. It therefore
    // passes every later check and returns null.
    if(istring.length() > 0)
      if(istring.charAt(0) == '+' || istring.charAt(0) == '-')
      { integer_sign=istring.charAt(0);
        istring=istring.substring(1,istring.length());
      }
    if(type.equals("N") && integer_sign != '?')
    { eo=new ErrorObj("ValNumericValue","002","012",
                      "invalid number, sign is not allowed.");
      return eo;
    }

    char ss[] = istring.toCharArray();
    int sslen = ss.length;
    int istrlen=istring.length();
    boolean badValue=false;
    Integer IntLength = new Integer(smaxlength);
    int maxlength = IntLength.intValue();
    int i=0;
    int dec_pos=0;
    int at_decimal_pt=0;

    // The loop stops at the first character that is neither a digit nor a separator. dec_pos
    // records the index just after the separator.
    for(; i < sslen && !badValue; i++)
    { badValue=true;
      if( (ss[i]  >= '0') && (ss[i]  <= '9') )
      { badValue=false; }
      else if(ss[i] == '.' || ss[i] == ',')
      { dec_pos=i + 1;
        if(at_decimal_pt > 0)
        { eo=new ErrorObj("ValNumericValue","003","012",
                          "recursive use of decimal point");
          return eo;
        }
        badValue=false; at_decimal_pt=1;
      }
    }
    if(badValue)
    { eo=new ErrorObj("ValNumericValue","004","012",
                      "value is not numeric");
      return eo;
    }

    if(at_decimal_pt > 0)
    { dec_pos=istring.length()-dec_pos;
      Integer IntDecimals=new Integer(sdecimals);
      int decimals=IntDecimals.intValue();
      if(dec_pos != decimals)
      { eo=new ErrorObj("ValNumericValue","005","012",
                        sdecimals+" decimals required");
        return eo;
      }
    }

    Integer maxLength=new Integer(smaxlength);
    int max_length=maxLength.intValue();
    // The separator is not counted, and any sign was already removed. With maxlength 5, "-123.45"
    // therefore counts 5 digits and passes.
    if(max_length < istring.length()-at_decimal_pt)
    { eo=new ErrorObj("ValNumericValue","006","012",
                      "size exceeds maximum length of "+smaxlength+" digits");
      return eo;
    }

    return null;
  }

  /**
   * Returns the trimmed input with its signs turned into zeros and sets integer. A blank input
   * returns empty text with integer left false.
   */
  public String isInteger(String input)
  {
    integer=false;
    String output="";
    input=input.trim();
    if(input.length() > 0)
    { output=procDropSign(input);
      try
      { Integer.parseInt(output);
        integer=true;
      }
      catch( NumberFormatException nfe ) { ; }
    }
    else { output=input; }
    return output;
  }

  /**
   * Every '+' and '-' in s becomes '0', not only the first one, so text with a leading sign still
   * parses. The sign found is recorded in integer_sign.
   */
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
  public String toString()
  { return(null); }
}
