/*
 * Builds a separate top-level window for entering a block of text at a start line and column, with
 * OK and Close buttons. The constructor only captures the main shell, its display and the title;
 * createShell builds the widgets and open shows them, in that order. The fields are sized to 'W'
 * placeholder text, the shell is sized to the result, and then the fields are cleared. The OK
 * button has no action here; callers attach one through getOkButton and read the three Text
 * widgets through the getters.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Simple test dialog for entering text at a start line and column position.
 */
class TestPasteWindow {
	private PelmeLor _pelmeLor;
	/**
	 * _dialogShell stays null until createShell runs.
	 */
	private Shell _shell, _dialogShell;
	private Display _display;
	private Button _okButton;
	private Text _text1, _text2;
	private Text _text3;
	private Logger _outLog;
	private String _title;

	public TestPasteWindow(PelmeLor pelmeLor, String title) {
		_pelmeLor = pelmeLor;
		_shell = _pelmeLor.getShell();
		_display = _shell.getDisplay();
		_outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "TestPasteWindow");
		_title = title;

	}

	/**
	 * @return the _dialogShell
	 */
	public Shell getDialogShell() {
		return _dialogShell;
	}

	/**
	 * @return the _okButton
	 */
	public Button getOkButton() {
		return _okButton;
	}

	/**
	 * Returns the widget itself, so callers can read or change its text directly.
	 */
	public Text getText1() {
		return _text1;
	}

	public Text getText2() {
		return _text2;
	}

	public Text getText3() {
		return _text3;
	}

	/**
	 * Create the dialog shell without opening it.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public void createShell() {
		final String className = "PelmeLor::InsertTextAdapter";
		_outLog.println(className + ":: ENTER");
		// Created on the display, not under the main shell, so this window is a separate top-level
		// window.
		final Shell textInputShell = new Shell(_display, SWT.SHELL_TRIM);
		_dialogShell = textInputShell;
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		textInputShell.setLayout(layout);
		_dialogShell.setText(_title);

		// A FormLayout container inside the shell's one-column GridLayout holds all the widgets.
		Composite container = new Composite(textInputShell, SWT.NONE);

		Label lab1 = new Label(container, SWT.RIGHT);
		lab1.setText("Start Line Number:");
		Text text1 = new Text(container, SWT.SINGLE);
		_text1 = text1;

		Label lab2 = new Label(container, SWT.RIGHT);
		lab2.setText("Start Column Position:");
		Text text2 = new Text(container, SWT.SINGLE);
		_text2 = text2;

		Label lab3 = new Label(container, SWT.RIGHT);
		lab3.setText("Enter Text:");
		Text text3 = new Text(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		_text3 = text3;

		Button closeButton = new Button(container, SWT.PUSH);
		closeButton.setText("Close");

		Button okButton = new Button(container, SWT.PUSH);
		_okButton = okButton;
		_okButton.setText("OK");

		// Pack text3 (longest text) with 19 lines of 80 char lines
		int numChars = 80;
		String str = "";
		// 80 'W' characters per line, repeated over 19 lines, give the text area room for
		// 80-column, 19-line input.
		for (int ii = 0; ii < numChars; ii++) {
			str = str + "W";
		}
		String packStr = "";
		for (int ii = 0; ii < 19; ii++) {
			packStr = packStr + str + System.lineSeparator();
		}
		_outLog.println("packStr=" + System.lineSeparator() + packStr);
		_text3.setText(packStr);
		// Six 'W' characters set the width of the line and column fields.
		_text2.setText("WWWWWW");
		_text1.setText("WWWWWW");

		// Layout
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 8;
		formLayout.marginWidth = 8;
		formLayout.spacing = 8;
		container.setLayout(formLayout);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		// lab2 is pinned left, and lab1 and lab3 match its right edge, so the three labels end at
		// the same x.
		formData.right = new FormAttachment(lab2, 0, SWT.RIGHT);
		lab1.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab1, 0, SWT.TOP);
		formData.left = new FormAttachment(lab1, 0);
		_text1.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab1, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(0, 0);
		lab2.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab2, 0, SWT.TOP);
		formData.left = new FormAttachment(lab2, 0);
		_text2.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab2, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(lab2, 0, SWT.RIGHT);
		lab3.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab3, 0, SWT.TOP);
		formData.left = new FormAttachment(lab3, 0);
		text3.setLayoutData(formData);

		formData = new FormData();
		// Close sits right-aligned beneath the text area, and OK sits to its left on the same top
		// line.
		formData.top = new FormAttachment(_text3, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(_text3, 0, SWT.RIGHT);
		closeButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(closeButton, 0, SWT.TOP);
		formData.right = new FormAttachment(closeButton, 0, SWT.LEFT);
		okButton.setLayoutData(formData);

		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				_outLog.println("closeButton selected ...");
				// Closes only this dialog window.
				textInputShell.close();
			}
		});

		// Size fields to the placeholder text, then clear it
		_text1.setSize(_text1.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		// Fields take their preferred size while the placeholders are still present.
		_text2.setSize(_text2.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		_text3.setSize(_text3.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		// force shell to resize to text3 (layout-each_field)
		_dialogShell.layout(true, true);
		// The shell takes the preferred size of the content as laid out with the placeholders.
		_dialogShell.setSize(_dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		// Clearing the text afterwards leaves the computed sizes unchanged, because no further
		// layout runs.
		_text1.setText("");
		_text2.setText("");
		_text3.setText("");
		_outLog.println(className + ":: EXIT");
	}

	public void open() {
		// Must follow createShell, or _dialogShell is null.
		_dialogShell.open();
	}

}
