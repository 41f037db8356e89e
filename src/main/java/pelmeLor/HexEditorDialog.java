/*
 * Builds and runs a modal SWT dialog that asks whether a file of a given byte count should be
 * shown as binary or as text and, for binary, how many bytes go on each line. The constructors
 * build the widgets and listeners on the display thread. open then fills in the texts, picks one
 * of two layouts and blocks until the shell is disposed, either by pumping events on the UI thread
 * or by waiting on a lock from another thread. Listeners keep _treatAsText, _recLen and the live
 * line count in step with the controls, and the caller reads the outcome through getTreatAsText,
 * getCancelSelected and getRecLen after open returns.
 */
package pelmeLor;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.ThreadUtil;

public class HexEditorDialog {
	private PelmeLor _controller;
	private Shell _parent;
	private Shell _shell;

	private Label _title;
	private Label _message;
	private Label _message2;
	
	private Button _binaryButton;
	private Button _textButton;

    private Label _recLenLabel;
    private Text _recLenText;
    private Label _computedLinesLabel;
    private Label _lineCntLabel;

    private Button _okButton;
    private Button _cancelButton;

    /**
     * True while the text radio button is chosen; the Continue and close handlers skip length
     * validation and cancel marking while it is set.
     */
    private boolean _treatAsText ;
    /**
     * Bytes per line, rewritten by every parse in the modify listener and in validateRecLen, so it
     * can hold a value that later fails the range check.
     */
    private int _recLen;
    private int _byteCnt;
    private int _lineCnt;
    /**
     * Upper bound for the bytes-per-line check, set by open from its recLenLim argument; it is
     * zero until open runs.
     */
    private int _recLenLim;
    /**
     * Set by Abort, or by closing the shell in binary mode without a successful Continue.
     */
    private boolean _cancelSelected;
    /**
     * Set only after Continue passes validation in binary mode; the shell-close handler reads it
     * to tell a confirmed close from an abort.
     */
    private boolean _okSelected;

    private Composite _comp;
    
    private Composite _messageGroup;
    private Composite _radioGroup;
    private Composite _recLenGroup;
    private Composite _okGroup;
    
	private Display     _display;


	/**
	 * Create the dialog.
	 * @param parent
	 */
	public HexEditorDialog(PelmeLor control, Shell parent, int byteCnt) {
		_controller = control ;
		_parent = parent ;
		// The listeners read _byteCnt only when the text changes later, so storing it after this
		// call still gives them the count.
		createContents(parent) ;
		addListeners() ;
		_treatAsText = false;
		_byteCnt = byteCnt;
		_cancelSelected = false;
		_display = parent.getDisplay();
	}
	
	/**
	 * Widgets must be created on the UI thread, so when no Display is current for the calling
	 * thread, createContents and addListeners run through syncExec, which blocks until they
	 * finish.
	 */
	public HexEditorDialog(Display display, PelmeLor control, Shell parent, int byteCnt) {
		_controller = control ;
		_parent = parent ;
		_treatAsText = false;
		_byteCnt = byteCnt;
		_cancelSelected = false;
		_display = display ;
		Display currentDisp = Display.getCurrent() ;
		if (currentDisp == null) {
			_display.syncExec(new Runnable() {
				public void run() {
					createContents(_parent) ;
					addListeners() ;
				}
			});
		} else {
			this.createContents(_parent) ;
			this.addListeners();
		}
	}
	
	
	/**
	 * Creates the shell and every control once; layout data for the groups is attached later by
	 * setLayout1 or setLayout2, and the texts by open.
	 */
	private void createContents(Shell parent) {
		_shell = new Shell(parent, SWT.BORDER | SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		// center the Dialog on its parent Shell
		Point parentSize = parent.getSize() ;
		// The shell is not packed yet, so centering uses its default size rather than its final
		// packed size.
		Point shellSize = _shell.getSize() ;

		Point tPoint = new Point(0,0) ;
		Point parentLoc = parent.getLocation() ;
		// Example: a parent of 800x600 and a shell of 300x200 give (250, 200) from the parent's corner.
		tPoint.x = parentLoc.x + parentSize.x / 2 - shellSize.x / 2 ;
		tPoint.y = parentLoc.y + parentSize.y / 2 - shellSize.y / 2 ;

		_shell.setLocation(tPoint.x, tPoint.y) ;
		_shell.setLayout(new FillLayout()) ;

		_comp = new Composite(_shell, SWT.NONE) ;
	
		FormLayout compLayout = new FormLayout() ;
		compLayout.marginHeight = 8 ;
		compLayout.marginWidth = 8 ;
		compLayout.spacing = 8 ;
		_comp.setLayout(compLayout) ;

		_messageGroup = new Composite(_comp, SWT.NONE) ;
		FormLayout messageLayout = new FormLayout() ;
		messageLayout.marginHeight = 4 ;
		messageLayout.marginWidth = 4 ;
		messageLayout.spacing = 4 ;
		_messageGroup.setLayout(messageLayout) ;
		
			_title = new Label(_messageGroup, SWT.CENTER) ;
			
			_message = new Label(_messageGroup, SWT.LEFT) ;
			
			_message2 = new Label(_messageGroup, SWT.LEFT) ;

		_radioGroup = new Composite(_comp, SWT.NONE) ;

		RowLayout radioLayout = new RowLayout() ;
		radioLayout.center = true ;
		radioLayout.marginLeft = 4 ;
		radioLayout.marginRight = 4 ;
		radioLayout.marginTop = 4 ;
		radioLayout.marginBottom = 4 ;
		radioLayout.spacing = 4 ;
		radioLayout.type = SWT.HORIZONTAL ;
		radioLayout.pack = true ;
		radioLayout.wrap = true ;
		_radioGroup.setLayout(radioLayout) ;

			_binaryButton = new Button(_radioGroup, SWT.RADIO) ;
			_binaryButton.setText("Treat file as Binary") ;
			
			_textButton = new Button(_radioGroup, SWT.RADIO) ;
			_textButton.setText("Treat file as Text") ;

		_recLenGroup = new Composite(_comp, SWT.NONE) ;
		
		RowLayout recLenLayout = new RowLayout() ;
		recLenLayout.center = true ;
		recLenLayout.marginLeft = 4 ;
		recLenLayout.marginRight = 4 ;
		recLenLayout.marginTop = 4 ;
		recLenLayout.marginBottom = 4 ;
		recLenLayout.spacing = 4 ;
		recLenLayout.type = SWT.HORIZONTAL ;
		recLenLayout.pack = true ;
		recLenLayout.wrap = true ;
		_recLenGroup.setLayout(recLenLayout) ;

			_recLenLabel = new Label(_recLenGroup, SWT.RIGHT) ;
			_recLenLabel.setText("Display this many bytes per line:") ;
			
			_recLenText = new Text(_recLenGroup, SWT.SINGLE) ;
			// Wide placeholder text; open packs the shell before replacing it, so the field is
			// sized for six digits.
			_recLenText.setText("888888") ;
			
			_computedLinesLabel = new Label(_recLenGroup, SWT.RIGHT) ;
			_computedLinesLabel.setText("Computed Line Count: ") ;

			_lineCntLabel = new Label(_recLenGroup, SWT.LEFT) ;
			// Placeholder that keeps room in the packed layout for a long formatted line count.
			_lineCntLabel.setText("WWWWWWWWWWWWWWW") ;

		_okGroup = new Composite(_comp, SWT.NONE) ;
		
		FormLayout okLayout = new FormLayout() ;
		okLayout.marginHeight = 4 ;
		okLayout.marginWidth = 4 ;
		okLayout.spacing = 4 ;
		_okGroup.setLayout(okLayout) ;

			_cancelButton = new Button(_okGroup, SWT.PUSH) ;
			_cancelButton.setText("Abort");
			FormData cancelData = new FormData();
			cancelData.top = new FormAttachment(0, 0) ;
			cancelData.right = new FormAttachment(100, 0) ;
			_cancelButton.setLayoutData(cancelData);

			_okButton = new Button(_okGroup, SWT.PUSH) ;
			_okButton.setText("Continue");
			FormData okData = new FormData();
			okData.top = new FormAttachment(0, 0) ;
			// Continue sits directly left of Abort, and both are pinned to the right edge of the
			// group.
			okData.right = new FormAttachment(_cancelButton, 0, SWT.LEFT) ;
			_okButton.setLayoutData(okData);

		// The title is bold and one point larger; the second message is bold at the normal size.
		changeFont(_title, SWT.BOLD, 1) ;	
		changeFont(_message2, SWT.BOLD, 0) ;
	}
	
	/**
	 * Layout with the mode choice: message group, radio buttons, bytes-per-line row and buttons
	 * are stacked top to bottom, each spanning the full width.
	 */
	private void setLayout1() {
		FormData titleData = new FormData();
		titleData.top = new FormAttachment(0, 0) ;
		titleData.left = new FormAttachment(0, 0) ;
		titleData.right = new FormAttachment(100, 0) ;
		_title.setLayoutData(titleData);

		FormData messageData = new FormData();
		messageData.top = new FormAttachment(_title, 4) ;
		messageData.left = new FormAttachment(0, 0) ;
		_message.setLayoutData(messageData);
	
		FormData message2Data = new FormData();
		// 24 pixels of space set the second message apart from the first.
		message2Data.top = new FormAttachment(_message, 24) ;
		message2Data.left = new FormAttachment(0, 0) ;
		_message2.setLayoutData(message2Data);

		FormData messageGroupData = new FormData() ;
		messageGroupData.top = new FormAttachment(0, 0) ;
		messageGroupData.left = new FormAttachment(0, 0) ;
		messageGroupData.right = new FormAttachment(100, 0) ;
		_messageGroup.setLayoutData(messageGroupData);
	
		FormData radioGroupData = new FormData() ;
		radioGroupData.top = new FormAttachment(_messageGroup, 0) ;
		radioGroupData.left = new FormAttachment(0, 0) ;
		radioGroupData.right = new FormAttachment(100, 0) ;
		_radioGroup.setLayoutData(radioGroupData);
	
		FormData recLenGroupData = new FormData() ;
		recLenGroupData.top = new FormAttachment(_radioGroup, 0) ;
		recLenGroupData.left = new FormAttachment(0, 0) ;
		recLenGroupData.right = new FormAttachment(100, 0) ;
		_recLenGroup.setLayoutData(recLenGroupData);
	
		FormData okGroupData = new FormData() ;
		okGroupData.top = new FormAttachment(_recLenGroup, 0) ;
		okGroupData.left = new FormAttachment(0, 0) ;
		okGroupData.right = new FormAttachment(100, 0) ;
		_okGroup.setLayoutData(okGroupData);
	
		return ;	
	}

	/**
	 * Layout for forced binary mode: the radio group is hidden and the bytes-per-line row attaches
	 * straight under the message group, so no gap is left where the radio buttons were.
	 */
	private void setLayout2() {
		FormData titleData = new FormData();
		titleData.top = new FormAttachment(0, 0) ;
		titleData.left = new FormAttachment(0, 0) ;
		titleData.right = new FormAttachment(100, 0) ;
		_title.setLayoutData(titleData);

		FormData messageData = new FormData();
		messageData.top = new FormAttachment(_title, 4) ;
		messageData.left = new FormAttachment(0, 0) ;
		_message.setLayoutData(messageData);
	
		FormData message2Data = new FormData();
		message2Data.top = new FormAttachment(_message, 24) ;
		message2Data.left = new FormAttachment(0, 0) ;
		_message2.setLayoutData(message2Data);

		FormData messageGroupData = new FormData() ;
		messageGroupData.top = new FormAttachment(0, 0) ;
		messageGroupData.left = new FormAttachment(0, 0) ;
		messageGroupData.right = new FormAttachment(100, 0) ;
		_messageGroup.setLayoutData(messageGroupData);
	
		_radioGroup.setVisible(false) ;
	
		FormData recLenGroupData = new FormData() ;
		recLenGroupData.top = new FormAttachment(_messageGroup, 0) ;
		recLenGroupData.left = new FormAttachment(0, 0) ;
		recLenGroupData.right = new FormAttachment(100, 0) ;
		_recLenGroup.setLayoutData(recLenGroupData);
	
		FormData okGroupData = new FormData() ;
		okGroupData.top = new FormAttachment(_recLenGroup, 0) ;
		okGroupData.left = new FormAttachment(0, 0) ;
		okGroupData.right = new FormAttachment(100, 0) ;
		_okGroup.setLayoutData(okGroupData);
	
		return ;	
	}

	/**
	 * Wires the controls to the state fields; it must run after createContents because it uses the
	 * widgets that method builds.
	 */
	private void addListeners() {
		_binaryButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// SWT sends a selection event to both the newly selected and the deselected radio
				// button, so the getSelection check acts only for the one being turned on.
				if (_binaryButton.getSelection()) {
					_treatAsText = false;
					_recLenText.setEnabled(true) ;
				}
			}
		});
	
		_textButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (_textButton.getSelection()) {
					_treatAsText = true;
					_recLenText.setEnabled(false) ;
				}
			}
		});
	
		_okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// In binary mode the dialog closes only on a valid length; a LocalException shows
				// its message in a WarningPopup and leaves the dialog open for another try. In
				// text mode it closes with no check, and _okSelected stays false.
				if (!_treatAsText) {
					boolean isValid = false;
					try {
						isValid = validateRecLen();
					} catch(LocalException ex) {
					    @SuppressWarnings("unused")
						WarningPopup messagePopup = new WarningPopup(_shell, ex.getMessage()) ;
					}
					
					if (isValid) {
						_okSelected = true;
						_shell.close();
					}
				} else {
					_shell.close();
				}
			}
		});
		
		_cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
			    _cancelSelected = true;
				_shell.close();
			}
		});

		// This also runs when Continue or Abort call close, so by then _okSelected or
		// _cancelSelected is already set.
		_shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(final ShellEvent event) {
				// Closing the window in binary mode without Continue counts as an abort.
				if (!_okSelected && !_treatAsText) {
					_cancelSelected = true;
				}
			}
		});
	
		// Updates _recLen and the computed line count on every edit, including the setText calls
		// in open. A zero length raises ArithmeticException and unparsable text raises
		// NumberFormatException; both show Non Numeric instead of a count.
		_recLenText.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				String strVal = _recLenText.getText() ;
				int val = 0;
				String lineCntString;
				try {
					val = Integer.parseInt(strVal);
					_recLen = val;
					// The count uses the default locale's digit grouping, so 1234567 appears as
					// 1,234,567 under US conventions.
					lineCntString = NumberFormat.getInstance().format(computeNumLines());
				} catch (NumberFormatException | ArithmeticException ex) {
				    @SuppressWarnings("unused")
					String msg = "The value entered for the number of bytes per line is not a valid numeric value." 
				    		+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
				    lineCntString = "Non Numeric";
				}
				_lineCntLabel.setText(lineCntString);
			}
		});
	
	}

	/**
	 * Parses the field, stores the value in _recLen, then requires a value from 4 through
	 * _recLenLim inclusive. A parse failure or an out-of-range value throws LocalException with a
	 * message for the user, and success returns true. With a limit of 256, the values 3 and 257
	 * throw, while 4 and 256 pass.
	 */
	public boolean validateRecLen() throws LocalException {
		String strVal = _recLenText.getText();
		boolean isValid = true;
		int val = 0;
	
		try {
			val = Integer.parseInt(strVal) ;
			// _recLen is stored before the range check, so an out-of-range value stays in it after
			// the exception.
			_recLen = val;
		} catch (NumberFormatException ex) {
			String msg = "The value entered for the number of bytes per line is not a valid numeric value." 
		    		+ System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			isValid = false;
			throw new LocalException(msg) ;
		}
	
		if (val < 4 || val > _recLenLim) {
			String msg = "The value entered for the number of bytes per line must be between 4 and " + _recLenLim + " inclusive.";
			isValid = false;
			throw new LocalException(msg);
		}
		
		return isValid;
	}
	
	/**
	 * Ceiling division of the byte count by bytes per line: 1000 bytes at 16 per line give 62 full
	 * lines with a remainder of 8, so the result is 63. A zero _recLen throws ArithmeticException,
	 * which the modify listener catches.
	 */
	private int computeNumLines() {
		int lineCnt = _byteCnt / _recLen;

		if (_byteCnt % _recLen > 0) {
			lineCnt++;
		}

		return lineCnt;
	}
	

	/**
	 * Sets the texts and mode, shows the shell and returns only once the shell is disposed. With
	 * forceBinary it hides the text choice, appends the limit to msg1 and ignores msg2 and
	 * initialIsText; otherwise both messages are shown and initialIsText picks the starting radio
	 * button.
	 */
	public void open(final String title, final String msg1, final String msg2, final int recLenLim, final int defaultRecLen, final boolean initialIsText, final boolean forceBinary) {
		// determine whether or not we are running on the display thread
		Display currentDisplay = Display.getCurrent();
		final Object lockObj = this ;
		final boolean[] closed = { false } ;
		// Off the UI thread, the dispose listener is registered before the shell opens, and the
		// closed flag is checked under the lock, so a close that happens before wait starts is not
		// missed.
		if (currentDisplay == null) {
			// wake the waiting caller once the dialog shell is disposed
			_display.syncExec(new Runnable() {
				public void run() {
					_shell.addDisposeListener(new DisposeListener() {
						@Override
						public void widgetDisposed(DisposeEvent event) {
							synchronized (lockObj) {
								closed[0] = true;
								lockObj.notifyAll();
							}
						}
					});
				}
			});
		}
		// Runs on the UI thread in both paths, because every widget call here needs that thread.
		class OpenJob implements Runnable {
			public void run() {	
				_shell.setText(title) ;
				
				_recLenLim = recLenLim;

				if (forceBinary) {
					setLayout2();
					_title.setText(title);
					String message = msg1 + System.lineSeparator() + System.lineSeparator()
					                + "The maximum line length excceeds the editor's limit of " 
							        + NumberFormat.getInstance().format(recLenLim) + ".";					
					_message.setText(message) ;
					_message2.setText("You may choose the following paramter:");
					// Packing happens before the length text is replaced, so the placeholder
					// widths set the size of the row.
					_shell.pack() ;
					
					// setText fires the modify listener, which sets _recLen and the line count
					// label; this branch relies on that instead of assigning _recLen directly.
					_recLenText.setText(Integer.toString(defaultRecLen));
					_treatAsText = false ;
					_recLenText.setEnabled(true) ;
				} else {
					setLayout1();
					_title.setText(title);
					_message.setText(msg1) ;
					_message2.setText(msg2) ;
					_shell.pack() ;
				
					_recLen = defaultRecLen;
					_recLenText.setText(Integer.toString(defaultRecLen));
					if (initialIsText) {
						_textButton.setSelection(true) ;
						_binaryButton.setSelection(false) ;
						_treatAsText = true ;
						_recLenText.setEnabled(false) ;
					} else {
						_textButton.setSelection(false) ;
						_binaryButton.setSelection(true) ;
						_treatAsText = false ;
						_recLenText.setEnabled(true) ;
					}		
				}
				_shell.open() ;
			}
		}
		
		OpenJob openJob = new OpenJob() ;
		
		Logger outLog = new Logger() ;
		// On the UI thread the method runs its own event loop until the shell is disposed, keeping
		// the caller blocked while the modal dialog is open.
		if (currentDisplay != null) {
			// if so then grab events
			outLog.println ("HexEditorDialog::open:: currentDisplay is not null; enter UI loop.");
			openJob.run();
			
			while (!_shell.isDisposed()) {
			 	if (!_display.readAndDispatch()) {
					_display.sleep();
				}
			}
			return;
		} 
		// otherwise push an event onto the UI event queue and wait
		// so we come back to our point in processing from the main UI thread
		// this will have the result of making us run on the UI thread...
		_display.syncExec(openJob) ;
		outLog.println("HexEditorDialog::open:: currentDisplay is null; do waitForNotify") ;
		// An interrupt does not end the wait, because the result fields are not settled until the
		// shell is gone; the interrupt flag is set on the thread again afterwards so callers can
		// still see it.
		boolean interrupted = false;
		synchronized (lockObj) {
			while (!closed[0]) {
				try {
					lockObj.wait();
				} catch (InterruptedException ex) {
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		outLog.println("HexEditorDialog::open:: currentDisplay is null; returned from waitForNotify") ;
	}

	/**
	 * Touches a widget directly, so it must be called on the UI thread.
	 */
	public void setMessage(String msg) {
		_message.setText(msg);
	}

	public boolean getTreatAsText() {
		return _treatAsText;
	}

	/**
	 * True after Abort, or after the shell closes in binary mode without a valid Continue.
	 */
	public boolean getCancelSelected() {
		return _cancelSelected ;
	}
	
	public int getRecLen() {
		return _recLen;
	}
	
	/**
	 * Builds a copy of the control's font with the given style and a height changed by
	 * heightAdjustment points, sets it on the control, and attaches a FontDisposeListener holding
	 * the new FontResource to the control's dispose event.
	 */
	private void changeFont(final Control control, final int style, final int heightAdjustment) {	
		FontResource lfont = null ;
		FontData[] fontData = control.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++ ) {
			fontData[ii].setStyle(style);
			int hh = fontData[ii].getHeight() ;
			fontData[ii].setHeight(hh + heightAdjustment) ;
		}
	
		lfont = new FontResource(control.getDisplay(), fontData) ;
		control.setFont(lfont.getResource());
		control.addDisposeListener(new FontDisposeListener(lfont));
	}
}
