/*
 * Copies or moves program files from a source directory into a target directory node of the tree
 * view, through a chain of modal dialogs. Both paste entry points run the same sequence. First
 * they check, under the shared node lock, that the nodes still exist and pass the open-for-edit
 * test. Then the user picks a wildcard, the matching files are written to a temp list beside the
 * target's undo-paste log, and the user confirms that list before each entry is pasted, with
 * prompts for name clashes. Each handled entry is struck from the temp list, so a leftover list
 * marks an interrupted paste that can be restarted. Afterwards the undo log goes through the
 * archive manager, the tree is refreshed and the pasted names are selected.
 */
package fileManagers;

import commits.CommitPrgChanges;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.LocalWildCardDialog;
import dialogues.NewFileDialog;
import dialogues.ReplaceDialogAll;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;

import run.FileService;
import run.FormatPasteHistory;
import run.Install;
import run.OpenForEditTest;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import run.WildCardFilter;

import runWithProgress.PasteFile;

import treeData.TreeData;
import treeData.XMLData;

/**
 * g_parent and selectionsVector are reset at the start of each entry point and read until it
 * returns, so overlapping calls on one instance would share them.
 */
public class PasteFileManager {
  /**
   * Shell from the most recent entry-point call. It is the parent of every dialog and error widget
   * here, including those raised by adjustArchive and newFileName, so those two rely on an entry
   * point having set it first.
   */
  Shell g_parent = null;  
  private String wildCardCopy = "<PengiGui:copy wild Card>";
  private String wildCardCut = "<PengiGui:cut wild Card>";
  /**
   * Single instance that adjustArchive delegates to for every paste run by this manager.
   */
  private AdjustArchiveManager archiveManager = new AdjustArchiveManager();

  // names of the pasted items, selected in the tree after the paste
  private final ArrayList<String> selectionsVector = new ArrayList<String>();

  /**
   * Pastes the files of the pasteFromData directory node into the pasteToData directory node.
   */
  public void pasteInterface(final Shell shell, final TreeData pasteToData, final TreeData pasteFromData,
                              final String option1, final String option2,
                              final boolean importWidget, final String importFile) {
                              
    // Prefix for log lines, so exits from this method can be told apart from those of
    // pasteInterface2.
    String prefixStr = "PasteFileManager::pasteInterface:: ";

    Guilog.out_println("PasteFileManager::pasteInterface:: ENTER");
    g_parent = shell;
    // Cleared so that names pasted by an earlier call on this instance are not selected again at
    // the end.
    selectionsVector.clear();

    FileSystem fileSys = FileSystems.getDefault();

    Path pasteToPath = null;
    Path pasteFromPath = null;

    // Any option1 other than "copy" means move, e.g. "cut" or "" both give option "move". option
    // becomes the first part of the history tags written later.
    String option = "move";
    String option_id = "Move Files";
    if (option1.equals("copy")) {
      option = option1;
      option_id = "Copy Files";
    }

    Tree swtTree = null;
    miraTro.Tree<TreeData> dataTree = null;
    
    ArrayList<TreeData> pasteFromList = null;

    // The node deletion checks and the reads of paths, children and trees happen under one lock,
    // so a node cannot be deleted between being checked and being read.
    synchronized (NodeFactory.getLockObj()) {

      if (pasteToData.isDeleted()) {
        Guilog.out_println(prefixStr + "pasteToData.isDeleted(); EXIT");
        return;
      }
      if (pasteFromData.isDeleted()) {
        Guilog.out_println(prefixStr + "pasteFromData.isDeleted(); EXIT");
        return;
      }

      // An XMLData node is not accepted as a paste target; the user is told the target must be a
      // directory.
      if (pasteToData instanceof XMLData) {

        Guilog.out_println(prefixStr + "detected pasteToData instanceof XMLData; EXIT");

        TroubleWidget.open(g_parent, "Target of " + option_id + " must be a directory");
        return;
      }
    
      // Full paths are turned into Path objects so the later same-directory test compares paths
      // rather than raw strings.
      pasteFromPath = fileSys.getPath(pasteFromData.getFullPath());
      pasteToPath = fileSys.getPath(pasteToData.getFullPath());

      // Snapshot of the source node's children taken under the lock; the temp list is built from
      // it later without reading the tree again.
      pasteFromList = NodeFactory.getChildList(pasteFromData);

      // A true result from doTest on either node ends the paste with no further message here.
      if(OpenForEditTest.doTest(pasteToData))
        return;

      if(OpenForEditTest.doTest(pasteFromData))
        return;

      // The widget tree and data tree are captured now because the refresh and selection at the
      // end run outside this lock block.
      swtTree = pasteToData.getTree();
      dataTree = pasteToData.getDataTree();
    } 

    // pasteToDir is the prefix for every target file built in the paste loop.
    String pasteToDir = pasteToPath.toString();
    File fromDirFile = new File(pasteFromPath.toString());

    // Pasting a directory onto itself would make each source file its own target, so it is refused
    // up front.
    if (pasteFromPath.equals(pasteToPath)) {
      TroubleWidget.open(g_parent, "Target directory is the same as the source directory");
      return;
    }

    // Checked on disk outside the lock: the node may still exist while its directory has been
    // removed.
    if (!fromDirFile.exists()) {
      TroubleWidget.open(g_parent, "Dirctory no longer exists, directory=" + pasteFromPath);
      return;
    }

    String progName = "?";

    String localDirectory = "";
    String wildcard = "";
    boolean doWildCard = true;

    // Interactive pastes ask for a directory and wildcard through LocalWildCardDialog, which
    // returns null on cancel. Import pastes skip the dialog and take the wildcard from importFile
    // and the directory from the source path.
    if (!importWidget)
    {
      LocalWildCardDialog localDialog = new LocalWildCardDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
          option_id + " Selection Dialog", pasteFromPath.toString());

      localDirectory = localDialog.open(progName, "  Select  ", false);
      wildcard = localDialog.getFileName();
    }
  else
  {
      localDirectory = Install.removePercentHome(pasteFromPath.toString());
      wildcard = importFile;
    }

    // Null here means the selection dialog was cancelled, so the paste ends without a message.
    if (localDirectory == null) {
      return;
    }

    if (doWildCard) {
      WildCardFilter wildCard = new WildCardFilter();

      // The undo-paste log belongs to the target directory. The temp selection list sits beside
      // it, named after it plus ".temp", so each target directory has one pending list.
      File undoHistory = Install.getUndoPasteLog(pasteToDir);

      String copy_logTemp = undoHistory + ".temp";
      File copy_logTempFile = new File(copy_logTemp);
      // The JVM removes the temp list on normal exit. A list can therefore survive only if the
      // process ended without a normal exit or the run is still going, which the restart check
      // below relies on.
      copy_logTempFile.deleteOnExit();
      
      HistoryFileManager fileManager = new HistoryFileManager();
      CommitPrgChanges commitArchive = new CommitPrgChanges();

      boolean restart_request = false;
      
      // a leftover temp file means the last paste did not complete
      if(copy_logTempFile.exists()) {
        // Yes keeps the old list, so only its remaining entries are pasted. No deletes it, so a
        // fresh list is built from the wildcard.
        AcceptDialog acceptDialog = new AcceptDialog(g_parent,
           SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Confirm Paste restart",
           "The last 'Paste' for this folder did not complete.\n" +
           "Would you like to restart?");
        acceptDialog.open();
        restart_request = acceptDialog.hitYes();
        if(!restart_request)
          FileService.deleteFile(g_parent, copy_logTempFile);
      }
      
      // A kept list that fails to load (null) or has no lines is deleted, so it is rebuilt below
      // instead of ending the paste as empty.
      if(copy_logTempFile.exists()) { 
        String[] copyTempList = fileManager.loadFileStringArray(g_parent, copy_logTemp, true, false);
        if(copyTempList == null) {
          FileService.deleteFile(g_parent, copy_logTempFile);
        }
        else if(copyTempList.length == 0) {
          FileService.deleteFile(g_parent, copy_logTempFile);
        }  
      }
      
      // only write temp file the first time for this paste operation
      // there is a copy_logTempFile.length() check later in code
      synchronized (NodeFactory.getLockObj()) {
      
        // The dialogs above ran outside the lock, so both nodes are checked again before the
        // snapshot is used.
        if (pasteFromData.isDeleted()) {
          Guilog.out_println(prefixStr + "second check; pasteFromData.isDeleted() == true; EXIT");
          return;
        }
        if (pasteToData.isDeleted()) {
          Guilog.out_println(prefixStr + "second check; pasteToData.isDeleted() == true; EXIT");
          return;
        }

        // A list is built only if none survives. On restart the kept list is used as it stands and
        // the new wildcard is ignored.
        if (!copy_logTempFile.exists()) {

          int item_count = pasteFromList.size();
          // The array holds one slot per child, but accepted files fill it from index 0 through
          // cnt. With 5 children of which 2 match, slots 0 and 1 are set and slots 2 to 4 stay
          // null.
          String[] copyTempList = new String[item_count]; 

          int cnt = 0;

          for (TreeData elem : pasteFromList) {
            
            // Only XMLData children are candidates, so subdirectories of the source are never
            // pasted.
            if(elem instanceof XMLData) {
                      
              String fullPath = elem.getFullPath();
              String fileName = Install.inputfileName(fullPath);
              // The wildcard is matched against the bare file name, not the full path.
              boolean acceptedItem = wildCard.test(fileName, wildcard);              

              if(acceptedItem) {

                // Names beginning with "~" are left out even when the wildcard matches them.
                if (!fileName.startsWith("~")) {

                  boolean loaded_file = true;
                  // The initial true is overwritten, so only files for which isDummyStubLoaded
                  // returns true reach the list.
                  loaded_file = Install.isDummyStubLoaded(new File(fullPath));

                  if (loaded_file) {
                    // Entries are stored in percent-home form. The paste loop turns them back with
                    // removePercentHome, and removeHistory matches entries in the same form.
                    copyTempList[cnt++] = Install.setToPercentHome(fullPath);
                  }
                }
              }
            }
          }
          // The list is written under the lock, so a concurrent deletion of the source node cannot
          // interleave with its creation.
          FileService.copyBufferToFile(copyTempList, copy_logTempFile);
        }
      }
        
        // Zero bytes means no child matched, or a kept list was empty. The temp file is deleted so
        // the next paste into this folder does not offer a restart.
        if (copy_logTempFile.length() <= 0) {
          TroubleWidget.open(g_parent, "Program selection list is empty, "
              + option + " terminated.");
              
          FileService.deleteFile(g_parent, copy_logTempFile);
          return;
        }
        
        boolean update = true;
        boolean verify = false;
        boolean archive = false;
        // The dialog lets the user review the temp list. openAddOff returns false on cancel, and
        // then the temp file is deleted so no restart is offered later.
        ButtonSelectionDialog selectionDialog = 
            new ButtonSelectionDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, 
            update, verify, archive, option_id + " Confirm Selected Items");

        boolean copy_on = selectionDialog.openAddOff(copy_logTemp);
          
        if (!copy_on) {             
          FileService.deleteFile(g_parent, copy_logTempFile);
          return;
        }
            
          // re-read in changes made by above selectionDialog
          String[] copyList = fileManager.loadFileStringArray(g_parent, copy_logTemp, true, false);
          // The list is read again from the file because the dialog may have removed entries from
          // it.
          if (copyList.length <= 0) {
            TroubleWidget.open(g_parent, "Program selection list is empty, "
                + option + " terminate.");
                
            FileService.deleteFile(g_parent, copy_logTempFile);
            return;
          }

          // copy_logFile is the undo log itself; successful pastes are recorded there, while the
          // temp list only tracks what is still pending.
          File copy_logFile = new File(undoHistory.toString());
          // One ReplaceDialogAll serves the whole loop, so a "yes all", "no all" or "rename all"
          // answer holds for every later clash without asking again.
          ReplaceDialogAll repDialog = new ReplaceDialogAll(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

          for (int i = 0; i < copyList.length; i++) {         
            
            // The target keeps the source file name inside pasteToDir. With pasteToDir "/t" and an
            // entry naming "p.xml", the target is "/t/p.xml".
            File temp_pasteFrom = new File(Install.removePercentHome(copyList[i]));
            File temp_pasteTo = new File(pasteToDir + File.separator 
                + Install.inputfileName(copyList[i]));

            // A clash is resolved by rename, replace or skip. A file with no clash goes straight
            // to the plain paste branch below.
            if (temp_pasteTo.exists()) {        
                
                // Ask for this file unless an "all" choice was already made.
                if(!repDialog.hitNoAll() && !repDialog.hitYesAll() && !repDialog.hitRenameAll()) {
                    // The prompt shows only the clashing file name; the dialog's answer is read
                    // back through its hit methods.
                    repDialog.open(Install.inputfileName(copyList[i]));
                }
                
                // If this file is selected for renaming while being copied
                if(repDialog.hitRename() || repDialog.hitRenameAll()) {
                    
                    // Get the new file name
                    boolean renameOn = true;
                    
                    // The prompt starts from the clashing name; replace is off and rename is on.
                    String new_file_name = newFileName(pasteToDir, Install.inputfileName(copyList[i].toString()), false, renameOn, "Rename File");
                    
                    // Check for another file with the same name. If found repeat the above
                    if (new_file_name != null) {
                    
                        temp_pasteTo = new File(pasteToDir + File.separator + new_file_name);
                        // Each name the user offers is checked again, and the prompt repeats until
                        // a free name is given or the user cancels (null).
                        while (temp_pasteTo.exists()) {
                            new_file_name = newFileName(pasteToDir, new_file_name, false, renameOn, "Rename File");
                            if(new_file_name == null) {
                                break;
                            }
                            temp_pasteTo = new File(pasteToDir + File.separator + new_file_name);
                        }
                    }
                    
                    // If the user cancels do nothing; otherwise save the file under the given name.
                    if (new_file_name != null) {
                        
                        // A cancelled rename leaves the entry in the temp list, so it is offered
                        // again if this paste is restarted.
                        PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                        if (pasteCall.open(g_parent)) {

                          // The entry is struck from the temp list only after a successful paste,
                          // so a restart resumes from the first unfinished item.
                          fileManager.removeHistory(g_parent, copy_logTempFile, 
                            Install.setToPercentHome(temp_pasteFrom.toString()));            

                          // The history tag is option plus "copy", giving "copycopy" or
                          // "movecopy"; FormatPasteHistory adds the source and target to it.
                          String temp = option + "copy";
                          temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                          fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
                                                
                          // for move remove the source file and its encoding file
                          if (option.equals("move")) {
                            // After a move, the source and its encoding file are removed.
                            // File.delete simply returns false when the encoding file does not
                            // exist.
                            FileService.deleteFile(g_parent, temp_pasteFrom);
                             
                             File e_source = new File(Install.getEncodingFile(temp_pasteFrom));
                             
                             Guilog.out_println("PasteFileManager: A option=" + option +
                                  " encoding e_source=" +  e_source.toString());
                             
                             // Delete old encoding file if exists
                             e_source.delete();                 
                          }
                        }
                    }
                }
                
                // Replace path: the existing target is archived before it is deleted. An archive
                // failure is reported, but the delete and paste still go ahead.
                if (repDialog.hitYes() || repDialog.hitYesAll()) {

                  // archive the file about to be replaced
                  try {
                    commitArchive.archiveSource(g_parent, null, temp_pasteTo);
                  } catch (IOException ex) {
                    String msg = "PasteFileManager:: IOException during file archiving: "
                        + temp_pasteTo + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
                    TroubleWidget.open(g_parent, msg);
                    Guilog.out_println(msg);
                  }

                  // remove old file, replace with new file
                  FileService.deleteFile(g_parent, temp_pasteTo);

                  PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                  if (pasteCall.open()) {

                    fileManager.removeHistory(g_parent, copy_logTempFile, 
                      Install.setToPercentHome(temp_pasteFrom.toString()));            

                    // The tag for a replace is "copyrepl" or "moverepl", which marks entries where
                    // an existing file was overwritten.
                    String temp = option + "repl";
                    temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                    
                    fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
                                 
                    // for move remove the source file and its encoding file
                    if (option.equals("move"))
                    {                 
                       FileService.deleteFile(g_parent, temp_pasteFrom);  
                       
                       File e_source = new File(Install.getEncodingFile(temp_pasteFrom));
                       
                       Guilog.out_println("PasteFileManager: B option=" + option +
                            " encoding e_source=" +  e_source.toString());
                       
                       // Delete old encoding file if exists
                       e_source.delete();
                    }
                  }
                }
                // A skipped file is struck from the temp list without being pasted, so a restart
                // does not ask about it again. Nothing is written to the undo log for it.
                if(repDialog.hitNo() || repDialog.hitNoAll()) {
                    fileManager.removeHistory(g_parent, copy_logTempFile, 
                        Install.setToPercentHome(temp_pasteFrom.toString())); 
                }
                
        	} else {
                // No clash, so the file is pasted under its own name with the same bookkeeping as
                // the other branches.
                PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                
                if (pasteCall.open()) {

                  fileManager.removeHistory(g_parent, copy_logTempFile, 
                    Install.setToPercentHome(temp_pasteFrom.toString()));            

                  String temp = option + "copy";

                  temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                  
                  fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
                               
                  // for move remove the source file and its encoding file
                  if (option.equals("move"))
                  {
                     FileService.deleteFile(g_parent, temp_pasteFrom);  
                     
                     File e_source = new File(Install.getEncodingFile(temp_pasteFrom));
                     
                     // Delete old encoding file if exists
                     e_source.delete();
                  }
                }
              }

            // The target name is added whether or not a paste took place; after a rename it is the
            // new name. These names drive the selection at the end.
            selectionsVector.add(temp_pasteTo.getName());
        }
                
        // delete temp file, if empty
        if (copy_logTempFile.length() == 0)
          FileService.deleteFile(g_parent, copy_logTempFile);

        // The undo log goes through the archive manager with replace off. An IOException is shown
        // and logged, but the refresh below still runs.
        try {
          adjustArchive(undoHistory, false);
        } catch (IOException ex) {
          String msg = "PasteFileManager:: IOException during file archiving: "
              + undoHistory + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
          TroubleWidget.open(g_parent, msg);
          Guilog.out_println(msg);
        }
        
        // The data tree is refreshed before selecting, so newly pasted files exist as items when
        // selection is attempted.
        synchronized (NodeFactory.getLockObj()) {          
        
          RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_08");
          refresh.open(g_parent);

          // If the target was deleted meanwhile, the selection step is skipped.
          if (pasteToData.isDeleted()) {
            Guilog.out_println(prefixStr + "before refresh; renameData.isDeleted() == true; EXIT");
            return;
          }
          
          // select copied items
          if (selectionsVector != null && !selectionsVector.isEmpty()) {
            // Tree items under the target whose names are in selectionsVector are selected.
            TreeContextMenu.selectTreeItemList(swtTree, pasteToData, selectionsVector);
          }
        }

    }

    // Reached only after a full run; every early return logs its own exit line or shows a message.
    Guilog.out_println(prefixStr + "EXIT");
  }
  
  /**
   * Pastes the files of the directory pasteFromPath into the pasteToData directory node.
   */
  public void pasteInterface2(final Shell shell, final TreeData pasteToData, final String pasteFromPath,
                             final String option1, final String option2,
                             final boolean importWidget, final String importFile) {
                              
    // Same flow as pasteInterface, but the source is a directory path, not a tree node. The list
    // is built from a disk listing rather than the node's children, and a move does not delete
    // encoding files.
    String prefixStr = "PasteFileManager::pasteInterface2:: ";
    Guilog.out_println("PasteFileManager::pasteInterface2:: ENTER");
    g_parent = shell;
    // Cleared so that earlier names on this instance are not reselected.
    selectionsVector.clear();

    FileSystem fileSys = FileSystems.getDefault();

    Path pasteToPath = null;

    String option = "move";
    String option_id = "Move Files";
    
    // As in pasteInterface, any value other than "copy" means move.
    if (option1.equals("copy")) {
      option = option1; 
      option_id = "Copy Files";
    }
 
    Tree swtTree = null;
    miraTro.Tree<TreeData> dataTree = null;

    synchronized (NodeFactory.getLockObj()) {

      if (pasteToData.isDeleted()) {

        Guilog.out_println(prefixStr + "pasteToData.isDeleted(); EXIT");
        return;
      }

      // The source path is checked on disk inside the lock because there is no source node to test
      // for deletion.
      File pasteFromDirectory = new File(pasteFromPath);
      if (!pasteFromDirectory.exists()) {

        Guilog.out_println(prefixStr + "pasteFromPath.exists() error, path does not exist; EXIT");
        return;
      }

      // A file node as target is refused, as in pasteInterface.
      if (pasteToData instanceof XMLData) {

        Guilog.out_println(prefixStr + "detected pasteToData instanceof XMLData; EXIT");

        TroubleWidget.open(g_parent, "Target of " + option_id + " must be a directory");
        return;
      }
    
      pasteToPath = fileSys.getPath(pasteToData.getFullPath());

      // Only the target node goes through doTest, since the source is a plain path.
      if(OpenForEditTest.doTest(pasteToData))
        return;

      swtTree = pasteToData.getTree();
      dataTree = pasteToData.getDataTree();
    } 
    
    String pasteToDir = pasteToPath.toString();

    File fromDirFile = new File(pasteFromPath);
    // A separator is appended when missing, e.g. "/src/dir" becomes "/src/dir/", before the
    // existence and type checks.
    if (!pasteFromPath.endsWith(File.separator)) {
      fromDirFile = new File(pasteFromPath + File.separator);
    }

    // The raw source string is turned into a Path and compared with the target path; equal paths
    // are refused.
    if (fileSys.getPath(pasteFromPath).equals(pasteToPath)) {
      TroubleWidget.open(g_parent, "Target directory is the same as the source directory");
      return;
    }

    if (!fromDirFile.exists()) {
      TroubleWidget.open(g_parent, "Dirctory no longer exists, directory=" + pasteFromPath);
      return;
    }

    // The path exists but is neither a regular file nor a directory, so it cannot be listed.
    if (!fromDirFile.isFile() && !fromDirFile.isDirectory()) {
      TroubleWidget.open(g_parent, "From directory opath is invalid, path=" + pasteFromPath);
      return;
    }

    String progName = "?";
    String localDirectory = "";
    String wildcard = "";
    boolean doWildCard = true;

    if (!importWidget)
    {
      LocalWildCardDialog localDialog = new LocalWildCardDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
          option_id + " Selection Dialog", pasteFromPath.toString());

      localDirectory = localDialog.open(progName, "  Select  ", false);
      wildcard = localDialog.getFileName();
    }
    else
    {
      // On import the source path and importFile are used without a dialog.
      localDirectory = Install.removePercentHome(pasteFromPath);

      wildcard = importFile;
    }
    
    // a null localDirectory means the selection was cancelled
    if (localDirectory == null) {
      return;
    }

    if (doWildCard) {
      
      WildCardFilter wildCard = new WildCardFilter();

      // Same per-target undo log and ".temp" list naming as pasteInterface, so a list left by
      // either entry point can be restarted by the other.
      File undoHistory = Install.getUndoPasteLog(pasteToDir);

      String copy_logTemp = undoHistory + ".temp";
      File copy_logTempFile = new File(copy_logTemp);
      copy_logTempFile.deleteOnExit();

      HistoryFileManager fileManager = new HistoryFileManager();
      CommitPrgChanges commitArchive = new CommitPrgChanges();

      boolean restart_request = false;
      
      // a leftover temp file means the last paste did not complete
      if(copy_logTempFile.exists()) {
        // Restart prompt and handling are the same as in pasteInterface.
        AcceptDialog acceptDialog = new AcceptDialog(g_parent,
           SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Confirm Paste restart",
           "The last 'Paste' for this folder did not complete.\n" +
           "Would you like to restart?");
        acceptDialog.open();
        restart_request = acceptDialog.hitYes();
        if(!restart_request)
          FileService.deleteFile(g_parent, copy_logTempFile);
      }
      
      // A kept list that loads as null or empty is deleted so it is rebuilt.
      if(copy_logTempFile.exists()) { 
        String[] copyTempList = fileManager.loadFileStringArray(g_parent, copy_logTemp, true, false);
        if(copyTempList == null) {
          FileService.deleteFile(g_parent, copy_logTempFile);
        }
        else if(copyTempList.length == 0) {
          FileService.deleteFile(g_parent, copy_logTempFile);
        }  
      }

      // only write temp file the first time for this paste operation
      // there is a copy_logTempFile.length() check later in code
      synchronized (NodeFactory.getLockObj()) {
      
        // Only the target can be checked again here; the source has no node.
        if (pasteToData.isDeleted()) {
          Guilog.out_println(prefixStr + "second check; pasteToData.isDeleted() == true; EXIT");
          return;
        }

        if (!copy_logTempFile.exists()) {
            
          // listFiles returns null when the path is not a directory or cannot be read. Treating
          // that as an empty array means a file path leads to the "selection list is empty"
          // message instead of an exception.
          File[] copyTempFiles = fromDirFile.listFiles();
          if (copyTempFiles == null) {
            copyTempFiles = new File[0];
          }
          int item_count = copyTempFiles.length;
          // Slots are filled by listing index j, so rejected files leave null gaps in place. With
          // three files where only the second matches, the array is [null, entry, null].
          String[] copyTempList = new String[item_count];
          
          for (int j = 0; j < item_count; j++) {
            
            String fileName = Install.inputfileName(copyTempFiles[j].toString());
            boolean acceptedItem = wildCard.test(fileName, wildcard);              
             
            if (acceptedItem) {

              // Names starting with "~" or ".", and anything that is not a regular file, such as
              // subdirectories, are left out.
              if (!fileName.startsWith("~") && !fileName.startsWith(".") && copyTempFiles[j].isFile()) {

                boolean loaded_file = true;
                // As in pasteInterface, only files for which isDummyStubLoaded returns true are
                // listed.
                loaded_file = Install.isDummyStubLoaded(copyTempFiles[j]);

                if (loaded_file) {
                  copyTempList[j] = Install.setToPercentHome(copyTempFiles[j].toString() );
                } // if loaded_file
              } // if name and file checks
            } // if acceptedItem
          } // for
        
          // Written under the lock; its byte length decides below whether anything is left to
          // paste.
          FileService.copyBufferToFile(copyTempList, copy_logTempFile);
        } 
      }
        
        // Empty list: the temp file is deleted and the paste ends.
        if (copy_logTempFile.length() <= 0) {
          TroubleWidget.open(g_parent, "Program selection list is empty, "
              + option + " terminated");
              
          FileService.deleteFile(g_parent, copy_logTempFile);
          return;
        }
        
        boolean update = true;
        boolean verify = false;
        boolean archive = false;
        ButtonSelectionDialog selectionDialog = 
            new ButtonSelectionDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, 
            update, verify, archive, option_id + " Confirm Selected Items");

        // As in pasteInterface, false means cancelled and the pending list is discarded.
        boolean copy_on = selectionDialog.openAddOff(copy_logTemp);
          
        if (!copy_on) {             
          FileService.deleteFile(g_parent, copy_logTempFile);
          return;
        }
            
          // re-read in changes made by above selectionDialog
          String[] copyList = fileManager.loadFileStringArray(g_parent, copy_logTemp, true, false);
          // Checked again after the dialog, since the user may have removed every entry.
          if (copyList.length <= 0) {
            TroubleWidget.open(g_parent, "Program selection list is empty, "
                + option + " terminated");
                
            FileService.deleteFile(g_parent, copy_logTempFile);
            return;
          }

          File copy_logFile = new File(undoHistory.toString());
          // One dialog for the loop, so "all" answers persist across files.
          ReplaceDialogAll repDialog = new ReplaceDialogAll(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

          for (int i = 0; i < copyList.length; i++) {         
            
            // Each target is pasteToDir plus the entry's file name.
            File temp_pasteFrom = new File(Install.removePercentHome(copyList[i]));
            File temp_pasteTo = new File(pasteToDir + File.separator 
                + Install.inputfileName(copyList[i]));

            if (temp_pasteTo.exists()) {        
                
                // Ask for this file unless an "all" choice was already made.
                if(!repDialog.hitNoAll() && !repDialog.hitYesAll() && !repDialog.hitRenameAll()) {
                    repDialog.open(Install.inputfileName(copyList[i]));
                }
                
                // If this file is selected for renaming while being copied
                if(repDialog.hitRename() || repDialog.hitRenameAll()) {
                    
                    // Get the new file name
                    boolean renameOn = true;
                    
                    // Rename prompt and retry loop are the same as in pasteInterface.
                    String new_file_name = newFileName(pasteToDir, Install.inputfileName(copyList[i].toString()), false, renameOn, "Rename File");
                    
                    // Check for another file with the same name. If found repeat the above
                    if (new_file_name != null) {
                    
                        temp_pasteTo = new File(pasteToDir + File.separator + new_file_name);
                        while (temp_pasteTo.exists()) {
                            new_file_name = newFileName(pasteToDir, new_file_name, false, renameOn, "Rename File");
                            if(new_file_name == null) {
                                break;
                            }
                            temp_pasteTo = new File(pasteToDir + File.separator + new_file_name);
                        }
                    }
                    
                    // If the user cancels do nothing; otherwise save the file under the given name.
                    if (new_file_name != null) {
                        
                        PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                        // The rename path passes the shell to the paste, while the other paste
                        // calls use open() with no argument.
                        if (pasteCall.open(g_parent)) {

                          fileManager.removeHistory(g_parent, copy_logTempFile, 
                            Install.setToPercentHome(temp_pasteFrom.toString()));            

                          // Tag "copycopy" or "movecopy"; the same format as pasteInterface, so
                          // both write compatible undo logs.
                          String temp = option + "copy";
                          temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                          fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
                                                
                          // for move remove the source file
                          if (option.equals("move")) {
                            // Only the source file is removed on a move here; no encoding file is
                            // looked up.
                            FileService.deleteFile(g_parent, temp_pasteFrom);
                          }
                        }
                    }
                }
                
                // The existing target is archived, then deleted and replaced; an archive failure
                // is reported but does not stop the replace.
                if (repDialog.hitYes() || repDialog.hitYesAll()) {

                  // archive the file about to be replaced
                  try {
                    commitArchive.archiveSource(g_parent, null, temp_pasteTo);
                  } catch (IOException ex) {
                    String msg = "PasteFileManager:: IOException during file archiving: "
                        + temp_pasteTo + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
                    TroubleWidget.open(g_parent, msg);
                    Guilog.out_println(msg);
                  }

                  // remove old file, replace with new file
                  FileService.deleteFile(g_parent, temp_pasteTo);

                  PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                  if (pasteCall.open()) {

                    fileManager.removeHistory(g_parent, copy_logTempFile, 
                      Install.setToPercentHome(temp_pasteFrom.toString()));            

                    // Tag "copyrepl" or "moverepl" marks an overwritten target.
                    String temp = option + "repl";
                    temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                    
                    fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
                                 
                    // for move remove the source file
                    if (option.equals("move"))
                    {                 
                       FileService.deleteFile(g_parent, temp_pasteFrom);  
                    }
                  }
                }
                // A skipped entry leaves the temp list without being pasted or logged.
                if(repDialog.hitNo() || repDialog.hitNoAll()) {
                    fileManager.removeHistory(g_parent, copy_logTempFile, 
                        Install.setToPercentHome(temp_pasteFrom.toString())); 
                }
                
        	} else {
                // No clash: paste under the original name.
                PasteFile pasteCall = new PasteFile(temp_pasteFrom, temp_pasteTo);
                
                if (pasteCall.open()) {

                  fileManager.removeHistory(g_parent, copy_logTempFile, 
                    Install.setToPercentHome(temp_pasteFrom.toString()));            
                  
                  String temp = option + "copy";

                  temp = FormatPasteHistory.getString(temp, temp_pasteFrom, temp_pasteTo);
                  
                  fileManager.updateHistory(g_parent, copy_logFile, temp, 0, false);
  
                  // for move remove the source file
                  if (option.equals("move"))
                  {
                     FileService.deleteFile(g_parent, temp_pasteFrom);  
                  }
                }
              }

            // The name is recorded for selection regardless of which branch ran.
            selectionsVector.add(temp_pasteTo.getName());
           }
        
        // delete temp file, if empty
        if (copy_logTempFile.length() == 0)
          FileService.deleteFile(g_parent, copy_logTempFile);

        try {
          // Same archive adjustment as pasteInterface; a failure is reported and the refresh still
          // happens.
          adjustArchive(undoHistory, false);
        } catch (IOException ex) {
          String msg = "PasteFileManager:: IOException during file archiving: "
              + undoHistory + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
          TroubleWidget.open(g_parent, msg);
          Guilog.out_println(msg);
        }

        synchronized (NodeFactory.getLockObj()) {                  
        
          // Refresh happens before selection so new items exist in the tree.
          RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_09");
          refresh.open(g_parent);

          // A target deleted during the paste means nothing is selected.
          if (pasteToData.isDeleted()) {
            Guilog.out_println(prefixStr + "before refresh; renameData.isDeleted() == true; EXIT");
            return;
          }

          // select copied items
          if (selectionsVector != null && !selectionsVector.isEmpty()) {
            TreeContextMenu.selectTreeItemList(swtTree, pasteToData, selectionsVector);
          }
        }

    }
    
    Guilog.out_println(prefixStr + "EXIT");
  }
  
  /**
   * Adjust archive file 
   * @param archiveFile
   * @throws IOException 
   */
  public void adjustArchive(final File archiveFile, final boolean replace) throws IOException {

      // Delegates with g_parent, so errors appear over the shell of the last paste. Each entry
      // point passes replace false. The log is then handed to deleteOnExit on the archive manager.
      archiveManager.adjustArchive(g_parent, archiveFile, replace); 
      archiveManager.deleteOnExit(g_parent, archiveFile); 
  }
  
  /**
   * @param 
   *  i_dir is the path of the directory location to check for existing files
   *  i_file is the name of the file to be given a new name
   * 
   * @return the new file name, or null if none was given
   */
  public String newFileName(String i_dir, String i_file, boolean i_replace, boolean i_renameOn, String title) {

      // Gets the new file name. Checks for existing files with the same name.
        NewFileDialog newDialog = new NewFileDialog(g_parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, title);
        File newname = null;        
        boolean renameOn = i_renameOn;
        
        // The dialog returns a File, or null when no name was given. The replace flag read
        // afterwards decides what is returned.
        newname = newDialog.open(i_dir, i_file, i_replace, renameOn);
        
        // The results of getCreate and getCancel are not used; only the returned File and
        // getReplace affect the result.
        newDialog.getCreate();
        
        boolean replace = newDialog.getReplace();
        
        newDialog.getCancel();

        if(newname != null) {
            // When the dialog reports replace, the original name i_file is returned so the caller
            // keeps its clashing name. Otherwise the string form of the dialog's File is returned.
            if(replace) {
                return i_file.toString();
            }
            else {
                return newname.toString();
            }
        }
        // Null tells the callers the rename was cancelled, which ends their retry loop and skips
        // the paste for that entry.
        return null;
    } 
}
