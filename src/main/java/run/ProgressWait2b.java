/*
 * Shows a small modal, titled window with an indeterminate progress bar, centred on the primary
 * monitor. open builds and shows the window and then returns without pumping events, so the
 * caller's event loop must keep it painted; close shuts it, and isDisposed reports whether it is
 * gone.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class ProgressWait2b extends Dialog  {
	public boolean stop_wait;
	public String message;
	public Shell shell;
	public Display display;
	public boolean constructed;
	
	public ProgressWait2b(Shell i_shell, String i_message) {
		super(i_shell);
		stop_wait = false;
		shell = i_shell;
		message = i_message;
	}
	
	public void open() {
		boolean loop = false;
		Shell parent = getParent();
		Display display = parent.getDisplay();
		// A new top-level shell on the parent's display, not a child of the parent shell.
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		stop_wait = false;
		
		shell.setText(message); 
		ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
		bar.setBounds(1, 0, 300, 20);
		bar.setMaximum(5);
		bar.setMinimum(0);
		
		shell.pack ();
		// center the dialog on the primary monitor
		Monitor primary = display.getPrimaryMonitor();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = shell.getBounds();
		// Centres the packed shell: for a monitor at x 0 that is 1920 pixels wide and a shell 306
		// pixels wide, x = (1920 - 306) / 2 = 807.
		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = bounds.y + (bounds.height - rect.height) / 2;
		shell.addListener(SWT.Close, closeListener);
		
		shell.setLocation(x,  y);
		shell.open();
		
		constructed = true;
		
		int secs = 1;
		boolean run_flag = true;

		shell.open();
		if (loop) {
			while (!shell.isDisposed()) {
				try {  Thread.sleep(10); }
				catch( InterruptedException intEx ) { }
				if (!display.readAndDispatch() ) {
					display.sleep();
				}
			}
		}
		Guilog.out_println("ProgressWait2b: normal thread exit");
	}
	public void close( ) {
		Guilog.out_println("ProgressWait2b: shell dispose issued");
		// Skips the close when a user close or an earlier call has already disposed the shell.
		if (!shell.isDisposed()) {
			shell.close();
		}
	}
	public boolean isDisposed() {
		return(shell.isDisposed());
	}
	Listener closeListener = new Listener() {
		public void handleEvent(Event event) {
		}
	};
}
