package mainShell;

import commits.CommitPrgChanges;
import dialogues.ImportProfilesDialog;
import dialogues.ImportWorkFolderDialog;
import dialogues.ReadmeFirstDialog;
import dialogues.UpdatesAndNewsDialog;
import dialogues.YesNoDialog;
import fileManagers.HistoryFileManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import miraTro.CreateFixedFontDatabase;
import miraTro.Guilog;
import miraTro.LaunchWithProgress;
import miraTro.StackTrace;
import run.BuildUserProfiles;
import run.FileService;
import run.InfoWidget;
import run.Install;
import run.RefreshBusyFlag;
import run.StatusWidget;
import run.TroubleWidget;
import run.VerifyWorkFolderCredentials;

import screens.LicenseScreen;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

public class MainGui
{
    public static Display display;
    public final Shell shell  ;

    /**
     * Cleared when an import into a new work folder completes; the value is then passed to
     * BuildUserProfiles.build.
     */
    public static boolean newWorkFolder;

    public static Thread  busyThread    ;
    public static String  projectDir    ;
    public static boolean IMU_Verified  = false;

    public static Logger outLog ;

    private static RefreshBusyFlag _refreshBusyFlag ;

    /**
     * Stays true unless BuildUserProfiles reports the folder as missing.
     */
    private static boolean       userProfiles_existed    = true;
    private static boolean       userJesFolders_existed  = true;

    public static void main(String[] args)
    {
        // The display is created and handed to the shared widgets before any dialog can open.
        display = new Display();
        TroubleWidget.setDisplay(display);
        StatusWidget.setDisplay (display);
        InfoWidget  .setDisplay (display);
        SysErrDialog.setDisplay (display);
        File _logging_on = new File(Install.getLoggingOn());
        System.err.println("MainGui::main:: _logging_on.exists()=" + _logging_on.exists());
        System.err.println("MainGui::main:: Install.getLoggingOn()=" + Install.getLoggingOn());
        Guilog.print = _logging_on.exists();
        // Until the license marker exists, the readme is shown first. Anything other than Continue
        // ends the program before a work folder is chosen.
        if( ! Install.productLicenseAccept.exists() )
          { ReadmeFirstDialog readme = new ReadmeFirstDialog( display, null, SWT.SHELL_TRIM);
            readme.open();
            if( ! readme.hitContinue() )
              { return; }
          }

        if( ! Install.productUpdatesAndNewsFlag.exists() )
          { UpdatesAndNewsDialog updateAndNews = new UpdatesAndNewsDialog( display, null, SWT.SHELL_TRIM);
    	    updateAndNews.open(Install.productUpdatesAndNewsV31);
    	    if( updateAndNews.hit_exit() ) {
    		  return;
    	    }
          }

        System.err.println("MainGui::main:: past product License");

        projectDir = getWorkFolder(args);  // The initial computation and verification of the Workfolder.

        // If getWorkFolder returned null, the user cancelled. Assume they want to exit.
        if (projectDir == null) {
          TroubleWidget.open("MainGui: 'Cancel' issued. Process terminated.");
          return;
        }
        System.err.println("MainGui::main:: projectDir=" + projectDir);
        Install.projectFolder  =  projectDir;

        Guilog.out_println("MainGui::main:: testing Guilog");
        // Recreated after Install.projectFolder is assigned. The marker is checked again before
        // the license screen.
        _logging_on = new File(Install.getLoggingOn());

        archiveNonEclipseLog();
        setEclipseLog();
        listEvariables();
        Guilog.out_println("System.getProperty(user.home)="+System.getProperty("user.home"));
        Guilog.out_println(" System.getProperty(user.dir)="+System.getProperty("user.dir"));
        Guilog.out_println("                   projectDir="+projectDir);
        Guilog.out_println("         Install.getLogFile()="+Install.getLogFile());
        Guilog.out_flush();

        // If the debugging logger is not initialized yet, archive the prior
        // editor debug log and start a new one.
        if (Logger.getLockObj() == null) {
           String logFilename = Install.getEditor_debugLog();
           File editorLog = null;
             editorLog = new File(logFilename);
           // The prior editor log is archived before the FileOutputStream below is opened, because
           // opening that stream truncates the existing file.
           try {
             CommitPrgChanges commit = new CommitPrgChanges();
             if (editorLog.exists()) {
               commit.archiveSource(null, null, editorLog); }}
           catch (IOException ex) {
               SysErrDialog eDialog = new SysErrDialog(ex);
               eDialog.open("The archive of the editor log file could not be created."); }
           BufferedOutputStream bos = null;
           try {
             // If the log file cannot be opened, Logger writes to standard output instead.
             // editorLog is still passed to initStaticMembers either way.
             bos = new BufferedOutputStream(new FileOutputStream(editorLog)); }
           catch (FileNotFoundException ex) {
             bos = new BufferedOutputStream(System.out); }
           boolean autoFlush = true;
           PrintWriter pw = new PrintWriter(bos, autoFlush);
           boolean doit = true;
           boolean useGuilog = false;
           int logLevel     = 5;
           int currLogLevel = 5;
           Logger.initStaticMembers(logLevel, doit, pw, editorLog);
           Logger.setTrimLog(true);
        }

        outLog  = new Logger("MainGui");
        outLog.println("MainGui::main:: initialized Logger -- First println()");
        outLog.println("MainGui::main:: obtained the following values:");
        outLog.println("System.getProperty(user.home)="+System.getProperty("user.home"));
        outLog.println(" System.getProperty(user.dir)="+System.getProperty("user.dir"));
        outLog.println("                   projectDir="+projectDir);
        outLog.println("         Install.getLogFile()="+Install.getLogFile());
        outLog.flush();

        // Set up the directories and files used by the application.
        Install.setCodeSetTables      ();
        Install.setRunFolderDir       ();
        Install.setEztDCLgensDir      ();
        Install.setEztMacrosDir       ();
        Install.setEztSourceDir       ();
        Install.setDrlSourceDir       ();
        Install.setRmuSourceDir       ();
        Install.setHistoryDir         ();
        Install.setRemoteDir          ();
        Install.setUserPreferencesNew();
        Install.setUserLogViewerNew   ();
        Install.setUserPengiEditorNew ();
        Install.setUserTextEditorNew  ();
        Install.setUserJesTabTreeNew  ();
        Install.setUserMainshellTreeNew();
        Install.setTempDir            ();
        Install.setTempPrint          ();
        Install.setTempxmlDir         ();
        Install.setTempSearchString   ();
        Install.setTempSearchReplace  ();
        Install.setTempSearchFiles    ();
        Install.setTempSearchDates    ();
        Install.setTempRMDReports     ();
        Install.setTempCompare        ();
        Install.setOpenDirsList       ();
        Install.setRemoteDirList      ();
        Install.setPenguiBusyFlag     ();
        Install.setSearchSaveFile     ();
        Install.setTempNewTab         ();
        Install.setMainTreeExpandedInfoFile();
        Install.setWarmStartFile      ();

        // Only the presence of these preference files matters; their content is not read. They
        // depend on setUserPreferencesNew having run above.
        File pulldownAll = new File(Install.userPreferencesNew +
                 File.separator + Install.mainshellTreePulldownAll);
        if(pulldownAll.exists())
           {  Install.setAllWidgetsFlag(true);  }

        File panelNavigation = new File(Install.userPreferencesNew +
                 File.separator + Install.editorExitOptionFile);
        if(panelNavigation.exists())
           {  Install.setEditorExitOption(true); }

        // probe the workFolder
        if (newWorkFolder || new File(projectDir).listFiles().length == 0){
          // If not an existing workbench but creating a new workspace, offer the option to import a WorkFolder
          String msg = "\nNew WorkFolder can be constructed from an existing IBM Migration Utility Explorer WorkFolder." +
            "\n\nWould you like to import an existing WorkFolder now?\n\n" +
            "Select 'YES' to do the import, 'NO' to bypass the import.\n\n" +
            "If you never used IBM Migration Utility Explorer before, select 'No' to skip this action.";

          int style = SWT.SHELL_TRIM ;
          String title = "Action required";
          boolean centerDialog = true;
          boolean addHelpButton = true;
          YesNoDialog dialog = new YesNoDialog(display, null, style,
              title, msg, "  &Yes  ", "  &No   ",
              centerDialog, addHelpButton, 8);

          dialog.setAddHelpButton(true);
          dialog.setHelpFile("ImportWorkFolderYesNo.html");
          dialog.open();

          if( dialog.getHitYes() ) {
            ImportWorkFolderDialog importFolder =
              new ImportWorkFolderDialog( null, SWT.SHELL_TRIM);
            importFolder.open(false);
            // A completed import clears newWorkFolder. That skips verifyWorkFolder, and false is
            // then passed to buildProfiles.build.
            if( ! importFolder.getCancel() )
              { newWorkFolder  = false;
              }
          }
        }
        // ----------------------------------------------
        if (newWorkFolder) {
          // Verification runs only for a new work folder that was not filled by an import.
          verifyWorkFolder(projectDir);
        }

        // ---------- -----------------
        //  Verify the work folder credentials
        if( ! VerifyWorkFolderCredentials.verify(projectDir)) {
          return; }

        // Printing is forced on while profiles are built and the import dialogs run. It is reset
        // from the logging-on marker before the license check.
        Guilog.print = true;
        BuildUserProfiles buildProfiles = new BuildUserProfiles();
        if( ! buildProfiles.build(newWorkFolder) ) {
          return;
        }
        if( (! buildProfiles.userProfiles_existed) ||
          (! buildProfiles.userJesFolders_existed) )
        {
          // These statics record which folders were missing. Both stay true when nothing was
          // missing.
          userProfiles_existed    = buildProfiles.userProfiles_existed;
          userJesFolders_existed  = buildProfiles.userJesFolders_existed;

          // Now post a Yes/No dialog giving the user a choice to import or not
          // import a UserProfiles folder and/or a UserJesFolders folder.
          String msg = "\nUserProfiles and UserJesFolders can be imported" +
              " from an existing IBM Migration Utility Explorer Version 3.1 home directory." +
              "\n\nWould you like to import these folders now?\n\n" +

              "Select 'YES' to do the import, 'NO' to bypass the import.\n\n" +
              "If you never used IBM Migration Utility Explorer before, select 'No' to skip this action.";

          int style = SWT.SHELL_TRIM ;
          String  title             = "Action required";
          boolean centerDialog   = true;
          boolean addHelpButton = true;

          YesNoDialog dialog = new YesNoDialog(display, null, style,
              title, msg, "  &Yes  ", "  &No   ",
              centerDialog, addHelpButton, 8);

          dialog.setAddHelpButton(true);
          dialog.setHelpFile("ImportProfilesYesNo.html");

          dialog.open();

          if( dialog.getHitYes() ) {
            ImportProfilesDialog importDialog =
                new ImportProfilesDialog( new Shell(display, SWT.SHELL_TRIM),SWT.SHELL_TRIM,"Import User Profiles and Jes Directories Dialog");
            // Merging is requested only for the folders that BuildUserProfiles reported as
            // missing.
            importDialog.setMergeJesFolders   (! buildProfiles.userJesFolders_existed);
            importDialog.setMergeUserProfiles (! buildProfiles.userProfiles_existed  );
            importDialog.open( "Import",  "Skip", true);
          }
        }

        Install.setArchiveRetainDefault();

        // Load the stored limits from the files in the history directory.
        HistoryFileManager historyManager = new HistoryFileManager();

        // Create the history directory if it does not exist.
        Install.createPath(new File(Install.historyDir.toString()));

        String logSizeCurrentLimit = Install.historyDir.toString() +
        File.separator + Install.logFileSizeCurrentLimit;

        outLog.println("logSizeCurrentLimit="+logSizeCurrentLimit);
        outLog.flush();

        String[] limitArray = historyManager.loadFileStringArray(
              new Shell(display, SWT.SHELL_TRIM), logSizeCurrentLimit, false, false);
        if( limitArray.length > 0 ) {
          // Only the first line of the file is used. A non-numeric value throws
          // NumberFormatException and ends startup, while an empty array keeps the current limit.
          Integer Int = new Integer(limitArray[0]);
          Install.LogFileSizeLimit = Int.intValue();
          outLog.println("Install.LogFileSizeLimit="+Install.LogFileSizeLimit);
          outLog.flush();
        }

        // filename = archiveCurrentLimit
        String archiveCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.archiveCurrentLimit;
        String[] currArray = historyManager.loadFileStringArray(
              new Shell(display, SWT.SHELL_TRIM), archiveCurrentLimit, false, false);
        if( currArray.length > 0 ) {
          Integer Int = new Integer(currArray[0]);
          Install.historyEntriesLimit = Int.intValue();
        }

        // filename = archiveFileCurrentLimit
        String archiveFileCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.archiveFileCurrentLimit;
        String[] fileArray = historyManager.loadFileStringArray(
              new Shell(display, SWT.SHELL_TRIM), archiveFileCurrentLimit, false, false);
        if( fileArray.length > 0 ) {
          Integer Int = new Integer(fileArray[0]);
          Install.archiveFileLimit = Int.intValue();
        }

        // filename = tabCurrentLimit
        String tabCurrentLimit = Install.historyDir.toString() +
           File.separator + Install.tabCurrentLimit;
        String[] tabArray = historyManager.loadFileStringArray(
              new Shell(display, SWT.SHELL_TRIM), tabCurrentLimit, false, false);
        // Rebuilds the indent string from the stored count. For example, a stored 4 gives four
        // spaces.
        if( tabArray.length > 0 ) {
          Integer Int = new Integer(tabArray[0]);
          Install.tabNumberSpaces = Int.intValue();
          Install.tabSpaces = "";
          for( int i=0; i< Install.tabNumberSpaces.intValue(); i++ ) {
            Install.tabSpaces += " ";
          }
        }

        System.err.println("MainGui::main:: second _logging_on.exists()=" + _logging_on.exists());
        System.err.println("MainGui::main:: Install.getLoggingOn()=" + Install.getLoggingOn());
        Guilog.print = _logging_on.exists();
        // ----------------------------------------------
        IMU_Verified = false;
        // The same marker gated the readme at startup. Acceptance is recorded by creating the
        // marker as a directory, and the finally disposes the license shell on both the accept and
        // reject paths.
        if( ! Install.productLicenseAccept.exists()) {
          Shell licenseShell = null;
          try {
            licenseShell =
              new Shell(display, SWT.SHELL_TRIM);
            String product  = "IBM Migration Utility Explorer Version 3.1(64bit)";
            LicenseScreen license =
              new LicenseScreen( licenseShell
                               , SWT.APPLICATION_MODAL
                               , product+" License Accepatance Screen");
            boolean accepted = license.open(Install.productLicenseEn.toString());
            if( accepted ) {
              Install.productLicenseAccept.mkdir();
            }
            else {
              TroubleWidget.open("License terms not accepted.\n\nLaunch terminated.");
              return;
            }
          }
          finally {
            if (licenseShell !=null ) {
              licenseShell.dispose();
            }
          }
        }

        String tempDir = Install.tempDir.toString();
        File newdir = new File (tempDir);
        if (!newdir.exists()){
          newdir.mkdirs();
        }

        // Check for an active busy flag; one younger than 35 seconds is treated as active.
        File newflag = new File(Install.penguiBusyFlag);
        if (newflag.exists()) {
          long          filetime_inmilliseconds = newflag.lastModified();
          long          systime_inmilliseconds  = System.currentTimeMillis();
          // Age of the busy flag in whole seconds. For example, a flag last modified 20500 ms ago
          // gives 20.
          long          test_time               = (systime_inmilliseconds - filetime_inmilliseconds) / 1000 ;

          Guilog.out_println ("MainGui: busyFlag file=: " + Install.penguiBusyFlag);

          String msg = "IBM Migration Utility Explorer Version 3.1(64bit)" +
            "\n\nWork Folder: "+Install.projectFolder +
            "\n\nBusy File: "+Install.penguiBusyFlag +
            "\n\n" +
            "is active, click OK to exit.";

          // A flag younger than 35 seconds means another run holds this work folder, so launch
          // stops. An older flag is taken as left behind by an ended run and is deleted.
          if (test_time < 35){
            TroubleWidget.open(msg +
              "\n\n" + "(If sytem abnormally terminated, you may try againg in 30 seconds)");
            return;
          } else {
            newflag.delete();
          }
        }

        if( ! MainGui.loadUTF16() ) {
          return; }

        // The refresh thread starts only after the age check above and after any deletion of a
        // stale flag.
        _refreshBusyFlag = new RefreshBusyFlag();
        busyThread = new Thread(_refreshBusyFlag);
        busyThread.start();

        // Clean up the temporary XML directory.
        FileService.recursiveDeleteDirs(Install.tempxmlDir);

        // An empty open-directories list is created when absent. A failure to create it aborts
        // startup with a RuntimeException.
        File newfile = new File(Install.openDirsList.toString());
        if (!newfile.exists()){
          try {
            PrintStream pw1 = new PrintStream(
                  new File(newfile.toString()));
            pw1.close();
          }


          catch (IOException ee) {
            ee.printStackTrace();
            throw new RuntimeException ("An unrecoverable error has occurred.",ee);
          }
        }

        MainGui obj = null;
        Shell shell = null;
        try {
          shell = new Shell(display, SWT.SHELL_TRIM);
          obj =  new MainGui(shell);
        }
        catch (RuntimeException ex) {
          Guilog.out_println("MainGui::RuntimeException in constructor: ENTER");
          String msg = "MainGui:: RuntimeException caught" +
              System.lineSeparator() + System.lineSeparator();
          Guilog.out_println("MainGui: caught RuntimeException");
          Guilog.out_println(StackTrace.toString(ex));
          SysErrDialog eDialog = new SysErrDialog(ex);
          eDialog.open(msg);
          closeBusyFlag();
          stopNotifiers();
          MainGui.endJobLoop(Install.jobLoop);
          MainGui.endJobLoop(Install.jobLoop2);
          MainGui.endJobLoop(Install.jobLoopSearch);

          class EventsDone {
            public boolean flag = false;
          }
          final EventsDone eventsDone  = new EventsDone();

          if (shell != null) {
            shell.dispose();
            // The runnable is queued behind any events already pending after the shell is
            // disposed. The loop dispatches until it has run, so that queued work is drained
            // before display.close(). wake() makes a blocked display.sleep() return.
            display.asyncExec(new Runnable() {
            public void run() {
              eventsDone.flag = true;
              display.wake();
            }});
            while (!eventsDone.flag) {
              if (!display.readAndDispatch()) {
                display.sleep(); }
            }
          }
          try {
            display.close();
            Guilog.out_println("MainGui:: finished display.close()");
            Guilog.out_flush();
          }
          catch (SWTException except) {
            Guilog.out_println("MainGui::caught SWTException on display.dispose(): "+ except.getMessage());
          }
          Guilog.out_println("MainGui::RuntimeException in constructor: EXIT");
          Guilog.out_flush();
        }
        if(obj != null) {
           obj.runLoop ();
        }
        // This line is reached after runLoop returns and also after the constructor-failure
        // cleanup, so the warm start file is written on both paths.
        Install.createFile(Install.warmStartFile.toString());
        Guilog.out_println("MainGui: final exit; Call System.exit(0) next");
        // System.exit also ends busyThread. As a non-daemon thread, it would otherwise keep the
        // JVM alive while still running.
        System.exit(0);
    }


    /**
     * Ensures fonts-scaled.dat exists in prefsDir and in the log viewer and text editor preference
     * folders.
     */
    public  void createFixedFontsDatabase( final String prefsDir)
    {
        // Main font database for the applications (for persistence)
        String outFileName = prefsDir+File.separator+"fonts-scaled.dat";
        // createPath is given the file name, and existence is then checked again. The database is
        // generated only when the file is still absent.
        if (!(new File(outFileName)).exists()) {
          Install.createPath(new File(outFileName));
        }
        File file = new File(outFileName);
        if (!file.exists()) {
          String warning = "Generating fixed fonts database file, please wait.";
          Runnable job  =
            new Runnable () {
              public void run() {
                try {
                  Thread.sleep(500);
                } catch (InterruptedException e) {}
                CreateFixedFontDatabase cffd = new CreateFixedFontDatabase(display, shell);
                boolean scaled = true;
                cffd.createDatabase(prefsDir+File.separator+"fonts-scaled.dat", scaled);
              }
          };
          boolean displayYieldTime = true;
          // The font build runs as a job under a modal progress dialog.
          LaunchWithProgress launcher = new LaunchWithProgress(getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
              warning, job, 500L, displayYieldTime, null);
          launcher.run();
        }

        // Copy the database into the log viewer and text editor preference folders.
        String prefsLogV = Install.userLogViewerNew.toString();
        if (!(new File(prefsLogV +File.separator+"fonts-scaled.dat")).exists()) {
          // As at 475, createPath is given a file name inside the target folder.
          Install.createPath(new File(prefsLogV + File.separator+"Dummy"));
          FileService.copyFile(
             new File(prefsDir+File.separator+"fonts-scaled.dat"),
             new File(prefsLogV+File.separator+"fonts-scaled.dat") );
        }


        String prefsTextEditor = Install.userTextEditorNew.toString();
        if (!(new File(prefsTextEditor +File.separator+"fonts-scaled.dat")).exists()) {
          Install.createPath(new File(prefsTextEditor + File.separator+"Dummy"));
          FileService.copyFile(
             new File(prefsDir+File.separator+"fonts-scaled.dat"),
             new File(prefsTextEditor+File.separator+"fonts-scaled.dat") );
        }
    }


}
