/*
 * Holds a user FtpUserCodeset and a non-printable transfer flag that starts true.
 * setUserTransferEncoding creates the code set on first use, and the name and type getters read
 * from that code set.
 */
package melleRo;

import codeSet.FtpUserCodeset;

/**
 * class FtpOptions
 * Holds the user code set and the
 * user non-printable characters transfer setting.
 *
 */
public class FtpOptions
{
    private FtpUserCodeset ftpUserCodeset = null;
    private boolean userNonprintable_flag = true;

    public FtpOptions()
    {
    }

    public void setFtpUserCodeset(FtpUserCodeset i_ftpUserCodeset)
    {
	this.ftpUserCodeset = i_ftpUserCodeset;
    }

    public FtpUserCodeset getFtpUserCodeset()
    {
	return this.ftpUserCodeset;
    }

    public void setUserTransferEncoding(String i_transferEncoding_name)
    {
	// Creating the code set here lets setUserTransferEncoding be the first call; the following
	// setter only stores the same reference again.
	if(this.ftpUserCodeset==null) {
	    this.ftpUserCodeset = new FtpUserCodeset();
	    this.setFtpUserCodeset(this.ftpUserCodeset);
	}
	this.ftpUserCodeset.setCodesetXItems(i_transferEncoding_name);
    }

    /**
     * Precondition: a code set must already exist through setFtpUserCodeset or
     * setUserTransferEncoding, since this dereferences it directly.
     */
    public String getCodeSetXName()
    {
	return this.ftpUserCodeset.getFTP_codesetXName();
    }

    public String getTransXCharSet()
    {
	return this.ftpUserCodeset.getFTP_codesetXType();
    }

    public void setTransNonPrintableFlag(boolean i_nonprintable_flag)
    {
	this.userNonprintable_flag = i_nonprintable_flag;
    }

    public boolean getTransNonPrintableFlag()
    {
	return this.userNonprintable_flag;
    }
}
