package menus;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import run.Install;
import run.TroubleWidget;
import pelmeLor.ImageResource;
import treeData.TreeData;

/**
 *			DETAILED DESCRIPTION: The purpose if this class is to
 *			provide a layer of which to add any "ACTION" functionality
 *			regarding the Tree Display.
 */

public class TreeContextMenu extends ContextMenuIface{

	/* general widget control */
	private static boolean _launchInThread = false;
	/**
	 * This is the launchThread value for the remote PDS compare and the remote DSN and PDS member
	 * list entries only. Changing it affects those three entries and nothing else.
	 */
	private static boolean _ftpLaunchInThread = true;
	/**
	 * This holds the same value as _ftpLaunchInThread. It is used by the search, compare, time
	 * stamp, sort, record conversion, carve, view archive and item count entries. The rest pass
	 * _launchInThread, which is false.
	 */
	private static boolean _doLaunchThread = true;
	
	/* thread lock control */
	private static int _doNotAcquireLock = 0;
	/**
	 * This value is passed as lockSwitch. The constructors that take no lockSwitch also pass 1, so
	 * passing _doAcquireLock gives the same result as leaving it out. Only _doNotAcquireLock (0)
	 * passes a different value.
	 */
	private static int _doAcquireLock = 1;
	
	
	
	/* The following control the instantiation of Abstract classes. */
	// MultiSelection
	public abstract class QueMultiSelectionInternal extends QueMultiSelectionAbstract
	{
		/**
		 * This is the base for listeners that act on the whole selection. It differs from
		 * QueSingleSelectionInternal only in passing false, not true, as the third super argument.
		 * g_parent is read when the listener is built, not when it runs.
		 */
		public QueMultiSelectionInternal(){
			super(g_parent, TreeContextMenu.this, false, false, 1);
		}
		/**
		 * lockSwitch stays at 1 here, the same as _doAcquireLock.
		 */
		public QueMultiSelectionInternal(boolean launchThread){
			super(g_parent, TreeContextMenu.this, false, launchThread, 1);
		}
		public QueMultiSelectionInternal(boolean launchThread,int lockSwitch){
			super(g_parent, TreeContextMenu.this, false, launchThread, lockSwitch);
		}
		public abstract void run(SelectionEvent event);
	}
					
	// SingleSelection
	public abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract
	{
		/**
		 * This is the base for listeners that act on one tree entry. Every run body using it reads
		 * only getSelectedList().get(0), so any further selected entries are ignored. Defaults are
		 * launchThread false and lockSwitch 1.
		 */
		public QueSingleSelectionInternal(){
			super(g_parent, TreeContextMenu.this,true,false,1);
		}
		/**
		 * lockSwitch stays at 1 here, the same as _doAcquireLock.
		 */
		public QueSingleSelectionInternal(boolean launchThread){
			super(g_parent, TreeContextMenu.this,true,launchThread,1);
		}
		public QueSingleSelectionInternal(boolean launchThread, int lockSwitch){
			super(g_parent, TreeContextMenu.this,true,launchThread, lockSwitch);
		}
		
		public abstract void run(SelectionEvent event);
	}
	
	
	
	private CTabFolder folder = null;
	private Shell g_parent;
	
	/*
	 *		Allocate the class variables for the menu items.
	 */
	private MenuItem _convertToEbcdicVar;
	private MenuItem _convertToEbcdicFix;
	private MenuItem toolsButton;
	private MenuItem comparePrg;
	private MenuItem compareArch;
	private MenuItem compareToPDS;
	private MenuItem compareTimeToPDS;
	private MenuItem receiveDsnList;
	private MenuItem receivePdsList;
	private MenuItem sortPrg;
	private MenuItem expandPCC;
	private MenuItem convToAscii;
	private MenuItem convToEBCDIC;
	private MenuItem trimSpaces;
	private MenuItem carveFile;
	private MenuItem viewArchive;
	private MenuItem itemCount;
	private MenuItem syncEncoding;
	private MenuItem changeEncoding;
	private MenuItem remapEncoding;
	private MenuItem syncArchive;
	private MenuItem renameFiles;
	private MenuItem repairFileNames;
	private MenuItem undoRenameFiles;
	private MenuItem redoRenameFiles;
	private MenuItem importFiles;
	private MenuItem searchItem;
	private MenuItem searchReplace;
	private MenuItem undoSearchReplace;
	private MenuItem redoSearchReplace;
	private MenuItem viewSearchReplace;
	/*
	 * 		Determine what menu widgets are the ones that are activated.
	 */
	private boolean allWidgets_flag = true;
	
	private boolean convertToEbcdicVar_flag = true;
	private boolean convertToEbcdicFix_flag = true;
	private boolean comparePrg_flag = true;
	private boolean compareArch_flag = true;
	private boolean compareToPDS_flag = true;
	private boolean compareTimeToPDS_flag = true;
	private boolean receiveDsnList_flag = true;
	private boolean receivePdsList_flag = true;
	private boolean sortPrg_flag = true;
	private boolean expandPCC_flag = true;
	private boolean convToAscii_flag = true;
	private boolean convToEBCDIC_flag = true;
	private boolean trimSpaces_flag = true;
	private boolean carveFile_flag = true;
	private boolean viewArchive_flag = true;
	private boolean itemCount_flag = true;
	private boolean syncEncoding_flag = true;
	private boolean changeEncoding_flag = true;
	private boolean remapEncoding_flag = true;
	private boolean syncArchive_flag = true;
	private boolean repairFileNames_flag = true;
	private boolean renameFiles_flag = true;
	private boolean undoRenameFiles_flag = true;
	private boolean redoRenameFiles_flag = true;
	private boolean importFiles_flag = true;
	private boolean searchItem_flag = true;
	private boolean searchReplace_flag = true;
	private boolean undoSearchReplace_flag = true;
	private boolean redoSearchReplace_flag = true;
	private boolean viewSearchReplace_flag = true;
	
	/* 
	 * method:	buildToolsMenu(Shell parent, Menu _menu)
	 * 
	 * Description:	buildToolsMenu creates a button and drop down menu that will
	 *				contain the tools the user has to work with.
	 */
	String compareToPDSText = "Compare to PDS Member";
	
	static Display display;
	/**
	 * Adds a cascading "Tools" item to _menu and fills its drop-down. Each entry is created when
	 * its own flag or allWidgets_flag is true, but only its own flag enables it. So with
	 * allWidgets_flag set, a switched-off entry still shows, greyed out. Entries and separators
	 * appear in the order they are created here, because SWT appends each MenuItem built without
	 * an index. Each separator is built inside the block of the entry above it, so hiding that
	 * entry also drops its separator. Calling this twice adds a second Tools item and overwrites
	 * the item fields.
	 */
	public void buildToolsMenu(Shell parent, Menu _menu)
	{
		// This is reassigned from each entry's own flag before use and is never taken from
		// allWidgets_flag.
		boolean enableMenuItem = false;
		
		toolsButton = new MenuItem(_menu, SWT.CASCADE);
		// In SWT the ampersand marks the mnemonic letter and is not displayed.
		toolsButton.setText("&Tools");
		
		// The drop-down is created on the parent shell, not on _menu. It is reached only through
		// toolsButton.setMenu.
		Menu toolsMenu = new Menu(parent, SWT.DROP_DOWN);
		toolsButton.setMenu(toolsMenu);
		/*
		 * sub-menu option to rename files.
		 */
		ImageResource image_at = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
		// This icon goes on the Tools cascade itself, not on the rename entry below. The same
		// bitmap is loaded again for Import, Search, Compare and Remap, each time through a new
		// ImageResource.
		toolsButton.setImage(image_at.getResource());
		
		if (renameFiles_flag || allWidgets_flag){
			renameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			renameFiles.setText("Rename Files");
			enableMenuItem = renameFiles_flag;
			renameFiles.setEnabled(enableMenuItem);
			
			// Built with launchThread false and the default lockSwitch 1. Only the first selected
			// entry is passed on, even when several are selected.
			renameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					renameFiles(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		
		/*
		 * sub-menu option to repair/rename files.
		 */	
		if (repairFileNames_flag || allWidgets_flag){
			repairFileNames = new MenuItem(toolsMenu, SWT.PUSH);
			repairFileNames.setText("Rename Files (remove spaces)");
			enableMenuItem = repairFileNames_flag;
			repairFileNames.setEnabled(enableMenuItem);
			
			repairFileNames.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					repairFileNames(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * sub-menu option to undo renaming files.
		 */	
		if (undoRenameFiles_flag || allWidgets_flag){
			undoRenameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			undoRenameFiles.setText("Undo Renamed Files");
			enableMenuItem = undoRenameFiles_flag;
			undoRenameFiles.setEnabled(enableMenuItem);
			
			undoRenameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					undoRenameFiles(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * sub-menu option to redo renaming files.
		 */	
		if (redoRenameFiles_flag || allWidgets_flag){
			redoRenameFiles = new MenuItem(toolsMenu, SWT.PUSH);
			redoRenameFiles.setText("Redo Renamed Files");
			enableMenuItem = redoRenameFiles_flag;
			redoRenameFiles.setEnabled(enableMenuItem);
			
			redoRenameFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					redoRenameFiles(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1a = new MenuItem(toolsMenu, SWT.SEPARATOR);
			// This separator closes the whole rename group, but it lives in the Redo block. With
			// Redo hidden, the group runs straight into Import Files.
			sepretools1a.setEnabled(true);
		}
		
		if (importFiles_flag || allWidgets_flag){
			/*
			 * Import external files.
			 */
			importFiles = new MenuItem(toolsMenu, SWT.PUSH);
			importFiles.setText("Import Files");
			enableMenuItem = importFiles_flag;
			importFiles.setEnabled(enableMenuItem);
			
			ImageResource image_a = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			importFiles.setImage(image_a.getResource());
			
			importFiles.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					importAndPaste(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1b = new MenuItem(toolsMenu, SWT.SEPARATOR);
			sepretools1b.setEnabled(true);
		}
		/*
		 * SEARCH items ---------------------------------------------------
		 */
		if (searchItem_flag || allWidgets_flag){
			// The six search entries have no flags of their own. The whole cascade is governed by
			// searchItem_flag, and a disabled cascade item cannot open its submenu.
			searchItem = new MenuItem(toolsMenu, SWT.CASCADE);
			searchItem.setText("&Search");
			enableMenuItem = searchItem_flag;
			searchItem.setEnabled(enableMenuItem);
			
			ImageResource image_as = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			searchItem.setImage(image_as.getResource());
			
			/*
			 * construct sub-menu for search options
			 */
			Menu searchMenu = new Menu(parent, SWT.DROP_DOWN);
			searchItem.setMenu(searchMenu);
			// The labels are picked by index below, and menu order follows creation order, not
			// array order. Reordering this array alone swaps labels between listeners.
			String[] searchStrings = { 	"String Search", 
										"View Last String Search", 
										"File Search", 
										"View Last File Search", 
										"File Date Search", 
										"View Last File Date Search"
									};
			
			MenuItem searchStringItem = new MenuItem(searchMenu, SWT.PUSH);
			searchStringItem.setText(searchStrings[0]);
			MenuItem viewsearchItem = new MenuItem(searchMenu, SWT.PUSH);
			viewsearchItem.setText(searchStrings[1]);
			MenuItem findfileItem = new MenuItem(searchMenu, SWT.PUSH);
			findfileItem.setText(searchStrings[2]);
			MenuItem viewfileItem = new MenuItem(searchMenu, SWT.PUSH);
			viewfileItem.setText(searchStrings[3]);
			MenuItem findDateItem = new MenuItem(searchMenu, SWT.PUSH);
			findDateItem.setText(searchStrings[4]);
			MenuItem viewDateItem = new MenuItem(searchMenu, SWT.PUSH);
			viewDateItem.setText(searchStrings[5]);
						
			// -------------------------------------------------------------------------------------------------------
			// -- SEARCH STRING in a directory.
			searchStringItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForString(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the search STRING search results.
			
			viewsearchItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// This ignores the tree selection and opens the result file of the last string
				// search. If that file does not exist, a message is shown instead and nothing is
				// opened.
				public void run(SelectionEvent event) {
					/* View current last string search results */
					File searchFile = Install.tempSearchString;
					if (searchFile.exists())
					{
						openInFileManager2(g_parent, searchFile.toString(), "String Search Results");
					}
					else
					{
						TroubleWidget.open("The output directory of last string search is empty");
					}
				}
			});
			
			// -------------------------------------------------------------------------------------------------------
			// -- FIND the file name in a directory.
			findfileItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the file search results.
			viewfileItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// Same pattern as the string search view, but reading Install.tempSearchFiles.
				public void run(SelectionEvent event) {
					/* View current last file search results */
					File searchFile = Install.tempSearchFiles;
					if (searchFile.exists())
					{
						openInFileManager(g_parent, searchFile.toString(), "File Search Results");
					}
					else
					{
						TroubleWidget.open(g_parent,"The output directory of last file search is empty");
					}
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- FIND the file date in a directory.
			findDateItem.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					searchForDate(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			// -------------------------------------------------------------------------------------------------------
			// -- VIEW the date search results.
			viewDateItem.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				// Same pattern again, reading Install.tempSearchDates.
				public void run(SelectionEvent event) {
					/* View current last date search results */
					File searchFile = Install.tempSearchDates;
					if (searchFile.exists())
					{
						openInFileManager(g_parent, searchFile.toString(), "File Date Search Results");
					}
					else
					{
						TroubleWidget.open(g_parent,"The output directory of last date search is empty");
					}
				}
			});
			
			// This separator closes the search cascade and is added only when that cascade exists.
			MenuItem sepretools11a = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools11a.setEnabled(true);
		}
		/*
		 * Search and Replace.
		 */
		if (searchReplace_flag || allWidgets_flag){
			searchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			searchReplace.setText("Search and Replace");
			enableMenuItem = searchReplace_flag;
			searchReplace.setEnabled(enableMenuItem);
			
			// Only Search and Replace combines launchThread true with an explicit _doAcquireLock.
			// Undo and redo below pass launchThread false with the same lockSwitch value.
			searchReplace.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doAcquireLock) {
					public void run(SelectionEvent event) {
					
					/* Grab the current tree items data to pass to the target function */
					searchAndReplace(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * Undo Search and Replace.
		 */
		if (undoSearchReplace_flag || allWidgets_flag){
			undoSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			undoSearchReplace.setText("Undo Search and Replace");
			enableMenuItem = undoSearchReplace_flag;
			undoSearchReplace.setEnabled(enableMenuItem);
			
			undoSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					undoSearchAndReplace(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/*
		 * Redo Search and Replace.
		 */
		if (redoSearchReplace_flag || allWidgets_flag){
			redoSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			redoSearchReplace.setText("Redo Search and Replace");
			enableMenuItem = redoSearchReplace_flag;
			redoSearchReplace.setEnabled(enableMenuItem);
			
			redoSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread,_doAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					redoSearchAndReplace(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});	
		}
		/*
		 * View Search and Replace Log.
		 */
		if (viewSearchReplace_flag || allWidgets_flag){
			viewSearchReplace = new MenuItem(toolsMenu, SWT.PUSH);
			viewSearchReplace.setText("View Search and Replace Log");
			enableMenuItem = viewSearchReplace_flag;
			viewSearchReplace.setEnabled(enableMenuItem);
			
			// The log view still receives the first selected entry, so it needs at least one
			// selected entry.
			viewSearchReplace.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
				public void run(SelectionEvent event) {
					/* view current search and replace log */
					viewSearchAndReplace(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1ab = new MenuItem(toolsMenu, SWT.SEPARATOR);
			sepretools1ab.setEnabled(true);
		}
		/*
		 * COMPARE items -------------------------------------------------
		 */
		if (comparePrg_flag || allWidgets_flag){
			/*
			 * 		START COMPARE OPTION.
			 */		
			comparePrg = new MenuItem(toolsMenu, SWT.PUSH);
			comparePrg.setText("Compare to");
			enableMenuItem = comparePrg_flag;
			comparePrg.setEnabled(enableMenuItem);
			
			ImageResource image_c = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			comparePrg.setImage(image_c.getResource());
			
			// Built with launchThread true and lockSwitch 0, like the searches.
			comparePrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
				public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					compareProgram(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cc = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cc.setEnabled(true);
			/*
			 * 		END COMPARE OPTION
			 */
		}
		/*
		 * sub-menu option to compare to Archive>
		 */	
		if (compareArch_flag || allWidgets_flag){
			compareArch = new MenuItem(toolsMenu, SWT.PUSH);
			compareArch.setText("Compare to Archive");
			enableMenuItem = compareArch_flag;
			compareArch.setEnabled(enableMenuItem);
			
			compareArch.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread,_doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						compareArchive(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1ca = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1ca.setEnabled(true);
		}
		/*
		 * sub-menu option to compareToPDS.
		 */
		if (compareToPDS_flag || allWidgets_flag){
			compareToPDS = new MenuItem(toolsMenu, SWT.PUSH);
			// The label comes from compareToPDSText, read once here. Setting that field before
			// buildToolsMenu changes the label, but setting it afterwards does not touch the item
			// already built.
			compareToPDS.setText(compareToPDSText);
			enableMenuItem = compareToPDS_flag;
			compareToPDS.setEnabled(enableMenuItem);
			
			// This uses _ftpLaunchInThread rather than _doLaunchThread, so the remote entries can
			// be switched apart from the local ones.
			compareToPDS.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Open compare to remote PDS */
						compareLocalToRemote(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cd = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cd.setEnabled(true);
		}
		
		if (compareTimeToPDS_flag || allWidgets_flag){
			compareTimeToPDS = new MenuItem(toolsMenu, SWT.PUSH);
			compareTimeToPDS.setText("Compare PDS Members Time Stamp");
			enableMenuItem = compareTimeToPDS_flag;
			compareTimeToPDS.setEnabled(enableMenuItem);
			
			// This is the only threaded entry that keeps the default lockSwitch of 1. It also
			// passes folder as an extra argument.
			compareTimeToPDS.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread) {
					public void run(SelectionEvent event) {
						/* Compare local time stamps to the remote PDS members */
						compareTimeLocalToRemote(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this,folder);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1c = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1c.setEnabled(true);
		}
		/*
		 * Sub-menu option to receiveDsnList.
		 */	
		if (receiveDsnList_flag || allWidgets_flag){
			receiveDsnList = new MenuItem(toolsMenu, SWT.PUSH);
			receiveDsnList.setText("List Remote Data Set Names (DSN)");
			enableMenuItem = receiveDsnList_flag;
			receiveDsnList.setEnabled(enableMenuItem);
			
			// Like the PDS compare, this remote listing takes its launchThread value from
			// _ftpLaunchInThread and passes lockSwitch 0.
			receiveDsnList.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the dsn list selected */
						receiveDsnListFromZos(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cb = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cb.setEnabled(true);
		}
		/*
		 * sub-menu option to receivePdsList.
		 */
		if (receivePdsList_flag || allWidgets_flag){
			receivePdsList = new MenuItem(toolsMenu, SWT.PUSH);
			receivePdsList.setText("List Remote PDS/PDSE members");
			enableMenuItem = receivePdsList_flag;
			receivePdsList.setEnabled(enableMenuItem);
			
			receivePdsList.addSelectionListener(new QueSingleSelectionInternal(_ftpLaunchInThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the pds member list selected */
						receivePdsListFromZos(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1cbc = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1cbc.setEnabled(true);
		}
		/*
		 * sub-menu SORT PROGRAM
		 */
		if (sortPrg_flag || allWidgets_flag){
			sortPrg = new MenuItem(toolsMenu, SWT.PUSH);
			sortPrg.setText("Sort File Text");
			enableMenuItem = sortPrg_flag;
			sortPrg.setEnabled(enableMenuItem);
			
			sortPrg.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						sortProgram(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1d = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1d.setEnabled(true);
		}
		// Unlike the other entries, the two EBCDIC record conversions check only their own flags
		// and ignore allWidgets_flag. When their flag is false they are left out entirely rather
		// than shown greyed.
		if (convertToEbcdicVar_flag){
			_convertToEbcdicVar = new MenuItem(toolsMenu, SWT.PUSH);
			_convertToEbcdicVar.setText("Convert binary EBCDIC fixed to EBCDIC variable");
			enableMenuItem = convertToEbcdicVar_flag;
			_convertToEbcdicVar.setEnabled(enableMenuItem);
			
			_convertToEbcdicVar.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertEbcdicFixToVar(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		// The separator after the record conversions is built only in this block. With this entry
		// hidden, the fixed-to-variable entry runs straight into Expand Print CC.
		if (convertToEbcdicFix_flag){
			_convertToEbcdicFix = new MenuItem(toolsMenu, SWT.PUSH);
			_convertToEbcdicFix.setText("Convert EBCDIC variable to fixed");
			enableMenuItem = convertToEbcdicVar_flag;
			_convertToEbcdicFix.setEnabled(enableMenuItem);
			
			_convertToEbcdicFix.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertEbcdicVarToFix(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1e = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1e.setEnabled(true);
		}
		/* 
		 * submenu for EXPAND PCC option.
		 */
		if (expandPCC_flag || allWidgets_flag){
			expandPCC = new MenuItem(toolsMenu, SWT.PUSH);
			expandPCC.setText("Expand Print CC");
			enableMenuItem = expandPCC_flag;
			expandPCC.setEnabled(enableMenuItem);
			
			expandPCC.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					expandPCC(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separtools1f = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separtools1f.setEnabled(true);
		}
		/* 
		 * submenu for CONVERT to ASCII option.
		 */
		if (convToAscii_flag || allWidgets_flag){
			convToAscii = new MenuItem(toolsMenu, SWT.PUSH);
			convToAscii.setText("EBCDIC to ASCII");
			enableMenuItem = convToAscii_flag;
			convToAscii.setEnabled(enableMenuItem);
			
			convToAscii.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					convertToAscii(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
		}
		/* 
		 * submenu for CONVERT to EBCDIC option.
		 */
		if (convToEBCDIC_flag || allWidgets_flag){
			convToEBCDIC = new MenuItem(toolsMenu, SWT.PUSH);
			convToEBCDIC.setText("ASCII to EBCDIC");
			enableMenuItem = convToEBCDIC_flag;
			convToEBCDIC.setEnabled(enableMenuItem);
			
			convToEBCDIC.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						convertToEBCDIC(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1f = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1f.setEnabled(true);
		}
		/*
		 * Sub-menu option to remove white space from files
		 */	
		if (trimSpaces_flag || allWidgets_flag){
			trimSpaces = new MenuItem(toolsMenu, SWT.PUSH);
			trimSpaces.setText("Trim White Spaces");
			enableMenuItem = trimSpaces_flag;
			trimSpaces.setEnabled(enableMenuItem);
			
			trimSpaces.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data to pass to the target function */
					trimWhiteSpace(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools0g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools0g.setEnabled(true);
		}
		/* 
		 * submenu for CARVE A FILE option.
		 */	
		if (carveFile_flag || allWidgets_flag){
			carveFile = new MenuItem(toolsMenu, SWT.PUSH);
			carveFile.setText("Carve a New File");
			enableMenuItem = carveFile_flag;
			carveFile.setEnabled(enableMenuItem);
			
			carveFile.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
					/* Grab the current tree items data 
					 * to pass to the target function 
					 */
					doCarveFile(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1g.setEnabled(true);
		}
		/* 
		 * submenu for SYNCHRONIZE ENCODING command.
		 */
		if (syncEncoding_flag || allWidgets_flag){
			syncEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			syncEncoding.setText("Synchronize Encoding");
			enableMenuItem = syncEncoding_flag;
			syncEncoding.setEnabled(enableMenuItem);
			
			syncEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						syncEncoding(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretoolx1h = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretoolx1h.setEnabled(true);
		}
		if (remapEncoding_flag || allWidgets_flag){
			/* 
			 * submenu for REMAP ENCODING command.
			 */
			remapEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			remapEncoding.setText("Remap Encoding");
			enableMenuItem = remapEncoding_flag;
			remapEncoding.setEnabled(enableMenuItem);
			remapEncoding.setToolTipText("Re-map file content to new encoding characters.");

			ImageResource image_r = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "tree_pulldown_rename_icon.bmp");
			remapEncoding.setImage(image_r.getResource());

			
			// Its tooltip says Remap rewrites file content into the new encoding, while Change
			// Encoding below leaves content as it is. The two are not interchangeable.
			remapEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Re-map the selected file content to the new encoding */
						RemapFileContent(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separtools1g = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separtools1g.setEnabled(true);
		}
		
		if (changeEncoding_flag || allWidgets_flag){
			/* 
			 * submenu for CHANGE ENCODING command.
			 */
			changeEncoding = new MenuItem(toolsMenu, SWT.PUSH);
			changeEncoding.setText("Change Encoding");
			enableMenuItem = changeEncoding_flag;
			changeEncoding.setEnabled(enableMenuItem);
			// This states the contrast with Remap Encoding above, where content is rewritten.
			changeEncoding.setToolTipText("Changes file encoding to a new encoding. The file content is not changed.");
			
			changeEncoding.addSelectionListener(new QueSingleSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Grab the current tree items data to pass to the target function */
						changeEncoding(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem sepretools1h = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1h.setEnabled(true);
		}
		
		/* 
		 * submenu for SYNCHRONIZE ARCHIVE command.
		 */
		if (syncArchive_flag || allWidgets_flag){
			syncArchive = new MenuItem(toolsMenu, SWT.PUSH);
			syncArchive.setText("Synchronize Archive");
			enableMenuItem = syncArchive_flag;
			syncArchive.setEnabled(enableMenuItem);
			
			// This is the only multi-selection entry. run visits every selected entry in list
			// order and passes each one to its own syncArchive call. It reads getSelectedList()
			// again on each pass. An empty selection makes no call at all.
			syncArchive.addSelectionListener(new QueMultiSelectionInternal(_launchInThread) {
					public void run(SelectionEvent event) {
						/* Cycle through every selected tree item */
						for(int j=0; j < getSelectedList().size();++j){
							/* Grab the current tree items data to pass to the target function */
							syncArchive(g_parent, (TreeData) getSelectedList().get(j), TreeContextMenu.this);
						}
				}
			});
			
			/*
			 * 		Separator
			 */
			MenuItem sepretools1i = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			sepretools1i.setEnabled(true);
		}
		
		/* 
		 * submenu for VIEW ARCHIVE command.
		 */
		if (viewArchive_flag || allWidgets_flag){
			viewArchive = new MenuItem(toolsMenu, SWT.PUSH);
			viewArchive.setText("View Archive");
			enableMenuItem = viewArchive_flag;
			viewArchive.setEnabled(enableMenuItem);
			
			viewArchive.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
						/* Open the archive of the selected file */
						viewFileArchive(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separator4a = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separator4a.setEnabled(true);
		}
		/* 
		 * submenu for ITEM COUNT command.
		 */
		if (itemCount_flag || allWidgets_flag){
			itemCount = new MenuItem(toolsMenu, SWT.PUSH);
			itemCount.setText("Directory Item Count");
			enableMenuItem = itemCount_flag;
			itemCount.setEnabled(enableMenuItem);
			
			itemCount.addSelectionListener(new QueSingleSelectionInternal(_doLaunchThread, _doNotAcquireLock) {
					public void run(SelectionEvent event) {
					// Built with launchThread true and lockSwitch 0. Only the first selected entry
					// is counted.
					determineItemCount(g_parent, (TreeData) getSelectedList().get(0), TreeContextMenu.this);
				}
			});
			/*
			 * 		Separator
			 */
			MenuItem separator4b = new MenuItem(toolsMenu, SWT.SEPARATOR);	
			separator4b.setEnabled(true);
		}
	}		

}
