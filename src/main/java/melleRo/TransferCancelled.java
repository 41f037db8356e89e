package melleRo;

/**
 * FtpException subtype for a transfer the user declined, e.g. not replacing an existing data set; message only.
 */
public class TransferCancelled extends FtpException
{
  /**
   *
   * @param what String
   */
  public TransferCancelled(String what)
  {
    super(what);
  }
}
