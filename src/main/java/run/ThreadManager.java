package run;

import java.util.ArrayList;

/**
 * Creates the program's worker threads and keeps track of them, so that the exit can interrupt
 * and join every one still alive. Threads are returned unstarted; the caller starts them.
 */
public class ThreadManager {

	private ArrayList<Thread> _threadList;

	public ThreadManager(int initialCapacity) {
		_threadList = new ArrayList<Thread>(initialCapacity);
	}

	public synchronized Thread createThread(Runnable job) {
		// Finished threads are dropped here, so the list only grows with the live ones. A thread
		// not started yet is kept.
		_threadList.removeIf(elem -> elem.getState() == Thread.State.TERMINATED);
		Thread thread = new Thread(job);
		_threadList.add(thread);
		return thread;
	}

	public synchronized int getAliveCount() {
		int cnt = 0;
		for (Thread elem : _threadList) {
			if (elem.isAlive()) cnt++;
		}
		return cnt;
	}

	/**
	 * The calling thread is skipped, so a managed thread can run the exit itself.
	 */
	public synchronized void interruptAll() {
		for (Thread elem : _threadList) {
			if (elem.isAlive() && elem != Thread.currentThread()) elem.interrupt();
		}
	}

	/**
	 * Waits for every alive thread but the calling one. The list is copied first, so threads may
	 * still be created while this waits. An interrupt ends the wait early.
	 */
	public void joinAll() {
		ArrayList<Thread> list;
		synchronized (this) {
			list = new ArrayList<Thread>(_threadList);
		}
		try {
			for (Thread elem : list) {
				if (elem != Thread.currentThread()) elem.join();
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

}
