package melleRo;

import codeSet.RegisterFileEncoding;

/**
 * Tells whether a transfer codeset is converted locally ("interpolated") rather than by the
 * server. Only EBCDIC-TEXT is: it travels as binary, CP037 fixed 80-byte records, and the local
 * file is converted before a send and after a receive. Both checks return null otherwise.
 */
public class TransferCodesetInterpolate
{
    public static class SendInterpolateTable
    {
	public String send_encodingLocalName;    // conversion applied to the local file before STOR
	public String send_encodingMapCodeset;   // transfer command sent instead of the codeset's own
    }

    public static class ReceiveInterpolateTable
    {
	public String receive_encodingLocalName; // encoding of the bytes as received
	public String receive_encodingRealName;  // codeset the received file is converted to
    }

    private static final String binaryCommand = "TYPE I";

    public TransferCodesetInterpolate(FtpOptions ftpOptions)
    {
    }

    public SendInterpolateTable isSendInterpolating(String codesetXName)
    {
	if (!TransferCodeset.EBCDIC_TEXT.equals(codesetXName)) {
	    return null;
	}
	SendInterpolateTable table = new SendInterpolateTable();
	table.send_encodingLocalName = codesetXName;
	table.send_encodingMapCodeset = binaryCommand;
	return table;
    }

    public ReceiveInterpolateTable isReceiveInterpolating(String codesetXName)
    {
	if (!TransferCodeset.EBCDIC_TEXT.equals(codesetXName)) {
	    return null;
	}
	ReceiveInterpolateTable table = new ReceiveInterpolateTable();
	table.receive_encodingLocalName = RegisterFileEncoding.getlocalEncoding(TransferCodeset.Binary);
	table.receive_encodingRealName = codesetXName;
	return table;
    }
}
