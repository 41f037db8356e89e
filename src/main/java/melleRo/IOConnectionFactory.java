/*
 * Builds IOConnection instances for a host name and a port given either as a string or an int.
 */
package melleRo;

import java.io.IOException;
import java.net.UnknownHostException;

public interface IOConnectionFactory {

    public IOConnection createConnection(String hostname, String port) throws IOException, UnknownHostException;

    public IOConnection createConnection(String hostname, int port) throws IOException, UnknownHostException;

}
