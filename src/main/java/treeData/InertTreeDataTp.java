/*
 * FolderDataTp subtype with no added fields; each constructor passes its argument straight to the
 * parent.
 */
package treeData;

import java.io.File;

public class InertTreeDataTp extends FolderDataTp
{
	public InertTreeDataTp(String name)
	{
		super(name);
	}

	public InertTreeDataTp(File prog)
	{
		super(prog);
	}

	public InertTreeDataTp(InertTreeDataTp copyObj)
	{
		super(copyObj);
	}
}
