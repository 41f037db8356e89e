package validation;

import treeData.PrgSecData;

/**
 * Accepts exactly YES, NO, ALL or ALL2, with matching case and no trimming.
 */
public class ValFsign extends Validation
  
  { 
  /**
   * Holds the result from the one-string constructor or the five-argument validate. It stays null
   * until one of them runs.
   */
  private ErrorObj args_eo;

  /***************************************************************************
  Do not use constructor with arguments it is executed once - but only during
  object construction. This class' validate method checks that the string has
  in it one of the legal values. Use this form of the method with no arguments
  in conjunction with this class.
  States that the input string must be "YES", "NO", "ALL" or "ALL2". 
  ***************************************************************************/

  public ValFsign ()
  {}

  /***************************************************************************
  ValFsign evaluates the input string for various valid argument values.
  <p>
  <pre>
  ValFsign vFsign = new ValFsign("YES");
  ErrorObj eo = vFsign.getErrorObj();
  </pre>
  
  @param i_istring a string to be checked
  ***************************************************************************/
  public ValFsign (String i_istring)
  {
  // Validation runs once here, and the result is read back with getErrorObj.
  args_eo = validate (i_istring);
  } // ValFsign

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValFsign vFsign = new ValFsign();
  ErrorObj eo = vFsign.validate("YES");
  </pre>

  @param istring a string of characters
  @return the result object null == valid or an ErrorObj
  ***************************************************************************/
  public ErrorObj validate (String istring)
  {
  // equals is case-sensitive, so "yes" or " YES" fails. A null istring throws
  // NullPointerException.
  if ( (!istring.equals("YES"))
     &&(!istring.equals("NO"))
     &&(!istring.equals("ALL"))
     &&(!istring.equals("ALL2")) )
   {
   ErrorObj eo = new ErrorObj("ValFsign","001","012",
                              "input is not YES, NO, ALL or ALL2");
   return eo;
   }
  return null;
  } // validate

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValFsign vFsign = new ValFsign("YES");
  ErrorObj eo = vFsign.getErrorObj();
  </pre>

  @return the result object null == valid or an ErrorObj
  ***************************************************************************/
  public ErrorObj getErrorObj ()
  {
  return args_eo;
  } // getErrorObj

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValFsign vFsign = new ValFsign();
  vFsign.validate("YES",someOject,true,true,true);
  ErrorObj eo = vFsign.getErrorObj();
  </pre>

  @param istring  Data type specific and typically string or string array.
  @param prgSecData Data type specific and typically a HashMap.
  @param keyLis  a boolean.
  @param modLis a boolean.
  @param focLis a boolean.
  @return error condition or null is returned if valid.
  ***************************************************************************/
  public ErrorObj validate
   (
    String    istring,
    PrgSecData prgSecData,
    boolean   keyLis,
    boolean   modLis,
    boolean   focLis
   )
  {
  // prgSecData and the three flags are ignored. The stored result is replaced on every call.
  args_eo = validate (istring);
  return args_eo;
  } // validate

  public String toString ()
  {
  return "ValFsign"; 
  } // toString

  } // ValFsign
