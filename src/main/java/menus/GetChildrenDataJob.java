/*
 * Collects the TreeData attached to the child items of one tree node, or to the top-level items of
 * a whole tree, reading the widgets on the display thread. createAndRun builds the job and runs it
 * through syncExec, so the list is already filled when createAndRun returns the job for
 * getChildDataList.
 */
package menus;

import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import treeData.TreeData;

public class GetChildrenDataJob implements Runnable {
	
	private Tree _tree;
	private TreeData _treeData;
	private ArrayList<TreeData> _childDataList;
	
	public GetChildrenDataJob(Tree tree, TreeData treeData){
		_tree = tree;
		_treeData = treeData;
	}
	
	public void run() {
		TreeItem[] tItemList;
		// With no tree, the children come from the TreeData's own item. A disposed or missing
		// widget yields an empty list, never null.
		if (_tree == null){
			TreeItem tItem = _treeData.getTreeItem();
			if ((tItem != null) && (!tItem.isDisposed())){
				tItemList = tItem.getItems();
				_childDataList = new ArrayList<TreeData>(tItemList.length); 
				for (TreeItem elem : tItemList){
					_childDataList.add((TreeData) elem.getData()); 
				}
			}else{
				_childDataList = new ArrayList<TreeData>(); 
			}
		}else{
			if (!_tree.isDisposed()){
				tItemList = _tree.getItems();
				_childDataList = new ArrayList<TreeData>(tItemList.length);
				for (TreeItem elem : tItemList){
					_childDataList.add((TreeData) elem.getData()); 
				}
			}else{
				_childDataList = new ArrayList<TreeData>();
			}
		}
	}
	
	static public GetChildrenDataJob createAndRun(Tree tree, TreeData treeData){
		final GetChildrenDataJob job = new GetChildrenDataJob(tree, treeData);
		MainGui.display.syncExec(job);
		return job;
	}

	public Tree getTree() {
		return _tree;
	}

	public TreeData getTreeData() {
		return _treeData;
	}

	public ArrayList<TreeData> getChildDataList() {
		return _childDataList;
	}
}
