/*
 * Sizes and places a Body composite made of a toolbar, a files panel, a file viewer panel, a
 * defaults panel and two sashes. computeSize adds the widths of the three panels and both sashes,
 * and adds the toolbar height to the tallest panel. layout does no placement itself: it hands the
 * work back to Body, choosing its hide-sides or normal routine from getHideSides.
 */
package subShell;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import miraTro.Guilog;

public class BodyLayout extends Layout {
	public BodyLayout () {}

	/**
	 *  Composite.computeSize Method -
	 *
	 *  This is a required method of the Layout class.
	 */
	protected Point computeSize(Composite composite,
			                    int wHint, int hHint, boolean changed) {
		Body obj = (Body)composite;
		Point pt = new Point(0,0);
		Point tbsz;
		Point fpsz;
		Point fvpsz;
		Point dpsz;
		Point s1sz;
		Point s2sz;

		tbsz = obj.getToolBar().computeSize(wHint,hHint,changed);
		fpsz = obj.getFilesPanel().computeSize(wHint,hHint,changed);
		fvpsz = obj.getFileViewerPanel().computeSize(wHint,hHint,changed);
		dpsz = obj.getDefaultsPanel().computeSize(wHint,hHint,changed);

		// With the sides hidden, the files and defaults panels add no width, but their heights
		// still count toward the tallest-panel maximum below.
		if (obj.getHideSides ()) {
			fvpsz.x = fvpsz.x;
			fpsz.x = 0;
			dpsz.x = 0;
		}

		s1sz = obj.getLeftSash().computeSize(wHint,hHint,changed);
		s2sz = obj.getRightSash().computeSize(wHint,hHint,changed);
		pt.x = fpsz.x + fvpsz.x + dpsz.x + s1sz.x + s2sz.x;

		int max = fpsz.y;
		int mHeight = fvpsz.y;
		if (mHeight > max)
		  max = mHeight;
		mHeight = dpsz.y;
		if (mHeight > max)
		  max = mHeight;

		// Example: panel heights of 300, 420 and 250 with a 30-pixel toolbar give 420 + 30 = 450.
		pt.y = max + tbsz.y;

		return pt;
	}

	  /**
	   *  Composite.layout Method -
	   *
	   *  This is a required method of the Layout class.
	   */
		protected void layout(Composite composite, boolean changed) {
	    Guilog.out_println("BodyLayout::layout:: START");

			Body obj = (Body)composite;
			// Both routines live in Body, and the same flag also decides the width rule in
			// computeSize above.
			if (obj.getHideSides())
			  obj.doLayoutHideSides(changed);
			else
			  obj.doLayout(changed);

			Guilog.out_println("BodyLayout::layout:: END");
		}

}
