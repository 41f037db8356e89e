/*
 * Releases a FontResource's reference when the widget it is registered on is disposed, by calling
 * the resource's dispose.
 */
package systemError;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class FontDisposeListener implements DisposeListener {
    public FontResource font;

    public FontDisposeListener(FontResource font_) {
        font = font_;
    }
    
    @Override
    public void widgetDisposed(DisposeEvent event) {
        font.dispose();
    }
}
