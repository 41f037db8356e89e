/*
 * Lock contract for GUI work: immediate acquire, waiting acquire, release.
 */
package miraTro;

public interface GuiLockIface
{
 public void acquireLock()  throws GuiBusyException   ;
 public void acquireLockWithWait();
 public void releaseLock();
 
}
