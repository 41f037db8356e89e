package treeData;

import miraTro.TreePath;

/**
 * Where a full path lies: outside the project folder (isFileSys), under the JES folder, under
 * the remote folder, and its path in the tree, which is null outside the project folder.
 */
public class TreePathType
{
	public boolean isFileSys;
	public boolean isJes;
	public boolean isRemote;
	public TreePath pathInTree;

	public String toString()
	{
		return "isFileSys=" + isFileSys + " isJes=" + isJes + " isRemote=" + isRemote + " pathInTree=" + pathInTree;
	}
}
