/*
 * Shows a modal dialog for choosing how to trim spaces in one file (leading, trailing or all),
 * with the file's directory and name shown read-only. open does not build the shell itself: it
 * hands a Runnable to the base class's open and reads the result from trimDir once that call
 * returns. createContents lays out the widgets and adds listeners that keep the check boxes
 * consistent and copy the choices into the fields the getters read. trimDir doubles as the result:
 * Cancel clears it so callers see null, while Trim closes the dialog only once at least one box is
 * checked.
 */
package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class TrimSpacesDialog extends DialogForThread {
	@SuppressWarnings("unused")
	private static final String _classStr = "TrimSpacesDialog";

	/**
	 * Directory of the file to trim, split from the open argument inside the job. It is what open
	 * returns and what getTrimDir reports, and it is null before open runs and after Cancel.
	 */
	private String trimDir = null;
	/**
	 * File name split from the same argument; it is only shown in the disabled file combo.
	 */
	private String trimFile = null;

	@Override
	public void cancelSelected() { trimDir = null; }

	/**
	 * The defaults preselect only Trim Trailing. Each press of Trim overwrites these fields from
	 * the boxes, even when that press is refused.
	 */
	private boolean trimLeading = false;
	private boolean trimTrailing = true;
	private boolean trimAll = false;

	private String	message;

	/**
	 * @param parent
	 * @param style
	 * @param title
	 */
	public TrimSpacesDialog(final Shell parent, final int style, final String title) {
		super(parent, style);
		this.setText(title);
	}

	/**
	 * Sets the message for the modal.
	 *
	 * @param message
	 */
	public void setMessage(final String message) { this.message = message; }
	public String getMessage() { return this.message; }
	public boolean getTrimLeading() { return this.trimLeading; }
	public boolean getTrimAll() { return this.trimAll; }
	public boolean getTrimTrailing() { return this.trimTrailing; }
	public String getTrimDir() { return this.trimDir; }

	/**
	 * - This creates a modal dialog.
	 *
	 * @return the directory of the file, or null
	 */
	public String open(final String i_file) {
		// The shell is built inside OpenJob, which is passed to the base class's open. After that
		// call, trimDir is returned only when a dialog shell has been recorded through
		// setDialogShell; otherwise the result is null.
		final String prefixStr = "TrimSpacesDialog::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		class OpenJob implements Runnable {
			@Override
			public void run() {
				// A disposed parent leaves nothing to host the dialog, so the job returns before
				// it creates a shell or splits the path.
				if (TrimSpacesDialog.this.getParent().isDisposed() == true) {
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}

				final Shell parent = TrimSpacesDialog.this.getParent();
				final Display display = parent.getDisplay();

				// APPLICATION_MODAL blocks input to the application's other windows while this
				// shell is open.
				final Shell shell = new Shell(parent, (SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL));
				TrimSpacesDialog.this.setDialogShell(shell);

				final ImageResource image = new ImageResource(display, Install.imagesDir.getPath()
						+ File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// The listener receives the image and is fired when the shell is disposed, so the
				// image's lifetime follows the shell.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());

				// The path is split before createContents runs because the combos and their
				// tooltips read trimDir and trimFile.
				trimDir = Install.inputPathDrop(i_file);
				trimFile = Install.inputfileName(i_file);

				createContents(shell, display);
			}
		}
		final OpenJob openJob = new OpenJob();

		super.open(openJob);
		String rval = null;
		if (this.getDialogShell() != null) {
			rval = this.trimDir;
		}
		Guilog.out_println(prefixStr + "EXIT");
		return rval;
	}

	/**
	 * Creates its contents.
	 *
	 * @param shell
	 * @param display
	 */
	private void createContents(final Shell shell, final Display display) {
		// The shell fills with a form in which the options group takes the top and the button row
		// sits at the bottom. Once the dialog is shown, the listeners added here are the only code
		// that writes the trim fields.
		final FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		final FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);

		final Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		final FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		final Label dirLabel = new Label(group, SWT.NONE);
		dirLabel.setText("File Directory:");
		dirLabel.setVisible(true);
		dirLabel.setEnabled(true);

		final Combo dirBox = new Combo(group, SWT.NONE);
		dirBox.setVisible(true);
		// Both combos are disabled, so the path is displayed but the user cannot edit it.
		dirBox.setEnabled(false);

		final Label trimFileLabel = new Label(group, SWT.NONE);
		trimFileLabel.setText("File Name: ");
		trimFileLabel.setVisible(true);
		trimFileLabel.setEnabled(true);

		final Combo trimFileCombo = new Combo(group, SWT.NONE);
		trimFileCombo.setVisible(true);
		trimFileCombo.setEnabled(false);
		trimFileCombo.setText(this.trimFile);
		// The file combo's tooltip shows the directory, which gives the full location of the name
		// shown.
		trimFileCombo.setToolTipText(this.trimDir);

		// bottom composite and its buttons
		final Composite bottomComp = new Composite(container, SWT.NONE);
		final FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		final Button trimButton = new Button(bottomComp, SWT.PUSH);
		trimButton.setText("   &Trim   ");
		trimButton.setEnabled(true);
		trimButton.setVisible(true);
		// As the default button, Trim is pressed by Enter.
		shell.setDefaultButton(trimButton);

		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Cancel   ");

		final Button trimLButton = new Button(bottomComp, SWT.CHECK);
		trimLButton.setText(" Trim &Leading ");

		final Button trimTButton = new Button(bottomComp, SWT.CHECK);
		trimTButton.setText(" T&rim Trailing ");

		final Button trimAllButton = new Button(bottomComp, SWT.CHECK);
		trimAllButton.setText(" Trim &All ");

		// form data for group composite
		final FormData groupData = new FormData();
		groupData.left = new FormAttachment(0, 0);
		groupData.right = new FormAttachment(100, 0);
		groupData.top = new FormAttachment(0, 0);
		// The group's bottom is attached to the top of the bottom composite, so the group takes
		// whatever height remains above the button row.
		groupData.bottom = new FormAttachment(bottomComp, 0);
		group.setLayoutData(groupData);

		// form data for bottom composite
		final FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		// form data for label within group composite
		final FormData dirLabelData = new FormData();
		dirLabelData.left = new FormAttachment(0, 0);
		dirLabelData.top = new FormAttachment(0, 0);
		dirLabel.setLayoutData(dirLabelData);

		final FormData dirBoxData = new FormData();
		// The directory combo starts at the label's right edge and stretches to the group's right
		// margin.
		dirBoxData.left = new FormAttachment(dirLabel, 0);
		dirBoxData.right = new FormAttachment(100, 0);
		dirBoxData.top = new FormAttachment(0, 0);
		dirBox.setLayoutData(dirBoxData);

		final FormData trimFilelabelData = new FormData();
		trimFilelabelData.left = new FormAttachment(0, 0);
		trimFilelabelData.top = new FormAttachment(dirBox, 5);
		trimFileLabel.setLayoutData(trimFilelabelData);

		final FormData trimFileComboData = new FormData();
		// The file combo also attaches to dirLabel rather than to its own label, so both combos
		// start at the same x position.
		trimFileComboData.left = new FormAttachment(dirLabel, 0);
		trimFileComboData.right = new FormAttachment(100, 0);
		trimFileComboData.top = new FormAttachment(dirBox, 5);
		trimFileCombo.setLayoutData(trimFileComboData);

		final FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.bottom = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelButtonData);

		final FormData trimButtonData = new FormData();
		// This is a right-to-left chain: Cancel sits in the bottom-right corner and Trim sits to
		// its left.
		trimButtonData.right = new FormAttachment(cancelButton, 0);
		trimButtonData.bottom = new FormAttachment(100, 0);
		trimButton.setLayoutData(trimButtonData);

		final FormData trimTButtonData = new FormData();
		// This is a left-to-right chain: Trim Trailing comes first, then Trim Leading, then Trim
		// All, whose right edge stops 16 pixels short of Trim. The on-screen order therefore
		// differs from the order of creation.
		trimTButtonData.left = new FormAttachment(0, 0);
		trimTButtonData.bottom = new FormAttachment(100, 0);
		trimTButton.setLayoutData(trimTButtonData);

		final FormData trimLButtonData = new FormData();
		trimLButtonData.left = new FormAttachment(trimTButton, 0);
		trimLButtonData.bottom = new FormAttachment(100, 0);
		trimLButton.setLayoutData(trimLButtonData);

		final FormData trimAllButtonData = new FormData();
		trimAllButtonData.left = new FormAttachment(trimLButton, 0);
		trimAllButtonData.bottom = new FormAttachment(100, 0);
		trimAllButtonData.right = new FormAttachment(trimButton, -16);
		trimAllButton.setLayoutData(trimAllButtonData);

		// size the dialog with a placeholder text before setting the real directory
		dirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		// The size is measured and stored before the real directory text goes in. The dialog's
		// size therefore follows the 30-character placeholder, not the length of the path.
		final Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		dirBox.setText(this.trimDir);
		dirBox.setToolTipText(this.trimDir);

		// The boxes start from the current field values, so with the defaults only Trim Trailing
		// is checked.
		trimLButton.setSelection(this.trimLeading==true);
		trimTButton.setSelection(this.trimTrailing==true);
		trimAllButton.setSelection(this.trimAll==true);

		// Leading and Trailing may both be checked, but either one excludes Trim All, and the All
		// listener clears both in turn. For example, with Trailing checked, checking All leaves
		// only All checked; checking Leading after that unchecks All.
		trimLButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final boolean buttonChecked = trimLButton.getSelection();
				trimLButton.setSelection(buttonChecked);
				if (buttonChecked)
					trimAllButton.setSelection(false);
			}
		});

		trimTButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final boolean buttonChecked = trimTButton.getSelection();
				trimTButton.setSelection(buttonChecked);
				if (buttonChecked)
					trimAllButton.setSelection(false);
			}
		});

		trimAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				final boolean buttonChecked = trimAllButton.getSelection();
				trimAllButton.setSelection(buttonChecked);
				if (buttonChecked) {
					trimLButton.setSelection(false);
					trimTButton.setSelection(false);
				}
			}
		});

		trimButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The fields are copied before validation. For example, with all three boxes
				// unchecked, all three fields become false, a TroubleWidget message appears, and
				// the shell stays open so the user can check a box and press Trim again.
				trimLeading = trimLButton.getSelection();
				trimTrailing = trimTButton.getSelection();
				trimAll = trimAllButton.getSelection();
				if ( (trimLeading == false) && (trimTrailing == false) && (trimAll == false) ) {
					TroubleWidget.open("TrimSpacesDialog: a box must be checked");
					return;
				}
				// Disposing the shell ends the dialog with trimDir still set, so open returns the
				// directory.
				shell.dispose();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Cancel clears trimDir, so open returns null and nothing is trimmed.
				cancelSelected();
				shell.dispose();
			}
		});

		dirBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) { }
			@Override
			public void keyReleased(final KeyEvent e) { }
		});
		dirBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The tooltip and trimDir get the text with removePercentHome applied, and only
				// then is the displayed text rewritten with setToPercentHome. Both reads happen
				// before the rewrite, so trimDir comes from the text as it was selected.
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
				trimDir = Install.removePercentHome(dirBox.getText());
				dirBox.setText(Install.setToPercentHome(dirBox.getText()));
			}
		});

		final Listener closeListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
			}
		};
		shell.addListener(SWT.Close, closeListener);

		// pack sizes the shell to the container's preferred size that was set above.
		shell.pack();
	}
}
