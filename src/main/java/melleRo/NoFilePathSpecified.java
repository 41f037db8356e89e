/*
 * Distinct FtpException type; it holds nothing beyond the message string.
 */
package melleRo;

public class NoFilePathSpecified extends FtpException
{
  /**
   *
   * @param what String
   */
  public NoFilePathSpecified(String what)
  {
    super(what);
  }

}
