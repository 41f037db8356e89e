package pelmeLor;

import java.text.DecimalFormat;

import menus.StyledTextContextMenu2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * @name AddBookmarkComp
 * @brief A composite used by the dialog window that adds a bookmark to
 * pelmeLor's Bookmarks list.
 * 
 * The dialog window has more than one elements in it that require conversation 
 * between them. This class acts as the container of those elements and properly
 * modularizes the implementation of the dialog. 
 */
public class AddBookmarkComp extends Composite {
	/** The header text to display */
	private Label _header;
	/** The label for the line number row */
	private Label _lineNumberLab;
	/** The line number of the current bookmark */
	private Label _lineNumberVal;
	/** The label for the description row */
	private Label _descLab;
	/** The composite that contains the description's Styled_Text */
	private MessageArea _descArea;
	/** The StyledText element in this object */
	private StyledText _descText; 
	/** The OK button */
	private Button _okButton;
	/** The Cancel button */
	private Button _cancelButton;
	/** The shell for the popup */
	private Shell _shell = null;

	
	/**
	 * @name MessageArea
	 * @brief A Composite to hold a StyledText to display description
	 */
	private class MessageArea extends Composite {

		// A public variable for accessing the StyledText
		public StyledText msg;

		// The preferred size computed by this class
		private Point _prefSize;
		
		/**
		 * @name MessageArea
		 * @param parent
		 *            The parent Composite
		 * @param style
		 *            The style for the parent Composite
		 */
		public MessageArea(Composite parent, int style) {
			super(parent, style);
			// Assigns the outer AddBookmarkComp's _shell field, which createContents needs for
			// setDefaultButton, so a MessageArea must be built before that call.
			_shell = parent.getShell();

			msg = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.BORDER);
			msg.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

			FillLayout fl = new FillLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			fl.spacing = 0;
			
			_prefSize = new Point(0,0);

			setLayout(fl);

			// derive the size of the StyledText dynamically
			GC gc = new GC(msg);
			// The metrics are read before the GC is disposed; the GC holds an OS resource and is
			// needed only for this read.
			FontMetrics fm = gc.getFontMetrics();
			gc.dispose();

			// the width is set so that the longest line of text would be the
			// size of the
			// description desired.
			int width = msg.getText().length() * (fm.getAverageCharWidth() + 5);

			// desire a certain height (in pixels)
			int height = 3 * fm.getHeight();
			boolean changed = true;
			// Integer arithmetic. For example, 32 sample characters with an average width of 7
			// give a width hint of 32 * 12 = 384. A line height of 16 gives a height hint of 48 *
			// 100 / 250 = 19. The resulting size is kept in _prefSize for computeSize.
			Point pt = msg.computeSize(width, height * 100 / 250, changed);
			_prefSize.x = pt.x;
			_prefSize.y = pt.y;
			// TODO - what is this magic number of 250? get rid of it?

			// Limit the text to the length of the sample text, then clear it
			msg.setTextLimit(msg.getText().length());
			// The text limit taken from the sample stays in force after the sample is cleared.
			msg.setText("");

			// create a right click popup menu for this StyledText
			StyledTextContextMenu2 menu2 = new StyledTextContextMenu2(getShell(), msg);
			menu2.setFontItem(false);

			msg.setMenu(menu2.getMenu());
		}

		/**
		 * @name computeSize
		 * @brief Return the preferred size needed for the description StyledText.
		 * @param wHint The suggested width
		 * @param hHint The suggested height
		 * @param changed Whether or not the preferred size has changed
		 * @return The preferred size
		 */
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// Only a default hint is replaced by the size worked out in the constructor; an
			// explicit width or height from the layout is passed through unchanged.
			Point pt = super.computeSize(wHint, hHint, changed);
			if (wHint == SWT.DEFAULT) {
				pt.x = _prefSize.x;
			}
			if (hHint == SWT.DEFAULT) {
				pt.y = _prefSize.y;
			}
			return pt;
		}
	}

	/**
	 * @name AddBookmarkComp - constructor
	 * @param parent The parent composite
	 * @param style The style for the parent
	 */
	public AddBookmarkComp(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	/**
	 * @name createContents
	 * 
	 * Create all displayed elements for this class and lays them out.
	 */
	private void createContents() {
		_header = new Label(this, SWT.CENTER);
		_lineNumberLab = new Label(this, SWT.RIGHT);
		_lineNumberVal = new Label(this, SWT.LEFT);
		_descLab = new Label(this, SWT.RIGHT);

		_lineNumberLab.setText("Line Number:");
		// Six digit placeholder, the same minimum width that setLineNum produces.
		_lineNumberVal.setText("000000");
		_descLab.setText("Description:");
		// Must stay ahead of the setDefaultButton call below, because the MessageArea constructor
		// is what sets _shell.
		_descArea = new MessageArea(this, SWT.NONE);
		_descText = _descArea.msg;
		
		_okButton = new Button(this, SWT.PUSH);
		_okButton.setText("&Accept");
		
		_cancelButton = new Button(this, SWT.PUSH);
		_cancelButton.setText("&Cancel");

		// --------------------------------------------------------------------
		// Layout this Displays elements
		// --------------------------------------------------------------------
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 8;
		formLayout.marginWidth = 8;
		formLayout.spacing = 8;
		this.setLayout(formLayout);

		// The header is always centered at the top
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		_header.setLayoutData(formData);

		// The line number label sits at the left edge below the header, the
		// line number to its right.
		formData = new FormData();
		formData.top = new FormAttachment(_header, 0);
		formData.left = new FormAttachment(0, 0);
		_lineNumberLab.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(_header, 0);
		formData.left = new FormAttachment(_lineNumberLab, 0);
		_lineNumberVal.setLayoutData(formData);

		// The description label sits below the line number label, right
		// edges lined up.
		formData = new FormData();
		formData.top = new FormAttachment(_lineNumberLab, 0);
		// Aligning the right edges keeps both field labels flush against their values.
		formData.right = new FormAttachment(_lineNumberLab, 0, SWT.RIGHT);
		_descLab.setLayoutData(formData);

		// The description area sits below the line number label, to the
		// right of the description label.
		formData = new FormData();
		formData.top = new FormAttachment(_lineNumberLab, 0);
		formData.right = new FormAttachment(100, 0);
		formData.left = new FormAttachment(_descLab, 0);
		_descArea.setLayoutData(formData);

		// The cancel button to the right but below the description area.
		formData = new FormData();
		formData.top = new FormAttachment(_descArea, 0);
		formData.right =  new FormAttachment(100, 0);
		_cancelButton.setLayoutData(formData);

		// The OK button to the left of the cancel button.
		formData = new FormData();
		// The OK button shares the Cancel button's top and ends at its left edge, with the form
		// spacing between them.
		formData.top =  new FormAttachment(_cancelButton, 0, SWT.TOP);
		formData.right = new FormAttachment(_cancelButton, 0, SWT.LEFT);
		_okButton.setLayoutData(formData);

		// Make the header font bold
		changeFont(_header, SWT.BOLD, 1);

		_shell.setDefaultButton(_okButton);
		_okButton.setFocus();
	}

	/**
	 * @name setHeader
	 * @brief This function sets the header of the message box to the argument.
	 * @param msg The text to place in the header
	 */
	public void setHeader(String msg) {
		_header.setText(msg);
	}

	/**
	 * @name setDesc
	 * @brief This function sets the description text of the message box to the 
	 * argument.
	 * @param msg The text to use for the description
	 */
	public void setDesc(String msg) {
		// insert replaces only the current selection, so any text outside the selection is kept.
		_descText.setTextLimit(32);
		_descText.insert(msg);
	}

	/**
	 * @name getOkButton
	 * @return The Ok button for this composite
	 */
	public Button getOkButton() {
		return _okButton;
	}

	/**
	 * @name getCancelButton
	 * @return The Cancel button for this composite
	 */
    public Button getCancelButton() {
        return _cancelButton;
    }
	
	/**
	 * @name setLineNum 
	 * @brief This function sets the line number to the argument
	 * @param val The number to use as the line number
	 */
	public void setLineNum(int val) {
		StringBuilder buf = new StringBuilder();
		int ii = 0;
		while (ii < 6) {
			buf.append("0");
			++ii;
		}
		// The pattern "000000" pads to at least six digits and never truncates: 42 gives "000042",
		// 1234567 gives "1234567" and -42 gives "-000042".
		DecimalFormat decFormat = new DecimalFormat(buf.toString());
		_lineNumberVal.setText(decFormat.format(val));
	
		// If the description area's text is empty, then fill it.
		if (_descText.getText().length() == 0) {
			_descText.setText("Line " + _lineNumberVal.getText());
		}
		// Turn on block selection mode in the description area.
		_descText.setBlockSelection(true);
	}

	/**
	 * @name getLineNum
	 * @return The value contained in the line number
	 */
	public int getLineNum() {
		int val = 0;
		try {
			// Leading zeros parse normally, so "000042" is 42; text that doesn't parse yields 0.
			val = Integer.parseInt(_lineNumberVal.getText());
		} catch (NumberFormatException e) {
		}
		return val;
	}

	/**
	 * @name getDesc 
	 * @return The text of the description area
	 */
	public String getDesc() {
		return _descText.getText();
	}
	
    /**
     * @name: changeFont
     * @brief: This function sets the font of the argument control to the desired
     * style and attributes.
     * @param control The control whose font will change
     * @param style The style to change to
     * @param heightAdjustment Height to add to the control's height attribute
     */
    private static void changeFont(Control control, int style, int heightAdjustment) {
        FontResource lfont = null;
        // Every FontData entry gets the same style and height change. For example, a 9 point
        // regular font with SWT.BOLD and 1 becomes 10 point bold.
        FontData[] fontData = control.getFont().getFontData();
        for (int ii = 0; ii < fontData.length; ++ii) {
            fontData[ii].setStyle(style);
            int hh = fontData[ii].getHeight();
            fontData[ii].setHeight(hh + heightAdjustment);

        }
        // A new font is built from the edited FontData and handed to a dispose listener on the
        // control.
        lfont = new FontResource(control.getDisplay(), fontData);
        control.setFont(lfont.getResource());
        control.addDisposeListener(new FontDisposeListener(lfont));
    }

	/**
	 * @name main - for testing
	 * @param args Command arguments
	 */
	public static void main(String[] args) {
		Display _display;
		Shell _shell;

		_display = new Display();
		_shell = new Shell(_display, SWT.RESIZE | SWT.MIN | SWT.MAX | SWT.CLOSE | SWT.TITLE);

		// set the original layout to FillLayout
		_shell.setLayout(new FillLayout());

		AddBookmarkComp sec = new AddBookmarkComp(_shell, SWT.NONE);
		sec.setHeader("Add New Bookmark");
		
		// The Throwable is never thrown; it only supplies a long, multi-line stack trace as sample
		// description text.
		final Throwable throwable = new Throwable("Exception For Stack Dump");
		StackTraceElement[] stackElements = throwable.getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement elem : stackElements) {
			sb.append(elem.toString() + System.lineSeparator());
		}
		sec.setDesc(sb.toString());
		
		// Sizes the shell to its preferred size, which for the description area is the size
		// precomputed in MessageArea.
		_shell.setSize(_shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, false));
		_shell.setMaximized(false);

		_shell.open();
		boolean ret = false;
		while (!_shell.isDisposed()) {
			ret = _display.readAndDispatch();
			if (!ret) {
				_display.sleep();
			}
		}
		_display.dispose();
	}
}
