package subShell;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 *
 * Tbis is a layout for a Body object which does not show side files or defaults panels.
 * 
 */
public class BodyLayoutNoSides extends Layout {

	public BodyLayoutNoSides () {}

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
		Point fvpsz;

		// Only the toolbar and the file viewer count here. The viewer sets the width, and the
		// toolbar stacks above it, e.g. a 600x400 viewer with a 30 toolbar gives 600x430.
		tbsz = obj.getToolBar().computeSize(wHint,hHint,changed);

		fvpsz = obj.getFileViewerPanel().computeSize(wHint,hHint,changed);
		pt.x = fvpsz.x;
		pt.y = fvpsz.y + tbsz.y;

		return pt;
	}

	  /**
	   *  Composite.layout Method -
	   *
	   *  This is a required method of the Layout class.
	   */
		protected void layout(Composite composite, boolean changed) {

			Body obj = (Body)composite;
			// Placement is left entirely to Body.
			obj.doLayoutNoSides(changed);

		}
}
