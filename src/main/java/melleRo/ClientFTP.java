/*
 * Talks FTP to a z/OS server: one control connection carries commands and replies, and each
 * listing or transfer opens a passive data connection, over TLS once _secureFlag is set. A connect
 * method must run first; it opens the socket, builds the streams and _respCode, reads the greeting
 * and, for z/OS, logs in and reads the JES interface level from STAT. Requests write a command
 * with sendCommand and read the reply into the shared _respCode with getCommandResponse. The
 * ftp_zos_ methods chain CWD (which sets PDS_type), SITE, PASV and a listing, transfer or delete,
 * then write local list, stub or spool files; a progress dialog passed in is kept in _progressDlg
 * for that call only.
 */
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
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import miraTro.BadFileException;
import miraTro.Util;
import run.FileServiceEncoding;
import run.Install;
import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;
import java.nio.ByteBuffer;
import java.io.PrintWriter;
import printer.PrintHex;
import run.TroubleWidget;
import run.WildCardFilter;
import run.FileService;
import run.FileServiceLoadArgs;
import run.ParseEztString;
import commits.CommitPrgChanges;
import dialogues.AcceptDialog;
import dialogues.TransferDialog;
import dialogues.YesNoDialog;
import mainShell.MainGui;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import validation.ValFileName;
import dialogues.ButtonSelectionDialog;
import fileManagers.HistoryFileManager;
import java.util.Arrays;

//
// FTP client that drives a z/OS FTP server
//
/**
 * FTP client for store, retrieve and listing commands. Each transfer opens a passive data
 * connection, over TLS when _secureFlag is set, and reads control replies into _respCode.
 *
 * FTP client that opens a control connection, upgrades it to TLS with AUTH TLS, logs in, and runs
 * a passive-mode LIST whose data connection is also TLS-protected.
 *
 * FTP client functions used to communicate with a z/OS mainframe.<br>
 *
 * FTP operations against z/OS: fetching and storing datasets, submitting jobs to JES and listing
 * the JES queue. _progressDlg is set only for the length of one call.
 *
 * Issues z/OS FTP requests for JES output queues and dataset deletion. Local folders and stub
 * files under i_path mirror the host's JES job list.
 *
 * TLS for ftp (FTPES - Explicit FTP)
 */
@SuppressWarnings("unused")
public class ClientFTP {
  /**
   * Log tag. Both loggers are named from it, the error logger with an _ERR suffix, and most
   * methods build their log prefixes from the same class name.
   */
  private final String _classStr = "ClientFTP";

  //  CONSTANTS ---------------------------------------------------------
  private final String __EOL = "\r\n";

  /**
   * Quote character that dropQuotes removes only when it stands at both ends of a name. The z/OS
   * methods add a pair back around dataset names before CWD and DELE.
   */
  private char quote = '\'';

  /**
   * Plain socket factory, set by each connect method from SocketConnectionFactory.getDefault. It
   * opens the non-TLS passive data connections and is cast back to SocketConnectionFactory to set
   * socket timeouts, so it has to keep that type.
   */
  private IOConnectionFactory _factory;

  //*****************************************************************
  // Private Members
  //*****************************************************************
  private IOConnection _ioConnection;

  //control connection streams (replaced by the SSL streams on a secure connection)
  private BufferedReader _br = null;
  /**
   * After AUTH TLS, ftp_zos_connect_secure replaces _br and _bw with a reader and writer over the
   * TLS socket, so on that path later commands and replies pass through these two fields without
   * any caller holding the plain ones.
   */
  private BufferedWriter _bw = null;

  /**
   * Byte streams on the plain socket, set only by ftp_zos_connect_secure2. While _tlsEngineFlag is
   * true, the _clientSSL engine writes encrypted records to _bos and reads them from _bis in place
   * of the character streams.
   */
  private BufferedOutputStream _bos = null;        // secure version of the above
  private BufferedInputStream _bis = null;         // secure version of the above

  /**
   * Last control reply: code holds the three digits of the final line and str every line read for
   * it. getCommandResponse overwrites both on each call, so a caller has to test the code before
   * issuing the next command. The connect methods create the object, so requests made before a
   * connect find it null.
   */
  private ControlResponse _respCode;

  /**
   * Transfer settings: the codeset name, the codeset command string sent before RETR and STOR, and
   * the flag that turns on the non-printable character checks.
   */
  private FtpOptions ftpOptions;

  /**
   * Set false and possibly true again by requestSetSendCodeType, and set true by requestRetrieve
   * when the received codeset is interpolated. requestStoreFile reads it right after the codeset
   * command to decide whether to send a converted temporary copy and delete it afterwards.
   */
  private boolean interpolate_isOn = false;

  /**
   * Selects member or sequential-dataset handling in the receive and verify methods; callers set
   * it before those calls.
   *
   * Set by requestCWD. Callers reset it to false just before each CWD.
   */
  public boolean PDS_type = false;       // default not PDS
   
  /**
   * Read only by ftp_zos_getMFfile_unused, which returns a message instead of transferring while
   * it is false; it changes only through setOpenStatus.
   */
  private boolean open_status = false;
  
  /**
   * Either '1' or '2', set from the STAT reply during the z/OS connect. ftp_zos_listJesQue picks
   * loadJesNames1 or loadJesNames2 by it, and ftp_zos_retrJesQue uses it both to list and to name
   * spool files.
   */
  private char jesinterfacelevel = '1';          // default to level one
  
  /**
   * Shown until a connect method reads the greeting and replaces it with the local connection time
   * followed by the server's greeting text.
   */
  private String ftpLoginStamp = "Not Connected"; 
 
  /**
   * Results of decodeMainframeDate, which getDateInMilliseconds reads straight after the call.
   * Being instance fields, a second decode between the two, or a second read after the month
   * decrement, would change the result.
   */
  private int date_ccyy, date_mm, date_dd, time_hh, time_mm, time_ss;
  
  /**
   * While non-null, the store and retrieve loops report the byte count to it after each byte and
   * throw TransferStopped as soon as its stop flag is set. Methods that take a dialog set it on
   * entry and clear it in their finally block.
   */
  private ProgressDlgIface _progressDlg;

  /**
   * TLS engine wrapper made only in ftp_zos_connect_secure2; getDataResponse_secure also builds
   * the data-side ClientSSL from it and prepares the data socket with its engine.
   */
  private ClientSSL _clientSSL;    // support ftps
  /**
   * Context and control socket from the handshake after AUTH TLS. Every SSLSocketConnectionFactory
   * built for a data connection receives both, together with _tlsSessionReuseFlag.
   */
  private SSLContext _sslContext;
  private SSLSocket _sslSocket;

  /**
   * True once ftp_zos_connect_secure finishes its handshake; requestStoreFile, requestRetrieve and
   * requestInfoCommand then open data connections through SSLSocketConnectionFactory instead of
   * _factory. ftp_zos_connect clears it before connecting.
   */
  private boolean _secureFlag;
  /**
   * When true, sendCommand and getCommandResponse use _clientSSL with _bos and _bis instead of the
   * writer and reader; only ftp_zos_connect_secure2 sets it.
   */
  private boolean _tlsEngineFlag;

  /**
   * Checked once on entry to ftp_zos_connect, which then hands the whole connect, login included,
   * to ftp_zos_connect_secure.
   */
  private boolean _useSecureTLS;

  /**
   * Output log at the highest level. Several methods raise its current level for a call and
   * restore it with resetCurrentLogLevel in a finally block, so the timing lines appear whatever
   * level was set before.
   */
  private Logger _outLog = new Logger(true, Logger.MAX_LOG_LEVEL, _classStr);
  private Logger _errLog = new Logger(true, Logger.MAX_LOG_LEVEL, _classStr + "_ERR");

  /**
   * Selects the protocol name given to SSLContext.getInstance in ftp_zos_connect_secure; values
   * other than the three named versions fall to the generic TLS name.
   */
  private TlsVer _tlsVer;
  /**
   * Handed to each SSLSocketConnectionFactory made for a data connection; the constructor turns it
   * on.
   */
  private boolean _tlsSessionReuseFlag;

  /**
   * Mirrors the jdk.tls.useExtendedMasterSecret system property last written by
   * setUseExtendedMasterSecret.
   */
  private boolean _setUseExtendedMasterSecret;
  
  /* constructor */
  public ClientFTP() {
    final String prefixStr = "ClientFTP: ";

    _outLog.println(prefixStr + "Constructor entered");
    PDS_type = false;              // default non PDS
    
    // Options exist from construction, so setTransferCodesetOptions and
    // setTransferNonPrintableFlag may be called before any connect.
    ftpOptions = new FtpOptions();
    
    
    // Both TLS paths start off; only the secure connect methods turn them on.
    _tlsEngineFlag = false;
    _secureFlag = false;
    
    _useSecureTLS = false;
    // TLS 1.2 with session resumption is the default; setTLSVersion and setTLSSessionResumption
    // may change these before a secure connection and its data connections are made.
    setTLSVersion(TlsVer.TLS_V1_2);
    this.setTLSSessionResumption(true);
    
    // Going through the setter also writes the system property, so constructing a client sets
    // extended master secret to false for the whole JVM until some code writes the property again.
    this.setUseExtendedMasterSecret(false);
  }
  
  public void setUseExtendedMasterSecret(boolean val) {
    final String prefixStr = _classStr + "::" + "setUseExtendedMasterSecret:: ";
  
    _setUseExtendedMasterSecret = val;
    _outLog.println(prefixStr + "_setUseExtendedMasterSecret==" + _setUseExtendedMasterSecret);
    // The property is JVM-wide, so the value written here applies to every TLS handshake in the
    // process that consults it, not only to this client's connections.
    if (_setUseExtendedMasterSecret == true) {
      System.setProperty("jdk.tls.useExtendedMasterSecret", "true");
    } else {
      System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
    }  
  }

  public void setTLSSessionResumption(boolean val) {
    // Read each time a data connection factory is built, so a change takes effect on the next
    // transfer.
    _tlsSessionReuseFlag = val;
  }
  
  public void setTLSVersion(TlsVer val) {
    // Read only when ftp_zos_connect_secure builds its SSLContext; the test and engine connects
    // ask for TLSv1.2 regardless of this value.
    _tlsVer = val;
  }
  
  /* allow the user options to set the encoding */
  public void setTransferCodesetOptions(String i_transferEncoding_name) {
    // ftp_zos_retrJesQue sets ASCII here before each spool retrieve; the chosen codeset governs
    // the command string requestSetReceiveCodeType and requestSetSendCodeType send.
    ftpOptions.setUserTransferEncoding(i_transferEncoding_name);
  }

  public void setOpenStatus( boolean status ){
    // Only ftp_zos_getMFfile_unused consults this flag before contacting the server.
    open_status = status;
  }
    
  public void stopProgress() {
    String prefixStr = "ClientFTP::stopProgress:: ";
    
    // Only writes two log lines; a running transfer is stopped through the progress dialog's stop
    // flag, which the copy loops poll after every byte.
    _outLog.println(prefixStr + "ENTER");
    
    _outLog.println(prefixStr + "EXIT");
  }
  
  public void setProgressDlg(ProgressDlgIface val) {
    // Public way to attach a dialog outside the ftp_zos_ methods; nothing here clears it
    // afterwards, so the caller passes null when done or the next transfer keeps reporting to it.
    _progressDlg = val;
  } 
  
  public ProgressDlgIface getProgressDlg() {
    return _progressDlg;
  }
    
  public String ListToString(List<String> nlist) {
    // Each entry is followed by the platform line separator, so two entries a and b on Windows
    // give a CR LF b CR LF and an empty list gives an empty string. Its results only go to the
    // log.
    StringBuilder buf = new StringBuilder();
      
    for(String elem: nlist) {
      buf.append(elem);
      buf.append(System.getProperty("line.separator"));
    }
     
    return buf.toString();  
  }
  
  public List<String> getLinesFromResponse(String str) {
    // Splits on the local line separator rather than on FTP's CR LF: with a Windows separator the
    // CR is matched and two characters are skipped, with a LF separator only the LF is matched and
    // any CR stays at the end of the line. Text after the last separator is dropped, and an empty
    // string gives an empty list.
    LinkedList<String> nlist = new LinkedList<String>();
    int cnt = 0;
    int pos = 0;
    // These defaults stand when the platform separator is none of the three checked below.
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

      // Each hit ends a line, and pos and cnt jump over the separator length so the next line
      // starts after it. For 'ab', CR LF, 'cd', CR LF on Windows the hits are at 2 and 6, giving
      // 'ab' and 'cd'.
      if(str.charAt(cnt) == eol) {
        nlist.add(str.substring(pos, cnt));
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
    // Takes the text after the last space: 'JOB1 ABC' gives 'ABC'. A string with no space, such as
    // '255', or one that ends in a space gives null.
    int id = str.lastIndexOf(' ');
    
    if(id != -1 && id < (str.length()-1)) {
      id = id + 1;
      jname = str.substring(id);
    } 
    
    return jname;
  }
  
  
  public void getCommandResponse() throws IOException, InvalidCommandResponse {
    // Reads from the current control reader, which the secure connect swaps for the TLS reader.
    getCommandResponse(_br);
  }

  /* receive FTP lines from the server until one matching a pattern */
  public void getCommandResponse(BufferedReader br) throws IOException, InvalidCommandResponse {
    String prefixStr = "ClientFTP::getCommandResponse:: ";
      
    StringBuilder sb = new StringBuilder();
        
    // Both fields are cleared first so a failed read cannot leave the previous reply's code in
    // place; the code is set only when the final line of this reply is found.
    _respCode.code = null;
    _respCode.str = null;

    // get lines and for final one put code in resp and buffer it still
    if(_tlsEngineFlag == true) {
     
      String line = null;

      _clientSSL.readLineReset();
      while((line = _clientSSL.readLine(_bis)) != null) {
        _outLog.println(prefixStr + "secure loop line ---> " + line);
        sb.append(line);
        sb.append(System.lineSeparator()); 

        // A reply ends on the first line that starts with three digits followed by a space, as in
        // '226 Transfer complete'; lines with a hyphen after the code and plain text lines are
        // only collected. A line of exactly three digits does not end it, because more than three
        // characters are required.
        if(line.length() > 3 && 
           Character.isDigit(line.charAt(0)) && 
           Character.isDigit(line.charAt(1)) && 
           Character.isDigit(line.charAt(2)) &&
           line.charAt(3) != '-') {
          /* got the requested response */
          if(line.charAt(3) == ' ') {
            // Only the first three characters are kept as the code; callers mostly test its first
            // digit, some all three.
            _respCode.code = line.substring(0,3);
            break;
          }
        } // end if line matches end of response
      } // end while readLine
    }  
    // else non secure
    else {
      String line = null;
      // readLine returns null at end of stream; if the server closes before a final line arrives,
      // the loop ends with no code and the throw below carries whatever was read.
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
     
    // InvalidCommandResponse carries all lines read, which is an empty text if the stream ended at
    // once.
    if(_respCode.code == null) {
      throw new InvalidCommandResponse(sb.toString());
    }
     
    // str holds every line of the reply, each followed by the local line separator: for '211-a'
    // then '211 end' on Windows it is '211-a' CR LF '211 end' CR LF, and code is '211'.
    _respCode.str = sb.toString();
    
    // a response starting with "331-" is logged by its prefix only
    String temp_msg = _respCode.str;
    
    // Replies of four characters or fewer are logged whole; longer ones are logged whole unless
    // their first four characters are '331-'.
    if(temp_msg.length() > 4) {
      temp_msg = temp_msg.substring(0,4);
          
      if(!temp_msg.equals("331-")) 
        temp_msg = _respCode.str;
    }
  
    _outLog.println(prefixStr + "---> Received Lines:" + System.lineSeparator() + temp_msg);
   
  } /* end getCommandResponse(BufferedReader br) */


  /* send FTP command string to server */
  public void sendCommand(String cmd) throws IOException {
    // Writes through the current writer, which the secure connect swaps for the TLS writer.
    sendCommand(_bw, cmd);
  }
  
  /* send FTP command string to server */
  public void sendCommand(BufferedWriter wr, String cmd) throws IOException {
    // In engine mode the command and CR LF go out as one string through _clientSSL over _bos; the
    // writer argument is not used on this path.
    if(_tlsEngineFlag == true) {
      String icmd = cmd + __EOL;

      if(!cmd.startsWith("pass ")) {
        _outLog.println("<--- Secure Send Lines:" + System.lineSeparator() + icmd);
      }

      _clientSSL.sendCommand(_bos, icmd);
    }
    else {
      // Plain path writes the text, then CR LF, then flushes: the control writer buffers 16000
      // characters, so without the flush the command would stay in memory while getCommandResponse
      // waited for a reply.
      wr.write(cmd, 0, cmd.length());
      wr.write(__EOL, 0, __EOL.length());
      wr.flush();
    }
    
    // never log the password command
    String l_cmd = "";
    // Commands shorter than five characters leave l_cmd empty and are logged. The test is
    // case-sensitive and matches the lowercase 'pass ' that the login methods build. In engine
    // mode a command is logged twice, once above and once here.
    if(cmd.length() > 4) {
      l_cmd = cmd.substring(0,5);
    }

    if(!l_cmd.equals("pass ")) {
      _outLog.println("<--- Send Lines:" + System.getProperty("line.separator") + cmd + __EOL);
    }
  }
  
  public boolean verifyFtpStatus() throws IOException {
    // A PASV round trip serves as a liveness probe: true when the reply parses into a host and
    // port, false when the reply is unreadable or unparsable. An IOException on the control
    // connection still reaches the caller, and the passive port the server opens is not connected
    // to.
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
    // Reads the server greeting. Any code whose first digit is not 2 raises
    // ServerNotAcceptingConnections with the reply text, and a stream that closes first raises
    // InvalidCommandResponse from getCommandResponse.
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new ServerNotAcceptingConnections(_respCode.str);
    _outLog.println(prefixStr + "EXIT");
  }


  /* ask if we can switch to using secure TLS */
  private void requestTLS() throws IOException, InvalidCommandResponse, CommandNotAccepted {

    // Accepts any 2xx reply, while the connect methods that send AUTH TLS themselves demand
    // exactly 234.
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

    // USER must be answered with a 3xx asking for the password and PASS with a 2xx; a server that
    // answers USER alone with a 2xx is therefore treated as a failed login here.
    sendCommand(usercmd);
    getCommandResponse();
    
    if(_respCode.code.charAt(0) != '3') {
      throw new LoginFailed(_respCode.str);
    }
    
    // The pass command text is kept out of the log by sendCommand.
    sendCommand(passcmd);
    getCommandResponse();
    
    if(_respCode.code.charAt(0) != '2') {
      throw new LoginFailed(_respCode.str);
    }
   
    // immediately request passive mode after login
    PasvInfo pasvInfo = new PasvInfo();
    // A bad PASV reply is only logged. Host and port are logged and then dropped; the transfer
    // methods take a PasvInfo from a fresh PASV issued by their callers.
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
    
    // Same USER and PASS checks as requestLogin but no PASV, so the TLS connect can send PBSZ and
    // PROT before any data connection is asked for.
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
    // Type A N is set before REIN; a CommandNotAccepted from that step ends the call before REIN
    // is sent.
    requestSetControlASCIIType();
    sendCommand("rein");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CommandNotAccepted(_respCode.str);
  }

  /* tell FTP server we don't need this connection any more */
  public void requestLogout()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    // Type A N is set first, then QUIT must get a 2xx; the socket itself stays open until
    // ftp_zos_close.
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
    // The feature list comes as a multi-line reply, gathered whole by getCommandResponse and
    // logged.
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
    // At least five characters are needed so something follows the code and space. For '215 XYZ'
    // plus a line separator the result is 'XYZ' with the separator, since nothing is trimmed.
    if(_respCode.str.length() < 5) {
      throw new InvalidCommandResponse("Response length too short" + System.getProperty("line.separator") + _respCode.str);
    }
    return _respCode.str.substring(4);
  }

  public String requestStatus()
      throws IOException, InvalidCommandResponse, CommandNotAccepted {
    // Returns every reply line with separators; the z/OS connect methods scan this text for the
    // JES interface level.
    sendCommand("stat");
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new CommandNotAccepted(_respCode.str);
    return _respCode.str;
  }

  public void requestSite(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, SiteCommandFailed {
    // filetype=seq and filetype=jes switch the server between dataset and JES modes; the mode
    // stays in force on the server for later commands, so the ftp_zos_ listing and transfer
    // methods set the one they need first.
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
    // Sent as a control command; only the control reply is read and no data connection is opened.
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
    // The argument is not used and the command text is fixed; a failure is logged under the
    // requestDir label.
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
    // The reply code is not checked here; Utility.handleResponse_PASV extracts host and port from
    // the reply text, and its BadPasvResponse is the failure signal. The port stays as text
    // because the data connection factories take it that way.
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
    // PBSZ 0 comes first, then PROT P; with PROT P the server expects TLS on data connections,
    // which is why _secureFlag sends them through SSLSocketConnectionFactory. Both replies must be
    // 2xx.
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
    // A null name is refused locally without contacting the server.
    if(arg == null)
      throw new CWDCommandFailed("Change Working Directory request with no pathname given.");
    
    String command = "cwd " + arg;
    sendCommand(command);
    getCommandResponse();
    /* a reply mentioning "partitioned" marks a PDS */
    String temp = _respCode.str; 
    String temp2 = _respCode.str;

    // Replacing the word and comparing with the untouched copy detects it: a reply containing
    // 'partitioned' changes and sets PDS_type true, any other sets it false. The match is
    // case-sensitive, and PDS_type is set before the code check, so a failed CWD still updates it.
    temp = temp.replace("partitioned", "?");
    PDS_type = !temp.equals(temp2);
    
    if(_respCode.code.charAt(0) != '2')
      throw new CWDCommandFailed(_respCode.str);
  }

  public void requestCDUP()
      throws IOException, InvalidCommandResponse, CommandNotAccepted, CWDCommandFailed {
    String command = "cdup";
    sendCommand(command);
    getCommandResponse();
    // CDUP must get a 2xx; its reply is not parsed, so PDS_type keeps the value from the last CWD.
    if(_respCode.code.charAt(0) != '2')
      throw new CWDCommandFailed(_respCode.str);
  }

  public void requestRMD(String arg)
      throws IOException, InvalidCommandResponse, CommandNotAccepted, DirectoryCommandFailed {
    String command;
    // A null name is refused locally without contacting the server.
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
    // Fewer than six characters cannot hold a code, a space and a quoted name, so such replies
    // fail.
    if(_respCode.str.length() < 6) {
      throw new DirectoryCommandFailed("Response length too short" + System.getProperty("line.separator") + _respCode.str);
    }
    
    String tmp = _respCode.str.substring(4); // skip response code and space

    int ss = 0;
    int ee = tmp.length(); // end of sub string to extract plus one from end

    // A leading double quote starts the name and the scan stops at the next one: '257 "/a/b"
    // created' gives /a/b. Without a leading quote the whole text after the code is returned,
    // separator included; without a closing quote the scan runs to the end.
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
    
    String tmp = _respCode.str.substring(4); // skip response code and space
    int ss = 0;
    int ee = tmp.length(); // one more than index of end

    // Same quoted-name scan as requestMKD; only double quotes delimit, so a reply naming 'HLQ.'
    // inside double quotes returns 'HLQ.' with its single quotes.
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
    // Also used for quoted member names such as 'LIB(MEM)' and, in JES mode, for job ids.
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

    // RNFR must be answered with a 3xx before RNTO is sent, and RNTO must get a 2xx.
    command = "rnfr " + src;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '3')
      throw new RenameCommandFailed(_respCode.str);
    command = "rnto " + dest;
    sendCommand(command);
    getCommandResponse();
    if(_respCode.code.charAt(0) != '2')
      throw new RenameCommandFailed(_respCode.str);
  }

	//
	// pasvInfo -- pasv connect info.
	// srcPath -- path name to read the local content to be sent.
	// dstPath -- path name to be used on the remote server for the content.
	// unique -- generate a unique name based on the dstPath.
	//

	private void requestStoreFile (PasvInfo pasvInfo, String srcPath, String dstPath,
			String siteArg,
			boolean unique)
		throws FtpException, IOException, InvalidCommandResponse, CommandNotAccepted, StoreCommandFailed
	{
	
	FileInputStream fis = null;
			
	try {
		_outLog.println ("::requestStoreFile:: 1 srcPath==" + srcPath);

		TransferCodesetInterpolate.SendInterpolateTable interpolateTable;
	  	// The codeset command goes out before STOR and may pick an interpolating codeset; it also
	  	// sets interpolate_isOn, which the next test reads.
	  	interpolateTable = requestSetSendCodeType();

		if (isInterpolate_isOn())  
		{			      
			// When interpolating, the local file is converted into a separate copy and srcPath is
			// pointed at it: an EBCDIC-TEXT target uses the binary mapping, any other uses the
			// named local encoding.
			if (interpolateTable.send_encodingLocalName.equals("EBCDIC-TEXT"))
			{
				_outLog.println ("::requestStoreFile:: interpolate result is: " + interpolateTable.send_encodingLocalName);
				srcPath = FileServiceEncoding.mapToEbcdicBinary(srcPath);
			}
			else
			{
				_outLog.println ("::requestStoreFile:: interpolate result is: " + interpolateTable.send_encodingLocalName);
				srcPath = FileServiceEncoding.mapToEbcdic (srcPath, interpolateTable.send_encodingLocalName);
			}
		}
		_outLog.println ("::requestStoreFile:: 2 srcPath==" + srcPath);
		_outLog.println ("::requestStoreFile:: 2 dstPath==" + dstPath);		
		    			
		// The stream is opened from whichever path is current, the caller's or the converted copy,
		// and closed in the finally block after the transfer.
		fis = new FileInputStream (srcPath);	        
		requestStoreFile (pasvInfo, fis, dstPath, siteArg, unique);

	  } catch (BadFileException ex) {
		// BadFileException from the conversion is rewrapped as FtpException with the caught
		// exception as cause.
		throw new FtpException (ex.getMessage(), (Throwable)ex);
	  } finally {
		try {
		    if (fis != null) {
			_outLog.println ("Closing Source File on STOR 1 command");
			fis.close ();
		    }
		} catch (IOException ee) {
		    _errLog.println ("Could not close file on STOR 1 command");
		    throw ee;
		}
		// converted temporary copies end with '~'
		if (isInterpolate_isOn() && srcPath.endsWith("~"))	
		{
			// Only a converted copy while interpolating, whose path ends with '~', is deleted, so
			// an unconverted source stays in place.
			File tempFile = new File(srcPath);
			tempFile.delete();
		}	
	    }
	}

	private void requestStoreFile (
		PasvInfo pasvInfo,
		InputStream srcStream,
		String dstPath,
		String siteArg,
		boolean unique)
	    throws FtpException, IOException, InvalidCommandResponse, CommandNotAccepted, StoreCommandFailed
	{
		String cmd = null;

		boolean submit_flag = true;

		// STOU asks the server to choose a unique name; STOR writes to dstPath.
		if(unique)
		{
			cmd = "stou";
		}
		else
		{
			cmd = "stor";
		}
		String command = null;
		command = cmd + " " + dstPath;

		// STOR is sent before the data connection is opened; the server then accepts the
		// connection on the port from the PASV its caller issued.
		sendCommand (command);

		IOConnection dataConnection = null;
		RuntimeException runtimeEx = null;
		// Any literal PASSWORD in the destination is shown as eight X's in the stop message.
		String fail_msg = "Send interrupted by operator." + Util.twoLineSeparator() +
		 	"File=" + dstPath.replace("PASSWORD", "XXXXXXXX") + Util.twoLineSeparator() +
                        "Verify file on destination system for completness.";
 		try {
			// _secureFlag picks a TLS data connection built from the control session's context and
			// socket, else a plain one from _factory.
			if (_secureFlag)
			{
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
			}
			else
			dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);

			// The preliminary reply is read once the data connection exists: 5xx means the server
			// refused the store and anything other than 1xx is unexpected. Either way the 1xx test
			// in the finally block then skips the completion read.
			getCommandResponse ();
			if (_respCode.code.charAt(0) == '5') {
				throw new StoreCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			OutputStream ostr = dataConnection.getOutputStream ();

			_outLog.println("---> Store in "+ ftpOptions.getCodeSetXName() +" mode");
			int dat = 0;

			InputStream is = srcStream;
			BufferedInputStream bis;
			BufferedOutputStream bos;

			bis = new BufferedInputStream (is);
			bos = new BufferedOutputStream (ostr);

			int count = 0;

			int refresh_limit = 4096;

			// Copies one byte at a time through buffered streams; the progress dialog gets the
			// running count after every byte and is polled for its stop flag, so a stop takes
			// effect within one byte.
			while ( (dat=bis.read ()) != -1) {
			count++;
			if (_progressDlg != null) {
				_progressDlg.updateProgress (count);
				if (_progressDlg.getStopFlag ()) {
					throw new TransferStopped(fail_msg);
				}
			  }
			bos.write (dat);
			}
			// The flush pushes the last buffered bytes onto the data connection before the finally
			// block closes it.
			bos.flush ();
			if (_progressDlg != null) {
				_outLog.println ("ClientFTP::requestStoreFile:: final byte count="+ count);
				_progressDlg.updateProgress (count, true);
			}
			return;
			} catch (RuntimeException ex) {
				_errLog.println ("ClientFtp:requestStoreFile: RuntimeException caught.");
				_errLog.println ("ClientFtp:requestStoreFile: message=" + ex.getMessage ());
				_errLog.println (StackTrace.toString (ex));
				runtimeEx = ex;
			} finally {
            _outLog.println ("ClientFtp:requestStoreFile: finally exit entered");
            try {
				// Closing the data connection ends the upload in stream mode; the server sends its
				// completion reply only after that, which is why the reply below is read after the
				// close.
				if (dataConnection != null) {
					_outLog.println ("ClientFtp:requestStoreFile: Closing Data Socket on STOR 2 command");
					dataConnection.close ();
				}
            } catch(IOException ee) {
				_errLog.println ("ClientFtp:requestStoreFile: Could not close data socket on STOR 2 command");
				throw new IOException (ee.getMessage (), (Throwable)ee);
	    	}

            if (runtimeEx != null) throw new RuntimeException ("ClientFtp::requestStore:: finally block detected RuntimeException caught above", runtimeEx);

            // A null code means the last getCommandResponse ended without a final line, so the
            // state of the upload is unknown.
            if (_respCode.code == null) {
            	_outLog.println ("ClientFtp::requestStoreFile: _respCode.code == null");
            	throw new IOException ("Transfer inerrupted by unknown cause");
        	}

        	// A code still starting with 1 means the upload reached the copy step; the completion
        	// reply must now be 2xx, else StoreCommandFailed carries its text.
        	if (_respCode.code.charAt(0) == '1') {
				getCommandResponse ();
				if (_respCode.code.charAt(0) != '2') {
					String msg = "";

					if(!submit_flag)
					{
						msg = "ClientFTP:requestStoreFile: File "+ dstPath + " does not contain JCL.";
						_outLog.println ("ClientFtp::requestStoreFile: " + msg);
						throw new StoreCommandFailed (msg);
					}
					else
					{
						msg = "ClientFTP:requestStoreFile: _respCode.str=" + _respCode.str;
						_outLog.println (msg);
						throw new StoreCommandFailed (msg);
					}
				}
			}
        }
    }

	//
	// Retrieve to a local file.
	//
	public void requestRetrieve (PasvInfo pasvInfo, String srcPath, String dstPath)
    	throws IOException, FtpException, InvalidCommandResponse, CommandNotAccepted, RetrieveCommandFailed, TransferStopped
	{
		final String prefixStr = "ClientFTP::requestRetrieve(3):: ";
		  FileOutputStream fos = null;

	        try {
			_outLog.setCurrentLogLevel (5); // raised level for timing output

			long startTimeMs0 = System.currentTimeMillis ();

			// With no destination path, the local file is written at srcPath.
			if(dstPath != null)
				fos = new FileOutputStream (dstPath);
			else
			{
				fos = new FileOutputStream (srcPath);
			}

			// The open stream is handed on and closed here in the finally block, after the inner
			// method has flushed and possibly converted the file by its path.
			requestRetrieve (pasvInfo, srcPath, dstPath, (OutputStream)fos);

			long endTimeMs0 = System.currentTimeMillis ();
			_outLog.println (prefixStr + "time to complete==" + (endTimeMs0-startTimeMs0));
	        } finally {
			_outLog.resetCurrentLogLevel ();
			try {
			    if (fos != null) {
				_outLog.println ("Closing Destination File on RETR command file="+dstPath);
				fos.close ();
				_outLog.println ("Closing Destination File successful file="+dstPath);
			    }
			} catch (IOException ee) {
			    _errLog.println ("Could not close file on RETR command");
			    throw ee;
			}
		    }
	}

	public void requestRetrieve (PasvInfo pasvInfo, String srcPath, String dstPath, OutputStream dstStream)
	    throws IOException, FtpException, InvalidCommandResponse, CommandNotAccepted, RetrieveCommandFailed, TransferStopped
	{
		final String prefixStr = "ClientFTP::requestRetrieve(4):: ";

	  // The receive codeset command goes out before RETR so it applies to this transfer.
	  requestSetReceiveCodeType ();
		String cmd = "retr";

		String command = cmd + " "+ srcPath;

		// RETR is sent before the data connection is opened, on the port from the caller's PASV.
		sendCommand (command);

		IOConnection dataConnection = null;
		String fail_msg = "Receive interrupted by operator." + Util.twoLineSeparator() +
                        "File=" + Install.setToPercentHome(srcPath).replace("PASSWORD", "XXXXXXXX") + Util.twoLineSeparator() +
                        "Verify file on destination system for completness.";
	        try {
			if (_secureFlag)
			{
				_outLog.println (prefixStr + "using secure connection");
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
			}
			else
			{
				_outLog.println (prefixStr + "using non-secure connection");
				dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);
			}

			// 5xx means the server refused the retrieve; any other non-1xx reply is unexpected. In
			// both cases the completion read in the finally block is skipped, since the code no
			// longer starts with 1.
			getCommandResponse ();
			if (_respCode.code.charAt(0) == '5') {
				throw new RetrieveCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			_outLog.println("---> Retrieve in "+ ftpOptions.getCodeSetXName() +" mode");

			long startTimeMs0 = System.currentTimeMillis ();

			BufferedInputStream bis = new BufferedInputStream (dataConnection.getInputStream ());
			BufferedOutputStream bos = new BufferedOutputStream (dstStream);

			int count = 0;

			int refresh_limit = 4096;

			int dat = 0;
			// Each byte is written, then counted; the dialog is updated after every byte and
			// polled for its stop flag, so stopping ends the loop mid-file and leaves a partial
			// local file.
			while ( (dat = bis.read ()) != -1) {
				bos.write (dat);
				count++;
				if (_progressDlg != null) {
				_progressDlg.updateProgress (count);
				if (_progressDlg.getStopFlag ()) {
					throw new TransferStopped(fail_msg);
				  }
				}
			}
			bos.flush ();
			try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output

				long endTimeMs0 = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete bis.read() loop==" + (endTimeMs0-startTimeMs0));
				_outLog.println (prefixStr + "             number of bytes read==" + count);
			} finally {
				_outLog.resetCurrentLogLevel ();
			}

			if (_progressDlg != null) {
				_progressDlg.updateProgress (count, true);
			}
	        } finally {
		    try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output
				long startTimeMsX = System.currentTimeMillis ();

				try {
				// The data connection is closed before the completion reply is read, since the
				// server finishes the transfer reply after the data stream ends.
				if (dataConnection != null) {
					_outLog.println ("Closing Data Socket on RETR command");
					dataConnection.close ();
				}
				} catch (IOException ee) {
					_errLog.println ("Could not close data socket on RETR command");
					throw ee;
				}

				// Only when the preliminary reply was 1xx is the completion reply read; it must be
				// 2xx or RetrieveCommandFailed is thrown with its text.
				if (_respCode.code.charAt(0) == '1') {
					getCommandResponse ();
					if (_respCode.code.charAt(0) != '2') {
						throw new RetrieveCommandFailed (_respCode.str);
					}
				}
				long endTimeMsX = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete close data connection==" + (endTimeMsX-startTimeMsX));
			   } finally {
				_outLog.resetCurrentLogLevel ();
			}

			try {
				_outLog.setCurrentLogLevel (5); // raised level for timing output
				long startTimeMsX = System.currentTimeMillis ();
				TransferCodesetInterpolate interpolate = new TransferCodesetInterpolate (ftpOptions);
				// After the transfer, the codeset name decides whether the downloaded file is
				// converted in place: an EBCDIC-TEXT real name maps the file to the EBCDIC
				// variable form, any other name rewrites it from the local encoding to the real
				// encoding's codeset record.
				TransferCodesetInterpolate.ReceiveInterpolateTable interpolateTable = interpolate.isReceiveInterpolating(ftpOptions.getCodeSetXName());
				if(interpolateTable != null)
				{
					_outLog.println (prefixStr + "interpolateTable != null");
					// interpolate_isOn stays true after this; requestSetSendCodeType resets it
					// before the next store.
					setInterpolate_isOn(true);
					// Install.inputPathDrop and Install.inputfileName split dstPath into folder
					// and name; FileServiceEncoding.updateSource is given that same name as source
					// and destination.
					String filePath = Install.inputPathDrop(dstPath);
					String originalFile = Install.inputfileName(dstPath);
					String destFile = originalFile;
					String originalEncoding = interpolateTable.receive_encodingLocalName;
					String newEncoding = interpolateTable.receive_encodingRealName;

					String newEncodingRecord = Install.getLocalDefaultCodeset().getCodesetRecord(newEncoding);

					if(newEncoding.equals("EBCDIC-TEXT"))
					{
						_outLog.println (prefixStr + "case EBCDIC-TEXT");
						try {
							FileServiceEncoding.mapToEbcdicVariable (dstPath);
						} catch (BadFileException ex) {
							throw new FtpException (ex.getMessage(), (Throwable)ex);
						}
					}
					else
					{
						_outLog.println (prefixStr + "case " + newEncoding);
						FileServiceEncoding.updateSource(null, filePath,originalFile, originalEncoding,
								destFile, newEncodingRecord);
					}
				}
				else
					_outLog.println (prefixStr + "interpolateTable == null");

				long endTimeMsX = System.currentTimeMillis ();
				_outLog.println (prefixStr + "time to complete interpolate==" + (endTimeMsX-startTimeMsX));

			} finally {
				_outLog.resetCurrentLogLevel ();
			}
		    }
	}

	public List<String> requestInfoCommand (PasvInfo pasvInfo, String cmd, String arg /* may be null */)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
	{
		final String prefixStr = "ClientFTP::requestInfoCommand:: ";

	  // The control type is reset to A N before the listing command, so a binary or codeset type
	  // from an earlier transfer does not apply to the listing.
	  requestSetControlASCIIType ();
		String command = null;
		// A null arg sends the command alone; an empty string still adds a trailing space.
		if (arg == null) {
			command = cmd;
		} else {
			command = cmd + " " + arg;
	    }

	  // The command goes out before the data connection is made, on the port from the caller's
	  // PASV.
	  sendCommand (command);

		IOConnection dataConnection = null;
	        List<String> nlist = null;
		_outLog.println (prefixStr + "pasvInfo.host==" + pasvInfo.host + "; pasvInfo.port==" + pasvInfo.port);
	        try {
		   try {
			if (_secureFlag)
			{
				IOConnectionFactory sslFactory =
				new SSLSocketConnectionFactory (_sslSocket, _sslContext, _tlsSessionReuseFlag);
				_outLog.println (prefixStr + "create secure data connection");
				dataConnection  = sslFactory.createConnection (pasvInfo.host, pasvInfo.port);
				((SSLSocketConnectionFactory)sslFactory).setSocketTimeout( Install.FTPsocketConnectTimeout );
			}
			else
			{
				_outLog.println (prefixStr + "create data connection");
				dataConnection = _factory.createConnection (pasvInfo.host, pasvInfo.port);
				((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );
			}
		   } catch (IOException ex) {
			// A failed connect still leaves the server's reply to the command on the control
			// connection; it is read here so the next request does not pick it up, then the caught
			// error is rethrown.
			try {
			   _errLog.println (prefixStr + "caught IOException; StackTrace==" + StackTrace.toString (ex));
			} catch (Throwable e) {}
			getCommandResponse ();
			throw new IOException (ex.getMessage(), ex);
		   }

		   _outLog.println (prefixStr + "finished connecting the data socket.");

			getCommandResponse ();
			// 550 means nothing was found for the path and is reported apart from other non-1xx
			// replies.
			if (_respCode.code.startsWith ("550")) {
				throw new ListCommandFailed (_respCode.str);
			}

			if (_respCode.code.charAt(0) != '1') {
				throw new CommandNotAccepted (_respCode.str);
			}

			nlist = new LinkedList<String>();

			// Lines are read in the platform's default charset until the server closes the data
			// connection.
			BufferedReader dbr = new BufferedReader (new InputStreamReader (dataConnection.getInputStream ()));
			String line = null;
			while ((line = dbr.readLine ()) != null) {
				nlist.add (line);
			}
			// The completion reply is left unread: _respCode still holds the 1xx code, and the
			// caller reads the final reply after this returns.
			return nlist;
	        } finally {
		    try {
				// The data connection is closed on every path out, including the 550 and
				// unexpected-reply throws.
				if (dataConnection  != null) {
					_outLog.println ("Closing Data Socket on INFO command");
					dataConnection.close ();
				}
		    } catch(IOException ee) {
				_errLog.println ("Could not close data socket on INFO command");
				_errLog.println ("due to IOException; msg==" + ee.getMessage());
				throw new IOException (ee.getMessage (), (Throwable)ee);
		    }
		}
    }

    public List<String> requestList (PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    final String prefixStr = "ClientFTP::requestList:: ";
    		_outLog.println (prefixStr + "ENTER");

    List<String> result = new ArrayList<String>(0);
	try {
	    result = requestInfoCommand (pasvInfo, "list", path);
	    _outLog.println (prefixStr + "list command completed; get response.");

	    // requestInfoCommand leaves the 1xx preliminary code in place; the completion reply is
	    // read here and must be 2xx.
	    if (_respCode.code.charAt(0) == '1') {
		getCommandResponse ();
		if (_respCode.code.charAt(0) != '2') {
		    throw new ListCommandFailed (_respCode.str);
		}
	    }
	}  catch (IOException ee) {
	    _errLog.println (prefixStr + "caught IOException: StackTrace==" + StackTrace.toString (ee));
	    // Any IOException, from the connection or the completion read, becomes a ListCommandFailed
	    // whose text starts with 550, the same code a member that does not exist produces.
	    throw new ListCommandFailed ("550 Member not found or FTP connection failed.");
	} finally {
	    _outLog.println (prefixStr+"in finally; do nothing here");
	}

	_outLog.println (prefixStr + "EXIT");
	return result;
    }

	public List<String> requestListIgnoreNOTF(PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    	// An IOException is logged and the result left as it stood, so a dropped connection gives
    	// an empty list, or the lines already read, instead of an exception.
    	List<String> result = new ArrayList<String>(0);
		try {
		    result = requestInfoCommand (pasvInfo, "list", path);
		    _outLog.println ("ClientFTP:requestMemberList: enter");

		    if (_respCode.code.charAt(0) == '1') {
			getCommandResponse ();
			if (_respCode.code.charAt(0) != '2') {
			    throw new ListCommandFailed (_respCode.str);
			}
		    }

		} catch (IOException ee) {
		    _errLog.println ("IOException: " + ee.toString ());
		}
		return result;
    }

    public List<String> requestNameList (PasvInfo pasvInfo, String path)
	    throws IOException, InvalidCommandResponse, CommandNotAccepted, ListCommandFailed
    {
    List<String> result = new ArrayList<String>(0);
	try {
	    _outLog.println ("ClientFTP:requestNameList: enter");
	    // NLST returns bare names, one per line, instead of the column listing LIST gives.
	    result = requestInfoCommand (pasvInfo, "nlst", path);

	    if (_respCode.code.charAt(0) == '1') {
		getCommandResponse ();
		if (_respCode.code.charAt(0) != '2') {
		    throw new ListCommandFailed (_respCode.str);
		}
	    }
	    return result;
	} catch (IOException ee) {
	    _errLog.println ("IOException: " + ee.toString ());
	    // IOExceptions become a ListCommandFailed with a 550 message.
	    throw new ListCommandFailed ("550 No data sets found or FTP connection failed.");
	}
    }

	public void requestSetBinaryType() throws IOException, InvalidCommandResponse, 
	CommandNotAccepted
	{
		_outLog.println("ClientFTP:requestSetBinaryType type=I");
		sendCommand("type I");
		getCommandResponse();
		
		if( _respCode.code.charAt(0) != '2')	//got an invalid command response
			throw(new CommandNotAccepted( _respCode.str ));
	}

	public void requestSetControlASCIIType() throws IOException, InvalidCommandResponse, 
	CommandNotAccepted
	{
		_outLog.println("ClientFTP:requestSetControlASCIIType type=A N");
		// TYPE A N, ASCII with non-print format, is the type each listing command and the logout
		// are sent under.
		sendCommand("type A N");
		getCommandResponse();

		if( _respCode.code.charAt(0) != '2')	//got an invalid command response
			throw(new CommandNotAccepted( _respCode.str ));			
	}


	public void requestSetReceiveCodeType() throws IOException, InvalidCommandResponse, 
	CommandNotAccepted
	{
		_outLog.println("ClientFTP:requestSetReceiveCodeType CodeSetName="+ftpOptions.getCodeSetXName());
		_outLog.println("ClientFTP:requestSetReceiveCodeType ....charSet="+ftpOptions.getTransXCharSet());
		
		// The codeset command is taken whole as a string from ftpOptions, not built here.
		sendCommand(ftpOptions.getTransXCharSet());
		getCommandResponse();


		if( _respCode.code.charAt(0) != '2')	//got an invalid command response
			throw(new CommandNotAccepted( _respCode.str ));	
	}

	
	/**
	 * Sends the transfer codeset command, using the interpolating codeset
	 * when one is configured for the current codeset name.
	 * 
	 * @return the interpolation table, or null when not interpolating
	 * @throws IOException
	 * @throws InvalidCommandResponse
	 * @throws CommandNotAccepted
	 */
	private TransferCodesetInterpolate.SendInterpolateTable requestSetSendCodeType() throws IOException, 
	InvalidCommandResponse, 
	CommandNotAccepted
	{
		// Cleared first so a store that does not interpolate does not see a flag left by an
		// earlier retrieve.
		setInterpolate_isOn(false);
		
		_outLog.println("ClientFTP:requestSetSendCodeType CodeSetName="+ftpOptions.getCodeSetXName());
		_outLog.println("ClientFTP:requestSetSendCodeType ....charSet="+ftpOptions.getTransXCharSet());
		String transfer_codeset = ftpOptions.getTransXCharSet();
		_outLog.println("ClientFTP:requestSetSendCodeType:: from ftpOptions, transfer_codeset=="+transfer_codeset);
		
		//___________________________________________________________________
		
		TransferCodesetInterpolate interpolate = new TransferCodesetInterpolate(ftpOptions);
		
		//get interpolating codeset table
		TransferCodesetInterpolate.SendInterpolateTable interpolateTable = interpolate.isSendInterpolating(ftpOptions.getCodeSetXName());
		
		// An interpolation table swaps in its mapped codeset command; the caller then converts the
		// source file itself before sending.
		if( interpolateTable != null) {
			setInterpolate_isOn(true);
						
			transfer_codeset = interpolateTable.send_encodingMapCodeset;
	
			_outLog.println("ClientFTP:requestSetSendCodeType:: interpolateTable=="+interpolateTable.toString());
		}else {
			_outLog.println("ClientFTP:requestSetSendCodeType:: interpolateTable==null");
		}
		_outLog.println("ClientFTP:requestSetSendCodeType:: transfer_codeset=="+transfer_codeset);
		
		sendCommand(transfer_codeset);	
		
		getCommandResponse();


		if( _respCode.code.charAt(0) != '2')	//got an invalid command response
			throw(new CommandNotAccepted( _respCode.str ));	
		
		// Null tells the caller no conversion is needed.
		return interpolateTable;
	}

	/**
	 * This method makes the connection over a non-secure plaintext channel.
	 * 
	 * @param args 	args[0] - FTP host
	 * 				args[1] - FTP port number in text format
	 * @throws FtpException 
	 */
	public void ftp_connect(String[] args) throws FtpException, IOException
	{
		final String prefixStr = "ClientFTP::ftp_connect:: ";
				
		// Fewer than two arguments is a programming error, reported as an unchecked
		// RuntimeException rather than FtpException.
		if ( args.length < 2 )
		{
			_errLog.println(prefixStr+"expecting 2 arguments, received " + args.length + ".");
			throw( new RuntimeException("An unrecoverable error has occurred.") );
		}

		String i_ftp_site = args[0];		//FTP remote host
		String i_ftp_port = args[1];		//remote FTP port number

		_ioConnection = null;

		// A non-numeric port throws NumberFormatException before any socket is opened.
		int ftpPort = Integer.valueOf( i_ftp_port ).intValue();
		_factory = SocketConnectionFactory.getDefault();

		//establish connection to the FTP host
		_ioConnection = _factory.createConnection(i_ftp_site, ftpPort);

		//create input & output streams
		InputStream istream = _ioConnection.getInputStream();
		InputStreamReader isReader = new InputStreamReader( istream );
		int bufsize = 16000;	//read from remote
		// Reader and writer use the platform default charset with 16000-character buffers; the
		// writer's buffer is why sendCommand flushes.
		_br = new BufferedReader( isReader, bufsize );

		OutputStream ostream = _ioConnection.getOutputStream();
		OutputStreamWriter osWriter = new OutputStreamWriter( ostream );
		_bw = new BufferedWriter( osWriter, bufsize );			//send to remote

		// A fresh reply holder per connection; getConnectResponse below is the first call to fill
		// it.
		_respCode = new ControlResponse();

		//--------------------------------------------------------

		//set socket timeout to a value in seconds
		((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );

		//establish "local time stamp" ~when logged on to the FTP server

		//expecting to get back response code: 220 ....
		getConnectResponse();
		
		// The greeting is copied up to the first carriage return. Reply lines in _respCode.str end
		// with the platform separator, so on Windows the scan stops at the end of the first line;
		// with a LF separator it runs to the end of the text.
		char carriageReturn = 0x0d;
		
		String temp1 = "";
		String temp2 = "";
		int idx = 0;
		
		//prepare locallogin time stamp
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault() );
		// Local time, printed as year/month/day and hour:minute, then GMT and the zone offset, for
		// example +02:00 on a clock two hours ahead.
		GregorianCalendar calendar = new GregorianCalendar( TimeZone.getDefault() );
		calendar.setTimeInMillis(System.currentTimeMillis());
		temp2 = dateFormat.format(calendar.getTime());

		while( (idx < _respCode.str.length()) 
				&& (_respCode.str.charAt(idx) != carriageReturn))
		{
			temp1 += _respCode.str.charAt(idx++);
		}

		// The last character of the copied text is dropped before ' UTC.' is added: a first line
		// '220 ready at 10:05:31.' becomes '220 ready at 10:05:31 UTC.', and the rest of the
		// greeting follows unchanged.
		temp1 = "Local connection time: "+temp2+ Util.twoLineSeparator()+
		temp1.substring(0, idx-1)+" UTC."
		+ _respCode.str.substring(idx, _respCode.str.length());
		
		setFtpLoginStamp(temp1);

		//---------------------------------------------------------

		//set socket timeout to a value in seconds
		((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );

	}


	/**
	 * This method makes the connection over a non-secure plaintext channel.
	 * It also takes care of the "z/OS FTP Server" settings
	 * 
	 * @param args 	args[0] - FTP host
	 * 				args[1] - FTP port number in text format
	 * 				args[2] - TSO id
	 * 				args[3] - TSO password
	 * @throws FtpException 
	 */
	public void ftp_zos_connect(String[] args) throws FtpException, IOException
	{
		final String prefixStr = "ClientFTP::ftp_zos_connect:: ";
		_outLog.println(prefixStr+"ENTER");
		// Exactly four arguments are required; a wrong count is an unchecked RuntimeException.
		if ( args.length != 4 )
		{
			_errLog.println("ClientFTP:ftp_zos_connect: expecting 4 arguments, received " + args.length + ".");
			throw( new RuntimeException("An unrecoverable error has occurred.") );
		}
		
		// Cleared before connecting so data connections do not use TLS from an earlier session
		// unless the secure path sets it again.
		_secureFlag = false;
		// With _useSecureTLS the whole connect, login included, is done by ftp_zos_connect_secure
		// and nothing below runs.
		if( _useSecureTLS)
		{
			ftp_zos_connect_secure(args); //secure connection is handled there
			_outLog.println(prefixStr+"finished secure connection; EXIT");
			return;
		}

		String i_ftp_site = args[0];		//FTP remote host
		String i_ftp_port = args[1];		//remote FTP port number
		String i_ftp_tsoid = args[2];
		String i_lozinka = args[3];

		_ioConnection = null;

		int ftpPort = Integer.valueOf( i_ftp_port ).intValue();
		_factory = SocketConnectionFactory.getDefault();
		
		//establish connection to the FTP host
		_ioConnection = _factory.createConnection(i_ftp_site, ftpPort);

		//create input & output streams
		InputStream istream = _ioConnection.getInputStream();
		InputStreamReader isReader = new InputStreamReader( istream );
		int bufsize = 16000;	//read from remote
		_br = new BufferedReader( isReader, bufsize );

		OutputStream ostream = _ioConnection.getOutputStream();
		OutputStreamWriter osWriter = new OutputStreamWriter( ostream );
		_bw = new BufferedWriter( osWriter, bufsize );			//send to remote

		_respCode = new ControlResponse();

		//--------------------------------------------------------

		//set socket timeout to a value in seconds
		((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );

		//establish "local time stamp" ~when logged on to the FTP server

		//expecting to get back response code: 220 ....
		getConnectResponse();
		
		char carriageReturn = 0x0d;
		
		String temp1 = "";
		String temp2 = "";
		int idx = 0;
		
		//prepare locallogin time stamp
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault() );
		GregorianCalendar calendar = new GregorianCalendar( TimeZone.getDefault() );
		calendar.setTimeInMillis(System.currentTimeMillis());
		temp2 = dateFormat.format(calendar.getTime());

		while( (idx < _respCode.str.length()) 
				&& (_respCode.str.charAt(idx) != carriageReturn))
		{
			temp1 += _respCode.str.charAt(idx++);
		}

		temp1 = "Local connection time: "+temp2+ Util.twoLineSeparator()+
		temp1.substring(0, idx-1)+" UTC."
		+ _respCode.str.substring(idx, _respCode.str.length());
		
		setFtpLoginStamp(temp1);

		//---------------------------------------------------------

		//set socket timeout to a value in seconds
		((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );

		//set username and password
		requestLogin( i_ftp_tsoid, i_lozinka);
		
		//send STAT command to FTP server to read its JESINTERFACELEVEL
		String stat = requestStatus();		
		_outLog.println(">>>> status: " + System.getProperty("line.separator") + stat); 
		
		//---------------------------------------------------------------------------------
		//get jesinterfacelevel for z/OS FTP Server
		// 211 - jesinterfacelevel is 1
		// 211 - jesinterfacelevel is 2
		setJesinterfacelevel('1');//default level
		
		// Finds the first position whose eight characters match '211-jesi' ignoring case, then
		// compares the 26 characters there with the two level phrases; the first full match sets
		// the level and ends the scan, and with no match the level stays '1'. A reply line
		// '211-JESINTERFACELEVEL is 2' gives '2'.
		String tempid = "";
		String jesintid1 = "211-jesinterfacelevel is 1";
		String jesintid2 = "211-jesinterfacelevel is 2";
		// Positions stop 26 characters before the end, so a phrase needs at least one character
		// after it, which the line separator after each reply line supplies.
		int endlength = stat.length() - jesintid1.length();

		for( int pos = 0; pos < endlength; pos++){
			
			tempid = stat.substring(pos, pos+8);
			if( tempid.equalsIgnoreCase("211-jesi")){
				
				tempid = stat.substring(pos, pos + jesintid1.length());

				if(tempid.equalsIgnoreCase(jesintid1)) {
					setJesinterfacelevel('1');
					break;
				}else if(tempid.equalsIgnoreCase(jesintid2)) {
					setJesinterfacelevel('2');
					break;
				}
			}
		}
		
		//---------------------------------------------------------------------------------
		_outLog.println(">>>> FTPDATA status jesinterfacelevel="+getJesinterfacelevel());
		
		//set control connection type to ASCII
		requestSetControlASCIIType();
		//---------------------------------------------------------------------------------
		
		_outLog.println(prefixStr+"EXIT");
	}

	/**
	 * This method makes the connection over secure channel.
	 * It also takes care of the "z/OS FTP Server" settings
	 * 
	 * @param args 	args[0] - FTP host
	 * 				args[1] - FTP port number in text format
	 * 				args[2] - TSO id
	 * 				args[3] - TSO password
	 * @throws FtpException 
	 */
	public void ftp_zos_connect_secure(String[] args) throws FtpException, IOException
	{
		final String prefixStr = "ClientFTP::ftp_zos_connect_secure:: ";
		_outLog.println(prefixStr+"ENTER");
		// Exactly four arguments are required; a wrong count is an unchecked RuntimeException.
		if ( args.length != 4 )
		{
			_errLog.println(prefixStr+"expecting 4 arguments, received " + args.length + ".");
			_errLog.println(prefixStr+"An unrecoverable error has occurred. EXIT.");
			throw( new RuntimeException("An unrecoverable error has occurred.") );
		}

		String i_ftp_site = args[0];		//FTP remote host
		String i_ftp_port = args[1];		//remote FTP port number
		String i_ftp_tsoid = args[2];
		String i_password = args[3];

		_ioConnection = null;

		int ftpPort = Integer.valueOf( i_ftp_port ).intValue();
		_factory = SocketConnectionFactory.getDefault();
		
		//establish connection to the FTP host
		_ioConnection = _factory.createConnection(i_ftp_site, ftpPort);

		// The raw socket is kept so TLS can be layered on the same TCP connection once the server
		// agrees.
		Socket theSocket = ((SocketConnection)_ioConnection).get_socket();

		
		//create input & output streams
		InputStream istream = _ioConnection.getInputStream();
		InputStreamReader isReader = new InputStreamReader( istream );
		int bufsize = 16000;	//read from remote
		_br = new BufferedReader( isReader, bufsize );

		OutputStream ostream = _ioConnection.getOutputStream();
		OutputStreamWriter osWriter = new OutputStreamWriter( ostream );
		_bw = new BufferedWriter( osWriter, bufsize );			//send to remote

		_respCode = new ControlResponse();

		//--------------------------------------------------------

		//set socket timeout to a value in seconds
		_outLog.println(prefixStr+"set socket timeout=="+ Install.FTPsocketConnectTimeout );
		((SocketConnectionFactory)_factory).setSocketTimeout( Install.FTPsocketConnectTimeout );

		//establish "local time stamp" ~when logged on to the FTP server

		//expecting to get back response code: 220 ....
		getConnectResponse();
		_outLog.println(prefixStr+"_respCode.str==" + _respCode.str );
		
		// Same login stamp as ftp_connect, built from the plain-text greeting before TLS starts.
		char carriageReturn = 0x0d;
		
		String temp1 = "";
		String temp2 = "";
		int idx = 0;
		
		//prepare locallogin time stamp
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault() );
		GregorianCalendar calendar = new GregorianCalendar( TimeZone.getDefault() );
		calendar.setTimeInMillis(System.currentTimeMillis());
		temp2 = dateFormat.format(calendar.getTime());

		while( (idx < _respCode.str.length()) 
				&& (_respCode.str.charAt(idx) != carriageReturn))
		{
			temp1 += _respCode.str.charAt(idx++);
		}

		temp1 = "Local connection time: "+temp2+ Util.twoLineSeparator()+
		temp1.substring(0, idx-1)+" UTC."
		+ _respCode.str.substring(idx, _respCode.str.length());
		
		setFtpLoginStamp(temp1);

		_outLog.println(prefixStr+"getFtpLoginStamp()==" + getFtpLoginStamp() );
		//---------------------------------------------------------
		//secure connection: AUTH TLS

		_outLog.println(prefixStr+"send command: auth tls");

		//try sending "auth tls"
		sendCommand("auth tls");
		// AUTH TLS is sent in clear; only an exact 234 reply goes on to the handshake, and
		// anything else ends in LoginFailed at the bottom of the method.
		getCommandResponse();
		
		_outLog.println(prefixStr+"_respCode.str ==" + _respCode.str );
		_outLog.println(prefixStr+"_respCode.code==" + _respCode.code );

		//234: security data exchange accepted
		if( (_respCode.code.charAt(0) == '2') && (_respCode.code.charAt(1) == '3')	&& (_respCode.code.charAt(2) == '4') )
		{
			_outLog.println(prefixStr+"AUTH command success.");

			//get keystore and truststore filenames
			String keyFilename = Install.getKeyStorePath();
			String trustFilename = Install.getTrustStorePath();
			
			_outLog.println(prefixStr+"keyFilename=="+keyFilename);
			_outLog.println(prefixStr+"trustFilename=="+trustFilename);

			//---------------------------------------------------------
			try 
			{
				// TLS_V1_2 is the constructor default; the default branch covers any other TlsVer
				// and asks for generic TLS.
				switch(_tlsVer) {
				
					case TLS_V1:{
						//TLSV1 version'
						_outLog.println(prefixStr+"selected TLS version TLS_V1");
						_sslContext = SSLContext.getInstance("TLSv1");
						break;
					}
					case TLS_V1_1:{
						//TLSV1.1 version'
						_outLog.println(prefixStr+"selected TLS version TLS_V1_1");
						_sslContext = SSLContext.getInstance("TLSv1.1");
						break;
					}
					case TLS_V1_2:{
						//TLSV1.2 version'
						_outLog.println(prefixStr+"selected TLS version TLS_V1_2");
						_sslContext = SSLContext.getInstance("TLSv1.2");
						break;
					}
					default:{

						_outLog.println(prefixStr+"default case: use TLS");
						_sslContext = SSLContext.getInstance("TLS");
						break;
					}
				
				}//switch

				// One custom trust manager decides which server certificates are accepted; with no
				// key managers no client certificate is offered.
				TrustManager[] tm = new TrustManager[1];
				tm[0] = new SampleX509ExtendedTrustManager(keyFilename);

				KeyManager[] km = null;

				// A null SecureRandom makes the context use the default source of randomness.
				_sslContext.init(km, tm, null);

				// get ssl socket factory
				SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();
				//ssl socket
				boolean autoClose = false;//don't auto close the underlying socket
				//create secure connection on top of the already open plaintext one

				_sslSocket = (SSLSocket)sslSockFact.
				createSocket(theSocket, i_ftp_site, ftpPort, autoClose);

				// The timeout is configured in seconds and set here in milliseconds; a read that
				// blocks longer throws SocketTimeoutException.
				_sslSocket.setSoTimeout(Install.FTPsocketConnectTimeout*1000);
				// Client mode is set before the handshake on the layered socket.
				_sslSocket.setUseClientMode(true);
				
				// Blocks until the handshake completes; an untrusted certificate or a protocol
				// mismatch surfaces as an IOException and becomes FtpException below.
				_sslSocket.startHandshake();
				SSLSession session = _sslSocket.getSession();
				_outLog.println(prefixStr+"SSL Session Cipher Suite: " + session.getCipherSuite());

				String[] valueNames = session.getValueNames();
				_outLog.println(prefixStr+"SSL Session Value Names: ");
				for (String valueName: valueNames) _outLog.println(valueName);

				_outLog.println(prefixStr+"SSL Session Peer Certificates::");
				// getPeerCertificates throws SSLPeerUnverifiedException, an IOException, if the
				// peer was not verified.
				Certificate[] peerCerts = session.getPeerCertificates();
				int certNumber = 0;
				for (Certificate cert : peerCerts)
				{
					_outLog.println("----> Certificate: " + (certNumber++));
					if (cert instanceof X509Certificate)
					{
						X509Certificate xcert = (X509Certificate)cert;
						_outLog.println("Full Certificate Text:");
						_outLog.println( xcert.toString() );

						_outLog.println("Issuer:");
						X500Principal principal = xcert.getIssuerX500Principal();
						_outLog.println( principal.getName() );

						_outLog.println("Subject:");
						principal = xcert.getSubjectX500Principal();
						_outLog.println( principal.getName() );
					} // end if
				} // end for

				// From here the store, retrieve and listing methods open their data connections
				// over TLS.
				_secureFlag = true;

				//get secure IO streams
				InputStream ssl_istream = _sslSocket.getInputStream();
				InputStreamReader ssl_isReader = new InputStreamReader( ssl_istream );
				BufferedReader ssl_br = new BufferedReader( ssl_isReader );

				OutputStream ssl_ostream = _sslSocket.getOutputStream();
				OutputStreamWriter ssl_osWriter = new OutputStreamWriter( ssl_ostream );
				BufferedWriter ssl_bw = new BufferedWriter( ssl_osWriter );

				// The plain reader is abandoned: after the 234 reply the server's next bytes are
				// the handshake, so no control text is left in it. The new reader and writer use
				// default buffer sizes.
				_bw = ssl_bw;
				_br = ssl_br;

				//now all reads/writes go over the SSL session
				
				//set username and password
				requestLogin_no_pasv( i_ftp_tsoid, i_password);                        		

				// PBSZ and PROT P follow the login so data connections are protected too.
				requestSetupSSLProt();

				//send STAT command to FTP server to read its JESINTERFACELEVEL
				String stat = requestStatus();		
				_outLog.println(prefixStr+">>>> status: " + System.getProperty("line.separator") + stat); 
				
				//---------------------------------------------------------------------------------
				//get jesinterfacelevel for z/OS FTP Server
				// 211 - jesinterfacelevel is 1
				// 211 - jesinterfacelevel is 2
				setJesinterfacelevel('1');//default level
				
				// Same JES interface level scan as ftp_zos_connect, on the STAT reply read over
				// TLS.
				String tempid = "";
				String jesintid1 = "211-jesinterfacelevel is 1";
				String jesintid2 = "211-jesinterfacelevel is 2";
				int endlength = stat.length() - jesintid1.length();

				for( int pos = 0; pos < endlength; pos++){
					
					tempid = stat.substring(pos, pos+8);
					if( tempid.equalsIgnoreCase("211-jesi")){
						
						tempid = stat.substring(pos, pos + jesintid1.length());

						if(tempid.equalsIgnoreCase(jesintid1)) {
							setJesinterfacelevel('1');
							break;
						}else if(tempid.equalsIgnoreCase(jesintid2)) {
							setJesinterfacelevel('2');
							break;
						}
					}
				}
				
				//---------------------------------------------------------------------------------
				_outLog.println(prefixStr+">>>> FTPDATA status jesinterfacelevel="+getJesinterfacelevel());
				
				//set control connection type to ASCII
				requestSetControlASCIIType();
			} 
			catch (CertificateException ex) 
			{ _errLog.println(StackTrace.toString(ex));throw( new FtpException(ex.getMessage()) );}
			catch (NoSuchAlgorithmException ex) 
			{_errLog.println(StackTrace.toString(ex)); throw( new FtpException(ex.getMessage()) );}
			catch (KeyManagementException ex) 
			{_errLog.println(StackTrace.toString(ex)); throw( new FtpException(ex.getMessage()) );}
			catch (KeyStoreException ex) 
			{_errLog.println(StackTrace.toString(ex)); throw( new FtpException(ex.getMessage()) );}
			catch (FileNotFoundException ex) 
			{_errLog.println(StackTrace.toString(ex)); throw( new FtpException(ex.getMessage()) );}
			catch (IOException ex) 
			{_errLog.println(StackTrace.toString(ex)); throw( new FtpException(ex.getMessage()) );}
			//---------------------------------------------------------
		}
		else
			throw(new LoginFailed(_respCode.str));

		_outLog.println(prefixStr+"EXIT");
	}

    public boolean ftp_zos_test_list_command()
    throws FtpException, IOException
    {
        final String prefixStr = "ClientFTP::ftp_zos_test_list_command:: ";
        _outLog.println(prefixStr + "ENTER");

        // A secure connect must come first, since the data connection here is made through
        // SSLSocketConnectionFactory from _sslSocket and _sslContext whatever _secureFlag holds.
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);

        _outLog.println(prefixStr + "PASV host=" + pasvInfo.host + ":" + "PASV port=" + pasvInfo.port);
        sendCommand("list");
        _outLog.println(prefixStr + "sending list command returned.");

        IOConnection dataConnection = null;
        try
        {
            IOConnectionFactory sslFactory = new SSLSocketConnectionFactory(_sslSocket, _sslContext, _tlsSessionReuseFlag);
            dataConnection = sslFactory.createConnection(pasvInfo.host, pasvInfo.port);
            // Only the 1xx preliminary reply is checked; the completion reply read after the
            // listing is logged by getCommandResponse but not tested.
            getCommandResponse();
            if (_respCode.code.charAt(0) != '1')
            {
            	throw new CommandNotAccepted(_respCode.str);
            }

            BufferedReader dbr = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while((line= dbr.readLine()) != null)
            {
            	sb.append(line);
            	sb.append(System.lineSeparator());
            }

            getCommandResponse();

            if (sb.length() > 0)
            {
                _outLog.println(prefixStr + "----> list command result:" + System.lineSeparator() + sb.toString());
            }
            else
            {
            	_outLog.println(prefixStr + "----> list command result: Zero bytes read.");
            }
        }
        catch (IOException ex)
        {
            _errLog.println(prefixStr + "IOExcpetion caught; msg==" + ex.getMessage());
            _errLog.println(prefixStr + "StackTrace==" + StackTrace.toString(ex));
            // IOExceptions are rethrown with the method prefix added to the message and the caught
            // exception as cause.
            throw new IOException(prefixStr + ":" + ex.getMessage(), ex);
        }
        finally
        {
            if (dataConnection != null)
            {
                dataConnection.close();
            }
        }

        _outLog.println(prefixStr + "EXIT");
        // True whenever no exception left the method.
        return true;
    }

    public void ftp_zos_connect_secure_test(String[] args)
    throws FtpException, IOException
    {
    	final String prefixStr = "ClientFTP::ftp_zos_connect_secure_test:: ";
    	_outLog.println(prefixStr + "ENTER");

        // Exactly four arguments are required; a wrong count is an unchecked RuntimeException.
        if (args.length != 4)
        {
            _errLog.println(prefixStr + "expecting 4 arguments, received " + args.length + ".");
            _errLog.println(prefixStr + "An unrecoverable error has occurred. EXIT.");
            throw new RuntimeException("An unrecoverable error has occurred.");
        }

        final String i_ftp_site   = args[0];
        final String i_ftp_port   = args[1];
        final String i_ftp_tsoid  = args[2];
        final String i_password   = args[3];

        _ioConnection = null;

        final int ftpPort = Integer.valueOf(i_ftp_port);

        _factory = SocketConnectionFactory.getDefault();
        _ioConnection = _factory.createConnection(i_ftp_site, ftpPort);

        Socket theSocket = ((SocketConnection)_ioConnection).get_socket();

        final java.io.InputStream istream = _ioConnection.getInputStream();
        final java.io.InputStreamReader isReader = new java.io.InputStreamReader(istream);
        final int bufsize = 16000;
        _br = new java.io.BufferedReader(isReader, bufsize);

        final java.io.OutputStream ostream = _ioConnection.getOutputStream();
        final java.io.OutputStreamWriter osWriter = new java.io.OutputStreamWriter(ostream);
        _bw = new java.io.BufferedWriter(osWriter, bufsize);

        _respCode = new ControlResponse();

        ((SocketConnectionFactory) _factory).setSocketTimeout(Install.FTPsocketConnectTimeout);
        // The greeting must be 2xx, as in the other connect methods.
        getConnectResponse();

        _outLog.println(prefixStr + "_respCode.str==" + _respCode.str);

        // The connect response carries the server's time-stamp; the text up to the first carriage return
        // is combined with the local connection time and saved as the login stamp.
        final char carriageReturn = '\r';
        String loginStamp = "";
        String connectionTime = "";
        int idx = 0;
        final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault());
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        connectionTime = dateFormat.format(calendar.getTime());

        while ((idx < _respCode.str.length()) && (_respCode.str.charAt(idx) != carriageReturn))
        {
           loginStamp = loginStamp + _respCode.str.charAt(idx);
           ++idx;
        }

        loginStamp = "Local connection time: " + connectionTime + Util.twoLineSeparator() + loginStamp.substring(0, idx-1) + " UTC." + _respCode.str.substring(idx, _respCode.str.length());
        setFtpLoginStamp(loginStamp);

        _outLog.println(prefixStr + "getFtpLoginStamp()==" + getFtpLoginStamp());

        ((SocketConnectionFactory) _factory).setSocketTimeout(0);

        // *********************************************************************************************
        // Make transition from normal TCP/IP interaction to the TLS protocol.
        // ---------------------------------------------------------------------------------------------

        _outLog.println(prefixStr + "send command: auth tls");
        sendCommand("auth tls");

        // A 234 reply means the server accepted the "auth tls" request.

        getCommandResponse();
        _outLog.println(prefixStr + "_respCode.str ==" + _respCode.str);
        _outLog.println(prefixStr + "_respCode.code==" + _respCode.code);

        if (_respCode.code.charAt(0) == '2' &&
            _respCode.code.charAt(1) == '3' &&
            _respCode.code.charAt(2) == '4')
        { _outLog.println(prefixStr + "AUTH command success.");
        }
        else
        { throw new LoginFailed(_respCode.str); }


        String keyFilename = Install.getKeyStorePath();
        Install.getTrustStorePath();

        try
        {
            //
            // convert the current TCP socket to one with TLS/SSL capabilities.
            //
            _sslContext = SSLContext.getInstance("TLSv1.2");

            // Fixed to TLSv1.2 here, whatever _tlsVer holds; trust is handled as in
            // ftp_zos_connect_secure.
            final TrustManager[] tm = new TrustManager[1];
            tm[0] =  new SampleX509ExtendedTrustManager(keyFilename);
            final KeyManager[] km = null;

            _sslContext.init(km, tm, null);

            final SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();

            final boolean autoClose = false;
            // Layered sockets made by the factory start in client mode, so the handshake below
            // runs as client.
            _sslSocket = (SSLSocket) sslSockFact.createSocket(theSocket, i_ftp_site, ftpPort, autoClose);

            _sslSocket.startHandshake();

            // After the handshake the socket may not create new sessions; a later handshake on it
            // can only resume an existing one.
            _sslSocket.setEnableSessionCreation(false);

            final SSLSession session = _sslSocket.getSession();
            _outLog.println(prefixStr + "SSL Session Cipher Suite: " + session.getCipherSuite());


            String[] valueNames = session.getValueNames();
            _outLog.println(prefixStr + "SSL Session Value Names: ");
            for (String valueName : valueNames)
            { _outLog.println(valueName); }

            _outLog.println(prefixStr + "SSL Session Peer Certificates::");
            final Certificate[] peerCerts = session.getPeerCertificates();
            int cnt = 0;
            for (Certificate cert : peerCerts)
            {
                _outLog.println("----> Certificate: " + cnt++);
                if (cert instanceof java.security.cert.X509Certificate)
                {
                    X509Certificate xcert = (java.security.cert.X509Certificate)cert;

                    _outLog.println("Full Certificate Text:");
                    _outLog.println(xcert.toString());

                    _outLog.println("Issuer:");
                    javax.security.auth.x500.X500Principal principal = xcert.getIssuerX500Principal();
                    _outLog.println(principal.getName());

                    _outLog.println("Subject:");
                    principal = xcert.getSubjectX500Principal();
                    _outLog.println(principal.getName());
                }

            }

            final boolean secureFlag = true;

            final java.io.InputStream ssl_istream = _sslSocket.getInputStream();
            InputStreamReader ssl_isReader = new java.io.InputStreamReader(ssl_istream);
            BufferedReader ssl_br = new java.io.BufferedReader(ssl_isReader);

            final java.io.OutputStream ssl_ostream = _sslSocket.getOutputStream();
            OutputStreamWriter ssl_osWriter = new java.io.OutputStreamWriter(ssl_ostream);
            BufferedWriter ssl_bw = new java.io.BufferedWriter(ssl_osWriter);

            // Control traffic moves to the TLS reader and writer as in ftp_zos_connect_secure;
            // _secureFlag is left unchanged here.
            _bw = ssl_bw;
            _br = ssl_br;

            // send user id and password
            requestLogin_no_pasv(i_ftp_tsoid, i_password);

            // PBSZ and PROT P replies are read but not checked.
            sendCommand("pbsz 0");
            getCommandResponse();

            sendCommand("prot p");
            getCommandResponse();

            PasvInfo pasvInfo = new PasvInfo();
            // PASV, LIST and a TLS data connection follow as an end-to-end check; the listing only
            // goes to the log.
            requestSetPasvMode(pasvInfo);

            _outLog.println(prefixStr + "PASV host=" + pasvInfo.host + ":" + "PASV port=" + pasvInfo.port);
            sendCommand("list");
            _outLog.println(prefixStr + "sending list command returned.");

            _outLog.println(prefixStr + "----> Test SSLSocketConnectionFactory on data transfer:");

            IOConnection dataConnection = null;
            try
            {
                IOConnectionFactory sslFactory = new SSLSocketConnectionFactory(_sslSocket, _sslContext, _tlsSessionReuseFlag);
                dataConnection = sslFactory.createConnection(pasvInfo.host, pasvInfo.port);

                // Only the 1xx reply is tested; the completion reply after the read is logged, not
                // checked.
                getCommandResponse();
                if (_respCode.code.charAt(0) != '1')
                {
                    throw new CommandNotAccepted(_respCode.str);
                   }

                BufferedReader dbr = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));
                String line = null;

                StringBuilder sb = new StringBuilder();

                while((line= dbr.readLine()) != null)
                {
                    sb.append(line);
                    sb.append(System.lineSeparator());
                }

                getCommandResponse();

                if (sb.length() > 0)
                {
                    _outLog.println(prefixStr + "----> list command result:" + System.lineSeparator() + sb.toString());
                }

            }
            finally
            {
                if (dataConnection != null)
                {
                    dataConnection.close();
                }
            }
        }
        catch (CertificateException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
        catch (NoSuchAlgorithmException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
        catch (KeyManagementException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
        catch (KeyStoreException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
        catch (FileNotFoundException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
        catch (IOException ex)
        {
            _errLog.println(StackTrace.toString(ex)); throw new FtpException(ex.getMessage());
        }
    }


    public void ftp_zos_connect_secure2(String[] args)
    throws FtpException, IOException
    {
    	final String prefixStr = "ClientFTP::ftp_zos_connect_secure2:: ";
    	_outLog.println(prefixStr + "ENTER");

        if (args.length != 4)
        {
            _errLog.println(prefixStr + "expecting 4 arguments, received " + args.length + ".");
            _errLog.println(prefixStr + "An unrecoverable error has occurred. EXIT.");
            throw new RuntimeException("An unrecoverable error has occurred.");
        }

        final String i_ftp_site   = args[0];
        final String i_ftp_port   = args[1];
        final String i_ftp_tsoid  = args[2];
        final String i_password   = args[3];

        _ioConnection = null;

        final int ftpPort = Integer.valueOf(i_ftp_port);

        _factory = SocketConnectionFactory.getDefault();
        _ioConnection = _factory.createConnection(i_ftp_site, ftpPort);

        Socket theSocket = ((SocketConnection)_ioConnection).get_socket();

        final java.io.InputStream istream = _ioConnection.getInputStream();
        final java.io.InputStreamReader isReader = new java.io.InputStreamReader(istream);
        final int bufsize = 16000;
        _br = new java.io.BufferedReader(isReader, bufsize);

        final java.io.OutputStream ostream = _ioConnection.getOutputStream();
        final java.io.OutputStreamWriter osWriter = new java.io.OutputStreamWriter(ostream);
        _bw = new java.io.BufferedWriter(osWriter, bufsize);

        // Byte streams over the same socket streams as the reader and writer; after AUTH TLS all
        // control traffic goes through these and the engine.
        _bos = new java.io.BufferedOutputStream(ostream);
        _bis = new java.io.BufferedInputStream(istream);

        _respCode = new ControlResponse();

        ((SocketConnectionFactory) _factory).setSocketTimeout(120);
        getConnectResponse();

        _outLog.println(prefixStr + "_respCode.str==" + _respCode.str);

        // The connect response carries the server's time-stamp; the text up to the first carriage return
        // is combined with the local connection time and saved as the login stamp.
        final char carriageReturn = '\r';
        String loginStamp = "";
        String connectionTime = "";
        int idx = 0;
        final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault());
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        connectionTime = dateFormat.format(calendar.getTime());

        while ((idx < _respCode.str.length()) && (_respCode.str.charAt(idx) != carriageReturn))
        {
           loginStamp = loginStamp + _respCode.str.charAt(idx);
           ++idx;
        }

        loginStamp = "Local connection time: " + connectionTime + Util.twoLineSeparator() + loginStamp.substring(0, idx-1) + " UTC." + _respCode.str.substring(idx, _respCode.str.length());
        setFtpLoginStamp(loginStamp);

        _outLog.println(prefixStr + "getFtpLoginStamp()==" + getFtpLoginStamp());


        // *********************************************************************************************
        // Make transition from normal TCP/IP interaction to the TLS protocol.
        // ---------------------------------------------------------------------------------------------

        _outLog.println(prefixStr + "send command: auth tls");
        sendCommand("auth tls");

        // A 234 reply means the server accepted the "auth tls" request.

        getCommandResponse();
        _outLog.println(prefixStr + "_respCode.str ==" + _respCode.str);
        _outLog.println(prefixStr + "_respCode.code==" + _respCode.code);

        if (_respCode.code.charAt(0) == '2' &&
            _respCode.code.charAt(1) == '3' &&
            _respCode.code.charAt(2) == '4')
        { _outLog.println(prefixStr + "AUTH command success.");
        }
        else
        { throw new LoginFailed(_respCode.str); }


        final String keyFilename = Install.getKeyStorePath();
        final String trustFilename = Install.getTrustStorePath();

        try
        {
            //
            // convert the current TCP socket to one with TLS/SSL capabilities.
            //

            _clientSSL = new ClientSSL(i_ftp_site, ftpPort, keyFilename, trustFilename, "TLSv1.2", theSocket);
            // ClientSSL runs the handshake over the raw socket with the given key and trust
            // stores; a false result stops the connect with FtpException.
            boolean hresult = _clientSSL.initialHandshake();
            if (!hresult) throw new FtpException(prefixStr + "TLS handshake did not complete");

            // From now on sendCommand and getCommandResponse go through the engine.
            _tlsEngineFlag = true;

            // send user id and password
            _clientSSL.sendCommand(_bos, "user " + i_ftp_tsoid + "\r\n" );

            // The USER reply is read as one raw record; flip switches the buffer from filling to
            // reading before its bytes become text. The reply code is not checked.
            ByteBuffer[] peerData = new ByteBuffer[1];
            _clientSSL.read(_bis, peerData);

            peerData[0].flip();
            if (peerData[0].hasRemaining())
            {
                // The backing array is decoded in the default charset from index 0 up to the
                // limit.
                String msg = new String(peerData[0].array(), 0, peerData[0].limit());
                _outLog.println(prefixStr + "----> received message ----> " + System.lineSeparator() +  msg);
            }

            // The PASS reply is read as one line and only logged.
            _clientSSL.sendCommand(_bos, "pass " + i_password + "\r\n" );

            String theLine = _clientSSL.readLine(_bis);
            if (theLine != null)
            {
                _outLog.println(prefixStr + "----> received message ----> " + System.lineSeparator() +  theLine);
            }
            else
            {
                _outLog.println(prefixStr + "----> nothing received <----");
            }

            // From here commands go through sendCommand and the engine; PBSZ and PROT replies are
            // logged, not checked.
            sendCommand("pbsz 0");
            getCommandResponse();
            _outLog.println(prefixStr + "_respCode.str ==" + _respCode.str);
            _outLog.println(prefixStr + "_respCode.code==" + _respCode.code);

            sendCommand("prot p");
            getCommandResponse();
            _outLog.println(prefixStr + "_respCode.str ==" + _respCode.str);
            _outLog.println(prefixStr + "_respCode.code==" + _respCode.code);

            PasvInfo pasvInfo = new PasvInfo();
            requestSetPasvMode(pasvInfo);

            _outLog.println(prefixStr + "PASV host=" + pasvInfo.host + ":" + "PASV port=" + pasvInfo.port);
            sendCommand("list");
            // LIST is sent before the data connection; getDataResponse_secure reads the 1xx reply,
            // runs the data handshake, reads the listing and then the completion reply.
            getDataResponse_secure(pasvInfo.host.toString(), pasvInfo.port.toString(), ftpPort);

        }
        catch (Exception ex)
        {
            _errLog.println(prefixStr + "Exception caught: message==" + ex.getMessage());
            _errLog.println(prefixStr + "Exception caught: StackTrace::" + StackTrace.toString(ex));
            // Any exception in the TLS part, checked or unchecked, becomes FtpException with only
            // the message kept.
            throw new FtpException(ex.getMessage());
        }

        _outLog.println(prefixStr + "EXIT");
    }


    public String[] ftp_zos_getPDSmemberNames(String i_pds_lib)
    throws FtpException, IOException
    { return ftp_zos_getPDSmemberNames(i_pds_lib, null); }
    
   public String[] ftp_zos_getPDSmemberNames(String i_pds_lib, ProgressDlgIface progressDlg) throws FtpException, IOException 
    {
	    String prefixStr = "ClientFTP::ftp_zos_getPDSmemberNames:: ";
		_outLog.println(prefixStr +"ENTER");
		_outLog.println(prefixStr +"i_pds_lib="+i_pds_lib);
		
		
		// CWD into the library first: the NLST with no path lists the working directory. The CWD
		// reply also sets PDS_type, which is not checked here.
		requestCWD (i_pds_lib );
		String path=null;				
		String siteArg=null;
       	if (progressDlg == null) {
		 	_outLog.println(prefixStr +"progressDlg==null");
		} else {
	    	_outLog.println(prefixStr +"progressDlg!=null; using progressDlg");
	    	// Kept for this call and cleared in the finally block.
	    	_progressDlg = progressDlg;
	    }
                
        String [] list_array =null;
       	try {
		      // filetype=seq puts the server in dataset mode before listing.
		      siteArg="filetype=seq";
		      requestSite (siteArg);
       	    	
		      PasvInfo pasvInfo = new PasvInfo();
				requestSetPasvMode (pasvInfo);
       	    	
				_outLog.println("ClientFTP:ftp_zos_getPDSmemberNames: >>>> PASV host="+pasvInfo.host + ":"+pasvInfo.port);
   		   		
	    		// request the name list
	    		List<String> listing = requestNameList(pasvInfo,path);
	    		list_array = listing.toArray(new String[0]);
	    		String str= ListToString(listing);
	    		_outLog.println("ClientFTP:ftp_zos_getPDSmemberNames: >>>> Returned Name Listing:"+System.getProperty("line.separator")+str);
			    _outLog.println("<<< ");
       	} finally {
       		if (progressDlg != null) {
       			_progressDlg = null;  //reset
       		}
       	} //end finally
       	_outLog.println(prefixStr +"EXIT");
       	return list_array;
    }
    
    //retrieves FTP list of xpds library
    public String[] ftp_zos_getPDSdir_unfinished(String i_pds_lib) throws FtpException, IOException
	{	
		_outLog.println("ClientFTP:ftp_zos_getPDSdir: request entered");
    	requestCWD (i_pds_lib );
		// An empty path, not null, so the LIST command goes out as 'list ' with a trailing space.
		String path="";				
		String siteArg=null;
		
		    siteArg="filetype=seq";
	    	requestSite (siteArg);
	    		PasvInfo pasvInfo = new PasvInfo();
				requestSetPasvMode (pasvInfo);

			_outLog.println("ClientFTP:ftp_zos_getPDSdir: >>>> PASV host="+pasvInfo.host + ":"+pasvInfo.port);
   	    		// request the file listing
	    		List<String> listing = requestList(pasvInfo,path); //request "LIST"
				// The raw LIST lines, header included, are returned after logging.
				String[] list_array =listing.toArray(new String[0]);
				int l_size = listing.size();
				int i;
				for(i=0;i<l_size;i++)
					_outLog.println("ClientFTP:ftp_zos_getPDSdir: ("+i+")" + list_array[i] );
		    		
	    		
	    		String str= ListToString(listing);
	    		_outLog.println("ClientFTP:ftp_zos_getPDSdir: >>>> Returned Listing:"+System.getProperty("line.separator")+str);
			_outLog.println("<<< ");
		_outLog.println("ClientFTP:ftp_zos_getPDSdir: method exit");
		 	return list_array;
    }

    public boolean ftp_zos_getPDScreateDir(String i_pds_lib, String o_lcl_dir) throws FtpException, IOException
    {
    	return ftp_zos_getPDScreateDir(i_pds_lib,o_lcl_dir,null);
    }
	public boolean ftp_zos_getPDScreateDir(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException
	{	
		try {
			// The log level is raised for the whole call and restored in the outer finally.
			_outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);  
			_outLog.println(" ");			
			_outLog.println("------------------------------------------------------------------");
			_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: request entered");
			try {
		    	requestCWD (i_pds_lib );
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: !!! PDS_type="+PDS_type);
			    // Refused locally when the CWD reply did not mention 'partitioned', before any
			    // listing is made.
			    if (!PDS_type) {
			    	String emsg = "550 No data sets found or not a PDS/PDSE library.";
			    	throw new ListCommandFailed (emsg);
			    }
			
				String path=null;				
				String siteArg=null;
				
		    	if (progressDlg == null) {
				 	_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: progressDlg==null");
				} else {
				    _outLog.println("ClientFTP:ftp_zos_getPDScreateDir: using progressDlg");
				    _progressDlg = progressDlg;
				}
				    siteArg="filetype=seq";
			    	requestSite (siteArg);
			    		PasvInfo pasvInfo = new PasvInfo();
						requestSetPasvMode (pasvInfo);
					
					
					_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
			   	    		// request the file listing
			    		List<String> listing = requestList(pasvInfo,path); //request "LIST"
						String[] list_array =listing.toArray(new String[0]);
			    		
						int l_size = listing.size();
			    		File newdir = new File(o_lcl_dir);            	
			    		// mkdir creates only the last level of o_lcl_dir.
			    		if (!newdir.exists()) {
			    			newdir.mkdir();
	  			    	} else {
  					        _outLog.println(" ");
				    	    _outLog.println("ClientFTP:ftp_zos_getPDScreateDir: directory exists: "+newdir.toString());
  				    	}
						
						int i=1;
						String member ="";
						String member_path ="";
					for(i=1;i<l_size;i++) {
							_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: ("+i+")" + list_array[i] );
				    		boolean loaded_file = false;
				    		//get member name and append to o_lcl_dir
							member = list_array[i].substring(0,8);
							member = member.trim();
							member_path = o_lcl_dir+File.separator +member;
				    		File newfile = new File(member_path);          	
		            		// A file that does not exist gets a stub; an existing one is rewritten
		            		// as a stub only when Install.isDummyStubLoaded reports false, so
		            		// files it reports as loaded are kept.
		            		if (!newfile.exists()) {
	        				    	createDummyStub(newfile,list_array,i);
							} else { //check local file for stub
				    				loaded_file = Install.isDummyStubLoaded(newfile);
								if  (loaded_file==false) {
				    				createDummyStub(newfile,list_array,i);
				    			} else  {
				    				_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: newfile bypassed="+ newfile.toString() );
				    			}
							} //end else
						} //end for
					_outLog.println("<<< ");
			} finally { 
				_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: method exit");
				_outLog.println(" ");			
				// The dialog is cleared only when this call supplied one, leaving a dialog set
				// through setProgressDlg in place.
				if (progressDlg == null) {}
				else { _progressDlg = null; } //reset
			}
	    }//end try
	   
	    finally {
	    	_outLog.resetCurrentLogLevel();
	    }  	   	
	   return true;
	}  //end method
    
    /*
     * Writes the list of members of a PDS library to a local list file.
	 * 
	 * i_pds_lib - (I) PDS library name
	 * o_lcl_dir - (I) local list file, one line per member
	 * i_wildCard - (I) member name wildcard filter, may be null
	 */
    public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir)throws FtpException, IOException 
    {
    	// No dialog and no filter: every member line after the header is written.
    	return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  null,  null );
    }
	public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException
    {
		return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  progressDlg,  null );
    }
	public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException
    {
		return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  progressDlg,  i_wildCard );
    }
	
    public boolean ftp_zos_getPDSmebersListCommon(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException
    {
    	String prefixStr = "ClientFTP::ftp_zos_getPDSmebersList:: ";
    	_outLog.println(prefixStr + "ENTER");
    	_outLog.println(prefixStr + "i_pds_lib="+i_pds_lib + System.lineSeparator() + "o_lcl_dir="+o_lcl_dir);
    	
		_outLog.println(" ");			
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request entered");
    	
		// A matching pair of quotes is removed, then one pair added, so both LIB and 'LIB' are
		// sent as 'LIB'.
		i_pds_lib = "'"+ dropQuotes(i_pds_lib) + "'";
		try {
	    	// PDS_type from this CWD is not checked; a non-PDS listing still reaches
	    	// createMembersList, which writes lines only after a 'Name' header.
	    	requestCWD (i_pds_lib);
	        String path=null;				
			String siteArg=null;
			siteArg="filetype=seq";   
		    	
		    requestSite(siteArg);
		    PasvInfo pasvInfo = new PasvInfo();
		    if (progressDlg != null) {
		     	_progressDlg = progressDlg;
			}
		    requestSetPasvMode(pasvInfo);
		    
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
	   	    // request the file listing
			List<String> listing = requestList(pasvInfo,path); //request "LIST"
			String[] list_array =listing.toArray(new String[0]);		    		
			int l_size = listing.size();

		    File newfile = new File(o_lcl_dir);
		    // The list file is written even when no member matches.
		    createMembersList(newfile,list_array,l_size,i_wildCard);
		    
		    _outLog.println("ftp_zos_getPDSmebersList: method exit");
		    _outLog.println(" ");
		    
		} finally { 
			if (progressDlg == null) {} else {_progressDlg = null;} //reset
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request exit");
			_outLog.println(" ");
		}
		_outLog.println(prefixStr + "EXIT");
		return true;
	}

    
	public void createMembersList(File newfile, String[] dlist_array, int l_size, String i_wildCard) 
	{
		try {
		   // A createNewFile failure is only logged; the PrintWriter below then creates or
		   // truncates the file, and a failure there is a RuntimeException.
		   newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
		   pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
		   _errLog.println("ClientFtp:createMembersList: can't open " +newfile + " file");
		   throw new RuntimeException("An unrecoverable error has occurred.");
		}
		
		// With no listing lines the file is left empty.
		if (l_size < 1) {  //no PDS members
			pw.flush();
			pw.close();
			return;
		}
		
		int i;
	   	String temp = dlist_array[0]; 
	   	temp = temp.trim();
	   	temp = temp.substring(0,5);
	   	
	   	// A blank filter means all members; null also writes every line but skips the name
	   	// extraction.
	   	if (i_wildCard != null) {
	   		i_wildCard = i_wildCard.trim();
	   		if (i_wildCard.length() == 0) {
    			i_wildCard = "*";
    		}
	   	}
	   	
	   	// the first line is the listing header; members follow it
	   	if (temp.equalsIgnoreCase("name "))  {
	   		String tempName;
	   		WildCardFilter wildCardFilter = new WildCardFilter();
	   		boolean isMatch = false;
	   		for(i=1;i<l_size;i++) {
	   			// Null entries are skipped so callers can drop lines beforehand.
	   			if (dlist_array[i] == null) continue;
	    			if (i_wildCard == null) {
	    				pw.println(dlist_array[i]);
	    			} else {
	    				// Eight spaces of padding let a short line still yield nine characters;
	    				// the first nine, trimmed, are the member name tested against the filter.
	    				// For 'AB' the padded text gives 'AB'.
	    				tempName = (dlist_array[i]+"        ").substring(0, 9);
	    				tempName = tempName.trim();
	    				// This identity test matches the '*' literal assigned above for a blank
	    				// filter; other filter strings go to WildCardFilter.test.
	    				if (i_wildCard == "*") {
	    					pw.println(dlist_array[i]);
	    				} else {
	    					isMatch = wildCardFilter.test(tempName, i_wildCard);
	    					if (isMatch) {
	    						pw.println(dlist_array[i]);
	    					}
	    				}
	    			}
	    		}
	    	}
	   pw.flush();
	   pw.close();
	} //end of method		
	    
    /*
     * Writes the names of the data sets that match a prefix and wildcard to a local list file.
	 * 
	 * i_pds_lib - (I) data set name prefix
	 * i_wildCardPDS - (I) data set name wildcard
	 * o_lcl_list - (I) full path of local list file (file is overwritten), 
	 *              one name per line, includes prefix,  
	 *              local list file may be empty
	 */
	public boolean ftp_zos_getPDScreateList(String i_pds_lib, String i_wildCardPDS, String o_lcl_list) throws FtpException, IOException
	    {
		// 512 is the default cap on accepted names.
		return ftp_zos_getPDScreateListCommon(i_pds_lib,i_wildCardPDS,o_lcl_list,null,512);
	}
		
	public boolean ftp_zos_getPDScreateList(String i_pds_lib, String i_wildCardPDS, String o_lcl_list, ProgressDlgIface progressDlg) throws FtpException, IOException {
		return ftp_zos_getPDScreateListCommon(i_pds_lib,i_wildCardPDS,o_lcl_list,progressDlg,512);
	}
		
	public boolean ftp_zos_getPDScreateListCommon(String i_pds_lib, String i_wildCardPDS, String o_lcl_list, ProgressDlgIface progressDlg, int max_size) throws FtpException, IOException 
	{
		_outLog.println(" ");			
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getPDScreateList: request entered");
		// A max_size of 0 is raised to 999999999, which lifts the cap for any listing.
		if (max_size ==0)  max_size = 999999999;
		try {
			// Library and wildcard are upper-cased because the NLST names are upper-cased before
			// comparison below.
			i_pds_lib = i_pds_lib.toUpperCase();
			i_wildCardPDS = i_wildCardPDS.toUpperCase();
	    	
			i_pds_lib = dropQuotes(i_pds_lib);
			i_wildCardPDS = dropQuotes(i_wildCardPDS);
	    	
			// A library name ending in neither '*' nor '.' loses its last qualifier through
			// Install.inputfileDropExt and gets a trailing '.'.
			if (!(i_pds_lib.endsWith("*") || (i_pds_lib.endsWith(".")) ))
				i_pds_lib = Install.inputfileDropExt(i_pds_lib) + ".";
				
			String pdslib = i_pds_lib;
			// The '@' keeps at least one character in templib while trailing '*' and '.' are
			// stripped. For HLQ.QUAL.* templib goes from @HLQ.QUAL.* to @HLQ.QUAL, and savelib is
			// HLQ.QUAL.
			String templib = "@"+ pdslib;
	    				
			while (templib.endsWith("*")) templib = templib.substring(0,templib.length()-1);
			while (templib.endsWith(".")) templib = templib.substring(0,templib.length()-1);
			String savelib = templib.substring(1,templib.length());
	    				
			// a wildcard that does not start with the library prefix falls back to the prefix
			if (!i_wildCardPDS.startsWith(savelib)) i_wildCardPDS = dropQuotes(i_pds_lib);
	    				
			//pdslib - complex: HLQ.QUAL.LIB.*
			//pdslib - simple: HLQ.QUAL.
			if (!templib.equals("@"+ pdslib)   &&  //something was really dropped from the unadjusted
					templib.replace(".", "").length() != templib.length()  ) //adjusted has at least one qualifier
			{
				while (!templib.endsWith(".")) templib = templib.substring(0,templib.length()-1);
			}

			// The loop above removes characters back to the previous '.', so @HLQ.QUAL becomes
			// @HLQ. and pdslib is HLQ.; the listing is taken one level above the given prefix.
			pdslib = templib.substring(1,templib.length());
			if (pdslib.endsWith("*.")) pdslib = pdslib.substring(0,pdslib.length()-2);
			// pdslib ends with '.' from here on, so NLST names can be appended to it to form full
			// names.
			if (!pdslib.endsWith(".")) pdslib = pdslib + ".";
			
			_outLog.println(" ");
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:  wildcard=" + i_wildCardPDS);     
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:    pdslib=" + pdslib);
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:   savelib=" + savelib);
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:   templib=" + templib);
	    					
			if (progressDlg == null) {
			} else { _progressDlg = progressDlg; }
				// CWD into the quoted prefix; NLST with no path then lists names under it, without
				// the prefix.
				requestCWD ("'"+pdslib+"'");
				
				String path = null; 
		    	String siteArg = null; 
		    	String tempfull="";
		    		
			    siteArg="filetype=seq"; 
			    requestSite(siteArg); 
			    
			    PasvInfo pasvInfo = new PasvInfo();
			    requestSetPasvMode(pasvInfo);
			    
			    _outLog.println("ClientFTP:ftp_zos_getPDScreateList: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
	   	    // request the name listing
			    
				File newfile = new File(o_lcl_list);
				// The old list is deleted before the listing so a failed NLST leaves no file,
				// which ftp_zos_fileExists reads as not found.
				if (newfile.exists()) newfile.delete();
				
			    List<String> listing = requestNameList(pasvInfo,path);
				
				String[] list_array =listing.toArray(new String[0]);		    		
				int l_size = listing.size();
				
		    	// Wildcard '*'s are removed and trailing '.'s cut, turning HLQ.QUAL.A* into the
		    	// prefix HLQ.QUAL.A that each full name must start with.
		    	String temp_wildcard = i_wildCardPDS.replace("*","");
				temp_wildcard = temp_wildcard.toUpperCase();
				while (temp_wildcard.endsWith(".")) {
					temp_wildcard = temp_wildcard.substring(0,temp_wildcard.length()-1);
				}
		    		
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList:  temp_wildcard="+temp_wildcard);
		    		
		    	int accepted_size=0;
		    	boolean max_exceeded = false;
		    	boolean badchar = false;
		    		

		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: Total PDS retrived from z/OS="+l_size );
				
		    	boolean isNonPrintable = false;
		    	int[] pos = new int[1];
		    	// When pdslib equals the wildcard every name is kept, with no cap and no character
		    	// check.
		    	if (!pdslib.equals(i_wildCardPDS) ){
		    		for (int i=0;i<l_size;i++) {
		    			// Full names are the prefix plus each NLST name: HLQ. plus QUAL.ABC gives
		    			// HLQ.QUAL.ABC, which starts with HLQ.QUAL.A and is accepted.
		    			tempfull= pdslib+list_array[i];
		    			badchar = Util.containsNonAscii(tempfull, pos);
		    			// Names with non-ASCII characters are never accepted; the option flag only
		    			// decides whether the warning below is shown.
		    			if (badchar) {
		    				isNonPrintable = ftpOptions.getTransNonPrintableFlag();
		    				PrintHex.printHex(tempfull);
		    			}
		    			tempfull = tempfull.toUpperCase();
		    			if ((tempfull.startsWith(temp_wildcard))  &&  (!badchar) )  {
		    				// Once max_size names are accepted, every later match is dropped: with
		    				// the default 512, the 513th match and all after it are nulled and
		    				// max_exceeded raises a warning.
		    				if ((accepted_size >= max_size) || (max_exceeded) ) {
		    					max_exceeded = true;
		    					list_array[i]=null;
		    					continue;
		    				} else {
		    					accepted_size++;
		    					_outLog.println("Accepted ::: " +pdslib + list_array[i]);
		    				}
		    			} else 
		    				list_array[i]=null;    				
		    		}    		
		    	}
		    	
		    	if (isNonPrintable) {
		    		String tmsg = "ClientFTP:ftp_zos_getPDScreateList:" +
		    				"\n\n" + "File: " + o_lcl_list + " contains non printable characters."+
		    				"\n\n" + "Integrity of file data is in question.";
		    		_outLog.println(tmsg); 
		    		TroubleWidget.open(tmsg);
		    	}
		    	
				if (max_exceeded ) {
					TroubleWidget.open("Number of data set names exceeds " + max_size + "."+ 
						      Util.twoLineSeparator() +"The first " + max_size + " names accepted."+ 
		    					  Util.twoLineSeparator() + "Limit wild card sarch to more specific qualifier(s).");
		    	}
		    	
		    	
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: PDS names accepted size="+accepted_size );
		    	// createListFile writes pdslib plus each name left non-null.
		    	createListFile(newfile,pdslib,list_array,l_size);
		    } finally { 
		    	if (progressDlg == null) {
				} else {_progressDlg = null;} //reset
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: method exit");
		    	_outLog.println(" ");
		    }
		    return true;
 	    }

	public void createListFile(File newfile, String pdslib, String[] dlist_array, int l_size) 
	{
		try {
			newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
			pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
			_errLog.println("ClientFtp:ftp_zos_getPDScreateDir: can't open " +newfile + " file");
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		int i;
		// Null entries are the ones callers filtered out; every other entry is written after the
		// prefix, one per line, and an empty prefix writes entries as they are.
		for(i=0;i<l_size;i++) {
			if (dlist_array[i] == null) continue;
			pw.println(pdslib + dlist_array[i]);
		}
		pw.flush();
		pw.close();
	}			
    
    //Writes a placeholder file for a member and stamps it with the member's mainframe date.
    public void createDummyStub(File newfile, String[] list_array, int i)  
    {
		try {
		 newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
		 pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
			_errLog.println("ClientFtp:ftp_zos_getPDScreateDir: can't open " +newfile + " file");
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		// The stub holds a fixed tag and the member's listing line, so the listing data is kept
		// locally until the member itself is fetched.
		pw.println("<dummy!<?>!stub> "+list_array[i]);
		pw.flush();
		pw.close();	
    	long time_inmilliseconds =0;
    	// The file's last-modified time is set from the member's listing date, read with the PDS
    	// column layout.
    	time_inmilliseconds = getDateInMilliseconds (list_array[i],true);
    	newfile.setLastModified( time_inmilliseconds );	
    }


    public long getDateInMilliseconds (String list_slot,boolean i_PDS_type)
    {
    		long time_inmilliseconds =0;
			decodeMainframeDate(list_slot, i_PDS_type);
	        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
	        		// The decoded month runs 1 to 12 and Calendar counts from 0, so a month of 3
	        		// is set as 2; the decrement changes the shared field, so the decode must run
	        		// again before another use.
	        		date_mm--;  //month starts with 0 from 0 to 11
	        		// The date and time are read as local time in the default time zone.
	        		cal.set(date_ccyy, date_mm, date_dd, time_hh, time_mm, time_ss);
	        	time_inmilliseconds = cal.getTimeInMillis();
	    	return time_inmilliseconds;
    	}

	/**
	 
	 This method will be used to extract time stamp fetched from z/OS for the dataset
	 containing Pdslib's members. Time format is CCYY:MM:DD HH:MM:SS
	<br><br>
	*/
	public void decodeMainframeDate(String line,boolean i_PDS_type)
		{
		
		date_ccyy=1970;
		date_mm=01;
		date_dd=01;
		time_hh=00;
		time_mm=00;
		time_ss=00;
		
		// Defaults apply when the line is null or not longer than 42 characters after trimming.
		String date="1970:01:01 00:00:00";
		
		if (line!=null)
			{
			line=line.trim();
			if (i_PDS_type)
				{//PDS list type
				// PDS member lines: columns 27 to 36 hold the date as CCYY/MM/DD and 38 to 42 the
				// time HH:MM; ':00' completes the seconds, giving the 19-character layout parsed
				// below.
				if (line.length()>42) 
					{
					date=line.substring(27,37);
					date=date+" "+line.substring(38,43)+":00";
					}
				}
			else 
				{//PS list type
				// Sequential dataset lines: the date is taken from columns 14 to 24 and '
				// 00:00:00' appended as the time.
				if (line.length()>42) 
					{
					date=line.substring(14,25);
					date=date+" "+"00:00:00";
					}
				}
			}
					
		// Fields are cut at fixed offsets, so any separator characters are accepted; a field that
		// is not a valid integer keeps its default.
		String wdate_ccyy=date.substring(0,4);
		String wdate_mm=date.substring(5,7);
		String wdate_dd=date.substring(8,10);
		
		String wtime_hh=date.substring(11,13);
		String wtime_mm=date.substring(14,16);
		String wtime_ss=date.substring(17,19);
		
		if (isInteger(wdate_ccyy)) date_ccyy=Integer.valueOf(wdate_ccyy);
		if (isInteger(wdate_mm)) date_mm=Integer.valueOf(wdate_mm);
		if (isInteger(wdate_dd)) date_dd=Integer.valueOf(wdate_dd);
		
		if (isInteger(wtime_hh)) time_hh=Integer.valueOf(wtime_hh);
		if (isInteger(wtime_mm)) time_mm=Integer.valueOf(wtime_mm);
		if (isInteger(wtime_ss)) time_ss=Integer.valueOf(wtime_ss);
		
		// Out-of-range values are clamped: a year before 1970 becomes 1970, a month or day outside
		// 1 to 12 or 1 to 31 becomes 1, and an hour below 1 or above 24 becomes 12, so an hour
		// field of '00' ends up as 12.
		if (date_ccyy<1970) date_ccyy=1970;
		if (date_mm>12 || date_mm<1) date_mm=1;
		if (date_dd<1 || date_dd>31) date_dd=1;
		
		if (time_hh<1 || time_hh>24) time_hh=12;
		
		_outLog.println("CliendFtp:decodeMainframeDate: date string="+date);
		_outLog.println("CliendFtp:decodeMainframeDate: date extrct="+date_ccyy+":"+date_mm+":"+date_dd+" "+time_hh+":"+time_mm+":"+time_ss);
		_outLog.println(" ");
		}
	
	/**
	 
	 This method will be used to verify if input string represents integer value.
	<br><br>
	*/
	public boolean isInteger(String input) {
		 
	    // Empty text is rejected before parsing; Integer.parseInt accepts a leading sign, so '+5'
	    // and '-1' count, while ' 5' with a space does not.
	    if(input.length()<1) {
	    	return false;
	    }
	 
	    try {
	    	Integer.parseInt(input);
	        return true;
	    } catch(NumberFormatException e) {
	        return false;
	    }
	}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir) throws FtpException, IOException 

		{
		// The DSN also serves as the wildcard when no separate one is given.
		String i_wildCard=i_DSN_file;
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, null, i_wildCard);
		}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException 

		{
		// The DSN also serves as the wildcard, with the given dialog kept for the call.
		String i_wildCard=i_DSN_file;
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, progressDlg, i_wildCard);
		}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 @param i_wildCard			:The wildCards used to define input. Like : "PDS.LIB.A*"
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException 

		{
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, progressDlg, i_wildCard);
		}
	

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 @param i_wildCard			:The wildCards used to define input. Like : "PDS.LIB.A*"
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNListCommon(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg, 
		String i_wildCard) throws FtpException, IOException 

		{
		String prefixStr="ClientFTP::ftp_zos_getDSNList:: ";
		_outLog.println("ClientFTP::ftp_zos_getDSNList:: ENTER");
		_outLog.println("ClientFTP::ftp_zos_getDSNList:: i_DSN_file="+i_DSN_file+System.lineSeparator()+"o_lcl_dir="+o_lcl_dir+
			System.lineSeparator()+"i_wildCard="+i_wildCard);
		_outLog.println(" ");

		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getDSNList: request entered");
		
		// A null wildcard defaults to the DSN, and a null DSN returns false without contacting the
		// server.
		if (i_wildCard==null) i_wildCard=i_DSN_file;
			
		if (i_DSN_file==null) return false;
		i_DSN_file=dropQuotes(i_DSN_file);
		i_wildCard=dropQuotes(i_wildCard);
		
		//check High Level Q
		ArrayList<String> dsnArray=ParseEztString.parseWords(i_DSN_file, '.');
		// A '*' in the first qualifier is refused with a message, since the listing needs a fixed
		// first-level prefix to CWD into.
		if (!dsnArray.get(0).replace("*","").equals(dsnArray.get(0)))
			{
			TroubleWidget.open("ClientFtp:ftp_zos_getDSNList: High qualifier cannot be a wild card, DSN="+i_DSN_file);
			return false;
			}

		boolean endIs_period=false;
		// Trailing '*' and '.' are peeled off by repeated Install.inputfileDropExt calls while the
		// name still ends in one of them.
		while (i_DSN_file.endsWith("*") || i_DSN_file.endsWith("."))
			{	
			endIs_period=i_DSN_file.endsWith(".");
			i_DSN_file=Install.inputfileDropExt(i_DSN_file);
			}

		dsnArray=ParseEztString.parseWords(i_DSN_file, '.');
		i_DSN_file="";
		// The name is rebuilt from its qualifiers up to the first one holding '*', each followed
		// by '.': qualifiers HLQ, A and B* give HLQ.A. and the loop stops. If nothing is kept, the
		// first qualifier is used alone.
		for (int j=0;j<dsnArray.size();j++)
			{
			if (dsnArray.get(j).equals(dsnArray.get(j).replace("*","")))
				i_DSN_file=i_DSN_file+dsnArray.get(j)+".";
			else
				break;
			}
		if (i_DSN_file.length()==0)
			i_DSN_file=dsnArray.get(0);

		//drop last qualifies on DSN level:
		endIs_period=i_DSN_file.endsWith(".");
	
		if (endIs_period)		
			i_DSN_file=Install.inputfileDropExt(i_DSN_file);

		//drop trailing qualifiers while they name a PDS
		boolean isPds=true;
		// Each probe is a CWD: while the name is a PDS its last qualifier is dropped, so the final
		// prefix is a level that holds datasets rather than members. Each probe also moves the
		// server's working directory.
		while (isPds)
			{
			isPds=ftp_zos_isPDS(i_DSN_file);
			if (isPds) i_DSN_file=Install.inputfileDropExt(i_DSN_file);
			}

		// A name equal to the wildcard loses one more qualifier so the wildcard is matched against
		// the names inside it.
		if (i_DSN_file.equalsIgnoreCase(i_wildCard)) i_DSN_file=Install.inputfileDropExt(i_DSN_file);;
		
		// The prefix is quoted so the server takes it as a full name for the CWD.
		i_DSN_file="'"+dropQuotes(i_DSN_file)+"'";

		try
			{ 
			requestCWD(i_DSN_file);

			// working directory:
			String path = null; // default
			String src = null;
			String dest = null;
			String siteArg = "filetype=seq";
			requestSite(siteArg);

			// setting passive mode
			PasvInfo pasvInfo=new PasvInfo();

			if (progressDlg!=null) _progressDlg=progressDlg;
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_getDSNList: >>>> PASV host=" + pasvInfo.host + " port=" + pasvInfo.port);

			_outLog.println("ClientFTP:ftp_zos_getDSNList: path=" + path);
			
			List<String> listing=null;
			
			// LIST, not NLST, is used so each line carries the dataset columns, with the name
			// starting at column 56.
			listing=requestList(pasvInfo, path);
			
			String[] list_array=listing.toArray(new String[0]); //to be consistent with local file list we cast to string array
			int l_size=listing.size();
			
			String temp="";
			for (int j=0;j<l_size;j++)
				{
				if (list_array[j]==null) continue;
				// Lines past the header that reach column 56 get the full dataset name: the prefix
				// without quotes, a '.', then the listed name, so prefix HLQ.A and name ABC give
				// HLQ.A.ABC, and the whole line is upper-cased.
				if (j>0 && list_array[j].length()>=56)
					{
					temp=dropQuotes(i_DSN_file)+"."+list_array[j].substring(56,list_array[j].length());
					list_array[j]=list_array[j].substring(0,56)+temp;
					list_array[j]=list_array[j].toUpperCase();
					}
					
				_outLog.println("ClientFtp: getDSNList: record="+j+" "+list_array[j]);
				}
			String temp_wildcard=i_wildCard;
			temp_wildcard=temp_wildcard.toUpperCase();
			int accepted_size=0;
			boolean max_exceeded=false;
			boolean badchar=false;

			_outLog.println("ClientFTP:ftp_zos_getPDScreateList: Total PDS retrived from z/OS="+l_size);

			boolean isNonPrintable=false;
			WildCardFilter wildCardFilter=new WildCardFilter();

			if (!i_DSN_file.equals(i_wildCard))
				{
				String tempfull="";
				//picks each member: starting with 1 because [0] is not a member but directory path
				for(int j=1;j<l_size;j++)
					{
					// Lines shorter than 56 characters stay in the array untouched and are written
					// to the list file as they are.
					if (list_array[j].length()<56) continue;
					tempfull=list_array[j].substring(56,list_array[j].length());

					int[] pos=new int[1];
					badchar=Util.containsNonAscii(tempfull,pos);

					if (badchar)
						{
						isNonPrintable=ftpOptions.getTransNonPrintableFlag();
						PrintHex.printHex(tempfull);
						}

					tempfull=tempfull.toUpperCase();

					// Lines with non-ASCII names, or names not matching the wildcard, are nulled
					// and left out of the file.
					if (badchar)
						{
						//drop bad char:
						list_array[j]=null;
						}
					else if (!wildCardFilter.test(tempfull,i_wildCard))
						{
						//drop not in wildCard:
						list_array[j]=null;
						}
					else 
						{//only members & "."
						// For nlst only the full name is kept; for list the whole line stays.
						if (i_request.equals("nlst"))
							list_array[j]=tempfull;
						}
					}//for
				}
			
			//Display message befor exiting
			if (isNonPrintable)
				{
				String tmsg="ClientFTP:ftp_zos_getPDSmebersList:"+"\n\n"+
				"File: "+i_DSN_file+
				" contains non printable characters."+"\n\n"+
				"Integrity of file data is in question.";
				_outLog.println(tmsg);
				TroubleWidget.open(tmsg);
				}


			File newfile=new File(o_lcl_dir);

			// The header line is dropped for nlst; for list it is written first.
			if (i_request.equals("nlst"))
				list_array[0]=null;
			
			// An empty prefix, since full names were already built above.
			createListFile(newfile,"",list_array,l_size);
	
			} 
 		finally
			{
			if (progressDlg!=null) _progressDlg=null;
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request exit");
			_outLog.println(" ");
			}

		_outLog.println("ClientFTP::ftp_zos_getDSNList:: EXIT");
		return true;	
		}


	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile(String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile(i_pds_lib, i_member, o_path,o_file,null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile(String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg)	throws FtpException, IOException	
		{
		String prefixStr="ClientFTP::ftp_zos_receivePDSfile:: ";
		boolean success = false;
		try
			{
			// The log level is raised for the call and restored in the finally block, and the
			// elapsed time of the transfer is logged.
			_outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: ENTER");
			long startTimeMs0=System.currentTimeMillis();
			success=ftp_zos_receivePDSfile_common(i_pds_lib, i_member, o_path,o_file, progressDlg);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: time to complete ftp_zos_receivePDSfile_common()=="+
				(endTimeMs0-startTimeMs0));
			}
		finally
			{
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: EXIT");
			_outLog.resetCurrentLogLevel();
			}
		return success;
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_receiveScreen : instance of ReceiveScreen.
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_multi(Object i_receiveScreen,String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile_multi(i_receiveScreen,i_pds_lib, i_member, o_path,o_file, null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_receiveScreen : instance of ReceiveScreen.
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_multi(Object i_receiveScreen,String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg)	throws FtpException, IOException	
		{
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_multi: method enter1");
		// Same transfer as ftp_zos_receivePDSfile, without the log level change or timing.
		boolean success=ftp_zos_receivePDSfile_common(i_pds_lib, i_member, o_path,o_file, progressDlg);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_multi: method exit");
		return success;
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_common(String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile_common(i_pds_lib,i_member,o_path,o_file,null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_common(String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg) throws FtpException, IOException	
		{
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered pdslib="+i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered imember="+i_member);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered opath="+o_path);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered ofile="+o_file);

		try
			{

			// Install.inputfileDropExt turns the local member name into the remote one; for a
			// sequential dataset the library name replaces it below.
			String src=Install.inputfileDropExt(i_member);
			String dest=o_path+File.separator+o_file;

			if (progressDlg==null)
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: progressDlg==null");
				}
			else
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: using progressDlg");
				_progressDlg=progressDlg;
				}
			
			
			//create local directory and capture time stamp of the local file

			File newdir=new File(o_path);
			// mkdir creates only the last level of o_path.
			if(!newdir.exists())
				newdir.mkdir();

			File destFile=new File(dest);
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: destFile=="+destFile);
		
			// The local file's current time stamp is kept as the fallback when no listing date
			// applies; a file that does not exist gives 0.
			long time_inmilliseconds=destFile.lastModified();

			// changing working directory:
			requestCWD(i_pds_lib);
			
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: !!! PDS_type="+PDS_type);
			
			// A CWD reply without 'partitioned' means a sequential dataset, so the library name
			// itself is fetched.
			if (!PDS_type)
				src=i_pds_lib;

			 // transmission type
			 String siteArg = "filetype=seq"; // default

			 requestSite(siteArg);

			 // setting passive mode

			 PasvInfo pasvInfo=new PasvInfo();
			 requestSetPasvMode(pasvInfo);

			 _outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			// LIST of the single member or dataset is used only for its date.
			List<String> listing=requestList(pasvInfo, src);

			for(int i=0;i<listing.size();i++) 
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common:Dir List: record="+i+" "+listing.get(i));
				}

			if (listing.size()>1)                                       
				{
				if (PDS_type)
					{//if PDS get timestamp here
					String temp=listing.get(0).trim()+"     ";
					temp=temp.substring(0,5);
					if (temp.equalsIgnoreCase("name ") && PDS_type) 
						time_inmilliseconds=getDateInMilliseconds(listing.get(1),PDS_type);
					}
				else 
					{
					//take the file data
					String temp=listing.get(0).trim()+"       ";
					temp=temp.substring(0,7);
					if (temp.equalsIgnoreCase("Volume ") && !PDS_type) 
						time_inmilliseconds=getDateInMilliseconds(listing.get(1),PDS_type);
					//set current time:
					time_inmilliseconds=System.currentTimeMillis();
					}
				}

			// A fresh PASV for RETR, since the port from the earlier PASV served the LIST data
			// connection.
			requestSetPasvMode(pasvInfo);
			requestRetrieve(pasvInfo, src, dest);

			// The local copy gets the member's host date, or the time chosen above.
			destFile.setLastModified(time_inmilliseconds);
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: destFile created, file="+destFile.toString());
							
			//inspect new downloaded file for non printable characters
			//if found display a warning

			boolean isNonPrintable=false;

			// Only an ASCII transfer with the non-printable option on is scanned; every line is
			// checked and each bad line printed in hex.
			if (ftpOptions.getTransNonPrintableFlag() && ftpOptions.getCodeSetXName().equals(TransferCodeset.ASCII))
				{
				String tempFile=destFile.toString();
				FileServiceLoadArgs args=FileService.loadFileArrayList(null,tempFile,false);
				if (args!=null)
					{
					if (args.lineList!=null)
						{
						boolean  badchar=false;
						for(int j=0;j<args.lineList.size();j++)
							{
							//full record
							String tempfull=args.lineList.get(j);

							int[] pos=new int[1];
							badchar=Util.containsNonAscii(tempfull,pos);

							if (badchar)
								{
								isNonPrintable=true;
								PrintHex.printHex(tempfull);
								}
							}
						}
					}
				}//if

			//Display message befor exiting
			if (isNonPrintable)
				{
				String tmsg="ClientFTP:ftp_zos_receivePDSfile_common:"+"\n\n"+
				"File: "+destFile.toString()+"\n\n"+
				"Contains non printable characters."+"\n\n"+
				"Integrity of file data is in question.";
				_outLog.println(tmsg);
				TroubleWidget.open(tmsg);
				}


			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: method exit");
			return true;			

			}
		finally
			{
			// Clears only a dialog passed in for this call.
			if (progressDlg!=null)_progressDlg=null;
			}
		}

	/**
	 
	 This method will be used to verify one PDS member exists on mainframe.
	 
	<i_pds_lib> : pdslib.
	<i_member> : member name or fileNmae.
	<br><br>
	@return "true" on verified
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_verifyPdsMember(String i_pds_lib, String i_member,ArrayList<String> returnArray, 
		ProgressDlgIface progressDlg )	throws FtpException, IOException	
		{
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: request entered pdslib="+i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: request entered imember="+i_member);

		boolean return_flag=false;

		try
			{
			// Install.inputfileDropExt turns the local member name into the remote one.
			String src=Install.inputfileDropExt(i_member);

			if (progressDlg==null)
				{
				_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: progressDlg==null");
				}
			else
				{
				_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: using progressDlg");
				_progressDlg=progressDlg;
				}
			
			// changing working directory:
			requestCWD(i_pds_lib);
			
			_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: !!! PDS_type="+PDS_type);
			
			// For a non-PDS the name is switched but never listed, and false is returned.
			if (!PDS_type)
				src=i_pds_lib;
				
			// transmission type

			String siteArg = "filetype=seq";

			requestSite(siteArg);

			// setting passive mode

			PasvInfo pasvInfo=new PasvInfo();

			requestSetPasvMode(pasvInfo);

			// Only a PDS is listed, with not-found and connection errors turned into an empty list
			// by requestListIgnoreNOTF.
			if (PDS_type)
				{
				List<String> listing=requestListIgnoreNOTF(pasvInfo, src);

				for(int i=0;i<listing.size();i++) 
					_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: Dir List: record="+i+" "+listing.get(i));

				// More than one line means the header plus the member entry; the member line,
				// trimmed and padded with five spaces, goes into returnArray when the header reads
				// 'Name'. One line or none still returns true, so the result tells only that the
				// library is a PDS and the listing ran.
				if (listing.size()>1)                                       
					{
					return_flag=true;
					//check if PDS type, read dates
					String temp=listing.get(0).trim()+"     ";
					temp=temp.substring(0,5);

					if (temp.equalsIgnoreCase("name ")) 
						{
						temp=listing.get(1).trim()+"     ";
						returnArray.add(temp);//send back the member's list entry
						}
					}
				else // <=1 
					{
					return_flag=true;
					}
				}
			_outLog.println("<<< ");
			_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: method exit");
			}
		finally
			{
			if (progressDlg!=null) _progressDlg=null;
			}
		return return_flag;
		}

	// Get MF file from z/OS into local filesystem.
	public String ftp_zos_getMFfile_unused(String i_pds_lib, String i_member, String o_path, String o_file) throws FtpException, IOException {
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");

		String src = Install.inputfileDropExt(i_member);
		String dest = o_path + File.separator + o_file;
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request entered pdslib=" + i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file i_name=" + i_member);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file src=" + src);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file i_name=" + o_file);
		//
		// CREATE THE DIR IF IT DOES NOT EXIST.
		//
		File newdir = new File(o_path);
		if (! newdir.exists()) {
			newdir.mkdir();
		}
		//
		// IF DUMMY EXISTED ALREADY, DO NOT DISTURB IT.
		//
		File dest_file = new File(dest);
		// A true answer from Install.isDummyStubLoaded ends the call with null before any server
		// contact.
		boolean loaded_file = Install.isDummyStubLoaded(dest_file);

		if (loaded_file) {
			return (null);
		} 
		long time_inmilliseconds = dest_file.lastModified();

		// The not-connected case is reported as returned text instead of an exception.
		if (! open_status) {
			return ("FTP is not connected");
		}

		PDS_type = false;
		//
		// requestCWD will set PDS_type depending on whether zOS confirms it is
		// a PDS.
		//
		requestCWD(i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: PDS_type=" + PDS_type);

		if (! PDS_type) {
			src = i_pds_lib;
		}
		String siteArg = "filetype=seq";
		requestSite(siteArg);
		PasvInfo pasvInfo = new PasvInfo();
		requestSetPasvMode(pasvInfo);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);
		List<String> listing = requestList(pasvInfo, src);
		// Same date choice as ftp_zos_receivePDSfile_common: a PDS member's listed date, or the
		// current time for a sequential dataset.
		if (listing.size() > 1) {
			if (PDS_type) {
				String temp = listing.get(0).trim() + "     ";
				temp = temp.substring(0, 5);
				if (temp.equalsIgnoreCase("name ") && PDS_type) {
					time_inmilliseconds = getDateInMilliseconds(listing.get(1), PDS_type);
				}
			} else {
				String temp = listing.get(0).trim() + "       ";
				temp = temp.substring(0, 7);
				if (temp.equalsIgnoreCase("Volume ") && (! PDS_type)) {
					time_inmilliseconds = getDateInMilliseconds(listing.get(1), PDS_type);
				}
				time_inmilliseconds = System.currentTimeMillis();
			}
		}
		// A fresh PASV for RETR, since the LIST data connection used the earlier port.
		requestSetPasvMode(pasvInfo);
		requestRetrieve(pasvInfo, src, dest);
		dest_file.setLastModified(time_inmilliseconds);
		_outLog.println("<<< "); // line splitting for log viewing.
		_outLog.println("ClientFTP:ftp_zos_getMFfile: method exit");
		// Null on success as on the early stub return; only the not-connected case returns text.
		return null;
	}

	public boolean ftp_zos_putMFfile_common(String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: i_path=" + i_path);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: i_file=" + i_file);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: o_file=" + o_file);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: o_member=" + o_member);

		try {
			String src = i_path + File.separator + i_file;
			// Install.inputfileDropExt gives the remote member name from o_member.
			String dest = Install.inputfileDropExt(o_member);
			PDS_type = false;
			//
			// requestCWD will set PDS_type depending on whether zOS confirms it is
			// a PDS.
			//
			requestCWD(o_file);
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: PDS_type=" + PDS_type);

			if (! PDS_type) {
				dest = o_file;
			} else {
				// Member names are checked locally by ValFileName with an eight-character limit; a
				// returned message refuses the name before anything is stored.
				ValFileName valFile = new ValFileName();
				String msg = valFile.validateNameMsgoff(null, dest, 8);

				if (msg != null) {
					throw new CWDCommandFailed(msg);
				}
			}
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: came back from CWD " + "_respCode=" + _respCode);
			//
			// If we get here, we can continue with the send.
			//
			String siteArg = "filetype=seq ispfstats";
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			if (! PDS_type) // ! PDS
			{
				// A sequential target is first looked up with NLST so an existing dataset is not
				// replaced without asking.
				int l_size = 0;
				try {
					List<String> listing = requestNameList(pasvInfo, o_file);
					String[] list_array = listing.toArray(new String[0]);
					l_size = listing.size();
				} catch (FtpException ee) {
					String emsg = ee.toString();
					_errLog.println('!' + emsg + '!');
					emsg = emsg.trim();
					// A 550 "No data sets found." reply means the dataset does not exist yet, so
					// the store goes ahead.
					if (emsg.endsWith("550 No data sets found.")) {
						l_size = 0;
					} else {
						throw new FtpException(emsg, ee);
					}
				}

				if (l_size != 0) {
					Shell shell = null;
					// Without a progress dialog a modal shell is made under the main window and
					// disposed after the question; with one, the dialog's own shell is used and
					// left open.
					if (progressDlg == null) {
						shell = new Shell(Install.mainGui.shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
					} else {
						shell = progressDlg.getDialogShell();
					}
					AcceptDialog acceptDialog = new AcceptDialog(shell, SWT.NONE, "Replace", "Duplicate DSN exists on z/OS, would you like to replace it?"
							+ System.lineSeparator() + "(Careful, if you choose 'Replace', the old file will be lost.)");
					TroubleWidget.open(shell, "Caution! A duplicate DSN exists on z/OS." + Util.twoLineSeparator()
							+ "On the next dialog, select 'Replace' or 'Cancel' to process this action." + System.lineSeparator()
							+ "(Careful, you will not be given a second chance)");
					acceptDialog.open();
					if (progressDlg == null) {
						shell.dispose();
					}
					// Any answer other than Replace ends the call with TransferCancelled.
					if (! acceptDialog.hitYes()) {
						throw new TransferCancelled("Transfer cancelled by the user.");
					}
					dest = o_file;
				}
				if (progressDlg != null) {
					_outLog.println("ClientFTP:ftp_zos_putMFfile_common: using progressDlg");
					_progressDlg = progressDlg;
				}
				// CWD and PASV are repeated after the name listing, whose data connection used the
				// earlier passive port.
				requestCWD(o_file);
				requestSetPasvMode(pasvInfo);
			} else // PDS
			{
				if (progressDlg != null) {
					_outLog.println("ClientFTP:ftp_zos_putMFfile_common: using progressDlg");
					_progressDlg = progressDlg;
				}
			}
			boolean isNonPrintable = false;
			// A text transfer with codeset 'A' and the option on is scanned line by line before
			// anything is sent.
			if (ftpOptions.getTransNonPrintableFlag() && ftpOptions.getCodeSetXName().equals("A")) {
				String tempFile = src;
				FileServiceLoadArgs args = FileService.loadFileArrayList(null, tempFile, false);
				if (args != null && args.lineList != null) {
					for (int j2 = 0; j2 < args.lineList.size(); j2++) {
						String tempfull = args.lineList.get(j2);
						int[] pos = new int[1];
						boolean badchar = Util.containsNonAscii(tempfull, pos);
						if (badchar) {
							isNonPrintable = true;
							PrintHex.printHex(tempfull);
						}
					}
				}
			}
			String srcfile = _respCode.toString();
			if (isNonPrintable) {
				String msg = "ClientFTP" + ":" + "ftp_zos_putMFfile_common:\n" + "\n File: " + srcfile + "\n" + "\nContains non printable characters."
						+ "\n" + "\nIntegrity of file data is in question." + "\n"
						+ "\nSelect 'YES' to continue with transfer, 'NO' to terminate the transfer.";
				_outLog.println(msg);
				String title = "Action required";
				Shell nullShell = null;
				//  show a message, do they want to continue
				YesNoDialog dialog = new YesNoDialog(MainGui.display, nullShell, SWT.NONE, title, msg, "   &Yes   ", "   &No   ", true,
						SWT.ICON_WARNING);
				dialog.open();
				// A Yes opens a second confirmation whose answer replaces the first; a No at
				// either step ends in TransferInfoMsg.
				if (dialog.getHitYes()) {
					String msg2 = "Are you sure you want to do this transfer to z/OS? \n" + "\nFile: " + srcfile + "\n" + "\nIf you do so, the unprintable characters may be lost."
							+ "\n" + "\nSelect 'YES' to do the transfer, 'NO' to terminate the transfer."
							+ "\n\nBe careful, you will not get a second chance.";
					dialog = new YesNoDialog(MainGui.display, nullShell, SWT.NONE, title, msg2, "   &Yes   ", "   &No   ", true,
							SWT.ICON_WARNING);
					dialog.open();
				}
				if (! dialog.getHitYes()) { // answer was no to do the transfer
					String msg2 = "\n\nClientFtp: Transfer terminated due to user request.";
					_outLog.println(msg2);
					throw new TransferInfoMsg(msg2);
				}
			}
			boolean unique = false;
			// STOR, not STOU, so the dataset or member keeps the given name.
			requestStoreFile(pasvInfo, src, dest, siteArg, unique);
			_outLog.println("<<< "); // line splitting for log viewing.
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: method exit");
		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	public boolean ftp_zos_putMFfile(String i_path, String i_file, String o_file, String o_member) throws FtpException, IOException {
		return ftp_zos_putMFfile(i_path, i_file, o_file, o_member, null);
	}

	public boolean ftp_zos_putMFfile(String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		boolean success = ftp_zos_putMFfile_common(i_path, i_file, o_file, o_member, progressDlg);

		_outLog.println("ClientFTP:ftp_zos_putMFfile: method exit");
		return success;
	}

	public boolean ftp_zos_putMFfile_multi(Object i_sendScreen, String i_path, String i_file, String o_file, String o_member) throws FtpException, IOException {
		return ftp_zos_putMFfile_multi(i_sendScreen, i_path, i_file, o_file, o_member, null);
	}

	public boolean ftp_zos_putMFfile_multi(Object i_sendScreen, String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		boolean success = ftp_zos_putMFfile_common(i_path, i_file, o_file, o_member, progressDlg);

		_outLog.println("ClientFTP:ftp_zos_putMFfile_multi: method exit");
		return success;
	}

	/**
	 * Use CWD(o_file) to determine if its a PDS.
	 * @param o_file "'pri.sec.where'"
	 * @return whether its a PDS.
	 * @throws FtpException
	 * @throws IOException
	 */
	public boolean ftp_zos_isPDS(String o_file) throws FtpException, IOException {
		final String prefixStr = "ClientFTP::ftp_zos_isPDS:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
			long startTimeMs0 = System.currentTimeMillis();
			PDS_type = false;
			String temp_file = o_file;
			// Names without a leading quote are wrapped in quotes before the CWD.
			if (! temp_file.startsWith("'")) {
				temp_file = '\'' + temp_file + '\'';
			}
			// A CWD failure throws CWDCommandFailed after PDS_type was set, so the return below is
			// not reached; on success the server's working directory is now this name.
			requestCWD(temp_file);
			long endTimeMs0 = System.currentTimeMillis();
			_outLog.println(prefixStr + "time to complete=" + (endTimeMs0 - startTimeMs0));
			_outLog.println("ClientFTP:ftp_zos_isPDS: PDS_type=" + PDS_type);
		} finally {
			_outLog.resetCurrentLogLevel();
		}
		return PDS_type;
	}

	public boolean ftp_zos_fileExists(String remoteFileName, TransferDialog trDialog) throws FtpException, IOException {

		_outLog.println("ClientFTP:ftp_zos_fileExists: enter, remoteFileName=" + remoteFileName);

		File tempDirName = Install.tempDir;

		boolean refresh_PDSList = true;

		if (! tempDirName.exists()) {
			tempDirName.mkdir();
		}

		// Fixed name under Install.tempDir, shared by every call.
		String tempListName = Install.tempDir.toString() + File.separator + "temp.zos.filelist.txt";

		File tempListFile = new File(tempListName);
		if (tempListFile.exists()) {
			tempListFile.delete();
		}
		if (refresh_PDSList) {
			boolean success_flag = false;

			String fileListFilter = remoteFileName;
			// The name, passed through Install.inputfileDropExt and quoted, is the listing prefix;
			// the full name given is the filter.
			String t_remoteName = '\'' + Install.inputfileDropExt(dropQuotes(remoteFileName)) + '\'';
			try {
				success_flag = ftp_zos_getPDScreateList(t_remoteName, fileListFilter, tempListName, trDialog);
			} catch (FtpException ex) {
				return false;
			}
			// Existence is judged by a non-empty list file, not by the return value; an
			// FtpException counts as not found.
			success_flag = (tempListFile.length() > 0);
			return (success_flag);
		}

		_outLog.println("ClientFTP:ftp_zos_fileExists: exit PDS_type=" + PDS_type);
		return (false);
	}

	private String dropQuotes(String i_string) {
		if (i_string == null) {
			return "";
		}
		// Only a matching pair is removed: 'A.B' in quotes becomes A.B, a name with only a leading
		// quote stays as it is, and two quotes alone become an empty name.
		if ((i_string.length() >= 2) && (i_string.charAt(0) == quote) && (i_string.charAt(i_string.length() - 1) == quote)) {
			i_string = i_string.substring(1, i_string.length() - 1);
		}
		return i_string;
	}

	public boolean ftp_zos_subToJes(String i_path, String i_file, String o_member) throws FtpException, IOException {
		return ftp_zos_subToJes(i_path, i_file, o_member, null);
	}

	public boolean ftp_zos_subToJes(String i_path, String i_file, String o_member, ProgressDlgIface progressDlg) throws FtpException, IOException {

		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_subToJes: request entered");
		_outLog.println("ClientFTP:ftp_zos_subToJes: request i_path=" + i_path);
		_outLog.println("ClientFTP:ftp_zos_subToJes: request i_file=" + i_file);
		_outLog.println("ClientFTP:ftp_zos_subToJes: request o_file=" + o_member);
		try {
			String src = i_path + File.separator + i_file;

			if (progressDlg == null) {
				_outLog.println("ClientFTP:ftp_zos_subToJes: progressDlg==null");
			} else {
				_outLog.println("ClientFTP:ftp_zos_subToJes: using progressDlg");
				_progressDlg = progressDlg;
			}
			String dest = o_member;
			// filetype=jes makes the server hand the stored content to JES as a job instead of
			// writing a dataset; dest is the name sent with STOR.
			String siteArg = "filetype=jes";
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_subToJes: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);
			_outLog.println("ClientFTP:ftp_zos_subToJes:requestStore: src=" + src + " dest=" + dest);
			requestStoreFile(pasvInfo, src, dest, siteArg, false);
			// The completion reply left in _respCode, logged here, holds the server's text about
			// the submitted job.
			_outLog.println("ClientFTP:ftp_zos_subToJes: ---> _respCode.str=" + System.getProperty("line.separator") + _respCode.str);
			_outLog.println("ClientFTP:ftp_zos_subToJes: method exit");
			_outLog.println("< "); // line splitting for log viewing.

		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	public boolean ftp_zos_listJesQue(String i_path) throws FtpException, IOException {
		return ftp_zos_listJesQue(i_path, null);
	}

	public boolean ftp_zos_listJesQue(String i_path, ProgressDlgIface progressDlg) throws FtpException, IOException {

		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_listJesQue: request entered");
		_outLog.println("ClientFTP:ftp_zos_listJesQue: request i_path=" + i_path);
		try {
			if (progressDlg == null) {
				_outLog.println("ClientFTP:ftp_zos_listJesQue: progressDlg==null");
			} else {
				_outLog.println("ClientFTP:ftp_zos_listJesQue: using progressDlg");
				_progressDlg = progressDlg;
			}

			String siteArg = "filetype=jes";
			// JES mode makes the LIST below return jobs instead of datasets.
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_listJesQue: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			int secs = 0;
			_outLog.println("ClientFTP:ftp_zos_listJesQue: **** Sleeping for " + secs + " seconds. ***");
			try {
				Thread.sleep(secs * 0);
			} catch (InterruptedException e) {
			}
			// The LIST uses the port from this second PASV; the first is not connected to.
			requestSetPasvMode(pasvInfo);

			String path = null;
			List<String> listing = requestList(pasvInfo, path);
			String[] list_array = listing.toArray(new String[0]);
			// The level read at connect time picks the parser; both write stub files and the job
			// list under i_path.
			if (getJesinterfacelevel() == '1') { // JES interface level 1
				loadJesNames1(list_array, i_path); // parm is where these files are created at
			} else {
				loadJesNames2(list_array, i_path);
			}
			_outLog.println("ClientFTP:ftp_zos_listJesQue: ---> _respCode.str=" + System.getProperty("line.separator") + _respCode.str);
			String str = ListToString(listing);
			_outLog.println("ClientFTP:ftp_zos_listJesQue: >>>> Returned JES Held Queue:" + System.getProperty("line.separator") + str);
		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	// Fills in placeholder fields for JES interface level 1 listings, then writes job files and the job list.
	public void loadJesNames1(String[] list_array, String i_path) { // parm is where these files are
																	// created at.
		String temp = "";
		for (int i = 0; i < list_array.length; i++) // every jobkey
		{
			// Lines with six or more words are reshaped by inserting placeholders: words A B C D E
			// F become A B Uid? C Status? RC=? D E F, nine words, so the word at index 6 is the
			// fourth one given. Shorter lines are left as they are.
			ArrayList<String> jarray = ParseEztString.parseWords(list_array[i], ' ');
			if (jarray.size() >= 6) {
				jarray.add(2, "Uid?"); // force it
				jarray.add(4, "Status?"); // shift from pos 4 to pos 5
				jarray.add(5, "RC=?");
				temp = "";
				for (int j = 0; j < jarray.size(); j++) {
					temp += jarray.get(j) + " ";
				}
				list_array[i] = temp;
				// Stub name from words 0, 1 and 3 after insertion: A_B_C in the example above.
				String filename = jarray.get(0) + '_' + jarray.get(1) + '_' + jarray.get(3);
				if (! filename.toString().equalsIgnoreCase("No_jobs_found")) {
					File new_file = new File(i_path + File.separator + filename);
					// An existing stub is kept, so a job already known locally is not rewritten.
					if (! new_file.exists()) {

						createJobFile(new_file, list_array, i); // i=job_num, the record has
																// everything in it.

					}
				}
				CommitPrgChanges commit = new CommitPrgChanges();
				String job_list = i_path + File.separator + Install.jesJobsList;
				File job_file = new File(job_list);

				// The job list is deleted and rewritten from the whole array after each reshaped
				// line; the last write has every line, reshaped where it had six words or more.
				job_file.delete();

				commit.writeArrayToFile(null, list_array, job_list);
			}
		}
	}
    /**
     * ********************************************************* Name:
     * loadJesNames2 Purpose: Creates a stub file in <code>i_path</code> for
     * each job listed in <code>list_array</code> and writes the job list
     * file. @param list_array @param i_path
     *********************************************************
     */
    public void loadJesNames2(String[] list_array, String i_path) {
        for (int i = 1; i < list_array.length; i++) {
            // Starts at 1, skipping the header line; each line's words 0, 1 and 3 name its stub.
            ArrayList<String> jarray = ParseEztString.parseWords(list_array[i], ' ');
            StringBuilder filename = new StringBuilder(jarray.get(0)).append('_')
                    .append(jarray.get(1)).append('_').append(jarray.get(3));
            if (!filename.toString().equalsIgnoreCase("No_jobs_found")) {
                File new_file = new File(i_path + File.separator + filename);
                // If file does not exist, create one
                if (!new_file.exists()) {
                    // write the file
                    createJobFile(new_file, list_array, i);
                }
            }
            // The job list is rewritten from the full array, header included, on each pass.
            CommitPrgChanges commit = new CommitPrgChanges();
            String job_list = i_path + File.separator + Install.jesJobsList;
            File job_file = new File(job_list);
            job_file.delete();
            commit.writeArrayToFile(null, list_array, job_list);
        }

    } // end loadJesNames2

    /**
     * ********************************************************* Name:
     * ftp_zos_retrJesQue Purpose: Retrieves one output JOB from the JES Queue.
     *
     * @param shell
     * @param i_path
     * @param job_name
     * @return
     * @throws FtpException
     * @throws java.io.IOException
     * @throws TransferInfoMsg
     *********************************************************
     */
    public boolean ftp_zos_retrJesQue(final Shell shell, String i_path,
            final String job_name)
            throws FtpException, IOException, TransferInfoMsg {
        return ftp_zos_retrJesQue(shell, i_path, job_name, null);
    }
    public boolean ftp_zos_retrJesQue(final Shell shell, String i_path,
            final String job_name, ProgressDlgIface progressDlg)
            throws FtpException, IOException, TransferInfoMsg {

        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_retrJesQue: request entered i_path="
                + i_path + " job_name=" + job_name);

        try {
            if (progressDlg != null) {
                _progressDlg = progressDlg;
            }

            /*
         * quit and do nothing if the selected node is not a job output queue
             */
            if (!job_name.toLowerCase().endsWith("_output")) {
                // Only names ending in _output, in any case, are job output queues; anything else
                // shows a message and returns false with no server contact.
                TroubleWidget.open(shell, "The current selection is not an output queue"
                        + System.lineSeparator() + "Nothing will be retrieved.");
                return false;
            }
            // The local entry for the job is either a stub file from the listing or a folder from
            // an earlier retrieve.
            String jesFile = i_path + File.separator + job_name;
            _outLog.println("ClientFTP:ftp_zos_retrJesQue: request entered jesFile=" + jesFile);

            HistoryFileManager historyManager = new HistoryFileManager();
            final boolean trim = true, fix_separator = false;
            int nofiles = 0;
            File[] dir_files = null;
            if (new File(jesFile).isDirectory()) {
                // already retrieved before: take the spool file count from the job list
                dir_files = new File(jesFile).listFiles();
                String job_list = i_path + File.separator + Install.jesJobsList;
                // The job list must hold a line whose first two words, joined by '_', start
                // job_name; with nine words, as loadJesNames1 produces, the spool file count is
                // word 6.
                String[] listArray = historyManager.loadFileStringArray(null, job_list, trim, fix_separator);
                if (listArray.length <= 0) {
                    String msg = "ClientFtp: " + Install.jesJobsList
                            + " is empty. Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }
                boolean found = false;
                for (int i1 = 0; i1 < listArray.length; i1++) {
                    ArrayList<String> tempArray = ParseEztString.parseWords(listArray[i1], ' ');
                    String tempName = tempArray.get(0) + "_" + tempArray.get(1);
                    if (job_name.startsWith(tempName)) {
                        if (tempArray.size() == 9) {
                            nofiles = Integer.valueOf(tempArray.get(6));
                        }
                        // A count of 0 returns true at once: there is nothing to fetch for a
                        // folder already made.
                        if (nofiles == 0) {
                            return true;
                        }
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    String msg = "ClientFtp: Job " + job_name + " is not in " + Install.jesJobsList
                            + " Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }

            }
            if (new File(jesFile).isFile()) {
                /*
         * ****************************************************************
         * A stub file holds the job entry; read the spool file count from
         * it and leave without contacting the host if there is nothing
         * to retrieve.
                 */
                String[] dummyArray = historyManager.loadFileStringArray(null, jesFile, trim, fix_separator);
                if (dummyArray.length == 0) {
                    _outLog.println("ClientFTP:ftp_zos_retrJesQue: invalid path name");
                    return false;
                }
                // The stub text is the tag word plus the job line, so a ten-word line puts the
                // spool count at word 7, one place after its index in the job list.
                ArrayList<String> countArray = ParseEztString.parseWords(dummyArray[0], ' ');
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: dummyArray.size()=" + countArray.size());

                if (countArray.size() == 10) {
                    nofiles = Integer.valueOf(countArray.get(7));
                }
                // A zero count, or a line of another length, returns false with no server contact.
                if (nofiles == 0) {
                    return false;
                }
            }
            /*
       * Set filetype to "jes"
             */
            final String siteArg = "filetype=jes";
            // JES mode, so LIST and RETR below act on the job's spool files.
            requestSite(siteArg);
            PasvInfo pasvInfo = new PasvInfo();
            requestSetPasvMode(pasvInfo);

            _outLog.println("ClientFTP:ftp_zos_retrJesQue: >>>> PASV host=" + pasvInfo.host
                    + ":" + pasvInfo.port);

            int secs = 0;
            // Underscores turn into spaces so job_name splits into words; word 1 is the job id
            // used in every host request below.
            String temp_job = job_name.replace('_', ' ');
            ArrayList<String> jobArray = ParseEztString.parseWords(temp_job, ' ');
            File jesPathX = new File(i_path);
            File jesFileX = new File(jesFile);
            File jesFileY = new File(jesFile + '~');
            // A leftover '~' entry from an earlier attempt is removed first.
            if (jesFileY.exists()) {
                FileService.recursiveDeleteDirs(jesFileY);
            }
            String out_file = jobArray.get(1);
            /*
       * the stub file is moved aside under the same name with a trailing ~
       * and a folder is created in its place for the spool files.
             */
            String new_file = null;
            // First retrieve: the stub is renamed with a trailing '~' and a folder takes its name,
            // so the stub can be put back if nothing is fetched.
            if (dir_files == null) {
                jesFileX.renameTo(jesFileY);
                jesFileX.mkdir();
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: created folder=" + jesFileX);
            }
            ArrayList<String> ddnames = new ArrayList<String>(0);

            /*
       * jesinterfacelevel '2': the host lists the dd names of the job
             */
            if (getJesinterfacelevel() == '2') {
                // Level 2: LIST of the job id returns its spool files; lines from index 4 up to
                // the one before last are spool entries, and each becomes a name
                // word0.ddname.word1.word2.
                String dirArg = jobArray.get(1);
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: dirArg=" + dirArg);
                List<String> listing = requestList(pasvInfo, dirArg);
                String[] list_array = listing.toArray(new String[0]);
                int fileno = 0;
                for (int j0 = 4; j0 < list_array.length - 1; j0++) {
                    // ' N/A ' is removed, and a five-word line gets 'x' at index 2 so the ddname
                    // reaches index 4 as in six-word lines. '001 S1 P1 A DD1 500' gives
                    // 001.DD1_____.S1.P1; '001 S1 A DD1 500' gives 001.DD1_____.S1.x.
                    list_array[j0] = list_array[j0].replace(" N/A ", "");
                    ArrayList<String> statusArray = ParseEztString.parseWords(list_array[j0], ' ');
                    if (statusArray.size() == 5) {
                        statusArray.add(2, "x");
                    }
                    String tempdd = statusArray.get(4);
                    // The ddname is padded with '_' to eight characters, so DD1 becomes DD1_____.
                    while (tempdd.length() < 8) {
                        tempdd += '_';
                    }
                    statusArray.set(4, tempdd);
                    tempdd = "";
                    tempdd += statusArray.get(0);
                    tempdd += "." + statusArray.get(4);
                    tempdd += "." + statusArray.get(1);
                    tempdd += "." + statusArray.get(2);
                    ddnames.add(tempdd);
                }
            }

            /*
       * ****************************************************************
       * jesinterfacelevel '1': the spool files are numbered
       * out_file.1 .. out_file.nofiles
             */
            if (getJesinterfacelevel() == '1') {

                // Level 1: names are the job id plus .1 to .nofiles; for a count of 3 and id J1
                // they are J1.1, J1.2 and J1.3.
                for (int j1 = 0; j1 < nofiles; j1++) {
                    new_file = out_file + '.' + (j1 + 1);
                    ddnames.add(new_file);
                }
            }

            // On a repeat retrieve, spool files already present with a non-empty .lst are taken
            // out of the choices; an empty .lst is deleted and offered again. A local file
            // starting with the name but with no such .lst also removes it. k steps back after
            // each removal so no entry is skipped.
            if (dir_files != null) {
                for (int k = 0; k < ddnames.size(); k++) {
                    String temp1 = ddnames.get(k);
                    String temp2 = "";
                    for (int k2 = 0; k2 < dir_files.length; k2++) {
                        temp2 = Install.inputfileName(dir_files[k2].toString());
                        if (temp2.startsWith(temp1)) {
                            String tempPath = Install.inputPathDrop(dir_files[k2].toString());
                            File temp2File = new File(tempPath + File.separator + temp1 + ".lst");
                            if (temp2File.exists()) {
                                if (temp2File.length() == 0) {
                                    temp2File.delete();
                                } else {
                                    ddnames.remove(k);
                                    k--;
                                }
                            } else {
                                ddnames.remove(k);
                                k--;
                            }
                            break;
                        }
                    }
                }
            }

            String[] jfileList = new String[ddnames.size()];
            for (int k = 0; k < ddnames.size(); k++) {
                jfileList[k] = ddnames.get(k);
            }
            // Nothing left to offer: a first-time folder is removed and the stub put back before
            // TransferInfoMsg.
            if (jfileList.length <= 0) {
                String msg = "ClientFtp: Selection list for " + job_name
                        + " is empty, transfer terminated.";
                if (dir_files == null) {
                    jesFileX.delete();
                    jesFileY.renameTo(jesFileX);
                }
                throw new TransferInfoMsg(msg);
            }

            // Choices go to a temporary file next to the job entry; the selection dialog opens it,
            // and the checked entries are read back from it afterwards.
            File temp_fileList = new File(jesFile.toString() + ".tmp~");
            temp_fileList.delete();
            FileService.copyBufferToFile(jfileList, temp_fileList);
            try {
                if (progressDlg != null) {
                    // The progress dialog is hidden while the selection dialog is open and shown
                    // again in the finally block.
                    progressDlg.setVisible(false);
                }
                boolean update = true, verify = false, archive = false;
                String statusMsg = "Receive " + job_name + " from z/OS JES Queue";
                String actionStr = " Retrieve ";
                String actionTip = "Button retrieves all checked JOB Spool files from the z/OS JES Queue. The unchecked files are not retrieved.";
                ButtonSelectionDialog selectionDialog
                        = new ButtonSelectionDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, statusMsg);
                selectionDialog.setAction_button(actionStr);
                selectionDialog.setAction_button_tip(actionTip);
                boolean retrieve_Jes = selectionDialog.openAddOff(temp_fileList.toString());
                // Cancel removes the temp list and restores the stub as for an empty choice list.
                if (!retrieve_Jes) {
                    temp_fileList.delete();
                    // put the previous stub file back in place
                    if (dir_files == null) {
                        jesFileX.delete();
                        jesFileY.renameTo(jesFileX);
                    }
                    String msg = "No jobs selected. Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }
            } finally {
                if (progressDlg != null) {
                    progressDlg.setVisible(true);
                }
            }
            // The selected names are read back from the same temp file, trimmed.
            String[] jobList = historyManager.loadFileStringArray(shell, temp_fileList.toString(), true, false);
            if (jobList.length <= 0) {
                String msg = "ClientFtp: Selection list for " + job_name
                        + " is empty, transfer terminated.";
                temp_fileList.delete();
                if (dir_files == null) {
                    jesFileX.delete();
                    jesFileY.renameTo(jesFileX);
                }
                throw new TransferInfoMsg(msg);
            }
            boolean good_receive = false;
            try {
                // Transfer all selected ddnames
                for (int j1 = 0; j1 < jobList.length; j1++) {
                    String jesarg = "";
                    if (getJesinterfacelevel() == '2') {
                        // Host names for spool files: level 2 uses the job id and the first three
                        // characters of the chosen name, e.g. J1.001; level 1 uses the job id and
                        // the chosen name's extension from Install.getExtension.
                        jesarg = jobArray.get(1) + '.' + Install.inputfileName(jobList[j1]).substring(0, 3);
                    } else {
                        jesarg = jobArray.get(1) + '.' + Install.getExtension(jobList[j1]);
                    }
                    if (progressDlg != null) {
                        // A stop request ends the loop before the next file; files already fetched
                        // stay.
                        if (progressDlg.getStopFlag()) {
                            String msg = "File Transfer has been Stopped"
                                    + Util.twoLineSeparator()
                                    + "The remaining files will not be received";
                            throw new TransferStopped(msg);
                        }
                        progressDlg.updateProgress(0);
                        progressDlg.updateStatus("Receiving:  "+jesarg);
                        progressDlg.enableStop(true);
                    }

                    // Each file lands in the job folder as the chosen name plus .lst.
                    new_file = jesFile + File.separator + jobList[j1] + ".lst";

                    // Each spool file gets its own PASV, since one passive port serves one data
                    // connection.
                    requestSetPasvMode(pasvInfo);
                    // ASCII codeset for spool text, set before each retrieve.
                    setTransferCodesetOptions(TransferCodeset.ASCII);
                    /*
           * **************************************************************
           * retrieve the spool file into <ddname>.lst
           * **************************************************************
                     */
                    requestRetrieve(pasvInfo, jesarg, new_file);
                }
                /*
       * Successful Job retrieval
                 */
                good_receive = true;
                return true;

            } finally {
                // On any exit from the transfer loop the folder and its parent get the current
                // time, and the '~' stub copy and the temp list are deleted.
                long time_stamp = System.currentTimeMillis();

                jesFileX.setLastModified(time_stamp);
                jesPathX.setLastModified(time_stamp);
                /*
         * Remove tilde folder
                 */
                jesFileY.delete();
                /*
         * Remove temporary list
                 */
                temp_fileList.delete();
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: * exit *");

            }

        } finally {
            if (progressDlg != null) {
                _progressDlg = null;
            }
        }
    } // end ftp_zos_retrJesQue
    //

    /**
     * ********************************************************* Name:
     * ftp_zos_delSeqFile Purpose: deletes seq dataset on zos-host: @param
     * i_seqfile @return true
     * *********************************************************
     */
    public boolean ftp_zos_delSeqFile(String i_seqfile) throws FtpException, IOException {
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: request entered file=" + i_seqfile);
        /*
     * Set filetype to "seq"
         */
        String siteArg = "filetype=seq";
        // filetype=seq so DELE acts on a dataset.
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:ftp_zos_delSeqFile: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            // secs * 100 gives a pause of 100 ms before DELE; the PASV above is not connected to.
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: request i_seqfile=" + i_seqfile);
        // The name goes to DELE as given, so the caller supplies any quotes.
        requestDeleteFile(i_seqfile);
        _outLog.println(" ");
        return true;
    }// end ftp_zos_delSeqFile

    /**
     * ********************************************************* Name:
     * ftp_zos_delPdsdMember Purpose: deletes a PDS member on zos-host: @param
     * i_pdsLib @param i_pdsMember @return true
     * *********************************************************
     */
    public boolean ftp_zos_delPdsdMember(String i_pdsLib, String i_pdsMember)
            throws FtpException, IOException {
        // The member is named as LIB(MEMBER) in quotes, e.g. 'HLQ.SRC(ABC)', a fully qualified
        // reference for DELE.
        String pdsWithMember = "'" + i_pdsLib + "(" + i_pdsMember + ")" + "'";
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:delPdsdMember: request entered member=" + pdsWithMember);
        /*
     * Set filetype to "seq"
         */
        String siteArg = "filetype=seq";
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);

        _outLog.println("ClientFTP:delPdsdMember: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:delPdsdMember: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            // Same 100 ms pause as ftp_zos_delSeqFile before DELE.
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        requestDeleteFile(pdsWithMember);
        _outLog.println(" ");
        return true;
    }//end ftp_zos_delPdsdMember

    /**
     * ********************************************************* Name:
     * ftp_zos_delJesQue Purpose: deletes one jes job from the zos-host's que
     *
     * @param i_path
     * @param job_name
     * @return true
     * @throws melleRo.FtpException
     * @throws java.io.IOException *
     *********************************************************
     */
    public boolean ftp_zos_delJesQue(String i_path, String job_name)
            throws FtpException, IOException {
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request entered");
        /*
     * Set filetype to "jes"
         */
        String siteArg = "filetype=jes";
        // JES mode, so DELE takes a job id.
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:ftp_zos_delFromJes: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        // job_name is split on '_' and word 1 is the job id, so NAME_J1_x gives J1.
        String temp_job = job_name.replace('_', ' ');
        ArrayList<String> jobArray = ParseEztString.parseWords(temp_job, ' ');
        String jesarg = jobArray.get(1);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request i_path=" + i_path);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request job_name=" + job_name);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request jesarg=" + jesarg);
        // A second PASV before DELE; neither port is connected to.
        requestSetPasvMode(pasvInfo);
        requestDeleteFile(jesarg);
        _outLog.println(" ");
        return true;

    } // end ftp_zos_DelJesQue

    /**
     * ********************************************************* Name:
     * createJobFile Purpose: Creates host filename<br>
     *
     * @param newfile
     * @param list_array
     * @param i
     *********************************************************
     */
    public void createJobFile(File newfile, String[] list_array, int i) {
        try {
            // A createNewFile failure is only logged; the writer below creates or truncates the
            // file and a failure there is a RuntimeException.
            newfile.createNewFile();
        } catch (IOException e1) {
            _errLog.println(StackTrace.toString(e1));
        }

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileOutputStream(newfile), true);
        } catch (IOException e) {
            _errLog.println("ClientFtp:createJobFile: can't open " + newfile + " file");
            throw new RuntimeException("An unrecoverable error has occurred.");
        }

        // The stub holds the tag word plus the job line, which ftp_zos_retrJesQue later reads back
        // for the spool file count.
        pw.println("<jes!<?>!stub> " + list_array[i]);
        pw.flush();
        pw.close();

    } // end createJobFile

    /**
     * ********************************************************* Name:
     * ftp_zos_close Purpose: Closes connection to Ftp zos-host: @return boolean
     *********************************************************
     */
    public boolean ftp_zos_close() throws FtpException, IOException {
        String str = "Hello\r\nLine 2\r\nLine 3 Line 3\r\n";

        try {
            // Only the control connection is closed, with no QUIT; true unless close throws, in
            // which case the error is logged and false returned.
            if (_ioConnection != null) {
                _outLog.println("ClientFTP:ftp_zos_close - Closing socket connection.");
                _ioConnection.close();
            }
            return true;
        } catch (IOException ee) {
            _errLog.println("ClientFTP:ftp_zos_close - Could not close socket.");
        }
        return false;
    }

    public void testMembers(String[] args) throws FtpException, IOException {
        String str = "Hello\r\nLine 2\r\nLine 3 Line 3\r\n";
        List<String> nlist = getLinesFromResponse(str);
        int cnt = 0;
        for (String elem : nlist) {
            _outLog.println("Line " + cnt++ + ": " + elem);
        }
        String jname = "255";
        // '255' has no space, so jn is null.
        String jn = getJesJobName(jname);
        _outLog.println("jn=" + jn);

    }

    public void main(String[] args) {
    }

    /**
     * **************************************************** Name: getFtpLoginStamp
     * Purpose: returns the ftpLoginStamp. @return ftpLoginStamp
     * *****************************************************
     */
    public String getFtpLoginStamp() {
        // 'Not Connected' until a connect method reads the greeting.
        return ftpLoginStamp;
    }

    public void setFtpLoginStamp(String i_ftpLoginStamp) {
        ftpLoginStamp = i_ftpLoginStamp;
    }

    /**
     * ********************************************************* Name:
     * getJesinterfacelevel Purpose: This returns the interface level version of
     * jes @return
     *********************************************************
     */
    public char getJesinterfacelevel() {
        // '1' unless a z/OS connect found level 2 in the STAT reply.
        return jesinterfacelevel;
    }

    public void setJesinterfacelevel(char i_jesinterfacelevel) {
        this.jesinterfacelevel = i_jesinterfacelevel;
    }

    public void setTransferNonPrintableFlag(Boolean i_nonprintable_flag) {
        // When true, ASCII downloads and uploads are scanned for non-ASCII characters with a
        // warning or confirmation shown; dataset name listings drop such names whatever this flag
        // says and use it only for the warning.
        ftpOptions.setTransNonPrintableFlag(i_nonprintable_flag);
    }

    /**
     * ********************************************************* Name:
     * getFtpOptions Purpose: This returns the ftpOptions. @return
     *********************************************************
     */
    public FtpOptions getFtpOptions() {
        // The same object supplies every codeset command, so changes made through it apply from
        // the next transfer.
        return ftpOptions;
    }

    public boolean isInterpolate_isOn() {
        return interpolate_isOn;
    }

    public void setInterpolate_isOn(boolean interpolate_isOn) {
        this.interpolate_isOn = interpolate_isOn;
    }
	
	/***********************************************************************************
	 * getDataResponse
	 * @param sslSock
	 * @param sslSockFact
	 * @param host
	 * @param port
	 * @throws IOException 
	 *********************************************************************************
	 *********************************************************************************/		
	private String getDataResponse(
		final SSLSocket sslSock,
		SSLSocketFactory sslSockFact,
		final String host,
		final String port
	) throws IOException {
		final String prefixStr="ClientFTP::getDataResponse:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println("ClientFTP::getDataResponse:: ENTER");
		// A non-numeric port throws NumberFormatException before any socket is made.
		int dport=Integer.parseInt(port);
		try (
			final SSLSocket sslDataSock=(SSLSocket)(sslSockFact.createSocket(host,dport));
		) {
			
			//------------------------------------------------
			// Read and return response from server over
			// TLS/SSL 'data' session (channel).
			//------------------------------------------------
			final InputStream      ssl_istream=sslDataSock.getInputStream();
			final InputStreamReader ssl_isReader=new InputStreamReader(ssl_istream);
			final BufferedReader    ssl_br=new BufferedReader(ssl_isReader);
			//--------------------------------------------------------------
			// Let the data socket reuse the session of the control socket
			//--------------------------------------------------------------
			
			SSLSessionReuse.prepareDataSocket(sslSock,sslDataSock);
			//--------------------------------------------------------------
			// Start the handshake before reading the session id
			//--------------------------------------------------------------
			sslDataSock.startHandshake();
			
			//----------------------------------------------------
			// Log and compare control and data session ids
			//----------------------------------------------------
			id0 = sslSock.getSession().getId();
			// Session ids are compared to see whether the data connection resumed the control
			// session; equal ids mean it did. Each byte prints as a signed number, so bytes 0x0A
			// and 0xFF give '10,-1,'.
			id1 = sslDataSock.getSession().getId();
			tid = "";
			for(byte elem : id0){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id0=="+tid);
			
			tid = "";
			for(byte elem : id1){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id1=="+tid);
			
			if ( Arrays.equals(id0,id1) ){
				_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
			}
			else {
				_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
			}
			
			
			
			String          line="";
			StringBuilder   resp=new StringBuilder();
			int cnt=0;
			// Lines are read until the server closes the data connection and joined with no
			// separator.
			while( (line=ssl_br.readLine()) != null ){
				_outLog.println(prefixStr+(cnt++)+":: line="+line);
				resp.append(line);
			}  
			_outLog.println(prefixStr+"cnt=="+cnt);
			_outLog.println(prefixStr+"EXIT");
			return resp.toString();
		}
		catch (IOException ex){
			_errLog.println(prefixStr+"IOException caught: "+ex.getMessage());
			// The IOException is wrapped with the caught one as cause.
			throw new IOException(ex);
		}
		
	}
	
	/***********************************************************************************
	 * getDataResponse2
	 * @param sslContext
	 * @param sslSock
	 * @param host
	 * @param port
	 * @param ftpPort
	 * @throws IOException 
	 * @throws InvalidCommandResponse 
	 *********************************************************************************
	 *********************************************************************************/		
	private String getDataResponse2(
			final SSLContext sslContext,
			final SSLSocket sslSock,
			final String host,
			final String port,
			int ftpPort
	) throws IOException,InvalidCommandResponse {
		final String prefixStr="ClientFTP::getDataResponse2:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println(prefixStr+":: ENTER");
		// A non-numeric port throws NumberFormatException before any socket is made.
		int dport=Integer.parseInt(port);
		
		_outLog.println(prefixStr+":: dport=="+dport);
		_outLog.println(prefixStr+":: ftpPort=="+ftpPort);
		
		
		//---------------------------------------------------------------------
		// CLIENT SSL CONNECTION FOR DATA TRANSFER
		// -- on the returned data PORT.
		//---------------------------------------------------------------------
		try (
			final Socket dataSocket = new Socket(host,dport);
		) {
			//---------------------------------------------------------------------
			// Read the control channel reply before the data channel handshake
			//---------------------------------------------------------------------
			_outLog.println(prefixStr+":: call getCommandResponse()");
			// The 1xx reply is read after the plain TCP connection exists and before the TLS
			// handshake on it.
			getCommandResponse();
			
			//-- Establish TLS/SSL (trusted) session.
			
			SSLSocketFactory sslSockFact=sslContext.getSocketFactory();
			
			// TLS is layered on the connected socket without autoClose; the outer try closes the
			// TCP socket after the inner one closes the TLS socket.
			try (
					SSLSocket sslDataSock=(SSLSocket)(
							sslSockFact.createSocket(dataSocket,host,dport,false) 
					);
				) 
			{
				
				
				//--------------------------------------------------------------
				// Let the data socket reuse the session of the control socket
				//--------------------------------------------------------------
				
				SSLSessionReuse.prepareDataSocket(sslSock,sslDataSock);
				
				//--------------------------------------------------------------
				// Start the handshake before reading the session id
				//--------------------------------------------------------------
				sslDataSock.startHandshake();
				
				//----------------------------------------------------
				// Log and compare control and data session ids
				//----------------------------------------------------
				id0 = sslSock.getSession().getId();
				// Same session comparison as getDataResponse.
				id1 = sslDataSock.getSession().getId();
				tid = "";
				for(byte elem : id0){
					tid+=elem;
					tid+=",";
				}
				_outLog.println(prefixStr+"session id0=="+tid);
				
				tid = "";
				for(byte elem : id1){
					tid+=elem;
					tid+=",";
				}
				_outLog.println(prefixStr+"session id1=="+tid);
				
				if ( Arrays.equals(id0,id1) ){
					_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
				}
				else {
					_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
				}
				
				
				//------------------------------------------------
				// Read and return response from server over
				// TLS/SSL 'data' session (channel).
				//------------------------------------------------
				final InputStream      ssl_istream = sslDataSock.getInputStream();
				final InputStreamReader ssl_isReader=new InputStreamReader(ssl_istream);
				final BufferedReader    ssl_br=new BufferedReader(ssl_isReader);
				
				String          line="";
				StringBuilder   resp=new StringBuilder();
				int cnt=0;
				
				// Each line keeps a separator after it, unlike getDataResponse.
				while( (line=ssl_br.readLine()) != null ){
					resp.append(line);
					resp.append(System.lineSeparator());
					cnt++;
				}  
				
				_outLog.println(prefixStr+"cnt=="+cnt);
				if ( resp.length() > 0 ){
					_outLog.println(prefixStr+"Listing Result=="+System.lineSeparator()+resp.toString());
				}
				
				//-------------------------------------------------------------------------------------
				// Read the final reply on the control channel
				//-------------------------------------------------------------------------------------
				getCommandResponse();
				// The completion reply on the control connection follows the end of the data
				// stream.
				_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
				_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
				
				_outLog.println(prefixStr+":: EXIT");
				return resp.toString();
			}	
			catch (IOException ex){
				_errLog.println(prefixStr+"SSL Socket IOException caught: "+ex.getMessage());
				throw new IOException(ex);
			}	
		}
		catch (IOException ex){
			_errLog.println(prefixStr+"Socket IOException caught: "+ex.getMessage());
			throw new IOException(ex);
		}	
		
	}
	
	/***********************************************************************************
	 * getDataResponse_secure
	 * @param host
	 * @param port
	 * @param ftpPort
	 * @throws IOException
	 * @throws InvalidCommandResponse
	 *********************************************************************************
	 *********************************************************************************/		
	private void getDataResponse_secure(
			final String host,
			final String port,
			int ftpPort
	) throws IOException,InvalidCommandResponse {
		
		final String prefixStr="ClientFTP::getDataResponse_secure:: ";
		byte[] id0 = null;
		byte[] id1 = null;
		String tid = "";
		_outLog.println(prefixStr+":: ENTER");
		// A non-numeric port throws NumberFormatException before any socket is made.
		int dport=Integer.parseInt(port);
		
		//---------------------------------------------------------------------
		// CLIENT SSL CONNECTION FOR DATA TRANSFER
		// -- on the returned data PORT.
		//---------------------------------------------------------------------
		try (
			final Socket dataSocket = new Socket(host,dport);
		) {
			//------------------------------------------------------------------------------------------------------------------
			// Read timeout on the data socket
			//-----------------------------------------------------------------------------------------------------------------
			dataSocket.setSoTimeout(1500*10);
			//-----------------------------------------------------------------------------------------
			// Read the control channel reply before the data channel handshake
			//------------------------------------------------------------------------------------------
			getCommandResponse();
			// The 1xx reply is read before the data handshake; 1500 * 10 above sets a 15000 ms
			// read timeout on the data socket.
			_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
			_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
			
			Install.getKeyStorePath();
			Install.getTrustStorePath();
			//-----------------------------------------------------------------------------------
	        // CLIENT SSL supporting a dataSocket ( secure datasocket )
			//-----------------------------------------------------------------------------------
			ClientSSL       dataClientSsl = new ClientSSL(host, dport, _clientSSL,dataSocket);
			
			//----------------------------------------------------------------------------------------------------
			// Let the data socket reuse the session of the control connection
			//----------------------------------------------------------------------------------------------------
			SSLSessionReuse.prepareDataSocket(_clientSSL.getEngine(),dataSocket);
			//--------------------------------------------------------------------------------------------------
			// Start initial handshake
			//--------------------------------------------------------------------------------------------------
			boolean hresult = dataClientSsl.initialHandshake();
			// A false handshake result returns quietly; the try-with-resources still closes the
			// data socket.
			_outLog.println(prefixStr+"hresult=="+hresult);
			if (hresult == false){
				_outLog.println(prefixStr+"hresult==false; EXIT");
				return;
			}
			
			//----------------------------------------------------
			// Check if session is different than control channel
			//----------------------------------------------------
			id0 = _clientSSL.getEngine().getSession().getId();
			// Session ids of the control and data engines are compared and logged as in
			// getDataResponse.
			id1 = dataClientSsl.getEngine().getSession().getId();
			tid = "";
			for(byte elem : id0){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id0=="+tid);
			
			tid = "";
			for(byte elem : id1){
				tid+=elem;
				tid+=",";
			}
			_outLog.println(prefixStr+"session id1=="+tid);
			
			if ( Arrays.equals(id0,id1) ){
				_outLog.println(prefixStr+"----> SAME SSL SESSION <----");
			}
			else {
				_outLog.println(prefixStr+"----> DIFFERENT SSL SESSION <----");
			}
			
			//----------------------------------
			// Read the result on the data input
			//----------------------------------
			_outLog.println(prefixStr+"----> list command result ----> ");
			String line = null;
			StringBuilder sb = new StringBuilder();
			// Encrypted bytes come from the raw data socket, and the data engine turns them into
			// lines until it returns null.
			BufferedInputStream dataBis = new BufferedInputStream(dataSocket.getInputStream());
	     	while ( (line=dataClientSsl.readLine(dataBis)) != null ){
	    		sb.append(line);
				sb.append(System.lineSeparator());
	     	}
	     	
	     	if ( sb.length() > 0 ){
	    		_outLog.println(prefixStr+"Listing Result=="+System.lineSeparator()+sb.toString());
	    	}
			 
	        //-------------------------------------------------------------------------------------
			// Read the final reply on the control channel
			//-------------------------------------------------------------------------------------
			getCommandResponse();
			// The completion reply on the control connection follows the end of the listing.
			_outLog.println(prefixStr+"_respCode.str =="+_respCode.str);
			_outLog.println(prefixStr+"_respCode.code=="+_respCode.code);
			
	     } 
		 
		catch (IOException ex){
			_errLog.println(prefixStr+"Socket IOException caught: "+ex.getMessage());
			throw new IOException(ex.getMessage(),ex);
		}
		catch (FtpException ex){
			_errLog.println(prefixStr+"FtpException caught: "+ex.getMessage());
			// An FtpException from the data engine becomes an IOException with the same message
			// and cause.
			throw new IOException(ex.getMessage(),ex);
		}
	 }
		 
	 ////////////////////////////////////////////////////////////////////////////////
	 //                                                                            //
	 //                       V A R I O U S     T E S T S                          //
	 //                                                                            //       
	 ////////////////////////////////////////////////////////////////////////////////
	 
	 /***********************************************************************************
	  * requestListTest
	  * Sends the LIST command to the FTP server
	  * @param listPath
	  * @throws IOException
	  *********************************************************************************
	  *********************************************************************************/	 
	 public void requestListTest(String listPath) throws FtpException, IOException {
		 String prefixStr="ClientFTP::requestListTest:: ";
		 _outLog.println(prefixStr+"ENTER");
		 _outLog.println(prefixStr+"listPath=="+listPath);
	     PasvInfo pasvInfo = new PasvInfo();
	     // A fresh PASV, then requestList, which also reads the completion reply; the lines only
	     // go to the log.
	     requestSetPasvMode(pasvInfo);
	     _outLog.println(prefixStr+": >>>> PASV host="+pasvInfo.host+":"+pasvInfo.port); 
	     List<String> listing = requestList(pasvInfo,listPath);
	     //-----------------------------------------------
	     // Print the listing results
	     //-----------------------------------------------
	     for(int i=0;i<listing.size();i++){
	 		 _outLog.println(prefixStr+"record="+i+" "+listing.get(i)); 
	     }
	     _outLog.println(prefixStr+"EXIT");
	 }

	 /***********************************************************************************
	  * setSecureFlag
	  * @param val
	  *********************************************************************************
	  *********************************************************************************/
	 public void setSecureFlag(boolean val){_secureFlag=val;}
	 
	 /***********************************************************************************
	  * getSecureFlag
	  *********************************************************************************
	  *********************************************************************************/
	 public boolean getSecureFlag(){return _secureFlag;}
	 
	 /***********************************************************************************
	  * setUseSecureTLS
	  * For testing secure TLS
	  * @param val
	  *********************************************************************************
	  *********************************************************************************/
	 public void setUseSecureTLS(boolean val){_useSecureTLS=val;}
	 
	 /***********************************************************************************
	  * getUseSecureTLS
	  *********************************************************************************
	  *********************************************************************************/
	 public boolean getUseSecureTLS(){return _useSecureTLS;}
}
