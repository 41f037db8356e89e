/*
 * A worker thread that runs queued Runnable jobs one at a time, in the order they were added.
 * Producers call addJob from any thread; it appends under the object's monitor and notifies, which
 * wakes run, since run waits on that monitor while the queue is empty. Jobs are taken under the
 * monitor but executed outside it, so new jobs can be queued while one runs. terminateIt or
 * terminateLoop sets the done flag and notifies; the loop then ends and setCompleted(true) marks
 * the thread finished.
 */
package torveVia;

import java.util.ArrayDeque;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

public class JobLoop extends Thread
{
	public JobLoop()
	{
		this( MainGui.display );
	}
	
	public JobLoop( Display display )
	{
		this( display, "defaultID" );
	}

	public JobLoop( String idStr_ )
	{
		this( MainGui.display, idStr_ );
	}
	
	/**
	 * The id is appended to the prefix, so the default constructor gives the id string
	 * JobLoop::defaultID.
	 */
	public JobLoop( Display display, String idStr_ )
	{
		_idStr += idStr_;
		_display = display;
		Guilog.out_println( "JobLoop::constr:: _idStr="+_idStr );		
	}

	@Override
	public void run()
	{
		try
		{
			Guilog.out_println( _idStr+":: ENTER" );
			Runnable lh_rable = null;
			// Done is checked again after each job, so a job that is running when termination is
			// requested finishes first.
			while( getDone() == false )
			{
				// Grab the lock protecting the job queue
				synchronized(this)
				{
					try
					{
						while( isEmpty() == true )
						{
							// released lock while waiting
							wait();							

							//
							// if we were woken to conclude things then it is empty
							// so break to conclude the run method (thread) correctly
							//
							if( getDone() == true )
							{
								break;
							}
						}
						// Once done is set, jobs still in the queue are left unrun.
						if( getDone() == true )
						{
							return;
						}
						lh_rable = this.removeFirstJob();
					}
					catch( InterruptedException ignored )
					{
						Guilog.out_println( _idStr+":: "+"thread interrupted so do the loop again." );
						Guilog.out_flush();
						// An interrupt while waiting only restarts the outer loop; it does not
						// stop the thread.
						continue;
					}
				}

				boolean isRunnableId = false;
				if( lh_rable instanceof RunnableWithId ){ isRunnableId = true; }

				//
				// Just run the job (a Runnable object)
				//
				lh_rable.run();
				
			}  // END OF "while( getDone() == false )" loop
		}
		finally
		{
			try
			{
				Guilog.out_println( _idStr+":: "+"Graceful exit; call setCompleted(true)." );				
				Guilog.out_println( _idStr+":: EXIT" );
				Guilog.out_flush();
			}
			finally
			{
				// The inner finally sets completed even if logging throws, and also when an
				// exception thrown by a job ends run.
				setCompleted( true );	
			}
		}
	}

	/****************************************************************************************************
	 * method: terminateLoop
	 * 
	 */
	public synchronized void terminateLoop( Thread i_thread )
	{
		setDone( true );
		this.notify();
	}

	/****************************************************************************************************
	 * method: terminateIt
	 * 
	 */
	public synchronized void terminateIt()
	{
		setDone( true );
		this.notify();
	}

	/****************************************************************************************************
	 * method: addJob
	 * 
	 */
	public synchronized void addJob( Runnable i_job )
	{
		_jobQue.addLast( i_job );
		this.notify();
	}
	
	/****************************************************************************************************
	 * method: removeFirstJob
	 * 
	 */
	private Runnable removeFirstJob()
	{
		return _jobQue.removeFirst();
	}
	
	/****************************************************************************************************
	 * method: isEmpty
	 * 
	 */
	private boolean isEmpty()
	{
		return _jobQue.isEmpty();
	}
	
	//
	// Leave getters and setters below
	//
	public void setDone( boolean val_ ){ _done = val_; }
	public boolean getDone(){ return _done; }
	public void setCompleted( boolean val_ ){ _completed = val_; }
	public boolean getCompleted(){ return _completed; }
	public String getIdStr(){ return _idStr; }
	
	/**
	 * Synchronised like addJob, so the size is read under the same monitor that guards the queue.
	 */
	public synchronized int getQueueSize(){ return _jobQue.size(); }

	//
	// private data members below...
	// 
	private volatile boolean _done = false;
	/**
	 * Both flags are volatile, so getDone and getCompleted see writes made on other threads
	 * without holding the monitor.
	 */
	private volatile boolean _completed = false;	
	
	/**
	 * Initial capacity is 64; ArrayDeque grows past that as needed, so addJob never rejects a job.
	 */
	private ArrayDeque<Runnable> _jobQue = new ArrayDeque<Runnable>(64);
	private int _id = 0;
	private String _idStr = "JobLoop::";
	private Display _display;
}
