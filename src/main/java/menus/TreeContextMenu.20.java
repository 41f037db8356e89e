package menus;
import melleRo.FtpException;
import dialogues.FindFileDateDialog;
import dialogues.FindFileDialog;
import dialogues.LocalWildCardDialog;
import dialogues.SearchDialog;
import fileManagers.FindDateManager;
import fileManagers.FindFileManager;
import fileManagers.SearchFileManager;

import java.io.File;

import dalreTo.Jes3ContextMenu;
import mainShell.NodeFactory;
import mainShell.TreeControl;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainshellFilesPanel;

import miraTro.BadFileException;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.Tree;
import run.FileExtension;
import run.Install;
import run.RefreshMainshellTree;
import run.StatusWidget;
import run.TextEditor;
import run.TroubleWidget;

import screens.BrowserScreen;
import screens.Screen;
import pelmeLor.RunnableWithResult;
import pelmeLor.SysErrDialog;

import subShell.BinaryEditor;
import subShell.OpenEditIface;
import subShell.OpenEditPrg;
import subShell.OpenEditReturn;

import swtUtil.CloseWaitDialogJob;
import swtUtil.DisableJob;
import swtUtil.EnableJob;
import swtUtil.OpenWaitDialogJob;

import treeData.FolderData;
import treeData.InertJesTreeData;
import treeData.TreeData;
import treeData.XMLData;

import validation.ValFileName;

/**
 * Context-menu actions for the file tree. Each action checks, under the NodeFactory lock, that the
 * selected node still exists, and then works outside the lock. When no parent shell is given, the
 * node's main shell is used.
 */
public class TreeContextMenu extends ContextMenuIface {
	
	
	private MenuItem refacType;
	/**
	 * editPrgWidgetSelected reads this field rather than taking a display parameter, so it must be
	 * set before that method runs. browsePrgWidgetSelected uses its own parameter of the same name
	 * instead.
	 */
	static Display display;
	
	

	public static void openQuickSearchTab(Shell parentShell, final TreeData selectedData, ContextMenuIface contextMenu, boolean isJes) {
		String prefixStr = "TreeContextMenu::openQuickSearchTab:: ";
		Guilog.out_println("TreeContextMenu::openQuickSearchTab:: ENTER");
		
		// The deleted check and the shell lookup share one lock hold. The dialog opens after the
		// lock is released, so a blocking dialog never holds it.
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::openQuickSearchTab:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;

		String base_quickSearchPath = Install.setToPercentHome(selectedData.getFullPath());
		String base_quickSearchFile = "*.*";		

		MainshellFilesPanel mainFilesPanel =  Install.mainFilesPanel;
		
		String wildcard0 = null;
		if (!isJes) {
			LocalWildCardDialog localDialog = new LocalWildCardDialog(pShell, 67680, "Quick Search Wild Card Selection Dialog", base_quickSearchPath);
			boolean sel_dir = false;
			boolean sel_file = true;
			localDialog.open(base_quickSearchFile,"  Open  ", sel_dir, sel_file);
			String fname = localDialog.getFileName();
			
			// Choosing "*.*" selects the whole directory, so only the directory name is kept. Any
			// other name is appended to the directory with the platform separator.
			if (fname.equals("*.*")) {
				wildcard0 = localDialog.getDirName();	
			} else {
				wildcard0 = new StringBuilder(String.valueOf(localDialog.getDirName())).append(File.separator).append(fname).toString();
			}
			
			// A null result is taken as a cancelled dialog, and nothing is refreshed or selected.
			if (wildcard0 == null) {
				Guilog.out_println("TreeContextMenu::openQuickSearchTab:: LocalWildCardDialog was cancelled; wildcard0==null");
				TroubleWidget.open("TreeContextMenu::openQuickSearchTab:: LocalWildCardDialog was cancelled; wildcard0==null");
				return;
			}
		} else {
			wildcard0 = selectedData.getFullPath();	
		}
		
		
		Guilog.out_println(new StringBuilder("TreeContextMenu::openQuickSearchTab:: wildcard0==").append(wildcard0).toString());
		// Removing and then re-adding the percent-home prefix gives one form whether or not the
		// dialog returned it expanded.
		String wildcard = Install.setToPercentHome(Install.removePercentHome(wildcard0));
		Guilog.out_println(new StringBuilder("TreeContextMenu::openQuickSearchTab:: wildcard==").append(wildcard).toString());

		// The tree is refreshed before the default selection, so the selection searches the
		// refreshed tree.
		RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_TCM43");
		refresh.open(Install.mainGui.shell);

		
		Install.getMainFilesPanel().searchDoDefaultSelection(wildcard);
		
		Guilog.out_println("TreeContextMenu::openQuickSearchTab:: EXIT");
	}

	public static void searchForString(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForString:: ";
		Guilog.out_println("TreeContextMenu::searchForString:: ENTER");

		// XML file nodes are ignored without a message; this search starts only from other nodes.
		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForString:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;
		final SearchDialog searchDialog = new SearchDialog(pShell, 1264, "String Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchSubdir = searchDialog.getSearchSubdir();
		String fileWildcard = searchDialog.getFile_wildcard();
		String searchString = searchDialog.getSearchString();
		boolean caseSensitive = searchDialog.getCaseSensitive();
		boolean hexSearch = searchDialog.getHexSearch();
		boolean archiveSearch = searchDialog.isArchiveSearch();		
		boolean tempdirSearch = searchDialog.isTempdirSearch();	
		// A null directory or search string ends the method with no search and no message, as when
		// the dialog is dismissed.
		if (searchDir != null &&  searchString != null) {
			SearchFileManager search = new SearchFileManager();
			File searchFile = search.openSearch(pShell, searchDir, searchSubdir, fileWildcard, searchString, caseSensitive, hexSearch, archiveSearch, tempdirSearch);
			// A null result file means no matches, and only this search reports that to the user.
			if (searchFile != null) {
				openInFileManager2(pShell, searchFile.toString(), "String Search Results");
				
			} else {
				StatusWidget.open(pShell, "String search provided no results.");
			}
			Guilog.out_println("TreeContextMenu::searchForString:: EXIT");
			
			return;
		}
		
		
	}
	
	public static void searchForFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForFile:: ";
		Guilog.out_println("TreeContextMenu::searchForFile:: ENTER");

		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForFile:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}		
		Shell pShell = parentShell;
		// The dialog is created with no parent shell, while the search and its results use pShell.
		final FindFileDialog searchDialog = new FindFileDialog(null, 1264, "File Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchString = searchDialog.getWildcardString();
		boolean caseSensitive = searchDialog.getCaseSensitive();

		if (searchDir != null &&  searchString != null) {
			FindFileManager search = new FindFileManager();
			File searchFile = search.openSearch(pShell, searchDir, searchString, caseSensitive);
			// No matches gives no message here, unlike the string search.
			if (searchFile != null) {
				openInFileManager(pShell, searchFile.toString(), "File Search Results");
			}
			Guilog.out_println("TreeContextMenu::searchForFile:: EXIT");
			
			return;
		}
		
		
	}
	public static void searchForDate(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::searchForDate:: ";
		Guilog.out_println("TreeContextMenu::searchForDate:: ENTER");
		if (selectedData instanceof XMLData) {
			return;
		}
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::searchForDate:: selectedData.isDeleted(); EXIT");
				return;
			}

			if (parentShell == null) {
					parentShell = selectedData.getMainShell();
			}
		}
		Shell pShell = parentShell;

		final FindFileDateDialog searchDialog = new FindFileDateDialog(null, 1264, "File Date Search Dialog");
		searchDialog.setSelect_directory(false);
		searchDialog.open(selectedData.getFullPath(), "Search", Install.getFtpDialog());
				
		
		String searchDir = searchDialog.getSearchDir();
		String searchDate = searchDialog.getWildDate();
		String compareOper = searchDialog.getCompareOper();
		String wildCard = searchDialog.getWildcard();
		
		if (searchDir != null &&  searchDate != null) {
			FindDateManager search = new FindDateManager();
			File searchFile = search.openSearch(pShell, searchDir, searchDate, wildCard, compareOper);
			if (searchFile != null) {
				openInFileManager(pShell, searchFile.toString(), "File Date Search Results");
				
			} 
			Guilog.out_println("TreeContextMenu::searchForDate:: EXIT");
			
			return;
		}
		
		
	}

	/**
	 * This is called off the UI thread. Every widget access goes through display.syncExec, which
	 * blocks until the UI thread has run the job.
	 */
	public static void browsePrgWidgetSelected(final Display display, final Shell pShell, final ContextMenuIface contextMenu,
			final CTabFolder folder,
			final TreeData selectedData, 
			final Color magenta, final Color dark_green_for_browse) {
		String prefixStr = "TreeContextMenu::browsePrgWidgetSelected:: ";
		Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: ENTER");
		final DisableJob disableJob = new DisableJob(pShell);
		try {
					
			display.syncExec(disableJob);
			// If disabling failed, the shell was not disabled, and the finally block skips
			// re-enabling it.
			if (disableJob.getFailed()) {
				TroubleWidget.open(pShell, disableJob.getMessage());

				return;
			}		

			
			org.eclipse.swt.widgets.Tree swtTree = null;
			Tree<TreeData> dataTree = null;
			// The job below runs through syncExec while this thread holds the node lock. Anything
			// the UI thread does in the meantime must not wait on that lock.
			synchronized (NodeFactory.getLockObj()) {
				if (selectedData.isDeleted()) {
					String msg = "TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT";
					Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT");
					
					TroubleWidget.open(pShell, "TreeContextMenu::browsePrgWidgetSelected:: selectedData.isDeleted(); the data was deleted; EXIT");
					return;
				}
				
				TreeControl treeControl  = (TreeControl)selectedData.getDataTree().getData();
				Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: treeControl.getId()==").append(treeControl.getId()).toString());
				Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: selectedData.getIsLink()==").append(selectedData.getIsLink()).toString());
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();

				// Runs on the UI thread. It sets _openJesTab when a JES tab should be opened once
				// control returns to the caller.
				class Job extends RunnableWithResult {
					private org.eclipse.swt.widgets.Tree _jesTree;
					private boolean _openJesTab;
					public org.eclipse.swt.widgets.Tree getTree(){
						return _jesTree;
					}
					public boolean  getOpenJesTab(){
						return _openJesTab;
					}
					public Job() {
						super();
					}
					public void run(){
						// A disposed tree item means the node's widget is gone; failing the job
						// makes the caller return before refreshing.
						if (selectedData.getTreeItem().isDisposed()) {
							setFailed(true);
							Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: selectedData.getTreeItem().isDisposed() == true; EXIT");
							
							return;
						}		
						Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: in tree default listener: clicked on browse source");
						_openJesTab = false;
						TreeData treeData = selectedData;
						Guilog.out_println(new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: in selection listener, browsing data of selected tree item: ").append(treeData).toString());

						if (treeData instanceof XMLData) {
							XMLData xmlData = (XMLData) treeData;
							// An XML node whose tab is already open is left as it is. Otherwise a
							// browser screen is created and the node is marked as having an open
							// tab.
							if (treeData.isTabOpen()) {
							} else {
								Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: create browse screen");
								Screen screen = new BrowserScreen(folder, treeData, pShell);
								screen.drawScreen();
								treeData.setBrowserScreen(screen);
								screen.setData(treeData);
								treeData.setTabStatus(true);
								screen.setScreenOpen(true);	
								// Edited items keep their edit color; only unedited ones take the
								// browse color. The parent is recolored only when magenta is given
								// and the parent is not already magenta.
								if (!xmlData.getItemEdited()) {
									xmlData.setItemBrowsed(true);
									if (dark_green_for_browse != null) {
										treeData.getTreeItem().setForeground(dark_green_for_browse);							
										TreeItem parentItem = treeData.getTreeItem().getParentItem();
										if (magenta != null) {
											if (! parentItem.getForeground().equals(magenta))  {
												parentItem.setForeground(dark_green_for_browse);
											}
										}
									} 

								}
							
							}
							return;

						}
						
						if (treeData instanceof InertJesTreeData) {
							_openJesTab = true;
							return;
						
						} else {
			
							// For a node whose tab is already open, only the JES context menu's
							// tree font is reset. A closed tab leads to opening the quick-search
							// tab.
							if (treeData.isTabOpen()) {
								Guilog.out_println("TreeContextMenu: browse JES Queue, tabOpen=true");
								if (treeData.getJes3BrowserScreen() != null) {
									Jes3ContextMenu jcontextMenu = treeData.getJes3BrowserScreen().getJes3PanelsDirector().getContextMenu();
									jcontextMenu.initTreeFont();
								}

							} else {
								Guilog.out_println("TreeContextMenu: browse JES Queue, tabOpen=false");
								if (!treeData.isTabOpen() && !(treeData instanceof InertJesTreeData) ) {
									_openJesTab = true;
									return;
									
								}

							}
						}
					}

				}
				Job job = new Job();
		        display.syncExec(job);
		        if (job.getFailed() ) {
		        	return;
		        }
		        
		        if (job.getOpenJesTab()) {
					// openQuickSearchTab takes the same lock again; Java monitors are reentrant,
					// so this thread does not block on itself.
					openQuickSearchTab(pShell, selectedData, contextMenu, true);
		        }
			}
			 
			// The refresh runs for every non-failed browse, including XML nodes whose tab was
			// already open.
			RefreshMainshellTree  refreshObj = new RefreshMainshellTree (dataTree, "RefreshInstance_TCM44"   );
			refreshObj.open(pShell);

		} catch (final RuntimeException ex) {			
			// Error reporting is sent to the UI thread because this method runs off it.
			display.syncExec(new Runnable() {
				public void run() {
					String msg = new StringBuilder("TreeContextMenu::browsePrgWidgetSelected:: Failed to open program.").append(System.lineSeparator()).append(System.lineSeparator()).toString();
					Guilog.out_println(new StringBuilder(msg).append(StackTrace.toString(ex)).toString());
					SysErrDialog eDialog = new SysErrDialog(ex);	
					eDialog.open(msg);
				}});

		} finally{
			// The shell is re-enabled only if the disable job actually disabled it, on every exit
			// path including early returns.
			if (disableJob.getDisabled()) {
				EnableJob enableJob = new EnableJob(pShell);

				display.syncExec(enableJob);
			}

		}
		Guilog.out_println("TreeContextMenu::browsePrgWidgetSelected:: EXIT");
	}


	public static void editPrgWidgetSelected(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, Color dark_magenta) {
		// Public entry starts at depth 0. With recursionLimit 1, a retrieved stub allows exactly
		// one retry on the replacement node.
		int recursionCnt = 0;
		editPrgWidgetSelected(parentShell, selectedData, contextMenu, dark_magenta, recursionCnt);
	}
	private static void editPrgWidgetSelected(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, final Color dark_magenta, int recursionCnt) {
		String prefixStr = "TreeContextMenu::editPrgWidgetSelected:: ";
		Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: ENTER");

		final int recursionLimit = 1;
		try {
			TreeItem selectedItem = null;
			synchronized (NodeFactory.getLockObj()) {
				if (selectedData.isDeleted()) {
					Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: selectedData.isDeleted(); EXIT");
					return;
				}

				if (parentShell == null) {
						parentShell = selectedData.getMainShell();
				}
				selectedItem = selectedData.getTreeItem();
			
			}
			Shell pShell = parentShell;


			// A folder node has its expansion toggled instead of being edited.
			if (selectedData instanceof FolderData) {
				NodeFactory.setExpanded(selectedData, !selectedData.getExpanded());
				return;
			}

			if (!(selectedData instanceof XMLData)) {
				String msg = "A directory was selected.  Please select a file to edit intead.";
				TroubleWidget.open(pShell, msg);
				return;
			}
			final TreeItem selectionX = selectedItem;
			final XMLData xmlData = (XMLData) selectedData;

			boolean dummyRetrieved = false;
			// A file already open for edit is not opened twice. When its editor window exists,
			// that window is brought forward, after a note if it is the binary or simple text
			// editor.
			if (xmlData.getIsOpenForEdit()) {
				OpenEditIface itemShell = xmlData.getItemShell();
				if (itemShell != null) {
					if (itemShell instanceof BinaryEditor) {
						String msg = new StringBuilder("File ").append(xmlData.getPathInTree()).append(System.lineSeparator()).
								append(System.lineSeparator()).append("is already opened as a binary file.  To edit it as a text file, please close it and then try again.").toString();
						TroubleWidget.open(pShell, msg);
					} else if (itemShell instanceof TextEditor) {
						String msg = new StringBuilder("File ").append(xmlData.getPathInTree()).append(System.lineSeparator()).
								append(System.lineSeparator()).append("is already opened with the simple text editor.  To edit it with the full editor, please close it and then try again.").toString();
						TroubleWidget.open(pShell, msg);

					} 
					ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
					forceActiveJob.run();
					return;

				} else {
					String msg = "The file is already open for edit by the simple text editor.";
					TroubleWidget.open(msg);
					return;
				}

			}


			final OpenWaitDialogJob openWaitDialogJob = new OpenWaitDialogJob(pShell, 2144, "Loading and Formatting File");
			try {
					
				// The wait dialog must be closed by the finally block below on every path,
				// including the early returns that follow.
				display.syncExec(openWaitDialogJob);
				if (openWaitDialogJob.getFailed()) {
					TroubleWidget.open(pShell, openWaitDialogJob.getMessage());

					return;
				}		

				
				
				// Editing continues only when dummyStubTest returns true.
				boolean isDummy = dummyStubTest(xmlData);

				if (!isDummy) {
					Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: dummyStubTest failed. EXIT");
					return;
				} 
				
				File xmlFile = selectedData.getFile();
				String xmlString = xmlFile.toString();
				String progName=Install.inputfileName(xmlString);
				
				String progDir = Install.inputPathDrop(xmlString);
				progDir = Install.inputfileName(progDir);
				Guilog.out_println(new StringBuilder("TreeContextMenu:edit progDir=").append(progDir).toString());
				// Files in a directory named "history", compared ignoring case, skip the file-name
				// check.
				if (!progDir.equalsIgnoreCase("history")) {
					ValFileName valFile = new ValFileName();
					String eMsg = valFile.validateNameMsgoff(pShell, progName, 64);
					if (eMsg != null) {
						eMsg = new StringBuilder(eMsg).append("\n\nHint: Right click on file node -> Tools -> 'Rename Files (remove spaces)' to change the name.").toString();
					
					
						TroubleWidget.open(eMsg);
						return;
					}
				}
				String warnmsg = FileExtension.verify(progName);
				// A non-null warning means the extension is not for the editor. FTP send/receive
				// logs go to the file manager, and all other files go to the system program.
				if (warnmsg!=null) {
					if (progName.endsWith(Install.ftpSendLog) || progName.endsWith(Install.ftpReceiveLog)) {
						openInFileManager(pShell, xmlString, "File List");
					} else {
						String msg = new StringBuilder("TreeContextMenu: Cannot invoke editor. ").append(warnmsg).append(".").append(System.lineSeparator()).append(System.lineSeparator()).append("Using 'System Open' instead.").toString();

						Guilog.out_println(msg);
						
						openWithProgram(pShell, selectedData, contextMenu);
						ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
						forceActiveJob.run();

						
					}
					return;
				}

				try {
					OpenEditPrg newShell = new OpenEditPrg(pShell, xmlData );
					
					// Runs when openForEdit succeeds. It colors the item dark magenta unless it
					// was disposed, and marks the data as edited.
					class TailJob extends RunnableWithResult {
						public void run() {
							if (selectionX != null && !selectionX.isDisposed() && dark_magenta != null) {
								selectionX.setForeground(dark_magenta);
							}
							xmlData.setItemEdited(true);
						}
					}
					TailJob job = new TailJob();
					OpenEditReturn openReturn = newShell.openForEdit(job);
					TreeItem treeItem = openReturn.treeItem;
					dummyRetrieved = openReturn.dummyRetrieved;
					
					
					
					// When a stub was retrieved, the node has been replaced. The open flag is
					// cleared, the type is refreshed, and the edit is retried on the context
					// menu's new selection, at most recursionLimit times.
					if (dummyRetrieved) {
						xmlData.setIsOpenForEdit(false);
						refacType(pShell, xmlData, contextMenu);
					
						TreeData newData = contextMenu.getSelectedData();
						if (recursionCnt < recursionLimit) {
							editPrgWidgetSelected(pShell, newData, contextMenu, dark_magenta, recursionCnt + 1);
						} else {
							String emsg = new StringBuilder("Open for edit failed. Recursion count exceeded maximum of ").append(recursionLimit).toString();
							
							TroubleWidget.open(pShell, emsg);
						}
					}

				} catch (CancelException e) {
				} catch (FtpException e) {
				} catch (BadFileException ex) {
					// String.valueOf turns a null exception message into the text "null" instead
					// of throwing.
					String msg = new StringBuilder(String.valueOf(ex.getMessage())).append(System.lineSeparator()).append(System.lineSeparator()).append("The file could not be opened as a text file.").toString();
					TroubleWidget.open(pShell, msg);

				}	
			} finally {
				// Closing in finally means the wait dialog never stays open after a return or an
				// exception.
				display.syncExec(new CloseWaitDialogJob(openWaitDialogJob.pwd));
			}
		} catch (final RuntimeException ex) {			
			display.syncExec(new Runnable() {
				public void run() {
					String msg = new StringBuilder("TreeContextMenu::editPrgWidgetSelected:: Failed to open program.").append(System.lineSeparator()).append(System.lineSeparator()).toString();
					Guilog.out_println(new StringBuilder(msg).append(StackTrace.toString(ex)).toString());
					SysErrDialog eDialog = new SysErrDialog(ex);
					eDialog.open(msg);

				}});
		}
		Guilog.out_println("TreeContextMenu::editPrgWidgetSelected:: EXIT");
	}

	

}
