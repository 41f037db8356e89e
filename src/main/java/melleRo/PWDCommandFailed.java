/*
 * FtpException subtype; its constructor simply forwards the given message upward.
 */
package melleRo;

public class PWDCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public PWDCommandFailed(String what)
  {
    super(what);
  }

}
