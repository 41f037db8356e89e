package treeData;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import mainShell.TreeControl;

import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;

import screens.BrowserScreen;
import screens.Screen;

import subShell.OpenEditIface;

import dalreTo.Jes3BrowserScreen;

import remoteTimeStamp.TimeStampBrowserScreen;

/**
 * A handle on one node of a tree. The file data lives in a TreeDataTp held by a SmartTreeData
 * and is shared by every handle linked to it, so a link shown in a second tree (search results,
 * time stamps) sees the same file state. The node, its place in the tree and its SWT item belong
 * to the handle.
 */
public class TreeData
{
	private SmartTreeData _smartPtr;
	// The handle this one was linked from; a handle made from data refers to itself.
	private TreeData _referencedObj;
	private boolean _deleted = false;
	private boolean _isLink = false;
	private TreeNode<TreeData> _treeNode;
	private TreeItem _treeItem;
	private Tree _tree;
	private Shell _mainShell;
	private TreePath _pathInTree = new TreePath();
	private boolean _expanded = false;
	private boolean _savedExpanded = false;
	// A value of -1 means no color was set; otherwise an SWT system color id.
	private int _itemColor = -1;

	public TreeData(String name)
	{
		_smartPtr = new SmartTreeData(name, this);
		_referencedObj = this;
	}

	public TreeData(File prog)
	{
		_smartPtr = new SmartTreeData(prog, this);
		_referencedObj = this;
	}

	public TreeData(TreeDataTp ptr)
	{
		_smartPtr = new SmartTreeData(ptr, this);
		_referencedObj = this;
	}

	/**
	 * Links this handle to the data of another. It refers to the first handle of that data, and
	 * starts with an empty path in tree and no node.
	 */
	public TreeData(SmartTreeData linkPtr)
	{
		_smartPtr = linkPtr;
		ArrayList<TreeData> backPtrList = linkPtr.getBackPtrList();
		_referencedObj = backPtrList.isEmpty() ? null : backPtrList.get(0);
		_smartPtr.addRef();
		_smartPtr.addLink(this);
	}

	public SmartTreeData getSmartPtr()
	{
		return _smartPtr;
	}

	public TreeDataTp getDataPtr()
	{
		return _smartPtr.getDataPtr();
	}

	public ArrayList<TreeData> getBackPtrList()
	{
		return _smartPtr.getBackPtrList();
	}

	public TreeData getReferencedObj()
	{
		return _referencedObj;
	}

	/**
	 * Drops this handle from the shared data. The data itself counts as deleted once its last
	 * handle is gone. A second call does nothing.
	 */
	public void delete()
	{
		if (_deleted)
			return;
		_deleted = true;
		_smartPtr.removeLink(this);
		_smartPtr.delRef();
	}

	public boolean isDeleted()
	{
		return _deleted;
	}

	public void setIsLink(boolean flag)
	{
		_isLink = flag;
	}

	public boolean getIsLink()
	{
		return _isLink;
	}

	public void setTreeNode(TreeNode<TreeData> node)
	{
		_treeNode = node;
	}

	public TreeNode<TreeData> getTreeNode()
	{
		return _treeNode;
	}

	/**
	 * The data tree the node belongs to; null while the handle has no node.
	 */
	public miraTro.Tree<TreeData> getDataTree()
	{
		if (_treeNode == null)
			return null;
		return _treeNode.getTree();
	}

	/**
	 * Top-level nodes have no parent node, so their parent data is null.
	 */
	public TreeData getParentData()
	{
		if (_treeNode == null || _treeNode.getParent() == null)
			return null;
		return _treeNode.getParent().getData();
	}

	/**
	 * Refresh is switched on and off for a whole tree, through the TreeControl kept as the data
	 * tree's extended data.
	 */
	public boolean getDisableRefresh()
	{
		TreeControl treeCtrl = (TreeControl)getDataTree().getData();
		return treeCtrl.getDisableRefresh();
	}

	public void setTreeItem(TreeItem item)
	{
		_treeItem = item;
	}

	public TreeItem getTreeItem()
	{
		return _treeItem;
	}

	public void setTree(Tree tree)
	{
		_tree = tree;
	}

	public Tree getTree()
	{
		return _tree;
	}

	public void setMainShell(Shell shell)
	{
		_mainShell = shell;
	}

	public Shell getMainShell()
	{
		return _mainShell;
	}

	public void setPathInTree(TreePath path)
	{
		_pathInTree = path;
	}

	public void setPathInTree(String path)
	{
		_pathInTree = new TreePath(path);
	}

	/**
	 * The live path; changing it changes this handle's path.
	 */
	public TreePath getPathInTreeNodes()
	{
		return _pathInTree;
	}

	public String getPathInTree()
	{
		return _pathInTree.toString();
	}

	public TreePathType getTreePathType()
	{
		TreePathType pathType = new TreePathType();
		pathType.isFileSys = getDataPtr().getIsFileSysPath();
		pathType.isJes = getIsJesPath();
		pathType.isRemote = getRemoteFlag();
		pathType.pathInTree = _pathInTree;
		return pathType;
	}

	public void setExpanded(boolean flag)
	{
		_expanded = flag;
	}

	public boolean getExpanded()
	{
		return _expanded;
	}

	public void setSavedExpanded(boolean flag)
	{
		_savedExpanded = flag;
	}

	public boolean getSavedExpanded()
	{
		return _savedExpanded;
	}

	public void setItemColor(int color)
	{
		_itemColor = color;
	}

	public int getItemColor()
	{
		return _itemColor;
	}

	/**
	 * Folders are the FolderData types; every other type is a file.
	 */
	public boolean isDirectory()
	{
		return this instanceof FolderData;
	}

	public boolean isFileDataType()
	{
		return !isDirectory();
	}

	/**
	 * Asks the disk whether the path is a normal file.
	 */
	public boolean isFile()
	{
		return getFile().isFile();
	}

	public File getFile()
	{
		return getDataPtr().getFile();
	}

	public String getFullPath()
	{
		return getDataPtr().getFullPath();
	}

	public String getName()
	{
		return getDataPtr().getName();
	}

	public long getFileSize()
	{
		return getDataPtr().getFileSize();
	}

	public void setRemoteFlag(boolean flag)
	{
		getDataPtr().setRemoteFlag(flag);
	}

	public boolean getRemoteFlag()
	{
		return getDataPtr().getRemoteFlag();
	}

	public void setRemoteLibrary(String library)
	{
		getDataPtr().setRemoteLibrary(library);
	}

	public String getRemoteLibrary()
	{
		return getDataPtr().getRemoteLibrary();
	}

	public void setIsJesPath(boolean flag)
	{
		getDataPtr().setIsJesPath(flag);
	}

	public boolean getIsJesPath()
	{
		return getDataPtr().getIsJesPath();
	}

	public void setIsFileSysPath(boolean flag)
	{
		getDataPtr().setIsFileSysPath(flag);
	}

	public void setTimeStamp(long value)
	{
		getDataPtr().setTimeStamp(value);
	}

	public long getTimeStamp()
	{
		return getDataPtr().getTimeStamp();
	}

	public void setTempFullPath(String path)
	{
		getDataPtr().setTempFullPath(path);
	}

	public String getTempFullPath()
	{
		return getDataPtr().getTempFullPath();
	}

	public TreePath getTempFullPathNodes()
	{
		return new TreePath(getTempFullPath());
	}

	public void setArchiveFlag(boolean flag)
	{
		getDataPtr().setArchiveFlag(flag);
	}

	public boolean getArchiveFlag()
	{
		return getDataPtr().getArchiveFlag();
	}

	/**
	 * False while the local copy is only the stub written for a remote member that has not been
	 * received.
	 */
	public boolean getRetrieveFlag()
	{
		return Install.isDummyStubLoaded(getFile());
	}

	public void setItemShell(OpenEditIface itemShell)
	{
		getDataPtr().setItemShell(itemShell);
	}

	public OpenEditIface getItemShell()
	{
		return getDataPtr().getItemShell();
	}

	public void setItemEdited(boolean flag)
	{
		getDataPtr().setItemEdited(flag);
	}

	public boolean getItemEdited()
	{
		return getDataPtr().getItemEdited();
	}

	public void setTabStatus(boolean status)
	{
		getDataPtr().setTabStatus(status);
	}

	public boolean isTabOpen()
	{
		return getDataPtr().isTabOpen();
	}

	public void setScreen(Screen screen)
	{
		getDataPtr().setScreen(screen);
	}

	public Screen getScreen()
	{
		return getDataPtr().getScreen();
	}

	public void setBrowserScreen(Screen screen)
	{
		getDataPtr().setBrowserScreen(screen);
	}

	/**
	 * Only BrowserScreen instances are set here.
	 */
	public BrowserScreen getBrowserScreen()
	{
		return (BrowserScreen)getDataPtr().getBrowserScreen();
	}

	public void setJes3BrowserScreen(Jes3BrowserScreen screen)
	{
		getDataPtr().setJes3BrowserScreen(screen);
	}

	public Jes3BrowserScreen getJes3BrowserScreen()
	{
		return getDataPtr().getJes3BrowserScreen();
	}

	public void setTimeStampBrowserScreen(TimeStampBrowserScreen screen)
	{
		getDataPtr().setTimeStampBrowserScreen(screen);
	}

	public TimeStampBrowserScreen getTimeStampBrowserScreen()
	{
		return getDataPtr().getTimeStampBrowserScreen();
	}

	/**
	 * The simple name, as a tree shows it.
	 */
	public String toString()
	{
		return getName();
	}

	public String toStringDebug()
	{
		String nl = System.lineSeparator();
		return getClass().getSimpleName() + nl
			+ "fullPath==" + getFullPath() + nl
			+ "pathInTree==" + getPathInTree() + nl
			+ "isLink==" + _isLink + " isDeleted==" + _deleted + " isDirectory==" + isDirectory() + nl
			+ "remoteFlag==" + getRemoteFlag() + " remoteLibrary==" + getRemoteLibrary() + " isJesPath==" + getIsJesPath() + nl
			+ "links==" + _smartPtr.getLinkCount() + " refs==" + _smartPtr.getRefCount();
	}
}
