/*
 * Shows a progress shell with a message, a progress text line and a bar ranging from 0 to 5, which
 * the user cannot close. open builds and shows it, and with loop set it runs the event loop until
 * the shell is disposed. The progress label and bar exist only after open, so setCnt followed by
 * updateProgress, and close, must come after it.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Please Wait progress dialog. This dialog is modality or non-modality. If
 * modal, then will handle its own loop only if loop flag is true. If modeless
 * then will use its parents loop.
 * 
 */

public class PleaseWaitDialog extends DialogBase {

	private Shell dialog;

	private String _text = "Please Wait";
	private Label _progress;
	private int _progressCnt;
	private ProgressBar _bar;

	public PleaseWaitDialog(Shell parent, int style) {
		super(parent, style);
	}

	public PleaseWaitDialog(Shell parent) {
		this(parent, 0);
	}

	public void setText(String text) {
		_text = text;
	}

	public String getText() {
		return (_text);
	}

	public void setCnt(int cnt) {
		_progressCnt = cnt;
	}

	public int getCnt() {
		return (_progressCnt);
	}

	public void updateProgress() {
		// Shows the stored count both as text, e.g. "Loop # 3", and as the bar position.
		_progress.setText("Loop # " + Integer.toString(_progressCnt));
		_bar.setSelection(_progressCnt);
	}

	public void updateProgress(String text) {
		_progress.setText(text);
	}

	/**
	 * The style goes straight to the new Shell, so the caller chooses modality; message, count and
	 * bar are reset on each call.
	 */
	public void open(String msg, boolean loop, int style) {

		Shell parent = getParent();

		dialog = new Shell(parent, style);

		dialog.setText(getText());

		Composite topComp = new Composite(dialog, SWT.NONE);

		Label label = new Label(topComp, SWT.CENTER);
		label.setText(msg);
		_progress = new Label(topComp, SWT.CENTER);
		_progressCnt = 0;
		_progress.setText("");

		_bar = new ProgressBar(topComp, SWT.MULTI);
		_bar.setMaximum(5);
		_bar.setMinimum(0);

		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		dialog.setLayout(gl);

		topComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		FormLayout form = new FormLayout();
		form.marginHeight = 4;
		form.marginWidth = 4;
		topComp.setLayout(form);

		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		label.setLayoutData(data);

		FormData data1 = new FormData();
		data1.left = new FormAttachment(0, 0);
		data1.right = new FormAttachment(100, 0);
		data1.top = new FormAttachment(label, 0);
		_progress.setLayoutData(data1);

		FormData data2 = new FormData();
		data2.left = new FormAttachment(0, 0);
		data2.right = new FormAttachment(100, 0);
		data2.top = new FormAttachment(_progress, 0);
		_bar.setLayoutData(data2);

		dialog.pack();

		dialog.open();

		dialog.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				// Vetoing the close event stops the window controls from closing the dialog,
				// leaving close() or other disposal as the way to end it.
				event.doit = false;
			}
		});

		dialog.open();

		// With loop true, open blocks, dispatching events on the parent's display until the shell
		// is disposed; with false it returns at once, and the caller's loop must run events.
		if (loop) {
			Display display = parent.getDisplay();
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
	}

	public void close() {
		dialog.dispose();
	}

	public Shell getDialogShell() {
		return dialog;
	}
}
