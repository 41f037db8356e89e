/*
 * Builds a composite that reports an error: a bold, centred one-line summary, then a read-only
 * monospaced text area sized in characters and rows, then a row of Copy Selection, Save and OK
 * buttons aligned to the right edge. The right-click menu item and the Copy Selection button both
 * put the selected text on one Clipboard, and that clipboard is released when the popup menu is
 * disposed. Callers fill the text through setShortMsg and setLongMsg, and they attach the OK and
 * Save actions through the getters. The constructor must call createContents before addListeners,
 * because addListeners works on the copy button.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.TroubleWidget;

/**
 * System Error widget shown when a system error occurs.
 * 
 * A short message line at the top gives a brief description of the error, the
 * area below shows the full error description, which can be copied or saved.
 *
 */
public class SystemErrComposite extends Composite {
	/**
	 * One-line summary; changeFont makes its font bold and two points larger than the default.
	 */
	private Label _shortMsg;
	/**
	 * Alias of _longMsgArea.msg; setLongMsg, getLongMsg and both copy paths work through this
	 * widget.
	 */
	private StyledText _longMsg;
	private Button _okButton, _copyButton, _saveButton;
	private MessageArea _longMsgArea;
	/**
	 * Shared by the popup Copy item and the Copy Selection button; only the popup menu's dispose
	 * listener releases it.
	 */
	private Clipboard _clipboard;
	private Menu menu;
	/**
	 * Assigned the parent's shell in both outer constructors and again in the MessageArea
	 * constructor.
	 */
	private Shell shell;

	/*
	 * Creates a Text widget having a preferred size based on numbers of rows and
	 * columns.
	 */
	private class MessageArea extends Composite {
		public StyledText msg;
		private Point _prefSize;

		/**
		 * The font is set to 10-point Courier New before it is measured, so that column times
		 * average width comes close to the real width of a line of fixed-pitch characters.
		 */
		public MessageArea(Composite parent, int style, int colWidth, int rowHeight) {
			super(parent, style);
			shell = parent.getShell();

			msg = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			FontResource defaultText = new FontResource(parent.getDisplay(), "courier new", 10, SWT.NORMAL);
			msg.setFont(defaultText.getResource());
			msg.addDisposeListener(new FontDisposeListener(defaultText));

			FillLayout fl = new FillLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			fl.spacing = 0;
			_prefSize = new Point(0, 0);
			this.setLayout(fl);

			// The GC is opened on msg after setFont, so the metrics describe Courier New; it is
			// disposed at once because only the metrics are needed.
			GC gc = new GC(msg);
			FontMetrics fm = gc.getFontMetrics();
			gc.dispose();

			// compute preferred size from the given columns and rows
			int width = colWidth * fm.getAverageCharWidth();
			// For example, 120 columns at an average of 7 px give 840 px, and 25 rows at 15 px
			// give 375 px; msg.computeSize then adds the scrollbar trim.
			int height = rowHeight * fm.getHeight();

			boolean changed = true;
			Point pt = msg.computeSize(width, height, changed);
			// Both margins are 0, so these additions are currently zero, but they keep the size
			// correct if the FillLayout margins change.
			_prefSize.x = pt.x + fl.marginWidth * 2;
			_prefSize.y = pt.y + fl.marginHeight * 2;
		}

		/*
		 * Concrete implementation of the superclass method. If either point is equal to
		 * -1 the preferred value is returned. Otherwise the given point is returned.
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// The superclass sizes from the FillLayout; only the axes passed as SWT.DEFAULT are
			// replaced by the cached preferred size, and an explicit hint keeps the superclass
			// value.
			Point pt = super.computeSize(wHint, hHint, changed);
			if (wHint == SWT.DEFAULT)
				pt.x = _prefSize.x;
			if (hHint == SWT.DEFAULT)
				pt.y = _prefSize.y;
			return pt;
		}
	}

	/**
	 * Defaults to a message area of 120 columns by 25 rows.
	 */
	public SystemErrComposite(Composite parent, int style) {
		this(parent, style, 120, 25);
		shell = parent.getShell();

	}

	/**
	 * @param parent
	 * @param style
	 * @param colWidth  Desired width of message part in chars
	 * @param rowHeight Desired height of message part in lines
	 */
	public SystemErrComposite(Composite parent, int style, int colWidth, int rowHeight) {
		super(parent, style);
		shell = parent.getShell();
		createContents(colWidth, rowHeight);
		addListeners();
	}

	private void createContents(int colWidth, int rowHeight) {
		_shortMsg = new Label(this, SWT.CENTER);
		_longMsgArea = new MessageArea(this, SWT.NONE, colWidth, rowHeight);
		_longMsg = _longMsgArea.msg;

		_okButton = new Button(this, SWT.PUSH);
		_okButton.setText("OK");

		// One clipboard tied to the display; both copy paths below write to it.
		_clipboard = new Clipboard(_longMsgArea.getParent().getShell().getDisplay());
		// Right mouse click brings up popup menu with option copy

		menu = new Menu(_longMsgArea.getParent().getShell(), SWT.POP_UP);
		_longMsgArea.msg.setMenu(menu);
		// The menu belongs to the shell, not to this composite, so the clipboard stays alive until
		// that menu is disposed along with the shell.
		menu.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println("SystemErrorComposite: disposing pop-up menu");
				if (_clipboard != null)
					_clipboard.dispose();

			}

		});

		MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText("Copy\tCtrl+C");
		// Ctrl+C copies highlighted text
		copyItem.setAccelerator(SWT.CTRL + 'c');
		copyItem.setEnabled(true);
		copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println("SystemErrorComposite: clicked on copy");
				String textData = _longMsgArea.msg.getSelectionText();
				// An empty selection leaves whatever is already on the clipboard untouched.
				if (textData.length() == 0)
					return;
				TextTransfer textTransfer = TextTransfer.getInstance();
				_clipboard.setContents(new Object[] { textData }, new Transfer[] { textTransfer });

			}
		});

		_copyButton = new Button(this, SWT.PUSH);
		_copyButton.setText("Copy Selection");
		_saveButton = new Button(this, SWT.PUSH);

		_saveButton.setText("Save Message to File");

		// Layout
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 8;
		formLayout.marginWidth = 8;
		formLayout.spacing = 8;
		this.setLayout(formLayout);

		// ShortMsg
		FormData formData;
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		_shortMsg.setLayoutData(formData);

		formData = new FormData();
		// Attaching to a control with offset 0 places this widget just below that control, 8 px
		// apart because of the layout spacing.
		formData.top = new FormAttachment(_shortMsg, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		_longMsgArea.setLayoutData(formData);

		formData = new FormData();
		// OK sits under the message area at the right edge; Save and Copy Selection line up
		// leftward from it and share its top.
		formData.top = new FormAttachment(_longMsgArea, 0);
		formData.right = new FormAttachment(100, 0);
		_okButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(_okButton, 0, SWT.TOP);
		formData.right = new FormAttachment(_okButton, 0, SWT.LEFT);
		_saveButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(_okButton, 0, SWT.TOP);
		formData.right = new FormAttachment(_okButton, 0, SWT.LEFT);
		_saveButton.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(_saveButton, 0, SWT.TOP);
		// Copy Selection sits to the left of Save, so the buttons read Copy, Save, OK from left to
		// right.
		formData.right = new FormAttachment(_saveButton, 0, SWT.LEFT);
		_copyButton.setLayoutData(formData);

		// Runs after all widgets exist, so the label's font is already the system default when it
		// is adjusted.
		changeFont(_shortMsg, SWT.BOLD, +2);

	}

	private void addListeners() {
		if (_copyButton != null) {
			_copyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					copyTextToClipboard();
				}
			});
		}

	}

	public void setShortMsg(String msg) {
		_shortMsg.setText(msg);
	}

	/* *
	 * Insert string into longMsg at the current caret position
	 */
	public void setLongMsg(String msg) {
		// StyledText.insert replaces the current selection with msg and does not clear the other
		// text, so repeated calls add to the content.
		_longMsg.insert(msg);

	}

	public String getLongMsg() {
		// Returns the whole content, not only the selection.
		return _longMsg.getText();

	}

	public Button getOkButton() {
		return _okButton;
	}

	public Button getSaveButton() {
		return _saveButton;
	}

	private void copyTextToClipboard() {
		String text = _longMsg.getSelectionText();
		// A null or empty selection does nothing, and no notice is shown.
		if (text != null && text.length() > 0) {
			TextTransfer textTransfer = TextTransfer.getInstance();
			if (textTransfer != null)
				_clipboard.setContents(new Object[] { text }, new Transfer[] { textTransfer });
			// The notice opens only after a non-empty selection has been sent to the clipboard.
			TroubleWidget.open("SystemErrComposite: highlighted text set to Clipboard.");
		}

	}

	/* ============================================================ */

	/**
	 * Change system default font for control
	 * 
	 * @param control
	 */
	private static void changeFont(Control control, int style, int heightAdjustment) {
		FontResource lfont = null;
		// Each FontData of the current font gets the new style and its height shifted, e.g. 9
		// points with +2 becomes 11 points bold.
		FontData[] fontData = control.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++) {
			fontData[ii].setStyle(style);
			int hh = fontData[ii].getHeight();
			fontData[ii].setHeight(hh + heightAdjustment);
		}
		// Builds a new font on each call; the dispose listener ties it to the control's lifetime.
		lfont = new FontResource(control.getDisplay(), fontData);
		control.setFont(lfont.getResource());
		control.addDisposeListener(new FontDisposeListener(lfont));
	}

}
