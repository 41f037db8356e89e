package dialogues;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user to accept or refuse an action with Yes and No buttons. It may be built and opened
 * from a worker thread; open() blocks until the user answers.
 */
public class AcceptDialog
    extends DialogBase {

    private YesNoDialog _yesNoDialog;

    public AcceptDialog(Shell pShell, String title, String msg) {
        this(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, title, msg);
    }

    public AcceptDialog(Display display, String title, String msg) {
        this(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, title, msg);
    }

    public AcceptDialog(Shell pShell, int style, String title, String msg) {
        super(pShell, style);
        setAddInstance(false);
        setText(title);

        // A style of 0 would give a shell with no title bar.
        if (getStyle() == SWT.NONE)
            setStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        _yesNoDialog = new YesNoDialog(MainGui.display, getParent(), getStyle(), title, msg);
    }

    /**
     * With no parent shell the dialog is a top-level shell on the given display.
     */
    public AcceptDialog(Display display, int style, String title, String msg) {
        super(null, style);
        setAddInstance(false);
        setText(title);

        if (getStyle() == SWT.NONE)
            setStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        _yesNoDialog = new YesNoDialog(display, null, getStyle(), title, msg);
    }

    public void open() {
        _yesNoDialog.open();
    }

    public boolean hitYes() {
        return _yesNoDialog.getHitYes();
    }

    /**
     * Closing the window counts as No.
     */
    public boolean hitNo() {
        return !_yesNoDialog.getHitYes();
    }

    @Override
    public void setUseBeep(boolean value) {
        super.setUseBeep(value);
        _yesNoDialog.setUseBeep(value);
    }
}
