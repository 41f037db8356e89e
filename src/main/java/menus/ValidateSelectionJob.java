/*
 * Checks a tree selection through TreeContextMenu.validateSelection and, when that succeeds,
 * snapshots several things: the selected node's TreeData, its tree, its parent node's data, the
 * data of the items validation returned and the data of the node's direct children. Callers
 * construct the job, run it, then read the snapshots through the getters. The data getters return
 * null until run has succeeded. On failure the job only records a message and the failed flag, so
 * the lists stay null. The folder and the optional extra Runnable are carried unchanged for
 * whoever consumes the result.
 */
package menus;

import java.util.ArrayList;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import pelmeLor.RunnableWithResult;

import treeData.TreeData;

public class ValidateSelectionJob extends RunnableWithResult {
	private TreeData _treeData;
	private TreeData _parentTreeData;
	private TreeItem _selection;
	private Tree _parentTree;
	private ArrayList<TreeData> _levelZeroDataList;
	private ArrayList<TreeData> _childDataList;
	private boolean _force_one;
	private CTabFolder _folder;
	private Runnable _job;
	
	//------------------------------------------------------------------------------
	public ValidateSelectionJob(TreeItem i_selection, CTabFolder i_folder, boolean force_one) {
		this(i_selection, i_folder, force_one, null);
	}
	
	//------------------------------------------------------------------------------
	public ValidateSelectionJob(TreeItem i_selection, CTabFolder i_folder, boolean force_one, Runnable i_job) {
		_selection = i_selection;
		_force_one = force_one;
		_folder = i_folder;
		_job = i_job;
	}
	
	//------------------------------------------------------------------------------
	@Override
	public void run() {
		// A null result is the only failure signal; any array, even an empty one, counts as
		// success.
		TreeItem[] levelZeroItemList = TreeContextMenu.validateSelection(_selection, _force_one);
		if (levelZeroItemList != null) {
			_treeData = (TreeData)_selection.getData();
			_parentTree = _selection.getParent();
			// The parent is looked up from the TreeData's own item; for a top-level item it is
			// null and _parentTreeData stays null.
			TreeItem pItem = _treeData.getTreeItem().getParentItem();
			if (pItem != null) {
				_parentTreeData = (TreeData)pItem.getData();
			}
			_levelZeroDataList = new ArrayList<TreeData>(levelZeroItemList.length);
			for (TreeItem elem : levelZeroItemList) {
				_levelZeroDataList.add((TreeData)elem.getData());
			}
			_childDataList = new ArrayList<TreeData>();
			// Children are read once here, so later changes to the tree are not seen until
			// reloadTreeDataList is called.
			TreeItem[] childItemList = _treeData.getTreeItem().getItems();
			for (TreeItem elem : childItemList) {
				_childDataList.add((TreeData)elem.getData());				
			}
		} else {
			this.setMessage("ValidateSelectionJob::run:: validateSelection returned null; EXIT");
			this.setFailed(true);
		}
	}
	
	//------------------------------------------------------------------------------
	public CTabFolder getFolder() {
		return _folder;
	}
	
	//------------------------------------------------------------------------------
	public TreeData getTreeData() {
		return _treeData;
	}
	
	//------------------------------------------------------------------------------
	public TreeData getParentTreeData() {
		return _parentTreeData;
	}
	
	//------------------------------------------------------------------------------
	public Tree getTree() {
		return _parentTree;
	}
	
	//------------------------------------------------------------------------------
	public ArrayList<TreeData> getTreeChildDataList() {
		// Returns the list built from validateSelection's items, not the selected node's children.
		return _levelZeroDataList;
	}
	
	//------------------------------------------------------------------------------
	public ArrayList<TreeData> getChildDataList() {
		return _childDataList;
	}
	
	//------------------------------------------------------------------------------
	public void reloadTreeDataList() {
		TreeItem[] itemList = _treeData.getTreeItem().getItems();
		_childDataList = new ArrayList<TreeData>(itemList.length);
		for (TreeItem elem : itemList) {
			_childDataList.add((TreeData)elem.getData());
		}
	}
	
	//------------------------------------------------------------------------------
	public Runnable getExtraJob() {
		return _job;
	}
}
