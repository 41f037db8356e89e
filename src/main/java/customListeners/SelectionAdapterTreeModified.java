/*
 * On the display thread, this optionally takes the gui lock, disables a given composite and shows
 * a wait cursor. It pumps the event loop until that change has been processed, then calls the
 * subclass's run. Afterward it can send a project-folder-modified event if the tree changed. It
 * then posts an asyncExec runnable that re-enables the composite, restores the arrow cursor and
 * releases the lock. Sending events and locking cannot both be on; the constructor rejects that
 * pairing.
 */
package customListeners;

import mainShell.MainGui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import miraTro.GuiBusyException;
import miraTro.Guilog;

import run.CursorShape;
import run.Install;

import swtUtil.DisableComposite;

/**
 * Runs the selection handler with an optional composite disabled and
 * optionally notifies listeners when the project tree was modified.
 */
public abstract class SelectionAdapterTreeModified extends SelectionAdapter {
	private boolean _sendEvent;
	private boolean _lockGui;
	private Composite _comp;
	private boolean _guiDisabled;
	
	/**
	 * Default: send tree events, no lock, and no composite to disable.
	 */
	public SelectionAdapterTreeModified() {
		this(true, false, null);
	}
	
	public SelectionAdapterTreeModified(boolean sendEvent, boolean lockGui, Composite comp) {
		if (sendEvent && lockGui) {
			throw new RuntimeException("SelectionAdapterTreeModified::constructor:: sendEvent == true and lockGui == true is not allowed.  This is a bug!");
		}
		
		_sendEvent = sendEvent;
		_lockGui = lockGui;
		_comp = comp;
	}
	
	public abstract void run(SelectionEvent event);
	
	public void widgetSelected(final SelectionEvent event) {
		try {
			if (_lockGui) {
				Install.guiLock.acquireLock();
			}
			try {
				if (_comp != null && _comp.isDisposed() == false) {
					// Reset before posting. The runnable sets it to true and wakes the display, so
					// the loop below exits only after the events queued ahead of it have been
					// dispatched.
					_guiDisabled = false;
					
					DisableComposite.setEnabledAll(_comp, false);
					DisableComposite.setCursorAll(_comp, CursorShape.get_GUI_CURSOR_WAIT());
					
					MainGui.display.asyncExec(new Runnable() {
						public void run() {
							_guiDisabled = true;
							MainGui.display.wake();
						}
					});
					
					// Process pending events until the queued runnable has run
					while (_guiDisabled == false) {
						// readAndDispatch returns false when nothing was waiting, so the thread
						// sleeps until wake or a new event arrives.
						if (MainGui.display.readAndDispatch() == false) {
							MainGui.display.sleep();
						}
					}
				}
				
				run(event);
			} finally {
				Guilog.out_println("SelectionAdapterTreeModified::widgetSelected:: _sendEvent=" + _sendEvent);
				Guilog.out_println("SelectionAdapterTreeModified::widgetSelected:: _lockGui=" + _lockGui);
				Guilog.out_flush();
				
				// Sits in finally, so listeners hear of tree changes even when run throws.
				if (_sendEvent && Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified()) {
					Install.mainFilesPanel.sendProjectFolderModifiedEvent();
					Install.mainFilesPanel.setTreeModified(false);
				}
				
				MainGui.display.asyncExec(new Runnable() {
					@Override
					public void run() {
						Guilog.out_println("SelectionAdapterTreeModified::asyncExec:: release lock.");
						
						try {
							// Checked again because the composite may be disposed before this
							// deferred runnable runs.
							if (_comp != null && _comp.isDisposed() == false) {
								DisableComposite.setEnabledAll(_comp, true);
								DisableComposite.setCursorAll(_comp, CursorShape.get_GUI_CURSOR_ARROW());
							}
						} finally {
							// Released in a finally so a failure while restoring widgets cannot
							// leave the lock held.
							if (_lockGui) {
								Install.guiLock.releaseLock();
							}
						}
					}
				});
			}
		}
		catch (GuiBusyException ex) {
			Guilog.out_println(ex.getMessage());
			
			event.doit = false;
		}
	}
}
