/*
 * Shows a one-button warning through MessageActionDialog and records in _doit whether its open
 * call returned. The constructors taking a Shell first build and open the dialog on the calling
 * thread, creating a Display and a shell when parent is null. The Display-taking constructors work
 * from any thread: on the display thread they build and open the dialog directly; otherwise they
 * build it inside display.syncExec and block the caller on this object until the dialog shell's
 * dispose listener sets a flag and notifies. A static logger is created lazily once
 * Logger.getLockObj() is non-null, and messages go to System.err while it is absent.
 */
package pelmeLor;

import dialogues.MessageActionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.ThreadUtil;

public class WarningPopup {
	/**
	 * Set false before the dialog is built and true only after open returns; if open throws, it
	 * stays false.
	 */
	private boolean _doit;
	private MessageActionDialog _msgActionDialog;
	private static Logger _outLog; // logger; defined if Logger.getLockObj() != null
	
	public WarningPopup(String msg, boolean doLoop) {
		this(null, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				doLoop, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Shell parent, String msg) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Shell parent, String msg, boolean doLoop) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				doLoop, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Shell parent, String msg, boolean useParent, boolean doLoop) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, useParent, 
				doLoop, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Shell parent, int style, 
			boolean useParent, boolean doLoop, 
			String title, String msg, String ok, 
			boolean centerDialog, int sysImgConst) {
		
		// The logger is shared by all instances and created by the first constructor that runs
		// once the lock object exists; until then it stays null.
		if(_outLog == null)
			if(Logger.getLockObj() != null){
				_outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "WarningPopup");
			}

		// Without a parent, the current thread's display is used, or a new Display when there is
		// none or it is disposed; a fresh modal shell becomes the parent and useParent is forced
		// true.
		if(parent == null) {
			Display display = Display.getCurrent();
			if (display == null || display.isDisposed()) display = new Display();
			parent = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
			useParent = true;
		}
		_doit = false;
		// A single button labelled ok, with focus index 0 pointing at it.
		String[] buttonTxt = new String[1];
		buttonTxt[0] = ok;
		int defaultFocus = 0;
		_msgActionDialog = new MessageActionDialog(parent, style, title, msg, buttonTxt, defaultFocus, centerDialog, sysImgConst );
		
		_msgActionDialog.setUseParent(useParent);
		_msgActionDialog.setUseBeep(true);
		_msgActionDialog.setDoLoop(doLoop);
		// Constructing the object shows the dialog; getHitYes is only meaningful after the
		// constructor returns.
		open();
		
	}
	
	//-------------------------------------------------with Display specified-------------------------------------------
	// methods of this group can be used independent of the display thread!
	public WarningPopup(Display display, String msg) {
		// All overloads in this group pass useParent false and doLoop true, and the off-thread
		// path replaces doLoop with false.
		this(display, null, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, true, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, String msg, boolean useBeep) {
		this(display, null, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, useBeep, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, Shell parent, String msg) {
		this(display, parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, true, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, Shell parent, String msg, boolean useBeep) {
		this(display, parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, useBeep, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, Shell parent, String title, String msg, boolean useBeep) {
		this(display, parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, useBeep, title, msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, String title, String msg, int sysImgConst) {
		this(display, null, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, true, title, msg, "   &OK   ", true, sysImgConst);
	}
	public WarningPopup(Display display, Shell parent, String title, String msg, int sysImgConst) {
		this(display, parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, true, title, msg, "   &OK   ", true, sysImgConst);
	}
	public WarningPopup(Display display, Shell parent, String title, String msg, boolean useBeep, int sysImgConst) {
		this(display, parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, false, 
				true, useBeep, title, msg, "   &OK   ", true, sysImgConst);
	}
	public WarningPopup(Display display, Shell parent, int style, String msg, boolean useBeep) {
		this(display, parent, style, false, true, useBeep, "Warning", msg, "   &OK   ", true, SWT.ICON_WARNING);
	}
	public WarningPopup(Display display, Shell parent, int style, String msg, boolean useBeep, int sysImgConst) {
		this(display, parent, style, false, true, useBeep, "Warning", msg, "   &OK   ", true, sysImgConst);
	}
	
	//--------------------------------- most generic constructor -----------------------------
	public WarningPopup(Display display, Shell parent, int style, 
			boolean useParent, boolean doLoop, boolean useBeep,
			String title, String msg, String ok, 
			boolean centerDialog, int sysImgConst) {
		
		// null when the caller is not a UI thread; this picks the path at the end of the
		// constructor.
		Display currentDisp = Display.getCurrent();
		if(_outLog == null)
			if(Logger.getLockObj() != null){
				_outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "WarningPopup");
			}

		// Set when the dialog opened off the display thread is disposed, so that the wait below
		// ends even when the dialog closed before the wait began.
		final boolean[] closed = { false };
		// A local class that captures style, title, msg, ok, centerDialog, sysImgConst, useBeep,
		// display and closed from the enclosing constructor.
		class Job implements Runnable  {
			Shell _parent;
			boolean _useParent;
			boolean _doLoop;
			Object _lockObj;
			Job(Shell parent, boolean useParent, boolean  doLoop, Object lockObj) {
				_parent = parent;
				_useParent = useParent;
				_doLoop = doLoop;
				_lockObj = lockObj;
			}
			public void run() {
				// Parent resolution overrides the useParent argument in every case: a null parent
				// takes the display's active shell with useParent false, or a new modal shell with
				// useParent true when no shell is active; a supplied parent gets useParent false.
				if(_parent == null) {
					_parent = display.getActiveShell();
					if(_parent == null) {
						_parent = new Shell(display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
						_useParent = true;
					}
					else _useParent = false;
				}
				else // parent has been set
					_useParent = false;
				
				// A disposed parent aborts, and nulling _parent tells the off-thread caller that
				// no dialog was opened, so it does not wait.
				if (_parent.isDisposed()) {
					String logMsg = "WarningPopup::constructor:: detected _parent.isDisposed() == true; EXIT";
					if(_outLog == null) System.err.println(logMsg); else _outLog.println(logMsg);
					_parent = null; return;
				}
				String logMsg = "WarningPopup::constructor:: detected _parent.isDisposed() == false; continue";
				if(_outLog == null) System.err.println(logMsg); else _outLog.println(logMsg);
				_doit = false;
				String[] buttonTxt = new String[1];
				buttonTxt[0] = ok;
				int defaultFocus = 0;
				_msgActionDialog = new MessageActionDialog(_parent, style, title, msg, buttonTxt, defaultFocus, centerDialog, sysImgConst );
				
				_msgActionDialog.setUseParent(_useParent);
				_msgActionDialog.setUseBeep(useBeep);
				_msgActionDialog.setDoLoop(_doLoop);
				// The lock is non-null only on the off-thread path, where the caller waits for the
				// dispose listener below instead of for the dialog's own loop.
				if(_lockObj != null) {
					open(_lockObj);
					final Object lockObj = _lockObj;
					// The listener is added after open(lockObj) returns; the closed flag covers a
					// dispose that happens before the caller starts waiting.
					_msgActionDialog.getDialogShell().addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent event) {
							synchronized (lockObj) {
								closed[0] = true;
								lockObj.notifyAll();
							}
						}
					});
				}
				else open();
			}
			
		}
		if(currentDisp == null) {// we're not on the display thread
			// run the Job on the display thread
			Job job = new Job(parent, useParent, false, this);
			// syncExec blocks until Job.run has finished on the display thread, so job._parent is
			// final when read below.
			display.syncExec(job);
			if(job._parent != null) // the dialog was opened; wait until it notifies this lock object
				ThreadUtil.waitForNotify(this, closed);
		}
		else {
			// On the display thread, the Job runs inline with no lock and uses the plain open()
			// with the caller's doLoop.
			Job job = new Job(parent, useParent, doLoop, null);
			job.run();
		}
		
	}

	/**
	 * True once the dialog's open call has returned; the dialog offers only one button, so this
	 * does not reflect a choice between buttons.
	 */
	public boolean getHitYes() {
		return _doit;
	}
		
	private void open() {
		_msgActionDialog.open();
		_doit = true;
	}
	private void open(Object lockObj) {
		_msgActionDialog.open(lockObj);
		_doit = true;
	}	
}
