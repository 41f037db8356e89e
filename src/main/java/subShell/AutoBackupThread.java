/*
 * Runs a background thread that backs up an editor on a timer. Each pass reads the current
 * interval from the controller, sleeps that many milliseconds, then, unless stopped, runs
 * runBackup. runBackup locks the editor, posts status text through the SWT display thread, runs
 * the backup runnable and reports its didSave result. stopAutoBackup sets _done under this
 * object's monitor and interrupts any sleep, and run checks that flag before the loop, at the top
 * of each pass and again after waking. On a normal exit the thread marks itself finished and wakes
 * the main display's event loop.
 */
package subShell;

import java.util.Date;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Display;

import miraTro.GuiBusyException;

import pelmeLor.Logger;
import pelmeLor.PelmeLor;

// This class manages the gui portion of Auto Save.
//
// This runs with its own Thread to save a Workspace on a timed basis.
// The rate is controlled with Freq.
//
// This must manage the state of its Thread object.
public class AutoBackupThread extends Thread
    {
    // The manager must communicate with this object to indicate when to stop the backup process.
    private volatile boolean _done = false;
    /**
     * Becomes true only at the end of run's normal exit, and is volatile so other threads polling
     * getFinished see the change.
     */
    private volatile boolean _finished;

    private ShellEditPrg _controller;
    private PelmeLor _editor;
    private Display _display;
    private int _freqSec;       // Units are milliseconds
    private ShellEditPrg.AutoBackup _runnable;
    private Logger _outLog;

    public AutoBackupThread(ShellEditPrg controller, ShellEditPrg.AutoBackup runnable)
        {
        _controller     = controller;
        _editor         = _controller.getEditor();
        _display        = _editor.getDisplay();
        _freqSec        = _controller.getAutoBackupFreq();
        _runnable       = runnable;
        // Starts false and stays so until run leaves its loop.
        _finished       = false;

        boolean useGuilog = true;
        // The editor's instance id in the logger name tells apart the logs of several editors,
        // each with its own thread.
        _outLog = new Logger(useGuilog, Logger.MAX_LOG_LEVEL, "AutoBackupThread-instance-" + _editor.getInstanceId());
        }
       
    public boolean getFinished()
        {
        return _finished;
        }

    public void setFinished(boolean val)
        {
        _finished = val;
        }
    
    private boolean getDone()
        {
        return _done;
        }

    @Override
    public void run()
        {
        _outLog.println("subShell.AutoBackupThread::run:: ENTER");
        
        // The check is done under the monitor so it cannot interleave with stopAutoBackup, and a
        // stop that arrives before run starts returns without ever sleeping or backing up.
        synchronized ( this )
            {
            // This Thread might be stopped even before it starts running.
            if ( getDone() == true )
                {
                String msg = "subShell.AutoBackupThread::run() detected _done == true before starting the loop." + System.lineSeparator() +
                             "subShell.AutoBackupThread::stopAutoBackup() must have been called again before reaching here.";
                _outLog.println(msg);   
                return;
                }
            }
        
        // Counts passes only for the log message below.
        int cnt = 0;
        while (true)
            {
            synchronized ( this )
                {
                // This is how the manager communicates its desire to end this thread.
                if ( getDone() ) break;
                }
            
            // Re-read on every pass rather than taken from _freqSec, so a changed setting applies
            // from the next sleep; for example 300000 gives a five-minute wait, and 0 makes passes
            // run back to back.
            int freq = _controller.getAutoBackupFreq();
            String msg = "subShell.AutoBackupThread:: loop cnt=" + cnt++ +  System.lineSeparator() +
                         "subShell.AutoBackupThread::     freq=" + freq   +  System.lineSeparator() +
                         "subShell.AutoBackupThread::    _done=" + _done  +  System.lineSeparator() +
                         "Going to sleep() ...";
            _outLog.println(msg);
            
            try
                {
                Thread.sleep(freq);
                }
            catch (InterruptedException ex)
                {   
                // An interrupt from stopAutoBackup ends up here; the loop does not exit here but
                // at the _done check that follows, so an interrupt without _done set only makes
                // the backup run early.
                _outLog.println ( "subShell.AutoBackupThread:: main loop Thread.sleep() Interrupted.");
                }

            synchronized ( this )
                {
                // Check after Thread.sleep returns.
                if ( getDone() ) break;
                }
            
            // Called outside the synchronized block so that stopAutoBackup is not kept waiting for
            // the monitor during a long save.
            runBackup();
            }
        
        String doneMsg = "subShell.AutoBackupThread:: Auto Save is Exiting Gracefully.";
        _outLog.println(doneMsg);
        
        _outLog.println("subShell.AutoBackupThread::run:: EXIT");
        setFinished(true);
        // Wakes the display's event loop so it can process events now that the thread has
        // finished.
        MainGui.display.wake();
        }

    public void runBackup()
        {
        _outLog.println("subShell.AutoBackupThread::runBackup:: ENTER");

        // Tracks whether acquireLock returned, so the finally block releases only a lock that this
        // call actually holds.
        boolean lockAcquired = false;
        try
            {
            _outLog.println("subShell.AutoBackupThread::runBackup:: acquireLock()");
            _editor.acquireLock();
            lockAcquired = true;
            _outLog.println("subShell.AutoBackupThread::runBackup:: acquireLock() returned; Editor is now locked.");
            
            // Lock acquired. Continue on.
            _display.syncExec ( new Runnable()
                {
                @Override
                public void run()
                    {
                    // syncExec blocks this thread until the UI thread runs the block, and the
                    // editor may have been closed meanwhile, so widgets are touched only while it
                    // is not disposed.
                    if ( _editor.isDisposed() == false )
                        {
                        _editor.getMessageField().setText("Auto Save is Working ...");
                        }
                    }
                } );

            _outLog.println("subShell.AutoBackupThread::runBackup:: (0) _runnable.didSave=" + _runnable.didSave);
            // The backup itself runs on this background thread while the editor lock is held, and
            // sets didSave, which the message below reads.
            _runnable.run();
            _outLog.println("subShell.AutoBackupThread::runBackup:: (1) _runnable.didSave=" + _runnable.didSave);

            // Change the message,
            // but only if the editor hasn't been disposed.
            _display.syncExec ( new Runnable()
                {
                @Override
                public void run()
                    {
                    if ( _editor.isDisposed() == false )
                        {
                        if ( _runnable.didSave == true )
                            {
                            Date current_date = new Date();
                            _editor.getMessageField().setText("Auto Save completed on " + current_date);
                            }
                        else
                            {
                            Date current_date = new Date();
                            _editor.getMessageField().setText("Auto Save: nothing to save;" + current_date);
                            }
                        }
                    }
                } );
            }
        catch (GuiBusyException ex)
            {
            // When the editor is busy this pass is skipped with no message shown, and the next try
            // comes after the next sleep.
            String msg = "The Editor is busy.";
            _outLog.println("subShell.AutoBackupThread::runBackup:: The Editor is busy.");
            }
        finally
            {
            if ( lockAcquired == true )
                {
                // Done in finally so the lock is freed even if the runnable throws an unchecked
                // exception.
                _editor.releaseLock();
                _outLog.println("subShell.AutoBackupThread::runBackup:: editor lock is released.");
                }
            }
        
        _outLog.println("subShell.AutoBackupThread::runBackup:: EXIT");
        }

    public synchronized void stopAutoBackup()
        {
        // This is synchronized because of its effect on _done.
        _outLog.println("subShell.AutoBackupThread::stopAutoBackup:: ENTER");
        _outLog.flush();
        if ( getState() == State.WAITING )
            {
            _outLog.println("subShell.AutoBackupThread::stopAutoBackup:: Thread.State==WAITING");
            }
        // Set while holding the monitor, which pairs with the synchronized checks in run.
        _done = true;
        _outLog.println("subShell.AutoBackupThread::stopAutoBackup:: before calling interrupt");

        // Interrupt the Thread so that it doesn't have to sleep for a long time.
        // Just in case this was invoked during sleep().
        interrupt();
        _outLog.println("subShell.AutoBackupThread::stopAutoBackup:: EXIT");
        _outLog.flush();
        }
    }
