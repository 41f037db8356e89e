/*
 * Accepts a date mask only when it exactly equals one of the entries in valid_masks. A match
 * returns null; anything else returns an ErrorObj coded 001 that names the accepted masks. The
 * String constructor checks at once and stores the result for getErrorObj, and the five-argument
 * validate ignores its context and flags.
 */
package validation;

import treeData.PrgSecData;

public class ValParmDate extends Validation{
  private ErrorObj args_eo;
  private static String []valid_masks={"MMDDYY","YYMMDD","DDMMYY"};

  public ValParmDate() { };

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return(args_eo);
  }

  public ValParmDate(String istring)
  {
    args_eo=validate(istring);
  }

  public ErrorObj getErrorObj ()
  {
    return args_eo;
  }

  public ErrorObj validate(String istring)
  { ErrorObj eo=null;
    String wmask=istring;

    for(int j2=0;j2<valid_masks.length;j2++)
      if (wmask.equals(valid_masks[j2])) return null;

    // The message names entries 0 to 2 by index, so changing the size of valid_masks means
    // changing this text too.
    eo=new ErrorObj("ValParmDate",
                      "001","012",
                      "Mask " +wmask + " is not "+ valid_masks[0] +
                         ", " +valid_masks[1] + " or "+
                         valid_masks[2]);

    return eo;
  }

  public String toString()
  {return("ValParmDate");}
}
