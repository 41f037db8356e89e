/*
 * Wraps a folder payload of type FolderDataTp and forwards comparator and work-location queries to
 * it through getDataPtr(). The sort-option flags are kept on each wrapper, not in the payload. A
 * wrapper built from another FolderData passes that object's getSmartPtr() to TreeData, so it does
 * not create a new payload. Subclasses supply their own payload subtype through the FolderDataTp
 * constructor.
 */
package treeData;

import java.io.File;
import java.util.Comparator;

public class FolderData extends TreeData
{
	/**
	 * These flags live in this wrapper only. All start false except the name sequence flag.
	 */
	private boolean _typeSequence;
	private boolean _sizeSequence;
	private boolean _dateSequence;
	private boolean _nameSequence = true;
	private boolean _descendingOrder = false;

	public FolderData(String name)
	{
		super(new FolderDataTp(name));
	}

	public FolderData(File prog)
	{
		super(new FolderDataTp(prog));
	}

	public FolderData(FolderDataTp ptr)
	{
		super(ptr);
	}

	public FolderData(FolderData linkObj)
	{
		super(linkObj.getSmartPtr());
	}

	public Comparator<TreeData> getComparator()
	{
		// Casts the shared payload to FolderDataTp; a payload of any other type would raise
		// ClassCastException here.
		return ((FolderDataTp)getDataPtr()).getComparator();
	}

	public void setComparator(Comparator<TreeData> value)
	{
		((FolderDataTp)getDataPtr()).setComparator(value);
	}

	public String getWorkEztDir()
	{
		return ((FolderDataTp)getDataPtr()).getWorkEztDir();
	}

	public String getWorkPdsLib()
	{
		return ((FolderDataTp)getDataPtr()).getWorkPdsLib();
	}

	public void setDateSequence(boolean flag)
	{
		_dateSequence = flag;
	}

	public boolean getDateSequence()
	{
		return _dateSequence;
	}

	public void setTypeSequence(boolean flag)
	{
		_typeSequence = flag;
	}

	public boolean getTypeSequence()
	{
		return _typeSequence;
	}

	public void setSizeSequence(boolean flag)
	{
		_sizeSequence = flag;
	}

	public boolean getSizeSequence()
	{
		return _sizeSequence;
	}

	public void setNameSequence(boolean flag)
	{
		_nameSequence = flag;
	}

	public boolean getNameSequence()
	{
		return _nameSequence;
	}

	/**
	 * Only records the direction. This wrapper does not pick or install a comparator from the
	 * flags.
	 */
	public void setDscendingOrder(boolean flag)
	{
		_descendingOrder = flag;
	}

	public boolean getDscendingOrder()
	{
		return _descendingOrder;
	}

	/**
	 * Sets all four sequence flags to one value and leaves the descending flag as it is. For
	 * example, setSortFlags(false) followed by setNameSequence(true) leaves only name sequence
	 * set.
	 */
	public void setSortFlags(boolean value)
	{
		setDateSequence(value);
		setSizeSequence(value);
		setTypeSequence(value);
		setNameSequence(value);
	}
}
