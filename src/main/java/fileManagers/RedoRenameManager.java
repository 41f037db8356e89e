/*
 * Replays renames recorded in a directory's redo rename log. The multi-file path reads tree
 * references under the NodeFactory lock and restores the log from its archive copy. It then writes
 * the source paths of usable records to a temporary list and lets the user pick entries, calling
 * redoRenameSingle for each pick; the single-file path skips the dialog. redoRenameSingle moves a
 * file to its recorded target, carries its encoding file along and shifts the record from the redo
 * log to the undo log. Both paths then adjust the archives of both logs and show any collected
 * IOExceptions in one dialog.
 */
package fileManagers;

import commits.CommitPrgChanges;

import dialogues.ButtonSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.ParsePasteMemo;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import treeData.TreeData;

/**
 * Redo renames recorded in the redo rename history, moving the records to the undo history
 */
public class RedoRenameManager {
	private static final String _classStr = "RedoRenameManager";
	/**
	 * Set by each public entry point before any helper runs, because redoRenameSingle,
	 * adjustArchive and the refresh methods all pass it on as the dialog parent.
	 */
	Shell g_parent = null;
	/**
	 * Both log paths come from the directory the rename is redone in; redoRenameSingle reads and
	 * rewrites both logs, so both must be set before it is called.
	 */
	private File redoHistory = null;
	private File undoHistory = null;
	private String redo_renameDir = "";
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();
	
	/**
	 * Collects the new names of renamed files across calls; the multi-file path reselects them in
	 * the SWT tree after the refresh. It is never cleared, so a reused instance also reselects
	 * names from earlier calls.
	 */
	private final ArrayList<String> selectionsVector = new ArrayList<String>();
	private Tree _swtTree;
	
	private miraTro.Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _renameNode;
	private ArrayList<TreeData> _childList;

	public void redoRenameMultiFile(final Shell shell, final TreeData renameData, final String redo_rename)  {
		final String prefixStr = "RedoRenameManager::redoRenameMultiFile:: ";
		// Tree references are read under the shared NodeFactory lock; a deleted node or a file
		// open for edit ends the redo before anything on disk is touched.
		synchronized (NodeFactory.getLockObj()) {
			if (renameData.isDeleted()) {
				Guilog.out_println(prefixStr+"renameData.isDeleted() == true; EXIT");
				return;
			}
			if (OpenForEditTest.doTest(renameData)) return;
			_swtTree = renameData.getTree();
			_dataTree = renameData.getDataTree();
			_renameNode = renameData.getTreeNode();
			_childList = NodeFactory.getChildList(renameData);
			if (OpenForEditTest.doTest(renameData)) return;
		}	
		g_parent = shell;
		redo_renameDir = renameData.getFullPath();
		redoHistory = Install.getRedoRenameLog(redo_renameDir);
		// Restores the redo log from the .0000 copy in its archive folder; when that folder or
		// copy is missing, the user is told and nothing is redone.
		if (! refreshFromArchivePurge(redoHistory.toString())) return;
		undoHistory = Install.getUndoRenameLog(redo_renameDir);

		String redo_logTemp = redoHistory + ".temp2";
		File redo_logTempFile = new File(redo_logTemp);
		// The temporary list sits beside the redo log with a .temp2 suffix; it is deleted as soon
		// as it has been read back, and deleteOnExit covers the paths that return before that.
		redo_logTempFile.deleteOnExit();

		HistoryFileManager fileManager = new HistoryFileManager();
		String[] history_list = fileManager.loadFileStringArray(g_parent, redoHistory.toString(), true, false);
		// Only records of exactly five words whose source file in word 1 still exists fill their
		// slot; the slots of all other records stay null.
		String[] tempList = new String[history_list.length];
		for (int i=0; i < history_list.length; i++) {
			ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
			if (my_list.size() == 5) {
				File my_file = new File(Install.removePercentHome(my_list.get(1)));
				if (my_file.exists()) {
					tempList[i] = my_list.get(1);
				}
			}
		}
		FileService.copyBufferToFile(tempList, redo_logTempFile);

		final boolean update = true;
		final boolean verify = false;
		final boolean archive = false;
		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
				, update, verify, archive, "Redo rename selection screen");
		boolean redo_on = selectionDialog.openAddOff(redo_logTemp);
		// An empty selection ends the redo and deletes the redo log itself as well as the
		// temporary list.
		if (!redo_on) {
			TroubleWidget.open("Program selection list is empty, 'Redo Rename' terminated");
			redoHistory.delete();
			redo_logTempFile.delete();
			return;
		}

		String[] redoList = fileManager.loadFileStringArray(g_parent, redo_logTemp, true, false);
		redo_logTempFile.delete();

		for (int j=0; j < redoList.length; j++) {
			String fullPath = redoList[j];
			TreeItem subItem = null;
			// Entries may hold the percent-home form, so each is expanded before its file name is
			// matched against the log.
			redoRenameSingle(subItem, Install.removePercentHome(fullPath));
		}
		String emsg = "";
		try {
			// The redo log's archive is adjusted with replace set and the undo log's without; a
			// failure on the first does not stop the second, and both messages go into one report.
			adjustArchive (redoHistory, true);
		} catch (IOException ex) {
			emsg = emsg+ex.getMessage()+": "+redoHistory+System.lineSeparator();
		}
		try {
			adjustArchive(undoHistory, false);
		} catch (IOException ex) {
			emsg = emsg+ex.getMessage()+": "+undoHistory+System.lineSeparator();
		}
		if (emsg.length() > 0) {
			TroubleWidget.open("RedoRenameManager::redoRenameMultiFile:: IOExceptions found during archiving."
						+System.lineSeparator()+System.lineSeparator()
						+emsg);
		}
		
		// The tree is refreshed before the renamed names are reselected, so the reselection sees
		// the new items; a node deleted in the meantime skips the reselection.
		synchronized (NodeFactory.getLockObj()) {
			final RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_10");
			refresh.open(g_parent);
			if (renameData.isDeleted()) {
				Guilog.out_println(prefixStr+"before refresh; renameData.isDeleted() == true; EXIT");
				return;
			}
			if (selectionsVector != null && ! selectionsVector.isEmpty())
				TreeContextMenu.selectTreeItemList(_swtTree, renameData, selectionsVector);
		}
	}

	/**
	 * Redoes the rename of one file, using the directory part of the given path as the log
	 * directory; no selection dialog, refresh or reselection follows.
	 */
	public void redoRenameSingleFile(Shell shell, TreeItem selection, String redo_rename) {
		g_parent = shell;
		redo_renameDir = Install.inputPathDrop(redo_rename);

		redoHistory = Install.getRedoRenameLog(redo_renameDir);
		undoHistory = Install.getUndoRenameLog(redo_renameDir);

		if (! refreshFromArchivePurge(redoHistory.toString())) return;
		redoRenameSingle(selection, redo_rename);
		String emsg = "";
		try {
			adjustArchive (redoHistory, true);
		} catch (IOException ex) {
			emsg = emsg+ex.getMessage()+": "+redoHistory+System.lineSeparator();
		}
		try {
			adjustArchive(undoHistory, false);
		} catch (IOException ex) {
			emsg = emsg+ex.getMessage()+": "+undoHistory+System.lineSeparator();
		}
		if (emsg.length() > 0) {
			TroubleWidget.open("RedoPasteManager::redoPasteMultiFile:: IOExceptions found during archiving."
						+System.lineSeparator()+System.lineSeparator()
						+emsg);
		}
	}

	/**
	 * Only the first record whose word 1 ends with a separator plus the file name is redone; for a
	 * name a.txt, a record for /p/a.txt matches but one for /p/ba.txt does not. Records of any
	 * other length than five words are reported and skipped.
	 */
	private void redoRenameSingle(TreeItem selection, String redo_rename) {
		File redo_renameFile = new File(redo_rename);
		String redo_file = Install.inputfileName(redo_rename);

		HistoryFileManager fileManager = new HistoryFileManager();
		String[] templist = fileManager.loadFileStringArray(g_parent, redoHistory.toString(), 
				true, false);
		if (templist.length == 0) { // nothing to redo
			return;
		}
		String option1 = "";
		String option2 = "";
		String emsg = "";
		
		for (int i=0; i < templist.length; i++) {
			ArrayList<String> list = ParsePasteMemo.parseWords(templist[i]);
			if (list.size() != 5) {
				TroubleWidget.open("RedoRenameManager: History record is corrupted: record="+templist[i]);
				continue;
			}
			if (list.get(1).endsWith (File.separator+redo_file)) {
				
				// options are read from the matched record
				String temp_renameTo = templist[i];
				// Taken from the matched record, which has five words and so is at least eight
				// characters long.
				option1 = temp_renameTo.substring(0,4);
				option2 = temp_renameTo.substring(4, 8);

				// Word 3 of the record holds the rename target.
				String temp = Install.removePercentHome(list.get(3));
				File temp_renameToFile = new File(temp);

				// overwriting an existing file, archive it
				if (temp_renameToFile.exists()) {
					Guilog.out_println(" RedoRenameManager: archive redoRename "+redo_renameFile.toString());
					CommitPrgChanges commitArchive = new CommitPrgChanges();
					try {
						commitArchive.archiveSource(g_parent, null, temp_renameToFile);
					} catch (IOException ex) {
						emsg = emsg+ex.getMessage()+": "+temp_renameToFile+System.lineSeparator();
					}
					// The existing target is deleted even when archiving it threw; that error is
					// only shown after the loop.
					temp_renameToFile.delete();
				}

				// Both encoding paths are derived before the rename. After a successful rename any
				// encoding file at the target is removed, and the old encoding file takes its
				// place.
				File old_encodingFile = new File(Install.getEncodingFile(redo_renameFile));
				File new_encodingFile = new File(Install.getEncodingFile(temp_renameToFile));

				boolean good_rename = redo_renameFile.renameTo(temp_renameToFile);

				if (good_rename) {
					TreeContextMenu.renameArchive(g_parent, redo_renameFile, temp_renameToFile, null);
					new_encodingFile.delete();
					old_encodingFile.renameTo(new_encodingFile);
					// The record moves from the redo log to the undo log only when the rename succeeded.
					fileManager.removeHistory(g_parent, redoHistory, templist[i]);
					temp = templist[i];
					fileManager.updateHistory(g_parent, undoHistory, temp, 0, false);
				}
				// The name is selected whether or not the rename succeeded.
				selectionsVector.add(temp_renameToFile.getName());
				break;
			}
		}
		if (emsg.length() > 0) {
			TroubleWidget.open("RedoRenameManager::redoRenameSingle:: IOExceptions found during archiving."
					+System.lineSeparator()+System.lineSeparator()
					+emsg);			
		}
	}
	
	/**
	 * Adjusts the given log's archive first and only then registers the same log for deletion on
	 * exit; the replace flag is passed through unchanged.
	 */
	public void adjustArchive(File archiveFile, boolean replace) throws IOException {
		archiveManager.adjustArchive(g_parent, archiveFile, replace);
		archiveManager.deleteOnExit(g_parent, archiveFile);
	}

	/**
	 * Restores selPath from its archive with purge on, which also has old archive files deleted on
	 * timeout unless archive logs are set to be deleted on exit.
	 */
	public boolean refreshFromArchivePurge(String selPath) {
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, true);
	}

	/**
	 * The same restore as above, without the purge step.
	 */
	public boolean refreshFromArchiveNopurge(String selPath) {
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, false);
	}
}
