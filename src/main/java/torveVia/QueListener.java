/*
 * Queues each untyped SWT event on Install.jobLoop, so doHandleEvent runs later on that loop's
 * thread rather than inside the SWT callback.
 */
package torveVia;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import run.Install;

public abstract class QueListener implements Listener
{
	public abstract void doHandleEvent(Event event_);
	
	@Override
	public void handleEvent(Event event_)
	{
		Runnable job = new Runnable()
		{
			Event _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{ 
				doHandleEvent(_event); 
			}
		};
		
		Install.jobLoop.addJob(job);
	}
}
