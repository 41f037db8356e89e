package menus;
import dialogues.CloseDialogSpecific;
import dialogues.DeleteDialogSpecific;
import dialogues.FileCompareDialog;
import dialogues.ImportFileDialog;
import dialogues.YesNoDialog;
import fileManagers.CompareFileManager;
import fileManagers.RedoRenameManager;
import fileManagers.RenameFileManager;
import fileManagers.UndoRenameManager;

import java.io.File;
import java.util.ArrayList;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.FileService;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import screens.SortFileScreen;
import treeData.TreeData;
import treeData.XMLData;

/** <font size="+1">
 *  This class receives commands from the Main Shell File Tree and Source Code Tree to operate on files and directories.</p>
*
*<font size="-1">
*
*/
@SuppressWarnings("unused")
public class TreeContextMenu extends ContextMenuIface {
	
	private MenuItem renameFiles;
	private MenuItem repairFileNames;
	private MenuItem undoRenameFiles;
	private MenuItem redoRenameFiles;
	private MenuItem copyFile;
	private MenuItem pasteFile;
	
	/**
	 * This field must be set before deleteProgram runs. That method calls display.syncExec
	 * directly, and a null display throws a NullPointerException there.
	 */
	static Display display;

	/** Developer note: returns true on deleted successfully. 
	 *                  returns false when there is nothing to delete and leaves current tree item undisturbed.
	 * @param parentShell
	 * @param selectedData
	 * @param contextMenu
	 * @return true on item deleted, false when there is nothing to delete.
	 */
	public static boolean deleteProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::deleteProgram:: ";
		
		Guilog.out_println(prefixStr + "ENTER");
		boolean return_code = false;

		// fall back to the main shell when no shell was passed in
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}

		final Shell pShell = parentShell;    // allows the display thread to run (it must be final)

		
		   // Get NextItem To Select.
			Guilog.out_println(prefixStr + "selectedData=" + selectedData.toStringDebug());
			
		// The next item to select is worked out on the UI thread before anything is removed, while
		// the node still has its siblings and parent. If that lookup fails, the method returns
		// false and nothing is deleted.
		GetNextItemBeforeDelJob getNextItemJob = new GetNextItemBeforeDelJob(selectedData);
		display.syncExec(getNextItemJob);
		
		if(getNextItemJob.getFailed()) {
			Guilog.out_println(getNextItemJob.getMessage());
			return return_code;
		}
		
		// else do the work ...
		
		// Item after delete to select is set up by getNextItemJob()
        SelectItemAfterDelJob selectItemJob = new SelectItemAfterDelJob(selectedData.getDataTree(), getNextItemJob.getNextDataList(), contextMenu);
		
		// select the items and expand parent node only choose one ?? last one chosen??
		// TODO: truly multiple select needs to be implemented.
		
		if (selectedData instanceof XMLData) {
			XMLData xmlData = ((XMLData)selectedData);
			// A file that is open for edit is never deleted. The method shows the message, marks
			// the item forced-active and returns false.
			if (xmlData.getIsOpenForEdit()) {
				String msg = "File " + xmlData.getPathInTree() + System.lineSeparator()
				+ System.lineSeparator()+
				                "is already open. Please close it before attempting to delete the file.";
				TroubleWidget.open(pShell, msg);
				// Forced Active gives a visual indication as to the file delete problem.
				pShell.getDisplay().syncExec(new ForceActiveJob(xmlData));
				
				// the delete was not allowed 
			} else {
				
				// Now it is safe to allow the delete ..
				TreeNode<TreeData> parentNode = selectedData.getTreeNode().getParent();
				final DeleteDialogSpecific delDialog = new DeleteDialogSpecific(pShell);

        		delDialog.open(selectedData);
				// The parent node is captured before deleteClicked so it can still be handed to
				// the refresh after the selected node is gone.
				if (delDialog.getConfirmSelected()) {
					delDialog.deleteClicked(pShell, selectedData);
					// The refresh is given no item to select. The item found before the delete is
					// selected afterwards by selectItemJob, and running it after the refresh makes
					// it act on the rebuilt tree.
					refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), parentNode, null, contextMenu, false);
					return_code = true;
					// select the items and expand parent node only choose one ?? last one chosen??
					pShell.getDisplay().syncExec(selectItemJob);
				}
				
				Guilog.out_println("TreeContextMenu:: delDialog returned from open.");
			} 
			} else {
			// file or directory is a sublevel of root directory:
			// only a ~tempPDS folder may be deleted here
				int level = selectedData.getPathInTreeNodes().size();
				// A level above one means the item sits below a top-level tree directory. At that
				// depth only a folder whose path ends in separator plus "~tempPDS" may be deleted.
				// The separator keeps a name like "x~tempPDS" from matching.
				if (level > 1) {
					
					if (selectedData.getFullPath().endsWith(File.separator + "~tempPDS")) {
						File file = new File( selectedData.getFullPath() );

			        	int style = SWT.NONE;
			        	String title = "Select Option";
			            String msg = "Caution! This operation cannot be undone.\n\n" +
			                       "Do you really want to delete the '" + selectedData.getFullPath() + "' folder.";
			            YesNoDialog dialog = new YesNoDialog(display,
			        			pShell, style, title, msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);

			        	dialog.open( );
			        	if( dialog.getHitYes())
			        	{
							FileService.recursiveDeleteDirs(file);
							// Only the last element of the deleted folder's path is passed to the
							// refresh, together with the parent node.
							TreePath fileTreePath = new TreePath(selectedData.getFullPath(), File.separator);
							refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), 
									             selectedData.getTreeNode().getParent(), fileTreePath.getLast(), contextMenu, false);
			        	}
						// This branch returns true once the Yes/No dialog has closed, whether or
						// not Yes was chosen.
						return_code = true;
						return return_code;
					}
					// file or directory is sublevel of root directory
					String msg = "Sub-Directory delete is not supported.\n\nClick on: File -> System Open, then use System Explorer to do the delete.";
					TroubleWidget.open(pShell, msg);
					return return_code;
				}
			
				// selected data is a directory at the top of the Tree.
				
				File selectedFile = new File( selectedData.getFullPath() );
				
				if (selectedFile != null) {
					// A top-level directory is only removed from the tree, never from disk. On
					// this path return_code is not changed, so the method returns false even after
					// Confirm Close.
					String msg = "\n\nDirectory delete is not supported.\n\n" +
							"Click on: File -> System Open, then use System Explorer to do the delete.\n\n" + 
		                    "Select 'Confirm Close' on the next dialog to remove this directory from the Tree. ";
					TroubleWidget.open(pShell, msg);
					
					CloseDialogSpecific closeDialog = new CloseDialogSpecific(pShell);

        			closeDialog.open(selectedData);
					if (closeDialog.getConfirmSelected()) {
						CloseDialogSpecific.closeClicked(pShell, selectedData);
						
						// select the items and expand parent node only choose one ?? last one chosen??
						Guilog.out_println(prefixStr + "clearing inserted node list by calling treeControl.setInsertedNodeList(new ArrayList<TreeData>())");
						// The inserted-node list of the main files panel tree is cleared before
						// the saved next item is selected.
						RefreshMainshellTree.clearInsertedNodeList(
						      Install.mainFilesPanel.getDataTree());
						
						pShell.getDisplay().syncExec(selectItemJob);
					}
				}
			}
		
		Guilog.out_println("TreeContextMenu::deleteProgram:: EXIT");

			return return_code;
	}

	 /////////////////////////////////////////////////////////////////////////////////////////////////////////
	//--------------------------------------------------------------------------------------------------------
	//When Rename Files is selected, do the following:
	//---------------------------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void renameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::renameFiles:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   if( selectedData instanceof XMLData)
		   {	
			   // Rename is not offered for xml files.
			   return;
		   }
	   	   // The deleted check and the shell fallback run under the NodeFactory lock, so a
	   	   // concurrent delete cannot change selectedData between the two. The rename itself runs
	   	   // after the lock is released.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   // Generate and run the External File Rename Class.
		   RenameFileManager renameInterface = new RenameFileManager();
		   
		   renameInterface.rename(pShell, selectedData);

		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end rename files method

	   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  //-----------------------------------------------------------------------------------------------------------------
	  //When Repair File Names is selected, do the following:
	   //-----------------------------------------------------------------------------------------------------------------
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void repairFileNames (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::repairFileNames:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   if( selectedData instanceof XMLData)
		   {	
			   // Repair is not offered for xml files.
			   return;
		   }
	   	   // This uses the same locked check as renameFiles. A deleted item returns before any
	   	   // dialog opens.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   // Generate and run the External File Rename Class.	  
		   boolean remove_spaces = true;      // only remove spaces
		   RenameFileManager renameInterface = new RenameFileManager();
		   // Passing true to the rename overload limits the repair to removing spaces.
		   renameInterface.rename(pShell, selectedData, remove_spaces);

		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end repair file names method
	   
	   ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	  //-----------------------------------------------------------------------------------------------------------------
	  //When Redo Rename File is selected, do the following:
	  //------------------------------------------------------------------------------------------------------------------
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void redoRenameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {


		   final String prefixStr = "TreeContextMenu::redoRenameFiles:: ";
		   Guilog.out_println(prefixStr + "ENTER");


	   	   // Unlike rename, repair and undo, redo does not skip XMLData items. Only deleted items
	   	   // are filtered out here.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   RedoRenameManager redoManager = new RedoRenameManager();
		   // The selected item's full path is read again here, after the lock has been released.
		   redoManager.redoRenameMultiFile(pShell, selectedData, selectedData.getFullPath());
		   
		   Guilog.out_println(prefixStr + "EXIT");
		   
	   } // end redo rename file method
	
	
	  ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	 //-----------------------------------------------------------------------------------------------------------------
	 //When Undo Rename File is selected, do the following:
	 //------------------------------------------------------------------------------------------------------------------
	 ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		public static void undoRenameFiles (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
		   {


			   final String prefixStr = "TreeContextMenu::undoRenameFiles:: ";
			   Guilog.out_println(prefixStr + "ENTER");



			   if( selectedData instanceof XMLData)
			   {	
				   // Undo rename is not offered for xml files.
				   return;
			   }
		   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
				  	
					if (selectedData.isDeleted()){
						Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
						return;
					}

		   	 	  	if ( parentShell == null ) {
					   parentShell = selectedData.getMainShell();
		   	 	  	}
		   	   }

		   	   final Shell pShell = parentShell;

			   UndoRenameManager undoManager = new UndoRenameManager();
			   // Undo works on the selected item's full path and is only reached for non-XML items
			   // that are not deleted.
			   undoManager.undoRenameMultiFile(pShell, selectedData, selectedData.getFullPath());
			   
			   Guilog.out_println(prefixStr + "EXIT");
			   
		   } // end undo rename file method
	
	

	  /////////////////////////////////////////////////////////////////////////////////////////////////////////
	 //--------------------------------------------------------------------------------------------------------
	 //When Import and Paste is selected, do the following:
	 //---------------------------------------------------------------------------------------------------------
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static void importAndPaste(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {

		   final String prefixStr = "TreeContextMenu::importAndPaste:: ";
		   Guilog.out_println(prefixStr + "ENTER");

		   String fullPath = null;

		   if( selectedData instanceof XMLData)
		   {	
			   // Cannot paste into an xml file; the containing directory has to be selected.
			   return;
		   }
	   	   // The full path is read while the lock is held. The dialog below still calls
	   	   // getFullPath again outside the lock.
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

				// get data while synchronized
	   			fullPath = selectedData.getFullPath();


	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	   }

	   	   final Shell pShell = parentShell;

		   boolean from_only = true;
		   boolean from_fileEnabled = true;
		   ImportFileDialog importDialog = new ImportFileDialog (pShell, SWT.SHELL_TRIM, "Import File Dialog", from_only, from_fileEnabled);

		   // The dialog starts with the project folder plus a "?" placeholder as the source and
		   // the selected directory as the target. A null result means the dialog was cancelled,
		   // and nothing is copied or pasted.
		   String fromPath = importDialog.open(Install.projectFolder + File.separator + "?", selectedData.getFullPath(), "Import", Install.getFtpDialog());

		   if ( fromPath != null ) {
			    // The from External File or Internal file was selected. 
				TreeNode<TreeData> from_treeNode = importDialog.getFrom_treeNode();
				
				// A non-null tree node means the source was picked from the tree. In that case the
				// paste only runs if copyFile returns true.
				if ( from_treeNode != null ) {
					ArrayList<TreeData> selectedFromData = new ArrayList<TreeData>(1);
		    		selectedFromData.add(from_treeNode.getData());
		    		if (copyFile(pShell, selectedFromData, contextMenu)) {
		    			boolean importWidget = true;
			    		pasteFile(pShell, selectedData, contextMenu, importWidget, importDialog.getWildCard());
		    		}
				} else {
					// COPY FROM path and wildcard string where selected
					ArrayList<String> fileList = new ArrayList<String>(1);
					// Otherwise the typed path goes to copyExternalFile as a one-item list. The
					// dialog's wildcard is then passed to pasteFile in both branches.
					fileList.add(fromPath);
					copyExternalFile(pShell, fileList, contextMenu);
					boolean importWidget = true;
		    		pasteFile(pShell, selectedData, contextMenu,importWidget,  importDialog.getWildCard());
				}
				Guilog.out_println(prefixStr + "EXIT");
		   }
	   } // end import and paste method
	
	  ///////////////////////////////////////////////////////////////////////////////////////////
	 //--------------------------------------------------------------------------------------------------------
	 // Compare a local copy of the file selected in tree window with a new remote file.
	 //---------------------------------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////////
	public static void compareLocalToRemote(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	   {
		   final String prefixStr = "TreeContextMenu::compareLocalToRemote:: ";
		   Guilog.out_println(prefixStr + "ENTER");
	
		   final String titleText = "File Compare Local to Remote Results";
		   String fullPath = null;
		   boolean isOpenForEdit = false;
		   String pathInTree = null;
		   
		   // get data while synchronized
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}
				

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	 	  	fullPath = selectedData.getFullPath();
	   	  	    if( selectedData instanceof XMLData) {
	   	  	    	isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
	   	  	    }
	   	  	    pathInTree = selectedData.getPathInTree();
	   	   }
	   	   
	   	   final Shell pShell = parentShell;   

		  // This re-reads the path outside the lock. It is later overwritten with the dialog's
		  // new-side directory.
		  String compare_selPath = selectedData.getFullPath(); // may change
		  String compare_toPath;  // may change
		  File compareFile = null;

		  boolean old_only = true;
		  boolean time_stamp = false;
		  boolean new_default = true;

			  
			  if(!(selectedData instanceof XMLData)) {
			     // comparing directories.
				// prepare for Compare Open dialog
				 String tempPath = receiveMultiPdsCompare(pShell, selectedData, null); 

				 if  (tempPath == null) {
					 // some error halted the copy process.
					 Guilog.out_println(prefixStr + "receiveMultiPdsCompare returned null; EXIT");
					 return; 
				 }
				 
				 old_only = true;
				 time_stamp = false;
				 FileCompareDialog compareDialog = new FileCompareDialog (null,
						SWT.SHELL_TRIM, "Select Compare Options", old_only, time_stamp, new_default );
				 // The old side is fixed to the temporary directory with "*.*" and cannot be
				 // edited. The user only chooses the new side, which starts as the selected
				 // directory plus "*.*".
				 compareDialog.setDisableOldAndNew(true);
				 compareDialog.setDisabledOldDir(tempPath);
				 compareDialog.setDisabledOldFile("*.*");        // this compare multiple files one type
				 
				 compareDialog.open( compare_selPath + File.separator + "*.*", "Compare", Install.getFtpDialog());
				 compare_selPath = compareDialog.getnewDirName();
				 String newfile =  compareDialog.getnewFileName();
				 compare_toPath = compareDialog.getoldDirName();
				 String oldfile = compareDialog.getoldFileName();
				 

				 Guilog.out_println("TreeContextMenu:compareToPDS: a returning from compareDialog returned compare_toPath=" + compare_toPath);
				 Guilog.out_println("TreeContextMenu:compareToPDS: a returning from compareDialog returned compare_selPath=" + compare_selPath);
				 
				 // Either path being null is treated as a cancel. Nothing is compared and no
				 // result is opened.
				 if ( (compare_toPath != null) && (compare_selPath != null) ) {
					 
				
					compare_selPath = compare_selPath + File.separator + newfile;		 
					compare_toPath = compare_toPath + File.separator + oldfile;
								 
	
				 
				 Guilog.out_println("TreeContextMenu:compareToPDS: b returning from compareDialog returned compare_toPath=" + compare_toPath);
				 Guilog.out_println("TreeContextMenu:compareToPDS: b returning from compareDialog returned compare_selPath=" + compare_selPath);
	
				 CompareFileManager compareManager = new CompareFileManager(compareDialog);
		
				 // The tempPds filter is switched on only for the directory compare.
				 compareManager.setTempPdsFilter(true);  // extra filter used for tempPds
				 // compareDirectory takes the old (received) path first and the selected path
				 // second. compareFile below takes them in the opposite order.
				 compareFile = compareManager.compareDirectory(pShell, compare_toPath,
								compare_selPath, compareDialog.trimSpaces );
				 

				 // A null result file means there is nothing to show, so no file manager window
				 // opens.
				 if ( compareFile != null){
					 // the compare results were returned.
					 openInFileManager(pShell, compareFile.toString(), titleText);  
				 }
				
				 } else {
					 Guilog.out_println(prefixStr + "compare_toPath==" + compare_toPath + "  compare_selPath=" + compare_selPath + "; EXIT");
					 return;
				 }
				 
				 Guilog.out_println(prefixStr + "case (!selectedData instanceof XMLData); EXIT");
				 return;
			 
			  } else {
				 // a single file selected
				 
				 // prepare for file compare Open dialog 
				 String tempPath = receiveForPdsCompare(pShell, selectedData, null); 

				 if  (tempPath == null) {
					 // some error halted the copy process.
					 return;
				 }
				 
				 FileCompareDialog compareDialog = new FileCompareDialog (null,
						SWT.SHELL_TRIM, "Select Compare Options", old_only, time_stamp, new_default );
			   
				 compareDialog.setDisableOldAndNew(true);
				 // The temporary file path is split so the old side shows its directory and its
				 // file name separately. Both stay disabled.
				 compareDialog.setDisabledOldDir( Install.inputPathDrop(tempPath));
				 compareDialog.setDisabledOldFile(Install.inputfileName(tempPath));
				 
				 compareDialog.open(compare_selPath, "Compare", Install.getFtpDialog());
	
				 compare_toPath = compareDialog.getoldDirName();
				 String oldfile = compareDialog.getoldFileName();
				 
				 
				 if (compare_toPath == null ) {
					 Guilog.out_println(prefixStr + "compare_toPath==" + compare_toPath + "; EXIT");
					 return;				 
				 } else {
				    Guilog.out_println("TreeContextMenu:compareToPDS: returning from compareDialog returned compare_toPath=" + compare_toPath);
				 }
				 
				 // The compare needs both the old directory and the old file name. Either one
				 // being null ends the method without comparing.
				 if (oldfile == null ) {
					 Guilog.out_println(prefixStr + "oldfile==" + oldfile + "; EXIT");
					 return;				 
				 } else {
					 Guilog.out_println("TreeContextMenu:compareToPDS: returning from compareDialog returned newfile=" + oldfile);
				 }
				 
				 // For example, directory "/tmp/x" and file "a.txt" give "/tmp/x/a.txt" as the old
				 // side of the compare.
				 compare_toPath = compare_toPath + File.separator + oldfile;
			 
				 CompareFileManager compareManager = new CompareFileManager(compareDialog);
			 
				 compareFile = compareManager.compareFile(pShell, compare_selPath,
																compare_toPath, compareDialog.trimSpaces);
				 if ( compareFile != null){
					 // the compare results were returned.
					 openInFileManager(pShell, compareFile.toString(), titleText);  
				 }
			  }
	   Guilog.out_println(prefixStr + "EXIT");
		} // end compare file method
	
	 ///////////////////////////////////////////////////////////////////////////////////////////
	//--------------------------------------------------------------------------------------------------------
	// Compare the time stamps of the local copy of the selected directory with the remote files.
	//---------------------------------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////////
	public static void compareTimeLocalToRemote(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder i_folder)
	   {
		   final String prefixStr = "TreeContextMenu::compareTimeLocalToRemote:: ";
		   Guilog.out_println(prefixStr + "ENTER");
	
		   String fullPath = null;
		   boolean isOpenForEdit = false;
		   String pathInTree = null;
		   
		   // get data while synchronized
	   	   synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...			  
			  	
				if (selectedData.isDeleted()){
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}
				

	   	 	  	if ( parentShell == null ) {
				   parentShell = selectedData.getMainShell();
	   	 	  	}
	   	 	  	fullPath = selectedData.getFullPath();
	   	  	    if( selectedData instanceof XMLData) {
	   	  	    	isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
	   	  	    }
	   	  	    pathInTree = selectedData.getPathInTree();
	   	   }
	   	   
	   	   final Shell pShell = parentShell;   

		  String compare_selPath = selectedData.getFullPath();

		  boolean old_only = true;
		  boolean time_stamp = false;
		  boolean new_default = true;

			  
			  // Only directories are handled. For an XMLData item the method logs EXIT and does
			  // nothing else.
			  if(!(selectedData instanceof XMLData)) {
			     // comparing directories.

				 String compareOutcome = receiveMultiTimeStampPdsCompare(pShell, selectedData, null, i_folder );
				 // A null outcome from the time-stamp compare only ends the method early. The
				 // trailing EXIT log is then skipped.
				 if (compareOutcome == null) {
					 Guilog.out_println(prefixStr + "compareOutcome == null.");
					 return;
				 } 

			  }
		  
			Guilog.out_println(prefixStr + "EXIT");
		} // end compareTimeLocalToRemote method

		// TESTING THE GENERATION OF A SINGLE TREE
		public static void testGenerateSingleTree(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu,
				CTabFolder i_folder) {
			final String prefixStr = "TreeContextMenu::testGenerateSingleTree:: ";
			Guilog.out_println(prefixStr + "ENTER");

			String fullPath = null;
			boolean isOpenForEdit = false;
			String pathInTree = null;

			// get data while synchronized
			synchronized (NodeFactory.getLockObj()) { // is the selectedData instance being changed ...

				if (selectedData.isDeleted()) {
					Guilog.out_println(prefixStr + "selectedData.isDeleted(); EXIT");
					return;
				}

				if (parentShell == null) {
					parentShell = selectedData.getMainShell();
				}
				fullPath = selectedData.getFullPath();
				if (selectedData instanceof XMLData) {
					isOpenForEdit = ((XMLData) selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}

			final Shell pShell = parentShell;

			String compare_selPath = selectedData.getFullPath();

			boolean old_only = true;
			boolean time_stamp = false;
			boolean new_default = true;

			// As in the time-stamp compare, a single tree is only generated for a directory. A
			// file selection does nothing.
			if (!(selectedData instanceof XMLData)) {
				// generate the tree of the selected directory

				String compareOutcome = generateSingleTree(pShell, selectedData, null, i_folder);
				// A null outcome only skips the trailing EXIT log line.
				if (compareOutcome == null) {
					Guilog.out_println(prefixStr + "compareOutcome == null.");
					return;
				}

			}

			Guilog.out_println(prefixStr + "EXIT");
		} // end testGenerateSingleTree method

/////////////////////////////////////////////////////////////////////////////////////////
	   //-------------------------------------------------------------------------------
	  //When Sort Program is selected, do the following:
	   //--------------------------------------------------------------------------------
	///////////////////////////////////////////////////////////////////////////////////////

   public static void sortProgram (Shell parentShell, TreeData selectedData,ContextMenuIface contextMenu)
   {
	   final String product = "IBM Migration Utility Explorer Version 3.1(64bit)";
	   SortFileScreen sort = new SortFileScreen(null, product + " Sort File Text Screen");  
	   // The sort screen opens on the selected item's full path. This method never checks whether
	   // the item is deleted or whether a shell was passed in.
	   sort.open( selectedData.getFullPath() );
   
   }
}
