/*
 * A dialog that lists the result files under one directory in a tree, and opens the matching input
 * text file in the editor at the chosen line when an XML line entry gets a default selection. open
 * hands two jobs to the base class: OpenJob builds the shell and calls createContents, then
 * TailJob adds the listeners, adds the root node for the directory and runs a refresh to fill it.
 * The widget and data fields are set during those jobs and read afterwards by the listeners, by
 * the sorting methods and by refreshTree. Each click on the name column header flips the sort
 * direction.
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

import run.FileService;
import run.Install;
import run.RefreshMainshellTree;
import run.StringSearchDescriptor;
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
 * This class displays the result files in a tree control.
 * When an XML line item is double-clicked, the corresponding
 * input file is opened in the text editor at the selected line.
 */
public class ResultsFileTreeDialog2 extends DialogForThread
{
	// fields
	private final static String _classStr = "ResultsFileTreeDialog";
	/**
	 * Directory given to open; it becomes the root node's path and the source of _tempPath and of
	 * the tree's root path.
	 */
	private String _parentDir;
	/**
	 * Created in createContents; its getData() holds the TreeControl, and it is deleted when
	 * _midComp is disposed.
	 */
	private Tree<TreeData> _dataTree;
	/**
	 * Taken from the data tree's root data, so it stays null until createContents has run.
	 */
	private org.eclipse.swt.widgets.Tree _swtTree;
	private Composite _midComp;
	/**
	 * Built last in createContents; the refresh enable and disable jobs call into it, so they need
	 * it to exist first.
	 */
	private ContextMenu2 _contextMenu2;
	/**
	 * _parentDir minus its final component; set in TailJob and reused by refreshTree as the
	 * refresh base path, so refreshTree needs TailJob to have run.
	 */
	private TreePath _tempPath;
	/**
	 * Starts as the parent shell and is replaced by the dialog's own shell in OpenJob, so sort
	 * error popups are owned by the dialog.
	 */
	private Shell _shell;
	/**
	 * True means the next name sort is ascending; each sort flips it, so the first header click
	 * sorts ascending.
	 */
	private boolean _sortNameAscending = true;
	/**
	 * Starts false, so the first sortByDate call sorts descending.
	 */
	private boolean _sortDateAscending = false;
	/**
	 * Used by the default-selection handler to run the item recolouring on the UI thread.
	 */
	private Display _display = null;
	
	/**
	 * Constructor
	 * @param parent
	 * @param style
	 * @param title
	 */
	public ResultsFileTreeDialog2( Shell parent, int style, String title )
	{
		super (parent, style);
		_shell = parent;
		// Taken from MainGui.display rather than from the parent, so it is set even when parent is
		// null.
		_display = MainGui.display;
		setText(title);
	}
	
	/**
	 * Opens the dialog and displays the results in a tree-like structure.
	 * @param i_dir
	 */
	public void open( final String i_dir)
	{
		final String prefixStr = _classStr + "::" + "open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// Stored before the jobs are built because createContents and TailJob both read it.
		_parentDir = i_dir;
		Guilog.out_println(prefixStr + "_parentDir=" + _parentDir);

		class OpenJob implements Runnable
		{
			public void run()
			{
				// Nothing to open if the parent has already been disposed.
			  	if (getParent() != null)
			  	{
			  		// A disposed parent cannot own a new shell, so the job stops before creating
			  		// any widgets.
			  		if (getParent().isDisposed())
			  		{
			  			Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
			  			return;
			  		}
			  	}
			  	
				Shell parent = getParent();
				Display display = MainGui.display;
				Shell shell = null;
				// With no parent the dialog becomes a top-level shell on the shared display.
				if (parent==null)
				{
					shell = new Shell( display, getStyle() );
				}
				else
				{
					shell = new Shell( parent, getStyle() );
				}
				// Registering the shell lets getDialogShell() return it to TailJob, the listeners
				// and refreshTree.
				setDialogShell(shell);
				_shell = shell;

									// Add Icon if possible.
				String iconFile = Install.imagesDir.getPath() 
								+ File.separator + "logo_mini_icon_64.bmp";
				// The icon image is released by the dispose listener when the shell goes away.
				ImageResource image = new ImageResource(display, iconFile);
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));

				shell.setText( getText() );
				// Must finish before TailJob, which uses _swtTree, _dataTree and _midComp.
				createContents(display, shell);
			}
		}
		OpenJob openJob = new OpenJob();

		class TailJob implements Runnable
		{
			public void run()
			{
				final String prefixStr = "ResultsFileTreeDialog::TailJob::run:: ";
				addListeners();
				
				// Hands _parentDir to an OpenDialog on the dialog shell through
				// setTEMPdirExtended.
				OpenDialog openDialog = new OpenDialog(getDialogShell());
				openDialog.setTEMPdirExtended(_parentDir);
				
				Guilog.out_println(prefixStr + "_parentDir=" + _parentDir);

				// Splitting on the platform separator and dropping the last segment leaves the
				// directory that contains _parentDir; for a path ending in results/run1, run1 is
				// dropped.
				_tempPath = new TreePath(_parentDir, File.separator);
				_tempPath.removeLast();
				Guilog.out_println(prefixStr + "tempPath=" + _tempPath.toString());
			
				final String tempFullPathStr = _parentDir;
				TreeData parentNode = null;
				boolean doRefresh = true;
				// Adds the root node for _parentDir; if the node limit is hit, NodeLimitException
				// skips the refresh, but the tree is still marked sorted below.
				try {
						parentNode = NodeFactory.addOneNodeToTree(_swtTree, _dataTree, 
								null, _parentDir, tempFullPathStr, _tempPath.toString() );
					}
				catch (NodeLimitException ex)
				{
					doRefresh = false;
				}

				if (doRefresh)
				{
					// Process the tree
					RefreshMainshellTree refreshObj = 	new RefreshMainshellTree(_dataTree, 
														"RefreshInstance_06");
					// Refresh fills the root node without dot files and without path validation,
					// sorting the entries as they load.
					refreshObj.setAllowDotFiles(false);
					refreshObj.setValidatePath(false);
					refreshObj.setTempDirBasePath(_tempPath.toString());
					refreshObj.setSortAtStartup(true);
					refreshObj.openAnyPath( getDialogShell() );
				}

				// parentNode stays null when the node limit was hit, so only a node that was
				// really added is expanded.
				if (parentNode != null)
				{
					NodeFactory.setExpanded(parentNode, true);
				}
				
				_dataTree.setIsSorted(true);
				
			}
		}
		// The base class runs OpenJob and then TailJob on MainGui.display.
		super.open(MainGui.display, openJob, new TailJob() );
		
		getDialogShell();
		Guilog.out_println(prefixStr + "EXIT");
	}
	
	/**
	 * Creates the contents of this dialog.
	 * @param display
	 * @param dShell
	 */
	private void createContents( final Display display, final Shell dShell)
	{
// Create layout for shell
		FormLayout layoutX = new FormLayout();
		// Outer FormLayout with 8 pixel margins and spacing; the inner strips use 4.
		layoutX.marginWidth = 8;
		layoutX.marginHeight = 8;
		layoutX.spacing = 8;
		dShell.setLayout( layoutX );

// Create composites
		Composite topComp = new Composite(dShell, SWT.NONE);
		_midComp = new Composite(dShell, SWT.NONE);
		Composite botComp = new Composite(dShell, SWT.NONE);
	
// Set composite layouts
		FormData dataX = new FormData();
		// Top strip is pinned to the top and both sides; its height comes from its packed
		// contents.
		dataX.top = new FormAttachment(0, 0);
		dataX.left = new FormAttachment( 0, 0);
		dataX.right = new FormAttachment(100, 0);
		topComp.setLayoutData( dataX );

		dataX = new FormData();
		dataX.left = new FormAttachment( 0, 0);
		dataX.right = new FormAttachment(100, 0);
		// The middle strip fills whatever lies between the top strip's bottom and the bottom
		// strip's top.
		dataX.top = new FormAttachment(topComp, 0, SWT.BOTTOM);
		dataX.bottom = new FormAttachment(botComp, 0, SWT.TOP);
		_midComp.setLayoutData( dataX );

		dataX = new FormData();
		dataX.left = new FormAttachment( 0, 0);
		dataX.right = new FormAttachment(100, 0);
		// Bottom strip is pinned to the lower edge, so resizing the shell only stretches the
		// middle.
		dataX.bottom = new FormAttachment(100, 0);
		botComp.setLayoutData( dataX );

//
// TOP COMPOSITE	contains icon and title
//
// Create specific layout for topComp
		layoutX = new FormLayout();
		layoutX.marginWidth = 4;
		layoutX.marginHeight = 4;
		layoutX.spacing = 4;
		topComp.setLayout( layoutX );

// Create specific layout for botComp
		layoutX = new FormLayout();
		layoutX.marginWidth = 4;
		layoutX.marginHeight = 4;
		layoutX.spacing = 4;
		botComp.setLayout( layoutX );

// Create and populate widgets
// Set icon
		Label titleImg = new Label(topComp, SWT.LEFT );
		titleImg.setImage( display.getSystemImage(SWT.ICON_INFORMATION) );

		Label titleLabel = new Label(topComp, SWT.LEFT);
		titleLabel.setText( getText() );
		Font labelFont = titleLabel.getFont();
		FontData[] fdata = labelFont.getFontData();
		
		// Bold title one point larger than the label's default; a 9 point font becomes 10. The
		// FontResource is freed when the label is disposed.
		FontResource fr = FontUtility.changeFont(display, 
				labelFont.getFontData(), SWT.BOLD, (fdata[0].getHeight()+1) );
		titleLabel.setFont( fr.getResource() );
		titleLabel.addDisposeListener(new FontDisposeListener(fr));

// Set topComp Widget Layout Data
		dataX = new FormData();
		dataX.left = new FormAttachment(0, 0);
		dataX.top = new FormAttachment( 0, 0);
		titleImg.setLayoutData( dataX );

		dataX = new FormData();
		dataX.left = new FormAttachment( titleImg, 16, SWT.RIGHT);
		dataX.top = new FormAttachment( titleImg, 0, SWT.CENTER );
		titleLabel.setLayoutData( dataX );
	
// Create tree and set composite layouts
		TreePath rootPath = new TreePath( _parentDir, File.separator );
		rootPath.removeLast();

		// Creates the SWT tree inside _midComp with multiple selection, a border and both scroll
		// bars.
		_dataTree = NodeFactory.createNewTree(
				_midComp, 
				SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, 
				rootPath.toString(), "ResultsTree");

		TreeControl treeCtrl = (TreeControl) _dataTree.getData();
		// Run when refresh is turned off: sets the disable flag, updates the context menu and
		// tells the user how to turn refresh back on.
		class TreeRefreshDisable implements Runnable
		{
			public void run()
			{
				TreeControl treeCtrl = (TreeControl)_dataTree.getData();
				treeCtrl.setDisableRefresh( true );
				_contextMenu2.setRefreshDisabled( );
				String msg = "Refresh has been disabled for the " 
							+ _dataTree.getRootData().getFullPath() + "Tree" + "." 
							+ System.lineSeparator()
							+ System.lineSeparator()
							+ "To enable it again, right click on the tree -> Refresh Tree." ;
				TroubleWidget.open(treeCtrl.getSwtShell(), msg);
			}
		}
		treeCtrl.setRefreshDisableJob( new TreeRefreshDisable() );

		// Clears the flag and updates the context menu only if refresh was disabled before, so
		// repeated calls leave the menu alone.
		class TreeRefreshEnable implements Runnable
		{
			public void run()
			{
				TreeControl treeCtrl = (TreeControl)_dataTree.getData();
				boolean oldFlag = treeCtrl.getDisableRefresh();
				treeCtrl.setDisableRefresh( false );
				if (oldFlag)
					_contextMenu2.setRefreshEnabled(  );
			}
		}
		treeCtrl.setRefreshEnableJob( new TreeRefreshEnable() );
	
		_swtTree = _dataTree.getRootData().getTree();
		_swtTree.setHeaderVisible(true);
		_swtTree.setLinesVisible(true);
		
		dataX = new FormData();
		dataX.left = new FormAttachment(0, 0);
		dataX.right = new FormAttachment(100, 0);
		dataX.top = new FormAttachment(0, 0);
		dataX.bottom = new FormAttachment( 100, 0);
		_swtTree.setLayoutData( dataX );
	
		// Wide name column; clicking its header toggles the name sort.
		TreeColumn column1 = new TreeColumn(_swtTree, SWT.LEFT);
		column1.setWidth(1024);
		column1.setText("Located Files");
		column1.setToolTipText("Click to sort by File Name");
		column1.setMoveable(true);
		column1.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// sortByName reads items[0], so an empty tree is not sorted.
				TreeItem[] items = getTree().getItems();
				if (items.length>0)
				{
					sortByName(items);
				}
			}
		});
	
		// Narrow 2 pixel second column with an empty header.
		TreeColumn column2 = new TreeColumn(_swtTree, 	
				SWT.CENTER | SWT.LEFT | SWT.BORDER | SWT.SEPARATOR);
		column2.setWidth(2);
		column2.setText("");
		column2.setMoveable(true);

		// _midComp is sized by TreeCompLayout around the tree.
		_midComp.setLayout( new TreeCompLayout( _swtTree, 4, 1, 10) );

		Button closeButton = new Button(botComp, SWT.PUSH);
		closeButton.setText("  &Close  ");
		dataX = new FormData();
		dataX.right = new FormAttachment(100, 0);
		dataX.top = new FormAttachment(0, 0);
		closeButton.setLayoutData( dataX );
		closeButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Disposing the shell also disposes _midComp, whose dispose listener deletes the
				// data tree.
				cancelSelected();
				dShell.dispose();
			}
		});

		// Packs the strips first so computeSize can give the shell its preferred size.
		topComp.pack(true);
		botComp.pack(true);
		_midComp.layout(true);
		dShell.setSize( dShell.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
		
		// Create menu
		_contextMenu2 = new ContextMenu2( this );
		_contextMenu2.createWidget();
		_swtTree.setMenu( _contextMenu2.getMenu() );
	}
	
	/**
	 * Sort by Name Ascending/Descending depending on the flag.
	 * @param items
	 */
	private void sortByName( TreeItem[] items)
	{
		Guilog.out_println("ResultsFileTreeDialog2::sortByName:: ENTER");
		// The first item's data is passed as the root; after the flag is flipped, a LocalException
		// shows the message and returns before the exit log.
		if (_sortNameAscending)
		{
			_sortNameAscending = false;

			try {
				TreeItem tempItem = items[0];
				TreeData rootData = (TreeData)tempItem.getData();
				TreeContextMenu.sortNameAscending( _shell, rootData, null);
			}
			catch (LocalException ex)
			{
				TroubleWidget.open(_shell, ex.getMessage() );
				return;
			}
		}
		else
		{
			_sortNameAscending = true;

			try {
				TreeItem tempItem = items[0];
				TreeData rootData = (TreeData)tempItem.getData();
				TreeContextMenu.sortNameDescending( _shell, rootData, null);
			}
			catch (LocalException ex)
			{
				TroubleWidget.open( _shell, ex.getMessage() );
				return;
			}
		}
		Guilog.out_println("ResultsFileTreeDialog2::sortByName:: EXIT");
	}

	/**
	 * Sort by Date Ascending/Descending depending on the flag
	 * @param items
	 */
	private void sortByDate( TreeItem[] items)
	{
		Guilog.out_println("ResultsFileTreeDialog2::sortByData:: ENTER");
		// Same pattern as sortByName, flipping _sortDateAscending before calling the date sort on
		// the first item's data.
		if (_sortDateAscending)
		{
			_sortDateAscending = false;
			try {
				TreeItem tempItem = items[0];
				TreeData rootData = (TreeData)tempItem.getData();
				TreeContextMenu.sortDateAscending( _shell, rootData, null);
			}
			catch (LocalException ex)
			{
				TroubleWidget.open( _shell, ex.getMessage() );
				return;
			}
		}
		else
		{
			_sortDateAscending = true;
			try {
				TreeItem tempItem = items[0];
				TreeData rootData = (TreeData)tempItem.getData();
				TreeContextMenu.sortDateDescending( _shell, rootData, null);
			}
			catch (LocalException ex)
			{
				TroubleWidget.open(_shell, ex.getMessage() );
				return;
			}
		}
		Guilog.out_println("ResultsFileTreeDialog::sortByDate:: EXIT");
	}

	/**
	 * Adds listeners after constructing the parallel threads for the new dialog.
	 */
	public void addListeners()
	{
    	Display display = MainGui.display;
    	// syncExec adds the listeners on the UI thread and blocks until that is done.
    	display.syncExec( new Runnable()
    	{
    		public void run()
    		{
            	// Ties the data tree's lifetime to the middle composite, so closing the dialog
            	// removes the tree's nodes.
            	_midComp.addDisposeListener(new DisposeListener() 
            	{
            		public void widgetDisposed(DisposeEvent event) 
            		{
            			Guilog.out_println( "ResultsFileTreeDialog2::widgetDisposed(middleComp):: ENTER" );
            			NodeFactory.deleteTree( _dataTree );
            			Guilog.out_println( "ResultsFileTreeDialog2::widgetDisposed(middleComp):: EXIT" );
            		}
            	});
            	
	    		// Single selection does nothing; only default selection, such as a double-click or
	    		// Enter, opens a file.
	    		_swtTree.addSelectionListener( new QueSelectionListener( getJobLoop() )
	    		{
	    			public void doWidgetSelected(SelectionEvent event) {
	    			}
	    			public void doWidgetDefaultSelected(SelectionEvent event) {
	    				
						// Reads the event item and its data on the UI thread; the fields are read
						// after syncExec returns.
						class Job implements Runnable
						{
							public TreeItem treeItemX;	// To be filled by this thread BEFORE spawning subsequent ones.
							public TreeData treeDataX;	// To be filled by this thread BEFORE spawning subsequent ones.
							
							public void run()
							{
								treeItemX = (TreeItem)event.item;
								if (treeItemX == null || treeItemX.isDisposed()) return;
								treeDataX = (TreeData)treeItemX.getData();
							}
						}
						Job job = new Job();
						Display display = MainGui.display;
						display.syncExec( job );
						
						// A null item ends here; a disposed item leaves treeDataX null, so the
						// XMLData test below also fails.
						if (job.treeItemX == null)
						{
							return;
						}
						
						// Only XMLData nodes stand for a line in a file; other nodes are ignored.
						if (job.treeDataX != null && job.treeDataX instanceof XMLData)
						{
								// A node named Line_42 gives "42"; a name that is not Line_
								// followed by digits makes Integer.valueOf throw
								// NumberFormatException.
								String line_number = job.treeDataX.getName().replace("Line_", "");
								String parent_path = job.treeDataX.getParentData().getFullPath();
								// The input file lives in the XML node's parent directory and is
								// named by Install.inputfileName for that directory plus ".txt".
								String realFileName = parent_path + File.separator + Install.inputfileName(parent_path) + ".txt";
								// A null descriptor means no file is opened and the item keeps its
								// colour.
								StringSearchDescriptor _nssd = FileService.createSearchDescriptor(parent_path, realFileName);
								if (_nssd != null)
								{
									Guilog.out_println("ResultsFileTreeDialog2::DefaultSelection: realFileName="+_nssd.search_filePath);
									_nssd.selected_line = Integer.valueOf(line_number);
									// Recolours column 0 of an opened item dark magenta on the UI
									// thread to mark it as visited.
									_display.syncExec(new Runnable() {
										public void run() {
											job.treeItemX.setForeground(0,
													_display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
										}
									});
									// Opens the file in the text editor at selected_line.
									TreeContextMenu.openInTextEditorWithSSD(getDialogShell(),
											_nssd.search_filePath, _nssd);
								}
							}
					}
	    		});
    		}
    	});
	}
	
	/**
	 * This class contains the custom layout for the Middle composite.
	 */
	class MidLayout extends Layout
	{
		private Point _prefSize;
		private org.eclipse.swt.widgets.Tree _tree;
		private int borderVal = 8;
		private boolean firstTime = true;
		
		/**
		 * Constructor
		 */
		public MidLayout(org.eclipse.swt.widgets.Tree tree_)
		{
			final String prefixStr = _classStr + "::MidLayout::MidLayout:: ";
			
			_tree = tree_;
			
// Get the size of the items list
			Point sz = _tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, true );
			// Width is the tree's preferred width plus 8; height is five times its preferred
			// height plus 8. A 200x60 tree gives 208x308.
			_prefSize = new Point( sz.x + borderVal, (sz.y * 5) + borderVal );
			Guilog.out_println( prefixStr + "_prefSize=" + _prefSize );
		}
		
		/**
		 * Compute the size of the composite.
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed)
		{
			Point theSize = new Point(0,0);
			// A given hint overrides the stored preferred size on that axis.
			if (wHint == SWT.DEFAULT)
			{
				theSize.x = _prefSize.x;
			}
			else
			{
				theSize.x = wHint;
			}
			if (hHint == SWT.DEFAULT)
			{
				theSize.y = _prefSize.y;
			}
			else
			{
				theSize.y = hHint;
			}
			return theSize;
		}
		
		/**
		 * Layout the composite
		 */
		protected void layout(Composite composite, boolean changed)
		{
			final String prefixStr = _classStr + "::MidLayout::layout:: ";
			
			Point sz = composite.getSize();
			Guilog.out_println( prefixStr + "composite.getSize()=" + sz );

			// Insets the tree by 4 pixels on each side: a 300x200 composite gives a 292x192 tree
			// at (4,4).
			_tree.setSize( sz.x - borderVal, sz.y - borderVal );
			Guilog.out_println( prefixStr + "_tree.getSize()=" + _tree.getSize() );
			Guilog.out_println( prefixStr + "_tree.computeSize()=" 
								+ _tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, true ) );
			_tree.setLocation( (borderVal / 2), (borderVal / 2) );
		}
	}

	public Tree<TreeData> getDataTree()
	{
		// Null until createContents has run.
		return _dataTree;
	}
	
	public void refreshTree()
	{
		final String prefixStr = _classStr + "::refreshTree:: ";
		
		Shell pShell = getDialogShell();
		Display display = MainGui.display;

		DisableJob disableJob = new DisableJob(pShell);
		try
		{
			// Disables the dialog shell on the UI thread while the refresh runs.
			display.syncExec( disableJob );
			
			// If disabling failed, the user gets the message and nothing is refreshed; finally
			// still re-enables only if the shell was disabled.
			if (disableJob.getFailed())
			{
				TroubleWidget.open( pShell, disableJob.getMessage() );
				return;
			}
			
			TreeControl treeCtrl = (TreeControl)_dataTree.getData();
			Guilog.out_println( prefixStr + "treeId==" + treeCtrl.getId() );
			// Runs TreeRefreshEnable so a refresh disabled earlier is switched back on before
			// reloading.
			if (treeCtrl.getRefreshEnableJob() != null)
			{
				treeCtrl.getRefreshEnableJob().run();
			}
			
			// Re-enables directory refresh on every node returned by getNodes before the full
			// refresh.
			for (TreeNode<TreeData> elem : _dataTree.getNodes())
			{
				NodeFactory.enableRefreshDirAll(elem);
			}

			RefreshMainshellTree refreshObj = new RefreshMainshellTree( _dataTree, 
																"RefreshInstance_07");
			refreshObj.setAllowDotFiles(false);
			refreshObj.setValidatePath(false);
			// Depends on _tempPath set by TailJob.
			refreshObj.setTempDirBasePath(_tempPath.toString());
			refreshObj.openAnyPath( getDialogShell() );
		}
		catch (RuntimeException ex)
		{
			String msg = prefixStr + "Unexpected Runtime Exception";
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open( msg );
			Guilog.out_println( msg + StackTrace.toString(ex) );
		}
		finally
		{
			// The shell is re-enabled only if the disable step actually took effect.
			if (disableJob.getDisabled())
			{
				EnableJob enableJob = new EnableJob(pShell);
				display.syncExec( enableJob );
			}
		}
	}
	
	/**
	 * Called when the dialog is cancelled; nothing to do here.
	 */
	@Override
	public void cancelSelected()
	{
	}

	private Shell getShell()
	{
		// Dialog shell once OpenJob has run, before that the parent passed to the constructor.
		return _shell;
	}
	private org.eclipse.swt.widgets.Tree getTree()
	{
		// Null before createContents has run.
		return _swtTree;
	}
}
