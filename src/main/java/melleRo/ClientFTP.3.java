package melleRo;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.security.auth.x500.X500Principal;
import miraTro.StackTrace;
import miraTro.Util;
import run.Install;

import pelmeLor.Logger;

public class ClientFTP {

	private IOConnectionFactory _factory; // establishes IO connection.
	private IOConnection _ioConnection;// abstracts a way to read/write

	//control connection streams (replaced by the SSL streams on a secure connection)
	private BufferedReader _br; // reads from remote
	private BufferedWriter _bw; // writes to remote

	private ControlResponse _respCode;
	private FtpOptions ftpOptions;
	
	private SSLContext _sslContext;
	private SSLSocket _sslSocket;
	private boolean _secureFlag;
	private boolean _useSecureTLS;

	private Logger _outLog = new Logger(true, 5, "ClientFTP");
	private Logger _errLog = new Logger(true, 5, "ClientFTP_ERR");

	private TlsVer _tlsVer;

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
		setInterpolate_isOn(false);
		
		_outLog.println("ClientFTP:requestSetSendCodeType CodeSetName="+ftpOptions.getCodeSetXName());
		_outLog.println("ClientFTP:requestSetSendCodeType ....charSet="+ftpOptions.getTransXCharSet());
		String transfer_codeset = ftpOptions.getTransXCharSet();
		_outLog.println("ClientFTP:requestSetSendCodeType:: from ftpOptions, transfer_codeset=="+transfer_codeset);
		
		//___________________________________________________________________
		
		TransferCodesetInterpolate interpolate = new TransferCodesetInterpolate(ftpOptions);
		
		//get interpolating codeset table
		TransferCodesetInterpolate.SendInterpolateTable interpolateTable = interpolate.isSendInterpolating(ftpOptions.getCodeSetXName());
		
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
				
		if ( args.length < 2 )
		{
			_errLog.println(prefixStr+"expecting 2 arguments, received " + args.length + ".");
			throw( new RuntimeException("An unrecoverable error has occurred.") );
		}

		String i_ftp_site = args[0];		//FTP remote host
		String i_ftp_port = args[1];		//remote FTP port number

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
		if ( args.length != 4 )
		{
			_errLog.println("ClientFTP:ftp_zos_connect: expecting 4 arguments, received " + args.length + ".");
			throw( new RuntimeException("An unrecoverable error has occurred.") );
		}
		
		_secureFlag = false;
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

				TrustManager[] tm = new TrustManager[1];
				tm[0] = new SampleX509ExtendedTrustManager(keyFilename);

				KeyManager[] km = null;

				_sslContext.init(km, tm, null);

				// get ssl socket factory
				SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();
				//ssl socket
				boolean autoClose = false;//don't auto close the underlying socket
				//create secure connection on top of the already open plaintext one

				_sslSocket = (SSLSocket)sslSockFact.
				createSocket(theSocket, i_ftp_site, ftpPort, autoClose);

				_sslSocket.setSoTimeout(Install.FTPsocketConnectTimeout*1000);
				_sslSocket.setUseClientMode(true);
				
				_sslSocket.startHandshake();
				SSLSession session = _sslSocket.getSession();
				_outLog.println(prefixStr+"SSL Session Cipher Suite: " + session.getCipherSuite());

				String[] valueNames = session.getValueNames();
				_outLog.println(prefixStr+"SSL Session Value Names: ");
				for (String valueName: valueNames) _outLog.println(valueName);

				_outLog.println(prefixStr+"SSL Session Peer Certificates::");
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

				_secureFlag = true;

				//get secure IO streams
				InputStream ssl_istream = _sslSocket.getInputStream();
				InputStreamReader ssl_isReader = new InputStreamReader( ssl_istream );
				BufferedReader ssl_br = new BufferedReader( ssl_isReader );

				OutputStream ssl_ostream = _sslSocket.getOutputStream();
				OutputStreamWriter ssl_osWriter = new OutputStreamWriter( ssl_ostream );
				BufferedWriter ssl_bw = new BufferedWriter( ssl_osWriter );

				_bw = ssl_bw;
				_br = ssl_br;

				//now all reads/writes go over the SSL session
				
				//set username and password
				requestLogin_no_pasv( i_ftp_tsoid, i_password);                        		

				requestSetupSSLProt();

				//send STAT command to FTP server to read its JESINTERFACELEVEL
				String stat = requestStatus();		
				_outLog.println(prefixStr+">>>> status: " + System.getProperty("line.separator") + stat); 
				
				//---------------------------------------------------------------------------------
				//get jesinterfacelevel for z/OS FTP Server
				// 211 - jesinterfacelevel is 1
				// 211 - jesinterfacelevel is 2
				setJesinterfacelevel('1');//default level
				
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
}
