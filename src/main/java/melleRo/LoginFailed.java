/*
 * FtpException subtype with one constructor passing the message to the superclass.
 */
package melleRo;

public class LoginFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public LoginFailed(String what)
  {
    super(what);
  }
}
