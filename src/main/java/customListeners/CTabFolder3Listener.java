/*
 * Extends the SWT tab-folder listener with one Event-typed handler per folder action, so
 * implementers need not handle CTabFolderEvent directly.
 */
package customListeners;

import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.widgets.Event;

public interface CTabFolder3Listener 
   extends CTabFolder2Listener 
{
   public void close(Event event);

   public void minimize(Event event);

   public void maximize(Event event);

   public void restore(Event event);

   public void showList(Event event);
}
