package pelmeLor;

import org.eclipse.swt.events.TypedEvent;

/**
 * Sent to a CaretMovedListener when the editor raises SPF.CaretMoved. The data field carries the
 * text content of the PelmeLorEvent.
 */
public class CaretMovedEvent extends TypedEvent
{
    CaretMovedEvent(PelmeLorEvent event)
    {
        super(event);
    }
}
