/*
 * Runnable that closes a WaitDialog unless it is null or its shell is already disposed.
 */
package swtUtil;

import pelmeLor.WaitDialog;

public class CloseWaitDialogJob implements Runnable{
	private WaitDialog pwd;
	public CloseWaitDialogJob(WaitDialog pwd_){
		pwd = pwd_;
	}
	public void run(){
		if (pwd != null){
			if (!pwd.getDialogShell().isDisposed())
				pwd.close();
		}
	}//run()
}//class CloseWaitDialogJob
