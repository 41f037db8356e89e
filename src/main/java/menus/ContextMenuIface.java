/*
 * Implements ContextMenuIfaceBase with no behaviour: every setter ignores its argument, and every
 * getter returns an empty answer. That is null for objects, false for the cut flag and -1 for the
 * source id.
 */
package menus;

import org.eclipse.swt.widgets.TreeItem;

import miraTro.Tree;

import treeData.TreeData;

public class ContextMenuIface implements ContextMenuIfaceBase {

	public ContextMenuIface() {
	}

	@Override
	public Tree<TreeData> getDataTree() {
		return null;
	}
	
	@Override
	public void setSelectedData(TreeData selectedData) {
	}
	
	@Override
	public TreeData getSelectedData() {
		return null;
	}
	
	@Override
	public void setSelectedItem(TreeItem selectedItem) {
	}
	
	//***************************************************
	
	@Override
	public void setCutClipboard(boolean bvalue) {
	}
	
	@Override
	public boolean getCutClipboard() {
		return false;
	}
	
	//***************************************************
	
	public void setSourceId(int sourceId) {
	}
	
	public int getSourceId() {
		// Returns -1 whatever setSourceId was given.
		return -1;
	}
	
	public void setSourceTree(org.eclipse.swt.widgets.Tree sourceTree) {
	}
	
	public org.eclipse.swt.widgets.Tree getSourceTree() {
		return null;
	}
	
	public void setSourceItem(TreeItem sourceItem) {
	}
	
	public TreeItem getSourceItem() {
		return null;
	}
	
}
