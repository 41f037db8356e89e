/*
 * A modal SWT dialog that lets the user choose a local JCL directory and JCL file for a program,
 * and remembers past choices in a history file of quoted program, JCL and directory triples. open
 * wraps an OpenJob, which derives the starting directory, file name and button label from the
 * input path and then calls createContents to build the widgets, load the history and attach the
 * listeners. The listeners share the dialog's fields. Send checks the choice, writes a history
 * line, saves a matching edited tree item and disposes the shell, while Cancel clears
 * jclDirectory. open returns jclDirectory once super.open returns. View Changes and Edit JCL run
 * on worker threads and disable the dialog through syncExec around their work.
 */
package dialogues;

import fileManagers.CompareFileManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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

import panels.MainPanelsDirector;
import panels.MainshellFilesPanel;

import miraTro.Guilog;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FilterDuplicates;
import run.Install;
import run.ParseEztString;
import run.TextEditor;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.RunnableWithResult;

import subShell.OpenEditIface;
import subShell.OpenEditPrg;
import subShell.ShellEditPrg;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.TreeData;

import validation.ValFileName;

public class LocalJclDialog extends DialogForThread
{

   /**
    * Class-name prefix used in the log message strings built by verifyJclOpenForEdit.
    */
   private static final String _classStr = "LocalJclDialog";

   /**
    * Full path of the JCL history file, built once from Install.historyDir and
    * Install.localJclHistory. createContents expects each record to split into three quoted words:
    * program, JCL file and directory.
    */
   private static final String jclHistory = Install.historyDir
         .toString() + File.separator + Install.localJclHistory;

   /**
    * programName comes from Install.inputfileName on the input path; file_ext is a dot followed by
    * the input path's extension.
    */
   private String programName, file_ext;
   /**
    * Starting JCL name: file_name plus ".jcl", or the bare file name in the refactored
    * editor-submit case.
    */
   private String jclName = null;
   /**
    * Holds the dialog's result. OpenJob sets it from the input path, Send replaces it with the
    * chosen directory or the edited item's directory, and cancelSelected sets it to null.
    * getjclName returns it.
    */
   private String jclDirectory = null;
   private String file_name;
   /**
    * Suffix added to file_name when seeding the filename combo. OpenJob clears it in the
    * refactored case, so the name found there is shown as it is.
    */
   private String file_nameExt = ".jcl";
   /**
    * input_file and editor_temp_file are the two paths compared by View Changes.
    */
   private String input_file;
   private String editor_temp_file;
   private String i_file;
   private String message;
   /**
    * Text of the send button, built from the i_action argument with an '&' mnemonic in front.
    */
   private String action;
   /**
    * Combo values captured at the end of setup. Send builds a history line from them to detect an
    * unchanged choice and skip the history write.
    */
   private String original_jclName;
   private String original_jclDirectory;
   private int shellWidth = 0;
   private int shellHeight = 0;
   private HistoryFileManager historyManager;
   private ConnectDialogFTP ftpDialog;

   /**
    * Character that dropQuotes strips from both ends of a history word.
    */
   public char quote = '\'';

   /**
    * Controls whether View Changes is shown. It comes from the constructor and is cleared in
    * OpenJob when the editor temp file does not exist.
    */
   private boolean view_button;
   final String[] historyArray2Pgm = null;
   final String[] historyArray2Jcl = null;
   final String[] historyArray2Dir = null;
   /**
    * True only when view_button survives the temp-file existence check. It enables the
    * refactored-directory handling in OpenJob and the refactored-directory refusal on Send.
    */
   private boolean editor_submit;
   private String[] historyArrayPgm = null;
   /**
    * JCLDirComboX, filenameComboX and the two X arrays keep references to the combos and the
    * parsed history, so selectJclForCombo and verifyJclOpenForEdit can reach them outside
    * createContents.
    */
   private Combo JCLDirComboX;
   private String[] historyArrayDirX;
   private Combo filenameComboX;
   private String[] historyArrayJclX;
   /**
    * Color passed to TreeContextMenu.editPrgWidgetSelected when Edit JCL opens an unedited tree
    * item.
    */
   private Color _darkMagenta;
   
   /*
    * Constructor
    * @param parent is parent shell
    * @param style is style of menu
    */
   public LocalJclDialog(Shell parent, int style,
         String title, boolean i_view_change)
   {
      super(parent, style);
      // The View Changes request is stored here and only checked against the temp file later, in
      // OpenJob.
      view_button = i_view_change;

      // Stores the title; OpenJob applies it to the dialog shell through getText.
      setText(title);
   } // Constructor


   public void setMessage(String message)
   {
      this.message = message;
   } // setMessage


   public String getMessage()
   {
      return message;
   }


   public String getjclName()
   {
      // Returns jclDirectory, not jclName. This is the directory chosen on Send, the input path's
      // directory before that, or null after Cancel.
      return jclDirectory;
   } // getjclName


   public void setFileName(String i_file_name)
   {
      // OpenJob overwrites this value from the input path. createContents reads it through
      // getFileName to seed the filename combo.
      file_name = i_file_name;
   } // setFileName


   public String getFileName()
   {
      return file_name;
   } // getFileName


   public String getFileExt()
   {
      // Holds a dot plus the input path's extension, as set by OpenJob.
      return file_ext;
   } // getFileExt

   
   /*
    * Run Dialog between editor and directory upload dialog
    * @return String for name of directory selected
    */
   public String open(final String i_file_, final String i_editor_temp_file,
         final String i_action, final ConnectDialogFTP i_ftpDialog)
   {
      final String prefixStr = "LocalJclDialog::open:: ";
      
      /*
       * This is called via the calling thread and is therefore in the calling thread.
       * It will launch its own thread when it needs to.
       */
      class OpenJob implements Runnable
      {
         /*
          * (non-Javadoc)
          * 
          * @see java.lang.Runnable#run()
          */
         public void run()
         {
            // The parent can be disposed by the time the job runs. In that case the job stops
            // before any shell or field is set up.
            if (getParent().isDisposed())
            {
               Guilog.out_println("LocalJclDialog::open:: getParent().isDisposed() == true; EXIT");
               return;
            }

            i_file = i_file_;

            Shell parent = getParent();
            Display display = parent.getDisplay();
            // PRIMARY_MODAL blocks input to the parent shell. setDialogShell registers the shell
            // so getDialogShell works in the listeners and worker jobs.
            Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
            setDialogShell(shell);
            ImageResource image = new ImageResource(display, Install.imagesDir.getPath()
                  + File.separator + "logo_mini_icon_64.bmp");
            shell.setImage(image.getResource());
            // The logo image is released through the listener when the shell is disposed.
            shell.addDisposeListener(new ImageDisposeListener(image));
            shell.setText(getText());
            ftpDialog = i_ftpDialog;

            // For a path ending in ".saved", Install.inputPathDropExt is applied first, so every
            // name below is derived from the shortened path.
            if (i_file.endsWith(".saved"))
               i_file = Install.inputPathDropExt(i_file);

            input_file = i_file;
            editor_temp_file = i_editor_temp_file;

            // View Changes survives only when the editor temp file exists. editor_submit copies
            // the outcome, so a false constructor argument also leaves editor_submit false.
            if (view_button)     // also check that the temp file exists
            {
               view_button = new File(editor_temp_file).exists();
               editor_submit = view_button;
            }

            // The default directory and names come from the input path. For example, a file_name
            // of PAY01 gives a jclName of PAY01.jcl.
            jclDirectory = Install.inputPathDrop(i_file);
            programName = Install.inputfileName(i_file);
            file_name = Install.inputfileDropExt(i_file);
            jclName = file_name + ".jcl";
            
            // For example, an input extension of cbl gives ".cbl".
            file_ext = new StringBuilder().append('.')
               .append(Install.getExtension(i_file))
               .toString();

            // For an editor submit from a refactored path, the JCL name is taken as found instead
            // of adding ".jcl" to the program name.
            if (editor_submit)
            {
               // Check if directory is refactored and apply scheme to refactored directory
               if (Install.isFileRefactored(new File(i_file)))
               {
                  // Directory is refactored.  Get the directory and use real name
                  if (!Install.isFileRefactoredJcl(new File(i_file)))
                  {
                     // The loop does not break, so when several .jcl files exist, the last one in
                     // listFiles order becomes file_name.
                     jclDirectory = Install.inputPathDrop(i_file);
                     File[] myJcl_files = new File(jclDirectory).listFiles();
                     for (int k = 0; k < myJcl_files.length; k++)
                     {
                        String targetfileName = myJcl_files[k].toString();
                        if (targetfileName.endsWith(".jcl"))
                        {
                           // Program JCL 
                           file_name = Install.inputfileName(targetfileName);
                        }
                     }
                  }
                  
                  // In both refactored branches, file_name becomes the shown JCL name, and
                  // file_nameExt is emptied so createContents adds no suffix.
                  setFileName(file_name);
                  file_nameExt = "";      // No .jcl
                  jclName = getFileName(); 
               }
            }

            // When the extension is still ".saved", one more extension is dropped from file_name
            // and programName.
            if (file_ext.equalsIgnoreCase(".saved"))
            {
               file_name = Install.inputfileDropExt(file_name);
               programName = Install.inputfileDropExt(programName);
            }

            // For example, an action of " Submit " gives " &Submit ", which makes S the button's
            // mnemonic.
            action = new StringBuilder().append(" &").append(i_action.trim())
               .append(" ").toString();
            // Must run after the fields above are set, because createContents reads file_name,
            // file_nameExt, jclName, programName, view_button and action.
            createContents(shell, display);
            setUseBeep(true);
            
            // Fetched after the widgets exist and used only later, by the Edit JCL path.
            _darkMagenta = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);

         } // run
      } // class OpenJob

      OpenJob openJob = new OpenJob();
      // The job is handed to DialogForThread.open. The result is read only when a dialog shell was
      // registered; otherwise open returns null.
      super.open(openJob);
      String rval = null;
      if (getDialogShell() != null)
         rval = getjclName();
      Guilog.out_println("LocalJclDialog::open:: EXIT");
      return rval;
   } // open(2)
   
   
   /*
    * Create all the contents of the Dialog Shell Layout
    * @param shell is the shell behind the Dialog
    */
   private void createContents(final Shell shell, final Display display)
   {
      FillLayout shellLayout = new FillLayout();
      shell.setLayout(shellLayout);
      // The DialogArea fills the shell through the FillLayout. Its preferred size is fixed later
      // from the wide sizing text.
      DialogArea container = new DialogArea(shell, SWT.NONE);

      FormLayout form = new FormLayout();
      form.marginWidth = 0;
      form.marginHeight = 0;
      form.spacing = 0;
      container.setLayout(form);

      // The group holds the directory row and the file row; bottomComp below it holds the action
      // buttons.
      Group group = new Group(container, SWT.NONE);
      group.setVisible(true);
      group.setEnabled(true);

      FormLayout groupFormLayout = new FormLayout();
      groupFormLayout.marginWidth = 10;
      groupFormLayout.marginHeight = 10;
      groupFormLayout.spacing = 5;
      group.setLayout(groupFormLayout);

      Label JclDirLabel = new Label(group, SWT.NONE);
      JclDirLabel.setText("JCL Directory:");
      JclDirLabel.setVisible(true);
      JclDirLabel.setEnabled(true);

      // An editable drop-down. Each text change runs setJclDirCombo through the modify listener
      // attached further down.
      final Combo JCLDirCombo = new Combo(group, SWT.DROP_DOWN);
      JCLDirCombo.setVisible(true);
      JCLDirCombo.setEnabled(true);

      Button browseDirButton = new Button(group, SWT.PUSH);
      browseDirButton.setText("  Browse...   ");
      browseDirButton.setEnabled(true);

      Label filenameLabel = new Label(group, SWT.NONE);
      filenameLabel.setText("JCL File: ");
      filenameLabel.setVisible(true);
      filenameLabel.setEnabled(true);

      final Combo filenameCombo = new Combo(group, SWT.BORDER
            | SWT.DROP_DOWN);
      // For example, PAY01 plus ".jcl" gives PAY01.jcl. This text is replaced by the sizing text
      // and restored after the size is computed.
      filenameCombo.setText(new StringBuilder().append(getFileName()).append(file_nameExt)
         .toString());
      filenameCombo.setVisible(true);
      filenameCombo.setEnabled(true);
      Button selJclButton = new Button(group, SWT.PUSH);
      selJclButton.setText("  Select JCL  ");
      selJclButton.setVisible(true);
      selJclButton.setEnabled(true);

      Composite bottomComp = new Composite(container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout();
      bottomCompLayout.marginWidth = 10;
      bottomCompLayout.marginHeight = 10;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout(bottomCompLayout);

      Button sendButton = new Button(bottomComp, SWT.PUSH);
      sendButton.setText(action);
      sendButton.setEnabled(true);
      sendButton.setVisible(true);
      // Pressing Enter in the dialog activates the send button.
      shell.setDefaultButton(sendButton);

      Button viewChangesButton = new Button(bottomComp, SWT.PUSH);
      viewChangesButton.setText(" &View Changes ");
      // The button is hidden and disabled when there is no temp file to compare.
      viewChangesButton.setEnabled(view_button);
      viewChangesButton.setVisible(view_button);
      viewChangesButton.setToolTipText("View program changes");

      Button browseJCLButton = new Button(bottomComp, SWT.PUSH);
      browseJCLButton.setText(" &Edit JCL ");
      browseJCLButton.setEnabled(true);
      browseJCLButton.setVisible(true);
      browseJCLButton.setToolTipText("Browse JCL File");

      Button cancelButton = new Button(bottomComp, SWT.PUSH);
      cancelButton.setText(" &Cancel ");
      cancelButton.setEnabled(true);
      cancelButton.setVisible(true);

      // Layout all controls
      FormData groupData = new FormData();
      // The group spans the top with 10-pixel side margins, and bottomComp fills the rest of the
      // container below it.
      groupData.left = new FormAttachment(0, 10);
      groupData.right = new FormAttachment(100, -10);
      groupData.top = new FormAttachment(0, 10);
      group.setLayoutData(groupData);

      FormData bottomCompData = new FormData();
      bottomCompData.left = new FormAttachment(0, 0);
      bottomCompData.top = new FormAttachment(group, 0);
      bottomCompData.right = new FormAttachment(100, 0);
      bottomCompData.bottom = new FormAttachment(100, 0);
      bottomComp.setLayoutData(bottomCompData);

      FormData JclDirLabelData = new FormData();
      JclDirLabelData.left = new FormAttachment(0, 0);
      // Each label is vertically centred on its row's button, and each combo stretches from the
      // label to that button.
      JclDirLabelData.top = new FormAttachment(browseDirButton, 0, SWT.CENTER);
      JclDirLabel.setLayoutData(JclDirLabelData);

      FormData JCLDirComboData = new FormData();
      JCLDirComboData.left = new FormAttachment(JclDirLabel, 0);
      JCLDirComboData.right = new FormAttachment(browseDirButton, 0);
      JCLDirComboData.top = new FormAttachment(browseDirButton, 0, SWT.TOP);
      JCLDirCombo.setLayoutData(JCLDirComboData);

      FormData browseDirButtonData = new FormData();
      browseDirButtonData.right = new FormAttachment(100, 0);
      browseDirButtonData.top = new FormAttachment(0, 0);
      browseDirButton.setLayoutData(browseDirButtonData);

      FormData filenameLabelData = new FormData();
      filenameLabelData.left = new FormAttachment(0, 0);
      filenameLabelData.top = new FormAttachment(filenameCombo, 0, SWT.CENTER);
      filenameLabel.setLayoutData(filenameLabelData);

      FormData filenameComboData = new FormData();
      // The filename combo is left-aligned with the directory combo. The Select JCL button sits
      // under the Browse button and shares its left edge.
      filenameComboData.left = new FormAttachment(JCLDirCombo, 0, SWT.LEFT);
      filenameComboData.right = new FormAttachment(selJclButton, 0);
      filenameComboData.top = new FormAttachment(selJclButton, 0, SWT.TOP);
      filenameCombo.setLayoutData(filenameComboData);

      FormData selJclButtonData = new FormData();
      selJclButtonData.right = new FormAttachment(100, 0);
      selJclButtonData.top = new FormAttachment(browseDirButton, 0);
      selJclButtonData.left = new FormAttachment(browseDirButton, 0, SWT.LEFT);
      selJclButton.setLayoutData(selJclButtonData);
      
      FormData cancelButtonData = new FormData();
      // Buttons are chained right to left: Cancel at the right edge, Send left of it, then View
      // Changes when shown, with Edit JCL leftmost.
      cancelButtonData.right = new FormAttachment(100, 0);
      cancelButtonData.top = new FormAttachment(0, 0);
      cancelButton.setLayoutData(cancelButtonData);

      FormData sendButtonData = new FormData();
      sendButtonData.right = new FormAttachment(cancelButton, 0);

      sendButtonData.top = new FormAttachment(0, 0);
      sendButton.setLayoutData(sendButtonData);

      // When View Changes is hidden, Edit JCL attaches directly to Send, so the hidden button
      // leaves no gap.
      if (view_button)
      {
         FormData viewButtonData = new FormData();
         viewButtonData.right = new FormAttachment(sendButton, 0);
         viewButtonData.top = new FormAttachment(0, 0);
         viewChangesButton.setLayoutData(viewButtonData);

         FormData browseButtonData = new FormData();
         browseButtonData.right = new FormAttachment(viewChangesButton, 0);
         browseButtonData.top = new FormAttachment(0, 0);
         browseJCLButton.setLayoutData(browseButtonData);
      }
      else
      {
         FormData browseButtonData = new FormData();
         browseButtonData.right = new FormAttachment(sendButton, 0);
         browseButtonData.top = new FormAttachment(0, 0);
         browseJCLButton.setLayoutData(browseButtonData);
      }

      // Set a temporary wide text to adjust the width of the combo boxes
      JCLDirCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      filenameCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

      // Now compute the size of the shell
      Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      // The preferred size is computed with the 30-character sizing text, so the combos are not
      // sized to their short real contents.
      container.setPrefSize(cSize);
   
      // Restore the combo
      JCLDirCombo.setText("");
      // Restores the seeded file name; the directory text is set again after the history is
      // loaded.
      filenameCombo.setText(new StringBuilder().append(getFileName()).append(file_nameExt)
         .toString());

      historyManager = new HistoryFileManager();

      boolean fix_separator = true;
      // Each record is expected to split into three words, such as 'PAY01' 'PAYRUN.jcl' followed
      // by a quoted directory.
      String[] historyArray0 = historyManager.loadFileStringArray(shell,
            jclHistory, true, fix_separator);
      
      // The arrays are sized to the record count, while j counts only good records, so damaged
      // records leave null entries at the end.
      int size = historyArray0.length;

      String[] historyArrayPgm = new String[size];
      String[] historyArrayJcl = new String[size];
      String[] historyArrayDir = new String[size];

      ArrayList<String> array;
      int j = 0;
      // Process history array to extract program, JCL and directory names
      for (int i = 0; i < size; i++)
      {
         // Convert string to words
         array = ParseEztString.parseWords(historyArray0[i], ' ');
         // A record that does not split into exactly three words is reported through TroubleWidget
         // and skipped.
         if (array.size() != 3)
         {
            // Message bad history record
            TroubleWidget.open(new StringBuilder()
                  .append("LocalJclDialog: JCL History record is damaged, bypassed: ")
                  .append(historyArray0[i])
                  .toString());
         }
         else
         {

            // Program Name
            historyArrayPgm[j] = dropQuotes(array.get(0));
            // JCL Name
            historyArrayJcl[j] = dropQuotes(array.get(1));
            // JCL Directory
            historyArrayDir[j] = dropQuotes(array.get(2));
            j++;
         }
      }

      // With no usable records, single-entry arrays are seeded with the current program, JCL name
      // and directory, so the combos are never left empty. This also means j is at least 1 below.
      if (j == 0)
      {
         historyArrayPgm = new String[1];
         historyArrayJcl = new String[1];
         historyArrayDir = new String[1];
         // add record as original program
         historyArrayPgm[j] = programName;
         historyArrayJcl[j] = jclName;
         historyArrayDir[j] = jclDirectory;
         j++;
      }

      // Recheck
      size = j;

      // Fill in combo list
      FilterDuplicates filterDups = new FilterDuplicates();
      // Duplicate directories are removed before the list is filled.
      String[] tempDirArray = filterDups.filter(historyArrayDir);
      
      JCLDirCombo.setItems(tempDirArray);

      // Set Program directory combo to current setting in program table
      if (size > 0)
      {
         // The starting values come from the input path. The first history record whose program
         // matches programName, ignoring case, overrides both combos, unless the input path is
         // refactored. For example, a record 'PAY01' 'PAYRUN.jcl' makes the file combo show
         // PAYRUN.jcl.
         JCLDirCombo.setText(jclDirectory);
         filenameCombo.setText(jclName);
         for (j = 0; j < size; j++)
         {
            if (historyArrayPgm[j]
               .equalsIgnoreCase(programName)
               && !Install.isFileRefactored(new File(i_file)))
            {
               filenameCombo.setText(historyArrayJcl[j]);
               JCLDirCombo.setText(historyArrayDir[j]);
               break;
            }
         }
      }

      // Set system members for access later.  Individual methods will handle adding items
      // to the combos
      JCLDirComboX = JCLDirCombo;
      // historyArrayDirX and historyArrayJclX keep the full-size arrays, including any null tail
      // left by damaged records.
      historyArrayDirX = historyArrayDir;
      filenameComboX = filenameCombo;
      historyArrayJclX = historyArrayJcl;
      
      // Runs before the originals are captured. It may replace the file list but restores the file
      // text, so the originals reflect the final starting state.
      setJclDirCombo(display, JCLDirCombo);
      
      // Send compares against these values to decide whether a new history record is needed.
      original_jclName = filenameCombo.getText();
      original_jclDirectory = JCLDirCombo.getText();
      
      // The tooltip shows the starting directory and is not updated on later edits.
      JCLDirCombo.setToolTipText(JCLDirCombo.getText());

      JCLDirCombo.addModifyListener(new ModifyListener()
      {
         /* (non-Javadoc)
          * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
          */
         public void modifyText(ModifyEvent e)
         {
            String directory = JCLDirCombo.getText();
            Guilog.out_println(new StringBuilder()
               .append("LocalJclDialog - enter jclCombo text=")
               .append(directory)
               .toString());
            // Runs on every text change, including each typed character. The combo is recoloured,
            // and the file list is refilled only when the directory exists.
            setJclDirCombo(display, JCLDirCombo);
         } // modifyText
      } // class ModifyListener
      );

      browseDirButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // Starts at Install.projectFolder. A null result means the user cancelled, and the
            // combos are left unchanged.
            DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
            dirdlg.setFilterPath(Install.projectFolder);
            String directory = dirdlg.open();
            if (directory != null)
            {
               // The raw path is inserted at the top of the list, while the combo text shows the
               // percent-home form.
               JCLDirCombo.add(directory, 0);
               JCLDirCombo.setText(Install.setToPercentHome(directory));
               JCLDirCombo.setForeground(display
                  .getSystemColor(SWT.COLOR_BLACK));
               
               // Refills the file list for the newly chosen directory.
               selectJclForCombo();
            }
         } // widgetSelected
      } // class SelectionAdapter
      );

      selJclButton.addSelectionListener(new SelectionAdapter()
      {
         final String prefixStr = "LocalJclDialog::selJclButton::widgetSelected:: ";
         public void widgetSelected(SelectionEvent event)
         {
            // The combo is read here on the UI thread, because Job1 runs elsewhere and only
            // touches widgets inside syncExec.
            final String directory0 = JCLDirCombo.getText();
            class Job1 implements Runnable
            {
               public void run()
               {
                  // Opens SelectInterface filtered to .JCL files. A null path means nothing was
                  // chosen.
                  String directory = Install.removePercentHome(directory0);
                  SelectInterface selectInterface
                     = new SelectInterface(getDialogShell(), ftpDialog);
                  
                  ArrayList<String> i_filter_array = new ArrayList<String>(0);
                  i_filter_array.add(".JCL");
                  final String file_path = selectInterface.openWithFilter(directory, i_filter_array);
                  
                  if (file_path == null)
                     return;
                  
                  // The chosen name is written back on the UI thread, and only when the dialog
                  // shell still exists.
                  MainGui.display.syncExec(new Runnable() {
                     public void run()
                     {
                        if (getDialogShell().isDisposed())                              
                        {
                           Guilog.out_println(prefixStr
                              + "getDialogShell.isDisposed()==true; EXIT");
                           return;
                        }
                        
                        filenameCombo.setText(Install.inputfileName(file_path));
                      } // Runnable.run
                   });
               } // Job1.run
            } // class Job1
            
            // Thread should be in jobLoop
            Job1 job1 = new Job1();
            // With no current display, the job is queued on the dialog's job loop; otherwise it
            // runs on a new thread from Install.threadManager.
            if (getCurrentDisplay() == null)
            {
               getJobLoop().addJob(job1);
            }
            else   // this thread is not in jobLoop->use a new thread
            {
               Thread launcher = Install.threadManager.createThread(new Job1());
               launcher.start();
            }

         } // widgetSelected
      } // class SelectionAdapter
      );

      // Process combination of Ok and Cancel Buttons
      sendButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            String file = null;
            File jclHistoryFile = new File(jclHistory);
            Guilog.out_println(new StringBuilder().append("<>").toString());
            Guilog.out_println(new StringBuilder().append(
               "LocalJclDialog - jclHistoryfile=").append(jclHistoryFile)
                  .toString());

            // Send checks in order: a refactored directory (only for an editor submit), the file's
            // existence, then the name with a limit of 64. Any failure returns early and leaves
            // the dialog open.
            String library = JCLDirCombo.getText();
            library = Install.removePercentHome(library);
            
            if (editor_submit &&
                Install.isFileRefactored(new File(library)))
            {
               // Selected a Re-factored Directory.  Not allowed
               TroubleWidget.open("JCL Directory cannot be a re-factored directory. \n\nPlease try again.");
               return;
            }
            
            String new_file = filenameCombo.getText();
            // For example, a directory /work/jcl and the file PAYRUN.jcl give
            // /work/jcl/PAYRUN.jcl.
            File verify = new File(new StringBuilder().append(library).append(File.separator).append(new_file).toString());
            if (!verify.exists())
            {
               TroubleWidget.open(
                  new StringBuilder().append("JCL File does not exist: ")
                  .append(verify.toString()).toString());
               return;
            } // if (!verify.exists())
            

            // Process file name
            ValFileName valFile = new ValFileName();
            boolean valid_name = valFile.validateName(shell, new_file, 64);
            if (!valid_name)
               return;

            // Update the JCL record
            jclDirectory = library;
            file_name = new_file;

            // Process directory entry

            library = Install.setToPercentHome(library);

            // Update history record for combos
            String library2 = new StringBuilder().append("'")
               .append(programName).append("'").append(" '").append(new_file)
               .append("'").append(" '").append(library).append("'")
               .toString();

            // library0 rebuilds the record from the starting combo values. The history file is
            // updated at index 0 only when the new triple differs, ignoring case, so resending an
            // unchanged choice writes nothing.
            String library0 = new StringBuilder().append("'")
               .append(programName).append("'").append(" '")
               .append(original_jclName).append("'").append(" '")
               .append(original_jclDirectory).append("'").toString();

            if (library0.equalsIgnoreCase(library2) == false)
            {
               historyManager
                  .updateHistory(shell, jclHistoryFile, library2, 0, true);
            }

            // We have selected an ok.  Now see if the name of the file matches one that
            // is currently edited.  If there is an edited file then save it and use
            // the path of the open item
            
            JCLState jclState = verifyJclOpenForEdit(verify.toString());

            // verifyJclOpenForEdit returns null only when the dialog shell was disposed during its
            // check. Otherwise a matching edited tree item is saved through its ShellEditPrg, and
            // any IOException is only printed.
            if (jclState != null)
            {
               if (jclState.treeData != null &&
                   jclState.treeData.getItemEdited())
               {
                  // This JCL is edited and should be saved
                  OpenEditIface iface = jclState.treeData.getItemShell();
                  // The item shell is cast to OpenEditPrg to reach the ShellEditPrg that performs
                  // the save.
                  OpenEditPrg openEditPrg = (OpenEditPrg)iface;
                  ShellEditPrg shellEditPrg = openEditPrg.getShellEditPrg();
                  try
                  {
                     shellEditPrg.doSave();
                  }
                  catch (IOException e)
                  {
                     e.printStackTrace();
                  }
               } // if (jclState.treeData.getItemEdited())
               
               // Get the jobs directory name and extract the file name for later use
               jclDirectory = Install.inputPathDrop(jclState.path);
               file_name = Install.inputfileName(jclState.path);
            }             
            
            // Disposing the shell ends the dialog, so open returns the jclDirectory set above.
            shell.dispose();

         } // widgetSelected
      });

      cancelButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // Clears jclDirectory before disposing the shell, so open returns null.
            cancelSelected();
            shell.dispose();
         } // widgetSelected
      });

      viewChangesButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            Guilog.out_println("LocalJclDialog - Open Dialog:: viewChangesButton hit");
            // The comparison runs on a worker thread, so the button handler returns at once.
            launchViewChanges();
         } // widgetSelected
      });

      browseJCLButton.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            Guilog.out_println("LocalJclDialog - Open Dialog:: browseJCLButton hit");
            String library = JCLDirCombo.getText();
            library = Install.removePercentHome(library);
            // The path is built here on the UI thread, because BrowseJob runs on a worker. The raw
            // combo strings are passed along for the error message.
            File compareFile = new File(library + File.separator + filenameCombo.getText());

            String jclDirComboStr = JCLDirCombo.getText();
            String filenameComboStr = filenameCombo.getText();
            
            launchBrowse(getDialogShell(), compareFile, jclDirComboStr, filenameComboStr);
            
            Guilog.out_println("LocalJclDialog - Open Dialog:: browseJCLButton hit; EXIT");
         } // widgetSelected

      });

      shell.pack();
      
   } // createContents(2)
   
   private void launchViewChanges()
   {
      final String prefixStr = "LocalJclDialog::launchViewChanges:: ";
      
      class ViewChangesJob implements Runnable
      {
         /* (non-Javadoc)
          * @see java.lang.Runnable#run()
          */
         public void run()
         {
            Guilog.out_println("LocalJclDialog::launchViewChanges:: ENTER");
            // The dialog is disabled through syncExec while the comparison runs. When disabling
            // fails the job stops, and the finally block re-enables only a shell that was
            // disabled.
            DisableJob disableJob = new DisableJob(getDialogShell());
            try
            {         
               MainGui.display.syncExec(disableJob);
               
               if (disableJob.getFailed())
                  return;
            
               // Compares the editor temp file against the input file. trim_spaces is false, so
               // whitespace differences are kept.
               String compare_selPath = editor_temp_file;
               String compare_toPath = input_file;
               CompareFileManager compareManager = new CompareFileManager();
               boolean trim_spaces = false;
               File compareFile
                  = compareManager.compareFile(getDialogShell(),
                        compare_selPath, compare_toPath, trim_spaces);
            
               // A null result from compareFile leaves nothing to show.
               if (compareFile != null)
               {
                  TextEditor textEditor = new TextEditor(MainGui.display);
                  textEditor.open(compareFile.toString(), null, false, false);
               }
            }
            finally
            {
               if (disableJob.getDisabled())
               {
                  EnableJob enableJob = new EnableJob(getDialogShell());
                  MainGui.display.syncExec(enableJob);
               }
            }
            Guilog.out_println("LocalJclDialog::launchViewChanges:: EXIT");
         } // Runnable.run
      } // class ViewChangesJob
      
      Thread thread = Install.threadManager.createThread(new ViewChangesJob());
      thread.start();
   } // launchViewChanges
   
   private void launchBrowse(final Shell pShell, final File compareFile,
         final String jclDirComboStr, final String filenameComboStr)
   {
      final String prefixStr = "LocalJclDialog::launchBrowse:: ";
      
      class BrowseJob implements Runnable
      {
         /* (non-Javadoc)
          * @see java.lang.Runnable#run()
          */
         public void run()
         {
            Guilog.out_println("LocalJclDialog::launchBrowse:: ENTER");
            // Same disable and re-enable pattern as launchViewChanges, so the dialog cannot be
            // used while the browse runs.
            DisableJob disableJob = new DisableJob(getDialogShell());
            try
            {         
               MainGui.display.syncExec(disableJob);

               if (disableJob.getFailed())
                  return;

               // An existing file is handled in three ways: an edited tree item has its editor
               // shell focused, a file not in the tree opens in a TextEditor, and an unedited tree
               // item is opened through TreeContextMenu.
               if (compareFile.exists())
               {
                  JCLState jclState = verifyJclOpenForEdit(compareFile.toString());
               
                  if (jclState != null)
                  {
                     if (jclState.treeData != null &&
                         jclState.treeData.getItemEdited())
                     {
                        // Focus is set on the UI thread, and only if the editor's sub-shell still
                        // exists.
                        MainGui.display.syncExec(
                           new Runnable()
                           {
                              public void run()
                              {
                                 Shell theShell
                                    = jclState.treeData.getItemShell().getSubShell();
                                 if (theShell.isDisposed())
                                   return;
                                 theShell.setFocus();
                              }
                           }
                           );
                     
                        return;
                     }
                     else if (jclState.treeData == null)
                        {
                           // A null treeData means the file was not found in the files tree, so a
                           // plain TextEditor view opens.
                           TextEditor textEditor = new TextEditor(MainGui.display);
                           textEditor.open(compareFile.toString(), null, false, false);
                           return;
                        }
                        else 
                        {
                           class EditorJob implements Runnable
                           {
                              public void run()
                              {
                                 TreeData threadTreeData = jclState.treeData; 
                                 MainPanelsDirector mainPanelsDirector = Install.getMainPanelsDirector();
                                 TreeContextMenu.editPrgWidgetSelected(
                                    getDialogShell(), threadTreeData, mainPanelsDirector.getContextMenu(), _darkMagenta);
                              }
                           }
                           // EditorJob is run directly on this worker thread, not through
                           // syncExec.
                           EditorJob eJob = new EditorJob();
                           eJob.run();
                        }
                     
                  }
                  else 
                  {
                     // A null jclState, which happens when the dialog shell was disposed during
                     // the lookup, still opens the file in a TextEditor.
                     TextEditor textEditor = new TextEditor(MainGui.display);
                     textEditor.open(compareFile.toString(), null, false, false);
                  }
                  
               } // if (compareFile.exists())
               else 
               {
                  // The message uses the combo strings as the user entered them, before
                  // percent-home expansion.
                  TroubleWidget.open(new StringBuilder()
                     .append("File does not exist: \n\n")
                     .append(jclDirComboStr).append(File.separator)
                     .append(filenameComboStr)
                     .toString());
               } 
            }
            finally
            {
               if (disableJob.getDisabled())
               {
                  EnableJob enableJob = new EnableJob(getDialogShell());
                  MainGui.display.syncExec(enableJob);
               }
            }
            Guilog.out_println("LocalJclDialog::launchBrowse:: EXIT");
         } // Runnable.run
      } // class BrowseJob
      
      Thread thread = Install.threadManager.createThread(new BrowseJob());
      thread.start();
   } // launchBrowse
   
   private void selectJclForCombo()
   {
      selectJclForComboDir(JCLDirComboX, historyArrayDirX, filenameComboX, historyArrayJclX);
   } // selectJclForCombo
   
   public class JCLState
   {
      String path = "";
      TreeData treeData = null;
      TreeNode<TreeData> treeNode = null;
   } // class JCLState

   private JCLState verifyJclOpenForEdit(String pathX)
   {
      final String prefixStr = _classStr + "::verifyJclOpenForEdit:: ";
      
      // The state starts as the given path with no tree item. A tree lookup that finds nothing
      // returns it unchanged.
      final JCLState jclState = new JCLState();
      jclState.path = pathX;
      jclState.treeData = null;
      jclState.treeNode = null;

     // Reads the combos on the UI thread through syncExec. The tree lookup uses this combo-built
     // path, not pathX. A disposed dialog shell marks the job failed, and the method returns null.
     class LibJob extends RunnableWithResult   // this should be run in the MainGUI thread
     {
        String library;
        File compareFile;
        
        public void run() 
        {
          if (getDialogShell().isDisposed())                              
          {
             setFailed(true);
             setMessage(prefixStr + "getDialogShell().isDisposed() == true; exit");
             return;
          }

          library = JCLDirComboX.getText();
          
          library = Install.removePercentHome(library);
          
          compareFile = new File(library + File.separator + filenameComboX.getText());
          
        } // run
     } // class LibJob
     
     LibJob libJob = new LibJob();
     // This should be executing in the MainGUI thread.  Provide a syncExec
     MainGui.display.syncExec(libJob);
     if (libJob.getFailed())
        return null;
     
     String library = libJob.library;
     File compareFile = libJob.compareFile;  // everyone needs this

     // Get the fullname node from the compareFile
      TreePath nodePath
         = new TreePath(compareFile.toString());
      MainshellFilesPanel mainFilesPanel = Install.mainFilesPanel;
      TreeNode<TreeData> jclTreeNode = NodeFactory.findFullPath(mainFilesPanel.getDataTree(), nodePath);
      // When no node matches, the lookup is retried once: the path is put in percent-home form,
      // upper-cased and expanded again.
      if (jclTreeNode == null)
      {  
         // try 1 more time with the upper-cased path
         String tempPath = Install.setToPercentHome(compareFile.toString());
         tempPath = Install.removePercentHome(tempPath.toUpperCase());
         nodePath = new TreePath(tempPath);
         jclTreeNode = NodeFactory.findFullPath(mainFilesPanel.getDataTree(), nodePath);
      }

      if (jclTreeNode != null)
      {
         TreeData jclTreeData = jclTreeNode.getData();
         jclState.treeData = jclTreeData;
         jclState.treeNode = jclTreeNode;
         
         // For an unedited node, path stays pathX; for an edited node, path becomes the item's
         // temp full path.
         if (!jclTreeData.getItemEdited())
         {  
            // just reset the data to the same filename
            jclState.path = pathX;
            return jclState;
         }
         
         // Found the file in the tree and it's edited, use the filename as the new opened file name.
         jclState.path = jclTreeData.getTempFullPath();
         return jclState;
         
      } // if (jclTreeNode != null)
      
      return jclState;
      
   } // verifyJclOpenForEdit
   
   private void selectJclForComboDir(Combo JCLDirCombo,
         String[] historyArrayDir, Combo filenameCombo, String[] historyArrayJcl)
   {
      String tempJcl = filenameCombo.getText();

      String tempDir = JCLDirCombo.getText();

      // Only the first count slots are filled, so the rest stay null when passed to the filter.
      String[] tempJclArray = new String[historyArrayJcl.length];

      // Select those Jcls from the current directory and save in a temp.  Filter the temp
      // and push back to the filenameCombo.  Use a counter to help

      int count = 0;

      for (int i = 0; i < historyArrayDir.length; i++)
      {
         // The directory match is exact and case-sensitive. For example, directories [A, B, A]
         // with files [x, y, z] and tempDir A give [x, z, null].
         if (tempDir.equals(historyArrayDir[i]))
         {
            tempJclArray[count] = historyArrayJcl[i];
            count++;
         }
      }

      FilterDuplicates filterJclDups = new FilterDuplicates();
      String[] newJclArray = filterJclDups.filter(tempJclArray);
      Guilog.out_println(new StringBuilder().append(
            "LocalJclDialog: Setting newJclArray: ").append(newJclArray.length)
            .append(" items").toString());
      // The list is replaced only when the filter returns entries, and the text saved before is
      // set again. Otherwise the list is left as it was.
      if (newJclArray != null && newJclArray.length > 0)
      {
         filenameCombo.setItems(newJclArray);
         filenameCombo.setText(tempJcl);
      }
      
   } // selectJclForComboDir
   
   public void setJclDirCombo(Display display, Combo JCLDirCombo)
   {
      // An empty directory does nothing. A missing directory turns the text red and leaves the
      // file list alone. An existing directory refills the list and turns the text black.
      String directory = JCLDirCombo.getText();
      if (directory.length() == 0)
         return;

      File verify = new File(Install.removePercentHome(directory));
      if (!verify.exists())
      {
         JCLDirCombo.setForeground(display.getSystemColor(SWT.COLOR_RED));
         return;
      }
      
      selectJclForCombo();
      
      JCLDirCombo.setForeground(display
            .getSystemColor(SWT.COLOR_BLACK));
      Guilog.out_println(new StringBuilder().append(
            "LocalJclDialog - modify jclCombo text=").append(directory)
            .toString());
   } // setJclDirCombo
   
   /*
    * Method to strip the enclosing quote characters if they exist
    */
   private String dropQuotes(String i_string)
   {
      // Strips only a matching pair of quote characters. For example, 'PAY01' becomes PAY01, a
      // lone quote is returned unchanged, and null becomes an empty string.
      if (i_string == null)
         return "";
      if (i_string.length() < 2)
         return i_string;
      if (i_string.charAt(0) != quote)
         return i_string;
      if (i_string.charAt(i_string.length() - 1) != quote)
         return i_string;
      i_string = i_string.substring(1, i_string.length() - 1);
      return i_string;
   } // dropQuotes

   @Override
   public void cancelSelected()
   {
      // Setting jclDirectory to null is how open reports a cancel to its caller.
      jclDirectory = null;
   } // cancelSelected

} // class LocalJclDialog
