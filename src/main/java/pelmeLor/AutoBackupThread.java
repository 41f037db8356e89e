/*
 * Runs the periodic auto-save in the background: each pass sleeps for the controller's current
 * backup frequency, then claims the editor's busy flag under the editor's monitor. It then runs
 * the save runnable on the UI thread through syncExec, and hands busy back on the UI thread with
 * notifyAll. stopAutoBackup sets _done and interrupts, and the loop checks _done after the sleep,
 * inside the busy wait, and again after the lock step. That way a stop at any of these points ends
 * the thread without starting another save. The busy flag is the shared state that keeps a save
 * from overlapping other editor work.
 */
package pelmeLor;

import java.util.Date;

import org.eclipse.swt.widgets.Display;

public class AutoBackupThread extends Thread
{
/**
 *  AutoBackupThread is used to implement the auto-save mechanism.
 */

/*---------------------------------------------------------
    public AutoBackupThread(PelmeLor controller, PelmeLor.AutoBackupRun runnable)
 ---------------------------------------------------------*/
    public AutoBackupThread(final PelmeLor controller, PelmeLor.AutoBackupRun runnable)
    {
        _controller = controller;
        // Both fields hold the same controller; _editor is the object whose monitor guards the
        // busy flag, here and in the release step below.
        _editor = _controller;
        _display = _editor.getDisplay();
        _freqSec = _controller.getAutoBackupFreq();
        _runnable = runnable;
        _appContext = controller.getAppContext();
        _outLog = _controller.getOutLog();
    }

/**
 *  Main worker thread.
 */

/*---------------------------------------------------------
    public void run()
 ---------------------------------------------------------*/
    @Override
    public void run()
    {
        _done = false;
        int cnt = 0;
        do
        {
            String msg = "pelmeLor.AutoBackupThread:: loop cnt=" + cnt++;
            // Re-read on every pass, so a changed frequency takes effect at the next sleep.
            // Thread.sleep takes milliseconds, so a value of 300000 waits five minutes.
            int freq = _controller.getAutoBackupFreq();
            _outLog.println(msg);
            _outLog.println("pelmeLor.AutoBackupThread:: freq=" + freq);
            try
            {
                // stopAutoBackup interrupts this sleep, so a stop does not have to wait out the
                // full period.
                Thread.sleep(freq);
            }
            catch (InterruptedException ex)
            {
                _outLog.println("pelmeLor.AutoBackupThread:: main loop Thread.sleep() Interrupted.");
            }
            // Checked right after waking so that a stop during the sleep exits before any save or
            // busy claim.
            if (_done)
            {
                String doneMsg = "pelmeLor.AutoBackupThread:: Auto Save is Exiting Gracefully.";
                _outLog.println(doneMsg);
                return;
            }
            msg = "pelmeLor.AutoBackupThread:: Woke Up ...";
            _outLog.println(msg);
            ///////////////////////////////////////////////////////
            boolean claimed = false;
            // The same monitor is taken when busy is released, so the check-and-claim here cannot
            // interleave with a release.
            synchronized(_editor)
            {
                // A loop rather than a single check: after waking, another claimant may already
                // hold busy again, so the flag must be tested anew.
                while (_editor.getBusy())
                {
                    try
                    {
                        _outLog.println("AutoBackupThread:: editor is busy so going into wait().");
                        // wait releases the editor's monitor, which lets the UI-thread release
                        // step enter its synchronized block and call notifyAll.
                        _editor.wait();
                        _outLog.println("AutoBackupThread:: returned from wait().");
                    }
                    catch(InterruptedException ex)
                    {
                        _outLog.println("AutoBackupThread:: thread interrupted on wait()");
                        // An interrupt caused by stopAutoBackup ends the wait without claiming
                        // busy; an interrupt with _done still false just goes back to waiting.
                        if (_done)
                        {
                            String doneMsg = "AutoBackupThread:: thread interrupted on wait(): done detected";
                            _outLog.println(doneMsg);
                            break;
                        }
                    }
                }
                // Busy is claimed only when no stop is pending, and claimed records it so that the
                // finally block releases only what this pass took.
                if (!_done)
                {
                    _editor.setBusy(true);
                    claimed = true;
                }
            }
            ///////////////////////////////////////////////////////
            try
            {
                // A stop seen here skips the save by jumping to the catch below; the finally block
                // still runs and releases busy if it was claimed.
                if (_done)
                {
                    String doneMsg = "pelmeLor.AutoBackupThread:: Detected _done==true after obtain lock.";
                    throw new LocalException(doneMsg);
                }
                msg = "pelmeLor.AutoBackupThread:: Starting AutoBackup";
                _outLog.println(msg);
                // Widgets may only be touched on the UI thread. The disposed check covers an
                // editor closed while this thread slept.
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!_editor.isDisposed())
                        {
                            _editor.setWaitCursor(true);
                            _editor.getMessageField().setText("Auto Save is Working ...");
                        }
                    }
                });
                // The save itself runs on the UI thread, and this thread blocks until it returns,
                // so busy stays claimed for the whole save.
                _display.syncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            _runnable.run();
                            if (!_editor.isDisposed())
                            {
                                _editor.setWaitCursor(false);
                                _editor.getMessageField().setText(" ");
                                // The message field is first blanked, then replaced with the
                                // completion time only when the runnable reports that it actually
                                // saved.
                                if (_runnable.didSave)
                                {
                                    Date current_date = new Date();
                                    _editor.getMessageField().setText("Auto Save completed on " + current_date);
                                }
                            }
                        }
                        finally
                        {
                            _outLog.println("pelmeLor.AutoBackupThread::syncExec:: in finally block; do nothing here");
                        }
                    }
                });
                _outLog.println("pelmeLor.AutoBackupThread:: returned from long syncExec");
            }
            catch (LocalException ex)
            {
                _outLog.println(ex.getMessage());
            }
            finally
            {
                _outLog.println("pelmeLor.AutoBackupThread:: finally block:: ENTER");
                // Busy is cleared on the UI thread under the editor's lock, and notifyAll wakes
                // any waiters. This runs only when this pass claimed busy, after a skipped or a
                // completed backup.
                if (claimed) _display.asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The monitor must be held to call notifyAll, otherwise
                        // IllegalMonitorStateException is thrown; holding it also keeps the
                        // release atomic with respect to the claim above.
                        synchronized (_editor)
                        {
                            _editor.setBusy(false);
                            _editor.notifyAll();
                        }
                    }
                });
                _outLog.println("pelmeLor.AutoBackupThread:: finally block:: EXIT");
            }
        } while(!_done);

        // Reached when the loop condition sees _done at the end of a pass, for example a stop
        // caught on the lock step.
        String doneMsg = "pelmeLor.AutoBackupThread:: Auto Save is Exiting Gracefully.";
        _outLog.println(doneMsg);
    }

/**
 *  Used to stop/start the auto-save mechanism.
 */

/*---------------------------------------------------------
    public void stopAutoBackup()
 ---------------------------------------------------------*/
    public void stopAutoBackup()
    {
        // Sets _done before interrupting, so whichever check the woken thread reaches first
        // already sees the stop; _done is volatile so the write is visible to the worker thread.
        _outLog.println("pelmeLor.AutoBackupThread::stopAutoBackup:: ENTER");
        // The WAITING state is only logged; the stop steps below are the same in every state.
        if (Thread.State.WAITING == this.getState())
        {
            _outLog.println("pelmeLor.AutoBackupThread::stopAutoBackup:: Thread.State==WAITING");
        }
        _done = true;
        interrupt();
        _outLog.println("pelmeLor.AutoBackupThread::stopAutoBackup:: EXIT");
    }

////////////////////////////////////////////////////////////////
//                     MEMBER VARIABLES
////////////////////////////////////////////////////////////////
    volatile boolean _done = false;
    PelmeLor _controller;
    PelmeLor _editor;
    Display _display;
    /**
     * Captured once at construction; the loop reads the controller's frequency afresh each pass
     * instead.
     */
    int _freqSec;
    PelmeLor.AutoBackupRun _runnable;
    AppContext _appContext;
    Logger _outLog;
}
