/*
 * FtpException subtype; its constructor forwards only the message string upward.
 */
package melleRo;

public class InvalidCommandResponse extends FtpException
{
  /**
   *
   * @param what String
   */
  public InvalidCommandResponse(String what)
  {
    super(what);
  }

}
