/*
 * Provides a dialog that creates a minimized, application-modal shell holding one label with the
 * stored message, opens it and disposes it straight away. The constructor starts both title and
 * message as empty strings, so setMessage has to be called before open for the label to show any
 * text.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class DummyDlg extends DialogBase {
	/**
	 * Kept because open needs the parent both as the new shell's parent and as the source of the
	 * Display.
	 */
	private final Shell parent;
	private String message;

	public DummyDlg(final Shell parent, final int style) {
		super(parent, style);
		this.parent = parent;
		setText("");
		setMessage("");
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	/**
	 * Opens a minimized dialog showing the message and disposes it right away.
	 */
	public void open() {

		Guilog.out_println("DummyDialog: entered open method of DummyDlg.java\n");
		Display display = parent.getDisplay();
		Shell dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		dialog.setMinimized(true);

		dialog.setText(getText());

		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getClientArea();
		// Integer division runs first: a 1920x1080 client area gives 1920/5*2 = 768 by 1080/4 =
		// 270. The pack call in createContents then resets the shell to its preferred size.
		dialog.setSize(bounds.width / 5 * 2, bounds.height / 4);

		createContents(dialog, display);

		dialog.open();

		// Because the shell is disposed here, the loop below finds it already disposed, and open
		// returns without dispatching events.
		dialog.dispose();

		// Wait until the dialog is disposed before returning.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

	}

	private void createContents(final Shell dialog, final Display display) {

		FormLayout layout = new FormLayout();

		layout.marginWidth = 1;
		layout.marginHeight = 1;

		dialog.setLayout(layout);

		Label txt = new Label(dialog, SWT.NONE);
		txt.setText(this.message);

		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0, 0);
		labelData.top = new FormAttachment(0, 0);
		txt.setLayoutData(labelData);

		dialog.pack();
	}

}
