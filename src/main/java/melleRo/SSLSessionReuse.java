package melleRo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

import miraTro.Guilog;
import miraTro.StackTrace;

/**
 * A Utility class for reusing previous SSL Sessions.
 *
 * Puts the control connection's SSL session into the session cache
 * under the data socket's host and port, so the data connection
 * can reuse the control connection's session.
 *
 */
public class SSLSessionReuse
{
    private static final String _classStr = "SSLSessionReuse";

    /**
     * Does nothing unless dataSocket is an SSLSocket; controlSocket must then be an SSLSocket as
     * well, or the cast throws ClassCastException.
     */
    public static void prepareDataSocket(Socket controlSocket, Socket dataSocket) throws IOException
    {
        String fn_ = _classStr+"::prepareDataSocket:: ";

        if(dataSocket instanceof SSLSocket) {
            final SSLSession session0  = ((SSLSocket) controlSocket).getSession();
            SSLSessionContext context0 = session0.getSessionContext();

            Guilog.err_println(fn_+"context0.getClass().getCanonicalName()=="+context0.getClass().getCanonicalName());

            try
            {
                // retrieve the SSLSessionContext field reference
                // that contains the host:port session cache
                Field sessionHostPortCache = context0.getClass().getDeclaredField("sessionHostPortCache");
                sessionHostPortCache.setAccessible(true);
                Object cache = sessionHostPortCache.get(context0);

                // add a session to the sessions cache in the context (aka the inner Map)
                Method putMethod = cache.getClass().getDeclaredMethod("put", new Class[]{Object.class, Object.class});
                Method entriesMethod = cache.getClass().getDeclaredMethod("getCachedEntries");
                putMethod.setAccessible(true);
                entriesMethod.setAccessible(true);

                String key;
                // These keys are used for reusing sessions in sun.security.ssl.SSLSessionContextImpl.getHostPortSession
                // By default the key is the hostname, but it would work if a IP address is used
                InetAddress inetAddress = dataSocket.getInetAddress();
                String host = inetAddress.getHostAddress();
                // Key is the numeric address, a colon and the data port, lower-cased with
                // Locale.ROOT so the result does not depend on the default locale.
                key = String.format("%s:%s", host, String.valueOf(dataSocket.getPort())).toLowerCase(Locale.ROOT);
                Guilog.out_println(fn_+"key=="+key);
                putMethod.invoke(cache, new Object[]{key, session0});

                // The same session is stored again under the host name, so a lookup by either name
                // or address finds it; getHostName may do a reverse DNS lookup.
                host = inetAddress.getHostName();
                key = String.format("%s:%s", host, String.valueOf(dataSocket.getPort())).toLowerCase(Locale.ROOT);
                Guilog.out_println(fn_+"key=="+key);
                putMethod.invoke(cache, new Object[]{key, session0});

                // log all keys now in the cache
Object tm0 = entriesMethod.invoke(cache);
Map<Object, Object> map = (Map<Object, Object>)tm0;
Set<Object> keySet = map.keySet();
for(Object elem : keySet) {
    Guilog.out_println(fn_+"elem key=="+elem.toString());
}

            } catch(NoSuchFieldException ex) {
                Guilog.err_println(fn_+"caught NoSuchFieldException; StackTrace=="+StackTrace.toString(ex));
            } catch(Exception ex) {
                Guilog.err_println(fn_+"Caught Exception; StackTrace=="+StackTrace.toString(ex));
                throw new IOException(ex.getMessage(), ex);
            }
        }
    }


    /**
     * SSLEngine variant: no socket type check, the session is stored only under the numeric
     * address, and any failure, including a missing field, becomes an IOException.
     */
    public static void prepareDataSocket(SSLEngine controlEngine, Socket dataSocket) throws IOException {
        final String fn_ = _classStr+"::prepareDataSocket:: ";

        final SSLSession session0  = controlEngine.getSession();
        SSLSessionContext context0 = session0.getSessionContext();

        try {
            // retrieve the SSLSessionContext field reference
            // that contains the host:port session cache
            Field sessionHostPortCache = context0.getClass().getDeclaredField("sessionHostPortCache");
            sessionHostPortCache.setAccessible(true);
            Object cache = sessionHostPortCache.get(context0);

            // add a session to the sessions cache in the context (aka the inner Map)
            Method putMethod = cache.getClass().getDeclaredMethod("put", new Class[]{Object.class, Object.class});
            putMethod.setAccessible(true);

            String key;
            // These keys are used for reusing sessions in sun.security.ssl.SSLSessionContextImpl.getHostPortSession
            // By default the key is the hostname, but it would work if a IP address is used
            InetAddress inetAddress = dataSocket.getInetAddress();
            String host = inetAddress.getHostAddress();
            key = String.format("%s:%s", host, String.valueOf(dataSocket.getPort())).toLowerCase(Locale.ROOT);
            Guilog.out_println(fn_+"key=="+key);
            putMethod.invoke(cache, new Object[]{key, session0});

        } catch(Exception ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
