package treeData;

import java.io.File;

import pelmeLor.PelmeLor;

/**
 * A file node. The editor state lives in the shared data, so every link to the file sees whether
 * it is open for edit.
 */
public class XMLData extends TreeData
{
	public XMLData(File prog)
	{
		super(prog);
	}

	public XMLData(String fullPath)
	{
		super(fullPath);
	}

	/**
	 * Shares linkObj's data rather than copying it.
	 */
	public XMLData(XMLData linkObj)
	{
		super(linkObj.getSmartPtr());
	}

	public void setEditor(PelmeLor editor)
	{
		getDataPtr().setEditor(editor);
	}

	public PelmeLor getEditor()
	{
		return getDataPtr().getEditor();
	}

	public void setIsOpenForEdit(boolean flag)
	{
		getDataPtr().setIsOpenForEdit(flag);
	}

	public boolean getIsOpenForEdit()
	{
		return getDataPtr().getIsOpenForEdit();
	}

	public void setItemBrowsed(boolean flag)
	{
		getDataPtr().setItemBrowsed(flag);
	}

	public void setGarmeZa(Object value)
	{
		getDataPtr().setGarmeZa(value);
	}

	public Object getGarmeZa()
	{
		return getDataPtr().getGarmeZa();
	}
}
