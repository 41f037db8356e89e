/*
 * Orders tree entries by the last element of their tree path, with directories ahead of files
 * unless the first entry's parent node is a JES path. Names compare case-insensitively on Windows.
 */
package treeData;

import java.util.Comparator;

import miraTro.TreeNode;

import run.Install;

public class NameCompareAsc implements Comparator<TreeData> 
{
   public int compare (TreeData data1, TreeData data2) 
   {
   		boolean compareDir = true;
   		// data1 must have a tree node, since getParent is called on it without a check. Only
   		// data1's parent decides whether directories are grouped.
   		TreeNode<TreeData> parentNode = data1.getTreeNode().getParent();
   		if (parentNode!=null && parentNode.getData().getIsJesPath())
   			compareDir = false;
   		if (compareDir) {
	   		if (data1.isDirectory() && !data2.isDirectory())
				return(-1);
	   		if (!data1.isDirectory() && data2.isDirectory())
				return(1);
		}
   		String val1 = data1.getPathInTreeNodes().getLast();
   		String val2 = data2.getPathInTreeNodes().getLast();
		// On Windows "abc" and "ABC" compare equal. Elsewhere "ABC" sorts first because uppercase
		// letters have lower code points.
		if (Install.opSysInfo.getIsWindows())
			return (val1.compareToIgnoreCase(val2));
   		return(val1.compareTo(val2));
   }
}
