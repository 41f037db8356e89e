/*
 * Builds an ordered list of TreeData candidates for selection before an item is deleted. It reads
 * the SWT tree, so it must run on the display thread.
 */
package menus;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import pelmeLor.RunnableWithResult;

import treeData.TreeData;

class GetNextItemBeforeDelJob extends RunnableWithResult {
	private ArrayList<TreeData> _nextDataList = new ArrayList<TreeData>();
	private TreeData _selectedData;
	
	public GetNextItemBeforeDelJob(TreeData selectedData){
		_selectedData = selectedData;
	}

	public ArrayList getNextDataList() {
		return _nextDataList;
	}

	@Override
	public void run() {
		// If the tree is disposed, the job marks itself failed with a message and leaves the list
		// empty.
		Tree swtTree = _selectedData.getTree();
		if (swtTree.isDisposed()){
			this.setFailed(true);
			this.setMessage("GetNextItemBeforeDelJob:: detected swtTree.isDisposed() == true; EXIT");
			return;
		}

		TreeItem  selectedItem = _selectedData.getTreeItem();
		TreeItem  parentItem  = selectedItem.getParentItem();
		int       icnt, index;
		icnt = index = 0;
		TreeItem[] itemList = null;
		// Top-level items have no parent item, so their siblings come from the tree itself.
		if (parentItem == null){
			index    = swtTree.indexOf(selectedItem);
			itemList = swtTree.getItems();
			icnt = swtTree.getItemCount();
		}else{
			index    = parentItem.indexOf(selectedItem);
			itemList = parentItem.getItems();
			icnt = parentItem.getItemCount();
		}
		int jj, lim;
		jj = 0;
		// For 4 siblings with the selected one at index 2, the loop adds indices 2, 3, 0 and 1, so
		// the list begins with the selected item itself.
		lim = icnt;
		jj = index;
		// walk the siblings starting at the selected item, wrapping around to the first one
		for (int ii = 0; ii < lim; ii++){
			if (jj < icnt){
				_nextDataList.add((TreeData)(itemList[jj].getData()));
				jj++;
			}else{
				jj = 0;
				_nextDataList.add((TreeData)(itemList[jj].getData()));
				jj++;
			}
		}
		
		// After the siblings come the ancestors, nearest first, and finally the item currently
		// shown at the top of the tree, if any.
		while (parentItem != null){
			_nextDataList.add((TreeData)(parentItem.getData()));
			parentItem = parentItem.getParentItem();
		}
		
		TreeItem  topItem = swtTree.getTopItem();
		if (topItem != null){
			_nextDataList.add((TreeData)(topItem.getData()));
		}
	}
}
