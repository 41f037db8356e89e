/*
 * Asks a Confirm/Decline question by delegating to one YesNoDialog built in the constructor; open
 * sets the title and message, shows the dialog and returns true only when the yes side was chosen.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ConfirmDialog
    extends DialogBase {

    private String _confirmStr;
    private String _cancelStr;

    private YesNoDialog _yesNoDialog;

    public ConfirmDialog(Shell pShell) {
        this(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
             "  &Confirm  ", "  &Decline  ");
    }

    public ConfirmDialog(Shell pShell, int style) {
        this(pShell, style, "  &Confirm  ", "  &Decline  ");
    }

    public ConfirmDialog(Shell pShell, int style, String confirmStr_, String cancelStr_) {
        super(pShell, style);
        setAddInstance(false);

        _confirmStr = confirmStr_;
        _cancelStr = cancelStr_;

        boolean centerDlg = true;

        // A style of NONE is replaced by a modal trimmed dialog before the YesNoDialog is created
        // with it.
        if (getStyle() == SWT.NONE)
            setStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        // Title and message start empty and are filled in on each open call.
        _yesNoDialog = new YesNoDialog(getParent().getDisplay(),
                                       getParent(),
                                       getStyle(),
                                       "", "", _confirmStr, _cancelStr,
                                       true,
                                       SWT.ICON_QUESTION);
    }

    public boolean open(String i_title, String i_message) {
        boolean centerDlg = true;

        _yesNoDialog.setText(i_title);
        _yesNoDialog.setMessage(i_message);

        _yesNoDialog.open();
        return _yesNoDialog.getHitYes();
    }


    public void setTipMessage(String value) {
        _yesNoDialog.setTipMessage(value);
    }

    @Override
    public void setUseBeep(boolean value) {
        _yesNoDialog.setUseBeep(value);
    }
}
