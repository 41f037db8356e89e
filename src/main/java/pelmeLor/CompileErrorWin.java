/*
 * A composite that shows syntax check messages in a two-column table of line number and message,
 * under a row holding a read-only filter combo and a heading of counts. Callers fill it with
 * removeAll, add and setHeading; add keeps only the messages whose prefix matches the chosen
 * filter, and changing the filter reloads the list from the controller's code validator. Mouse
 * down, double-click and Enter each call syntaxCheck first, which reruns the check only when the
 * validator has queued changes; double-click and Enter then parse the row's first column and ask
 * the controller to go to that line. The fonts are held as FontResource objects and disposed with
 * the widget, and computeSize builds the preferred size from column and line counts.
 */
package pelmeLor;

import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import subShell.OpenEditPrg;

/* -----------  class CompileErrorWin  -----------------------------------------------------

   Window that lists the syntax check messages with their line numbers.  The messages can
     be filtered by type, and selecting a message goes to its line.
  
*/

public class CompileErrorWin extends Composite {
  /**
   * Prefix for the log lines written by the constructor and computeSize.
   */
  private static final String _classStr = "CompileErrorWin";
  
  private PelmeLor _controller;
  private AppContext _appContext;

  private Logger _outLog;  // the output log
  private Logger _errLog;  // the error log
  
  /**
   * syntaxCheck runs a new check through this; when it is null, no check is ever started.
   */
  private OpenEditPrg _openEditPrg;
  
  private Label _heading;
  private Composite _showOption;
  private Table _table;

  private Label _label;
  private Combo _text;

  /**
   * Number of table columns, taken from the titles array (2); the mouse-down handler walks this
   * many cell bounds.
   */
  private int _colCount;
  /**
   * Formats int line numbers in add(int, String); double-click and Enter read the cell back with
   * Integer.parseInt, so it must yield plain digits for navigation to work.
   */
  private DecimalFormat _decFormat;
  /**
   * Regular and bold fonts owned by this window; both stay null until setFont(FontResource) runs
   * and are disposed in widgetDisposed.
   */
  private FontResource _font;
  private FontResource _fontBold;
  /**
   * Sizes in characters and rows: computeSize turns them into numCols × average char width and
   * numLines × table item height.
   */
  private int _numCols,_numLines;
  /**
   * Kept in fields as well as in the layout so computeSize can add the margins and spacing to the
   * height.
   */
  private int _marginWidth,_marginHeight,_spacing;
  
  /* --------------------------  CompileErrorWin  ----------------------------------------

     Constructor for the CompileErrorWin object.

  **/
  public CompileErrorWin(Composite parent,
                         DecimalFormat df,
                         PelmeLor controller,
                         OpenEditPrg oep) {
    super(parent, SWT.NONE);
    final String METHOD_NAME = "CompileErrorWin";
    String prefixStr = _classStr + "::" + METHOD_NAME + ":: ";
    
    _controller = controller;
    _appContext = controller.getAppContext();
    _outLog = _controller.getOutLog();
    _errLog = _controller.getErrLog();
    
    // set openEditPrg
    _openEditPrg = oep;
    
    // set default number of columns & lines of the window
    setNumCols(110);
    // Defaults of 110 columns by 7 message rows; they only take effect when computeSize next runs.
    setNumLines(7);
    
    _marginWidth = 2;
    _marginHeight = 4;
    _spacing = 2;

    FormLayout fLayout = new FormLayout();
    fLayout.marginHeight = _marginHeight;
    fLayout.marginWidth = _marginWidth;
    fLayout.spacing = _spacing;
    setLayout(fLayout);

    // Null here so the first setFont(FontResource) creates new resources instead of calling
    // setResource on missing ones.
    _font = null;
    _fontBold = null;

    // Filter row pinned to the top and spanning the width; the table is attached below it and
    // fills the rest.
    _showOption = new Composite(this, SWT.NONE);
    FormData fdata = new FormData();
    fdata.left   = new FormAttachment(0, 0);
    fdata.top    = new FormAttachment(0, 0);
    fdata.right  = new FormAttachment(100, 0);
    _showOption.setLayoutData(fdata);

    FormLayout fLayout1 = new FormLayout();
    fLayout1.marginHeight = 0;
    fLayout1.marginWidth = 0;
    fLayout1.spacing = 2;
    _showOption.setLayout(fLayout1);

    _label = new Label(_showOption, SWT.RIGHT);
    FormData labelData = new FormData();
    labelData.left = new FormAttachment(_showOption, 0);
    labelData.top = new FormAttachment(_showOption, 0);
    _label.setLayoutData(labelData);
    _label.setText("Show Messages: ");

    _text = new Combo(_showOption, SWT.DROP_DOWN | SWT.READ_ONLY);
    String[] dropArray = {"All", "Errors", "Warnings", "Mnotes"};
    _text.setItems(dropArray);
    // Starts on "Errors", so until the user changes it, add only keeps messages starting with
    // "*error*".
    _text.setText(dropArray[1]);
    FormData textData = new FormData();
    textData.left = new FormAttachment(_label, 0);
    textData.top = new FormAttachment(0, 0);
    _text.setLayoutData(textData);
    _text.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // The validator's full message list is re-filtered on each selection; with no list, the
        // table is left unchanged.
        ArrayList<ErrorLine> list = _controller.getCodeValidator().getErrors();
        if (list == null) {
          return;
        }

        // Cleared first because add only appends, so the old rows would otherwise stay beside the
        // re-filtered ones.
        removeAll();
        for (ErrorLine elem : list) {
          add(elem.lineNum, elem.errorStr);
        }
        _table.setFocus();

        // Columns are packed again because the new rows can need different widths.
        packColumns();
      }
    });

    _heading = new Label(_showOption, SWT.LEFT);
    _heading.setText("Syntax Check::   Errors: 0   Warnings: 0   Info: 0");
    FormData headingData = new FormData();
    headingData.left = new FormAttachment(_text, 20);
    headingData.top = new FormAttachment(0, 0);
    _heading.setLayoutData(headingData);

    // Packed here so the row has a size before the table is attached below it; computeSize asks it
    // for its height again later.
    _showOption.pack(true);
    _outLog.println(new StringBuilder(prefixStr)
                      .append("_showOption.getSize()==")
                      .append(_showOption.getSize())
                      .toString());

    // Single, full-row selection: the Enter handler acts only on the first selected item.
    _table = new Table(this, SWT.SINGLE | SWT.FULL_SELECTION);
    
    fdata = new FormData();
    fdata.left = new FormAttachment(0, 0);
    fdata.top = new FormAttachment(_showOption, 0);
    fdata.right  = new FormAttachment(100, 0);
    fdata.bottom = new FormAttachment(100, 0);
    _table.setLayoutData(fdata);

    _decFormat = df;

    _table.setLinesVisible (true);
    _table.setHeaderVisible (true);
    String[] titles = {"Line Number", "Syntax Error Message"};
    
    _colCount = titles.length;
    for (int ii = 0; ii < _colCount; ++ii) {
      TableColumn column = new TableColumn(_table, SWT.NONE);
      column.setText(titles[ii]);
    }

    // The fonts this window owns are released when the composite is disposed.
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent event) {
        CompileErrorWin.this.widgetDisposed(event);
      }
    });

    _table.addListener(SWT.MouseDown, new ListenerRExcept(_controller) {
      @Override
      public void run(Event event) {
        final String METHOD_NAME = "MouseDown";
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");
        _outLog.flush();

        try {
          // A failed check shows a warning popup and ends the handling before any row is looked
          // at.
          syntaxCheck();
        }
        catch (LocalException ex) {
          new WarningPopup(getShell(), ex.getMessage());
          return;
        }

        Point pt = new Point(event.x, event.y);
        // Null when the click is below the last row or otherwise off every item.
        TableItem item = _table.getItem(pt);
        if (item == null) {
          return;
        }

        for (int ii = 0; ii < _colCount; ++ii) {
          Rectangle rect = item.getBounds(ii);
          if (rect.contains(pt)) {
            _table.indexOf(item);
          }
        }
        
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
        _outLog.flush();
      }
    });

    _table.addListener(SWT.MouseDoubleClick, new ListenerRExcept(_controller) {
      @Override
      public void run(Event event) {
        final String METHOD_NAME = "MouseDoubleClick";
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");
        _outLog.flush();

        try {
          syntaxCheck();
        }
        catch (LocalException ex) {
          new WarningPopup(getShell(), ex.getMessage());
          return;
        }

        Point pt = new Point(event.x, event.y);
        TableItem item = _table.getItem(pt);
        if (item == null) {
          return;
        }

        String line = item.getText(0);
        // Stays 0 if the first column does not parse, and gotoLineNumber is then called with 0.
        int lineNum = 0;

        try {
          lineNum = Integer.parseInt(line);
        }
        catch (NumberFormatException ee) {
          _errLog.println(new StringBuilder("CompileErrorWin::SWT.Selection:: Exception: ")
                            .append(ee.getMessage()).toString());
        }

        _controller.gotoLineNumber(lineNum);

        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
        _outLog.flush();
      }
    });

    // Every key press runs syntaxCheck before the handler tests for Enter.
    _table.addListener(SWT.KeyDown, new ListenerTrSafe(_controller) {
      @Override
      public void run(Event event) {
        final String METHOD_NAME = "KeyDown";
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");

        try {
          syntaxCheck();
        }
        catch (LocalException ex) {
          new WarningPopup(getShell(), ex.getMessage());
          return;
        }

        if (event.keyCode == SWT.CR ||
            event.keyCode == SWT.KEYPAD_CR) {
          // Enter is consumed so the table does not also act on it after the jump to the line.
          event.doit = false;

          TableItem[] items = _table.getSelection();
          // With nothing selected, Enter does nothing.
          if (items.length > 0) {
            String line = items[0].getText(0);
            int lineNum = 0;

            try {
              lineNum = Integer.parseInt(line);
            }
            catch (NumberFormatException ee) {
              _errLog.println(new StringBuilder("CompileErrorWin::SWT.Selection:: Exception: ")
                                .append(ee.getMessage()).toString());
            }
            _controller.gotoLineNumber(lineNum);
          }
        }
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
      }
    });

    // set widget's font
    FontResource fr = new FontResource(getDisplay(), "Courier", 12, SWT.NORMAL);
    // Goes through the FontResource overload, because the plain setFont(Font) override below does
    // nothing.
    setFont(fr);
    // _font is a separate FontResource built from fr, so fr is released straight away.
    fr.dispose();
  }

  /**
   * Does nothing unless validation mode is on and both the validator and _openEditPrg are present;
   * insert line mode is left before the check runs. Callers catch the LocalException and show it
   * in a warning popup.
   */
  public void syntaxCheck() throws LocalException {
    final String METHOD_NAME = "syntaxCheck";
    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");
    
    CodeValidator codeValidator = _controller.getCodeValidator();
    if (_controller.getCodeValidationMode() && codeValidator != null && _openEditPrg != null) {
      // exit insert line mode before checking
      _controller.exitInsertLineMode();
      
      ArrayDeque<ChangeInfo> queue = codeValidator.getChangeQ();
      // With no queued changes, the last results stay as they are and no check is run.
      if (queue.size() > 0) {
        _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: call runSyntaxCheckTrSafe()");
        // if outstanding changes, run syntax check
        _openEditPrg.getShellEditPrg().syntaxCheckWithProgress();
      }
    }

    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
  }
  
  /**
   * Blanks the items but keeps the rows; removeAll is what deletes them.
   */
  public void clearAll() {
    _table.clearAll();
  }

  public void removeAll() {
    _table.removeAll();
  }

  /**
   * Adds a row only if the filter passes: "All" takes any message, the other filters need the
   * matching prefix. For example, with "Warnings" selected, "*error* bad operand" is dropped and
   * "*warning* x" is kept.
   */
  public void add(String lineNum, String msg) {
    if (_text.getText().equals("All")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, lineNum);
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Errors") &&
             msg.startsWith("*error*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, lineNum);
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Warnings") &&
             msg.startsWith("*warning*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, lineNum);
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Mnotes") &&
             msg.startsWith("*mnote*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, lineNum);
      item.setText(1, msg);
    }
  }
  
  /**
   * Same filtering as the String overload, with the line number formatted through _decFormat
   * first.
   */
  public void add(int lineNum, String msg) {
    if (_text.getText().equals("All")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, _decFormat.format(lineNum));
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Errors") &&
             msg.startsWith("*error*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, _decFormat.format(lineNum));
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Warnings") &&
             msg.startsWith("*warning*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, _decFormat.format(lineNum));
      item.setText(1, msg);
    }
    else if (_text.getText().equals("Mnotes") &&
             msg.startsWith("*mnote*")) {
      TableItem item = new TableItem(_table, SWT.NONE);
      item.setText(0, _decFormat.format(lineNum));
      item.setText(1, msg);
    }
  }
  
  public void packColumns() {
    _table.getColumn(0).pack();
    _table.getColumn(1).pack();
  }
  
  /*-------------------------  setParametricSize  ----------------------------------------

    Set the size of the window using the current font and a character count.
  */
  private void setParametricSize(Composite win, int numCols, int numLines) {
    // The GC is needed only to read the metrics of the current font, so it is disposed at once.
    GC gc = new GC(win);
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();
    
    // For example, 110 columns at an average width of 7 pixels gives 770 pixels.
    int editWidth  = numCols * fm.getAverageCharWidth();
    int editHeight = numLines * fm.getHeight();

    boolean changed;
    changed = true;
    Point editSz = win.computeSize(editWidth, editHeight, changed);
    win.setSize(editSz);
  }

  /* ------------------------  widgetDisposed  ------------------------------------------

     The dispose callback is used to dispose of the fonts used in the display.

  */
  private void widgetDisposed(DisposeEvent event) {
    final String METHOD_NAME = "widgetDisposed";
    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");

    // Either font may still be null if setFont(FontResource) never ran.
    if (_font != null) {
      _font.dispose();
    }
    if (_fontBold != null) {
       _fontBold.dispose();
    }

    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
  }

  /*-------------------------  computeSize  ----------------------------------------------

    Callback to compute the size of the window.
  
  */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {  
    // The superclass size is ignored. Height = numLines × item height + filter row height + header
    // height + 2 × marginHeight + spacing. For example, 7 × 20 + 25 + 22 + 8 + 2 = 197. A hint
    // other than SWT.DEFAULT is returned unchanged.
    String prefixStr = _classStr + "::computeSize:: ";
    
    // The GC picks up this composite's current font, so the width follows the last setFont call.
    GC gc = new GC(this);
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();
    
    int numCols  = getNumCols();
    int numLines = getNumLines();

    // Only the filter row's height is used; its width does not add to the preferred width.
    Point filterSz = _showOption.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
    int editWidth = numCols * fm.getAverageCharWidth();
    int editHeight = numLines * _table.getItemHeight();
    _outLog.println(new StringBuilder(prefixStr)
                      .append("filterSz=")
                      .append(filterSz)
                      .toString());
    _outLog.println(new StringBuilder(prefixStr)
                      .append("_table.getHeaderHeight()=")
                      .append(_table.getHeaderHeight())
                      .toString());
    _outLog.println(new StringBuilder(prefixStr)
                      .append("editHeight=")
                      .append(editHeight)
                      .toString());
    editHeight += filterSz.y + _table.getHeaderHeight();
    editHeight += 2*_marginHeight + _spacing;
    _outLog.println(new StringBuilder(prefixStr)
                      .append("editHeight=")
                      .append(editHeight)
                      .toString());

    if (wHint == SWT.DEFAULT) {
      wHint = editWidth;
    }

    if (hHint == SWT.DEFAULT) {
      hHint = editHeight;
    }

    _outLog.println(new StringBuilder(prefixStr)
                      .append("hHint=")
                      .append(hHint)
                      .toString());
    
    return new Point(wHint, hHint);
  }

  /*--------------------------  setFont  -------------------------------------------------

    Plain fonts are ignored; the FontResource variant below sets the font.
  */
  @Override
  public void setFont(Font font) {
  }

  /*--------------------------  setFont  -------------------------------------------------

    Set a new font.  A copy of the font and a bold font derived from it are kept.
  */
  public void setFont(FontResource fontRes) {
    final String METHOD_NAME = "setFont(FontResource)";
    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: ENTER");
    
    // The first call creates _font; later calls move the new font into the existing object so the
    // references held by the widgets stay valid.
    if (_font != null) {
      _font.setResource(fontRes);
    }
    else {
      _font = new FontResource(fontRes);
    }

    // Calls the superclass directly, since this class's setFont(Font) override ignores its
    // argument.
    super.setFont(_font.getResource());
    _table.setFont(_font.getResource());

    // The bold variant is built from the caller's resource. On later calls it is moved into
    // _fontBold and the temporary object is disposed; on the first call it becomes _fontBold.
    FontResource bFont = getBoldFont(fontRes);
    if (_fontBold != null) {
      _fontBold.setResource(bFont);
      bFont.dispose();
    }
    else {
      _fontBold = bFont;
    }

    // Label and heading use bold text, while the combo and the table use the regular font.
    _heading.setFont(_fontBold.getResource());
    _label.setFont(_fontBold.getResource());
    _text.setFont(_font.getResource());
    // Re-laid out because the new font changes the sizes of the children.
    layout(true);

    _outLog.println("CompileErrorWin::" + METHOD_NAME + ":: EXIT");
  }
  
  /**
   * For (3, 1, 0) this shows "Syntax Check::   Errors: 3   Warnings: 1   Info: 0"; layout runs
   * again because the text width changes.
   */
  public void setHeading(int errors, int warnings, int informational) {
    String str = new StringBuilder("Syntax Check::   Errors: ")
                   .append(errors)
                   .append("   Warnings: ")
                   .append(warnings)
                   .append("   Info: ")
                   .append(informational)
                   .toString();
    _heading.setText(str);
    layout(true);
  }

  /*------------------------  getBoldFont  -----------------------------------------------

    Return a bold font that is derived from the parameter.
    */
  private FontResource getBoldFont(FontResource fontRes) {
    // Every FontData entry gets SWT.BOLD added to its existing style, so an italic font becomes
    // bold italic. The caller owns the FontResource that is returned.
    FontData fd[] = fontRes.getResource().getFontData();

    for (int kk = 0; kk < fd.length; ++kk) {
      int style = fd[kk].getStyle();
      style |= SWT.BOLD;
      fd[kk].setStyle(style);
    }

    return new FontResource(getDisplay(), fd);
  }

  public int getNumCols() {
    return _numCols;
  }
  /**
   * Only read by computeSize, so a new value shows the next time the window is laid out.
   */
  public void setNumCols(int value) {
    _numCols = value;
  }

  public int getNumLines() {
    return _numLines;
  }
  public void setNumLines(int value) {
    _numLines = value;
  }
}
