/*
 * Adapts SWT tab-folder callbacks, which carry a CTabFolderEvent, onto overridable handlers that
 * take a plain Event. Each CTabFolderEvent method copies item and doit into a new Event, calls the
 * matching Event overload, then copies both fields back. A subclass can therefore cancel an action
 * by clearing doit. The Event overloads are empty, so a subclass overrides only the actions it
 * cares about.
 */
package customListeners;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.widgets.Event;

public class CTabFolder3Adapter extends CTabFolder2Adapter implements
   CTabFolder3Listener 
{	
   /**
    * Only item and doit cross between the two event types; no other CTabFolderEvent fields reach
    * the Event handler.
    */
   public void close(CTabFolderEvent event) {
      Event ev = new Event();
      ev.item = event.item;
      ev.doit = event.doit;
      close(ev);
      event.doit = ev.doit;
      event.item = ev.item;
   }
	
   public void minimize(CTabFolderEvent event) {
      Event ev = new Event();
      ev.item = event.item;
      ev.doit = event.doit;
      minimize(ev);
      event.doit = ev.doit;
      event.item = ev.item;
   }
   
   public void maximize(CTabFolderEvent event) {
      Event ev = new Event();
      ev.item = event.item;
      ev.doit = event.doit;
      maximize(ev);
      event.doit = ev.doit;
      event.item = ev.item;
   }
   
   public void restore(CTabFolderEvent event) {
      Event ev = new Event();
      ev.item = event.item;
      ev.doit = event.doit;
      restore(ev);
      event.doit = ev.doit;
      event.item = ev.item;
   }
	
   public void showList(CTabFolderEvent event) {
      Event ev = new Event();
      ev.item = event.item;
      ev.doit = event.doit;
      showList(ev);
      event.doit = ev.doit;
      event.item = ev.item;
   }

   /**
    * Empty default, as are the other four Event handlers below.
    */
   public void close(Event event) {
   }
   
   public void minimize(Event event) {
   }
   
   public void maximize(Event event) {
   }
   
   public void restore(Event event) {
   }

   public void showList(Event event) {
   }
}
