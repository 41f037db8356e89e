/*
 * Runs one FTP job behind a progress dialog while holding a shared FTP lock, and reports the
 * result as a boolean, stored flags and a stored exception. run goes through open, which takes the
 * lock, shows the dialog and may check or re-establish the connection (verifyClientFTP when the
 * JES flag is set, otherwise wakeUpConnection). It then calls iterate, which hands the dialog to
 * the static run, and ends in close. The static run executes the job and turns each failure type
 * into a finished message and a recorded exception; iterate rethrows stopped and cancelled
 * transfers as CancelException and all others as FtpException. close decides whether the dialog
 * closes after a delay or waits for the user, then releases the lock; _successFlag, _openFlag and
 * _lockAcquired carry state between these steps, so open must come before iterate and close after
 * it.
 */
package garsaZo;

import melleRo.FtpException;
import melleRo.TransferCancelled;
import melleRo.TransferInfoMsg;
import melleRo.TransferStopped;

import dialogues.AcceptDialog;
import dialogues.ConfirmDialog;
import dialogues.ConnectDialogFTP;
import dialogues.DialogBase;
import dialogues.TransferDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.Util;

import run.Install;
import run.ParseEztString;

import pelmeLor.SysErrDialog;

/**
 * Wraps a TransferDialog built at construction and forwards most setters and updates to it; its
 * own fields hold the messages, flags and delays that open, run and close read.
 */
public class FtpTransferSimple extends DialogBase {
	/**
	 * Prefix for every log line written by this class.
	 */
	private final static String _classStr = "FtpTransferSimple";

	/**
	 * Passed to the TransferDialog constructor only; setEnableStop and getEnableStop later act on
	 * the dialog, not on this field.
	 */
	private boolean _enableStop;
	private FtpRunnable _ftpCommJob;

	private TransferDialog _trDialog;
	private String _finishedMsg;
	private String _failedMsg;
	private String _initStatusMsg;
	private String _finalStatusMsg;
	private String _initProgressMsg;
	private String _initProgress;
	private String _finalProgress;

	/**
	 * Written only on failure paths, so after a successful transfer it can still hold an earlier
	 * failure.
	 */
	private Exception _ftpException;
	/**
	 * Result of the latest step, and also the switch in close: true takes the closing path, false
	 * keeps the dialog up for the user when the lock is held.
	 */
	private boolean _successFlag;
	/**
	 * True while this instance holds Install.ftpLock; releaseLock checks it, so repeated
	 * releaseLock calls release the lock at most once.
	 */
	private boolean _lockAcquired;
	private boolean _autoClose;
	private boolean _transferStopped;
	private boolean _transferCancelled;
	/**
	 * Set once the dialog is shown by open or acquireLock; open returns early while it is true,
	 * and close always clears it.
	 */
	private boolean _openFlag;
	/**
	 * Together with _fullPath, picks the connection check in open(ftpDialog, doWakeUp):
	 * verifyClientFTP(fullPath) when true, wakeUpConnection otherwise.
	 */
	private boolean _jesFlag=false;
	private String _fullPath=null;
	/**
	 * Kept in step with the dialog's own flag, which is what close and the static run actually
	 * read.
	 */
	private boolean _inhibitNotFoundMessage=false;

	private final static String _userCancelMsg = "File transfer cancelled by user.";
	private final static String _userStopMsg = "File transfer stopped by user.";

	/**
	 * Passed to TransferDialog.closeDialog whenever close shuts the dialog without waiting for the
	 * user.
	 */
	private int _closeDelay;
	/**
	 * Milliseconds slept by open before the connection check, since it is handed straight to
	 * Thread.sleep.
	 */
	private int _openDelay;

	public FtpTransferSimple(Shell pShell, int style, String title) {
		this(pShell, style, title, false, null);
	}

	public FtpTransferSimple(Shell pShell, int style, String title,
			FtpRunnable ftpCommJob) {
		this(pShell, style, title, false, ftpCommJob);
	}

	/**
	 * A style of 0 is replaced with a modal trimmed dialog. The transfer dialog is created here
	 * with an empty title but stays hidden until open or acquireLock shows it with getText().
	 * Defaults: auto close on, no final progress text, delays from the reset methods.
	 */
	public FtpTransferSimple(Shell pShell, int style, String title,
			boolean enableStop, FtpRunnable ftpCommJob) {
		super(pShell, style);
		if (style == 0) {
			// No style given: use a modal dialog style.
			setStyle(SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		}

		_enableStop = enableStop;
		_ftpCommJob = ftpCommJob;
		setText(title);
		_trDialog = new TransferDialog(getParent().getDisplay(), getParent(),
				SWT.SHELL_TRIM, "", 1,
				_enableStop);
		_trDialog.setUseBeep(true);
		_initStatusMsg = "";
		_initProgressMsg = "Transmitted bytes:";
		_initProgress ="";
		_finalProgress = null;
		_finishedMsg = "Transfer completed.";
		_failedMsg = "An error occurred. The transfer did not complete.";
		_successFlag = false;
		_autoClose = true;
		_openFlag = false;
		resetCloseDelay();
		resetOpenDelay();
	}

	/**
	 * Changes only the dialog; _enableStop keeps its constructor value.
	 */
	public void setEnableStop(boolean value) {
		_trDialog.setEnableStop(value);
	}

	public boolean getEnableStop() {
		return _trDialog.getEnableStop();
	}

	public void setFtpRunnable(FtpRunnable value) {
		_ftpCommJob = value;
	}

	public void setUpdateInterval(int value) {
		_trDialog.setUpdateInterval(value);
	}

	public void setFinishedMsg(String value) {
		_finishedMsg = value;
	}

	public void setInitStatusMsg(String value) {
		_initStatusMsg = value;
	}

	public void setFinalStatusMsg(String value) {
		_finalStatusMsg = value;
	}

	public void setInitProgressMsg(String value) {
		_initProgressMsg = value;
	}

	public void setInitProgress(String value) {
		_initProgress = value;
	}

	public void setFinalProgress(String value) {
		_finalProgress = value;
	}

	public void setFailedMsg(String value) {
		_failedMsg = value;
	}

	public Exception getFtpException() {
		return _ftpException;
	}

	private void setFtpException(Exception value) {
		_ftpException = value;
	}

	public void setAutoClose(boolean value) {
		_autoClose = value;
	}

	public void setTransferStopped(boolean value) {
		_transferStopped = value;
	}

	public void setTransferCancelled(boolean value) {
		_transferCancelled = value;
	}

	public boolean getTransferStopped() {
		return _transferStopped;
	}

	public boolean getTransferCancelled() {
		return _transferCancelled;
	}

	public void setSuccessFlag(boolean value) {
		_successFlag = value;
	}

	public boolean getSuccessFlag() {
		return _successFlag;
	}

	public boolean getOpenFlag() {
		return _openFlag;
	}

	public static String getUserCancelMsg() {
		return _userCancelMsg;
	}

	public static String getUserStopMsg() {
		return _userStopMsg;
	}

	public void setStopFlag(boolean value) {
		_trDialog.setStopFlag(value);
	}

	public String getFinishedMsg() {
		return _finishedMsg;
	}

	public void setCloseDelay(int value) {
		_closeDelay = value;
	}

	public void resetCloseDelay() {
		_closeDelay = 300;
	}

	public void setOpenDelay(int value) {
		_openDelay = value;
	}

	public void resetOpenDelay() {
		_openDelay = 1000; // 1 second
	}

	public void resumeProgressBar() {
		_trDialog.resumeProgressBar();
	}

	/**
	 * The no-argument and one-argument overloads pass !_successFlag as keepOpen. For example, with
	 * _successFlag false, setFinished("Done") gives keepOpen true, _successFlag stays false, and
	 * close later waits for the user if the lock is held.
	 */
	public void setFinished() {
		setFinished(_finishedMsg, !_successFlag);
	}

	public void setFinished(boolean useBeep) {
		setFinished(_finishedMsg, !_successFlag, useBeep);
	}

	public void setFinished(String value) {
		setFinished(value, !_successFlag);
	}

	/**
	 * keepOpen is stored inverted in _successFlag, so it decides which branch close takes.
	 */
	public void setFinished(String value, boolean keepOpen) {
		_successFlag = !keepOpen;
		_trDialog.setFinished(value);
	}

	public void setFinished(String value, boolean keepOpen, boolean useBeep) {
		_successFlag = !keepOpen;
		_trDialog.setFinished(value, useBeep);
	}

	public void enableStop(boolean value) {
		_trDialog.enableStop(value);
	}

	public void updateStatus(String value) {
		_trDialog.updateStatus(value);
	}

	public void updateProgress(String msg, String value) {
		_trDialog.updateProgress(msg, value);
	}

	public void updateProgress(int value) {
		_trDialog.updateProgress(value);
	}

	public void updateProgressMsg(String msg) {
		_trDialog.updateProgressMsg(msg);
	}

	@Override
	public void setUseBeep(boolean value) {
		_trDialog.setUseBeep(value);
	}

	public boolean getStopFlag() {
		return _trDialog.getStopFlag();
	}

	/**
	 * syncExec blocks the calling thread until the UI thread has run the beep.
	 */
	public void beepDisplay() {
		MainGui.display.syncExec(new Runnable() {
			public void run() {
				MainGui.display.beep();
			}
		});
	}

	public void setJesFlag(boolean value) {
		_jesFlag= value;
	}

	public void setJesNodePath(String value) {
		_fullPath = value;
	}

	/**
	 * The dialog may be null only during construction; otherwise the value goes to the dialog,
	 * where close reads it to shut a failed transfer without waiting.
	 */
	public void setInhibitNotFoundMsg(boolean value) {
		_inhibitNotFoundMessage = value;
		if (_trDialog != null) {
			_trDialog.setInhibitNotFound(_inhibitNotFoundMessage);
		}
	}

	public boolean getInhibitNotFoundMsg() {
		return _inhibitNotFoundMessage;
	}

	public TransferDialog getTransferDIalog() {
		return _trDialog;
	}

	/**
	 * Same as run(true), so the connection is always checked first.
	 */
	public boolean run() throws CancelException, FtpException {
		final String prefixStr = _classStr + "::run:: ";
		Guilog.out_println(prefixStr + "A ENTER");
		return run(true);
	}

	/**
	 * Opens, runs the job and writes the final status and progress texts only when the job
	 * succeeded. close sits in finally, so the dialog is settled and the lock released even when
	 * open or iterate throws; those exceptions then propagate to the caller.
	 */
	public boolean run(boolean doWakeUp) throws CancelException, FtpException {
		final String prefixStr = _classStr + "::run:: ";
		Guilog.out_println(prefixStr + "B ENTER doWakeUp=" + doWakeUp);
		long startTimeMs = System.currentTimeMillis();
		try {
			_successFlag = open(Install.getFtpDialog(), doWakeUp);
			// An unsuccessful open still passes through the finally block and thus through close.
			if (!_successFlag)
				return _successFlag;

			_successFlag = iterate(_ftpCommJob);
			if (_successFlag) {
				Guilog.out_println(prefixStr + _finishedMsg);
				if (_finalStatusMsg != null)
					_trDialog.updateStatus(_finalStatusMsg);
				if (_finalProgress != null)
					_trDialog.updateProgress(_finalProgress);
				boolean useBeep = false;
				// The second argument is the beep switch, so the success message appears silently.
				_trDialog.setFinished(_finishedMsg, false);
			}
		} finally {
			close();
		}
		// The timing is logged only when no exception escaped the try block.
		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println(prefixStr + "time to complete=" + (endTimeMs - startTimeMs));
		Guilog.out_println(prefixStr + "EXIT");
		return _successFlag;
	}

	public void setVisible(boolean value) {
		_trDialog.setVisible(value, false);
	}

	public void setVisible(boolean value, boolean doBeep) {
		_trDialog.setVisible(value, doBeep);
	}

	/**
	 * Uses the transfer dialog's shell as parent when it exists, so prompts appear over it. On
	 * failure it tells a user cancel apart from any other failure; both record the exception and
	 * mark the dialog finished before throwing. On success _successFlag is returned unchanged,
	 * normally true from acquireLock.
	 */
	public boolean wakeUpConnection(ConnectDialogFTP ftpDialog)
			throws CancelException, FtpException {
		final String prefixStr = _classStr + "::wakeUpConnection:: ";
		Guilog.out_println(prefixStr + "ENTER");
		long startTimeMs = System.currentTimeMillis();
		Shell pShell;
		if (_trDialog.getDialogShell() != null)
			pShell = _trDialog.getDialogShell();
		else
			pShell = getParent();
		if (!ftpDialog.wakeUpConnection(pShell)) {
			Guilog.out_println(prefixStr + "failed to wakeUpConnection");
			if (ftpDialog.getCancelSelected()) {
				_successFlag = false;
				String msg = getUserCancelMsg();
				Guilog.out_println(prefixStr + msg);
				CancelException cancelEx = new CancelException(msg);
				setFtpException(cancelEx);
				_trDialog.setFinished(msg);
				throw cancelEx;
			} else {
				_successFlag = false;
				String msg = "Establishing FTP connection failed";
				Guilog.out_println(prefixStr + "Establishing FTP connection failed");
				FtpException failEx = new FtpException("Establishing FTP connection failed");
				setFtpException(failEx);
				_trDialog.setFinished("Establishing FTP connection failed");
				throw failEx;
			}
		}

		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println(prefixStr + "time to complete="
				+ (endTimeMs - startTimeMs));
		Guilog.out_println(prefixStr + "_successFlag==" + _successFlag);
		Guilog.out_println(prefixStr + "EXIT");
		return _successFlag;
	}

	public boolean open(ConnectDialogFTP ftpDialog) throws CancelException,
	FtpException {
		return open(ftpDialog, true);
	}

	public boolean open(ConnectDialogFTP ftpDialog, boolean doWakeUp)
			throws CancelException, FtpException {
		return open(ftpDialog, doWakeUp,_jesFlag, _fullPath);
	}

	/**
	 * While already open it only shows the dialog again and returns the previous result. Otherwise
	 * it takes the lock, throwing FtpException if the user declines to wait, then shows the
	 * dialog. With doWakeUp it also checks the connection; without it, it goes straight to the
	 * initial status texts.
	 */
	public boolean open(ConnectDialogFTP ftpDialog, boolean doWakeUp,boolean jesFlag, String fullPath)
			throws CancelException, FtpException {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER _openFlag=" + _openFlag + " jesFlag=" +jesFlag + " doWakeUp="
				+ doWakeUp + " fullPath=" + fullPath);
		long startTimeMs = System.currentTimeMillis();

		if (_openFlag) {
			Guilog.out_println(prefixStr + "_openFlag == true;");
			Guilog.out_println(prefixStr + "_successFlag == " + _successFlag);
			setVisible(true);
			return _successFlag;
		}

		// acquireLock may already show the dialog and set _openFlag when the user chooses to wait;
		// the !_openFlag checks below then skip showing it again.
		_successFlag = acquireLock();
		if (!_successFlag) {
			Guilog.out_println(prefixStr + "Did not acquire lock; _successFlag=="
					+ _successFlag);
			String msg = "FTP lock was not obtained.";
			FtpException ex0 = new FtpException("FTP lock was not obtained.");
			setFtpException(ex0);
			throw ex0;
		}

		if (doWakeUp) {
			if (!_openFlag) {
				Guilog.out_println(prefixStr + "call _trDialog.open()");
				// A disposed or never-created shell needs a fresh open; a live one is just made
				// visible again.
				if (_trDialog.getDialogShell() == null
						|| _trDialog.getDialogShell().isDisposed()) {
					_trDialog.open(getText());
				} else {
					_trDialog.setVisible(true);
				}
				Guilog.out_println(prefixStr + " openFlag set to true?");
				_openFlag = true;
			}
			_trDialog.updateStatus("Checking FTP connection.");
			_trDialog.updateProgress("", "");
			try {
				// An interrupt only shortens the pause; the check below still runs.
				Thread.sleep(_openDelay);
			} catch (java.lang.InterruptedException ex) {
			}

			try {
				if(jesFlag){
					verifyClientFTP(fullPath);
				}else{
					wakeUpConnection(ftpDialog);
				}
			}
			catch (CancelException ex) {
				// Each failure hides the dialog, clears _openFlag and releases the lock, with the
				// release in an inner finally so it happens even if dispose throws. The later
				// close in run then finds _openFlag false and _lockAcquired false and does nothing
				// further.
				try {
					_openFlag = false;
					_trDialog.dispose();
				} finally {
					releaseLock();
				}
				throw ex;
			} catch (FtpException ex) {
				try {
					_openFlag = false;
					_trDialog.dispose();
				} finally {
					releaseLock();
				}
				throw ex;
			} catch (RuntimeException ex) {
				try {
					_openFlag = false;
					_trDialog.dispose();
				} finally {
					releaseLock();
				}
				throw ex;
			}
		} else {
			if (!_openFlag) {
				Guilog.out_println(prefixStr + "_openFlag==false; call _trDialog.open()");
				if (_trDialog.getDialogShell() == null
						|| _trDialog.getDialogShell().isDisposed()) {
					_trDialog.open(getText());
				} else {
					_trDialog.setVisible(true);
				}
				_openFlag = true;
			}
		}

		// Both branches end here, replacing the "Checking" texts with the caller's initial status
		// and progress.
		_trDialog.updateStatus(_initStatusMsg);
		_trDialog.updateProgress(_initProgressMsg, _initProgress);
		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println(prefixStr + "time to complete="
				+ (endTimeMs - startTimeMs));
		Guilog.out_println(prefixStr + "_successFlag==" + _successFlag);
		Guilog.out_println("EXIT");
		return _successFlag;
	}

	/**
	 * The flag is set before trying, so it stays true when acquireLock returns normally. A
	 * GuiBusyException means the lock is held elsewhere: the user chooses between waiting, which
	 * shows the dialog and blocks, and giving up, which returns false.
	 */
	public boolean acquireLock() {
		final String prefixStr = _classStr + "::acquireLock:: ";

		_lockAcquired = true;
		boolean waitForLock = false;
		try {
			Install.ftpLock.acquireLock();
		} catch (GuiBusyException ex) {
			Shell pShell;
			if (_trDialog.getDialogShell() != null)
				pShell = _trDialog.getDialogShell();
			else
				pShell = getParent();

			// Lock is busy: ask whether to wait for the current transfer to end.
			AcceptDialog acceptDialog = new AcceptDialog(pShell,
					SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
					"A file transfer is in progress or the last Send/Receive transfer log screen was not closed.",
					"Would you like to schedule this request to be initiated after the current one ends?");
			acceptDialog.open();
			if (acceptDialog.hitYes()) {
				if (_trDialog.getDialogShell() == null
						|| _trDialog.getDialogShell().isDisposed()) {
					_trDialog.open(getText());
				} else {
					_trDialog.setVisible(true);
				}
				_openFlag = true;
				_trDialog.updateStatus("Waiting for another thread to finish using FTP.");
				_trDialog.updateProgress("", "");
				Guilog.out_println(prefixStr + "call Install.ftpLock.acquireLockWithWait()");
				// Blocks the calling thread until the lock is free; the dialog text above tells
				// the user why.
				Install.ftpLock.acquireLockWithWait();
				Guilog.out_println(prefixStr + "return from Install.ftpLock.acquireLockWithWait()");
			}else {
				_lockAcquired = false;
			}
		}

		if (_lockAcquired) {
			Guilog.out_println(prefixStr + "acquired ftp lock.");
		} else {
			Guilog.out_println(prefixStr + "did not acquire ftp lock.");
		}

		return _lockAcquired;
	}

	/**
	 * The flag is cleared before the release, and the release runs in finally so a failing log
	 * call cannot skip it.
	 */
	public void releaseLock() {
		if (_lockAcquired) {
			try {
				Guilog.out_println(_classStr + "::releaseLock:: releaseing ftp lock");
			} finally {
				_lockAcquired = false;
				Install.ftpLock.releaseLock();
			}
		}
	}

	/**
	 * Clears the stop and cancel flags, then runs the job through the static run, which reports
	 * its exception through a one-element array. TransferStopped sets the stopped flag and
	 * TransferCancelled sets the cancelled flag; both become CancelException with the original as
	 * cause. Any other failure, including the "Unknown FTP Error" built for a job that reports
	 * getFailed, is wrapped in a new FtpException.
	 */
	public boolean iterate(FtpRunnable ftpCommJob) throws CancelException,
	FtpException {
		setTransferStopped(false);
		setTransferCancelled(false);
		final Exception ftpException[] = new Exception[1];

		_trDialog.updateStatus(_initStatusMsg);
		_trDialog.updateProgressMsg(_initProgressMsg);
		_trDialog.updateProgress(_initProgress);
		_successFlag = run(ftpCommJob, _trDialog, _failedMsg, ftpException);
		if (!_successFlag) {
			setFtpException(ftpException[0]);
			if (ftpException[0] instanceof TransferStopped) {
				_successFlag = false;
				setTransferStopped(true);
				throw new CancelException(_ftpException.getMessage(),
						_ftpException);
			} else if (ftpException[0] instanceof TransferCancelled) {
				setTransferCancelled(true);
				throw new CancelException(_ftpException.getMessage(),
						_ftpException);
			} else {
				throw new FtpException(_ftpException.getMessage(), _ftpException);
			}
		}

		return _successFlag;
	}

	/**
	 * Does nothing to the dialog unless it was opened. Success enables closing and then either
	 * closes after _closeDelay (auto close) or waits for the user. Failure without the lock closes
	 * after the delay. Failure with the lock either closes quietly, when the dialog inhibits
	 * not-found messages, or shows the dialog and waits until the user closes it.
	 */
	public void close() {
		final String prefixStr = _classStr + "::close:: ";
		long startTimeMs = 0;
		try {
			Guilog.out_println("FtpTransferSimple::close:: ENTER");
			Guilog.out_println("FtpTransferSimple::close:: _successFlag=" + _successFlag);
			Guilog.out_println("FtpTransferSimple::close:: _openFlag=" + _openFlag);
			// Returning here still runs the finally block, so the lock is released even when the
			// dialog was never opened.
			if (!_openFlag)
				return;
			startTimeMs = System.currentTimeMillis();
			if (_successFlag) {
				_trDialog.enableClose(true);
				if (_autoClose) {
					_trDialog.closeDialog(_closeDelay);
				} else {
					Guilog.out_println("FtpTransferSimple::close:: (1) calling waitUntilClosed()");
					_trDialog.setVisible(true);
					_trDialog.waitUntilClosed();
				}
			} else {
				if (!_lockAcquired) {
					Guilog.out_println("FtpTransferSimple::close:: _lockAcquired==false; call closeDialog(750)");
					_trDialog.enableClose(true);
					_trDialog.closeDialog(_closeDelay);
				} else {
					Guilog.out_println("FtpTransferSimple::close:: (2) calling waitUntilClosed()");
					// With the inhibit flag set, a failed transfer is hidden and closed rather
					// than left on screen for the user.
					if (_trDialog.getInhibitNotFound()) {
						_trDialog.setVisible(false);
						_trDialog.enableClose(true);
						_trDialog.closeDialog(_closeDelay);
						Guilog.out_println("FtpTransferSimple::close:: inhibitNotFound flag is true, dialog closed.");
					}
					else {
						_trDialog.setVisible(true);
						_trDialog.enableClose(true);
						_trDialog.waitUntilClosed();
					}
				}
			}
			Guilog.out_println("FtpTransferSimple::close:: bottom of try block reached.");
		} finally {
			try {
				Guilog.out_println("FtpTransferSimple::close:: call releaseLock().");
			} finally {
				// Runs even if a dialog call above throws, so the next open starts with no lock
				// held and _openFlag false.
				releaseLock();
				_openFlag = false;
			}
		}
		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println(prefixStr + "time to complete="
				+ (endTimeMs - startTimeMs));
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Gives the job the dialog to report into. With no exception, success is !getFailed(); a
	 * failed job gets a generic FtpException. Each caught type is stored in slot 0, success is set
	 * false, and the dialog gets a finished message built for that type. The caller reads the slot
	 * to choose what to rethrow.
	 */
	private static boolean run(FtpRunnable ftpCommJob, TransferDialog trDialog,
			String failedMsg, Exception ftpException[]) {
		final String prefixStr = _classStr + "::static run():: ";
		Guilog.out_println(prefixStr + "ENTER");
		// Cleared first, so a successful run leaves the slot null.
		ftpException[0] = null;
		boolean success = true;
		try {
			ftpCommJob.run(trDialog);
			success = !ftpCommJob.getFailed();
			if (!success) {
				ftpException[0] = new FtpException(
						"Unknown FTP Error. See log file.");
				String msg = "Transfer stopped." + Util.twoLineSeparator()
				+ ftpException[0].getMessage();
				Guilog.out_println(prefixStr + msg);
				trDialog.setFinished(msg);
			}
		} catch (TransferStopped ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			// The stop message is written only when the dialog's stop flag is set; otherwise the
			// dialog is not marked finished here.
			if (trDialog.getStopFlag()) {
				String msg = getUserStopMsg()
						+ " Transmitted bytes: "
						+ Util.twoLineSeparator() + ex.getMessage().trim();
				Guilog.out_println(prefixStr + "TransferStopped; msg=" + msg);
				trDialog.setFinished(msg);
			}
		} catch (TransferCancelled ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			String msg = "Transfer cancelled by remote system. Transmitted bytes: "
				+ Util.twoLineSeparator() + ex.getMessage().trim();
			Guilog.out_println(prefixStr + "TransferCancelled; msg=" + msg);
			trDialog.setFinished(msg);
		} catch (TransferInfoMsg ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			String msg = ex.getMessage().trim();
			trDialog.updateProgress("");
			Guilog.out_println(prefixStr + "TransferInfoMsg; msg=" + msg);
			trDialog.setFinished(msg);
		} catch (FtpException ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			String emsg = ex.getMessage().trim();
			Guilog.out_println(prefixStr + "FtpException; msg=" + emsg);
			// FTP reply code 550 means the requested action was not taken. For example, the
			// message "550 not found" is shown as "FTP reply: 550 not found" with the progress
			// text cleared, instead of the generic FtpException wording.
			if (emsg.startsWith("550")) {
				Guilog.out_println(prefixStr + "InhibitNotFound="+ trDialog.getInhibitNotFound());
				trDialog.updateProgress("");
				trDialog.setFinished("FTP reply: " + emsg);
			} else {
				String msg = "An FtpException occurred."
						+ System.lineSeparator() + System.lineSeparator()
						+ emsg;
				trDialog.setFinished(msg);
			}
		} catch (IOException ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			String msg = "An IOException occurred." + System.lineSeparator()
					+ System.lineSeparator() + ex.getMessage().trim();
			Guilog.out_println(prefixStr + "IOException; msg=" + msg);
			trDialog.setFinished(msg);
		} catch (RuntimeException ex) {
			if (ftpException != null)
				ftpException[0] = ex;
			success = false;
			// A null message becomes "?" so the trim below cannot fail.
			String ex_msg = "?";
			if (ex.getMessage() != null)
				ex_msg = ex.getMessage();
			String msg = "A RuntimeException occurred."
					+ System.lineSeparator() + System.lineSeparator()
					+ ex_msg.trim();
			Guilog.out_println(prefixStr + "RuntimeException; msg=" + msg);
			trDialog.setFinished(msg);
			// Runtime failures also open an error dialog over the transfer dialog, in addition to
			// the finished message.
			SysErrDialog eDialog = new SysErrDialog(trDialog.getDialogShell(),
					ex);
			eDialog.open(msg);
		}
		Guilog.out_println(prefixStr + "success=" + success);
		Guilog.out_println(prefixStr + "EXIT");
		return success;
	}

	/**
	 * Reads the target from Install.inputfileDir(fullPath), turning parentheses into blanks and
	 * splitting on blanks. For A(P_U) the text becomes "A P_U "; the checks act only when
	 * parseWords yields exactly two words, the second then being P_U. That word is compared,
	 * ignoring case, with the connect dialog's profile name and TSO user id joined by an
	 * underscore.
	 */
	private void verifyClientFTP(String fullPath) throws CancelException, FtpException {
		final String prefixStr = _classStr + "::verifyClientFTP:: ";
		Guilog.out_println(prefixStr + "ENTER");

		Shell pShell;

		if (_trDialog.getDialogShell() != null)
			pShell = _trDialog.getDialogShell();
		else
			pShell = getParent();

		ConnectDialogFTP ftpDialog = Install.getFtpDialog();
		String profile_name = ftpDialog.getProfile_name();
		String tso_user_id = ftpDialog.getTso_user_id();
		String tempconn = Install.inputfileDir(fullPath);
		String tempFile = tempconn.replace('(',' ');
		tempFile = tempFile.replace(')',' ');
		boolean ftp_connected = ftpDialog.getFtpDialogConnectFlag();
		ArrayList<String> jarray = ParseEztString.parseWords(tempFile, ' ');

		// A disposed connect dialog is filled with the target's profile first, so any reconnect
		// prompt starts from it.
		if (ftpDialog.getDialogShell() != null
				&& ftpDialog.getDialogShell().isDisposed())
			updateConnectDialog(pShell, ftpDialog, jarray);

		// The second word names the target as <profile>_<tso user id>.
		if (profile_name != null
				&& jarray.size() == 2
				&& !jarray.get(1).equalsIgnoreCase(
						profile_name + "_" + tso_user_id)
						&& profile_name.length() > 0) {
			// Not connected: only fill in the target. Connected elsewhere: the user must confirm
			// the disconnect, and declining ends the request with CancelException.
			if (!ftp_connected) {
				updateConnectDialog(pShell, ftpDialog, jarray);
			} else {
				ConfirmDialog confirm = new ConfirmDialog(pShell,
						SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
				confirm.setUseBeep(true);
				boolean confirmed = confirm
				.open(
						"Confirm Dialog",
						("FTP is connected to: "
								+ profile_name
								+ "_"
								+ tso_user_id
								+ "\n\nClick on 'Confirm' to disconnect and connect to: "
						+ jarray.get(1)));
				if (!confirmed) {
					_successFlag = false;
					String msg = getUserCancelMsg();
					Guilog.out_println(prefixStr + msg);
					CancelException cancelEx = new CancelException(msg);
					setFtpException(cancelEx);
					_trDialog.setFinished(msg);
					throw cancelEx;
				}

				// After disconnecting, the connect flag is cleared and the dialog enabled, so
				// wakeUpConnection below connects to the new target.
				ftpDialog.getConnection().disconnect();
				ftp_connected = false;
				ftpDialog.setFtpDialogConnectFlag(ftp_connected);
				ftpDialog.setEnableFlag(true);
				updateConnectDialog(pShell, ftpDialog, jarray);
			}
		}

		wakeUpConnection(ftpDialog);
		// Re-read after wakeUpConnection so the final check compares against the values held once
		// the connection step has finished.
		profile_name = ftpDialog.getProfile_name();
		tso_user_id = ftpDialog.getTso_user_id();
		
		// Unlike the first check, this one also applies to an empty profile name. For example, a
		// target P_U while the dialog holds profile Q and user U gives Q_U, which does not match,
		// so FtpException "FTP is not connected to P_U z/OS system. Request ignored." is thrown.
		// Matching is case-insensitive, so p_u would pass.
		if (profile_name != null
				&& jarray.size() == 2
				&& !jarray.get(1).equalsIgnoreCase(
						profile_name + "_" + tso_user_id)) {
			String msg = "FTP is not connected to " + jarray.get(1)
					+ " z/OS system. Request ignored.";
			_successFlag = false;
			Guilog.out_println(prefixStr + msg);
			FtpException failEx = new FtpException(msg);
			setFtpException(failEx);
			_trDialog.setFinished(msg);
			throw failEx;
		}
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Sets the dialog's profile name and history names from the target's first part. It then
	 * records the profile in the profiles history file and the user id in the TSO user history
	 * file, both through HistoryFileManager.
	 */
	private void updateConnectDialog(Shell pShell, ConnectDialogFTP ftpDialog,
			ArrayList<String> jarray) {

		// jarray must hold at least two words, and its second must split on '_' into at least two
		// parts, the profile and the TSO user id. With fewer the dialog is left as it is.
		if (jarray.size() < 2)
			return;
		ArrayList<String> jprof = ParseEztString.parseWords(jarray.get(1), '_');
		if (jprof.size() < 2)
			return;
		// Only the profile name is set on the connect dialog; the user id part goes only to the
		// TSO user history file.
		ftpDialog.setProfile_name(jprof.get(0));
		ftpDialog.assignHistoryNames(jprof.get(0));
		File prof_hist = new File(ftpDialog.getFTPprofiles());
		HistoryFileManager historyManager = new HistoryFileManager();
		historyManager.updateHistory(pShell, prof_hist, jprof.get(0), -1, false);
		File tso_userHist = new File(ftpDialog.getTSOUserHistory());
		historyManager.updateHistory(pShell, tso_userHist, jprof.get(1), -1,
				false);
	}

}
