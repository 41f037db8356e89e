/*
 * Message-only FtpException subtype whose constructor passes the text straight up.
 */
package melleRo;

public class RequestFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public RequestFailed(String what)
  {
      super(what);
  }

}
