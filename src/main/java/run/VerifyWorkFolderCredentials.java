package run;

import java.io.File;

/**
 * A work folder in use carries "~RunFolder/History" and must be readable and writable. Returns
 * false after a message when it does not, so a folder that is not a work folder is never taken as
 * one.
 */
public class VerifyWorkFolderCredentials {

	public static boolean verify(String workFolder) {
		if (workFolder == null) return false;
		File folder = new File(workFolder);
		if (!folder.isDirectory()) {
			TroubleWidget.open("Work Folder does not exist or is not a directory:\n\n" + workFolder);
			return false;
		}
		if (!folder.canRead() || !folder.canWrite()) {
			TroubleWidget.open("Work Folder must be readable and writable:\n\n" + workFolder);
			return false;
		}
		File history = new File(folder, Install.runFolderName + File.separator + Install.historyFolderName);
		if (!history.isDirectory()) {
			TroubleWidget.open("Folder is not a Work Folder:\n\n" + workFolder +
					"\n\nIts " + Install.runFolderName + File.separator + Install.historyFolderName +
					" directory is missing.\n\nChoose an existing Work Folder, or an empty or new folder to create one.");
			return false;
		}
		return true;
	}

}
