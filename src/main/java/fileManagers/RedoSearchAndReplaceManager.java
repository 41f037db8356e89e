/*
 * Replays search-and-replace edits recorded in a directory's redo replace log. The multi-file path
 * reads tree references under the NodeFactory lock, restores the log from its archive copy, offers
 * the files named in its records in a selection dialog and calls redoReplaceSingle for each pick;
 * the single-file path skips the dialog. redoReplaceSingle rebuilds the search parameters from an
 * eleven-word record, reruns the replacement, reports through a shared PrintWriter and moves the
 * record to the undo log. Both entry points close that writer in a finally block, which opens the
 * report when any file changed.
 */
package fileManagers;

import dialogues.ButtonSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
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
import run.FormatDate;
import run.Install;
import run.OpenForEditTest;
import run.ParsePasteMemo;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;

import treeData.TreeData;

/**
 * Redo search and replace operations recorded in the redo replace history
 */
public class RedoSearchAndReplaceManager {
	Shell g_parent = null;
	private File redoHistory = null;
	private File undoHistory = null;
	private String redo_replaceDir = "";
	/**
	 * Counts files that had at least one line replaced; redoReplaceMultiFile returns it and
	 * closePwPrinter opens the report only when it is above zero. It is never reset, so it grows
	 * across calls on one instance.
	 */
	private int changed_files = 0;
	private SearchAndReplaceFile searchAndReplace = new SearchAndReplaceFile();
	/**
	 * Replaced with fresh parameters for each matched record, so no setting carries over from one
	 * record to the next.
	 */
	private SearchAndReplaceParms srchp = new SearchAndReplaceParms();
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();
	
	/**
	 * Folder of the report file, whose name is the last part of redo_replaceDir plus .txt;
	 * redoReplaceSingle and closePwPrinter build that name the same way.
	 */
	private String tempBaseDir = Install.tempSearchReplace.toString();
	
	private PrintWriter _pw;
	/**
	 * The report writer is opened on the first matched record only and reused by later records on
	 * this instance.
	 */
	private boolean first_time = true;

	private final ArrayList<String> selectionsVector = new ArrayList<String>();
	
	private final String _classStr = "RedoSearchAndReplaceManager";
	
	private Tree _swtTree;
	
	private miraTro.Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _searchNode;
	private ArrayList<TreeData> _childList;

	/**
	 * Returns -1 when the node is deleted, a file is open for edit, the archive restore fails or
	 * nothing is selected; otherwise it returns the number of changed files.
	 */
	public int redoReplaceMultiFile(final Shell shell, final TreeData searchData, final String redo_replace)  {
		final String prefixStr = "RedoSearchAndReplaceManager::undoReplaceMultiFile:: ";
		synchronized (NodeFactory.getLockObj()) {
			if (searchData.isDeleted()) {
				Guilog.out_println(prefixStr+"searchData.isDeleted() == true; EXIT");
				return -1;
			}
			if (OpenForEditTest.doTest(searchData)) return -1;
			_swtTree = searchData.getTree();
			_dataTree = searchData.getDataTree();
			_searchNode = searchData.getTreeNode();
			_childList = NodeFactory.getChildList(searchData);
			if (OpenForEditTest.doTest(searchData)) return -1;
		}			
		g_parent = shell;
		try {
			redo_replaceDir = searchData.getFullPath();
			redoHistory = Install.getRedoReplaceLog(redo_replaceDir);
			if (! refreshFromArchivePurge(redoHistory.toString())) return -1;
			undoHistory = Install.getUndoReplaceLog(redo_replaceDir);

			String redo_logTemp = redoHistory + ".temp2";
			File redo_logTempFile = new File(redo_logTemp);
			redo_logTempFile.deleteOnExit();

			HistoryFileManager fileManager = new HistoryFileManager();
			String[] history_list = fileManager.loadFileStringArray(g_parent, redoHistory.toString(), true, false);
			// Records of at least three words whose file in word 1 exists fill their slot; the
			// rest stay null. redoReplaceSingle needs eleven words, so a shorter record listed
			// here is later reported as corrupt.
			String[] tempList = new String[history_list.length];
			for (int i=0; i < history_list.length; i++) {
				ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
				
				if (my_list.size() >= 3) {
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
					, update, verify, archive, "Redo replace selection screen");
			boolean redo_on = selectionDialog.openAddOff(redo_logTemp);
			// An empty selection deletes the redo log itself as well as the temporary list.
			if (!redo_on) {
				TroubleWidget.open("Program selection list is empty, 'Redo Replace' terminated");
				redoHistory.delete();
				redo_logTempFile.delete();
				return -1;
			}
			String[] redoList = fileManager.loadFileStringArray(g_parent, redo_logTemp, true, false);
			redo_logTempFile.delete();

			for (int j=0; j < redoList.length; j++) {
				String fullPath = redoList[j];
				TreeItem subItem = null;
				// The per-file result is not used; changed_files carries the total.
				redoReplaceSingle(subItem, Install.removePercentHome(fullPath));
			}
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
				TroubleWidget.open("RedoSearchAndReplaceManager::redoReplaceMultiFile:: IOExceptions found during archiving."
						+System.lineSeparator()+System.lineSeparator()
						+emsg);
			}
			
			synchronized (NodeFactory.getLockObj()) {
				final RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_11");
				refresh.open(g_parent);
				if (searchData.isDeleted()) {
					Guilog.out_println(prefixStr+"before refresh; searchData.isDeleted() == true; EXIT");
					return -1;
				}
				if (selectionsVector != null && ! selectionsVector.isEmpty())
					TreeContextMenu.selectTreeItemList(_swtTree, searchData, selectionsVector);
			}		
		} finally {
			closePwPrinter(shell);
		}
		return changed_files;
	}	

	/**
	 * Redoes one file's replacement, using the directory part of the given path as the log
	 * directory; no dialog, refresh or reselection follows.
	 */
	public void redoReplaceSingleFile(Shell shell, TreeItem selection, String redo_replace) {
		try {
			g_parent = shell;
			redo_replaceDir = Install.inputPathDrop(redo_replace);

			redoHistory = Install.getRedoReplaceLog(redo_replaceDir);
			undoHistory = Install.getUndoReplaceLog(redo_replaceDir);

			if (! refreshFromArchivePurge(redoHistory.toString())) return;
			redoReplaceSingle(selection, redo_replace);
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
				TroubleWidget.open("RedoSearchAndReplaceManager::redoReplaceMultiFile:: IOExceptions found during archiving."
						+System.lineSeparator()+System.lineSeparator()
						+emsg);
			}
		} finally {
			closePwPrinter(shell);
		}
	}
	
	/**
	 * Unpack contents of the "Changed" statement and put into "searchAndReplace" fields.
	 */
	private int redoReplaceSingle(TreeItem selection, String redo_replace) {
		// Returns -1 when the log is empty or the report writer cannot be opened; otherwise it
		// returns the changed line count of the matched record, or 0 when no record matched or a
		// layout was bad.
		File redo_replaceFile = new File(redo_replace);
		String redo_file = Install.inputfileName(redo_replace);
		
		HistoryFileManager fileManager = new HistoryFileManager();
		String[] templist = fileManager.loadFileStringArray(g_parent, redoHistory.toString(), true, false);
		
		if (templist.length == 0) { // nothing to redo
			return -1;
		}
		int changed_lines = 0;
		
		for (int i=0; i < templist.length; i++) {
			ArrayList<String> list = ParsePasteMemo.parseWords(templist[i]);
			
			// An eleven-word record needs srchrepl as word 0, Changed as word 3 and a word 4
			// starting with Lines=. A bad layout stops the whole scan instead of skipping that
			// record.
			if (list.size() == 11) {
				if (!(list.get(0).equals("srchrepl") && list.get(3).equals("Changed") && list.get(4).startsWith("Lines="))) {
					TroubleWidget.open (" History record layout is corrupted: record="+templist[i]);
					return changed_lines;
				}
			}
			
			// Shorter records are reported and skipped; longer ones pass with no layout check.
			if (list.size() < 11) {
				TroubleWidget.open("RedoSearchAndReplaceManager: History record is corrupted: record="+templist[i]);
				
				continue;
			}
			if (list.get(1).endsWith (File.separator+redo_file)) {
				
				String temp0 = templist[0];
				
				srchp  = new SearchAndReplaceParms();
	
				String temp = Install.removePercentHome(list.get(1));
				File temp_replaceFile = new File(temp);
				
				srchp.searchDir = Install.removePercentHome(list.get(1));
				srchp.searchDir = Install.inputPathDrop(srchp.searchDir);
				srchp.searchPath = srchp.searchPath;
				srchp.caseSensitive = false;
				srchp.wildcard1 = null;
				
				srchp.hexSearch_id = list.get(5);
				// hex is set only when the id word is exactly hex.
				srchp.hexSearch = list.get(5).equals("hex");
				// The first and last characters of the word are dropped, so a five-character word
				// such as [abc] gives abc; word 10 is unpacked the same way.
				srchp.searchString = list.get(6).substring(1, list.get(6).length()-1);
				
				srchp.hexReplace_id = list.get(9);
				srchp.hexReplace = list.get(9).equals("hex");
				srchp.replaceString = list.get(10).substring(1, list.get(10).length()-1);

				if (first_time) {
					first_time = false;
					File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(redo_replaceDir)
					+".txt");
					_pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
					if (_pw == null) return -1;
				}
				
				changed_lines = searchAndReplace.replace(g_parent, temp_replaceFile, srchp);
				// The record leaves the redo log whether or not any line changed.
				fileManager.removeHistory(g_parent, redoHistory, templist[i]);
				Guilog.out_println("RedoSearchAndReplaceManager: old log="+templist[i]);

				// The undo record keeps every word of the old one except word 2, which becomes the
				// file's new modification date, and word 4, which takes the new count; a redo that
				// changed 3 lines writes Lines=3. When nothing changed, no undo record is written
				// and the name is not reselected.
				String date = FormatDate.getDate(temp_replaceFile.lastModified());
				
				if (changed_lines > 0) {
					selectionsVector.add(temp_replaceFile.getName());
					changed_files += 1;
					temp = list.get(0)+" "+list.get(1)+" "+date+" "+list.get(3)+" "+"Lines="+changed_lines;
					temp = temp + " " + list.get(5)+ " "+list.get(6)+ " "+list.get(7)+ " "+list.get(8);
					temp = temp + " " + list.get(9)+ " "+list.get(10);
					fileManager.updateHistory(g_parent, undoHistory, temp, 0, false);
					Guilog.out_println("RedoSearchAndReplaceManager: new log="+temp);
				}
				
				break;
			}
		}
		return changed_lines;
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

	public boolean refreshFromArchiveNopurge(String selPath) {
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, false);
	}
	
	/**
	 * Closes the report writer and, when at least one file changed, opens the report in the file
	 * manager.
	 */
	public void closePwPrinter(Shell shell) {
		searchAndReplace.closePwPrinter();
		if (changed_files > 0) {
			File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(redo_replaceDir)
			+".txt");
			TreeContextMenu.openInFileManager(shell, tempBaseFile.toString(), "Open File");
		}
	}
}
