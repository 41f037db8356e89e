package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * For a text string.
 */
public class GetTextDialog extends DialogForThread {

	private static final String _classStr = "GetTextDialog";
	
	private String result = null;
	private boolean cancel;
    private String message;
    private String userText;
    /**
     * Maximum number of characters accepted in the text field unless setTextLimit changes it.
     */
    private int textLimit = 16;
        
    /**
	 * Creates the dialog.
	 *
	 * @param parent the parent shell
	 * @param style the SWT style
	 * @param i_title for shell
	 */
	public GetTextDialog(
			Shell parent
	, 		int style
	,		String i_title
	) {
		super(parent, style);
		setText(i_title);
	}

	/**
	 * Sets the text field limit.
	 *
	 * @param limit
	 */
	public void setTextLimit(int limit) {
		textLimit = limit;
	}
	
	/**
	 * Sets the dialog message.
	 *
	 * @param message the dialog message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the dialog message.
	 *
	 * @return message the dialog (tool tip text) message
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the entered text.
	 *
	 * @return String result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Returns whether the dialog was cancelled.
	 *
	 * @return true if cancel was selected
	 */
	public boolean getCancel() {
		// When true, getResult is null.
		return cancel; // result not valid if true
	}
	
	/**
	 * Makes the dialog visible.
	 * null will be returned if cancelled.
	 *
	 * @param i_default text string
	 * @return the text string or null if cancel selected
	 */
	public String open(String i_default) {

		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// Reset on every open so a cancel from an earlier run does not carry over.
		cancel = false;
		// i_default must not be null; createContents calls toString on it.
		userText = i_default;
		
		/**
		 * Builds the dialog shell and its contents.
		 */
		class OpenJob implements Runnable {

			public void run() {

				// The parent may already be disposed
				if (getParent().isDisposed()) {
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}

				Display display = getParent().getDisplay();
				Shell shell = new Shell(getParent(), getStyle());
				setDialogShell(shell);

				// set imagedisposelistener and icon
				ImageResource image = new ImageResource(display, Install.imagesDir
						.getPath()
						+ File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				shell.addDisposeListener(new ImageDisposeListener(image));

				// set shell text name
				shell.setText(getText());
				createContents(shell, display);
				
			} // end run()
		}; // end OpenJob()

		// display dialog
		OpenJob openJob = new OpenJob();
		super.open(openJob);
		String rval = null;
		// result is set only by the Accept button, so a dialog closed any other way returns null.
		if (getDialogShell() != null) {
			rval = getResult();
		}
		Guilog.out_println(prefixStr + "EXIT");
		return rval;
	}

	/**
	 * Creates the dialog's contents
	 *
	 * @param shell the dialog window
	 * @param display the display
	 */
	private void createContents(final Shell shell, Display display) {
		FillLayout shellLayout = new FillLayout ();
		shell.setLayout (shellLayout);
		
		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		form.spacing = 0;
		container.setLayout(form);

		Group group = new Group (container, SWT.NONE);
		FormLayout groupFormLayout = new FormLayout ();
		group.setLayout (groupFormLayout);
		groupFormLayout.marginHeight = 10;
		groupFormLayout.marginWidth = 10;
		groupFormLayout.spacing = 5;

		Composite bottomComp = new Composite (container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout ();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout (bottomCompLayout);

		/**
		 * Text field for entering a new text.
		 */
		Label userTextLabel = new Label(group, SWT.CENTER);
		userTextLabel.setText("User text:");
		userTextLabel.setVisible (true);
		userTextLabel.setEnabled (true);
		
		final Combo comboBox = new Combo(group, SWT.DROP_DOWN);
		comboBox.setVisible (true);
		comboBox.setEnabled (true);
		comboBox.setToolTipText("Enter text");
		comboBox.setFocus ();
		
		Button acceptButton = new Button(bottomComp, SWT.PUSH);
		acceptButton.setText("    &Accept    ");
		acceptButton.setEnabled (true);
		acceptButton.setVisible (true);
		shell.setDefaultButton(acceptButton);

		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Cancel   ");
		cancelButton.setEnabled (true);
		cancelButton.setVisible (true);

		FormData groupData = new FormData ();
		// The container has zero margins, so the group insets itself 10 pixels from the left,
		// right and top.
		groupData.left = new FormAttachment (0, 10);
		groupData.right = new FormAttachment (100, -10);
		groupData.top = new FormAttachment (0, 10);
		group.setLayoutData (groupData);
		
        FormData bottomCompData = new FormData ();
        bottomCompData.left = new FormAttachment (0, 0);
        // The bottom row sits directly under the group and takes all remaining height.
        bottomCompData.top = new FormAttachment (group, 0);
        bottomCompData.right = new FormAttachment (100, 0);
        bottomCompData.bottom = new FormAttachment (100, 0);
        bottomComp.setLayoutData (bottomCompData);

        FormData userTextLabelData = new FormData ();
        userTextLabelData.left = new FormAttachment (0, 0);
        userTextLabelData.top = new FormAttachment (0, 0);
        userTextLabel.setLayoutData (userTextLabelData);

        FormData comboData = new FormData ();
        // The combo starts 15 pixels right of the label and stretches to the right edge.
        comboData.left = new FormAttachment (userTextLabel, 15);
        comboData.right = new FormAttachment (100, 0);
        comboData.top = new FormAttachment (0, 0);
        comboBox.setLayoutData (comboData);
        
        FormData cancelButtonData = new FormData ();
        cancelButtonData.bottom = new FormAttachment (100, 0);
        cancelButtonData.right = new FormAttachment (100, 0);
        cancelButton.setLayoutData (cancelButtonData);

        FormData acceptButtonData = new FormData ();
        acceptButtonData.right = new FormAttachment (cancelButton, 0);
        acceptButtonData.bottom = new FormAttachment (100, 0);
        acceptButton.setLayoutData (acceptButtonData);
        
        // Size the dialog for a field of 30 wide characters
        comboBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);

		comboBox.setText(userText.toString());
		comboBox.setToolTipText(comboBox.getText());
		// The limit is applied after the sample and default text are placed, so a limit shorter
		// than 30 does not shrink the measured width.
		comboBox.setTextLimit(textLimit);
		
	    /**
	     * Accept button.
	     */
	    acceptButton.addSelectionListener(new SelectionAdapter() {
	      @Override
          public void widgetSelected(SelectionEvent event) {
	    	  // An empty field is accepted and returned as an empty string, not null.
	    	  result = comboBox.getText();
		      shell.dispose();
	      }
	    });

	    /**
	     * Cancel button.
	     */
	    cancelButton.addSelectionListener(new SelectionAdapter() {
	      @Override
          public void widgetSelected(SelectionEvent event) {
	    	  cancelSelected();
		      shell.dispose();
	      }
	    });

		shell.pack(true);
	}

	/**
	 * User selected cancel button.
	 */
	@Override
	public void cancelSelected() {
		// Clearing result makes open return null after a cancel.
		cancel = true; // result will be null
		result = null;
	}	
}
