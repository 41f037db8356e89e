package fileManagers;

import java.io.File;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.TroubleWidget;

import treeData.TreeData;

//*************************************************************
//************** RedoDeleteManager class definition
//*************************************************************

/**
 * Re-do's the last delete file or all staged delete
 *         files.
 */

public class RedoDeleteManager {
    // variable definitions
    private static final String _classStr = "RedoDeleteManager";

    // method definitions
    //----------------------------------
    // RedoDeleteManager::redoDelete
    //----------------------------------

    /**
     * Performs a redo on the most recent delete of a single file
     *         or a delete of a directory full of program nodes
     * 
     * @param shell
     *        The Shell parent
     *        <p>
     */
    public boolean redoDelete(Shell shell) {
        // uses: RedoDeleteManager::redoDeleteCommon

        boolean loop_end = true;
        // The body runs exactly once.
        while (loop_end) {
            redoDeleteCommon(shell);
            loop_end = false;
        }

        // Always false; the result of redoDeleteCommon is not passed on.
        return loop_end;
    }

    public boolean redoDeleteCommon(Shell shell) {
        String prefixStr = "RedoDeleteManager::redoDelete:: ";

        // Create the redo delete history file name

        // file name= redo history + redo selection set
        String redoDeleteHistory = Install.historyDir.toString() + File.separator + Install.redoDeleteHistory;
        File redoDeleteHistFile = new File(redoDeleteHistory);
        // Without a history file there is nothing to redo.
        if (!redoDeleteHistFile.exists()) {
            TroubleWidget.open(shell, "No outstanding Redo Deletes exist");
            return false;
        }

        // Load the history file
        HistoryFileManager historyManager = new HistoryFileManager();
        // Only the first history entry is redone per call.
        String redodel_pathX = historyManager.getFirstHistory(shell, redoDeleteHistFile, true);
        redodel_pathX = Install.setToPercentHome(redodel_pathX);
        if (redodel_pathX == null) {
            TroubleWidget.open(shell, "No outstanding Redo Deletes exist");
            return false;
        }
        // Keeps the %home form, which is what removeHistory matches against.
        String redodel_pathY = redodel_pathX;
        // The plain filesystem path is used for File and tree lookups.
        String redodel_path = Install.removePercentHome(redodel_pathX);

        File redodel_file = new File(redodel_path);

        String delete_pgmNode = redodel_path;
        Guilog.out_println("redoDeleteManager: archive pgmNode=" + delete_pgmNode);

        // Insure that the delete file is present
        if (!redodel_file.exists()) {
            TroubleWidget.open(shell, "No outstanding Undo Deletes exist");
            // Update the history file and return
            historyManager.removeHistory(shell, redoDeleteHistFile, redodel_pathX);
            return false;
        }

        // Perform the redo delete
        Guilog.out_println(" ");
        Guilog.out_println("redoDeleteManager: redoing delete file=" + redodel_file.toString());
        Install.inputfileName(redodel_path);
        Install.inputPathDrop(redodel_path);

        Tree<TreeData> dataTree = Install.mainFilesPanel.getDataTree();
        Pair<TreePath, TreeData> result = NodeFactory.findPathInTree(dataTree, redodel_path);

        TreePath pathInTree = result.first;
        TreeData levelZeroParent = result.second; 

        // The tree lookup must succeed before pathInTree.size() is read.
        if (pathInTree == null) {
            String msg = "The redo delete path is not contained in the main file tree." 
                + System.lineSeparator() 
                + System.lineSeparator();
            msg += "redodel_path=" + redodel_path;
            TroubleWidget.open(shell, msg);
            return false;
        }
        //A zero level directory cannot be deleted.
        if (pathInTree.size() == 1) {
            String msg = "The redo delete path is a zero level directory in the tree." 
                + System.lineSeparator()
                + "This is a programming error." 
                + System.lineSeparator()
                + System.lineSeparator();
            msg += "redo delete pathInTree=" + pathInTree.toString();
            TroubleWidget.open(shell, msg);
            return false;
        }

        TreeNode<TreeData> foundDelNode = NodeFactory.findNode(dataTree, pathInTree);
        if (foundDelNode == null) {
            String msg ="The redo delete path could not be found in the tree." 
                + System.lineSeparator() 
                + System.lineSeparator();
            msg += "redo delete pathInTree=" + pathInTree.toString();
            TroubleWidget.open(shell, msg);
            return false;
        }

        // The delete goes through the context menu's program delete.
        boolean success = TreeContextMenu.deleteProgram(shell, foundDelNode.getData(),
                    Install.getMainPanelsDirector().getContextMenu());

        // The entry is removed only on success, so a failed delete stays available for another
        // redo.
        if (success == true) {
            // Update the history file
            historyManager.removeHistory(shell, redoDeleteHistFile, redodel_pathY);
        }

        // true means a delete was attempted, not that it succeeded.
        return true;
    } // end RedoDeleteManager::redoDeleteCommon

    // --------------------------------------------
    // RedoDeleteManager::redodelVerify
    // --------------------------------------------

    public boolean redodelVerify(Shell shell) {
        // uses: HistoryFileManager, File, Install, Guilog

        // Create the redo delete history file name

        // redo file name= redo history + redo selection set
        String redoDelHistory = Install.historyDir.toString() + File.separator + Install.redoDeleteHistory;

        // Same history file as redoDeleteCommon; this check changes nothing.
        File redodelHistFile = new File(redoDelHistory);
        if (!redodelHistFile.exists())
            return false;

        // Load the history file
        HistoryFileManager historyManager = new HistoryFileManager();
        // Unlike redoDeleteCommon, setToPercentHome is not applied before removing %home.
        String redo_path = historyManager.getFirstHistory(shell, redodelHistFile, true);
        if (redo_path == null)
            return false;
        redo_path = Install.removePercentHome(redo_path);

        File redo_file = new File(redo_path);
        // Insure that the delete file is present
        if (!redo_file.exists())
            return false;

        Guilog.out_println(_classStr + ": redo verify file=" + redo_file.toString());

        // true only when the history file, its first entry and that entry's file all exist.
        return true;
    }

}
