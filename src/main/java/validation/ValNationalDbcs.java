/*
 * Accepts only the exact, case-sensitive words NATIONAL or DBCS, returning null on a match and an
 * ErrorObj coded 001 otherwise. The String constructor validates at once and keeps the result for
 * getErrorObj. The five-argument validate ignores its context and flags and records its result the
 * same way.
 */
package validation;

import treeData.PrgSecData;

public class ValNationalDbcs extends Validation
{
  private ErrorObj args_eo;

  public ValNationalDbcs() { }

  public ErrorObj validate(String istring,
                           PrgSecData prgSecData,
                           boolean keyLis,
                           boolean modLis,
                           boolean focLis)
  {
    args_eo = validate(istring);
    return(args_eo);
  }

  public ValNationalDbcs(String istring)
  {
    args_eo=validate(istring);
  }

  public ErrorObj validate(String istring)
  {
    if(!istring.equals("NATIONAL") && !istring.equals("DBCS") )
    { ErrorObj eo=new ErrorObj("valNationalDbcs","001","012",
                               "input is not NATIONAL OR DBCS");
      return eo;
    }
    else
      return null;
  }

  public ErrorObj getErrorObj ()
  {
    return args_eo;
  }

  public String toString() {return("valNationalDbcs");}
}
