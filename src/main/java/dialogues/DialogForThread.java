/*
 * Opens a dialog whose shell is built by a caller-supplied job, from either the SWT UI thread or a
 * worker thread. From a worker thread, which has no current Display, the build and setup steps are
 * sent to the UI thread with syncExec, and the worker then runs a JobLoop that a dispose listener
 * terminates. From the UI thread the same setup runs inline, followed by a readAndDispatch loop
 * until the shell is disposed. In both paths closing the shell calls cancelSelected unless
 * closeAndShutdownThread has set the shutdown flag; in that case, once the loop ends, the shutdown
 * jobs run and a ThreadBailoutException is thrown.
 */
package dialogues;

import torveVia.JobLoop;

import java.util.ArrayList;

import mainShell.ThreadBailoutException;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public abstract class DialogForThread extends DialogBase {
	
	private static final String _classStr = "DialogForThread";
	
	private JobLoop _jobLoop;
	private DisableJob _disableJob;
	private EnableJob  _enableJob;
	
	private Thread _workThread;
	private Display _currentDisplay;
	
	private boolean _centerDialog = true;
	private boolean _doLoop       = true;
	/**
	 * Set only by closeAndShutdownThread; open checks it after its loop ends to decide whether to
	 * run shutdown jobs and throw.
	 */
	private boolean _doShutdown   = false;
	
	/**
	 * Run in insertion order by runShutdownJobs, and only on the shutdown path of open.
	 */
	private ArrayList<Runnable> _shutdownJobs = new ArrayList<Runnable>();
	
	public DialogForThread(Shell pShell, int style) {
		super(pShell, style);
	}

	/**
	 * Also registers this dialog in the base-class registry, which needs a non-null shell;
	 * setDialogShellSuper sets the shell without registering.
	 */
	public void setDialogShell(Shell val) {
		super.setDialogShell(val);
		
		addInstance(this);
	}
	
    public void setDialogShellSuper(Shell val) { 
    	super.setDialogShell(val); 
    }

    public void setDoLoop(boolean val) { _doLoop = val; }
	public JobLoop getJobLoop() { return _jobLoop; }
	public Thread getWorkThread() { return _workThread; }
	public Display getCurrentDisplay() { return _currentDisplay; }
	public DisableJob getDisableJob() { return _disableJob; }
	public EnableJob getEnableJob() { return _enableJob; }

	public void setCenterDialog(boolean value) { _centerDialog = value; }
	public boolean getCenterDialog() { return _centerDialog; }

	public void addShutdownJob (Runnable job) { _shutdownJobs.add(job); }
	public void removeShutdownJob(Runnable job) { _shutdownJobs.remove(job); }
	
	public void open(Runnable dlgBuildJob) {
		open(dlgBuildJob, null);
	}
	
	/**
	 * Takes the display from the parent shell, so the parent must be non-null here.
	 */
	public void open(Runnable dlgBuildJob, Runnable tailJob) {
		final Display display = getParent().getDisplay();
		
		open(display, dlgBuildJob, tailJob);
	}
	
	public void open(final Display display, Runnable dlgBuildJob, Runnable tailJob) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// Display.getCurrent returns null when the calling thread is not a UI thread, and that
		// choice selects the worker branch below.
		_currentDisplay = Display.getCurrent();
		_workThread = Thread.currentThread();
		
		if(_currentDisplay == null ) {
			Guilog.out_println(prefixStr + "_currentDisplay == null");
			
			// The build job is expected to call setDialogShell; if it leaves the shell null,
			// nothing is opened and the method just returns.
			display.syncExec(dlgBuildJob);

			if(getDialogShell() != null) {
				Guilog.out_println(prefixStr + "_currentDisplay == null; getDialogShell() != null;");

				// Bundles the setup that must run on the UI thread; success records whether the
				// shell was still alive, which decides whether the worker enters the job loop.
				class AddListAndOpenJob implements Runnable {
					public boolean success = true;
					public void run() {
						// The shell may have been disposed between the build syncExec and this
						// one.
						if( getDialogShell().isDisposed() ) {
							success = false;
							Guilog.out_println(prefixStr + "getDialogShell().isDisposed() == true");
							return;
						}

						// Terminating the job loop on dispose is what lets the worker's
						// _jobLoop.run call return.
						getDialogShell().addDisposeListener(new DisposeListener() {
						public void widgetDisposed(DisposeEvent ev) {
							Guilog.out_println(_classStr + "::DisposeListener::widgetDisposed:: case _currentDisplay==null; ENTER");
							if(getJobLoop() != null) {
								getJobLoop().terminateIt();
							}
							Guilog.out_println(_classStr + "::DisposeListener::widgetDisposed:: case _currentDisplay==null; EXIT");
						}
					});
						
					getDialogShell().addShellListener(new ShellAdapter() {
						public void shellClosed(ShellEvent event) {
							Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: ENTER");
							// closeAndShutdownThread sets _doShutdown first, so a close during a
							// programmatic shutdown does not trigger cancelSelected.
							if(!_doShutdown) {
								Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: _doShutdown == false; call cancelSelected().");
								cancelSelected(event);
							}else {
								Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: _doShutdown == true");
							}
							Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: EXIT");
						}
					});

					Guilog.out_println(prefixStr + "_currentDisplay == null; call setData(DialogForThread.this)");
					setData(DialogForThread.this);
						
					_disableJob = new DisableJob(getDialogShell());
					_enableJob = new EnableJob(getDialogShell());
					
					// On this path the tail job is queued on this loop instead of being posted
					// with asyncExec.
					_jobLoop = new JobLoop(getDialogShell().getDisplay(), "DialogForThread_JobLoop");

					if(getCenterDialog()) {
						Composite parentComp = getDialogShell().getParent();
						
						if(parentComp == null) { // Center on primary monitor
							Monitor primary = display.getPrimaryMonitor();
							Rectangle bounds = primary.getClientArea();
							Rectangle rect = getDialogShell().getBounds();

							Point pos = new Point(0,0);
							// Centres on the monitor's client area, e.g. area x=0, width 1920 and
							// shell width 400 give x = 0 + (1920-400)/2 = 760.
							pos.x = bounds.x + (bounds.width - rect.width) / 2;
							pos.y = bounds.y + (bounds.height - rect.height) / 2;

							getDialogShell().setBounds(pos.x, pos.y, rect.width, rect.height);
						}else {
							Rectangle pBounds = getDialogShell().getParent().getBounds();
							Rectangle pClientArea = getDialogShell().getParent().getClientArea();
							Rectangle rect = getDialogShell().getBounds();

							Point pos = new Point(0,0);
							// Centres on the parent's client area, e.g. parent x=100, client x=0,
							// width 800 and shell width 400 give x = 100+0+200 = 300; a negative
							// result, when the dialog is larger than the parent area, is clamped
							// to 0.
							pos.x = pBounds.x + pClientArea.x + (pClientArea.width - rect.width) / 2;
							pos.y = pBounds.y + pClientArea.y + (pClientArea.height - rect.height) / 2;
							
							if( pos.x < 0)
								pos.x = 0;
							
							if( pos.y < 0 )
								pos.y = 0 ;

							getDialogShell().setBounds(pos.x, pos.y, rect.width, rect.height);
						}
					}
					
					// The build job may already have opened the shell, so it is only opened here
					// when not yet visible.
					if (!getDialogShell().isVisible()) {
						getDialogShell().open();
					}
					
					if(getUseBeep()) {
						display.beep();
					}
						
					if(tailJob != null) {
						Guilog.out_println(prefixStr + "tailJob != null; add to _jobLoop");
						_jobLoop.addJob(tailJob);			
					}
				}
			};  // #### END CLASS DEFINITION FOR AddListAndOpenJob ####
				
				
				AddListAndOpenJob addJob = new AddListAndOpenJob();
				
				display.syncExec(addJob);
				
				
				// With _doLoop false the worker returns as soon as the shell is open and does not
				// wait for it.
				if( addJob.success && _doLoop) {
					_jobLoop.run();
					
					if(_doShutdown) {
						// Shutdown jobs run on the worker thread before the exception unwinds it.
						runShutdownJobs();
						throw(new ThreadBailoutException(prefixStr + "worker thread throwing ThreadBailoutException"));
					}
				}

			}else { // (getDialogShell() == null)
				Guilog.out_println(prefixStr + "_currentDisplay == null; getDialogShell() == null;");
			}
			
			Guilog.out_println(prefixStr + "_currentDisplay == null; EXIT");
		}else { // (_currentDisplay != null )
			Guilog.out_println(prefixStr + "_currentDisplay != null");
			dlgBuildJob.run();
			
			// Unlike the worker path, a shell the build job already disposed is skipped here as
			// well.
			if(getDialogShell() != null && !getDialogShell().isDisposed()) {
				Guilog.out_println(prefixStr + "getDialogShell() != null");

				getDialogShell().addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent ev) {
						Guilog.out_println(_classStr + "::DisposeListener::widgetDisposed:: case _currentDisplay!= null; ENTER");
						if(getJobLoop() != null) {
							getJobLoop().terminateIt();
						}
						Guilog.out_println(_classStr + "::DisposeListener::widgetDisposed:: case _currentDisplay!= null; EXIT");
					}
				});

				getDialogShell().addShellListener(new ShellAdapter() {
					public void shellClosed(ShellEvent event) {
						Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: ENTER");
						if(!_doShutdown) {
							Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: _doShutdown == false; call cancelSelected().");
							cancelSelected(event);
						}else {
							Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: _doShutdown == true");
						}
						Guilog.out_println(_classStr + "::ShellAdapter::shellClosed:: EXIT");
					}
				});

				Guilog.out_println(prefixStr + "call getDialogShell().setData()");
				setData(this);

				// No JobLoop is created on this path, which is why the dispose listener checks for
				// null.
				_disableJob = new DisableJob(getDialogShell());
				_enableJob = new EnableJob(getDialogShell());

				if(getCenterDialog()) {
					Composite parentComp = getDialogShell().getParent();

					if(parentComp == null) { // Center on primary monitor
						Monitor primary = display.getPrimaryMonitor();
						Rectangle bounds = primary.getClientArea();
						Rectangle rect = getDialogShell().getBounds();

						Point pos = new Point(0,0);
						pos.x = bounds.x + (bounds.width - rect.width) / 2;
						pos.y = bounds.y + (bounds.height - rect.height) / 2;

						getDialogShell().setBounds(pos.x, pos.y, rect.width, rect.height);
					}else {
						Rectangle pBounds = getDialogShell().getParent().getBounds();
						Rectangle pClientArea = getDialogShell().getParent().getClientArea();
						Rectangle rect = getDialogShell().getBounds();

						Point pos = new Point(0,0);
						pos.x = pBounds.x + pClientArea.x + (pClientArea.width - rect.width) / 2;
						pos.y = pBounds.y + pClientArea.y + (pClientArea.height - rect.height) / 2;
						if( pos.x < 0)
							pos.x = 0;
						
						if( pos.y < 0 )
							pos.y = 0 ;

						getDialogShell().setBounds(pos.x, pos.y, rect.width, rect.height);
					}
				}

				getDialogShell().open();

                if(getUseBeep()) {
					display.beep();
				}
				
				if(tailJob != null) {
					// Deferred until the event loop below starts dispatching, so it runs after the
					// shell is shown.
					display.asyncExec(tailJob);
				}

				if(_doLoop) {
					Guilog.out_println(prefixStr + "_doLoop==true.");
					// This nested event loop blocks the caller while keeping the UI responsive,
					// until the shell is disposed.
					while (!getDialogShell().isDisposed()) {
						if (!display.readAndDispatch()) {
							display.sleep();
						}
					}
					Guilog.out_println(prefixStr + "_doLoop==true; exited event loop. check for _doShutdown");
					if(_doShutdown) {
						runShutdownJobs();
						throw(new ThreadBailoutException(prefixStr + "GUI Thread throwing ThreadBailoutException"));
					}
				}

			}else {
				Guilog.out_println(prefixStr + "getDialogShell() == null;");
			} 
		}
		Guilog.out_println(prefixStr + "EXIT");
	}
	
	/**
	 * The event is ignored here and the call goes to the no-argument form that subclasses
	 * implement.
	 */
	public void cancelSelected(ShellEvent event) { 
		cancelSelected();
	}
	
	public abstract void cancelSelected();
	
	/**
	 * The flag is set before dispose so that open sees it when its loop ends. _jobLoop is cleared
	 * first, so the dispose listener finds null and skips terminating; the loop is then terminated
	 * directly afterwards.
	 */
	public synchronized void closeAndShutdownThread() {
		final String prefixStr = _classStr + "::closeAndShutdownThread:: ";
		Guilog.out_println(prefixStr + "ENTER");
		JobLoop theJobLoop = getJobLoop();
		
		if( theJobLoop != null ) {
			_jobLoop = null;
			_doShutdown = true;
			getDialogShell().dispose();
			theJobLoop.terminateIt();
		}else {
			_doShutdown = true;
			getDialogShell().dispose();
		}
		
		Guilog.out_println(prefixStr + "EXIT");
	}
	
	/**
	 * An exception from one job skips the remaining jobs and replaces the ThreadBailoutException
	 * that open would otherwise throw.
	 */
	private void runShutdownJobs() {
		for(Runnable elem : _shutdownJobs ) {
			elem.run();
		}
	}
		
}
