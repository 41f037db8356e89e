/*
 * Builds a read-only, scrollable monospaced text area sized from a requested count of columns and
 * rows. The constructor measures the font once and stores a preferred pixel size, which
 * computeSize then reports for any dimension the layout leaves unhinted.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import pelmeLor.FontDisposeListener;
import pelmeLor.FontResource;

public class MessageArea extends Composite
{
	public Text msg;
	/**
	 * Preferred size in pixels, fixed at construction from the column and row counts.
	 */
	private Point _prefSize;

	public MessageArea(Composite parent, int style, int colWidth, int rowHeight)
	{
		super(parent, style);
		msg = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		FontResource defaultText = new FontResource(parent.getDisplay(), "courier new", 10, SWT.NONE);
		msg.setFont(defaultText.getResource());
		msg.addDisposeListener(new FontDisposeListener(defaultText));
		FillLayout fl = new FillLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		fl.spacing = 0;
		_prefSize = new Point(0,0);
		setLayout(fl);

		// The GC is only needed to read font metrics, so it is disposed immediately.
		GC gc = new GC(msg);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		// For example, 80 columns at an average width of 7 pixels gives 560 pixels.
		int width = colWidth * fm.getAverageCharWidth(); //width in pixels
		int height = rowHeight * fm.getHeight(); //height in pixels
		boolean changed = true;
		// Note: the Text size might differ when in line-wrap mode
		Point pt = msg.computeSize(width, height, changed);
		_prefSize.x = pt.x + fl.marginWidth * 2; //add space for the layout margins
		_prefSize.y = pt.y + fl.marginHeight * 2; //add space for the layout margins
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		// Explicit hints pass through unchanged; only a dimension given as SWT.DEFAULT is replaced
		// by the stored size.
		Point pt = super.computeSize(wHint, hHint, changed);
		if (wHint == SWT.DEFAULT)
		{
			pt.x = _prefSize.x;
		}
		if (hHint == SWT.DEFAULT)
		{
			pt.y = _prefSize.y;
		}
		return pt;
	}
}
