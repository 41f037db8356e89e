package menus;
import dialogues.CloseDialogSpecific;
import dialogues.ConfirmDialog;
import dialogues.ConnectDialogFTP;
import dialogues.NewDirDialog;
import fileManagers.RenameFileManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import mainShell.NodeFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import miraTro.Tree;
import run.Install;
import run.RefreshMainshellTree;
import run.StatusWidget;
import run.TroubleWidget;

import runWithProgress.PasteFile;

import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;

import selection.SelectInterface;
import treeData.TreeData;
import treeData.XMLData;

// The TreeContextMenu controller for the 'mainShell'
public class TreeContextMenu extends ContextMenuIface {

	private MenuItem pasteFile;

	/**
	 * Used by renameProgram to run ForceActiveJob synchronously. It is static and must be assigned
	 * before that path runs.
	 */
	static Display display;

	/**
	 * Result of the new-file and rename dialogs. A null newFile means the user cancelled, and
	 * callers return at once. replaceForce is not set by the constructor, so it stays false unless
	 * the dialog sets it later.
	 */
	private static class NewDialogArgs {
		private boolean create = false;
		private boolean replace = false;
		private boolean cancel = false;
		private boolean replaceFile = false;
		private boolean replaceForce = false;
		private String newFile = "";

		public NewDialogArgs(boolean i_create, boolean i_replace, boolean i_cancel, boolean i_replaceFile, String i_newFile) {
			create = i_create;
			replace = i_replace;
			cancel = i_cancel;
			replaceFile = i_replaceFile;
			newFile = i_newFile;
		}
	}

	/**
	 * Opens the new-directory dialog under the selected node's path. A null parentShell falls back
	 * to the selected node's main shell. The returned directory is only logged here.
	 */
	public static void createNewDir(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		Guilog.out_println("MainGui::widgetSelected(_createDir):: ENTER");
		String prefixStr = "MainGui::widgetSelected(_createDir):: ";
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();
		NewDirDialog newDirDialog = new NewDirDialog(pShell, 1, ftpDialog, selectedData.getFullPath());
		File newDir = newDirDialog.open(Install.mainFilesPanel, "?", false);
		Guilog.out_println(prefixStr + "newdir=" + newDir);
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Creates a file in the selected directory. Files with a template extension are filled by
	 * copying a chosen file; all others start empty. Cancelling either dialog returns without
	 * creating anything.
	 */
	public static void createNewFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::createNewFile:: ";
		Guilog.out_println(prefixStr + "ENTER");
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;

		// create a new file, copy file if file has content
		String dirPath = selectedData.getFullPath();
		Guilog.out_println(prefixStr + "in tree default listener: clicked on New Program path=" + dirPath);
		boolean renameOn = true;
		boolean creatingNew = true;
		String new_file = "$newfile";

		// check if file exists, bring up dialog and let user change name of new file
		File newFilePath = new File(dirPath + File.separator + new_file);
		// The first prompt proposes "$newfile" and is told whether that name is already taken.
		NewDialogArgs dialogArgs = newFileName0(pShell, dirPath, "$newfile", false, renameOn, creatingNew,
				"Create New File", newFilePath.exists());
		new_file = dialogArgs.newFile;
		if (new_file == null) {
			return;
		}
		newFilePath = new File(dirPath + File.separator + new_file);
		Guilog.out_println(prefixStr + "newFilePath=" + newFilePath);
		// Keeps prompting until the name is free, so this path never overwrites an existing file.
		while (newFilePath.exists()) {
			dialogArgs = newFileName0(pShell, dirPath, new_file, false, renameOn, creatingNew, "Create New File", true);
			new_file = dialogArgs.newFile;
			if (new_file == null) {
				return;
			}
			newFilePath = new File(dirPath + File.separator + new_file);
		}
		Guilog.out_println(prefixStr + "in tree default listener: creating new file=" + newFilePath.toString());
		File paste_to = newFilePath;
		File fromFile = new File(dirPath);
		// Only these extensions, in lower or upper case, are filled from a selected file instead
		// of being created empty.
		if (new_file.endsWith(".ezt") || new_file.endsWith(".EZT") || new_file.endsWith(".ezx")
				|| new_file.endsWith(".EZX") || new_file.endsWith(".cob") || new_file.endsWith(".COB")
				|| new_file.endsWith(".jcl") || new_file.endsWith(".JCL")) {
			// NOTE: newFileSelection rtns undecorated path of file to IN
			String paste_path = newFileSelection(pShell, selectedData, Install.getExtension(new_file));
			// A null path means no source file was chosen. That is treated as a cancel, not an
			// error.
			if (paste_path == null) {
				// note: newFileName0 returned true but since item selected is null, return
				// without error
				return;
			}
			File paste_from = new File(paste_path);
			PasteFile pasteFile = new PasteFile(paste_from, paste_to);
			boolean copied_ok = pasteFile.open(pShell);
			if (!copied_ok) {
				return;
			}
			// =======================================================
			//
			// UPDATE CORRECT PROGRAM-ID INTO NEW .ezx FILE
			// available variables:
			// new_file
			// dirPath
			// paste_path
			// new_file contains added extension but not the directory
			// paste_to=file to save it into with directory
			//
			// =======================================================
			if (paste_to.toString().toUpperCase().endsWith("EZX") == true) {

				// NOTE: Install.tempSearchReplace+File.separator+ = dir
				String tempBaseDir = Install.tempSearchReplace.toString();
				// &INPUTFILE must be in format PROGRAMNAME.TXT, hence replace extension
				File tempBaseFile = new File(tempBaseDir + File.separator
						+ Install.inputfileName(Install.inputfileDropExt(paste_to.toString()) + ".TXT"));

				SearchAndReplaceParms srchp = new SearchAndReplaceParms();

				// path to search
				srchp.searchPath = paste_to.toString();
				srchp.wildcard1 = "*.*";
				srchp.searchString = "&MACNAME";
				// false= no hex formatting
				srchp.hexSearch = false;
				srchp.hexSearch_id = "char"; // should be binary, hex, char

				// The replacement is derived from the new file's name with its extension dropped,
				// upper-cased.
				srchp.replaceString = Install.inputfileName(Install.inputfileDropExt(paste_to.toString()).toUpperCase());
				// false= no hex formatting
				srchp.hexReplace = false;
				srchp.hexReplace_id = "char"; // should be binary, hex, char

				srchp.caseSensitive = false;

				// **
				// ** SEARCH FILES AND REPLACE
				// **
				SearchAndReplaceFile searchAndReplace = new SearchAndReplaceFile();
				// The finally block closes the replace-command writer even when openPwFile returns
				// null and the method returns early.
				try {
					// open temp file to write replace commands to
					PrintWriter pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
					if (pw == null) {
						return;
					}
					searchAndReplace.replace(pShell, paste_to, srchp);

				} finally {
					searchAndReplace.closePwPrinter();
				}

			}

		} else {
			try {
				// Any existing file was excluded by the loop above, so a false return is not
				// expected here. Only an IOException is reported.
				paste_to.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				TroubleWidget.open(pShell, "TreeContextMenu: Create new file failed:\n" + e.getMessage());
				return;
			}
		}

		// in case big file created that is interest to time, update time now
		long time_inmilliseconds = System.currentTimeMillis();
		// Stamps the current time on copied files too, so they do not keep the source's
		// modification time.
		paste_to.setLastModified(time_inmilliseconds);

		// expand the parent directory so the new file is displayed
		NodeFactory.setExpanded(selectedData, true);

		// selectedData is the directory here, so the new file is looked up by name under that
		// node.
		refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode(), paste_to.getName(),
				contextMenu, false);

		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_createNewFile

	/**
	 * rename the selected file to a different name 1 or more times
	 *
	 */
	public static void renameProgram(Shell parentShell, ArrayList<TreeData> i_selectedData,
			ContextMenuIface contextMenu, boolean remove_spaces) {

		// Verify all files in list from same directory
		String temp_path = Install.inputPathDrop(i_selectedData.get(0).getFullPath());
		// An empty list fails on get(0). Every entry must share the first entry's directory. This
		// is checked before any rename, so a mixed selection renames nothing.
		for (int j2 = 0; j2 < i_selectedData.size(); j2++) {
			if (!temp_path.equals(Install.inputPathDrop(i_selectedData.get(j2).getFullPath()))) {
				TroubleWidget.open("TreeContextMenu: Rename: Files cannot be selected across multiple directories.");
				return;
			}
		}

		for (int j2 = 0; j2 < i_selectedData.size(); j2++) {
			// Each file is renamed on its own. Cancelling one dialog skips only that file.
			renameProgram(parentShell, i_selectedData.get(j2), contextMenu, remove_spaces);
		}

		return;
	}

	/**
	 * rename the selected file to a different name, Note: selectedData expected to
	 * be XMLData
	 */
	public static void renameProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu,
			boolean remove_spaces) {
		String prefixStr = "TreeContextMenu::renameProgram:: ";
		Guilog.out_println(prefixStr + "ENTER");
		Guilog.out_println(prefixStr + "selectedData=" + selectedData.getPathInTree());
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;

		// directories are not renamed here, the user is offered to close them instead
		if (!(selectedData instanceof XMLData)) {
			// Non-file nodes below the first tree level are refused outright. First-level
			// directories are only offered a close.
			if (selectedData.getPathInTreeNodes().size() != 1) {
				String msg = "Directories with tree level greater than one cannot be renamed.";
				TroubleWidget.open(pShell, msg);
				return;
			}
			Guilog.out_println(prefixStr + "selectedData is not XMLData (dir type)");
			// renaming open directories requires closing of directory, notify user
			String dirPath = selectedData.getFullPath();
			TroubleWidget.open(pShell,
					"TreeContextMenu: - Directory rename is not supported.\n"
							+ "Click on: File -> System Open, then use System Explorer to do the rename.\n\n"
							+ "You must close directory before renaming it to prevent out of sync condition.\n\n"
							+ "On next dialog, select 'Confirm Close' to close directory or 'Cancel' to cancel this request.\n\n"
							+ "After re-naming, you can open the new directory by clicking on: \n"
							+ "File -> Open Directory\n\n"
							+ "To rename files in this directory select Tools -> Rename files.");
			CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);
			closeDialog.open(selectedData);
			// if user selects no during close, directory is not closed
			if (closeDialog.getConfirmSelected()) {
				CloseDialogSpecific.closeClicked(pShell, selectedData);
				Guilog.out_println(
						prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
				// mainshell tree inserted node list does not support multi-copies, close (trash)
				// all to reset it
				RefreshMainshellTree.clearInsertedNodeList(Install.mainFilesPanel.getDataTree());
			}
			return;
		}
		if (selectedData instanceof XMLData) {
			Guilog.out_println(prefixStr + "selectedData is XMLData (file type)");
			XMLData xmlData = (XMLData) selectedData;
			// A file open for edit is not renamed. Its editor is brought forward on the UI thread
			// instead.
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
				return;
			}
			String filePath = xmlData.getFullPath();
			File selFile = new File(filePath);
			String new_file = null;
			String new_dir = null;
			File rename_to_path = null;
			boolean do_rename = false;
			boolean replaceForce = false;
			if (!remove_spaces) {
				new_file = Install.inputfileName2(filePath);
				new_dir = Install.inputPathDrop(filePath);
				File dirPath = new File(new_dir);
				boolean renameOn = true;
				rename_to_path = new File(new_dir + File.separator + new_file);
				boolean replaceOn = false;
				replaceForce = false;
				// in case user elects to replace, replaceFile=true
				// check if file exists, bring up dialog and let user change name of file
				NewDialogArgs dialogArgs = newFileName1(pShell, new_dir, new_file, replaceOn, renameOn, "Rename File",
						rename_to_path.exists(), replaceForce);
				String new_file_name = dialogArgs.newFile;
				// returns name of file only (no path)
				// e.g. PROGRAM.txt
				if (new_file_name == null) {
					return;
				}
				rename_to_path = new File(new_dir + File.separator + new_file_name);
				replaceForce = dialogArgs.replaceForce;
				// Re-prompts while the target exists, unless the user chose to force a replace.
				while (rename_to_path.exists() && !replaceForce) {
					dialogArgs = newFileName1(pShell, new_dir, new_file_name, false, renameOn, "Rename File", true,
							replaceForce);
					new_file_name = dialogArgs.newFile;
					if (new_file_name == null) {
						return;
					}
					rename_to_path = new File(new_dir + File.separator + new_file_name);
					replaceForce = dialogArgs.replaceForce;
				}
				// do_rename - indicates rename is needed
				do_rename = true;
				// the new file name may not begin with . or ~
				if (rename_to_path.getName().startsWith(".") || rename_to_path.getName().startsWith("~")) {
					String msg = "The rename operation failed." + System.lineSeparator() + System.lineSeparator()
							+ "The new file name may not begin with a \".\" or \"~\".";
					TroubleWidget.open(pShell, msg);
					return;
				}
			} // end-if
			// Replaces spaces with underscores, e.g. "my prog.txt" becomes "my_prog.txt". If the
			// name has no space, the paths are equal and nothing is renamed. If the target already
			// exists, the rename is skipped.
			if (remove_spaces) {
				replaceForce = false;
				do_rename = true;
				new_dir = Install.inputPathDrop(xmlData.getFullPath());
				new_file = Install.inputfileName(xmlData.getFullPath());
				new_file = new_file.replace(" ", "_");
				rename_to_path = new File(new_dir + File.separator + new_file);
				// no change needed, if no space found in name
				if (rename_to_path.equals(new File(xmlData.getFullPath()))) {
					do_rename = false;
				} else {
					// file already exists, ignore rename operation
					if (rename_to_path.exists()) {
						TroubleWidget
								.open("TreeContextMenu: File exists, rename ignored.\n\n" + rename_to_path.toString());
						do_rename = false;
					}
				}
			}

			if (do_rename) {
				RenameFileManager renameInterface = new RenameFileManager();
				renameInterface.renameSingle(pShell, selectedData, rename_to_path);

				// selectedData is a file, so refresh and select under its parent. replaceForce is
				// passed on so the refresh knows an existing item was replaced.
				refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode().getParent(),
						rename_to_path.getName(), contextMenu, replaceForce);
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_renameProgram

	static public void restoreProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::restoreProgram:: ";
		Guilog.out_println(prefixStr + "ENTER");
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		Shell pShell = parentShell;
		ConnectDialogFTP ftpDialog = Install.getFtpDialog();

		String selPath = selectedData.getFullPath();
		Guilog.out_println(prefixStr + "clicked on Restore, selPath=" + selPath);
		String selDirectory = Install.inputPathDrop(selPath);
		String selProgram = Install.inputfileName(selPath);
		// archived copies are kept under <dir>/archive/<program>
		String selFile = selDirectory + File.separator + "archive" + File.separator + selProgram;
		if (!(new File(selFile)).exists()) {
			TroubleWidget.open(pShell,
					"TreeContextMenu::restoreProgram:: No archive copies exist.\n\n"
							+ Install.setToPercentHome(selFile));
			return;
		}

		// check for at least one file in directory, need for select file below
		File[] flist = (new File(selFile)).listFiles();
		if (flist.length < 1) {
			TroubleWidget.open(pShell, "TreeContextMenu::restoreProgram:: Archive directory is empty, directory= "
					+ Install.setToPercentHome(selFile));
			return;
		}
		// The select dialog needs the FTP dialog, so a null one aborts before anything is changed.
		if (ftpDialog == null) {
			TroubleWidget.open(pShell, "TreeContextMenu::restoreProgram:: ftpDialog directory is corrupted");
			return;
		}

		SelectInterface selectInterface = new SelectInterface(pShell, ftpDialog);
		String from_path = selectInterface.open(selFile.toString());
		Guilog.out_println(prefixStr + "returned from Restore,from_path=" + from_path);
		if (from_path == null) {
			return;
		}
		Guilog.out_println(prefixStr + "returning from Restore,from_path=" + from_path);
		Guilog.out_println(prefixStr + "returning from Restore, path=" + selPath);
		ConfirmDialog confirm = new ConfirmDialog(pShell);
		// The warning is shown first, then an explicit confirm. Declining leaves the current copy
		// untouched.
		TroubleWidget.open(pShell, "If you restore, current copy of " + selProgram + " will be be lost.");
		boolean restore_confirmed = confirm.open("Confirm Dialog", "Confirm Restore of " + selProgram);
		if (!restore_confirmed) {
			return;
		}
		String restore_fl = selProgram;
		File dirPath = new File(selDirectory);
		File restore_to = new File(selDirectory + File.separator + restore_fl);
		Guilog.out_println(
				prefixStr + "in tree default listener: restore,   restore_to=" + restore_to.toString());
		File fromFile = new File(from_path);
		// Removes the current copy before pasting the chosen archive copy in its place.
		restore_to.delete();
		Guilog.out_println(prefixStr + "restore fromFile=" + fromFile.toString() + " toFile=" + restore_to);

		PasteFile pasteFile = new PasteFile(fromFile, restore_to);
		boolean copied_ok = pasteFile.open(pShell);
		if (!copied_ok) {
			return;
		}

		// The tree refresh and reselection run under the NodeFactory lock so they do not
		// interleave with other tree changes.
		synchronized (NodeFactory.getLockObj()) {
			Tree<TreeData> dataTree = selectedData.getDataTree();
			RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM41");
			refreshObj.open(pShell);
			selectTreeItem(selectedData.getTree(), selectedData, contextMenu);
		}
		Guilog.out_println(prefixStr + "EXIT");
	}
	// end_restoreProgram

	/**
	 * This method interfaces to the closeDialog class that closes a list of
	 * TreeData items. The list is filtered so that only the following are closed:
	 * <ol>
	 * <li>first level directories that are not remote
	 * <li>second level remote directories
	 * <li>all items, when the first selected item is the ~tempPDS directory
	 * </ol>
	 *
	 * @param selectedList The selected list of Elements to close
	 */
	static public void closeDirItemList(Shell parentShell, ArrayList<TreeData> selectedList,
			ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::closeDirItemList:: ";
		Guilog.out_println(prefixStr + "ENTER");
		Guilog.out_println(prefixStr + "selectedList.size()=" + selectedList.size());
		if (selectedList.size() == 0) {
			TroubleWidget.open(parentShell, "No directories selected to close.");
			return;
		}
		// Only the first selected item decides the ~tempPDS pass-through, which then applies to
		// every remaining item.
		TreeData selectedData = selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<TreeData>(selectedList.size());
		synchronized (NodeFactory.getLockObj()) {
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			Shell pShell = parentShell;

			// ===================================================
			//
			// filter the list of selected entries, drop all which
			// may not be closed
			//
			// ===================================================
			int cnt = 0;
			for (TreeData elem : selectedList) {
				if (elem.isDeleted()) {
					continue;
				}
				// if user selects ~tempPDS only, do not do directory filter
				// instead, pass thru
				if (selectedData.getFullPath()
						.endsWith(File.separator + "~tempPDS")) {
					filteredList.add(elem);
					continue;
				}
				// first level directory
				if (elem.getPathInTreeNodes().size() == 1) {
					// Note: Not permitted to close RemoteLibs Dir
					if (!elem.getRemoteFlag()) {
						filteredList.add(elem);
					}
					continue;
				}
				// remote directory BELOW RemoteLibs dir, permit close
				if (elem.getPathInTreeNodes().size() == 2) {
					if (elem.getRemoteFlag()) {
						filteredList.add(elem);
					}
				}

			}

			// ================================
			//
			// entire list was bad, discard all items
			//
			// ================================
			if (filteredList.size() == 0) {
				String msg = "None of the folders chosen are permitted to be closed." + System.lineSeparator()
						+ System.lineSeparator() + "Only first level folder may be closed excluding RemoteLibs,"
						+ System.lineSeparator() + "and only remote folders contained in RemoteLibs may be closed.";
				TroubleWidget.open(pShell, msg);
				return;
			}

			// ================================
			//
			// partial list was bad, permit some items to be closed
			//
			// ================================
			if (filteredList.size() < selectedList.size()) {
				String msg = "Some of the chosen folders are not permitted to be closed." + System.lineSeparator()
						+ System.lineSeparator() + "Only first level folder may be closed excluding RemoteLibs,"
						+ "and only remote folders contained in RemoteLibs may be closed.";
				StatusWidget.open(pShell, msg);
			}
			CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);
			closeDialog.open(filteredList);
			if (closeDialog.getConfirmSelected()) {
				Guilog.out_println(prefixStr + "itemsToClose.size()=" + closeDialog.getItemsToClose().size());
				closeDialog.doMultiClose(pShell, closeDialog.getItemsToClose());
				Guilog.out_println(
						prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
				// mainshell tree inserted node list does not support multi-copies, close (trash)
				// all to reset it
				RefreshMainshellTree.clearInsertedNodeList(Install.mainFilesPanel.getDataTree());

				// Reselects the items kept open after the close. An empty list selects nothing.
				class PostCloseJob implements Runnable {

					private ArrayList<TreeData> selectedList;

					public PostCloseJob(ArrayList<TreeData> i_list) {
						this.selectedList = i_list;
					}

					@Override
					public void run() {
						// select the items that were kept open
						if (selectedList.size() > 0) {
							org.eclipse.swt.widgets.Tree tree = selectedList.get(0).getTree();
							// The tree may be disposed after the close, so selection is skipped
							// then.
							if (tree.isDisposed()) {
								return;
							}
							TreeItem[] itemList = new TreeItem[selectedList.size()];
							int cnt = 0;
							for (TreeData elem : selectedList) {
								itemList[cnt++] = elem.getTreeItem();
							}
							tree.setSelection(itemList);
						} else {
							return;
						}
					}

				}
				PostCloseJob postCloseJob = new PostCloseJob(closeDialog.getItemsToKeep());
				// syncExec runs the reselection on the UI thread and waits for it, while the
				// NodeFactory lock is still held.
				pShell.getDisplay().syncExec(postCloseJob);
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}

}
