/*
 * Builds a FontResource from FontData after setting the same style and height on every entry, so
 * the cached Font is reused when it already exists. The height is either shifted by an amount or
 * set outright. The Control variants also apply the new Font to the control.
 */
package pelmeLor;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FontUtility {
	
	public static FontResource adjustFont(Control control, int style, int heightAdjustment) {
		FontResource lfont = null;
		FontData[] fontData = control.getFont().getFontData();
		int hh;
		for (int ii=0; ii < fontData.length; ii++) {
			// setStyle replaces the style rather than adding to it.
			fontData[ii].setStyle(style);
			hh = fontData[ii].getHeight();
			// Relative change, for example height 10 with adjustment 2 gives 12, and adjustment -2
			// gives 8.
			fontData[ii].setHeight(hh + heightAdjustment);
		}
		lfont = new FontResource(control.getDisplay(), fontData);
		control.setFont(lfont.getResource());
		return lfont;
	}

	public static FontResource changeFont(Control control, int style, int height) {
		FontResource lfont = null;
		FontData[] fontData = control.getFont().getFontData();
		for (int ii=0; ii < fontData.length; ii++) {
			fontData[ii].setStyle(style);
			fontData[ii].setHeight(height);
		}
		lfont = new FontResource(control.getDisplay(), fontData);
		control.setFont(lfont.getResource());
		return lfont;
	}

	public static FontResource changeFont(Display display, FontData[] fontData, int style, int height) {
		FontResource lfont = null;
		// Changes the caller's array in place before it is used as the cache key.
		for (int ii=0; ii < fontData.length; ii++) {
			fontData[ii].setStyle(style);
			fontData[ii].setHeight(height);
		}
		lfont = new FontResource(display, fontData);
		return lfont;
	}

}
