/*
 * Runs a listener's work off the UI thread while holding the editor lock. handleEvent cancels the
 * SWT event and starts a worker thread that calls doit. doit takes the lock, disables the shell
 * through the display, calls the subclass's run, then re-enables the shell and releases the lock.
 * A BusyException is reported to the user instead of being thrown.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public abstract class ListenerEditorLock implements Listener {
    private Shell        _shell;
    private Display      _display;
    private PelmeLor  _editor;
    private boolean      _waitForEditorLock;
    
    public ListenerEditorLock(Shell lockShell, PelmeLor editor) {this(lockShell, editor, false);}
    
    public ListenerEditorLock(Shell lockShell, PelmeLor editor, boolean waitForEditorLock) {
        _shell = lockShell;
        _display = _shell.getDisplay();
        _editor = editor;
        _waitForEditorLock = waitForEditorLock;
    }
    
    @Override
    public void handleEvent(final Event event) {
        // The event is cancelled here, before the worker starts, so whatever run later does cannot
        // feed back into the event's default handling.
        event.doit = false;
        
        Runnable job = new Runnable() {public void run() {doit(event);}};
        Thread thread = Install.threadManager.createThread(job);
        thread.start();
    }
    
    public void doit(Event event) {
        String prefixStr = "ListenerEditorLock::doit:: ";
        Guilog.out_println("ListenerEditorLock::doit:: ENTER");

        DisableJob disableJob = new DisableJob(_shell);
        // Set only after acquireLock returns, so a failed acquire never leads to releaseLock.
        boolean lockAcquired = false;
        
        try {
            _editor.acquireLock(_waitForEditorLock);
            Guilog.out_println("ListenerEditorLock::doit:: editor lock acquired.");
            lockAcquired = true;

            _display.syncExec(disableJob);
            // If disabling failed, run is skipped; the finally blocks still re-enable what was
            // disabled and release the lock.
            if (disableJob.getFailed()) {
                TroubleWidget.open(_shell,disableJob.getMessage());
                return;
            }

            run(event);
        } catch (BusyException ex) {
            String msg = "ListenerEditorLock: The Editor is currently busy with another task.  Please try again.";
            TroubleWidget.open(_shell,msg);
        } finally {
            // The nested finally releases the lock even if re-enabling throws.
            try {
                if (disableJob.getDisabled()) {
                    EnableJob enableJob = new EnableJob(_shell);
                    _display.syncExec(enableJob);
                }
            } finally {
                if (lockAcquired) {
                    _editor.releaseLock();
                    Guilog.out_println("ListenerEditorLock::doit:: editor lock released.");
                }
            }
        }
        
        Guilog.out_println("ListenerEditorLock::doit:: EXIT");
    }

    /**
     * Called on the worker thread with the lock held and the shell disabled, so widget access has
     * to go through the display.
     */
    public abstract void run(Event event);
}
