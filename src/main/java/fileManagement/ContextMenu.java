/*
 * Builds the pop-up menu for the results file tree dialog and sends each menu choice to a static
 * action in TreeContextMenu. The constructor takes the shell and display from the dialog.
 * createWidget then creates every item. setSelectedItem must be given the tree item under the
 * pointer so that the selected data and the sort submenu match it. Each action is wrapped in
 * QueSingleSelectionInternal, which hands the dialog's job loop and per-item thread and lock
 * values to QueMultiSelectionAbstract. setRefreshDisabled and setRefreshEnabled toggle an icon on
 * the refresh item and depend on createWidget having run first.
 */
package fileManagement;

import java.io.File;

import mainShell.MainGui;
import mainShell.NodeFactory;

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

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;
import treeData.XMLData;

class ContextMenu extends ContextMenuIface
{
	private static final String _classStr = "fileManagement.ContextMenu";

	/**
	 * Values passed to QueSingleSelectionInternal; the thread flag is a boolean while the lock
	 * switch is an int, 0 or 1.
	 */
	private static boolean _doLaunchThread = true;
	private static boolean _doNotLaunchThread = false;
	private static int _doNotAcquireLock = 0;
	private static int _doAcquireLock = 1;
	
	private Shell _parentShell;
	private Display _display;
	private ResultsFileTreeDialog _parentDialog;
	private TreeItem _selectedItem = null;
	
	private TreeData _selectedData = null;
	
	// ContextMenu
	private Menu _menu = null;

	private MenuItem _browsePrg;
	private MenuItem _refreshTree;
	private MenuItem _openWithPrg;
	private MenuItem _comparePrg;
	private MenuItem _editInHex;
	
	private MenuItem _copyFile;
	private MenuItem _copyName;
	private MenuItem _copyPath;

	private MenuItem _copyFullPath;
	private MenuItem _copyFileList;

	// A submenu where the user can change the sort direction
	private MenuSortItems _sortItems;
	
	/**
	 * Only stored and returned through the ContextMenuIface accessors; this class itself only
	 * resets it to false in the constructor.
	 */
	private boolean cut_clipboard;
	private ImageResource _refreshImage;
	
	/**
	 * Caches the dialog's shell once; every menu built later in createWidget is parented to this
	 * shell.
	 */
	public ContextMenu(ResultsFileTreeDialog parentDialog)
	{
		_display = MainGui.display;
		_parentDialog = parentDialog;
		_parentShell = _parentDialog.getDialogShell();
		setCutClipboard( false );
	}
	
	@Override
	public TreeData getSelectedData()
	{
		return _selectedData;
	}
	
	@Override
	public void setSelectedData( TreeData value )
	{
		_selectedData = value; 
	}

	@Override
	public void setCutClipboard( boolean value )
	{
		cut_clipboard = value;
	}
	
	@Override
	public boolean getCutClipboard(){ return cut_clipboard; }
	
	// get the fileTree for accessing the dialog without having to pass in a tree item or menu item 
	@Override
	public Tree<TreeData> getDataTree()
	{
		return(_parentDialog.getDataTree());
	}
	
	/**
	 * Must run once before getMenu, setSelectedItem or the refresh toggles are used, since each of
	 * them reads fields that are only assigned here.
	 */
	public void createWidget()
	{
		_menu = new Menu( _parentShell, SWT.POP_UP );
		
		_browsePrg = new MenuItem( _menu, SWT.PUSH );
		_browsePrg.setText( "Browse" );
		_browsePrg.setEnabled( true );
		_browsePrg.addSelectionListener( new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock)
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				// Only the first selected entry is used, and only XMLData entries are opened; for
				// any other type this choice does nothing.
				TreeData treeDataX = getSelectedList().get(0);
				if( treeDataX instanceof XMLData )
				{
					TreeContextMenu.openInTextEditor( _parentShell, treeDataX.getFullPath() );
				}
			}
		});
		
		_openWithPrg = new MenuItem( _menu, SWT.PUSH );
		_openWithPrg.setText( "System Open" );
		_openWithPrg.setEnabled( true );			
		_openWithPrg.addSelectionListener( new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock)
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.openWithProgram( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}
		});
		
		new MenuItem( _menu, SWT.SEPARATOR );
		
		_refreshTree = new MenuItem( _menu, SWT.PUSH );
		_refreshTree.setText( "Refresh Tree" );
		_refreshTree.setEnabled( true );
		_refreshTree.addSelectionListener( new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock)
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				// The refresh runs while holding the NodeFactory lock object, so it is serialised
				// with other code that synchronises on that same object.
				synchronized(NodeFactory.getLockObj())
				{		
					_parentDialog.refreshTree();
				}
			}
		});		
		// Make image for _refreshTree.
		_refreshImage =
			new ImageResource( _display, Install.imagesDir.getPath() + File.separator + "On-Off-Switch-001.png" );
		// The icon is loaded from the install images directory and tied to the refresh item's
		// disposal through ImageDisposeListener.
		_refreshTree.addDisposeListener( new ImageDisposeListener(_refreshImage) );

		
		new MenuItem( _menu, SWT.SEPARATOR );
		_copyFile = new MenuItem( _menu, SWT.PUSH ); 
		_copyFile.setText("Copy");
		_copyFile.setEnabled( true );
		// Unlike the other items, Copy passes the whole selected list, and because only the thread
		// flag is given, the lock switch defaults to _doAcquireLock.
		_copyFile.addSelectionListener( new QueSingleSelectionInternal(_doLaunchThread)
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.copyFile( _parentShell, getSelectedList(), ContextMenu.this );
			}			
		});
		
		//
		// CascadeMenu for copying
		//
		// create the separator since we are adding the submenu under it
		MenuItem separator = new MenuItem( _menu, SWT.SEPARATOR );
		separator.setEnabled( true );
		
		// Cascade item whose drop-down holds the four clipboard actions, each of which acts only
		// on the first selected entry.
		MenuItem copyButton = new MenuItem( _menu, SWT.CASCADE );
		copyButton.setText( "&Copy name" );
		Menu copyMenu = new Menu( _parentShell, SWT.DROP_DOWN );
		copyButton.setMenu( copyMenu );
		
		_copyName = new MenuItem( copyMenu, SWT.PUSH );
		_copyName.setText( "Copy Name" );
		_copyName.setEnabled( true );
		// The copy-submenu items pass _doNotLaunchThread and get _doAcquireLock through the
		// one-argument constructor.
		_copyName.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread )
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.copyFileName( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}
		});
		
		_copyPath = new MenuItem( copyMenu, SWT.PUSH );
		
		_copyPath.setText( "Copy Node Path" );
		_copyPath.setEnabled( true );
		_copyPath.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread )
		{
			@Override
			public void run( SelectionEvent event_ )
			{
					TreeContextMenu.copyPathInTree( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}
		});
		
		_copyFullPath = new MenuItem( copyMenu, SWT.PUSH );
		_copyFullPath.setText( "Copy Full Path" );
		_copyFullPath.setEnabled( true );
		_copyFullPath.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread )
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.copyFullPath( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}
		});

		_copyFileList = new MenuItem( copyMenu, SWT.PUSH );
		_copyFileList.setText( "Copy Directory List" );
		_copyFileList.setEnabled( true );
		_copyFileList.addSelectionListener( new QueSingleSelectionInternal( _doNotLaunchThread )
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.copyFileList( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}
		});
		
		// Separator
		MenuItem separator2 = new MenuItem( _menu, SWT.SEPARATOR );
		separator2.setEnabled( true );

		
		// toolsButton and its submenu
		MenuItem toolsButton = new MenuItem( _menu, SWT.CASCADE );
		toolsButton.setText( "&Tools" );
		Menu toolsMenu = new Menu( _parentShell, SWT.DROP_DOWN );
		toolsButton.setMenu( toolsMenu );

		_comparePrg = new MenuItem( toolsMenu, SWT.PUSH );
		_comparePrg.setText( "Compare to" );
		_comparePrg.setEnabled( true );
		// A literal true is passed for launchThread, the same value as _doLaunchThread.
		_comparePrg.addSelectionListener( new QueSingleSelectionInternal( true, _doNotAcquireLock )
		{
			@Override
			public void run( SelectionEvent event_ )
			{
				TreeContextMenu.compareProgram( _parentShell, getSelectedList().get(0), ContextMenu.this );
			}

		});
		
		// Separator
		MenuItem separator3 = new MenuItem( toolsMenu, SWT.SEPARATOR );
		separator3.setEnabled( true );

		// Sort submenu
		_sortItems = new MenuSortItems();
		// The sort items go on the top-level menu, not the Tools submenu; setSelectedItem updates
		// them through TreeContextMenu.enableSort on each new selection.
		_sortItems.addSortMenuItems( _parentShell, _menu, this, _doLaunchThread );
	}
	
	public Menu getMenu()
	{
		return(_menu);
	}
	
	/**
	 * A null item and a disposed item both clear the selected data and return before the sort
	 * items are touched. Otherwise the item's data is cast to TreeData, so an item holding another
	 * type throws ClassCastException.
	 */
	@Override
	public void setSelectedItem( TreeItem i_selection )
	{
		final String prefixStr = "fileManagement.ContextMenu::setSelectedItem:: ";
		
		_selectedItem = i_selection;
		if( _selectedItem == null )
		{
			this.setSelectedData( null );
			Guilog.out_println(prefixStr+"_selectedItem == null; EXIT" );
			return;
		}
		
		if( _selectedItem.isDisposed() == true )
		{
			this.setSelectedData( null );
			Guilog.out_println(prefixStr+"_selectedItem == null; _selectedItem.isDisposed() == true; EXIT" );
			return;
		}
		
		// Get the TreeData that is stored at the selected item.
		this.setSelectedData( (TreeData)(_selectedItem.getData()) );
		
		TreeContextMenu.enableSort( getSelectedData(), _sortItems );
	}
	
	/**
	 * A non-static inner class, so each listener reaches the enclosing menu's shell, dialog and
	 * instance. With no arguments it uses launchThread false and _doAcquireLock.
	 */
	abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract
	{
		public QueSingleSelectionInternal()
		{
			this( false, _doAcquireLock );
		}

		public QueSingleSelectionInternal( boolean launchThread )
		{
			this( launchThread, _doAcquireLock );
		}

		public QueSingleSelectionInternal( boolean launchThread, int lockSwitch )
		{
			// Every listener shares the dialog's job loop and passes this menu as its context; the
			// two fixed booleans are the same for all items.
			super( _parentShell, ContextMenu.this, false, true, launchThread, lockSwitch, _parentDialog.getJobLoop() );
		}

		@Override
		public abstract void run( SelectionEvent event_ );
	}

	/**
	 * Shows the refresh icon. syncExec runs the change on the UI thread and blocks the caller
	 * until it finishes, so this can be called from a job-loop thread. The dispose check skips the
	 * update once the item is gone.
	 */
	public void setRefreshDisabled()
	{
		_display.syncExec
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if( _refreshTree.isDisposed() ){ return; }
					_refreshTree.setImage( _refreshImage.getResource() );
				}
			}
		);

	}

	/**
	 * Clears the icon by setting a null image; the same syncExec and dispose-check behaviour
	 * applies.
	 */
	public void setRefreshEnabled()
	{
		_display.syncExec
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					if( _refreshTree.isDisposed() ){ return; }
					_refreshTree.setImage( null );
				}
			}
		);

	}


}
