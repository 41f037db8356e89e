/*
 * Builds a separate top-level window with fields for a start line number, a number of lines and a
 * block of text, plus Insert Lines, Delete Lines and Close buttons. The constructor only stores
 * the main shell, its display and the title, so createShell must run before open or before the
 * getters return widgets. The fields are sized by first filling them with wide 'W' text, laying
 * out and sizing the shell, and then clearing them. Callers attach the Insert and Delete actions
 * through the getters and read the raw field text through getStartLineNum, getNumOfLines and
 * getLines.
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
 * Simple application to test next GUI pane to build a LineEditor for any text
 * display.
 */
class TestLineEditorSimple {
	/**
	 * Used only in the constructor, to reach the main shell and its display.
	 */
	private PelmeLor _pelmeLor;
	/**
	 * _dialogShell stays null until createShell runs.
	 */
	private Shell _shell, _dialogShell;
	private Display _display;
	private Button _insButton, _delButton;
	private Text _lineNumTxt, _numOfLinesTxt;
	private Text _linesOfTxt;
	private Logger _outLog;
	private String _title;

	public TestLineEditorSimple(PelmeLor pelmeLor, String title) {
		_pelmeLor = pelmeLor;
		_shell = _pelmeLor.getShell();
		_display = _shell.getDisplay();
		_outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "TestLineEditorSimple");
		_title = title;

	}

	/**
	 * @return the _dialogShell
	 */
	public Shell getDialogShell() {
		return _dialogShell;
	}

	/**
	 * @return the _insButton
	 */
	public Button getInsButton() {
		return _insButton;
	}

	/**
	 * @return the _delButton
	 */
	public Button getDelButton() {
		return _delButton;
	}

	/**
	 * @return the text of _lineNumTxt
	 */
	public String getStartLineNum() {
		// Raw field text, which may be empty or non-numeric; no parsing happens here.
		return _lineNumTxt.getText();
	}

	/**
	 * @return the text of _numOfLinesTxt
	 */
	public String getNumOfLines() {
		return _numOfLinesTxt.getText();
	}

	/**
	 * @return the text of _linesOfTxt
	 */
	public String getLines() {
		return _linesOfTxt.getText();
	}

	/**
	 * Create the dialog shell without opening it.
	 * 
	 * @wbp.parser.entryPoint
	 */
	public void createShell() {
		final String className = "PelmeLor::InsertTextAdapter";
		_outLog.println(className + ":: ENTER");
		// Created on the display rather than as a child of the main shell, so the dialog is its
		// own top-level window.
		final Shell textInputShell = new Shell(_display, SWT.SHELL_TRIM);
		_dialogShell = textInputShell;
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		textInputShell.setLayout(layout);
		_dialogShell.setText(_title);

		// Every widget goes in this container, which uses a FormLayout inside the shell's
		// one-column GridLayout.
		Composite container = new Composite(textInputShell, SWT.NONE);

		Label lab1 = new Label(container, SWT.RIGHT);
		lab1.setText("Start Line Number:");
		Text text1 = new Text(container, SWT.SINGLE);
		_lineNumTxt = text1;

		Label lab2 = new Label(container, SWT.RIGHT);
		lab2.setText("Number of lines (ignored for INSERT)");
		Text text2 = new Text(container, SWT.SINGLE);
		_numOfLinesTxt = text2;

		Label lab3 = new Label(container, SWT.RIGHT);
		lab3.setText("Text to Insert:");
		Text text3 = new Text(container, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		_linesOfTxt = text3;

		Button closeButton = new Button(container, SWT.PUSH);
		closeButton.setText("Close");

		_insButton = new Button(container, SWT.PUSH);
		_insButton.setText("Insert Lines");

		_delButton = new Button(container, SWT.PUSH);
		_delButton.setText("Delete Lines");

		// Pack text3 (longest text) with 19 lines of 80 char lines
		int numChars = 80;
		String str = "";
		// 'W' is among the widest glyphs, so 80 of them per line over 19 lines make a size that
		// fits any 80-column, 19-line text.
		for (int ii = 0; ii < numChars; ii++) {
			str = str + "W";
		}
		String packStr = "";
		for (int ii = 0; ii < 19; ii++) {
			packStr = packStr + str + System.lineSeparator();
		}
		_outLog.println("packStr=" + System.lineSeparator() + packStr);
		_linesOfTxt.setText(packStr);
		// Six 'W' characters set the width of each single-line field.
		_numOfLinesTxt.setText("WWWWWW");
		_lineNumTxt.setText("WWWWWW");

		// Layout
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 8;
		formLayout.marginWidth = 8;
		formLayout.spacing = 8;
		container.setLayout(formLayout);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		// lab2, the longest label, is pinned to the left margin, and lab1 and lab3 align their
		// right edges with it, so the labels form a right-aligned column.
		formData.right = new FormAttachment(lab2, 0, SWT.RIGHT);
		lab1.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab1, 0, SWT.TOP);
		// Attaching left to lab1 with offset 0 places the field just right of the label, 8 px
		// apart because of the spacing.
		formData.left = new FormAttachment(lab1, 0);
		_lineNumTxt.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab1, 0, SWT.BOTTOM);
		formData.left = new FormAttachment(0, 0);
		lab2.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab2, 0, SWT.TOP);
		formData.left = new FormAttachment(lab2, 0);
		_numOfLinesTxt.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab2, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(lab2, 0, SWT.RIGHT);
		lab3.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lab3, 0, SWT.TOP);
		formData.left = new FormAttachment(lab3, 0);
		text3.setLayoutData(formData);

		formData = new FormData();
		// Close sits under the text area and is right-aligned with it; Delete and Insert line up
		// leftward from it.
		formData.top = new FormAttachment(_linesOfTxt, 0, SWT.BOTTOM);
		formData.right = new FormAttachment(_linesOfTxt, 0, SWT.RIGHT);
		closeButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(closeButton, 0, SWT.TOP);
		formData.right = new FormAttachment(closeButton, 0, SWT.LEFT);
		_delButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(_delButton, 0, SWT.TOP);
		formData.right = new FormAttachment(_delButton, 0, SWT.LEFT);
		_insButton.setLayoutData(formData);

		closeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				_outLog.println("closeButton selected ...");
				// Closes only this dialog window; the main shell is unaffected.
				textInputShell.close();
			}
		});

		// Size fields to the placeholder text, then clear it
		_lineNumTxt.setSize(_lineNumTxt.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		// Each field is given the preferred size of its placeholder text.
		_numOfLinesTxt.setSize(_numOfLinesTxt.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		_linesOfTxt.setSize(_linesOfTxt.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		// force shell to resize to text3 (layout-each_field)
		_dialogShell.layout(true, true);
		// The shell is sized to the preferred size of the laid-out content while the placeholders
		// are still present.
		_dialogShell.setSize(_dialogShell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		// No layout call follows, so clearing the text keeps the sizes fixed above.
		_lineNumTxt.setText("");
		_numOfLinesTxt.setText("");
		_linesOfTxt.setText("");
		_outLog.println(className + ":: EXIT");
	}

	public void open() {
		// Requires a prior createShell; otherwise _dialogShell is null.
		_dialogShell.open();
	}

}
