package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

/**
 * Modal dialog asking for a key name; the accepted name is uppercased, trimmed and limited to 8
 * characters.
 */
public class NewKeyDialog extends DialogForThread {
    /**
     * A text string describing the query
     */
    private String message;
    /**
     * Name initially shown in the combo box
     */
    private String defaultName;
    /**
     * The accepted name, or null
     */
    private String result = null;
    /**
     * Indicates cancel has been selected
     */
    private boolean cancel;


    public NewKeyDialog(Shell parent, int style) {
        super(parent, style);

        // Set the default text
        setText("New Key Dialog");
    }

    public NewKeyDialog(Shell parent, int style, java.lang.String title) {
        super(parent, style);

        // set the shell text
        setText(title);
    }


    public NewKeyDialog(Shell parent) {
        // Defaults to a titled, application-modal dialog.
        this(parent, (SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL));

        // Set the default text
        setText("New Key Dialog");
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


    public String getResult() {
        return result;
    }


    public boolean getCancel() {
        return cancel;
    }


    /**
     * Opens the dialog with the given name set in the combo box and
     * returns the accepted name, or null if the dialog was canceled.
     *
     * @param defaultName the name initially shown in the combo box
     * @return the accepted name, or null
     */
    public String open(String defaultName) {
        Guilog.out_println("NewKeyDialog::commonOpen:: ENTER");

        // Reset the cancel flag.
        cancel = false;
        this.defaultName = defaultName;

        /**
         * Builds the dialog shell and its contents when run.
         */
        class OpenJob implements Runnable {
            @Override
            public void run() {
                // A Shell cannot be created on a disposed parent, so the job stops here instead of
                // failing in SWT.
                if (getParent().isDisposed()) {
                    Guilog.out_println("NewKeyDialog::open:: getParent().isDisposed() == true; EXIT");
                    return;
                }
                Shell parent = getParent();
                Display display = parent.getDisplay();


                Shell shell = new Shell(getParent(), (SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL));
                setDialogShell(shell);

                // Set a logo in the corner.
                ImageResource image = new ImageResource(display, (Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp"));
                // this image listener will make sure that the image
                // is freed.
                shell.setImage(image.getResource());
                // Frees the logo image whenever the shell is disposed, on both the Accept and the
                // Cancel path.
                shell.addDisposeListener(new ImageDisposeListener(image));
                // Insert the title for the dialog.
                shell.setText(getText());
                createContents(shell, display);
            }
        }
        OpenJob openJob = new OpenJob();
        // The result is read right after this call, so this relies on the call returning only once
        // the dialog has closed.
        super.open(openJob);
        String rval = null;
        // The shell is only set when OpenJob builds it, so if the parent was already disposed no
        // shell exists and null is returned.
        if (getDialogShell() != null) {
            rval = getResult();
        }
        Guilog.out_println("NewKeyDialog::commonOpen:: EXIT");
        return rval;
    }


    private void createContents(
            final Shell shell,
            final Display display) {

        // Want no spacing and no border
        FormLayout form = new FormLayout();
        form.marginHeight = 0;
        form.marginWidth = 0;
        shell.setLayout(form);

        Composite container = new Composite(shell, SWT.NONE);
        // Need a new layout
        FormLayout form1 = new FormLayout();
        form1.marginWidth = 0;
        form1.marginHeight = 0;
        form1.spacing = 0;
        container.setLayout(form1);

        Composite group = new Composite(container, SWT.BORDER);
        FormLayout groupFormLayout = new FormLayout();
        group.setLayout(groupFormLayout);
        groupFormLayout.marginHeight = 10;
        groupFormLayout.marginWidth = 10;
        groupFormLayout.spacing = 5;

        Composite bottomComp = new Composite(container, SWT.NONE);
        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginHeight = 10;
        bottomCompLayout.marginWidth = 10;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout(bottomCompLayout);

        Label userDir = new Label(group, SWT.NONE);
        if (message != null) {
            userDir.setText(message);
        }
        userDir.setVisible(true);
        userDir.setEnabled(true);

        final Combo comboBox = new Combo(group, SWT.DROP_DOWN);
        comboBox.setVisible(true);
        comboBox.setEnabled(true);

        // Initial placeholder text
        comboBox.setText("?");
        comboBox.setToolTipText(comboBox.getText());

        final Button acceptButton = new Button(bottomComp, SWT.PUSH);
        acceptButton.setText("    &Accept    ");
        acceptButton.setEnabled(true);
        acceptButton.setVisible(true);
        // Pressing Enter in the dialog triggers Accept.
        shell.setDefaultButton(acceptButton);

        final Button cancelButton = new Button(bottomComp, SWT.PUSH);
        cancelButton.setText("   &Cancel   ");
        cancelButton.setEnabled(true);
        cancelButton.setVisible(true);

        // Lay out all the components in the group
        FormData groupData = new FormData();
        groupData.left = new FormAttachment(0, 10);
        groupData.right = new FormAttachment(100, -10);
        groupData.top = new FormAttachment(0, 10);
        group.setLayoutData(groupData);

        // Lay out items in the bottom composite
        FormData bottomCompData = new FormData();
        bottomCompData.left = new FormAttachment(0, 0);
        // The bottom row hangs below the group; the group has no bottom attachment, so it keeps
        // its preferred height and the buttons take the rest.
        bottomCompData.top = new FormAttachment(group, 0);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomCompData.bottom = new FormAttachment(100, 0);
        bottomComp.setLayoutData(bottomCompData);

        FormData userDirData = new FormData();
        userDirData.left = new FormAttachment(0, 0);
        userDirData.top = new FormAttachment(0, 0);
        userDirData.right = new FormAttachment(100, 0);
        userDir.setLayoutData(userDirData);

        FormData comboData = new FormData();
        comboData.left = new FormAttachment(0, 0);
        comboData.right = new FormAttachment(100, 0);
        comboData.top = new FormAttachment(userDir, 15);
        comboBox.setLayoutData(comboData);

        FormData cancelButtonData = new FormData();
        cancelButtonData.bottom = new FormAttachment(100, 0);
        cancelButtonData.right = new FormAttachment(100, 0);
        cancelButton.setLayoutData(cancelButtonData);

        FormData acceptButtonData = new FormData();
        // Accept sits directly left of Cancel, and both align to the bottom-right corner.
        acceptButtonData.right = new FormAttachment(cancelButton, 0);
        acceptButtonData.bottom = new FormAttachment(100, 0);
        acceptButton.setLayoutData(acceptButtonData);

        //========================================================================================

        // Wide text so that pack() sizes the combo box generously
        comboBox.setText("WWWWWWWWWWWWWWWWWWWWWWW");
        comboBox.setToolTipText(comboBox.getText());

        // Add a listener to the accept button
        acceptButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(
                    SelectionEvent event) {
                Guilog.out_println("NewKeyDialog::widgetSelected(acceptButton):: ENTER");
                // The name is uppercased before trimming, so the combo shows the uppercased text
                // with any spaces, while only the trimmed form is checked and stored.
                String file = comboBox.getText().toUpperCase();

                // Capitalizes the name
                comboBox.setText(file);

                file = file.trim();

                // test for required name
                if (file.length() == 0) {
                    // A name that is blank after trimming keeps the dialog open and leaves result
                    // unchanged.
                    TroubleWidget.open(getDialogShell(), "NewKeyDialog: File name is required");
                    return;
                }
                acceptButton.setEnabled(true);

                // Checks to see if this is a valid file name of at most 8 characters.
                ValFileName valFile = new ValFileName();
                // The limit of 8 matches the combo's text limit; an invalid name keeps the dialog
                // open without setting result.
                boolean good_name = valFile.validateName(getDialogShell(), file, 8);

                if (!good_name)
                    return;

                // result must be set before the shell is disposed, because open() reads it once
                // the dialog has closed.
                result = file;

                getDialogShell().dispose();
            }
        });

        // Add a listener to the cancel button
        cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(
                    SelectionEvent event) {
                // cancel selected... set the cancel flag to true.
                cancelSelected();
                // cancelSelected() clears result first, so open() returns null after a cancel.
                getDialogShell().dispose();
            }
        });

        // Get everything in balance.
        shell.pack(true);


        /**
         * Put the text limit on the combo box after packing, then
         * show the default name.
         */
        comboBox.setTextLimit(8);
        comboBox.setText(defaultName);


    }

    /**
     * This method needs to be invoked when the dialog is canceled.
     * Each dialog that is a DialogForThread can roll its own cancel.
     */
    @Override
    public void cancelSelected() {
        // cancel selected... set the cancel flag to true.
        cancel = true;
        // Clearing result makes a cancel return null even if a name was accepted earlier.
        result = null;
    }

}
