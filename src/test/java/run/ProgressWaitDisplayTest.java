package run;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** A progress wait run on a thread that already has a display leaves that display and its windows alone. */
@Timeout(60)
class ProgressWaitDisplayTest {

  /** Runs wait on this thread, as the UI thread of a display with one window, until end has been run on that display. */
  private static boolean windowLivesAfter(Runnable wait, Runnable end) {
    Display display = new Display();
    try {
      Shell window = new Shell(display);
      window.open();
      display.timerExec(200, end);
      wait.run();
      return !display.isDisposed() && !window.isDisposed();
    } finally {
      if (!display.isDisposed()) {
        display.dispose();
      }
    }
  }

  @Test
  void progressWait2EndedByItsFlag() {
    ProgressWait2 wait = new ProgressWait2("test");
    assertEquals(true, windowLivesAfter(wait, () -> wait.stop_wait = true));
  }

  @Test
  void progressWait2EndedByClosingIt() {
    ProgressWait2 wait = new ProgressWait2("test");
    assertEquals(true, windowLivesAfter(wait, wait::close));
  }
}
