/*
 * Same wrapping for text verification: doit starts true, and a RuntimeException from run cancels
 * the edit, opens the controller's exception dialog and then runs its exception job when one is
 * present.
 */
package pelmeLor;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public abstract class VerifyListenerRExcept implements VerifyListener
{
	private PelmeLor _controller;

	public VerifyListenerRExcept(PelmeLor control)
	{
		_controller = control;
	}

	public abstract void run(VerifyEvent event) throws RuntimeException;

	public void verifyText(VerifyEvent event)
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
