/*
 * Shows an error message, with any throwable's stack trace appended, in a centred SWT shell built
 * around a SystemErrComposite that has Close and Save buttons. The constructors only store
 * settings and choose where log lines go. open builds the shell using the static display set
 * through setDisplay. Off the UI thread, open builds the shell on the display thread with
 * syncExec, then waits on this object until the shell's dispose listener sets a flag and notifies.
 * On the UI thread, open builds inline and may spin a nested event loop. Save writes the message,
 * then appends the Java log and the editor log.
 */
package pelmeLor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import miraTro.StackTrace;
import miraTro.ThreadUtil;

import run.Install;

public class SysErrDialog 
{
    /**
     * Parent shell; if it is null or disposed when open runs, the dialog becomes a top-level shell
     * on the static display.
     */
    private Shell _parent = null;
    /**
     * Style used by the open overloads that take no style argument.
     */
    private int _style;
    private String _text = null;
    private Throwable _throwable = null;
    /**
     * Replaced by each open and null before the first one, so close, getDialogShell and saveToFile
     * need open to have run.
     */
    private Shell _dialogShell = null;
    private String _msg = null;
    /**
     * At most one of _logger and _printStream is set by the constructor; when both are null,
     * nothing is logged.
     */
    private Logger _logger = null;
    private PrintStream _printStream = null;
    /**
     * Shared by all instances and must be set through setDisplay before open, which creates
     * shells, centres, beeps and schedules work through it.
     */
    private static Display _display = null;
    private boolean _useBeep = true;

    public static void setDisplay
       (
        Display val
       )
    {
        _display = val;
    }

   /**
    * Picks the log target: a supplied logger wins and the stream is ignored. With neither, a
    * Logger named "SysErrDialog" is tried. Otherwise the given stream is used.
    */
   public SysErrDialog
        (
         Shell parent,
         int style,
         String text,
         Throwable throwable,
         Logger logger, // Can be null
         PrintStream ps  // Only used if Logger == null
        )
    {
        _parent = parent;
        _style = style;
        _text = text;
        _throwable = throwable;

        _logger = logger;
        _useBeep = true;

        if (logger != null)
        {
            _logger = logger;
            _printStream = null;
        }
        else
        {
            if (ps == null)
            {
               // If creating the Logger throws a RuntimeException, _logger stays null and, with no
               // stream either, println and flush do nothing.
               try 
               {
                  _logger = new Logger("SysErrDialog");
               }
               catch(RuntimeException e)
               {
                  //Ignore, then logger is unused
               }
            }
            else
            {
                _printStream = ps;
            }
        }
    }

    /**
     * Chains to the full constructor with no logger and no stream, so the Logger fallback applies.
     * The shorter constructors below do the same and fill in the style DIALOG_TRIM |
     * APPLICATION_MODAL and the title of the app name plus " System Error" where these are not
     * given.
     */
    public SysErrDialog(Shell parent, int style, String text, Throwable throwable)
    {
        this(parent, style, text, throwable, null, null);
    }

    public SysErrDialog(Shell parent, int style)
    {
        this(parent, style, AppContext.getAppName() + " System Error", null, null, null);
    }

    public SysErrDialog(Shell parent, int style, String txt)
    {
        this(parent, style, txt, null, null, null);
    }

    public SysErrDialog(Shell parent, String txt)
    {
        this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, txt, null, null, null);
    }

    public SysErrDialog()
    {
        this(null, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, AppContext.getAppName() + " System Error", null, null, null);
    }

    public SysErrDialog(Shell parent)
    {
        this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, AppContext.getAppName() + " System Error", null, null, null);
    }

    public SysErrDialog(Shell parent, Throwable throwable)
    {
        this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, AppContext.getAppName() + " System Error", throwable, null, null);
    }

    public SysErrDialog(Throwable throwable)
    {
        this(null, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, AppContext.getAppName() + " System Error", throwable, null, null);
    }

    public void setText(String text)
    {
        _text = text;
    }

    public String getText()
    {
        return(_text);
    }

    /**
     * Read only when open shows the shell; false skips the display beep.
     */
    public void setUseBeep(boolean value)
    {
        _useBeep = value;
    }

    /**
     * Uses the stored style, a nested event loop when on the UI thread, colWidth 120 and rowHeight
     * 25.
     */
    public void open(final String msg)
    {
       open(msg, true, _style, 120, 25);
    }

    public void open(String msg, boolean loop)
    {
       open(msg, loop, _style, 120, 25);
    }

    public void open(final String msg, final boolean loop, final int style)
    {
       open(msg, loop, style, 120, 25);
    }

    /**
     * Builds and shows the dialog through a local Runnable that captures msg, style and the sizes.
     * Off the UI thread the call blocks until the shell is disposed. On the UI thread it blocks
     * only when loop is true.
     */
    public void open(final String msg, final boolean loop, final int style, final int colWidth, final int rowHeight)
    {
        // Display.getCurrent returns null when the calling thread is not a display's UI thread.
        // This check picks the path at the end of the method and decides whether a dispose
        // listener is added.
        Display currentDisp = Display.getCurrent();
        final Object lockObj = this;
        // A one-element array lets the dispose listener change a flag captured from a final local;
        // ThreadUtil.waitForNotify receives it together with the lock.
        final boolean[] closed = { false };

        class OpenDialogJob implements Runnable
        {
        	 /**
        	  * Controls the nested event loop after opening; the off-thread path always passes
        	  * false.
        	  */
        	 private boolean _loop = false;
        	 
        	 public OpenDialogJob(boolean loop)
        	 {
        		 _loop = loop;
        	 }
        	 
            public void run()
            {
                String emsg = msg;

                // A missing or already disposed parent makes the dialog a top-level shell on the
                // static display instead of a child of the parent.
                if (_parent == null || _parent.isDisposed())
                {
                    println("SysErrDialog::open:: _parent == null || _parent.isDisposed()");
                    _dialogShell = new Shell(_display, style);
                }
                else
                {
                    println("SysErrDialog::open:: otherwise condition");
                    println("");
                    _dialogShell = new Shell(_parent, style);
                }

                // Only the off-thread path waits on lockObj, so only it needs the dispose
                // notification. lockObj is this, the same object waited on below.
                if (currentDisp == null) // Not called from within the Display thread
                {
                   _dialogShell.addDisposeListener(new DisposeListener()
                   {
                      public void widgetDisposed(DisposeEvent event)
                      {
                          synchronized (lockObj)
                          {
                        	  closed[0] = true;
                        	  lockObj.notifyAll();
                          }
                      }
                   });
                }
                
                // The same text serves as the window title and as the composite's short message.
                _dialogShell.setText(getText());
                _dialogShell.setLayout(new FillLayout());

                // colWidth and rowHeight are only passed through to SystemErrComposite.
                SystemErrComposite sysErr = new SystemErrComposite(_dialogShell, SWT.NONE, colWidth, rowHeight);

                sysErr.setShortMsg(getText());

                // With a throwable, the long message becomes msg, a line separator, then the
                // trace; e.g. "Hello this is a test", newline, then the trace of "Test System
                // Error".
                if (_throwable != null)
                {
                    String st = StackTrace.toString(_throwable);
                    emsg = emsg + System.lineSeparator() + st;
                }

                sysErr.setLongMsg(emsg);
                // Kept for getMessage, which saveToFile writes, so the saved file gets the same
                // text including any trace.
                _msg = emsg;

                sysErr.getOkButton().setText("Close");

                // Close calls close(), which disposes the shell. That ends either the nested loop
                // or the off-thread wait.
                sysErr.getOkButton().addSelectionListener(new SelectionAdapter()
                {
                    @Override           
                    public void widgetSelected(SelectionEvent event)
                    {
                        close();
                    }
                });

                sysErr.getSaveButton().addSelectionListener(new SelectionAdapter()
                {
                    @Override       
                    public void widgetSelected(SelectionEvent event)
                    {
                        saveToFile();
                    }
                });

                // On a close request, the log is flushed before the shell goes away.
                _dialogShell.addShellListener(new ShellAdapter() 
                {

                    @Override
                    public void shellClosed(ShellEvent event)
                    {
                        println("sysErrDialog.shellClosed:: ENTER");
                        println("sysErrDialog.shellClosed:: EXIT");
                        flush();
                    }
                });

                _dialogShell.pack();

                println("SysErrDialog::open:: again _parent == null || _parent.isDisposed()");

                // Centres on the primary monitor's client area whatever the parent is. For
                // example, area x 0 and width 1920 with shell width 600 give x = 0 + (1920 - 600)
                // / 2 = 660, and height 1080 with shell height 400 give y = 340. A shell larger
                // than the area gets a position left of or above it.
                Monitor primary = _display.getPrimaryMonitor ();
                Rectangle bounds = primary.getClientArea ();
                Rectangle rect = _dialogShell.getBounds ();
                Point pos = new Point(0,0);
                pos.x = bounds.x + (bounds.width - rect.width) / 2;
                pos.y = bounds.y + (bounds.height - rect.height) / 2;
                _dialogShell.setBounds (pos.x, pos.y, rect.width, rect.height);

                _dialogShell.open();

                if (_useBeep)
                {
                    _display.beep();
                }

                // The nested readAndDispatch loop keeps events flowing and makes open return only
                // after the shell is disposed; sleep yields while no event is pending.
                if (_loop == true)
                {
                    while (!_dialogShell.isDisposed())
                    {
                        if (!_display.readAndDispatch())
                        {
                            _display.sleep();
                        }
                    }
                }
            }
        };

        // The job runs with loop false because the display thread's own event loop keeps
        // dispatching. syncExec returns once the shell is shown, and this thread then waits for
        // the dispose flag.
        if (currentDisp == null) // Not called from within the Display thread
        {
            println ("SysErrDialog::open:: currentDisp == null");
              _display.syncExec(new OpenDialogJob(false));
              // Pairs with the notifyAll in the dispose listener, so this wait ends after the
              // dialog is disposed.
              ThreadUtil.waitForNotify(lockObj, closed);
        }
        else
        {
        	  // Already on the UI thread, so the job runs inline; with loop false, open returns as
        	  // soon as the shell is shown.
        	  OpenDialogJob job = new OpenDialogJob(loop);
        	  job.run();
        }
    }

    /**
     * Needs a prior open, since _dialogShell is null until then, and like any SWT widget call it
     * must run on the display thread. Shell.close raises the close event and then disposes the
     * shell.
     */
    public void close()
    {
        println("SysErrDialog::close:: ENTER");
        _dialogShell.close();
        println("SysErrDialog::close:: EXIT");
    }

    public Shell getDialogShell()
    {
        return(_dialogShell);
    }

    public String getMessage()
    {
       return(_msg);
    }

    /**
     * Asks for a target file, writes the message, then appends a Java log section and an editor
     * log section. Failures show a WarningPopup instead of throwing, and cancelling writes
     * nothing.
     */
    private void saveToFile()
    {
        Shell shell = _dialogShell.getShell();
        FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);
        fileDialog.setText("Save Error Message to File");

        // The suggested folder is the project folder, or the user's home when no project folder is
        // set.
        String folder = Install.projectFolder;

        if (folder == null)
        {
            folder = System.getProperty("user.home");
        }

        fileDialog.setFileName(folder + File.separator + "System-Error-Message.txt");
        // FileDialog.open returns null when the user cancels.
        String selectedFile = fileDialog.open();
        // The Java log path is built from the project folder and the configured log file name.
        String javaLogFilePath = Install.projectFolder + File.separator + Install.logFilename;

        if (selectedFile != null)
        {
            // The message is written first. The writer below opens in append mode so it does not
            // overwrite it. If the message cannot be written, nothing is appended.
            try
            {
                SaveBufferToFile.save(getMessage(), selectedFile, null, true, shell, _logger);
            }
            catch (IOException ex)
            {
                String msg = "SysErrDialog::saveToFile:: IOException caught on write: " + ex.getMessage();
                new WarningPopup(_dialogShell, msg);
                return;
            }

            boolean append = true;

            // try-with-resources closes the writer and flushes its buffer, also when an inner
            // section returns early.
            try (FileWriter fstream = new FileWriter(selectedFile, append); // Auto closing 
                 BufferedWriter out = new BufferedWriter(fstream); // Use BufferedWriter to obtain newline character
                )
            {
                out.newLine();
                out.newLine();
                String line = "----> javalog file <----";
                out.write(line, 0, line.length());
                out.newLine();
                out.newLine();

                // A missing Java log leaves its marker followed by an empty section rather than
                // failing.
                if (new File(javaLogFilePath).exists())
                {
                    try (FileReader javaFile = new FileReader(javaLogFilePath);
                         BufferedReader br = new BufferedReader(javaFile);
                        )
                    {
                        String fileChars;

                        while ((fileChars = br.readLine()) != null)
                        {
                           out.write(fileChars, 0, fileChars.length());
                           out.newLine();
                        }

                        out.newLine();
                        out.newLine();
                    }
                    catch (IOException ex)
                    {
                        String msg = "SysErrDialog::saveToFile:: IOException caught on closing file: " + ex.getMessage();
                        new WarningPopup(_dialogShell, msg);
                        // Returning here skips the editor log section; the writer is still closed
                        // by the outer try.
                        return;
                    }
                }

                // The editor log comes from Logger.getFile. A failure here shows a warning but
                // keeps whatever was already appended.
                try (FileReader loggerFile = new FileReader(Logger.getFile());
                     BufferedReader br = new BufferedReader(loggerFile);
                    )
                {
                    String fileChars;
                    line = "----> Editor's log file <----";
                    out.write(line, 0, line.length());
                    out.newLine();
                    out.newLine();

                    while ((fileChars = br.readLine()) != null)
                    {
                       out.write(fileChars, 0, fileChars.length());
                       out.newLine();
                    }
                }
                catch (IOException ex)
                {
                    String msg = "SysErrDialog::saveToFile:: IOException caught on read/write: " +
                                                                 ex.getMessage();

                    new WarningPopup(_dialogShell, msg);
                }
            }
            catch (IOException ex)
            {
                // Reached when opening the target, writing the first marker or closing the writer
                // fails; write errors inside the inner blocks go to their own handlers.
                String msg = "SysErrDialog::saveToFile:: IOException caught on closing file: " +
                                                             ex.getMessage();

                new WarningPopup(_dialogShell, msg);
            }
        }
    }

    /**
     * Sends the line to the logger if present, else to the stream, else drops it.
     */
    private void println(String line)
    {
        if (_logger != null)
        {
            _logger.println(line);
        }
        else if (_printStream != null)
        {
            _printStream.println(line);
        }
    }

    /**
     * Same precedence as println; called on a close request so buffered lines reach the log.
     */
    private void flush()
    {
        if (_logger != null)
        {
            _logger.flush();
        }
        else if (_printStream != null)
        {
            _printStream.flush();
        }
    }

    // For testing ....
    public static void main(String[] args)
    {
       // Test harness. It initialises the log file, creates the display and registers it with
       // setDisplay, which open needs before any dialog is built.
       Logger.init("SysErrDialog.log");
       final Logger outLog = new Logger("SysErrDialog::main");
       Display display = new Display();
       setDisplay(display);
       Shell shell = new Shell(display, SWT.TITLE | SWT.MAX | SWT.MIN | SWT.CLOSE | SWT.RESIZE);
       shell.setText("Test Shell");
       shell.setLayout(new FillLayout());

       shell.addShellListener(new ShellAdapter() 
       {

           @Override
           public void shellClosed(ShellEvent event)
           {
               outLog.println("shell.shellClosed:: ENTER");
               outLog.println("shell.shellClosed:: EXIT");
               outLog.flush();
           }
       });

       Button button = new Button(shell, SWT.PUSH);
       button.setText("Standard Test");
       button.addSelectionListener(new SelectionAdapter()
       {
          @Override
          public void widgetSelected(SelectionEvent event)
          {
             // Clicked on the UI thread, so open takes the inline path with a nested loop and
             // returns after the dialog closes.
             SysErrDialog dialog = new SysErrDialog(new Throwable("Test System Error"));
             dialog.open("Hello this is a test");
          }
       });

       Button button2 = new Button(shell, SWT.PUSH);
       button2.setText("Open in new Thread Test");
       // Opens the dialog from a fresh thread to exercise the syncExec-and-wait path.
       button2.addSelectionListener(new NewThreadTestListener());

       shell.pack();
       shell.open();
       boolean ret = false;

       // Main event loop; it ends when the test shell is disposed.
       while(!shell.isDisposed())
       {
          ret = display.readAndDispatch();
          if(!ret)
          {
               display.sleep();
          }
       }
    }
}
