/*
 * Writes a tree of directory and file nodes to disk below a base path: each directory node becomes
 * a directory and each file node becomes a text file holding its lines. The public dumpTree first
 * creates the base directory. If that directory already exists, it either asks the user and then
 * deletes and recreates it, or only logs and carries on, depending on the flags. It then hands off
 * to the private recursive dumpTree, which walks the children depth-first and calls createDir or
 * createFile for each one. The logger and Display are static and shared by every instance. testIt
 * builds a sample tree and dumps it.
 */
package velveRen;

import dialogues.AcceptDialog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FileService;
import run.TroubleWidget;

import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

/**
 * TreeToFileSys - dump a Tree to a file structure using NIO2.
 *
 */
public class TreeToFileSys
{
    /**
     * Built once when the class loads; it logs to the GUI log only if Guilog was initialized
     * before that moment.
     */
    private static Logger _outLog = createLogger();
    /**
     * Shared by all instances; while it is null, dumpTree parents its confirmation dialog on the
     * Shell argument instead.
     */
    private static Display _display = null;
    private TreePath _basePath;
    /**
     * Read only by createDir: when true, an existing directory is accepted silently; when false,
     * it raises FileAlreadyExistsException.
     */
    private boolean _overWriteFlag;
    /**
     * Consulted only when creating the base directory fails with FileAlreadyExistsException; it
     * decides between prompting and just logging.
     */
    private boolean _promptIfExists;

    /**
     * TreeToFileSys - constructor with default flags.
     */
    public TreeToFileSys(TreePath basePath_)
    {
        // Defaults are no overwrite and prompt, so an existing base directory always leads to the
        // yes/no dialog.
        this(basePath_, false, true);
    }

    /**
     * TreeToFileSys.
     */
    public TreeToFileSys(TreePath basePath_,
                         boolean overWriteFlag_,
                         boolean promptIfExists_)
    {
        _basePath = basePath_;
        _overWriteFlag = overWriteFlag_;
        _promptIfExists = promptIfExists_;
    }

    /**
     * createLogger
     */
    private static Logger createLogger()
    {
        Logger.init("log.out");
        if (Guilog.getInitialized())
        {
            boolean useGuiLog = true;
            return (new Logger(useGuiLog, Logger.MAX_LOG_LEVEL, "TreeToFileSys"));
        }
        else
        {
            return (new Logger(Logger.MAX_LOG_LEVEL, "TreeToFileSys"));
        }
    }

    /**
     * setDisplay --
     */
    public static void setDisplay(Display display)
    {
        _display = display;
    }

    /**
     * dumpTree - dump the Tree to the file system.
     */
    public void dumpTree(Shell pShell, Tree<NodeData<FileData>> treeX)
    {
        final String prefixStr = "TreeToFileSys::dumpTree:: ";

        // Stage one ensures the base directory exists; every failure path that returns here stops
        // the dump before any node is written.
        try
        {
            //Create the base directory
            createDir(_basePath.toString());
        }
        catch (FileAlreadyExistsException ex)
        {
            // Without overwrite, the base directory exists and we are about to decide whether to
            // wipe it.
            if (_promptIfExists)
            {
                //Possibly the base directory already exists.
                String msg1 = "The directory base path already exists." +
                        System.lineSeparator() + System.lineSeparator() +
                        "path=" + _basePath;
                String msg2 = "Do you want to overwrite files in this path?";
                AcceptDialog acceptDlg;
                if (_display == null)
                {
                    acceptDlg = new AcceptDialog(pShell, msg1, msg2);
                }
                else
                {
                    acceptDlg = new AcceptDialog(_display, msg1, msg2);
                }

                acceptDlg.open();

                // Yes deletes the whole base directory recursively, including files that are not
                // in the tree; the recreate then succeeds because the path is gone.
                if (acceptDlg.hitYes())
                {
                    //Delete the path and try creating it again.
                    FileService.recursiveDeleteDirs(new File(_basePath.toString()));

                    try
                    {
                        createDir(_basePath.toString());
                    }
                    catch (IOException ex2)
                    {
                        String msg = "TreeToFileSys::dumpTree:: Failed to create(2) directory on the device." +
                                     System.lineSeparator() +
                                     System.lineSeparator() +
                                     ex2.getMessage();

                        SysErrDialog eDialog = new SysErrDialog(ex2);
                        eDialog.open(msg);
                        // Leaves the base directory deleted and nothing written.
                        return;
                    }

                    _outLog.println("TreeToFileSys::dumpTree:: Path deleted, path=" + _basePath.toString());
                }
                else
                {
                    _outLog.println("TreeToFileSys::dumpTree:: Will not overwrite path; EXIT.");
                    return;
                }
            }
            else
            {
                // Without the prompt, writing proceeds into the existing directory; with overwrite
                // off, any subdirectory that already exists will then abort the walk at the second
                // catch below.
                _outLog.println("TreeToFileSys::dumpTree:: " + ex.getMessage());
            }
        }
        catch (IOException ex)
        {
            String msg = "TreeToFileSys::dumpTree::  Failed to create(1) directory on the device." +
                         System.lineSeparator() +
                         System.lineSeparator() +
                         ex.getMessage();

            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            return;
        }

        // Stage two writes the nodes, starting from the tree's top-level nodes (null node
        // argument).
        try
        {
            //Write the Tree to the file system.
            dumpTree(treeX, null);
        }
        catch (FileAlreadyExistsException ex)
        {
            // Only logged: entries written before the clash stay on disk and the rest of the walk
            // is skipped.
            _outLog.println(prefixStr + "FileAlreadyExistsException:: " + ex.getMessage());
        }
        catch (IOException ex)
        {
            String msg = "TreeToFileSys::dumpTree:: Failed to create(2) directory on the device." +
                         System.lineSeparator() +
                         System.lineSeparator() +
                         ex.getMessage();

            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            return;
        }
    }

    /**
     * dumpTree - dump the Tree to the file system.
     */
    private void dumpTree(Tree<NodeData<FileData>> treeX,
                          TreeNode<NodeData<FileData>> treeNodeX)
                          throws FileAlreadyExistsException, IOException
    {
        ArrayList<TreeNode<NodeData<FileData>>> childList;

        // A null node means the top level, taken from the Tree itself rather than from a node.
        if (treeNodeX == null)
        {
            childList = treeX.getNodes();
        }
        else
        {
            childList = treeNodeX.getNodes();
        }

        for (TreeNode<NodeData<FileData>> elem : childList)
        {
            //Note: no need to keep track of path backwards.
            NodeData<FileData> nData = elem.getData();
            // Each node stores its path relative to the tree top, so joining it to the base gives
            // the full path without passing parent paths down the recursion.
            TreePath nPath = nData.getNodePath();
            String fullPath = TreePath.concat(_basePath, nPath).toString();

            // The directory must be created before recursing, because Files.createDirectory does
            // not create missing parents and the children would otherwise fail.
            if (nData.getIsDir())
            {
                createDir(fullPath);
                dumpTree(treeX, elem);
            }
            else
            {
                //Create the file here.
                createFile(fullPath, nData.getData());
            }
        }
    }

    /**
     * createFile - create a file and write its data lines.
     */
    private void createFile(String fullPathX, FileData fileDataX)
            throws FileAlreadyExistsException, IOException
    {
        final String prefixStr = "TreeToFileSys::createFile:: ";
        // Logs every file path before opening, so the log shows which file was being written if an
        // exception follows.
        _outLog.println(prefixStr + "fullPathX=" + fullPathX);

        BufferedWriter writer = null;

        try
        {
            //Create the file and write to it.
            FileSystem fileSys = FileSystems.getDefault();
            Path tempPath = fileSys.getPath(fullPathX);
            Charset charset = Charset.defaultCharset();

            // CREATE without CREATE_NEW, so an existing file is opened for writing and truncated
            // rather than rejected with FileAlreadyExistsException.
            writer = Files.newBufferedWriter(tempPath,
                                             charset,
                                             StandardOpenOption.CREATE,
                                             StandardOpenOption.TRUNCATE_EXISTING,
                                             StandardOpenOption.WRITE);

            // A null FileData still produces the file, just empty.
            if (fileDataX != null)
            {
                //Output the file data here.
                for (String elem : fileDataX.getLines())
                {
                    // Each line, including the last, is followed by the platform line separator
                    // from newLine, and the text is encoded with the default charset.
                    writer.write(elem, 0, elem.length());
                    writer.newLine();
                }
            }
        }
        finally
        {
           // The writer stays null if opening failed; closing flushes the buffered text, so
           // skipping it could leave the file incomplete.
           if (writer != null)
           {
               writer.close();
           }
        }
    }

    /**
     * createDir - create a file system directory.
     */
    private void createDir(String fullPathX)
            throws FileAlreadyExistsException, IOException
    {
        final String prefixStr = "TreeToFileSys::createDir:: ";
        // Logs the path before any check, so a failure can be matched to the directory being
        // created.
        _outLog.println(prefixStr + "fullPathX=" + fullPathX);

        //Create the directory.
        FileSystem fileSys = FileSystems.getDefault();
        Path tempDirPath = fileSys.getPath(fullPathX);

        // Files.exists is true for any existing entry, not only directories; if the path is
        // created between this check and the call below, createDirectory itself throws
        // FileAlreadyExistsException.
        if (!Files.exists(tempDirPath))
        {
            Files.createDirectory(tempDirPath);
        }
        else
        {
            // With overwrite on, an existing directory is reused as is, and files inside it that
            // are not in the tree are kept.
            if (!_overWriteFlag)
            {
                throw new FileAlreadyExistsException(prefixStr + "Directory already exists: " + fullPathX);
            }
        }
    }

    /**
     * testIt - run test cases.
     */
    public static void testIt()
    {
        final String prefixStr = "TreeToFileSys::testIt::";
        _outLog.println(prefixStr + "----> Start Test TreeManager");

        //Test the TreeManager.
        TreePath basePath = new TreePath();
        basePath.addLast("");
        basePath.addLast("home");
        basePath.addLast("testuser");
        basePath.addLast("TreeManager");

        _outLog.println(prefixStr + "basePath=" + basePath);

        // Declared but never read; sorting is requested explicitly with sortTree below.
        boolean sortFlag = false;

        // The sort flag passed to TreeManager is false, so nodes keep their insertion order until
        // sortTree is called.
        TreeManager treeManagerX =
                new TreeManager(basePath, false, new NodeCompare());

        boolean isDir = true;
        boolean isNotDir = false;
        ArrayList<Pair<TreePath, Boolean>> pathList = new ArrayList<Pair<TreePath, Boolean>>();
        // Each pair is a path relative to the base plus its directory flag; entries are added
        // deliberately out of order (C, A, D, B) so that sorting has visible work to do.
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir01"), new Boolean(isDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir01" + File.separator + "file01C"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir01" + File.separator + "file01A"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir01" + File.separator + "file01D"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir01" + File.separator + "file01B"), new Boolean(isNotDir)));

        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02"), new Boolean(isDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "file02A"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "file02C"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "file02B"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "Dir02A"), new Boolean(isDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AB"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AA"), new Boolean(isNotDir)));
        pathList.add(new Pair<TreePath, Boolean>(
                new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AC"), new Boolean(isNotDir)));

        for (Pair<TreePath, Boolean> elem : pathList)
        {
            // Every sample file gets the same four-line pattern, with the node's own path placed
            // first, so each output file can be traced back to its node.
            FileData fileDataX = new FileData();
            fileDataX.addLast("Second line.");
            fileDataX.addLast("Fourth line.");
            fileDataX.addFirst(elem.first.toString());
            fileDataX.insert(2, elem.first.toString());
            treeManagerX.addNextNode(elem.first, elem.second, fileDataX);
        }

        treeManagerX.printTreeData();

        //Make sure the Tree is sorted.
        treeManagerX.sortTree();
        // The sorted flag is set by hand after sortTree.
        treeManagerX.getTree().setIsSorted(true);

        //Add a dir node.
        TreePath path0 = new TreePath("Dir01a" + File.separator + "WorkDir100");
        // Added after sorting and with null data, as a directory node.
        AddNodeResult addResult = treeManagerX.addNode(path0, true, null);
        _outLog.println(prefixStr + "addResult=");
        _outLog.println(addResult.toString());

        treeManagerX.printTreeData();

        // Uses the default flags, so rerunning the test over an existing base path brings up the
        // overwrite prompt.
        TreeToFileSys treeToFileSys = new TreeToFileSys(basePath);
        // One Display is shared by this class, TroubleWidget and SysErrDialog so that all their
        // dialogs use it; because _display is now set, the null Shell below is never used to
        // parent the prompt.
        Display display = new Display();
        TreeToFileSys.setDisplay(display);
        TroubleWidget.setDisplay(display);
        SysErrDialog.setDisplay(display);
        Shell pShell = null;
        treeToFileSys.dumpTree(pShell, treeManagerX.getTree());

        return;
    }

    /**
     * main
     */
    public static void main(String[] args)
    {
        testIt();
    }
}
