/*
 * Checked exception for failed FTP replies, optionally wrapping the underlying cause.
 */
package ftpTest;

class FtpException extends Exception {

  public FtpException(String what) {
    super(what);   // call Exception constructor 
  }

  public FtpException(String what, Throwable ex) {
    super(what, ex);
  }
}
