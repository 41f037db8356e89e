/*
 * Obtains and releases the shared transfer lock in Install.ftpLock, asking the user whether to
 * wait when the lock is busy. acquireLock records in _lockAcquired whether this instance now holds
 * the lock, and releaseLock acts only when that flag is set, so the two are called in pairs on the
 * same instance.
 */
package garsaZo;

import dialogues.AcceptDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.GuiBusyException;
import miraTro.Guilog;

import run.Install;

/**
 * Prompts the user to obtain the ftp lock before starting a z/OS file transfer.
 *
 */
public class FtpLockPrompt {

	private boolean _lockAcquired;
	private Shell _pShell;
	
	public FtpLockPrompt(Shell pShell_) {
		_pShell = pShell_;
	}

	public boolean acquireLock() {
		// The flag starts as true and is cleared only when the user declines to wait.
		_lockAcquired = true;
		boolean waitForLock = false;
		try {
			Install.ftpLock.acquireLock();
		} catch (GuiBusyException e) {
			String msg1 = "A file transfer is in progress or the last Send/Receive transfer log screen was not closed.";
			String msg2 = "Would you like to schedule this request to be initiated after the current one ends?";
			AcceptDialog acceptDialog = new AcceptDialog(_pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, msg1, msg2);
			acceptDialog.open();		
			// On Yes, acquireLockWithWait is called and the flag stays true.
			if ( acceptDialog.hitYes() ) {
				Guilog.out_println("FtpLockPrompt::acquireLock:: yes hit. call acquireLockWithWait()");
				Install.ftpLock.acquireLockWithWait();
			} else {
				Guilog.out_println("FtpLockPrompt::acquireLock:: no hit. do nothing.");
				_lockAcquired = false;
			}
		}
		if ( _lockAcquired ) {
			Guilog.out_println("FtpLockPrompt::acquireLock:: acquired ftp lock.");
		}
		return _lockAcquired;
	}

	public void releaseLock() {
		if ( _lockAcquired ) {
			Guilog.out_println("FtpLockPrompt::releaseLock:: releasing ftp lock.");
			// The flag is cleared before releasing, so a repeated releaseLock call does nothing.
			_lockAcquired = false;
			Install.ftpLock.releaseLock();
		}
	}
	
}
