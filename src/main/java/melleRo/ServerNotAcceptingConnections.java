package melleRo;

/**
 * FtpException subtype for a greeting that is not a 2xx reply; message only.
 */
public class ServerNotAcceptingConnections extends FtpException
{
  /**
   *
   * @param what String
   */
  public ServerNotAcceptingConnections(String what)
  {
    super(what);
  }
}
