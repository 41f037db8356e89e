package dialogues;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.ThreadUtil;

/**
 * A class to implement a file upload/download progress dialog box.
 * The SWT Display and Shell objects for the application are used in
 * the constructor.
 * 
 * Constructors:
 * 
 * 1. TransferDialog(Display display, Shell parent, int style, String progressMsg)
 * 2. TransferDialog(Display display, Shell parent, int style, String progressMsg, int interval)
 * 3. TransferDialog(Display display, Shell parent, int style, String progressMsg, int interval,
 *                   boolean enableStopButton)
 * 4. TransferDialog(Display display, Shell parent, int style, String title, String progressMsg, int interval, 
                     boolean enableStopButton, boolean beepOnFinished, boolean centerDialog, int sysImgConst)
 * Methods:
 * open((String title)) - Opens the TransferDialog box.
 * closeDialog() - Closes the TransferDialog box.
 * dispose() - Disposes the TransferDialog. Releases system resources.
 * updateProgressMsg(String ms) - Updates the message text.
 * updateStatus(String value) - Updates the status message text.
 * updateProgress(String value) - Updates the progress status text.
 * updateProgress(int value) - Updates the progress status text.
 * updateProgress(String message, String statusVal) - Simultaneous update of text and progress.
 * setFinished() - Updates the TransferDialog when a process is completed.
 * setInitStatusMsg() - Initial status message text. Overrides constructor value.
 * setUpdateInterval(int value) - Update interval. Overrides constructor value.
 * setUseBeep(boolean val) - Use a beep when the process is completed. Overrides constructor value.
 * getUseBeep() - Get beep setting.
 * setEnableStop(boolean val) - Set the STOP button visible or not.
 * getEnableStop() - Returns the STOP button visibility status.
 * setVisible(boolean value) - Set TransferDialog visible or not.
 * setForceActive(boolean val) - Set the TransferDialog to always be the active Shell.
 * getForceActive() - Get the TransferDialog always active state.
 * resumeProgressBar() - Causes the progress bar to resume animation.
 * setAllowClose(boolean)- If applicable, allow windows manager close.
 * getAllowClose() - Return the allow close state.
 * enableClose(boolean value) - Allows closing and changes the STOP button to a CLOSE button.
 * getStopFlag() - Returns the state of the stopFlag == true.
 * setStopFlag(boolean val) - Set the stopFlag value = val.
 * 
 * Notes:
 * 1. The enableStop() method is currently only enables/disables the STOP button.
 * 2. The current updateProgress(String value) functions update progress value only, not both.
 * 
 */

public class TransferDialog implements ProgressDlgIface {
	private Display _display;
	private SimpleTransferDialog _simpleTransferDialog;

	/**
	 * volatile because these are written from worker threads and read on the UI thread, for
	 * example by the shellClosed listener and updateProgress.
	 */
	private volatile boolean _allowClose;
	private volatile int _interval;
	private boolean _useBeep;
	private boolean _forceActive;
	private boolean _error;
	private boolean _inhibitNotFound;
	/**
	 * Set when the dialog opened off the UI thread is disposed, or cannot open because its parent is
	 * disposed, so that waitUntilClosed returns even when the dialog closed before the wait began.
	 */
	private final boolean[] _closed = { false };
	/**
	 * Guarded by _lockObj; all static accessors below synchronize on it.
	 */
	private static ArrayList<TransferDialog> _instanceList = new ArrayList<TransferDialog>(4 * 256);
	/**
	 * new Integer(0) always builds a distinct object, so this lock is never shared with code that
	 * happens to synchronize on a cached Integer.valueOf(0).
	 */
	private static Integer _lockObj = new Integer(0);

	/**
	 * Constructor 1.
	 * 
	 * @param display       Display
	 *                      - Current SWT Display.
	 *
	 * @param parent        Shell
	 *                      - Current SWT Shell.
	 *
	 * @param style         int
	 *                      - Style flags.
	 *
	 * @param progressMsg   String
	 *                      - Progress status text message.
	 *
	 * Sets default option values.
	 */

	public TransferDialog(Display display, Shell parent, int style, String progressMsg) {
		// Interval 1 lets every progress value pass the modulo check.
		this(display, parent, style, "IMU Explorer File Transfer", progressMsg, 1, true, false, true, SWT.ICON_INFORMATION);
		return;
	}

	/**
	 * Constructor 2.
	 * 
	 * @param display       Display
	 *                      - Current SWT Display.
	 *
	 * @param parent        Shell
	 *                      - Current SWT Shell.
	 *
	 * @param style         int
	 *                      - Style flags.
	 *
	 * @param progressMsg   String
	 *                      - Status text message.
	 * 
	 * @param interval      int
	 *                      - Interval value that controls how often to update for simple progress bars
	 *                      (fileCount increments).
	 * 
	 *                      Sets default option values.
	 */
	public TransferDialog(Display display, Shell parent, int style, String progressMsg, int interval) {
		this(display, parent, style, "IMU Explorer File Transfer", progressMsg, interval, true, false, true, SWT.ICON_INFORMATION);
		return;
	}

	public TransferDialog(Display display, Shell parent, int style, String progressMsg, int interval,
			boolean enableStopButton) {
		this(display, parent, style, "IMU Explorer File Transfer", progressMsg, interval, enableStopButton, false, true,
				SWT.ICON_INFORMATION);
		return;
	}

	/**
	 * Full constructor.
	 * 
	 * @param display         Display
	 *                        - Current SWT Display.
	 *
	 * @param parent          Shell
	 *                        - Current SWT Shell.
	 *
	 * @param style           int
	 *                        - Style flags.
	 *
	 * @param title           String
	 *                        - Dialog title.
	 *
	 * @param progressMsg     String
	 *                        - Progress status message text.
	 *
	 * @param interval        int
	 *                        - Interval value that controls how often to update for simple progress bars.
	 *
	 * @param enableStopButton	boolean
	 *                        -	Enables or disables STOP button.
	 *
	 * @param beepOnFinished   boolean - Beep or inhibit beep when the dialog ends.
	 *
	 * @param centerDialog   boolean - Specifies if the dialog is to be centered to displayed parent shell.
	 *                               Otherwise dialog is centered to dispay or placed at the screen center.
	 *
	 * @param sysImgConst     Assign one of the SWT system image flags:
	 *                        SWT.ICON_INFORMATION, SWT.ICON_QUESTION,
	 *                        SWT.ICON_WARNING, SWT.ICON_ERROR. Or negative no image.
	 */
	public TransferDialog(Display display, Shell parent, int style, String title, String progressMsg, int interval,
			boolean enableStopButton, boolean beepOnFinished, boolean centerDialog, int sysImgConst) {
		Display currentDisp;
		_display = display;
		currentDisp = Display.getCurrent();
		// Local class capturing the constructor parameters, so the same creation code runs either
		// inline or through syncExec.
		class Job implements Runnable {
			Shell _parent;
			boolean _doLoop;

			Job(Shell parent, boolean doLoop) {
				_parent = parent;
				_doLoop = doLoop;
				return;
			}

			public void run() {
				// Checks the captured constructor parameter, which is the same object as _parent
				// because both jobs are built with parent.
				if (parent.isDisposed() == true) {
					return;
				}
				_simpleTransferDialog = new SimpleTransferDialog(_parent, style, title, progressMsg, centerDialog,
						sysImgConst);
				_simpleTransferDialog.setDoLoop(_doLoop);
				_simpleTransferDialog.setEnableStopButton(enableStopButton);
				return;
			}
		}
		// Window-manager close is vetoed by the shellClosed listeners until enableClose(true) or
		// setAllowClose(true) is called.
		this.setAllowClose(false);
		_interval = interval;
		_useBeep = beepOnFinished;
		// Off the UI thread the shell has to be built on the UI thread; syncExec blocks until
		// Job.run has finished, so _simpleTransferDialog is assigned before the constructor
		// returns. If parent is already disposed, Job returns early and _simpleTransferDialog
		// stays null.
		if (currentDisp == null) {
			System.err.println(System.lineSeparator() + "TransferDialog:: currentDisp == null.");
			Job job = new Job(parent, false);
			display.syncExec(job); // Actual dialog starts from syncExec.
		} else {
			System.err.println(System.lineSeparator() + "TransferDialog:: currentDisp != null.");
			Job job = new Job(parent, false);
			job.run();
		}
		// Cleared only after the inner dialog has been created.
		_error = false;
		return;
	}

	/**
	 * Sets the initial status message text overriding the constructor value.
	 *
	 * @param value
	 *              String - Starting message to be displayed.
	 */
	public void setInitStatusMsg(String value) {
		// Delegates directly with no thread hop, so it must be called on the UI thread.
		_simpleTransferDialog.setInitStatusMsg(value);
		return;
	}

	/**
	 * Sets the update progress interval (for simple type) overriding the default constructor value.
	 * 
	 * @param value
	 *              int - Update interval value [number of items].
	 */
	public void setUpdateInterval(int value) {
		_interval = value;
		return;
	}

	/**
	 * Enables or inhibits a beep when the operation is complete. Overriding the
	 * default constructor value.
	 *
	 * @param val
	 *            boolean - [true = use beep, false = do not use beep]
	 */
	public void setUseBeep(boolean val) {
		_useBeep = val;
		return;
	}

	/**
	 * Returns the current state of _useBeep variable.
	 */
	public boolean getUseBeep() {
		return _useBeep;
	}

	/**
	 * Sets the Stop button visible or invisible. Overriding the default constructor value.
	 *
	 * @param val boolean [true = enable stop button, false = disable stop button]
	 * 
	 */
	public void setEnableStop(boolean val) {
		// Direct call without syncExec; call it on the UI thread.
		_simpleTransferDialog.setEnableStopButton(val);
	}

	/**
	 * Returns the current state of the stop button visible or invisible.
 	 * 
	 * @return boolean - Current state of stop button.
	 */
	public boolean getEnableStop() {
		return _simpleTransferDialog.getEnableStopButton();
	}

	/**
	 * Sets the TransferDialog to be always active when true is passed.
	 * 
	 * @param val Set to true to set always active window.
	 */
	public void setForceActive(boolean val) {
		_forceActive = val;
		return;
	}

	/**
	 * Returns always active state.
	 * 
	 * @return boolean - Always active state of TransferDialog.
	 */
	public boolean getForceActive() {
		return _forceActive;
	}

	/**
	 * Used to make the Shell visible or invisible.
	 *
	 * @Param  value boolean - visible when true, not when false.
	 *  
	 */
	@Override
	public void setVisible(boolean value) {
		this.setVisible(value, false);
		return;
	}

	/**
	 * Make main shell visible or invisible. A beep can be generated.
	 *  
	 * @param  value boolean - visible when true, not when false.
	 * 
	 * @param  doBeep boolean - beeps when true, no beep when false.
	 */
	public void setVisible(final boolean value, final boolean doBeep) {
		// syncExec, so the visibility change has been applied when this returns.
		_display.syncExec(new Runnable() {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				getDialogShell().setVisible(value);
				if (doBeep) {
					_display.beep();
				}
				return;
			}
		});
		return;
	}

	/**
	 * Interface method to open.
	 * 
	 * @param title String [Title text to display on the main menu title bar.]
	 */
	public void open(String title) {
		// From a worker thread this object is passed as the lock, which is the same object
		// waitUntilClosed() waits on.
		if (Display.getCurrent() == null) {
			// If current thread is not the SWT UI thread.
			openDialog(title, this);
		} else {
			openDialog(title);
		}
		return;
	}

	/**
	 * Opens a dialog by calling its internal open() method.
	 * Must be called from the Java swt thread.
	 *
	 * @param title String [Title text to display on the main menu title bar.]
	 *
	 */
	private void openDialog(String title) {
		_simpleTransferDialog.setTitle(title);
		_simpleTransferDialog.open();
		// The listener is attached after open(), so it only sees close requests made after the
		// dialog is shown; doit false cancels the close.
		this.getDialogShell().addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				if (getAllowClose() == true) {
					Guilog.out_println(
							"TransferDialog::shellClosed:: currentDisplay != null; getAllowClose() == true;");
					event.doit = true;
				} else {
					Guilog.out_println(
							"TransferDialog::shellClosed:: currentDisplay != null; getAllowClose() == false;");
					event.doit = false;
				}
				return;
			}
		});
		return;
	}

	/**
	 * Opens a dialog from non ui thread work context.
	 * 
	 * @param title   String - Title text to display on the main menu title bar.
	 * 
	 * @param lockObj Object - The lock object that must be notify()-ed to wake up the
	 *                work context from its wait state.
	 * 
	 */
	private void openDialog(final String title, final Object lockObj) {
		Guilog.out_println("TransferDialog::openDialog:: Enter");
		_display.syncExec(new Runnable() {
			public void run() {
				// A disposed parent makes open a no-op, and the instance is then never registered.
				// The dialog counts as closed, so waitUntilClosed does not wait for it.
				if (_simpleTransferDialog.getParent().isDisposed()) {
					_closed[0] = true;
					return;
				}
				_simpleTransferDialog.setTitle(title);
				_closed[0] = false;
				_simpleTransferDialog.open(lockObj);
				getDialogShell().addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent event) {
						synchronized (lockObj) {
							_closed[0] = true;
							lockObj.notifyAll();
						}
					}
				});
				getDialogShell().addShellListener(new ShellAdapter() {
					public void shellClosed(ShellEvent event) {
						if (getAllowClose() == true) {
							Guilog.out_println(
									"TransferDialog::shellClosed:: currentDisplay == null; getAllowClose() == true;");
							event.doit = true;
						} else {
							Guilog.out_println(
									"TransferDialog::shellClosed:: currentDisplay == null; getAllowClose() == false;");
							event.doit = false;
						}
						return;
					}
				});
				// Only this off-UI-thread path registers the instance; a dialog opened on the UI
				// thread through openDialog(title) never appears in _instanceList.
				addInstance(TransferDialog.this);
				return; // From run;
			}
		});
		Guilog.out_println("TransferDialog::openDialog:: Exit");
		return; // From openDialog;
	}

	/**
	 * Blocks the calling thread until the dialog opened off the UI thread is closed.
	 */
	public void waitUntilClosed() {
		// Waits on this, the lock object that open() hands to the dialog when it is called off the
		// UI thread.
		ThreadUtil.waitForNotify(this, _closed);
		return;
	}

	/**
	 * Returns the SWT shell object of the dialog.
	 *
	 * @return Shell Returns the SWT Shell containing the dialog.
	 */
	@Override
	public Shell getDialogShell() {
		// Returns null from here only if the inner dialog does; the null checks in the jobs rely
		// on that.
		return _simpleTransferDialog.getDialogShell();
	}

	/**
	 * Closes the dialog. If called from the SWT thread, calls dialog close()
	 * directly. If called from any other thread, calls close() using a syncExec().
	 */
	public void closeDialog() {
		closeDialog(0l);
		return;
	}

	/**
	 * Use the SWT main window beep if it is not null.
	 */
	public void beepDisplay() {
		class Job implements Runnable {
			public void run() {
				if (_display != null) {
					_display.beep();
				}
				return;
			}
		}
		Job job = new Job();
		_display.syncExec(job);
		return;
	}

	/**
	 * Surround the dialog's close with a delay.
	 * 
	 * @param sleepTime long - The number of msec delay.
	 */
	public void closeDialog(long sleepTime) {
		// The delay is only applied off the UI thread; on the UI thread sleepTime is ignored so
		// the event loop is not blocked.
		if (Display.getCurrent() == null) {
			// Wait the amount of time passed in sleepTime.
			try {
				// An interrupt ends the sleep early and the close still proceeds.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// If current thread is not the SWT UI thread.
			_display.syncExec(new Runnable() {
				public void run() {
					if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
						return;
					}
					getDialogShell().close();
					return;
				}
			});
		} else {
			if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
				return;
			}
			getDialogShell().close();
		}
		return;
	}

	/**
	 * A dialog must be disposed of to release system resources. If not done, memory
	 * leaks can result.
	 */
	public void dispose() {
		if (Display.getCurrent() == null) {
			// If current thread is not the SWT UI thread.
			_display.syncExec(new Runnable() {
				public void run() {
					if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
						return;
					}
					getDialogShell().dispose();
					return;
				}
			});
		} else {
			getDialogShell().dispose();
		}
		return;
	}

	/**
	 * Updates the left Text widget in the SHELL dialog.
	 *
	 * @param val Value to display in the format "nnn/nnn".
	 */
	@Override
	public void updateStatus(String val) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			private String str;

			public Job(String val) {
				str = val;
				return;
			}

			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.updateStatus(str);
				return;
			}
		}
		Job job = new Job(val);
		// asyncExec queues the update and returns at once; jobs run in posting order, and the
		// shell may be gone by then, which is why run() checks for disposal first.
		_display.asyncExec(job);
		return;
	}

	/**
	 * Updates the right Text widget in the SHELL dialog.
	 *
	 * @param val1 Value to display in the format "nnnn/nnnn%".
	 */
	@Override
	public void updateProgress(final String val1) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.updateProgress(val1);
				return;
			}
		}
		Job job = new Job();
		_display.asyncExec(job);
		return;
	}

	/**
	 * Updates the right Text widget in the SHELL dialog. Note that this function
	 * only works with simple progress dialogs that are updated in whole numbers.
	 *
	 * @param val int - Value to display.
	 */
	@Override
	public void updateProgress(int val, boolean lastUpdate) {
		// _interval must not be 0 unless lastUpdate is true, because integer modulo by zero throws
		// ArithmeticException; the short-circuit skips it on the last update. With _interval 10,
		// values 10, 20 and 30 are posted and 15 is dropped, so passing true for the final value
		// makes sure it is shown.
		if (lastUpdate || (((val % _interval) == 0))) {
			// Send message update request to UI thread. Must be sent via an inner class.
			class Job implements Runnable {
				private String str;

				public Job(int val) {
					// The string is built on the calling thread when the job is created, so the
					// value shown is the one passed at call time.
					str = Integer.toString(val);
					return;
				}

				public void run() {
					if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
						return;
					}
					_simpleTransferDialog.updateProgress(str);
					return;
				}
			}
			Job job = new Job(val);
			_display.asyncExec(job);
		}
		return;
	}

	@Override
	public void updateProgress(int val) {
		// Intermediate update; it is posted only on multiples of _interval.
		boolean lastUpdate = false;
		this.updateProgress(val, lastUpdate);
	}

	/**
	 * Updates both widgets in the SHELL dialog.
	 *
	 * @param val0 Format "nnn [bytes]/nnn [Bytes]",
	 * @param val1 Format "nnn/nnn%".
	 */
	public void updateProgress(final String val0, final String val1) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.updateMessage(val0);
				_simpleTransferDialog.updateProgress(val1);
				return;
			}
		}
		Job job = new Job();
		_display.asyncExec(job);
		return;
	}

	/**
	 * Updates the message text in the SHELL dialog.
	 *
	 * @param val0 New message text.
	 */
	public void updateProgressMsg(final String val0) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.updateMessage(val0);
				return;
			}
		}
		Job job = new Job();
		_display.asyncExec(job);
		return;
	}

	/**
	 * Updates the display to prompt for user input that the process has finished.
	 * When the button is clicked, closes the SHELL dialog.
	 * 
	 * @param val Text message to be displayed on the TransferDialog menu bar.
	 */
	@Override
	public void setFinished(String val) {
		// Uses the beep setting as it is when setFinished is called, not when the job runs.
		this.setFinished(val, this.getUseBeep());
	}

	/**
	 * Updates the display to prompt for user input that the process has finished.
	 * When the button is clicked, closes the SHELL dialog.
	 * 
	 * @param val     Text message to be displayed on the TransferDialog menu bar.
	 * @param useBeep Override beep option, do beep.
	 */
	public void setFinished(String val, final boolean useBeep) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			String str;

			public Job(String val) {
				str = val;
				return;
			}

			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				} else if (getInhibitNotFound()) {
					return;
				}
				// Pausing the bar and disabling stop mark the end of the transfer;
				// resumeProgressBar() undoes the pause.
				_simpleTransferDialog.pauseProgressBar();
				_simpleTransferDialog.enableStopButton(false);
				_simpleTransferDialog.updateMessage(str);
				if (useBeep) {
					_display.beep();
				}
				if (getForceActive()) {
					getDialogShell().forceActive();
				}
				return;
			}
		}
		Job job = new Job(val);
		_display.asyncExec(job);
		return;
	}

	/**
	 * Enables or disables the Stop/Close button in the SHELL dialog.
	 *
	 * @param value boolean [true enables the stop button; false disables the stop button.]
	 *
	 */
	@Override
	public void enableStop(boolean value) {
		// Send message update request to UI thread. Must be sent via an inner class.
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.enableStopButton(value);
				return;
			}
		}
		// syncExec blocks the caller until the button state has changed.
		_display.syncExec(new Job());
		return;
	}

	/**
	 * Inhibits or allows closing the dialog through the window manager.
	 *
	 * @param value boolean [true allows closing; false prevents closing.]
	 *
	 */
	public void setAllowClose(boolean value) {
		_allowClose = value;
		return;
	}

	/**
	 * Gets the current allow close state.
	 *
	 * @return boolean [true = close enabled, false = close disabled.]
	 */
	public boolean getAllowClose() {
		return _allowClose;
	}

	/**
	 * If value = true, calls setAllowClose(value); Disables the STOP control button
	 * and enables the CLOSE control button.
	 *
	 * If value = false, calls setAllowClose(value);
	 *
	 * @param value boolean [true enables the close button; false leaves it unchanged.]
	 *
	 */
	public void enableClose(boolean value) {
		// The flag is set before the button becomes CLOSE, so a close pressed right after the
		// change is already allowed.
		if (value == true) {
			// Only if allow close being overridden [true].
			setAllowClose(value);
			// Send message update request to UI thread. Must be sent via an inner class.
			_display.syncExec(new Runnable() {
				public void run() {
					if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
						return;
					}
					_simpleTransferDialog.changeButtonStopToClose();
					return;
				}
			});
		} else {
			// false only clears the flag; a button already changed to CLOSE stays CLOSE.
			setAllowClose(value);
		}
		return;
	}

	/**
	 * Returns the global STOP flag.
	 * 
	 * @Return boolean true or false.
	 */
	@Override
	public boolean getStopFlag() {
		return _simpleTransferDialog.getStopFlag();
	}

	/**
	 * Sets a boolean value of the global StopFlag.
	 * 
	 * @param val boolean value of the flag.
	 */
	@Override
	public void setStopFlag(boolean val) {
		_simpleTransferDialog.setStopFlag(val);
		return;
	}

	public boolean getError() {
		return _error;
	}

	public void setError(boolean value) {
		_error = value;
		return;
	}

	@SuppressWarnings("unused")
	private void enableStopButton(final boolean val) {
		// Unlike enableStop(), this one waits for the button change before returning.
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.enableStopButton(val);
				return;
			}
		}
		Job job = new Job();
		// Must call syncExec() to ensure button is enabled/disabled before returning.
		_display.syncExec(job);
		return;
	}

	/**
	 * Resumes the progress bar.
	 */
	public void resumeProgressBar() {
		class Job implements Runnable {
			public void run() {
				if ((getDialogShell() == null) || (getDialogShell().isDisposed())) {
					return;
				}
				_simpleTransferDialog.resumeProgressBar();
				return;
			}
		}
		Job job = new Job();
		// Must call syncExec() to ensure the progress bar is resumed before returning.
		_display.syncExec(job);
		return;
	}

	/**
	 * Adds a TransferDialog object to the instance list; it is removed again
	 * when its shell is disposed.
	 * 
	 * @param dObject
	 *                TransferDialog object
	 */
	public static void addInstance(final TransferDialog dObject) {
		synchronized (getLockObj()) {
			_instanceList.add(dObject);
			// Removal is tied to disposal of the shell, so every registered instance leaves the
			// list when its shell is disposed, whichever path disposed it.
			dObject.getDialogShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent ev) {
					Guilog.err_println("TransferDialog::widgetDisposed:: ENTER");
					removeInstance(dObject);
					Guilog.err_println(
							"TransferDialog::widgetDisposed:: getInstanceCount()==" + getInstanceCount());
					Guilog.err_println("TransferDialog::widgetDisposed:: EXIT");
					return;
				}
			});
		}
		return;
	}

	/**
	 * Removes a TransferDialog object instance from an object list.
	 * 
	 * @param dObject
	 *                TransferDialog object
	 */
	public static void removeInstance(TransferDialog dObject) {
		synchronized (getLockObj()) {
			// TransferDialog does not override equals, so this removes by identity, and only the
			// first occurrence.
			_instanceList.remove(dObject);
		}
		return;
	}

	/**
	 * Returns a pointer to the TransferDialog object list.
	 * 
	 * @return ArrayList<TransferDialog> TransferDialog object list.
	 */
	public static ArrayList<TransferDialog> getInstanceList() {
		// The lock only covers handing out the reference; the list itself is live, so a caller
		// that iterates it must hold getLockObj() for the whole loop.
		synchronized (getLockObj()) {
			return _instanceList;
		}
	}

	/**
	 * Returns the current count of instance objects in the _instanceList object
	 * ArrayList.
	 * 
	 * @return int The count of object instances in the _instanceList object list.
	 */
	public static int getInstanceCount() {
		synchronized (getLockObj()) {
			return _instanceList.size();
		}
	}

	/**
	 * Returns the static lock object.
	 * 
	 * @return Integer static lockObj object.
	 */
	public static Integer getLockObj() {
		return _lockObj;
	}

	public void setInhibitNotFound(boolean i_inhibitNotFoundMessage) {
		_inhibitNotFound = i_inhibitNotFoundMessage;
		return;
	}

	public boolean getInhibitNotFound() {
		return _inhibitNotFound;
	}
}
