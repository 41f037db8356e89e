/*
 * Shows a blocking SWT MessageBox titled "Warning Message" with an OK button and error icon; no
 * case acts on the returned button ID.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class WarningPopupOld {

	public WarningPopupOld(Shell _shell, String msg) {
		
		MessageBox sed = new MessageBox( _shell, SWT.OK | SWT.ICON_ERROR);
		sed.setMessage(msg);
		sed.setText("Warning Message");
		int buttonID = sed.open();
		switch(buttonID) {
			case SWT.OK:
				break;

			case SWT.CANCEL:
				break;
		}
	}

}
