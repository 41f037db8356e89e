package codeSet;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

/**
 ****************************************************************************************************
 * This registers the encoding used to process a file in the codeset history, and provides the mapping
 * between remote and local codeset names.
 ****************************************************************************************************
 */
public class RegisterFileEncoding {

	/**
	 * ****************************************************************************************************
	 * Register the encoding used to read the file.
	 * <p>
	 * <h6>Module Flow</h6>
	 * <li>Load the local default codeset for the file.
	 * <li>If requested, map the codeset name to the local equivalent and get its codeset record.
	 * <li>Write the codeset record to the codeset history.
	 * <li>Determine the file encoding again through LocalFilesCodeset.
	 * 
	 ****************************************************************************************************
	 * @param shell
	 *            the parent shell.
	 * @param input_file
	 *            is the file whose encoding is to be registered.
	 * @param codesetRecord
	 *            is the codeset record (or name, if mapped to local) to register.
	 * @param map_toLocal
	 *            maps the codeset name to the local codeset name first.
	 ****************************************************************************************************
	 */
	public static void register(Shell shell, File input_file, String codesetRecord, boolean map_toLocal) {

		// *************************************************************************************************
		// Create an instance of class and then set the default encoding.
		// *************************************************************************************************
		Guilog.out_println("RegisterFileEncoding::register: enter, file=" + input_file.toString());
		Guilog.out_println("RegisterFileEncoding::register: enter, encoding=" + codesetRecord
				+ " mapToLocal=" + map_toLocal);
		LocalDefaultCodeset localDefaultCodeset = new LocalDefaultCodeset(shell, "temp",
				input_file.toString());

		if (map_toLocal) {
			// The remote name is first turned into a local name and then replaced by that
			// codeset's full record, so setCodesetItems and the history receive a record, not a
			// bare name.
			codesetRecord = getlocalEncoding(codesetRecord);
			codesetRecord = localDefaultCodeset.getCodesetRecord(codesetRecord);
		}

		localDefaultCodeset.setCodesetItems(codesetRecord);

		// *************************************************************************************************
		// Get the reference to the history file.
		// *************************************************************************************************
		HistoryFileManager historyManager = new HistoryFileManager();
		String codesetHistory = localDefaultCodeset.getLCL_codesetHistory();
		File codesetHistoryFile = new File(codesetHistory);

		// *************************************************************************************************
		// Write the codeset record to the codeset history.
		// *************************************************************************************************
		historyManager.updateHistory(shell, codesetHistoryFile, codesetRecord, 1, false);

		// *************************************************************************************************
		// Determine the file encoding again.
		// *************************************************************************************************
		LocalFilesCodeset localFilesCodeset = new LocalFilesCodeset(shell, input_file);
		String encoding = localFilesCodeset.getFileCredentials().LCL_codeset_name;
		String encodingCredentials = localFilesCodeset.getFileCredentials().LCL_codeset_credentials;

	}

	/**
	 * ****************************************************************************************************
	 * remote codeset incoming; Map to local codeset.
	 * 
	 * @param codesetName name of the encoding used by the remote host system
	 ****************************************************************************************************
	 */
	public static String getlocalEncoding(String codesetName) {

		String localEncoding = codesetName;

		// Matching ignores case, while the output is in fixed case, so "ascii" gives "CP1252".
		// Names not listed are returned unchanged.
		if (codesetName.equalsIgnoreCase("Binary")) {
			// Binary and EBCDIC both map to CP037.
			localEncoding = "CP037";

		} else if (codesetName.equalsIgnoreCase("ASCII")) {

			localEncoding = "CP1252";

		} else if (codesetName.equalsIgnoreCase("USC-2B")) {
			// USC-2B and USC-2L both map to UTF-16, so the byte order is not carried into the
			// local name.
			localEncoding = "UTF-16";

		} else if (codesetName.equalsIgnoreCase("EBCDIC")) {
			localEncoding = "CP037";

		} else if (codesetName.equalsIgnoreCase("USC-2L")) {
			localEncoding = "UTF-16";

		} else if (codesetName.equalsIgnoreCase("UTF-8")) {
			localEncoding = "UTF-8";
		}
		return localEncoding;
	}
	
	/**
	 * ****************************************************************************************************
	 * local codeset incoming; Map to remote host codeset.
	 * 
	 * @param codesetName name of the encoding used by the local host system
	 ****************************************************************************************************
	 */
	public static String getremoteEncoding(String codesetName) {

		String remoteEncoding = codesetName;

		// This is not the exact inverse of getlocalEncoding. CP037 comes back as Binary and UTF-16
		// as USC-2B, so EBCDIC mapped to local and back returns Binary. Names not listed are
		// returned unchanged.
		if (codesetName.equalsIgnoreCase("CP037")) {
			remoteEncoding = "Binary";

		} else if (codesetName.equalsIgnoreCase("CP1252")) {

			remoteEncoding = "ASCII";

		} else if (codesetName.equalsIgnoreCase("UTF-16")) {
			remoteEncoding = "USC-2B";

		} else if (codesetName.equalsIgnoreCase("CP037")) {
			remoteEncoding = "EBCDIC";

		} else if (codesetName.equalsIgnoreCase("UTF-16")) {
			remoteEncoding = "USC-2L";

		} else if (codesetName.equalsIgnoreCase("UTF-8")) {
			remoteEncoding = "UTF-8";
		}
		return remoteEncoding;
	}
}
