/*
 * Keeps a busy-flag file at Install.penguiBusyFlag alive: run creates it, then touches its
 * modification time every 30 seconds until kill is called, the thread is interrupted or the file
 * disappears, and finally sets thread_stopped.
 */
package run;

import java.io.File;
import java.io.IOException;

import miraTro.Guilog;

public class RefreshBusyFlag implements Runnable {

	private int secs;
	private File newflag;
	private volatile boolean stop_wait = false;
	public boolean thread_stopped = false;

	public RefreshBusyFlag() {
		secs = 30;
		stop_wait = false;
		newflag = new File(Install.penguiBusyFlag);
	}

	public void run() {

		boolean run_flag = createBusyFile();

		while(run_flag && !stop_wait) {
			// kill does not interrupt this sleep, so stopping can take up to 30 seconds; after an
			// interrupt the file is still touched once before the loop ends.
			try {Thread.sleep(secs * 1000);} 
			catch (InterruptedException exception) { 
				Guilog.out_println("RefreshBusyFlag thread interrupted; set stop_wait=true");
				stop_wait = true;
			}
			if (newflag.exists()) { 
				long systime_inmilliseconds = System.currentTimeMillis();
				newflag.setLastModified(systime_inmilliseconds);
				run_flag = true;
			}
			else {
				Guilog.out_println("RefreshBusyFlag: file " + newflag.toString() + " does not exist, thread stopped");
				stop_wait = true;
			}
		}
		thread_stopped = true;
	}

	public boolean createBusyFile() {
		// create the busy flag if it does not already exist
		File newflag = new File(Install.penguiBusyFlag); 
		try {
			// createNewFile leaves an existing file in place, which is why the timestamp is set
			// explicitly afterwards; deleteOnExit later removes the file when the JVM ends
			// normally.
			newflag.createNewFile();

			// set its modify date to now.
			long systime_inmilliseconds = System.currentTimeMillis();
			newflag.setLastModified(systime_inmilliseconds);
		} catch (IOException e) {
			e.printStackTrace();
			TroubleWidget.open("RefreshBusyFlag: cannot create " + newflag.toString());
			// Returning false makes run skip the loop and go straight to setting thread_stopped.
			return false;
		}
		newflag.deleteOnExit();
		return true;
	}

	public void kill() {
		stop_wait = true;
	}
}
