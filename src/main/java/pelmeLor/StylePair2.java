/*
 * Old and new StyleInfo2 records edited in place: each setter overwrites all four fields of one
 * side.
 */
package pelmeLor;

import org.eclipse.swt.custom.StyleRange;

public class StylePair2 {
	
	public StyleInfo2 oldStyle;
	public StyleInfo2 newStyle;
	
	public StylePair2(){
		
		super();
		oldStyle = new StyleInfo2();
		newStyle = new StyleInfo2();
	}
	
	public StylePair2(StyleInfo2 oo, StyleInfo2 nn) {
		
		super();
		oldStyle = oo;
		newStyle = nn;
	}
	
	/**
	 * Both size methods need that side and its array to be non-null; the two-argument constructor
	 * and the setters accept null.
	 */
	public int newStyleSize() {
		return newStyle.style.length;
	}
	
	public int oldStyleSize() {
		return oldStyle.style.length;
	}
	
	/**
	 * Clearing swaps in an empty array but leaves lineNum, offset and length unchanged.
	 */
	public void clearNewStyle() {
		newStyle.style = null;
		newStyle.style = new StyleRange[0];
	}
	
	public void clearOldStyle() {
		oldStyle.style = null;
		oldStyle.style = new StyleRange[0];
	}
	
	public void setNewStyle(StyleRange[] sr, int ln, int off, int len) {
		newStyle.style = sr;
		newStyle.lineNum = ln;
		newStyle.offset = off;
		newStyle.length = len;
	}
	
	public void setOldStyle(StyleRange[] sr, int ln, int off, int len) {
		oldStyle.style = sr;
		oldStyle.lineNum = ln;
		oldStyle.offset = off;
		oldStyle.length = len;
	}
}
