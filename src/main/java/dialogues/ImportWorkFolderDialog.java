/*
 * Shows a dialog in which the user picks an existing home folder and work folder, checks that both
 * have the expected layout, then copies the old work folder to a new location and rewrites the
 * stored paths inside the copy's run folder. open builds the shell through a Runnable handed to
 * the DialogForThread base class, and createContents lays out the widgets and wires their
 * listeners. The Import handler runs every check on the UI thread, then gives a CreateJob either
 * to the base class's job loop or to a new thread. That job calls createWorkFolder, sets result on
 * success and disposes the shell through syncExec. The static helpers setToPercentRealHome and
 * removePercentHome convert between absolute paths and the %home%-prefixed form used in the combos
 * and in the history file.
 */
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
 *  
 * 
 *  ImportWorkFolderDialog - Dialog presented to the user for selection of 
 *          old Home and Work Folder to be imported to the current 
 *          user.  The new Work Folder is then refactored for the new 
 *          Home and Work Folder locations.
 * 
 */

public class ImportWorkFolderDialog extends DialogForThread {

    // class globals
    
	// UI interface
	private File result = null;
    /**
     * Reset to false on every open and exposed through getCreate; no other assignment appears in
     * this class.
     */
    private boolean create;
    /**
     * Copied from open's argument so callers can read it back through getReplace after the dialog
     * closes.
     */
    private boolean replace;
    /**
     * Cleared on each open and set by cancelSelected, which the Cancel button calls before
     * disposing the shell.
     */
    private boolean cancel;
    /**
     * Only stored and returned by the accessors; the dialog's widgets do not display it.
     */
    private String message;

	// Dialog Constructor
	public ImportWorkFolderDialog(Shell parent, int style) {
		// Let users override the default styles
		super(parent, style);
	    // createContents does not read this title; OpenJob copies it onto the shell through
	    // getText.
	    setText("Import Work Folder Dialog");
	    
		// Neither manager instance is kept, so whatever these two lines achieve comes from the
		// managers' constructors alone.
		new HistoryFileManager();
		new ActiveDirlistManager();
	}
	
	/**
	 * Sets the dialog message
	 * 
	 * @param message
	 *            - the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the dialog message
	 * 
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the result
	 * 
	 * @return File - the result file.
	 */
	public File getResult() {
		return result;
	}

	/**
	 * Gets the create flag
	 * 
	 * @return Boolean - the create flag.
	 */
	public boolean getCreate() {
		return create;
	}

    /**
     * Gets the replace flag
     * 
     * @return Boolean - the replace flag.
     */
    public boolean getReplace() {
        return replace;
    }

    /**
     * Gets the cancel flag
     * 
     * @return Boolean - the cancel flag.
     */
    public boolean getCancel() {
        return cancel;
    }

	/**
	 * Method to open the dialog box
	 * 
	 * @param i_replace - the replace flag
	 * @return File - the file specified
	 */
	public File open(boolean i_replace) {
	    // The ENTER and EXIT lines bracket the whole open call in the GUI log, including the time
	    // the dialog is showing.
	    Guilog.out_println("ImportWorkFolderDialog::open:: ENTER");
	     
		// initialize instance variables
		create = false;
		// create and cancel are reset on every open, so a reused dialog does not report flags left
		// over from an earlier run.
		replace = i_replace;
		cancel = false;
         
		// The shell is always built on the application-wide display held by MainGui, whatever the
		// parent is.
		Display display = MainGui.display;
		
		// Local Runnable that builds the shell; super.open receives it, so the base class chooses
		// when and on which thread it runs.
		class OpenJob implements Runnable {
		    public void run() {
		        // Create the dialog window
                Shell parent = getParent();
                // When the parent shell has already been disposed, the job returns without
                // creating a shell or calling setDialogShell.
                if (parent != null && parent.isDisposed() == true) {
                    Guilog.out_println("ImportWorkFolderDialog::open:: getParent().isDisposed() == true; EXIT");
                    return;
                }
                Shell shell = null;
		        // A null parent gives a top-level shell on the shared display. Otherwise the shell
		        // is a child of the parent, so it closes along with it.
		        if (parent == null) {
		            shell = new Shell(display, getStyle());
		        } else {
		            shell = new Shell(getParent(), getStyle());
		        }
		        
		        // Registering the shell with the base class lets getDialogShell find it later,
		        // both in the null check after super.open and as the parent passed to
		        // createWorkFolder.
		        setDialogShell(shell);
		        
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// The dispose listener frees the icon image when the shell goes away, so the image
				// lives exactly as long as the dialog.
				shell.addDisposeListener(new ImageDisposeListener(image));
					
		        shell.setText(getText());
		        
		        // All widgets and listeners are created here, before the base class shows the
		        // shell.
		        createContents(shell, display);
		    }
		}
        
		OpenJob openJob = new OpenJob();
		// The lines after this call read the result, so they rely on this call returning only once
		// the dialog has finished.
		super.open(display, openJob, null);
		
		// set return based on if dialog thread was cancelled or disposed while active
		File rval = null;
		// When no dialog shell was recorded, for example because the parent was already disposed,
		// null is returned even if result holds a value.
		if (getDialogShell() != null) {
	        rval = getResult();
		}

		// rval is null when the dialog was cancelled, when the import failed, or when no shell was
		// created; otherwise it is the new work folder.
		Guilog.out_println("ImportWorkFolderDialog::open:: EXIT");
		return rval;
	}

	/**
	 * Creates the dialog's contents
	 * 
	 * @param shell The dialog shell.
	 * @param display The current display.
	 */
	private void createContents(final Shell shell, final Display display) {
	    // A FillLayout stretches the single DialogArea child over the whole client area of the
	    // shell.
	    FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		// DialogArea supplies superComputeSize and setPrefSize, which the sizing step further down
		// uses to fix the preferred size.
		DialogArea container = new DialogArea(shell, SWT.NONE);
        
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		// Spacing of 10 separates the two groups and the button row that are stacked vertically in
		// this form.
		form.spacing = 10;
		container.setLayout(form);
        
        // The first group holds the source home and work folders; its rows are positioned by the
        // FormData objects set further down.
        Group fsgroup1 = new Group(container, SWT.NONE);
        fsgroup1.setVisible(true);
        fsgroup1.setEnabled(true);
        fsgroup1.setText ("  Import From  ");
        
        FormLayout fsgroup1FormLayout = new FormLayout();
        fsgroup1.setLayout(fsgroup1FormLayout);
        fsgroup1FormLayout.marginHeight = 10;
        fsgroup1FormLayout.marginWidth = 10;
        fsgroup1FormLayout.spacing = 5;
        
        // The second group holds the destination. Its combos and browse buttons are created
        // disabled, so by default the destination is %home% and the current project folder.
        Group fsgroup2 = new Group(container, SWT.NONE);
        fsgroup2.setVisible(true);
        fsgroup2.setEnabled(true);
        fsgroup2.setText ("  To Destination  ");
        
        FormLayout fsgroup2FormLayout = new FormLayout();
        fsgroup2.setLayout(fsgroup2FormLayout);
        fsgroup2FormLayout.marginHeight = 10;
        fsgroup2FormLayout.marginWidth = 10;
        fsgroup2FormLayout.spacing = 5;
        
        // The bottom strip has zero margins so its buttons line up with the edges of the
        // container.
        Composite bottomComp = new Composite(container, SWT.NONE);
        FormLayout bottomCompLayout = new FormLayout();
        bottomCompLayout.marginHeight = 0;        
        bottomCompLayout.marginWidth = 0;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout(bottomCompLayout);
        
        // Old Work Folder settings
        
        Label oldHomeLabel = new Label(fsgroup1, SWT.NONE);
        oldHomeLabel.setText("Home Folder ");
        oldHomeLabel.setVisible(true);
        oldHomeLabel.setEnabled(true);
         
        // The source home combo starts as the literal %home%. Its tooltip shows the expanded
        // absolute path, so the user can see where the placeholder points.
        final Combo oldHomeBox = new Combo(fsgroup1, SWT.DROP_DOWN | SWT.BORDER);
        oldHomeBox.setVisible(true);
        oldHomeBox.setEnabled(true);
        oldHomeBox.setText("%home%");
        oldHomeBox.setToolTipText(Install.removePercentHome(oldHomeBox.getText())); 
        // Keeps the tooltip in step with whatever is typed or chosen, always expanded through
        // Install.removePercentHome.
        oldHomeBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                oldHomeBox.setToolTipText(Install.removePercentHome(oldHomeBox.getText())); 
            } 
        }); 
         
        final Button oldHomeBrowseButton = new Button(fsgroup1, SWT.PUSH);
        oldHomeBrowseButton.setText("  Browse...   ");
        oldHomeBrowseButton.setEnabled(true);
         
        Label oldWorkLabel = new Label(fsgroup1, SWT.NONE);
        oldWorkLabel.setText("Work Folder: ");
        oldWorkLabel.setVisible(true);
        oldWorkLabel.setEnabled(true);
         
        final Combo oldWorkBox = new Combo(fsgroup1, SWT.DROP_DOWN | SWT.BORDER);
        oldWorkBox.setVisible(true);
        oldWorkBox.setEnabled(true);
        // The default source work folder is the current project folder with a suffix appended,
        // shown in %home% form.
        oldWorkBox.setText(Install.setToPercentHome(Install.projectFolder + "_?"));
        oldWorkBox.setToolTipText(Install.removePercentHome(oldWorkBox.getText())); 
        oldWorkBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                oldWorkBox.setToolTipText(Install.removePercentHome(oldWorkBox.getText())); 
            } 
        }); 
        
        final Button oldWorkBrowseButton = new Button(fsgroup1, SWT.PUSH);
        oldWorkBrowseButton.setText("  Browse...   ");
        oldWorkBrowseButton.setEnabled(true);
        
        // New Home and Work Folder settings
         
        Label newHomeLabel = new Label(fsgroup2, SWT.NONE);
        newHomeLabel.setText("Home Folder: ");
        newHomeLabel.setVisible(true);
        newHomeLabel.setEnabled(true);
         
        final Combo newHomeBox = new Combo(fsgroup2, SWT.DROP_DOWN | SWT.BORDER);
        newHomeBox.setVisible(true);
        // Nothing in this dialog enables this combo, but the Import handler still validates its
        // text as a home folder.
        newHomeBox.setEnabled(false);
        newHomeBox.setText("%home%");
        newHomeBox.setToolTipText(Install.removePercentHome(newHomeBox.getText()));
        newHomeBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                newHomeBox.setToolTipText(Install.removePercentHome(newHomeBox.getText())); 
            } 
        }); 
         
        final Button newHomeBrowseButton = new Button(fsgroup2, SWT.PUSH);
        newHomeBrowseButton.setText("  Browse...   ");
        newHomeBrowseButton.setEnabled(false);
         
        Label newWorkLabel = new Label(fsgroup2, SWT.NONE);
        newWorkLabel.setText("Work Folder: ");
        newWorkLabel.setVisible(true);
        newWorkLabel.setEnabled(true);
        
        // The destination work combo is disabled, yet it receives the history items below, and
        // CreateJob takes its path from this combo's text.
        final Combo newWorkBox = new Combo(fsgroup2, SWT.DROP_DOWN | SWT.BORDER);
        newWorkBox.setVisible(true);
        newWorkBox.setEnabled(false);
        newWorkBox.setText(Install.setToPercentHome(Install.projectFolder));
        newWorkBox.setToolTipText(Install.removePercentHome(newWorkBox.getText())); 
        newWorkBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                newWorkBox.setToolTipText(Install.removePercentHome(newWorkBox.getText())); 
            } 
        }); 
        
        final Button newWorkBrowseButton = new Button(fsgroup2, SWT.PUSH);
        newWorkBrowseButton.setText("  Browse...   ");
        newWorkBrowseButton.setEnabled(false);
        
        final Button importButton = new Button(bottomComp, SWT.PUSH);
        importButton.setText("   &Import   ");
        importButton.setEnabled(true);
        importButton.setVisible(true);
        // Making Import the default button means that pressing Enter in the dialog starts the
        // import checks.
        shell.setDefaultButton(importButton);
        importButton.setToolTipText("Import and refactor the selected Work Folder");
        
        final Button cancelButton = new Button(bottomComp, SWT.PUSH);
        cancelButton.setText("   &Cancel   ");
        cancelButton.setEnabled(true);
        cancelButton.setVisible(true);
        cancelButton.setToolTipText("Exit this dialog without any action");
        cancelButton.addSelectionListener(new SelectionAdapter() {                
            @Override
            public void widgetSelected(SelectionEvent event) {                    
                // cancelSelected clears result before the shell is disposed, so open returns null
                // after a cancel.
                cancelSelected();
                shell.dispose();
            }
        });  
        
        Button questionButton = new Button(bottomComp, SWT.FLAT);
        questionButton.setText(""); // set with image
        questionButton.setVisible(true);
        questionButton.setEnabled(true);
        questionButton.setAlignment(SWT.CENTER);
        questionButton.setToolTipText("Click on button for help.");              
        // The help icon is loaded from the install images folder and is freed by its dispose
        // listener when the button is destroyed.
        ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
        questionButton.setImage(qimage.getResource());
        questionButton.addDisposeListener(new ImageDisposeListener(qimage));
        
        // ---------- Form Initialization ----------
        
        FormData fsgroup1Data = new FormData();
        // Both groups span the container less 10 pixels on each side; the second group sits 10
        // pixels below the first.
        fsgroup1Data.left = new FormAttachment(0,10);
        fsgroup1Data.right = new FormAttachment(100,-10);
        fsgroup1Data.top = new FormAttachment(0,0);
        fsgroup1.setLayoutData(fsgroup1Data);
        
        FormData fsgroup2Data = new FormData();
        fsgroup2Data.left = new FormAttachment(0,10);
        fsgroup2Data.right = new FormAttachment(100,-10);
        fsgroup2Data.top = new FormAttachment(fsgroup1,10);
        fsgroup2.setLayoutData(fsgroup2Data);
        
        FormData bottomCompData = new FormData();
        bottomCompData.left = new FormAttachment(0,10);
        bottomCompData.right = new FormAttachment(100, 0);
        bottomCompData.top = new FormAttachment(fsgroup2);
        // The button strip fills the space from the bottom of the second group down to 5 pixels
        // above the container's bottom edge.
        bottomCompData.bottom = new FormAttachment(100,-5);
        bottomComp.setLayoutData(bottomCompData);

        FormData oldHomeLabelData = new FormData();
        oldHomeLabelData.left = new FormAttachment(5,5);
        oldHomeLabelData.top = new FormAttachment(0,10);
        oldHomeLabel.setLayoutData(oldHomeLabelData);

        FormData oldHomeBrowseButtonData = new FormData();
        // Each browse button is pinned to the right edge of its group, and each combo stretches
        // from its label to 2 pixels short of the work-row browse button.
        oldHomeBrowseButtonData.right = new FormAttachment(100,0);
        oldHomeBrowseButtonData.top = new FormAttachment(0,10);
        oldHomeBrowseButton.setLayoutData(oldHomeBrowseButtonData);

        FormData oldHomeBoxData = new FormData();
        oldHomeBoxData.left = new FormAttachment(oldWorkLabel,5);
        oldHomeBoxData.right = new FormAttachment(oldWorkBrowseButton,-2);
        oldHomeBoxData.top = new FormAttachment(0,10);
        oldHomeBox.setLayoutData(oldHomeBoxData);

        FormData oldWorkLabelData = new FormData();
        oldWorkLabelData.left = new FormAttachment(5,5);
        oldWorkLabelData.top = new FormAttachment(oldHomeBox,10);
        oldWorkLabel.setLayoutData(oldWorkLabelData);
        
        FormData oldWorkBrowseButtonData = new FormData();
        oldWorkBrowseButtonData.right = new FormAttachment(100, 0);
        oldWorkBrowseButtonData.top = new FormAttachment(oldHomeBox,10);
        oldWorkBrowseButton.setLayoutData(oldWorkBrowseButtonData);
        
        FormData oldWorkBoxData = new FormData();
        oldWorkBoxData.left = new FormAttachment(oldWorkLabel,5);
        oldWorkBoxData.right = new FormAttachment(oldWorkBrowseButton,-2);
        oldWorkBoxData.top = new FormAttachment(oldHomeBox,10);
        oldWorkBox.setLayoutData(oldWorkBoxData);
        
        // New folder settings
        
        FormData newHomeLabelData = new FormData();
        // The destination rows repeat the source layout: the home row sits 10 pixels from the top,
        // and the work row sits 10 pixels below the home combo.
        newHomeLabelData.left = new FormAttachment(5,5);
        newHomeLabelData.top = new FormAttachment(0,10);
        newHomeLabel.setLayoutData(newHomeLabelData);

        FormData newHomeBrowseButtonData = new FormData();
        newHomeBrowseButtonData.right = new FormAttachment(100,0);
        newHomeBrowseButtonData.top = new FormAttachment(0,10);
        newHomeBrowseButton.setLayoutData(newHomeBrowseButtonData);

        FormData newHomeBoxData = new FormData();
        newHomeBoxData.left = new FormAttachment(newHomeLabel,5);
        newHomeBoxData.right = new FormAttachment(newWorkBrowseButton,-2);
        newHomeBoxData.top = new FormAttachment(0,10);
        newHomeBox.setLayoutData(newHomeBoxData);

        FormData newWorkLabelData = new FormData();
        newWorkLabelData.left = new FormAttachment(5,5);
        newWorkLabelData.top = new FormAttachment(newHomeBox,10);
        newWorkLabel.setLayoutData(newWorkLabelData);
        
        FormData newWorkBrowseButtonData = new FormData();
        newWorkBrowseButtonData.right = new FormAttachment(100, 0);
        newWorkBrowseButtonData.top = new FormAttachment(newHomeBox,10);
        newWorkBrowseButton.setLayoutData(newWorkBrowseButtonData);
        
        FormData newWorkBoxData = new FormData();
        newWorkBoxData.left = new FormAttachment(newWorkLabel,5);
        newWorkBoxData.right = new FormAttachment(newWorkBrowseButton,-2);
        newWorkBoxData.top = new FormAttachment(newHomeBox,10);
        newWorkBox.setLayoutData(newWorkBoxData);

        // ---------- button and specials positioning  ----------
        FormData cancelButtonData = new FormData();
        // Cancel is anchored at the bottom-right corner, Import sits directly to its left, and the
        // help button is anchored at the bottom-left.
        cancelButtonData.bottom = new FormAttachment(100, 0);    
        cancelButtonData.right = new FormAttachment(100, 0);  
        cancelButton.setLayoutData(cancelButtonData);
        
        FormData importButtonData = new FormData();
        importButtonData.right = new FormAttachment(cancelButton, 0);
        importButtonData.bottom = new FormAttachment(100, 0);
        importButton.setLayoutData(importButtonData);
         
        FormData questionButtonData = new FormData();
        questionButtonData.left = new FormAttachment(0, 0);        
        questionButtonData.bottom = new FormAttachment(100, 0);
        questionButton.setLayoutData(questionButtonData);
        
        questionButton.addSelectionListener(new SelectionAdapter() {                       
            @Override
            public void widgetSelected(SelectionEvent event) { 
                // The help page is a fixed HTML file in the install's tooltip document folder;
                // Program.launch hands it to the platform's associated viewer.
                final String helpFile = Install.toolTipDocument + File.separator + "ImportWorkFolder.html";
                Program.launch(helpFile);
            }
        });
        
        // size the dialog using a wide placeholder text, then restore the real text
        String tempNewTxt = newWorkBox.getText();
        // Both current texts are saved so they can be restored once the size has been measured and
        // the lists filled.
        String tempOldTxt = oldWorkBox.getText();
        // A 30-character wide placeholder makes the measured preferred width large enough for long
        // folder paths.
        oldWorkBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        
        // The measured size becomes the container's preferred size, and shell.pack at the end of
        // this method honours it.
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize); 
        
        // Populate list boxes with content
        
        File workSpaceHistory = new File(Install.removePercentHome(oldHomeBox.getText() + File.separator + Install.workSpaceHistory));
        HistoryFileManager fileManager = new HistoryFileManager();
        String[] work_folderList = fileManager.loadFileStringArray(getParent(), workSpaceHistory.toString(), true, false);
        // A null or empty history leaves both work combos without items; when there are entries,
        // both combos get the same list.
        if (work_folderList != null && work_folderList.length > 0) {
            oldWorkBox.setItems(work_folderList);
            newWorkBox.setItems(work_folderList);
        }
        // Restoring the saved texts after setItems keeps the defaults visible instead of the
        // placeholder or a list entry.
        oldWorkBox.setText(tempOldTxt); 
        newWorkBox.setText(tempNewTxt);
        
        // The home text is replaced only after the history has been read from the plain %home%
        // path.
        oldHomeBox.setText("%home%_?");
        oldHomeBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                oldHomeBox.setToolTipText(Install.removePercentHome(oldHomeBox.getText()));
            } 
        });
    
        // ---------- add the listeners for the button selects  ----------
        
        oldHomeBrowseButton.addSelectionListener(new SelectionAdapter() {                
            @Override
            public void widgetSelected(SelectionEvent event) {        
                // Each browse dialog opens at the project folder; a cancelled dialog returns null
                // and leaves the combo unchanged.
                DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
                dirdlg.setFilterPath(Install.projectFolder + File.separator);
                String directory = dirdlg.open();
                if (directory != null) {
                     // The chosen folder is stored in %home% form when it lies under the real
                     // home, while the tooltip shows the absolute path.
                     oldHomeBox.setText(Install.setToPercentRealHome(directory));
                     oldHomeBox.setToolTipText(directory);
                     // The check only shows a message for a folder without the expected markers;
                     // the selection is kept either way.
                     verifyHomeFolderCredentials(Install.removePercentHome(oldHomeBox.getText()));
                     File workSpaceHistory = new File(Install.removePercentHome(oldHomeBox.getText() + File.separator + Install.workSpaceHistory));
                     // Read only when the file exists: the loader would create it in the picked folder.
                     String[] work_folderList = workSpaceHistory.isFile() ? new HistoryFileManager().loadFileStringArray(getParent(), workSpaceHistory.toString(), true, false) : new String[0];
                     String tempOldTxt = oldWorkBox.getText();
                     // When the new home has no history file, an empty array clears the old item
                     // list; the typed work-folder text is then put back.
                     oldWorkBox.setItems(work_folderList);
                     oldWorkBox.setText(tempOldTxt);
                }
            }
        });

        oldWorkBox.addModifyListener(new ModifyListener() { 
            public void modifyText(ModifyEvent e) { 
                oldWorkBox.setToolTipText(Install.removePercentHome(oldWorkBox.getText()));
            } 
        });

        oldWorkBrowseButton.addSelectionListener(new SelectionAdapter() {                
            @Override
            public void widgetSelected(SelectionEvent event) {        
                // Picking a source work folder only updates the combo. The folder is validated
                // when Import is pressed.
                DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
                dirdlg.setFilterPath(Install.projectFolder + File.separator);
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
                dirdlg.setFilterPath(Install.projectFolder + File.separator);
                String directory = dirdlg.open();
                if (directory != null) {
                    newHomeBox.setText(Install.setToPercentRealHome(directory));
                    newHomeBox.setToolTipText(directory);
                    // Picking a destination home folder is checked at once, in the same way as the
                    // source home.
                    verifyHomeFolderCredentials(Install.removePercentHome(newHomeBox.getText()));
                }
            }
        });

        newWorkBrowseButton.addSelectionListener(new SelectionAdapter() {                
            @Override
            public void widgetSelected(SelectionEvent event) {        
                DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
                dirdlg.setFilterPath(Install.projectFolder + File.separator);
                String directory = dirdlg.open();
                if (directory != null) {
                     newWorkBox.setText(Install.setToPercentRealHome(directory));
                     newWorkBox.setToolTipText(directory);
                }
            }
        });
           
        // Checks run in order: both home folders, then the old work folder's existence, then its
        // busy flag, then its structure and history entry. Any failure shows a message and returns
        // with the dialog still open.
        importButton.addSelectionListener(new SelectionAdapter() {                
            @Override
            public void widgetSelected(SelectionEvent event) { 
            	// verify visual components' contents
                if (verifyHomeFolderCredentials(Install.removePercentHome(oldHomeBox.getText())) == false) {
                    return;
                }
                if (verifyHomeFolderCredentials(Install.removePercentHome(newHomeBox.getText())) == false) {
                    return;
                }
                
                // All four paths are expanded from %home% form to absolute paths before any file
                // checks or copying.
                String _oldHome = Install.removePercentHome(oldHomeBox.getText());
                String _oldFolder = Install.removePercentHome(oldWorkBox.getText());
                String _newHome = Install.removePercentHome(newHomeBox.getText());
                String _newFolder = Install.removePercentHome(newWorkBox.getText());
                
                // ------- check existence of old work folder
               
                final String temp_oldPath = _oldFolder;
                final String temp_newPath = _newFolder;

                File oldFile = new File(temp_oldPath);
                // A relative path would be resolved against the process's working directory, which
                // is why the message asks for a full path.
                if (oldFile.exists() == false) {
                    String tempMsg = "ImportWorkFolderDialog: old work folder does not exist, folder:\n\n" + 
                            temp_oldPath + "\n\nNote: Full path for old work folder is required."; 
                    TroubleWidget.open(tempMsg);
                    return;
                }
                
                // ------- check if old workFolder is in use by another copy of the program
                
                String old_tempDir = _oldFolder + File.separator + 
                        Install.runFolderName + File.separator + "Temp";
                // The busy flag is a file in the old work folder's run/Temp folder. While it
                // exists, another running copy is taken to be using the folder and the import
                // stops.
                String old_pengiBusyFlag = old_tempDir + File.separator + Install.penguiBusyName;
                File old_pengiBusyFile = new File(old_pengiBusyFlag);
                if (old_pengiBusyFile.exists() == true) {
                    String busyMsg = "ImportWorkFolderDialog: old work folder is in use by another copy of " + 
                            "IBM Migration Utility Explorer" + ".\n\nImport cannot continue.";
                    TroubleWidget.open(busyMsg);
                    return;
                }
                
                // ------- check copies of user_preferences
                
                Install.setUserPreferences();
                final String old_user_preferences = _oldFolder + File.separator +
                        Install.runFolderName + File.separator + Install.userPreferencesName;
                
                // ------- verify work folder credentials
                
                if (verifyWorkFolderCredentials(_oldHome, _oldFolder) == false) {
                    return;
                }               
               
                // ------- use thread to create new work folder
                getDisableJob().reset();
                getDisableJob().run();
                
                // CreateJob keeps its own copy of the destination path, taken from the work combo
                // when it is constructed, and normalizes it before creating the folder.
                class CreateJob implements Runnable {
                    String  _newFolder;

                    public CreateJob(String fileStr){
                        _newFolder = fileStr;
                    }
                    
                    public void run() {
                        try {
                            doit(); 
                            
                        } finally {  
                            // Re-enabling runs through syncExec because the job may be on a worker
                            // thread, and it runs only if the disable step actually took effect.
                            if (getDisableJob().getDisabled() == true) {  
                                getEnableJob().reset();
                                display.syncExec(getEnableJob());
                            }
                        }
                    }
                    
                    public void doit() {  
                        // Doubled separators are collapsed, so on Windows C:\Work\\Sub becomes
                        // C:\Work\Sub before the name is validated.
                        _newFolder =_newFolder.replace(File.separator + File.separator, File.separator);
                       
                        // verify created workFolder name
                        ValFolderName valFile = new ValFolderName();
                        boolean valid_name = valFile.validateName(shell, _newFolder.toString(), _newFolder.length());
                        if (valid_name == false) {
                            return;
                        }
                        // The four-character minimum also keeps the substring calls below within
                        // range.
                        if (_newFolder.length() < 4) {
                            TroubleWidget.open("ImportWorkFolderDialog: " + _newFolder + "\n\n folder path is too short (need at least 4 characters)");
                            return;
                        }
                        // check for a valid starting folder
                        OpSysInfo opSysInfo = new OpSysInfo();
                        // On Windows the path must be C: style or start with %home%. D:\Work
                        // passes, while Work\Sub fails because its second character is not a
                        // colon.
                        if ((opSysInfo.getIsWindows() == true) && !_newFolder.substring(1, 2).equals(":")
                                && !_newFolder.startsWith("%home%")) {
                            TroubleWidget.open("ImportWorkFolderDialog: " + _newFolder +
                                    "\n\n invalid folder name, full path is required.\n\n" +
                                    "Example, C:" + File.separator + "WorkFolder or " +
                                    "%home%" + File.separator + "WorkFolder");
                            return;
                        }
                         
                        // Change drive letter to uppercase
                        if ((opSysInfo.getIsWindows() == true)
                                && !_newFolder.startsWith("%home%")) // need this because upper casing %home%
                        {
                            // Upper-cases the drive prefix, turning c:\Work into C:\Work; %home%
                            // paths skip this step so the placeholder keeps its case.
                            String tempDrive = _newFolder.substring(0, 2).toUpperCase();
                            tempDrive = tempDrive.toUpperCase();
                            _newFolder = tempDrive + _newFolder.substring(2, _newFolder.length());
                        }
                      
                        // _oldHome, _oldFolder and _newHome come from the enclosing handler, and
                        // result is set only when the copy and the path rewrite both succeed.
                        if (createWorkFolder(getDialogShell(), _oldHome, _oldFolder, _newHome, _newFolder))
                            result = new File(_newFolder);
                        
                        // Close the dialog
                        display.syncExec(new Runnable() {
                            public void run() {
                                if (shell.isDisposed() == true)
                                    return;                     
                                shell.dispose();
                            }
                        }); 
                    }
                }
                
                CreateJob theJob = new CreateJob(Install.removePercentHome(newWorkBox.getText()));
                // With no current display the job is queued on the base class's job loop;
                // otherwise it runs on its own new thread.
                if (getCurrentDisplay() == null) { 
                    getJobLoop().addJob(theJob);
                } else {
                    Thread launcher = new Thread(theJob); 
                    launcher.start();               
                }
                                
            }
        });
        
        // pack(true) sizes the shell from the preferred sizes set above, including the measured
        // container size.
        shell.pack(true);
	}

    /**
     *  Local method to create the newWorkfolder. 
     */
	public static boolean createWorkFolder(Shell pShell,  String i_oldHome, String i_oldFolder, String i_newHome, String i_newFolder) {
	    // Creates the target folder, copies the whole old work folder into it, optionally drops
	    // the copied outstanding-updates log, then replaces the old work-folder path with the new
	    // one in the files under the new run folder. Returns false if the copy fails; otherwise
	    // returns the replace step's result.
	    Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: ENTER");
		
		File oldFolder = new File(i_oldFolder); // source folder
		File newFolder = new File(i_newFolder); // target folder
		
		File old_runFolder = new File(i_oldFolder + File.separator + Install.runFolderName);
		File new_runFolder = new File(i_newFolder + File.separator + Install.runFolderName);
		
		File old_remoteLibsFolder = new File(i_oldFolder + File.separator + Install.remoteName);
		File new_remoteLibsFolder = new File(i_newFolder + File.separator + Install.remoteName);
		File old_historyFolder = new File(old_runFolder.toString() + File.separator + Install.historyFolderName);
		File new_historyFolder = new File(new_runFolder.toString() + File.separator + Install.historyFolderName);
	
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: old_runFolder=" + old_runFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: oldFolder=" + oldFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: new_runFolder=" + new_runFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: newFolder=" + newFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: old_remoteLibsFolder=" + old_remoteLibsFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: new_remoteLibsFolder=" + new_remoteLibsFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: old_historyFolder=" + old_historyFolder);
		Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: new_historyFolder=" + new_historyFolder);
		
		//Create target folder
		File dummyFile = new File(i_newFolder + File.separator + "dummy");
		Install.createPath(dummyFile);
		
		// copy source folder, includes source run folder
		boolean success = FileService.recursiveCopyDirsWithProgress(pShell, oldFolder, newFolder);
		if (success == false) {
			return false;
		}
		
		// look at target history logs
		String new_remoteUpdatesLog = new_historyFolder.toString() + File.separator + Install.mfUpdateLog;
		File new_remoteLog = new File(new_remoteUpdatesLog);
		
		// The question is asked only when the copied updates log exists and has at least one
		// entry.
		if (new_remoteLog.exists() == true) {
			HistoryFileManager fileManager = new HistoryFileManager();	
			String[] new_remoteList = fileManager.loadFileStringArray(pShell, new_remoteUpdatesLog, true, false);
			if (new_remoteList.length > 0) {
				String msg = "There are outstanding local updates that have not been sent to remote system.\n\nWould you like to keep the outstanding updates log in the new Work Folder?";
				int style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;	
				String title = "Select Option Dialog";
				String yesText = "   &Yes   ";
				String noText = "   &No   ";

				// Display the confirmation message box
				YesNoDialog dialog = new YesNoDialog(pShell.getDisplay(),
						pShell, style, title, msg, yesText, noText, true, SWT.ICON_QUESTION);  
				dialog.open();

				// Answering No deletes only the copy in the new work folder; the old work folder's
				// log is left as it was.
				if (dialog.getHitYes() == false) {
					new_remoteLog.delete();
				}
			}
		}
		
		// refactor file paths 
		String[] old_string = new String[1];
		// Both strings use %home% form when the folder lies under its home: home C:\Home with
		// folder C:\Home\Proj gives %home%\Proj.
		old_string[0] = setToPercentRealHome(i_oldHome, i_oldFolder);
		String[] new_string = new String[1];
		new_string[0] = setToPercentRealHome(i_newHome, i_newFolder);

		// Every occurrence of the old string is replaced with the new one in the files under the
		// new run folder. The success popup appears only when this step succeeds.
		success = FileService.recursiveReplaceWithProgress(pShell, new_runFolder, old_string, new_string);
		if (success == true) {
			String message = "ImportWorkFolderDialog:\n\n" + i_newFolder + " successfully created";
			new WarningPopup(pShell.getDisplay(), "Status", message, SWT.ICON_INFORMATION);
		}
		
        Guilog.out_println("ImportWorkFolderDialog::createWorkFolder:: EXIT");
        return success;
	}
	
	/**
	 * Verifies that homeDirName is a valid home folder.
	 * 
	 * @param homeDirName   Full path name of a Home Folder
	 * 
	 * @return	 Returns true if homeDirName is valid.
	 */
	public boolean verifyHomeFolderCredentials(String homeDirName) {
		String msg = "";
		// A null name fails without any message, while a missing folder reports its path.
		if (homeDirName == null) {
			return false;
		}
		File homeFolder = new File(homeDirName);
 
		if (homeFolder.exists() == false) {
			 msg += "\n" + homeFolder.toString();
             TroubleWidget.open("Home folder does not exist: " + msg);			
			 return false;
		}
		
		int credentials_count = 0;

		File[] fileList = homeFolder.listFiles();
		// listFiles returns null when the path is not a readable directory; treating that as empty
		// makes the count 0, so the check fails.
		if (fileList == null) {
			fileList = new File[0];
		}
		// All five marker names must appear as direct children. A home folder holding #README,
		// AppData, Documents and License but no WorkSpaceHistory.txt counts 4 and is rejected.
		final String[] productList = { "#README", "AppData", "Documents", "License",
				"WorkSpaceHistory.txt"};
		for (int j0 = 0; j0 < fileList.length; j0++) { 
			String tempPath = fileList[j0].toString();
			for (int j1 = 0; j1 < productList.length; j1++) {
				// Matching is done on the path suffix, separator included, and is case-sensitive,
				// so a child named documents does not count.
				if (tempPath.endsWith(File.separator + productList[j1])) {
					credentials_count = credentials_count + 1;
				}
			}
		}
	  
		if ((credentials_count != productList.length)) {
            TroubleWidget.open("ImportWorkFolderDialog: Home Folder:\n\n" + homeDirName + "\n\nis not a valid " + "IBM Migration Utility Explorer" + 
                    " folder." + "\n\nPlease try again." +
                    " Count=" + credentials_count + " productList.length=" + productList.length + ".");
			return false;
		}

		return true;
	}

    /**
     * Verifies that oldWorkName is a valid work folder.
     * 
     * @param oldHomeName     Full path name of the old home folder
     * @param oldWorkName     Full path name of a old work folder
     * 
     * @return   Returns true if oldWorkName is valid.
     */
    public boolean verifyWorkFolderCredentials(String oldHomeName, String oldWorkName) {        
        String msg = "";

        // Returns false without any message when either name is null.
        if (oldWorkName == null || oldHomeName == null) {
            return false;
        }
        
        // initialize folder structure
        File oldHomeFolder = new File(oldHomeName);
        File workSpaceHistory = new File(oldHomeName + File.separator + Install.workSpaceHistory);
        // level 1
        File projectFolder = new File(oldWorkName);
        // Missing paths are collected into one message instead of stopping at the first, so the
        // user sees every missing folder together.
        if (projectFolder.exists() == false) msg += "\n" + projectFolder.toString();        
        // level 2                     
        File runFolder = new File(oldWorkName + File.separator + Install.runFolderName);
        File historyFolder = new File(runFolder.toString() + File.separator + Install.historyFolderName);
        File remoteLibsFolder = new File(oldWorkName + File.separator + Install.remoteName);
        if (remoteLibsFolder.exists() == false) msg += "\n" + remoteLibsFolder.toString();
        // level 3
        if (runFolder.exists() == false) msg += "\n" + runFolder.toString();
        // level 4
        if (historyFolder.exists() == false) msg += "\n" + historyFolder.toString();
        // end folder structure initialization
        
        if (msg.length() != 0) {
            // Any missing path among the work folder, its remote folder, its run folder and the
            // run folder's history folder rejects the work folder before the history file is read.
            TroubleWidget.open("ImportWorkFolderDialog: the selected Work Folder is not a valid " + "IBM Migration Utility Explorer" +
                  " format.\n\nThe following are missing:\n" + msg);
            return false;
        }

        // check workspace history
        HistoryFileManager fileManager = new HistoryFileManager();
        String[] work_folderList = fileManager.loadFileStringArray(getParent(), workSpaceHistory.toString(), true, false);
        String tempStr1;
        String tempStr2;
        // Each history entry is compared twice, once expanded to an absolute path and once in
        // %home% form, so either way of storing the folder matches.
        for (int j0 = 0; j0 < work_folderList.length; j0++) {
            tempStr1 = removePercentHome(oldHomeName, work_folderList[j0]);
            tempStr2 = setToPercentRealHome(oldHomeName,work_folderList[j0]);
            // The comparison uses equals, so the case of the folder name must match, as the
            // message below tells the user.
            if (tempStr1.equals(oldWorkName) || tempStr2.equals(oldWorkName)) {
                return true;
            }
        }
        
        TroubleWidget.open("ImportWorkFolderDialog: the selected Work Folder is not in the " +
               workSpaceHistory.toString() + " file." + "\n\nNote: Work Folder name is case sensitive.");
        return false;
    }
    
    /**
     * Given an absolute folder path, substitute %home% for a leading i_home path.
     * On Windows the drive letter of the path is made uppercase. The return path
     * uses only the platform file separator.
     * 
     * @param i_home        The current user home directory path. 
     * @param i_folder      Any folder path 
     * 
     * @return The converted path. Returns null path on parameter error.
     */
    public static String setToPercentRealHome(String i_home, String i_folder) { 
        // Either argument being null gives null; an empty folder string is returned unchanged.
        if (i_home == null || i_folder == null) {
            return null;
        }
         
        String folderPath = i_folder;
        int p_length = folderPath.length();
        if (p_length == 0) {
            return folderPath;
        } 
        // Both kinds of slash become the platform separator, so mixed input such as C:/Home\Proj
        // compares consistently.
        folderPath = folderPath.replace('/', File.separatorChar);
        folderPath = folderPath.replace('\\', File.separatorChar);  
                    
        // Change drive letter to uppercase
        OpSysInfo opSysInfo = new OpSysInfo();
        // With a drive-letter path on Windows, only the first character is upper-cased: c:\x
        // becomes C:\x.
        if (opSysInfo.getIsWindows() == true && folderPath.charAt(1) == ':') {
            String tempDrive = folderPath.substring(0, 1).toUpperCase();
            tempDrive = tempDrive.toUpperCase();
            folderPath = tempDrive + folderPath.substring(1, folderPath.length()); 
        }
             
        // replace %home% if needed
        if (p_length >= i_home.length()) {
            String user_home = folderPath.substring(0,i_home.length());
            // The prefix test ignores case. With home C:\Home, the folder c:/home/Proj becomes
            // %home%\Proj on Windows.
            if (user_home.equalsIgnoreCase(i_home)) {             
                folderPath = "%home%" + folderPath.substring(user_home.length(), folderPath.length());
                // Collapsing doubled separators tidies any pair left where %home% meets the
                // remaining path.
                folderPath = folderPath.replace(File.separator + File.separator, File.separator);
                return folderPath;
            }
        }
        // A folder that does not start with the home path comes back normalized but still
        // absolute.
        return folderPath; 
    }
    
    /**
     * Given a folder path possibly starting with %home% or %work%, this method will replace
     * %home% with the absolute path i_home, or %work% with i_folder.
     * File separators are converted to the platform file separator.
     * 
     * @param i_home	The current user home directory path.
     * @param i_folder	Any folder path, possibly containing %home% 
     * 
     * @return	The converted absolute path. Returns null if i_folder is null.
     */
    public static String removePercentHome(String i_home, String i_folder) {
        // A null folder gives null; i_home is used only when the path starts with %home%.
        if (i_folder == null) {
            return null;
        }
        
        // Convert separator characters
        String path = i_folder;
        int p_length = path.length();
        path = path.replace('/', File.separatorChar);
        path = path.replace('\\', File.separatorChar);
         
        // Paths shorter than six characters cannot hold a six-character placeholder, so they come
        // back with separators converted only.
        if (p_length < 6) {
            return path;
        }
        if (p_length == 6) {
            // An exact %home%, in any letter case, becomes i_home with nothing appended.
            if (path.equalsIgnoreCase("%home%")) {
                return i_home;
            } else if (path.equalsIgnoreCase("%work%")) {
                return i_folder;
            } else {
                return path;
            }
        }
        if (p_length > 6) {
            String user_home = path.substring(0,6);
            // The loop copies characters up to the first separator and then appends the rest from
            // there, so the result is i_home plus everything after the placeholder. With home
            // C:\Home, %home%/Proj becomes C:\Home\Proj.
            if (user_home.equalsIgnoreCase("%home%")) {
                user_home = i_home;
                int i;
                for (i=6; i < p_length && path.charAt(i) != File.separatorChar; i++) {
                    user_home = user_home + path.charAt(i);
                }
                if (i < p_length) {
                    user_home = user_home + path.substring(i, p_length);
                }
                path = user_home;
                // Collapsing doubled separators handles a home path that ends in a separator:
                // C:\Home\ plus \Proj becomes C:\Home\Proj.
                path = path.replace(File.separator + File.separator, File.separator);
                return path;
            } else if (user_home.equalsIgnoreCase("%work%")) {
                user_home = i_folder;  // is work (folder) -- not home (folder)
                int i;
                for (i=6; i < p_length && path.charAt(i) != File.separatorChar; i++) {
                    user_home = user_home + path.charAt(i);
                }
                if (i < p_length) {
                    user_home = user_home + path.substring(i, p_length);
                }
                path = user_home;
                path = path.replace(File.separator + File.separator, File.separator);
                return path;
            }   
        }
        // A path that starts with neither placeholder is returned with its separators converted
        // and nothing else changed.
        return path;
    }
     
    @Override
    public void cancelSelected() {
        // Clearing result here means both open and getResult report no folder after a cancel, even
        // if a result had been set earlier.
        cancel = true;
        result = null;
    }
}
