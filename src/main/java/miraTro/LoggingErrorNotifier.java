/*
 * Runs a job repeatedly on its own thread, sleeping _freq milliseconds before each run, so the
 * first run comes only after one full interval. stopNotifier sets _done and interrupts the sleep,
 * and the loop exits at its next check.
 */
package miraTro;

public class LoggingErrorNotifier extends Thread {
	private volatile boolean _done = false;
	private volatile int _freq; //frequency between checks, in milliseconds
	private Runnable _runnable;
	
	public LoggingErrorNotifier(Runnable runnable, int freq){
		// Zero or negative values fall back to 20000 ms, which is 20 seconds.
		if (freq > 0) {
			_freq = freq;
		} else {
			_freq = 20000;
		}
		_runnable = runnable;
	}
	
	public void run(){
		if (_done == true) {
			String msg = "LoggingErrorNotifier::run:: Detected _done==true at start of run() so bail out.";
			return;
		}
		String msg = "";
		while (true) {
			msg = "LoggingErrorNotifier::run:: Going to sleep for "+(_freq/1000)+" seconds.";
			try {
				// Stopping during a job leaves the interrupt flag set unless the job clears it, so
				// this sleep throws at once and the loop exits.
				Thread.sleep(_freq);
			} catch (java.lang.InterruptedException exit) {}
			
			if (_done == true) {
				String doneMsg = "LoggingErrorNotifier::run:: exiting gracefully.";
				break;
			}
			
			msg ="LoggingErrorNotifier::run:: starting job next.";
			_runnable.run();
		}
	}
	
	public synchronized void stopNotifier() {
		Guilog.out_println("LoggingErrorNotifier::stopNotifier:: ENTER");
		_done = true;
		Guilog.out_println("LoggingErrorNotifier::stopNotifier:: call interrupt().");
		this.interrupt();
		Guilog.out_println("LoggingErrorNotifier::stopNotifier:: EXIT");
	}
	
}
