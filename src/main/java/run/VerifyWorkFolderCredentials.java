package run;

import java.io.File;

/**
 * A work folder must be a readable and writable directory. Returns false after a message when it
 * is not; its ~RunFolder/History is made later at start-up when missing.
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
		return true;
	}

}
