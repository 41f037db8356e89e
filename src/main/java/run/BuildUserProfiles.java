/*
 * Migrates a project workspace from an older folder layout to the current one, then normalises the
 * letter case of FTP user names and the folders built from them. build drives everything. It asks
 * the user to confirm conversion, then seeds or copies profiles, JES node folders, FTP profiles,
 * global templates and preferences into their new locations. For a new work folder it then deletes
 * the old copies; otherwise it renames them with a ".depreciated" suffix and rewrites the
 * openDirsList and remoteDirList files. Unless running on Linux, it upper-cases user names in each
 * FTP profile's history files and calls the adjust methods, which rename folders on disk through a
 * "~" name and keep the list files in step. Most shared state lives in static members of Install,
 * and some setters there must run before their fields are read.
 */
package run;

import dialogues.AcceptDialog;
import dialogues.UpdatesAndNewsDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;

import miraTro.Guilog;
import miraTro.OpSysInfo;

//===================================================================================;
public class BuildUserProfiles {
  /**
   * Class name prefix for the log lines written through Guilog.
   */
  private static final String _classStr = "BuildUserProfiles";

  /**
   * Shared loader and writer for the line-per-entry list files used here: FTP profile history,
   * openDirsList, remoteDirList and the per-profile TSO files. Every call passes a null dialog.
   */
  private HistoryFileManager historyManager = new HistoryFileManager();

  /**
   * Set true when the new user profiles folder existed when build started, or after the user
   * accepts converting an older workspace; while false, build seeds the folder with the default
   * profiles.
   */
  public boolean userProfiles_existed = false;
  /**
   * Set true when the JES folder base existed when build started, or when build merges any old JES
   * node folder into the new layout; public so callers can read it after build returns.
   */
  public boolean userJesFolders_existed = false;

  /**
   * Consulted near the end of build to skip the upper-casing steps on Linux.
   */
  private OpSysInfo _opSysInfo = new OpSysInfo();

	//-----------------------------------------------------------------------------------;
  public boolean build(boolean newWorkFolder) {
    // Prefix for this method's log lines.
    String prefixStr = _classStr + "::build:: ";
    Guilog.out_println(_classStr + "::build:: ENTER");

    // All old and new locations are resolved up front, so later steps still refer to the old paths
    // even after those items are renamed or deleted.
    File newFtpProfsDir             = new File(Install.getFTPprofDirNew());
    File oldFtpProfsDir             = new File(Install.getFTPprofDir());
    File oldFtpProfFile             = new File(Install.getFTPprofiles());
    File oldGlobalTemplates         = new File(Install.getGlobalTemplatesFolder());
    // Install.setUserPreferences must run before Install.userPreferences is read, and
    // setUserPreferencesNew before userPreferencesNew; reading a field first would return whatever
    // it held before its setter ran.
    Install.setUserPreferences(); 
    File oldPreferences             = Install.userPreferences; 
    Install.setUserPreferencesNew(); 
    File newPreferences             = Install.userPreferencesNew;      

    // Becomes true whenever old preferences exist, marking an old-format workspace. It later
    // decides between deleting the old items (new work folder) or renaming them and rewriting the
    // list files.
    boolean depreciate_old = false;

    // Both existence checks reflect the disk before any migration step has run.
    if (Install.userProfilesDirNew.exists() ) userProfiles_existed     = true;
    if (new File(Install.getJesFolderBase()).exists()) userJesFolders_existed = true;

    // Prompt user before converting older workspace to new format
    //--------------------------------------------------------------
    if (oldPreferences.exists() && !newWorkFolder && Install.productUpdatesAndNewsFlag.exists()) {
      // Shown only for an existing old-format work folder when the updates flag file exists;
      // choosing exit returns false before anything on disk has changed.
      UpdatesAndNewsDialog updateAndNews = new UpdatesAndNewsDialog(MainGui.display, null, SWT.SHELL_TRIM);
      updateAndNews.open(Install.productUpdatesAndNewsV31b);
      if (updateAndNews.hit_exit()) return false;
    }
    if (oldPreferences.exists()) {
      if (!newWorkFolder) {
        // For an existing old-format work folder the user is warned and must answer Yes; any other
        // answer returns false with nothing changed yet.
        TroubleWidget.open(
          "Folder "+Install.inputfileName(Install.projectFolder) +" was created with an older version of "+
          "IBM Migration Utility Explorer"+".\n"+
          "\n"+
          "If you continue, '"+Install.inputfileName(Install.projectFolder)+"' will be converted to the new format."+"\n"+
          "\n"+
          "You will no longer be able to use '"+Install.inputfileName(Install.projectFolder)+
          "' with previous versions of "+"IBM Migration Utility Explorer"+"."+"\n"+
          "\n"+
          "On the next screen, click on 'Yes' to continue, or 'No' to exit "+
          "IBM Migration Utility Explorer"+".");
        AcceptDialog acceptDialog = new AcceptDialog(MainGui.display, SWT.DIALOG_TRIM, "Confirmation Required",
          "Would you like to continue with initialization?"+System.lineSeparator()+
          System.lineSeparator()+
          "(Careful, if you choose 'Yes', '"+Install.inputfileName(Install.projectFolder)+"' will be converted to the new format)");
        acceptDialog.open();
        if (acceptDialog.hitYes() == false) return false;
        // Marking profiles as present skips seeding the default profiles, since the converted
        // workspace supplies its own.
        userProfiles_existed = true;
      }
      depreciate_old = true;
    }
    Guilog.out_println(prefixStr+"depreciate_old=="+depreciate_old);

    // Only a workspace with no user profiles folder and no accepted conversion is seeded from
    // Install.userProfiles_default.
    if (!userProfiles_existed) {

      // first create userProfile folder
      //--------------------------------------------------------------
      Install.userProfilesDirNew.mkdir();

      // second copy the default profiles into it
      //--------------------------------------------------------------
      FileService.recursiveCopyDirs(Install.userProfiles_default, Install.userProfilesDirNew);
    }

    // create JesFolderNew
    //--------------------------------------------------------------
    if (!new File(Install.getJesFolderNew()).exists()) Install.createPath(new File(Install.getJesFolderNew()));

    // merge each JesFolderOld\NodeName into JesFolderNew\NodeName
    //==========================================================
    File projectFolder = new File(Install.projectFolder);

    // A project entry whose full path starts with the old JES folder prefix is a JES node folder.
    // Its new path swaps only that prefix, e.g. <old>(SYSA_joe) becomes <new>(SYSA_joe), keeping
    // the node suffix.
    File[] tempDirList = projectFolder.listFiles();
    for (int i = 0; i < tempDirList.length; i++) {
      if (tempDirList[i].toString().startsWith(Install.getJesFolderOld())) {
        File myOldJesFolder = tempDirList[i];
        File myNewJesFolder = new File(myOldJesFolder.toString().replace(Install.getJesFolderOld(), Install.getJesFolderNew()));

        // The old node is merged into the new path and then deleted, so after this step only the
        // new-layout node remains.
        FileService.recursiveMergeDirs(myOldJesFolder, myNewJesFolder);
        FileService.recursiveDeleteDirs(myOldJesFolder);

        // now do the flag file
        File jesFlagFileOld = Install.getJesFlagFileOld(myOldJesFolder.toString());
        File jesFlagFileNew = Install.getJesFlagFileNew(myNewJesFolder.toString());

        // Flag files move only when the old and new flag paths differ ignoring case; equal paths
        // would merge a file into itself and then delete it.
        if (!jesFlagFileOld.toString().equalsIgnoreCase(jesFlagFileNew.toString())) {
          FileService.recursiveMergeDirs(jesFlagFileOld, jesFlagFileNew);
          FileService.recursiveDeleteDirs(jesFlagFileOld);
        }
        userJesFolders_existed = true;
      }
    }

    // Re-write an new FTPprofiles folder from the old 
    // FTPprofiles and FTPprofiles.txt
    //--------------------------------------------------------------
      File newFtpProfsHistoryFile = new File(Install.getFTPprofilesNew());
      
      // Created every time. The loop copies an old profile entry only when no entry of the same
      // name exists in the new folder, so profiles already migrated are not overwritten.
      newFtpProfsDir.mkdir();

      if (oldFtpProfsDir.exists()) {
        File[] oldFtpProfsList = oldFtpProfsDir.listFiles();
        for (int i = 0; i < oldFtpProfsList.length; i++) {
          File newProf = new File(newFtpProfsDir.toString() + File.separator + Install.inputfileName(oldFtpProfsList[i].toString()));
          if (!newProf.exists()) {
            // A directory gets its target folder created first; a plain file is passed to
            // recursiveCopyDirs with the target path as is.
            if (oldFtpProfsList[i].isDirectory()) newProf.mkdir();
            FileService.recursiveCopyDirs(oldFtpProfsList[i], newProf);
          }
        }
      }

      // Each line of the old FTP profiles list is added to the new history file through
      // updateHistory at position 0.
      ArrayList<String> oldProfArray = historyManager.loadFileArrayList(/*genericDialog*/null, oldFtpProfFile.toString(), true, /*fix_separator*/false);
      for (int i = 0; i < oldProfArray.size(); i++) {
        historyManager.updateHistory(/*genericDialog*/null, newFtpProfsHistoryFile, oldProfArray.get(i), 0, true);
      }

    // Re-write an new GlobalTemplates folder from the old GlobalTemplates
    //--------------------------------------------------------------
      File newGlobalTemplates = new File(Install.getGlobalTemplatesFolderNew());
      newGlobalTemplates.mkdir();

      if (oldGlobalTemplates.exists()) {
        File[] oldGlobalTemplatesList = oldGlobalTemplates.listFiles();
        for (int i = 0; i < oldGlobalTemplatesList.length; i++) {
          File newTemplate = new File(newGlobalTemplates.toString() + File.separator + Install.inputfileName(oldGlobalTemplatesList[i].toString()));
          // Same copy-if-absent rule as for FTP profiles, except that a top-level entry named
          // archive is never carried over.
          if (!newTemplate.exists() && !newTemplate.toString().endsWith(File.separator+"archive") ) {
            if (oldGlobalTemplatesList[i].isDirectory()) newTemplate.mkdir();
            FileService.recursiveCopyDirs(oldGlobalTemplatesList[i], newTemplate);
          }
        }
      }

    // Copy old userPreferences folder to the new location.
    //--------------------------------------------------------------
    if (!newPreferences.exists()) {
      // first create userProfiles folder
      Install.userProfilesDirNew.mkdir();

      // second create userPreferences folder
      newPreferences.mkdir();

      // third copy the old preferences
      Install.setUserPreferences();
      // Old preferences are copied only while the new preferences folder is absent, so a later run
      // does not replace preferences already in the new place.
      FileService.recursiveCopyDirs(oldPreferences, newPreferences);
    }


    // The editor folder is copied to the text editor location once; after that the target exists
    // and this branch is skipped.
    if (Install.userPengiEditorNew.exists() && !Install.userTextEditorNew.exists()) {

      Install.userTextEditorNew.mkdir();
      FileService.recursiveCopyDirs(Install.userPengiEditorNew, Install.userTextEditorNew);
    }


    // For a new work folder the old-format items are deleted and build ends here, skipping the
    // list rewrites and the upper-casing steps.
    if (depreciate_old && newWorkFolder) {
      FileService.recursiveDeleteDirs(oldFtpProfsDir);
      FileService.recursiveDeleteDirs(oldFtpProfFile);
      FileService.recursiveDeleteDirs(oldGlobalTemplates);
      FileService.recursiveDeleteDirs(oldPreferences);
      return true;
    }


    // Get project file information
    //-----------------------------------------------------------------------
    ArrayList<String> openDirListAray1 = null;
    // Collects pairs of lines: a listed folder below the remote path, followed by the temp folder
    // its local copy is moved to.
    ArrayList<String> remoteDirListArray0 = null;

    // openDirsList holds one path per line. When the code acts on line i it treats line i+1 as
    // that entry's local folder, which is why an odd line count is rejected.
    File openDirList = new File(Install.openDirsList.toString());
    if (depreciate_old) {

      // The old items are kept under a ".depreciated" suffix rather than deleted; the copies made
      // earlier in the new layout are the ones used from now on.
      File oldFtpProfsDirDepriciated  = new File(oldFtpProfsDir       .toString()+"."+"depreciated")   ;
      oldFtpProfsDir        .renameTo(oldFtpProfsDirDepriciated);
      
      File oldFtpProfFileDepriciated  = new File(oldFtpProfFile       .toString()+"."+"depreciated");
      oldFtpProfFile        .renameTo(oldFtpProfFileDepriciated);
      
      File oldGlobalTemplatesDepreciated = new File(oldGlobalTemplates.toString()+"."+"depreciated");
      oldGlobalTemplates    .renameTo(oldGlobalTemplatesDepreciated);
      
      File oldPreferencesDepreciated = new File(oldPreferences       .toString()+"."+"depreciated");
      oldPreferences        .renameTo(oldPreferencesDepreciated);
      
      boolean fix_separator = true;
      openDirListAray1 = historyManager.loadFileArrayList(null, openDirList.toString(), true, fix_separator);
      // A null or empty list leaves nothing to rewrite, and build reports success.
      if (openDirListAray1 == null) return true;
      if (openDirListAray1.size() == 0) return true;

      // Integer division makes (n/2)*2 equal n only for even n; e.g. 5 lines give 4, so the check
      // fails. build then returns false after the old items were already renamed.
      if ( (openDirListAray1.size()/2)*2 != openDirListAray1.size() ) {
        String msg = "The Recovery Manager detected a problem."+System.lineSeparator()+
        System.lineSeparator()+
        "The number of lines found in the startup file should be an even number."+System.lineSeparator()+
        System.lineSeparator()+
        "Filename: "+openDirList.getPath();
        TroubleWidget.open(msg);
        return false;
      }

      // Add remote folder to openDirsList
      // move the folders below the remote folder to the remoteDirList
      //----------------------------------------------------------------------------------
      String remotePath = Install.remoteDir.getPath();
      // Each entry is also passed through Install.removePercentHome before comparison, so entries
      // stored with the %home% placeholder can match this path.
      remotePath = Install.removePercentHome(remotePath);

      // Local copies of remote folders go under tempDir/remoteName; each moved subfolder gets its
      // own last name appended to this path.
      String remoteTempPath = Install.tempDir + File.separator + Install.remoteName;

      int i = 0;
      boolean remoteLibsExists = false;
      remoteDirListArray0 = new ArrayList<>(0);
      // i advances by one, so every line is examined, not only even ones; all comparisons here
      // ignore case.
      while (i < openDirListAray1.size()) {
        System.out.println(_classStr+": openDirListAray1="+i+" "+ openDirListAray1.get(i));
        String open_dirListPath = openDirListAray1.get(i);
        open_dirListPath = Install.removePercentHome(open_dirListPath);
        if (open_dirListPath.length() >= remotePath.length()) {
          // An entry equal to the remote path marks the remote root as already listed, so it is
          // not appended after the loop.
          if (open_dirListPath.equalsIgnoreCase(remotePath)) {
            remoteLibsExists = true;
          } else if (open_dirListPath.equalsIgnoreCase(Install.getGlobalTemplatesFolder())) {
            // The old global templates entry is pointed at the new templates folder. Its local
            // copy on line i+1 is renamed into tempDir/globalTemplates, and the list is updated to
            // match.
            openDirListAray1.set(i, Install.getGlobalTemplatesFolderNew());

            String newTempTemplates = Install.tempDir   + File.separator + Install.globalTemplates;

            (new File(openDirListAray1.get(i+1))).renameTo(new File(newTempTemplates));

            openDirListAray1.set(i+1, newTempTemplates);

          } else if (open_dirListPath.length() > remotePath.length()) {
            // A longer path whose leading characters equal the remote path counts as a folder
            // below it; e.g. with remote path R, the entry R/LIB1 matches and moves to
            // remoteDirList.
            String temp_listPath = open_dirListPath.substring(0, remotePath.length());
            if (temp_listPath.equalsIgnoreCase(remotePath)) {

              // move the folder information
              remoteDirListArray0.add(openDirListAray1.get(i));
              // The local copy's new home is tempDir/remoteName plus the entry's last name,
              // recorded right after the original entry.
              remoteDirListArray0.add(remoteTempPath + File.separator + Install.inputfileName(open_dirListPath));

              // move the actual folder on the hard disk
              (new File(openDirListAray1.get(i+1))).renameTo(new File(remoteDirListArray0.get(remoteDirListArray0.size()-1)));

              // now remove the entries
              openDirListAray1.remove(i);
              // Two removes at the same index drop both the entry and its local-copy line. i--
              // cancels the i++ below, so the line that slid into position i is examined next;
              // e.g. [R/A, T/A, X, Y] at i=0 becomes [X, Y], and X is checked at i=0.
              openDirListAray1.remove(i);
              i--;
            }
          }
        }
        i++;
      }

      // Without a remote root entry, the remote path and its temp folder are appended as a new
      // pair, keeping the line count even.
      if (!remoteLibsExists) {
        openDirListAray1.add(remotePath);
        openDirListAray1.add(remoteTempPath);
      }

      // write out the remoteDirList
      for (int k = 0; k < remoteDirListArray0.size(); k++) {
        // Entries go back to the %home% placeholder form before the list is written.
        remoteDirListArray0.set(k, Install.setToPercentHome(remoteDirListArray0.get(k)));
      }
      File remoteDir = new File(Install.getRemoteDirList());
      FileService.copyArrayListToFile(remoteDirListArray0, remoteDir);
    }


    // Replace jesNodeOld entries with jesNodeNew entries
    //-----------------------------------------------------------------------
    if (openDirListAray1 == null) {
      boolean fix_separator = true;
      // Reached when no old-format conversion took place: the list is loaded here instead, and a
      // null or empty list again ends build with true.
      openDirListAray1 = historyManager.loadFileArrayList(null, openDirList.toString(), true, fix_separator);
      if (openDirListAray1 == null) return true;
      if (openDirListAray1.size() == 0) return true;
    }


    // An entry starting with the old JES folder prefix (case-sensitive) is rewritten to the new
    // prefix, matching the folders merged earlier.
    for (int i = 0; i < openDirListAray1.size(); i++) {
      String myJesFolder = Install.removePercentHome(openDirListAray1.get(i));
      if (myJesFolder.startsWith(Install.getJesFolderOld().toString())) {
        myJesFolder = myJesFolder.replace(Install.getJesFolderOld(), Install.getJesFolderNew());
        openDirListAray1.set(i, myJesFolder);
      }
    }

    // Every entry, changed or not, is stored back in %home% form, and the whole file is rewritten.
    for (int k = 0; k < openDirListAray1.size(); k++) {
      openDirListAray1.set(k, Install.setToPercentHome(openDirListAray1.get(k)));
    }
    FileService.copyArrayListToFile(openDirListAray1, openDirList);

    
    //-----------------------------------------------------------------------
    if (_opSysInfo.getIsLinux()) {
      Guilog.out_println(prefixStr+"Detected Linux OS.  Do not convert FTP usernames to uppercase; EXIT");
      return true;
    } else if (_opSysInfo.getIsWindows()) {
      Guilog.out_println(prefixStr+"Detected Windows OS; convert FTP usernames to uppercase; EXIT");      
    }  

    // now create lists of the JES node names of every FTP profile user
    //-----------------------------------------------------------------------
    ArrayList<String> newTsoUserListUpper = new ArrayList<>();
    // These three lists grow in step across all FTP profiles, so index j holds the same user's JES
    // node tail in original, lower and upper case; e.g. profile SYSA and user Joe give (SYSA_Joe),
    // (SYSA_joe) and (SYSA_JOE), each after the separator and Install.jesFolder.
    ArrayList<String> newTsoUserListLower = new ArrayList<>();
    ArrayList<String> newTsoUserListMixed = new ArrayList<>();

    // Each child of the new FTP profiles folder is one profile; its name becomes the node part
    // before the underscore.
    File[] newProfDirs           = new File(Install.getFTPprofDirNew()).listFiles();

    for (int i = 0; i < newProfDirs.length; i++) {
      Guilog.out_println(prefixStr+"newProfDirs elem=="+newProfDirs[i]);
      // open the TSOUserHistory.txt file
      File newTsoUserHistory       = new File(newProfDirs[i].toString() + File.separator + "TSOUserHistory.txt");
      // TSOUserHistory.txt holds one user name per line. Each is upper-cased in place, and the
      // file is rewritten when it had at least one line.
      ArrayList<String> newTsoUserList  = historyManager.loadFileArrayList(null, newTsoUserHistory.toString(), true, /*fix_separator*/false);
      boolean user_changed = false;
      if (newTsoUserList != null) {
        for (int k = 0; k < newTsoUserList.size(); k++) {
          Guilog.out_println(prefixStr+"newTsoUserList 1 elem=="+newTsoUserList.get(k));
            newTsoUserListMixed.add(File.separator +  Install.jesFolder+
              "(" + 
                Install.inputfileName(newProfDirs[i].toString())   +
                "_" +
                newTsoUserList    .get(k)  +
              ")");
            newTsoUserListLower.add(File.separator +  Install.jesFolder+
              "(" + 
                Install.inputfileName(newProfDirs[i].toString())   +
                "_" +
                newTsoUserList    .get(k).toLowerCase()  +
              ")");
            // The entry is replaced only after the mixed and lower forms were built from it, so
            // those two lists keep the original spelling.
            newTsoUserList.set(k, newTsoUserList.get(k).toUpperCase());
            Guilog.out_println(prefixStr+"newTsoUserList 2 elem=="+newTsoUserList.get(k));
            newTsoUserListUpper.add(File.separator +  Install.jesFolder+
              "(" + 
                Install.inputfileName(newProfDirs[i].toString())   +
                "_" +
                newTsoUserList    .get(k)  +
              ")");
            user_changed = true;


        }
      }
      for (String elem : newTsoUserListUpper) {
        Guilog.out_println(prefixStr+"newTsoUserListUpper elem=="+newTsoUserListUpper);
      }
      if (user_changed  ) FileService.copyArrayListToFile(newTsoUserList, newTsoUserHistory);

      // now change all the corresponding TSOtxtHistory, and TSOtxtSave files
      File newTsoUserTSOtxtHistory = new File(newProfDirs[i].toString() + File.separator + ".TSOtxtHistory.txt");
      ArrayList<String> newTsoUserArray  = historyManager.loadFileArrayList(null, newTsoUserTSOtxtHistory.toString(), true, /*fix_separator*/false);
      user_changed = false;
      if (newTsoUserArray != null) {
        for (int k = 0; k < newTsoUserArray.size(); k++) {
          // A line that splits into exactly two space-separated words gets only its first word
          // upper-cased, e.g. joe mypds becomes JOE mypds; lines with any other word count stay as
          // they are.
          ArrayList<String> pwdArray = ParseEztString.parseWords(newTsoUserArray.get(k), ' ');
          if (pwdArray.size() == 2) {
            pwdArray.set(0, pwdArray.get(0).toUpperCase());

            newTsoUserArray.set(k,
              pwdArray.get(0)                    + " " +
              pwdArray.get(1)                    );

            user_changed = true;

          }
        }
      }
      if (user_changed  ) FileService.copyArrayListToFile(newTsoUserArray, newTsoUserTSOtxtHistory);

      File tsoUserTSOtxtSave = new File(newProfDirs[i].toString() + File.separator + ".TSOtxtSave.txt");
      // .TSOtxtSave.txt gets the same two-word rule and is rewritten only if some line matched.
      ArrayList<String> tsoArray  = historyManager.loadFileArrayList(null, tsoUserTSOtxtSave.toString(), true, /*fix_separator*/false);
      user_changed = false;
      if (tsoArray != null) {
        for (int k = 0; k < tsoArray.size(); k++) {
          ArrayList<String> txtArray = ParseEztString.parseWords(tsoArray.get(k), ' ');
          if (txtArray.size() == 2) {
            txtArray.set(0, txtArray.get(0).toUpperCase());

            tsoArray.set(k,
              txtArray.get(0)                    + " " +
              txtArray.get(1)          );
            user_changed = true;
          }
        }
      }
      if (user_changed  ) FileService.copyArrayListToFile(tsoArray, tsoUserTSOtxtSave);

      // This runs inside the profile loop. Once any user has been gathered, openDirsList is
      // reloaded and adjusted on each later pass, and users from earlier profiles are matched
      // again.
      if (newTsoUserListUpper.size() != 0) {
        Guilog.out_println(prefixStr+"newTsoUserListUpper.size() != 0");

        // Now rename the corresponding JES Node entries in openDirsList
        boolean fix_separator = true;
        openDirList = new File(Install.openDirsList.toString());
        openDirListAray1 = historyManager.loadFileArrayList(/*genericDialog*/ null, openDirList.toString(), true, fix_separator);
        if (openDirListAray1 != null) adjustJesNodeName(openDirList, openDirListAray1, newTsoUserListMixed, newTsoUserListLower, newTsoUserListUpper);
      }
    }

    // Now create the jesNode new folder if it does not already exist
    if (!new File(Install.getJesFolderNew()).exists()) {
      // Ensures the new JES folder exists before the node folders under the project and temp
      // folders are renamed.
      Guilog.out_println(prefixStr+"create folder: "+Install.getJesFolderNew());
      Install.createPath(new File(Install.getJesFolderNew()));
    }
    
    // Now rename the corresponding JES Node entries on the hard disk.
    //-----------------------------------------------------------------------
    adjustJesNodesOnHardDisk1(new File(Install.projectFolder), Install.getJesFolderNew());

    // Now rename the corresponding JES Node entries in the temp folder.
    adjustJesNodesOnHardDisk1(Install.tempDir, Install.getJesTempFolder());

    // Now rename the corresponding JESNodeFlagFile entries on the hard disk.
    adjustJesNodesOnHardDisk2();

    // Now rename the corresponding PDS entries on the hard disk.
    //---------------------------------------------------------------------------
    adjustPdsOnHardDisk1(Install.remoteDir);
    // Every direct child of the remote folder and of its temp copy is renamed to upper case,
    // whatever its name.
    adjustPdsOnHardDisk1(new File(Install.tempDir + File.separator + Install.remoteName));

    // Now Remote List.
    //-----------------------------------------------------------------------
    adjustRemoteDirList();

    // now merge the utility folder into the work folder
    //----------------------------------------------------------------------------------

    File mergeFromUtility = new File(Install.removePercentHome(
            "%home%"            + File.separator  +
            "AppData"           + File.separator  +
            "BaseFolder"        + File.separator  +
            "utilities"         ));
    File mergeToUtility   = new File(Install.removePercentHome(
            "%work%"            + File.separator  +
            "utilities"         ));

    // The utilities folder under the %home%-based path is merged into utilities under the
    // %work%-based path, both passed through Install.removePercentHome; this runs on every
    // non-Linux build that gets this far.
    FileService.recursiveMergeDirs(mergeFromUtility, mergeToUtility);

    Guilog.out_println(prefixStr+"EXIT");

    // true is returned on every path except the three that return false: a declined dialog, a
    // declined conversion, or an odd openDirsList line count.
    return true;
  }
  //-----------------------------------------------------------------------------------;
  public void adjustRemoteDirList() {
    // Upper-case the folder names of the entries in remoteDirList
    boolean fix_separator = true;
    // Reads remoteDirList as build wrote it; a null or empty list leaves the file untouched.
    File remoteDirList = new File(Install.getRemoteDirList());
    ArrayList<String> remoteDirListAray1 = historyManager.loadFileArrayList(/*genericDialog*/ null, remoteDirList.toString(), true, fix_separator);
    if (remoteDirListAray1 == null   ) return;
    if (remoteDirListAray1.size() == 0) return;
    

    for (int i = 0; i < remoteDirListAray1.size(); i++) {
      // change subdir folder names
      //--------------------------------------------------------------------
      String remoteSubdir          =  remoteDirListAray1.get(i);
      // Only the part returned by Install.inputfileName is upper-cased and joined back to the
      // Install.inputPathDrop part, e.g. an entry ending remote/lib1 ends remote/LIB1. Only the
      // list changes here; adjustPdsOnHardDisk1 renames the folders themselves.
      String tempName              =  Install.inputfileName(remoteSubdir).toUpperCase();
      String newFile               =  Install.inputPathDrop(remoteSubdir) + File.separator +
                                      tempName    ;

      remoteDirListAray1.set(i, newFile);
    }

    FileService.copyArrayListToFile(remoteDirListAray1, remoteDirList);
  }
  //-----------------------------------------------------------------------------------;
  public void adjustPdsOnHardDisk1(File parentFolder) {
    // rename the actual folders on the hard disk to upper case.
    //-----------------------------------------------------------------------

    File[] projectFiles = parentFolder.listFiles();
    // File.listFiles returns null for a missing path or a non-directory, so such a folder is
    // skipped with nothing renamed.
    if (projectFiles == null) return;

    for (int i = 0; i < projectFiles.length; i++) {
      // change subdir folder names
      //--------------------------------------------------------------------
      String projSubdir            =  Install.inputPathDrop(projectFiles[i].toString());
      // Each child's own name is upper-cased while its parent path is kept; files are renamed as
      // well as folders.
      String tempName              =  Install.inputfileName(projectFiles[i].toString()).toUpperCase();
      File oldFile                 =  projectFiles[i];
      File newFile                 =  new File(projSubdir + File.separator +
                                      tempName    );
      // rename the folder through a temporary name
      //----------------------------------------------------------
      File tempFile                =  new File(oldFile.toString()+"~");
      // Going through a name with a trailing ~ turns a change of case alone into two renames
      // between different names, which matters where the file system ignores case.
      oldFile         .renameTo(tempFile);
      tempFile        .renameTo(newFile);

      //----------------------------------------------------------
    }
  }
  //-----------------------------------------------------------------------------------;
  public void adjustJesNodeName(File openDirList, ArrayList<String> openDirListAray1, ArrayList<String> newTsoUserListMixed, ArrayList<String> newTsoUserListLower, ArrayList<String> newTsoUserListUpper) {
    // Prefix for this method's log lines.
    String prefixStr = _classStr + "::adjustJesNodeName:: ";
    // For each openDirsList entry every user index j is tried; a path ending in that user's mixed,
    // lower or upper node tail gets its tail replaced by the upper form.
    for (int i = 0; i < openDirListAray1.size(); i++) {
      String open_dirListPath = openDirListAray1.get(i);
      open_dirListPath = Install.removePercentHome(open_dirListPath);
      for (int j = 0; j < newTsoUserListUpper.size(); j++) {
        if (open_dirListPath.endsWith(newTsoUserListMixed.get(j)) ||open_dirListPath.endsWith(newTsoUserListLower.get(j)) || open_dirListPath.endsWith(newTsoUserListUpper.get(j))) {
          String tempNode = open_dirListPath;
          // The cut point is the entry length minus the upper form's length; e.g. a path ending
          // (SYSA_joe) keeps everything before that tail and ends with (SYSA_JOE).
          int pLent = tempNode.length()-newTsoUserListUpper.get(j).length();
          tempNode = tempNode.substring(0, pLent) + newTsoUserListUpper.get(j);
    
          File oldFile = new File(open_dirListPath);
          File newFile = new File(tempNode);
          File tempFile = new File(open_dirListPath+"~");
          Guilog.out_println(prefixStr+"oldFile=="+oldFile);
          Guilog.out_println(prefixStr+"newFile=="+newFile);
          Guilog.out_println(prefixStr+"tempFile=="+tempFile);
          // The folder named by the entry is renamed on disk through a ~ name, and the entry is
          // then stored in %home% form.
          oldFile.renameTo(tempFile);
          tempFile.renameTo(newFile);
          openDirListAray1.set(i, Install.setToPercentHome(newFile.toString()));
        }
      }      
      // The file is rewritten once per entry, inside the outer loop, so after each write it holds
      // every change made up to that entry.
      FileService.copyArrayListToFile(openDirListAray1, openDirList);
    }
  }  
  //-----------------------------------------------------------------------------------;
  public void adjustJesNodesOnHardDisk1(File parentFolder,  String jesFolder) {
    String prefixStr = "BuildUserProfiles::adjustJesNodesOnHardDisk1::";
    Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"ENTER");
    Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"parentFolder=="+parentFolder.toString());
    Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"   jesFolder=="+jesFolder);

    // rename the actual JES node folders on the hard disk;
    // everything after the last "_" is upper-cased.
    //-----------------------------------------------------------------------

    File[] projectFiles = parentFolder.listFiles();
    if (projectFiles == null) {
      Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"projectFiles=="+"null");
      return;
    }

    for (int i = 0; i < projectFiles.length; i++) {
      // Only children whose full path starts with jesFolder followed by ( count as JES node
      // folders; the test is case-sensitive and needs jesFolder in the same form listFiles
      // produces.
      if (projectFiles[i].toString().startsWith(jesFolder+"(")) {
        Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"in condition; projectFiles elem=="+projectFiles[i]);
        // change subdir folder names
        //--------------------------------------------------------------------
        String projSubdir          = projectFiles[i].toString();
        String tempNode            = jesFolder;
        boolean tsoname = false;
        String tempStr = "";
        String tailNode = projSubdir.substring(tempNode.length(), projSubdir.length());
        // Scanning from the end, each character up to and including the last underscore is
        // upper-cased, and earlier ones are copied unchanged; e.g. tail (sysa_joe) becomes
        // (sysa_JOE). A tail with no underscore is upper-cased entirely.
        for (int j = tailNode.length()-1; j >= 0; j--) {
          String c = tailNode.substring(j, j + 1);
          if (!tsoname) tempStr = c.toUpperCase() + tempStr;
          else          tempStr = c          + tempStr;
          if (c.equals("_")) tsoname = true;
        }
        File oldFile = projectFiles[i];
        // The new name is jesFolder plus the adjusted tail, reached through oldFile~ so that a
        // change of case alone takes effect.
        File newFile = new File(tempNode+tempStr);
        File tempFile = new File(oldFile.toString()+"~");
        Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::==========");
        Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+" oldFile=="+oldFile);
        Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+" newFile=="+newFile);
        Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::"+"tempFile=="+tempFile);
        oldFile.renameTo(tempFile);
        tempFile.renameTo(newFile);
      }
    }
    Guilog.out_println("BuildUserProfiles::adjustJesNodesOnHardDisk1::EXIT");
  }
  //-----------------------------------------------------------------------------------;
  public void adjustJesNodesOnHardDisk2() {
    // rename the actual JES node flag files on the hard disk;
    // everything after the last "_" is upper-cased.
    //-----------------------------------------------------------------------
    File[] projectFiles = new File(Install.projectFolder).listFiles();
    // A null listing, e.g. a missing project folder, ends the method with nothing renamed.
    if (projectFiles == null) return;

    for (int i = 0; i < projectFiles.length; i++) {
      // Flag files are recognised by the new flag path prefix followed by (, matched
      // case-sensitively.
      if (projectFiles[i].toString().startsWith(Install.getJesFlagPathNew()+"(")) {
        // change subdir folder names
        //--------------------------------------------------------------------
        String projSubdir          = projectFiles[i].toString();
        String tempNode            = Install.getJesFlagPathNew();
        boolean tsoname = false;
        String tempStr = "";
        String tailNode = projSubdir.substring(tempNode.length(), projSubdir.length());

        // The extension is split off before the scan so its case is kept, and it is added back
        // after a dot; e.g. (sysa_joe) with its extension becomes (sysa_JOE) with the same
        // extension.
        String tailType = Install.getExtension(tailNode);
        tailNode        = Install.inputPathDropExt(tailNode);
        for (int j = tailNode.length()-1; j >= 0; j--) {
          String c = tailNode.substring(j, j + 1);
          if (!tsoname) tempStr = c.toUpperCase() + tempStr;
          else          tempStr = c          + tempStr;
          if (c.equals("_")) tsoname = true;
        }
        File oldFile = projectFiles[i];
        // The rename again goes through oldFile~ so a change of case alone takes effect.
        File newFile = new File(tempNode+tempStr+"."+tailType);
        File tempFile = new File(oldFile.toString()+"~");
        oldFile.renameTo(tempFile);
        tempFile.renameTo(newFile);
      }
    }
  }
  //-----------------------------------------------------------------------------------;
}
