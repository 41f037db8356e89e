/*
 * Holds the per-event work for a selection listener bound to a JobLoop, which is the shared
 * Install.jobLoop unless one is passed in. doWidgetSelected optionally takes the gui lock and
 * always disables the main shell. It then runs the subclass's run directly or via syncExec. If the
 * files panel's tree changed, it sends a project-folder-modified event. Failures are reported in
 * dialogs. Cleanup re-enables the shell if it was disabled and releases a lock only if this call
 * took it.
 */
package customListeners;

import torveVia.JobLoop;
import torveVia.QueSelectionListener;

import mainShell.MainGui;

import org.eclipse.swt.events.SelectionEvent;

import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.TroubleWidget;

import pelmeLor.SysErrDialog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public abstract class QueSelectionTreeModified extends QueSelectionListener {
	private boolean _doRunInSyncExec;
	private boolean _acquireLock;

	/**
	 * Constructors default to running run without syncExec, taking the lock, and using the shared
	 * Install.jobLoop.
	 */
	public QueSelectionTreeModified() {
		this(false, true, Install.jobLoop);
	}

	public QueSelectionTreeModified(JobLoop jobLoop_) {
		this(false, true, jobLoop_);
	}

	/**
	 * The single boolean chooses syncExec only; locking stays on.
	 */
	public QueSelectionTreeModified(boolean val) {
		this(val, true, Install.jobLoop);
	}

	public QueSelectionTreeModified(boolean doRunInSyncExec, boolean acquireLock) {
		this(doRunInSyncExec, acquireLock, Install.jobLoop);
	}

	public QueSelectionTreeModified(boolean doRunInSyncExec, boolean acquireLock, JobLoop jobLoop_) {
		super(jobLoop_);
		_doRunInSyncExec = doRunInSyncExec;
		_acquireLock = acquireLock;
	}

	/*
	 * doWidgetSelected
	 */
	public void doWidgetSelected(final SelectionEvent event) {
		// Created before the try so the finally block can check it even when locking fails.
		DisableJob disableJob = new DisableJob(Install.mainGui.shell);

		boolean lockAcquired = false;
		boolean refreshLockAcquired = false;
		try {
			if (_acquireLock) {
				Install.guiLock.acquireLock();
				lockAcquired = true;
			}

			// Disable Gui
			MainGui.display.syncExec(disableJob);
			// No flag controls disabling here. A failure shows its message and skips run, while
			// the finally block still releases the lock.
			if (disableJob.getFailed()) {
				TroubleWidget.open(disableJob.getMessage());
				return;
			}
			
			// With syncExec, run executes on the display thread while this thread waits; otherwise
			// it executes on the calling thread.
			if (_doRunInSyncExec) {
				MainGui.display.syncExec(new Runnable() {
					public void run() {
						QueSelectionTreeModified.this.run(event);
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
			Guilog.out_println("QueSelectionTreeModified::GuiBusyException:: lockAcquired=" + lockAcquired);
			String msg = Install.getDlgTitle("is busy using the project file tree.");
			msg += System.lineSeparator() + System.lineSeparator();
			msg += "The selected operation cannot be completed at this moment.";
			TroubleWidget.open(msg);
		} catch (RuntimeException ex) {
			String msg = "QueSelectionTreeModified::RuntimeException caught" + System.lineSeparator() + System.lineSeparator();
			Guilog.out_println(msg + StackTrace.toString(ex) );
			SysErrDialog eDialog = new SysErrDialog(ex);
			eDialog.open(msg);
		} finally {
			try {
				// Enable only when the job reports that it disabled the shell.
				if (disableJob.getDisabled()) {
					EnableJob enableJob = new EnableJob(Install.mainGui.shell);
					MainGui.display.syncExec(enableJob);
				}
			} finally {
				// The nested finally guarantees the lock release even if re-enabling throws.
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

	public abstract void run(SelectionEvent event);
}
