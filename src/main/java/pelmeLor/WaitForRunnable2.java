/*
 * Runs a task on a worker thread while the display thread keeps dispatching events, optionally
 * showing a wait cursor on the parent, and returns only when the task has finished. The worker's
 * finally step runs on the display thread through syncExec: it restores the arrow cursor, sets
 * _done and wakes the display so the loop in run() re-checks the flag. run() must be called on the
 * parent's display thread.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.CursorShape;
import run.Install;

public class WaitForRunnable2 implements Runnable {
	Shell _parent;
	Display _display;
	Runnable _runnable;
	boolean _done;
	boolean _showWait;
	
	public WaitForRunnable2(Shell dialogParent, Runnable runnable) {
		this(dialogParent, runnable, true);
	}
	public WaitForRunnable2(Shell dialogParent, Runnable runnable, boolean showWait) {
		_parent = dialogParent;
		_display = _parent.getDisplay();
		_runnable = runnable;
		_done = false;
		_showWait = showWait;
	}

	@Override
	public void run() {
		if(_showWait)
			_parent.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		_done = false;
				
		Thread thread = Install.threadManager.createThread(new Runnable() {
			@Override
			public void run() {
				try {Thread.sleep(0);} catch(InterruptedException e) {}
				try {_runnable.run();}
				finally {
					_display.syncExec(new Runnable() {
						public void run() {
							try {
								if(_showWait)
									if(!_parent.isDisposed())
										_parent.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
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
		// Pumps events until the worker's syncExec step sets _done; the wake above keeps sleep
		// from blocking after that.
		while(!_done) {
			if( !_display.readAndDispatch() )
				_display.sleep();
		}
				 
		
	}

	
	
}
