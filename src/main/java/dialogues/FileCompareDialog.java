/*
 * An SWT dialog that asks for a "new" and an "old" directory and file to compare, plus four
 * comparison options that are kept in public fields. open and openArchive set the archive flag and
 * call openCommon. openCommon passes an OpenJob to the inherited open with MainGui.display; the
 * job fills the fields from the given path and then calls createContents. createContents builds
 * the widgets, fills both directory drop-downs from two history files and wires the listeners. The
 * compare button checks the input, writes the history records, stores the chosen paths in fields
 * that the getters read, and disposes the shell.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.Text;

import miraTro.Guilog;

import run.FilterDuplicates;
import run.GetDropDownExtensions;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class FileCompareDialog extends DialogForThread  {
	private static final String _classStr = "FileCompareDialog";
	/**
	 * Path of the history file for new-side records, built once when the class loads; each record
	 * holds three quoted words: program, file name, directory.
	 */
	private static final String newCompareHistory = Install.historyDir.toString()+File.separator+Install.filenewCompareHistory;
	private static final String oldCompareHistory = Install.historyDir.toString()+File.separator+Install.fileoldCompareHistory;
	
	/**
	 * Holds the file name taken from the opened path; it becomes the first word of every new-side
	 * history record the compare button writes.
	 */
	private String newProgramName;
	private String newReturnDirectory;
	/**
	 * Snapshot of the new directory box text right after the history fill; the compare button uses
	 * it to rebuild the record as it was when the dialog opened.
	 */
	private String original_newReturnDirectory;
	
	private String newReturnFileName;
	private String original_newFileName;
	/**
	 * Stored from the constructor and read where createContents sets the new-side fields after
	 * loading history.
	 */
	@SuppressWarnings("unused")
	private boolean new_default_use;
	
	private String oldProgramName;

	private String oldReturnDirectory;
	private String original_oldReturnDirectory;
	
	private String oldReturnFileName;
	private String original_oldFileName;
	
	private String message;
	private String action;
	
	/**
	 * When true, the constructor's caller wants only the old side: the new-side widgets start
	 * disabled and the compare button skips every new-side check.
	 */
	private boolean old_only;
	/**
	 * The inverse of the constructor's time-stamp flag; it sets the starting enabled state of the
	 * file name labels, fields and Select File buttons.
	 */
	private boolean file_enabled;
	/**
	 * Reset to true on each open and set false when the new program name is "*.*", which keeps the
	 * old file text and its Select File button disabled.
	 */
	private boolean oldfile_enabled;
	
    /**
     * The four option flags are public so the caller can read them after the dialog closes; the
     * checkbox listeners keep them in step with the buttons, and trailing-space trimming starts
     * checked.
     */
    public boolean trimSpaces;
    public boolean trimTailSpaces = true;
    public boolean expPCC;
    public boolean expTab;
    
	/**
	 * Set through setDisableOldAndNew before opening; when true, the old side comes from
	 * disabledOldDir and disabledOldFile and the path fields are disabled.
	 */
	private boolean disableOldAndNew=false;
	private String disabledOldDir="";
	private String disabledOldFile="";
	private HistoryFileManager historyManager;
	private ConnectDialogFTP ftpDialog;
	
	/**
	 * Quote character that dropQuotes strips from the history words, matching the single quotes
	 * the compare button writes around each word.
	 */
	public char quote = '\'';
	/**
	 * Holds the path passed to the latest open call.
	 */
	private String g_file = "";
	/**
	 * Set by open (false) and openArchive (true) just before openCommon runs; OpenJob reads it to
	 * point the old side into an archive folder.
	 */
	private boolean compare_archive = false;
	
	/**
	 * Stores the mode flags. A time-stamp request turns file_enabled off. The title goes to
	 * setText, and OpenJob later copies it to the shell.
	 */
	public FileCompareDialog(Shell parent, int style, String title, boolean i_old_only,
			                  boolean i_time_stamp, boolean i_new_default_use)
	{
		super(parent,style);
		newReturnDirectory = null;
		newProgramName = null;
		
		oldReturnDirectory = null;
		oldProgramName = null;
		
		old_only      = i_old_only;
		file_enabled  = !i_time_stamp;
		oldfile_enabled = true;
		
		new_default_use = i_new_default_use;
		
		setText(title);
		expPCC   = false;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	
	/**
	 * Returns the stored new directory with Install.removePercentHome applied, the same conversion
	 * the compare button makes before it checks that paths exist.
	 */
	public String getnewDirName() {
		return Install.removePercentHome(newReturnDirectory);
	}
	
	public String getnewFileName() {
		return newReturnFileName;
	}
	
	public String getoldDirName() {
		return Install.removePercentHome(oldReturnDirectory);
	}
	public String getoldFileName() {
		return oldReturnFileName;
	}
	
	/**
	 * Plain compare: clears archive mode so the old side starts from the same directory and file
	 * as the new side.
	 */
	public String open(String i_file, String i_action,
			           ConnectDialogFTP i_ftpDialog) {
		
		compare_archive = false;
		
		return openCommon(i_file, i_action, i_ftpDialog);
	}
	
	/**
	 * Archive compare: the old side is redirected to an archive subfolder and a numbered copy of
	 * the file.
	 */
	public String openArchive(String i_file, String i_action,
            					ConnectDialogFTP i_ftpDialog ) {
		compare_archive = true;
		
		return openCommon(i_file, i_action, i_ftpDialog);
	}
	
	/**
	 * Runs the setup on MainGui.display through the inherited open. It then returns the old
	 * directory and file joined by the platform separator, or null when no dialog shell was ever
	 * created, for example when the parent was already disposed.
	 */
	public String openCommon(final String i_file, final String i_action,
			           final ConnectDialogFTP i_ftpDialog) {
		final String prefixStr = "FileCompareDialog::open:: ";
		
		Guilog.out_println(prefixStr+"ENTER");

		// Builds the shell and seeds every path field from i_file; createContents must run last
		// because it reads these fields to fill the widgets.
		class OpenJob implements Runnable {
		   public void run() {
		      // A disposed parent cannot own a new shell, so the job returns before creating
		      // anything and openCommon then returns null.
		      if( getParent() != null && getParent().isDisposed()) {
		    	 Guilog.out_println("FileCompareDialog::open:: getParent().isDisposed() == true; EXIT");
		    	 return;
		      }
		
		      Display display = MainGui.display;
		      Shell parent = getParent();
		      Shell shell = null;
		      if (parent == null) {
		         shell = new Shell(display, getStyle());
		      } else {
		         shell = new Shell(parent, getStyle());
		      }
		      // Registers the shell so getDialogShell works in the listeners, in the null check
		      // after open, and when the compare and quit buttons dispose the dialog.
		      setDialogShell(shell);
		      
		      ImageResource image=new ImageResource(display, Install.imagesDir.getPath() + File.separator +  "logo_mini_icon_64.bmp");
		      shell.setImage(image.getResource());
		      // The icon image is freed by the dispose listener when the shell closes, so no other
		      // code has to release it.
		      shell.addDisposeListener(new ImageDisposeListener(image));
		      shell.setText(getText());
		      
  	          ftpDialog = i_ftpDialog;
  	          g_file = i_file;
  	      
		      // Both sides start from the same directory and file name, split out of i_file by
		      // Install.
		      newReturnDirectory = Install.inputPathDrop(i_file);
		      newProgramName     = Install.inputfileName(i_file);
		      
		      newReturnFileName  = Install.inputfileName(i_file);
		      
		      oldReturnDirectory = Install.inputPathDrop(i_file);
		      oldProgramName     = Install.inputfileName(i_file);
		      
		      oldReturnFileName  = Install.inputfileName(i_file);
		      
		      // This adjustment is needed for compare and archive
		      if( compare_archive) {
		    	  // Example: with new directory /proj and file a.txt, the old side becomes
		    	  // /proj/archive/a.txt with file a.txt.0000.
		    	  oldReturnDirectory = newReturnDirectory + File.separator + "archive" + File.separator + newReturnFileName;
		    	  oldReturnFileName = newReturnFileName + ".0000";
		      }
		      
		      // This runs after the archive adjustment, so a fixed old directory and file set by
		      // the caller replace the archive values as well.
		      if( disableOldAndNew) {
		          newReturnDirectory = Install.setToPercentHome(newReturnDirectory);
		          oldReturnDirectory = Install.setToPercentHome(getDisabledOldDir());
		          oldProgramName     = getDisabledOldFile();
		          oldReturnFileName  = getDisabledOldFile();	  
		      }
		      
  	          oldfile_enabled = true;
		      // A "*.*" new name makes the old name "*.*" too and locks the old file widgets.
		      if(newProgramName.equals("*.*")) {
		    	  oldfile_enabled = false;
		    	  oldProgramName = "*.*";
		    	  oldReturnFileName = "*.*";
		      }
		      action = i_action;
		 
		      
		      createContents(shell, display);
		   }
		}
		
	    OpenJob openJob = new OpenJob();
	    super.open(MainGui.display, openJob, null);

		// rval stays null when no shell was registered, for example when OpenJob exited on a
		// disposed parent.
		String rval = null;
		if( getDialogShell() != null ) {
			rval = getoldDirName() + File.separator + getoldFileName();
		}
		Guilog.out_println(prefixStr+"EXIT");
		return rval;
	}

	/**
	 * Creates the widgets and lays out two groups: path rows inside group, and options and buttons
	 * in bottomComp below it. It sizes the dialog, fills both directory drop-downs from history,
	 * and attaches the listeners. The listeners capture the final locals declared here, so those
	 * locals must stay final.
	 */
	private void createContents(Shell shell, Display display) {

		final DialogArea container;
		final Group         group;
		
		final Button        trimButton;
		final Button        trimTailButton;
		final Button        expccButton;
		final Button        tabButton;
		
		Label  newDirLabel;
		final Combo        newDirBox;
		Button        newDirBrowseButton;
		
		Label  newFilenameLabel;
		final Combo        newFileCombo; 
		Button        newFileBrowseButton;
		
		final String[] extensions1;
		
		Label  oldDirLabel;
		final Combo        oldDirBox;
		Button        oldDirBrowseButton;
		
		Label  oldFilenameLabel;
		final Text         oldFilenameTxt; 
		Button        oldFileBrowseButton;
				
		final Button        compareButton;
		
		Composite bottomComp;
		
		// The GC is only needed to read font metrics, so it is disposed at once; the width and
		// height are only logged.
		GC gc = new GC(shell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("FileCompareDialog: average font width: "+fontWidth);
		
		int fontHeight =fm.getHeight();
		Guilog.out_println("FileCompareDalog: font height: "+fontHeight);
		
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
	
		final Button        cancelButton;
		
		container = new DialogArea(shell, SWT.NONE);
		
		final FormLayout form = new FormLayout ();
		form.marginWidth  = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		
		container.setLayout(form);
		
		group = new Group(container,  SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);

		final FormLayout groupLayout = new FormLayout ();
		groupLayout.marginWidth = 10;
		groupLayout.marginHeight = 10;
		groupLayout.spacing = 5;
		group.setLayout(groupLayout);
		
		newDirLabel = new Label(group, SWT.NONE);
		newDirLabel.setText("New Directory:");
		newDirLabel.setVisible(true);
		newDirLabel.setEnabled(true);
		newDirLabel.pack();
		// In old-only mode each new-side widget is disabled right after it is created.
		if( old_only) newDirLabel.setEnabled(false);
		
		newDirBox = new Combo(group, SWT.DROP_DOWN);
		newDirBox.setVisible(true);
		
		newDirBox.setEnabled(true);
		if( old_only) newDirBox.setEnabled(false);
		
		newDirBrowseButton = new Button(group,  SWT.PUSH|SWT.CENTER);
		newDirBrowseButton.setText("   Browse...    ");
		newDirBrowseButton.setEnabled(true);
		if( old_only) newDirBrowseButton.setEnabled(false);
		
		newFilenameLabel = new Label(group, SWT.NONE);
		newFilenameLabel.setText("New File: ");
		newFilenameLabel.setVisible(true);
		newFilenameLabel.setEnabled(file_enabled);
		newFilenameLabel.pack();
		if( old_only) newFilenameLabel.setEnabled(false);
		
		newFileCombo = new Combo(group,  SWT.DROP_DOWN |SWT.BORDER);
		newFileCombo.setText(getnewFileName());
		newFileCombo.setVisible(true);
		newFileCombo.setEnabled(file_enabled);
		if( old_only) {
			newFileCombo.setEnabled(false);
		}else {
			// The extension list fills the new file drop-down only when the new side is editable,
			// and every item is made visible without scrolling.
			extensions1 = GetDropDownExtensions.array1();
			newFileCombo.setItems(extensions1);
			newFileCombo.setVisibleItemCount(extensions1.length);
		}		
		
		newFileBrowseButton = new Button(group,  SWT.PUSH);
		newFileBrowseButton.setText("  Select File  ");
		 newFileBrowseButton.setEnabled(file_enabled);
		 if( old_only) newFileBrowseButton.setEnabled(false);
		 
		 
		oldDirLabel = new Label(group, SWT.NONE);
		oldDirLabel.setText("Old Directory:");
		oldDirLabel.setVisible(true);
		oldDirLabel.setEnabled(true);
		
		oldDirBox = new Combo(group, SWT.DROP_DOWN);
		oldDirBox.setVisible(true);
		oldDirBox.setEnabled(true);
		
		oldDirBrowseButton = new Button(group, SWT.PUSH);
		oldDirBrowseButton.setText("   Browse...    ");
		oldDirBrowseButton.setEnabled(true);
		
		 
		oldFilenameLabel = new Label(group, SWT.NONE);
		oldFilenameLabel.setText("Old File: ");
		oldFilenameLabel.setVisible(true);
		oldFilenameLabel.setEnabled(file_enabled);
		
		
		oldFilenameTxt = new Text(group,  SWT.SINGLE | SWT.BORDER);
		oldFilenameTxt.setText(getoldFileName());
		oldFilenameTxt.setVisible(true);
		oldFilenameTxt.setEnabled(file_enabled);
		// A "*.*" new program name overrides file_enabled and keeps the old file text disabled.
		if( oldfile_enabled == false ) {
			oldFilenameTxt.setEnabled(false); 
		}
		 
		
		oldFileBrowseButton = new Button(group,  SWT.PUSH);
		oldFileBrowseButton.setText("  Select File  ");
		oldFileBrowseButton.setEnabled(file_enabled);
		if( oldfile_enabled == false ) {
			oldFileBrowseButton.setEnabled(false); 
		}
		 
		
		bottomComp = new Composite(container, SWT.NONE);
		
	
		final FormLayout bottomCompLayout = new FormLayout ();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
 	     
		trimButton = new Button(bottomComp, SWT.CHECK);
		trimButton.setText(" &Trim spaces");
		trimButton.setSelection(trimSpaces);
		
		trimTailButton = new Button(bottomComp, SWT.CHECK);
		trimTailButton.setText(" &Trim trailing spaces");
		trimTailButton.setSelection(trimTailSpaces);
		 
		expccButton = new Button(bottomComp, SWT.CHECK);
		expccButton.setText(" &Expand Print CC");
		expccButton.setSelection(expPCC);
		
		tabButton = new Button(bottomComp, SWT.CHECK);
		tabButton.setText(" &Replace Tabs");
		tabButton.setSelection(expTab);
		 
		compareButton = new Button(bottomComp,  SWT.PUSH);
		compareButton.setText("  &"+action+"  ");
		compareButton.setEnabled(true);

		// Enter anywhere in the dialog runs the compare button's checks.
		shell.setDefaultButton(compareButton);
		
	
		cancelButton = new Button(bottomComp,  SWT.PUSH);
		cancelButton.setText("    &Quit    ");

		// group spans the full width at the top; bottomComp is attached below it and stretches to
		// the bottom and both sides.
		final FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);
		
		final FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);
	
		
		final FormData newDirLabelData = new FormData();
		newDirLabelData.left = new FormAttachment(0, 0);
		// Each label is centred on the row's Browse or Select button, and the fields stretch from
		// the label to that button, so the button sets the row height.
		newDirLabelData.top = new FormAttachment(newDirBrowseButton, 0, SWT.CENTER);
		newDirLabel.setLayoutData(newDirLabelData);
		
		final FormData newDirBoxData = new FormData();
		newDirBoxData.left = new FormAttachment(newDirLabel, 0);
		newDirBoxData.right = new FormAttachment(newDirBrowseButton, 0);
		newDirBoxData.top = new FormAttachment(newDirBrowseButton, 0, SWT.CENTER);
		newDirBox.setLayoutData(newDirBoxData);
		
		final FormData newDirBrowseButtonData = new FormData();
		newDirBrowseButtonData.right = new FormAttachment(100, 0);
		newDirBrowseButtonData.top = new FormAttachment(0,0);
		newDirBrowseButton.setLayoutData(newDirBrowseButtonData);
		
		 
		final FormData newFilenameLabelData = new FormData();
		newFilenameLabelData.left = new FormAttachment(0, 0);
		newFilenameLabelData.top = new FormAttachment(newFileCombo, 0, SWT.CENTER);
		newFilenameLabel.setLayoutData(newFilenameLabelData);
		
		
		final FormData newFileComboData = new FormData();
		// The file, old directory and old file fields all align to the left edge of newDirBox, so
		// the "New Directory:" label width sets the field column.
		newFileComboData.left = new FormAttachment(newDirBox, 0, SWT.LEFT);
		newFileComboData.right = new FormAttachment(newFileBrowseButton, 0);
		newFileComboData.top = new FormAttachment(newFileBrowseButton, 0, SWT.CENTER);
		newFileCombo.setLayoutData(newFileComboData);
		
		final FormData newFileBrowseButtonData = new FormData();
		newFileBrowseButtonData.right = new FormAttachment(100, 0);
		newFileBrowseButtonData.top = new FormAttachment(newDirBrowseButton, 0);
		// Each Select File button takes its left edge from the Browse button above it, giving
		// every button in the column the same width.
		newFileBrowseButtonData.left = new FormAttachment(newDirBrowseButton, 0, SWT.LEFT);
		newFileBrowseButton.setLayoutData(newFileBrowseButtonData);
 
	
	  	final FormData oldDirLabelData = new FormData();
    	oldDirLabelData.left = new FormAttachment(0, 0);
    	oldDirLabelData.top = new FormAttachment(oldDirBox, 0, SWT.CENTER);
    	oldDirLabel.setLayoutData(oldDirLabelData);
 
  		
  	    final FormData oldDirBoxData = new FormData();
    	oldDirBoxData.left = new FormAttachment(newDirBox, 0, SWT.LEFT);
    	oldDirBoxData.right = new FormAttachment(oldDirBrowseButton, 0);
    	oldDirBoxData.top = new FormAttachment(oldDirBrowseButton, 0, SWT.CENTER);
    	oldDirBox.setLayoutData(oldDirBoxData);
      	
 	
  		
  		final FormData oldDirBrowseButtonData = new FormData();
    	oldDirBrowseButtonData.right = new FormAttachment(100, 0);
    	// The 15-pixel offset adds a gap between the new-side rows and the old-side rows.
    	oldDirBrowseButtonData.top = new FormAttachment(newFileBrowseButton, 15);
    	oldDirBrowseButtonData.left = new FormAttachment(newFileBrowseButton, 0, SWT.LEFT);
    	oldDirBrowseButton.setLayoutData(oldDirBrowseButtonData);
    	
    	 
    	final FormData oldFilenameLabelData = new FormData();	
    	oldFilenameLabelData.left = new FormAttachment(0, 0);
    	oldFilenameLabelData.top = new FormAttachment(oldFilenameTxt, 0, SWT.CENTER);
    	oldFilenameLabel.setLayoutData(oldFilenameLabelData);
    		
  		
  	    final FormData oldFilenameTxtData = new FormData();
    	oldFilenameTxtData.left = new FormAttachment(oldDirBox, 0, SWT.LEFT);
    	oldFilenameTxtData.right = new FormAttachment(oldFileBrowseButton, 0);
    	oldFilenameTxtData.top = new FormAttachment(oldFileBrowseButton, 0, SWT.CENTER);
    	oldFilenameTxt.setLayoutData(oldFilenameTxtData);
    	
    	
    	
    	final FormData oldFileBrowseButtonData = new FormData();
    	oldFileBrowseButtonData.right = new FormAttachment(100, 0);
    	oldFileBrowseButtonData.top = new FormAttachment(oldDirBrowseButton, 0);
    	oldFileBrowseButtonData.left = new FormAttachment(oldDirBrowseButton, 0, SWT.LEFT);
    	oldFileBrowseButton.setLayoutData(oldFileBrowseButtonData);
    	
    	final FormData cancelButtonData = new FormData();
        cancelButtonData.right = new FormAttachment(100, 0);
        cancelButtonData.top = new FormAttachment(0,0);
        cancelButton.setLayoutData(cancelButtonData);
    	
        final FormData compareButtonData = new FormData();
        // Compare sits just left of Quit in the top-right corner of bottomComp; the checkboxes
        // chain from the left edge, each centred on Quit.
        compareButtonData.right = new FormAttachment(cancelButton, 0);
        compareButtonData.top = new FormAttachment(0,0);
        compareButton.setLayoutData(compareButtonData);
        
        final FormData trimButtonData = new FormData();
        trimButtonData.left = new FormAttachment(0, 0);
        trimButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
        trimButton.setLayoutData(trimButtonData);
        trimButton.setToolTipText("Check this box to remove leading and trailing spaces on each line before compare");
        
        final FormData trimTailButtonData = new FormData();
        trimTailButtonData.left = new FormAttachment(trimButton, 0);
        trimTailButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
        trimTailButton.setLayoutData(trimTailButtonData);
        trimTailButton.setToolTipText("Check this box to remove trailing spaces on each line before compare");
        
        final FormData expccButtonData = new FormData();
        expccButtonData.left = new FormAttachment(trimTailButton, 0);
        expccButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
        expccButton.setLayoutData(expccButtonData);
        expccButton.setToolTipText("Check this box to expand Print Control Character before compare (valid for .lst files only)");

        final FormData tabButtonData = new FormData();
        tabButtonData.left = new FormAttachment(expccButton, 0);
        tabButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
        tabButton.setLayoutData(tabButtonData);
        tabButton.setToolTipText("Check this box to expand Tabs to spaces");
    	
  		// fill the fields with wide text to compute the preferred size
  		newDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
  		newFileCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
  		
  		oldDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
  		oldFilenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
  		
  		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
  		container.setPrefSize(cSize);
  		
  		// The placeholder text is replaced at once; the directory boxes stay empty until the
  		// history fill below sets them.
  		newDirBox.setText("");
  		newFileCombo.setText(getnewFileName());
  		oldDirBox.setText("");
  	 	oldFilenameTxt.setText(getoldFileName());
  	 	
  	 	// With fixed paths from the caller, the path fields and the old-side browse buttons are
  	 	// disabled.
  	 	if( disableOldAndNew) {
  	 		newDirBox.setEnabled(false);
  	 		newFileCombo.setEnabled(false);
  	 		
  	 		oldDirBox.setEnabled(false);
  	 		oldDirBrowseButton.setEnabled(false);
  	 		
  	 		oldFilenameTxt.setEnabled(false);
  	 		oldFileBrowseButton.setEnabled(false);
  	 	}
		
		boolean fix_separator = true;
		String [] newHistoryArray;
		historyManager = new HistoryFileManager();
		// Loads the saved new-side records; the fix_separator flag is passed on to
		// HistoryFileManager.
		newHistoryArray = historyManager.loadFileStringArray(shell, newCompareHistory,true, fix_separator);
		int size;

		size = newHistoryArray.length;
		if( size == 0 ) {
			newHistoryArray = new String[1];
			// With no history, one default record gives the directory list a single "%home%"
			// entry.
			newHistoryArray[0] = "'*.*' '*.*' %home%";
			size = 1;
		}
		
		String [] newHistoryArrayPgm = new String[size];
		String [] newHistoryArrayCmp = new String[size];
		String [] newHistoryArrayDir = new String[size];
		
		int j = 0;
		// Each record must split into exactly three words. A record with any other count is
		// reported through TroubleWidget and skipped, and j counts only the kept records. For
		// example, "'*.*' '*.*' %home%" yields *.*, *.*, %home% after dropQuotes.
		for( int i=0; i<size; i++ ) {
	    	ArrayList<String> array1 = ParseEztString.parseWordsNoParens(newHistoryArray[i], ' ');
	    	if( array1.size() != 3 ) {
	    		TroubleWidget.open(getDialogShell(),"FileCompareDialog: Compare History record is damaged, bypassed: "+newHistoryArray[i]);
	    		continue;
	    	}
	    	newHistoryArrayPgm[j] = dropQuotes(array1.get(0));
	    	newHistoryArrayCmp[j] = dropQuotes(array1.get(1));
	    	newHistoryArrayDir[j] = dropQuotes(array1.get(2));
	    	j++;
		}
		size = j;
		
		FilterDuplicates filterDups = new FilterDuplicates();
        // Duplicate directories are filtered out before they become the drop-down items.
        String [] tempDirArray = filterDups.filter(newHistoryArrayDir);
        newDirBox.setItems(tempDirArray);
		
 		 if( tempDirArray.length > 0 ) {
		     	// When the opened path is the project folder itself, the first history directory
		     	// is used instead.
		     	if( newReturnDirectory.equals(Install.projectFolder)) {
		     		newReturnDirectory = tempDirArray[0];
		     	}
		     newDirBox.setText(newReturnDirectory);
		     newFileCombo.setText(newReturnFileName);
		     boolean found = false;
		     if( found == false || new_default_use) {
		          newFileCombo.setText(newReturnFileName);
			      newDirBox.setText(newReturnDirectory);
		     }
 		}
 		
		// With no history directories the project folder is kept, so the box shows it explicitly.
		if( newReturnDirectory.equals(Install.projectFolder)) {
 			newDirBox.setText(Install.projectFolder);
			newReturnDirectory = Install.projectFolder;
 		}
        
		// These snapshots are taken after every adjustment above, so they record exactly what the
		// user first saw.
		original_newFileName = newFileCombo.getText();
		
        original_newReturnDirectory = newDirBox.getText();
        newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
	    
		
		////////////////////////////////////////////////////////////////
		
		historyManager = new HistoryFileManager();
		String [] oldHistoryArray = historyManager.loadFileStringArray(shell, oldCompareHistory,true, fix_separator);
		size = oldHistoryArray.length;
		if( size == 0 ) {
			oldHistoryArray = new String[1];
			oldHistoryArray[0] = "'*.*' '*.*' %home%";
			size = 1;
		}
		
		String [] oldHistoryArrayPgm = new String[size];
		String [] oldHistoryArrayCmp = new String[size];
		String [] oldHistoryArrayDir = new String[size];
		
		j = 0;
		for( int i=0; i<size; i++ ) {
	    	ArrayList<String> array2 = ParseEztString.parseWordsNoParens(oldHistoryArray[i], ' ');
	    	if( array2.size() != 3 ) {
	    		Guilog.out_println("array2 size ="+array2.size());
	    		TroubleWidget.open(getDialogShell(),"FileCompareDialog: Compare History record is damaged, bypassed: "+oldHistoryArray[i]);
	    		continue;
	    	}
	    	oldHistoryArrayPgm[j] = dropQuotes(array2.get(0));
	    	oldHistoryArrayCmp[j] = dropQuotes(array2.get(1));
	    	oldHistoryArrayDir[j] = dropQuotes(array2.get(2));
	    	j++;
		}
		size = j;
		
        FilterDuplicates filterDups2 = new FilterDuplicates();
        String [] tempDirArray2 = filterDups2.filter(oldHistoryArrayDir);
        // Same fill as the new side, with a null check on the filtered result before the list is
        // set.
        if( tempDirArray2 != null ) {
          oldDirBox.setItems(tempDirArray2);
          if( oldReturnDirectory.equals(Install.projectFolder)) {
	        oldReturnDirectory = tempDirArray2[0];
	      }
        }
        oldDirBox.setText(oldReturnDirectory);
        oldFilenameTxt.setText(oldReturnFileName);
        
		boolean found = false;
 		 if(found == false ) {
		     oldFilenameTxt.setText(oldReturnFileName);
		     oldDirBox.setText(oldReturnDirectory);
 		}
   		   		
 		// Snapshot of the old name as first shown; the compare button compares against it.
 		original_oldFileName = oldFilenameTxt.getText();
 		if(oldfile_enabled == false) 
               oldFilenameTxt.setText(oldReturnFileName);
        
        original_oldReturnDirectory = oldDirBox.getText();
		oldDirBox.setToolTipText(Install.removePercentHome(oldDirBox.getText()));
		 
		// Choosing the "*.*" entry is turned into "%home%", and the tooltip shows the directory
		// with %home% removed.
		newDirBox.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent event) {
				    if( newDirBox.getText().equals("*.*")) newDirBox.setText("%home%");
					newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
				}
		});
		
		
		// When the chosen new name contains "*", the old file text is enabled. If the old name
		// also has a "*", it takes the new pattern: new "*.txt" with old "*.*" gives old "*.txt".
		newFileCombo.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				 String new_file = newFileCombo.getText();
				 String my_text1 = new_file.replace("*","");
				 if( ! my_text1.equals(new_file)) {
					 oldFilenameTxt.setEnabled(true);
					 String old_file = oldFilenameTxt.getText();
					 my_text1 = old_file.replace("*","");
					 if( ! my_text1.equals(old_file)) oldFilenameTxt.setText(new_file);
				 }
			}
		});
		
		
		// DirectoryDialog starts at the current box text. A chosen directory is stored in its
		// %home% form and inserted at index 0 so it heads the list.
		newDirBrowseButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				DirectoryDialog dirdlg = new org.eclipse.swt.widgets.DirectoryDialog (shell, SWT.OPEN);
				dirdlg.setFilterPath (newDirBox.getText ());
				String directory = dirdlg.open ();
				directory = Install.setToPercentHome(directory);				
				if( directory != null ) {
					newDirBox.add(directory, 0);
					newDirBox.setText(directory);	
				 	newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));				
				}
			}
		});
		
		
		 
		// The file picker runs outside the UI event handler. The directory text is read here
		// first, because SWT widgets may only be accessed on the display thread.
		newFileBrowseButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				final String prefixStr = _classStr+"::newFileBrowseButton::widgetSelected:: ";
				final String directory0 = newDirBox.getText();
				
				class Job1 implements Runnable {
				    public void run() {
				    	final String directory = Install.removePercentHome(directory0);
				    	// SelectInterface gets the FTP dialog from open, so the picker can browse
				    	// through that connection; a null result means nothing was chosen.
				    	SelectInterface selectInterface = new SelectInterface(getDialogShell(),ftpDialog);
				    	final String file_path = selectInterface.open(directory);
					    if( file_path == null ) return;
					    
					    // Widget updates go back to the display thread through syncExec, and the
					    // disposal check covers a dialog closed while the picker was open.
					    MainGui.display.syncExec(new Runnable() {	
						    /**
						     * @see java.lang.Runnable#run()
						     */
						    public void run() {
							    if( getDialogShell().isDisposed()) {
							    	Guilog.out_println(prefixStr+"getDialogShell.isDisposed()==true; EXIT");
							    	return;
							    }
			    				
							    newFileCombo.setText(Install.inputfileName(file_path));
						        oldFileBrowseButton.setEnabled(true);
						        
						        newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
							    String new_file = newFileCombo.getText();
								String my_text1 = new_file.replace("*","");
								
								// A picked name with "*" copies into the old field only when the
								// old name is also a wildcard. A plain name such as a.txt always
								// replaces the old name, so both sides compare the same file.
								if( my_text1.length() != new_file.length()) {
									 oldFilenameTxt.setEnabled(true);
									 String old_file = oldFilenameTxt.getText();
									 my_text1 = old_file.replace("*","");
									 if( my_text1.length() != old_file.length())
									 	 oldFilenameTxt.setText(new_file);
								} else {
								     oldFilenameTxt.setEnabled(true);
									 oldFilenameTxt.setText(new_file);
								}								
						 	
						    } //run()
					    }); // syncExec(...)
				    } //run()
			    } // class Job1
			    
				Job1 job1 = new  Job1();
				// With no current display the job is queued on the dialog's job loop; otherwise a
				// thread from Install.threadManager runs a new Job1.
				if( getCurrentDisplay() == null) {
		    		getJobLoop().addJob(job1);
				} else {
					Thread launcher = Install.threadManager.createThread(new  Job1());
		     		launcher.start();
				}
		    } // widgetSelected(...)
		});
		
		// Mirrors the new directory box: "*.*" becomes "%home%" and the tooltip is refreshed.
		oldDirBox.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				 if( oldDirBox.getText().equals("*.*")) oldDirBox.setText("%home%");
				 oldDirBox.setToolTipText(Install.removePercentHome(oldDirBox.getText()));
			}
		});
		oldFilenameTxt.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
			 
			}
		});
		

				
		// Same as the new-side Browse: a chosen directory is inserted at index 0 and selected.
		oldDirBrowseButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				DirectoryDialog dirdlg = new org.eclipse.swt.widgets.DirectoryDialog (shell, SWT.OPEN);
				dirdlg.setFilterPath (oldDirBox.getText ());
				String directory = dirdlg.open ();
				directory = Install.setToPercentHome(directory);				
				if( directory != null ) {
					//always insert the directory name into the 0th position
					oldDirBox.add(directory, 0);
					oldDirBox.setText(directory);	
					oldDirBox.setToolTipText(Install.removePercentHome(oldDirBox.getText()));
				}
			}
		});
		
		
		
		
		// Runs the picker like the new-side button, but passes the old directory text unchanged
		// and only replaces the old file name, re-enabling compare and the old browse button.
		oldFileBrowseButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				final String prefixStr = _classStr+"::oldFileBrowseButton::widgetSelected:: ";
				final String directory = oldDirBox.getText();
			    				
				class Job1 implements Runnable {
				    public void run() {
  	
				    	
				    	SelectInterface selectInterface = new SelectInterface(getDialogShell(), ftpDialog);
				    	final String file_path = selectInterface.open(directory);
					    if( file_path == null ) return;
					    MainGui.display.syncExec(new Runnable() {	
						    /**
						     * @see java.lang.Runnable#run()
						     */
						    public void run() {
							    if( getDialogShell().isDisposed()) {
							    	Guilog.out_println(prefixStr+"getDialogShell.isDisposed()==true; EXIT");
							    	return;
							    }
							    
							    compareButton.setEnabled(true);
							    oldFileBrowseButton.setEnabled(true);
			    				oldFilenameTxt.setText(Install.inputfileName(file_path));
			    				
						    } //run()
					    }); // syncExec(...)
				    } //run()
			    } // class Job1
			    
				Job1 job1 = new  Job1();
				if( getCurrentDisplay() == null) {
		    		getJobLoop().addJob(job1);
				} else {
					Thread launcher = Install.threadManager.createThread(new  Job1());
		     		launcher.start();
				}				
			}
		});
	
		
		// Checks run in order: new side (unless old_only), old side, new history record, existence
		// of both directories, old history record, then dispose. Any failed check shows a message
		// and returns with the dialog still open.
		compareButton.addSelectionListener (new SelectionAdapter () {
						
			public void widgetSelected (SelectionEvent event) 
			{
				File newCompareHistoryFile = new File(newCompareHistory);
				///////////////////////////////////////////////////////////////////////
				String newLibrary = null;
				String new_file = null;
				//check new directory and new file ...
				if( old_only == false) {					
				   newLibrary = newDirBox.getText();
				   if( newLibrary.length() == 0 ) {
					   TroubleWidget.open("New Directory must be entered");
					   return;
				   }
				   // Directories shorter than 4 characters are refused, for example "C:\" with 3.
				   // The check uses the raw text, so "%home%" passes before conversion.
				   if( newLibrary.length() < 4) {
					   TroubleWidget.open("New Directory: you cannot compare the entire drive. It would take too long.");
					   return;
				   }
				   newLibrary = Install.removePercentHome(newLibrary);
				 
				   //verify that new file name is valid
					new_file = newFileCombo.getText();
					if( new_file.length() == 0) {
						TroubleWidget.open("New file must be entered, enter a file name or a valid wild card.");
				
						return;
					   
					}				
					// The number of stars is the length difference after removing them. Two stars
					// pass only when the name starts with "*" and ends with ".*", as in "*.*". One
					// star passes when the name starts with "*" or ends with ".*", as in "*.txt"
					// or "a.*", but "a*b" is refused.
					String my_text1 = new_file.replace("*","");
					if( my_text1.length()+2 == new_file.length() && (new_file.endsWith(".*")==false || new_file.startsWith("*") == false)) {
						TroubleWidget.open("Invalid wild card, use drop down list for valid combination.");
					    return;
					}
					if( my_text1.length()+1 == new_file.length() && new_file.endsWith(".*")==false && new_file.startsWith("*") == false) {
						TroubleWidget.open("Invalid wild card, use drop down list for valid combination.");
					    return;
					}
					// A name with no star must exist in the new directory and must not be "."; the
					// old name must then also be a plain name.
					if( my_text1.length() == new_file.length()) {
						File verify1 = new File(newLibrary+File.separator+new_file);
						if( verify1.exists() == false || new_file.equals(".") == true) {
							TroubleWidget.open("New File does not exist.\n\n"+verify1.toString());
							return;
						}
						String my_text2 = oldFilenameTxt.getText().replace("*","");
						if( my_text2.length() != oldFilenameTxt.getText().length()) {
							TroubleWidget.open("Old file cannot be a wild card");
							return;
						}
					}
				}
			/////////////////////////////////////////////////////////////////////////
				File oldCompareHistoryFile = new File(oldCompareHistory);
				
				String oldLibrary = oldDirBox.getText();
				if( oldLibrary.length() == 0 ) {
					   TroubleWidget.open("Old Directory must be entered");
					   return;
				}
				if( oldLibrary.length() < 4) {
					   TroubleWidget.open("Old Directory: you cannot compare the entire drive. It would take too long.");
					   return;
				}
				oldLibrary = Install.removePercentHome(oldLibrary);
			
				//verify that old file name is valid
				String old_file = oldFilenameTxt.getText();
	    		// An empty old name borrows the new name and shows it, but only when the new side
	    		// was checked; in old-only mode new_file is null and the empty name is refused.
	    		if( old_file.length() == 0) {
	    			if( new_file == null) {
	    				TroubleWidget.open("Old file must be entered, enter a file name or a valid wild card.");
	    				return;
	    			}
	    			old_file = new_file;
	    		    oldFilenameTxt.setText(old_file);
	    		}				
				String my_text2 = old_file.replace("*","");
				// A plain old name must exist in the old directory; wildcard names are not checked
				// against the disk.
				if( my_text2.length() == old_file.length()) {
					File verify2 = new File(oldLibrary+File.separator+old_file);
					if( verify2.exists() == false || old_file.equals(".") == true) {
						TroubleWidget.open("Old File does not exist.\n\n"+verify2.toString());
						return;
					}
				}
			//////////////////////////////////////////////////////////////////////////////////
		      if( old_only == false) {
		    	  	newReturnDirectory = newLibrary;
		          	newReturnFileName = new_file;
						
  		          	newLibrary = Install.setToPercentHome(newLibrary);	
		    	  	
		          	String newLibrary2 = "'"+newProgramName+"'"+" '"+new_file+"'"+" '"+newLibrary+"'";
		    	  	String newLibrary0 = "'"+newProgramName+"'"+" '"+original_newFileName+"'"+" '"+original_newReturnDirectory+"'";
		    	  	
		    	  	//remove original record from history file
    	  		  	if( newLibrary0.equalsIgnoreCase(newLibrary2)) {
    	  	    	    historyManager.removeHistory(shell, newCompareHistoryFile, newLibrary0);          
    	  		  	}
    	  		  	
    	  		  	historyManager.updateHistory(shell, newCompareHistoryFile, newLibrary2, -1, true);
    	  		  	
	    	  	}
	    	// Both directories are checked for existence here, after the new-side history has been
	    	// written. This check runs even in old-only mode.
	    	File temp_file = new File(Install.removePercentHome(newDirBox.getText()));  
	    	if( temp_file.exists() == false) {
	    	   TroubleWidget.open("New Directory name is invalid or it does not exist");
	    	   return;
	    	}
		     
		     temp_file = new File(Install.removePercentHome(oldDirBox.getText()));  
		     if( temp_file.exists() == false) {
		    	    TroubleWidget.open("Old Directory name is invalid or it does not exist");
		    	    return;
		     }
			     
		     // The old results are stored, its history record is written the same way, and
		     // disposing the shell ends the dialog.
		     oldReturnDirectory = oldLibrary;
		     oldReturnFileName = old_file;
			 
 	         oldLibrary = Install.setToPercentHome(oldLibrary);	  
	    		    		      
			 String oldLibrary2 = "'"+oldProgramName+"'"
	         +" '"+old_file+"'"+" '"+oldLibrary+"'";
			 String oldLibrary0 = "'"+oldProgramName+"'"
		             +" '"+original_oldFileName+"'"+" '"+original_oldReturnDirectory+"'";
			 
			 
			  if( oldLibrary0.equalsIgnoreCase(oldLibrary2)) {
			      	historyManager.removeHistory(shell, oldCompareHistoryFile, oldLibrary0);
			  }
			 
			  historyManager.updateHistory(shell, oldCompareHistoryFile, oldLibrary2, -1, true);

		 	  getDialogShell().dispose();
			   
		    
		    }
		});

	     // Quit clears the stored directories through cancelSelected before disposing the shell.
	     cancelButton.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				Guilog.out_println("FileCompareDialog::SelectionAdapter(cancelButton):: ENTER");
				cancelSelected();
				getDialogShell().dispose();
				Guilog.out_println("FileCompareDialog::SelectionAdapter(cancelButton):: EXIT");
			}
		 });
	  
	     
	     // Checking Trim spaces also checks trailing-space trimming, and unchecking it clears both
	     // flags, so full trimming always includes trailing trimming.
	     trimButton.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent event) {
					boolean              buttonChecked = trimButton.getSelection();
				 
					trimButton.setSelection(buttonChecked);
					trimSpaces = buttonChecked;
					
				 	trimTailButton.setSelection(buttonChecked);
				 	trimTailSpaces = buttonChecked;

 				}
		 });	     
	    
	     // Trailing trimming cannot be turned off while full trimming is on; the box is re-checked
	     // and a message is shown. Turning it off otherwise also clears the Trim spaces box.
	     trimTailButton.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent event) {
					boolean   buttonChecked = trimTailButton.getSelection();
					
					if( trimSpaces && !buttonChecked) {
						TroubleWidget.open("Trim spaces and trim tail spaces are mutually exclusive.\n\nRequest ignored!.");
						trimTailButton.setSelection(true);
						return;
					}
					
					trimTailButton.setSelection(buttonChecked);
					trimTailSpaces = buttonChecked;
					if( !trimTailSpaces) trimButton.setSelection(false);
 				}
		 });	
	     
	     // Copies the checkbox state into expPCC, which the caller reads after the dialog closes.
	     expccButton.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent event) {
					boolean              buttonChecked = expccButton.getSelection();
				 
					expccButton.setSelection(buttonChecked);
					expPCC = buttonChecked;
				}
	     });
	    			
	     // Copies the checkbox state into expTab for the caller.
	     tabButton.addSelectionListener (new SelectionAdapter () {
				public void widgetSelected (SelectionEvent event) {
					boolean              buttonChecked = tabButton.getSelection();
				 
					tabButton.setSelection(buttonChecked);
					expTab = buttonChecked;
				}
	     });
 	     
		/////////////////////// KeyListeners
	     newFileCombo.addKeyListener (new KeyAdapter () {   
					
					public void keyPressed (KeyEvent e) {
						
					} //keyPressed()
					
					// After each key, a "*" in the new name disables the old file field and its
					// button. A plain name re-enables them and replaces an old "*.*" with the
					// typed name; both directory tooltips are then refreshed.
					public void keyReleased (KeyEvent e) {
						
						String my_text = newFileCombo.getText();
						my_text = my_text.replace("*","");
						
						if( newFileCombo.getText().equals(my_text) == false) {
							oldFilenameTxt.setEnabled(false);
							oldFileBrowseButton.setEnabled(false);
						}
						else {
							oldFilenameTxt.setEnabled(true);
							oldFileBrowseButton.setEnabled(true);
							if(oldFilenameTxt.getText().equals("*.*")) {
								oldFilenameTxt.setText(newFileCombo.getText());
							}
						}
						
						newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
						oldDirBox.setToolTipText(Install.removePercentHome(oldDirBox.getText()));
					 
					} //keyReleased()
				} //KeyAdapter
			); //keyListener  

	     oldFilenameTxt.addKeyListener (new KeyAdapter () {   
				
				public void keyPressed (KeyEvent e) {
					
				} //keyPressed()
				
				// Both branches enable the compare and old browse buttons, so any key release in
				// the old name turns them on, then both tooltips are refreshed.
				public void keyReleased (KeyEvent e) {
					
					String my_text = oldFilenameTxt.getText();
					my_text = my_text.replace("*","");
					
					if( oldFilenameTxt.getText().equals(my_text) == false) {
						compareButton.setEnabled(true);
						oldFileBrowseButton.setEnabled(true);
					}
					else {
						compareButton.setEnabled(true);
						oldFileBrowseButton.setEnabled(true);						
					}
					newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
					oldDirBox.setToolTipText(Install.removePercentHome(oldDirBox.getText()));
				 
				} //keyReleased()
			} //KeyAdapter

	     );
				

	
		// pack sizes the shell to the container's preferred size, which was set from the wide
		// placeholder text.
		shell.pack();
	}
		
	//This routine drops the quotes, if the specified string is quoted.
	private String dropQuotes( String i_string ) {
		 if( i_string == null ) return "";
		 
		 if( i_string.length() < 2 ) return i_string;
		 if( i_string.charAt(0) != quote) return i_string;
		 if( i_string.charAt(i_string.length()-1) != quote) return i_string;
		 
		 return i_string.substring(1, i_string.length()-1);		 
	}

	public boolean isDisableOldAndNew() {
		return disableOldAndNew;
	}

	/**
	 * The value is read when OpenJob runs, so it must be set before open or openArchive to take
	 * effect.
	 */
	public void setDisableOldAndNew(boolean disableOldAndNew) {
		this.disableOldAndNew = disableOldAndNew;
	}

	public String getDisabledOldDir() {
		return disabledOldDir;
	}

	/**
	 * Used in place of the opened directory for the old side only when disableOldAndNew is set.
	 */
	public void setDisabledOldDir(String disabledOldDir) {
		this.disabledOldDir = disabledOldDir;
	}

	public String getDisabledOldFile() {
		return disabledOldFile;
	}

	/**
	 * Becomes both the old program name and the old file name when disableOldAndNew is set.
	 */
	public void setDisabledOldFile(String disabledOldFile) {
		this.disabledOldFile = disabledOldFile;
	}
	
	//////////////////////////////////// overrides /////////////////////////////
	 @Override
	 public void cancelSelected() {
		Guilog.out_println("FileCompareDialog::cancelSelected:: ENTER");
		
		newReturnDirectory=null;
		oldReturnDirectory=null;
		Guilog.out_println("FileCompareDialog::cancelSelected:: EXIT");
     }

}
