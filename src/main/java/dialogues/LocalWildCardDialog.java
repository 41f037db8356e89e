/*
 * Shows a modal-style dialog that asks for a local directory and a file name or wildcard pattern,
 * and returns the chosen directory. open hands an OpenJob to DialogForThread.open, which builds
 * the shell, and createContents then lays out the widgets, fills the directory combo from a
 * history file and wires the listeners. The listeners share the fields dirName, file_name and
 * comboFile with the caller's getters. The action button validates both entries, stores them,
 * records the directory in the history and disposes the shell; cancel clears dirName instead, so
 * open then yields null.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.GetDropDownExtensions;
import run.Install;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Holds the state that the UI listeners write and the getters read after the dialog closes.
 */
public class LocalWildCardDialog extends DialogForThread { // Local Selection Dialog
  private String dirName;
  /**
   * Starts as the fileName passed to open, where "?" selects wildcard mode; the action button
   * overwrites it with the trimmed combo text.
   */
  private String file_name;
  /**
   * Base name without extension, taken from the user's last keystroke, which the filename combo's
   * selection listener joins with a chosen extension.
   */
  private String comboFile;
  private String message;
  private String action;
  private HistoryFileManager historyManager;
  /**
   * Copied from open's arguments inside OpenJob; they decide whether the directory browse button
   * shows and whether the combos stay editable.
   */
  private boolean sel_dir;
  private boolean sel_file;
  /**
   * Full path of the history file that supplies and receives the recently used directories.
   */
  final String localHistory = Install.historyDir.toString() + File.separator + Install.localDirHistory;

  /**
   * dirName stays null here, so the directory combo shows the first history entry, if there is
   * one.
   */
  public LocalWildCardDialog(Shell parent, int style, String title) {
    super(parent, style);
    dirName = null;
    setText(title);
    sel_dir = false;
  }

  /**
   * A non-null initialDirName replaces whatever history entry the combo would otherwise show.
   */
  public LocalWildCardDialog(Shell parent, int style, String title, String initialDirName) {
    super(parent, style);
    dirName = initialDirName;
    sel_dir = false;
    setText(title);
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public String getDirName() {
    return dirName;
  }

  public void setDirName(String dir) {
    dirName = dir;
  }

  public String getFileName() {
    return file_name;
  }

  public void setFileName(String file) {
    file_name = file;
  }

  /**
   * Passes selFile as false, so the filename combo is editable only when fileName is "?".
   */
  public String open(String fileName, String actionLabel, boolean selDir) {
    sel_file = false;
    return open(fileName, actionLabel, selDir, sel_file);
  }

  /**
   * The result is read after super.open returns: it is getDirName() when a dialog shell was set,
   * and null otherwise. A cancelled dialog also gives null, because cancelSelected clears dirName.
   */
  public String open(String fileName, String actionLabel, final boolean selDir, final boolean selFile) {
    String prefixStr = "LocalWildCardDialog::open:: ";
    Guilog.out_println(prefixStr + "ENTER");
    // A local Runnable captures the arguments so that the shell is built inside the job that
    // DialogForThread.open runs with MainGui.display.
    class OpenJob implements Runnable {
      @Override
      public void run() {
        // If the parent shell is already gone, the job returns before it creates any shell or
        // widget.
        if (getParent().isDisposed()) {
          Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
          return;
        }
        sel_dir = selDir;
        sel_file = selFile;
        historyManager = new HistoryFileManager();
        Shell parent = getParent();
        Display display = parent.getDisplay();
        Shell shell = new Shell(getParent(), getStyle());
        setDialogShell(shell);
        ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
        shell.setImage(image.getResource());
        shell.addDisposeListener(new ImageDisposeListener(image));
        shell.setText(getText());
        file_name = fileName;
        action = actionLabel;
        // Trims the label and puts SWT's mnemonic marker in front of it, so "  Select" becomes "
        // &Select " and Alt+S triggers the button.
        action = " &" + action.trim() + " ";
        createContents(shell, display);
      }
    }
    OpenJob openJob = new OpenJob();
    super.open(MainGui.display, openJob, null);
    String rval = null;
    if (getDialogShell() != null) {
      rval = getDirName();
    }
    Guilog.out_println(prefixStr + "EXIT");
    return rval;
  }

  /**
   * Builds the whole widget tree, measures it with placeholder text, fills in the real values and
   * attaches every listener, then packs the shell.
   */
  private void createContents(final Shell shell, Display display) {
    FillLayout shellLayout = new FillLayout();
    shell.setLayout(shellLayout);
    DialogArea container = new DialogArea(shell, SWT.NONE);
    FormLayout form = new FormLayout();
    form.marginWidth = 0;
    form.marginHeight = 0;
    form.spacing = 0;
    container.setLayout(form);
    Group group = new Group(container, SWT.NONE);
    group.setVisible(true);
    group.setEnabled(true);
    FormLayout groupFormLayout = new FormLayout();
    groupFormLayout.marginWidth = 10;
    groupFormLayout.marginHeight = 10;
    groupFormLayout.spacing = 5;
    group.setLayout(groupFormLayout);
    Label DIRLabel = new Label(group, SWT.NONE);
    DIRLabel.setText("From Directory: ");
    DIRLabel.setVisible(true);
    DIRLabel.setEnabled(true);
    Combo dirCombo = new Combo(group, SWT.DROP_DOWN);
    dirCombo.setVisible(true);
    dirCombo.setEnabled(true);
    Button dirBrowseButton = new Button(group, SWT.PUSH);
    dirBrowseButton.setText("  Browse...   ");
    dirBrowseButton.setEnabled(true);
    dirBrowseButton.setVisible(sel_dir);
    dirBrowseButton.setToolTipText("Lets you select the 'Copy From' Directory");
    Label filenameLabel = new Label(group, SWT.NONE);
    filenameLabel.setText("File Name: ");
    filenameLabel.setVisible(true);
    filenameLabel.setEnabled(true);
    Combo filenameCombo = new Combo(group, SWT.BORDER | SWT.DROP_DOWN);
    filenameCombo.setVisible(true);
    filenameCombo.setEnabled(sel_file);
    // A file name of "?" enables the combo and shows "*.*" whatever sel_file says; any other name
    // leaves the enabled state to sel_file.
    if (file_name.equals("?")) {
      filenameCombo.setEnabled(true);
      filenameCombo.setText("*.*");
      filenameCombo.setToolTipText("Enter wild card or select a file extension from the pull-down list. The value is used to select files of interest.");
    } else {
      filenameCombo.setEnabled(sel_file);
    }
    String[] extensions = GetDropDownExtensions.array4();
    filenameCombo.setItems(extensions);
    filenameCombo.setVisibleItemCount(extensions.length);
    Button localFileBrowseButton = new Button(group, SWT.PUSH);
    localFileBrowseButton.setText("  Browse...   ");
    localFileBrowseButton.setEnabled(false);
    // In wildcard mode, file_name itself becomes "*.*", so the later setText(file_name) and
    // comboFile both use the wildcard and not "?".
    if (file_name.equals("?")) {
      localFileBrowseButton.setEnabled(true);
      file_name = "*.*";
    }
    localFileBrowseButton.setVisible(true);
    localFileBrowseButton.setToolTipText("Click to select a file.");
    Composite bottomComp = new Composite(container, SWT.NONE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginWidth = 10;
    bottomCompLayout.marginHeight = 10;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);
    Button questionButton = new Button(bottomComp, SWT.FLAT);
    questionButton.setText("");
    questionButton.setVisible(true);
    questionButton.setEnabled(true);
    // An SWT Image holds a native resource, so the dispose listener frees it together with the
    // shell.
    final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
    questionButton.setImage(qimage);
    shell.addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent ev) {
          qimage.dispose();
      }
    });
    Button actionButton = new Button(bottomComp, SWT.PUSH);
    actionButton.setText(action);
    actionButton.setEnabled(true);
    actionButton.setVisible(true);
    // Makes Enter in the dialog trigger the action button.
    shell.setDefaultButton(actionButton);
    Button cancelButton = new Button(bottomComp, SWT.PUSH);
    cancelButton.setText(" &Cancel ");
    cancelButton.setEnabled(true);
    cancelButton.setVisible(true);
    FormData groupData = new FormData();
    groupData.left = new FormAttachment(0, 10);
    groupData.right = new FormAttachment(100, -10);
    groupData.top = new FormAttachment(0, 10);
    group.setLayoutData(groupData);
    FormData bottomCompData = new FormData();
    bottomCompData.left = new FormAttachment(0, 0);
    // Attaching bottomComp's top to the group stacks the buttons under the input rows.
    bottomCompData.top = new FormAttachment(group, 0);
    bottomCompData.right = new FormAttachment(100, 0);
    bottomCompData.bottom = new FormAttachment(100, 0);
    bottomComp.setLayoutData(bottomCompData);
    FormData DIRLabelData = new FormData();
    DIRLabelData.left = new FormAttachment(0, 0);
    // SWT.CENTER lines the label up vertically with the middle of the combo next to it.
    DIRLabelData.top = new FormAttachment(dirCombo, 0, SWT.CENTER);
    DIRLabel.setLayoutData(DIRLabelData);
    FormData dirComboData = new FormData();
    dirComboData.left = new FormAttachment(DIRLabel, 0);
    dirComboData.right = new FormAttachment(dirBrowseButton, 0);
    dirComboData.top = new FormAttachment(0, 0);
    dirCombo.setLayoutData(dirComboData);
    FormData dirBrowseButtonData = new FormData();
    dirBrowseButtonData.right = new FormAttachment(100, 0);
    dirBrowseButtonData.top = new FormAttachment(0, 0);
    dirBrowseButton.setLayoutData(dirBrowseButtonData);
    FormData filenameLabelData = new FormData();
    filenameLabelData.left = new FormAttachment(0, 0);
    filenameLabelData.top = new FormAttachment(filenameCombo, 0, SWT.CENTER);
    filenameLabel.setLayoutData(filenameLabelData);
    FormData filenameComboData = new FormData();
    // Lines the filename combo up on the directory combo's left edge, so both input columns start
    // at the same x.
    filenameComboData.left = new FormAttachment(dirCombo, 0, SWT.LEFT);
    filenameComboData.right = new FormAttachment(localFileBrowseButton, 0);
    filenameComboData.top = new FormAttachment(dirCombo, 0);
    filenameCombo.setLayoutData(filenameComboData);
    FormData localFileBrowseButtonData = new FormData();
    localFileBrowseButtonData.right = new FormAttachment(100, 0);
    localFileBrowseButtonData.top = new FormAttachment(dirCombo, 0);
    localFileBrowseButton.setLayoutData(localFileBrowseButtonData);
    FormData cancelButtonData = new FormData();
    cancelButtonData.right = new FormAttachment(100, 0);
    cancelButtonData.top = new FormAttachment(0, 0);
    cancelButton.setLayoutData(cancelButtonData);
    FormData actionButtonData = new FormData();
    actionButtonData.right = new FormAttachment(cancelButton, 0);
    actionButtonData.top = new FormAttachment(0, 0);
    actionButton.setLayoutData(actionButtonData);
    FormData questionButtonData = new FormData();
    questionButtonData.left = new FormAttachment(dirCombo, 0);
    questionButtonData.bottom = new FormAttachment(100, 0);
    questionButton.setLayoutData(questionButtonData);
    questionButton.setToolTipText("Click on button for help.");
    // Compute prefSize to use widest widths.
    dirCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    filenameCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    // The preferred size is measured while both combos hold 30 wide characters, which keeps the
    // dialog from shrinking to fit short text. Their real values must be set only after this call.
    Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
    container.setPrefSize(cSize);
    dirCombo.setText("");
    filenameCombo.setText(file_name);
    dirCombo.setEnabled(true);
    comboFile = file_name;
    // When the history holds any entries, its first entry becomes the default directory; an empty
    // history leaves the combo blank.
    String[] historyArray = historyManager.loadFileStringArray(shell, localHistory, true, true);
    int size = historyArray.length;
    if (size > 0) {
      dirCombo.setItems(historyArray);
      dirCombo.setText(historyArray[0]);
    }
    if (dirName != null) {
      dirCombo.setText(dirName);
    }
    // The displayed text uses Install's percent-home form, while the tooltip shows the expanded
    // path.
    dirCombo.setText(Install.setToPercentHome(dirCombo.getText()));
    dirCombo.setToolTipText(Install.removePercentHome(dirCombo.getText()));
    // The combo is disabled only after its text is set, so with sel_dir false the user sees the
    // directory but cannot edit it.
    dirCombo.setEnabled(sel_dir);
    filenameCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        Guilog.out_println("entered filenameCombo selection listener");
        event.doit = true;
        String temp = filenameCombo.getText();
        // Wildcard entries pass through unchanged. For any other item, the result of
        // Install.getExtension is appended to comboFile; for example, with comboFile "report" and
        // an extension of "txt", the text becomes "report.txt".
        if (!(temp.equals("*.*") || temp.equals("<dummies>") || temp.startsWith("*."))) {
          temp = Install.getExtension(temp);
          filenameCombo.setText(comboFile + '.' + temp);
        } else {
          filenameCombo.setText(temp);
        }
      }
    });
    filenameCombo.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {}
      @Override
      public void keyReleased(KeyEvent e) {
        // On each key release, keeps what was typed minus its extension, as reduced by
        // Install.inputfileDropExt, for the selection listener above.
        comboFile = filenameCombo.getText();
        comboFile = Install.inputfileDropExt(comboFile);
      }
    });
    dirBrowseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
        // The chooser opens in the project folder; if it is cancelled it returns null and the
        // combo keeps its text.
        dirdlg.setFilterPath(Install.projectFolder);
        String directory = dirdlg.open();
        if (directory != null) {
          dirCombo.setText(Install.setToPercentHome(directory));
          dirCombo.setToolTipText(directory);
        }
      }
    });
    localFileBrowseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // Expands and trims the directory on the UI thread, before the job that needs it is handed
        // off.
        final String directory = Install.removePercentHome(dirCombo.getText()).trim();
        class SelectJob implements Runnable {
          String file_path = "";
          @Override
          public void run() {
            // Runs the file chooser, then writes the chosen name back to the combo through
            // MainGui.display.syncExec, because SWT widgets may only be touched on the display
            // thread.
            SelectInterface selectInterface = new SelectInterface(getDialogShell(), Install.getFtpDialog());
            String file_pathX = selectInterface.open(directory);
            file_path = file_pathX;
            MainGui.display.syncExec(new Runnable() {
              @Override
              public void run() {
                // Pull out fileName from filePath:
                filenameCombo.setText(Install.inputfileName(file_path));
              }
            });
          }
        }
        SelectJob selectJob = new SelectJob();
        // With no current display, the job is queued on the dialog's job loop; otherwise it runs
        // on a new thread from the thread manager.
        if (getCurrentDisplay() == null) {
          getJobLoop().addJob(selectJob);
        } else {
          Thread launcher = Install.threadManager.createThread(new SelectJob());
          launcher.start();
        }
      }
    });
    actionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // dirName keeps the text as shown, including any percent-home form, trimmed.
        dirName = dirCombo.getText();
        dirCombo.setToolTipText(Install.removePercentHome(dirCombo.getText()));
        dirName = dirName.trim();
        // An empty directory or file name shows an error and returns, so the dialog stays open
        // with its values unsaved.
        if (dirName.length() == 0) {
          TroubleWidget.open("LocalWildCardDialog: Directory Name is required.");
          return;
        }
        String new_file = filenameCombo.getText();
        new_file = new_file.trim();
        if (new_file.length() == 0) {
          TroubleWidget.open("LocalWildCardDialog: File Name is required. Click on drop-down arrow to select a file type.");
          return;
        }
        // The directory is written to the history file in percent-home form, so it matches the
        // entries loaded above.
        historyManager.updateHistory(shell, new File(localHistory), Install.setToPercentHome(dirName), -1, false);
        // file_name changes only after both checks pass.
        file_name = new_file;
        // Disposing the shell closes the dialog, and open then returns dirName.
        shell.dispose();
      }
    });
    questionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        action.trim();
        String helpFile = "";
        helpFile = Install.toolTipDocument + File.separator + "LocalWildCardDialog.html";
        // Opens the help page with the operating system's default handler for that file.
        Program.launch(helpFile);
      }
    });
    cancelButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        // dirName must be cleared before the shell is disposed, so that open sees null.
        cancelSelected();
        shell.dispose();
      }
    });
    // Sizes the shell to the preferred size that was set on the container earlier.
    shell.pack();
  }

  /**
   * Clearing dirName makes both getDirName and open report that no directory was chosen.
   */
  @Override
  public void cancelSelected() {
    dirName = null;
  }
}
