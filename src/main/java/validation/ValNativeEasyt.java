/*
 * Accepts only the exact words NATIVE or EASYT, returning null on a match and an ErrorObj coded
 * 001 otherwise. The String constructor checks eagerly, and the five-argument validate ignores its
 * context and flags. Both keep the outcome in args_eo for getErrorObj.
 */
package validation;

import treeData.PrgSecData;

public class ValNativeEasyt extends Validation
{
  private ErrorObj args_eo;

  public ValNativeEasyt() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValNativeEasyt(String istring)
  {
    args_eo=validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("EASYT") )
    { ErrorObj eo=new ErrorObj("valNativeEasyt","001","012",
                               "input is not NATIVE or EASYT");
      return eo;
    }
    else
      return null;
  }

  public ErrorObj getErrorObj ()
  {
    return args_eo;
  }

  public String toString() {return("valNativeEasyt");}
}
