/*
 * Copies a tree node's path, JES and remote flags, label, expansion state and child count out of
 * its TreeData into public fields.
 */
package run;

import org.eclipse.swt.widgets.TreeItem;

import treeData.TreeData;

public class ItemInfo {
	
	public TreeData treeData;
	public String fullPath;
	public boolean isJes;
	public boolean isRemoteLib;
	public String text;
	public boolean expanded;
	public int itemCnt; //number of child nodes
	
	public ItemInfo() {
	}

	public ItemInfo(TreeData tData){
		// Takes the TreeItem the TreeData already holds.
		this(tData, tData.getTreeItem());
	}
	
	public ItemInfo(TreeData tData, TreeItem tItem) {
		treeData = tData;
		fullPath = treeData.getFullPath();
		isJes = treeData.getIsJesPath();
		isRemoteLib = treeData.getRemoteFlag();
		// The label is the last element of the node's path.
		text = tData.getPathInTreeNodes().getLast();
		expanded = tData.getExpanded();
		itemCnt = tData.getTreeNode().getCount();//number of child nodes
	}

}
