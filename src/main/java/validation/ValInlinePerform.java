/*
 * Checks that a string is exactly INLINE or PERFORM, returning null on a match and an ErrorObj
 * otherwise.
 */
package validation;

import treeData.PrgSecData;

public class ValInlinePerform extends Validation   
  { 
  private ErrorObj args_eo;
  public ValInlinePerform()   
  {}
  /**
   * The result is kept in args_eo; with the no-argument constructor getErrorObj returns null until
   * the five-argument validate runs.
   */
  public ValInlinePerform(String i_istring)
  {args_eo = validate (i_istring);} // ValInlinePerform
  public ErrorObj validate (String istring)
  {
  // Case-sensitive exact match: "Inline" or " PERFORM" with a leading space both fail.
  if ( (!istring.equals("INLINE"))
     &&(!istring.equals("PERFORM")) )
  {
   ErrorObj eo = new ErrorObj("ValInlinePerform","001","012",
                              "input is not INLINE or PERFORM");
   return eo;
   }
  return null;
  } // validate
  public ErrorObj getErrorObj ()
  {return args_eo;} 
  public ErrorObj validate
   (String  istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis)
  {args_eo = validate (istring);return args_eo;} 
  public String toString ()
  {return "ValInlinePerform";} 
  } // ValInlinePerform
