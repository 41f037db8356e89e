/*
 * Turns SWT selection callbacks into jobs, so doWidgetSelected and doWidgetDefaultSelected run
 * later on a job loop's thread rather than inside the SWT callback. The loop is fixed in the
 * constructor, and all jobs from one listener share it, so they keep their event order. Handlers
 * that touch widgets from there must go through the Display.
 */
package torveVia;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

import miraTro.Guilog;

import run.Install;

public abstract class QueSelectionListener implements SelectionListener
{
	public abstract void doWidgetSelected(SelectionEvent event_);
	public abstract void doWidgetDefaultSelected(SelectionEvent event_);

	private JobLoop _jobLoop;

	public QueSelectionListener()
	{
		_jobLoop = Install.jobLoop;
	}

	/**
	 * A null loop falls back to Install.jobLoop, the same loop the no-argument constructor uses.
	 */
	public QueSelectionListener(JobLoop jobLoop_)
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
	 * method: widgetSelected
	 */
	@Override
	public void widgetSelected( SelectionEvent event_ )
	{
		Runnable job = new Runnable()
		{
			SelectionEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{
				doWidgetSelected(_event);
			}
		};

		_jobLoop.addJob(job);
	}

	/****************************************************************************************************
	 * method: widgetDefaultSelected
	 */
	@Override
	public void widgetDefaultSelected( SelectionEvent event_ )
	{
		// The EXIT message is logged once the job is queued, not after it runs; the handler may
		// still be pending.
		Guilog.out_println( "QueSelectionListener::widgetDefaultSelected:: ENTER" );
		Runnable job = new Runnable()
		{
			SelectionEvent _event;
			{ _event = event_ ; }

			@Override
			public void run()
			{
				doWidgetDefaultSelected(_event);
			}
		};

		_jobLoop.addJob(job);

		Guilog.out_println( "QueSelectionListener::widgetDefaultSelected:: EXIT" );		
	}

	/****************************************************************************************************
	 * method: getJobLoop
	 */
	public JobLoop getJobLoop()
	{
		// Returns the loop the jobs are queued on, which is never the null argument.
		return _jobLoop;
	}

}
