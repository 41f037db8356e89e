/*
 * Accepts only the exact upper-case words COMMA or PERIOD, returning null for them and an ErrorObj
 * otherwise. The one-argument constructor and the PrgSecData validate both store the result so
 * getErrorObj returns the latest one.
 */
package validation;

import treeData.PrgSecData;

public class ValDecimalPoint extends Validation {
  private ErrorObj args_eo;

    public ValDecimalPoint() { }
    public ErrorObj validate(String istring, PrgSecData prgSecData, boolean keyLis, boolean modLis, boolean focLis) {
        args_eo=validate(istring);
        return args_eo;
    }
      public ValDecimalPoint(String istring) {
        args_eo=validate(istring);
  }
public ErrorObj validate(String istring) {

    ErrorObj eo=null;

    // data must be COMMA or PERIOD
    if (istring.equals("COMMA")||istring.equals("PERIOD")) ;
    else {
        eo = new ErrorObj("ValDecimalPoint", "001", "012","input is not COMMA or PERIOD");
        return eo;
    }

    return null;
  }

  public ErrorObj getErrorObj() { return args_eo; }

  public String toString() { return "ValDecimalPoint"; }
}
