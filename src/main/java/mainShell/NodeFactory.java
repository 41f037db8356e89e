package mainShell;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;

import teldaTor.InvalidRValue;
import teldaTor.TeldaTor;
import teldaTor.ParamStringException;
import teldaTor.ParseException;
import teldaTor.SettingsHelper;
import miraTro.Tree;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageResource;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.TreeData;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.FileService;
import run.FileServiceLoadArgs;
import snippets.ToolTipHandler;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.NameCompareAsc;
import treeData.TreePathType;
import treeData.XMLData;
import java.util.List;
import miraTro.StackTrace;
import miraTro.TreePathCompare2;
import dialogues.ConnectDialogFTP;
import dialogues.OpenDialog;
import dialogues.YesNoDialog;
import java.util.Arrays;
import java.util.Comparator;
import org.eclipse.swt.widgets.Shell;
import teldaTor.ParamException;
import miraTro.PathCmp;
import run.CountFileWorker;
import pelmeLor.SysErrDialog;
import java.util.ListIterator;
import miraTro.DataFunctor;
import run.ItemInfo;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import treeData.TreeDataNodeCompareNoCaseAsc;
import java.util.Collections;
import miraTro.Pair;

/*
 * Helper class to create TreeNode elements
 */
/**
**  Class to create nodes in the file trees.
 *
 * These are static helpers for locating and placing tree items, building temp-directory paths and
 * enforcing the per-tree node limit, plus a small instance form bound to one tree.
 *
 * Builds data-tree entries and their SWT items. Static entry points make a throwaway NodeFactory
 * and call the instance methods, which make one factory per node through createNew.
 *
 * Node create and delete operations are serialized on a shared lock object.
 *
 * Deletion is a three stage process, i.e.<br>
 * - dispose the tree item(s) on the display thread<br>
 * - delete the tree data node(s)<br>
 * - update the node count of the controlling data structure<br>
 *
 *  <p>
 *  Factory for the data trees behind SWT {@link org.eclipse.swt.widgets.Tree Tree Controls}.
 *  Each <code> TreeItem </code> carries its <code> TreeData </code> as its data attribute
 *  (see {@link TreeItem#getData()}).
 *  </p>
*/
@SuppressWarnings({"rawtypes", "unused"})
public class NodeFactory {

  private static final String _classStr = "NodeFactory" ;

  /**
   * Every method logs through this, so it must be set before any of them is called.
   *
   * Must be assigned before any method here runs, since every method logs through _outLog or
   * _errLog.
   */
  private static Logger _outLog = null;
  private static Logger _errLog = null;
  /**
   * Static, so every NodeFactory instance serializes on this one lock in createFileNodeData and
   * createDirNodeData, even though the fields those methods set belong to each instance.
   *
   * A single static lock shared by every NodeFactory instance and all static methods, so tree
   * edits and refreshes from any factory are serialized.
   *
   * This object is used as a synchronize boundary for the createOpenDialog()
   * method in order to prevent corruption of information in a different instance
   * of that method. This object must be the same in both versions of the
   * createOpenDialog() method, which is the reason for using the same static
   * object in both versions of the method.
   *
   * One static lock shared by every NodeFactory. It serializes all changes to data trees and
   * node counts.
   *
   * Every create and delete entry point here synchronizes on this one static object, so
   * data-tree edits and node-count updates are serialized across threads. Java monitors are
   * reentrant, so a locked method may call another locked method here.
   *
   * All lookups, deletions and debug printing synchronize on this one object.
   */
  private static Integer _lockObj = new Integer(0);
  private static ImageResource _imgDirRemote;
  private static ImageResource _imgDirJes;
  private static ImageResource _imgDirOther;
  private static ImageResource _imgFileRemote;
  private static ImageResource _imgFileJes;
  private static ImageResource _imgFileOther;
  /**
   * Open trees that the findNode(TreePath) and findFullPath(TreePath) overloads search, in order
   * of registration.
   */
  private static ArrayList<Tree<TreeData>> _treeInstanceList = new ArrayList<Tree<TreeData>>(16);
  /**
   * These hold the per-tree limit settings keyed by tree id. The limit-raising paths rewrite
   * them and save them permanently.
   */
  private static TeldaTor _treeLimitSettings;
  private static int _upperLim; // upper limit for max tree items
  private static int _lowerLim; // lower limit for max tree items
  private static int _defaultLim; // default value used when user's value is invalid

  /**
   * The instance methods below work on this widget tree, the matching data tree and the node
   * path.
   */
  private org.eclipse.swt.widgets.Tree _tree ;
  private Tree<TreeData> _dataTree ;
  private File _nodePath ;
  private TreeData _treeData ;
  private TreeItem _treeItem;
  private int _level ;
  private boolean _createTempFile ;
  private Color _nodeFgColor ;
  private String _tempDirBasePath ;

  //***************************************************************************
  //* Constructors
  //***************************************************************************
  public NodeFactory() {

  }

  /**
   * The root data must be a FolderData with a non-null widget tree, otherwise this throws.
   * _nodePath, _treeData and _level keep their default values here.
   */
  public NodeFactory(
    Tree<TreeData> dataTree_
  ) {
    _dataTree = dataTree_;
    FolderData folderData = (FolderData) _dataTree.getRootData();
    if ( folderData == null ) {
      String msg = _classStr+"::constructor:: dataTree.getRootData() == null; this is a programming bug!";
      throw new RuntimeException(_classStr+"::constructor:: dataTree.getRootData() == null; this is a programming bug!");
    }
    _tree = folderData.getTree();
    if ( _tree == null ) {
      String msg = _classStr+"::constructor:: dataTree.getRootData().getTree() == null; this is a programming bug!";
      throw new RuntimeException(_classStr+"::constructor:: dataTree.getRootData().getTree() == null; this is a programming bug!");
    }
  }
  public NodeFactory(
    org.eclipse.swt.widgets.Tree tree_,
    Tree<TreeData> dataTree_,
    File nodePath_,
    int level
  ) {
    _tree = tree_;
    _dataTree = dataTree_;
    _nodePath = nodePath_;
    _level = level;
    // Temp file creation is on by default, and the foreground color starts as null.
    _createTempFile = true;

    setNodeFgColor( null );
    setTempDirBasePath( Install.tempDir.getPath() );
  }
  public NodeFactory(
    org.eclipse.swt.widgets.Tree tree_,
    Tree<TreeData> dataTree_,
    TreeData nodeData,
    int level
  ) {
    // nodeData must be non-null. _treeData can only be set after this() returns, because this()
    // must come first.
    this( tree_, dataTree_, new File(nodeData.getFullPath()), level );
    _treeData = nodeData;
  }
  public NodeFactory(
    Tree<TreeData> dataTree_,
    TreeData nodeData
  ) {
    // The widget tree is taken from the root data, and the level is the depth of nodeData, as in
    // getImage.
    this( dataTree_.getRootData().getTree(), dataTree_, new File(nodeData.getFullPath()), nodeData.getPathInTreeNodes().size()-1 );
    _treeData = nodeData;
  }

  //***************************************************************************
  //* createNew -- method to create a new NodeFactory.
  //***************************************************************************
  public NodeFactory createNew(
    /*in*/     Object            classObj,
    /*in*/     org.eclipse.swt.widgets.Tree           tree_,
    /*in*/     Tree<TreeData> dataTree_,
    /*in*/     File              nodePath_,
    /*in*/     int               level
  ) {
	String            prefixStr        = "NodeFactory::createNew:: " ;  
    return new NodeFactory( tree_, dataTree_, nodePath_, level );
  }

  /**
  **  Method to initialize static members
  **/
  public static void initStaticMembers() {
    String prefixStr = "::initStaticMembers:: " ;

    boolean useGuiLog = true;
    if ( _outLog == null ) {
      _outLog = new Logger( useGuiLog, Logger.DISABLE_LOGGING, "NodeFactory" );
    }
    if ( _errLog == null ) {
      _errLog = new Logger( useGuiLog, Logger.MAX_LOG_LEVEL, "NodeFactory(Error)" );
    }
    // All six images are created together, and only the first is tested. Calling this again keeps
    // the existing images.
    if ( _imgDirRemote == null ) {
      String imagePathStr = Install.imagesDir.getPath()+File.separator+"tree_remote_folder.png";
      _imgDirRemote = new ImageResource( MainGui.display, imagePathStr );
      imagePathStr = Install.imagesDir.getPath()+File.separator+"tree_jes_icon.png";
      _imgDirJes = new ImageResource( MainGui.display, imagePathStr );
      imagePathStr = Install.imagesDir.getPath()+File.separator+"tree_folder_icon.png";
      _imgDirOther = new ImageResource( MainGui.display, imagePathStr );
      imagePathStr = Install.imagesDir.getPath()+File.separator+"fileImage-prog-5.png";
      _imgFileRemote = new ImageResource( MainGui.display, imagePathStr );
      // The three file images load the same path, but each is a separate ImageResource that
      // disposeImages disposes on its own.
      imagePathStr = Install.imagesDir.getPath()+File.separator+"fileImage-prog-5.png";
      _imgFileJes = new ImageResource( MainGui.display, imagePathStr );
      imagePathStr = Install.imagesDir.getPath()+File.separator+"fileImage-prog-5.png";
      _imgFileOther = new ImageResource( MainGui.display, imagePathStr );
    }

    // Read in treeLimit settings file

    _upperLim   = 300000;
    _lowerLim   = 8;
    _defaultLim = 10000;

    String settingsFile = Install.historyDir.getPath()+File.separator+Install.treeLimitSettings;
    // This relies on _outLog having been created above, so the logger setup must stay first.
    _outLog.println("::initStaticMembers:: :: settingsFile=="+settingsFile);

    try {
      _treeLimitSettings = new TeldaTor( settingsFile );
      validateSettings(_treeLimitSettings);
    }
    catch( FileNotFoundException ex ) {
      // A missing settings file is not an error; a default file is created in its place.
      createDefaultSettings( settingsFile );
    }
    catch( IOException ex ) {
      String msg = ex.getMessage();
      _errLog.println( prefixStr+"IOException: "+msg );
      TroubleWidget.open( _classStr+prefixStr+"IOException: "+msg );
      throw new RuntimeException("An unrecoverable error has occurred.");
    }
    catch( ParseException ex ) {
      String msg = ex.getMessage();
      _errLog.println( prefixStr+"ParseException: "+msg );
      TroubleWidget.open( _classStr+prefixStr+"ParseException: "+msg );
      throw new RuntimeException("An unrecoverable error has occurred.");
    }

  }


  public static int getUpperTreeLim() { return _upperLim; }

  public static int getLowerTreeLim() { return _lowerLim; }

  public static int getDefaultTreeLim() { return _defaultLim; }

  public static TeldaTor getTreeLimitSettings() { return _treeLimitSettings; }


  /**
  **  Validate the settings; i.e. be sure all of the values exist and are in the
  **  lower to upper range; If a value is not valid, it is set to default.
  **  
  **  If any part of the settings are changed, the entire file is written out
  **  again. The old values are first stored in a temporary file. The old values
  **  are saved to maintain the integrity of a nice clean settings file.
  **/
  private static void validateSettings(
    /*in*/  TeldaTor  treeLimitSettings
  ) {
    TreeMap<String,TeldaTor.MapData>   dataMap  = treeLimitSettings.getMap();
    String[]                  values              = new String[2];
    TeldaTor.MapData   mapData             = null;
    boolean                   errFlag             = false;
    boolean                   saveFlag            = false;
    try {
      for ( Map.Entry<String,TeldaTor.MapData> entry : dataMap.entrySet() ) {
        try {
          mapData = entry.getValue();
          // The values array is reused for every entry: values[0] holds the label and values[1]
          // the limit.
          values = SettingsHelper.getValues( values, mapData.data );
          int tLimit = Integer.parseInt( values[1] );
          // A limit of 0 skips the range check and is kept as is; it means no limit. Any other
          // value outside 8..300000 is replaced by the default in the in-memory map, so 5 or
          // 300001 both become 10000.
          if ( tLimit != 0 && ( tLimit < _lowerLim || tLimit > _upperLim) ) {
            // If the user gives a value outside of range, then put back the default
            values[1] = Integer.toString( _defaultLim );
            mapData.data = SettingsHelper.toString( values );
          }
        }
        catch( InvalidRValue ex ) {
          errFlag = true;
          _errLog.println("InvalidRValue caught: msg="+ex.getMessage());
          // Returning here still runs the finally block, so errFlag triggers the default settings
          // there; entries after the bad one are not checked.
          return;
        }
        catch( ParamStringException ex ) {
          errFlag = true;
          _errLog.println("ParamStringException caught: msg="+ex.getMessage());
          return;
        }
        catch( NumberFormatException ex ) {
          // A limit that is not an integer is set to the default, and the whole file is written
          // again in the finally block.
          saveFlag = true;
          _errLog.println("NumberFormatException caught: msg="+ex.getMessage());
          values[1] = Integer.toString( _defaultLim );
          mapData.data = SettingsHelper.toString( values );
        }
      }
    }
    finally {
      // createDefaultSettings replaces _treeLimitSettings and writes it through writeSettings,
      // which moves the bad file to the ".tmp" path named in this message.
      if ( errFlag ) {
        // When called from initStaticMembers, this is the same object as the treeLimitSettings
        // parameter.
        String settingsPath = _treeLimitSettings.getFilename();
        String settingsTmpPath = _treeLimitSettings.getFilename()+".tmp";
        String msg = "Errors were discovered in the tree limit settings file."
          + System.lineSeparator() + System.lineSeparator()
          + "Default settings will be used."
          + System.lineSeparator() + System.lineSeparator()
          + "The old values were stored in the following file: "
          + System.lineSeparator() + System.lineSeparator()
          + settingsTmpPath;
        _errLog.println(msg);
        createDefaultSettings( settingsPath );
        TroubleWidget.open(msg);
      }
      else if ( saveFlag ) {
        NodeFactory.writeSettings(_treeLimitSettings);
      }
    }
  }

  /**
  **  Create a default settings for the tree limits. This 
  **  would typically happen if the settings file does not
  **  exist or has errors.
  **  
  **  @param     fileName      Full path name of the settings file.
  **/
  private static void createDefaultSettings(
    String  fileName
  ) {
    TreeMap<String,TeldaTor.MapData> dataMap      = new TreeMap<String,TeldaTor.MapData>();
    _treeLimitSettings = new TeldaTor( fileName, dataMap );
    String[] values = new String[2];
    values[0] = "Main File Tree";
    values[1] = Integer.toString( _defaultLim );
    TeldaTor.MapData mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "MainFileTree", mapData );

    values[0] = "Document Tree";
    values[1] = Integer.toString( _defaultLim );
    mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "DocumentTree", mapData );

    values[0] = "File Selection Tree";
    values[1] = Integer.toString( _defaultLim );
    mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "SelectionTree", mapData );

    values[0] = "JES File Tree";
    values[1] = Integer.toString( _defaultLim );
    mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "JesTree", mapData );

    values[0] = "Results Tree";
    values[1] = Integer.toString( _defaultLim );
    mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "ResultsTree", mapData );

    values[0] = "Remote Time Stamp Compare Tree";
    // validateSettings accepts 0, so this entry keeps no limit after a reload.
    values[1] = Integer.toString( 0 );    // 0 for compare tree means no limit
    mapData = new TeldaTor.MapData( 0, SettingsHelper.toString(values) );
    dataMap.put( "TimeStampTree", mapData );

    NodeFactory.writeSettings(_treeLimitSettings);
  }


  /**
   * Write out the settings file to disk. The previous file is kept
   * as a ".tmp" copy.
   *
   * @param pfr settings to write
   */
  public static void writeSettings(
    /*in*/ TeldaTor pfr
  ) {
    try {
      String prefixStr = "::writeSettings:: " ;
      FileSystem fileSys      = FileSystems.getDefault();
      Path       settingsPath = fileSys.getPath( pfr.getFilename() );
      Path settingsTmpPath = fileSys.getPath(pfr.getFilename()+".tmp");
      //  Move the current file (created empty if missing) to the .tmp copy
      //  =================================================================
      try {
        // Creating an empty file when none exists gives the move below a source, so the first
        // write also leaves a ".tmp" file.
        if ( !Files.exists(settingsPath) ) {
          Files.createFile(settingsPath);
        }
        // REPLACE_EXISTING overwrites any earlier ".tmp", so only the most recent previous file is
        // kept.
        Files.move(settingsPath,settingsTmpPath,StandardCopyOption.REPLACE_EXISTING);
      }
      catch( IOException ex ) {
        String msg = ex.getMessage();
        _errLog.println( prefixStr+"IOException: "+msg );
        TroubleWidget.open( _classStr+prefixStr+"IOException: "+msg );
        throw new RuntimeException("An unrecoverable error has occurred.");
      }

      // The new content goes to the original path after the move. If writing fails, the previous
      // content is still in the ".tmp" file. The writer uses the platform default charset.
      try (
        FileOutputStream fileOut = new FileOutputStream(settingsPath.toString());
        OutputStreamWriter osWriter = new OutputStreamWriter(fileOut);
        BufferedWriter bufferedWriter = new BufferedWriter(osWriter);
      ) {
        pfr.writeSettings( bufferedWriter );
      }
      catch( IOException ex ) {
        String msg = ex.getMessage();
        _errLog.println( prefixStr+"IOException: "+msg );
        TroubleWidget.open( _classStr+prefixStr+"IOException: "+msg );
        throw new RuntimeException("An unrecoverable error has occurred.");
      }
    }
    catch( Throwable undeclared$ ) {
      throw rethrow$(undeclared$);
    }
  }

  /**
  **  Method to dispose of the image resources
  **/
  public static void disposeImages() {
    String prefixStr = "::disposeImages:: " ;
    try {
      // The log level is reset in the finally block even if a dispose throws. initStaticMembers
      // must have run first, or these fields are null.
      _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
      _outLog.println(prefixStr+"ENTER");
      _imgDirRemote.dispose();
      _imgDirJes.dispose();
      _imgDirOther.dispose();
      _imgFileRemote.dispose();
      _imgFileJes.dispose();
      _imgFileOther.dispose();
    }
    finally {
      _outLog.println(prefixStr+"EXIT");
      _outLog.resetCurrentLogLevel();
    }
  }

  /**
   * One static lock is shared by every NodeFactory and every tree.
   */
  public static Object getLockObj() {
    return _lockObj;
  }

  /**
   * This needs _treeData to be set, so it works only with the constructors that take a TreeData.
   * It tests the directory on disk through _nodePath, while getImage uses treeData.isDirectory().
   */
  private String getImagePathStr() {
    String nodeImagePathStr;
    if ( _nodePath.isDirectory() ) {
      if ( _treeData.getRemoteFlag() ) {
        nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_remote_folder.png";
      }
      else if ( _treeData.getIsJesPath() ) {
        if ( _level==0 ) {
          nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_folder_icon.png";
        }
        else {
          nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_jes_icon.png";
        }
      }
      else {
        nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_folder_icon.png";
      }
    }
    else {
      if ( _treeData.getRemoteFlag() ) {
        nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_child_icon.jpg";
      }
      else if ( _treeData.getIsJesPath() ) {
        nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_child_icon.jpg";
      }
      else {
        nodeImagePathStr = Install.imagesDir.getPath()+File.separator+"tree_child_icon.jpg";
      }
    }
    return nodeImagePathStr;
  }

  public Image getImage() {
    return NodeFactory.getImage(_treeData);
  }

  public static Image getImage(
    /*in*/   TreeData treeData
  ) {
    boolean isDir = treeData.isDirectory();
    // The level is the node depth counted from the root. A path of 3 nodes gives level 2, and the
    // root is at 0.
    int     level = treeData.getPathInTreeNodes().size()-1;
    Image   img;
    if ( isDir ) {
      if ( treeData.getRemoteFlag()) {
        img = _imgDirRemote.getResource();
      }
      else if ( treeData.getIsJesPath()) {
        // A JES directory at the top level uses the plain folder icon; deeper JES directories use
        // the JES icon.
        if (level == 0) {
          img = _imgDirOther.getResource();
        }
        else {
          img = _imgDirJes.getResource();
        }
      }
      else {
        img = _imgDirOther.getResource();
      }
    }
    else {
      if ( treeData.getRemoteFlag()) {
        img = _imgFileRemote.getResource();
      }
      else if ( treeData.getIsJesPath()) {
        // A JES entry at level 1 that is not a directory still shows the JES directory icon.
        if (level == 1) {
          img = _imgDirJes.getResource();
        }
        else {
          img = _imgFileJes.getResource();
        }
      }
      else {
        img = _imgFileOther.getResource();
      }
    }
    return img;
  }

  public org.eclipse.swt.widgets.Tree getTree() { return _tree; }
  public void setTree(org.eclipse.swt.widgets.Tree val) { _tree = val; }

  public Tree<TreeData> getDataTree() { return _dataTree; }
  public void setDataTree(Tree<TreeData> val) { _dataTree = val; }

  public TreeData getTreeData() { return _treeData; }

  public void setTreeItem(TreeItem val) { _treeItem = val; }
  public TreeItem getTreeItem() { return _treeItem; }

  public void setNodeFgColor(Color val) { _nodeFgColor = val; }
  public Color getNodeFgColor() { return _nodeFgColor; }

  public String getTempDirBasePath() { return _tempDirBasePath; }
  public void setTempDirBasePath(String val) { _tempDirBasePath = val; }

  public boolean getCreateTempFile() { return _createTempFile; }
  public void setCreateTempFile(boolean val) { _createTempFile = val; }

  public int getLevel() { return _level; }
  public File getNodePath() { return _nodePath; }

  public TreeItem createDirItem(
    /*in*/  TreeData              parentData
  ) {
    // _nodeFgColor may still be null if setNodeFgColor was never called with a color.
    return createDirItem( parentData, _nodeFgColor, false );
  }
  public TreeItem createDirItem(
    /*in*/  TreeData              parentData,
    /*in*/  boolean               expanded
  ) {
    return createDirItem( parentData, _nodeFgColor, expanded );
  }
  public TreeItem createDirItem(
    /*in*/  TreeData              parentData,
    /*in*/  int                   swtColor,  // SWT color constant
    /*in*/  boolean               expanded
  ) {
    // swtColor is an SWT system color constant. The color comes from the display and must not be
    // disposed. Storing the constant in _treeData lets the item color be derived again; _treeData
    // must be set.
    Color fg = MainGui.display.getSystemColor(swtColor);
    _treeData.setItemColor(swtColor);
    return createDirItem( parentData, fg, expanded );
  }
  public TreeItem createDirItem(
    /*in*/  TreeData              parentData,
    /*in*/  int                   swtColor,  // SWT color constant
    /*in*/  boolean               expanded,
    /*in*/  boolean               findLoc
  ) {
    Color fg = MainGui.display.getSystemColor(swtColor);
    _treeData.setItemColor(swtColor);
    return createDirItem( parentData, fg, expanded, findLoc );
  }

  public TreeItem createDirItem(
    /*in*/  TreeData  parentData,
    /*in*/  Color     foregroundColor,    // color for TreeItem
    /*in*/  boolean   expanded
  ) {
    // The Color overload without findLoc always passes true.
    return createDirItem( parentData, foregroundColor, expanded, true );
  }


	public TreeItem createDirItem(
			TreeData parentData,
			Color foregroundColor,
			boolean expanded,
			boolean findLoc)
	{
		// <debug>
		final String prefixStr = "::createDirItem:: ";
		// </debug>

		File filePath = _nodePath;
		TreeData treeData = _treeData;
		int loc = 0;
		TreeItem treeItem = null;

		// Callers must have set _treeData and its tree path first, normally through
		// createDirNodeData. getLast on the path supplies the visible item text.
		String nodeName = treeData.getPathInTreeNodes().getLast();

		if ( findLoc == true )
		{
			// the new insertion point must deal only
			// with directories
			if ( parentData == null )
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);

				// A negative location from findInsertLoc means an equal entry already exists under
				// this parent, so a duplicate is refused rather than inserted.
				if ( loc < 0 )
				{
					String msg = "::createDirItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(_tree, SWT.NONE, loc);

			}
			else
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);
				
				if ( loc < 0 )
				{
					String msg = "::createDirItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE, loc);
			}
		}
		else
		{
			if ( parentData == null )
				treeItem = new TreeItem(_tree, SWT.NONE);
			else
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE);
		}

		treeData.setTreeItem(treeItem);

		treeData.setMainShell(_tree.getShell());
		treeData.setTree(_tree);
		
		treeItem.setData(treeData);

		_treeItem = treeItem;

		// NOTE (See TreeData.java):
		// ItemColor field:
		// ----------------
		// * A negative value indicates that the tree item
		//   foregroundColor should be used.
		//
		// * A non-negative value that is greater than
		//   zero implies that the item has one of
		//   the standard system colors.

		if ( _treeData.getItemColor() < 0 && foregroundColor != null )
		{
			treeItem.setForeground(foregroundColor);
		}
		else if ( _treeData.getItemColor() > 0 )
		{
			Color fg = MainGui.display.getSystemColor(_treeData.getItemColor());
			treeItem.setForeground(fg);
		}

		treeItem.setText(nodeName);

		// This call does not fires an expand event
		treeItem.setExpanded(expanded);

		// Synchronize the TreeData instance
		// containing  the isExpanded field if necessary
		_treeData.setExpanded(expanded);

		treeItem.setImage(getImage());

		// Set a Dispose Listener to remove the data object when the
		// node item is Disposed.
		treeItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event)
					{
						// The listener reads the _treeItem field, not the local variable, so it
						// clears whatever item this factory created last.
						_treeItem.setData(null);
					}
				});

		// The first element in the tree will display a Tool Tip Window.
		if ( _level == 0 )
		{
			int count = _tree.getItemCount();
			// The tooltip opens only when this level 0 item is the only one in the tree, that is,
			// the first top-level directory added.
			if ( count == 1 )
			{
				// this should only be called for the first top level
				// directory
				ToolTipHandler tipHandler =
						new ToolTipHandler(_tree.getShell(), _tree, treeItem);
				tipHandler.toolTipOpen();
			}
		}	// end if

		return treeItem;
	}


	public TreeItem createFileItem(TreeData parentData)
	{
		return createFileItem(parentData, true);
	}	// end createFileItem(TreeData)


	public TreeItem createFileItem(TreeData parentData, boolean findLoc)
	{
		// <debug>
		final String prefixStr = "::createFileItem:: ";
		// </debug>

		_outLog.println(prefixStr + "ENTER");
		// <debug>
		_outLog.println(prefixStr + "findLoc==" + findLoc);
		// </debug>

		if ( parentData == null )
		{
			throw new RuntimeException
			("createFileItem:: detected parentData == null; This is a bug; EXIT");
		}

		TreeData treeData = _treeData;
		File filePath = _nodePath;
		int loc = 0;
		TreeItem treeItem = null;

		String nodeName = treeData.getPathInTreeNodes().getLast();

		if ( findLoc == true )
		{
			if ( parentData == null )
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);

				if ( loc < 0 )
				{
					String msg = "::createFileItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(_tree, SWT.NONE, loc);
			}
			else
			{
				// find correct insertion location
				loc = findInsertLoc((FolderData)parentData, _treeData);
				
				if ( loc < 0 )
				{
					String msg = "::createFileItem:: inserting duplicate found; duplicate ="
							+ _treeData.toStringDebug();
					
					throw new RuntimeException(msg);
				}
				
				treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE, loc);
			}
		}
		else
		{
			// Without findLoc the item is appended at the end of the parent's children, with no
			// duplicate check.
			treeItem = new TreeItem(parentData.getTreeItem(), SWT.NONE);
		}

		_treeItem = treeItem;
		treeData.setTreeItem(treeItem);
		treeData.setMainShell(_tree.getShell());
		treeData.setTree(_tree);
		treeItem.setData(treeData);

		// Determine the last modified timestamp
		long time_inmilliseconds = filePath.lastModified();
		String date = null;
		// The timestamp is always shown in US/Central, whatever the local zone of the machine.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		calendar.setTimeInMillis(time_inmilliseconds);
		sdf.setTimeZone(calendar.getTimeZone());

		date = sdf.format(calendar.getTime());

		// If the file does not exist, the time stamp is set to zero.
		// which would otherwise display as a bogus date near the epoch

		if (time_inmilliseconds == 0L)
			date = "0000-00-00 00:00:00";

		// In the "Located Files" view, a file item shows the first line of the file's contents
		// instead of its name and date, and gets no image.
		if (parentData.getTree().getColumn(0).getText().equals("Located Files"))
		{
			// Ignore .txt files in a grep
			if ( nodeName.endsWith(".txt") )
			{
				// .txt results are dropped: the item is disposed and null is returned, so callers
				// must handle a null item.
				treeItem.dispose();
				return null;
			}

			FileServiceLoadArgs myargs = FileService.loadFileArrayList(_tree.getShell(), treeData.getFullPath(), true);
			// The loaded file must yield at least one line; get(0) on an empty list throws
			// IndexOutOfBoundsException.
			String temp_line = myargs.lineList.get(0);
			treeItem.setText(new String[]{temp_line, ""});
		}
		else
		{
			// Set the text string unique to this item
			treeItem.setText(new String[]{nodeName, date});
			treeItem.setImage(getImage());
		}

		// Set a Dispose Listener to remove the data object when the
		// node item is Disposed.
		treeItem.addDisposeListener(
				new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent event)
					{
						_treeItem.setData(null);
					}
				});

		// NOTE (See TreeData.java):
		// ItemColor field:
		//
		// * A negative value indicates that the tree item
		//   foregroundColor should be used.
		//
		// * A non-negative value that is greater than
		//   zero implies that the item has one of
		//   the standard system colors.

		if ( _treeData.getItemColor() > 0 )
		{
			Color fg = MainGui.display.getSystemColor(_treeData.getItemColor());
			treeItem.setForeground(fg);
		}

		_outLog.println(prefixStr + "EXIT");

		return treeItem;
	}

	public TreeData createFileNodeData(
			TreeData parentData)
	{
		// <debug>
		final String prefixStr = "::createfileNodeData:: ";
		// </debug>

		synchronized ( _lockObj )
		{
			File filePath = _nodePath;

			// <debug>
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			if (filePath.isDirectory() )
			{
				// <debug>
				_outLog.println(prefixStr +
						"filePath is directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isDirectory() == true; EXIT");
				// </debug>

				return null;
			}

			// For now, assuming all LPAR nodes are directories,
			// never node log files.

			if ( parentData == null )
			{
				// <debug>
				_outLog.println
				(prefixStr + "parentData == null; " +
						"files are not allowed at level zero; EXIT");
				// </debug>

				return null;
			}

			// Only folders can hold children; a file parent means the caller passed the wrong
			// node.
			if ( parentData.isFile() )
			{
				throw new RuntimeException
				(prefixStr + "detected parentData.isFile() == true; " +
						"This is a bug; EXIT");
			}

			TreeData xmlData = new XMLData(filePath);

			// TreeData is the super class of XMLData
			_treeData = xmlData;

			TreePathType pathType = createTreePathType(filePath.getPath());
			xmlData.setIsFileSysPath(pathType.isFileSys);
			xmlData.setIsJesPath(pathType.isJes);
			xmlData.setRemoteFlag(pathType.isRemote);

			// Determine the location of this file in the tree.
			TreePath treePath = new TreePath(parentData.getPathInTreeNodes());
			// Add the simple file name to the current parent path.
			treePath.addLast( filePath.getName() );
			xmlData.setPathInTree(treePath);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					xmlData.getPathInTreeNodes().toString());
			// </debug>

			xmlData.setTempFullPath(getTempDirBasePath() + File.separator + xmlData.getPathInTree() + ".saved");

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);
			// set each local tree containing a link to this BTree Tree node.
			_treeData.setTreeNode(trNode);

			// Create a node link for this BTree Tree node.
			parentData.getTreeNode().addNode(trNode);

			// Determine the last modified timestamp
			long time_inmilliseconds = filePath.lastModified();

			xmlData.setTimeStamp(time_inmilliseconds);

			// Determine if a remote zFs Unix file is requested.

			if ( xmlData.getRemoteFlag() == true )
			{
				// we expect the node name is the lparName
				if ( parentData.getPathInTreeNodes().size() > 0 )
				{
					// A remote file's library is its parent's last path element wrapped in single
					// quotes. A parent path ending in "PROD" gives "'PROD'". An empty parent path
					// falls back to "''".
					String remoteLibrary =
							"'" + parentData.getPathInTreeNodes().getLast() +
							"'";
					xmlData.setRemoteLibrary(remoteLibrary);
				}
				else
				{
					// <debug>
					_outLog.println
					(prefixStr + "WARNING: parentData.getPathInTreeNodes().size()==0; " +
							"is this a bug??");
					// </debug>
					xmlData.setRemoteLibrary("''");
				}
			}
			else // xmldata != remote
			{
				xmlData.setRemoteLibrary("''");
			}

			// Initialize the Shell field
			xmlData.setItemShell(null);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// replaceAll takes a regex, but "#archive#" has no metacharacters, so it matches
			// literally. Example: "/logs/archive/a.xml" becomes "#logs#archive#a.xml" and then
			// "#logs#a.xml"; the two differ, so the archive flag is true. The match is
			// case-sensitive, so "Archive" leaves the strings equal and the flag false.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.

			xmlData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			return xmlData;
		}	// end synchronized
	}	// end createFileNodeData(TreeData)


	public TreeData createDirNodeData(
			FolderData parentData,
			String tempFullPathStr,	// might not be created yet
			boolean useZeroTimeStamp)
	{
		// <debug>
		final String prefixStr = "::createDirNodeData:: ";
		// </debug>

		_outLog.println(prefixStr + "ENTER");
		_outLog.println(prefixStr + "tempFullPathStr==" + tempFullPathStr);

		synchronized ( _lockObj )
		{
			File filePath = _nodePath;

			// <debug>
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			// If this file is not a directory, then throw it away.
			if ( filePath.isFile() )
			{
				// <debug>
				_outLog.println
				(prefixStr +
						"filePath is not a working directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isFile() == true; EXIT");
				// </debug>

				return null;
			}

			// treeData contains the information needed to
			// populate an individual TreeItem node
			// NOTE:  _treeData must be set for
			// BigTree to work correctly.
			FolderData treeData = null;

			// -------------------------------------------+
			// Detect the node type for a dir object      |
			// _level==1 is a LPAR name normally,         |
			// _level==0 is the root path                 |
			// _level==2 is a direct path to log files    |
			// -------------------------------------------+

			// Record if the path is a file system path and also whether
			// it maps to a remote file or directory.
			TreePathType pathType = createTreePathType(filePath.getPath());

			// Only a JES path at level 1 becomes an InertJesTreeData; every other directory is an
			// InertTreeData.
			if ( pathType.isJes == true )
			{
				// Level 1 is a good automatic candidate for a JES Tree

				if ( _level == 1 )
				{
					// FolderData is the super class of InertJesTreeData
					treeData = new InertJesTreeData(filePath);
				}
				else
				{
					// FolderData is the super class of InertTreeData
					treeData = new InertTreeData(filePath);
				}
			}
			else	// path is not JES
			{
				treeData = new InertTreeData(filePath);
			}

			// Set the reference pointer.
			// NOTE: treeData is a child of currentTreeData.
			_treeData = treeData;

			treeData.setIsFileSysPath(pathType.isFileSys);
			treeData.setIsJesPath(pathType.isJes);
			treeData.setRemoteFlag(pathType.isRemote);

			// determine the path in the tree and set it
			TreePathType tempPathType =
					createTreePathType(getTempDirBasePath(), tempFullPathStr);

			// A null pathInTree means tempFullPathStr does not lie under the temp base path, so no
			// tree position can be derived and construction stops.
			if ( tempPathType.pathInTree == null )
			{
				String msg =
						"::createDirNodeData:: tempFullPathStr is not contained " +
								"in the temporary base path:" + System.lineSeparator() +
								System.lineSeparator() + getTempDirBasePath() +
								System.lineSeparator() + System.lineSeparator() +
								"tempFullPathStr="
								+ tempFullPathStr + System.lineSeparator() +
								System.lineSeparator() + "This is a programming bug!";

				_outLog.println(msg);

				throw new RuntimeException(msg );
			}

			treeData.setPathInTree(tempPathType.pathInTree);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					treeData.getPathInTreeNodes().toString());
			// </debug>

			treeData.setTempFullPath(tempFullPathStr);

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);

			// set each local tree containing a link to this BTree Tree node.
			_treeData.setTreeNode(trNode);

			// Create a node link for this BTree Tree node.
			// Special case for top level.
			if ( parentData == null )
				_dataTree.addNode(trNode);
			else
				parentData.getTreeNode().addNode(trNode);

			((FolderData)_treeData).setComparator(new NameCompareAsc());

			// Determine the last modified timestamp
			if ( useZeroTimeStamp == true )
			{
				treeData.setTimeStamp(0L);
			}
			else
			{
				treeData.setTimeStamp(filePath.lastModified());
			}

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// Same archive test as for files. A path component named exactly "archive", bounded by
			// separators on both sides, sets the flag. A path that starts with "archive" and has
			// no leading separator does not.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.
			treeData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			// Initialize the Shell instance to null.
			treeData.setItemShell(null);

			// Determine if a remote zFs Unix file is requested.

			if ( treeData.getRemoteFlag() == true )
			{
				// we only set the remote library if we have a level one node
				if ( _level == 0 )
				{
					treeData.setRemoteLibrary( "''" );
				}
				else
				{
					// A remote directory uses its own last path element, quoted, where a remote
					// file uses its parent's. Level 0 directories always get "''".
					String remoteLibrary =
							"'" + treeData.getPathInTreeNodes().getLast() +
							"'";
					treeData.setRemoteLibrary(remoteLibrary);
				}
			}
			else
			{
				treeData.setRemoteLibrary( "''" );
			}	// treeData.getRemoteFlag() == true

			// Sort settings (date, size, type, descending) are inherited from the parent folder so
			// children sort the same way; top-level folders start with all of them off.
			if ( parentData != null )
			{
				// <debug>
				_outLog.println(prefixStr + "parentData != null");
				// </debug>

				treeData.setDateSequence(parentData.getDateSequence());
				treeData.setDscendingOrder(parentData.getDscendingOrder());
				treeData.setSizeSequence(parentData.getSizeSequence());
				treeData.setTypeSequence(parentData.getTypeSequence());
			}
			else
			{
				// <debug>
				_outLog.println(prefixStr + "parentData == null");
				// </debug>

				treeData.setDateSequence(false);
				treeData.setDscendingOrder(false);
				treeData.setSizeSequence(false);
				treeData.setTypeSequence(false);
			}

			// Has to be done here after _treeData is set.
			if ( _createTempFile )
			{
				createDirOnDevice(tempFullPathStr);
			}

			_outLog.println(prefixStr + "EXIT");

			return treeData;

		}	// end synchronized
	}	// end createDirNodeData(FolderData,String,boolean)


	// This routine creates only the object only.
	public static TreeData createFileNodeDataSimple
	(TreeData parentData,
			File filePath,
			String tempDirBasePath)
	{
		// <debug>
		final String prefixStr = "::createFileNodeDataSimple:: ";
		// </debug>

		try
		{
			// Logging is lowered for the whole call and restored in the finally block, which also
			// runs on the early null return or on an exception.
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);

			_outLog.println(prefixStr + "ENTER");

			// <debug>
			_outLog.println(prefixStr + "parentData==" + parentData.toString());
			_outLog.println(prefixStr + "parentData.getPathInTree()==" +
					parentData.getPathInTree());
			_outLog.println(prefixStr + "parentData.getPathInTreeNodes().size()==" +
					parentData.getPathInTreeNodes().size());
			_outLog.println(prefixStr + "tempDirBasePath==" + tempDirBasePath);
			_outLog.println(prefixStr + "filePath=" + filePath);
			// </debug>

			if ( filePath.isDirectory() )
			{
				// <debug>
				_outLog.println(prefixStr +
						"filePath is directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isDirectory() == true; EXIT");
				// </debug>

				return null;
			}

			// Unlike createFileNodeData, this static variant never touches _treeData or any lock
			// and does not link the new TreeNode into the parent. The caller must attach it.
			TreeData xmlData = new XMLData(filePath);

			TreeNode<TreeData> tnode = new TreeNode<TreeData>(xmlData);

			xmlData.setTreeNode(tnode);

			TreePathType pathType = createTreePathType(filePath.getPath());

			xmlData.setIsFileSysPath(pathType.isFileSys);
			xmlData.setIsJesPath(pathType.isJes);
			xmlData.setRemoteFlag(pathType.isRemote);

			// Determine the location of this file in the tree.
			TreePath treePath = new TreePath(parentData.getPathInTreeNodes());
			// Add the simple file name to the current parent path.
			treePath.addLast( filePath.getName() );
			xmlData.setPathInTree(treePath);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					xmlData.getPathInTreeNodes().toString());
			// </debug>

			xmlData.setTempFullPath(tempDirBasePath + File.separator + xmlData.getPathInTree() + ".saved");

			long time_inmilliseconds = filePath.lastModified();

			xmlData.setTimeStamp(time_inmilliseconds);

			// Determine if a remote zFs Unix file is requested.

			if ( xmlData.getRemoteFlag() == true )
			{
				// we expect the node name is the lparName
				if ( parentData.getPathInTreeNodes().size() > 0 )
				{
					String remoteLibrary =
							"'" + parentData.getPathInTreeNodes().getLast() + "'";

					xmlData.setRemoteLibrary(remoteLibrary);
				}
				else
				{
					// <debug>
					_outLog.println
					(prefixStr + "WARNING: parentData.getPathInTreeNodes().size()==0; " +
							"is this a bug??");
					// </debug>

					xmlData.setRemoteLibrary("''");
				}
			}
			else // xmldata != remote
			{
				xmlData.setRemoteLibrary("''");
			}

			// Initialize the Shell field
			xmlData.setItemShell(null);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			// Same archive test as the instance methods: only a whole lowercase "archive" path
			// component changes the string and sets the flag.
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.

			xmlData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			return xmlData;
		}
		finally
		{
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}	// end createFileNodeDataSimple(TreeData,File,String)


		// This routine creates only the object only.
	public static TreeData createDirNodeDataSimple
	(TreeData parentData,
			File filePath,
			String tempFullPathStr,
			int level,
			String tempDirBasePath)
	{
		// <debug>
		final String prefixStr = "::createDirNodeDataSimple:: ";
		// </debug>

		try
		{
			// Same log level handling as createFileNodeDataSimple: lowered on entry, reset in
			// finally.
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);

			_outLog.println(prefixStr + "ENTER");
			_outLog.println(prefixStr + "tempFullPathStr==" + tempFullPathStr);
			_outLog.println(prefixStr + "tempDirBasePath==" + tempDirBasePath);

			// If this file is not a directory, then throw it away.
			if ( filePath.isFile() )
			{
				// <debug>
				_outLog.println
				(prefixStr +
						"filePath is not a working directory; filePath=" +
						filePath);

				_outLog.println
				(prefixStr + "filePath.isFile() == true; EXIT");
				// </debug>

				return null;
			}

			// treeData contains the information needed to
			// populate an individual TreeItem node
			FolderData treeData = null;

			// -------------------------------------------+
			// Detect the node type for a dir object      |
			// level==1 is a LPAR name normally,         |
			// level==0 is the root path                 |
			// level==2 is a direct path to log files    |
			// -------------------------------------------+

			// Record if the path is a file system path and also whether
			// it maps to a remote file or directory.
			TreePathType pathType = createTreePathType(filePath.getPath());

			if ( pathType.isJes == true )
			{
				// Level 1 is a good automatic candidate for a JES Tree

				if ( level == 1 )
				{
					// FolderData is the super class of InertJesTreeData
					treeData = new InertJesTreeData(filePath);
				}
				else
				{
					// FolderData is the super class of InertTreeData
					treeData = new InertTreeData(filePath);
				}
			}
			else	// path is not JES
			{
				treeData = new InertTreeData(filePath);
			}

			treeData.setIsFileSysPath(pathType.isFileSys);
			treeData.setIsJesPath(pathType.isJes);
			treeData.setRemoteFlag(pathType.isRemote);

			// Create a new BTree Tree node.
			// Note we have to call the TreeData's super class here:
			TreeNode<TreeData> tnode = new TreeNode<TreeData>(treeData);

			// set each local tree containing a link to this BTree Tree node.
			treeData.setTreeNode(tnode);

			// determine the path in the tree and set it
			TreePathType tempPathType =
					createTreePathType(tempDirBasePath, tempFullPathStr);

			if ( tempPathType.pathInTree == null )
			{
				String msg =
						"::createDirNodeDataSimple:: tempFullPathStr is not contained "
								+ "in the temporary base path:"
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "tempDirBasePath==" + tempDirBasePath
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "tempFullPathStr==" + tempFullPathStr
								+ System.lineSeparator()
								+ System.lineSeparator()
								+ "This is a programming bug!";
				_outLog.println(msg);

				throw new RuntimeException(msg );
			}

			treeData.setPathInTree(tempPathType.pathInTree);

			// <debug>
			_outLog.println(prefixStr + "treeData.getPathInTreeNodes()=" +
					treeData.getPathInTreeNodes().toString());
			// </debug>

			treeData.setTempFullPath(tempFullPathStr);

			treeData.setComparator(new NameCompareAsc());

			// Determine the last modified timestamp
			long time_inmilliseconds = filePath.lastModified();

			// Always the real modification time; there is no zero timestamp option in this
			// variant.
			treeData.setTimeStamp(time_inmilliseconds);

			// Set the archive flag.
			String temp_name1 = filePath.toString();

			// Replace the file separator with the pound symbol.
			// The pound symbol is used as the element separator
			temp_name1 = temp_name1.replace(File.separatorChar, '#');

			String temp_name2 = temp_name1;

			String archive = "#archive#";
			temp_name2 = temp_name2.replaceAll(archive, "#");

			// If we do nothing, temp_name1 should not match temp_name2
			// if the the archive string is contained in temp_name1.
			treeData.setArchiveFlag(!temp_name1.equalsIgnoreCase(temp_name2));

			// Initialize the Shell instance to null.
			treeData.setItemShell(null);

			// Determine if a remote zFs Unix file is requested.

			if ( treeData.getRemoteFlag() == true )
			{
				// we only set the remote library if we have a level one node
				if ( level == 0 )
				{
					treeData.setRemoteLibrary( "''" );
				}
				else
				{
					String remoteLibrary =
							"'" + treeData.getPathInTreeNodes().getLast() +
							"'";
					treeData.setRemoteLibrary(remoteLibrary);
				}
			}
			else
			{
				treeData.setRemoteLibrary( "''" );
			}	// treeData.getRemoteFlag() == true

			return treeData;
		}
		finally
		{
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}	// end createDirNodeDataSimple(TreeData,File,String,int,String)

	// == NOTE the name-stub should be at the last element of the parentData.pathInTree!! ===
	public TreeData createDirLinkData(TreeData parentData, TreeData refData) {
		String prefixStr = "::createLinkData:: ";
		synchronized (_lockObj) {
			// The link must point at a real node, never at another link.
			if (refData.getIsLink()) {
				_errLog.println("::createLinkData:: refData argument canot be a link type.");
				throw new RuntimeException("NodeFactory::::createLinkData:: refData argument cannot be a link type.  This is a programming Bug!");
			}

			// File nodes are linked through createFileLinkData; this method only copies Inert tree
			// types.
			if (refData instanceof XMLData) {
				String msg =
						"::createLinkData:: Debug message:" + System.lineSeparator() +
						"refData instanceof XMLData is an error"+System.lineSeparator() +
						"refData==" + refData.toString() +
						System.lineSeparator()+System.lineSeparator();
				msg += StackTrace.toString(new Exception(msg));
				_errLog.println(msg);
				throw new RuntimeException(msg);
			}

			TreeData newData = null;

			TreePathType pathType = createTreePathType(refData.getFullPath());
			// The copy keeps the reference's concrete type: a JES path at _level 1 becomes
			// InertJesTreeData, anything else InertTreeData. A refData of another class fails the
			// cast.
			if (pathType.isJes) {
				if (_level==1)
					newData = new InertJesTreeData( (InertJesTreeData) refData);
				else
					newData = new InertTreeData( (InertTreeData) refData );
			} else {
				newData = new InertTreeData( (InertTreeData) refData );
			}

			_treeData = newData;
			_treeData.setIsLink(true);
			// With no parent the link gets a one-node path (the reference's last name) and is
			// added at the tree's top level. Otherwise that name is appended to the parent's path.
			if (parentData == null) {
				TreePath pathInTree = new TreePath(refData.getPathInTreeNodes().getLast());
				newData.setPathInTree(pathInTree);
			} else {
				TreePath pathInTree = new TreePath(parentData.getPathInTree());
				pathInTree.addLast(refData.getPathInTreeNodes().getLast());
				newData.setPathInTree(pathInTree);
			}

			_outLog.println("::createLinkData:: treeData.getPathInTreeNodes()="+newData.getPathInTreeNodes().toString());

			TreeNode<TreeData> trNode = new TreeNode<TreeData>(_treeData);
			_treeData.setTreeNode(trNode);

			if (parentData == null) {
				_dataTree.addNode(trNode);
			} else {
				parentData.getTreeNode().addNode(trNode);
			}

			((FolderData)_treeData).setComparator(new NameCompareAsc());

			return newData;
		}
	}
	// == NOTE the name-stub should be at the last element of the parentData.pathInTree!! ===
	public TreeData createFileLinkData(TreeData parentData, TreeData refData) {
		String prefixStr = "::createFileLinkData:: ";
		synchronized (_lockObj) {
			if (refData.getIsLink()) {
				_errLog.println("::createFileLinkData:: refData argument canot be a link type.");
				throw new RuntimeException("NodeFactory::::createFileLinkData:: refData argument cannot be a link type.  This is a programming Bug!");
			}
			// Only files are linked here. Directories, and files without a parent folder, return
			// null and add nothing to the tree.
			if (refData.isDirectory()) {
				_outLog.println("::createFileLinkData:: refData is a directory; refData.getFullPath()="+refData.getFullPath());
				_outLog.println("::createFileLinkData:: refData is a directory == true; EXIT");
				return null;
			}
			if (parentData == null) {
				_outLog.println("::createFileLinkData:: parentData == null; files are not allowed at level zero; EXIT");
				return null;
			}
			if (parentData.isFile()) {
				throw new RuntimeException("::createFileLinkData:: detected parentData.isFile() == true; This is a bug; EXIT");
			}

			// refData must be an XMLData, or this cast throws ClassCastException.
			TreeData xmlData = new XMLData((XMLData)refData);
			_treeData = xmlData;
			_treeData.setIsLink(true);

			TreePath pathInTree = new TreePath(parentData.getPathInTree());
			pathInTree.addLast(refData.getPathInTreeNodes().getLast());
			xmlData.setPathInTree(pathInTree);

			_outLog.println("::createFileLinkData:: xmlData.getPathInTreeNodes()="+xmlData.getPathInTreeNodes().toString());

			TreeNode<TreeData> trNode = new TreeNode<TreeData>(xmlData);
			xmlData.setTreeNode(trNode);

			if (parentData == null) {
				_dataTree.addNode(trNode);
			} else {
				parentData.getTreeNode().addNode(trNode);
			}

			return xmlData;
		}
	}

	//===================================================================

	public static void refreshNode(TreeNode<TreeData> trNode) {
		// The count of refreshed nodes is discarded.
		refreshNode(trNode.getData());
	}

	/**
	 * Returns 1 if the node was refreshed, or 0 if it is null or deleted.
	 */
	public static int refreshNode(TreeData treeData) {
		String prefixStr = "::refreshNode:: ";

		ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
		treeDataList.add(treeData);

		return refreshNodes(treeDataList);
	}

	//===================================================================

	public static void refreshNodeAndLinks(TreeData treeData) {
		String prefixStr = "::refreshNodeAndLinks:: ";

		ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
		treeDataList.add(treeData);

		ArrayList<TreeData> validList = new ArrayList<TreeData>(1);

		refreshNodesAndLinks(treeDataList, validList);
	}

	//===================================================================
	/**
	 * Returns the display info of a node: its name and its stored time stamp formatted as a date.
	 */
	public ArrayList<String> getRefreshInfo(TreeData treeData) {
		String prefixStr = "::getRefreshInfo:: ";
		_outLog.println("::getRefreshInfo:: ENTER");

		// Timestamps are always rendered in US/Central time with a US-locale 24-hour pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		sdf.setTimeZone(calendar.getTimeZone());

		long timeInMillis = treeData.getTimeStamp();

		calendar.setTimeInMillis(timeInMillis);

		ArrayList<String> dateList = new ArrayList<String>();

		String date = sdf.format(calendar.getTime());
		// A zero stamp is shown as all zeros instead.
		if (timeInMillis == 0L) date = "0000-00-00 00:00:00";  // == Bogus date implies that no file exists

		// Returned list is {last path name, date}, the column order passed to TreeItem.setText.
		dateList.add(treeData.getPathInTreeNodes().getLast());
		dateList.add(date);

		_outLog.println("::getRefreshInfo:: EXIT");
		return dateList;
	}
	//===================================================================
	/**
	 * For a XMLData refresh its link if it is a file--not a directory (--derived from InertTreeData).  "this" is assumed to be a file
	 * when link isn't a folder type
	 */
	public void guiRefreshLink(TreeData treeData, ArrayList<String> linkInfo) {
		String[] tmpInfo = new String[0];
		// Passing a zero-length array makes toArray allocate a String[] of the list's exact size.
		tmpInfo = linkInfo.toArray(tmpInfo);
		guiRefreshLink(treeData, tmpInfo);
	}

	/**
	 * For a XMLData refresh its link if it is a file--not a directory (--derived from InertTreeData).  "this" is assumed to be a file
	 * when link isn't a folder type
	 */
	public void guiRefreshLink(TreeData treeData, String[] linkInfo) {
		String prefixStr = "::guiRefreshLinks:: ";
		_outLog.println("::guiRefreshLinks:: ENTER");
		_outLog.println("::guiRefreshLinks:: fullPath="+treeData.getFullPath());

		TreeItem treeItem = treeData.getTreeItem();
		// A node not shown, or whose widget is already disposed, is silently skipped.
		if ((treeItem == null) || treeItem.isDisposed()) return;
		if (treeData instanceof XMLData) {
			_outLog.println("::guiRefreshLinks:: instanceof XMLData");
			treeItem.setText(linkInfo);
		}
		else
			_outLog.println("::guiRefreshLinks:: not instanceof anything");

		_outLog.println("::guiRefreshLinks:: EXIT");
	}

	/**
	 * Refreshes the displayed name and date of each given link node on the UI thread.
	 */
	public static void refreshLinks(ArrayList<TreeNode<TreeData>> linkDataList) {
		String prefixStr = "::refreshLinks:: ";
		try {
			// The log level is lowered for this call only; the finally block restores it even when
			// a refresh throws.
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::refreshLinks:: ENTER");

			_outLog.println("::refreshLinks:: linkDataList.size()=="+linkDataList.size());

			synchronized(_lockObj) {
				// Dates are gathered before switching to the UI thread. Both loops skip null
				// entries in the same order, so the n-th non-null node gets the n-th date list.
				final ArrayList<ArrayList<String>> dateList = new ArrayList<ArrayList<String>>();
				for (TreeNode<TreeData> elem : linkDataList) {
					if (elem != null) {
						_outLog.println("::refreshLinks:: element: isLink=="+elem.getData().getIsLink());
						TreeControl treeCtrl = (TreeControl) elem.getTree().getData();

						ArrayList<String> dateInfo = treeCtrl.getFactory().getRefreshInfo(elem.getData());
						dateList.add(dateInfo);
					} else {
						_outLog.println("::refreshLinks:: element: isLink==null condition");  // === ???? how can this occur?
					}
				}

				MainGui.display.syncExec(new Runnable() {
					@Override
					public void run() {
						int cnt = 0; // dateInfo cnt must be in the same order as the non-null elements of linkDataList
						for (TreeNode<TreeData> elem :
							linkDataList) {
							if (elem == null) continue;
							TreeControl treeCtrl = (TreeControl) elem.getTree().getData();

							String msg = "";
							for (String elemX :
								dateList.get(cnt)) {
								msg += elemX + "   ";
							}
							_outLog.println("::refreshLinks:: msg==" + msg);
							treeCtrl.getFactory().guiRefreshLink(elem.getData(), dateList.get(cnt++));
						}
					}
				});
			}
		} finally {
			_outLog.println("::refreshLinks:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	//===================================================================

	public static int refreshNodes(ArrayList<TreeData> treeDataList) {
		ArrayList<TreeData> validList = new ArrayList<TreeData>(treeDataList.size());
		// Only a starting capacity; the list starts empty, so each date appended below lines up by
		// index with the same entry of validList.
		ArrayList<String> dateList = new ArrayList<String>(validList.size());  // == holds the dates for the corresponding element of the validList
		return refreshNodes(treeDataList, validList, dateList);
	}

	/**
	 * Assumes that the treeNodes represent file type nodes.
	 * @return the number of non-null, non-deleted nodes;
	 */
	public static int refreshNodes(ArrayList<TreeData> treeDataList, ArrayList<TreeData> validList, ArrayList<String> dateList) {
		String prefixStr = "::refreshNodes:: ";
		synchronized(_lockObj) {
			for (TreeData elem : treeDataList) {
				if ((elem == null) || (elem.isDeleted())) continue;
				validList.add(elem);
			}

			final int len = validList.size();
			// With nothing left after filtering, no timestamp is touched and no UI work is queued.
			if (len < 1) {
				_outLog.println("::refreshNodes:: validList.size() == 0; EXIT");
				return 0;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
			sdf.setTimeZone(calendar.getTimeZone());

			for (TreeData elem : validList) {
				File theFile = new File(elem.getFullPath());

				// File.lastModified returns 0L when the file does not exist or cannot be read.
				// That raw value is stored as the node's timestamp below.
				long timeInMillis = theFile.lastModified();
				calendar.setTimeInMillis(timeInMillis);
				String date = sdf.format(calendar.getTime());
				if (timeInMillis == 0L) date = "0000-00-00 00:00:00";  // == Bogus date implies that no file exists
				dateList.add(date);

				elem.setTimeStamp(timeInMillis);
			}

			// syncExec blocks this thread, still holding _lockObj, until the UI thread has set
			// every row's text.
			MainGui.display.syncExec(new Runnable() {
				@Override
				public void run() {
					int cnt = 0; // dateList cnt must be in the same order as the validList
					for (TreeData elem :
						validList) {
						if (elem instanceof XMLData) {
							String[] info = {elem.getPathInTreeNodes().getLast(), dateList.get(cnt)};
							elem.getTreeItem().setText(info);
						}
						// The counter advances for every valid entry, including non-XMLData ones
						// that get no text, so dateList.get(cnt) stays aligned with validList.
						++cnt;
					}
				}
			});
		} // synchronized(_lockObj) {
		return validList.size();
	}

	//===================================================================

	public static int refreshNodesAndLinks(ArrayList<TreeData> refreshList, ArrayList<TreeData> validList) {
		String prefixStr = "::refreshNodesAndLinks:: ";
		int refreshCnt = 0;
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::refreshNodesAndLinks:: ENTER");

			// Same static lock as refreshNodes and refreshLinks. Java monitors are reentrant, so
			// the nested calls re-acquire it on this thread without blocking.
			synchronized(NodeFactory.getLockObj()) {
				ArrayList<String> dateList = new ArrayList<String>(refreshList.size());
				refreshCnt = refreshNodes(refreshList, validList, dateList);

				ArrayList<TreeNode<TreeData>> linkList = new ArrayList<TreeNode<TreeData>>();

				// Only nodes that passed the null/deleted filter in refreshNodes are searched.
				// Only back-pointer entries flagged as links are passed on for a display refresh.
				for (TreeData elem : validList) {
					ArrayList<TreeData> backPtrList = elem.getBackPtrList();
					for (TreeData elemY : backPtrList) {
						if (elemY.getIsLink()) {
							linkList.add(elemY.getTreeNode());
						}
					}
				}

				if (linkList.size() > 0) NodeFactory.refreshLinks(linkList);

				return refreshCnt;
			}
		} finally {
			_outLog.println("::refreshNodesAndLinks:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	//===================================================================
	//===========================================

	/**
	 * Sets the state of expansion of the tree item of the given node. This uses the UI thread.
	 * @param treeData the TreeData element to be expanded or collapsed
	 */
	public static void setExpanded(final TreeData treeData, final boolean value) {
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				TreeItem tItem = treeData.getTreeItem();
				if ((tItem != null) && !tItem.isDisposed()) {
					tItem.setExpanded(value);
					treeData.setExpanded(value);
				}
			}
		});
	}

	//===========================================

	/**
	 * No recursion supported here
	 */
	public static void setExpanded(final ArrayList<TreeData> treeDataList, final boolean value) {
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				for (TreeData elem : treeDataList) {
					TreeItem tItem = elem.getTreeItem();
					if ((tItem != null) && !tItem.isDisposed()) {
						tItem.setExpanded(value);
						elem.setExpanded(value);
					}
				}
			}
		});
	}

	//===========================================
	public static void setZeroTimeStamp(TreeData treeData) {
		String prefixStr = "::setZeroTimeStamp:: ";
		final long timeStamp = 0;
		setTimeStamp(treeData, timeStamp);
	}
	//===========================================
	public static void setTimeStamp(TreeData treeData, long timeStamp) {
		String prefixStr = "::setZeroTimeStamp:: ";
		synchronized (_lockObj) {
			// Null or deleted nodes keep their timestamp and are skipped without error.
			if ((treeData == null) || treeData.isDeleted()) {
				_outLog.println("::setZeroTimeStamp:: treeData == null || treeData.isDeleted() == true; EXIT");
				return;
			}
			
			treeData.setTimeStamp(timeStamp);
		}
	}

	//===================================================================
	public static void setZeroTimeStampAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampAll:: ";
		try {
			_outLog.println("::setZeroTimeStampAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::setZeroTimeStampAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				setZeroTimeStampRecursive(trNode);
			}
		} finally {
			_outLog.println("::setZeroTimeStampAll:: EXIT");
		}
	}

	/**
	 * Zeroes the stamp of this node and of every descendant, files and directories alike.
	 */
	private static void setZeroTimeStampRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			setZeroTimeStampRecursive(elem);
		}
	}
	//===================================================================
	public static void setZeroTimeStampDirAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampDirAll:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::setZeroTimeStampDirAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::setZeroTimeStampDirAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				if (trNode.getData().isDirectory()) {
					setZeroTimeStampDirRecursive(trNode);
				}
			}
		} finally {
			_outLog.println("::setZeroTimeStampDirAll:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	/**
	 * Descends only into directory children; file children keep their timestamps.
	 */
	private static void setZeroTimeStampDirRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::setZeroTimeStampRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			if (elem.getData().isDirectory()) {
				setZeroTimeStampDirRecursive(elem);
			}
		}
	}
	//===================================================================
	public static void enableRefreshDirAll(TreeNode<TreeData> trNode) {
		String prefixStr = "::enableRefreshDirAll:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::enableRefreshDirAll:: ENTER");
			synchronized (_lockObj) {
				if (trNode.isDeleted()) {
					_outLog.println("::enableRefreshDirAll:: trNode.isDeleted() == true; EXIT");
					return;
				}
				if (trNode.getData().isDirectory()) {
					enableRefreshDirRecursive(trNode);
				}
			}
		} finally {
			_outLog.println("::enableRefreshDirAll:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	/**
	 * Zeroes the timestamps of this directory and its directory descendants; files are left
	 * unchanged.
	 */
	private static void enableRefreshDirRecursive(TreeNode<TreeData> trNode) {
		String prefixStr = "::enableRefreshDirRecursive:: ";
		trNode.getData().setTimeStamp(0);
		_outLog.println(trNode.getData().getPathInTree());
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for (TreeNode<TreeData> elem : childList) {
			if (elem.getData().isDirectory()) {
				enableRefreshDirRecursive(elem);
			}
		}
	}
	//===================================================================
	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(String fullPathStr) {
		return createTreePathType(Install.projectFolder, fullPathStr);
	}

	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(String projectFolderPath, String currentFilePath) {
		// Both paths are split on the platform separator, so they must use the same separator
		// style.
		TreePath projectPath = new TreePath(projectFolderPath, File.separator);
		TreePath currentPath = new TreePath(currentFilePath, File.separator);
		return createTreePathType(projectPath, currentPath);
	}

	//==========================================================================
	/** Utility method to investigate the path.
	 *
	 * @return the TreePathType containing the path info
	 */
	public static TreePathType createTreePathType(TreePath projectPath, TreePath currentPath) {
		String prefixStr = "::createTreePathType:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::createTreePathType:: projectPath="+projectPath.toString());
			_outLog.println("::createTreePathType:: currentPath="+currentPath.toString());
			_outLog.println("::createTreePathType:: projectPath.size()="+projectPath.size());
			_outLog.println("::createTreePathType:: currentPath.size()="+currentPath.size());
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		TreePathType treePathType = new TreePathType();

		TreePath treePath = null;
		TreePathCompare2 comp = new TreePathCompare2();

		boolean containedInProject = true;
		if (currentPath.size() >= projectPath.size()) {
			List<String> headPath = currentPath.getSubNodes(projectPath.size());
			if (comp.compare(headPath, projectPath) == 0) {
				List<String> subNodes = currentPath.getSubNodes(projectPath.size(), currentPath.size());
				treePath = new TreePath(subNodes);
			} else {
				containedInProject = false;
			}
		} else {
			containedInProject = false;
		}

		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::createTreePathType:: treePath=="+treePath);
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		treePathType.pathInTree = treePath;

		if (!containedInProject)
			treePathType.isFileSys = true;
		else
			treePathType.isFileSys = false;

		String fullPath = currentPath.toString();
		// isJes is a plain string-prefix test on the full path, independent of whether the path
		// lies in the project.
		if (fullPath.startsWith(Install.getJesFolderNew()))
			treePathType.isJes = true;
		else
			treePathType.isJes = false;

		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::createTreePathType:: treePathType.isJes=="+treePathType.isJes);
		} finally {
			_outLog.resetCurrentLogLevel();
		}

		// treePath is non-null whenever containedInProject is true. When the current path equals
		// the project path it is empty, so isRemote is not assigned by this method.
		if (containedInProject && (treePath.size() > 0)) {
			if (treePath.getFirst().equals(Install.remoteDir.getName()))
				treePathType.isRemote = true;
			else
				treePathType.isRemote = false;
		}

		return treePathType;
	}

	private static boolean startsWithPath(String path, String prefix) {
		if (!path.startsWith(prefix)) return false;
		return path.length() == prefix.length() || prefix.endsWith(File.separator)
				|| path.startsWith(File.separator, prefix.length());
	}

	public static void createDirOnDevice(String dirName) {
		String prefixStr = "::createDirOnDevice:: ";
		_outLog.println(prefixStr + "ENTER");
		_outLog.println(prefixStr + "dirName=" + dirName);
    	
		try {
    		FileSystem fileSys = FileSystems.getDefault();
    		Path tempDirPath = fileSys.getPath(dirName);
    		_outLog.println(prefixStr + "tempDirPath=" + tempDirPath);
    		// Only the last path element is created; a missing parent makes createDirectory fail.
    		// That failure is reported in a dialog and then rethrown as an unchecked exception.
    		if (!Files.exists(tempDirPath)) {
    			Files.createDirectory(tempDirPath);
    		}
		} catch (IOException ex) {
			String msg = "NodeFactory:: Failed to create directory on the device."
					+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
			_outLog.println(eDialog.getMessage());
			throw new RuntimeException(ex.getMessage(), ex);
		}
		_outLog.println(prefixStr + "EXIT");
	}
/**
 * Searches the tree for a match to the i_path value.
 * 
 * 1) If the i_path is a directory, then it could match a level-zero file or
 *    a top-level directory (to indicate the root of the tree).
 * 2) If i_path is not a directory, then it is a file that may be a level-one
 *    or higher-level file. The method Install.inputPathDrop() can be used to
 *    get the parent directory of the file path.
 * 
 * @param i_path This may be a file path or a directory path.
 * @return The TreeItem that matches the path if found or null if not found.
 */
	public static TreeItem recursiveFindTreeNode(org.eclipse.swt.widgets.Tree tree, String i_path) {
		TreeItem[] dirItems = tree.getItems();
		if (dirItems == null) return null;
		
		String nodePath = i_path;
		// A path that does not exist is not a directory either, so it is treated as a file and cut
		// to its parent.
		if (! (new File(i_path)).isDirectory()) {
			nodePath = Install.inputPathDrop(i_path);
		}

		for (int i1 = 0; i1 < dirItems.length; i1++) {
			TreeItem treeItem = dirItems[i1];
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();
			
			if (!PathCmp.equals(nodePath, fullPath)) {
				continue;
			}
			// A directory path is compared as is, so equal lengths mean i_path is the top-level
			// item itself. A file path was cut to its parent, which is shorter, so the search
			// descends into that item.
			if (fullPath.length() == i_path.length()) {
				// Return a node in the top-level directory.
				return treeItem;
			} else {
				// Only the first top-level item whose path matches is searched; its result, null
				// included, is returned without trying later items.
				return recursiveFindTreeItem(dirItems[i1], i_path);
			}
		}		
		return null;
	}
	
	/**
	 * This is a depth-first, pre-order search that returns the first descendant whose path
	 * matches; root itself is never compared.
	 */
	private static TreeItem recursiveFindTreeItem(TreeItem root, String i_path) {
		if (root == null) return null;
		int item_count = root.getItemCount();
		for (int i1 = 0; i1 < item_count; i1++) {
			TreeItem treeItem = root.getItem(i1);
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();
			if (PathCmp.equals(fullPath, i_path)) return treeItem;
			int temp_count = treeItem.getItemCount();
			if (temp_count > 0) {
				// Keep searching the remaining siblings when this branch has no match.
				TreeItem foundItem = recursiveFindTreeItem(treeItem, i_path);
				if (foundItem != null) {
					return foundItem;
				}
			}
		}
		return null;
	}

	/**
	 * 
	 * @param parentData
	 * @param treeDataX
	 * @return When the return value is not -1, the value can be used to move treeDataX
	 *         to the sorted location.
	 */
	public int findInsertLoc(FolderData parentData, TreeData treeDataX) {
		TreeItem[] itemList = null;
		Comparator<TreeData> compareObj = null;

		if (parentData == null) {
			itemList = _tree.getItems();
			compareObj = ((FolderData)_dataTree.getRootData()).getComparator();
		} else {
			itemList = parentData.getTreeItem().getItems();
			compareObj = parentData.getComparator();
		}
		
		// An empty parent accepts the new item at slot 0 without consulting the comparator.
		if (itemList.length == 0) return 0;
		
		TreeData[] dataList = new TreeData[itemList.length];
		int cnt = 0;
		for (TreeItem elem : itemList) {
			dataList[cnt] = (TreeData) elem.getData();
			cnt++;
		}
        // dataList must already be ordered by compareObj, or binarySearch gives an undefined
        // position. A match by the comparator, not by identity, yields -1, so an equal sibling
        // means there is no new slot.
        int pos = Arrays.binarySearch(dataList, treeDataX, compareObj);
        if (pos < 0) {
        	// Add one to move to the next location in the data array. Then negate the result.
        	// Note that Arrays.binarySearch() returns -1 for a search value before the first
        	// element(0); Arrays.binarySearch() returns -2 for a search value between the
        	// elements at position 0 and 1.
        	pos = (-pos) - 1;
        } else {
        	pos = -1;
        }
        return pos;
	}
	
	public String determineTempDirectory(FolderData parentData) {
		return determineTempDirectory(_dataTree, parentData, _nodePath.getPath(), getTempDirBasePath());
	}
	
	public static String determineTempDirectory(Tree<TreeData> dataTree, FolderData parentData,
			String fullPathStr, String tempDirBasePath) {
		String prefixStr = "::determineTempDirectory:: ";

		String tempFullPathStr = null;
		if (parentData == null) {

			// Add a node to level 0.
			ArrayList<TreeData> childList = getChildList(dataTree);

			TreeData foundData = null;
			int foundFlag = -1;
			String emsg = "";
			// A level-zero path is rejected if it equals, contains or lies inside an existing
			// level-zero node. Null is returned so the caller can skip the add instead of failing.
			for (TreeData elem : childList) {
				if (PathCmp.equals(elem.getFullPath(), fullPathStr)) {
					foundData = elem;
					foundFlag = 0;
					emsg = "A node for the given full path already exists at tree level 0.";
					break;
				} else if (startsWithPath(elem.getFullPath(), fullPathStr)) {
					foundData = elem;
					foundFlag = 1;
					emsg = "The given full path contains a node from tree level 0.";
					break;
				} else if (startsWithPath(fullPathStr, elem.getFullPath())) {
					foundData = elem;
					foundFlag = 2;
					emsg = "The given full path is contained within a node from tree level 0.";
					break;
				}
			}

			if (foundData != null) {
				String msg = emsg
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "foundData.getPathInTree()=" + foundData.getPathInTree();
				// The log level is changed only for this one message and restored right after.
				_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			
			TreePath fullPath = new TreePath(fullPathStr);
			String nodeName = fullPath.getLast();
			TreeNode<TreeData> foundNode;
			int cnt = 0;
			// The counter is always appended to the original last name, so if "data" and "data(1)"
			// exist the result is "data(2)", not "data(1)(1)".
			while (true) {
				foundNode = NodeFactory.findChildNode(dataTree, nodeName);
				if (foundNode == null) {
					break;
				} else {
					// Append a counter value to the node name to make the name unique.
					nodeName = fullPath.getLast() + "(" + Integer.toString(++cnt) + ")";
				}
			}
			tempFullPathStr = tempDirBasePath + File.separator + nodeName;
		} else {
			TreePathType tmpPathType = NodeFactory.createTreePathType(
					parentData.getFullPath(), fullPathStr);
			if (tmpPathType.pathInTree == null) {
				String msg = "fullPathStr is not a sub-folder of parentData.getFullPath()"
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "parentData.getFullPath()=" + parentData.getFullPath();
				_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			// Only a direct child of parentData is accepted; its temp path mirrors it under the
			// parent's temp path. For example, temp "/tmp/x/src" plus child "a" gives
			// "/tmp/x/src/a".
			if (tmpPathType.pathInTree.size() != 1) {
				String msg = "fullPathStr is not a direct sub-folder of parentData.getFullPath()"
						+ System.lineSeparator()
						+ "fullPathStr=" + fullPathStr
						+ System.lineSeparator()
						+ "parentData.getFullPath()=" + parentData.getFullPath();
				_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
				_outLog.println(prefixStr + msg);
				_outLog.resetCurrentLogLevel();
				return null;
			}
			tempFullPathStr = parentData.getTempFullPath() + File.separator
					+ tmpPathType.pathInTree.getLast();
		}
		return tempFullPathStr;
	}
 
/**
 * This is a convenience method that runs the other version of createOpenDialog()
 * with the Install.tempDir.getPath() value as the tempDirBasePath
 * argument.
 * 
 * @param pShell
 * @param parentData
 * @param fullPathStr
 * @param tempFullPathStr
 * @param ftpDialog
 * @return
 */
	private static OpenDialog createOpenDialog(
			Shell pShell,
			TreeData parentData,
			String fullPathStr, 
			String tempFullPathStr,
			ConnectDialogFTP ftpDialog) {
		
		return createOpenDialog(pShell, parentData, fullPathStr, tempFullPathStr,
				ftpDialog, Install.tempDir.getPath());
	}

/**
 * Create an OpenDialog object. The input information is execution-time information.
 * The body is synchronized on a shared lock object to prevent other threads from
 * running this method at the same time.
 * 
 * @param pShell The Shell object for the owning shell.
 * @param parentData
 * @param fullPathStr When parentData!=null, this is the full path of an item that
 *                    is a child of the parentData item in the tree. When parentData==null,
 *                    and the tempFullPathStr==null, this is the full path of an item
 *                    that will appear at the tree level 0,
 *                    which is the first level of tree nodes below the displayed root directory.
 * @param tempFullPathStr When tempFullPathStr==null, and parentData==null, then
 *                        a new file name in the temp directory branch will be
 *                        calculated from the file name in the fullPathStr
 *                        parameter value.
 * @param ftpDialog
 * @param tempDirBasePath The path to the temporary folder that files can be copied to.
 * @return
 */
	private static OpenDialog createOpenDialog(
			Shell pShell,
			TreeData parentData,
			String fullPathStr, 
			String tempFullPathStr,
			ConnectDialogFTP ftpDialog,
			String tempDirBasePath) {
		String prefixStr = "::createOpenDialog:: ";
		_outLog.println(prefixStr + "ENTER");
		synchronized (_lockObj) {
			String tempDirPathStr = null;
			File fullPathFile = new File(fullPathStr);
	
			TreePathType projectPathType = NodeFactory.createTreePathType(fullPathStr);
			boolean remoteFlag = projectPathType.isRemote;
			boolean isLocalDir = projectPathType.isFileSys;
			boolean isJesDir = projectPathType.isJes;
			
			// The temp path is built in one of three ways: from the parent's temp path relative to
			// tempDirBasePath plus the file name, from the given tempFullPathStr, or from the
			// project path under tempDirBasePath.
			if (parentData != null) {
				String temp = parentData.getTempFullPath();
				TreePathType tempPathType = NodeFactory.createTreePathType(
						tempDirBasePath,
						temp);
				// The parent's temp path must lie under tempDirBasePath; otherwise this is treated
				// as a program error and thrown.
				if (tempPathType.pathInTree == null) {
					String msg = "NodeFactory::createOpenDialog:: tempPathType.pathInTree == null; This is a bug";
					throw new RuntimeException(msg);
				}
				tempPathType.pathInTree.addLast(fullPathFile.getName());
				tempDirPathStr = tempDirBasePath +
						File.separator +
						tempPathType.pathInTree.toString();
			} else {
				_outLog.println(prefixStr + "parentData == null");
				if (tempFullPathStr == null) {
					_outLog.println(prefixStr + "tempFullPathStr == null");
					if (projectPathType.pathInTree == null) {
						String msg = "NodeFactory::createOpenDialog:: projectPathType.pathInTree == null; This is a bug";
						throw new RuntimeException(msg);
					}
					tempDirPathStr = tempDirBasePath +
							File.separator +
							projectPathType.pathInTree.toString();
				} else {
					_outLog.println(prefixStr + "tempFullPathStr != null");
					tempDirPathStr = tempFullPathStr;
				}
			}
			_outLog.println(prefixStr + "tempDirPathStr=" + tempDirPathStr);
	
			OpenDialog openDialog = new OpenDialog(pShell);
	
			openDialog.setResult(fullPathFile);
	
			String WORKeztDirectory = fullPathFile.getPath(); 
			openDialog.setWORKeztDirectory(WORKeztDirectory);
			_outLog.println(prefixStr + "WORKeztDirectory=" + WORKeztDirectory);
	
			// The WORKpdsLibrary value is the parent directory of the file,
			//   surrounded by single quotation marks.
			String WORKpdsLibrary = "'" + Install.inputfileDir(fullPathFile.getPath()) + "'"; 

			openDialog.setWORKpdsLibrary(WORKpdsLibrary);
			_outLog.println(prefixStr + "WORKpdsLibrary=" + WORKpdsLibrary);
	
			String TEMPdirExtended = tempDirPathStr;
			openDialog.setTEMPdirExtended(TEMPdirExtended);
			_outLog.println(prefixStr + "TEMPdirExtended=" + TEMPdirExtended);
	
			// ftpDialog is dereferenced unconditionally, so callers must pass a non-null dialog.
			openDialog.setClientFTP(ftpDialog.getClientFTP());
	
			openDialog.setConnectDialogFTP(ftpDialog);
	
			openDialog.setRemoteFlag(remoteFlag);
	
			_outLog.println(prefixStr + "EXIT");
			return openDialog;
		}
	}
	
	public static void addToNodeCount(Tree<TreeData> i_dataTree, int val) {
		// The data tree's attached data must be a TreeControl, or the cast throws.
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		treeCtrl.addToNodeCount(val);
	}

	public static void subFromNodeCount(Tree<TreeData> i_dataTree, int val) {
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		treeCtrl.subFromNodeCount(val);
	}

	public static int getNodeCount(Tree<TreeData> i_dataTree) {
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		return treeCtrl.getNodeCount();
	}

/**
 * This method tests to make sure adding val nodes does not exceed the number
 *   of nodes allowed in the tree. A limit of 0 means no limit.
 */	
	public static void testNodeCountLimit(Tree<TreeData> i_dataTree, int val) throws NodeLimitException {
		// A limit of 0 disables every check below, including the negative-count check.
		TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
		int nodeCnt = treeCtrl.getNodeCount();
		int lim = treeCtrl.getNodeCountLim();
		
		if (lim == 0) {
			return;
		}
		// If the count already exceeds the limit, the limit is raised to the current count and the
		// raise is stored in the tree control, so only the new val is judged. For example, with
		// limit 100, count 120 and val 5, the limit becomes 120 and 125 > 120 throws.
		if (nodeCnt > lim) {
			treeCtrl.setNodeCountLim(nodeCnt);
			lim = nodeCnt;
		}
		// val may be negative when nodes are removed; such a call never fails this test and is
		// only checked against going below zero.
		if (val + nodeCnt > lim) {
			String msg = "The number of nodes in the " +
				treeCtrl.getId() +
				" tree will exceed the limit of " +
				lim + ".";
			throw new NodeLimitException(msg);
		}
		// This is code to catch a programming bug.
		if (val + nodeCnt < 0) {
			String msg = "The number of nodes in the " + treeCtrl.getId() +
					" tree would be negative" +
					" for the current tree update." +
					System.lineSeparator() +
					"This is a programming bug." +
					System.lineSeparator() +
					"TestNodeCountLimit:: val==" + val +
					System.lineSeparator() +
					"TestNodeCountLimit:: nodeCnt==" + nodeCnt;
			throw new RuntimeException(msg);
		}
	}

	//*******************************************************************************
	// nodeCountLimitAction
	//
	//    This is a test for the case when the total node count for the current
	//    tree plus the val increment indicates that the node limit has been exceeded.
	//
	//    The purpose of this function is to define the action that should be taken
	//      when the code detects that the value of the variable nodeCount
	//      has exceeded the value of the variable nodeCountLim.
	//      The default action is to throw an exception.
	//
	//    When the user accepts increasing the node limit, the number of nodes
	//    will be counted and the limit will be set to the count plus padding.
	//
	//*******************************************************************************
	public static void nodeCountLimitAction(Tree<TreeData> i_dataTree, FolderData parentData, int val)
			throws NodeLimitException {
		String prefixStr = "::nodeCountLimitAction:: ";
		try {
			testNodeCountLimit(i_dataTree, val);
		} catch (NodeLimitException ex) {
			String title = "Action Required!";
			String msg = ex.getMessage() + System.lineSeparator() +
					System.lineSeparator() +
					"The limit must be increased in order to continue." +
					System.lineSeparator() +
					System.lineSeparator() +
					"Do you want to increase the limit and attempt to continue updating the tree?";
			TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
			Shell pShell = treeCtrl.getSwtShell();
			YesNoDialog yesNoDlg = new YesNoDialog(MainGui.display, pShell, title, msg);
			yesNoDlg.setAddHelpButton(true);
			yesNoDlg.setHelpFile("TreeLimitActionRequired.html");
			yesNoDlg.open();
			
			boolean userStoppedCount = false;
			// When the limit is raised, the method returns normally and the caller continues its
			// update.
			if (yesNoDlg.getHitYes()) {
				// The user has chosen to increase the limit on the size of the tree to avoid
				//   the exception.
				// If the stop flag is set to "true" the tree limit will remain unchanged.
				CountFileWorker countFileWorkerX;
				// A single-directory tree is counted with the worker built with 1; other trees use
				// the default worker.
				if (treeCtrl.getSingleDir()) {
					countFileWorkerX = new CountFileWorker(1);
				} else {
					countFileWorkerX = new CountFileWorker();
				}
				int totalCnt = countFileWorkerX.open(MainGui.display, pShell, i_dataTree);

				// The new limit is the fresh count plus 128 spare nodes. For example, a count of
				// 1000 gives a limit of 1128.
				int padding = 128;
				if (countFileWorkerX.getStopFlag()) {
					//   The user elected to stop the count, so handle this
					//   the same way as if the user had declined to increase the limit.
					userStoppedCount = true;
				} else {
					// The count finished, so ask the user to confirm the new limit.
					msg = "The tree limit will be increased to " + (totalCnt + padding) +
							"." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"The setting will be stored permanently for future use." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"Do you want to continue?";
					YesNoDialog yesNoDlg2 = new YesNoDialog(MainGui.display, pShell, title, msg);
					yesNoDlg2.open();
					if (yesNoDlg2.getHitYes()) {
						// Set the value of the tree limit and attempt to continue the job.
						TreeMap<String,TeldaTor.MapData> dataMap = _treeLimitSettings.getMap();
						String[] values = new String[2];
						// Only a tree id that already has an entry in the settings gets its stored
						// limit rewritten, in value slot 1. The in-memory limit below is raised
						// either way, even when the write fails with a ParamException.
						TeldaTor.MapData dataX = dataMap.get(treeCtrl.getId());
						if (dataX != null) {
							try {
								values = SettingsHelper.getValues(values, dataX.data);
								values[1] = Integer.toString(totalCnt + padding);
								dataX.data = SettingsHelper.toString(values);
								writeSettings(_treeLimitSettings);
							} catch (ParamException ex2) {
								_errLog.println(prefixStr + "ParamException: " + ex2.getMessage());
							}
						}
						treeCtrl.setNodeCountLim(totalCnt + padding);
					} else {
						userStoppedCount = true;
					}
				}
			}
			// Cancel and a stopped count take the same path: the tree is re-enabled and the limit
			// exception is rethrown. The thrown exception carries the parent's tree node when one
			// was given.
			if ((yesNoDlg.getHitYes() == false) || userStoppedCount) {
				// Run the tree enable job so the user may continue tree operations.
				if (treeCtrl.getRefreshDisableJob() != null) {
					treeCtrl.getRefreshDisableJob().run();
				}
				// The user has elected to cancel the job that was working to exceed the
				//     limit on the number of nodes in the tree.
				if (parentData != null) {
					throw new NodeLimitException(ex.getMessage(), parentData.getTreeNode(), ex);
				} else {
					throw new NodeLimitException(ex.getMessage(), ex);
				}
			}
		}
	}

	//*******************************************************************************
	// nodeCountLimitActionJes
	//
	//    This is a test for the case when the total node count for the current
	//    tree plus the val increment indicates that the node limit has been exceeded.
	//
	//    The purpose of this function is to define the action that should be taken
	//      when the code detects that the value of the variable nodeCount
	//      has exceeded the value of the variable nodeCountLim.
	//      The default action is to throw an exception.
	//
	//    When the user accepts increasing the node limit, the number of nodes
	//    will be counted and the limit will be set to the count plus padding.
	//
	//*******************************************************************************
	public static void nodeCountLimitActionJes(Tree<TreeData> i_dataTree, FolderData parentData, int val)
			throws NodeLimitException {
		String prefixStr = "::nodeCountLimitAction:: ";
		try {
			testNodeCountLimit(i_dataTree, val);
		} catch (NodeLimitException ex) {
			String title = "Action Required!";
			String msg = ex.getMessage() + System.lineSeparator() +
					System.lineSeparator() +
					"The limit must be increased in order to continue." +
					System.lineSeparator() +
					System.lineSeparator() +
					"Do you want to increase the limit and attempt to continue updating the tree?";
			TreeControl treeCtrl = (TreeControl) i_dataTree.getData();
			Shell pShell = treeCtrl.getSwtShell();
			YesNoDialog yesNoDlg = new YesNoDialog(MainGui.display, pShell, title, msg);
			yesNoDlg.setAddHelpButton(true);
			yesNoDlg.setHelpFile("TreeLimitActionRequired.html");
			yesNoDlg.open();
			
			boolean userStoppedCount = false;
			if (yesNoDlg.getHitYes()) {
				// The user has chosen to increase the limit on the size of the tree to avoid
				//   the exception.
				// If the stop flag is set to "true" the tree limit will remain unchanged.
				CountFileWorker countFileWorkerX = new CountFileWorker();
				// parentData is dereferenced here, so any call that can reach the Yes branch needs
				// a non-null parentData. This variant counts from the folder's path rather than
				// the whole tree.
				int totalCnt = countFileWorkerX.open(MainGui.display, pShell, parentData.getFullPath());

				int padding = 128;
				if (countFileWorkerX.getStopFlag()) {
					//   The user elected to stop the count, so handle this
					//   the same way as if the user had declined to increase the limit.
					userStoppedCount = true;
				} else {
					// The count finished, so ask the user to confirm the new limit.
					msg = "The tree limit will be increased to " + (totalCnt + padding) +
							"." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"The setting will be stored permanently for future use." +
							System.lineSeparator() +
							System.lineSeparator() + 
							"Do you want to continue?";
					YesNoDialog yesNoDlg2 = new YesNoDialog(MainGui.display, pShell, title, msg);
					yesNoDlg2.open();
					if (yesNoDlg2.getHitYes()) {
						// Set the value of the tree limit and attempt to continue the job.
						TreeMap<String,TeldaTor.MapData> dataMap = _treeLimitSettings.getMap();
						String[] values = new String[2];
						TeldaTor.MapData dataX = dataMap.get(treeCtrl.getId());
						if (dataX != null) {
							try {
								values = SettingsHelper.getValues(values, dataX.data);
								values[1] = Integer.toString(totalCnt + padding);
								dataX.data = SettingsHelper.toString(values);
								writeSettings(_treeLimitSettings);
							} catch (ParamException ex2) {
								_errLog.println(prefixStr + "ParamException: " + ex2.getMessage());
							}
						}
						treeCtrl.setNodeCountLim(totalCnt + padding);
					} else {
						userStoppedCount = true;
					}
				}
			}
			// Unlike the non-Jes variant, no refresh job is run here; a message tells the user the
			// folder was not opened before the exception is rethrown.
			if ((yesNoDlg.getHitYes() == false) || userStoppedCount) {
				// The user has elected to cancel the job that was working to exceed the
				//     limit on the number of nodes in the tree.
				String msg2 = "The Jes folder was not opened.";
				TroubleWidget.open(treeCtrl.getSwtShell(), msg2);
				if (parentData != null) {
					throw new NodeLimitException(ex.getMessage(), parentData.getTreeNode(), ex);
				} else {
					throw new NodeLimitException(ex.getMessage(), ex);
				}
			}
		}
	}

/**
 * Adds a level zero node, using Install.tempDir.getPath() as the temp directory base path.
 * 
 * @param i_shell
 * @param i_tree
 * @param i_dataTree
 * @param fullPathStr
 * @param tempFullPath
 * @throws NodeLimitException
 */
	public static TreeData addLevelZeroNode(Shell i_shell,
			org.eclipse.swt.widgets.Tree i_tree,
			Tree<TreeData> i_dataTree,
			String fullPathStr,
			String tempFullPath) throws NodeLimitException {

		return addLevelZeroNode(i_shell, i_tree, i_dataTree, fullPathStr, tempFullPath,
				Install.tempDir.getPath());
	}
	
	public static TreeData addLevelZeroNode(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, String fullPathStr, String tempFullPathStr, String tempDirBasePath) throws NodeLimitException {
		String prefixStr = "::addLevelZeroNode:: ";
		_outLog.println(prefixStr + "ENTER");
		
		synchronized (_lockObj) {
			// The check runs inside the lock, so a tree deleted by another thread is never added
			// to.
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return null;
			}
			
			TreeData foundData = null;
			String nodeName = null;
			// The name to look up comes from tempFullPathStr when it is given, and from
			// fullPathStr otherwise.
			if (tempFullPathStr == null) {
				_outLog.println(prefixStr + "tempFullPathStr == null; use fullPathStr");
				// use fullPathStr
				TreePath fullTreePath = new TreePath(fullPathStr, File.separator);
				nodeName = fullTreePath.getLast();
			}
			else {
				_outLog.println(prefixStr + "tempFullPathStr != null; use it");
				// use tempFullPathStr
				TreePath fullTreePath = new TreePath(tempFullPathStr, File.separator);
				nodeName = fullTreePath.getLast();
			}
				
			// A level-zero node whose name is already present is not added again; the existing
			// data is returned instead.
			TreeNode<TreeData> foundNode = findChildNode(i_dataTree, nodeName);

			if (foundNode == null) {
				_outLog.println(prefixStr + "foundNode == null");
				int level = 0;
				FolderData parentData = null;
				// A null parent makes computeLevel give level 0.
				foundData = addOneNodeToTree(i_tree, i_dataTree, parentData, fullPathStr, tempFullPathStr, tempDirBasePath);
			}
			else {
				foundData = foundNode.getData();
				// item already exists; return existing item
			}
			_outLog.println(prefixStr + "EXIT");
			return foundData;
		}
	 }
	
	public static TreeData addOneNodeToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, String filePathStr, 
			String tempFullPathStr) throws NodeLimitException {
		// The temp base path defaults to Install.tempDir.
		return addOneNodeToTree(i_tree, i_dataTree, parentData, filePathStr, 
				tempFullPathStr, Install.tempDir.getPath());
	}
	
	public static TreeData addOneNodeToTree(org.eclipse.swt.widgets.Tree i_tree, Tree<TreeData> i_dataTree, 
			FolderData parentData, String filePathStr, String tempFullPathStr,
			String tempDirBasePath) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addOneNodeToTree:: ";
		// This is undone by resetCurrentLogLevel in the finally block.
		_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
		_outLog.println(prefixStr + "ENTER");
		TreeData treeDataX = null;
		try {
			NodeFactory creator = new NodeFactory();
			treeDataX = creator.addOneNodeToTree_generic(
					null, i_tree, i_dataTree, parentData, 
					filePathStr, tempFullPathStr, tempDirBasePath);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
		return treeDataX;
	}
	
	public TreeData addOneNodeToTree_generic(Object obj,
			org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, 
			String filePathStr, String tempFullPathStr, String tempDirBasePath) throws NodeLimitException {
		String prefixStr = "::addOneNodeToTree_generic:: ";
		_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
		_outLog.println(prefixStr + "ENTER");

		NodeFactory creator = this;
		
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return null;
			}
			// assume 1 node at a time
			nodeCountLimitAction(i_dataTree, parentData, 1);
			int level = computeLevel(parentData);
			final NodeFactory nodeFactory = creator.createNew(obj,
					i_tree, i_dataTree, new File(filePathStr), level);

			nodeFactory.setTempDirBasePath(tempDirBasePath);

			boolean useZeroTimeStamp = true;
			String useTempFullPathStr = null;
			// With no temp path given, it is derived from the parent. A null result means nothing
			// is added or counted.
			if (tempFullPathStr == null)
				useTempFullPathStr = nodeFactory.determineTempDirectory(parentData);
			else
				useTempFullPathStr = tempFullPathStr;
				
			if (useTempFullPathStr == null)
				return null;
				
			nodeFactory.createDirNodeData(parentData, useTempFullPathStr, true);
				
			// The count grows only when data was actually created.
			if (nodeFactory.getTreeData() != null) {
				addToNodeCount(i_dataTree, 1);
				// SWT widgets must be built on the display thread. syncExec waits for that, and
				// the lock stays held, so the items exist before the call returns.
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						// The widget tree may have been disposed before the UI thread runs. The
						// data and count are already updated by then.
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createDirItem(parentData, null, false, true);
						else {
							_outLog.println("addOneNodeToTree:: detected tree is "
								+ "disposed; EXIT");
						}
					}
				});
			}
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
			return nodeFactory.getTreeData();
		}
	}
	
	public static TreeData addDirLinkToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, TreeData linkData) throws NodeLimitException {
		String prefixStr = "::addDirLinkToTree:: ";
		TreeData retData = null;
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr + "ENTER");
			// The single link is wrapped in a list. The result is the first created entry, or null
			// if none was created.
			ArrayList<TreeData> linkDataList = new ArrayList<TreeData>(1);
			linkDataList.add(linkData);
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(1);
			addDirLinksToTree(i_tree, i_dataTree, parentData, linkDataList, 
					treeDataList);
		
			if (treeDataList.size() > 0)
				retData = treeDataList.get(0);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
		return retData;
	}

	/**
	 * The level equals the number of nodes in the parent's path, so a parent whose path holds 2
	 * nodes gives level 2. Top-level nodes are level 0.
	 */
	public static int computeLevel(TreeData parentData) {
		int level;
		if (parentData == null) {
			level = 0;
		}
		else {
			//node already exists in data tree
			level = parentData.getPathInTreeNodes().size();
		}	
		return level;
	}

	public static void addDirLinksToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addDirLinksToTree:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr + "ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addDirLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * This overload always passes findLoc as true.
	 */
	public void addDirLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// assume find location is true for these
		String prefixStr = "::addDirLinksToTree:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr + "ENTER");
			NodeFactory creator = this;
			creator.addDirLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}

	public void addDirLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, final FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList, final boolean findLoc) throws NodeLimitException {
		String prefixStr = "::addDirLinksToTree_generic:: ";

		NodeFactory creator = this;

		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr + "ENTER");
			
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return;
			}
			// The limit is checked against every requested link, but the count below grows only by
			// the links that produced data.
			nodeCountLimitAction(i_dataTree, parentData, linkDataList.size());
			int level = computeLevel(parentData);
			final ArrayList<NodeFactory> nodeFactoryList = new ArrayList<NodeFactory>(linkDataList.size());
			// Objects pair with links by position. If objList is shorter, the remaining links get
			// null, and extra objects are ignored.
			ListIterator<Object> objIt = objList.listIterator();
			for (TreeData linkData : linkDataList) {
				Object nextObj = null;
				if (objIt.hasNext()) {
					// assume that there is only one for each one
					nextObj = objIt.next();
				}

				final NodeFactory nodeFactory = creator.createNew(nextObj,
						i_tree, i_dataTree, new File(linkData.getFullPath()), level);
				nodeFactory.createDirLinkData(
						parentData, linkData);

				if (nodeFactory.getTreeData() != null) {
					nodeFactoryList.add(nodeFactory);
					// treeDataList may be null when the caller does not need the results.
					if (treeDataList != null)
						treeDataList.add(nodeFactory.getTreeData());
				}
			}
			
			addToNodeCount(i_dataTree, nodeFactoryList.size());
			// Items are built on the display thread in list order, which is the order of
			// linkDataList minus any link that produced no data.
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					for (NodeFactory nodeFactory : nodeFactoryList) {
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createDirItem(parentData, null, false, findLoc);
						else {
							_outLog.println("addOneNodeToTree:: detected tree is "
								+ "disposed; EXIT");
						}
					}
				}
			});												
		}
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	public void addDirLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		// will process and find location
		addDirLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, true);
	}

	public void addDirLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList,
			boolean findLoc) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		addDirLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, findLoc);
	}
	
	public static void addFileLinksToTree(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// passes in null as the obj
		String prefixStr = "::addFileLinksToTree:: ";
		try {
			_outLog.println(prefixStr + "ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addFileLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}
	
	public void addFileLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		String prefixStr = "::addFileLinksToTree:: ";
		try {
			_outLog.println(prefixStr + "ENTER");
			NodeFactory creator = this;
			creator.addFileLinksToTree_generic(
					i_tree, i_dataTree, parentData, 
					linkDataList, objList, treeDataList, true);
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}

	public void addFileLinksToTree_generic(org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, final FolderData parentData, ArrayList<TreeData> linkDataList, 
			ArrayList<Object> objList, ArrayList<TreeData> treeDataList, final boolean findLoc) throws NodeLimitException {
		String prefixStr = "::addFileLinksToTree_generic:: ";

		NodeFactory creator = this;

		try {
			_outLog.println(prefixStr + "ENTER");
			
		synchronized (_lockObj) {
			if (i_dataTree.isDeleted()) {
				_outLog.println(prefixStr + "_dataTree.isDeleted() == true; EXIT");
				return;
			}
			// The same counting rules hold as for directory links: the whole list is checked, and
			// only created entries are counted.
			nodeCountLimitAction(i_dataTree, parentData, linkDataList.size());
			int level = computeLevel(parentData);
			final ArrayList<NodeFactory> nodeFactoryList = new ArrayList<NodeFactory>(linkDataList.size());
			ListIterator<Object> objIt = objList.listIterator();
			_outLog.println(prefixStr + "linkDataList.size()==" + linkDataList.size());
			for (TreeData linkData : linkDataList) {
				Object nextObj = null;
				if (objIt.hasNext()) {
					// assume that there is only one for each one
					nextObj = objIt.next();
				}

				final NodeFactory nodeFactory = creator.createNew(nextObj,
						i_tree, i_dataTree, new File(linkData.getFullPath()), level);
				nodeFactory.createFileLinkData(
						parentData, linkData);

				if (nodeFactory.getTreeData() != null) {
					nodeFactoryList.add(nodeFactory);
					if (treeDataList != null)
						treeDataList.add(nodeFactory.getTreeData());
				}
			}
			addToNodeCount(i_dataTree, nodeFactoryList.size());
			_outLog.println(prefixStr + "1 nodeFactoryList.size()==" + nodeFactoryList.size());
			MainGui.display.syncExec(new Runnable() {
				public void run() {
					// The anonymous class can read prefixStr because it is never reassigned.
					_outLog.println(prefixStr + "2 nodeFactoryList.size()==" + nodeFactoryList.size());

					for (NodeFactory nodeFactory : nodeFactoryList) {
						if (!nodeFactory.getTree().isDisposed())
							nodeFactory.createFileItem(parentData, findLoc);
						else {
							_outLog.println(prefixStr + "detected tree is "
								+ "disposed; EXIT");
						}
					}
				}
			});												
		}
		}
		finally {
			_outLog.println(prefixStr + "EXIT");
		}
	}
	
	public void addFileLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		// will process and find location
		addFileLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, true);
	}
	
	public void addFileLinks(FolderData parentData, 
			ArrayList<TreeData> linkDataList, ArrayList<TreeData> treeDataList,
			boolean findLoc) throws NodeLimitException {
		ArrayList<Object> objList = new ArrayList<Object>();
		addFileLinksToTree_generic(
				this.getTree(), this.getDataTree(), parentData, 
				linkDataList, objList, treeDataList, findLoc);
	}
	
	public static void addDirNodesToTree(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, List<String> filePathList, 
			ArrayList<TreeData> treeDataList) throws NodeLimitException {
		// The temp base path defaults to Install.tempDir.
		addDirNodesToTree(i_shell, i_tree, i_dataTree, parentData, filePathList, 
				Install.tempDir.getPath(), treeDataList, null, true);
	}

	public static void addDirNodesToTree(Shell i_shell, org.eclipse.swt.widgets.Tree i_tree, 
			Tree<TreeData> i_dataTree, FolderData parentData, List<String> filePathList, 
			String tempDirBasePath, ArrayList<TreeData> treeDataList) throws NodeLimitException {
		addDirNodesToTree(i_shell, i_tree, i_dataTree, parentData, filePathList, 
				tempDirBasePath, treeDataList, null, true);
	}
	
	/**
	 * Creates directory nodes for the given paths under parentData (or as top
	 * level nodes when parentData is null), then creates their tree items on
	 * the display thread.
	 */
	public static void
	addDirNodesToTree(Shell i_shell,
					  org.eclipse.swt.widgets.Tree i_tree,
					  Tree<TreeData> i_dataTree,
					  FolderData parentData,
					  List<String> filePathList,
					  String tempDirBasePath,
					  ArrayList<TreeData> treeDataList,
					  ArrayList<ItemInfo> itemInfoList,
					  boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addDirNodesToTree:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
			_outLog.println("::addDirNodesToTree:: ENTER");
			// The lock stays held across the syncExec below, so data creation, item creation and
			// the count update form one serialized step.
			synchronized( _lockObj ) {
				if( i_dataTree.isDeleted() ) {
					_errLog.println("::addDirNodesToTree:: _dataTree.isDeleted() == true; EXIT");
					return ;
				}
				if( parentData != null && parentData.isDeleted() ) {
					_errLog.println("::addDirNodesToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
					return ;
				}
				// The limit check uses the number of requested paths, before anything is created.
				// A NodeLimitException here leaves the tree unchanged.
				nodeCountLimitAction( i_dataTree, parentData, filePathList.size() );
				
				final int level = computeLevel(parentData);
				class CreateTreeData implements Runnable {
					public ArrayList<NodeFactory> nodeFactoryList;
					private int _level;
					
					public CreateTreeData(int level_) {
						_level = level_;
						nodeFactoryList = new ArrayList<NodeFactory>(filePathList.size());
					}
					@Override
					public void run() {
						_outLog.println("addDirNodesToTree::CreateTreeData:: ENTER");
						// Top-level nodes get level 0 whatever computeLevel returned. Each path
						// goes through Install.setToPercentHome and is then resolved by
						// OpenDialog.createInternal, and a null result skips that path.
						if( parentData == null ) {
							_outLog.println("addDirNodesToTree::CreateTreeData:: parentData == null");
							_level = 0;
							ArrayList<String> finalFileList = new ArrayList<String>(filePathList.size());
							for( String elem : filePathList ) {
								finalFileList.add(Install.setToPercentHome(elem));
							}
							OpenDialog openDialog = new OpenDialog(i_shell);
							for( String elem : finalFileList ) {
								boolean updateHistory = false;
								File resultFile = openDialog.createInternal(i_shell, true, false, elem, false);
								if( resultFile == null ) {
									_errLog.println(new StringBuilder("::addDirNodesToTree:: openDialog.createInternal() returned null; file path")
														.append(System.lineSeparator()).append("file path=").append(elem).toString());
									continue;
								}
								NodeFactory nodeFactory = new NodeFactory(i_tree, i_dataTree, resultFile, _level);
								nodeFactory.setTempDirBasePath(tempDirBasePath);
								boolean useZeroTimeStamp = true;
								nodeFactory.createDirNodeData(parentData, openDialog.getTEMPdirExtended(), true);
								if( nodeFactory.getTreeData() != null ) {
									nodeFactoryList.add(nodeFactory);
									if( treeDataList != null ) {
										treeDataList.add(nodeFactory.getTreeData());
									}
								}
							}
						}
						else {
							_outLog.println("addDirNodesToTree::CreateTreeData:: parentData != null");
							for( String elem : filePathList ) {
								File pathFile = new File(elem);
								NodeFactory nodeFactory = new NodeFactory(i_tree, i_dataTree, pathFile, _level);
								nodeFactory.setTempDirBasePath(tempDirBasePath);
								// A null temp directory skips the path without creating a node.
								String tempFullPathStr = nodeFactory.determineTempDirectory(parentData);
								if( tempFullPathStr != null ) {
									boolean useZeroTimeStamp = true;
									nodeFactory.createDirNodeData(parentData, tempFullPathStr, true);
									if( nodeFactory.getTreeData() != null ) {
										nodeFactoryList.add(nodeFactory);
										if( treeDataList != null ) {
											treeDataList.add(nodeFactory.getTreeData());
										}
									}
								}
							}
						}
						// Adds only the nodes actually created, which can be fewer than the number
						// checked against the limit when paths are skipped.
						addToNodeCount( i_dataTree, nodeFactoryList.size() );
						_outLog.println("addDirNodesToTree::CreateTreeData:: EXIT");
					}
				};
				CreateTreeData createTreeData = new CreateTreeData(level);
				// Data nodes are built on the calling thread; only widget work goes to the display
				// thread.
				createTreeData.run();
				
				class CreateTreeItem implements Runnable {
					@Override
					public void run() {
						_outLog.println("addDirNodesToTree::CreateTreeItem:: ENTER");
						// Child items go into the parent's widget tree, and top-level items go
						// into i_tree.
						org.eclipse.swt.widgets.Tree useTree = null;
						if( parentData != null ) {
							useTree = parentData.getTree();
						}
						else {
							useTree = i_tree;
						}
						// Widget disposal check.
						if( useTree.isDisposed() ) {
							// When the widget is disposed, the data nodes created above stay in
							// the data tree and in the node count; only their items are skipped.
							_errLog.println("addDirNodesToTree::CreateTreeItem:: detected i_tree.isDisposed(); EXIT");
							return;
						}
						for( NodeFactory elem : createTreeData.nodeFactoryList ) {
							// The item-creation flag passed here is false during
							// Install.initialLoad.
							elem.createDirItem(parentData, null, !Install.initialLoad, findLoc);
							if( itemInfoList != null ) {
								itemInfoList.add(new ItemInfo(elem.getTreeData(), elem.getTreeItem()));
							}
						}
						_outLog.println("addDirNodesToTree::CreateTreeItem:: EXIT");
					}
				};
				CreateTreeItem createTreeItem = new CreateTreeItem();
				MainGui.display.syncExec(createTreeItem);
				_outLog.println("::addDirNodesToTree:: EXIT");
			}
		} finally {
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * Adds a single file node under parentData.
	 * @return the created tree data, or null if none was created
	 */
	public static TreeData
	addOneFileNodeToTree(TreeData parentData,
						 String fullPath)
		throws NodeLimitException
	{
		String prefixStr = "::addOneFileNodeToTree:: ";
		// Re-entering the lock inside addFileNodesToTree works because the monitor is reentrant.
		// Returns the first created node, or null when the path produced none.
		synchronized( _lockObj ) {
			if( parentData == null ) {
				_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
				return null;
			}
			if( parentData.isDeleted() ) {
				_outLog.println("::addOneFileNodeToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
				return null;
			}
			ArrayList<String> filePathList = new ArrayList<String>();
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>();
			filePathList.add(fullPath);
			addFileNodesToTree(parentData, filePathList, Install.tempDir.getPath(), treeDataList, null, true);
			if( treeDataList.size() > 0 ) {
				return treeDataList.get(0);
			}
			return null;
		}
	}
	
	/**
	 * Adds file nodes under parentData using the installation's temp directory.
	 */
	public static void
	addFileNodesToTree(TreeData parentData,
					   List<String> filePathList,
					   ArrayList<TreeData> treeDataList)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree:: ";
		synchronized( _lockObj ) {
			if( parentData == null ) {
				_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
				return;
			}
			if( parentData.isDeleted() ) {
				_outLog.println("::addFileNodesToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
				return;
			}
			addFileNodesToTree(parentData, filePathList, Install.tempDir.getPath(), treeDataList, null, true);
			return;
		}
	}
	
	/**
	 * Adds file nodes under parentData through a default NodeFactory.
	 */
	public static void
	addFileNodesToTree(TreeData parentData,
					   List<String> filePathList,
					   String tempDirBasePath,
					   ArrayList<TreeData> treeDataList,
					   ArrayList<ItemInfo> itemInfoList,
					   boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree:: ";
		_outLog.println("::addFileNodesToTree:: ENTER");
		// No lock is taken here because addFileNodesToTree_generic takes it. The log level is
		// lowered for the call and restored in finally, also on NodeLimitException.
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println("::addFileNodesToTree:: ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addFileNodesToTree_generic(parentData, filePathList, objList, tempDirBasePath, treeDataList,
											   itemInfoList, findLoc);
		} finally {
			_outLog.resetCurrentLogLevel();
			_outLog.println("::addFileNodesToTree:: EXIT");
		}
	}
	
	/**
	 * Creates file nodes under parentData for each path, using this factory to
	 * create the node factories, then creates their tree items on the display
	 * thread.
	 */
	public void
	addFileNodesToTree_generic(TreeData parentData,
							   List<String> filePathList,
							   List<Object> objList,
							   String tempDirBasePath,
							   ArrayList<TreeData> treeDataList,
							   ArrayList<ItemInfo> itemInfoList,
							   boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree_generic:: ";
		try {
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			synchronized( _lockObj ) {
				if( parentData == null ) {
					_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
					return ;
				}
				if( parentData.isDeleted() ) {
					_outLog.println("::addFileNodesToTree_generic:: parentData != null && parentData.isDeleted() == true; EXIT");
					return ;
				}
				// parentData must be a FolderData; any other TreeData fails this cast with
				// ClassCastException.
				nodeCountLimitAction( parentData.getDataTree(), (FolderData)parentData, filePathList.size() );
	
				final int level = computeLevel(parentData);
				// Each NodeFactory comes from creator.createNew, so the instance this method runs
				// on decides what is built.
				final NodeFactory creator = this;
				class CreateTreeData implements Runnable {
					public ArrayList<NodeFactory> nodeFactoryList;
					private int _level;
					
					public CreateTreeData(int level_) {
						_level = level_;
						nodeFactoryList = new ArrayList<NodeFactory>(filePathList.size());
					}
					@Override
					public void run() {
						_outLog.println("addFileNodesToTree::CreateTreeData:: ENTER");
						// objList is paired with filePathList by position. When objList is
						// shorter, the remaining paths get null as their object, and extra objects
						// are ignored.
						ListIterator<Object> objIt = objList.listIterator();
						for( String elem : filePathList ) {
							File pathFile = new File(elem);
							Object nextObj = null;
							if( objIt.hasNext() ) {
								nextObj = objIt.next();
							}
							NodeFactory nodeFactory = creator.createNew(nextObj,
																 parentData.getTree(),
																 parentData.getDataTree(),
																 pathFile,
																 level);
							nodeFactory.setTempDirBasePath(tempDirBasePath);
							nodeFactory.createFileNodeData(parentData);
							if( nodeFactory.getTreeData() != null ) {
								nodeFactoryList.add(nodeFactory);
								if( treeDataList != null ) {
									treeDataList.add(nodeFactory.getTreeData());
								}
							}
						}
						addToNodeCount( parentData.getDataTree(), nodeFactoryList.size() );
						_outLog.println("addFileNodesToTree::CreateTreeData:: EXIT");
					}
				};
				CreateTreeData createTreeData = new CreateTreeData(level);
				createTreeData.run();
				
				class CreateTreeItem implements Runnable {
					@Override
					public void run() {
						_outLog.println("addFileNodesToTree::CreateTreeItem:: ENTER");
						long startTime = System.currentTimeMillis();

						try {
							// Widget disposal check.
							if( parentData.getTree().isDisposed() ) {
								_outLog.println("addFileNodesToTree::CreateTreeItem:: detected parentData.getTree().isDisposed(); EXIT");
								return;
							}
							for( NodeFactory elem : createTreeData.nodeFactoryList ) {
								elem.createFileItem(parentData, findLoc);
								if( itemInfoList != null ) {
									itemInfoList.add(new ItemInfo(elem.getTreeData(), elem.getTreeItem()));
								}
							}
						}
						catch( RuntimeException ex ) {
							// A RuntimeException while creating items is shown in an error dialog
							// and not rethrown, so syncExec returns normally. Items made before it
							// remain, and data nodes and the count are not rolled back.
							String msg = new StringBuilder("NodeFactory::addFileNodesToTree:")
													.append("RuntimeException caught:").append(System.lineSeparator())
													.append("parentData=").append(parentData.toStringDebug())
													.append(System.lineSeparator()).append(System.lineSeparator())
													.append( ex.getMessage() ).toString();
							SysErrDialog errDlg = new SysErrDialog(Install.mainGui.shell, ex);
							errDlg.open(msg);
						}
						_outLog.println("addFileNodesToTree::CreateTreeItem:: EXIT");
					}
				};
				CreateTreeItem createTreeItem = new CreateTreeItem();
				MainGui.display.syncExec(createTreeItem);
			}
		} finally {
			_outLog.println("::addFileNodesToTree_generic:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * Find the number of nodes of the given node and its children recursively.
	 */
	public static int
	findNodeCount(TreeNode<TreeData> trNode)
	{
		// A one-element array serves as a mutable counter shared by the recursive calls.
		int[] sum = new int[1];
		sum[0] = 0;
		findNodeCount(trNode, sum);
		return sum[0];
	}
	
	/**
	 * Find the number of nodes of given node and its children recursively.
	 */
	public static void
	findNodeCount(TreeNode<TreeData> trNode,
				  int[] sum)
	{
		// The node itself counts, so a leaf gives 1 and a folder with two leaf children gives 3.
		// Recursion depth equals subtree depth.
		sum[0]++;
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for( TreeNode<TreeData> elem : childList ) {
			findNodeCount(elem, sum);
		}
	}

	/**
	 * Disposes the node's tree item on the display thread, detaches the node
	 * from its parent and updates the node count.
	 * @return the number of removed nodes, or 0 if nothing was removed
	 */
	public static int
	removeFromParent(TreeData treeData1)
	{
		String prefixStr = "::removeFromParent:: ";
		synchronized( _lockObj ) {
			if( treeData1 == null || treeData1.isDeleted() ) {
				_outLog.println("::removeFromParent:: treeData == null || treeData.isDeleted() == true; EXIT");
				return 0;
			}
			
			TreeNode<TreeData> trNode = treeData1.getTreeNode();
			// Counted before detaching. The limit check gets the count negated, e.g. -3 for a
			// folder with two leaves.
			int nodeCnt = findNodeCount(trNode);
			try {
				TreeNode<TreeData> parentNode = trNode.getParent();
				if( parentNode != null ) {
					TreeData parentData = parentNode.getData();
					nodeCountLimitAction(treeData1.getDataTree(), (FolderData)parentData, -nodeCnt);
				}
				else {
					nodeCountLimitAction(treeData1.getDataTree(), null, -nodeCnt);
				}
			}
			catch( NodeLimitException ex ) {
				// A refused limit check returns 0 with nothing disposed or detached.
				return 0;
			}
			
			// Runs on the display thread.
			class DeleteItemJob implements Runnable {
				@Override
				public void run() {
					if( treeData1.getTreeItem() != null ) {
						treeData1.getTreeItem().dispose();
					}
				}
			};
			DeleteItemJob delItemJob = new DeleteItemJob();
			// Order follows the class comment: the item is disposed on the display thread, then
			// the data node changes, then the count.
			MainGui.display.syncExec(delItemJob);
			// The node is only detached; this path does not pass its data to a delete functor as
			// deleteNodeNoLock does.
			trNode.removeFromParent();

			subFromNodeCount(trNode.getTree(), nodeCnt);
			
			return nodeCnt;
		}
	}
	
	/**
	 * Deletes the node under the lock; see deleteNodeNoLock.
	 * @param treeData
	 */
	public static void
	deleteNode(TreeData treeData)
	{
		String prefixStr = "::deleteNode:: ";
		synchronized( _lockObj ) {
			deleteNodeNoLock(treeData);
		}
	}
	
	/**
	 * Disposes the node's tree item on the display thread, then deletes the
	 * tree node with its subtree and updates the node count.
	 * @param treeData1
	 */
	public static void
	deleteNodeNoLock(TreeData treeData1)
	{
		// The caller must hold _lockObj; deleteNode is the locking wrapper.
		String prefixStr = "::deleteNodeNoLock:: ";
		if( treeData1 == null ) {
			_outLog.println("::deleteNodeNoLock:: treeData == null; EXIT");
			return;
		}
		if( treeData1.isDeleted() ) {
			_outLog.println("::deleteNodeNoLock:: treeData.isDeleted() == true; EXIT");
			return;
		}
		
		TreeNode<TreeData> trNode = treeData1.getTreeNode();
		// Taken before trNode.delete() so the count update does not go through the deleted node.
		Tree<TreeData> dataTree = trNode.getTree();
		int nodeCnt = findNodeCount(trNode);
		try {
			TreeNode<TreeData> parentNode = trNode.getParent();
			if( parentNode != null ) {
				TreeData parentData = parentNode.getData();
				nodeCountLimitAction(treeData1.getDataTree(), (FolderData)parentData, -nodeCnt);
			}
			else {
				nodeCountLimitAction(treeData1.getDataTree(), null, -nodeCnt);
			}
		}
		catch( NodeLimitException ex ) {
			// Should never happen.
			String msg = new StringBuilder("::deleteNodeNoLock:: NodeLimitException caught; this is a programming bug.msg=")
								.append(ex.getMessage()).toString();
			// Unlike removeFromParent, which returns 0 on this exception, this method turns it
			// into an unchecked error.
			throw new RuntimeException(msg, ex);
		}
		// Runs on the display thread.
		class DeleteItemJob implements Runnable {
			@Override
			public void run() {
				TreeItem treeItem = treeData1.getTreeItem();
				if( treeItem != null ) {
					// An item can already be disposed, e.g. together with its parent item, so it
					// is disposed only once.
					if( treeItem.isDisposed() == false ) {
						treeItem.dispose();
					}
				}
			}
		};
		
		DeleteItemJob delItemJob = new DeleteItemJob();
		MainGui.display.syncExec(delItemJob);

		DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
			@Override
			public void functor(TreeData obj) {
				obj.delete();
			}
		};
		// The functor calls delete() on each TreeData that trNode.delete passes to it.
		trNode.delete(dataFunc);
		subFromNodeCount(dataTree, nodeCnt);
	}
	
	/**
	 * Disposes the tree items of the given nodes on the display thread, then
	 * deletes the nodes with their subtrees. Null or deleted nodes are skipped.
	 * @param treeNodeList
	 * @return the negated number of deleted nodes
	 */
	public static int
	deleteNodeList(ArrayList<TreeNode<TreeData>> treeNodeList)
	{
		String prefixStr = "::deleteNodeList:: ";
		
		int cntTotal = 0;
		synchronized( _lockObj ) {
			// Skip deleted or null nodes.
			ArrayList<TreeNode<TreeData>> validList = new ArrayList<TreeNode<TreeData>>(treeNodeList.size());
			for( TreeNode<TreeData> elem : treeNodeList ) {
				if( elem != null && !elem.isDeleted() ) {
					validList.add(elem);
				}
			}
			if( validList.size() < 1 ) {
				_outLog.println("::deleteNodeList:: validList.size() == 0; EXIT");
				return 0;
			}
			
			ArrayList<Integer> nodeCntList = new ArrayList<Integer>(validList.size());
			// Count all nodes under each valid TreeNode.
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = findNodeCount(elem);
					nodeCntList.add( new Integer(nodeCnt) );
					// cntTotal accumulates negatively, and each limit check gets the running
					// total. For example, nodes of 3 and 2 give -3, then -5, and the method
					// returns -5.
					cntTotal -= nodeCnt;
					try {
						TreeNode<TreeData> parentNode = elem.getParent();
						if( parentNode != null ) {
							TreeData parentData = parentNode.getData();
							nodeCountLimitAction(elem.getTree(), (FolderData)parentData, cntTotal);
						}
						else {
							nodeCountLimitAction(elem.getTree(), null, cntTotal);
						}
					}
					catch( NodeLimitException ex ) {
						// Should never happen.
						String msg = new StringBuilder("::deleteNodeList:: NodeLimitException caught; this is a programming bug.msg=")
											.append(ex.getMessage()).toString();
						throw new RuntimeException(msg, ex);
					}
				}
			}
			
			// All nodes are taken to share the first valid node's data tree, and every count is
			// subtracted there.
			final Tree<TreeData> dataTree = validList.get(0).getTree();

			// Runs on the display thread.
			class DeleteItemJob implements Runnable {
				@Override
				public void run() {
					for( TreeNode<TreeData> elem : validList ) {
						if( elem.getData() == null ) {
							continue;
						}
						TreeItem treeItem = elem.getData().getTreeItem();
						if( treeItem != null ) {
							if( treeItem.isDisposed() == false ) {
								treeItem.dispose();
							}
						}
					}
				}
			};
			DeleteItemJob delItemJob = new DeleteItemJob();
			MainGui.display.syncExec(delItemJob);

			DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
				@Override
				public void functor(TreeData obj) {
					obj.delete();
				}
			};
			int ii = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					// ii advances only for nodes with data, matching the counting loop, so each
					// count pairs with its own node.
					int nodeCnt = nodeCntList.get(ii++).intValue();
					elem.delete(dataFunc);
					subFromNodeCount(dataTree, nodeCnt);
				}
			}
		}
		return cntTotal;
	}
	
	/**
	 * Deletes the given nodes with their subtrees without touching their tree
	 * items. Null or deleted nodes are skipped.
	 * @param treeNodeList
	 */
	public static void
	deleteLinkList(ArrayList<TreeNode<TreeData>> treeNodeList)
	{
		// No tree items are disposed and no display-thread call is made here; only data nodes and
		// counts change.
		String prefixStr = "::deleteLinkList:: ";
		synchronized( _lockObj ) {
			// Skip deleted or null nodes.
			ArrayList<TreeNode<TreeData>> validList = new ArrayList<TreeNode<TreeData>>(treeNodeList.size());
			for( TreeNode<TreeData> elem : treeNodeList ) {
				if( elem != null && !elem.isDeleted() ) {
					validList.add(elem);
				}
			}
			if( validList.size() < 1 ) {
				_outLog.println("::deleteLinkList:: validList.size() == 0; EXIT");
				return;
			}
			
			ArrayList<Integer> nodeCntList = new ArrayList<Integer>(validList.size());
			// Count all nodes under each valid TreeNode.
			int cntTotal = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = findNodeCount(elem);
					nodeCntList.add( new Integer(nodeCnt) );
					cntTotal -= nodeCnt;
					try {
						TreeNode<TreeData> parentNode = elem.getParent();
						if( parentNode != null ) {
							TreeData parentData = parentNode.getData();
							nodeCountLimitAction(elem.getTree(), (FolderData)parentData, cntTotal);
						}
						else {
							nodeCountLimitAction(elem.getTree(), null, cntTotal);
						}
					}
					catch( NodeLimitException ex ) {
						// Should never happen.
						String msg = new StringBuilder("::deleteLinkList:: NodeLimitException caught; this is a programming bug.msg=")
											.append(ex.getMessage()).toString();
						throw new RuntimeException(msg, ex);
					}
				}
			}
			
			final Tree<TreeData> dataTree = validList.get(0).getTree();
			
			DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
				@Override
				public void functor(TreeData obj) {
					obj.delete();
				}
			};
			int ii = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = nodeCntList.get(ii++).intValue();
					elem.delete(dataFunc);
					subFromNodeCount(dataTree, nodeCnt);
				}
			}
		}
	}

    /***
     * Dispose the items of the given (not yet deleted) nodes and remove the nodes from their parent.
     * @param treeDataList
     */
    private static void deleteNodes(ArrayList<TreeData> treeDataList)
    {
        final String prefixStr = "::deleteNodes:: ";
        synchronized(_lockObj)
        {
            // Null and already-deleted entries are dropped. If none remain, the method returns
            // without touching the display.
            ArrayList<TreeData> validList = new ArrayList<>(treeDataList.size());
            for (TreeData elem : treeDataList)
            {
                if ((elem != null) && !elem.isDeleted()) validList.add(elem);
            }
            if (validList.size() < 1)
            {
                _outLog.println("::deleteNodes:: validList.size() == 0; EXIT");
                return;
            }
            class DeleteItemJob implements Runnable
            {
                @Override
                public void run()
                {
                    for (TreeData elem : validList)
                    { elem.getTreeItem().dispose(); }
                }
            }
            // The items are disposed on the display thread before their data is deleted, while
            // getTreeItem() still refers to them. syncExec blocks until that is done.
            DeleteItemJob delItemJob = new DeleteItemJob();
            MainGui.display.syncExec(delItemJob);
            DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>()
            {
                @Override
                public void functor(TreeData obj)
                {
                    obj.delete();
                }
            };
            // Only the first element's parent and tree are used for the purge, so the list is
            // expected to hold siblings of one node.
            Tree<TreeData> parentTree = validList.get(0).getDataTree();
            TreeNode<TreeData> parentNode = validList.get(0).getTreeNode().getParent();
            for (TreeData elem : validList)
            {
                TreeNode<TreeData> trNode = elem.getTreeNode();
                // Nodes are only marked here. They leave their parent's child list once, at the
                // purge after the loop.
                trNode.markForRemoval();
                dataFunc.functor(elem);
            }
            // Top level nodes have no parent node; they are purged from the tree itself.
            if (parentNode != null)
                parentNode.purgeChildList();
            else
                parentTree.purgeChildList();
            return;
        }
    }

    /***
     * Find the node and return it.
     * @param dataTree
     * @param nodePath
     * @return
     */
    public static TreeNode<TreeData> findNode(Tree<TreeData> dataTree, TreePath nodePath)
    {
        final String prefixStr = "::findNode:: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted())
            {
                _outLog.println("::findNode:: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            // A one-element list serves as the out-parameter for the recursion. Starting with a
            // null parent searches the tree's top-level nodes.
            ArrayList<TreeNode<TreeData>> rval = new ArrayList<TreeNode<TreeData>>(1);
            rval.add(null);
            int level = 0;
            findNode(dataTree, null, nodePath, rval, 0);
            return rval.get(0);
        }
    }

    /***
     * Find the node and return it.
     * Recursion is expensive; this is a costly operation.
     * @param dataTree
     * @param parentNode
     * @param nodePath
     * @param rval [out] - size() == 1. Receives the report object.
     * @param level - must eventually call this with level == nodePath.size().
     * Returns {@link #findNode(Tree, TreePath) findNode}(....) i.e. the rval.get(0) element.
     * @return
     */
    private static TreeNode<TreeData> findNode(Tree<TreeData> dataTree,
                                               TreeNode<TreeData> parentNode, 
                                               TreePath nodePath, 
                                               ArrayList<TreeNode<TreeData>> rval, 
                                               int level)
    {
        final String prefixStr = "::findNode(dataTree,parentNode,nodePath,rval,level):: ";
        // Past the last path element, the deepest node found is returned. An empty path returns
        // the initial null.
        if (level >= nodePath.size()) return rval.get(0);
        TreeNode<TreeData> foundNode = null;
        String nodeName = nodePath.get(level);
        // ==========================================
        if (parentNode == null)
            foundNode = findChildNode(dataTree, nodeName);
        else
            foundNode = findChildNode(parentNode, nodeName);
        // ============================================
        // --*******  Recursion  ********************
        rval.set(0, foundNode);
        if (foundNode != null)
            findNode(dataTree, foundNode, nodePath, rval, (level+1));
        // ***************************
        return rval.get(0);
    }
    
    /**
     * Each tree is searched under its own lock acquisition, and the result can hold up to one node
     * per open tree.
     */
    public static ArrayList<TreeNode<TreeData>> findNode(TreePath nodePath)
    {
        final String prefixStr = "::findNode:: ";
        ArrayList<TreeNode<TreeData>> foundNodeList = new ArrayList<>();
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            TreeNode<TreeData> foundNode = findNode(elem, nodePath);
            if (foundNode != null) foundNodeList.add(foundNode);
        }  // Open Trees         
        return foundNodeList;
    }
    
    /***
     * Find a single child node.
     * @param parentData
     * @param nodeName
     * @return
     */
    public static TreeNode<TreeData> findChildNode(TreeData parentData, String nodeName)
    {
        final String prefixStr = "::findChildNode(TreeData):: ";
        synchronized(_lockObj)
        {
            if ((parentData != null) && parentData.isDeleted()) 
            {
                _outLog.println("::findChildNode(TreeData):: parentData != null && parentData.isDeleted() == true; EXIT");
                return null;
            }            
            // The search matches against a throwaway XMLData carrying the expected path in tree
            // and full path. This probe is never added to the tree.
            TreePath nodeTreePath = new TreePath(parentData.getPathInTreeNodes());
            nodeTreePath.addLast(nodeName);            
            TreeData searchData = new XMLData(parentData.getFullPath() + File.separator + nodeName);    
            searchData.setPathInTree(nodeTreePath);
            // ============================================
            TreeNode<TreeData> trNode = parentData.getTreeNode();
            TreeNode<TreeData> foundNode = trNode.findNode(searchData);
            // ============================================
            if (foundNode == null) return null;
            return foundNode;
        }
    }
    
    public static TreeNode<TreeData> findChildNode(TreeNode<TreeData> parentNode, String nodeName)
    {
        return findChildNode(parentNode.getData(), nodeName);
    }
    
    /***
     * Find a single child node.
     * @param dataTree - supplies the root data for the search.
     * @param nodeName - just the top level name
     * @return
     */
    public static TreeNode<TreeData> findChildNode(Tree<TreeData> dataTree, String nodeName)
    {
        final String prefixStr = "::findChildNode(miraTro.Tree):: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted()) 
            {
                _outLog.println("::findChildNode(miraTro.Tree):: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            // At the top level, the path in tree is just the name, and the full path is the root
            // folder plus the separator plus the name.
            TreePath nodeTreePath = new TreePath(nodeName);
            _outLog.println("::findChildNode(miraTro.Tree):: nodeTreePath=" + nodeTreePath);           
            TreeData rootData = dataTree.getRootData();
            TreeData searchData = new XMLData(rootData.getFullPath() + File.separator + nodeName);
            searchData.setPathInTree(nodeTreePath);
            // ============================================
            TreeNode<TreeData> foundNode = dataTree.findNode(searchData);
            // ============================================
            if (foundNode == null) return null;
            return foundNode;
        }
    }
    
    /***
     * Find by full path. Returns null if the dataTree is deleted
     * or the node's full path was not found.
     * Could be expensive because we basically have to loop through the nodes EVERY time.
     * @param dataTree
     * @param searchFullPath
     * @return
     */
    public static TreeNode<TreeData> findFullPath(Tree<TreeData> dataTree, TreePath searchFullPath)
    {
        final String prefixStr = "::findFullPath:: ";
        synchronized(_lockObj)
        {
            if (dataTree.isDeleted()) 
            {
                _outLog.println("::findFullPath:: dataTree.isDeleted() == true; EXIT");
                return null;
            }
            _outLog.println("::findFullPath:: searchFullPath==" + searchFullPath);
            ArrayList<TreeNode<TreeData>> rval = new ArrayList<TreeNode<TreeData>>(1);
            rval.add(null);
            boolean searchIsSubDir = false;
            TreeNode<TreeData> foundNode = null;
            String searchFullPathStr = searchFullPath.toString();
            // =====================================================
            ArrayList<TreeNode<TreeData>> nodeList = dataTree.getNodes();
            // On Windows, both sides are upper-cased so paths compare without regard to case.
            if (Install.opSysInfo.getIsWindows())
            {
                // Paths are compared case-insensitively on Windows.
                searchFullPathStr = searchFullPathStr.toUpperCase();
                for (TreeNode<TreeData> elem : nodeList)
                {
                    String elemFullPath = elem.getData().getFullPath().toUpperCase();
                    if (PathCmp.equals(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        break;
                    }
                    else if (startsWithPath(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        searchIsSubDir = true;
                        break;
                    }
                }
            }
            else
            {
                for (TreeNode<TreeData> elem : nodeList)
                {
                    String elemFullPath = elem.getData().getFullPath();
                    if (PathCmp.equals(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        break;
                    }
                    else if (startsWithPath(searchFullPathStr, elemFullPath))
                    {
                        foundNode = elem;
                        searchIsSubDir = true;
                        break;
                    }
                }
            }
            // ......................
            if (foundNode != null) 
            {
                _outLog.println("::findFullPath:: foundNode.getPathInTree()==" + foundNode.getData().getPathInTree());
                _outLog.println("::findFullPath:: foundNode.getFullPath()==" + foundNode.getData().getFullPath());
                if (searchIsSubDir)
                {
                    // Search the remaining path nodes below the top level node that was found.
                    TreePath foundPath = new TreePath(foundNode.getData().getFullPath());
                    ArrayList<String> tmpList = new ArrayList<>();
                    tmpList.add(foundPath.getLast());
                    List<String> tailNodes = searchFullPath.getSubNodes(foundPath.size(), searchFullPath.size());
                    tmpList.addAll(tailNodes);
                    TreePath treePath = new TreePath(tmpList);
                    _outLog.println("::findFullPath:: treePath==" + treePath.toString());                    
                    // --------------------------------------------------------
                    int level = 1;
                    // Level 1 skips element 0, the found node's own name, so the descent matches
                    // "a" and then "b" beneath the found node. If any of them is missing, the
                    // result is null rather than the prefix node.
                    findNode(dataTree, foundNode, treePath, rval, 1);
                    foundNode = rval.get(0);
                }
            }
            // =====================================================
            return foundNode;
        } 
    }
    
    /**
     * Returns at most one node per open tree, in registration order.
     */
    public static ArrayList<TreeNode<TreeData>> findFullPath(TreePath searchFullPath)
    {
        final String prefixStr = "::findNode:: ";
        ArrayList<TreeNode<TreeData>> foundNodeList = new ArrayList<>();
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            TreeNode<TreeData> foundNode = findFullPath(elem, searchFullPath);
            if (foundNode != null) foundNodeList.add(foundNode);
        }  // Open Trees         
        return foundNodeList;
    }
    
   
    /***
     * Get the child list for the parent node.
     * @param treeData1
     * @return
     */
    public static ArrayList<TreeData> getChildList(TreeData treeData1)
    {
        return getChildList(treeData1.getTreeNode());
    }
    
    /***
     * Get the child list for the parent node.
     * @param treeNode
     * @return
     */
    public static ArrayList<TreeData> getChildList(TreeNode<TreeData> treeNode)
    {
        final String prefixStr = "::getChildList:: ";        
        synchronized(_lockObj)
        {
            ArrayList<TreeData> rList = new ArrayList<TreeData>(treeNode.getCount());
            for (TreeNode<TreeData> elem : treeNode.getNodes())
            { rList.add(elem.getData()); }
            return rList;
        }  
    }
    
    /***
     * Get the child list for the parent node.
     * @param dataTree
     * @return
     */
    public static ArrayList<TreeData> getChildList(Tree<TreeData> dataTree)
    {
        final String prefixStr = "::getChildList:: ";
        synchronized(_lockObj)
        {
            ArrayList<TreeData> rList = new ArrayList<TreeData>(dataTree.getCount());
            for (TreeNode<TreeData> elem : dataTree.getNodes())
            { rList.add(elem.getData()); }
            return rList;
        }
    }
    
    /***
     * Check whether this is a valid node to add in this tree.
     * @param level
     * @param node
     * @param isDir - true if the node represents a directory.
     * @return
     */
    public static boolean isValidJesNode(int level, String node, boolean isDir)
    {
        // Directories at level 2 are never valid.
        if (isDir && (level == 2)) return false;
        boolean isValid = false;
        // Names starting with "@" are accepted only at level 1, before the exclusions below are
        // tested.
        if (node.startsWith("@"))
        {
            if (level == 1) return true;
            return false;
        }
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(".")||
            node.startsWith("~")) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }
    
    /**
     * Check whether this is a valid node to add in this tree.
     * @param level - not used.
     * @param node
     * @param isDir
     * @return
     */
    public static boolean isValidRemoteNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // The "~tempPDS" prefix is tested first, so these names are accepted despite the general
        // "~" exclusion below. Level and isDir do not affect the result.
        if (node.startsWith("~tempPDS"))
        { 
            isValid = true;
        }
        else
        {
            if (PathCmp.equals(node, "archive") ||
                node.startsWith(".")||
                node.startsWith("~")||
                node.startsWith("@")) 
            { isValid = false; }
            else
            { isValid = true; }        
        }
        return isValid;
    }
    
    public static boolean isValidFileSysNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // Rejects "archive" and names starting with Install.metafolder at every level. Level and
        // isDir do not affect the result.
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(Install.metafolder)) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }
    
    public static boolean isValidProjectNode(int level, String node, boolean isDir)
    {
        boolean isValid = false;
        // Same rule as isValidFileSysNode: "archive" and metafolder-prefixed names are rejected,
        // everything else is accepted.
        if (PathCmp.equals(node, "archive") ||
            node.startsWith(Install.metafolder)) 
        { isValid = false; }
        else
        { isValid = true; }
        return isValid;
    }

    /***
     * DEBUG - print tree to out log.
     * @param tree
     */
    public static void printTreeData(org.eclipse.swt.widgets.Tree tree)
    {
        try
        {
            // The finally block restores the log level even if walking the items throws.
            _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            _outLog.println("::printTreeData(Tree):: ENTER");
            TreeItem[] itemList = tree.getItems();
            printTreeData(itemList, 0);
        }
        finally
        {
            _outLog.println("::printTreeData(Tree):: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }

    /***
     * DEBUG - print tree rooted at startItem to out log.
     * @param startItem
     * @param level
     */
    public static void printTreeData(TreeItem startItem, int level)
    {
        try
        {
            _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            _outLog.println("::printTreeData(TreeItem,int):: ENTER");
            TreeItem[] itemList = new TreeItem[1];
            itemList[0] = startItem;
            printTreeData(itemList, level);
        }
        finally
        {
            _outLog.println("::printTreeData(TreeItem,int):: EXIT");
            _outLog.resetCurrentLogLevel();
        }
    }

    /***
     * DEBUG - print tree rooted at itemList elements to out log.
     * @param itemList
     * @param level
     */
    public static void printTreeData(TreeItem[] itemList, int level)
    {
        // The recursive call re-enters this monitor on the same thread. Java monitors are
        // reentrant, so it does not block.
        synchronized(_lockObj)
        {
            if (itemList == null) return;
            if (itemList.length == 0) return;
            int lim = level;
            for (TreeItem elem : itemList)
            {
                String indent = "";
                String indent2 = "";
                for (int ii=0; ii < lim; ii++)
                {
                    indent += "+++";
                    indent2 += "   ";
                }
                TreeData tdata = (TreeData)elem.getData();
                // The first line of the debug text gets "+++" per level, and the following lines
                // get the same width in spaces. At level 2 that is "++++++" and six spaces.
                String[] lines = tdata.toStringDebug().split(System.lineSeparator());
                _outLog.println(indent + " " + lines[0]);
                for (int ii = 1; ii < lines.length; ii++)
                { _outLog.println(indent2 + " " + lines[ii]); }
                printTreeData(elem.getItems(), (level+1));
            }  // Processing Each Child of Current Item            
        } // LOCK
    }

    public static ArrayList<Tree<TreeData>> getTreeInstanceList()
    {
        // This returns the live registry itself, so changes made by callers alter the set of trees
        // that the findNode(TreePath) and findFullPath(TreePath) overloads search.
        return _treeInstanceList;
    }

    public static void addTreeInstance(Tree<TreeData> dataTreeX)
    {
        final String prefixStr = "::addTreeInstance:: ";
        _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
        _outLog.println("::addTreeInstance:: ENTER");
        _treeInstanceList.add(dataTreeX);
        _outLog.println("::addTreeInstance:: _treeInstanceList.size()=" + _treeInstanceList.size());
        _outLog.println("::addTreeInstance:: EXIT");
        _outLog.resetCurrentLogLevel();
    }

    public static void removeTreeInstance(Tree<TreeData> dataTreeX)
    {
        final String prefixStr = "::removeTreeInstance:: ";
        _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
        _outLog.println("::removeTreeInstance:: ENTER");
        int cnt = 0;
        // Matching is by identity, and only the first occurrence is removed. The break right after
        // the removal ends the for-each before it can step over the changed list.
        for (Tree<TreeData> elem : _treeInstanceList)
        {
            if (dataTreeX == elem)
            {
                _treeInstanceList.remove(cnt);
                break;
            }
            cnt++;
        }
        _outLog.println("::removeTreeInstance:: _treeInstanceList.size()=" + _treeInstanceList.size());
        _outLog.println("::removeTreeInstance:: EXIT");
        _outLog.resetCurrentLogLevel();
    }

    public static void deleteTree(Tree<TreeData> dataTreeX)
    {
        deleteTree(dataTreeX, true);
    }

    /***
     * Dispose the SWT tree, optionally unregister the data tree, and delete it.
     * @param dataTreeX
     * @param removeInstance
     */
    public static void deleteTree(Tree<TreeData> dataTreeX, boolean removeInstance)
    {
        // The widget is taken from the root data before anything is deleted. It is disposed on the
        // display thread, then the tree is unregistered, then the data tree is deleted.
        org.eclipse.swt.widgets.Tree swtTree = dataTreeX.getRootData().getTree();
        MainGui.display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                swtTree.dispose();
            }
        });
        if (removeInstance) removeTreeInstance(dataTreeX);
        dataTreeX.delete();
    }

    public static Tree<TreeData> createNewTree(Composite parentComp, int style, String rootFolder, String treeId)
    {
        return createNewTree(parentComp, style, rootFolder, true, null, treeId);
    }

    public static Tree<TreeData> createNewTree(Composite parentComp, int style, String rootFolder, boolean addInstance,
                                               Comparator<TreeData> comparator, String treeId)
    {
        final String prefixStr = "::createNewTree:: ";
        Tree<TreeData> dataTreeX = null;
        try
        {
            _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
            _outLog.println("::createNewTree:: ENTER");
            // Each tree gets its own factory instance, which is handed to the tree's TreeControl.
            NodeFactory creator = new NodeFactory();
            dataTreeX = creator.createNewTree_generic(parentComp, style, rootFolder, addInstance, comparator, treeId);
        }
        finally
        {
            _outLog.println("::createNewTree:: EXIT");
            _outLog.flush();
            _outLog.resetCurrentLogLevel();
        }
        return dataTreeX;
    }

    /***
     * Create the SWT tree on the display thread, then build the data tree with its root data and tree control.
     * @param parentComp
     * @param style
     * @param rootFolder - null means the project folder.
     * @param addInstance
     * @param comparator - null means ascending name order.
     * @param treeId
     * @return
     */
    public Tree<TreeData> createNewTree_generic(Composite parentComp, int style, String rootFolder, boolean addInstance,
                                                Comparator<TreeData> comparator, String treeId)
    {
        final String prefixStr = "::createNewTree_generic:: ";
        _outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
        _outLog.println("::createNewTree_generic:: ENTER");
        Tree<TreeData> dataTreeX = null;
        NodeFactory creator = this;
        try
        {
            class CreateJob implements Runnable
            {
                public Shell swtShell;
                public org.eclipse.swt.widgets.Tree swtTree;
                public Tree<TreeData> dataTreeX;

                @Override
                public void run()
                {
                    if (parentComp.isDisposed())
                    {
                        NodeFactory._errLog.println("::createNewTree_generic:: parentComp.isDisposed()==true; EXIT CreateJob.");
                        return;
                    }
                    swtShell = parentComp.getShell();
                    swtTree = new org.eclipse.swt.widgets.Tree(parentComp, style);
                    this.dataTreeX = new Tree<>();
                    // The SWT tree's data is the data tree, while each TreeItem's data is its
                    // TreeData.
                    swtTree.setData(this.dataTreeX);
                    swtTree.addTreeListener(new TreeListener()
                    {
                        private boolean onceCol = true;
                        private boolean onceExp = true;

                        @Override
                        public void treeCollapsed(TreeEvent event)
                        {
                            // Keeps the TreeData expanded flag in step with the widget. Every
                            // item's data is expected to be a TreeData.
                            TreeItem tItem = (TreeItem) event.item;
                            TreeData tData = (TreeData) tItem.getData();
                            tData.setExpanded(false);
                            if (onceCol) onceCol = false;
                        }

                        @Override
                        public void treeExpanded(TreeEvent event)
                        {
                            TreeItem tItem = (TreeItem) event.item;
                            TreeData tData = (TreeData) tItem.getData();
                            tData.setExpanded(true);
                            if (onceExp) onceExp = false;
                        }
                    });
                }
            }
            // syncExec blocks until run() finishes, so the fields written on the display thread
            // can be read here. If parentComp was disposed they stay null and the check below
            // throws.
            CreateJob createJob = new CreateJob();
            MainGui.display.syncExec(createJob);
            if (createJob.swtTree == null)
            {
                String msg = "::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.";
                _errLog.println("::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.");
                throw new RuntimeException("::createNewTree_generic:: Programming Bug: parentComp is disposed.  Failed to create swt.widgets.Tree.");
            }
            dataTreeX = createJob.dataTreeX;
            // The data tree always orders its nodes with this case-insensitive comparator. The
            // comparator argument only goes to the root data.
            dataTreeX.setComparator(new TreeDataNodeCompareNoCaseAsc());
            // A null rootFolder means the tree is rooted at Install.projectFolder.
            if (rootFolder == null) rootFolder = Install.projectFolder;
            FolderData rootData = new InertTreeData(rootFolder);
            rootData.setTree(createJob.swtTree);
            if (comparator == null)
                rootData.setComparator(new NameCompareAsc());
            else
                rootData.setComparator(comparator);
            rootData.setTreeNode(dataTreeX.getRootNode());
            dataTreeX.setRootData(rootData);
            DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>()
            {
                @Override
                public void functor(TreeData obj)
                {
                    obj.delete();
                }
            };
            dataTreeX.setDataFunctor(dataFunc);
            TreeControl treeCtrl = new TreeControl();
            dataTreeX.setData(treeCtrl);
            treeCtrl.setId(treeId);
            treeCtrl.setSwtShell(createJob.swtShell);
            treeCtrl.setFactory(creator);
            creator.setTree(createJob.swtTree);
            creator.setDataTree(dataTreeX);
            // The node count limit for this tree id, falling back to the default limit.
            String[] values = new String[2];
            // If the lookup throws ParamException, or values[1] is not an integer, the limit stays
            // at _defaultLim. For example, "500" gives a limit of 500, while "abc" falls back to
            // the default.
            int nodeCntLim = _defaultLim;
            try
            {
                values = _treeLimitSettings.find(values, treeId, false);
                nodeCntLim = Integer.parseInt(values[1]);
            }
            catch (ParamException ex)
            {
                _errLog.println("::createNewTree_generic:: ParamException: " + ex.getMessage());
            }
            catch (NumberFormatException ex)
            {
                _errLog.println("::createNewTree_generic:: NumberFormatException: " + ex.getMessage());
            }
            treeCtrl.setNodeCountLim(nodeCntLim);
            // Registration comes last, so a tree is added to the instance list only after its
            // setup has completed without an exception.
            if (addInstance) addTreeInstance(dataTreeX);
        }
        finally
        {
            // The finally block restores the log level set on entry, even when creation throws.
            _outLog.println("::createNewTree_generic:: EXIT");
            _outLog.flush();
            _outLog.resetCurrentLogLevel();
        }
        return dataTreeX;
    }
	
	public static void sortSwtTreeChildList(Tree<TreeData> dataTreeX, Comparator<TreeData> compareObj){
		final String prefixStr="::sortSwtTreeChildList(dataTreeX):: ";
		_outLog.println(prefixStr+"ENTER");
		TreeNode<TreeData> treeNodeX=dataTreeX.getRootNode();
		final org.eclipse.swt.widgets.Tree swtTree=treeNodeX.getData().getTree();
		try{
			_outLog.println(prefixStr+"treeNode.getCount()=="+treeNodeX.getCount());
			if(treeNodeX.getCount()==0){
				_outLog.println(prefixStr+"treeNode.getCount()==0; EXIT");
				return;
			}
			if(!(treeNodeX.getData() instanceof FolderData)){
				_errLog.println(prefixStr+"treeNode not instanceof FolderData; EXIT");
				return;
			}
			FolderData folderData=(FolderData)treeNodeX.getData();
			// The comparator is stored on the folder, so later rebuilds of deeper levels sort with
			// each folder's own setting.
			folderData.setComparator(compareObj);
			folderData.getExpanded();
			
			long startTimeMs0=System.currentTimeMillis();
			final ArrayList<TreeData> tempList=getChildList(treeNodeX);
			Collections.sort(tempList,compareObj);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" sort time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			//Disposes the swt items of the children; they are recreated in sorted order below.
			class GuiJob implements Runnable{
				public boolean successFlag=false;
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(false);
					for(TreeData elem:tempList){
						// Disposing an SWT item also disposes all items below it, so the whole
						// subtree is gone and rebuildSwtTreeNode must recreate every level.
						// Clearing the reference keeps the disposed item from being reused.
						elem.getTreeItem().dispose();
						elem.setTreeItem(null);
					}
					successFlag=true;
				}
			}
			GuiJob guiJob=new GuiJob();
			MainGui.display.syncExec(guiJob);
			if(!guiJob.successFlag){
				_errLog.println(prefixStr+"GuiJob failed; EXIT");
				return;
			}
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" dispose time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			rebuildSwtTreeNode(treeNodeX,tempList);
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" rebuild time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
		}finally{
			MainGui.display.syncExec(new Runnable(){
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(true);
				}
			});
			_outLog.println(prefixStr+"EXIT");
		}
	}//End sortSwtTreeChildList(Tree<TreeData> dataTreeX, Comparator<TreeData> compareObj)
	
	public static void sortSwtTreeChildList(final TreeNode<TreeData> treeNodeX, Comparator<TreeData> compareObj){
		final String prefixStr="::sortSwtTreeChildList:: ";
		_outLog.println(prefixStr+"ENTER");
		Tree<TreeData> dataTree=treeNodeX.getTree();
		TreeNode<TreeData> rootNode=dataTree.getRootNode();
		boolean checkItem=true;
		//The root node has no swt item of its own.
		if(treeNodeX==rootNode){
			_outLog.println(prefixStr+"treeNodeX == rootNode");
			checkItem=false;
		}
		final org.eclipse.swt.widgets.Tree swtTree=treeNodeX.getData().getTree();
		try{
			_outLog.println(prefixStr+"treeNode.getCount()=="+treeNodeX.getCount());
			if(treeNodeX.getCount()==0){
				_outLog.println(prefixStr+"treeNode.getCount()==0; EXIT");
				return;
			}
			if(!(treeNodeX.getData() instanceof FolderData)){
				_errLog.println(prefixStr+"treeNode not instanceof FolderData; EXIT");
				return;
			}
			final FolderData folderData=(FolderData)treeNodeX.getData();
			folderData.setComparator(compareObj);
			final boolean isExpanded=folderData.getExpanded();
			
			long startTimeMs0=System.currentTimeMillis();
			final ArrayList<TreeData> tempList=getChildList(treeNodeX);
			Collections.sort(tempList,compareObj);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" sort time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			class GuiJob implements Runnable{
				public boolean successFlag=false;
				public boolean checkItem;
				public GuiJob(boolean flag){
					this.checkItem=flag;
				}
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(false);
					if(this.checkItem){
						TreeItem tItem=folderData.getTreeItem();
						if(tItem==null){
							NodeFactory._errLog.println(prefixStr+" GuiJob::tItem==null");
							return;
						}
						if(tItem.isDisposed()){
							NodeFactory._errLog.println(prefixStr+" GuiJob::tItem.isDisposed()");
							return;
						}
						// Collapsing before the children are disposed means the item is never left
						// expanded over an empty child list.
						if(isExpanded){
							tItem.setExpanded(false);
						}
					}
					for(TreeData elem:tempList){
						elem.getTreeItem().dispose();
						elem.setTreeItem(null);
					}
					successFlag=true;
				}
				public void runOld() {
					TreeItem itemX=treeNodeX.getData().getTreeItem();
					if(itemX.isDisposed()) return;
					TreeItem[] itemList=itemX.getItems();
					int cnt=0;
					for(TreeData elem:tempList){
						elem.setTreeItem(null);
						itemList[cnt].dispose();
						cnt++;
					}
					successFlag=true;
				}
			}
			GuiJob guiJob=new GuiJob(checkItem);
			MainGui.display.syncExec(guiJob);
			if(!guiJob.successFlag){
				_errLog.println(prefixStr+"GuiJob failed; EXIT");
				return;
			}
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" dispose time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			rebuildSwtTreeNode(treeNodeX,tempList);
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			_outLog.println(prefixStr+" rebuild time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			// A non-root node is always left expanded after the rebuild, whether or not it was
			// expanded before.
			if(checkItem){
				MainGui.display.syncExec(new Runnable(){
					@Override
					public void run() {
						TreeItem treeItemX=treeNodeX.getData().getTreeItem();
						if(treeItemX==null){
							NodeFactory._errLog.println(prefixStr+" GuiJob::treeItemX==null");
							return;
						}
						if(treeItemX.isDisposed()){
							NodeFactory._errLog.println(prefixStr+" GuiJob::treeItemX.isDisposed()==true");
							return;
						}
						treeItemX.setExpanded(true);
						treeNodeX.getData().setExpanded(true);
					}
				});
			}
		}finally{
			MainGui.display.syncExec(new Runnable(){
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(true);
				}
			});
			_outLog.println(prefixStr+"EXIT");
		}
	}//End sortSwtTreeChildList(TreeNode<TreeData> treeNodeX, Comparator<TreeData> compareObj)
	
	//Recreates the swt items of childList under parentNodeX, then recurses into each child.
	private static void rebuildSwtTreeNode(final TreeNode<TreeData> parentNodeX, final ArrayList<TreeData> childList){
		final String prefixStr="::rebuildSwtTreeNode:: ";
		if(childList.size()==0) return;
		
		class GuiJob implements Runnable{
			public boolean successFlag=false;
			@Override
			public void run() {
				if(parentNodeX.getTree().isDeleted()) return;
				TreeItem parentItem=parentNodeX.getData().getTreeItem();
				// A null parent item means the parent is the root, so its children become
				// top-level items. If the tree is deleted or the parent item is disposed, the job
				// fails and the recursion stops at this level.
				if(parentItem!=null && parentItem.isDisposed()) return;
				for(TreeData elem:childList){
					NodeFactory factory=new NodeFactory(parentNodeX.getTree(),elem);
					Color itemColor=null;
					// Values of zero or less mean no color. Any positive value is passed to SWT as
					// a system color constant.
					if(elem.getItemColor()>0){
						itemColor=MainGui.display.getSystemColor(elem.getItemColor());
					}
					if(elem instanceof XMLData){
						factory.createFileItem(parentNodeX.getData(),false);
					}else if(parentItem==null){
						factory.createDirItem(null,itemColor,false,false);
					}else{
						factory.createDirItem(parentNodeX.getData(),itemColor,false,false);
					}
					// Every child must come back from the factory with an item attached, otherwise
					// the next level would have no parent item to attach to.
					if(elem.getTreeItem()==null){
						String msg=prefixStr+"elem.getTreeItem() == null; elem="+elem.toStringDebug();
						throw new RuntimeException(msg);
					}
				}
				successFlag=true;
			}
		}
		GuiJob guiJob=new GuiJob();
		MainGui.display.syncExec(guiJob);
		if(!guiJob.successFlag) return;
		
		for(TreeData elem:childList){
			ArrayList<TreeData> tempList=getChildList(elem);
			if(tempList.size()>1){
				// A child with more than one child is assumed to be a FolderData, since only
				// folders carry a comparator.
				FolderData dataX=(FolderData)elem;
				Collections.sort(tempList,dataX.getComparator());
			}
			rebuildSwtTreeNode(elem.getTreeNode(),tempList);
		}
	}//End rebuildSwtTreeNode()
	
	private static void resetTreeItem(TreeData treeDataX){
		TreeItem itemX=treeDataX.getTreeItem();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		GregorianCalendar calendar=new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		long time_inmilliseconds=treeDataX.getTimeStamp();
		calendar.setTimeInMillis(time_inmilliseconds);
		sdf.setTimeZone(calendar.getTimeZone());
		String date=sdf.format(calendar.getTime());
		// A zero stamp, a missing file, gets the placeholder.
		if(time_inmilliseconds==0L){
			date="0000-00-00 00:00:00";
		}
		if(treeDataX instanceof XMLData){
			itemX.setText(new String[]{treeDataX.getPathInTreeNodes().getLast(),date});
		}else{
			itemX.setText(treeDataX.getPathInTreeNodes().getLast());
		}
		itemX.setImage(getImage(treeDataX));
	}//End resetTreeItem()
	
	//Finds the top level node whose full path heads testPath and returns the path of testPath inside the tree together with that node.
	public static Pair<TreePath,TreeData> findPathInTree(Tree<TreeData> dataTree, String testPath){
		ArrayList<TreeData> childList=getChildList(dataTree);
		TreePathCompare2 comp=new TreePathCompare2();
		TreePath fullTestPath=new TreePath(testPath,File.separator);
		TreePath pathInTree=null;
		TreeData levelZeroNode=null;
		for(TreeData elem:childList){
			TreePath elemFullPath=new TreePath(elem.getFullPath(),File.separator);
			// A test path shorter than the node's full path cannot lie under that node.
			if(fullTestPath.size()<elemFullPath.size()) continue;
			List<String> headPath=fullTestPath.getSubNodes(elemFullPath.size());
			if(comp.compare(headPath,elemFullPath)!=0) continue;
			List<String> tailNodes=fullTestPath.getSubNodes(elemFullPath.size(),fullTestPath.size());
			tailNodes.add(0,elem.getPathInTreeNodes().getLast());
			pathInTree=new TreePath(tailNodes);
			levelZeroNode=elem;
			break;
		}
		return new Pair<>(pathInTree,levelZeroNode);
	}//End findPathInTree()
	
	public static Logger getOutLog(){
		return _outLog;
	}
	
	public static Logger getErrLog(){
		return _errLog;
	}
	
	/**
	 * Copies the current expanded flag into the saved flag for every node in the subtree, visited
	 * in preorder.
	 */
	public static void saveExpandedState(TreeNode<TreeData> tNode){
		DataFunctor<TreeData> dataFunc=new DataFunctor<TreeData>(){
			@Override
			public void functor(TreeData obj) {
				obj.setSavedExpanded(obj.getExpanded());
			}
		};
		TreeNode.preOperate(tNode,dataFunc);
	}
	
	public static void setToSavedExpandedState(final ArrayList<TreeNode<TreeData>> nodeList){
		if(nodeList.size()==0) return;
		class Job1 implements Runnable{
			@Override
			public void run() {
				for(TreeNode<TreeData> elem:nodeList){
					TreeData trData=elem.getData();
					trData.setExpanded(trData.getSavedExpanded());
					if(!trData.getTreeItem().isDisposed()){
						trData.getTreeItem().setExpanded(trData.getExpanded());
					}
				}
			}
		}
		Job1 job1=new Job1();
		MainGui.display.syncExec(job1);
		for(TreeNode<TreeData> elem:nodeList){
			setToSavedExpandedState(elem.getNodes());
		}
	}
	
	public static void collapseTree(ArrayList<TreeData> childNodesList){
		// An empty list ends the recursion. Each level is collapsed before its children.
		if(childNodesList.size()<1) return;
		setExpanded(childNodesList,false);
		
		for(TreeData treeData:childNodesList){
			ArrayList<TreeData> temmpList=getChildList(treeData);
			collapseTree(temmpList);
		}
	}//End collapseTree(ArrayList<TreeData> childNodesList)
	
	public static void expandTree(ArrayList<TreeData> childNodesList){
		if(childNodesList.size()<1) return;
		setExpanded(childNodesList,true);
		
		for(TreeData treeData:childNodesList){
			ArrayList<TreeData> temmpList=getChildList(treeData);
			expandTree(temmpList);
		}
	}//End expandTree(ArrayList<TreeData> childNodesList)
	
	public static void expandOrCollapseQuickSearchTree(org.eclipse.swt.widgets.Tree quickSearchTree, boolean expanded){
		if(quickSearchTree==null) return;
		if(quickSearchTree.isDisposed()) return;
		TreeItem[] tempItems,searchItems;
		tempItems=quickSearchTree.getItems();
		if(tempItems.length==0)return;
		// The first top-level item is always expanded. Only its direct children take the flag.
		if(tempItems.length>0){
			searchItems=tempItems[0].getItems();
			tempItems[0].setExpanded(true);
		}else{
			searchItems=tempItems;
		}
		
		for(int j=0; j<searchItems.length;j++){
			searchItems[j].setExpanded(expanded);
		}
	}
	
	public static void resetTreeNodeColor(ArrayList<TreeData> childList, Color useColor){
		// Colors this level before the size check, so an empty list still costs one syncExec that
		// changes nothing.
		setTreeNodeColor(childList,useColor);
		if(childList.size()<1) return;
		for(TreeData elem:childList){
			resetTreeNodeColor(getChildList(elem),useColor);
		}
	}
	
	public static void setTreeNodeColor(final ArrayList<TreeData> treeDataList, final Color useColor){
		MainGui.display.syncExec(new Runnable(){
			@Override
			public void run() {
				for(TreeData elem:treeDataList){
					TreeItem tItem=elem.getTreeItem();
					if(tItem!=null && !tItem.isDisposed()){
						tItem.setForeground(useColor);
					}
				}
			}
		});
	}
	
	//Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
	     throw (T) thrown;
	}
}
