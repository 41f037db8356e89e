/*
 * Runs a search-and-replace over the child entries of a directory node in the main tree and
 * returns how many files changed, or -1 when it stops early. open reads the node's tree data under
 * the NodeFactory lock and collects the search parameters from a dialog. It keeps the files still
 * to process in a '.temp' list beside the directory's undo-replace log, so an interrupted run can
 * be restarted from that list. Each changed file adds a history line to the undo log. A report
 * writer opened on a text file under Install.tempSearchReplace is closed in the finally block, and
 * adjustArchive runs on the log before the tree is refreshed and the changed files are reselected.
 */
package fileManagers;

import commits.CommitPrgChanges;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.SearchAndReplaceDialog;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.TreeNode;

import run.FileService;
import run.FormatPasteHistory;
import run.Install;
import run.MakeHexToChar;
import run.OpenForEditTest;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import run.WildCardFilter;

import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;

import treeData.TreeData;
import treeData.XMLData;

public class SearchAndReplaceManager {
	private static final String _classStr = "SearchAndReplaceManager";

	/**
	 * Parent shell for the dialogs and file-manager calls; it is set at the start of open and
	 * reused by adjustArchive, so adjustArchive depends on an earlier open.
	 */
	private Shell g_parent = null;

	private HistoryFileManager fileManager = new HistoryFileManager();
	private CommitPrgChanges commitArchive = new CommitPrgChanges();
	private SearchAndReplaceFile searchAndReplace = new SearchAndReplaceFile();
	private SearchAndReplaceParms srchp = new SearchAndReplaceParms();
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();

	private String tempBaseDir = Install.tempSearchReplace.toString();

	/**
	 * Count of files with at least one changed line; open never resets it or selectionsVector, so
	 * both add up over every open on this instance. It is the return value and decides whether
	 * closePwPrinter shows the report.
	 */
	private int changed_files = 0;

	private PrintWriter _pw;

	private File tempBaseFile;
	
	/**
	 * File names, not paths, of changed files; they are handed to TreeContextMenu to reselect
	 * those items after the refresh.
	 */
	private final ArrayList<String> selectionsVector = new ArrayList<String>();

	private Tree _swtTree; // used for maintaining selection
	/**
	 * These fields are captured inside the NodeFactory lock together with the deleted and
	 * open-for-edit checks; later steps use the copies outside the lock.
	 */
	private miraTro.Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _searchNode;
	private ArrayList<TreeData> _childList;

	// ===========================================================
	public int open(Shell shell, TreeData searchData) {
		String support = "SearchAndReplaceManager::open:: ";
		Guilog.out_println(
				"SearchAndReplaceManager::open:: ENTER");
		g_parent = shell;
		String option_id = "Search and Replace";
		String option1 = "srch";
		String option2 = "repl";

		// An XMLData target is refused with a message before any lock is taken; only other
		// TreeData kinds go on.
		if (searchData instanceof XMLData) {
			TroubleWidget.open(shell,
					"Target of " + option_id + " must be a directory");
			return -1;
		} // end if

		// The checks and the reads below share one lock hold, so no other holder of the lock can
		// change the node between checking it and capturing its data.
		synchronized (NodeFactory.getLockObj()) {
			if (searchData.isDeleted()) {
				Guilog.out_println(
						"SearchAndReplaceManager::open:: searchData.isDeleted() == true; EXIT");
				return -1;
			} // end if

			if (OpenForEditTest.doTest(searchData))
				return -1;

			_swtTree = searchData.getTree();
			_dataTree = searchData.getDataTree();
			_searchNode = searchData.getTreeNode();
			_childList = NodeFactory.getChildList(searchData);
		} // end synchronized (NodeFactory.getLockObj())

		_pw = null;
		try {
			File tempDir = new File((searchData).getFullPath()); // directory to be searched
			Tree swtTree = (searchData).getTree();
			if (!tempDir.exists()) {
				TroubleWidget.open(shell, "Dirctory no longer exists, directory=" + tempDir.toString());
				return -1;
			} // end if

			// Report file name: the directory's input file name plus '.txt', placed under
			// tempBaseDir.
			tempBaseFile = new File(
					tempBaseDir + File.separator + Install.inputfileName(searchData.getFullPath()) + ".txt");

			String progName = "?";
			SearchAndReplaceDialog searchDialog = new SearchAndReplaceDialog(null, SWT.SHELL_TRIM,
					"Search and Replace Dialog");
			boolean select_dir = false;
			// A null directory ends the run with -1; otherwise the directory returned, which may
			// differ from tempDir, becomes both searchDir and searchPath.
			srchp.searchDir = searchDialog.open(tempDir.toString(), "Replace", null, select_dir);
			if (srchp.searchDir == null)
				return -1;
			srchp.searchPath = srchp.searchDir;
			srchp.wildcard1 = searchDialog.getFileName1();

			srchp.searchString = searchDialog.getSearchString();
			srchp.hexSearch = searchDialog.getHexSearch();
			srchp.hexSearch_id = "char";
			// With the hex flag set, the typed text is converted by MakeHexToChar before use, and
			// the id switches from 'char' to 'hex' for the history line; the replace string below
			// follows the same rule.
			if (srchp.hexSearch) {
				srchp.hexSearch_id = "hex";
				srchp.searchString = MakeHexToChar.makeChar(srchp.searchString);
			} // end if

			srchp.replaceString = searchDialog.getReplaceString();
			srchp.hexReplace = searchDialog.getHexReplace();
			srchp.hexReplace_id = "char";
			if (srchp.hexReplace) {
				srchp.hexReplace_id = "hex";
				srchp.replaceString = MakeHexToChar.makeChar(srchp.replaceString);
			} // end if

			srchp.caseSensitive = searchDialog.getCaseSensitive();

			boolean doWildCard = true;
			if (doWildCard) {
				WildCardFilter wildCard = new WildCardFilter();

				// The pending list is the undo log path with '.temp' appended; deleteOnExit marks
				// it for removal when the JVM ends normally.
				File replaceHistory = Install.getUndoReplaceLog(srchp.searchPath);
				File search_logTempFile;
				String search_logTemp = replaceHistory + ".temp";
				search_logTempFile = new File(search_logTemp);
				search_logTempFile.deleteOnExit();

				boolean restart_request = false;
				// A list left by an earlier run is offered for restart; declining deletes it, so a
				// fresh list is built below.
				if (search_logTempFile.exists()) {
					AcceptDialog acceptDialog = new AcceptDialog(g_parent, SWT.NONE,
							"Confirm Rename Files restart",
							"The last 'Rename Files' for this folder did not complete.\nWould you like to restart?");
					acceptDialog.open();
					restart_request = acceptDialog.hitYes();
					if (!restart_request)
						search_logTempFile.delete();
				} // end if

				// A leftover list that cannot be loaded or has no entries is deleted, which sends
				// control into the rebuild step.
				if (search_logTempFile.exists()) {
					String[] searchTempList = fileManager.loadFileStringArray(g_parent, search_logTemp, true, false);
					if (searchTempList == null)
						search_logTempFile.delete();
					else if (searchTempList.length == 0)
						search_logTempFile.delete();
				} // end if

				// Rebuild: each child whose file name passes the wildcard and does not start with
				// '~' is stored in percent-home form, so '~notes.txt' is skipped even when the
				// wildcard accepts it.
				if (!search_logTempFile.exists()) {
					String fileName, fullPath;
					boolean acceptedItem;
					String[] searchTempList = new String[_childList.size()];

					int cnt = 0;
					for (TreeData elem : _childList) {
						fullPath = elem.getFullPath();
						fileName = Install.inputfileName(fullPath);
						acceptedItem = wildCard.test(fileName, srchp.wildcard1);
						if ((acceptedItem) && (!fileName.startsWith("~")))
							searchTempList[cnt++] = Install.setToPercentHome(fullPath);
					} // end for

					FileService.copyBufferToFile(searchTempList, search_logTempFile);
				} // end if

				// File.length() is 0 both for an empty file and for one that does not exist, so
				// either case ends the run here.
				if (search_logTempFile.length() <= 0) {
					TroubleWidget.open(shell, "File selection list is empty, " + option_id + " terminated");
					search_logTempFile.delete();
					return -1;
				} // end if

				boolean update = true, verify = false, archive = false;
				{
					ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(g_parent,
							SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, option_id + " Files");

					// A false result from the selection dialog ends the run and discards the
					// pending list.
					boolean search_on = selectionDialog.openAddOff(search_logTemp);

					if (!search_on) {
						search_logTempFile.delete();
						return -1;
					} // end if
				} // end block

				// The list is reloaded from the file, so the entries used are whatever the file
				// holds after the selection dialog, whether built here or left from an earlier
				// run.
				String[] searchList = fileManager.loadFileStringArray(g_parent, search_logTemp, true, false);

				if (searchList.length <= 0) {
					TroubleWidget.open(shell, "File selection list is empty, " + option_id + " terminated");
					search_logTempFile.delete();
					return -1;
				} // end if

				File search_logFile = new File(replaceHistory.toString());

				// A null writer ends the run; the finally block still calls closePwPrinter.
				_pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
				if (_pw == null)
					return -1;

				Guilog.out_println(support + "SearchList.length()=" + searchList.length);
				srchp.debug();
				int changed_lines;
				File temp_searchFile;
				// Only the file name of each entry is used, joined to searchDir; an entry that is
				// not a regular file counts as zero changed lines.
				for (int i = 0; i < searchList.length; i++) {
					temp_searchFile = new File(srchp.searchDir + File.separator + Install.inputfileName(searchList[i]));
					changed_lines = 0;
					if (temp_searchFile.isFile())
						changed_lines = searchAndReplace.replace(g_parent, temp_searchFile, srchp);
					// Example: for 3 changed lines, search 'foo' and replace 'bar' without hex,
					// the text after the FormatPasteHistory prefix is " Changed Lines=3 char 'foo'
					// replaced by char 'bar'".
					if (changed_lines > 0) {
						selectionsVector.add(temp_searchFile.getName());

						changed_files++;

						String temp = option1 + option2;
						temp = FormatPasteHistory.getString(temp, temp_searchFile);
						temp += " Changed Lines=" + changed_lines + " " + srchp.hexSearch_id + " '" + srchp.searchString
								+ "' " + "replaced by" + " " + srchp.hexReplace_id + " '" + srchp.replaceString + "'";

						fileManager.updateHistory(g_parent, search_logFile, temp, 0, false);
					} // end if

					// Each processed entry is removed from the pending list, changed or not, in
					// the same percent-home form it was stored in, so a restart resumes at the
					// first unprocessed file.
					fileManager.removeHistory(g_parent, search_logTempFile,
							Install.setToPercentHome(temp_searchFile.toString()));
				} // end for

				// Once every entry is removed the list is empty and deleted, so the next run finds
				// no restart to offer.
				if (search_logTempFile.length() == 0)
					search_logTempFile.delete();

				// An IOException from the archive step is dropped, so the refresh and reselection
				// still happen.
				try {
					adjustArchive(replaceHistory, false);
				} catch (IOException ex) {
				} // end catch

				// The node is checked again after the refresh because it may have been deleted
				// while files were processed; in that case -1 is returned even if files changed.
				synchronized (NodeFactory.getLockObj()) {
					RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_18");
					
					refresh.open(g_parent);
					if (searchData.isDeleted()) {
						Guilog.out_println(
								"SearchAndReplaceManager::open:: before refresh; searchData.isDeleted() == true; EXIT");
						return -1;
					} // end if

					if ((!(selectionsVector == null)) && (!selectionsVector.isEmpty())) {
						TreeContextMenu.selectTreeItemList(_swtTree, searchData, selectionsVector);
					} // end if
				} // end block

			} // end if doWildCard

		} finally {
			closePwPrinter(shell);
		} // end block

		Guilog.out_println(
				"SearchAndReplaceManager::open:: EXIT, changed files=" + changed_files);

		return changed_files;
	} // end memberFunction open

	/**
	 * Delegates to AdjustArchiveManager with the shell saved by open, then marks the archive file
	 * for deletion on exit through the same manager.
	 */
	public void adjustArchive(File archiveFile, boolean replace) throws IOException {
		archiveManager.adjustArchive(g_parent, archiveFile, replace);
		archiveManager.deleteOnExit(g_parent, archiveFile);
	} // end memberFunction adjustArchive

	/**
	 * Called from open's finally block on every path that enters the try; the report file is shown
	 * in the file manager only when at least one file changed.
	 */
	public void closePwPrinter(Shell shell) {
		searchAndReplace.closePwPrinter();
		_pw = null;
		if (changed_files > 0)
			TreeContextMenu.openInFileManager(shell, tempBaseFile.toString(), "Open File");
	} // end memberFunction closePwPrinter

}
