/*
 * Host and port text parsed from a PASV reply for the data connection.
 */
package ftpTest;

class PasvInfo {

  public String host;
  public String port;
}
