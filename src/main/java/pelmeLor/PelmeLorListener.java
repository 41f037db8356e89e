package pelmeLor;

import org.eclipse.swt.internal.SWTEventListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TypedListener;

class PelmeLorListener extends TypedListener {

	PelmeLorListener(SWTEventListener listener) {
		super(listener);
	}

	@Override
	public void handleEvent(Event event) {
		
		switch(event.type) {
		
			// caret moved event
			case SPF.CaretMoved: {
				
				// Type 4000 assumes an PelmeLorEvent and a CaretMovedListener; other types are
				// ignored.
				CaretMovedEvent cmEvent = new CaretMovedEvent((PelmeLorEvent) event);
				((CaretMovedListener) this.eventListener).caretMoved(cmEvent);
				
				break;
			}
			
			default:
				break;
		
		}
	}
}
