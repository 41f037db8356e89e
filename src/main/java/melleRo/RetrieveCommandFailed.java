/*
 * FtpException subtype; its constructor hands the message to FtpException unchanged.
 */
package melleRo;

public class RetrieveCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public RetrieveCommandFailed(String what)
  {
    super(what);
  }

}
