/*
 * Shows a status dialog whose shell carries a busy cursor, and builds it on the UI thread
 * whichever thread constructs it. The constructor runs a Job either directly or through syncExec,
 * and dispose() follows the same thread rule.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.CursorDisposeListener;
import pelmeLor.CursorResource;

import swtUtil.DisableComposite;

/**
 * This class shows a status message with a wait cursor.
 */

public class FeedbackDialog {
	
	private SimpleFeedbackDialog _simpleFeedbackDialog;
	
	public FeedbackDialog(Display display, Shell parent, String msg) {
		this(display, parent, 0, 
			Install.getDlgTitle("Status"), msg, true, 
			SWT.ICON_INFORMATION);
	}
	
	public FeedbackDialog(Display display, Shell parent, int style, 
		String title, String msg, boolean centerDialog, int sysImgConst) 
	{
		// This is null when the calling thread is not the UI thread, which selects syncExec or a
		// direct run below.
		Display currentDisp = Display.getCurrent();
		
		//------------------------------------------------------
		// Use a "cursor busy" resource to convey to the user
		// that the application is busy doing something.
		
		//--- Build the job for sync or direct operation
		class Job implements Runnable {
			
			Shell _parent;
			boolean _useParent, _doLoop;
			Object _lockObj;
			
			Job(Shell parent, boolean doLoop, Object lockObj) {
				
				_parent = parent;
				_doLoop = doLoop;
				_lockObj = lockObj;
			}

			public void run() {
				
				_useParent = false;
				
				// Without a parent, a plain shell is created on the given display, and
				// setUseParent(true) passes that fact to the dialog.
				if( _parent == null ) {
					_parent = new Shell(display, SWT.NONE);
					_useParent = true;
				}
				
				_simpleFeedbackDialog = new SimpleFeedbackDialog(
					_parent, style, title, msg, centerDialog, sysImgConst);
				_simpleFeedbackDialog.setUseParent(_useParent);
				_simpleFeedbackDialog.setUseBeep(false);
				_simpleFeedbackDialog.setDoLoop(_doLoop);	
				
				if( _lockObj != null ) {
					open(_lockObj);
				}
				else {
					open();
				}
				
				// A CursorDisposeListener frees the wait cursor when the dialog shell is disposed;
				// the cursor is applied through DisableComposite.setCursorAll.
				CursorResource waitCursor =
					new CursorResource(display, 
						SWT.CURSOR_WAIT);
				getDialogShell().addDisposeListener(
					new CursorDisposeListener(waitCursor));
				getDialogShell().setText(title);
				DisableComposite.setCursorAll(getDialogShell(),
					waitCursor.getResource());
			}
		}
		
		if( currentDisp == null ) {
			
			Guilog.out_println("FeedbackDialog:: currentDisp == null.");
			// From another thread, the Job runs synchronously on the UI thread, and this object is
			// passed as the lock object for open(lockObj).
			display.syncExec(new Job(
				parent, false, this));
			
		}
		else {
			
			Job job = new Job(parent, false, null);
			job.run();
			
		}
	
	}
	
	private void open() {
		_simpleFeedbackDialog.open();
	}
	
	private void open(Object lockObj) {
		_simpleFeedbackDialog.open(lockObj);
	}
	
	public Shell getDialogShell() {
		return _simpleFeedbackDialog.getDialogShell();
	}
	
	public void dispose() {
		
		// When called from another thread, disposal is sent to the UI thread with syncExec.
		if( Display.getCurrent() == null ) {
			
			getDialogShell().getDisplay().syncExec(
				new Runnable() { public void run() 
					{
						getDialogShell().dispose();
					}
				});
		}
		else {
			getDialogShell().dispose();
		}
	}

}
