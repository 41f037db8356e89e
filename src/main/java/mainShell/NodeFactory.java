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

/**
**  Class to create nodes in the file trees.
*/
public class NodeFactory {

  private static final String _classStr = "NodeFactory" ;

  private static Logger _outLog = null;
  private static Logger _errLog = null;
  private static Integer _lockObj = new Integer(0);
  private static ImageResource _imgDirRemote;
  private static ImageResource _imgDirJes;
  private static ImageResource _imgDirOther;
  private static ImageResource _imgFileRemote;
  private static ImageResource _imgFileJes;
  private static ImageResource _imgFileOther;
  private static ArrayList<Tree<TreeData>> _treeInstanceList = new ArrayList<Tree<TreeData>>(16);
  private static TeldaTor _treeLimitSettings;
  private static int _upperLim; // upper limit for max tree items
  private static int _lowerLim; // lower limit for max tree items
  private static int _defaultLim; // default value used when user's value is invalid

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
    NodeFactory  factoryObj;  
    factoryObj = new NodeFactory( tree_, dataTree_, nodePath_, level );
    return factoryObj;
  }

  /**
  **  Method to initialize static members
  **/
  public static void initStaticMembers() {
    String prefixStr = "::initStaticMembers:: " ;

    boolean useGuiLog = true;
    if ( _outLog == null ) {
      _outLog = new Logger( useGuiLog, -1, "NodeFactory" );
    }
    if ( _errLog == null ) {
      _errLog = new Logger( useGuiLog, 5, "NodeFactory(Error)" );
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
      _outLog.setCurrentLogLevel(-1);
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
    TreeItem treeItem = createDirItem( parentData, _nodeFgColor, false );
    return treeItem;
  }
  public TreeItem createDirItem(
    /*in*/  TreeData              parentData,
    /*in*/  boolean               expanded
  ) {
    TreeItem treeItem = createDirItem( parentData, _nodeFgColor, expanded );
    return treeItem;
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
    TreeItem treeItem = createDirItem( parentData, fg, expanded );
    return treeItem;
  }
  public TreeItem createDirItem(
    /*in*/  TreeData              parentData,
    /*in*/  int                   swtColor,  // SWT color constant
    /*in*/  boolean               expanded,
    /*in*/  boolean               findLoc
  ) {
    Color fg = MainGui.display.getSystemColor(swtColor);
    _treeData.setItemColor(swtColor);
    TreeItem treeItem = createDirItem( parentData, fg, expanded, findLoc );
    return treeItem;
  }

  public TreeItem createDirItem(
    /*in*/  TreeData  parentData,
    /*in*/  Color     foregroundColor,    // color for TreeItem
    /*in*/  boolean   expanded
  ) {
    // The Color overload without findLoc always passes true.
    return createDirItem( parentData, foregroundColor, expanded, true );
  }

}
