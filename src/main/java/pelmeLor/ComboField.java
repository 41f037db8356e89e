/*
 * A composite that wraps one public Combo in a zero-margin FillLayout and sizes it to fit a given
 * number of characters. The preferred size comes from temporarily filling the combo with that many
 * 'W' characters and measuring it, then restoring the real text. This happens once in the
 * constructor and again whenever computeSize is called with changed set to true.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;

public class ComboField extends Composite {
  /* The Combobox
   */
  public Combo text;

  private Point _prefSize;
  private int _width;
  /**
   * Holds widthInChars 'W' characters; computeSize measures the combo with this sample text in
   * place of its real text.
   */
  private StringBuilder _sb;  // used for sizing
  
  public ComboField(Composite parent, int style, int widthInChars) {
    super(parent, SWT.NONE);
    
    text = new Combo(this, style);
    
    _prefSize = new Point(0, 0);
    _width = widthInChars;   // width in characters

    FillLayout fl = new FillLayout();
    fl.marginHeight = 0;
    fl.marginWidth = 0;
    fl.spacing = 0;
    
    _sb = new StringBuilder();
    for (int ii = 0; ii < _width; ++ii) {
      _sb.append('W');
    }
    
    text.setText(_sb.toString());
    // Measured with the sample text in place, so widthInChars = 5 gives the size of a combo
    // showing "WWWWW", whatever it later holds.
    _prefSize = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    text.setText("");

    setLayout(fl);
    // The composite's first size goes through the override below, so text and _sb must already be
    // set up here.
    setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    Point pt = super.computeSize(wHint, hHint, changed);
    
    if (changed) {
      String val = text.getText();
      Point sel = text.getSelection();
      // Modify listeners are detached so that swapping in the sample text and back does not fire
      // them as user edits.
      Listener[] mods = text.getListeners(SWT.Modify);
      for (Listener l : mods) {
        text.removeListener(SWT.Modify, l);
      }
      Point sz;
      try {
        text.setText(_sb.toString());
        sz = text.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        text.setText(val);
        text.setSelection(sel);
      } finally {
        for (Listener l : mods) {
          text.addListener(SWT.Modify, l);
        }
      }
      
      _prefSize.x = sz.x;
      _prefSize.y = sz.y;
    }
    
    // Only unconstrained dimensions take the measured size; a caller's explicit hint keeps the
    // value from the layout.
    if (wHint == SWT.DEFAULT) {
      pt.x = _prefSize.x;
    }
    
    if (hHint == SWT.DEFAULT) {
      pt.y = _prefSize.y;
    }

    return pt;
  }
}
