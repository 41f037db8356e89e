/*
 * Shows information popups through WarningPopup with the information icon, using a Display that
 * setDisplay must store first.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.WarningPopup;

public class InfoWidget {
	
	/**
	 * Shared by every open overload; stays null until setDisplay runs.
	 */
	private static Display _display = null;

	public static void setDisplay(Display disp) {
		_display = disp;
	}
	
	public static void open(String message){
		new WarningPopup(_display, "Information", message, SWT.ICON_INFORMATION);
	}
	
	public static void open(Shell pShell, String message){
		new WarningPopup(_display, pShell, "Information", message, SWT.ICON_INFORMATION);
	}
	
	public static void open(Shell pShell, String message, boolean useBeep){
		new WarningPopup(_display, pShell, "Information", message, useBeep, SWT.ICON_INFORMATION);		
	}

}
