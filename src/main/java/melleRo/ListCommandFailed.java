/*
 * Message-only FtpException subtype that callers can catch on its own.
 */
package melleRo;

public class ListCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public ListCommandFailed(String what)
  {
    super(what);
  }

}
