/*
 * Runs a selection handler off the GUI thread. widgetSelected starts a worker thread from the
 * shared thread manager, and that worker calls doWidgetSelected. doWidgetSelected optionally takes
 * the gui lock and optionally disables the main shell. It then runs the subclass's run, either on
 * the worker or through syncExec on the display thread. A busy lock or a runtime exception is
 * shown in a dialog instead of propagating. Cleanup re-enables the shell if it was disabled and
 * releases the lock only if this call took it.
 */
package customListeners;

import mainShell.MainGui;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.TroubleWidget;

import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public abstract class LaunchSelectionListener implements SelectionListener {
	private boolean _doRunInSyncExec;
	private boolean _acquireLock;
	private boolean _disableGui;

	public LaunchSelectionListener() {
		this(false, false, false);
	}

	/**
	 * The one-argument form turns on both locking and GUI disabling; the no-argument form turns
	 * both off.
	 */
	public LaunchSelectionListener(boolean doRunInSyncExec) {
		this(doRunInSyncExec, true, true);
	}

	public LaunchSelectionListener(boolean doRunInSyncExec, boolean acquireLock, boolean disableGui) {
		_doRunInSyncExec = doRunInSyncExec;
		_acquireLock = acquireLock;
		_disableGui = disableGui;
	}

	/*
	 * doWidgetSelected
	 */
	public void doWidgetSelected(final SelectionEvent event) {
		// Created before the try so the finally block can ask whether the shell was really
		// disabled, even when acquireLock throws first.
		DisableJob disableJob = new DisableJob(Install.mainGui.shell);

		boolean lockAcquired = false;
		boolean refreshLockAcquired = false;
		try {
			if (_acquireLock) {
				Install.guiLock.acquireLock();
				lockAcquired = true;
			}

			// Disable Gui
			if (_disableGui) {
				// syncExec blocks this worker until the display thread has run the job. If
				// disabling failed, run is skipped, but the finally block still releases the lock.
				MainGui.display.syncExec(disableJob);
				if (disableJob.getFailed()) {
					TroubleWidget.open(disableJob.getMessage());
					return;
				}
			}
			
			if (_doRunInSyncExec) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						LaunchSelectionListener.this.run(event);
					}
				});
			}
			else {
				run(event);
			}

		} catch (GuiBusyException ex) {
			Guilog.out_println("LaunchSelectionListener::GuiBusyException:: lockAcquired=" + lockAcquired);
			String msg = Install.getDlgTitle("is busy using the project file tree.");
			msg += System.lineSeparator() + System.lineSeparator();
			msg += "The selected operation cannot be completed at this moment.";
			TroubleWidget.open(msg);
		} catch (RuntimeException ex) {
			String msg = "LaunchSelectionListener::RuntimeException caught" + System.lineSeparator() + System.lineSeparator();
			Guilog.out_println(msg + StackTrace.toString(ex));
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
		} finally {
			try {
				// Re-enabling follows what the job reports, not _disableGui, so a skipped or
				// failed disable leads to no enable call.
				if (disableJob.getDisabled()) {
					EnableJob enableJob = new EnableJob(Install.mainGui.shell);
					MainGui.display.syncExec(enableJob);
				}
			} finally {
				// The nested finally releases the lock even if re-enabling throws. lockAcquired
				// stays false when acquireLock itself threw, so a lock held elsewhere is never
				// released here.
				if (lockAcquired) {
					Install.guiLock.releaseLock();
				}			
			}
		}
	}

	/*
	 * doWidgetDefaultSelected
	 */
	public void doWidgetDefaultSelected(SelectionEvent event) {
		doWidgetSelected(event);
	}

	/**
	 * A default selection takes the same threaded path as a normal selection.
	 */
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}

	/*
	 * widgetSelected
	 */
	public void widgetSelected(final SelectionEvent event) {
		class Job implements Runnable {
			public void run() {
				doWidgetSelected(event);
			}
		}
		// Each selection gets its own thread, so the listener returns to the event loop at once.
		Thread launcher = Install.threadManager.createThread(new Job());
		launcher.start();
	}

	public abstract void run(SelectionEvent event);
}
