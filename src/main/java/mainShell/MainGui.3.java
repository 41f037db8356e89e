package mainShell;
import dialogues.ButtonSelectionDialog;
import dialogues.ConnectDialogFTP;
import dialogues.OpenDialog;
import dialogues.RemoteVerifyDialog;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.ListFilesMultiple;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.FileService;
import run.Install;
import run.RefreshBusyFlag;
import run.RefreshMainshellTree;
import run.StatusWidget;
import run.TroubleWidget;
import runWithProgress.VerifyImuOnZos;
import treeData.TreeData;
import treeData.TreePathType;

public class MainGui {
    public static Display display;
    public final Shell shell;

    final ConnectDialogFTP ftpDialog;
    /**
     * Static, so the static closeBusyFlag can reach it without an instance.
     */
    public static Thread busyThread;
    private static RefreshBusyFlag _refreshBusyFlag;

    /**
     * Opens the history directory in the tree. If the directory is already listed as active, it
     * only selects the existing node and adds nothing.
     */
    public void openHistDirIntoTree(final String dir_name) {
        final String prefixStr = "MainGui::widgetSelected(historyFiles):: ";
        Guilog.out_println("MainGui::widgetSelected(historyFiles):: ENTER");
        String history_dirList = Install.historyDir.toString();

        new File(history_dirList);

        /**
         * check for an open job using the selected history directory
         */
        File activeDir = new File(Install.openDirsList);
        ActiveDirlistManager activeDirManager = new ActiveDirlistManager(shell, Install.openDirsList);
        boolean dir_in_use = activeDirManager.verifyActiveDir(shell, activeDir, history_dirList);
        if (dir_in_use) {
            /**
             * History directory is already open in the tree.
             */
            /*********** select node in tree *****************************/
            String nodeName = Install.historyFolderName.toString();

            /* Look for the node in the tree */
            TreeNode<TreeData> trNode = NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
            // The directory is listed as active but has no node. The user gets a message, and the
            // method still returns without reopening it.
            if (trNode == null) {
                Guilog.out_println(
                        prefixStr + "trNode==null; nodeName==" + nodeName);
                TroubleWidget.open(shell, "trNode == null; nodeName==" + nodeName);
            }
            else {
                final TreeData treeData = trNode.getData();
                NodeFactory.setExpanded(treeData, true);

                // syncExec blocks until the UI thread has run this. The tree or item may have been
                // disposed meanwhile, hence the checks.
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
                        if (swtTree.isDisposed()) {
                            return;
                        }
                        /* Select the item of interest */
                        TreeItem treeItemX = treeData.getTreeItem();
                        if (treeItemX.isDisposed()) {
                            return;
                        }
                        /* select the first child, or the folder itself */
                        TreeItem[] itemList = treeItemX.getItems();
                        // Select the first child if the folder has any, otherwise the folder
                        // itself.
                        if (itemList.length > 0) {
                            swtTree.setSelection(itemList[0]);
                        }
                        else {
                            swtTree.setSelection(treeItemX);
                        }
                    }
                });

            }

            return;
        }

        /**
         * Get a temporary working folder, and prepare the dialog to open the dir
         */
        String tempWorkFolder = null;
        try {
            // A cancel is only logged. The steps below then run with tempWorkFolder still null.
            tempWorkFolder = OpenDialog.determineTempDirName(shell, history_dirList);
        }
        catch (CancelException ex) {
            Guilog.err_println(prefixStr + "caught CancelException from OpenDialog.determineTempDirName(): msg==" + ex.getMessage());
        }

        OpenDialog openDialog = new OpenDialog(shell);
        String WORKeztDirectory = history_dirList;
        openDialog.setWORKeztDirectory(WORKeztDirectory);
        // The library name is wrapped in single quotes; X becomes 'X'.
        String WORKpdsLibrary = "\'" + Install.inputfileDir(history_dirList) + "\'";
        openDialog.setWORKpdsLibrary(WORKpdsLibrary);
        Guilog.out_println("MainGui: WORKpdsLibrary=" + WORKpdsLibrary);
        openDialog.setTEMPdirExtended(tempWorkFolder);

        openDialog.setConnectDialogFTP(ftpDialog);
        openDialog.setClientFTP(ftpDialog.getClientFTP());

        openDialog.setRemoteFlag(false); // Flag that this is not a remote directory

        /**
         * Record the history dir and its temp folder as active
         */
        activeDirManager.updateActiveDir(shell, activeDir, history_dirList, tempWorkFolder);

        /**
         * Now add the open dir to the tree
         */
        TreeData resultData = null;
        // This lock is held while syncExec below waits for the UI thread, so the runnable must
        // never take NodeFactory's lock itself, or both threads stop. The tree add, the refresh
        // and the selection all happen inside it as one step.
        synchronized (NodeFactory.getLockObj()) {
            try {
                resultData = NodeFactory.addOneNodeToTree(getFilesPanel().getTree(), getFilesPanel().getDataTree(), null,
                        history_dirList, tempWorkFolder);
            }
            catch (NodeLimitException ex) {
            }

            if (resultData != null) {
                RefreshMainshellTree refreshObj = new RefreshMainshellTree(getFilesPanel().getDataTree(),
                        "RefreshInstance_26");
                refreshObj.open(shell);
                final TreeData syncData = resultData;
                NodeFactory.setExpanded(syncData, true);

                /* Select first item in folder */
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        org.eclipse.swt.widgets.Tree swtTree = getFilesPanel().getTree();
                        if (swtTree.isDisposed()) {
                            return;
                        }
                        /* Select the item of interest */
                        TreeItem treeItemX = syncData.getTreeItem();
                        if (treeItemX.isDisposed()) {
                            return;
                        }
                        /* select the first child, or the folder itself */
                        TreeItem[] itemList = treeItemX.getItems();
                        if (itemList.length > 0) {
                            swtTree.setSelection(itemList[0]);
                        }
                        else {
                            swtTree.setSelection(treeItemX);
                        }
                    }
                });

            }
        }
        // Null here covers both a NodeLimitException and a null return from addOneNodeToTree.
        if (resultData == null) {
            String msg = "An error occurred; the node could not be created in the tree." + System.lineSeparator()
                    + System.lineSeparator() + "Attempted to make node for path: " + history_dirList;
            TroubleWidget.open(shell, msg);
        }

        Guilog.out_println("MainGui::widgetSelected(historyFiles):: EXIT");
        return;
    } // end of openHistDirIntoTree()

    /**
     * Opens chosen sub-folders of parentDir as tree nodes after the user picks them in a dialog.
     * Returns false after a finished open, a cancelled dialog or a deleted tree. Every other early
     * stop returns true.
     */
    public boolean openMultiDirIntoTree(Shell pShell, String parentDir) {
        final String prefixStr = "MainGui::openMultiDirIntoTree:: ";
        Guilog.out_println("MainGui::openMultiDirIntoTree:: ENTER");
        TreePath projectPath = new TreePath(Install.projectFolder, File.separator);

        /**
         * Check for too many sub-folders
         */
        TreePath parentDirPath = new TreePath(parentDir, File.separator);
        Tree<TreeData> dataTree = getFilesPanel().getDataTree();
        org.eclipse.swt.widgets.Tree swtTree = dataTree.getRootData().getTree();

        // The lock covers only the deleted-tree check and the sub-folder check. It is released
        // before the folder is listed and the dialog is shown.
        synchronized (NodeFactory.getLockObj()) {
            // don't accept selection on deleted tree
            if (dataTree.isDeleted()) {
                String msg = "The main file tree no longer exists.  This is a bug!";
                TroubleWidget.open(pShell, msg);
                return false;
            }
            boolean multi_open = true;
            // A true result from subFolderCheck ends the open here.
            if (OpenDialog.subFolderCheck(pShell, parentDirPath, multi_open)) {
                return true;
            }
        }

        /**
         * Determine if parentDir is under RemoteLIbs
         */
        TreePathType parentDirPathType = NodeFactory.createTreePathType(projectPath, parentDirPath);
        File[] subDirs = null;

        String activeDirPath = null;
        // Exact string equality with Install.remoteDir.toString(). A path naming the same folder
        // in another form, for example with a trailing separator, uses openDirsList instead.
        if (parentDir.equals(Install.remoteDir.toString())) {
            // RemoteLibs keeps its own list of active dirs
            activeDirPath = Install.getRemoteDirList();
        } else {
            activeDirPath = Install.openDirsList;
        }

        /**
         * Only RemoteLibs itself may be selected, not a sub-folder of it
         */
        if (parentDirPathType.isRemote) {
            // A pathInTree size of 1 is RemoteLibs itself. Anything deeper is a sub-folder and is
            // refused here.
            if (parentDirPathType.pathInTree.size() > 1) {
                String msg = "A sub-folder of RemoteLibs may not be selected";
                TroubleWidget.open(pShell, msg);
                return true;
            }

        }
        /**
         * Is remote === is RemoteLibs
         */
        if (parentDirPathType.isRemote) {
            TreeData treeData = null;
            Guilog.out_println("MainGui::openDirIntoTree:: isRemote==true");
            /**
             * Make sure RemoteLibs is in the tree.
             */
            String fullPath = Install.remoteDir.getPath();
            String nodeName = Install.remoteName;
            /* Look for the node in the tree */
            TreeNode<TreeData> trNode = NodeFactory.findChildNode(getFilesPanel().getDataTree(), nodeName);
            if (trNode != null) {
                Guilog.out_println("MainGui::openDirIntoTree:: found trNode=" + trNode.toString());
                treeData = trNode.getData();
            } else {
                /**
                 * create the required TreeItem
                 */
                try {
                    // On NodeLimitException treeData stays null and the check below reports it.
                    treeData = NodeFactory.addLevelZeroNode(shell, getFilesPanel().getTree(), getFilesPanel().getDataTree(),
                            fullPath, null);
                }
                catch (NodeLimitException ex) {
                }
                if (treeData == null) {
                    String msg = "MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem. See log file.";
                    TroubleWidget.open(pShell, msg);
                    return true;
                }
                // RemoteLibs itself is recorded in openDirsList, not in the remote list. Its temp
                // folder is tempDir joined with remoteName; with tempDir T and remoteName R that
                // gives T, a separator, then R.
                ActiveDirlistManager dirManager = new ActiveDirlistManager(shell, Install.openDirsList);
                String temp0 = Install.tempDir.getPath() + File.separator + Install.remoteName;
                dirManager.updateActiveDir(shell, dirManager.getFile(), Install.remoteDir.getPath(), temp0.toString());

                Guilog.out_println("MainGui::openDirIntoTree:: created new treeData=" + treeData.toString());
                /**
                 * Reset the remote dir list to an empty file
                 */
                try {
                    // Files.delete throws if the remote list file does not exist. That lands in
                    // the catch below and ends the open with an error message rather than creating
                    // the file.
                    Path path0 = FileSystems.getDefault().getPath(Install.getRemoteDirList());
                    Files.delete(path0);
                    Files.createFile(path0);
                }
                catch (IOException ex) {
                    String msg = "An IO Error occurred." + System.lineSeparator() + System.lineSeparator()
                            + "Error message: " + ex.getMessage();
                    TroubleWidget.open(pShell, msg);
                    return true;
                }
            }
            // Runs whether the RemoteLibs node was found or just created.
            NodeFactory.setZeroTimeStamp(treeData);

        }

        /**
         * Prepare to add the list of dir paths to the tree.
         */
        ActiveDirlistManager openDirManager = new ActiveDirlistManager(pShell, activeDirPath);
        File activeDir = new File(activeDirPath);

        ListFilesMultiple _listFiles = new ListFilesMultiple();
        String[] callList0 = { parentDir };
        subDirs = _listFiles.getFileStringArray(callList0);

        if (subDirs.length == 0) {
            String msg = "The selected folder is empty" + System.lineSeparator() + System.lineSeparator()
                    + "selected folder=" + parentDir;
            StatusWidget.open(pShell, msg);
            return true;
        }

        /**
         * Add to folderList0 the sub-dirs
         */
        ArrayList<String> folderList0 = new ArrayList<String>(subDirs.length);
        for (File elem : subDirs) {
            if (elem.isDirectory()) {
                folderList0.add(elem.toString());
            }
        }

        if (folderList0.size() == 0) {
            String msg = "The selected folder contains no folders to open." + System.lineSeparator() + System.lineSeparator()
                    + "selected folder=" + parentDir;
            StatusWidget.open(pShell, msg);
            return true;
        }
        /**
         * Now run through folderList0 and build the open list.
         * Folders ending in 'archive' or starting with '.' or '~' are skipped,
         * as are folders that are already open.
         */

        ArrayList<String> openList = new ArrayList<String>(subDirs.length);
        for (String elem : folderList0) {
            TreePath path0 = new TreePath(elem.toString(), File.separator);
            String temp0 = path0.getLast();

            NodeFactory.createTreePathType(projectPath, path0);
            // The name rule is case-sensitive. "old_archive", ".cache" and "~tmp" are skipped,
            // while "Archive" is not.
            if (temp0.endsWith("archive") || temp0.startsWith(".")
                    || temp0.startsWith("~")) {
                continue;
            }
            boolean dir_in_use = openDirManager.verifyActiveDir(pShell, activeDir, elem.toString());
            if (!dir_in_use) {
                // Paths are stored in percent-home form for the dialog file. removePercentHome
                // turns them back before any node is made, so the two calls must stay paired.
                openList.add(Install.setToPercentHome(elem.toString()));
            }
        }
        // Also reached when every folder was skipped by the name rule, not only when all are
        // already open.
        if (openList.size() < 1) {
            String msg = "All folders in the selection are open";
            TroubleWidget.open(pShell, msg);
            return true;
        }

        /**
         * Write the open list paths to the openlogFile to put in the user selection dialog
         */
        File openlogFile = new File(Install.historyDir.toString() + File.separator + Install.openMultiDirTemp);
        // openlogFile carries the list both ways. The paths are written here, the selection dialog
        // edits the same file, and the user's choice is read back from it after the dialog closes.
        // Deleting it first keeps entries from an earlier run out of the list.
        openlogFile.delete();
        Install.createPath(openlogFile);
        Guilog.out_println(prefixStr + "write list to openlogFile=" + openlogFile);
        FileService.copyBufferToFile(openList.toArray(new String[openList.size()]), openlogFile);

        /**
         * Put up the selection dialog
         */
        boolean good_selection = true;
        boolean update = true;
        boolean verify = false;
        boolean archive = false;
        ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                update, verify, archive, "Select Directories to open");
        // Returns false when the dialog is cancelled.
        good_selection = selectionDialog.openAddOff(openlogFile.toString());

        if (!good_selection) {
            // canceled
            return false;
        }
        /**
         * Get the user selection list
         */
        HistoryFileManager fileManager = new HistoryFileManager();
        String[] realList = fileManager.loadFileStringArray(pShell, openlogFile.toString(), true, false);
        if (realList.length < 1) {
            String msg = "Nothing was selected.";
            TroubleWidget.open(pShell, msg);
            return true;
        }
        ArrayList<String> finalFileList = new ArrayList<String>(realList.length);
        for (String elem : realList) {
            String temp0 = Install.removePercentHome(elem);
            finalFileList.add(temp0);
        }
        ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(finalFileList.size());
        /**
         * Place selected datasets in the tree and select them
         */
        TreeNode<TreeData> remoteNode = null;
        // As above, the lock stays held through the refresh and the syncExec. Code run by
        // ModifyTreeItemJob must not wait on NodeFactory's lock.
        synchronized (NodeFactory.getLockObj()) {
            if (parentDirPathType.isRemote) {
                /**
                 * Is remote === is RemoteLibs
                 */
                Guilog.out_println(prefixStr + "parentDirPathType.isRemote");
                // Sizes above 1 already returned at the earlier sub-folder check, so this only
                // throws for other sizes. The throw leaves the synchronized block, which releases
                // the lock.
                if (parentDirPathType.pathInTree.size() != 1) {
                    /**
                     * Verify remote folder is l=1 == "RemoteLibs"
                     */
                    String msg= prefixStr + "parentDirPathType.isRemote() && it is contained in RemoteLibs";
                    throw new RuntimeException(msg);
                }
                Guilog.out_println(prefixStr + "parentDirPathType.pathInTree.size() == 1");

                /**
                 * Add each path to the active dir list
                 */
                for (String elem : finalFileList) {
                    TreePath path0 = new TreePath(elem, File.separator);
                    TreePathType pathType0 = NodeFactory.createTreePathType(projectPath, path0);
                    // Each remote entry's temp folder is tempDir joined with that entry's path in
                    // the tree.
                    String temp0 = Install.tempDir.toString() + File.separator + pathType0.pathInTree.toString();

                    Guilog.out_println(prefixStr + "updateActiveDir with elem=" + elem);
                    // The remote branch only records each entry in the remote active list and
                    // creates no child nodes here. After the refresh the children are looked up by
                    // name under RemoteLibs, and any not found are left out of the selection.
                    openDirManager.updateActiveDir(pShell, activeDir, elem, temp0.toString());
                }
                /**
                 * Now we can look for the RemoteLibs dir and add the listed datasets
                 */
                /* Look for the node in the tree */
                TreePath nodePath = new TreePath(Install.remoteName, File.separator);
                remoteNode = NodeFactory.findNode(dataTree, nodePath);
                if (remoteNode == null) {
                    /**
                     * re-generate RemoteLibs in the tree
                     */
                    TreeData treeDataX = null;
                    /* create a TreeItem */
                    try {
                        treeDataX = NodeFactory.addLevelZeroNode(pShell, swtTree, dataTree,
                                Install.remoteDir.getPath(), null);
                    }
                    catch (NodeLimitException ex) {
                    }
                    if (treeDataX == null) {
                        String msg = "MainGui::openDirIntoTree:: failed to create RemoteLibs TreeItem.";
                        throw new RuntimeException(msg);
                    }
                    remoteNode = treeDataX.getTreeNode();

                    ActiveDirlistManager dirManager = new ActiveDirlistManager(pShell, Install.openDirsList);
                    String temp0 = Install.tempDir.getPath() + File.separator + Install.remoteName;
                    dirManager.updateActiveDir(pShell, dirManager.getFile(), Install.remoteDir.getPath(), temp0.toString());
                }
                /* reset the RemoteLibs time stamp */
                NodeFactory.setZeroTimeStamp(remoteNode.getData());
            }
            else {
                /**
                 * parentDir is not remote
                 * create nodes for user selected dataset dir names
                 */
                TreeData parentData = null;

                try {
                    // Fills treeDataList with the new nodes. On NodeLimitException the method
                    // returns before the refresh and the selection.
                    NodeFactory.addDirNodesToTree(pShell, swtTree, dataTree, null, finalFileList, treeDataList);
                }
                catch (NodeLimitException ex) {
                    Guilog.out_println(prefixStr + "NodeLimitException caught; msg=" + ex.getMessage());
                    return true;
                }
                Guilog.out_println(prefixStr + "treeDataList.size()=" + treeDataList.size());
            }
            /**
             * Refresh the tree before selecting the new items
             */
            RefreshMainshellTree refreshObj = new RefreshMainshellTree(getFilesPanel().getDataTree(), "RefreshInstance_29");
            refreshObj.open(Install.mainGui.shell);

            /**
             * Select and color the opened dataset tree items
             */
            class ModifyTreeItemJob implements Runnable {
                private ArrayList<TreeData> treeDataList;

                public ModifyTreeItemJob(ArrayList<TreeData> tList) {
                    this.treeDataList = tList;
                }

                @Override
                public void run() {
                    if (swtTree.isDisposed()) {
                        return;
                    }
                    /* Select the new items */
                    TreeItem[] itemList = new TreeItem[treeDataList.size()];
                    int ii = 0;
                    for (TreeData elem : treeDataList) {
                        // Both the TreeData and its current TreeItem get dark magenta, so the
                        // opened items stand out.
                        elem.setItemColor(SWT.COLOR_DARK_MAGENTA);
                        Color fg = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
                        elem.getTreeItem().setForeground(fg);
                        itemList[ii++] = elem.getTreeItem();
                    }
                    swtTree.setSelection(itemList);
                }
            }
            /**
             * Select just created items
             */
            if (parentDirPathType.isRemote) {
                ArrayList<TreeData> selectList = new ArrayList<TreeData>();
                if (remoteNode != null) {
                    for (String elem : finalFileList) {
                        TreePath elemPath = new TreePath(elem, File.separator);
                        TreeNode<TreeData> foundNode = NodeFactory.findChildNode(remoteNode, elemPath.getLast());
                        if (foundNode != null) {
                            selectList.add(foundNode.getData());
                        }
                    }
                    ModifyTreeItemJob mtiJob = new ModifyTreeItemJob(selectList);
                    display.syncExec(mtiJob);
                }
            }
            else {
                ModifyTreeItemJob mtiJob = new ModifyTreeItemJob(treeDataList);
                display.syncExec(mtiJob);
            }
        }
        Guilog.out_println("MainGui::openMultiDirIntoTree:: EXIT");
        return false;
    } /* end of openMultiDirIntoTree */

    /**
     * Stop the busy flag thread and wait for it to end
     */
    public static void closeBusyFlag() {
        Guilog.out_println("MainGui::closeBusyFlag:: ENTER");
        // Join has no timeout, so this blocks until the busy thread ends. It must not be called
        // from busyThread itself, because a thread joining itself waits forever. _refreshBusyFlag
        // must be set whenever busyThread is alive.
        if (busyThread != null && busyThread.isAlive()) {
            Guilog.out_println("MainGui::closeBusyFlag:: thread.isAlive() == true.");
            // The flag is killed before the interrupt, so the thread sees the stop request when
            // the interrupt wakes it.
            _refreshBusyFlag.kill();
            busyThread.interrupt();

            try {
                Guilog.out_println("MainGui::closeBusyFlag:: before thread.join()");
                busyThread.join();
                Guilog.out_println("MainGui::closeBusyFlag:: after thread.join()");
            }
            catch (InterruptedException e) {
                Guilog.out_println("MainGui::closeBusyFlag:: join interrupt occurred");
                e.printStackTrace();
            }
        }
        Guilog.out_println("MainGui::closeBusyFlag:: EXIT");
        return;
    }

    /**
     * Asks for the product library name and checks it over FTP. Returns a message when the user
     * cancels, null for the one name tested below, and otherwise whatever VerifyImuOnZos.open
     * returns.
     */
    private String verifyZos() {
        final String prefixStr = "MainGui::verifyZos:: ";
        Guilog.out_println("MainGui::verifyZos:: ENTER");

        StatusWidget.open(
                "IBM Migration Utility Explorer Version 3.1(64bit) " +
                        "\n\n" +
                        "IMU V5.1 or later version must be installed on z/OS." +
                        "\n\n" + "To verify, the next dialog lets you input the IMU product library name that ends with SFSYCCLM." +
                        "\n\n" + "Then you will be prompted to connect to z/OS via FTP to complete verification." +
                        "\n\n" + "You can stop verification process by clicking on 'Cancel' button."
        );

        RemoteVerifyDialog verifyDialog = new RemoteVerifyDialog(shell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Verify IMU existence");
        String remote_pds = verifyDialog.open("  Verify ");
        String newfile = verifyDialog.getFileName();
        if (remote_pds == null) {
            return "Verification terminated due to 'Cancel' request";
        }
        // This exact name, quotes included, returns null without any FTP check.
        if (remote_pds.equals("'IBMU1207'")) {
            return null;
        }

        VerifyImuOnZos mainBuild = new VerifyImuOnZos(shell, getFilesPanel(), ftpDialog, remote_pds, newfile);
        Guilog.out_println("MainGui::verifyZos:: EXIT");
        return mainBuild.open();
    } /* end verifyZos() */



    public Shell getShell() {
        return shell;
    }
}
