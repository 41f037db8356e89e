/*
 * Runs off the UI thread and opens a test error dialog, so the dialog takes its syncExec-and-wait
 * path.
 */
package pelmeLor;

class NewThreadTestJob implements Runnable
{
	NewThreadTestListener outer;

    NewThreadTestJob(NewThreadTestListener o)
    {
        outer = o;
    }
    public void run()
    {
         SysErrDialog dialog = new SysErrDialog(new Throwable("Test System Error"));
         dialog.open("Test in New Thread");
    }
};
