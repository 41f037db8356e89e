/*
 * Runs a task on a worker thread while the given SWT composites are disabled and show a wait
 * cursor, optionally holding a global GUI lock. The worker takes the lock, disables the widgets
 * through syncExec, pauses, runs the task, and in a finally block restores the widgets, frees the
 * cursor, releases the lock and sets _done. When the loop flag is set, run() keeps dispatching UI
 * events on the calling thread until _done is set. SWT allows readAndDispatch only on the
 * display's own thread.
 */
package miraTro;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.StatusWidget;

import pelmeLor.CursorResource;

import swtUtil.DisableComposite;

public class LaunchWithFeedback implements Runnable {
	private Composite _composite;
	private ArrayList<Composite> _compList;
	private Display _display;
	private Runnable _runnable;
	/**
	 * Set by the worker's cleanup and read by the dispatch loop in run().
	 */
	private volatile boolean _done; 
	private long _sleepTime;
	private boolean _loop;
	private boolean _shellForceActive;
	private boolean _waitForLock;
	/**
	 * Set only after the acquire call returns, so a GuiBusyException thrown while acquiring leaves
	 * it false and the cleanup skips releaseLock.
	 */
	private boolean _lockAcquired;
	
	private CursorResource _waitCursor;
	private GuiLockIface _gblLock;
	
	public LaunchWithFeedback(Composite comp, Runnable runnable, long sleepTime) {
		this(comp, null, runnable, sleepTime, true, false, null);
	}
	public LaunchWithFeedback(Composite comp, Runnable runnable, long sleepTime, boolean doEventLoop, GuiLockIface gblLock) {
		this(comp, null, runnable, sleepTime, doEventLoop, false, gblLock);
	}
	public LaunchWithFeedback(ArrayList<Composite> compList, Runnable runnable, long sleepTime, boolean doEventLoop, GuiLockIface gblLock) {
		this(null, compList, runnable, sleepTime, doEventLoop, false, gblLock);
	}
	
	/**
	 * With no list, comp becomes the only entry. With a list, its first entry supplies the display
	 * and shell, so an empty list throws. Every public constructor passes false for forceActive.
	 */
	private LaunchWithFeedback(Composite comp, ArrayList<Composite> compList, Runnable runnable, long sleepTime, boolean doEventLoop, boolean forceActive, GuiLockIface gblLock) {
		if (compList == null) {
			_compList = new ArrayList<Composite>(1);
			_compList.add(comp);
			_composite = comp;	
		} else {
			_compList = compList;
			_composite = compList.get(0);
		}
		
		_display = _composite.getDisplay();
		_runnable = runnable;
		_done = false;
		_sleepTime = sleepTime;
		_loop = doEventLoop;
		_shellForceActive = forceActive;
		_gblLock = gblLock;
		_waitForLock = true;
		_lockAcquired = false;
	}
	
	public void setWaitForLock(boolean value) {
		this._waitForLock = value;
	}
	
	public void run() {
		_done = false;
		
		Thread thread = Install.threadManager.createThread(new Runnable () {
			public void run() {
				try {
					_lockAcquired = false;
					if (_gblLock != null) {
						if (_waitForLock) {
							// The default of true blocks until the lock is free;
							// setWaitForLock(false) switches to acquireLock instead.
							_gblLock.acquireLockWithWait();
						} else {
							_gblLock.acquireLock();
						}
						_lockAcquired = true;
					}
					_display.syncExec(new Runnable () {
						public void run() {	
							_waitCursor = new CursorResource(_display, SWT.CURSOR_WAIT);
							for (Composite composite : _compList) {
								if (!composite.isDisposed()) {
									DisableComposite.setEnabledAll(composite, false);
									setWaitCursor(composite,true);
								}
							}
						}
					});
					try {
						// The short pause before the task starts lets the UI repaint; an interrupt
						// only ends the pause early.
						Thread.sleep(_sleepTime);
					} catch (InterruptedException e) { };
					
					_runnable.run();
				
				} catch (GuiBusyException e) {
					String msg = "IMU Explorer is busy with another task.  Please try again.";
					StatusWidget.open("IMU Explorer is busy with another task.  Please try again.");
				} finally {
					_display.syncExec(new Runnable () {
						public void run() {
							try {
								for (Composite composite : _compList) {
									if (!composite.isDisposed()) {
										DisableComposite.setEnabledAll(composite, true);
										setWaitCursor(composite,false);
									}
								}
								if (!_composite.isDisposed()) {
									Shell pShell = _composite.getShell();
									if ( (!pShell.isDisposed()) && (_shellForceActive==true) ) {
										pShell.forceActive();
									}
								}
							} finally {
								if (_waitCursor != null) {
									_waitCursor.dispose();
								}
								// Wakes a display that is sleeping in the loop below so that it
								// rechecks _done.
								_display.wake();
								if ( (_gblLock != null) && (_lockAcquired == true) ) {
									_gblLock.releaseLock();
								}
								_done = true;
							}
						}
					});
				}
			}
		});
		thread.start();
		if (_loop) {
			while (!_done) {
				if (!_display.readAndDispatch()) _display.sleep();
			}
		}
	} // end run
	
	private void setWaitCursor(Composite composite, boolean flag) {
		if (flag == true) {
			DisableComposite.setCursorAll(composite, _waitCursor.getResource());	
		} else {
			DisableComposite.setCursorAll(composite, null);
		}
	}
}
