/*
 * Wraps a subclass's run so any RuntimeException is shown in the editor's exception dialog, then
 * the optional recovery job runs.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class ListenerRExcept implements Listener {
    public PelmeLor theObj;
    
    public ListenerRExcept(PelmeLor obj) {
        this.theObj = obj;
    }
    
    public abstract void run(Event event);
    
    @Override
    public void handleEvent(Event event) {
        try {
            run(event);
        } catch(RuntimeException ex) {
            // The failed event is marked cancelled before the dialog opens.
            event.doit = false;
            theObj.openRuntimeExceptionDialog(ex);
            if (theObj.getOnRuntimeExceptionJob() != null) {theObj.getOnRuntimeExceptionJob().run();}
        }
    }
}
