/*
 * Loads the FTP codeset list from the default codeset names file and picks the current codeset for
 * one profile. The constructor parses each record into parallel name, type and tooltip arrays that
 * share an index. When the file yields nothing it uses a single built-in ASCII record instead. It
 * then reads the profile's CodesetHistory.txt and takes its first line as the current selection,
 * or the first loaded codeset when the history is empty. setCodesetItems later switches the
 * selection by name, and the getters expose both the arrays and the current name, type and
 * tooltip.
 */
package codeSet;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;

public class FtpDefaultCodeset {
	private final String _classStr = "FtpDefaultCodeset";
	private String[] codesetFileRecords;
	private String[] codesetName;
	private String[] codesetToolTip;
	private String[] codesetType;
	private String FTP_codeset_name = "";
	private String FTP_codeset_toolTip = "";
	private String FTP_codeset_type = "";
	private String FTP_codesetHistory = "";
	private String FTPprofDir = Install.getFTPprofDirNew();
	/**
	 * Fallback record in the quoted name, type, tooltip layout that the parser below expects; it
	 * is used only when the names file yields no records.
	 */
	private String[] defaultCodeset = { "'ASCII'     'TYPE A' 'ASCII transfer type'" };

	public FtpDefaultCodeset(Shell shell, String profile) {
		String prefixStr = _classStr + "::constructor:: ";
		Guilog.out_println(_classStr + "::constructor:: ENTER");
		setFTP_codesetHistory(FTPprofDir + File.separator + profile
				+ File.separator + "CodesetHistory.txt");

		// The history file is created empty on first use so the later load finds a file; an empty
		// history then selects the first loaded codeset.
		File tempfile = new File(getFTP_codesetHistory());
		if (!tempfile.exists()) {
			Install.createPath(tempfile);
			Install.createFile(tempfile);
		}
		boolean fixsep = false;
		boolean bypass_comments = true;
		Guilog.out_println(_classStr + "::constructor:: load default codesets from: "
				+ Install.getDefaultCodesetNames());
		HistoryFileManager historyManager = new HistoryFileManager();
		Vector<String> tempVector = historyManager.loadFileVector2(shell,
				Install.getDefaultCodesetNames(), fixsep, bypass_comments);
		int size = tempVector.size();
		if (size > 0) {
			codesetFileRecords = new String[size];
			codesetFileRecords = tempVector
					.toArray(codesetFileRecords);
		} else {
			// Forcing size to 1 sizes the three arrays below for the single built-in record.
			size = 1;
			codesetFileRecords = defaultCodeset;

		}

		codesetName = new String[size];
		codesetToolTip = new String[size];
		codesetType = new String[size];
		for (int i = 0; i < size; i++) {

			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(
					codesetFileRecords[i], (char) 32);
			// A record with fewer than three words leaves that slot null in all three arrays, and
			// a lookup by name never matches it because equals(null) is false.
			if (tempList.size() >= 3) {
				codesetToolTip[i] = ""; // initialize tooltip
				codesetName[i] = tempList.get(0).toString().replace("'", "");
				codesetType[i] = tempList.get(1).toString().replace("'", "");
				codesetToolTip[i] = tempList.get(2).toString().replace("'", "");
			}
		}

		String[] historyArray = historyManager.loadFileStringArray(shell,
				getFTP_codesetHistory(), true, false);
		size = historyArray.length;
		if (size > 0) {
			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(
					(historyArray[0] + " unknown Unknown unknown"), (char) 32);
			FTP_codeset_name = tempList.get(0).toString().replace("'", "");
			FTP_codeset_type = tempList.get(1).toString().replace("'", "");
			FTP_codeset_toolTip = tempList.get(2).toString().replace("'", "");
		} else {
			FTP_codeset_name = codesetName[0];
			FTP_codeset_type = codesetType[0];
			FTP_codeset_toolTip = codesetToolTip[0];

		}

		Guilog.out_println(_classStr + "::constructor:: EXIT");

	}

	/**
	 * Makes an exact, case-sensitive match against the loaded names; an unknown name leaves the
	 * current selection unchanged, and because the loop never stops early a repeated name takes
	 * its last entry.
	 */
	public void setCodesetItems(String codeset) {
		for (int i = 0; i < this.codesetToolTip.length; i++) {
			if (codeset.equals(this.codesetName[i])) {
				this.FTP_codeset_name = this.codesetName[i];
				this.FTP_codeset_type = this.codesetType[i];
				this.FTP_codeset_toolTip = this.codesetToolTip[i];

			}
		}

	}

	/**
	 * Returns the tooltip of the first matching name, or a fixed message when nothing matches.
	 */
	public String getCodesetTooltipMsg(String codeset) {
		for (int i = 0; i < this.codesetToolTip.length; i++) {
			if (codeset.equals(this.codesetName[i])) {
				return this.codesetToolTip[i];
			}
		}
		return "Unknown Codeset name";
	}

	/**
	 * @param String
	 *            codeset
	 * @return String Description - return the codeset record from file
	 */
	public String getCodesetRecord(String codeset) {
		// Returns the raw record line with its quotes still in place, or an empty string when no
		// name matches.
		for (int i = 0; i < this.codesetToolTip.length; i++) {
			if (codeset.equals(this.codesetName[i])) {
				return this.codesetFileRecords[i];
			}
		}
		return "";
	}

	/**
	 * @return the String[] codesetFileRecords
	 */
	public String[] getcodesetFileRecords() {
		// The getters return the internal arrays themselves, so a caller that edits an element
		// changes this object's lookup data.
		return codesetFileRecords;
	}

	/**
	 * @return the String[] codesetNames
	 */
	public String[] getcodesetNames() {
		return codesetName;
	}

	/**
	 * @return the codesetToolTip
	 */
	public String[] getCodesetToolTip() {
		return codesetToolTip;
	}

	/**
	 * @return the codesetType
	 */
	public String[] getCodesetType() {
		return codesetType;
	}

	/**
	 * @param codesetFileRecords
	 *            the codesetFileRecords to set
	 */
	public void setCodesetFileRecords(String[] codesetFileRecords) {
		// Every lookup uses one index across all the arrays and takes its bound from the tooltip
		// array, so any replacement array must keep the same length and order as the others.
		this.codesetFileRecords = codesetFileRecords;
	}

	/**
	 * @param codesetName
	 *            the codesetNames to set
	 */
	public void setCodesetNames(String[] codesetName) {
		this.codesetName = codesetName;
	}

	/**
	 * @param codesetToolTip
	 *            the codesetToolTip to set
	 */
	public void setCodesetToolTips(String[] codesetToolTip) {
		this.codesetToolTip = codesetToolTip;
	}

	/**
	 * @return FTP_codeset_type
	 */
	public String getFTP_codesetType() {
		return FTP_codeset_type;
	}

	/**
	 * @return String FTP_codeset_name
	 */
	public String getFTP_codesetName() {
		return FTP_codeset_name;
	}

	/**
	 * @return String FTP_codeset_toolTip
	 */
	public String getFtp_codesetToolTip() {
		return FTP_codeset_toolTip;
	}

	/**
	 * @return the FTP_codesetHistory
	 */
	public String getFTP_codesetHistory() {
		return FTP_codesetHistory;
	}

	/**
	 * @param fTP_codesetHistory
	 *            the FTP_codesetHistory to set
	 */
	public void setFTP_codesetHistory(String fTP_codesetHistory) {
		FTP_codesetHistory = fTP_codesetHistory;
	}

}
