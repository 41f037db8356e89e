package mainShell;

import commits.CommitPrgChanges;

import torveVia.JobLoop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;

import logos.LoadLogoImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.LoggingErrorNotifier;
import miraTro.StackTrace;
import run.FileService;
import run.Install;
import run.TroubleWidget;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

public class MainGui {

public static Display display;

public static String projectDir;
public static boolean newWorkFolder;

static public PrintStream _logPrStream = null;
static public LoggingErrorNotifier _guilogNotifier;
static public LoggingErrorNotifier _loggerNotifier;

/**
 * Copies the installed source tree into the work folder (creating it if needed) before the other
 * directories are checked, then deletes the demo libraries only once the work area exists.
 */
public static void verifyWorkFolder(String workDirName) {
	File projectFolder = new File(workDirName);
	if(!projectFolder.exists()) projectFolder.mkdirs();
	FileService.recursiveCopyDirs(Install.sourceBaseDir,projectFolder);

	//Make sure other system is existing
	if (!Install.eztDCLgensDir.exists()) Install.eztDCLgensDir.mkdirs();
	if (!Install.eztMacrosDir.exists()) Install.eztMacrosDir.mkdirs();
	if (!Install.eztSourceDir.exists()) Install.eztSourceDir.mkdirs();
	if (!Install.drlSourceDir.exists()) Install.drlSourceDir.mkdirs();
	if (!Install.rmuSourceDir.exists()) Install.rmuSourceDir.mkdirs();
	File toImages = new File(Install.rmuSourceDir+File.separator+"images");
	toImages.mkdirs();
	File fromImages = new File(Install.imagesDir.getPath()+File.separator+"RMUImages");
	FileService.recursiveCopyDirs(fromImages,toImages);
	if (!Install.remoteDir.exists()) Install.remoteDir.mkdirs();
	if (!Install.runFolder.exists()) Install.runFolder.mkdirs();

	if (!Install.historyDir.exists()) Install.historyDir.mkdirs();

	// make sure history set to new work folder
	String[] old_string = new String[] {"%home%/WorkFolder/", "%home%\\WorkFolder\\"};
	String new_temp = Install.setToPercentHome(projectFolder.toString() + File.separator);
	String[] new_string = new String[] {new_temp, new_temp};
	// Rewrites every history file in place so saved paths point at this work folder, not the
	// default one.
	FileService.recursiveReplaceString(Install.historyDir,old_string,new_string);
	
	//now delete demo work as we now have work area
	deleteDemoSystem();
	
}


public static void deleteDemoSystem(){
	// remove the demo depository from starting point
	File demoDCLGEN = new File(Install.getDemoDCLGENlib());
	File demoJCL = new File(Install.getDemoJCLlib());
	File demoMACROS = new File(Install.getDemoMACORSlib());
	File demoPROCS = new File(Install.getDemoPROCSlib());
	File demoUTILITY = new File(Install.getDemoUTILITYlib());
	
	//delete all at once
	FileService.recursiveDeleteDirs(demoDCLGEN);
	FileService.recursiveDeleteDirs(demoJCL);
	FileService.recursiveDeleteDirs(demoMACROS);
	FileService.recursiveDeleteDirs(demoPROCS);
	FileService.recursiveDeleteDirs(demoUTILITY);
}

private static void showLicense(Display display) {
	/* BROWSER
	 * Place a browser widget in a top-level shell to view the license HTML page.
	 */
	Shell shell = new Shell(display);
	// Blocks the caller until the user closes the license shell.
	shell.setText("Sample Porting Workbench Version 3.1(64bit) License Agreement Screen");
	Image image = new Image(display, Install.imagesDir.getPath()+File.separator+"logo_mainshell_icon_64.bmp");
	shell.setImage(image);
	shell.setLayout(new FillLayout());
	Browser browser;
	try {
		browser = new Browser(shell, SWT.NONE);
	} catch (SWTError e) {
		Guilog.out_println ("MainGui: Could not instantiate Browser: " + e.getMessage());
		
		
		display.dispose();
		return;
	}

	browser.setUrl(Install.productLicenseEn.toString());

	shell.open();
	
    // Local event loop; it returns only after the license shell is disposed.
    while (!shell.isDisposed()) {
        if (!display.readAndDispatch())
             display.sleep();
      }

}




/**
 * redirect stdout/stderr to the log file unless Install.eclipseMessagesOn exists
 */
public static boolean setEclipseLog()
{
	// Checking running in IDE
	File _eclipse_on = new File(System.getProperty("user.dir")+File.separator+Install.eclipseMessagesOn);
	if (!_eclipse_on.exists()) {

		if (!new File(Install.projectFolder).exists()) new File(Install.projectFolder).mkdirs();
		String log_file = Install.getLogFile();
		try {
			// If the log cannot be opened, the user is shown a dialog and startup is aborted with
			// a RuntimeException.
			_logPrStream = new PrintStream(new File(log_file));
			// note, these should no longer be used in the main shell
			// use Guilog.out_println here after the guilog.activate and other guilog
			// method calls
			System.setOut(_logPrStream);
			System.setErr(_logPrStream);

			Guilog.setInitialized(true);

		}
		catch(FileNotFoundException ee ) {
			ee.printStackTrace();
			System.err.println(ee.getMessage());
			TroubleWidget.open ("MainGui - cannot create log,  file="+log_file);
			throw new RuntimeException("An unrecoverable error has occurred.", ee);
		}

	}
	else {
		// from IDE, do not redirect logs
	   return true;
	}

	return false;
}

/**
 * if running from (jar) deliverable, add the log to the
 * deliverable repository
 */
public static boolean archiveNonEclipseLog()
{
	// Checking running in IDE
	File _eclipse_on = new File(System.getProperty("user.dir")+File.separator+Install.eclipseMessagesOn);
System.err.println("MainGui::archiveNonEclipseLog:: _eclipse_on.exists()="+_eclipse_on.exists());
	if (!_eclipse_on.exists()) {

		// Read the log and add to the repository
		File _tempLog = new File(Install.getLogFile()); 
System.err.println("MainGui::archiveNonEclipseLog:: _tempLog="+_tempLog);
		// A missing log is only created empty; archiving happens on a later call once the file
		// exists.
		if (_tempLog.exists() != true) {
		    Install.createFile(_tempLog);	
		}

        else { 
			CommitPrgChanges commit = new CommitPrgChanges ();
			String tempLogName = Install.inputfileName(_tempLog.toString());
			tempLogName = Install.inputfileDropExt(tempLogName);
			tempLogName = tempLogName+ "_" + "archive"; 
			try {
System.err.println("MainGui::archiveNonEclipseLog:: call archiveSource(null, null, _tempLog)");
				commit.archiveSource(null, null, _tempLog);
			} catch (IOException ex) {
				String emsg =
						"MainGui::archiveNonEclipseLog:: IOException Caught"+System.lineSeparator()+
					    System.lineSeparator();
			
				SysErrDialog eDialog = new SysErrDialog (ex);
				eDialog.open(emsg);
				Guilog.out_println (eDialog.getMessage());
			}

	    } // end else file exists
	}
	else {
		// from IDE, no need archive
	    return true;
	}

	return false;
}


/**
 * Starts one notifier per logging facility, each firing every 15000 ms. Each reports its
 * facility's first error once, then stops itself.
 */
public synchronized void startNotifiers () 
{
	Guilog.out_println("MainGui::startNotifiers:: ENTER");	
    Runnable job1 = new Runnable () {
    	
    	private boolean _checkForError = true;
    	
		@Override
		public void run() {
			
			// The flag guarantees a single dialog even if the notifier fires again before
			// stopNotifier takes effect.
			if (_checkForError && Guilog.getError()) {
				_checkForError = false;
				final String msg = Guilog.getErrorMsg();
				// The notifier runs on its own thread, so the dialog must be built on the UI
				// thread; syncExec waits until the user closes it.
				MainGui.display.syncExec(new Runnable () {

					@Override
					public void run() {
						final SysErrDialog sysErrDialog = new SysErrDialog(
								MainGui.this.getShell(), 67680,
								"Sample Porting Workbench Problem (Guilog)", null, null,
							System.err);

						sysErrDialog.open(
								"The Sample Porting Workbench logging facility (Guilog)" +
								" has been shut down due to a problem." + System.lineSeparator() +
								System.lineSeparator() +
								
								"You may continue to work, but no errors will be reported to" +
								" the log file for this session." + System.lineSeparator() +
								System.lineSeparator() +
								
								"The problem report follows:" + 
								System.lineSeparator() +
								System.lineSeparator() +

								msg
								);
						
					}
					
				});
				
				// mark as complete
				_guilogNotifier.stopNotifier();
				
			}
		}
    	
    };
    
    // 15-second fire time
    _guilogNotifier = new LoggingErrorNotifier (job1, 15000);
    _guilogNotifier.start();
    
    // job 2
    Runnable job2 = new Runnable () {
    	
    	private boolean _checkForError = true;
    	
		@Override
		public void run() {
			
			if (_checkForError && Logger.getError()) {
				_checkForError = false;
				final String msg = Logger.getErrorMsg();
				MainGui.display.syncExec(new Runnable () {

					@Override
					public void run() {
						final SysErrDialog sysErrDialog = new SysErrDialog(
								MainGui.this.getShell(), 67680,
								"Sample Porting Workbench Problem (Logger)", null, null,
							System.err);

						sysErrDialog.open(
								"The Sample Porting Workbench logging facility (Logger)" +
								" has been shut down due to a problem." + System.lineSeparator() +
								System.lineSeparator() +
								
								"You may continue to work, but no errors will be reported to" +
								" the log file for this session." + System.lineSeparator() +
								System.lineSeparator() +
								
								"The problem report follows:" + 
								System.lineSeparator() +
								System.lineSeparator() +

								msg
								);
						
					}
					
				});
				
				// mark as complete
				_loggerNotifier.stopNotifier();
				
			}
		}
    	
    };
    
    // 15-second fire time
    _loggerNotifier = new LoggingErrorNotifier (job2, 15000);
    _loggerNotifier.start();

    Guilog.out_println("MainGui::startNotifiers:: EXIT");
}

/**
 * stops the logging error notifiers and waits for them to end
 */
public static synchronized void stopNotifiers()
{
	Guilog.out_println("MainGui::stopNotifiers:: ENTER");
    // Either notifier may never have been started, or may have already stopped itself after
    // reporting.
    if (_guilogNotifier != null && _guilogNotifier.isAlive()) {
System.err.println("MainGui::stopNotifiers:: calling _guilogNotifier.stopNotifier()");
		_guilogNotifier.stopNotifier();
System.err.println("MainGui::stopNotifiers:: calling _guilogNotifier.join()");
		try {
			// An interrupt is swallowed, so this can return before the notifier thread has
			// actually ended.
			_guilogNotifier.join();
		} 
		catch(@SuppressWarnings("unused") InterruptedException x) {}
    }
    if (_loggerNotifier != null && _loggerNotifier.isAlive()) {
System.err.println("MainGui::stopNotifiers:: calling _loggerNotifier.stopNotifier()");
		_loggerNotifier.stopNotifier();
System.err.println("MainGui::stopNotifiers:: calling _loggerNotifier.join()");
		try {
			_loggerNotifier.join();
		}
		catch(@SuppressWarnings("unused") InterruptedException x) {}
    }
    Guilog.out_println("MainGui::stopNotifiers:: EXIT");
}

public static void listEvariables( ){
	Map<String, String> envMap = System.getenv();
	Date current_date = new Date();
	System.out.println("\nSample Porting Workbench Version 3.1(64bit) started: Date="+current_date.toString()+"\n");
	System.out.println("--------------Envoronment variables ---------------------------------");
    for (String envName : envMap.keySet()) {
        System.out.format("%s=%s%n", envName, envMap.get(envName));
    }
    System.out.println("System encoding: "+System.getProperty("file.encoding", "UTF-8"));
    System.out.println("Java encoding: "+Charset.defaultCharset());
    System.out.println("---------------------- End -----------------------------------------");
    // Log readers search for this exact text, so keep it unchanged.
    System.out.println("%end-environment"); // marker to assist in locating environment info in message logs
    System.out.println(" ");
}

/**
 * Must be called on the Display thread. The logo dialog runs on a separate thread while this
 * thread keeps the event loop running; returns whatever folder that dialog produced.
 */
public static String getWorkFolder(final String[] args) {
	
	String prefixStr = "MainGui::getWorkFolder:: ";

	System.err.println(prefixStr + "ENTER");

	/**
	 * Loop GUI code - runs GUI to get work folder from user
	 */
	class Job implements Runnable {

	    /**
	     * Volatile because it is written by the launcher thread and polled by the event-loop
	     * thread.
	     */
	    public volatile boolean runLoop = true;
	    public Job() { }
	    
	    /**
		 * GUI opens and waits for it to finish, then clears runLoop
		 * and wakes the display so the main Gui can load after the
		 * work folder is set
		 */

		@Override
		public void run() {

			LoadLogoImage logo = new LoadLogoImage();
			projectDir = logo.open(args);  // Blocks until our shell is disposed
			newWorkFolder = LoadLogoImage.newFolderFlag;
			System.err.println(prefixStr + "set runLoop to false");
			this.runLoop = false;
			System.err.println(prefixStr + "call display.wake()");
			// Without the wake, display.sleep() could keep the loop blocked indefinitely after
			// runLoop is cleared.
			display.wake();
		}
	}

	Job job = new Job ();
	Thread launcher = new Thread (job);
	launcher.start();
	
	// pump the GUI event loop on this thread until runLoop has been cleared
	while(job.runLoop) {
        if (!display.readAndDispatch())
             display.sleep();
      }

	System.err.println(prefixStr + "EXIT");
	return MainGui.projectDir;
}

/**
 * Must run on the Display thread. After terminateIt, the loop keeps dispatching events because the
 * job may still need the UI thread to finish its current step; joining first could deadlock.
 */
private static void endJobLoop(final JobLoop jobLoopX ) {
	if (jobLoopX != null) {
		Guilog.out_println("MainGui::RuntimeException in constructor:: jobLoopX.getId()=="+jobLoopX.getIdStr());
		Guilog.out_println("MainGui::RuntimeException in constructor:: jobLoopX != null.");
        jobLoopX.terminateIt();
		Guilog.out_println("MainGui::RuntimeException in constructor:: called jobLoopX.terminateIt(); pump gui loop so that the current job can finish.");
		try {
			while (!jobLoopX.getCompleted()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			
			Guilog.out_println("before call to jobLoopX.join()");
			try {
				jobLoopX.join();
			}
			catch(@SuppressWarnings("unused") InterruptedException x){}
			Guilog.out_println("returned from jobLoopX.join()");
		} 
		catch (RuntimeException rex) {
			String emsg = 
					"MainGui::RuntimeException caught during gui event loop when terminating jobLoopX" 
						+
						System.lineSeparator() +
						System.lineSeparator() +
							StackTrace.toString(rex); 
			Guilog.out_println (emsg);
		}
	
	}
}

}  // end public class MainGui
