package run;

import org.eclipse.swt.widgets.Shell;

public class BringToFront
{
    // this method brings the main screen to the foreground
    public static void momScreen(Shell shell, int secs)
    {
        secs=0;
        try
        {
           Thread.sleep(secs * 1000);
        } catch (InterruptedException e){}

        // Methods on a disposed SWT shell throw, so it is only restored while still alive.
        if(!shell.isDisposed())
        {
            shell.setMinimized(false);
            shell.setFocus();
        }
    }
}
