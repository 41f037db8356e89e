/*
 * A reentrant, thread-owned busy flag for GUI work: a thread takes it with acquireLock or
 * acquireLockOnce and gives it back with releaseLock. Acquiring either fails at once with
 * GuiBusyException when another thread holds it, or waits on this object's monitor. _busy,
 * _initiatingThread and _lockCnt change together inside synchronized(this). Each successful
 * acquire needs one matching releaseLock before waiting threads are woken.
 */
package miraTro;

public class GuiLock implements GuiLockIface {
	public void setBusy(boolean new_value) {
		_busy = new_value;
	}

	public boolean getBusy() {
		return _busy;
	}

	private boolean _busy = false;
	private Thread _initiatingThread;
	/**
	 * Nesting depth of the owning thread: two acquireLock calls by the owner give 2, and two
	 * releaseLock calls are then needed to free the lock.
	 */
	private int _lockCnt;

	public void acquireLock()  throws GuiBusyException {
		acquireLock(false);
	}

	/**
	 * Returns only with the lock held, as callers release it afterwards. An interrupt during the
	 * wait ends acquireLock(true) with GuiBusyException; the wait goes on and the interrupt flag is
	 * set again once the lock is held.
	 */
	public void acquireLockWithWait() {
		boolean interrupted = false;
		while (true) {
			try {
				acquireLock(true);
				break;
			} catch(GuiBusyException e){
				// Thread.interrupted() clears the flag that acquireLock set again; without that,
				// the next wait() would throw at once and this loop would spin.
				interrupted = Thread.interrupted() || interrupted;
			}
		}
		if (interrupted) Thread.currentThread().interrupt();
	}

	public void acquireLock(boolean waitForLock)  throws GuiBusyException {
		synchronized(this) {
			 // The owner re-entering only deepens the count and never blocks on itself.
			 if(Thread.currentThread() == _initiatingThread) {
				 _lockCnt++;
				 return;
			 }
			 if(waitForLock) {
				 // Loops because notifyAll wakes every waiter and only one of them gets the lock.
				 while(getBusy()) {
					 try {
						 wait();
					 } catch (InterruptedException e) {
						 Thread.currentThread().interrupt();
						 throw new GuiBusyException("GuiLock::acquireLock:: wait interrupted");
					 }
				 }
				 setBusy(true);
				 _lockCnt++;
				_initiatingThread = Thread.currentThread();
				return;
			 } else {
				 if(getBusy()) {
					 throw new GuiBusyException("GuiLock::acquireLock:: GuiLock Busy");
				 }
				 setBusy(true);
				 _lockCnt++;
				 _initiatingThread = Thread.currentThread();
				 return;
			 }
		}
	}

	public void releaseLock() {
		synchronized(this) {
			if(_lockCnt > 0) {
				_lockCnt--;
			}
			// Also reached when the count was already 0, so an extra release still clears the
			// owner and wakes the waiters.
			if(_lockCnt == 0) {
				setBusy(false);
				_initiatingThread = null;
				notifyAll();
			}
		}
	}

	public void acquireLockOnce(boolean waitForLock)  throws GuiBusyException {
		synchronized(this) {
			 // Unlike acquireLock, a second take by the owner is refused rather than counted.
			 if(Thread.currentThread() == _initiatingThread) {
				 throw new GuiBusyException("GuiLock::acquireLock:: GuiLock Busy; only one lock is allowed in the same thread.");
			 }
			 if(waitForLock) {
				 while(getBusy()) {
					 try {
						 wait();
					 } catch (InterruptedException e) {
						 Thread.currentThread().interrupt();
						 throw new GuiBusyException("GuiLock::acquireLockOnce:: wait interrupted");
					 }
				 }
				 setBusy(true);
				 _lockCnt++;
				_initiatingThread = Thread.currentThread();
			 } else {
				 if(getBusy()) {
					 throw new GuiBusyException("GuiLock::acquireLock:: GuiLock Busy");
				 }
				 setBusy(true);
				 _lockCnt++;
				 _initiatingThread = Thread.currentThread();
			 }
		}
	}

	public int getLockCnt() {
		return _lockCnt;
	}
}
