package validation;

import treeData.PrgSecData;

/**
 * Accepts exactly FULL or PART, with matching case and no trimming.
 */
public class ValFullPart extends Validation
  
  { 
  /**
   * Set by the one-string constructor and the five-argument validate. The one-argument validate
   * returns its result without storing it.
   */
  private ErrorObj args_eo;

  /***************************************************************************
  Do not use constructor with arguments it is executed once - but only during
  object construction. This class' validate method checks that the string has
  in it one of the legal values. Use this form of the method with no arguments
  in conjunction with this class.
  States that the input string must be "FULL" or "PART". The string may be
  tested as valid or invalid - an error object returned based on what is found.
  ***************************************************************************/

  public ValFullPart ()
  {}

  /***************************************************************************
  ValFullPart evaluates the input string for various valid argument values.
  <p>
  <pre>
  ValFullPart vFullPart = new ValFullPart("FULL");
  ErrorObj eo = vFullPart.getErrorObj();
  </pre>
  
  @param i_istring a string to be checked
  ***************************************************************************/
  public ValFullPart (String i_istring)
  {
  // Validation runs once here, and the result is read back with getErrorObj.
  args_eo = validate (i_istring);
  } // ValFullPart

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValFullPart vFullPart = new ValFullPart();
  ErrorObj eo = vFullPart.validate("PART");
  </pre>

  @param istring a string of characters
  @return the result object null == valid or an ErrorObj
  ***************************************************************************/
  public ErrorObj validate (String istring)
  {
  // equals is case-sensitive, so "full" fails. A null istring throws NullPointerException.
  if ( (!istring.equals("FULL"))
     &&(!istring.equals("PART")) )
  {
   ErrorObj eo = new ErrorObj("ValFullPart","001","012",
                              "input is not FULL or PART");
   return eo;
   }
  return null;
  } // validate

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValFullPart vFullPart = new ValFullPart("FULL");
  ErrorObj eo = vFullPart.getErrorObj();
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
  ValFullPart vFullPart = new ValFullPart();
  vFullPart.validate("FULL",someOject,true,true,true);
  ErrorObj eo = vFullPart.getErrorObj();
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
  // prgSecData and the flags are ignored. The stored result is replaced on every call.
  args_eo = validate (istring);
  return args_eo;
  } // validate

  public String toString ()
  {
  return "ValFullPart"; 
  } // toString

  } // ValFullPart
