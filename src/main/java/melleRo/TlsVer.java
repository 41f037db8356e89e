package melleRo;

/**
 * TLS protocol versions ClientFTP can ask SSLContext for.
 */
public enum TlsVer
{
    TLS_V1,
    TLS_V1_1,
    TLS_V1_2
}
