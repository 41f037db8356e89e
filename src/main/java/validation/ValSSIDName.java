/*
 * Checks a trimmed SSID name against minimum and maximum lengths given as decimal strings. It
 * returns null on success, or an ErrorObj coded 001 for a leading digit, 002 for too short or a
 * bad '&' form, and 003 for too long. The literal &PARM is the only value starting with '&' that
 * passes, and it skips the length checks. The keyLis, modLis and focLis flags decide which checks
 * apply and in what order.
 */
package validation;

import miraTro.Guilog;

import treeData.PrgSecData;

public class ValSSIDName extends Validation
{
  private String slow;
  private String shi;

  public ValSSIDName(String low,String hi) { slow=low; shi=hi; }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    istring=istring.trim();
    int len=istring.length();
    // Both bounds are parsed on every call, so a non-numeric bound throws NumberFormatException
    // here.
    Integer IntLow=new Integer(slow);
    int low=IntLow.intValue();
    Guilog.out_println(low);
    Integer IntHi=new Integer(shi);
    int hi=IntHi.intValue();
    Guilog.out_println(hi);

    if((modLis) && (len == 0))
    { ErrorObj eo=new ErrorObj("valSSIDName",
                               "002","012",
           "size of input string is below allowed minimum of 1 characters");
      return eo;
    }
    // This comes after the empty test, so with modLis an empty input still fails first. &PARM
    // passes even when it is longer than hi.
    if(istring.equals("&PARM"))
      return null;

    if(len > 0 && istring.charAt(0) == '&')
    { ErrorObj eo=new ErrorObj("valSSIDName",
                               "002","012",
           "invalid SSID name");
      return eo;
    }

    // With keyLis or focLis set, a value shorter than low is rejected at once. Without them, the
    // modLis maximum and leading-digit checks run before the minimum check, so "1A" with low=3
    // gets 001 rather than 002.
    if((!keyLis && !focLis) || (len >= low))
    { ErrorObj eo;

      if((modLis) && (len > hi))
      { eo=new ErrorObj("valSSIDName",
                          "003","012","size of input string exceeds maximum"+
                                      " of "+shi+" characters");
        return eo;
      }

      // modLis guarantees a non-empty string here, because the empty case already returned above.
      if((modLis) &&
         (istring.charAt(0) >= '0') && (istring.charAt(0) <= '9') )
      { eo=new ErrorObj("valSSIDName",
                          "001","012","first character must not be a number");
        return eo;
      }

      if(len < low)
      { eo=new ErrorObj("valSSIDName",
                          "002","012","size of input string is below allowed"+
                          " minimum of "+slow+" characters");
        return eo;
      }

      if(len > hi)
      { eo=new ErrorObj("valSSIDName",
                          "003","012","size of input string exceeds maximum"+
                                      " of "+shi+" characters");
        return eo;
      }

      return null;

    }
    else
      { ErrorObj eo=new ErrorObj("valSSIDName",
                          "002","012","size of input string is below allowed"+
                          " minimum of "+slow+" characters");
        return eo;
      }

  }

  public String toString()
  {return("ValSSIDName");}
}
