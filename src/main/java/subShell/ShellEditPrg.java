package subShell;

import codeSet.LocalFilesCodeset;

import dialogues.CloseAllDialog;
import dialogues.PrgCloseDlg;

import fileManagers.HistoryFileManager;

import garsaZo.UpdateUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.NodeFactory;
import mainShell.WindowListListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import panels.FileViewerPanel;
import panels.SubshellFilesPanel;

import miraTro.BadFileException;
import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.BringToFront;
import run.FileExtension;
import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.CodeVReloadRunnable;
import pelmeLor.CodeValidator;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.InstanceLimitException;
import pelmeLor.LineData;
import pelmeLor.ListenerEditorLock;
import pelmeLor.LocalException;
import pelmeLor.OpenFile;
import pelmeLor.PelmeLor;
import pelmeLor.RunnableWithResult;
import pelmeLor.SelectionAdapterEditorLock;
import pelmeLor.SysErrDialog;

import treeData.TreeData;
import treeData.XMLData;

/**
 * The window of the full editor: a Body with the toolbar and the three panels, and the editor
 * (an EditorComp) as a tab of the file viewer panel. The editor's buffer is the .saved copy of the
 * file; Save writes that copy, and closing asks whether to commit it to the original.
 */
public class ShellEditPrg
{
    private final static String _classStr = "ShellEditPrg";

    /**
     * Close modes, the same codes as BinaryEditor: CloseUseDlg asks through PrgCloseDlg, with a
     * CloseAllDialog the dialog's answer is used, otherwise CloseYes/CloseNo are the answer and
     * any other code cancels.
     */
    public final static int CloseUseDlg = -1;
    public final static int CloseYes = 0;
    public final static int CloseNo = 1;

    private OpenEditPrg _openEditPrg;
    private Display _display;
    private Shell _mainShell;
    private Shell _shell;
    private Body _body;
    private EditorComp _editorComp;
    private PelmeLor _editor;
    private XMLData _xmlData;
    private String _tempSaveFilename;
    private File _originalFile;
    private String _charset;

    private AutoBackup _autoBackup;
    private AutoBackupThread _autoBackupThread;

    /**
     * Saves the buffer to the .saved copy when it holds unsaved changes. Run by AutoBackupThread
     * while it holds the editor lock; didSave tells whether this pass saved anything.
     */
    public class AutoBackup implements Runnable
    {
        public volatile boolean didSave = false;

        @Override
        public void run()
        {
            didSave = false;
            if (_editor.isDisposed() || !_editor.getTextObject().getTextModified())
            {
                return;
            }
            try
            {
                syntaxCheckWithProgress();
                _editor.saveToFile();
                didSave = true;
            }
            catch (LocalException ex)
            {
                Guilog.err_println(_classStr + "::AutoBackup:: " + ex.getMessage());
            }
        }
    }

    public ShellEditPrg(OpenEditPrg oep, Shell mainShell, XMLData xmlData, String tempSaveFilename)
    {
        _openEditPrg = oep;
        _mainShell = mainShell;
        _display = mainShell.getDisplay();
        _xmlData = xmlData;
        _tempSaveFilename = tempSaveFilename;
        _originalFile = new File(xmlData.getFullPath());
        _shell = null;
    }

    /**
     * Builds the window on the UI thread, then loads the .saved copy into the editor from the
     * calling thread, which must not be the UI thread.
     */
    public void open() throws LocalException, BadFileException, IOException
    {
        final String prefixStr = _classStr + "::open:: ";
        Guilog.out_println(prefixStr + "ENTER");

        class CreateJob extends RunnableWithResult
        {
            @Override
            public void run()
            {
                try
                {
                    if (_xmlData.isDeleted())
                    {
                        throw new LocalException(prefixStr + "detected _xmlData.isDeleted(); EXIT");
                    }
                    createShell();
                }
                catch (LocalException ex)
                {
                    setFailed(true);
                    setMessage(ex.getMessage());
                }
                catch (InstanceLimitException ex)
                {
                    setFailed(true);
                    setMessage("The maximum number of open editor instances has been reached."
                            + System.lineSeparator() + System.lineSeparator()
                            + "You need to close one editor before opening a new one."
                            + System.lineSeparator() + System.lineSeparator()
                            + ex.getMessage());
                }
            }
        }
        // The file's local codeset is looked up before the window exists; the editor reads with it.
        _charset = new LocalFilesCodeset(_mainShell, _originalFile).getFileCredentials().LCL_codeset_name;

        CreateJob createJob = new CreateJob();
        _display.syncExec(createJob);
        if (createJob.getFailed())
        {
            throw new LocalException(createJob.getMessage());
        }

        synchronized (NodeFactory.getLockObj()) { _xmlData.setEditor(_editor); }

        loadFile();

        _display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                _shell.setMaximized(true);
                _shell.open();
            }
        });

        if (_editor.getEditorProps().autoSaveEnable != 0)
        {
            _autoBackup = new AutoBackup();
            _autoBackupThread = new AutoBackupThread(this, _autoBackup);
            _autoBackupThread.start();
        }
        Guilog.out_println(prefixStr + "EXIT");
    }

    private void createShell() throws LocalException, InstanceLimitException
    {
        _shell = new Shell(_display, SWT.SHELL_TRIM);
        _shell.setLayout(new FillLayout());
        _shell.setData(_xmlData);
        _shell.addDisposeListener(new DisposeListener()
        {
            @Override
            public void widgetDisposed(DisposeEvent event)
            {
                try
                { stopAutoBackup(); }
                finally
                {
                    if (getInstanceId() > -1) { Install.mainGui.removeSubShellInstance(_shell); }
                }
            }
        });

        // The instance id is taken by the toolbar of the Body, so the shell is registered first.
        Install.mainGui.addSubShellInstance(_shell);

        ImageResource image = new ImageResource(_display, Install.imagesDir.getPath() + File.separator + "editor_icon_64.bmp");
        _shell.setImage(image.getResource());
        _shell.addDisposeListener(new ImageDisposeListener(image));
        _shell.setText("Edit: " + File.separator + _xmlData.getPathInTree());

        Menu menuBar = new Menu(_shell, SWT.BAR);
        _shell.setMenuBar(menuBar);

        _body = new Body(_shell, SWT.NONE, getInstanceId());

        String prefsDir = Install.userPengiEditorNew.toString();
        String prefsFileName = prefsDir + File.separator + "editor-prefs";
        String progName = _xmlData.getFullPath();
        // Easytrieve sources are checked by the code validator, and its error window is shown.
        boolean codeCheck = progName.toUpperCase().endsWith(".EZT") || progName.toUpperCase().endsWith(".EZC");

        CTabFolder folder = _body.getFileViewerPanel().getFolder();
        CTabItem editorTab = new CTabItem(folder, SWT.NONE);
        editorTab.setText(Install.inputfileName(progName));
        _editorComp = new EditorComp(folder, new Point(-80, 35), new Point(20, 5), _tempSaveFilename,
                prefsDir, prefsFileName, _openEditPrg, codeCheck);
        editorTab.setControl(_editorComp);
        folder.setSelection(editorTab);

        _editor = _editorComp.getEditor();
        _editor.getAppContext().setCharset(_charset);
        _body.setEditor(_editor);
        _editor.setXMLData(_xmlData);
        _editor.setFullPath(_tempSaveFilename);
        _editor.setIDEMode(true);
        _editor.createCommandHistory();
        _editor.setAllowBracketBalanceCheck(FileExtension.autoCheckBrackets(progName));
        _editor.getTextObject().setCommandCapsOn(FileExtension.getCapsOn(progName));
        if (codeCheck)
        {
            _editor.setCodeValidator(new CodeValidator());
            _editor.setCodeVReloadJob(new CodeVReloadRunnable(_editorComp));
            _editor.setCodeValidationMode(true);
        }

        // The editor's Save writes the .saved copy; closing goes through closeShell.
        _editor.setCloseEditorJob(new Runnable()
        {
            @Override
            public void run() { closeShell(null, CloseUseDlg, null, true); }
        });
        _editor.setOnRuntimeExceptionJob(new RunnableWithResult()
        {
            @Override
            public void run() { doOnRuntimeException(); }
        });

        addMenus(menuBar);
        addCloseListener();
        addActivatedListener();

        _body.setSizeOfChildren(true);
        _body.doSetLayout();
        _editor.setLayoutDisabled(false);
        _editor.setLineNumStyle(0);
        _editor.createFontsDatabase();
        _shell.pack(true);
    }

    private void addMenus(Menu menuBar)
    {
        MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
        fileItem.setText("&File");
        Menu fileMenu = new Menu(_shell, SWT.DROP_DOWN);
        fileItem.setMenu(fileMenu);

        MenuItem saveMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        saveMenuItem.setText("Save\tCtrl+S");
        saveMenuItem.setAccelerator(SWT.CTRL + 's');
        saveMenuItem.addSelectionListener(new SelectionAdapterEditorLock(_shell, _editor)
        {
            @Override
            public void run(SelectionEvent event) { saveWidgetSelected(); }
        });

        new MenuItem(fileMenu, SWT.SEPARATOR);

        MenuItem closeMenuItem = new MenuItem(fileMenu, SWT.PUSH);
        closeMenuItem.setText("Close");
        // The close request itself runs under the editor lock, through the SWT.Close listener.
        closeMenuItem.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event) { _shell.close(); }
        });

        MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
        editItem.setText("&Edit");
        Menu editMenu = new Menu(_shell, SWT.DROP_DOWN);
        editItem.setMenu(editMenu);
        _editor.createEditMenu(editMenu);

        MenuItem windowItem = new MenuItem(menuBar, SWT.CASCADE);
        windowItem.setText("&Window");
        Menu windowMenu = new Menu(_shell, SWT.DROP_DOWN);
        windowItem.setMenu(windowMenu);
        windowMenu.addMenuListener(new WindowListListener(windowMenu, _shell));

        Menu rightClickMenu = new Menu(_editor.getStyledText());
        _editor.createRightClickMenu(rightClickMenu);
        _editor.getStyledText().setMenu(rightClickMenu);
    }

    /**
     * Every close request, the close button included, comes through here.
     */
    private void addCloseListener()
    {
        Listener closeListener = new ListenerEditorLock(_shell, _editor)
        {
            @Override
            public void run(Event event)
            {
                closeShell(event, CloseUseDlg, null, true);
            }
        };
        _shell.addListener(SWT.Close, closeListener);
    }

    /**
     * The toolbar of the active editor window is the only one enabled.
     */
    private void addActivatedListener()
    {
        _shell.addShellListener(new ShellAdapter()
        {
            @Override
            public void shellActivated(ShellEvent e)
            {
                Install.mainGui.bubbleSubShellContolInstance(_shell);
                _body.getToolBar().setEnabled(true);
                _editor.getAppContext().setActiveEditor(_editor);
            }

            @Override
            public void shellDeactivated(ShellEvent e)
            {
                if (!_body.isDisposed()) { _body.getToolBar().setEnabled(false); }
            }
        });
    }

    /**
     * Loads the .saved copy under the editor lock, as the simple editor does.
     */
    private void loadFile() throws LocalException, BadFileException, IOException
    {
        boolean lockAcquired = false;
        try
        {
            _editor.acquireLock();
            lockAcquired = true;

            _editor.setLastUsedDir(Install.inputPathDrop(_xmlData.getFullPath()));
            OpenFile of = new OpenFile(_display, _shell, _editor);
            of.open(_tempSaveFilename);

            _editor.getTextObject().setTextModified(false);
            _editor.setSaveEnabled(false);
        }
        catch (GuiBusyException ex)
        {
            throw new LocalException("The editor is busy. Could not load file " + _tempSaveFilename);
        }
        finally
        {
            if (lockAcquired) { _editor.releaseLock(); }
            _display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (_editor.isDisposed()) { return; }
                    _editor.setLoadingFile(false);
                    _editor.setEditCaretOffset(0);
                    _editor.setFileInfo(_originalFile.toString());
                }
            });
        }
    }

    public Shell getSubShell()
    {
        return _shell;
    }

    public Body getBody()
    {
        return _body;
    }

    public PelmeLor getEditor()
    {
        return _editor;
    }

    public SubshellFilesPanel getFilesPanel()
    {
        return _body.getFilesPanel();
    }

    public FileViewerPanel getFileViewerPanel()
    {
        return _body.getFileViewerPanel();
    }

    public int getInstanceId()
    {
        return Install.mainGui.getSubShellInstanceId(_shell);
    }

    /**
     * Milliseconds between two automatic saves.
     */
    public int getAutoBackupFreq()
    {
        return _editor.getAutoBackupFreq();
    }

    public void stopAutoBackup()
    {
        if (_autoBackupThread != null)
        {
            _autoBackupThread.stopAutoBackup();
            _autoBackupThread = null;
        }
    }

    /**
     * Writes the buffer to the .saved copy.
     */
    public void doSave() throws IOException
    {
        try
        {
            // a program is checked before it is saved; the error pane shows the result
            syntaxCheckWithProgress();
            _editor.saveToFile();
        }
        catch (LocalException ex)
        {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    private void saveWidgetSelected()
    {
        try
        { doSave(); }
        catch (IOException ex)
        {
            String msg = "Save Failed.  Please see the log file." + System.lineSeparator()
                    + System.lineSeparator() + "Message: " + ex.getMessage();
            Guilog.out_println(msg);
            TroubleWidget.open(msg);
        }
    }

    /**
     * Checks the whole buffer with the code validator and shows the result in the error window.
     */
    public void syntaxCheckWithProgress()
    {
        final CodeValidator codeValidator = _editor.getCodeValidator();
        if (codeValidator == null)
        {
            return;
        }
        final ArrayList<String> lines = new ArrayList<String>();
        _display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                _editor.setMessage("Syntax check ...");
                ArrayList<LineData> lineInfo = _editor.getTextObject().lineInfo;
                for (int ii = 1; ii < lineInfo.size() - 1; ii++)
                {
                    int off = _editor.getStyledText().getOffsetAtLine(ii);
                    lines.add(_editor.getStyledText().getTextRange(off, lineInfo.get(ii).length));
                }
            }
        });
        codeValidator.check(lines);
        _display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                new CodeVReloadRunnable(_editorComp).run();
                _editor.setMessage("Syntax check ... done.");
            }
        });
    }

    /**
     * closeType is one of the Close* codes. When showNext is true another editor (or the main
     * window) is brought forward once this one is closed. A failed save or commit still closes;
     * only a cancel keeps the window open.
     */
    public void closeShell(Event event, int closeType, CloseAllDialog closeAllDlg, boolean showNext)
    {
        String prefixStr = _classStr + "::closeShell:: ";
        boolean finishClose = false;
        try
        {
            finishClose = doClose(closeType, closeAllDlg);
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
            String msg = "Close Failed!" + System.lineSeparator() + System.lineSeparator();
            Guilog.out_println(msg + StackTrace.toString(ex));
            SysErrDialog eDialog = new SysErrDialog(ex);
            eDialog.open(msg);
        }
        finally
        {
            if (finishClose)
            {
                Guilog.out_println(prefixStr + "finishClose == true");
                cleanupOnClose();
                if (showNext) { showNextShell(); }
                dispose();
            }
            else
            { Guilog.out_println(prefixStr + "finishClose == false; Cancel selected"); }
        }
    }

    /**
     * Returns true if the window is to be disposed, false if the user cancelled.
     */
    private boolean doClose(int closeType, CloseAllDialog closeAllDlg) throws IOException
    {
        if (_editor.getTextObject().getTextModified())
        {
            doSave();
        }
        createOriginalFileFromTemp(_xmlData);

        boolean modifyFlag = !FileService.compareFilesByBytes(_originalFile, new File(_tempSaveFilename));
        PrgCloseDlg closeDlg = new PrgCloseDlg(_shell, _xmlData);
        final TreeItem treeItemX = _xmlData.getTreeItem();

        if (modifyFlag)
        {
            boolean closeYes = false;
            boolean closeNo = false;
            if (closeType == CloseUseDlg)
            {
                closeDlg.open(false);
                closeYes = closeDlg.hitYes();
                closeNo = closeDlg.hitNo();
            }
            else if (closeAllDlg != null)
            {
                closeAllDlg.open(_shell, "Do you want to commit changes to " + _xmlData.getPathInTree());
                closeYes = (closeAllDlg.getYes() || closeAllDlg.getYesAll());
                closeNo = (closeAllDlg.getNo() || closeAllDlg.getNoAll());
            }
            else
            {
                closeYes = (closeType == CloseYes);
                closeNo = (closeType == CloseNo);
            }
            if (closeYes)
            {
                closeDlg.doYes("dirList.txt");
                // A committed member under RemoteLibs goes to z/OS as popup Update z/OS sends it
                // when the z/OS auto update option is "yes", else it waits in the pending updates.
                if (_xmlData.getRemoteFlag())
                {
                    HistoryFileManager historyManager = new HistoryFileManager();
                    String path = _xmlData.getFullPath();
                    if ("yes".equals(historyManager.getFirstHistory(_shell, new File(Install.historyDir, Install.automaticRemoteUpdate), false)))
                    {
                        // Update z/OS refuses a file open for edit; this window closes in any case now.
                        synchronized (NodeFactory.getLockObj()) { _xmlData.setIsOpenForEdit(false); }
                        UpdateUtil.updatePdsOnZos(_mainShell, new ArrayList<TreeData>(java.util.List.of(_xmlData)), false);
                    }
                    else
                    {
                        historyManager.updateHistory(_shell, new File(Install.historyDir, Install.mfUpdateLog),
                                Install.inputfileName(Install.inputPathDrop(path)) + '(' + Install.inputfileName(path) + ')', 0, false);
                    }
                }
            }
            else if (closeNo)
            {
                modifyFlag = false;
                closeDlg.doNo("dirList.txt");
            }
            else
            {
                return false;
            }
        }
        else
        {
            closeDlg.purge(_shell, "dirList.txt");
        }
        if (!modifyFlag)
        {
            _display.syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    if (treeItemX != null && !treeItemX.isDisposed())
                    { treeItemX.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE)); }
                }
            });
        }
        return true;
    }

    /**
     * Removes the temp copy of the original and releases the item, so it can be opened again.
     */
    private void cleanupOnClose()
    {
        try
        { removeOriginalFileFromTemp(_xmlData); }
        catch (IOException ex)
        {
            String msg = _classStr + "::cleanupOnClose:: IOException caught: " + ex.getMessage();
            Guilog.err_println(msg);
            TroubleWidget.open(msg);
        }
        synchronized(NodeFactory.getLockObj())
        {
            _xmlData.setIsOpenForEdit(false);
            _xmlData.setItemEdited(false);
            _xmlData.setItemShell(null);
            _xmlData.setEditor(null);
        }
    }

    /**
     * Brings forward the nearest other registered editor, or the main window.
     */
    private void showNextShell()
    {
        Shell[] subShellInstance = Install.mainGui.getSubShellInstanceArray();
        int id = getInstanceId();
        Shell activeShell = null;
        for (int jj = id + 1; activeShell == null && jj < subShellInstance.length; jj++)
        {
            if (subShellInstance[jj] != null && subShellInstance[jj] != _shell) { activeShell = subShellInstance[jj]; }
        }
        for (int jj = id - 1; activeShell == null && jj >= 0; jj--)
        {
            if (subShellInstance[jj] != null && subShellInstance[jj] != _shell) { activeShell = subShellInstance[jj]; }
        }
        final Shell sync_activeShell = (activeShell != null) ? activeShell : Install.mainGui.shell;
        _display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (!sync_activeShell.isDisposed()) { BringToFront.momScreen(sync_activeShell, 0); }
            }
        });
    }

    /**
     * Disposes the window on the UI thread; the dispose listener stops the auto save and frees the
     * editor slot.
     */
    public void dispose()
    {
        _display.syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (_shell != null && !_shell.isDisposed()) { _shell.dispose(); }
            }
        });
    }

    /**
     * Closes the file after a runtime error in the editor, without asking.
     */
    private void doOnRuntimeException()
    {
        _display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (_shell == null || _shell.isDisposed()) { return; }
                cleanupOnClose();
                _shell.dispose();
            }
        });
    }

    /**
     * The copy of the original that is kept while a file is open for edit, next to its temp path:
     * <temp full path>.original.
     */
    private static Path getTempOriginalPath(TreeData treeDataX)
    {
        FileSystem fileSys = FileSystems.getDefault();
        return fileSys.getPath(treeDataX.getTempFullPath() + ".original");
    }

    /**
     * Keeps a copy of the original file while it is open for edit, so that it can be restored if
     * the original goes away. A copy left from before is an error
     * (FileAlreadyExistsException).
     */
    public static void createTempFileFromOriginal(TreeData treeDataX) throws IOException
    {
        FileSystem fileSys = FileSystems.getDefault();
        Path src = fileSys.getPath(treeDataX.getFullPath());
        Path dst = getTempOriginalPath(treeDataX);
        Guilog.out_println(_classStr + "::createTempFileFromOriginal:: " + src + " -> " + dst);
        Files.createDirectories(dst.getParent());
        Files.copy(src, dst);
    }

    /**
     * Restores the original file from the kept copy when the original no longer exists.
     */
    public static void createOriginalFileFromTemp(TreeData treeDataX) throws IOException
    {
        FileSystem fileSys = FileSystems.getDefault();
        Path dst = fileSys.getPath(treeDataX.getFullPath());
        Path src = getTempOriginalPath(treeDataX);
        if (!Files.exists(dst) && Files.exists(src))
        {
            Guilog.out_println(_classStr + "::createOriginalFileFromTemp:: " + src + " -> " + dst);
            Files.copy(src, dst);
        }
    }

    /**
     * Deletes the kept copy once the file is closed.
     */
    public static void removeOriginalFileFromTemp(TreeData treeDataX) throws IOException
    {
        Path src = getTempOriginalPath(treeDataX);
        Guilog.out_println(_classStr + "::removeOriginalFileFromTemp:: " + src);
        Files.deleteIfExists(src);
    }
}
