/*
 * Accepts only NATIVE, EASYT or EASYT2, compared exactly and case-sensitively, returning null on a
 * match and an ErrorObj coded 001 otherwise. The no-argument constructor leaves args_eo null until
 * validate runs, while the String constructor fills it at once. getErrorObj returns whatever the
 * last check stored.
 */
package validation;

import treeData.PrgSecData;

public class ValNativeEasyt2 extends Validation
{
  private ErrorObj args_eo;

  public ValNativeEasyt2() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValNativeEasyt2(String istring)
  {
    args_eo = validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("EASYT") &&
       !istring.equals("EASYT2")                             )
    { ErrorObj eo=new ErrorObj("ValNativeEasyt2","001","012",
                               "input is not NATIVE, EASYT or EASYT2");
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
  { return("ValNativeEasyt2");
  }
}
