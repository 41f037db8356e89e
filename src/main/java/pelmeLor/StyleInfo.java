/*
 * Style ranges for one line number; the no-argument form gives an empty array rather than null.
 */
package pelmeLor;

import org.eclipse.swt.custom.StyleRange;

public class StyleInfo {
	
	public StyleRange[] style;
	public int lineNum;
	
	StyleInfo() {
		super();
		style = new StyleRange[0];
		lineNum = 0;
	}
	
	StyleInfo(StyleRange sr, int ln) {
		super();
		style = null;
		style = new StyleRange[1];
		style[0] = sr;
		lineNum = ln;
	}
}
