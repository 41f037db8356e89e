/*
 * Checked FtpException subtype whose constructor only forwards the message to its superclass.
 */
package melleRo;

public class BadPasvResponse extends FtpException
{
  /**
   *
   * @param what String
   */
  public BadPasvResponse(String what)
  {
      super(what);
  }

}
