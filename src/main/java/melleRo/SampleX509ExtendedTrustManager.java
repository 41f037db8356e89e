package melleRo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * The trust manager of ftpTest (PKIX over a JKS file, password "storepass"), under the name the
 * FTP clients here use.
 */
public class SampleX509ExtendedTrustManager extends ftpTest.SampleX509ExtendedTrustManager
{
    public SampleX509ExtendedTrustManager(String filename)
	    throws CertificateException, KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException
    {
	super(filename);
    }
}
