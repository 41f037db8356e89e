/*
 * Reverses TypeCompareAsc's type and name order through its getType and compareNames helpers, so
 * higher extensions come first, then higher names. The folder check is unchanged and is skipped
 * when data1's parent node is a JES path.
 */
package treeData;

import java.util.Comparator;

import miraTro.TreeNode;

public class TypeCompareDsc implements Comparator<TreeData> 
{
   public int compare (TreeData data1, TreeData data2) 
   {
   		boolean compareDir = true;
   		TreeNode<TreeData> parentNode = data1.getTreeNode().getParent();
   		if (parentNode!=null && parentNode.getData().getIsJesPath())
   			compareDir = false;
   		// Folders still precede files. Only the type and name order is reversed.
   		if (compareDir) {
	   		if (data1.isDirectory() && !data2.isDirectory())
				return(-1);
	   		if (!data1.isDirectory() && data2.isDirectory())
				return(1);
		}
   		String val1 = data1.getPathInTreeNodes().getLast();
   		String val2 = data2.getPathInTreeNodes().getLast();
   		int cval = TypeCompareAsc.compareNames(TypeCompareAsc.getType(val1), TypeCompareAsc.getType(val2));
   		if (cval != 0)
   			return(cval * -1);
   		return(TypeCompareAsc.compareNames(val1, val2) * -1);
   }
}
