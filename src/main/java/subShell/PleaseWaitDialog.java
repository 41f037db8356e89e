/*
 * Shows a small progress window with a message label and a progress label beneath it. open creates
 * the shell on the parent and arranges the two labels with a FormLayout inside a composite, which
 * a GridLayout stretches across the shell. It then packs the shell to the text and shows it; with
 * loop true, it runs the event loop until the dialog is disposed, so the call blocks.
 * updateProgress and close act on the shell and label that open creates, so they can be used only
 * after open.
 */
package subShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog box is used to display a short progress gauge.
 * 
 *
 */
public class PleaseWaitDialog extends Dialog {

	/**
	 * Created by open; null before that.
	 */
	private Shell dialog;

	private String _text = "Please Wait";
	private Label _progress;
	/**
	 * Shown by the no-argument updateProgress. open resets it to 0 and setCnt sets it; nothing in
	 * this class increments it.
	 */
	private int _progressCnt;

	public PleaseWaitDialog(Shell parent, int style) {
		super(parent, style);
	}

	public PleaseWaitDialog(Shell parent) {
		this(parent, SWT.NONE); 
	}

	public void setText(String str) {
		_text = str;
	}

	public String getText() {
		return _text;
	}

	public void setCnt(int cnt) {
		_progressCnt = cnt;
	}

	public int getCnt() {
		return _progressCnt;
	}
	
	public void updateProgress() {
		// Example: with the count set to 3, the label reads "Loop # 3".
		_progress.setText("Loop # " + Integer.toString(_progressCnt));
	}

	public void updateProgress(String str) {
		_progress.setText(str);
	}


	public void open(String msg, boolean loop, int style) {
		Shell parent = getParent();
		dialog = new Shell(parent, style);
		dialog.setText(getText());

		/*
		 * Top section w/two labels.
		 */
		Composite topComp = new Composite(dialog, SWT.NONE);
		Label label = new Label(topComp, SWT.CENTER);
		label.setText(msg);
		_progress = new Label(topComp, SWT.CENTER);
		_progressCnt = 0;
		_progress.setText("Working ...");


		// Shell layout uses a GridData:
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		dialog.setLayout(gl);

		topComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		// topComp is a Composite, so it uses a FormData:
		FormLayout form = new FormLayout();
		form.marginHeight = 4;
		form.marginWidth = 4;
		topComp.setLayout(form);

		// label is a Label, so it uses a FormData:
		FormData data = new FormData();
		data.left = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		data.top = new FormAttachment(0,0);
		label.setLayoutData(data);
		
		// progress Label refers to the label:
		FormData data1 = new FormData ();
		data1.left = new FormAttachment(0,0);
		data1.right = new FormAttachment(100,0);
		// Attaching the top to label puts the progress line directly under the message, both
		// spanning the full width.
		data1.top = new FormAttachment(label,0);
		_progress.setLayoutData(data1);
		// pack the window to adjust it to the message text:
		dialog.pack();  


		dialog.open();
		dialog.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
				// Leaving doit true lets the window's close button dispose the shell, which ends
				// the event loop below.
				e.doit = true;
			}
		});
		dialog.open();


		// Without loop, open returns at once and the caller's own event loop must keep the dialog
		// painted and responsive.
		if (loop) {
			Display display = parent.getDisplay();
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
	}

	public void close() {
		dialog.close();
	}

	public Shell getDialogShell() {
		return dialog;
	}
}
