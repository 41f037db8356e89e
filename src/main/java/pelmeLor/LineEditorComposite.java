package pelmeLor;

import java.util.ArrayList;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Form for building a list of line changes. It only collects input. The caller reads the sections
 * through getChangeSectionCompList and hooks up the button from getApplyButton.
 */
public class LineEditorComposite extends Composite {
	// button for applying the changes
    private Button _applyButton;
    
    // Composite the Scroll area will wrap
    private Composite _listComp;
    
    // the list of changes
    private ArrayList<ChangeSectionComp> _list;
    
    // the "window" used to display the whole list and create scroll bars
    private ScrolledComposite _scrollArea;
    
    // class used to wrap the StyledText with limited dynamic sizing
    private class MessageArea extends Composite {
        /**
         * Wraps a StyledText so its preferred size comes from a character grid rather than from
         * its content.
         */
        public StyledText msg;
        private Point _prefSize;
        
        public MessageArea(Composite parent, int style, int width_, int height_) {
            super(parent, style);
            msg = new StyledText(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
            FillLayout fl = new FillLayout();
            fl.marginHeight = 0;
            fl.marginWidth = 0;
            fl.spacing = 0;
            _prefSize = new Point(0,0);
            setLayout(fl);
            
            // The GC is only needed to read font metrics and is disposed at once, since it holds a
            // native resource.
            GC gc = new GC(msg);
            FontMetrics fm = gc.getFontMetrics();
            gc.dispose();
            
            // Example: 80 columns at an average width of 7 pixels give 560, and 5 rows of height
            // 15 give 75.
            int width = width_ * fm.getAverageCharWidth();
            int height = height_ * fm.getHeight();
            boolean changed = true;
            Point pt = msg.computeSize(width, height, changed);
            // Margins are 0 here, so this adds nothing unless the FillLayout margins change.
            _prefSize.x = pt.x + (fl.marginWidth * 2);
            _prefSize.y = pt.y + (fl.marginHeight * 2);
        }
        
        /**
         * Uses the grid size only for a dimension given as SWT.DEFAULT. An explicit hint from the
         * layout is kept.
         */
        public Point computeSize(int wHint, int hHint, boolean changed) {
            Point pt = super.computeSize(wHint, hHint, changed);
            if (wHint == SWT.DEFAULT) pt.x = _prefSize.x;
            if (hHint == SWT.DEFAULT) pt.y = _prefSize.y;
            return pt;
        }
    }
    
    /**
     * This class define the typical set of changes, components, and orientation used in the list of changes.
     */
    public class ChangeSectionComp extends Composite {
    	public Text lineStartTxt;
    	public Text numLinesTxt;
    	public Button insButton;
    	public Button chgButton;
    	public Button delButton;
    	public MessageArea longMsgArea;
    	public StyledText longMsg;
    	public Label sectionLab;
    	public Button delSecButton;
    	/**
    	 * Starts at 0, which equals LineEditor.INSERT and matches the Insert button selected
    	 * below. setSelection does not fire selection listeners, so this default holds until the
    	 * user clicks.
    	 */
    	public int type;
    	
    	/**
    	 * Creates the composite.
    	 *     parent the parent
    	 *     cnt the ID number
    	 *     style the style code
    	 */
    	public ChangeSectionComp(Composite parent, int cnt, int style) {
    		super(parent, style);
    		
    		// top level Composite
    		Composite section = this;
    		
    		// Nested level 1 Composites
    		// for ID
    		Composite sectionIdArea = new Composite(section, SWT.NONE);
    		
    		// create mark up code for sectionIdArea
    		sectionLab = new Label(sectionIdArea, SWT.LEFT);
    		// set the total number of change
    		setId(cnt);
    		RowLayout rowLayout = new RowLayout();
    		rowLayout.wrap = false;
    		rowLayout.pack = false;
    		rowLayout.justify = false;
    		rowLayout.type = SWT.HORIZONTAL;
    		rowLayout.marginLeft = 4;
    		rowLayout.marginTop = 4;
    		rowLayout.marginRight = 4;
    		rowLayout.marginBottom = 4;
    		rowLayout.spacing = 4;
    		sectionIdArea.setLayout(rowLayout);

    		// for change type
    		Group changeTypeArea = new Group(section, SWT.SHADOW_NONE);
    		// create markup code for changeTypeArea
    		changeTypeArea.setText("Select Change Type");
    		RowLayout rowLayout1 = new RowLayout();
    		rowLayout1.wrap = false;
    		rowLayout1.pack = false;
    		rowLayout1.justify = false;
    		rowLayout1.type = SWT.HORIZONTAL;
    		rowLayout1.marginLeft = 4;
    		rowLayout1.marginTop = 4;
    		rowLayout1.marginRight = 4;
    		rowLayout1.marginBottom = 4;
    		rowLayout1.spacing = 4;
    		changeTypeArea.setLayout(rowLayout1);
    		// create the buttons
    		insButton = new Button(changeTypeArea, SWT.RADIO);
    		insButton.setText("Insert Lines");
    		insButton.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent event) {
    				ChangeSectionComp.this.type = LineEditor.INSERT;
    			}
    		});
    		chgButton = new Button(changeTypeArea, SWT.RADIO);
    		chgButton.setText("Change Lines");
    		chgButton.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent event) {
    				ChangeSectionComp.this.type = LineEditor.CHANGE;
    			}
    		});
    		delButton = new Button(changeTypeArea, SWT.RADIO);
    		delButton.setText("Delete Lines");
    		delButton.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent event) {
    				ChangeSectionComp.this.type = LineEditor.DELETE;
    			}
    		});
    		// set button state
    		insButton.setSelection(true);

    		// for inputs of line start and number of lines
    		Group inputArea = new Group(section, SWT.SHADOW_NONE);
    		// create markup code for inputArea
    		inputArea.setText("Input Parameters");
    		GridLayout layout = new GridLayout();
    		layout.numColumns = 4;
    		inputArea.setLayout(layout);
    		Label lineStartLab = new Label(inputArea, SWT.RIGHT);
    		lineStartLab.setText("Start Line (0 is first line)");
    		TextField lineStartFld = new TextField(inputArea, SWT.SINGLE, 5);
    		lineStartTxt = lineStartFld.text;
    		Label numLinesLab = new Label(inputArea, SWT.RIGHT);
    		numLinesLab.setText("Number of Lines");
    		TextField numLinesFld = new TextField(inputArea, SWT.SINGLE, 5);
    		numLinesTxt = numLinesFld.text;
    		
    		// for text changes
    		Group msgGroup = new Group(section, SWT.SHADOW_NONE);
    		// create markup code for msgGroup
    		msgGroup.setText("Text Lines");
    		FormLayout formLayout = new FormLayout();
    		formLayout.marginHeight = 4;
    		formLayout.marginWidth = 4;
    		formLayout.spacing = 4;
    		msgGroup.setLayout(formLayout);
    		// Sized for 80 columns by 5 rows of text when no hint is given.
    		longMsgArea = new MessageArea(msgGroup, SWT.NONE, 80, 5);
    		FormData formData = new FormData();
    		// Attached to all four sides so the text area fills the group.
    		formData.top = new FormAttachment(0, 0);
    		formData.left = new FormAttachment(0, 0);
    		formData.right = new FormAttachment(100, 0);
    		formData.bottom = new FormAttachment(100, 0);
    		longMsgArea.setLayoutData(formData);
    		longMsg = longMsgArea.msg;
    		
          	// create footer markup
        	delSecButton = new Button(section, SWT.CHECK);
        	delSecButton.setText("Delete This Change");
        	delSecButton.setSelection(false);
        	Label sep = new Label(section, SWT.SEPARATOR | SWT.HORIZONTAL);
    		
    		// create markup code for section
    		FormLayout formLayout1 = new FormLayout();
    		formLayout1.marginHeight = 8;
    		formLayout1.marginWidth = 8;
    		formLayout1.spacing = 8;
    		section.setLayout(formLayout1);
    		// Each part below is attached to the bottom of the one before it, which stacks them in
    		// creation order. Changing an attachment changes the stacking.
    		FormData formData1 = new FormData();
    		formData1.top = new FormAttachment(0, 0);
    		formData1.left = new FormAttachment(0, 0);
    		formData1.right = new FormAttachment(100, 0);
    		sectionIdArea.setLayoutData(formData1);
    		FormData formData2 = new FormData();
    		formData2.top = new FormAttachment(sectionIdArea, 0);
    		formData2.left = new FormAttachment(0, 0);
    		formData2.right = new FormAttachment(100, 0);
    		changeTypeArea.setLayoutData(formData2);
    		FormData formData3 = new FormData();
    		formData3.top = new FormAttachment(changeTypeArea, 0);
    		formData3.left = new FormAttachment(0, 0);
    		formData3.right = new FormAttachment(100, 0);
    		inputArea.setLayoutData(formData3);
    		FormData formData4 = new FormData();
    		formData4.top = new FormAttachment(inputArea, 0);
    		formData4.left = new FormAttachment(0, 0);
    		formData4.right = new FormAttachment(100, 0);
    		msgGroup.setLayoutData(formData4);
          	// Left edge only, so the check box keeps its natural width.
          	FormData formData5 = new FormData();
           	formData5.top = new FormAttachment(msgGroup, 0);
           	formData5.left = new FormAttachment(0, 0);
           	delSecButton.setLayoutData(formData5);
           	FormData formData6 = new FormData();
           	formData6.top = new FormAttachment(delSecButton, 0);
           	formData6.left = new FormAttachment(0, 0);
           	formData6.right = new FormAttachment(100, 0);
           	sep.setLayoutData(formData6);
    		
    		return;
    	}
    	
    	/**
    	 * Sets the number in the "Change #" header.
    	 * @param val the number to use
    	 */
    	public void setId(int val) {
    		// Each call builds a font from the label's current one, so a second call adds another
    		// 2 points and another dispose listener. removeChangeSections relabels through setText
    		// and leaves the font alone.
    		sectionLab.setText("Change " + Integer.toString(val));
    		LineEditorComposite.changeFont(sectionLab, SWT.BOLD, 2);
    	}
    	
    	/**
    	 * Returns the text as an array of strings.
    	 * @returns list of strings
    	 */
    	public ArrayList<String> getLines() {
    		// Splits on \r\n, a lone \r and a lone \n. Example: "a\r\nb\n\nc" gives a, b, an empty
    		// line and c. Empty text gives an empty list, which LineEditor rejects.
    		ArrayList<String> lines = new ArrayList<String>(20);
    		String text = longMsg.getText();
    		int lim = text.length();
    		int ii = 0;
    		StringBuilder buf = new StringBuilder();
    		boolean inCR = false;
    		boolean storeLine = false;
    		char cc;
    		while (ii < lim) {
    			cc = text.charAt(ii++);
    			// Remember the \r so that a \n right after it counts as the same line break.
    			if (cc == '\r') {
    				storeLine = true;
    				inCR = true;
    			} else if (cc == '\n') {
    				if (inCR) {
    					/* ignore the \n */
    				} else {
    					storeLine = true;
    				}
    				inCR = false;
    			} else {
    				inCR = false;
    				buf.append(cc);
    			}
    			// store a line
    			if (storeLine) {
    				lines.add(buf.toString());
    				buf = null;
    				buf = new StringBuilder();
    				storeLine = false;
    			}
    		} // end of while loop to look for \r, \n, and non-control characters
    		// Text after the last break is kept, but an empty remainder is not, so "a\n" yields
    		// only a.
    		if (buf.length() > 0) {
    			lines.add(buf.toString());
    		}
    		return lines;
    	} // end of getLines()
    	
    	/**
    	 * Returns the start line as an integer.
    	 * 
    	 * @return line number
    	 */
    	public int getStartLine() throws NumberFormatException {
    		// Integer.parseInt throws NumberFormatException on empty text, spaces or non-digits,
    		// so callers must handle it.
    		String txt = lineStartTxt.getText();
    		return Integer.parseInt(txt);
    	}
    	
    	/**
    	 * Returns the number of lines as an integer.
    	 * @return the number of lines
    	 */
    	public int getNumLines() throws NumberFormatException {
    		// Same parsing rules as getStartLine.
    		String txt = numLinesTxt.getText();
    		return Integer.parseInt(txt);
    	}
    	
    } // end of ChangeSectionComp

    /**
     * Creates the object.
     * 
     * @param parent the parent object
     * @param style the style value for the object
     */
    public LineEditorComposite(Composite parent, int style) {
    	super(parent, style);
        // init members
        _list = new ArrayList<ChangeSectionComp>(20);
        // create markup
        createContents();
    }
    
    /**
     * Creates the markup.
     */
    private void createContents() {
    	
    	// top-level composite
    	Composite lec = this;
    	
    	// nested level 1 composites
    	// top-level composite
    	Composite top = new Composite(lec, SWT.NONE);
    	// bottom-level composite for the scrolled area
    	Composite bottom = new Composite(lec, SWT.NONE);
    	
    	// top-level add button
    	Button addButton = new Button(top, SWT.PUSH);
    	addButton.setText("Add New Change");
    	// delete button
    	Button delButton = new Button(top, SWT.PUSH);
    	delButton.setText("Delete Selected Changes");
    	// apply button
    	_applyButton = new Button(top, SWT.PUSH);
    	_applyButton.setText("Apply Changes");
    	
    	// create markup for top
    	GridLayout layout = new GridLayout();
    	layout.numColumns = 4;
    	top.setLayout(layout);
    	// create markup for bottom
    	FillLayout fillLayout = new FillLayout();
    	bottom.setLayout(fillLayout);
    	
    	// create markup code for overall GUI
    	FormLayout formLayout1 = new FormLayout();
    	formLayout1.marginHeight = 4;
    	formLayout1.marginWidth = 4;
    	formLayout1.spacing = 4;
    	lec.setLayout(formLayout1);
    	FormData formData1 = new FormData();
    	formData1.top = new FormAttachment(0, 0);
    	formData1.left = new FormAttachment(0, 0);
    	formData1.right = new FormAttachment(100, 0);
    	top.setLayoutData(formData1);
    	FormData formData2 = new FormData();
    	formData2.top = new FormAttachment(top, 0);
    	formData2.left = new FormAttachment(0, 0);
    	formData2.right = new FormAttachment(100, 0);
    	formData2.bottom = new FormAttachment(100, 0);
    	bottom.setLayoutData(formData2);
    	
    	// create the scroll composite
    	_scrollArea = new ScrolledComposite(bottom, SWT.V_SCROLL);
    	
    	// create _listComp which will hold all the sections
    	_listComp = new Composite(_scrollArea, SWT.NONE);
    	// set layout
    	GridLayout layout1 = new GridLayout();
    	layout1.numColumns = 1;
    	layout1.marginWidth = 2;
    	layout1.marginHeight = 2;
    	_listComp.setLayout(layout1);
    	// make _listComp the content of _scrollArea
    	_scrollArea.setContent(_listComp);
    	
    	// add the first section
    	addNewSection();
    	
    	// add listeners
    	addButton.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			addNewSection();
    		}
    	});
    	delButton.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent event) {
    			removeChangeSections();
    		}
    	});
    } // end of createContents
    
    /**
     * Adds a new ChangeSectionComp to the area.
     * @see ChangeSectionComp
     */
    public void addNewSection() {
    	// Sections are numbered from 1, so the new one gets size + 1.
    	int numSec = _list.size();
    	_list.add(createSection(numSec + 1));
    	// The ScrolledComposite does not resize its content, so the list is set to its preferred
    	// size again. This lets the scroll bar cover the new height.
    	_listComp.setSize(_listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    	_listComp.layout(true);
    	return;
    } // end of addNewSection
    
    /**
     * Removes the sections whose "Delete This Change" box is checked
     * and renumbers the remaining sections.
     */
    public void removeChangeSections() {
    	// Removing through the iterator keeps the loop valid while the list shrinks. Each widget
    	// is disposed before it leaves the list.
    	ListIterator<ChangeSectionComp> iter = _list.listIterator();
    	while (iter.hasNext()) {
    		ChangeSectionComp elem = iter.next();
    		if (elem.delSecButton.getSelection()) {
    			elem.dispose();
    			iter.remove();
    		}
    	} // end of while loop
    	
    	// relabel the change sections
    	int ii = 1;
        for (ChangeSectionComp elem : _list) {
        	elem.sectionLab.setText("Change " + Integer.toString(ii++));
        } // end of for list loop
        
    	// Shrink the content so the scroll range drops with the removed sections.
    	_listComp.setSize(_listComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    	_listComp.layout(true);

    }
    
    /**
     * Create a change section entry
     * @param val the number identifier for this section
     * @returns a new ChangeSectionComp
     * @see ChangeSectionComp
     */
    private ChangeSectionComp createSection(int val) {
    	return new ChangeSectionComp(_listComp, val, SWT.NONE);
    }
    
    /**
     * Returns the apply change button.
     * @return the button
     */
    public Button getApplyButton() {
    	return _applyButton;
    }
    
    /**
     * Sets the label's Font style.
     * 
     * @param control the object to change
     * @param style the font style to use
     * @param heightAdjustment the amount to change the font height by
     */
    private static void changeFont(Control control, int style, int heightAdjustment) {
    	// create new font
    	FontResource lfont = null;
    	// Applies the style to every FontData entry and raises each height by heightAdjustment
    	// points. For example, 10 becomes 12 with an adjustment of 2.
    	FontData[] fontData = control.getFont().getFontData();
    	for (int ii=0; ii<fontData.length; ii++) {
    		fontData[ii].setStyle(style);
    		int hh = fontData[ii].getHeight();
    		fontData[ii].setHeight(hh + heightAdjustment);
    	}
    	lfont = new FontResource(control.getDisplay(), fontData);
    	// set new font on label
    	control.setFont(lfont.getResource());
    	// set listener to dispose of font when lab is disposed of
    	control.addDisposeListener(new FontDisposeListener(lfont));
    	
    	return;
    } // end of changeFont
    
    /**
     * Hides the shell holding this composite.
     */
    public void closeShell() {
    	// Hides the shell instead of disposing it, so the sections and their input survive until
    	// it is shown again.
    	getShell().setVisible(false);
    }
    
    // runs the composite in its own shell
    public static void main(String[] args) {
    	// The loop dispatches events, sleeps when none are pending, and ends once the shell is
    	// disposed.
    	Display _display = new Display();
    	Shell _shell = new Shell(_display, SWT.SHELL_TRIM);
    	FillLayout fillLayout = new FillLayout();
    	_shell.setLayout(fillLayout);
    	
    	// create the LineEditorComposite
    	new LineEditorComposite(_shell, SWT.NONE);
    	
    	_shell.setSize(_shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    	_shell.open();
    	
       	boolean ret = false;
    	while(!_shell.isDisposed()) {
    		ret = _display.readAndDispatch();
  			if (!ret) {
  				_display.sleep();
  			}
    	} // end of while loop
    	
    	// Disposing the display releases its native resources after the loop ends.
    	_display.dispose();
    	
    	return;
    }

	/**
	 * Returns the change section list.
	 * 
	 * @return the list of ChangeSectionComp objects
	 * @see ChangeSectionComp
	 */
	public ArrayList<ChangeSectionComp> getChangeSectionCompList() {
		// Returns the live list, so adding or removing entries here changes what the form tracks
		// without touching its widgets.
		return _list;
	}
}
