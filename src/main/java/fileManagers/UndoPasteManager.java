package fileManagers;

import commits.CommitPrgChanges;

import dialogues.ButtonSelectionDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.ParsePasteMemo;
import run.TroubleWidget;

import runWithProgress.PasteFile;

import treeData.TreeData;

/**
 * Undoes pastes into a directory using the records of that directory's undo paste log. Each undone
 * record moves to the redo paste log.
 */
public class UndoPasteManager {
    private static final String _classStr =
             "UndoPasteManager";

    private Shell g_parent = null;
    private AdjustArchiveManager archiveManager = new AdjustArchiveManager();

    private Tree<TreeData> _dataTree;
    private TreeNode<TreeData> _renameNode;
    private ArrayList<TreeData> _childList;


    public void undopasteMultiFile(Shell shell, TreeData selectedData, String undo_paste )
    {
        String prefixStr = _classStr + "::undopasteMultiFile:: ";
        Guilog.out_println(prefixStr + "ENTER");
        this.g_parent = shell;
        synchronized( NodeFactory.getLockObj() ) {
            // hit Clean up: Use disposeTreeData
            // synchronize in TreeContextMenu
            if( selectedData.isDeleted() ) {  // hit Clean up
                // treeNode detached, TreeItem disposed or will be disposed
                Guilog.out_println(prefixStr + "selectedData.isDeleted() == true; EXIT");
                return;
            }
            // fully exits if OpenForEdit is true
            if( OpenForEditTest.doTest(selectedData) ) return;
            this._dataTree = selectedData.getDataTree();
            this._renameNode = selectedData.getTreeNode();
            this._childList = NodeFactory.getChildList(selectedData);
            if( OpenForEditTest.doTest(selectedData) ) return;
        }
        // Paste file additional stuff
        String undo_pasteDir  = selectedData.getFullPath();
        File undoHistory = Install.getUndoPasteLog(undo_pasteDir);
        // The purging refresh runs first; a false result stops the undo.
        if( !this.refreshFromArchivePurge( undoHistory.toString() ) ) return;
        String undo_logTemp = undoHistory + ".temp2";
        File undo_logTempFile = new File(undo_logTemp);
        // deleteOnExit also covers the early returns that skip the explicit deletes.
        undo_logTempFile.deleteOnExit();
        // clean up replace logfile by short file names
        HistoryFileManager fileManager = new HistoryFileManager();
        // need short names in button selection list
        String[] history_list =
                fileManager.loadFileStringArray(this.g_parent, undoHistory.toString(),
                                                true, false);
        // pull out short file names from Paste history record
        if( history_list == null ) return;  // exit if no undoLog file
        String[] tempList = new String[history_list.length];
        int temp_items = 0;
        for( int i=0; i<history_list.length; i++ ) {
            ArrayList<String> my_list = ParsePasteMemo.parseWords(history_list[i]);
            // Only five-field records are listed. Field 3 holds the pasted path, and its short
            // name is what the user selects.
            if( my_list.size() == 5 ) {  // paste pasteTo encoding
                tempList[i] = Install.inputfileName(my_list.get(3));
                temp_items++;
            }
        }
        // With no usable records the undo log is deleted.
        if( temp_items == 0 ) {
            TroubleWidget.open(g_parent, "Archive is empty, 'Undo Paste' terminated");
            // purge done
            undoHistory.delete();
            return;
        }
        // make new undo_logTemp
        FileService.copyBufferToFile(tempList, undo_logTempFile);
        // ButtonSelection...Dialog adds back for unselected
        boolean update = true;  // update paste dir
        boolean verify = false;
        boolean archive = false; // no undo or redo archiving
        ButtonSelectionDialog selectionDialog =
                    new ButtonSelectionDialog( this.g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                                         update, verify, archive,
                                         "Undo paste selection screen");
        // A false result means nothing was chosen; the undo log and the temp list are both
        // removed.
        boolean undo_on = selectionDialog.openAddOff(undo_logTemp);
        if( !undo_on ) {
            // purge done, terminate
            undoHistory.delete();
            undo_logTempFile.delete();
            return;
        }
        // load selected file names, then remove undoLog tempFile
        String[] undoList =
                 fileManager.loadFileStringArray(this.g_parent, undo_logTemp,
                                                 true, false);
        undo_logTempFile.delete();
        if( undoList.length <= 0 ) {
            TroubleWidget.open(this.g_parent, "Program selection list is empty, 'Undo Paste' terminated");
            // purge done, no archiving required
            undoHistory.delete();
            return;
        }
        // undo paste, each file in the paste/export list
        for( TreeData elem : this._childList ) {
            String fullPath = elem.getFullPath();
            for( int j=0; j< undoList.length; j++ ) {
                // Matching on separator plus name keeps "ab.txt" from matching "b.txt". break
                // undoes each child at most once.
                if( fullPath.endsWith(File.separator + undoList[j]) ){
                    this.undopasteSingle(elem, fullPath);
                    break;
                }
            }
        }
        File redoHistory = Install.getRedoPasteLog(undo_pasteDir);
        String emsg = "";
        // toOlderDir, true purges Undo history log
        try {
            // Both logs are adjusted even if the first fails. The undo log is adjusted with
            // replace true and the redo log with false, and their errors are shown together.
            this.adjustArchive(undoHistory, true);
        } catch(IOException ex) {
            emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator();
        }
        // toOlderDir, false keeps Redo history log
        try {
            this.adjustArchive(redoHistory, false);
        } catch(IOException ex) {
            emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator();
        }
        if( emsg.length() > 0 ) {
            TroubleWidget.open(this.g_parent,
               prefixStr
               + "IOExceptions found during archiving."
               + System.lineSeparator() + System.lineSeparator()
               + emsg );
        }
        Guilog.out_println(prefixStr + "EXIT");
    }


    /**
     * undo_paste is the pasted file's path, and its parent is the paste directory whose logs are
     * used.
     */
    public void undopasteSingleFile(Shell shell, TreeData selectedData, String undo_paste )
    {
        String prefixStr = _classStr + "::undopasteMultiFile:: ";
        Guilog.out_println(prefixStr + "ENTER");
        this.g_parent = shell;
        synchronized( NodeFactory.getLockObj() ) {
            // hit Clean up: Use disposeTreeData
            // synchronize in TreeContextMenu
            if( selectedData.isDeleted() ) {  // hit Clean up
                // treeNode detached, TreeItem disposed or will be disposed
                Guilog.out_println(prefixStr + "selectedData.isDeleted() == true; EXIT");
                return;
            }
            // fully exits if OpenForEdit is true
            if( OpenForEditTest.doTest(selectedData) ) return;
            this._dataTree = selectedData.getDataTree();
            this._renameNode = selectedData.getTreeNode();
            this._childList = NodeFactory.getChildList(selectedData);
            if( OpenForEditTest.doTest(selectedData) ) return;
        }
        // undo single file paste
        String undo_pasteDir = Install.inputPathDrop(undo_paste);
        File undoHistory = Install.getUndoPasteLog(undo_pasteDir);
        File redoHistory = Install.getRedoPasteLog(undo_pasteDir);
        if( !this.refreshFromArchivePurge( undoHistory.toString() ) ) return;
        this.undopasteSingle( selectedData, undo_paste);
        String emsg = "";
        // toOlderDir, true purges Undo history log
        try {
            this.adjustArchive(undoHistory, true);
        } catch(IOException ex) {
            emsg += ex.getMessage() + ": " + undoHistory + System.lineSeparator();
        }
        // toOlderDir, false keeps Redo history log
        try {
            this.adjustArchive(redoHistory, false);
        } catch(IOException ex) {
            emsg += ex.getMessage() + ": " + redoHistory + System.lineSeparator();
        }
        if( emsg.length() > 0 ) {
            TroubleWidget.open(this.g_parent,
               "UndoPasteManager::undopasteSingleFile:: "
               + "IOExceptions found during archiving."
               + System.lineSeparator() + System.lineSeparator()
               + emsg );
        }
        Guilog.out_println(prefixStr + "EXIT");
    }


    /**
     * Undoes every five-field record in the directory's undo log whose field 3 ends with the short
     * name of undo_paste.
     */
    public void undopasteSingle(TreeData selectedData, String undo_paste)
    {
        File undo_pasteFile = new File(undo_paste);
        String undo_pasteDir = Install.inputPathDrop(undo_paste);
        String undo_file = Install.inputfileName(undo_paste);  // short file name
        File undoHistory = Install.getUndoPasteLog(undo_pasteDir);
        // each Paste file is archived, delete fileName for Undo operation.
        // loadFileS.., openAppend, return all records
        HistoryFileManager fileManager =
                             new HistoryFileManager();
        String[] templist =
                  fileManager.loadFileStringArray(this.g_parent, undoHistory.toString(),
                                                                true, false);
        // A null result means there is no undo log; an empty array means the log has no records.
        if( templist == null ) return;  // exit if no undoLog file
        if( templist.length == 0 ) return; // return if undoLog is empty

        String option1 = "";
        String option2 = "";
        for( int i=0; i<templist.length; i++ ) {
            // fileName ";" pasteTo ";" replPath ";" encoding ";" + System.lineSeparator
            // template from Undo Paste archiving
            ArrayList<String> list = ParsePasteMemo.parseWords( templist[i] );
            // A malformed record is reported, and the loop goes on to the next one.
            if( list.size() != 5 ) {
                TroubleWidget.open(this.g_parent,
                    "UndoPasteManager: History record is corrupted: record=" + templist[i]);
            }
            else if( list.get(3).endsWith(File.separator + undo_file) ) {
                // Both options come from the matching record of the log: characters 0-3 and 4-7.
                // substring throws if that record is shorter than 8 characters.
                String temp_pasteTo = templist[i];
                option1 = temp_pasteTo.substring(0,4); // options move or keep prior dir
                option2 = temp_pasteTo.substring(4,8); // options repl or dup
                // Field 1 is the paste source location, stored in %HOME form.
                String temp = Install.removePercentHome(list.get(1));
                File temp_pasteToFile = new File(temp);
                // PasteFile.java, open() with popup screen
                PasteFile pasteCall = new PasteFile(undo_pasteFile, temp_pasteToFile );
                boolean good_undo = true;
                // For "move", PasteFile puts the file back into its source directory. This is
                // refused when the source already holds that file.
                if( option1.equals("move") ) {
                    // if file doesn't exist in target, can make temp copies
                    if( temp_pasteToFile.exists() ) {
                        TroubleWidget.open(this.g_parent,
                          "UndoPasteManager: file exists in 'cut' directory, file="
                           + temp_pasteToFile.toString() + ".\n" +
                          "Undo paste ignored." );
                        // no deletes, no archiving
                        return;
                    }
                    // false leaves the pasted file and its log record in place.
                    good_undo = pasteCall.open();
                }
                // Directories are deleted recursively. A single file is deleted together with its
                // encoding file.
                if( good_undo ) {
                    // can't delete pasted_file if open is cancelled
                    if( undo_pasteFile.isDirectory() ) {
                        // recusive delete directories and javaFiles
                        FileService.recursiveDeleteDirs(undo_pasteFile);
                    }
                    else {
                        // no outstanding delete or redo delete for paste files
                        undo_pasteFile.delete();
                        // .e file
                        File e_source = new File(Install.getEncodingFile(undo_pasteFile));
                        e_source.delete();
                    }
                }
                if( good_undo ) {
                    // Undo log is history of history filed files, delete history
                    fileManager.removeHistory(this.g_parent, undoHistory, templist[i]);
                    // repl option: refresh without purge and remove from archive
                    if( option2.equals("repl") ) {
                        this.refreshFromArchiveNopurge( undo_pasteFile.toString() );
                        CommitPrgChanges commitArchive = new CommitPrgChanges();
                        commitArchive.archiveRemove(this.g_parent, undo_pasteFile);
                    }
                    Install.inputPathDrop(undo_paste);
                    File redoHistory = Install.getRedoPasteLog(undo_pasteDir);
                    // add record to redo history
                    temp = templist[i];
                    // The same record text is written to the redo log so a redo can replay it.
                    fileManager.updateHistory(this.g_parent, redoHistory, temp, 0, false);
                }
            }
        }
    }

    // adjust archive for the history log, then mark it for delete on exit
    public void adjustArchive(File archiveFile, boolean replace) throws IOException {
        // After the archive is adjusted, the log file is left to be deleted when the program
        // exits.
        this.archiveManager.adjustArchive(this.g_parent, archiveFile, replace);
        this.archiveManager.deleteOnExit(this.g_parent, archiveFile);
    }


    /*
      true== remove selections from archive file
      false== select to remove from file list or from all files
    */
    public boolean refreshFromArchivePurge(String selPath )
    {
        RefreshFromArchive refreshArchive =
                              new RefreshFromArchive();
        // true selects purging; refreshFromArchiveNopurge passes false.
        return( refreshArchive.refreshFromArchive(this.g_parent, selPath, true) );

    }


    public boolean refreshFromArchiveNopurge(String selPath )
    {
        RefreshFromArchive refreshArchive =
                              new RefreshFromArchive();
        return( refreshArchive.refreshFromArchive(this.g_parent, selPath, false) );

    }
}
