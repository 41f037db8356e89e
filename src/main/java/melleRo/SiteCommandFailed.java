package melleRo;

/**
 * FtpException subtype for a SITE, DIR or HELP command the server refused; message only.
 */
public class SiteCommandFailed extends FtpException
{
  /**
   *
   * @param what String
   */
  public SiteCommandFailed(String what)
  {
    super(what);
  }
}
