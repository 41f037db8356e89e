/*
 * Asks the user to confirm closing one or more directories shown in the tree, then tears each one
 * down. The open methods only set the confirm and cancel flags and fill the close and keep lists;
 * the caller then runs doMultiClose or closeClicked. Teardown happens in a fixed order:
 * closeSpecificDir closes editor shells and deletes the temporary copy on disk, closeCTabList
 * closes browser tabs, and deleteNodeAndLinks removes tree nodes while holding the NodeFactory
 * lock. The tree is then marked modified so it gets saved.
 */
package dialogues;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.DataFunctor;
import miraTro.Guilog;
import miraTro.TreeNode;

import remoteTimeStamp.TimeStampBrowserScreen;

import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.TroubleWidget;

import treeData.TreeData;
import treeData.XMLData;

public class CloseDialogSpecific extends DialogBase {

	// private fields
	private final static String _classStr = "CloseDialogSpecific";

	// instance vars
	private TreeItem selection;
	private TreeData _selectedData;
	/**
	 * Set by open. Neither open method clears _cancelSelected, so a reused dialog can keep an
	 * earlier value.
	 */
	private boolean _confirmSelected = false;
	private boolean _cancelSelected = false;
	/**
	 * True only when the list form of open got two or more items; doMultiClose uses it to choose
	 * between the single path and the batch path.
	 */
	private boolean _multiClose = false;
	/**
	 * Filled by the list form of open. A one-item list is added here before the user answers the
	 * confirmation.
	 */
	private ArrayList<TreeData> _itemsToClose = new ArrayList<TreeData>();
	private ArrayList<TreeData> _itemsToKeep = new ArrayList<TreeData>();

	public CloseDialogSpecific(Shell parent, int style) {
		super(parent, style);
	}

	public CloseDialogSpecific(Shell parent) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
	}

	public void setSelectedData(TreeData val) {
		this._selectedData = val;
	}

	public TreeData getSelectedData() {
		return this._selectedData;
	}

	public boolean getConfirmSelected() {
		return _confirmSelected;
	}

	public boolean getCancelSelected() {
		return _cancelSelected;
	}

	public ArrayList<TreeData> getItemsToClose() {
		return _itemsToClose;
	}

	public ArrayList<TreeData> getItemsToKeep() {
		return _itemsToKeep;
	}

	/**
	 * Shows an AcceptDialog with both the tree path and the full path, then sets the flag that
	 * matches the answer.
	 */
	public void open(TreeData i_selectedData) {
		Guilog.out_println("CloseDialogSpecific::open(TreeData):: ENTER");
		setSelectedData(i_selectedData);
		Shell pShell = getParent();
		String title = "Close Directory Confirmation";
		String msg = "Do you want to close the following directory: "
				+ System.lineSeparator() + System.lineSeparator() + "Path in tree: " + getSelectedData().getPathInTree()
				+ System.lineSeparator() + System.lineSeparator() + "Full path: " + i_selectedData.getFullPath();
		AcceptDialog acceptDialog = new AcceptDialog(pShell, getStyle(), title + "", msg);
		acceptDialog.open();
		if (acceptDialog.hitYes()) {
			_confirmSelected = true;
		} else {
			_cancelSelected = true;
		}
		Guilog.out_println("CloseDialogSpecific::open(TreeData):: EXIT");
	}

	/**
	 * Always returns null; results come back through the flags and lists. An empty list shows an
	 * error, and a single item falls through to the plain confirmation. Otherwise the last
	 * tree-node names are written to a temporary file for the user to edit, and that file decides
	 * which items are closed.
	 */
	public Object open(ArrayList<TreeData> selectionList) {
		Guilog.out_println("CloseDialogSpecific::open(ArrayList<TreeData>):: ENTER");
		_multiClose = true;
		_confirmSelected = false;
		if (selectionList.size() < 1) {
			TroubleWidget.open(getParent(), "Directory list is empty.");
			return null;
		}
		_confirmSelected = false;
		_cancelSelected = true;
		if (selectionList.size() == 1) {
			_multiClose = false;
			_itemsToClose.add(selectionList.get(0));
			open(selectionList.get(0));
			return null;
		}
		// The file is deleted first so that names left over from an earlier run cannot be matched.
		File _tempCloseList = new File(Install.projectFolder + File.separator + Install.tempCloseDirList);
		if (_tempCloseList.exists()) {
			_tempCloseList.delete();
		}
		if (!_tempCloseList.exists()) {
			String[] tempList = new String[selectionList.size()];
			String fullPath = "";
			int ii = 0;
			for (TreeData elem : selectionList) {
				fullPath = Install.inputfileName(elem.getFullPath());
				tempList[ii++] = elem.getPathInTreeNodes().getLast();
			}
			FileService.copyBufferToFile(tempList, _tempCloseList);
		}
		boolean update = true;
		boolean verify = false;
		boolean archive = false;
		ButtonSelectionDialog selectionDialog;
		selectionDialog = new ButtonSelectionDialog(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update,
				verify, archive, "Close Directories Selection");
		// A false result means the user backed out, so the temporary file is removed and both
		// lists stay empty.
		boolean closeDirectories = selectionDialog.openAddOff(_tempCloseList.toString());
		if (!closeDirectories) {
			_tempCloseList.delete();
			return null;
		}
		// Acts as a backstop in case a later return skips the explicit delete.
		_tempCloseList.deleteOnExit();
		HistoryFileManager fileManager = new HistoryFileManager();
		String[] closeList = fileManager.loadFileStringArray(getParent(), _tempCloseList.toString(), false, false);
		if (closeList.length <= 0) {
			TroubleWidget.open(getParent(), "Directory list is empty");
			_tempCloseList.delete();
			return null;
		}
		int index;
		String fileName;
		// Each selected item is matched by its last node name against the edited list.
		for (TreeData elem : selectionList) {
			fileName = elem.getPathInTreeNodes().getLast();
			for (index = 0; index < closeList.length; index++) {
				if (fileName.equals(closeList[index])) {
					_itemsToClose.add(elem);
					// A matched entry is blanked so it is used once only. For example, two
					// selected items both named a against an edited list holding one a: the first
					// is closed and the second is kept.
					closeList[index] = "";
					break;
				}
			}
			// The index reaches the list length only when no break happened, meaning the name was
			// removed from the edited list.
			if (index == closeList.length) {
				_itemsToKeep.add(elem);
			}
		}
		_confirmSelected = true;
		_tempCloseList.delete();
		Guilog.out_println("CloseDialogSpecific::open(ArrayList<TreeData>):: EXIT");
		return null;
	}

	/**
	 * If closeSpecificDir throws, its disk cleanup has already run, but the tabs and tree node are
	 * left in place. The error is shown to the user instead of being passed on.
	 */
	public static void closeClicked(final Shell pShell, TreeData selectedData) {
		try {
			closeSpecificDir(pShell, selectedData);
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>();
			treeDataList.add(selectedData);
			closeCTabList(treeDataList);
			synchronized (NodeFactory.getLockObj()) {
				deleteNodeAndLinks(selectedData);
			}
			Install.mainFilesPanel.setTreeModified(true); // set mark to save data
		} catch (IOException ex) {
			String msg = "CloseDialogSpecific::closeButton::widgetSelected:: IOException caught."
					+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			Guilog.out_println(msg);
			TroubleWidget.open(pShell, msg);
		}
	}

	/**
	 * When the list open did not set _multiClose, the list argument is ignored and only the stored
	 * selection is closed.
	 */
	public void doMultiClose(final Shell pShell, final ArrayList<TreeData> treeDataList) {
		Guilog.out_println("CloseDialogSpecific::doMultiClose:: ENTER");
		if (!_multiClose) {
			closeClicked(pShell, getSelectedData());
			return;
		}
		// All directories are closed on disk before any tab or node is removed. An IOException
		// from one directory stops the rest of the batch.
		Runnable job = new Runnable() {
			public void run() {
				try {
					for (TreeData elem : treeDataList) {
						closeSpecificDir(pShell, elem);
					}
					closeCTabList(treeDataList);
					synchronized (NodeFactory.getLockObj()) {
						for (TreeData elem : treeDataList) {
							deleteNodeAndLinks(elem);
						}
						Install.mainFilesPanel.setTreeModified(true); // set mark to save data
					}
				} catch (IOException ex) {
					String msg = "CloseDialogSpecific::closeButton::widgetSelected:: IOException caught."
							+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
					Guilog.out_println(msg);
					TroubleWidget.open(getParent(), msg);
				}
			}
		};
		// The job runs directly on the calling thread, not on a separate thread.
		job.run();
		Guilog.out_println("CloseDialogSpecific::doMultiClose:: EXIT");
	}

	/**
	 * Already-deleted nodes are skipped, so calling this twice on the same element is harmless.
	 */
	private static void deleteNodeAndLinks(TreeData elemX) {
		Guilog.out_println("CloseDialogSpecific::deleteNodeAndLinks:: ENTER");
		if (elemX.isDeleted()) {
			Guilog.out_println("CloseDialogSpecific::deleteNodeAndLinks:: elemX.isDeleted()==true; EXIT");
			return;
		}
		if (elemX.getTreeNode() != null) {
			ArrayList<TreeNode<TreeData>> linkList = new ArrayList<TreeNode<TreeData>>();
			ArrayList<TreeItem> itemList = new ArrayList<TreeItem>();
			// Link back-pointers are gathered before NodeFactory.deleteNode runs, while elemX is
			// still whole.
			ArrayList<TreeData> backPtrList = elemX.getBackPtrList();
			for (TreeData elemY : backPtrList) {
				if (elemY.getIsLink()) {
					linkList.add(elemY.getTreeNode());
					itemList.add(elemY.getTreeItem());
				}
			}
			NodeFactory.deleteNode(elemX);
			Guilog.out_println("CloseDialogSpecific::deleteNodeAndLinks:: linkList.size()==" + linkList.size());
			Guilog.out_println("CloseDialogSpecific::deleteNodeAndLinks:: itemList.size()==" + itemList.size());
			if (linkList.size() > 0) {
				// A single-slot list is reused so that each link node goes to deleteLinkList on
				// its own.
				ArrayList<TreeNode<TreeData>> tmpList = new ArrayList<TreeNode<TreeData>>(1);
				for (TreeNode<TreeData> elemZ : linkList) {
					tmpList.add(elemZ);
					NodeFactory.deleteLinkList(tmpList);
					tmpList.remove(0);
				}
				class DeleteItemJob implements Runnable {
					@Override
					public void run() {
						for (TreeItem treeItem : itemList) {
							if (treeItem != null && (!treeItem.isDisposed())) {
								treeItem.dispose();
							}
						}
					}
				}
				DeleteItemJob delItemJob = new DeleteItemJob();
				// SWT widgets must be disposed on the display thread, so the items are disposed
				// through syncExec. Items that are null or already disposed are skipped.
				MainGui.display.syncExec(delItemJob);
			}
		}
		Guilog.out_println("CloseDialogSpecific::deleteNodeAndLinks:: EXIT");
	}

	public static void closeSpecificDir(Shell pShell, TreeData selectedData) throws IOException {
		Guilog.out_println("CloseDialogSpecific::closeSpecificDir:: ENTER");
		Guilog.out_println("CloseDialogSpecific::closeSpecificDir:: selectedData==" + selectedData.toString());
		String errorMsg = "";
		final ArrayList<TreeData> childList = new ArrayList<TreeData>();
		// if a jes folder use the set treeData of the jes3BrowserScreen
		if (selectedData.getIsJesPath()) {
			if (selectedData.getJes3BrowserScreen() != null) {
				selectedData = selectedData.getJes3BrowserScreen().getTreeData();
			}
		}
		TreeNode<TreeData> trNode = selectedData.getTreeNode();
		DataFunctor dataFunc = new DataFunctor<TreeData>() {
			public void functor(TreeData obj) {
				childList.add(obj);
			}
		};
		// Collects the selected node and its whole subtree into childList through the functor.
		trNode.postOperate(trNode, dataFunc);
		Guilog.out_println("CloseDialogSpecific::closeSpecificDir:: childList.size()=" + childList.size());
		// get children
		ArrayList<TreeData> itemArray = childList;
		OpenForEditTest.recursiveCloseCTabItems(selectedData.getTreeNode());

		// this dialog is created once and used repeatedly
		CloseAllDialog closeAllDlg = new CloseAllDialog(Install.mainGui.shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
				"Do you want to save your changes to the original file?");

		// Each XML item with an open sub-shell is offered a save prompt. IOExceptions are
		// collected, not thrown, so the other items still get closed.
		for (TreeData itemData : itemArray) {
			if (itemData instanceof XMLData) {
				XMLData xmlData = (XMLData) itemData;
				try {
					if (xmlData.getItemShell() != null && xmlData.getItemShell().getSubShell() != null) {
						ExitDialog.exitCloseDialog(xmlData.getItemShell().getSubShell(), closeAllDlg);
					}
				} catch (IOException ex) {
					String msg = ex.getMessage() + System.lineSeparator();
					errorMsg += msg;
				}
			}
		}

		String tempFullPath = selectedData.getTempFullPath();
		File firstLevelDir = new File(tempFullPath);
		Guilog.out_println("CloseDialogSpecific::closeSpecificDir:: tempFullPath=" + tempFullPath);
		recursiveDeleteDirs(firstLevelDir);
		File activeDir = null;
		// use the active dir list that matches the remoteFlag
		if (selectedData.getRemoteFlag()) {
			activeDir = new File(Install.getRemoteDirList());
		} else {
			activeDir = new File(Install.openDirsList);
		}
		// The active list is not edited during the final exit.
		if (!Install.finalExit) {
			ActiveDirlistManager activeDirManager = new ActiveDirlistManager();
			activeDirManager.removeActiveDir(pShell, activeDir, selectedData.getFullPath(), tempFullPath);
		}
		// Collected errors are thrown only after the temporary directory is deleted and the active
		// list is updated.
		if (errorMsg.length() > 0) {
			throw (new IOException(errorMsg));
		}
		Guilog.out_println("CloseDialogSpecific::closeSpecificDir:: EXIT");
	}

	/**
	 * Returns the result of deleting dir itself. A path that does not exist gives false, and a
	 * plain file is deleted directly because listFiles returns null for it.
	 */
	public static boolean recursiveDeleteDirs(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files == null) {
				return dir.delete();
			} else {
				for (int i = 0; i < files.length; i++) {
					// Results from child deletes are only logged. A failed child leaves dir
					// non-empty, so the final delete returns false.
					if (files[i].isDirectory()) {
						recursiveDeleteDirs(files[i]);
					} else {
						boolean returnCode = files[i].delete();
						Guilog.out_println("DeleteDialogSpecific: return Code=" + returnCode
								+ ", file being deleted=" + files[i]);
					}
				}
			}
		}
		return (dir.delete());
	}

	// For each tree item in the list, for each element,
	// TreeData elem,
	// if elem is an instance of jes folder then call the
	// JESBrowserScreen.closeCTab method, else
	// cause the treeData element, elem,
	// to close its pointed to tab
	public static void closeCTabList(ArrayList<TreeData> treeDataList) {
		// Elements with no browser screen of the matching kind are skipped without error.
		String prefixStr = "CloseDialogSpecific::closeCTabs:: ";
		Guilog.out_println(prefixStr + "ENTER");
		for (TreeData elem : treeDataList) {
			if (elem.getIsJesPath()) {
				if (elem.getJes3BrowserScreen() != null) {
					elem.getJes3BrowserScreen().closeCTab();
				}
			} else {
				if (elem.getTimeStampBrowserScreen() != null) {
					TimeStampBrowserScreen tScreen = elem.getTimeStampBrowserScreen();
					tScreen.closeCTab();
				}
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}

}
