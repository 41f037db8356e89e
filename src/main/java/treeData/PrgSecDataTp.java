/*
 * Holds the loaded state of a program section: key values, key definitions and defaults found
 * through a key-props tag derived from the full path, an undo log, a screen, and modification
 * flags. A load first fills keyValueLL, then derives the tag, then loads key definitions with that
 * tag. Defaults come last, because DefaultsLoader needs both the tag and keyDataLL. The virtual
 * load reads key values from a string and builds no undo log. reloadDefaultsVector repeats the
 * last two steps using the stored tag.
 */
package treeData;

import defaults.DefaultsData;
import defaults.DefaultsLoader;

import fileManagers.PopulateKeyValueLL;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

import keys.KeyData;
import keys.LoadPrgKeyData;

import miraTro.Guilog;

import run.GetKeyPropsTag;

import screens.Screen;

import subShell.OpenEditPrg;

import brinoLin.UndoCommands;

public class PrgSecDataTp extends TreeDataTp
{
	private static final String _classStr = "PrgSecDataTp";

	/**
	 * Filled by PopulateKeyValueLL, and also the data the undo log is built from.
	 */
	private LinkedList<Vector> keyValueLL;
	private String keyPropsTag;
	private LinkedList<KeyData> keyDataLL;
	private LinkedList<DefaultsData> defaultsLL;
	private UndoCommands undoCommands;
	private boolean modifyFlag;
	private boolean modifyScreen;
	private boolean keyDatatype;
	private boolean closeListener;
	private Screen screen;
	/**
	 * Set true by the one-argument constructor and by each load, and changed afterwards only
	 * through setInitialFlag.
	 */
	private boolean initial_entry;
	/**
	 * Milliseconds since the epoch at the last setTimeLastUpdate call, or 0 if it was never
	 * called.
	 */
	private long time_last_update = 0;

	public PrgSecDataTp(File file)
	{
		super(file);	
		String prefixStr = _classStr+"::"+"PrgSecDataTp::constr 1:: ";
		Guilog.out_println(prefixStr+"ENTER");
		// Only this constructor marks the entry as initial. The two-argument constructor leaves
		// initial_entry false, and PrgSecData sets it after loading.
		initial_entry = true;
		Guilog.out_println(prefixStr+"EXIT");
	}

	public PrgSecDataTp(File file, OpenEditPrg openEditPrg)
	{
		super(file);	
		String prefixStr = _classStr+"::"+"PrgSecDataTp::constr 2:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"EXIT");
	}

	/**
	 * Copies references, not contents, so both payloads share and change the same lists, undo log
	 * and screen. time_last_update is not copied and starts at 0.
	 */
	public PrgSecDataTp(PrgSecDataTp copyObj)
	{
		super(copyObj);

		keyValueLL = copyObj.keyValueLL;
		keyPropsTag = copyObj.keyPropsTag;
		keyDataLL = copyObj.keyDataLL;
		defaultsLL = copyObj.defaultsLL;
		undoCommands = copyObj.undoCommands;
		modifyFlag = copyObj.modifyFlag;
		modifyScreen = copyObj.modifyScreen;
		keyDatatype = copyObj.keyDatatype;
		closeListener = copyObj.closeListener;
		screen = copyObj.screen;
		initial_entry = copyObj.initial_entry;
	}

	public void loadPrgSecDataVirtual(
		PrgSecData  prgSecDataX,
		File file,
		OpenEditPrg openEditPrg,
		String keyData)
	{
		// The virtual path sets the item shell itself, whereas the regular load relies on the
		// PrgSecData constructor having set it.
		setItemShell(openEditPrg);
 
		// Only keyValueLL is cleared here, so key definitions and defaults from an earlier load
		// remain until they are replaced.
		keyValueLL = null;
		initial_entry = true;

		// Populate keyValueLL structure with key definitions
		PopulateKeyValueLL populatell = new PopulateKeyValueLL(prgSecDataX, keyData);
		keyValueLL = populatell.loadVirtualKeyValueLL();
			
		// Load the key data for the keyPropsTag
		keyPropsTag = setKeyPropsTag();

		LoadPrgKeyData keyLoader = new LoadPrgKeyData(keyPropsTag, openEditPrg);
		keyDataLL = keyLoader.getSubKeyLL();
		// With no key definitions the method returns early. keyDatatype, defaultsLL, undoCommands
		// and the modify and close flags then keep their earlier values.
		if (keyDataLL == null)
		{
			return;
		}

		// is keyDataLL void?
		String testLL = keyDataLL.toString();
		keyDatatype = true;
		if (testLL.equals("[{void}]"))
			keyDatatype = false;

		// load the defaults data for the keyPropsTag
		if (defaultsLL == null)
		{
			// Defaults are loaded only when none are present, so defaults left by an earlier load
			// are kept on this path.
			DefaultsLoader defaultsLoader = new DefaultsLoader(keyPropsTag, keyDataLL, openEditPrg);
			defaultsLoader.loadDefaults();
			defaultsLL = defaultsLoader.getDefaultsLL();
		}

		// The virtual load keeps no undo history, so getUndoLog returns null afterwards.
		undoCommands = null;
		
		modifyFlag = false;
		modifyScreen = false;
		closeListener = false;
 
		Guilog.out_println("PrgSecDataTp:loadPrgSecDataVirtual: constructor 3 exit");
	}

	public void loadPrgSecData(
		PrgSecData  prgSecDataX,
		File file,
		OpenEditPrg openEditPrg) 
	{
		// Clears all three lists first. If key definitions then come back null, defaultsLL stays
		// null instead of holding the previous section's defaults.
		resetLinkLists();
		initial_entry = true;
		
		// Populate keyValueLL structure with key definitions
		PopulateKeyValueLL populatell = new PopulateKeyValueLL(prgSecDataX);
		keyValueLL = populatell.loadKeyValueLL();
			
		// Load the key data for the keyPropsTag
		keyPropsTag = setKeyPropsTag();
		Guilog.out_println(" ");
		Guilog.out_println("prgSecData: 1  key props tag: "+keyPropsTag);
		
		LoadPrgKeyData keyLoader = new LoadPrgKeyData(keyPropsTag, openEditPrg);
		keyDataLL = keyLoader.getSubKeyLL();
		if (keyDataLL == null)
		{
			// Even without key definitions, an undo log is built from the key values. keyDatatype
			// and the modify and close flags keep their earlier values on this path.
			undoCommands = new UndoCommands(keyValueLL);
			return;
		}

		// is keyDataLL void?
		String testLL = keyDataLL.toString();
		keyDatatype = true;
		if (testLL.equals("[{void}]"))
			keyDatatype = false;

		// load the defaults data for the keyPropsTag
		DefaultsLoader defaultsLoader = new DefaultsLoader(keyPropsTag, keyDataLL, openEditPrg);
		defaultsLoader.loadDefaults();
		defaultsLL = defaultsLoader.getDefaultsLL();

		// load the undoLog with the data of keyValueLL
		undoCommands = new UndoCommands(keyValueLL);
		
		// The flags are cleared only when a load completes; the early return above leaves them as
		// they were.
		modifyFlag = false;
		modifyScreen = false;
		closeListener = false;
	}

	public void reloadDefaultsVector(
		File file,
		OpenEditPrg openEditPrg) 
	{
		// Load the key data for the keyPropsTag
		LoadPrgKeyData keyLoader = new LoadPrgKeyData(keyPropsTag, openEditPrg);
		// Unlike the loads, a null key list is passed on to DefaultsLoader rather than causing an
		// early return, and keyDatatype is not re-evaluated.
		keyDataLL = keyLoader.getSubKeyLL();

		// load the defaults data for the keyPropsTag
		DefaultsLoader defaultsLoader = new DefaultsLoader(keyPropsTag, keyDataLL, openEditPrg);
		defaultsLoader.loadDefaults();
		defaultsLL = defaultsLoader.getDefaultsLL();
	}

	public LinkedList<Vector> getKeyValueLL()
	{
		return keyValueLL;
	}

	public LinkedList<KeyData> getKeyDataLL()
	{
		return keyDataLL;
	}

	public LinkedList<DefaultsData> getDefaultsLL()
	{
		return defaultsLL;
	}

	public void resetLinkLists()
	{
		// The undo log, flags and screen are not touched.
		defaultsLL = null;
		keyDataLL = null;
		keyValueLL = null;
	}

	public UndoCommands getUndoLog()
	{
		return undoCommands;
	}

	/**
	 * Derives the tag from the node's full path through GetKeyPropsTag, stores it in keyPropsTag
	 * and returns it. A null result is logged and returned as is, and LoadPrgKeyData then receives
	 * that null.
	 */
	private String setKeyPropsTag()
	{
		String prefixStr = _classStr+"::setKeyPropsTag:: ";

		String fullPath = getFullPath();
		Guilog.out_println(prefixStr+"fullPath="+fullPath);

		// get the keyPropsTag
		GetKeyPropsTag keyTag = new GetKeyPropsTag();
		keyPropsTag = keyTag.getKeyPropsTag(fullPath);
		if (keyPropsTag == null)
			Guilog.out_println(prefixStr+"keyPropsTag==null");

		return keyPropsTag;
	}

	public void setModifyScreen(boolean modified, int debugid)
	{
		modifyScreen = modified;
	}

	public void setModifyScreen(boolean modified)
	{
		modifyScreen = modified;
	}

	public boolean getModifyScreen()
	{
		return modifyScreen;
	}

	public void setCloseListener(boolean flag)
	{
		closeListener = flag;
	}

	public boolean getCloseListener()
	{
		return closeListener;
	}

	public void setModifyFlag(boolean modified)
	{
		modifyFlag = modified;
	}

	public boolean getModifyFlag()
	{
		return modifyFlag;
	}

	public void setKeyDatatype(boolean flag)
	{
		keyDatatype = flag;
	}

	public boolean getKeyDatatype()
	{
		return keyDatatype;
	}

	public void setScreen(Screen i_screen)
	{
		screen = i_screen;
	}

	public Screen getScreen()
	{
		return screen;
	}

	public void setInitialFlag(boolean flag)
	{
		initial_entry = flag;
	}
	
	public boolean getInitialFlag()
	{
		return initial_entry;
	}
	
	public void setTimeLastUpdate()
	{
		// Wall-clock milliseconds, so a later call always stores a value at least as large unless
		// the system clock is set back.
		time_last_update = System.currentTimeMillis();
	}

	public long getTimeLastUpdate()
	{
		return time_last_update;
	}
}
