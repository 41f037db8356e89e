package mainShell;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import teldaTor.ParamException;
import teldaTor.TeldaTor;

import miraTro.DataFunctor;
import miraTro.PathCmp;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.Install;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.InertTreeData;
import treeData.NameCompareAsc;
import treeData.TreeData;
import treeData.TreeDataNodeCompareNoCaseAsc;
import treeData.XMLData;

/***
 *  <p>
 *  Factory for the data trees behind SWT {@link org.eclipse.swt.widgets.Tree Tree Controls}.
 *  Each <code> TreeItem </code> carries its <code> TreeData </code> as its data attribute
 *  (see {@link TreeItem#getData()}).
 *  </p>
 */

@SuppressWarnings("rawtypes")
public class NodeFactory
{
    private static Logger _outLog = null;
    private static Logger _errLog = null;

    /**
     * All lookups, deletions and debug printing synchronize on this one object.
     */
    private static Integer _lockObj = new Integer(0);

    /**
     * Open trees that the findNode(TreePath) and findFullPath(TreePath) overloads search, in order
     * of registration.
     */
    private static ArrayList<Tree<TreeData>> _treeInstanceList = new ArrayList<>(16);

    private static TeldaTor _treeLimitSettings;
    private static int _defaultLim;

    /***
     * Dispose the items of the given (not yet deleted) nodes and remove the nodes from their parent.
     * @param treeDataList
     */
    private static void deleteNodes(ArrayList<TreeData> treeDataList)
    {
        final String prefixStr = "::deleteNodes:: ";
        synchronized(_lockObj)
        {
            // Null and already-deleted entries are dropped. If none remain, the method returns
            // without touching the display.
            ArrayList<TreeData> validList = new ArrayList<>(treeDataList.size());
            for (TreeData elem : treeDataList)
            {
                if ((elem != null) && !elem.isDeleted()) validList.add(elem);
            }
            if (validList.size() < 1)
            {
                _outLog.println("::deleteNodes:: validList.size() == 0; EXIT");
                return;
            }
            class DeleteItemJob implements Runnable
            {
                @Override
                public void run()
                {
                    for (TreeData elem : (ArrayList<TreeData>) validList)
                    { elem.getTreeItem().dispose(); }
                }
            }
            // The items are disposed on the display thread before their data is deleted, while
            // getTreeItem() still refers to them. syncExec blocks until that is done.
            DeleteItemJob delItemJob = new DeleteItemJob();
            MainGui.display.syncExec(delItemJob);
            DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>()
            {
                @Override
                public void functor(TreeData obj)
                {
                    obj.delete();
                }
            };
            // Only the first element's parent and tree are used for the purge, so the list is
            // expected to hold siblings of one node.
            Tree<TreeData> parentTree = validList.get(0).getDataTree();
            TreeNode<TreeData> parentNode = validList.get(0).getTreeNode().getParent();
            for (TreeData elem : validList)
            {
                TreeNode<TreeData> trNode = elem.getTreeNode();
                // Nodes are only marked here. They leave their parent's child list once, at the
                // purge after the loop.
                trNode.markForRemoval();
                dataFunc.functor(elem);
            }
            // Top level nodes have no parent node; they are purged from the tree itself.
            if (parentNode != null)
                parentNode.purgeChildList();
            else
                parentTree.purgeChildList();
            return;
        }
    }

    /***
     * Find the node and return it.
     * @param dataTree
     * @param nodePath
     * @return
     */
    public static TreeNode<TreeData> findNode(Tree<TreeData> dataTree, TreePath nodePath)
    {
        final String prefixStr = "::findNode:: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted())
            {
                _outLog.println("::findNode:: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            // A one-element list serves as the out-parameter for the recursion. Starting with a
            // null parent searches the tree's top-level nodes.
            ArrayList<TreeNode<TreeData>> rval = new ArrayList<TreeNode<TreeData>>(1);
            rval.add(null);
            int level = 0;
            findNode(dataTree, null, nodePath, rval, 0);
            return rval.get(0);
        }
    }

    /***
     * Find the node and return it.
     * Recursion is expensive; this is a costly operation.
     * @param dataTree
     * @param parentNode
     * @param nodePath
     * @param rval [out] - size() == 1. Receives the report object.
     * @param level - must eventually call this with level == nodePath.size().
     * Returns {@link #findNode(Tree, TreePath) findNode}(....) i.e. the rval.get(0) element.
     * @return
     */
    private static TreeNode<TreeData> findNode(Tree<TreeData> dataTree,
                                               TreeNode<TreeData> parentNode, 
                                               TreePath nodePath, 
                                               ArrayList<TreeNode<TreeData>> rval, 
                                               int level)
    {
        final String prefixStr = "::findNode(dataTree,parentNode,nodePath,rval,level):: ";
        // Past the last path element, the deepest node found is returned. An empty path returns
        // the initial null.
        if (level >= nodePath.size()) return rval.get(0);
        TreeNode<TreeData> foundNode = null;
        String nodeName = nodePath.get(level);
        // ==========================================
        if (parentNode == null)
            foundNode = findChildNode(dataTree, nodeName);
        else
            foundNode = findChildNode(parentNode, nodeName);
        // ============================================
        // --*******  Recursion  ********************
        rval.set(0, foundNode);
        if (foundNode != null)
            findNode(dataTree, foundNode, nodePath, rval, (level+1));
        // ***************************
        return rval.get(0);
    }
    
    /**
     * Each tree is searched under its own lock acquisition, and the result can hold up to one node
     * per open tree.
     */
    public static ArrayList<TreeNode<TreeData>> findNode(TreePath nodePath)
    {
        final String prefixStr = "::findNode:: ";
        ArrayList<TreeNode<TreeData>> foundNodeList = new ArrayList<>();
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            TreeNode<TreeData> foundNode = findNode(elem, nodePath);
            if (foundNode != null) foundNodeList.add(foundNode);
        }  // Open Trees         
        return foundNodeList;
    }
    
    /***
     * Find a single child node.
     * @param parentData
     * @param nodeName
     * @return
     */
    public static TreeNode<TreeData> findChildNode(TreeData parentData, String nodeName)
    {
        final String prefixStr = "::findChildNode(TreeData):: ";
        synchronized(_lockObj)
        {
            if ((parentData != null) && parentData.isDeleted()) 
            {
                _outLog.println("::findChildNode(TreeData):: parentData != null && parentData.isDeleted() == true; EXIT");
                return null;
            }            
            // The search matches against a throwaway XMLData carrying the expected path in tree
            // and full path. This probe is never added to the tree.
            TreePath nodeTreePath = new TreePath(parentData.getPathInTreeNodes());
            nodeTreePath.addLast(nodeName);            
            TreeData searchData = new XMLData(parentData.getFullPath() + File.separator + nodeName);    
            searchData.setPathInTree(nodeTreePath);
            // ============================================
            TreeNode<TreeData> trNode = parentData.getTreeNode();
            TreeNode<TreeData> foundNode = trNode.findNode(searchData);
            // ============================================
            if (foundNode == null) return null;
            return foundNode;
        }
    }
    
    public static TreeNode<TreeData> findChildNode(TreeNode<TreeData> parentNode, String nodeName)
    {
        return findChildNode(parentNode.getData(), nodeName);
    }
    
    /***
     * Find a single child node.
     * @param dataTree - supplies the root data for the search.
     * @param nodeName - just the top level name
     * @return
     */
    public static TreeNode<TreeData> findChildNode(Tree<TreeData> dataTree, String nodeName)
    {
        final String prefixStr = "::findChildNode(miraTro.Tree):: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted()) 
            {
                _outLog.println("::findChildNode(miraTro.Tree):: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            // At the top level, the path in tree is just the name, and the full path is the root
            // folder plus the separator plus the name.
            TreePath nodeTreePath = new TreePath(nodeName);
            _outLog.println("::findChildNode(miraTro.Tree):: nodeTreePath=" + nodeTreePath);           
            TreeData rootData = dataTree.getRootData();
            TreeData searchData = new XMLData(rootData.getFullPath() + File.separator + nodeName);
            searchData.setPathInTree(nodeTreePath);
            // ============================================
            TreeNode<TreeData> foundNode = dataTree.findNode(searchData);
            // ============================================
            if (foundNode == null) return null;
            return foundNode;
        }
    }
    
    /***
     * Find by full path. Returns null if the dataTree is deleted
     * or the node's full path was not found.
     * Could be expensive because we basically have to loop through the nodes EVERY time.
     * @param dataTree
     * @param searchFullPath
     * @return
     */
    public static TreeNode<TreeData> findFullPath(Tree<TreeData> dataTree, TreePath searchFullPath)
    {
        final String prefixStr = "::findFullPath:: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted()) 
            {
                _outLog.println("::findFullPath:: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            _outLog.println("::findFullPath:: searchFullPath==" + searchFullPath);
            ArrayList<TreeNode<TreeData>> rval = new ArrayList<TreeNode<TreeData>>(1);
            rval.add(null);
            boolean searchIsSubDir = false;
            TreeNode<TreeData> foundNode = null;
            String searchFullPathStr = searchFullPath.toString();
            // =====================================================
            ArrayList<TreeNode<TreeData>> nodeList = dataTree.getNodes();
            // On Windows, both sides are upper-cased so paths compare without regard to case.
            if (Install.opSysInfo.getIsWindows())
            {
                // Paths are compared case-insensitively on Windows.
                searchFullPathStr = searchFullPathStr.toUpperCase();
                for (TreeNode<TreeData> elem : nodeList)
                {
                    String elemFullPath = elem.getData().getFullPath().toUpperCase();
                    if (PathCmp.equals(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        break;
                    }
                    else if (searchFullPathStr.startsWith(elemFullPath))
                    {
                        foundNode = elem;
                        searchIsSubDir = true;
                        break;
                    }
                }
            }
            else
            {
                for (TreeNode<TreeData> elem : nodeList)
                {
                    String elemFullPath = elem.getData().getFullPath();
                    if (PathCmp.equals(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        break;
                    }
                    else if (searchFullPathStr.startsWith(elemFullPath))
                    {
                        foundNode = elem;
                        searchIsSubDir = true;
                        break;
                    }
                }
            }
            // ......................
            if (foundNode != null) 
            {
                _outLog.println("::findFullPath:: foundNode.getPathInTree()==" + foundNode.getData().getPathInTree());
                _outLog.println("::findFullPath:: foundNode.getFullPath()==" + foundNode.getData().getFullPath());
                if (searchIsSubDir)
                {
                    // Search the remaining path nodes below the top level node that was found.
                    TreePath foundPath = new TreePath(foundNode.getData().getFullPath());
                    ArrayList<String> tmpList = new ArrayList<>();
                    tmpList.add(foundPath.getLast());
                    List<String> tailNodes = searchFullPath.getSubNodes(foundPath.size(), searchFullPath.size());
                    tmpList.addAll(tailNodes);
                    TreePath treePath = new TreePath(tmpList);
                    _outLog.println("::findFullPath:: treePath==" + treePath.toString());                    
                    // --------------------------------------------------------
                    int level = 1;
                    // Level 1 skips element 0, the found node's own name, so the descent matches
                    // "a" and then "b" beneath the found node. If any of them is missing, the
                    // result is null rather than the prefix node.
                    findNode(dataTree, foundNode, treePath, rval, 1);
                    foundNode = rval.get(0);
                }
            }
            // =====================================================
            return foundNode;
        } 
    }
    
    /**
     * Returns at most one node per open tree, in registration order.
     */
    public static ArrayList<TreeNode<TreeData>> findFullPath(TreePath searchFullPath)
    {
        final String prefixStr = "::findNode:: ";
        ArrayList<TreeNode<TreeData>> foundNodeList = new ArrayList<>();
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            TreeNode<TreeData> foundNode = findFullPath(elem, searchFullPath);
            if (foundNode != null) foundNodeList.add(foundNode);
        }  // Open Trees         
        return foundNodeList;
    }
    
   
    /***
     * Get the child list for the parent node.
     * @param treeData1
     * @return
     */
    public static ArrayList<TreeData> getChildList(TreeData treeData1)
    {
        return getChildList(treeData1.getTreeNode());
    }
    
    /***
     * Get the child list for the parent node.
     * @param treeNode
     * @return
     */
    public static ArrayList<TreeData> getChildList(TreeNode<TreeData> treeNode)
    {
        final String prefixStr = "::getChildList:: ";        
        synchronized(_lockObj)
        {
            ArrayList<TreeData> rList = new ArrayList<TreeData>(treeNode.getCount());
            for (TreeNode<TreeData> elem : treeNode.getNodes())
            { rList.add(elem.getData()); }
            return rList;
        }  
    }
    
    /***
     * Get the child list for the parent node.
     * @param dataTree
     * @return
     */
    public static ArrayList<TreeData> getChildList(Tree<TreeData> dataTree)
    {
        final String prefixStr = "::getChildList:: ";
        synchronized(_lockObj)
        {
            ArrayList<TreeData> rList = new ArrayList<TreeData>(dataTree.getCount());
            for (TreeNode<TreeData> elem : dataTree.getNodes())
            { rList.add(elem.getData()); }
            return rList;
        }
    }
    
    /***
     * Check whether this is a valid node to add in this tree.
     * @param level
     * @param node
     * @param isDir - true if the node represents a directory.
     * @return
     */
    public static boolean isValidJesNode(int level, String node, boolean isDir)
    {
        // Directories at level 2 are never valid.
        if (isDir && (level == 2)) return false;
        boolean isValid = false;
        // Names starting with "@" are accepted only at level 1, before the exclusions below are
        // tested.
        if (node.startsWith("@"))
        {
            if (level == 1) return true;
            return false;
        }
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(".")||
            node.startsWith("~")) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }
    
    /**
     * Check whether this is a valid node to add in this tree.
     * @param level - not used.
     * @param node
     * @param isDir
     * @return
     */
    public static boolean isValidRemoteNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // The "~tempPDS" prefix is tested first, so these names are accepted despite the general
        // "~" exclusion below. Level and isDir do not affect the result.
        if (node.startsWith("~tempPDS"))
        { 
            isValid = true;
        }
        else
        {
            if (PathCmp.equals(node, "archive") ||
                node.startsWith(".")||
                node.startsWith("~")||
                node.startsWith("@")) 
            { isValid = false; }
            else
            { isValid = true; }        
        }
        return isValid;
    }
    
    public static boolean isValidFileSysNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // Rejects "archive" and names starting with Install.metafolder at every level. Level and
        // isDir do not affect the result.
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(Install.metafolder)) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }
    
    public static boolean isValidProjectNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // Same rule as isValidFileSysNode: "archive" and metafolder-prefixed names are rejected,
        // everything else is accepted.
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(Install.metafolder)) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }

    /***
     * DEBUG - print tree to out log.
     * @param tree
     */
    public static void printTreeData(org.eclipse.swt.widgets.Tree tree)
    {
        try
        {
            // The finally block restores the log level even if walking the items throws.
            _outLog.setCurrentLogLevel(-1);
            _outLog.println("::printTreeData(Tree):: ENTER");
            TreeItem[] itemList = tree.getItems();
            printTreeData(itemList, 0);
        }
        finally
        {
            _outLog.println("::printTreeData(Tree):: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }

    /***
     * DEBUG - print tree rooted at startItem to out log.
     * @param startItem
     * @param level
     */
    public static void printTreeData(TreeItem startItem, int level)
    {
        try
        {
            _outLog.setCurrentLogLevel(-1);
            _outLog.println("::printTreeData(TreeItem,int):: ENTER");
            TreeItem[] itemList = new TreeItem[1];
            itemList[0] = startItem;
            printTreeData(itemList, level);
        }
        finally
        {
            _outLog.println("::printTreeData(TreeItem,int):: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }

    /***
     * DEBUG - print tree rooted at itemList elements to out log.
     * @param itemList
     * @param level
     */
    public static void printTreeData(TreeItem[] itemList, int level)
    {
        // The recursive call re-enters this monitor on the same thread. Java monitors are
        // reentrant, so it does not block.
        synchronized(_lockObj)
        {
            if (itemList == null) return;
            if (itemList.length == 0) return;
            int lim = level;
            for (TreeItem elem : itemList)
            {
                String indent = "";
                String indent2 = "";
                for (int ii=0; ii < lim; ii++)
                {
                    indent += "+++";
                    indent2 += "   ";
                }
                TreeData tdata = (TreeData)elem.getData();
                // The first line of the debug text gets "+++" per level, and the following lines
                // get the same width in spaces. At level 2 that is "++++++" and six spaces.
                String[] lines = tdata.toStringDebug().split(System.lineSeparator());
                _outLog.println(indent + " " + lines[0]);
                for (int ii = 1; ii < lines.length; ii++)
                { _outLog.println(indent2 + " " + lines[ii]); }
                printTreeData(elem.getItems(), (level+1));
            }  // Processing Each Child of Current Item            
        } // LOCK
    }

    public static ArrayList<Tree<TreeData>> getTreeInstanceList()
    {
        // This returns the live registry itself, so changes made by callers alter the set of trees
        // that the findNode(TreePath) and findFullPath(TreePath) overloads search.
        return _treeInstanceList;
    }

    public static void addTreeInstance(Tree<TreeData> dataTreeX)
    {
        final String prefixStr = "::addTreeInstance:: ";
        _outLog.setCurrentLogLevel(-1);
        _outLog.println("::addTreeInstance:: ENTER");
        _treeInstanceList.add(dataTreeX);
        _outLog.println("::addTreeInstance:: _treeInstanceList.size()=" + _treeInstanceList.size());
        _outLog.println("::addTreeInstance:: EXIT");
        _outLog.resetCurrentLogLevel();
    }

    public static void removeTreeInstance(Tree<TreeData> dataTreeX)
    {
        final String prefixStr = "::removeTreeInstance:: ";
        _outLog.setCurrentLogLevel(-1);
        _outLog.println("::removeTreeInstance:: ENTER");
        int cnt = 0;
        // Matching is by identity, and only the first occurrence is removed. The break right after
        // the removal ends the for-each before it can step over the changed list.
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            if (dataTreeX == elem)
            {
                _treeInstanceList.remove(cnt);
                break;
            }
            cnt++;
        }
        _outLog.println("::removeTreeInstance:: _treeInstanceList.size()=" + _treeInstanceList.size());
        _outLog.println("::removeTreeInstance:: EXIT");
        _outLog.resetCurrentLogLevel();
    }

    public static void deleteTree(Tree<TreeData> dataTreeX)
    {
        deleteTree(dataTreeX, true);
    }

    /***
     * Dispose the SWT tree, optionally unregister the data tree, and delete it.
     * @param dataTreeX
     * @param removeInstance
     */
    public static void deleteTree(Tree<TreeData> dataTreeX, boolean removeInstance)
    {
        // The widget is taken from the root data before anything is deleted. It is disposed on the
        // display thread, then the tree is unregistered, then the data tree is deleted.
        org.eclipse.swt.widgets.Tree swtTree = dataTreeX.getRootData().getTree();
        MainGui.display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                swtTree.dispose();
            }
        });
        if (removeInstance) removeTreeInstance(dataTreeX);
        dataTreeX.delete();
    }

    public static Tree<TreeData> createNewTree(Composite parentComp, int style, String rootFolder, String treeId)
    {
        return createNewTree(parentComp, style, rootFolder, true, null, treeId);
    }

    public static Tree<TreeData> createNewTree(Composite parentComp, int style, String rootFolder, boolean addInstance,
                                               Comparator<TreeData> comparator, String treeId)
    {
        final String prefixStr = "::createNewTree:: ";
        Tree<TreeData> dataTreeX = null;
        try
        {
            _outLog.setCurrentLogLevel(-1);
            _outLog.println("::createNewTree:: ENTER");
            // Each tree gets its own factory instance, which is handed to the tree's TreeControl.
            NodeFactory creator = new NodeFactory();
            dataTreeX = creator.createNewTree_generic(parentComp, style, rootFolder, addInstance, comparator, treeId);
        }
        finally
        {
            _outLog.println("::createNewTree:: EXIT");
            _outLog.flush();
            _outLog.resetCurrentLogLevel();
        }
        return dataTreeX;
    }

    /***
     * Create the SWT tree on the display thread, then build the data tree with its root data and tree control.
     * @param parentComp
     * @param style
     * @param rootFolder - null means the project folder.
     * @param addInstance
     * @param comparator - null means ascending name order.
     * @param treeId
     * @return
     */
    public Tree<TreeData> createNewTree_generic(Composite parentComp, int style, String rootFolder, boolean addInstance,
                                                Comparator<TreeData> comparator, String treeId)
    {
        final String prefixStr = "::createNewTree_generic:: ";
        _outLog.setCurrentLogLevel(-1);
        _outLog.println("::createNewTree_generic:: ENTER");
        Tree<TreeData> dataTreeX = null;
        NodeFactory creator = this;
        try
        {
            class CreateJob implements Runnable
            {
                public Shell swtShell;
                public org.eclipse.swt.widgets.Tree swtTree;
                public Tree<TreeData> dataTreeX;

                @Override
                public void run()
                {
                    if (parentComp.isDisposed())
                    {
                        NodeFactory._errLog.println("::createNewTree_generic:: parentComp.isDisposed()==true; EXIT CreateJob.");
                        return;
                    }
                    swtShell = parentComp.getShell();
                    swtTree = new org.eclipse.swt.widgets.Tree(parentComp, style);
                    this.dataTreeX = new Tree<>();
                    // The SWT tree's data is the data tree, while each TreeItem's data is its
                    // TreeData.
                    swtTree.setData(this.dataTreeX);
                    swtTree.addTreeListener(new TreeListener()
                    {
                        private boolean onceCol = true;
                        private boolean onceExp = true;

                        @Override
                        public void treeCollapsed(TreeEvent event)
                        {
                            // Keeps the TreeData expanded flag in step with the widget. Every
                            // item's data is expected to be a TreeData.
                            TreeItem tItem = (TreeItem) event.item;
                            TreeData tData = (TreeData) tItem.getData();
                            tData.setExpanded(false);
                            if (onceCol) onceCol = false;
                        }

                        @Override
                        public void treeExpanded(TreeEvent event)
                        {
                            TreeItem tItem = (TreeItem) event.item;
                            TreeData tData = (TreeData) tItem.getData();
                            tData.setExpanded(true);
                            if (onceExp) onceExp = false;
                        }
                    });
                }
            }
            // syncExec blocks until run() finishes, so the fields written on the display thread
            // can be read here. If parentComp was disposed they stay null and the check below
            // throws.
            CreateJob createJob = new CreateJob();
            MainGui.display.syncExec(createJob);
            if (createJob.swtTree == null)
            {
                String msg = "::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.";
                _errLog.println("::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.");
                throw new RuntimeException("::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.");
            }
            dataTreeX = createJob.dataTreeX;
            // The data tree always orders its nodes with this case-insensitive comparator. The
            // comparator argument only goes to the root data.
            dataTreeX.setComparator(new TreeDataNodeCompareNoCaseAsc());
            // A null rootFolder means the tree is rooted at Install.projectFolder.
            if (rootFolder == null) rootFolder = Install.projectFolder;
            FolderData rootData = new InertTreeData(rootFolder);
            rootData.setTree(createJob.swtTree);
            if (comparator == null)
                rootData.setComparator(new NameCompareAsc());
            else
                rootData.setComparator(comparator);
            rootData.setTreeNode(dataTreeX.getRootNode());
            dataTreeX.setRootData(rootData);
            DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>()
            {
                @Override
                public void functor(TreeData obj)
                {
                    obj.delete();
                }
            };
            dataTreeX.setDataFunctor(dataFunc);
            TreeControl treeCtrl = new TreeControl();
            dataTreeX.setData(treeCtrl);
            treeCtrl.setId(treeId);
            treeCtrl.setSwtShell(createJob.swtShell);
            treeCtrl.setFactory(creator);
            creator.setTree(createJob.swtTree);
            creator.setDataTree(dataTreeX);
            // The node count limit for this tree id, falling back to the default limit.
            String[] values = new String[2];
            // If the lookup throws ParamException, or values[1] is not an integer, the limit stays
            // at _defaultLim. For example, "500" gives a limit of 500, while "abc" falls back to
            // the default.
            int nodeCntLim = _defaultLim;
            try
            {
                values = _treeLimitSettings.find(values, treeId, false);
                nodeCntLim = Integer.parseInt(values[1]);
            }
            catch (ParamException ex)
            {
                _errLog.println("::createNewTree_generic:: ParamException: " + ex.getMessage());
            }
            catch (NumberFormatException ex)
            {
                _errLog.println("::createNewTree_generic:: NumberFormatException: " + ex.getMessage());
            }
            treeCtrl.setNodeCountLim(nodeCntLim);
            // Registration comes last, so a tree is added to the instance list only after its
            // setup has completed without an exception.
            if (addInstance) addTreeInstance(dataTreeX);
        }
        finally
        {
            // The finally block restores the log level set on entry, even when creation throws.
            _outLog.println("::createNewTree_generic:: EXIT");
            _outLog.flush();
            _outLog.resetCurrentLogLevel();
        }
        return dataTreeX;
    }
}
