package menus;

import commits.CommitPrgChanges;
import fileManagers.HistoryFileManager;
import fileManagers.UndoPasteManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.FileService;
import run.FormatPasteHistory;
import run.Install;
import run.TroubleWidget;

import runWithProgress.PasteFile;
import treeData.TreeData;
import treeData.XMLData;

//This class handles the context menu pop-up when the user right-clicks on a tree node.
public class TreeContextMenu extends ContextMenuIface {

  /**
   * Result of the new-name dialog. A null newFile means the user cancelled; replaceFile asks to
   * overwrite the existing target. replaceForce is not set by the constructor and starts false.
   */
  private static class NewDialogArgs {

    public NewDialogArgs(boolean _create, boolean _replace, boolean _cancel, boolean _replaceFile, String _newFile) {
      create=_create;
      replace=_replace;
      cancel=_cancel;
      replaceFile=_replaceFile;
      newFile=_newFile;
    }

    private boolean create=false;
    private boolean replace=false;
    private boolean cancel=false;
    private boolean replaceFile=false;
    private boolean replaceForce=false;
    private String newFile="";
  }

  private MenuItem pasteFile;
  private MenuItem undoPasteFile;

  /**
   * Pastes the clipboard's file list into the selected directory. All clipboard entries must match
   * tree nodes, or none may; a mix is refused. Cut entries are moved, the rest copied. The cut
   * flag and the system clipboard are always reset on exit, including early returns.
   */
  public static void pasteFile(Shell parentShell, TreeData selectedData,
        ContextMenuIface contextMenu, boolean importWidget, String importFile) {
    final String prefixStr = "TreeContextMenu::pasteFile:: ";

    Guilog.out_println("TreeContextMenu::pasteFile:: ENTER");

    Shell pShell;
    org.eclipse.swt.widgets.Tree swtTree=null;
    Tree<TreeData> dataTree=null;
    TreeNode<TreeData> selectedNode=null;
    String fullPath=null;

    // Reads the node's fields once under the tree lock, so a node deleted at the same moment is
    // either skipped or seen whole.
    synchronized (NodeFactory.getLockObj()) {
      if (selectedData.isDeleted()) {
        Guilog.out_println("TreeContextMenu::pasteFile:: selectedData.isDeleted(); EXIT");
        return;
      }

      if(parentShell==null)
        parentShell=selectedData.getMainShell();

      selectedNode=selectedData.getTreeNode();
      swtTree=selectedData.getTree();
      dataTree=selectedData.getDataTree();
      fullPath=selectedData.getFullPath();
    }

    pShell=parentShell;
    final org.eclipse.swt.widgets.Tree theTree=swtTree;
    final Tree<TreeData> theDataTree=dataTree;
    final String dirPath=fullPath;

    Guilog.out_println("TreeContextMenu::pasteFile:: paste to path is dirPath="+dirPath);

    String paste_fl="";

    try {
      // Reads the file list from the system clipboard on the display thread
      class ClipboardJob implements Runnable {
        public String fileList[]=null;
        public Clipboard clipboard=null;
        public void run() {
          try {
            // Leaving clipboard null here is how the caller detects a disposed display.
            if (MainGui.display.isDisposed()) {
              Guilog.err_println("TreeContextMenu::pasteFile:: ClipboardJob:: Install.maingui.display.isDisposed()==true; EXIT");
              return;
            }
            clipboard=new Clipboard(MainGui.display);
            fileList = (String[]) clipboard.getContents(FileTransfer.getInstance());
          }
          finally {
            if(clipboard!=null) {
              final String finaldata="";
              final String copyobj[]={""};
              clipboard.clearContents();
              clipboard.dispose();
            }
          }
        }
      }

      ClipboardJob clipboardJob=new ClipboardJob();

      MainGui.display.syncExec(clipboardJob);
      // A null clipboard can only mean the display was disposed, because the Clipboard is created
      // right after that check.
      if(clipboardJob.clipboard==null) {
        Guilog.err_println(prefixStr+"ClipboardJob failed due to display disposed; EXIT");
        return;
      }
      // A null list means the clipboard holds no file transfer data, which is reported differently
      // from an empty list.
      if(clipboardJob.fileList==null) {
        Guilog.out_println(prefixStr+"case clipboardJob.fileList==null; No files exist in clipboard to paste.");
        TroubleWidget.open(pShell, "There are no files in the clipboard to paste.");
        return;
      }
      if(clipboardJob.fileList.length<1) {
        Guilog.out_println(prefixStr+"case clipboardJob.fileList.length < 1; Clipboard file list is empty.");
        TroubleWidget.open(pShell, "Clipboard file list is empty.");
        return;
      }
      ArrayList<TreeNode<TreeData>> treeNodes0=new ArrayList<TreeNode<TreeData>>(clipboardJob.fileList.length);
      int found_count=0;
      int notFound_count=0;
      // Only the first tree node matching each path is kept. When every path is found, treeNodes0
      // stays index-aligned with fileList, which the later loop relies on.
      for(int j=0; j<clipboardJob.fileList.length; ++j) {
        TreePath _searchPath=new TreePath(clipboardJob.fileList[j].toString());
        ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(_searchPath);
        if (foundList != null && foundList.size() > 0) {
          TreeData tempTreeData = foundList.get(0).getData();
          treeNodes0.add(foundList.get(0));
          found_count++;
        }
        else {
          notFound_count++;
        }
      }
      // None of the files are tree nodes: they are pasted as plain files
      if(found_count==0)
        treeNodes0=null;
      else if(notFound_count!=0) {
        // Found and unfound paths cannot be mixed, so entries coming partly from the tree and
        // partly from elsewhere end the paste.
        Guilog.out_println(prefixStr+"Cannot copy files from multiple directories.");
        TroubleWidget.open(pShell, "Cannot copy files from multiple directories, action cancelled.");
        return;
      }

      final ArrayList<File> fromArray=new ArrayList<File>(0);
      final ArrayList<File> toArray=new ArrayList<File>(0);

      if(treeNodes0==null) {
        Guilog.out_println(prefixStr+"case treeNodes0==null");
        synchronized (NodeFactory.getLockObj()) {
          boolean is_file=false, is_directory=false;
          for(int j=0; j<clipboardJob.fileList.length; ++j) {
            Guilog.out_println(prefixStr+"clipboardJob.fileList elem=="+clipboardJob.fileList[j]);
            File from_file=new File(clipboardJob.fileList[j]);
            is_file=is_file || !from_file.isDirectory();
            is_directory=is_directory || from_file.isDirectory();
          }
          // Plain files and directories in one paste are refused. For example, one file plus one
          // folder gives is_file and is_directory both true.
          if(is_file && is_directory) {
            TroubleWidget.open("TreeContextMenu: Copy from items must be either all directory nodes or all file nodes.");
            return;
          }
          File to_file=new File(dirPath);
          for(int j=0; j<clipboardJob.fileList.length; ++j) {
            File from_file=new File(clipboardJob.fileList[j]);
            String temp_to=Install.inputfileName(clipboardJob.fileList[j]);
            // The target keeps the source's name (per Install.inputfileName) inside the selected
            // directory.
            File temp_toFile=new File(to_file.toString()+File.separator+temp_to);
            File paste_to=temp_toFile;

            // A name clash goes through the rename/replace dialog. A null result skips this entry;
            // the others are still pasted.
            if(temp_toFile.exists())
              paste_to=verifyPasteDuplicate(pShell, selectedData, dirPath, from_file, temp_toFile, contextMenu);

            if(paste_to!=null) {
              if(from_file.isDirectory()) {
                String option1="copy", option2="copy";
                // Directories go through pasteInterface2 and are not added to the undo history
                // here.
                pasteInterface2(pShell, selectedData, from_file.toString(), option1, option2, importWidget, importFile);
              }
              else {
                try {
                  FileService.copyFileDavidVer(from_file, temp_toFile);

                  fromArray.add(from_file);
                  toArray.add(temp_toFile);

                  Guilog.out_println(prefixStr+"from_file=="+from_file.toString());
                  Guilog.out_println(prefixStr+"  to_file=="+to_file.toString());

                  // copy the encoding file into the metafolder of the target directory
                  File old_encodingFile=new File(Install.getEncodingFile(from_file));
                  TreePath tmpPath=new TreePath(from_file.toString());
                  // The encoding file goes into the target's metafolder under the source's name,
                  // and only when the source has one. The metafolder is created on first use.
                  File new_encodingFile=new File(to_file.toString()+File.separator+Install.metafolder+File.separator+tmpPath.getName());
                  Guilog.out_println(prefixStr+"old_encodingFile=="+old_encodingFile.toString());
                  Guilog.out_println(prefixStr+"new_encodingFile=="+new_encodingFile.toString());

                  if(old_encodingFile.exists()) {
                    File baseDir=new File(to_file.toString()+File.separator+Install.metafolder);
                    Guilog.out_println(prefixStr+"baseDir=="+baseDir);
                    if(!baseDir.exists()) {
                      Guilog.out_println(prefixStr+"creating baseDir: "+baseDir);
                      baseDir.mkdir();
                    }
                    FileService.copyFileDavidVer(old_encodingFile, new_encodingFile);
                  }
                }
                catch (java.io.IOException ex) {
                  Guilog.err_println(StackTrace.toString(ex));
                  TroubleWidget.open(ex.getMessage());
                }
              }
            }
          }

          // History is written and the tree refreshed only when at least one file was copied. The
          // first pasted file is selected.
          if(fromArray.size()>0) {
            writePasteHistory(pShell, "copy", "copy", dirPath, fromArray, toArray);

            String toFilePath=Install.inputfileName(toArray.get(0).toString());
            refreshTreeAndSelectItem(pShell, dataTree, selectedNode, toFilePath, contextMenu, false);
          }

          return;
        } //synchronized
      } //if null

      TreeData pasteFromData=null;
      boolean isDir=false;
      String from_path[]=new String[1];

      synchronized (NodeFactory.getLockObj()) {

        String option1="copy";
        String option2="copy";

        // A cut records option1 as "move". verifyPasteDuplicate deletes the source in that case.
        if(contextMenu.getCutClipboard())
          option1="move";

        // Safe to index treeNodes0 by j because this branch runs only when every clipboard path
        // was found.
        for(int j=0; j<clipboardJob.fileList.length; ++j) {
          TreeNode<TreeData> pasteFromNode=treeNodes0.get(j);
          if(pasteFromNode==null) {
            Guilog.err_println(prefixStr+"pasteFromNode does not exist; EXIT");
            TroubleWidget.open(pShell, "The \"paste from\" tree node could not be found.");
            return;
          }
          TreePath fromPathInTree=new TreePath(pasteFromNode.getData().getPathInTree(), File.separator);
          Guilog.out_println(prefixStr+"fileList[j2]="+clipboardJob.fileList[j]);
          Guilog.out_println(prefixStr+"fromPathInTree="+fromPathInTree);
          pasteFromData=pasteFromNode.getData();
          isDir=pasteFromData.isDirectory();
          from_path[0]=pasteFromData.getFullPath();

          Guilog.out_println(prefixStr+"from_path.length="+from_path.length);
          for(String fpath : from_path) {
            Guilog.out_println(prefixStr+"from_path elem="+fpath);
          }
          Guilog.out_println(prefixStr+"option1=="+option1);
          Guilog.out_println(prefixStr+"option2=="+option2);
          Guilog.out_println(prefixStr+"  isDir=="+isDir);
          Guilog.out_println(prefixStr+"getCutClipboard()=="+contextMenu.getCutClipboard());
          if(isDir)
            pasteInterface(pShell, selectedData, pasteFromData, option1, option2, importWidget, importFile);
          else {
            File paste_from = new File(from_path[0]);

            Guilog.out_println(prefixStr+"in tree default listener: from_path="+paste_from.toString());

            paste_fl=Install.inputfileName2(from_path[0]);
            String paste_orig_fl=paste_fl;

            File to_file=new File(dirPath);
            File paste_to=new File(dirPath+File.separator+paste_fl);

            Guilog.out_println(prefixStr+"in tree default listener: paste,   paste_to="+paste_to.toString());

            // Called even when the target does not exist. It also performs the actual copy and,
            // for a cut, the delete.
            paste_to=verifyPasteDuplicate(pShell, selectedData, dirPath, paste_from, paste_to, contextMenu);

            // A null result ends the whole paste. History is written only after the loop, so files
            // already collected in this run are not logged.
            if(paste_to==null) {
              return;
            }
            fromArray.add(paste_from);
            toArray.add(paste_to);
          } // if !isDir
        } // for fileList.length

        if(fromArray.size()>0) {
          writePasteHistory(pShell, option1, option2, dirPath, fromArray, toArray);

          String toFilePath=Install.inputfileName(toArray.get(0).toString());
          refreshTreeAndSelectItem(pShell, dataTree, selectedNode, toFilePath, contextMenu, false);
        }
      } // synchronized
    } // try
    finally {
      // Clearing the cut flag and the clipboard here keeps a later paste from repeating a move.
      contextMenu.setCutClipboard(false);
      // Clears the system clipboard on the display thread
      class ClipboardJob implements Runnable {
        public Clipboard clipboard=null;
        public void run() {
          try {
            clipboard=new Clipboard(MainGui.display);
            clipboard.clearContents();
          }
          finally {
            if(clipboard!=null) {
              clipboard.dispose();
            }
          }
        }
      }
      MainGui.display.syncExec(new ClipboardJob());
    }

    Guilog.out_println("TreeContextMenu::pasteFile:: EXIT");
  }

  /**
   * Appends one undo-log entry per pasted pair, then archives the log. fromArray and toArray must
   * be the same length and index-aligned.
   */
  public static void writePasteHistory(Shell pShell, String option1, String option2, String dirPath, ArrayList<File> fromArray, ArrayList<File> toArray) {
    String temp;

    HistoryFileManager fileManager=new HistoryFileManager();
    File undoHistory=Install.getUndoPasteLog(dirPath.toString());
    // The two options are joined without a separator, for example "move"+"copy" gives "movecopy".
    String options=option1+option2;
    for(int j=0;j<fromArray.size();++j) {
      File paste_from=fromArray.get(j);
      File paste_to=toArray.get(j);
      temp=FormatPasteHistory.getString(options, paste_from, paste_to);
      fileManager.updateHistory(pShell, undoHistory, temp, 0, false); //This writes to the undo paste log
    }
    try {
      // An IOException is shown to the user, not rethrown, so the pasted files stay in place.
      adjustArchive(pShell, undoHistory, false);
    }
    catch (java.io.IOException ex) {
      String msg="TreeContextMenu::pasteFile::widgetSelected:: IOException during adjustArchive!"+System.lineSeparator()+System.lineSeparator()+ex.getMessage();
      TroubleWidget.open(msg);
    }
  }

  /**
   * Resolves name clashes, then copies paste_from to the returned target. Returns null when the
   * user cancels, archiving or deleting fails, or the copy does not complete.
   */
  public static File verifyPasteDuplicate(Shell pShell, TreeData selectedData, String dirPath,
        File paste_from, File paste_to, ContextMenuIface contextMenu) {
    final String prefixStr="TreeContextMenu::pasteFile::verifyPasteDuplicate:: ";

    NewDialogArgs dialogArgs;
    boolean replaceOn;
    boolean replaceFile=false;
    boolean renameOn=false;

    String paste_fl=Install.inputfileName2(paste_from.toString());
    String paste_orig_fl=paste_fl;

    // A remote duplicate forces at least one pass of the dialog even if no local file exists.
    boolean remoteDuplicate=isRemoteDuplicate(pShell, selectedData, paste_fl);
    boolean duplicateOn = !remoteDuplicate;

    // ask for a new name until the target does not exist or the user chose to replace it
    while((paste_to.exists() && !replaceFile) || remoteDuplicate) {
      // Replace is not offered when source and target are the same path (compared
      // case-insensitively) or on a remote clash, since the file would otherwise be deleted before
      // it is copied onto itself.
      replaceOn=!(paste_from.toString().equalsIgnoreCase(paste_to.toString()) || remoteDuplicate) ? true : false;
      // Cleared so the remote clash forces only the first prompt; later passes depend on the local
      // file alone.
      remoteDuplicate=false;
      dialogArgs=newFileName1(pShell, dirPath, paste_orig_fl, replaceOn, renameOn, "Paste File", duplicateOn, false);
      paste_fl=dialogArgs.newFile;

      if(paste_fl==null)
        return null;

      replaceFile=dialogArgs.replaceFile;

      paste_to=new File(dirPath+File.separator+paste_fl);
    }

    FileSystem fileSys=FileSystems.getDefault();
    Path pasteToPath=fileSys.getPath(paste_to.getPath());

    // archive the existing file before it is replaced
    if(replaceFile) {
      CommitPrgChanges commit=new CommitPrgChanges();
      try {
        commit.archiveSource(pShell, null, paste_to);
      }
      catch(IOException ex) {
        TroubleWidget.open(pShell,
          "TreeContextMenu::PastFile: IOException occurred while archiving file"
          +System.lineSeparator()+System.lineSeparator()
          +ex.getMessage()
          );
        Guilog.out_println(prefixStr+"Stack Trace:"+System.lineSeparator()+StackTrace.toString(ex));
        return null;
      }

      try {
        Files.delete(pasteToPath);
      }
      catch (IOException ex) {
        String msg="Failed to delete pasteToPath: "+pasteToPath.toString()
          +System.lineSeparator()+System.lineSeparator()
          +"IOException msg="+ex.getMessage();
        TroubleWidget.open(pShell, msg);
        return null;
      }
    }

    Guilog.out_println(prefixStr);
    PasteFile pasteFile=new PasteFile(paste_from, paste_to);
    if(!pasteFile.open(pShell)) {
      return null;
    }

    String option1="copy";
    String option2="copy";

    // The source and its encoding file are removed only after PasteFile.open succeeded, so a
    // failed copy never loses the original.
    if(contextMenu.getCutClipboard()) {
      option1="move";
      Path cutFilePath=fileSys.getPath(paste_from.toString());
      try {
        Files.delete(cutFilePath);
        File e_source=new File(Install.getEncodingFile(paste_from));
        e_source.delete();
      }
      catch (IOException ex) {
        String msg="Failed to delete cut file: "+cutFilePath.toString()
          +System.lineSeparator()+System.lineSeparator()
          +"IOException msg="+ex.getMessage();
        TroubleWidget.open(pShell, msg);
        return null;
      }
    }

    Guilog.out_println(prefixStr+" exit.");

    return paste_to;
  }

  /**
   * Reverts the last paste logged for the selected path and then refreshes the tree.
   */
  public static void undoPasteFile(Shell parentShell, TreeData selectedData,
    ContextMenuIface contextMenu) {
    final String prefixStr = "TreeContextMenu"+"undoPasteFile:: ";

    Shell pShell;

    Guilog.out_println(prefixStr+"ENTER");

    Tree<TreeData> dataTree=null;
    TreeNode<TreeData> selectedNode=null;
    String fullPath=null;

    synchronized (NodeFactory.getLockObj()) {
      if (selectedData.isDeleted()) {
        Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
        return;
      }

      if(parentShell==null)
        parentShell=selectedData.getMainShell();

      selectedNode=selectedData.getTreeNode();
      dataTree=selectedData.getDataTree();
      fullPath=selectedData.getFullPath();
    }

    pShell=parentShell;

    Guilog.out_println("TreeContextMenu: in tree default listener: clicked on undo paste path=" + fullPath);

    UndoPasteManager undoPaste=new UndoPasteManager();
    // XMLData nodes are undone as a single file, all other nodes as a directory of files.
    if(!(selectedData instanceof XMLData)) {
      undoPaste.undopasteMultiFile(pShell, selectedData, fullPath);
    }
    else {
      undoPaste.undopasteSingleFile(pShell, selectedData, fullPath);
    }

    // An empty item name means no particular item is reselected after the refresh.
    refreshTreeAndSelectItem(pShell, dataTree, selectedNode, "", contextMenu, false);

    Guilog.out_println(prefixStr+"EXIT");
  }
}
