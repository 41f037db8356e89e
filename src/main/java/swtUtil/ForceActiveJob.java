/*
 * Runnable that brings a shell to the front. The work goes through MainGui.display.syncExec, so
 * the job may be started from any thread. A null shell is skipped, and a disposed one is only
 * logged.
 */
package swtUtil;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class ForceActiveJob implements Runnable {
    private Shell _shell;
    public ForceActiveJob(Shell shell){
	_shell = shell;
    }//ctor
    public void run(){
	Guilog.out_println("ForceActiveJob::run:: ENTER");
        MainGui.display.syncExec(new Runnable(){
            public void run(){
		if (_shell != null){
		    if(!_shell.isDisposed()){
			_shell.forceActive();
		    }
		    else{
			Guilog.out_println("ForceActiveJob::run:: detected _shell.isDisposed() == true");
		    }
		}
            }//run()
        });//syncExec
	Guilog.out_println("ForceActiveJob::run:: EXIT");
    }//run()
}//class ForceActiveJob
