/*
 * Queues SWT key presses and releases as jobs, so doKeyPressed and doKeyReleased run later on the
 * chosen job loop's thread rather than inside the SWT callback, in the order the events arrived.
 */
package torveVia;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

import run.Install;

public abstract class QueKeyListener implements KeyListener
{
	public abstract void doKeyPressed(KeyEvent evt_);
	public abstract void doKeyReleased(KeyEvent evt_);
	private JobLoop _jobLoop;
	
	public QueKeyListener()
	{
		_jobLoop = Install.jobLoop;
	}

	/**
	 * A null loop falls back to Install.jobLoop, the same loop the no-argument constructor uses.
	 */
	public QueKeyListener(JobLoop jobLoop_)
	{
		if( jobLoop_ != null )
		{
			_jobLoop = jobLoop_;
		}
		else
		{
			_jobLoop = Install.jobLoop;
		}
	}

	@Override
	public void keyPressed(KeyEvent evt_)
	{
		Runnable job = new Runnable()
		{
			KeyEvent _event;
			{ _event = evt_ ; }

			@Override
			public void run()
			{ 
				doKeyPressed(_event); 
			}
		};
		
		_jobLoop.addJob(job);
	}

	@Override
	public void keyReleased(KeyEvent evt_)
	{
		Runnable job = new Runnable()
		{
			KeyEvent _event;
			{ _event = evt_ ; }

			@Override
			public void run()
			{ 
				doKeyReleased(_event); 
			}
		};
		_jobLoop.addJob(job);
	}	

}
