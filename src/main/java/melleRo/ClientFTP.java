package melleRo;
import dialogues.ProgressDlgIface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import miraTro.StackTrace;

import pelmeLor.Logger;

public class ClientFTP {
  private final String _classStr = "ClientFTP";

  //  CONSTANTS ---------------------------------------------------------
  private final String __EOL = "\r\n";

  private char quote = '\'';

  private IOConnectionFactory _factory;
  private IOConnection _ioConnection;

  private BufferedReader _br = null;
  private BufferedWriter _bw = null;

  private BufferedOutputStream _bos = null;        // secure version of the above
  private BufferedInputStream _bis = null;         // secure version of the above

  private ControlResponse _respCode;

  private FtpOptions ftpOptions;

  private boolean interpolate_isOn = false;

  public boolean PDS_type = false;       // default not PDS
   
  private boolean open_status = false;
  
  private char jesinterfacelevel = '1';          // default to level one
  
  private String ftpLoginStamp = "Not Connected"; 
 
  private int date_ccyy, date_mm, date_dd, time_hh, time_mm, time_ss;
  
  private ProgressDlgIface _progressDlg;

  private ClientSSL _clientSSL;    // support ftps
  private SSLContext _sslContext;
  private SSLSocket _sslSocket;

  private boolean _secureFlag;
  private boolean _tlsEngineFlag;

  private boolean _useSecureTLS;

  private Logger _outLog = new Logger(true, 5, _classStr);
  private Logger _errLog = new Logger(true, 5, _classStr + "_ERR");

  private TlsVer _tlsVer;
  private boolean _tlsSessionReuseFlag;

  private boolean _setUseExtendedMasterSecret;
  
  /* constructor */
  public ClientFTP() {
    final String prefixStr = "ClientFTP: ";

    _outLog.println(prefixStr + "Constructor entered");
    PDS_type = false;              // default non PDS
    
    ftpOptions = new FtpOptions();
    
    
    _tlsEngineFlag = false;
    _secureFlag = false;
    
    _useSecureTLS = false;
    // The defaults are TLS 1.2, session resumption on and extended master secret off.
    setTLSVersion(TlsVer.TLS_V1_2);
    this.setTLSSessionResumption(true);
    
    // Each new ClientFTP sets the process-wide property back to false.
    this.setUseExtendedMasterSecret(false);
  }
  
  /**
   * This sets a JVM-wide system property, so it affects every TLS connection in the process, not
   * only this client.
   */
  public void setUseExtendedMasterSecret(boolean val) {
    final String prefixStr = _classStr + "::" + "setUseExtendedMasterSecret:: ";
  
    _setUseExtendedMasterSecret = val;
    _outLog.println(prefixStr + "_setUseExtendedMasterSecret==" + _setUseExtendedMasterSecret);
    if (_setUseExtendedMasterSecret == true) {
      System.setProperty("jdk.tls.useExtendedMasterSecret", "true");
    } else {
      System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
    }  
  }

  public void setTLSSessionResumption(boolean val) {
    _tlsSessionReuseFlag = val;
  }
  
  public void setTLSVersion(TlsVer val) {
    _tlsVer = val;
  }
  
  /* allow the user options to set the encoding */
  public void setTransferCodesetOptions(String i_transferEncoding_name) {
    ftpOptions.setUserTransferEncoding(i_transferEncoding_name);
  }

  public void setOpenStatus( boolean status ){
    open_status = status;
  }
    
  public void stopProgress() {
    String prefixStr = "ClientFTP::stopProgress:: ";
    
    _outLog.println(prefixStr + "ENTER");
    
    _outLog.println(prefixStr + "EXIT");
  }
  
  public void setProgressDlg(ProgressDlgIface val) {
    _progressDlg = val;
  } 
  
  public ProgressDlgIface getProgressDlg() {
    return _progressDlg;
  }
    
  /**
   * Every element, including the last, is followed by the platform separator. An empty list gives
   * "".
   */
  public String ListToString(List<String> nlist) {
    StringBuilder buf = new StringBuilder();
      
    for(String elem: nlist) {
      buf.append(elem);
      buf.append(System.getProperty("line.separator"));
    }
     
    return buf.toString();  
  }
  
  /**
   * Splits on the platform line separator, not on FTP's CRLF. Text after the last separator is
   * dropped, and an empty string gives an empty list. On a "\r\n" platform, "a\r\nb\r\nc" gives
   * ["a","b"]; on a "\n" platform, "a\r\nb\n" gives ["a\r","b"].
   */
  public List<String> getLinesFromResponse(String str) {
    LinkedList<String> nlist = new LinkedList<String>();
    int cnt = 0;
    int pos = 0;
    char eol = '\r';             // looking for first line end char
    char eol_l = 0x01;

    if(System.getProperty("line.separator").equals("\r\n")) {
      eol = '\r';         // dos/windows EOL is \r\n cr then lf
      eol_l = 0x02;       // len of \r\n   
    }
    else if(System.getProperty("line.separator").equals("\n")) {
      eol = '\n';         // lf as eol char
      eol_l = 0x01;       // len of \n
    }
    else if(System.getProperty("line.separator").equals("\r")) {
      eol = '\r';         // cr as eol char
      eol_l = 0x01;       // len of \r
    }

    while(cnt < str.length()){

      if(str.charAt(cnt) == eol) {
        nlist.add(str.substring(pos, cnt));
        // Skipping eol_l characters steps over the whole separator. On a "\r\n" platform, the
        // character after any '\r' is skipped without being checked.
        pos = cnt + eol_l;
        cnt = cnt + eol_l;
        continue;
      } // end if 
      
      cnt++;
    } // end while
    
    return nlist;
  }
  
  public String getJesJobName(String str) {
    String jname = null;
    // This returns the text after the last space, for example "queued as J1" gives "J1". It
    // returns null when there is no space or the space is the last character.
    int id = str.lastIndexOf(' ');
    
    if(id != -1 && id < (str.length()-1)) {
      id = id + 1;
      jname = str.substring(id);
    } 
    
    return jname;
  }
  
  
  public void getCommandResponse() throws IOException, InvalidCommandResponse {
    getCommandResponse(_br);
  }

  /* receive FTP lines from the server until one matching a pattern */
  public void getCommandResponse(BufferedReader br) throws IOException, InvalidCommandResponse {
    String prefixStr = "ClientFTP::getCommandResponse:: ";
      
    StringBuilder sb = new StringBuilder();
        
    // Both fields are cleared first so a code left from the previous reply cannot satisfy the null
    // check below.
    _respCode.code = null;
    _respCode.str = null;

    // get lines and for final one put code in resp and buffer it still
    if(_tlsEngineFlag == true) {
     
      String line = null;

      // In TLS mode the reply is read from _bis through _clientSSL, and the reader passed in is
      // not used.
      _clientSSL.readLineReset();
      while((line = _clientSSL.readLine(_bis)) != null) {
        _outLog.println(prefixStr + "secure loop line ---> " + line);
        sb.append(line);
        sb.append(System.lineSeparator()); 

        // A reply ends only on a line of three digits followed by a space, such as "250 ok". Lines
        // like "250-more" continue it, and a bare "250" of length 3 does not end it.
        if(line.length() > 3 && 
           Character.isDigit(line.charAt(0)) && 
           Character.isDigit(line.charAt(1)) && 
           Character.isDigit(line.charAt(2)) &&
           line.charAt(3) != '-') {
          /* got the requested response */
          if(line.charAt(3) == ' ') {
            _respCode.code = line.substring(0,3);
            break;
          }
        } // end if line matches end of response
      } // end while readLine
    }  
    // else non secure
    else {
      String line = null;
      while((line = br.readLine()) != null) {
        sb.append(line);
        sb.append(System.lineSeparator()); 

        if(line.length() > 3 && 
          Character.isDigit(line.charAt(0)) && 
          Character.isDigit(line.charAt(1)) && 
          Character.isDigit(line.charAt(2)) &&
          line.charAt(3) != '-') {
          // got the requested response 
          if(line.charAt(3) == ' ') {
            _respCode.code = line.substring(0,3);
                                
            break;
          }
        } // end if line matches end of response
      } // end while _br.readLine
    } // end if not _tlsEngineFlag
     
    // If the stream ends before a terminating line, the code is still null, and everything read so
    // far is carried by the exception.
    if(_respCode.code == null) {
      throw new InvalidCommandResponse(sb.toString());
    }
     
    _respCode.str = sb.toString();
    
    // a response starting with "331-" is logged by its prefix only
    String temp_msg = _respCode.str;
    
    // Only replies longer than four characters are checked, and a "331-" reply is logged as just
    // those four characters.
    if(temp_msg.length() > 4) {
      temp_msg = temp_msg.substring(0,4);
          
      if(!temp_msg.equals("331-")) 
        temp_msg = _respCode.str;
    }
  
    _outLog.println(prefixStr + "---> Received Lines:" + System.lineSeparator() + temp_msg);
   
  } /* end getCommandResponse(BufferedReader br) */


  /* send FTP command string to server */
  public void sendCommand(String cmd) throws IOException {
    sendCommand(_bw, cmd);
  }
  
  /* send FTP command string to server */
  public void sendCommand(BufferedWriter wr, String cmd) throws IOException {
    // In TLS mode the writer passed in is not used, and the command goes through _clientSSL on
    // _bos.
    if(_tlsEngineFlag == true) {
      String icmd = cmd + __EOL;

      if(!cmd.startsWith("pass ")) {
        _outLog.println("<--- Secure Send Lines:" + System.lineSeparator() + icmd);
      }

      _clientSSL.sendCommand(_bos, icmd);
    }
    else {
      wr.write(cmd, 0, cmd.length());
      wr.write(__EOL, 0, __EOL.length());
      // The flush puts the command on the wire before the caller blocks reading the reply.
      wr.flush();
    }
    
    // never log the password command
    String l_cmd = "";
    // Matching is case-sensitive on the first five characters. Only a command sent as lowercase
    // "pass " is kept out of the log.
    if(cmd.length() > 4) {
      l_cmd = cmd.substring(0,5);
    }

    if(!l_cmd.equals("pass ")) {
      _outLog.println("<--- Send Lines:" + System.getProperty("line.separator") + cmd + __EOL);
    }
  }
  
  /**
   * PASV is used as a liveness probe. A bad or unparsable reply gives false, but an IOException
   * still propagates.
   */
  public boolean verifyFtpStatus() throws IOException {
    PasvInfo pasvInfo = new PasvInfo();

    try {
      requestSetPasvMode(pasvInfo);

      return true; 
    } catch ( InvalidCommandResponse ex) {
      return false;
    } catch (BadPasvResponse ex) {
      return false;
    }
  }
  
  // the initial reply should match pattern [2xx] with no hyphen after code

  /* say hello to the FTP server */
  public void getConnectResponse() throws IOException, InvalidCommandResponse, ServerNotAcceptingConnections {
    final String prefixStr = "ClientFTP::getConnectResponse:: ";

    _outLog.println(prefixStr + "ENTER");
    getCommandResponse();
    // The server greeting must be a 2xx reply, otherwise the connection is refused.
    if(_respCode.code.charAt(0) != '2')
      throw new ServerNotAcceptingConnections(_respCode.str);
    _outLog.println(prefixStr + "EXIT");
  }


  /* ask if we can switch to using secure TLS */
  private void requestTLS() throws IOException, InvalidCommandResponse, CommandNotAccepted {

    sendCommand("auth tls");
    getCommandResponse();
    if(_respCode.code.charAt(0) == '2')
      return;
    throw new CommandNotAccepted(_respCode.str);
  }

  public void requestLogin(String username, String lozinka)
      throws IOException, InvalidCommandResponse, LoginFailed {

    final String prefixStr = "ClientFTP:requestLogin: ";
   
    String usercmd = "user " + username;
    String passcmd = "pass " + lozinka;

    sendCommand(usercmd);
    getCommandResponse();
    
    // USER must get an intermediate 3xx reply before PASS is sent. PASS must then get a 2xx.
    if(_respCode.code.charAt(0) != '3') {
      throw new LoginFailed(_respCode.str);
    }
    
    sendCommand(passcmd);
    getCommandResponse();
    
    if(_respCode.code.charAt(0) != '2') {
      throw new LoginFailed(_respCode.str);
    }
   
    // immediately request passive mode after login
    PasvInfo pasvInfo = new PasvInfo();
    try {
      requestSetPasvMode(pasvInfo);
    } catch (BadPasvResponse ex) {
      _errLog.println(StackTrace.toString(ex));
    } 

    _outLog.println(prefixStr + ">>>> PASV host=" + pasvInfo.host + " port=" + pasvInfo.port);
  }
  
  public void requestLogin_no_pasv(String username, String password)
      throws IOException, InvalidCommandResponse, LoginFailed {
    String usercmd = "user " + username;
    String passcmd = "pass " + password;
    
    sendCommand(usercmd);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '3')
      throw new LoginFailed(_respCode.str);
    
    sendCommand(passcmd);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new LoginFailed(_respCode.str);
  }

  /* ask the FTP server to reinitialize the session */
  private void requestReinitialize() throws IOException, InvalidCommandResponse, CommandNotAccepted {
    // The control type is set before REIN and QUIT are sent.
    requestSetControlASCIIType();
    sendCommand("rein");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CommandNotAccepted(_respCode.str);
  }

  /* tell FTP server we don't need this connection any more */
  public void requestLogout()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    requestSetControlASCIIType();
    sendCommand("quit");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2') {
      throw new CommandNotAccepted(_respCode.str);
    }
  }

  public void requestFeatures()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    sendCommand("feat");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2') {
      throw new CommandNotAccepted(_respCode.str);
    }
    _outLog.println("requestFeatures response-->" + System.lineSeparator() + _respCode.str );
  }

  public String requestSystem()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    sendCommand("syst");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CommandNotAccepted(_respCode.str);
    if(_respCode.str.length() < 5) {
      throw new InvalidCommandResponse("Response length too short" + System.getProperty("line.separator") + _respCode.str);
    }
    // This returns everything after "NNN ", including the trailing line separator.
    return _respCode.str.substring(4);
  }

  public String requestStatus()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    sendCommand("stat");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CommandNotAccepted(_respCode.str);
    return _respCode.str;
  }

  public void requestSite(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, SiteCommandFailed {
    String command = "site " + arg;
    _outLog.println("ClientFtp:requestSite: before sendCommand");
    sendCommand(command);
    _outLog.println("ClientFtp:requestSite: after sendCommand, verifying return code");
    getCommandResponse();
    _outLog.println("ClientFtp:requestSite: after verify of return code=" + _respCode.code);
    if(_respCode.code.charAt(0) != '2') {
      _outLog.println("ClientFtp:requestSite: after verify, bad return throw code=" + _respCode.str);  
      throw new SiteCommandFailed(_respCode.str);
    }
  }
  
  public void requestDir(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, SiteCommandFailed {
    String command = "dir " + arg;
    _outLog.println("ClientFtp:requestDir: before dir Command");
    sendCommand(command);
    _outLog.println("ClientFtp:requestDir: after dir Command, verifying return code");
    getCommandResponse();
    _outLog.println("ClientFtp:requestDir: after verify of return code=" + _respCode.code);
    if(_respCode.code.charAt(0) != '2') {
      _outLog.println("ClientFtp:requestDir: after verify, bad return throw code=" + _respCode.str);  
      throw new SiteCommandFailed(_respCode.str);
    }
    _outLog.println("ClientFtp:requestDir: dir code="    + _respCode.str);
  }
  
  public void requestHelp(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, SiteCommandFailed {
    String command = "help server";
    sendCommand(command);
    getCommandResponse();
 
    if(_respCode.code.charAt(0) != '2') {
      _errLog.println("ClientFtp:requestDir: help command failed; return code string==" + _respCode.str);  
      throw new SiteCommandFailed(_respCode.str);
    }
   _outLog.println("ClientFtp:requestDir: help command success; return code string==" + _respCode.str);  
  }
  
  public void requestSetPasvMode (PasvInfo info)
      throws IOException, InvalidCommandResponse, BadPasvResponse {
    sendCommand("pasv");
    getCommandResponse();
    StringBuilder pasvHost = new StringBuilder();
    StringBuilder pasvPort = new StringBuilder();
    Utility.handleResponse_PASV(_respCode.str, pasvHost, pasvPort);
    info.host = pasvHost.toString();
    info.port = pasvPort.toString();
  }
  
  public void requestSetupSSLProt()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    // PBSZ has to come before PROT P. The server rejects PROT without a preceding PBSZ.
    sendCommand("pbsz 0");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2') {
      throw new CommandNotAccepted(_respCode.str);
    }
     // set to protected mode
    sendCommand("prot p");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2') {
      throw new CommandNotAccepted(_respCode.str);
    }
  }

  public void requestCWD(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, CWDCommandFailed {
    if(arg == null)
      throw new CWDCommandFailed("Change Working Directory request with no pathname given.");
    
    String command = "cwd " + arg;
    sendCommand(command);
    getCommandResponse();
    /* a reply mentioning "partitioned" marks a PDS */
    String temp = _respCode.str; 
    String temp2 = _respCode.str;

    temp = temp.replace("partitioned", "?");
    // True when the reply contains "partitioned" (case-sensitive). It is set before the reply code
    // is checked, so a failed CWD also updates it.
    PDS_type = !temp.equals(temp2);
    
    if(_respCode.code.charAt(0) != '2')
      throw new CWDCommandFailed(_respCode.str);
  }

  public void requestCDUP()
      throws IOException, InvalidCommandResponse, CommandNotAccepted, CWDCommandFailed {
    String command = "cdup";
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CWDCommandFailed(_respCode.str);
  }

  public void requestRMD(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, DirectoryCommandFailed {
    String command;
    if(arg == null)
      throw new DirectoryCommandFailed("Remove Directory request with no pathname given.");
    
    command = "rmd " + arg;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new DirectoryCommandFailed(_respCode.str);
  }

  public String requestMKD(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, DirectoryCommandFailed {
    String command;
    
    if(arg == null)
      throw new DirectoryCommandFailed("Make Directory request with no pathname given.");
    command = "mkd " + arg;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new DirectoryCommandFailed(_respCode.str);
    // At least six characters are needed so that index 4 exists after the three-digit code and
    // space.
    if(_respCode.str.length() < 6) {
      throw new DirectoryCommandFailed("Response length too short" + System.getProperty("line.separator") + _respCode.str);
    }
    
    // For "257 \"/u/dir\" created\r\n" this returns "/u/dir". If the text after the code does not
    // start with a quote, the whole rest is returned, line separator included. If there is no
    // closing quote, it runs to the end.
    String tmp = _respCode.str.substring(4); // skip response code and space

    int ss = 0;
    int ee = tmp.length(); // end of sub string to extract plus one from end

    if(tmp.charAt(ss) == '"') {
      for(ss = ss+1, ee = ss; ee < tmp.length() ;ee++)
        if(tmp.charAt(ee) == '"')
          break;
    }

    return tmp.substring(ss, ee);
  } /* end requestMKD */

  public String requestPWD()
      throws IOException, InvalidCommandResponse, CommandNotAccepted, PWDCommandFailed {
    String command;

    command = "pwd";
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new PWDCommandFailed(_respCode.str);
    if(_respCode.str.length() < 6)
      throw new PWDCommandFailed(_respCode.str);
    
    // The same extraction as requestMKD: "257 \"/home\"" gives "/home".
    String tmp = _respCode.str.substring(4); // skip response code and space
    int ss = 0;
    int ee = tmp.length(); // one more than index of end

    if(tmp.charAt(ss) == '"') {
      for(ss = ss+1, ee = ss; ee < tmp.length() ;ee++)
        if(tmp.charAt(ee) == '"')
          break;
    }

    return tmp.substring(ss, ee);
  } /* end requestPWD */

  public void requestDeleteFile(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, DeleteCommandFailed {
    String command;
    if(arg == null)
      throw new DeleteCommandFailed("Delete file request with no pathname given.");
    command = "dele " + arg;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new DeleteCommandFailed(_respCode.str);
  }

  public void requestRename(String src, String dest)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, RenameCommandFailed {
    String command;
       
    if(src == null)
      throw new RenameCommandFailed("Rename file request with no source pathname.");
    if(dest == null)
      throw new RenameCommandFailed("Rename file request with no destination pathname.");

    command = "rnfr " + src;
    sendCommand(command);
    getCommandResponse();
    // RNFR must get a 3xx reply before RNTO is sent. RNTO must then get a 2xx.
    if(_respCode.code.charAt(0) != '3')
      throw new RenameCommandFailed(_respCode.str);
    command = "rnto " + dest;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new RenameCommandFailed(_respCode.str);
  }
}
