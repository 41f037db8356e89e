package melleRo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A structure for handling both non-SSL and SSL sockets on data connections.
 *
 *
 */
public interface IOConnection
{

    /**
     * Callers use only these streams and close, so plain and SSL sockets are interchangeable.
     */
    public InputStream getInputStream() throws IOException;

    public OutputStream getOutputStream() throws IOException;

    public void close() throws IOException;
}
