/*
 * FtpException subtype with a single message-only constructor passed straight up.
 */
package melleRo;

public class DeleteCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public DeleteCommandFailed(String what)
  {
    super(what);
  }

}
