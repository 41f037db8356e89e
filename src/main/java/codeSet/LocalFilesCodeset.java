package codeSet;

import fileManagers.HistoryFileManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

/**
 ****************************************************************************************************
 * Associates a codeset (encoding) name, type and tool-tip with a local file.
 * <p>
 * The encoding of a file is taken, in this order, from:
 * <ul>
 * <li>a temporary codeset selection (temp codeset history file), if present;
 * <li>a UTF-16 or UTF-8 header at the start of the file, when there is no encoding file;
 * <li>the file's encoding file (encoding history);
 * <li>the installation default codeset.
 * </ul>
 * The result is returned as a FileCodesetCredentials structure.
 ****************************************************************************************************
 */
public class LocalFilesCodeset {

	private static final String _classStr = "LocalFilesCodeset";

	private String[] codeset_forFile;
	private String[] codesetArray;
	private String[] codesetToolTip;
	private String[] codesetType;

	private String LCL_codeset_name = "";
	private String LCL_codeset_toolTip = "";
	private String LCL_codeset_type = "";
	private String LCL_codesetFileFolder = "";

	private String[] defaultCodeset = new String[] { "" };

	private String default_encoding;

	private Shell shell;
	private HistoryFileManager historyManager;
	private FileCodesetCredentials fileCredentials;

	private File encodingFile, encodingFolder, tempLCL_codesetHistory, myfile;

	private boolean temp_credentials;

	// ****************************************************************************************************************************
	// Load the codeset defaults and determine the encoding of the given file
	// ****************************************************************************************************************************

	public LocalFilesCodeset(Shell i_shell, File i_myfile) {

		final String prefixStr = _classStr + "::LocalFilesCodeset:: ";
		this.shell = i_shell;
		this.myfile = i_myfile;
		historyManager = new HistoryFileManager();
		fileCredentials = new FileCodesetCredentials();
		// The encoding folder is built from the file path with its input part dropped, and it is
		// removed again at the end of the constructor if nothing was written to it.
		encodingFolder = new File(Install.getEncodingFolder(Install.inputPathDrop(i_myfile.toString())));

		// ***********************************************************************************************************
		// Load the local project defaults and populate this classes codesets array attributes.
		// ***********************************************************************************************************
		loadDefaults();

		// ***********************************************************************************************************
		// Load the working variables used for processing.
		// ***********************************************************************************************************
		fileCredentials.LCL_codeset_name = LCL_codeset_name;
		fileCredentials.LCL_codeset_credentials = "(From Local Codeset Dialog)";

		// getLCL_fileEncoding returns the same fileCredentials object, so the name and credentials
		// set just above stay in place on any path that does not overwrite them.
		fileCredentials = getLCL_fileEncoding();

		// Remove an empty encoding folder
		if (encodingFolder.exists()) {
			String[] fileList = encodingFolder.list();
			if (fileList.length == 0) {
				encodingFolder.delete();
			}
		}
	}

	/**
	 * ****************************************************************************************************
	 * Function - Load Defaults
	 * <p>
	 * Load the default encoding from the installation default codeset and make sure the codeset file folder
	 * exists.
	 * <p>
	 * Then use the temp codeset history (a temporary codeset selection) if available - else the default.
	 * A temporary selection of "Default" or any other temporary selection deletes the file's encoding file.
	 * <p>
	 * Finally the selected codeset record is parsed into the codeset name, type and tool-tip.
	 * ****************************************************************************************************
	 */
	public void loadDefaults() {

		final String prefixStr = _classStr + "::loadDefaults:: ";

		// Reset on each call so that a temporary selection from an earlier call does not skip
		// header detection on this one.
		temp_credentials = false;

		// *********************************************************************
		// Get the installation default Encoding
		// *********************************************************************
		default_encoding = Install.getLocalDefaultCodeset().getLCL_codesetName();
		// This holds the full record (name, type, tool-tip) of the default codeset, while
		// default_encoding holds only its name, which updateEncodingHistory compares against.
		defaultCodeset[0] = Install.getLocalDefaultCodeset().getCodesetRecord(default_encoding);

		setLCL_filesCodesetFolder(Install.getLocalCodesetFolder());

		// ***************************************************************************************************************
		// Make sure the Codeset file folder exists
		// ***************************************************************************************************************
		File tempfile = new File(getLCL_filesCodesetFolder());
		if (!tempfile.exists()) {
			Install.createPath(tempfile);
			tempfile.mkdir();
		}

		// *****************************************************************************************************
		// Initialize the encoding file reference
		// *****************************************************************************************************
		encodingFile = new File(Install.getEncodingFile(myfile));
		if (encodingFile.exists()) {
		} else {
		}

		// *****************************************************************************************************
		// Initialize the temp codeset history file reference
		// *****************************************************************************************************
		tempLCL_codesetHistory = new File(Install.getTempCodesetHistory());

		historyManager = new HistoryFileManager();
		// This shares the defaultCodeset array rather than copying it, and it is only replaced
		// when a temporary selection other than Default is found.
		codeset_forFile = defaultCodeset;

		if (this.tempLCL_codesetHistory.exists()) {

			String[] codesetTemp = historyManager.loadFileStringArray(shell, tempLCL_codesetHistory.toString(), true,
					false);
			// *************************************************************************************
			// use the temp codeset selection
			// *************************************************************************************
			if (codesetTemp.length != 0) {

				// Only the first word of the first record is tested, ignoring case, so "default"
				// and "DEFAULT" also force the default codeset.
				ArrayList<String> mylist = ParseEztString.parseWordsNoParens(codesetTemp[0], ' ');
				String aValue = mylist.get(0).replace("'", "");
				if (aValue.equalsIgnoreCase("Default")) {

					// *************************************************************************************
					// Return to default encoding (force use of default codeset)
					// *************************************************************************************
					encodingFile.delete();

				} else {

					// A temporary selection skips header detection, and because its encoding file
					// is deleted below, the record written to the history is this selection.
					temp_credentials = true;

					codeset_forFile = codesetTemp;

					// *************************************************************************************
					// Given a temp codeset then delete encoding file
					// *************************************************************************************
					if (encodingFile.exists()) {
						encodingFile.delete();
					}
				}
			}
		}

		// ********************************************************
		// Parse the selected codeset record
		// ********************************************************
		int size = 1;

		codesetArray = new String[size];
		codesetToolTip = new String[size];
		codesetType = new String[size];

		for (int i1 = 0; i1 < size; i1++) {

			ArrayList<String> tempList = ParseEztString.parseWordsNoParens(codeset_forFile[i1], ' ');
			// If the record has fewer than three words, the entries stay null, and so do the name,
			// type and tool-tip set below.
			if (tempList.size() >= 3) {
				codesetToolTip[i1] = "";
				// Single quotes are stripped from each word, so a word 'UTF-8' becomes the name
				// UTF-8.
				codesetArray[i1] = tempList.get(0).toString().replace("'", "");
				codesetType[i1] = tempList.get(1).toString().replace("'", "");
				codesetToolTip[i1] = tempList.get(2).toString().replace("'", "");
			}
		}

		LCL_codeset_name = codesetArray[0];
		LCL_codeset_type = codesetType[0];
		LCL_codeset_toolTip = codesetToolTip[0];
	}

	/**
	 * ******************************************************************************************************************
	 * Select the codeset name, type and toolTip (description) matching the given codeset name.
	 */
	public void setCodesetItems(String codeset) {

		for (int i1 = 0; i1 < codesetToolTip.length; i1++) {

			// The match is case-sensitive, unlike getCodesetRecord. If there is no match, the
			// current name, type and tool-tip are kept, and if several entries match, the last one
			// wins.
			if (codeset.equals(codesetArray[i1])) {

				LCL_codeset_name = codesetArray[i1];
				LCL_codeset_type = codesetType[i1];
				LCL_codeset_toolTip = codesetToolTip[i1];
			}
		}
	}

	/**
	 * ******************************************************************************************************************
	 * get toolTip (msg) by searching for the matching codeset name.
	 * <p>
	 * <b>Input:</b> codeset -- input codeSet to search for in the codeset Array
	 * <p>
	 * <b>Returns:</b> "Unknown Codeset name" for failed search else the codeset toolTip.
	 */
	public String getCodesetTooltipMsg(String codeset) {
		for (int i1 = 0; i1 < codesetToolTip.length; i1++) {
			if (codeset.equals(codesetArray[i1])) {
				return codesetToolTip[i1];
			}
		}
		return "Unknown Codeset name";
	}

	/**
	 * ******************************************************************************************************************
	 * get Codeset Record (full Record) by searching for the matching codeset name key (ignoring case).
	 * <p>
	 * <b>Input</b>: codeset -- input codeSet name to search for in the codeset Array
	 * <p>
	 * <b>Returns</b>: an empty string for failed search else the codeset record that contains:
	 * <ul>
	 * <li>rec0 = codeSets codeSet Name
	 * <li>rec1 = codeSet Type
	 * <li>rec2 = codeSets toolTip
	 * </ul>
	 */
	public String getCodesetRecord(String codeset) {
		for (int i1 = 0; i1 < codesetToolTip.length; i1++) {
			if (codeset.equalsIgnoreCase(codesetArray[i1])) {
				// This returns the raw selected record, quotes included, not the parsed fields.
				return codeset_forFile[i1];
			}
		}
		return "";
	}

	public String[] getCodesetFile() {
		return codeset_forFile;
	}

	/**
	 * ****************************************************************************************************************
	 * get Codeset array
	 */
	public String[] getCodesetArray() {
		return codesetArray;
	}

	/**
	 * ****************************************************************************************************************
	 * set Codeset array
	 */
	public void setCodesetArray(String[] codesetArray) {
		this.codesetArray = codesetArray;
	}

	/**
	 * ****************************************************************************************************************
	 * get codeset type
	 */
	public String getLCL_codesetType() {
		return LCL_codeset_type;
	}

	/**
	 * ****************************************************************************************************************
	 * get codeset name
	 */
	public String getLCL_codesetName() {
		return LCL_codeset_name;
	}

	/**
	 * ****************************************************************************************************************
	 * get codeSet toolTip
	 */
	public String getCodesetToolTip() {
		return LCL_codeset_toolTip;
	}

	/**
	 * ****************************************************************************************************************
	 * set codeSet toolTip array
	 */
	public void setCodesetToolTip(String[] codesetToolTip) {
		this.codesetToolTip = codesetToolTip;
	}

	/**
	 * ****************************************************************************************************************
	 * Gets the Local files codeset folder.
	 */
	public String getLCL_filesCodesetFolder() {
		return LCL_codesetFileFolder;
	}

	/**
	 * ****************************************************************************************************************
	 * Sets the Local files codeset folder (codeset files directory).
	 */
	public void setLCL_filesCodesetFolder(String i_LCL_codesetFileFolder) {
		LCL_codesetFileFolder = i_LCL_codesetFileFolder;
	}

	/**
	 * ******************************************************************************************************************
	 * LocalFilesCodeset.getLCL_fileEncoding()
	 * <p>
	 * This does the following:
	 * <ul>
	 * <li>1. If there is no temporary codeset selection and no encoding file, test the first two bytes of the
	 * file for a UTF-16 (0xfffe Little Endian, 0xfeff Big Endian) or UTF-8 (0xefbb) header. If found, that
	 * encoding is used and recorded in the encoding history.
	 * <li>2. Else, if the encoding file exists, its first record gives the encoding.
	 * <li>3. Else the selected (temporary or default) codeset is used and recorded in the encoding history.
	 * </ul>
	 * ******************************************************************************************************************
	 */
	public FileCodesetCredentials getLCL_fileEncoding() {

		final String prefixStr = _classStr + "::getLCL_fileEncoding:: ";

		// **************************************************************************************************
		// Check if the encoding file is zero length - if so delete it
		// **************************************************************************************************
		if (encodingFile.exists() && encodingFile.length() == 0) {
			encodingFile.delete();
		}

		// *************************************************************************************
		// The origin of the encoding is not known yet
		// *************************************************************************************
		getFileCredentials().LCL_codeset_origin = "?";

		// Header detection runs only when neither a temporary selection nor an encoding file
		// exists. With a temporary selection the encoding file was already deleted, so that case
		// ends at the history update at the end.
		if (temp_credentials || encodingFile.exists()) {

			// *************************************************************************************
			// Encoding given by a temporary selection or by the encoding file
			// *************************************************************************************
		} else {

			// ************************************************************************************************
			// No encoding found lets see if we find a header to override the current encoding
			// ************************************************************************************************
			String ln = "";

			try (InputStream inStream = new FileInputStream(myfile)) {

				// ************************************************************************************************
				// Set new buffered stream from the input stream
				// ************************************************************************************************
				BufferedInputStream bs = null;

				try {

					bs = new BufferedInputStream(inStream);

					// ************************************************************************************************
					// At least we need 2 bytes to proceed
					// ************************************************************************************************
					try {
						// For a file with fewer than two bytes the loaded codeset is returned as
						// is, with origin d, and nothing is written to the encoding history.
						if (bs.available() < 2) {
							getFileCredentials().LCL_codeset_name = LCL_codeset_name;
							getFileCredentials().LCL_codeset_credentials = "(From Local Codeset Dialog)";
							getFileCredentials().LCL_codeset_origin = "d";
							return getFileCredentials();
						}
					} catch (IOException io) {
						ln = io.getMessage();
						Guilog.err_println(StackTrace.toString(io));
						Guilog.err_println(
								prefixStr + "Local Codeset - File I/O error " + ln);
						getFileCredentials().LCL_codeset_name = LCL_codeset_name;
						getFileCredentials().LCL_codeset_credentials = "(From Local Codeset Dialog)";
						getFileCredentials().LCL_codeset_origin = "d";
						return getFileCredentials();
					}

					// ************************************************************************************************
					// Read the first two bytes to look for a header
					// ************************************************************************************************
					byte[] byte1 = new byte[2];

					try {
						byte1[0] = (byte) bs.read();
						byte1[1] = (byte) bs.read();
					} catch (IOException io) {
						ln = io.getMessage();
						Guilog.err_println(StackTrace.toString(io));
						Guilog.err_println(
								prefixStr + "Local Codeset - File I/O error " + ln);
						TroubleWidget.open("LocalFilesCodeset - File I/O error " + ln);
					}

					// ************************************************************************************************
					// We can now test the received bytes for a header
					// ************************************************************************************************
					int int1 = byte1[0];
					int int2 = byte1[1];

					// The bytes FF FE (little endian) are tested first, then FE FF (big endian),
					// then EF BB (UTF-8). For UTF-8 only the first two bytes of the three-byte
					// header are compared.
					if (int1 != -1 || int2 != -2) {

						if (int1 != -2 || int2 != -1) {

							if (int1 != -17 || int2 != -69) {

							} else {

								// A header match returns before the encoding file is read.
								// loadLocatedCodeset and updateEncodingHistory both delete the
								// temporary codeset history.
								loadLocatedCodeset("UTF-8", "(From file header(0xefbb))");
								getFileCredentials().LCL_codeset_origin = "h";
								updateEncodingHistory(encodingFile, "UTF-8 UTF-8 (From file header(0xfffe)))");
								return getFileCredentials();
							}

						} else {
							loadLocatedCodeset("UTF-16", "(Big Endian From file header(0xfeff)");
							getFileCredentials().LCL_codeset_origin = "h";
							updateEncodingHistory(encodingFile, "UTF-16 UTF-16 (Big Endian from file header(0xfffe)))");
							return getFileCredentials();
						}

					} else {
						loadLocatedCodeset("UTF-16", "(Little Endian from file header(0xfffe)))");
						getFileCredentials().LCL_codeset_origin = "h";
						updateEncodingHistory(encodingFile, "UTF-16 UTF-16 (Little Endian from file header(0xfffe)))");
						return getFileCredentials();
					}

				} finally {
					if (bs != null) {
						bs.close();
					}
				}
			} catch (IOException io) {
				ln = "Local Codeset - File I/O error closing file " + io.getMessage();
				Guilog.err_println(prefixStr + ln);
				TroubleWidget.open(ln);
			}
		}

		// *********************************************************************************************************
		// Open the encoding file if it exists to determine the encoding
		// *********************************************************************************************************
		if (encodingFile.exists()) {
			// Only the first record of the encoding file is used.
			String[] fileEncodingArray = historyManager.loadFileStringArray(shell, encodingFile.toString(), true, false);

			int size = fileEncodingArray.length;
			if (size > 0) {
				ArrayList<String> tempList = ParseEztString.parseWordsNoParens(fileEncodingArray[0], ' ');
				// A record with fewer than three words is ignored, so the selected codeset below
				// is used and written to the encoding file.
				if (tempList.size() >= 3) {
					// This overwrites the single codeset entry loaded in loadDefaults, but
					// codeset_forFile still holds the selected record.
					codesetToolTip[0] = "";
					codesetArray[0] = tempList.get(0).toString().replace("'", "");
					codesetType[0] = tempList.get(1).toString().replace("'", "");
					codesetToolTip[0] = tempList.get(2).toString().replace("'", "");

					LCL_codeset_name = codesetArray[0];
					LCL_codeset_type = codesetType[0];
					LCL_codeset_toolTip = codesetToolTip[0];

					getFileCredentials().LCL_codeset_name = LCL_codeset_name;
					getFileCredentials().LCL_codeset_credentials = "(From .metafolder File Encoding History)";
					getFileCredentials().LCL_codeset_origin = "m";
					return getFileCredentials();
				}
			}
		}

		// *************************************************************************************
		// Record the selected codeset in the encoding history
		// *************************************************************************************
		getFileCredentials().LCL_codeset_name = LCL_codeset_name;
		if (temp_credentials) {
			getFileCredentials().LCL_codeset_credentials = "(From Switch Encoding Dialog)";
		} else {
			getFileCredentials().LCL_codeset_credentials = "(From Local Codeset Dialog)";
		}
		// The selected record is written only if its name differs from the default encoding, since
		// updateEncodingHistory makes that check.
		updateEncodingHistory(encodingFile, codeset_forFile[0]);

		// The origin is m whether the codeset came from the default or from a temporary selection.
		getFileCredentials().LCL_codeset_origin = "m";
		return getFileCredentials();
	}

	/**
	 * ******************************************************************************************************************
	 * Update the fields in the credentials data structure after the local file header codeset is located and
	 * delete the temp codeset history.
	 */
	public void loadLocatedCodeset(String codeset, String credentials) {

		LCL_codeset_name = codeset;
		// A codeset found in a header has no separate type, so the name is used as the type and
		// the credentials text as the tool-tip.
		LCL_codeset_type = LCL_codeset_name;
		LCL_codeset_toolTip = credentials;

		getFileCredentials().LCL_codeset_name = LCL_codeset_name;
		getFileCredentials().LCL_codeset_credentials = credentials;
		// Once a header decides the encoding, any temporary selection is discarded.
		tempLCL_codesetHistory.delete();
	}

	/**
	 * ******************************************************************************************************************
	 * Update the local files codeset encoding record, unless the codeset is the default encoding.
	 * <p>
	 * File syntax is rec0 = codeset_name
	 * <ul>
	 * <li>rec1 = codeset_type
	 * <li>rec2 = codeset_toolTip
	 * </ul>
	 * Uses the historyFileManager class to update the files codeset history. The temp codeset history is deleted.
	 */
	public void updateEncodingHistory(File encodingFile, String encodingRecord) {

		final String prefixStr = _classStr + "::updateEncodingHistory:: ";

		// *************************************************************************************
		// Record the encoding unless it is the default encoding
		// *************************************************************************************
		if (!LCL_codeset_name.equalsIgnoreCase(default_encoding)) {
			historyManager.updateHistory(shell, encodingFile, encodingRecord, 1, false);
		}

		// The temporary history is deleted whether or not a record was written.
		tempLCL_codesetHistory.delete();
	}

	/**
	 * ******************************************************************************************************************
	 * Get the File Codset Credentials Structure
	 */
	public FileCodesetCredentials getFileCredentials() {
		return fileCredentials;
	}

	/**
	 * ******************************************************************************************************************
	 * This returns true if the encoding is UTF-16 or UTF-8 and there is no encoding file, false otherwise.
	 */
	public boolean isEncodingInHeader(String encoding) {
		// Names are compared case-sensitively, so "utf-8" returns false. The result depends on
		// whether the encoding file exists at the time of the call.
		if (!encoding.equals("UTF-16") && !encoding.equals("UTF-8")) {
			return false;
		}
		return !encodingFile.exists();
	}

	/**
	 * ******************************************************************************************************************
	 * Get the File Codset Encoding File
	 */
	public File getEncodingFile() {
		return encodingFile;
	}
	
}
