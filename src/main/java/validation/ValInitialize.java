/*
 * Checks that a string is exactly VALUES, VALUES2 or SPACES, returning null on a match and an
 * ErrorObj otherwise.
 */
package validation;

import treeData.PrgSecData;

public class ValInitialize extends Validation   
  { 
  private ErrorObj args_eo;

  public ValInitialize()   
  {}
  public ValInitialize(String i_istring)
  {args_eo = validate (i_istring);} // ValInitialize
  public ErrorObj validate (String istring)
  {
  // The match is exact and case-sensitive, so "values" fails; a null istring throws
  // NullPointerException.
  if ( (!istring.equals("VALUES"))
     &&(!istring.equals("VALUES2"))
     &&(!istring.equals("SPACES")) )
  {
   ErrorObj eo = new ErrorObj("ValInitialize","001","012",
                              "input is not VALUES, VALUES2 or SPACES");
   return eo;
   }
  return null;
  } // validate
  public ErrorObj getErrorObj ()
  {return args_eo;} 
  /**
   * The extra arguments are ignored; the result is also stored in args_eo, so getErrorObj reports
   * the latest five-argument or constructor check.
   */
  public ErrorObj validate
   (String  istring,PrgSecData prgSecData,boolean keyLis,boolean modLis,boolean focLis)
  {args_eo = validate (istring);return args_eo;} 
  public String toString ()
  {return "ValInitialize";} 
  } // ValInitialize
