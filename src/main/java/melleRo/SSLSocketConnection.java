/*
 * Opens an SSL socket from a given SSLContext and wraps it as an IOConnection. createCommon logs
 * the reuse socket's session and every session in its context, can have SSLSessionReuse place that
 * session under the new socket's address, sets the read timeout and runs the handshake. It then
 * compares both session ids and logs whether they match. Stream access and close go straight to
 * the wrapped socket.
 */
package melleRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import miraTro.Guilog;

public class SSLSocketConnection implements IOConnection
{
    final String _classStr = "SSLSocketConnection";
    private SSLSocket _socket = null;

    public SSLSocketConnection(String hostname, String port, SSLContext sslContext, SSLSocket reuseSocket, int timeout, boolean reuseFlag) throws IOException, UnknownHostException
    {
	// parseInt throws NumberFormatException for a non-numeric port before any socket is created.
	int dport = Integer.parseInt(port);
	createCommon(hostname, dport, sslContext, reuseSocket, timeout, reuseFlag);
    }

    public SSLSocketConnection(String hostname, int dport, SSLContext sslContext, SSLSocket reuseSocket, int timeout, boolean reuseFlag) throws IOException, UnknownHostException
    {
	createCommon(hostname, dport, sslContext, reuseSocket, timeout, reuseFlag);
    }

    private void createCommon(String hostname, int dport, SSLContext sslContext, SSLSocket reuseSocket, int timeout, boolean reuseFlag) throws IOException, UnknownHostException
    {
	String fn_ = _classStr+"::createCommon:: ";

	// reuseSocket must be non-null here, whether or not reuseFlag is set, because its session is
	// always read.
	Guilog.out_println(fn_+"reuse session isValid()=="+ reuseSocket.getSession().isValid());

	SSLSocketFactory sslSockFact = sslContext.getSocketFactory();
	// This factory call returns a connected socket, so a connection failure throws here, before
	// the cleanup block below.
	this._socket = (SSLSocket)sslSockFact.createSocket(hostname, dport);
	try {

	SSLSession sslSession = reuseSocket.getSession();
	String[] valueNames = sslSession.getValueNames();
	Guilog.out_println(fn_+"valueNames.length=="+valueNames.length);
	for(String elem : valueNames) {
	    Guilog.out_println(fn_+"valueName elem=="+elem);
	}

	SSLSessionContext context = sslSession.getSessionContext();
	Guilog.out_println("context cache size=="+context.getSessionCacheSize());

	Enumeration<byte[]> idList = context.getIds();
	while(idList.hasMoreElements()) {
	    byte[] sid = idList.nextElement();
	    String tid0 = "";
	    for(byte elem: sid) {
		// Ids are logged as comma-separated signed byte values; for example bytes 1 and -2 give
		// "1,-2,".
		tid0 += elem;
		tid0 += ",";
	    }
	    Guilog.out_println("session id=="+tid0);
	    SSLSession theSession = context.getSession(sid);
	    Guilog.out_println(theSession.getPeerHost()+":"+theSession.getPeerPort()+"; isValid=="+theSession.isValid());
	}

//====================== reuse on the data socket when the control socket is ssl
	Guilog.out_println(fn_+"case reuseFlag=="+reuseFlag);
	if(reuseFlag) {
	    // This runs before startHandshake so that the cache entry already exists when the
	    // handshake begins.
	    SSLSessionReuse.prepareDataSocket(reuseSocket, this._socket);
	}
	// set the read timeout before starting the handshake
	if (timeout > 0) {
	    // The timeout is in seconds, so 30 becomes 30000 ms; zero or a negative value leaves the
	    // socket's default.
	    this._socket.setSoTimeout(timeout*1000);
	}
	this._socket.startHandshake();
	} catch (IOException | RuntimeException e) {
	    // Closes the partly set up socket on any failure, attaches a close error as suppressed,
	    // and rethrows the original exception.
	    try {
		this._socket.close();
	    } catch (IOException closeEx) {
		e.addSuppressed(closeEx);
	    }
	    throw e;
	}

	// log the reused and the new session ids
	byte[] id0 = reuseSocket.getSession().getId();
	String tid0 = "";
	for(byte elem: id0) {
	    tid0 += elem;
	    tid0 += ",";
	}
	Guilog.out_println(fn_+"reuse session id0=="+tid0);
	SSLSession theSession = this._socket.getSession();
	byte[] id1 = null;
	if(theSession.isValid()) {
	    id1 = theSession.getId();
	}
	else {
	    // An invalid session gets an empty id, which is logged as a failed handshake and never
	    // equals a non-empty reuse id.
	    id1 = new byte[0];
	}
	String tid01 = "";
	for(byte elem: id1) {
	    tid01 += elem;
	    tid01 += ",";
	}
	if(id1.length==0) {
	    tid01 = "invalid session; the handShake failed.";
	}
	Guilog.out_println(fn_+"   new session id1=="+tid01);
	if(Arrays.equals(id0, id1)) {
	    Guilog.out_println(fn_+"----> SAME SSL SESSION <----");
	}
	else {
	    Guilog.out_println(fn_+"----> DIFFERENT SSL SESSION <----");
	}
    }

    public InputStream getInputStream() throws IOException
    {
	return this.get_socket().getInputStream();
    }

    public OutputStream getOutputStream() throws IOException
    {
	return this.get_socket().getOutputStream();
    }

    public void close() throws IOException
    {
	this.get_socket().close();
    }

    /**
     * Getter for field _socket.
     * @return SSLSocket
     */
    public SSLSocket get_socket() {
        return _socket;
    }

    /**
     * Setter for field _socket.
     * @param _socket SSLSocket
     */
    public void set_socket(SSLSocket _socket) {
        // Replaces the wrapped socket without closing the previous one.
        this._socket = _socket;
    }

}
