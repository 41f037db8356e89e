/*
 * Shows a modal SWT dialog for choosing an editor font by family, style and size, and returns the
 * choice as FontData. The constructor reads family names from fonts-scaled.dat in the given
 * directory; the styles are four fixed SWT values and the sizes run from 8 to 18 points. If the
 * file cannot be read, _fontsLoaded stays false and every public entry point returns early.
 * setFontList must be called before open() to preselect entries, because open() applies the
 * _selected* indices only after the shell is shown. Each list selection updates those indices and
 * calls updateSample, which rebuilds the sample font through getFontList. open() then returns that
 * font's data, or null on Cancel.
 */
package miraTro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;
import pelmeLor.Logger;
import pelmeLor.WarningPopup;

public class FontDialog extends Dialog {	
	private Display _display;
	private Shell _dialog;
	private Composite _area;
	private ListArea _familyArea;
	private ListArea _styleArea;
	private ListArea _sizeArea;
	private List _fontFamily;
	private List _fontStyle;
	private List _fontSize;
	private LabelArea _sampleArea;
	private Label _sampleText;
	/**
	 * Holds the bold sample font created by LabelArea. It also acts as the Cancel flag: the Cancel
	 * button sets it to null, and the shell close listener and the end of open() test it.
	 */
	private FontResource _sampleFont;
	/**
	 * Receives each font built by updateSample; open() reads its FontData after the event loop
	 * ends to form the result.
	 */
	private FontResource _tmpFont;
	private String _dirName;
	private ArrayList<String> _fontList;
	/**
	 * Parallel to the Style list: index 0 is Regular, 1 Bold, 2 Italic and 3 Bold Italic. The
	 * _selected* fields index into these arrays and _fontList.
	 */
	private int[] _fontSt;
	private int[] _fontSz;
	private int _selectedFamily;
	private int _selectedStyle;
	private int _selectedSize;
	
	// True if font lists have been successfully loaded from a file
	private boolean _fontsLoaded;

	private Logger _outLog;
	private Logger _errLog;
	
	/**
	 * Composite wrapping one list whose preferred height is fixed to a given number of rows,
	 * whatever the list holds.
	 */
	private class ListArea extends Composite {
		private Point _prefSize;
		public List list;
		
		public ListArea(Composite parent, int style, int heightInLines) {
			super(parent, SWT.NONE);
			
			FillLayout fl = new FillLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			fl.spacing = 0;

			setLayout(fl);
			
			list = new List(this, style);

			// Measure the list height with placeholder lines
			int height = heightInLines;
			for (int ii = 0; ii < height; ii++) {
				list.add("Courier " + ii);
			}
			_prefSize = list.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			list.removeAll();
		}
	
		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint, hHint, changed);
			
			_outLog.println("ListArea::computeSize:: pt="+pt);
			
			// Only height is overridden, and only when the layout gives no height hint; width
			// still comes from the list's own size.
			if (hHint == SWT.DEFAULT)
				pt.y = _prefSize.y;
			
			return pt;
		}
	}
	
	/**
	 * Composite holding the sample label, sized once for the largest font so the dialog does not
	 * resize as the sample changes.
	 */
	private class LabelArea extends Composite {
		private Point _prefSize;
		public Label label;
		public FontResource labelFont;
	
		public LabelArea(Composite parent, int style, int maxFontHeight) {
			super(parent, SWT.NONE);
			
			GridLayout fl = new GridLayout();
			fl.marginHeight = 0;
			fl.marginWidth = 0;
			setLayout(fl);
			
			label = new Label(this, style);
			label.setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
			label.setForeground(_display.getSystemColor(SWT.COLOR_BLACK));
			setBackground(_display.getSystemColor(SWT.COLOR_WHITE));
			setForeground(_display.getSystemColor(SWT.COLOR_BLACK));
			// Sets a bold font at maxFontHeight (18 here) before measuring, so the stored size
			// fits the largest sample the lists can produce.
			labelFont = changeFont2(label, SWT.BOLD, maxFontHeight);
			
			label.setText("Sampel Font");
			_prefSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			
			// Hard coded padding
			_prefSize.x += 8;
			_prefSize.y += 8;
			
			// The measuring text is cleared; open() sets the real sample text.
			label.setText(""); 
			
			// Centre the label in the cell
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			label.setLayoutData(gd);
		}

		@Override
		public Point computeSize(int wHint, int hHint, boolean changed) {
			Point pt = super.computeSize(wHint, hHint, changed);
			if (hHint == SWT.DEFAULT)
				pt.y = _prefSize.y;
			return pt;
		}
	}


	public FontDialog(Shell parent, int style, String dirName) {
		super(parent, style);
				
		setText("Font Dialog");
		
		_outLog = new Logger("FontDialog::OutLog");
		_errLog = new Logger("FontDialog::ErrLog");
		
		_outLog.println("FontDialog::constr ENTER");
		
		_dirName = dirName;

		_fontList = new ArrayList<String>();
		_fontSt = new int[4];
		// Eleven slots, filled below as 8 through 18 (ii + 8).
		_fontSz = new int[11];
		
		// Read the font family names from the fonts database file.
		LinkedList<String> tmpList = new LinkedList<String>();
		String filename = dirName + File.separator + "fonts-scaled.dat";
		
		_fontsLoaded = true;
		try (FileReader fr = new FileReader(filename);
				BufferedReader br = new BufferedReader(fr)) {
			String name;
			name = null;
			// Blank lines are skipped; every other line becomes one family entry in file order.
			while ( (name = br.readLine()) != null ) {
				if (name.length() > 0)
					tmpList.add(name);
			}
		} catch (FileNotFoundException ex) {
			// Warn user and suggest that user re-build font database
			_fontsLoaded = false;
			String msg = "No fonts have been loaded." + System.lineSeparator() +
					System.lineSeparator() + 
					"The file " + filename + 
					" does not exist." + System.lineSeparator() + 
					"Please re-generate the fonts database";
			new WarningPopup(parent, msg);
			_errLog.println("IOException: " + filename + ": " + ex.getMessage());
		} catch (IOException ex) {
			_fontsLoaded = false;
			String msg = "No fonts have been loaded." + System.lineSeparator() +
					System.lineSeparator() +
					"An IO Exception occurred while reading file " + filename + "." +
					System.lineSeparator() + System.lineSeparator() + "Message=" + 
					ex.getMessage();
			new WarningPopup(parent, msg);
			_errLog.println("IOException: " + filename + ": " + ex.getMessage());
		}
		
		// Any lines read before an IOException remain in tmpList and are still copied here.
		for (String elem : tmpList)
			_fontList.add(elem);
		
		// Populate lists of font styles and font sizes
		_fontSt[0] = SWT.NORMAL;
		_fontSt[1] = SWT.BOLD;
		_fontSt[2] = SWT.ITALIC;
		_fontSt[3] = SWT.ITALIC|SWT.BOLD;
		
		int lowLim = 8;
		for (int ii = 0; ii < _fontSz.length; ii++)
			_fontSz[ii] = ii + lowLim;
		
		_display = parent.getDisplay();
		
		// Zero indices select the first family, Regular and size 8 unless setFontList changes them
		// before open().
		_selectedFamily = 0;
		_selectedStyle = 0;
		_selectedSize = 0;

		_outLog.println("FontDialog::const EXIT");
	}

	
	// Returns a font or null
	public FontData open() {
		if (! _fontsLoaded)
			return null;
		
		// Show the dialog and return the font selected by the user or null
		Shell parent = getParent();
		// APPLICATION_MODAL blocks input to other windows until the event loop below ends.
		_dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		_dialog.setText(getText());
		
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		fl.spacing = 0;
		_dialog.setLayout(fl);
		
		Composite _area = new Composite(_dialog, SWT.NONE);
		
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		formLayout.spacing = 5;
		_area.setLayout(formLayout);
	
		Label title = new Label(_area, SWT.CENTER);
		title.setText("Editor Font Chooser");
		// Larger font for title label
		changeFont(title, SWT.BOLD, 1);
		
		Label familyLabel = new Label(_area, SWT.LEFT);
		familyLabel.setText("Family");
		_familyArea = new ListArea(_area, SWT.SINGLE|SWT.V_SCROLL, 5);
		_fontFamily = _familyArea.list;
		
		Label styleLabel = new Label(_area, SWT.LEFT);
		styleLabel.setText("Style");
		_styleArea = new ListArea(_area, SWT.SINGLE|SWT.V_SCROLL, 5);
		_fontStyle = _styleArea.list;
		
		Label sizeLabel = new Label(_area, SWT.LEFT);
		sizeLabel.setText("Size");
		_sizeArea = new ListArea(_area, SWT.SINGLE|SWT.V_SCROLL, 5);
		_fontSize = _sizeArea.list;
		
		int lim = 20;
		
		// Populate the listbox displaying available fonts
		for (String elem : _fontList) {
			_fontFamily.add(elem);
		}
		// Populate the list box with available font styles
		_fontStyle.add("Regular");
		_fontStyle.add("Bold");
		_fontStyle.add("Italic");
		_fontStyle.add("Bold Italic");
		
		// Populate the listbox displaying available fonts sizes
		for (int ii : _fontSz)
			_fontSize.add(Integer.toString(ii));
		
		// Sample area sized for the largest font size
		_sampleArea = new LabelArea(_area, SWT.CENTER, _fontSz[_fontSz.length-1]);
		_sampleText = _sampleArea.label;
		_sampleFont = _sampleArea.labelFont;
		
		_sampleText.setText("Sample Font");
		
		_tmpFont = new FontResource();
		
		// Called after _tmpFont exists, because updateSample hands the new font to it.
		updateSample();

		Composite buttonArea = new Composite(_area, SWT.NONE);
		FormLayout formLayout1 = new FormLayout();
		formLayout1.marginHeight = 0;
		formLayout1.marginWidth = 0;
		formLayout1.spacing = 5;
		buttonArea.setLayout(formLayout1);
		
		Button selectButton = new Button(buttonArea, SWT.PUSH);
		selectButton.setText("Select Font");

		Button cancelButton = new Button(buttonArea, SWT.PUSH);
		cancelButton.setText("Cancel");
		
		// The Cancel button is pinned to the right edge, and Select Font to its left.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(cancelButton, 0);
		selectButton.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		title.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(title, 5);
		formData.left = new FormAttachment(0, 0);
		familyLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(familyLabel, 0);
		formData.left = new FormAttachment(0, 0);
		// A bottom attachment to a control attaches to that control's top by default. Each list
		// area therefore stretches from its label down to 5 pixels above the sample area.
		formData.bottom = new FormAttachment(_sampleArea, -5);
		_familyArea.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(title, 5);
		// Each list column starts at the right edge of the column before it: family, then style,
		// then size.
		formData.left = new FormAttachment(_familyArea, 0, SWT.RIGHT);
		styleLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(styleLabel, 0);
		formData.left = new FormAttachment(_familyArea, 0, SWT.RIGHT);
		formData.bottom = new FormAttachment(_sampleArea, -5);
		_styleArea.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(title, 5);
		formData.left = new FormAttachment(_styleArea, 0, SWT.RIGHT);
		sizeLabel.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(sizeLabel, 0);
		formData.left = new FormAttachment(_styleArea, 0, SWT.RIGHT);
		formData.bottom = new FormAttachment(_sampleArea, -5);
		_sizeArea.setLayoutData(formData);

		
		formData = new FormData();
		// The sample area sits directly above the button row, which is pinned to the bottom.
		// Together these anchor the whole column layout from the bottom up.
		formData.bottom = new FormAttachment(buttonArea, -5, SWT.TOP);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		_sampleArea.setLayoutData(formData);
		
		formData = new FormData();
		formData.bottom = new FormAttachment(100, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		buttonArea.setLayoutData(formData);
		
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				// Disposing the shell does not raise a close event, so the shell listener is
				// skipped and _sampleFont stays non-null. open() then returns the chosen font.
				_dialog.dispose();
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				// Nulling _sampleFont before close() lets shellClosed allow the close and makes
				// open() return null.
				_sampleFont = null;
				_dialog.close();
			}
		});
		
		// Prevent closing using the window's Close button
		_dialog.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent ev) {
				// Only the Cancel path has nulled _sampleFont. A close from the window's Close
				// button is vetoed while it is non-null.
				if (_sampleFont == null)
					// Hit the Cancel button
					ev.doit = true;
				else
					// No way; use the Select Font button
					ev.doit = false;
			}
		});
		
		_fontFamily.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				int val = _fontFamily.getSelectionIndex();
				_outLog.println("FontDialog::_fontFamily::widgetSelected:: val="+val);
				_outLog.println("FontDialog::_fontFamily::widgetSelected:: _fontList.size()="+_fontList.size());
				// getSelectionIndex returns -1 when nothing is selected. In that case the previous
				// index is reselected, so the list is never left without a selection.
				if (val > -1 && val < _fontList.size())
					_selectedFamily = val;
				else
					_fontFamily.setSelection(_selectedFamily);

				updateSample();
			}
		});

		_fontStyle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				int val = _fontStyle.getSelectionIndex();
				if (val > -1 && val < _fontSt.length)
					_selectedStyle = val;
				else
					_fontStyle.setSelection(_selectedStyle);

				updateSample();
			}
		});
		
		_fontSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent ev) {
				int val = _fontSize.getSelectionIndex();
				if (val > -1 && val < _fontSz.length)
					_selectedSize = val;
				else
					_fontSize.setSelection(_selectedSize);

				updateSample();
			}
		});
		
		// Sizes the shell to its packed preferred size. The fixed heights from ListArea and
		// LabelArea set the height, however many families are listed.
		Point sz = _dialog.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		_outLog.println("FontDialog::open:: computed size");
		_dialog.setSize(sz.x, sz.y);
		_dialog.open();
		
		// Perform the initial selections.
		_fontFamily.setSelection(_selectedFamily);
		_fontStyle.setSelection(_selectedStyle);
		_fontSize.setSelection(_selectedSize);
		
		_fontFamily.showSelection();
		_fontStyle.showSelection();
		_fontSize.showSelection();
		
		// Standard SWT modal loop; it returns only after Select disposes the shell or a permitted
		// close does.
		while (!_dialog.isDisposed()) {
			if (!_display.readAndDispatch())
				_display.sleep();    
		}
		
		// Reads the data before disposing _tmpFont. Only the first FontData element is returned.
		FontData[] rfd = _tmpFont.getResource().getFontData();
		_tmpFont.dispose();
		_outLog.println("FontDialog::open:: rfd[0]="+rfd[0].toString());
		_outLog.println("FontDialog::open:: rfd.length="+rfd.length);
		
		if (_sampleFont != null) {
			_outLog.println("FontDialog::open:: _sampleFont != null");
			return rfd[0];
		}
		
		return null;
	}
	
	
	/**
	 * Returns a one-element array for the current indices. The element is null if any index is out
	 * of range, for example when the fonts file held no non-blank lines and _fontList is empty.
	 */
	public FontData[] getFontList() {
		if (! _fontsLoaded)
			return null;
		
		FontData[] fd = new FontData[1];
		
		fd[0] = null;
		if (_selectedFamily > -1 && _selectedFamily < _fontList.size() &&
				_selectedSize > -1 && _selectedSize < _fontSz.length &&
				_selectedStyle > -1 && _selectedStyle < _fontSt.length) {
		
			fd[0] = new FontData(_fontList.get(_selectedFamily),
 					 _fontSz[_selectedSize], _fontSt[_selectedStyle]);
		}

		return fd;
	}
	
	
	/**
	 * Set this FontDialog's selection from fd. The name and height are taken from
	 * the first element; the styles of all elements are combined. The family, size
	 * and style that exactly match are selected; where no match is found, the first
	 * entry of the respective list is selected.
	 * @param fd A list of FontData elements from the calling context (e.g. GCcontext, selected
	 * font in text window, etc.)
	 */
	public void setFontList(FontData[] fd) {
		if (! _fontsLoaded)
			return;
		
		if (fd.length > 0) {
			String name = fd[0].getName();
			int height = fd[0].getHeight();
			int style = SWT.NORMAL;
			
			for (FontData elem : fd) {
				// Styles are ORed across all elements, so one BOLD and one ITALIC element give
				// BOLD|ITALIC, which matches index 3. Any combination that is not one of the four
				// entries falls back to Regular.
				style |= elem.getStyle();
			}
			
			_selectedStyle = 0;
			for (int ii = 0; ii < _fontSt.length; ii++) {
				if (style == _fontSt[ii]) {
					_selectedStyle = ii;
					break;
				}
			}
			
			_selectedFamily = 0;
			for (int ii = 0; ii < _fontList.size(); ii++) {
				if (name.equals(_fontList.get(ii))) {
					_selectedFamily = ii;
					break;
				}
			}
			
			_selectedSize = 0;
			for (int ii = 0; ii < _fontSz.length; ii++) {
				// Only exact sizes match. For example, height 12 selects index 4 (12 - 8), while
				// height 20 finds no entry and selects index 0, which is size 8.
				if (height == _fontSz[ii]) {
					_selectedSize = ii;
					break;
				}
			}
		}
	}
	
	/**
	 * Runs at build time and on every list selection. It builds a font from getFontList, shows it
	 * on the sample label, and passes the same resource to _sampleFont and _tmpFont before
	 * disposing the local wrapper.
	 */
	public void updateSample() {
		if (! _fontsLoaded)
			return;
		
		FontData[] fd = getFontList();
		FontResource fr = new FontResource(_display, fd);
		_sampleText.setFont(fr.getResource());
		_sampleFont.setResource(fr);
		_tmpFont.setResource(fr);
		fr.dispose();
		// Re-lays out the sample area so the label is re-centred for the new font's size.
		_sampleArea.layout(true);
	}
	
	
	public RGB getRGB() {
		// Unused. No RGB returned.
		return null;
	}

	
	// Applies the style to the control's font and adjusts its height
	private void changeFont(Control label, int style, int heightAdjustment) {
		FontResource lfont = null;
		
		FontData[] fontData = label.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++) {
			fontData[ii].setStyle(style);
			int hh = fontData[ii].getHeight();
			fontData[ii].setHeight(hh+heightAdjustment);
		}
		lfont = new FontResource(_display, fontData);
		label.setFont(lfont.getResource());
		// Registers a FontDisposeListener holding the new resource on the control's dispose event.
		label.addDisposeListener(new FontDisposeListener(lfont));
	}

	// Like changeFont, but sets an absolute height and returns the font resource
	private FontResource changeFont2(Control label, int style, int height) {
		FontResource lfont = null;
		
		FontData[] fontData = label.getFont().getFontData();
		for (int ii = 0; ii < fontData.length; ii++) {
			fontData[ii].setStyle(style);
			int hh = fontData[ii].getHeight();
			fontData[ii].setHeight(height);
		}
		lfont = new FontResource(_display, fontData);
		label.setFont(lfont.getResource());
		label.addDisposeListener(new FontDisposeListener(lfont));
		
		return lfont;
	}
	
}
