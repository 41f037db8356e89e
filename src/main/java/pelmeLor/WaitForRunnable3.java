/*
 * Runs a task on a worker thread while the parent's controls are disabled, a wait cursor is shown
 * and a BusyIndicator with the given message runs, and returns only after the task ends. The
 * worker stops the indicator first, then on the display thread re-enables the controls and resets
 * the cursor, unless the controller is disposed. It then sets _done and wakes the display, ending
 * the event loop in run(), which must be called on the display thread.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.Install;

public class WaitForRunnable3 implements Runnable {
	PelmeLor _controller;
	Shell _parent;
	Display _display;
	Runnable _runnable;
	boolean _done;
	String _msg;
	
	public WaitForRunnable3(PelmeLor control, Shell dialogParent, String msg, Runnable runnable) {
		_controller = control;
		_parent = dialogParent;
		_display = _parent.getDisplay();
		_runnable = runnable;
		_done = false;
		_msg = msg;
	}

	@Override
	public void run() {
		PelmeLor.setEnabledAll(_parent, false);
		_controller.setWaitCursor(_parent, true);
		_done = false;
		BusyIndicator busyInd = new BusyIndicator(_controller, 200, _msg);
		busyInd.start();
		Thread thread = Install.threadManager.createThread(new Runnable() {
			@Override
			public void run() {
				try {Thread.sleep(0);} catch(InterruptedException e) {}
				try {_runnable.run();}
				finally {
					// The indicator is stopped from the worker thread, before the UI restore is
					// queued.
					busyInd.stopIndicator();
					_display.syncExec(new Runnable() {
						public void run() {
							try {
								// A disposed controller skips the restore, but _done is still set
								// in finally so run() returns.
								if(!_controller.isDisposed()) {
									PelmeLor.setEnabledAll(_parent, true);
									_controller.setWaitCursor(_parent, false);
								}
							}
							finally {_display.wake();
							_done = true;
							}
						}
					});
				}
			}
		});
		thread.start();
		while(!_done) {
			if( !_display.readAndDispatch() )
				_display.sleep();
		}
				 
		
	}

	
	
}
