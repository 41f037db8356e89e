/*
 * Tree node wrapper for a program section that passes every query and update to a PrgSecDataTp
 * payload. The two-argument constructor creates the payload, sets the item shell, and runs the
 * full load of key values, key definitions, defaults and undo log. It then marks the entry as
 * initial. The one-argument constructor only creates the payload. The load methods hand this
 * wrapper to the payload, which passes it to PopulateKeyValueLL.
 */
package treeData;

import defaults.DefaultsData;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import keys.KeyData;

import screens.Screen;

import subShell.OpenEditPrg;

import brinoLin.UndoCommands;

public class PrgSecData extends TreeData
{
	public PrgSecData(File file)
	{
		super(new PrgSecDataTp(file));
	}

	public PrgSecData(File file, OpenEditPrg openEditPrg)
	{
		super(new PrgSecDataTp(file, openEditPrg));
		// The shell is placed on the node before loading starts, so it is already set when the
		// loaders receive this wrapper.
		setItemShell(openEditPrg);
		loadPrgSecData(file, openEditPrg);
		// The two-argument payload constructor leaves initial_entry false. loadPrgSecData sets it
		// true, and this call keeps it true once the whole load has finished.
		setInitialFlag(true);
	}

	/**
	 * Passes the source's smart pointer to TreeData instead of creating a new PrgSecDataTp
	 * payload.
	 */
	public PrgSecData(PrgSecData linkObj)
	{
		super(linkObj.getSmartPtr());
	}

	/**
	 * Reads key values from the keyData string rather than the file. Unlike loadPrgSecData, it
	 * keeps any existing defaults and leaves the undo log null.
	 */
	public void loadPrgSecDataVirtual(File file, OpenEditPrg openEditPrg, String keyData)
	{
		  ((PrgSecDataTp)getDataPtr()).loadPrgSecDataVirtual(this, file, openEditPrg, keyData);
	}

	public void loadPrgSecData(File file, OpenEditPrg openEditPrg) 
	{
		((PrgSecDataTp)getDataPtr()).loadPrgSecData(this, file, openEditPrg);
	}

	/**
	 * Re-reads key definitions and defaults using the tag stored by the last load, so a load must
	 * have run first.
	 */
	public void reloadDefaultsVector(File file, OpenEditPrg openEditPrg) 
	{
		((PrgSecDataTp)getDataPtr()).reloadDefaultsVector(file, openEditPrg);
	}

	public LinkedList<Vector> getKeyValueLL()
	{
		return ((PrgSecDataTp)getDataPtr()).getKeyValueLL();
	}

	public LinkedList<KeyData> getKeyDataLL()
	{
		return ((PrgSecDataTp)getDataPtr()).getKeyDataLL();
	}

	public LinkedList<DefaultsData> getDefaultsLL()
	{
		return ((PrgSecDataTp)getDataPtr()).getDefaultsLL();
	}

	/**
	 * Clears the key-value, key-definition and defaults lists. The undo log, flags and screen are
	 * left as they are.
	 */
	public void resetLinkLists()
	{
		((PrgSecDataTp)getDataPtr()).resetLinkLists();
	}

	public UndoCommands getUndoLog()
	{
		return ((PrgSecDataTp)getDataPtr()).getUndoLog();
	}

	public void setModifyScreen(boolean modified, int debugid)
	{
		((PrgSecDataTp)getDataPtr()).setModifyScreen(modified, debugid);
	}

	public void setModifyScreen(boolean modified)
	{
		((PrgSecDataTp)getDataPtr()).setModifyScreen(modified);
	}

	public boolean getModifyScreen()
	{
		return ((PrgSecDataTp)getDataPtr()).getModifyScreen();
	}

	public void setCloseListener(boolean flag)
	{
		((PrgSecDataTp)getDataPtr()).setCloseListener(flag);
	}

	public boolean getCloseListener()
	{
		return ((PrgSecDataTp)getDataPtr()).getCloseListener();
	}

	public void setModifyFlag(boolean modified)
	{
		((PrgSecDataTp)getDataPtr()).setModifyFlag(modified);
	}

	public boolean getModifyFlag()
	{
		return ((PrgSecDataTp)getDataPtr()).getModifyFlag();
	}

	/**
	 * The loads set this to false when the key definitions print as a single void entry.
	 */
	public void setKeyDatatype(boolean flag)
	{
		((PrgSecDataTp)getDataPtr()).setKeyDatatype(flag);
	}

	public boolean getKeyDatatype()
	{
		return ((PrgSecDataTp)getDataPtr()).getKeyDatatype();
	}

	public void setScreen(Screen i_screen)
	{
		((PrgSecDataTp)getDataPtr()).setScreen(i_screen);
	}

	public Screen getScreen()
	{
		return ((PrgSecDataTp)getDataPtr()).getScreen();
	}

	public void setInitialFlag(boolean flag)
	{
		((PrgSecDataTp)getDataPtr()).setInitialFlag(flag);
	}

	public boolean getInitialFlag()
	{
		return ((PrgSecDataTp)getDataPtr()).getInitialFlag();
	}

	/**
	 * Records the current time in milliseconds; getTimeLastUpdate returns 0 until this has been
	 * called.
	 */
	public void setTimeLastUpdate()
	{
		((PrgSecDataTp)getDataPtr()).setTimeLastUpdate();
	}

	public long getTimeLastUpdate()
	{
		return ((PrgSecDataTp)getDataPtr()).getTimeLastUpdate();
	}
}
