/*
 * FtpException subtype; callers can catch it apart from other FTP errors.
 */
package melleRo;

public class CWDCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public CWDCommandFailed(String what)
  {
    super(what);
  }

}
