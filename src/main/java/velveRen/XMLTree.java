package velveRen;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;

import pelmeLor.Logger;

/**
 * Wrapper class: provides access to the class TreeManager, and its sub classes.
 */
public class XMLTree
{
    private Tree<NodeData<FileData>> _xmlvTree = null;
    private TreeManager treeManager = null;
    private final boolean sortFlag = false;
    private final Boolean isDir = true;
    private final Boolean isNotDir = false;
    /**
     * Static, yet reassigned by every constructor, so all instances share the most recently
     * created logger.
     */
    private static Logger _outLog;

    // The following path is specific for the xml tree.
    private TreePath basePath;

    /**
     * XMLTree - create the tree manager and its Tree.
     */

    public XMLTree(TreePath i_basePath) {

        // Runs before basePath is assigned below, so the given path is passed directly.
        treeManager = new TreeManager(i_basePath, false, new NodeCompare());
        _xmlvTree = treeManager.getTree();
        _outLog = createLogger();
        basePath = i_basePath;
    }

/**
 *  delete tree
 */
    public void deleteTree() {
        if (_xmlvTree != null) {
            treeManager.deleteTree();
        }
    }
/**
 *  get tree
 */
    public Tree<NodeData<FileData>> getTree() {
        return _xmlvTree;
    }
/**
 * getTreeItems - Not needed at this time.
 */
    public boolean getTreeItems(String dirPath) {
        return false;
    }

/**
 * openDirNode -open or reuse the specified directory node in the Tree.
 * input directory path
 * output AddNodeResult obj
 */
    public AddNodeResult openDirNode(String dirPath) {

        TreePath nodePath = new TreePath(dirPath);
        return treeManager.addNode(nodePath, isDir, null);
    }
/**
 * delTreeNode delete Node data and all children nodes in the Tree.
 * input node path
 * output boolean result.
 */
    public boolean delTreeNode(String dirPath) {

        TreePath nodePath = new TreePath(dirPath);
        NodeData <FileData> nodeData = treeManager.deleteNode(nodePath);

        // Returns true when deleteNode gives back no data, and false when it returns the removed
        // node data.
        if (nodeData==null) {
            return true;
        }

        return false;
    }
/**
 * getDirItems - Not needed at this time.
 */
    public boolean getDirItems(String dirPath) {
        return false;
    }
/**
 * openFileNode - open or reuse the specified file node in the Tree.
 * input node path
 * output AddNodeResult obj.
 */
    public AddNodeResult openFileNode(String filePath) {

        TreePath nodePath = new TreePath(filePath);
        ArrayList<String> records = new ArrayList<String>(0);
        ArrayList<String> dirList = null;
        // A file node starts with zero records and a null directory list. addFileRecord appends to
        // it later.
        FileData fileData = new FileData(records, dirList);
        AddNodeResult addResult =
                treeManager.addNode(nodePath, isNotDir, fileData);

        return addResult;
    }
/**
 * findDataNode - find the specified node in the Tree.
 * input node path
 * output the node data, or null if not found.
 */
    public NodeData<FileData> findDataNode(String filePath) {

        TreePath nodePath = new TreePath(filePath);
        ArrayList<String> records = new ArrayList<String>(0);
        TreeNode<NodeData<FileData>> nodeData = treeManager.findNode(nodePath);

        if (nodeData == null) {
            return null;
        }

        return nodeData.getData();
    }
/**
 * getData - get the data records associated with a fileData
 * inputs fileData
 * output ArrayList<String>
 */
    public ArrayList<String> getData(NodeData<FileData> fileData) {

        // The node must be a file node. openDirNode adds directory nodes with null FileData.
        return fileData.getData().getLines();
    }


/**
 * addFileRecord - add the specified record to the Tree Node.
 */
    public boolean addFileRecord(AddNodeResult addResult, String i_record) {

        FileData fileData = addResult.getFileData();
        // Directory nodes carry no FileData, so the record is dropped, yet true is still returned.
        if (fileData != null) {
            fileData.addLast(i_record);
        }
        return true;
    }
/**
 * closeFileNode - close the specified file node in the Tree.
 */
    public boolean closeFileNode(AddNodeResult addResult) {

        return true;
    }
/**
 * getFileRecord - get a file record from a references Tree Node.
 */
    public String getFileRecord(String filePath) {
        return null;
    }


    /**
     * dumpTree - dump this Tree to the hard drive.
     */
    public String dumpTree(Shell pShell, TreePath xml_basePath) {

        // Uses the given xml_basePath, not this object's basePath, with the default flags: prompt
        // if the base exists, no overwrite.
        TreeToFileSys treeToFileSys = new TreeToFileSys(xml_basePath);
        treeToFileSys.dumpTree(pShell, treeManager.getTree());

        return null;
    }

    /**
     * printTree -
     */
    public void printTree()
    {
        _outLog.println("XMLTree::-----------------------------------------------------------------*");
        _outLog.println("XMLTree::" + basePath.toString());
        Tree.printTreeNodeImage(getTree(), 0, _outLog);
        _outLog.println("XMLTree::-----------------------------------------------------------------*");
    }
/**
 * trimPath - convert the path with Install.setToPercentHome.
 *
 */
    public String trimPath(String path) {

        return Install.setToPercentHome(path);
    }
    /**
     * Strips the base path and one separator, e.g. base "/a/b" (length 4) and path "/a/b/c.xml"
     * (length 10) give "c.xml". Only the lengths are compared, not whether path starts with the
     * base.
     */
    public String trimExtendedPath(String path, String debugid) {

        // Strip the base path and the following separator.
        String tempPath = basePath.toString();
        if (path.length() > tempPath.length() + 1 ) {
            return path.substring(tempPath.length() + 1, path.length());
        }
        return path;
    }

    /**
     * createLogger
     */
    private static Logger createLogger()
    {
        // Called from every constructor, so log.out is initialized again for each new XMLTree.
        Logger.init("log.out");
        return (new Logger(Logger.MAX_LOG_LEVEL, "TreeManager"));
    }
}
