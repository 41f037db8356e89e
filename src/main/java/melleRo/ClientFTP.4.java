package melleRo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.ByteBuffer;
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
import miraTro.StackTrace;
import miraTro.Util;
import run.Install;

import pelmeLor.Logger;

/**
 * FTP client that opens a control connection, upgrades it to TLS with AUTH TLS, logs in, and runs
 * a passive-mode LIST whose data connection is also TLS-protected.
 */
public class ClientFTP
{
    private IOConnectionFactory _factory;
    private IOConnection _ioConnection;
    private BufferedReader _br;
    private BufferedWriter _bw;

    private BufferedOutputStream _bos;
    private BufferedInputStream  _bis;

    private ControlResponse _respCode;

    private ClientSSL       _clientSSL;

    private SSLContext      _sslContext;
    private SSLSocket       _sslSocket;

    private boolean         _tlsEngineFlag;

    private Logger _outLog = new Logger(true, 5, "ClientFTP");
    private Logger _errLog = new Logger(true, 5, "ClientFTP_ERR");

    private boolean _tlsSessionReuseFlag;

    /**
     * Uses the SSL socket and context set by ftp_zos_connect_secure_test, so that method must have
     * completed first. Returns true whenever no exception is thrown.
     */
    public boolean ftp_zos_test_list_command()
    throws FtpException, IOException
    {
        final String prefixStr = "ClientFTP::ftp_zos_test_list_command:: ";
        _outLog.println(prefixStr + "ENTER");

        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);

        _outLog.println(prefixStr + "PASV host=" + pasvInfo.host + ":" + "PASV port=" + pasvInfo.port);
        sendCommand("list");
        _outLog.println(prefixStr + "sending list command returned.");

        IOConnection dataConnection = null;
        try
        {
            // The data socket is opened before the reply to LIST is read, because the server may
            // hold back its preliminary reply until the data connection exists.
            IOConnectionFactory sslFactory = new SSLSocketConnectionFactory(_sslSocket, _sslContext, _tlsSessionReuseFlag);
            dataConnection = sslFactory.createConnection(pasvInfo.host, pasvInfo.port);
            getCommandResponse();
            // Only a 1xx preliminary reply means the listing is about to be sent. Any other code
            // aborts before the data stream is read.
            if (_respCode.code.charAt(0) != '1')
            {
            	throw new CommandNotAccepted(_respCode.str);
            }

            BufferedReader dbr = new BufferedReader(new InputStreamReader(dataConnection.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();
            // Reads until the server closes the data connection. Line endings are rewritten to the
            // local separator.
            while((line= dbr.readLine()) != null)
            {
            	sb.append(line);
            	sb.append(System.lineSeparator());
            }

            // Reads the completion reply that follows the transfer, so the next command gets its
            // own reply and not this one.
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
            // Keeps the original exception as the cause so its stack trace is not lost.
            throw new IOException(prefixStr + ":" + ex.getMessage(), ex);
        }
        finally
        {
            // Closing happens on every path, including when the reply check throws.
            if (dataConnection != null)
            {
                dataConnection.close();
            }
        }

        _outLog.println(prefixStr + "EXIT");
        return true;
    }

    /**
     * args must hold exactly site, port, user id and password, in that order. Any other count
     * throws RuntimeException. A non-numeric port makes Integer.valueOf throw
     * NumberFormatException.
     */
    public void ftp_zos_connect_secure_test(String[] args)
    throws FtpException, IOException
    {
    	final String prefixStr = "ClientFTP::ftp_zos_connect_secure_test:: ";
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

        // The cast requires the default factory to return a SocketConnection. The raw socket is
        // needed later to layer TLS over the same connection.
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
        // The greeting must be read before any command is sent, because it is the first reply on
        // the control connection.
        getConnectResponse();

        _outLog.println(prefixStr + "_respCode.str==" + _respCode.str);

        // The connect response carries the server's time-stamp; the text up to the first carriage return
        // is combined with the local connection time and saved as the login stamp.
        final char carriageReturn = '\r';
        String loginStamp = "";
        String connectionTime = "";
        int idx = 0;
        // XXX prints the zone offset, such as "+01:00", or "Z" when the offset is zero.
        final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault());
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        connectionTime = dateFormat.format(calendar.getTime());

        while ((idx < _respCode.str.length()) && (_respCode.str.charAt(idx) != carriageReturn))
        {
           loginStamp = loginStamp + _respCode.str.charAt(idx);
           ++idx;
        }

        // substring(0, idx-1) drops the last character before the first carriage return. It needs
        // at least one character ahead of that carriage return, because idx of 0 makes substring
        // throw. Everything from the carriage return onward is appended unchanged.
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

        // The reply code must have at least three characters. Any reply other than 234 is treated
        // as a login failure.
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

            final TrustManager[] tm = new TrustManager[1];
            tm[0] =  new SampleX509ExtendedTrustManager(keyFilename);
            final KeyManager[] km = null;

            _sslContext.init(km, tm, null);

            final SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();

            // With autoClose false, closing the TLS socket leaves the underlying TCP socket open.
            final boolean autoClose = false;
            // The TLS socket wraps the existing TCP socket, so the handshake runs over the
            // connection where AUTH TLS was just accepted.
            _sslSocket = (SSLSocket) sslSockFact.createSocket(theSocket, i_ftp_site, ftpPort, autoClose);

            _sslSocket.startHandshake();

            // Set after the first handshake, so any later handshake on this socket can only resume
            // the current session and cannot create a new one.
            _sslSocket.setEnableSessionCreation(false);

            final SSLSession session = _sslSocket.getSession();
            _outLog.println(prefixStr + "SSL Session Cipher Suite: " + session.getCipherSuite());


            String[] valueNames = session.getValueNames();
            _outLog.println(prefixStr + "SSL Session Value Names: ");
            for (String valueName : valueNames)
            { _outLog.println(valueName); }

            _outLog.println(prefixStr + "SSL Session Peer Certificates::");
            // Throws SSLPeerUnverifiedException, an IOException, if the peer was not verified. The
            // IOException handler below catches it.
            final Certificate[] peerCerts = session.getPeerCertificates();
            int cnt = 0;
            for (Certificate cert : peerCerts)
            {
                _outLog.println("----> Certificate: " + cnt++);
                // Certificates that are not X.509 are counted but not detailed.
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

            // From here on, sendCommand and getCommandResponse talk over TLS. The plain-text
            // readers are replaced, not closed.
            _bw = ssl_bw;
            _br = ssl_br;

            // send user id and password
            requestLogin_no_pasv(i_ftp_tsoid, i_password);

            // PBSZ 0 must come before PROT P. PROT P makes the server require TLS on data
            // connections, which is why the data socket is built by SSLSocketConnectionFactory.
            sendCommand("pbsz 0");
            getCommandResponse();

            sendCommand("prot p");
            getCommandResponse();

            PasvInfo pasvInfo = new PasvInfo();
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

                getCommandResponse();
                // Same rule as in ftp_zos_test_list_command: only a 1xx reply lets the listing be
                // read.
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

                // Consumes the completion reply after the data stream ends.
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


    /**
     * Same argument rules and greeting handling as ftp_zos_connect_secure_test. The TLS layer here
     * is driven by ClientSSL over the raw byte streams instead of an SSLSocket.
     */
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

        // These byte streams wrap the same raw TCP streams as _br and _bw. ClientSSL reads and
        // writes its TLS records through them.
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
            // A false result means the handshake did not finish. It is turned into an FtpException
            // before any credentials are sent.
            boolean hresult = _clientSSL.initialHandshake();
            if (!hresult) throw new FtpException(prefixStr + "TLS handshake did not complete");

            _tlsEngineFlag = true;

            // send user id and password
            _clientSSL.sendCommand(_bos, "user " + i_ftp_tsoid + "\r\n" );

            ByteBuffer[] peerData = new ByteBuffer[1];
            _clientSSL.read(_bis, peerData);

            // flip switches the buffer from filling to reading, so limit marks the number of bytes
            // received.
            peerData[0].flip();
            if (peerData[0].hasRemaining())
            {
                // The reply bytes are decoded with the platform default charset.
                String msg = new String(peerData[0].array(), 0, peerData[0].limit());
                _outLog.println(prefixStr + "----> received message ----> " + System.lineSeparator() +  msg);
            }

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
            getDataResponse_secure(pasvInfo.host.toString(), pasvInfo.port.toString(), ftpPort);

        }
        catch (Exception ex)
        {
            _errLog.println(prefixStr + "Exception caught: message==" + ex.getMessage());
            _errLog.println(prefixStr + "Exception caught: StackTrace::" + StackTrace.toString(ex));
            throw new FtpException(ex.getMessage());
        }

        _outLog.println(prefixStr + "EXIT");
    }


    /**
     * Equivalent to the two-argument form called with null as the second argument.
     */
    public String[] ftp_zos_getPDSmemberNames(String i_pds_lib)
    throws FtpException, IOException
    { return ftp_zos_getPDSmemberNames(i_pds_lib, null); }

}
