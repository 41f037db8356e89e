package melleRo;

/**
 * FtpException subtype for a STOR the server refused with a 5xx reply; message only.
 */
public class StoreCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public StoreCommandFailed(String what)
  {
    super(what);
  }
}
