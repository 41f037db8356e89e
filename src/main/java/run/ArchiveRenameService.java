/*
 * Renames numbered files in a folder tree so that their numeric extension has at least four
 * digits, then rewrites files under the history folder so that old relative paths become the new
 * ones. recursiveRenameArchiveWithProgress opens a progress dialog and lets recursiveRenameAll
 * rename files while filling two parallel static lists of old and new relative paths. It then
 * turns those lists into arrays and hands them to recursiveReplaceWithProgress, which runs
 * recursiveReplaceLoop and applies replaceAllPairs to each line. The static _trDialog is shared
 * state: the two WithProgress methods create it and null it when they finish, and the recursive
 * workers read its stop flag and status only while it is non-null.
 */
package run;

import dialogues.AcceptDialog;
import dialogues.TransferDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.TreePath;

public class ArchiveRenameService {
	private static String _classStr = "FileService";
	/**
	 * Progress dialog of the run in progress, or null between runs; recursiveReplaceString relies
	 * on it being null so that it runs without a dialog.
	 */
	private static TransferDialog _trDialog;
	/**
	 * Entry k of this list and entry k of new_string_array describe the same renamed file, so both
	 * lists must grow together and only on a successful rename.
	 */
	private static ArrayList<String> old_string_array = new ArrayList<String>(0);
	private static ArrayList<String> new_string_array = new ArrayList<String>(0);
	/**
	 * Array copies of the two lists, made after the rename pass so they can be passed to the
	 * replace methods.
	 */
	private static String[] old_string;
	private static String[] new_string;
	
	/**
	 * Returns true only if the rename pass completed, the user did not stop it and the dialog
	 * reports no error. The history rewrite and the log file are produced afterwards in every
	 * case, with whatever pairs were collected.
	 */
	public static boolean recursiveRenameArchiveWithProgress(Shell pShell, File i_dir) {
		// The lists are static and keep entries from earlier runs, so they must be emptied before
		// this run adds new pairs.
		old_string_array.clear();
		new_string_array.clear();
		boolean _return_flag = false;
		try {
			_trDialog = new TransferDialog(pShell.getDisplay(), pShell,
					SWT.DIALOG_TRIM, "", 1);
			TreePath file1Path = new TreePath(i_dir.toString(),
					File.separator);
			_trDialog.setInitStatusMsg("Renaming archives in: "
					+ file1Path.toString());
			_trDialog.open("Archive renaming in progress");
			_trDialog.updateProgress("", "");
			
			ArrayList<File> dirsArray = new ArrayList<File>();
			ArrayList<Long> timeStampArray = new ArrayList<Long>();
			// False here only means i_dir is not an existing directory or a stop came before the
			// walk began; failures in subfolders do not change it.
			_return_flag = recursiveRenameAll(i_dir, dirsArray, timeStampArray);
			// now reset the Archive directories timestamps to the values they had coming in
			if (dirsArray != null) {
				Guilog.out_println("ArchiveRenameService: dirs changed=" + dirsArray.size());
				for (int k=0; k<dirsArray.size(); k++) {
					long stamp = timeStampArray.get(k);
					dirsArray.get(k).setLastModified(stamp);
				}
			}
		}
		finally {
			// A stop request outranks an error; only the success branch closes the dialog without
			// waiting for the user.
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Archive rename stopped by user.\n\nArchive did not sucessfully finish.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
				_return_flag = false;
			} else
			if (_trDialog.getError() || !_return_flag) {
				_trDialog.setFinished("Archive Rename Error");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
				_return_flag = false;
			} else {
				_trDialog.setFinished("Archive Rename finished successfully");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700);
				_return_flag = true;
			}
		}
		
		_trDialog = null;
		
	    // The copies keep list order, so old_string[k] still pairs with new_string[k].
	    old_string = new String[old_string_array.size()];
	    new_string = new String[new_string_array.size()];
		for (int k=0; k<old_string_array.size(); k++) {
			old_string[k] = ("" + old_string_array.get(k));
		}
		for (int k=0; k<new_string_array.size(); k++) {
			new_string[k] = ("" + new_string_array.get(k));
		}
		Guilog.out_println("");
		Guilog.out_println("ArchiveRenameService:recursiveRenameArchiveWithProgress: renamed files=" + old_string_array.size());
		
		// must also update any references in History folder
		recursiveReplaceWithProgress(pShell, Install.historyDir, old_string, new_string);
		
		// write out a log file to History too
		File archiveRenameLog = new File(Install.historyDir + File.separator + Install.archiveFilesRenameLog);
		// The log records only the new names, one per renamed file.
		FileService.copyArrayListToFile(new_string_array, archiveRenameLog);
		
		// This value reflects only the rename phase; the result of the history rewrite is not
		// used.
		return _return_flag;
	}
	
	/**
	 * Walks i_dir depth first and records each renamed file in the static lists; returns false
	 * only when a stop was requested or i_dir is not an existing directory.
	 */
	private static boolean recursiveRenameAll(File i_dir, ArrayList<File> i_dirsArray,
			ArrayList<Long> i_timeStampArray) {
		// The stop flag is read only on entry, so files in a directory whose listing has already
		// started are still handled.
		if (_trDialog != null && _trDialog.getStopFlag()) {
			// unwind by returning false
			return false;
		}
		
		if (i_dir.exists() && i_dir.isDirectory()) {
			File[] files = i_dir.listFiles();
			if (files != null) {
				boolean is_archiveFile = false;

				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// The subfolder's result is ignored; after a stop, each later subfolder
						// returns at once through the check on entry.
						recursiveRenameAll(files[i], i_dirsArray,
								i_timeStampArray); // recursion
					} else {
						is_archiveFile = false;
						
						String tempName = files[i].toString();
						String tempType = Install.getExtension(tempName);
						// Only a whole-number extension marks a file for renaming; leading zeros
						// are dropped by the parse, so "007" and "7" both become 7.
						if (isInteger(tempType)) {
							int file_seq = Integer.valueOf(tempType);
							is_archiveFile = true;
							// pad the numeric extension to 4 digits
							String paddedSeq = "0000" + file_seq;
							// The start index is capped at 4, so the prefix "0000" is always
							// removed for long numbers. Examples: 7 gives "00007", start 1,
							// "0007"; 123 gives "0000123", start 3, "0123"; 12345 gives
							// "000012345", start 4, "12345".
							tempType = paddedSeq.substring(Math.min(paddedSeq.length()-4, 4), paddedSeq.length());
						}
						
						if (is_archiveFile) {
							Guilog.out_println(" ");
							
							String tempPath1 = Install.inputPathDrop(tempName);
							Install.inputfileName(tempPath1);
							// now we drop the filename inside the folder
							String tempPath2 = Install.inputPathDrop(tempPath1);
							String tempFolder2 = Install.inputfileName(tempPath2);
							Guilog.out_println("ArchiveRenameService:recursiveRenameAll: handling archive file=" + files[i].toString());
							Guilog.out_println("ArchiveRenameService:recursiveRenameAll: tempPath1=" + tempPath1);
							Guilog.out_println("ArchiveRenameService:recursiveRenameAll: tempPath2=" + tempPath2);
							
							// Renaming happens only when the folder name above the file's own
							// folder is "archive", or in the branch below.
							if (tempFolder2.equals("archive")) { // don't operate in the updates folder
								tempName = Install.inputfileDropExt(tempName);
								tempName = tempName + '.' + tempType;
								File newFile = new File(tempPath1 + File.separator + tempName);
								if (! files[i].toString().equals(newFile.toString())) { // rename only really changes files
									boolean good_rename = files[i].renameTo(newFile);
									// leadingPath is the part of the path between projectFolder
									// and the end of tempPath1, so the file path must begin with
									// projectFolder for the recorded strings to be relative to it.
									String leadingPath = files[i].toString().substring(Install.projectFolder.length(), tempPath1.length());
									// Failed renames are logged but not recorded, so the replace
									// pass only rewrites references to files that really moved.
									if (good_rename) {
										old_string_array.add(leadingPath + File.separator + Install.inputfileName(files[i].toString()));
										new_string_array.add(leadingPath + File.separator + tempName);
										Guilog.out_println("ArchiveRenameService:recursiveRenameAll: oldString=" + old_string_array.get(old_string_array.size()-1));
										Guilog.out_println("ArchiveRenameService:recursiveRenameAll: newString=" + new_string_array.get(new_string_array.size()-1));
									}
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: good_rename=" + good_rename);
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: oldname=" + files[i].toString());
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: newname=" + newFile.toString());
								}
							} else if (tempPath1.equals(Install.getFtpRemoteUpdatesDir())) { // only operate in the incoming updates folder
								tempName = Install.inputfileDropExt(tempName);
								tempName = tempName + '.' + tempType;
								File newFile = new File(tempPath1 + File.separator + tempName);
								if (! files[i].toString().equals(newFile.toString())) { // rename only really changes files
									boolean good_rename = files[i].renameTo(newFile);
									String leadingPath = files[i].toString().substring(Install.projectFolder.length(), tempPath1.length());
									if (good_rename) {
										old_string_array.add(leadingPath + File.separator + Install.inputfileName(files[i].toString()));
										new_string_array.add(leadingPath + File.separator + tempName);
										Guilog.out_println("ArchiveRenameService:recursiveRenameAll: oldString=" + old_string_array.get(old_string_array.size()-1));
										Guilog.out_println("ArchiveRenameService:recursiveRenameAll: newString=" + new_string_array.get(new_string_array.size()-1));
									}
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: good_rename=" + good_rename);
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: oldname=" + files[i].toString());
									Guilog.out_println("ArchiveRenameService:recursiveRenameAll: newname=" + newFile.toString());
								}
							}
						}
							
					}
					
				}
			}
			
			// Returns true as long as the directory exists, whatever happened to individual files
			// or subfolders.
			return true;
		} else {
			// abort because source_dir does not exist
			return false;
		}
	}
	
	private static boolean isInteger(String input)
	{
	   // An empty extension is rejected before parsing.
	   if (input.length() < 1) return false;
	   try
	   {
	      Integer.parseInt( input );
	      return true;
	   } catch (NumberFormatException e) {
	      return false;
	   }
	}
	
	/**
	 * Scans ln left to right and, at each position, replaces the longest non-empty old string that
	 * starts there. Example: with old strings "doc.1" and "doc.10", the line "doc.10" matches
	 * "doc.10", not "doc.1" followed by "0". Text that has been inserted is skipped over, so it is
	 * never matched again.
	 */
	private static String replaceAllPairs(String ln, String[] old_string, String[] new_string) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		while (pos < ln.length()) {
			int best = -1;
			for (int k = 0; k < old_string.length; k++) {
				if (old_string[k].length() > 0 && ln.startsWith(old_string[k], pos)
						&& (best < 0 || old_string[k].length() > old_string[best].length())) {
					best = k;
				}
			}
			if (best < 0) {
				sb.append(ln.charAt(pos));
				pos++;
			} else {
				sb.append(new_string[best]);
				pos += old_string[best].length();
			}
		}
		return sb.toString();
	}
	
	public static boolean recursiveReplaceWithProgress(Shell pShell, File i_dir,
			String[] old_string, String[] new_string) {
		
		// The arrays are used as pairs by index, so unequal lengths are rejected before any file
		// is touched.
		if (old_string.length != new_string.length) {
			TroubleWidget.open("ArtchiveRenameService:recursiveReplaceString: Internal logic error:\n\nOld_string length not equal new_string length.\n\nReport this message to Support Center");
			return false;
		}
		boolean _return_flag = false;
		try {
			_trDialog = new TransferDialog(pShell.getDisplay(), pShell,
					SWT.DIALOG_TRIM, "", 1);
			TreePath file1Path = new TreePath(i_dir.toString(),
					File.separator);
			_trDialog.setInitStatusMsg("Replacing strings in folder: "
					+ file1Path.toString());
			// Stop is disabled for this dialog, so the replace pass always runs to the end of the
			// tree unless an exception occurs.
			_trDialog.enableStop(false);
			_trDialog.open("Replacing in progress");
			_trDialog.updateProgress("", "");
			
			recursiveReplaceLoop(i_dir, old_string, new_string);
		}
		finally {
			if (_trDialog.getStopFlag()) {
				_trDialog.setFinished("Replace stopped by user.\n\nReplacing was not finished.");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
				_return_flag = false;
			} else
			if (_trDialog.getError()) {
				_trDialog.setFinished("Replace Error");
				_trDialog.beepDisplay();
				_trDialog.enableClose(true);
				_trDialog.waitUntilClosed();
				_return_flag = false;
			} else {
				_trDialog.setFinished("Replace finished successfully");
				_trDialog.enableClose(true);
				_trDialog.closeDialog(700);
				_return_flag = true;
			}
		}
		
		_trDialog = null;
		
		return _return_flag;
	}
	
	/**
	 * Runs the same rewrite without opening a dialog; any existing _trDialog is still updated and
	 * checked.
	 */
	public static void recursiveReplaceString(File i_dir,
			String[] old_string, String[] new_string) {
		
		if (old_string.length != new_string.length) {
			TroubleWidget.open("ArtchiveRenameService:recursiveReplaceString: Internal logic error:\n\nOld_string length not equal new_string length.\n\nReport this message to Support Center");
			return;
		}
		
		recursiveReplaceLoop(i_dir, old_string, new_string);
	}
	
	/**
	 * Recurses through i_dir and rewrites each file in which replaceAllPairs changed a line. A
	 * directory that cannot be listed ends processing at that level only; siblings handled by the
	 * caller continue.
	 */
	public static void recursiveReplaceLoop(File i_dir,
			String[] old_string, String[] new_string) {
		
		if (i_dir.exists()) {
			
			if (_trDialog != null) {
				TreePath file1Path = new TreePath(i_dir.toString(),
						File.separator);
				_trDialog.setInitStatusMsg("Replacing strings in folder: "
						+ file1Path.toString());
			}
			File[] files = i_dir.listFiles();
			if (files == null) {
				Guilog.err_println("ArchiveRenameService:recursiveReplaceLoop: could not list dir=" + i_dir.toString());
				return;
			}
			
			for (int fileIdx = 0; fileIdx < files.length; fileIdx++) {
				if (files[fileIdx].isDirectory()) {
					recursiveReplaceLoop(files[fileIdx], old_string, new_string); // recursion
				} else {
					boolean trim = false;
					boolean changed = false;
					// trim is false so lines are written back with their original spacing; files
					// that fail to load are skipped.
					FileServiceLoadArgs args = FileService.loadFileArrayList(null, files[fileIdx].toString(), trim);
					if (args == null) {
						continue;
					}
					for (int lineIdx=0; lineIdx<args.lineList.size(); lineIdx++) {
						String ln = args.lineList.get(lineIdx);
						// A stop ends only the line loop of the current file; the remaining files
						// are still visited.
						if (_trDialog != null && _trDialog.getStopFlag()) {
							break;
						}
						if (ln != null) {
							// All pairs are applied in one pass over the line, taking the longest
							// old name that matches at each position, so replaced text is not
							// matched again.
							ln = replaceAllPairs(ln, old_string, new_string);
							if (! ln.equals(args.lineList.get(lineIdx))) {
								changed = true;
								args.lineList.set(lineIdx, ln);
							}
						}
						if (changed) {
							// The original is moved to a "~" copy before writing and that copy is
							// deleted after the write.
							File backup_file = new File(files[fileIdx].toString() + "~");
							files[fileIdx].renameTo(backup_file);
							FileService.copyArrayListToFile(args.lineList, files[fileIdx]);
							backup_file.delete();
						}
					}
				}
			}
		} else {
			// A missing directory is reported to the user instead of being skipped silently.
			TroubleWidget
					.open("ArtchiveRenameService:recursiveReplaceString: directory does not exist, dir="
							+ i_dir.toString());
		}
	}
	
	/**
	 * Test hook: shows a yes/no dialog on the main display and throws an IOException when YES is
	 * chosen, so callers' error paths can be exercised.
	 */
	public static void showTestIoDlg(String idStr) throws IOException {
		AcceptDialog acceptDlg = new AcceptDialog(MainGui.display, SWT.DIALOG_TRIM, idStr,
				"Hit YES to throw an IOException; Hit NO to continue;");
		acceptDlg.setUseBeep(false);
		acceptDlg.open();
		if (acceptDlg.hitYes()) {
			throw new IOException("Testing IOException");
		}
	}
	
	/**
	 * Same test hook, but the dialog is parented to the given shell instead of the main display.
	 */
	public static void showTestIoDlg(Shell pShell, String idStr) throws IOException {
		AcceptDialog acceptDlg = new AcceptDialog(pShell, SWT.DIALOG_TRIM, idStr,
				"Hit YES to throw an IOException; Hit NO to continue;");
		acceptDlg.setUseBeep(false);
		acceptDlg.open();
		if (acceptDlg.hitYes()) {
			throw new IOException("Testing IOException");
		}
	}
}
