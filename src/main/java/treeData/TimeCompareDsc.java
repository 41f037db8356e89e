/*
 * Orders tree entries newest first for a descending time sort. Unless the first entry's parent
 * node is a JES path, folders come before files. Equal time stamps fall back to the last name of
 * the path in tree, ignoring case on Windows.
 */
package treeData;

import java.util.Comparator;

import miraTro.TreeNode;

import run.Install;

public class TimeCompareDsc implements Comparator<TreeData> 
{
   public int compare (TreeData data1, TreeData data2) 
   {
   		boolean compareDir = true;
   		// Only data1's parent is checked, so data1 must already have a tree node.
   		TreeNode<TreeData> parentNode = data1.getTreeNode().getParent();
   		if (parentNode!=null && parentNode.getData().getIsJesPath())
   			compareDir = false;
   		if (compareDir) {
	   		if (data1.isDirectory() && !data2.isDirectory())
				return(-1);
	   		if (!data1.isDirectory() && data2.isDirectory())
				return(1);
		}
   		// Newer timestamps come first, and ties sort by reversed name. Folders still precede
   		// files.
   		if (data1.getTimeStamp() < data2.getTimeStamp())
			return(1);
   		if (data1.getTimeStamp() > data2.getTimeStamp())
			return(-1);
   		String val1 = data1.getPathInTreeNodes().getLast();
   		String val2 = data2.getPathInTreeNodes().getLast();
		if (Install.opSysInfo.getIsWindows())
			return (val1.compareToIgnoreCase(val2) * -1);
   		// Negating flips the name order, so b sorts before a.
   		return(val1.compareTo(val2) * -1);
   }
}
