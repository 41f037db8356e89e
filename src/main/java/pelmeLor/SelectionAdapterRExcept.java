/*
 * Selection listener base that calls the subclass's run with doit set. On a runtime exception it
 * clears doit, shows the editor's error dialog and runs the on-exception job when one is set. The
 * constructor rejects a null editor.
 */
package pelmeLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

	public abstract class SelectionAdapterRExcept extends SelectionAdapter{

		private PelmeLor theObj;

		public SelectionAdapterRExcept( PelmeLor obj ){
			if( obj == null ){
				throw new RuntimeException( "SelectionAdapterRExcept; obj == null;" );
			}
			theObj = obj;
		}

		public abstract void run( SelectionEvent event );

		public void widgetSelected( SelectionEvent event ){
			try {
				event.doit = true;
				run( event );
			}
			catch( RuntimeException ex ){
				event.doit = false;
				theObj.openRuntimeExceptionDialog( ex );
				if( theObj.getOnRuntimeExceptionJob() != null ){
					theObj.getOnRuntimeExceptionJob().run();
				}
			}
		}		
	}
