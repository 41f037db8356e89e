package melleRo;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Makes plain SocketConnections. Each getDefault() is a new factory, so every client keeps its own
 * last connection, the one setSocketTimeout applies to.
 */
public class SocketConnectionFactory implements IOConnectionFactory
{
    private SocketConnection _connection = null;

    public static IOConnectionFactory getDefault()
    {
	return new SocketConnectionFactory();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a port that is not a decimal number.
     */
    public IOConnection createConnection(String hostname, String port) throws IOException, UnknownHostException
    {
	return createConnection(hostname, Integer.parseInt(port));
    }

    public IOConnection createConnection(String hostname, int port) throws IOException, UnknownHostException
    {
	_connection = new SocketConnection(hostname, port);
	return _connection;
    }

    /**
     * Sets the read timeout, in seconds, of the connection this factory made last; 0 waits forever.
     */
    public void setSocketTimeout(int seconds) throws IOException
    {
	if (_connection != null) {
	    _connection.get_socket().setSoTimeout(seconds*1000);
	}
    }
}
