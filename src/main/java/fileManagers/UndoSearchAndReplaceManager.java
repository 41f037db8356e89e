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
 * Undoes search-and-replace edits in one directory by restoring files from archive and moving each
 * record to redo history. changed_files counts restorations over the life of this instance and is
 * not reset between calls.
 */
public class UndoSearchAndReplaceManager
{	static final private String _classStr = "UndoSearchAndReplaceManager";
	private Shell g_parent = null;
	private int changed_files = 0;
	private AdjustArchiveManager archiveManager = new AdjustArchiveManager();
	final private ArrayList<String> selectionsVector = new ArrayList<String>();
	private Tree _swtTree;
	private miraTro.Tree<TreeData> _dataTree;
	private TreeNode<TreeData> _searchNode;
	private ArrayList<TreeData> _childList;
	
// ------------------------------------------------------------------------------
	
public void undoReplaceMultiFile(Shell shell, TreeData searchData, String undo_replace)
{		
	String prefixStr = _classStr + "::undoReplaceMultiFile:: ";	//debug 
	// The tree, node and child list are captured under the NodeFactory lock. The closing refresh
	// then works on the same tree even though the dialog runs outside the lock.
	synchronized(NodeFactory.getLockObj()){// begin synchronized block
		// The file we right-clicked on may have been deleted by a recursive operation on the tree:
		if(searchData.isDeleted()){ Guilog.out_println(prefixStr + "searchData.isDeleted() == true; EXIT"); return; }
		
		if(OpenForEditTest.doTest(searchData)){ return; }	// Test if file is open in SEd //	return -> test-true
		
		// Save these values for start of refresh tree section
		_swtTree 	 =  searchData.getTree();
		_dataTree	 =  searchData.getDataTree();
		_searchNode  =  searchData.getTreeNode();
		_childList   = NodeFactory.getChildList(searchData);
		if(OpenForEditTest.doTest(searchData)){ return; }	// Test if file is open in SEd //	return -> test-true
	}// end synchronized block
	g_parent = shell;
	
	// Get history files for this directory
	String undo_replaceDir = searchData.getFullPath();	
	File undoHistory = Install.getUndoReplaceLog(undo_replaceDir);
	
	// Refresh from archive AND purge any deleted files from archive
	if (refreshFromArchivePurge(undoHistory.toString())) { } else { return; }
	
	// prepare temporary files for screen display
	String undo_logTemp = undoHistory + ".temp2";
	File undo_logTempFile = new File(undo_logTemp);
	undo_logTempFile.deleteOnExit();	// Delete temp file when GUI is terminated
	
	HistoryFileManager fileManager = new HistoryFileManager();
	// Load array with file names for screen display
	String[] history_list = fileManager.loadFileStringArray(g_parent, undoHistory.toString(), true, false);
	// tempList runs parallel to history_list. Records of three or more words fill their entry with
	// the file name of word 1, and shorter records leave it null.
	String[] tempList = new String [history_list.length]; // store short names for display
	for (int i = 0; i < history_list.length; i++) {
		// split off file names
		ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
		if (my_list.size() >= 3) {
			tempList[i] = Install.inputfileName(my_list.get(1));
		}
	}
	FileService.copyBufferToFile(tempList, undo_logTempFile);
	
	boolean update = true;
	boolean verify = false;
	boolean archive = false;
	ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(g_parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, update, verify, archive,
			"Undo replace selection screen");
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
	// Undo the replace of every child whose name appears in the selection list
	for(TreeData elem: _childList) {
		String fullPath = elem.getFullPath();
		for( int jj = 0; jj < undoList.length; jj++) {
			// A child matches only on the whole file name, because the separator is part of the
			// suffix. The break undoes each child at most once.
			if( fullPath.endsWith(File.separator + undoList[jj])) {
				undoReplaceSingle(elem, fullPath);
				break;		
			}
		}
	}
	File redoHistory = Install.getRedoReplaceLog(undo_replaceDir);
	String emsg = "";
	// Both archive adjustments run even if the first throws. Their messages are collected and
	// shown together.
	try { adjustArchive(undoHistory, true);  } catch (IOException ex) { emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator(); }
	try { adjustArchive(redoHistory, false); } catch (IOException ex) { emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator(); }
	if (emsg.length() > 0) {
		TroubleWidget.open(_classStr + "::undoReplaceMultiFile:: IOExceptions found during archiving." + System.lineSeparator() + System.lineSeparator() + emsg);
	}

		// The tree is rebuilt first, then the restored names are selected. If the clicked node was
		// deleted, selection is skipped.
		synchronized(NodeFactory.getLockObj()){// begin synchronized block
		RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_21");
		refresh.open(g_parent);
		if (searchData.isDeleted() == true) 
		{ Guilog.out_println(prefixStr + "before refresh; searchData.isDeleted() == true; EXIT"); return;}
		// Select the tree item with the supplied String.
		if ((selectionsVector != null) && (!selectionsVector.isEmpty())) 
		{ TreeContextMenu.selectTreeItemList(_swtTree, searchData, selectionsVector); }
	}// end synchronized block
	
	// The count includes every file restored by this instance, including earlier calls.
	TroubleWidget.open(_classStr + ": Nuber of files restored=" + changed_files);
}
// ------------------------------------------------------------------------------
	
public void undoReplaceSingleFile(Shell shell, TreeData selectedData, String undo_replace)
{	/*------------------------------------------------------------------------------------
	 * undo_replace - full path of the file to be restored from undoHistory
	 */
	g_parent = shell;	// initialize for local use // Required
	
	if(OpenForEditTest.doTest(selectedData)){ return; }	// Test if file is open in SEd //	return -> test-true
		
		// Get history files for this directory		
	String undo_replaceDir = Install.inputPathDrop(undo_replace);
	File undoHistory = Install.getUndoReplaceLog(undo_replaceDir);
	File redoHistory = Install.getRedoReplaceLog(undo_replaceDir);
	
	// Refresh from archive AND purge any deleted files from archive
	if (refreshFromArchivePurge(undoHistory.toString()) == true) { } else { return; }  	
	
	undoReplaceSingle(selectedData, undo_replace);
	
	// History files are sent to archiveManager.adjustArchive()
	String emsg = "";
	try { adjustArchive(undoHistory, true);  } catch (IOException ex) { emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator(); }
	try { adjustArchive(redoHistory, false); } catch (IOException ex) { emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator(); }
	if (emsg.length() > 0) {
		TroubleWidget.open("UndoRenameManager::undoReplaceSingleFile:: IOExceptions found during archiving." + System.lineSeparator() + System.lineSeparator() + emsg);
	}
	
	return;
}// undoReplaceSingleFile

// ------------------------------------------------------------------------------
//
public void undoReplaceSingle(TreeData selectedData, String undo_replace)
{	/*
	 * undo_replace = full path of the file used to locate the Undo/Redo history files
	 * Finds the history record for the file, restores it from archive and moves the record to redo history.
	 */
	new File(undo_replace);
	String undo_replaceDir = Install.inputPathDrop(undo_replace);
	String undo_file = Install.inputfileName(undo_replace);

	File undoHistory = Install.getUndoReplaceLog(undo_replaceDir);
	
	HistoryFileManager fileManager = new HistoryFileManager();
	String[] templist = fileManager.loadFileStringArray(g_parent, undoHistory.toString(),true,false);
	// With no history, or an empty one, there is nothing to restore.
	if (templist == null) { return;}
	// if we have a real file for 'undoHistory' but its empty then return
	if (templist.length == 0) { return;}

	// if history exists then find string in it
	String option1 = ""; 
	String option2 = "";
	for (int i = 0; i < templist.length; i++) {
		
		ArrayList<String> list = ParsePasteMemo.parseWords(templist[i]); // split on space delimiters
		// A record with fewer than three words is reported and skipped, and the loop goes on with
		// the next record.
		if (list.size() < 3) {
			// Report corrupted record
			TroubleWidget.open(_classStr + ": History record is corrupted: record=" + templist[i]);
		}
		else if (list.get(1).endsWith(File.separator + undo_file)) {

			/*	each history record has at least three words delimited with spaces. 
			 */
			// Split options off the record
			String temp = templist[i];
			option1 = temp.substring(0, 4);
			option2 = temp.substring(4, 8);
			
			temp = Install.removePercentHome(list.get(1)); 
			File temp_replaceFile = new File(temp);
			
			boolean restored = false;
			// A no-purge refresh restores the file from archive. The archive copy is removed, the
			// count raised and the record moved to redo only when the restore succeeds.
			restored = refreshFromArchiveNopurge(temp_replaceFile.toString());
			if (restored) {
				// Remove archive files and update directory of files that ARE in archive:
				CommitPrgChanges commitArchive = new CommitPrgChanges();
	 			commitArchive.archiveRemove(g_parent, temp_replaceFile);
				// Add name to vector that is Used to refresh
				// display after we're done with loop
				selectionsVector.add(temp_replaceFile.getName());
				changed_files++;
				// Delete history from undo history
				fileManager.removeHistory(g_parent, undoHistory, templist[i]);
				
				// Update redo history with a replay of this transaction
				File redoHistory = Install.getRedoReplaceLog(undo_replaceDir); 
				
				temp = templist[i];
				// The record is appended unchanged to redo history so the same replace can be
				// replayed.
				fileManager.updateHistory(g_parent, redoHistory, temp, 0, false);
			}			


		}// 'else' ending history record check
	}// for i statement
}// undoReplaceSingle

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
	RefreshFromArchive refreshArchive = new RefreshFromArchive();
	boolean purgeFlag = true; 
	return (refreshArchive.refreshFromArchive(g_parent, selPath, purgeFlag));
}// 

// ------------------------------------------------------------------------------
//
public boolean refreshFromArchiveNopurge(String selPath){
	// With no purge, only the given path is refreshed from archive and archive entries of deleted
	// files are kept.
	RefreshFromArchive refreshArchive = new RefreshFromArchive();
	boolean purgeFlag = false; 
	return (refreshArchive.refreshFromArchive(g_parent, selPath, purgeFlag));
}// 

}
