package mainShell;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import treeData.TreeData;

/**
 * The control object hung on a data tree with setData. It holds the tree's id, its factory and
 * shell, the node count and its limit (0 means no limit), the nodes inserted by the last refresh,
 * and the jobs that switch the tree's refresh off and on.
 */
public class TreeControl {

	private String _id = null;
	private NodeFactory _factory = null;
	private Shell _swtShell = null;
	private int _nodeCount = 0;
	private int _nodeCountLim = 0;
	private ArrayList<TreeData> _insertedNodeList = new ArrayList<TreeData>();
	/**
	 * Set by the refresh jobs and read by refresh workers on other threads.
	 */
	private volatile boolean _disableRefresh = false;
	private Runnable _refreshDisableJob = null;
	private Runnable _refreshEnableJob = null;
	private boolean _singleDir = false;
	private boolean _isLinkTree = false;

	public TreeControl() {
	}

	public String getId() { return _id; }
	public void setId(String id) { _id = id; }

	public NodeFactory getFactory() { return _factory; }
	public void setFactory(NodeFactory factory) { _factory = factory; }

	public Shell getSwtShell() { return _swtShell; }
	public void setSwtShell(Shell shell) { _swtShell = shell; }

	public synchronized int getNodeCount() { return _nodeCount; }
	public synchronized void addToNodeCount(int val) { _nodeCount += val; }
	public synchronized void subFromNodeCount(int val) { _nodeCount -= val; }

	public synchronized int getNodeCountLim() { return _nodeCountLim; }
	public synchronized void setNodeCountLim(int lim) { _nodeCountLim = lim; }

	public ArrayList<TreeData> getInsertedNodeList() { return _insertedNodeList; }
	public void setInsertedNodeList(ArrayList<TreeData> list) { _insertedNodeList = list; }

	public boolean getDisableRefresh() { return _disableRefresh; }
	public void setDisableRefresh(boolean flag) { _disableRefresh = flag; }

	public Runnable getRefreshDisableJob() { return _refreshDisableJob; }
	public void setRefreshDisableJob(Runnable job) { _refreshDisableJob = job; }

	public Runnable getRefreshEnableJob() { return _refreshEnableJob; }
	public void setRefreshEnableJob(Runnable job) { _refreshEnableJob = job; }

	/**
	 * A single-directory tree is counted from its one directory when its limit must be raised.
	 */
	public boolean getSingleDir() { return _singleDir; }
	public void setSingleDir(boolean flag) { _singleDir = flag; }

	public void setIsLinkTree(boolean flag) { _isLinkTree = flag; }

}
