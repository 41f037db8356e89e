package dialogues;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

import panels.MainshellFilesPanel;

import miraTro.Guilog;
import miraTro.OpSysInfo;

import run.FileService;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.WarningPopup;

import validation.ValFolderName;

/**
 * Class ExportWorkFolderDialog displays the Export/Copy Work Folder Dialog.
 */
public class ExportWorkFolderDialog extends DialogForThread {
	/** the dialog return value */
	private File result = null;

	private boolean create;
	private boolean replace;

	/**
	 * if cancel is true, exit
	 */
	private boolean cancel;

	/*
	 * window message popup, one line
	 */
	private String message;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *          The parent shell of the dialog.
	 * 
	 * @param style
	 *          The SWT style bits of the dialog shell.
	 */
	public ExportWorkFolderDialog(Shell parent, int style) {
		super(parent, style);
		setText("Export/Copy Work Folder Dialog");
		new HistoryFileManager();
		new ActiveDirlistManager();
	}

	/**
	 * Set the message for the window popup text.
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Get the message set for the window popup text.
	 * 
	 * @return message as a string, return null if none
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the value returned from the widget.
	 *
	 * @return the file value obtained from the widget
	 */
	public File getResult() {
		return result;
	}

	public boolean getCreate() {
		return create;
	}

	/**
	 * Get the replace flag passed to open.
	 *
	 * @return the replace flag
	 */
	public boolean getReplace() {
		return replace;
	}

	/**
	 * Get whether the Cancel operation was selected.
	 *
	 * @return true if the dialog was cancelled
	 */
	public boolean getCancel() {
		return cancel;
	}

	/**
	 * Makes the receiver visible and brings it to the front of the display.
	 * 
	 * @param i_mainFilesPanel
	 *          the main files panel.
	 * 
	 * @return the dialog result file, or null if none.
	 */
	public File open(MainshellFilesPanel i_mainFilesPanel, String i_file, boolean i_replace) {
		Guilog.out_println("ExportWorkFolderDialog::open:: ENTER");
		// The flags are reset on every open, so values from an earlier run of the same dialog
		// object never leak into this one.
		create = false;
		replace = i_replace;
		cancel = false;
		final Display display = getParent().getDisplay();

		/**
		 * Class OpenJob creates the dialog shell and its contents when it is
		 * run.
		 */
		class OpenJob implements Runnable {

			/**
			 * Run the dialog, assign the dialog shell, create dialog contents
			 */
			@Override
			public void run() {
				/*
				 * if the parent shell is disposed, we are shutting down
				 */
				if (getParent().isDisposed()) {
					Guilog
					  .out_println("ExportWorkFolderDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}

				Shell shell = new Shell(getParent(), getStyle());
				setDialogShell(shell);

				ImageResource image = new ImageResource(display,
					new StringBuilder().append(Install.imagesDir.getPath()).append(File.separator)
					  .append("logo_mini_icon_64.bmp").toString());
				shell.setImage(image.getResource());
				// The icon image is released when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));

				shell.setText(getText());
				createContents(shell, display);
			}
		}

		// call open on superclass DialogForThread
		OpenJob openJob = new OpenJob();
		super.open(openJob);

		// if there is a dialog created, get return from it to be viewed by the
		// caller
		File rval = null;
		// A result is read only when a dialog shell was created; otherwise open returns null.
		if (getDialogShell() != null) {
			rval = getResult();
		}
		Guilog.out_println("ExportWorkFolderDialog::open:: EXIT");
		return rval;
	}

	/**
	 * Creates the dialog contents.
	 * 
	 * @param shell
	 *          the window shell
	 * 
	 * @param display
	 *          the display
	 */
	private void createContents(final Shell shell, Display display) {
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);

		/*
		 * Group for export/copy "from" folders
		 */
		Group fsgroup1 = new Group(container, SWT.NONE);
		fsgroup1.setVisible(true);
		fsgroup1.setEnabled(true);
		fsgroup1.setText("  Export/Copy From ");
		FormLayout fsgroup1FormLayout = new FormLayout();
		fsgroup1.setLayout(fsgroup1FormLayout);

		fsgroup1FormLayout.marginHeight = 10;
		fsgroup1FormLayout.marginWidth = 10;
		fsgroup1FormLayout.spacing = 5;

		/*
		 * Group for export/copy "to" new folders
		 */
		Group fsgroup2 = new Group(container, SWT.NONE);
		fsgroup2.setVisible(true);
		fsgroup2.setEnabled(true);
		fsgroup2.setText("  To Destination ");
		FormLayout fsgroup2FormLayout = new FormLayout();
		fsgroup2.setLayout(fsgroup2FormLayout);

		fsgroup2FormLayout.marginHeight = 10;
		fsgroup2FormLayout.marginWidth = 10;
		fsgroup2FormLayout.spacing = 5;

		/*
		 * Composite for the bottom buttons.
		 */
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		/*
		 * Labels and combos for export/copy "from" folders
		 */
		Label oldHomeLabel = new Label(fsgroup1, SWT.NONE);
		oldHomeLabel.setText("Home Folder: ");
		oldHomeLabel.setVisible(true);
		oldHomeLabel.setEnabled(true);

		final Combo oldHomeBox = new Combo(fsgroup1, SWT.BORDER | SWT.DROP_DOWN);
		oldHomeBox.setVisible(true);
		oldHomeBox.setEnabled(true);
		oldHomeBox.setText("%home%");
		// The tooltip always shows the expanded path, and the listener below keeps it current as
		// the text changes.
		oldHomeBox.setToolTipText(Install.removePercentHome(oldHomeBox.getText()));
		oldHomeBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				oldHomeBox.setToolTipText(Install.removePercentHome(oldHomeBox.getText()));
			}
		});

		Button oldHomeBrowseButton = new Button(fsgroup1, SWT.PUSH);
		oldHomeBrowseButton.setText("  Browse...   ");
		oldHomeBrowseButton.setEnabled(true);

		Label oldWorkLabel = new Label(fsgroup1, SWT.NONE);
		oldWorkLabel.setText("Work Folder: ");
		oldWorkLabel.setVisible(true);
		oldWorkLabel.setEnabled(true);

		final Combo oldWorkBox = new Combo(fsgroup1, SWT.BORDER | SWT.DROP_DOWN);
		oldWorkBox.setVisible(true);
		oldWorkBox.setEnabled(true);
		oldWorkBox.setText(Install.setToPercentHome(Install.projectFolder));
		oldWorkBox.setToolTipText(Install.removePercentHome(oldWorkBox.getText()));
		oldWorkBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				oldWorkBox.setToolTipText(Install.removePercentHome(oldWorkBox.getText()));
			}
		});

		Button oldWorkBrowseButton = new Button(fsgroup1, SWT.PUSH);
		oldWorkBrowseButton.setText("  Browse...   ");
		oldWorkBrowseButton.setEnabled(true);

		/*
		 * Labels and combos for export/copy "to" new folders
		 */
		Label newHomeLabel = new Label(fsgroup2, SWT.NONE);
		newHomeLabel.setText("Home Folder: ");
		newHomeLabel.setVisible(true);
		newHomeLabel.setEnabled(true);

		final Combo newHomeBox = new Combo(fsgroup2, SWT.BORDER | SWT.DROP_DOWN);
		newHomeBox.setVisible(true);
		newHomeBox.setEnabled(true);
		newHomeBox.setText("%home%");
		newHomeBox.setToolTipText(Install.removePercentHome(newHomeBox.getText()));
		newHomeBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				newHomeBox.setToolTipText(Install.removePercentHome(newHomeBox.getText()));
			}
		});

		Button newHomeBrowseButton = new Button(fsgroup2, SWT.PUSH);
		newHomeBrowseButton.setText("  Browse...   ");
		newHomeBrowseButton.setEnabled(true);

		Label newWorkLabel = new Label(fsgroup2, SWT.NONE);
		newWorkLabel.setText("Work Folder: ");
		newWorkLabel.setVisible(true);
		newWorkLabel.setEnabled(true);

		final Combo newWorkBox = new Combo(fsgroup2, SWT.BORDER | SWT.DROP_DOWN);
		newWorkBox.setVisible(true);
		newWorkBox.setEnabled(true);
		// The "_?" suffix makes the default destination differ from the default source work
		// folder.
		newWorkBox.setText(Install.setToPercentHome(new StringBuilder().append(Install.projectFolder)
		  .append("_?").toString()));
		newWorkBox.setToolTipText(Install.removePercentHome(newWorkBox.getText()));
		newWorkBox.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				newWorkBox.setToolTipText(Install.removePercentHome(newWorkBox.getText()));
			}
		});

		Button newWorkBrowseButton = new Button(fsgroup2, SWT.PUSH);
		newWorkBrowseButton.setText("  Browse...   ");
		newWorkBrowseButton.setEnabled(true);

		/*
		 * Buttons Export, Cancel and Help
		 */
		final Button exportButton = new Button(bottomComp, SWT.PUSH);
		exportButton.setText("   &Export   ");
		exportButton.setEnabled(true);
		exportButton.setVisible(true);
		// Enter in the dialog triggers Export.
		shell.setDefaultButton(exportButton);
		exportButton.setToolTipText("Export and refactor the selected Work Folder");

		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Cancel   ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);
		cancelButton.setToolTipText("Exit this dialog without any action");
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancelSelected();
				shell.dispose();
			}
		});

		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		questionButton.setAlignment(SWT.CENTER);
		questionButton.setToolTipText("Click on button for help.");
		ImageResource qimage = new ImageResource(display,
			new StringBuilder().append(Install.imagesDir.getPath()).append(File.separator)
			  .append("HelpIcon.png").toString());
		questionButton.setImage(qimage.getResource());
		// The help icon image is released together with the button.
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));

		/*
		 * Add form data for each composite, from the top-level container, then top
		 * to bottom on the dialog shell
		 */
		FormData fsgroup1Data = new FormData();
		fsgroup1Data.left = new FormAttachment(0, 10);
		fsgroup1Data.right = new FormAttachment(100, -10);
		fsgroup1Data.top = new FormAttachment(0, 0);
		fsgroup1.setLayoutData(fsgroup1Data);

		FormData fsgroup2Data = new FormData();
		fsgroup2Data.left = new FormAttachment(0, 10);
		fsgroup2Data.right = new FormAttachment(100, -10);
		fsgroup2Data.top = new FormAttachment(fsgroup1, 10);
		fsgroup2.setLayoutData(fsgroup2Data);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 10);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.top = new FormAttachment(fsgroup2);
		bottomCompData.bottom = new FormAttachment(100, -5);
		bottomComp.setLayoutData(bottomCompData);

		/*
		 * Add form data for the labels, textboxes and buttons within the group
		 * areas
		 */
		FormData oldHomeLabelData = new FormData();
		oldHomeLabelData.left = new FormAttachment(5, 5);
		oldHomeLabelData.top = new FormAttachment(0, 10);
		oldHomeLabel.setLayoutData(oldHomeLabelData);

		FormData oldHomeBrowseButtonData = new FormData();
		oldHomeBrowseButtonData.right = new FormAttachment(100, 0);
		oldHomeBrowseButtonData.top = new FormAttachment(0, 10);
		oldHomeBrowseButton.setLayoutData(oldHomeBrowseButtonData);

		FormData oldHomeBoxData = new FormData();
		oldHomeBoxData.left = new FormAttachment(oldWorkLabel, 5);
		oldHomeBoxData.right = new FormAttachment(oldWorkBrowseButton, -2);
		oldHomeBoxData.top = new FormAttachment(0, 10);
		oldHomeBox.setLayoutData(oldHomeBoxData);

		FormData oldWorkLabelData = new FormData();
		oldWorkLabelData.left = new FormAttachment(5, 5);
		oldWorkLabelData.top = new FormAttachment(oldHomeBox, 10);
		oldWorkLabel.setLayoutData(oldWorkLabelData);

		FormData oldWorkBrowseButtonData = new FormData();
		oldWorkBrowseButtonData.right = new FormAttachment(100, 0);
		oldWorkBrowseButtonData.top = new FormAttachment(oldHomeBox, 10);
		oldWorkBrowseButton.setLayoutData(oldWorkBrowseButtonData);

		FormData oldWorkBoxData = new FormData();
		oldWorkBoxData.left = new FormAttachment(oldWorkLabel, 5);
		oldWorkBoxData.right = new FormAttachment(oldWorkBrowseButton, -2);
		oldWorkBoxData.top = new FormAttachment(oldHomeBox, 10);
		oldWorkBox.setLayoutData(oldWorkBoxData);

		FormData newHomeLabelData = new FormData();
		newHomeLabelData.left = new FormAttachment(5, 5);
		newHomeLabelData.top = new FormAttachment(0, 10);
		newHomeLabel.setLayoutData(newHomeLabelData);

		FormData newHomeBrowseButtonData = new FormData();
		newHomeBrowseButtonData.right = new FormAttachment(100, 0);
		newHomeBrowseButtonData.top = new FormAttachment(0, 10);
		newHomeBrowseButton.setLayoutData(newHomeBrowseButtonData);

		FormData newHomeBoxData = new FormData();
		newHomeBoxData.left = new FormAttachment(newHomeLabel, 5);
		newHomeBoxData.right = new FormAttachment(newWorkBrowseButton, -2);
		newHomeBoxData.top = new FormAttachment(0, 10);
		newHomeBox.setLayoutData(newHomeBoxData);

		FormData newWorkLabelData = new FormData();
		newWorkLabelData.left = new FormAttachment(5, 5);
		newWorkLabelData.top = new FormAttachment(newHomeBox, 10);
		newWorkLabel.setLayoutData(newWorkLabelData);

		FormData newWorkBrowseButtonData = new FormData();
		newWorkBrowseButtonData.right = new FormAttachment(100, 0);
		newWorkBrowseButtonData.top = new FormAttachment(newHomeBox, 10);
		newWorkBrowseButton.setLayoutData(newWorkBrowseButtonData);

		FormData newWorkBoxData = new FormData();
		newWorkBoxData.left = new FormAttachment(newWorkLabel, 5);
		newWorkBoxData.right = new FormAttachment(newWorkBrowseButton, -2);
		newWorkBoxData.top = new FormAttachment(newHomeBox, 10);
		newWorkBox.setLayoutData(newWorkBoxData);

		FormData cancelButtonData = new FormData();
		cancelButtonData.bottom = new FormAttachment(100, 0);
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelButtonData);

		FormData exportButtonData = new FormData();
		// Export is attached to the left edge of Cancel, so the two stay side by side at the
		// bottom right.
		exportButtonData.right = new FormAttachment(cancelButton, 0);
		exportButtonData.bottom = new FormAttachment(100, 0);
		exportButton.setLayoutData(exportButtonData);

		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.bottom = new FormAttachment(100, 0);
		questionButton.setLayoutData(questionButtonData);

		// help button opens the help document in the documentation folder
		questionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String helpFile = Install.toolTipDocument + File.separator + "ExportWorkFolder.html";
				// Program.launch opens the help file with the application the platform associates
				// with it.
				Program.launch(helpFile);
			}
		});

		// The current texts are saved because the width probe and the list load below replace what
		// the boxes show; both are restored at 510 and 511.
		String tempNewTxt = newWorkBox.getText();
		String tempOldTxt = oldWorkBox.getText();

		// size the dialog for a wide work folder entry before the real values are
		// filled in
		oldWorkBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		// The history file is read from the home box's initial text, "%home%", expanded; the list
		// is reloaded whenever a new old home is browsed at 524.
		File workSpaceHistory = new File(Install.removePercentHome(new StringBuilder().append(oldHomeBox
		  .getText()).append(File.separator).append(Install.workSpaceHistory).toString()));
		HistoryFileManager fileManager = new HistoryFileManager();
		String[] work_folderList = fileManager.loadFileStringArray(getParent(), workSpaceHistory
		  .toString(), true, false);
		// The history list replaces the drop-down items only when it has entries; otherwise both
		// boxes keep their current items.
		if ((work_folderList != null) && (work_folderList.length > 0)) {
			oldWorkBox.setItems(work_folderList);
			newWorkBox.setItems(work_folderList);
		}
		oldWorkBox.setText(tempOldTxt);
		newWorkBox.setText(tempNewTxt);

		oldHomeBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(new StringBuilder().append(Install.projectFolder)
				  .append(File.separator).toString());
				String directory = dirdlg.open();
				if (directory != null) {
					// The box holds the %home% form, while the tooltip holds the directory exactly
					// as the DirectoryDialog returned it.
					oldHomeBox.setText(Install.setToPercentRealHome(directory));
					oldHomeBox.setToolTipText(directory);
					// The check here only reports a problem. The return value is ignored and the
					// browsed folder is kept in the box.
					verifyHomeFolderCredentials(Install.removePercentHome(oldHomeBox.getText()));
					File workSpaceHistory = new File(Install.removePercentHome(new StringBuilder().append(
					  oldHomeBox.getText()).append(File.separator).append(Install.workSpaceHistory)
					  .toString()));
					HistoryFileManager fileManager = new HistoryFileManager();
					String[] work_folderList = fileManager.loadFileStringArray(getParent(),
					  workSpaceHistory.toString(), true, false);
					if ((work_folderList != null) && (work_folderList.length > 0)) {
						oldWorkBox.setItems(work_folderList);
						newWorkBox.setItems(work_folderList);
					}
				}
			}
		});

		oldWorkBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(new StringBuilder().append(Install.projectFolder)
				  .append(File.separator).toString());
				String directory = dirdlg.open();
				if (directory != null) {
					oldWorkBox.setText(Install.setToPercentRealHome(directory));
					oldWorkBox.setToolTipText(directory);
				}
			}
		});

		newHomeBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(new StringBuilder().append(Install.projectFolder)
				  .append(File.separator).toString());
				String directory = dirdlg.open();
				if (directory != null) {
					newHomeBox.setText(Install.setToPercentRealHome(directory));
					newHomeBox.setToolTipText(directory);
					verifyHomeFolderCredentials(Install.removePercentHome(newHomeBox.getText()));
				}
			}
		});

		newWorkBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(new StringBuilder().append(Install.projectFolder)
				  .append(File.separator).toString());
				String directory = dirdlg.open();
				if (directory != null) {
					newWorkBox.setText(Install.setToPercentRealHome(directory));
					newWorkBox.setToolTipText(directory);
				}
			}
		});

		exportButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Both home folders must pass the credential check before any path is read; the
				// first failure stops the export with its own message.
				if (!verifyHomeFolderCredentials(Install.removePercentHome(oldHomeBox.getText()))) {
					return;
				}
				if (!verifyHomeFolderCredentials(Install.removePercentHome(newHomeBox.getText()))) {
					return;
				}

				String _oldHome = Install.removePercentHome(oldHomeBox.getText());
				String _oldFolder = Install.removePercentHome(oldWorkBox.getText());
				String _newHome = Install.removePercentHome(newHomeBox.getText());
				String _newFolder = Install.removePercentHome(newWorkBox.getText());

				// verify that _newFolder does not exist
				String temp_oldPath = _oldFolder;
				String temp_newPath = _newFolder;

				// must have full path, otherwise the resulting work folder is
				// not correct
				if (!new File(temp_oldPath).exists()) {
					TroubleWidget.open(new StringBuilder().append(
					  "ExportWorkFolderDialog: old work folder does not exist, folder:\n\n").append(
					  temp_oldPath).append("\n\nNote: Full path for old work folder is required.")
					  .toString());
					return;
				}
				// The new folder must not exist yet. This test uses the text as typed; doit
				// normalizes separators and the drive letter only afterwards.
				if (new File(temp_newPath).exists()) {
					TroubleWidget.open(new StringBuilder().append(
					  "ExportWorkFolderDialog: new work folder exists, folder:\n\n").append(
					  temp_newPath).append("\n\nNote: Full path for new work folder is required.")
					  .toString());
					return;
				}
				if (verifyWorkFolderCredentials(_oldHome, _oldFolder) == false) {
					return;
				}

				/*
				 * Disable the dialog while the work folder is created; it is enabled
				 * again when the job finishes.
				 */
				getDisableJob().reset();
				getDisableJob().run();

				/**
				 * class CreateJob creates the new work folder in a separate thread
				 */
				class CreateJob implements Runnable {
					/**
					 * This field shadows the outer _newFolder. doit normalizes and uppercases only
					 * this copy, and createWorkFolder receives it together with the unmodified
					 * outer _oldHome, _oldFolder and _newHome.
					 */
					String _newFolder;

					/**
					 * Create this job with the new work folder path from the dialog
					 */
					public CreateJob(String fileStr) {
						_newFolder = fileStr;
					}

					/**
					 * Run the doit method, then enable the dialog again if it was
					 * disabled.
					 */
					@Override
					public void run() {
						try {
							doit();
						} finally {
							// Runs in finally so the dialog is enabled again even when doit
							// returns early on a validation failure or throws. It only runs if the
							// disable step at 625 actually disabled it.
							if (getDisableJob().getDisabled()) {
								getEnableJob().reset();
								// The job runs off the display thread, so the enable step is
								// handed to the display thread with syncExec and this thread waits
								// for it.
								MainGui.display.syncExec(getEnableJob());
							}
						}
					}

					/**
					 * Validate the new work folder path, create the new work folder
					 * from the old one and close the dialog.
					 */
					@SuppressWarnings("synthetic-access")
					public void doit() {
						// remove any double sequence of File.separator
						_newFolder = _newFolder.replace(new StringBuilder().append(
						  File.separator).append(File.separator).toString(), File.separator);

						// verify this name does not have bad characters
						ValFolderName valFile = new ValFolderName();
						boolean valid_name = valFile.validateName(shell, _newFolder.toString(),
						  _newFolder.length());

						if (valid_name == false) {
							return;
						}

						// Requiring at least 4 characters keeps substring(1, 2) at 683 and
						// substring(0, 2) at 697 in range. "C:\a" is the shortest accepted Windows
						// form.
						if (_newFolder.length() < 4) {
							TroubleWidget.open(new StringBuilder().append(
							  "ExportWorkFolderDialog: ").append(_newFolder).append(
							  "\n\n folder path is too short (need at least 4 characters)")
							  .toString());
							return;
						}

						// On Windows the path must carry a drive colon at index 1 or start with
						// %home%. "C:\Work" passes; "Work\x" is rejected.
						if (Install.opSysInfo.getIsWindows()
						  && !_newFolder.substring(1, 2).equals(":")
						  && !_newFolder.startsWith("%home%")) {
							TroubleWidget.open(new StringBuilder().append(
							  "ExportWorkFolderDialog: ").append(_newFolder).append(
							  "\n\n invalid folder name, full path is required.").append("\n\n")
							  .append("Example, C:").append(
							  File.separator).append("WorkFolder or ").append("%home%").append(
							  File.separator).append("WorkFolder").toString());
							return;
						}

						if (Install.opSysInfo.getIsWindows()
						  && _newFolder.startsWith("%home%") == false) {
							// This uppercases the drive letter and colon, so "c:\Work" becomes
							// "C:\Work" before the copy and the text replacement use it.
							String tempDrive = _newFolder.substring(0, 2).toUpperCase();
							tempDrive = tempDrive.toUpperCase();
							_newFolder = new StringBuilder().append(tempDrive).append(
							  _newFolder.substring(2, _newFolder.length())).toString();
						}

						/*
						 * createWorkFolder of this class does all the copying for the new
						 * Work Folder and reports the status to the user on the display
						 * thread.
						 */
						createWorkFolder(getDialogShell(), _oldHome, _oldFolder, _newHome, _newFolder);

						// dispose of this model dialog
						MainGui.display.syncExec(new Runnable() {
							@Override
							public void run() {
								if (shell.isDisposed()) {
									return;
								}
								// close the shell for this model dialog
								shell.dispose();
							}
						});
					}
				} // end of inner class CreateJob

				CreateJob theJob = new CreateJob(Install.removePercentHome(newWorkBox.getText()));
				// With no current display, the job is queued on the dialog's job loop. Otherwise
				// it gets its own thread from the thread manager and the event loop keeps running
				// during the copy.
				if (getCurrentDisplay() == null) {
					getJobLoop().addJob(theJob);
				} else {
					Thread launcher = Install.threadManager.createThread(theJob);
					launcher.start();
				}
			}
		});

		shell.pack(true);
	}

	/**
	 * Create the Work Folder.
	 * 
	 * @param pShell
	 *          The graphic Shell context for this method
	 * 
	 * @param i_oldHome
	 *          The old source Home Folder absolute path
	 * 
	 * @param i_oldFolder
	 *          The old source Work Folder absolute path
	 * 
	 * @param i_newHome
	 *          The new target Home Folder absolute path
	 * 
	 * @param i_newFolder
	 *          The new target Work Folder absolute path
	 */
	public static void createWorkFolder(final Shell pShell, String i_oldHome, String i_oldFolder,
	  String i_newHome, String i_newFolder) {
		Guilog.out_println("ExportWorkFolderDialog::createWorkFolder:: ENTER");

		// use the directories selected by the user
		File oldFolder = new File(i_oldFolder);
		File newFolder = new File(i_newFolder);
		File old_runFolder = new File(new StringBuilder().append(i_oldFolder)
		  .append(File.separator).append(Install.runFolderName).toString());
		File new_runFolder = new File(new StringBuilder().append(i_newFolder)
		  .append(File.separator).append(Install.runFolderName).toString());
		File old_remoteLibsFolder = new File(new StringBuilder().append(i_oldFolder).append(
		  File.separator).append(Install.remoteName).toString());
		File new_remoteLibsFolder = new File(new StringBuilder().append(i_newFolder).append(
		  File.separator).append(Install.remoteName).toString());
		File old_historyFolder = new File(new StringBuilder().append(old_runFolder.toString()).append(
		  File.separator).append(Install.historyFolderName).toString());
		File new_historyFolder = new File(new StringBuilder().append(new_runFolder.toString()).append(
		  File.separator).append(Install.historyFolderName).toString());

		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: old_runFolder=").append(old_runFolder)
		  .toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: oldFolder=").append(oldFolder)
		  .toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: new_runFolder=").append(new_runFolder)
		  .toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: newFolder=").append(newFolder)
		  .toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: old_remoteLibsFolder=").append(
		  old_remoteLibsFolder).toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: new_remoteLibsFolder=").append(
		  new_remoteLibsFolder).toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: old_historyFolder=").append(
		  old_historyFolder).toString());
		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: new_historyFolder=").append(
		  new_historyFolder).toString());

		/*
		 * Create the new work folder path, then copy the old work folder into it.
		 */
		File tempFile = new File(new StringBuilder().append(i_newFolder).append(File.separator)
		  .append("dummy").toString());
		Install.createPath(tempFile);

		// do the work folder recursive folders copy
		if (!FileService.recursiveCopyDirsWithProgress(pShell, oldFolder, newFolder)) {
			return;
		}

		// createWorkFolder is called from the worker thread, so the Yes/No prompt is run on the
		// display thread. syncExec makes the copy thread wait for the answer.
		pShell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				/*
				 * Check for an outstanding updates log copied into the new Work
				 * Folder. It is kept only if the user answers "Yes" to the dialogue
				 * window; the old Work Folder keeps its own copy.
				 */
				String new_remoteUpdatesLog = new StringBuilder().append(
				  new_historyFolder.toString()).append(File.separator).append(Install.mfUpdateLog)
				  .toString();
				File new_remoteLog = new File(new_remoteUpdatesLog);
				if (new_remoteLog.exists()) {
					HistoryFileManager fileManager = new HistoryFileManager();
					String[] new_remoteList = fileManager.loadFileStringArray(pShell,
					  new_remoteUpdatesLog, true, false);
					if (new_remoteList.length > 0) {
						String msg = "There are outstanding local updates that have not been sent to remote system.\n" +
						  "\n" +
						  "Would you like to keep the outstanding updates log" + " in the new Work Folder?";
						int style = (SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.PRIMARY_MODAL);
						String title = "Select Option Dialog";
						YesNoDialog dialog = new YesNoDialog(pShell.getDisplay(), pShell, style, title,
						  msg, "   &Yes   ", "   &No   ", true, SWT.ICON_QUESTION);
						dialog.open();
						if (dialog.getHitYes() == false) {
							// Only the copy in the new Work Folder is deleted on "No"; the old
							// Work Folder's log is left as it was.
							new_remoteLog.delete();
						}
					}
				}
			}
		});

		/*
		 * Delete the busy flag copied into the new work folder
		 */
		File new_tempDir = new File(new StringBuilder().append(new_runFolder.toString()).append(
		  File.separator).append("Temp").toString());
		String new_pengiBusyFlag = new_tempDir + File.separator + Install.penguiBusyName;

		Guilog.out_println(new StringBuilder()
		  .append("ExportWorkFolderDialog::createWorkFolder:: new_pengiBusyFlag=").append(
		  new_pengiBusyFlag).toString());
		// The result of delete is ignored, so a busy flag that was never copied is not an error.
		new File(new_pengiBusyFlag).delete();

		/*
		 * Replace references to the old work folder with the new one in the run
		 * folder.
		 */
		String[] old_string = new String[1];
		// Both sides are in %home% form, so only references stored relative to the home folder are
		// rewritten. For example, home /h1 with folder /h1/w1 gives "%home%/w1", and /h2 with
		// /h2/w2 gives "%home%/w2". A folder outside its home stays as an absolute path.
		old_string[0] = setToPercentRealHome(i_oldHome, i_oldFolder);
		String[] new_string = new String[1];
		new_string[0] = setToPercentRealHome(i_newHome, i_newFolder);

		// The success popup appears only when the replacement over the new run folder reports
		// success.
		if (FileService.recursiveReplaceWithProgress(pShell, new_runFolder, old_string, new_string)) {
			String message = new StringBuilder().append("ExportWorkFolderDialog:\n\n").append(
			  i_newFolder).append(" successfully created").toString();
			new WarningPopup(pShell.getDisplay(), "Status", message, SWT.ICON_INFORMATION);
		}
		Guilog.out_println("ExportWorkFolderDialog::createWorkFolder:: EXIT");
	}

	/**
	 * Verify if the home directory is a valid home directory, that is, it
	 * contains all the expected product entries.
	 * 
	 * @param homeDirName
	 *          The home directory (%home% prior to expansion)
	 * 
	 * @return whether or not these are valid files/directories
	 */
	public boolean verifyHomeFolderCredentials(String homeDirName) {
		String msg = "";
		int credentials_count = 0;
		if (homeDirName == null) {
			return false;
		}

		File homeFolder = new File(homeDirName);

		/*
		 * Does the home folder exists?
		 */
		if (homeFolder.exists() == false) {
			msg = new StringBuilder().append(msg).append("\n").append(homeFolder.toString())
			  .toString();
			TroubleWidget.open(new StringBuilder().append("Home folder does not exist: ").append(
			  msg).toString());
			return false;
		}

		/*
		 * Are all credentialing objects in place?
		 */
		File[] fileList = homeFolder.listFiles();
		if (fileList == null) {
			fileList = new File[0];
		}
		String[] productList = new String[] { "#README", "AppData", "Documents", "License",
			"UpdatesAndNews", "WorkSpaceHistory.txt" };
		// Each listed entry is matched against every product name by a case-sensitive suffix
		// including the separator. Extra entries are ignored.
		for (int j0 = 0; j0 < fileList.length; j0++) {
			String tempPath = fileList[j0].toString();
			for (int j1 = 0; j1 < productList.length; j1++) {
				if (tempPath.endsWith(new StringBuilder().append(File.separator).append(
				  productList[j1]).toString())) {
					credentials_count++;
				}
			}
		}

		// All six names must be present for the count to match. A listFiles of null, for a
		// non-directory or an I/O error, becomes an empty array, which gives a count of 0 and a
		// failure.
		if (credentials_count != productList.length) {
			TroubleWidget.open(new StringBuilder()
			  .append("ExportWorkFolderDialog: Home Folder:\n\n").append(homeDirName).append(
			  "\n\nis not a valid ").append("IBM Migration Utility Explorer").append(" folder.").append(
			  "\n\nPlease try again. Count=").append(credentials_count).append(" productList.length=")
			  .append(productList.length).append(".").toString());
			return false;
		}
		return true;
	}

	/**
	 * Verify that the old (source) Work Folder has all the expected folders and
	 * is listed in the workspace history file of the old home folder.
	 * 
	 * @param oldHomeName
	 *          The name of the home folder directory
	 * 
	 * @param oldWorkName
	 *          The name of the work folder directory
	 * 
	 * @return whether or not these are valid files/directories
	 */
	public boolean verifyWorkFolderCredentials(String oldHomeName, String oldWorkName) {
		String msg = "";
		if ((oldWorkName == null) || (oldHomeName == null)) {
			return false;
		}

		new File(oldHomeName);
		File workSpaceHistory = new File(new StringBuilder().append(oldHomeName).append(
		  File.separator).append(Install.workSpaceHistory).toString());
		File projectFolder = new File(oldWorkName);
		if (projectFolder.exists() == false) {
			msg = new StringBuilder().append(msg).append("\n").append(projectFolder.toString())
			  .toString();
		}
		File runFolder = new File(new StringBuilder().append(oldWorkName).append(File.separator)
		  .append(Install.runFolderName).toString());
		File historyFolder = new File(new StringBuilder().append(runFolder.toString()).append(
		  File.separator).append(Install.historyFolderName).toString());
		File remoteLibsFolder = new File(new StringBuilder().append(oldWorkName).append(
		  File.separator).append(Install.remoteName).toString());

		/*
		 * Are all Work Folder objects in place?
		 */
		if (remoteLibsFolder.exists() == false) {
			msg = new StringBuilder().append(msg).append("\n").append(remoteLibsFolder.toString())
			  .toString();
		}

		/*
		 * Does the Work Folder run folder exist?
		 */
		if (runFolder.exists() == false) {
			msg = new StringBuilder().append(msg).append("\n").append(runFolder.toString())
			  .toString();
		}

		/*
		 * Does the Work Folder History Folder exist?
		 */
		if (historyFolder.exists() == false) {
			msg = new StringBuilder().append(msg).append("\n").append(historyFolder.toString())
			  .toString();
		}

		/*
		 * If anything is missing, report it
		 */
		if (msg.length() != 0) {
			TroubleWidget
			  .open(new StringBuilder()
			    .append("ExportWorkFolderDialog: the selected Work Folder is not a valid ")
			    .append("IBM Migration Utility Explorer").append(" format.\n\n").append(
			    "The following are missing:\n").append(msg).toString());
			return false;
		}

		/*
		 * Is the Work Folder in the workspace history file?
		 */
		HistoryFileManager fileManager = new HistoryFileManager();
		boolean add_to_listBox = true;
		boolean push_to_top_listBox = false;
		String[] work_folderList = fileManager.loadFileStringArray(getParent(), workSpaceHistory
		  .toString(), add_to_listBox, push_to_top_listBox);
		// A history entry matches if either its expanded form or its %home% form equals
		// oldWorkName exactly. String.equals is case sensitive, as the message below notes.
		for (int j0 = 0; j0 < work_folderList.length; j0++) {
			String tempStr1 = removePercentHome(oldHomeName, work_folderList[j0]);
			String tempStr2 = setToPercentRealHome(oldHomeName, work_folderList[j0]);
			if (tempStr1.equals(oldWorkName) || tempStr2.equals(oldWorkName)) {
				return true;
			}
		}
		TroubleWidget.open(new StringBuilder()
		  .append("ExportWorkFolderDialog: the selected Work Folder is not in the ").append(
		  workSpaceHistory.toString()).append(" file.").append(
		  "\n\nNote: Work Folder name is case sensitive.").toString());
		return false;
	}

	/**
	 * Replaces the home directory with %home%
	 * 
	 * @param i_home
	 *          The home directory
	 * @param i_folder
	 *          The path to be processed
	 * @return The replaced %home% string for the home directory
	 */
	public static String setToPercentRealHome(String i_home, String i_folder) {
		int p_length;
		if ((i_home == null) || (i_folder == null)) {
			return null;
		}

		String folderPath = i_folder;
		p_length = folderPath.length();

		// case 1: "" zero length. Return this value
		if (p_length == 0) {
			return folderPath;
		}

		// Both slash kinds become the platform separator. Replacing single characters keeps the
		// length, so p_length stays valid.
		folderPath = folderPath.replace('/', File.separatorChar);
		/*
		 * Some FileDialogs return a path with \\, so that pathname may be fixed
		 */
		folderPath = folderPath.replace('\\', File.separatorChar);

		OpSysInfo opSysInfo = new OpSysInfo();
		if ((opSysInfo.getIsWindows()) && (folderPath.charAt(1) == ':')) {
			String tempDrive = folderPath.substring(0, 1).toUpperCase();
			tempDrive = tempDrive.toUpperCase();
			folderPath = new StringBuilder().append(tempDrive).append(
			  folderPath.substring(1, folderPath.length())).toString();
		}

		// case 2: return the %home% representation for replacement of user home
		// only it is at the beginning of the @text
		if (p_length >= i_home.length()) {
			String user_home = folderPath.substring(0, i_home.length());
			if (user_home.equalsIgnoreCase(i_home)) {
				folderPath = new StringBuilder().append("%home%").append(
				  folderPath.substring(user_home.length(), folderPath.length())).toString();
				folderPath = folderPath.replace(new StringBuilder().append(File.separator).append(
				  File.separator).toString(), File.separator);
				return folderPath;
			}
		}

		// default: return the path passed in
		return folderPath;
	}

	/**
	 * Replaces %home% with the home directory
	 * 
	 * @param i_home
	 *          The home directory
	 * @param i_folder
	 *          The path to be processed
	 * @return The replaced home string for the home directory
	 */
	public static String removePercentHome(String i_home, String i_folder) {
		if (i_folder == null) {
			return null;
		}

		String path = i_folder;
		int p_length = path.length();
		/*
		 * all directories are stored with separatorChar, and GUI composites should
		 * return in same
		 */
		path = path.replace('/', File.separatorChar);
		path = path.replace('\\', File.separatorChar);

		// case 1: fewer than 6 chars, return this value
		if (p_length < 6) {
			return path;
		}

		// case 2: 6 chars exactly, equals %home% or %work%; otherwise,
		// return this value
		if (p_length == 6) {
			if (path.equalsIgnoreCase("%home%")) {
				return i_home;
			}
			if (path.equalsIgnoreCase("%work%")) {
				return i_folder;
			}
			return path;
		}

		// case 3: more than 6 characters that has %home% or %work% at
		// beginning
		if (p_length > 6) {
			// The token is matched case-insensitively, so "%HOME%" also expands.
			String user_home = path.substring(0, 6);
			if (user_home.equalsIgnoreCase("%home%")) {
				user_home = i_home;
				int i = 6;
				// Characters after the token up to the first separator are appended to the home
				// path directly. For example, home "/opt/h" with "%home%/w1" gives "/opt/h/w1".
				while ((i < p_length) && (path.charAt(i) != File.separatorChar)) {
					user_home = new StringBuilder().append(user_home).append(path.charAt(i))
					  .toString();
					i++;
				}
				// remaining characters of "path" from the first file separator
				// character on
				if (i < p_length) {
					user_home = new StringBuilder().append(user_home).append(
					  path.substring(i, p_length)).toString();
				}
				// Replace two adjacent File.separatorChar with one
				path = user_home;
				path = path.replace(new StringBuilder().append(File.separator).append(
				  File.separator).toString(), File.separator);
				return path;
			} else if (user_home.equalsIgnoreCase("%work%")) {
				user_home = i_folder;
				int i = 6;
				while ((i < p_length) && (path.charAt(i) != File.separatorChar)) {
					user_home = new StringBuilder().append(user_home).append(path.charAt(i))
					  .toString();
					i++;
				}
				// remaining characters of "path" from the first file separator
				// character on
				if (i < p_length) {
					user_home = new StringBuilder().append(user_home).append(
					  path.substring(i, p_length)).toString();
				}
				// Replace two adjacent File.separatorChar to one
				path = user_home;
				path = path.replace(new StringBuilder().append(File.separator).append(
				  File.separator).toString(), File.separator);
				return path;
			}
		}

		// default: path is maintained as is
		return path;
	}

	/**
	 * Cancel the model dialog, result is null
	 */
	@Override
	public void cancelSelected() {
		// Cancel clears result, so open returns null after a cancel, and getCancel reports true.
		cancel = true;
		result = null;
	}
} // end ExportWorkFolderDialog
