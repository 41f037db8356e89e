/*
 * Shows a modal SWT dialog where the user picks or types an archive log retain time in minutes, or
 * the word DeleteOnExit, in a combo filled from two files under the install's history directory.
 * open builds those file paths, copies userLimit into archiveLimit, builds the widgets through
 * createContents and runs the event loop until the shell is disposed. The Update handler checks
 * the text through isInteger, which reports back through the shared integer field, then sets
 * archiveLimit and archiveDeleteOnExit and hands the choice to HistoryFileManager before closing.
 * Callers set userLimit before open and read getArchiveLimit, getDeleteOnExit and getCancelled
 * after it returns.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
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

/**
 * Dialog for choosing the archive log retain time.
 */
public class ArchiveLogRetainDialog extends DialogBase {
	
	/**
	 * Path of the file whose first entry, if any, becomes the combo's starting text; built in open
	 * and static, so shared by every instance.
	 */
	private static String archiveCurrentOption = null;
	/**
	 * Path of the file whose entries become the combo's drop-down items.
	 */
	private static String archiveRetainHistory = null;
	/**
	 * Result for callers: open seeds it from userLimit, and the Update handler resets it to 0
	 * first, so it stays 0 when DeleteOnExit is chosen.
	 */
	private Integer archiveLimit = 0;
	/**
	 * Static, so a value set through one dialog is what getDeleteOnExit returns on every other
	 * instance.
	 */
	private static boolean archiveDeleteOnExit = false;
	private String helpFile = null;
	
	private String message = "";
	private String action = "";
	/**
	 * Written as a side effect of isInteger and read by the Update handler right after that call.
	 */
	private boolean integer = false;
	/**
	 * Set only by the Cancel button; closing the window from its title bar leaves it false.
	 */
	private boolean cancel_hit = false;
	
	/**
	 * Upper bound for a numeric entry in the Update handler and the seed for archiveLimit, so it
	 * must be set before open.
	 */
	private int userLimit = 0;
	private HistoryFileManager historyManager; 
	
	public ArchiveLogRetainDialog(Shell parent, int style, String title) {
		super(parent, style);
		// The ampersand makes U the button's mnemonic.
		action = "&Update";
		setText(title);
	}

	public void setMessage(String message) {
		
		this.message = message;
	}

	public String getMessage() {
		
		return message;
	}

	public Integer getArchiveLimit() {
		
		return archiveLimit;
	}
	
	public void setArchiveLimit (int limit) {
		
		archiveLimit = limit;
	}
	
	public int getUserLimit () {
		
		return userLimit;
	}
	
	public void setUserLimit(int userLimit) {
		
		this.userLimit = userLimit;
	}
	
	public boolean getDeleteOnExit () {
		
		return archiveDeleteOnExit;
	}
	
	public void setDeleteOnExit (boolean flag) {
		
		archiveDeleteOnExit = flag;
	}
	
	public boolean getCancelled () {
		
		return cancel_hit;
	}
	
	/**
	 * Opens the dialog.
	 */
	public void open() {
		
		// Built on every open from Install; this must precede createContents, which loads both
		// files.
		archiveCurrentOption = Install.historyDir.toString() + File.separator + Install.archiveLogCurrentOption;
		archiveRetainHistory = Install.historyDir.toString() + File.separator + Install.archiveLogRetainHistory; 
		helpFile = Install.toolTipDocument + File.separator + "ArchivingLogRetainOption.html";
		
		Shell parent = getParent();
		Display display = parent.getDisplay();
		
		// APPLICATION_MODAL blocks input to the application's other windows while this shell is
		// open.
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
		shell.setImage(image.getResource());
		
		shell.setText(getText());
		shell.addDisposeListener(new ImageDisposeListener(image));
		
		historyManager = new HistoryFileManager();
		
		// Gives the combo its fallback text, since createContents shows archiveLimit when neither
		// file yields an entry.
		setArchiveLimit(getUserLimit());
		
		createContents(shell, display);
		shell.open();
		Guilog.out_println("ArchiveLimitDialog: Entered ArchiveLimitDialog");
		
		// open blocks here until a handler closes the shell or the user closes the window, so the
		// results are ready once it returns.
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
			}
		Guilog.out_println("ArchiveLimitDialog: Exit ArchiveLimitDialog");
	}
	
	private void createContents(Shell shell, Display display){
				
		// The GC is used only to read font metrics and is disposed at once; the values are only
		// logged.
		GC gc = new GC(shell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("ArchiveLimitDialog: average font width: " + fontWidth);
		int fontHeight = fm.getHeight();
		Guilog.out_println("ArchiveLimitDialog: font height: " + fontHeight);
		
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		DialogArea container = new DialogArea(shell, SWT.NONE);
		
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		
		container.setLayout(form);
		
		//************************************************************
		//build this panel
		Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		
		group.setLayout(groupFormLayout);
		
		Label archiveDirLabel = new Label(group, SWT.NONE);
		String archiveLimitLabelStr = "Archive Retain Time (minutes): ";
		archiveDirLabel.setText(archiveLimitLabelStr + " ");
		archiveDirLabel.setVisible(true);
		archiveDirLabel.setEnabled(true);
		
		//archive retain box
		final Combo archiveDirBox = new Combo(group, SWT.DROP_DOWN);
		archiveDirBox.setVisible(true);
		archiveDirBox.setEnabled(true);
		
		//************************************************************
		//buttons layout
		Composite bottomComp = new Composite(container, SWT.NONE);
		
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		
		//************************************************************
		// question button
		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage.getResource());
		questionButton.addDisposeListener(new ImageDisposeListener(qimage));
		
		//************************************************************
		// action button
		Button actionButton = new Button(bottomComp, SWT.PUSH);
		actionButton.setText(action);
		actionButton.setVisible(true);
		actionButton.setEnabled(true);
		shell.setDefaultButton(actionButton);
		
		//************************************************************
		// cancel button
		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		cancelButton.setToolTipText("Exit this dialog without any action");
		
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.top = new FormAttachment(group, 0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData archiveDirBoxData = new FormData();
		archiveDirBoxData.left = new FormAttachment(archiveDirLabel, 0);
		archiveDirBoxData.right = new FormAttachment(100,0);
		archiveDirBoxData.top = new FormAttachment(archiveDirLabel, 0 , SWT.CENTER);
		archiveDirBox.setLayoutData(archiveDirBoxData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100,0);
		cancelButtonData.top = new FormAttachment(0,0);
		cancelButton.setLayoutData(cancelButtonData);
		
		FormData actionButtonData = new FormData();
		actionButtonData.right = new FormAttachment(cancelButton, 0);
		actionButtonData.top = new FormAttachment(0,0);
		actionButton.setLayoutData(actionButtonData);
		actionButton.setToolTipText("Select archive value and exit");
		
		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0,0);
		questionButtonData.bottom = new FormAttachment(100,0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");

		//***********************************************************
		// decide on a size for this widget
		archiveDirBox.setText("DeleteOnExit");
		
		// Measured while the combo holds DeleteOnExit, so the stored preferred size leaves room
		// for that word; the text is then cleared.
		Point cSize = (container).superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		(container).setPrefSize(cSize);		
		
		archiveDirBox.setText("");
		
		//****************************************//
		//history list for archive log retain limit
		historyManager = new HistoryFileManager();
		String [] archiveHistoryArray = historyManager.loadFileStringArray(shell, archiveRetainHistory, true, false);
		
		int size = archiveHistoryArray.length;
		// Each later setText overrides this one: archiveLimit, then the first history entry, then
		// the first current-option entry. For example, userLimit 30, history [10, 20] and current
		// [15] show 15.
		archiveDirBox.setText(archiveLimit.toString());
		archiveDirBox.setVisible(true);
		archiveDirBox.setEnabled(true);
		// With an empty history this passes 0 as the visible item count.
		archiveDirBox.setVisibleItemCount(archiveHistoryArray.length);
		
		if(size > 0) {
			archiveDirBox.setItems(archiveHistoryArray);
			archiveDirBox.setText (archiveHistoryArray [0]);
		}
		
		//current option for archive log retain limit
		String [] archiveCurrentArray = historyManager.loadFileStringArray(shell, archiveCurrentOption, true, false);
		size = archiveCurrentArray.length;
			
		if(size > 0) {
			archiveDirBox.setText(archiveCurrentArray [0]);
		}
		//***************************************************************
		// add handlers
		
		archiveDirBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The tooltip mirrors the selected value.
				archiveDirBox.setToolTipText(archiveDirBox.getText());
			}
		});
		
		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				
				String number = archiveDirBox.getText();
				Integer Int = 0;
				String hist_string = "";
				
				// The returned string is the input unchanged; the call only matters for the
				// integer flag it sets.
				number = isInteger(number);
				
				// Both results are cleared before checking, so a rejected entry leaves them at 0
				// and false while the dialog stays open.
				archiveLimit = 0;
				archiveDeleteOnExit = false;
				
				if (integer == false){
					// The comparison is case sensitive, so "deleteonexit" or empty text is
					// rejected with a message and the dialog stays open.
					if (!(number.equals("DeleteOnExit"))){
						TroubleWidget.open("ArchiveLimitDialog: Limit number is not numeric or not \'DeleteOnExit\'");
						return;
					}else{
						hist_string = number;
						archiveDeleteOnExit = true;
					}	
				}else{
					// isInteger already parsed this text with Integer.parseInt, so this conversion
					// succeeds.
					Int = new Integer(number);
					int in_value = Int;
					// Accepts 0 to getUserLimit inclusive; with userLimit 64, both 0 and 64 pass
					// while 65 and -1 are rejected.
					if (in_value > getUserLimit() || in_value < 0){
						TroubleWidget.open("ArchiveLimitDialog: Valid limit numbers are 0 - 64");
						return;
					}
					// Stores the normalised number, so an entry of "007" is recorded as "7".
					hist_string = Int.toString();
					
					archiveLimit = Int;
					archiveDeleteOnExit = false;
				}
				
				//archiveCurrentOption
				File historyFile = new File(archiveCurrentOption);
				// The choice goes only to the current-option file, the one createContents reads
				// for the starting text on the next open; the retain history file is not updated
				// here.
				historyManager.updateHistory(shell, historyFile, hist_string, 16, false);
				
				// Guards against closing a shell that is already disposed.
				if(shell.isDisposed() == false)
					shell.close();
			}
		});
		
		questionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				
				// Opens the help HTML with the program the platform associates with it.
				Program.launch(helpFile);
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				
				// archiveLimit keeps the userLimit value seeded in open, so callers must check
				// getCancelled.
				cancel_hit = true;
				if(shell.isDisposed() == false)
					shell.close();
			}
		});
		
		// Sizes the shell to its preferred size, which uses the size stored for the container.
		shell.pack();
	}
	
	/**
	 * Returns its input unchanged in every case and reports through the integer field; empty text
	 * sets false without parsing, and a value outside int range such as "99999999999" also fails
	 * parseInt and sets false.
	 */
	public String isInteger(String input){
		
		if(input.length() < 1) {
			integer = false;
			return input;
		}
		try{

			Integer.parseInt(input);
			integer = true;
			return input;
		}
	
		catch(NumberFormatException e){
			integer = false;
			return input;
		}
   }
	
}
