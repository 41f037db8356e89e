/*
 * Declares what a tree context menu exposes: the data tree, the selected data and item, a
 * cut-to-clipboard flag, and a source id, tree and item.
 */
package menus;

import org.eclipse.swt.widgets.TreeItem;

import miraTro.Tree;

import treeData.TreeData;

public interface ContextMenuIfaceBase {
	/**
	 * Implementations may return null here, as ContextMenuIface does.
	 */
	public Tree<TreeData> getDataTree();

	public void setSelectedData(TreeData selectedData);
	
	public TreeData getSelectedData();

	public void setSelectedItem(TreeItem selectedItem);
	
	//***************************************************
	
	public void setCutClipboard(boolean bvalue);
	public boolean getCutClipboard();
	
	//***************************************************
	
	public void setSourceId(int sourceId);
	
	public int getSourceId();
	
	public void setSourceTree(org.eclipse.swt.widgets.Tree sourceTree);
	
	public org.eclipse.swt.widgets.Tree getSourceTree();
	
	public void setSourceItem(TreeItem sourceItem);
	
	public TreeItem getSourceItem();
	
}
