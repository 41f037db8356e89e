/*
 * Wraps one label in a fill-laid composite whose preferred size is one text line tall and a set
 * number of average characters wide, measured from the label's font.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class LabelArea extends Composite
{
  private Point _prefSize;
  private int _width;
  
  public Label label;
  
  public LabelArea(Composite parent, int style, int widthInChars)
  {
    super(parent, SWT.NONE);
    
    FillLayout fl = new FillLayout();
    fl.marginHeight = 0;
    fl.marginWidth = 0;
    fl.spacing = 0;
    setLayout(fl);
    
    _width = widthInChars;
    label = new Label(this, style);
    // _prefSize must exist before computeSize runs, because computeSize writes into its fields;
    // the returned point then replaces it.
    _prefSize = new Point(0,0);
    _prefSize = computeSize(SWT.DEFAULT,SWT.DEFAULT,true);
  }
  
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    Point pt = super.computeSize(wHint, hHint, changed);
    
    if (changed)
    {
      GC gc = new GC(label);
      FontMetrics fm = gc.getFontMetrics();
      gc.dispose();
    
      // For example widthInChars 12 with an average character width of 7 pixels asks the label for
      // 84 pixels.
      int width = _width * fm.getAverageCharWidth();
      int height = 1 * fm.getHeight();
    
      Point sz = label.computeSize(width, height, changed);
      _prefSize.x = sz.x;
      _prefSize.y = sz.y;
    }
    
    // Only unspecified dimensions take the cached size; an explicit hint keeps the superclass
    // value. When changed is false the cached size is reused without measuring the font again.
    if (wHint == SWT.DEFAULT)
      pt.x = _prefSize.x;
    if (hHint == SWT.DEFAULT)
      pt.y = _prefSize.y;
    
    return pt;
  }
}
