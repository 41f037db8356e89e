/*
 * Folder wrapper built on an InertJesTreeDataTp payload, adding nothing to FolderData. Its copy
 * constructor shares the source's payload through FolderData.
 */
package treeData;

import java.io.File;

public class InertJesTreeData extends FolderData
{
	public InertJesTreeData(String name)
	{
		super(new InertJesTreeDataTp(name));
	}

	public InertJesTreeData(File prog)
	{
		super(new InertJesTreeDataTp(prog));
	}

	public InertJesTreeData(InertJesTreeDataTp ptr)
	{
		super(ptr);
	}

	public InertJesTreeData(InertJesTreeData linkObj)
	{
		super(linkObj);
	}
}
