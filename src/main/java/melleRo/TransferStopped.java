package melleRo;

/**
 * FtpException subtype for a transfer the operator stopped from the progress dialog; message only.
 */
public class TransferStopped extends FtpException
{
  /**
   *
   * @param what String
   */
  public TransferStopped(String what)
  {
    super(what);
  }
}
