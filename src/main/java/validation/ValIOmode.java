package validation;

import treeData.PrgSecData;

/**
 * Accepts exactly DYNAM, DYNAM24 or NODYNAM, with matching case and no trimming.
 */
public class ValIOmode extends Validation
  
  { 
  /**
   * Set by the one-string constructor and the five-argument validate. It stays null until one of
   * them runs.
   */
  private ErrorObj args_eo;

  /***************************************************************************
  Do not use constructor with arguments it is executed once - but only during
  object construction. This class' validate method checks that the string has
  in it one of the legal values. Use this form of the method with no arguments
  in conjunction with this class.
  States that the input string must be one of "DYNAM", "DYNAM24" or
  "NODYNAM". The string may be tested as valid or invalid - an error object
  returned based on what is found. 
  ***************************************************************************/

  public ValIOmode ()
  {}

  /***************************************************************************
  ValIOmode checks whether the argument value is DYNAM, DYNAM24, or NODYNAM. 
  <p>
  <pre>
  ValIOmode vIOmode = new ValIOmode("DYNAM");
  ErrorObj eo = vIOmode.getErrorObj();
  </pre>
  
  @param i_istring a string to be checked
  ***************************************************************************/
  public ValIOmode (String i_istring)
  {
  // Validation runs once here, and the result is read back with getErrorObj.
  args_eo = validate (i_istring);
  } // ValIOmode

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValIOmode vIOmode = new ValIOmode();
  ErrorObj eo = vIOmode.validate("NODYNAM");
  </pre>

  @param istring a string of characters
  @return the result object null == valid or an ErrorObj
  ***************************************************************************/
  public ErrorObj validate (String istring)
  {
  // Whole-string comparison, so "DYNAM24X" fails even though it starts with a legal value. A null
  // istring throws NullPointerException.
  if ( (!istring.equals("DYNAM"))
     &&(!istring.equals("DYNAM24"))
     &&(!istring.equals("NODYNAM")) )
  {
   ErrorObj eo = new ErrorObj("ValIOmode","001","012",
                              "input is not DYNAM, DYNAM24 or NODYNAM");
   return eo;
   }
  return null;
  } // validate

  /***************************************************************************
  Returns the result of validation.
  <p>
  <pre>
  ValIOmode vIOmode = new ValIOmode("DYNAM");
  ErrorObj eo = vIOmode.getErrorObj();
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
  ValIOmode vIOmode = new ValIOmode();
  vIOmode.validate("DYNAM",someOject,true,true,true);
  ErrorObj eo = vIOmode.getErrorObj();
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
  return "ValIOmode"; 
  } // toString

  } // ValIOmode
