/*
 * Builds and runs an SWT dialog that collects a source directory, a source file name or wildcard
 * pattern, and a target directory for an import, then checks them and records them in history
 * files. open() hands a Runnable to the DialogForThread base; that Runnable creates the shell,
 * derives default values from the given file path and calls createContents. createContents lays
 * out the widgets, fills the combos from the history files and attaches the listeners. The action
 * button's handler checks the entries, stores them in the return fields, updates the history,
 * looks up tree nodes for both paths and disposes the shell, while Quit clears the results through
 * cancelSelected. The setDisable... setters are read inside open() and createContents, so they
 * must be called before open.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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
import miraTro.TreeNode;
import miraTro.TreePath;

import run.GetDropDownExtensions;
import run.Install;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * Extends DialogForThread, whose open(display, job, ...) runs the shell-building job, and whose
 * getDialogShell, getCurrentDisplay and getJobLoop are used by the handlers below.
 */
public class ImportFileDialog extends DialogForThread { 
	
	/**
	 * This class displays a ImportFile Dialog box for  
	 * Importing file from one library to another.
	 */

	private static final String _classStr = "ImportFileDialog";
	// the path for the From history files
	private static final String importFromHistory = Install.historyDir.toString() + File.separator + Install.importFileFromDirectory;
	/**
	 * History file holding previously used source file names or patterns; its first entry becomes
	 * the default file name and the head of the file drop-down.
	 */
	private static final String importFromName = Install.historyDir.toString() + File.separator + Install.importFileFromName;
	// the path for the To history files
	private static final String importToHistory = Install.historyDir.toString() + File.separator + Install.importFileToDirectory;
 
	private String newProgramName;      // the selected new program name
	private String newReturnDirectory;  // the path name of the new 
		// library
	private String newReturnFileName; 	// the data file name in the new library
   
	private String fromProgramName;     // the selected from program name
	private String fromReturnDirectory;	// the path name of the from 
		// library that contains the program
	private String fromReturnFileName; 	// the data file name in the from library (may contain a '*') 
	
	private String fromReturnPath;		// combination of the from library and data file
	/**
	 * Holds the raw file-name text from the last successful import, which may be a plain name; it
	 * starts as "*.*" until the import handler replaces it.
	 */
	private String wildCard = "*.*";
	
	private String message;				// the message in the dialog box
	private String action;				// action title
	/**
	 * When true, the target directory combo and its Browse button are disabled, so only the source
	 * side can be edited.
	 */
	private boolean from_only;
	/**
	 * Sets the starting enabled state of the file-name combo and the Select File button; open()
	 * forces it to false when the given file name is "*.*".
	 */
	private boolean fromfile_enabled;
	/**
	 * Tree nodes found for the source path and the target directory after a successful import;
	 * null when no node matched or after cancelSelected.
	 */
	private TreeNode<TreeData> from_treeNode = null;
	private TreeNode<TreeData> to_treeNode = null;
	/**
	 * When set before open(), the source directory and file come from disabledfromDir and
	 * disabledfromFile instead of i_file and the history, and the source and target combos are
	 * disabled.
	 */
	private boolean disablefromAndNew = false;
	/**
	 * Values used only when disablefromAndNew is true; the directory is passed through
	 * Install.setToPercentHome in open().
	 */
	private String disabledfromDir = "";
	private String disabledfromFile = "";
	
	// the from field tool tip
	private final String fileTip = "Enter file name to import a specific file,  " +
					  			   "or *.* for importing multiple files.";
    /**
     * Created anew in createContents and then used by the import handler to write the three
     * history files.
     */
    private HistoryFileManager historyManager;
    /**
     * Passed to SelectInterface so the file picker behind Select File can use the same connection
     * dialog.
     */
    private ConnectDialogFTP ftpDialog;
	/**
	 * The delimiter dropQuotes strips from target-history entries; the import handler wraps saved
	 * target directories in this same character.
	 */
	public char quote = '\'';
    			
	// constructor
   public ImportFileDialog (Shell parent, 
                            int style, 
                            String title,
                            boolean i_from_only,
                            boolean i_fromfile_enabled) {
	   
      // Only the fields that the getters and open() return are reset here; the rest get their
      // values in open() and createContents.
      super (parent, style);
      newReturnDirectory = null;
      newProgramName = null;
      fromReturnDirectory = null;
      fromProgramName = null;
      fromReturnPath = null;
      this.from_only = i_from_only;
      this.fromfile_enabled = i_fromfile_enabled;
      // The title is stored on the dialog and copied to the shell in open().
      setText (title);
   }

   
   // set the information message for the dialog box
   public void setMessage (String message) {
      this.message = message;
   }
   
   // return the message 
   public String getMessage () {
      return message;
   }
   
   // return the new directory name
   public String getnewDirName () {
      // Return values are converted with Install.removePercentHome, so callers get the form that
      // the import handler also uses for its file checks.
      return Install.removePercentHome(newReturnDirectory);
   }
   
   // return the from directory name
   public String getfromDirName () {
      return Install.removePercentHome(fromReturnDirectory);
   }

   /**
    * Unlike the directory getters, this returns the stored name unconverted, which may still
    * contain '*'.
    */
   public String getfromFileName () {
	      return fromReturnFileName;
	   }

   // return the fromPath 
   public String getfromReturnPath () {
      return Install.removePercentHome(fromReturnPath);
   }

   
   /**
    * Derives defaults from i_file, lets o_folder preset the target directory, and uses i_action as
    * the action button label. The returned value is whatever fromReturnPath holds when super.open
    * returns; after construction only the import handler assigns it.
    */
   public String open (String i_file, 
		   			   String o_folder,
		   			   String i_action, 
		   			   ConnectDialogFTP i_ftpDialog){
	   
	      String prefixStr = _classStr + "::open:: ";
	      Guilog.out_println(prefixStr+"ENTER");
	      // Widget creation is wrapped in a Runnable so the DialogForThread base decides on which
	      // display thread the shell is built.
	      class OpenJob implements Runnable
		   {
	    	  public void run () 
	    	  {	  	  
      
				// A parent that has already been disposed cannot host a child shell, so the job
				// returns without building anything.
				if(getParent() != null && getParent().isDisposed()){
			      	Guilog.out_println(prefixStr+"getParent().isDisposed() == true; EXIT");
			      	return;
			      }
			      
			      // get the display so any child waiting threads can be run
				  Display display = MainGui.display;

				  // define the parent
				  Shell parent = getParent ();
				  Shell shell = null;
				  
				  // define the dialog box shell
				  if (parent == null) shell = new Shell (display, getStyle());
				  else shell = new Shell (parent, getStyle());
	      
				  // Stores the shell so listeners and the file-select job can reach it later
				  // through getDialogShell().
				  setDialogShell(shell);
						  	  
          	      // create image to place on window
				  ImageResource image = new ImageResource(display,Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp" );
				  shell.setImage (image.getResource());
				  // The listener receives the image resource so the icon is tied to the shell's
				  // lifetime instead of outliving it.
				  shell.addDisposeListener(new ImageDisposeListener(image));
				  
		      shell.setText(getText());
		      
		      ftpDialog = i_ftpDialog;
		      
		      // get the default from record name and filename
		      newReturnDirectory = o_folder;
		      // The target name, source directory and source name are all split from the same
		      // i_file path; for example, a path ending in a file name gives that name as both
		      // program and file name, and the path without it as the source directory.
		      newProgramName = Install.inputfileName(i_file);
		      newReturnFileName = Install.inputfileName(i_file);
		      fromReturnDirectory = Install.inputPathDrop(i_file);
		      fromProgramName = Install.inputfileName(i_file);
		      fromReturnFileName = Install.inputfileName(i_file);
		      
		      // These overrides run after the defaults from i_file, so the disabled directory and
		      // file replace them; the target directory is converted to the percent-home form too.
		      if(disablefromAndNew){
		    	  newReturnDirectory = Install.setToPercentHome(newReturnDirectory);
		    	  fromReturnDirectory = Install.setToPercentHome(getDisabledfromDir());
		    	  fromProgramName = getDisabledfromFile();
		      	  fromReturnFileName = getDisabledfromFile();
		      }
		      
		      // A file name of exactly "*.*" means a multi-file import, so single-file selection
		      // is turned off. createContents still replaces the source name with the first
		      // name-history entry unless disablefromAndNew is set.
		      if(newProgramName.equals("*.*")){
		    	  fromfile_enabled = false;
		    	  fromProgramName = "*.*";
		      	  fromReturnFileName = "*.*";
		      }
		      
		      action = i_action;
		      
		      // Must run last, because createContents reads action, fromfile_enabled and the
		      // return fields set above.
		      createContents(shell,display);
	      
	      }
	   }
	   
	   OpenJob openJob = new OpenJob();
	      
	   // The job runs through the base class with MainGui.display; the return fields are read only
	   // after this call.
	   super.open(MainGui.display, openJob, null);

	   Guilog.out_println(prefixStr+"EXIT");
      
	   return fromReturnPath;
   }
   
   /**
    * Lays out three labelled rows (source directory, source file, target directory) inside a
    * group, with help, action and Quit buttons below them. It then loads history into the combos
    * and attaches listeners that write the results back into the dialog's fields.
    */
   private void createContents (final Shell shell, final Display display) {
	   
	  // get the minimum height and width for the dialog shell objects
	  GC gc = new GC(shell);
	  FontMetrics fm = gc.getFontMetrics();
	  // The GC is only needed to read the font metrics, so it is disposed right away; the two
	  // sizes below are only logged.
	  gc.dispose();
	  final int fontWidth = fm.getAverageCharWidth();
	  Guilog.out_println("ImportFileDialog: average font width: " + fontWidth);
	  final int fontHeight = fm.getHeight();
	  Guilog.out_println("ImportFileDialog: font height: " + fontHeight);
	  
	  // create a drop down layout for the shell
	  FillLayout shellLayout = new FillLayout ();
	  // FillLayout makes the single DialogArea fill the whole shell.
	  shell.setLayout (shellLayout);
	  
      // Build the Dialog User Interface.
	  DialogArea container = new DialogArea (shell, SWT.NONE);
	  
      FormLayout form = new FormLayout ();
      form.marginWidth = 10;
      form.marginHeight = 10;
      form.spacing = 10;
      container.setLayout (form); 
      
      
      
      
      //  The boxed group of the labels and the edit box
      Group group = new Group(container, SWT.NONE);
      // Each row is a label on the left, a combo in the middle and a button pinned to the right
      // edge, using FormLayout attachments set further down.
      group.setVisible(true);
      group.setEnabled(true);
      FormLayout groupLayout = new FormLayout ();
      groupLayout.marginWidth = 10;
      groupLayout.marginHeight = 10;
      groupLayout.spacing = 5;
      group.setLayout(groupLayout);
      
      //  Label, edit box, and browse button for the from folder
      final Label fromDirLabel = new Label (group, SWT.NONE);
      fromDirLabel.setText("From Directory:");
      fromDirLabel.setVisible(true);
      fromDirLabel.setEnabled(true);
      
      final Combo fromDirBox = new Combo(group, SWT.DROP_DOWN);
      fromDirBox.setVisible(true);
      fromDirBox.setEnabled(true);
            
      final Button fromDirBrowseButton = new Button (group, SWT.PUSH);
      fromDirBrowseButton.setText("   Browse...    ");   
      fromDirBrowseButton.setEnabled(true);
      
      //  Label, edit box, select button
      final Label fromFilenameLabel = new Label (group, SWT.NONE);
      fromFilenameLabel.setText("File Name: ");
      fromFilenameLabel.setVisible(true);
      fromFilenameLabel.setEnabled(true);
      
      final Combo fromFilenameTxt = new Combo(group, SWT.DROP_DOWN | SWT.BORDER);
      fromFilenameTxt.setText(getfromFileName());
      fromFilenameTxt.setVisible(true);
      fromFilenameTxt.setEnabled(fromfile_enabled);
      
      final Button fromFileBrowseButton = new Button (group, SWT.PUSH);
      fromFileBrowseButton.setText("  Select File  ");
      fromFileBrowseButton.setEnabled(fromfile_enabled);
      // Starts disabled when fromfile_enabled is false; the select job and the key listener below
      // set it to enabled again.
      fromFileBrowseButton.setEnabled(fromfile_enabled);

      // label, edit box, and browse button for the to directory
      final Label newDirLabel = new Label (group, SWT.NONE);
      newDirLabel.setText("To Directory:");
      newDirLabel.setVisible(true);
      newDirLabel.setEnabled(true);
      newDirLabel.pack();
      		      
      final Combo newDirBox = new Combo(group, SWT.DROP_DOWN);
      newDirBox.setVisible(true);
      newDirBox.setEnabled(true);
      
      final Button newDirBrowseButton = new Button (group, SWT.PUSH | SWT.CENTER);
      newDirBrowseButton.setText("   Browse...    ");   
      newDirBrowseButton.setEnabled(true);
      
      // Only the target row is locked here; the source rows stay editable unless disablefromAndNew
      // is set.
      if(from_only){
    	  newDirBox.setEnabled(false);
    	  newDirBrowseButton.setEnabled(false);
      }
      
      // create the buttons
      Composite bottomComp = new Composite (container, SWT.NONE);
      FormLayout bottomCompLayout = new FormLayout ();
      bottomCompLayout.marginWidth = 0;
      bottomCompLayout.marginHeight = 0;
      bottomCompLayout.spacing = 5;
      bottomComp.setLayout (bottomCompLayout);
      
      final Button questionButton = new Button (bottomComp, SWT.FLAT);
      questionButton.setText("");
      questionButton.setVisible(true);
      questionButton.setEnabled(true);
      // SWT images hold native resources, so this one is disposed explicitly by the shell dispose
      // listener that follows.
      final Image qimage = new Image (display,Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
      questionButton.setImage(qimage);
      
      
      shell.addDisposeListener (new DisposeListener () {
			public void widgetDisposed (DisposeEvent ev) {
				qimage.dispose ();
			
			}
		});
      
      final Button importButton = new Button (bottomComp, SWT.PUSH);
      // The '&' makes the first letter of the action text the button's keyboard mnemonic, and as
      // the default button it is pressed by Enter.
      importButton.setText("  &" + action + "  ");
      importButton.setEnabled(true);
      shell.setDefaultButton(importButton);
      final Button cancelButton = new Button (bottomComp, SWT.PUSH);
      cancelButton.setText("    &Quit    ");
      
      
      // Set up the form layout.
      // Set up the Data Dir file group.
      FormData groupData = new FormData ();
      groupData.left = new FormAttachment (0);
      groupData.right = new FormAttachment(100);
      groupData.top = new FormAttachment(0);
      group.setLayoutData(groupData);

      // set up bottomComp group.
      FormData bottomCompData = new FormData ();
      bottomCompData.left = new FormAttachment (0, 0);
      // The button strip starts at the group's bottom edge and takes up the rest of the container.
      bottomCompData.top = new FormAttachment (group, 0);
      bottomCompData.right = new FormAttachment (100, 0);
      bottomCompData.bottom = new FormAttachment (100, 0);
      bottomComp.setLayoutData(bottomCompData);

      
      // set up from directory label.
      FormData fromDirLabelData = new FormData ();
      fromDirLabelData.left = new FormAttachment (0,0);
      // Labels are centred vertically on the control beside them, so each row lines up even though
      // labels, combos and buttons differ in height.
      fromDirLabelData.top = new FormAttachment(fromDirBox, 0, SWT.CENTER);
      fromDirLabel.setLayoutData(fromDirLabelData);
      
      // set up from directory entry text
      FormData fromDirBoxData = new FormData ();
      fromDirBoxData.left = new FormAttachment (fromDirLabel, 0);
      fromDirBoxData.right = new FormAttachment(fromDirBrowseButton, 0);
      // Each combo stretches from its label to the button on its right, so it takes whatever width
      // is left over.
      fromDirBoxData.top = new FormAttachment(fromDirBrowseButton, 0, SWT.CENTER);
      fromDirBox.setLayoutData(fromDirBoxData);
      
      // set up from directory push button
      FormData fromDirBrowseButtonData = new FormData ();
      fromDirBrowseButtonData.right = new FormAttachment(100, 0);
      fromDirBrowseButtonData.top = new FormAttachment (0, 0);
      fromDirBrowseButton.setLayoutData(fromDirBrowseButtonData);
      
      
      //  set up from file name label.
      FormData fromFilenameLabelData = new FormData ();
      fromFilenameLabelData.left = new FormAttachment (0,0);
      fromFilenameLabelData.top = new FormAttachment(fromFilenameTxt, 0, SWT.CENTER);
      fromFilenameLabel.setLayoutData(fromFilenameLabelData);

      //  set up from file name entry text.
      FormData fromFilenameTxtData = new FormData ();
      fromFilenameTxtData.left = new FormAttachment (fromDirBox, 0, SWT.LEFT);
      fromFilenameTxtData.right = new FormAttachment(fromFileBrowseButton, 0);
      fromFilenameTxtData.top = new FormAttachment(fromFileBrowseButton, 0, SWT.CENTER);
      fromFilenameTxt.setLayoutData(fromFilenameTxtData);
      
      // set up from file select button
      FormData fromFileBrowseButtonData = new FormData ();
      fromFileBrowseButtonData.right = new FormAttachment(100, 0);
      // The Select File button's left edge is aligned with the Browse button's left edge and its
      // right edge with the group's, so both buttons share one right-hand column and this one sits
      // directly below.
      fromFileBrowseButtonData.left = new FormAttachment (fromDirBrowseButton, 0, SWT.LEFT);
      fromFileBrowseButtonData.top = new FormAttachment(fromDirBrowseButton, 0);
      fromFileBrowseButton.setLayoutData(fromFileBrowseButtonData);

      // set up to directory label.
      FormData newDirLabelData = new FormData ();
      newDirLabelData.left = new FormAttachment (0,0);
      newDirLabelData.top = new FormAttachment(newDirBrowseButton, 0, SWT.CENTER);
      newDirLabel.setLayoutData(newDirLabelData);
      
      // set up to directory entry text
      FormData newDirBoxData = new FormData ();
      // The target combo starts at the "From Directory:" label's right edge, so both directory
      // combos begin at the same x position.
      newDirBoxData.left = new FormAttachment (fromDirLabel, 0);
      newDirBoxData.right = new FormAttachment(newDirBrowseButton, 0);
      newDirBoxData.top = new FormAttachment(newDirBrowseButton, 0, SWT.CENTER);
      newDirBox.setLayoutData(newDirBoxData);
      
      // set up to directory push button
      FormData newDirBrowseButtonData = new FormData ();
      newDirBrowseButtonData.right = new FormAttachment(100, 0);
      // The offset of 15 adds that much space, on top of the layout spacing, between the source
      // file row and the target row.
      newDirBrowseButtonData.top = new FormAttachment(fromFileBrowseButton, 15);
      newDirBrowseButton.setLayoutData(newDirBrowseButtonData);

      // set up cancel button.
      FormData cancelButtonData = new FormData ();
      cancelButtonData.right = new FormAttachment (100, 0);
      cancelButtonData.top = new FormAttachment (0, 0);
      cancelButton.setLayoutData(cancelButtonData);
    
      // set up import button.
      FormData importButtonData = new FormData ();
      // The action button is attached to the left edge of Quit, so the pair stays right-aligned
      // with the help button alone on the left.
      importButtonData.right = new FormAttachment (cancelButton, 0);
      importButtonData.top = new FormAttachment (0, 0);
      importButton.setLayoutData(importButtonData);
      
      // set up question button.
      FormData questionButtonData = new FormData ();
      questionButtonData.left = new FormAttachment (0, 0);
      questionButtonData.top = new FormAttachment (0, 0);
      questionButton.setLayoutData(questionButtonData);
      questionButton.setToolTipText("Click on button for help.");
      
      // get the maximum sizes for the widgets
      newDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

      // Each combo temporarily holds thirty 'W' characters so that the size computed next is based
      // on that width and not on the real values filled in below.
      fromDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      fromFilenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
      
      // set the size of the dialog box
      Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
      // The measured size is stored as the container's preferred size before the combos are
      // cleared and refilled.
      container.setPrefSize(cSize);
      
      newDirBox.setText("");

      fromDirBox.setText("");
      fromFilenameTxt.setText(getfromFileName());
      
      // Applied after sizing. The target Browse button is not included here; it is disabled only
      // through from_only.
      if(disablefromAndNew){
    	  newDirBox.setEnabled(false);
          fromDirBox.setEnabled(false);
    	  fromDirBrowseButton.setEnabled(false);
    	  fromFilenameTxt.setEnabled(false);
          fromFileBrowseButton.setEnabled(false);
          
      }
      
      // set the new folder names in the history table
      historyManager = new HistoryFileManager();
	  boolean fix_separator = true;
      // The last argument asks HistoryFileManager to fix the path separators of the entries it
      // loads.
      String[] newHistoryArray = historyManager.loadFileStringArray(shell, importToHistory, true, fix_separator); 
      int size = newHistoryArray.length;
      // An empty history gets one placeholder entry so index 0 below always exists.
      if (size == 0) {
			newHistoryArray = new String[1];
			newHistoryArray[0] = "%work%" + File.separator + "?";
			size = 1;
      }
      
      int index = 0;
      String newHistoryArrayDir[] = new String[size];
	  for (index = 0; index < size; index ++) {
		  // Target-history entries are saved wrapped in single quotes (see the import handler), so
		  // they are unwrapped before display; for example 'C:\lib' becomes C:\lib.
		  newHistoryArrayDir[index] = dropQuotes(newHistoryArray[index]);
	  }
      size = index;

	  newDirBox.setItems(newHistoryArrayDir);
			
      // A non-empty o_folder from open() takes priority; otherwise the first history entry is
      // shown, and the field is then read back from whatever text the combo holds.
      if (newReturnDirectory.length() == 0) {
      	newDirBox.setText(newHistoryArrayDir[0]);
      } else {
      	newDirBox.setText(newReturnDirectory);
      }
      newReturnDirectory = newDirBox.getText();
      newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
		
      
      historyManager = new HistoryFileManager();
      String[] fromHistoryArrayDir = historyManager.loadFileStringArray(shell, importFromHistory, true, fix_separator); 
      // The same placeholder rule applies to the source-directory history; these entries are shown
      // as loaded, without dropQuotes.
      size = fromHistoryArrayDir.length;
      if (size == 0) {
		  	fromHistoryArrayDir = new String[1];
			fromHistoryArrayDir[0] = "%work%" + File.separator + "?";
			size = 1;
	  }
      
      String[] fromHistoryArrayPgm = historyManager.loadFileStringArray(shell, importFromName, true, fix_separator); 
      size = fromHistoryArrayPgm.length;
      // An empty name history falls back to "*.*", which makes the default an import of every file
      // in the source directory.
      if (size == 0) {
		  	fromHistoryArrayPgm = new String[1];
			fromHistoryArrayPgm[0] = "*.*";
			size = 1;
	  }
      
      // The from directory and file name start from the first history entries, replacing
      // the values that open() derived from i_file, unless the disabled settings are in use.
      if (!disablefromAndNew) {
    	  fromReturnDirectory = fromHistoryArrayDir[0];
    	  fromReturnFileName = fromHistoryArrayPgm[0];
      }
	
 	  fromDirBox.setItems(fromHistoryArrayDir);
      fromDirBox.setText(fromReturnDirectory);
      fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText()));
           
      // The file drop-down is the first name-history entry followed by every extension pattern;
      // for example, three extensions give a four-item list, history[0], e0, e1, e2.
      String[] extensions = GetDropDownExtensions.array4();
      size = 1 + extensions.length;
      
      String[] fileDropdownList = new String[size];
      int listIndex = 0;
	  // This loop runs once and copies only index 0, so older name-history entries are not offered
	  // in the drop-down.
	  for (listIndex = 0; listIndex < 1; listIndex ++) {
		  fileDropdownList[listIndex] = fromHistoryArrayPgm[listIndex];
      }
      for (int extIndex = 0; extIndex < extensions.length; extIndex ++) {
    	  fileDropdownList[listIndex] = extensions[extIndex];
    	  listIndex ++;
      }
      
      fromFilenameTxt.setItems(fileDropdownList);
      fromFilenameTxt.setText(fromReturnFileName);
      fromFilenameTxt.setToolTipText(fileTip);
      // Showing as many rows as there are items lets the whole list open without scrolling.
      fromFilenameTxt.setVisibleItemCount(fileDropdownList.length);
      
      
      // set up the listeners
      
      // set up the to directory listener
      newDirBox.addSelectionListener(new SelectionAdapter() {
	         	// Choosing the item "*.*" in a directory combo replaces it with "%work%", and the
	         	// tooltip always shows the path with percent-home removed.
	         	public void widgetSelected(SelectionEvent event) {
	         		// reset default to work.
	         		if(newDirBox.getText().equals("*.*")) newDirBox.setText("%work%");
	         		newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
	         	}
		  });
      
      // set up the to browse button
      newDirBrowseButton.addSelectionListener(new SelectionAdapter() {
		         public void widgetSelected(SelectionEvent event) {
		            // The chooser starts in the directory currently typed in the combo.
		            // DirectoryDialog.open returns null when the user cancels, and the combo
		            // changes only for a non-null result, which is inserted at the top of the list
		            // and selected.
		            DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
		            dirdlg.setFilterPath(Install.removePercentHome(newDirBox.getText()));
		            String directory = dirdlg.open();
		            
		            directory = Install.setToPercentHome(directory);

		            // add directory to the combo box if it exists
		            if (directory != null) {
		            	newDirBox.add(directory, 0);
		               newDirBox.setText(directory);
		               newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
		            }
		         }
	      });
      
      // set up the from directory listener 
      fromDirBox.addSelectionListener(new SelectionAdapter() {
	         	// Same rule as the target combo: a "*.*" selection becomes "%work%" and the
	         	// tooltip shows the converted path.
	         	public void widgetSelected(SelectionEvent event) {
	         		
	         		// reset default to work.
	         		if(fromDirBox.getText().equals("*.*")) fromDirBox.setText("%work%");
	         		fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText()));

	         	}
		  });
      
      // set up the from combo 
      fromFilenameTxt.addSelectionListener(new SelectionAdapter() {
	         	public void widgetSelected(SelectionEvent event) {
	         		fromFilenameTxt.setToolTipText(fileTip);
	         	}
		  });
      
      
      // set up the from directory browse button
      fromDirBrowseButton.addSelectionListener(new SelectionAdapter() {
		         public void widgetSelected(SelectionEvent event) {
		            DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
		            dirdlg.setFilterPath(Install.removePercentHome(fromDirBox.getText()));
		            String directory = dirdlg.open();
		            
		            directory = Install.setToPercentHome(directory);

		            // add directory to the combo box if it exists
		            if (directory != null) {
		            	fromDirBox.add(directory, 0);
		               fromDirBox.setText(directory);
		               fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText()));
		            }
		         }
	      });
      
      // Opens the remote or local file picker off the handler's own call, then puts the chosen
      // file name into the file combo.
      fromFileBrowseButton.addSelectionListener(new SelectionAdapter() 
      {
    	  public void widgetSelected(SelectionEvent event)
    	  {
	         String prefixStr = _classStr + "::fromFileBrowseButton::widgetSelected:: ";
	         
		     // The directory is read here on the UI thread, because Job1 may run on another thread
		     // where widgets cannot be read directly.
		     final String directory0 = fromDirBox.getText();
	    
		     class Job1 implements Runnable

		     {
		    	 public void run ()
		    	 {
		    		 SelectInterface selectInterface = new SelectInterface(getDialogShell(), ftpDialog);
		    		 // A null result means nothing was chosen, so the widgets are left unchanged.
		    		 final String file_path = selectInterface.open(directory0);
		    
		    		 if (file_path == null) return;
	        		 
	        		 // be sure any widget operation is performed in the event loop thread.
	        		 MainGui.display.syncExec(new Runnable()
		        		 {
		        			 public void run ()
		        			 {
		        				 // The dialog may have been closed while the picker was open, and
		        				 // touching disposed SWT widgets throws, so the update stops here.
		        				 if(getDialogShell().isDisposed()){
		        				      	Guilog.out_println(prefixStr+"getDialogShell.isDisposed()==true; EXIT");
		        				      	return;
		        				 }
		        				 importButton.setEnabled(true);
		        				 fromFileBrowseButton.setEnabled(true);
						              
		        				 // Only the name part of the chosen path is kept; the directory
		        				 // combo is not updated from the picker's result.
		        				 fromFilenameTxt.setText(Install.inputfileName(file_path));
		        				 fromFilenameTxt.setToolTipText(fileTip);
		        				 
		        				 
		        			 }
	        		 
		        		 }
						         
		        		 );
 	  
	         		}
	         	   
	         	
		          }
		        	 
	        	
		      
		      Job1 job1 = new Job1();

		      // With no current display from the base class, the job is queued on the base class's
		      // job loop; otherwise a new Job1 runs on a thread created by Install.threadManager.
		      if (getCurrentDisplay() == null)
		      {
		    	  getJobLoop().addJob(job1);
		      }
		      else
		      {
		    	  Thread launcher = Install.threadManager.createThread(new Job1());
		    	  launcher.start();
		      }
	      }



	      
	      }
      		  );
      
      			
      // set up the import button listener
      importButton.addSelectionListener(new SelectionAdapter() {
      	// Checks the entries in order: target text, source text, distinct directories, single-file
      	// existence, then existence of both directories. Any failure shows a TroubleWidget message
      	// and returns with the dialog still open.
      	public void widgetSelected(SelectionEvent event) {
      		
      		// create an object for the import to history file 
      	    File importToHistoryFile = new File(importToHistory);
      	    
      	    String newLibrary = null;

      	    // verify the new library field is present. Drop leading and trailing blanks.
      	    newLibrary = newDirBox.getText().trim();
      	    // Trailing separators are stripped so that comparisons and joins see one form; for
      	    // example "/data/lib//" becomes "/data/lib". A lone "/" becomes empty and is rejected
      	    // below.
      	    while (newLibrary.endsWith(File.separator)) {
   	    	   newLibrary = newLibrary.substring(0, newLibrary.length() - 1);
   	       }

      	    // set the text to remove trailing and leading spaces
	       
      	    newDirBox.setText(newLibrary);
	       
      	    // verify a new directory entry was made
      	    if (newLibrary.length() == 0) {
      	      TroubleWidget.open("Import To Directory must be entered");
      	      return;
      	    }

			// From here on the local value holds the removePercentHome form, which is used for the
			// comparison and the file checks.
			newLibrary = Install.removePercentHome(newLibrary);
	       
	       // verify the program field is present. Drop leading and trailing blanks.
      	    String my_text2 = fromFilenameTxt.getText().trim();
      	    // The trimmed text is written back, so from_file read below is the trimmed name.
      	    fromFilenameTxt.setText(my_text2);
  	        
  	       // create an object for the import from and date from history files
  	        File importFromHistoryFile = new File(importFromHistory);
  	        File importFromNameFile = new File(importFromName);
      	    
  	        String fromLibrary = null;

      	    // verify the library field is present. Drop leading and trailing blanks.
  	        fromLibrary = fromDirBox.getText().trim();
  	        while (fromLibrary.endsWith(File.separator)) {
  	        	fromLibrary = fromLibrary.substring(0, fromLibrary.length() - 1);
  	        }
  	        
      	    // set the text to remove trailing and leading spaces
  	        fromDirBox.setText(fromLibrary);
	       
  	        // verify a new directory entry was made
  	        if (fromLibrary.length() == 0) {
  	        	TroubleWidget.open("Import From Directory must be entered");
  	        	return;
  	        }
	       
			// Both directories are now in the removePercentHome form, so the equality test below
			// compares like with like.
			fromLibrary = Install.removePercentHome(fromLibrary);
				
  	        // verify a current library is not selected
  	        if (newLibrary.equals(fromLibrary)) {
  	        	TroubleWidget.open(shell, "Target directory is the same as the source directory");
  	        	return;
  	        }

  	       // get the from file name
  	       String from_file = fromFilenameTxt.getText();
  	    
  	     // drop any wild cards
	       my_text2 = from_file.replace("*", "");
	       
  	     // file only - verify the file exists
	       boolean importWildCard = true;
	       // Removing '*' leaves the length unchanged only when there is no wildcard; for example
	       // "a.txt" is checked for existence on disk, while "*.txt" shortens to ".txt" and skips
	       // the check.
	       if (my_text2.length() == from_file.length()) {
	    	 
	    	   File verify2 = new File(fromLibrary + File.separator + from_file);
		       if (!verify2.exists()) {
		         TroubleWidget.open("Import From File does not exist.\n\n" + verify2.toString());
		         return;
               }
	       
	    	   importWildCard = false;
	       }
	        
	        // verify the libraries exist -- the program and file not required
	        File temp_file = new File(Install.removePercentHome(newDirBox.getText()));
	        if (!temp_file.exists()) {
	          TroubleWidget.open("Import To Directory does not exist");
	          return;
	        }
	        
	        temp_file = new File(Install.removePercentHome(fromDirBox.getText()));
	        if (!temp_file.exists()) {
	          TroubleWidget.open("Import From Directory does not exist");
	          return;
	        }

	        // set the program content for return 
	        newReturnDirectory = newLibrary;

	        // set the library in the to library history array
  	        newLibrary = Install.setToPercentHome(newLibrary);
  	        
  	        // Target entries are saved wrapped in the quote character, which dropQuotes strips on
  	        // the next load; source directories are saved without quotes.
  	        String newLibrary2 = "'" + newLibrary + "'";
  	        
  	        historyManager.updateHistory(shell, importToHistoryFile, newLibrary2, -1, true);
			
			// set the program content for return 
			fromReturnDirectory = fromLibrary;
			fromReturnFileName = from_file;
	        
	        // set the library in the from library history array
  	        fromLibrary = Install.setToPercentHome(fromLibrary);
  	        
  	        historyManager.updateHistory(shell, importFromHistoryFile, fromLibrary, -1, true);
  	        
  	        // set the file name in the from name history
		    historyManager.updateHistory(shell, importFromNameFile, from_file, 1, true);
  	        
    	   	// drop percent home
  	        String nodepath = Install.removePercentHome(fromLibrary);
  	       
  	        // For a single file the return path is directory plus separator plus name, such as
  	        // /data/lib/a.txt; for a wildcard such as "*.*" it is just /data/lib.
  	        if (!importWildCard) nodepath = nodepath + File.separator + from_file;
  	        
  	        fromReturnPath = nodepath;
  	        
  	        // Stores the raw file text, so getWildCard returns a plain file name after a
  	        // single-file import.
  	        setWildCard(from_file);
  	      
  	        setFrom_treeNode(findTreeNode(shell, fromReturnPath));
  	        
  	        // Both lookups run synchronously through findTreeNode before the shell is disposed, so
  	        // the getters are filled when open() returns.
  	        to_treeNode = findTreeNode(shell, Install.removePercentHome(newLibrary)); 
	        
  	        // dispose of the dialog shell
  	        getDialogShell().dispose();
  	        
         }
	      }
	      );
      
      cancelButton.addSelectionListener(new SelectionAdapter() {
         		public void widgetSelected(SelectionEvent event) {
      	String prefixStr = _classStr + "::SelectionAdapter(cancelButton):: ";
      	Guilog.out_println(prefixStr+"ENTER");

      	// Clears the result fields first, so a caller that reads the getters after Quit gets null
      	// values.
      	cancelSelected();

      	// dispose of the dialog shell
        getDialogShell().dispose();

      	
      	Guilog.out_println(prefixStr+"EXIT");
        }
      });
      
      // set up the help command button
      questionButton.addSelectionListener(new SelectionAdapter() {
	         	public void widgetSelected(SelectionEvent event) {
		            String helpFile = Install.toolTipDocument + 
		            				  File.separator + 
		            				  "ImportFileDialog.html";
		            
		            // Program.launch opens the help page with the operating system's handler for
		            // .html files.
		            Program.launch(helpFile);
	         	}
		  });
      
      fromFilenameTxt.addKeyListener(new KeyAdapter() {
          
    	  public void keyPressed(KeyEvent e) {};
    	  
          // On each key release both buttons end up enabled whether or not the text contains '*',
          // and both directory tooltips are refreshed from the current combo texts.
          public void keyReleased(KeyEvent e) {
	           String my_text = fromFilenameTxt.getText();
	           my_text = my_text.replace("*", "");
	           
	           if(!fromFilenameTxt.getText().equals(my_text)){
	        	   importButton.setEnabled(true);
			       fromFileBrowseButton.setEnabled(true);
	           }
	           else{
	        	   importButton.setEnabled(true);
			       fromFileBrowseButton.setEnabled(true);
	           }
	           newDirBox.setToolTipText(Install.removePercentHome(newDirBox.getText()));
	           fromDirBox.setToolTipText(Install.removePercentHome(fromDirBox.getText()));

          }
      });
      
	  // Packing uses the preferred size stored on the container earlier, which sets the shell
	  // size.
	  shell.pack ();
	  
	  return;
   }
   
   
   /**
    * Looks up the tree node for one path on the calling thread. It returns the first node that
    * NodeFactory.findFullPath reports, or null when the list is empty.
    */
   public TreeNode<TreeData> findTreeNode(Shell shell, String i_path){
	   
		Guilog.out_println("ImportFileDialog:findTreeNode ENTER path" + i_path);
		TreeNode<TreeData> return_node = null;

	    // The path is wrapped in a one-element array, so the loop body runs exactly once and
	    // return_node holds that single result.
	    String[] filePathList = new String[]{i_path};
		
		for (String elem : filePathList) 
		{
			
			final String path = elem;

				class SearchWorker implements Runnable {

					public TreePath _searchPath = null;
					public TreeNode<TreeData> foundNode = null;
						
					public SearchWorker(String pathStr) 
					{
							_searchPath = new TreePath(pathStr);
					}
					
					public void run() 
					{
						ArrayList<TreeNode<TreeData>> foundList = NodeFactory.findFullPath(_searchPath);
												
						if (!foundList.isEmpty())
						{
							foundNode = foundList.get(0);
						}
											
					}
						
				}
			
				SearchWorker job1 = new SearchWorker(path);
	             			
				// run() is called directly, not on a new thread, so foundNode is already set when
				// it is read on the next line.
				job1.run();
								
				return_node = job1.foundNode;
				
			
		}
			
		Guilog.out_println("MainGui::widgetSelected(findFullPathTest):: EXIT");
	    
			return return_node;
	   
   
   }
   
   /**
    * Strips one pair of enclosing quote characters and maps null to "". For example 'abc' becomes
    * abc, while a lone ' or a string quoted at only one end is returned unchanged.
    */
   private String dropQuotes( String i_string){
		if (i_string == null) return "";
		
		if (i_string.length() >= 2 && i_string.charAt(0) == quote &&
	    		i_string.charAt(i_string.length()-1) == quote) {
			
			i_string = i_string.substring(1,i_string.length()-1);
	    }
	    return i_string;
	}

public boolean isDisablefromAndNew() {
	return disablefromAndNew;
}

public void setDisablefromAndNew(boolean disablefromAndNew) {
	this.disablefromAndNew = disablefromAndNew;
}

public String getDisabledfromDir() {
	return disabledfromDir;
}

public void setDisabledfromDir(String disabledfromDir) {
	this.disabledfromDir = disabledfromDir;
}

public String getDisabledfromFile() {
	return disabledfromFile;
}

public void setDisabledfromFile(String disabledfromFile) {
	this.disabledfromFile = disabledfromFile;
}


@Override
public void cancelSelected() {

	String prefixStr = _classStr + "::"; 
	String methodStr = "cancelSelected:: "; 

	Guilog.out_println(prefixStr+methodStr+"ENTER");
	
	newReturnDirectory = null;
	fromReturnDirectory = null;
	fromReturnFileName = null;
	fromReturnDirectory = null;
	
	from_treeNode = null;
	to_treeNode = null;

	Guilog.out_println(prefixStr+methodStr+"EXIT");
	
}

public TreeNode<TreeData> getFrom_treeNode() {
	return from_treeNode;
}



/**
 * Filled by the import handler from the lookup of fromReturnPath.
 */
public void setFrom_treeNode(TreeNode<TreeData> from_treeNode) {
	this.from_treeNode = from_treeNode;
}

public String getWildCard() {
	return wildCard;
}

/**
 * Assigned by the import handler with the trimmed file-name text, whether or not it contains '*'.
 */
public void setWildCard(String wildCard) {
	this.wildCard = wildCard;
}

}
