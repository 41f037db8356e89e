package mainShell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;

import miraTro.StackTrace;

import pelmeLor.Logger;

import run.Install;
import run.TroubleWidget;

/**
 * Keeps the list of open directories usable across restarts. The list holds line pairs: an open
 * directory followed by its temp directory.
 */
public class RecoveryManager {

	/**
	 * Sorts the pairs by directory and keeps the pairs together. Of several pairs
	 * for one directory only the first, the most recently opened, stays; the others are set to
	 * null, both lines, so the array still holds whole pairs.
	 */
	public static void sortActiveArray(String[] activeArray) {
		int pairCnt = activeArray.length / 2;
		String[][] pairs = new String[pairCnt][];
		for (int ii = 0; ii < pairCnt; ii++) {
			pairs[ii] = new String[] { activeArray[2*ii], activeArray[2*ii+1] };
		}
		// The sort is stable, so equal directories keep their file order.
		Arrays.sort(pairs, (p1, p2) -> String.valueOf(p1[0]).compareTo(String.valueOf(p2[0])));
		String last = null;
		for (int ii = 0; ii < pairCnt; ii++) {
			boolean duplicate = pairs[ii][0] != null && pairs[ii][0].equals(last);
			last = pairs[ii][0];
			activeArray[2*ii]   = duplicate ? null : pairs[ii][0];
			activeArray[2*ii+1] = duplicate ? null : pairs[ii][1];
		}
	}

	/**
	 * Returns the pairs of the list whose directory still exists, in the same order.
	 */
	public static ArrayList<String> getExistingFolders(ArrayList<String> dirList) {
		ArrayList<String> existList = new ArrayList<String>(dirList.size());
		for (int ii = 0; ii + 1 < dirList.size(); ii = ii + 2) {
			if (new File(dirList.get(ii)).isDirectory()) {
				existList.add(dirList.get(ii));
				existList.add(dirList.get(ii+1));
			}
		}
		return existList;
	}

	/**
	 * Writes the list over the history file, one entry a line in the %HOME form, as
	 * ActiveDirlistManager reads it back. A failure is shown and logged, and the old file may then
	 * be incomplete.
	 */
	public static void rewriteHistory(Shell pShell, File historyFile, ArrayList<String> dirList, Logger outLog) {
		outLog.println("RecoveryManager::rewriteHistory:: file=" + historyFile + " lines=" + dirList.size());
		try (FileOutputStream fos = new FileOutputStream(historyFile);
				PrintWriter pw = new PrintWriter(fos, true)) {
			for (String elem : dirList) {
				pw.println(Install.setToPercentHome(elem));
			}
			if (pw.checkError()) {
				throw new IOException("error while writing the history lines");
			}
		} catch (IOException ex) {
			String msg = "RecoveryManager::rewriteHistory:: IOException on file " + historyFile + System.lineSeparator() + ex.getMessage();
			outLog.println(msg + System.lineSeparator() + StackTrace.toString(ex));
			TroubleWidget.open(pShell, msg);
		}
	}

}
