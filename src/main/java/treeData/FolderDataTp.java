/*
 * Folder payload that holds the comparator used to order entries. It reports the inherited full
 * path as the work directory and the remote library as the work library.
 */
package treeData;

import java.io.File;
import java.util.Comparator;

public class FolderDataTp extends TreeDataTp
{
	/**
	 * Null until setComparator is called; nothing here sets a default.
	 */
	private Comparator<TreeData> _comparator;

	public FolderDataTp(String name)
	{
		super(name);
	}

	public FolderDataTp(File prog)
	{
		super(prog);
	}

	public FolderDataTp(FolderDataTp copyObj)
	{
		super(copyObj);
	}

	public Comparator<TreeData> getComparator()
	{
		return _comparator;
	}

	public void setComparator(Comparator<TreeData> value)
	{
		_comparator = value;
	}

	public String getWorkEztDir()
	{
		return getFullPath();
	}

	public String getWorkPdsLib()
	{
		return getRemoteLibrary();
	}
}
