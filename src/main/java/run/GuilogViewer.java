/*
 * Adds a Logs menu to a host window, with items to view the log file and to switch message logging
 * on or off. Logging state lives in two marker files and in Guilog.print. setDebugPrefs passes it
 * on, either to a supplied PelmeLor editor's debug switch or as a "debug = 0/1" line in an
 * editor-prefs file. View Log builds a separate shell around a PelmeLor editor loaded with the log
 * file, and static fields keep only one such viewer shown. Reload, clear and Save As all act on
 * that editor; Save As runs on a worker thread that reaches the UI through Display.syncExec.
 * open() must be called after construction to build the menu.
 */
package run;

import dialogues.YesNoDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import mainShell.ThreadBailoutException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;
import miraTro.Guilog;
import miraTro.Pair;
import miraTro.StackTrace;

import pelmeLor.FileDialogJob;
import pelmeLor.InstanceLimitException;
import pelmeLor.LocalException;
import pelmeLor.Logger;
import pelmeLor.OpenFile;
import pelmeLor.RunnableWithResult;
import pelmeLor.PelmeLor;
import pelmeLor.SysErrDialog;
import pelmeLor.WarningPopup;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public class GuilogViewer {

    ///////////////////////////////////////////////
    // Class Members
    ///////////////////////////////////////////////

    private static final String _classStr = "GuilogViewer";

    /**
     * Used to run jobs on the UI thread through syncExec and to pump pending events in
     * reloadLogFile.
     */
    private Display _display;
    /**
     * Host shell that parents the Logs drop-down and is passed to the history manager and
     * WarningPopup; it stays null if the constructor was given null.
     */
    private Shell shell;
    /**
     * Static, so it is shared by every instance: a View Log click from any instance brings this
     * shell forward instead of building a second viewer.
     */
    private static Shell opened_shell;
    /**
     * Receives the Logs cascade item; open() needs it to be non-null.
     */
    private Menu menuBar;
    /**
     * Fixed at construction from Install.getLogFile() and passed by the View Log handler to
     * openLogViewer.
     */
    private String _logFilename;
    /**
     * Viewer shell, created lazily by openLogViewer. It is set back to null when the viewer closes
     * or fails to show, so the next View Log click rebuilds it.
     */
    private Shell _shell=null;
    /**
     * Editor hosted in _shell; it is created and cleared together with that shell.
     */
    private PelmeLor pengiEditor = null;
    /**
     * Shared by all instances. clearLogFile replaces it and points System.out and System.err at
     * it, and the viewer flushes it before reading the file.
     */
    private static PrintStream _logPrStream;
    /**
     * Becomes true only after openLogViewer leaves a visible shell, and is reset by the viewer's
     * shellClosed listener.
     */
    private static boolean viewerIsOpen = false;
    /**
     * These two flags mirror the enabled state of Turn Messages On and Off, so menuShown can
     * restore that state each time the drop-down opens.
     */
    private static boolean messagesOnEnabled = false;
    private static boolean messagesOffEnabled = false;
    // basically, Guilog.print is the switch for message logging. When Guilog.print is
    // true, logging is on. When Guilog.print is false, logging is off
 
    private PelmeLor _editor;

    /**
     * Both loggers are null until openLogViewer creates them; SaveAsJob depends on them, so it
     * only runs after the viewer exists.
     */
    private Logger _outLog;
    private Logger _errLog;
    
    ///////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////

    public GuilogViewer(Display i_display, Shell i_shell,
            Menu i_menuBar, PrintStream i_logPrStream, PelmeLor editor) {
        // A null argument leaves the matching field untouched. A null stream therefore keeps
        // whatever static stream an earlier instance set, and reloadLogFile flushes that stream
        // without a null check.
        _logFilename = Install.getLogFile();
        // need a reference to the display to re-enter the loop
        // in swt.
        _display = i_display;
        if(i_logPrStream != null) {
            set_logPrStream(i_logPrStream);
        }
        if(i_shell != null) {
            shell = i_shell;
        }
        if(i_menuBar != null) {
            menuBar = i_menuBar;
        }
        if(editor != null) {
            _editor = editor;
        }
    }
    
    ///////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////

    public void open() {

        // Log menu
        MenuItem viewLogs = new MenuItem(menuBar, SWT.CASCADE);
        viewLogs.setText("&Logs");
        
        // The drop-down is parented to the host shell, not the menu bar, and attached to the
        // cascade item in the next step.
        Menu viewLogsMenu = new Menu(shell, SWT.DROP_DOWN);
        viewLogs.setMenu(viewLogsMenu);
        
        MenuItem viewLogItem = new MenuItem(viewLogsMenu, SWT.PUSH);
        viewLogItem.setText("View Log");
        viewLogItem.setEnabled(true);
        
        // the log viewer is disabled while the eclipseMessagesOn
        // marker file exists in the working directory
        File _eclipse_on = new File(System.getProperty("user.dir")+File.separator+Install.eclipseMessagesOn);
        if(_eclipse_on.exists()) {
            viewLogItem.setEnabled(false);
        }
        
        // If any viewer is already showing, it is only brought forward. Otherwise openLogViewer
        // runs; it reports its own failures and does not throw them, so the shell's visibility is
        // the only sign of success here.
        viewLogItem.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        // check if there is an already open viewer shell
                        if(viewerIsOpen) {
                            BringToFront.momScreen(opened_shell, 0);
                        } else {
                            openLogViewer(_logFilename);
                            // A shell that exists but is not visible was built but never reached
                            // _shell.open(), for example when resizing failed. It is disposed and
                            // the fields are cleared so the next click starts from scratch.
                            if(_shell != null && _shell.isVisible()) {
                                opened_shell = _shell;
                                viewerIsOpen = true;
                            } else if(_shell != null) {
                                _shell.dispose();
                                _shell = null;
                                pengiEditor = null;
                            }
                        }        
                    }
                }
        );
        
        MenuItem turnOnMessages = new MenuItem(viewLogsMenu, SWT.PUSH);
        turnOnMessages.setText("Turn Messages On");

        MenuItem turnOffMessages = new MenuItem(viewLogsMenu, SWT.PUSH);
        turnOffMessages.setText("Turn Messages Off");
        
        // Turn On creates the logging-on marker if needed and deletes the logging-off marker, so
        // open() picks logging on at the next start. Guilog.print must be set before
        // setDebugPrefs, which reads it.
        turnOnMessages.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        File _logging_on = new File(Install.getLoggingOn());
                        if(!_logging_on.exists()) {
                            Install.createFile(_logging_on);
                        }
                        File _logging_off = new File(Install.getLoggingOff());
                        _logging_off.delete();
                        // The items swap state, and the static mirrors are updated so menuShown
                        // shows the same state later.
                        turnOffMessages.setEnabled(true);
                        messagesOffEnabled = true;
                        turnOnMessages.setEnabled(false);
                        messagesOnEnabled = false;
                        TroubleWidget.open("Messages have been turned on");
                        Guilog.print = true;
                        setDebugPrefs();
                    }
                }
        );
        
        // Mirror of the Turn On handler: it keeps the logging-off marker, removes the logging-on
        // marker, and sets Guilog.print to false before passing it on.
        turnOffMessages.addSelectionListener(
                new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        File _logging_off = new File(Install.getLoggingOff());
                        if(!_logging_off.exists()) {
                            Install.createFile(_logging_off);
                        }
                        File _logging_on = new File(Install.getLoggingOn());
                        _logging_on.delete();
                        turnOffMessages.setEnabled(false);
                        messagesOffEnabled = false;
                        turnOnMessages.setEnabled(true);
                        messagesOnEnabled = true;
                        TroubleWidget.open("Messages have been turned off");
                        Guilog.print = false;
                        setDebugPrefs();
                    }
                }
        );
        
        viewLogsMenu.addMenuListener(
                new MenuListener() {
                    public void menuHidden(MenuEvent e) {
                    }

                    // Re-applies the static flags on every display. Because the flags are shared,
                    // a change made through one instance's menu also shows in the others.
                    public void menuShown(MenuEvent e) {
                        turnOnMessages.setEnabled(messagesOnEnabled);
                        turnOffMessages.setEnabled(messagesOffEnabled);
                    }
                }
        );
        
        // The starting state comes from the markers. For example, if the logging-on marker exists,
        // On is disabled, Off is enabled and Guilog.print is true. Both items are first set
        // enabled and then adjusted by the branch below.
        File _logging_on = new File(Install.getLoggingOn());
        turnOnMessages.setEnabled(true);
        turnOffMessages.setEnabled(true);
        messagesOnEnabled = true;
        messagesOffEnabled = true;
        
        if(_logging_on.exists()) {
            turnOnMessages.setEnabled(false);
            messagesOnEnabled = false;
            turnOffMessages.setEnabled(true);
            messagesOffEnabled = true;
            Guilog.print=true;
        } else {
            File _logging_off = new File(Install.getLoggingOff());
            if(!_logging_off.exists()) {
                Install.createFile(_logging_off);
            }
            Guilog.print=false;
            turnOnMessages.setEnabled(true);
            messagesOnEnabled = true;
            turnOffMessages.setEnabled(false);
            messagesOffEnabled = false;
        }
        
        // when pengi editor is opened, it will not have an editor argument.
        // so, this will make sure that its debug preference is set according
        // to the current value of Guilog.print.
        setDebugPrefs();
    }
    
    /**
     * With no editor attached, the setting is written to the editor's prefs file: the opposite
     * debug line is removed, then the current one is written. For example, Guilog.print false
     * removes "debug = 1" and writes "debug = 0". With an editor attached, its debug switch is set
     * directly and no file is touched.
     */
    private void setDebugPrefs() {
        final String prefixStr = "GuilogViewer::setDebugPrefs:: ";
        if( _editor==null ) {
            String prefsDir = Install.userPengiEditorNew.toString();
            File prefsFileName = new File(prefsDir+File.separator+"editor-prefs");
            HistoryFileManager historyManager = new HistoryFileManager();
            String debug="";
            String debug0 = "debug = 0";
            String debug1 = "debug = 1";
            if( !Guilog.print ) {
                debug = debug0;
                historyManager.removeHistory(shell, prefsFileName, debug1);
            } else {
                debug = debug1;
                historyManager.removeHistory(shell, prefsFileName, debug0);
            }
            historyManager.updateHistory(shell, prefsFileName, debug, 0, false);
        } else {
            if( !Guilog.print ) {
                _editor.setDebugSwitch(false);
            } else {
                _editor.setDebugSwitch(true);
            }
        }
    }
    
    /**
     * The first call, while _shell is null, builds the whole window. Later calls reshow the
     * existing shell and reload logFilename. Each listed exception is reported in a TroubleWidget
     * and not rethrown.
     */
    private void openLogViewer(String logFilename)
    {
    	try {
            if ( _shell==null ) {
                _shell =
                    new Shell(_display, SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.CLOSE | SWT.TITLE);
                _shell.setText(Install.logFilename);
                
            	// This local menu bar hides the field of the same name; it belongs to the viewer
            	// shell, not the host.
            	Menu menuBar = new Menu(_shell, SWT.BAR);
            	_shell.setMenuBar(menuBar);

            	MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
            	fileItem.setText("&File");

            	MenuItem editItem = new MenuItem(menuBar, SWT.CASCADE);
            	editItem.setText("&Edit");

                Menu resetLogsMenu = new Menu(_shell, SWT.DROP_DOWN);
                fileItem.setMenu(resetLogsMenu);

                Menu editMenu = new Menu(_shell, SWT.DROP_DOWN);
                editItem.setMenu(editMenu);

                MenuItem reloadItem = new MenuItem(resetLogsMenu, SWT.PUSH);
                reloadItem.setText("Reload");
                reloadItem.setEnabled(true);

                MenuItem resetItem = new MenuItem(resetLogsMenu, SWT.PUSH);
                resetItem.setText("Clear Log File");
                resetItem.setEnabled(true);

                // Clear Log asks for confirmation first and returns on No. On Yes,
                // Guilog.removeLogRecords is called with its clear flag true, and the file is
                // reloaded so the editor shows what is left.
                resetItem.addSelectionListener(
                        new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                int style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;
                                String msg =
                                        "\nWarning, this action will clear the log file.\n" +
                                        "\nThis action cannot be undone.\n" +
                                        "\nDo you want to proceed?";
                                String title = "Clear Log Confirmation";
                                YesNoDialog dialog =
                                        new YesNoDialog(_display, _shell, style, title,
                                                        msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);

                                // open the dialog. It will block until the user selects
                                // Yes, /No.
                                dialog.open();
                                if ( !dialog.getHitYes() ) {
                                    return;
                                }
                                boolean clear_log = true;
                                Guilog.removeLogRecords(Install.getLogFile(),
                                        Install.LogFileSizeLimit, clear_log);
                                reloadLogFile();
                            }
                        }
                    );

                reloadItem.addSelectionListener(
                        new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                reloadLogFile();
                            }
                        }
                    );

                MenuItem saveAsItem = new MenuItem(resetLogsMenu, SWT.PUSH);
                saveAsItem.setText("Save As");
                saveAsItem.setEnabled(true);

                // The handler only starts a managed thread running SaveAsJob and returns at once;
                // that job goes back to the UI thread through syncExec for each widget step.
                saveAsItem.addSelectionListener(
                        new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                Guilog.out_println("GuilogViewer::saveAsItem:: ENTER");
                                Thread thread =
                                        Install.threadManager.createThread(new SaveAsJob());

                                thread.start();
                                Guilog.out_println("GuilogViewer::saveAsItem:: EXIT");
                            }
                        }
                );

                FillLayout flayout = new FillLayout();
                _shell.setLayout(flayout);

                // Viewer preferences are kept under userLogViewerNew, apart from the editor prefs
                // directory that setDebugPrefs writes to.
                String prefsDir = Install.userLogViewerNew.toString();
                String prefsFileName = prefsDir+File.separator+"editor-prefs";
                Guilog.out_println("GuilogViewer:: prefsFileName=="+prefsFileName);

                Logger outLog = new Logger(false,Logger.MIN_LOG_LEVEL,null);
                Logger errLog = new Logger(false,Logger.MIN_LOG_LEVEL,null);
                // not running these loggers now.
                _outLog = outLog;
                _errLog = errLog;
                _outLog.setInstanceLoggingOff();
                _errLog.setInstanceLoggingOff();
                _outLog.println("call to new PelmeLor()");
                
                boolean isGuiLogViewer = true;
                boolean isTextEditor = false;
                boolean ideMode = true;
                pengiEditor =
                    new PelmeLor(_shell, outLog, errLog,
                    		new Point(-80,35),
                            new Point(20,5),
                            null, prefsDir, prefsFileName, true,
                            isTextEditor, ideMode, false,
                            0.75, true);
                // Bracket-balance checking is switched off for the log text.
                pengiEditor.setAllowBracketBalanceCheck(false);
                outLog.println("GuilogViewer::openLogViewer:: instantiated PelmeLor instance.");
                outLog.println(pengiEditor.getInstanceString("GuilogViewer"));


                MenuItem prefItem = new MenuItem(resetLogsMenu, SWT.PUSH);
                prefItem.setText("Preferences");
                prefItem.setEnabled(true);
                // OpenPrefsMenuAdapter is an inner class of PelmeLor, so this item acts on this
                // particular editor instance.
                prefItem.addSelectionListener(pengiEditor.new OpenPrefsMenuAdapter());

                // Close program
                MenuItem _exit = new MenuItem(resetLogsMenu, SWT.PUSH);
                _exit.setText("Exit"+ "\tCtrl+Q");

                // In SWT the "\tCtrl+Q" text only displays the shortcut; setAccelerator is what
                // binds the key.
                _exit.setAccelerator(SWT.CONTROL | 'Q');

                _exit.addSelectionListener(
                        new SelectionAdapter() {
                            public void widgetSelected(SelectionEvent event) {
                                _shell.close();
                            }
                        }
                );

                // setup MenuAdapter for the editMenu.
                MenuItem copyMenuItem = new MenuItem(editMenu, SWT.PUSH);
                copyMenuItem.setText("Copy"+"\tCtrl+C");

                MenuItem printSelMenuItem = new MenuItem(editMenu, SWT.PUSH);
                printSelMenuItem.setText("Print Selection");

                MenuItem printMenuItem = new MenuItem(editMenu, SWT.PUSH);
                printMenuItem.setText("Print Buffer"+"\tCtrl+P");

                MenuItem searchRMenuItem = new MenuItem(editMenu, SWT.PUSH);
                searchRMenuItem.setText("Search and Replace"+"\tCtrl+R");

                // These adapters are bound to this editor. Only the Exit item sets an accelerator,
                // so the Ctrl shortcuts here are just label text.
                copyMenuItem.addSelectionListener(pengiEditor.new CopyMenuAdapter());
                printSelMenuItem.addSelectionListener(pengiEditor.new PrintSelectionMenuAdapter());
                printMenuItem.addSelectionListener(pengiEditor.new PrintMenuAdapter());
                searchRMenuItem.addSelectionListener(pengiEditor.new SearchReplaceAdapter());

                // Clearing the static and instance references on close means the next View Log
                // click builds a new shell and editor instead of reusing the closed ones.
                _shell.addShellListener(
                        new ShellAdapter() {
                            public void shellClosed(ShellEvent event) {
                                viewerIsOpen = false;
                                opened_shell = null;
                                _shell = null;
                                pengiEditor = null;
                            }
                        }
                );

                // Layout is enabled before pack so that pack can size and arrange the editor's
                // controls.
                pengiEditor.setLayoutDisabled(false);

                // need this next, it should not only setsize, but also cause the controls to
                // correctly lay out.
                _shell.pack(true);

                // Asks the editor for a row and column count that fits the screen. When the count
                // changed, the layout is reset to it, the interface is rebuilt and the shell is
                // packed again. A LocalException is stored in the job and not propagated, so the
                // caller can check for it after syncExec.
                class AdjustEditorSize extends RunnableWithResult {
                    public void run() {
                        try {
                            Guilog.out_println("GuilogViewer::AdjustEditorSize:: ENTER");
                            Pair<Point,Boolean> adjustResult
                            = pengiEditor.adjustForScreenSize(pengiEditor);
                            Point rowsCols = adjustResult.first;
                            boolean changed = (adjustResult.second).booleanValue();

                            Guilog.out_println("GuilogViewer::AdjustEditorSize:: changed=="+changed);
                            Guilog.out_println("GuilogViewer::AdjustEditorSize:: changed==rowsCols="+
                                    rowsCols);

                            if ( changed ) {
                                Guilog.out_println(
                                        "GuilogViewer::AdjustEditorSize:: in changed condition");
                                // reset the layout of the controls.
                                pengiEditor.resetInitLayout(rowsCols.x,rowsCols.y);
                                // rebuild, not from scratch, but reevaludate.
                                pengiEditor.initUserInterface();
                                pengiEditor.setLayoutDisabled(false);
                                // needed to adjust the layout of the controls in the shell.
                                _shell.pack(true);
                            }
                        }
                        catch(LocalException ex) {
                            setFailed(true);
                            setMessage("GuilogViewer::AdjustEditorSize failed.");
                            setThrowable(ex);
                        }
                        Guilog.out_println("GuilogViewer::AdjustEditorSize:: EXIT");
                    }
                }

                AdjustEditorSize adjustEditorSizeJob =
                    new AdjustEditorSize();
                // A stored failure is rethrown here and reported by the LocalException catch
                // below. The shell is then never opened, so the View Log handler disposes it.
                _display.syncExec(adjustEditorSizeJob);
                if( adjustEditorSizeJob.getFailed() ) {
                    throw new LocalException(adjustEditorSizeJob.getMessage(),
                            adjustEditorSizeJob.getThrowable());
                }

                _shell.open();
                // Flushing first makes pending log output reach the file before the editor reads
                // it.
                get_logPrStream().flush();

                // The first build loads Install.getLogFile() directly; only the reuse branch below
                // uses the logFilename parameter.
                String selectedFile = Install.getLogFile();
                OpenFile of = new OpenFile(pengiEditor);
                of.open(selectedFile);
                pengiEditor.setLayoutDisabled(false);
                // Marking the text unmodified and disabling save keeps the freshly loaded log from
                // looking like an unsaved edit.
                pengiEditor.getTextObject().setTextModified(false);
                pengiEditor.setSaveEnabled(false);

                StyledText editText = pengiEditor.getStyledText();
                int lineCnt = editText.getLineCount();
                // The caret goes to the start of the second-to-last line; for example, with 10
                // lines that is the offset of line index 8. With two lines or fewer the caret
                // stays where OpenFile left it.
                if( lineCnt > 2 ) {
                    pengiEditor.setEditCaretOffset(editText.getOffsetAtLine(lineCnt-2));
                    editText.showSelection();
                }

                // setup the context menu
                // set an org.eclipse.swt.widgets.Menu object as the pop up menu for the
                // edit window.
                org.eclipse.swt.widgets.Menu popupMenu = new org.eclipse.swt.widgets.Menu(pengiEditor);
                // The popup is attached to the editor's text widget and repeats the Edit menu
                // items, each with its own new adapter.
                pengiEditor.getStyledText().setMenu(popupMenu);

                //add the commands and shortcut keys below:
                MenuItem copyMenuItem1 = new MenuItem(popupMenu, SWT.PUSH);
                copyMenuItem1.setText("Copy"+"\tCtrl+C");

                MenuItem printSelMenuItem1 = new MenuItem(popupMenu, SWT.PUSH);
                printSelMenuItem1.setText("Print Selection");

                MenuItem printMenuItem1 = new MenuItem(popupMenu, SWT.PUSH);
                printMenuItem1.setText("Print Buffer"+"\tCtrl+P");

                MenuItem searchRMenuItem1 = new MenuItem(popupMenu, SWT.PUSH);
                searchRMenuItem1.setText("Search and Replace"+"\tCtrl+R");

                //add the listeners
                copyMenuItem1.addSelectionListener(pengiEditor.new CopyMenuAdapter());
                printSelMenuItem1.addSelectionListener(pengiEditor.new PrintSelectionMenuAdapter());
                printMenuItem1.addSelectionListener(pengiEditor.new PrintMenuAdapter());
                searchRMenuItem1.addSelectionListener(pengiEditor.new SearchReplaceAdapter());
            } else {
                // need to re-draw the UI
                _shell.setVisible(true);
                // Closes any open search-and-replace popup before the text underneath is replaced.
                pengiEditor.exitSearchReplace();

                OpenFile of = new OpenFile(pengiEditor);
                of.open(logFilename);
                pengiEditor.getTextObject().setTextModified(false);
                pengiEditor.setSaveEnabled(false);

                StyledText editText = pengiEditor.getStyledText();
                int lineCnt = editText.getLineCount();
                if( lineCnt > 2 ) {
                    pengiEditor.setEditCaretOffset(editText.getOffsetAtLine(lineCnt-2));
                    editText.showSelection();
                }
            }
        } // end try
        catch(InstanceLimitException ex) {
            String msg = "GuilogViewer::openLogViewer:: caught InstanceLimitException"
                +System.lineSeparator()+System.lineSeparator();
            TroubleWidget.open(msg+ex.getMessage());
        }
        catch(FileNotFoundException ex) {
            String msg = "GuilogViewer::openLogViewer:: caught FileNotFoundException"
                +System.lineSeparator()+System.lineSeparator();
            TroubleWidget.open(msg+ex.getMessage());
        }
        catch(IOException ex) {
            String msg = "GuilogViewer::openLogViewer:: caught IOException"
                +System.lineSeparator()+System.lineSeparator();
            TroubleWidget.open(msg+ex.getMessage());
        }
        catch(BadFileException ex) {
            String msg = "GuilogViewer::openLogViewer:: caught BadFileException"
                +System.lineSeparator()+System.lineSeparator();
            TroubleWidget.open(msg+ex.getMessage());
        }
        catch(LocalException ex) {
            String msg = "GuilogViewer::openLogViewer:: caught LocalException"
                +System.lineSeparator()+System.lineSeparator();
            TroubleWidget.open(msg+ex.getMessage());
        }
    }
    
    /**
     * Closes the shared stream, resets Guilog's message count and reopens the log file through a
     * new PrintStream, which per java.io truncates it. It then sends System.out and System.err to
     * that stream and reloads the editor. If reopening fails, it shows a popup and returns,
     * leaving the closed stream in place and System.out unchanged.
     */
    public void clearLogFile()
    {
        if ( get_logPrStream()!=null ) {
            get_logPrStream().flush();
            get_logPrStream().close();
        }

        Guilog.setMsg_count(0);
        
        String selectedFile = Install.getLogFile();
        // reset the printstream.
        try {
            set_logPrStream( new PrintStream( new File( selectedFile ) ) );
        }
        catch (FileNotFoundException ee) {
            new WarningPopup(shell, ee.getMessage());
            return;
        }
        // Both standard streams now write to the same file, so the error messages below end up in
        // the log itself.
        System.setOut(get_logPrStream());
        System.setErr(get_logPrStream());
        
        try {
            // This step uses pengiEditor, so the viewer must already exist when clearLogFile is
            // called.
            OpenFile of = new OpenFile(pengiEditor);
            of.open(selectedFile);
            pengiEditor.getTextObject().setTextModified(false);
            pengiEditor.setSaveEnabled(false);
        }
        catch (FileNotFoundException ex) {
            System.err.println(
                    "OpenLogViewer:"
                    +"clearLogFile: FileNotFoundException:: "
                    +ex.getMessage()
                  );
        }
        catch (IOException ex) {
            System.err.println( "OpenLogViewer::clearLogFile: IOException:: "+
                                ex.getMessage() );
        }
        catch (BadFileException ex) {
            System.err.println(
                    "OpenLogViewer::clearLogFile: BadFileException:: "+
                    ex.getMessage()
            );
        }
    }

    /**
     * Flushes the shared stream first so the file holds the latest output, then reloads it and
     * scrolls to near its end. It is called from menu handlers on the UI thread, which
     * readAndDispatch requires.
     */
    public void reloadLogFile()
    {
        get_logPrStream().flush();
        String selectedFile = Install.getLogFile();
        try {
            // this call is necessary to get rid of the SearchRep pop-up
            // when the user has decided to reload or refresh the
            // logFile.
            pengiEditor.exitSearchReplace();
            OpenFile of = new OpenFile(pengiEditor);
            of.open(selectedFile);
            StyledText editText = pengiEditor.getStyledText();
            editText.showSelection();
            pengiEditor.getTextObject().setTextModified(false);
            pengiEditor.setSaveEnabled(false);
            int lineCnt = editText.getLineCount();
            if( lineCnt > 2 ) {
                // Worked example: with 5 lines, off is the start of line index 3.
                int off = editText.getOffsetAtLine(lineCnt-2);
                // necessary to set focus here to get caret position to appear
                editText.setFocus();
                pengiEditor.setEditCaretOffset(off);
                editText.showSelection();
                // Drains pending UI events so the caret move and layout are processed, and then
                // shows the selection again so the caret remains in view after that layout.
                while( _display.readAndDispatch() )
                    ;
                editText.showSelection();
            }
        }
        catch (FileNotFoundException ex) {
            // Load failures are shown in a TroubleWidget; the editor keeps its previous state
            // apart from the closed search popup.
            TroubleWidget.open(
                    "OpenLogViewer::"
                    +"reloadLogFile: FleNotFoundException:: "+
                    ex.getMessage()
            );
        }
        catch (IOException ex) {
            TroubleWidget.open(
                    "OpenLogViewer::"+
                    "reloadLogFile: resetItem::IOException:: "+
                    ex.getMessage()
            );
        }
        catch (BadFileException ex) {
            TroubleWidget.open(
                    "OpenLogViewer::"+
                    "reloadLogFile: resetItem::BadFileException:: "+
                    ex.getMessage()
            );
        }
    }

    /**
     * Once an editor is set, setDebugPrefs switches that editor's debug flag instead of writing
     * the prefs file.
     */
    public void setEditor(PelmeLor editor) {
        _editor = editor;
    }
    
    /**
     * These static accessors share one stream across all instances.
     */
    public static PrintStream get_logPrStream() {
        return _logPrStream;
    }

    public static void set_logPrStream(PrintStream _logPrStream) {
        GuilogViewer._logPrStream = _logPrStream;
    }

    ///////////////////////////////////////////////
    // Private Classes
    ///////////////////////////////////////////////

   private class SaveAsFileJob implements Runnable
   {

       /**
        * Only starts SaveAsJob on another managed thread and returns.
        */
       public void run() {
        Thread thread =
            Install.threadManager.createThread(new SaveAsJob());

        thread.start();
       }
   }

   /**
    * Runs off the UI thread. It disables the viewer through syncExec, takes the editor's lock,
    * shows a save dialog on the UI thread and saves the buffer. The finally block re-enables the
    * widgets only if they were disabled and releases the lock only if it was taken.
    */
   class SaveAsJob implements Runnable
   {
       public void run() {
           final String prefixStr = "GuilogViewer::SaveAsJob::run:: ";

           DisableJob disableJob =
               new DisableJob(_shell);
           boolean lockAcquired = false;

           try {
               // The logger is raised to its highest level for the length of the job and reset in
               // the finally block.
               _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
               _outLog.println(prefixStr+"ENTER");

               _display.syncExec(disableJob);
               // Returning here still runs the finally block, which re-enables only when
               // getDisabled reports it.
               if( disableJob.getFailed() ) {
                   return;
               }

               pengiEditor.acquireLockWithWait();
               // This is set only after the wait returns, so the finally block never releases a
               // lock this job did not take.
               lockAcquired = true;

               FileDialogJob fdJob =
                   new FileDialogJob(_shell,pengiEditor);
               fdJob.setFileName("newfile.txt");
               fdJob.setText("Save As");
               fdJob.setStyle(SWT.SAVE);
               _display.syncExec(fdJob);

               // A null selection ends the job after a notice; the finally block still re-enables
               // the widgets and unlocks.
               if( fdJob.selectedFile==null ) {
                   TroubleWidget.open("No file was selected");
                   return;
               }

               boolean checkExistance = true;
               // The save is passed checkExistance as true.
               pengiEditor.saveToFile( fdJob.selectedFile, checkExistance );
           }
           catch( LocalException ex ) {
               _errLog.println(prefixStr+ex.getMessage());
           }
           catch(ThreadBailoutException ex) {
               // this is just a thread bailout, so write stack trace
               // to the console
               String msg = ex.getMessage()+System.lineSeparator()
                   +StackTrace.toString(ex);
               Guilog.out_println(msg);
           }
           catch(RuntimeException ex) {
               String msg = prefixStr+"Caught RuntimeException;"
               +System.lineSeparator()+System.lineSeparator()
               +ex.getMessage();
               // The user sees a dialog with the short message, and the log gets the same message
               // plus the stack trace.
               SysErrDialog dialog = new SysErrDialog(ex);
               dialog.open(msg);
               // log the nice message along with the stack trace
               msg += System.lineSeparator()+StackTrace.toString(ex);
               _errLog.println(msg);
           }
           finally {
               _outLog.println(prefixStr+"Entered finally.");
               _outLog.resetCurrentLogLevel();
               // enable the widgets
               try {
                   // The nested finally releases the lock even if re-enabling the widgets throws.
                   if( disableJob.getDisabled() ) {
                       EnableJob enableJob = new EnableJob(_shell);
                       _display.syncExec(enableJob);
                   }
               }
               finally {
                   if( lockAcquired ) {
                       pengiEditor.releaseLock();
                   }
               }
           }
           // This runs after the finally block, so the logger is already back at its previous
           // level.
           _outLog.println(prefixStr+"EXIT");
       }
   }
}
