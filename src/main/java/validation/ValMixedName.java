/*
 * Checks a name-like input against a minimum and maximum length held as decimal strings. It first
 * trims the input and removes one pair of enclosing single quotes. validate returns null when the
 * value passes; otherwise it returns an ErrorObj whose second code names the rule broken: 001 for
 * a leading digit, 002 for too short and 003 for too long. The keyLis, modLis and focLis flags
 * decide which checks apply and in what order.
 */
package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

public class ValMixedName extends Validation
{
  private String slow;
  private String shi;

  /**
   * The bounds are parsed only inside validate, so a non-numeric bound throws
   * NumberFormatException at the first call rather than here.
   */
  public ValMixedName(String low,String hi) { slow=low; shi=hi; }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    istring=istring.trim();
    int len=istring.length();
    // Quotes are removed only when both ends carry one, so "'AB" keeps its quote and counts as 3
    // characters.
    if(len >=2)
    { if(istring.startsWith("'") &&
         istring.endsWith("'")    )
        istring=istring.substring(1,istring.length()-1);
      len=istring.length();
    }
    Integer IntLow=new Integer(slow);
    int low=IntLow.intValue();
    Guilog.out_println(low);
    Integer IntHi=new Integer(shi);
    int hi=IntHi.intValue();
    Guilog.out_println(hi);

    // When modLis is set, an empty value fails here. This is also why the charAt(0) test below,
    // which runs only when modLis is set, never sees an empty string.
    if((modLis) && (len == 0))
    { ErrorObj eo=new ErrorObj("valMixedName",
                               "002","012",
           "size of input string is below allowed minimum of 1 characters");
      return eo;
    }

    // With keyLis or focLis set, a value shorter than low goes straight to the else branch.
    // Without them, the maximum and leading-digit checks run before the minimum check. Example
    // with low=3, modLis set and input "9A": with neither flag the result is 001, and with keyLis
    // it is 002.
    if((!keyLis && !focLis) || (len >= low))
    { ErrorObj eo;

      if((modLis) && (len > hi))
      { eo=new ErrorObj("valMixedName",
                          "003","012","size of input string exceeds maximum"+
                                      " of "+shi+" characters");
        return eo;
      }

      if((modLis) &&
         (istring.charAt(0) >= '0') && (istring.charAt(0) <= '9') )
      { eo=new ErrorObj("valMixedName",
                          "001","012","first character must not be a number");
        return eo;
      }

      if(len < low)
      { eo=new ErrorObj("valMixedName",
                          "002","012","size of input string is below allowed"+
                          " minimum of "+slow+" characters");
        return eo;
      }

      if(len > hi)
      { eo=new ErrorObj("valMixedName",
                          "003","012","size of input string exceeds maximum"+
                                      " of "+shi+" characters");
        return eo;
      }

      return null;

    }
    else
      { ErrorObj eo=new ErrorObj("valMixedName",
                          "002","012","size of input string is below allowed"+
                          " minimum of "+slow+" characters");
        return eo;
      }

  }

  public String toString()
  {return("valMixedName");}
}
