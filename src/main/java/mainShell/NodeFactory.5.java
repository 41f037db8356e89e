package mainShell;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.swt.widgets.Shell;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.Install;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.TreeData;

/**
 * Builds data-tree entries and their SWT items. Static entry points make a throwaway NodeFactory
 * and call the instance methods, which make one factory per node through createNew.
 */
public class NodeFactory {
	
	public static TreeData addLevelZeroNode(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, String fullPathStr, String tempFullPathStr, String tempDirBasePath) throws NodeLimitException {
		String prefixStr = "::addLevelZeroNode:: ";
		_outLog.println(prefixStr + "ENTER");
		
		synchronized (_lockObj) {
			// The check runs inside the lock, so a tree deleted by another thread is never added
			// to.
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return null;
			}
			
			TreeData foundData = null;
			String nodeName = null;
			// The name to look up comes from tempFullPathStr when it is given, and from
			// fullPathStr otherwise.
			if (tempFullPathStr == null) {
				_outLog.println(prefixStr + "tempFullPathStr == null; use fullPathStr");
				// use fullPathStr
				TreePath fullTreePath = new TreePath(fullPathStr, File.separator);
				nodeName = fullTreePath.getLast();
			}
			else {
				_outLog.println(prefixStr + "tempFullPathStr != null; use it");
				// use tempFullPathStr
				TreePath fullTreePath = new TreePath(tempFullPathStr, File.separator);
				nodeName = fullTreePath.getLast();
			}
				
			// A level-zero node whose name is already present is not added again; the existing
			// data is returned instead.
			TreeNode<TreeData> foundNode = findChildNode(i_dataTree, nodeName);

			if (foundNode == null) {
				_outLog.println(prefixStr + "foundNode == null");
				int level = 0;
				FolderData parentData = null;
				// A null parent makes computeLevel give level 0.
				foundData = addOneNodeToTree(i_tree, i_dataTree, parentData, fullPathStr, tempFullPathStr, tempDirBasePath);
			}
			else {
				foundData = foundNode.getData();
				// item already exists; return existing item
			}
			_outLog.println(prefixStr + "EXIT");
			return foundData;
		}
	 }

	/**
	 * Every method logs through this, so it must be set before any of them is called.
	 */
	private static Logger _outLog = null;

	/**
	 * One static lock shared by every NodeFactory. It serializes all changes to data trees and
	 * node counts.
	 */
	private static Integer _lockObj = new Integer(0);
	
	public static TreeData addOneNodeToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, String filePathStr, 
			String tempFullPathStr) throws NodeLimitException {
		// The temp base path defaults to Install.tempDir.
		return addOneNodeToTree(i_tree, i_dataTree, parentData, filePathStr, 
				tempFullPathStr, Install.tempDir.getPath());
	}
	
	public static TreeData addOneNodeToTree(org.eclipse.swt.widgets.Tree i_tree, Tree<TreeData> i_dataTree, 
			FolderData parentData, String filePathStr, String tempFullPathStr,
			String tempDirBasePath) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addOneNodeToTree:: ";
		// This is undone by resetCurrentLogLevel in the finally block.
		_outLog.setCurrentLogLevel(-1);
		_outLog.println(prefixStr + "ENTER");
		TreeData treeDataX = null;
		try {
			NodeFactory creator = new NodeFactory();
			treeDataX = creator.addOneNodeToTree_generic(
					null, i_tree, i_dataTree, parentData, 
					filePathStr, tempFullPathStr, tempDirBasePath);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
		return treeDataX;
	}
	
	public TreeData addOneNodeToTree_generic(Object obj,
			org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, 
			String filePathStr, String tempFullPathStr, String tempDirBasePath) throws NodeLimitException {
		String prefixStr = "::addOneNodeToTree_generic:: ";
		_outLog.setCurrentLogLevel(-1);
		_outLog.println(prefixStr + "ENTER");

		NodeFactory creator = this;
		
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return null;
			}
			// assume 1 node at a time
			nodeCountLimitAction(i_dataTree, parentData, 1);
			int level = computeLevel(parentData);
			final NodeFactory nodeFactory = creator.createNew(obj,
					i_tree, i_dataTree, new File(filePathStr), level);

			nodeFactory.setTempDirBasePath(tempDirBasePath);

			boolean useZeroTimeStamp = true;
			String useTempFullPathStr = null;
			// With no temp path given, it is derived from the parent. A null result means nothing
			// is added or counted.
			if (tempFullPathStr == null)
				useTempFullPathStr = nodeFactory.determineTempDirectory(parentData);
			else
				useTempFullPathStr = tempFullPathStr;
				
			if (useTempFullPathStr == null)
				return null;
				
			nodeFactory.createDirNodeData(parentData, useTempFullPathStr, true);
				
			// The count grows only when data was actually created.
			if (nodeFactory.getTreeData() != null) {
				addToNodeCount(i_dataTree, 1);
				// SWT widgets must be built on the display thread. syncExec waits for that, and
				// the lock stays held, so the items exist before the call returns.
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						// The widget tree may have been disposed before the UI thread runs. The
						// data and count are already updated by then.
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createDirItem(parentData, null, false, true);
						else {
							_outLog.println("addOneNodeToTree:: detected tree is "
								+ "disposed; EXIT");
						}
					}
				});
			}
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
			return nodeFactory.getTreeData();
		}
	}
	
	public static TreeData addDirLinkToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, TreeData linkData) throws NodeLimitException {
		String prefixStr = "::addDirLinkToTree:: ";
		TreeData retData = null;
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr + "ENTER");
			// The single link is wrapped in a list. The result is the first created entry, or null
			// if none was created.
			ArrayList<TreeData> linkDataList = new ArrayList<TreeData>(1);
			linkDataList.add(linkData);
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
			addDirLinksToTree(i_tree, i_dataTree, parentData, linkDataList, 
					treeDataList);
		
			if (treeDataList.size() > 0)
				retData = treeDataList.get(0);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
		return retData;
	}

	/**
	 * The level equals the number of nodes in the parent's path, so a parent whose path holds 2
	 * nodes gives level 2. Top-level nodes are level 0.
	 */
	public static int computeLevel(TreeData parentData) {
		int level;
		if (parentData == null) {
			level = 0;
		}
		else {
			//node already exists in data tree
			level = parentData.getPathInTreeNodes().size();
		}	
		return level;
	}

	public static void addDirLinksToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addDirLinksToTree:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr + "ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addDirLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * This overload always passes findLoc as true.
	 */
	public void addDirLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// assume find location is true for these
		String prefixStr = "::addDirLinksToTree:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr + "ENTER");
			NodeFactory creator = this;
			creator.addDirLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	public void addDirLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, final FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList, final boolean findLoc) throws NodeLimitException {
		String prefixStr = "::addDirLinksToTree_generic:: ";

		NodeFactory creator = this;

		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr + "ENTER");
			
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return;
			}
			// The limit is checked against every requested link, but the count below grows only by
			// the links that produced data.
			nodeCountLimitAction(i_dataTree, parentData, linkDataList.size());
			int level = computeLevel(parentData);
			final ArrayList<NodeFactory> nodeFactoryList = new ArrayList<NodeFactory>(linkDataList.size());
			// Objects pair with links by position. If objList is shorter, the remaining links get
			// null, and extra objects are ignored.
			ListIterator<Object> objIt = objList.listIterator();
			for (TreeData linkData : linkDataList) {
				Object nextObj = null;
				if (objIt.hasNext()) {
					// assume that there is only one for each one
					nextObj = objIt.next();
				}

				final NodeFactory nodeFactory = creator.createNew(nextObj,
						i_tree, i_dataTree, new File(linkData.getFullPath()), level);
				nodeFactory.createDirLinkData(
						parentData, linkData);

				if (nodeFactory.getTreeData() != null) {
					nodeFactoryList.add(nodeFactory);
					// treeDataList may be null when the caller does not need the results.
					if (treeDataList != null)
						treeDataList.add(nodeFactory.getTreeData());
				}
			}
			
			addToNodeCount(i_dataTree, nodeFactoryList.size());
			// Items are built on the display thread in list order, which is the order of
			// linkDataList minus any link that produced no data.
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					for (NodeFactory nodeFactory : nodeFactoryList) {
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createDirItem(parentData, null, false, findLoc);
						else {
							_outLog.println("addOneNodeToTree:: detected tree is "
								+ "disposed; EXIT");
						}
					}
				}
			});												
		}
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	public void addDirLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		// will process and find location
		addDirLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, true);
	}

	public void addDirLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList,
			boolean findLoc) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		addDirLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, findLoc);
	}
	
	public static void addFileLinksToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addFileLinksToTree:: ";
		try {
			_outLog.println(prefixStr + "ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addFileLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}
	
	public void addFileLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		String prefixStr = "::addFileLinksToTree:: ";
		try {
			_outLog.println(prefixStr + "ENTER");
			NodeFactory creator = this;
			creator.addFileLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}

	public void addFileLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, final FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList, final boolean findLoc) throws NodeLimitException {
		String prefixStr = "::addFileLinksToTree_generic:: ";

		NodeFactory creator = this;

		try {
			_outLog.println(prefixStr + "ENTER");
			
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return;
			}
			// The same counting rules hold as for directory links: the whole list is checked, and
			// only created entries are counted.
			nodeCountLimitAction(i_dataTree, parentData, linkDataList.size());
			int level = computeLevel(parentData);
			final ArrayList<NodeFactory> nodeFactoryList = new ArrayList<NodeFactory>(linkDataList.size());
			ListIterator<Object> objIt = objList.listIterator();
			_outLog.println(prefixStr + "linkDataList.size()==" + linkDataList.size());
			for (TreeData linkData : linkDataList) {
				Object nextObj = null;
				if (objIt.hasNext()) {
					// assume that there is only one for each one
					nextObj = objIt.next();
				}

				final NodeFactory nodeFactory = creator.createNew(nextObj,
						i_tree, i_dataTree, new File(linkData.getFullPath()), level);
				nodeFactory.createFileLinkData(
						parentData, linkData);

				if (nodeFactory.getTreeData() != null) {
					nodeFactoryList.add(nodeFactory);
					if (treeDataList != null)
						treeDataList.add(nodeFactory.getTreeData());
				}
			}
			addToNodeCount(i_dataTree, nodeFactoryList.size());
			_outLog.println(prefixStr + "1 nodeFactoryList.size()==" + nodeFactoryList.size());
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					// The anonymous class can read prefixStr because it is never reassigned.
					_outLog.println(prefixStr + "2 nodeFactoryList.size()==" + nodeFactoryList.size());

					for (NodeFactory nodeFactory : nodeFactoryList) {
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createFileItem(parentData, findLoc);
						else {
							_outLog.println(prefixStr + "detected tree is "
								+ "disposed; EXIT");
						}
					}
				}
			});												
		}
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}
	
	public void addFileLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		// will process and find location
		addFileLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, true);
	}
	
	public void addFileLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList,
			boolean findLoc) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		addFileLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, findLoc);
	}
	
	public static void addDirNodesToTree(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, List<String> filePathList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// The temp base path defaults to Install.tempDir.
		addDirNodesToTree(i_shell, i_tree, i_dataTree, parentData, filePathList, 
				Install.tempDir.getPath(), treeDataList, null, true);
	}

	public static void addDirNodesToTree(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, List<String> filePathList, 
			String tempDirBasePath, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		addDirNodesToTree(i_shell, i_tree, i_dataTree, parentData, filePathList, 
				tempDirBasePath, treeDataList, null, true);
	}

}
