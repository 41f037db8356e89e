package menus;
import dialogues.CombineJclDialog;
import dialogues.ParseJclDialog;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;
import mainShell.NodeFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.AssignFileType;
import run.FileService;
import run.Install;
import run.LaunchRMDorDRL;
import run.OpenForEditTest;
import run.TroubleWidget;
import treeData.TreeData;
import treeData.XMLData;

import validation.ValFileName;

/**
 * Context-menu actions for tree nodes: parsing and combining JCL, assigning and undoing file-type
 * extensions, renaming archives and opening files. Each action checks its preconditions, shows a
 * TroubleWidget message when it refuses, and refreshes the tree to select the result.
 */
public class TreeContextMenu extends ContextMenuIface {
  private MenuItem refactorJCL;
  private MenuItem combineJCL;
  private MenuItem refacType;
  private MenuItem undoRefacType;
  private boolean refactor = false;
  static Display display;

  public static void renameArchive(Shell parentShell, File input_path, File rename_to_path, ContextMenuIface xcontextMenu){
    final String prefixStr = "TreeContextMenu::renameArchive:: ";
    Guilog.out_println(prefixStr + "ENTER");

    Shell pShell = parentShell;

    String fp_file_path = Install.inputPathDrop(input_path.toString());
    String inputFile = Install.inputfileName(input_path.toString());
    String renameToFile = Install.inputfileName(rename_to_path.toString());
    String tempfile = null;
    File archiveOldFile = null;
    File archiveNewFile = null;

    File archivePath = new File(fp_file_path + File.separator + "archive" +
                                              File.separator + inputFile );
    // new name
    File archiveNewPath = new File(fp_file_path + File.separator + "archive" +
        File.separator + renameToFile);


    // A file with no archive directory has nothing to rename; this is not an error.
    if( ! archivePath.isDirectory() )return;


    File[] archiveFiles = archivePath.listFiles();
    Guilog.out_println(prefixStr + " archiveFiles length=" + (archiveFiles == null ? 0 : archiveFiles.length));

    if(archiveFiles != null){
      for( int j1 = 0; j1 < archiveFiles.length; j1++){
        archiveOldFile = archiveFiles[j1];
        String archiveSeq = Install.getExtension(archiveOldFile.toString());
        // The new name keeps the old file's extension as its sequence: if Install.getExtension
        // gives "3" and renameToFile is NEWPROG, the file becomes NEWPROG.3 in the same directory.
        archiveNewFile = new File(archivePath+File.separator+renameToFile + "." + archiveSeq);


        tempfile = Install.inputfileName(archiveOldFile.toString());

        Guilog.out_println(prefixStr + "tempfile=" + tempfile);
        Guilog.out_println(prefixStr + "\noldName=" + archiveOldFile.toString()  +
                                      "\nnewName=" + archiveNewFile);

        // files whose names start with ~ are not renamed
        if(! tempfile.startsWith("~"))archiveOldFile.renameTo(archiveNewFile);
      }
    }

    // The directory is renamed last because every new file name above is built from the old
    // directory path; moving it first would send those renames to a path that no longer exists.
    // Neither renameTo result is checked, so a partial rename goes unreported.
    archivePath.renameTo(archiveNewPath);


    Guilog.out_println(prefixStr + "EXIT");
    return;
  }


  public static void refactorJCL(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    Guilog.out_println("TreeContextMenu::refactorJCL:: ENTER");

        // A null shell falls back to the data's main shell, which parents every dialog below.
        if( parentShell == null)parentShell = selectedData.getMainShell();
        Shell pShell = parentShell;

    // Only XMLData nodes are parsed; any other selection only logs.
    if( selectedData instanceof XMLData ){

      XMLData xmlData = (XMLData) selectedData;

      File filePath = null;

      filePath = new File( xmlData.getFullPath() );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu:  JCL file is in refactored directory, request ignored");

        return;
      }

      // test if file is open
      if(OpenForEditTest.doTest(selectedData) ){
        String msg = "File " + xmlData.getPathInTree() + System.lineSeparator() + System.lineSeparator() +
            "is already open. Please close it before attempting to refactor it.";
        TroubleWidget.open(pShell, msg);
        // ForceActiveJob runs on the UI thread, and this call waits for it to finish before
        // returning.
        pShell.getDisplay().syncExec( new ForceActiveJob(xmlData ) );
        return;
      }

      String filePathStr = xmlData.getFullPath();
      String progName = Install.inputfileName(filePathStr);

        // check file name, if not accept, return without doing anything

      ValFileName valFile = new ValFileName();
      // A name rejected by ValFileName (limit 64) ends the request with no change.
      boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
      if( ! valid_name)return;



      ParseJclDialog refactor = new ParseJclDialog( pShell, ( SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM ),
                                                  "Parse JCL Dialog");
      filePathStr = refactor.open( filePathStr, "  Parse  ");


      // A null path from the dialog means nothing was parsed, so the tree is left as it was.
      if (filePathStr == null){
        Guilog.out_println("TreeContextMenu::refactorJCL:: filePath==null; EXIT");
        return;
      }

      TreePath fileTreePath = new TreePath(filePathStr, File.separator);

      // The tree is refreshed from the parent node, and the node named by the last element of the
      // returned path is selected.
      refreshTreeAndSelectItem( pShell, selectedData.getDataTree(),
                                selectedData.getTreeNode().getParent(),
                                fileTreePath.getLast(), contextMenu, false );                                        // node to select

    }

    Guilog.out_println("TreeContextMenu::refactorJCL:: EXIT");
    return;
  }



  public static void combineJCL(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){

    Guilog.out_println("TreeContextMenu::combineJCL:: ENTER");

        if( parentShell == null)parentShell = selectedData.getMainShell();
        Shell pShell = parentShell;

    // skip if open for edit
    if(OpenForEditTest.doTest(selectedData) )return;


    if( selectedData instanceof TreeData ){

      String jclDirPath = selectedData.getFullPath();

      CombineJclDialog combine = new CombineJclDialog( pShell, 0,
          "Combine refactored JCL Dialog");
      jclDirPath = combine.open( jclDirPath, "  Merge  ");


      // The old directory is deleted only after the dialog has returned a path, so cancelling
      // leaves it untouched.
      if (jclDirPath == null) return;

      // delete the old directory
      FileService.recursiveDeleteDirs(new File(selectedData.getFullPath()));
      // The node to select is the file name the dialog reports, appended to the directory it
      // returned.
      TreePath fileTreePath = new TreePath(jclDirPath, File.separator);
      fileTreePath.addLast(combine.getFileName());

      refreshTreeAndSelectItem( pShell, selectedData.getDataTree(),
          selectedData.getTreeNode().getParent(),
          fileTreePath.getLast(), contextMenu, false );                                        // node to select


    }

    Guilog.out_println("TreeContextMenu::combineJCL:: EXIT");

    return;
  }


  /**
   * Assigns an extension through the AssignFileType dialog, to the selected file or to each file
   * in the selected directory. Each rename also moves the encoding file and is recorded in the
   * archive history so undoRefacType can reverse it.
   */
  public static void refacType(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    final String prefixStr = "TreeContextMenu::refacType:: ";
    Guilog.out_println(  prefixStr +"ENTER");

    org.eclipse.swt.widgets.Tree swtTree = null;
    Tree<TreeData> dataTree = null;
    TreeNode<TreeData> parentNode = null;
    TreeNode<TreeData> selectedNode = null;
    String fullPath = null;

    String nodeName = null;
    ArrayList<TreeData> childList = null;

    // Tree state is read under the NodeFactory lock and copied into locals, so the modal dialogs
    // and renames below run without holding the lock. childList is a snapshot, and children added
    // or removed later are not seen.
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
      selectedNode = selectedData.getTreeNode();
      parentNode   = selectedData.getTreeNode().getParent();
      
      swtTree = selectedData.getTree();
      dataTree = selectedData.getDataTree();
      fullPath = selectedData.getFullPath();
      nodeName = selectedData.getPathInTreeNodes().getLast();
      
      // stop if the file is open for edit
      if( openForEditTest(parentShell, selectedData, "Please close the file first.") ){
        return;
      }

      childList = NodeFactory.getChildList(selectedData);
    }
    
    Shell pShell = parentShell;
    
    org.eclipse.swt.widgets.Tree theTree = swtTree;

    if( selectedData instanceof XMLData ){

      XMLData xmlData = (XMLData) selectedData;

      Guilog.out_println(  prefixStr + "selectedData instanceof XMLData");

      File filePath = null;

      filePath = new File( xmlData.getFullPath() );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: - cannot change refactored file");
        return;
      }

      String progName = Install.inputfileName(filePath.toString());

        // check file name, if not accept, return without doing anything

      ValFileName valFile = new ValFileName();
      boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
      if( ! valid_name)return;


      // open dialog to get/set extension
      AssignFileType assignTest  = new AssignFileType();


      // A null result from the extension dialog is reported as a name that already carries an
      // extension.
      File newPath = assignTest.open( pShell, filePath);
      if(newPath==null){
        TroubleWidget.open(pShell, "TreeContextMenu: File name contains extension, request ignored.");
        return;
      }
      // Picking the unchanged name in the dialog ends the request silently.
      if(newPath.toString().equals(filePath.toString()))return;


      // An existing target is refused so the rename never replaces another program.
      if( newPath.exists() ){       // file exists
        TroubleWidget.open(pShell, "TreeContextMenu: File name " + Install.inputfileName(newPath.toString()) + " exists,  request ignored.");
        return;
      }

      boolean ret_value = filePath.renameTo(newPath);

      if( ! ret_value ){
        TroubleWidget.open(pShell, "TreeContextMenu: Rename of " + filePath.toString() + " failed, rename bypassed.");
        return;
      }

      File old_encodingFile = new File(Install.getEncodingFile(filePath));
      File new_encodingFile = new File(Install.getEncodingFile(newPath));

      // The target's encoding file is deleted first so it cannot block the rename of the old one.
      // Neither result is checked, so a file without an encoding file still renames.
      new_encodingFile.delete();
      old_encodingFile.renameTo(new_encodingFile);
      Guilog.out_println(  prefixStr + "rename old_encodingFile=" + filePath.toString());
      Guilog.out_println(  prefixStr + "rename new_encodingFile=" + newPath.toString());


      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File (Install.inputPathDrop(filePath.toString()) +
                    File.separator + "archive" +
                    File.separator + Install.factorExtHistory);

      Install.createPath(historyFile);

      boolean fix_separator = false;
      int loop_count = 0;

      // Only the bare file name goes into the history; undoRefacType matches its entries against
      // this name.
      String newProg = Install.inputfileName(newPath.toString());

      // record the new file name in the history
      historyManager.updateHistory(  pShell, historyFile, newProg,
                                     loop_count, fix_separator);

      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, newProg, contextMenu, false );

      return;
    } else {
      Guilog.out_println(  prefixStr + "selectedData not instanceof XMLData");

      File filePath = new File( fullPath );

      // test if dir is in refactored directory
      if(Install.isDirRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: - cannot change refactored directory");
        return;
      }

      // process each child file
      HistoryFileManager historyManager = new HistoryFileManager();

      ArrayList<String> selectionsVector = new ArrayList<String>(childList.size());
      for(TreeData elem:childList ){


        if( elem instanceof XMLData ){
          boolean do_rename = true;

          filePath = new File( elem.getFullPath() );

          String progName = Install.inputfileName(filePath.toString());

            // check file name, if not accept, skip the rename

          ValFileName valFile = new ValFileName();
          boolean valid_name = (valFile.validateName( pShell, progName, 64 ) );
          // An invalid name does not skip the child: the extension dialog still opens, but the
          // file is not renamed.
          if( ! valid_name)do_rename = false;

          // open dialog to get/set extension
          AssignFileType assignTest  = new AssignFileType();

          File newPath = assignTest.open( pShell, filePath);
          if(newPath==null){
            do_rename = false;
            // A null result skips only this child; the loop goes on with the rest.
            continue;           // continue with other files
          }
          if( newPath.toString().equals( filePath.toString() ) ){
            do_rename = false;   // try the rest of the files
          }
          

          boolean renamed = false;
          if( do_rename ){
            renamed = filePath.renameTo(newPath);

            if( ! renamed ){
              TroubleWidget.open(pShell, "TreeContextMenu: - rename of " + filePath.toString() + " failed, rename bypassed.");
              do_rename = false;
            }

            if( renamed ){
              File old_encodingFile = new File(Install.getEncodingFile(filePath));
              File new_encodingFile = new File(Install.getEncodingFile(newPath));

              new_encodingFile.delete();
              old_encodingFile.renameTo(new_encodingFile);
            }
            Guilog.out_println(  prefixStr + "rename old_encodingFile=" + filePath.toString());
            Guilog.out_println(  prefixStr + "rename new_encodingFile=" + newPath.toString());

          }



          if( renamed ){

            TreePath newFileTreePath = new TreePath(newPath.toString(), File.separator);

            // Only children that were actually renamed are collected, so the final selection shows
            // exactly what changed.
            selectionsVector.add( newFileTreePath.getLast() );


            historyManager = new HistoryFileManager();

            // The history file is built from the child's own directory, which is the selected
            // directory, so the directory branch of undoRefacType finds it under fullPath/archive.
            File historyFile = new File (
                       Install.inputPathDrop(filePath.toString()) +
                       File.separator + "archive" +
                       File.separator + Install.factorExtHistory);

            Install.createPath(historyFile);

            boolean fix_separator = false;
            int loop_count = 0;

            String newProg = Install.inputfileName(newPath.toString());
            // record the new file name in the history
            historyManager.updateHistory(  pShell, historyFile, newProg,
                                           loop_count, fix_separator);

          }

        }
      }


      // refresh, then reclaim the lock to set the selection
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, null, contextMenu, false);
      // The lock was released during the dialogs and the refresh, so the node may have been
      // deleted in the meantime; it is checked again before the selection is applied.
      synchronized(NodeFactory.getLockObj()){
        if( selectedData.isDeleted() ){
          Guilog.out_println("TreeContextMenu::refacType:: before setting selection; selectedData.isDeleted() == true; EXIT");
          return;
        }

        selectTreeItemList( theTree, selectedData, selectionsVector);
      }
    }

    Guilog.out_println(  prefixStr + "EXIT");
    return;

  }


  /**
   * Reverses refacType by dropping the extension from files listed in the archive history and
   * removing their entries.
   */
  public static void undoRefacType(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu){
    final String prefixStr = "TreeContextMenu::undoRefacType:: ";
    Guilog.out_println(prefixStr + "ENTER");

    org.eclipse.swt.widgets.Tree swtTree = null;
    Tree<TreeData> dataTree = null;
    TreeNode<TreeData> parentNode = null;
    TreeNode<TreeData> selectedNode = null;
    String fullPath = null;

    String nodeName = null;
    ArrayList<TreeData> childList = null;
    
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
      selectedNode = selectedData.getTreeNode();
      parentNode   = selectedData.getTreeNode().getParent();
      
      swtTree = selectedData.getTree();
      dataTree = selectedData.getDataTree();
      fullPath = selectedData.getFullPath();
      nodeName = selectedData.getPathInTreeNodes().getLast();
      
      // stop if the file is open for edit
      if( openForEditTest(parentShell, selectedData, "Please close the file first.") ){
        return;
      }

      childList = NodeFactory.getChildList(selectedData);
    }
    
    Shell pShell = parentShell;

    org.eclipse.swt.widgets.Tree theTree = swtTree;

    if( selectedData instanceof XMLData ){

      Guilog.out_println(prefixStr + "selectedData instanceof XMLData");

      File filePath = null;

      filePath = new File( fullPath );

      // test if file is in refactored directory
      if(Install.isFileRefactored(filePath)){
        TroubleWidget.open(pShell, "TreeContextMenu: Cannot change refactored file.");
        return;
      }

      String progName = Install.inputfileName(filePath.toString());


      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File (Install.inputPathDrop(filePath.toString()) +
                    File.separator + "archive" +
                    File.separator + Install.factorExtHistory);

      if( ! historyFile.exists() ){
        TroubleWidget.open(pShell, "TreeContextMenu: There are no file extensions to undo.");
        return;
      }

      String[] refactArray = historyManager.loadFileStringArray(
                 pShell, historyFile.toString(), true, false);

      // An empty history is reported the same way as a missing one.
      if(refactArray.length < 1){
        TroubleWidget.open(pShell, "TreeContextMenu: There are no file extensions to undo.");
        return;
      }

      File newPath = null;

      // find the entry for revoking the ext history
      boolean found = false;
      // Only the first entry equal to the current name is used. It is removed only after the
      // rename succeeds, so a failed rename leaves the file still undoable.
      for(int i=0; i < refactArray.length; i++){
        if(! refactArray[i].equals(progName))continue;

        newPath = new File( Install.inputPathDropExt(filePath.toString()));

        // test if file exists
        if( newPath.exists() ){
          // An existing extension-less file stops the undo instead of being overwritten.
          TroubleWidget.open(pShell, "TreeContextMenu: File without file extension exists file=" + newPath.toString());
          return;
        }

        boolean renamed = filePath.renameTo(newPath);
        if(! renamed ){
          TroubleWidget.open(pShell, "TreeContextMenu: Rename failed, file=" + newPath.toString());
          return;
        }
        historyManager.removeHistory( pShell, historyFile, progName);

        found = true;
        break;
      }
      if(!found){
        TroubleWidget.open(pShell, "TreeContextMenu: File '" + progName + "' is not marked for un-do.");
        return;
      }

      TreePath newFilePath = new TreePath(newPath.getPath(), File.separator);
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, newFilePath.getLast(), contextMenu, false);

      return;
    } else {
      Guilog.out_println(prefixStr + "selectedData instanceof XMLData");

      ArrayList<String> selectionsVector = new ArrayList<String>(childList.size());

      File filePath   = null;
      File newPath = null;

      HistoryFileManager historyManager = new HistoryFileManager();

      File historyFile =
          new File ( fullPath +
                     File.separator + "archive" +
                     File.separator + Install.factorExtHistory);

      if( ! historyFile.exists() ){
        TroubleWidget.open(pShell, "TreeContextMenu: - there are no file extensions to undo");
        return;
      }

      String[] refactArray = historyManager.loadFileStringArray(
                 pShell, historyFile.toString(), true, false);

      if(refactArray.length < 1){
        TroubleWidget.open(pShell, "TreeContextMenu: - there are no file extensions to undo");
        return;
      }

      boolean found = false;
      // Every history entry is taken as a file name inside the selected directory. An existing
      // target, no matching node, a file open for edit or a failed rename skips only that entry
      // and leaves its history line in place.
      for(int ii=0; ii < refactArray.length; ii++){
        filePath = new File( fullPath +
                             File.separator +
                             refactArray[ii]);

        newPath = new File( Install.inputPathDropExt(filePath.toString()));

        // test if file exists
        if( newPath.exists() ){
          TroubleWidget.open(pShell, "TreeContextMenu: - file without file extension exists file=" + newPath.toString());
          continue;
        }


        TreeNode<TreeData> foundNode = NodeFactory.findChildNode(selectedData, filePath.getName());

        // Entries with no node under the selection are skipped without a message.
        if(foundNode == null )continue;

        TreeData foundData = foundNode.getData();

        if (foundData instanceof XMLData ) {
          XMLData xmlData = (XMLData) foundData;
          if( xmlData.getIsOpenForEdit() ){
            // flag open in dir, leave the history file unchanged
            TroubleWidget.open(pShell, "TreeContextMenu: - program '" + refactArray[ii] +
                       "' is opened for edit, close it first" );
            continue;
          }


          boolean renamed = filePath.renameTo(newPath);
          if(! renamed ){
            TroubleWidget.open(pShell, "TreeContextMenu: - rename failed, file=" + newPath.toString());
            continue;
          }


          selectionsVector.add(newPath.getName());
          historyManager.removeHistory( pShell, historyFile, refactArray[ii]);

          found = true;
          continue;
        }
      }

      // refresh, then reclaim the lock to set the selection
      refreshTreeAndSelectItem( pShell, dataTree,
                                parentNode, null, contextMenu, false);
      synchronized(NodeFactory.getLockObj()){
        if( selectedData.isDeleted() ){
          Guilog.out_println("TreeContextMenu::undoRefacType:: before setting selection; selectedData.isDeleted() == true; EXIT");
          return;
        }
        

        selectTreeItemList( theTree, selectedData, selectionsVector);
      }

      Guilog.out_println("TreeContextMenu::undoRefacType:: ENTER");
      return;
    }
  }


  public static void openWithProgram( Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu ){
    final String prefixStr = "TreeContextMenu::openWithProgram:: ";
    Guilog.out_println(prefixStr + "ENTER");
    
    synchronized (NodeFactory.getLockObj()) {
      if( selectedData.isDeleted() ){
        Guilog.out_println(  prefixStr + "selectedData.isDeleted(); EXIT");
        return;
      }
      
      if( parentShell == null)parentShell = selectedData.getMainShell();
    }
    
    Shell pShell = parentShell;            // effectively final copy for the Runnable below
    // The launch and the fallback run on the UI thread through syncExec, so the caller blocks
    // until they finish. A launch returning true ends the request; otherwise fullPath opens in the
    // system file manager.
    display.syncExec ( new Runnable () {
      public void run () {

        if( LaunchRMDorDRL.launch( pShell, selectedData )) return;

        String fullPath = selectedData.getFullPath();
        Install.inputPathDrop(fullPath);

        if( fullPath != null ){
          openInSysFileManager( pShell, fullPath );
        }
      }
    });

    Guilog.out_println(prefixStr + "EXIT");
    return;
  }
}
