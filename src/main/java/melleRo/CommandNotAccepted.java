/*
 * Distinct FtpException type carrying only a message string, nothing more.
 */
package melleRo;

public class CommandNotAccepted extends FtpException
{
  /**
   *
   * @param what String
   */
  public CommandNotAccepted(String what)
  {
    super(what);
  }

}
