/*
 * Shows the files under a directory as a two-column tree of names and dates, backed by a
 * `Tree<TreeData>` that a refresh fills from disk. `open` builds two jobs and passes them to the
 * base dialog. `OpenJob` creates the shell and calls `createContents`, which builds the widgets,
 * `_dataTree` and the context menu. `TailJob` then adds the listeners, inserts the searched
 * directory as a node and runs the first refresh. Clicking a column header sorts the tree,
 * double-clicking an `XMLData` item opens it in a text editor, and `refreshTree` reruns the
 * refresh; all of these rely on fields set by `createContents` and `TailJob`.
 */
package fileManagement;

import customLayout.TreeCompLayout;

import dialogues.DialogForThread;
import dialogues.OpenDialog;

import torveVia.QueSelectionListener;

import java.io.File;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.FontUtility;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.LocalException;
import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;
import treeData.XMLData;

/**
 * The base class's `open(display, openJob, tailJob)` receives both jobs. `TailJob` reads
 * `_dataTree`, `_swtTree` and `getDialogShell()`, which only exist after `OpenJob` and
 * `createContents` have run.
 */
public class ResultsFileTreeDialog extends DialogForThread  {
  /**
   * Prefix for every log line written by this class.
   */
  private static final String _classStr = "ResultsFileTreeDialog" ; 
  
  // Below is the data structure for data and control information 
  
  private String _parentDir ; // The parent directory string
  
  /**
   * Created in `createContents` and filled by the refresh in `TailJob`. It is deleted by the
   * dispose listener on `_midComp`, so it must not be used after the dialog closes.
   */
  private Tree<TreeData> _dataTree ;
   
  /**
   * The SWT widget taken from the root data of `_dataTree`. It holds the columns, the context menu
   * and the double-click listener.
   */
  private org.eclipse.swt.widgets.Tree _swtTree ;

  /**
   * The middle region that holds the tree. Its dispose listener tears down `_dataTree`.
   */
  private Composite _midComp ;

  /**
   * Built last in `createContents`. The refresh enable and disable jobs call it, so they must not
   * run before `createContents` has finished.
   */
  private ContextMenu _contextMenu ;
  
  /**
   * `_parentDir` without its last segment. Both the first refresh and `refreshTree` use it as the
   * temp-dir base path.
   */
  private TreePath _tempPath ;
  
  /**
   * Holds the constructor's parent at first, then `OpenJob` replaces it with the dialog's own
   * shell. Sort error messages use it as their owner.
   */
  private Shell _shell ;
  
  // Sort direction toggles for the name and date columns.
  
  private boolean _sortNameAscending = true ;

  /**
   * Each flag means "the next click sorts ascending". Name starts true, so the first Files click
   * sorts ascending. Date starts false, so the first Date click sorts descending; each later click
   * flips the direction.
   */
  private boolean _sortDateAscending = false ;
  
  /**
   * Cached copy of `MainGui.display`; the methods below read `MainGui.display` directly instead.
   */
  private Display _display = null ;
  
  /**
   * Records the parent as a provisional `_shell` and stores the title. No widgets are built until
   * `open` is called.
   */
  public ResultsFileTreeDialog(Shell parent, int style, String title) 
  {
    super(parent, style) ;
    
    _shell =  parent ;
    
    _display = MainGui.display ;
    
    setText(title) ;
  }

  /**
   * Entry point: records the directory, defines the build job and the populate job, and hands both
   * to the base `open`.
   */
  public void open(String dir) 
  {
    String prefixStr = new StringBuilder(_classStr).append("::")
                         .append("open:: ").toString() ;
                         
    Guilog.out_println(new StringBuilder(prefixStr) 
                     .append("ENTER").toString()) ;
    
    // Must be set before the jobs run, because `createContents` and `TailJob` both derive their
    // paths from it.
    _parentDir = dir ;
    
    Guilog.out_println(new StringBuilder(prefixStr) 
                  .append("_parentDir=") 
                  .append(_parentDir).toString()) ;
    
    // Builds the dialog shell, its icon and its contents.
    class OpenJob implements Runnable
    {
      @SuppressWarnings("synthetic-access")
      public void run() 
      {
        Shell     parent= getParent() ;
        
        // A disposed parent cannot host the dialog, so nothing is built. A null parent is allowed
        // and produces a top-level shell on the display.
        if((parent != null) && (parent.isDisposed() == true)) 
        {
        // Exiting...Parent has been disposed
        
          Guilog.out_println(new StringBuilder(prefixStr) 
                       .append("getParent().isDisposed() == true; EXIT").toString()) ;
          
          return ;
        }
        
        Display   d = MainGui.display ;
        Shell    shell = null ;
        
        if(parent == null)
        {
          shell = new Shell (d, getStyle()) ; 
        }
        else
        {
          shell = new Shell (parent, getStyle()) ;
        }
      
        // Registers the shell with the base class, so `getDialogShell()` returns it in `TailJob`,
        // `refreshTree` and the double-click handler.
        setDialogShell(shell) ;
        
        _shell = shell ;
        
        // The icon is loaded from the install images directory. The dispose listener added below
        // frees the image together with the shell.
        ImageResource resImage = new ImageResource(d, new StringBuilder(Install.imagesDir.getPath()) 
                                       .append(File.separator) 
                                       .append("logo_mini_icon_64.bmp")
                                       .toString()) ;  
        shell.setImage(resImage.getResource()) ;
        
        shell.addDisposeListener(new ImageDisposeListener(resImage)) ;

        shell.setText(getText()) ;
        
        // Builds the widgets and `_dataTree`; everything in `TailJob` depends on this having run.
        createContents(d, shell) ;
      }
    }
    
    OpenJob openJob = new OpenJob() ;
    
    // Runs after the build job: wires the listeners, adds the searched directory to the tree and
    // populates it.
    class TailJob implements Runnable
    {
      public void run()
      {
        String prefixStr = new StringBuilder(_classStr).append("::")
            .append("TailJob::").append("run:: ").toString() ;
        
      // All the GUI stuff has been built...
      
      // Now add listeners and other stuff
        
        addListeners() ;
        
        OpenDialog openDialog = new OpenDialog(getDialogShell()) ;
        openDialog.setTEMPdirExtended(_parentDir) ;
        
        Guilog.out_println(new StringBuilder(prefixStr) 
                     .append("_parentDir=") 
                     .append(_parentDir).toString()) ;
        
        // `TreePath` is given `_parentDir` and `File.separator`, and `removeLast` drops the final
        // segment. For a directory such as `…/x/results`, the base becomes `…/x`, which matches
        // the root path used in `createContents`.
        _tempPath = new TreePath(_parentDir, File.separator) ;
        _tempPath.removeLast() ;
        
        Guilog.out_println(new StringBuilder(prefixStr) 
                     .append("tempPath=") 
                     .append(_tempPath.toString()).toString()) ;
        
        // The full path of the node to add is the searched directory itself.
        String tempFullPathStr = _parentDir ;
        
        TreeData parentNode = null ;
        
        Guilog.out_println(new StringBuilder(prefixStr) 
                     .append("tempFullPathStr=") 
                     .append(tempFullPathStr).toString()) ;
        
      // Skip the refresh if the node limit was hit.

        boolean doRefresh = true ;  
        
        try
        {
        // Set the root's temp full path to the full path.
          
          TreeData rootData = _dataTree.getRootData() ;
          // The root's temp full path is set to its real full path before any child node is
          // attached.
          rootData.setTempFullPath(rootData.getFullPath()) ;
        
          // Adds the searched directory as one node (parent argument null). If a
          // `NodeLimitException` is thrown, `parentNode` stays null and the refresh is skipped.
          parentNode = 
              NodeFactory.addOneNodeToTree(_swtTree, _dataTree, null, _parentDir, 
                                           tempFullPathStr, _tempPath.toString()) ;
          
          Guilog.out_println(new StringBuilder(prefixStr) 
              .append("parentNode=").append(parentNode.toString()).toString()) ;
          
          Guilog.out_println(new StringBuilder(prefixStr) 
              .append("parentNode.getPathInTree()==")
              .append(parentNode.getPathInTree()).toString()) ;
        }
        catch(NodeLimitException nlEx) 
        {
          doRefresh = false ;
        }
        
        // First population: dot files are excluded, paths are not validated, `_tempPath` is the
        // base, and sorting happens at startup. The refresh runs against the dialog shell.
        if(doRefresh) {
          
          RefreshMainshellTree refreshObj = new RefreshMainshellTree(_dataTree, "RefreshInstance_06") ;
          refreshObj.setAllowDotFiles(false) ;
          refreshObj.setValidatePath(false) ;
          refreshObj.setTempDirBasePath(_tempPath.toString()) ;
          refreshObj.setSortAtStartup(true) ;
                  
          refreshObj.openAnyPath(getDialogShell()) ;
        }
         
        // Null only when the node limit stopped the insert; in that case there is nothing to
        // expand.
        if(parentNode != null) 
        {
        // Don't forget to expand the directory where the search took place
        
          NodeFactory.setExpanded(parentNode, true) ;
        }
        
        // The startup refresh sorted the tree, so the tree is marked sorted here.
        _dataTree.setIsSorted(true) ;
      }
    }
    
    TailJob tailJob = new TailJob() ;
  
    // The base class runs both jobs on the main display.
    super.open(MainGui.display, openJob, tailJob) ;
    
    this.getDialogShell() ;
  
    Guilog.out_println(new StringBuilder(prefixStr)
             .append("EXIT").toString()) ;
  }

  /**
   * Lays the shell out in three rows: a title with an icon, the tree, and a Close button. It also
   * creates `_dataTree`, its refresh jobs, the columns and the context menu.
   */
  private void createContents(Display display, final Shell dShell)
  {
    String prefixStr = 
        new StringBuilder(_classStr).append("::")
            .append("createContents:: ").toString() ;
    
    FormLayout dialogLayout = new FormLayout () ;
    
    // Shell margins and spacing between rows are 8 px each; the inner composites below use 4 px.
    dialogLayout.marginWidth = 8 ;
    dialogLayout.marginHeight = 8 ;
    dialogLayout.spacing = 8 ;
    dShell.setLayout(dialogLayout) ;
    
    Composite topComp = new Composite(dShell, SWT.NONE) ;
    
    _midComp = new Composite(dShell, SWT.NONE) ; 
  
    Composite botComp = new Composite(dShell, SWT.NONE) ;
    
    // Build top composite
    
    FormData topData = new FormData() ;
    
    // The top row is pinned to the top and both sides.
    topData.top = new FormAttachment(0, 0) ;
    topData.left = new FormAttachment(0, 0) ;
    topData.right = new FormAttachment(100, 0) ;
    
    topComp.setLayoutData(topData) ;
    
    // Build middle component
    
    FormData midData = new FormData() ;
    
    midData.left = new FormAttachment(0, 0) ;
    midData.right = new FormAttachment(100, 0) ;
    // The middle row is attached to the bottom of the top row and the top of the bottom row, so
    // resizing the shell grows only the tree area.
    midData.top = new FormAttachment(topComp, 0, SWT.BOTTOM) ;
    midData.bottom = new FormAttachment(botComp, 0, SWT.TOP) ;
    
    _midComp.setLayoutData(midData) ;
    
    // Build bottom component
    
    FormData botData = new FormData() ;
    
    botData.left = new FormAttachment(0, 0) ;
    botData.right = new FormAttachment(100, 0) ;
    // The bottom row is pinned to the shell's bottom edge.
    botData.bottom = new FormAttachment(100, 0) ;
    
    botComp.setLayoutData(botData) ;
    
    // Layout for the top composite
    
    FormLayout topLayout = new FormLayout () ;
    topLayout.marginWidth = 4 ;
    topLayout.marginHeight = 4 ;
    topLayout.spacing = 4 ;
    topComp.setLayout(topLayout) ;
   
    // Layout for the bottom composite
    
    FormLayout botLayout = new FormLayout () ;
    botLayout.marginWidth = 4 ;
    botLayout.marginHeight = 4 ;
    botLayout.spacing = 4 ;
    botComp.setLayout(botLayout) ;
    
    // Now create widgets for the top of the dialog
    
    Label titleImg = new Label (topComp, SWT.LEFT) ;
    titleImg.setImage(display.getSystemImage(SWT.ICON_INFORMATION)) ;
    
    Label titleLabel = new Label(topComp, SWT.LEFT);
    titleLabel.setText(getText()) ;
    
    Font labelFont = titleLabel.getFont() ;
    FontData[] fdata = labelFont.getFontData() ;
    
    // Bold, and one point taller than the label's default font; a 9 pt default becomes 10 pt bold.
    // The dispose listener frees the font with the label.
    FontResource fr = 
        FontUtility.changeFont(display, labelFont.getFontData(),
                                           SWT.BOLD,
                                           fdata[0].getHeight() + 1) ;
     
    titleLabel.setFont(fr.getResource()) ;
    
    titleLabel.addDisposeListener(new FontDisposeListener(fr)) ;
    
    FormData imgData = new FormData() ;
    
    imgData.left = new FormAttachment(0, 0) ;
    imgData.top = new FormAttachment(0, 0) ;
    
    titleImg.setLayoutData(imgData) ;
    
    FormData labelData = new FormData() ;
    
    labelData.left = new FormAttachment(titleImg, 16, SWT.RIGHT) ;
    labelData.top = new FormAttachment(titleImg, 0, SWT.CENTER) ;
    
    titleLabel.setLayoutData(labelData) ;

    // The parent of `_parentDir`, the same as `_tempPath`. The tree root is therefore the parent,
    // and `TailJob` adds the searched directory beneath it.
    TreePath rootPath = new TreePath(_parentDir, File.separator) ;
    
    Guilog.out_println(new StringBuilder(prefixStr)
             .append("1 rootPath==")
                   .append(rootPath.toFilePath()).toString()) ;
    
    rootPath.removeLast() ;
    
    Guilog.out_println(new StringBuilder(prefixStr)
             .append("2 rootPath==")
                   .append(rootPath.toFilePath()).toString()) ;
    
    // The returned tree's data is its `TreeControl`, which the refresh jobs below are registered
    // with.
    _dataTree = NodeFactory.createNewTree(_midComp, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL,
                                          rootPath.toString(), "ResultsTree") ;

    TreeControl treeCtrl = (TreeControl) _dataTree.getData() ;
    
  // Now add dis-/enable Refresh button jobs
    
    class TreeRefreshDisable implements Runnable
    {
      /**
       * Flags the tree so refreshes are refused, greys the menu entry, and tells the user how to
       * turn refresh back on.
       */
      public void run()
      {
        TreeControl treeCtrl = (TreeControl) _dataTree.getData() ;
        
        treeCtrl.setDisableRefresh(true) ;
        _contextMenu.setRefreshDisabled() ;
        
        String msg =  
          new StringBuilder("Refresh has been disabled for the ")
                        .append(_dataTree.getRootData().getFullPath())
                        .append("Tree").append(".")
                        .append(System.lineSeparator()).append(System.lineSeparator())
                        .append("To enable it again, right click on the tree -> Refresh Tree.")
                        .toString() ;
        
        TroubleWidget.open(treeCtrl.getSwtShell(), msg) ;
      }
    }
    
    TreeRefreshDisable treeRefreshDisable = new TreeRefreshDisable() ;
    
    treeCtrl.setRefreshDisableJob(treeRefreshDisable) ;
    
    class TreeRefreshEnable implements Runnable
    {
      /**
       * Clears the refresh-disabled flag. `refreshTree` also calls this before each manual
       * refresh.
       */
      public void run()
      {
        TreeControl treeCtrl = (TreeControl) _dataTree.getData() ;
        
        boolean oldFlag = treeCtrl.getDisableRefresh() ;
        
        treeCtrl.setDisableRefresh(false) ;
       
      // Only update the menu when refresh used to be disabled.
        
        if(oldFlag) 
        {
          // The menu is only touched when refresh had been disabled, so repeated enables leave it
          // alone.
          _contextMenu.setRefreshEnabled() ; 
        }
      }
    }
    
    TreeRefreshEnable treeRefreshEnable = new TreeRefreshEnable() ; 
  
    treeCtrl.setRefreshEnableJob(treeRefreshEnable)  ;
    
  // Now add columns to the tree
    
    _swtTree = _dataTree.getRootData().getTree() ;
    // Headers are shown because the column headers act as the sort buttons.
    _swtTree.setHeaderVisible(true) ;
    _swtTree.setLinesVisible(false) ;
    
    FormData swtTreeData = new FormData() ;
    
    swtTreeData.left = new FormAttachment(0, 0) ;
    swtTreeData.right = new FormAttachment(100, 0) ;
    swtTreeData.top = new FormAttachment(0, 0) ;
    swtTreeData.bottom = new FormAttachment(100, 0) ;
    
    _swtTree.setLayoutData(swtTreeData) ;
    
    // Files column, 265 px wide. Clicking it toggles the name sort over the top-level items; an
    // empty tree ignores the click.
    TreeColumn column1 = new TreeColumn(_swtTree, SWT.LEFT) ;
    column1.setWidth(265) ;
    column1.setText("Files") ;
    column1.setToolTipText("Click to sort by File Name") ;
    column1.setMoveable(true) ;
    
    column1.addSelectionListener(new SelectionAdapter()
       {
         public void widgetSelected(SelectionEvent e)
         {
           TreeItem[] items = getTree().getItems() ;
           
           // The guard is needed because the sort reads `items[0]`.
           if(items.length > 0) 
           {
             sortByName(items)  ; 
           }
         }
       }) ;
      
    // Date column, 175 px wide. Clicking it toggles the date sort; the same empty-tree guard
    // applies.
    TreeColumn column2 = new TreeColumn(_swtTree, SWT.CENTER | SWT.LEFT | SWT.MULTI) ; 
    column2.setWidth(175) ;
    column2.setText("Date") ;
    column2.setMoveable(true) ;
    column2.setToolTipText("Click to sort by Date") ;
    
    column2.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        TreeItem[] items = getTree().getItems() ;
        
        if(items.length > 0) 
        {
          sortByDate(items) ;  
        }
      }
    }) ;
    
    _midComp.setLayout(new TreeCompLayout(_swtTree, 4, 1, 5)) ;
    
    Button closeButton = new Button (botComp, SWT.PUSH) ;
    closeButton.setText("  &Close  ") ;
    
    FormData closeData = new FormData() ;
    
    closeData.right = new FormAttachment(100, 0) ;
    closeData.top = new FormAttachment(0, 0) ;
    
    closeButton.setLayoutData(closeData) ;
    // Close calls the `cancelSelected` hook, then disposes the shell. Disposal reaches `_midComp`,
    // whose listener deletes `_dataTree`.
    closeButton.addSelectionListener(new SelectionAdapter() 
        {
          public void widgetSelected(SelectionEvent event)         
          {
            cancelSelected() ;
            
            dShell.dispose() ;
          }
        }) ;
    
    // Packs the top and bottom rows and lays out the middle, so `computeSize` yields a shell sized
    // to fit all three.
    topComp.pack(true) ;
    botComp.pack(true) ;
    _midComp.layout(true) ;
    
    Point dSize = dShell.computeSize(SWT.DEFAULT, SWT.DEFAULT) ;
    dShell.setSize(dSize) ;
    
    // Created only after the tree exists, because its menu is attached to `_swtTree`.
    _contextMenu = new ContextMenu(this) ;
    _contextMenu.createWidget() ;
    _swtTree.setMenu(_contextMenu.getMenu()) ;
  }
  
  /**
   * Toggles the name sort. The flag is flipped before the sort call, so a sort that throws
   * `LocalException` still changes the next direction. The error is shown and the method returns
   * before its exit log.
   */
  private void sortByName(TreeItem[] items) 
  {
    Guilog.out_println(new StringBuilder("SearchResultComp::sortByName:: ENTER").toString()) ;
    
    if(_sortNameAscending) 
    {
      _sortNameAscending = false ;
      
      try
      {
        TreeItem tempItem = items[0] ;
        
        // The first top-level item's data is the node whose children get sorted.
        TreeData rootData = (TreeData) tempItem.getData() ;
        
        TreeContextMenu.sortNameAscending(_shell, rootData, null) ;
      }
      catch (LocalException lEx)
      {
        TroubleWidget.open(_shell, lEx.getMessage()) ;
        
        return ;
      }
    }
    else
    {
      _sortNameAscending = true ;
    
      try
      {
        TreeItem tempItem = items[0] ;
        
        TreeData rootData = (TreeData) tempItem.getData() ;
        
        TreeContextMenu.sortNameDescending(_shell, rootData, null) ;
      }
      catch (LocalException lEx)
      {
        TroubleWidget.open(_shell, lEx.getMessage()) ;
        
        return ;
      }
    }
    
    Guilog.out_println(new StringBuilder("SearchResultComp::sortByName:: EXIT").toString()) ;
  }
  
  /**
   * Same pattern as `sortByName`, for dates: the flag flips first, and on a `LocalException` the
   * message is shown and the method returns early.
   */
  private void sortByDate(TreeItem[] items) 
  {
    Guilog.out_println(new StringBuilder("SearchResultComp::sortByData:: ENTER").toString()) ;
    
    if(_sortDateAscending) 
    {
      _sortDateAscending = false ;
      
      try
      {
        TreeItem tempItem = items[0] ;
        
        TreeData rootData = (TreeData) tempItem.getData() ;
        
        TreeContextMenu.sortDateAscending(_shell, rootData, null) ;
      }
      catch (LocalException lEx)
      {
        TroubleWidget.open(_shell, lEx.getMessage()) ;
        
        return ;
      }
    }
    else
    {
      _sortDateAscending = true ;
      
      try
      {
        TreeItem tempItem = items[0] ;
        
        TreeData rootData = (TreeData) tempItem.getData() ;
        
        TreeContextMenu.sortDateDescending(_shell, rootData, null) ;
      }
      catch (LocalException lEx)
      {
        TroubleWidget.open(_shell, lEx.getMessage()) ;
        
        return ;
      }
    }
    
    Guilog.out_println(new StringBuilder("SearchResultComp::sortByDate:: EXIT").toString()) ;
  }
  
  /**
   * Attaches the dispose and double-click listeners inside `syncExec`, so the widgets are touched
   * on the display thread.
   */
  public void addListeners()
  {
    Display display = MainGui.display ;
    
    display.syncExec(new Runnable() 
            {
              public void run() 
              {
                // Freeing the data tree when the middle area goes away ties its lifetime to the
                // dialog's widgets.
                _midComp.addDisposeListener(new DisposeListener() 
                { 
                  public void widgetDisposed(DisposeEvent event) 
                  {
                    Guilog.out_println("ResultsFileTreeDialog::" +
                                    "widgetDisposed(middleComp):: ENTER") ;
                    
                  // Delete the whole tree.
                    
                    NodeFactory.deleteTree(_dataTree) ;
                     
                    Guilog.out_println("ResultsFileTreeDialog::" +
                             "widgetDisposed(middleComp):: EXIT") ;
                  }                                                  
                }) ;
                
                // Single selection is ignored. Default selection (double-click or Enter) goes
                // through the listener's job loop.
                _swtTree.addSelectionListener(new QueSelectionListener(getJobLoop())
                {
                  public void doWidgetSelected(SelectionEvent event)
                  { }
                
                  public void doWidgetDefaultSelected(SelectionEvent event)
                  {
                    class Job implements Runnable
                    {
                      public TreeItem treeItemX ;
                      public TreeData treeDataX ;
                          
                      /**
                       * The item and its data are read inside `syncExec`, so widget access stays
                       * on the display thread; the editor is opened afterwards, outside it.
                       */
                      public void run()
                      {
                        treeItemX = (TreeItem) event.item ;
                            
                        if(treeItemX.isDisposed() == true) 
                        {
                          // A disposed item leaves `treeDataX` null, so nothing is opened.
                          return ;
                        }
                      
                        treeDataX  = (TreeData) treeItemX.getData() ; 
                      }
                    }
                 
                    Job job = new Job() ;
                    
                    MainGui.display.syncExec(job) ;

                    // Only `XMLData` nodes are opened, in a text editor, using their full path.
                    if((job.treeDataX != null) && (job.treeDataX instanceof XMLData))
                    {
                      TreeContextMenu.openInTextEditor(getDialogShell(), job.treeDataX.getFullPath()) ;
                    }
                  }
                }) ;
              }
            }) ;
  }
  
  // These routines are used to cancel selected button
  
  public void cancelSelected()
  {
  }
  
/////////////////////////////////////////////////////////////////////////////////////
  
   class MidLayout extends Layout 
   {
     /**
      * Preferred size, computed once in the constructor.
      */
     private Point _prefSize ;
     private org.eclipse.swt.widgets.Tree _tree ;
  
     private int borderVal = 8 ;
     private boolean firstTime = true ;
  
     /**
      * Preferred width is the tree's natural width plus 8. Preferred height is five times its
      * natural height plus 8. A 200×100 tree gives 208×508.
      */
     public MidLayout(org.eclipse.swt.widgets.Tree tree)
     {
       String prefixStr = 
           new StringBuilder(_classStr).append("::")
           .append("MidLayout::MidLayout:: ").toString() ;
         
       _tree = tree ;
     
       Point sz = _tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, true) ;
           
       _prefSize = new Point(sz.x + borderVal, 
                             sz.y*5 + borderVal) ;
       
       Guilog.out_println(new StringBuilder(prefixStr)
                .append("_prefSize=")
                .append(_prefSize).toString()) ;
     }
  
     /**
      * A given hint wins; only `SWT.DEFAULT` falls back to `_prefSize`. With `wHint` 300 and no
      * height hint, a 208×508 preference returns 300×508.
      */
     @Override
     protected Point computeSize (Composite composite, 
                                  int                      wHint, 
                                  int                      hHint,
                                  boolean                  changed)
     {
       Point theSize = new Point(0, 0) ;
     
       if (wHint == SWT.DEFAULT)
       {
         theSize.x = _prefSize.x ;
       }
       else
       {
         theSize.x = wHint ;
       }
     
       if (hHint == SWT.DEFAULT)
       {
         theSize.y = _prefSize.y ;
       }
       else
       {
         theSize.y = hHint ;
       }
     
       return theSize ;
     }
  
     /**
      * Fills the composite minus 8 px and places the tree at (4,4), leaving a 4 px border on each
      * side. A 400×300 composite gives a 392×292 tree.
      */
     @Override
     protected void layout (Composite composite, boolean changed) 
     {
       String prefixStr = 
            new StringBuilder(_classStr).append("::")
                .append("MidLayout::layout:: ").toString() ;
       
     // Get the size of the containing composite
    
       Point sz = composite.getSize() ;
     
       Guilog.out_println(new StringBuilder(prefixStr)
                .append("composite.getSize()=")
                .append(sz).toString()) ;
     
       _tree.setSize(sz.x - borderVal, sz.y - borderVal) ;
       
       Guilog.out_println(new StringBuilder(prefixStr)
                   .append("_tree.getSize()=")
                   .append(_tree.getSize()).toString()) ;
     
       Guilog.out_println(new StringBuilder(prefixStr)
                 .append("_tree.computeSize()=")
                 .append(_tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, true)).toString()) ;
       
     // Just center the tree!
       
       _tree.setLocation(borderVal/2, borderVal/2) ;
     }
   }
   
   /**
    * Null until `createContents` has run.
    */
   public Tree<TreeData> getDataTree()
   {
     return _dataTree ;
   }
   
   /**
    * Manual refresh. The dialog shell is disabled first; if that fails, the message is shown and
    * nothing is refreshed. Refresh is then re-enabled and every node is marked for refresh before
    * rerunning the refresh with the startup settings, except sorting at startup.
    */
   public void refreshTree()
   {
     String prefixStr = new StringBuilder(_classStr).append("::").append("refreshTree:: ").toString() ;
     
     Shell pShell = getDialogShell() ;
     
     Display display = MainGui.display ;
     
     DisableJob disableJob = new DisableJob(pShell) ;
     
     try
     {
       display.syncExec(disableJob) ;
       
       // On this early return the `finally` block still runs, but it only re-enables the shell if
       // the disable succeeded.
       if(disableJob.getFailed() == true) 
       {
         TroubleWidget.open(pShell, disableJob.getMessage()) ;
         return ;
       }
       
       TreeControl treeCtrl = (TreeControl) _dataTree.getData() ;
       
       Guilog.out_println(new StringBuilder(prefixStr)
             .append("treeId==").append(treeCtrl.getId()).toString()) ;
     
     // See if it was disabled
       
       if(treeCtrl.getRefreshEnableJob() != null) {
         // Running the enable job clears an earlier disable, so a manual refresh always goes
         // ahead.
         treeCtrl.getRefreshEnableJob().run() ;
       }
       
     // Ok...now refresh the tree
       
       for(TreeNode<TreeData> elem : _dataTree.getNodes()) {
         // Each top-level node is marked so its whole directory subtree is reread.
         NodeFactory.enableRefreshDirAll(elem) ;
       }
       
       RefreshMainshellTree refreshObj = new RefreshMainshellTree(_dataTree, "RefreshInstance_07") ;
       
       refreshObj.setAllowDotFiles(false) ;
       refreshObj.setValidatePath(false) ;
       // Uses the same base path as `TailJob`, so the refreshed tree lines up with the existing
       // nodes.
       refreshObj.setTempDirBasePath(_tempPath.toString()) ;
       refreshObj.openAnyPath(getDialogShell()) ;
     }
     catch (RuntimeException runtimeEx)
     {
       // Unexpected runtime errors are shown in a `SysErrDialog` and logged with their stack trace
       // instead of propagating.
       String msg = 
           "ResultsFileTreeDialog::refreshTree:: Unexpected Runtime Exception";
       
       SysErrDialog eDialog = new SysErrDialog(runtimeEx) ;
       
       eDialog.open(msg) ;
       
       Guilog.out_println(new StringBuilder("ResultsFileTreeDialog::refreshTree:: Unexpected Runtime Exception")
                    .append(StackTrace.toString(runtimeEx)).toString()) ;
     }
     finally
     {
       // The shell is re-enabled only if this call disabled it, whether the refresh succeeded or
       // threw.
       if(disableJob.getDisabled() == true) 
       {
         EnableJob enableJob = new EnableJob(pShell) ;
         
         display.syncExec(enableJob) ;
       }
     }
   }
   
   private Shell getShell() 
   {
     return _shell ;
   }
   
   /**
    * Used by the column listeners to read the current top-level items.
    */
   private org.eclipse.swt.widgets.Tree getTree() 
   {
     return _swtTree ;
   }
}
