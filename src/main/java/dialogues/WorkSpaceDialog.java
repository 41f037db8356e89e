/*
 * Shows a dialog where the user picks a work folder from a history combo or a directory browser,
 * turns the typed text into a "%home%"-based path, checks it, and hands the chosen folder name
 * back from open. open builds the shell inside a Runnable given to the parent class's open, and
 * createContents lays out the widgets and wires listeners that share the combo, the restart
 * checkbox and the history manager. The Open button rewrites the combo text, rejects folders
 * nested under an existing work folder, disables the dialog and then runs the validation job
 * either directly or through the job loop. A successful job rewrites the restart-editors flag file
 * in the chosen folder, sets Install.restartEditors and disposes the shell, while Cancel clears
 * workDirName.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

import miraTro.Guilog;
import miraTro.OpSysInfo;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;
import run.VerifyWorkFolderCredentials;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFolderName;

public class WorkSpaceDialog extends DialogForThread {

   private static final String _classStr = "WorkSpaceDialog";
   /**
    * Path of the history file: home directory, separator, then Install.workSpaceHistory. It is
    * static, so every instance reads and rewrites the same file.
    */
   private static final String workSpaceHistory = (new StringBuilder(String.valueOf( Install.homeDir.toString() ))).append(File.separator).append( Install.workSpaceHistory ).toString();
   private String  file_ext;
   /**
    * Holds the chosen folder path. It stays null until the Open job sets it, cancelSelected puts
    * it back to null, and open returns it.
    */
   private String  workDirName = null;
   private String  message;
   /**
    * Copied from open's i_action inside OpenJob and used as the Open button's label, so it must be
    * set before createContents runs.
    */
   private String  action;
   /**
    * A new manager is made on each open, before createContents, which uses it at once to seed and
    * load the history.
    */
   private HistoryFileManager historyManager;

   public WorkSpaceDialog(Shell parent, int style, String title) {
      super(parent, style);
      setText(title);
   }

   public void setMessage(String message) {
      this.message = message;
   }

   public String getMessage() {
      return message;
   }

   public String getWorkDirName() {
      return workDirName;
   }

   public String getFileExt() {
      return this.file_ext;
   }

   /**
    * Builds the dialog through OpenJob, handed to the parent class's open, and then reads
    * workDirName. The result is whatever workDirName holds when super.open returns, and null if no
    * dialog shell is set.
    */
   public String open(String i_file, String i_action) {

      String prefixStr = "WorkSpaceDialog::open:: ";


      Guilog.out_println( "WorkSpaceDialog::open:: ENTER");


      // Creates the shell and its contents. Assigning action and historyManager before
      // createContents matters, because the button label and the history loading both read them.
      class OpenJob  implements Runnable {
         public void run() {
            // With a disposed parent no shell is built, so nothing is shown.
            if ( getParent().isDisposed() ) {
               Guilog.out_println( "WorkSpaceDialog::open:: getParent().isDisposed() == true; EXIT");
               return;
            }
            Display display = getParent().getDisplay();
            Shell shell = new Shell(getParent(), getStyle());
            setDialogShell(shell);
            ImageResource image =
                  new ImageResource(display, ((new StringBuilder(String.valueOf(Install.imagesDir.getPath()))).append(File.separator).append("logo_mini_icon_64.bmp").toString()));
            shell.setImage(image.getResource());
            // The listener ties the icon's lifetime to the shell, so the image resource is
            // released when the shell is disposed.
            shell.addDisposeListener(new ImageDisposeListener(image));
            shell.setText(getText());
            action = i_action;
            historyManager = new HistoryFileManager();
            createContents(shell, display);
         }
      }
      OpenJob openJob = new OpenJob();
      // The result below is read only after this call returns.
      super.open(openJob);
      String rval = null;
      if ( null != getDialogShell() ) {
         rval = getWorkDirName();
      }
      Guilog.out_println( "WorkSpaceDialog::open:: EXIT");
      return rval;
   }

   /**
    * Lays out a help button, label, combo and Browse button in a group, with Manage, Restart, Open
    * and Cancel in a bottom row. It loads the history into the combo and attaches the listeners
    * that act on the shared widgets.
    */
   private void createContents(final Shell shell, Display display) {
      FillLayout shellLayout = new FillLayout();
      shell.setLayout(shellLayout);

      DialogArea container = new DialogArea(shell, SWT.NONE);
      FormLayout form = new FormLayout();
      form.marginHeight = 10;
      form.marginWidth = 10;
      form.spacing = 10;
      container.setLayout(form);

      Group wdgroup = new Group(container, SWT.NONE);
      wdgroup.setVisible(true);
      wdgroup.setEnabled(true);
      FormLayout wdgroupFormLayout = new FormLayout();
      wdgroupFormLayout.marginHeight = 15;
      wdgroupFormLayout.marginWidth = 10;
      wdgroupFormLayout.spacing = 5;
      wdgroup.setLayout(wdgroupFormLayout);

      Composite bottomComp = new Composite(container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginHeight = 0;
      bottomCompLayout.marginWidth = 0;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout(bottomCompLayout);

      // Create the widgets
      Button questionButton = new Button(wdgroup, SWT.FLAT);
      questionButton.setText("");
      questionButton.setVisible(true);
      questionButton.setEnabled(true);
      ImageResource qimage = new ImageResource(display, ((new StringBuilder(String.valueOf(Install.imagesDir.getPath()))).append(File.separator).append("HelpIcon.png").toString()));
      questionButton.setImage(qimage.getResource());
      questionButton.addDisposeListener(new ImageDisposeListener(qimage));


      Label workLabel = new Label(wdgroup, SWT.NONE);
      workLabel.setText("Work Directory:");
      workLabel.setVisible(true);
      workLabel.setEnabled(true);

      Combo workCombo = new Combo(wdgroup, SWT.DROP_DOWN);
      workCombo.setVisible(true);
      workCombo.setEnabled(true);
      Button browseButton = new Button(wdgroup, SWT.PUSH);
      browseButton.setText("  Browse...   ");
      browseButton.setVisible(true);
      browseButton.setEnabled(true);

      Button openButton = new Button(bottomComp, SWT.PUSH);
      // The label is built from the trimmed action with a leading ampersand as mnemonic. For
      // example, an action of "Open " gives " &Open ", so Alt+O triggers it.
      openButton.setText((new StringBuilder(" &")).append(action.trim()).append(" ").toString());
      openButton.setVisible(true);
      openButton.setEnabled(true);
      shell.setDefaultButton(openButton);
      openButton.setToolTipText("Open the selected Work Folder");

      Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText("   &Cancel   ");
      cancelButton.setVisible(true);
      cancelButton.setEnabled(true);
      cancelButton.setToolTipText("Exit this dialog without any action");

      Button manageButton = new Button(bottomComp, SWT.PUSH);
      manageButton.setText("   &Manage   ");
      manageButton.setVisible(true);
      manageButton.setEnabled(true);
      manageButton.setToolTipText("Manage Work Folders History");

      Button restartButton = new Button(bottomComp, SWT.CHECK);
      restartButton.setText("&Restart Editors");
      restartButton.setVisible(true);
      restartButton.setEnabled(true);
      restartButton.setToolTipText("Restart Editor Screens");

      // Create the form data and attach them
      FormData wdgroupData = new FormData();
      wdgroupData.left = new FormAttachment(0, 0); // pos percent,offset pixels
      wdgroupData.right = new FormAttachment(100, 0);
      wdgroupData.top = new FormAttachment(0, 0);
      // The group's bottom is attached to the bottom row, so the group takes all the height above
      // the buttons.
      wdgroupData.bottom = new FormAttachment(bottomComp, 0);
      wdgroup.setLayoutData(wdgroupData);

      FormData bottomCompData = new FormData();
      bottomCompData.left = new FormAttachment(0, 0); // pos percent,offset pixels
      bottomCompData.right = new FormAttachment(100, 0);
      bottomCompData.bottom = new FormAttachment(100, 0);
      bottomComp.setLayoutData(bottomCompData);

      FormData workLabelData = new FormData();
      workLabelData.left = new FormAttachment(0, 0); // pos percent,offset
                                                     // pixels
      workLabelData.top = new FormAttachment(browseButton, 0, SWT.CENTER); // align label with browseButton
      workLabel.setLayoutData(workLabelData);

      FormData workComboData = new FormData();
      workComboData.left = new FormAttachment(workLabel, 0);
      // The combo stretches between the label and the Browse button, so it takes the spare width
      // of the row.
      workComboData.right = new FormAttachment(browseButton, 0);
      workComboData.top = new FormAttachment(browseButton, 0, SWT.CENTER);
      workCombo.setLayoutData(workComboData);

      FormData browseButtonData = new FormData();
      browseButtonData.right = new FormAttachment(100, 0);
      // Browse sits at the right, just below the help button, and the label and combo align to its
      // centre line.
      browseButtonData.top = new FormAttachment(questionButton, 0);
      browseButton.setLayoutData(browseButtonData);

      FormData questionButtonData = new FormData();
      questionButtonData.left = new FormAttachment(0, 0);
      questionButtonData.top = new FormAttachment(0, 0);
      questionButton.setLayoutData(questionButtonData);
      questionButton.setToolTipText("Click on button for help.");

      FormData cancelButtonData = new FormData();
      cancelButtonData.bottom = new FormAttachment(100, 0);
      cancelButtonData.right = new FormAttachment(100, 0);
      cancelButton.setLayoutData(cancelButtonData);

      FormData openButtonData = new FormData();
      // Open is placed directly left of Cancel in the bottom-right corner.
      openButtonData.right = new FormAttachment(cancelButton, 0);
      openButtonData.bottom = new FormAttachment(100, 0);
      openButton.setLayoutData(openButtonData);

      FormData manageButtonData = new FormData();
      manageButtonData.left = new FormAttachment(0, 0);
      manageButtonData.bottom = new FormAttachment(100, 0);
      manageButton.setLayoutData(manageButtonData);

      FormData restartButtonData = new FormData();
      // The restart checkbox sits 10 pixels right of Manage.
      restartButtonData.left = new FormAttachment(manageButton, 10);
      restartButtonData.bottom = new FormAttachment(100, 0);
      restartButton.setLayoutData(restartButtonData);

      // Set to very wide size so compute size will get
      // the preferred (largest) size
      workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      // SWT.DEFAULT for both dimensions, and true flushes cached sizes so the placeholder
      // width is measured.
      Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      // Stores the size measured with the wide placeholder as the container's preferred size, so
      // later text changes in the combo do not shrink the dialog.
      container.setPrefSize(cSize);

      // Now load the work combo, no tricks for widths wanted now
      workCombo.setText("");
      File workHistory = new File(workSpaceHistory);
      // On first use the history file is created and seeded through updateHistory with "%home%", a
      // separator and WorkFolder, so the combo has a default entry.
      if ( !workHistory.exists() ) {
         Install.createFile(workHistory);
         historyManager.updateHistory(shell, workHistory, "%home%" + File.separator + "WorkFolder", 0, true);
      }
      boolean fix_separator = true;
      boolean trim = true;
      // Entries are loaded trimmed and with their separators fixed. The first entry becomes the
      // combo text, and an empty history leaves the combo blank.
      String[] historyArray = historyManager.loadFileStringArray(shell, workSpaceHistory, trim, fix_separator);
      int size = historyArray.length;
      if ( size > 0 ) {
         workCombo.setItems(historyArray);
         workCombo.setText(historyArray[0]);
      }

      // The tooltip shows the text after Install.removePercentHome, the same form used below to
      // build file paths.
      workCombo.setToolTipText( Install.removePercentHome(workCombo.getText()) );
      // See if we need to restart the editor screens
      File restartEditorFlag = new File( Install.removePercentHome(workCombo.getText()) + File.separator + Install.restartEditorsDefault);
      // The checkbox mirrors whether the flag file Install.restartEditorsDefault exists in the
      // shown folder. The Browse and Manage handlers repeat this check, and the Open job rewrites
      // the file.
      restartButton.setSelection(restartEditorFlag.exists());

      browseButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
            dirdlg.setFilterPath(Install.projectFolder);
            // DirectoryDialog returns null when the user cancels, in which case the combo and
            // checkbox are left unchanged.
            String directory = dirdlg.open();
            if ( directory != null ) {
               workCombo.setText( Install.setToPercentRealHome(directory) );
               workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));

               // See if we need to restart the editor screens
               File restartEditorFlag = new File( Install.removePercentHome(workCombo.getText()) + File.separator + Install.restartEditorsDefault);
               restartButton.setSelection(restartEditorFlag.exists());
            }
         }
      });

      manageButton.addSelectionListener(new SelectionAdapter() {
         @SuppressWarnings("boxing")
         @Override
         public void widgetSelected(SelectionEvent event) {

            String msg = "Manage action removes all non-existent work folder names from the Work Folder History file.\n\nCaution! The non-existent removed folder names cannot be recovered.\n\nClick on 'Yes' to continue, click on 'No' to cancel this request.";
            int style = SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM;
            String title = "Select Option Dialog";

            YesNoDialog dialog = new YesNoDialog(shell.getDisplay(), shell, style, title, msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);
            dialog.open();
            // Anything but Yes leaves the history file untouched.
            if ( !dialog.getHitYes() ) {
               return;
            }
            boolean trim = true;
            boolean fix_separator = true;
            String[] tempHistoryArray = historyManager.loadFileStringArray(shell, workSpaceHistory, trim, fix_separator);
            ArrayList<String> tempHistoryArray2 = new ArrayList<String>(0);
            int no_removed = 0;
            int no_retained = 0;
            // Each entry is kept only if its folder exists, and kept entries are stored again
            // through setToPercentRealHome. For example, a history of two folders where only the
            // first exists gives retained=1, removed=1.
            for ( int j = 0; j < tempHistoryArray.length; ++j ) {
               File folder = new File(Install.removePercentHome(tempHistoryArray[j]));
               if ( folder.exists() ) {
                  ++no_retained;
                  System.err.print("WorkSpaceDialog:: work folder retained: " + folder.toString() + "\n");
                  tempHistoryArray2.add( Install.setToPercentRealHome(folder.toString()) );
               } else {
                  ++no_removed;
                  System.err.print("WorkSpaceDialog:: work folder removed: " + folder.toString() + "\n");
               }
            }
            // Overwrites the history file with only the kept entries, then reloads it so the combo
            // shows exactly what was stored.
            FileService.copyArrayListToFile(tempHistoryArray2, new File(workSpaceHistory));
            String[] historyArray = historyManager.loadFileStringArray(shell, workSpaceHistory, trim, fix_separator);

            // If nothing survived, the combo shows "WorkFolder", but that entry is not written to
            // the file.
            if ( historyArray.length < 1 ) {
               historyArray = new String[1];
               historyArray[0] = "WorkFolder";
            }
            workCombo.setItems(historyArray);
            workCombo.setText(historyArray[0]);

            // See if we need to restart the editor screens
            File restartEditorFlag = new File( Install.removePercentHome(workCombo.getText()) + File.separator + Install.restartEditorsDefault);
            restartButton.setSelection(restartEditorFlag.exists());

            TroubleWidget.open("WorkSpaceDialog: Manage successful.\n\nRetained items=" + no_retained + "\nRemoved items="
                  + no_removed + "\n\nRefer to console messages for the removed folder names.");

         }
      });

      shell.setDefaultButton(openButton);
      openButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            // The combo text is normalized first, so the rest of the handler and the job work on
            // one canonical string.
            String workComboTemp = workCombo.getText();

            OpSysInfo opSysInfo = new OpSysInfo();

            // Text without any separator is taken as a folder name under the home directory, so
            // "Proj" becomes "%home%" + separator + "Proj" and is then expanded or kept by the
            // later conversions. Blank text is kept for doit's "must be entered" check.
            String tempComboStr = workComboTemp.replace(File.separator, "");
            // Only text with no separator keeps its length after the separators are removed.
            if ( tempComboStr.length() == workComboTemp.length() ) {
               if ( tempComboStr.trim().length() > 0 ) {
                  tempComboStr = "%home%" + File.separator + tempComboStr;
               }
            } else {
               // Text with a separator is first run through setToPercentRealHome. If its length is
               // unchanged, nothing was rewritten, so the platform checks below decide whether it
               // is relative.
               tempComboStr = workComboTemp;
               workComboTemp = Install.setToPercentRealHome(workComboTemp);
               if ( tempComboStr.length() == workComboTemp.length() ) {
                  // On Windows, "c:\Proj" has its drive letter upper-cased to "C:\Proj". "\Proj"
                  // becomes "%home%\Proj", and "Proj\Sub" becomes "%home%\Proj\Sub".
                  if ( opSysInfo.getIsWindows() && !tempComboStr.startsWith("%home%")) {
                     // Might have the drive letter as first two characters
                     String tempDrive = tempComboStr.substring(0, 2).toUpperCase();
                     tempDrive = tempDrive.toUpperCase();
                     if ( tempDrive.endsWith(":") ) {
                        tempComboStr = tempDrive + tempComboStr.substring(2, tempComboStr.length());
                     } else if ( tempComboStr.startsWith(File.separator) ) {
                        // Might have a file separator
                        tempComboStr = "%home%" + tempComboStr;
                     } else {
                        tempComboStr = "%home%" + File.separator + tempComboStr;
                     }
                  }

                  // On Linux, a path not starting with the separator is treated as relative to
                  // home. For example, "Proj/Sub" becomes "%home%/Proj/Sub", and "/opt/x" is kept.
                  if ( opSysInfo.getIsLinux() && !tempComboStr.startsWith("%home%")) {
                     if ( !tempComboStr.startsWith(File.separator)) {
                        tempComboStr = "%home%" + File.separator + tempComboStr;
                     }
                  }
               }
            }
            tempComboStr = Install.setToPercentRealHome(tempComboStr);
            // A final copy is needed so the ActionJob below can capture the normalized string.
            final String workComboStr = tempComboStr;
            workCombo.setText(workComboStr);

            // Refuse if any of the supplied directories are nested in an already existing
            // set

            if ( verifyIfNested(Install.removePercentHome(workComboStr))) {
               return;
            }
            // The dialog is disabled while the job runs. The finally block in ActionJob enables it
            // again only if it is still disabled and the shell is still alive, so a successful
            // job, which disposes the shell, skips re-enabling.
            getDisableJob().reset();
            getDisableJob().run();


            class ActionJob implements Runnable {
               @Override
               public void run() {
                  try {
                     doit();
                  } finally {
                     if ( getDisableJob().getDisabled() ) {
                        getEnableJob().reset();
                        if ( !shell.isDisposed() ) {
                           display.syncExec(getEnableJob());
                        }
                     }
                  }
               }
               /**
                * Checks run in order: non-blank, name validation, home not inside the work folder,
                * then for a non-empty existing folder a case fix and a credentials check. Each
                * failure returns with the shell still open.
                */
               public void doit() {
                  String prefixStr = "WorkSpaceDialog::ActionJob::doit:: ";
                  System.err.println( "WorkSpaceDialog::ActionJob::doit:: ENTER");

                  String file = null;
                  new File(workSpaceHistory);
                  file = workComboStr;
                  file = file.trim();
                  // Blank text reaches this point because the normalization above never prefixes
                  // empty text.
                  if ( file.length() == 0 ) {
                     TroubleWidget.open(getDialogShell(), "WorkSpaceDialog: Work Folder must be entered");
                     return;
                  }
                  String library = file;
                  file = Install.removePercentHome(file);
                  // The expanded path without "%home%" is what open returns.
                  workDirName = file;
                  ValFolderName valFile = new ValFolderName();
                  if ( !valFile.validateName(shell, file.toString(), 128) ) {
                     return;
                  }
                  // Test if home directory is a subdirectory in the work directory.
                  // Disallow if this is the case.
                  if ( Install.homeDir.startsWith(workDirName) ) {
                     TroubleWidget.open(
                           getDialogShell(),
                           "WorkSpaceDialog: Illegal Work Folder.\n\nHome directory is a subdirectory of Work Folder."
                                 + "\n\nHome directory cannot be a subdirectory of Work Folder.");
                     return;
                  }
                  File workDirPath = new File(file);
                  // Examine the work folder if it exists
                  if ( workDirPath.exists() ) {
                     // listFiles returns null when the path is not a directory or cannot be read.
                     File[] file_array = workDirPath.listFiles();
                     if ( file_array == null ) {
                        TroubleWidget.open(getDialogShell(), "WorkSpaceDialog: " + file + " is not a folder or cannot be read.");
                        return;
                     }
                     // For a non-empty folder, the entries of the path from Install.inputPathDrop
                     // are searched for one that equals the typed path ignoring case, and that
                     // exact spelling is adopted. For example, a typed "C:\work" with "C:\Work"
                     // listed becomes "C:\Work".
                     if ( file_array.length > 0 ) {
                        String wPath = Install.inputPathDrop(file);
                        File[] parent_array = new File(wPath).listFiles();
                        for (int j = 0; j < parent_array.length; ++j) {
                           if ( parent_array[j].toString().equalsIgnoreCase(file) ) {
                              workDirName = parent_array[j].toString();
                              file = workDirName;
                              workDirPath = new File(file);
                              break;
                           }
                        }

                        // Only non-empty existing folders reach the credentials check. A new or
                        // empty folder skips it.
                        if ( !VerifyWorkFolderCredentials.verify(workDirPath.toString())) {
                           return;
                        }
                     }
                  }


                  // Get restart editor flag set from combo box
                  getDialogShell().getDisplay().syncExec(new Runnable() {
                     @Override
                     public void run() {

                        // The old flag is deleted first, then created again only if the checkbox
                        // is ticked, so the file always matches the choice. The path uses the
                        // combo text, not the case-corrected workDirName.
                        File restartEditorFlag = new File( Install.removePercentHome(workCombo.getText()) + File.separator + Install.restartEditorsDefault);
                        restartEditorFlag.delete();
                        Install.restartEditors = restartButton.getSelection();
                        if ( Install.restartEditors ) {
                           Install.createFile(restartEditorFlag);
                        }
                        System.err.println( "WorkSpaceDialog::ActionJob::doit:: dispose shell.");
                        shell.dispose();
                        return;

                     }
                  });

                  System.err.println( "WorkSpaceDialog::ActionJob::doit:: EXIT");
               }
            }
            ActionJob theJob = new ActionJob();
            // Without a current display the job is queued on the job loop. Otherwise it runs at
            // once on this thread.
            if ( getCurrentDisplay() == null ) {
               getJobLoop().addJob(theJob);
            } else {
               theJob.run();
            }
         }
      });

      cancelButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            // workDirName is cleared before disposing, so open then returns null.
            cancelSelected();
            shell.dispose();
         }
      });

      questionButton.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent event) {
            // The help page is opened with the system's default handler for its type through
            // Program.launch.
            final String helpFile = Install.toolTipDocument + File.separator + "WorkSpaceDialog.html";
            Program.launch(helpFile);
         }
      });

      // Sizes the shell after every widget and layout data are set, so the stored preferred size
      // is taken into account.
      shell.pack(true);
      shell.setDefaultButton(openButton);
   }

   @Override
   public void cancelSelected() {
      workDirName = null;
   }

   /**
    * Splits the path on the separator and tests each ancestor prefix, each ending with a
    * separator, stopping at the first one that looks like a work folder. The last element is not
    * tested, so the folder itself may already be a work folder. If the parse gives C:, a, b, the
    * prefixes tested are "C:\" and "C:\a\". A true result also shows a message.
    */
   public static boolean verifyIfNested(String workDirName) {
      String tempNode = "";
      if ( null == workDirName ) {
         return false;
      }

      ArrayList<String> nodeArray = ParseEztString.parseWordsNoParens(workDirName, File.separatorChar);
      boolean outcome_flag = false;
      for (int j = 0; !outcome_flag && j < nodeArray.size() - 1; ++j) {
         tempNode = tempNode + nodeArray.get(j) + File.separator;
         outcome_flag = seeIfNested(tempNode);
      }
      if ( outcome_flag ) {
         String trouble_msg = "The selected work folder is a subfolder of an existing Acme Toolkit work folder.\n"
               + "Work wolders cannot be nested!\n" + "Choose a different parent folder name and try again.";
         TroubleWidget.open(trouble_msg);
      }
      return outcome_flag;

   }

   /**
    * The argument must end with a separator, because the marker names are appended directly. The
    * result is true if either the remote folder or the run folder exists under it.
    */
   public static boolean seeIfNested(String workDirName) {
      if ( null == workDirName ) {
         return false;
      }
      File install_remoteDir = new File(workDirName + Install.remoteName);
      File install_runFolder = new File(workDirName + Install.runFolderName);
      boolean nestedFolder = false;

      nestedFolder = nestedFolder || install_remoteDir.exists();
      nestedFolder = nestedFolder || install_runFolder.exists();
      return nestedFolder;
   }

}
