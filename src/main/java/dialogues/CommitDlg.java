/*
 * Shows a modal Yes/No/Cancel prompt asking whether to commit changes to a file, built on
 * DialogForThread. The constructor stores the two message lines and clears the three answer flags.
 * open() beeps on the main display, then hands an OpenJob to the base class; the job's run creates
 * the shell and calls createContents. Each button handler sets one flag and disposes the shell, so
 * callers read hitYes, hitNo or hitCancel once the shell is gone.
 */
package dialogues;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class CommitDlg
    extends DialogForThread {

    /**
     * Prefix for the log lines written by open.
     */
    private final static String _classStr = "RemoteFileDialog";

    private String message1, message2;
    /**
     * Answer flags that all start false; a button handler sets one of them before disposing the
     * shell, and no other code in this class sets them.
     */
    private boolean hityes, hitno, hitcancel;

    public CommitDlg(Shell parent, int style, String message) {
        super(parent, style);
        this.setText("Commit changes");
        setMessage1("Commit changes made to:");
        // The second line shows only the given name after a dotted prefix and the platform
        // separator, e.g. "report.txt" on Unix becomes ". . . ./report.txt".
        setMessage2(". . . ." + File.separator + message);
        hityes = false;
        hitno = false;
        hitcancel = false;
    }

    public CommitDlg(Shell parent, String message) {
        this(parent,
             SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
             message);
    }


    public void setMessage1(String message) {
        this.message1 = message;
    }

    public void setMessage2(String message) {
        this.message2 = message;
    }

    public boolean hitYes() {
        return hityes;
    }

    public boolean hitNo() {
        return hitno;
    }

    public boolean hitCancel() {
        return hitcancel;
    }

    /**
     * Makes the dialog visible.
     *
     */
    public void open() {
        String prefixStr = _classStr + "::open:: ";

        Guilog.out_println(prefixStr + "ENTER");

        final Display display = getParent().getDisplay();

        // The beep runs synchronously through the main GUI display before the dialog is built.
        MainGui.display.syncExec(
            new Runnable() {
                public void run() {
                    display.beep();
                }
            });

        // Builds the dialog shell when run; which thread runs it, and whether open waits for the
        // dialog, are left to the base class's open(Runnable).
        class OpenJob implements Runnable {
            private Shell _shell;

            public Shell getDialogShell() {
                return (_shell);
            }

            public void run() {
                // If the parent was disposed in the meantime, no shell is created, so all answer
                // flags stay false.
                if (getParent().isDisposed() == true) {
                    Guilog.out_println(_classStr + "::open:: " +
                                       "getParent().isDisposed() == true; EXIT");
                    return;
                }
                Shell dialogShell = new Shell(getParent(), getStyle());
                // The shell is registered with the base class before any contents are added.
                setDialogShell(dialogShell);

		ImageResource imageRes = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
                dialogShell.setImage(imageRes.getResource());
                // The listener receives the icon's image resource so that its lifetime is tied to
                // the shell's disposal.
                dialogShell.addDisposeListener(new ImageDisposeListener(imageRes));
                dialogShell.setText(getText());

                createContents(dialogShell, display);
            }
        }

        OpenJob openJob = new OpenJob();
        super.open(openJob);
        Guilog.out_println(_classStr + "::open:: ENTER");
    }

    private void createContents(final Shell shell, Display display) {

        // The shell holds one DialogArea that fills it; inside that area, a FormLayout with
        // 10-pixel margins and spacing places a message block above a button row.
        FillLayout shellLayout = new FillLayout();
        shell.setLayout(shellLayout);

        final DialogArea container = new DialogArea(shell, SWT.NONE);
        FormLayout layout = new FormLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.spacing = 10;
        container.setLayout(layout);

        Composite topComp = new Composite(container, SWT.NULL);
        FormLayout topCompLayout = new FormLayout();
        topCompLayout.marginWidth = 0;
        topCompLayout.marginHeight = 0;
        topCompLayout.spacing = 5;
        topComp.setLayout(topCompLayout);

        // Invisible blank labels above and below the two message labels still take up space in the
        // form, padding the messages vertically.
        Label blankLabel1 = new Label(topComp, SWT.NULL);
        blankLabel1.setVisible(false);

        Label label = new Label(topComp, SWT.NULL);
        label.setEnabled(true);
        label.setVisible(true);

        Label label2 = new Label(topComp, SWT.NULL);
	label.setEnabled(true);
        label.setVisible(true);

        Label blankLabel3 = new Label(topComp, SWT.NULL);
        blankLabel3.setVisible(false);

        Composite bottomComp = new Composite(container, SWT.NULL);
        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginWidth = 0;
        bottomCompLayout.marginHeight = 0;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout(bottomCompLayout);

        Button yesButton = new Button(bottomComp, SWT.PUSH);
        yesButton.setText("   &Yes   ");
        yesButton.setEnabled(true);
        yesButton.setVisible(true);

        Button noButton = new Button(bottomComp, SWT.PUSH);
        noButton.setText("   &No   ");
        noButton.setEnabled(true);
        noButton.setVisible(true);

        Button cancelButton = new Button(bottomComp, SWT.PUSH);
        cancelButton.setText("  &Cancel  ");
        cancelButton.setEnabled(true);
        cancelButton.setVisible(true);

        // Pressing Enter selects Cancel rather than Yes.
        shell.setDefaultButton(cancelButton);

        FormData topCompData = new FormData();
        topCompData.top = new FormAttachment(0, 0);
        topCompData.left = new FormAttachment(0, 0);
        topCompData.right = new FormAttachment(100, 0);
        // The message block fills all space above the button row; only the button row is pinned to
        // the bottom edge.
        topCompData.bottom = new FormAttachment(bottomComp, 0);
        topComp.setLayoutData(topCompData);

        FormData blankData1 = new FormData();
        blankData1.top = new FormAttachment(0, 0);
        blankData1.left = new FormAttachment(0, 0);
        blankLabel1.setLayoutData(blankData1);

        FormData labelData = new FormData();
        labelData.top = new FormAttachment(blankLabel1, 0);
        labelData.left = new FormAttachment(0, 0);
        label.setLayoutData(labelData);

        FormData label2Data = new FormData();
        label2Data.top = new FormAttachment(label, 0);
        label2Data.left = new FormAttachment(0, 0);
        label2.setLayoutData(label2Data);

        FormData blankData3 = new FormData();
        blankData3.top = new FormAttachment(label2, 0);
        blankData3.left = new FormAttachment(0, 0);
        blankLabel3.setLayoutData(blankData3);

        FormData bottomCompData = new FormData();
        bottomCompData.bottom = new FormAttachment(100, 0);
        bottomCompData.left = new FormAttachment(0, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomComp.setLayoutData(bottomCompData);

        // Buttons are chained from the right: Cancel sits at the right edge, No against Cancel's
        // left side, and Yes against No's left side.
        FormData cancelButtonData = new FormData();
        cancelButtonData.top = new FormAttachment(0, 0);
        cancelButtonData.right = new FormAttachment(100, 0);
        cancelButtonData.bottom = new FormAttachment(100, 0);
        cancelButton.setLayoutData(cancelButtonData);

        FormData noButtonData = new FormData();
        noButtonData.top = new FormAttachment(0, 0);
        noButtonData.right = new FormAttachment(cancelButton, 0);
        noButtonData.bottom = new FormAttachment(100, 0);
        noButton.setLayoutData(noButtonData);

        FormData yesButtonData = new FormData();
        yesButtonData.top = new FormAttachment(0, 0);
        yesButtonData.right = new FormAttachment(noButton, 0);
        yesButtonData.bottom = new FormAttachment(100, 0);
        yesButton.setLayoutData(yesButtonData);

        // Size the dialog for a wide placeholder text before setting the real messages
        label.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        // The preferred size is measured while the label holds the 30-character placeholder and is
        // stored on the container, so a short message still gets a wide dialog.
        Point cSize = container.superComputeSize( SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);

        // The real texts replace the placeholder only after the size has been fixed.
        label.setText(message1);
        label2.setText(message2);

        //
        // User event handlers...
        //
        yesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Guilog.out_println("CommitDialog: hit yes button");
                hityes = true;
                shell.dispose();
            }
        });

        noButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Guilog.out_println("CommitDialog: hit no button");
                hitno = true;
                shell.dispose();
            }
        });

        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Guilog.out_println("CommitDialog: hit cancel button");
                // Cancel goes through the overridable cancelSelected hook rather than setting the
                // flag directly.
                cancelSelected();
                shell.dispose();
            }
        });

	// Sizes the shell from its layout once all texts are in place.
	shell.pack(true);
    }

    @Override
    public void cancelSelected() {
        hitcancel = true;
    }

    public void main(String[] args) {
    }
}
