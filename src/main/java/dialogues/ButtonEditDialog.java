/*
 * A modal SWT dialog that loads a list file and shows one check box for each non-empty line. The
 * user can append entries, remove checked entries, and press Finish to pass the entries and their
 * check states to CommitPrgChanges.updateSourceFromArray for the same file. open hands a job to
 * super.open; the job builds the shell, reads the file through loadString, then calls
 * createContents, which sizes the window with placeholder buttons and wires every listener. Four
 * index-aligned lists carry the entries, and loadButton turns null button slots into widgets.
 * Several option flags and max_size are static, so every instance shares them, and open reports
 * success only while return_array is non-null.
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
import org.eclipse.swt.events.KeyAdapter;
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

public class ButtonEditDialog extends DialogForThread  {
	@SuppressWarnings("unused")
	private static final String _classStr="ButtonEditDialog";
	private static final String fontName = "Arial";
	private static final int fontHeight = 10;
	private static final int fontSize = 10;
	private static final int gap = 10;
	
	/**
	 * A monospaced font, so placeholder texts cut to max_size characters take about the same width
	 * as real entries of that length.
	 */
	private static final String buttonFontName = "Courier New";
	private static final int buttonFontSize = 10;
	
	/**
	 * Static, so shared by all instances; loadButton sets it to the current entry count before its
	 * loop.
	 */
	private static int loop_limit = 0;
	/**
	 * Set from the constructor arguments; being static, a later constructor call changes them for
	 * any instance. update gates both the action button and Finish, verify makes additions pass a
	 * directory check, and archive makes Finish archive the file before writing.
	 */
	private static boolean update = false;
	private static boolean verify = false;
	private static boolean archive = false;
	/**
	 * Set by the openAdd* variants: allow_add shows the New item label, combo and Add button, and
	 * allow_browse shows the Browse button.
	 */
	private static boolean allow_add = false;
	private static boolean allow_browse = false;
	/**
	 * Length of the longest line read by loadString, capped to 100 once it passes 128. Only
	 * loadString raises it and nothing here lowers it; it fixes the width of the sizing
	 * placeholders in createContents.
	 */
	private static int max_size = 0;
	
	/**
	 * return_array, return_array_select, myButtons and myButtons_original are parallel: index i in
	 * each describes the same entry, so every add or remove must touch all four. return_array also
	 * carries the result: null after cancel or close, otherwise the list created by setColors.
	 */
	private ArrayList<String> return_array=null;
	private ArrayList<Boolean> return_array_select=null;

	/**
	 * A null slot means the entry has no widget yet; loadButton creates widgets only for null
	 * slots and attaches each one below the button at i-1.
	 */
	private ArrayList<Button> myButtons;
	private ArrayList<Button> myButtons_original;
	
	private HistoryFileManager historyManager;
	/**
	 * System colors need no disposal, unlike buttonFont, which the shell's dispose listener frees.
	 */
	private static Color buttonBackgroundColor;
	private static Color buttonForgroundColor;
	private static Color checkboxForgroundColor;
	private static Color checkboxBackgroundColor;
	private Font buttonFont;
	

	private final Display display;
	private Shell shell;
	/**
	 * Set only by Finish once the write step has returned, so the close listener leaves
	 * return_array alone.
	 */
	private boolean finish_hit=false;

	/**
	 * Raw label text; getAction_button trims it and adds the & mnemonic before it is shown.
	 */
	private String action_button = "  Remove  ";
	private String action_button_tip = "";
	private String cancel_button_tip = "";
	private String cancel_button="  Cancel  ";

	/**
	 * New entries start with this check state. When it is false, Finish inverts every state before
	 * writing, so the file receives the opposite of the checks shown.
	 */
	private boolean keep_checked = true;
	private boolean percent_home = true;
	
	/**
	 * Path of the list file being edited; set when the dialog job runs and read by loadString and
	 * by Finish.
	 */
	String hists_dirList;

	/*===========================*
	 * Class ButtonEditDialog
	 * @param parent
	 * @param style
	 * NOTE: This must extend a Dialog in order to be modal
	 *===========================*/
	public ButtonEditDialog(Shell parent, int style, boolean i_update, boolean i_verify, boolean i_archive, String i_title) {
		// The static flags are reset here as well as set, because they keep values from any
		// earlier dialog; allow_add and allow_browse stay false unless an openAdd* method sets
		// them afterwards.
		super(parent, style);
		
		loop_limit = 0;
		allow_add = false;
		allow_browse = false;
		return_array = null;
		return_array_select = null;
		myButtons = null;
		myButtons_original = null;

		setAction_button_tip("button re-constructs the file with checked items. Unchecked items are deleted.");
		setCancel_button_tip("button exits current dialog without any action");

		setText(i_title);
		
		ButtonEditDialog.update = i_update;
		ButtonEditDialog.verify = i_verify;
		ButtonEditDialog.archive = i_archive;

		display = getParent().getDisplay();
	}

	/**------------------------------------------------------
	 * @param flag
	 * when true, items are converted to their percent-home form on finish
	 * ------------------------------------------------------*/
	public void setPercentHome(boolean flag) {
		percent_home = flag;
	} 
	
	/**------------------------------------------------------
	 * Opens the dialog with adding and browsing enabled
	 * @param i_dir
	 * @return true when the dialog was finished
	 * ------------------------------------------------------*/
	public boolean openAddOn(String i_dir) {
		// The openAdd* variants only set the two static flags that createContents reads for the
		// visibility of the top row and the Add button.
		allow_add = true;
		allow_browse = true;
		return open(i_dir);
	}

	/**------------------------------------------------------
	 * Opens the dialog with adding and browsing disabled
	 * @param i_dir
	 * @return true when the dialog was finished
	 * ------------------------------------------------------*/
	public boolean openAddOff(String i_dir) {
		allow_add = false;
		allow_browse = false;
		return open(i_dir);
	} 
	
	/**------------------------------------------------------
	 * Opens the dialog with adding enabled and browsing disabled
	 * @param i_dir
	 * @return true when the dialog was finished
	 * ------------------------------------------------------*/
	public boolean openAddBrowseOff(String i_dir) {
		allow_add = true;
		allow_browse = false;
		return open(i_dir);
	} 

	/**------------------------------------------------------
	 * @param i_dir
	 *          full path to the list file to edit
	 * @return true when the dialog was finished, false when it was cancelled
	 *         or closed
	 *------------------------------------------------------*/
	public boolean open(final String i_dir) {
		// The UI is built inside an OpenJob handed to super.open, and the result is read from the
		// fields once that call returns.
		String prefixStr = "ButtonEditDialog::open:: ";

		Guilog.out_println("ButtonEditDialog::open:: ENTER");
		Guilog.out_println("ButtonEditDialog::open:: i_dir="+i_dir);
		class OpenJob implements Runnable{
			public void run() {
				// If the parent shell is already gone, nothing is built and return_array keeps the
				// null set by the constructor, so open returns false.
				if (ButtonEditDialog.this.getParent().isDisposed()) {
					Guilog.out_println("ButtonEditDialog::open:: getParent().isDisposed() == true; EXIT");
					return;
		    	} // end of if
				Display display = ButtonEditDialog.this.getParent().getDisplay();
				Shell shell = new Shell(ButtonEditDialog.this.getParent(), getStyle());
				setDialogShell(shell);
				
				// **********************
				// * Add Image to shell
				// **********************
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// The icon image is released by a dispose listener on the shell, not by this
				// method.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				shell.setToolTipText("Updating: " + i_dir);
				
				// Must be set before loadString, which reads this path.
				hists_dirList = i_dir;
				// setColors also creates the four empty entry lists and buttonFont, so it must run
				// before loadString and createContents use them.
				setColors();
				String[] i_array;
				i_array = loadString(shell);
				createContents(shell, display,i_array);
			} // end of method run
		} // end of class OpenJob
		OpenJob openJob = new OpenJob();
		super.open(openJob);
 		
		Guilog.out_println("ButtonEditDialog::open:: EXIT");
		// Example: after Finish return_array is still a list, giving true; after Cancel or the
		// window's close box it is null, giving false.
		if(getDialogShell() != null ) {
			if(return_array == null) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Besides the colors, each call creates a new buttonFont and replaces the four entry lists
	 * with empty ones, discarding any entries left from a previous open.
	 */
	public void setColors() {
		buttonBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonForgroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		checkboxForgroundColor = display.getSystemColor(SWT.COLOR_GREEN);
		checkboxBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonFont = new Font(getParent().getDisplay(),buttonFontName,buttonFontSize,SWT.NORMAL);

		return_array = new ArrayList<String>(0);
		return_array_select = new ArrayList<Boolean>(0);

		myButtons = new ArrayList<Button>(0); 
		myButtons_original = new ArrayList<Button>(0); 
	}
	
	/**------------------------------------------------------
	 * @param shell
	 *          the configuration file widget
	 * @param display
	 * @param String[] i_array
	 *          configuration file string array
	 * @return true when successful
	 *------------------------------------------------------*/
	private boolean createContents(final Shell shell,final Display display, String[] i_array) {
		// Builds three stacked areas: a top row for adding items, a scrolled list of check boxes,
		// and a bottom row of buttons. It then sizes the window, fills the entry lists and wires
		// the listeners, and it returns true on every path.
		Guilog.out_println("ButtonEditDialog: create content");
		// defaultFont is freed together with buttonFont in the shell's dispose listener below.
		Font defaultFont = new Font(getParent().getDisplay(), fontName,
				fontSize, SWT.NORMAL);
		Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		Color comboForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);

		/************
		 * container
		 ************/
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);

		/**************
		 * top composite
		 **************/
		Composite topComp = new Composite(container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		Label description = new Label(topComp, SWT.NONE);
		description.setText("&New item: ");
		description.setVisible(allow_add);
		description.setEnabled(allow_add);

		final Combo workCombo = new Combo(topComp, SWT.DROP_DOWN);
		workCombo.setVisible(allow_add);
		workCombo.setEnabled(allow_add);
		final Button browseButton = new Button(topComp, SWT.PUSH);
		browseButton.setText("  Browse...   ");
		browseButton.setEnabled(allow_browse);
		browseButton.setVisible(allow_browse);

		/*****************
		 * middle composite
		 *****************/
		DialogArea middleComp = new DialogArea(container, SWT.NONE);
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);
		// The expand flags let the inset composite fill the viewport; the minimum size set later
		// decides when scrollbars appear.
		final ScrolledComposite sc1 = new ScrolledComposite(middleComp,SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);
		sc1.setRedraw(true);

		// create inset composite inside the scrolled composite
		Composite insetComp = new Composite(sc1, SWT.BORDER);
		insetComp.setRedraw(true);
		sc1.setContent(insetComp);
		insetComp.setBackground(comboBackgroundColor);
		insetComp.setForeground(comboForegroundColor);
		FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight = 5;
		insetCompLayout.marginWidth = 5;
		insetCompLayout.spacing = 0;
		insetComp.setLayout(insetCompLayout);

		/**************************************
		 * bottom composite: dialog buttons
		 **************************************/
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		// Select All and Deselect All are check boxes used as one-shot commands; only checking
		// them changes the entries.
		Button selectallButton = new Button(bottomComp, SWT.CHECK);
		selectallButton.setText("&Select All");
		selectallButton.setToolTipText("Select All - button adds check mark to all displayed items.");
		selectallButton.setFont(defaultFont);

		Button deselectallButton = new Button(bottomComp, SWT.CHECK);
		deselectallButton.setText("&Deselect All");
		deselectallButton.setToolTipText("Deselect All - button removes check mark from all displayed items.");
		deselectallButton.setFont(defaultFont);

		final Button addButton = new Button(bottomComp, SWT.CENTER);
		addButton.setText("  &Add   ");
		addButton.setToolTipText("Add - button adds selected item to the Button List");
		addButton.setFont(defaultFont);
		addButton.setVisible(allow_add);
		addButton.setEnabled(allow_add);
		
		final Button actionButton = new Button(bottomComp, SWT.CENTER);
		actionButton.setText(getAction_button());
		actionButton.setToolTipText(getAction_button()+" - "+getAction_button_tip());
		actionButton.setFont(defaultFont);

		final Button finishButton = new Button(bottomComp, SWT.CENTER);
		finishButton.setText(getAction_button());
		finishButton.setText("  &Finish   ");
		finishButton.setToolTipText("Finish: apply changes and exit");
		finishButton.setFont(defaultFont);
		

		final Button cancelButton = new Button(bottomComp, SWT.CENTER);
		cancelButton.setText(getCancel_button());
		cancelButton.setToolTipText(getCancel_button()+" - "+getCancel_button_tip());
		cancelButton.setFont(defaultFont);

		//**********
		// top composite
		//**********
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0, 0);
		topCompData.top = new FormAttachment(0, 0);
		topCompData.right = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);

		// *********************
		// New item:
		// *********************
		FormData descriptionData = new FormData();
		descriptionData.left = new FormAttachment(0, 0);
		descriptionData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		description.setLayoutData(descriptionData);

		// *****
		// combo
		// *****
		FormData workComboData = new FormData();
		workComboData.left = new FormAttachment(description, 0);
		workComboData.right = new FormAttachment(browseButton, 0);
		workComboData.top = new FormAttachment(browseButton, 0, SWT.CENTER);
		workCombo.setLayoutData(workComboData);

		// *******************************
		// browse button
		// *******************************
		FormData browseButtonData = new FormData();
		browseButtonData.right = new FormAttachment(100, 0);
		browseButtonData.top = new FormAttachment(0, 0);
		browseButton.setLayoutData(browseButtonData);

		// The middle area stretches between the top row and the bottom row, so it takes up any
		// extra height.
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0, 0);
		middleCompData.top = new FormAttachment(topComp, 0);
		middleCompData.right = new FormAttachment(100, 0);
		middleCompData.bottom = new FormAttachment(bottomComp, 0);
		middleComp.setLayoutData(middleCompData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		//******************************
		// Cancel, Finish, Action buttons
		//******************************
		FormData cancelData = new FormData();
		// The bottom row is chained from the right: Cancel sits at the edge, and Finish, the
		// action button and Add are each attached to the left of the previous one.
		cancelData.top = new FormAttachment(0, 0);
		cancelData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelData);

		FormData finishButtonData = new FormData();
		finishButtonData.top = new FormAttachment(0, 0);
		finishButtonData.right = new FormAttachment(cancelButton, 0);
		finishButton.setLayoutData(finishButtonData);
		
		FormData actionButtonData = new FormData();
		actionButtonData.top = new FormAttachment(0, 0);
		actionButtonData.right = new FormAttachment(finishButton, 0);
		actionButton.setLayoutData(actionButtonData);
		
		FormData addData = new FormData();
		addData.top = new FormAttachment(0, 0);
		addData.right = new FormAttachment( actionButton, 0);
		addButton.setLayoutData(addData);
		
		FormData selectallData = new FormData();
		selectallData.top = new FormAttachment(addButton, 0, SWT.CENTER);
		selectallData.left = new FormAttachment(0, 0);
		selectallButton.setLayoutData(selectallData);

		FormData deselectallData = new FormData();
		deselectallData.top = new FormAttachment(addButton, 0, SWT.CENTER);
		deselectallData.left = new FormAttachment(selectallButton,0);
		// Deselect All ends 32 pixels left of the Add button's left edge.
		deselectallData.right = new FormAttachment(addButton,-32, SWT.LEFT);

		deselectallButton.setLayoutData(deselectallData);

		// wide placeholder text used to size the dialog
		workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

		// Pads the string to max_size so each placeholder can be cut to exactly max_size
		// characters; with max_size 0 the loop adds nothing and every placeholder text is empty.
		String temp_spaces = " ";
		while(temp_spaces.length() < max_size) {
			temp_spaces += " ";
		}
		
		// temporary buttons used only to compute the preferred size
		ArrayList<Button> buttons = new ArrayList<Button>(24);
		// The 16 placeholder buttons exist only for measuring. Example: with max_size 20, each
		// text is "button 3" plus spaces cut to 20 characters, in the button font.
		for (int j = 0; j < 16; j++) {
			Button newButton = new Button(insetComp, SWT.CHECK);
			String temp="button " + j + temp_spaces;
			temp = temp.substring(0, max_size);
			newButton.setText(temp);
			newButton.setFont(buttonFont);
			buttons.add(j, newButton);

			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);

			if (j == 0) {
				data.top = new FormAttachment(0, 0);
			} else {
				Button previousButton = buttons.get(j - 1);
				data.top = new FormAttachment(previousButton, 5);
			}
			newButton.setLayoutData(data);
		}

		// The preferred sizes are computed while the wide combo text and the placeholders are
		// present, then passed to setPrefSize on the middle area and the container.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize);

		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		workCombo.setText("");
		
		// The placeholders are disposed before real entries are loaded, so only the buttons made
		// by loadButton remain in the inset.
		for (int j = 0, length = buttons.size(); j < length; j++) {
			buttons.get(j).dispose();
		}
		// Empty lines are skipped; each kept line gets the keep_checked state and null button
		// slots that loadButton fills.
		for(int i=0; i < i_array.length; i++) {
			if(!i_array[i].equals("")) {
				String temp = i_array[i];
				return_array.add(temp);
				return_array_select.add(keep_checked);
				myButtons.add(null);
				myButtons_original.add(null);
			}
		}

		loadButton(shell, sc1, insetComp);

		// After packing, the minimum size is recomputed so the scroll range covers every loaded
		// entry.
		shell.pack();
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		insetComp.setRedraw(true);
		insetComp.redraw();

		int size = i_array.length;
		// The combo offers all lines that were read, including empty ones, and shows the first.
		if (size > 0) {
			workCombo.setItems(i_array);
			workCombo.setText(i_array[0]);
		}
		workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));

		// listeners
		workCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// Only the percent-home-free form goes into the tooltip; the combo text itself is
				// not changed.
				String temp = workCombo.getText();
				temp = Install.setToPercentHome(workCombo.getText());
				workCombo.setToolTipText(Install.removePercentHome(temp));
			}
		});

		workCombo.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
			}

			public void keyReleased(final KeyEvent e) {
				// Enter in the combo acts like the Add button, using the trimmed text and ignoring
				// empty input.
				if (e.keyCode == SWT.CR) {
					String text = workCombo.getText().trim();
					if (text.length() == 0)	 return;
					// all work is handled in processAddEnter
					workCombo.setToolTipText(Install.removePercentHome(text));
					processAddEnter(sc1, insetComp, text);
				}
			}

		});

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// The chooser starts in the project folder; its result is put into percent-home
				// form and shown in the combo only when non-null.
				DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);
				String platform = SWT.getPlatform();
				Guilog.out_println("ButtonEditDialog: platform=" + platform);
				String filter = Install.projectFolder + File.separator;

				dialog.setFilterPath(filter);
				Guilog.out_println("ButtonEditDialog: setFilterPath=" + Install.projectFolder + File.separator + "*.*");
				String directory = dialog.open();
				directory = Install.setToPercentHome(directory);

				if (directory != null) {
					workCombo.setText(directory);
					workCombo.setToolTipText(Install.removePercentHome(workCombo.getText()));
				}
			}
		});
		
		selectallButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// Checking Select All unchecks Deselect All, then marks every entry checked and
				// grayed in both the state list and the widgets; unchecking it changes nothing
				// else.
				boolean buttonChecked = selectallButton.getSelection();
				selectallButton.setSelection(buttonChecked);

				if (!buttonChecked) {
					selectallButton.setSelection(false);
				}
				if (buttonChecked && deselectallButton.getSelection()) {
					deselectallButton.setSelection(false);
				}
				if(buttonChecked) {
					for (int i = 0; i < return_array.size(); i++) {
						String text = return_array.get(i);
						return_array_select.set(i, true);
						myButtons.get(i).setSelection(true);
						myButtons.get(i).setGrayed(true);
					}
				}
				insetComp.setRedraw(true);
				insetComp.redraw();
			}
		});

		deselectallButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// The mirror of Select All: checking it unchecks Select All and clears the check
				// and gray on every entry.
				boolean buttonChecked = deselectallButton.getSelection();
				deselectallButton.setSelection(buttonChecked);

				if (!buttonChecked) {
					deselectallButton.setSelection(false);
				}
				if (buttonChecked && selectallButton.getSelection()) {
					selectallButton.setSelection(false);
				}
				if(buttonChecked) {
					for (int i = 0; i < return_array.size(); i++) {
						String text = return_array.get(i);
						return_array_select.set(i, false);
						myButtons.get(i).setSelection(false);
						myButtons.get(i).setGrayed(false);
					}
				}
				insetComp.setRedraw(true);
				insetComp.redraw();
			}
		});

		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// Trimmed combo text goes to processAddEnter; empty text is ignored.
				String text = workCombo.getText().trim();
				if (text.length() == 0)	 return;
				// all work is handled in processAddEnter
				workCombo.setToolTipText(Install.removePercentHome(text));
				processAddEnter(sc1,insetComp,text);

			}

		});
		
		actionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// Only when update is set, removes every entry whose check box is checked from all
				// four lists, disposing its widget.
				boolean button_isChecked = false;
				boolean have_deletes = false;

				if (return_array != null) {
					if (update) {						
						for (int j = 0, length = return_array.size(); j < length; j++) {

							button_isChecked = myButtons.get(j).getSelection();
							Guilog.out_println("ButtonEditDialog: c deleting item: " + myButtons.get(j).getSelection() + " " + myButtons.get(j).getText() );

							if (button_isChecked) {
								have_deletes = true;
								
								myButtons.get(j).dispose();
								return_array.remove(j);
								return_array_select.remove(j);
								myButtons.remove(j);
								myButtons_original.remove(j);

								// After a removal the next entry shifts into slot j, so j steps
								// back and the bound shrinks. Example: with four entries, where
								// those at 1 and 2 are checked, both are removed on two passes at
								// j=1, leaving two entries.
								j -= 1;
								length = return_array.size();
							} // end of if
						} // end of for j loops
						// The remaining buttons may be attached to disposed ones, so every button
						// is disposed and its slot nulled, and loadButton rebuilds the whole chain
						// in index order.
						if (have_deletes) {
							// at least one removed
							for (int j = 0, length = return_array.size(); j < length; j++) {
								myButtons.get(j).dispose();
								myButtons.set(j, null);
							} // end of for j loops
							have_deletes=false;
							loadButton(shell, sc1, insetComp);

							shell.pack();
							insetComp.setRedraw(true);
							insetComp.redraw();
							shell.redraw();
						} // end of if
					} // end of if update
				}
			}
		});

		finishButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				
				try {
					if (return_array != null) {
						if (update) {
								
							// Copies each check box's current state into return_array_select
							// before anything is written.
							for (int j = 0, length = return_array.size(); j < length; j++) {
								return_array_select.set(j, myButtons.get(j).getSelection() );
							}
							// ******************************
							// * archive original history file
							// ******************************
							CommitPrgChanges commit = new CommitPrgChanges();
							File dirList_file = new File( hists_dirList );
							// Archiving, when enabled, happens before the file is rewritten.
							if (archive) {
								commit.archiveSource(shell, null, dirList_file);
							} // end of if
							
							// convert items to their percent-home form
							for (int j = 0, length = return_array.size(); j < length; j++) {
								String text = return_array.get(j);
								if(percent_home) {
									text = Install.setToPercentHome(text);
								}
								return_array.set(j, text);
								if(!isKeep_checked()) {
									if(return_array_select.get(j) == true) {
										return_array_select.set(j, false);
									} else {
										return_array_select.set(j, true);
									}
								}
							}
							commit.updateSourceFromArray(shell, return_array, return_array_select, dirList_file);
							int i=0;
							for(i=0;i<return_array.size();i++) {
								String array_text = return_array.get(i);
								boolean boolean_temp = return_array_select.get(i);
							}
							
						} // end of if 1st update
					} // end of if ret_array
					// finish_hit is set before the shell is disposed. If archiving or writing
					// throws an IOException, the message is shown and the shell stays open with
					// return_array intact.
					finish_hit=true;
					if (!shell.isDisposed()) {
						shell.dispose();
					} // end of if 
				} catch (IOException ex) {
					TroubleWidget.open(getDialogShell(), "ButtonEditDialog::actionButton::widgetSelected:: IOException found with archiving file" 
							+ System.lineSeparator() + System.lineSeparator() 
							+ ex.getMessage() );				
				} // end of try
				
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				// cancelSelected nulls return_array before the shell goes away, so open returns
				// false.
				cancelSelected();
				shell.dispose();
			}

		});
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
				defaultFont.dispose();
				buttonFont.dispose();
			}
		});

		// Closing the window by its close box counts as cancel unless Finish has already run.
		Listener closeListener = new Listener() {
			public void handleEvent(Event event) {
				if (!finish_hit) {
					return_array = null;
				}
				Guilog.out_println("ButtonEditDialog:-  X to close window hit");
			}
		};
		shell.addListener(SWT.Close, closeListener);

		// Gives focus to the first entry and scrolls it into view when the list is not empty.
		if (myButtons.size() > 0) {
			myButtons.get(0).setFocus();
			sc1.setShowFocusedControl(true);
		}
		return true;
	} // end of method

	/**
	 * Shared by the Add button and Enter in the combo. With verify set, the text with percent-home
	 * removed must name an existing directory. Duplicates are rejected without regard to case, so
	 * "Data" is not added while "data" is listed; otherwise the text is appended unchanged with
	 * keep_checked and built by loadButton.
	 */
	private void processAddEnter(ScrolledComposite sc1, Composite insetComp, String boxText) {

		if (verify) {
			File new_dir = new File( Install.removePercentHome(boxText) );
			if(!new_dir.isDirectory()) {
				TroubleWidget.open(getDialogShell(), "Selection is not a directory: " + new_dir.toString());
				return;
			}
		}
		// check to make sure item is not in the array
		boolean equal_flag = false;
		for (int i = 0, length = return_array.size(); i < length; i++) {
			String array_text = return_array.get(i);
			if (array_text.equalsIgnoreCase(boxText)) {
				equal_flag = true;
			}
		}
		if (!equal_flag) {
			return_array.add(boxText);
			return_array_select.add(keep_checked);
			myButtons.add(null);
			myButtons_original.add(null);

			loadButton(shell, sc1, insetComp);
			sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		}
	}

	@SuppressWarnings("unused")
	private void loadButton(Shell shell, ScrolledComposite sc1, Composite insetComp) {
		// Builds widgets for every null slot in index order; slots that already hold a button are
		// left as they are, so their state is kept.
		loop_limit = return_array.size();
		boolean button_isChecked = false;
		Guilog.out_println("ButtonEditDialog: a loadButton:  a loop_limit=" + loop_limit);

		for (int i = 0; i < loop_limit; i++) {
			boolean button_null = false;
			if (myButtons.get(i) == null) {
				button_null = true;
			} // end of if
			if (button_null) {
				final Button workButton = new Button(insetComp, SWT.CHECK);
				workButton.setVisible(true);
				workButton.setEnabled(true);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(this.buttonFont);
				String text = return_array.get(i);
				workButton.setText(text);
				workButton.setToolTipText(Install.removePercentHome(text));
				button_isChecked = return_array_select.get(i);
				workButton.setSelection(button_isChecked);
				
				//****************************
				// Configure the check boxes
				//****************************
				FormData wcheckData = new FormData();

				// *******************************
				// Button placement on the screen
				// *******************************
				if (i != 0) {
					// Each button hangs 5 pixels below the one at i-1, which already exists
					// because the slots are handled in index order.
					wcheckData.top = new FormAttachment(myButtons.get(i - 1), 5);
				} else {
					wcheckData.top = new FormAttachment(0, 0);
				}
				wcheckData.left = new FormAttachment(0, 0);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(this.buttonFont);
				// Grayed tracks checked, so checked entries look grayed.
				workButton.setGrayed(button_isChecked);

				workButton.setLayoutData(wcheckData);
				myButtons.set(i, workButton);

				if (button_null) {
					myButtons_original.set(i, workButton);
				} // end of if

				//**************
				// button click
				//**************
				myButtons.get(i).addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent event) {
						int i=0;

						boolean buttonChecked = workButton.getSelection();
						String text=workButton.getText();
						for (i = 0; i < return_array.size(); i++) {
							String array_text = return_array.get(i);
							if ( array_text.equals(text) ) {
								return_array_select.set(i,buttonChecked);		
								
								myButtons.get(i).setSelection(buttonChecked);
								myButtons.get(i).setGrayed(buttonChecked);
							} // end of if
						} // end of for loop
					}
				});
				insetComp.layout();
				insetComp.redraw();
				
			} // end of if button is null
		} // end of for loop
	} // end of method

	/**------------------------------------------------------
	 * @param shell
	 *          to load the data from
	 * @return String[] of items in the editable list that this class was asked to
	 *         parse
	 *------------------------------------------------------*/
	private String[] loadString(Shell shell) {
		// Reads the list file as a string array and records the longest line length in max_size.
		HistoryFileManager fileManager = new HistoryFileManager();
		boolean fix_separator = false;
		String historyList[] = fileManager.loadFileStringArray(shell, hists_dirList, true, fix_separator);
		
		for(int i=0; i < historyList.length; i++) {
			if(historyList[i].length() > max_size) {
				max_size = historyList[i].length();
			}
		}
		// Set the final limit of the button text into the button display
		if(max_size > 128) {
			max_size=100;
		}
		return historyList;
	}

	@SuppressWarnings("unused")
	private void processArrow(ScrolledComposite sc1, KeyEvent e) {
		Guilog.out_println("ButtonEditDialog: In process arrow");
		Button stext = (Button) e.getSource();
		for (int i = 0; i < myButtons.size(); i++) {
			if (stext.equals(myButtons.get(i))) {
				if (e.keyCode == SWT.ARROW_UP) {
					i -= 1;
					if (i < 0)
						i = 0;
				} else {
					if (e.keyCode == SWT.ARROW_DOWN) {
						i += 1;
						if (i >= myButtons.size())
							i = myButtons.size() - 1;
					}
				}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				i = myButtons.size();
			}
		}
	}

	@SuppressWarnings("unused")
	private void processEnter(ScrolledComposite sc1, KeyEvent e) {
		Guilog.out_println("ButtonEditDialog: In process Enter");
		Button stext = (Button) e.getSource();
		for (int i = 0; i < myButtons.size(); i++) {
			if (stext.equals(myButtons.get(i))) {
				stext.setSelection(!stext.getSelection());
				stext.setFocus();
				sc1.setShowFocusedControl(true);
				if (stext.getSelection()) {
					stext.setGrayed(true);
				} else {
					stext.setGrayed(false);
				} // end of if
				i = myButtons.size();
			}
		}
	}


	/**
	 * Example: "  Remove  " becomes " &Remove ", marking its first letter as the mnemonic;
	 * getCancel_button works the same way.
	 */
	public String getAction_button() {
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
	public boolean isKeep_checked() {
		return keep_checked;
	}
	public void setKeep_checked(boolean keep_checked) {
		this.keep_checked = keep_checked;
	}

	@Override
	public void cancelSelected() {
		return_array=null;
		finish_hit=false;
	}
	
}
