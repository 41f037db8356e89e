/*
 * Trims spaces from the lines of a selected XML tree entry's file and replaces the file on disk
 * with the result. open first checks under NodeFactory's lock that the entry is still live, is not
 * open for edit and has an accepted extension, then asks TrimSpacesDialog which trims to apply.
 * Lines are loaded through HistoryFileManager and trimmed in memory. Only if some line got shorter
 * are they written to a '.temp~' sibling. The original is passed to CommitPrgChanges.archiveSource
 * before it is deleted, and the temp file is renamed onto its path.
 */
package fileManagers;

import commits.CommitPrgChanges;

import dialogues.TrimSpacesDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;

import run.FileExtension;
import run.FileService;
import run.Install;
import run.OpenForEditTest;
import run.TroubleWidget;

import treeData.TreeData;
import treeData.XMLData;

public class TrimWhiteSpacesManager {
    private static final String _classStr =
            "TrimWhiteSpaceManager";

    /**
     * Parent shell for every dialog and message, set at the start of each open call.
     */
    private Shell g_parent = null;
    private HistoryFileManager fileManager = new HistoryFileManager();
    private CommitPrgChanges commitArchive = new CommitPrgChanges();

    private Tree<TreeData> _dataTree;
    private TreeNode<TreeData> _renameNode;
    private ArrayList<TreeData> _childList;


    public void open(Shell shell, TreeData selectedData )
    {
        String prefixStr = _classStr + "::open:: ";
        Guilog.out_println(prefixStr + "ENTER");
        this.g_parent = shell;
        // Entries that are not XMLData are ignored without a message.
        if( !(selectedData instanceof XMLData) ) return;

        // The entry checks run under NodeFactory's shared lock, so they are consistent with other
        // code that synchronizes on that lock; the dialog opens only after the lock is released.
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
            // verify file extension
            String warnmsg = FileExtension.verify(selectedData.getFullPath());
            if( warnmsg != null ) {
                TroubleWidget.open(this.g_parent,
                   "TreeContextMenu: Cannot invoke TrimSpacesDialog. "
                   + warnmsg  + "." );
                return;
            }
            // The open-for-edit test runs a second time after the extension check, just before the
            // lock is released.
            if( OpenForEditTest.doTest(selectedData) ) return;
        }
        // from TrimSpacesDialog.java
        TrimSpacesDialog trimDialog = new TrimSpacesDialog(g_parent,
                                         SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                                       "Trim White Spaces Dialog");
        String trimDir = trimDialog.open(selectedData.getFullPath());
        // A null result means the dialog was closed without confirming, so nothing is changed.
        if( trimDir == null ) return;
        boolean trimAll = trimDialog.getTrimAll();
        boolean trimLeading = trimDialog.getTrimLeading();
        boolean trimTrailing = trimDialog.getTrimTrailing();
        String fullPath = selectedData.getFullPath();
        Install.inputPathDrop(fullPath);
        File tempPath = new File(fullPath);
        Install.inputfileName(fullPath);
        // The file may have been removed while the dialog was open.
        if( !tempPath.exists() ) {
            TroubleWidget.open(this.g_parent,
                      "Dirctory no longer exists, directory="
                       + tempPath.toString());
            return;
        }
        // load file lines
        String[] trimList = fileManager.loadFileStringArray(this.g_parent, fullPath, false, false);
        // An empty file ends the run with a message before any temp file is written.
        if( trimList.length <= 0 ) {
            TroubleWidget.open(this.g_parent, "File is empty. TrimWhiteSpaces terminated");
            return;
        }
        // trim white spaces
        File tempBaseFile = new File(fullPath + ".temp~");
        // Clears any '.temp~' left from an earlier run before the trimmed lines are written there.
        tempBaseFile.delete();
        String temp = "";
        boolean updated = false;

        for(int i=0; i<trimList.length; i++ ) {
            temp = trimList[i];
            int ln_length = temp.length();
            // With both boxes set, String.trim removes every character up to U+0020 at both ends,
            // tabs included, and the trim-all option is not applied. The one-sided branches below
            // strip only ' ' characters.
            if( trimLeading && trimTrailing ) {
                // trim leading and trailing white space
                trimList[i] = temp.trim();
            }
            else { // not both
                if( trimLeading ) {
                    // trim leading white space while preserving trailing
                    int j = 0;
                    for(j=0; j<temp.length(); j++ ) {
                        if( temp.charAt(j) != ' ' ) break;
                    }
                    trimList[i] = temp.substring(j, temp.length());
                }
                if( trimTrailing ) {
                    // trim trailing while preserving leading
                    int j = 0;
                    // j stops at the last non-space. An all-space line gives j == -1, so the
                    // result is "".
                    for(j=temp.length()-1; j>=0; j-- ) {
                        if( temp.charAt(j) != ' ' ) break;
                    }
                    trimList[i] = temp.substring(0, j+1);
                }
                // Trim-all starts again from the untrimmed line, and its trim also drops both
                // ends. Each pass turns each pair of spaces into one, and the loop stops once the
                // length matches the previous result. Example: 'a    b' (6 chars) gives 'a  b'
                // (4), then 'a b' (3), then 'a b' again, so the line ends as 'a b'.
                if( trimAll ) {
                    // trim white spaces between words,
                    temp = temp.trim();
                    temp = temp.replace("  ", " ");
                    while( temp.length() != trimList[i].length() ) {
                        trimList[i] = temp;
                        temp = temp.replace("  ", " ");
                    }
                }
            }
            // Every trim only removes characters, so a changed line is always shorter and
            // comparing lengths is enough to detect a change.
            updated = updated || (ln_length != trimList[i].length());
        }
        // If no line shrank, the file is left untouched and nothing is archived.
        if( !updated ) {
            TroubleWidget.open(this.g_parent, "TrimWhiteSpacesManager: no white spaces were detected.");
            return;
        }
        // write trimmed file to temp file
        FileService.copyBufferToFile(trimList, tempBaseFile);
        // comitArchive from CommitPrgChanges.java
        File nodeFile = new File(fullPath);
        try {
            // The original is archived before it is overwritten. An IOException here is only
            // reported, and the replacement below still proceeds.
            commitArchive.archiveSource(shell, null, nodeFile);
        }
        catch( IOException ex) {
            TroubleWidget.open(g_parent,
                    "TrimWhiteSpacesManager::open:: "
                    + "IOException found during archiving."
                    + System.lineSeparator() + System.lineSeparator()
                    + ex.getMessage() + ": " + nodeFile );
        }
        // replace with trimmed file
        nodeFile.delete();
        // The original is deleted first so that renameTo can take over its name.
        tempBaseFile.renameTo(nodeFile);
        tempBaseFile.delete();
        Guilog.out_println(prefixStr + "EXIT");
    }
}
