package pelmeLor;

import org.eclipse.swt.widgets.Display;

// This class can be used to manage things that can _not_ be run simultaneously.
// All objects of type Runnable that are wrapped by RunnableTrSafe can not be run at the same time.
// To execute an object of type RunnableTrSafe, call its run method.
// If another object of type RunnableTrSafe is in the process of running, doBusy is called and,
// if requeue was requested, the job is queued to run again later.

public class RunnableTrSafe implements Runnable
{
    public PelmeLor theObj;
    private AppContext _appContext;
    private Logger _outLog;
    Display _display;
    boolean _requeue;
    Runnable _runnable;

    public RunnableTrSafe( PelmeLor obj, Runnable runnable )
    {
        theObj = obj;
        _appContext = obj.getAppContext();
        _display = theObj.getDisplay();
        _requeue = false;
        _runnable = runnable;
        _outLog = theObj.getOutLog();
    }

    public RunnableTrSafe( PelmeLor obj, Runnable runnable, boolean requeue )
    {
        theObj = obj;
        _appContext = obj.getAppContext();
        _display = theObj.getDisplay();
        _requeue = requeue;
        _runnable = runnable;
        _outLog = theObj.getOutLog();
    }

    /**
     * Called when the editor is already busy. It does nothing here, so a subclass can override it.
     */
    public void doBusy()
    {
    }

    @Override
    public void run()
    {
        try
        {
            // Check and set happen under the same lock, so two wrappers cannot both pass the
            // check.
            synchronized( theObj )
            {
                if( theObj.getBusy() )
                    throw new BusyException( "RunnableTrSafe::widgetSelected:: Editor Busy" );

                theObj.setBusy( true );
            }

            try
            {
                _runnable.run();
            }
            finally
            {
                // Busy is cleared on the UI thread even if the job throws, and waiters on theObj
                // are woken. A job posted before this runs still sees busy.
                _display.asyncExec( new Runnable() {
                    @Override
                    public void run() {
                        synchronized( theObj ) {
                            theObj.setBusy( false );
                            theObj.notifyAll();
                        }
                    }});
            }
        }
        catch( BusyException ex )
        {
            _outLog.println( ex.getMessage() );

            doBusy();

            // Reposts this same wrapper to the UI thread. It may be requeued again and again until
            // busy clears.
            if( _requeue )
            {
                _outLog.println( "RunnableTrSafe:: _requeue condition" );

                _display.asyncExec( new Runnable() {
                @Override
                public void run()
                {
                    _outLog.println( "RunnableTrSafe::asyncExec:: running requeue job" );
                    RunnableTrSafe.this.run();
                }});
            }
        }

    }
}
