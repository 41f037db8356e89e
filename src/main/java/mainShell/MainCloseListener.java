package mainShell;

import dialogues.ExitDialog;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import miraTro.Guilog;
import miraTro.StackTrace;

/**
 * SWT.Close listener of the main shell, for the window's close button and File > Exit alike. The
 * close itself is always refused; ExitDialog asks the user and reports back through completeExit,
 * and only an exit that was not cancelled shuts the program down.
 */
public class MainCloseListener implements Listener {

	private MainGui _gui;
	/**
	 * True from the close request until the exit is cancelled, so a second close request while
	 * the dialog is up is ignored.
	 */
	private volatile boolean _exitInProgress = false;

	public MainCloseListener(MainGui gui) {
		_gui = gui;
	}

	@Override
	public void handleEvent(Event event) {
		final String prefixStr = "MainCloseListener::handleEvent:: ";
		Guilog.out_println(prefixStr + "ENTER exit_option=" + _gui.exit_option);
		event.doit = false;
		if (_exitInProgress) {
			Guilog.out_println(prefixStr + "exit in progress; EXIT");
			return;
		}
		_exitInProgress = true;
		// ExitDialog waits for the UI thread and may send files to z/OS, and cleanUp joins the
		// worker threads, so both run on a plain thread of their own.
		class ExitJob implements Runnable {
			public void run() {
				try {
					ExitDialog exitDialog = new ExitDialog(_gui.shell, MainCloseListener.this);
					exitDialog.open();
				} catch (ThreadBailoutException ex) {
					Guilog.out_println(prefixStr + "ThreadBailoutException caught: " + ex.getMessage());
					_exitInProgress = false;
				} catch (RuntimeException ex) {
					Guilog.out_println(prefixStr + "RuntimeException caught" + System.lineSeparator() + StackTrace.toString(ex));
					_exitInProgress = false;
				}
			}
		}
		Thread launcher = new Thread(new ExitJob());
		launcher.start();
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Called by ExitDialog on the exit thread. A cancel leaves the program running; otherwise
	 * exit_option is set to Exit, so windows still open, such as a file transfer, give way while
	 * cleanUp disposes them and stops the GUI loop.
	 */
	public void completeExit(boolean cancel) {
		Guilog.out_println("MainCloseListener::completeExit:: cancel=" + cancel);
		if (cancel) {
			_gui.exit_option = _gui.exit_main_gui_none;
			_exitInProgress = false;
			return;
		}
		_gui.exit_option = _gui.exit_main_gui;
		_gui.cleanUp();
	}

}
