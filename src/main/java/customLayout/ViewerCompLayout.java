package customLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

// Viewer layout class.

public class ViewerCompLayout extends Layout {
	private final String   _classStr = "ViewerCompLayout";
	private Point          _prefSize;
	private int            _borderWidth;

	public ViewerCompLayout(Composite refComp,
	                        int       borderWidth) {
		String prefixStr = "ViewerCompLayout::ViewerCompLayout::ViewerCompLayout:: ";
		/*
		 * Follow the rules for setting a preferred size. If the caller to this
		 * viewer composite sets the size, the layout will set the size and not ele. We
		 * explicitly set the preferred viewer width and heights. This controls how
		 * wide any new viewer is.
		 */
		GC gc = new GC(refComp);
		FontMetrics fm = gc.getFontMetrics();
		int wcw = fm.getAverageCharWidth();
		_prefSize = new Point(fm.getAverageCharWidth() * 132,
		                      (fm.getHeight() + 2) * 30);
		// The GC holds a native resource, so it is disposed once the metrics are read.
		gc.dispose();
		_borderWidth = borderWidth;
	}

	@Override
	protected Point computeSize(Composite composite,
	                            int       wHint,
	                            int       hHint,
	                            boolean   changed) {
		Point theSize = new Point(0, 0);
		// A real hint wins over the preferred size.
		if (wHint == SWT.DEFAULT) {
			theSize.x = _prefSize.x;
		} else {
			theSize.x = wHint;
		}
		if (hHint == SWT.DEFAULT) {
			theSize.y = _prefSize.y;
		} else {
			theSize.y = hHint;
		}
		return theSize;
	}

	@Override
	protected void layout(Composite composite,
	                      boolean   changed) {
		/*
		 * Given the allowed size of our parent composite (its size should be fixed) set
		 * the dimensions of our first child. Its location should be
		 * _borderwidth x _borderWidth.
		 */
		String prefixStr = "ViewerCompLayout::ViewerCompLayout::layout:: ";
		Point sz = composite.getSize();
		Control[] childrenList = composite.getChildren();
		// Only the first child is sized; any others keep their own bounds, and an empty composite
		// is left alone.
		if (childrenList.length > 0) {
			// Only the first child is laid out.
			Control controlX = childrenList[0];
			controlX.setSize(sz.x - (_borderWidth * 2), sz.y - (_borderWidth * 2));
			controlX.setLocation(_borderWidth, _borderWidth);
		}
	}
}
