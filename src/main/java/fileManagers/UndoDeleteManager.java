/*
 * Restores the file named by a record in the delete-history log from its archive copy, then
 * selects the restored entry in the main files tree. undoDelete reads a record from the log under
 * Install.historyDir and copies the archive file back to the directory derived from its path. It
 * then removes that record, adds the restored path to the redo-delete log, refreshes the main
 * panel's tree and finds the node to select. undoVerify runs the same log and archive-file checks
 * without messages and without restoring, and returns whether an undo could go ahead. Log records
 * are handled in Install's percent-home form, while file access uses the expanded path.
 */
package fileManagers;

import commits.CommitPrgChanges;

import java.io.File;

import mainShell.NodeFactory;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import treeData.TreeData;

public class UndoDeleteManager {
    private static final String _classStr =
            "UndoDeleteManager";


    /**
     * Returns true once the file is restored and either selected or the tree has been cleaned up.
     * The three tree-lookup failures below return false even though the file has already been
     * restored; every earlier false means nothing was copied.
     */
    public boolean undoDelete(Shell shell )
    {
        String prefixStr = _classStr + "::undoDelete:: ";
        // files
        String DeleteHistory =
                Install.historyDir.toString() + File.separator
                + Install.deleteHistory;
        File deleteHistFile = new File(DeleteHistory);
        if( !deleteHistFile.exists() ) {
            // no files
            TroubleWidget.open(shell,"No outstanding deletes exist");
            return(false);
        }
        HistoryFileManager historyManager = new HistoryFileManager();
        // from end (out of file), removeHistory at same time
        String undo_pathX = historyManager.getFirstHistory(shell,
                                           deleteHistFile, true );
        // A log with no record is treated like a missing log.
        if( undo_pathX == null ) {
            // no files
            TroubleWidget.open(shell, "No outstanding deletes exist");
            return(false);
        }
        // undo_pathX keeps the percent-home form, which is shown in the message below; undo_path
        // is the expanded form used to reach the archive file.
        undo_pathX = Install.setToPercentHome(undo_pathX);
        String undo_path = Install.removePercentHome(undo_pathX);
        File undo_file = new File(undo_path);
        String archive_pgmNode = undo_path;     // save
        Guilog.out_println("UndoDeleteManager: archive pgmNode=" + archive_pgmNode );
        // A record whose archive file is gone is converted back to percent-home form and dropped
        // from the log, so the next undo reaches the following record.
        if( !undo_file.exists() ) {
            TroubleWidget.open(shell, "Archive file no longer exists: file="
                                + undo_pathX );
            // drop the first record
            undo_path = Install.setToPercentHome(undo_path);
            historyManager.removeHistory(shell, deleteHistFile, undo_path);
            return(false);
        }
        Guilog.out_println(" ");
        Guilog.out_println("UndoDeleteManager: undoing file="
                               + undo_file );
        // undo_path has file ext
        Install.inputfileName(undo_path);
        // The restored file's name is the archive file name with its extension removed by
        // inputfileDropExt.
        String original_file = Install.inputfileDropExt(undo_path);
        // undo_path has file ext
        // 0_temp/archive/files/util
        String original_dir = Install.inputPathDrop(undo_path);
        String archive_dir = original_dir;      // save
        Guilog.out_println("UndoDeleteManager: archive directory="
                            + archive_dir );
        // Two more inputPathDrop steps walk up from the archive file's directory to the directory
        // the file is restored into.
        original_dir = Install.inputPathDrop(original_dir);
        original_dir = Install.inputPathDrop(original_dir);
        // 0_temp/files/util
        Guilog.out_println("UndoDeleteManager: creating original file="
                    + original_dir );
        // fullPath_file is original file for selected tree node
        File original_dirFile =
                new File(original_dir + File.separator + original_file );
        // CommitPrgChanges.java
        CommitPrgChanges commit = new CommitPrgChanges();
        // The archive copy is written over whatever is at the original path, and archiveRemove is
        // then called with that restored path.
        commit.copyFileOveride(shell, undo_file, original_dirFile);
        // add copy to delArchive to be deleted
        commit.archiveRemove(shell, original_dirFile);
        // removeHistory gets the percent-home form, the same form in which the record was read.
        undo_path = Install.setToPercentHome(undo_path);
        // truncates/removes outstanding delete from .deleteHistory file
        historyManager.removeHistory(shell, deleteHistFile, undo_path);
        // redo last delete path, to files deletes history, not main files history
        String redoDeleteHistory =
                Install.historyDir.toString() + File.separator
                + Install.redoDeleteHistory;
        File redoDeleteHistFile = new File(redoDeleteHistory);
        String redo_path = Install.setToPercentHome(original_dirFile.toString());
        // The restored path goes to the separate redo-delete log, not to the delete log.
        historyManager.updateHistory(shell, redoDeleteHistFile, redo_path, 0, true);
        // reload main files panel
        // file is in tree, so refreshing GUI tree is ok
        RefreshMainshellTree refresh = new RefreshMainshellTree(
                                       Install.mainFilesPanel.getDataTree(),
                                       "RefreshInstance_19");
        // The tree is refreshed first so that the restored file has a node before it is searched
        // for.
        refresh.open(shell);
        Tree<TreeData> dataTree = Install.mainFilesPanel.getDataTree();
        // original_dirFile is the original, archive file replaces
        Pair<TreePath, TreeData> result=
                 NodeFactory.findPathInTree(dataTree, original_dirFile.getPath());
        TreePath pathInTree = result.first;
        TreeData levelZeroParent = result.second;

        // From here on, failures happen after the file is restored on disk; only the selection
        // step is skipped.
        if( pathInTree == null )
        {
            String msg =
                   "The undo delete path is not contained in the main file tree."
                    + System.lineSeparator() + System.lineSeparator()
                    + "undo_path=" + original_dirFile.getPath();
            TroubleWidget.open(shell, msg);
            return(false);
        }
        // A single-element path means the match is a zero-level directory itself rather than a
        // file under it.
        if( pathInTree.size() == 1 )
        {
            String msg =
                   "The undo delete path is a zero level directory in the tree."
                    + System.lineSeparator() + "This is a programming error."
                    + System.lineSeparator() + System.lineSeparator()
                    + "undo delete pathInTree=" + pathInTree.toString();
            TroubleWidget.open(shell, msg);
            return(false);
        }
        synchronized( NodeFactory.getLockObj() ) {
            // If the tree was cleaned up during the refresh or lookup, the restore still counts as
            // done, and true is returned without touching SWT widgets.
            if( dataTree.isDeleted() ) {  // hit Clean up
                Guilog.out_println(prefixStr + "dataTree.isDeleted() == true; EXIT");
                // have restored file, exit before swtTree
                return(true);
            }

            // scroll to where deleted file is restored.
            org.eclipse.swt.widgets.Tree swtTree = dataTree.getRootData().getTree();
            TreeNode<TreeData> foundDelNode =
                    NodeFactory.findNode(dataTree, pathInTree);
            if( foundDelNode == null )
            {
                String msg =
                       "The undo delete path could not be found in the tree."
                        + System.lineSeparator() + System.lineSeparator()
                        + "undo delete pathInTree=" + pathInTree.toString();
                TroubleWidget.open(shell, msg);
                return(false);
            }

            // SWT widgets may be touched only on the display thread, so the selection runs there.
            // The disposal checks sit inside run because the tree or item can be disposed before
            // it executes.
            class SelectJob implements Runnable{
                @Override
                public void run(){
                    if( swtTree.isDisposed() ) return;
                    TreeItem treeItemX = foundDelNode.getData().getTreeItem();
                    if( treeItemX.isDisposed() ) return;
                    // have foundDelNode
                    // thread can hit swtTree or treeItemX disposed()
                    swtTree.setSelection(treeItemX);
                }
            }
            // syncExec blocks until the selection has run, with NodeFactory's lock still held.
            shell.getDisplay().syncExec(new SelectJob());
        }
        return(true);
    }


    // verify an outstanding delete can be undone
    public boolean undoVerify(Shell shell )
    {
        // files
        String DeleteHistory =
                Install.historyDir.toString() + File.separator
                + Install.deleteHistory;
        File deleteHistFile = new File(DeleteHistory);
        // These checks mirror the start of undoDelete, but each failure returns false without a
        // message.
        if( !deleteHistFile.exists() ) {
            return(false);
        }
        Guilog.out_println(" ");
        Guilog.out_println("UndoDeleteManager:undoVerify: "
                                + DeleteHistory );
        HistoryFileManager historyManager = new HistoryFileManager();
        // from end (out of file), removeHistory at same time
        String undo_pathX = historyManager.getFirstHistory(shell,
                                           deleteHistFile, true );
        if( undo_pathX == null ) {
            return(false);
        }
        undo_pathX = Install.setToPercentHome(undo_pathX);
        String undo_path = Install.removePercentHome(undo_pathX);
        File undo_file = new File(undo_path);
        // Unlike undoDelete, this method does not call removeHistory when the archive file is
        // missing; it only returns false.
        if( !undo_file.exists() ) {
            return(false);
        }
        Guilog.out_println("UndoDeleteManager: undo verify file="
                                + undo_file );
        // True means the log has a record and its archive file exists, so undoDelete has a file to
        // copy back.
        return(true);
    }
}
