/*
 * Groups a font resource with foreground and background color resources. They are built empty,
 * from SWT objects, as copies of another instance, or from given resources. The class can also
 * supply a listener that disposes all three when a widget goes away.
 */
package pelmeLor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class FontProperties {

	public FontResource font;

	public ColorResource fc; // font color

	public ColorResource bc; // font background color


	public FontProperties() {
		font= new FontResource();
		fc= new ColorResource();
		bc= new ColorResource();
	}

	public FontProperties(Display display, Font font_, Color fc_, Color bc_) {
		// Builds the font from the given font's data and the colors from the given colors on the
		// display.
		font= new FontResource(display, font_.getFontData());
		fc= new ColorResource(display, fc_);
		bc= new ColorResource(display, bc_);
	}

	/**
	 * Each member is built through its type's copy constructor, giving new wrapper objects.
	 */
	public FontProperties(FontProperties props) {
		font= new FontResource(props.font);
		fc= new ColorResource(props.fc);
		bc= new ColorResource(props.bc);
	}

	/**
	 * Keeps the given resources as they are, so disposing through this object also affects the
	 * caller's resources.
	 */
	public FontProperties(FontResource fr, ColorResource fcolor, ColorResource bcolor) {
		font= fr;
		fc= fcolor;
		bc= bcolor;
	}

	@SuppressWarnings("unused")
	public DisposeListener createDisposeListener() {

		// Reads the fields at dispose time, so whatever font, fc and bc hold then is disposed;
		// null fields are skipped.
		final class LocalDispose implements DisposeListener {
			public void widgetDisposed(DisposeEvent event) {
				if (font != null) font.dispose();
				if (fc != null) fc.dispose();
				if (bc != null) bc.dispose();
			}
		}

		return new LocalDispose();
	}

} // FontProperties
