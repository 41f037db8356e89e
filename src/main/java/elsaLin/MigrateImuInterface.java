/*
 * Runs a copy or a restore of procedure and option members between an old (V4.1) and a new (V5.1)
 * set of mainframe libraries, staging each member in a local directory and moving it over FTP.
 * open() first checks the connection, lets the user pick history bases, and runs a chain of
 * confirmation dialogs (activateRequest) that also fixes the high level qualifiers, builds data
 * set names and writes a default table file. Only then does it show the dialog whose action button
 * starts copyRequest or restoreRequest. Those methods read table rows from a history file and call
 * receiveMember, sendMember and deleteMember, each of which wraps one FTP job in a progress dialog
 * and appends an outcome line to a shared list. The lists feed the activity logs and a
 * verification memo that is sent back to the new library and checked by later runs. The steps
 * share success_flag, ftpStopped and the openArgs paths, and notifyCancel ends any run by firing
 * the Exit button.
 */
package elsaLin;

import commits.CommitPrgChanges;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.ButtonSelectionSingleDlg;
import dialogues.ConnectDialogFTP;
import dialogues.DialogArea;
import dialogues.DialogForThread;
import dialogues.NewDirDialog;
import dialogues.TransferDialog;
import dialogues.YesNoDialog;

import fileManagers.HistoryFileManager;

import miviVia.AdminInstall;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.TreePath;

import run.FileService;
import run.FileServiceLoadArgs;
import run.InfoWidget;
import run.Install;
import run.ParseEztString;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.SysErrDialog;

import validation.ValFileName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

/**
<b>Title:</b>&nbsp;&nbsp;&nbsp;MigrateImuInterface<br>
<b>Description:</b>&nbsp;&nbsp;&nbsp;Select the automatic migration actions
 */

public class MigrateImuInterface extends DialogForThread {

  private final static String _classStr = "MigrateImuInterface";
  private MigrateIMUMenu imuMenu = null;

  private String oldPdsHiQual;
  private String newPdsHiQual;
  private String message;
  private String action;
  private HistoryFileManager historyManager;
  private Shell pShell;
  /**
   * Overall outcome read by the final message job in open(). Many steps write it,
   * verifyMemberExists among them, so a step that needs a clean value sets it again after calling
   * that method.
   */
  private boolean success_flag = false;
  /**
   * Outcome lines for memo and credential transfers, such as "success: DSN(member)" or "failed:
   * DSN(member) reason". logReceiveEvents and logSendEvents write them to the second activity log,
   * the one written with verifyFinished.
   */
  private ArrayList<String> my_memoReceiveList = new ArrayList<String>(0);
  private ArrayList<String> my_memoSendList = new ArrayList<String>(0);
  /**
   * Outcome lines for the table-row members received and sent. They go to the first activity log,
   * and the send list also becomes the body of the verification memo.
   */
  private ArrayList<String> my_ReceiveList = new ArrayList<String>(0);
  private ArrayList<String> my_SendList = new ArrayList<String>(0);
  /**
   * Distinct data set names that had at least one successful transfer. The log writers sort this
   * list in place and print each entry with localSuffix appended, as local directory names.
   */
  private ArrayList<String> my_localDirs = new ArrayList<String>(0);

  private Combo oldPDSCombo = null;
  private Combo newPDSCombo = null;
  private String oldLibrary = ""; // used when saving history
  private String newLibrary = ""; // used when saving history
  /**
   * Filled by getIMUsystemPDSNames with the old qualifier at index 0 and the new one at index 1.
   * createContents reads both indexes, so it must run after that method has set the list.
   */
  ArrayList<String> pdsNames = new ArrayList<String>(0);

  /**
   * Member names placed in the default table. The key column always uses the org* value and the
   * old and new columns use the cur* and new* values, which start equal to it.
   */
  private String orgEztProcName = "#EZTPROC";
  private String orgEasyDtabName = "EASYDTAB";
  private String orgEzParamsName = "EZPARAMS";
  private String cureztProcName = orgEztProcName;
  private String cureasyDtabName = orgEasyDtabName;
  private String curezParamsName = orgEzParamsName;
  /**
   * Data set names, empty until createFileNames joins a qualifier with one of the three low-level
   * qualifiers below.
   */
  private String cureztProcDSN = "";
  private String cureasyDtabDSN = "";
  private String curezParamsDSN = "";
  private String neweztProcName = orgEztProcName;
  private String neweasyDtabName = orgEasyDtabName;
  private String newezParamsName = orgEzParamsName;
  private String neweztProcDSN = "";
  private String neweasyDtabDSN = "";
  private String newezParamsDSN = "";

  // Easytrieve Classic file names
  private String orgclassProcName = "#TRVPROC";
  private String orgclassDtabName = "EZTRDTAB";
  private String orgclassParmsName = "EZTRVPRM";
  private String curclassProcName = orgclassProcName;
  private String curclassDtabName = orgclassDtabName;
  private String curclassParmsName = orgclassParmsName;
  private String curclassProcDSN = "";
  private String curclassDtabDSN = "";
  private String curclassParmsDSN = "";
  private String newclassProcName = orgclassProcName;
  private String newclassDtabName = orgclassDtabName;
  private String newclassParmsName = orgclassParmsName;
  /**
   * These start out as bare low-level qualifiers. createFileNames replaces them with full names
   * before loadDefaultFileNames reads them, because getIMUsystemPDSNames calls the two in that
   * order.
   */
  private String newclassProcDSN = "SFSYJCLS";
  private String newclassDtabDSN = "SFSYCCLM";
  private String newclassParmsDSN = "SFSYEZTS";

  /**
   * Text of the read-only box at the top of the dialog, built by getTopBoxMessage. It can be null
   * for a Restore with no history file, which is why createContents guards it.
   */
  String infoMsg = "";
  /**
   * Low-level qualifiers joined to the old and new high level qualifiers. The memo data set and
   * both credential data sets are built from them.
   */
  private String sfsyjcls = "SFSYJCLS";
  private String sfsycclm = "SFSYCCLM";
  private String sfsyezts = "SFSYEZTS";
  private String newFsymemo = ""; // format <new hlq>.SFSYJCLS
  private String successMessage = "";
  private String failedMessage = "";
  private String ftpReceiveTitle = "";

  /**
   * Set true by the log and memo writers whenever they write at least one transfer line. It gates
   * the pop-up log viewers in open().
   */
  private boolean show_log = false;
  private String localSuffix = "";           // V41suffix
  /**
   * Reset to false at the start of each receive, send and delete, then set from the progress
   * dialog's stop flag. It therefore describes only the most recent transfer, and callers test it
   * right after the call.
   */
  private boolean ftpStopped = false;
  /**
   * updateInitiated marks that sending started and uRequestFinished that every send and the memo
   * succeeded. getSuccessMessage adds an incomplete-send warning when the first is true and the
   * second is false. verifyFinished decides the status line of the memo activity log.
   */
  private boolean updateInitiated = false;
  private boolean uRequestFinished = false;
  private boolean verifyFinished = false;

  // Easytrieve Plus control flag
  private boolean eztPlusTransfer = false;

  // Easytrieve Classic control flag
  private boolean classicTransfer = false;

  /**
   * True only when the language type is one of the two strings open() accepts. activateRequest
   * clears it on any refusal, and getTopBoxMessage clears it for a Restore without a history file.
   * OpenJob closes the dialog when it is false.
   */
  private boolean processFlag = false;
  private boolean ImuV51Installed = true;
  private String dialogsTitle = "";
  private ConnectDialogFTP ftpDialog;
  /**
   * Supplied to open(). Its path fields that contain "?" are rewritten in place by
   * createFileNames, so every later path lookup depends on that call.
   */
  private MigrateOpenArgs openArgs = null;

  /**
   * Kept as a field so notifyCancel can fire its selection listener from a worker thread.
   */
  private Button cancelButton = null;
  /**
   * Set by getIMUsystemHistoryBase, given a ".SFSYCCLM" suffix in open(), and passed as the
   * default names to the data set selection dialog in getIMUsystemPDSNames.
   */
  private String historyV41Base = null;
  private String historyV51Base = null;

  /**
   * Both qualifiers start null. open() fetches the FTP dialog again, so the reference taken here
   * is replaced before any transfer runs.
   */
  public MigrateImuInterface(Shell parent, int style, String i_title) {
    super(parent, style); //Dialog
    oldPdsHiQual = null;   // null=cancel, otherwise the user input
    newPdsHiQual = null;   // null=cancel, otherwise the user input
    pShell = parent;
    ftpDialog = Install.getFtpDialog();
    localSuffix = AdminInstall.getImuV41LclSuffix();
    setText(i_title);
  }

  /**
   Sets the message string
   @param message
   */
  public void setMessage(String message) {
    this.message = message;
  }

  /**
   Gets the message string
   @return message
   */
  public String getMessage() {
    return message;
  }

  /**
   Gets the OldPDS HighLevelQual
   @return oldPdsHiQual
   */
  public String getOldPdsHiQual() {
    return oldPdsHiQual;
  }


  /**
   Gets the NewPDS HighLevelQual
   @return newPdsHiQual
   */
  public String getNewPdsHiQual() {
    return newPdsHiQual;
  }

  /**
   * @param i_ftpReceiveTitle the ftpReceiveTitle to set
   */
  public void setFtpReceiveTitle(String i_ftpReceiveTitle) {
    ftpReceiveTitle = i_ftpReceiveTitle;
  }

  /**
   * @return the ftpReceiveTitle
   */
  public String getFtpReceiveTitle() {
    return ftpReceiveTitle;
  }

  /**
   * @return the localFsymemoFile
   */
  public File getLocalFsymemoFile() {
    // Path of the local copy of the verification memo:
    // remoteDir/<newFsymemo><localSuffix>/<fsytrnsMemo>. For a new qualifier SYS1.NEW, newFsymemo
    // is SYS1.NEW.SFSYJCLS, so the directory is SYS1.NEW.SFSYJCLS plus the suffix. Needs openArgs
    // set, and createFileNames run, to give a real path.
    return new File(Install.remoteDir + File.separator +
            newFsymemo + localSuffix +
            File.separator + openArgs.fsytrnsMemo);
  }

  /**
   Open the Migrate IMU V4.1 dialog.
   @return always null.
   */
  public String open(MigrateOpenArgs i_openArgs, MigrateIMUMenu imuMenu) {
    // Steps in order: check the FTP connection; on the UI thread, create the shell and pick
    // history bases; run the confirmation chain; build and show the dialog through super.open;
    // refresh the file tree; then report the result and show the logs. Each early exit returns
    // null and notifies the menu's history view, except a failed connection, which returns before
    // the menu is touched.
    String prefixStr = "MigrateImuInterface::open:: ";

    openArgs = i_openArgs;

    Guilog.out_println(prefixStr + "ENTER");
    Guilog.out_println(prefixStr + "i_action=" + openArgs.action);

    // The language type must match one of two strings exactly. Any other value leaves processFlag
    // false, and OpenJob then reports that nothing was selected and closes the dialog.
    eztPlusTransfer = openArgs.langType.equals("Easytrieve Plus");
    classicTransfer = openArgs.langType.equals("Easytrieve Classic");
    processFlag = eztPlusTransfer || classicTransfer;
    dialogsTitle = openArgs.dialogsTitle;

    ftpDialog = Install.getFtpDialog();
    // Returns before any shell exists, so the trouble message uses whatever getDialogShell() holds
    // at this point.
    if (ftpDialog.wakeUpConnection(pShell) == false) {
      String msg = prefixStr +
          "You must connect to the Mainframe, use 'Connect' on the Main Toolbar.";
      TroubleWidget.open(getDialogShell(), msg);
      return null;
    }

    // Runs on the UI thread through syncExec. It must create the dialog shell here because
    // activateRequest and the selection dialogs all use getDialogShell() as their parent.
    class CreateShellJob
        implements Runnable {
      /**
       * Read by the caller after syncExec returns. syncExec blocks until run() has finished, so
       * the value is already settled when it is read.
       */
      boolean goodBase = false;

      public CreateShellJob() {
      }

      public void run() {
        //...now everything must be done in the mainGui thread
        if (getParent().isDisposed()) {
          Guilog.out_println(prefixStr +
              "getParent().isDisposed() == true; EXIT");
          return;
        }
        Display display = getParent().getDisplay();

        Shell shell = new Shell(getParent(), getStyle() |
            SWT.MAX | SWT.MIN | SWT.RESIZE | SWT.BORDER | SWT.TITLE | SWT.CLOSE);
        setDialogShell(shell);
        ImageResource image = new ImageResource(display,
                                                Install.imagesDir.getPath() +
                                                File.separator +
                                                "logo_mini_icon_64.bmp");
        shell.setImage(image.getResource());
        shell.addDisposeListener(new ImageDisposeListener(image));

        //...get the high level qualifiers for IMU V4.1 and IMU V51 history log
        goodBase = getIMUsystemHistoryBase();
        if (goodBase) {
          // add .SFSYCCLM qualifier to the history log names
          historyV41Base += ".SFSYCCLM";
          historyV51Base += ".SFSYCCLM";
        }
      }
    } // end class CreateShellJob
    CreateShellJob createShellJob = new CreateShellJob();
    MainGui.display.syncExec(createShellJob);
    // A cancelled history-base selection ends the request here, before any confirmation dialog is
    // shown.
    if (createShellJob.goodBase == false) {
      imuMenu.notifyHistoryView();
      return null;
    }

    //...determine if user really wants to get into this
    boolean proceedWithWork = activateRequest();
    if (proceedWithWork == false) {
      imuMenu.notifyHistoryView();
      return null;
    }

    //...create dialog' shell, etc
    //...now everything must be done in the mainGui thread
    class OpenJob
        implements Runnable {

      public OpenJob() {
      }

      public void run() {

        if (getParent().isDisposed()) {
          Guilog.out_println(prefixStr +
              "getParent().isDisposed() == true; EXIT");
          return;
        }

        // OpenJob runs through DialogForThread.open. It titles the shell, builds the widgets, and
        // closes the shell when there is nothing to process.
        getDialogShell().setText(getText());

        historyManager = new HistoryFileManager();

        action = openArgs.action;
        // Turns the request word into a button label with a mnemonic, for example "Copy" becomes "
        // &Copy  ". The ampersand marks the shortcut letter.
        action = "  &" + action.trim() + "  ";
        createContents(getDialogShell(), getParent().getDisplay());

        // Can be false here even though activateRequest returned true. For a Restore without a
        // history file, getTopBoxMessage clears processFlag inside getIMUsystemPDSNames, and
        // activateRequest does not check it afterwards.
        if (processFlag == false) {
          TroubleWidget.open("There are no selected PROCs and option files to " +
              openArgs.uRequest + ". Request terminated.");
          getDialogShell().dispose();
          return;
        }

      } //...end run
    } //...end of class OpenJob

    OpenJob openJob = new OpenJob();
    // The steps after this call handle the result of the dialog: the tree refresh, the final
    // message and the log viewers.
    super.open(openJob);

    // Reset tree when FTP receive/send occurred
    MainGui.display.syncExec(new Runnable() {

      // Local directories and placeholder files may have been created during receives, so the
      // project tree is told about them once here.
      public void run() {
        if (Install.mainFilesPanel != null &&
            Install.mainFilesPanel.getTreeModified()) {
          Install.mainFilesPanel.sendProjectFolderModifiedEvent();
          Install.mainFilesPanel.setTreeModified(false);
        }

        // Forces the failure message for a run that was refused or had nothing to process,
        // whatever an earlier step left in success_flag.
        if (processFlag == false) {
          success_flag = false;
        }
      }
    });

    //...tell user the result and show the log files
    class MessageJob
        implements Runnable {
      /**
       * Reports the outcome on the UI thread. Then, for each of two local files (the verification
       * memo and the history log), it opens a modal viewer when the file exists and show_log was
       * set.
       */
      public MessageJob() {
      }

      public void run() {
        // Fills both successMessage and failedMessage; success_flag then picks which one is shown.
        getSuccessMessage(openArgs.uRequest);
        if (success_flag) {
          //...IMU library files successfully migrated; tell user
          InfoWidget.open(successMessage);
        } else {
          TroubleWidget.open(failedMessage);
        }

        //...pop up local archived Activity Log when requested
        File activityLogFile = new File(openArgs.localVerificationMemo);
        // Only shown when some log or memo writer recorded a transfer line, so a run that ended
        // before any transfer shows no viewer.
        if (activityLogFile.exists() && show_log) {
          Display.getCurrent().beep();
          Shell zShell = new Shell(Display.getCurrent(),
          		getStyle()| SWT.APPLICATION_MODAL);
          MigrateInfoDialog infoDialog = new MigrateInfoDialog( zShell,
              SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
              openArgs.uRequest + " Activity Log");
          boolean trim = false;
          FileServiceLoadArgs args = FileService.loadFileArrayList(
              getDialogShell(), activityLogFile.toString(), trim);
          boolean log_text = true;
          infoDialog.open(activityLogFile, log_text, args.lineList, 24);
          zShell.dispose();
        }

        //...pop up local archived Activity Log when requested
        activityLogFile = new File(openArgs.localHistoryLogName);
        // Second viewer, for the history log file. It reuses the same title and loading steps as
        // the memo viewer above.
        if (activityLogFile.exists() && show_log) {
          Display.getCurrent().beep();
          Shell zShell = new Shell(Display.getCurrent(),
          		getStyle()| SWT.APPLICATION_MODAL);
          MigrateInfoDialog infoDialog = new MigrateInfoDialog( zShell,
              SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
              openArgs.uRequest + " Activity Log");
          boolean trim = false;
          FileServiceLoadArgs args = FileService.loadFileArrayList(
              getDialogShell(), activityLogFile.toString(), trim);
          boolean log_text = true;
          infoDialog.open(activityLogFile, log_text, args.lineList, 24);
          zShell.dispose();
        }

      }
    }

    MessageJob messageJob = new MessageJob();
    MainGui.display.syncExec(messageJob);
    // Tells the menu to refresh its history view now that logs and memos may have changed.
    imuMenu.notifyHistoryView();
    String rval = null;
    Guilog.out_println(prefixStr + "EXIT");
    return rval;
  }

  /**
   * Lays out a top group with the read-only info text and a bottom group with two one-entry combos
   * (old and new qualifier), plus Help, action and Exit buttons. The combos end up disabled, so
   * the qualifiers chosen earlier cannot be edited here. Requires pdsNames to hold at least two
   * entries.
   */
  private void createContents(Shell iShell, Display display) {

    // The font height read here is used as the vertical margin of the text and bottom groups, so
    // the margins scale with the system font.
    FillLayout shellLayout = new FillLayout();
    iShell.setLayout(shellLayout);

    //...compute the font height for the margins

    GC gc = new GC(iShell);
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();

    int fontHeight = fm.getHeight();

    //...create drawing area

    DialogArea container = new DialogArea(iShell, SWT.NULL);
    FormLayout form = new FormLayout();
    form.marginWidth = 10;
    form.marginHeight = 10;
    form.spacing = 10;
    container.setLayout(form);

    //...topGroup
    Group topGroup = new Group(container, SWT.NONE);
    topGroup.setEnabled(true);
    topGroup.setVisible(true);
    FormLayout topGroupFormLayout = new FormLayout();
    topGroupFormLayout.marginHeight = 0;
    topGroupFormLayout.marginWidth = 0;
    topGroupFormLayout.spacing = 5;
    topGroup.setLayout(topGroupFormLayout);

    Composite topTextCombo = new Composite(topGroup, SWT.NONE);
    FormLayout topTextComboLayout = new FormLayout();
    topTextComboLayout.marginWidth = 15;
    topTextComboLayout.marginHeight = fontHeight;
    topTextCombo.setLayout(topTextComboLayout);

    Text infoBox = new Text(topTextCombo, SWT.READ_ONLY | SWT.MULTI);
    // infoMsg is null when getTopBoxMessage found no history file for a Restore. The empty text
    // lets the dialog build before OpenJob closes it.
    infoBox.setText(infoMsg == null ? "" : infoMsg);

    // botGroup
    Group botGroup = new Group(container, SWT.NONE);
    FormLayout botGroupLayout = new FormLayout();
    botGroupLayout.marginWidth = 15;
    botGroupLayout.marginHeight = fontHeight;
    botGroup.setLayout(botGroupLayout);

    Group oldGroup = new Group(botGroup, SWT.NONE);
    oldGroup.setEnabled(true);
    oldGroup.setVisible(true);

    oldGroup.setText("IMU V4.1 libraries high level qualifier");
    FormLayout oldGroupFormLayout = new FormLayout();
    oldGroupFormLayout.marginHeight = 30;
    oldGroupFormLayout.marginWidth = 10;
    oldGroupFormLayout.spacing = 5;
    oldGroup.setLayout(oldGroupFormLayout);

    Group newGroup = new Group(botGroup, SWT.NONE);
    newGroup.setEnabled(true);
    newGroup.setVisible(true);

    newGroup.setText("IMU V5.1 libraries high level qualifier");
    FormLayout newGroupFormLayout = new FormLayout();
    newGroupFormLayout.marginHeight = 30;
    newGroupFormLayout.marginWidth = 10;
    newGroupFormLayout.spacing = 5;
    newGroup.setLayout(newGroupFormLayout);

    // Each combo receives exactly one item further down: pdsNames index 0 for the old library and
    // index 1 for the new library.
    oldPDSCombo = new Combo(oldGroup, SWT.DROP_DOWN);

    oldPDSCombo.setVisible(true);
    oldPDSCombo.setEnabled(openArgs.uRequest.equals("Copy"));

    newPDSCombo = new Combo(newGroup, SWT.DROP_DOWN);
    newPDSCombo.setVisible(true);
    newPDSCombo.setEnabled(true);

    //...bottomComp

    Composite bottomComp = new Composite(botGroup, SWT.NONE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginHeight = 0;
    bottomCompLayout.marginWidth = 0;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);

    Button questionButton = new Button(bottomComp, SWT.FLAT);
    questionButton.setToolTipText("Click on button for help.");
    questionButton.setVisible(true);
    questionButton.setEnabled(true);
    ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() +
                             File.separator + "HelpIcon.png");
    questionButton.setImage(qimage.getResource());
    questionButton.addDisposeListener(new ImageDisposeListener(qimage));

    Button actionButton = new Button(bottomComp, SWT.PUSH);
    actionButton.setText(action);
    actionButton.setEnabled(true);
    actionButton.setVisible(true);
    iShell.setDefaultButton(actionButton);

    cancelButton = new Button(bottomComp, SWT.PUSH);
    cancelButton.setText("   &Exit   ");
    cancelButton.setVisible(true);
    cancelButton.setEnabled(true);

    //...layout data, in order by id

    FormData topGroupData = new FormData();
    topGroupData.left = new FormAttachment(0); //basic
    topGroupData.right = new FormAttachment(100); //basic
    topGroupData.top = new FormAttachment(0, 0);
    topGroup.setLayoutData(topGroupData);

    FormData botGroupData = new FormData();
    botGroupData.left = new FormAttachment(0); //basic
    botGroupData.right = new FormAttachment(100); //basic
    botGroupData.top = new FormAttachment(topGroup, 5);
    botGroup.setLayoutData(botGroupData);

    FormData oldGroupData = new FormData();
    oldGroupData.left = new FormAttachment(0, 0);
    oldGroupData.right = new FormAttachment(100, 0);
    oldGroupData.top = new FormAttachment(topGroup, 0);
    oldGroup.setLayoutData(oldGroupData);

    FormData newGroupData = new FormData();
    newGroupData.left = new FormAttachment(0, 0);
    newGroupData.right = new FormAttachment(100, 0);
    newGroupData.top = new FormAttachment(oldGroup, 0);
    newGroupData.bottom = new FormAttachment(bottomComp, 0);
    newGroup.setLayoutData(newGroupData);

    FormData bottomCompData = new FormData();
    bottomCompData.left = new FormAttachment(0, 0);
    bottomCompData.right = new FormAttachment(100, 0);
    bottomCompData.bottom = new FormAttachment(100, 0);
    bottomComp.setLayoutData(bottomCompData);

    FormData topTextComboData = new FormData();
    topTextComboData.left = new FormAttachment(0, 0);
    topTextComboData.right = new FormAttachment(100, 0);
    topTextComboData.top = new FormAttachment(0, 0);
    topTextCombo.setLayoutData(topTextComboData);

    FormData infoBoxData = new FormData();
    infoBoxData.left = new FormAttachment(0, 0);
    infoBoxData.right = new FormAttachment(100, 0);
    infoBoxData.top = new FormAttachment(0, 0);
    infoBox.setLayoutData(infoBoxData);

    FormData oldPDSComboData = new FormData();
    oldPDSComboData.left = new FormAttachment(0, 0);
    oldPDSComboData.right = new FormAttachment(100, 0);
    oldPDSComboData.top = new FormAttachment(0, 0);
    oldPDSCombo.setLayoutData(oldPDSComboData);

    FormData newPDSComboData = new FormData();
    newPDSComboData.left = new FormAttachment(0, 0);
    newPDSComboData.right = new FormAttachment(100, 0);
    newPDSComboData.top = new FormAttachment(0, 0);
    newPDSCombo.setLayoutData(newPDSComboData);

    FormData questionButtonData = new FormData();
    questionButtonData.top = new FormAttachment(botGroup, 5);
    questionButtonData.left = new FormAttachment(0, 0);
    questionButtonData.bottom = new FormAttachment(100, 0);
    questionButton.setLayoutData(questionButtonData);

    FormData cancelButtonData = new FormData();
    cancelButtonData.bottom = new FormAttachment(100, 0);
    cancelButtonData.right = new FormAttachment(100, 0);
    cancelButton.setLayoutData(cancelButtonData);

    FormData actionButtonData = new FormData();
    actionButtonData.right = new FormAttachment(cancelButton, 0);
    actionButtonData.bottom = new FormAttachment(100, 0);
    actionButton.setLayoutData(actionButtonData);

    //...MaxLenCombo
    String[] historyArray1 = new String[] {""};
    // historyArray1 always has exactly one element, so the size check passes and the combo shows
    // the old qualifier. The tooltip repeats the text, which helps when a long name is cut off.
    historyArray1[0] = pdsNames.get(0);
    int size = historyArray1.length;
    if (size > 0) {
      oldPDSCombo.setItems(historyArray1);
      oldPDSCombo.setText(historyArray1[0]);
    }
    oldPDSCombo.setToolTipText(oldPDSCombo.getText());
    // The old combo is disabled after it is filled. With the new one disabled as well, the action
    // button later reads back exactly the qualifiers that were selected.
    oldPDSCombo.setEnabled(false);
    oldPdsHiQual = null;

    String[] historyArray2 = new String[] {""};
    historyArray2[0] = pdsNames.get(1);
    size = historyArray2.length;
    if (size > 0) {
      newPDSCombo.setItems(historyArray2);
      newPDSCombo.setText(historyArray2[0]);
    }
    newPDSCombo.setToolTipText(newPDSCombo.getText());
    newPDSCombo.setEnabled(false);
    newPdsHiQual = null;

    // SWT.DEFAULT for both dimensions. The preferred size is fixed before pack so the shell
    // opens at the size its contents need.
    Point cSize = container.superComputeSize( SWT.DEFAULT, SWT.DEFAULT, true);
    container.setPrefSize(cSize);
    iShell.pack(true);

    //...listeners

    questionButton.addSelectionListener(new SelectionAdapter() {
      // Opens one of two help pages under Install.toolTipDocument with the program the operating
      // system associates with the file. Copy has its own page and any other request gets the
      // restore page.
      public void widgetSelected(SelectionEvent event) {
        //...read which group and display alternative help file
        if (openArgs.uRequest.equals("Copy")) {
          String helpFile =
              Install.toolTipDocument + File.separator +
              "AboutMigratingIMU.html";
          Program.launch(helpFile);
        } else {
          String helpFile =
              Install.toolTipDocument + File.separator +
              "AboutMigratingIMUrestore.html";
          Program.launch(helpFile);
        }
      }

    });

    //...disable buttons when user clicks on the action button
    actionButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Disables the dialog's buttons before the long job starts. The job's finally block
        // re-enables them only if this disable actually took effect.
        getDisableJob().reset();
        getDisableJob().run();
        //...retrieve hi-level qualifiers from combobox
        oldLibrary = oldPDSCombo.getText();
        // Qualifiers are read back from the combos here. They are what the name validation checks
        // and what the log and memo writers print as the z/OS libraries.
        newLibrary = newPDSCombo.getText();
        //...check if request was for Copy or Restore
        if (openArgs.uRequest.equals("Copy")) {
          copyRequest(iShell);
        } else {
          restoreRequest(iShell);
        }
      }
    });

    // Also triggered by notifyCancel. It clears both qualifiers so the getters report a cancel,
    // then disposes the shell.
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        cancelSelected();
        iShell.dispose();
      }
    });

  }

  //...Copy requested files to new IMU V5.1 libraries on z/OS

  private void copyRequest(Shell iShell) {

    // Cleared at the start so a logged failure never shows the finished state of an earlier run in
    // the same dialog.
    uRequestFinished = false;
    // ActionJob wraps the whole copy so the buttons are re-enabled however doit() ends, including
    // by an exception such as the one loadSelectedActionArgs raises on a corrupt table file.
    class ActionJob
        implements Runnable {

      public void run() {
        try {
          doit();
        }
        finally {
          //...enable buttons when job is finished
          if (getDisableJob().getDisabled() == true) {
            getEnableJob().reset();
            MainGui.display.syncExec(getEnableJob());
          }
        }

      } // end run()

      /**
       * Order of the copy: validate both qualifiers; check both credential files; refuse if a memo
       * exists on the new library that does not mark a successful Restore; receive every old
       * member, which is fatal on failure; receive every new member, where a miss is allowed after
       * the user confirms; confirm again; send each old member to its new name; write and send the
       * memo; then close the dialog.
       */
      public void doit() {

        //...make sure that high level qualifiers are valid z/OS names

        ValFileName valFile = new ValFileName();
        // ValFileName is given the dialog shell, so a rejected name is reported there, and the
        // request simply ends through notifyCancel.
        boolean valid_name = valFile.validateName(iShell, oldLibrary, 35);
        if (valid_name == false) {
          notifyCancel();
          return;
        }

        valid_name = valFile.validateName(iShell, newLibrary, 35);
        if (valid_name == false) {
          notifyCancel();
          return;
        }

        //...verify credentials by retrieving mandatory files
        //...from old IMU V4.1 and new IMU V5.1 libraries on z/OS.
        if (verifyImuV41Credentials(my_memoReceiveList) == false) {
          // Each credential check receives one member into the memo receive list and looks for the
          // matching PID in it. Stopping the transfer ends the check without a message.
          notifyCancel();
          return;
        }

        if (verifyImuV51Credentials(my_memoReceiveList) == false) {
          notifyCancel();
          return;
        }

        //...verify that the Migration memo file does not exist on z/OS V5.1
        //...target directory. If memo does exist and was not left by a
        //...successful Restore, files were previously migrated and
        //...the Copy cannot continue.

        setFtpReceiveTitle(new String("Verifying state of IMU V5.1: "));
        // A memo on the new library means a copy already ran there. The copy may continue only if
        // the received memo contains the "*** Restore successful ***" line.
        boolean fsymemoExists = verifyMemberExists(newFsymemo, openArgs.fsytrnsMemo);
        if (fsymemoExists) {
          //...make sure not a previous successful Restore was completed
          boolean ignoreNotFound = false;
          if (receiveMember(my_memoReceiveList,
                            newFsymemo, openArgs.fsytrnsMemo, ignoreNotFound) == false) {
            // If the operator stopped the receive, this check is skipped and the ftpStopped test
            // further down ends the job instead.
            if (ftpStopped == false) {
              String memoFile = newFsymemo + "(" +
                  openArgs.fsytrnsMemo + ")";
              TroubleWidget.open("\n" + memoFile + " file exists in IMU V5.1 library on z/OS but could not be received."
                  + "\n\n" + openArgs.uRequest + " cannot continue!");
              success_flag = false;
              notifyCancel();
              return;
            }
          } else {
            String memo_word = "*** Restore successful ***";
            // locateString reads the local copy that receiveMember just committed, and it matches
            // only at the start of a line.
            if (locateString(newFsymemo,
                             openArgs.fsytrnsMemo, memo_word) == false) {
              String memoFile = newFsymemo + "(" +
                  openArgs.fsytrnsMemo + ")";
              String msg = "\n" + memoFile + " file exists in IMU V5.1 library on z/OS."
                  + "\n\nThis implies that IMU V4.1 files were previously migrated to IMU V5.1 libraries."
                  + "\n\n" + openArgs.uRequest + " cannot continue!";
              TroubleWidget.open(msg);
              success_flag = false;
              notifyCancel();
              return;
            }
          }
        }

        // Reset here because verifyMemberExists wrote the shared flag. If the last transfer was
        // stopped, the job returns without notifyCancel, leaving the dialog open with its buttons
        // re-enabled.
        success_flag = false;
        if (ftpStopped == true) {
          return; // this literaly means Stop was pressed
        }

        //...Receive all files from z/OS IMU V4.1 libraries to local mainGUI.

        setFtpReceiveTitle(new String("Receiving file from z/OS: "));
        int receive_failedCount = 0;
        int receive_allGood = 0;
        String msg = null;
        boolean V51_receiveErrors = false;
        String V51_receiveErrMsg = "";
        boolean ignoreNotFound = false;

        //...Receive all Easytrive/Classic files from z/OS IMU V4.1 libraries to local mainGUI
        if (processFlag) {
          // Set true before the loops. Any old-member failure clears it, while a missing new
          // member leaves it true, because it is assigned ignoreNotFound, which is true in that
          // loop.
          success_flag = true;
          FileServiceLoadArgs args = loadSelectedActionArgs(openArgs.localHistoryFileNames);
          for (int j = 3; j < args.lineList.size(); j++) {
            ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                args.lineList.get(j), ' ');
            // By the way the transfer calls use them, set1TextB and set1TextA are the old data set
            // and member, and set2TextB and set2TextA are the new data set and member.
            MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
            ignoreNotFound = false;
            // ignoreNotFound is false, so a "550" reply from the server is shown to the user
            // rather than hidden.
            if (receiveMember(my_ReceiveList, rowX.set1TextB, rowX.set1TextA, ignoreNotFound) == false) {
              receive_failedCount++;
              success_flag = false;
              if (ftpStopped == true) {
                logReceiveEvents();
              }
              // The loop goes on after a failure, so every missing old member is reported before
              // the single abort below.
              String failMsg = "IMU V4.1 file does not exist on z/OS. Verify IMU V4.1 libraries high level qualifier.";
              TroubleWidget.open(rowX.set1TextB + "(" + rowX.set1TextA + ")" + "\n\n" + failMsg);
            }
          }

          //...exit now if ftp V4.1 error. Verification of existence
          //...of V5.1 files is done next.
          if (receive_failedCount > 0) {
            // Only old-member failures can have raised the count at this point, since the
            // new-member loop has not run yet.
            msg = "Receive for one or more IMU V4.1 " + openArgs.langMemo + " files failed."
                + " Migrate cannot continue.\n\nNote! make sure that high level qualifiers for IMU libraries are correct, then try again.";
            TroubleWidget.open(msg);
            success_flag = false;
            logReceiveEvents();
            notifyCancel();
            return;
          }

          //...receive failures for IMU V5.1 members are not fatal; the user
          //...is asked whether the missing members shall be created on z/OS.

          V51_receiveErrors = false;
          // The second pass receives the new library's current members, so the local directories
          // hold them before they are overwritten. Missing members are collected into one message
          // instead of many pop-ups.
          V51_receiveErrMsg = "";
          for (int j = 3; j < args.lineList.size(); j++) {
            ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                args.lineList.get(j), ' ');
            MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
            // With ignoreNotFound true, a "550" reply from the server is not shown in
            // receiveMember. The miss is only listed in the message built below.
            ignoreNotFound = true;
            if (receiveMember(
                my_ReceiveList, rowX.set2TextB, rowX.set2TextA, ignoreNotFound) == false) {
              V51_receiveErrors = true;
              receive_failedCount++;
              success_flag = ignoreNotFound;
              if (ftpStopped == true) {
                logReceiveEvents();
              }
              //...error is not fatal; just tell user what happened
              V51_receiveErrMsg = V51_receiveErrMsg + "\n     " +
                                  rowX.set2TextB + "(" + rowX.set2TextA + ")" +
                                  " member not found.";
              // receiveMember creates an empty placeholder before the transfer. Removing it when
              // no data arrived means that a later Restore finds no local file and deletes the
              // member the copy creates.
              deleteEmptyFile(rowX.set2TextB, rowX.set2TextA);
            }
          }

          //...if post-V5.1 file receive errors, tell user.
          if (receive_failedCount > 0) {
            // Reaching here means every old member was received, so the count covers only members
            // missing from the new library.
            V51_receiveErrMsg = "\nReceive for the following IMU V5.1 member(s)/file(s) failed: " +
                                V51_receiveErrMsg +
                                "\n\nIf you continue, IMU V4.1 file(s) will be added to IMU V5.1 library on z/OS."
                                + "\n\nSelect 'Continue' if you are creating new members/files on z/OS."
                                + "\n\nOtherwise, select 'Stop' to exit the " + openArgs.uRequest + ".";
            int style = SWT.DIALOG_TRIM;
            int typeIcon = SWT.ICON_WARNING;
            YesNoDialog dialog = new YesNoDialog(MainGui.display,
                                                 getDialogShell(), style, dialogsTitle,
                                                 V51_receiveErrMsg, "   &Countinue  ", "   &Stop  ",
                                                 true, typeIcon);
            dialog.open();
            boolean proceed = dialog.getHitYes();
            if (proceed == false) {
              success_flag = false;
              logReceiveEvents();
              notifyCancel();
              return;
            }
            // Choosing Continue clears the count, so the check that follows treats the missing
            // members as accepted.
            receive_failedCount = 0;
          }
        } else {
          // Without table rows, only the credential and memo transfers have run, and those already
          // passed.
          success_flag = true; // for memo only request
        }
        // receive_allGood starts at zero, so this is the negated failure count. For example, one
        // uncleared failure gives -1 and aborts with the logs written, while zero leads to the
        // final confirmation dialog.
        receive_allGood = receive_allGood - receive_failedCount;
        if (receive_allGood != 0) {
          success_flag = false;
          logReceiveEvents();
          notifyCancel();
          return;
        } else if (receive_allGood == 0) {
          msg =
              "\nAll required files have been successfully received from z/OS."
              + "\n\nThe next step is to transfer IMU V4.1 PROCs and option files to IMU V5.1 libraries."
              + "\n\nSelect 'Continue' to continue with transfer, 'Stop' to terminate the transfer.";
          int style = SWT.DIALOG_TRIM;
          int typeIcon = SWT.ICON_WARNING;

          YesNoDialog dialog = new YesNoDialog(MainGui.display,
                                               getDialogShell(), style, dialogsTitle, msg,
                                               "   &Countinue  ", "   &Stop  ", true, typeIcon);
          dialog.open();
          boolean proceed = dialog.getHitYes();
          if (proceed == false) {
            success_flag = false;
            logReceiveEvents();
            notifyCancel();
            return;
          }

        }

        //...move on to actual send from local to z/OS
        //...Send files from local mainGUI to z/OS IMU V5.1 libraries.
        verifyFinished = true;
        // Marks that sending has begun. If the job now stops before uRequestFinished is set, the
        // final message warns that the send was incomplete.
        updateInitiated = true;
        int send_failedCount = 0;
        int send_allCount = 0;

        if (processFlag) {
          // Sends the locally received old member (set1) to the new data set and member (set2).
          // The new library thus ends up holding the old library's content.
          FileServiceLoadArgs args = loadSelectedActionArgs(openArgs.localHistoryFileNames);
          for (int j = 3; j < args.lineList.size(); j++) {
            ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                args.lineList.get(j), ' ');
            MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
            if (sendMember(my_SendList, rowX.set1TextB, rowX.set1TextA,
                           rowX.set2TextB, rowX.set2TextA) == false) {
              success_flag = false;
              send_failedCount++;
              // A stopped send ends the copy at once with the logs written. Other send failures
              // are reported one at a time while the loop goes on.
              if (ftpStopped == true) {
                logSendEvents();
                notifyCancel();
                return;
              }
              msg = "Send failed for:\n\n" + rowX.set2TextB + "(" + rowX.set2TextA + ")";
              TroubleWidget.open(msg);
            }
          }
        }
        // send_allCount starts at zero, so this is the negated failure count. For example, two
        // failed sends give -2.
        send_allCount = send_allCount - send_failedCount;

        //...write a verification report to local archived memo file
        if (writeFsyVerifyLog(my_SendList, "Import", send_allCount == 0) == false) {
          // The memo records "Import successful" only when no send failed, and it is then sent to
          // the new library. If sending the memo fails, the count drops by one. For example, 0
          // becomes -1, which aborts the copy.
          success_flag = false;
          send_allCount--;
        }
        // Any nonzero count ends the copy with logs written and the dialog closed through
        // notifyCancel, so success_flag stays false for the final message.
        if (send_allCount != 0) {
          logSendEvents();
          success_flag = false;
          notifyCancel();
          return;
        }

        //...update for last time the local archived Activity Log (after a successful Send)
        uRequestFinished = true;
        // Written after uRequestFinished is set, so the file log ends with the successful-end
        // line.
        logSendEvents();
        // The dialog closes on the UI thread. The disposed check covers a shell that the user
        // already closed.
        MainGui.display.syncExec(new Runnable() {

          public void run() {
            if (iShell.isDisposed()) {
              return;
            }
            iShell.dispose();
          }
        });
      } // end doit()
    } // end class ActionJob

    ActionJob theJob = new ActionJob();
    // With no current display (not on the UI thread), the job is queued on the dialog's job loop.
    // Otherwise it runs inline on the calling thread.
    if (getCurrentDisplay() == null) {
      Guilog.out_println("MigrateImuInterface::remoteDirBrowseButton:: " +
                         "_currentDisplay==null");
      getJobLoop().addJob(theJob);
    } else {
      Guilog.out_println("MigrateImuInterface::remoteDirBrowseButton:: " +
                         "_currentDisplay!=null");
      theJob.run();
    }
  }

  /**
   * Presses the Exit button to leave the dialog.
   */
  private void notifyCancel() {
    //...issue the cancel button command to Exiting the dialog
    MainGui.display.syncExec( new Runnable() {
      // Runs on the UI thread and does nothing once the shell is gone, for example after the user
      // pressed Exit first.
      public void run() {
    	  if (getDialogShell().isDisposed()) {return;}
        cancelButton.setSelection(true);
        // Fires the Exit listener with a null event. The listener clears the qualifiers and
        // disposes the shell, just as a real click would.
        cancelButton.notifyListeners(SWT.Selection, null);
      }
    });
  }

  /**
   * Writes the activity logs after receive events.
   */
  private void logReceiveEvents() {

    // Writes two logs: one named after the language type with the member lists and
    // uRequestFinished, and one named after langMemo with the memo lists and verifyFinished.
    // logSendEvents writes the same pair.
    writeAutoMigrateV41Log(
        openArgs.langType, "",
        my_ReceiveList, my_SendList, uRequestFinished);

    // The "of" argument is passed as the aux message, and writeAutoMigrateV41Log only prefixes it
    // with a space.
    writeAutoMigrateV41Log(
        openArgs.langMemo, "of",
        my_memoReceiveList, my_memoSendList, verifyFinished);

  }

  /**
   * Writes the activity logs after send events.
   */
  private void logSendEvents() {

    // Same pair of logs as logReceiveEvents. Each call archives the previous file and writes a
    // fresh one containing both the receive and the send lists.
    writeAutoMigrateV41Log(
        openArgs.langType, "",
        my_ReceiveList, my_SendList, uRequestFinished);

    writeAutoMigrateV41Log(
        openArgs.langMemo, "of",
        my_memoReceiveList, my_memoSendList, verifyFinished);

  }

  //...Restore IMU V5.1 from original IMU V4.1

  private void restoreRequest(Shell iShell) {
    // A Restore needs only the new qualifier. It trusts the memo a successful copy left on the new
    // library and the local member copies that copy saved.
    uRequestFinished = false;
    // Same re-enable wrapper as in copyRequest, so the buttons come back even when doit() throws.
    class ActionJob
        implements Runnable {

      public void run() {
        try {
          doit();
        }
        finally {
          //...enable buttons when job is finished
          if (getDisableJob().getDisabled() == true) {
            getEnableJob().reset();
            MainGui.display.syncExec(getEnableJob());
          }
        }

      } // end run()

      /**
       * Order of the restore: validate the new qualifier; check the new credentials; save the
       * local memo; require the memo to exist on the new library and to receive; require the "***
       * Import successful ***" line; require that the saved local memo matches the start of the
       * received one; get two confirmations; send back or delete every new member; write and send
       * a "Restore" memo; then close the dialog.
       */
      public void doit() {

        String memoFile;
        String msg;
        boolean proceed;
        int style;
        int typeIcon;
        YesNoDialog dialog;
        String title;

        //...make sure that the high level qualifier is a valid z/OS name

        ValFileName valFile = new ValFileName();
        // The old qualifier is neither validated nor used by the transfers below. It only appears
        // in the logs and the memo.
        boolean valid_name = valFile.validateName(iShell, newLibrary, 35);
        if (valid_name == false) {
          notifyCancel();
          return;
        }

        // verify IMUV5.1 credentials, either Plus or Classic

        if (verifyImuV51Credentials(my_memoReceiveList) == false) {
          notifyCancel();
          return;
        }

        //...This function must:
        //...1. verify that the migration memo exists on z/OS and receive it.
        //...2. verify that the received memo shows a successful Import.
        //...3. compare the local memo with the memo received from z/OS.
        //...4. send or delete the IMU V5.1 PROCs and options on z/OS.

        setFtpReceiveTitle(new String("Verifying state of IMU V5.1: "));

        //... save old local memo
        File transMemoFile = getLocalFsymemoFile();
        // Loaded before the receive because receiveMember replaces this same local file with the
        // copy from the mainframe, archiving the earlier version first.
        FileServiceLoadArgs old_memoArray = null;
        boolean trim = true;
        if (transMemoFile.exists()) {
          old_memoArray = FileService.loadFileArrayList(getDialogShell(),
              transMemoFile.toString(), trim, true);
        }

        //... no memo on z/OS is an indication that opts were not previously transfered
        boolean fsymemoExists = verifyMemberExists(
            newFsymemo, openArgs.fsytrnsMemo);
        // Without a memo on the new library there is no copy to undo. If the check was stopped,
        // the job returns with the dialog left open.
        if (fsymemoExists == false) {
          success_flag = false;
          if (ftpStopped == true) {
            return; // this literaly means Stop was pressed
          }
          memoFile = newFsymemo + "(" +
              Install.inputPathDropExt(openArgs.fsytrnsMemo) + ")";
          msg = "\n" + memoFile + " file does not exist in IMU V5.1 library on z/OS.\n\n"
              + "This implies that IMU V4.1 PROCs and option files have never been copied to IMU V5.1 libraries.\n\n"
              + "Verify IMU V5.1 high qualfier for valid IMU V5.1 system libraries, then try again."
              + "\n\nClick on 'OK' then Select 'Exit' to exit the process.";
          TroubleWidget.open(msg);
          notifyCancel();
          return;
        }

        // The existence check above has already handled a missing memo, so a "550" reply is not
        // shown again here.
        boolean ignoreNotFound = true;
        if (receiveMember(my_memoReceiveList,
                          newFsymemo, openArgs.fsytrnsMemo, ignoreNotFound) == false) {
          //...Receive NOT successful
          success_flag = false;
          if (ftpStopped == true) {
            return; // this literaly means Stop was pressed
          }
          memoFile = newFsymemo + "(" +
              Install.inputPathDropExt(openArgs.fsytrnsMemo) + ")";
          msg = "\n" + memoFile + " file does not exist in IMU V5.1 library on z/OS.\n\n"
              + "This implies that IMU V4.1 PROCs and option files have never been copied to IMU V5.1 libraries.\n\n"
              + "Verify IMU V5.1 high qualfier for valid IMU V5.1 system libraries, then try again."
              + "\n\nClick on 'OK' then Select 'Exit' to exit the process.";
          TroubleWidget.open(msg);
          notifyCancel();
          return;
        }

        String memo_word = "*** Import successful ***";
        // Only a memo written by a successful copy passes. One written by a failed copy, or by an
        // earlier restore, lacks the "*** Import successful ***" line.
        if (locateString(newFsymemo, openArgs.fsytrnsMemo, memo_word) == false) {
          success_flag = false;
          if (ftpStopped == true) {
            return; // this literaly means Stop was pressed
          }
          memoFile = newFsymemo + "(" +
              Install.inputPathDropExt(openArgs.fsytrnsMemo) + ")";
          msg = "\n" + openArgs.langType + " IMU V4.1 files were not sucessfully transfered to z/OS IMU V5.1 libraries.\n\n"
              + "This implies that IMU V4.1 PROCs and option files have never been successfuly copied to z/OS IMU V5.1 libraries,\n"
              + "or the Restore attempt failed.\n\n"
              + "Verify IMU V5.1 high qualfier for valid IMU V5.1 system libraries, then try again.";
          TroubleWidget.open(msg);
          notifyCancel();
          return;
        }

        //... get memo transferred from z/OS before sending back to z/OS
        FileServiceLoadArgs new_memoArray = FileService.loadFileArrayList(getDialogShell(),
            transMemoFile.toString(), trim, true);

        //... ok to compare if both arrays have data
        boolean good_memo = false;
        // The old local memo must be a line-for-line prefix of the received one. For example, 40
        // equal old lines against 45 received lines stop at j=40 and pass. If only 35 lines were
        // received, j stops at 35 and fails. With no local memo, old_memoArray is null and the
        // restore is refused.
        if ( (old_memoArray != null) && (new_memoArray != null)) {
          int j;
          for (j = 0; j < old_memoArray.lineList.size() && j < new_memoArray.lineList.size(); j++) {
            if (old_memoArray.lineList.get(j).equals(new_memoArray.lineList.get(j)) == false) {
              break;
            }
          }
          good_memo = (j == old_memoArray.lineList.size());
        }
        if (good_memo == false) {
          memoFile = openArgs.fsytrnsMemo;
          msg = "\n" + memoFile + " on z/OS is not the same as the file in the local directory.\n\n"
              + "This implies that IMU V4.1 PROCs and option files in local directory are not for the selected z/OS libraries.\n\n"
              + "Verify IMU V5.1 PDS/PDSE name then try again.";
          TroubleWidget.open(msg);
          notifyCancel();
          return;
        }

        //...warn user again before sending opts
        msg =
            "\n" + openArgs.uRequest + " IMU V5.1 PROCs and option files alert!" +
            "\n\nYou are about to send PROCs and option files located in " + newLibrary +
            ".* local directories to z/OS." +
            "\n\nIf you do the send, PROCs and option files in IMU V5.1 libraries on z/OS will be replaced." +
            "\n\nSelect 'Continue' to continue with transfer, 'Stop' to terminate this process.";
        // Two separate confirmations come before anything is overwritten on the mainframe; either
        // refusal ends the job through notifyCancel.
        style = SWT.DIALOG_TRIM;
        typeIcon = SWT.ICON_WARNING;
        dialog = new YesNoDialog(MainGui.display,
                                 getDialogShell(), style, dialogsTitle, msg,
                                 "   &Countinue  ", "   &Stop  ", true, typeIcon);
        dialog.open();
        proceed = dialog.getHitYes();
        if (proceed == false) {
          success_flag = false;
          notifyCancel();
          return;
        }

        //...this is their last chance before the opts are replaced
        title = dialogsTitle + " : Confirm Send! ";
        // The title gains " : Confirm Send! " so this second dialog looks different from the
        // first.
        msg =
            "\nCaution! If you proceed, PROCs and option files in IMU V5.1 libraries on z/OS will be replaced." +
            "\n\nSelect 'Yes' to confirm the transfer, 'Cancel' to terminate this process." +
            "\n\nCareful! You will not get a second chance!";
        style = SWT.DIALOG_TRIM;
        typeIcon = SWT.ICON_WARNING;
        dialog = new YesNoDialog(MainGui.display,
                                 getDialogShell(), style, title, msg,
                                 "   &Yes  ", "   &Cancel  ", true, typeIcon);
        dialog.open();
        proceed = dialog.getHitYes();
        if (proceed == false) {
          success_flag = false;
          notifyCancel();
          return;
        }

        //...now copy all files for the RESTORE action
        success_flag = true;
        // Marks that sending has begun, so an interrupted restore shows the incomplete-send
        // warning.
        updateInitiated = true;
        verifyFinished = true;
        int send_failedCount = 0;
        int send_allCount = 0;
        msg = "";

        //...Send and delete files from local mainGUI to z/OS IMU V5.1 libraries.
        if (processFlag) {
          // Same row layout as the copy, rows starting at index 3. Only the new-library columns
          // (set2) are used here.
          FileServiceLoadArgs args = loadSelectedActionArgs(openArgs.localHistoryFileNames);
          for (int j = 3; j < args.lineList.size(); j++) {
            ArrayList<String> myTextArray = ParseEztString.parseWordsNoParens(
                args.lineList.get(j), ' ');
            MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
            //...now determine if this is a transfer or a delete function
            String localPds = Install.remoteDir + File.separator +
                rowX.set2TextB + localSuffix;
            // The local copy received during the copy decides the action. If it exists it holds
            // the member's earlier content and is sent back. If it is missing, the member did not
            // exist before the copy, so it is deleted from the mainframe.
            File localFileName = new File(localPds +
                File.separator + rowX.set2TextA);
            if (localFileName.exists()) {
              //...not a delete, so send file from local directory to z/OS V5.1
              if (sendMember(my_SendList, rowX.set2TextB, rowX.set2TextA,
                             rowX.set2TextB, rowX.set2TextA) == false) {
                // A stopped send returns at once, without logs or memo. Other failures are
                // reported and the loop goes on with the remaining rows.
                send_failedCount++;
                success_flag = false;
                if (ftpStopped == true) {
                  return;
                }
                msg = openArgs.uRequest + " for Easytrieve Plus file failed:\n\n" +
                    rowX.set2TextB + "(" + rowX.set2TextA + ")";
                TroubleWidget.open(msg);
              }
            } else {
              //...file does not exist, so delete file from z/OS V5.1 library
              if (deleteMember(my_SendList, rowX.set2TextB, rowX.set2TextA) == false) {
                // Delete failures are counted and reported like send failures. deleteMember turns
                // exceptions into a false result, so only its return value is checked here.
                send_failedCount++;
                success_flag = false;
                msg = openArgs.uRequest + ": Delete for Easytrieve Plus file failed:\n\n" +
                    rowX.set2TextB + "(" + rowX.set2TextA + ")";
                TroubleWidget.open(msg);
              }
            }
          }
        }

        // Negated failure count, as in the copy. For example, one failed delete gives -1 and shows
        // the manual-intervention message before the memo is still written as "Restore failed".
        send_allCount = send_allCount - send_failedCount;
        if (send_allCount != 0) {
          success_flag = false;
          String infoMessage = openArgs.uRequest +
              "\n\nFailed to send all required files.\n\n" +
              "Manual intervention is required!\n\n" +
              "Check log files for failed transfers.";
          TroubleWidget.open(infoMessage);
        }

        //...write a Restore verification report to local archived memo file
        if (writeFsyVerifyLog(my_SendList, "Restore", send_allCount == 0) == false) {
          // A memo that could not be sent moves the count away from zero, for example 0 to -1, so
          // the run is treated as failed even when all members went through.
          success_flag = false;
          send_allCount--;
        }
        if (send_allCount != 0) {
          logSendEvents();
          success_flag = false;
          notifyCancel();
          return;
        }

        //...update for last time the local archived Activity Log (after a successful Send)
        uRequestFinished = true;
        // Both flags are true only on this path, so both logs end with the successful-end line.
        verifyFinished = true;
        logSendEvents();
        MainGui.display.syncExec(new Runnable() {

          public void run() {
            if (iShell.isDisposed()) {
              return;
            }
            iShell.dispose();
          }
        });
      } // end doit()
    } // end class ActionJob

    // Same threading choice as copyRequest: queue the job on the job loop when there is no current
    // display, otherwise run it inline.
    ActionJob theJob = new ActionJob();
    if (getCurrentDisplay() == null) {
      getJobLoop().addJob(theJob);
    } else {
      theJob.run();
    }

  }

  //...user clicked CANCEL or EXIT buttons, or requested Close

  public void cancelSelected() {
    // Null in both qualifiers is the cancel signal that the getters report.
    oldPdsHiQual = null;
    newPdsHiQual = null;
  }

  //...build the data set names of the old (current) and new libraries
  //...and fill the history locations into the open arguments

  public void createFileNames(String i_oldLibrary, String i_newLibrary) {

    // Each name is a qualifier plus a low-level qualifier. For old SYS1.OLD and new SYS1.NEW,
    // cureztProcDSN becomes SYS1.OLD.SFSYJCLS and neweasyDtabDSN becomes SYS1.NEW.SFSYCCLM.
    cureztProcDSN = i_oldLibrary + "." + sfsyjcls;
    cureasyDtabDSN = i_oldLibrary + "." + sfsycclm;
    curezParamsDSN = i_oldLibrary + "." + sfsyezts;

    neweztProcDSN = i_newLibrary + "." + sfsyjcls;
    neweasyDtabDSN = i_newLibrary + "." + sfsycclm;
    newezParamsDSN = i_newLibrary + "." + sfsyezts;

    // The second language type's data sets get the same three names as the first, so the two
    // tables differ only in member names.
    curclassProcDSN = i_oldLibrary + "." + sfsyjcls;
    curclassDtabDSN = i_oldLibrary + "." + sfsycclm;
    curclassParmsDSN = i_oldLibrary + "." + sfsyezts;

    newclassProcDSN = i_newLibrary + "." + sfsyjcls;
    newclassDtabDSN = i_newLibrary + "." + sfsycclm;
    newclassParmsDSN = i_newLibrary + "." + sfsyezts;

    // The memo lives in the new library's SFSYJCLS data set, so getLocalFsymemoFile and the memo
    // transfers all point at SYS1.NEW.SFSYJCLS in the example.
    newFsymemo = i_newLibrary + "." + sfsyjcls;

    //...history files are kept under <old hlq>/<new hlq>
    String log_location = i_oldLibrary + File.separator + i_newLibrary;
    // Every "?" in the six openArgs paths becomes <old>/<new>, for example SYS1.OLD/SYS1.NEW on a
    // system that uses "/". After the first call no "?" is left, so a second call leaves these
    // paths unchanged.
    openArgs.imuAutoMigrateV41Pds = openArgs.imuAutoMigrateV41Pds.replace("?", log_location);
    openArgs.localDefaultFileNames = openArgs.localDefaultFileNames.replace("?", log_location);
    openArgs.localHistoryFileNames = openArgs.localHistoryFileNames.replace("?", log_location);
    openArgs.localHistoryLogName = openArgs.localHistoryLogName.replace("?", log_location);
    openArgs.localVerificationMemo = openArgs.localVerificationMemo.replace("?", log_location);
    openArgs.localVerificationAltMemo = openArgs.localVerificationAltMemo.replace("?", log_location);
  }

  /**
   * Runs the confirmation chain, which depends on the request. Copy gets an intro, the security
   * alert, the install question, data set selection and the file-names dialog. Restore gets an
   * intro, the security alert, the migrated question and data set selection. Any other request
   * value sees only the security alert. Every refusal clears processFlag and returns false.
   */
  public boolean activateRequest() {
    int style;
    boolean proceed;
    String msg;
    String msg1;
    String title;
    String title1;
    YesNoDialog dialog1;
    YesNoDialog dialog;

    //...if a 'Copy', they may not have the correct libraries or new release
    //... installed; alert them to this and make sure they have access to
    //... valid library names.
    style = SWT.SHELL_TRIM | SWT.BORDER;
    // The YesNoDialogs use getDialogShell() as parent, which CreateShellJob set before this method
    // is called.
    if (openArgs.uRequest.equals("Copy")) {
      msg = "\n" + openArgs.panelId + "\n\nYou have initiated IMU V4.1 " + openArgs.uRequest +
      			" of " + openArgs.langType + " PROCs and option files to IMU V5.1."
          + "\n\nThis action is to ensure a smooth transition from IMU V4.1 to IMU V5.1."
          + "\n\nThere are several questions that must be answered before we initiate the " + openArgs.uRequest + " request."
          + "\n\nBefore you continue, make sure that IMU V5.1 is installed and tailored to run on your system "
          + "\nand all IMU V5.1 PTFs to date have been applied."
          + "\n\nSelect 'Cancel' to stop the process, or select 'Proceed' to continue the " +
          openArgs.uRequest + " request.";

      title = dialogsTitle + " Initial Info Message";
      dialog = new YesNoDialog(MainGui.display, getDialogShell(), style, title, msg,
                               "   &Proceed   ", "   &Cancel   ", true, SWT.ICON_WARNING);
      dialog.open();
      proceed = dialog.getHitYes();
      if (proceed == false) {
        processFlag = false;
        return processFlag;
      }
    }

    if (openArgs.uRequest.equals("Restore")) {
      msg = "\n" + openArgs.panelId + "\n\nYou have selected to restore IMU V5.1 " + openArgs.langType +
          " PROCs and option files to the original state."
          + "\n\nThis restore is possible only if IMU V4.1 PROCs and option files were previously successfully copied to IMU V5.1."
          + "\n\nSelect 'Cancel' to stop the process, or select 'Proceed' to continue the " +
          openArgs.uRequest + " request.";
      title = dialogsTitle + " Initial Info Message";
      dialog = new YesNoDialog(MainGui.display, getDialogShell(), style, title, msg,
                               "   &Proceed   ", "   &Cancel   ", true, SWT.ICON_WARNING);
      dialog.open();
      proceed = dialog.getHitYes();
      if (proceed == false) {
        processFlag = false;
        return processFlag;
      }
    }

    style = SWT.SHELL_TRIM | SWT.BORDER;
    msg = "\n" + openArgs.panelId
        + "\n\n" + openArgs.uRequest +
        " requires an IMU administrative process that makes changes to IMU V5.1 system.\n"
        + "This process requires that you have Read/Write access to IMU V5.1 libraries on z/OS.\n\n"
        + "Select 'Proceed' if you are authorized to make changes to IMU V5.1 libraries on z/OS.\n\n"
        + "Otherwise select 'Exit' to terminate this process.\n\n"
        + "Caution! You will get Security Violation if you 'Proceed' and you are not authorized to update IMU V5.1.\n";
    title = dialogsTitle + " Security Alert Dialog";
    dialog = new YesNoDialog(MainGui.display, getDialogShell(), style, title, msg,
                             "  &Proceed  ", "   &Exit   ", true, SWT.ICON_WARNING);
    dialog.open();
    proceed = dialog.getHitYes();

    // Leaving at the security alert also clears ImuV51Installed, like leaving at the install or
    // migrated question.
    if (proceed == false) {
      ImuV51Installed = false;
      processFlag = false;
      return processFlag;
    }

    style = SWT.SHELL_TRIM | SWT.BORDER;
    if (openArgs.uRequest.equals("Copy")) {
      msg1 = "\n" + openArgs.panelId + "\n\nHave you installed, applied all PTFs and tailored IMU V5.1 on your z/OS?"
          + "\n\nSelect 'YES' if IMU V5.1 has been installed and tailored with all PTFs."
          + "\n\nOtherwise select 'No' to terminate the " + openArgs.uRequest + ".";
      title1 = dialogsTitle + " Install Confirm Dialog";
      dialog1 = new YesNoDialog(MainGui.display, getDialogShell(), style, title1, msg1,
                                "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);
      dialog1.open();
      // The answer to the install question is stored in ImuV51Installed, and No ends the chain.
      ImuV51Installed = dialog1.getHitYes();
      if (ImuV51Installed == false) {
        processFlag = false;
        return processFlag;
      }
      // getIMUsystemPDSNames returns true when the job is cancelled, so true here means stop.
      boolean jobCanceled = getIMUsystemPDSNames();
      if (jobCanceled) {
        ImuV51Installed = false;
        processFlag = false;
        return processFlag;
      }

      MigrateIMUFileNamesDialog migrateDialog = new MigrateIMUFileNamesDialog(getDialogShell(),
          SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
          "Migrate IMU V4.1 to IMU V5.1" + ": Get File Names Dialog");
      // The file-names dialog takes openArgs, whose paths createFileNames has just filled in. Its
      // boolean result replaces processFlag directly.
      processFlag = migrateDialog.open(openArgs);
      if (processFlag == false) {
        TroubleWidget.open("Copy of " + openArgs.langType + " programs terminated.");
        processFlag = false;
        return processFlag;
      }
      // Rebuilt after the file-names dialog, replacing the text built inside getIMUsystemPDSNames,
      // because getTopBoxMessage prefers the history file over the defaults file.
      infoMsg = getTopBoxMessage(openArgs.uRequest);
    }

    if (openArgs.uRequest.equals("Restore")) {
      msg1 = "\n" + openArgs.panelId + "\n\nHave you previously migrated " + openArgs.langType +
          " PROCs and option files from IMU V4.1 to IMU V5.1 on z/OS?"
          + "\n\nSelect 'YES' if IMU V4.1 PROCs and option files have been migrated to IMU V5.1 on z/OS."
          + "\n\nOtherwise select 'No' to terminate the " + openArgs.uRequest + ".";
      title1 = dialogsTitle + " Migration Confirm Dialog";
      dialog1 = new YesNoDialog(MainGui.display, getDialogShell(), style, title1, msg1,
                                "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);
      dialog1.open();
      ImuV51Installed = dialog1.getHitYes();
      if (ImuV51Installed == false) {
        processFlag = false;
        return false;
      }
      //...get the pds information from Transfer dialog
      boolean jobCanceled = getIMUsystemPDSNames();
      // A Restore stops here when getIMUsystemPDSNames found no local memo, so the dialog never
      // opens without one.
      if (jobCanceled) {
        ImuV51Installed = false;
        processFlag = false;
        return false;
      }
    }

    // For Restore, true can still come with processFlag false, when the history file is missing.
    // OpenJob catches that case.
    return true;
  }

  /**
   * Builds both messages up front so the caller only has to choose one. "Copy" gets the copy
   * wording and any other request gets the restore wording.
   */
  public void getSuccessMessage(String uRequest) {
    if (uRequest.equals("Copy")) {
      successMessage =
          "\nFinal note: " + openArgs.panelId
          + "\n\nIMU V4.1 files were successfully copied to IMU V5.1 libraries.\n\nClick on 'OK' button to view the log files.";
      String updateFailedMessage = "";
      // Sends started but did not all finish, for example when a stopped send or a failed memo
      // send ended the job.
      if (updateInitiated && (uRequestFinished == false)) {
        updateFailedMessage = "Send of required files to z/OS did not fully complete!\n\n";
      }
      failedMessage =
          "\nFinal note: " + openArgs.panelId
          + "\n\nIMU V4.1 files were not successfully copied to IMU V5.1 libraries.\n\n"
          + updateFailedMessage
          + "Click on 'OK' button to continue.";
    }
    else {
      successMessage =
          "\nFinal note: " + openArgs.panelId
          + "\n\nIMU V5.1 PROCs and option files were successfully restored.\n\nClick on 'OK' button to view the log files.";
      String updateFailedMessage = "";
      if (updateInitiated && (uRequestFinished == false)) {
        updateFailedMessage = "Send of required files to z/OS did not fully complete!\n\n";
      }
      failedMessage =
          "\nFinal note: " + openArgs.panelId
          + "\n\nIMU V5.1 PROCs and option files were not successfully restored.\n\n"
          + updateFailedMessage
          + "Click on 'OK' button to continue.";
    }
  }

  /**
   * Builds the top-box text that lists the planned transfers. Copy reads the history file if it
   * exists, and otherwise the defaults file. Restore requires the history file, and without it
   * clears processFlag and returns null. Any other request returns null.
   */
  public String getTopBoxMessage(String uRequest) {
    String prefixStr = "MigrateImuInterface::getTopBoxMessage:: ";
    FileServiceLoadArgs args = null;
    String filler = "      ";
    String tempString;
    String boxText = "";

    ArrayList<String> myTextArray = null;
    if (uRequest.equals("Copy")) {
      // The history file path has already had its "?" replaced by createFileNames, so this checks
      // the folder for the chosen qualifier pair.
      if (new File(openArgs.localHistoryFileNames).exists()) {
        args = loadSelectedActionArgs(openArgs.localHistoryFileNames);
      } else {
        args = loadSelectedActionArgs(openArgs.localDefaultFileNames);
      }
      boxText = openArgs.panelId +
          "\n\nYou have selected to copy PROCs and Option Files from IMU V4.1 to IMU V5.1 libraries.";
      // More than three lines means at least one table row after the timestamp, title and size
      // lines.
      if (args.lineList.size() > 3) {
        boxText += "\n\nThe following files will be copied for " + openArgs.langType + " environment:\n";
      }
      for (int j = 3; j < args.lineList.size(); j++) {
        myTextArray = ParseEztString.parseWordsNoParens(
            args.lineList.get(j), ' ');
        MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
        // Each row gives a line such as "      #EZTPROC:    SYS1.OLD.SFSYJCLS(#EZTPROC) to
        // SYS1.NEW.SFSYJCLS(#EZTPROC)", using the key, old data set and member, and new data set
        // and member.
        tempString = filler + rowX.keyId + ": " + "   " + rowX.set1TextB
            + "(" + rowX.set1TextA + ")" + " to " + " " + rowX.set2TextB
            + "(" + rowX.set2TextA + ")";
        boxText += "\n" + tempString;
      }
      boxText +=
          "\n\nThe IMU libraries high level qualifier for each respective IMU Version are shown below.\n" +
          "(Example: SYS1.IMUV410)\n\n" +
          "Select " + openArgs.action + " to proceed with " + uRequest + ".\n\n" +
          "Otherwise, slect 'Exit' to terminate this process.\n\n";
      return boxText;
    }

    if (uRequest.equals("Restore")) {
      boxText = openArgs.panelId + "\n\nYou have selected to restore " + openArgs.langType +
          " IMU V5.1 PROCs and option files to the original state.\n\n" +
          "This restore is possible only if IMU V4.1 PROCs and option files were previously successfully copied to IMU V5.1.\n";
      if (new File(openArgs.localHistoryFileNames).exists()) {
        args = loadSelectedActionArgs(openArgs.localHistoryFileNames);
        // Restore lists only the new-library member of each row, since only those are sent back or
        // deleted.
        if (args.lineList.size() > 3) {
          boxText += "\nThe following files will be restored  for " + openArgs.langType + " environment:\n";
        }
        for (int j = 3; j < args.lineList.size(); j++) {
          myTextArray = ParseEztString.parseWordsNoParens(
              args.lineList.get(j), ' ');
          MigrateRowX rowX = MigrateTableRow.stringToRowX(myTextArray);
          tempString = filler + rowX.keyId + "  " + rowX.set2TextB
              + "(" + rowX.set2TextA + ")";
          boxText += "\n" + tempString;
        }
      } else {
        processFlag = false;
      }
      // Also returns null when processFlag was already false before this call, even if the history
      // file exists.
      if (processFlag == false) {
        return null;
      }
      return boxText;
    }
    return null;
  }

  //...Receive a partitioned data set member to mainGUI from the mainframe.
  //...This function is used to receive all Easytrieve Plus files which
  //...will be compared/merged/replaced with existing local files.

  public boolean receiveMember(ArrayList<String> my_receiveList,
                               String i_remotePds, String remoteFileName,
                               boolean inhibitNotFoundMsg) {

    // Receives one member into remoteDir/<pds><localSuffix>/<member>. The sequence is: create the
    // local directory if needed, create an empty placeholder file, receive into <member>.tmp, and
    // have commitReceive archive the old copy and put the new one in place. The result is appended
    // to my_receiveList and the data set is registered on success.
    String prefixStr = "MigrateImuInterface::receiveMember:: ";

    Guilog.out_println("MigrateImuInterface enter, remoteFileName=" +
                       remoteFileName);

    // The local directory is named after the data set without quotes, plus localSuffix, so every
    // reader of these files (locateString, deleteEmptyFile, sendMember) must build the same name.
    String localPds = Install.remoteDir + File.separator + i_remotePds + localSuffix;

    //...create the local PDS directory if it does not exist
    File directory = new File(localPds);
    boolean localPdsExists = directory.exists();
    // Reset here so a stop left over from an earlier transfer cannot be read as this one's.
    ftpStopped = false;
    // A missing directory is created through NewDirDialog so that it also appears in the main file
    // tree.
    if (!localPdsExists) {
      NewDirDialog newDirDialog = new NewDirDialog(
          getDialogShell(), 1, Install.getFtpDialog());
      newDirDialog.addToMainshellTree(
          getDialogShell(), Install.mainFilesPanel.getTree(),
          Install.mainFilesPanel.getDataTree(),
          Install.mainFilesPanel, localPds);
    }

    //...ensure the remoteFileName exists in the local directories
    TreePath treePath = new TreePath(
        localPds + File.separator + remoteFileName);

    // The placeholder guarantees that commitReceive finds an existing file to replace. An empty
    // placeholder is not archived there.
    if (!(new File(treePath.toString()).exists())) {
      Install.createFile(treePath.toString());
      RefreshMainshellTree refresh = new RefreshMainshellTree(
          Install.mainFilesPanel.getDataTree(),
          "RefreshInstance_28a");
      refresh.open(Install.mainGui.shell);

      // Reset tree when FTP receive/send occurred
      if (Install.mainFilesPanel != null &&
          Install.mainFilesPanel.getTreeModified()) {
        Install.mainFilesPanel.sendProjectFolderModifiedEvent();
        Install.mainFilesPanel.setTreeModified(false);
      }
    }

    final String temp_remotePds = i_remotePds;

    // A name with no leading quote is wrapped in quotes, for example SYS1.NEW.SFSYCCLM becomes
    // 'SYS1.NEW.SFSYCCLM', which marks it as fully qualified for the z/OS FTP server. The
    // substring call needs a non-empty name.
    if (i_remotePds.substring(0, 1).equals("'") == false) {
      i_remotePds = "'" + i_remotePds + "'";
    }
    final String remotePds = i_remotePds;
    boolean refresh_PDSList = true;
    boolean return_flag = false;
    if (refresh_PDSList) {

      Guilog.out_println("MigrateImuInterface remoteFileName=" +
                         remoteFileName);

      class FtpCommJob
          extends FtpRunnable {
        public void run(TransferDialog trDialog)
            throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
          // Receiving into a separate .tmp file keeps the existing local copy intact until the
          // transfer has succeeded.
          String tempFileName = remoteFileName + ".tmp";
          boolean successFlag = clientFTP.ftp_zos_receivePDSfile(
              remotePds, remoteFileName,
              localPds, tempFileName, trDialog);
          // The job's failed flag carries the FTP result out to receiveMember, which reads it
          // after ftpSimple.run() returns.
          this.setFailed(successFlag == false);
          if (successFlag == true) {
            //...IMU only: make local file look like mainframe file
            commitReceive(localPds, remoteFileName, tempFileName);
          }
        }
      }

      FtpRunnable ftpCommJob = new FtpCommJob();
      String tempFtpFile = "(" +
          Install.inputfileDropExt(remoteFileName) + ")";
      // When the member name without extension is PASSWORD in any letter case, the status line
      // shows only the data set name.
      if (tempFtpFile.toUpperCase().equals("(PASSWORD)")) {
        tempFtpFile = "";
      }
      String title = Install.getDlgTitle(getFtpReceiveTitle());
      boolean enableStop = true;
      FtpTransferSimple ftpSimple = new FtpTransferSimple(
          getDialogShell(), SWT.DIALOG_TRIM,
          title, true, ftpCommJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUseBeep(true);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Receiving file: " +
                                 temp_remotePds + tempFtpFile + ".");
      ftpSimple.setInitProgress("");
      ftpSimple.setFinishedMsg("File received");
      ftpSimple.setFailedMsg("File does not exist.");
      // Passes the caller's choice on to the progress dialog, so an expected missing member can be
      // reported there without a message.
      ftpSimple.setInhibitNotFoundMsg(inhibitNotFoundMsg);
      try {
        ftpSimple.run(); // This can throw FtpException
        // The outcome comes from the job's failed flag rather than from run()'s return value. The
        // stop flag is read afterwards so callers can tell a stop from a failure.
        return_flag = ! (ftpCommJob.getFailed());
        ftpStopped = ftpSimple.getStopFlag();
        if (return_flag) {
          my_receiveList.add("success: " +
                             temp_remotePds + "(" +
                             Install.inputfileDropExt(remoteFileName) + ")");
          // Only successful receives add the data set to the directory list shown in the logs.
          registerLocalDir(temp_remotePds);
          return_flag = true;
        } else {
          my_receiveList.add("failed: " +
                             temp_remotePds + "(" +
                             Install.inputfileDropExt(remoteFileName) + ") " +
                             "reason unknown");
          return_flag = false;
        }
      }
      catch (CancelException | FtpException ex) {
        // Each exception is logged as "failed: DSN(member) <message>", and a stop adds an extra
        // operator line.
        ftpStopped = ftpSimple.getStopFlag();
        String tempErMsg = ex.getMessage();
        my_receiveList.add("failed: " +
                           temp_remotePds + "(" +
                           Install.inputfileDropExt(remoteFileName) + ") " +
                           tempErMsg);
        if (ftpStopped == true) {
          my_receiveList.add("* FTP receive stopped by operator!");
        }
        // With inhibitNotFoundMsg set, a message starting with "550" (the FTP reply for an
        // unavailable file) is not shown. Any other error is shown with the word PASSWORD replaced
        // by X's.
        if ( (inhibitNotFoundMsg == true) && (ex.getMessage().startsWith("550"))) {
          ;
        } else {
          String erMsg = ex.getMessage().replace("PASSWORD", "XXXXXXXX");
          TroubleWidget.open("MigrateImuInterface:receiveMember: " +
                             "exception caught: " + erMsg);
        }
        return_flag = false;
        return return_flag;
      }
    }
    return return_flag;
  }

  //...Delete the local file when it is empty.
  //...Returns false when the local file does not exist.

  public boolean deleteEmptyFile(String i_localPds, String i_localFileName) {
    String prefixStr = "MigrateImuInterface::deleteEmptyFile:: ";

    // Uses the same local path rule as receiveMember, so it finds the placeholder that
    // receiveMember created.
    String localPds = Install.remoteDir + File.separator + i_localPds + localSuffix;
    File localFileName = new File(localPds + File.separator + i_localFileName);
    if ( (localFileName.exists()) == false) {
      return false;
    }
    // Only a zero-length file is removed. A file with data is kept and the method still returns
    // true, so true means "existed", not "deleted".
    if (localFileName.length() == 0) {
      localFileName.delete();
      Guilog.out_println(prefixStr + "deleted file=" + Install.setToPercentHome(localFileName.toString()));
    }
    return true;
  } // end deleteEmptyFile

  //...Register directory names in use to local mainGUI for history logs

  public void registerLocalDir(String localDir) {
    // Linear scan with exact string matching, so each data set name is listed at most once however
    // many members of it were transferred.
    boolean found = false;
    for (int j = 0; j < my_localDirs.size(); j++) {
      if (my_localDirs.get(j).equals(localDir)) {
        found = true;
        break;
      }
    }
    if (found == false) {
      my_localDirs.add(localDir);
    }
  }

  //...Verify if remote PDS(E) member exists.
  //...Note! This function is used only for verification;
  //...      no error messages are posted.

  public boolean verifyMemberExists(final String i_remotePds,
                                    final String remoteFileName) {
    // Asks the server for the member without transferring it. The verify job fills returnArray,
    // and a non-empty array means the member exists. Stopping is disabled and not-found messages
    // are suppressed, so the only results are true or false.
    String prefixStr = "MigrateImuInterface::verifyMemberExists:: ";
    Guilog.out_println(prefixStr + "enter:\n\n" +
                       "remoteFileName=" + remoteFileName +
                       "\n\nremoteDSN=" + i_remotePds);

    // Only the message text uses the name without its extension. The FTP call receives
    // remoteFileName as given.
    String msgRemoteFile = Install.inputPathDropExt(remoteFileName);
    final String temp_remotePds = i_remotePds;
    String i_remDSN = i_remotePds;
    // Same quoting rule as in receiveMember: unquoted names become fully qualified.
    if (i_remDSN.substring(0, 1).equals("'") == false) {
      i_remDSN = "'" + i_remDSN + "'";
    }

    final String remotePds = i_remDSN;
    boolean refresh_PDSList = true;
    ArrayList<String> returnArray = new ArrayList<String>(0);
    if (refresh_PDSList) {
      class FtpCommJob
          extends FtpRunnable {

        public void run(TransferDialog trDialog)
            throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
          boolean successFlag = clientFTP.ftp_zos_verifyPdsMember(remotePds,
              remoteFileName, returnArray, trDialog);
          this.setFailed( (successFlag == false));
        }
      }

      FtpRunnable ftpCommJob = new FtpCommJob();
      String title = Install.getDlgTitle("Verify file " +
                                         msgRemoteFile + " on remote sytem.");
      boolean enableStop = false;
      Guilog.out_println(
          prefixStr + " (1) instantiate FtpTransferSimple");
      FtpTransferSimple ftpSimple = new FtpTransferSimple(
          getDialogShell(), SWT.DIALOG_TRIM,
          title, enableStop, ftpCommJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUseBeep(false);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Verifying if " + msgRemoteFile +
                                 " exists in " + temp_remotePds);
      ftpSimple.setInitProgress("");
      ftpSimple.setFinishedMsg("Member existance verified.");
      ftpSimple.setFailedMsg(msgRemoteFile + " does not exist.");
      ftpSimple.setInhibitNotFoundMsg(true);
      try {
        // Overwrites the shared success_flag field with the dialog's result, and the line after
        // the log call overwrites it again. Callers that rely on success_flag set it again after
        // this method.
        success_flag = ftpSimple.run();
      }
      catch (CancelException ex) {
        // Either exception counts as "does not exist", so a connection error and a missing member
        // look the same to callers.
        return false;
      }
      catch (FtpException ex) {
        return false;
      }
    }

    // The answer rests only on whether the verify job returned any entries, whatever run()
    // reported.
    Guilog.out_println(prefixStr + "exit, remoteFileName=" +
                       msgRemoteFile);
    // return FTP successful only if user is connected and member exists
    success_flag = returnArray.size() > 0;
    return success_flag;
  }

  //...Send a local file to a partitioned data set member on the mainframe.

  public boolean sendMember(ArrayList<String> my_sendList,
                            String i_localPds, final String i_localFileName,
                            String i_remotePds, final String i_remoteFileName) {
    // Sends <local dir>/<local member> to a member of a quoted data set and records "success:" or
    // "failed:" in my_sendList. The local directory must already exist, otherwise the send is
    // refused with a message.
    String prefixStr = "MigrateImuInterface::sendMember:: ";

    Guilog.out_println("MigrateImuInterface enter, remoteFileName=" +
                       i_remoteFileName);

    // The extension is dropped only from the remote member name. The local file is read under the
    // name as given.
    final String remoteFileName = Install.inputPathDropExt(i_remoteFileName);

    String localPds = Install.remoteDir + File.separator + i_localPds + localSuffix;

    //...the local PDS directory must exist
    File directory = new File(localPds);
    boolean localPdsExists = directory.exists();
    ftpStopped = false;
    // Unlike receiveMember, a missing directory is not created, because there would be nothing to
    // send.
    if (localPdsExists == false) {
      TroubleWidget.open(
          "MigrateImuInterfacesendMember: local PDS does not exist, PDS:\n\n" +
          Install.setToPercentHome(localPds));
      return false;
    }

    final File imuData = new File(localPds + File.separator + i_localFileName);
    final String temp_remotePds = i_remotePds;
    String i_remDSN = i_remotePds;
    if (i_remDSN.substring(0, 1).equals("'") == false) {
      i_remDSN = "'" + i_remDSN + "'";
    }
    final String remotePds = i_remDSN;
    boolean refresh_PDSList = true;
    boolean return_flag = false;
    if (refresh_PDSList) {

      Guilog.out_println("MigrateImuInterface remoteFileName=" +
                         remoteFileName);

      class FtpCommJob
          extends FtpRunnable {
        public void run(TransferDialog trDialog)
            throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
          // The job reports nothing through setFailed, so the outcome below rests on the failed
          // flag's state when run() returns, or on an exception.
          clientFTP.ftp_zos_putMFfile(
              localPds, i_localFileName,
              remotePds, remoteFileName, trDialog);
        }
      }

      FtpRunnable ftpCommJob = new FtpCommJob();
      String title = Install.getDlgTitle("Sending file to z/OS: " +
                                         remoteFileName);
      boolean enableStop = true;
      FtpTransferSimple ftpSimple = new FtpTransferSimple(
          getDialogShell(), SWT.DIALOG_TRIM,
          title, true, ftpCommJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUseBeep(true);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Sending file: " + temp_remotePds +
                                 "(" + remoteFileName + ").");
      ftpSimple.setInitProgress("");
      ftpSimple.setFinishedMsg("File sent");
      ftpSimple.setFailedMsg("File does not exist.");
      try {
        ftpSimple.run();
        // Data sets are registered only after a successful send, the same as for receives.
        return_flag = ! (ftpCommJob.getFailed());
        ftpStopped = ftpSimple.getStopFlag();
        if (return_flag) {
          my_sendList.add("success: " +
                          temp_remotePds + "(" +
                          remoteFileName + ")");
          registerLocalDir(temp_remotePds);
        } else {
          my_sendList.add("failed: " +
                          temp_remotePds + "(" +
                          remoteFileName + ")");
        }
      }
      catch (CancelException ex) {
        // CancelException and FtpException are handled alike: a failure line, an operator line if
        // the transfer was stopped, and a message to the user.
        ftpStopped = ftpSimple.getStopFlag();
        my_sendList.add("failed: " +
                        temp_remotePds + "(" +
                        remoteFileName + ")");
        if (ftpStopped == true) {
          my_sendList.add("* FTP send stopped by operator!");
        }
        TroubleWidget.open("MigrateImuInterfacesendMember: " +
                           "exception cought: " +
                           ex.getMessage());
        return false;
      }
      catch (FtpException ex) {
        ftpStopped = ftpSimple.getStopFlag();
        my_sendList.add("failed: " +
                        temp_remotePds + "(" +
                        remoteFileName + ")");
        if (ftpStopped == true) {
          my_sendList.add("* FTP send stopped by operator!");
        }
        TroubleWidget.open("MigrateImuInterfacesendMember: " +
                           "exception cought: " +
                           ex.getMessage());
        return false;
      }
    }
    final boolean return_code = return_flag;
    MainGui.display.syncExec(new Runnable() {

      public void run() {
      }
    });
    return return_flag;
  }

  //...Delete a partitioned data set member on the mainframe.
  //...This function is used for Easytrieve Plus members which
  //...no longer exist in the local directories.

  public boolean deleteMember(ArrayList<String> my_sendList,
                              String i_remotePds, final String i_remoteFileName) {
    // Deletes one member from the mainframe. Unlike receive and send, the data set name is used as
    // given, without adding quotes, and stopping is disabled.
    String prefixStr = "MigrateImuInterface::deleteMember:: ";
    Guilog.out_println(prefixStr + " enter, remoteFileName=" +
                       i_remoteFileName);
    // Both the delete call and the log line use the member name without its extension.
    final String remoteFileName = Install.inputPathDropExt(i_remoteFileName);

    ftpStopped = false;

    final String temp_remotePds = i_remotePds;

    String i_remDSN = i_remotePds;
    final String remotePds = i_remDSN;
    boolean refresh_PDSList = true;
    boolean return_flag = false;
    if (refresh_PDSList) {
      Guilog.out_println(prefixStr + " remoteFileName=" +
                         remoteFileName);

      class FtpCommJob
          extends FtpRunnable {
        public void run(TransferDialog trDialog)
            throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
          clientFTP.ftp_zos_delPdsdMember(
              remotePds, remoteFileName);
        }
      }

      FtpRunnable ftpCommJob = new FtpCommJob();
      String title = Install.getDlgTitle("Deleting file to z/OS: " +
                                         remoteFileName);
      boolean enableStop = false;
      FtpTransferSimple ftpSimple = new FtpTransferSimple(
          getDialogShell(), SWT.DIALOG_TRIM,
          title, false, ftpCommJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUseBeep(true);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Deleting: " + temp_remotePds +
                                 "(" + remoteFileName + ").");
      ftpSimple.setInitProgress("");
      ftpSimple.setFinishedMsg("File deleted");
      ftpSimple.setFailedMsg("File does not exist.");
      try {
        ftpSimple.run();
        // The "deleted:" line and the registration follow any run that did not throw, so the log
        // shows the attempt. The return value still reflects the job's failed flag.
        return_flag = ! (ftpCommJob.getFailed());
        ftpStopped = ftpSimple.getStopFlag();
        my_sendList.add("deleted: " +
                        temp_remotePds + "(" +
                        remoteFileName + ")");
        registerLocalDir(temp_remotePds);
      }
      catch (CancelException ex) {
        // Only the exception text goes into the send list, without the data set or member name.
        String tempMsg = ex.getMessage();
        my_sendList.add(tempMsg);
        return false;
      }
      catch (FtpException ex) {
        String tempMsg = ex.getMessage();
        my_sendList.add(tempMsg);
        return false;
      }
    }
    final boolean return_code = return_flag;
    MainGui.display.syncExec(new Runnable() {

      public void run() {
      }
    });
    return return_flag;
  } // end deleteMember

  //...let the user select the history bases for IMU V4.1 and IMU V5.1

  private boolean getIMUsystemHistoryBase() {
    // Lets the user choose an old base folder, then a new base folder inside it, from the local
    // history directory. If a verification memo exists for that pair, the two qualifiers are taken
    // from the memo instead. Returns false on a cancelled selection, an empty memo or a memo
    // missing the qualifier header.
    String prefixStr = "MigrateImuInterface::getIMUsystemHistoryBase:: ";

    // Defaults used when the history directory is missing or empty and when the user picks "Defer
    // Selection".
    historyV41Base = "FSOFT01.V410TEMP";
    historyV51Base = "FSOFT01.V510TEMP";
    String tempV41Base;
    String tempV51Base;

    //...local directory that holds the history directories
    File historyDir = new File(AdminInstall.getImuAutoMigrateBaseDir());
    // list() returns null when the history directory does not exist. The default base then becomes
    // the only entry.
    String[] dirListV41 = historyDir.list();
    if (dirListV41 == null) {
      dirListV41 = new String[1];
      dirListV41[0] = historyV41Base;
    }

    //...leave out the archive and the directory list files
    String my_V41TempDirListFile = AdminInstall.getImuAutoMigrateDirListV41();
    ArrayList<String> arrayListV41 = new ArrayList<String>(0);
    for (int j = 0; j < dirListV41.length; j++) {
      // Skips the ARCHIVE folder (compared in upper case) and the two list files, which sit in the
      // same directory.
      if ( (dirListV41[j].toUpperCase().equals("ARCHIVE") == false) &&
          (dirListV41[j].equals(AdminInstall.imuAutoMigrateDirListV41File) == false) &&
          (dirListV41[j].equals(AdminInstall.imuAutoMigrateDirListV51File) == false)
          ) {
        arrayListV41.add(dirListV41[j]);
      }
    }
    // Add default
    if (arrayListV41.size() == 0) {
      arrayListV41.add(historyV41Base);
    }

    // The list file is deleted and written again, with "Defer Selection" always as the last
    // choice.
    new File(my_V41TempDirListFile).delete();
    arrayListV41.add("Defer Selection");
    FileService.copyArrayListToFile(arrayListV41, new File(my_V41TempDirListFile));
    String titleV41 = "IMU V4.1 Migration Initial Data Set Selection";
    String helpFileV41 = "ButtonSelectionSingleImuMigrateV41.html";
    tempV41Base = selectIMUsystemPDSNames(arrayListV41, my_V41TempDirListFile, titleV41, helpFileV41);
    // Null means the selection dialog was cancelled, and open() then ends the request.
    if (tempV41Base == null) {
      return false;
    }
    // Deferring keeps both default bases, and the data set dialog later lets the user enter real
    // names.
    if (tempV41Base.startsWith("Defer Selection")) {
      return true;
    }

    //...set the IMU V41 high base
    historyV41Base = tempV41Base;
    // The new-base choices are the sub-folders of the chosen old base, the same <old>/<new> layout
    // that createFileNames gives to the history paths.
    File tempV41Dir = new File(historyDir + File.separator + tempV41Base);
    String[] dirListV51 = null;
    if (tempV41Dir.exists()) {
      dirListV51 = tempV41Dir.list();
    }
    // If the folder is missing or cannot be listed, the default new base is offered together with
    // "Defer Selection".
    if (dirListV51 == null) {
      dirListV51 = new String[1];
      dirListV51[0] = historyV51Base;
    }

    //...leave out the archive and the directory list files
    String my_V51DirListFile = AdminInstall.getImuAutoMigrateDirListV51();
    ArrayList<String> arrayListV51 = new ArrayList<String>(0);
    for (int j = 0; j < dirListV51.length; j++) {
      if ( (dirListV51[j].toUpperCase().equals("ARCHIVE") == false) &&
          (dirListV51[j].equals(AdminInstall.imuAutoMigrateDirListV41File) == false) &&
          (dirListV51[j].equals(AdminInstall.imuAutoMigrateDirListV51File) == false)
          ) {
        arrayListV51.add(dirListV51[j]);
      }
    }
    // No default is added when every sub-folder is filtered out. The list then offers only "Defer
    // Selection".
    new File(my_V51DirListFile).delete();
    arrayListV51.add("Defer Selection");
    FileService.copyArrayListToFile(arrayListV51, new File(my_V51DirListFile));
    String titleV51 = "IMU V5.1 Migration Initial Data Set Selection";
    String helpFileV51 = "ButtonSelectionSingleImuMigrateV51.html";
    tempV51Base = selectIMUsystemPDSNames(arrayListV51, my_V51DirListFile, titleV51, helpFileV51);
    if (tempV51Base == null) {
      return false;
    }
    if (tempV51Base.startsWith("Defer Selection")) {
      return true;
    }

    //...take the qualifiers from the verification memo, if there is one

    String verifyLogLoc = tempV41Base + File.separator + tempV51Base;
    //...the verification memo may be under either of two names
    File historyMemo = new File(openArgs.localVerificationMemo.replace("?", verifyLogLoc));
    // The memo may exist under either of two names. The main name is preferred and the alternative
    // is used only when the main one is missing.
    File historyAltMemo = new File(openArgs.localVerificationAltMemo.replace("?", verifyLogLoc));
    historyV51Base = tempV51Base;

    // Without any memo the chosen folder names are used directly as the qualifiers.
    if ( (historyMemo.exists() == false) &&
        (historyAltMemo.exists() == false)
        ) {
      return true; // we already have the v51 high qual
    } else if (historyMemo.exists() == false) {
      historyMemo = historyAltMemo;
    }

    if (historyMemo.exists()) {
      boolean trim = true;
      FileServiceLoadArgs tempArgs =
          FileService.loadFileArrayList(getDialogShell(), historyMemo.toString(), trim);
      // An empty memo cannot hold the qualifier lines, so the request is stopped rather than
      // guessed.
      if (tempArgs.lineList.size() == 0) {
        return false;
      }

      //...get the high level qualifiers from the memo
      //...if location is corrupted, don't run
      int high_qualSolt =
          locateString2(tempArgs, "IMU libraries high level qualifier on z/OS system:");
      // locateString2 returns the index of the line after the header, so high_qualSolt points at
      // the old-library line written by writeFsyVerifyLog.
      if (high_qualSolt == -1) {
        return false;
      }

      ArrayList<String> tempArray = null;
      tempArray = ParseEztString.parseWordsNoParens(
          tempArgs.lineList.get(high_qualSolt), ' ');
      // The qualifier is the last word of its line. For "   IMU V4.1 z/OS libraries: SYS1.OLD" it
      // is SYS1.OLD, and the next line gives the new qualifier the same way.
      historyV41Base = tempArray.get(tempArray.size() - 1);

      tempArray = ParseEztString.parseWordsNoParens(
          tempArgs.lineList.get(high_qualSolt + 1), ' ');
      historyV51Base = tempArray.get(tempArray.size() - 1);

      return true; // ok to continue
    } else {
      return false;
    }

  } // end getIMUsystemHistoryBase

  //...select the DSN directories base for both IMU V4.1 and IMU V5.1

  private String selectIMUsystemPDSNames(
      ArrayList<String> arrayList, String my_V41TempDirListFile, String title, String helpFile) {
    // Shows the list file in a single-choice dialog and returns the chosen line, or null on
    // cancel. The parameter named for the old list is also given the new list.
    String prefixStr = "MigrateImuInterface::selectIMUsystemPDSNames:: ";

    //...let the user select one entry of the list file
    boolean verify = false;
    ButtonSelectionSingleDlg selectionDlg =
        new ButtonSelectionSingleDlg(
        getDialogShell(),
        SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
        verify, title);
    String my_selection = selectionDlg.open(
        my_V41TempDirListFile, new File(helpFile));
    if (my_selection == null) {
      return null;
    }
    return my_selection;

  }

  //...Get PDS names of IMU V4.1 and IMU V5.1 libraries

  private boolean getIMUsystemPDSNames() {

    //...get names of IMU libraries
    MigrateGetDsnDialog getDsnDialog = null;
    // Asks for the two data set names, starting from the history bases. Then it builds all file
    // names and the default table, and checks the local memo: a Restore needs one, and a Copy
    // accepts one only if it marks a successful Restore. Returns true when the job must stop.
    String tempTitle;
    ArrayList<String> returnNames;
    ArrayList<String> tempPdsNames;
    ArrayList<String> tempPdsLabels;
    String lastQualifier = ".SFSYCCLM";
    // Starts as true, so returning early after a cancelled dialog reports a cancel.
    boolean jobCanceled = true;
    if (getDsnDialog == null) {
      tempTitle = dialogsTitle + " Data Set Selection";
      getDsnDialog = new MigrateGetDsnDialog(getDialogShell(),
                                              SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
                                              tempTitle);
      tempPdsNames = new ArrayList<String>(0);
      tempPdsLabels = new ArrayList<String>(0);
      // Index 0 is the old library and index 1 the new one. createFileNames and createContents
      // rely on this order.
      tempPdsNames.add(historyV41Base);
      tempPdsLabels.add("IMU V4.1 SFSYCCLM: ");
      tempPdsNames.add(historyV51Base);
      tempPdsLabels.add("IMU V5.1 SFSYCCLM:");
      returnNames = getDsnDialog.open(openArgs,
                                      " Select ",
                                      tempPdsNames,
                                      tempPdsLabels,
                                      lastQualifier,
                                      ftpDialog);
      MainGui.display.syncExec(new Runnable() {

        public void run() {}
      });
      if (returnNames == null) {
        return jobCanceled;
      }
      jobCanceled = false;
      //...save the base qualifier without our standard lastQualifier

      for (int j = 0; j < returnNames.size(); j++) {
        // Each returned name passes through Install.inputfileDropExt before use, stripping what it
        // treats as the extension, so the stored qualifier lacks the ".SFSYCCLM" that the dialog
        // was given.
        returnNames.set(j, Install.inputfileDropExt(returnNames.get(j)));
      }

      // Must come before loadDefaultFileNames and getTopBoxMessage, which read the data set names
      // and the "?"-replaced paths it produces.
      createFileNames(returnNames.get(0), returnNames.get(1));

      //...create all table rows
      loadDefaultFileNames();

      //...a Restore needs the local memo of a previous migration;
      //...a Copy must not find a memo unless it was left by a successful Restore.
      infoMsg = getTopBoxMessage(openArgs.uRequest);
      // A Restore compares the local memo with the one on the mainframe later, so the local memo
      // must exist already.
      if (openArgs.uRequest.equals("Restore")) {
        String memoFile = getLocalFsymemoFile().toString();
        if (getLocalFsymemoFile().exists() == false) {
          String msg = "\n" + memoFile +
              "\n\nFile does not exist in local directory."
              + "\n\nThis implies that IMU V4.1 " + openArgs.langType +
              " PROCs and option files have never been sent to IMU V5.1 libraries on z/OS."
              + "\n\nVerify IMU V5.1 PDS/PDSE name then try again.";
          TroubleWidget.open(msg);
          jobCanceled = true;
        }
      }

      if (openArgs.uRequest.equals("Copy")) {
        String memoFile = getLocalFsymemoFile().toString();
        if (getLocalFsymemoFile().exists()) {
          String memo_word = "*** Restore successful ***";
          // A local memo is allowed only when it contains the "*** Restore successful ***" line,
          // as left by a successful restore. Any other memo suggests a previous or failed copy and
          // stops the job.
          if (locateString(newFsymemo, openArgs.fsytrnsMemo, memo_word) == false) {
            String msg = "\n" + Install.setToPercentHome(memoFile) +
                "\n\nFile exists in local directory but it was not created by a successful Restore."
                + "\n\nThis implies that IMU V4.1 " + openArgs.langType +
                "  PROCs and option files were previously migrated to IMU V5.1 libraries "
                + "\nor the last attempt to migrate failed."
                + "\n\nIf the last attempt failed, a manual intervention may be required. Look at the history log files for a possible solution."
                + "\n\n" + openArgs.uRequest + " cannot continue!";
            TroubleWidget.open(msg);
            jobCanceled = true;
          }
        }
      }
      // Set even when a memo check cancelled the job, so pdsNames always holds the names the user
      // selected.
      pdsNames = returnNames;

    }

    return jobCanceled;
  } // end getIMUsystemPDSNames

  /**
   * verifies success of the receive before making it effective.
   * @param i_localPds
   * @param i_oldFileName
   * @param i_tempFileName
   * @return false when the old file could not be replaced
   */
  private boolean commitReceive(
      String i_localPds, String i_oldFileName, String i_tempFileName) {
    // Makes a received .tmp file replace the local member. If either file is missing it returns
    // true and changes nothing. Identical names give false. A non-empty old file is archived
    // first, and if archiving fails nothing is replaced. For EASYDTAB, EASYDTAB.tmp becomes
    // EASYDTAB after the archive.
    File oldFileName = new File(i_localPds + File.separator +
                                i_oldFileName);
    File tempFileName = new File(i_localPds + File.separator +
                                 i_tempFileName);
    if (tempFileName.exists() == false) {
      return true;
    }

    // receiveMember creates an empty placeholder before every transfer, so the old file normally
    // exists when this is reached.
    boolean success_flag = oldFileName.exists();
    if (success_flag == false) {
      return true;
    }

    //...cant replace a file by itself
    if (i_oldFileName.equals(i_tempFileName)) {
      // Replacing a file with itself would delete it before the rename, losing the data.
      success_flag = false;
      return false;
    }

    //...archive the old file only when it is not empty
    if (oldFileName.length() != 0) {
      // The empty placeholder is not archived, so archives hold only real earlier versions.
      try {
        CommitPrgChanges commit = new CommitPrgChanges();
        commit.archiveSource(null, null, oldFileName);
      }
      catch (IOException ex) {
        SysErrDialog eDialog = new SysErrDialog(ex);
        eDialog.open("The archive of " +
                     Install.inputfileName(i_oldFileName) +
                     " could not be created.");
        return false;
      }
    }
    // Delete before renaming, since File.renameTo may fail when the target exists.
    oldFileName.delete();
    tempFileName.renameTo(oldFileName);
    return true;
  }

  /**
   * Writes an activity log for IMU V4.1 auto-migration requests.
   * @param log_option names the kind of files in the log
   * @param i_auxMsg is used to modify the message
   * @param receivedList
   * @param sentList
   * @param finished
   */
  private void writeAutoMigrateV41Log(String log_option, String i_auxMsg,
                                      ArrayList<String> receivedList, ArrayList<String> sentList,
                                      boolean finished) {

    // Writes one activity log with: a request line and connection line, the sorted local
    // directories, the history directory, both qualifiers, received and sent lines, and a final
    // success or failure line. The path comes from AdminInstall using the log option and openArgs.
    File activityLogFile = new File(AdminInstall.getImuAutoMigrateV41Log(log_option, openArgs));
    // Creating the path for a "dummy" file under the history folder makes sure that the folder
    // itself exists before the log is written there.
    Install.createPath(new File(AdminInstall.getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds) +
                                File.separator + "dummy"));

    // Archive existing file
    archiveLogFile(activityLogFile);
    // archiveLogFile deletes the previous log after archiving it, so each call normally starts
    // from an empty file. If archiving failed, the old file stays and the new lines are appended
    // to it.
    if (activityLogFile.exists() == false) {
      Install.createFile(activityLogFile);
    }

    boolean trim = false;
    Date current_date = new Date();
    String time_stamp = current_date.toString();
    time_stamp = openArgs.uRequest + " request log: " + time_stamp;

    FileServiceLoadArgs args =
        FileService.loadFileArrayList(getDialogShell(), activityLogFile.toString(), trim);

    String tempauxMsg = "";
    if (i_auxMsg.length() > 0) {
      tempauxMsg = " " + i_auxMsg;
    }
    String log_desc = log_option + " IMU V4.1 PROCs and Option Files " + openArgs.uRequest + " activity";
    String tso_stamp = "TSO user: " + ftpDialog.getTso_user_id() +
        " FTP site: " + ftpDialog.getFtp_url_tcpip()
        ;
    args.lineList.add(time_stamp);
    args.lineList.add(tso_stamp);
    args.lineList.add("---");
    args.lineList.add(log_desc);
    args.lineList.add("------------------------------------------------------");
    args.lineList.add(" ");
    args.lineList.add("Local directories in use located in RemoteLibs:");
    // Sorting changes the shared list in place, so later logs list the directories in the same
    // order.
    Collections.sort(my_localDirs);
    for (int j = 0; j < my_localDirs.size(); j++) {
      args.lineList.add("   " + my_localDirs.get(j) + localSuffix);
    }

    args.lineList.add(" ");
    args.lineList.add("------------------------------------------------------");
    args.lineList.add("History directory in use on local system:");
    args.lineList.add(Install.setToPercentHist(AdminInstall.getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds)));
    args.lineList.add(" ");
    args.lineList.add("------------------------------------------------------");
    // The verification memo has the same header followed by the two qualifier lines, which is the
    // layout getIMUsystemHistoryBase parses.
    args.lineList.add("IMU libraries high level qualifier on z/OS system:");
    args.lineList.add("   IMU V4.1 z/OS libraries: " + oldLibrary);
    args.lineList.add("   IMU V5.1 z/OS libraries: " + newLibrary);
    args.lineList.add("---");

    String receivedFileStamp;
    if (receivedList.size() > 0) {
      args.lineList.add("IMU Receive_from_z/OS activity:");
      for (int j = 0; j < receivedList.size(); j++) {
        receivedFileStamp = Install.setToPercentRealHome(receivedList.get(j));
        args.lineList.add("   Receive " + receivedFileStamp);
        // Any listed transfer makes the viewers in open() show the logs.
        show_log = true;
      }
      args.lineList.add("---");
    }

    String sentFileStamp;
    if (sentList.size() > 0) {
      args.lineList.add("IMU Send_to_z/OS activity:");
      for (int j = 0; j < sentList.size(); j++) {
        sentFileStamp = Install.setToPercentRealHome(sentList.get(j));
        args.lineList.add("   Send " + sentFileStamp);
        show_log = true;
      }
      args.lineList.add("---");
    }

    String tempNote = openArgs.uRequest;
    // A log option ending in "Verify" gets "Verify" in the status line instead of the request
    // word.
    if (log_option.endsWith("Verify")) {
      tempNote = "Verify";
    }
    if (finished) {
      args.lineList.add("*** Successful end of " + tempNote + " job ***");
    }
    else {
      args.lineList.add("*** Job " + tempNote + " failed  ***");
    }

    FileService.copyArrayListToFile(args.lineList, activityLogFile);

  }

  /**
   Save the file to archive directory
   */
  private boolean archiveLogFile(File i_logFile) {
    // Moves a non-empty file to the archive through CommitPrgChanges and then deletes it. A
    // missing file counts as success. A failed archive returns false and keeps the file.
    if ( (i_logFile.exists()) == false) {
      return true;
    }
    if (i_logFile.length() != 0) {
      try {
        CommitPrgChanges commit = new CommitPrgChanges();
        commit.archiveSource(null, null, i_logFile);
      }
      catch (IOException ex) {
        SysErrDialog eDialog = new SysErrDialog(ex);
        eDialog.open("The archive of " +
                     Install.inputfileName(i_logFile.toString()) +
                     " could not be created.");
        return false;
      }
    }
    // An empty file is deleted without being archived.
    i_logFile.delete();
    return true;
  }

  /**
   * Writes a verification report to the local memo file and
   * sends the memo to the IMU V5.1 library on z/OS.
   * @param sendList is the list of files sent
   * @param completionMsg is either "Import" or "Restore" file copy request
   * @param i_success is true when send does not fail
   * @return false when the memo could not be sent
   */
  private boolean writeFsyVerifyLog(ArrayList<String> sendList, String completionMsg, boolean i_success) {

    // Writes the verification memo to the local file and sends it to the new library's SFSYJCLS
    // data set. The last line becomes "*** Import successful ***", "*** Import failed ***", "***
    // Restore successful ***" or "*** Restore failed ***", and these are the lines the copy and
    // restore checks look for.
    File transMemoFile = getLocalFsymemoFile();
    if (i_success == true) {
      completionMsg += " successful";
    } else {
      completionMsg += " failed";
    }

    // The previous memo is archived and deleted, so the memo holds only this run.
    archiveLogFile(transMemoFile);
    if ( (transMemoFile.exists()) == false) {
      Install.createFile(transMemoFile);
    }

    boolean trim = false;
    FileServiceLoadArgs args =
        FileService.loadFileArrayList(getDialogShell(), transMemoFile.toString(), trim);

    Date current_date = new Date();
    String time_stamp = current_date.toString();
    time_stamp = openArgs.uRequest + " verify memo: " + time_stamp;

    String log_desc = openArgs.langType + " IMU V4.1 PROCs and files " +
        openArgs.uRequest + " verification log.";
    String tso_stamp = "TSO user: " + ftpDialog.getTso_user_id() +
        " FTP site: " + ftpDialog.getFtp_url_tcpip()
        ;
    args.lineList.add(time_stamp);
    args.lineList.add(tso_stamp);
    args.lineList.add(" ");
    args.lineList.add(log_desc);

    args.lineList.add("------------------------------------------------------");
    args.lineList.add("Local directories in use located in RemoteLibs:");
    Collections.sort(my_localDirs);
    for (int j = 0; j < my_localDirs.size(); j++) {
      args.lineList.add("   " + my_localDirs.get(j) + localSuffix);
    }

    args.lineList.add(" ");
    args.lineList.add("------------------------------------------------------");
    args.lineList.add("History directory in use on local system:");
    args.lineList.add(Install.setToPercentHist(AdminInstall.getImuAutoMigrateSpecificDir(openArgs.imuAutoMigrateV41Pds)));
    args.lineList.add(" ");
    args.lineList.add("------------------------------------------------------");
    // getIMUsystemHistoryBase finds the qualifiers again later by reading the last word of the two
    // lines after this header.
    args.lineList.add("IMU libraries high level qualifier on z/OS system:");
    args.lineList.add("   IMU V4.1 z/OS libraries: " + oldLibrary);
    args.lineList.add("   IMU V5.1 z/OS libraries: " + newLibrary);
    args.lineList.add("---");

    // Every send line is listed, including failures and deletions. The list holds send results
    // only.
    args.lineList.add(openArgs.langType + " send to z/OS:");
    for (int j = 0; j < sendList.size(); j++) {
      String sentFileStamp = Install.setToPercentRealHome(sendList.get(j));
      args.lineList.add("   Send " + sentFileStamp);
      show_log = true;
    }
    args.lineList.add("---");

    args.lineList.add("*** " + completionMsg + " ***");
    // The memo is saved locally before it is sent, so the local copy and the mainframe copy match.
    // The restore's prefix check depends on that.
    FileService.copyArrayListToFile(args.lineList, transMemoFile);

    //...send the finalized memo to z/OS IMU V5.1 libraries.

    if (sendMember(my_memoSendList, newFsymemo, openArgs.fsytrnsMemo,
                   newFsymemo, openArgs.fsytrnsMemo) == false) {
      // The result of this memo send goes to my_memoSendList, so it appears in the memo activity
      // log and not in the memo itself.
      success_flag = false;
      if (ftpStopped == true) {
        return false;
      }
      TroubleWidget.open("Send failed for:" + newFsymemo + "(" +
                         Install.inputPathDropExt(
                             openArgs.fsytrnsMemo + ")"));
      return false;
    }
    return true;
  }

  /**
   * Verify IMU V4.1 credentials by retrieving the mandatory
   * file from the IMU V4.1 library on z/OS.
   * @param my_receiveList
   * @return true when the file was received and contains the IMU V4.1 PID
   */
  public boolean verifyImuV41Credentials(ArrayList<String> my_receiveList) {

    //...receive the mandatory file from the IMU V4.1 library.
    //...Warn user and exit if this fails.
    setFtpReceiveTitle(new String("Verifying IMU V4.1 credentials: "));
    // Receives the member named by openArgs.fsyLozinka from the old SFSYCCLM data set and requires
    // a line starting with the old PID. A wrong qualifier fails at one of these two steps.
    String msg;
    boolean ignoreNotFound = false;
    if (receiveMember(my_receiveList,
                      cureasyDtabDSN, openArgs.fsyLozinka, ignoreNotFound) == false) {
      // A stop ends the check without a message. The caller then ends the request through
      // notifyCancel.
      if (ftpStopped == true) {
        return false;
      }
      msg = "\n" +
          Install.inputPathDropExt(openArgs.fsyLozinka) +
          " file was not successfully retrieved from IMU V4.1 library.\n\n"
          + "This implies that IMU V4.1 high qualfier entered is not an IMU library system.\n\n"
          + "Verify IMU V4.1 high qualfier for valid IMU V4.1 system libraries, then try again.";
      TroubleWidget.open(msg);
      return false;
    }
    //...match the received file with the installation PID. This verifies
    //...that we retrieved the data set that we want.
    if (locateString(cureasyDtabDSN, openArgs.fsyLozinka,
                     AdminInstall.getImuV41Pid()) == false) {
      // The match is made only at the start of a line of the local copy, as locateString does.
      msg = "\n" + Install.inputPathDropExt(openArgs.fsyLozinka) +
          " file does not contain the" +
          " correct IMU V4.1 PID.\n\n"
          + "This implies that IMU V4.1 high qualfier entered is not an IMU V4.1 library system.\n\n"
          + "Verify IMU V4.1 high qualfier for valid IMU V4.1 system libraries, then try again.";
      TroubleWidget.open(msg);
      return false;
    }
    return true;
  } // end verifyImuV41Credentials

  /**
   * Verify IMU V5.1 credentials by retrieving the mandatory
   * file from the IMU V5.1 library on z/OS.
   * @param my_receiveList
   * @return true when the file was received and contains the IMU V5.1 PID
   */
  public boolean verifyImuV51Credentials(ArrayList<String> my_receiveList) {

    //...receive the mandatory file from the IMU V5.1 library.
    //...Warn user and exit if this fails.
    setFtpReceiveTitle(new String("Verifying IMU V5.1 credentials: "));
    // Same check against the new SFSYCCLM data set and the new PID. Both copy and restore run it.
    String msg;
    boolean ignoreNotFound = false;
    if (receiveMember(my_receiveList,
                      neweasyDtabDSN, openArgs.fsyLozinka, ignoreNotFound) == false) {
      if (ftpStopped == true) {
        return false;
      }
      msg = "\n" +
          Install.inputPathDropExt(openArgs.fsyLozinka) +
          " file was not successfully retrieved from IMU V5.1 library.\n\n"
          + "This implies that IMU V5.1 high qualfier entered is not an IMU library system.\n\n"
          + "Verify IMU V5.1 high qualfier for valid IMU V5.1 system libraries, then try again.";
      TroubleWidget.open(msg);
      return false;
    }

    //...match the received file with the installation PID. This verifies
    //...that we retrieved the data set that we want.
    if (locateString(neweasyDtabDSN, openArgs.fsyLozinka,
                     AdminInstall.getImuV51Pid()
        ) == false) {
      msg = "\n" + Install.inputPathDropExt(openArgs.fsyLozinka) +
          " file does not contain the" +
          " correct IMU V5.1 PID.\n\n"
          + "This implies that IMU V5.1 high qualfier entered is not an IMU V5.1 library system.\n\n"
          + "Verify IMU V5.1 high qualfier for valid IMU V5.1 system libraries, then try again.";
      TroubleWidget.open(msg);
      return false;
    }
    return true;
  } // end verifyImuV51Credentials

  //...build the default table rows and write them to the defaults file

  public FileServiceLoadArgs loadDefaultFileNames() {
    String prefixStr = "MigrateImuInterface::loadDefaultFileNames:: ";
    Guilog.out_println(prefixStr + "ENTER");

    FileServiceLoadArgs args = new FileServiceLoadArgs();
    Date current_date = new Date();
    String time_stamp = current_date +
        " - Default table of " + openArgs.uRequest + " for " +
        openArgs.langType;

    args.lineList = new ArrayList<String>(0);
    args.lineList.add(time_stamp);
    // <-------keyID------><left-col---left-col left-col--><right-col--right-col right-col-->
    if (openArgs.langType.equals("Easytrieve Plus")) {
      // Each row holds a read-only key {name, "read", width} and, for the old and new sides,
      // {member, "update", width, data set, "update", width}.
      MigrateTableRow tableRowsP = new MigrateTableRow();
      String[] myTitles = {"Select",
                          "Key", "Old File", "Old Library", "New File", "New Library"};
      tableRowsP.addTitles(myTitles);

      args.lineList.add(tableRowsP.titlesToString());
      String colSizes = "6  8   8  44  8  44";
      args.lineList.add(colSizes);

      String[] keyId1 = {orgEztProcName, "read", "8"};
      // These data set names are empty unless createFileNames has run first, as
      // getIMUsystemPDSNames makes sure.
      String[] textA_row1 = {cureztProcName, "update", "8", cureztProcDSN, "update", "44"};
      String[] textB_row1 = {neweztProcName, "update", "8", neweztProcDSN, "update", "44"};
      tableRowsP.addRow("__", keyId1, textA_row1, textB_row1);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsP.rowX.get(0)));

      String[] keyId2 = {orgEasyDtabName, "read", "8"};
      String[] textA_row2 = {cureasyDtabName, "update", "8", cureasyDtabDSN, "update", "44"};
      String[] textB_row2 = {neweasyDtabName, "update", "8", neweasyDtabDSN, "update", "44"};
      tableRowsP.addRow("__", keyId2, textA_row2, textB_row2);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsP.rowX.get(1)));

      String[] keyId3 = {orgEzParamsName, "read", "8"};
      String[] textA_row3 = {curezParamsName, "update", "8", curezParamsDSN, "update", "44"};
      String[] textB_row3 = {newezParamsName, "update", "8", newezParamsDSN, "update", "44"};
      tableRowsP.addRow("__", keyId3, textA_row3, textB_row3);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsP.rowX.get(2)));

      // The folder is created before the file, because the path ends in the <old>/<new> folder
      // that createFileNames put in place of "?".
      File eztPlusDefaults = new File(openArgs.localDefaultFileNames);
      Install.createPath(eztPlusDefaults);
      Install.createFile(eztPlusDefaults);
      FileService.copyArrayListToFile(args.lineList, eztPlusDefaults);
    }

    if (openArgs.langType.equals("Easytrieve Classic")) {
      // The list is started again so this table does not follow the lines of the other language
      // type.
      args.lineList = new ArrayList<String>(0);
      args.lineList.add(time_stamp);
      // <-------keyID------><left-col---left-col left-col--><right-col--right-col right-col-->
      MigrateTableRow tableRowsC = new MigrateTableRow();
      String[] myTitlesC = {"Select",
                          "Key", "Old File", "Old Library", "New File", "New Library"};
      tableRowsC.addTitles(myTitlesC);

      args.lineList.add(tableRowsC.titlesToString());
      String colSizes2 = "6  8   8  44  8  44";
      args.lineList.add(colSizes2);

      String[] keyId1C = {orgclassProcName, "read", "8"};
      String[] textA_row1C = {curclassProcName, "update", "8", curclassProcDSN, "update", "44"};
      String[] textB_row1C = {newclassProcName, "update", "8", newclassProcDSN, "update", "44"};
      tableRowsC.addRow("__", keyId1C, textA_row1C, textB_row1C);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsC.rowX.get(0)));

      String[] keyId2C = {orgclassDtabName, "read", "8"};
      String[] textA_row2C = {curclassDtabName, "update", "8", curclassDtabDSN, "update", "44"};
      String[] textB_row2C = {newclassDtabName, "update", "8", newclassDtabDSN, "update", "44"};
      tableRowsC.addRow("__", keyId2C, textA_row2C, textB_row2C);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsC.rowX.get(1)));

      String[] keyId3C = {orgclassParmsName, "read", "8"};
      String[] textA_row3C = {curclassParmsName, "update", "8", curclassParmsDSN, "update", "44"};
      String[] textB_row3C = {newclassParmsName, "update", "8", newclassParmsDSN, "update", "44"};
      tableRowsC.addRow("__", keyId3C, textA_row3C, textB_row3C);
      args.lineList.add(MigrateTableRow.rowXtoString(tableRowsC.rowX.get(2)));

      File classicDefaults = new File(openArgs.localDefaultFileNames);
      Install.createPath(classicDefaults);
      Install.createFile(classicDefaults);
      FileService.copyArrayListToFile(args.lineList, classicDefaults);

    }

    Guilog.out_println(prefixStr + "Exit");
    return null;
  } // end loadDefaultFileNames

  /**
   * Return true when value of i_value is found as the first characters
   * of a line in the local file, otherwise return false.
   * @param i_localPds
   * @param i_userFile
   * @param i_value
   * @return
   */
  public boolean locateString(String i_localPds,
                              String i_userFile, String i_value) {
    boolean trim = false;
    boolean found_string = false;
    String userFile = Install.remoteDir + File.separator +
        i_localPds + localSuffix + File.separator + i_userFile;
    FileServiceLoadArgs args = FileService.loadFileArrayList(
        getDialogShell(), userFile, trim);
    // A file that cannot be loaded counts as "not found", which the callers treat as a failed
    // check.
    if (args == null) {
      return found_string;
    }
    for (int j = 0; j < args.lineList.size(); j++) {
      if (args.lineList.get(j).startsWith(i_value) == true) {
        found_string = true;
        break;
      }
    } // end for j...
    return found_string;
  }

  /**
   * Return the index of the line after the first line that starts
   * with i_value, otherwise return -1.
   * @param i_tempArgs
   * @param i_value
   * @return
   */
  public int locateString2(FileServiceLoadArgs i_tempArgs, String i_value) {
    // Returns the index of the line after the first one starting with i_value, or -1. For example,
    // a header at index 7 gives 8. A header on the last line returns an index past the end.
    boolean trim = true;
    int found_slot = -1;
    if (i_tempArgs == null) {
      return found_slot;
    }
    for (int j = 0; j < i_tempArgs.lineList.size(); j++) {
      if (i_tempArgs.lineList.get(j).startsWith(i_value) == true) {
        found_slot = j;
        break;
      }
    } // end for j...
    if (found_slot == -1) {
      return found_slot;
    }
    return found_slot + 1;
  }

  public FileServiceLoadArgs loadSelectedActionArgs(String fileList) {

    // Loads a table file trimmed and requires at least the three header lines. A shorter file is
    // reported and then stops the caller with an exception.
    String prefixStr = "MigrateImuInterface::loadSelectedActionArgs:: ";
    Guilog.out_println(prefixStr + "ENTER");
    boolean trim = true;

    FileServiceLoadArgs args = FileService.loadFileArrayList(
        getDialogShell(),
        fileList,
        trim);
    if (args.lineList.size() < 3) {
      // get(-1) throws IndexOutOfBoundsException, which ends the calling job. The ActionJob's
      // finally block still re-enables the buttons.
      TroubleWidget.open(prefixStr + fileList + " is corrupted, abend forced.");
      //...force an exception
      args.lineList.get(-1);
    }

    Guilog.out_println(prefixStr + "Exit");
    return args;

  }

}
