/*
 * Shows a wait dialog and runs a task on a worker thread, closing the dialog when the task ends.
 * run opens the dialog on the calling thread and starts the worker, which waits _sleepMs, runs the
 * task, then closes the dialog through syncExec on the parent's display.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.Install;

public class StartThreadWithProgress implements Runnable {
	
	Shell _parent;
	
	int _style;
	
	Runnable _runnable;
	
	String _dialogMsg;
	
	Display _display;
	
	WaitDialog _pwd;
	
	long _sleepMs;
	
	
	public StartThreadWithProgress(final Shell dialogParent, final String dialogMsg, final Runnable runnable, final long sleep) {
		
		// The shorter constructors default the style to a trimmed, primary-modal dialog and the
		// delay to 500 ms.
		this(dialogParent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL, dialogMsg, runnable, sleep);
	}
	
	public StartThreadWithProgress(final Shell dialogParent, final String dialogMsg, final Runnable runnable) {
		
		this(dialogParent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL, dialogMsg, runnable, 500);
	}
	
	public StartThreadWithProgress(final Shell dialogParent, final int dialogStyle, final String dialogMsg, final Runnable runnable) {
		
		this(dialogParent, dialogStyle, dialogMsg, runnable, 500);
	}
	
	
	public StartThreadWithProgress(final Shell dialogParent, final int dialogStyle, final String dialogMsg, final Runnable runnable, final long sleep) {
		
		_parent = dialogParent;
		_style = dialogStyle;
		_runnable = runnable;
		_dialogMsg = dialogMsg;
		_display = _parent.getDisplay();
		_sleepMs = sleep;		
	}
	

	@Override
	public void run() {
		
		boolean loop = false;
		_pwd = new WaitDialog (_parent);
		_pwd.open (_dialogMsg, loop, _style);
		
		Thread thread = Install.threadManager.createThread(new Runnable() {
			public void run() {
				
				// A delay of zero or less skips the wait; an interrupt cuts it short and the task
				// still runs.
				if (_sleepMs > 0)
					try { Thread.sleep(_sleepMs); } catch (InterruptedException e) { }
				
				try {
					_runnable.run();
				} finally {
					_display.syncExec(new Runnable() {
						public void run() {
							if (!_pwd.getDialogShell().isDisposed()) {
								_pwd.close();
							}
						}
					});
				}
			}
		});
		
		thread.start();
	}
}
