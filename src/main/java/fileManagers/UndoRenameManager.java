package fileManagers;

import commits.CommitPrgChanges;

import dialogues.ButtonSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.ParsePasteMemo;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import treeData.TreeData;

/**
 * Undoes file renames in one directory from its undo-rename history, and moves each undone record
 * to the redo history. Names of restored files collect in selectionsVector so they can be selected
 * after the tree refresh.
 */
public class UndoRenameManager
{	static final private String _classStr = "UndoRenameManager";
	private Shell g_parent = null;
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();
	final private ArrayList<String> selectionsVector = new ArrayList<String>();
	private Tree _swtTree;
	private miraTro.Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _renameNode;
	private ArrayList<TreeData> _childList;
	
	// ------------------------------------------------------------------------------
	
	public void undoRenameMultiFile(Shell shell, TreeData renameData, String undo_rename)
	{			
		String prefixStr = _classStr + "::undoRenameMultiFile:: ";	//debug only

		// The tree, node and child list are captured under the NodeFactory lock. The refresh at
		// the end then works on the same tree even though the dialog runs outside the lock.
		synchronized(NodeFactory.getLockObj()){// begin synchronized block
			// The file we right-clicked on may have been deleted by a recursive operation on the tree:
			if(renameData.isDeleted()){ Guilog.out_println(prefixStr + "renameData.isDeleted() == true; EXIT"); return; }
			
			if(OpenForEditTest.doTest(renameData)){ return; }	// Test if file is open in SEd //	return -> test-true
			
			// Save these values for start of refresh tree section
			_swtTree 	 =  renameData.getTree();
			_dataTree 	 =  renameData.getDataTree();
			_renameNode  =  renameData.getTreeNode();
			_childList   = NodeFactory.getChildList(renameData);
			if(OpenForEditTest.doTest(renameData)){ return; }	// Test if file is open in SEd //	return -> test-true
		}// end synchronized block
		g_parent = shell;	
		
		// Get history files for this directory
		String undo_renameDir = renameData.getFullPath();	
		File undoHistory = Install.getUndoRenameLog(undo_renameDir);
		
		// Refresh from archive AND purge any deleted files from archive
		if (refreshFromArchivePurge(undoHistory.toString())) { } else { return; }
	
		// prepare temporary files for screen display
		String undo_logTemp = undoHistory + ".temp2";
		File undo_logTempFile = new File(undo_logTemp);
		undo_logTempFile.deleteOnExit();	// Delete temp file when GUI is terminated
		
		HistoryFileManager fileManager = new HistoryFileManager();
		// Load array with file names for screen display
		String[] history_list = fileManager.loadFileStringArray(g_parent, undoHistory.toString(), true, false);
		// tempList runs parallel to history_list. Only records of exactly five words fill their
		// entry with the file name of word 3, and other entries stay null.
		String[] tempList = new String [history_list.length]; // store short names for display
		for (int i = 0; i < history_list.length; i++) {
			// split off file names
			ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
			if (my_list.size() == 5) {
				tempList[i] = Install.inputfileName(my_list.get(3));
			}
		}
		FileService.copyBufferToFile(tempList, undo_logTempFile);
		
		boolean update = true;
		boolean verify = false;
		boolean archive = false;
		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(g_parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, update, verify, archive,
				"Undo rename selection screen");
		// Returns false on Cancel. Otherwise the selection is read back from undo_logTemp.
		boolean undo_on = selectionDialog.openAddOff(undo_logTemp);
		if (!undo_on) { // user has selected 'Cancel'
			// Both files are deleted here ONLY, on cancel. Other cases undeleted file is sent to 'adjustArchive'
			undoHistory.delete();
			undo_logTempFile.delete();
			return;
		}
		String[] undoList = fileManager.loadFileStringArray(g_parent, undo_logTemp, true, false);
		// Delete temp file now since it is no longer needed
		undo_logTempFile.delete();
		
		if (undoList.length <= 0) {
			TroubleWidget.open("Program selection list is empty, 'Undo Rename' terminated");
			undoHistory.delete();
			return;
		}
		// -----------------------------------------------------------------------------------------------
		// Undo the rename of every child whose name appears in the selection list
		for(TreeData elem: _childList) {
			String fullPath = elem.getFullPath();
			for( int jj = 0; jj < undoList.length; jj++) {
				if( fullPath.endsWith(File.separator + undoList[jj])) {
					undoRenameSingle(elem, fullPath);
					break;		
				}
			}
		}
		File redoHistory = Install.getRedoRenameLog(undo_renameDir);
		String emsg = "";
		// Both archive adjustments run even if the first throws. Their messages are collected and
		// shown together in one dialog.
		try { adjustArchive(undoHistory, true);  } catch (IOException ex) { emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator(); }
		try { adjustArchive(redoHistory, false); } catch (IOException ex) { emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator(); }
		if (emsg.length() > 0) {
			TroubleWidget.open(_classStr + "::undoRenameMultiFile:: IOExceptions found during archiving." + System.lineSeparator() + System.lineSeparator() + emsg);
		}
	
		// The tree is rebuilt first, then the names gathered by undoRenameSingle are selected. If
		// the clicked node was deleted, selection is skipped.
		synchronized(NodeFactory.getLockObj()){// begin synchronized block
			RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_20");
			refresh.open(g_parent);
			if (renameData.isDeleted() == true) { Guilog.out_println(prefixStr + "before refresh; renameData.isDeleted() == true; EXIT"); return;}
			// Select the tree item with the supplied String.
			if ((selectionsVector != null) && (!selectionsVector.isEmpty())) { TreeContextMenu.selectTreeItemList(_swtTree, renameData, selectionsVector);}
		}// end synchronized block
		
		return;
}
	// ------------------------------------------------------------------------------
	
	public void undoRenameSingleFile(Shell shell, TreeData selectedData, String undo_rename)
	{	/*------------------------------------------------------------------------------------
		 * undo_rename - full path of the file whose rename is undone
		 */
		g_parent = shell;	// initialize for local use // Required
		
		if(OpenForEditTest.doTest(selectedData)){ return; }	// Test if file is open in SEd //	return -> test-true
			
		// Get history files for this directory		
		String undo_renameDir = Install.inputPathDrop(undo_rename);
		File undoHistory = Install.getUndoRenameLog(undo_renameDir);
		File redoHistory = Install.getRedoRenameLog(undo_renameDir);
		
		// Refresh from archive AND purge any deleted files from archive
		if (refreshFromArchivePurge(undoHistory.toString()) == true) { } else { return; }  	
		
		undoRenameSingle(selectedData, undo_rename);
		
		// History files are sent to archiveManager.adjustArchive()
		String emsg = "";
		try { adjustArchive(undoHistory, true);  } catch (IOException ex) { emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator(); }
		try { adjustArchive(redoHistory, false); } catch (IOException ex) { emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator(); }
		if (emsg.length() > 0) {
			TroubleWidget.open(_classStr + "::undoRenameSingleFile:: IOExceptions found during archiving." + System.lineSeparator() + System.lineSeparator() + emsg);
		}
		
		return;
	}// undoRenameSingleFile
	
	// ------------------------------------------------------------------------------
	//
	public void undoRenameSingle(TreeData selectedData, String undo_rename)
	{	/*
		 * undo_rename = full path of the file used to locate the Undo/Redo history files
		 * Finds the history record for the file, renames it back and moves the record to redo history.
		 */
		new File(undo_rename);
		String undo_renameDir = Install.inputPathDrop(undo_rename);
		String undo_file = Install.inputfileName(undo_rename);

		File undoHistory = Install.getUndoRenameLog(undo_renameDir);
		
		HistoryFileManager fileManager = new HistoryFileManager();
		String[] templist = fileManager.loadFileStringArray(g_parent, undoHistory.toString(),true,false);
		// With no history, or an empty one, there is nothing to undo.
		if (templist == null) { return;}
		// if we have a real file for 'undoHistory' but its empty then return
		if (templist.length == 0) { return;}

		// if history exists then find string in it
		String option1 = ""; 
		String option2 = "";
		// The loop does not stop at the first match, so every record for the same file name is
		// processed in order. templist is read once, so removeHistory changes the file but not
		// this array.
		for (int i = 0; i < templist.length; i++) {
			
			ArrayList<String> list = ParsePasteMemo.parseWords(templist[i]); // split on space delimiters
			if (list.size() != 5) {
				// Report corrupted record
				TroubleWidget.open(_classStr + ": History record is corrupted: record=" + templist[i]);
			}
			else if (list.get(3).endsWith(File.separator + undo_file)) {

				/*	each history record has five words delimited with spaces. 
				 */
				// Split options off the first word, e.g. "renam" and "repl" from "renamrepl"
				String temp0 = list.get(0);
				option1 = temp0.substring(0, 5);
				option2 = temp0.substring(5, temp0.length());
				
				temp0 = Install.removePercentHome(list.get(1)); 
				// Word 1 of the record is the name to restore and word 3 is the current name.
				// removePercentHome turns the stored form of each into a real path.
				File temp_renameToFile = new File(temp0);
				temp0 = Install.removePercentHome(list.get(3)); 
				File temp_renameFromFile = new File(temp0);
				
				// Abort if a file with the original name already exists
				if (temp_renameToFile.exists()){
					// The rename back is refused when a file with the restored name already
					// exists, so that file is never overwritten. The record stays in undo history
					// and the remaining records are not processed.
					TroubleWidget.open (_classStr + ": file exists in 'cut' directory, file=" + temp_renameToFile.toString() + ".\n" + "Undo rename ignored.");
					return;
				}
				// Get encoding file names
				File old_encodingFile = new File(Install.getEncodingFile(temp_renameFromFile));
				// Each file has a companion encoding file. After the rename, the current name's
				// encoding file is moved onto the restored name, replacing any encoding file
				// already there.
				File new_encodingFile = new File(Install.getEncodingFile(temp_renameToFile));
				
 				// renameTo returns false on failure. The history record then stays in undo
 				// history, and no archive, encoding or selection change is made for it.
 				boolean renamed = temp_renameFromFile.renameTo(temp_renameToFile);
  				if (renamed) {
  					// Replacement records: restore the replaced file from archive and remove it from
  					// archive. This comes before renameArchive, which would otherwise move its archive
  					// copy to the restored name.
  					if (option2.equals("repl")) {
  						// For "repl" records, the file is first restored from archive without
  						// purging and its archive entries are then removed.
  						refreshFromArchiveNopurge(temp_renameFromFile.toString());
  						// Remove archive files and update directory of files that ARE in archive:
  						CommitPrgChanges commitArchive = new CommitPrgChanges();
  						commitArchive.archiveRemove(g_parent, temp_renameFromFile);
  					}
  					// The file's archive entries follow it to the restored name.
  					TreeContextMenu.renameArchive(g_parent, temp_renameFromFile, temp_renameToFile, null);
  					
  					// Replace the encoding file of the restored name with the old one
  					new_encodingFile.delete();
  					old_encodingFile.renameTo(new_encodingFile);
  					// Delete history from undo history
  					fileManager.removeHistory(g_parent, undoHistory, templist[i]);
  					// Add name to vector that is Used to refresh
  					// display after we're done with loop
  					selectionsVector.add(temp_renameToFile.getName());
   					// Update redo history with a replay of this transaction
 					File redoHistory = Install.getRedoRenameLog(undo_renameDir); 
					
 					// The record is copied unchanged into redo history so the same rename can be
 					// replayed.
 					temp0 = templist[i];
 					fileManager.updateHistory(g_parent, redoHistory, temp0, 0, false);
  				}
			}// 'else' ending history record check
		}// for i statement
	}// undoRenameSingle
	
	// ------------------------------------------------------------------------------
	//
	public void adjustArchive(File archiveFile, boolean replace) throws IOException {
 		// The archive is adjusted before the history file is scheduled for deletion on exit. If
 		// adjustArchive throws, the deletion is not scheduled.
 		archiveManager.adjustArchive(g_parent, archiveFile, replace);
 		
 		archiveManager.deleteOnExit(g_parent, archiveFile);

		return;
	}	
	
	// ------------------------------------------------------------------------------
	//
	public boolean refreshFromArchivePurge(String selPath){
		// A purge refresh also drops archive entries of files that were deleted.
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		boolean purgeFlag = true; 
		return (refreshArchive.refreshFromArchive(g_parent, selPath, purgeFlag));
	}// 
	
	// ------------------------------------------------------------------------------
	//
	public boolean refreshFromArchiveNopurge(String selPath){
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		boolean purgeFlag = false; 
		return (refreshArchive.refreshFromArchive(g_parent, selPath, purgeFlag));
	}// 
	
}
