/*
 * Selection listener base that runs the subclass's handler only when the editor is not busy,
 * claiming the busy flag under the editor's monitor for the handler's duration. Runtime exceptions
 * are reported as in the other adapters: doit cleared, error dialog, optional on-exception job.
 * The flag is freed by a task queued on the display, which also wakes threads waiting on the
 * editor. When the editor is busy, the event is refused and doBusy is called; with requeue on, the
 * whole selection is queued to retry later.
 */
package pelmeLor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

	public abstract class SelectionAdapterTrSafe extends SelectionAdapter{

		private PelmeLor _controller;
		private AppContext _appContext;
		private Logger _outLog;
		Display _display;
		boolean _requeue;


		public SelectionAdapterTrSafe( PelmeLor obj ){
			_controller = obj;
			_appContext = _controller.getAppContext();
			_display = _controller.getDisplay();
			_requeue = false;
			_outLog = _controller.getOutLog();
		}


		public SelectionAdapterTrSafe( PelmeLor obj, boolean requeue ){
			_controller = obj;
			_appContext = _controller.getAppContext();
			_display = _controller.getDisplay();
			_requeue = requeue;
			_outLog  = _controller.getOutLog();
		}


		public abstract void run( SelectionEvent event );


		public void doBusy( SelectionEvent event ){
			/* Nothing is done know when busy so this method does nothing for now.
			 */
		}


		public void widgetSelected( SelectionEvent event ){
			final SelectionEvent ev = event;
			try {
				synchronized( _controller ){
					if( _controller.getBusy() ){
						throw new BusyException( "SelectionAdapterTrSafe::widgetSelected:: Editor Busy" );
					}
					else {
						_controller.setBusy( true );
					}
				}
				try {
					event.doit = true;
					run( event );
				}
				catch( RuntimeException ex ){
					event.doit = false;
					_controller.openRuntimeExceptionDialog( ex );
					if( _controller.getOnRuntimeExceptionJob() != null ){
						_controller.getOnRuntimeExceptionJob().run();
					}
				}
				finally {
					if( ! _display.isDisposed() ){
					
						_display.asyncExec (
							new Runnable () {
								public void run (){
            						synchronized( SelectionAdapterTrSafe.this._controller ) {
										_controller.setBusy( false );
										_controller.notifyAll();
									}
								}
							}
						);
					}
				}
			}
			catch( BusyException ex ){
				_outLog.println( ex.getMessage() );
				event.doit = false;
				doBusy( event );
				// Each retry goes through the same busy check, so while the flag stays set the
				// retry queues itself again each time the display runs queued tasks.
				if( _requeue ){
					_display.asyncExec (
						new Runnable () {
							public void run (){
								widgetSelected( ev );
							}
						}
					);
				}
			}
		}
	}
