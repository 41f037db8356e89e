package melleRo;

/**
 * FtpException subtype for a transfer ended with a message for the user rather than an error; message only.
 */
public class TransferInfoMsg extends FtpException
{
  /**
   *
   * @param what String
   */
  public TransferInfoMsg(String what)
  {
    super(what);
  }
}
