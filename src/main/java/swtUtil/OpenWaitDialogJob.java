/*
 * Job that opens a WaitDialog over a shell with the given style and message, using a default
 * message when none is given. The dialog is exposed in pwd, which CloseWaitDialogJob can close. A
 * disposed shell marks the job failed and leaves pwd unset.
 */
package swtUtil;

import org.eclipse.swt.widgets.Shell;

import pelmeLor.RunnableWithResult;
import pelmeLor.WaitDialog;

public class OpenWaitDialogJob extends RunnableWithResult {
    private Shell pShell;
    private int style;
    private String msg;
    public  WaitDialog pwd;
    public OpenWaitDialogJob(Shell pShell_, int style_, String msg_){
        pShell = pShell_;
        style = style_;
        msg = msg_;
    }
    public void run(){
        if (!pShell.isDisposed()){
            pwd = new WaitDialog(pShell);
            if (msg==null){msg="Loading and Formatting File";}
            pwd.open(msg,false,style);
        }
        else{
            String emsg=
             "OpenWaitDialogJob::run:: detected shell.isDisposed() == true; exit.";
            setFailed(true); setMessage(emsg);
        }//if (!pShell.isDisposed())
    }//run()
}//class OpenWaitDialogJob
