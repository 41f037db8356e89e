/*
 * Launches a selection handler on a worker thread from the thread manager. That thread optionally
 * takes the gui lock and optionally disables the main shell. It then runs the subclass's run,
 * either on itself or through syncExec on the display thread. When run returns normally and the
 * files panel reports its tree as modified, a project-folder-modified event is sent and the flag
 * is cleared. GuiBusyException and other runtime exceptions are shown in dialogs, while
 * ThreadBailoutException is only logged. Cleanup re-enables the shell if it was disabled and then
 * releases a lock this call took.
 */
package customListeners;

import mainShell.MainGui;
import mainShell.ThreadBailoutException;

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

public abstract class LaunchSelectionTreeModified implements SelectionListener {
	private boolean _doRunInSyncExec;
	private boolean _acquireLock;
	private boolean _disableGui;

	public LaunchSelectionTreeModified() {
		this(false, false, false);
	}

	/**
	 * The one-argument form turns on locking and disabling; the no-argument form turns both off.
	 */
	public LaunchSelectionTreeModified(boolean doRunInSyncExec) {
		this(doRunInSyncExec, true, true);
	}

	public LaunchSelectionTreeModified(boolean doRunInSyncExec, boolean acquireLock, boolean disableGui) {
		_doRunInSyncExec = doRunInSyncExec;
		_acquireLock = acquireLock;
		_disableGui = disableGui;
	}

	/*
	 * doWidgetSelected
	 */
	public void doWidgetSelected(final SelectionEvent event) {
		// Built before the try so the finally block can query it even when acquiring the lock
		// fails.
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
				MainGui.display.syncExec(disableJob);
				if (disableJob.getFailed()) {
					TroubleWidget.open(disableJob.getMessage());
					// Returning here skips run and the tree notification; the finally block still
					// releases the lock.
					return;
				}
			}

			// With syncExec, run executes on the display thread while this worker waits. Otherwise
			// run executes on the worker itself, where SWT widgets cannot be touched directly.
			if (_doRunInSyncExec) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						LaunchSelectionTreeModified.this.run(event);
					}
				});
			}
			else {
				run(event);
			}

			// Notify listeners if the project tree was changed
			if (Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified()) {
				Install.mainFilesPanel.sendProjectFolderModifiedEvent();
				Install.mainFilesPanel.setTreeModified(false);
			}
			
		} catch (GuiBusyException ex) {
			Guilog.out_println("LaunchSelectionTreeModified::GuiBusyException:: lockAcquired=" + lockAcquired);
			String msg = Install.getDlgTitle("is busy using the project file tree.");
			msg += System.lineSeparator() + System.lineSeparator();
			msg += "The selected operation cannot be completed at this moment.";
			TroubleWidget.open(msg);
		} catch (ThreadBailoutException ex) { 
			String msg = "LaunchSelectionTreeModified::ThreadBailoutException caught" + System.lineSeparator() + System.lineSeparator();
			Guilog.out_println(msg + StackTrace.toString(ex) );
		} catch (RuntimeException ex) {
			String msg = "LaunchSelectionTreeModified::RuntimeException caught" + System.lineSeparator() + System.lineSeparator();
			Guilog.out_println(msg + StackTrace.toString(ex) );
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
		} finally {
			try {
				// Re-enabling depends on what the disable job reports, so a failed or skipped
				// disable triggers no enable call.
				if (disableJob.getDisabled()) {
					EnableJob enableJob = new EnableJob(Install.mainGui.shell);
					MainGui.display.syncExec(enableJob);
				}
			} finally {
				// Released in a nested finally so a failure while re-enabling cannot leave the
				// lock held.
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
		// Each selection runs on its own thread, so the widget's event handling returns at once.
		Thread launcher = Install.threadManager.createThread(new Job());
		launcher.start();
	}

	public abstract void run(SelectionEvent event);
}
