package fileManagers;

import commits.CommitPrgChanges;

import dialogues.ButtonSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.ParsePasteMemo;
import run.TroubleWidget;

import runWithProgress.PasteFile;

import treeData.TreeData;

//*************************************************************
//************** RedoPasteManager class definition
//*************************************************************

/**
 * Re-do's the last paste file or paste files.
 */

public class RedoPasteManager {
	// variable definitions
	private static final String _classStr = "RedoPasteManager";

	/**
	 * Each public entry point sets g_parent before the helpers use it.
	 */
	Shell g_parent = null;
	private String wildCardCopy = "<PengiGui:copy wild Card>";
	private String wildCardCut = "<PengiGui:cut wild Card>";

	/**
	 * Both logs belong to the current drop directory and are reset by each entry point.
	 */
	private File redoHistory = null;
	private File undoHistory = null;

	private String redo_pasteDir = "";

	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();

	private Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _renameNode;
	private ArrayList<TreeData> _childList;

	// method definitions
	// --------------------------------------------
	// RedoPasteManager::redoPasteMultiFile
	// --------------------------------------------

	/**
	 * Performs a redo on a staged paste of multiple files; paste
	 *         log contains two or more paste records
	 * 
	 * @param shell
	 *            the Shell parent
	 * @param selectedData
	 *            the target Directory where to paste the files
	 * @param redo_paste
	 *            the string path to the drop Directory name
	 *            <p>
	 */
	public ArrayList<String> redoPasteMultiFile(Shell shell, TreeData selectedData,
			String redo_paste) {
		String prefixStr = "RedoPasteManager::redoPasteMultiFile:: ";
		Guilog.out_println("RedoPasteManager::redoPasteMultiFile:: ENTER");
		ArrayList<String> selectionsVector = new ArrayList<String>();
		// Test for selectedData isDeleted
		// Test for selectedData openForEdit and pop-up the "programs open for editing" screen
		synchronized (NodeFactory.getLockObj()) {
			// Held under the NodeFactory lock, so the deleted and open-for-edit tests and the tree
			// reads see one state.
			if (selectedData.isDeleted()) {
				Guilog.out_println("RedoPasteManager::redoPasteMultiFile:: selectedData.isDeleted() == true; EXIT");
				return selectionsVector;
			}

			// We have to test selectedData isDeleted and open for edit before
			// we set all the params from selectedData

			//If the target is open for edit, pop-up a dialogue with the open for edit list,
			//and an acknowledge button.
			if (OpenForEditTest.doTest(selectedData))
				return selectionsVector;

			// Get the selectedData data tree
			_dataTree = selectedData.getDataTree();

			// Get the node where the rename data was found
			_renameNode = selectedData.getTreeNode();

			// Get the list of this node's children
			_childList = NodeFactory.getChildList(selectedData);

			//Test the open for edit condition of the target again
			if (OpenForEditTest.doTest(selectedData))
				return selectionsVector;

		} //end synchronized lockObj

		// Load the history file
		g_parent = shell;
		// The drop directory comes from selectedData; the redo_paste argument is not used here.
		redo_pasteDir = selectedData.getFullPath();
		redoHistory = Install.getRedoPasteLog(redo_pasteDir);

		// Purge non-existing selected items from the redo file
		boolean no_purge = refreshFromArchivePurge(redoHistory.toString());
		// A false result from the purge ends the redo with an empty list.
		if (!no_purge)
			return selectionsVector;

		// Get the undo file name
		undoHistory = Install.getUndoPasteLog(redo_pasteDir);

		// Temp2 holds the redo history entries whose files still exist
		String redo_logTemp = redoHistory + ".temp2";
		File redo_logTempFile = new File(redo_logTemp);
		// A fallback in case the explicit deletes below do not run.
		redo_logTempFile.deleteOnExit();

		// Create/Load a temporary array to create the type 1 selection file
		HistoryFileManager fileManager = new HistoryFileManager();
		String[] history_list = fileManager.loadFileStringArray(g_parent, redoHistory.toString(), true,
				false);

		// Indexes follow history_list, so records that fail the checks leave null slots in
		// tempList.
		String[] tempList = new String[history_list.length];
		int temp_items = 0;
		for (int i = 0; i < history_list.length; i++) {
			// Check for failed existence test for filepath and filename
			// Form array of List class elements
			ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
			// Only five-word records count; word 1 is the pasted item path in %home form.
			if (my_list.size() == 5) {
				// Test for existence of paste to file
				File my_file = new File(Install.removePercentHome(my_list.get(1)));
				if (my_file.exists()) {
					// Create new list
					tempList[i] = my_list.get(1);
					temp_items++;
				}
			}
		}

		// If the redo file is empty after the purge do not open selector window
		if (temp_items == 0) {
			// The stale redo log is deleted here; the undo log is kept.
			TroubleWidget.open(g_parent, "Archive is empty, 'Redo Paste' terminated");
			redoHistory.delete();
			return selectionsVector;
		}
		// Reset the temp array
		FileService.copyBufferToFile(tempList, redo_logTempFile);

		/**********************************************
		 * Select the paste list for redo
		 ***********************************************/

		// Use a type 1 to create the source order selection list
		boolean update = true;
		// The dialog runs with update on and with verify and archive off.
		boolean verify = false;
		boolean archive = false;

		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(g_parent, SWT.APPLICATION_MODAL |
				SWT.DIALOG_TRIM, update, verify, archive,
				"Redo paste selection screen");
		// The chosen entries are read back from redo_logTemp afterwards.
		boolean redo_on = selectionDialog.openAddOff(redo_logTemp);

		if (!redo_on) {
			TroubleWidget.open(g_parent, "Program selection list is empty, 'Redo Paste' terminated");
			// With no selection the redo log itself is discarded, along with the temp file.
			redoHistory.delete();
			redo_logTempFile.delete();
			return selectionsVector;
		}

		// Pass the list of paste files
		String[] redoList = fileManager.loadFileStringArray(g_parent, redo_logTemp, true,
				false);
		redo_logTempFile.delete(); // reset for next pass

		/*******************************************
		 * End select the paste list for redo
		 *******************************************/

		// Move the selected items from Redo to Undo
		// -----------------------------------------
		for (int j = 0; j < redoList.length; j++) {
			// Each entry is in %home form; only its last path element goes into the returned list.
			String fullPath = redoList[j];
			selectionsVector.add(new TreePath(fullPath, File.separator).getLast());
			// redoPasteSingle reloads the redo log on each call, so records removed for earlier
			// items are not matched again.
			redoPasteSingle(null, Install.removePercentHome(fullPath));
		}

		String emsg = "";
		try {
			// Both logs are adjusted even if the first fails; errors are combined into one
			// message.
			adjustArchive(redoHistory, true);
		} catch (IOException ex) {
			emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator();
		}
		try {
			adjustArchive(undoHistory, false);
		} catch (IOException ex) {
			emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator();
		}

		if ((emsg != null) && (emsg.length() > 0)) {
			emsg = prefixStr + "IOExceptions found during archiving." 
				+ System.lineSeparator() 
				+ System.lineSeparator()
				+ emsg;
			TroubleWidget.open(g_parent, emsg);
		}

		return selectionsVector;
	} //end RedoPasteManager::redoPasteMultiFile

	// -----------------------------------------
	// RedoPasteManager::redoPasteSingleFile
	// -----------------------------------------

	/**
	 * Performs a redo on the last paste of a single file
	 * 
	 * @param shell
	 *            the Shell parent
	 * @param selectedData
	 *            the target Directory where to paste the files
	 * @param redo_paste
	 *            the string path to the drop Directory name
	 *            <p>
	 */
	public String redoPasteSingleFile(Shell shell, TreeData selectedData, String redo_paste) {

		String pastedPath = null;

		g_parent = shell;

		// The drop directory is whatever inputPathDrop returns for the path.
		redo_pasteDir = Install.inputPathDrop(redo_paste);

		redoHistory = Install.getRedoPasteLog(redo_pasteDir);
		undoHistory = Install.getUndoPasteLog(redo_pasteDir);

		// Purge non-existing selected items from the redo file
		boolean no_purge = refreshFromArchivePurge(redoHistory.toString());
		if (!no_purge)
			return pastedPath;

		pastedPath = redoPasteSingle(selectedData, redo_paste);

		String emsg = "";
		try {
			adjustArchive(redoHistory, true);
		} catch (IOException ex) {
			emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator();
		}
		try {
			adjustArchive(undoHistory, false);
		} catch (IOException ex) {
			emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator();
		}

		if ((emsg != null) && (emsg.length() > 0)) {
			emsg = "RedoPasteManager::redoPasteMultiFile:: IOExceptions found during archiving." 
				+ System.lineSeparator() 
				+ System.lineSeparator()
				+ emsg;
			TroubleWidget.open(g_parent, emsg);
		}

		return pastedPath;
	} //end RedoPasteManager::redoPasteSingleFile

	// -----------------------------------------
	// RedoPasteManager::redoPasteSingle
	// -----------------------------------------
	private String redoPasteSingle(TreeData selTreeElement, String redo_paste) {

		String pastedPath = null;
		File redo_pasteFile = new File(redo_paste);

		// Records are matched by file name only, so the first record whose path ends in this name
		// wins.
		String redo_file = Install.inputfileName(redo_paste);

		// Load the redo paste history file
		HistoryFileManager fileManager = new HistoryFileManager();
		// Reloaded on every call so earlier removals are seen.
		String[] templist = fileManager
				.loadFileStringArray(g_parent, redoHistory.toString(), true, false);

		// Test for end
		if (templist.length == 0)
			return pastedPath;

		String option1 = "";
		String option2 = "";

		String emsg ="";

		// Search for the redo drop path and item
		for (int i = 0; i < templist.length; i++) {
			// Parse the log history line for comparison
			ArrayList<String> list = ParsePasteMemo.parseWords(templist[i]);
			// A corrupted record is reported and skipped, and the search goes on.
			if (list.size() != 5) {
				TroubleWidget.open(g_parent,
						"RedoPasteManager: History record is corrupted: record=" 
						+ templist[i]);
			} else if (list.get(1).endsWith(File.separator + redo_file)) {
				// Found the log entry for the redopaste files

				// Assume only one log history record for the paste operation
				// collect the option set
				String temp_pasteTo = templist[i];
				// Options come from record i; characters 0-3 are option1 and
				// 4-7 are option2, so the record must be at least 8 characters.
				option1 = temp_pasteTo.substring(0, 4);
				option2 = temp_pasteTo.substring(4, 8);

				// Replace the %home; dropTo is a path name / not file name
				String temp = Install.removePercentHome(list.get(3));
				File temp_pasteToFile = new File(temp);
				
				// Set before the paste, so the drop path is returned even when the paste fails.
				pastedPath = temp;

				// archive the file about to be replaced, as the paste does, so Undo Paste restores it
				if (option2.equals("repl")) {
					try {
						new CommitPrgChanges().archiveSource(g_parent, null, temp_pasteToFile);
					} catch (IOException ex) {
						emsg += ex.getMessage() + ": " + temp_pasteToFile + System.lineSeparator();
					}
				}
				PasteFile pasteCall = new PasteFile(redo_pasteFile, temp_pasteToFile);
				// If the paste fails, later matching records are still tried.
				boolean good_redo = pasteCall.open();
				
				if (good_redo) {
					// A move removes the source and its encoding file after archiving it.
					if (option1.equals("move")) {
						Guilog.out_println(" RedoPasteManager: move remove " 
						+ redo_pasteFile.toString());
						// Archive the source before removing it
						CommitPrgChanges commitArchive = new CommitPrgChanges();
						try {
							commitArchive.archiveSource(g_parent, null, redo_pasteFile);
							// Runs only when archiveSource succeeded.
							redo_pasteFile.delete();
							File e_source = new File(Install.getEncodingFile(redo_pasteFile));
							Guilog.out_println("Redopaste: C option1=" + option1 + " encoding e_source=" + e_source.toString());
							e_source.delete();
						} 
						catch (IOException ex) {
							emsg += ex.getMessage() + ": " 
								+ redo_pasteFile + System.lineSeparator();
						}
					}

					// Update the Redo and Undo Files
					fileManager.removeHistory(g_parent, redoHistory, templist[i]);
					temp = templist[i];
					fileManager.updateHistory(g_parent, undoHistory, temp, 0, false);
					// Only the first successful match is redone.
					break;
				} //end if good redo
			} // end if redo path found
		} //end for i loop

		if ((emsg != null) && (emsg.length() > 0)) {
			emsg = "RedoPasteManager::redoPasteSingle:: IOExceptions found during archiving" 
				+ System.lineSeparator() 
				+ System.lineSeparator() 
				+ emsg;
			TroubleWidget.open(g_parent, emsg);
		}

		return pastedPath;
	} // end RedoPasteManager::redoPasteSingle

	private void adjustArchive(File archiveFile, boolean replace) throws IOException {
		archiveManager.adjustArchive(g_parent, archiveFile, replace);
		// Marks the adjusted log for deletion when the program exits.
		archiveManager.deleteOnExit(g_parent, archiveFile);
	}

	public boolean refreshFromArchivePurge(String selPath) {
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		
		// purge=true removes entries for items that no longer exist.
		return refreshArchive.refreshFromArchive(g_parent, selPath, true);
	}

	public boolean refreshFromArchiveNopurge(String selPath) {
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		
		return refreshArchive.refreshFromArchive(g_parent, selPath, false);
	}
}//end RedoPasteManager class
