package melleRo;

/**
 * Base of the FTP exceptions here; the second constructor also keeps the cause.
 */
public class FtpException extends Exception
{
  /**
   *
   * @param what String
   */
  public FtpException(String what)
  {
    super(what);
  }

  /**
   *
   * @param what String
   * @param ex Throwable
   */
  public FtpException(String what, Throwable ex)
  {
    super(what, ex);
  }
}
