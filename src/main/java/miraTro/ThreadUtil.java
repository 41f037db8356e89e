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

}
