/*
 * Shows a modal SWT dialog in which the user picks either a local directory or a remote PDS/PDSE
 * name. The chosen name is checked, compared with the folders already open in the main file tree,
 * and added to the active-directory list, and the history files are updated. For a PDS, the
 * library is retrieved over FTP into a local folder when that folder does not exist yet. The open
 * methods build the shell, and createContents wires the widgets. The Open button feeds
 * createInternal, which dispatches to createInternalLocal or createInternalRemote. The chosen File
 * is left in the result field, which open returns. When open runs on the UI thread, button work
 * runs inline inside a local event loop. Otherwise the shell is built through syncExec, and button
 * work is queued on a JobLoop that the calling thread runs until the shell is disposed.
 */
package dialogues;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import torveVia.JobLoop;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Pair;
import miraTro.StackTrace;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import miraTro.TreePathCompare2;

import run.Install;
import run.ParseEztString;
import run.StatusWidget;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;
import treeData.TreePathType;

import validation.ValDSName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

// ////////////////////////////////////////////////////////////////////////////
// OpenDialog class
// ////////////////////////////////////////////////////////////////////////////

public class OpenDialog {

   /**
    * Prefix for the log lines written by createInternal, createInternalLocal and
    * createInternalRemote.
    */
   private static final String _classStr = "OpenDialog";

   // //////////////////////////////////////////////////////////////
   // fields
   // //////////////////////////////////////////////////////////////

   private File result;
   private String message;
   /**
    * Kept only for the getter and setter; the FTP retrieve in createInternalRemote takes its
    * client from Install.getFtpDialog() instead of this field.
    */
   private ClientFTP clientFTP;
   /**
    * Connection dialog passed to RemotePdsBrowseDialog.browse; it is replaced on every open call
    * and by the private createInternal overload.
    */
   private ConnectDialogFTP ftpDialog;
   /**
    * Loads the combo drop-down items from the history files and writes new entries back after a
    * successful open.
    */
   private HistoryFileManager historyManager;
   /**
    * Static, so all instances share one manager, and each call of the two non-copy constructors
    * replaces it; it records which directories are open and maps each to its temp directory.
    */
   private static ActiveDirlistManager activeDirManager;
   /**
    * Starts as "<nodir>"; createInternalRemote sets it to the local folder that receives the PDS,
    * and that folder is also the returned File.
    */
   private String WORKeztDirectory;
   /**
    * Temp directory path registered with the active-directory list; on the local path it comes
    * from determineTempDirName and is null after a cancel, while on the remote path it is the temp
    * dir joined with the tree path.
    */
   private String TEMPdirExtended;
   /**
    * Starts as "<notpds>"; createInternalRemote sets it to the PDS name in single quotes, e.g.
    * USER.SRC becomes 'USER.SRC', which is the form handed to the FTP retrieve.
    */
   private String WORKpdsLibrary;
   private boolean gui_express;

   /**
    * True only after the three-argument open; the shell is then built but never shown, and the
    * given directory is opened without user input.
    */
   private boolean multi_open = false;

   /**
    * In multi-open mode, "local" or "remote" decides which combo and radio button are preset and
    * which branch createInternal takes.
    */
   private String multi_type = "";

   /**
    * Directory passed to the multi open; for a remote entry it is cut down by
    * Install.inputfileName before use.
    */
   private String myMultiDir = "";

   /**
    * Set true after a successful remote open and false after a successful local one, so callers
    * can tell what kind of folder result names.
    */
   private boolean remote_entry = false;

   private static int temp_modifier = 0;

   private boolean dialog_isActive = false;

   // //////////////////////////////////////////////////////////////
   // filePath constants
   // //////////////////////////////////////////////////////////////

   private static final String userHistory = new StringBuilder()
         .append(Install.historyDir.toString())
         .append(File.separator)
         .append(Install.userHistory).toString();

   /**
    * Path of the history file whose lines fill the PDS combo; createInternalRemote adds each
    * library it opens to it.
    */
   private static final String mfHistory = new StringBuilder()
         .append(Install.historyDir.toString())
         .append(File.separator)
         .append(Install.mfDirHistory).toString();

   /**
    * History file whose first entry, "local" or anything else, selects the radio button preset
    * when the dialog opens; both create paths rewrite it.
    */
   private static final String activeDialogHistory = new StringBuilder()
         .append(Install.historyDir.toString())
         .append(File.separator)
         .append(Install.activeDialogHistory).toString();

   /**
    * Local root under which each retrieved PDS gets its own folder named after the library.
    */
   private static final String remoteFilesDir = Install.remoteDir.toString();

   // //////////////////////////////////////////////////////////////
   // Swt fields
   // //////////////////////////////////////////////////////////////

   private Shell _parentShell;
   /**
    * Style for the dialog shell; the public constructor passes SWT.DIALOG_TRIM.
    */
   private int _style;
   private String _text;
   /**
    * Created only when open is called off the UI thread and not in multi mode; its run() blocks
    * that thread, executing queued button jobs until the shell's dispose listener terminates it.
    */
   private JobLoop _jobLoop;
   /**
    * Disables the dialog shell while a button job runs; every job re-enables it through _enableJob
    * in a finally block.
    */
   private DisableJob _disableJob;
   private EnableJob _enableJob;
   private Thread _workThread;
   /**
    * Display.getCurrent() from the thread that called open; it is non-null only on a UI thread,
    * and every handler tests it to choose between running a job inline and queuing it on _jobLoop.
    */
   private Display _currentDisplay;
   private Shell _dialogShell;

   // //////////////////////////////////////////////////////////////
   // constructor
   // //////////////////////////////////////////////////////////////

   private OpenDialog(Shell parent, int style) {

      setParent(parent);

      setStyle(style);

      setText("Open Directory");

      // No file is chosen until the Open handler or a multi open sets one.
      result = null;

      // Placeholder values that remain until createInternalRemote or createInternalLocal
      // overwrites them.
      WORKeztDirectory = "<nodir>";
      WORKpdsLibrary = "<notpds>";
      TEMPdirExtended = "";
      // Replaces the static manager for every instance, not just this one.
      activeDirManager = new ActiveDirlistManager();

      historyManager = new HistoryFileManager();

      multi_type = "";

   }

   /**
    * Uses the dialog-trim style and the "Open Directory" title from the private constructor, then
    * sets the same field defaults again.
    */
   public OpenDialog(Shell parent) {
      this(parent, SWT.DIALOG_TRIM);

      WORKeztDirectory = "<nodir>";
      WORKpdsLibrary = "<notpds>";
      TEMPdirExtended = "";
      activeDirManager = new ActiveDirlistManager();

      historyManager = new HistoryFileManager();

      multi_type = "";

   }

   // copy constructor

   public OpenDialog(OpenDialog copyObj) {

      // copy fields
      this.result = copyObj.result;
      // Copies references only, so the copy shares the FTP client, connection dialog and history
      // manager with the source; the display, job loop, enable/disable jobs and dialog shell are
      // not copied and stay null until open is called on the copy.
      this.clientFTP = copyObj.clientFTP;
      this.ftpDialog = copyObj.ftpDialog;
      this.historyManager = copyObj.historyManager;
      this.WORKeztDirectory = copyObj.WORKeztDirectory;
      this.TEMPdirExtended = copyObj.TEMPdirExtended;
      this.WORKpdsLibrary = copyObj.WORKpdsLibrary;
      this.gui_express = copyObj.gui_express;

      this.multi_open = copyObj.multi_open;

      this.multi_type = copyObj.multi_type;

      this.myMultiDir = copyObj.myMultiDir;

      this.remote_entry = copyObj.remote_entry;

      this.dialog_isActive = copyObj.dialog_isActive;

      // The parent shell, style and title are copied so the copy can call open directly; open
      // replaces the parent anyway.
      _parentShell = copyObj._parentShell;
      _style = copyObj._style;
      _text = copyObj._text;

   }

   private Shell getParent() {
      return _parentShell;
   }

   private int getStyle() {
      return _style;
   }

   public String getText() {
      return _text;
   }

   /**
    * Overwritten by each open call with the shell passed there.
    */
   public void setParent(Shell val) {
      _parentShell = val;
   }

   public void setStyle(int val) {
      _style = val;
   }

   public void setText(String val) {
      _text = val;
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   public void setResult(File i_result) {
      result = i_result;
   }

   public File getResult() {
      return result;
   }

   public void setWORKeztDirectory(String i_WORKeztDirectory) {
      WORKeztDirectory = i_WORKeztDirectory;
   }

   public String getWORKeztDirectory() {
      return WORKeztDirectory;
   }

   public void setWORKpdsLibrary(String i_WORKpdsLibrary) {
      WORKpdsLibrary = i_WORKpdsLibrary;
   }

   public String getWORKpdsLibrary() {
      return WORKpdsLibrary;
   }

   public void setTEMPdirExtended(String i_TEMPdirExtended) {
      TEMPdirExtended = i_TEMPdirExtended;
   }

   public String getTEMPdirExtended() {
      return TEMPdirExtended;
   }

   public void setClientFTP(ClientFTP i_clientFTP) {
      clientFTP = i_clientFTP;
   }

   public ClientFTP getClientFTP() {
      return clientFTP;
   }

   public void setConnectDialogFTP(ConnectDialogFTP i_ftpDialog) {
      ftpDialog = i_ftpDialog;
   }

   public ConnectDialogFTP getConnectDialogFTP() {
      return ftpDialog;
   }

   /**
    * Lets a caller reset or preset the flag that createInternalLocal and createInternalRemote set
    * on success.
    */
   public void setRemoteFlag(boolean i_remote_entry) {
      remote_entry = i_remote_entry;
   }

   public boolean getRemoteFlag() {
      return remote_entry;
   }

   public void setDialogShell(Shell iShell) {
      _dialogShell = iShell;
   }

   public Shell getDialogShell() {
      return _dialogShell;
   }

   // //////////////////////////////////////////////////////////////
   // open method
   // //////////////////////////////////////////////////////////////

   public File open(Shell parentShell, String i_myMultiDir,
         ConnectDialogFTP i_ftpDialog) {
      // Multi-open entry: the caller supplies the directory, and no button press is needed.
      multi_open = true;

      myMultiDir = Install.setToPercentHome(i_myMultiDir);
      // The separator-prefixed form is only used to test the ending; when it ends in
      // Install.remoteName the entry is treated as a remote library and reduced by
      // Install.inputfileName.
      String myTempDir = new StringBuilder().append(File.separator)
         .append(Install.inputPathDrop(myMultiDir)).toString();
      multi_type = "local";
      if (myTempDir.endsWith(Install.remoteName)) {
         multi_type = "remote";
         myMultiDir = Install.inputfileName(myMultiDir);
      }
      Guilog.out_println(new StringBuilder()
            .append("OpenDialog:  multi_type=")
            .append(multi_type)
            .append(" muTempDir=")
            .append(myTempDir)
            .toString());
      // Runs the common open with multi_open already set; in the off-UI-thread case that call
      // performs createInternal itself and stores the outcome in result.
      open(parentShell, i_ftpDialog);
      return getResult();

   }

   /**
    * Entry shared by both open forms; the caller's thread decides how widgets are built and where
    * button work runs.
    */
   public File open(Shell parentShell, ConnectDialogFTP i_ftpDialog) {

      // When called on the display thread the dialog is built directly and
      // runs its own event loop; otherwise the shell is built via syncExec
      // and the button work is serialized through a JobLoop.

      setParent(parentShell);

      // obtain worker thread and display
      _currentDisplay = Display.getCurrent();
      // Recorded alongside the display; the thread that called open is the one that later blocks
      // in _jobLoop.run().
      _workThread = Thread.currentThread();

      // Marks the dialog as active for this open call.
      dialog_isActive = true;

      ftpDialog = i_ftpDialog;

      // Captured as finals so the local OpenJob class can use them when it runs inside syncExec.
      final Shell parent = getParent();
      final Display display = parent.getDisplay();

      // declare local class for syncExec 
      class OpenJob implements Runnable {
         @Override
         public void run() {
            doit();
         }

         /**
          * Builds the shell, its image and its contents; if the parent is already gone it returns
          * early, leaving the dialog shell null, and the caller then skips the job loop.
          */
         public void doit() {

            if (parent.isDisposed()) {
               Guilog.out_println("OpenDialog::open::OpenJob:: detected parent.isDisposed() == true; EXIT");

               return;
            }
            // The shell is stored in _dialogShell so the handlers, createInternal and the dispose
            // step in open can reach it later.
            final Shell shell = new Shell(parent, getStyle());
            setDialogShell(shell);
            ImageResource image = new ImageResource(display, new StringBuilder()
                  .append(Install.imagesDir.getPath())
                  .append(File.separator)
                  .append("logo_mini_icon_64.bmp").toString());

            shell.setImage(image.getResource());
            // The icon image is released through its own dispose listener when the shell goes
            // away.
            shell.addDisposeListener(new ImageDisposeListener(image));

            // add DisposeListener to terminate blocked _jobLoop 
            // (only when not on the display thread)
            if (_currentDisplay == null) {
               shell.addDisposeListener(new DisposeListener() {
                  @Override
                  public void widgetDisposed(DisposeEvent ev) {
                     if (_jobLoop != null) {
                        _jobLoop.terminateIt();
                     }
                  }
               });
            }

            shell.setText(getText());
            // Widgets and listeners are built before packing so pack sees their real sizes.
            createContents(shell, display);

            // In multi mode the shell is kept hidden; it exists only as a parent for messages
            // shown by createInternal and is disposed once that finishes.
            if (multi_open) {
               return;
            }
            // Off the UI thread, the enable/disable jobs are made here, inside syncExec, so they
            // are bound to the new shell; the UI-thread path creates them after OpenJob returns
            // instead.
            if (_currentDisplay == null) {
               _disableJob = new DisableJob(shell);
               _enableJob = new EnableJob(shell);
            }
            // Packing with changed=true recomputes cached sizes, including the preferred size
            // stored on the container.
            shell.pack(true);

            shell.open();

         }
      }

      // same thread as the event handler: build the dialog directly
      // and dispatch events here until the dialog shell is disposed
      if (_currentDisplay != null) {
         Guilog.out_println("OpenDialog::open:: _currentDisplay != null");

         OpenJob openJob = new OpenJob();
         // Called directly on the UI thread, so the shell exists as soon as this returns.
         openJob.run();

         _disableJob = new DisableJob(getDialogShell());
         _enableJob = new EnableJob(getDialogShell());

         // Keeps dispatching events until the Open or Cancel handler closes the shell; the Open
         // handler has already stored result by then.
         while (!getDialogShell().isDisposed()) {
            if (!display.readAndDispatch()) {
               display.sleep();
            }
         }
      }
      else {
         Guilog.out_println("OpenDialog::open:: _currentDisplay == null");
         OpenJob openJob = new OpenJob();
         if (!multi_open) {
            // Created before syncExec so that the dispose listener registered inside OpenJob can
            // terminate this loop.
            _jobLoop = new JobLoop("OpenDialog_JobLoop");
         }
         // Blocks until the shell has been built on the UI thread.
         display.syncExec(openJob);

         if (multi_open) {
            Guilog.out_println("OpenDialog::open:: multi_open == true; ENTER");
            boolean btemp1 = multi_type.equals("local");
            boolean btemp2 = multi_type.equals("remote");
            // Opens the caller's directory on this worker thread, with the hidden shell as parent
            // for any message; a refusal leaves result null.
            result = createInternal(getDialogShell(), ftpDialog, btemp1, btemp2, myMultiDir);
            // The hidden shell is disposed on the UI thread; the null check covers a parent that
            // was already disposed when OpenJob ran.
            display.syncExec(new Runnable() {
               @Override
               public void run() {
                  Shell dlgShell = getDialogShell();
                  if (dlgShell != null && !dlgShell.isDisposed()) {
                     dlgShell.dispose();
                  }
               }
            });
         }
         else if (getDialogShell() != null) {
            // Runs queued Open and Browse jobs on this thread and returns only after the shell's
            // dispose listener calls terminateIt.
            _jobLoop.run();
         }
         Guilog.out_println("OpenDialog::open:: _currentDisplay == null; EXIT");
      }

      // Null when the user cancelled or when every attempt was refused.
      return getResult();
   }

   // /////////////////////////////////////////////////////////
   // main dialog shell
   // /////////////////////////////////////////////////////////

   private void createContents(final Shell shell, final Display display) {

      // sets the labels and groups to the size
      // that the fonts need.

      GC gc = new GC(shell);
      // The GC is only needed to read font metrics and is disposed right away.
      FontMetrics fm = gc.getFontMetrics();
      gc.dispose();
      // The font height serves as the vertical margin of the header and of both groups, so the
      // spacing scales with the system font.
      int fontHeight = fm.getHeight();
      Guilog.out_println(new StringBuilder()
            .append("font height: ")
            .append(fontHeight)
            .toString());

      // //////////////////////////////////
      // main fill layout
      // //////////////////////////////////

      FillLayout shellLayout = new FillLayout();
      shell.setLayout(shellLayout);

      // //////////////////////////////////
      // dialog area
      // //////////////////////////////////

      DialogArea container = new DialogArea(shell, SWT.NONE);
      // Zero margins and spacing let each child's FormData offsets alone place it.
      FormLayout form = new FormLayout();
      form.marginWidth = 0;
      form.marginHeight = 0;
      form.spacing = 0;
      container.setLayout(form);

      // //////////////////////////////////
      // top composite
      // header title
      // //////////////////////////////////

      Composite topComp = new Composite(container, SWT.NONE);
      FormLayout topCompLayout = new FormLayout();
      topCompLayout.marginWidth = 10;
      topCompLayout.marginHeight = fontHeight;
      topComp.setLayout(topCompLayout);

      Label box = new Label(topComp, SWT.SINGLE | SWT.READ_ONLY);
      box.setText("Choose a local directory or a remote PDS: ");

      // Horizontal separator that sits under the header composite.
      Label line = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);

      // //////////////////////////////////
      // local filesystem
      // //////////////////////////////////

      final Button radiobutton1 = new Button(container, SWT.RADIO);
      radiobutton1.setText("&Local file system");
      radiobutton1.setEnabled(true);
      // Local mode is the default, but the history preset later in this method may switch it.
      radiobutton1.setSelection(true);

      final Group fsgroup = new Group(container, SWT.NONE);
      fsgroup.setText(" Local directory ");
      FormLayout fsgroupFormLayout = new FormLayout();
      fsgroupFormLayout.marginWidth = 10;
      fsgroupFormLayout.marginHeight = fontHeight;
      fsgroupFormLayout.spacing = 5;
      fsgroup.setLayout(fsgroupFormLayout);
      fsgroup.setEnabled(true);

      // This sets the filesystem combo.
      final Combo comboDir = new Combo(fsgroup, SWT.DROP_DOWN);
      // Editable drop-down, so the user can type a path as well as choose one from history.
      comboDir.setVisible(true);
      comboDir.setEnabled(true);

      // This is the browse button.
      final Button browseButton = new Button(fsgroup, SWT.PUSH);
      browseButton.setText("  Browse...   ");
      browseButton.setEnabled(true);

      // //////////////////////////////////
      // remote files
      // //////////////////////////////////

      final Button radiobutton2 = new Button(container, SWT.RADIO);
      radiobutton2.setText("&Remote file system");
      radiobutton2.setEnabled(true);
      radiobutton2.setSelection(false);
      radiobutton2.setVisible(true);

      final Group mfgroup = new Group(container, SWT.NONE);
      mfgroup.setText(" PDS/PDSE ");
      FormLayout mfgroupFormLayout = new FormLayout();
      mfgroupFormLayout.marginWidth = 10;
      mfgroupFormLayout.marginHeight = fontHeight;
      mfgroup.setLayout(mfgroupFormLayout);
      mfgroupFormLayout.spacing = 5;
      mfgroup.setEnabled(true);

      // This sets the PDS combo.

      final Combo PDSCombo = new Combo(mfgroup, SWT.DROP_DOWN);
      PDSCombo.setVisible(true);
      // Disabled until remote mode is selected, either by the radio button or by the history
      // preset.
      PDSCombo.setEnabled(false);

      // This is the browse button.
      final Button remoteDirBrowseButton = new Button(mfgroup, SWT.PUSH);
      remoteDirBrowseButton.setText("  Browse...   ");
      remoteDirBrowseButton.setEnabled(true);
      remoteDirBrowseButton.setVisible(true);
      remoteDirBrowseButton
            .setToolTipText("Lets you select a PDS from which the remote file will be retrieved");

      // //////////////////////////////////
      // bottom composite
      // buttons
      // //////////////////////////////////

      Composite bottomComp = new Composite(container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginWidth = 10;
      bottomCompLayout.marginHeight = 10;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout(bottomCompLayout);

      // This is the Open button.

      final Button openButton = new Button(bottomComp, SWT.PUSH);
      openButton.setText("    &Open    ");
      openButton.setVisible(true);
      openButton.setEnabled(true);

      // Pressing Enter in the dialog triggers the Open handler.
      shell.setDefaultButton(openButton);

      // This is the cancel button.

      final Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText("   &Cancel   ");
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);

      // ///////////////////////////////////////////////
      // buttons layout data
      // ///////////////////////////////////////////////

      // top composite

      FormData topCompData = new FormData();
      topCompData.left = new FormAttachment(0);
      topCompData.right = new FormAttachment(100);
      topCompData.top = new FormAttachment(0);
      topComp.setLayoutData(topCompData);

      // box label

      FormData boxData = new FormData();
      boxData.left = new FormAttachment(0);
      boxData.right = new FormAttachment(100);
      boxData.top = new FormAttachment(0);
      box.setLayoutData(boxData);

      // horizontal separator

      FormData lineData = new FormData();
      lineData.left = new FormAttachment(0);
      lineData.right = new FormAttachment(100);
      // Attached to the bottom edge of topComp, so it always sits under the header.
      lineData.top = new FormAttachment(topComp);

      line.setLayoutData(lineData);

      // ///////////////////

      // filesystem radio button 1
      // local filesystem
      FormData button1Data = new FormData();
      button1Data.left = new FormAttachment(0, 10);
      button1Data.top = new FormAttachment(line, 15);
      radiobutton1.setLayoutData(button1Data);

      // filesystem group
      FormData fsgroupData = new FormData();
      fsgroupData.left = new FormAttachment(0, 10);
      fsgroupData.right = new FormAttachment(100, -10);
      fsgroupData.top = new FormAttachment(radiobutton1, 10);
      fsgroup.setLayoutData(fsgroupData);

      // combo
      FormData comboData = new FormData();
      comboData.left = new FormAttachment(0, 0);
      comboData.right = new FormAttachment(browseButton, 0);
      // Centered vertically on the browse button and stretched to its left edge, so the combo and
      // button line up in one row.
      comboData.top = new FormAttachment(browseButton, 0, SWT.CENTER);
      comboData.bottom = new FormAttachment(100, 0);
      comboDir.setLayoutData(comboData);

      // browse Button
      FormData browseButtonData = new FormData();
      browseButtonData.right = new FormAttachment(100, 0);
      browseButtonData.top = new FormAttachment(0);
      browseButtonData.bottom = new FormAttachment(100);
      browseButton.setLayoutData(browseButtonData);
      org.eclipse.swt.graphics.Rectangle temp2 = browseButton.getBounds();
      Guilog.out_println(new StringBuilder()
            .append("button bounds: ")
            .append(temp2)
            .toString());

      // //////////////////////////////////
      // remote files
      // ///////////////////////////////////

      // set first radio button 2
      // this sets up the mf drop down.

      FormData button2Data = new FormData();
      button2Data.left = new FormAttachment(0, 10);
      button2Data.top = new FormAttachment(fsgroup, 15);
      radiobutton2.setLayoutData(button2Data);

      // second filesystem group

      FormData mfgroupData = new FormData();
      mfgroupData.left = new FormAttachment(0, 10);
      mfgroupData.right = new FormAttachment(100, -10);
      mfgroupData.top = new FormAttachment(radiobutton2, 10);
      mfgroup.setLayoutData(mfgroupData);

      // combo second

      FormData PDSComboData = new FormData();
      PDSComboData.left = new FormAttachment(0);
      PDSComboData.top = new FormAttachment(0);
      PDSComboData.bottom = new FormAttachment(100);
      // Stops at the left edge of the remote browse button, mirroring the local row.
      PDSComboData.right = new FormAttachment(remoteDirBrowseButton, 0);
      PDSCombo.setLayoutData(PDSComboData);

      // browse second

      FormData remoteDirBrowseButtonData = new FormData();
      remoteDirBrowseButtonData.right = new FormAttachment(100, 0);
      remoteDirBrowseButtonData.top = new FormAttachment(0, 0);
      remoteDirBrowseButton.setLayoutData(remoteDirBrowseButtonData);

      // //////////////////////////////////
      // bottom composite
      // ///////////////////////////////////

      // bottom comp

      FormData bottomCompData = new FormData();
      bottomCompData.left = new FormAttachment(0, 0);
      // Fills the space from the bottom of the PDS group to the bottom of the dialog.
      bottomCompData.top = new FormAttachment(mfgroup);
      bottomCompData.right = new FormAttachment(100, 0);
      bottomCompData.bottom = new FormAttachment(100, 0);
      bottomComp.setLayoutData(bottomCompData);

      // cancel button
      FormData cancelButtonData = new FormData();
      cancelButtonData.top = new FormAttachment(0);
      cancelButtonData.bottom = new FormAttachment(100);
      cancelButtonData.right = new FormAttachment(100);
      cancelButton.setLayoutData(cancelButtonData);

      // open button
      FormData openButtonData = new FormData();
      // Placed directly left of Cancel, so both buttons are right-aligned.
      openButtonData.right = new FormAttachment(cancelButton);
      openButtonData.top = new FormAttachment(0);
      openButtonData.bottom = new FormAttachment(100);
      openButton.setLayoutData(openButtonData);

      // //////////////////////
      // size and fill the combo boxes
      // //////////////////////

      comboDir
            .setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      // Both combos hold 30 wide placeholder characters while the container's size is measured,
      // which widens the dialog enough for long paths.
      PDSCombo
            .setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

      // The size is measured with the placeholder text present and handed to setPrefSize before
      // the text is cleared on the next lines.
      Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);

      container.setPrefSize(cSize);

      comboDir.setText("");
      PDSCombo.setText("");

      // populate the drop down
      String[] historyArray;
      int size;

      // True only for local paths, which are loaded with the separator fix; PDS names are loaded
      // without it.
      boolean fix_separator = false;
      // In multi local mode, the single given directory replaces the history list.
      if (multi_open && multi_type.equals("local")) {
         String[] tary = { myMultiDir };
         historyArray = tary;

         comboDir.setItems(historyArray);
         comboDir.setText(historyArray[0]);
      }
      else {
         // The first history entry becomes the visible text; an empty history leaves the combo
         // blank.
         fix_separator = true;
         boolean trim = true;
         historyArray = historyManager.loadFileStringArray(shell,
               userHistory, trim, fix_separator);

         size = historyArray.length;
         if (size > 0) {
            comboDir.setItems(historyArray);
            comboDir.setText(historyArray[0]);
         }
         // The combo may show a percent-home path, while the tooltip shows its expanded form.
         comboDir.setToolTipText(Install.removePercentHome(comboDir
               .getText()));
      }

      // In multi remote mode, comboDir is also given the library name, and the same one-element
      // array then fills PDSCombo below.
      if (multi_open && multi_type.equals("remote")) {
         String[] tary = { myMultiDir };
         historyArray = tary;

         comboDir.setItems(historyArray);
         comboDir.setText(historyArray[0]);
      }
      else {
         // Outside multi remote mode, the PDS drop-down is filled from the PDS history file.
         fix_separator = false;
         boolean trim = true;
         historyArray = historyManager.loadFileStringArray(shell,
               mfHistory, trim, fix_separator);

      }

      // At this point historyArray is either the single multi-mode name or the PDS history, so
      // PDSCombo receives whichever was chosen above.
      size = historyArray.length;
      if (size > 0) {
         PDSCombo.setItems(historyArray);
         PDSCombo.setText(historyArray[0]);
      }
      // PDS names are always shown in upper case, even when typed or stored in lower case.
      PDSCombo.setText(PDSCombo.getText().toUpperCase());
      PDSCombo.setToolTipText(PDSCombo.getText());

      File activeDialogFile = new File(activeDialogHistory);
      fix_separator = false;
      boolean trim = true;

      // In multi mode the requested type replaces the stored dialog history, so the matching radio
      // button is preset.
      if (multi_open) {
         String[] tary = { multi_type };
         historyArray = tary;
      }
      else {
         historyArray = historyManager.loadFileStringArray(shell,
               activeDialogHistory, trim, fix_separator);
      }
      size = historyArray.length;
      if (size > 0) {
         // "local" selects local mode; any other first entry, such as "remote", selects remote
         // mode; an empty list keeps the defaults set when the widgets were created.
         if (historyArray[0].equals("local")) {
            radiobutton1.setEnabled(true);
            radiobutton1.setSelection(true);
            // In multi mode the other radio button and the browse buttons are disabled, so only
            // the supplied entry can be opened.
            radiobutton2.setEnabled(!multi_open);
            radiobutton2.setSelection(false);
            fsgroup.setEnabled(true);
            fsgroup.setVisible(true);
            mfgroup.setEnabled(false);
            mfgroup.setVisible(true);
            comboDir.setVisible(true);
            comboDir.setEnabled(true);
            browseButton.setVisible(true);
            browseButton.setEnabled(!multi_open);
            PDSCombo.setVisible(true);
            PDSCombo.setEnabled(false);
            remoteDirBrowseButton.setEnabled(false);

         }
         else {

            radiobutton1.setEnabled(!multi_open);
            radiobutton1.setSelection(false);

            radiobutton2.setEnabled(true);
            radiobutton2.setSelection(true);
            fsgroup.setEnabled(false);
            fsgroup.setVisible(true);
            mfgroup.setVisible(true);
            mfgroup.setEnabled(true);

            comboDir.setVisible(true);
            comboDir.setEnabled(false);
            browseButton.setVisible(true);
            browseButton.setEnabled(false);

            PDSCombo.setVisible(true);
            PDSCombo.setEnabled(true);
            remoteDirBrowseButton.setEnabled(!multi_open);

         }

      }

      // combo listeners

      comboDir.addSelectionListener(new SelectionAdapter() {
         // Only refreshes the tooltip; history is written after a successful open, not on
         // selection.
         @Override
         public void widgetSelected(SelectionEvent event) {
            // do not update history here

            comboDir.setToolTipText(Install
                  .removePercentHome(comboDir.getText()));
         }
      });

      // browse button listener

      browseButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {

            // The directory dialog starts in the project folder; its result is inserted at the top
            // of the drop-down and shown in percent-home form.
            DirectoryDialog dirdlg = new DirectoryDialog(shell,
                  SWT.OPEN);

            dirdlg.setFilterPath(new StringBuilder()
                  .append(Install.projectFolder)
                  .append(File.separator)
                  .toString());

            String directory = dirdlg.open();

            // A null result means the directory dialog was cancelled, and the combo is left as it
            // was.
            if (directory != null) {
               comboDir.add(directory, 0);
               comboDir
                     .setText(Install.setToPercentHome(directory));
               comboDir.setToolTipText(directory);
            }
         }
      });

      // directory combo key listener
      comboDir.addKeyListener(new KeyAdapter() {

         @Override
         public void keyPressed(KeyEvent e) {

         }

         @Override
         public void keyReleased(KeyEvent e) {

            // Keeps the tooltip in step with typed text, with the home prefix expanded.
            String directory = comboDir.getText();
            directory = Install.removePercentHome(directory);
            comboDir.setToolTipText(directory);
         }
      });

      // open button listener

      openButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent event) {

            // fix case...
            PDSCombo.setText(PDSCombo.getText().toUpperCase());
            PDSCombo.setToolTipText(PDSCombo.getText());

            String user_file = "";

            boolean btemp1 = radiobutton1.getSelection();

            boolean btemp2 = radiobutton2.getSelection();

            // The selected radio button decides which combo supplies the name.
            if (btemp1) {
               user_file = comboDir.getText();
            }
            else {
               user_file = PDSCombo.getText();
               user_file = user_file.toUpperCase();
            }

            // reset and run the disable job
            _disableJob.reset();
            // Disables the dialog before the job is started or queued, so a second click cannot
            // queue another job while one is pending.
            _disableJob.run();

            // declare local class for event handler call back
            class OpenButtonJob implements Runnable {
               /**
                * The job keeps a copy of the values read on the UI thread at click time, because
                * on the JobLoop path it runs on another thread.
                */
               private String user_file;
               private boolean btemp1;
               private boolean btemp2;
               private Combo PDSCombo;
               private String pdsComboTxt;

               public OpenButtonJob(String i_user_file, boolean i_btemp1,
                     boolean i_btemp2, Combo i_PDSCombo) {

                  this.user_file = i_user_file;
                  this.btemp1 = i_btemp1;
                  this.btemp2 = i_btemp2;
                  this.PDSCombo = i_PDSCombo;

                  pdsComboTxt = this.PDSCombo.getText();
               }

               @Override
               public void run() {
                  // The finally block re-enables the shell after every early return or exception,
                  // posting the enable job to the UI thread.
                  try {
                     doit();
                  } finally {
                     if (_disableJob.getDisabled()) {
                        _enableJob.reset();
                        MainGui.display.syncExec(_enableJob);
                     }
                  }
               }

               public void doit() {

                  Guilog.out_println("OpenButtonJob::run:: ENTER");
                  Guilog.out_println(new StringBuilder()
                        .append("OpenDialog - radio button1=")
                        .append(btemp1)
                        .append(" radio button2=")
                        .append(btemp2)
                        .toString());

                  if (btemp1) {

                     // An empty local name is refused with a message, and the dialog stays open.
                     if (user_file.length() == 0) {
                        TroubleWidget.open(
                              getParent(),
                              "OpenDialog: Directory name is required.");
                        Guilog.out_println("OpenButtonJob::run:: user_file.length()==0; EXIT");
                        return;
                     }

                     // The project work folder itself cannot be opened; the comparison ignores
                     // case and uses the expanded path.
                     if (Install.removePercentHome(user_file)
                           .equalsIgnoreCase(Install.projectFolder)) {
                        TroubleWidget.open(
                              getParent(),
                              "OpenDialog: Open of project work folder is not allowed.");
                        Guilog.out_println("OpenButtonJob::run:: project folder check failed; EXIT");
                        return;
                     }

                     if (!verifyOpenDir(user_file)) {
                        Guilog.out_println("OpenButtonJob::run:: verifyOpenDir failed; EXIT");
                        return;
                     }

                     // createInternal shows its own message on refusal and returns null, which
                     // keeps the dialog open for another try.
                     result = createInternal(shell, ftpDialog, btemp1,
                           btemp2, user_file);

                     if (result == null) {
                        Guilog.out_println("OpenButtonJob::run:: createInternal returned null; EXIT");
                        return;
                     }

                  }
                  else {

                     // An empty PDS name is refused before any wildcard handling.
                     if (user_file.length() == 0) {
                        TroubleWidget.open(getParent(),
                              "OpenDialog: PDS/PDSE name is required.");
                        return;
                     }

                     // user_file is either a dsname or a dsname with a trailing
                     // *

                     String temp_file = user_file.replace("*", "");

                     // A name without '*' is validated as a data set name of at most 44
                     // characters. A single trailing '*' opens the browser: "TSOUSER1.TEMP.*" is
                     // one character longer than its starless form and ends with '*'. "A*B" or
                     // "A.**" fail this test and get the wildcard error.
                     if (temp_file.length() == user_file.length()) {
                        ValDSName valDSName = new ValDSName();

                        boolean valid_demo = valDSName.validateName(shell,
                              user_file, 44);

                        if (!valid_demo) {

                           return;
                        }
                     }
                     else if (((temp_file.length() + 1) != user_file
                           .length())
                           || (!user_file.endsWith("*"))) {
                        TroubleWidget
                              .open(getParent(),
                                    "OpenDialog: invalid wild card in PDS name.\n\n"
                                          +
                                          "PDS name with wild card may end with '*' or '.*' only.\n\n"
                                          +
                                          "For example: TSOUSER1.TEMP.*");
                        return;
                     }
                     else {
                        // The browser lets the user pick a library matching the pattern; null
                        // means nothing was chosen, and the dialog stays open.
                        RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();

                        String selectedPDS = pdsBrowse.browse(shell,
                              PDSCombo, event, ftpDialog);

                        if (selectedPDS == null) {
                           return;
                        }
                        user_file = selectedPDS;
                     }

                     // Remote names also go through the '.' and '~' component check.
                     if (!verifyOpenDir(user_file)) {
                        return;
                     }

                     result = createInternal(shell, ftpDialog, btemp1,
                           btemp2, user_file);

                     if (result == null) {
                        return;
                     }
                  }

                  // use call back to close dialog
                  MainGui.display.syncExec(new Runnable() {
                     @Override
                     public void run() {
                        getDialogShell().close();
                     }
                  });
                  Guilog.out_println("OpenButtonJob::run:: EXIT");
               }
            }

            OpenButtonJob theJob = 
                  new OpenButtonJob(user_file, btemp1, btemp2, PDSCombo);

            // Without a current display the job goes to the JobLoop thread; on the UI thread it
            // runs inline inside this event handler.
            if (_currentDisplay == null) {
               _jobLoop.addJob(theJob);
            }
            else {
               theJob.run();
            }

         }
      });

      // Browsing only fills PDSCombo through RemotePdsBrowseDialog; the returned name is not used
      // here, and Open still has to be pressed.
      remoteDirBrowseButton.addSelectionListener(new SelectionAdapter() {

         @Override
         public void widgetSelected(SelectionEvent event) {

            // reset and run the disable job
            _disableJob.reset();
            _disableJob.run();

            PDSCombo.setText(PDSCombo.getText().toUpperCase());
            PDSCombo.setToolTipText(PDSCombo.getText());

            // declare local class for event handler call back
            class RemoteDirJob implements Runnable {
               @Override
               public void run() {
                  try {
                     doit();
                  } finally {
                     if (_disableJob.getDisabled()) {
                        _enableJob.reset();
                        MainGui.display.syncExec(_enableJob);
                     }

                  }
               }

               public void doit() {

                  RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();

                  // The selection is written into PDSCombo; result is left unchanged.
                  pdsBrowse.browse(shell, PDSCombo, event, ftpDialog);
               }
            }

            RemoteDirJob theJob = new RemoteDirJob();

            // Same queue-or-inline choice as the Open handler, based on whether open was called on
            // the UI thread.
            if (_currentDisplay == null) {
               Guilog.out_println("OpenDialog::remoteDirBrowseButton:: _currentDisplay==null");
               _jobLoop.addJob(theJob);
            }
            else {
               Guilog.out_println("OpenDialog::remoteDirBrowseButton:: _currentDisplay!=null");
               theJob.run();
            }
         }
      });

      // cancel button

      cancelButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {

            // A null result tells open that nothing was chosen; closing the shell ends the dialog
            // in both threading modes.
            result = null;
            shell.close();

         }
      });

      // radio button local listener and events

      radiobutton1.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {

            // Local mode enables only the directory row; the PDS row stays visible but disabled.
            fsgroup.setEnabled(true);
            fsgroup.setVisible(true);
            mfgroup.setEnabled(false);
            mfgroup.setVisible(true);
            comboDir.setVisible(true);
            comboDir.setEnabled(true);
            browseButton.setVisible(true);
            browseButton.setEnabled(true);
            openButton.setEnabled(true);
            openButton.setVisible(true);
            PDSCombo.setVisible(true);
            PDSCombo.setEnabled(false);
            remoteDirBrowseButton.setEnabled(false);

         }
      });

      // mainframe radio listener
      radiobutton2.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {

            // Remote mode mirrors the local listener: the PDS row is enabled and the directory row
            // disabled.
            fsgroup.setEnabled(false);
            fsgroup.setVisible(true);
            mfgroup.setVisible(true);
            mfgroup.setEnabled(true);
            comboDir.setVisible(true);
            comboDir.setEnabled(false);
            browseButton.setVisible(true);
            browseButton.setEnabled(false);
            openButton.setEnabled(true);
            openButton.setVisible(true);
            PDSCombo.setVisible(true);
            PDSCombo.setEnabled(true);
            remoteDirBrowseButton.setEnabled(true);

         }
      });
      // A final pack sizes the shell to the contents built above.
      shell.pack();

   }
   

   // ////////////////////////////////////////////////////////////////////
   // verify method
   // ////////////////////////////////////////////////////////////////////

   public boolean verifyOpenDir(String dir) {

      // Splits the path into its components; an empty component list passes the loop below.
      ArrayList<String> array = ParseEztString.parseWords(dir, File.separatorChar);

      String temp = "";

      // Paths under the JES folder are refused here, with a message pointing to the
      // multiple-directory open.
      if (dir.startsWith(Install.getJesFolderNew())) {
         String msg = new StringBuilder()
               .append("JES folders cannot be opened from this dialog.")
               .append(System.lineSeparator())
               .append("Use File->Open Multiple Directories")
               .toString();
         StatusWidget.open(getParent(), msg);
         return false;
      }

      for (int i = 0; i < array.size(); ++i) {
         temp = array.get(i);
         // Any component starting with '.' or '~' rejects the whole path, so "/home/u/.cache/x"
         // and "~/src" are both refused.
         if (temp.startsWith(".") || temp.startsWith("~")) {
            TroubleWidget.open(getParent(),
                  "Selected directory not allowed, try again.");
            return false;
         }
      }
      return true;

   }

   // //////////////////////////////////////////////////////////////
   // internal methods
   // //////////////////////////////////////////////////////////////

   private File createInternal(Shell pShell,
         ConnectDialogFTP i_ftpDialog, boolean local, boolean remote,
         String user_file) {

      // The private overload stores the connection dialog and always updates history.
      ftpDialog = i_ftpDialog;
      boolean updateHistory = true;

      return createInternal(pShell, local, remote,
            user_file, updateHistory);

   }

   /**
    * Validates the name against the open tree and then dispatches on local or remote; returns the
    * File for the new folder, or null after showing a message.
    */
   public File createInternal(Shell pShell,
         boolean local, boolean remote, String user_file,
         boolean updateHistory) {

      final String prefixStr = _classStr
            + "::createInternal:: ";

      Guilog.out_println(prefixStr + "ENTER");

      // The path is expanded from percent-home form before the tree comparison, because open
      // entries are compared by their full paths.
      user_file = Install.removePercentHome(user_file);

      // check user_file against the existing tree
      // do not allow the user to open a subfolder of a
      // folder which already appears in the tree

      TreePath userFilePath = new TreePath(
            user_file, File.separator);

      File result;

      // The tree checks run under the NodeFactory lock; creating and retrieving the folder happen
      // after the lock is released.
      synchronized (NodeFactory.getLockObj()) {
         Tree<TreeData> dataTree = 
               Install.mainFilesPanel.getDataTree();

         // A deleted main tree stops the open with an error message.
         if (dataTree.isDeleted()) {
            String msg = "The main file tree no longer exists.  This is a bug!";
            TroubleWidget.open(pShell,
                  "The main file tree no longer exists.  This is a bug!");
            return null;
         }

         // subFolderCheck shows its own message when the name overlaps an open folder.
         if (subFolderCheck(pShell, userFilePath)) {
            Guilog.out_println(prefixStr
                  + "userFilePath="
                  + userFilePath.toString() +
                  "  subFolderCheck returned true");
            return null;
         }

         // Starts from null so that a failed create below returns null.
         result = null;

      }

      try {
         // The case fix runs first, so the active-directory list and history store the spelling
         // found on disk.
         if (local) {
            user_file = adjustLocalCase(user_file);
            result = createInternalLocal(pShell, user_file, updateHistory);
         }
         else {
            user_file = adjustRemoteCase(user_file);
            // Passing true asks createInternalRemote to retrieve the PDS when its local folder
            // does not exist.
            result = createInternalRemote(pShell, user_file, true, updateHistory);
         }
      } finally {
         Guilog.out_println(prefixStr
               + "EXIT");

      }
      return result;
   }

   /**
    * Uses Install.tempDir as the base directory.
    */
   public static String determineTempDirName(Shell pShell, String fullPathStr)
         throws CancelException {

      return determineTempDirName(pShell, fullPathStr, Install.tempDir.getPath());

   }

   /**
    * Returns a temp path named after the last component of fullPathStr, adding "(n)" when the name
    * is taken. Returns null for a renamed JES path and throws CancelException if the user declines
    * the new name.
    */
   public static String determineTempDirName(Shell pShell, String fullPathStr,
         String tempDirBasePath)
         throws CancelException {

      final String prefixStr = "OpenDialog::determineTempDirName:: ";

      Guilog.out_println(prefixStr
            + "ENTER");
      Guilog.out_println(prefixStr
            + "fullPathStr="
            + fullPathStr);

      // note: the last token of fullPathStr is the dir name

      TreePath treePath = new TreePath(fullPathStr,
            File.separator);

      // A path with no components has no last name to reuse, so it is rejected outright.
      if (treePath.size() == 0) {
         throw new RuntimeException(
               prefixStr + "invalid fullPathStr; fullPathStr="
                     + fullPathStr);
      }

      FileSystem fileSys = FileSystems.getDefault();

      // Only the last component names the temp folder, so "/a/src" and "/b/src" compete for the
      // same temp name.
      String dirName = treePath.getLast();
      String fullTempDirPath
            = new StringBuilder()
                    .append(tempDirBasePath)
                    .append(File.separator)
                    .append(dirName)
                    .toString();

      boolean fileExists = true;
      int cnt = 0;
      // Tries the plain name first and then numbered names: with dirName "src" it tests base/src,
      // base/src(1), base/src(2) and so on, stopping at the first path that does not exist; cnt
      // counts the renames.
      while (fileExists) {
         try {
            Path tempDirPath = fileSys.getPath(fullTempDirPath);

            Guilog.out_println(prefixStr
                  + "testing tempDirPath: "
                  + tempDirPath
                  + "; cnt="
                  + cnt);

            if (Files.exists(tempDirPath)) {
               // generate new path name
               fullTempDirPath = new StringBuilder()
                     .append(tempDirBasePath)
                     .append(File.separator)
                     .append(dirName)
                     .append("(")
                     .append(Integer.toString(++cnt))
                     .append(")").toString();

            }
            else {
               fileExists = false;
            }
         } catch (SecurityException ex) {

            // The exception is logged and rethrown wrapped, so it leaves this method; the finally
            // block ends the loop state first.
            try {

               String msg = "SecurityException caught"
                     + System.lineSeparator()
                     + System.lineSeparator()
                     + ex.getMessage();

               Guilog.out_println(prefixStr
                     + msg
                     + System.lineSeparator()
                     + StackTrace.toString(ex));

               throw new SecurityException(msg, ex);

            } finally {

               Guilog.out_println(prefixStr
                     + "In SecurityException finally.");

               fullTempDirPath = null;
               fileExists = false;

            }
         }
      }

      // Reached with cnt above zero only when the plain name was taken, so a first-try name goes
      // back to the caller without a prompt.
      if ((fullTempDirPath != null) && (cnt > 0)) {

         TreePath tPath = new TreePath(
               fullTempDirPath, File.separator);

         // The renamed path is classified against the project folder; a JES type ends with null
         // and no prompt.
         TreePathType pathType = NodeFactory.createTreePathType(
               Install.projectFolder, 
               fullTempDirPath);

         Guilog.out_println(prefixStr
               + "fullTempDirPath: pathType="
               + pathType
               + " path="
               + fullTempDirPath
               + "\nPathType="
               + pathType);

         if (pathType.isJes) {
             return null;
         }                  

         String msg = new StringBuilder()
               .append("The node '")
               .append(dirName)
               .append("'")
               .append("\n\nalready exists in the mainshell tree.")
               .append(System.lineSeparator())
               .append("The following new name was selected to avoid duplicates: ")
               .append(tPath.getLast())
               .toString();

         Guilog.out_println(prefixStr
               + msg);
         // The user must accept the numbered name; declining throws CancelException, which
         // createInternalLocal turns into a null result.
         AcceptDialog acceptDialog = new AcceptDialog(MainGui.display, SWT.DIALOG_TRIM,
               "Confirmation Required",
               msg
                     + "\n\nWould you like to continue?");

         acceptDialog.open();
         if (!acceptDialog.hitYes()) {
            fullTempDirPath = null;
            throw new CancelException("The operation was canceled.");
         }

      }

      Guilog.out_println(prefixStr
            + "fullTempDirPath="
            + fullTempDirPath);

      Guilog.out_println(prefixStr
            + "EXIT");

      // The plain name when cnt is 0, or the accepted numbered name.
      return fullTempDirPath;
   }

   public void openWidgetSelected(SelectionEvent event,
         boolean btemp1, boolean btemp2, String user_file,
         Combo PDSCombo) {

   }

   /**
    * On Windows only, lists the directory that Install.inputPathDrop derives from user_file and
    * returns the entry whose full path equals user_file ignoring case. For example, "C:\work\SRC"
    * becomes "C:\work\src" when the listing holds that entry. Otherwise the input comes back
    * unchanged.
    */
   public String adjustLocalCase(String user_file) {

      if (Install.opSysInfo.getIsWindows()) {

         // check user_file against actual dir names via file list

         File tempDir = new File(
               Install.inputPathDrop(user_file));

         // listFiles gives null when the path is not a readable directory; the input is then
         // returned unchanged.
         File[] tempList = tempDir.listFiles();

         if (tempList != null) {

            for (int i = 0; i < tempList.length; ++i) {

               if (tempList[i].toString().equalsIgnoreCase(user_file)) {
                  user_file = tempList[i].toString();
                  return user_file;
               }
            }
            return user_file;
         }
      }
      return user_file;
   }

   /**
    * On Windows, replaces user_file with the spelling of the matching entry under the remote
    * folder, compared by Install.inputfileName ignoring case; with no match, or on other systems,
    * the input is returned unchanged.
    */
   public String adjustRemoteCase(String user_file) {

      if (Install.opSysInfo.getIsWindows()) {

         // check user_file against actual dir names via file list

         File[] tempList = Install.remoteDir.listFiles();

         if (tempList != null) {

            for (int i = 0; i < tempList.length; ++i) {

               // Each entry is reduced by Install.inputfileName before comparing, so user_file is
               // matched against that form and not the full path.
               String temp_file = Install.inputfileName(tempList[i].toString());
               if (temp_file.equalsIgnoreCase(user_file)) {
                  user_file = temp_file;
                  return user_file;
               }
            }
            return user_file;
         }
      }
      return user_file;

   }

   /**
    * Registers an existing local directory as open, with a temp directory, and updates history; a
    * folder directly inside the remote area is handed to createInternalRemote instead. Returns
    * null after any refusal.
    */
   public File createInternalLocal(Shell pShell,
         String user_file,
         boolean updateHistory) {

      final String prefixStr = _classStr
            + "::createInternalLocal:: ";

      Guilog.out_println(prefixStr + "ENTER");

      // user_file must be fully expanded
      // i.e. no percent chars

      File temp_file = new File(user_file);

      // A missing directory is refused with a message and is never created here.
      if (!temp_file.exists()) {
         Guilog.out_println("OpenDialog: Selected directory does not exist: "
               + user_file.toString());
         TroubleWidget.open(pShell,
               "OpenDialog: Selected directory does not exist: "
                     + user_file.toString());
         return null;
      }

      // exclude open of remote lib sub-sub folders
      // exclude open of other folders named like the RemoteLibs dir

      TreePathType projectPathType = NodeFactory
            .createTreePathType(user_file);

      // The list file that records this open; which one depends on where the path lies.
      File activeDir = null;
      boolean createRemoteLib = false;

      // Inside the remote area, a tree path of one component goes to the ordinary open-dirs list.
      // Two components are opened as a remote library. Any other length is refused as a nested
      // library folder.
      if (projectPathType.isRemote) {
         Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.isRemote");

         if (projectPathType.pathInTree.size() == 1) {
            Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.pathInTree.size() == 1");
            Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.pathInTree="
                  + projectPathType.pathInTree.toString());

            activeDir = new File(
                  Install.openDirsList);
         }
         else if (projectPathType.pathInTree.size() != 2) {
            String msg =
                  new StringBuilder()
                        .append("The current file is a sub-folder of a sub-folder of RemoteLibs")
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                        .append("Such folders cannot be directly opened by the user.")
                        .append("They are automatically included in the main file tree.")
                        .toString();
            TroubleWidget.open(pShell, msg);
            return null;

         }
         else {

            // a folder directly in RemoteLibs is opened as a remote
            // library via createInternalRemote

            Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.pathInTree.size() == 2");
            Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.pathInTree="
                  + projectPathType.pathInTree.toString());

            // Two-component paths are registered in the remote dir list through
            // createInternalRemote below.
            activeDir = new File(Install.getRemoteDirList());

            createRemoteLib = true;
         }
      }
      else if (projectPathType.isFileSys) {
         Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType.isFileSys");
         TreePath tempPath = new TreePath(
               user_file, File.separator);
         // Outside the remote area, a folder whose last component equals the remote folder's name
         // is refused.
         if (tempPath.getLast().equals(Install.remoteName)) {
            String msg =
                  new StringBuilder()
                        .append("The RemoteLibs folder is an application specific folder.")
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                        .append("No other folder by the same name may be opened into the tree.")
                        .toString();

            TroubleWidget.open(pShell, msg);
            return null;
         }
         // Ordinary file-system folders and project-folder paths are both registered in the
         // open-dirs list.
         activeDir = new File(
               Install.openDirsList);
      }
      else {
         Guilog.out_println("OpenDialog::createInternalLocal:: projectPathType is projectFolder");

         activeDir = new File(
               Install.openDirsList);

      }

      // The library folder already exists on disk, so retrievePds is false and no FTP transfer
      // happens.
      if (createRemoteLib) {
         return createInternalRemote(pShell,
               projectPathType.pathInTree.getLast(), false, updateHistory);
      }

      // A non-null pair means the directory is already in the active list.
      Pair<String, String> foundActiveFile = activeDirManager
            .verifyActiveDir2(pShell, activeDir,
                  user_file);

      if (foundActiveFile != null) {
         Guilog.out_println(prefixStr
               + " foundActiveFile.first=="
               + foundActiveFile.first);
         Guilog.out_println(prefixStr
               + "foundActiveFile.second=="
               + foundActiveFile.second);
         Guilog.out_println(prefixStr
               + "foundActiveFile == true; EXIT");

         // do not show message when called from FTP dialog

         if (!Install.getFtpOpenForVerify()) {
            String msg = new StringBuilder()
                  .append("The selected directory is already open.")
                  .append(System.lineSeparator())
                  .append(System.lineSeparator())
                  .append("Selected directory: ")
                  .append(user_file.toString())
                  .toString();
            StatusWidget.open(pShell, msg);
         }

         return null;

      }

      try {
         // A declined rename becomes a null temp dir, which ends the open below.
         TEMPdirExtended = determineTempDirName(pShell, user_file);
      } catch (CancelException ex) {
         TEMPdirExtended = null;
      }

      Guilog.out_println(prefixStr
            + "TEMPdirExtended="
            + TEMPdirExtended);
      // Null here covers both a declined rename and a JES path from determineTempDirName.
      if (TEMPdirExtended == null) {
         Guilog.out_println(prefixStr
               + "TEMPdirExtended==null; EXIT");
         return null;
      }

      File temp = new File(TEMPdirExtended);

      temp_modifier = 1;

      // The directory is registered with its temp path before history is written, so history only
      // records folders that are open.
      activeDirManager.updateActiveDir(pShell, activeDir,
            user_file, temp.toString());

      if (updateHistory) {
         // update history

         File historyFile = new File(userHistory);
         Guilog.out_println(prefixStr + "historyFile=" + historyFile);
         // The directory is stored in percent-home form, and "local" is written to the dialog
         // history that selects the radio button preset next time.
         historyManager.updateHistory(pShell, historyFile,
            Install.setToPercentHome(user_file), -1, true);

         File activeDialogFile = new File(activeDialogHistory);
         Guilog.out_println(prefixStr + "activeDialogFile=" + activeDialogFile);
         historyManager.updateHistory(pShell, 
               activeDialogFile, "local", 0, false);
      }

      remote_entry = false;
      // The result is the expanded path, which is also what the active list recorded.
      result = new File(user_file);

      Guilog.out_println(prefixStr + "EXIT");
      return result;
   }

   /**
    * Sets up a local folder for the PDS under the remote area, retrieving it over FTP when asked
    * and the folder is missing. The folder is then registered in the remote dir list, the PDS
    * history updated, and the folder returned; null after a refusal, cancel or failed transfer.
    */
   public File createInternalRemote(Shell pShell,
         String user_file,
         boolean retrievePds,
         boolean updateHistory) {

      final String prefixStr = _classStr
            + "::createInternalRemote:: ";

      Guilog.out_println(prefixStr + "ENTER");

      FtpRunnable ftpCommJob;
      FtpTransferSimple ftpSimple;
      String title;
      boolean success_flag;
      boolean enableStop;

      Guilog.out_println(prefixStr
            + "retrievePds=="
            + retrievePds);
      Guilog.out_println(prefixStr
            + "user_file="
            + user_file);
      // The quoted form is what the FTP job passes as the library name.
      WORKpdsLibrary
            = new StringBuilder()
                    .append("'")
                    .append(user_file).append("'")
                    .toString();

      Guilog.out_println(prefixStr
            + "+++++++++++++++ WORKpdsLibrary="
            + WORKpdsLibrary);

      // "remote" is recorded before the already-open check and the retrieve, so it stays recorded
      // even when those end the call with null.
      if (updateHistory) {
         File activeDialogFile = new File(activeDialogHistory);
         Guilog.out_println(prefixStr + "activeDialogFile=" + activeDialogFile);
         historyManager.updateHistory(pShell, 
               activeDialogFile, "remote", 0, false);
      }

      File remotePdsDir = new File(remoteFilesDir);
      // mkdir creates only the last level, so the parent of the remote folder must already exist.
      if (!remotePdsDir.exists()) {
         remotePdsDir.mkdir();
      }

      // For "USER.SRC" the folder is the remote files dir joined with "USER.SRC"; this path is
      // both the FTP target and the returned File.
      String fullPath = new StringBuilder()
            .append(remoteFilesDir)
            .append(File.separator)
            .append(user_file)
            .toString();
      WORKeztDirectory = fullPath;

      Guilog.out_println(prefixStr
            + "+++++++++++++++ WORKeztDirectory="
            + WORKeztDirectory);

      // creates a TreePath for the active file

      TreePathType projectPathType = NodeFactory
            .createTreePathType(fullPath);

      // A path without a tree position cannot yield a temp name, so the call ends with an
      // exception.
      if (projectPathType.pathInTree == null) {
         String msg = prefixStr
               + "projectPathType.pathInTree == null; This is a bug";

         throw new RuntimeException(msg);
      }

      // The temp path mirrors the folder's position in the tree, not a numbered name from
      // determineTempDirName.
      TEMPdirExtended
            = new StringBuilder()
                    .append(Install.tempDir.getPath())
                    .append(File.separator)
                    .append(projectPathType.pathInTree.toString())
                    .toString();

      Guilog.out_println(prefixStr
            + "+++++++++++++++ TEMPdirExtended="
            + TEMPdirExtended);

      String nodeName = Install.remoteName;

      TreeNode<TreeData> trNode = NodeFactory
            .findChildNode(Install.mainFilesPanel.getDataTree(), nodeName);

      // With no RemoteLibs node in the tree, the remote dir list is emptied by deleting it and
      // creating it again (a new work folder has none yet).
      if (trNode == null) {

         try {

            // Deleting and recreating the list file leaves it empty, so no earlier library entry
            // counts as already open.
            Path path0 = FileSystems
                  .getDefault()
                  .getPath(Install.getRemoteDirList());

            Files.deleteIfExists(path0);
            Files.createFile(path0);

         } catch (IOException ex) {
            String msg = "An I/O Error occurred."
                  + System.lineSeparator()
                  + System.lineSeparator()
                  + "Error message: "
                  + ex.getMessage();

            Guilog.out_println(prefixStr
                  + msg);
            // An I/O failure here is rethrown as an unchecked exception carrying the message.
            throw new RuntimeException(msg);
         }

      }

      File activeDir = new File(
            Install.getRemoteDirList());

      // The comparison uses the full local path of the library folder.
      Pair<String, String> foundActiveFile = activeDirManager
            .verifyActiveDir2(pShell, activeDir,
                  fullPath);

      if (foundActiveFile != null) {

         String msg =
               new StringBuilder()
                     .append("The selected PDS/PDSE library is already open.")
                     .append(System.lineSeparator())
                     .append(System.lineSeparator())
                     .append("Selected PDS/PDSE: ")
                     .append(fullPath.toString())
                     .toString();

         StatusWidget.open(pShell, msg);
         return null;

      }

      success_flag = true;
      // Callers from createInternalLocal pass false, because the folder exists already; with true,
      // an existing folder also skips the transfer.
      if (retrievePds) {

         // if the local directory already exists, the pds is not retrieved

         File localDir = new File(WORKeztDirectory);
         if (!localDir.exists()) {

            // declare runnable obj for calling ftp job
            ftpCommJob = new FtpRunnable() {

               @Override
               public void run(TransferDialog trDialog)
                     throws FtpException, IOException {

                  ClientFTP clientFTP
                        = Install.getFtpDialog().getClientFTP();

                  clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);

                  boolean successFlag = clientFTP.ftp_zos_getPDScreateDir(
                        OpenDialog.this.WORKpdsLibrary,
                        OpenDialog.this.WORKeztDirectory,
                        trDialog);

                  setFailed(!successFlag);

               }

            };

            title = Install.getDlgTitle("Receive Files from z/OS");

            enableStop = false;

            Guilog.out_println(prefixStr
                  + "instantiate FtpTransferSimple");
            // Shows a progress dialog around the job; autoClose and beep only affect that dialog.
            ftpSimple = new FtpTransferSimple(pShell,
                  SWT.DIALOG_TRIM, title,
                  false, ftpCommJob);

            ftpSimple.setAutoClose(true);
            ftpSimple.setUseBeep(true);
            ftpSimple.setUpdateInterval(1024);
            ftpSimple.setInitStatusMsg("Retrieving Library: " + WORKpdsLibrary);
            ftpSimple.setInitProgress("");

            ftpSimple.setFinishedMsg(
                  new StringBuilder()
                        .append("Transfer complete.")
                        .append(System.lineSeparator())
                        .append("Created local directory: ")
                        .append(fullPath)
                        .toString());

            ftpSimple.setFailedMsg("Cannot locate file."
                  + this.WORKpdsLibrary);

            // A cancel, an FTP error or a false result ends the call with null, before the library
            // is registered or added to history.
            try {
               success_flag = ftpSimple.run();
            } catch (CancelException ex) {
               return null;
            } catch (FtpException ex) {
               return null;
            }

            if (!success_flag) {
               return null;
            }

         }

      }

      // The library is registered only after a successful retrieve, or when none is needed.
      activeDirManager.updateActiveDir(pShell, activeDir,
            WORKeztDirectory, TEMPdirExtended);

      if (updateHistory) {

         File mfHistoryFile = new File(mfHistory);
         Guilog.out_println(prefixStr + "mfHistoryFile=" + mfHistoryFile);
         // The PDS history stores the bare name, without the quotes.
         historyManager.updateHistory(pShell,
            mfHistoryFile, user_file, -1, false);
      }

      Guilog.out_println(prefixStr
            + "+++++++++++++++ returned from ftp_zos_getPDScreateDir: success_flag="
            + success_flag);

      Guilog.out_println(prefixStr
            + "program source directory="
            + user_file);


      remote_entry = true;
      // The returned File names the local copy of the library, not the PDS itself.
      result = new File(WORKeztDirectory);

      Guilog.out_println(prefixStr + "EXIT");
      return result;

   }

   /**
    * Runs the full check, including the parent-folder test.
    */
   public static boolean subFolderCheck(Shell pShell,
         TreePath folderPath) {

      boolean multi_open = false;
      return subFolderCheck(pShell, folderPath, multi_open);

   }

   /**
    * Returns true and shows a message when folderPath equals, lies inside, or (unless i_multiOpen)
    * contains a folder already open at the tree's top level. For library nodes only the
    * equal-or-inside case is checked.
    */
   public static boolean subFolderCheck(Shell pShell,
         TreePath folderPath, boolean i_multiOpen) {

      Tree<TreeData> dataTree
         = Install.mainFilesPanel.getDataTree();

      TreePathCompare2 compX = new TreePathCompare2();
      ArrayList<TreeData> childList;
      TreeData remoteLibsData = null;
      List<String> headPath;
      TreePath elemPath;

      // Only top-level children are compared here; children of the remote-flagged node are checked
      // in the second loop.
      childList = NodeFactory.getChildList(dataTree);

      for (TreeData elem : childList) {

         // The remote-flagged node is skipped here, and its children are compared below.
         if (elem.getRemoteFlag()) {
            remoteLibsData = elem;
            continue;
         }

         elemPath = new TreePath(
               elem.getFullPath(), File.separator);

         Guilog.out_println("===== OpenDialog: a folderPath="
               + folderPath.toString());

         Guilog.out_println("===== OpenDialog: b elemenPath="
               + elemPath.toString());

         // does new file path start off any open file path
         // or does any open file path start off the new file path

         // folderPath is the new dir to open
         // elemPath is the dir currently open
         // if folderPath is longer than elemPath,
         // truncate folderPath before comparing

         if (folderPath.size() >= elemPath.size()) {

            // newPath is truncated
            headPath = folderPath.getSubNodes(elemPath.size());
            // The new path is cut to the open path's length: with /a/b open, /a/b/c gives [a, b],
            // which matches, so it is refused; an equal path such as /a/b also matches.
            if (compX.compare(headPath, elemPath) == 0) {
               String msg =
                     new StringBuilder()
                           .append("The selected folder is already a sub folder of an open folder.")
                           .append(System.lineSeparator())
                           .append("The folder will not be opened.")
                           .append(System.lineSeparator())
                           .append(System.lineSeparator())
                           .append("headPath=")
                           .append(headPath.toString())
                           .append("elemPath=")
                           .append(elemPath.toString())
                           .append(System.lineSeparator())
                           .append(System.lineSeparator())
                           .append("Selected folder: ")
                           .append(folderPath.toString())
                           .toString();
               TroubleWidget
                     .open(pShell, msg);
               return true;
            }

            // the folderPath is not truncated
         }
         else if (!i_multiOpen
               && compX.compare(elemPath.getSubNodes(folderPath.size()), folderPath) == 0) {

            // With /a/b open, a new /a shortens the open path to [a], which matches, so the parent
            // is refused; multi opens skip this test.
            String msg =
                  new StringBuilder()
                        .append("The selected folder is already a parent folder of an open folder.")
                        .append(System.lineSeparator())
                        .append("The folder will not be opened.")
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                        .append("Selected folder: ")
                        .append(folderPath.toString())
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                        .append("Opened subfolder: ")
                        .append(System.lineSeparator())
                        .append(System.lineSeparator())
                        .append(elemPath.toString())
                        .toString();
            TroubleWidget
                  .open(pShell, msg);

            return true;
         }

      }

      // check remote lib nodes against selected folder

      if (remoteLibsData != null) {

         // Each opened library is compared only in the equal-or-inside direction.
         childList = NodeFactory.getChildList(remoteLibsData);

         for (TreeData elem : childList) {

            elemPath = new TreePath(
                  elem.getFullPath(), File.separator);

            // folderPath is the new dir to open
            // elemPath is the dir currently open
            // if folderPath is longer than elemPath,
            // truncate folderPath before comparing

            if (folderPath.size() >= elemPath.size()) {

               // newPath is truncated
               headPath = folderPath.getSubNodes(elemPath.size());
               if (compX.compare(headPath, elemPath) == 0) {

                  String msg =
                        new StringBuilder()
                              .append("The selected folder is already a sub folder of an open folder.")
                              .append(System.lineSeparator())
                              .append("The folder will not be opened.")
                              .append(System.lineSeparator())
                              .append(System.lineSeparator())
                              .append("headPath=")
                              .append(headPath.toString())
                              .append("elemPath=")
                              .append(elemPath.toString())
                              .append(System.lineSeparator())
                              .append("Selected folder: ")
                              .append(folderPath.toString())
                              .toString();

                  TroubleWidget
                        .open(pShell, msg);
                  return true;
               }

            }

         }

      }
      // No overlap was found, so the caller may go on with the open.
      return false;
   }

}
