/*
 * Accepts only the exact words NATIVE or CALL, returning null on a match and an ErrorObj coded 001
 * otherwise. The String constructor validates immediately and keeps the result for getErrorObj.
 * The five-argument validate ignores its context and flags.
 */
package validation;

import treeData.PrgSecData;

public class ValRecsize extends Validation
{
  private ErrorObj args_eo;

  public ValRecsize() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return (args_eo);
  }

  public ValRecsize(String istring)
  {
    args_eo = validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIVE") && !istring.equals("CALL") )
    { ErrorObj eo=new ErrorObj("ValRecsize","001","012",
                               "input is not NATIVE or CALL");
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
  { return("ValRecsize");
  }
}
