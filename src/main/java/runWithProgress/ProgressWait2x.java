package runWithProgress;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.ProgressLoopFlag;

/**
 * ProgressWait2x
 * <p>
 * Shows a ProgressWait2c progress dialog while the "setProgress" and "open" methods of the
 * wrapped task are invoked by reflection on the UI thread. It is intended for work whose
 * progress cannot be calculated in advance.
 * <p>
 * Usage: <br>
 * ProgressWait2x myProgress = new ProgressWait2x(shell, Progress_task, message); myProgress.run();
 */
public class ProgressWait2x implements Runnable {
    //Attributes
    public String message;
    public Shell shell;
    public Display display;
    public boolean constructed;

    private Object return_obj = null;
    private Class classz;
    private Object wrun = null;

    /**
     * Constructor for use with MainShellBuild
     *
     * @param shell
     * @param mainBuild
     * @param message
     */
    public ProgressWait2x(Shell shell, MainShellBuild mainBuild, String message) {
        // The runtime class is kept so run can find "setProgress" and "open" by reflection.
        // getDeclaredMethod ignores inherited methods, so the task's own class must declare both.
        wrun = mainBuild;
        Class<? extends MainShellBuild> main_z = (Class<? extends MainShellBuild>) mainBuild.getClass();
        classz = main_z;
        progressInit(shell, message);
        Guilog.out_println("ProgressWait2x:MainShellBuild: constructor exit");
    }

    /**
     * Constructor for use with FindAcrobatReader
     *
     * @param shell
     * @param findReader
     * @param message
     */
    public ProgressWait2x(Shell shell, FindAcrobatReader findReader, String message) {
        wrun = findReader;
        Class<? extends FindAcrobatReader> reader_z = (Class<? extends FindAcrobatReader>) findReader.getClass();
        classz = reader_z;
        progressInit(shell, message);
        Guilog.out_println("ProgressWait2x:FindAcrobatReader: constructor exit");
    }

    /**
     * Constructor for use with VerifyImuOnZos
     *
     * @param shell
     * @param verifyIMU
     * @param message
     */
    public ProgressWait2x(Shell shell, VerifyImuOnZos verifyIMU, String message) {
        wrun = verifyIMU;
        Class<? extends VerifyImuOnZos> verify_z = (Class<? extends VerifyImuOnZos>) verifyIMU.getClass();
        classz = verify_z;
        progressInit(shell, message);
        Guilog.out_println("ProgressWait2x:VerifyImuOnZos: constructor exit");
    }

    /**
     * Constructor for use with PasteFile
     *
     * @param shell
     * @param pasteFile
     * @param message
     */
    public ProgressWait2x(Shell shell, PasteFile pasteFile, String message) {
        wrun = pasteFile;
        Class<? extends PasteFile> paste_z = (Class<? extends PasteFile>) pasteFile.getClass();
        classz = paste_z;
        progressInit(shell, message);
        Guilog.out_println("ProgressWait2x:PasteFile: constructor exit");
    }

    /**
     * Constructor for use with ReconnectToFTP
     *
     * @param shell
     * @param reconnect
     * @param message
     */
    public ProgressWait2x(Shell shell, ReconnectToFTP reconnect, String message) {
        wrun = reconnect;
        Class<? extends ReconnectToFTP> reconnect_z = (Class<? extends ReconnectToFTP>) reconnect.getClass();
        classz = reconnect_z;
        progressInit(shell, message);
        Guilog.out_println("ProgressWait2x:ReconnectToFTP: constructor exit");
    }

    /**
     * Class initializer.
     *
     * @param i_shell   - The parent window of this dialog
     * @param i_message - Default message. It can be empty/null.
     */
    public void progressInit(Shell i_shell, String i_message) {
        // Only the constructors call this. It clears the result so the getters see none until run
        // has invoked the task.
        message = i_message;
        shell = i_shell;
        return_obj = null;
    }


    /**
     * Starts the ProgressWait2c dialog in its own thread, then invokes the task's
     * "setProgress" and "open" methods on this display and keeps dispatching events
     * until the progress job signals the end of its loop.
     */
    public void run() {
        //Obtain a Display object for the current UI thread
        if (Display.getCurrent() == null) {
            // Call run on the thread that is to own this display. The asyncExec below and the
            // dispatch loop at the end both use it, so the task runs on this same thread.
            display = new Display();
        } else {
            display = Display.getCurrent();
        }

        Guilog.out_println("ProgressWait2x: run method entered " + classz.toString());
        constructed = true;

        shell = new Shell(display, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE);
        Guilog.out_println("ProgressWait2x: instantiating PleaseWait2b Dialog");
        // Create a new object to synchronize the two
        // runnables. The loop below checks
        // the "loop_end" flag of this object to determine
        // if it should exit its event loop.
        final ProgressLoopFlag stopFlag = new ProgressLoopFlag();

        // Start foreground dialog. This is only a job to show progress status
        final ProgressWait2c job = new ProgressWait2c(stopFlag, message);
        // The dialog job runs on its own thread and shares stopFlag with the loop below.
        Thread progress = new Thread(job);
        progress.start();

        // This only queues the task. It runs when the loop below calls readAndDispatch, and it
        // holds up event dispatch on this thread until it returns.
        display.asyncExec(new Runnable() {
            public void run() {
                Method setProgressMethod = null;
                Method openMethod = null;
                boolean good_methods = false;
                try {
                    Class jobClass = job.getClass();
                    // The parameter type must match exactly, so the task's setProgress has to take
                    // ProgressWait2c, the runtime class of job.
                    setProgressMethod = classz.getDeclaredMethod("setProgress", new Class[]{jobClass});
                    openMethod = classz.getDeclaredMethod("open");
                    good_methods = true;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    good_methods = false;
                } catch (SecurityException e) {
                    good_methods = false;
                    e.printStackTrace();
                }

                if (good_methods) {
                    try {
                        // Only open's result is kept, because it overwrites what setProgress
                        // returned. If open throws, return_obj keeps setProgress's value. If
                        // setProgress throws, open is not called.
                        return_obj = setProgressMethod.invoke(wrun, job);
                        return_obj = openMethod.invoke(wrun);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
                // The main process has finished, so close the progress
                // dialog.
                job.stopJob();
            }
        });


        // This loop keeps the thread on a wait status
        //till we finished the process allowing us to show
        //the process running.
        while (!stopFlag.loop_end) {
            if (display != null && !display.readAndDispatch())
                display.sleep();

        }
        shell.dispose();
    }

    /**
     * Return a boolean value
     *
     * @return the boolean answer from the wait work
     */
    public boolean getBoolean() {
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
        // A null result reads as false, including when the task was never invoked. A non-Boolean
        // result throws ClassCastException.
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
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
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
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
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
        // A null result is logged and returned as null.
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
        return (Integer) return_obj;
    }

    /**
     * Return a Double value
     *
     * @return the Double answer from the wait work
     */
    public Double getDouble() {
        // As in getInteger, a null result is returned as null.
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
        return (Double) return_obj;
    }

    /**
     * Return an Object value
     *
     * @return the Object answer from the wait work
     */
    public Object getObject() {
        // As in getInteger, a null result is returned as null.
        Guilog.out_println("ProgressWait2x:getRunflag run_obj=" + return_obj);
        return return_obj;
    }
}
