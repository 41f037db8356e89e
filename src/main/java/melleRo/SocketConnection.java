package melleRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Plain TCP side of IOConnection, used for the control connection and for data connections
 * without TLS. The socket connects in the constructor.
 */
public class SocketConnection implements IOConnection
{
    private Socket _socket = null;

    public SocketConnection(String hostname, int port) throws IOException, UnknownHostException
    {
	this._socket = new Socket(hostname, port);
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
     * @return Socket
     */
    public Socket get_socket() {
        return _socket;
    }
}
