/*
 * Opens the file of one tree node in a hex-editing window and runs that window from opening to
 * closing. The constructor claims the node's XMLData under the NodeFactory lock. openForEdit then
 * builds and registers the shell, copies the original file to a ".saved" working copy in the
 * parent's temp area, and calls createEditor to build the PelmeLor editor, its menus and
 * listeners, and to load the copy in hex mode. Saves write the editor's hex buffer to the working
 * copy. Closing saves, compares the copy with the original byte by byte, and commits, discards or
 * cancels through PrgCloseDlg. Both the error cleanup and the close cleanup end in resetXmlData,
 * which releases the claim on the node, and widget work is wrapped in Display.syncExec.
 */
package subShell;

import codeSet.LocalFilesCodeset;

import commits.CommitPrgChanges;

import dialogues.AboutGuiDialog;
import dialogues.CloseAllDialog;
import dialogues.NewFileDialog;
import dialogues.PrgCloseDlg;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.WindowListListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.LaunchWithProgress;
import miraTro.StackTrace;

import run.BringToFront;
import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.FilePathInfo;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.InstanceLimitException;
import pelmeLor.JobCanceled;
import pelmeLor.ListenerEditorLock;
import pelmeLor.LocalException;
import pelmeLor.Logger;
import pelmeLor.RunnableWithResult;
import pelmeLor.SelectionAdapterEditorLock;
import pelmeLor.SelectionAdapterRExcept;
import pelmeLor.PelmeLor;
import pelmeLor.SysErrDialog;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Each instance edits one node. openForEdit depends on the constructor having claimed that node:
 * when the node was deleted or already open, the constructor returns before _xmlData, _display or
 * _mainShell are set.
 */
public class BinaryEditor extends OpenEditIface
{
    private final static String _classStr = "BinaryEditor";

    /**
     * Close-type codes for closeShell and doClose. CloseUseDlg asks the user with PrgCloseDlg, and
     * it is also the only type for which closeShell calls showNextShell. CloseNone matches no
     * branch in doClose. So with no CloseAllDialog and a modified file, -2 gives closeYes, closeNo
     * and closeCancel all false, and the close is cancelled.
     */
    public final static int CloseNone = -2;
    public final static int CloseUseDlg = -1;

    /**
     * Direct answers used when neither PrgCloseDlg nor a CloseAllDialog is consulted. 0 commits, 1
     * discards and 2 cancels. ClosePurge (3) matches none of these tests, so a modified file is
     * treated as cancel. An unmodified file is purged whatever the type.
     */
    public final static int CloseYes = 0;
    public final static int CloseNo = 1;
    public final static int CloseCancel = 2;
    public final static int ClosePurge = 3;

    // GUI Objects.
    private Display _display;
    /**
     * Created on the UI thread in openForEdit's GetJob. Every dispose path sets it back to null.
     * getSubShell returns it, and the main GUI uses it as the key for the instance id.
     */
    private Shell _shell;

    /**
     * The main window. It parents the local codeset lookup, the hex load and the progress dialog
     * used by doOnRuntimeException.
     */
    private Shell _mainShell;
    /**
     * Created on _shell before the editor, because createForBinaryEdit takes it and composeEditor
     * attaches the editor below it. The activation listener shows it only while this shell is
     * active.
     */
    private ToolBar _toolbar;
    private ToolbarBody _toolbarBody;

    private String _TEMPxmlDirExtended;
    /**
     * Writes the editor's hex buffer into the working copy in doSaveForHex. One is created per
     * instance.
     */
    private CommitPrgChanges _commit;

    private TreeItem _root;
    /**
     * The claimed node. Its edit fields (open flag, shell, editor) are changed only inside
     * NodeFactory.getLockObj() blocks: in the constructor, after the editor is built, and in
     * resetXmlData.
     */
    private XMLData _xmlData;

    /**
     * Derived from the node's full path by Install.inputfileName. It names the history entry and
     * the .xml file in _tempXmlDir.
     */
    private String _progName;
    /**
     * The file at the node's full path. It is the source of the working copy and the reference for
     * every byte comparison.
     */
    private File _originalFile;

    /**
     * The parent node's temp path. It holds the .saved working copy and the dirListHex.txt list
     * file, and openForEdit creates it if it is missing.
     */
    private String _tempDirExtended;
    /**
     * Path of the working copy. It stays null until openForEdit sets it, and the save, compare and
     * close methods build a File from it, so they need openForEdit to have reached that point.
     */
    private String _tempSaveFilename;

    /**
     * After openForEdit this holds a path to a progName.xml file, not a directory. The directory
     * part is set first and the file name is appended to it.
     */
    private String _tempXmlDir;

    /**
     * The editor widget, built in createEditor's CreateJob. Most menu items delegate to it or to
     * its inner adapter classes.
     */
    private PelmeLor _editor;

    /**
     * Taken from the editor once CreateJob has finished and before LastJob adds the activation
     * listener. The listener and doOnRuntimeException can therefore use them without a null check.
     */
    private Logger _outLog;
    private Logger _errLog;

    /**
     * Holds the temp directory name so the SecurityException message can name it. If that
     * exception comes before this is assigned, the message ends with "null".
     */
    private String _emsg;

    /**
     * Built once, on the first openForEdit, from the main shell and the node's file. createEditor
     * reads its codeset name to set the editor's charset.
     */
    private LocalFilesCodeset _localCodeset;

    private Tree _swtTree;
    private miraTro.Tree<TreeData> _dataTree;

    /**
     * Does no widget work. It claims the node and records the display and main shell that the
     * later syncExec calls use.
     */
    public BinaryEditor(Shell mainShell, XMLData xmlData)
    {
        String prefixStr = _classStr + "::BinaryEditor:: ";
        // The deleted and open-for-edit tests and the claim sit in one critical section, so two
        // editors racing for the same node cannot both get past the tests.
        synchronized(NodeFactory.getLockObj())
        {
            // Deletion is tested before the open flag. Either way the constructor only logs and
            // returns, leaving the node untouched.
            if (xmlData.isDeleted())
            {
                Guilog.out_println(prefixStr + "xmlData.isDeleted() == true; EXIT");
                return;
            }
            else if (xmlData.getIsOpenForEdit())
            {
                Guilog.out_println(prefixStr + "xmlData.isOpenForEdit() == true; EXIT");
                return;
            }
            _xmlData = xmlData;
            _xmlData.setIsOpenForEdit(true);
            _xmlData.setItemShell(this);
            _xmlData.setGarmeZa(null);
            _xmlData.setItemEdited(true);
            _swtTree = _xmlData.getTree();
            _dataTree = _xmlData.getDataTree();
        }

        // Every UI job in this class is run through this Display.
        _display = mainShell.getDisplay();
        _shell = null;
        _mainShell = mainShell;

        _commit = new CommitPrgChanges();

        // Cleared here; openForEdit sets the working-copy path once the temp directory is known.
        _tempSaveFilename = null;
    }

    /**
     * Convenience form with no follow-up job.
     */
    public boolean openForEdit()
    {
        return openForEdit(null);
    }

    /**
     * Returns true when the window is open and loaded. Each caught failure shows a message, calls
     * cleanupOnError (which disposes the shell and releases the node) and returns false. The steps
     * run in order: create the shell, register it, prepare the temp area and working copy, build
     * the editor, publish it, and then show the window and run tailJob.
     */
    public boolean openForEdit( Runnable tailJob )
    {
        Guilog.out_println(" ");
        Guilog.out_println("BinaryEditor::openForEdit: entered openForEdit()");
        boolean rval = true;

        try
        {
            // Widgets must be created on the UI thread, so shell creation runs here through
            // syncExec. Deletion is tested again because the node may have been deleted after the
            // constructor claimed it. Failures come back through the RunnableWithResult flags, and
            // openForEdit turns them into a LocalException.
            class GetJob extends RunnableWithResult
            {
                public TreeData treeData;

                @Override
                public void run()
                {
                    if (_xmlData.isDeleted())
                    {
                        setFailed(true);
                        setMessage("BinaryEditor::openForEdit:: detected _xmlData.isDeleted(); EXIT");
                        return;
                    }

                    _shell = new Shell(_display, SWT.SHELL_TRIM);
                    // Runs on every disposal of the shell: user close, error cleanup and
                    // doOnRuntimeException. The finally clause makes the instance removal run even
                    // if stopAutoBackup throws. The removal itself is skipped when the id lookup
                    // gives a negative number.
                    _shell.addDisposeListener
                            (
                                    new DisposeListener()
                                    {
                                        @Override
                                        public void widgetDisposed( DisposeEvent event)
                                        {
                                            Guilog.out_println("BinaryEditor::_shell::widgetDisposed:: ENTER");
                                            Guilog.out_println("BinaryEditor::_shell::widgetDisposed:: getInstanceId=" + getInstanceId());
                                            Guilog.out_flush();
                                            try
                                            { stopAutoBackup(); }
                                            finally
                                            {
                                                if (getInstanceId() > -1) { Install.mainGui.removeSubShellInstance(getSubShell()); }
                                            }
                                            Guilog.out_println("BinaryEditor::_shell::widgetDisposed:: EXIT");
                                            Guilog.out_flush();
                                        }
                                    }
                            );

                    Guilog.out_println("BinaryEditor::openForEdit: Tree selected=" + treeData);
                }

            }

            GetJob getJob = new GetJob();

            // syncExec blocks until the job has finished, so _shell and the failure flag are
            // settled before the next line reads them.
            _display.syncExec(getJob);

            if (getJob.getFailed())
            {
                throw new LocalException(getJob.getMessage());
            }

            // Registration happens after the shell exists, because the main GUI keys instances by
            // shell. On InstanceLimitException the user gets the limit explanation, and the
            // LocalException catch disposes the unregistered shell.
            try
            {
                Install.mainGui.addSubShellInstance(_shell);
            }
            catch (InstanceLimitException ex)
            {
                String msg =
                        "The maximum number of open editor instances has been reached."
                                + System.lineSeparator()
                                + System.lineSeparator()
                                + "You need to close one editor before opening a new one."
                                + System.lineSeparator()
                                + System.lineSeparator()
                                + ex.getMessage();
                throw new LocalException(msg, ex);
            }

            Guilog.out_println("BinaryEditor::openForEdit: fullPath=" + _xmlData.getFullPath());

            // Built lazily, so a second openForEdit on the same instance reuses the existing
            // codeset.
            if (_localCodeset == null)
            { _localCodeset = new LocalFilesCodeset(_mainShell, _xmlData.getFile()); }

            String progName = Install.inputfileName(_xmlData.getFullPath());
            _progName = progName;
            Guilog.out_println("BinaryEditor::openForEdit:  _progName=" + progName);

            // The .saved file name comes from inputfileName2, whereas _progName comes from
            // inputfileName. The two are kept apart on purpose.
            String w_progName = Install.inputfileName2(_xmlData.getFullPath());
            Guilog.out_println("BinaryEditor::openForEdit:  w_progName=" + w_progName);

            _originalFile = new File(_xmlData.getFullPath());
            Guilog.out_println("BinaryEditor::openForEdit: _originalFile=" + _originalFile);

            String tempDirExtended = _xmlData.getParentData().getTempFullPath();
            Guilog.out_println("BinaryEditor::openForEdit:  tempDirExtended=" + tempDirExtended);
            _tempDirExtended = tempDirExtended;
            // For example, a temp dir "/t/p" and a w_progName of "A" give "/t/p" + separator +
            // "A.saved".
            setTempSaveFilename(_tempDirExtended + File.separator + w_progName + ".saved");
            Guilog.out_println("BinaryEditor::openForEdit:  _tempSavefilename=" + getTempSaveFilename());

            File tmpDir = new File(_tempDirExtended);
            _emsg = tmpDir.toString();
            // mkdirs returning false becomes a LocalException. A SecurityException from exists or
            // mkdirs goes to its own catch, which appends _emsg.
            if (! tmpDir.exists())
            {
                boolean result = tmpDir.mkdirs();
                if (! result) { throw new LocalException("Failed to create temporary save area: " + tmpDir); }
            }

            // A list file shared by the history manager and by PrgCloseDlg's doYes, doNo and
            // purge, which receive only its bare name. It is created empty when missing; the
            // IOException text is logged but not chained into the LocalException.
            String newdlist = _tempDirExtended + File.separator + "dirListHex.txt";
            Guilog.out_println("BinaryEditor::openForEdit:: newdlist=" + newdlist);

            FileSystem fileSys = FileSystems.getDefault();
            Path newdlistPath = fileSys.getPath(newdlist);
            if (! Files.exists(newdlistPath))
            {
                try { Files.createFile(newdlistPath); }
                catch (IOException ex)
                {
                    Guilog.out_println("BinaryEditor::openForEdit:: IOException: " + ex.getMessage());
                    throw new LocalException("Failed to create file: " + newdlist);
                }
            }

            File tempSaveFile = new File(getTempSaveFilename());

            // The editor loads this copy rather than the original. Failure to copy surfaces
            // through the IOException catch, whose message names this step.
            FileService.copyFileDavidVer(_originalFile, tempSaveFile);

            // For example, an Install.tempxmlDir of "/x", an inputfileDir result of "d" and a
            // progName of "P" give "/x/d", and then "/x/d/P.xml" once the next step appends the
            // name.
            String tempXmlDir = Install.tempxmlDir + File.separator + Install.inputfileDir(tempDirExtended);
            setTempXmlDir(tempXmlDir);
            Guilog.out_println("BinaryEditor::openForEdit:  initialized tempXmlDir="+tempXmlDir);

            tempXmlDir += File.separator + progName + ".xml";
            setTempXmlDir(tempXmlDir);
            Guilog.out_println("BinaryEditor::openForEdit:  _tempXmlDir"+_tempXmlDir);


            File tempDirExtendedPgm = new File(tempDirExtended + File.separator +  progName);

            Guilog.out_println("BinaryEditor::openForEdit:  tempDirExtendedPgm="+tempDirExtendedPgm);

            HistoryFileManager historyManager = new HistoryFileManager();
            // Records this open in the list file. It runs before the editor exists and after the
            // shell is registered.
            historyManager.updateHistory(getSubShell(), new File(newdlist), _progName, 0, false);

            // Loads the working copy, not the original, into a new editor.
            createEditor(getTempSaveFilename());

            // The editor is published to the node only once it is fully built and loaded, under
            // the same lock as the node's other edit fields. resetXmlData clears it again.
            synchronized (NodeFactory.getLockObj()){ _xmlData.setEditor(_editor); }

            // The final UI job titles the shell, sets its icon, maximises and opens it, and only
            // then runs tailJob. Since syncExec rethrows a runnable's failure as an SWTException,
            // a failing tailJob lands in the RuntimeException catch and the window is closed
            // again.
            _display.syncExec
                    (
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setData(_xmlData);

                                    // SWT images hold OS resources, so the ImageDisposeListener
                                    // frees this one when the shell is disposed.
                                    ImageResource image = new ImageResource(_display, Install.imagesDir.getPath() + File.separator + "editor_icon_64.bmp");
                                    _shell.setImage(image.getResource());
                                    _shell.addDisposeListener(new ImageDisposeListener(image));

                                    _editor.setLayoutDisabled(false);
                                    _shell.setMaximized(true);
                                    _shell.open();

                                    if (tailJob != null) { tailJob.run(); }
                                }

                            }
                    );

            // Runs after the window is already visible. A failure here still reaches the catches
            // below, and they dispose the shell.
            ShellEditPrg.createTempFileFromOriginal(_xmlData);
        }
        catch (LocalException ex)
        {
            TroubleWidget.open("BinaryEditor:: LocalException caught." +System.lineSeparator()
                    + "An error occurred while loading the file." 	+System.lineSeparator()
                    + System.lineSeparator()
                    +  ex.getMessage());
            cleanupOnError();
            rval = false;
        }
        catch (JobCanceled ex)
        {
            TroubleWidget.open(ex.getMessage());
            cleanupOnError();
            rval = false;
        }
        catch (SecurityException ex)
        {
            TroubleWidget.open("BinaryEditor:: SecurityException caught." +System.lineSeparator()
                    + "Binary Edit Failed while loading the file." 	+System.lineSeparator()
                    + System.lineSeparator()
                    +  ex.getMessage() +": " + _emsg);
            cleanupOnError();
            rval = false;
        }
        catch (IOException ex)
        {
            TroubleWidget.open("BinaryEditor:: IOException caught." +System.lineSeparator()
                    + "Binary Edit Failed while loading the file." 	+System.lineSeparator()
                    + "Copying the original file to the temporary save file failed." +System.lineSeparator()
                    + System.lineSeparator()
                    +  ex.getMessage());
            cleanupOnError();
            rval = false;
        }
        catch (RuntimeException ex)
        {
            String msg = "BinaryEditor:: RuntimeException caught." +System.lineSeparator()
                    + "BinaryEditor::openForEdit failed." +System.lineSeparator()
                    + System.lineSeparator()
                    +  ex.getMessage();

            // Built without a parent shell because _shell may already be gone or never have been
            // created.
            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
            Guilog.out_println(eDialog.getMessage());
            cleanupOnError();
            rval = false;
        }
        return rval;
    }

    /**
     * Three ordered UI jobs: build the toolbar and editor, then add menus and listeners, then
     * create the command history. Loading and configuration run between them on the calling
     * thread. The logs are captured between the first two jobs so the listeners added in LastJob
     * can use them. Failures inside a job come back as a LocalException that keeps the cause.
     */
    public void createEditor(final String fullPath)
            throws LocalException, JobCanceled
    {
        String prefixStr = _classStr + "::createEditor:: ";
        class CreateJob extends RunnableWithResult
        {
            @Override
            public void run()
            {
                String prefsDir = Install.userPengiEditorNew.toString();
                String prefsFileName = prefsDir + File.separator + "editor-prefs";

                Logger outLog = new Logger();
                Logger errLog = new Logger();

                try
                {
                    // The toolbar must exist first, because createForBinaryEdit takes it and
                    // composeEditor anchors the editor's top edge to it.
                    _toolbar = new ToolBar(_shell, SWT.HORIZONTAL);
                    _editor = PelmeLor.createForBinaryEdit
                            (
                                    _shell, outLog, errLog, prefsDir, prefsFileName,
                                    _toolbar
                            );
                    // composeToolbar looks up this window's instance id, which is valid only
                    // because openForEdit registered the shell before calling createEditor.
                    composeToolbar();
                    composeEditor();

                    _editor.setXMLData(_xmlData);

                    _editor.setLayoutDisabled(false);
                    _shell.pack(true);
                }
                catch (InstanceLimitException ex)
                {
                    setFailed(true);
                    setMessage(ex.getMessage());
                    setThrowable(ex);
                }
            }
        }

        CreateJob createJob = new CreateJob();

        _display.syncExec(createJob);

        if (createJob.getFailed())
        {
            throw new LocalException(createJob.getMessage(), createJob.getThrowable());
        }

        _outLog = _editor.getOutLog();
        _errLog = _editor.getErrLog();

        class LastJob extends RunnableWithResult
        {
            @Override
            public void run()
            {
                // Each syncExec hands control back between jobs, so the editor may have been
                // disposed since CreateJob. In that case menus and listeners are not added, and
                // the failure is reported instead.
                if (_editor.isDisposed())
                {
                    String msg = _classStr + "::createEditor:: LastJob:: _editor.isDisposed()==true; EXIT";
                    setFailed(true);
                    setMessage(_classStr + "::createEditor:: LastJob:: _editor.isDisposed()==true; EXIT");
                    setThrowable(new LocalException(_classStr + "::createEditor:: LastJob:: _editor.isDisposed()==true; EXIT"));
                    return;
                }
                _editor.setFileInfo(_originalFile.toString());
                // Menus first, then the close and activation listeners. All of them need both
                // _shell and _editor.
                addMenus();
                addCloseListener();
                addActivatedListener();
                _editor.setLineNumStyle(0);
                _editor.createFontsDatabase();
            }
        }

        LastJob lastJob = new LastJob();

        _display.syncExec(lastJob);

        if (lastJob.getFailed())
        { throw new LocalException(lastJob.getMessage(), lastJob.getThrowable()); }

        _editor.setAllowBracketBalanceCheck(false);
        // The editor's app context is given the charset named by the node's local codeset
        // credentials before the hex load.
        _editor.getAppContext().setCharset(_localCodeset.getFileCredentials().LCL_codeset_name);
        // Loads the .saved copy in hex mode. Turning hex-off off right after keeps this editor in
        // hex view.
        _editor.loadFileInHexMode2(fullPath, getMainShell());
        _editor.setAllowHexOff(false);
        _editor.setIDEMode(true);
        // Command-history creation touches widgets, so it is sent to the UI thread.
        _display.syncExec
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            { _editor.createCommandHistory(); }
                        }
                );
        // The last-used directory is the working copy's directory, taken from the path given to
        // this method.
        FilePathInfo fpi = _editor.getDirFromPath(fullPath);
        _editor.setLastUsedDir(fpi.dirPath);
        _editor.setLastUsedExt(0);
        // Title changes are left to setShellTitle, so the "Hex Edit:" prefix stays.
        _editor.setChangeShellTitle(false);

        // When the editor reports a runtime exception, doOnRuntimeException closes this window
        // without a commit prompt.
        _editor.setOnRuntimeExceptionJob
                (
                        new RunnableWithResult()
                        {
                            @Override
                            public void run()
                            {
                                doOnRuntimeException();
                            }
                        }
                );
    }

    /**
     * Adds items to the shell's existing menu bar rather than creating one, so the bar must
     * already be in place when this runs. Save actions go through SelectionAdapterEditorLock with
     * the shell and editor. Most other items go through SelectionAdapterRExcept or the editor's
     * own adapter classes.
     */
    public void addMenus()
    {
        Menu menuBar = _shell.getMenuBar();

        //---------------------------------------------------------
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText("&File");

        Menu fileMenu = new Menu(_shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem saveMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        saveMenuItem.setText("Save\tCtrl+S");
        // SWT.CTRL + 's' binds the key. The text after the tab only shows the shortcut in the
        // menu.
        saveMenuItem.setAccelerator(SWT.CTRL + 's');
        saveMenuItem.addSelectionListener
                (
                        new SelectionAdapterEditorLock(_shell, _editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { saveWidgetSelected(); }
                        }
                );

        MenuItem saveAsMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        saveAsMenuItem.setText("Save to New File");
        saveAsMenuItem.addSelectionListener
                (
                        new SelectionAdapterEditorLock(_shell, _editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { saveAsWidgetSelected(); }
                        }
                );

        new MenuItem(fileMenu, SWT.SEPARATOR);

        MenuItem printSelMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        printSelMenuItem.setText("Print Selection");
        printSelMenuItem.addSelectionListener(_editor.new PrintSelectionMenuAdapter());

        MenuItem printMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        printMenuItem.setText("Print Buffer\tCtrl+P");
        printMenuItem.addSelectionListener(_editor.new PrintMenuAdapter());
        printMenuItem.setAccelerator(SWT.CTRL + 'p');

        new MenuItem(fileMenu, SWT.SEPARATOR);

        // Calls _shell.close(), so exiting from the menu runs the same Close listener and commit
        // prompt as the title-bar close.
        MenuItem closeMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        closeMenuItem.setText("Exit Hex Editor");
        closeMenuItem.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { closeWidgetSelected(event); }
                        }
                );

        MenuItem testItem = new MenuItem(fileMenu, SWT.PUSH);
        testItem.setText("Test Bytes to String Decoder");
        testItem.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { testBytesToStringDecoder(); }
                        }
                );

        //---------------------------------------------------------
        MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
        editItem.setText("&Edit");

        Menu editMenu = new Menu(_shell, SWT.DROP_DOWN);
        editItem.setMenu(editMenu);

        // Undo, redo, copy, find and replace show a shortcut in their text but set no accelerator
        // here.
        MenuItem undoMenuItem = new MenuItem(editMenu, SWT.PUSH);
        undoMenuItem.setText("Undo\tCtrl+U");
        undoMenuItem.addSelectionListener(_editor.new UndoMenuAdapter());

        MenuItem redoMenuItem = new MenuItem(editMenu, SWT.PUSH);
        redoMenuItem.setText("Redo\tCtrl+E");
        redoMenuItem.addSelectionListener(_editor.new RedoMenuAdapter());

        new MenuItem(editMenu, SWT.SEPARATOR);

        MenuItem copyMenuItem = new MenuItem(editMenu, SWT.PUSH);
        copyMenuItem.setText("Copy\tCtrl+C");
        copyMenuItem.addSelectionListener(_editor.new CopyMenuAdapter());

        new MenuItem(editMenu, SWT.SEPARATOR);

        MenuItem searchMenuItem = new MenuItem(editMenu, SWT.PUSH);
        searchMenuItem.setText("Find\tCtrl+F");
        searchMenuItem.addSelectionListener(_editor.new SearchAdapter());

        MenuItem replaceMenuItem = new MenuItem(editMenu, SWT.PUSH);
        replaceMenuItem.setText("Replace\tCtrl+R");
        replaceMenuItem.addSelectionListener(_editor.new ReplaceAdapter());

        MenuItem searchRMenuItem = new MenuItem(editMenu, SWT.PUSH);
        searchRMenuItem.setText("Find and Replace Advanced");
        searchRMenuItem.addSelectionListener(_editor.new SearchReplaceAdapter());

        new MenuItem(editMenu, SWT.SEPARATOR);

        MenuItem codePointItem = new MenuItem(editMenu, SWT.PUSH);
        codePointItem.setText("Unicode Code Point at Position");
        codePointItem.addSelectionListener
                (
                        _editor.new SelectionAdapterTrSafe()
                        {
                            @Override
                            public void run(SelectionEvent event) { _editor.getCodePointAtCaretPos(); }
                        }
                );

        new MenuItem(editMenu, SWT.SEPARATOR);

        MenuItem preferencesMenuItem = new MenuItem(editMenu, SWT.PUSH);
        preferencesMenuItem.setText("Preferences");
        preferencesMenuItem.addSelectionListener(_editor.new OpenPrefsMenuAdapter());

        //---------------------------------------------------------
        MenuItem keypadItem = new MenuItem(menuBar, SWT.PUSH);
        keypadItem.setText("Keypad");
        keypadItem.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { _editor.doOpenKeypad(); }
                        }
                );

        //---------------------------------------------------------
        MenuItem _switchEditor = new MenuItem(menuBar, SWT.CASCADE);
        _switchEditor.setText("&Window");
        Menu _switchEditorMenu = new Menu(_shell, SWT.DROP_DOWN);
        _switchEditor.setMenu(_switchEditorMenu);
        _switchEditorMenu.addMenuListener
                (
                        new WindowListListener(_switchEditorMenu, _shell)
                );

        //---------------------------------------------------------
        MenuItem bookMarksItem = new MenuItem(menuBar, SWT.NONE);

        bookMarksItem.setText("Bookmarks");
        bookMarksItem.setEnabled(true);

        bookMarksItem.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event) { _editor.openBookmarkWindow(); }
                        }
                );

        //---------------------------------------------------------
        MenuItem helpItem = new MenuItem(menuBar, SWT.CASCADE);
        helpItem.setText("&Help");

        Menu helpMenu = new Menu(_shell, SWT.DROP_DOWN);
        helpItem.setMenu(helpMenu);

        // Only the entries at indexes 1 to 3 are used to label items below.
        String helpStrings[] = {
                "Welcome",
                "Help Contents",
                "Search Internet",
                "About IBM Migration Utility Explorer"
        };

        MenuItem helpContentItem = new MenuItem(helpMenu, SWT.PUSH);
        helpContentItem.setText(helpStrings[1]);
        helpContentItem.addSelectionListener
                (
                        new SelectionAdapter()
                        {
                            @Override
                            public void widgetSelected(SelectionEvent event)
                            { MainGui.openHelpShell(_shell); }
                        }
                );

        MenuItem _internet = new MenuItem(helpMenu, SWT.PUSH);
        _internet.setText(helpStrings[2] + "\tCtrl+I");
        _internet.setAccelerator(SWT.CTRL + 'i');
        _internet.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event)
                            { Program.launch("https://www.google.com"); }
                        }
                );

        MenuItem _aboutGui = new MenuItem(helpMenu, SWT.PUSH);
        _aboutGui.setText(helpStrings[3]);
        _aboutGui.addSelectionListener
                (
                        new SelectionAdapterRExcept(_editor)
                        {
                            @Override
                            public void run(SelectionEvent event)
                            {
                                AboutGuiDialog aboutGui = new AboutGuiDialog
                                        (
                                                _shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL
                                        );
                                aboutGui.open();
                            }
                        }
                );

        //---------------------------------------------------------
        // Popup menu for the text and line number areas.

        Menu popupMenu = new Menu(_editor);

        _editor.getStyledText().setMenu(popupMenu);
        _editor.getLineNumText().setMenu(popupMenu);

        MenuItem _crBookmarkItem = new MenuItem(popupMenu, SWT.PUSH);
        _crBookmarkItem.setText("Create Bookmark");
        _crBookmarkItem.addSelectionListener
                (
                        _editor.new SelectionAdapterTrSafe()
                        {
                            @Override
                            public void run(SelectionEvent event)
                            { _editor.addBookmarkWindow(); }
                        }
                );

        MenuItem separator0 = new MenuItem(popupMenu, SWT.SEPARATOR );
        separator0.setEnabled(true);

        MenuItem vwBookmarkItem = new MenuItem(popupMenu, SWT.PUSH );
        vwBookmarkItem.setText("View Bookmarks");

        vwBookmarkItem.addSelectionListener
                (
                        _editor.new SelectionAdapterTrSafe()
                        {
                            @Override
                            public void run(SelectionEvent event)
                            { _editor.openBookmarkWindow(); }
                        }
                );
    }

    /**
     * Routes every SWT.Close on the shell, from the title bar or from closeWidgetSelected, through
     * closeShell with CloseUseDlg. The ListenerEditorLock wrapper is given the shell and editor.
     */
    public void addCloseListener()
    {
        Listener closeListener
                =
                new ListenerEditorLock(_shell, _editor)
                {
                    @Override
                    public void run(Event event)
                    { closeShell(event); }
                };
        _shell.addListener(SWT.Close, closeListener);
    }

    /**
     * Keeps the shared app context's active editor pointing at the window that has focus. The
     * toolbar shows only on the active window. When focus moves from another editor, that editor's
     * keypad and visible bookmark window are hidden and this editor's are shown.
     * bubbleSubShellContolInstance is called first, on every activation.
     */
    public void addActivatedListener()
    {
        _shell.addShellListener
                (
                        new ShellAdapter()
                        {
                            @Override
                            public void shellActivated(ShellEvent e)
                            {
                                String prefixStr = _classStr + "::shellActivated:: ";

                                Install.mainGui.bubbleSubShellContolInstance(getSubShell());

                                _outLog.println(prefixStr + "ENTER");
                                Guilog.out_println(prefixStr + "ENTER");

                                PelmeLor activeEditor = _editor.getAppContext().getActiveEditor();

                                _toolbar.setEnabled(true);
                                _toolbar.setVisible(true);

                                // On the first activation with no active editor, this editor
                                // becomes active and the method returns early, leaving the keypad
                                // and bookmark windows as they are. When this editor is already
                                // active, only the log lines run.
                                if (activeEditor == null)
                                {
                                    _outLog.println(prefixStr + "activeEditor is NULL so set it and return.");
                                    _editor.getAppContext().setActiveEditor(_editor);
                                    return;
                                }
                                else if (activeEditor != _editor)
                                {
                                    // The previous editor's windows are hidden only if it still
                                    // exists. The switch to this editor happens either way.
                                    if (! activeEditor.isDisposed())
                                    {
                                        _outLog.println(prefixStr + "activeEditor id=" + activeEditor.getFileName());
                                        Shell keypad = activeEditor.getKeypadShell();
                                        if (keypad != null && ! keypad.isDisposed())
                                        { keypad.setVisible(false); }
                                        Shell bmcShell = activeEditor.getBookmarkShell();
                                        // The bookmark window is hidden only if its own flag says
                                        // it is showing, so the flag keeps its value and restores
                                        // it on the next activation.
                                        if (bmcShell != null && ! bmcShell.isDisposed() && activeEditor.getBookmarkShellIsVisible())
                                        { bmcShell.setVisible(false); }
                                    }
                                    _editor.getAppContext().setActiveEditor(_editor);
                                    _outLog.println(prefixStr + "_editor id=" + _editor.getFileName());
                                    Shell keypad = _editor.getKeypadShell();
                                    if (keypad != null && ! keypad.isDisposed())
                                    { keypad.setVisible(true); }
                                    Shell bmcShell = _editor.getBookmarkShell();
                                    if (bmcShell != null && ! bmcShell.isDisposed() && _editor.getBookmarkShellIsVisible())
                                    { bmcShell.setVisible(true); }
                                }

                                _outLog.println(prefixStr + "EXIT");
                                Guilog.out_println(prefixStr + "EXIT");
                            }

                            // Hides and disables this window's toolbar when it loses focus. The
                            // next activation turns it back on.
                            @Override
                            public void shellDeactivated(ShellEvent e)
                            {
                                String prefixStr = _classStr + "::shellDeactivated:: ";

                                Guilog.out_println(prefixStr + "ENTER");

                                _toolbar.setEnabled(false);
                                _toolbar.setVisible(false);

                                Guilog.out_println(prefixStr + "EXIT");
                                Guilog.out_flush();
                            }
                        }
                );
    }

    public Shell getMainShell()
    {
        return _mainShell;
    }

    public TreeItem getRootTreeItem()
    {
        return _root;
    }

    /**
     * Asked from the main GUI on every call, keyed by the current _shell, so it reflects
     * registration and removal as they happen.
     */
    @Override
    public int getInstanceId()
    {
        return Install.mainGui.getSubShellInstanceId(getSubShell());
    }

    public void setTempXmlDir(String val) { _tempXmlDir = val; }
    public String getTempXmlDir() { return _tempXmlDir; }

    @Override
    public String getTempSaveFilename()
    {
        return _tempSaveFilename;
    }

    public void setTempSaveFilename(String val)
    {
        _tempSaveFilename = val;
    }

    public File getOriginalFile()
    {
        return _originalFile;
    }

    /**
     * Errors are shown to the user and not rethrown. An IOException gives a plain message, and a
     * RuntimeException gives a SysErrDialog on this shell.
     */
    public void saveWidgetSelected()
    {
        try
        { doSaveForHex(); }
        catch (IOException ex)
        {
            String msg =
                    "Save Failed.  Please see the log file." +
                            System.lineSeparator() +
                            System.lineSeparator() +
                            "Message: " + ex.getMessage();

            Guilog.out_println(msg);
            TroubleWidget.open(msg);
        }
        catch (RuntimeException ex)
        {
            String msg =
                    "Save Failed!" +
                            System.lineSeparator() +
                            System.lineSeparator() +
                            ex.getMessage();

            SysErrDialog eDialog = new SysErrDialog(_shell, ex);
            eDialog.open(msg);
            Guilog.out_println(eDialog.getMessage());
        }
    }
    /**
     * Same error handling as Save. Cancelling the name dialog in doSaveAsForHex returns quietly.
     */
    public void saveAsWidgetSelected()
    {
        try
        { doSaveAsForHex(); }
        catch (IOException ex)
        {
            String msg =
                    "Save Failed.  Please see the log file." +
                            System.lineSeparator() +
                            System.lineSeparator() +
                            "Message: " + ex.getMessage();

            Guilog.out_println(msg);
            TroubleWidget.open(msg);
        }
        catch (RuntimeException ex)
        {
            String msg =
                    "Save As Failed!" +
                            System.lineSeparator() +
                            System.lineSeparator() +
                            ex.getMessage();

            SysErrDialog eDialog = new SysErrDialog(_shell, ex);
            eDialog.open(msg);
            Guilog.out_println(eDialog.getMessage());
        }
    }

    public void closeWidgetSelected(SelectionEvent event)
    {
        Guilog.out_println("BinaryEditor::closeWidgetSelected:: ENTER");
        _shell.close();
        Guilog.out_println("BinaryEditor::closeWidgetSelected:: EXIT");
    }
    private void closeShell(Event event)
    { closeShell(event, CloseUseDlg, null); }
    /**
     * finishClose is true when doClose decides to close, and also after any exception, so a failed
     * close still releases the node and disposes the window. With CloseUseDlg, showNextShell
     * brings another window forward and disposes this shell. Other types dispose it directly on
     * the UI thread. A cancel leaves the window, the temp files and the node claim untouched.
     */
    public void closeShell(Event event, int closeType, CloseAllDialog closeAllDlg)
    {
        String prefixStr = _classStr + "::closeShell:: ";
        boolean finishClose = false;
        try
        {
            finishClose = doClose(event, closeType, closeAllDlg); // return true if shell is disposing
            Guilog.out_println(prefixStr + "finishClose=" + finishClose);
        }
        catch (IOException ex)
        {
            finishClose = true;
            String msg = "An IOException occurred; Close Failed. Please see the log file."
                    + System.lineSeparator() + System.lineSeparator();
            Guilog.out_println(msg + StackTrace.toString(ex));
            SysErrDialog eDialog = new SysErrDialog(_shell, ex);
            eDialog.open(msg);
        }
        catch (RuntimeException ex)
        {
            finishClose = true;
            String msg = "Close Failed!" + System.lineSeparator()
                    + System.lineSeparator();

            Guilog.out_println(msg + StackTrace.toString(ex));
            SysErrDialog eDialog = null;
            if (!_shell.isDisposed())
            { eDialog = new SysErrDialog(_shell, ex); }
            else
            { eDialog = new SysErrDialog(ex); }
            eDialog.open(msg);
        }
        finally
        {
            if (finishClose)
            {
                Guilog.out_println(prefixStr + "finally block; finishClose == true;");

                cleanupOnClose();
                if (closeType == CloseUseDlg)
                { showNextShell(); }
                else if (_shell != null && !_shell.isDisposed())
                {
                    _display.syncExec
                            (new Runnable()
                            { public void run() { _shell.dispose(); _shell = null; } }
                            );
                }
                Guilog.out_println(prefixStr + "in finally block.  Busy flags have been set to false");
                Guilog.out_flush();
            }
            else
            { Guilog.out_println(prefixStr + "finally block; finishClose == false; Cancel selected"); }
        }
    }

    /**
     * Always saves the buffer to the working copy first and calls
     * ShellEditPrg.createOriginalFileFromTemp. It then compares the original with the copy. An
     * identical copy is purged and the close goes ahead. For a modified copy, the answer comes
     * from PrgCloseDlg (CloseUseDlg), else from closeAllDlg, else from closeType. For example,
     * CloseNo with a null closeAllDlg runs doNo, clears modifyFlag, colours the tree item dark
     * blue and returns true.
     */
    public boolean doClose(Event event, int closeType, CloseAllDialog closeAllDlg)  // return true if shell is disposing
            throws IOException
    {
        String prefixStr = _classStr + "::closeShell:: ";
        Guilog.out_println(prefixStr + "ENTER");

        boolean finishClose = true;

        doSaveForHex();

        ShellEditPrg.createOriginalFileFromTemp(_xmlData);

        boolean filesIdentical = FileService.compareFilesByBytes(_originalFile, new File(getTempSaveFilename()));

        boolean modifyFlag = (! filesIdentical);
        Guilog.out_println(prefixStr + "modifyFlag=" + modifyFlag);
        boolean commitCall = false;

        // Built on every close, since the purge path needs it even when the user is never asked.
        PrgCloseDlg closeDlg = new PrgCloseDlg(_shell, _xmlData);

        // Read before the branches so the UI job below can recolour the node's tree item.
        final TreeItem treeItemX = _xmlData.getTreeItem();

        if (modifyFlag)
        {
            boolean closeYes = false;
            boolean closeNo = false;
            boolean closeCancel = false;

            if (closeType == CloseUseDlg)
            {
                closeDlg.open(commitCall);

                closeYes = closeDlg.hitYes();
                closeNo = closeDlg.hitNo();
                closeCancel = closeDlg.hitCancel();
            }
            else if (closeAllDlg != null)
            {
                closeAllDlg.open
                        (
                                _shell,
                                "Do you want to commit changes to " + _xmlData.getPathInTree()
                        );
                // "Yes to all" and "No to all" count as plain yes and no for this file. The dialog
                // keeps the all-choice for the other files.
                closeYes = (closeAllDlg.getYes() || closeAllDlg.getYesAll());
                closeNo = (closeAllDlg.getNo() || closeAllDlg.getNoAll());
                closeCancel = closeAllDlg.getCancel();
            }
            else
            {
                closeYes = (closeType == CloseYes);
                closeNo = (closeType == CloseNo);
                closeCancel = (closeType == CloseCancel);
            }
            if (closeYes)
            {
                // Commit. modifyFlag stays true, so the tree item's colour is left as it is.
                closeDlg.doYes("dirListHex.txt");
            }
            else if (closeNo)
            {
                modifyFlag = false;

                closeDlg.doNo("dirListHex.txt");
            }
            else
            {
                modifyFlag = false;
                finishClose = false;
                return finishClose;
            }
        }
        else
        {
            finishClose = true;
            closeDlg.purge(_shell, "dirListHex.txt");
        }
        // Reached after a discard or an unchanged file. The item is recoloured only if it still
        // exists, because the tree may have rebuilt it.
        if (!modifyFlag)
        {
            _display.syncExec
                    (
                            new Runnable()
                            {
                                @Override
                                public void run()
                                { if (treeItemX != null && !treeItemX.isDisposed())
                                { treeItemX.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE)); } }
                            }
                    );
        }
        if (event != null)
        {
            synchronized(NodeFactory.getLockObj())
            {
            }
        }
        Guilog.out_println(prefixStr + "EXIT");
        return finishClose;
    }

    /**
     * Undoes the constructor's claim under the same lock, so the node can be opened for edit
     * again.
     */
    private void resetXmlData()
    {
        synchronized(NodeFactory.getLockObj())
        {
            _xmlData.setIsOpenForEdit(false);
            _xmlData.setItemEdited(false);
            _xmlData.setItemShell(null);
            _xmlData.setEditor(null);
        }
    }

    /**
     * Used when opening fails. It releases the node and disposes any shell on the UI thread, which
     * fires the dispose listener and with it the instance removal. Temp files are left in place.
     */
    private void cleanupOnError()
    {
        String prefixStr = _classStr + "::cleanupOnError:: ";
        Guilog.out_println(prefixStr + "ENTER");
        resetXmlData();

        _display.syncExec
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (_shell != null)
                                {
                                    Guilog.out_println(prefixStr + "_shell != null");
                                    _shell.dispose();
                                    _shell = null;
                                }
                            }
                        }
                );
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * Removes the temp original through ShellEditPrg. An IOException there is reported but not
     * rethrown, so resetXmlData still runs and the node is released.
     */
    private void cleanupOnClose()
    {
        String prefixStr = _classStr + "::cleanupOnClose:: ";
        Guilog.out_println(prefixStr + "ENTER");
        try
        { ShellEditPrg.removeOriginalFileFromTemp(_xmlData); }
        catch (IOException ex)
        {
            String msg = prefixStr + "IOException caught: " + ex.getMessage();
            Guilog.err_println(msg);
            TroubleWidget.open(msg);
        }
        resetXmlData();
        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * Chooses the window to bring forward after a dialog close. It searches the instance array
     * upward from this window's slot, then downward, skipping this window's own slot, and falls
     * back to the main window. Example: slots [A, this, null, D] with id 1 try slot 2 (empty),
     * then slot 3, and pick D. It then disposes this shell inside the same UI job.
     */
    private void showNextShell()
    {
        String prefixStr = _classStr + "::showNextShell:: ";
        Guilog.out_println(prefixStr + "ENTER");
        Shell[] subShellInstance = Install.mainGui.getSubShellInstanceArray();
        int lim = subShellInstance.length;

        // The id is read while _shell is still set. The later dispose removes the registration.
        int jj = getInstanceId() + 1;
        Shell activeShell = null;

        while (activeShell == null && jj < lim)
        {
            if (subShellInstance[jj] != null)
            {
                activeShell = subShellInstance[jj]; break;
            }
            jj += 1;
        }
        if (activeShell == null)
        {
            jj = getInstanceId() - 1;

            while (activeShell == null && jj >= 0)
            {
                if (subShellInstance[jj] != null)
                {
                    activeShell = subShellInstance[jj]; break;
                }
                jj -= 1;
            }
        }
        // The clamp only affects the id that gets logged. The shell chosen is not changed.
        if (jj < 0 || jj >= lim)
        { jj = 0; }

        // Final copies are needed so the anonymous Runnable can capture them.
        final Shell sync_activeShell = activeShell;
        final int sync_jj = jj;

        _display.syncExec
                (
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                String logPrefix = _classStr + "::cleanupOnClose:: ";
                                if (sync_activeShell != null)
                                {
                                    // A slot can hold a shell that was disposed but not yet
                                    // removed. In that case the main window is brought forward
                                    // instead.
                                    if (!sync_activeShell.isDisposed())
                                    {
                                        Guilog.out_println(logPrefix + "found activeShell id=" + sync_jj);
                                        Guilog.out_println(logPrefix + "  my getInstanceId()=" + getInstanceId());
                                        BringToFront.momScreen(sync_activeShell, 0);
                                    }
                                    else
                                    {
                                        Guilog.out_println(logPrefix + "activeShell == null; use mainGui");
                                        Guilog.out_println(logPrefix + "  my getInstanceId()=" + getInstanceId());
                                        if (!Install.mainGui.shell.isDisposed())
                                        { BringToFront.momScreen(Install.mainGui.shell, 0); }
                                    }
                                }
                                else
                                {
                                    if (!Install.mainGui.shell.isDisposed())
                                    { BringToFront.momScreen(Install.mainGui.shell, 0); }
                                }
                                if (_shell != null)
                                {
                                    _shell.dispose(); _shell = null;
                                }
                            }
                        } // run()
                );
        Guilog.out_println(prefixStr + "EXIT");
    }

    // SAVE to the SAVE file.
    public void doSaveForHex() throws IOException
    {
        Guilog.out_println("BinaryEditor::doSaveForHex:: ENTER");

        File tempSaveFile = new File(getTempSaveFilename());

        _commit.updateSourceFromBytes
                (
                        _editor.getHexBuf(),
                        tempSaveFile
                );

        _editor.getTextObject().setTextModified(false);

        Guilog.out_println("BinaryEditor::doSaveForHex:: EXIT");
    }

    /**
     * Saves the buffer first so the copy includes unsaved edits. It then offers the original's
     * name in the original's directory and copies the working copy to whatever name the user
     * picks. It returns without copying if the user cancels any prompt.
     */
    public void doSaveAsForHex() throws IOException
    {
        String prefixStr = _classStr + "::doSaveAsForHex:: ";

        Guilog.out_println(prefixStr + "ENTER");

        doSaveForHex();  // Save any changes to _tempSave

        String filePath = _originalFile.toString();
        String new_file=Install.inputfileName2(filePath);
        Guilog.out_println(prefixStr + "(saveAs): String new_file=" + new_file);

        String new_dir=Install.inputPathDrop(filePath);
        Guilog.out_println(prefixStr + "(saveAs): save to dir new_dir=" + new_dir);

        String new_file_name = newFileName(new_dir, new_file, false);
        if ( new_file_name == null)   { return; } // on cancel

        File save_to_path = new File(new_dir + File.separator + new_file_name);

        // An existing name, including the old name returned when the dialog reports replace,
        // brings up another prompt. The copy is made only to a name that did not exist when it was
        // checked.
        while ( save_to_path.exists() ) // if file exists, ask for another filename
        {
            new_file_name=newFileName(new_dir, new_file_name, false);
            if ( new_file_name == null)   {return;} // on cancel

            save_to_path = new File(new_dir +File.separator +new_file_name);
        }

        File tempSaveFile = new File(getTempSaveFilename());

        FileService.copyFileDavidVer(tempSaveFile, save_to_path);

        Guilog.out_println(prefixStr + "EXIT");
    }

    /**
     * Returns null when the dialog is cancelled. If the dialog reports replace it returns i_file
     * unchanged, otherwise the chosen File's string form. i_replace is passed to the dialog as
     * given, with renaming turned off.
     */
    public String newFileName(String i_userDir, String i_file, boolean i_replace)
    {
        NewFileDialog newDialog = new NewFileDialog(_shell, 1);

        boolean renameOn = false;

        File newname = newDialog.open(i_userDir, i_file, i_replace, renameOn);

        if(newname != null)
        {
            if( newDialog.getReplace() )
            { return (i_file.toString()); } //replace old file.
            else
            { return (newname.toString()); }
        }
        return null;
    }

    @Override
    public Shell getSubShell()
    { return _shell; }

    public String getProgName()
    {
        return _progName;
    }

    /**
     * Attaches the node data to the shell and titles the window with the node's tree path.
     */
    public void setData(TreeData td)
    {
        _shell.setData(td);
        setShellTitle(td.getPathInTree());
    }

    /**
     * For example, a tree path "a/b" gives "Hex Edit: " + separator + "a/b", which is "Hex Edit:
     * /a/b" where the separator is "/".
     */
    public void setShellTitle(String txt)
    {
        _shell.setText("Hex Edit: " + File.separator + txt);
    }

    /**
     * Closes the window after an editor runtime exception without saving or asking about a commit.
     * A progress dialog on the main shell runs a job that, if the shell is still live, removes the
     * temp original, releases the node and disposes the shell on the UI thread. A shell that is
     * already disposed or null is only logged.
     */
    public void doOnRuntimeException()
    {
        String prefixStr = _classStr + "::doOnRuntimeException:: ";
        Guilog.out_println(prefixStr + "ENTER");
        _outLog.println(prefixStr + "ENTER");

        Runnable job =
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _display.syncExec
                                (
                                        new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (_shell != null)
                                                {
                                                    if (_shell.isDisposed())
                                                    {
                                                        Guilog.out_println(prefixStr + "detected _shell.isDisposed() == true");
                                                        _outLog.println(prefixStr + "detected _shell.isDisposed() == true");
                                                        return;
                                                    }
                                                    cleanupOnClose();
                                                    _shell.dispose(); _shell = null;
                                                }
                                                else
                                                {
                                                    Guilog.out_println(prefixStr + "detected _shell == null");
                                                    _outLog.println(prefixStr + "detected _shell == null");
                                                }
                                            }

                                        }
                                );
                    }
                };
        LaunchWithProgress launcher = new LaunchWithProgress
                (
                        _mainShell,
                        SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
                        "Gracefully Closing File",
                        job,
                        2000L,
                        false,
                        null
                );
        launcher.run();

        Guilog.out_println(prefixStr + "EXIT");
        _outLog.println(prefixStr + "EXIT");
    }

    /**
     * Empty in this editor; the shell's dispose listener still calls it on every dispose.
     */
    @Override
    public void stopAutoBackup(){}

    /**
     * Compares the original with the working copy as they are on disk. Edits still only in the
     * editor buffer are not counted until doSaveForHex writes them.
     */
    public boolean getModified() throws IOException
    {
        boolean filesIdentical = false;

        File tempSaveFile = new File(getTempSaveFilename());
        filesIdentical = FileService.compareFilesByBytes(_originalFile, tempSaveFile);

        return (! filesIdentical);
    }

    /**
     * Passes a null client area and this window's instance id, so the shell must already be
     * registered with the main GUI.
     */
    public void composeToolbar()
    {
        Rectangle clientArea = null;

        setToolbarBody(new ToolbarBody(_toolbar, clientArea, getInstanceId()));
    }

    /**
     * Stretches the editor to the shell's left, right and bottom edges and sets its top 3 pixels
     * below the toolbar. The attachments take effect only under a FormLayout on the shell.
     */
    public void composeEditor()
    {
        FormData fdata = new FormData();
        fdata.left = new FormAttachment(0,0);
        fdata.top = new FormAttachment(_toolbar, 3, SWT.BOTTOM);
        fdata.right = new FormAttachment(100,0);
        fdata.bottom = new FormAttachment(100,0);
        _editor.setLayoutData(fdata);
    }

    public void testBytesToStringDecoder()
    { _editor.testByteDecoder(); }

    /**
     * Null until composeToolbar has run in createEditor.
     */
    @Override
    public ToolbarBody getToolbarBody() { return _toolbarBody;}

    public void setToolbarBody(ToolbarBody i_toolbarBody)
    { _toolbarBody = i_toolbarBody; }
}
