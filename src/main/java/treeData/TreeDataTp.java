/*
 * Each field is a plain value set and read only through its own setter and getter; no method reads
 * one field to change another, so nothing here keeps the remote, JES and file-system flags
 * consistent with each other or with the library name. Until set, flags are false, references null
 * and the time stamp 0. Only the file is fixed at construction, and the path, name and size are
 * all derived from it. The copy constructor is the one way to take over every value at once.
 */
package treeData;

import java.io.File;

import screens.Screen;

import subShell.OpenEditIface;

import dalreTo.Jes3BrowserScreen;

import pelmeLor.PelmeLor;

import remoteTimeStamp.TimeStampBrowserScreen;

/**
 * The data of one file or folder, shared by every TreeData handle that links to it: the file,
 * where it lives (local, remote library, JES), and the editor and screen state of the file.
 */
public class TreeDataTp
{
	/**
	 * No setter replaces the file, so the full path, name and size keep coming from the file or
	 * path given to a constructor.
	 */
	private File _file;
	private boolean _remoteFlag;
	private String _remoteLibrary;
	private boolean _isJesPath;
	private boolean _isFileSysPath;
	/**
	 * Kept exactly as given and never compared here with the file on disk; it stays 0 until
	 * setTimeStamp is called.
	 */
	private long _timeStamp;
	private String _tempFullPath;
	private boolean _archiveFlag;
	private OpenEditIface _itemShell;
	private boolean _itemEdited;
	private boolean _itemBrowsed;
	private boolean _isOpenForEdit;
	/**
	 * Read back through isTabOpen rather than through a get method.
	 */
	private boolean _tabStatus;
	private Screen _screen;
	private Screen _browserScreen;
	private Jes3BrowserScreen _jes3BrowserScreen;
	private TimeStampBrowserScreen _timeStampBrowserScreen;
	private PelmeLor _editor;
	/**
	 * Held as a plain Object; nothing in this class casts or inspects it.
	 */
	private Object _garmeZa;

	/**
	 * name is the full path of the file.
	 */
	public TreeDataTp(String name)
	{
		// A relative name stays relative: File keeps the path as given, apart from normalising
		// separators, so getFullPath need not return an absolute path.
		_file = new File(name);
	}

	public TreeDataTp(File prog)
	{
		_file = prog;
	}

	/**
	 * Copies references, so the shell, editor and screens are shared with copyObj.
	 */
	public TreeDataTp(TreeDataTp copyObj)
	{
		// Every field is taken over, primitives included, so the copy starts in the same state; a
		// later setter on either object changes only that object's own field, even though both may
		// refer to the same shell, editor and screens.
		_file = copyObj._file;
		_remoteFlag = copyObj._remoteFlag;
		_remoteLibrary = copyObj._remoteLibrary;
		_isJesPath = copyObj._isJesPath;
		_isFileSysPath = copyObj._isFileSysPath;
		_timeStamp = copyObj._timeStamp;
		_tempFullPath = copyObj._tempFullPath;
		_archiveFlag = copyObj._archiveFlag;
		_itemShell = copyObj._itemShell;
		_itemEdited = copyObj._itemEdited;
		_itemBrowsed = copyObj._itemBrowsed;
		_isOpenForEdit = copyObj._isOpenForEdit;
		_tabStatus = copyObj._tabStatus;
		_screen = copyObj._screen;
		_browserScreen = copyObj._browserScreen;
		_jes3BrowserScreen = copyObj._jes3BrowserScreen;
		_timeStampBrowserScreen = copyObj._timeStampBrowserScreen;
		_editor = copyObj._editor;
		_garmeZa = copyObj._garmeZa;
	}

	public File getFile()
	{
		return _file;
	}

	public String getFullPath()
	{
		// Returns the stored path, not a resolved one: for new TreeDataTp("dir/a.txt") it is
		// dir/a.txt with the platform's separator.
		return _file.getPath();
	}

	public String getName()
	{
		// Only the last name of the path: for dir/a.txt this gives a.txt.
		return _file.getName();
	}

	/**
	 * Read from the disk on each call; 0 when the file does not exist.
	 */
	public long getFileSize()
	{
		return _file.length();
	}

	public void setRemoteFlag(boolean flag)
	{
		// Set independently of the remote library; nothing here clears the library when the flag
		// goes false.
		_remoteFlag = flag;
	}

	public boolean getRemoteFlag()
	{
		return _remoteFlag;
	}

	public void setRemoteLibrary(String library)
	{
		_remoteLibrary = library;
	}

	public String getRemoteLibrary()
	{
		return _remoteLibrary;
	}

	public void setIsJesPath(boolean flag)
	{
		_isJesPath = flag;
	}

	public boolean getIsJesPath()
	{
		return _isJesPath;
	}

	public void setIsFileSysPath(boolean flag)
	{
		_isFileSysPath = flag;
	}

	public boolean getIsFileSysPath()
	{
		return _isFileSysPath;
	}

	public void setTimeStamp(long value)
	{
		_timeStamp = value;
	}

	public long getTimeStamp()
	{
		return _timeStamp;
	}

	public void setTempFullPath(String path)
	{
		_tempFullPath = path;
	}

	public String getTempFullPath()
	{
		return _tempFullPath;
	}

	public void setArchiveFlag(boolean flag)
	{
		_archiveFlag = flag;
	}

	public boolean getArchiveFlag()
	{
		return _archiveFlag;
	}

	public void setItemShell(OpenEditIface itemShell)
	{
		_itemShell = itemShell;
	}

	public OpenEditIface getItemShell()
	{
		return _itemShell;
	}

	public void setItemEdited(boolean flag)
	{
		_itemEdited = flag;
	}

	public boolean getItemEdited()
	{
		return _itemEdited;
	}

	public void setItemBrowsed(boolean flag)
	{
		_itemBrowsed = flag;
	}

	public void setIsOpenForEdit(boolean flag)
	{
		_isOpenForEdit = flag;
	}

	public boolean getIsOpenForEdit()
	{
		return _isOpenForEdit;
	}

	public void setTabStatus(boolean status)
	{
		_tabStatus = status;
	}

	public boolean isTabOpen()
	{
		// Reports only what setTabStatus last stored, false until it is first called.
		return _tabStatus;
	}

	public void setScreen(Screen screen)
	{
		_screen = screen;
	}

	public Screen getScreen()
	{
		return _screen;
	}

	public void setBrowserScreen(Screen screen)
	{
		_browserScreen = screen;
	}

	public Screen getBrowserScreen()
	{
		return _browserScreen;
	}

	public void setJes3BrowserScreen(Jes3BrowserScreen screen)
	{
		_jes3BrowserScreen = screen;
	}

	public Jes3BrowserScreen getJes3BrowserScreen()
	{
		return _jes3BrowserScreen;
	}

	public void setTimeStampBrowserScreen(TimeStampBrowserScreen screen)
	{
		_timeStampBrowserScreen = screen;
	}

	public TimeStampBrowserScreen getTimeStampBrowserScreen()
	{
		return _timeStampBrowserScreen;
	}

	public void setEditor(PelmeLor editor)
	{
		_editor = editor;
	}

	public PelmeLor getEditor()
	{
		return _editor;
	}

	public void setGarmeZa(Object value)
	{
		_garmeZa = value;
	}

	public Object getGarmeZa()
	{
		return _garmeZa;
	}
}
