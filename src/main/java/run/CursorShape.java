/*
 * Builds one shared set of SWT cursors for a Display and keeps them in static fields so any part
 * of the program can fetch the same instances. buildCursorShape must run before the getters return
 * anything but null, and disposeCursors releases the cursors' native resources. Twenty-one cursors
 * use SWT's built-in shapes, and one custom cursor is drawn from a small two-colour image that
 * stays readable through get_imageData.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Implementation of cursor creation methods.
 */
public final class CursorShape {
	
	/**
	 * Holds the Display passed to the last buildCursorShape call; every cursor and system colour
	 * below is created on it.
	 */
	static Display display;
		
	/* Define cursors */
	static Cursor gui_CURSOR_ARROW ;
	/**
	 * Each cursor field stays null until buildCursorShape assigns it, so a getter called earlier
	 * returns null.
	 */
	static Cursor gui_CURSOR_WAIT ;
	static Cursor gui_CURSOR_CROSS ;
	static Cursor gui_CURSOR_HAND ;
	static Cursor gui_CURSOR_IBEAM ;
	static Cursor gui_CURSOR_HELP ;
	static Cursor gui_CURSOR_SIZEALL ;
	static Cursor gui_CURSOR_SIZENS ;
	static Cursor gui_CURSOR_SIZENESW ;
	static Cursor gui_CURSOR_SIZENWSE ;
	static Cursor gui_CURSOR_SIZEWE ;
	static Cursor gui_CURSOR_SIZEN ;
	static Cursor gui_CURSOR_SIZES ;
	static Cursor gui_CURSOR_SIZEE ;
	static Cursor gui_CURSOR_SIZEW ;
	static Cursor gui_CURSOR_SIZENE ;
	static Cursor gui_CURSOR_SIZESE ;
	static Cursor gui_CURSOR_SIZESW ;
	static Cursor gui_CURSOR_SIZENW ;
	static Cursor gui_CURSOR_NO ;
	static Cursor gui_CURSOR_APPSTARTING ;
	
	//user defined cursors
	static Cursor custom_cursor1;
	
	// Define imageData
	static ImageData imageData;
	
	/**
	 * Build shape of mouse cursors.
	 * @param i_display
	 */
	public static void buildCursorShape(Display i_display){
		
		display = i_display;
		
		// Each Cursor wraps a native resource owned by this class; it is freed only by
		// disposeCursors.
		gui_CURSOR_ARROW = new Cursor(display, SWT.CURSOR_ARROW);
		gui_CURSOR_WAIT = new Cursor(display,SWT.CURSOR_WAIT);
		gui_CURSOR_CROSS = new Cursor(display, SWT.CURSOR_CROSS);
		gui_CURSOR_APPSTARTING = new Cursor(display,SWT.CURSOR_APPSTARTING);
		gui_CURSOR_HAND = new Cursor(display,SWT.CURSOR_HAND);
		gui_CURSOR_IBEAM = new Cursor(display,SWT.CURSOR_IBEAM);
		gui_CURSOR_HELP = new Cursor(display,SWT.CURSOR_HELP);
		gui_CURSOR_SIZEALL = new Cursor(display,SWT.CURSOR_SIZEALL);
		gui_CURSOR_SIZENS = new Cursor(display,SWT.CURSOR_SIZENS);
		gui_CURSOR_SIZENESW = new Cursor(display,SWT.CURSOR_SIZENESW);
		gui_CURSOR_SIZENWSE = new Cursor(display,SWT.CURSOR_SIZENWSE);
		gui_CURSOR_SIZEWE = new Cursor(display,SWT.CURSOR_SIZEWE);
		gui_CURSOR_SIZEN = new Cursor(display,SWT.CURSOR_SIZEN);
		gui_CURSOR_SIZES = new Cursor(display,SWT.CURSOR_SIZES);
		gui_CURSOR_SIZEE = new Cursor(display,SWT.CURSOR_SIZEE);
		gui_CURSOR_SIZEW = new Cursor(display,SWT.CURSOR_SIZEW);
		gui_CURSOR_SIZENE = new Cursor(display,SWT.CURSOR_SIZENE);
		gui_CURSOR_SIZESE = new Cursor(display,SWT.CURSOR_SIZESE);
		gui_CURSOR_SIZESW = new Cursor(display,SWT.CURSOR_SIZESW);
		gui_CURSOR_SIZENW = new Cursor(display,SWT.CURSOR_SIZENW);
		gui_CURSOR_NO = new Cursor(display,SWT.CURSOR_NO);
		
		//Create a custom cursor from a two-color image with the left half filled
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		// System colours belong to the Display, so they are not disposed here, unlike the cursors.
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		// Palette index 0 is white and index 1 is black; in a 1-bit image the pixel value picks
		// the palette entry.
		PaletteData palette = new PaletteData( new RGB[]{white.getRGB(), black.getRGB()});
		
		// A new 20 by 20 image at depth 1 starts with every pixel at 0, which is white under this
		// palette.
		imageData = new ImageData(20, 20, 1, palette );
		// i is the x coordinate (columns 0 to 9) and j the y coordinate (rows 0 to 19), so 10
		// times 20 gives 200 black pixels covering the left half.
		for(int i=0; i<10; i++){
			for(int j=0; j<20; j++){
				imageData.setPixel( i, j, 1 );
				
			}
		}
		// Hotspot (10, 10) puts the click point at the image centre, on the boundary between the
		// black and white halves.
		custom_cursor1 = new Cursor(display, imageData, 10, 10);
	
	}
	
	//=====================
	//  Dispose Cursors
	//=====================
	
	public static void disposeCursors(){
		// Every field must have been built first: a field still null here throws
		// NullPointerException and the cursors after it stay undisposed. The getters keep
		// returning the disposed objects afterwards.
		gui_CURSOR_ARROW.dispose();
		gui_CURSOR_WAIT.dispose();
		gui_CURSOR_CROSS.dispose();
		gui_CURSOR_HAND.dispose();
		gui_CURSOR_IBEAM.dispose();
		gui_CURSOR_HELP.dispose();
		gui_CURSOR_SIZEALL.dispose();
		gui_CURSOR_SIZENS.dispose();
		gui_CURSOR_SIZENESW.dispose();
		gui_CURSOR_APPSTARTING.dispose();
		gui_CURSOR_SIZENWSE.dispose();
		gui_CURSOR_SIZEWE.dispose();
		gui_CURSOR_SIZEN.dispose();
		gui_CURSOR_SIZES.dispose();
		gui_CURSOR_SIZEE.dispose();
		gui_CURSOR_SIZEW.dispose();
		gui_CURSOR_SIZENE.dispose();
		gui_CURSOR_SIZESE.dispose();
		gui_CURSOR_SIZESW.dispose();
		gui_CURSOR_SIZENW.dispose();
		gui_CURSOR_NO.dispose();
		// imageData is plain image data rather than a native resource, so only the cursor built
		// from it is disposed.
		custom_cursor1.dispose();
	}
	
	
	/**
	 * Getters hand out the shared instances; a caller that disposes one breaks it for every other
	 * user until buildCursorShape runs again.
	 */
	public static Cursor get_GUI_CURSOR_ARROW(){
		return gui_CURSOR_ARROW;
	}
	
	public static Cursor get_GUI_CURSOR_WAIT(){
		return gui_CURSOR_WAIT;
	}
	
	public static Cursor get_GUI_CURSOR_HAND(){
		return gui_CURSOR_HAND;
	}
	
	public static Cursor get_GUI_CURSOR_IBEAM(){
		return gui_CURSOR_IBEAM;
	}
	
	public static Cursor get_GUI_CURSOR_CROSS(){
		return gui_CURSOR_CROSS;
	}
	public static Cursor get_GUI_CURSOR_HELP(){
		return gui_CURSOR_HELP;
	}
	public static Cursor get_GUI_CURSOR_SIZEALL(){
		return gui_CURSOR_SIZEALL;
	}
	public static Cursor get_GUI_CURSOR_SIZENS(){
		return gui_CURSOR_SIZENS;
	}
	public static Cursor get_GUI_CURSOR_SIZENESW(){
		return gui_CURSOR_SIZENESW;
	}
	/**
	 * Same shared instance as the others; it is null before buildCursorShape.
	 */
	public static Cursor get_GUI_CURSOR_APPSTARTING(){
		return gui_CURSOR_APPSTARTING;
	}
	public static Cursor get_GUI_CURSOR_SIZENWSE(){
		return gui_CURSOR_SIZENWSE;
	}
	public static Cursor get_GUI_CURSOR_SIZEWE(){
		return gui_CURSOR_SIZEWE;
	}
	public static Cursor get_GUI_CURSOR_SIZEN(){
		return gui_CURSOR_SIZEN;
	}
	public static Cursor get_GUI_CURSOR_SIZES(){
		return gui_CURSOR_SIZES;
	}
	public static Cursor get_GUI_CURSOR_SIZEE(){
		return gui_CURSOR_SIZEE;
	}
	public static Cursor get_GUI_CURSOR_SIZEW(){
		return gui_CURSOR_SIZEW;
	}
	public static Cursor get_GUI_CURSOR_SIZENE(){
		return gui_CURSOR_SIZENE;
	}
	public static Cursor get_GUI_CURSOR_SIZESE(){
		return gui_CURSOR_SIZESE;
	}
	public static Cursor get_GUI_CURSOR_SIZESW(){
		return gui_CURSOR_SIZESW;
	}
	public static Cursor get_GUI_CURSOR_SIZENW(){
		return gui_CURSOR_SIZENW;
	}
	public static Cursor get_GUI_CURSOR_NO(){
		return gui_CURSOR_NO;
	}
	
	public static Cursor get_CustomCursor1(){
		return custom_cursor1;
	}
	
	/**
	 * Returns the same 20 by 20 half-black image object that custom_cursor1 was created from.
	 */
	public static ImageData get_imageData(){
		
		return imageData;
	}
	
}
