/*
 * Accepts only the exact words NATIVE or EASYPLUS, returning null on a match and an ErrorObj coded
 * 001 otherwise. The String constructor checks immediately and keeps the result for getErrorObj.
 * The five-argument validate ignores its context and flags.
 */
package validation;

import treeData.PrgSecData;

public class ValNativeEzplus extends Validation
{
  private ErrorObj args_eo;

  public ValNativeEzplus() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValNativeEzplus(String istring)
  {
    args_eo = validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("EASYPLUS") )
    { ErrorObj eo=new ErrorObj("ValNativeEzplus","001","012",
                               "input is not NATIVE or EASYPLUS");
      return eo;
    }
    else
      return null;
  }

  public ErrorObj getErrorObj()
  {
    return args_eo;
  }

  public String toString()
  { return("ValNativeEzplus");
  }
}
