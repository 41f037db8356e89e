package ftpTest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public class FtpTlsResumptionTest {
    private Socket _socket;
    private BufferedWriter _bw;
    private BufferedReader _br;
    private ControlResponse _respCode;
    private String _host;
    private int _port;
    private String _username;
    private String _password;
    private String _listDirName;
    /**
     * FTP ends every command line with CRLF, whatever the platform line separator is.
     */
    private final String __EOL = "\r\n";
    private SSLContext _sslContext;
    private SSLSocket _sslSocket;
    private String _keyFilename;
    private BufferedReader _ssl_br;
    private BufferedWriter _ssl_bw;

    public FtpTlsResumptionTest() {

        final String dirPath = System.getProperty("user.dir");
        // The key store is looked up in the working directory, not next to the class.
        _keyFilename = dirPath + File.separator + "key-store.jks";

        // Set before any TLS object is created here, so every handshake below is traced.
        System.setProperty("javax.net.debug", "all");

        String javaVer = System.getProperty("java.version");
        System.out.println("Java system version: " + javaVer);

        String javaVend = System.getProperty("java.vendor");
        System.out.println("Java system vendor: " + javaVend);

        _username = "ftpuser1";
        _password = "<password>";
        _host = "203.0.113.10";   // IP address
        _port = 21;
        _listDirName = "'FTPUSER1.TST001.DIR001'";
        _respCode = new ControlResponse();

        // Turns off the extended master secret extension. It is set in the constructor so it comes
        // before any SSLContext is built.
        System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
    }

    /*
     *  Send the command to the server.
     */
    public void sendCommand(BufferedWriter wr, String cmd) throws IOException {
        wr.write(cmd, 0, cmd.length());
        wr.write(__EOL, 0, __EOL.length());
        wr.flush();

        // Only a lowercase "pass " prefix suppresses the echo, which keeps the password sent by
        // requestLogin off stdout.
        String l_cmd = "";
        // only commands longer than four characters can start with "pass "
        if (cmd.length() > 4) {
            l_cmd = cmd.substring(0, 5);
        }
        if (!l_cmd.equals("pass ")) {  // not trace the 'pass' cmd
            System.out.println("<--- Send Lines:" + System.lineSeparator() + cmd + __EOL);
        }
    }

    /**
     * Get the response from the server.
     */
    public void getCommandResponse(BufferedReader br) throws IOException, FtpException {
        StringBuilder sb = new StringBuilder();

        // Cleared first so that a failed read cannot leave the previous reply's code behind.
        _respCode.code = null;
        _respCode.str = null;

        String line = null;
        while ((line = br.readLine()) != null) {
            sb.append(line);
            sb.append(System.lineSeparator());

            // Only a final reply line counts: three digits then a space, as in "230 Logged in".
            // Continuation lines such as "230-Welcome" are collected and skipped. At least four
            // characters are needed for charAt(3) to exist.
            if (line.length() > 3
                    && Character.isDigit(line.charAt(0))
                    && Character.isDigit(line.charAt(1))
                    && Character.isDigit(line.charAt(2))
                    && line.charAt(3) != '-'
                    && line.charAt(3) == ' ') {
                _respCode.code = line.substring(0, 3);
                break;
            }
        }

        _respCode.str = sb.toString();

        // A null code means the stream ended before a final line. Callers can therefore rely on
        // code being non-null after a normal return.
        if (_respCode.code == null) {
            throw new FtpException("FtpException: FTP response code not found." + System.lineSeparator()
                    + "===response start===" + System.lineSeparator()
                    + _respCode.str.toString()
                    + "===response   end===");
        } else {
    		System.out.println("---> Received Lines:" + System.lineSeparator() + _respCode.str);
        }
    }

    /**
     * Connect to the FTP Server.
     */
    public void connectToServer() throws IOException {
        _socket = new Socket(_host, _port);
        // A silent server makes readLine throw SocketTimeoutException after 60 s, not block
        // forever.
        _socket.setSoTimeout(60000);

        InputStream istream = _socket.getInputStream();
        OutputStream ostream = _socket.getOutputStream();

        // Both directions use the platform default charset.
        InputStreamReader osReader = new InputStreamReader(istream);
        OutputStreamWriter osWriter = new OutputStreamWriter(ostream);

        _br = new BufferedReader(osReader);
        _bw = new BufferedWriter(osWriter);
    }

    /**
     * Must run after the TLS handshake. From then on, commands go through these streams and the
     * plain _br/_bw are not used again.
     */
    private void setupReadersWriters() throws IOException {
        InputStream ssl_istream = _sslSocket.getInputStream();
        InputStreamReader ssl_isReader = new InputStreamReader(ssl_istream);
        _ssl_br = new BufferedReader(ssl_isReader);
        OutputStream ssl_ostream = _sslSocket.getOutputStream();
        OutputStreamWriter ssl_osWriter = new OutputStreamWriter(ssl_ostream);
        _ssl_bw = new BufferedWriter(ssl_osWriter);
    }

    /*
     *  Create the SSL context based on the supplied key store file name.
     */
    private void createSSLContext(String filename) throws IOException, FtpException {
        Exception failure = null;
        System.out.println("createSSLContext: filename==" + filename);
        try {
            // The key store is opened with a null password and serves only as the trust anchor
            // source.
            KeyStore ks = KeyStore.getInstance("JKS");
            char[] password = null;
            try (FileInputStream fis = new FileInputStream(filename)) {
                ks.load(fis, password);
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");

            tmf.init(ks);

            X509ExtendedTrustManager pkixTrustManager = null;

            TrustManager[] tmArray = tmf.getTrustManagers();
            for (TrustManager tm : tmArray) {
                // The first extended PKIX trust manager is used. Without one, the
                // CertificateException below becomes an FtpException.
                if (tm instanceof X509ExtendedTrustManager) {
                    pkixTrustManager = (X509ExtendedTrustManager) tm;
                    break;
                }
            }

            if (pkixTrustManager == null) {
                throw new CertificateException("Could not find a default X509ExtendedTrustManager");
            }

            TrustManager tm[] = {pkixTrustManager};
            // Pinned to TLS 1.2, where a resumed session keeps its session ID, which is what
            // requestList compares.
            _sslContext = SSLContext.getInstance("TLSv1.2");
            // No key managers, so no client certificate is offered.
            KeyManager km[] = null;
            _sslContext.init(km, tm, null);
        } catch (CertificateException ex) {
            System.err.println("CertificateException: " + ex.getMessage());
            ex.printStackTrace();
            failure = ex;
        } catch (NoSuchAlgorithmException ex) {
            System.err.println("NoSuchAlgorithmException: " + ex.getMessage());
            ex.printStackTrace();
            failure = ex;
        } catch (KeyManagementException ex) {
            System.err.println("KeyManagementException: " + ex.getMessage());
            ex.printStackTrace();
            failure = ex;
        } catch (KeyStoreException ex) {
            System.err.println("KeyManagementException: " + ex.getMessage());
            ex.printStackTrace();
            failure = ex;
        } finally {
            // Converts any caught security exception into FtpException with the cause attached. An
            // IOException from reading the file propagates unchanged.
            if (failure != null) {
                throw new FtpException("createSSLContext failed", failure);
            }
        }
    }

    /*
     * Request to login to the server with supplied username/password.
     */
    public void requestLogin(BufferedReader br, BufferedWriter bw, String username, String password) throws IOException, FtpException {
        String usercmd = "user " + username;
        String passcmd = "pass " + password;

        // Send the username command to server.
        sendCommand(bw, usercmd);
        getCommandResponse(br);

        // Is username accepted by the FTP server?
        if (_respCode.code.charAt(0) != '3') {
            throw new FtpException("Login Failed: " + System.lineSeparator() + _respCode.str);
        }

        // Send the passwd command.
        sendCommand(bw, passcmd);
        getCommandResponse(br);

        // PASS must end in a 2xx reply.
        if (_respCode.code.charAt(0) != '2') {
            throw new FtpException(_respCode.str);
        }
    }

    /*
     * Request to set to PASV (passive) mode.
     */
    public void requestSetPasvMode(BufferedReader br, BufferedWriter bw, PasvInfo info) throws IOException, FtpException {
        //  When we get a PASV response, we have to parse out the IP address and port
        //  number to connect to.  So we know the host and port numbers for the PASV
        //  data connection.  Now we can issue a directory command to get a listing.
        sendCommand(bw, "pasv");
        getCommandResponse(br);

        StringBuilder pasvHost = new StringBuilder();
        StringBuilder pasvPort = new StringBuilder();
        // Fills both builders from the full reply text. info receives whatever they hold.
        Utility.handleResponse_PASV(_respCode.str, pasvHost, pasvPort);
        info.host = pasvHost.toString();
        info.port = pasvPort.toString();
        System.err.println("PASV command result: host==" + info.host + "; port==" + info.port);
    }

    /**
     * Issue PBSZ (protection buffer size) and PROT commands
     */
    public void requestSetupSSLProt(BufferedReader br, BufferedWriter bw) throws IOException, FtpException {
        // Now set progection buffer size.
        sendCommand(bw, "pbsz 0");
        getCommandResponse(br);

        if (_respCode.code.charAt(0) != '2') {
            throw new FtpException(_respCode.str);
        }

        // Now secure data channel.
        sendCommand(bw, "prot p");
        getCommandResponse(br);

        if (_respCode.code.charAt(0) != '2') {
            throw new FtpException(_respCode.str);
        }
    }

    /*
     * Request to set to ASCII control data transfer type.
     */
    public void requestSetControlASCIIType(BufferedReader br, BufferedWriter bw) throws IOException, FtpException {
        // Set ASCII type with non-print format.
        sendCommand(bw, "type A N");
        getCommandResponse(br);

        if (_respCode.code.charAt(0) != '2') {
            throw new FtpException(_respCode.str);
        }
    }

    /**
     * Runs the whole exchange: greeting, AUTH TLS, login, TYPE, PBSZ/PROT, LIST, QUIT. Errors are
     * printed, not rethrown, and the socket is closed in finally.
     */
    public void testTlsResumption() {
        try {
            // Connect to FTP Server
            connectToServer();

            // After a connection is established, a status response is sent.
            getCommandResponse(_br);

            // If the response is status 220, we can continue.  Otherwise an error has
            // occured and we need to cleanup.
            if (_respCode.code.charAt(0) != '2') {
                throw new FtpException("Server is not accepting any connections.");
            }

            // Now we have to upgrade the connection to a secured connection.  We issue the AUTH
            // command with the TLS parameter to begin the TLS negotiation.
            // If the codes returned are 234, the upgrade was succesful, otherwise not.
            Socket controlSocket = _socket;
            sendCommand(_bw, "auth tls");
            getCommandResponse(_br);
            // Only exactly 234 lets TLS start on this connection.
            if (_respCode.code.charAt(0) != '2' || _respCode.code.charAt(1) != '3' || _respCode.code.charAt(2) != '4') {
                throw new FtpException("The AUTH TLS command is not supported.");
            }
            System.out.println("AUTH command success.");

            TrustManager tm[] = new TrustManager[1];

            SampleX509ExtendedTrustManager x509 = new SampleX509ExtendedTrustManager(_keyFilename);
            tm[0] = x509;

            KeyManager km[] = null;
            // This context, not createSSLContext, supplies the sockets used for both control and
            // data.
            _sslContext = SSLContext.getInstance("TLSv1.2");
            _sslContext.init(km, tm, null);

            SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();

            // false keeps closing the TLS layer from closing controlSocket.
            boolean autoClose = false;
            // The host and port passed here are the peer identity under which the control session
            // is cached.
            _sslSocket = (SSLSocket) sslSockFact.createSocket(controlSocket, _host, _port, autoClose);
            // The handshake runs explicitly, so TLS failures surface here before any stream is
            // opened.
            _sslSocket.startHandshake();

            setupReadersWriters();

            // Request to Login to the server
            requestLogin(_ssl_br, _ssl_bw, _username, _password);

            // Set to ASCII Control Connection transfer type.
            requestSetControlASCIIType(_ssl_br, _ssl_bw);

            // Now set secure the data channel.
            requestSetupSSLProt(_ssl_br, _ssl_bw);

            String pdsName = _listDirName;
            requestList(_ssl_br, _ssl_bw, pdsName);

            sendCommand(_ssl_bw, "quit");
            getCommandResponse(_ssl_br);
        } catch(CertificateException ex) {
            System.err.println("CertificateException: " + ex.getMessage());
            ex.printStackTrace();
        } catch(NoSuchAlgorithmException ex) {
            System.err.println("NoSuchAlgorithmException: " + ex.getMessage());
            ex.printStackTrace();
        } catch(KeyManagementException ex) {
            System.err.println("KeyManagementException: " + ex.getMessage());
            ex.printStackTrace();
        } catch(KeyStoreException ex) {
            System.err.println("KeyManagementException: " + ex.getMessage());
            ex.printStackTrace();
        } catch(IOException ex) {
            System.err.println("IOException: " + ex.getMessage());
            ex.printStackTrace();
        } catch(FtpException ex) {
            // FtpException prints only its message, with no stack trace.
            System.err.println("FtpException: " + ex.getMessage());
        } finally {
            String closedVia = "";
            try {
                // SSLSocket wraps the plain control socket
                if (_sslSocket != null) {
                    closedVia = "_sslSocket";
                    _sslSocket.close();
                }
                if (_socket != null) {
                    closedVia = "_socket";
                    _socket.close();
                }
            } catch (IOException ex) {
                System.err.println("IOException on closing socket: " + closedVia + "; msg==" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /*
     * Request the directory listing from the server.
     */
    public void requestList(BufferedReader br, BufferedWriter bw, String dirName) throws IOException, FtpException {
        //  When we get a PASV response, we have to parse out the IP address and port
        //  number to connect to.  So we know the host and port numbers for the PASV
        //  data connection.  Now we can issue a directory command to get a listing.

        PasvInfo pasvInfo = new PasvInfo();

        // Order matters: CWD, PASV, send LIST, connect and handshake the data socket, then read
        // LIST's preliminary reply.
        sendCommand(bw, "cwd " + dirName);
        getCommandResponse(br);
        if (_respCode.code.charAt(0) != '2') {
            throw new FtpException("CWD command failed: " + _respCode.str);
        }

        requestSetPasvMode(br, bw, pasvInfo);

        // A port that is not a decimal number throws NumberFormatException here, before LIST is
        // sent.
        int dport = Integer.valueOf(pasvInfo.port);

        //  Now can issue a directory command to get a listing.
        sendCommand(bw, "list *");

        SSLSocket _dataSocket = null;
        boolean awaitCompletion = true;
        try {
            SSLSocketFactory sslSockFact = _sslContext.getSocketFactory();
            _dataSocket = (SSLSocket) sslSockFact.createSocket(pasvInfo.host, dport);
            _dataSocket.setSoTimeout(60000);
            // Must run before startHandshake so the data handshake finds the control session in
            // the cache and offers it for resumption.
            prepareDataSocket(_sslSocket, _dataSocket);

            _dataSocket.startHandshake();

            // IDs print as signed decimal bytes, for example "-3,17,0,".
            byte[] sessionId0 = _sslSocket.getSession().getId();
            String sessionIdText0 = "";
            for (byte b : sessionId0) {
                sessionIdText0 += b;
                sessionIdText0 += ",";
            }
            System.out.println(">>>> control session id0==" + sessionIdText0);

            // after this, the _dataSocket session id should be the same as the control connection
            SSLSession theSession = _dataSocket.getSession();
            byte[] sessionId1 = null;
            if (theSession.isValid()) {
                sessionId1 = theSession.getId();
            } else {
                sessionId1 = new byte[0]; // used to convey invalid session
            }

            String sessionIdText1 = "";
            for (byte b : sessionId1) {
                sessionIdText1 += b;
                sessionIdText1 += ",";
            }

            // An empty ID stands for an invalid data session. Arrays.equals then reports a
            // different session.
            if (sessionId1.length == 0) {
                sessionIdText1 = "invalid session; the handShake failed.";
            }

            System.out.println(">>>>    data session id1==" + sessionIdText1);

            if (Arrays.equals(sessionId0, sessionId1)) {
                System.out.println("----> SAME SSL SESSION <----");
            } else {
                System.out.println("----> DIFFERENT SSL SESSION <----");
            }

            // LIST must answer 1xx, a preliminary reply, before the data arrives.
            getCommandResponse(br);
            if (_respCode.code.charAt(0) != '1') {
                awaitCompletion = false;
                throw new FtpException("LIST command failed: " + _respCode.str);
            }

            BufferedReader dbr = new BufferedReader(new java.io.InputStreamReader(_dataSocket.getInputStream()));

            // Get the file directory listing.
            String line0 = null;
            StringBuilder sb = new StringBuilder();
            // The listing ends only when the server closes the data connection, or when the 60 s
            // timeout throws.
            while ((line0 = dbr.readLine()) != null) {
                sb.append(line0);
                sb.append(System.lineSeparator());
            }
            System.out.println("<<< Listing Retrieved >>>");
            System.out.println(sb.toString());
            System.out.flush();
        } catch (RuntimeException ex) {
            System.err.println("requestList:: RuntimeException caught: msg==" + ex.getMessage());
            // Rewrapped with the same message, then rethrown after finally runs.
            throw new RuntimeException(ex.getMessage(), ex);
        } finally {
            if (_dataSocket != null) {
                try {
                    _dataSocket.close();
                } catch (IOException ex) {
                    System.err.println("IOException on _dataSocket: " + ex.getMessage());
                }
            }
            System.out.println("requestList:: call getCommandResponse() after closing the data socket");
            // Runs on every exit except an error reply to LIST, so the completion reply that
            // follows the data transfer is consumed.
            if (awaitCompletion) {
                getCommandResponse(br);
            }
        }
    }


    /*
     * attempt to make SSL sessions cache compatible between the control and data sockets
     * by registering the control session under the data socket's host:port keys
     */
    public void prepareDataSocket(SSLSocket controlSocket, SSLSocket dataSocket) {
        // False only when dataSocket is null.
        if (dataSocket instanceof SSLSocket) {
            SSLSession session0 = controlSocket.getSession();
            SSLSessionContext context0 = session0.getSessionContext();
            try {
                // Reaches a private field of the JDK's session context. Runtimes without that
                // field end in the catch below.
                Field sessionHostPortCache = context0.getClass().getDeclaredField("sessionHostPortCache");
                // On runtimes that do not open java.base's internal packages, this throws
                // InaccessibleObjectException. That is not a ReflectiveOperationException, so it
                // propagates.
                sessionHostPortCache.setAccessible(true);
                Object cache = sessionHostPortCache.get(context0);
                Method putMethod = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
                putMethod.setAccessible(true);

                InetAddress inetAddress = dataSocket.getInetAddress();
                String host = inetAddress.getHostAddress();
                String key = String.format("%s:%s", host, String.valueOf(dataSocket.getPort())).toLowerCase(Locale.ROOT);
                putMethod.invoke(cache, key, session0);

                // Also registered under the host name, since the cache lookup uses whichever name
                // the socket was created with. getHostName may trigger a reverse DNS lookup.
                host = inetAddress.getHostName();
                key = String.format("%s:%s", host, String.valueOf(dataSocket.getPort())).toLowerCase(Locale.ROOT);
                putMethod.invoke(cache, key, session0);
            } catch (ReflectiveOperationException ex) {
                System.err.println("prepareDataSocket:: failed to prepare socket; ReflectiveOperationException caught: "
                        + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    public static void main(String[] args) {
        FtpTlsResumptionTest obj = new FtpTlsResumptionTest();
        obj.testTlsResumption();
    }

}
