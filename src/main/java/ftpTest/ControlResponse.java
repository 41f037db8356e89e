package ftpTest;

/**
 * Holds the last reply; getCommandResponse overwrites both fields on every call.
 */
class ControlResponse {

  public String str = null;   // response string from control connection
  public String code = null;  // response code from control connection

  public ControlResponse() {

  }
}
