/*
 * Builds the pop-up menu for a document tree shown in a DocumentInterfaceDialog and runs its
 * actions. The constructor creates Select, System Browse, three copy actions, sort items from
 * MenuSortItems, and Properties. Each item made here wraps its work in a
 * QueSingleSelectionInternal, which hands the shell, this menu and the dialog's job loop to
 * QueMultiSelectionAbstract. setSelectedItem must be called as the tree selection changes. It
 * caches the item and its TreeData, which Select and System Browse read, and enables those two
 * only for paths that are not directories. The clipboard is static, shared by all instances and
 * replaced by each new menu.
 */
package documents;

import melleRo.ClientFTP;

import dialogues.ConnectDialogFTP;
import dialogues.NewFileDialog;
import dialogues.OpenDialog;
import dialogues.PropertiesDlg;

import java.io.File;

import mainShell.MainGui;

import menus.ContextMenuIface;
import menus.MenuSortItems;
import menus.QueMultiSelectionAbstract;
import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Tree;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import screens.DocumentBrowser;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.InertTreeData;
import treeData.PrgSecData;
import treeData.TreeData;
import treeData.XMLData;

public class DocumentContextMenu extends ContextMenuIface {
	
	private static final String _classStr = "DocumentContextMenu";
	/**
	 * Source of the shell, display and job loop used by every action.
	 */
	final DocumentInterfaceDialog _interfaceDlg;
	private final Display _display;
	private final Shell _parentShell;
	private TreeItem _selectedItem;
	/**
	 * Set only by setSelectedItem; the Select and System Browse handlers read it, so they rely on
	 * a live item having been selected first.
	 */
	private TreeData _selectedData;
	private final Menu menu;
		
	// Context Menu Items go here
	private MenuItem  selectFullPath;
	private MenuItem  browsePrg;
	private MenuItem copyName;
	private MenuItem copyPath;
	private MenuItem copyFullPath;
	private MenuItem property;

	private MenuSortItems _sortItems;
	
	static Clipboard clipBoard; 
	   
	private OpenDialog openDialog;
	private ClientFTP clientFTP;
	private ConnectDialogFTP ftpDialog;
	
	private Tree<TreeData> _dataTree;	
	
	/**
	 * Named flag values passed to the QueSingleSelectionInternal constructors so each call reads
	 * as what it asks for.
	 */
	private static boolean _doRunInGui = true;	
	private static boolean _doNotRunInGui = false;
	private static boolean _doLaunchThread = true;	
	private static boolean _doNotLaunchThread = false;
	
	// Resource lock switch values
	private static int _doNotAcquireLock = 0;
	/**
	 * Lock switch values handed to QueMultiSelectionAbstract as lockSwitch: 1 asks for the lock, 0
	 * does not.
	 */
	private static int _doAcquireLock = 1;
	private int _lockSwitch = _doNotAcquireLock;
		
	/**
	 * folder is the tab folder in which Select opens browser tabs.
	 */
	public DocumentContextMenu(DocumentInterfaceDialog interfaceDlg, Tree<TreeData> dataTree, final CTabFolder folder) {

		_interfaceDlg = interfaceDlg;
		_display =_interfaceDlg.getDialogShell().getDisplay();
		
		// The clipboard is static, so the one made by an earlier menu is disposed, releasing its
		// system resources, before the field is overwritten.
		if (clipBoard != null && !clipBoard.isDisposed()) {
			clipBoard.dispose();
		}
		clipBoard = new Clipboard(_display);
		_parentShell = _interfaceDlg.getDialogShell();

		_dataTree = dataTree;	
		
		Install.selectionPath = null;
		
		menu = new Menu(_parentShell, SWT.POP_UP);

		// Add Context Menu Items	
		selectFullPath  = new MenuItem(menu, SWT.PUSH);
		
		ImageResource image = new ImageResource(_display, 
	        		Install.imagesDir.getPath() + File.separator + "tree_select_icon.bmp");
		selectFullPath.setImage(image.getResource());
		// Frees the icon when the menu item is disposed, tying the image's lifetime to the item.
		selectFullPath.addDisposeListener(new ImageDisposeListener(image));		
		
		selectFullPath.setText("Select");
		// Stays disabled until setSelectedItem sees a path that is not a directory.
		selectFullPath.setEnabled(false);
		// Built with runInGui false, so the handler has to create its tab through syncExec on the
		// UI thread.
		selectFullPath.addSelectionListener(new QueSingleSelectionInternal(_doNotRunInGui, _doNotLaunchThread, _doNotAcquireLock) {
		
			public void run(SelectionEvent event) {

			final String prefixStr = "DocumentContextMenu::widgetSelected(selectFullPath):: ";
			Guilog.out_println(prefixStr+"ENTER");
			  
		    // Acts only for XMLData with no tab already open for it; any other selection just logs
		    // entry and exit.
		    if (! _selectedData.isTabOpen() && _selectedData instanceof XMLData && ! _selectedData.isTabOpen()) {
		    
		        Guilog.out_println("Documents.DocumentContextMenu: Help Content listener entered");
			  
			    final String fullPath = _selectedData.getFullPath();
			    final String inputFullPath = Install.inputPathDrop(fullPath);
			    // flag is true when the path returned by Install.inputPathDrop ends in
			    // "Documents".
			    boolean flag =  ((inputFullPath.endsWith("Documents")) && 
			  			    !(inputFullPath.endsWith("License")));			    

			    // A non-HTML file with flag set goes to the system's associated program, with
			    // separators turned into '/'. Every .htm or .html file, and any file without flag,
			    // opens in a tab. For example, a .pdf with flag set is launched externally, while
			    // index.html opens in a tab.
			    if ((flag) && (!fullPath.endsWith(".htm") && !fullPath.endsWith(".html"))) {
			    	
			        // Launch documents using System Browser
					String callFullPath = fullPath.replace(File.separatorChar, '/');	
					Program.launch (callFullPath);
		    	    return;
			    } 
			    else {   
			    
			      // open the document in a browser tab
	    	      MainGui.display.syncExec(new Runnable() {
		          public void run() {
		          
		        	Guilog.out_println("Documents.DocumentContextMenu: in help default listener: clicked on document help");
		            DocumentBrowser screen = new DocumentBrowser(folder, _selectedData, _parentShell);
		                	   
		            screen.setScrolledCompositeOrigin(0, 0);
		            // The tab item is fetched before drawBrowser, which renders into it, and the
		            // selected data is attached last.
		            final CTabItem item = screen.getTabItem();
		            screen.drawBrowser(item);
		            screen.setData(_selectedData);				            	
			      }
		        }); 	    	  	
		      }
		    } // end of if not tab open and instanceof XMLData

		  Guilog.out_println(prefixStr+"EXIT");

		  } // end of run
		});  

		browsePrg  = new MenuItem(menu, SWT.PUSH);     
		browsePrg.setText("System Browse");
		browsePrg.setEnabled(false);
		
		Guilog.out_println(_classStr+": constructor entered");
		
		browsePrg.addSelectionListener(new QueSingleSelectionInternal(_doNotRunInGui, _doNotLaunchThread, _doNotAcquireLock) {

			public void run(SelectionEvent event) {
				  
			   final String prefixStr = "DocumentContextMenu::widgetSelected(browsePrg):: ";
			   Guilog.out_println(prefixStr+"ENTER");
		    			    	  
			   Guilog.out_println("documents.DocumentContextMenu: in tree default listener: clicked on browse source");
			  
			   Guilog.out_println("documents.DocumentContextMenu.java: in selection listener, printing data object of selected tree item: "+ _selectedData);
			  
			   final String fullPath = _selectedData.getFullPath();
			   final String inputFullPath = Install.inputPathDrop(fullPath);			    	  
	
			   // An open tab is only logged; it does not stop the launch below.
			   if (_selectedData.isTabOpen()) {
				   Guilog.out_println("documents.DocumentContextMenu.java: iCTabItem is opened");
			   }
	
			   Display display = MainGui.display;
			    	 
			   // Only XMLData whose inputPathDrop path ends in "Documents" is launched. After the
			   // launch, the tree item's text turns dark blue, set on the UI thread.
			   if ((_selectedData instanceof XMLData) && (inputFullPath.endsWith("Documents"))) {
				   String callFullPath = fullPath.replace(File.separatorChar, '/');	
				   Program.launch (callFullPath);
			   
				   display.syncExec(new Runnable() { 
					   public void run() {
						   _selectedItem.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
					   }
				   });
			   } // end of if instanceof XMLData
			   Guilog.out_println(prefixStr+"EXIT");
	  		} // end of run
		});	
         
		MenuItem separator0 = new MenuItem(menu, SWT.SEPARATOR);
		separator0.setEnabled(true);
		
		// ***************************************************************************
		// copy Menu Items
		final Menu copyMenu = menu;
		
		copyName = new MenuItem(copyMenu, SWT.PUSH);
		copyName.setText("Copy Name");
		copyName.setEnabled(true);
		// The one-argument constructor keeps the default of acquiring the lock; the copy helpers
		// use only the first entry of getSelectedList.
		copyName.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
		
			public void run(SelectionEvent event) {
			 TreeContextMenu.copyFileName(_parentShell, 
					 	     getSelectedList().get(0), DocumentContextMenu.this);
			}
		});
		
		copyPath  = new MenuItem(copyMenu, SWT.PUSH);
		copyPath.setText("Copy Node Path");
		copyPath.setEnabled(true);
		copyPath.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
		
			public void run(SelectionEvent event) {
			 TreeContextMenu.copyPathInTree(_parentShell, getSelectedList().get(0), DocumentContextMenu.this);
		}
		});
		
		copyFullPath  = new MenuItem(copyMenu, SWT.PUSH);
		copyFullPath.setText("Copy Full Path");
		copyFullPath.setEnabled(true);
		copyFullPath.addSelectionListener(new QueSingleSelectionInternal(_doNotLaunchThread) {
		  
			public void run(SelectionEvent event) {
			 TreeContextMenu.copyFullPath(_parentShell, getSelectedList().get(0), DocumentContextMenu.this);
			}
		});
			
		MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);
		separator.setEnabled(true);
		
		_sortItems = new MenuSortItems();
		// Sort items are appended here, between the separators, and set to launch a thread.
		_sortItems.addSortMenuItems(_parentShell, this.menu, this, _doLaunchThread);
		
		MenuItem separator1 = new MenuItem(menu, SWT.SEPARATOR);
		separator1.setEnabled(true);
			

		property = new MenuItem(menu, SWT.PUSH);
		property.setText("Properties");
		property.setEnabled(true);
		// Runs in a launched thread without the lock, opening a PropertiesDlg for the first
		// selected entry.
		property.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
		
		  public void run(SelectionEvent event) {

			    TreeData iTd;

			    iTd = getSelectedList().get(0);
			    iTd.getFullPath();
			    
			    PropertiesDlg propDlg = new PropertiesDlg(_parentShell, iTd, SWT.DIALOG_TRIM);
			    propDlg.open();
		   }
		});
		
	   if (_selectedItem != null &&  !_selectedItem.isDisposed()) {			   
		   _selectedData = (TreeData)_selectedItem.getData();
		   File full_path = new File(_selectedData.getFullPath());
		      	    
		   Guilog.out_println(" ");
		   Guilog.out_println("DocumentContextMenu: !?? tree selection listener full path="+full_path.toString()); 
			   
		   if (!full_path.isDirectory()) {
			   Guilog.out_println("DocumentContextMenu: !?? tree selection listener is instanceof xmlData");
			   final XMLData xmlData = (XMLData)_selectedData;
			   selectFullPath.setEnabled(true);
			   browsePrg.setEnabled(true);
	
           	   // check if the file is archived			 
		       if (xmlData.getArchiveFlag()) { 
		          disableArchive();
		   	   } 
		     } 
		     else {
		    	 Guilog.out_println("DocumentContextMenu: !?? tree selection listener is not instanceof xmlData, or is null");
		    	 selectFullPath.setEnabled(false);
		    	 browsePrg.setEnabled(false);
			  	  
		    	 if (_selectedData.getArchiveFlag()) { 
		    	  disableArchive();
			   }
			 } // end of else directory 
		   } // end of if _selectedItem != null
    	 } // end of ContextMenu constructor

		public Tree<TreeData> getDataTree() {
			return _dataTree;
		}
    
	    /**
	     * A null item is ignored. For PrgSecData the data is cast to InertTreeData; a directory is
	     * deleted recursively from disk, a plain file is left on disk, and in both cases the tree
	     * item is disposed. Other data types are only logged.
	     */
	    protected static void deleteProg(TreeItem item) {
	    	Guilog.out_println(_classStr+": inside of ...run/MyTree.java/deleteProg(...)");
	    	
		    if (item == null) return;
		    TreeData clickedTreeItem = (TreeData)item.getData();

		    if (clickedTreeItem instanceof PrgSecData) {
				InertTreeData prog = (InertTreeData) clickedTreeItem;
				File FileToDelete = prog.getFile();
				if (prog.isDirectory()) {
					FileService.recursiveDeleteDirs(FileToDelete);
				}				
				item.dispose();
			}

			if (!(clickedTreeItem instanceof PrgSecData)) {
				Guilog.out_println(_classStr+": %% clicked on PrgSecData object");
			}
		}
   
   
   /**
    * A null or disposed item is stored but leaves the previous _selectedData in place, so actions
    * keep the data of the last live selection.
    */
   public void setSelectedItem(TreeItem tItem)    {
	   _selectedItem = tItem;
	   if (_selectedItem != null &&  !_selectedItem.isDisposed()) {
		   
		   _selectedData = (TreeData)_selectedItem.getData();
		   // isDirectory asks the file system, so a missing path also counts as a file; every such
		   // entry must carry XMLData or the cast below throws ClassCastException.
		   File full_path = new File(_selectedData.getFullPath());
		   	    
		   Guilog.out_println(_classStr+": !$$ tree selection listener full path="+full_path.toString());
		   
		   // Sort items are enabled for the new data before the Select and System Browse items are
		   // set.
		   TreeContextMenu.enableSort(getSelectedData(), _sortItems);
	   
		   if (!full_path.isDirectory()) {
	        	Guilog.out_println(_classStr+": $$ tree selection listener is instanceof xmlData");
	        	final XMLData xmlData = (XMLData)_selectedData;
	        	@SuppressWarnings("unused")
				boolean tempRemote = xmlData.getRemoteFlag();
	            selectFullPath.setEnabled(true);
			    browsePrg.setEnabled(true);		  	  
	        	// check if the file is archived			 
			    if (xmlData.getArchiveFlag()) { 
					   disableArchive();
	        	} 
		    } 
		    else {
			  	Guilog.out_println(_classStr+": $$ tree selection listener is not instanceof xmlData, or is null");
			   	
			  	selectFullPath.setEnabled(false);
			   	browsePrg.setEnabled(false);
	        		
			   	if (_selectedData.getArchiveFlag()) { 
			   			disableArchive();
			   	}
	       } // end of else directory 
	   } // end of if _selectedItem != null
   } // end of setSelectedItem

  public void disableArchive ()  {}

  public TreeItem getSelectedItem() {
      return (this._selectedItem);
  }
  
  /**
   * Returns the data cached from the last live item passed to setSelectedItem.
   */
  public TreeData getSelectedData() {
	  return (this._selectedData);
  }
  
  public Menu getMenu() {
      return (this.menu);
     }

  /**
   * Opens a modal NewFileDialog with renaming off. A null result from the dialog yields null. If
   * the user chose replace, i_file is returned unchanged, e.g. "a.txt" gives "a.txt". Otherwise
   * the chosen File's path string is returned.
   */
  public String newFileTemplate(String i_path, String i_file, boolean i_replace)  {
	  
	  String fileString = null;
	  
          NewFileDialog newDialog = new NewFileDialog(_parentShell, 
          				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, 
          				"Create new file");

          boolean renameOn = false;
          File newname = newDialog.open(i_path, i_file, i_replace, renameOn);

          boolean create = newDialog.getCreate();
          
          boolean replace = newDialog.getReplace();
                     
          boolean cancel = newDialog.getCancel();
          if (newname == null) {
	    	   return  (null);
    	   
	      }	else if (replace) {
	    	   fileString = i_file.toString();
	      }     
	      else {	    
	    	   fileString = newname.toString();
	      } 
     return (fileString);          
} // end of newFileTemplate
  
  
  /**
   * This works on the siblings of the argument; for a top-level item they are the tree's items.
   * Every sibling open for edit is listed in one message, and then true is returned.
   */
  public boolean refactoredEditsExist(TreeItem selection) {
	  
	  selection.getParent();
	  TreeItem parentItem = selection.getParentItem();
	  // With no parent item the selection is top level, so its siblings are the tree's own items.
	  TreeItem pitems[] = (parentItem == null) ? selection.getParent().getItems() : parentItem.getItems();

	  if (pitems.length < 1) {
		  return (false);
	  }
	  
	  String errMessage = "";

	  for (int j2=0; j2 < pitems.length; j2++) {
		  TreeItem tempItem = pitems[j2];
		  
		  // Disposed or null items are skipped, and only XMLData entries are checked for an open
		  // editor.
		  if (tempItem == null || tempItem.isDisposed()) {
			  continue;
		  }
		  TreeData tempData = (TreeData)tempItem.getData();
		  if ( tempData instanceof XMLData )  {
			  if (((XMLData)tempData).getIsOpenForEdit()) {
				// Each open file adds its name from Install.inputfileName plus a newline, so two
				// open files give a two-line list in the message.
				errMessage += Install.inputfileName(tempData.getFullPath())+"\n";
			  }
		  }
	  }
	  if (errMessage.length() > 0) {
		  TroubleWidget.open("TreeContextMenu: Program(s) are opened for edit. Close Editor first.\n\n"+errMessage);
		  return (true);
	  }
	  return (false);
}

	/**
	 * Does nothing, so the selected data changes only through setSelectedItem.
	 */
	@Override
	public void setSelectedData(TreeData value) {
	}

	@Override
	public void setCutClipboard(boolean value) {
	}
	@Override
	public boolean getCutClipboard() {
		return true;
	}

	public Clipboard getClipboard() {
		return null;
	}

	/**
	 * Multi-selection variant: passes false as the single-select flag; by default it launches no
	 * thread and acquires the lock.
	 */
	abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract {
		public QueMultiSelectionInternal() {
			this(_doNotLaunchThread, _doAcquireLock);			
		}
	    public QueMultiSelectionInternal(boolean launchThread) {
			this(launchThread, _doAcquireLock);
		}

	    public QueMultiSelectionInternal(boolean launchThread, int lockSwitch) {
	    	super(_parentShell, DocumentContextMenu.this, false, false, launchThread, lockSwitch, _interfaceDlg.getJobLoop());
	    }
		abstract public void run(SelectionEvent event);
	}


	/**
	 * Single-selection handlers: passes true as the single-select flag; runInGui is false unless
	 * the three-argument form is used.
	 */
	abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {
		// Call QueMultiSelectionAbstract constructor - true for single select, false for multiSelect
		
		public QueSingleSelectionInternal() {
			this(_doNotLaunchThread, _doAcquireLock);
		}
	    public QueSingleSelectionInternal(boolean launchThread) {
			this(launchThread, _doAcquireLock);
		}	    
	    public QueSingleSelectionInternal(boolean launchThread, int lockSwitch) {	    	
	        super(_parentShell, DocumentContextMenu.this, false, true, launchThread, lockSwitch, _interfaceDlg.getJobLoop());
	    }
	    /**
	     * This form forwards runInGui but always passes false for the launch-thread flag, whatever
	     * launchThread says.
	     */
	    public QueSingleSelectionInternal(boolean runInGui, boolean launchThread, int lockSwitch) {
	    	
	    	super(_parentShell, DocumentContextMenu.this, runInGui, true, false, lockSwitch, _interfaceDlg.getJobLoop());
	    }
	    
	    
		abstract public void run(SelectionEvent event);
	}

}
