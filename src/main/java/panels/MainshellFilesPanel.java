/*
 * Builds the main work-folder panel: a one-tab CTabFolder whose page holds a search box above a
 * two-column file tree backed by a data tree, and it manages a "Quick Search Results" tab that it
 * opens in the viewer panel. Search text reaches the panel through SearchFunc and takes one of two
 * paths. searchDynamically queues a job that selects matches in the main tree in blocks.
 * searchDoDefaultSelection runs under the gui lock, scans tree items with searchForItems and
 * searchTest, and adds the result to SearchResultCTab. Code on worker threads touches widgets only
 * through syncExec or asyncExec jobs, whose public result fields are read after the call returns.
 * The panel also saves and restores the expanded-node list, the per-folder sort-state files and
 * the saved searches.
 */
package panels;

import customLayout.TreeCompLayout;

import customListeners.CTabFolder3Adapter;
import customListeners.CTabFolder3Listener;
import customListeners.QueSelectionTreeModified;

import dialogues.YesNoDialog;

import torveVia.JobLoop;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.TreeSet;

import mainShell.MainBody;
import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.ProjectFolderModifiedEvent;
import mainShell.ProjectFolderModifiedListener;
import mainShell.ThreadBailoutException;
import mainShell.TreeControl;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import miraTro.BreakOutException;
import miraTro.CancelException;
import miraTro.DataFunctor;
import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.LaunchWithProgress;
import miraTro.OpSysInfo;
import miraTro.StackTrace;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.CursorShape;
import run.Install;
import run.StatusWidget;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.LocalException;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;
import pelmeLor.WaitDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;
import swtUtil.TreeUtil;
import swtUtil.TreeUtilState;
import swtUtil.TreeUtilStateBase;

import treeData.FolderData;
import treeData.TreeData;

public class MainshellFilesPanel extends Composite {
	/**
	 * Prefix used in every log line written by this class.
	 */
	private static final String _classStr = "MainshellFilesPanel";
	// ===================================================================|
	// ===================================================================|
	// Members                                                            |
	// ===================================================================|
	//
	//
	private final Display _display;
	private final Shell _parentShell;
	private final Tree _tree;
	/**
	 * Data tree created by NodeFactory; _tree is the SWT tree taken from its root data, and the
	 * data tree's own data is the TreeControl used for refresh jobs and inserted-node lists.
	 */
	private final miraTro.Tree<TreeData> _dataTree;
	private final MainBody _mainBody;
	private CTabFolder _folder;
	private CTabItem tabItem;
	private Composite tabItemComp;
	private Composite _treeArea;
	private SearchWidget _searchWidget;
	private FormLayout tabItemCompLayout;
	private FormData treeLayoutData;
	private FormData _searchEntryFormData;
	private Combo _searchEntry;
	private Button closeButton;
	private Button enterButton;
	private WildCardFilter _wildCard;
	/**
	 * Both columns are package-visible and reassigned in the constructor; the sort listeners and
	 * setColumn1ToolTip/setColumn2ToolTip rewrite their tooltips.
	 */
	TreeColumn column1 = null;
	TreeColumn column2 = null;
	private Shell _shellSearchRes;
	/**
	 * The results tab and its control are set together when the tab is created and cleared
	 * together by the tab's dispose listener, so a null _searchResultCTab means no results tab is
	 * open.
	 */
	private CTabItem _searchItem;
	private SearchResultCTab _searchResultCTab;
	/**
	 * When true, the next default search first pushes a project-folder-modified event to the
	 * listeners and resets this flag and _treeRefreshOnly.
	 */
	private boolean _treeModified;
	private boolean _treeRefreshOnly;
	private boolean _inScan = false;
	/**
	 * Raised while the expand-tree job or a dynamic search works on the tree, and lowered again
	 * when either finishes.
	 */
	private boolean _disableTree;
	private SearchTreeThread _searchThread;
	private CTabFolder3Listener _folderListener;
	/**
	 * Passed to every SearchResultCTab this panel creates; isFull on that tab stops a default
	 * search from adding another result.
	 */
	private final int SearchTabLimit = 24;
	private ArrayList<ProjectFolderModifiedListener> _projectListeners;
	private ImageResource _tabImageRefreshEnabled;
	private ImageResource _tabImageRefreshDisabled;
	private ArrayList<TreeData> _refreshList;
	private TreeSet<NodeState> _expandedList;
	/**
	 * Static so that the static searchByString can choose whether to uppercase the search string.
	 */
	private static OpSysInfo opSysInfo = new OpSysInfo();
	private SearchTreeDynamic _dynamicSearch;
	private Composite _parentComp;
	/**
	 * Counts default-search jobs in progress; it is read and changed only inside synchronized
	 * blocks on itself.
	 */
	private MethodCallCounter _searchCallCnt;

	/**
	 * Callback handed to SearchWidget. The interactive path reads its text from the search combo
	 * inside searchDynamically, while runSearch passes searchStr on to searchDoDefaultSelection,
	 * which picks the thread itself.
	 */
	class SearchFunc implements SearchFuncIface {
		@Override
		public void runInteractiveSearch(String searchStr) {
			Guilog.out_println("SearchFunc::runInteractiveSearch:: ENTER");
			// The thread check only writes a log line; both branches go on to the same call.
			if (Display.getCurrent() == null) {
				Guilog.out_println("SearchFunc::runInteractiveSearch:: Display.getCurrent()==null; in worker thread.");
			}
			else {
				Guilog.out_println("SearchFunc::runInteractiveSearch:: Display.getCurrent()!=null; in GUI thread.");
			}
			searchDynamically();
			Guilog.out_println("SearchFunc::runInteractiveSearch:: EXIT");
		}
		@Override
		public void runSearch(String searchStr) {
			// The thread check below only logs; searchDoDefaultSelection moves the work off the
			// GUI thread when needed.
			Guilog.out_println("SearchFunc::runSearch:: ENTER");
			if (Display.getCurrent() == null) {
				Guilog.out_println("SearchFunc::runInteractiveSearch:: Display.getCurrent()==null; in worker thread.");
			}
			else {
				Guilog.out_println("SearchFunc::runInteractiveSearch:: Display.getCurrent()!=null; in GUI thread.");
			}
			Guilog.out_println("SearchFunc:: no gui lock");
			searchDoDefaultSelection(searchStr);
			Guilog.out_println("SearchFunc::runSearch:: EXIT");
		}
	}
	
	// ===================================================================|
	// ===================================================================|
	// Construction                                                       |
	// ===================================================================|
	/**
	 *                                                                    |
	 * Parameters:                                                        |
	 *   parent - parent container, a MainBody
	 *   style  - window styles                                           |
	 * -------------------------------------------------------------------|
	 */
	public MainshellFilesPanel(Composite parent, int style) {
		// The parent must be a MainBody, because the cast below throws ClassCastException for any
		// other Composite.
		super(parent, style);
		String prefixStr = _classStr + "::MainshellFilesPanel:: ";
		
		_display = parent.getDisplay();
		_parentShell = getShell();
		_parentComp = parent;
		_mainBody = (MainBody)parent;
		
		Guilog.out_println(_classStr + ": constructor entered");
		setLayout(new FillLayout());
		
		// =====================================|
		// Tab Folder                           |
		// =====================================|
		    //
		int tabFolderStyle = SWT.SINGLE | SWT.BORDER;
		// SINGLE style gives the folder one tab, tabItem, which shows the work folder's name.
		_folder = new CTabFolder(this, tabFolderStyle);
		_folder.setBorderVisible(true);
		_folder.setMaximizeVisible (false);
		_folder.setMinimizeVisible (false);
		_folder.setUnselectedCloseVisible(true);
		_folder.setTabHeight(25);
		tabItem = new CTabItem(_folder, SWT.NONE);
		String imageFile = Install.imagesDir.getPath() + File.separator + "work_space_icon.jpg";
		// Both tab images are released by dispose listeners when this panel is disposed;
		// setTabAreaEnabled and setTabAreaDisabled switch between them.
		_tabImageRefreshEnabled = new ImageResource(_display, imageFile);
		imageFile = Install.imagesDir.getPath() + File.separator + "disabled_circle_x.png";
		_tabImageRefreshDisabled = new ImageResource(_display, imageFile);
		addDisposeListener(new ImageDisposeListener(_tabImageRefreshEnabled));
		addDisposeListener(new ImageDisposeListener(_tabImageRefreshDisabled));
		// This must run after tabItem and the enabled image exist, because it sets both text and
		// image on the tab.
		setTabAreaEnabled();
		
		_folder.setSelection(tabItem);

		_folder.setSelectionBackground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		_folder.setSelectionForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		_folder.setLayout(new FillLayout());

		tabItemComp = new Composite(_folder, SWT.NONE);  // The composite holds the tree and
		                                                 // search box.
		tabItemCompLayout = new FormLayout();
		tabItemCompLayout.marginHeight = 4;
		tabItemCompLayout.marginWidth = 4;
		tabItemCompLayout.spacing = 4;
		tabItemComp.setLayout(tabItemCompLayout);
		_treeArea = new Composite(tabItemComp, SWT.NONE);
		// The data tree and its SWT tree are created inside _treeArea and rooted at
		// Install.projectFolder.
		_dataTree = NodeFactory.createNewTree(_treeArea, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER, 
				Install.projectFolder, "MainFileTree");
		_tree = _dataTree.getRootData().getTree();
		// Clears the director's focused tree when this tree is disposed, so that no disposed
		// widget stays registered there.
		getTree().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				Install.getMainPanelsDirector().setFocusedTree(null); 
			}
		});
		// Both handlers write the same tooltip: the count of top-level items, worded from
		// mainGui's name-sort flag.
		getTree().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				if (Install.mainGui.getSortByNameA()) {
					column1.setToolTipText("There are " + getTree().getItemCount() + " opened directories.\n" + 
		                                  "Directory node names are sorted in descending sequence");
				}
				else {
					column1.setToolTipText("There are " + getTree().getItemCount() + " opened directories.\n" + 
							              "Directory node names are sorted in ascending sequence");
				}
			}

			@Override
			public void focusLost(FocusEvent e) { 
				if (Install.mainGui.getSortByNameA()) {
					column1.setToolTipText("There are " + getTree().getItemCount() + " opened directories.\n" + 
		                                  "Directory node names are sorted in descending sequence");
				}
				else {
					column1.setToolTipText("There are " + getTree().getItemCount() + " opened directories.\n" + 
							              "Directory node names are sorted in ascending sequence");
				}
			}
		});
		// The TreeControl receives the two runnables below and runs them when tree refresh is
		// switched off or on.
		final TreeControl treeCtrl = (TreeControl)_dataTree.getData();
		// Sets the refresh-disabled flag on the calling thread, then relabels the tab and the main
		// GUI on the GUI thread, and last shows a message telling the user how to turn refresh
		// back on.
		class TreeRefreshDisable implements Runnable {
			@Override
			public void run() {
				final TreeControl treeCtrl = (TreeControl)_dataTree.getData();
				treeCtrl.setDisableRefresh(true);
				String msg = "Refresh has been disabled for the Main File Tree." + System.lineSeparator() +
	                         System.lineSeparator() + "Choose File->Refresh Tree to enable it again.";
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						// No need to update the panel when it is already disposed.
						if (Install.mainFilesPanel.isDisposed()) return;
						Install.mainFilesPanel.setTabAreaDisabled();
						Install.mainGui.setRefreshDisabled();
					}
				});
				TroubleWidget.open(treeCtrl.getSwtShell(), msg);
			}
				
		}
		Runnable treeRefreshDisable = new TreeRefreshDisable();
		treeCtrl.setRefreshDisableJob(treeRefreshDisable);
		// All of this work runs inside syncExec. The TreeControl flag is cleared before the
		// disposed check, so refresh is re-enabled even when the panel is gone.
		class TreeRefreshEnable implements Runnable {
			@Override
			public void run() {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						final TreeControl treeCtrl = (TreeControl)_dataTree.getData();
						treeCtrl.setDisableRefresh(false);
						
						// No need to update the panel when it is already disposed.
						if (Install.mainFilesPanel.isDisposed()) return;
						
						Install.mainFilesPanel.setTabAreaEnabled();
						Install.mainGui.setRefreshEnabled();
					}
				});
				
			}
				
		}
		Runnable treeRefreshEnable = new TreeRefreshEnable();
		treeCtrl.setRefreshEnableJob(treeRefreshEnable);
		// The sort direction is kept as a marker in the history directory: the arrow is DOWN
		// unless the descending marker exists. The name-sort listener creates these markers with
		// mkdir, so they are directories.
		File dscendingSort = new File(Install.historyDir.toString() + File.separator + 
				                      Install.maishellTreeSortDscending);
		_tree.setSortDirection(SWT.DOWN);
		if (dscendingSort.exists()) 
			_tree.setSortDirection(SWT.UP);
		_tree.setHeaderVisible(true);
		_tree.setLinesVisible(true);
		column1 = new TreeColumn(_tree, SWT.LEFT);
		column1.setWidth(265);
		column1 .setText("Files");
		column1.setMoveable(true);
		// Toggles the name sort on each header click by swapping the two markers. With neither
		// marker present, the first click sorts descending and creates the ascending marker; the
		// next click finds that marker, sorts ascending, and replaces it with the descending
		// marker.
		class sortByNameSelectionListener extends QueSelectionTreeModified {
			public void run(SelectionEvent event) {
				   if (true) {
					  String prefixStr = _classStr + "::column1.sort listener:: ";
				      Guilog.out_println(_classStr + "::column1.sort listener:: ENTER");
			          File ascendingSort = new File(Install.historyDir.toString() + File.separator + 
                                  Install.maishellTreeSortAscending);
	                  File dscendingSort = new File(Install.historyDir.toString() + File.separator + 
                                  Install.maishellTreeSortDscending);
				      boolean sortbyNameA = ascendingSort.exists();
				      boolean sortbyNameD = dscendingSort.exists();
				      // The sort itself runs on the listener's thread with the root data; only
				      // widget updates and marker changes are done inside syncExec.
				      try {
				         TreeData rootData = Install.mainFilesPanel.getDataTree().getRootData();
				         if (sortbyNameA) {
				      	    TreeContextMenu.sortNameAscending(_parentShell, rootData, null);
				         }
				         else {
				        	// By default, sort by descending alphabetical.
				      	  TreeContextMenu.sortNameDescending(_parentShell, rootData, null);
				         }
				         // Runs on the GUI thread because it changes the sort arrow and the
				         // tooltips; each widget is checked for disposal first, since the panel
				         // may be closed before the sort finishes.
				         _display.syncExec(new Runnable() {
				            public void run() {
				               if (sortbyNameA) {
					              if (!_tree.isDisposed()) _tree.setSortDirection(SWT.UP);
					              // Swapping the markers chooses the opposite direction for the
					              // next click and keeps the arrow in the same state after a
					              // restart.
					              dscendingSort.mkdir();
					              ascendingSort.delete();
					              Install.mainGui.setSortByNameA(true);
					              Install.mainGui.setSortByNameD(false);
				                }
				                else {
					               if (!_tree.isDisposed()) _tree.setSortDirection(SWT.DOWN);
					               dscendingSort.delete();
					               ascendingSort.mkdir();
					               Install.mainGui.setSortByNameA(false);
					               Install.mainGui.setSortByNameD(true);

				                }
				                if (Install.mainGui.getSortByNameA()) {
				            	   if (!column1.isDisposed())
				            		   column1.setToolTipText("There are " + _tree.getItemCount() + " opened directories.\n" + 
				            				                  "Directory node names are sorted in ascending sequence");
				                }
				                else {
				            	    if (!column1.isDisposed())
				            	    	column1.setToolTipText("There are " + _tree.getItemCount() + " opened directories.\n" + 
					                                    "Directory node names are sorted in descending sequence");
				                }
				            	if (!column2.isDisposed()) 
				            		column2.setToolTipText("");    	
				            }                    // run.
				         });                     // _display.syncExec call.
				      }
				      catch (LocalException ex) {
				         TroubleWidget.open(_parentShell, ex.getMessage());
				         return;
				      }
				      Guilog.out_println(_classStr + "::column1.sort listener:: EXIT");
			   }
			}
		}
		column1.addSelectionListener(new sortByNameSelectionListener());

		column2 = new TreeColumn(_tree, SWT.LEFT);
		column2.setWidth(175);
		column2.setText("Date Modified");
		column2.setMoveable(true);
		column2.setToolTipText("");
		// Toggles the date sort using mainGui's descending-date flag. If that flag is set, it
		// sorts descending and afterwards sets DateA true and DateD false, so the next click sorts
		// ascending. An ascending sort sets DateA false and DateD true.
		class sortByDateListener extends QueSelectionTreeModified {
			public void run(SelectionEvent event) {
				   if (true) {
					  String prefixStr = _classStr + "::column2.sort listener:: ";
				      Guilog.out_println(_classStr + "::column2.sort listener:: ENTER");
    				  boolean dscending_order = Install.mainGui.getSortByDateD();
			          boolean sort_order = true;
			          if (dscending_order) sort_order = false;
			          try {
			             TreeData rootData = Install.mainFilesPanel.getDataTree().getRootData();
			             if (dscending_order) {
				            TreeContextMenu.sortDateDescending(_parentShell, rootData, null);
			             }				  
			      	     else
			      	     {
				            TreeContextMenu.sortDateAscending(_parentShell, rootData, null);
				         }
			             final boolean sync_sort_order = sort_order;
			             _display.syncExec(new Runnable() {
			                public void run() { 
			                   // Both name-sort flags are set true after a date sort; the column1
			                   // tooltip below then drops its wording about name order.
			                   Install.mainGui.setSortByNameA(true);
			                   Install.mainGui.setSortByNameD(true);
			                   Install.mainGui.setSortByDateA(!sync_sort_order);
			                   Install.mainGui.setSortByDateD(sync_sort_order);
			                   if (Install.mainGui.getSortByDateA()) {
			              	      if (!column2.isDisposed()) 
			                 	     column2.setToolTipText("Directory nodes are sorted in descending date sequence");	
			                    }
			                    else {
				               	 if (!column2.isDisposed()) 
				                    column2.setToolTipText("Directory nodes are sorted in ascending date sequence");
	
			                    }
				                if (!column1.isDisposed())
				                	column1.setToolTipText("There are " + _tree.getItemCount() + " opened directories.");
				         
			                }
			             });
			          } catch(LocalException ex) {
					     TroubleWidget.open(_parentShell, ex.getMessage());
				         return;
			          }
			          Guilog.out_println(_classStr + "::column2.sort listener:: EXIT");
			      }
		   }
		}
		column2.addSelectionListener(new sortByDateListener());

		int borderWidth = 2;
		int widthFactor = 1;
		int heightFactor = 6;
		_treeArea.setLayout(new TreeCompLayout(_tree, borderWidth, widthFactor, heightFactor));
		// SearchWidget receives the data tree, a history-file path under the history directory, a
		// help page name, close and enter-key flags, and the SearchFunc callback; _searchEntry is
		// its combo.
		String historyFile = Install.historyDir.toString() + File.separator + Install.maintreeSearchHistory;
		boolean close = true;
		String help = "SearchBoxWildCardRules0.html";
		boolean enterKey = true;
		setSearchWidget(new SearchWidget(tabItemComp, SWT.NONE, null, _dataTree, historyFile, true, help, close, enterKey, new SearchFunc()));
		_searchEntry = getSearchWidget().getSearchCombo();
		// Restores the saved expanded state of the tree with the tree flagged as disabled and its
		// selection cleared. The flag is lowered by asyncExec in the finally block, so it is
		// cleared even when the restore throws, and only after the events already queued on the
		// GUI thread.
		getSearchWidget().setExpandTreeJob(new Runnable() {
                   public void run() {
                  	 Guilog.out_println(prefixStr + "::expandTreeJob:: ENTER");
                  	 try {
        				   if (_tree != null && !_tree.isDisposed()) {
        				      Guilog.out_println(prefixStr + "::call setDisableTree(true).");
        				      setDisableTree(true);
        				      _tree.deselectAll();
        				   }
        				   NodeFactory.setToSavedExpandedState(_dataTree.getNodes());
                   	 } finally {
    				    MainGui.display.asyncExec(new Runnable() {
    					   public void run() {
    						  Guilog.out_println(prefixStr + "::call setDisableTree(false).");
    						  setDisableTree(false);
    					   }
    					});
                  	 }
      				Guilog.out_println(prefixStr + "::expandTreeJob:: EXIT");
                   }
                });
		
		// Matching is case-sensitive except on Windows, where searchByString uppercases the search
		// string instead.
		_wildCard = new WildCardFilter();
		if (!opSysInfo.getIsWindows())
			_wildCard.setCaseSensitive(true);

		treeLayoutData = new FormData();
		// addSearchBox replaces treeLayoutData with FormData that places the tree below the search
		// widget.
		addSearchBox();

		tabItem.setControl(tabItemComp);
		_folder.setSelection(tabItem);

		layout(true);
		_shellSearchRes = null;
		_projectListeners = new ArrayList<>(10);
		// Hooks this panel's own folder-modified event to updateSearchResults, so
		// sendProjectFolderModifiedEvent refreshes the open search results.
		class ProjectFolderModifiedListenerX implements ProjectFolderModifiedListener {
		   public void folderModified(ProjectFolderModifiedEvent event) {
			  updateSearchResults();   
		   }
		}
		addProjectFolderModifiedListener(new ProjectFolderModifiedListenerX());
		// All three flags start false; the default search and the expand and search jobs change
		// them later.
		setTreeModified(false);
		setRefreshOnly(false);
		setDisableTree(false);
		
		// Frees the data tree through NodeFactory when the panel is disposed.
		addDisposeListener(new DisposeListener() { 
			public void widgetDisposed(DisposeEvent e) {
            	Guilog.out_println(_classStr + "::widgetDisposed(this):: ENTER");
            	NodeFactory.deleteTree(_dataTree);
            	Guilog.out_println(_classStr + "::widgetDisposed(this):: EXIT");
            }
        });	
		// The dynamic searcher is reused for every interactive search and holds the result of the
		// last doSearch.
		_dynamicSearch = new SearchTreeDynamic();

		_searchCallCnt = new MethodCallCounter();

		Guilog.out_println(_classStr + ": constructor exit");
	}
	
	// ===================================================================|
	// ===================================================================|
	// Utitlity methods                                                   |
	// ===================================================================|
	//
	public void setTabAreaEnabled() {
	   tabItem.setText("Work Folder: " + Install.inputfileName(Install.projectFolder)); 
	   tabItem.setToolTipText(Install.projectFolder);
	   tabItem.setImage(_tabImageRefreshEnabled.getResource());
	}
	/**
	 * Same tab with a "Refresh Disabled" label and image; TreeRefreshDisable calls it and
	 * TreeRefreshEnable undoes it.
	 */
	public void setTabAreaDisabled() {
	   tabItem.setText("Work Folder: " + Install.inputfileName(Install.projectFolder) + 
	                   "  --> Refresh Disabled --> " + " ");  
	   tabItem.setToolTipText(Install.projectFolder);
	   tabItem.setImage(_tabImageRefreshDisabled.getResource());
	}

	/**
	 * Convenience overload: no pumping, and the matched items are selected in the tree.
	 */
	private void scanAndHighlight( String inputStr, ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn) {
		scanAndHighlight(inputStr, itemsReturn, srdReturn, false, true);
	}
	/**
	 * Must run on the GUI thread because it reads TreeItems, which is why callers wrap it in
	 * syncExec. pumpLoop is only logged. With selectItems false, the matches are only returned in
	 * itemsReturn and srdReturn, and the tree selection is left alone.
	 */
	private void scanAndHighlight( String inputStr, ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn, boolean pumpLoop, boolean selectItems) {
		String prefixStr = _classStr + "::scanAndHighlight:: ";
		Guilog.out_println(_classStr + "::scanAndHighlight:: ENTER");
		Guilog.out_println(prefixStr + "pumpLoop=" + pumpLoop);
		long startTimeMs = System.currentTimeMillis();
		try {
			// A disposed tree throws a LocalException that the empty catch swallows, so the caller
			// gets its lists back unchanged and only the finally block runs.
			if (_tree.isDisposed()) {
				Guilog.out_println(_classStr + "::scanAndHighlight:: _tree.isDisposed(); EXIT");
				throw new LocalException("");
			}
			Guilog.out_println(_classStr + "::scanAndHighlight:: inputStr=" + inputStr);
			Display display = getDisplay();
			searchByString(display, _tree, inputStr, _wildCard, itemsReturn, srdReturn);
		
			if (selectItems) {
				// setSelection replaces the current selection with exactly the matched items, in
				// the order searchForItems found them.
				TreeItem[] tArray = itemsReturn.toArray(new TreeItem[0]);
				//Highlight the items that meet the search.
				Guilog.out_println(_classStr + "::scanAndHighlight:: call _tree.setSelection() with selectionsArray.length=" + tArray.length);
				_tree.setSelection(tArray);
				
				// The naked redraw forces recoloring of the entire tree.
				_tree.setRedraw(true);
				_tree.redraw();
			}
		}
		catch (LocalException ex) {
		}
		finally { 
			long endTimeMs = System.currentTimeMillis();
			Guilog.out_println(_classStr + "::scanAndHighlight:: " + " time to complete=" + (endTimeMs - startTimeMs));
			Guilog.out_println(_classStr + "::scanAndHighlight:: EXIT");
		}
	}
	/**
	 * Walks every top-level item of sourceTree with an empty path stack and level -1, which means
	 * "not inside a matched directory". The display argument is not read here.
	 */
	public static void searchByString(Display display, Tree sourceTree, String searchStr, WildCardFilter wildCard, 
			ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn) {
		String prefixStr = _classStr + "::searchByString::  ";
		Guilog.out_println(_classStr + "::searchByString::  ENTER");
		Guilog.out_println(prefixStr + "searchStr==" + searchStr);
		String search = searchStr;
		// On Windows the pattern is uppercased here; case-insensitive matching there depends on
		// the WildCardFilter staying case-insensitive.
		if (opSysInfo.getIsWindows()) {
			search = searchStr.toUpperCase();
		}
		ArrayDeque<String> nodePath = new ArrayDeque<>();
		int [] level = new int[1];
		level[0] = -1;
		
	    searchForItems(sourceTree.getItems(), search, wildCard, itemsReturn, srdReturn, nodePath, level);
		Guilog.out_println(_classStr + "::searchByString::  EXIT");
	}
	
	/**
	 * Variant that runs the walk as a job on searchThread. Unlike searchByString, it always
	 * uppercases the pattern. When pumpLoop is true, the caller keeps dispatching GUI events until
	 * the job sets done, so it can wait on the GUI thread without freezing it.
	 */
	public static void searchByString2(SearchTreeThread searchThread, Display display, Tree sourceTree, String searchStr, WildCardFilter wildCard, 
			ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn, boolean pumpLoop, boolean selectItems) {
		Guilog.out_println(_classStr + "::searchByString2::  ENTER");
		String search = searchStr.toUpperCase();
		ArrayDeque<String> nodePath = new ArrayDeque<>();
		
		class SearchForItemsJob implements Runnable {
			public TreeItem[] treeItems;
			public Display display;
			public String searchStr;
			public WildCardFilter wildCard;
			public ArrayDeque<TreeItem> itemsReturn;
			public ArrayList<SearchResultData> srdReturn;
			public ArrayDeque<String> nodePath;
			public boolean done;
			public boolean selectItems;
			/**
			 * The job searches with the uppercased search string captured from the enclosing
			 * method and starts from a fresh level of -1.
			 */
			public void run() {
				int [] level = new int[1];
				level[0] = -1;
			    searchForItems(treeItems, search, wildCard, itemsReturn, srdReturn, nodePath, level);
			    done = true;
			}
		}
		SearchForItemsJob job = new SearchForItemsJob();
		
		job.treeItems = sourceTree.getItems();
		job.display = display;
		job.searchStr = search;
		job.wildCard = wildCard;
		job.itemsReturn = itemsReturn;
		job.srdReturn = srdReturn;
		job.nodePath = nodePath;
		job.done =false;
		job.selectItems = selectItems;
		searchThread.addJob(job);
	    if (pumpLoop) {
			while (!job.done) {
				if (!display.readAndDispatch()) display.sleep();
			}
		}
		Guilog.out_println(_classStr + "::searchByString2::  EXIT");
	}

	/**
	 * Depth-first walk that keeps nodePath as the item texts from the root to the current item.
	 * level[0] holds the depth of the most recently matched directory, or -1. Items under a
	 * matched directory are added without testing, and other items are added only when searchTest
	 * matches their full path.
	 */
	static private void searchForItems(TreeItem[] treeItems, String i_searchStr, WildCardFilter wildCard, 
			   ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn,
			   ArrayDeque<String> nodePath, int [] level) {
		String prefixStr = _classStr + "::searchForItems:: ";
		char parsechar =  File.separatorChar;
		// The pattern is split into path tokens by TreePath on each recursive call.
		String expandedSearchStr = Install.removePercentHome(i_searchStr);
		TreePath searchExp = new TreePath(expandedSearchStr);
		ArrayList<String> searchTokens = searchExp.getNodes();
		for (TreeItem item : treeItems) {
			nodePath.addLast(item.getText());
			// Leaving the matched directory's subtree resets the level. Example: a directory
			// matched at depth 2 sets the level to 2, its child at depth 3 keeps it (2 >= 3 is
			// false) and is added, and its next sibling at depth 2 resets it (2 >= 2).
			if (level[0] >= nodePath.size()) level[0] = -1;
			else if (level[0] > -1) {
				int i1 = level[0];
				int i2 = nodePath.size();
			}
			TreeData dataX = (TreeData)item.getData();
		    String itemFullPath = dataX.getFullPath();
		    if (level[0] < 0) {
				TreePath tpFullPath = new TreePath(itemFullPath);
		    	ArrayList<String> pathTokens = tpFullPath.getNodes();
				boolean selected = true;
				selected = searchTest(pathTokens, searchTokens, wildCard);
				if (selected) {
					itemsReturn.add(item);
					TreeData treeData = (TreeData)item.getData();
					// Each result gets its own copy of the path stack, because nodePath keeps
					// changing during the walk.
					ArrayDeque<String> npath = new ArrayDeque<>(nodePath);
					srdReturn.add(new SearchResultData(npath, treeData));
					// Remember the matched directory's level, so that everything beneath it
					//    is added to the item list.
					if (treeData.isDirectory()) level[0] = nodePath.size();
				}
			}
			else {		
				// Inside a matched directory: added without testing its path.
				itemsReturn.add(item);
				TreeData treeData = (TreeData)item.getData();
				ArrayDeque<String> npath = new ArrayDeque<>(nodePath);
				srdReturn.add(new SearchResultData(npath, treeData));
			}
			searchForItems(item.getItems(), i_searchStr, wildCard,  itemsReturn, srdReturn, nodePath, level);
			// Pops this item's text so the next sibling starts from the parent's path.
			nodePath.removeLast();
		}
	}
	
	/**
	 * Adds every item and all its descendants in pre-order, each with a copy of its path from the
	 * root; no filtering is done.
	 */
	static private void getChildren(TreeItem[] treeItems, 
			 ArrayDeque<TreeItem> itemsReturn, ArrayList<SearchResultData> srdReturn, ArrayDeque<String> nodePath) {
		for (TreeItem item : treeItems) {
			nodePath.addLast(item.getText());
			itemsReturn.add(item);
			ArrayDeque<String> npath = new ArrayDeque<>(nodePath);
			srdReturn.add(new SearchResultData(npath, (TreeData)item.getData()));
			getChildren(item.getItems(),  itemsReturn, srdReturn, nodePath);
			nodePath.removeLast();
		}
	}

	/**
	 * Does nothing when no search combo has been set.
	 */
	public void focusOnSearchBox() {
		if (_searchEntry != null) {
			_searchEntry.setFocus();
		}
	}
	
	/**
	 * Shows the search widget across the top of the page and attaches the tree area from the
	 * widget's bottom edge to the bottom of the page; layout(true) applies the new FormData at
	 * once.
	 */
	private void addSearchBox() {
		treeLayoutData = null;
		getSearchWidget().setVisible(true);
		
		_searchEntryFormData = new FormData();
		_searchEntryFormData.left = new FormAttachment(0, 0);
		_searchEntryFormData.right = new FormAttachment(100, 0);
		_searchEntryFormData.top = new FormAttachment(0, 0);
		getSearchWidget().setLayoutData(_searchEntryFormData);
		
		treeLayoutData = new FormData();
		treeLayoutData.left = new FormAttachment(0, 0);
		treeLayoutData.right = new FormAttachment(100, 0);
		treeLayoutData.top = new FormAttachment(getSearchWidget(), 0);
		treeLayoutData.bottom = new FormAttachment(100, 0);
		_treeArea.setLayoutData(treeLayoutData);
		
		tabItemComp.layout(true);
	}
	
	/**
	 * Hides the search widget and lets the tree area fill the whole page; addSearchBox reverses
	 * this.
	 */
	private void removeSearchBox() {
		_searchEntryFormData = null;
		treeLayoutData = null;
		getSearchWidget().setVisible(false);
		
		treeLayoutData = new FormData();
		treeLayoutData.left = new FormAttachment(0, 0);
		treeLayoutData.right = new FormAttachment(100, 0);
		treeLayoutData.top = new FormAttachment(0, 0);
		treeLayoutData.bottom = new FormAttachment(100, 0);
		_treeArea.setLayoutData(treeLayoutData);
		
		tabItemComp.layout(true);
	}
	
	// ===================================================================|
	// ===================================================================|
	// Accessor methods                                                   |
	// ===================================================================|
	//
	public Tree getTree() { return _tree; }
	public miraTro.Tree<TreeData> getDataTree() { return _dataTree; }
	public CTabFolder getFolder() { return _folder; }
	/**
	 * Does nothing when no results tab exists; otherwise the viewer panel closes it, and the tab's
	 * dispose listener clears _searchItem and _searchResultCTab.
	 */
	public void closeSearch() { 
		if (_searchItem != null) {
			Install.mainGui.getViewerPanel().doCloseItem(_searchItem);
		}
	}

	/**
	 * Collects TreeData for the tree's items into state.objectType in a single call to
	 * TreeUtil.scanAndPreOperate.
	 */
	private void searchDoDefaultSelectionSingleTest(Event event) {
		TreeUtilState<TreeData> state = new TreeUtilState<>(getTree().getItems(), 1000000);
		ArrayDeque<TreeUtilStateBase<ArrayList<TreeData>>> stateStack = new ArrayDeque<>();
		stateStack.push(state);
		TreeUtil.scanAndPreOperate(stateStack);
		for (TreeData data : state.objectType) {}
	}

	/**
	 * Reads the tree in steps. Job1 runs one scan step, sleeps 10 ms and posts itself again with
	 * asyncExec until the state reports done, while this thread keeps dispatching events under a
	 * modal wait dialog. Job2 then logs the state and each item's path on a separate thread.
	 */
	private void searchDoDefaultSelectionTest(Event event) {
		Display display = getDisplay();
		class Job1 implements Runnable {
			private long _sleepTime = 10L;
			public boolean done = false;
			public int cnt = 0;
			public int nLoops = 16;
			public TreeUtilState<TreeData> state;
			public ArrayDeque<TreeUtilStateBase<ArrayList<TreeData>>> stateStack;

			public Job1() {
				state = new TreeUtilState<>(getTree().getItems(), nLoops);
				stateStack = new ArrayDeque<>();
				stateStack.push(state);
				TreeUtilStateBase<ArrayList<TreeData>> obj = stateStack.peekFirst();
			}

			public void run() {
				TreeUtil.scanAndPreOperate(stateStack);
				if (_sleepTime > 0L) {
					try {
						Thread.sleep(_sleepTime);
					} catch (InterruptedException e) {}
				}
				if (state.getDone()) done = true;
				else display.asyncExec(this);
			}
		}
		Job1 job1 = new Job1();
		WaitDialog pwd = new WaitDialog(getShell());
		pwd.open("Reading Main Tree", false, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		long startTimeMs = System.currentTimeMillis();
		display.asyncExec(job1);
		while (!job1.done) {
			if (!display.readAndDispatch()) display.sleep();
		}
		pwd.getDialogShell().dispose();
		long endTimeMs = System.currentTimeMillis();
		class Job2 implements Runnable {
			String topMsg;
			ArrayList<TreeData> treeDataList;

			Job2(Job1 job) {
				topMsg = job.state.toString();
				treeDataList = job.state.objectType;
			}

			public void run() {
				Guilog.out_println(topMsg);
				for (TreeData elem : treeDataList) {
					Guilog.out_println(elem.getPathInTree());
				}
			}
		}
		Job2 job2 = new Job2(job1);
		Thread thread = Install.threadManager.createThread(job2);
		thread.start();
	}
	
	/**
	 * Restores the saved searches. If the saved file lists any, it replaces the results tab on the
	 * GUI thread, rebuilds every saved search tree into it, and then selects the first result tab.
	 * The clear flag on the search widget is held false during the rebuild and reset in the
	 * finally block.
	 */
	public void rebuildSavedSearches() {
		String prefixStr = _classStr + "::rebuildSavedSearches:: ";
		ArrayList<SaveSearchData> searchList = new ArrayList<>();
	    SearchResultCTab.readSearchFile(_parentShell, searchList);
		if (searchList.size() > 0) {
			_display.syncExec(new Runnable() {
				public void run() {
					CTabFolder viewerPanelFolder = _mainBody.getViewerPanel().getFolder();
					if (viewerPanelFolder.isDisposed()) {
						Guilog.out_println(_classStr + "::rebuildSavedSearches:: viewerPanelFolder.isDisposed()==true");
						return;
					}
					
					
					// Closes any existing results tab first, so the panel holds one results tab at
					// a time.
					if (_searchItem != null && !_searchItem.isDisposed()) {
						closeSearch();
					}
					_searchItem = new CTabItem(viewerPanelFolder, SWT.CLOSE);
					_searchItem.setText("Quick Search Results");
					Object fData = viewerPanelFolder.getData();
					// Registers the new tab with the folder's FolderItemManager when the folder
					// has one.
					if (fData != null && fData instanceof FolderItemManager) {
						FolderItemManager iManager = (FolderItemManager)fData;
						iManager.push(_searchItem);
					}
			
					_searchResultCTab = new SearchResultCTab(viewerPanelFolder, SWT.NONE, SearchTabLimit);
					_searchItem.setControl(_searchResultCTab);
					_searchItem.setData(_searchResultCTab);
					viewerPanelFolder.layout(true);
					viewerPanelFolder.setSelection(_searchItem);
					// Disposing the tab also disposes its control and clears both fields, which
					// later code uses to tell that no results tab is open.
					_searchItem.addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent event) {
							Guilog.out_println(_classStr + "::_searchItem::widgetDisposed:: ENTER");
							_searchResultCTab.dispose();
							_searchResultCTab = null;
							_searchItem = null;
							Guilog.out_println(_classStr + "::_searchItem::widgetDisposed:: EXIT");
						}
					});
				}
			});
			// Turns the flat list read from the file into a tree in which child searches sit under
			// the search they refine.
			miraTro.Tree<SaveSearchData> savedSearchTree = _searchResultCTab.getSavedSearchTree(searchList);
			getSearchWidget().setClearFlag(false);
			try {
				rebuildSavedSearch(savedSearchTree.getNodes());
	            _display.syncExec(new Runnable() {
		            public void run() {
		               // Each step is guarded because the results tab or its folder may have been
		               // disposed while the rebuild ran.
		               if (_searchResultCTab == null) return;
		            	   
		               if (_searchResultCTab.isDisposed()) return;
		               if (_searchResultCTab.getFolder() == null) return;
		               if (_searchResultCTab.getFolder().isDisposed()) return;
		               CTabItem [] cItems = _searchResultCTab.getFolder().getItems();
		               if (cItems != null && cItems.length > 0) _searchResultCTab.getFolder().setSelection(0);
		            }
		        });
			}
			finally {
				getSearchWidget().setClearFlag(true);
			}
		}
		Guilog.out_println(_classStr + "::rebuildSavedSearches:: EXIT");
	}

	/**
	 * Recreates searches in pre-order, so a parent's searchResultComp is set before its children
	 * read it. Top-level searches run against the main tree, and child searches run against their
	 * parent's result tree. Each build is started with finishBuild false and run explicitly after
	 * its expanded list is set, so the saved expansion applies during the build.
	 */
	private void rebuildSavedSearch(ArrayList<TreeNode<SaveSearchData>> nodeList) {
		for (TreeNode<SaveSearchData> elem : nodeList) {
			TreeNode<SaveSearchData> parent = elem.getParent();
			if (parent == null) {
				SearchResultComp comp = doNewSearch(elem.getData().getNodeName(), false);
				elem.getData().searchResultComp = comp;
				comp.setExpandedList(elem.getData().expandedList);
				comp.getBuildTreeJob().run();
			}
			else {
				SearchResultComp parentComp = parent.getData().searchResultComp;
				SearchResultComp comp = parentComp.doNewSearch(parentComp.getTree(), elem.getData().getNodeName(), false);
				elem.getData().searchResultComp = comp;
				comp.setExpandedList(elem.getData().expandedList);
				comp.getBuildTreeJob().run();
			}
			rebuildSavedSearch(elem.getNodes());
		}
	}



	/**
	 * Runs rebuildSavedSearches under an application-modal progress dialog that checks the job
	 * every 500 ms.
	 */
	private void launchRebuildSavedSearches() {
		Guilog.out_println(_classStr + "::launchRebuildSavedSearches:: ENTER");
		
		class SearchJob implements Runnable {
			public void run() {
				rebuildSavedSearches();
			}
		}
		SearchJob searchJob = new SearchJob();
		
		String msg2 = "Restoring Search Results";
		int style = SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM;
		long checkIntervalMs = 500L;
		boolean showBufferPercents = true;
		LaunchWithProgress launcher = new LaunchWithProgress(getShell(), style, msg2, searchJob, checkIntervalMs, showBufferPercents, null);
		launcher.run();

		Guilog.out_println(_classStr + "::launchRebuildSavedSearches:: EXIT");
	}

	
    /**
     * Adds the close handler to the viewer panel's folder only once, guarded by the null check,
     * and records it in the viewer panel's listener list.
     */
    public void addFolderListener() {
	    if (_folderListener == null) {
	        CTabFolder viewerPanelFolder = _mainBody.getViewerPanel().getFolder();
	        _folderListener = new CTabFolder3Adapter() {
	            @Override
	            public void close(Event event) {
	            	Guilog.out_println(_classStr + "::CTabFolderEvent:: ENTER");
	                // A close that another listener has already vetoed is left alone.
	                if (!event.doit) {
	                    Guilog.out_println(_classStr + "::CTabFolderEvent:: detected event.doit == false; EXIT");
	                    return;
	                }
	                // The veto stops the folder from closing the tab itself; closeSearchTab
	                // decides whether to dispose it.
	                event.doit = false;
	                closeSearchTab((CTabItem)event.item, Install.jobLoop);
	            	Guilog.out_println(_classStr + "::CTabFolderEvent:: EXIT");
	            }
	        };
	        viewerPanelFolder.addCTabFolder2Listener(_folderListener);
	        _mainBody.getViewerPanel().getFolderListeners().add(_folderListener);
	    }
    }
    
    /**
     * Handles a tab close on a new thread. On the GUI thread it disposes the tab only when its
     * control is a SearchResultCTab and leaves any other tab open. Back on the worker thread it
     * then saves the search results.
     */
    public void closeSearchTab(CTabItem tabItemX, JobLoop jobLoop) {
       String prefixStr = _classStr + "::closeSearchTab:: ";
       Guilog.out_println(_classStr + "::closeSearchTab:: ENTER");
	   Guilog.out_println(prefixStr + "tabItem=" + tabItem);       
       class Job implements Runnable {
	       public void run() {
	     	  String prefixStr = _classStr + "::closeSearchTab:: ::Job::run:: ";
	       	      Guilog.out_println(_classStr + "::closeSearchTab:: ::Job::run:: ENTER");
	   		   	  if (tabItemX == null) {
	   		   		   Guilog.out_println(_classStr + "::CTabFolderEvent:: detected item == null; EXIT");
	   		   		   return;
	   		   	  }
	   		   	  class GetControl implements Runnable {
	  		   		   public Control tabControl;
	  		   		   public GetControl() { tabControl = null; }
	  		   		   public void run() {
	   			          if (tabItemX.isDisposed()) {
	   			              Guilog.out_println(_classStr + "::CTabFolderEvent:: item.isDisposed() == true; EXIT");
	   			              return;
	   	              	  }
	  			          tabControl = tabItemX.getControl();
	  			          // For the panel's own results tab, the dispose listener clears
	  			          // _searchResultCTab, so the saveSearchResults call that follows writes
	  			          // the empty save file.
	  			          if (tabControl instanceof SearchResultCTab) {
	  			             tabItemX.dispose();
	  			          }
	   		   		   }
	  		   	  }
		          GetControl getControl = new GetControl();
		          MainGui.display.syncExec(getControl);	
		          if (getControl.tabControl != null && getControl.tabControl instanceof SearchResultCTab) {
		        	  saveSearchResults();
		          }
		      	  Guilog.out_println(_classStr + "::closeSearchTab:: ::Job::run:: EXIT");
			   }
		}
		Job job = new Job();
		Thread launcher = Install.threadManager.createThread(job);
		launcher.start();
		Guilog.out_println(_classStr + "::closeSearchTab:: EXIT");
    }

    // Runs the search under the gui lock; from the GUI thread the work is moved to
    //   a new worker thread.
    public void searchDoDefaultSelection(String searchStr) {
	   String prefixStr = _classStr + "::searchDoDefaultSelection::";   	
   	   Guilog.out_println(_classStr + "::searchDoDefaultSelection::ENTER");
   	   Guilog.out_println(prefixStr + "searchStr==" + searchStr);
	   class Job implements Runnable { 
		   public void run() {
			   Guilog.out_println(_classStr + "::searchDoDefaultSelection::::Run:: ENTER");
			   boolean lockAcquired = false;
			   DisableJob disableJob = new DisableJob(Install.mainGui.shell, false);
			   
			   try {
				   synchronized (_searchCallCnt) {
					   _searchCallCnt.increment();
					   if (_searchCallCnt.getCount() > 1) {
						   Guilog.out_println(_classStr + "::searchDoDefaultSelection" + 
								              "::_searchCallCnt.getCount() > 1; there is another search waiting; EXIT.");
						   return;
					   }
				   }
				   // Blocks until the gui lock is free; lockAcquired makes the finally block
				   // release the lock only when it is held.
				   Install.guiLock.acquireLockWithWait(); 
	           	   lockAcquired = true;
				   // Disables the main shell on the GUI thread; if that fails, the search is
				   // skipped and the finally block still runs.
				   _display.syncExec(disableJob);
				   if (disableJob.getFailed()) return;
				   searchDoDefaultSelectionRun(searchStr);
			   }
			   catch (ThreadBailoutException ex) {
				   String msg =  ex.getMessage() + System.lineSeparator() + StackTrace.toString(ex);
				   Guilog.err_println(msg);
			   }
			   catch (RuntimeException ex) {
			      String msg =  ex.getMessage() + System.lineSeparator() + StackTrace.toString(ex);
			      Guilog.err_println(msg);
			      SysErrDialog dialog = new SysErrDialog(ex);
				  dialog.open(msg);
                  return;
			   }
			   finally {
				   // Nested finally blocks make each cleanup step run even when the one before it
				   // throws: re-enable the shell, then release the lock, then decrement the
				   // counter.
				   try {
                      if (disableJob.getDisabled()) {
						 EnableJob enableJob = new EnableJob(disableJob.getDisabledShell(), false);
					     _display.syncExec(enableJob);
                      }
				   } finally {
                	  try {
				          if (lockAcquired) Install.guiLock.releaseLock(); 
                	  } finally {
              	          synchronized (_searchCallCnt) {
						      _searchCallCnt.decrement();
              	          }
                	  }
				   }
			   }
				Guilog.out_println(_classStr + "::searchDoDefaultSelection::::Run:: EXIT");
		   }
	   }
	   Job jobX = new Job();
	   // On the GUI thread the job gets its own thread, so the lock wait and the search do not
	   // hold up the event loop. A worker thread runs the job inline.
	   if (Display.getCurrent() != null) {
			Guilog.out_println(_classStr + "::searchDoDefaultSelection::Display.getCurrent()!=null; launch a new thread.");
			Thread thread = Install.threadManager.createThread(jobX);
			thread.start();
	   }
	   else {
			Guilog.out_println(_classStr + "::searchDoDefaultSelection::Display.getCurrent()==null; run the job.");
		    jobX.run();
	   }
	   Guilog.out_println(_classStr + "::searchDoDefaultSelection::EXIT");
   }
   /**
    * Runs on a worker thread, and each widget step is a syncExec job whose result fields are
    * checked afterwards. With a results tab open, it either selects the tab of an earlier
    * identical search or adds a new result. With no tab, it creates one when the scan finds
    * anything.
    */
   private void searchDoDefaultSelectionRun(String searchStr) {
	   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: ENTER");
       Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: searchStr==" + searchStr);
   		   Display currentDisplay = Display.getCurrent();
   		   if (currentDisplay == null) {
   			   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: currentDisplay==null");
   		   }
   		   else {
   			   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: currentDisplay!=null");
   		   }
		   if (_searchResultCTab != null) {
			  Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: _searchResultCTab != null");
			  // The flags tell the caller why the job stopped: failed for a disposed folder,
			  // isFull when the tab has reached its limit, and found when searchStr already has a
			  // result.
			  class JobA1 implements Runnable {
				 public boolean failed, found, isFull;
				 public ArrayList<TreeNode<SearchResultComp>> redoList;
				 JobA1() { failed = false; found = false; isFull = false; }
				 public void run() {
					 CTabFolder viewerPanelFolder = _mainBody.getViewerPanel().getFolder();
					 if (viewerPanelFolder.isDisposed()) {
						 Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: viewerPanelFolder.isDisposed()==true; EXIT");
						 failed = true;
						 return;
					 }
			         viewerPanelFolder.setSelection(_searchItem);
					 // After the listeners update the open results, this returns with found still
					 // false, so the caller goes on to scan for searchStr and add it as a new
					 // result.
					 if (getTreeModified()) {
				 	      // Send the project folder modified event to the listeners
				 	      //   and reset the tree modified and refresh only flags.
						  sendProjectFolderModifiedEvent(); 
						  setTreeModified(false);
						  setRefreshOnly(false);
						  return;
				 	 }
			 	
			         if (_searchResultCTab.isFull()) {
			        	_searchResultCTab.showIsFullDialog();
			        	isFull = true;
			            return;
			         }
			         CTabItem cItem = _searchResultCTab.getFolder().getSelection();  // get selected active tab
			         TreeNode<SearchResultComp> selectedNode = null;
			         if (cItem != null) {
						Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: cItem != null");
			        	SearchResultComp comp = (SearchResultComp)cItem.getControl();
			        	selectedNode = comp.getTreeNode();
			         }
			         redoList = new ArrayList<>();
			         // When found is true, redoList's first entry holds the result whose tab is
			         // selected below.
			         found = _searchResultCTab.findSearch(searchStr, getTree(), redoList);
				 }
			  }
			  JobA1 jobA1 = new JobA1();
			  _display.syncExec(jobA1);
			  if (jobA1.failed) return;
			  if (jobA1.isFull) return;
			  if (!jobA1.found) {
				 Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: case found==false");
				 class JobA2 implements Runnable {
					public boolean failed = false;
					public ArrayDeque<TreeItem> itemsReturn = new ArrayDeque<>();
					public ArrayList<SearchResultData> srdReturn = new ArrayList<>();
					public void run() {
						if (getTree().isDisposed()) {
							failed = true;
							Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "getTree().isDisposed()==true; EXIT");
							return;
						}
						long startTimeMs = System.currentTimeMillis();
						// Scans without changing the main tree's selection; only the returned
						// lists are used.
						scanAndHighlight(searchStr, itemsReturn, srdReturn, true, false);
						long endTimeMs = System.currentTimeMillis();
						Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "case _searchItem != null; scanAndHighlight   time to complete=" + (endTimeMs - startTimeMs));
					}
				 }
				 JobA2 jobA2 = new JobA2();
	             _display.syncExec(jobA2);				
	             if (jobA2.failed) return;

	             // Add a new result to the open search results tab.
	             if (jobA2.itemsReturn.size() > 0) {
			    	 Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "jobA2.itemsReturn.size() > 0");
					long startTimeMs = System.currentTimeMillis();
				    // Called from the worker thread after the scan's syncExec has returned.
				    _searchResultCTab.addResult(jobA2.srdReturn, getTree(), searchStr);
					long endTimeMs = System.currentTimeMillis();
					Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "case _searchItem != null; addResult          time to complete=" + (endTimeMs - startTimeMs));
			     }
	             else {
			    	Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "jobA2.itemsReturn.size()==" + jobA2.itemsReturn.size());
			    	StatusWidget.open(_parentShell, "There are no items to show for:\n\n" + searchStr);
			     }
			  }
			  else {
				 Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: case found==true");
	             // Select the tab of the first search result in the list (0 index).
	             class JobA3 implements Runnable {
					public boolean failed = false;
					public void run() {
						Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: redoList.size()=" + jobA1.redoList.size());
						if (jobA1.redoList.size() < 1) {
							Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: redoList.size() < 1; EXIT");
							return;
						}
						for (TreeNode<SearchResultComp> elem : jobA1.redoList) {
							SearchResultComp srComp = elem.getData();
							Guilog.out_println("redoList elem: " + srComp);
						}
						if (_searchResultCTab.getFolder().isDisposed()) {
							Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: getFolder.isDisposed()==true; EXIT");
							failed = true;
							return;
						}
						// Selects the tab of the first entry in redoList.
						SearchResultComp srComp = jobA1.redoList.get(0).getData();
						if (srComp.isDisposed()) {
							Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: srComp.isDisposed()==true; EXIT");
							failed = true;
							return;							
						}
			            _searchResultCTab.getFolder().setSelection(srComp.getParentItem());
					}
	             }
	             JobA3 jobA3 = new JobA3();
	             _display.syncExec(jobA3);
			  }
		   }
		   else {
				Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: _searchResultCTab == null");
		        // Create a new CTabItem to hold the search results folder.
				class JobB1 implements Runnable {
					public boolean failed = false;
					public ArrayDeque<TreeItem> itemsReturn = new ArrayDeque<>();
					public ArrayList<SearchResultData> srdReturn = new ArrayList<>();
					public void run() {
	    		        long startTimeMs = System.currentTimeMillis();
		                // Same scan as in the branch with an open tab, here used to decide whether
		                // a results tab is worth creating.
		                scanAndHighlight(searchStr, itemsReturn, srdReturn, true, false);
						long endTimeMs = System.currentTimeMillis();
						Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "case _searchItem == null; scanAndHighlight   time to complete=" + (endTimeMs - startTimeMs));
						Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: itemsReturn.size()=" + itemsReturn.size());
					}
				}
	            JobB1 jobB1 = new JobB1();
	            _display.syncExec(jobB1);
	            if (jobB1.failed) return;
				if (jobB1.itemsReturn.size() > 0) {
                   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: itemsReturn.size() > 0");
				   class JobB2 implements Runnable {
					  public boolean failed = false;
					  public void run() {
		                 CTabFolder viewerPanelFolder = _mainBody.getViewerPanel().getFolder();
		                 if (viewerPanelFolder.isDisposed()) {
							 Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: viewerPanelFolder.isDisposed()==true; EXIT");
							 failed = true;
							 return;
		                 }
		                 // Builds the results tab the same way rebuildSavedSearches does,
		                 // including the FolderItemManager push and the dispose listener that
		                 // clears both fields.
		                 _searchItem = new CTabItem(viewerPanelFolder, SWT.CLOSE);
		                 _searchItem.setText("Quick Search Results");
		                 Object fData = viewerPanelFolder.getData();
		                 if (fData != null && fData instanceof FolderItemManager) {
		 	                FolderItemManager iManager = (FolderItemManager)fData;
		 	                iManager.push(_searchItem);
		                 }
		                 _searchResultCTab = new SearchResultCTab(viewerPanelFolder, SWT.NONE, SearchTabLimit);
		                 _searchItem.setData(_searchResultCTab);
		                 _searchItem.setControl(_searchResultCTab);
		                 viewerPanelFolder.layout(true);
		                 viewerPanelFolder.setSelection(_searchItem);
		                 _searchItem.addDisposeListener(new DisposeListener() {
				                public void widgetDisposed(DisposeEvent event) {
					               Guilog.out_println(_classStr + "::_searchItem::widgetDisposed:: ENTER");
					               _searchResultCTab.dispose();
					               _searchResultCTab = null;
					               _searchItem = null;
					               Guilog.out_println(_classStr + "::_searchItem::widgetDisposed:: EXIT");
				                }
		                 });
					  }
		           }
	               JobB2 jobB2 = new JobB2();
		           _display.syncExec(jobB2);			
		           if (jobB2.failed) return;
			
		           long startTimeMs = System.currentTimeMillis();
				   // The first result is added only after the tab exists; nothing is added if
				   // creating the tab failed.
				   _searchResultCTab.addResult(jobB1.srdReturn, getTree(), searchStr);
				   long endTimeMs = System.currentTimeMillis();
				   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: " + "case _searchItem == null; addResult          time to complete=" + (endTimeMs - startTimeMs));
		       }
		       else {
		    	   StatusWidget.open(_parentShell, "There are no items to show for:\n\n" + searchStr);
		       }
		   }
		   Guilog.out_println(_classStr + "::searchDoDefaultSelection::Run:: EXIT");
   }
   
   /**
    * Null listeners are ignored; duplicates are kept and notified once per registration.
    */
   public void addProjectFolderModifiedListener(ProjectFolderModifiedListener listener) {
	  if (listener == null) return;
	  _projectListeners.add(listener);
   } 
   public void removeProjectFolderModifiedListener(ProjectFolderModifiedListener listener) {
	  if (listener == null) return;
	  _projectListeners.remove(listener);
   } 
   /**
    * Notifies the listeners synchronously on the caller's thread, in the order they were added.
    */
   public void sendProjectFolderModifiedEvent() {
	  ProjectFolderModifiedEvent event = new ProjectFolderModifiedEvent(this);
	  for (ProjectFolderModifiedListener elem : _projectListeners) {
		 elem.folderModified(event);
	  }
   }

   /**
    * Returns when no results tab is open; otherwise updateSearchTrees does the work, and the
    * inserted-node count is only logged here.
    */
   private void updateSearchResults() {
	  String prefixStr = _classStr + "::updateSearchResults:: ";
	  Guilog.out_println(_classStr + "::updateSearchResults:: ENTER");
	  TreeControl treeControl = (TreeControl)_dataTree.getData();
	  ArrayList<TreeData> addedNodes = treeControl.getInsertedNodeList();
	  Guilog.out_println(prefixStr + "addedNodes.size()==" + addedNodes.size());
	  if (Display.getCurrent() == null) {
	      Guilog.out_println(prefixStr + "currentDisplay == null");
	  }
	  else {
	      Guilog.out_println(prefixStr + "currentDisplay != null");
	  }
	  if (_searchResultCTab == null) {
	     Guilog.out_println(prefixStr + "_searchResultCTab == null; EXIT");
	     return;
	  }
	  updateSearchTrees();
	  Guilog.out_println(_classStr + "::updateSearchResults:: EXIT");
  }
   
   /**
    * Updates top-level result trees from the main tree's inserted nodes, and each child search
    * from its parent's filtered node list. Then, on the GUI thread and while holding NodeFactory's
    * lock object, it closes every result tab whose tree is now empty.
    */
   private void updateSearchTrees() {
	  String prefixStr = _classStr + "::updateSearchTrees:: ";
	  Guilog.out_println(_classStr + "::updateSearchTrees:: ENTER");
	  long startTimeMs = System.currentTimeMillis();
	  if (_searchResultCTab != null) {
		  TreeControl treeControl = (TreeControl)_dataTree.getData();
		  ArrayList<TreeData> addedNodes = treeControl.getInsertedNodeList();
		  Guilog.out_println(prefixStr + "addedNodes.size()==" + addedNodes.size());
		  ArrayList<TreeNode<SearchResultComp>> redoList = new ArrayList<>();
		  _searchResultCTab.getSearchAll(redoList);
		  Guilog.out_println(prefixStr + "redoList.size()==" + redoList.size());
		  for (TreeNode<SearchResultComp> elem : redoList) {
			  SearchResultComp srComp = elem.getData();
			  // Entries with no component are skipped, both here and in the close pass.
			  if (srComp == null) continue;
			  if (elem.getParent() == null) {
				  srComp.updateTree(addedNodes);
			  }
			  else {
				  TreeNode<SearchResultComp> parentNode = elem.getParent();
		          Guilog.out_println(prefixStr + "getFilteredNodeList().size()==" + parentNode.getData().getFilteredNodeList().size());
	              srComp.updateTree(parentNode.getData().getFilteredNodeList());
			  }
		  }
		  // if any search trees are empty, close the tab.
		  synchronized (NodeFactory.getLockObj()) {
			  final ArrayList<TreeNode<SearchResultComp>> redoList_sync = redoList;
		      _display.syncExec(new Runnable() {
			      public void run() {
				      for (TreeNode<SearchResultComp> elem : redoList) {
					     SearchResultComp srComp = elem.getData();
					     if (srComp == null || srComp.isDisposed()) continue;
					     miraTro.Tree<TreeData> dataTree = srComp.getDataTree();
					     if (dataTree.getCount() == 0) {
					    	 CTabItem sItem = srComp.getParentItem();
					    	 if (sItem == null || sItem.isDisposed()) continue;
					         _searchResultCTab.doCloseItem(sItem);
					     }
					
				      }
			      }
		      });
		  }
       }
	   long endTimeMs = System.currentTimeMillis();
	   Guilog.out_println(prefixStr + "time to complete=" + (endTimeMs - startTimeMs));  								
       Guilog.out_println(_classStr + "::updateSearchTrees:: EXIT");
   }
   
   /**
    * Scans the main tree on the GUI thread and adds the matches to the open results tab, passing
    * finishBuild through. It returns null when the tree was disposed, because srdReturn is then
    * never set.
    */
   private SearchResultComp doNewSearch(String searchStr, boolean finishBuild) {
	   class SearchJob implements Runnable {
		   public ArrayList<SearchResultData> srdReturn;
		   public void run() {
		      if (getTree().isDisposed()) {
			    Guilog.out_println(_classStr + "::doNewSearch:: getTree().isDisposed()==true; EXIT");
			    return;
		      }
		      long startTimeMs = System.currentTimeMillis();
		      ArrayDeque<TreeItem> itemsReturn = new ArrayDeque<>();
		      srdReturn = new ArrayList<>();
		      scanAndHighlight(searchStr, itemsReturn, srdReturn, true, false);
		      long endTimeMs = System.currentTimeMillis();
		   }
	   }
	   SearchJob searchJob = new SearchJob();
	   _display.syncExec(searchJob);
	   long startTimeMs = System.currentTimeMillis();
	   if (searchJob.srdReturn == null) {
		   return null;
	   }
	   SearchResultComp comp = _searchResultCTab.addResult(searchJob.srdReturn, getTree(), searchStr, finishBuild);
	   long endTimeMs = System.currentTimeMillis(); 
	   return comp;
   }


   /**
    * Records the selected result node and the list of all searches, rebuilds the saved searches,
    * and then selects the tab of the entry found at the old node's index in that recorded list.
    */
   private void test() {
	   		class GetListJob implements Runnable {
	   			TreeNode<SearchResultComp> selectedNode;
	   			ArrayList<TreeNode<SearchResultComp>> redoList;
	   			public void run() {
	   				redoList = new ArrayList<>();
					CTabItem cItem = _searchResultCTab.getFolder().getSelection();
					selectedNode = null;
					if (cItem != null) {
				       Guilog.out_println(_classStr + "::redoSearchAll:: cItem != null");
					   SearchResultComp comp = (SearchResultComp)cItem.getControl();
					   selectedNode = comp.getTreeNode();
					}
					_searchResultCTab.getSearchAll(redoList);
	   			}
	   		}
	   		GetListJob getListJob = new GetListJob();
	   		_display.syncExec(getListJob);
	   		rebuildSavedSearches();
            if (getListJob.selectedNode != null) {
       	        int idx = getListJob.redoList.indexOf(getListJob.selectedNode);
   			    Guilog.out_println(_classStr + "::redoSearchAll:: idx=" + idx);
                if (idx > -1) {
        	        _display.syncExec(new Runnable() {
		                public void run() {
                           _searchResultCTab.getFolder().setSelection(getListJob.redoList.get(idx).getData().getParentItem());
			            }
		            });
                }
            }
   }
   
   /**
    * Set by callers outside this panel; the default search reads and resets the flag.
    */
   public void setTreeModified(boolean val) { _treeModified = val; }
   public boolean getTreeModified() { 
   	   return _treeModified;
   }
   public void setRefreshOnly(boolean val) { _treeRefreshOnly = val; }
   public boolean getRefreshOnly() { 
   	   return _treeRefreshOnly;
   }
   
   /**
    * Returns true without asking when no results tab exists. Otherwise it shows a warning yes/no
    * dialog, closes the tab when the user continues, and returns that choice. The reason text is
    * placed directly before the fixed sentence, so callers supply their own trailing spacing.
    */
   public boolean showCloseSearchDialog(String title, String reason, String continueStr, String cancelStr) {
	      if (_searchItem == null) return true;
	      boolean hitContinue = false;
	      String msg = reason + "The Quick Search Results Tab will be closed if you continue.";
	      int style = SWT.NONE;
	      YesNoDialog dialog = new YesNoDialog(_display, getShell(), style, title, msg, continueStr, cancelStr, true, SWT.ICON_WARNING);
	      dialog.open();
	      hitContinue = dialog.getHitYes();
	      if (hitContinue) closeSearch();
	      return hitContinue;
   }
   /**
    * Runs the change through syncExec so any thread may call it; a disposed column is skipped.
    */
   public void setColumn1ToolTip(final String i_msg) {
	   _display.syncExec(new Runnable() {
		   public void run() {
			  if (!column1.isDisposed())
			     column1.setToolTipText(i_msg);
		   }
	   });
   }
   public void setColumn2ToolTip(final String i_msg) {
	   _display.syncExec(new Runnable() {
		   public void run() {
			  if (!column2.isDisposed())
			      column2.setToolTipText(i_msg);
		   }
	   });
   }
   
   /**
    * True while a results tab is open, because the dispose listener clears the field.
    */
   public boolean getSearchResultOpen() {
	       if (_searchResultCTab != null) return true;
	       return false;
   }
   public void saveSearchResults() { 
	      // If _searchResultCTab != null, then delegate.  Otherwise, save a blank search
	      //   results file.
	   if (_searchResultCTab != null)
	      _searchResultCTab.saveSearch();  
	   else 
	      saveEmptySearchResults(Install.getSearchSaveFile());
   } 
   /**
    * The try-with-resources block only opens and closes the writer, which leaves the file empty.
    * IO errors are shown to the user.
    */
   public void saveEmptySearchResults(File searchSaveFile) {
	    	try ( FileWriter fw = new FileWriter(searchSaveFile); BufferedWriter bw = new BufferedWriter(fw) )
	     	{
			  // Opening the file truncates it to empty.
	    	}
	    	catch ( IOException ex )
	    	{
	            String msg = "IO Error during save to disk of the File Searches." + System.lineSeparator() +
		                     ex.getMessage();
		        TroubleWidget.open(_parentShell, msg);
	    	}		
   }

   public ViewerPanel getViewerPanel() { return _mainBody.getViewerPanel(); }
   public MainBody getMainBody() { return _mainBody; }

   /**
    * Builds a parallel tree of expanded flags. It first adds one ExpandedState for each child of
    * srcNode, then recurses, pairing each source child with the destination child at the same
    * index.
    */
   public void copyTreeState(TreeNode<TreeData> srcNode, TreeNode<ExpandedState> dstNode) {
	   ArrayList<TreeNode<TreeData>> srcList = srcNode.getNodes();
	   for (TreeNode<TreeData> elem : srcList) {
		   dstNode.addNode(new ExpandedState(elem.getData().getExpanded()));
	   }
	   ArrayList<TreeNode<ExpandedState>> dstList = dstNode.getNodes();
	   int ii = 0;
	   for (TreeNode<TreeData> elem : srcList) {
		   copyTreeState(elem, dstList.get(ii++));
	   }
   }
   
   // ===================================================================|
   // ===================================================================|
   // Backup and Recovery Section                                              |
   // ===================================================================|
   //
   
   public class ExpandedState {
      public boolean isExpanded;
	  public ExpandedState(boolean value) { isExpanded = value; }
   }
   
   public ArrayList<TreeData> getRefreshList() { return _refreshList; }
   public void setRefreshList(ArrayList<TreeData> value) { _refreshList = value; }
   public void setExpandedList(TreeSet<NodeState> val) { _expandedList = val; }
   public TreeSet<NodeState> getExpandedList() { return _expandedList; }
   /**
    * Collects the currently expanded nodes of the main data tree into a set ordered by
    * NodeStateCompare, so entries that the comparator treats as equal are kept once.
    */
   public TreeSet<NodeState> getExpandedNodes() {
	   TreeSet<NodeState> treeSet = new TreeSet<>(new NodeStateCompare());
	   SearchResultComp.getExpandedNodes(this.getDataTree(), null, treeSet);
	   return treeSet;
   }
   /**
    * Reads one tree path per line, trimming each line and skipping blank ones. A missing file is
    * created empty and gives an empty set; other IO errors are shown, and the entries read so far
    * are returned.
    */
   public TreeSet<NodeState> readSavedExpandedState() {
		Shell pShell = _parentShell;
		TreeSet<NodeState> treeSetX = new TreeSet<>(new NodeStateCompare());
        File expandedStateFile = Install.getMainTreeExpandedInfoFile();
	    Guilog.out_println(_classStr + "::readSearchFile:: expandedStateFile=" + expandedStateFile);
	    try ( FileReader fReader = new FileReader(expandedStateFile); BufferedReader bReader = new BufferedReader(fReader) )
	    {
	     	String lineX = null;
	     	while ((lineX = bReader.readLine()) != null) {
	     		String lineTrimmed = lineX.trim();
    			if (lineTrimmed.length() > 0) treeSetX.add(new NodeState(lineTrimmed));
	     	}
	    }
	    catch ( FileNotFoundException ex ) {
            try {
			   expandedStateFile.createNewFile();
            } catch (IOException ioex) {
   	           String msg = "IO Error on creating a new main tree expanded state file." + System.lineSeparator() +
		                       ioex.getMessage();
	           TroubleWidget.open(pShell, msg);
            }
	    }
	    catch ( IOException ex )
	    {
	        String msg = "IO Error on reading the main tree expanded state file." + System.lineSeparator() +
		                 ex.getMessage();
		    TroubleWidget.open(pShell, msg);
	    }		
       	return treeSetX;
	}

   /**
    * Recomputes _expandedList from the live tree and overwrites the file with one non-empty path
    * per line, the format readSavedExpandedState reads back.
    */
   public void saveExpandedState() {
        File expandedStateFile = Install.getMainTreeExpandedInfoFile();
        _expandedList = getExpandedNodes();
	    Shell pShell = _parentShell;
	    try ( FileWriter fw = new FileWriter(expandedStateFile); BufferedWriter bw = new BufferedWriter(fw) )
	    {
	     	for (NodeState elemY : _expandedList) {
	     		  if (elemY.pathInTree.length() < 1) continue;
		     	  String theLine = elemY.pathInTree + System.lineSeparator();
	   		      bw.write(theLine, 0, theLine.length());
	     	}
	    }
	    catch ( IOException ex )
	    {
	        String msg = "IO Error during save to disk of the main file tree expanded state." + System.lineSeparator() +
		                 ex.getMessage();
		    TroubleWidget.open(pShell, msg);
	    }		
   }

   /**
    * Packs five folder sort flags in a fixed order (type, size, date, name, descending) into one
    * line; setSortStateFromString must read them in the same order.
    */
   public static String formatSortStateString(FolderData fd) {
	   boolean[] vals = new boolean[5];
	   vals[0] = fd.getTypeSequence();
	   vals[1] = fd.getSizeSequence();
	   vals[2] = fd.getDateSequence();
	   vals[3] = fd.getNameSequence();
	   vals[4] = fd.getDscendingOrder();
	   return SettingsHelper.toString(vals) + System.lineSeparator();
   }

   /**
    * Parses a line written by formatSortStateString and applies the flags in the same order;
    * malformed text throws InvalidRValue from SettingsHelper.
    */
   public static void setSortStateFromString(FolderData fd, String state) throws InvalidRValue {
	   boolean[] vals = new boolean[5];
	   vals = SettingsHelper.getValues(vals, state);
	   fd.setTypeSequence(vals[0]);
	   fd.setSizeSequence(vals[1]);
	   fd.setDateSequence(vals[2]);
	   fd.setNameSequence(vals[3]);
	   fd.setDscendingOrder(vals[4]);
   }

   public void saveSortState() {
	   saveSortState(_dataTree.getRootNode());
   }

   /**
    * Walks the tree in pre-order and overwrites one sort-state file for each FolderData node. The
    * file goes in the folder's temp path, or in Install.tempDir when that path is null. A write
    * error is logged and the walk goes on.
    */
   public static void saveSortState(TreeNode<TreeData> tNode) {
	   String prefixStr = _classStr + "::saveSortState:: ";
	   Guilog.out_println(_classStr + "::saveSortState:: ENTER");
	   DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
		   @Override
		   public void functor(TreeData obj) {
			   if (obj instanceof FolderData) {
				   FolderData fd = (FolderData)obj;
				   String str = formatSortStateString(fd);
				   String basePath = null;
				   if (fd.getTempFullPath() == null) basePath = Install.tempDir.toString();
				   else basePath = fd.getTempFullPath();
				   try ( FileOutputStream fos = new FileOutputStream(basePath + File.separator + Install.getMainTreeSortStateFile());
						 OutputStreamWriter osw = new OutputStreamWriter(fos);
						 BufferedWriter bw = new BufferedWriter(osw) )
				   {
					   bw.write(str, 0, str.length());
				   }
				   catch ( IOException ex ) {
					   Guilog.err_println("saveSortState:: IOException; msg==" + ex.getMessage());
				   }
			   }
		   }
	   };
	   TreeNode.preOperate(tNode, dataFunc);
	   Guilog.out_println(_classStr + "::saveSortState:: EXIT");
   }

   /**
    * Reads back the first line written by saveSortState for a folder, using the same temp-path
    * fallback, and applies it. It returns true only when a line was read. Non-folder data and a
    * missing file give false without any message.
    */
   public static boolean readSortState(TreeData td) throws InvalidRValue {
	   String prefixStr = _classStr + "::readSortState:: ";
	   boolean doSort = false;
	   if (td instanceof FolderData) {
		   FolderData fd = (FolderData)td;
		   String basePath = null;
		   if (fd.getTempFullPath() == null) basePath = Install.tempDir.toString();
		   else basePath = fd.getTempFullPath();
		   String theLine = null;
		   String fname = basePath + File.separator + Install.getMainTreeSortStateFile();
		   try ( FileInputStream fis = new FileInputStream(fname);
				 InputStreamReader isr = new InputStreamReader(fis);
				 BufferedReader br = new BufferedReader(isr) )
		   {
			   theLine = br.readLine();
			   if (theLine != null) {
				   setSortStateFromString(fd, theLine);
				   doSort = true;
			   }
		   }
		   catch ( FileNotFoundException e ) {
		   }
		   catch ( IOException ex ) {
			   Guilog.err_println(prefixStr + "IOException; msg==" + ex.getMessage() + "; fname==" + fname);
		   }
	   }
	   return doSort;
   }

   /**
    * Only checks that the directory has a sort-state file with at least one line; the line is not
    * parsed.
    */
   public static boolean readSortState(File dirName) throws InvalidRValue {
	   String prefixStr = _classStr + "::readSortState:: ";
	   boolean doSort = false;
	   if (dirName.isDirectory()) {
		   String theLine = null;
		   String fname = dirName.toString() + File.separator + Install.getMainTreeSortStateFile();
		   try ( FileInputStream fis = new FileInputStream(fname);
				 InputStreamReader isr = new InputStreamReader(fis);
				 BufferedReader br = new BufferedReader(isr) )
		   {
			   theLine = br.readLine();
			   if (theLine != null) doSort = true;
		   }
		   catch ( FileNotFoundException e ) {
		   }
		   catch ( IOException ex ) {
			   Guilog.err_println(prefixStr + "IOException; msg==" + ex.getMessage() + "; fname==" + fname);
		   }
	   }
	   return doSort;
   }
   
   /**
    * Loads the saved expanded paths into _expandedList and expands the matching children of the
    * main data tree.
    */
   public void setInitialExpandedState() {
	   String prefixStr = _classStr + "::setInitialExpandedState:: ";
	   _expandedList = readSavedExpandedState();
	   ArrayList<TreeData> childList = NodeFactory.getChildList(_dataTree);
	   SearchResultComp.expandTree(childList, _expandedList);
   }

   public void setDisableTree(boolean value) { _disableTree = value; }
   public boolean getDisableTree() { return _disableTree; }

   public SearchWidget getSearchWidget() {
	      return _searchWidget;
   }

   
   public void setSearchWidget(SearchWidget
          _searchWidget) {
	      this._searchWidget = _searchWidget;
   }
   
   /**
    * Finds the selected result tab's data tree on the GUI thread, and then prints it on the
    * calling thread; it returns early when no tree was found.
    */
   public void printSelectedSearchTree(Logger theLog) {
	   String prefixStr = _classStr + "::printSelectedSearchTree:: ";
	   Guilog.out_println(_classStr + "::printSelectedSearchTree:: ENTER");
       class Job implements Runnable {
    	   public miraTro.Tree<TreeData> dataTree;
    	   public void run() {
 			   CTabItem selectedItem = _searchResultCTab.getFolder().getSelection();
			   if (selectedItem == null) {
				  Guilog.err_println(_classStr + "::printSelectedSearchTree:: selectedItem==null; EXIT");
				  TroubleWidget.open("Nothing to print; No search result tree is selected" );
				  return;
			   }
			   if (selectedItem.isDisposed()) {
				  Guilog.err_println(_classStr + "::printSelectedSearchTree:: selectedItem.isDisposed()==true; EXIT");
				  TroubleWidget.open("Nothing to print; The selected item is disposed(); EXIT");
				  return;
			   }
			   SearchResultComp srComp = (SearchResultComp)selectedItem.getControl();
			   dataTree = srComp.getDataTree();
    	   }
    	   
       }
       Job job1 = new Job();
       _display.syncExec(job1);
       if (job1.dataTree == null) {
			   Guilog.err_println(_classStr + "::printSelectedSearchTree:: job1.dataTree==null; EXIT");
			   return;
       }
 	   miraTro.Tree.printTreeNode(job1.dataTree, 0, theLog);
	   Guilog.out_println(_classStr + "::printSelectedSearchTree:: EXIT");

   }
  
   /**
    * Aligns the search tokens with the end of the path, and each token must match the path token
    * in the same position. Example: the path [home, proj, src, Main.java] with the search [src,
    * Main.java] compares src with src and Main.java with Main.java, and matches. A search longer
    * than the path fails.
    */
   public static boolean searchTest_orig(ArrayList<String> pathTokens, ArrayList<String> searchTokens, WildCardFilter wildCard) {
	   String prefixStr = _classStr + "::searchTest_orig:: ";

		boolean selected = true;
		String searchStr = "";
		if (pathTokens.size() >= searchTokens.size()) {
			for (int j1=0, j2 = pathTokens.size()-searchTokens.size(); j1<searchTokens.size(); j1++, j2++) {
				searchStr = searchTokens.get(j1);
				boolean result = wildCard.test(pathTokens.get(j2), searchStr);
				if (!result) {
					selected = false;
					break;
				}
		    }
		} 
		else selected = false;
	    return selected;
   }
   /**
    * Decides whether a tokenized search string is absolute: on Linux when the first token is
    * empty, elsewhere when the first token's second character is ':'. searchTokens must hold at
    * least one token.
    */
   public static boolean isAbsPath(ArrayList<String> searchTokens) {
	   boolean absPath = false;
	   if (Install.opSysInfo.getIsLinux()) {
	       if (searchTokens.get(0).length() == 0) absPath = true;
	   }
	   else {
		   // Windows: a drive letter followed by ':'.
		   String tstr = searchTokens.get(0);
		   if (tstr.length() > 1) {
			   if (tstr.charAt(1) == ':') absPath = true;
		   }
		}
		return absPath;
   }
   public static boolean searchTest(TreePath pathTokens, TreePath searchTokens, WildCardFilter wildCard) {
	   return searchTest(pathTokens.getNodes(), searchTokens.getNodes(), wildCard);
   }
   /**
    * Tries the search tokens at each start position j2 below j2_lim and stops at the first
    * position where all tokens match.
    */
   public static boolean searchTest(ArrayList<String> pathTokens, ArrayList<String> searchTokens, WildCardFilter wildCard) {
	   	String prefixStr = _classStr + "::searchTest:: ";
	   	boolean selected = false;
		String searchStr = "";
		String nodeStr = "";
		int j1 = 0;
		int j2 = 0;
		int j2_lim = 0; 
		
		// A single search token is matched against the terminal node's name only.
		//    Multiple tokens are matched against any subpath of the full path.
		boolean isAbsPath = isAbsPath(searchTokens);
		// Example: for path [home, u, proj, src, Main.java] (5 tokens) and search [proj, src] (2
		// tokens), j2_lim is 4, so windows start at 0 through 3 and match at j2 = 2. The one-token
		// search [Main.java] starts at j2 = 4 and tests only the last token, and an absolute
		// multi-token search tests only j2 = 0.
		j2_lim = pathTokens.size() - searchTokens.size() + 1;
		if (searchTokens.size() == 1) j2 = j2_lim-1;
		else {
			// If its an absolute path, then compare against the first elem in the tree path.
	        if (isAbsPath) { j2 = 0; j2_lim = 1; }
		}
		    // A search with more tokens than the path fails; this check also prevents negative
		    // indexes when j2_lim is less than 1.
		    if (pathTokens.size() >= searchTokens.size()) {
			    for (; j2<j2_lim; j2++) {
			  	    boolean match = true;
			  	    for (j1=0; j1<searchTokens.size(); j1++) {
					    searchStr = searchTokens.get(j1);
					    nodeStr = pathTokens.get(j2+j1);
					    match = wildCard.test(nodeStr, searchStr);
					    if (!match) break;
				    }
					if (match) {
					    selected = true;
				   	    break;
					}
			    }
			} 
			else selected = false;
	    return selected;
   }

   // ===================================================================|
   // ===================================================================|
   // Search Tree    Section                                             |
   // ===================================================================|
   //
   private void searchDynamically() {
	   String prefixStr = _classStr + "::searchDynamically:: ";
	   Guilog.out_println(_classStr + "::searchDynamically:: ENTER");
	   class SearchJob implements Runnable {
		   public DisableJob disableJob;
		   public EnableJob enableJob;
		   public String searchText;

		   public void run() {
			   class ShowSelectionJob implements Runnable {
				   public void run() {
					   String prefixStr = _classStr + "::searchDynamically::ShowSelectionJob::::SelectItemJob:: ";
					   Guilog.out_println(prefixStr + "ENTER");
					   if (_tree == null) {
						   Guilog.out_println(prefixStr + "_tree == null; EXIT");
						   return;
					   }
					   if (_tree.isDisposed()) {
						   Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
						   return;
					   }
					   _tree.showSelection();
				   }
			   }
			   String prefixStr = _classStr + "::searchDynamically::SearchJob:: ";
			   boolean lockAcquired = false;
			   try {
				   // If the lock is busy, the GuiBusyException handler below shows a busy message;
				   // lockAcquired stays false, so the finally block releases nothing.
				   Install.guiLock.acquireLock();
				   lockAcquired = true;
				   disableJob = new DisableJob(_treeArea, false);
				   _display.syncExec(new Runnable() {
					   public void run() {
						   if (_parentComp.isDisposed()) return;
						   _parentComp.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
					   }
				   });
				   setDisableTree(true);
				   Guilog.out_println(prefixStr + "ENTER");
				   Guilog.out_println(prefixStr + "searchText==" + searchText);
				   _dynamicSearch.doSearch(_dataTree, searchText);
				   ArrayList<TreeNode<TreeData>> sResult = _dynamicSearch.getResult();
				   if (sResult.size() > 0) {
					   Guilog.out_println(prefixStr + "sResult.size()==" + sResult.size());
					   class ClearSelectionJob implements Runnable {
						   public void run() {
							   String prefixStr = _classStr + "::searchDynamically::SearchJob::::ClearSelectionJob:: ";
							   Guilog.out_println(prefixStr + "ENTER");
							   if (_tree == null) {
								   Guilog.out_println(prefixStr + "_tree == null; EXIT");
								   return;
							   }
							   if (_tree.isDisposed()) {
								   Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
								   return;
							   }
							   _tree.deselectAll();
							   Guilog.out_println(prefixStr + "EXIT");
						   }
					   }
					   MainGui.display.syncExec(new ClearSelectionJob());
					   int ii = 0;
					   int jj = 0;
					   int cnt = 0;
					   // Matches are selected in blocks of 256 per syncExec. Example: 600 matches
					   // give blocks of 256, 256 and 88, and each block first checks whether a
					   // newer search is queued.
					   int blockSize = 256;
					   ArrayList<TreeItem> selectionList = new ArrayList<>(blockSize);
					   // Select the found items in blocks, so a newly queued search can cut this one short.
					   while (true) {
						   if (ii >= sResult.size()) break;
						   for (jj = 0; jj < blockSize && ii < sResult.size(); jj++, ii++) {
							   selectionList.add(sResult.get(ii).getData().getTreeItem());
						   }
						   if (jj > 0) {
							   class SelectItemsJob implements Runnable {
								   public ArrayList<TreeItem> selectionList;
								   public boolean breakFlag = false;
								   public boolean showItem = false;

								   public void run() {
									   String prefixStr = _classStr + "::searchDynamically::SearchJob::::SelectItemJob:: ";
									   Guilog.out_println(prefixStr + "ENTER");
									   if (_tree == null) {
										   Guilog.out_println(prefixStr + "_tree == null; EXIT");
										   return;
									   }
									   if (_tree.isDisposed()) {
										   Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
										   return;
									   }
									   // A newer search job in the queue clears the selection and
									   // sets breakFlag, so the worker stops sending blocks.
									   if (Install.jobLoopSearch.getQueueSize() > 0) {
										   Guilog.out_println(prefixStr + "Install.jobLoopSearchQueueSize()==" + Install.jobLoopSearch.getQueueSize());
										   breakFlag = true;
										   _tree.deselectAll();
										   return;
									   }
									   for (TreeItem elem : this.selectionList) {
										   TreeItem pElem = elem.getParentItem();
										   // Expands a collapsed parent before selecting, so the
										   // selected item can be seen in the tree.
										   if (pElem != null && !pElem.getExpanded()) pElem.setExpanded(true);
										   _tree.select(elem);
									   }
									   if (showItem && this.selectionList.size() > 0) {
										   Guilog.out_println(prefixStr + "call showItem on item==" + this.selectionList.get(0).getText());
										   _tree.showItem(this.selectionList.get(0));
									   }
								   }
							   }
							   SelectItemsJob selectItemJob0 = new SelectItemsJob();
							   selectItemJob0.selectionList = selectionList;
							   // Only the first block scrolls the tree to its first item.
							   if (cnt == 0) {
								   selectItemJob0.showItem = true;
								   cnt++;
							   }
							   _display.syncExec(selectItemJob0);
							   // A fresh list for each block, because the job that just ran keeps
							   // a reference to the old one.
							   selectionList = new ArrayList<>(blockSize);
							   if (selectItemJob0.breakFlag) {
								   Guilog.out_println(prefixStr + "More jobs in search queue; break out #1");
								   break;
							   }
						   }
					   }
				   }
				   else {
					   Guilog.out_println(prefixStr + "SResult.size() == 0");
					   class SelectItemsJob2 implements Runnable {
						   public void run() {
							   if (_tree == null) {
								   Guilog.out_println(_classStr + "::searchDynamically::SearchJob:: _tree == null; EXIT");
								   return;
							   }
							   if (_tree.isDisposed()) {
								   Guilog.out_println(_classStr + "::searchDynamically::SearchJob:: _tree.isDisposed() == true; EXIT");
								   return;
							   }
							   _tree.deselectAll();
						   }
					   }
					   // No matches: only the previous selection is cleared.
					   SelectItemsJob2 job0 = new SelectItemsJob2();
					   _display.syncExec(job0);
				   }
			   }
			   catch (CancelException ex) {
				   TroubleWidget.open(_parentShell, ex.getMessage());
			   }
			   catch (BreakOutException ex) {
				   Guilog.out_println(prefixStr + "BreakOutException caught; msg=" + ex.getMessage());
			   }
			   catch (GuiBusyException ex) {
				   Guilog.out_println(prefixStr + "GuiBusyException:: lockAcquired=" + lockAcquired);
				   TroubleWidget.open(Install.getDlgTitle("is busy using the project file tree.") + System.lineSeparator() +
						   System.lineSeparator() + "The file search cannot be performed at this time.");
			   }
			   finally {
				   try {
					   // Runs on the GUI thread after every outcome. Each step sits in its own
					   // finally block, so the enable step, the flag reset and the arrow cursor
					   // are each tried even if an earlier one throws.
					   class TailJob implements Runnable {
						   public void run() {
							   Guilog.out_println(_classStr + "::searchDynamically::SearchJob:: ::TailJob::run:: ENTER");
							   try {
								   if (SearchJob.this.disableJob != null && SearchJob.this.disableJob.getDisabled()) {
									   EnableJob enableJob = new EnableJob(SearchJob.this.disableJob.getDisabledShell(), false);
									   enableJob.run();
								   }
							   } finally {
								   try {
									   setDisableTree(false);
									   _searchWidget.isDisposed();
								   } finally {
									   if (!_parentComp.isDisposed()) {
										   _parentComp.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
									   }
								   }
							   }
							   Guilog.out_println(_classStr + "::searchDynamically::SearchJob:: ::TailJob::run:: EXIT");
						   }
					   }
					   _display.syncExec(new TailJob());
				   } finally {
					   // The lock is released after the GUI cleanup has finished, and only if it
					   // was taken.
					   if (lockAcquired) Install.guiLock.releaseLock();
				   }
			   }
			   Guilog.out_println(prefixStr + "EXIT");
		   }
	   }
	   SearchJob job = new SearchJob();
	   job.searchText = Install.removePercentHome(_searchEntry.getText());
	   Install.jobLoopSearch.addJob(job);
	   Guilog.out_println(prefixStr + "Install.jobLoopSearch.getQueueSize()==" + Install.jobLoopSearch.getQueueSize());
	   Guilog.out_println(prefixStr + "job.searchText==" + job.searchText);
	   Guilog.out_println(_classStr + "::searchDynamically:: EXIT");
   }

   /**
    * Looks up an existing result for searchStr on the GUI thread. It returns the component of the
    * first entry in redoList, or null when there is no results tab, the tab is disposed, or
    * nothing matched.
    */
   public SearchResultComp findSearch(String searchStr) {
	   String prefixStr = _classStr + "::findSearch:: ";
	   class JobX implements Runnable {
		   public SearchResultComp srComp;
		   public boolean found;

		   public void run() {
			   srComp = null;
			   found = false;
			   if (_searchResultCTab == null) {
				   Guilog.out_println(prefixStr + "_searchResultCTab == null; EXIT");
				   return;
			   }
			   if (_searchResultCTab.isDisposed()) {
				   Guilog.out_println(prefixStr + "_searchResultCTab.isDisposed()==true; EXIT");
				   return;
			   }
			   ArrayList<TreeNode<SearchResultComp>> redoList = new ArrayList<>();
			   found = _searchResultCTab.findSearch(searchStr, getTree(), redoList);
			   if (redoList.size() > 0) srComp = redoList.get(0).getData();
		   }
	   }
	   JobX jobX = new JobX();
	   MainGui.display.syncExec(jobX);
	   return jobX.srComp;
   }

}
