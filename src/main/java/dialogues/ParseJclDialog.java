/*
 * A modal SWT dialog that takes an input file path and an action label and derives a program name,
 * a JCL file name and a directory from the path. After the user confirms, it runs
 * ParseJclData.loadAndParse into a "refactored_" subdirectory next to the JCL. open hands an
 * OpenJob to the base class; that job sets the shared fields and calls createContents, which
 * builds the widgets, fills the directory combo from the history file and attaches the listeners.
 * jclDirectory is the shared result: the action job sets it to the refactored directory, cancel
 * sets it to null, and open returns it through getjclName.
 */
package dialogues;

import fileManagers.CompareFileManager;
import fileManagers.HistoryFileManager;
import fileManagers.ParseJclData;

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
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FileService;
import run.FilterDuplicates;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class ParseJclDialog extends DialogForThread {

	/**
	 * Path of the history file, built once when the class loads; each record is read back as three
	 * space-separated, apostrophe-quoted words: program, JCL file, directory.
	 */
	private static final String jclHistory = Install.historyDir.toString() + File.separator + Install.localRefactorHistory;

	private String programName;
	private String file_ext;
	private String jclName;
	private String jclDirectory;
	private String file_name;
	private String input_file;
	private String temp_file;
	private String message;
	private String action;
	private String original_jclName;
	private String original_jclDirectory;
	private int shellWidth = 0;
	private int shellHeight = 0;
	private HistoryFileManager historyManager;
	/**
	 * Apostrophe character, the quote that history records use and that dropQuotes strips.
	 */
	public char quote = (char) 0x27;
	/**
	 * Controls whether View Changes is shown and enabled; the constructor clears it and open keeps
	 * it true only if it was already true and the input file exists.
	 */
	private boolean view_button;
	
	/**
	 * ParseJclDialog constructor
	 * 
	 * @param parent
	 *            a shell which will be the parent of the new instance
	 * @param style
	 *            the style of dialog to construct
	 */
	public ParseJclDialog(Shell parent, int style, String title) {
		super(parent, style);
		jclName = null;
		jclDirectory = null;
		programName = null;
		view_button = false;
		setText(title);
	}

	/**
	 * set a message for the dialog
	 * 
	 * @param message
	 *            String
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Return the message from the dialog
	 * 
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Return the JCL directory from the dialog
	 * 
	 * @return String - the JCL directory
	 */
	public String getjclName() {
		// Returns the directory, not the JCL name: after a successful action this is the
		// refactored directory, and after cancel it is null.
		return jclDirectory;
	}

	
	public String getFileName() {
		return file_name;
	}

	public String getFileExt() {
		return file_ext;
	}


	/**
	 * Open the dialog
	 * 
	 * @return String - the JCL directory or null
	 */
	public String open(String i_file, String i_action) {
		Guilog.out_println("ParseJclDialog::open:: ENTER");
		// The job captures i_file and i_action, so all field derivation and widget building happen
		// wherever the base class runs it.
		class OpenJob implements Runnable {
			public void run() {
				// With a disposed parent no shell is created or registered here, and no field
				// below is set.
				if (getParent().isDisposed()) {
					Guilog.out_println("ParseJclDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}

				Display display = getParent().getDisplay();
				Shell shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
				setDialogShell(shell);
				ImageResource imageRes;
				imageRes = new ImageResource(display, Install.imagesDir.getPath() + File.separator
						+ "logo_mini_icon_64.bmp");
				shell.setImage(imageRes.getResource());
				shell.addDisposeListener(new ImageDisposeListener(imageRes));
				shell.setText(getText());

				input_file = i_file;
				temp_file = i_file;
				if (view_button) view_button = (new File(temp_file)).exists();
				// set the jclname
				jclDirectory = Install.inputPathDrop(i_file);
				programName = Install.inputfileName(i_file);
				file_name = Install.inputfileDropExt(i_file);
				jclName = file_name + ".jcl";
				// The extension gets a leading dot so it can be compared with ".saved" below.
				file_ext = '.' + Install.getExtension(i_file); 

				// For a ".saved" file one more extension is dropped from both names, so the JCL
				// name shown in the text field comes from the name beneath the .saved suffix.
				if (file_ext.equalsIgnoreCase(".saved")) {
					file_name = Install.inputfileDropExt(file_name);
					programName = Install.inputfileDropExt(programName);
				}

				// set the performed transaction name
				action = i_action.trim();
				// The ampersand makes the first letter the button's SWT mnemonic, and the spaces
				// pad the label, e.g. "Parse" becomes " &Parse ".
				action = " &" + action + " ";

				createContents(shell, display);
			}
		}
		OpenJob openJob = new OpenJob();

		// The result is read only after the base class's open returns, and only when a dialog
		// shell was registered.
		super.open(openJob);

		String rval = null;

		if (getDialogShell() != null)
			rval = getjclName();

		Guilog.out_println("ParseJclDialog::open:: EXIT");

		return rval;
	}

	/**
	 * Builds the upper group, with directory and JCL name rows, and the lower button row. It loads
	 * history into the combo and wires each button; the fields set by OpenJob must already hold
	 * their values.
	 */
	private void createContents(final Shell shell, Display display) {

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		// Main Composite
		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		form.spacing = 0;
		container.setLayout(form);

		// upper group
		final Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		final Label JclLabel = new Label(group, SWT.NONE);
		JclLabel.setText("&Directory:");
		JclLabel.setVisible(true);
		JclLabel.setEnabled(true);

		final Combo JCLCombo = new Combo(group, SWT.DROP_DOWN);
		JCLCombo.setVisible(true);
		// The combo, Browse, the JCL name field and Select JCL all start disabled, so the derived
		// directory and name are what the action job reads unless other code enables them.
		JCLCombo.setEnabled(false);

		final Button browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("  Browse...   ");
		browseButton.setEnabled(false);

		final Label filenameLabel = new Label(group, SWT.NONE);
		filenameLabel.setText("&JCL File: ");
		filenameLabel.setVisible(true);
		filenameLabel.setEnabled(true);

		final Text filenameTxt = new Text(group, SWT.BORDER | SWT.SINGLE);
		filenameTxt.setText(getFileName() + ".jcl");
		filenameTxt.setVisible(true);
		filenameTxt.setEnabled(false);

		final Button selJclButton = new Button(group, SWT.PUSH);
		selJclButton.setText("  &Select JCL  ");
		selJclButton.setVisible(true);
		selJclButton.setEnabled(false);
		
		// lower composite
		
		Composite bottomComp = new Composite(container,SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		
		final Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator
				+ "HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		shell.addDisposeListener(new ImageDisposeListener(qimage));

		final Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(action);
		actionButton.setEnabled(true);
		actionButton.setVisible(true);
		shell.setDefaultButton(actionButton);

		final Button viewChangesButton = new Button(bottomComp, SWT.PUSH);
		viewChangesButton.setText(" &View Changes ");
		viewChangesButton.setEnabled(view_button);
		viewChangesButton.setVisible(view_button);
		
		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);

		
		// group
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0, 10);
		groupData.right = new FormAttachment(100, -10);
		groupData.top = new FormAttachment(0, 10);
		group.setLayoutData(groupData);

		// bottom composite
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		// The button row is attached under the group and stretches to the container's remaining
		// edges.
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData JclLabelData = new FormData();
		JclLabelData.left = new FormAttachment(0, 0);
		// Centering on the Browse button lines the label up with the row the combo and button
		// share.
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
		// The name field starts at the combo's left edge, so both entry fields line up.
		filenameTxtData.left = new FormAttachment(JCLCombo, 0, SWT.LEFT);
		filenameTxtData.right = new FormAttachment(selJclButton, 0);
		filenameTxtData.top = new FormAttachment(selJclButton, 0, SWT.TOP);
		filenameTxt.setLayoutData(filenameTxtData);
		
		FormData selJclButtonData = new FormData();
		selJclButtonData.right = new FormAttachment(100, 0);
		selJclButtonData.top = new FormAttachment(browseButton, 0);
		// Select JCL shares the Browse button's left and right edges, giving both buttons the same
		// width.
		selJclButtonData.left = new FormAttachment(browseButton, 0, SWT.LEFT);
		selJclButton.setLayoutData(selJclButtonData);

		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.top = new FormAttachment(0, 0);
		cancelButton.setLayoutData(cancelButtonData);
		cancelButton.setToolTipText("Click to exit parsing without any action");

		FormData actionButtonData = new FormData();
		// Buttons are chained from the right: Cancel at the edge, the action button to its left,
		// View Changes to the left of that.
		actionButtonData.right = new FormAttachment(cancelButton, 0);
		actionButtonData.top = new FormAttachment(0, 0);
		actionButton.setLayoutData(actionButtonData);
		actionButton.setToolTipText("Click to parse and exit");
		
		FormData viewButtonData = new FormData();
		viewButtonData.right = new FormAttachment(actionButton, 0);
		viewButtonData.top = new FormAttachment(0, 0);
		viewChangesButton.setLayoutData(viewButtonData);

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.top = new FormAttachment(0, 0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");

		// Thirty wide characters make the measured size wide enough for long paths; that size is
		// stored as the container's preferred size before the real values replace the placeholders
		// below.
		JCLCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		filenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		
		historyManager = new HistoryFileManager();
		boolean fix_separator = true;
		String [] historyArray0 = historyManager.loadFileStringArray(shell, jclHistory, true, fix_separator);
		int size = historyArray0.length;
		// The arrays are sized for every record, but only the first j slots receive valid records.
		String [] historyArrayPgm = new String [size];
		String [] historyArrayJcl = new String [size];
		String [] historyArrayDir = new String [size];
		ArrayList <String> array;
		int j = 0;
		for (int i = 0; i < size; i++) {
			array = ParseEztString.parseWords(historyArray0[i], ' ');
			// A record that does not split into exactly three words is reported and skipped, so j
			// counts only the valid ones.
			if (array.size() != 3) {
				TroubleWidget.open(getParent(), 
						"LocatJclDialog: JCL History record is damaged, bypassed: "+historyArray0[i]);
			}
			else {
				historyArrayPgm[j] = dropQuotes(array.get(0));
				historyArrayJcl[j] = dropQuotes(array.get(1));
				historyArrayDir[j] = dropQuotes(array.get(2));
				j++;
			}
		}
		// With no valid history, one entry built from the current program, JCL and directory gives
		// the combo an item.
		if (j == 0) {
			historyArrayPgm = new String [1];
			historyArrayJcl = new String [1];
			historyArrayDir = new String [1];
			historyArrayPgm[j] = programName;
			historyArrayJcl[j] = jclName;
			historyArrayDir[j] = jclDirectory;
			j++;
		}
		size = j;
		FilterDuplicates filterDups = new FilterDuplicates();
		String [] tempDirArray = filterDups.filter(historyArrayDir);
		JCLCombo.setItems(tempDirArray);
		if (size > 0)
			for (j = 0; j < size; j++) { 
				if (historyArrayPgm[j].equalsIgnoreCase(programName)) {
				}
			}
		
		// The combo shows the input file's directory whatever the history holds.
		JCLCombo.setText(jclDirectory);
		JCLCombo.setToolTipText(JCLCombo.getText());
		JclLabel.setToolTipText(JCLCombo.getText());

		filenameTxt.setText(getFileName() + ".jcl");
		original_jclName = filenameTxt.getText();
		// Normalizing through removePercentHome then setToPercentHome puts the directory in the
		// same form that the action job writes, so the two record strings it compares match when
		// nothing changed.
		original_jclDirectory = Install.setToPercentHome(Install.removePercentHome(JCLCombo.getText()));
		filenameTxt.setToolTipText(filenameTxt.getText());
		filenameLabel.setToolTipText(filenameTxt.getText());
		
		// add browseButton Listener
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The chooser starts in the project folder; a chosen directory is inserted at the
				// top of the list and selected, while cancelling returns null and leaves the combo
				// unchanged.
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(Install.projectFolder);
				String directory = dirdlg.open();

				if (directory != null) {
					JCLCombo.add(directory, 0);
					JCLCombo.setText(directory);
				}
			}
		});

		// add selJclButton Listener
		selJclButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String directory = JCLCombo.getText();
				directory = Install.removePercentHome(directory);
			}
		});

		// add actionButton Listener
		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// The combo and text values are read in the constructor, on the UI thread, because
				// run may execute on a job-loop thread, where SWT forbids widget access.
				class ActionJob implements Runnable {
					
					final String sync_library;
					final String jcl_file;
					ActionJob(Combo cb, Text txt) {
						sync_library = cb.getText();
						jcl_file = txt.getText();
					}
					public void run() {
						String file = null;
						File jclHistoryFile = new File(jclHistory);
						String library = Install.removePercentHome(sync_library);
						// This is set before confirmation, so if the overwrite is declined the job
						// returns with the shell still open and jclDirectory holding this library
						// path.
						jclDirectory = library;
						// The target is a sibling folder inside the library, e.g. if
						// inputfileDropExt yields PAY01, the path is the library plus separator
						// plus "refactored_PAY01".
						String refactDirectory = library + File.separator +"refactored_"+Install.inputfileDropExt(jcl_file);
						File verify = new File(refactDirectory);
						// An existing target is deleted recursively only after the user confirms;
						// declining returns before anything on disk or in history changes.
						if (verify.exists()) {
							ConfirmDialog confirm = new ConfirmDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
							TroubleWidget.open(getDialogShell(),
									"Refactored directory exists. On the next dialog, click on 'Confirm' to overwrite or 'Decline' to void Parse request.");
							boolean restore_confirmed = confirm.open("Confirm Dialog", "Confirm overrite");
							if (!restore_confirmed) {
								return;
							}
							FileService.recursiveDeleteDirs(verify);
						}
						library = Install.setToPercentHome(library);
						// The record is three apostrophe-quoted words, the format that dropQuotes
						// strips when the history is loaded.
						String library2 = "'" + programName + "'" + " '" + jcl_file + "'" + " '" +library+"'";
						String library0 = "'" + programName + "'" + " '" + original_jclName + "'" + " '" +original_jclDirectory+"'";
						// History changes only when the current record differs, ignoring case,
						// from the one at open; the old record is removed and the new one passed
						// to updateHistory at position 0.
						if (!library0.equalsIgnoreCase(library2)) {
							historyManager.removeHistory(shell, jclHistoryFile, library0);
							historyManager.updateHistory(shell, jclHistoryFile, library2, 0, true);
						}
						ParseJclData parser = new ParseJclData();
						// The JCL file is read from jclDirectory, and the parsed output goes into
						// refactDirectory.
						parser.loadAndParse(shell, jcl_file, jclDirectory, refactDirectory);
						// After parsing, the original JCL is renamed to a "~" backup; any earlier
						// backup is deleted first, because renameTo may fail when the target
						// already exists.
						File oldfile0 = new File(jclDirectory + File.separator +jcl_file);
						File oldfile1 = new File(oldfile0.toString() + "~");
						oldfile1.delete();
						if (oldfile0.renameTo(oldfile1))
							oldfile0.delete();
						
						// On success the dialog's result is the refactored directory, not the
						// source library.
						jclDirectory = refactDirectory;
						// Disposal is posted to the UI thread with syncExec because this job may
						// run off it; the disposed check skips a shell that was already closed.
						shell.getDisplay().syncExec(new Runnable() {
					     	public void run()
					     	{
								if (shell.isDisposed())
									return;

								shell.dispose();
					     	}
					    });
					}
				}
				// Constructing the job here, in the listener, reads the widget values on the UI
				// thread before any hand-off to the job loop.
				ActionJob theJob = new ActionJob(JCLCombo, filenameTxt);

				// If there is no display then probably in a working thread
				if (getCurrentDisplay() == null)
					getJobLoop().addJob(theJob);
				else
					theJob.run();
			}
		});

		// add cancelButton Listener
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Clearing jclDirectory first makes open return null once the shell is gone.
				cancelSelected();
				shell.dispose();
			}
		});

		// view changes button Listener
		viewChangesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				class ViewJob implements Runnable {
					public void run() {
						// The comparison result, when not null, is opened with the platform's
						// default program.
						String compare_selPath = temp_file;
						String compare_toPath = input_file;
						File compareFile = null;
						CompareFileManager compareManager = new CompareFileManager();
						boolean trim_spaces = false;
						compareFile = compareManager.compareFile(shell, compare_selPath, compare_toPath, trim_spaces);
						if (compareFile != null) {
							Program.launch(compareFile.toString());
						}
					}
				}

				ViewJob theJob = new ViewJob();

				// If there is no display then probably in a working thread
				if (getCurrentDisplay() == null)
					getJobLoop().addJob(theJob);
				else
					theJob.run();
			}
		});

		// question button Listener
		questionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The help page is opened with the system's default handler for HTML files.
				String helpFile = Install.toolTipDocument + File.separator + "ParseJclDialog.html";
				Program.launch(helpFile);
			}
		});

		// pack sizes the shell to its preferred size, which includes the wide size stored above.
		shell.pack();

	}
	
	/**
	 * Returns "" for null and strips one pair of apostrophes only when they are both the first and
	 * last characters, e.g. "'ab'" becomes "ab", "''" becomes "", and a single "'" is returned
	 * unchanged.
	 */
	private String dropQuotes(String i_string) {
		if (i_string == null) return "";
		if (i_string.length() >= 2 &&
				(i_string.charAt(0) == quote && 
						i_string.charAt(i_string.length()-1) == quote)) {
			i_string = i_string.substring(1, i_string.length() - 1);
		}
		return i_string;
	}
	

	/**
	 * Cancel the dialog
	 */
	public void cancelSelected() {
		// The base-class open returns this null as the dialog's result.
		jclDirectory = null;
	}
}
