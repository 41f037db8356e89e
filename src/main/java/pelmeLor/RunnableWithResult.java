/*
 * Base for jobs whose run records a failed or canceled state, a message and a throwable. The
 * caller reads these once the job has run, for example after Display.syncExec returns.
 */
package pelmeLor;

public abstract class RunnableWithResult implements Runnable
{
    private boolean _failed;
    private boolean _canceled;
    private String _emsg;
    private Throwable _throwable;

    public void RunnableWithResult() {
        reset();
    }

    @Override
	public abstract void run();

    /**
     * Clears the failure flag, the message and the throwable; the canceled flag keeps its value.
     */
    public void reset() {
        _failed = false;
        _emsg = null;
        _throwable = null;
    }

    public boolean getFailed() {
        return _failed;
    }
    public boolean getCanceled() {
        return _canceled;
    }
    public String getMessage() {
        return _emsg;
    }
    public void setFailed( boolean val ) {
        _failed = val;
    }
    public void setCanceled( boolean val ) {
        _canceled = val;
    }
    public void setMessage( String msg ) {
        _emsg = msg;
    }
    public void setThrowable( Throwable val ) {
        _throwable = val;
    }
    public Throwable getThrowable() {
        return _throwable;
    }

}
