package screens;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import pelmeLor.Logger;

/**
 * This class is the layout for the SortScreen Gui; it sizes a single
 * StyledText area to a given number of columns and lines.
 */
public class SortScreenLayout extends Layout {
  private Logger _outLog = new Logger(true,Logger.MIN_LOG_LEVEL,"SortScreenLayout");
  private Point _default = new Point(0,0);
  private int _lineCols; 
  private int _numOfLines;
  private int _lineWidth;
  private int _lineHeight;
  private StyledText _styledText;
  
  /**
   * This constructor associates a StyledText instance with
   * the layout.
   * @param styledText 
   */
  public SortScreenLayout(StyledText styledText, int cols, int numLines){
    this._lineCols = cols;
    this._numOfLines = numLines;
    this._styledText = styledText;
    // Passing SWT.DEFAULT for both hints with changed=true makes the size come from the
    // column and line counts alone.
    Point sz = computeSize(_styledText,SWT.DEFAULT,SWT.DEFAULT,true);
    //resize the styledText to computed size.
    _styledText.setSize(sz);
    //Place it in the Upper left-hand corner.
    _styledText.setLocation(new Point(0,0));
  }
  
  @Override
  protected Point computeSize(Composite composite, int wHint, int hHint, boolean changed) {
    final String prefixStr = "::computeSize:: ";
    Point pt = new Point(wHint, hHint);
    try {
      _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
      _outLog.println(prefixStr + "ENTER");
      _outLog.println(prefixStr + "wHint=" + wHint);
      _outLog.println(prefixStr + "hHint=" + hHint);
      _outLog.println(prefixStr + "changed=" + changed);
      // The text is measured only when changed is true. Otherwise the size cached in _default is
      // reused.
      if (changed) {
        _default.x = 0;
        _default.y = 0;
        Point lineSz = null;
        // The GC is used only to read font metrics and is disposed at once, because it holds a
        // native resource.
        GC gc = new GC(_styledText);
        FontMetrics fm = gc.getFontMetrics();
        gc.dispose();
        // For example, 80 columns at an average width of 7 px gives 560 px, and 24 lines at 15 px
        // gives 360 px. StyledText.computeSize then adds its trim, and that result replaces both
        // values.
        _lineWidth = this._lineCols * fm.getAverageCharWidth();
        
        _outLog.println("before computeSize; _lineWidth=" + _lineWidth);
        lineSz = _styledText.computeSize(_lineWidth, _numOfLines * fm.getHeight(), changed);
        _outLog.println("after computeSize; _lineWidth=" + _lineWidth);
        //-------------------------------------------------------------------
        // set the parameters to the return values.
        //-------------------------------------------------------------------
        _lineWidth = lineSz.x; 
        _lineHeight = lineSz.y;
        _default.x = _lineWidth;
        _default.y = _lineHeight;
      }
      // A hint other than SWT.DEFAULT overrides the cached size for that dimension.
      if (wHint == SWT.DEFAULT) {
        pt.x = _default.x;
      } else {
        pt.x = wHint;
      }
      if (hHint == SWT.DEFAULT) {
        pt.y = _default.y;
      } else {
        pt.y = hHint;
      }
      _outLog.println(prefixStr + "pt=" + pt);
      _outLog.println(prefixStr + "EXIT");
    } finally {
      // Runs even if an exception is thrown, so the logger's level is always restored.
      _outLog.resetCurrentLogLevel();
    }
    return (pt);
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
   */
  @Override
  protected void layout(Composite composite, boolean changed) {
    final String prefixStr = "::layout:: ";
    try {
      _outLog.setCurrentLogLevel(Logger.MAX_LOG_LEVEL);
      _outLog.println(prefixStr + "ENTER");
      _outLog.println(prefixStr + "changed=" + changed);
      Point sz = composite.getSize();
      // The text fills the whole composite, whatever size computeSize reported.
      _styledText.setSize(sz);
      _styledText.setLocation(new Point(0,0));
      _outLog.println(prefixStr+"sz="+sz);
      _outLog.println(prefixStr + "EXIT");
    } finally {
      _outLog.resetCurrentLogLevel();
    }
  }
}
