/*
 * Opens information popups through WarningPopup, with "Status" as the title unless a title is
 * given. The Display is stored once by setDisplay and used by every open call, so setDisplay must
 * run first or null is passed as the display.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.WarningPopup;

public class StatusWidget {

    private static Display _display = null;

    public static void setDisplay(Display disp) {
        _display = disp;
    }

    public static void open(String message) {
        new WarningPopup(_display, "Status", message, SWT.ICON_INFORMATION);
    }

    public static void open(Shell pShell, String message) {
        new WarningPopup(_display, pShell, "Status", message, SWT.ICON_INFORMATION);
    }

    public static void open(Shell pShell, String message, boolean useBeep) {
        new WarningPopup(_display, pShell, "Status", message, useBeep, SWT.ICON_INFORMATION);
    }

    public static void open(Shell pShell, String title, String message) {
        new WarningPopup(_display, pShell, title, message, SWT.ICON_INFORMATION);
    }

    public static void open(Shell pShell, String title, String message, boolean useBeep) {
        new WarningPopup(_display, pShell, title, message, useBeep, SWT.ICON_INFORMATION);
    }
}
