/*
 * Turns SWT mouse callbacks into jobs on Install.jobLoop: double-click, down and up each wrap the
 * event in a Runnable that calls the matching abstract handler. Because all three go through one
 * queue on one thread, the handlers run in the order the events arrived and never overlap.
 */
package torveVia;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

import run.Install;

public abstract class QueMouseListener implements MouseListener
{
	public abstract void doMouseDoubleClick(MouseEvent event_);
	public abstract void doMouseDown(MouseEvent event_);
	public abstract void doMouseUp(MouseEvent event_);
	
	@Override
	public void mouseDoubleClick(MouseEvent event_)
	{
		Runnable job = new Runnable()
		{
			// The instance initializer copies the captured parameter into a field that run reads
			// later.
			MouseEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{
				doMouseDoubleClick(_event); 
			}
		};
		Install.jobLoop.addJob(job);
	}

	@Override
	public void mouseDown(MouseEvent event_)
	{
		Runnable job = new Runnable()
		{
			MouseEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{
				doMouseDown(_event); 
			}
		};
		Install.jobLoop.addJob(job);
	}
	
	@Override
	public void mouseUp(MouseEvent event_)
	{
		Runnable job = new Runnable()
		{
			MouseEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{
				doMouseUp(_event); 
			}
		};
		Install.jobLoop.addJob(job);
	}

}
