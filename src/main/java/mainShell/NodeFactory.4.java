package mainShell;

import dialogues.ConnectDialogFTP;
import dialogues.OpenDialog;
import dialogues.YesNoDialog;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import teldaTor.ParamException;
import teldaTor.TeldaTor;
import teldaTor.SettingsHelper;
import miraTro.PathCmp;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.CountFileWorker;
import run.Install;
import run.TroubleWidget;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

import treeData.FolderData;
import treeData.TreeData;
import treeData.TreePathType;

/**
 * These are static helpers for locating and placing tree items, building temp-directory paths and
 * enforcing the per-tree node limit, plus a small instance form bound to one tree.
 */
public class NodeFactory {

	private static Logger _outLog = null;
	private static Logger _errLog = null;
	/**
	 * This object is used as a synchronize boundary for the createOpenDialog()
	 * method in order to prevent corruption of information in a different instance
	 * of that method. This object must be the same in both versions of the
	 * createOpenDialog() method, which is the reason for using the same static
	 * object in both versions of the method.
	 */
	private static Integer _lockObj = new Integer(0);
	/**
	 * These hold the per-tree limit settings keyed by tree id. The limit-raising paths rewrite
	 * them and save them permanently.
	 */
	private static TeldaTor _treeLimitSettings;

	/**
	 * The instance methods below work on this widget tree, the matching data tree and the node
	 * path.
	 */
	private org.eclipse.swt.widgets.Tree _tree;
	private Tree<TreeData> _dataTree;
	private File _nodePath;

	public static void createDirOnDevice(String dirName) {
		String prefixStr = "::createDirOnDevice:: ";
		_outLog.println(prefixStr + "ENTER");
		_outLog.println(prefixStr + "dirName=" + dirName);
    	
		try {
    		FileSystem fileSys = FileSystems.getDefault();
    		Path tempDirPath = fileSys.getPath(dirName);
    		_outLog.println(prefixStr + "tempDirPath=" + tempDirPath);
    		// Only the last path element is created; a missing parent makes createDirectory fail.
    		// That failure is reported in a dialog and then rethrown as an unchecked exception.
    		if (!Files.exists(tempDirPath)) {
    			Files.createDirectory(tempDirPath);
    		}
		} catch (IOException ex) {
			String msg = "NodeFactory:: Failed to create directory on the device."
					+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
			_outLog.println(eDialog.getMessage());
			throw new RuntimeException(ex.getMessage(), ex);
		}
		_outLog.println(prefixStr + "EXIT");
	}
/**
 * Searches the tree for a match to the i_path value.
 * 
 * 1) If the i_path is a directory, then it could match a level-zero file or
 *    a top-level directory (to indicate the root of the tree).
 * 2) If i_path is not a directory, then it is a file that may be a level-one
 *    or higher-level file. The method Install.inputPathDrop() can be used to
 *    get the parent directory of the file path.
 * 
 * @param i_path This may be a file path or a directory path.
 * @return The TreeItem that matches the path if found or null if not found.
 */
	public static TreeItem recursiveFindTreeNode(org.eclipse.swt.widgets.Tree tree, String i_path) {
		TreeItem[] dirItems = tree.getItems();
		if (dirItems == null) return null;
		
		String nodePath = i_path;
		// A path that does not exist is not a directory either, so it is treated as a file and cut
		// to its parent.
		if (! (new File(i_path)).isDirectory()) {
			nodePath = Install.inputPathDrop(i_path);
		}

		for (int i1 = 0; i1 < dirItems.length; i1++) {
			TreeItem treeItem = dirItems[i1];
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();
			
			if (!PathCmp.equals(nodePath, fullPath)) {
				continue;
			}
			// A directory path is compared as is, so equal lengths mean i_path is the top-level
			// item itself. A file path was cut to its parent, which is shorter, so the search
			// descends into that item.
			if (fullPath.length() == i_path.length()) {
				// Return a node in the top-level directory.
				return treeItem;
			} else {
				// Only the first top-level item whose path matches is searched; its result, null
				// included, is returned without trying later items.
				return recursiveFindTreeItem(dirItems[i1], i_path);
			}
		}		
		return null;
	}
	
	/**
	 * This is a depth-first, pre-order search that returns the first descendant whose path
	 * matches; root itself is never compared.
	 */
	private static TreeItem recursiveFindTreeItem(TreeItem root, String i_path) {
		if (root == null) return null;
		int item_count = root.getItemCount();
		for (int i1 = 0; i1 < item_count; i1++) {
			TreeItem treeItem = root.getItem(i1);
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();
			if (PathCmp.equals(fullPath, i_path)) return treeItem;
			int temp_count = treeItem.getItemCount();
			if (temp_count > 0) {
				// Keep searching the remaining siblings when this branch has no match.
				TreeItem foundItem = recursiveFindTreeItem(treeItem, i_path);
				if (foundItem != null) {
					return foundItem;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param parentData
	 * @param treeDataX
	 * @return When the return value is not -1, the value can be used to move treeDataX
	 *         to the sorted location.
	 */
	public int findInsertLoc(FolderData parentData, TreeData treeDataX) {
		TreeItem[] itemList = null;
		Comparator<TreeData> compareObj = null;

		if (parentData == null) {
			itemList = _tree.getItems();
			compareObj = ((FolderData)_dataTree.getRootData()).getComparator();
		} else {
			itemList = parentData.getTreeItem().getItems();
			compareObj = parentData.getComparator();
		}
		
		// An empty parent accepts the new item at slot 0 without consulting the comparator.
		if (itemList.length == 0) return 0;
		
		TreeData[] dataList = new TreeData[itemList.length];
		int cnt = 0;
		for (TreeItem elem : itemList) {
			dataList[cnt] = (TreeData) elem.getData();
			cnt++;
		}
        // dataList must already be ordered by compareObj, or binarySearch gives an undefined
        // position. A match by the comparator, not by identity, yields -1, so an equal sibling
        // means there is no new slot.
        int pos = Arrays.binarySearch(dataList, treeDataX, compareObj);
        if (pos < 0) {
        	// Add one to move to the next location in the data array. Then negate the result.
        	// Note that Arrays.binarySearch() returns -1 for a search value before the first
        	// element(0); Arrays.binarySearch() returns -2 for a search value between the
        	// elements at position 0 and 1.
        	pos = (-pos) - 1;
        } else {
        	pos = -1;
        }
        return pos;
	}
	
	public String determineTempDirectory(FolderData parentData) {
		return determineTempDirectory(_dataTree, parentData, _nodePath.getPath(), getTempDirBasePath());
	}
	
	public static String determineTempDirectory(Tree<TreeData> dataTree, FolderData parentData,
			String fullPathStr, String tempDirBasePath) {
		String prefixStr = "::determineTempDirectory:: ";

		String tempFullPathStr = null;
		if (parentData == null) {

			// Add a node to level 0.
			ArrayList<TreeData> childList = getChildList(dataTree);

			TreeData foundData = null;
			int foundFlag = -1;
			String emsg = "";
			// A level-zero path is rejected if it equals, contains or lies inside an existing
			// level-zero node. Null is returned so the caller can skip the add instead of failing.
			for (TreeData elem : childList) {
				if (PathCmp.equals(elem.getFullPath(), fullPathStr)) {
					foundData = elem;
					foundFlag = 0;
					emsg = "A node for the given full path already exists at tree level 0.";
					break;
				} else if (elem.getFullPath().startsWith(fullPathStr)) {
					foundData = elem;
					foundFlag = 1;
					emsg = "The given full path contains a node from tree level 0.";
					break;
				} else if (fullPathStr.startsWith(elem.getFullPath())) {
					foundData = elem;
					foundFlag = 2;
					emsg = "The given full path is contained within a node from tree level 0.";
					break;
				}
			}

			if (foundData != null) {
				String msg = emsg
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "foundData.getPathInTree()=" + foundData.getPathInTree();
				// The log level is changed only for this one message and restored right after.
				_outLog.setCurrentLogLevel(-1);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			
			TreePath fullPath = new TreePath(fullPathStr);
			String nodeName = fullPath.getLast();
			TreeNode<TreeData> foundNode;
			int cnt = 0;
			// The counter is always appended to the original last name, so if "data" and "data(1)"
			// exist the result is "data(2)", not "data(1)(1)".
			while (true) {
				foundNode = NodeFactory.findChildNode(dataTree, nodeName);
				if (foundNode == null) {
					break;
				} else {
					// Append a counter value to the node name to make the name unique.
					nodeName = fullPath.getLast() + "(" + Integer.toString(++cnt) + ")";
				}
			}
			tempFullPathStr = tempDirBasePath + File.separator + nodeName;
		} else {
			TreePathType tmpPathType = NodeFactory.createTreePathType(
					parentData.getFullPath(), fullPathStr);
			if (tmpPathType.pathInTree == null) {
				String msg = "fullPathStr is not a sub-folder of parentData.getFullPath()"
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "parentData.getFullPath()=" + parentData.getFullPath();
				_outLog.setCurrentLogLevel(-1);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			// Only a direct child of parentData is accepted; its temp path mirrors it under the
			// parent's temp path. For example, temp "/tmp/x/src" plus child "a" gives
			// "/tmp/x/src/a".
			if (tmpPathType.pathInTree.size() != 1) {
				String msg = "fullPathStr is not a direct sub-folder of parentData.getFullPath()"
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "parentData.getFullPath()=" + parentData.getFullPath();
				_outLog.setCurrentLogLevel(-1);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			tempFullPathStr = parentData.getTempFullPath() + File.separator
					+ tmpPathType.pathInTree.getLast();
		}
		return tempFullPathStr;
	}
 
/**
 * This is a convenience method that runs the other version of createOpenDialog()
 * with the Install.tempDir.getPath() value as the tempDirBasePath
 * argument.
 * 
 * @param pShell
 * @param parentData
 * @param fullPathStr
 * @param tempFullPathStr
 * @param ftpDialog
 * @return
 */
	private static OpenDialog createOpenDialog(
			Shell pShell,
			TreeData parentData,
			String fullPathStr, 
			String tempFullPathStr,
			ConnectDialogFTP ftpDialog) {
		
		return createOpenDialog(pShell, parentData, fullPathStr, tempFullPathStr,
				ftpDialog, Install.tempDir.getPath());
	}

/**
 * Create an OpenDialog object. The input information is execution-time information.
 * The body is synchronized on a shared lock object to prevent other threads from
 * running this method at the same time.
 * 
 * @param pShell The Shell object for the owning shell.
 * @param parentData
 * @param fullPathStr When parentData!=null, this is the full path of an item that
 *                    is a child of the parentData item in the tree. When parentData==null,
 *                    and the tempFullPathStr==null, this is the full path of an item
 *                    that will appear at the tree level 0,
 *                    which is the first level of tree nodes below the displayed root directory.
 * @param tempFullPathStr When tempFullPathStr==null, and parentData==null, then
 *                        a new file name in the temp directory branch will be
 *                        calculated from the file name in the fullPathStr
 *                        parameter value.
 * @param ftpDialog
 * @param tempDirBasePath The path to the temporary folder that files can be copied to.
 * @return
 */
	private static OpenDialog createOpenDialog(
			Shell pShell,
			TreeData parentData,
			String fullPathStr, 
			String tempFullPathStr,
			ConnectDialogFTP ftpDialog,
			String tempDirBasePath) {
		String prefixStr = "::createOpenDialog:: ";
		_outLog.println(prefixStr + "ENTER");
		synchronized (_lockObj) {
			String tempDirPathStr = null;
			File fullPathFile = new File(fullPathStr);
	
			TreePathType projectPathType = NodeFactory.createTreePathType(fullPathStr);
			boolean remoteFlag = projectPathType.isRemote;
			boolean isLocalDir = projectPathType.isFileSys;
			boolean isJesDir = projectPathType.isJes;
			
			// The temp path is built in one of three ways: from the parent's temp path relative to
			// tempDirBasePath plus the file name, from the given tempFullPathStr, or from the
			// project path under tempDirBasePath.
			if (parentData != null) {
				String temp = parentData.getTempFullPath();
				TreePathType tempPathType = NodeFactory.createTreePathType(
						tempDirBasePath,
						temp);
				// The parent's temp path must lie under tempDirBasePath; otherwise this is treated
				// as a program error and thrown.
				if (tempPathType.pathInTree == null) {
					String msg = "NodeFactory::createOpenDialog:: tempPathType.pathInTree == null; This is a bug";
					throw new RuntimeException(msg);
				}
				tempPathType.pathInTree.addLast(fullPathFile.getName());
				tempDirPathStr = tempDirBasePath +
						File.separator +
						tempPathType.pathInTree.toString();
			} else {
				_outLog.println(prefixStr + "parentData == null");
				if (tempFullPathStr == null) {
					_outLog.println(prefixStr + "tempFullPathStr == null");
					if (projectPathType.pathInTree == null) {
						String msg = "NodeFactory::createOpenDialog:: projectPathType.pathInTree == null; This is a bug";
						throw new RuntimeException(msg);
					}
					tempDirPathStr = tempDirBasePath +
							File.separator +
							projectPathType.pathInTree.toString();
				} else {
					_outLog.println(prefixStr + "tempFullPathStr != null");
					tempDirPathStr = tempFullPathStr;
				}
			}
			_outLog.println(prefixStr + "tempDirPathStr=" + tempDirPathStr);
	
			OpenDialog openDialog = new OpenDialog(pShell);
	
			openDialog.setResult(fullPathFile);
	
			String WORKeztDirectory = fullPathFile.getPath(); 
			openDialog.setWORKeztDirectory(WORKeztDirectory);
			_outLog.println(prefixStr + "WORKeztDirectory=" + WORKeztDirectory);
	
			// The WORKpdsLibrary value is the parent directory of the file,
			//   surrounded by single quotation marks.
			String WORKpdsLibrary = "'" + Install.inputfileDir(fullPathFile.getPath()) + "'"; 

			openDialog.setWORKpdsLibrary(WORKpdsLibrary);
			_outLog.println(prefixStr + "WORKpdsLibrary=" + WORKpdsLibrary);
	
			String TEMPdirExtended = tempDirPathStr;
			openDialog.setTEMPdirExtended(TEMPdirExtended);
			_outLog.println(prefixStr + "TEMPdirExtended=" + TEMPdirExtended);
	
			// ftpDialog is dereferenced unconditionally, so callers must pass a non-null dialog.
			openDialog.setClientFTP(ftpDialog.getClientFTP());
	
			openDialog.setConnectDialogFTP(ftpDialog);
	
			openDialog.setRemoteFlag(remoteFlag);
	
			_outLog.println(prefixStr + "EXIT");
			return openDialog;
		}
	}
	
	public static void addToNodeCount(Tree<TreeData> i_dataTree, int val) {
		// The data tree's attached data must be a TreeControl, or the cast throws.
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		treeCtrl.addToNodeCount(val);
	}

	public static void subFromNodeCount(Tree<TreeData> i_dataTree, int val) {
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		treeCtrl.subFromNodeCount(val);
	}

	public static int getNodeCount(Tree<TreeData> i_dataTree) {
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		return treeCtrl.getNodeCount();
	}

/**
 * This method tests to make sure adding val nodes does not exceed the number
 *   of nodes allowed in the tree. A limit of 0 means no limit.
 */	
	public static void testNodeCountLimit(Tree<TreeData> i_dataTree, int val) throws NodeLimitException {
		// A limit of 0 disables every check below, including the negative-count check.
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		int nodeCnt = treeCtrl.getNodeCount();
		int lim = treeCtrl.getNodeCountLim();
		
		if (lim == 0) {
			return;
		}
		// If the count already exceeds the limit, the limit is raised to the current count and the
		// raise is stored in the tree control, so only the new val is judged. For example, with
		// limit 100, count 120 and val 5, the limit becomes 120 and 125 > 120 throws.
		if (nodeCnt > lim) {
			treeCtrl.setNodeCountLim(nodeCnt);
			lim = nodeCnt;
		}
		// val may be negative when nodes are removed; such a call never fails this test and is
		// only checked against going below zero.
		if (val + nodeCnt > lim) {
			String msg = "The number of nodes in the " +
				treeCtrl.getId() +
				" tree will exceed the limit of " +
				lim + ".";
			throw new NodeLimitException(msg);
		}
		// This is code to catch a programming bug.
		if (val + nodeCnt < 0) {
			String msg = "The number of nodes in the " + treeCtrl.getId() +
					" tree would be negative" +
					" for the current tree update." +
					System.lineSeparator() +
					"This is a programming bug." +
					System.lineSeparator() +
					"TestNodeCountLimit:: val==" + val +
					System.lineSeparator() +
					"TestNodeCountLimit:: nodeCnt==" + nodeCnt;
			throw new RuntimeException(msg);
		}
	}

	//*******************************************************************************
	// nodeCountLimitAction
	//
	//    This is a test for the case when the total node count for the current
	//    tree plus the val increment indicates that the node limit has been exceeded.
	//
	//    The purpose of this function is to define the action that should be taken
	//      when the code detects that the value of the variable nodeCount
	//      has exceeded the value of the variable nodeCountLim.
	//      The default action is to throw an exception.
	//
	//    When the user accepts increasing the node limit, the number of nodes
	//    will be counted and the limit will be set to the count plus padding.
	//
	//*******************************************************************************
	public static void nodeCountLimitAction(Tree<TreeData> i_dataTree, FolderData parentData, int val)
			throws NodeLimitException {
		String prefixStr = "::nodeCountLimitAction:: ";
		try {
			testNodeCountLimit(i_dataTree, val);
		} catch (NodeLimitException ex) {
			String title = "Action Required!";
			String msg = ex.getMessage() + System.lineSeparator() +
					System.lineSeparator() +
					"The limit must be increased in order to continue." +
					System.lineSeparator() +
					System.lineSeparator() +
					"Do you want to increase the limit and attempt to continue updating the tree?";
			TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
			Shell pShell = treeCtrl.getSwtShell();
			YesNoDialog yesNoDlg = new YesNoDialog(MainGui.display, pShell, title, msg);
			yesNoDlg.setAddHelpButton(true);
			yesNoDlg.setHelpFile("TreeLimitActionRequired.html");
			yesNoDlg.open();
			
			boolean userStoppedCount = false;
			// When the limit is raised, the method returns normally and the caller continues its
			// update.
			if (yesNoDlg.getHitYes()) {
				// The user has chosen to increase the limit on the size of the tree to avoid
				//   the exception.
				// If the stop flag is set to "true" the tree limit will remain unchanged.
				CountFileWorker countFileWorkerX;
				// A single-directory tree is counted with the worker built with 1; other trees use
				// the default worker.
				if (treeCtrl.getSingleDir()) {
					countFileWorkerX = new CountFileWorker(1);
				} else {
					countFileWorkerX = new CountFileWorker();
				}
				int totalCnt = countFileWorkerX.open(MainGui.display, pShell, i_dataTree);

				// The new limit is the fresh count plus 128 spare nodes. For example, a count of
				// 1000 gives a limit of 1128.
				int padding = 128;
				if (countFileWorkerX.getStopFlag()) {
					//   The user elected to stop the count, so handle this
					//   the same way as if the user had declined to increase the limit.
					userStoppedCount = true;
				} else {
					// The count finished, so ask the user to confirm the new limit.
					msg = "The tree limit will be increased to " + (totalCnt + padding) +
							"." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"The setting will be stored permanently for future use." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"Do you want to continue?";
					YesNoDialog yesNoDlg2 = new YesNoDialog(MainGui.display, pShell, title, msg);
					yesNoDlg2.open();
					if (yesNoDlg2.getHitYes()) {
						// Set the value of the tree limit and attempt to continue the job.
						TreeMap<String,TeldaTor.MapData> dataMap = _treeLimitSettings.getMap();
						String[] values = new String[2];
						// Only a tree id that already has an entry in the settings gets its stored
						// limit rewritten, in value slot 1. The in-memory limit below is raised
						// either way, even when the write fails with a ParamException.
						TeldaTor.MapData dataX = dataMap.get(treeCtrl.getId());
						if (dataX != null) {
							try {
								values = SettingsHelper.getValues(values, dataX.data);
								values[1] = Integer.toString(totalCnt + padding);
								dataX.data = SettingsHelper.toString(values);
								writeSettings(_treeLimitSettings);
							} catch (ParamException ex2) {
								_errLog.println(prefixStr + "ParamException: " + ex2.getMessage());
							}
						}
						treeCtrl.setNodeCountLim(totalCnt + padding);
					} else {
						userStoppedCount = true;
					}
				}
			}
			// Cancel and a stopped count take the same path: the tree is re-enabled and the limit
			// exception is rethrown. The thrown exception carries the parent's tree node when one
			// was given.
			if ((yesNoDlg.getHitYes() == false) || userStoppedCount) {
				// Run the tree enable job so the user may continue tree operations.
				if (treeCtrl.getRefreshDisableJob() != null) {
					treeCtrl.getRefreshDisableJob().run();
				}
				// The user has elected to cancel the job that was working to exceed the
				//     limit on the number of nodes in the tree.
				if (parentData != null) {
					throw new NodeLimitException(ex.getMessage(), parentData.getTreeNode(), ex);
				} else {
					throw new NodeLimitException(ex.getMessage(), ex);
				}
			}
		}
	}

	//*******************************************************************************
	// nodeCountLimitActionJes
	//
	//    This is a test for the case when the total node count for the current
	//    tree plus the val increment indicates that the node limit has been exceeded.
	//
	//    The purpose of this function is to define the action that should be taken
	//      when the code detects that the value of the variable nodeCount
	//      has exceeded the value of the variable nodeCountLim.
	//      The default action is to throw an exception.
	//
	//    When the user accepts increasing the node limit, the number of nodes
	//    will be counted and the limit will be set to the count plus padding.
	//
	//*******************************************************************************
	public static void nodeCountLimitActionJes(Tree<TreeData> i_dataTree, FolderData parentData, int val)
			throws NodeLimitException {
		String prefixStr = "::nodeCountLimitAction:: ";
		try {
			testNodeCountLimit(i_dataTree, val);
		} catch (NodeLimitException ex) {
			String title = "Action Required!";
			String msg = ex.getMessage() + System.lineSeparator() +
					System.lineSeparator() +
					"The limit must be increased in order to continue." +
					System.lineSeparator() +
					System.lineSeparator() +
					"Do you want to increase the limit and attempt to continue updating the tree?";
			TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
			Shell pShell = treeCtrl.getSwtShell();
			YesNoDialog yesNoDlg = new YesNoDialog(MainGui.display, pShell, title, msg);
			yesNoDlg.setAddHelpButton(true);
			yesNoDlg.setHelpFile("TreeLimitActionRequired.html");
			yesNoDlg.open();
			
			boolean userStoppedCount = false;
			if (yesNoDlg.getHitYes()) {
				// The user has chosen to increase the limit on the size of the tree to avoid
				//   the exception.
				// If the stop flag is set to "true" the tree limit will remain unchanged.
				CountFileWorker countFileWorkerX = new CountFileWorker();
				// parentData is dereferenced here, so any call that can reach the Yes branch needs
				// a non-null parentData. This variant counts from the folder's path rather than
				// the whole tree.
				int totalCnt = countFileWorkerX.open(MainGui.display, pShell, parentData.getFullPath());

				int padding = 128;
				if (countFileWorkerX.getStopFlag()) {
					//   The user elected to stop the count, so handle this
					//   the same way as if the user had declined to increase the limit.
					userStoppedCount = true;
				} else {
					// The count finished, so ask the user to confirm the new limit.
					msg = "The tree limit will be increased to " + (totalCnt + padding) +
							"." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"The setting will be stored permanently for future use." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"Do you want to continue?";
					YesNoDialog yesNoDlg2 = new YesNoDialog(MainGui.display, pShell, title, msg);
					yesNoDlg2.open();
					if (yesNoDlg2.getHitYes()) {
						// Set the value of the tree limit and attempt to continue the job.
						TreeMap<String,TeldaTor.MapData> dataMap = _treeLimitSettings.getMap();
						String[] values = new String[2];
						TeldaTor.MapData dataX = dataMap.get(treeCtrl.getId());
						if (dataX != null) {
							try {
								values = SettingsHelper.getValues(values, dataX.data);
								values[1] = Integer.toString(totalCnt + padding);
								dataX.data = SettingsHelper.toString(values);
								writeSettings(_treeLimitSettings);
							} catch (ParamException ex2) {
								_errLog.println(prefixStr + "ParamException: " + ex2.getMessage());
							}
						}
						treeCtrl.setNodeCountLim(totalCnt + padding);
					} else {
						userStoppedCount = true;
					}
				}
			}
			// Unlike the non-Jes variant, no refresh job is run here; a message tells the user the
			// folder was not opened before the exception is rethrown.
			if ((yesNoDlg.getHitYes() == false) || userStoppedCount) {
				// The user has elected to cancel the job that was working to exceed the
				//     limit on the number of nodes in the tree.
				String msg2 = "The Jes folder was not opened.";
				TroubleWidget.open(treeCtrl.getSwtShell(), msg2);
				if (parentData != null) {
					throw new NodeLimitException(ex.getMessage(), parentData.getTreeNode(), ex);
				} else {
					throw new NodeLimitException(ex.getMessage(), ex);
				}
			}
		}
	}

/**
 * Adds a level zero node, using Install.tempDir.getPath() as the temp directory base path.
 * 
 * @param i_shell
 * @param i_tree
 * @param i_dataTree
 * @param fullPathStr
 * @param tempFullPath
 * @throws NodeLimitException
 */
	public static TreeData addLevelZeroNode(Shell i_shell,
			org.eclipse.swt.widgets.Tree i_tree,
			Tree<TreeData> i_dataTree,
			String fullPathStr,
			String tempFullPath) throws NodeLimitException {

		return addLevelZeroNode(i_shell, i_tree, i_dataTree, fullPathStr, tempFullPath,
				Install.tempDir.getPath());
	}


}  // End of class NodeFactory
