/*
 * Accepts only the exact words NATIVE, NATIVE2, EASYT or EASYT2, with no trimming or case folding.
 * A match returns null and anything else returns an ErrorObj coded 001. The String constructor and
 * each validate call store their result in args_eo, so getErrorObj reports the most recent check.
 */
package validation;

import treeData.PrgSecData;

public class ValNative2Easyt2 extends Validation
{
  private ErrorObj args_eo;

  public ValNative2Easyt2() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValNative2Easyt2(String istring)
  {
    args_eo = validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("NATIVE2") &&
       !istring.equals("EASYT")  && !istring.equals("EASYT2")     )
    { ErrorObj eo=new ErrorObj("ValNative2Easyt2","001","012",
                               "input is not NATIVE or NATIVE2 or EASYT or EASYT2");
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
  { return("ValNative2Easyt2");
  }
}
