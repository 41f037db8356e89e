/*
 * Dispose listener that disposes the given font resource when the widget it is registered on is
 * disposed.
 */
package pelmeLor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class FontDisposeListener implements DisposeListener {
	public FontResource font;


	public FontDisposeListener(FontResource font_) {
		font= font_;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		font.dispose();
	}
}
