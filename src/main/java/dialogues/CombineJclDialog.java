/*
 * Shows a modal dialog that takes a directory whose name starts with "refactored_", combines its
 * refactored data into the matching JCL file, and writes the result into a chosen local directory.
 * open queues OpenJob through the base class, and OpenJob derives the program and JCL names from
 * the directory and then calls createContents to build the widgets. createContents fills the
 * directory combo from a quoted three-field history file and wires the buttons. The action button
 * records the choice in history, combines the data, keeps "~" and "~~" backups, pastes the result
 * over the JCL, and for remote paths logs changed members. The dialog then closes and open returns
 * the directory.
 */
package dialogues;

import commits.CommitPrgChanges;

import fileManagers.CombineJclData;
import fileManagers.CompareFileManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FileService;
import run.FilterDuplicates;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import runWithProgress.PasteFile;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreePathType;

/**
 * The dialog's fields are shared between the UI-thread setup in OpenJob and the ActionJob
 * runnables, which read and write jclDirectory, programName and the original_ snapshot.
 */
public class CombineJclDialog extends DialogForThread
{

/**
 * Each line of this history file holds three single-quoted fields: program name, JCL file name and
 * directory.
 */
private static final String jclHistory = Install.historyDir.toString() + File.separator + Install.localRefactorHistory;

private String programName;
private String file_ext;

private String jclName = null;
/**
 * Directory returned by open through getjclName; cancelSelected nulls it so a cancelled dialog
 * returns null.
 */
private String jclDirectory = null;

private String file_name;

/**
 * Full path of the JCL inside the refactored directory; temp_jclFile starts out holding the same
 * path, and the View Changes job compares the two.
 */
private String input_jclFile;
private String temp_jclFile;

private String message;

/**
 * Label for the action button, built in OpenJob from the caller's text with a leading "&" so that
 * its first letter becomes the mnemonic.
 */
private String action;

//Snapshot of data before any changes
private String original_jclName;
private String original_jclDirectory;
/**
 * Refactored input directory passed to CombineJclData as both of its directory arguments.
 */
private String refactInputDir;

private int  shellWidth  = 0;
private int  shellHeight = 0;

/**
 * Created in createContents and reused by the action job to rewrite the history and mainframe
 * update logs.
 */
private HistoryFileManager historyManager;

public char quote = (char)39;  //apostrophe

/**
 * Leaves the View Changes button off; the widgets themselves are not built until open runs
 * OpenJob.
 */
public CombineJclDialog(final Shell parent,
                         final int   style,
                         final String title)
    {
    super(parent, style);
    programName = null;

    view_button = false;

    setText(title);
    }

public void setMessage (final String message)
    {
    this.message = message;
    }

public String getMessage()
    {
    return message;
    }

/**
 * Returns the directory rather than a file name, which is the value open hands back to its caller.
 */
public String getjclName()
    {
    return jclDirectory;
    }

public String getFileName()
    {
    return programName;
    }

public String getFileExt()
    {
    return file_ext;
    }

/**
 * Shows the View Changes button only if it is already true when OpenJob runs and the JCL path then
 * exists on disk.
 */
private boolean view_button;

// All screen creation is done in OpenJob so that it is executed in the UI thread
public String open(final String i_dir, final String i_action)
    {
    Guilog.out_println("CombineJclDialog::open:: ENTER");

    // Runs through super.open so that widget creation happens on the UI thread; after it returns,
    // open reports jclDirectory only if the dialog shell is still set.
    class OpenJob implements Runnable
        {

        @Override
        public void run()
            {
            // Nothing can be created once the parent shell is gone, so the job returns before
            // building a shell.
            if (getParent().isDisposed()) {
                Guilog.out_println("CombineJclDialog::open:: getParent().isDisposed() == true; EXIT");
                return;
                }

            final Display display = getParent().getDisplay();
            final Shell shell     = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL);

            setDialogShell(shell);

            ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
            shell.setImage(image.getResource());
            shell.addDisposeListener(new ImageDisposeListener(image));

            shell.setText(getText());

            programName = Install.inputfileName(i_dir);

            // Rejects non-refactored directories with a message, disposes the new shell and clears
            // the dialog shell so that open returns null.
            if (! programName.startsWith("refactored_")) {
                TroubleWidget.open(getParent(), "CombineJclDialog: not refactored directory");
                shell.dispose();
                setDialogShellSuper(null);
                return;
                }

            refactInputDir = i_dir;
            // Strips the 11-character "refactored_" prefix, so "refactored_PAYROLL" gives
            // file_name "PAYROLL" and programName "PAYROLL.jcl".
            file_name = programName.substring(11, programName.length());
            programName = file_name + ".jcl";
            input_jclFile = i_dir + File.separator + programName;
            temp_jclFile = input_jclFile;
            if (view_button) {
                view_button =  (new File(temp_jclFile)).exists();
                }

            // The initial target directory comes from Install.inputPathDrop applied to the input
            // directory, and it is what the combo shows.
            jclDirectory = Install.inputPathDrop(i_dir);

            action = i_action.trim();
            // A trimmed input of "Combine" becomes " &Combine ", padded for the button width and
            // with C as its mnemonic.
            action = " &" + action + " ";
            createContents(shell, display);
            }
        }

    OpenJob openJob = new OpenJob();
    super.open(openJob);

    String rval = null;
    if (getDialogShell() != null) {
        rval = getjclName();
        }

    Guilog.out_println("CombineJclDialog::open:: EXIT");
    return rval;
    }

/**
 * Builds a FormLayout container with a group holding the directory and file rows, plus a bottom
 * bar with the help, view, action and cancel buttons. It then loads the history into the combo and
 * attaches the listeners. It must run on the UI thread after OpenJob has set programName,
 * jclDirectory, action and view_button.
 */
private void createContents(final Shell shell, final Display display) {
    final FillLayout shellLayout = new FillLayout();
    shell.setLayout(shellLayout);

    // composite
	DialogArea container = new DialogArea(shell, SWT.NONE);
	FormLayout form = new FormLayout();
	form.marginWidth = 0;
	form.marginHeight = 0;
	form.spacing = 0;
	container.setLayout(form);

	/*
	main group
	*/
	Group group = new Group(container, SWT.NONE);
	group.setVisible(true);
    group.setEnabled(true);

    FormLayout groupFormLayout = new FormLayout();
    groupFormLayout.marginWidth = 10;
    groupFormLayout.marginHeight = 10;
    groupFormLayout.spacing = 5;
    group.setLayout(groupFormLayout);

	/*
	JCL label, combo and browse button
	*/
	final Label JclLabel = new Label(group, SWT.NONE);
	JclLabel.setText ("&Local Directory:");
    JclLabel.setVisible (true);
    JclLabel.setEnabled(true);

	final Combo JCLCombo = new Combo (group, SWT.DROP_DOWN);
	JCLCombo.setVisible (true);
    // The combo, the Browse button, the file text and the Select JCL button are created disabled,
    // so the user sees the derived values but cannot change them through these widgets.
    JCLCombo.setEnabled(false);

	Button browseButton = new Button(group, SWT.PUSH);
	browseButton.setText("  Browse...   ");
    browseButton.setEnabled(false);

	/*
	filename label, text and select button
	*/
	Label filenameLabel = new Label(group, SWT.NONE);
	filenameLabel.setText ("&JCL File: ");
    filenameLabel.setVisible (true);
    filenameLabel.setEnabled(true);

	final Text filenameTxt = new Text(group, SWT.BORDER | SWT.SINGLE);
	filenameTxt.setText(getFileName());
    filenameTxt.setVisible(true);
    filenameTxt.setEnabled(false);

	Button selJclButton = new Button(group, SWT.PUSH);
	selJclButton.setText("  Select JCL  ");
	selJclButton.setVisible(true);
    selJclButton.setEnabled(false);

	/*
	main bottom
	*/
	Composite bottomComp = new Composite(container, SWT.NONE);
	FormLayout bottomCompLayout = new FormLayout();
	bottomCompLayout.marginWidth = 10;
	bottomCompLayout.marginHeight = 10;
	bottomCompLayout.spacing = 5;
	bottomComp.setLayout(bottomCompLayout);

	/*
	question button
	*/
	Button questionButton = new Button(bottomComp, SWT.FLAT);
	questionButton.setText("");
    questionButton.setVisible(true);
	questionButton.setEnabled(true);
	// This image is created directly rather than through ImageResource, so it is freed by its own
	// dispose listener on the shell.
	final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
	questionButton.setImage(qimage);
    shell.addDisposeListener(new DisposeListener() {
        @Override
        public void widgetDisposed(DisposeEvent ev) {
            qimage.dispose();
            }
        });

	/*
	bottom buttons
	*/
	Button actionButton = new Button(bottomComp, SWT.PUSH);
	actionButton.setText(action);
    actionButton.setEnabled(true);
    actionButton.setVisible(true);
    // Pressing Enter in the dialog triggers the combine action.
    shell.setDefaultButton(actionButton);

	Button viewChangesButton = new Button(bottomComp, SWT.PUSH);
	viewChangesButton.setText(" &View Changes ");
	// A false view_button both disables and hides the button, and the form layout still anchors it
	// to the left of the action button.
	viewChangesButton.setEnabled(view_button);
	viewChangesButton.setVisible(view_button);

	Button cancelButton = new Button(bottomComp, SWT.PUSH);
	cancelButton.setText(" &Cancel ");
    cancelButton.setEnabled(true);
    cancelButton.setVisible(true);

	// The group spans the width with a 10-pixel inset and the bottom bar fills the space below it.
	// Within each row the label is centred vertically on its button, and the field stretches
	// between the label and the right-aligned button.
	FormData groupData = new FormData();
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

	FormData JclLabelData = new FormData();
	JclLabelData.left = new FormAttachment(0, 0);
	JclLabelData.top = new FormAttachment(browseButton, 0, SWT.CENTER);
	JclLabel.setLayoutData(JclLabelData);

	FormData JCLComboData = new FormData();
	JCLComboData.left = new FormAttachment(JclLabel, 0);
	JCLComboData.right = new FormAttachment(browseButton, 0);
	JCLComboData.top = new FormAttachment(browseButton, 0, SWT.TOP);
	JCLCombo.setLayoutData(JCLComboData);

	FormData browseButtonData = new FormData();
	browseButtonData.right = new FormAttachment(100, 0);
	browseButtonData.top = new FormAttachment(0, 0);
	browseButton.setLayoutData(browseButtonData);

	FormData filenameLabelData = new FormData();
	filenameLabelData.left = new FormAttachment(0, 0);
	filenameLabelData.top = new FormAttachment(filenameTxt, 0, SWT.CENTER);
	filenameLabel.setLayoutData(filenameLabelData);

	FormData filenameTxtData = new FormData();
	filenameTxtData.left = new FormAttachment(JCLCombo, 0, SWT.LEFT);
	filenameTxtData.right = new FormAttachment(selJclButton, 0);
	filenameTxtData.top = new FormAttachment(selJclButton, 0, SWT.TOP);
	filenameTxt.setLayoutData(filenameTxtData);

	FormData selJclButtonData = new FormData();
	selJclButtonData.right = new FormAttachment(100, 0);
	selJclButtonData.top = new FormAttachment(browseButton, 0);
	selJclButtonData.left = new FormAttachment(browseButton, 0, SWT.LEFT);
	selJclButton.setLayoutData(selJclButtonData);

	FormData cancelButtonData = new FormData();
	cancelButtonData.right = new FormAttachment(100, 0);
	cancelButtonData.top = new FormAttachment(0, 0);
	cancelButton.setLayoutData(cancelButtonData);
	cancelButton.setToolTipText("Click to exit combining without any action");

	FormData actionButtonData = new FormData();
	actionButtonData.right = new FormAttachment(cancelButton, 0);
	actionButtonData.top = new FormAttachment(0, 0);
	actionButton.setLayoutData(actionButtonData);
	actionButton.setToolTipText("Click to combine and exit");

	FormData viewButtonData = new FormData();
	viewButtonData.right = new FormAttachment(actionButton, 0);
	viewButtonData.top = new FormAttachment(0, 0);
	viewChangesButton.setLayoutData(viewButtonData);

	FormData questionButtonData = new FormData();
	questionButtonData.left = new FormAttachment(0, 0);
	questionButtonData.top = new FormAttachment(0, 0);
	questionButton.setLayoutData(questionButtonData);
	questionButton.setToolTipText("Click on button for help.");


	// Thirty wide placeholder characters make the computed size fit about that many characters;
	// the real values replace them once the size is stored.
	JCLCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	filenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

	// Measures the preferred size while the placeholders are present and keeps it as the
	// container's preferred size through DialogArea.
	Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	container.setPrefSize(cSize);

//	populate JclCombo
	historyManager = new HistoryFileManager();
    boolean fix_separator = true;
	// Loads the history lines with separators adjusted; each line is split on spaces into program,
	// JCL and directory.
	String[] historyRecords = historyManager.loadFileStringArray(shell, jclHistory, true, fix_separator);
	int size = historyRecords.length;
	String[] historyArrayPgm = new String[size];
	String[] historyArrayJcl = new String[size];
	String[] historyArrayDir = new String[size];
	int j = 0;
	// j counts only the well-formed records, so the arrays are compacted and their unused tail
	// slots stay null.
	for (int i = 0; i < size; i++) {
	    ArrayList<String> array = ParseEztString.parseWords(historyRecords[i], ' ');
	    // A line that does not split into exactly three words is reported in a message box and
	    // skipped, not fatal.
	    if (array.size() != 3) {
	        TroubleWidget.open(getDialogShell(), "CombineJclDialog: JCL History record is damaged, bypassed: " + historyRecords[i]);
	        continue;
	    	}
	    historyArrayPgm[j] = dropQuotes(array.get(0));
	    historyArrayJcl[j] = dropQuotes(array.get(1));
	    historyArrayDir[j] = dropQuotes(array.get(2));
	    j++;
		}

	// With no usable history, one entry built from the current program, jclName and derived
	// directory keeps the combo from being empty.
	if (j == 0) {  //no data
	    historyArrayPgm = new String[1];
	    historyArrayJcl = new String[1];
	    historyArrayDir = new String[1];

	    historyArrayPgm[j] = programName;
	    historyArrayJcl[j] = jclName;
	    historyArrayDir[j] = jclDirectory;
	    j++;
		}

	size = j;

	// remove duplicates
	final FilterDuplicates filterDups = new FilterDuplicates();
	// Only the directory column feeds the combo, with repeated directories removed by
	// FilterDuplicates.
	String[] tempDirArray = filterDups.filter(historyArrayDir);

	JCLCombo.setItems(tempDirArray);

	if (size > 0) {
	    for (j = 0; j < size; j++) {
	    	historyArrayPgm[j].equalsIgnoreCase(programName);
	        }
		}

	// Snapshot of the texts taken before they are set to the current values below; the action job
	// rebuilds the previous history record from it.
	original_jclName = filenameTxt.getText();
	original_jclDirectory = JCLCombo.getText();

	// The derived directory is shown even if it is not among the history items, and the tooltips
	// repeat the full values for long paths.
	JCLCombo.setText(jclDirectory);
	JCLCombo.setToolTipText(JCLCombo.getText());
	JclLabel.setToolTipText(JCLCombo.getText());

	filenameTxt.setText(getFileName());
	filenameTxt.setToolTipText(filenameTxt.getText());
	filenameLabel.setToolTipText(filenameTxt.getText());

	// Add the following to each button object

	browseButton.addSelectionListener(new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
			dirdlg.setFilterPath(Install.projectFolder);
			String directory = dirdlg.open();
			// A null result means the directory dialog was cancelled; a chosen directory is put at
			// the top of the list and selected.
			if (directory != null) {
				JCLCombo.add(directory,0);
				JCLCombo.setText(directory);
			}
		}
	});

	selJclButton.addSelectionListener(new SelectionAdapter() {

		// Reads the combo text and passes it through Install.removePercentHome, keeping the result
		// only in a local variable.
		public void widgetSelected(SelectionEvent event) {
			String directory = JCLCombo.getText();
			directory = Install.removePercentHome(directory);
		}
	});

	// sync refactored JCL with new directory

	actionButton.addSelectionListener(new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
		    // The widget texts are read here on the UI thread before the job is created, because
		    // the job may run later from the job loop.
		    final String sync_library = JCLCombo.getText();
		    final String sync_jcl_file = filenameTxt.getText();

		    class ActionJob implements Runnable {

		        @Override
                public void run() {
                    String file = null, library = sync_library;

                    final File jclHistoryFile = new File(jclHistory);
                    // The history stores the directory in its %HOME form while file operations use
                    // the expanded path, so the value is converted each way.
                    library = Install.removePercentHome(library);
                    jclDirectory = library;
                    String jcl_file = sync_jcl_file;
                    Guilog.out_println("CombineJclDialog::ActionJob:: jcl_file=" + jcl_file);
                    
                    String refactDirectory = library;
                    library = Install.setToPercentHome(library);
                    // For example 'PAYROLL.jcl' 'PAYROLL.jcl' '%HOME/jcl'; the program, file and
                    // directory are each wrapped in apostrophes, matching what dropQuotes strips
                    // when loading.
                    String newRecord = "'" + programName + "'" + " '" + jcl_file  + "'" + " '" + library + "'";
                    String previousRecord  = "'" + programName + "'" + " '" + original_jclName  + "'" + " '" + original_jclDirectory + "'";
                    // The history is rewritten only when the record differs ignoring case: the old
                    // record is removed and the new one is inserted at position 0, where it
                    // appears first on the next load.
                    if (! previousRecord.equalsIgnoreCase(newRecord)) {
                        historyManager.removeHistory(shell, jclHistoryFile, previousRecord);
                        historyManager.updateHistory(shell, jclHistoryFile, newRecord, 0, true);
                    	}

                    //Here we combine the data
                    CombineJclData combine = new CombineJclData();
                    // Produces the combined JCL from the chosen file name and the refactored
                    // directory; the rest of the job writes this file out.
                    File combinedFile = combine.loadAndCombine(shell, jcl_file, refactInputDir, refactInputDir);

                    // An "updated~" file beside the combined output is checked below through
                    // Install.isFileRefactored to tell whether this JCL was combined before.
                    File dirUpdateFlag = new File(Install.inputPathDrop(combinedFile.toString()) + File.separator + "updated~");
                    
                    File originalJcl = new File(jclDirectory + File.separator + jcl_file);
                    File originalJclTilda = new File(jclDirectory + File.separator + jcl_file + "~");
                    File originalJclTildaTilda = new File(jclDirectory + File.separator + jcl_file + "~~");
                    // Refreshes the "~~" copy from the "~" copy; a failed copy is only printed,
                    // and the job goes on.
                    originalJclTildaTilda.delete();
                    try {
                        FileService.copyFileDavidVer(originalJclTilda, originalJclTildaTilda);
                    } catch (IOException e) {
                        e.printStackTrace();
                    	}
                    // When the flag applies, the "~" copy is renamed back over the JCL before
                    // archiving, so the archived version is the one in place before this combine.
                    if (Install.isFileRefactored(dirUpdateFlag)) {
                        // if the Jcl was previously combined then archive the most recent version to 
                        // be replaced by the current input.
                        originalJclTilda.renameTo(originalJcl);
                        final CommitPrgChanges commit  = new CommitPrgChanges();
                        try {
                            commit.archiveSource(shell, null, originalJcl);
                        } catch (IOException ex) {
                            String msg = "CombineJclDialog::actionButton::widgetSelected:: IOException during archiving!" + System.lineSeparator()
                                         + System.lineSeparator() + ex.getMessage();
                            TroubleWidget.open(getDialogShell(), msg);
                            }
                        }

                    // Copies the combined file over the JCL in the target directory; a false
                    // result is shown as an error, but the job still carries on to the compare and
                    // close steps.
                    PasteFile pasteFile = new PasteFile(combinedFile, originalJcl);
                    boolean pasteFlag = pasteFile.open();
                    if (! pasteFlag) {
                		TroubleWidget.open(getDialogShell(), "CombineJclDialog: error, copy failed");
                		}

                    String tempPath = originalJcl.toString();

                    // The tree path type decides whether the target is a remote member, and only
                    // then is a compare made and the change logged.
                    TreePathType pathType = NodeFactory.createTreePathType((new File(tempPath)).getPath());

                    // Compares the pasted file with its "~~" copy, with tabs expanded and spaces
                    // kept, and opens any compare result in the file manager.
                    if (pathType.isRemote) {
                        final CompareFileManager compareManager = new CompareFileManager();
                        final boolean trim_spaces = false;
                        compareManager.setExpandTabs(true);

                        String compare_selPath = tempPath;
                        String compare_toPath = tempPath + "~~";
                        File compareFile = compareManager.compareFile(shell, compare_selPath, compare_toPath, trim_spaces);
                        if (compareFile != null) {
                            TreeContextMenu.openInFileManager(shell, compareFile.toString(), "File Compare Results");
                        	}
                        // see if the file is changed
                        if (compareManager.isFileChanged()) {
                            // The log entry is built from Install.inputfileName of the path with
                            // its last part dropped by Install.inputPathDrop, followed by the
                            // file's name in parentheses, then added to the mainframe update log.
                            String remote_pds = Install.inputPathDrop(tempPath);
                            remote_pds = Install.inputfileName(remote_pds);
                            remote_pds = remote_pds + '(' + Install.inputfileName(tempPath) + ')';
                            final String mfUpdateLog = Install.historyDir.toString() + File.separator + Install.mfUpdateLog;
                            final File mfUpdateFile = new File(mfUpdateLog);
                            historyManager.updateHistory(shell, mfUpdateFile, remote_pds, 0, false);
                        	}
                    	}

                    // The "~~" copy is only needed for the compare above and is deleted before the
                    // dialog closes.
                    originalJclTildaTilda.delete();

                    // Closing is done through syncExec on the shell's display so that it happens
                    // on the UI thread even when the job was queued, and it is skipped if the
                    // shell is already gone.
                    shell.getDisplay().syncExec(new Runnable() {
                        @Override
                        public void run() {
                            if (shell.isDisposed()) return;
                            shell.dispose();
                        	}
                        });
                	}
                }

		    ActionJob theJob = new ActionJob();
		    // Runs the job at once when getCurrentDisplay returns a display, and otherwise queues
		    // it on the base class job loop; the View Changes button uses the same rule.
		    if (getCurrentDisplay() == null) {
		        getJobLoop().addJob(theJob);
		    	}
		    else {
		        theJob.run();
		    	}
			}
		});

	cancelButton.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			// Clears jclDirectory before disposing, so open returns null for a cancelled dialog.
			cancelSelected();
			shell.dispose();
			}
		});

	/*
    View Changes
 	*/
	viewChangesButton.addSelectionListener(new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {

		    class ActionJob implements Runnable {

                @Override
                public void run() {
                    // Compares temp_jclFile with input_jclFile without trimming spaces; the
                    // compare result is not opened here.
                    String compare_selPath = temp_jclFile;
                    String compare_toPath = input_jclFile;
                    final CompareFileManager compareManager = new CompareFileManager();

                    final boolean trim_spaces = false;
                    compareManager.compareFile(shell, compare_selPath, compare_toPath, trim_spaces);
                    }
                }

		    ActionJob theJob = new ActionJob();
		    if (getCurrentDisplay() == null) {
		        getJobLoop().addJob(theJob);
		    	}
		    else {
		        theJob.run();
		    	}

			}
		});

	//question (?) button
	questionButton.addSelectionListener(new SelectionAdapter() {

		public void widgetSelected(SelectionEvent event) {
			// Opens the dialog's HTML help from the tooltip document folder with whatever program
			// the system associates with it.
			String helpFile = Install.toolTipDocument + File.separator + "CombineJclDialog.html";
            Program.launch(helpFile);
		}
	});

	// Packing applies the preferred size stored earlier from the placeholder measurement.
	shell.pack();
}

/**
 * Removes one pair of surrounding apostrophes only when both ends have one, so "'abc'" gives
 * "abc", "'abc" is returned unchanged, null gives "", and strings shorter than two characters pass
 * through.
 */
private String dropQuotes(final String i_string) {
    /*
      Drop single quote marks from intermediate string.
    */
    if (i_string == null) return "";
    String rstring = i_string;
    if (rstring.length() < 2)return rstring;

    if (rstring.charAt(0) == quote &&
        rstring.charAt(rstring.length() - 1) == quote) {
        rstring = rstring.substring(1, rstring.length() - 1);
        }

    return rstring;
    }

@Override
public void cancelSelected()
    {
    // Makes getjclName, and thus open, return null after Cancel.
    jclDirectory = null;
    } // cancelSelected()

} // class end
