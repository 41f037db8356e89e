/*
 * FolderDataTp subtype with no added state; each constructor forwards its argument unchanged.
 */
package treeData;

import java.io.File;

public class InertJesTreeDataTp extends FolderDataTp
{
	public InertJesTreeDataTp(String name)
	{
		super(name);
	}

	public InertJesTreeDataTp(File prog)
	{
		super(prog);
	}

	public InertJesTreeDataTp(InertJesTreeDataTp copyObj)
	{
		super(copyObj);
	}
}
