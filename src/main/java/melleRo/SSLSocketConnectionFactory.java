package melleRo;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Makes TLS data connections with the context of the control connection; with reuseFlag the
 * control socket's session is offered for resumption (see SSLSessionReuse).
 */
public class SSLSocketConnectionFactory implements IOConnectionFactory
{
    private SSLSocket _controlSocket;
    private SSLContext _sslContext;
    private boolean _reuseFlag;
    private int _timeout = 0;
    private SSLSocketConnection _connection = null;

    public SSLSocketConnectionFactory(SSLSocket controlSocket, SSLContext sslContext, boolean reuseFlag)
    {
	this._controlSocket = controlSocket;
	this._sslContext = sslContext;
	this._reuseFlag = reuseFlag;
    }

    public IOConnection createConnection(String hostname, String port) throws IOException, UnknownHostException
    {
	_connection = new SSLSocketConnection(hostname, port, _sslContext, _controlSocket, _timeout, _reuseFlag);
	return _connection;
    }

    public IOConnection createConnection(String hostname, int port) throws IOException, UnknownHostException
    {
	_connection = new SSLSocketConnection(hostname, port, _sslContext, _controlSocket, _timeout, _reuseFlag);
	return _connection;
    }

    /**
     * Read timeout in seconds: applied to the connection already made, and used by later ones.
     */
    public void setSocketTimeout(int seconds) throws IOException
    {
	_timeout = seconds;
	if (_connection != null) {
	    _connection.get_socket().setSoTimeout(seconds*1000);
	}
    }
}
