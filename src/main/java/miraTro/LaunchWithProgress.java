/*
 * Runs a task on a worker thread while a WaitDialog is shown over the parent shell, optionally
 * holding a global GUI lock, which it waits for. The worker opens the dialog through syncExec,
 * pauses, runs the task, and in a finally block closes the dialog, wakes the display, releases the
 * lock and sets _done. With the loop flag set, run() dispatches UI events on the calling thread
 * until then.
 */
package miraTro;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.Install;

import pelmeLor.WaitDialog;

public class LaunchWithProgress implements Runnable {
	private Shell _parent;
	private int _style;
	private Runnable _runnable;
	private String _dialogMsg;
	private Display _display;
	private WaitDialog _pwd;
	private long _sleepTime;
	private boolean _loop;
	private boolean _done;
	private GuiLockIface _gblLock;
	
	/**
	 * Defaults to a 500 ms pause, an event loop and no lock.
	 */
	public LaunchWithProgress(Shell dialogParent, int dialogStyle, String dialogMsg, Runnable runnable) {
		this(dialogParent, dialogStyle, dialogMsg, runnable, 500, true, null);
	}
	public LaunchWithProgress(Shell dialogParent, int dialogStyle, String dialogMsg, Runnable runnable,
							  long sleepTime, boolean doEventLoop, GuiLockIface gblLock) {
		_parent = dialogParent;
		_style = dialogStyle;
		_runnable = runnable;
		_dialogMsg = dialogMsg;
		_display = _parent.getDisplay();
		_sleepTime = sleepTime;
		_loop = doEventLoop;
		_done = false;
		_gblLock = gblLock;
	}
	
	/**
	 * Takes effect only when set before run(), which reads _loop once after starting the worker.
	 */
	public void setLoop(boolean val) {
		_loop = val;
	}
	
	public void run() {
		_done = false;
		Thread thread = Install.threadManager.createThread(new Runnable () {
			public void run() {
				try {
					if (_gblLock != null) {
						_gblLock.acquireLockWithWait();
					}

					_display.syncExec(new Runnable () {
						public void run() {	
							// No dialog is created for a disposed parent, so _pwd can stay null,
							// which the cleanup checks.
							if (_parent.isDisposed() == false  ) {
								boolean loop = false;
								_pwd = new WaitDialog(_parent);
								_pwd.open(_dialogMsg, loop, _style);
							}
						}
					});
		
					try {
						Thread.sleep(_sleepTime);
					} catch (InterruptedException e) { };
					
					_runnable.run();
				} finally {
					_display.syncExec(new Runnable () {
						public void run() {	
							try {
								if ( _pwd != null && !_pwd.getDialogShell().isDisposed()  ) {
									Guilog.out_println("LaunchWithProgress::syncExec:: before _pwd.close()");
									_pwd.close();
									Guilog.out_println("LaunchWithProgress::syncExec:: after _pwd.close()");
								}
							} finally {
								// Wakes a display sleeping in the loop below so that it rechecks
								// _done.
								_display.wake();
								Guilog.out_println("LaunchWithProgress::syncExec:: finally clause; after _display.wake()");
								if (_gblLock != null) {
									_gblLock.releaseLock();
								}
								Guilog.out_println("LaunchWithProgress::syncExec:: finally clause; after releaseLock()");
								_done = true;
								Guilog.out_println("LaunchWithProgress::syncExec:: finally clause; after _done = true");
							}
						}
					});
				}
			}
		});
		thread.start();
		Guilog.out_println("LaunchWithProgress:: started thread; _loop=="+_loop);
		if (_loop) {
			while (!_done) {
				if (!_display.readAndDispatch()) _display.sleep();
			}
		}
	}
}
