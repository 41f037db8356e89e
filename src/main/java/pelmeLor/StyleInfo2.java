/*
 * Style ranges plus a line number, offset and length; the given array is kept by reference, not
 * copied.
 */
package pelmeLor;

import org.eclipse.swt.custom.StyleRange;

public class StyleInfo2 {
	
	public StyleRange[] style;
	public int lineNum;
	public int offset;
	public int length;
	
	StyleInfo2() {
		super();
		style = new StyleRange[0];
		lineNum = 0;
		offset = 0;
		length = 0;
	}
	
	StyleInfo2(StyleRange[] sr, int ln, int off, int len) {
		super();
		style = sr;
		lineNum = ln;
		offset = off;
		length = len;
	}
	
}
