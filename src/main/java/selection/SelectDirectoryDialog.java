/*
 * Opens a directory-selection window and fills its tree with the subdirectories of a given path.
 * open() defines two Runnables and hands both to the inherited open(). OpenJob checks the path and
 * builds the shell, menu, panels, director and refresh jobs. BuildTreeJob adds a root node backed
 * by a temporary working directory, refreshes it with the filter, then expands and selects that
 * node. The jobs share selectPanel, which only OpenJob assigns, so BuildTreeJob depends on OpenJob
 * having run first; _tempDirPath, set by BuildTreeJob, is read by the shell's dispose listener to
 * delete the working copy.
 */
package selection;

import dialogues.ConnectDialogFTP;
import dialogues.DialogForThread;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * <pre>
 * Description: Dialog used for directory selection.
 */
                                                                                                                        
public class SelectDirectoryDialog extends DialogForThread {
	private String 						message;
	private String 						aux_message;
	
	private ConnectDialogFTP			ftpDialog = null;
	
	/**
	 * Assigned only inside OpenJob; BuildTreeJob and both refresh jobs read it, so it is null
	 * until the shell has been built.
	 */
	private SelectShellPanel			selectPanel;
	private SelectDirectoryDirector		selectDirector;
	
	private TreeData					_selectedData;
	
	/**
	 * Kept as a field because BuildTreeJob reads it when it runs, not when open() is called;
	 * getFilter() also returns it.
	 */
	private ArrayList<String>    _filter_array = null;
	private Shell dShell = null;
	/**
	 * Temporary working directory for this dialog: the select-interface temp root plus the last
	 * element of the chosen path as TreePath splits it on File.separator. It stays null until
	 * BuildTreeJob reaches that step.
	 */
	private String _tempDirPath;
	
	/**
	 * Number of children under the root node after the refresh; zero triggers the empty-selection
	 * warning.
	 */
	private int treeItems = 0;
	
    /**
     * <pre>
     * Description: Class Constructor method.
     * </pre>
     * @param i_parent    -- (Shell) The parent Shell.
     * @param i_style     -- (int)   Style used for the shell being created.
     * @param i_ftpDialog -- (ConnectDialogFTP) The FTP connection dialog.
     */
	public SelectDirectoryDialog( Shell i_parent, int i_style, ConnectDialogFTP i_ftpDialog) {
		super( i_parent, i_style);
		ftpDialog = i_ftpDialog;
	}
	
    /**
     * <pre>
     * Description: This method sets the dialog message.
     * </pre>
     * @param i_str which this method sets to message.
     */
	public void setMessage( String i_str) { 
		message = i_str; 
	}
	
    /**
     * <pre>
     * Description: This method gets the dialog message.
     * </pre>
     * @return (string) The message.
     */
	public String getMessage() { 
		return( message); 
	}
	
    /**
     * <pre>
     * Description: This method opens the SelectDirectoryDialog and
     *              builds the directory tree for it.
     * </pre>
     * @param i_path -- (String) Path to the selected directory.
     * @param i_filter_array -- (ArrayList) Filter used when filling the tree.
     */
	public void open( String i_path, ArrayList<String> i_filter_array) {
		String prefixStr = "SelectDirectoryDialog::open:: ";
		Guilog.out_println( prefixStr+"ENTER Directory="+i_path);
		
		// Stored before either job exists, so both see the same filter.
		_filter_array = i_filter_array;
		
		// Fills the tree. It reads selectPanel, so it must run after OpenJob.
		class BuildTreeJob implements Runnable {
			
			public void run() {
				// Same %HOME% removal as OpenJob, so the root node and the shell panel get the
				// same directory string.
				String original_directory = Install.removePercentHome(i_path);
				TreePath originalPath = new TreePath(original_directory, File.separator);
				_tempDirPath = Install.tempDirSelectIface.getPath() + File.separator + originalPath.getLast();
				
				// The temp root must exist before addOneNodeToTree is given paths under it.
				NodeFactory.createDirOnDevice( Install.tempDirSelectIface.getPath());
				
				Tree swtTree = selectPanel.getTree();
				miraTro.Tree<TreeData> dataTree = selectPanel.getDataTree();
				
				TreeData tempData;
				
				try {
					tempData = NodeFactory.addOneNodeToTree( swtTree, dataTree, 
	      	   			  null, original_directory, _tempDirPath, Install.tempDirSelectIface.getPath());
				}
				catch (NodeLimitException ex) {
					Guilog.out_println( "SelectDirectoryDialog::open:: NodeLimitException: " + ex.getMessage() );
					return;
				}
				final TreeData treeDataX = tempData;
				
				if ( treeDataX != null) {
	  				// Refresh settings for a directory picker: directories kept, files skipped,
	  				// children sorted at startup, and entries restricted by _filter_array.
	  				RefreshMainshellTree refreshObj = new RefreshMainshellTree( dataTree, "RefreshInstance_47");
					refreshObj.setIgnoreDirs( false);
					refreshObj.setIgnoreFiles( true);
					refreshObj.setSortAtStartup( true);
					refreshObj.setTempDirBasePath( Install.tempDirSelectIface.getPath());
					refreshObj.openWithFilter( getDialogShell(), _filter_array);
						
					treeItems = NodeFactory.getChildList(treeDataX).size();
						
					// An empty list shows a warning. cancelSelected() returns at once, so the node
					// is still expanded and selected below.
					if(treeItems == 0)
					{
						TroubleWidget.open("SelectDirectoryDialog::open::  "+
								"Selection list is empty.");
						cancelSelected();
					}
						
					// NodeFactory's lock is held while the node is expanded and while the
					// selection is applied synchronously on the display thread.
					synchronized (NodeFactory.getLockObj()) {
						NodeFactory.setExpanded(treeDataX, true);
							
						final Tree swtTreeX = swtTree;
						MainGui.display.syncExec( new Runnable() {
							public void run() {
								// The window may have been closed, or the node deleted, before
								// this runs on the UI thread.
								if (( swtTreeX.isDisposed()) || (treeDataX.isDeleted()))
									return;
								swtTreeX.setSelection( treeDataX.getTreeItem());
							}
						});
					}
					
					// Marks the data tree as sorted, which matches setSortAtStartup(true) above.
					dataTree.setIsSorted(true);
				}
				else {
					Guilog.out_println( "SelectDirectoryDialog::open:: calling NodeFactory.addOneNodeToTree() returned null.");
				}
				
				
			}//end of run method
		}//end of class BuildTreeJob implements Runnable
        BuildTreeJob buildTreeJob = new BuildTreeJob();
                                                                                                                        
                                                                                                                        
		// Builds the window. Each check that fails returns before a Shell is created.
		class OpenJob implements Runnable {
			public void run() {
			// A disposed parent cannot own a child shell, so the job logs and stops.
			if( getParent().isDisposed()) {
				Guilog.out_println( "SelectDirectoryDialog::open:: getParent.isDisposed() == true; EXIT");
				return;
			}
			File selFile = new File(Install.removePercentHome(i_path));
			Guilog.out_println("SelectDirectoryDialog::open:: selFile="+selFile);
				String original_directory = selFile.toString();
			if(selFile == null)
			{
				TroubleWidget.open( getParent(), "SelectDirectoryDialog: provided file is null");
				return;
			}
			// The path must exist and be a directory; otherwise an error is shown against the
			// parent shell.
			if(!selFile.exists())
			{
				TroubleWidget.open( getParent(), "SelectDirectoryDialog: provided directory does not exist: " + selFile.toString());
				return;
			}
			if(!selFile.isDirectory())
			{
				TroubleWidget.open( getParent(), "SelectDirectoryDialog: provided request is not for a directory: " + selFile.toString());
				return;
			}
			
			Display display = MainGui.display;
											  
			Shell shell	= new Shell( getParent(), getStyle());
			// Must come before SelectDirectoryDirector is created, because its constructor reads
			// getDialogShell() and stores the tree on that shell.
			setDialogShell( shell);
			dShell = shell;
			                                                                                                                        
			FillLayout fill = new FillLayout( SWT.HORIZONTAL);
			fill.marginWidth = 4;
			fill.marginHeight = 6;
	  		shell.setLayout( fill);
	  		
	  		ImageResource imageRes = new ImageResource( display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
	  		shell.addDisposeListener( new ImageDisposeListener( imageRes));
	  		/*
				cleanup temp directory when closing dialog.
	   		*/
	   			shell.addDisposeListener( new DisposeListener() {
	   				public void widgetDisposed( DisposeEvent event) {
	   					if(_tempDirPath != null)
	   					{
		   					File tempDir = new File(_tempDirPath);
		   					FileService.recursiveDeleteDirs(tempDir);
	   					}
	   				}
	   			});
	  		shell.setImage( imageRes.getResource());
	  		shell.setText( "Acme Migration Utility Explorer Version 3.1(64bit) "
			  		+ "Selection Interface Screen");
			Menu menuBar = new Menu( shell, SWT.BAR);
	 
			MenuItem fileItem = new MenuItem( menuBar, SWT.CASCADE);
			fileItem.setText ( "&File");
			Menu fileMenu = new Menu( shell, SWT.DROP_DOWN);
			fileItem.setMenu( fileMenu);
	 
			MenuItem _exit = new MenuItem( fileMenu, SWT.PUSH);
			_exit.setText ( "Exit\tCtrl+Q");
			_exit.setAccelerator( SWT.CTRL + 'Q');
			_exit.setEnabled(  true);
			
			_exit.addSelectionListener( new SelectionAdapter() {
				public void widgetSelected( SelectionEvent se) {
					// Disposing the shell here fires both dispose listeners: the image release and
					// the temp cleanup.
					cancelSelected();
					shell.dispose();
				}
			});
 
			shell.setMenuBar( menuBar);
	
			SelectBody selectShellBody = new SelectBody( shell, SWT.NONE);
	
			selectPanel = new SelectShellPanel( selectShellBody, 
					SWT.NONE, original_directory, original_directory);
			SelectViewerPanel selectFVPanel = new SelectViewerPanel( selectShellBody, SWT.NONE);
					
			selectShellBody.composeBody( selectPanel, selectFVPanel);
			// Created after composeBody, so the tree and tab folder it attaches listeners to
			// already exist.
			selectDirector = new SelectDirectoryDirector( SelectDirectoryDialog.this, selectPanel, selectFVPanel);
			
			//Adding refresh disable and enable job to TreeControl
			TreeControl treeCtrl = (TreeControl)selectPanel.getDataTree().getData();
			// Stored on the TreeControl as the job to run when refresh is turned off. It sets the
			// flag, marks the context menu, and tells the user how to turn refresh back on.
			class TreeRefreshDisable implements Runnable {
				public void run() {
	    			TreeControl treeCtrl = (TreeControl)selectPanel.getDataTree().getData();
					treeCtrl.setDisableRefresh(true);
					selectDirector.getContextMenu().setRefreshDisabled();
					String msg = "Refresh has been disabled for the "+
						(selectPanel.getDataTree().getRootData().getFullPath()) +
						"Tree"+ "." +
						System.lineSeparator()+System.lineSeparator() +
						"To enable it again, right click on the tree -> Refresh Tree.";
					TroubleWidget.open(treeCtrl.getSwtShell(), msg);
				}
			};
			treeCtrl.setRefreshDisableJob(new TreeRefreshDisable());
			
			// Clears the flag. The context menu is updated only if refresh was actually disabled,
			// so repeated enables do nothing more.
			class TreeRefreshEnable implements Runnable {
				public void run() {
					TreeControl treeCtrl = (TreeControl)selectPanel.getDataTree().getData();
					boolean oldFlag = treeCtrl.getDisableRefresh();
					treeCtrl.setDisableRefresh(false);
					if(oldFlag)
						selectDirector.getContextMenu().setRefreshEnabled();
				}
			};
			treeCtrl.setRefreshEnableJob(new TreeRefreshEnable());
			
			// Every tab-folder event (close, maximize, minimize, restore, list) is received and
			// ignored.
			selectFVPanel.getFolder().addCTabFolder2Listener( new CTabFolder2Listener() {

				public void close(CTabFolderEvent event) {
				}
	
				public void maximize(CTabFolderEvent event) {
				}

				public void minimize(CTabFolderEvent event) {
				}

				public void restore(CTabFolderEvent event) {
				}

				public void showList(CTabFolderEvent event) {
				}
			});
			

			// Sizes the shell to the preferred size of its panels.
			shell.pack( true);	
			}
		}
		OpenJob openJob = new OpenJob();
	
		// Both jobs go to the inherited open(), which controls when and where each one runs.
		super.open( openJob, buildTreeJob);
				
		Guilog.out_println( "SelectDirectoryDialog::open:: EXIT");
	}

	/**
	 * Does nothing and returns. It is called from Exit and when the selection list is empty.
	 */
	public void cancelSelected() {
		return;
	}	
	
	/**
	 * Returns the filter passed to open(), or null if open() has not been called.
	 */
	public ArrayList<String> getFilter() 
	{
		return(_filter_array);
	}
	
}
