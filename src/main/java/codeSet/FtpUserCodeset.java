/*
 * Holds a second codeset selection, copied by name from the FtpDefaultCodeset that Install
 * returns, and can format that selection back into a record string. Until setCodesetXItems finds a
 * match, all three fields stay empty strings.
 */
package codeSet;

import run.Install;

public class FtpUserCodeset {
	private String FTP_codesetX_name = "";
	private String FTP_codesetX_toolTip = "";
	private String FTP_codesetX_type = "";

	/**
	 * Makes an exact match against the default codeset names; the last matching entry wins, and no
	 * match leaves the fields as they were.
	 */
	public void setCodesetXItems(String codesetStr) {
		FtpDefaultCodeset ftpDefaultCodeset = Install.getFtpDefaultCodeset();
		for (int i = 0; i < ftpDefaultCodeset.getcodesetNames().length; i++) {
			String FTP_codeset_name = ftpDefaultCodeset.getcodesetNames()[i];
			String FTP_codeset_toolTip = ftpDefaultCodeset
					.getCodesetToolTip()[i];
			String FTP_codeset_type = ftpDefaultCodeset.getCodesetType()[i];

			if (codesetStr.equals(FTP_codeset_name)) {
				this.FTP_codesetX_name = FTP_codeset_name;
				this.FTP_codesetX_type = FTP_codeset_type;
				this.FTP_codesetX_toolTip = FTP_codeset_toolTip;

			}
		}
	}

	/**
	 * @return String Description - the codeset record built from the current
	 *         items
	 */
	public String getCodesetXRecord() {
		// For example, name ASCII, type TYPE A and tooltip ASCII transfer type give ASCII    'TYPE
		// A'     'ASCII transfer type', with the name left unquoted.
		return FTP_codesetX_name + "    '" + FTP_codesetX_type + "'     '"
				+ FTP_codesetX_toolTip + "'";
	}

	/**
	 * @return FTP_codesetX_type
	 */
	public String getFTP_codesetXType() {
		return FTP_codesetX_type;
	}

	/**
	 * @return String FTP_codesetX_name
	 */
	public String getFTP_codesetXName() {
		return FTP_codesetX_name;
	}

	/**
	 * @return String FTP_codesetX_toolTip
	 */
	public String getCodesetToolXTip() {
		return FTP_codesetX_toolTip;
	}

}
