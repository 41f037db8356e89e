package treeData;

import java.util.Comparator;

import miraTro.TreeNode;

import run.Install;

public class TypeCompareAsc implements Comparator<TreeData> 
{
   public int compare (TreeData data1, TreeData data2) 
   {
   		boolean compareDir = true;
   		// Only data1's parent is checked. Under a JES-path parent, folders are not grouped first.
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
   		// The type is the extension after the last dot; a name without a dot has the empty type
   		// and sorts first. Equal types fall through to the name.
   		int cval = compareNames(getType(val1), getType(val2));
   		if (cval != 0)
   			return(cval);
   		return(compareNames(val1, val2));
   }

   static String getType(String name)
   {
   		int off = name.lastIndexOf('.');
   		if (off < 0)
   			return "";
   		return name.substring(off+1);
   }

   // On Windows, names compare without regard to case, as that file system does.
   static int compareNames(String val1, String val2)
   {
		if (Install.opSysInfo.getIsWindows())
			return (val1.compareToIgnoreCase(val2));
   		return(val1.compareTo(val2));
   }
}
