/*
 * Shows a modal prompt for a remote PDS name pattern, offering past searches from a history file
 * and a default wildcard built from the caller's PDS name. open hands an OpenJob runnable to the
 * inherited open, and the runnable creates the shell, derives the wildcard and button caption,
 * then calls createContents to build the widgets and listeners. An accepted name is checked,
 * appended to the same history file the list was loaded from, wrapped in single quotes and left in
 * pdsName, which open returns through getpdsName. Cancel clears pdsName and file_name so open
 * returns null, and a help button opens an HTML page with the system's associated program.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

/**
 * A class that creates a modal dialog to query a user for an input string
 * 
 */
public class RemoteWildCardDialog extends DialogForThread {

    private static final String _classStr = "RemoteWildCardDialog";
    
	/**
	 * Set only by the action handler to the quoted name; createContents resets it to null after
	 * filling the combo, and cancelSelected clears it.
	 */
	private String pdsName = null;
	private String file_name;
	private String message;
	/**
	 * Default combo text: the caller's PDS name followed by a .* pattern, derived in OpenJob.run.
	 */
	private String wild_card;
	private String action;
	private HistoryFileManager historyManager;
	/**
	 * Full path of the search history file, shared by loading the list and recording accepted
	 * names; as a static final it is computed once when the class is initialised, so
	 * Install.historyDir and Install.mfDSNsearchHistory must already be set by then.
	 */
	private static final String mfDSNsearchHistory = Install.historyDir.toString() + File.separator + Install.mfDSNsearchHistory;

	// ------------------------------------------------------------------------
	// :: CONSTRUCTOR
	// -------------------------------------------------------------------------
	public RemoteWildCardDialog(Shell parent, int style, String title) {
		super(parent, style);
		// The title is stored now and applied to the shell in OpenJob.run.
		setText(title);
	}

	// -------------------------------------------------------------------------
	// :: SET/GET MESSAGE
	// -------------------------------------------------------------------------
	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
	public String getpdsName() {
		return pdsName;
	}
	public String getFileName() {
		return file_name;
	}
	
	public void setFileName(String file) {
		this.file_name = file;
	}

	/**
	 * ------------------------------------------------------------------------
	 * :: OPEN
	 * -------------------------------------------------------------------------
	 * 
	 * Method to initialize the new dialog canvas. The rest of the creation is
	 * done by the OpenJob runnable handed to DialogForThread.open.
	 * 
	 * @return the selected PDS name, or null if the dialog was cancelled
	 */
	public String open(final String i_action, final String i_PDS) {	// ------ open
	    
	    String prefixStr = "RemoteWildCardDialog::open:: ";
	    
        Guilog.out_println("RemoteWildCardDialog::open:: ENTER");
    
		
        //
        // ************************************************************************
        // Class to create dialog shell.
        // ************************************************************************
        //
        class OpenJob implements Runnable {
            public void run () {
                
                // With the parent disposed no shell is created, so nothing is recorded with
                // setDialogShell in this run.
                if (getParent().isDisposed()) { // In case the parent is disposed!
                    Guilog.out_println("RemoteWildCardDialog::open:: getParent().isDisposed() == true; EXIT");
                    return;
                }
                
                Display display = getParent().getDisplay();

                Shell shell = new Shell(getParent(), getStyle());
                
                // Recording the shell lets open check for a built dialog before reading pdsName.
                setDialogShell(shell);
                
                ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
                shell.setImage(image.getResource());
                
                // The icon image is passed to a dispose listener on the shell, tying its release
                // to the shell's lifetime.
                shell.addDisposeListener(new ImageDisposeListener(image));
                
                shell.setText(getText());
                
                String i_file = "PASSWORD";

                historyManager = new HistoryFileManager(); // create History File manager
                
                // Dots become path separators so Install.inputPathDrop can work on the name as a
                // path, then separators turn back into dots and .* is appended; if inputPathDrop
                // leaves the path unchanged and the separator is a slash, USER.DATA becomes
                // USER/DATA and then USER.DATA.*.
                wild_card = i_PDS.replace(".", File.separator);
                wild_card = Install.inputPathDrop(wild_card);
                wild_card = wild_card.replace(File.separator, ".") + ".*";
                file_name = i_file;
                action = i_action;
                // The caption is the trimmed action word with a leading ampersand mnemonic and a
                // padding space on each side, so "Search" gives " &Search ".
                action = " &"+action.trim()+" ";

                // createContents reads both wild_card and action, so they must be set before it
                // runs.
                createContents(shell, display);

            } // END run method (in class OpenJob)
        } // END OpenJob class
        
        //
        // Run the dialog creation job.
        //
        OpenJob openJob = new OpenJob();
        // The runnable is handed to the inherited open, which is where the shell gets built.
        super.open(openJob);
	    
        
        String rval = null;
        // A result is read only when a dialog shell was recorded; after Cancel pdsName is null, so
        // null is returned.
        if (getDialogShell() != null) rval = getpdsName();
        
        Guilog.out_println("RemoteWildCardDialog::open:: EXIT");
        
		return rval;
	} // ------------------------------------------------------------------ END open

	// -------------------------------------------------------------------------
	// :: CREATECONTENTS
	// -------------------------------------------------------------------------
	private void createContents(final Shell shell, Display display) { // ----- createContents

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
	    // The shell's FillLayout makes the single DialogArea fill it, while its FormLayout places
	    // the children with 10-pixel margins and spacing.
	    DialogArea container = new DialogArea(shell, SWT.NONE);
	    
	    FormLayout form = new FormLayout();
	    form.marginWidth = 10;
	    form.marginHeight = 10;
	    form.spacing = 10;
	    
	    container.setLayout(form);
		
	    //------------------------
	    // Create widgets
	    //------------------------
	    
	    Group group = new Group(container, SWT.NONE);
	    group.setEnabled(true);
	    group.setVisible(true);

	    FormLayout groupFormLayout = new FormLayout();
	    groupFormLayout.marginHeight = 30;
	    groupFormLayout.marginWidth  = 10;
	    groupFormLayout.spacing      = 5;
	    group.setLayout(groupFormLayout);
	    
	    Composite bottomComp = new Composite(container, SWT.NONE);
	    
	    FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.marginWidth  = 0;
	    bottomCompLayout.spacing = 5;
	    bottomComp.setLayout(bottomCompLayout);
			
		Label PDSLabel = new Label(group, SWT.NONE);
		PDSLabel.setText("PDS name:");
	    PDSLabel.setVisible(true);
	    PDSLabel.setEnabled(true);

        int borders = SWT.DROP_DOWN;
        final Combo PDSCombo = new Combo(group, borders);
        PDSCombo.setVisible(true);
        PDSCombo.setEnabled(true);
        
        // Image-only flat help button at the left of the button row; its text is empty and the
        // tooltip set further down explains it.
        Button questionButton = new Button(bottomComp, SWT.FLAT);
	    questionButton.setText("");
	    questionButton.setVisible(true);
	    questionButton.setEnabled(true);
	    // SWT images hold native resources that garbage collection does not free, so the dispose
	    // listener added next releases this one together with the shell.
	    final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
    	questionButton.setImage(qimage);

    	shell.addDisposeListener(new DisposeListener () {
      	  public void widgetDisposed(DisposeEvent ev) { qimage.dispose(); }
      	  });

	    Button actionButton = new Button(bottomComp, SWT.PUSH);
	    actionButton.setText(action);
	    actionButton.setEnabled(true);
	    actionButton.setVisible(true);
	    // Pressing Enter triggers the action button, since it is the shell's default button.
	    shell.setDefaultButton(actionButton);

	    Button cancelButton = new Button(bottomComp, SWT.PUSH);
	    cancelButton.setText("   &Cancel   ");
	    cancelButton.setVisible(true);
	    cancelButton.setEnabled(true);
       
	    //----------------------------------
	    // End of widget creation
	    //----------------------------------
	    
	    
	    //--------------------------------------------
	    // Create layout for the various displays
	    //--------------------------------------------
	    
	    FormData groupData = new FormData();
	    groupData.left   = new FormAttachment(0, 0);
	    groupData.right  = new FormAttachment(100, 0);
	    groupData.top    = new FormAttachment(0, 0);
	    // The group's bottom edge is attached to the top of the button row, so the group fills the
	    // height above it.
	    groupData.bottom = new FormAttachment(bottomComp, 0);
	    group.setLayoutData(groupData);
	    
	    FormData bottomCompData = new FormData();
	    bottomCompData.left = new FormAttachment(0, 0);
	    bottomCompData.right = new FormAttachment(100, 0);
	    bottomCompData.bottom = new FormAttachment(100, 0);
	    bottomComp.setLayoutData(bottomCompData);
	    
	    
	    //-----------------------
	    // Inside Group display
	    //-----------------------
	    
	    FormData pdsLabelData = new FormData();
	    pdsLabelData.left = new FormAttachment(0, 0);
      // SWT.CENTER aligns the label with the combo's vertical center rather than its top.
      pdsLabelData.top = new FormAttachment(PDSCombo, 0, SWT.CENTER);
	    PDSLabel.setLayoutData(pdsLabelData);
	    
	    FormData pdsComboData = new FormData();
	    pdsComboData.left = new FormAttachment(PDSLabel, 0);
	    pdsComboData.right = new FormAttachment(100, 0);
	    pdsComboData.top = new FormAttachment(0, 0);
	    PDSCombo.setLayoutData(pdsComboData);
	    
	    //-----------------------
	    // Inside bottomComp display
	    //-----------------------
	    
	    FormData cancelButtonData = new FormData();
	    cancelButtonData.bottom = new FormAttachment(100, 0);
	    cancelButtonData.right = new FormAttachment(100, 0);
	    cancelButton.setLayoutData(cancelButtonData);
	    
	    FormData actionButtonData = new FormData();
	    // The action button sits just left of Cancel, which is pinned to the bottom-right corner.
	    actionButtonData.right = new FormAttachment(cancelButton, 0);
	    actionButtonData.bottom = new FormAttachment(100, 0);
	    actionButton.setLayoutData(actionButtonData);
	    
	    FormData questionButtonData = new FormData();
	    // The help button is pinned to the bottom-left, opposite the action and Cancel pair.
	    questionButtonData.left = new FormAttachment(0, 0);
	    questionButtonData.bottom = new FormAttachment(100, 0);
	    questionButton.setLayoutData(questionButtonData);
	    questionButton.setToolTipText("Click on button for help.");
	    
	    
	    // --------------------------------------------------
	    // GET DEFAULT VALUES AND STORE THEM IN COMBOS
	    // --------------------------------------------------
	    // size the dialog for a full-length (44 character) name
	    PDSCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	    // The preferred size is measured while the placeholder fills the combo and recorded with
	    // setPrefSize before the text is cleared.
	    Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true); // preferred size
	    container.setPrefSize(cSize);
	    PDSCombo.setText("");
	    
        String[] historyArray0 = {wild_card};
        // Past search names come from the shared history file; when the returned array is empty
        // the list holds just the wildcard instead.
        String[] historyArray = historyManager.loadFileStringArray(shell, mfDSNsearchHistory, false, false);
        int size = historyArray.length;
        if (size > 0) {
            PDSCombo.setItems(historyArray);
        } else {
        	historyArray = historyArray0;
        	PDSCombo.setItems(historyArray);
        }
        // The combo text is always the wildcard, even when history entries fill the list, so the
        // default follows the caller's PDS name rather than the last search.
        PDSCombo.setText(wild_card);
    	// The tooltip reflects only this initial text and is not updated as the user types.
    	PDSCombo.setToolTipText(PDSCombo.getText());

	    // Cleared after seeding so only the action handler can set a result.
	    pdsName = null;

	    // -------------------------------------------
	    // Add listeners
	    // -------------------------------------------

	    actionButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent event) { // -- actionButton::widgetSelected(In RemoteWildCardDialog)
	    	  
	        final String prefixStr = "RemoteWildCardDialog::widgetSelected(actionButton):: ";
	        Guilog.out_println(prefixStr + "ENTER");
	        
	        String file = null;
	        String library = PDSCombo.getText();
            
	        // Names of one character or less are rejected with a message window before validation,
	        // and the dialog stays open.
	        if (library.length() <= 1) {
              TroubleWidget.open(_classStr + ":: Remote PDS name is invalid (name length must be > 1)");	            
              return;
            }

            ValFileName valFile = new ValFileName();
            // validateName receives the text and the limit 44; on false the dialog stays open and
            // nothing is written to history.
            boolean valid_name = valFile.validateName(shell, library, 44);
            if (!valid_name) {
              Guilog.out_println(prefixStr + "library="+library+"; valid_name == false; EXIT");	            
              return;
            }
            
            File historyFile = new File(mfDSNsearchHistory);
            // Only names that passed both checks are recorded, and the text is stored as typed,
            // without the quotes added below.
            historyManager.updateHistory(shell,historyFile,library,0,false); // update the history file with the new library value
	        	  
	        // Every name reaching here is longer than one character, so this branch always runs:
	        // 'A.B' is kept as it is, and A.B becomes 'A.B'.
	        if (library.length() > 1) {
	          if (library.charAt(0) == '\'') pdsName = library;
	          else                           pdsName = "'" + library + "'";
	        }
	        
	        Guilog.out_println(prefixStr + "pdsName=" + pdsName);
	        Guilog.out_println(prefixStr + "EXIT");
	        
	        // Disposing ends the dialog with pdsName set, and open then returns that value through
	        // getpdsName.
	        shell.dispose();
	        
	      } // ------------- END widgetSelected (In RemoteWildCardDialog) -------------------------
	    }); // END  actionButton.addSelectionListener()
	    
	    
	    questionButton.addSelectionListener(new SelectionAdapter() { // ------------- help button handler
		      public void widgetSelected(SelectionEvent event) {
		    	  // The help page path joins Install.toolTipDocument with a fixed file name, and
		    	  // Program.launch opens it with the program the operating system associates with
		    	  // that file type.
		    	  String helpFile = Install.toolTipDocument + File.separator + "RemoteWildCardDialog.html";
		    	  Program.launch(helpFile);
		      }
		});

	    cancelButton.addSelectionListener(new SelectionAdapter() { // Cancel button handler
	      public void widgetSelected(SelectionEvent event) {
	    	// Unlike the action handler this uses close, which sends the shell a close event
	    	// before disposing it; cancelSelected runs first so open returns null.
	    	cancelSelected();
	        shell.close();
	      }	      
	    }); // END  cancelButton.addSelectionListener()
	    
	    
	    //-------------------------------------------
	    
	    shell.pack(true);

	} // ---------------------------------------------------------- END createContents
	
//---------------------------------------------------------------------------------
//----- OVERRIDES
//---------------------------------------------------------------------------------
	@Override
	public void cancelSelected() {
		// Clearing the result and file name makes a cancelled dialog yield null from both open and
		// getFileName.
		pdsName = null;
		file_name = null;
	} // -------- END cancelSelected (overrides method of DialogForThread) ----- 

} // ------------------------------------------------ END CLASS RemoteWildCardDialog
