package menus;

import codeSet.CodeSetConvert;

import commits.CommitPrgChanges;
import dialogues.ConvertToAsciiFileDialog;
import dialogues.FileCompareDialog;
import dialogues.RemapEncodingDialog;
import fileManagers.CompareFileManager;
import fileManagers.HistoryFileManager;
import fileManagers.RedoSearchAndReplaceManager;
import fileManagers.SearchAndReplaceManager;
import fileManagers.UndoSearchAndReplaceManager;

import java.io.File;

import mainShell.MainGui;
import mainShell.NodeFactory;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.Install;
import run.StatusWidget;
import run.TroubleWidget;
import swtUtil.DisableJob;
import swtUtil.EnableJob;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Static handlers for tree context-menu actions. Each one resolves a null parent shell to the
 * selected node's main shell and returns early if the node was deleted.
 */
public class TreeContextMenu extends ContextMenuIface {
    private MenuItem expandPCC;

    public static void searchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::searchReplace:: ";
        Guilog.out_println("TreeContextMenu::searchReplace:: ENTER");
        // The lock is held only to check deletion and read the shell; dialogs and file work run
        // after it is released, so the lock is never held while the user interacts.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::searchReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        // The shell is disabled on the display thread through syncExec before the long search
        // runs. If disabling fails, the method returns early, and the finally block still runs but
        // re-enables nothing.
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            SearchAndReplaceManager searchManager = new SearchAndReplaceManager();
            int changed_files = searchManager.open(pShell, selectedData);
            // A result of -1 shows no status message. Zero and positive counts each get their own
            // message.
            if (changed_files != -1) {
                if (changed_files == 0)
                    StatusWidget.open("Search and Replace:  no files were changed");
                else
                    StatusWidget.open("Search and Replace:  Number of changed files=" + changed_files);
            }

        } finally {
            // Only a shell that was actually disabled is re-enabled. This sits in finally so an
            // exception from the manager cannot leave the window disabled.
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::searchReplace:: EXIT");
    }
    public static void undoSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::undoSearchandReplace:: ";
        Guilog.out_println("TreeContextMenu::undoSearchandReplace:: ENTER");
        // XML data never supports undo. This return comes before the deletion check and logs no
        // EXIT line.
        if (selectedData instanceof XMLData) {
            // is xml data, no undo replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::undoSearchandReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            UndoSearchAndReplaceManager undoManager = new UndoSearchAndReplaceManager();
            // The selected node's full path is passed separately as the scope of the undo. No
            // count or status message is shown afterwards.
            undoManager.undoReplaceMultiFile(pShell, selectedData, selectedData.getFullPath());
            
        } finally {
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::undoSearchandReplace:: EXIT");
    }

    public static void redoSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::redoSearchAndReplace:: ";
        Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: ENTER");
        // XML data never supports redo. The method returns before taking the lock or disabling the
        // shell.
        if (selectedData instanceof XMLData) {
            // is xml data, no redo replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        DisableJob disableJob = new DisableJob(pShell);
        try {
            MainGui.display.syncExec(disableJob);
            if (disableJob.getFailed()) {
                return;
            }

            RedoSearchAndReplaceManager redoManager = new RedoSearchAndReplaceManager();
            // A result of -1 shows no status message, the same as in searchAndReplace.
            int changed_files = redoManager.redoReplaceMultiFile(pShell, selectedData, selectedData.getFullPath());
            if (changed_files != -1) {
                if (changed_files == 0)
                    StatusWidget.open("RedoSearchAndReplace: no files were changed");
                else
                    StatusWidget.open("RedoSearchAndReplace: Number of changed files=" + changed_files);
            }

        } finally {
            if (disableJob.getDisabled()) {
                EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                MainGui.display.syncExec(enableJob);
            }
        }
        Guilog.out_println("TreeContextMenu::redoSearchAndReplace:: EXIT");
    }

    public static void viewSearchAndReplace(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::viewSearchAndReplace:: ";
        Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: ENTER");
        // XML data has no results to view. The method returns before any lookup.
        if (selectedData instanceof XMLData) {
            // is xml data, no view replace allowed
            return;
        }
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
        }
        final Shell pShell = parentShell;
        String fullPath = selectedData.getFullPath();
        String tempBaseDir = Install.tempSearchReplace.toString(); // root dir of temp/SearchReplace
        // The results file is looked up in the search/replace temp directory, named from
        // inputfileName of the selected path plus ".txt".
        File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(fullPath) + ".txt");
        // If no results file exists for this path, a message is shown instead of opening the file
        // manager.
        if (tempBaseFile.exists()) {
            openInFileManager(pShell, tempBaseFile.toString(), "Search and Replace Results");
        } else {
            String troublemsg = "Temporary directory is empty";
            TroubleWidget.open(pShell, troublemsg);
        }
        Guilog.out_println("TreeContextMenu::viewSearchAndReplace:: EXIT");
    }

    public static void compareProgram(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        // select a file to compare to selectedData
        boolean compare_archive = false;
        // Plain compare lets the user browse for the old file rather than reading from the
        // archive.
        compareCommon(parentShell, selectedData, contextMenu, compare_archive);
    }
    public static void compareArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        // compare selectedData from archive directory to the selctedData file
        String prefixStr = "TreeContextMenu::compareProgram:: ";
        // Only a single file can be compared against its archive. For any other node this method
        // does nothing and shows no message.
        if (selectedData instanceof XMLData) { 
            TreePath selectedPath = new TreePath(selectedData.getFullPath(), File.separator);
            String fname = selectedPath.removeLast();
            String fdir = selectedPath.toString();
            // The archive copy is looked up as parent/archive/name, e.g. /d/prog.x gives
            // /d/archive/prog.x. Its absence is reported before any dialog opens.
            File selFile =  new File(fdir + File.separator + "archive" + File.separator + fname);
            Guilog.out_println("TreeContextMenu::compareProgram:: selFile=" + selFile.getPath());
            if (!selFile.exists()) {
                String msg = "TreeContextMenu::compareProgram:: No archive copies exist for the selected tree node."
                        + System.lineSeparator()
                        + System.lineSeparator()
                        + "archive path=" + selFile.toString();
                TroubleWidget.open(parentShell, msg);
                return;
            }
            boolean compare_archive = true;
            compareCommon(parentShell, selectedData, contextMenu, compare_archive);
        }
    }

    public static void compareCommon(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, boolean compare_archive) {
        String prefixStr = "TreeContextMenu::compareProgram:: ";
        Guilog.out_println("TreeContextMenu::compareProgram:: ENTER");

        String compare_selPath = null;
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::compareProgram:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            compare_selPath = selectedData.getFullPath();
        }
        final Shell pShell = parentShell;

        // check if selectData is an XMLData
        boolean old_only = true;
        boolean time_stamp = false;
        boolean new_default = true;
        // A node that is not XMLData is compared as a directory. The dialog is seeded with the
        // "*.*" pattern under the selected path.
        if (!(selectedData instanceof XMLData)) {
            // multiple files selected (browse selected directory for compare)
            Guilog.out_println("TreeContextMenu::compareProgram:: case !XMLData");
            old_only = true;
            time_stamp = false;
            FileCompareDialog compareDialog = new FileCompareDialog(null, 1264, "Select Old Directory to compare", old_only, time_stamp, new_default);
            compareDialog.open(compare_selPath + File.separator + "*.*", "Compare", Install.getFtpDialog());
            compare_selPath = compareDialog.getnewDirName();
            String newfile = compareDialog.getnewFileName();
            final String compare_toPath = compareDialog.getoldDirName();
            final String oldfile = compareDialog.getnewFileName();
            Guilog.out_println("TreeContextMenu: a returning from compareDialog returned compare_toPath=" + compare_toPath);
            Guilog.out_println("TreeContextMenu: a returning from compareDialog returned compare_selPath=" + compare_selPath);
            // The comparison runs only when the dialog returned both directories. Otherwise the
            // method ends silently.
            if (compare_toPath != null && compare_selPath != null) {
                // files wanting to be compared
                compare_selPath = compare_selPath + File.separator + newfile;
                final String compare_toPathFull = compare_toPath + File.separator + oldfile;
                Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_toPath=" + compare_toPathFull);
                Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_selPath=" + compare_selPath);

                CompareFileManager compareManager = new CompareFileManager(compareDialog);
                File compareFile = compareManager.compareDirectory(pShell, compare_selPath, compare_toPathFull, compareDialog.trimSpaces);
                if (compareFile != null) {
                    Guilog.out_println("TreeContextMenu: launch(compareFile); compareFile=" + compareFile.getPath());
                    openInFileManager(pShell, compareFile.toString(), "File Compare Results");
                }

                Guilog.out_println("TreeContextMenu::compareProgram:: ENTER");
            }
        } else {
            // single file selected, compare it and show results, if any
            Guilog.out_println("TreeContextMenu::compareProgram:: case XMLData");
            FileCompareDialog compareDialog = new FileCompareDialog(null, 1264, "Select Old File to compare", old_only, time_stamp, new_default);
            // In archive mode the dialog is opened on the archive copies instead of letting the
            // user browse.
            if (compare_archive) {
                compareDialog.openArchive(compare_selPath, "Compare", Install.getFtpDialog());
            } else {
                compareDialog.open(compare_selPath, "Compare", Install.getFtpDialog());
            }
            String compare_toPath = compareDialog.getoldDirName();
            String oldfile = compareDialog.getoldFileName();
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_toPath==" + compare_toPath);
            Guilog.out_println("TreeContextMenu::compareProgram::        oldFile==" + oldfile);

            // A null directory or a null file name from the dialog ends the compare with no
            // message.
            if (compare_toPath == null)
                return;
            Guilog.out_println("TreeContextMenu: returning from compareDialog returned compare_toPath=" + compare_toPath);

            if (oldfile == null) 
                return;
            Guilog.out_println("TreeContextMenu: returning from compareDialog returned newfile=" + oldfile);
            
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_selPath="  + compare_selPath);
            // The chosen file name is appended here, so compareFile receives two full file paths.
            compare_toPath = compare_toPath + File.separator + oldfile;
            Guilog.out_println("TreeContextMenu::compareProgram:: compare_toPath=="   + compare_toPath);
            

            CompareFileManager compareManager = new CompareFileManager(compareDialog);
            File compareFile = compareManager.compareFile(pShell, compare_selPath, compare_toPath, compareDialog.trimSpaces);
            // A null result file means no results view is opened; it is only logged.
            if (compareFile != null) {
                openInFileManager(pShell, compareFile.toString(), "File Compare Results");
            } else {
                Guilog.out_println("TreeContextMenu::compareProgram:: returned compareFile==" + compareFile);
            }

            Guilog.out_println("TreeContextMenu::compareProgram:: EXIT");
        }
    }
    public static void viewFileArchive(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::viewFileArchive:: ";
        Guilog.out_println("TreeContextMenu::viewFileArchive:: ENTER");
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::viewFileArchive:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            // These getters are called only while the lock is held, and their results are not
            // used.
            selectedData.getTree();
            selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        File filePath = new File(selectedData.getFullPath());
        File selFile = null;
        boolean isDir = false;
        // A directory's archive is its own "archive" subdirectory. A file's archive is "archive"
        // beside it under the same name, e.g. /d/prog.x gives /d/archive/prog.x.
        if (filePath.isDirectory()){
            isDir = true;
            selFile =  new File(selectedData.getFullPath() + File.separator + "archive");
        } else {
            TreePath selectedPath = new TreePath(selectedData.getFullPath(), File.separator);
            String fname = selectedPath.removeLast();
            String fdir = selectedPath.toString();
            isDir = false;
            selFile =  new File(fdir + File.separator + "archive" + File.separator + fname);
        }
        Guilog.out_println("TreeContextMenu::viewFileArchive:: selFile=" + selFile.getPath());
        // A missing archive and an archive that is a plain file are reported separately. Both stop
        // before any listing is attempted.
        if (!selFile.exists()) {
            String msg = "TreeContextMenu::viewFileArchive:: No archive copies exist for the selected tree node."
                    + System.lineSeparator()
                    + System.lineSeparator()
                    + "archive path=" + selFile.toString();
            TroubleWidget.open(pShell, msg);
            return;
        } else if (!selFile.isDirectory()) {
            String msg = "TreeContextMenu::viewFileArchive:: The archive path for the selected tree node is not a directory."
                    + System.lineSeparator()
                    + System.lineSeparator()
                    + "archive path=" + selFile.toString();
            TroubleWidget.open(pShell, msg);
            return;
        }
        File[] flist = selFile.listFiles();
        // Only an empty listing is rejected here. A null from listFiles, which Java returns on an
        // I/O error, falls through and the directory is still opened.
        if (flist != null && flist.length < 1) {
            TroubleWidget.open(pShell, "TreeContextMenu::viewFileArchive:: Archive directory is empty, directory= " + selFile);
            return;
        }

        openInFileManager(pShell, selFile.toString(), "View File Archive");

        Guilog.out_println("TreeContextMenu::viewFileArchive:: EXIT");
    }

    public static void expandPCC (Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {

        Guilog.out_println("TreeContextMenu::expandPCC:: ENTER");

        if (parentShell == null)
            parentShell = selectedData.getMainShell();
        final Shell pShell = parentShell;

        String fullPath = selectedData.getFullPath();
        // The extension check ignores case, so "job.Lst" is accepted. Any other ending is refused
        // with a message.
        if (!fullPath.toUpperCase().endsWith(".LST")) {
            TroubleWidget.open(pShell,"TreeContextMenu: File does not end with '.lst', request ignored.");
            return;
        }

        HistoryFileManager historyManager = new HistoryFileManager();
        // This flag is set before loading so the history manager returns the expanded listing
        // rather than the plain file.
        historyManager.expPCC = true;
        String[] newArray = historyManager.loadFileStringArray(pShell, fullPath, false, false);
        CommitPrgChanges commit = new CommitPrgChanges();
        // The expanded copy goes beside the source with "~" before ".lst". For a path whose
        // extension-less form is /d/job, this gives /d/job~.lst.
        String expandedFile = (Install.inputPathDropExt(fullPath) + "~" + ".lst");
        Guilog.out_println("TreeContextMenu::expandPCC:: expandedFile=" + expandedFile);
        commit.writeArrayToFile(pShell, newArray, expandedFile);

        // The tree is refreshed under the source's parent so the newly written listing appears and
        // is selected.
        refreshTreeAndSelectItem(pShell, selectedData.getDataTree(), selectedData.getTreeNode().getParent(), expandedFile, contextMenu, false);

        Guilog.out_println("TreeContextMenu::expandPCC:: EXIT");

    }

    public static void RemapFileContent(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::RemapFileContent:: ";
        Guilog.out_println("TreeContextMenu::RemapFileContent:: ENTER");
        String fullPath;
        TreeNode<TreeData> parentNode;
        Tree<TreeData> dataTree;
        // Path, parent node and tree are copied under the lock. The refresh after the dialog uses
        // these copies instead of reading the node again.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::RemapFileContent:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            fullPath = selectedData.getFullPath();
            parentNode = selectedData.getTreeNode().getParent();
            dataTree = selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        final String title = "Remap File Encoding Dialog";
        RemapEncodingDialog newDialog = new RemapEncodingDialog(pShell, 67680, title);

        boolean renameOn = true;
        boolean duplicate = false;
        boolean replace = false;
        File new_file = newDialog.open(fullPath, replace, renameOn, duplicate);
        // A null file means the dialog produced nothing, so the tree is not refreshed.
        if (new_file == null)
            return;
        File newPath = new_file;

        // The refresh happens under the original parent and selects the new file by its name only.
        refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);


        Guilog.out_println("TreeContextMenu::RemapFileContent:: EXIT");
    }

    public static void convertToAscii(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
        String prefixStr = "TreeContextMenu::convertToAscii:: ";
        Guilog.out_println("TreeContextMenu::convertToAscii:: ENTER");
        String fullPath;
        TreeNode<TreeData> parentNode;
        Tree<TreeData> dataTree;
        // Path, parent node and tree are captured under the lock. After the dialog, the tree
        // refresh uses these copies rather than reading the node again.
        synchronized (NodeFactory.getLockObj()) {
            if (selectedData.isDeleted()) {
                // the tree node has been deleted
                Guilog.out_println("TreeContextMenu::convertToAscii:: selectedData.isDeleted(); EXIT");
                return;
            } 
            if (parentShell == null)
                parentShell = selectedData.getMainShell();
            fullPath = selectedData.getFullPath();
            parentNode = selectedData.getTreeNode().getParent();
            dataTree = selectedData.getDataTree();
        }
        final Shell pShell = parentShell;

        final String title = "Convert EBCDIC file to ASCII";
        ConvertToAsciiFileDialog newDialog = new ConvertToAsciiFileDialog(pShell, 67680, title);

        boolean renameOn = true;
        boolean duplicate = false;
        boolean replace = false;
        File new_file = newDialog.open(Install.inputfileName(fullPath), replace, renameOn, duplicate);
        if (new_file == null)
            return;
        String dirPath = Install.inputPathDrop(fullPath);
        // The dialog was seeded with the bare file name, so its result is joined back onto the
        // source directory. The converted file is always created beside the original.
        File newPath = new File(dirPath + File.separator + new_file);

        // Re-prompts with duplicate set while the chosen name already exists in the source
        // directory. A null from the dialog ends the whole conversion without writing anything.
        while (newPath.exists()) {
            // file exists, try again
            duplicate = true;
            new_file = newDialog.open(Install.inputfileName(newPath.toString()), replace, renameOn, duplicate);
            if (new_file == null)
                return;
            // Inside the loop the name is taken from getResult rather than from open's return
            // value, unlike the first prompt above.
            new_file = newDialog.getResult();
            newPath = new File(dirPath + File.separator + new_file);
        }
        // The record length is read only after a non-existing target name has been accepted. It is
        // passed unchanged to the conversion.
        int lrecl = newDialog.getLrecl();
        // convert the EBCDIC file to ASCII
        CodeSetConvert cnv = new CodeSetConvert();
        cnv.eaFile(pShell, fullPath, newPath.toString(), lrecl);

        refreshTreeAndSelectItem(pShell, dataTree, parentNode, newPath.getName(), contextMenu, false);

        Guilog.out_println("TreeContextMenu::convertToAscii:: EXIT");
    }
}
