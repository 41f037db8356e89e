/*
 * FtpException subtype carrying only a message, catchable apart from other errors.
 */
package melleRo;

public class RenameCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public RenameCommandFailed(String what)
  {
    super(what);
  }

}
