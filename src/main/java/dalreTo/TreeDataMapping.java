/*
 * Adapts TreeData nodes to SWT tree items for the generic TreeDataMapper. The label is the last
 * element of the node's path, and the two text columns are left empty. Item creation is handed to
 * a NodeFactory built from the owning Tree widget, the shared data tree, the node and its
 * zero-based depth. Top-level creation accepts only directory nodes and stamps each one with the
 * open-in-tab flag.
 */
package dalreTo;

import mainShell.NodeFactory;

import org.eclipse.swt.widgets.TreeItem;

import miraTro.Tree;

import pelmeLor.Logger;

import swtUtil.TreeDataMapper;

import treeData.TreeData;

public class TreeDataMapping extends TreeDataMapper<TreeData> {
    /**
     * Copied onto each top-level directory node through setTabStatus; the one-argument constructor
     * sets it to true.
     */
    private boolean _openInTabFlag;
    /**
     * Shared data tree handed to each NodeFactory that builds items.
     */
    private Tree<TreeData> _dataTree;
    private Logger _outLog;

    public TreeDataMapping(Tree<TreeData> dataTree) {
        this(dataTree, true);  //by default open in tab
    }
    public TreeDataMapping(Tree<TreeData> dataTree, boolean openInTabFlag) {
        super();
        _openInTabFlag = openInTabFlag;
        _dataTree = dataTree;
        boolean useGuiLog = true;
        _outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "TreeDataMapping");
    }

    @Override
    public String mapToNodeName(TreeData treeData_) {
        // For a path of root, src, Main.java the label is Main.java.
        return treeData_.getPathInTreeNodes().getLast();  //last path element is the node name
    }

    @Override
    public String[] mapToColumns(TreeData treeData_) {
        String[] tt = new String[2];
        treeData_.getPathInTreeNodes();
        tt[0] = "";
        tt[1] = "";
        return tt;
    }

    @Override
    public void map(TreeItem item, TreeData data) {
    }

    @Override
    public TreeItem createItem(TreeItem parentItem_, TreeData parentData_, TreeData treeData_, int style_) {
        // Depth is the path length minus one, so a one-element path gets 0 and root, src,
        // Main.java gets 2.
        int level = treeData_.getPathInTreeNodes().size() - 1;  //to be zero based
        org.eclipse.swt.widgets.Tree parentTree = parentItem_.getParent();
        NodeFactory nodeFactory = new NodeFactory(parentTree, _dataTree, treeData_, level);

        TreeItem treeItem = null;
        boolean expanded = false;
        if (treeData_.isDirectory()) {
            _outLog.println("::createItem::(parentItem):: isDir; treeData=" + treeData_.getPathInTree());
            // Child directories use the three-argument createDirItem with the parent's data, null
            // and false.
            treeItem = nodeFactory.createDirItem(parentData_, null, false);
        } else {
            _outLog.println("::createItem::(parentItem):: isFile; treeData=" + treeData_.getPathInTree());
            treeItem = nodeFactory.createFileItem(parentData_);
        }
        return treeItem;
    }

    @Override
    public TreeItem createItem(org.eclipse.swt.widgets.Tree parentTree_, TreeData treeData_, int style_) {
        int level = treeData_.getPathInTreeNodes().size() - 1;  //to be zero based
        NodeFactory nodeFactory = new NodeFactory(parentTree_, _dataTree, treeData_, level);

        TreeItem treeItem = null;
        if (treeData_.isDirectory()) {
            _outLog.println("::createItem::(parentTree):: isDir; treeData=" + treeData_.getPathInTree());
            treeItem = nodeFactory.createDirItem(null);
            // The tab flag is recorded only after the item exists, and only for these top-level
            // directories.
            treeData_.setTabStatus(_openInTabFlag);

        } else {  //only directory nodes may be created at the top level
            // A file node at the top level stops creation with a RuntimeException naming its full
            // path and path type.
            String msg = "TreeDataMapping::createItem(Tree, TreeData, int):: treeData.isFile() == true; this is not valid."
            + System.lineSeparator()
            + "treeData_.fullPath=" + treeData_.getFullPath() 
            + "treeData_.getTreePathType()=" + treeData_.getTreePathType();
            throw new RuntimeException(msg);
        }
        return treeItem;
    }

}
