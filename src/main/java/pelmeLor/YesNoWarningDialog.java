/*
 * Wraps an SWT MessageBox with Yes and No buttons and an error icon; open() blocks until it
 * closes.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class YesNoWarningDialog {
	private MessageBox _mbox;
	private Shell _shell;

	public YesNoWarningDialog(Shell shell_, String msg) {
		_mbox = new MessageBox( shell_, SWT.YES | SWT.NO | SWT.ICON_ERROR);
		_mbox.setMessage(msg);
		_shell = shell_;
	}

	public boolean open() {
		int buttonID = _mbox.open();
		switch(buttonID) {
		case SWT.YES:
			return true;
	
		case SWT.NO:
			return false;
		}
		// Only SWT.YES yields true, and any other returned button ID falls through to false.
		return false;
	}
}
