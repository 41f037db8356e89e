/*
 * Shows a modal window with an indeterminate progress bar and pumps its events on the running
 * thread until stop_wait is set or the window is closed. Closing the window, by the user or
 * through close(), fires closeListener, which interrupts the dispatching thread; the next
 * one-millisecond Thread.sleep then throws, and the catch block tears down and returns. close and
 * isDisposed use the shell, so run must have built it before they are called.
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

/**
 * Runs on whichever thread starts it. It reuses that thread's current Display if there is one,
 * otherwise it creates one. Only a display it created is disposed when the wait ends.
 */
public class ProgressWait2 implements Runnable {
   public boolean stop_wait = false;
   public String message;
   public Shell shell;
   public Display display;
   public boolean constructed;
   private Thread thread;
   public ProgressWait2() {
      message = "Please wait . .";
   }
   public ProgressWait2(String i_message) {
      message = "Wait2: " + i_message;
   }
   
   public void run() {
      thread = Thread.currentThread();
      if (ProgressStop.inhibit_wait) return; 
      // Captured before any display is created, since afterwards getCurrent would no longer be
      // null.
      boolean ownDisplay = Display.getCurrent() == null;
      if (Display.getCurrent() == null) {
         Guilog.out_println("ProgressWait2: Display.getCurrent() returned null");
         display = new Display();
      } else {
         Guilog.out_println("ProgressWait2: Display.getCurrent() returned valid display");
         display = Display.getCurrent();
      }
      shell = new Shell(display, SWT.BORDER|SWT.TITLE|SWT.APPLICATION_MODAL);
      stop_wait = false;
      shell.setText(message);
      ProgressBar bar = new ProgressBar(shell, SWT.INDETERMINATE);
      bar.setBounds(1,0,300,20);
      bar.setMaximum(5);
      bar.setMinimum(0);
      shell.pack();
      Monitor primary = display.getPrimaryMonitor();
      Rectangle bounds = primary.getBounds();
      Rectangle rect = shell.getBounds();
      int x = bounds.x + (bounds.width - rect.width) / 2;
      int y = bounds.y + (bounds.height - rect.height) / 2;
      shell.addListener(SWT.Close, closeListener);
      shell.setLocation(x, y);
      shell.open();
      constructed = true;
   
      int secs = 1;
      boolean run_flag = true;
      while (run_flag && !stop_wait) {
         try {
            // secs*1 is a one-millisecond pause; it is where a pending interrupt surfaces as
            // InterruptedException.
            Thread.sleep(secs*1);
            if (! display.isDisposed() &&!display.readAndDispatch()) {
               display.sleep();
            }
         } catch (InterruptedException ie) {
            // Stop thread has been issued
            Guilog.out_println("ProgressWait2: thread stopped");
            // Disposes the shell, and the display if this run created it.
            while (!shell.isDisposed()) {
               // When the interrupt came from a window close, the shell is already disposed and
               // this loop is skipped; after an interrupt from elsewhere it closes and disposes
               // the shell here.
               shell.close();
               shell.dispose();
               if (ownDisplay) display.dispose();
               Guilog.out_println("ProgressWait2:Stopped thread exit");
            }
            if (ownDisplay && !display.isDisposed()) display.dispose();
            stop_wait = true;
            run_flag = false;
            return;
         }
      }
      // Normal exit after stop_wait: close is repeated until the shell reports disposed.
      while (!shell.isDisposed()) {
         shell.close();
      }
      while (ownDisplay && !display.isDisposed()) {
         display.dispose();
      }
      Guilog.out_println("ProgressWait2: normal thread exit");
   
   }
   public void close() {
      Guilog.out_println("ProgressWait2b: shell dispose issued");
      // Shell.close sends SWT.Close, so closeListener interrupts the wait loop; as with any SWT
      // widget call, this must run on the display's thread.
      if (!shell.isDisposed()) shell.close();

   }
   public boolean isDisposed() {
      return shell.isDisposed();
   } 
   // Closing the shell interrupts the thread running the wait loop
   Listener closeListener = new Listener() {
      public void handleEvent(Event event) {
         thread = Thread.currentThread();
         thread.interrupt();
      }
   };
}
