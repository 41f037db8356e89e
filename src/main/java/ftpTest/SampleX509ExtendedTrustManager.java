package ftpTest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

/*
* A sample of a trust manager. This implementation
* simply decorates the default PKIX trust manager. For each
* trust manager method, a message is displayed on standard
* output, then the call is deferred to the default trust manager,
* which is initialized from the given keystore file.
*/

public class SampleX509ExtendedTrustManager extends X509ExtendedTrustManager {

    /**
     * Set only by the constructor, which throws unless it finds one, so every check method and
     * getAcceptedIssuers can forward to it.
     */
    public X509ExtendedTrustManager pkixTrustManager;

    /**
     * A JKS keystore, so the file given to the constructor must be in that format, or load throws.
     */
    public KeyStore ks = KeyStore.getInstance("JKS");

    public SampleX509ExtendedTrustManager(String filename)
            throws java.security.cert.CertificateException, KeyStoreException, FileNotFoundException,
            IOException, NoSuchAlgorithmException {

        String storePass = "storepass";

        char[] password = storePass.toCharArray();

        // load the truststore from the given file
        try (FileInputStream fis = new FileInputStream(filename)) {
            // Try-with-resources closes the file even when load throws.
            ks.load(fis, password);
        }

        System.out.println("this.ks.size()==" + this.ks.size());

        // Initialised with this keystore, the PKIX factory takes its trust anchors from the loaded
        // file's entries rather than from the runtime's default store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(ks);

        TrustManager[] tms = tmf.getTrustManagers();

        /*
        * Find first X509 TM.
        */
        for (int i = 0; i < tms.length; i++) {

            // Only the extended type is accepted, because the Socket and SSLEngine overloads below
            // forward to it. The first match wins.
            if (tms[i] instanceof X509ExtendedTrustManager) {

                pkixTrustManager = (X509ExtendedTrustManager) tms[i];

                // Returning here leaves the delegate set. Falling out of the loop means no match,
                // and the exception below is thrown.
                return;
            }
        }
        /*
        * No X509 extended trust manager found.
        */
        throw new CertificateException("Couldn't initialize");
    }


    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {

        try {
            System.out.println(
                    "SampleX509ExtendedTrustManager:: checkClientTrusted():: authType=" + authType);
            // On failure the stack trace is printed and a new CertificateException is thrown with
            // the original as its cause, so the JSSE handshake still fails.
            pkixTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws java.security.cert.CertificateException {

        try {
            System.out.println(
                    "SampleX509ExtendedTrustManager:: checkServerTrusted():: authType=" + authType);
            pkixTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws CertificateException {

        try {
            System.out.println("SampleX509ExtendedTrustManager:: checkClientTrusted(Socket):: authType="
                    + authType);
            // The Socket overload passes the connection to the delegate, so it can apply
            // per-connection checks taken from the socket's SSL parameters.
            pkixTrustManager.checkClientTrusted(chain, authType, socket);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
            throws CertificateException {

        try {
            System.out.println("SampleX509ExtendedTrustManager:: checkClientTrusted(SSLEngine):: authType="
                    + authType);
            // The SSLEngine overload works like the Socket one, but takes the connection settings
            // from the engine.
            pkixTrustManager.checkClientTrusted(chain, authType, engine);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
            throws CertificateException {

        try {
            System.out.println("SampleX509ExtendedTrustManager:: checkServerTrusted(Socket):: authType="
                    + authType);
            pkixTrustManager.checkServerTrusted(chain, authType, socket);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Given the partial or complete certificate chain provided by the
    * peer, and the specified TLS authentication type, build a certificate
    * chain that can be used to validate the peer certificates and validate
    * it.
    *
    * If the peer certchain can not be verified, CertificateException will
    * be thrown.
    * {@inheritDoc}
    **/
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
            throws CertificateException {

        try {
            System.out.println("SampleX509ExtendedTrustManager:: checkServerTrusted(SSLEngine):: authType="
                    + authType);
            pkixTrustManager.checkServerTrusted(chain, authType, engine);
        } catch (CertificateException ex) {

            ex.printStackTrace();
            throw new CertificateException("SampleX509ExtendedTrustManager:: CertificateException",
                    ex);
        }
    }

    /**
    * Implementations of this interface should return
    * all trusted certificates
    * {@inheritDoc}
    **/
    @Override
    public X509Certificate[] getAcceptedIssuers() {

        // These are the issuers the delegate trusts, taken from the keystore loaded in the
        // constructor.
        return pkixTrustManager.getAcceptedIssuers();
    }
}
