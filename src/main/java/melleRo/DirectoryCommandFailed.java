/*
 * FtpException subtype; its constructor only forwards the message to FtpException.
 */
package melleRo;

public class DirectoryCommandFailed extends FtpException
{
   public DirectoryCommandFailed(String what)
  {
      super(what);
  }
}
