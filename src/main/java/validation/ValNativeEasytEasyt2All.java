/*
 * Accepts only NATIVE, EASYT, EASYT2 or ALL as the whole input, so surrounding spaces or lower
 * case are rejected. A match returns null and anything else returns an ErrorObj coded 001. Checks
 * made through the String constructor or either validate overload are recorded in args_eo, which
 * getErrorObj returns.
 */
package validation;

import treeData.PrgSecData;

public class ValNativeEasytEasyt2All extends Validation
{
  private ErrorObj args_eo;

  public ValNativeEasytEasyt2All() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValNativeEasytEasyt2All(String istring)
  {
    args_eo = validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("EASYT") &&
       !istring.equals("EASYT2") && !istring.equals("ALL")     )
    { ErrorObj eo=new ErrorObj("ValNativeEasytEasyt2All","001","012",
                               "input is not NATIVE, EASYT, EASYT2 OR ALL");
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
  { return("ValNativeEasytEasyt2All");
  }
}
