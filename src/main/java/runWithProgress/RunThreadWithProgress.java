package runWithProgress;

import dialogues.DialogArea;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ProgressLoopFlag;

import pelmeLor.RunnableWithResult;

/**
 * This dialog shows a title and an indeterminate bar while the task's "open" runs. open() blocks
 * the UI thread that calls it until the task has ended.
 */
public class RunThreadWithProgress extends Dialog {
    private String message;
    private Shell shell;
    private Display display;

    private String temp1 = "WWWWWWWWWWWWWWWWWWWWWWWW" + "\n";
    private String temp2 = "";
    boolean run_flag = true;
    private long start_milliseconds = 0;
    private Thread myJob;
    private ProgressBar bar;
    private Shell parentShell;
    private ProgressLoopFlag stopFlag;

    private ArrayList<RunWithProgress> _jobList;
    private Object sendScreen;

    private Object return_obj = null;
    private Class classz;

    private Object wrun = null;

    /**
     * Constructor for use with MainShellBuild
     *
     * @param shell
     * @param style
     * @param mainBuild
     * @param message
     */
    public RunThreadWithProgress(Shell shell, int style, MainShellBuild mainBuild, String message) {
        super(shell, style);
        wrun = mainBuild;
        // The runtime class is kept so runApplication can find a no-argument "open" declared
        // directly on it. getDeclaredMethod ignores inherited methods.
        Class<? extends MainShellBuild> main_z = (Class<? extends MainShellBuild>) mainBuild.getClass();
        this.classz = main_z;
        progressInit(shell, message);

        Guilog.out_println("RunThreadWithProgress:MainShellBuild: constructor exit");
    }

    /**
     * Constructor for use with FindAcrobatReader
     *
     * @param shell
     * @param style
     * @param findReader
     * @param message
     */
    public RunThreadWithProgress(Shell shell, int style, FindAcrobatReader findReader, String message) {
        super(shell, style);
        wrun = findReader;
        Class<? extends FindAcrobatReader> reader_z = (Class<? extends FindAcrobatReader>) findReader.getClass();
        this.classz = reader_z;
        progressInit(shell, message);

        Guilog.out_println("RunThreadWithProgress:FindAcrobatReader: constructor exit");
    }

    /**
     * Constructor for use with VerifyImuOnZos
     *
     * @param shell
     * @param style
     * @param verifyIMU
     * @param message
     */
    public RunThreadWithProgress(Shell shell, int style, VerifyImuOnZos verifyIMU, String message) {
        super(shell, style);
        wrun = verifyIMU;
        Class<? extends VerifyImuOnZos> verify_z = (Class<? extends VerifyImuOnZos>) verifyIMU.getClass();
        this.classz = verify_z;
        progressInit(shell, message);

        Guilog.out_println("RunThreadWithProgress:VerifyImuOnZos: constructor exit");
    }

    /**
     * Constructor for use with PasteFile
     *
     * @param shell
     * @param style
     * @param pasteFile
     * @param message
     */
    public RunThreadWithProgress(Shell shell, int style, PasteFile pasteFile, String message) {
        super(shell, style);
        wrun = pasteFile;
        Class<? extends PasteFile> paste_z = (Class<? extends PasteFile>) pasteFile.getClass();
        this.classz = paste_z;
        progressInit(shell, message);

        Guilog.out_println("RunThreadWithProgress:PasteFile: constructor exit");
    }

    /**
     * Constructor for use with ReconnectToFTP
     *
     * @param shell
     * @param style
     * @param reconnect
     * @param message
     */
    public RunThreadWithProgress(Shell shell, int style, ReconnectToFTP reconnect, String message) {
        super(shell, style);
        wrun = reconnect;
        Class<? extends ReconnectToFTP> reconnect_z = (Class<? extends ReconnectToFTP>) reconnect.getClass();
        this.classz = reconnect_z;
        progressInit(shell, message);

        Guilog.out_println("RunThreadWithProgress:ReconnectToFTP: constructor exit");
    }

    /**
     * Class initializator
     * <p>
     * Prepares a RunThreadWithProgress to run a job in a thread beside the
     * main UI thread while a progress dialogue is shown.
     *
     * @param i_message - Default message. it can be empty and use setMessage to assign
     *                  one later.
     */
    public void progressInit(Shell shell, String i_message) {
        // The parent shell supplies the display. The dialog's own shell stays null until open
        // creates it.
        display = shell.getDisplay();

        setText("About IBM Migration Utility Explorer");

        this.message = i_message;
        this.parentShell = shell;
        this.sendScreen = this;

        this._jobList = new ArrayList<RunWithProgress>();

        Install.getFtpDialog();
        this.message = i_message;
        this.shell = null;

        this.return_obj = null;
        this.stopFlag = new ProgressLoopFlag();
    }

    /**
     * Call this on the display's thread. The task runs through syncExec, so this loop must keep
     * dispatching events or the job thread waits forever.
     */
    public void open() {
        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        shell.setToolTipText("Progress Wait Dialog");

        shell.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent ev) {
            }
        });

        Listener closeListener = new Listener() {
            public void handleEvent(Event event) {
                synchronized (RunThreadWithProgress.this) {
                }
            }
        };

        shell.addListener(SWT.Close, closeListener);
        createContents();
        shell.open();
        start_milliseconds = System.currentTimeMillis();

        setProgresStatus();
        // Create and start the thread that we are going to use in parallel
        // to run the main Job with our progress bar.
        RunWithProgress runClass = new RunWithProgress();
        // Each call starts from an empty list, so calling open again on the same instance
        // runs the task only once more.
        _jobList.clear();
        return_obj = null;
        _jobList.add(runClass);
        int numElem = _jobList.size();

        //This is the real thread going to run the Main job
        final Shell jobShell = shell;
        Runnable runMyJob = new Runnable() {
            public void run() {
                for (RunWithProgress elem : _jobList) {
                    elem.run();
                }
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (!jobShell.isDisposed()) {
                            jobShell.dispose();
                        }
                    }
                });
            }
        };

        // The list is complete before the thread starts, so the thread sees every entry without
        // further locking.
        myJob = Install.threadManager.createThread(runMyJob);
        myJob.start();

        while (!shell.isDisposed()) {
            setProgresStatus();

            // Once the job thread has ended the shell is disposed and the loop exits. The inner
            // check then skips dispatching after that dispose.
            if (!myJob.isAlive()) {
                shell.dispose();
            }

            //Keep dispatching events until the job has finished, showing the
            //dialogue with the progress bar meanwhile
            if (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }

    }

    /**
     * Assign a window title message
     *
     * @param i_message
     */
    public void setMessage(String i_message) {
        this.message = i_message;
    }

    private void createContents() {
        // The message is read here once. A later setMessage only shows through setProgresStatus on
        // the next loop pass.
        shell.setText(message);
        shell.setDragDetect(true);

        FillLayout shellLayout = new FillLayout();
        shell.setLayout(shellLayout);

        final DialogArea container = new DialogArea(shell, SWT.NONE);

        FormLayout dlgLayout01 = new FormLayout();
        dlgLayout01.marginWidth = 2;
        dlgLayout01.marginHeight = 2;
        dlgLayout01.spacing = 2;
        container.setLayout(dlgLayout01);

        Composite topComp = new Composite(container, SWT.NONE);

        FormLayout topCompLayout = new FormLayout();
        topCompLayout.marginWidth = 5;
        topCompLayout.marginHeight = 5;
        topCompLayout.spacing = 1;
        topComp.setLayout(topCompLayout);

        Label label = new Label(topComp, SWT.NONE);
        label.setVisible(true);
        label.setEnabled(true);

        Composite bottomComp = new Composite(container, SWT.NONE);

        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginWidth = 0;
        bottomCompLayout.marginHeight = 0;
        bottomCompLayout.spacing = 1;
        bottomComp.setLayout(bottomCompLayout);

        // INDETERMINATE animates without a percentage, for work whose length is not known. The
        // form layout replaces these bounds.
        bar = new ProgressBar(bottomComp, SWT.INDETERMINATE);
        bar.setBounds(0, 0, 800, 5);

        FormData topCompData = new FormData();
        topCompData.top = new FormAttachment(0, 0);
        topCompData.left = new FormAttachment(0, 0);
        topCompData.right = new FormAttachment(100, 0);
        topCompData.bottom = new FormAttachment(bottomComp, 0);
        topComp.setLayoutData(topCompData);

        FormData bottomCompData = new FormData();
        bottomCompData.bottom = new FormAttachment(100, 0);
        bottomCompData.left = new FormAttachment(0, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomComp.setLayoutData(bottomCompData);

        FormData labelData = new FormData();
        labelData.top = new FormAttachment(0, 0);
        labelData.left = new FormAttachment(0, 0);
        label.setLayoutData(labelData);

        FormData barData = new FormData();
        barData.top = new FormAttachment(0, 5);
        barData.left = new FormAttachment(0, 0);
        barData.right = new FormAttachment(100, -10);
        // This insets the bar 5 pixels below its composite's top, 10 from the right and 15 from
        // the bottom.
        barData.bottom = new FormAttachment(100, -15);
        bar.setLayoutData(barData);

        // The label is measured with a placeholder of 24 'W' characters plus a newline, and that
        // size becomes the container's preferred size. The label is then blanked so only the size
        // remains.
        label.setText(temp1);
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);
        label.setText(" ");

        shell.pack();
    }

    /**
     * Shows the current message on the title bar of the window.
     */
    public void setProgresStatus() {
        // open's loop runs this on the UI thread. The lock is the same one RunWithProgress takes
        // after the task.
        long waited = 0;
        long current_milliseconds = 0L;
        String temp_message = "";

        current_milliseconds = System.currentTimeMillis();
        waited = (current_milliseconds - start_milliseconds) / 1000;

        temp_message = this.message;
        synchronized (this) {
            shell.setText(temp_message);
        }
    }

    /**
     * This is the real work we will do in the second thread.
     */
    public class RunWithProgress implements Runnable {
        public boolean loop = false;

        /**
         * This runs on the background thread. It blocks in runApplication until the task's open
         * has finished on the UI thread.
         */
        public void run() {
            runApplication();

            synchronized (RunThreadWithProgress.this) {
                boolean end_forced = RunThreadWithProgress.this.getStopFlag().end_forced;
            }
        }

        /**
         * Invokes the task's "open" method by reflection synchronously on the
         * UI thread and keeps its result.
         */
        public void runApplication() {
            RunnableWithResult newJob = new RunnableWithResult() {
                public void run() {
                    Method openMethod = null;
                    boolean good_method = false;
                    try {
                        openMethod = classz.getDeclaredMethod("open");
                        good_method = true;
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        good_method = false;
                    } catch (SecurityException e) {
                        good_method = false;
                        e.printStackTrace();
                    }

                    if (good_method) {
                        try {
                            // Only open's result is kept. A failure is printed and leaves
                            // return_obj unchanged.
                            return_obj = openMethod.invoke(wrun);
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }
                }


            };
            // syncExec blocks this thread until the UI thread runs the task, so the dispatch loop
            // in open must still be running.
            RunThreadWithProgress.this.display.syncExec(newJob);
        }
    }

    /**
     * @return the stopFlag
     */
    public ProgressLoopFlag getStopFlag() {
        return stopFlag;
    }

    /**
     * @param stopFlag to set
     */
    public void setStopFlag(ProgressLoopFlag stopFlag) {
        this.stopFlag = stopFlag;
    }

    /**
     * Return a boolean value
     *
     * @return the boolean answer from the wait work
     */
    public boolean getBoolean() {
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        // A null result reads as false, also when open failed. A non-Boolean result throws
        // ClassCastException.
        if (return_obj != null) {
            return ((Boolean) return_obj).booleanValue();
        }
        return false;
    }

    /**
     * Return a String value
     *
     * @return the String answer from the wait work
     */
    public String getString() {
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        if (return_obj != null) {
            return (String) return_obj;
        }
        return null;
    }

    /**
     * Return a File value
     *
     * @return the File answer from the wait work
     */
    public File getFile() {
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        if (return_obj != null) {
            return (File) return_obj;
        }
        return null;
    }

    /**
     * Return a Integer value
     *
     * @return the Integer answer from the wait work
     */
    public Integer getInteger() {
        // A null result is logged and returned as null, here and in getDouble and getObject.
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        return (Integer) return_obj;
    }

    /**
     * Return a Double value
     *
     * @return the Double answer from the wait work
     */
    public Double getDouble() {
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        return (Double) return_obj;
    }

    /**
     * Return an Object value
     *
     * @return the Object answer from the wait work
     */
    public Object getObject() {
        Guilog.out_println("RunThreadWithProgress:getRunflag run_obj=" + return_obj);
        return return_obj;
    }
}
