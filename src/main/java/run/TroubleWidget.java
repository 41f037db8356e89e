package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.WarningPopup;

public class TroubleWidget {

	/**
	 * Stays null until setDisplay is called. Every open passes it unchanged to WarningPopup, so
	 * call setDisplay first. WarningPopup moves the dialog to the display thread when it is
	 * opened from a worker thread.
	 */
	private static Display _display = null;

	public static void setDisplay(Display disp) {
		_display = disp;
	}

	public static void open(String message) {
		new WarningPopup(_display, "Error", message, SWT.ICON_ERROR);
	}

	public static void open(Shell pShell, String message) {
		new WarningPopup(_display, pShell, "Error", message, SWT.ICON_ERROR);
	}

}
