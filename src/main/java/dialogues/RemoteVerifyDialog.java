/*
 * Shows a modal prompt for a remote PDS name and returns it wrapped in single quotes, or null on
 * cancel. open builds an OpenJob runnable and passes it to the inherited open, and that runnable
 * creates the shell, sets the button caption and calls createContents to build and lay out the
 * widgets. The combo is seeded with the name given through setpdsName, or a fixed default when
 * none was given, and the field is then cleared, so pdsName later holds only what the action
 * button accepted. Cancel and the action button both dispose the shell, and open reads pdsName as
 * its result.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

/**
 * A class that creates a modal dialog to query a user for an input string
 * 
 */
public class RemoteVerifyDialog extends DialogForThread {

    private static final String _classStr = "RemoteVerifyDialog";
    
	/**
	 * Seed name for the combo before the dialog opens, then the accepted, quoted result;
	 * createContents resets it to null once the combo is filled, so a seed never comes back as the
	 * result.
	 */
	private String pdsName = null;
	private String file_name;
	private String message;
	/**
	 * Caption for the action button, built in OpenJob.run from the caller's action word.
	 */
	private String action;
	private HistoryFileManager historyManager;

	// ------------------------------------------------------------------------
	// :: CONSTRUCTOR
	// -------------------------------------------------------------------------
	public RemoteVerifyDialog(Shell parent, int style, String title) {
		super(parent, style);
		// The title is only stored here and is applied to the shell later in OpenJob.run, since no
		// shell exists yet.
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
	/**
	 * Only seeds the combo, so it must be called before open, because createContents clears the
	 * field right after reading it.
	 */
	public void setpdsName(String i_pdsName) {
		this.pdsName = i_pdsName;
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
	public String open(final String i_action) {	// ------ open
	    
	    String prefixStr = "RemoteVerifyDialog::open:: ";
	    
        Guilog.out_println("RemoteVerifyDialog::open:: ENTER");
        Guilog.out_println("RemoteVerifyDialog::open:: i_action="+i_action);
    
		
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
                    Guilog.out_println("RemoteVerifyDialog::open:: getParent().isDisposed() == true; EXIT");
                    return;
                }
                
                Display display = getParent().getDisplay();

                Shell shell = new Shell(getParent(), getStyle());
                
                // Recording the shell lets open, after the inherited open returns, check for a
                // built dialog before it reads pdsName.
                setDialogShell(shell);
                
	            ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
            	shell.setImage(image.getResource());
        		
            	// The icon image is handed to a dispose listener on the shell, tying its release
            	// to the shell's lifetime.
            	shell.addDisposeListener(new ImageDisposeListener(image));
            	
            	shell.setText(getText());
            	
            	String i_file = "PASSWORD";

                historyManager = new HistoryFileManager(); // create History File manager
                                          

                file_name = i_file;
                action = i_action;
                // The caption becomes the trimmed action word with a leading ampersand and a space
                // on each side; for example "Verify" gives " &Verify ", where the ampersand marks
                // V as the button's keyboard mnemonic.
                action = " &"+action.trim()+" ";

                // Widgets are built only after action is set, because the action button reads it
                // for its text.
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
        // A result is read only when a dialog shell was recorded; after Cancel, or after accepting
        // a name of one character or less, pdsName is null and so is the return value.
        if (getDialogShell() != null) rval = getpdsName();
        
        Guilog.out_println("RemoteVerifyDialog::open:: EXIT");

		return rval;
	} // ------------------------------------------------------------------ END open

	// -------------------------------------------------------------------------
	// :: CREATECONTENTS
	// -------------------------------------------------------------------------
	private void createContents(final Shell shell, Display display) { // ----- createContents

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
	    // The shell's FillLayout makes the single DialogArea fill it, while the FormLayout inside
	    // does the placement with 10-pixel margins and spacing.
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

	    Button actionButton = new Button(bottomComp, SWT.PUSH);
	    actionButton.setText(action);
	    actionButton.setEnabled(true);
	    actionButton.setVisible(true);
	    // Pressing Enter in the dialog triggers the action button, since it is the shell's default
	    // button.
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
	    // The group's bottom is tied to the top of the button row, so the group takes all the
	    // height above the buttons, less the form spacing.
	    groupData.bottom = new FormAttachment(bottomComp, 0);
	    group.setLayoutData(groupData);
	    
	    FormData bottomCompData = new FormData();
	    bottomCompData.left = new FormAttachment(0, 0);
	    bottomCompData.right = new FormAttachment(100, 0);
	    // The button row is pinned to the bottom and both sides, so it keeps its natural height
	    // while the group stretches.
	    bottomCompData.bottom = new FormAttachment(100, 0);
	    bottomComp.setLayoutData(bottomCompData);
	    
	    
	    //-----------------------
	    // Inside Group display
	    //-----------------------
	    
	    FormData pdsLabelData = new FormData();
	    pdsLabelData.left = new FormAttachment(0, 0);
      // SWT.CENTER lines the label up with the vertical center of the combo rather than its top.
      pdsLabelData.top = new FormAttachment(PDSCombo, 0, SWT.CENTER);
	    PDSLabel.setLayoutData(pdsLabelData);
	    
	    FormData pdsComboData = new FormData();
	    // The combo starts at the label's right edge and stretches to the group's right edge.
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
	    // The action button sits just left of Cancel, so the pair is right-aligned in the row.
	    actionButtonData.right = new FormAttachment(cancelButton, 0);
	    actionButtonData.bottom = new FormAttachment(100, 0);
	    actionButton.setLayoutData(actionButtonData);
	    
	    
	    // --------------------------------------------------
	    // GET DEFAULT VALUES AND STORE THEM IN COMBOS
	    // --------------------------------------------------
	    // size the dialog for a full-length (44 character) name
	    PDSCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	    // The preferred size is measured while the combo holds the placeholder and recorded on the
	    // container with setPrefSize before the placeholder is cleared.
	    Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true); // preferred size
	    container.setPrefSize(cSize);
	    PDSCombo.setText("");
	    
	    // With no seed name the single list entry is the fixed default; a non-empty seed replaces
	    // it.
	    String[] historyArray = {"SYS1.SFSYCCLM"};
	    if (pdsName != null && pdsName.length() != 0) {
	    	historyArray[0] = pdsName;
	    }
	    int size = 1;
	    // size is fixed at 1, so the combo always gets the one-entry list and shows that entry as
	    // its text.
	    if (size > 0) {
	    	PDSCombo.setItems(historyArray);
	    	PDSCombo.setText(historyArray[0]);
	    }
	    
	    // The tooltip shows the initial text only; nothing here updates it when the user edits the
	    // combo.
	    PDSCombo.setToolTipText(PDSCombo.getText());

	    // Clearing the seed here means pdsName becomes non-null again only in the action handler.
	    pdsName = null;

	    // -------------------------------------------
	    // Add listeners
	    // -------------------------------------------

	    actionButton.addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent event) { // -- actionButton::widgetSelected(In RemoteVerifyDialog)
	    	  
	    	  String file = null;
	    	  String library = PDSCombo.getText();
	    	  ValFileName valFile = new ValFileName();
	    	  // validateName receives the text and 44, the same full length the combo was sized
	    	  // for; on false the handler returns and the dialog stays open for correction.
	    	  boolean valid_name = valFile.validateName(shell, library, 44);
	    	  if (!valid_name) return;
	    	  
	    	  // A name of one character or less is not stored, leaving pdsName null, yet the shell
	    	  // is still disposed, so open returns null just as after Cancel.
	    	  if (library.length() > 1) {
	    		  // Names already starting with a quote are kept as typed and others are wrapped,
	    		  // so SYS1.X becomes 'SYS1.X'.
	    		  if (library.charAt(0) == '\'') pdsName = library;
	    		  else                           pdsName = "'" + library + "'";
	    	  }
    		  shell.dispose();
	    	  
	      } // ------------- END widgetSelected (In RemoteVerifyDialog) -------------------------
	    }); // END  actionButton.addSelectionListener()

	    cancelButton.addSelectionListener(new SelectionAdapter() { // Cancel button handler
	      public void widgetSelected(SelectionEvent event) {
	    	// cancelSelected clears both result fields before the shell goes away, so open returns
	    	// null.
	    	cancelSelected();
	        shell.dispose();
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

} // ------------------------------------------------ END CLASS RemoteVerifyDialog
