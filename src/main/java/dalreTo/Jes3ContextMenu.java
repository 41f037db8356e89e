/*
 * Builds the SWT pop-up menu for a tree of JES job and file nodes, choosing per selection which
 * entries are shown and enabled, and keeps the tree's font and colours in a preferences file.
 * setSelectedItem turns the selected node's name and type into boolean flags; open builds the menu
 * and getMenu disposes and rebuilds it, since items read their flags only while being built. Each
 * action handler subclasses an inner adapter over QueMultiSelectionAbstract that is given a
 * launch-thread flag and a lock switch, and most pass the selection to a static TreeContextMenu
 * method. The first build loads the font preferences; updateFontPreferences writes them back.
 */
package dalreTo;

import codeSet.LocalDefaultCodeset;

import dialogues.LocalCodesetDialog;
import dialogues.PropertiesDlg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.TreeMap;

import mainShell.MainGui;

import menus.ContextMenuIface;
import menus.MenuSortItems;
import menus.QueMultiSelectionAbstract;
import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import teldaTor.FontPreferenceReader;
import teldaTor.ParamException;
import teldaTor.TeldaTor;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import printer.PrintFile;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ColorResource;
import pelmeLor.FontProperties;
import pelmeLor.FontPropertiesDialog;
import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.Logger;

import treeData.InertJesTreeData;
import treeData.TreeData;

/**
 * One instance serves one tree and keeps only the latest menu in _menu. Every MenuItem field is
 * reassigned on each build, so after getMenu rebuilds, the fields refer to items of the new menu
 * and any reference kept to an old item points at a disposed widget.
 */
public class Jes3ContextMenu
        extends ContextMenuIface
{
    private static final String _classStr = "Jes3ContextMenu";
    
    /**
     * Passed as the launchThread argument of the handler adapters. Local file and view actions
     * pass _launchInThread (false), while the submit, JES queue, z/OS transfer, sync and tree
     * refresh handlers pass _ftpLaunchInThread (true).
     */
    private static boolean _launchInThread       = false; 
    private static boolean _ftpLaunchInThread    = true;  // launch ftp in thread 
    /**
     * The same true and false values under other names; the item count handler and the sort items
     * are given _doLaunchThread.
     */
    private static boolean _doLaunchThread       = true;
    private static boolean _doNotLaunchThread    = false;
    /**
     * Values for the lockSwitch argument. The no-argument and one-argument adapter constructors
     * fill in _doAcquireLock, so new QueSingleSelectionInternal(false) passes 1, whereas the
     * two-argument form with _doNotAcquireLock or the literal 0 passes 0.
     */
    private static int _doNotAcquireLock         = 0;
    private static int _doAcquireLock            = 1;     // use runInGui but Acquire object  
    
    /**
     * Taken from the static MainGui.display rather than from the parent shell; used for the system
     * colours, image loading and the syncExec calls that update the refresh item.
     */
    private final Display _display;
    private final Shell   _parentShell;             // parent shell
    private final Tree<TreeData> _dataTree;
    /**
     * The SWT tree behind the data tree's root. Its font and colours are what initTreeFont
     * captures as defaults and may replace, and the first FontData of its font is handed to the
     * printer.
     */
    private final org.eclipse.swt.widgets.Tree  _tree; // tree
    private final CTabFolder  _folder;
    /**
     * Set by setSelectedItem; when that is given a disposed item, the item is still kept here
     * while the selected data is cleared.
     */
    private TreeItem  _selectedItem       = null; // selected item in tree 
    /**
     * Changed only through setSelectedData. setSelectedItem clears it to null for a null or
     * disposed item and otherwise takes the item's data cast to TreeData.
     */
    private TreeData _selectedData      = null; // selected item's data
    /**
     * Null until open runs. getMenu rebuilds only when this is non-null, so it returns null before
     * the first open.
     */
    private Menu      _menu               = null; // menu
    /**
     * A fresh MenuSortItems is created on each build that includes the sort entries, and
     * setSelectedItem hands whichever one is current to TreeContextMenu.enableSort.
     */
    private MenuSortItems   _sortItems;
    private MenuItem  browsePrg         = null; 
    private MenuItem  openwithPrg       = null; 
    private MenuItem  editPrg           = null,     
                      refreshTree       = null;   
    private MenuItem  newPrg            = null; 
    private MenuItem  submitJob;
    private MenuItem  submitTemplate;
    private MenuItem  refreshJesQue;
    private MenuItem  refreshRetrieveJesQue;
    private MenuItem  syncJesQue;
    private MenuItem  retrJesQue;
    private MenuItem  purgeJesQue;
    private MenuItem  updateZos;
    private MenuItem  sendToZos;
    private MenuItem  receiveFromZos;
    private MenuItem  syncDirectory;
    private MenuItem  renamePrg;
    private MenuItem  restorePrg;
    private MenuItem  toolsButton ;
    /**
     * The drop-down owned by the parent shell that buildToolsMenu attaches to the Tools cascade;
     * it is replaced on each build.
     */
    private Menu      toolsMenu;
    private MenuItem  copyFile, copyButton,  
                      copyName, copyPath, copyFullPath, copyRemotePath, copyFileList;
    private MenuItem comparePrg = null;    
    private MenuItem  editInHex       = null,    
                      expandPCC       = null,
                      fontItem        = null,
                      searchItem      = null,
                      printItem       = null,
                      property        = null,
                      itemCount       = null, 
                      printNode2      = null, 
                      encodingSelection = null;
    private MenuItem  show1stLevelNodes;
    private MenuItem  expand1stLevelNodes;
    
    /**
     * Every flag here is read only while a menu is being built, so changes made by
     * setSelectedItem, enableItems or disableSortItems become visible only after getMenu rebuilds.
     * allWidgets_flag is reread from Install.getAllWidgetsFlag by getMenu and by setSelectedItem.
     */
    private boolean allWidgets_flag               = true;
    private boolean browsePrg_flag                 = true;
    private boolean openwithPrg_flag               = true;
    private boolean editPrg_flag                   = true;
    private boolean refreshTree_flag               = true;
    private boolean newPrg_flag                    = true;
    private boolean submitJob_flag                 = true;
    private boolean submitTemplate_flag            = true;
    private boolean refreshJesQue_flag             = true;
    private boolean refreshRetrieveJesQue_flag     = true;
    private boolean syncJesQue_flag                = true;
    private boolean retrJesQue_flag                = true;
    private boolean purgeJesQue_flag               = true;
    private boolean updateZos_flag                 = true;
    private boolean sendToZos_flag                 = true;
    private boolean receiveFromZos_flag            = true;
    private boolean syncDirectory_flag             = true;
    private boolean renamePrg_flag                 = true;
    private boolean restorePrg_flag                = true;
    private boolean toolsButton_flag               = true;
    private boolean copyFile_flag                  = true;
    private boolean copyButton_flag                = true;
    private boolean copyName_flag                  = true;
    private boolean copyPath_flag                  = true;
    private boolean copyFullPath_flag              = true;
    private boolean copyRemotePath_flag            = true;
    private boolean copyFileList_flag              = true;
    private boolean comparePrg_flag                = true;
    private boolean editInHex_flag                 = true;
    private boolean expandPCC_flag                 = true;
    private boolean fontItem_flag                  = true;
    private boolean searchItem_flag                = true;
    private boolean printItem_flag                 = true;
    private boolean property_flag                  = true;
    private boolean itemCount_flag                 = true;
    private boolean printNode2_flag                = true;
    private boolean _sortItems_flag                = true;
    private boolean encodingSelection_flag         = true;
    private boolean show1stLevelNodes_flag         = true;
    private boolean expand1stLevelNodes_flag       = true;
    /**
     * Only stored and returned by the clipboard accessors in this class; the constructor starts it
     * as false.
     */
    private boolean cut_clipboard;
    
    /**
     * System colours obtained from the Display, which SWT owns; this class never disposes them.
     * They are passed to the Browse, Edit and Edit in Hex handlers.
     */
    private Color       _darkMagenta;
    private Color       _darkBlue;
    
    // the FontProperties is used by the font dialog as a scratch pad
    // of font properties.
    // the font info from these properties is transferred to the teldaTor
    // and written out so that it can be parsed on the next startup.
    private FontProperties _fontProp;
    /**
     * Snapshot of the tree's font and colours as they were when initTreeFont ran, handed to the
     * font dialog as the defaults it can fall back to.
     */
    private FontProperties _treeDefaultFontProp;
    /**
     * True unless the stored "treeUseSysDefaultFont" value read by initTreeFont is 0;
     * updateFontPreferences replaces it with the dialog's choice before writing it out.
     */
    private boolean        _treeUseSysDefaultFont;
    // these are used to read and write the font prefs, i.e. the font settings
    private String             _prefsDir;
    /**
     * Created by initTreeFont from the prefs file; updateFontPreferences edits its map and writes
     * it back, so it needs initTreeFont to have succeeded. The font item satisfies this, because
     * its listener is added only once _fontProp is non-null, which initTreeFont sets as its last
     * step.
     */
    private TeldaTor    _teldaTor;
    /**
     * Replaced on every build. Each image is tied to the refresh item of its own build through an
     * ImageDisposeListener, and setRefreshDisabled shows the current one.
     */
    private ImageResource _refreshImage;
    
    /**
     * constructor 
     */
    public Jes3ContextMenu(Shell i_parent, CTabFolder i_folder, Tree<TreeData> i_dataTree)
    {
        super();
        
        _display = MainGui.display;
        _parentShell = i_parent;
        _dataTree = i_dataTree;
        // The root data must already hold its SWT tree, because the widget is fetched once here
        // and kept for font changes and printing.
        _tree = _dataTree.getRootData().getTree();
        _folder       = i_folder;
        
        _darkMagenta = _display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
        _darkBlue = _display.getSystemColor(SWT.COLOR_DARK_BLUE);
        
        setCutClipboard(false);
    }
    
    @Override
    public Tree<TreeData> getDataTree() {
        return _dataTree;
    }
    
  //******************************************************************************
    /**
     * get/set the selected data item 
     */
    //**************************************************************************
    @Override
    public TreeData getSelectedData()
    {
        return _selectedData;
    }
   
    @Override
    public void setSelectedData(TreeData value)
    {
        _selectedData = value;
    }
    
    @Override
    public  void setCutClipboard(boolean value) {
        cut_clipboard = value;
    }
    
    @Override
    public boolean getCutClipboard() {
        return cut_clipboard;
    }
  
  //**************************************************************************
    /**
     * open() - this is public so it can be invoked from main menu also
     */
    //**************************************************************************
    public void open()
    {
        // Builds a new pop-up menu owned by the parent shell and stores it in _menu; only after
        // this does getMenu have a menu to dispose and rebuild.
        _menu  = new Menu(_parentShell, SWT.POP_UP);  
        buildPopupWidgets(_menu);
    } // open()
    
    //**************************************************************************
    /**
     * make the menu 
     */
    //**************************************************************************
    public void buildPopupWidgets(final Menu _menu)
    {
        // The parameter _menu hides the field, so items go onto whatever menu is passed in. Each
        // block follows one rule: with allWidgets_flag true the item is built and greyed out when
        // its flag is false; with it false, the item and the separator after it are built only
        // when the flag is true. For example, browsePrg_flag false shows a disabled Browse in the
        // first case and no Browse in the second.
        if(browsePrg_flag || allWidgets_flag) {
            //..........................................................................
            browsePrg = new MenuItem(_menu, SWT.PUSH);
            browsePrg.setText("Browse");
            browsePrg.setEnabled(browsePrg_flag);
            // Single-selection handlers like this one read only element 0 of getSelectedList, so
            // with several nodes selected only the first listed node is browsed. No thread is
            // launched and lock switch 0 is passed.
            browsePrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.browsePrgWidgetSelected(_display,_parentShell,Jes3ContextMenu.this,_folder,
                                                         getSelectedList().get(0),_darkMagenta,_darkBlue);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(browsePrg
        
        if(openwithPrg_flag || allWidgets_flag) {
            //..........................................................................
            openwithPrg = new MenuItem(_menu, SWT.PUSH);
            openwithPrg.setText("System Open");
            openwithPrg.setEnabled(openwithPrg_flag);
            openwithPrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.openWithProgram(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(openWithPrg_flag)
        
        if(editPrg_flag || allWidgets_flag) {
            //..........................................................................
            editPrg = new MenuItem(_menu, SWT.PUSH);
            editPrg.setText("Edit");
            editPrg.setEnabled(editPrg_flag);
            editPrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.editPrgWidgetSelected(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this,_darkMagenta);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(editPrg
        
        if(newPrg_flag || allWidgets_flag) {
            //..........................................................................
            newPrg = new MenuItem(_menu, SWT.PUSH);
            newPrg.setText("New File");
            newPrg.setEnabled(newPrg_flag);
            // Built with the one-argument constructor, so unlike the items above it passes
            // _doAcquireLock (1) as the lock switch.
            newPrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.createNewFile(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(newPrg
        
        
        if(submitJob_flag || allWidgets_flag) {
            //..........................................................................
            submitJob = new MenuItem(_menu, SWT.PUSH);
            submitJob.setText("Submit Job");
            submitJob.setEnabled(submitJob_flag);
            // Job submission uses _ftpLaunchInThread, so this handler is given true for
            // launchThread while the viewing and editing items above are given false.
            submitJob.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.submitJob(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(submitJob
        
        // No separator follows this block, so Submit Template sits directly above the first JES
        // refresh item.
        if(submitTemplate_flag || allWidgets_flag) {
            //..........................................................................
            submitTemplate = new MenuItem(_menu, SWT.PUSH);
            submitTemplate.setText("Submit Template");
            submitTemplate.setEnabled(submitTemplate_flag);
            submitTemplate.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.submitTemplate(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
        } // if (submitTemplate
        
        if(refreshJesQue_flag || allWidgets_flag) {
            //..........................................................................
            refreshJesQue = new MenuItem(_menu, SWT.PUSH);
            refreshJesQue.setText("Refresh local job list from JES Queue");
            refreshJesQue.setEnabled(refreshJesQue_flag);
            refreshJesQue.setToolTipText("Refresh local job list from z/OS Jes Queueu");
            refreshJesQue.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.refreshJesQue(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this,_folder);
                }
            });
            
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(refreshJesQue
        
        if(refreshRetrieveJesQue_flag || allWidgets_flag) {
            //..........................................................................
            refreshRetrieveJesQue = new MenuItem(_menu, SWT.PUSH);
            refreshRetrieveJesQue.setText("Refresh local job list and retrieve from JES Queue");
            refreshRetrieveJesQue.setEnabled(refreshRetrieveJesQue_flag);
            refreshRetrieveJesQue.setToolTipText("Refresh local job List then retrieve outstanding jobs from Jes Queueu");
            refreshRetrieveJesQue.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.refreshRetrieveJesQue(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this,_folder);
                }
            });
            
            // This separator is not kept in a local; like the others it belongs to the menu and is
            // disposed with it.
            new MenuItem(_menu, SWT.SEPARATOR);
        } // if(refreshRetrieveJesQue_flag
        
        if(syncJesQue_flag || allWidgets_flag) {
            //..........................................................................
            syncJesQue = new MenuItem(_menu, SWT.PUSH);
            syncJesQue.setText("Synchronize with JES Queue");
            syncJesQue.setEnabled(syncJesQue_flag);
            syncJesQue.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.syncJesQue(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this,_folder);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(syncJesQue
        
        if(retrJesQue_flag || allWidgets_flag) {
            //..........................................................................
            retrJesQue = new MenuItem(_menu, SWT.PUSH);
            retrJesQue.setText("Retrieve from JES Queue");
            retrJesQue.setEnabled(retrJesQue_flag);
            // A multi-selection handler: the whole selected list goes to
            // TreeContextMenu.retrieveJesQue, so several jobs can be retrieved in one action;
            // Purge below works the same way.
            retrJesQue.addSelectionListener(new QueMultiSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.retrieveJesQue(_parentShell,getSelectedList(),Jes3ContextMenu.this,_folder);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(retrJesQue
        
        if(purgeJesQue_flag || allWidgets_flag) {
            //..........................................................................
            purgeJesQue = new MenuItem(_menu, SWT.PUSH);
            purgeJesQue.setText("Purge from JES Queue");
            purgeJesQue.setEnabled(purgeJesQue_flag);
            purgeJesQue.addSelectionListener(new QueMultiSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.purgeJesQue(_parentShell,getSelectedList(),Jes3ContextMenu.this,_folder);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        }
        
        // Update, Send and Receive form one group with no separators between them. enableItems
        // sets all three flags to false whatever its argument, so once a node has been selected
        // they are greyed out or, with allWidgets_flag false, left out.
        if(updateZos_flag || allWidgets_flag) {
            //..........................................................................
            updateZos = new MenuItem(_menu, SWT.PUSH);
            updateZos.setText("Update z/OS");
            updateZos.setEnabled(updateZos_flag);
            updateZos.addSelectionListener(new QueMultiSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.updateZos(_parentShell,getSelectedList(),Jes3ContextMenu.this);
                }
            });
        } // if(update Zos
        if(sendToZos_flag || allWidgets_flag) {
            //..........................................................................
            sendToZos = new MenuItem(_menu, SWT.PUSH);
            sendToZos.setText("Send to z/OS");
            sendToZos.setEnabled(sendToZos_flag);
            sendToZos.addSelectionListener(new QueMultiSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.sendToZos(_parentShell,getSelectedList(),Jes3ContextMenu.this);
                }
            });
        }
        if(receiveFromZos_flag || allWidgets_flag) {
            //..........................................................................
            receiveFromZos = new MenuItem(_menu, SWT.PUSH);
            receiveFromZos.setText("Receive from z/OS");
            receiveFromZos.setEnabled(receiveFromZos_flag);
            receiveFromZos.addSelectionListener(new QueMultiSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.receiveFromZos(_parentShell,getSelectedList(),Jes3ContextMenu.this);
                }
            });
        }
        // Sync Directory is single-selection and, like the transfer items above, is switched off
        // by every call to enableItems.
        if(syncDirectory_flag || allWidgets_flag) {
            //..........................................................................
            syncDirectory = new MenuItem(_menu, SWT.PUSH);
            syncDirectory.setText("Sync Directory with z/OS PDS");
            syncDirectory.setEnabled(syncDirectory_flag);
            syncDirectory.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.syncDirWithZos(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        }
        if(renamePrg_flag || allWidgets_flag) {
            //..........................................................................
            renamePrg = new MenuItem(_menu, SWT.PUSH);
            renamePrg.setText("Rename");
            renamePrg.setEnabled(renamePrg_flag);
            // Rename passes false as the last argument of renameProgram and uses the default lock
            // switch of the one-argument constructor.
            renamePrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.renameProgram(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this, false);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        }
        if(restorePrg_flag || allWidgets_flag) {
            //..........................................................................
            restorePrg = new MenuItem(_menu, SWT.PUSH);
            restorePrg.setText("Restore");
            // The icon is loaded from Install.imagesDir on every build and handed below to an
            // ImageDisposeListener on this item, which ties the image to the item's disposal when
            // the menu is rebuilt.
            ImageResource image = new ImageResource(_display,Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
            restorePrg.setImage(image.getResource());
            restorePrg.setEnabled(restorePrg_flag);
            restorePrg.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event) {
                    TreeContextMenu.restoreProgram(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            restorePrg.addDisposeListener(new ImageDisposeListener(image));
        }
        // toolsButton_flag is never changed in this class, so the Tools cascade is built in every
        // menu.
        if(toolsButton_flag || allWidgets_flag) {
            buildToolsMenu(_parentShell, _menu);          
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        }
        
        // Copy is a multi-selection handler with the default lock switch; copyFile_flag follows
        // the argument of enableItems.
        if(copyFile_flag || allWidgets_flag) {
            //..........................................................................
            copyFile = new MenuItem(_menu, SWT.PUSH);
            copyFile.setText("Copy");
            copyFile.setEnabled(copyFile_flag);
            copyFile.addSelectionListener(new QueMultiSelectionInternal(_launchInThread){
                public void run(SelectionEvent event) {
                    TreeContextMenu.copyFile(_parentShell,getSelectedList(),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(copyFile
        
        // The copy-name cascade is gated by copyButton_flag, which no code here changes.
        if(copyButton_flag || allWidgets_flag) {
            buildCopyMenu(_parentShell, _menu);
            MenuItem separator1ae1 = new MenuItem(_menu, SWT.SEPARATOR);
            separator1ae1.setEnabled(true);
        }
        
        // Both level entries pass the whole selected list to showMainTreeItems and differ only in
        // expanded: false for Show, true for Expand. They stay enabled for "_purged" nodes, where
        // every other switchable item is turned off.
        if(show1stLevelNodes_flag || allWidgets_flag) {
            show1stLevelNodes = new MenuItem(_menu,SWT.PUSH);
            show1stLevelNodes.setText("Show 1st Level Nodes");
            show1stLevelNodes.setEnabled(show1stLevelNodes_flag);
            show1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event){
                    boolean expanded = false;
                    TreeContextMenu.showMainTreeItems(_parentShell,getSelectedList(),Jes3ContextMenu.this,expanded);
                }
            });
        } 
        
        if(expand1stLevelNodes_flag || allWidgets_flag) {
            expand1stLevelNodes = new MenuItem(_menu,SWT.PUSH);
            expand1stLevelNodes.setText("Expand 1st Level Nodes");
            expand1stLevelNodes.setEnabled(expand1stLevelNodes_flag);
            expand1stLevelNodes.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event){
                    boolean expanded = true;
                    TreeContextMenu.showMainTreeItems(_parentShell,getSelectedList(),Jes3ContextMenu.this,expanded);
                }
            });
            MenuItem separator1cb = new MenuItem(_menu, SWT.SEPARATOR);
            separator1cb.setEnabled(true);
        }
        
        if(printItem_flag || allWidgets_flag) {
            //..........................................................................
            printItem = new MenuItem(_menu, SWT.PUSH);
            printItem.setText("Print");
            printItem.setEnabled(printItem_flag);
            // QueSingleRunInGui fixes its thread and lock arguments in its own constructor. The
            // printout uses the first FontData of the tree's current font, so a font chosen
            // through Change Tree Font also becomes the print font.
            printItem.addSelectionListener(new QueSingleRunInGui(){
                public void run(SelectionEvent event) {
                    PrintFile printer1 = new PrintFile( _parentShell, 
                            getSelectedList().get(0).getFullPath(),
                            _tree.getFont().getFontData()[0]);
                    printer1.printData();
                }
            });
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(printItem_flag
        
        if(encodingSelection_flag || allWidgets_flag) {
            //..........................................................................
            encodingSelection = new MenuItem(_menu, SWT.PUSH);
            encodingSelection.setText("Switch Encoding");
            encodingSelection.setEnabled(encodingSelection_flag);
            // The literal 0 equals _doNotAcquireLock. A temporary LocalDefaultCodeset named "temp"
            // is built for the first selected node's full path and shown in a LocalCodesetDialog
            // opened with autoclose set.
            encodingSelection.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,0) {
                public void run(SelectionEvent event) {
                    TreeData selectedData = getSelectedList().get(0);
                    LocalDefaultCodeset tempDefaultCodeset = new LocalDefaultCodeset(_parentShell,"temp",selectedData.getFullPath());
                    LocalCodesetDialog localDialog = new LocalCodesetDialog(_parentShell,tempDefaultCodeset);
                    boolean autoclose = true;
                    localDialog.open(autoclose);
                }
            });
            
            MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } 
        // The font item is created on every build regardless of allWidgets_flag; only its enabled
        // state follows fontItem_flag.
        fontItem = new MenuItem(_menu, SWT.PUSH);
        fontItem.setText("Change Tree Font");
        fontItem.setEnabled(fontItem_flag);
        
        
        // _prefsDir must be set before initTreeFont, which builds the preferences file name from
        // it. The prefs file is read on the first successful menu build only; later rebuilds
        // reuse the font properties already loaded.
        _prefsDir = Install.userJesTabTreeNew.toString();
        
        // initialize the tree's font properties from the prefs file, using the tree's current values as defaults
        if(_fontProp == null) {
            initTreeFont();
        }
        
        // A plain SelectionAdapter rather than one of the inner adapters, so the dialog runs
        // directly in the selection event with no thread launch or lock switch. The dialog is
        // given _fontProp, the tree defaults and _prefsDir, and _fontProp is what
        // updateFontPreferences reads afterwards.
        fontItem.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                FontPropertiesDialog dialog = new FontPropertiesDialog(_parentShell);
                dialog.open("IMU Explorer Font Chooser",
                        _fontProp, _treeDefaultFontProp, _treeUseSysDefaultFont,
                        _tree, _prefsDir);
                // write prefs to file.
                // dialog.getUseSysDefault is true if user check the button of the same name,
                // else it is false
                updateFontPreferences(dialog.getUseSysDefault());
            }
        });
        MenuItem separatorX = new MenuItem(_menu, SWT.SEPARATOR);
        separatorX.setEnabled(true);
        
        
        // Refresh Tree is built on every build and refreshTree_flag is never changed here, so it
        // stays enabled. Its handler passes only the first selected node to
        // TreeContextMenu.refreshTree, with null for the other three arguments.
        refreshTree = new MenuItem(_menu, SWT.PUSH);
        refreshTree.setText("Refresh Tree");
        refreshTree.setEnabled(refreshTree_flag);
        refreshTree.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread,_doNotAcquireLock) {
            public void run(SelectionEvent event) {
                TreeContextMenu.refreshTree(_parentShell, null, getSelectedList().get(0), null, null);
            }
        });
        // The image is not set on the item here; setRefreshDisabled does that later. Because the
        // dispose listener ties it to this item, a new image has to be loaded for every rebuilt
        // menu.
        _refreshImage = new ImageResource(_display,Install.imagesDir.getPath() + File.separator + "On-Off-Switch-001.png");
        refreshTree.addDisposeListener(new ImageDisposeListener(_refreshImage));
        MenuItem separatorX1 = new MenuItem(_menu, SWT.SEPARATOR);
        separatorX1.setEnabled(true);
        
        if(itemCount_flag || allWidgets_flag) {
            
            itemCount = new MenuItem(_menu, SWT.PUSH);                 
            itemCount.setText("Directory Item Count");
            itemCount.setEnabled(itemCount_flag);
            // Counting launches a thread through _doLaunchThread and passes lock switch 0.
            itemCount.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread,_doNotAcquireLock) {
                public void run(SelectionEvent event){
                    TreeContextMenu.determineItemCount(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX2 = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX2.setEnabled(true);
        }
        
        if(printNode2_flag || allWidgets_flag) {
            printNode2 = new MenuItem(_menu, SWT.PUSH);                 
            printNode2.setText("Print Selected TreeData");
            printNode2.setEnabled(printNode2_flag);
            printNode2.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event){
                    // Prints the first selected node's TreeNode through Tree.printTreeNode,
                    // starting at depth 0, into a new Logger created at Logger.MAX_LOG_LEVEL with
                    // the title "Print Selected Data".
                    TreeData treeData1 = getSelectedList().get(0);
                    TreeNode<TreeData> trNode = treeData1.getTreeNode();
                    boolean useGuiLog=true;
                    Logger outLog = new Logger(true,Logger.MAX_LOG_LEVEL,"Print Selected Data");
                    Tree.printTreeNode(trNode,0,outLog);
                }
            });
            MenuItem separatorX2 = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX2.setEnabled(true);
        }
        // The sort entries are added by MenuSortItems, which is given the shell, this menu, this
        // context menu and the launch-thread flag. _sortItems_flag is cleared by disableSortItems
        // for "_OUTPUT" files, for "_ACTIVE" nodes and other files, and by enableItems(false).
        if(_sortItems_flag || allWidgets_flag) {
            _sortItems = new MenuSortItems();
            _sortItems.addSortMenuItems(_parentShell,_menu,Jes3ContextMenu.this,_doLaunchThread);
            MenuItem separatorX2 = new MenuItem(_menu, SWT.SEPARATOR);
            separatorX2.setEnabled(true);
        }
        
        property = new MenuItem(_menu, SWT.PUSH);
        property.setText("Properties");
        property.setEnabled(property_flag);
        // Properties is built on every build and enabled by property_flag; the PropertiesDlg is
        // opened with SWT.DIALOG_TRIM for the first selected node.
        property.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,0) {
            public void run(SelectionEvent event) {
                TreeData treeData1 = getSelectedList().get(0);
                String fullPath    = treeData1.getFullPath();
                PropertiesDlg propDlg = new PropertiesDlg(_parentShell, treeData1, SWT.DIALOG_TRIM);
                propDlg.open();   
            }
        });
    } // buildPopupWidgets
    
    public void buildToolsMenu(Shell parent, Menu _menu)
    {
        // The cascade gets its own drop-down owned by the parent shell field and has no enabled
        // flag of its own. Search, Compare to, Edit in Hex and Expand Print CC inside it follow
        // the same flag-or-allWidgets rule as the main menu.
        toolsButton = new MenuItem(_menu, SWT.CASCADE);
        toolsButton.setText("&Tools");
        toolsMenu = new Menu(_parentShell, SWT.DROP_DOWN);
        toolsButton.setMenu(toolsMenu);
        
        if(searchItem_flag || allWidgets_flag) {
            //..........................................................................
            searchItem = new MenuItem(toolsMenu, SWT.CASCADE);
            searchItem.setText("&Search");
            searchItem.setEnabled(searchItem_flag);
            final Menu searchMenu = new Menu(_parentShell, SWT.DROP_DOWN);
            searchItem.setMenu(searchMenu);
            // Labels are assigned by index in creation order, so the six items must stay in the
            // same order as this array.
            String[]   searchStrings = new String[] {"String Search",
                "View Last String Search",
                "File Search",
                "View Last File Search",
                "File Date Search",
                "View Last File Date Search"};
            final MenuItem  searchStringItem, viewsearchItem, findfileItem, viewfileItem, findDateItem, viewDateItem;
            searchStringItem = new MenuItem(searchMenu, SWT.PUSH);
            searchStringItem.setText(searchStrings[0]);
            viewsearchItem = new MenuItem(searchMenu, SWT.PUSH);
            viewsearchItem.setText(searchStrings[1]);
            findfileItem = new MenuItem(searchMenu, SWT.PUSH);
            findfileItem.setText(searchStrings[2]);
            viewfileItem = new MenuItem(searchMenu, SWT.PUSH);
            viewfileItem.setText(searchStrings[3]);
            findDateItem = new MenuItem(searchMenu, SWT.PUSH);
            findDateItem.setText(searchStrings[4]);
            viewDateItem = new MenuItem(searchMenu, SWT.PUSH);
            viewDateItem.setText(searchStrings[5]);
            
            // String, File and Date search hand the first selected node to TreeContextMenu. Each
            // "View Last" entry below opens a fixed result path from Install in the file manager
            // if that path exists and reports through TroubleWidget otherwise.
            searchStringItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
                public void run(SelectionEvent event){
                    TreeContextMenu.searchForString(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            
            viewsearchItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event){
                    File searchFile =Install.tempSearchString;
                    if(searchFile.exists()) { 
                        TreeContextMenu.openInFileManager(_parentShell,searchFile.toString(),"Search String Results");
                    }
                    else {
                        TroubleWidget.open("The output directory of last string search is empty");
                    }   
                }
            });
            
            findfileItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event){
                    TreeContextMenu.searchForFile(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            
            viewfileItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event){
                    File searchFile =Install.tempSearchFiles;
                    if(searchFile.exists()) { 
                        TreeContextMenu.openInFileManager(_parentShell,searchFile.toString(),"File Search Results");
                    }
                    else {
                        TroubleWidget.open(_parentShell,"The output directory of last file search is empty");
                    }   
                }
            });
            findDateItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event){
                    TreeContextMenu.searchForDate(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            viewDateItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event){
                    File searchFile =Install.tempSearchDates;
                    if(searchFile.exists()) { 
                        TreeContextMenu.openInFileManager(_parentShell,searchFile.toString(),"File Date Search Results");
                    }
                    else {
                        TroubleWidget.open(_parentShell,"The output directory of last date search is empty");
                    }   
                }
            });
        }
        if(comparePrg_flag || allWidgets_flag) {
            //..........................................................................
            comparePrg = new MenuItem(toolsMenu, SWT.PUSH);
            comparePrg.setText("Compare to");
            comparePrg.setEnabled(comparePrg_flag);
            // Compare passes the literal true, so unlike the other tools it launches a thread.
            comparePrg.addSelectionListener(new QueSingleSelectionInternal(true,_doNotAcquireLock) {
                public void run(SelectionEvent event) {
                    TreeContextMenu.compareProgram(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(toolsMenu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(comparePrg_flag
        
        if(editInHex_flag || allWidgets_flag) {
            //..........................................................................
            editInHex = new MenuItem(toolsMenu, SWT.PUSH);
            editInHex.setText("Edit in Hex");
            editInHex.setEnabled(editInHex_flag);
            // Hex editing gets the same dark magenta colour as the plain Edit item and lock switch
            // 0.
            editInHex.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doNotAcquireLock){
                public void run(SelectionEvent event) {
                    TreeContextMenu.editInHexWidgetSelected(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this,_darkMagenta);
                }
            });
            
            MenuItem separatorX = new MenuItem(toolsMenu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        } // if(editInHex_flag
        
        if(expandPCC_flag || allWidgets_flag) {
            //..........................................................................
            expandPCC = new MenuItem(toolsMenu, SWT.PUSH);
            expandPCC.setText("Expand Print CC");
            expandPCC.setEnabled(expandPCC_flag);
            // Expand Print CC uses the default lock switch of the one-argument constructor.
            expandPCC.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
                public void run(SelectionEvent event) {
                    TreeContextMenu.expandPCC(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
                }
            });
            MenuItem separatorX = new MenuItem(toolsMenu, SWT.SEPARATOR);
            separatorX.setEnabled(true);
        }
        
    }
     
    public void buildCopyMenu(Shell parent, Menu _menu)
    {
        // The cascade and its five entries are built whenever this is called. Only Copy Directory
        // List has a flag that setSelectedItem changes; copyName_flag, copyPath_flag,
        // copyFullPath_flag and copyRemotePath_flag keep their initial true, so those four stay
        // enabled.
        copyButton = new MenuItem(_menu, SWT.CASCADE);
        copyButton.setText("&Copy name");
        Menu copyMenu = new Menu(_parentShell, SWT.DROP_DOWN);
        copyButton.setMenu(copyMenu);
        copyName = new MenuItem(copyMenu, SWT.PUSH);
        copyName.setText("Copy Name");
        copyName.setEnabled(copyName_flag);
        copyName.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
            public void run(SelectionEvent event) {
                TreeContextMenu.copyFileName(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
            }
        });
        copyPath = new MenuItem(copyMenu, SWT.PUSH);
        copyPath.setText("Copy Node Path");
        copyPath.setEnabled(copyPath_flag);
        copyPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
            public void run(SelectionEvent event) {
                TreeContextMenu.copyPathInTree(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
            } 
        });
        copyFullPath = new MenuItem(copyMenu, SWT.PUSH);
        copyFullPath.setText("Copy Full Path");
        copyFullPath.setEnabled(copyFullPath_flag);
        copyFullPath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
            public void run(SelectionEvent event) {
                TreeContextMenu.copyFullPath(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
            }
        });
        copyRemotePath = new MenuItem(copyMenu, SWT.PUSH);
        copyRemotePath.setText("Copy Remote Path");
        copyRemotePath.setEnabled(copyRemotePath_flag);
        copyRemotePath.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
            public void run(SelectionEvent event) {
                TreeContextMenu.copyRemotePath(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
            }
        });
        copyFileList = new MenuItem(copyMenu, SWT.PUSH);
        copyFileList.setText("Copy Directory List");
        copyFileList.setEnabled(copyFileList_flag);
        copyFileList.addSelectionListener(new QueSingleSelectionInternal(_launchInThread){
            public void run(SelectionEvent event) {
                TreeContextMenu.copyFileList(_parentShell,getSelectedList().get(0),Jes3ContextMenu.this);
            }    
        });
        
    }
   
    //**************************************************************************
    /**
     * getMenu - rebuild the menu if it exists and return it to caller
     */
    //**************************************************************************
    public Menu getMenu()
    {
        if(_menu != null) {
            allWidgets_flag = Install.getAllWidgetsFlag();
        }    
        // Rebuilds only when a menu already exists: the old menu is disposed, which disposes its
        // items and fires their dispose listeners, and a new one is built from the current flags.
        // Before the first open, _menu is null and null is returned.
        if(_menu != null) {  
            allWidgets_flag = Install.getAllWidgetsFlag();
            if(!_menu.isDisposed()) { _menu.dispose(); }
            
            _menu = new Menu(_parentShell, SWT.POP_UP);
            buildPopupWidgets(_menu);
            return _menu;
        }
        else {
            return _menu;
        }    
    }
    
    /**
     * setSelectedItem - sets the currently selected item and data.
     * Enables/disables menu features from the selected item's name and state.
     *  
     * @param i_selection
     */
    @Override
    public void setSelectedItem(org.eclipse.swt.widgets.TreeItem i_selection) {
        String prefixStr = "Jes3ContextMenu::setSelectedItem:: ";
        
        // Reread here so the next build uses the current global setting.
        allWidgets_flag = Install.getAllWidgetsFlag();
        
        _selectedItem = i_selection;
        // A null or disposed item clears the selected data and returns before any flag is touched,
        // so the next rebuild reuses the previous selection's flags.
        if(_selectedItem == null) {
            setSelectedData(null);
            Guilog.out_println(prefixStr + "_selectedItem == null; EXIT");
            return;
        }
        if(_selectedItem.isDisposed()) {
            setSelectedData(null);
            Guilog.out_println(prefixStr + "_selectedItem == null; _selectedItem.isDisposed() == true; EXIT");
            return;
        }
        // The item's data is expected to be a non-null TreeData with a full path, because
        // getFullPath is called on it right away.
        setSelectedData((TreeData) _selectedItem.getData());
        // always a full path!
        File pathFile = new File(_selectedData.getFullPath());
        
        // All name tests below run on the name Install.inputfileName derives from the full path,
        // not on the path itself.
        String nodeName = Install.inputfileName(pathFile.toString());
        // Every case starts with the switchable group on and the transfer, submit, new, rename and
        // restore items off. The branches below then only remove items, except "_purged", which
        // turns the whole group off and turns two back on.
        enableItems(true);
        // Passes the sort items of the latest build, which is null if no menu with sort entries
        // has been built yet.
        TreeContextMenu.enableSort(getSelectedData(),_sortItems);
        // The jesFolder prefix test runs before the suffix tests, so a node under that prefix
        // keeps purge and the JES refresh items even if its name also ends in "_purged",
        // "_OUTPUT" or "_ACTIVE". Retrieve stays off: it only acts on "_OUTPUT" entries.
        if(nodeName.startsWith(Install.jesFolder)){
            // Under the jesFolder prefix the items left on are System Open, the two JES refresh
            // items, Synchronize, Purge, Copy, Search, Properties, Copy Directory List, the two
            // level views, sorting and the font item.
            browsePrg_flag             = false;
            editInHex_flag             = false;
            expandPCC_flag             = false;
            editPrg_flag               = false;
            retrJesQue_flag            = false;
            printItem_flag             = false;
            encodingSelection_flag     = false;
            return;
        }
        // For a "_purged" name every switchable item is turned off and only Show and Expand 1st
        // Level Nodes are turned back on, besides the items enableItems never touches.
        if(nodeName.endsWith("_purged")){
            enableItems(false);
            show1stLevelNodes_flag          = true;
            expand1stLevelNodes_flag        = true;
            return;
        }
        if(nodeName.endsWith("_OUTPUT"))
        {
            
            // An "_OUTPUT" file keeps Browse, Edit, Edit in Hex, Print, Retrieve and Purge but
            // loses the queue refresh and sync items, the directory list copy, the level views and
            // sorting.
            if(pathFile.isFile()){           // "OUTPUT" on file
                refreshJesQue_flag          = false;
                refreshRetrieveJesQue_flag  = false;
                syncJesQue_flag             = false;
                copyFileList_flag           = false;
                show1stLevelNodes_flag      = false;
                expand1stLevelNodes_flag    = false;
                disableSortItems();
                return;
            }
            
            // An "_OUTPUT" directory holding an InertJesTreeData keeps Retrieve, Purge, Copy and
            // the level views but loses queue refresh and sync and every file-content action. Any
            // other "_OUTPUT" directory falls through to the checks below and ends with the
            // switchable group off.
            if(_selectedData instanceof InertJesTreeData){  // "OUTPUT" on directory 
                refreshJesQue_flag             = false;
                refreshRetrieveJesQue_flag     = false;
                syncJesQue_flag                = false;
                browsePrg_flag                 = false;
                editPrg_flag                   = false;
                editInHex_flag                 = false;
                expandPCC_flag                 = false;
                printItem_flag                 = false;
                encodingSelection_flag         = false;
                return;
            }
            
        }  // "OUTPUT"
        // Reached by "_ACTIVE" names and by files that matched no earlier case; for example a file
        // with none of the suffixes keeps Browse, Edit, Edit in Hex, Expand Print CC, Print and
        // Switch Encoding but loses every JES queue action, the list copy, the level views and
        // sorting.
        if(nodeName.endsWith("_ACTIVE") || pathFile.isFile())
        {
            refreshJesQue_flag          = false;
            refreshRetrieveJesQue_flag  = false;
            syncJesQue_flag             = false;
            retrJesQue_flag             = false;
            purgeJesQue_flag            = false;
            copyFileList_flag           = false;
            show1stLevelNodes_flag      = false;
            expand1stLevelNodes_flag    = false;
            disableSortItems();
            return;
        }
        
        // Any other node, such as a directory outside the jesFolder prefix with none of the
        // suffixes, has the whole switchable group turned off.
        enableItems(false);
    } // setSelectedItem()  
    
    
    public void enableItems(boolean flag)
    {
         // Sets the switchable group to flag and, in both cases, forces the new-file, submit, z/OS
         // transfer, sync-directory, rename and restore flags to false. The flags it leaves alone
         // (compare, item count, print node, refresh tree, tools and the copy-name entries) are
         // never assigned anywhere in this class and stay true.
         browsePrg_flag           = flag; // "browsePrg",
         openwithPrg_flag         = flag; // "openwithPrg",
         editPrg_flag             = flag; // "editPrg",
         editInHex_flag           = flag; // "editInHex",
         expandPCC_flag           = flag; // "expandPCC_flag",
         refreshJesQue_flag       = flag; // "refreshJesQue_flag",
         refreshRetrieveJesQue_flag = flag; // "refreshRetrieveJesQue_flag",
         syncJesQue_flag          = flag; // "syncJesQue_flag",
         retrJesQue_flag          = flag; // "retrJesQue_flag",
         purgeJesQue_flag         = flag; // "purgeJesQue_flag",
         fontItem_flag            = flag; // "fontItem_flag",
         copyFile_flag            = flag; // "copyFile_flag",
         searchItem_flag          = flag; // "searchItem_flag",
         printItem_flag           = flag; // "printItem_flag",
         property_flag            = flag; // "property_flag",
         encodingSelection_flag   = flag; // "encodingSelection_flag
         copyFileList_flag        = flag;
         show1stLevelNodes_flag       = flag;
         expand1stLevelNodes_flag     = flag;
         _sortItems_flag               = flag;
         
         newPrg_flag              = false; // "newPrg_flag", never enabled for Jes3Selections
         submitJob_flag           = false; // "submitJob_flag",
         submitTemplate_flag      = false; // "submitTemplate_flag",
         updateZos_flag           = false; // "updateZos_flag",
         sendToZos_flag           = false; // "sendToZos_flag",
         receiveFromZos_flag      = false; // "receiveFromZos_flag",
         syncDirectory_flag       = false; // "syncDirectory_flag",
         renamePrg_flag           = false; // "renamePrg_flag",
         restorePrg_flag          = false; // "restorePrg_flag",
         
    }
    
    public void disableSortItems() {
        // Only clears _sortItems_flag, which takes effect at the next rebuild; the sort entries of
        // the menu already built are left as they are.
        boolean flag = false;
        _sortItems_flag = flag;
    }
    
    public void initTreeFont() {
        
        // Order matters here: the tree's current font and colours are captured as defaults before
        // anything is applied, and _fontProp is assigned last, so it is non-null only after a run
        // that completed.
        FontResource defaultFont = null;
        ColorResource defaultFc = null;
        ColorResource defaultBc = null;
        
        try {
            // The prefs file is "jes-prefs" inside _prefsDir; Install.createPath and
            // Install.createFile are called on that name before TeldaTor is constructed from it.
            String prefFilename = _prefsDir + File.separator + "jes-prefs";
            Install.createPath(new File(prefFilename));
            Install.createFile(new File(prefFilename));
            
            _teldaTor = new TeldaTor(prefFilename);
            
            FontPreferenceReader fontPrefReader = new  FontPreferenceReader(_teldaTor,_display);
            
            // The tree's current resources become the fallbacks: getFont and getColor receive them
            // next to the empty loaded resources, and the same objects make up
            // _treeDefaultFontProp.
            defaultFont = new FontResource(_display,_tree.getFont().getFontData());
            defaultFc = new ColorResource(_display,_tree.getForeground());
            defaultBc = new ColorResource(_display,_tree.getBackground());
                
            _treeDefaultFontProp = new FontProperties(defaultFont, defaultFc, defaultBc);
            
            FontResource loadedFont = new FontResource();
            ColorResource loadedFc = new ColorResource();
            ColorResource loadedBc = new ColorResource();
            
            // the keys "tree_font", "tree_foreground" and "tree_background" must match
            // the MapData keys written in updateFontPreferences exactly!
            fontPrefReader.getFont("tree_font",loadedFont, defaultFont);
            fontPrefReader.getColor("tree_foreground",loadedFc,defaultFc);
            fontPrefReader.getColor("tree_background",loadedBc,defaultBc);
            
            /*****  UseSystemDefaultFont (0 = custom font, otherwise system default)   */ 
            int useSystemFont = 1;
            
            // The stored "treeUseSysDefaultFont" entry decides the branch below; 1 is the value
            // handed to find before the lookup, and updateFontPreferences writes "1" or "0" under
            // the same key.
            useSystemFont =  _teldaTor.find(useSystemFont,"treeUseSysDefaultFont",false);
           
            Guilog.out_println("MainGui::initTreeFont:: useSystemFont==" + useSystemFont);
          
            // Only 0 applies the loaded font and colours to the tree; any other value leaves the
            // tree unchanged and records that the system default is in use.
            if(useSystemFont == 0) {
                Guilog.out_println("MainGui::initTreeFont:: using custom font");
                _treeUseSysDefaultFont = false;
                
                _tree.setFont(loadedFont.getResource());
                _tree.setForeground(loadedFc.getResource());
                _tree.setBackground(loadedBc.getResource());    
            }
            else {
                Guilog.out_println("MainGui::initTreeFont:: using system default font");
                _treeUseSysDefaultFont = true;
                
                // the fonts above had already been instantiated from preferences,
                // but now we are not using them.
            }
            
            // Built from the loaded values in both branches, so the font dialog starts from the
            // saved custom settings even while the system default is shown.
            _fontProp = new FontProperties(loadedFont, loadedFc, loadedBc);
            
            // Both property sets get their dispose listeners on the tree, tying them to the tree's
            // lifetime rather than to the menu, which getMenu rebuilds.
            _tree.addDisposeListener(_fontProp.createDisposeListener());
            _tree.addDisposeListener(_treeDefaultFontProp.createDisposeListener());
            
        }
        catch(IOException ex){
            // Failures become RuntimeExceptions that propagate out of buildPopupWidgets, so that
            // build stops before the font listener, Refresh Tree and later items are added; since
            // _fontProp is still null, the next build tries again.
            throw new RuntimeException(ex.getMessage(), ex);
        }
        catch(ParamException ex){
            throw new RuntimeException(ex.getMessage(), ex);
        }
        
    }
    
    /**
     * Copies the current settings of the display's font resource into key:value objects 
     * in the MapData class object which contains the global run-time param settings. If an
     * object already exists in the map of global settings, then it will be replaced with the
     * current settings.
     * Then opens a stream and writes program param file lines out to disk. 
     * Any changes in settings will be overwritten. 
     * Closes the file out stream on completion.
     * Resources need not be disposed of by this method, as caller will do that.
     * @param useSysDefault
     */
    public void updateFontPreferences(boolean useSysDefault) {
        
        BufferedWriter bw = null;
        // Works on the live map inside _teldaTor, so the four entries below are changed in place
        // and other entries in the map are left as they are. Requires initTreeFont to have
        // completed, since _teldaTor and _fontProp come from it.
        TreeMap<String,TeldaTor.MapData> map = _teldaTor.getMap();
        
        // overwrite the existing "font" in map, or
        // create it if it doesn't already exist
        TeldaTor.MapData mapData = map.get("tree_font");
        
        // The font entry is the string FontResource.toString makes from the font data held in
        // _fontProp, which the font dialog was given as its working set.
        String val = FontResource.toString(_fontProp.font.getResource().getFontData());
        if(mapData != null) {
            mapData.data = val;
        }
        else {
            // A missing key is added with a new MapData whose first argument is ft: 0 here, 1 for
            // "tree_foreground", 2 for "tree_background" and for "treeUseSysDefaultFont". An
            // existing entry keeps its value for that argument and only its data is replaced.
            int ft =  0;
            TeldaTor.MapData md = new TeldaTor.MapData(ft,val);
            map.put("tree_font",md);
        }

        // overwrite the existing "fontColor" in map or
        // create it if it doesn't already exist
        TeldaTor.MapData mapData1 = map.get("tree_foreground");
        String val1 = ColorResource.toString(_fontProp.fc.getResource());
        if(mapData1 != null) {
            mapData1.data = val1;
        }
        else {
            int ft =  1;
            TeldaTor.MapData md = new TeldaTor.MapData(ft,val1);
            map.put("tree_foreground",md);
        }

        // overwrite the existing "backgroundColor" in map or
        // create it if it doesn't already exist
        TeldaTor.MapData mapData2 = map.get("tree_background");
        String val2 = ColorResource.toString(_fontProp.bc.getResource());
        if(mapData2 != null) {
            mapData2.data = val2;
        }
        else {
            int ft =  2;
            TeldaTor.MapData md = new TeldaTor.MapData(ft,val2);
            map.put("tree_background",md);
        }
        
        // overwrite the existing UseSystemDefaultFont data in map or
        // create it if it doesn't already exist
        TeldaTor.MapData mapData3 = map.get("treeUseSysDefaultFont");
        
        // translate the argument into a character buffer for writing prefs.
        StringBuilder buf = new StringBuilder();
        // The field is updated before writing so the next dialog open receives the new choice. The
        // flag is stored as "1" or "0", matching initTreeFont, which applies the custom font only
        // on 0; ticking use-system-default writes "1", and the next start leaves the tree's font
        // as it is.
        _treeUseSysDefaultFont = useSysDefault;
        if(_treeUseSysDefaultFont)
        {
            buf.append(1);
        }
        else
        {
            buf.append(0);
        }
        if(mapData3 != null) {
            mapData3.data = buf.toString();
        }
        else {
            int ft =  2;
            TeldaTor.MapData md = new TeldaTor.MapData(ft,buf.toString());
            map.put("treeUseSysDefaultFont",md); 
        }
        
        try {
        fos_block: {
            try {
                
                // A FileOutputStream opened this way truncates the file, so the whole settings map
                // is rewritten each time, through an OutputStreamWriter using the platform default
                // charset.
                FileOutputStream fos = new FileOutputStream(_teldaTor.getFilename());
                bw = new BufferedWriter(new OutputStreamWriter(fos));
                _teldaTor.writeSettings(bw);
            }
            catch(IOException ex) {
                // A write failure is rethrown as a RuntimeException out of the font item's
                // listener; the finally block below still closes the writer first.
                throw new RuntimeException(ex.getMessage(), ex);
            }
        } // fos_block
        }finally {
            try{
                // bw is still null if opening the stream failed, so there is nothing to close
                // then; a failure while closing is rethrown the same way.
                if(bw != null) { bw.close(); }
                }
            catch(IOException ex){
                throw new RuntimeException(ex.getMessage(), ex);
            }
        }
        
    } // updateFontPreferences()
    
    /**
     * Adapter for handlers that act on every selected node: it passes false as the third
     * base-class argument, false as the default launch flag and _doAcquireLock as the default lock
     * switch, and subclasses supply run, which receives the selection event.
     */
    public abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract {
        
        public QueMultiSelectionInternal() {
            super(_parentShell,Jes3ContextMenu.this,false,false,_doAcquireLock); 
        }
        
        public QueMultiSelectionInternal(boolean launchThread) {
            super(_parentShell,Jes3ContextMenu.this,false,launchThread,_doAcquireLock); 
        }
        public QueMultiSelectionInternal(boolean launchThread, int lockSwitch) {
            super(_parentShell,Jes3ContextMenu.this,false,launchThread,lockSwitch); 
        }
        abstract public void run(SelectionEvent event);
    } // QueMultiSelectionInternal
    
    /**
     * Same as the multi-selection adapter except that it passes true as the third argument. Most
     * handlers built on it read only element 0 of getSelectedList; Show and Expand 1st Level Nodes
     * pass the whole list.
     */
    abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {
       
        public QueSingleSelectionInternal() {
            super(_parentShell,Jes3ContextMenu.this,true,false,_doAcquireLock); 
        }
        
        public QueSingleSelectionInternal(boolean launchThread) {
            super(_parentShell,Jes3ContextMenu.this,true,launchThread,_doAcquireLock); 
        }
        public QueSingleSelectionInternal(boolean launchThread, int lockSwitch) {
            super(_parentShell,Jes3ContextMenu.this,true,launchThread,lockSwitch); 
        }
        
        abstract public void run(SelectionEvent event);
    } // QueSingleSelectionInternal
    
    /**
     * Uses the six-argument base constructor with true, true, false and _doAcquireLock after the
     * shell and this menu; the Print item is built on it.
     */
    abstract class QueSingleRunInGui extends QueMultiSelectionAbstract {
        
        public QueSingleRunInGui() {
            super(_parentShell,Jes3ContextMenu.this,true,true,false,_doAcquireLock); 
        }
    } // QueSingleRunInGui
    
    /**
     * Differs from QueSingleRunInGui only in passing false as the fourth base-class argument.
     */
    abstract class QueMultiRunInGui extends QueMultiSelectionAbstract {
        
        public QueMultiRunInGui() {
            super(_parentShell,Jes3ContextMenu.this,true,false,false,_doAcquireLock); 
        }
    } // QueMultiRunInGui
    
    public void setRefreshDisabled() {
        // Shows _refreshImage on the Refresh Tree item. syncExec runs the block on the UI thread
        // and waits for it, so worker threads can call this; a menu must have been built first,
        // since refreshTree and _refreshImage are assigned only in buildPopupWidgets.
        _display.syncExec(new Runnable() {
            public void run() {
                // Once the item's menu has been disposed the item is disposed too, and nothing is
                // changed.
                if(refreshTree.isDisposed()) {
                    return;
                }
                refreshTree.setImage(_refreshImage.getResource());
            }
        });
    }
    
    public void setRefreshEnabled() {
        // Removes the image again, through the same syncExec call and disposed check as
        // setRefreshDisabled.
        _display.syncExec(new Runnable() {
            public void run() {
                if(refreshTree.isDisposed()) {
                    return;
                }
                refreshTree.setImage(null);
            }
        });
    }
}
