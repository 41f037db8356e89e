/*
 * Shows a blocking information message box with a single OK button over the given shell; the
 * constructor returns after the user closes it.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class InfoPopup {

	public InfoPopup(Shell _shell, String msg) {
	    MessageBox messageBox = new MessageBox (_shell, SWT.OK | SWT.ICON_INFORMATION);
	    messageBox.setMessage(msg);
	    messageBox.setText("Information");
	
	    int buttonID = messageBox.open();
	
	    switch(buttonID) {
	        case SWT.OK:
	    }
	}
}
