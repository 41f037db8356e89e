/*
 * Guards SWT traverse handling with the controller's busy flag so that only one handler runs at a
 * time. keyTraversed checks and claims the flag under the controller's lock, then runs the
 * subclass's run. Afterwards it clears the flag and calls notifyAll from a runnable queued with
 * asyncExec on the display, even if run throws. If the controller is already busy, the event is
 * cancelled, doBusy is called and, when requeue is set, the same event is queued to be tried
 * again.
 */
package pelmeLor;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Display;

public abstract class TraverseAdapterTrSafe implements TraverseListener
{
	private PelmeLor _controller;
	private AppContext _appContext;
	private Logger _outLog;
	Display _display;
	/**
	 * When true, a traverse refused as busy is queued to run again, and this repeats until the
	 * flag is free.
	 */
	boolean _requeue;
	
	public TraverseAdapterTrSafe(PelmeLor controller)
	{
		_controller = controller;
		_appContext = _controller.getAppContext();
		_display = _controller.getDisplay();
		_requeue = false;
		_outLog = _controller.getOutLog();
	}
	
	
	public TraverseAdapterTrSafe(PelmeLor controller, boolean requeue)
	{
		_controller = controller;
		_appContext = _controller.getAppContext();
		_display = _controller.getDisplay();
		_requeue = requeue;
		_outLog = _controller.getOutLog();
	}
	
	public abstract void run(TraverseEvent event);
	
	public void doBusy(TraverseEvent event)
	{
		
	}
	
	public void keyTraversed(TraverseEvent event)
	{
		final TraverseEvent ev = event;
		try
		{
			synchronized (_controller)
			{
				if (_controller.getBusy())
				{
					throw new BusyException("TraverseAdapterTrSafe::widgetSelected:: Editor Busy");
				}
				
				_controller.setBusy(true);
			}
			
			try
			{
				event.doit = true;
				run(event);
			} finally
			{
				_display.asyncExec(new Runnable()
				{
					public void run()
					{
						synchronized (_controller)
						{
							_controller.setBusy(false);
							_controller.notifyAll();
						}
					}
				});
			}
		} catch (BusyException ex)
		{
			_outLog.println(ex.getMessage());
			event.doit = false;
			this.doBusy(event);
			if (_requeue)
			{
				_display.asyncExec(new Runnable()
				{
					public void run()
					{
						keyTraversed(ev);
					}
				});
			}
		}
		
	}
}
