package pelmeLor;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 
 * This abstract class provides the following:
 * 
 * 1. Thread management to ensure that only one thread at a time is in the editor
 *    as the result of a SWT UI event.
 *    This thread management is implemented as a critical section surrounded by
 *    synchronized(theObj) 
 *    and theObj.setBusy(true)
 *    and theObj.setBusy(false)
 *    
 * 2. A try/finally block to ensure that if an Exception occurs in the running of a
 *    SWT UI event handler, that theObj is properly notified that the SWT event
 *    handler has completed.
 * 
 * 3. RuntimeExceptions are handled by a call to theObj.openRuntimeExceptionDialog(),
 *    followed by the job returned by theObj.getOnRuntimeExceptionJob(), if any,
 *    and the main editor SWT UI thread continues to operate as normal.
 *    
 * As long as each SWT UI listener registered with theObj is based on this ListenerTrSafe,
 * the thread management aspects of PelmeLor will work. 
 *
 */
public abstract class ListenerTrSafe implements Listener {
	public PelmeLor theObj;
	private AppContext _appContext;
	private Display _display;
	/**
	 * When true, an event rejected because the editor is busy is posted to the display queue again
	 * instead of being dropped.
	 */
	private boolean _requeue;
	private Logger _outLog;
	
	/**
	 * Constructs a ListenerTrSafe for an Editor object.
	 * The single parameter theObj provides access to the relevant object
	 * methods and data. Busy events are not requeued.
	 *  
	 * @param obj the parent editor object
	 */
	public ListenerTrSafe(PelmeLor obj) {
		theObj = obj;
		_appContext = obj.getAppContext();
		_display = theObj.getDisplay();
		_requeue = false;
		_outLog = theObj.getOutLog();
	}
	
	/**
	 * Constructs a ListenerTrSafe for an Editor object.
	 * The parameter theObj provides access to the relevant object
	 * methods and data.
	 *  
	 * @param obj the parent editor object
	 * @param requeue true if an event arriving while the editor is busy is requeued, false otherwise
	 */
	public ListenerTrSafe(PelmeLor obj, boolean requeue) {
		theObj = obj;
		_appContext = obj.getAppContext();
		_display = theObj.getDisplay();
		_requeue = requeue;
		_outLog = theObj.getOutLog();
	}
	
	// These methods must be overridden for the subclass:
	
	/**
	 * This abstract method contains the listener code. Typically this is
	 * the code specific to the SWT widget to which this listener will be
	 * registered.
	 * 
	 * @param ev the SWT UI event for the widget and action for which
	 *           this abstract run is activated.
	 */
	public abstract void run(Event ev);
	
	/**
	 * This method provides a hook for the override of what to do
	 * when the editor is busy when this listener is triggered.
	 * 
	 * @param ev the SWT UI event for the widget and action for which
	 *           this listener is activated.
	 */
	public void doBusy(Event ev) {
		// override to do something specific
	}
	
	// These methods are built-in (not expected to be overridden):
	
	@Override
	public void handleEvent(Event event) {
		// Final copy so the requeue runnable below can capture the event.
		final Event ev = event;
		try {
			// The busy flag is tested and set under one lock, so two threads can never both get
			// into run().
			synchronized (theObj) {
				if (!theObj.getBusy()) {
					theObj.setBusy(true);
				}
				else {
					// Thrown while the lock is held and caught below, so run() is never entered
					// for this event.
					throw new BusyException("ListenerTrSafe::handleEvent:: Editor Busy");
				}
			}
			try {
				// Preset so run() may veto the event. A RuntimeException from run() always forces
				// it false.
				event.doit = true;
				try {
					run(event);
				}
				catch(RuntimeException e) {
					event.doit = false;
					theObj.openRuntimeExceptionDialog(e);
					if (theObj.getOnRuntimeExceptionJob() != null) {
						theObj.getOnRuntimeExceptionJob().run();
					}
				}
			}
			finally {
				// Free for next handleEvent() after the system completes this event.
				if (!_display.isDisposed()) {
					// The flag is cleared by a runnable queued on the UI thread, so it stays set
					// until events queued ahead of it are dispatched. If the display is already
					// disposed, nothing clears it.
					_display.asyncExec(new Runnable() {
						public void run() {
							synchronized (theObj) {
								theObj.setBusy(false);
								// Wakes threads waiting on theObj's monitor for the editor to
								// become free.
								theObj.notifyAll();
							}
						}
					});
				}
			}
		}
		catch(BusyException e) {
			_outLog.println(e.getMessage());
			// Do not execute this event.
			event.doit = false;
			doBusy(event);
			// A retry that still finds the editor busy requeues itself, so the event repeats until
			// the flag is cleared.
			if (_requeue) {
				// Requeue this event to wait until the busy thread ends.
				_display.asyncExec(new Runnable() {
					public void run() {
						handleEvent(ev);
					}
				});
			}
		}
	}
	
}
