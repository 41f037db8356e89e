package melleRo;

/**
 * Names of the transfer codesets the dialogs select, as they appear in the codeset table
 * (RemoteCodesetTable.txt) and in RegisterFileEncoding.
 */
public class TransferCodeset
{
    public static final String ASCII = "ASCII";
    public static final String Binary = "Binary";
    public static final String UTF8 = "UTF-8";
    // received in binary and turned into CP037 text locally; sent as fixed 80-byte binary records
    public static final String EBCDIC_TEXT = "EBCDIC-TEXT";
}
