/*
 * Handles the Open command through a job that runs either on a new thread from
 * Install.threadManager or inline. The job takes the controller's lock, disables the shell's
 * controls, asks for confirmation when the current text has unsaved changes, shows the file dialog
 * and loads the chosen file with OpenFile. Dialogs run on the UI thread through syncExec, and
 * their results are read back once syncExec returns. Load errors and messages are shown as warning
 * popups rather than thrown; in the end the controls are re-enabled and the lock is released.
 */
package pelmeLor;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;
import miraTro.GuiBusyException;

import run.Install;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

// SPF Open command
public class OpenFileRunnable implements Runnable
{
    Display _display;
    Shell _shell;
    PelmeLor _controller;
    AppContext _appContext;
    Logger _outLog;
    /**
     * Passed to setBrowseMode once the file is loaded.
     */
    boolean _browse;
    SpfStyledText _spfText;
    /**
     * When true, run starts the job on a new thread; when false, the job runs on the caller's
     * thread.
     */
    boolean _launchInThread;

    public OpenFileRunnable( PelmeLor controller, boolean browse )
    {
        // Defaults to launching the open on its own thread.
        this( controller, browse, true );
    }

    public OpenFileRunnable( PelmeLor controller, boolean browse, boolean launchInThread )
    {
        _controller = controller;
        _appContext = controller.getAppContext();
        _browse = browse;
        _display = controller.getDisplay();
        _shell = controller.getPrivateShell();
        _outLog = _controller.getOutLog();

        _spfText = _controller.getTextObject();
        _launchInThread = launchInThread;
    }

    @Override
	public void run()
    {
        class OpenJob implements Runnable
        {
            @Override
            public void run()
            {
                // If acquireLock throws, this stays false and the finally does not release a lock
                // that was never taken.
                boolean lockAcquired = false; // set true when lock has been acquired.
                DisableJob disableJob = new DisableJob( _shell );
                String msg;

                try
                {
                    _controller.acquireLock();
                    lockAcquired = true;

                    _display.syncExec( disableJob ); // disable the shell's controls

                    // The return still passes through the finally, which releases the lock.
                    if( disableJob.getFailed() )            // if can't disable fail with message
                    {
                        new WarningPopup( _display, _shell, disableJob.getMessage() );
                        return;
                    }

                    // With unsaved changes the user must confirm before the current text is
                    // replaced; declining throws a LocalException with an empty message, which
                    // ends the job without a popup.
                    if( _spfText.getTextModified() )
                    {
                        class YesNoJob implements Runnable
                        {
                            boolean result;

                            @Override
                            public void run()
                            {
                                String msg = new StringBuilder().append("You have unsaved changes in the CURRENT document.").append(_controller.getLineSeparator())
                                                                .append("If you continue to open a NEW document, THE CHANGES WILL BE LOST.").append(_controller.getLineSeparator())
                                                                .append("Do you want to continue?").toString();

                                YesNoWarningDialog dialog = new YesNoWarningDialog( _shell, msg );
                                result = dialog.open();
                            }
                        }

                        YesNoJob yesNoJob = new YesNoJob();
                        _display.syncExec( yesNoJob );

                        if( !yesNoJob.result )
                            throw new LocalException( "" );

                    } // if( _spfText.getTextModified() )

                    // this object will be modified to return the selected file and filter index.
                    FileDialogJob fdJob = new FileDialogJob( _shell, _controller );
                    // The dialog fills selectedFile and filterIndex on the UI thread; they are
                    // read after syncExec returns.
                    _display.syncExec( fdJob );

                    // A null selectedFile makes openFile throw a LocalException, whose message is
                    // shown as a popup below.
                    openFile( fdJob.selectedFile, fdJob.filterIndex );

                } // try
                catch( GuiBusyException ex )
                {
                    msg = "The Editor is busy.  Please try again.";
                    new WarningPopup( _display, _shell, "The Editor is busy.  Please try again." );
                    return;
                }
                catch( LocalException ex )
                {
                    _outLog.println( "OpenFileRunnable::run::LocalException caught" );
                    _outLog.println( ex.getMessage() );

                    // An empty message marks a silent cancel, so no popup is shown.
                    if( !ex.getMessage().equals( "" ) )
                    {
                        new WarningPopup( _display, _shell, ex.getMessage() );
                    }

                    return;
                }
                finally
                {
                    try
                    {
                        // Controls are re-enabled only if the disable job actually disabled them;
                        // the inner finally releases the lock even if re-enabling throws.
                        if( disableJob.getDisabled() ) // re-enable the controls if they were disabled.
                        {
                            EnableJob enableJob = new EnableJob( _shell );
                            _display.syncExec( enableJob );
                        }
                    }
                    finally
                    {
                        if( lockAcquired )
                            _controller.releaseLock();
                    }
                }
            }

        } // class OpenJob

        OpenJob openJob = new OpenJob();

        if( _launchInThread )
        {
            Thread thread = Install.threadManager.createThread( openJob );
            thread.start();
        }
        else
        {
            openJob.run();
        }
    }

    public void openFile( String selectedFile, int filterIndex )
    throws LocalException
    {
        // Records the directory and filter index, stops the auto backup, loads the file, then
        // resets the modified state and the save button; file errors become popups instead of
        // exceptions.
        if( selectedFile != null )
        {
            try
            {
                // load selectedFile

                _outLog.println( new StringBuilder().append("OpenFileRunnable::run:: loading file: ").append(selectedFile).toString() );

                FilePathInfo fpi = _controller.getDirFromPath( selectedFile );
                _controller.setLastUsedDir( fpi.dirPath );
                _controller.setLastUsedExt( filterIndex );

                _outLog.println( "OpenFileRunnable::run:: opening file" );

                // The auto backup is stopped before the editor contents are replaced.
                _controller.stopAutoBackup( _controller.getAutoBackupThread(), _controller.getAutoBackupStop() );

                OpenFile of = new OpenFile( _display, _shell, _controller );
                of.open( selectedFile );
                // Reached only if open succeeds, so a failed load leaves these flags as they were.
                _spfText.setTextModified( false );
                _controller.setSaveEnabled( false );

                _display.syncExec( new Runnable () {
                @Override
                public void run ()
                {
                    _controller.setBrowseMode( _browse );
                }});

            } // try
            catch( FileNotFoundException ex )
            {
                String msg = ex.getMessage();

                new WarningPopup( _display,_shell,msg );
            }
            catch( IOException ex )
            {
                String msg = ex.getMessage();

                new WarningPopup( _display,_shell,msg );
            }
            catch( BadFileException ex )
            {
                String msg = ex.getMessage();

                new WarningPopup( _display,_shell,msg);
            }
            finally
            {
                // Posted whatever the outcome, so the loading flag is cleared even when open
                // failed part way.
                _display.asyncExec( new Runnable()
                {
                @Override
                public void run()
                {
                    synchronized( _controller )
                    {
                        _controller.setLoadingFile( false );
                    }
                }});
           } // finally
        } // if( selectedFile != null )
        else
        {
            // A null selection goes to the job's LocalException handler, which shows this message.
            throw new LocalException( "OpenFileRunnable::run:: No file selected." );
        }
    }
}
