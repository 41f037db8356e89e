/*
 * A modal SWT dialog that collects a directory, a "Select File(s)" wildcard pattern and a "Rename
 * To" pattern. open wraps shell creation in a Runnable, OpenJob, and passes it to the inherited
 * open; OpenJob first sets the fields that createContents reads (sel_dir, historyManager,
 * file_name1, action), then builds the widgets. The listeners on the UI thread write dirName,
 * file_name1, file_name2, comboFile1 and comboFile2. After the inherited open returns, open reads
 * dirName back as its result. Cancel nulls dirName, and a successful action validates the inputs,
 * records the directory in the history file and disposes the shell.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.GetDropDownExtensions;
import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class LocalRenameWildCardDialog  extends DialogForThread {
    private String dirName;
    private String file_name1;
    /**
     * Text of the Select File(s) combo without its extension, kept up to date by the key listener
     * so that a drop-down pick can append a new extension to a typed name.
     */
    private String comboFile1;
    private String file_name2; 
    /**
     * Same role as comboFile1, for the Rename To combo.
     */
    private String comboFile2;
    private String message;
    /**
     * Label for the action button, stored with a leading "&" so its first letter becomes the SWT
     * mnemonic.
     */
    private String action;
    
    private HistoryFileManager historyManager;

    /**
     * When false, the directory combo and its Browse button are disabled or hidden, so the preset
     * or remembered directory is used as it stands.
     */
    private boolean sel_dir;
 
    /**
     * Path of the history file that holds previously used directories; it is read to fill the
     * directory combo and updated on a successful action.
     */
    final String localHistory = 
            Install.historyDir.toString() + 
            File.separator +
            Install.localDirHistory;
    
 
    
    /**
     * A file_name2 of "?" leaves the Rename To pattern for the user to enter; dirName stays null
     * until a directory comes from history or the user.
     */
    public LocalRenameWildCardDialog(Shell parent, int style, String title) {
	super(parent, style);
	dirName = null;
	setText(title);
	sel_dir = false;
	file_name2 = "?";
    }
    
    
    public LocalRenameWildCardDialog(Shell parent, int style, String title, String i_dirName) {
	super(parent, style);
	dirName = i_dirName;
	sel_dir = false;
	file_name2 = "?";
	setText(title);
    }
    
    /**
     * A file_name2 other than "?" fixes the Rename To field: createContents then disables that
     * combo and its Browse button.
     */
    public LocalRenameWildCardDialog(Shell parent, int style, String title, String i_dirName, String i_file_name2) {
	super(parent, style);
	dirName = i_dirName;
	sel_dir = false;
	file_name2 = i_file_name2;
	setText(title);
    } 

    
    public void setMessage(String message) {
	this.message = message;
    }
    
    public String getMessage() {
	return message;
    }

    public String getDirName()       { return dirName; }
    
    public void   setDirName(String dir)  { dirName = dir; }
    
    public String getFileName1()     { return file_name1; }
    
    public void   setFileName1(String file)  { file_name1 = file; }

    public String getFileName2()     { return file_name2; }
    
    public void   setFileName2(String file)  { file_name2 = file; }
    

    /**
     * Returns the directory the user accepted, or null after Cancel, because cancelSelected clears
     * dirName. A file argument of "?" lets the user choose the Select File(s) pattern; any other
     * value is shown disabled. i_action becomes the action button label, and i_sel_dir decides
     * whether the directory can be changed.
     */
    public String open(final String i_file, final String i_action, final boolean i_sel_dir) { //  Background Thread Section
	String prefixStr =  "LocalRenameWildCardDialog::open ";
	Guilog.out_println(prefixStr + "ENTER");
	class OpenJob implements Runnable {
	    public void run() {
		// If the parent shell is already gone, no dialog shell is built and only a log line is
		// written.
		if (getParent().isDisposed()) {
		    Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
		} else {
        	    sel_dir = i_sel_dir;
        	    historyManager = new HistoryFileManager();
        	    Shell parent = getParent();
        	    Display display = parent.getDisplay();
        	    Shell shell = new Shell(parent, 
        		    SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL); 
        	    setDialogShell(shell);
        	    ImageResource image = new ImageResource(display,
        		    Install.imagesDir.getPath() +
        		    File.separator +
        		    "logo_mini_icon_64.bmp");
        	    shell.setImage(image.getResource());
        	    // Disposes the icon resource together with the shell, since SWT images hold native
        	    // resources that garbage collection does not free.
        	    shell.addDisposeListener(new ImageDisposeListener(image));
        	    shell.setText(getText());
        	    file_name1 = i_file;
        	    action     = i_action;
        	    // For example, "Rename " becomes " &Rename ", giving the button an Alt+R mnemonic
        	    // with one space of padding on each side.
        	    action = " &" + action.trim() + " ";
        	    
        	    // Runs after the assignments above, because createContents reads file_name1,
        	    // action, sel_dir and historyManager.
        	    createContents(shell, display);
    		    Guilog.out_println("Entered LocalRenameWildCardDialog.java");
		}
	    }
	}
	OpenJob openJob = new OpenJob();
	super.open(openJob);
	String rval = null;
	// The returned dirName has been trimmed by the action listener, or nulled by cancelSelected if
	// the user cancelled.
	if (getDialogShell() != null){
	    rval = getDirName();
	}
	Guilog.out_println(prefixStr + "EXIT");
	return rval;
    }
    // UI Thread Section
    private void createContents(final Shell shell, Display display) {  
	FillLayout shellLayout = new FillLayout();
	shell.setLayout(shellLayout);
	
	final DialogArea container = new DialogArea(shell, SWT.NONE);
	final FormLayout form = new FormLayout();
	form.marginWidth = 0;
	form.marginHeight = 0;
	form.spacing = 0;
	container.setLayout(form);
	
	final Group group = new Group(container, SWT.NONE);
	group.setVisible(true);
	group.setEnabled(true);
	final FormLayout groupFormLayout = new FormLayout();
	groupFormLayout.marginWidth = 10;
	// mH keeps the group's margin height of 10 so that bottomComp's layout below uses the same
	// vertical margin.
	int mH = groupFormLayout.marginHeight = 10;
	groupFormLayout.spacing = 5;
	group.setLayout(groupFormLayout);
	
	// Label DIR
	final Label DIRLabel = new Label(group, SWT.NONE);
	DIRLabel.setText ("Directory Name:  ");
	DIRLabel.setVisible(true);
	DIRLabel.setEnabled(true);
	
	// Combo DIR
	final Combo dirCombo = new Combo(group, SWT.DROP_DOWN);
	dirCombo.setVisible(true);
	dirCombo.setEnabled(true);

	// Browse...   Button DIR
	final Button dirBrowseButton = new Button(group, SWT.PUSH);
	dirBrowseButton.setText("  Browse...   ");
	dirBrowseButton.setEnabled(true);
	// The Browse button is created in every case so the directory combo can attach to it, but it
	// is shown only when the directory may be chosen.
	dirBrowseButton.setVisible(sel_dir);
	dirBrowseButton.setToolTipText("Lets you select the 'Rename From' Directory");
	// -----------------------
	
	final Label filename1Label = new Label(group, SWT.NONE); //  # File1
	filename1Label.setText("Select File(s): ");
	filename1Label.setVisible(true);
	filename1Label.setEnabled(true);
	
	final Combo filename1Combo = new Combo(group, 
		SWT.BORDER | SWT.DROP_DOWN); 
	// Limits typed input to 32 characters.
	filename1Combo.setTextLimit(32);
	filename1Combo.setVisible(true);
	filename1Combo.setEnabled(false);
	// "?" means the caller left the file pattern open: the combo becomes editable and starts at
	// "*.*". Any other value leaves it disabled.
	if (file_name1.equals("?")) {
	    filename1Combo.setEnabled(true);
	    filename1Combo.setText("*.*");
	} else {
	    filename1Combo.setEnabled(false);
	}
	String[] extensions1 = GetDropDownExtensions.array1();
	filename1Combo.setItems(extensions1);
	filename1Combo.setVisibleItemCount(extensions1.length);
	
	final Button localFile1BrowseButton = new Button(group, SWT.PUSH);
	localFile1BrowseButton.setText("  Browse...   ");
	localFile1BrowseButton.setEnabled(false);
	if (file_name1.equals("?")) {
	    localFile1BrowseButton.setEnabled(true);
	    file_name1 = "*.*";
	}
	localFile1BrowseButton.setVisible(true);
	localFile1BrowseButton.setToolTipText("Enter a Wild Card string for file selection");
	// -----------------------

	//--- FILE 2
	final Label filename2Label = new Label(group, SWT.NONE);
	filename2Label.setText("Rename To: ");
	filename2Label.setVisible(true);
	filename2Label.setEnabled(true);
	
	final Combo filename2Combo = 
	    new Combo(group, SWT.BORDER | SWT.DROP_DOWN);
	filename2Combo.setTextLimit(32);
	filename2Combo.setVisible(true);
	filename2Combo.setEnabled(false);
	String[] extensions2 = GetDropDownExtensions.array2();
	filename2Combo.setItems(extensions2);
	filename2Combo.setVisibleItemCount(extensions2.length);
	// "?" enables free entry starting empty, and the value "&repair" is shown read-only. Other
	// preset values leave the combo disabled and its text unset here.
	if (file_name2.equals("?")) {
	    filename2Combo.setEnabled(true);
	    filename2Combo.setText("");
	} else {
	    filename2Combo.setEnabled(false);
	    if (file_name2.equals("&repair")) {
		filename2Combo.setVisible(true);
		filename2Combo.setText(file_name2);
	    }
	}
	final Button localFile2BrowseButton = new Button(group, SWT.PUSH);
	localFile2BrowseButton.setText("  Browse...   ");
	localFile2BrowseButton.setEnabled(false);
	if (file_name2.equals("?")) {
	    localFile2BrowseButton.setEnabled(true);
	    file_name2 = "*.*";
	}
	localFile2BrowseButton.setVisible(true);
	localFile2BrowseButton.setToolTipText("Enter a Wild Card string for file selection");
	
	
	final Composite bottomComp = new Composite(container, SWT.NONE);
	final FormLayout bottomCompLayout = new FormLayout();
	bottomCompLayout.marginWidth = 10;
	bottomCompLayout.marginHeight = mH;
	bottomCompLayout.spacing = 5;
	bottomComp.setLayout(bottomCompLayout);
	
	final Button questionButton = new Button(bottomComp, SWT.FLAT);
	questionButton.setText("");
	questionButton.setVisible(true);
	questionButton.setEnabled(true);
	final Image qimage = new Image(display, 
		Install.imagesDir.getPath() +
		File.separator +
		"HelpIcon.png"); 		
	questionButton.setImage(qimage);
	shell.addDisposeListener(new DisposeListener()  {
	    public void widgetDisposed(DisposeEvent ev) {
		qimage.dispose();
	    }
	});

	final Button actionButton = new Button(bottomComp, SWT.PUSH);	
	actionButton.setText(action);
	actionButton.setEnabled(true);
	actionButton.setVisible(true);
	shell.setDefaultButton(actionButton);

	final Button cancelButton = new Button(bottomComp, SWT.PUSH);
	cancelButton.setText(" &Cancel ");
	cancelButton.setEnabled(true);
	cancelButton.setVisible(true);
	

	//  layoutData Section
	FormData groupData = new FormData(); //  # group layoutData
	// Offsets of 10 and -10 on the 0% and 100% attachments inset the group 10 pixels from both
	// sides and the top of the container.
	groupData.left   = new FormAttachment (0, 10);
	groupData.right  = new FormAttachment (100, -10);
	groupData.top    = new FormAttachment (0, 10);
	group.setLayoutData(groupData);
	
	FormData bottomCompData = new FormData(); //  # bottomComp layoutData
	bottomCompData.left   = new FormAttachment (0, 0);
	// Attaching the top to the group places the button row directly beneath it, and the bottom
	// attachment lets it fill the rest of the height.
	bottomCompData.top    = new FormAttachment (group, 0);
	bottomCompData.right  = new FormAttachment (100, 0);
	bottomCompData.bottom = new FormAttachment (100, 0);
	bottomComp.setLayoutData(bottomCompData);
	
	FormData DIRLabelData = new FormData(); //  # DIRLabel layoutData
	DIRLabelData.left = new FormAttachment (0, 0);
	// SWT.CENTER centres the label vertically on the combo instead of aligning their top edges.
	DIRLabelData.top = new FormAttachment (dirCombo, 0, SWT.CENTER);
	DIRLabel.setLayoutData(DIRLabelData);
	
	FormData dirComboData = new FormData(); //  # dirCombo layoutData
	dirComboData.left = new FormAttachment (DIRLabel, 0); 
	// The combo stretches from the label to the Browse button, which is pinned to the right edge.
	dirComboData.right = new FormAttachment (dirBrowseButton, 0);
	dirComboData.top = new FormAttachment (0, 0);
	dirCombo.setLayoutData(dirComboData);
	
	// dir Browse button
	FormData dirBrowseButtonData = new FormData(); //  # dirBrowseButton layoutData
	dirBrowseButtonData.right = new FormAttachment (100, 0);
	dirBrowseButtonData.top = new FormAttachment (0, 0);
	dirBrowseButton.setLayoutData(dirBrowseButtonData);
	
	FormData filename1LabelData = new FormData(); //  # FilenameLabel layoutData
	filename1LabelData.left = new FormAttachment (0, 0);
	filename1LabelData.top = new FormAttachment (filename1Combo, 0, SWT.CENTER);
	filename1Label.setLayoutData(filename1LabelData);
	
	FormData filename1ComboData = new FormData(); //  # filenameCombo layoutData
	// SWT.LEFT aligns this combo's left edge with dirCombo's, so all three combos share one column
	// even though their labels differ in width.
	filename1ComboData.left = new FormAttachment (dirCombo, 0, SWT.LEFT);
	filename1ComboData.right = new FormAttachment (localFile1BrowseButton, 0);
	// A top attachment to dirCombo with offset 0 places this row below the directory row,
	// separated by the layout spacing of 5.
	filename1ComboData.top = new FormAttachment (dirCombo, 0);
	filename1Combo.setLayoutData(filename1ComboData);
	
	// file1 Browse button
	FormData fileBrowseButtonData = new FormData(); //  # fileBrowseButton layoutData
	fileBrowseButtonData.right = new FormAttachment (100, 0);
	fileBrowseButtonData.top = new FormAttachment (dirCombo, 0);
	localFile1BrowseButton.setLayoutData(fileBrowseButtonData);
	
	FormData filename2LabelData = new FormData(); //  # FilenameLabel layoutData
	filename2LabelData.left = new FormAttachment (0, 0);
	filename2LabelData.top = new FormAttachment (filename2Combo, 0, SWT.CENTER);
	filename2Label.setLayoutData(filename2LabelData);
	
	FormData filename2ComboData = new FormData(); //  # filenameCombo layoutData
	filename2ComboData.left = new FormAttachment (dirCombo, 0, SWT.LEFT);
	filename2ComboData.right = new FormAttachment (localFile2BrowseButton, 0);
	filename2ComboData.top = new FormAttachment (filename1Combo, 0);
	filename2Combo.setLayoutData(filename2ComboData);
	
	// file2 Browse button
	FormData file2BrowseButtonData = new FormData(); //  # fileBrowseButton layoutData
	file2BrowseButtonData.right = new FormAttachment (100, 0);
	file2BrowseButtonData.top = new FormAttachment (filename1Combo, 0);
	localFile2BrowseButton.setLayoutData(file2BrowseButtonData);
	// ---- end FILE 2 ---
	
	FormData cancelButtonData = new FormData(); //  # cancelButton layoutData
	cancelButtonData.right = new FormAttachment (100, 0);
	cancelButtonData.top = new FormAttachment (0, 0);
	cancelButton.setLayoutData(cancelButtonData);
	
	FormData actionButtonData = new FormData(); //  # actionButton layoutData
	// The action button sits immediately to the left of the right-aligned Cancel button.
	actionButtonData.right = new FormAttachment (cancelButton, 0);
	actionButtonData.top = new FormAttachment (0, 0);
	actionButton.setLayoutData(actionButtonData);
	
	FormData questionButtonData = new FormData(); //  # questionButtonData layoutData
	questionButtonData.left = new FormAttachment (dirCombo, 0);
	questionButtonData.bottom = new FormAttachment (100, 0);
	questionButton.setLayoutData(questionButtonData);
	questionButton.setToolTipText("Click on button for help.");
	// size the dialog for wide content, then restore the real values
	dirCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	filename1Combo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	// The size measured with the wide placeholder text is stored as the container's preferred
	// size, so that shell.pack at the end still uses this width once the real, shorter texts are
	// restored.
	container.setPrefSize(cSize);
	dirCombo.setText("");
	filename1Combo.setText(file_name1);

	dirCombo.setEnabled(true);
	comboFile1 = file_name1;
	comboFile2 = file_name2;
        String[] historyArray = historyManager.loadFileStringArray(shell, localHistory, true, true);
        int size = historyArray.length;
        if (size > 0) {
            dirCombo.setItems(historyArray);
            dirCombo.setText(historyArray[0]);
        }
	if (dirName != null) {
	    dirCombo.setText(dirName);
	}
	// The combo shows the setToPercentHome form of the directory, and its tooltip shows the
	// removePercentHome form.
	dirCombo.setText(Install.setToPercentHome(dirCombo.getText()));
	dirCombo.setToolTipText(Install.removePercentHome(dirCombo.getText()));
	dirCombo.setEnabled(sel_dir);
	dirBrowseButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
		// The directory dialog opens at Install.projectFolder, not at the directory currently in
		// the combo.
		dirdlg.setFilterPath(Install.projectFolder);
		String directory = dirdlg.open();

		if (directory != null) {
		    dirCombo.setText(Install.setToPercentHome(directory));
		    dirCombo.setToolTipText(directory);			 
		}		        		
	    }
	});    
	filename1Combo.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		Guilog.out_println("entered filename1Combo selection listener");
		event.doit = true;
		String temp = filename1Combo.getText();
		// Wildcard picks such as "*.*" or "*.java" and the "<dummies>" entry are kept as they are.
		// Any other pick is rebuilt from comboFile1, a dot and whatever Install.getExtension
		// returns for it.
		if (temp.equals("*.*") || 
			temp.equals("<dummies>") || 
			temp.startsWith("*.")) {
		    filename1Combo.setText(temp);
		} else {
		    temp = Install.getExtension(temp);
		    filename1Combo.setText(comboFile1 + '.' + temp);
		}
	    }
	});

	filename1Combo.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
	    }
	    
	    // Runs after each key release, so comboFile1 always holds the current text with its
	    // extension dropped by Install.inputfileDropExt.
	    public void keyReleased(KeyEvent e) {
		comboFile1 = filename1Combo.getText();
		comboFile1 = Install.inputfileDropExt(comboFile1);
	    }	        	        	
	});

	localFile1BrowseButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		FileDialog filedlg = new FileDialog(shell, SWT.OPEN);
	   	filedlg.setFilterPath(Install.removePercentHome(dirCombo.getText()));
		String new_file = filename1Combo.getText();
		// The combo text becomes the file dialog's only filter, so "*.txt" shows only files ending
		// in .txt, and the dialog opens in the directory named in dirCombo.
		String[] filterExt = { new_file};
		filedlg.setFilterExtensions(filterExt);
		String my_file = filedlg.open();

		if ( my_file != null) {
		    // Only the part of the chosen path that Install.inputfileName returns is kept in the
		    // combo.
		    filename1Combo.setText(Install.inputfileName(my_file));
		}
	    }
	});
	   
	filename2Combo.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		Guilog.out_println("entered filename2Combo selection listener");
		event.doit = true;
		String temp = filename2Combo.getText();
		if (temp.equals("*.*") || 
			temp.equals("<dummies>") || 
			temp.startsWith("*.")) {
		    filename2Combo.setText(temp);
		} else {
		    temp = Install.getExtension(temp);
		    // comboFile2 starts from file_name2 and is then updated by the key listener below.
		    filename2Combo.setText(comboFile2 + '.' + temp);
		}
	    }
	});
	
	filename2Combo.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent e) {
	    }
	    public void keyReleased(KeyEvent e) {
		comboFile2 = filename2Combo.getText();
		comboFile2 = Install.inputfileDropExt(comboFile2);
	    }
	});

	// Works like the Select File(s) Browse button, filtering by the Rename To text.
	localFile2BrowseButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		FileDialog filedlg = new FileDialog(shell, SWT.OPEN);
	   	filedlg.setFilterPath(Install.removePercentHome(dirCombo.getText()));
		String new_file = filename2Combo.getText();
		String[] filterExt = { new_file};
		filedlg.setFilterExtensions(filterExt);
		String my_file = filedlg.open();

		if ( my_file != null) {
		    filename2Combo.setText(Install.inputfileName(my_file));
		}
	    }
	});
	   
	actionButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		// This local dirName shadows the field. The field receives the trimmed text through
		// setDirName, and the history entry below is built from that trimmed field.
		String dirName = dirCombo.getText();
		dirCombo.setToolTipText(Install.removePercentHome(dirCombo.getText()));
		setDirName(dirName.trim());
		// Checks run in a fixed order: directory, Select File(s), Rename To, then the wildcard
		// form. The first failure shows a TroubleWidget message and returns while the dialog stays
		// open.
		if (getDirName().length() == 0) {
		    TroubleWidget.open("LocalRenameWildCardDialog: Directory Name is required.");
		    return;
		}
		String new_file1 = filename1Combo.getText();
		new_file1 = new_file1.trim();		
		if (new_file1.length() == 0) {
		    TroubleWidget.open("LocalRenameWildCardDialog: Select Files is required. Click on drop-down arrow to select a file type.");
		    return;
		}
		String new_file2 = filename2Combo.getText();
		new_file2 = new_file2.trim();
		if (new_file2.length() == 0) {
		    TroubleWidget.open("LocalRenameWildCardDialog: Rename To name is required. Click on drop-down arrow to select a file type.");
		    return;
		}
		// Removing every "*" and comparing lengths counts the stars. For example, "**x" drops from
		// 3 to 1, which is more than one star and is rejected. "*.bak" drops from 5 to 4, one star
		// at the start, and is accepted. "a*b" has one star but it is neither first nor last, so
		// it is rejected.
		String temp_file2 = new_file2.replace("*", "");
		if (temp_file2.length() != new_file2.length()) {
		    if (temp_file2.length() + 1 != new_file2.length()) {
			TroubleWidget.open("LocalRenameWildCardDialog: File2 wild card contains more than one '*'.");
			return;
		    } else if (new_file2.charAt(0) != '*' && new_file2.charAt(new_file2.length() - 1) != '*') {
			TroubleWidget.open("LocalRenameWildCardDialog: File2 wild card does not starth with a '*' or does not end with a '*'.");
			return;
		    }		    
		}
		// The directory is stored in its setToPercentHome form, the same form in which history
		// entries are shown in the combo.
		historyManager.updateHistory(shell, new File(localHistory), Install.setToPercentHome(getDirName()), -1, false);
		// The validated and trimmed patterns are stored in the fields only on success, after all
		// checks pass, so callers read them through getFileName1 and getFileName2.
		file_name1 = new_file1;
		file_name2 = new_file2;
		shell.dispose();
	    }
	});
	   
	questionButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		action.trim();
		String helpFile = "";
		helpFile = Install.toolTipDocument +  
		    File.separator + 
		    "LocalRenameWildCardDialog.html";
		// Program.launch opens the help page with the program the operating system associates with
		// .html files.
		Program.launch(helpFile);
		return;
	    }
	});	    

	cancelButton.addSelectionListener(new SelectionAdapter() {
	    public void widgetSelected(SelectionEvent event) {
		// Clears dirName before the shell is disposed, so open returns null for a cancelled
		// dialog.
		cancelSelected();
		shell.dispose();
	    }
	});
    	// Packing sizes the shell to its contents, which includes the container's stored preferred
    	// size.
    	shell.pack();
    }
    
    @Override
    public void cancelSelected() {
	dirName = null;
    }    

}
