/*
 * Shows a dialog for fetching a DCLGEN member from a z/OS library. The user either generates the
 * member by filling in a JCL template and submitting it over FTP (the first action button), or
 * receives an existing member into a local directory (the second action button). open() records
 * the owner and SSID, then hands a nested Runnable to the DialogForThread base class; that
 * Runnable builds the shell and may skip the dialog if the program name is on an ignore list.
 * createContents lays out the widgets, seeds the combos from history files and wires the
 * listeners. Long handlers disable the dialog, run a job either on the job loop or inline, and
 * re-enable it in a finally block. The return-path fields are shared by the handlers, the history
 * helpers, cancelSelected and the getters.
 */
package dialogues;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import fileManagers.HistoryFileManager;
import fileManagers.TemplateSymbolsManager;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValDSName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class RemoteDCLgenDialog extends DialogForThread {

  /**
   * Prefix for log lines and messages written by this class.
   */
  private static final String _classStr = "RemoteDCLgenDialog";

  /**
   * History file of program names for which the dialog is skipped: open() compares
   * remoteProgramName against each entry case-insensitively, and the Ignore button adds the
   * current name to it.
   */
  private static final String remoteIgnoreFileList
      = Install.historyDir.toString() + File.separator + Install.mfMacrosHistory;
  /**
   * History file of remote library names; its first entry becomes the default text of the remote
   * combo.
   */
  private static final String remoteDclgensHistory
      = Install.historyDir.toString() + File.separator + Install.mfDclgenHistory;
  /**
   * History file of local directories; it is loaded with separator fixing and its first entry
   * becomes the default local directory.
   */
  private static final String localLibraryHistory
      = Install.historyDir.toString() + File.separator + Install.macrosHistory;
  /**
   * Bare program name taken from the file passed to open(); it is also the key written to and
   * matched against the ignore list.
   */
  private String remoteProgramName;
  private String remoteReturnDirectory;
  /**
   * Remote combo text as loaded from history; updateHistoryRemote compares against it to decide
   * whether the history must change.
   */
  private String original_remoteReturnDirectory;
  private String remoteReturnFileName;

  /**
   * Remote library combo; it is read by all three long-running handlers and written back on the UI
   * thread by the Browse job.
   */
  private Combo remoteDirBox;

  /**
   * Local file name field; it starts disabled and, with localExt appended, forms the name of the
   * received file.
   */
  private Text localFilenameTxt;

  private String localProgramName;
  private String localDirName;
  /**
   * Extension with a leading dot, appended to the local file name when the member is received and
   * when checking for an existing local file.
   */
  private String localExt;

  /**
   * Directory reported by getLocalDirName; it is set from the input file, then from history, then
   * by updateHistoryLocal, and nulled by cancelSelected.
   */
  private String localReturnDirectory;
  /**
   * Local combo text as first shown; updateHistoryLocal compares against it before replacing the
   * history entry.
   */
  private String original_localReturnDirectory;
  private String localReturnFileName;
  private String original_localFileName;

  private String message;
  /**
   * Button labels; the '&' before a letter makes it the keyboard mnemonic.
   */
  private String action1;
  private String action2;
  private boolean PDS_type = true;

  /**
   * The only delimiter dropQuotes strips, and the one added around data set names before they are
   * sent to z/OS.
   */
  public char quote = '\'';

  // history manager
  private HistoryFileManager historyManager;

  /**
   * FTP connection dialog supplied by the caller; it is passed on to the local file selector and
   * to the remote PDS browser.
   */
  private ConnectDialogFTP ftpDialog;

  /**
   * Starts as the parent shell and is replaced by the dialog's own shell in open(); submitToZos,
   * the history helpers and nested dialogs use it as their parent.
   */
  private Shell _gshell;
  private Display display;

  /**
   * Table owner and subsystem id from open(), substituted for the OWNER= and SSID= placeholders in
   * the JCL template.
   */
  private String TBowner;
  private String SYSssid;

  //----------------------------------------------------------------------------
  public RemoteDCLgenDialog(Shell parent, int style,
                            String title) {
    // Only stores the parent and title; widgets and history are built later, in open().
    super(parent, style);
    _gshell = parent;

    remoteReturnDirectory = null;
    remoteProgramName = null;
    remoteDirBox = null;
    localFilenameTxt = null;

    localDirName = null;
    localReturnDirectory = null;
    localProgramName = null;
    localExt = null;
    setText(title);
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public String getRemoteDirName() {
    return remoteReturnDirectory;
  }

  public String getRemoteFileName() {
    return remoteReturnFileName;
  }

  public String getLocalDirName() {
    return localReturnDirectory;
  }

  public String getLocalFileName() {
    return localReturnFileName;
  }

  /**
   * Runs the dialog and returns the local directory joined to the local file name with the
   * platform separator. i_file supplies the initial directory, program name and extension;
   * i_action is the caption of the second button.
   */
  public String open(String i_file,
                     String i_action,
                     ConnectDialogFTP i_ftpDialog,
                     String i_ssid,
                     String i_owner) {
    final String prefixStr = _classStr + "::open:: ";
    TBowner = i_owner;
    SYSssid = i_ssid;

    // Builds the shell and loads the ignore list; returnVal is the only result open() reads back
    // from it directly.
    class OpenJob implements Runnable {

      public String returnVal = "";

      public void run() {

        // If the parent shell is already gone, returns with returnVal still "" and no dialog is
        // shown.
        if (getParent() != null && (getParent()).isDisposed()) {
          Guilog.out_println(_classStr + "::open:: getParent().isDisposed() == true; EXIT");
          return;
        }

        Shell parent = getParent();
        display = MainGui.display;
        Shell shell = null;
        if (parent == null) {
          shell = new Shell(display, getStyle());
        } else {
          shell = new Shell(parent, getStyle());
        }
        // Registers the shell with the base class; open() later checks getDialogShell() to choose
        // between returnVal and the getters.
        setDialogShell(shell);

        // add shell icon
        ImageResource image = new ImageResource(display,
            Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
        shell.setImage(image.getResource());
        // The icon image is released by a dispose listener, so it lives exactly as long as the
        // shell.
        shell.addDisposeListener(new ImageDisposeListener(image));

        shell.setText(getText());
        shell.setToolTipText("This dialog is the selection screen for Remote (z/OS) PDS member retrieval. " +
            "The retrieved member is placed in Local Directory using the Local File name.");
        ftpDialog = i_ftpDialog;

        // Remote and local directory and file name all start from the same input file; history
        // loading in createContents may later replace the directories.
        remoteReturnDirectory = Install.inputPathDrop(i_file);
        remoteProgramName = Install.inputfileDropExt(i_file);
        remoteReturnFileName = Install.inputfileDropExt(i_file);

        localReturnDirectory = Install.inputPathDrop(i_file);
        localProgramName = Install.inputfileDropExt(i_file);
        localReturnFileName = Install.inputfileDropExt(i_file);
        // For example, if Install.getExtension returns "cpy", localExt is ".cpy".
        localExt = "." + Install.getExtension(i_file);

        localDirName = "?";
        action1 = " &Generate ";
        action2 = i_action;
        // The caller's action text is trimmed and wrapped with a mnemonic and padding, so
        // "Receive" becomes " &Receive ".
        action2 = " &" + action2.trim() + " ";

        // load history
        historyManager = new HistoryFileManager();
        // Ignore list loaded before any widget is built, so an ignored name costs no layout work.
        String[] remoteIgnoreArray = historyManager.loadFileStringArray(shell,
            remoteIgnoreFileList, true, false);

        int size = remoteIgnoreArray.length;

        if (size > 0) {
          for (int i = 0; i < size; i++) {
            // On a case-insensitive match, every return field is nulled and the shell is disposed.
            // setDialogShellSuper(null) then makes open() return returnVal instead of recomputing
            // the result from the getters.
            if (remoteProgramName.equalsIgnoreCase(remoteIgnoreArray[i])) {
              remoteReturnDirectory = null;
              remoteReturnFileName = null;
              localReturnDirectory = null;
              localReturnFileName = null;

              shell.dispose();
              setDialogShellSuper(null);
              returnVal = getLocalDirName() + File.separator + getLocalFileName();
              return;
            }
          }
        }

        // From here on, parent-taking calls in this class use the dialog shell rather than the
        // caller's shell.
        _gshell = shell;
        createContents(shell, display);
        Guilog.out_println("Entered RemoteDCLgenDialog");

      } // end run

    }

    OpenJob openJob = new OpenJob();

    super.open(MainGui.display, openJob, null);

    // returnVal is kept only when OpenJob left no dialog shell registered, i.e. the early-exit and
    // ignore paths.
    String rval = openJob.returnVal;

    if (getDialogShell() != null) {
      // Otherwise the result comes from the getters. Receive sets them through updateHistoryLocal,
      // and Cancel or Ignore null them first.
      rval = getLocalDirName() + File.separator + getLocalFileName();
    }
    return rval;

  } // end open method

  /**
   * Builds all widgets and form attachments, measures the preferred size, fills the combos from
   * history and attaches every listener; open() calls it once per dialog.
   */
  private void createContents(final Shell shell, final Display display) {

    // The font metrics are only logged; the layout below does not use them.
    GC gc = new GC(shell); // to get font size
    FontMetrics fm = gc.getFontMetrics();
    gc.dispose();
    int fontWidth = fm.getAverageCharWidth();
    Guilog.out_println(_classStr + ": average font width: " + fontWidth);
    int fontHeight = fm.getHeight();
    Guilog.out_println(_classStr + ": font height: " + fontHeight);

    // FillLayout makes the single DialogArea child take the whole shell.
    FillLayout shellLayout = new FillLayout();
    shell.setLayout(shellLayout);
    DialogArea container = new DialogArea(shell, SWT.NONE);

    // main container form layout
    FormLayout form = new FormLayout();
    form.marginWidth = 10;
    form.marginHeight = 10;
    form.spacing = 10;
    container.setLayout(form);

    // group
    Group group = new Group(container, SWT.NONE);
    group.setVisible(true);
    group.setEnabled(true);

    FormLayout groupFormLayout = new FormLayout();
    groupFormLayout.marginWidth = 10;
    groupFormLayout.marginHeight = 10;
    groupFormLayout.spacing = 5;
    group.setLayout(groupFormLayout);

    // remote dir label
    Label remoteDirLabel = new Label(group, SWT.NONE);
    remoteDirLabel.setText("Remote Library:  ");
    remoteDirLabel.setVisible(true);
    remoteDirLabel.setEnabled(true);

    // remote dir combo box
    remoteDirBox = new Combo(group, SWT.DROP_DOWN);
    remoteDirBox.setVisible(true);
    remoteDirBox.setEnabled(true);

    // remote dir browse button
    Button remoteDirBrowseButton = new Button(group, SWT.PUSH);
    remoteDirBrowseButton.setText("  Browse...   ");
    remoteDirBrowseButton.setEnabled(true);
    remoteDirBrowseButton.setVisible(true);
    remoteDirBrowseButton.setToolTipText("Lets you select a PDS from which the " +
        "remote file will be retrieved");

    // local dir label
    Label localDirLabel = new Label(group, SWT.NONE);
    localDirLabel.setText("Local Directory:");
    localDirLabel.setVisible(true);
    localDirLabel.setEnabled(true);
    localDirLabel.setToolTipText("Local Directory where to save the retrieved file");

    // local dir combo box
    Combo localDirBox = new Combo(group, SWT.DROP_DOWN);
    localDirBox.setVisible(true);
    localDirBox.setEnabled(true);

    // local dir browse button
    Button localDirBrowseButton = new Button(group, SWT.PUSH);
    localDirBrowseButton.setText("  Browse...   ");
    localDirBrowseButton.setEnabled(true);
    localDirBrowseButton.setToolTipText("Lets you choose a directory from local file " +
        "system into which the retrieved DCLGEN will be saved. " +
        "Note: The selected directory will be added to the MacroLibraries search list.");

    // local file label
    Label localFilenameLabel = new Label(group, SWT.NONE);
    localFilenameLabel.setText("Local File: ");
    localFilenameLabel.setVisible(true);
    localFilenameLabel.setEnabled(true);
    localFilenameLabel.setToolTipText("File name to be saved in the Local Directory");

    // local filename text
    localFilenameTxt = new Text(group, SWT.SINGLE | SWT.BORDER);
    localFilenameTxt.setVisible(true);
    // The file name field and its Select File button start disabled; the Select File handler
    // re-enables the button.
    localFilenameTxt.setEnabled(false);

    // local file browse button
    Button localFileBrowseButton = new Button(group, SWT.PUSH);
    localFileBrowseButton.setText("  Select File  ");
    localFileBrowseButton.setVisible(true);
    localFileBrowseButton.setEnabled(false);
    // ///////////// //
    // buttons area //
    // ///////////// //
    Composite bottomComp = new Composite(container, SWT.NONE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginWidth = 0;
    bottomCompLayout.marginHeight = 0;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);

    Button questionButton = new Button(bottomComp, SWT.FLAT);
    questionButton.setText("");
    questionButton.setVisible(true);
    questionButton.setEnabled(true);
    // The help icon is a plain Image, so it is disposed explicitly when the shell is disposed.
    final Image qimage = new Image(display,
        Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
    questionButton.setImage(qimage);
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent ev) {
        qimage.dispose();
      }
    });

    Button actionButton1 = new Button(bottomComp, SWT.PUSH);
    actionButton1.setText(action1);
    actionButton1.setVisible(true);
    actionButton1.setEnabled(true);
    // Generate is the default button, so pressing Enter in the dialog triggers it.
    shell.setDefaultButton(actionButton1);

    Button actionButton2 = new Button(bottomComp, SWT.PUSH);
    actionButton2.setText(action2);
    actionButton2.setVisible(true);
    actionButton2.setEnabled(true);

    Button cancelButton = new Button(bottomComp, SWT.PUSH);
    cancelButton.setText(" &Cancel ");
    cancelButton.setVisible(true);
    cancelButton.setEnabled(true);
    cancelButton.setToolTipText("Exit this dialog without any action");

    Button ignoreButton = new Button(bottomComp, SWT.PUSH);
    ignoreButton.setText(" &Ignore ");
    ignoreButton.setEnabled(true);
    ignoreButton.setVisible(true);
    ignoreButton.setToolTipText("Exit this dialog without any action and disable subsequent requests");

    // /////////// //
    // setup forms //
    // /////////// //
    // group
    FormData groupData = new FormData();
    groupData.left = new FormAttachment(0);
    groupData.right = new FormAttachment(100);
    groupData.top = new FormAttachment(0);
    group.setLayoutData(groupData);
    // buttons composite
    FormData bottomCompData = new FormData();
    bottomCompData.left = new FormAttachment(0, 0);
    bottomCompData.top = new FormAttachment(group, 0);
    bottomCompData.right = new FormAttachment(100, 0);
    bottomCompData.bottom = new FormAttachment(100, 0);
    bottomComp.setLayoutData(bottomCompData);
    // remote dir label
    FormData remoteDirLabelData = new FormData();
    remoteDirLabelData.left = new FormAttachment(0, 0);
    // Each label's top is attached to the centre of its row's button, so label, combo and button
    // line up on one row.
    remoteDirLabelData.top = new FormAttachment(remoteDirBrowseButton, 0, SWT.CENTER);
    remoteDirLabel.setLayoutData(remoteDirLabelData);
    remoteDirLabel.setToolTipText("Remote flat file or PDS/PDSE Library from which DCLGEN will be retrieved");

    // remote dir combo box
    FormData remoteDirBoxData = new FormData();
    remoteDirBoxData.left = new FormAttachment(remoteDirLabel, 0);
    remoteDirBoxData.right = new FormAttachment(remoteDirBrowseButton, 0);
    remoteDirBoxData.top = new FormAttachment(remoteDirBrowseButton, 0, SWT.CENTER);
    remoteDirBox.setLayoutData(remoteDirBoxData);
    // remote dir browse button
    FormData remoteDirBrowseButtonData = new FormData();
    remoteDirBrowseButtonData.right = new FormAttachment(100, 0);
    remoteDirBrowseButtonData.top = new FormAttachment(0, 0);
    remoteDirBrowseButton.setLayoutData(remoteDirBrowseButtonData);
    // local dir label
    FormData localDirLabelData = new FormData();
    localDirLabelData.left = new FormAttachment(0, 0);
    localDirLabelData.top = new FormAttachment(localDirBrowseButton, 0, SWT.CENTER);
    localDirLabel.setLayoutData(localDirLabelData);
    // local dir combo box
    FormData localDirBoxData = new FormData();
    // The local combo and file field are left-aligned with the remote combo, so all three inputs
    // share one column whatever the label widths.
    localDirBoxData.left = new FormAttachment(remoteDirBox, 0, SWT.LEFT);
    localDirBoxData.right = new FormAttachment(localDirBrowseButton, 0);
    localDirBoxData.top = new FormAttachment(localDirBrowseButton, 0, SWT.CENTER);
    localDirBox.setLayoutData(localDirBoxData);
    // local dir browse button
    FormData localDirBrowseButtonData = new FormData();
    localDirBrowseButtonData.right = new FormAttachment(100, 0);
    // The local row sits 15 pixels below the remote Browse button, and the file row hangs directly
    // under the local row.
    localDirBrowseButtonData.top = new FormAttachment(remoteDirBrowseButton, 15);
    localDirBrowseButtonData.left = new FormAttachment(remoteDirBrowseButton, 0, SWT.LEFT);
    localDirBrowseButton.setLayoutData(localDirBrowseButtonData);
    // local filename label
    FormData localFilenameLabelData = new FormData();
    localFilenameLabelData.left = new FormAttachment(0, 0);
    localFilenameLabelData.top = new FormAttachment(localFilenameTxt, 0, SWT.CENTER);
    localFilenameLabel.setLayoutData(localFilenameLabelData);
    // local filename textbox
    FormData localFilenameTxtData = new FormData();
    localFilenameTxtData.left = new FormAttachment(localDirBox, 0, SWT.LEFT);
    localFilenameTxtData.right = new FormAttachment(localFileBrowseButton, 0);
    localFilenameTxtData.top = new FormAttachment(localFileBrowseButton, 0, SWT.CENTER);
    localFilenameTxt.setLayoutData(localFilenameTxtData);
    // local file browse button
    FormData localFileBrowseButtonData = new FormData();
    localFileBrowseButtonData.right = new FormAttachment(100, 0);
    localFileBrowseButtonData.top = new FormAttachment(localDirBrowseButton, 0);
    localFileBrowseButtonData.left = new FormAttachment(localDirBrowseButton, 0, SWT.LEFT);
    localFileBrowseButton.setLayoutData(localFileBrowseButtonData);
    // action buttons
    FormData cancelButtonData = new FormData();
    // The bottom buttons are chained from the right: Cancel at the edge, then Ignore, the second
    // action and Generate, each attached to the left side of the previous one.
    cancelButtonData.right = new FormAttachment(100, 0);
    cancelButtonData.top = new FormAttachment(0, 0);
    cancelButton.setLayoutData(cancelButtonData);
    // -------------------------------------------------
    FormData ignoreButtonData = new FormData();
    ignoreButtonData.right = new FormAttachment(cancelButton, 0);
    ignoreButtonData.top = new FormAttachment(0, 0);
    ignoreButton.setLayoutData(ignoreButtonData);
    // -------------------------------------------------
    FormData actionButton2Data = new FormData();
    actionButton2Data.right = new FormAttachment(ignoreButton, 0);
    actionButton2Data.top = new FormAttachment(0, 0);
    actionButton2.setLayoutData(actionButton2Data);
    actionButton2.setToolTipText("Retrieve DCLGEN from an existing file");
    // -------------------------------------------------
    FormData actionButton1Data = new FormData();
    actionButton1Data.right = new FormAttachment(actionButton2, 0);
    actionButton1Data.top = new FormAttachment(0, 0);
    actionButton1.setLayoutData(actionButton1Data);
    actionButton1.setToolTipText("Generate DCLGEN using JSPUFIX2.jcl job");
    //  question button
    FormData questionButtonData = new FormData();
    // Only the help button is anchored to the bottom-left, so extra height opens up above it.
    questionButtonData.left = new FormAttachment(0, 0);
    questionButtonData.bottom = new FormAttachment(100, 0);
    questionButton.setLayoutData(questionButtonData);
    questionButton.setToolTipText("Click on button for help.");

    // populate with placeholder
    remoteDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    localDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    localFilenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

    // The size is measured while the placeholders are present and stored on the DialogArea as its
    // preferred size.
    Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    container.setPrefSize(cSize);

    // replace placeholder
    remoteDirBox.setText("");
    localDirBox.setText("");
    localFilenameTxt.setText(getLocalFileName());

    // load remote dir history
    historyManager = new HistoryFileManager();
    // Default used when the remote history is empty. It has TEMP and DCLGEN as its second and
    // third qualifiers, which submitToZos requires.
    String[] remoteHistoryArray = {"?.TEMP.DCLGEN.DATA"};
    String[] tempHistoryArray = historyManager.loadFileStringArray(shell,
        remoteDclgensHistory, true, false);
    if (tempHistoryArray.length > 0) {
      remoteHistoryArray = tempHistoryArray;
    }
    remoteDirBox.setItems(remoteHistoryArray);
    // The first history entry becomes both the shown text and remoteReturnDirectory.
    remoteDirBox.setText(remoteHistoryArray[0]);
    remoteReturnDirectory = remoteHistoryArray[0];
    original_remoteReturnDirectory = remoteDirBox.getText();
    remoteDirBox.setToolTipText(remoteDirBox.getText());

    // load local dir history
    boolean fix_separator = true;
    String[] localHistoryArray1 = historyManager.loadFileStringArray(shell,
        localLibraryHistory, true, fix_separator);
    int size = localHistoryArray1.length;

    // If the local history is empty, the directory derived from the input file in open() stays as
    // the shown text.
    localDirBox.setItems(localHistoryArray1);
    if (localHistoryArray1.length > 0) {
      localDirBox.setText(localHistoryArray1[0]);
      localReturnDirectory = localHistoryArray1[0];
    }
    localDirBox.setText(localReturnDirectory);

    localFilenameTxt.setText(localReturnFileName);
    // Snapshot of the values as first shown; the history helpers replace an entry only when the
    // user changed it.
    original_localFileName = localFilenameTxt.getText();
    original_localReturnDirectory = localDirBox.getText();
    // The combo may hold a %home% form; the tooltip shows the expanded path.
    localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));

    // /////////////////////
    // add event listeners //
    // /////////////////////

    // remote dir combo box
    remoteDirBox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        remoteDirBox.setToolTipText(remoteDirBox.getText());
      }
    });
    // remote dir browse button
    remoteDirBrowseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {

        // Disables the dialog before any work. BrowseJob re-enables it in finally only if the
        // disable job reports it is disabled, so every return path restores the widgets.
        getDisableJob().reset();
        getDisableJob().run();

        // The combo text is read here on the UI thread, because BrowseJob may run elsewhere.
        final String remoteDirStr = remoteDirBox.getText();

        class BrowseJob implements Runnable {
          public void run() {
            try {
              doit();
            } finally {
              if (getDisableJob().getDisabled()) {
                getEnableJob().reset();
                MainGui.display.syncExec(getEnableJob());
              }
            }
          }

          public void doit() {
            // check if must create a list of remote pds names
            File tempDirName = Install.tempDir;

            boolean refresh_PDSList = true;
            if (!tempDirName.exists()) {
              tempDirName.mkdir();
            }
            // check if DSN list exists
            final String wildPdsListDir = Install.tempDir.toString() + File.separator + "temp.zos.pdslist.txt";
            final File wildPdsListFile = new File(wildPdsListDir);
            if (wildPdsListFile.exists()) {
              AcceptDialog acceptDialog = new AcceptDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Confirm refresh",
                  "List of remote DSN names exists, would you like to refresh it?");
              acceptDialog.open();
              refresh_PDSList = acceptDialog.hitYes();
            }
            if (refresh_PDSList) {

              RemoteWildCardDialog wildDialog = new RemoteWildCardDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                  "Remote DSN Wild Card dialog");
              // The wildcard dialog starts from the current combo text; a null name means the user
              // backed out, and the finally block re-enables the dialog.
              wildDialog.open("Search", remoteDirStr);
              final String wildPdsLibrary = wildDialog.getpdsName();
              if (wildPdsLibrary == null) {
                return;
              }

              final String pdsListFilter = wildPdsLibrary;
              Guilog.err_println("RemotePdsBrowse: " + "wildPDSLibrary=" + wildPdsLibrary);

              // do remote command on the ftp thread
              // The 'run' method of this object runs on the ftp Thread owned by ftpManager
              FtpRunnable ftpCommJob = new FtpRunnable() {
                public void run(TransferDialog trDialog) throws FtpException, IOException {
                  ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();

                  clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
                  boolean successFlag = clientFTP.ftp_zos_getPDScreateList(wildPdsLibrary,
                      pdsListFilter, wildPdsListDir, trDialog);
                  setFailed(!successFlag);
                }
              };

              String title = Install.getDlgTitle("Receive DSN List from z/OS");
              boolean enableStop = false;
              Guilog.out_println("OpenDialog:: instantiate FtpTransferSimple");
              FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, SWT.BORDER | SWT.DIALOG_TRIM,
                  title, enableStop, ftpCommJob);
              ftpSimple.setAutoClose(true);
              ftpSimple.setUseBeep(false);
              ftpSimple.setUpdateInterval(1024);
              ftpSimple.setInitStatusMsg("Retrieving DSN List");
              ftpSimple.setInitProgress("");
              ftpSimple.setFinishedMsg("List retrieved.");
              // Shown when the list call fails, for example when no library matches the filter.
              ftpSimple.setFailedMsg("No DSN libraries exist.");

              // A cancel or FTP error ends the browse without changing the combo.
              try {
                ftpSimple.run();
              } catch (CancelException | FtpException ex) {
                return;
              }
            } // end refresh_PDSList

            // check if a PDS/PDSE directory was selected
            final boolean verify = false;
            final String title = "PDS Library member selection dialog";
            ButtonSelectionSingleDlg selectionDlg
                = new ButtonSelectionSingleDlg(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
                verify, title);
            // The selection dialog reads the list file; null means no selection, and the combo
            // stays as it was.
            final String my_selection = selectionDlg.open(wildPdsListDir);

            Guilog.out_println(" ");
            Guilog.out_println("RemoteDCLgenDialog: returned from ButtonSelectionSingleDlg: " + my_selection);
            if (my_selection == null) {
              return;
            }

            // have PDS name selected.
            MainGui.display.syncExec(new Runnable() {     // begin run - runnable
              public void run() {
                if (!remoteDirBox.isDisposed()) {
                  remoteDirBox.setText(my_selection);
                }
              } // end run
            } // end runnable
                );      // end of syncExec

            Guilog.out_println(" ");
            Guilog.out_println("RemoteDCLgenDialog: returned from ButtonSelectionSingleDlg: " + my_selection);

          } // end doit

        }

        // With no current display the job is queued on the job loop; otherwise it runs inline in
        // this handler.
        BrowseJob theJob = new BrowseJob();
        if (getCurrentDisplay() == null) {
          getJobLoop().addJob(theJob);
        } else {
          theJob.run();
        }

      } // end widgetSelected method

    }); // end addSelectionListener
    // end of remote dir browse button

    // local dir combo box
    localDirBox.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));
      }
    });
    localFilenameTxt.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {

      }
    });
    // local dir browse button
    localDirBrowseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // A chosen directory is inserted at the top of the combo and shown in %home% form, while
        // the tooltip shows the expanded path. Cancelling the directory dialog leaves everything
        // unchanged.
        DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
        dirdlg.setFilterPath(Install.projectFolder);
        String directory = dirdlg.open();
        if (directory != null) {
          localDirBox.add(directory, 0);
          localDirBox.setText(Install.setToPercentHome(directory));
          localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));
        }

      } // end widgetSelected
    }); // end addSelectionListener
    // local file browse button
    localFileBrowseButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        final String prefixStr = _classStr + "::localFileBrowseButton::widgetSelected:: ";

        // Combo text captured on the UI thread for use inside Job1.
        final String directory0 = localDirBox.getText();

        class Job1 implements Runnable {
          public void run() {

            // The selector receives the expanded directory. A null path means nothing was chosen,
            // and no widget is touched.
            String directory = Install.removePercentHome(directory0);
            SelectInterface selectInterface = new SelectInterface(getDialogShell(), ftpDialog);
            String file_path = selectInterface.open(directory);
            if (file_path == null) {
              return;
            }

            MainGui.display.syncExec(new Runnable() {

              public void run() {

                // The dialog may have closed while the selector was open; then the result is
                // dropped.
                if (getDialogShell().isDisposed()) {
                  Guilog.out_println(prefixStr + "getDialogShell.isDisposed()==true; EXIT");
                  return;
                }

                // A selected file re-enables Receive and the Select File button, then puts the
                // chosen file's name in the file field.
                actionButton2.setEnabled(true);
                localFileBrowseButton.setEnabled(true);

                localFilenameTxt.setText(Install.inputfileName(file_path));

              } // end run
            });
          }
        }

        Job1 job1 = new Job1();
        // Queued on the job loop when there is no current display. Otherwise a second Job1
        // instance starts on a thread from Install.threadManager and the handler returns at once.
        if (getCurrentDisplay() == null) {
          getJobLoop().addJob(job1);
        } else {
          Thread launcher = Install.threadManager.createThread(new Job1());
          launcher.start();
        }

      } // end widgetSelected method
    }); // end addSelectionListener

    // action button #1
    actionButton1.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {

        getDisableJob().reset();
        getDisableJob().run();

        // All inputs are read on the UI thread before the job. The library is requoted, so
        // "USER1.TEMP.DCLGEN" and "'USER1.TEMP.DCLGEN'" both become "'USER1.TEMP.DCLGEN'".
        final String remoteDirStr = remoteDirBox.getText();
        final String zOS_file = "'" + dropQuotes(remoteDirStr) + "'";
        final String dclgen_name = localFilenameTxt.getText();

        class Action1Job implements Runnable {
          public void run() {
            try {
              doit();
            } finally {
              if (getDisableJob().getDisabled()) {
                getEnableJob().reset();
                MainGui.display.syncExec(getEnableJob());
              }
            }
          }

          public void doit() {
            try {
              // An IOException from the template copies in submitToZos is reported in a trouble
              // window; the finally block in run() still re-enables the dialog.
              submitToZos("JSPUFIX2.jcl", zOS_file, dclgen_name);
            } catch (IOException e) {
              e.printStackTrace();
              TroubleWidget.open("RemoteDCLgenDialog: Generate failed: " + e.getMessage());
            }
          }
        }

        Action1Job theJob = new Action1Job();
        if (getCurrentDisplay() == null) {
          getJobLoop().addJob(theJob);
        } else {
          theJob.run();
        }

      }
    });
    //end Generate button
    // action button #2
    actionButton2.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {

        // The library name is validated before the dialog is disabled, so an invalid name returns
        // with the widgets still usable.
        final String remotePDS = remoteDirBox.getText();
        final String t_remotePDS = dropQuotes(remotePDS);

        ValDSName valDSName = new ValDSName();
        boolean valid_pds = valDSName.validateName(shell, t_remotePDS, 0);
        if (!valid_pds) {
          return;
        }

        final String z_remotePDS = "'" + t_remotePDS + "'";

        final String localDirBoxStr = localDirBox.getText();
        // Name of the received file: the field text plus localExt, for example "EMPTAB" + ".cpy"
        // gives "EMPTAB.cpy".
        final String localProgName = localFilenameTxt.getText()
            + localExt;

        final String remoteDirBoxStr = remoteDirBox.getText();
        final String localFilenameTxtStr = localFilenameTxt.getText();

        getDisableJob().reset();
        getDisableJob().run();

        class Action2Job implements Runnable {
          public void run() {
            try {
              doit();
            } finally {
              if (getDisableJob().getDisabled()) {
                getEnableJob().reset();
                MainGui.display.syncExec(getEnableJob());
              }
            }
          }

          public void doit() {

            String remoteLibrary = null;
            String remote_file = null;
            // Quoted library name sent over FTP; it is replaced only when a wildcard library is
            // resolved below.
            String transferPDS = z_remotePDS;

            remoteLibrary = remoteDirBoxStr;
            if (remoteLibrary.length() == 0) {
              TroubleWidget.open("Remote Directory must be entered");
              return;
            }

            // remove "%home%" from "remoteLibrary"
            remoteLibrary = Install.removePercentHome(remoteLibrary);

            // check for wild remote's
            //   if wildcard in name, allow one and must be at end of name or next to end
            String temp_file = remoteLibrary.replace("*", "");
            if (temp_file.length() != remoteLibrary.length()) {
              if (!((temp_file.length() + 1 == remoteLibrary.length())
                  && remoteLibrary.endsWith("*"))) {
                TroubleWidget.open(shell,
                    "RemoteDCLgenDialog: invalid wild card in PDS name.\n\n"
                        + "PDS name with wild card may end with '*' or '.*' only.\n\n"
                        + "For example: TSOUSER1.TEMP.*");
                return;
              }
              // A wildcard name is resolved to one concrete PDS through the browser; if it returns
              // null, nothing is received.
              RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();
              String selectedPDS = pdsBrowse.browse(shell, remoteDirBox, event, ftpDialog);
              if (selectedPDS == null) {
                return;
              }
              remoteLibrary = selectedPDS;
              transferPDS = "'" + dropQuotes(selectedPDS) + "'";
            }

            String localLibrary = localDirBoxStr;
            if (localLibrary.length() == 0) {
              TroubleWidget.open("Local Directory must be entered");
              return;
            }

            // remove "%home%" from "localLibrary"
            localLibrary = Install.removePercentHome(localLibrary);

            // without a wild card in the local file name, the local file must not exist yet
            String local_file = localFilenameTxtStr;

            // Replacing '*' with a space changes the text only if it held a wildcard. Without one,
            // the target file localLibrary/name+localExt must not already exist, so an existing
            // file is never overwritten.
            String my_text2 = local_file.replace('*', ' ');
            if (my_text2.equals(local_file)) {
              // no wildcard
              final File verify2 = new File(localLibrary + File.separator + local_file + localExt);
              if (verify2.exists()) {
                TroubleWidget.open("Local File exist: " + verify2.toString());
                return;
              }
            }

            // The receive goes into the expanded local directory under localProgName, both as
            // member name and as local file name.
            final String outPath = Install.removePercentHome(localDirBoxStr);
            final String recvPDS = transferPDS;
            // -------------------------------------------------
            // do remote command
            // -------------------------------------------------
            // The 'run' method of this object runs on the ftp Thread owned by ftpManager
            FtpRunnable ftpCommJob = new FtpRunnable() {
              // Runs on the FTP thread in ASCII mode; a false result from the receive call marks
              // the job failed.
              public void run(TransferDialog trDialog) throws FtpException, IOException {
                ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
                clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
                boolean successFlag = clientFTP.ftp_zos_receivePDSfile(recvPDS,
                    localProgName, outPath, localProgName, trDialog);
                setFailed(!successFlag);
              }
            };

            // Drops the first and last character, i.e. the quotes added above, so the status line
            // shows a bare name such as USER1.TEMP.DCLGEN(EMPTAB).
            String workPds = recvPDS.substring(1, recvPDS.length() - 1);
            String title = Install.getDlgTitle("Receive File from z/OS");
            boolean enableStop = true;
            FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, SWT.BORDER | SWT.DIALOG_TRIM,
                title, enableStop, ftpCommJob);
            ftpSimple.setAutoClose(true);
            ftpSimple.setUpdateInterval(1024);
            ftpSimple.setInitStatusMsg("Retrieving " + workPds + "(" + Install.inputfileDropExt(localProgName) + ")");
            ftpSimple.setInitProgress("");
            ftpSimple.setFinishedMsg("Transfer completed.  Transmitted bytes:");

            try {
              // do ftp IO on a worker thread
              ftpSimple.run();
            } catch (CancelException | FtpException ex) {
              // transfer failed; clean up
              File tempPath = new File(outPath + File.separator
                  + localProgName);
              tempPath.delete();
              return;
            }

            // update history file
            updateHistoryRemote(remoteLibrary, remote_file);
            updateHistoryLocal(localLibrary, localProgName);

            // check for empty received file
            File tempPath = new File(Install.removePercentHome(localDirBoxStr) + File.separator
                + localProgName);
            // File.length() is 0 both for an empty file and for a missing one; either way the file
            // is removed and the dialog stays open for another try.
            if (tempPath.length() == 0) {
              TroubleWidget.open("Received file is empty. Please try again or Cancel.");
              tempPath.delete();
              return;
            }
            // Keeps getLocalDirName in expanded form rather than %home% form.
            localReturnDirectory = Install.removePercentHome(localReturnDirectory);

            // have some files received, close dialog
            MainGui.display.syncExec(new Runnable() {
              public void run() {
                shell.dispose();
              }
            });
          } // end doit

        }

        Action2Job theJob = new Action2Job();
        if (getCurrentDisplay() == null) {
          getJobLoop().addJob(theJob);
        } else {
          theJob.run();
        }

      }
    });

    // question button
    questionButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        final String helpFile = Install.toolTipDocument + File.separator + "RemoteDCLgenDialog.html";
        // The help page is opened with the program the operating system associates with its file
        // type.
        Program.launch(helpFile);
      }
    }); // end help button

    // cancel button
    cancelButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // cancelSelected runs before dispose, so open() builds its result from nulled getters.
        cancelSelected();
        shell.dispose();
      }
    }); // end cancelbutton

    // ignore button
    ignoreButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        // Adds the current program name at the top of the ignore list, so a later open() for the
        // same name returns without showing the dialog.
        historyManager.updateHistory(shell, new File(remoteIgnoreFileList), remoteProgramName, 0, false);
        cancelSelected();
        shell.dispose();
      }
    }); // end ignore button

    // local filename text box
    localFilenameTxt.addKeyListener(new KeyAdapter() {

      public void keyPressed(KeyEvent e) {

      } // end keyPressed

      // A '*' in the file name disables Receive, leaving wildcard names to the Select File button;
      // Select File is enabled on every key release. The tooltips of both combos are refreshed
      // here as well.
      public void keyReleased(KeyEvent e) {

        String my_text = localFilenameTxt.getText();

        // check if empty or contains a wild card
        // if wild card given, disable Action2 button, allowed for Browse only
        my_text = my_text.replace('*', ' ');
        if (!localFilenameTxt.getText().equals(my_text)) {
          actionButton2.setEnabled(false);
          localFileBrowseButton.setEnabled(true);
        } else {
          actionButton2.setEnabled(true);
          localFileBrowseButton.setEnabled(true);
        }

        remoteDirBox.setToolTipText(remoteDirBox.getText());
        localDirBox.setToolTipText(localDirBox.getText());

      } // end keyReleased

    }); // end of localFilenameTxt KeyAdapter

    // Packs the shell to the preferred size measured with the placeholder text.
    shell.pack();

  } // end createControls method

  @Override
  public void cancelSelected() {
    remoteReturnDirectory = null;
    remoteReturnFileName = null;
    localReturnDirectory = null;
    localReturnFileName = null;
  }

  // resource (model) related methods
  private void updateHistoryRemote(String remoteLibrary, String remote_file) {
    File remoteDclgensHistoryFile = new File(remoteDclgensHistory);

    remoteReturnDirectory = remoteLibrary;
    remoteReturnFileName = remote_file;

    // replace leading "%home%" with macro into "dirName"
    remoteLibrary = Install.setToPercentHome(remoteLibrary);

    String remoteLibrary2 = remoteLibrary;
    String remoteLibrary0 = original_remoteReturnDirectory;
    if (!(remoteLibrary0.equalsIgnoreCase(remoteLibrary2))) {
      historyManager.removeHistory(_gshell, remoteDclgensHistoryFile, remoteLibrary0);
      historyManager.updateHistory(_gshell, remoteDclgensHistoryFile, remoteLibrary2, 0, false);
    }
  }

  /**
   * Same rule as updateHistoryRemote but for local directories, with a different last argument to
   * updateHistory. It also sets the local return fields that open() reports.
   */
  private void updateHistoryLocal(String localLibrary, String local_file) {
    File localLibraryHistoryFile = new File(localLibraryHistory);

    localReturnDirectory = localLibrary;
    localReturnFileName = local_file;

    // replace leading "%home%" with macro into "dirName"
    localLibrary = Install.setToPercentHome(localLibrary);

    String localLibrary2 = localLibrary;
    String localLibrary0 = original_localReturnDirectory;
    if (!(localLibrary0.equalsIgnoreCase(localLibrary2))) {
      historyManager.removeHistory(_gshell, localLibraryHistoryFile, localLibrary0);
      historyManager.updateHistory(_gshell, localLibraryHistoryFile, localLibrary2, 0, true);
    }
  }

  /**
   * Strips one pair of single quotes only when both ends carry one: "'A.B'" gives "A.B", while
   * "'A.B" and a lone "'" are returned unchanged. null gives "".
   */
  private String dropQuotes(String i_string) {

    if (i_string == null) {
      return "";
    }

    if (i_string.length() >= 2 && i_string.charAt(0) == quote
        && i_string.charAt(i_string.length() - 1) == quote) {
      i_string = i_string.substring(1, (i_string.length() - 1));
    }

    return i_string;
  }

  // -------------------------------------------------------------------------------
  public void submitToZos(String jclFile,
                          String zOS_file,
                          String dclgen_name)
      throws IOException {
    final String prefixStr = _classStr + "::submitToZos:: ";
    Guilog.out_println(prefixStr + "ENTER");

    String t_remoteDirStr = dropQuotes(zOS_file);

    ValDSName valDSName = new ValDSName();
    boolean valid_pds = valDSName.validateName(_gshell, t_remoteDirStr, 0);
    if (!valid_pds) {
      return;
    }

    // The library is split on '.'. For example "USER1.TEMP.DCLGEN" has three parts with TEMP
    // second and DCLGEN third and passes; "USER1.TEST.DCLGEN" fails the second check, and
    // "USER1.TEMP" has too few qualifiers.
    ArrayList<String> array = ParseEztString.parseWords(t_remoteDirStr, '.');
    if (array.size() < 3) {
      TroubleWidget.open("Remote Library is not composed of at least 3 qualifiers");
      return;
    }
    if (!array.get(1).equalsIgnoreCase("TEMP")) {
      TroubleWidget.open("Remote Library 2nd qualifier is not equal 'TEMP'");
      return;
    }
    if (!array.get(2).equalsIgnoreCase("DCLGEN")) {
      TroubleWidget.open("Remote Library 3rd qualifier is not equal 'DCLGEN'");
      return;
    }

    String progName;
    String jobName;
    String dirPath;
    String filePath;
    String templatePath;
    String tempdirPath;

    progName = jclFile;
    // The template lives under %work%/utilities. Edits go to a copy named with a trailing "~" so
    // the template keeps its placeholders; REPLACE_EXISTING overwrites a copy left by an earlier
    // run.
    filePath = Install.removePercentHome("%work%" + File.separator + "utilities" + File.separator
        + progName);

    // copy file to save version without symbols replaced
    FileSystem fileSys = FileSystems.getDefault();
    Path toThildeFile = fileSys.getPath(filePath + "~");
    Path fromJclFile = fileSys.getPath(filePath);
    Guilog.out_println(prefixStr + "copying " + filePath + " --> " + toThildeFile);
    Files.copy(fromJclFile, toThildeFile, StandardCopyOption.REPLACE_EXISTING);
    filePath = toThildeFile.toString();

    final String remotePDS = zOS_file;
    final String t_remotePDS = dropQuotes(remotePDS);

    // Each placeholder is replaced in the copy, matching case-insensitively. The library is
    // written without quotes, so "'USER1.TEMP.DCLGEN'" yields LIBRARY=USER1.TEMP.DCLGEN.
    searchAndReplaceFile(_gshell, new File(filePath), "SSID=XXXX", "SSID=" + SYSssid);
    searchAndReplaceFile(_gshell, new File(filePath), "OWNER=XXXXXXXX", "OWNER=" + TBowner);
    searchAndReplaceFile(_gshell, new File(filePath), "TABLE=XXXXXXXX", "TABLE=" + dclgen_name);
    searchAndReplaceFile(_gshell, new File(filePath),
        "LIBRARY=XXXXXXXX.XXXXXXXX.XXXXXXXX", "LIBRARY=" + t_remotePDS);

    dirPath = Install.inputPathDrop(filePath);
    jobName = Install.inputfileName2(filePath);
    templatePath = filePath;

    // replace symbols in filename
    TemplateSymbolsManager symbolsManager = new TemplateSymbolsManager(_gshell);
    symbolsManager.setFile_symbols(true);
    // The symbols manager returns the path of a further symbol-replaced file, or null, which stops
    // the submit.
    tempdirPath = symbolsManager.replaceSymbols(_gshell, dirPath, jobName, templatePath, progName);
    if (tempdirPath == null) {
      return;
    }

    // continue with the temp file that has the symbols replaced
    filePath = tempdirPath;
    dirPath = Install.inputPathDrop(tempdirPath);
    jobName = Install.inputfileName(tempdirPath);

    // copy the symbol-replaced file to a ".ftp" file
    FileSystem fileSys1 = FileSystems.getDefault();
    // The symbol-replaced file is copied to <jobName>.ftp in the same directory. jobName is then
    // recomputed from that copy, and that name is what gets submitted.
    Path ftpTempFile = fileSys1.getPath(dirPath + File.separator + jobName + ".ftp");
    Path tempSaveFile = fileSys1.getPath(filePath);
    Guilog.out_println(prefixStr + "copying " + filePath + " --> " + ftpTempFile);
    Files.copy(tempSaveFile, ftpTempFile, StandardCopyOption.REPLACE_EXISTING);
    jobName = Install.inputfileName(ftpTempFile.toString());

    // -------------------------------------------------
    // do remote command
    // -------------------------------------------------
    boolean success_flag = true;
    final String title1 = "RemoteDCLgenDialog: Submit for " + progName
        + " failed. Make sure FTP is connected.";

    // verify file does not exist on mainframe
    boolean fileExists = verifyFileExists(zOS_file);
    if (fileExists) {
      // file exists; confirm it is ok to delete it
      ConfirmDialog confirm = new ConfirmDialog(_gshell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
      TroubleWidget.open(getDialogShell(),
          "Remote file exists. If you continue, the file will be deleted.\n\n"
              + "File: " + zOS_file
              + "\n\nOn the next dialog, select 'Confirm' to confirm delete, or "
              + "'Decline' to exit.");

      boolean delete_confirmed = confirm.open("Confirm Dialog",
          "\n\nConfirm delete of " + zOS_file + "."
              + "\n\nBe careful, the deleted file cannot be recovered!");
      if (!delete_confirmed) {
        return;
      }

      // confirmed, delete remote file
      FtpRunnable ftpDeleteJob = new FtpRunnable() {
        // Deletes the sequential file on the FTP thread; a false result marks the job failed.
        public void run(TransferDialog trDialog) throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);

          boolean successFlag = clientFTP.ftp_zos_delSeqFile(zOS_file);
          setFailed(!successFlag);
        }
      };

      String title = Install.getDlgTitle("Delete Sequential File");
      boolean enableStop = true;
      FtpTransferSimple ftpSimple = new FtpTransferSimple(_gshell, SWT.BORDER | SWT.DIALOG_TRIM,
          title, enableStop, ftpDeleteJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Deleting " + zOS_file);
      ftpSimple.setFinishedMsg("Delete Completed. Transmitted bytes:");

      try {
        // do ftp IO on a worker thread
        success_flag = ftpSimple.run();
        Guilog.out_println(prefixStr + "Delete returned sucess_flag=" + success_flag);
      } catch (CancelException | FtpException ex) {
        Guilog.out_println(prefixStr + "Delete Excpetion caught; msg=" + ex.getMessage());
        return;
      }
      // If the delete fails or is cancelled, no job is submitted.
      if (!success_flag) {
        TroubleWidget.open("Remote file could not be deleted: " + zOS_file);
        return;
      }
    }

    // Final copies of the values, for use inside the anonymous FTP job.
    final String sync_jobName = jobName;
    final String sync_dirPath = dirPath;
    final String sync_progName = progName;

    Guilog.out_println(prefixStr + "sync_jobName=" + sync_jobName);
    Guilog.out_println(prefixStr + "sync_dirPath=" + sync_dirPath);
    Guilog.out_println(prefixStr + "sync_progName=" + sync_progName);

    // The 'run' method of this object runs on the ftp Thread owned by ftpManager
    FtpRunnable ftpCommJob = new FtpRunnable() {
      public void run(TransferDialog trDialog) throws FtpException, IOException {
        ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
        clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
        // Submits the .ftp file to JES from its local directory; progName, the template file name,
        // is passed along as well.
        boolean successFlag = clientFTP.ftp_zos_subToJes(sync_dirPath, sync_jobName, sync_progName, trDialog);
        setFailed(!successFlag);
      }
    };

    String title = Install.getDlgTitle("Submit Job");
    boolean enableStop = false;
    FtpTransferSimple ftpSimple = new FtpTransferSimple(_gshell, SWT.BORDER | SWT.DIALOG_TRIM,
        title, enableStop, ftpCommJob);
    ftpSimple.setAutoClose(true);
    ftpSimple.setUpdateInterval(1024);
    ftpSimple.setInitStatusMsg("Submitting " + progName);
    ftpSimple.setFinishedMsg("Transfer Completed. Transmitted bytes:");

    try {
      // do ftp IO on a worker thread
      success_flag = ftpSimple.run();

      // Only a successful submit records the library in remote history, with the JCL name as
      // remoteReturnFileName, and tells the user to wait and then receive.
      if (success_flag) {
        updateHistoryRemote(zOS_file, jclFile);

        TroubleWidget.open("RemoteDCLgenDialog: " + jclFile + " sucessfully submitted."
            + "\n\nWait for " + jclFile + " job  to finish. Click on 'Receive' to receive the created DCLGEN.");
      }
    } catch (CancelException | FtpException ex) {
      Guilog.out_println(prefixStr + "Submit Excpetion caught; msg=" + ex.getMessage());
    }

    // delete temp fileCopy
    if (tempdirPath != null) {
      Guilog.out_println("RemoteDCLgenDialog:  Submit exit, deleted tempdirPath=" + tempdirPath);
      File tempfile = new File(tempdirPath);
      tempfile.delete();
      tempfile = null;
    }
    Guilog.out_println("RemoteDCLgenDialog:  Submit exit, submitJob=" + filePath);
    Guilog.out_println(" ");
  }

  // -------------------------------------------------------------------------------
  public boolean verifyFileExists(String remoteFileName) {
    Guilog.out_println("RemoteDCLGenDialog: verifyFileExists: enter, remoteFileName=" + remoteFileName);

    boolean refresh_PDSList = true;
    boolean return_flag = false;

    // check if must create a list of remote file names
    if (refresh_PDSList) {

      Guilog.out_println("RemoteDCLGenDialog: verifyFileExists: remoteFileName=" + remoteFileName);

      // do remote command on the ftp thread
      FtpRunnable ftpCommJob = new FtpRunnable() {
        public void run(TransferDialog trDialog) throws FtpException, IOException {
          ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
          clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
          clientFTP.ftp_zos_fileExists(remoteFileName, trDialog);
        }
      };

      String title = Install.getDlgTitle("Checking for remote file on z/OS");
      boolean enableStop = false;
      FtpTransferSimple ftpSimple = new FtpTransferSimple(_gshell, SWT.BORDER | SWT.DIALOG_TRIM,
          title, enableStop, ftpCommJob);
      ftpSimple.setAutoClose(true);
      ftpSimple.setUseBeep(false);
      ftpSimple.setUpdateInterval(1024);
      ftpSimple.setInitStatusMsg("Retrieving file List");
      ftpSimple.setInitProgress("");
      ftpSimple.setFinishedMsg("List retrieved.");
      ftpSimple.setFailedMsg("File does not exist.");

      try {
        ftpSimple.run();
        return_flag = !ftpCommJob.getFailed();
      } catch (CancelException | FtpException ex) {
        return false;
      }

      String tempListName = Install.tempDir.toString() + File.separator + "temp.zos.filelist.txt";
      File tempListFile = new File(tempListName);
      return_flag = tempListFile.length() > 0;

    } // end refresh_PDSList

    return return_flag;
  }

  /**
   * Replaces one string in a single file in place and writes a report to the search-replace temp
   * directory, named after the file plus ".TXT". Returns 1 if replace reports any changed line,
   * otherwise 0.
   */
  public int searchAndReplaceFile(final Shell shell,
                                  File myFile,
                                  String searchString,
                                  String replaceWith) {
    String tempBaseDir = Install.tempSearchReplace.toString();
    File tempBaseFile = new File(tempBaseDir + File.separator
        + Install.inputfileName(myFile.toString() + ".TXT"));

    // -------------------------------------------------
    // call SearchAndReplaceFile on the current thread
    // -------------------------------------------------
    SearchAndReplaceParms srchp = new SearchAndReplaceParms();

    srchp.searchPath = myFile.toString();
    // The search path is a single file, so the "*.*" pattern does not widen the search.
    srchp.wildcard1 = "*.*";
    srchp.searchString = searchString;
    srchp.hexSearch = false;
    srchp.hexSearch_id = "char";
    srchp.replaceString = replaceWith;
    srchp.hexReplace = false;
    srchp.hexReplace_id = "char";
    // Matching is case-insensitive, so a placeholder such as "ssid=xxxx" in the template is also
    // replaced.
    srchp.caseSensitive = false;

    SearchAndReplaceFile searchAndReplace = new SearchAndReplaceFile();
    PrintWriter pw = searchAndReplace.openPwFile(tempBaseFile, srchp);

    int changed_files = 0;
    int changed_lines = searchAndReplace.replace(shell, myFile, srchp);
    if (changed_lines != 0) {
      changed_files++;
    }

    // A closing banner is written to the report before it is closed.
    pw.println(" ");
    pw.println("********************** end of search and replace ***************************");
    if (pw != null) {
      pw.close();
    }

    return changed_files;
  }
}
