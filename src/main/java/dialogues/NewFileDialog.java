package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

/** Class that manages the display of dialogue to enter a new file name.
 */
public class NewFileDialog extends DialogForThread {
	/**
	 * The chosen file
	 */
	private File result;
	private boolean create, replace;
	private Boolean renameOn;
	private boolean cancel;

	private boolean replaceFile = false;
	private boolean replaceForce = false;
	private boolean callerReplaceForce = false;

	private String message;
	private String aux_message;
	private File newFile;
	private String originalFile;
	private String originalModified;
	private boolean original_changed;
	private boolean isDuplicate = false;
	private String newFileDir = null;
	private boolean isRemoteLib = false;
	private boolean isCreatingNew = false;
	private ConnectDialogFTP ftpDialog;

	/**Set the message that will be shown
	 * 
	 * @param msg - the message
	 */
	public void setMessage(String msg) {
		message = msg;
	}

	/**Return the message that is shown to the user
	 * 
	 * @return the message string
	 */
	public String getMessage() {
		return message;
	}


	/**Create shell for a dialogue containing a new file name
	 * 
	 * @param parent - the parent shell
	 * @param style - the style to use
	 */
	public NewFileDialog(Shell parent, int style) {
		super(parent, style);
		result = null;
		this.setText("Paste File"); // the default if not set later
	}
	/**
	 * Create shell for a dialogue containing a new file name
	 * <p>
	 * @param parent - Shell which will be the parent of the
	 * new instance.
	 * @param style - the style for dialog
	 * @param i_title - the title for dialog
	 */
	public NewFileDialog(Shell parent, int style, String i_title) {
		super(parent, style);
		result = null;
		this.setText(i_title);
	}
	/**
	 * Create shell for a dialogue containing a new file name
	 * <p>
	 * @param parent - Shell which will be the parent of the
	 * new instance.
	 */
	public NewFileDialog(Shell parent) {
		this(parent, SWT.DIALOG_TRIM 
				| SWT.APPLICATION_MODAL);
		this.setText("Paste File");
	}

	/** Return the new file name
	 * 
	 * @return a File object
	 */
	public File getResult() {
		return result;
	}
	/**
	 * 
	 * @return true if user created the new file
	 */
	public boolean getCreate() {
		return create;
	}
	/**
	 * 
	 * @return true if user replaced an existing file with a new name
	 */
	public boolean getReplace() {
		return replace;
	}
	/**
	 * 
	 * @return true if user canceled.
	 */
	public boolean getCancel() {
		return cancel;
	}
	/**
	 * 
	 * @return true if user chose to replace the existing file
	 */
	public boolean getReplaceFile() {
		return replaceFile;
	}

	/**
	 * True when the caller forced replacement or when the user changed only the case of the name.
	 */
	public boolean getReplaceForce() {
		return replaceForce;
	}

	/** Create the dialog and open it. Return name of chosen file
	 *  or Return null if canceled.
	 * 
	 * @param i_replace - if true then replace the file. 
	 * @param i_renameOn - if true then rename the file. 
	 * @return a File object referencing the file with the new location 
	 */
	public File open(String i_newFileDir, String i_file, boolean i_replace, boolean i_renameOn) {
		// The dialog object can be reused, so flags from a previous call are cleared before
		// opening.
		isDuplicate = false;
		replaceForce = false;
		return commonOpen(i_newFileDir, i_file, i_replace, i_renameOn);
	}
	/** Create the dialog and open it. Return name of chosen file
	 *  or Return null if canceled.
	 * 
	 * @param i_replace - if true then replace the file. 
	 * @param i_renameOn - if true then rename the file.
	 * @param i_duplicate - if true then error if new name and old name are the same. 
	 * @return a File object referencing the file with the new location 
	 */
	public File open(String i_newFileDir, String i_file, boolean i_replace, boolean i_renameOn, boolean i_duplicate) {
		isDuplicate = i_duplicate;
		replaceForce = false;
		return commonOpen(i_newFileDir, i_file, i_replace, i_renameOn);
	}
	/** Create the dialog and open it. Return name of chosen file
	 *  or Return null if canceled.
	 * 
	 * @param i_replace - if true then replace the file. 
	 * @param i_renameOn - if true then rename the file.
	 * @param i_duplicate - if true then error if new name and old name are 
	 *                    the same.
	 * @param replaceForce - if true then force the file to be replaced when it exists.
	 * @return a File object referencing the file with the new location 
	 */
	public File openX(String i_newFileDir, String i_file, boolean i_replace, boolean i_renameOn, 
			boolean i_duplicate, boolean replaceForce) {
		isDuplicate = i_duplicate;
		this.replaceForce = replaceForce;
		return commonOpen(i_newFileDir, i_file, i_replace, i_renameOn);
	}
	/** Create the dialog and open it. Return name of chosen file
	 *  or Return null if canceled.
	 * 
	 * @param i_replace - if true then replace the file. 
	 * @param i_renameOn - if true then rename the file.
	 * @param i_duplicate - if true then error if new name and old name are the same. 
	 * @param i_creatingNew - if true then caller requests a new file to be created. 
	 * @return a File object referencing the file with the new location 
	 */
	public File open(String i_newFileDir, String i_file, boolean i_replace, boolean i_renameOn, 
			boolean i_duplicate, boolean i_creatingNew) {
		// isCreatingNew is set only here. The other overloads keep whatever value an earlier call
		// left.
		isDuplicate = i_duplicate;
		isCreatingNew = i_creatingNew;
		return commonOpen(i_newFileDir, i_file, i_replace, i_renameOn);
	}
	/** Replace the given file with the new file name. Open a dialog to
	 * get the new file name. Return name of chosen file or Return null if
	 * canceled.
	 * @param i_file - an existing file to be replaced
	 * @param i_replace - if true then replace the file
	 * @param i_renameOn - if true then rename the file
	 * 
	 * @return a File object referencing the file with the new location 
	 */
	public File commonOpen(String i_newFileDir, String i_file, boolean i_replace, boolean i_renameOn) {
		Guilog.out_println("NewFileDialog::commonOpen:: ENTER");
		// All per-open state is reset here because the same instance may be opened several times.
		aux_message = i_file;
		newFile = new File(i_file);	
		originalFile = newFile.toString();
		originalModified = originalFile;
		create = false;
		replace = i_replace;
		renameOn = i_renameOn;
		cancel = false;
		original_changed = false;
		replaceFile = false;
		callerReplaceForce = replaceForce;
		isRemoteLib = false;
		newFileDir = i_newFileDir;
		if (i_newFileDir != null) {
			String tempdir = Install.inputPathDrop(i_newFileDir);
			isRemoteLib = tempdir.endsWith(Install.remoteName);
		}
		// The widgets are built inside this job, which is handed to super.open. Result fields are
		// read only after that call returns.
		class OpenJob implements Runnable {
			public void run() {
				// If the parent is already gone, no shell is created, getDialogShell() stays null
				// and commonOpen returns null.
				if (getParent().isDisposed()) {
					Guilog.out_println("NewFileDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
				}
				Shell parent = getParent();
				Display   display = parent.getDisplay();
				Shell shell = new Shell(parent, SWT.DIALOG_TRIM 
						|SWT.APPLICATION_MODAL);
				setDialogShell(shell);
				// add the logo to the shell
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// The image is released together with the shell, so nothing has to free it after
				// the dialog closes.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				createContents(shell, display);
			}  
		}  

		OpenJob openJob = new OpenJob();
		super.open(openJob);
		File rval = null;
		// With no dialog shell, result was never set by this open and is not returned.
		if(this.getDialogShell() != null) {
			rval = this.getResult();
		}
		Guilog.out_println("NewFileDialog::commonOpen:: EXIT");
		return rval;
	}

	/** Create the contents in the window.
	 * 
	 * @param shell - the shell for the dialog
	 * @param display - the associated display object
	 */
	private void createContents(final Shell shell, final Display display) {

		// set the layout for the shell
		FormLayout form = new FormLayout();
		form.marginHeight = 0;
		form.marginWidth = 0;
		shell.setLayout(form);

		// create the main dialog panel
		Composite container = new Composite(shell, SWT.NONE );
		FormLayout form1 = new FormLayout();
		form1.marginWidth = 0;
		form1.marginHeight = 0;
		form1.spacing = 0;
		container.setLayout(form1);

		Composite group = new Composite(container, SWT.BORDER);
		FormLayout groupFormLayout = new FormLayout();
		group.setLayout(groupFormLayout);
		groupFormLayout.marginHeight = 10;
		groupFormLayout.marginWidth = 10;
		groupFormLayout.spacing = 5;

		// lower section holding the create, replace and quit buttons
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth  = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		// the label text depends upon whether
		//   we are creating a new name for the file
		//   or the user wants to know that it exists ...
		//
		final Label userDir = new Label(group, SWT.NONE);
		// In replace mode the label asks about replacing. Otherwise it asks for a new name, and
		// the duplicate wording is used only when not forcing.
		if (!replace) {
			if (isDuplicate && !replaceForce) {
				userDir.setText("File " + aux_message + " exists, enter a new file name: ");
			}
			else {
				userDir.setText("Enter a new file name: ");
			}
			userDir.setVisible(true);
			userDir.setEnabled(true);
			display.beep();
		}
		else {
			userDir.setText("File " + aux_message + " exists. Would you like to replace it?");
			userDir.setVisible(true);
			userDir.setEnabled(true);
			display.beep();
		}

		// list of user's choices
		final Combo comboBox = new Combo(group, SWT.SINGLE);
		comboBox.setVisible(true);
		comboBox.setEnabled(true);
		
		// Paste file display original (recent copy-ed name)
		if (!replace && !renameOn) {
			// default copy file name is CopyOf ...
			comboBox.setText("CopyOf" + aux_message );
		}
		else {
			comboBox.setText(aux_message);
		}
		// The array length must equal the number of entries below, which is 25. Adding an entry
		// without enlarging the array throws ArrayIndexOutOfBoundsException.
		String[] extensions = new String[25];
		int ii = 0;
		// "?" is not an extension. Selecting it restores the original name. "*." drops the
		// extension.
		extensions[ii++] = "?";
		extensions[ii++] = ("*." );
		extensions[ii++] = ("*.bal" );
		extensions[ii++] = ("*.bat" );
		extensions[ii++] = ("*.bin" );
		extensions[ii++] = ("*.ccl" );
		extensions[ii++] = ("*.mac" );
		extensions[ii++] = ("*.cob" );
		extensions[ii++] = ("*.cpy" );
		extensions[ii++] = ("*.csv" );
		extensions[ii++] = ("*.dcl" );
		extensions[ii++] = ("*.ezc" );
		extensions[ii++] = ("*.ezt" );
		extensions[ii++] = ("*.ezx" );
		extensions[ii++] = ("*.htm" );
		extensions[ii++] = ("*.html" );
		extensions[ii++] = ("*.xml" );
		extensions[ii++] = ("*.jcl" );
		extensions[ii++] = ("*.lst" );
		extensions[ii++] = ("*.rmu" );
		extensions[ii++] = ("*.rmd" );
		extensions[ii++] = ("*.drl" );
		extensions[ii++] = ("*.txt" );
		extensions[ii++] = ("*.java" );
		extensions[ii++] = ("*.json" );
		comboBox.setItems(extensions);
		comboBox.setVisibleItemCount(extensions.length);
		comboBox.setToolTipText(comboBox.getText());

		final Button createButton = new Button(bottomComp, SWT.PUSH);
		createButton.setText("    &Create    ");
		createButton.setEnabled(true);
		createButton.setVisible(true);
		shell.setDefaultButton(createButton);

		final Button replaceButton = new Button(bottomComp, SWT.PUSH);
		replaceButton.setText("   &Replace    ");
		// Replace is enabled only in replace mode, and Create is disabled in that mode further
		// down, so each mode offers exactly one action button.
		replaceButton.setEnabled(replace);
		replaceButton.setVisible(true);

		final Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Quit   ");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);

		// organize the panels
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0,10);
		groupData.right = new FormAttachment(100,-10);
		groupData.top = new FormAttachment(0,10);
		
		group.setLayoutData(groupData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.top = new FormAttachment(group,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);

		bottomComp.setLayoutData(bottomCompData);

		FormData userDirData = new FormData();
		userDirData.left = new FormAttachment(0,0);
		userDirData.top = new FormAttachment(0, 0); 
		userDirData.right = new FormAttachment(100,0);

		userDir.setLayoutData(userDirData);

		FormData comboData = new FormData();
		comboData.left = new FormAttachment(0,0);
		comboData.right = new FormAttachment(100,0);
		comboData.top = new FormAttachment(userDir,15);

		comboBox.setLayoutData(comboData);

		FormData cancelButtonData = new FormData();
		cancelButtonData.bottom = new FormAttachment(100,0);
		cancelButtonData.right = new FormAttachment(100,0);

		cancelButton.setLayoutData(cancelButtonData);

		FormData replaceButtonData = new FormData();
		replaceButtonData.right = new FormAttachment(cancelButton,0);
		replaceButtonData.bottom = new FormAttachment(100,0);

		replaceButton.setLayoutData(replaceButtonData);

		FormData createButtonData = new FormData();
		createButtonData.right = new FormAttachment(replaceButton,0);
		createButtonData.bottom = new FormAttachment(100,0);

		createButton.setLayoutData(createButtonData);

		if (replace) {
			createButton.setEnabled(false);
			createButton.setVisible(true);
		}

		// set the "width" for the combo box
		comboBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		
		if (!replace && !renameOn) {
			// default copy file name is CopyOf ...
			comboBox.setText("CopyOf" + aux_message );
		}
		else {
			comboBox.setText(aux_message);
			// In replace mode the name is fixed unless a rename was requested.
			comboBox.setEnabled(false);
			if (renameOn) {
				comboBox.setEnabled(true);
			}
			
		}
		comboBox.setToolTipText(comboBox.getText());

		createButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println("NewFileDialog::widgetSelected(createButton):: ENTER");
				String file = comboBox.getText();
				file = file.trim();
				// if no name, indicate required and quit
				if (file.length() == 0) {
					TroubleWidget.open(getDialogShell(), "NewFileDialog: File name is required");
					Guilog.out_println("NewFileDialog::widgetSelected(createButton):: EXIT");
					return;
				}
				// if same name, disable create and quit
				if (file.equalsIgnoreCase(originalFile) && !replace) {
					if (file.equals(originalFile) ) {
						createButton.setEnabled(false);
						createButton.setVisible(true);
						display.beep();
						Guilog.out_println("NewFileDialog::widgetSelected(createButton):: file.equals(originalFile); EXIT");
						return;
					}
				}
				//New name differs from the original only in case
				if (file.equalsIgnoreCase(originalFile) &&
						!file.equals(originalFile) ) {
					replaceForce = true;
				}
				//if new name exists, ask for another name and quit
				if (new File(newFileDir + File.separator + file).exists() && !replace && !replaceForce) {
					userDir.setText("File " + file + " exists, enter a new name:");
					display.beep();
					// The label text may have grown longer, so the shell is laid out again and
					// resized to fit it.
					shell.layout(true, true);
					Point newSz = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
					shell.setSize(newSz);
					Guilog.out_println("NewFileDialog::widgetSelected(createButton):: file.exists(); EXIT");
					return;
				}
				createButton.setEnabled(true);
				boolean valid_name = validateNewFileName(shell, file.toString());
				if (!valid_name) {
					Guilog.out_println("NewFileDialog::widgetSelected(createButton):: valid_name == false; EXIT");
					return;
				}
				// result holds only the entered name, not joined with newFileDir. Callers must
				// resolve it against the directory themselves.
				result = new File(file);
				create = true;
				shell.dispose();
			}
		});

		replaceButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String file = comboBox.getText();
				file = file.trim();
				if (file.length() == 0) {
					TroubleWidget.open(getDialogShell(), "NewFileDialog: File name is required");
					return;
				}

				// is this a question mark?
				if (file.equals("?")) {
					comboBox.setText(originalFile);
					comboBox.setToolTipText(originalFile);
					return;
				}
				// no changes?
				if (file.equalsIgnoreCase(originalFile) && !replace) {
					createButton.setEnabled(false);
					createButton.setVisible(true);
					display.beep();
					return;
				}
				boolean valid_name = validateNewFileName(shell, file.toString());
				if (!valid_name) {
					return;
				}
				// Both flags are set so callers can tell this choice apart from Create.
				replace = true; 
				replaceFile = true;
				result = new File(file);
				shell.dispose();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				cancelSelected();
				shell.dispose();
			}
		});

		// if the currently displayed item is selected 
		comboBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String temp = comboBox.getText();
				if (temp.equals("?")) {
					comboBox.setText(originalFile); 
					// the original string as read
					comboBox.setToolTipText(originalFile);
					return;
				}
				// Picking a wildcard entry rewrites the box to the current base name plus the
				// chosen extension.
				temp = fixWildType(temp);
				comboBox.setText(temp);
				comboBox.setToolTipText(temp);
				comboBox.setEnabled(true);
				createButton.setEnabled(true);
			}
		});
		comboBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				// Outside replace mode every edit is recorded in originalModified, so a later
				// extension choice applies to the typed name.
				if (!replace) {
					createButton.setEnabled(true);
					// only disable the button if no change
					if (comboBox.getText().equalsIgnoreCase(originalFile)) {
						if (comboBox.getText().equals(originalFile) ) {
							createButton.setEnabled(false);
							createButton.setVisible(true);
						}
						else {
							if (!replace) {
								originalModified = comboBox.getText();
								original_changed = true;
								replaceForce = true;
							}
						}
					} 
					else {
						originalModified = comboBox.getText();
						original_changed = true;
						replaceForce = callerReplaceForce;
					}
				}
				// replace button depends on filenames being equal
				else {
					replaceButton.setEnabled(true);
					if (!comboBox.getText().equalsIgnoreCase(originalFile)) {
						replaceButton.setEnabled(false);
						replaceButton.setVisible(true);
					}
				}
			}
		});

		// Packing must come last, after every text is set, so the shell size fits the final
		// contents.
		shell.pack(true);
	}

	/**
	 * Returns the base of originalModified plus an extension derived from the chosen entry. A
	 * string shorter than two characters is appended unchanged.
	 */
	public String fixWildType(String file) {
		String temp = file;
		if (file.length() >= 2) {
			// a "*.ext" entry keeps only the extension part
			temp = file.substring(0,2);
			if (temp.equals("*.")) {
				temp = file.substring(1, file.length());
				if (temp.equals(".")) {
					temp = "";
				}
			}
		}
		// Only the "*.ext" choice matters here, and it is always applied to originalModified, the
		// last name typed, never to the combo text. If originalModified is "PROG.cob", "*.jcl"
		// gives ".jcl", which is appended to Install.inputfileDropExt("PROG.cob"). "*." gives "",
		// so nothing is appended.
		file = Install.inputfileDropExt(originalModified) + temp; // always works on original file
		return file;
	}

	// Checking the new file name.
	//
	// A local file name can not exceed 64 characters; on a remote
	// library the name without extension is limited to 8 characters
	// and must be unique.
	//
	public boolean validateNewFileName(Shell shell, String newFile) {
		ValFileName valFile = new ValFileName();
		boolean valid_name = false;
		// Local names are checked against the 64 character limit only.
		if (!isRemoteLib) {
			valid_name = valFile.validateName(shell, newFile, 64);
		}
		else {
			// an existing file is accepted as is
			if (new File(newFileDir + File.separator + newFile).exists()) {
				// On a remote library, a name that already exists in newFileDir skips both the 8
				// character limit and the uniqueness check.
				return true;
			}
			// the name without extension is limited to 8 characters
			valid_name = valFile.validateName(shell, Install.inputfileDropExt(newFile), 8);
			String tempNew = Install.inputfileDropExt(newFile);
			if (valid_name) {
				//check for a name conflict in the current PDS library
				String[] fileList = (new File(newFileDir)).list();
				int count = 0;
				String conflict = "";
				for (int j = 0; j < fileList.length; j++) {
					String tempOld = Install.inputfileDropExt(fileList[j]);
					// Base names are compared case-insensitively, so "PROG.cob" and "prog.jcl"
					// count as the same name.
					if (tempOld.equalsIgnoreCase(tempNew)) {
						count += 1;
						conflict = fileList[j];
					}
				}
				String tempMsg = "NewFileDialog:\n\n" +
						" The file name '" + newFile + "' conflicts with the existing file '" + 
						conflict + "'." +
						"\n\nThis would create a duplicate name on remote PDS." +
						"\n\nThe file name (excluding file extension) must be unique.";
				// if "Create" button is enabled could conflict with itself
				if (isCreatingNew && renameOn) {
					// A new file that has not been written yet is counted as one extra entry.
					// Under renameOn, one real match then makes count 2 and the name is rejected.
					count +=1;
				}
				// A rename tolerates exactly one match, the file being renamed itself. Without
				// renameOn, any match at all is a conflict.
				if (renameOn) {
					if (count <= 1) {
						valid_name=true;
					}
					else if (count > 1) {
						TroubleWidget.open(getDialogShell(), tempMsg);
						valid_name = false;
					}
				}
				if (!renameOn && count != 0) {
					TroubleWidget.open(getDialogShell(), tempMsg);
					valid_name = false;
				}
			}
		}

		return valid_name;
	}

	@Override
	public void cancelSelected() {
		// Clearing result makes getResult() return null after Quit.
		cancel = true;
		result = null;
	}
}
