/*
 * A dialog for choosing a work folder from a drop-down filled from a history file, typed in or
 * picked with a directory browser. open hands an OpenJob to the DialogForThread base, which builds
 * the shell through createContents; the chosen value is then read back from parentDirectory. The
 * action button checks the path inside an ActionJob, which is queued on the job loop when there is
 * no current display and run inline otherwise, bracketed by the base's disable and enable jobs. A
 * path that passes is stored in the history in %HOME form and passed to the main GUI to open into
 * the tree. Cancel clears the result before closing.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class OpenMultiDirsDialog extends DialogForThread {
	private static final String _classStr = "OpenMultiDirsDialog";
	/**
	 * Path of the history file, built once and shared by the fixed-entry seeding, the combo load
	 * and the update in the action job.
	 */
	private static final String multiDirHistory = new String(
			Install.historyDir.toString() + File.separator
					+ Install.openMultiDirHistory);
	/**
	 * This is the value open returns. It starts as Install.inputPathDrop(i_parent), is replaced by
	 * the checked path on the action and is set to null by cancelSelected.
	 */
	private String parentDirectory = null;
	private String message;
	private String action;
	private String original_parentDirectory;
	private int shellWidth = 0;
	private int shellHeight = 0;
	private HistoryFileManager historyManager;

	/**
	 * The character dropQuotes strips when it wraps both ends of a string.
	 */
	public char quote = '\'';
	private String input_parent = "";

	/**
	 * OpenMultiDirsDialog constructor
	 * 
	 * @param parent
	 *            the parent
	 */
	public OpenMultiDirsDialog(Shell parent, int style, String title) {
		super(parent, style);
		setText(title);
	}

	/**
	 * Sets the dialog message
	 * 
	 * @param message
	 *            the message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the dialog message
	 * 
	 * @return String the message
	 */
	public String getMessage() {
		return message;
	}

	public String getParentDirectory() {
		return parentDirectory;
	}

	/**
	 * Opens the dialog and returns the selected directory
	 * 
	 * @return String the selected directory, or null
	 */
	public String open(final String i_parent, final String i_action) {
		String prefixStr = "OpenMultiDirsDialog::open:: ";
		Guilog.out_println(prefixStr+"ENTER");
		class OpenJob implements Runnable {
			public void run() {
				// If the parent is already gone, the job returns without creating or registering a
				// shell.
				if (getParent().isDisposed()) {
					Guilog.out_println("OpenMultiDirsDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}
				Display display = getParent().getDisplay();
				Shell shell = new Shell(getParent(), getStyle());
				// The shell is registered before its contents are built, so the button handlers
				// and open's null check can reach it through getDialogShell.
				setDialogShell(shell);
				 						
				ImageResource image = new ImageResource(display,Install.imagesDir.getPath()
				+ File.separator+"logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// Frees the icon image when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				input_parent = i_parent;
				parentDirectory = Install.inputPathDrop(i_parent);
				// The "&" prefix makes the first character of the trimmed action text the button
				// mnemonic; for example " Open " becomes "&Open".
				action = "&" + i_action.trim();
				createContents(shell,display);
			}
		}

		OpenJob openJob = new OpenJob();

		super.open( openJob);

		String rval = null;
		// The result is read only after super.open returns. Without a registered dialog shell the
		// method returns null.
		if (getDialogShell() != null) {
			rval = getParentDirectory();
		}
		Guilog.out_println(prefixStr+"EXIT");
		return rval;

	}
	
	private void createContents(final Shell shell,Display display) {
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		DialogArea container = new DialogArea(shell,SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		form.spacing = 0;
		container.setLayout(form);
		
		Group group = new Group(container,SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
	    FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		Label parentLabel = new Label(group,SWT.NONE);
		parentLabel.setText("&Work Folder:");
		parentLabel.setVisible(true);
		parentLabel.setEnabled(true);

		
		final Combo parentCombo = new Combo(group,SWT.DROP_DOWN);
		parentCombo.setVisible(true);
		parentCombo.setEnabled(true);
		
		final Button browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("  Browse...   ");
		browseButton.setEnabled(true);
		
		Composite bottomComp = new Composite(container,SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		final Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(action);
		actionButton.setEnabled(true);
		actionButton.setVisible(true);
		shell.setDefaultButton(actionButton);

		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);

		//set form datas;
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0, 10);
		groupData.right = new FormAttachment(100, -10);
		groupData.top = new FormAttachment(0, 10);
		group.setLayoutData(groupData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom= new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData parentLabelData = new FormData();
		parentLabelData.left = new FormAttachment(0, 0);
		// The label is centred vertically on the browse button. The combo's top is aligned with
		// that button, and the combo stretches between the label and the button.
		parentLabelData.top = new FormAttachment(browseButton, 0, SWT.CENTER);
		parentLabel.setLayoutData(parentLabelData);
		
		FormData parentComboData = new FormData();
		parentComboData.left = new FormAttachment(parentLabel, 0);
		parentComboData.right = new FormAttachment(browseButton, 0);
		parentComboData.top = new FormAttachment(browseButton, 0, SWT.TOP);
		parentCombo.setLayoutData(parentComboData);
		
		FormData browseButtonData = new FormData();
		browseButtonData.right = new FormAttachment(100, 0);
		browseButtonData.top = new FormAttachment(0, 0);
		browseButton.setLayoutData(browseButtonData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.top = new FormAttachment(0, 0);
		cancelButton.setLayoutData(cancelButtonData);
		
		FormData actionButtonData = new FormData();
		// The action button sits directly to the left of Cancel; both are anchored to the right
		// edge of the bottom strip.
		actionButtonData.right = new FormAttachment(cancelButton, 0);
		actionButtonData.top = new FormAttachment(0, 0);
		actionButton.setLayoutData(actionButtonData);

		// Thirty wide characters are placed in the combo only while the preferred size is
		// measured, so the dialog has room for a long path; the text is cleared afterwards.
		parentCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		parentCombo.setText("");		
		
		historyManager = new HistoryFileManager();
		File openMultiDirHistory = new File(multiDirHistory);

		// The fixed entries are written to the history file before it is loaded, so they can
		// appear among the items read back.
		addFixedHistoryItems(shell,openMultiDirHistory);
		boolean fix_separator = true;
		String[] historyArray =
		historyManager.loadFileStringArray(shell, multiDirHistory, true,fix_separator);
		int size = historyArray.length;
		parentCombo.setItems(historyArray);
		// The initial directory is shown only when the history has at least one entry; otherwise
		// the combo stays blank.
		if (size > 0) {
			parentCombo.setText(parentDirectory);
		}
		
		original_parentDirectory = parentCombo.getText();
		// The tooltip keeps this initial text and is not updated when the selection changes.
		parentCombo.setToolTipText(parentCombo.getText());

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Browsing starts in Install.projectFolder. Dismissing the browser returns null
				// and leaves the combo unchanged; a choice is inserted at index 0 even if it is
				// already listed.
				DirectoryDialog dirdlg = new DirectoryDialog(shell,SWT.OPEN);
				dirdlg.setFilterPath(Install.projectFolder);
				String directory = dirdlg.open();
				if (directory != null) {
					parentCombo.add(directory, 0);
					parentCombo.setText(directory);
				}
			}
		});

		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The text is read here on the UI thread, because the job may later run from the
				// job loop instead.
				final String parentComboStr = parentCombo.getText();
				// The disable job is reset and run before the work starts, so the dialog is
				// disabled while the path is checked and opened.
				getDisableJob().reset();
				getDisableJob().run();
				
				class ActionJob implements Runnable {
                   public void run(){
                	   try{
                		   doit();
                	   }finally{
            				// This runs in finally, so it also fires after an early return from a
            				// failed check. The enable job is run through syncExec on
            				// MainGui.display, and only if the disable job reports that it took
            				// effect.
            				if( getDisableJob().getDisabled() ){
            					getEnableJob().reset();
            					MainGui.display.syncExec(getEnableJob());
            				}                	   
                	   }
                   }
                   public void doit() {
				String file = null;
				File openMultiDirHistory = new File(multiDirHistory);	
				
				Guilog.out_println("<>");
				Guilog.out_println("OpenMultiDirsDialog - multiDirHistoryfile=" + openMultiDirHistory);
				String path = parentComboStr;
							
				path = Install.removePercentHome(path);
				File verify = new File(path);
				if( !verify.exists() ){
					TroubleWidget.open(getDialogShell(),"Selected directory does not exist, try again.");
					return;
				}
				
				if( !verify.isDirectory() ){
					TroubleWidget.open(getDialogShell(),"Selection must be a directory.");
					return;
				}
				
				// The last name component is rejected when it ends in "archive", unless it starts
				// with "." or "~" or equals Install.remoteName ignoring case. For example,
				// "myarchive" is refused and ".archive" is accepted.
				String temp = Install.inputfileName(path);
				if( temp.endsWith("archive") && !temp.startsWith(".") && 
						!temp.startsWith("~") && !temp.equalsIgnoreCase(Install.remoteName)){
					TroubleWidget.open(getDialogShell(),"Selected directory not allowed, try again.");
					return;
				}

				// The result is set only after every check has passed; a failed check leaves the
				// earlier value in place.
				parentDirectory = path;

								
				addFixedHistoryItems(shell,openMultiDirHistory);
				path = Install.setToPercentHome(path);
				// The fixed entries are re-seeded first, then the chosen path is recorded, using
				// the same -1 and true arguments as the fixed entries.
				historyManager.updateHistory(shell, openMultiDirHistory,path, -1, true);
				// Only a false result closes the dialog here. The dispose is posted through
				// syncExec on the dialog's display, because doit may not be running on the UI
				// thread.
				boolean result = Install.mainGui.openMultiDirIntoTree(getDialogShell(), parentDirectory);
				if( result == false ){
						getDialogShell().getDisplay().syncExec(new Runnable(){
							public void run(){
								 shell.dispose();
							}
						} );
					  
				} 
			}
		};

		ActionJob theJob = new ActionJob();
        // When there is no current display, the job is queued on the job loop; otherwise it runs
        // immediately in this handler.
        if (getCurrentDisplay() == null){
        	getJobLoop().addJob(theJob);
			
		} else {
			theJob.run();
			
		}
      }
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The result is cleared before disposing the shell, so open then returns null.
				cancelSelected();
				shell.dispose();
			}
		});


	   shell.pack(true);
	}
	
	private void addFixedHistoryItems(Shell shell, File openMultiDirHistory){
		// Three entries end up recorded, each in %HOME form: the getJesFolderBase() folder, the
		// remote folder under projectFolder, and projectFolder itself.
		String path = 	Install.setToPercentHome(Install.projectFolder);
		path = 	Install.setToPercentHome(Install.getJesFolderBase());
		historyManager.updateHistory(shell, openMultiDirHistory,path, -1, true);
		path = 	Install.setToPercentHome(Install.projectFolder
				+File.separator+Install.remoteName);
		historyManager.updateHistory(shell, openMultiDirHistory,path, -1, true);
		path = 	Install.setToPercentHome(Install.projectFolder);
		historyManager.updateHistory(shell, openMultiDirHistory,path, -1, true);
	}
	
	private String dropQuotes(String i_string) {
		if (i_string == null) {
			return "";
		}
		// Exactly one surrounding pair is removed, and only when both ends match; for example 'a
		// b' becomes a b, while a lone ' stays unchanged. A null input gives "".
		if (i_string.length() >= 2 && i_string.charAt(0) == quote
				&& i_string.charAt(i_string.length() - 1) == quote) {
			i_string = i_string.substring(1, i_string.length() - 1);
		}
		return i_string;
	}
	
	public void cancelSelected() {
		parentDirectory = null;
	}


}
