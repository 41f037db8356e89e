/*
 * Keeps a scrolled composite pinned at its parent's top-left corner and sized to the parent's
 * client area, updating it on each Resize event this listener receives.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A listener to dynamically resize a scrolled composite to fill its parent. 
 *
 */

public class SCResizeListener implements Listener {

	private ScrolledComposite _sc;

	public SCResizeListener(ScrolledComposite sc_) { _sc = sc_; }

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		// Any other event type reaches no case and is ignored.
		case SWT.Resize: 
			_sc.setLocation(0,0);
			Rectangle rec=_sc.getParent().getClientArea();
			_sc.setSize(rec.width, rec.height);
		}
	}

}
