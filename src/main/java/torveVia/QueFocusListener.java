/*
 * Adapts SWT focus events to the shared Install.jobLoop. Each callback wraps its event in a
 * Runnable and queues it, so doFocusGained and doFocusLost run later on the job loop thread, in
 * arrival order, after the SWT callback has returned.
 */
package torveVia;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import run.Install;

public abstract class QueFocusListener implements FocusListener
{
	public abstract void doFocusGained(FocusEvent event);
	public abstract void doFocusLost(FocusEvent event);
	
	@Override
	public void focusGained( FocusEvent event )
	{
		Runnable job = new Runnable()
		{
			FocusEvent _event;
			{ _event = event; }

			@Override
			public void run()
			{ 
				doFocusGained(_event); 
			}
		};
		Install.jobLoop.addJob(job);	
	}

	@Override
	public void focusLost( FocusEvent event )
	{
		Runnable job = new Runnable()
		{
			FocusEvent _event;
			{ _event = event; }

			@Override
			public void run()
			{ 
				doFocusLost(_event); 
			}
		};
		Install.jobLoop.addJob(job);
	}
}
