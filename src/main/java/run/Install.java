package run;

import codeSet.CodeSetTables;
import codeSet.FtpDefaultCodeset;
import codeSet.LocalDefaultCodeset;

import dialogues.ConnectDialogFTP;

import torveVia.JobLoop;

import fileManagers.CombineJclData;
import fileManagers.HistoryFileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import panels.MainPanelsDirector;
import panels.MainshellFilesPanel;

import miraTro.GuiLock;
import miraTro.Guilog;
import miraTro.OpSysInfo;
import miraTro.Pair;
import miraTro.StackTrace;

import runWithProgress.PasteFile;

public class Install
{
  private static final String _classStr = "Install";
  
  public static MainGui mainGui = null;
  
  public static final String productBits = "64";
  public static final String productType = "";
  public static final String productName = "IBM Migration Utility Explorer";

  public static final String productVersion_id = "Version 3.1";
  /**
   * productType is empty, so this yields "(64bit)"; productVersion below appends it to the version
   * id with no space between them, which gives "Version 3.1(64bit)".
   */
  public static final String productVersion_bits = "(" +productBits +
                                                   productType +"bit)";

  public static final String productVersion = productVersion_id + 
                                              productVersion_bits;

  public static String productHomeScreen = "";

  /**
   * Both installDir and homeDir read user.dir, the JVM's working directory when the class loads,
   * so they hold the same value, and every AppData, License, Documents and UserProfiles location
   * below depends on where the process was started.
   */
  public static final String installDir = System.getProperty("user.dir");
  public static final String homeDir = System.getProperty("user.dir");
  /**
   * Not final: it starts as the value of a system property, which is null when that property is
   * absent, and it can be reassigned; getters below read it at each call, whereas the set...
   * methods copy it into File fields only at the moment they run.
   */
  public static String   projectFolder = System.getProperty("?");
  public static String   eclipseMessagesOn = "~messages_eclipse_on";
  public static String   eclipseMessagesOff = "~messages_eclipse_off";
    
  public static String logFilename = "~javalog.txt";
  public static String   tempCloseDirList = "~tempCloseDirList.txt";
  /**
   * Rebuilt from projectFolder on each call from its own literal rather than from logFilename, so
   * changing that field does not move the path returned here.
   */
  public static String getLogFile () { return ( projectFolder +
                                                  File.separator + 
                                                  "~javalog.txt"); }
  
  /*
   * add tree view pulldown menu and tool item to select All widgets display.
   */
  public static String mainshellTreePulldownAll = "MainshellTreePulldownAll.txt";
  
  private static boolean allWidgetsFlag = false;
  public static void   setAllWidgetsFlag ( boolean s ) { allWidgetsFlag = s;}
  public static boolean getAllWidgetsFlag () { return allWidgetsFlag;}
  
  public static String  editorExitOptionFile = "EditorExitToMainshellFlag.txt";
  private static boolean editorExitOption = false;
  public static void setEditorExitOption ( boolean flag ) { editorExitOption = flag;}
  public static boolean getEditorExitOption () { return editorExitOption; }
    
  public static String jesFolder    = "#JesSpool";
  public static String jesFolderBase = "UserJesFolders";
  public static String jesSearchHistory = "JesCtabSearchHistory.txt";
  
  public static String getJesFolderBase() {
		  return homeDir + File.separator + jesFolderBase;
	  }

  /**
   * The old and new JES spool folders differ only in their root: the old one sits directly in the
   * project folder, the new one under homeDir/UserJesFolders, e.g. with homeDir /h the new folder
   * is /h/UserJesFolders/#JesSpool.
   */
  public static String getJesFolderOld() {
	  return  projectFolder + File.separator + jesFolder;
      }
  public static String getJesFolderNew() {
	  return  homeDir + File.separator + jesFolderBase + File.separator + jesFolder;
      }
  /**
   * Reads tempDir, so setTempDir must run first; with tempDir still null, string concatenation
   * turns it into the text null and the result is a relative path starting with null.
   */
  public static String getJesTempFolder() {
	  return  tempDir + File.separator + jesFolder;
    }
    
  public static String jesFolderCtabPath = "~#JesSpool";
  
  /**
   * A marker path in the project folder built from the ~#JesSpool name; it is only computed, never
   * created, here.
   */
  public static String getJesFlagPathNew () {
       String jesFlagPath = 
              projectFolder + File.separator + jesFolderCtabPath;
       return jesFlagPath;
  }
  
  /**
   * Puts the flag beside the spool path itself: /s/JOB1 gives /s/~JOB1.txt. If the path holds no
   * separator, inputPathDrop returns it unchanged, so JOB1 alone gives JOB1/~JOB1.txt inside a
   * folder of that name.
   */
  public static File getJesFlagFileOld( String path ) {
       // old way:  jesFolder/~<path>.txt
       String jesPath = inputPathDrop( path );
       String jesName = inputfileName( path );
       File jesFlagFile = new File ( jesPath + 
                                    File.separator +
                                    "~" + jesName + ".txt" );
       return jesFlagFile;
  }

  /**
   * Same ~name.txt form as the old flag, but the file always lands directly in projectFolder and
   * only the last path component is used, so /s/JOB1 and /t/JOB1 share one flag file.
   */
  public static File getJesFlagFileNew ( String path ) {
       inputPathDrop( path );
       String jesName = inputfileName( path );
       File jesFlagFile = new File ( projectFolder + File.separator +
                                    "~" + jesName + ".txt" );
       return jesFlagFile;
  }
  public static String jesJobsList = "@zOS_jes_queueu~.lst";
		  
  /**
   * Both logging marker paths are rebuilt from projectFolder on each call; no file is created or
   * tested here.
   */
  public static String getLoggingOn  () {
        return projectFolder + File.separator + 
        		"~messages_logging_on";
   }

  public static String getLoggingOff () {
     return projectFolder + File.separator + 
   		"~messages_logging_off";
  }

  /**
   * The editor and log-browser debug paths follow the same pattern: projectFolder plus a fixed
   * name, recomputed per call.
   */
  public static String getEditor_CTabLog () { 
	  return projectFolder + File.separator + 
             "editor_CTab~.lst";
  }
  public static String getEditor_debugLog () {
        return projectFolder + File.separator + 
               "~editor_debug.txt";
   }
  public static String getLogBrowser_debugLog () {
        return projectFolder + File.separator + 
               "~log_browser_debug.txt";
   }

  private static ConnectDialogFTP ftpDialog = null;
  
  private static Shell numberConversionShell = null;
  public static void setNumberConversionShell (Shell i_dialogShell) { numberConversionShell = i_dialogShell;}
  public static Shell getNumberConversionShell () { return numberConversionShell; }  

  /**
   * Declared volatile so a write from one thread is seen by reads on other threads without further
   * locking; it does not make read-then-write sequences atomic.
   */
  public static volatile boolean mainshellTree_on = false;

  /**
   * Public, and also written through setSwitchEditorItemMenu; both routes change the same shared
   * reference.
   */
  public static Menu editorSwitchItemsMenu = null;
  public static void setSwitchEditorItemMenu (Menu editorItemsMenu ) { editorSwitchItemsMenu = editorItemsMenu; }  

  public static int FTPsocketConnectTimeout = 90;
  
  private static Shell  document_shell = null;

  /**
   * Public with a getter but no setter, so it is assigned by writing the field directly.
   */
  public static MainshellFilesPanel mainFilesPanel = null;
  public static MainshellFilesPanel getMainFilesPanel() { return mainFilesPanel; } 

  public static String ftpSendLog = "#sendLog~.log";
  public static String ftpReceiveLog = "#receiveLog~.log";
 
  public static boolean  ftpOpenForVerify = false;  //are we opening for verify
  public static void     setFtpOpenForVerify(boolean flag) { ftpOpenForVerify = flag; }
  public static boolean  getFtpOpenForVerify() { return ftpOpenForVerify; }
   
  /**
   * Returns the folder path only; unlike getFtpRemoteUpdatesLog it does not create anything on
   * disk.
   */
  public static String getFtpRemoteUpdatesDir(){
	   String remoteupdatesDir = projectFolder + File.separator + "#remoteUpdates";
	   return remoteupdatesDir;
  }
  public static String getFtpRemoteUpdatesLog(){
	  String remoteupdates = projectFolder + File.separator + "#remoteUpdates" + File.separator + "remoteUpdatesLog~"  + ".log";
	  // createPath makes the missing folders above the log file, which includes #remoteUpdates,
	  // but never the log file itself, so whoever writes the log must create or open it.
	  createPath(new File(remoteupdates));
	   return remoteupdates;
  }
  
  public static FtpDefaultCodeset ftpDefaultCodeset = null;
  public static void setFtpDefaultCodeset ( FtpDefaultCodeset i_ftpDefaultCodeset ) {
      ftpDefaultCodeset = i_ftpDefaultCodeset;
  }
  public static FtpDefaultCodeset getFtpDefaultCodeset ( ){
      return ftpDefaultCodeset;
  }
  
  public static final String productLogoImage = new String
  (
			 "IBMImages" + File.separator + "IMUExplorer" + File.separator + "Splash_Screen_Licensed_Materials_Copyright_IMUEX.bmp"
  );
  
  public static final String productLogoMainshellImage = "logo_mainshell_icon_64.bmp";
  public static final String productWatercolorImageBlack = "image_watercolor_black.bmp";
  public static final String productWatercolorImageYellow = "image_watercolor_yellow.bmp";
  public static final String productLogoMiniImage = "logo_mini_icon_64.bmp";
  public static final String productEditorMiniImage = "editor_icon_64.bmp";
  public static final String productTransferStopImage = "transferStop_icon_64.bmp";
  public static final String productStopButtonImage = "stopButton_icon_64.bmp";
  public static final String productCaretImage = "caret_icon.bmp";
  public static final String productArrowUpImage = "arrow_up_icon.bmp";
  public static final String productArrowDownImage = "arrow_down_icon.bmp";
  public static final String keypadImage = "keypad_icon.bmp";
  public static final String jesIcon = "tree_jes_icon.png";
  public static final String folderIcon = "tree_folder_icon.png";
    
  public static boolean      initialLoad = false;
  public static boolean      finalExit = false;
  public static String       selectionPath = null;

  /**
   * These install-relative locations are computed once at class load from installDir and never
   * change, unlike the project-based File fields further down, which stay null until their setters
   * run.
   */
  public static final File sourceBaseDir =
                     new File ( installDir + File.separator + "AppData" +
                                 File.separator + "BaseFolder" );
  public static final File defaultsDir =
                          new File( installDir + File.separator +  "AppData" +
                                     File.separator + "Defaults" );
  public static final File defaultsLogViewer =
                          new File( installDir + File.separator +  "AppData" +
                                     File.separator + "Defaults" + File.separator + "LogViewer" );
  public static final File defaultsPengiEditor =
	                new File( installDir + File.separator +  "AppData" +
	                           File.separator + "Defaults" + File.separator + "PengiEditor" );
   
  
  public static final File ebcdicUTF16File =
          new File ( Install.installDir + File.separator + 
                         "AppData" + File.separator +
                          "Encoding" + File.separator + "ebcdic-UTF16.txt" );
  /**
   * Two 256-entry tables, one slot per byte value 0 to 255; each slot starts as null, and an index
   * outside that range throws ArrayIndexOutOfBoundsException.
   */
  public static Integer[] utf16_map_to_binary = new Integer[256];
  public static Integer[] binary_map_to_utf16 = new Integer[256];
  
  public static final File sfsycclmDir =
          new File( installDir + File.separator +  "AppData" +
                     File.separator + "v5r1m0.sfsycclm" );  
  public static final File sfsyeztcDir =
          new File( installDir + File.separator +  "AppData" +
                     File.separator + "v5r1m0.sfsyeztc" );  
  public static final File productDocument =
                          new File( installDir + File.separator +  "Documents" );
  public static final File productReadmeDocument =
      new File( installDir + File.separator +  "Documents" + File.separator +
                "#README_first.html" );
  public static final File productUpdatesAndNews =   // index.htm
          new File( installDir + File.separator +  "UpdatesAndNews" +
                     File.separator + "index.htm" );
  public static final File productUpdatesAndNewsV31 =
          new File( installDir + File.separator +  "UpdatesAndNews" +
                     File.separator + "IMU_Explorer_v3.1.0_updates.html" );
  public static final File productUpdatesAndNewsV31b =
          new File( installDir + File.separator +  "UpdatesAndNews" +
                     File.separator + "IMU_Explorer_v3.1.0_updates2.html" );
  public static final File productUpdatesAndNewsFlag =
          new File( installDir + File.separator +  "UpdatesAndNews" +
                     File.separator + "updatesReadFlagOff" );
  public static final File productLicenseDir =
		         new File( installDir + File.separator +  "License" );
  public static final File productLicenseEn =
          new File( installDir + File.separator +  "License" +
                     File.separator + "License_en" + File.separator + "Lic_en.txt" );
  public static final File productLicenseOther =
          new File( installDir + File.separator +  "License" +
                     File.separator + "Other" );
  public static final File productLicenseEclipse =   //Eclipse Foundation Software User Agreement.htm
          new File( installDir + File.separator +  "License" +
                     File.separator + "Eclipse" + File.separator + "Eclipse Foundation Software User Agreement.htm" );
  public static final File productLicenseAccept =   //accepted
          new File( installDir + File.separator +  "License" +
                     File.separator + "Install" + File.separator + "accepted" );
  public static final File productLicenseVerified =   // verified
          new File( installDir + File.separator +  "License" +
                     File.separator + "Install" + File.separator + "verified" );
  public static final File productHelpDocument = 
                new File( installDir + File.separator + 
                          "Documents" + File.separator + "EditorHelp" + File.separator + "Editor-help-pages_V31.txt" );
  public static final File toolTipDocument = 
             new File( installDir + File.separator + 
                       "Documents" + File.separator + "GuiToolTip" );
   
  public static final String userProfilesBase = "UserProfiles";
  /**
   * Built from installDir, so the new-style preference, FTP profile, key store and global template
   * locations live with the installation, whereas getFTPprofDir and getGlobalTemplatesFolder hang
   * under historyDir in the project.
   */
  public static final File userProfilesDirNew =
		            new File( installDir + File.separator +  userProfilesBase);

  public static File tempDir = null;
  public static File tempDirSelectIface = null;
  public static File tempDirTimeStamp   = null;
  public static File tempFolderCreateNewTab   = null;
  /**
   * Needs runFolder, so setRunFolderDir must run first; the two hidden sub-folders are derived
   * from the fresh tempDir, so one call refreshes all three together, and nothing is created on
   * disk.
   */
  public static void setTempDir () { tempDir = new File ( runFolder +
                                       File.separator +
                                       "Temp" );
                                     tempDirSelectIface = new File ( tempDir.getPath() + File.separator +
                                    		 ".selectIface");
                                     tempDirTimeStamp = new File ( tempDir.getPath() + File.separator +
                                    		 ".remoteTimeStamp");
                                   }
  /**
   * Dereferences tempDir, so calling this before setTempDir throws NullPointerException.
   */
  public static void  setTempNewTab () { tempFolderCreateNewTab =  new File ( tempDir.getPath() + File.separator +
     		 ".newTabs");
                                   }
  public static File tempPrint = null;
  /**
   * Builds the same Temp path from runFolder independently of tempDir, so the two agree only while
   * runFolder is unchanged between the two setter calls.
   */
  public static void setTempPrint () { tempPrint = new File ( runFolder +
                                       File.separator + 
                                       "Temp" + File.separator + "print.txt" );
                                    }
  public static File tempxmlDir = null;
  public static void setTempxmlDir () { tempxmlDir = new File ( runFolder +
                                          File.separator +
                                          "XmlDir" );
                                       }
  public static File userPreferences = null;
  public static String userPreferencesName = "Preferences";
  /**
   * runFolder/Preferences is the project-local preference folder, separate from userPreferencesNew
   * under the install's UserProfiles folder.
   */
  public static void setUserPreferences() {
         userPreferences = new File ( runFolder +
                                      File.separator + 
                                      userPreferencesName );
                               }
  public static File userPreferencesNew = null;
  /**
   * Must run before setUserLogViewerNew, setUserPengiEditorNew, setUserTextEditorNew,
   * setUserJesTabTreeNew, setUserMainshellTreeNew and getCodesetPreferenceDir, which all append to
   * userPreferencesNew; otherwise their paths begin with the text null.
   */
  public static void setUserPreferencesNew() {
	  userPreferencesNew = new File ( userProfilesDirNew
                                + File.separator + 
                                userPreferencesName );
                       }

  public static File userLogViewerNew = null;
  public static void setUserLogViewerNew() {
	  userLogViewerNew = new File ( userPreferencesNew
                             + File.separator + 
                             "LogViewer" );
                    }
  public static File userPengiEditorNew = null;
  public static void setUserPengiEditorNew() {
	  userPengiEditorNew = new File ( userPreferencesNew
                             + File.separator + 
                             "PengiEditor" );
                    }
  public static File userTextEditorNew = null;
  public static void setUserTextEditorNew() {
	  userTextEditorNew = new File ( userPreferencesNew
                             + File.separator + 
                             "TextEditor" );
                    }
  public static File userJesTabTreeNew = null;
  public static void setUserJesTabTreeNew() {
	  userJesTabTreeNew = new File ( userPreferencesNew
                             + File.separator + 
                             "JesCTabTree" );
                    }
  public static File userMainshellTreeNew = null;
  public static void setUserMainshellTreeNew() {
	  userMainshellTreeNew = new File ( userPreferencesNew
                             + File.separator + 
                             "MainshellTree" );
                    }
  public static File remoteDir = null;
  public static String remoteName = "RemoteLibs";
  /**
   * Snapshots projectFolder; the getDemo...lib methods without Base in their name read remoteDir,
   * so this must run before them.
   */
  public static void setRemoteDir() {
         remoteDir = new File ( projectFolder +
                                      File.separator + 
                                      remoteName );
                               }
  
  /**
   * methods to support Remote libs base folder.
   */
  public static String getDemoBaseJCLlib() {
      // Base demo libraries come from the install's AppData/BaseFolder/RemoteLibs copy, e.g.
      // .../BaseFolder/RemoteLibs/DEMO.JCL, while the methods without Base point into the
      // project's remoteDir.
      return sourceBaseDir + File.separator + remoteName + File.separator + "DEMO.JCL";
  }
  public static String getDemoBaseMACORSlib() {
      return sourceBaseDir + File.separator + remoteName + File.separator + "DEMO.MACROS";
  }
  public static String getDemoBaseDCLGENlib() {
      return sourceBaseDir + File.separator + remoteName + File.separator + "DEMO.DCLGEN";
  }
  public static String getDemoBasePROCSlib() {
      return sourceBaseDir + File.separator + remoteName + File.separator + "DEMO.PROCS";
  }
  public static String getDemoBaseUTILITYlib() {
      return sourceBaseDir + File.separator + remoteName + File.separator + "DEMO.UTILITY";
  }
  
  public static String getDemoUserJCLlib(String tso_user, String newdemo) {
      // Wraps the qualifier in periods to form a dotted library name: tso_user U1 and newdemo TEST
      // give remoteDir/U1.TEST.JCL; nothing is checked, so an empty newdemo yields U1..JCL.
      newdemo = '.' + newdemo + '.';
      return remoteDir + File.separator + tso_user + newdemo + "JCL";
  }
  public static String getDemoUserMACORSlib(String tso_user, String newdemo) {
      newdemo = '.' + newdemo + '.';
      return remoteDir + File.separator + tso_user + newdemo + "MACROS";
  }
  public static String getDemoUserDCLGENlib(String tso_user, String newdemo) {
      newdemo = '.' + newdemo + '.';
      return remoteDir + File.separator + tso_user + newdemo + "DCLGEN";
  }
  public static String getDemoUserPROCSlib(String tso_user, String newdemo) {
      newdemo = '.' + newdemo + '.';
      return remoteDir + File.separator + tso_user + newdemo + "PROCS";
  }
  public static String getDemoUserUTILITYlib(String tso_user, String newdemo) {
      newdemo = '.' + newdemo + '.';
      return remoteDir + File.separator + tso_user + newdemo + "UTILITY";
  }
  
  public static String getDemoJCLlib() {
      return remoteDir + File.separator + "DEMO.JCL";
  }
  public static String getDemoMACORSlib() {
      return remoteDir + File.separator + "DEMO.MACROS";
  }
  public static String getDemoDCLGENlib() {
      return remoteDir + File.separator + "DEMO.DCLGEN";
  }
  public static String getDemoPROCSlib() {
      return remoteDir + File.separator + "DEMO.PROCS";
  }
  public static String getDemoUTILITYlib() {
      return remoteDir + File.separator + "DEMO.UTILITY";
  }
  
  public static final File userProfiles_default =
          new File ( installDir + File.separator +  
                    "AppData" + File.separator + "UserProfiles" );
  public static final File imagesDir =
          new File ( installDir + File.separator +  
                     "AppData" + File.separator + "Images" );
  public static final File templateDir =
          new File ( installDir + File.separator +  
                     "AppData" + File.separator + "Templates" );
  public static final File ezparamsDir =
                       new File ( installDir + File.separator +  
                                  "AppData" + File.separator + 
                                   "Defaults" + File.separator + "EZPARAMS" );
  public static final File eztranDir =
                       new File ( installDir + File.separator +  
                                  "AppData" + File.separator + 
                                   "Defaults" + File.separator + "EASYTRAN" );
  public static final File easydtabDir =
                       new File ( installDir + File.separator +  
                                  "AppData" + File.separator + 
                                   "Defaults" + File.separator + "EASYDTAB" );
  public static final File cobverbsDir =
                       new File ( installDir + File.separator +
                                  "AppData" + File.separator +
                                   "Defaults" + File.separator + "easytcbw.txt" );

  public static String deleteHistory = "DeleteHistory.txt";
  public static String factorExtHistory = "~RefactoredExtensions.txt";
  
  /**
   * Names only; getUndoPasteLog and its siblings place each one inside a directory the caller
   * supplies.
   */
  public static String undoPasteHistory = "~UndoPasteFileList.txt";
  public static String redoPasteHistory = "~RedoPasteFileList.txt";
  public static String undoRenameHistory = "~UndoRenameFileList.txt";
  public static String redoRenameHistory = "~RedoRenameFileList.txt";
  public static String undoReplaceHistory = "~UndoReplaceFileList.txt";
  public static String redoReplaceHistory = "~RedoReplaceFileList.txt";

  public static String importFileFromDirectory = "ImportFileFromDirectory.txt";
  public static String importFileFromName = "ImportFileFromName";
  public static String   importFileToDirectory = "ImportFileToDirectory.txt";
  public static String   filenewCompareHistory = "FilenewCompareHistory.txt";
  public static String   fileoldCompareHistory = "FileoldCompareHistory.txt";
  public static String   redoDeleteHistory = "RedoDeleteHistory.txt";
  public static String   workSpaceHistory = "WorkSpaceHistory.txt";
  public static String   acrobatWinHistory = "acrobatWinHistory.txt";
  public static String   acrobatLinuxHistory = "acrobatWinHistory.txt";
  public static String   	  fileSortHistory = "fileSortHistory.txt";
  public static String   	  fileCarveHistory = "fileCarveHistory.txt";
  public static String   	  fileHexHistory = "fileHexHistory.txt";
  public static String   maishellTreeSortAscending = "mainshellTreeSortAscendingOrder";
  public static String   maishellTreeSortDscending = "mainshellTreeSortDscendingOrder";
  
  public static File eztDCLgensDir = null;
  /**
   * The ezt, DCLgen, drl and rmu folders snapshot projectFolder when set and are not created here.
   */
  public static void setEztDCLgensDir () { eztDCLgensDir = 
                new File ( projectFolder +
                           File.separator + "DCLgens" );
               }
  public static File eztMacrosDir = null;
  public static void setEztMacrosDir () { eztMacrosDir = 
                         new File ( projectFolder +
                                    File.separator + "eztMacros" );
          }
  public static File eztSourceDir = null;
  public static void setEztSourceDir () { eztSourceDir = 
                          new File ( projectFolder + 
                                     File.separator + "eztSource" );
           }
  public static File drlSourceDir = null;
  public static void setDrlSourceDir () { drlSourceDir = 
                          new File ( projectFolder + 
                                     File.separator + "drlReports" );
            }
  public static File rmuSourceDir = null;
  public static final String rmuImages    = "RMUImages";
  public static void setRmuSourceDir () { rmuSourceDir = 
                          new File ( projectFolder + 
                                     File.separator + "rmuReports" );
            }
  public static File runFolder = null;
  public static String runFolderName = "~RunFolder";
  /**
   * Root of the run-time tree: setHistoryDir, setTempDir, setTempPrint, setTempxmlDir,
   * setUserPreferences and the setTemp... search folders all build on runFolder, so this must run
   * first and they must be re-run if projectFolder changes.
   */
  public static void setRunFolderDir() {
          runFolder = new File ( projectFolder +
                                      File.separator + 
                                      runFolderName );
                               }
  public static File historyDir = null;
  public static String historyFolderName = "History";
  public static void setHistoryDir() {
          // historyDir feeds the archive settings, FTP profiles, local codeset folders, old global
          // templates and the %hist% conversions, and none of them checks it for null.
          historyDir = new File( runFolder + File.separator + historyFolderName);
                               }
  
  public static String  automaticRemoteUpdate = "AutomaticRemoteUpdate.txt";
  public static String mfDclgenHistory = "MfDclgenHistory.txt";
  public static String macrosHistory   = "MacroLibraries.txt"; 
  public static String  userHistory = "UserDirHistory.txt";
  public static String   mfMacrosHistory = "MfGetMacrosHistory.txt";
  public static String searchDialogHistory = "SearchDialogHistory.txt";
  public static String   searchStringHistory = "SearchStringHistory.txt";
  public static String   replaceStringHistory = "ReplaceStringHistory.txt";
  public static String   searchBrowsedFileHistory = "SearchBrowsedFileHistory.txt";
  public static String   searchLastFileHistory = "SearchLastFileHistory.txt";
  public static String   searchSubdirHistory = "SearchSubdirHistory.txt";
  public static String   findFileDirHistory    = "FindFileDialogHistory.txt";
  public static String   findFileExtHistory    = "FindFileExtHistory.txt";
  public static String   convNumberHistory   = "ConvNumberHistory.txt";
  public static String   newDirHistory = "NewDirHistory.txt";
  public static String   findFileDateHistory   = "FindFileDateHistory.txt";
  public static String   findFileDateWildcardHistory   = "FindFileDateWildcardHistory.txt";
  public static String   editorSearchHistory = "EditorSearchHistory.txt";
  public static String   editorReplaceHistory = "EditorReplaceHistory.txt";
  public static String   editorCommandHistory = "EditorCommandHistory.txt";
  public static String   maintreeSearchHistory = "MainQuickSearchHistory.txt";
  public static String   searchResultCompSearchHistory = "SearchResultCompQuickSearchHistory.txt";
  public static String   xmltreeSearchHistory = "SubshellQuickSearchHistory.txt";
  public static String   defaultsTreeSearchHistory = "DefaultsTreeQuickSearchHistory.txt";
  public static String  mfDirHistory = "MfDirHistory.txt";       // MVS folder transfer history
  public static String  localDirHistory = "LocalDirHistory.txt"; // Local folder transfer history
  public static String  mfUpdateLog = "MfUpdateLog.txt";
  public static String  mfTransferFromLog = "MfTransferFromZos";
  public static String  mfTransferToLog = "MfTransferToZos";
  public static String  mfSyncWithZosLog = "MfSyncWithZos";
  public static String  mfDSNsearchHistory = "MfDSNsearchHistory.txt";
  public static String  mfMemberListWildCardHistory = "MfPdsMemberWildCard.txt";
  public static String  localNewFileNamesHistory = "LocalNewFileNamesHistory.txt";
  public static String  localJclHistory = "LocalJclHistory.txt";
  public static String  localRefactorHistory = "LocalRefactorHistory.txt";
  public static String  activeDialogHistory = "ActiveDialogHistory.txt";
  public static String  archiveFileLimitsHistory = "ArchiveFileLimitsHistory.txt";
  public static String  archiveFileCurrentLimit = "ArchiveFilesCurrentLimit.txt";
  public static Integer archiveFileLimit = 16;
  public static String  archiveLogRetainHistory = "ArchiveLogRetainHistory.txt";
  public static String  archiveLogCurrentOption = "ArchiveLogCurrentOption.txt";
  public static String  archiveFilesRenameLog = "archiveFilesRenameLog.txt";
  
  public static File getDSNListDCBFlag () {
                          // Returns a new File on every call; historyDir must already be set or
                          // the path starts with the text null.
                          return new File( Install.historyDir + File.separator + "getDSNListDcbFlag.txt" );
                         }
  
 
  
  static long minutes = 60;
  /**
   * minutes is a long, so the product is computed in long arithmetic: the default 60*60*1000 is
   * 3,600,000 ms, one hour; setArchiveRetainDefault reuses minutes as a per-minute factor of
   * 60,000 ms.
   */
  public static long archiveLogRetainLimit = minutes*60*1000; // default = 60 minutes
  public static boolean archiveLogDeleteOnExit = false; 
  
  public static CodeSetTables codeSet = null;
  /**
   * Each call builds a fresh CodeSetTables and replaces the shared one that getCodeSetTables
   * returns.
   */
  public static void setCodeSetTables (  ) { codeSet = new CodeSetTables(); };

  public static CodeSetTables getCodeSetTables () { return codeSet; }
  
  public static void setArchiveRetainDefault() {
       // Reads the saved option from historyDir and turns it into the two archive fields;
       // historyDir must be set, and it should run on the SWT UI thread, where
       // Display.getCurrent() returns the display for the throwaway Shell that is disposed at the
       // end.
       HistoryFileManager historyManager = new HistoryFileManager();
       Shell  shell = new Shell(Display.getCurrent(), SWT.SHELL_TRIM); 
       
       // get current option
       String archiveCurrentOption = Install.historyDir.toString() + File.separator +
                                   Install.archiveLogCurrentOption;
       String[] archiveCurrentArray = historyManager.loadFileStringArray( shell,
                                                                          archiveCurrentOption,true,false);
       // An empty or missing option file leaves both archive fields at their current values.
       if ( archiveCurrentArray.length >= 1) {       // check if any setting
         String temp = archiveCurrentArray[0];
         try {                                       // check if current setting is a number
           Integer.parseInt( temp );                 // if not this will throw an exception
           Integer nint = new Integer( temp );
           int in_value = nint.intValue();
           // Example: an entry of 30 gives 60*30*1000 = 1,800,000 ms; because minutes is a long, a
           // large entry does not overflow int arithmetic.
           Install.archiveLogRetainLimit = minutes*in_value*1000;
           Install.archiveLogDeleteOnExit = false;  // not delete on exit
         } catch ( java.lang.NumberFormatException e ) {
             // Any entry that parseInt rejects, including one with surrounding spaces, switches to
             // delete-on-exit mode and leaves the retain limit at its previous value.
             Install.archiveLogDeleteOnExit = temp.equals("DeleteOnexit");
             Install.archiveLogDeleteOnExit = true;   // delete on exit
         }
       }
       shell.dispose();
       return;
  }
  
  public static String  archiveLimitsHistory = "ArchiveLimitsHistory.txt";
  public static String  archiveCurrentLimit = "ArchiveCurrentLimit.txt";
  public static Integer historyEntriesLimit = 16;
  
  public static String  tabLimitsHistory = "TabSpacesHistory.txt";
  public static String  tabCurrentLimit = "TabCurrentSpaces.txt";
  public static Integer tabNumberSpaces = 3;
  public static String  tabSpaces = "";
  
  public static String  logFileSizeLimitsHistory = "LogfileSizeLimitsHistory.txt";
  public static String  logFileSizeCurrentLimit = "LogfileSizeCurrentLimitHistory.txt";
  public static Integer LogFileSizeLimit = 1024;
  
  public static String  openMultiDirHistory = "OpenMultiDirHistory.txt";
  public static String  openMultiDirTemp    = "~OpenMultiDirHistory.txt";

  public static String  treeLimitSettings    = "treeLimitSettings.txt";
  
  public static File tempSearchReplace = null;
  /**
   * The search, date, compare and report temp folders all sit under runFolder/Temp, the same place
   * tempDir points, but are built from runFolder directly.
   */
  public static void setTempSearchReplace() { tempSearchReplace = new File ( runFolder +
                                             File.separator +
                                             "Temp" + File.separator + 
                                             "~searchReplace" );
                                 }
  public static File tempSearchString = null;    //UsageSearch.java and ActionSearch.java
  public static String tempSearchDir = "~searchString";
  public static String tempSearchDir2 = "~searchString2";
  public static void setTempSearchString () { tempSearchString = new File ( runFolder +
                                             File.separator +
                                             "Temp" + File.separator + 
                                              tempSearchDir );
                                 }
  public static File tempSearchFiles = null;
  public static void setTempSearchFiles() { tempSearchFiles = new File ( runFolder +
                                             File.separator +
                                             "Temp" + File.separator + 
                                             "~searchFiles" );
                                 }
  public static File tempSearchDates = null;
  public static void setTempSearchDates() { tempSearchDates = new File ( runFolder +
                                             File.separator +
                                             "Temp" + File.separator + 
                                             "~searchDates" );
                                 }
  public static File tempRMDReports = null;
  public static File tempDRLReports = null;
  public static void setTempRMDReports () { tempRMDReports = new File ( runFolder +
                                             File.separator +
                                             "Temp" + File.separator + 
                                             "~rmdReports" );
                                            tempDRLReports = new File ( runFolder +
                                                          File.separator +
                                                          "Temp" + File.separator + 
                                                          "~drlReports" );
                                 }
  public static File tempCompare = null;
  /**
   * Suffixes appended to file names; getRefactored treats a tempPath as a saved copy only when it
   * ends with the same ".saved" text.
   */
  public static final String tempFileExtension = ".saved";
  public static final String bookmarkFileExtension = ".bookmark";
  public static final String tempFileExtensionOriginal = ".saved.original";
  public static void setTempCompare() { tempCompare = new File ( runFolder +
                                        File.separator +
                                        "Temp" + File.separator + 
                                        "~compare" );
                                 }
  public static File warmStartFile = null;
  public static String warmStartName = "~warmStartFlag.txt";
  /**
   * Uses tempDir, so setTempDir must run first; the flag is only a path and is not created here.
   */
  public static void setWarmStartFile() { warmStartFile = new File ( tempDir +
                                                  File.separator + 
                                                  warmStartName );
                                             }
  public static boolean  restartEditors = true;
  public static String   restartEditorsDefault = "~restartEditorsFlag.txt";
  
  public static final String archiveName = "archive";
  
  public static String openDirsList     = null; // dir list for MainshellFilesPanel
  public static void   setOpenDirsList() {
	                           openDirsList = new String 
	                           		(tempDir + File.separator + "openDirsList.txt");
  }
	                           
  private static String _remoteDirList;  // opened remote directory list for TabTreePanel
  public static void   setRemoteDirList() {
	 _remoteDirList = new String (tempDir + File.separator + "remoteDirList.txt");
  }
  public static String getRemoteDirList() {
		  return _remoteDirList;
  }
  public static String penguiBusyFlag = null;
  public static String penguiBusyName = "pengiGuiBusy.txt";
  public static final String listFileName = "dirList.txt";
  public static final String listFileNameHex = "dirListHex.txt";
  public static final String listFileNameSimple = "dirListSimple.txt";
  public static final int xmlTabSpace = 4;
  public static final int eztEndCol = 72;
  /**
   * penguiBusyFlag stays null until this runs; it holds a path string under tempDir and nothing is
   * created.
   */
  public static void setPenguiBusyFlag() { penguiBusyFlag = tempDir +
                                                  File.separator + 
                                                  penguiBusyName; }
  public static void createFile_deprecated (File newFile )
  {
     // createNewFile does nothing when the file already exists; an IOException, such as a missing
     // parent folder, is only printed.
     if ( ! newFile.exists() ) try { newFile.createNewFile(); }
                               catch (IOException e) { e.printStackTrace(); }
    return;
  }
  /**
   * Converts to a path string so both overloads share one creation and error path.
   */
  public static void createFile (File newFile) { createFile( newFile.getPath()); }
  public static void createFile (String fileName)
  {
      FileSystem fileSys = FileSystems.getDefault();
      Path filePath    = fileSys.getPath ( fileName );
     
      // Files.createFile does not make parent folders, so callers that need them call createPath
      // first; a missing parent or any other IOException is logged with a stack trace through
      // Guilog and not rethrown.
      try { Files.createFile( filePath ); }
      catch ( FileAlreadyExistsException e ) { } // an existing file is fine
      catch( IOException   ex )
      {      
           String msg = "Install.createFile() failed on file: " + System.lineSeparator() +
                        filePath.toString() + System.lineSeparator() + System.lineSeparator() + 
                        ex.getMessage();
            Guilog.out_println ( StackTrace.toString ( new Exception ( msg ) ) );

        }

    return;
  }
   
  public static void createPath 
     ( File newFile)
  {
    final String prefixStr = "Install::createPath:: ";
    // An existing target ends the call at once, so nothing above it is checked or created.
    if ( newFile.exists() ) return;
    ArrayList<String> array = new ArrayList<String>();
    String myfile = newFile.toString();
    String tempsave = myfile;
    boolean loop_end = false;
    // Collects the leaf name at index 0, then each shorter parent produced by inputPathDrop,
    // stopping when inputPathDrop returns its input unchanged because no separator is left; on
    // Windows C:\w\x\f.txt gives [f.txt, C:\w\x, C:\w, C:].
    array.add( Install.inputfileDir( myfile ) );
    while ( ! loop_end )
    {                                 
      tempsave = myfile;               //save input string       
      myfile = Install.inputPathDrop
           ( myfile );
      loop_end = (  myfile.equals(tempsave) ||   //if unchanged or none found, end the loop
                    myfile.equals("nofile)") );
 
      if ( ! loop_end ) array.add( myfile );
   }

   if ( array.size() > 1 )
   {
     // Walks from the second-last entry down to index 1, so the outermost folder is made first and
     // the last entry and the leaf are skipped; for the example it makes C:\w, then C:\w\x. Since
     // the leaf is never created, callers pass dir plus separator plus dummy to get dir itself.
     for ( int i=array.size()-2; i>0; --i )
   	{     		     	
      File tempDir =  new File ( array.get(i) );
      if ( ! tempDir.exists() )
      {
       // mkdir makes only one level, which is enough because each parent was handled in the
       // previous pass.
       tempDir.mkdir();
      }
   }
  }
  return;
  }
  
  public static void createPathTest 
					  ( File newFile)
{
   final String prefixStr = "Install::createPath:: ";
   // Same walk as createPath, with entry, exit and each folder step written to Guilog's error
   // output; entry and exit are logged even when the target already exists.
   Guilog.err_println("Install::createPath:: ENTER");                                             
   Guilog.err_println("Install::createPath:: newFile=="+ newFile);                        
   if ( ! newFile.exists() )
   {
   ArrayList<String> array = new ArrayList<String>();
   String myfile = newFile.toString();
   String tempsave = myfile;
   boolean loop_end = false;
   array.add( Install.inputfileDir( myfile ) );
   while ( ! loop_end )
   {                                 
     tempsave = myfile;               //save input string       
     myfile = Install.inputPathDrop
          ( myfile );
     loop_end = (  myfile.equals(tempsave) ||   //if unchanged or none found, end the loop
                   myfile.equals("nofile)") );

     if ( ! loop_end ) array.add( myfile );
  }

  if ( array.size() > 1 )
  {
     for ( int i=array.size()-2; i>0; --i )
  	{     		     	
       File tempDir =  new File ( array.get(i) );
       Guilog.err_println("Install::createPath:: array.get("+i+")=="+ array.get(i));
     if ( ! tempDir.exists() )
     {
  	  Guilog.err_println("Install::createPath:: tempDir.exists()==false; call mkdir on name: "+ tempDir.toString());
      tempDir.mkdir();
     }
  }
 }
   }
  Guilog.err_println("Install::createPath:: EXIT");
  return;
 }
  public static String makeRefactoredDir ( File newFile) {
	  
      if ( ! newFile.exists() ) return null;
      // Returns a name, not a path, and creates nothing: for /w/JOBS/PAY.jcl the parent name JOBS
      // and the base PAY join as JOBS_PAY; a missing file gives null.
      String temp = newFile.toString(); 	  
      String myfile0 = Install.inputfileDropExt( temp );
      String mydir0  = Install.inputPathDrop( temp );
      mydir0 = Install.inputfileName( mydir0 );
      mydir0 = mydir0 + '_' + myfile0;
  	  return mydir0;
    }
  public static boolean isDirRefactored(File newFile) {
      if ( ! newFile.exists() ) return false;
      String mydir0  = Install.inputfileName( newFile.toString() ); //file is already a directory
      mydir0 = Install.inputfileName ( mydir0 );
      // Case-insensitive and needs at least one character after the 11-character prefix:
      // refactored_PAY and REFACTORED_PAY pass, a bare refactored_ does not; the second
      // inputfileName call returns the name unchanged because it holds no separator.
      if (mydir0.length() >= 12) {
          String text = mydir0.substring( 0, 11);
          if (!text.equalsIgnoreCase( "refactored_" ))  return false;
          return true;
      }
      return false;
   }  
  public static boolean isFileRefactored(File newFile) {
      if ( ! newFile.exists() ) return false;
      String mydir0  = Install.inputPathDrop( newFile.toString() ); // remove file and relocate directory
      mydir0 = Install.inputfileName ( mydir0 );                    // get directory
      // Tests the parent folder's name rather than the file, and unlike isDirRefactored the prefix
      // test is case-sensitive.
      if (mydir0.startsWith( "refactored_" )) return true;
      return false;
   } 
  public static boolean isFileRefactoredJcl(File newFile) {  // must be a .jcl file for refactored files to replace live files
      if ( ! newFile.exists() ) return false;
      String mydir0  = Install.inputPathDrop( newFile.toString() ); // remove file and relocate directory
      mydir0 = Install.inputfileName ( mydir0 );                    // get directory
      if (mydir0.startsWith( "refactored_" )) {	  
          // Only the exact suffixes .jcl and .JCL count; a mixed-case .Jcl returns false.
          if (newFile.toString().endsWith( ".jcl" ) ||
        	  newFile.toString().endsWith( ".JCL" ) ) return true;
      }
      return false;
   } 
  public static String getRefactored( Shell shell, String newFile, String tempPath
                   ) {
   	  final String prefixStr = "Install::getRefactored:: ";
   	  
      File testFile = new File(newFile);        	// test the input directory
      // A missing file, a parent folder not named refactored_..., or a tempPath not ending in
      // .saved all return the input unchanged; null comes back only when combining fails, so
      // callers must tell these results apart.
      if ( ! testFile.exists() ) return newFile;

      String mydir0  = Install.inputPathDrop( newFile ); // remove file and relocate directory
      mydir0 = Install.inputfileName ( mydir0 );                    // get directory

      // Get the base name of the .jcl file
      String myfile0 = Install.inputfileDropExt( newFile );
      Guilog.out_println(prefixStr + "mydir0==" + mydir0 + System.lineSeparator() +
    		             "myfile0==" + myfile0 );
      // check if it is refactored or not
      if (!mydir0.startsWith( "refactored_" )) return newFile;
      // With a saved temp copy, that copy stands in for its program file while the JCL is
      // combined.
      if (tempPath != null) {
    	  if (!tempPath.endsWith( ".saved" )) return newFile;
    	  String progName = Install.inputfileName( tempPath );
          // progName drops the folder and the last suffix: /t/PAY.cbl.saved becomes PAY.cbl, the
          // program file expected beside the JCL.
          progName        = Install.inputfileDropExt( progName );
          String jclDirectory  = Install.inputPathDrop( newFile.toString() );
          String refactDirectory  = jclDirectory;
          File   refactFile0   = new File ( refactDirectory + File.separator + progName );
          File   refactFile2   = new File ( refactDirectory + File.separator + progName + "~~");
          // The current program file is moved aside to name~~ before the paste so it can be put
          // back once combining ends.
          refactFile0.renameTo(refactFile2);
          PasteFile pasteFile = new PasteFile( new File(tempPath), refactFile0 );
          boolean ok = pasteFile.open();
          // If the paste fails, the backup is restored over any partial copy and the original path
          // is returned.
          if (!ok) {
              if (refactFile2.exists()) {
                  refactFile0.delete();
                  refactFile2.renameTo(refactFile0);
              }
              return newFile;
          }
          CombineJclData combine = new CombineJclData();
          // Drops the 11-character refactored_ prefix from the folder name, so refactored_PAYROLL
          // yields PAYROLL.jcl; the JCL folder and the refactored folder are the same directory
          // here.
          String jcl_file = mydir0.substring( 11, mydir0.length() ) + ".jcl";
          File combFile = combine.loadAndCombine(shell, jcl_file, jclDirectory, refactDirectory );
          // The pasted copy is removed and the backup renamed back whether or not combining
          // succeeded, so the saved edits exist on disk only during loadAndCombine; if no program
          // file existed before, the pasted copy is simply deleted.
          refactFile0.delete();
          refactFile2.renameTo(refactFile0);
          if (combFile == null)  return null;
          return combFile.toString();
      } else {
          // Without a temp copy the JCL name comes from the input file's own base name, e.g.
          // refactored_PAY/STEP1.cbl gives STEP1.jcl rather than PAY.jcl.
          String jcl_file = myfile0 + ".jcl";
          String jclDirectory  = Install.inputPathDrop( newFile.toString() );
          String refactDirectory  = jclDirectory;
          Guilog.out_println(prefixStr + "jcl_file==" + jcl_file + System.lineSeparator() + 
          		             "jclDirectory==" + jclDirectory + System.lineSeparator() +
                             "refactDirectory==" + refactDirectory );
                             

          CombineJclData combine = new CombineJclData();
          File combFile = combine.loadAndCombine( shell, jcl_file, jclDirectory, refactDirectory );
          if (combFile == null)  return null;
          return combFile.toString();
      }
  }
  
  public static String inputfileDropExt ( String full_path )
  {
 
     if ( full_path.length() == 0 ) return "nofile";
     // Scans from the end, adding characters only once the last period has been passed, and stops
     // at the first separator. Examples: /d/PAY.cbl gives PAY, /d/a.b.c gives a.b, and /d.x/PAY,
     // with a period only in a folder name, falls back to inputfileName and gives PAY; empty input
     // gives nofile.
     int i = full_path.length() -1;
     String eztFile = "";
     boolean passed_period = false;
     String pathchar = "";
     while ( i != -1 )
     {
       pathchar = full_path.substring
                       ( i, i+1 );
        if ( pathchar.equals( File.separator ) )
         {
          if ( ! passed_period ) eztFile = inputfileName( full_path );
           return eztFile;
         }
       else
        if ( passed_period )eztFile = full_path.charAt(i) +eztFile;
        // Updated after the append above, so the last period itself is skipped while any earlier
        // period is kept.
        passed_period = ( passed_period || pathchar.equals("."));
        --i;
     }
    if ( ! passed_period ) eztFile = inputfileName( full_path );
    return eztFile;
  }
  public static String inputfileName ( String full_path )
  {
 
     if ( full_path == null ) return "nofile";
     if ( full_path.length() == 0 ) return "nofile";
     // Returns the text after the last separator: /a/b/f.txt gives f.txt, a name without
     // separators comes back whole, and a trailing separator gives an empty string; null or empty
     // input gives nofile.
     int i = full_path.length() -1;
     String eztFile = "";
     String pathchar = "";
     while ( i != -1 )
     {
       pathchar = full_path.substring
                       ( i, i+1 );
        if ( pathchar.equals( File.separator ) )
         {
          // Setting i to 0 and then decrementing it ends the loop right after the separator.
          i = 0;
         }
        else eztFile = pathchar + eztFile;
        --i;
     }
    return eztFile;
  }
  public static String inputfileName2 ( String full_path )
  {
 
     // Same scan as inputfileName but with no null check, so a null argument throws
     // NullPointerException.
     if ( full_path.length() == 0 ) return "nofile";
     int i = full_path.length() -1;
     String eztFile = "";
     String pathchar = "";
     while ( i != -1 )
     {
       pathchar = full_path.substring
                       ( i, i+1 );
        if ( pathchar.equals( File.separator ) )
         {
          i = 0;
         }
        else eztFile = pathchar + eztFile;
        --i;
     }
    return eztFile;
  }
  public static String inputfileDir ( String full_path )
  {
 
     if ( full_path.length() == 0 ) return "nofile";
     // Returns the last path component, the same text as inputfileName; createPath relies on that
     // to store the leaf name.
     int i = full_path.length() -1;
     String eztDir = "";
     String pathchar = "";
     while ( i != -1 )
     {
       pathchar = full_path.substring
                       ( i, i+1 );
        if ( pathchar.equals( File.separator ) )
         {
          i = 0;
         }
        else eztDir = full_path.charAt(i) +eztDir;
        --i;
     }
    return eztDir;
  }
  public static String inputpathDropDrive ( String full_path )
  {
 
     if ( full_path.length() == 0 ) return "nofile";
     // Keeps the text after the last colon, or the whole path when there is none.
     int i = full_path.length() -1;
     String eztDir = "";
     String pathchar = "";
     while ( i != -1 )
     {
       pathchar = full_path.substring
                       ( i, i+1 );
        if ( pathchar.equals( ":" ) )
         {
          i = 0;
         }
        else eztDir = full_path.charAt(i) +eztDir;
        --i;
     }
     // Strips one leading separator and turns the remaining ones into underscores, flattening the
     // path into a single name: on Windows C:\w\x\f.txt gives w_x_f.txt, and C: alone gives an
     // empty string.
     if ( eztDir.length() > 0 ) {
    	 if ( eztDir.substring( 0, 1 ).equals( File.separator ) )
    		 eztDir = eztDir.substring( 1, eztDir.length() ) ;
    	   eztDir = eztDir.replace  ( File.separatorChar, '_');
    	 }   	
    return eztDir;
  }
  
  public static String inputPathDrop ( String full_path )
  {
    if ( full_path.length() == 0 ) return "nofile";
    // plength steps down with i, so when the scan stops it equals the index of the last separator
    // and the substring ends just before it: /a/b/f.txt gives /a/b and /f gives an empty string.
    // With no separator both reach -1 and the input comes back unchanged, the signal createPath
    // uses to stop; empty input gives nofile.
    int i = full_path.length() -1;
    int plength = full_path.length() -1;
    String eztDir = "";
    String pathchar = "";
    while ( i != -1 )
    {
      pathchar = full_path.substring
                ( i, i+1 );
      if ( pathchar.equals( File.separator ) )
         i = -1;
      else { --plength; --i; }

    }

    if ( plength < 0 ) return full_path;                    //path was only a filename
     eztDir = full_path.substring( 0, plength );
    return eztDir;
  } 
  public static String inputPathDropExt ( String full_path )
  {
    if ( full_path.length() == 0 ) return "<nopath>";
    String original_path = full_path;
    // Drops the last suffix only when its period comes after the last separator: /d/PAY.cbl gives
    // /d/PAY, a.b.c gives a.b, and /d.x/PAY or a name without a period is returned unchanged;
    // empty input gives <nopath>.
    int i = full_path.length() -1;
    int plength = full_path.length() -1;
    String eztDir = "";
    String pathchar = "";
    while ( i != -1 )
    {
      pathchar = full_path.substring
                ( i, i+1 );
      if ( pathchar.equals( "." ) )
         i = -1;
      else
      if ( pathchar.equals( File.separator ) ) return original_path;
      else   
      { --plength; --i; }
    }

    if ( plength < 0 ) return full_path;                   //path was only a filename
     eztDir = full_path.substring( 0, plength );
    return eztDir;
  } 
  
  public static String getExtension ( String full_path ) {
	    if ( full_path.length() == 0 ) return "?";
	    // Collects characters from the end up to a period: /d/PAY.cbl gives cbl and /d/.profile
	    // gives profile, a name with no period or whose only period is in a folder gives an empty
	    // string, and empty input gives ?.
	    int i = full_path.length() -1;
	    String eztExt = "";
	    String pathchar = "";
	    while ( i != -1 )
	    {
	      pathchar = full_path.substring
	                ( i, i+1 );
	      if ( pathchar.equals( "." ) ) {
	        i = -1;
	        return eztExt;
	      } else if ( pathchar.equals( File.separator ) ) {
	    	  i = -1;
	    	  return ""; // no extension
	    	  } else 
	        { eztExt = pathchar + eztExt; }
	        --i;
	    	}				
	   return "";
  } 
  public static String removePercentHome ( String i_path ) {
	  if ( i_path == null) return null;
	  String path = i_path;
	  int p_length = path.length();
  	  // Both slash kinds become File.separatorChar before matching, so stored paths written with
  	  // either kind resolve on this platform.
  	  path = path.replace('/', File.separatorChar);           // normalize slash & backslash
  	  path = path.replace('\\', File.separatorChar);
  	  // Tokens are six characters, so shorter input cannot hold one; input of exactly six
  	  // characters must be a whole token, matched case-insensitively.
  	  if (p_length < 6)  return path;                         // no change
	  if (p_length == 6) {                                    // check for env variable
  	    if (path.equalsIgnoreCase("%home%") )  return homeDir;
  	    if (path.equalsIgnoreCase("%work%") )  return projectFolder;
  	    // historyDir must be set by setHistoryDir before %hist% can resolve; its toString call
  	    // throws NullPointerException otherwise.
  	    if (path.equalsIgnoreCase("%hist%") )  return historyDir.toString();
  	    return path;                                          // no change
  	  }
	  if (p_length > 6) {
		    String  user_home = path.substring(0, 6);
		    if (user_home.equalsIgnoreCase( "%home%" )) {
		    	user_home = homeDir;
		    	// The character loop and the tail append together copy everything after the token,
		    	// so the result is base plus rest: with projectFolder /p, %work%/src/a.jcl gives
		    	// /p/src/a.jcl and %WORK%x gives /px.
		    	int i = 6;
		    	while (i < p_length && path.charAt(i) != File.separatorChar) {
		    		user_home = user_home + path.charAt(i);
		    		++i;
		    	}
		    	if (i < p_length) {
		    		user_home = user_home + path.substring(i, p_length);
		    	}
		    	path = user_home;
 	         	// String.replace merges each adjacent separator pair, which covers a base that
 	         	// already ends in a separator; three separators in a row leave two.
 	         	path= path.replace(File.separator+File.separator, File.separator);
		    	return path;
		    }
		    if (user_home.equalsIgnoreCase( "%work%" )) {
		    	user_home = projectFolder;
		    	int i = 6;
		    	while (i < p_length && path.charAt(i) != File.separatorChar) {
		    		user_home = user_home + path.charAt(i);
		    		++i;
		    	}
		    	if (i < p_length) {
		    		user_home = user_home + path.substring(i, p_length);
		    	}
		    	path = user_home;
 	         	path= path.replace(File.separator+File.separator, File.separator);
		    	return path;
		    }
		    if (user_home.equalsIgnoreCase( "%hist%" )) {
		    	user_home = historyDir.toString();
		    	int i = 6;
		    	while (i < p_length && path.charAt(i) != File.separatorChar) {
		    		user_home = user_home + path.charAt(i);
		    		++i;
		    	}
		    	if (i < p_length) {
		    		user_home = user_home + path.substring(i, p_length);
		    	}
		    	path = user_home;
 	         	path= path.replace(File.separator+File.separator, File.separator);
		    	return path;
		    }
	  }
	 return path;
  }
  /**
   * convert a leading project folder to %work% or a leading home directory to %home%
   * @param i_path
   */
  public static String setToPercentHome ( String i_path ) {
	  if (i_path == null) return null;
	  String path = i_path;
	  int p_length = path.length();
	  if (p_length == 0)  return path;
	  path = path.replace('/', File.separatorChar);           // normalize slash & backslash
	  path = path.replace('\\', File.separatorChar);
	  if (path.length() > 1) {
 	        // On Windows a lower-case drive letter is upper-cased, so c:\p and C:\p come out
 	        // written the same way.
 	        OpSysInfo  opSysInfo = new OpSysInfo();
            if (opSysInfo.getIsWindows()) {
               if (path.charAt(1) == ':' ) {
            	   String tempDrive = path.substring(0,1).toUpperCase();
            	   tempDrive = tempDrive.toUpperCase();
            	   path = tempDrive + path.substring(1, path.length());
               }
       }
  	  }
	  // The project folder is tried before homeDir, so a path under both becomes %work%. The
	  // prefix must end the path or be followed by a separator: with projectFolder C:\proj,
	  // C:\proj\a becomes %work%\a, while C:\proj2\a is left to the homeDir check.
	  if (p_length >= projectFolder.length()) {
		    String  user_home = path.substring(0, projectFolder.length());
		    if (user_home.equalsIgnoreCase(projectFolder) && (p_length == projectFolder.length() || path.charAt(projectFolder.length()) == File.separatorChar)) {
		    	path = "%work%" + path.substring(user_home.length(), path.length());
 	         	path= path.replace(File.separator+File.separator, File.separator);
		    	return path;
		    }
	  }
	  // Prefix comparisons ignore case, so the stored base and the incoming path may differ in
	  // letter case and still match.
	  if (p_length >= homeDir.length()) {
	       String  user_home = path.substring(0, homeDir.length());
	       if (user_home.equalsIgnoreCase(homeDir) && (p_length == homeDir.length() || path.charAt(homeDir.length()) == File.separatorChar)) {
	         	path = "%home%" + path.substring(user_home.length(), path.length());
	 	         path= path.replace(File.separator+File.separator, File.separator);
	         	return path;
	       }
  	}
	return path;
	  
  }
  /**
   * convert a leading home directory to %home%
   * @param i_path
   */
  public static String setToPercentRealHome ( String i_path ) {
	  if (i_path == null) return null;
	  String path = i_path;
	  int p_length = path.length();
	  if (p_length == 0)  return path;
	  path = path.replace('/', File.separatorChar);           // normalize slash & backslash
	  path = path.replace('\\', File.separatorChar);
	  if (path.length() > 1) {
		  OpSysInfo  opSysInfo = new OpSysInfo();
		  if (opSysInfo.getIsWindows()) {
			  if (path.charAt(1) == ':' ) {
				  String tempDrive = path.substring(0,1).toUpperCase();
				  tempDrive = tempDrive.toUpperCase();
				  path = tempDrive + path.substring(1, path.length());
			  }
		  }
	  }
	  // Same rules as setToPercentHome, but only the homeDir prefix is tried, so a project-folder
	  // path under homeDir becomes %home%... instead of %work%....
	  if (p_length >= homeDir.length()) {
		  String  user_home = path.substring(0, homeDir.length());
		  if (user_home.equalsIgnoreCase(homeDir) && (p_length == homeDir.length() || path.charAt(homeDir.length()) == File.separatorChar)) {
			  path = "%home%" + path.substring(user_home.length(), path.length());
			  path= path.replace(File.separator+File.separator, File.separator);
			  return path;
		  }
	  }
	  return path;
	  
  }
  /**
   * convert a leading history directory to %hist%
   * @param i_path
   */
  public static String setToPercentHist ( String i_path ) {
	  if (i_path == null) return null;
	  String path = i_path;
	  int p_length = path.length();
	  if (p_length == 0)  return path;
	  path = path.replace('/', File.separatorChar);           // normalize slash & backslash
	  path = path.replace('\\', File.separatorChar);
	  if (path.length() > 1) {
 	        OpSysInfo  opSysInfo = new OpSysInfo();
            if (opSysInfo.getIsWindows()) {
               if (path.charAt(1) == ':' ) {
            	   String tempDrive = path.substring(0,1).toUpperCase();
            	   tempDrive = tempDrive.toUpperCase();
            	   path = tempDrive + path.substring(1, path.length());
               }
       }
  	  }
	  // Uses historyDir, so setHistoryDir must have run; removePercentHome turns %hist% back into
	  // the same directory.
	  if (p_length >= historyDir.toString().length()) {
		    String  user_home = path.substring(0, historyDir.toString().length());
		    if (user_home.equalsIgnoreCase(historyDir.toString()) && (p_length == historyDir.toString().length() || path.charAt(historyDir.toString().length()) == File.separatorChar)) {
		    	path = "%hist%" + path.substring(user_home.length(), path.length());
 	         	path= path.replace(File.separator+File.separator, File.separator);
		    	return path;
		    }
	  }
	return path;
	  
  }
  /**
   * check for dummy/stub load - stub loads begin with:
   * 
   * <dummy!<?>!stub> [userId(ibmuser)] : date-stamp,  for JCL,COB,PROC,EXEC
   * <jes!<?>!stub> [userId(ibmuser)] : date-stamp,    JES file loaded on command editor
   * 
   * @param dest_file
   * @return false if the file begins with the stub marker, otherwise true
   */
  public static boolean isDummyStubLoaded(File dest_file) {
	  // Files under the new JES spool folder use the shorter JES marker and are tested by
	  // isDummyJesStubLoaded; the match is a plain string prefix on the path.
	  if (dest_file.toString().startsWith( getJesFolderNew() ))
		                                        return isDummyJesStubLoaded( dest_file);
	  // A missing file, a file that cannot be opened, an empty file and a first line of 17
	  // characters or fewer all end in true; only a longer first line is compared.
	  if ( dest_file.exists() ) {
		  BufferedReader v_br = null;
		  try {
			  v_br = new BufferedReader( new InputStreamReader(
				                 new FileInputStream(dest_file)));
		  } catch ( IOException  e0) { 
		      System.err.println("Install:: isDummyStubLoaded: can't open " + dest_file + " file");
		      return true;     // assume stub load
		  }
		  boolean fileEof = false;
		  String line_original = null;
		  try {
			  line_original = v_br.readLine();
			  if (line_original == null) fileEof = true;
			  if (!fileEof) {
				  line_original.trim();
				  String text = "";
				  if (line_original.length() > 17) {
					  text = line_original.substring(0, 17);
					  // The marker is compared exactly, case and trailing space included; false
					  // means the file is a stub and true means real content.
					  if (text.equals( "<dummy!<?>!stub> " ))  { 
						  v_br.close();
						  return false;
					  } else {
						  v_br.close();
						  return true;
					  }
				  }
		      }
		  } catch ( IOException  e) { 
			  String msg = e.getMessage();
		      System.err.println("Install:: isDummyStubLoaded: IOException: " + msg );
		      try {
				v_br.close();
			  } catch (IOException e1) {
				e1.printStackTrace();
		  }   return true;     // assume stub load
		  } 
		  try {
			v_br.close();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
	  }
	  return true;         //  assume stub load  
  }
  public static boolean isDummyJesStubLoaded(File dest_file) {
	  // Unlike isDummyStubLoaded, a missing or zero-length file returns false, the same answer as
	  // a stub, and a directory returns true.
	  if ( ! dest_file.exists() ) return false;
	  if (dest_file.isDirectory() )  return true;
	  if (dest_file.length() == 0) return false;
	  if ( dest_file.exists() ) {
		  BufferedReader v_br = null;
		  try {
			  v_br = new BufferedReader( new InputStreamReader(
				                 new FileInputStream(dest_file)));
		  } catch ( IOException  e0) { 
		      System.err.println("Install:: isDummyJesStubLoaded: can't open " + dest_file + " file");
		      return true;     // assume stub load
		  }
		  boolean fileEof = false;
		  String line_original = null;
		  try {
			  line_original = v_br.readLine();
			  if (line_original == null) fileEof = true;
			  if (!fileEof) {
				  line_original.trim();
				  String text = "";
				  // A first line of 15 characters or more is compared with the 15-character JES
				  // marker; a shorter first line falls through to true.
				  if (line_original.length() >= 15) {
					  text = line_original.substring(0, 15);
					  if (text.equals( "<jes!<?>!stub> " ))  { 
						  v_br.close();
						  return false;
					  } else {
						  v_br.close();
						  return true;
					  }
				  }
		      }
		  } catch ( IOException  e) { 
			  String msg = e.getMessage();
		      System.err.println("Install:: isDummyJesStubLoaded: IOException: " + msg );
		      try {
				v_br.close();
			  } catch (IOException e1) {
				e1.printStackTrace();
		  }   return true;     // assume stub load
		  } 
		  try {
			v_br.close();
		  } catch (IOException e) {
			e.printStackTrace();
		  }
	  }
	  return true;         //  assume stub load  
  }
  /** END stub loads  */
  
  public static ConnectDialogFTP getFtpDialog() {
	return ftpDialog;
   }

  public static void setFtpDialog (ConnectDialogFTP ftpDialog) {
	Install.ftpDialog = ftpDialog;
  }

  public static Shell getDocument_shell() {
	return document_shell;
   }

  public static void setDocument_shell(Shell document_shell) {
	Install.document_shell = document_shell;
  }
  public static File getUndoPasteLog (String dirPath) {
	  // Returns dirPath/~UndoPasteFileList.txt; createPath runs only when dirPath is missing, and
	  // the log file itself is left for its writer to create, as in the five sibling methods
	  // below.
	  File undoHistory = new File( dirPath.toString());
	  if (!undoHistory.exists())  createPath( undoHistory);
	  undoHistory = new File ( undoHistory.toString() + File.separator + Install.undoPasteHistory);
	  return undoHistory;
   }
  public static File getRedoPasteLog (String dirPath) {
	  File redoHistory = new File( dirPath.toString());
	  if (!redoHistory.exists())  createPath( redoHistory);
	  redoHistory = new File ( redoHistory.toString() + File.separator + Install.redoPasteHistory);
	  return redoHistory;
   }
  public static File getUndoRenameLog (String dirPath) {
	  File renameHistory = new File( dirPath.toString());
	  if (!renameHistory.exists())  createPath( renameHistory);
	  renameHistory = new File ( renameHistory.toString() + File.separator + Install.undoRenameHistory);
	  return renameHistory;
   }
  public static File getRedoRenameLog (String dirPath) {
	  File redoHistory = new File( dirPath.toString());
	  if (!redoHistory.exists())  createPath( redoHistory);
	  redoHistory = new File ( redoHistory.toString() + File.separator + Install.redoRenameHistory);
	  return redoHistory;
   }
  /**
   * Undo/Redo Edit Replace records
   */
  public static File getUndoReplaceLog (String dirPath) {
	  File replaceHistory = new File( dirPath.toString());
	  if (!replaceHistory.exists())  createPath( replaceHistory);
	  replaceHistory = new File ( replaceHistory.toString() + File.separator + Install.undoReplaceHistory);
	  return replaceHistory;
   } 
  public static File getRedoReplaceLog (String dirPath) {
	  File redoHistory = new File( dirPath.toString());
	  if (!redoHistory.exists())  createPath( redoHistory);
	  redoHistory = new File ( redoHistory.toString() + File.separator + Install.redoReplaceHistory);
	  return redoHistory;
   }
  public static String getFTPprofDir () {              //  user FTP profile directory
	  return ( historyDir.toString() +  File.separator +
              "FTPprofiles" );
   }
  public static String getFTPprofiles () {             //  FTPprofiles.txt
	  return ( historyDir.toString() +  File.separator +
              "FTPprofiles.txt" );
    }	    
    
  public static String getFTPprofDirNew () {              //  user FTP profile directory
		  // New-style FTP profile locations use the install's UserProfiles folder instead of
		  // historyDir.
		  return ( userProfilesDirNew.toString().toString() +  File.separator +
	              "FTPprofiles" );
	   }
  public static String getFTPprofilesNew () {             //  FTPprofiles.txt
		  return ( userProfilesDirNew.toString() +  File.separator +
	              "FTPprofiles.txt" );
	    }
  public static String getCodesetPreferenceDir () {
      // Depends on userPreferencesNew, so setUserPreferencesNew must have run; both codeset table
      // files live in this CodeSets folder.
      return userPreferencesNew + File.separator + "CodeSets";
    }	
  public static String getDefaultCodesetNames () {
      return getCodesetPreferenceDir() + File.separator +
      "RemoteCodesetTable.txt" ;
      
    }		
  public static String getLCLCodesetDir () {
      // Local encoding profiles stay under historyDir, while the codeset tables sit under
      // userPreferencesNew.
      return ( historyDir.toString() +  File.separator +
              "LocalEncodingProfiles" );
    }		
  public static String getLocalCodesetNames () {
      return getCodesetPreferenceDir() + File.separator +
          "LocalCodesetTable.txt" ;
    }
  
  private static LocalDefaultCodeset localDefaultCodeset = null;
  
  public static void setLocalDefaultCodeset ( LocalDefaultCodeset i_localCodeset ) {
       localDefaultCodeset = i_localCodeset;
  }
  public static LocalDefaultCodeset getLocalDefaultCodeset (  ) {
      return localDefaultCodeset;
 }
  public static String getLocalCodesetHistory () {              
      return ( getLCLCodesetDir() +  File.separator +
              "~LocalCodesetHistory.txt" );
    }
  public static String getTempCodesetHistory () {              
      // Nested one level below the local profile folder:
      // historyDir/LocalEncodingProfiles/LocalFilesCodesetHistory/~TempCodesetHistory.txt.
      return ( getLocalCodesetFolder() +  File.separator +
              "~TempCodesetHistory.txt" );
    }
  public static String getLocalCodesetFolder () {              
      return ( getLCLCodesetDir() +  File.separator +
              "LocalFilesCodesetHistory" );
    }
  public static String metafolder = ".metafolder";
  public static String getEncodingFolder ( String myfile ) {
      String encodingFolder = "";
      // Treats myfile as a folder and appends .metafolder: /w/src gives /w/src/.metafolder.
      encodingFolder = myfile +  File.separator + metafolder;
      return encodingFolder;
   }
  public static String templates = ".templates";
  public static String templateOptions = "~templateOptions.txt";
  public static String globalTemplates = "GlobalTemplates";
  /**
   * global templates folder
   * @return getGlobalTemplatesFolder -- new UserProfiles path
   */
  public static String getGlobalTemplatesFolderNew () {              
      return ( userProfilesDirNew.toString() +  File.separator +
              globalTemplates );
    }
  /**
   * global templates folder
   * @return getGlobalTemplatesFolder -- old history folder
   */
  public static String getGlobalTemplatesFolder () {              
      return ( historyDir.toString() +  File.separator +
              globalTemplates );
    }
  /**
   * global symbols file template
   */
  public static String globalJclSymbols = "GlobalJclSetSymbols.txt";
  public static String globalDefaultsTemplate() {
         // Rebuilds, under the install's AppData/BaseFolder, the same
         // ~RunFolder/History/GlobalTemplates layout that historyDir and getGlobalTemplatesFolder
         // use in the project, ending in GlobalJclSetSymbols.txt.
         return installDir +  File.separator + 
                "AppData" + File.separator + "BaseFolder" + File.separator +
                runFolderName + File.separator + historyFolderName + File.separator +
                globalTemplates + File.separator + globalJclSymbols;
  }
  public static boolean isGlobalSymbol(String path) {
        // Replaces each separator-.templates-separator segment with a space and reports whether
        // nothing changed, so true means the path lies outside any per-file .templates folder:
        // /w/.templates/PAY.jcl/U1/HLQ.txt gives false.
        String temp =  path.replace ( File.separator+templates + File.separator, " ");
        return temp.equals ( path );
  }  
  
  /**
   * setGlobalTemplates
   * 
   * returns a message if a new symbols file was created, otherwise null
   */
  public static String setGlobalTemplates( String zOsName ) {
     HistoryFileManager historyManager = new HistoryFileManager();
     String globalTemplatesFolder = getGlobalTemplatesFolderNew();
     File globalSymfile = new File ( globalTemplatesFolder + File.separatorChar +
                                     globalJclSymbols );
     File defaultSymfile = new File ( globalTemplatesFolder + File.separatorChar +
	                           	        zOsName + "_" + globalJclSymbols );
     // On the first call for a zOsName the master GlobalJclSetSymbols.txt is copied to
     // zOsName_GlobalJclSetSymbols.txt and a message is returned without loading symbols; later
     // calls load that copy.
     if ( ! defaultSymfile.exists() ) {     // copy the default global symbols file
    	                                    // to new global template file
         Install.createPath( new File (defaultSymfile.toString()) );
         FileService.copyFile ( globalSymfile, defaultSymfile );
         return new StringBuilder("A new ").append( Install.inputfileName( defaultSymfile.toString() ) )
                                           .append( " symbols file was created." )    .append( "\n\n" )  
                                           .append( "The global symbols file template must be customized before use." )
                                           .toString();
     }                                      // load symbols from default zOs symbols template
     String[] items = historyManager.loadFileStringArray(null, defaultSymfile.toString(), true, false);
     // delete old symbols before reloading them
     File defaultSymDir = new File ( globalTemplatesFolder + File.separatorChar +
        	                           zOsName  );
     // The per-system symbol folder is deleted and rebuilt on every call, so symbols removed from
     // the template disappear; the dummy leaf makes createPath create the folder itself.
     FileService.recursiveDeleteDirs(defaultSymDir);
     if (!defaultSymDir.exists()) {
         Install.createPath( new File ( defaultSymDir.toString() + File.separator + "dummy") );
     }
     for ( int j2 = 0; j2<items.length; j2++ ) {
           String text = items[j2].trim();
           // Only lines of the form // SET NAME=VALUE are used: split with a space separator, the
           // first two words must be // and SET, and the third, split on =, must give exactly two
           // parts; // SET HLQ=PROD produces HLQ.txt holding PROD.
           if (text.startsWith( "// " )) {
        	      ArrayList<String>  array1 = ParseEztString.parseWordsNoParens( text, ' ' );
                  if (array1.size() > 2 && array1.get( 0 ).equals( "//" ) &&
                                           array1.get( 1 ).equals( "SET" )) {
	                  text = array1.get( 2 );
	                  ArrayList<String>  array2 = ParseEztString.parseWordsNoParens( text, '=' );
	                  if (array2.size() == 2) {
                         File my_symfile = new File ( defaultSymDir.toString() + File.separator +
                                                      array2.get( 0 ) + ".txt");
                         // When a name is defined twice, the first definition wins, because the
                         // later one finds its file already written.
                         if (!my_symfile.exists()) {
	                         historyManager.updateHistory(null, my_symfile, array2.get( 1 ), -1, false);
                         }
	                  }
	               }	  
	          } 
      } 
      return null;          
  }
  /**
   * getTemplateFolder
   * @return either current user's templates folder or
   *         global templates folder
   * If there are no symbol definitions in the global template 
   * file then the global folder is empty and the user copy is returned.
   */
  public static String getTemplateFolder(String full_path, String zOsName, String TSOuser, String my_symbol) {
	  my_symbol = my_symbol.trim();
	  String globalTemplatesFolder = getGlobalTemplatesFolderNew();
	  File defaultSymDir = new File ( globalTemplatesFolder + File.separatorChar +
                                      zOsName   );
	  if (!defaultSymDir.exists()) {
         Install.createPath( new File ( defaultSymDir.toString() + File.separator + "dummy") );
	  }
      // A symbol defined in the global per-system folder takes priority; that folder was created
      // just above if missing, so this check never meets a missing directory.
      File my_symfile = new File ( defaultSymDir.toString() + File.separator +
                                   my_symbol + ".txt");
      if (my_symfile.exists()) {
          return defaultSymDir.toString();
      }
	  String myPath = inputPathDrop( full_path );
	  String myFile = inputfileName(full_path);
	  // Otherwise the per-user local folder is used: /w/JOBS/PAY.jcl with TSOuser U1 gives
	  // /w/JOBS/.templates/PAY.jcl/U1; the dummy leaf creates .templates/PAY.jcl, but the returned
	  // user folder is not created here.
	  String  templatesFolder = myPath +  File.separator + Install.templates +  File.separator + myFile;
	  Install.createPath( new File ( templatesFolder + File.separator + "dummy") );
	  return templatesFolder + File.separator + TSOuser;
  }
  public static String getTemplateForMyzOS(String zOsName) {
	  
	  // Path of the per-system copy that setGlobalTemplates creates; it is neither checked nor
	  // created here.
	  String globalTemplatesFolder = getGlobalTemplatesFolderNew();
	  File defaultSymDirfile = new File ( globalTemplatesFolder + File.separatorChar +
	                           zOsName + "_" + globalJclSymbols );
	  return defaultSymDirfile.toString();
  }
  public static String getTemplateGblFolder(String zOsName) {
      
      String globalTemplatesFolder = getGlobalTemplatesFolderNew();
      File defaultSymDir = new File ( globalTemplatesFolder + File.separatorChar +
                                      zOsName   );
      if (!defaultSymDir.exists()) {
         Install.createPath( new File ( defaultSymDir.toString() + File.separator + "dummy") );
      }

      return defaultSymDir.toString();
  }
  public static String getTemplateLocalFolder(String full_path, String zOsName, String TSOuser, String my_symbol) {       //  user's local symbols file
	  // Same local path as the fallback in getTemplateFolder, without checking the global symbol
	  // folder first.
	  my_symbol = my_symbol.trim();
	  String myPath = inputPathDrop( full_path );
	  String myFile = inputfileName(full_path);
	  String  templatesFolder = myPath +  File.separator + Install.templates +  File.separator + myFile;
	  Install.createPath( new File ( templatesFolder + File.separator + "dummy") );
	  return templatesFolder + File.separator + TSOuser;
  }
  public static String getTemplateOptions(String full_path, String zOsName, String TSOuser) {  //  user's preferences flag file
	  String myPath = inputPathDrop( full_path );
	  String myFile = inputfileName(full_path);
	  String templateFile = myPath + File.separator + Install.templates + File.separator + myFile;
	  File flagsFile = new File( templateFile + File.separator + TSOuser + File.separator + 
			                     Install.templateOptions );
	  // createPath makes every folder above the flags file, including the TSOuser folder, and
	  // createFile then makes the file itself; a new file is seeded with the line true true false
	  // through updateHistory.
	  Install.createPath( new File ( flagsFile.toString() ) );
	  if (!flagsFile.exists() ) {
			  createFile ( flagsFile );
			  HistoryFileManager historyManager = new HistoryFileManager();
			  historyManager.updateHistory(null, flagsFile, "true true false", 1, false);	  
	  }
	  return flagsFile.toString();
	  
  }
  
  public static String getEncodingFile ( File myfile ) {
      String encodingFile = "";
      String tempfile = inputfileName(myfile.toString());
      String tempdir  = inputPathDrop(myfile.toString());
      // Puts the entry for a file inside its folder's .metafolder under the same name:
      // /w/src/a.cbl gives /w/src/.metafolder/a.cbl.
      encodingFile = getEncodingFolder( tempdir ) +  File.separator + tempfile;
      return encodingFile;
   }

  private static MainPanelsDirector mainPanelsDirector = null;
  private static File searchSaveFile;
  private static File mainTreeExpandedFile;
  
  public static void setMainPanelsDirector(MainPanelsDirector pdirector) { mainPanelsDirector = pdirector; }
  public static MainPanelsDirector getMainPanelsDirector ( ) { return mainPanelsDirector; }
  public static void setSearchSaveFile() {
 	 // Dereferences tempDir, so this and setMainTreeExpandedInfoFile throw NullPointerException if
 	 // called before setTempDir.
 	 searchSaveFile = new File (tempDir.getPath() + File.separator + "quick_search_tabs.txt");
  }
  public static File getSearchSaveFile () { return searchSaveFile; }
  
  /**
   * getMainTreeSortStateFile returns only this bare name; callers supply the folder it belongs in.
   */
  private static String mainTreeSortStateName = ".sort_state";
  
  public static void setMainTreeExpandedInfoFile () {
 	 mainTreeExpandedFile = new File (tempDir.getPath() + File.separator + "main_tree_expanded_info.txt");
   }
  public static File getMainTreeExpandedInfoFile () { return mainTreeExpandedFile; }
  
  public static String getMainTreeSortStateFile () { return mainTreeSortStateName; }
  
  private static String keyStoreFilename = "key-store.jks";
  private static String trustStoreFilename = "trust-store.jks";
  
  /**
   * Key and trust store paths sit in the install's UserProfiles folder; nothing is opened or
   * created here.
   */
  public static String getKeyStorePath()   { return userProfilesDirNew.toString() + File.separator + keyStoreFilename; }
  public static String getTrustStorePath() { return userProfilesDirNew.toString() + File.separator + trustStoreFilename; }
  /**
   * locks and job loops for access to global objects
   */
  public static GuiLock  guiLock;
  public static GuiLock  ftpLock;
  public static GuiLock  refreshLock;
  public static JobLoop  jobLoop;
  public static JobLoop  jobLoop2;
  public static JobLoop  jobLoopSearch;
  public static OpSysInfo opSysInfo;       // set by initOpSysInfo()
  
  /**
   * return a pair of strings (fileCodeset, transferCodeset)  
   * returns: "ascii", "binary"
   *          "ebcdic", "binary"
   */
  public static Pair<String,String> getTransferCodeset ( Shell pShell, String filePath ) { 
	  // Starts as a pair of empty strings and replaces both halves with what CodesetMap computes
	  // for filePath, passing pShell through to that computation.
	  Pair<String,String> rdata = new Pair<String,String>("","");
	  CodesetMap cMap = new CodesetMap();
	  cMap.compute  ( pShell, filePath );
	  rdata.first  = cMap.getFileCodeset();
	  rdata.second = cMap.getTransferCodeset();
	  return  rdata;  
  }
  /**
   * Each call replaces the shared OpSysInfo; the setToPercent helpers build their own instance
   * rather than reading this field.
   */
  public static void initOpSysInfo() { opSysInfo = new OpSysInfo(); }
  
  public static ThreadManager threadManager = new ThreadManager(16);
  
  public static final String appName = "IBM Migration Utility Explorer";
  
  public static final int recordLenLim = 2048;
  
  public static String getDlgTitle( String msgPart) {
	  // Joins appName and msgPart with one space, so msgPart Search gives appName followed by "
	  // Search".
	  return appName + " " + msgPart;
  }
  
  public static final int treeLevelLim = 10;          // max levels for expanding the tree
}
