/*
 * A thread that creates its own Display and shows a modal, centred window with an indeterminate
 * progress bar until the window is disposed or stop_wait is set, then disposes the window and the
 * display; ProgressStop.inhibit_wait suppresses it entirely.
 */
package run;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class ProgressWait extends Thread {
  public boolean stop_wait = false;
  public String message;
  public Shell waitshell;
  public Display waitdisplay;
  public boolean constructed;
  public ProgressWait() {
    message = "Please wait . .";
  }
  public ProgressWait(String i_message) {
    message = i_message;
  }
  
  public void run() {
    if (ProgressStop.inhibit_wait) return; 
    waitdisplay = new Display();
    waitshell = new Shell(waitdisplay, SWT.BORDER|SWT.TITLE|SWT.APPLICATION_MODAL);
    stop_wait = false;
    waitshell.setText(message);
    ProgressBar bar = new ProgressBar(waitshell, SWT.INDETERMINATE);
    bar.setBounds(1,0,300,20);
    bar.setMaximum(5);
    bar.setMinimum(0);
    waitshell.pack();
    // Center the shell on the primary monitor
    Monitor primary = waitdisplay.getPrimaryMonitor();
    Rectangle bounds = primary.getBounds();
    Rectangle rect = waitshell.getBounds();
    // Example: a 1920-pixel-wide monitor at x 0 and a 302-pixel-wide shell give x = (1920 - 302) /
    // 2 = 809.
    int x = bounds.x + (bounds.width - rect.width) / 2;
    int y = bounds.y + (bounds.height - rect.height) / 2;
    waitshell.setLocation(x, y);
    waitshell.open();
    constructed = true;

    // stop_wait is checked only after dispatch or sleep returns, so a wake on waitdisplay may be
    // needed before a stop takes effect.
    while (!waitshell.isDisposed() && !stop_wait) {
      if (!waitdisplay.readAndDispatch()) {
        waitdisplay.sleep();
      }
    }
    waitshell.dispose();
    waitdisplay.dispose();

  }

}
