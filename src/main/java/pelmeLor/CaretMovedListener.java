package pelmeLor;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * Receives the caret moved events of the editor (event type SPF.CaretMoved).
 */
public interface CaretMovedListener extends SWTEventListener
{
    public void caretMoved(CaretMovedEvent event);
}
