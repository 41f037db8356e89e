package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Simple subclass of Text widget which makes it easier to set the size of widget.
 * Example:
 * <pre>
 * {@code
        TextField textField = new TextField (shell, SWT.SINGLE, 8);
        TextField textField2 = new TextField (shell, SWT.SINGLE, 12);
        TextField textField3 = new TextField (shell, SWT.SINGLE, 12, 3);
 * }
 * </pre>
 */

public class TextField extends Composite {
	public Text text;
	private Point _prefSize;
	private int _width, _height;

	public TextField(Composite parent, int style, int widthInChars) {
		this(parent, style, widthInChars, 1);
	}

	/**
	 * Small wrapper for Text widget whose preferred size is given in characters
	 * and rows.
	 * 
	 * @param parent
	 * @param style          SWT.SINGLE, SWT.MULTI
	 * @param widthInChars   Number of characters to make Text Widget
	 * @param heightInChars  Number of rows
	 */
	public TextField(Composite parent, int style, int widthInChars, int heightInChars) {
		super(parent, SWT.NONE);
		text = new Text(this, style);
		_prefSize = new Point(0, 0);
		_width = widthInChars;
		_height = heightInChars;
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		fl.spacing = 0;
		this.setLayout(fl);
		// Sets an initial size so the field shows correctly even without a parent layout.
		this.setSize(this.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point pt = super.computeSize(wHint, hHint, changed);
		// The preferred size is recomputed only when changed is true. Otherwise the cached value
		// is reused. The constructor passes true, so the cache is filled.
		if (changed) {
			GC gc = new GC(text);
			FontMetrics fm = gc.getFontMetrics();
			gc.dispose();

			// compute preferred size from the width in chars and height in rows
			int width = _width * fm.getAverageCharWidth();
			int height = _height * fm.getHeight();
			Point sz = text.computeSize(width, height, changed);
			_prefSize.x = sz.x;
			_prefSize.y = sz.y;
		}
		// Explicit hints are kept. Only SWT.DEFAULT takes the preferred size.
		if (wHint == SWT.DEFAULT)
			pt.x = _prefSize.x;
		if (hHint == SWT.DEFAULT)
			pt.y = _prefSize.y;
		return pt;
	}
}
