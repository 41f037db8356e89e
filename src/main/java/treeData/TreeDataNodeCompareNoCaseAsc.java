package treeData;

import java.util.Comparator;

import miraTro.TreeNode;

/**
 * Orders data-tree nodes by the last name of their path in tree, without regard to case on every
 * platform. The data tree uses it to find a child by name.
 */
public class TreeDataNodeCompareNoCaseAsc implements Comparator<TreeNode<TreeData>> 
{
   public int compare (TreeNode<TreeData> node1, TreeNode<TreeData> node2) 
   {
   		String val1 = node1.getData().getPathInTreeNodes().getLast();
   		String val2 = node2.getData().getPathInTreeNodes().getLast();
   		return(val1.compareToIgnoreCase(val2));
   }
}
