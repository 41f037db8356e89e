/*
 * Old and new style range arrays; the no-argument constructor starts both as empty arrays instead
 * of null.
 */
package pelmeLor;

import org.eclipse.swt.custom.StyleRange;

public class StylePair {
	
	public StyleRange[] oldStyle;
	public StyleRange[] newStyle;
	
	public StylePair(StyleRange[] oo, StyleRange[] nn) {
		super();
		oldStyle = oo;
		newStyle = nn;
	}
	
	public StylePair(){
		super();
		oldStyle = new StyleRange[0];
		newStyle = new StyleRange[0];
	}
}
