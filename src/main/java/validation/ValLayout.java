/*
 * Checks that a string is exactly GROUP or NOGROUP, returning null on a match and an ErrorObj
 * otherwise.
 */
package validation;

import treeData.PrgSecData;

public class ValLayout extends Validation   
  { 
  private ErrorObj args_eo;
  public ValLayout()   
  {}
  public ValLayout(String i_istring)
  {args_eo = validate (i_istring);} // ValLayout
  public ErrorObj validate (String istring)
  {
  if ( (!istring.equals("GROUP"))
     &&(!istring.equals("NOGROUP")) )
  {
   ErrorObj eo = new ErrorObj("ValLayout","001","012",
                              "input is not GROUP or NOGROUP");
   return eo;
   }
  return null;
  } // validate
  public ErrorObj getErrorObj ()
  {return args_eo;} 
  /**
   * The last four arguments are unused; the result overwrites args_eo, so getErrorObj then
   * reflects this call.
   */
  public ErrorObj validate
   (String istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis)
  {args_eo = validate (istring);return args_eo;} 
  public String toString()
  {return "ValLayout";} 
  } // ValLayout
