/*
 * Stores saved FTP transfer settings as strings: the encoding code, its display name, an X code
 * set name, a transfer type and its name, plus a non-printable flag. Defaults describe ASCII,
 * "TYPE A" and a true flag. setTransferName and getTransferName turn a transfer code into a
 * display name through two index-matched arrays, with "U" using the user character set name
 * instead.
 */
package melleRo;

import codeSet.FtpUserCodeset;

/**
 * class FtpOptionsSaved
 * Holds the saved transfer encoding, code set names and the
 * user characters transfer setting.
 * Maps transfer code characters (A, I, E, X, ...) to display names.
 */
public class FtpOptionsSaved
{
    private String transferEncoding_name = TransferCodeset.ASCII;
    private String transCodeSetName = "ASCII";
    private FtpUserCodeset ftpUserCodeset = null;

    private String transCodeSetXName = "";

    private String userTransCharSet = "TYPE A";
    private String userCharSetName = "ASCII";
    private boolean userNonprintable_flag = true;

    /**
     * Index-matched with transferCodeNames, so both arrays must keep the same length and order;
     * for example "E" at index 2 maps to "EBCDIC".
     */
    private String[] transferCodeChars = {"A", "I", "E", "X", "?", "Default"};
    private String[] transferCodeNames = {"ASCII", "BINARY", "EBCDIC", "UTF-8", "?", "Default"};

    public FtpOptionsSaved()
    {
    }

    public String getTransferEncoding_name()
    {
	return this.transferEncoding_name;
    }

    public void setUserCodeset(FtpUserCodeset i_ftpUserCodeset)
    {
	this.ftpUserCodeset = i_ftpUserCodeset;
    }

    public void setTransferEncoding_name(String i_transferEncoding_name)
    {
	this.transferEncoding_name = i_transferEncoding_name;
    }

    public String getCodeSetName()
    {
	return this.transCodeSetName;
    }

    public void setCodeSetName(String i_codeSetName)
    {
	this.transCodeSetName = i_codeSetName;
    }

    public String getCodeSetXName()
    {
	return this.transCodeSetXName;
    }

    public void setCodeSetXName(String i_codeSetXName)
    {
	this.transCodeSetXName = i_codeSetXName;
    }

    public String getTransCharSet()
    {
	return this.userTransCharSet;
    }

    public void setTransNonPrintableFlag(boolean i_nonprintable_flag)
    {
	this.userNonprintable_flag = i_nonprintable_flag;
    }

    public boolean getTransNonPrintableFlag()
    {
	return this.userNonprintable_flag;
    }

    public void setTransCharSet(String i_transCharSet)
    {
	this.userTransCharSet = i_transCharSet;
    }

    public String getTransCharSetName()
    {
	return this.userCharSetName;
    }

    public void setTransCharSetName(String i_transCharSetName)
    {
	this.userCharSetName = i_transCharSetName;
    }

    /**
     * Updates only the display name for "U" and for known codes; the encoding itself is stored
     * only for an unknown code. With default settings, "I" gives "BINARY", "U" gives "(ASCII)",
     * and "Q" stores "Q" as the encoding and shows "(ASCII)".
     */
    public void setTransferName(String i_transferEncoding_name)
    {
	if(i_transferEncoding_name.equals("U")) {
	    setCodeSetName('('+this.getTransCharSetName()+')');
	    return;
	}

	for(int j0=0; j0<transferCodeChars.length; j0++) {
	    if(transferCodeChars[j0].equals(i_transferEncoding_name)) {
		setCodeSetName(transferCodeNames[j0]);
		return;
	    }
	}

	setTransferEncoding_name(i_transferEncoding_name);
	setCodeSetName("(ASCII)");
    }

    /**
     * Same lookup as setTransferName but changes no state; "U" returns the user character set name
     * without parentheses, and an unknown code returns "ASCII".
     */
    public String getTransferName(String i_transferEncoding_name)
    {
	if(i_transferEncoding_name.equals("U")) {
	    return this.getTransCharSetName();
	}

	for(int j0=0; j0<transferCodeChars.length; j0++) {
	    if(transferCodeChars[j0].equals(i_transferEncoding_name)) {
		return transferCodeNames[j0];
	    }
	}

	return "ASCII";  // unknown code
    }
}
