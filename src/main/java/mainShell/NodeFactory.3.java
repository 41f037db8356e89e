package mainShell;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import miraTro.TreePathCompare2;
import run.Install;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.NameCompareAsc;
import treeData.TreeData;
import treeData.TreePathType;
import treeData.XMLData;

public class NodeFactory {
	private static Logger _outLog = null;
	private static Logger _errLog = null;

	/**
	 * A single static lock shared by every NodeFactory instance and all static methods, so tree
	 * edits and refreshes from any factory are serialized.
	 */
	private static Integer _lockObj = new Integer(0);

	private Tree<TreeData> _dataTree;
	private TreeData _treeData;

	private int _level;

	// == NOTE the name-stub should be at the last element of the parentData.pathInTree!! ===
	public TreeData createDirLinkData(TreeData parentData, TreeData refData) {
		String prefixStr = "::createLinkData:: ";
		synchronized (_lockObj) {
			// The link must point at a real node, never at another link.
			if (refData.getIsLink()) {
				_errLog.println("::createLinkData:: refData argument canot be a link type.");
				throw new RuntimeException("NodeFactory::::createLinkData:: refData argument cannot be a link type.  This is a programming Bug!");
			}

			// File nodes are linked through createFileLinkData; this method only copies Inert tree
			// types.
			if (refData instanceof XMLData) {
				String msg =
						"::createLinkData:: Debug message:" + System.lineSeparator() +
						"refData instanceof XMLData is an error"+System.lineSeparator() +
						"refData==" + refData.toString() +
						System.lineSeparator()+System.lineSeparator();
				msg += StackTrace.toString(new Exception(msg));
				_errLog.println(msg);
				throw new RuntimeException(msg);
			}

			TreeData newData = null;

			TreePathType pathType = createTreePathType(refData.getFullPath());
			// The copy keeps the reference's concrete type: a JES path at _level 1 becomes
			// InertJesTreeData, anything else InertTreeData. A refData of another class fails the
			// cast.
			if (pathType.isJes) {
				if (_level==1)
					newData = new InertJesTreeData( (InertJesTreeData) refData);
				else
					newData = new InertTreeData( (InertTreeData) refData );
			} else {
				newData = new InertTreeData( (InertTreeData) refData );
			}

			_treeData = newData;
			_treeData.setIsLink(true);
			// With no parent the link gets a one-node path (the reference's last name) and is
			// added at the tree's top level. Otherwise that name is appended to the parent's path.
			if (parentData == null) {
				TreePath pathInTree = new TreePath(refData.getPathInTreeNodes().getLast());
				newData.setPathInTree(pathInTree);
			} else {
				TreePath pathInTree = new TreePath(parentData.getPathInTree());
				pathInTree.addLast(refData.getPathInTreeNodes().getLast());
				newData.setPathInTree(pathInTree);
			}

			_outLog.println("::createLinkData:: treeData.getPathInTreeNodes()="+newData.getPathInTreeNodes().toString());

			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);
			_treeData.setTreeNode(trNode);

			if (parentData == null) {
				_dataTree.addNode(trNode);
			} else {
				parentData.getTreeNode().addNode(trNode);
			}

			((FolderData)_treeData).setComparator(new NameCompareAsc());

			return newData;
		}
	}
	// == NOTE the name-stub should be at the last element of the parentData.pathInTree!! ===
	public TreeData createFileLinkData(TreeData parentData, TreeData refData) {
		String prefixStr = "::createFileLinkData:: ";
		synchronized (_lockObj) {
			if (refData.getIsLink()) {
				_errLog.println("::createFileLinkData:: refData argument canot be a link type.");
				throw new RuntimeException("NodeFactory::::createFileLinkData:: refData argument cannot be a link type.  This is a programming Bug!");
			}
			// Only files are linked here. Directories, and files without a parent folder, return
			// null and add nothing to the tree.
			if (refData.isDirectory()) {
				_outLog.println("::createFileLinkData:: refData is a directory; refData.getFullPath()="+refData.getFullPath());
				_outLog.println("::createFileLinkData:: refData is a directory == true; EXIT");
				return null;
			}
			if (parentData == null) {
				_outLog.println("::createFileLinkData:: parentData == null; files are not allowed at level zero; EXIT");
				return null;
			}
			if (parentData.isFile()) {
				throw new RuntimeException("::createFileLinkData:: detected parentData.isFile() == true; This is a bug; EXIT");
			}

			// refData must be an XMLData, or this cast throws ClassCastException.
			TreeData xmlData = new XMLData((XMLData)refData);
			_treeData = xmlData;
			_treeData.setIsLink(true);

			TreePath pathInTree = new TreePath(parentData.getPathInTree());
			pathInTree.addLast(refData.getPathInTreeNodes().getLast());
			xmlData.setPathInTree(pathInTree);

			_outLog.println("::createFileLinkData:: xmlData.getPathInTreeNodes()="+xmlData.getPathInTreeNodes().toString());

			TreeNode<TreeData> trNode = new TreeNode<TreeData>(xmlData);
			xmlData.setTreeNode(trNode);

			if (parentData == null) {
				_dataTree.addNode(trNode);
			} else {
				parentData.getTreeNode().addNode(trNode);
			}

			return xmlData;
		}
	}

	//===================================================================

	public static void refreshNode(TreeNode<TreeData> trNode) {
		// The count of refreshed nodes is discarded.
		refreshNode(trNode.getData());
	}

	/**
	 * Returns 1 if the node was refreshed, or 0 if it is null or deleted.
	 */
	public static int refreshNode(TreeData treeData) {
		String prefixStr = "::refreshNode:: ";

		ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
		treeDataList.add(treeData);

		return refreshNodes(treeDataList);
	}

	//===================================================================

	public static void refreshNodeAndLinks(TreeData treeData) {
		String prefixStr = "::refreshNodeAndLinks:: ";

		ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
		treeDataList.add(treeData);

		ArrayList<TreeData> validList = new ArrayList<TreeData>(1);

		refreshNodesAndLinks(treeDataList, validList);
	}

	//===================================================================
	/**
	 * Returns the display info of a node: its name and its stored time stamp formatted as a date.
	 */
	public ArrayList<String> getRefreshInfo(TreeData treeData) {
		String prefixStr = "::getRefreshInfo:: ";
		_outLog.println("::getRefreshInfo:: ENTER");

		// Timestamps are always rendered in US/Central time with a US-locale 24-hour pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));

		long timeInMillis = treeData.getTimeStamp();

		calendar.setTimeInMillis(timeInMillis);

		ArrayList<String> dateList = new ArrayList<String>();

		String date = sdf.format(calendar.getTime());
		// A formatted stamp equal to the epoch string is shown as all zeros instead.
		if (date.equals("1970-01-01 00:00:00")) date = "0000-00-00 00:00:00";  // == Bogus date implies that no file exists

		// Returned list is {last path name, date}, the column order passed to TreeItem.setText.
		dateList.add(treeData.getPathInTreeNodes().getLast());
		dateList.add(date);

		_outLog.println("::getRefreshInfo:: EXIT");
		return dateList;
	}
	//===================================================================
	/**
	 * For a XMLData refresh its link if it is a file--not a directory (--derived from InertTreeData).  "this" is assumed to be a file
	 * when link isn't a folder type
	 */
	public void guiRefreshLink(TreeData treeData, ArrayList<String> linkInfo) {
		String[] tmpInfo = new String[0];
		// Passing a zero-length array makes toArray allocate a String[] of the list's exact size.
		tmpInfo = linkInfo.toArray(tmpInfo);
		guiRefreshLink(treeData, tmpInfo);
	}

	/**
	 * For a XMLData refresh its link if it is a file--not a directory (--derived from InertTreeData).  "this" is assumed to be a file
	 * when link isn't a folder type
	 */
	public void guiRefreshLink(TreeData treeData, String[] linkInfo) {
		String prefixStr = "::guiRefreshLinks:: ";
		_outLog.println("::guiRefreshLinks:: ENTER");
		_outLog.println("::guiRefreshLinks:: fullPath="+treeData.getFullPath());

		TreeItem treeItem = treeData.getTreeItem();
		// A node not shown, or whose widget is already disposed, is silently skipped.
		if ((treeItem == null) || treeItem.isDisposed()) return;
		if (treeData instanceof XMLData) {
			_outLog.println("::guiRefreshLinks:: instanceof XMLData");
			treeItem.setText(linkInfo);
		}
		else
			_outLog.println("::guiRefreshLinks:: not instanceof anything");

		_outLog.println("::guiRefreshLinks:: EXIT");
	}

	/**
	 * Refreshes the displayed name and date of each given link node on the UI thread.
	 */
	public static void refreshLinks(ArrayList<TreeNode<TreeData>> linkDataList) {
		String prefixStr = "::refreshLinks:: ";
		try {
			// The log level is lowered for this call only; the finally block restores it even when
			// a refresh throws.
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::refreshLinks:: ENTER");

			_outLog.println("::refreshLinks:: linkDataList.size()=="+linkDataList.size());

			synchronized(_lockObj) {
				// Dates are gathered before switching to the UI thread. Both loops skip null
				// entries in the same order, so the n-th non-null node gets the n-th date list.
				final ArrayList<ArrayList<String>> dateList = new ArrayList<ArrayList<String>>();
				for (TreeNode<TreeData> elem : linkDataList) {
					if (elem != null) {
						_outLog.println("::refreshLinks:: element: isLink=="+elem.getData().getIsLink());
						TreeControl treeCtrl = (TreeControl) elem.getTree().getData();

						ArrayList<String> dateInfo = treeCtrl.getFactory().getRefreshInfo(elem.getData());
						dateList.add(dateInfo);
					} else {
						_outLog.println("::refreshLinks:: element: isLink==null condition");  // === ???? how can this occur?
					}
				}

				MainGui.display.syncExec(new Runnable() {
					@Override
					public void run() {
						int cnt = 0; // dateInfo cnt must be in the same order as the non-null elements of linkDataList
						for (TreeNode<TreeData> elem :
							linkDataList) {
							if (elem == null) continue;
							TreeControl treeCtrl = (TreeControl) elem.getTree().getData();

							String msg = "";
							for (String elemX :
								dateList.get(cnt)) {
								msg += elemX + "   ";
							}
							_outLog.println("::refreshLinks:: msg==" + msg);
							treeCtrl.getFactory().guiRefreshLink(elem.getData(), dateList.get(cnt++));
						}
					}
				});
			}
		} finally {
			_outLog.println("::refreshLinks:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	//===================================================================

	public static int refreshNodes(ArrayList<TreeData> treeDataList) {
		ArrayList<TreeData> validList = new ArrayList<TreeData>(treeDataList.size());
		// Only a starting capacity; the list starts empty, so each date appended below lines up by
		// index with the same entry of validList.
		ArrayList<String> dateList = new ArrayList<String>(validList.size());  // == holds the dates for the corresponding element of the validList
		return refreshNodes(treeDataList, validList, dateList);
	}

	/**
	 * Assumes that the treeNodes represent file type nodes.
	 * @return the number of non-null, non-deleted nodes;
	 */
	public static int refreshNodes(ArrayList<TreeData> treeDataList, ArrayList<TreeData> validList, ArrayList<String> dateList) {
		String prefixStr = "::refreshNodes:: ";
		synchronized(_lockObj) {
			for (TreeData elem : treeDataList) {
				if ((elem == null) || (elem.isDeleted())) continue;
				validList.add(elem);
			}

			final int len = validList.size();
			// With nothing left after filtering, no timestamp is touched and no UI work is queued.
			if (len < 1) {
				_outLog.println("::refreshNodes:: validList.size() == 0; EXIT");
				return 0;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));

			for (TreeData elem : validList) {
				File theFile = new File(elem.getFullPath());

				// File.lastModified returns 0L when the file does not exist or cannot be read.
				// That raw value is stored as the node's timestamp below.
				long timeInMillis = theFile.lastModified();
				calendar.setTimeInMillis(timeInMillis);
				String date = sdf.format(calendar.getTime());
				if (date.equals("1970-01-01 00:00:00")) date = "0000-00-00 00:00:00";  // == Bogus date implies that no file exists
				dateList.add(date);

				elem.setTimeStamp(timeInMillis);
			}

			// syncExec blocks this thread, still holding _lockObj, until the UI thread has set
			// every row's text.
			MainGui.display.syncExec(new Runnable() {
				@Override
				public void run() {
					int cnt = 0; // dateList cnt must be in the same order as the validList
					for (TreeData elem :
						validList) {
						if (elem instanceof XMLData) {
							String[] info = {elem.getPathInTreeNodes().getLast(), dateList.get(cnt)};
							elem.getTreeItem().setText(info);
						}
						// The counter advances for every valid entry, including non-XMLData ones
						// that get no text, so dateList.get(cnt) stays aligned with validList.
						++cnt;
					}
				}
			});
		} // synchronized(_lockObj) {
		return validList.size();
	}

	//===================================================================

	public static int refreshNodesAndLinks(ArrayList<TreeData> refreshList, ArrayList<TreeData> validList) {
		String prefixStr = "::refreshNodesAndLinks:: ";
		int refreshCnt = 0;
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::refreshNodesAndLinks:: ENTER");

			// Same static lock as refreshNodes and refreshLinks. Java monitors are reentrant, so
			// the nested calls re-acquire it on this thread without blocking.
			synchronized(NodeFactory.getLockObj()) {
				ArrayList<String> dateList = new ArrayList<String>(refreshList.size());
				refreshCnt = refreshNodes(refreshList, validList, dateList);

				ArrayList<TreeNode<TreeData>> linkList = new ArrayList<TreeNode<TreeData>>();

				// Only nodes that passed the null/deleted filter in refreshNodes are searched.
				// Only back-pointer entries flagged as links are passed on for a display refresh.
				for (TreeData elem : validList) {
					ArrayList<TreeData> backPtrList = elem.getBackPtrList();
					for (TreeData elemY : backPtrList) {
						if (elemY.getIsLink()) {
							linkList.add(elemY.getTreeNode());
						}
					}
				}

				if (linkList.size() > 0) NodeFactory.refreshLinks(linkList);

				return refreshCnt;
			}
		} finally {
			_outLog.println("::refreshNodesAndLinks:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	//===================================================================
	//===========================================

	/**
	 * Sets the state of expansion of the tree item of the given node. This uses the UI thread.
	 * @param treeData the TreeData element to be expanded or collapsed
	 */
	public static void setExpanded(final TreeData treeData, final boolean value) {
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				TreeItem tItem = treeData.getTreeItem();
				if ((tItem != null) && !tItem.isDisposed()) {
					tItem.setExpanded(value);
					treeData.setExpanded(value);
				}
			}
		});
	}

	//===========================================

	/**
	 * No recursion supported here
	 */
	public static void setExpanded(final ArrayList<TreeData> treeDataList, final boolean value) {
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				for (TreeData elem : treeDataList) {
					TreeItem tItem = elem.getTreeItem();
					if ((tItem != null) && !tItem.isDisposed()) {
						tItem.setExpanded(value);
						elem.setExpanded(value);
					}
				}
			}
		});
	}

	//===========================================
	public static void setZeroTimeStamp(TreeData treeData) {
		String prefixStr = "::setZeroTimeStamp:: ";
		final long timeStamp = 0;
		setTimeStamp(treeData, timeStamp);
	}
	//===========================================
	public static void setTimeStamp(TreeData treeData, long timeStamp) {
		String prefixStr = "::setZeroTimeStamp:: ";
		synchronized (_lockObj) {
			// Null or deleted nodes keep their timestamp and are skipped without error.
			if ((treeData == null) || treeData.isDeleted()) {
				_outLog.println("::setZeroTimeStamp:: treeData == null || treeData.isDeleted() == true; EXIT");
				return;
			}
			
			treeData.setTimeStamp(timeStamp);
		}
	}

	//===================================================================
	public static void setZeroTimeStampAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampAll:: ";
		try {
			_outLog.println("::setZeroTimeStampAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::setZeroTimeStampAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				setZeroTimeStampRecursive(trNode);
			}
		} finally {
			_outLog.println("::setZeroTimeStampAll:: EXIT");
		}
	}

	/**
	 * Zeroes the stamp of this node and of every descendant, files and directories alike.
	 */
	private static void setZeroTimeStampRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			setZeroTimeStampRecursive(elem);
		}
	}
	//===================================================================
	public static void setZeroTimeStampDirAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampDirAll:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::setZeroTimeStampDirAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::setZeroTimeStampDirAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				if (trNode.getData().isDirectory()) {
					setZeroTimeStampDirRecursive(trNode);
				}
			}
		} finally {
			_outLog.println("::setZeroTimeStampDirAll:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	/**
	 * Descends only into directory children; file children keep their timestamps.
	 */
	private static void setZeroTimeStampDirRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			if (elem.getData().isDirectory()) {
				setZeroTimeStampDirRecursive(elem);
			}
		}
	}
	//===================================================================
	public static void enableRefreshDirAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::enableRefreshDirAll:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::enableRefreshDirAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::enableRefreshDirAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				if (trNode.getData().isDirectory()) {
					enableRefreshDirRecursive(trNode);
				}
			}
		} finally {
			_outLog.println("::enableRefreshDirAll:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	/**
	 * Zeroes the timestamps of this directory and its directory descendants; files are left
	 * unchanged.
	 */
	private static void enableRefreshDirRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::enableRefreshDirRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			if (elem.getData().isDirectory()) {
				enableRefreshDirRecursive(elem);
			}
		}
	}
	//===================================================================
	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(String fullPathStr) {
		return createTreePathType(Install.projectFolder, fullPathStr);
	}

	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(String projectFolderPath, String currentFilePath) {
		// Both paths are split on the platform separator, so they must use the same separator
		// style.
		TreePath projectPath = new TreePath(projectFolderPath, File.separator);
		TreePath currentPath = new TreePath(currentFilePath, File.separator);
		return createTreePathType(projectPath, currentPath);
	}

	//==========================================================================
	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(TreePath projectPath, TreePath currentPath) {
		String prefixStr = "::createTreePathType:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::createTreePathType:: projectPath="+projectPath.toString());
			_outLog.println("::createTreePathType:: currentPath="+currentPath.toString());
			_outLog.println("::createTreePathType:: projectPath.size()="+projectPath.size());
			_outLog.println("::createTreePathType:: currentPath.size()="+currentPath.size());
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		TreePathType treePathType = new TreePathType();

		TreePath treePath = null;
		TreePathCompare2 comp = new TreePathCompare2();

		boolean containedInProject = true;
		if (currentPath.size() >= projectPath.size()) {
			List<String> headPath = currentPath.getSubNodes(projectPath.size());
			if (comp.compare(headPath, projectPath) == 0) {
				List<String> subNodes = currentPath.getSubNodes(projectPath.size(), currentPath.size());
				treePath = new TreePath(subNodes);
			} else {
				containedInProject = false;
			}
		} else {
			containedInProject = false;
		}

		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::createTreePathType:: treePath=="+treePath);
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		treePathType.pathInTree = treePath;

		if (!containedInProject)
			treePathType.isFileSys = true;
		else
			treePathType.isFileSys = false;

		String fullPath = currentPath.toString();
		// isJes is a plain string-prefix test on the full path, independent of whether the path
		// lies in the project.
		if (fullPath.startsWith(Install.getJesFolderNew()))
			treePathType.isJes = true;
		else
			treePathType.isJes = false;

		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::createTreePathType:: treePathType.isJes=="+treePathType.isJes);
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		// treePath is non-null whenever containedInProject is true. When the current path equals
		// the project path it is empty, so isRemote is not assigned by this method.
		if (containedInProject && (treePath.size() > 0)) {
			if (treePath.getFirst().equals(Install.remoteDir.getName()))
				treePathType.isRemote = true;
			else
				treePathType.isRemote = false;
		}

		return treePathType;
	}

}
