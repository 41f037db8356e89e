/*
 * A worker thread that runs queued Runnables one at a time, in the order they were added. addJob
 * appends under this object's lock and calls notify. run waits while the queue is empty, removes
 * the first job under the lock, and then runs it outside the lock, so new jobs can be queued while
 * one runs. terminateIt sets done and interrupts the thread.
 */
package panels;

import java.util.ArrayDeque;

import miraTro.Guilog;

public class SearchTreeThread extends Thread {

	public void run() {

		Guilog.out_println(
			"SearchTreeThread::run:: ENTER" );

		Runnable job = null;
		while( ! getDone() ) {
			synchronized( this ) {
				try {
					while ( isEmpty() ) { // loop so a wakeup with an empty queue waits again
						Guilog.out_println(
						 	"SearchTreeThread:: _jobQue is empty wait()." );
						wait();
					}
					job = removeFirstJob();
		        }
				catch( InterruptedException ex ) {
					Guilog.out_println(
						"SearchTreeThread:: thread interrupted so do the loop again." );
					// After an interrupt, the outer loop re-tests done. A thread waiting for work
					// therefore ends once terminateIt has run, while a thread running a job first
					// lets that job finish.
					continue; // goto to the beginning of the loop
		        }
			} // END synchronized( this ) {

			Guilog.out_println(
				"SearchTreeThread:: call job id: " + _id );

			// An exception thrown by a job is not caught here, so it ends this thread's run loop.
			job.run();

			Guilog.out_println(
				"SearchTreeThread:: return job id: " + _id++ );

		} // END while( !_done ) {

		Guilog.out_println(
			"SearchTreeThread::run:: EXIT" );
	}

	public synchronized void terminateIt() {
		setDone(true);
		interrupt();
    }

	public synchronized void addJob( Runnable job ) {
		_jobQue.addLast( job );
		notify();
    }

	private Runnable removeFirstJob() {
		return _jobQue.removeFirst();
    }

	private boolean isEmpty() {
		return _jobQue.isEmpty();
    }

	public void setDone( boolean val ) {
		_done = val;
	}

	public boolean getDone() {
		return _done;
	}

	private volatile boolean _done = false;
	private ArrayDeque< Runnable > _jobQue = new ArrayDeque< Runnable >();

	private int _id = 0;
} // END public class SearchTreeThread extends Thread
