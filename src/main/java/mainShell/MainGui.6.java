package mainShell;

import documents.DocumentInterface;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.TreeMap;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import panels.MainshellFilesPanel;
import panels.ViewerPanel;

import teldaTor.FontPreferenceReader;
import teldaTor.ParamException;
import teldaTor.TeldaTor;
import miraTro.CreateAllFontDatabase;
import miraTro.Guilog;
import miraTro.LaunchWithProgress;
import miraTro.ReadFileBytes;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ByteArray;
import pelmeLor.ColorResource;
import pelmeLor.FontProperties;
import pelmeLor.FontResource;
import pelmeLor.ImageResource;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;
import swtUtil.ForceActiveJob;
import treeData.TreeData;

@SuppressWarnings("all")
public class MainGui {
  public static Display display;

  public final Shell shell;
 
  public void createAllFontsDatabase(final String prefsDir) {
    File file = null;
    String outFileName = prefsDir+File.separator+"fonts-scaled.dat";
    file = new File(outFileName);
    // A file path inside the directory is passed, the same way the tree directory below is created
    // through a "Dummy" child.
    if(!new File(prefsDir).exists()) Install.createPath(new File(outFileName));
    if(!file.exists()) {
      String warning = "Generating all fonts database file, pleaswe wait.";
      java.lang.Runnable job = new java.lang.Runnable() {
        public void run() {
          // An interrupt is ignored, and the database is still generated.
          try { Thread.sleep(500); } catch (java.lang.InterruptedException ex) {};
          CreateAllFontDatabase cffd = new CreateAllFontDatabase(display,MainGui.this.shell);
          boolean scaled = true;
          cffd.createDatabase(prefsDir+File.separator+"fonts-scaled.dat",scaled);
        }
      };
      LaunchWithProgress launcher = new LaunchWithProgress(getShell(),67680,warning,job,500L,true,null);
      launcher.run();
    }
    String prefsMainShellTreeDir = Install.userMainshellTreeNew.toString();
    // The tree directory gets its own copy only when it has none, so an existing copy is never
    // replaced.
    if(!new File(prefsMainShellTreeDir+File.separator+"fonts-scaled.dat").exists()) {
      Install.createPath(new File(prefsMainShellTreeDir+File.separator+"Dummy"));
      FileService.copyFile(
      new File(prefsDir+File.separator+"fonts-scaled.dat"), 
      new File(prefsMainShellTreeDir+File.separator+"fonts-scaled.dat")
      );
    }
  } 
  
  private String _prefsDir;
  private TeldaTor _teldaTor;

  public void initTreeFont() {
    FontResource defaultFont = null;
    FontResource loadedFont;
    ColorResource defaultFc  = null;
    ColorResource loadedFc;
    ColorResource defaultBc  = null;
    ColorResource loadedBc;

    org.eclipse.swt.widgets.Tree tree = getFilesPanel().getTree();
    try {
      String prefFilename = _prefsDir+File.separator+"mainshelltree-prefs";
      // The preference file is created up front so the reader has a file to open on first run.
      Install.createPath(new File(prefFilename));
      Install.createFile(new File(prefFilename));
      _teldaTor = new TeldaTor(prefFilename); 
      FontPreferenceReader fontPrefReader = new FontPreferenceReader(_teldaTor,display);
      //Use system default font as default.
      //Tree default values in case the preference entries are missing.
      defaultFont = new FontResource(display,tree.getFont().getFontData());
      defaultFc   = new ColorResource(display,tree.getForeground());
      defaultBc   = new ColorResource(display,tree.getBackground());
      _treeDefaultFontProp=new FontProperties(defaultFont,defaultFc,defaultBc);
      loadedFont=new FontResource();
      loadedFc=new ColorResource();
      loadedBc=new ColorResource();
      fontPrefReader.getFont( "tree_font", loadedFont, defaultFont );  
      fontPrefReader.getColor("tree_foreground", loadedFc, defaultFc   );  
      fontPrefReader.getColor("tree_background", loadedBc, defaultBc   );
      //treeUseSysDefaultFont 
      int useSystemFont = 1; //treeUseSysDefaultFont 0 or 1
      // A missing entry keeps 1, the system default. Only an exact 0 applies the custom font and
      // colours.
      useSystemFont = _teldaTor.find(useSystemFont, "treeUseSysDefaultFont", false);
      Guilog.out_println("MainGui::initTreeFont:: useSystemFont=="+useSystemFont);
      if(useSystemFont == 0) {
        Guilog.out_println("MainGui::initTreeFont:: using custom font");
        _treeUseSysDefaultFont = false; 
        tree.setFont(loadedFont.getResource());
        tree.setForeground(loadedFc.getResource());
        tree.setBackground(loadedBc.getResource());
      } else {
        Guilog.out_println("MainGui::initTreeFont:: using system default font");
        _treeUseSysDefaultFont = true;
      }
      // The loaded resources are kept even when the system font is used, so updateFontPreferences
      // can still save them.
      _fontProp=new FontProperties(loadedFont,loadedFc,loadedBc);
      // Both property sets are released when the tree is disposed.
      tree.addDisposeListener(_fontProp.createDisposeListener());
      tree.addDisposeListener(_treeDefaultFontProp.createDisposeListener());
    } catch (IOException ex) {
      throw new RuntimeException(ex.getMessage(),ex);
    } catch (ParamException ex) {
      throw new RuntimeException(ex.getMessage(),ex);
    }
  }
  
  /**
   * Requires initTreeFont to have run first, since it uses the reader and loaded font properties
   * it sets up. Entries already present are updated in place; missing ones are added.
   */
  public void updateFontPreferences(boolean useSysDefault) { 
    TreeMap<String,TeldaTor.MapData> map = _teldaTor.getMap();
    TeldaTor.MapData mapData = map.get("tree_font");
    String val=FontResource.toString(_fontProp.font.getResource().getFontData());
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(0,val);
      map.put("tree_font",md);
    }
    mapData = map.get("tree_foreground");
    val=ColorResource.toString(_fontProp.fc.getResource());
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(1,val);
      map.put("tree_foreground",md);
    }
    mapData = map.get("tree_background");
    val=ColorResource.toString(_fontProp.bc.getResource());
    if(mapData!=null) mapData.data = val;
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(2,val);
      map.put("tree_background",md);
    }
    mapData = map.get("treeUseSysDefaultFont"); 
    StringBuilder buf = new StringBuilder();
    _treeUseSysDefaultFont = useSysDefault;
    // Stored as 1 for the system default and 0 for the custom font, matching what initTreeFont
    // reads back.
    if(_treeUseSysDefaultFont) {
      int val1 = 1;
      buf.append(val1);
    } else {
      int val1 = 0;
      buf.append(val1);
    }
    if(mapData!=null) mapData.data = buf.toString();
    else {
      TeldaTor.MapData md = new TeldaTor.MapData(2,buf.toString());
      map.put("treeUseSysDefaultFont",md);
    }
    BufferedWriter bw = null;
    try {
      // The whole settings map is written back, replacing the file's previous contents.
      FileOutputStream fos = new FileOutputStream(_teldaTor.getFilename());
      bw = new BufferedWriter(new OutputStreamWriter(fos));
      _teldaTor.writeSettings(bw);
    } catch (IOException ex) {
      throw new RuntimeException(ex.getMessage(),ex);
    } finally {
     try { if(bw!=null) bw.close(); } 
     catch (IOException ex) { throw new RuntimeException(ex.getMessage(),ex); }
    }
  }
  
  private FontProperties _fontProp;
  private FontProperties _treeDefaultFontProp;

  private boolean _treeUseSysDefaultFont;

  private MenuItem _sortbyNameA = null;
  private MenuItem _sortbyNameD = null;
  private MenuItem _sortbyDateA = null;
  private MenuItem _sortbyDateD = null;

  /**
   * Unlike the getters, the setters have no null check and do not go through syncExec. They need
   * the menu items to exist and must be called on the UI thread.
   */
  public void setSortByNameA(boolean flag) {
    _sortbyNameA.setEnabled(flag);
  }

  public boolean getSortByNameA() {
    if (_sortbyNameA != null) return _sortbyNameA.getEnabled();
    return false;
  }

  public void setSortByNameD(boolean flag) {
    _sortbyNameD.setEnabled(flag);
  }

  public boolean getSortByNameD() {
    if (_sortbyNameD != null) return _sortbyNameD.getEnabled();
    return false;
  }

  public void setSortByDateA(boolean flag) {
    _sortbyDateA.setEnabled(flag);
  }

  public boolean getSortByDateA() {
    if (_sortbyDateA != null) return _sortbyDateA.getEnabled();
    return false;
  }

  public void setSortByDateD(boolean flag) {
    _sortbyDateD.setEnabled(flag);
  }

  public void setRefreshDisabled() {
    // The refresh image is shown while refresh is disabled and cleared when it is enabled.
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (_refreshItem.isDisposed()) return;
        _refreshItem.setImage((Image) _refreshImage.getResource());
      }
    });
  }

  public void setRefreshEnabled() {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (_refreshItem.isDisposed()) return;
        _refreshItem.setImage(null);
      }
    });
  }

  /**
   * Reads through syncExec so it can be called from any thread. It returns false when the item is
   * missing or disposed.
   */
  public boolean getSortByDateD() {
    class GetJob implements java.lang.Runnable {
      boolean sortByDate = false;
      public void run() {
        if (_sortbyDateD != null && !_sortbyDateD.isDisposed()) sortByDate = _sortbyDateD.getEnabled();
      }
    }
    GetJob getJob = new GetJob();
    display.syncExec(getJob);
    return getJob.sortByDate;

  }

  /**
   * Callable from worker threads. A control disposed before the UI thread runs this is skipped.
   */
  private void gui_setEnabled(final Control controlX, final boolean value) {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (controlX.isDisposed()) return;
        controlX.setEnabled(value);
      }
    });
  }

  private void gui_setEnabled(final MenuItem itemX, final boolean value) {
    display.syncExec(new java.lang.Runnable() {
      public void run() {
        if (itemX.isDisposed()) return;
        itemX.setEnabled(value);
      }
    });
  }

  public ArrayList<Shell> getControlList() {
    ArrayList<Shell> shellListX = getSubShellInstanceList();
    return shellListX;
  }

  /**
   * The work runs on a separate thread. UI changes go through syncExec on the display.
   */
  public static void openHelpShell(final Shell pShell) {
    String prefixStr = "MainGui::openHelpShell:: ";
    Guilog.out_println(prefixStr + "ENTER");
    class Job implements java.lang.Runnable {
      public void run() {
        DisableJob disableJob = new DisableJob(pShell);
        try {
          display.syncExec(disableJob);
          // If the parent shell could not be disabled, nothing is opened.
          if (disableJob.getFailed()) {
            TroubleWidget.open(pShell, disableJob.getMessage());
            return;
          }
          File docFile = Install.productDocument;
          String docurl = docFile.toString();
          if(!docFile.exists()) {
            TroubleWidget.open(pShell,"Document directory does not exist: "+docurl);
            return;
          }
          if(Install.getDocument_shell() == null) {
            Guilog.out_println(prefixStr + "Install.getDocumentShell()==null");
            DocumentInterface selectInterface = new DocumentInterface(pShell,Install.getFtpDialog());
            selectInterface.open(docFile.toString(),0,disableJob);
          } else {
            Guilog.out_println(prefixStr + "Install.getDocumentShell()!=null");
            // A disposed document shell is replaced by a new one. A live one is brought to the
            // front instead of being opened again.
            if(Install.getDocument_shell().isDisposed()) {
            Guilog.out_println(prefixStr + "Install.getDocumentShell().isDisposed()==true");
              DocumentInterface selectInterface = new DocumentInterface(pShell,Install.getFtpDialog());
              Install.setDocument_shell(selectInterface.open(docFile.toString(),0,disableJob));
            } else {
            Guilog.out_println(prefixStr + "Install.getDocumentShell().isDisposed()==false");
              ForceActiveJob forceActive = new ForceActiveJob(Install.getDocument_shell());
              forceActive.run();
            }
          }
        } catch (ThreadBailoutException ex) {
          String msg = ex.getMessage()+System.lineSeparator()+StackTrace.toString(ex);
          Guilog.out_println(msg);
        } catch (RuntimeException ex) {
          String msg ="MainGui::openHelpShell:: RuntimeException Caught"+System.lineSeparator();
          msg += System.lineSeparator() +ex.getMessage();
          msg += System.lineSeparator() + StackTrace.toString(ex);
          Guilog.out_println(msg + System.lineSeparator() + prefixStr + "show SysErrDialog");
          Guilog.out_flush();
          SysErrDialog dialog = new SysErrDialog(ex);
          dialog.open(msg);
        } finally {
          // The parent is re-enabled only if it was actually disabled, on every exit path,
          // including the early returns.
          if(disableJob.getDisabled()) {
            EnableJob enableJob = new EnableJob(pShell);
            display.syncExec(enableJob);
          }
        }
      }
    }
    Thread launcher = Install.threadManager.createThread(new Job());
    launcher.start();
    Guilog.out_println(prefixStr + "EXIT");
 }

  public static boolean loadUTF16() {
    java.io.File file = Install.ebcdicUTF16File;
    // The file is read in records of this length.
    int recLen0 = 514;
    ArrayList<ByteArray> byteArrays = new ArrayList<ByteArray>(0);
    try {
      byteArrays = miraTro.ReadFileBytes.readBytes(file,false,recLen0);
    } catch (java.io.IOException e) {
      e.printStackTrace();
      TroubleWidget.open("MainGui:loadUTF16 trouble reading file, see log. file="+file.toString());
      return false;
    }
    for(int j2=0; j2 < byteArrays.size(); j2++) {
      ByteArray tempArray = byteArrays.get(j2);
      String fmsg = String.format("[%03d][%03d]", j2, byteArrays.size());
      Guilog.out_println("utf16 tempArray: " + fmsg);
      // Only one record is accepted. A second record makes the load fail, but the tables already
      // hold the first record's values.
      if(j2 > 0) {
        TroubleWidget.open("MainGui:loadUTF16 j2=" + j2 + " is greater than zero.");
        return false;
      }
      // Key: byte value read from the record.
      // Value: Binary index into a character map.
      for(int j3=2; j3 < tempArray.size(); j3+=2) {
        // Only the second byte of each slot is used. A negative value is taken as a signed byte
        // and shifted into 128..255.
        int num = tempArray.get(j3+1);
        if(num < 0) num += 256;
        if(num > 0xff) {
           TroubleWidget.open("MainGui:loadUTF16 number GT 255, num="+num);
           return false;
        }
        // Each record holds 2-byte slots, and slot 0 is skipped, so j3=2 maps to index 0 and
        // j3=512 maps to index 255. A 514-byte record therefore fills all 256 entries.
        int displ = (j3-2)/2;
        // Both tables are written for every slot. If the same byte value appears twice, the later
        // index overwrites it in utf16_map_to_binary, while binary_map_to_utf16 keeps both.
        Install.utf16_map_to_binary[num] = displ;
        Install.binary_map_to_utf16[displ] = num;
      }
    }
    return true;
  }  

  private MenuItem _refreshItem = null;
  private ImageResource _refreshImage;
  private MainBody _mainShellBody;

  public MainBody getMainBody() {
    return _mainShellBody;
  }

  public MainshellFilesPanel getFilesPanel() {
    return _mainShellBody.getFilesPanel();
  }

  public ViewerPanel getViewerPanel() {
    return _mainShellBody.getViewerPanel();
  }

  public MenuItem getRefreshItem() {
    return _refreshItem;
  }

  public static void printTreeNullItem(miraTro.Tree<TreeData> theTree, int level, Logger outLog) {
    // Logging is raised to level 5 for the dump and reset afterward.
    outLog.setCurrentLogLevel(5) ;
    outLog.println("::printTreeData(TreeNode<>,int):: ENTER method 1 level=" + level);
    ArrayList<miraTro.TreeNode<treeData.TreeData>> childList = theTree.getNodes();
    printTreeNullItem(childList,level,outLog);
    outLog.println("::printTreeData(TreeNode<>,int):: EXIT method 1 level=" + level);
    outLog.resetCurrentLogLevel() ;
  }

  public static void printTreeNullItem(ArrayList<miraTro.TreeNode<treeData.TreeData>> itemList, int level, Logger outLog) {
    // An empty list ends the recursion.
    if(itemList.size()==0) {
      return;
    }
    // Each level adds one marker, so level 0 indents with "+" and level 2 with "+++".
    int lim = level+1;
    for(miraTro.TreeNode<treeData.TreeData> elem: itemList) {
      String indent = ""; String indent2 = "";
      for (int ii=0; ii < lim; ii++) { indent = indent + "+"; indent2 = indent2 + " "; }
      treeData.TreeData theData = elem.getData();
      String [] lines =  theData.toString().split(System.lineSeparator());
      if(theData.getTreeItem() != null) { 
        outLog.println(indent+" "+"--> "+lines[0]);
        for (int ii=1; ii < lines.length; ii++) { outLog.println(indent2+" "+"--> "+lines[ii]); }
      } else {
        outLog.println(indent+" "+"--> "+lines[0]);
        outLog.println(indent2+" "+"--> "+"getTreeItem() == null");
      }
      printTreeNullItem(elem.getNodes(),level+1,outLog);
    }
  }
}
