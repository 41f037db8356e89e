package menus;

import java.util.ArrayList;

import miraTro.Guilog;
import miraTro.Tree;

import pelmeLor.RunnableWithResult;

import treeData.TreeData;

/**
 * Reselects an item after a deletion. It picks the first entry of the list that still has a tree
 * node. If the tree widget is gone, it reports failure through setFailed and setMessage.
 */
class SelectItemAfterDelJob extends RunnableWithResult {
    private ArrayList<TreeData> _dataList;
    private Tree<TreeData> _dataTree;
    private ContextMenuIface _contextMenu;
      
    public SelectItemAfterDelJob(Tree<TreeData> dataTree,
        ArrayList<TreeData> dataList, ContextMenuIface contextMenu) { 
        _dataList = dataList;
        _dataTree = dataTree;
        _contextMenu = contextMenu;
    } 
    
    /**
     * This job is posted to select an item after another is deleted
     */
    @Override
    public void run() {
        org.eclipse.swt.widgets.Tree swtTree = _dataTree.getRootData().getTree();
        if (swtTree.isDisposed()) {
            setFailed(true);              
            setMessage("GetNextItemBeforeDelJob:: detected tree.isDisposed() == true; EXIT");
            return;
        } 
           
        // get the first non-deleted item from the list, if any
        TreeData selectData = null;
        for (TreeData elem : _dataList) {
            // A null tree node marks the entry as deleted. List order decides which surviving item
            // wins.
            if (elem.getTreeNode() != null) {
                selectData = elem;
                break;
            }
        }
           
        if (selectData != null) {
            Guilog.out_println("SelectItemAfterDelJob:: selectData != null; use selectData=" + selectData.getPathInTree());
               
            // successfully found non-deleted item     
            swtTree.setSelection(selectData.getTreeItem());
            
            // contextMenu may be null. In that case only the widget selection changes.
            if (_contextMenu != null) {
                // maintain newItem as in the selected items
                _contextMenu.setSelectedItem(selectData.getTreeItem());
            }
            return;
        }
       
        // no non-deleted selectItems from list -> stay with no selection
    }
}
