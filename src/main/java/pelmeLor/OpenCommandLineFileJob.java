/*
 * Opens a file named on the command line, run as a job off the GUI thread and guarded by the
 * editor's busy flag. The flag is checked and set under the editor's monitor. The job then stores
 * the file's directory and the last filter extension index, loads through OpenFile, and marks the
 * text unmodified with saving disabled. A task queued on the display afterwards frees the flag,
 * wakes waiting threads and moves caret and focus. A busy editor or a failed load shows a warning
 * popup.
 */
package pelmeLor;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;

class OpenCommandLineFileJob implements Runnable {
	
	private final PelmeLor theObj;
	private final Display display;
	private final FilePathInfo fpi;
	private final Shell shell;
	private final String selectedFile;
	
	OpenCommandLineFileJob(
			final PelmeLor improved
			, Display display_
			, FilePathInfo info
			, Shell shell_
			, String s
	)
	{
		theObj = improved;
		display = display_;
		fpi = info;
		shell = shell_;
		selectedFile = s;
	}
	
	@Override
	public void run(){
		final PelmeLor _controller = theObj;
		try {
			
			synchronized( _controller ){
				if( _controller.getBusy() ){
					throw new BusyException( "PelmeLor::command line open file:: Editor Busy" );
				}
				else {
					_controller.setBusy( true );
				}
			}
			
			try {
	
				_controller.setLastUsedDir( this.fpi.dirPath );
				_controller.setLastUsedExt( _controller.getFileFilterExtensions().length-1 );
	
				OpenFile of = new OpenFile( display, shell, _controller );
				of.open( selectedFile );
				_controller.setLayoutDisabled( false );
				_controller.getTextObject().setTextModified( false );
				_controller.setSaveEnabled( false );
	
			}// inner try
			catch( FileNotFoundException ex ){
				throw new LocalException( ex.getMessage() );
			}
			catch( IOException ex ){
				throw new LocalException( ex.getMessage() );
			}
			catch( BadFileException ex ){
				throw new LocalException( ex.getMessage() );
			}
			finally {
				// Runs whether or not the load throws, so a failed load does not leave the editor
				// marked busy.
				display.asyncExec(
						new Runnable() {
							public void run() {
								synchronized( _controller ){
									_controller.setBusy( false );
									_controller.setLoadingFile( false );
									_controller.notifyAll();
									_controller.setEditCaretOffset( 0 );
									_controller._lineNumText.setFocus();
									_controller._focusedText = _controller._lineNumText;
								}
							}
						}
				);
			}
		}
		catch( BusyException ex ){
			display.syncExec(
				new Runnable() {
					public void run() {
						new WarningPopup( shell, ex.getMessage() );
					}
				}
			);
		}
		catch( LocalException ex ){
			display.syncExec(
				new Runnable() {
					public void run() {
						new WarningPopup( shell, ex.getMessage() );
					}
				}
			);
		}
	}
}
