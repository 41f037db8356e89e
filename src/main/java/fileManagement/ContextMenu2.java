/*
 * Builds the pop-up context menu for a results tree dialog, offering browse, system open, copy, a
 * copy-name submenu, a Tools submenu with compare, sort items and a debug print of the selected
 * node. Each menu action is an anonymous subclass of the inner QueSingleSelectionInternal, which
 * hands the dialog shell, this menu, a thread-launch switch, a lock switch and the dialog's job
 * loop to QueMultiSelectionAbstract. The actions read their target from getSelectedList(), nearly
 * all using only its first entry. The dialog is expected to call createWidget before getMenu, and
 * setSelectedItem whenever the tree selection changes, so that _selectedData and the sort items
 * follow the current node.
 */
package fileManagement;

import java.io.File;

import mainShell.MainGui;

import menus.ContextMenuIface;
import menus.MenuSortItems;
import menus.QueMultiSelectionAbstract;
import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.StringSearchDescriptor;
import run.TroubleWidget;

import pelmeLor.ImageResource;
import pelmeLor.Logger;

import treeData.TreeData;
import treeData.XMLData;

class ContextMenu2 extends ContextMenuIface 
{
  private static final String _classStr = "fileManagement.ContextMenu";
  // Thread launch switches passed to the selection listeners
  private static boolean _doLaunchThread    = true;
  /**
   * Passed as the launchThread argument: true asks QueMultiSelectionAbstract to run the action on
   * its own thread, false keeps it on the calling thread.
   */
  private static boolean _doNotLaunchThread = false;
  // Lock switches passed to the selection listeners
  private static int _doNotAcquireLock  = 0;
  /**
   * Passed as the lockSwitch argument; the shorter QueSingleSelectionInternal constructors default
   * to _doAcquireLock (1).
   */
  private static int _doAcquireLock     = 1;
  // Constructed parameters
  private Shell     _parentShell;
  private Display   _display;
  private ResultsFileTreeDialog2 _parentDialog;
  private TreeItem  _selectedItem = null;
  private TreeData  _selectedData = null;
  private Menu      _menu=null;
  private MenuItem  _browsePrg;
  private MenuItem  _refreshTree;
  private MenuItem  _openWithPrg;
  private MenuItem  _comparePrg;
  private MenuItem  _editInHex;
  private MenuItem  _copyFile;
  private MenuItem  _copyName;
  private MenuItem  _copyPath;
  private MenuItem  _copyFullPath;
  private MenuItem  _copyFileList;
  private MenuSortItems _sortItems;
  private boolean   cut_clipboard;
  private ImageResource _refreshImage;

  /**
   * The dialog must already have its shell, because it is read here and used as the parent of
   * every menu and listener built later.
   */
  public ContextMenu2(ResultsFileTreeDialog2 i_parentDialog) 
  {
    super();
    _display = MainGui.display;
    // Save constructed parameters
    _parentDialog = i_parentDialog;
    _parentShell = _parentDialog.getDialogShell();

    setCutClipboard(false);
  }

  public TreeData     getSelectedData(    ) { return _selectedData;     }
  public void         setSelectedData(TreeData value) { _selectedData = value; }

  public void         setCutClipboard(boolean value) { cut_clipboard = value; }
  public boolean      getCutClipboard() { return cut_clipboard; }
  public Tree<TreeData> getDataTree() { return _parentDialog.getDataTree(); }

  /**
   * Items are created in the order they should appear, since SWT appends each new MenuItem to the
   * end of its parent menu.
   */
  public void createWidget() 
  {
    //-----------------------------------------------------------------------------------------------
    _menu = new Menu(_parentShell, SWT.POP_UP);
    // Add menu items..
    _browsePrg = new MenuItem(_menu, SWT.PUSH);
    _browsePrg.setText("Browse");
    _browsePrg.setEnabled(true);    
    // Browse runs on a launched thread without taking the lock.
    _browsePrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
      public void run(SelectionEvent event) { 
        final TreeData treeDataX = getSelectedList().get(0);
        // Only XMLData nodes can be browsed; any other node type makes the action do nothing.
        if (!(treeDataX instanceof XMLData)) return;
        final TreeItem treeItemX = treeDataX.getTreeItem();
        if (treeItemX==null) {
          TroubleWidget.open("ContextMenu2:: treeItemX == null");
          return;
        }
        // A node named "Line_42" gives "42"; Integer.valueOf later throws NumberFormatException if
        // the remaining text is not a plain integer.
        String line_number = treeDataX.getName().replace("Line_","");
        String parent_path = treeDataX.getParentData().getFullPath();     
        // The file is looked up in the parent node's directory: parent path, separator, the name
        // Install.inputfileName gives for that path, then ".txt".
        String realFileName = parent_path + File.separator + Install.inputfileName(parent_path) + ".txt";

        StringSearchDescriptor _nssd = FileService.createSearchDescriptor( parent_path, realFileName );
        Guilog.out_println("ContextMenu2::browseListener: node_path="+line_number);
        Guilog.out_println("ContextMenu2::browseListener: realFileName="+(_nssd != null ? _nssd.search_filePath : null));
        // When no descriptor is found, the line is only logged as null and no editor opens.
        if (_nssd != null) {
          _nssd.selected_line = Integer.valueOf(line_number);
          // The action may run off the UI thread, so the colour change is posted through syncExec,
          // as SWT widgets may only be touched on the display thread.
          _display.syncExec( new Runnable() {
            public void run() {
              // Mark the browsed line item
              treeItemX.setForeground(0, _display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
            }
          });
          // The editor is given the descriptor with selected_line set, so it can open at the
          // browsed line.
          TreeContextMenu.openInTextEditorWithSSD(_parentShell, _nssd.search_filePath, _nssd);
        }
      }
    });
    //-----------------------------------------------------------------------------------------------
    _openWithPrg = new MenuItem(_menu, SWT.PUSH);
    _openWithPrg.setText("System Open");
    _openWithPrg.setEnabled(true);
    _openWithPrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
      public void run(SelectionEvent event) { 
        TreeContextMenu.openWithProgram( _parentShell, getSelectedList().get(0), ContextMenu2.this );
      } 
    });

    // The labeled block only scopes this separator variable, letting the name separator be
    // declared again further down.
    node_separator:
    {
      MenuItem separator = new MenuItem(_menu, SWT.SEPARATOR);
    };
    //----------------------------------------------------------------------------------------------------------------
    _copyFile = new MenuItem(_menu, SWT.PUSH);
    _copyFile.setText("Copy");
    _copyFile.setEnabled(true);
    // Copy launches a thread and, through the one-argument constructor, acquires the lock; it is
    // the only action given the whole selection list.
    _copyFile.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeContextMenu.copyFile( _parentShell, getSelectedList(), ContextMenu2.this );
        return;    
      }
    });
    //----------------------------------------------------------------------------------------------------------------
    MenuItem separator = new MenuItem(_menu, SWT.SEPARATOR);
    separator.setEnabled(true);
    // Copy name submenu
    MenuItem copyButton = new MenuItem(_menu, SWT.CASCADE);
    copyButton.setText("&Copy name");
    //-----------------------------------------------------------------------------------------------
    Menu copyMenu = new Menu(_parentShell, SWT.DROP_DOWN );
    copyButton.setMenu(copyMenu);
    //-----------------------------------------------------------------------------------------------
    _copyName = new MenuItem(copyMenu, SWT.PUSH);
    _copyName.setText("Copy Name");
    _copyName.setEnabled(true);
    // The copy-name actions stay on the calling thread and acquire the lock by default, and each
    // acts on the first selected node only.
    _copyName.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeData treeData1 = getSelectedList().get(0);
        TreeContextMenu.copyFileName(_parentShell, treeData1, ContextMenu2.this);
      }
    });
    //-----------------------------------------------------------------------------------------------
    _copyPath = new MenuItem(copyMenu, SWT.PUSH);
    _copyPath.setText("Copy Node Path");
    _copyPath.setEnabled(true);
    _copyPath.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeData treeData1 = getSelectedList().get(0);
        TreeContextMenu.copyPathInTree(_parentShell, treeData1, ContextMenu2.this);
      }
    });
    //-----------------------------------------------------------------------------------------------
    _copyFullPath = new MenuItem(copyMenu, SWT.PUSH);
    _copyFullPath.setText("Copy Full Path");
    _copyFullPath.setEnabled(true);
    _copyFullPath.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeData treeData1 = getSelectedList().get(0);
        TreeContextMenu.copyFullPath(_parentShell, treeData1, ContextMenu2.this);
      }
    });
    //-----------------------------------------------------------------------------------------------
    _copyFileList = new MenuItem(copyMenu, SWT.PUSH);
    _copyFileList.setText("Copy Directory List");
    _copyFileList.setEnabled(true);
    _copyFileList.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeData treeData1 = getSelectedList().get(0);
        TreeContextMenu.copyFileList(_parentShell, treeData1, ContextMenu2.this);
      }
    });
    //----------------------------------------------------------------------------------------------------------------
    MenuItem separator1 = new MenuItem(_menu, SWT.SEPARATOR);
    separator1.setEnabled(true);
    MenuItem toolsButton = new MenuItem(_menu, SWT.CASCADE);
    toolsButton.setText("&Tools");
    //-----------------------------------------------------------------------------------------------
    Menu toolsMenu = new Menu(_parentShell, SWT.DROP_DOWN );
    toolsButton.setMenu(toolsMenu);
    //-----------------------------------------------------------------------------------------------
    _comparePrg = new MenuItem(toolsMenu, SWT.PUSH);
    _comparePrg.setText("Compare to");
    _comparePrg.setEnabled(true);
    // The literal true has the same effect as _doLaunchThread.
    _comparePrg.addSelectionListener(new QueSingleSelectionInternal(true, _doNotAcquireLock) {
      public void run(SelectionEvent event) 
      { 
        TreeContextMenu.compareProgram( _parentShell, getSelectedList().get(0) , ContextMenu2.this );
      }
    });

    MenuItem separator2 = new MenuItem(toolsMenu, SWT.SEPARATOR);
    separator2.setEnabled(true);
    // Sort items
    _sortItems = new MenuSortItems();
    // Sort entries are appended to the top-level menu, after the Tools cascade; setSelectedItem
    // later passes _sortItems to enableSort for each new selection.
    _sortItems.addSortMenuItems(_parentShell, _menu, this,_doLaunchThread);
    //-----------------------------------------------------------------------------------------------
    MenuItem printNode2 = new MenuItem(_menu, SWT.PUSH);
    printNode2.setText("Print Selected TreeData");
    printNode2.setEnabled(true);
    // Prints the subtree under the first selected node through a Logger set to its maximum level,
    // starting at depth 0.
    printNode2.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread) {
      public void run(SelectionEvent event) 
      { 
        TreeData treeData1 = getSelectedList().get(0);
        TreeNode<TreeData> trNode = treeData1.getTreeNode();

        boolean useGuiLog=true;
        Logger outLog = new Logger(true,Logger.MAX_LOG_LEVEL,"Print Selected Data");
        Tree.printTreeNode(trNode,0,outLog );
      }
    });

    //-----------------------------------------------------------------------------------------------

  }

  public Menu getMenu() { return _menu; }

  /**
   * Sets the selected item of the context menu and the data it holds.
   *
   * @param i_selection The selected tree item.
   */
  public void setSelectedItem(TreeItem i_selection)
  {
    String prefixStr = "fileManagement.ContextMenu::setSelectedItem:: ";
    // The item is stored even when null or disposed; only the data is cleared in those cases.
    _selectedItem = i_selection;
    if (_selectedItem == null) {
      setSelectedData(null);
      Guilog.out_println(prefixStr+"_selectedItem == null; EXIT");
      return;
    }
    // A disposed widget cannot be asked for its data, so the check must come before getData.
    if (_selectedItem.isDisposed()) {
      setSelectedData(null);
      Guilog.out_println(prefixStr+"_selectedItem == null; _selectedItem.isDisposed() == true; EXIT");
      return;
    }
    // Assumes every tree item carries a TreeData as its data; anything else throws
    // ClassCastException.
    setSelectedData((TreeData) _selectedItem.getData());
    // _sortItems is null until createWidget has run, so selection updates are expected only after
    // the menu is built.
    TreeContextMenu.enableSort(getSelectedData(),_sortItems);
  }

  //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
  //-----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract
   {
    /**
     * The default is no separate thread, with the lock acquired.
     */
    public QueSingleSelectionInternal() {
        this(false, _doAcquireLock);
    }
    public QueSingleSelectionInternal(boolean launchThread) {
      this(launchThread, _doAcquireLock);
    }
    public QueSingleSelectionInternal(boolean launchThread, int lockSwitch) {
      // The dialog's job loop is fetched once per listener, when createWidget builds it.
      super(_parentShell, ContextMenu2.this, false, true, launchThread, lockSwitch, _parentDialog.getJobLoop());
    }
    // Action performed on selection
    abstract public void run(SelectionEvent event);
  };

  public void setRefreshDisabled()
  {
    // syncExec blocks the caller until the runnable has finished on the UI thread, so the icon is
    // updated before this method returns.
    _display.syncExec(new Runnable(){
      public void run() {
        // Skips the update when the refresh item is absent or already disposed, avoiding an SWT
        // exception on a dead widget.
        if (_refreshTree == null || _refreshTree.isDisposed()) return;
        _refreshTree.setImage( _refreshImage.getResource() );
      }
    });
  }

  public void setRefreshEnabled()
  {
    _display.syncExec(new Runnable(){
      public void run() {
        if (_refreshTree == null || _refreshTree.isDisposed()) return;
        // Clearing the image is the enabled state, the opposite of setRefreshDisabled, which shows
        // _refreshImage.
        _refreshTree.setImage( null );
      }
    });
  }

}
