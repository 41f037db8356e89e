/*
 * Runs the subclass's key check with doit preset to true. Any RuntimeException instead cancels the
 * key, is shown through the controller's dialog, and then runs the controller's exception job if
 * one is set.
 */
package pelmeLor;

import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

public abstract class VerifyKeyListenerRExcept implements VerifyKeyListener
{
	private PelmeLor _controller;
	
	public VerifyKeyListenerRExcept(PelmeLor control)
	{
		_controller = control;
	}
	
	public abstract void run(VerifyEvent event) throws RuntimeException;
	
	public void verifyKey(VerifyEvent event)
	{
		try
		{
			event.doit = true;
			run(event);
		} catch (RuntimeException ex)
		{
			event.doit = false;
			_controller.openRuntimeExceptionDialog(ex);
			if (_controller.getOnRuntimeExceptionJob() != null)
			{
				_controller.getOnRuntimeExceptionJob().run();
			}
		}
	}
}
