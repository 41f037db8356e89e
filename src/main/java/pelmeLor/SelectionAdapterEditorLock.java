/*
 * Selection listener base that runs its handler on a new thread while holding the editor lock,
 * with the shell disabled. The click returns at once with doit cleared. The worker takes the lock,
 * disables the shell on the GUI thread, then calls the subclass's run. A failed disable or a lock
 * held elsewhere opens a trouble dialog instead. Nested finally blocks re-enable the shell only if
 * it was disabled and release the lock only if it was taken, so a failing re-enable still frees
 * the lock.
 */
package pelmeLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.GuiBusyException;
import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public abstract class SelectionAdapterEditorLock extends SelectionAdapter {

	private Shell  _shell;
	private Display _display;
	private PelmeLor _editor;

	public SelectionAdapterEditorLock( Shell lockShell, PelmeLor editor ){
		_shell   =   lockShell;
		_display = _shell.getDisplay();
		_editor  =   editor;
	}


	public void widgetSelected( final SelectionEvent ev ){
		ev.doit = false;
		final SelectionEvent event = ev;
		Runnable job =
		new Runnable() {
			public void run(){
				doit( event );
			}
		};
		
		Thread thread = Install.threadManager.createThread( job );
		thread.start();
	}


	public void doit( SelectionEvent event ){
	
		String prefixStr = "SelectionAdapterEditorLock::doit:: ";

		Guilog.out_println( "SelectionAdapterEditorLock::doit:: ENTER" );
		
		DisableJob disableJob = new DisableJob( _shell );
		boolean lockAcquired = false;

		try {

			_editor.acquireLock();
			lockAcquired = true;
			
			_display.syncExec( disableJob );
			if( disableJob.getFailed() ){
				TroubleWidget.open( _shell, disableJob.getMessage() );
				return;
			}
			
			run( event );

		}
		catch( GuiBusyException ex ){

			/* The lock could not be acquired.
			 */
			String msg = "ListenerEditorLock: The Editor is currently busy with another task.  Please try again.";
			TroubleWidget.open( _shell, msg );

		}
		finally {
			
			try {

				if( disableJob.getDisabled() ){
					EnableJob enableJob = new EnableJob( _shell );
					_display.syncExec( enableJob );
				}
				
			}
			finally {
				
				if( lockAcquired ) {
					_editor.releaseLock();
				}
				
			}
		}

		Guilog.out_println( "SelectionAdapterEditorLock::doit:: EXIT" );
	}


	public abstract void run( SelectionEvent event );

}
