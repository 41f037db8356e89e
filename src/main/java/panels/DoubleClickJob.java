/*
 * Packages a listener and an event as a Runnable that replays the event to the listener when run.
 */
package panels;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DoubleClickJob implements Runnable {
	Listener _listener;
	Event _event;
	public DoubleClickJob(Listener listener, Event event) {
		_listener = listener;
		_event = event;
	}
	
	@Override
	public void run() {
		_listener.handleEvent(_event);
	}
}
