/*
 * Stops a worker thread by interrupting it, waking its display until that display is disposed, and
 * then waiting for the thread to end; interruption and runtime exceptions during the wait are
 * ignored.
 */
package run;

import miraTro.Guilog;

public class ProgressStop {
  
  public static boolean inhibit_wait = false;
  public static boolean inhibit_wait2 = false;
  public static boolean inhibit_wait3 = false;
  public static boolean inhibit_wait4 = false;
  public static boolean inhibit_wait5 = false;
  
  public static void kill(Thread thread, ProgressLoopFlag stopFlag) {
    if (thread == null) return;
    thread.interrupt();
    try {

      if (stopFlag.threadDisplay != null) {
        while (!stopFlag.threadDisplay.isDisposed()) stopFlag.threadDisplay.wake();
      }
      thread.join();
    } catch (InterruptedException ie) {
    } catch (RuntimeException re) {
    }
    Guilog.out_println("ProcessStop: kill thread exit");
  }
  
}
