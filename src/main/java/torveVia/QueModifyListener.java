/*
 * Turns each SWT text-modify callback into a job on a job loop, so doModifyText runs later on that
 * loop's thread, in event order, after modifyText has returned. The loop is fixed at construction.
 */
package torveVia;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import run.Install;

public abstract class QueModifyListener implements ModifyListener
{
	public abstract void doModifyText(ModifyEvent event_);
	
	private JobLoop _jobLoop;

	// Constructors
	public QueModifyListener()
	{
		_jobLoop = Install.jobLoop;
	}

	/**
	 * A null loop falls back to Install.jobLoop, so _jobLoop is never left null.
	 */
	public QueModifyListener(JobLoop jobLoop_)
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

	/****************************************************************************************************
	 * method: modifyText
	 */
	@Override
	public void modifyText(ModifyEvent event_)
	{
		Runnable job = new Runnable()
		{
			ModifyEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{ 
				doModifyText(_event); 
			}
		};
		
		_jobLoop.addJob(job);
	}
	
	/****************************************************************************************************
	 * method: getJobLoop
	 */
	public JobLoop getJobLoop()
	{
		// Returns the loop chosen at construction, which callers can use to queue related jobs on
		// the same thread.
		return _jobLoop;
	}

}
