/*
 * Sends local files to remote datasets over FTP, one job per remote list entry. open stores the
 * inputs, builds one SendWithProgress job per entry, then gives the superclass an open job and a
 * driver job; getJobList returns the jobs. Each job works out its paths when it is built. When
 * run, it checks the shared stop flag, sends through ClientFTP, writes colored log lines into the
 * stop flag and removes sent entries from history files. logHardCopy archives any earlier send
 * log, rewrites it from the stop flag's messages and attaches a context menu for it to the info
 * box.
 */
package screens;

import commits.CommitPrgChanges;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;
import melleRo.TransferStopped;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import mainShell.MainGui;

import menus.StyledTextContextMenu;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.ProgressLoopFlag;

/**
 * This is where we send or Update the local files to the zOS target machine.
 */
public class SendScreen extends MultiFileTransferScreen {
  private static final String _classStr = "SendScreen";
  private String localPath = null;
  /**
   * Set to the same value as localPath in open; logHardCopy only checks it for null, to choose
   * between the commit-side log and the remote-updates log.
   */
  private String localPathOriginal = null;
  private HistoryFileManager fileManager;
  /**
   * One entry per item to send; open builds exactly one SendWithProgress job from each entry.
   */
  private String[] remoteList;
  /**
   * History file that a sent item's %HOME path is removed from; sendAndRefresh also compares its
   * path against the mfUpdateLog path.
   */
  private File remote_listOriginal;
  /**
   * History file that sendToZos removes remoteListItem from once a send is logged as successful.
   */
  private File remote_logFile;
  private boolean is_inList = false;
  private boolean autoclose = false;
  private String transferEncoding_name = TransferCodeset.ASCII;
  /**
   * Created empty in the constructor and filled only in open, so a second call to open appends to
   * the jobs already here.
   */
  private ArrayList<Runnable> _jobList ;
  private Runnable _sendFilesDriver;
  

  public SendScreen(Shell parent, int style, ProgressLoopFlag i_stopFlag, String i_message, boolean autoclose ){
    super(parent, style, i_stopFlag, i_message, autoclose);
    transferEncoding_name = TransferCodeset.ASCII; 
    _jobList = new ArrayList<Runnable>();
    Guilog.out_println("SendScreen constructor exit");  
  }



  public void open(String i_localPath, HistoryFileManager i_fileManager, final String[] i_remoteList
                      , File i_remote_listOriginal, File i_remote_logFile
                      , final String i_transferEncoding_name) {
    final String prefixStr = "SendScreen::open:: ";
    Guilog.out_println("SendScreen::open:: ENTER");
    localPath = i_localPath;
    localPathOriginal = i_localPath;
    fileManager = i_fileManager;
    remoteList = i_remoteList;
    remote_listOriginal = i_remote_listOriginal;
    remote_logFile = i_remote_logFile;
    // A null remoteList throws NullPointerException here; an empty one builds no send jobs.
    int item_count = remoteList.length;
    int send_item = 0;
    transferEncoding_name = i_transferEncoding_name;
    Date current_date = new Date();
    getStopFlag().addLogMessageBlue("Transfer initiated: transfer type="+transferEncoding_name+", date="+current_date+"\n");
    
    /**
     * build the job list.
     */
    for(send_item=0; send_item < item_count; send_item++){
      Guilog.out_println("SendScreen: scheduling SendWithProgress: remoteList="+send_item+" "+remoteList[send_item]);
      // Every job gets the same localPath; when it is null, each job derives its own local folder
      // from its remote entry in buildSendPaths.
      SendWithProgress sendClass = new SendWithProgress(localPath,  remoteList[send_item]);
      _jobList.add(sendClass);
    }
   
    
    /**
     * build the open job and the driver.
     */
    Runnable openJob = super.createOpenJob();
    // Kept in a field as well as passed to super.open below.
    _sendFilesDriver = super.createDriverJob();
    
    // Without a parent shell the superclass is given MainGui.display explicitly.
    if (this.getParent() == null) {
      super.open(MainGui.display, openJob, _sendFilesDriver);
    } else {
      super.open(openJob, _sendFilesDriver);
    }
    Guilog.out_println("SendScreen::open:: EXIT");
  }
  
  @Override
  public ArrayList<Runnable> getJobList(){
    // Returns the live list, not a copy, so changes made by a caller affect this screen's jobs.
    return( _jobList);
  }
  
  
  
  
  /**
   * Overrides the superclass method; logs using the current local path.
   */
  @Override
  public void logHardCopy(){
    logHardCopy(this.localPath);
  }
  
  /**
   * 
   * Log successful AND unsuccessful Send transactions
   * in its entirety. The File is stored wherever the Send 
   * was initiated from with the name Install.ftpSendLog. 
   * @param i_localPath
   */
  public void logHardCopy(String i_localPath) {
    final String prefixStr = "SendScreen::logHardCopy:: ";
    Guilog.out_println("SendScreen::logHardCopy:: ENTER");
    File sendHist = null;
    CommitPrgChanges commitPrg = new CommitPrgChanges();

    // Both must be non-null for the log to go in i_localPath's folder; if open was never called,
    // or was given a null path, the remote-updates log is used instead.
    if (i_localPath!= null && localPathOriginal != null){
      /**
       * We are on the Commit Update side.
       */
      sendHist = new File(i_localPath + File.separator + Install.ftpSendLog);
      if (sendHist.exists()) {
        try {
          commitPrg.archiveSource(getDialogShell(), null, sendHist);
        } catch (IOException ex) {
          Guilog.err_println(prefixStr+"(2) IOException caught during archiveSource; " + StackTrace.toString(ex));
          // An archive failure returns here, which also skips the rewrite and the context menu
          // below.
          return;
        } 
      }
    } else {
      /**
       * We are on the mf update side.
       */
      sendHist = new File(Install.getFtpRemoteUpdatesLog());
      if (sendHist.exists()) {
        try {
          // Only this branch sets the archive destination before archiving.
          commitPrg.setarchiveDest0("");
          commitPrg.archiveSource(getDialogShell(), null, sendHist);
        } catch (IOException ex) {
          Guilog.err_println(prefixStr+"(1) IOException caught during archiveSource; " + StackTrace.toString(ex));
          return;
        } 
      }
    }
    
    Guilog.out_println(prefixStr+"before updateSource");
    // The old log is archived above first, then deleted, so updateSource writes it fresh from the
    // current log messages; an archive failure returns above and leaves the old log in place. The
    // result of delete() is not checked.
    sendHist.delete(); //delete it first.
    try {
      // Writes the log_messages gathered by the addLogMessage calls made during the sends.
      commitPrg.updateSource(getStopFlag().log_messages, sendHist);
    } catch (IOException ex) {
      Guilog.err_println(prefixStr+"(1) IOException caught during updateSource; " + StackTrace.toString(ex));
      return;
    }

    Guilog.out_println(prefixStr+"after updateSource");

    final File sync_sendHist = sendHist;
    // syncExec runs the block on the display's UI thread, where SWT widgets must be accessed, and
    // waits until it finishes.
    MainGui.display.syncExec(new Runnable() {
      public void run() {
        // The dialog may already be closed by now; touching a disposed shell would throw.
        if (getDialogShell() != null && !getDialogShell().isDisposed()) {
          StyledTextContextMenu browserMenu = new StyledTextContextMenu(getDialogShell(), sync_sendHist, getInfoBox());
          getInfoBox().setMenu (browserMenu.getMenu());
        }
      }
    });
    Guilog.out_println("SendScreen::logHardCopy:: EXIT");
  }


  /**
   * Inner, non-static class, so each job reads the outer screen's fileManager, history files and
   * stop flag directly.
   */
  public class SendWithProgress implements Runnable {
    public   boolean loop = false;
    private  String localPath;
    private  String remoteListItem;
    private  String _fullPath;
    private  String _fullPathHome;
    private  String progName;   
    private  String jobName;  
    private  String outPath; 
    private  String filePath;
    private  int    remoteListIndex;
    
    public SendWithProgress (String i_localPath, final String i_remoteListItem) {      
      localPath = i_localPath;
      remoteListItem = i_remoteListItem;  
      // Paths are derived once here, so each job's targets are fixed before the driver runs it.
      buildSendPaths();
    }

    @Override
    public void run() {
      threadMethod(_fullPath, _fullPathHome);
    }

    /**
     * Runs the send for this item.
     * @param fullPath
     * @param fullPathHome
     */
    private void threadMethod(String fullPath, String fullPathHome){
      final String myPath = fullPath;
      final String myFullPathHome = fullPathHome;   
      
      // Invoke sendToZOS process
      sendToZos(myPath, myFullPathHome);
    }

    
    /**
     * Returns null on success, otherwise a message for the log. A put that returns false without
     * throwing keeps the default "make sure FTP is connected" message set below.
     */
    public String sendAndRefresh (final Shell pShell, final String transferCodeset){
      final String prefixStr = "SendScreen::sendAndRefresh::";
      Guilog.out_println(prefixStr+"ENTER");

      // Shows this item's remote name as the current progress message.
      getStopFlag().progress_message = this.outPath;
      boolean success_flag = false;
      String emessage = null;
      // A failed wake-up returns at once without touching the stop flag or the history files.
      if (!Install.getFtpDialog().wakeUpConnection(pShell)) {
        Guilog.out_println(prefixStr+"wakUpConnection failed.");
        return "FTP Connection failed, transfer terminated.";
      }
      success_flag = true;
      ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
      final String remoteProg = progName;
      emessage = "SendScreen: Send for "+this.progName+
      " failed. make sure FTP is connected.";
        try {
          // Sets the codeset on the client's options before each put, so each item uses the
          // codeset sendToZos chose for it.
          clientFTP.getFtpOptions().getFtpUserCodeset().setCodesetXItems(transferCodeset);  
          success_flag = clientFTP.ftp_zos_putMFfile_multi(SendScreen.this, this.localPath, this.jobName, this.filePath, this.progName);
          if (success_flag) {
            getStopFlag().success_count++; //increment successful PDSs processed
          }
        } catch (TransferStopped ex ) {
          success_flag = false;
          emessage = ex.getMessage();  
          // sendToZos reads this flag to report the failure as stopped by the user.
          getStopFlag().transferStopped = true;
          Guilog.out_println(prefixStr+" TransferStopped exception caught.");
        } catch (FtpException exception) {
          emessage = exception.getMessage();
          success_flag = false;
        } catch (IOException exception) {
          getStopFlag().ioexception = true;
          // Marks the connection as down; the ioexception flag makes sendToZos set end_forced, so
          // every later job returns early.
          Install.getFtpDialog().setFtpDialogConnectFlag(false);
          emessage = "IOException: ";
          emessage += exception.getMessage();
          success_flag = false;
        } catch (RuntimeException exception) {
          // Runtime errors are turned into a message so a single bad item only fails that item.
          emessage = exception.getMessage();
          success_flag = false;
        } finally {
          // Runs after every outcome, but history is changed only when the put succeeded; any
          // caught exception leaves success_flag false.
          if (success_flag ) {
            emessage = null;
            Guilog.out_println(prefixStr+" removing-1:\n"+this._fullPathHome+"\n from\n "+remote_listOriginal);                               
            fileManager.removeHistory(pShell, remote_listOriginal, this._fullPathHome );
            // Remove the item from its parent log provided this is not mfUpdateLog.
            final String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;  
            // Path names are compared ignoring case. When the list is some other history file, the
            // entry is also removed from mfUpdateLog, so it is dropped from both.
            if (!remote_listOriginal.toString().equalsIgnoreCase(remote_logOriginal)) {
              Guilog.out_println(prefixStr+" removing-2:\n"+this.remoteListItem+"\n from\n "+remote_logOriginal);
              fileManager.removeHistory(pShell, new File(remote_logOriginal), remoteListItem);
            }
          }
        } //finally
      Guilog.out_println(prefixStr+"EXIT");
      return(emessage);
    }

    /**
     * Invokes the sendAndRefresh() method of this class and logs the outcome.
     * If the send succeeds, the item is removed from remote_logFile.
     * 
     * @param fullPath.
     * @param displayPath.
     */
    public void sendToZos(String fullPath, String displayPath) {
      final String prefixStr =  "SendScreen::sendToZos::";
      Guilog.out_println(prefixStr+"ENTER");
      Guilog.out_println(prefixStr+"getStopFlag().end_forced=="+getStopFlag().end_forced);
      Guilog.out_println(prefixStr+"getStopFlag().end_loop_end=="+getStopFlag().loop_end);
      // Once end_forced or loop_end is set on the shared stop flag, every remaining job returns
      // here without sending.
      if (getStopFlag().end_forced || getStopFlag().loop_end) {
        Guilog.out_println(prefixStr + "getStopFlag().end_forced || loop_end condition; EXIT");
        return;
      }
      // This local shadows the field and is always true, so the block below always runs.
      boolean is_inList = true;
      String transferCodeset;

      if (is_inList) {
        String myfileName = Install.inputfileName(fullPath);
        getStopFlag().addLogMessageBlue("Send to: " + this.outPath);
        getStopFlag().addLogMessageBlack("Sending: " + fullPath);
        // The codeset is looked up per file from its full local path rather than taken from
        // transferEncoding_name.
        transferCodeset = Install.getTransferCodeset(getDialogShell(),_fullPath).second;
        getStopFlag().addLogMessageBlack("transfer type=" + transferCodeset);
        // Counts this item and clears the byte count before the first progress update for it.
        getStopFlag().item_count++;
        getStopFlag().bytes_count = 0;
        setProgressStatus();

        Guilog.out_println(prefixStr+" Sending started, file="+Install.inputfileName(fullPath));

        String emessage = sendAndRefresh(getDialogShell(),transferCodeset);
        // The stopped-by-user check comes first, so a stopped transfer is reported that way even
        // if ioexception is also set.
        if (emessage !=null) { 
          if (getStopFlag().transferStopped) {
            getStopFlag().addLogMessageRed("Send stopped by user for file: " + myfileName
                + "\n" + emessage );            
          }
          else if (getStopFlag().ioexception) {
            getStopFlag().addLogMessageRed("Send failed due to an IOException for file: " + myfileName
                + "\n" + emessage);
            getStopFlag().end_forced = true;
          }
          else {
            getStopFlag().addLogMessageRed("Send failed for file: " + myfileName
                + "\n" + emessage);
          }
        } else {
          // The ioexception flag is checked even on success because it lives on the shared stop
          // flag, not in this call's result.
          if ( getStopFlag().ioexception ) {
            getStopFlag().addLogMessageRed("Send failed due to an IOException for file: " + myfileName
                + "\n" + emessage);
            getStopFlag().end_forced = true;
          }
          else {
            getStopFlag().addLogMessageDarkGreen("Send Successful: file="+myfileName);
            // This is the only place remote_logFile is edited, and only after a send is logged as
            // successful.
            fileManager.removeHistory(getDialogShell(), remote_logFile, this.remoteListItem );
          }
        } //if emessage != null;        
        setProgressStatus();

        Guilog.out_println(prefixStr+" removing-3:\n"+this.remoteListItem+"\n from\n"+remote_logFile);        
      }  
      Guilog.out_println(prefixStr+"EXIT");
    }

    /**
     * Derives the remote file path, program name, job name and the local
     * paths of this item from remoteListItem.
     */
    public void buildSendPaths() {
      final String prefixStr = "SendScreen::buildSendPaths:: ";
      final String tempName;
      
      //---------------------------------------------------------------------
      // The outPath is the full path.
      //---------------------------------------------------------------------
      outPath = remoteListItem;
      Guilog.out_println (prefixStr+"pds="+outPath);

      //-------------------------------------------------------------------
      // The member parentheses of the remoteListItem are turned into a
      // path separator to give filePath. The programName is the end piece
      // of filePath after the last file separator.
      //-------------------------------------------------------------------
      this.filePath = outPath.replace('(',File.separatorChar);
      this.filePath = filePath.replace(')',' ');
      this.filePath = filePath.trim();
      this.progName = Install.inputfileName(this.filePath);
      // Keeps the name before its extension is removed, because _fullPath below needs the full
      // file name.
      tempName = this.progName;
      this.jobName  = Install.inputfileName2(this.filePath);
      this.progName = Install.inputfileDropExt(this.progName);  //Remove ext.
      this.filePath = Install.inputPathDrop(this.filePath);
      
      // A null localPath becomes remoteDir plus the dropped-down filePath, before filePath is
      // quoted.
      if (this.localPath == null){
        this.localPath = Install.remoteDir+File.separator+this.filePath;
      }
      this._fullPath = this.localPath+File.separator+tempName;
      // The %HOME form is what sendAndRefresh removes from remote_listOriginal after a successful
      // send.
      this._fullPathHome = Install.setToPercentHome(_fullPath);
      
      
      Guilog.out_println(prefixStr+" ");
      Guilog.out_println(prefixStr+"tempName="+tempName);
      Guilog.out_println(prefixStr+"progName="+this.progName);
      Guilog.out_println(prefixStr+"jobName="+this.jobName);
      Guilog.out_println(prefixStr+"_fullPath="+_fullPath);
      Guilog.out_println(prefixStr+"_fullPathHome="+_fullPathHome);
      Guilog.out_println(prefixStr+"localPath="+this.localPath);
      
      // Quotes are added last so the local paths above stay unquoted; only ftp_zos_putMFfile_multi
      // sees the quoted form.
      this.filePath = "'"+this.filePath+"'";
    }
  }
}
