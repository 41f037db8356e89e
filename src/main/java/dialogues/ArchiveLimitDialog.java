/*
 * Lets the user pick a whole number from 0 to userLimit. open stores its arguments in fields,
 * builds a modal shell through createContents and runs the event loop until that shell is
 * disposed. The Update handler checks the text through isInteger, which reports through the
 * integer field that the handler reads right after the call; on success it sets archiveLimit,
 * records it through HistoryFileManager and closes. Cancel and closing the window leave
 * archiveLimit as open received it. setLabelMsg and setUserLimit must come before open or Update,
 * because the label is built and the range checked from these fields.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Dialog for choosing a numeric limit. The chosen value is written to the current-limit file,
 * which is read at start-up, and to the limits history, which fills the drop-down.
 */
public class ArchiveLimitDialog extends DialogBase {

	private String currentLimitFile = null;
	private String limitsHistoryFile = null;
	/**
	 * Replaced by open's argument and afterwards only by a value that passed both checks in the
	 * Update handler.
	 */
	private Integer archiveLimit = 0;
	private String helpFile = null;
	private String labelMsg = "Archive Limit number";
	private String action;
	/**
	 * Shared between isInteger and the Update handler; it is only meaningful right after an
	 * isInteger call.
	 */
	private boolean integer = false;
	/**
	 * Inclusive upper bound: with 64, "64" is accepted and "65" refused.
	 */
	private int userLimit = 64;
	/**
	 * Created in open before createContents, which uses it both to fill the drop-down and when
	 * Update is pressed.
	 */
	private HistoryFileManager historyManager;

	public ArchiveLimitDialog(Shell parent, int style, String title) {
		super(parent, style);
		// The & makes the following letter the button's keyboard mnemonic in SWT.
		action = "&Update";
		setText(title);
	}

	/**
	 * Returns the value in force when the dialog closed; a cancel keeps the one given to open.
	 */
	public Integer getArchiveLimit() {
		return archiveLimit;
	}

	public void setLabelMsg(String value) {
		// Read when the label is created, so a change after open has no effect on the shown
		// dialog.
		labelMsg = value;
	}

	/**
	 * The highest value accepted; the lowest is 0.
	 */
	public void setUserLimit(int value) {
		userLimit = value;
	}

	/**
	 * Opens the dialog and blocks until it is closed. Call it on the display thread.
	 */
	public void open(String i_currentLimitFile, String i_limitsHistoryFile, Integer i_limit, String i_helpFile) {
		// These fields are set before createContents, because the layout and the button handlers
		// read them.
		currentLimitFile = i_currentLimitFile;
		limitsHistoryFile = i_limitsHistoryFile;
		archiveLimit = i_limit;
		helpFile = i_helpFile;

		Shell parent = getParent();
		Display display = parent.getDisplay();

		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
		shell.setImage(image.getResource());
		shell.setText(getText());
		// The logo image is released by this listener when the shell is disposed.
		shell.addDisposeListener(new ImageDisposeListener(image));

		historyManager = new HistoryFileManager();

		createContents(shell, display);
		shell.open();
		Guilog.out_println("ArchiveLimitDialog: Entered ArchiveLimitDialog");

		// Returns only once the shell is disposed, which Update, Cancel or the window's close box
		// bring about.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		Guilog.out_println("ArchiveLimitDialog: Exit ArchiveLimitDialog");
	}

	private void createContents(final Shell shell, Display display) {

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);

		Group group = new Group(container, SWT.NONE);
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		Label limitLabel = new Label(group, SWT.NONE);
		limitLabel.setText(labelMsg + " ");

		final Combo limitBox = new Combo(group, SWT.DROP_DOWN);

		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		// question button
		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));
		questionButton.setToolTipText("Click on button for help.");

		// action button
		Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(action);
		actionButton.setToolTipText("Select limit value and exit");
		shell.setDefaultButton(actionButton);

		// cancel button
		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setToolTipText("Exit this dialog without any action");

		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData limitLabelData = new FormData();
		limitLabelData.left = new FormAttachment(0, 0);
		limitLabelData.top = new FormAttachment(limitBox, 0, SWT.CENTER);
		limitLabel.setLayoutData(limitLabelData);

		FormData limitBoxData = new FormData();
		limitBoxData.left = new FormAttachment(limitLabel, 0);
		limitBoxData.right = new FormAttachment(100, 0);
		limitBoxData.top = new FormAttachment(0, 0);
		limitBox.setLayoutData(limitBoxData);

		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.top = new FormAttachment(0, 0);
		cancelButton.setLayoutData(cancelButtonData);

		FormData actionButtonData = new FormData();
		actionButtonData.right = new FormAttachment(cancelButton, 0);
		actionButtonData.top = new FormAttachment(0, 0);
		actionButton.setLayoutData(actionButtonData);

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.bottom = new FormAttachment(100, 0);
		questionButton.setLayoutData(questionButtonData);

		// decide on a size for this widget
		limitBox.setText("WWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The size measured with the placeholder text becomes the container's preferred size,
		// which shell.pack later uses.
		container.setPrefSize(cSize);

		// The value in force is shown first; earlier choices are in the drop-down.
		String[] limitHistoryArray = historyManager.loadFileStringArray(shell, limitsHistoryFile, true, false);
		if (limitHistoryArray.length > 0) {
			limitBox.setItems(limitHistoryArray);
			// Showing as many rows as there are history entries lets every earlier choice be seen
			// without scrolling.
			limitBox.setVisibleItemCount(limitHistoryArray.length);
		}
		limitBox.setText(archiveLimit.toString());

		limitBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				limitBox.setToolTipText(limitBox.getText());
			}
		});

		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// number is the trimmed text unchanged; the call's real result is the integer
				// field tested next.
				String number = isInteger(limitBox.getText().trim());
				if (integer == false) {
					TroubleWidget.open(shell, "ArchiveLimitDialog: Limit number is not numeric");
					return;
				}
				// Cannot throw here, since isInteger has just parsed the same string without
				// error.
				int in_value = Integer.parseInt(number);
				// Negative values pass the numeric check but are refused here, for example "-1"
				// with any userLimit.
				if (in_value > userLimit || in_value < 0) {
					TroubleWidget.open(shell, "ArchiveLimitDialog: Valid limit numbers are 0 - " + userLimit);
					return;
				}
				archiveLimit = in_value;
				String hist_string = archiveLimit.toString();

				// The current-limit file is read back at start-up, first line only.
				historyManager.updateHistory(shell, new File(currentLimitFile), hist_string, 1, false);
				historyManager.updateHistory(shell, new File(limitsHistoryFile), hist_string, 16, false);

				// Closing disposes the shell, which ends the loop in open so it returns.
				if (shell.isDisposed() == false)
					shell.close();
			}
		});

		questionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Opens the help file with the program the platform associates with it.
				Program.launch(helpFile);
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (shell.isDisposed() == false)
					shell.close();
			}
		});

		// Sizes the shell to its contents before open shows it.
		shell.pack();
	}

	/**
	 * Reports through the integer field and always returns its argument unchanged.
	 */
	public String isInteger(String input) {
		// An empty string would also make parseInt throw; this test just reaches the same result
		// earlier.
		if (input.length() < 1) {
			integer = false;
			return input;
		}
		try {
			// Parsed only to validate, for example "2147483648" overflows int, throws, and is
			// reported as not numeric.
			Integer.parseInt(input);
			integer = true;
			return input;
		}
		catch (NumberFormatException e) {
			integer = false;
			return input;
		}
	}
}
