/*
 * Shows a small centered window with an indeterminate progress bar on a display that run creates
 * for its own thread, and keeps dispatching events until stopJob is called from another thread or
 * the window is closed. stopJob clears the volatile run_flag and wakes the display so the loop
 * notices, after which run closes the shell and disposes the display.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class ProgressWaitTest implements Runnable {

	public String message;
	public Shell waitshell;
	public Display waitdisplay;
	public boolean constructed;
	private Thread thread;
	public Shell _parent;
	private volatile boolean run_flag;

	public ProgressWaitTest() {
		message = "Please wait . .";
		_parent = null;
		run_flag = false;
	}

	public ProgressWaitTest(String i_message) {
		message = i_message;
		_parent = null;
		run_flag = false;
	}

	public ProgressWaitTest(Shell parent, String i_message) {
		message = i_message;
		_parent = parent;
		run_flag = false;
	}

	public void run() {
		Guilog.out_println("ProgressWaitTest: run() ENTERED");

		thread = Thread.currentThread();

		run_flag = true;
		waitdisplay = new Display();
		// The parent shell only selects the style, a modal dialog frame when it is given; in both
		// cases the shell is created on waitdisplay.
		if(_parent == null) {
			waitshell = new Shell(waitdisplay, SWT.TITLE | SWT.BORDER);
		}
		else {
			waitshell = new Shell(waitdisplay, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		}

		waitshell.setText (message);
		ProgressBar bar = new ProgressBar (waitshell, SWT.INDETERMINATE);
		bar.setBounds (1, 0, 300, 20);
		bar.setMaximum (5);
		bar.setMinimum (0);
		waitshell.pack();

		// center the shell on the primary monitor
		Monitor primary = waitdisplay.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = waitshell.getBounds();

		// Centering example: a 1920-pixel monitor at x=0 and a 302-pixel shell give x = (1920 -
		// 302) / 2 = 809.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;

		waitshell.addListener(SWT.Close, closeListener);
		waitshell.setLocation(x, y);
		waitshell.open();
		constructed = true;

		int secs = 1;

		while(run_flag) {
			if(! waitshell.isDisposed()) {
				// run_flag is checked again so a stop that arrives during dispatch does not put
				// the thread to sleep.
				if(!waitdisplay.readAndDispatch() && run_flag) {
					waitdisplay.sleep();
				}
			}
			else {
				run_flag = false;
			}
		}

		// clean up
		Guilog.out_println("ProgressWaitTest: cleanup");
		if (!waitshell.isDisposed()) waitshell.close();
		if (!waitdisplay.isDisposed()) waitdisplay.dispose();
		Guilog.out_println("ProgressWaitTest: normal thread exit");
	}

	Listener closeListener = new Listener() {
		public void handleEvent(Event event) {
			Guilog.out_println("ProgressWaitTest: close listener");
		}
	};

	/**
	 * waitdisplay is null until run creates it, so this must only be called after run has started;
	 * wake makes a blocked display.sleep return so the loop sees the cleared flag.
	 */
	synchronized public void stopJob() {
		Guilog.out_println("ProgressWaitTest::stopThread:: ENTER");
		run_flag = false;
		waitdisplay.wake();
		Guilog.out_println("ProgressWaitTest::stopThread:: EXIT");
	}
}
