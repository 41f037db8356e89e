/*
 * Wraps a listener and an event as a Runnable, so handling the event can be deferred to whoever
 * runs it.
 */
package panels;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class DelayListenerJob implements Runnable {
	
	public Listener _listener;
	public Event _event;
	
	public DelayListenerJob(Listener listener, Event event) {
		_listener = listener;
		_event = event;
	}
	
	@Override
	public void run() {
		_listener.handleEvent(_event);
	}
}
