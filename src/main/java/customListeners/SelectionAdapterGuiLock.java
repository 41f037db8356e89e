/*
 * Calls the subclass's run on the thread delivering the selection, holding the gui lock when
 * locking is on, which is the default. The lock is released by a runnable posted with asyncExec.
 * It is therefore freed only once control is back in the display's event loop, not as soon as run
 * returns.
 */
package customListeners;

import mainShell.MainGui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import miraTro.GuiBusyException;
import miraTro.Guilog;

import run.Install;

/*
 * Runs the selection handler while optionally holding the gui lock.
 */
public abstract class SelectionAdapterGuiLock extends SelectionAdapter {
	private boolean _lockGui;
	
	public SelectionAdapterGuiLock() {
		this(true);
	}
	
	public SelectionAdapterGuiLock(boolean lockGui) {
		_lockGui = lockGui;
	}
	
	public abstract void run(SelectionEvent event);
	
	public void widgetSelected(final SelectionEvent event) {
		try {
			if (_lockGui) {
				Install.guiLock.acquireLock();
			}
			// The inner finally posts the release even if run throws. A GuiBusyException from
			// acquireLock skips it, since no lock was taken.
			try {
				run(event);
			} finally {
				// Release the lock later on the gui thread
				MainGui.display.asyncExec(new Runnable() {
					@Override
					public void run() {
						Guilog.out_println("SelectionAdapterGuiLock::asyncExec:: release lock.");
						
						if (_lockGui) {
							Install.guiLock.releaseLock();
						}
					}
				});
			}
		}
		catch (GuiBusyException ex) {
			Guilog.out_println(ex.getMessage());
			
			// When the lock is busy, run is not called and the event is marked as not to proceed.
			event.doit = false;
		}
	}
}
