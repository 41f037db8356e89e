/*
 * Shows a WaitDialog over a parent shell while a task runs on a worker thread from
 * Install.threadManager, then closes the dialog on the display thread once the task ends, even
 * when it throws. run() opens widgets and pumps events, so it must be called on the parent's
 * display thread. With _loop true, run() keeps dispatching events until the dialog shell is
 * disposed, so the caller blocks while the UI stays responsive; setLoop(false) before run() makes
 * it return right after starting the worker.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.Install;

public class WaitForRunnable implements Runnable {
	Shell _parent;
	int _style;
	Runnable _runnable;
	String _dialogMsg;
	Display _display;
	WaitDialog _pwd;
	long _sleepTime;
	boolean _loop;
	
	
	public WaitForRunnable(Shell dialogParent, String dialogMsg, Runnable runnable) {
		_parent = dialogParent;
		_style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;
		_runnable = runnable;
		_dialogMsg = dialogMsg;
		_display = _parent.getDisplay();
		// The default delay of 500 ms is slept by the worker before the task starts.
		_sleepTime = 500;
		_loop = true;
	}
	public WaitForRunnable(Shell dialogParent, int dialogStyle, String dialogMsg, Runnable runnable) {
		_parent = dialogParent;
		_style = dialogStyle;
		_runnable = runnable;
		_dialogMsg = dialogMsg;
		_display = _parent.getDisplay();
		_sleepTime = 500;
		_loop = true;
	}
	public WaitForRunnable(Shell dialogParent, int dialogStyle, String dialogMsg, Runnable runnable, long sleepTime ) {
		_parent = dialogParent;
		_style = dialogStyle;
		_runnable = runnable;
		_dialogMsg = dialogMsg;
		_display = _parent.getDisplay();
		_sleepTime = sleepTime;
		_loop = true;
	}
	public void setLoop(boolean val) {
		_loop = val;
	}
	
	public void run() {
		boolean loop = false;
		_pwd = new WaitDialog(_parent);
		// The dialog is opened with false as its loop argument; any waiting is done at the end of
		// run(), and only when _loop is set.
		_pwd.open(_dialogMsg,  loop, _style);
		Thread thread = Install.threadManager.createThread(new Runnable() {
			@Override
			public void run() {
				// A sleepTime of zero or less skips the delay; an interrupt during the sleep is
				// ignored and the task still runs.
				if(_sleepTime > 0)
					try {Thread.sleep(_sleepTime);} catch(InterruptedException e) {}
				try {_runnable.run();}
				finally {
					// SWT widgets may only be touched on the display thread, hence syncExec; being
					// in finally, the close happens even if the task throws.
					_display.syncExec(new Runnable() {
			    		public void run() {
			    			// If the dialog shell is already disposed, close is skipped.
			    			if(_pwd.getDialogShell().isDisposed()) return; 
			    			_pwd.close();
			    		}
			    	});
				}
			}
		});
		thread.start();
		if(_loop) {
			Shell dialog = _pwd.getDialogShell();
			while ( !dialog.isDisposed() ) {
					// readAndDispatch returns false when no event is pending, so the thread sleeps
					// until the next event or wake.
					if( !_display.readAndDispatch() )
					_display.sleep();
			} 
		} 
	}

	
	
}
