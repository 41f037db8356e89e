/*
 * Runs a modal SWT dialog that asks for a TSO user and a demo name, then builds a demo system by
 * copying five base template directories into new per-user directories. The Build handler disables
 * the dialog and makes sure global templates exist through the FTP dialog. It then validates both
 * names, stops if any target directory already exists, copies the templates, records history and
 * active-directory entries, refreshes and selects the new nodes in the main tree, and finally
 * rewrites the JCL. In that rewrite, each file's "// SET name=value" lines are paired with the
 * matching global SET lines and the local values are replaced with the global ones, then the
 * ".DEMO." qualifier is swapped for the chosen name. The fields srchp, searchAndReplace, pw and
 * changed_files are shared by every search-and-replace call, so those calls must run one after
 * another, never overlapping.
 */
package dialogues;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

import panels.MainshellFilesPanel;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import searchReplace.SearchAndReplaceFile;
import searchReplace.SearchAndReplaceParms;

import treeData.TreeData;

import validation.ValCobName;
import validation.ValDSName;

/******************************************************************************/

public class CreateDemoDialog extends DialogForThread {

   // Region: Class Variables
   private final static String _classStr = "CreateDemoDialog";

   /**
    * Holds the writer returned by openPwFile on the latest search-and-replace call; when that
    * writer is null the call returns 0 without touching any file.
    */
   private PrintWriter pw = null;
   /**
    * Directory that receives the per-target output file of each search-and-replace call, named
    * from the target path plus ".TXT".
    */
   private String tempBaseDir = Install.tempSearchReplace.toString();
   /**
    * Replaced by a new instance on every search-and-replace call; each call's finally block closes
    * its printer.
    */
   private SearchAndReplaceFile searchAndReplace = null;
   /**
    * One parameter object reused by both search-and-replace methods; each call overwrites every
    * field it sets, so values from an earlier call never carry over into those fields.
    */
   private SearchAndReplaceParms srchp = null;
   /**
    * Reset to 0 at the start of each search-and-replace call and returned as the count of files
    * with at least one changed line.
    */
   private int changed_files = 0;
   /**
    * Set true only by cancelSelected (the Cancel button) and reset to false each time the open job
    * runs; read through getCancel.
    */
   private boolean cancel = false;
   /**
    * Validates the demo name and reports its own error on the shell, which is why the Build
    * handler returns without a message of its own when it fails.
    */
   private ValDSName valDSName;
   private String message;
   /**
    * Supplies the FTP connection, profile name, TSO user id and the templates-created flag;
    * copyGlobalSymbols may open it to establish a connection.
    */
   private ConnectDialogFTP ftpDialog;

   /**
    * Must be non-null before Build is pressed, because the Build handler reads the data tree from
    * it; set either by the four-argument constructor or by open.
    */
   MainshellFilesPanel mainFilesPanel = null;
   /**
    * Used by the Build handler to add the new DCLGEN and MACROS directories to the macros history
    * file.
    */
   private HistoryFileManager historyManager = null;
   private final static String userHistory = Install.historyDir.toString() + File.separator + Install.userHistory;
   private final static String activeDialogHistory = Install.historyDir.toString() + File.separator + Install.activeDialogHistory;
   // End Region: Class Variables

   // Region: CreateDemoDialog instance
   public CreateDemoDialog(Shell parent, int style, ConnectDialogFTP i_ftpDialog) {
      // Leaves mainFilesPanel null; a caller using this constructor has to supply the panel
      // through open before Build can work.
      super(parent, style);

      ftpDialog = i_ftpDialog;

      setText("Create Demo System");
      historyManager = new HistoryFileManager();
      valDSName = new ValDSName();
      pw = null;
      searchAndReplace = null;
      srchp = new SearchAndReplaceParms();

   }

   /**
    * Same setup as the three-argument constructor, except the files panel is stored immediately.
    */
   public CreateDemoDialog(Shell parent, int style, ConnectDialogFTP i_ftpDialog, MainshellFilesPanel i_mainFilesPanel) {
      super(parent, style);

      ftpDialog = i_ftpDialog;

      setText("Create Demo System");
      historyManager = new HistoryFileManager();
      mainFilesPanel = i_mainFilesPanel;
      valDSName = new ValDSName();
      pw = null;
      searchAndReplace = null;
      srchp = new SearchAndReplaceParms();
   }

   public void setMessage(String message) {

      this.message = message;

   }

   public String getMessage() {

      return this.message;

   }

   /**
    * True only after Cancel was pressed since the most recent open job ran.
    */
   public boolean getCancel() {
      return cancel;
   }

   // End Region: CreateDemoDialog instance

   // Region: open(MainshellFilesPanel i_mainFilesPanel, String i_file, boolean i_replace)
   public void open(final MainshellFilesPanel i_mainFilesPanel, final String i_file, final boolean i_replace) {

      final String prefixStr = _classStr + "::open:: ";

      Guilog.out_println(prefixStr + "ENTER");
      Guilog.out_println(prefixStr + "currentDisplay==" + getCurrentDisplay());

      // The job is handed to DialogForThread.open, which decides on which thread it runs; it
      // builds the shell only while the parent shell is still alive.
      class OpenJob implements Runnable {
         public void run() {

            // Returning here creates no dialog shell at all, so getDialogShell keeps whatever it
            // held before.
            if (getParent().isDisposed() == true) {
               Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
               return;
            }

            // Clearing the flag here keeps a reused dialog object from reporting the cancel of an
            // earlier session.
            cancel = false;
            mainFilesPanel = i_mainFilesPanel;

            Display display = getParent().getDisplay();
            // APPLICATION_MODAL blocks input to the application's other windows while the dialog
            // is open.
            final Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

            // Must come before createContents, because the Build path calls getDialogShell in
            // copyGlobalSymbols and replaceToGlobalValues.
            setDialogShell(shell);
            shell.setText(getText());
            createContents(shell, display);
         }
      }

      OpenJob openJob = new OpenJob();
      super.open(openJob);

      Guilog.out_println(prefixStr + "EXIT");
   }

   // End Region: open(MainshellFilesPanel i_mainFilesPanel, String i_file, boolean i_replace)

   // Region: createContents(Shell shell, Display display)
   private void createContents(final Shell shell, Display display) {

      // ===============================
      // Shell
      // ===============================

      FillLayout shellLayout = new FillLayout();
      // FillLayout makes the single DialogArea child fill the whole shell.
      shell.setLayout(shellLayout);

      final DialogArea container = new DialogArea(shell, SWT.NULL);
      FormLayout form = new FormLayout();
      form.marginWidth = 10;
      form.marginHeight = 10;
      form.spacing = 10;

      container.setLayout(form);

      // The group holds the two label and text rows; bottomComp below it holds the help, Build and
      // Cancel buttons.
      final Group fsgroup = new Group(container, SWT.NULL);
      fsgroup.setVisible(true);
      fsgroup.setEnabled(true);
      FormLayout fsgroupFormLayout = new FormLayout();
      fsgroup.setLayout(fsgroupFormLayout);
      fsgroupFormLayout.marginHeight = 10;
      fsgroupFormLayout.marginWidth = 10;
      fsgroupFormLayout.spacing = 5;

      final Composite bottomComp = new Composite(container, SWT.NULL);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginHeight = 0;
      bottomCompLayout.marginWidth = 0;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout(bottomCompLayout);

      final Label label = new Label(fsgroup, SWT.NONE);
      label.setText("TSO User:      ");
      label.setVisible(true);
      label.setEnabled(true);

      // The 8-character limit for this box is applied only after the size measurement further
      // down.
      final Text txtBox = new Text(fsgroup, SWT.SINGLE | SWT.BORDER);
      txtBox.setVisible(true);
      txtBox.setEnabled(true);
      txtBox.setSelection(0);

      txtBox.setToolTipText(
         "Enter 1-8 characters TSO User Id to be used for this Demo:");

      // Nothing is checked while typing; both fields are validated only when Build runs.
      txtBox.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) {
         }
      });

      final Label label2 = new Label(fsgroup, SWT.NONE);
      label2.setText("Demo Name:");
      label2.setVisible(true);
      label2.setEnabled(true);

      final Text txtBox2 = new Text(fsgroup, SWT.SINGLE | SWT.BORDER);
      txtBox2.setVisible(true);
      txtBox2.setEnabled(true);
      // Limits input to 8 characters, the same maximum that validateName is given on Build.
      txtBox2.setTextLimit(8);
      txtBox2.setSelection(0);

      txtBox2.setToolTipText(
         "Enter 1-8 characters DEMO Folders middle qualifier.\n" +
            "\n" +
            "Example: 'DEMO' creates '&tsouser.DEMO.JCL', etc.\n" +
            "\n" +
            "You may change DEMO to a different name.\n" +
            "\n" +
            "The value you provide is used as the middle qualifier for the new DEMO folders.");
      // With the default "DEMO", the Build handler skips the qualifier replacement step entirely.
      txtBox2.setText("DEMO");

      txtBox2.addModifyListener(new ModifyListener() {
         public void modifyText(ModifyEvent e) {
         }
      });

      final Button questionButton = new Button(bottomComp, SWT.FLAT);
      questionButton.setText("");
      questionButton.setVisible(true);
      questionButton.setEnabled(true);

      // The image is an operating-system resource, so it is disposed through the button's dispose
      // listener rather than left to garbage collection.
      final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
      questionButton.setImage(qimage);
      questionButton.addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent e) {
            qimage.dispose();
         }
      });

      FormData questionButtonData = new FormData();
      questionButtonData.left = new FormAttachment(0, 0);
      questionButtonData.top = new FormAttachment(bottomComp, 0, SWT.CENTER);

      questionButton.setLayoutData(questionButtonData);

      questionButton.setToolTipText(
         "Click on button for help.");

      // Opens the help HTML with whatever program the platform associates with the file.
      questionButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent event) {
            String helpFile = Install.toolTipDocument + File.separator + "CreateNewDemo.html";
            Program.launch(helpFile);
         }
      });

      final Button createButton = new Button(bottomComp, SWT.PUSH);
      createButton.setText("    &Build    ");
      createButton.setEnabled(true);
      createButton.setVisible(true);
      createButton.setToolTipText(
         "Build - builds the demo system");

      // Pressing Enter in either text box triggers Build.
      shell.setDefaultButton(createButton);

      final Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText("   &Cancel   ");
      cancelButton.setToolTipText(
         "Cancel - exits the dialog without any action");
      cancelButton.setEnabled(true);
      cancelButton.setVisible(true);

      // Marks the dialog as cancelled and disposes it; no directories or files are created on this
      // path.
      cancelButton.addSelectionListener(new SelectionAdapter() {
         public void widgetSelected(SelectionEvent event) {
            cancelSelected();
            shell.dispose();
         }
      });

      // Fill Group
      FormData fsgroupData = new FormData();
      fsgroupData.left = new FormAttachment(0, 0);
      fsgroupData.right = new FormAttachment(100, 0);
      fsgroupData.top = new FormAttachment(0, 0);
      // Attaching the group's bottom to bottomComp makes the group stretch over all space above
      // the button row.
      fsgroupData.bottom = new FormAttachment(bottomComp, 0);
      fsgroup.setLayoutData(fsgroupData);

      // Bottom Composite
      FormData bottomCompData = new FormData();
      bottomCompData.left = new FormAttachment(0, 0);
      bottomCompData.right = new FormAttachment(100, 0);
      bottomCompData.bottom = new FormAttachment(100, 0);
      bottomComp.setLayoutData(bottomCompData);

      // label
      FormData labelData = new FormData();
      labelData.left = new FormAttachment(0, 0);
      labelData.top = new FormAttachment(0, 0);
      label.setLayoutData(labelData);

      // txtBox
      FormData txtBoxData = new FormData();
      // The text box starts at the label's right edge, so the label's trailing spaces set the
      // width of the label column.
      txtBoxData.left = new FormAttachment(label, 0);
      txtBoxData.right = new FormAttachment(100, 0);
      txtBox.setLayoutData(txtBoxData);

      FormData label2Data = new FormData();
      label2Data.left = new FormAttachment(0, 0);
      // Places the second row 10 pixels below the first label.
      label2Data.top = new FormAttachment(label, 10);
      label2.setLayoutData(label2Data);

      // txtBox2
      FormData txtBox2Data = new FormData();
      // Attaching to the first label rather than label2 lines both text boxes up in the same
      // column.
      txtBox2Data.left = new FormAttachment(label, 0);
      txtBox2Data.right = new FormAttachment(100, 0);
      txtBox2Data.top = new FormAttachment(label, 10);
      txtBox2.setLayoutData(txtBox2Data);

      FormData cancelButtonData = new FormData();
      cancelButtonData.bottom = new FormAttachment(100, 0);
      cancelButtonData.right = new FormAttachment(100, 0);
      cancelButton.setLayoutData(cancelButtonData);

      FormData createButtonData = new FormData();
      // Puts Build directly to the left of Cancel at the bottom right.
      createButtonData.right = new FormAttachment(cancelButton, 0);
      createButtonData.bottom = new FormAttachment(100, 0);
      createButton.setLayoutData(createButtonData);

      // A wide 20-character sample is in the box only while the preferred size is measured, giving
      // the dialog room for wide input; the box is then emptied and limited to 8 characters.
      txtBox.setText("WWWWWWWWWWWWWWWWWWWW");
      // The measured size is stored as the container's preferred size for later layout.
      Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      container.setPrefSize(cSize);
      txtBox.setText("");
      txtBox.setTextLimit(8);

      createButton.addSelectionListener(new SelectionAdapter() {

         public void widgetSelected(SelectionEvent event) {
            final String prefixStr = _classStr + "::widgetSelected(createButton):: ";

            // Disable dialog while processing
            getDisableJob().reset();
            getDisableJob().run();

            // The texts are read here on the UI thread into final copies because CreateJob may run
            // on another thread, where SWT widgets must not be accessed.
            final String sync_tso_user = txtBox.getText().toUpperCase();
            final String sync_demo_name = txtBox2.getText().toUpperCase();

            // Wraps doit so the dialog is re-enabled however doit ends, including early returns
            // after a validation message.
            class CreateJob implements Runnable {
               public void run() {
                  try {
                     doit();
                  } finally {
                     if (getDisableJob().getDisabled()) {
                        // Enable dialog
                        getEnableJob().reset();
                        // syncExec runs the enable job on the UI thread, which matters when
                        // CreateJob was queued on the job loop thread.
                        MainGui.display.syncExec(getEnableJob());
                     }
                  }
               }

               public void doit() {

                  // copy base templates to my zOS folder
                  String ftpError = copyGlobalSymbols();

                  if (ftpError != null) {
                     TroubleWidget.open(getDialogShell(), _classStr + ": " + ftpError);
                     return;
                  }

                  String tso_user = sync_tso_user;
                  // Trimmed and uppercased, so " user1 " becomes "USER1" before validation and
                  // before it is used in paths.
                  tso_user = tso_user.trim().toUpperCase();
                  // Checked with ValCobName against a maximum length of 8; failure shows a message
                  // and creates nothing.
                  boolean valid_name = ValCobName.validate(tso_user, 8);
                  if (valid_name == false) {
                     TroubleWidget.open(shell, _classStr + ": Invalid TSO User name.");
                     return;
                  }

                  String demo_name = sync_demo_name;
                  demo_name = demo_name.trim().toUpperCase();
                  boolean valid_demo = valDSName.validateName(shell, demo_name, 8);
                  if (valid_demo == false) {
                     return;
                  }
                  // check if demo_name already exists
                  File userDCLGEN = new File(Install.getDemoUserDCLGENlib(tso_user, demo_name));
                  File userJCL = new File(Install.getDemoUserJCLlib(tso_user, demo_name));
                  File userMACROS = new File(Install.getDemoUserMACORSlib(tso_user, demo_name));
                  File userPROCS = new File(Install.getDemoUserPROCSlib(tso_user, demo_name));
                  File userUTILITY = new File(Install.getDemoUserUTILITYlib(tso_user, demo_name));

                  if (userDCLGEN.exists()) {
                     TroubleWidget.open(shell, _classStr + ": Demo " + userDCLGEN.toString() + " exists, enter a new TSO User.");
                     return;
                  } else if (userJCL.exists()) {
                     TroubleWidget.open(shell, _classStr + ": Demo " + userJCL.toString() + " exists, enter a new TSO User.");
                     return;
                  } else if (userMACROS.exists()) {
                     TroubleWidget.open(shell, _classStr + ": Demo " + userMACROS.toString() + " exists, enter a new TSO User.");
                     return;
                  } else if (userPROCS.exists()) {
                     TroubleWidget.open(shell, _classStr + ": Demo " + userPROCS.toString() + " exists, enter a new TSO User.");
                     return;
                  } else if (userUTILITY.exists()) {
                     TroubleWidget.open(shell, _classStr + ": Demo " + userUTILITY.toString() + " exists, enter a new TSO User.");
                     return;
                  }

                  // base templates
                  File userBaseDCLGEN = new File(Install.getDemoBaseDCLGENlib());
                  File userBaseJCL = new File(Install.getDemoBaseJCLlib());
                  File userBaseMACROS = new File(Install.getDemoBaseMACORSlib());
                  File userBasePROCS = new File(Install.getDemoBasePROCSlib());
                  File userBaseUTILITY = new File(Install.getDemoBaseUTILITYlib());

                  // Each call is given a path one level below a target directory, with the target
                  // directories created before the copy below writes into them.
                  Install.createPath(new File(userDCLGEN.toString() + File.separator + "dummy"));
                  Install.createPath(new File(userJCL.toString() + File.separator + "dummy"));
                  Install.createPath(new File(userMACROS.toString() + File.separator + "dummy"));
                  Install.createPath(new File(userPROCS.toString() + File.separator + "dummy"));
                  Install.createPath(new File(userUTILITY.toString() + File.separator + "dummy"));

                  // Copies each base template tree into its matching new user directory.
                  FileService.recursiveCopyDirs(userBaseDCLGEN, userDCLGEN);
                  FileService.recursiveCopyDirs(userBaseJCL, userJCL);
                  FileService.recursiveCopyDirs(userBaseMACROS, userMACROS);
                  FileService.recursiveCopyDirs(userBasePROCS, userPROCS);
                  FileService.recursiveCopyDirs(userBaseUTILITY, userUTILITY);

                  mainFilesPanel.getTree();
                  final Tree<TreeData> dataTree = mainFilesPanel.getDataTree();
                  // The order here sets the order of active-directory updates and of the tree
                  // selection below.
                  ArrayList<File> fileList = new ArrayList<File>(5);
                  fileList.add(userDCLGEN);
                  fileList.add(userJCL);
                  fileList.add(userMACROS);
                  fileList.add(userPROCS);
                  fileList.add(userUTILITY);

                  // Add the new folders to the macros history
                  File macrosHistory = new File(Install.historyDir + File.separator + Install.macrosHistory);
                  // Only the DCLGEN and MACROS directories are added to the macros history, stored
                  // in the form that setToPercentHome produces.
                  historyManager.updateHistory(shell, macrosHistory, Install.setToPercentHome(userDCLGEN.toString()), -1, true);
                  historyManager.updateHistory(shell, macrosHistory, Install.setToPercentHome(userMACROS.toString()), -1, true);

                  // The active directory list and the main tree nodes are changed only while
                  // holding NodeFactory's lock, so other code that takes the same lock sees either
                  // none or all of these updates.
                  synchronized (NodeFactory.getLockObj()) {
                     // Update the active directory list
                     File activeDir = new File(Install.getRemoteDirList());
                     ActiveDirlistManager activeDirManager = new ActiveDirlistManager(shell, activeDir.getPath());

                     for (File elem : fileList) {
                        TreePath fullPath = new TreePath(elem.getPath());
                        // A non-null pair means the directory is already listed as open; it is
                        // reported and skipped while the remaining directories are still
                        // processed.
                        Pair<String, String> foundActiveFile = activeDirManager.verifyActiveDir2(shell, activeDir, elem.getPath());
                        if (foundActiveFile != null) {
                           TroubleWidget.open(shell,
                              "The selected file is already open." +
                                 System.lineSeparator() + System.lineSeparator() +
                                 "Selected file: " + fullPath.toString());
                           continue;
                        }

                        // The temp counterpart is tempDir, then the remote name, then the last
                        // element of the directory's path.
                        String tempFullPath = Install.tempDir.getPath() + File.separator + Install.remoteName +
                           File.separator + fullPath.getLast();

                        activeDirManager.updateActiveDir(shell, activeDir, fullPath.toString(), tempFullPath);
                     }

                     final ArrayList<TreeData> selectionList = new ArrayList<TreeData>(fileList.size());
                     TreeNode<TreeData> parentNode = null;
                     // When the tree has been deleted, selectionList stays empty and no selection
                     // is attempted.
                     if (dataTree.isDeleted() == false) {

                        // Expand and highlight the new nodes in the main Shell
                        parentNode = NodeFactory.findChildNode(dataTree, Install.remoteName);
                        if (parentNode != null) {
                           Guilog.out_println(prefixStr + "found node=" + parentNode.getData());

                           // Make sure all dirs are zero Time Stamp before refreshing
                           NodeFactory.setZeroTimeStampDirAll(parentNode);

                           RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_02");
                           refreshObj.open(shell);

                           // Add any new files created to the selection list
                           for (File elem : fileList) {
                              TreeNode<TreeData> foundNode = null;
                              // New directories are found by simple name directly under the remote
                              // node; any not found are logged and left out of the selection.
                              foundNode = NodeFactory.findChildNode(parentNode.getData(), elem.getName());
                              if (foundNode != null) {
                                 selectionList.add(foundNode.getData());
                              } else {
                                 Guilog.out_println(prefixStr + "Could not find child node name=" + elem.getName());
                              }
                           }
                        } else {
                           String msg = "The" + Install.remoteName + " node does not exist in the tree.";
                           Guilog.out_println(prefixStr + msg);
                        }
                     }

                     // parentNode is non-null here, because entries are added to selectionList
                     // only inside the branch where parentNode was found.
                     if (selectionList.isEmpty() == false) {
                        final TreeData treeDataX = parentNode.getData();
                        NodeFactory.setExpanded(treeDataX, true);
                        // TreeItems are widgets, so the selection is set on the UI thread;
                        // itemList keeps the same order as selectionList.
                        MainGui.display.syncExec(new Runnable() {
                           public void run() {
                              TreeItem[] itemList = new TreeItem[selectionList.size()];
                              int cnt = 0;
                              for (TreeData elem : selectionList) {
                                 itemList[cnt++] = elem.getTreeItem();
                              }
                              treeDataX.getTree().setSelection(itemList);
                           }
                        });

                     }

                  } // end synchronized

                  int file_count = 0;
                  int sum_count = 0;
                  // The rewrite steps run only when the user JCL path differs from the base JCL
                  // path, ignoring case, so the base templates are never rewritten in place.
                  if (userJCL.toString().equalsIgnoreCase(userBaseJCL.toString()) == false) {
                     // JCL
                     replaceToGlobalValues(userJCL);
                     replaceToGlobalValues(userPROCS);
                     replaceToGlobalValues(userUTILITY);

                     // For demo name "TEST", a line containing "USER1.DEMO.JCL" becomes
                     // "USER1.TEST.JCL"; the search includes the surrounding dots and ignores
                     // case.
                     if (!(demo_name.equalsIgnoreCase("DEMO"))) {
                        file_count = SearchAndReplaceFolder(shell, userJCL, "DEMO", demo_name);
                        sum_count += file_count;
                        file_count = SearchAndReplaceFolder(shell, userPROCS, "DEMO", demo_name);
                        sum_count += file_count;
                        file_count = SearchAndReplaceFolder(shell, userUTILITY, "DEMO", demo_name);
                        sum_count += file_count;

                     }
                  } // end; if(userJCL.toString().equalsIgnoreCase(userBaseJCL.toString()) == false){

                  // The closing message is shown through TroubleWidget on the dialog shell, before
                  // that shell is disposed below.
                  if (sum_count >= 0) {
                     TroubleWidget.open(shell,
                        _classStr + ":  Demo system was successfully created." +
                           "\n" +
                           "\n" +
                           "To use the DEMO system, the created directories must be sent to z/OS." +
                           "\n" +
                           "\n" +
                           "First, you need to tailor and submit 'JGENDEMO.jcl' to build PDS/PDSE libraries on z/OS." +
                           "\n" +
                           "\n" +
                           "Be careful, the job creates new PDS/PDSE libraries on z/OS. Make sure that duplicates do not exist." +
                           "\n" +
                           "\n" +
                           "To send DEMO directories to z/OS:" +
                           "\n" +
                           "      Ctrl -> left Mouse click on each directory node, then right Mouse click -> 'Update z/OS'." +
                           "\n" +
                           "\n" +
                           "or" +
                           "\n" +
                           "\n" +
                           "Select one directory at a time with:" +
                           "\n" +
                           "      Left Mouse click -> right Mouse click -> 'Update z/OS'." +
                           "\n" +
                           "\n" +
                           "For further steps, click on 'Help -> Help Contents' on the Menu Bar then select 'Demo_Readme.html'" +
                           "\n" +
                           "\n" +
                           "Click on 'OK' to continue");
                  }

                  // Disposal happens on the UI thread, and the isDisposed check avoids disposing a
                  // shell that is already gone.
                  MainGui.display.syncExec(new Runnable() {
                     public void run() {
                        if (shell.isDisposed() == false) {
                           shell.dispose();
                        }
                     }
                  });

               } // end doit()

            } // end create job

            // With a current display the job runs right here on the UI thread; otherwise it is
            // queued on the job loop and runs there.
            CreateJob theJob = new CreateJob();
            if (getCurrentDisplay() == null) {
               getJobLoop().addJob(theJob);
            } else {
               theJob.run();
            }

         }

      });

      shell.pack();

   }

   // End Region: createContents(Shell shell, Display display)

   // Region: SearchAndReplaceFolder(..)
   public int SearchAndReplaceFolder(Shell shell, File myFolder, String searchString, String replaceWith) {

      // Only the folder's direct entries are listed; files in subdirectories are not touched, and
      // an empty folder returns 0 before any output file is opened.
      File[] fileList = myFolder.listFiles();
      if (fileList.length == 0) {
         return 0;
      }

      // The output file name is derived from the folder path with ".TXT" appended, then reduced by
      // Install.inputfileName.
      File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(myFolder.toString() + ".TXT"));

      // Initialize parms
      srchp.searchPath = myFolder.toString();
      srchp.wildcard1 = "*.*";
      // Wrapping both strings in dots limits matches to a whole dot-delimited qualifier, so
      // ".DEMO." does not match inside "X.DEMOX.".
      srchp.searchString = "." + searchString + ".";
      srchp.hexSearch = false;
      srchp.hexSearch_id = "char";
      srchp.replaceString = "." + replaceWith + ".";
      srchp.hexReplace = false;
      srchp.hexReplace_id = "char";
      srchp.caseSensitive = false;

      // A new instance per call; the finally block closes its printer even when a replace throws.
      searchAndReplace = new SearchAndReplaceFile();

      try {
         pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
         if (pw == null) {
            return 0;
         }

         changed_files = 0;
         // Counts files, not lines: if three files are scanned and two have matches, the method
         // returns 2.
         for (int fileIndex = 0; fileIndex < fileList.length; fileIndex++) {
            if (fileList[fileIndex].isDirectory() == false) {
               int changed_lines = searchAndReplace.replace(shell, fileList[fileIndex], srchp);
               if (changed_lines != 0) {
                  changed_files += 1;
               }
            }
         }

      } finally {
         searchAndReplace.closePwPrinter();
      }

      return changed_files;

   }

   // End Region: SearchAndReplaceFolder(..)

   // Region: mySearchAndReplaceFile(..)
   public int mySearchAndReplaceFile(Shell shell, File myFile, String searchString, String replaceWith) {

      // Same flow as SearchAndReplaceFolder but for one file, so the result is 0 or 1.
      File tempBaseFile = new File(tempBaseDir + File.separator + Install.inputfileName(myFile.toString() + ".TXT"));

      // Initialize parms
      srchp.searchPath = myFile.toString();
      srchp.wildcard1 = "*.*";
      // The strings are used as given, without added dots; replaceToGlobalValues passes whole
      // "NAME=VALUE" texts, so the full assignment is replaced.
      srchp.searchString = searchString;
      srchp.hexSearch = false;
      srchp.hexSearch_id = "char";
      srchp.replaceString = replaceWith;
      srchp.hexReplace = false;
      srchp.hexReplace_id = "char";
      srchp.caseSensitive = false;

      searchAndReplace = new SearchAndReplaceFile();

      try {
         pw = searchAndReplace.openPwFile(tempBaseFile, srchp);
         if (pw == null) {
            return 0;
         }

         changed_files = 0;
         int changed_lines = searchAndReplace.replace(shell, myFile, srchp);
         if (changed_lines != 0) {
            changed_files += 1;
         }

      } finally {
         searchAndReplace.closePwPrinter();
      }

      return changed_files;

   }

   // End Region: mySearchAndReplaceFile(..)

   // Region: updateMainshellTree / addToMainshellTree

   public void updateMainshellTree(Shell shell, Tree<TreeData> dataTree, String i_new_dir) {

      // Derives from the directory path its last element, its parent path, a quoted library name
      // and a temp directory, and stores them in a new OpenDialog together with the FTP client.
      String new_directory = i_new_dir;
      Guilog.out_println(" ");
      Guilog.out_println("CreateDemoDialog:updateMainshellTree: nodePath=" + i_new_dir);

      String new_dirNode = Install.inputfileName(new_directory);

      File input_dirFile = new File(new_directory);

      String REMOTEpdsPath = Install.inputPathDrop(new_directory);
      Guilog.out_println("CreateDemoDialog:updateMainshellTree: REMOTEpdsPath=" + REMOTEpdsPath);

      OpenDialog openDialog = new OpenDialog(shell);
      openDialog.setResult(input_dirFile);

      String WORKeztDirectory = new_directory;
      openDialog.setWORKeztDirectory(WORKeztDirectory);
      Guilog.out_println("CreateDemoDialog:updateMainshellTree: WORKeztDirectory=" + WORKeztDirectory);

      // The parent name is wrapped in single quotes, the TSO convention for a fully qualified data
      // set name.
      String WORKpdsLibrary = "'" + Install.inputfileDir(new_directory) + "'";
      openDialog.setWORKpdsLibrary(WORKpdsLibrary);
      Guilog.out_println("CreateDemoDialog:updateMainshellTree: WORKpdsLibrary=" + WORKpdsLibrary);

      String TEMPdirExtended = Install.tempDir + File.separator + new_dirNode;
      openDialog.setTEMPdirExtended(TEMPdirExtended);
      Guilog.out_println("CreateDemoDialog:updateMainshellTree: TEMPdirExtended=" + TEMPdirExtended);

      openDialog.setClientFTP(ftpDialog.getClientFTP());
      openDialog.setConnectDialogFTP(ftpDialog);

      // Meaning that I am looking at the working remote directory
      openDialog.setRemoteFlag(true);

      Guilog.out_println("CreateDemoDialog:updateMainshellTree: recovering directory=" + input_dirFile.toString());

   } // end updateMainshellTree(Shell shell, Tree<TreeData> dataTree, String i_new_dir)

   // ---------------------------------------------------------------------------

   private void addToMainshellTree(Shell shell, Tree<TreeData> dataTree, MainshellFilesPanel i_mainFilesPanel, String i_new_dir) {

      // Stores the panel first so that later code reading mainFilesPanel sees the one passed in,
      // then delegates.
      mainFilesPanel = i_mainFilesPanel;
      updateMainshellTree(shell, dataTree, i_new_dir);
   } // end addToMainshellTree

   // End Region: updateMainshellTree / addToMainshellTree

   public void replaceToGlobalValues(File myDir) {

      // Get files in folder
      File[] files = myDir.listFiles();

      // Go through files in folder
      for (int fileIndex = 0; fileIndex < files.length; fileIndex++) {

         // Make sure not a directory
         if (files[fileIndex].isDirectory() == false) {

            // The list alternates local and global entries, for example ["TSOUSER=NAMEABCD",
            // "TSOUSER=USERXYZ"], so it always has an even length.
            ArrayList<String> pairs = pairWithGlobalJclSymbols(files[fileIndex].toString());
            // Steps by two so each pass handles one local/global pair.
            for (int pairIndex = 0; pairIndex < pairs.size(); pairIndex++, pairIndex++) {

               // Skip pairs whose local and global values already match
               if ((pairs.get(pairIndex).equals(pairs.get(pairIndex + 1))) == false) {

                  Guilog.out_println(" ");
                  Guilog.out_println("CreateDemoDialog:replaceToGlobalSymbols array(j2): " + pairs.get(pairIndex) + " array(j2+1): " + pairs.get(pairIndex + 1));
                  // Each differing pair triggers a separate full pass over the file, so a file
                  // with three differing symbols is rewritten three times.
                  mySearchAndReplaceFile(getDialogShell(), files[fileIndex], pairs.get(pairIndex), pairs.get(pairIndex + 1));

               }
            }
         }
      }

   } // end replaceToGlobalValues(File myDir)

   // ---------------------------------------------------------------------------

   public ArrayList<String> pairWithGlobalJclSymbols(String jclFile) {

      // A local instance is used here; the field of the same name is not touched by this method.
      HistoryFileManager historyManager = new HistoryFileManager();

      // Global symbols file
      String globalTemplatesFolder = Install.getTemplateForMyzOS(ftpDialog.getProfile_name());
      // The global symbols file path comes from the FTP profile name, so this needs ftpDialog to
      // have a profile.
      File globalSymfile = new File(globalTemplatesFolder);

      // Loads every line of the global symbols file as a string array.
      String[] globalItems = historyManager.loadFileStringArray(null, globalSymfile.toString(), true, false);

      ArrayList<String> globalSymbols = new ArrayList<String>(0);
      for (int i = 0; i < globalItems.length; i++) {
         String text = globalItems[i];
         text = text.trim();

         // Global lines are trimmed before the check, while JCL lines below are not, so an
         // indented SET line counts only in the global file.
         if (text.startsWith("// ") == true) {
            ArrayList<String> fields = ParseEztString.parseWordsNoParens(text, ' ');

            if (fields.size() > 2) {
               if (fields.get(0).equals("//")) {

                  if (fields.get(1).equals("SET")) {
                     // For "// SET TSOUSER=USERXYZ" the third word "TSOUSER=USERXYZ" is kept
                     // whole.
                     text = fields.get(2);

                     globalSymbols.add(fields.get(2));
                  } // SET check
               } // // check
            } // Size( >2)
         } // text.startsWith("// ") == true
      } // end globalItems

      // JCL directory file
      String[] jclItems = historyManager.loadFileStringArray(null, jclFile, true, false);

      ArrayList<String> localSymbols = new ArrayList<String>(0);
      ArrayList<String> symbols = new ArrayList<String>(0);
      for (int i = 0; i < jclItems.length; i++) {
         String text = jclItems[i];

         if (text.startsWith("// ") == true) {
            ArrayList<String> fields = ParseEztString.parseWordsNoParens(text, ' ');

            if (fields.size() > 2) {
               if (fields.get(0).equals("//")) {

                  if (fields.get(1).equals("SET")) {
                     text = fields.get(2);
                     // The local assignment must split into exactly two parts on '='; anything
                     // else, such as a missing value, is skipped.
                     ArrayList<String> nameParts = ParseEztString.parseWordsNoParens(text, '=');
                     if (nameParts.size() != 2) {
                        continue;
                     }
                     // Keeping the "=" in the prefix stops "TSOUSER" from matching a global
                     // "TSOUSER2=..." in the startsWith test below.
                     symbols.add(nameParts.get(0) + "=");
                     localSymbols.add(fields.get(2));
                  }

               } // end // check
            } // end Size(>2)
         } // end if(text.startsWith("// ") == true){

      } // end jclItems

      // *******************************************************************************
      // globalSymbols = source (ex: 'TSOUSER=USERXYZ')
      // localSymbols = goal (ex: 'TSOUSER=NAMEABCD')
      // goal: search & replace 'NAMEABCD' with 'USERXYZ' in the jcl file
      // *******************************************************************************

      ArrayList<String> returnArray = new ArrayList<String>(0);
      int pairCount = 0;
      // For each global symbol, the first local symbol whose name prefix matches is paired with
      // it, and setting i to the size ends the inner loop; globals with no local match add
      // nothing.
      for (int j = 0; j < globalSymbols.size(); j++) {

         for (int i = 0; i < symbols.size(); i++) {

            if (globalSymbols.get(j).startsWith(symbols.get(i)) == true) {
               returnArray.add(localSymbols.get(i));
               returnArray.add(globalSymbols.get(j));
               i = symbols.size();
            }
         }
      }

      return returnArray;

   }// end pairWithGlobalJclSymbols(String jclFile)

   public String copyGlobalSymbols() {

      // Opens the FTP dialog when there is no connection; it may still be unconnected afterwards,
      // which is checked below.
      if (ftpDialog.getConnection().isFtpConnected() == false) {
         // Make sure that a connection exists
         ftpDialog.open(getDialogShell(), true);
      }

      // Once templates have been created, this returns success without checking the connection
      // again.
      if (ftpDialog.getTemplateCreated() == true) {

         // Templates already created
         return null;

      }

      // Template Symbols not yet created, make sure the ftp connection was established.
      if (ftpDialog.getConnection().isFtpConnected() == false) {
         // Returned as an error text, which the Build handler shows before stopping.
         return "Cannot establish FTP connection";

      }

      String zOsName = ftpDialog.getProfile_name();
      String fullUserName = ftpDialog.getProfile_name() + "_" + ftpDialog.getTso_user_id();

      // The caller treats a null result from setGlobalTemplates as success and anything else as an
      // error message.
      return Install.setGlobalTemplates(zOsName);

   } // end copyGlobalSymbols()

   // ---------------------------------------------------------------------------
   // ---------------------------------------------------------------------------

   public WrapObj wrapLine(String input, int lineLength) {

      // Returns the text and its line count; for example 25 characters at length 10 give remainder
      // 5 and quotient 2, so 3 lines and 2 separators.
      int strLen = input.length();

      // short enough, no wrapping needed
      if (strLen <= lineLength) {
         // Text no longer than the line length is returned unchanged as one line.
         return new WrapObj(input, 1);
      }

      int remainder;
      int quotient;
      int lineCnt = 0;

      remainder = strLen % lineLength;
      quotient = strLen / lineLength;
      if (remainder == 0) {
         lineCnt = quotient;
      } else if (remainder != 0) {
         lineCnt = quotient + 1;
      }

      // Asks for one separator fewer than the line count, since separators go between lines.
      return new WrapObj(addNewLineChars(input, lineLength, lineCnt - 1), lineCnt);
   }

   // ---------------------------------------------------------------------------

   private String addNewLineChars(String input, int lineLength, int newLineCount) {
      int strLen = input.length();
      Guilog.out_println("string length = " + strLen);

      // The capacity is only a starting size; a two-character separator makes the buffer grow past
      // it.
      int bufferCapacity = strLen + newLineCount;
      Guilog.out_println("buffer capacity: " + bufferCapacity);
      Guilog.out_println("number of new line characters to be inserted: " + newLineCount);

      StringBuffer buffer = new StringBuffer(bufferCapacity);

      int counter = newLineCount;
      // A separator is inserted before each index that is a nonzero multiple of lineLength; with
      // length 10 and 25 characters this happens at indexes 10 and 20, and counter drops from 2 to
      // 0.
      for (int i = 0; i < strLen && counter >= 0; i++) {
         Guilog.out_println("i: " + i);
         Guilog.out_println("counter: " + counter);

         if (i != 0 && i % lineLength == 0) {
            buffer.append(System.getProperty("line.separator"));
            buffer.append(input.charAt(i));
            counter--;
            Guilog.out_println(buffer);
            Guilog.out_println("counter: " + counter);
         } else {
            buffer.append(input.charAt(i));
            Guilog.out_println(buffer);
         }
      }
      return buffer.toString();
   }

   // ---------------------------------------------------------------------------

   private class WrapObj {

      /**
       * retString holds the wrapped text and value the number of lines it spans.
       */
      private String retString;
      private int value;

      private WrapObj(String text, int count) {
         retString = text;
         value = count;
      }

      /**
       * Formats as "{text,count}", e.g. "{abc,1}".
       */
      public String toString() {
         return "{" + retString + "," + value + "}";
      }
   }

   // ---------------------------------------------------------------------------

   public void cancelSelected() {
      // Only sets the flag; the Cancel listener disposes the shell itself after this call.
      cancel = true;
   }

   // ---------------------------------------------------------------------------
   // End Class
   // ---------------------------------------------------------------------------
}

/******************************************************************************/
// End Class: CreateDemoDialog
/******************************************************************************/
