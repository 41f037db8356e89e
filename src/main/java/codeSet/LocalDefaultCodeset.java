/*
 * Builds the list of local file encodings and picks the current one, either from the local codeset
 * history or, when the id is "temp", for a single input file. The constructor seeds a fallback
 * record from the JVM's file.encoding property and picks and creates the history file. It then
 * parses the local codeset names file into parallel name, type and tooltip arrays and calls
 * loadCurrentCodeset to set the selection. loadCurrentCodeset reads the first line of the file it
 * is given; if that file is empty, it falls back to the record for the system encoding and writes
 * that record to the history file. It relies on shell and historyManager, which the constructor
 * sets.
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

public class LocalDefaultCodeset {
	private String[] codesetFileRecords;
	private String[] codesetNames;
	private String[] codesetToolTip;
	private String[] codesetType;
	private String LCL_codeset_name = "";
	private String LCL_codeset_toolTip = "";
	private String LCL_codeset_type = "";
	private String LCL_codesetHistory = "";
	private String LCL_encodingProfDir = Install.getLCLCodesetDir();
	/**
	 * Single slot filled in the constructor with a record built from the system encoding.
	 */
	private String[] defaultCodeset = { "" };
	private String system_encoding;
	private String codesetId = "";
	private HistoryFileManager historyManager;
	private Shell shell;
	private java.io.File inFile = null;

	public LocalDefaultCodeset(Shell i_shell, String i_codesetId,
			String i_inFile) {

		this.shell = i_shell;
		this.codesetId = i_codesetId;

		// inFile is set only when the path exists; a missing path stores null, and a null argument
		// leaves the field at its initial null.
		if (i_inFile != null) {
			if (new File(i_inFile).exists()) {
				setInFile(new File(i_inFile));
			} else {
				setInFile(null);
			}
		}

		this.system_encoding = System.getProperty("file.encoding");

		// For example, file.encoding UTF-8 gives UTF-8 'System default' 'System Default'.
		defaultCodeset[0] = system_encoding + " 'System default'" + " "
				+ "'System Default'";

		Guilog.out_println("LocalDefaultCodeset: Default Codeset=" + defaultCodeset[0]);

		String LCL_codesetFileRecordsFolder = "";

		// The id "temp" makes sure the local codeset folder exists and uses the temp history file;
		// any other id uses the local codeset history.
		if (!i_codesetId.equals("temp")) {
			setLCL_codesetHistory(Install.getLocalCodesetHistory());
		} else {
			// ** get path to codeset files....
			LCL_codesetFileRecordsFolder = Install.getLocalCodesetFolder();
			File tempfile = new File(LCL_codesetFileRecordsFolder);
			if (!tempfile.exists()) {
				Install.createPath(tempfile);
				tempfile.mkdir();
			}
			setLCL_codesetHistory(Install.getTempCodesetHistory());

		}

		// ** create last run file (history)....
		File tempfile = new File(getLCL_codesetHistory());
		// Creating the empty file here lets the later history load read a file rather than a
		// missing path.
		if (!tempfile.exists()) {
			Install.createPath(tempfile);
			Install.createFile(tempfile);
		}

		Guilog.out_println("LocalDefaultCodeset: assigning History file: CodesetHistory=" + tempfile.toString());

		boolean fixsep = false;
		boolean bypass_comments = true;
		historyManager = new HistoryFileManager();
		Vector<String> tempVector = historyManager.loadFileVector2(shell,
				Install.getLocalCodesetNames(), fixsep, bypass_comments);
		int size = tempVector.size();
		if (size > 0) {
			// For ids other than "temp", the first record of the names file is dropped only when
			// more than one record exists, so the arrays are never left empty; "temp" keeps every
			// record.
			if (!i_codesetId.equals("temp")) {
				if (size > 1)
					tempVector.remove(0); // remove first record
			}
			size = tempVector.size();
			codesetFileRecords = new String[size];
			codesetFileRecords = tempVector
					.toArray(codesetFileRecords);
		} else {
			// With no records, the system-encoding fallback becomes the only entry.
			size = 1;
			codesetFileRecords = defaultCodeset;

		}

		codesetNames = new String[size];
		codesetToolTip = new String[size];
		codesetType = new String[size];
		for (int i = 0; i < size; i++) {

			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(
					codesetFileRecords[i], (char) 32);
			// A record with fewer than three words leaves nulls at that index.
			if (tempList.size() >= 3) {
				codesetToolTip[i] = ""; // initialize tooltip
				codesetNames[i] = tempList.get(0).toString().replace("'", "");
				codesetType[i] = tempList.get(1).toString().replace("'", "");
				codesetToolTip[i] = tempList.get(2).toString().replace("'", "");
			}
		}

		// Ids other than "temp" always read the history file; "temp" reads the encoding file for
		// inFile when one was found, and otherwise reads the temp history.
		if (!i_codesetId.equals("temp")) {
			loadCurrentCodeset(this.getLCL_codesetHistory());

		} else {

			// ** check if in file is not null
			if (this.getInFile() == null) {
				loadCurrentCodeset(this.getLCL_codesetHistory());
			} else {
				String encodingFile = Install
						.getEncodingFile(this.getInFile());
				loadCurrentCodeset(encodingFile);

			}
		}

	}

	/**
	 * The first line of the given file sets the current selection; later lines are ignored.
	 */
	public void loadCurrentCodeset(String currentcodesetFileRecords) {
		Guilog.out_println("LocalDefaultCodeset: Loading current codeset history file=" + currentcodesetFileRecords);
		String[] historyArray = historyManager.loadFileStringArray(shell,
				currentcodesetFileRecords, true, false);
		int size = historyArray.length;
		if (size > 0) {
			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(
					(historyArray[0] + " unknown Unknown unknown"), (char) 32);
			LCL_codeset_name = tempList.get(0).toString().replace("'", "");
			LCL_codeset_type = tempList.get(1).toString().replace("'", "");
			LCL_codeset_toolTip = tempList.get(2).toString().replace("'", "");
		} else {

			// getCodesetRecord matches case-insensitively and returns an empty string when the
			// system encoding is not listed, in which case all three fields come from the padding.
			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(
					(this.getCodesetRecord(this.system_encoding) + " unknown Unknown unknown"),
					(char) 32);
			LCL_codeset_name = tempList.get(0).toString().replace("'", "");
			LCL_codeset_type = tempList.get(1).toString().replace("'", "");
			LCL_codeset_toolTip = tempList.get(2).toString().replace("'", "");

			// store the system default record in the history file
			File temp_history = new File(this.getLCL_codesetHistory());
			// Writes the system default record to the history file so the next load finds a first
			// line.
			historyManager.updateHistory(shell, temp_history,
					this.getCodesetRecord(this.system_encoding), 1, false);
		}

	}

	/**
	 * Unlike getCodesetRecord, this match is case-sensitive, and the last matching entry wins.
	 */
	public void setCodesetItems(String codeset) {

		for (int i = 0; i < this.codesetToolTip.length; i++) {

			if (codeset.equals(this.codesetNames[i])) {
				LCL_codeset_name = this.codesetNames[i];
				LCL_codeset_type = this.codesetType[i];
				LCL_codeset_toolTip = this.codesetToolTip[i];
			}
		}
	}

	public String getCodesetTooltipMsg(String codeset) {

		for (int i = 0; i < codesetToolTip.length; i++) {

			if (codeset.equals(codesetNames[i])) {
				return codesetToolTip[i];
			}

		}

		return "Unknown Codeset name";
	}

	/**
	 * @param String
	 *            codeset Description - return the codeset record from file
	 * @return String
	 */
	public String getCodesetRecord(String codeset) {

		// Ignoring case lets utf-8 match a listed UTF-8, which matters when the system encoding is
		// looked up.
		for (int i = 0; i < this.codesetToolTip.length; i++) {

			if (codeset.equalsIgnoreCase(this.codesetNames[i])) {
				return this.codesetFileRecords[i];
			}

		}

		return "";
	}

	/**
	 * Returns the internal array, so a caller that edits an element changes the lookups here.
	 */
	public String[] getCodesetFileRecords() {
		return codesetFileRecords;
	}

	public void setCodesetFileRecords(String[] codesetFileRecords) {
		this.codesetFileRecords = codesetFileRecords;
	}

	public String[] getcodesetNames() {
		return codesetNames;
	}

	public void setcodesetNames(String[] codesetNames) {
		this.codesetNames = codesetNames;
	}

	public String getLCL_codesetType() {
		return LCL_codeset_type;
	}

	public String getLCL_codesetName() {
		return LCL_codeset_name;
	}

	/**
	 * Returns the current tooltip string, while setCodesetToolTip below replaces the whole tooltip
	 * array that bounds every lookup loop.
	 */
	public String getCodesetToolTip() {
		return LCL_codeset_toolTip;
	}

	public void setCodesetToolTip(String[] codesetToolTip) {
		this.codesetToolTip = codesetToolTip;
	}

	public String getLCL_codesetHistory() {
		return LCL_codesetHistory;
	}

	public void setLCL_codesetHistory(String i_LCL_codesetHistory) {
		LCL_codesetHistory = i_LCL_codesetHistory;
	}

	public java.io.File getInFile() {
		return inFile;
	}

	public void setInFile(java.io.File inFile) {
		this.inFile = inFile;
	}

}
