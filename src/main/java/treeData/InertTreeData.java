/*
 * Folder wrapper built on an InertTreeDataTp payload, adding nothing to FolderData. Its copy
 * constructor shares the source's payload.
 */
package treeData;

import java.io.File;

public class InertTreeData extends FolderData
{
	public InertTreeData(String name)
	{
		super(new InertTreeDataTp(name));
	}

	public InertTreeData(File prog)
	{
		super(new InertTreeDataTp(prog));
	}

	public InertTreeData(InertTreeDataTp ptr)
	{
		super(ptr);
	}

	public InertTreeData(InertTreeData linkObj)
	{
		super(linkObj);
	}
}
