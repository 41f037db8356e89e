/*
 * Dispose listener that calls dispose on the ImageResource it holds when its widget is disposed,
 * so that handle is freed along with the widget.
 */
package pelmeLor;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public class ImageDisposeListener implements DisposeListener {

    public ImageResource font ;

    public ImageDisposeListener(ImageResource font_) {
        font = font_ ;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        font.dispose() ;
    }

}
