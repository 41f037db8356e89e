package runWithProgress;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.ProgressLoopFlag;

/**
 * Wait window with an indeterminate bar. run() is meant for its own thread: it queues the window
 * on the main display and waits until stopJob is called. stopJob closes the window and sets
 * loop_end on the shared flag, which ends the event loop of whoever is waiting on it.
 */
public class ProgressWait2c implements Runnable {
	private ProgressLoopFlag stopFlag;
	private String message;
	private Shell shell;
	private Display display;
	private volatile boolean stop_wait;

	public ProgressWait2c(ProgressLoopFlag i_stopFlag, String i_message) {
		stopFlag = i_stopFlag;
		message = i_message;
		display = MainGui.display;
		stop_wait = false;
		Guilog.out_println("ProgressWait2c: constructor exit");
	}

	public void run() {
		// The window is only queued; the display thread may be busy with the work itself.
		display.asyncExec(new Runnable() {
			public void run() {
				// stopJob may already have run, then no window is made.
				if (stop_wait) {
					return;
				}
				shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
				shell.setText(message == null ? "Please Wait" : message);
				ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
				bar.setBounds(1, 0, 300, 20);
				shell.pack();
				// center the window on the primary monitor
				Monitor primary = display.getPrimaryMonitor();
				Rectangle bounds = primary.getBounds();
				Rectangle rect = shell.getBounds();
				int x = bounds.x + (bounds.width - rect.width) / 2;
				int y = bounds.y + (bounds.height - rect.height) / 2;
				shell.setLocation(x, y);
				shell.open();
			}
		});

		synchronized (this) {
			while (!stop_wait) {
				try {
					wait();
				}
				catch (InterruptedException ex) {
					break;
				}
			}
		}
		Guilog.out_println("ProgressWait2c: normal thread exit");
	}

	/**
	 * Ends the wait. It may be called from any thread, also before run has started.
	 */
	public void stopJob() {
		synchronized (this) {
			stop_wait = true;
			notifyAll();
		}
		Runnable closeJob = new Runnable() {
			public void run() {
				if (shell != null && !shell.isDisposed()) {
					shell.dispose();
				}
			}
		};
		if (Display.getCurrent() == display) {
			closeJob.run();
		}
		else {
			display.asyncExec(closeJob);
		}
		stopFlag.loop_end = true;
		// A display thread asleep in its loop must look at loop_end again.
		display.wake();
	}
}
