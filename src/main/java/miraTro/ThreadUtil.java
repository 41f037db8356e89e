package miraTro;

/**
 * Handy utilities for threads in general.
 * 
 */
public class ThreadUtil
{
    /**
     * Wait for a signal from another thread using the notify method.
     * @param syncObj the monitor to use for synchronizing.
     */
    public static void waitForNotify(Object syncObj)
    {
        // The loop restarts the wait after an interrupt and swallows it, so this returns only once
        // another thread calls notify on syncObj.
        synchronized (syncObj)
        {
            boolean needsToRepeat=true;
            while (needsToRepeat)
            {
                try
                {
                    syncObj.wait();
                    needsToRepeat=false;
                }
                catch (InterruptedException e)
                {
                    // needsToRepeat intact.
                }
            }
        }
    }

    /**
     * Wait until another thread sets done[0] to true and calls notify on syncObj. A notify that
     * came before this call is not lost, because done[0] is already true then. Interrupts are
     * swallowed as in waitForNotify(Object).
     * @param syncObj the monitor to use for synchronizing.
     * @param done the flag that the notifying thread sets, while holding syncObj, before it notifies.
     */
    public static void waitForNotify(Object syncObj, boolean[] done)
    {
        synchronized (syncObj)
        {
            while (!done[0])
            {
                try
                {
                    syncObj.wait();
                }
                catch (InterruptedException e)
                {
                    // keep waiting
                }
            }
        }
    }

}
