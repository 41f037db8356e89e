package customLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;

// Tree layout class.

public class TreeCompLayout extends Layout {
	private final String   _classStr = "TreeCompLayout";
	private Point          _prefSize;
	private Tree           _tree;
	private int            _borderWidth;
	private int            _wFactor;
	private int            _hFactor;

	public TreeCompLayout(Tree tree_,
	                      int  borderWidth,
	                      int  wFactor,
	                      int  hFactor) {
		String prefixStr = "TreeCompLayout::TreeCompLayout::TreeCompLayout:: ";
		_tree = tree_;
		_borderWidth = borderWidth;

		/*
		 * Follow the rules for setting a preferred size for a composite. If the caller
		 * to this composite sets the size, the layout will set the size and not ele.
		 * However, if the size is not set, we set the preferred size from the
		 * tree's preferred size.
		 */
		Point sz = _tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// Computed once from the tree's size at construction and scaled, plus a border on each
		// side. A 200x100 tree with factors 2 and 1 and a border of 5 gives 410x110.
		_prefSize = new Point((sz.x * wFactor) + (_borderWidth * 2),
		                      (sz.y * hFactor) + (_borderWidth * 2));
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
		 * the dimensions of our child's tree. Its location should be _borderwidth x
		 * _borderWidth.
		 */
		String prefixStr = "TreeCompLayout::TreeCompLayout::layout:: ";
		Point sz = composite.getSize();
		// The tree fills the composite minus the border on each side, so a composite narrower than
		// twice the border gives a negative size.
		_tree.setSize(sz.x - (_borderWidth * 2), sz.y - (_borderWidth * 2));
		_tree.setLocation(_borderWidth, _borderWidth);
	}
}
