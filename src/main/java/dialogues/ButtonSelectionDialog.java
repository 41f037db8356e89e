/*
 * Shows a scrollable list of check boxes built from the lines of a list file and lets the user
 * check or uncheck entries. It can also add new entries from a combo box or a directory browser,
 * and on Finish it writes the checked state back to that file. open wraps the work in an OpenJob
 * for the DialogForThread base; the job creates the shell, calls setColors to reset per-open
 * state, loadString to read the file and createContents to build the widgets. return_array,
 * return_array_select and myButtons are parallel lists sharing one index, and loadButton creates a
 * check box for each null slot in myButtons. open reports success only if return_array is still
 * non-null when the dialog ends; Cancel and the close box set it to null.
 */
package dialogues;

import commits.CommitPrgChanges;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

public class ButtonSelectionDialog extends DialogForThread {
	private static final String _classStr = "ButtonSelectionDialog";

	private static final String fontName = "Arial", buttonFontName = "Courier New";
	private static final int fontHeight=10, fontSize=10, gap=10, buttonFontSize=10;
	
	/**
	 * Set by loadButton to the current entry count; static, so it is shared by every instance.
	 */
	private static int loop_limit=0;
	/**
	 * Static, so every instance reads whatever the last constructor or open variant stored; the
	 * open variants must set allow_add and allow_browse before createContents reads them.
	 */
	private static boolean update, verify, archive, allow_add=false, allow_browse=false;
	/**
	 * Path of the list file that loadString reads and the Finish handler rewrites; set from the
	 * open argument.
	 */
	String hists_dirList;
	/**
	 * Length of the longest loaded line, capped by loadString; it sets the width of the
	 * placeholder rows used to size the dialog.
	 */
	private static int max_size=0;

	/**
	 * When true, Finish passes every entry through Install.setToPercentHome before writing the
	 * file.
	 */
	private boolean percent_home=true; 
	
	/**
	 * Entry texts in display order; null after Cancel or a close-box close, which is how open
	 * learns there is no result.
	 */
	private ArrayList<String> return_array = null;
	/**
	 * Checked state per entry, at the same index as return_array.
	 */
	private ArrayList<Boolean> return_array_select=null;

	/**
	 * myButtons holds the check box for each entry at the same index, with null meaning loadButton
	 * has not built it yet; myButtons_original records the first widget placed in each slot.
	 */
	private ArrayList<Button> myButtons=null, myButtons_original=null;
	private HistoryFileManager historyManager;

	/**
	 * Static system colours assigned in setColors and applied to each entry check box.
	 */
	private static Color buttonBackgroundColor, buttonForgroundColor, checkboxForgroundColor, checkboxBackgroundColor;
	private Font buttonFont;
	
	/**
	 * Taken from the parent in the constructor so setColors can look up system colours.
	 */
	private final Display display;

	//--------------------------------------------------------------------------------
	private Shell shell;
	/**
	 * Set by Finish so the close listener does not discard a result that was already accepted.
	 */
	private boolean finish_hit = false;
	/**
	 * Raw label text; getAction_button trims it and adds a mnemonic marker before it is shown.
	 */
	private String action_button = "  Finish  ";
	
	private String action_button_tip = "";
	private String cancel_button_tip = "";


	private String cancel_button = "  Cancel  ";
	/**
	 * Initial checked state for loaded and added entries; when false, Finish also inverts every
	 * flag before writing, so the file receives the opposite of what the user sees.
	 */
	private boolean keep_checked = true;
	

	//----------------------------------------------------------------- 
	public ButtonSelectionDialog(Shell parent, int style, boolean i_update, boolean i_verify, boolean i_archive, String i_title) {

		// Static fields are reset here because a previous dialog may have left them changed.
		super(parent, style);
		
		//Static state is shared between instances, so reset it
		loop_limit = 0;
		allow_add = false;
		allow_browse = false;
		setAction_button_tip("button re-constructs the file with checked items. Unchecked items are deleted.");
		setCancel_button_tip("button exits current dialog without any action");
		setText(i_title);
		// update decides whether Finish rewrites the file, verify whether Add insists on an
		// existing directory, and archive whether the file is archived before the rewrite.
		update = i_update;
		verify = i_verify;
		archive = i_archive;
		display = getParent().getDisplay();
		
//end constructor		
	}
	
	//------------------------------------------------------------------------------------------------
	public void setPercentHome(boolean flag){
		// Read only when Finish is pressed, so it must be set before then.
		percent_home = flag;
	}
	//------------------------------------------------------------------------------------------------
	public boolean openAddOn(String i_dir){
		
		// Shows the New item label, the combo, the Add button and the Browse button.
		allow_add = true;
		allow_browse = true;
		return open(i_dir);
	}
	//------------------------------------------------------------------------------------------------
	public boolean openAddOff(String i_dir){
		
		// Hides the combo, Add and Browse, so only the loaded entries can be checked or unchecked.
		allow_add = false;
		allow_browse = false;
		return open(i_dir);
	}

	//------------------------------------------------------------------------------------------------
	public boolean openAddBrowseOff(String i_dir){
		
		// Allows typing or picking an entry in the combo and adding it, but hides the Browse
		// button.
		allow_add = true;
		allow_browse = false;
		return open(i_dir);
	}
	
	//------------------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------
	public boolean open(String i_dir) {

		final String prefixStr="ButtonSelectionDialog::open:: ";
		Guilog.out_println("ButtonSelectionDialog::open:: ENTER");
		Guilog.out_println(prefixStr+"i_dir="+i_dir);
		
		//--------------------------------------------------------------------------------
		class OpenJob implements Runnable {
			public void run() {

			// With the parent gone no shell is built, and open's result check treats a missing
			// dialog shell as false.
			if(getParent().isDisposed()){
				Guilog.out_println("ButtonSelectionDialog::open:: getParent().isDisposed() == true; EXIT");
				return;
			}
			Display display = getParent().getDisplay();
			
			final Shell shell = new Shell(getParent(),SWT.SHELL_TRIM | SWT.BORDER);
			// Registered with the base class so that getDialogShell is non-null and the error
			// pop-ups have an owner.
			setDialogShell(shell);
			
			// The icon is loaded from the install images directory and freed by the dispose
			// listener when the shell goes away.
			final ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp") ;
		    shell.setImage(image.getResource());       
		    shell.addDisposeListener(new ImageDisposeListener(image));
				
			shell.setText(getText());
			shell.setToolTipText("Updating: " + i_dir);
			
			//Load directory string array
			hists_dirList = i_dir;
			// Must run before loadString and createContents, because it recreates the font and
			// empties the parallel lists that createContents fills.
			setColors();
			// Runs before createContents because it sets max_size, which the placeholder sizing
			// needs.
			String [] i_array = loadString(shell);	//Get the list of entries
			createContents(shell,display,i_array); //Display the list of entries plus the various buttons

//end run		
			}
			
//end class		
		};
		//--------------------------------------------------------------------------------

		OpenJob openJob = new OpenJob();
		// The result check below reads return_array and the dialog shell after this call returns.
		super.open(openJob);
	
		
		Guilog.out_println("ButtonSelectionDialog::open:: EXIT");
		// Example: Finish sets finish_hit and leaves return_array filled, so the result is true;
		// Cancel or the close box set it to null, so the result is false.
		if(getDialogShell() != null){
			if(return_array == null)
				return false; //cancelled or closed
			else
				return true; //finished
		}
		else return false; //for no shell


//end open()		
	}
	
	//------------------------------------------------------------------------------------------------
	public void setColors() {
		
		 // System colours belong to the display, so they are only looked up here and never
		 // disposed.
		 buttonBackgroundColor       = display.getSystemColor(SWT.COLOR_WHITE);
		 buttonForgroundColor        = display.getSystemColor(SWT.COLOR_BLACK);
		 checkboxForgroundColor		 = display.getSystemColor(SWT.COLOR_GREEN);
		 checkboxBackgroundColor	 = display.getSystemColor(SWT.COLOR_WHITE);
		//Recycled so reset	
		buttonFont				 = new Font(getParent().getDisplay(),buttonFontName,buttonFontSize,SWT.NORMAL);
		
		// New empty lists for each open keep entries from an earlier open of the same instance out
		// of this one.
		return_array = new ArrayList<String>(0);
		return_array_select = new ArrayList<Boolean>(0);
		
		myButtons = new ArrayList<Button>(0);
		myButtons_original = new ArrayList<Button>(0);
		
//end setColors		
	}
	
	//------------------------------------------------------------------------------------------------
	private boolean createContents(final Shell shell, Display display, String [] i_array) {
		
		Guilog.out_println("ButtonSelectionDialog: create content");
			
		// This font is created per call and released in the shell dispose listener below.
		final Font defaultFont		 = new Font(getParent().getDisplay(),fontName,fontSize,SWT.NORMAL);
		final Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		final Color comboForegroundColor  = display.getSystemColor(SWT.COLOR_BLACK);
		
		// FillLayout makes the single container fill the whole shell.
		FillLayout shellLayout = new FillLayout();
  	    shell.setLayout(shellLayout);   

		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight=0;
		layout.marginWidth=0;
		layout.spacing=0;
		container.setLayout(layout);	
		
		//Top Area================================================
		Composite topComp = new Composite(container,SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth=10;
		topCompLayout.marginHeight=10;
		topCompLayout.spacing=5;
		topComp.setLayout(topCompLayout);
		
		//new item string
		Label description = new Label(topComp,SWT.NONE);
		// The ampersand marks N as the keyboard mnemonic.
		description.setText("&New item: ");
		// Hidden and disabled unless the chosen open variant allows adding.
		description.setVisible(allow_add);
		description.setEnabled(allow_add);
		// combo box
	    final Combo workCombo = new Combo (topComp,SWT.DROP_DOWN);
	    workCombo.setVisible(allow_add);
		workCombo.setEnabled(allow_add);
		//Browse button
		final Button browseButton = new Button(topComp, SWT.PUSH);
		browseButton.setText("  Browse...   ");
		browseButton.setEnabled(allow_browse);
		browseButton.setVisible(allow_browse);
		
		//Middle Area============================================
		final DialogArea middleComp = new DialogArea(container,SWT.NONE);
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);
		// Set scroll Scroll to middle comp
		final ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		sc1.setRedraw(true); 
		
		
		// Inset for the checkboxes
		final Composite insetComp = new Composite(sc1, SWT.BORDER);
		insetComp.setRedraw(true);
		sc1.setContent(insetComp);		
		// Make sure the background color is white
		insetComp.setBackground(comboBackgroundColor);
		insetComp.setForeground(comboForegroundColor);
		FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight=5;
		insetCompLayout.marginWidth=5;
		insetCompLayout.spacing=0;
		insetComp.setLayout(insetCompLayout);
		
		//Bottom Area============================================
		Composite bottomComp = new Composite(container,SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight=10;
		bottomCompLayout.marginWidth=10;
		bottomCompLayout.spacing=5;
		bottomComp.setLayout(bottomCompLayout);
		// Set the select all and deselect all and add component
		final Button selectallButton  = new Button(bottomComp, SWT.CHECK);
		selectallButton.setText("&Select All");
		selectallButton.setToolTipText("Select All - button adds check mark to all displayed items.");
		selectallButton.setFont(defaultFont);
		
		final Button deselectallButton = new Button(bottomComp, SWT.CHECK);
		deselectallButton.setText("&Deselect All");
		deselectallButton.setToolTipText("Deselect All - button removes check mark from all displayed items.");
		deselectallButton.setFont(defaultFont);
		
		final Button addButton = new Button(bottomComp, SWT.CENTER);
		addButton.setText("  &Add   ");
		addButton.setToolTipText("Add - button adds selected item to the Button List");
		addButton.setFont(defaultFont);
		addButton.setVisible(allow_add);
		addButton.setEnabled(allow_add);
		
		final Button finishButton = new Button(bottomComp, SWT.CENTER);				
		finishButton.setText(getAction_button());
		finishButton.setToolTipText(getAction_button()+" - "+getAction_button_tip());
		finishButton.setFont(defaultFont);
		
		final Button cancelButton = new Button(bottomComp, SWT.CENTER);				
		cancelButton.setText(getCancel_button());
		cancelButton.setToolTipText(getCancel_button()+" - "+getCancel_button_tip());
		cancelButton.setFont(defaultFont);

		//Now set up the various forms for the controls------------------------------------------
		//Top Area--------------------------------
		FormData	topCompData = new FormData();
		topCompData.left = new FormAttachment(0,0);
		topCompData.top = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);
		FormData descriptionData = new FormData();
		descriptionData.left = new FormAttachment(0,0);
		// Centres the label vertically on the combo, which in turn is centred on the Browse
		// button.
		descriptionData.top = new FormAttachment(workCombo,0,SWT.CENTER);
		description.setLayoutData(descriptionData);
		
		FormData workComboData = new FormData();
		// The combo stretches between the label on its left and the Browse button on its right.
		workComboData.left = new FormAttachment(description,0);
		workComboData.right = new FormAttachment(browseButton,0);
		workComboData.top =new FormAttachment(browseButton,0,SWT.CENTER);
		workCombo.setLayoutData(workComboData);
		//Browse button
		FormData browseButtonData = new FormData();
		browseButtonData.right = new FormAttachment(100,0);
		browseButtonData.top = new FormAttachment(0, 0);
		browseButton.setLayoutData(browseButtonData);
		
		
		//MiddleArea
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0,0);
		// Attached to both the top and bottom areas, so the middle list takes up any extra height
		// when the shell is resized.
		middleCompData.top = new FormAttachment(topComp,0);
		middleCompData.right = new FormAttachment(100, 0);
		middleCompData.bottom = new FormAttachment(bottomComp,0);
		middleComp.setLayoutData(middleCompData);
		
		//Bottom Area
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(0,0);
		cancelData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelData);
		
		FormData finishData = new FormData();
		finishData.top = new FormAttachment(0,0);
		// The buttons are chained from right to left: Cancel at the right edge, Finish to its
		// left, and Add to the left of Finish.
		finishData.right = new FormAttachment(cancelButton, 0);
		finishButton.setLayoutData(finishData);
		
		FormData addData = new FormData();
		addData.top = new FormAttachment(0,0);
		addData.right = new FormAttachment(finishButton, 0);
		addButton.setLayoutData(addData);
		
		FormData deselectallData = new FormData();
		// Both check boxes are centred vertically on the Add button, with Deselect All placed to
		// the right of Select All.
		deselectallData.top = new FormAttachment(addButton, 0, SWT.CENTER);
		deselectallData.left = new FormAttachment(selectallButton, 0);
		deselectallButton.setLayoutData(deselectallData);

		FormData selectallData = new FormData();
		selectallData.top = new FormAttachment(addButton, 0, SWT.CENTER);
		selectallData.left = new FormAttachment(0, 0);
		selectallButton.setLayoutData(selectallData);
		
		//------end Now set up the various forms for the controls------------------
		// Size the layout with placeholder text and placeholder buttons
		workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		
		// Padding makes the string at least max_size long, so the substring below never overruns.
		// For example, with max_size 5 the text "button 3     " is cut to "butto"; with max_size 0
		// the loop does not run and the text becomes empty.
		String temp_spaces=" ";
		while(temp_spaces.length()<max_size) temp_spaces = temp_spaces + " ";
		
		//Now create a 16 button list and calculate the height and width of a button
		ArrayList<Button> buttons = new ArrayList<Button>(24);
		// Sixteen placeholder rows give the list area a height of 16 entries of max_size width,
		// whatever the real entry count is.
		for(int j=0;j<16;j++){
			Button newButton = new Button(insetComp,SWT.CHECK );
			String temp="button " + j + temp_spaces;
			//Cut the padded text down to max size
			temp = temp.substring(0, max_size);
			newButton.setText(temp);
			newButton.setFont(buttonFont);
			buttons.add(j, newButton);
			// Now set the form for the the button
			FormData data = new FormData();
			data.left = new FormAttachment(0,0);
			if(j==0){
				data.top = new FormAttachment(0, 0);
			}
			else{
				// Each row is attached 5 pixels below the previous one, the same spacing
				// loadButton uses.
				data.top = new FormAttachment(buttons.get(j-1), 5);
			}
			newButton.setLayoutData(data);
		}
		
		// The minimum size is the content's natural size, so the scrolled composite shows scroll
		// bars whenever the viewport is smaller.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT,true));		
		
		//get the computed size
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize);
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		
		//Dispose of the initial buttons
		workCombo.setText("");
		int length= buttons.size();
		// The placeholders are removed before the real check boxes are created in the same
		// composite.
		for(int n=0;n<length;n++) buttons.get(n).dispose();

		//Fill out the check array 
			for(int i=0; i < i_array.length;i++){
				// Empty lines are skipped; each kept line gets keep_checked as its flag and a null
				// button slot so that loadButton builds its check box.
				if( !i_array[i].equals("") ){
					return_array.add(i_array[i]);
					return_array_select.add(keep_checked);
					myButtons.add(null);
					myButtons_original.add(null);
				}
			}
		// After the real check boxes exist the shell is packed and the minimum size is recomputed,
		// because the content changed.
		loadButton(shell,sc1,insetComp);
		shell.pack();
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT,true));	
		
		insetComp.setRedraw(true);
		insetComp.redraw();

//-----End Contents------------------------------------------------------------------------------
		
		//Now fill out various other fields and relationships

    	int size=i_array.length;
    	// The combo gets every loaded line as a drop-down item, empty ones included, and shows the
    	// first; for an empty file it stays blank.
    	if(size>0){
    		workCombo.setItems(i_array);
    		workCombo.setText(i_array[0]);
    	}
    	workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));
    	
				
		//Change path
		workCombo.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
            	String temp = workCombo.getText();
            	// Only the tooltip uses the converted form; the combo text is left as selected.
            	temp = Install.setToPercentHome(workCombo.getText());
				
				workCombo.setToolTipText(Install.removePercentHome(temp));
			}
		});
		
		//---Browse button
		browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {		
            	DirectoryDialog dirdlg = new DirectoryDialog(shell,SWT.OPEN);
				// open returns null when the user cancels, and in that case the combo is left
				// unchanged.
				String directory = dirdlg.open();
				//substitute %HOME%
				directory = Install.setToPercentHome(directory);
				if(directory != null){
					workCombo.setText(directory);
					workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));
				}	
			}
		});
		
		//Select All Button
		selectallButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
				
				// Checking Select All unchecks Deselect All, and unchecking it changes no entries.
				// When it is checked, every flag becomes true and every box is checked and grayed;
				// grayed always follows checked in this dialog.
				boolean buttonChecked = selectallButton.getSelection();
				selectallButton.setSelection(buttonChecked);
				if(!buttonChecked)selectallButton.setSelection(false);
				if(buttonChecked && deselectallButton.getSelection())deselectallButton.setSelection(false);
				String text;
				if( buttonChecked ){
					for(int i=0; i < return_array.size(); i++ ){
						text = return_array.get(i);
						// We have to save as we hide the check
						return_array_select.set(i,true);
						myButtons.get(i).setSelection(true);
						myButtons.get(i).setGrayed(true);
 					}
				}
				insetComp.setRedraw(true);
				insetComp.redraw();

			}
		});
		
	//Deselect All Button
			deselectallButton.addSelectionListener(new SelectionAdapter() {
	            @Override
				public void widgetSelected(SelectionEvent event) {
					
					// Mirrors Select All: checking this unchecks Select All and clears every flag,
					// check mark and grayed state.
					boolean buttonChecked = deselectallButton.getSelection();
					deselectallButton.setSelection(buttonChecked);
					if(!buttonChecked)deselectallButton.setSelection(false);
					if(buttonChecked && selectallButton.getSelection())selectallButton.setSelection(false);
					String text;
					
					if( buttonChecked ){
						for(int i=0; i < return_array.size(); i++ ){
							text = return_array.get(i);
							// We have to save as we hide the check
							return_array_select.set(i,false);
							myButtons.get(i).setSelection(false);
							myButtons.get(i).setGrayed(false);
						}
					}
					
					//Redraw the insetComp box
					insetComp.setRedraw(true);
					insetComp.redraw();
				}
			});
		//ADD Button--------------------------------------------------------
		addButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {

				String text = workCombo.getText();
				workCombo.setToolTipText(Install.removePercentHome(text));
				// With verify on, the text must name an existing directory once passed through
				// removePercentHome; otherwise an error is shown and nothing is added.
				if(verify){
					File new_dir = new File(Install.removePercentHome(text));
					if(!new_dir.isDirectory()){
						TroubleWidget.open(getDialogShell(),
								"Selection is not a directory: " + new_dir.toString());
						return;
					}
				}
				//Check if it is already in the list
				boolean equal_flag=false;
				// The duplicate test ignores case, so "C:\Work" and "c:\work" count as the same
				// entry; the loop does not stop at the first match.
				for(int i=0; i<return_array.size(); i++){
					String array_text=return_array.get(i);
					if(array_text.equalsIgnoreCase(text))
						equal_flag=true;
				}
				if(equal_flag==false){
					// The new entry gets a null slot, so loadButton builds only its box and keeps
					// the existing ones.
					return_array.add(text);	
					return_array_select.add(keep_checked);
					myButtons.add(null);
					myButtons_original.add(null);
					loadButton(shell,sc1,insetComp);
			
				}
	
			}
		});
		
		//Finish button
		finishButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
            	
            	try{
            		// With update off nothing is written, yet the dialog still finishes and open
            		// returns true.
            		if(return_array != null && update){
            			// The check boxes are the source of truth here, because keyboard toggles
            			// in processEnter change only the widget and not return_array_select.
            			for(int j=0; j<return_array.size(); j++)
        					return_array_select.set(j, myButtons.get(j).getSelection() );

            			CommitPrgChanges commit = new CommitPrgChanges();
            			File dirList_file = new File(hists_dirList) ;	
            			// Archiving is called before updateSourceFromArray, so it is handed the
            			// file before the rewrite.
            			if(archive)commit.archiveSource(shell,null,dirList_file);
        				//Save the return_array in the current directoryList

        				// Convert each line to %HOME% form if requested.
        				// When keep_checked is off the selection is inverted.
        				for (int i=0; i < return_array.size() ; i++) {
        					String text = return_array.get(i);
        					// The conversion replaces the entries in return_array itself, so after
        					// Finish the list holds the converted text.
        					if(percent_home)text=Install.setToPercentHome(text); 
        					return_array.set(i, text);
        					// Example: with keep_checked off, flags [true, false] become [false,
        					// true] before they are written.
        					if(!isKeep_checked()){
        						if(return_array_select.get(i))
        							return_array_select.set(i,false);
        						else
        							return_array_select.set(i,true);
        					}
        				}	
        		
        			// Writes the entries and their flags into the list file named by
        			// hists_dirList.
        			commit.updateSourceFromArray(shell,return_array,return_array_select,dirList_file);
                    
        			int i=0;
        			for (i = 0; i < return_array.size(); i++) {
          		
        				String array_text= return_array.get(i);
        				if(return_array_select.get(i)){
      		
        				}
        			}//end for
        		
            		} //end if null return array

            	// Set before dispose so the result is kept for open.
            	finish_hit=true;
            	if( !shell.isDisposed() ) shell.dispose();
            	}//end try
            	catch(IOException ex){
            		TroubleWidget.open(getDialogShell(),
            			"ButtonSelectionDialog::finishButton::widgetSelected:: IOException found with archiving file"+
            			System.lineSeparator()+System.lineSeparator()+ex.getMessage()
            			);
            	}			
            }					
		});
		
		//Cancel Button
		cancelButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent event) {
				// cancelSelected sets the result to null before the shell is disposed.
				cancelSelected();
				shell.dispose();
			}
		});

		// Frees both fonts made for this open; setColors creates a new buttonFont on each open.
		shell.addDisposeListener(new DisposeListener() {
			@Override
            public void widgetDisposed(DisposeEvent e) {
				defaultFont.dispose();
				buttonFont.dispose();
			}
		});

		// SWT.Close is raised by the title-bar close box; unless Finish already ran, it discards
		// the result.
		Listener closeListener = new Listener() {
            @Override
			public void handleEvent(Event event) { 
				if( !finish_hit ) return_array = null;
				Guilog.out_println("ButtonSelectionDialog:-  X to close window hit");			
			}
		};
		shell.addListener(SWT.Close, closeListener);
		
		// Focus goes to the first entry, and setShowFocusedControl makes the scrolled composite
		// scroll the focused control into view.
		if (myButtons.size() > 0) {
			myButtons.get(0).setFocus();
			sc1.setShowFocusedControl(true);
		}

//end createContents()
		return true;
	}


	//------ Create the Check Buttons
	private void loadButton(final Shell shell, final ScrolledComposite sc1, final Composite insetComp){
		String text;
		//Get the highest index
		loop_limit=return_array.size();	
		boolean buttonChecked=false;
		
		Guilog.out_println("ButtonSelectionDialog: a loadButton:  a loop_limit="+loop_limit);
		for(int i=0; i < loop_limit;i++){
			boolean button_null=false;
			// is Check Box null
			if(myButtons.get(i)==null)
				button_null=true;	
			//its a new entry
			if(button_null){
				final Button workButton = new Button(insetComp, SWT.CHECK);	
				workButton.setVisible(true);
				workButton.setEnabled(true);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(buttonFont);
				text = return_array.get(i);
				workButton.setText(text);
				workButton.setToolTipText(Install.removePercentHome(text));
				//Get the correct flag for the check mark
				buttonChecked = return_array_select.get(i);

				workButton.setSelection(buttonChecked);
				//Add this button to the stack
				FormData wcheckData = new FormData();
				
				// Each box hangs 5 pixels below the previous slot's box, which exists because
				// slots are filled in index order.
				if(i!=0)
					wcheckData.top = new FormAttachment(myButtons.get(i-1), 5);
				else
					wcheckData.top = new FormAttachment(0,0);
				wcheckData.left = new FormAttachment(0,0);
				workButton.setForeground(buttonForgroundColor); 
				workButton.setBackground(buttonBackgroundColor);	
				workButton.setFont(buttonFont);
				// Grayed mirrors the checked state, as everywhere else in this dialog.
				workButton.setGrayed(buttonChecked);
        	
				workButton.setLayoutData(wcheckData);	    
        
				myButtons.set(i, workButton);
				//Save the initial button
				if(button_null){
					myButtons_original.set(i,workButton);
				}
			
				//Add selection listener to button
				myButtons.get(i).addSelectionListener(new SelectionAdapter() {
					@Override
                    public void widgetSelected(SelectionEvent event) {
						int i = 0;
						boolean buttonChecked = workButton.getSelection();
						String text = workButton.getText();
						for( i = 0; i < return_array.size(); i++ ){
							String array_text = return_array.get(i);
							if(array_text.equals(text) ){
								// We have to save as we hide the check
								return_array_select.set(i,buttonChecked);
								myButtons.get(i).setSelection(buttonChecked);
								myButtons.get(i).setGrayed(buttonChecked);
							}
						}
					}
				});
    	      
				// A new layout pass positions the box that was just attached.
				insetComp.layout();
				insetComp.redraw();
			}   
		}	
        
//		end for loop
	}

	//----------- Create the load string array
	private String [] loadString(Shell shell){		
	
		// Reads the lines of the list file through HistoryFileManager, passing the shell and
		// fix_separator set to false.
		HistoryFileManager historyManager = new HistoryFileManager();
		boolean fix_separator = false;
		String historyList[] = historyManager.loadFileStringArray(shell, hists_dirList,true,fix_separator);				  
		
		// max_size only grows here and is static, so a longer line from an earlier dialog still
		// counts.
		for(int i=0; i< historyList.length; i++){
			if (historyList[i].length()>max_size) max_size=historyList[i].length();
		}
		// Example: lines of lengths 40 and 150 give 150, which is cut to 100; a longest line of
		// 120 stays at 120.
		if(max_size>128) max_size = 100;
		return historyList;

	}
	
	//-----------------------------------------
	// Move focus to the previous or next check button with the up/down arrow keys,
	// stopping at the first and last button.
	private void processArrow(ScrolledComposite sc1, KeyEvent e ){

		Guilog.out_println("ButtonSelectionDialog: In process arrow");	
		Button stext = (Button) e.getSource(); 
		// Finds the index of the button that raised the key event; setting i to the size ends the
		// loop after the first match.
		for(int i=0; i < myButtons.size();i ++){
			if(stext.equals(myButtons.get(i))){
				// Up stops at the first box and down at the last; any other key puts focus back on
				// the same box.
				if(e.keyCode == SWT.ARROW_UP) {
					i -= 1;
					if(i<0){
						i=0;
					}
				}
				else if(e.keyCode == SWT.ARROW_DOWN) {
					i += 1;
					if(i>= myButtons.size()){
						i=myButtons.size() -1;
					}	
				}	
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				i=myButtons.size();
			}
		}	
	}

//-----------------------------------------
	// Toggle the check button the event came from and keep it in view.
	private void processEnter(ScrolledComposite sc1, KeyEvent e ){

		Guilog.out_println("ButtonSelectionDialog: In process Enter");	
		Button stext = (Button) e.getSource(); 
		for(int i=0; i < myButtons.size();i ++){
			if(stext.equals(myButtons.get(i))){
			
				// Only the widget is toggled; Finish copies every box's state into
				// return_array_select, so the change is still saved.
				stext.setSelection(!stext.getSelection());
				//Return focus
				stext.setFocus();
				sc1.setShowFocusedControl(true);
				if(stext.getSelection()){
					stext.setGrayed(true);
				}
				else{
					stext.setGrayed(false);
				}
				
				i=myButtons.size();
			}
		}	
	}
	//---------------------------------------------------------------------------------------
	public String getAction_button() {
		// Example: "  Finish  " becomes " &Finish ", making F the mnemonic.
		return " &"+action_button.trim()+" ";
	}
	public void setAction_button(String action_button) {
		this.action_button = action_button;
	}
	public String getCancel_button() {
		return " &"+cancel_button.trim()+" ";
	}
	public void setCancel_button(String cancel_button) {
		this.cancel_button = cancel_button;
	}
	public String getAction_button_tip() {
		return action_button_tip;
	}
	public void setAction_button_tip(String action_button_tip) {
		this.action_button_tip = action_button_tip;
	}
	public String getCancel_button_tip() {
		return cancel_button_tip;
	}
	public void setCancel_button_tip(String cancel_button_tip) {
		this.cancel_button_tip = cancel_button_tip;
	}
	//--------------------------------------------------------------
	public boolean isKeep_checked() {
		return keep_checked;
	}
	public void setKeep_checked(boolean keep_checked) {
		// Must be set before open for the initial check marks, and before Finish for the
		// inversion.
		this.keep_checked = keep_checked;
	}
	//---------------------------------------------------------------------------------------
	@Override
	public void cancelSelected(){
					
		// A null result makes open return false; finish_hit is cleared so the close listener
		// treats the dialog as unfinished.
		return_array = null;
		finish_hit = false;
	}
//end class
}
