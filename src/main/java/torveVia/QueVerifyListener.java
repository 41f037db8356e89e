/*
 * Queues each SWT verify callback as a job, so doVerifyText runs later on a job loop's thread
 * after verifyText has already returned to SWT. The loop is chosen once in the constructor and is
 * used for every event.
 */
package torveVia;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

import run.Install;

public abstract class QueVerifyListener implements VerifyListener
{
	public abstract void doVerifyText(VerifyEvent event_);
	
	private JobLoop _jobLoop;

	// Constructors
	public QueVerifyListener()
	{
		_jobLoop = Install.jobLoop;
	}

	/**
	 * A null loop falls back to Install.jobLoop, so _jobLoop is never left null.
	 */
	public QueVerifyListener(JobLoop jobLoop_)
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
	 * method: verifyText
	 */
	@Override
	public void verifyText(VerifyEvent event_)
	{
		Runnable job = new Runnable()
		{
			VerifyEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{ 
				doVerifyText(_event); 
			}
		};
		
		_jobLoop.addJob(job);
	}
	
	/****************************************************************************************************
	 * method: getJobLoop
	 */
	public JobLoop getJobLoop()
	{
		// Returns the loop that the verify jobs are queued on.
		return _jobLoop;
	}

}
