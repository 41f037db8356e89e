/*
 * Shows a modal-style SWT dialog that lists the lines read from a history file as check boxes and
 * lets the user pick exactly one of them. openCommon hands an OpenJob to the DialogForThread base.
 * The job builds the shell, loads the lines through loadString and lays out the widgets in
 * createContents, and loadButton then adds one check box per entry. The Find combo, the check
 * boxes and the Enter and arrow keys all write the chosen text into the static return_item, which
 * openCommon returns once the base open call comes back. Cancel sets return_item to null, and
 * Select refuses an empty choice.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.FontResource;
import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

//
// This class creates buttons and functionalities for user selection of a single item.
//
public class ButtonSelectionSingleDlg extends DialogForThread {

	private static final String _classStr = "ButtonSelectionSingleDlg";
	private static final String fontName = "Arial";
	private static final int fontHeight = 10;
	private static final int fontSize = 10;
	private static final int gap = 10;
	private static final String commandFontName = "Arial";
	private static final int commandFontSize = 10;
	private static final String buttonFontName = "Courier New";
	private static final int buttonFontSize = 10;

	private static int loop_limit = 0;
	private static boolean verify;
	/**
	 * Static, so every instance of this dialog shares it. The constructor, the check-box and find
	 * handlers, processEnter and cancelSelected each overwrite it, and openCommon reads the last
	 * value written.
	 */
	private static String return_item = null;
	private boolean shifton = false;

	/**
	 * These four lists run in parallel and share one index. Entry i of return_array is the text of
	 * the check box held at index i of myButtons and myButtons_original, and return_array_select
	 * holds its flag. createContents fills the slots with null, and loadButton replaces each null
	 * with a button.
	 */
	private ArrayList<String> return_array = null;
	private ArrayList<Boolean> return_array_select = null;
	private ArrayList<Button> myButtons = null;
	private ArrayList<Button> myButtons_original = null;

	private HistoryFileManager historyManager;

	private static Color topcompBackgroundColor;
	private static Color buttonBackgroundColor;
	private static Color buttonForgroundColor;
	private static Color checkboxForgroundColor;
	private static Color checkboxBackgroundColor;
	private static Color foundtextBackgroundColor;
	private static Color foundtextForegroundColor;
	private static Color itemtextBackgroundColor;
	private static Color itemtextForegroundColor;

	private FontResource buttonFont;
	private FontResource commandFont;
	private final Display display;

	private Combo workCombo = null;

    /**
     * The history file path passed to openCommon; loadString reads it, so it must be set before
     * loadString is called.
     */
    String hists_dirList;
    /**
     * Backing array for the combo's drop-down. It starts with one entry, is then replaced by up to
     * 32 sampled first words, and later handlers overwrite only slot 0 before calling setItems
     * again.
     */
    String dummy_array[] = null;
	private boolean finish_hit = false;
    /**
     * When set by open(String, String), createContents runs a Find on this text right after the
     * buttons exist, so the first entry starting with it is preselected.
     */
    private String focusItem = null;
    
    String helpFile = "ButtonSelectionSingleDlg.html";
    
	/**
	 * Resets the static loop_limit and return_item so that a value left by an earlier dialog is
	 * not returned. It also takes the display from MainGui rather than from the parent shell.
	 */
	public ButtonSelectionSingleDlg(Shell parent, int style, boolean i_verify, String i_title) {
		super(parent, style);
		loop_limit = 0;
		return_item = null;
		setText(i_title);
		verify = i_verify;
		display = MainGui.display;
	}

	public String open(String i_dir) {
		return openCommon(i_dir);
	}

	/**
	 * The File is stored through toString() and later appended to Install.toolTipDocument when a
	 * help button is pressed.
	 */
	public String open(String i_dir, File i_helpFile) {
		helpFile = i_helpFile.toString();
		return openCommon(i_dir);
	}

	public String open(String i_dir, String i_focusItem) {
        focusItem = i_focusItem;
		return openCommon(i_dir);
	}

	/**
	 * Builds the dialog inside an OpenJob run through super.open. A result is returned only when
	 * getDialogShell() is non-null after that call, and it is whatever return_item then holds: the
	 * chosen text, or null after Cancel.
	 */
	public String openCommon(String i_dir) {
		final String prefixStr = "ButtonSelectionSingleDlg::open:: ";
		Guilog.out_println (prefixStr+"ENTER");
		Guilog.out_println (prefixStr+"i_dir="+i_dir);

		// Runs the whole setup in one job. Stop if the parent is gone, make the shell and its
		// icon, load the history lines, then lay out the widgets, or close at once if the list is
		// empty.
		class OpenJob implements Runnable {

			@Override
			public void run() {

				if (ButtonSelectionSingleDlg.this.getParent().isDisposed()) {
					Guilog.out_println (prefixStr+"getParent().isDisposed() == true; EXIT");
					return;
				}

				Display display = ButtonSelectionSingleDlg.this.getParent().getDisplay();
				Shell shell = new Shell(ButtonSelectionSingleDlg.this.getParent(), SWT.SHELL_TRIM | SWT.BORDER);
				setDialogShell(shell);

                ImageResource image = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"logo_mini_icon_64.bmp");
                shell.setImage(image.getResource());
                shell.addDisposeListener(new ImageDisposeListener(image));

				shell.setText(getText());
            	shell.setToolTipText("Updating: "+i_dir);
            	// Stored before loadString is called, because loadString reads this field rather
            	// than taking the path as an argument.
            	hists_dirList = i_dir;

				// Must come before the empty-list check below. setColors creates the two fonts
				// that branch disposes and the lists that createContents and loadButton fill.
				setColors();
                
                String i_array[] = loadString(shell);

                // On this path createContents never runs, so its dispose listener is never added.
                // That is why the fonts made in setColors are released here by hand before the
                // shell is closed.
                if (i_array.length < 1) {
                	TroubleWidget.open(getParent(), "ButtonSelectionSingleDlg: There are no selected items.");
                	buttonFont.dispose();
                	commandFont.dispose();
    				shell.dispose();
    				setDialogShellSuper (null);
                	return;
                }

                createContents(shell, display, i_array);

			}
		};

		OpenJob openJob = new OpenJob();

		super.open(openJob);

		String rval = null;
		if (getDialogShell() != null) {
			rval = return_item;
		}
		
		Guilog.out_println (prefixStr+"EXIT");
		return rval;
	}

	/**
	 * Sets the static colors from display system colors, which the display owns, so none are
	 * disposed. It creates the button and command fonts, later released by the shell's dispose
	 * listener or by the empty-list path, and starts the four parallel lists empty.
	 */
	public void setColors() {
		topcompBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		buttonForgroundColor = display.getSystemColor(SWT.COLOR_BLACK);

		checkboxForgroundColor = display.getSystemColor(SWT.COLOR_GREEN);
		checkboxBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);

		itemtextBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		itemtextForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);

		foundtextBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		foundtextForegroundColor = display.getSystemColor(SWT.COLOR_MAGENTA);

		buttonFont = new FontResource(getParent().getDisplay(), buttonFontName, buttonFontSize, SWT.NORMAL);
		commandFont = new FontResource(getParent().getDisplay(), commandFontName, commandFontSize, SWT.NORMAL);

		return_array = new ArrayList<String>(0);
		return_array_select = new ArrayList<Boolean>(0);
		myButtons = new ArrayList<Button>(0);
    	myButtons_original = new ArrayList<Button>(0);
	}
	
	/**
	 * Lays out three stacked areas with FormLayout on a FillLayout shell. The top holds help, Find
	 * and the combo, the middle holds the scrolled check boxes, and the bottom holds help, Select
	 * and Cancel. Window size is measured from placeholder content, then the real entries, combo
	 * items and button state are loaded and the listeners are attached. It always returns true.
	 */
	private boolean createContents(final Shell shell, Display display, String i_array[]) {

		final FontResource defaultFont = new FontResource(getParent().getDisplay(), fontName, fontSize, SWT.NORMAL);

		Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		Color comboForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);

		//----------------------------------------------------------------------------------
		// topComp
		//----------------------------------------------------------------------------------
		final Composite topComp = new Composite(container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 15;
		topCompLayout.marginHeight = 15;
		topCompLayout.spacing = 15;
		topComp.setBackground(topcompBackgroundColor);
		topComp.setLayout(topCompLayout);

		final Button question1Button = new Button(topComp, SWT.FLAT);
		question1Button.setText("");
		question1Button.setVisible(true);
		question1Button.setEnabled(true);
        ImageResource qimage = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
		question1Button.setImage(qimage.getResource());

		final Button findButton = new Button(topComp, SWT.FLAT);
		findButton.setText ("&Find: ");
		findButton.setVisible(true);
		findButton.setEnabled(true);
		findButton.setFont(commandFont.getResource());
		findButton.setToolTipText("Click on button to process Find command.");

		workCombo = new Combo(topComp, SWT.DROP_DOWN);
		workCombo.setVisible(true);
		workCombo.setEnabled(true);

		//----------------------------------------------------------------------------------
		// middleComp
		//----------------------------------------------------------------------------------
		final DialogArea middleComp = new DialogArea(container, SWT.NONE);
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);

		// Expanding in both directions with a minimum size lets the check boxes fill the area and
		// scroll once the list is taller or wider than the visible part.
		final ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true);

		//-- insetComp contains the item buttons --------------------------------------------
		final Composite insetComp = new Composite(sc1, SWT.BORDER);
		sc1.setContent(insetComp);

		insetComp.setBackground(comboBackgroundColor);
		insetComp.setForeground(comboForegroundColor);
		FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight = 5;
		insetCompLayout.marginWidth = 5;
		insetCompLayout.spacing = 0;
		insetComp.setLayout(insetCompLayout);

		//----------------------------------------------------------------------------------
		// bottomComp
		//----------------------------------------------------------------------------------
		final Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		final Button question2Button = new Button(bottomComp, SWT.FLAT);
		question2Button.setText("");
		question2Button.setVisible(true);
		question2Button.setEnabled(true);
        ImageResource qimage2 = new ImageResource(display, Install.imagesDir.getPath()+File.separator+"HelpIcon.png");
		question2Button.setImage(qimage2.getResource());

		final Button finishButton = new Button(bottomComp, SWT.CENTER);
		finishButton.setText(" &Select ");
		finishButton.setToolTipText("Finish - button completes the selection.");
		finishButton.setFont(defaultFont.getResource());

		final Button cancelButton = new Button(bottomComp, SWT.CENTER);
		cancelButton.setText(" &Cancel ");
		cancelButton.setToolTipText("Cancel - button exits current dialog without any action");
		cancelButton.setFont(defaultFont.getResource());

		//----------------------------------------------------------------------------------
		// topComp
		//----------------------------------------------------------------------------------
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0, 0);
		topCompData.top = new FormAttachment(0, 0);
		topCompData.right = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);

		FormData question1ButtonData = new FormData();
		question1ButtonData.left = new FormAttachment(0, 0);
		// Attaching top to the combo's own center places the help and Find buttons, and the combo
		// itself, on the combo's vertical midline, so the row lines up.
		question1ButtonData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		question1Button.setLayoutData(question1ButtonData);
		question1Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");

		FormData findData = new FormData();
		findData.left = new FormAttachment(question1Button, gap);
		findData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		findButton.setLayoutData(findData);

		FormData workComboData = new FormData();
		workComboData.left = new FormAttachment(findButton, 5);
		workComboData.right = new FormAttachment(100, 0);
		workComboData.top = new FormAttachment(workCombo, 0, SWT.CENTER);
		workCombo.setLayoutData(workComboData);

		//----------------------------------------------------------------------------------
		// middleComp
		//----------------------------------------------------------------------------------
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0, 0);
		// Attached to topComp above and bottomComp below, so the middle area takes whatever height
		// the top and bottom rows leave.
		middleCompData.top = new FormAttachment(topComp, 0);
		middleCompData.right = new FormAttachment(100, 0);
		middleCompData.bottom = new FormAttachment(bottomComp, 0);
		middleComp.setLayoutData(middleCompData);

		//----------------------------------------------------------------------------------
		// bottomComp
		//----------------------------------------------------------------------------------
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData question2ButtonData = new FormData();
		question2ButtonData.left = new FormAttachment(0, 0);
		question2ButtonData.bottom = new FormAttachment(cancelButton, 0, SWT.BOTTOM);
		question2Button.setLayoutData(question2ButtonData);
		question2Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");

		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(0, 0);
		cancelData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelData);

		FormData finishData = new FormData();
		finishData.top = new FormAttachment(0, 0);
		finishData.right = new FormAttachment(cancelButton, 0);
		finishButton.setLayoutData(finishData);

		//	===========================================================================
		// set dummy text into workCombo, so we can compute needed screen size
		int j = 0;
		// Thirty wide characters in the combo plus the sixteen placeholder check boxes below set a
		// fixed measuring size, so the dialog's starting size does not depend on how many real
		// entries there are.
		workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

		final ArrayList<Button> buttons = new ArrayList<Button>(10);

		// Each placeholder hangs 5 pixels below the one before it, the same stacking loadButton
		// later uses for the real boxes.
		for (j=0; j<16; j++) {
			final Button newButton = new Button(insetComp, SWT.CHECK);
			newButton.setText("button "+j);
			newButton.setFont (buttonFont.getResource());
			buttons.add(j, newButton);

			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			if (j == 0) {
				data.top = new FormAttachment(0, 0);
			}
			else {
				data.top = new FormAttachment(buttons.get(j-1), 5);
			}
			newButton.setLayoutData(data);
		}

		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));

		// Compute needed screen size.
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize);
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);

		workCombo.setText("");

		// Dispose of buttons.
		int length = buttons.size();
		// The placeholders served only for measuring. Disposing them leaves insetComp empty for
		// loadButton.
		for (j=0; j<length; j++) {
			final Button lbutton = buttons.get(j);
			lbutton.dispose();
		}

		// Initialize dummy array of text
		int size = i_array.length;
		dummy_array = new String[1];
		dummy_array[0] = i_array[0];
		// Always true here, because openCommon closes the dialog before this point when the array
		// is empty. The first raw line is shown and becomes the initial return_item.
		if (size > 0) {
			workCombo.setItems(dummy_array);
			workCombo.setText(i_array[0]);
			return_item = i_array[0];
		}
		workCombo.setToolTipText(workCombo.getText());

		ArrayList<String> dropList = new ArrayList<String>(0);

		int i = 0;
		// Empty lines are skipped, so return_array indexes can differ from i_array indexes. Every
		// kept line starts flagged true, with null button slots for loadButton to fill. Only the
		// first space-separated word goes to the drop-down list.
		for (i=0; i<i_array.length; i++) {
			if (!i_array[i].equals("")) {
				ArrayList<String> temp_words = ParseEztString.parseWords(i_array[i], ' ');
				if (temp_words.size() > 0) {
					dropList.add(temp_words.get(0));
				}
				this.return_array.add(i_array[i]);
				this.return_array_select.add(true);
				this.myButtons.add(null);
				this.myButtons_original.add(null);
			}
		}

		// Limit the number of entries in the drop-down list.
		int list_size = 32;
		int drop_x = dropList.size()/list_size;
		if (drop_x == 0) {
			drop_x = 1;
		}
		String temp_array[] = new String[list_size];
		int n = 0;
		for (j=0,n=0; (j<dropList.size() && n<list_size); j+=drop_x) {
			temp_array[n] = dropList.get(j);
			n++;
		}
		dummy_array = new String[n];
		for (j=0; j<n; j++) {
			dummy_array[j] = temp_array[j];
		}

		// The combo now lists the sampled words, and its text becomes the first of them, replacing
		// the full first line set above.
		workCombo.setItems(dummy_array);
		if (n > 0) {
			this.workCombo.setText(dummy_array[0]);
		}

		this.loadButton(shell, sc1, insetComp);

		sc1.setShowFocusedControl(true);
		// Select default button as first item in list.
		if (!myButtons.isEmpty()) {
			return_array_select.set(0, true);
			myButtons.get(0).setSelection(true);
			myButtons.get(0).setGrayed(true);
			myButtons.get(0).forceFocus();
		}
        
        // Initially select focusItem
        if (focusItem != null) {
            // Must run after loadButton, because findCommandSelected indexes myButtons directly
            // and expects every slot to hold a button.
            workCombo.setText(focusItem);
            findCommandSelected(sc1, workCombo);
        }

		//**************************************************************************
		//	ACTION LISTENERS
		//**************************************************************************
		question1Button.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						// Both help buttons open the same page: helpFile, default or set by
						// open(String, File), appended to Install.toolTipDocument and handed to
						// the desktop through Program.launch.
						String tempHelpFile = Install.toolTipDocument + File.separator + helpFile;
                        Program.launch(tempHelpFile); 
					}
				}
				);

		findButton.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						findCommandSelected(sc1, workCombo);
					}
				}
				);

		workCombo.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						findCommandSelected(sc1, workCombo);
					}
				}
				);

		// Enter in the combo runs the find command
		workCombo.addKeyListener(
			new KeyAdapter () {
				public void keyPressed (KeyEvent e) {
				}

				// The tooltip follows the typed text on every key release. Enter runs the same
				// search as the Find button and choosing a drop-down item.
				public void keyReleased (KeyEvent e) {
					workCombo.setToolTipText(workCombo.getText());
					if (e.keyCode==SWT.CR) {
                        findCommandSelected(sc1, workCombo);
					}
				}
			}
		);

		finishButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// return_item is "" after a Find with no match, or after a box is unchecked by
					// click or Enter. In that case the dialog stays open with a warning instead of
					// returning an empty choice.
					if (return_item.equals("")) {
						TroubleWidget.open(getDialogShell(), "An item must be selected, or press Cancel to exit");
						return;
					}
					finish_hit = true;
					shell.dispose();
				}
			}
		);

		  question2Button.addSelectionListener(
		      new SelectionAdapter() {
		          public void widgetSelected(SelectionEvent event) {
		      				String tempHelpFile = Install.toolTipDocument + File.separator + helpFile;
		                      Program.launch(tempHelpFile); 
		          }
		      }
		      );

		cancelButton.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// cancelSelected sets return_item to null before the shell closes, so
					// openCommon hands back null rather than the last highlighted text.
					cancelSelected();
					shell.dispose();
				}
			}
		);

		 shell.addDisposeListener(
		 		new DisposeListener() {
		 			public void widgetDisposed(DisposeEvent e) {
		 				// Frees every font and help image created for this shell. The window icon
		 				// is handled separately by the ImageDisposeListener added in OpenJob.
		 				defaultFont.dispose();
		 				buttonFont.dispose();
		 				commandFont.dispose();
		 				qimage.dispose();
		 				qimage2.dispose();
		 			}
		 		}
		 );

		// Sizes the shell to the preferred sizes measured earlier.
		shell.pack(true);

		return true;
	}

	/**
	 * Creates a check box for each return_array entry whose myButtons slot is still null. Slots
	 * that already hold a button are left alone. Each new box is attached 5 pixels below the box
	 * at the previous index, so slots must be filled in ascending order. The scroll area's minimum
	 * size is then recomputed for the new content.
	 */
	private void loadButton(Shell shell, ScrolledComposite sc, Composite insetComp) {
		loop_limit = this.return_array.size();
		boolean buttonChecked = false;

		for (int i=0; i<loop_limit; i++) {

			boolean button_null = false;
			if (this.myButtons.get(i) == null) {
				button_null = true;
			}
			if (button_null) {
				final Button workButton = new Button(insetComp, SWT.CHECK);
				// Initialize button attributes
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont (buttonFont.getResource());
				String text = this.return_array.get(i);
				workButton.setText(text);
				workButton.setToolTipText(text);
				buttonChecked = this.return_array_select.get(i).booleanValue();

				workButton.setSelection(false);
				workButton.setVisible(true);
				workButton.setEnabled(true);

				FormData wcheckData = new FormData();
				if (i != 0) {
					// Index i-1 is always filled by this point, because the loop runs upward and
					// fills each null slot before moving on.
					wcheckData.top = new FormAttachment(this.myButtons.get(i-1), 5);
				}
				else {
					wcheckData.top = new FormAttachment(0, 0);
				}
				wcheckData.left = new FormAttachment(0, 0);

				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont (buttonFont.getResource());
				workButton.setGrayed(false);
				// Stored in both lists. Within loadButton, myButtons_original holds the same
				// button as myButtons for each slot filled.
				this.myButtons.set(i, workButton);
				if (button_null) {
					this.myButtons_original.set(i, workButton);
				}
				this.myButtons.get(i).setLayoutData(wcheckData);

				//	This listener handles Tab, Enter and the up/down arrow keys
				workButton.addKeyListener(
					new KeyAdapter () {
						public void keyPressed (KeyEvent e) {
							// Tab returns early and is left to normal focus traversal. Enter
							// toggles the box, and up/down move focus to the neighbouring box.
							// Other keys are ignored.
							if (e.keyCode == SWT.TAB) {
								return;
							}
							else if (e.keyCode == SWT.CR) {
								processEnter(sc, e);
								return;
							}
							else {
								int keyCode = e.keyCode;
								if ((keyCode == SWT.ARROW_UP) || (keyCode == SWT.ARROW_DOWN)) {
									processArrow(sc, e);
									return;
								}
							}
						}
						public void keyReleased (KeyEvent e) {
							@SuppressWarnings("unused")
							int keyCode = e.keyCode;
						}
					}
				);

				workButton.addSelectionListener(
						new SelectionAdapter() {
							public void widgetSelected(SelectionEvent event) {
								Guilog.out_println ("ButtonSelectionSingleDlg: In addSelectionListener");
								int i = 0;

								// Clears the combo and return_item first, then walks every entry.
								// If the box was just checked, all boxes with the same text are
								// checked and shown in magenta and the text becomes the choice.
								// Unchecking leaves every box cleared and return_item "". For
								// example, checking "b x" while "a" is checked unchecks "a" and
								// sets return_item to "b x".
								boolean buttonChecked = workButton.getSelection();
								String text = workButton.getText();
								workCombo.setText("");
								return_item = "";
								workCombo.setToolTipText(workCombo.getText());
								dummy_array[0] = "";
								workCombo.setItems(dummy_array);

								// Mark the checked item as selected and clear all others.
								for (i=0; i<return_array.size(); i++) {
									String array_text = return_array.get(i);
									// Matching is by label text, not by button identity. Duplicate
									// lines are therefore checked together, and return_item takes
									// their shared text.
									if (array_text.equals(text) && buttonChecked) {
										return_array_select.set(i, buttonChecked);
										myButtons.get(i).setSelection(buttonChecked);
										myButtons.get(i).setForeground(foundtextBackgroundColor);
										myButtons.get(i).setForeground(foundtextForegroundColor);
										workButton.setGrayed(buttonChecked);

										workCombo.setToolTipText(workCombo.getText());
										dummy_array[0] = text;
										workCombo.setItems(dummy_array);
										workCombo.setText(text);
										return_item = text;
										workCombo.setToolTipText(workCombo.getText());

										workCombo.setVisible(true);
										workCombo.setEnabled(true);
									}
									else {
										// Of each pair of setForeground calls, only the second
										// takes effect, so non-matching boxes end with the item
										// text foreground color.
										myButtons.get(i).setSelection(false);
										myButtons.get(i).setGrayed(false);
										myButtons.get(i).setForeground(itemtextBackgroundColor);
										myButtons.get(i).setForeground(itemtextForegroundColor);
									}
								}
							}
						}
				);
			}
		}
		// Recomputing after adding boxes lets the scrollbars cover the whole list.
		sc.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		insetComp.setRedraw(true);
		insetComp.redraw();
	}
	/**
	 * Reads the file named by hists_dirList through HistoryFileManager, one array element per line
	 * as that class returns them, without separator conversion. The shell is passed in as the
	 * parent for any message it shows.
	 */
	private String[] loadString(Shell shell) {
		String history_list[] = null;
		HistoryFileManager fileManager = new HistoryFileManager();
		boolean fix_separator = false;
		history_list = fileManager.loadFileStringArray(shell, this.hists_dirList, true, fix_separator);
		return history_list;
	}

	/**
	 * Finds the index of the box that got the key and moves focus one box up or down, clamped to
	 * the ends. Pressing down on the last of 3 boxes gives 3, clamped back to 2, so focus stays
	 * put. Focus moves but no selection changes.
	 */
	private void processArrow(ScrolledComposite sc1, KeyEvent e) {
		Guilog.out_println ("ButtonSelectionSingleDlg: In process arrow");
		int i = 0;
		Button stext = (Button)e.getSource();
		for (i=0; i<myButtons.size(); i++) {
			if (stext.equals(myButtons.get(i))) {
				if (e.keyCode == SWT.ARROW_UP) {
					i--;
					if (i < 0) {
						i = 0;
					}
				}
				else if (e.keyCode == SWT.ARROW_DOWN) {
					i++;
					if (i >= myButtons.size()) {
						i = myButtons.size()-1;
					}
				}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				// Setting i to the list size ends the search loop once the box has been handled.
				i = myButtons.size();
			}
		}
	}

	/**
	 * Works like processArrow but steps forward or backward by shifton. shifton starts false and
	 * is not set elsewhere in this class, so with that value the step is one box down.
	 */
	@SuppressWarnings("unused")
	private void processTab(ScrolledComposite sc1, KeyEvent e) {
		Guilog.out_println ("ButtonSelectionSingleDlg: In process tab");
		int i = 0;
		int coffset = 0;
		Button stext = (Button)e.getSource();
		for (i=0; i<myButtons.size(); i++) {
			if (stext.equals(myButtons.get(i))) {
				if (shifton) {
					i--;
					if (i < 0) {
						i = 0;
					}
				}
				else if (!shifton) {
					i++;
					if (i >= myButtons.size()) {
						i = myButtons.size()-1;
					}
				}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				i = myButtons.size();
			}
		}
	}

	/**
	 * Prefix search without regard to case over all entries. The combo text is upper-cased and one
	 * trailing "*" is dropped. For example, "ab*" becomes "AB" and matches "abc x" and "Abd" but
	 * not "b". Every match is shown in magenta, and only the first is checked, grayed, focused,
	 * scrolled into view and made return_item. An empty text matches every entry. With no match,
	 * return_item stays "" and a message is shown.
	 */
	public void findCommandSelected(ScrolledComposite sc1, Combo workCombo) {
		int i = 0;
		workCombo.setToolTipText(workCombo.getText());
		String text = workCombo.getText();
		return_item = "";
		boolean item_found = false;
		boolean first_found = false;
		for (i=0; i<return_array.size(); i++) {
			String array_text = return_array.get(i);
			array_text = array_text.toUpperCase();
			text = text.toUpperCase();
			if (text.endsWith("*")) {
				text = text.substring(0, text.length()-1);
			}
			// Every box is unchecked before testing, so at most one box, the first match, is
			// checked afterwards.
			myButtons.get(i).setSelection(false);
			myButtons.get(i).setGrayed(false);
			if (array_text.startsWith(text)) {
				myButtons.get(i).setForeground(foundtextBackgroundColor);
				myButtons.get(i).setForeground(foundtextForegroundColor);
				if (!first_found) {
					myButtons.get(i).setSelection(true);
					myButtons.get(i).setGrayed(true);
					myButtons.get(i).setFocus();
					sc1.setShowFocusedControl(true);
					first_found = true;
					return_item = myButtons.get(i).getText();
				}
				item_found = true;
			}
			else {
				myButtons.get(i).setForeground(itemtextBackgroundColor);
				myButtons.get(i).setForeground(itemtextForegroundColor);
			}
		}
		if (!item_found) {
			TroubleWidget.open(getDialogShell(), new StringBuilder()
					.append("ButtonSelectionSingleDlg: Item ")
					.append(text)
					.append(" not found").toString());
		}
	}

	/**
	 * Enter on a focused box toggles it, and the combo's first drop-down item and its text follow
	 * the result. Only when the box ends up checked are all other boxes cleared. Unchecking leaves
	 * the others as they were and sets return_item to "".
	 */
	private void processEnter(ScrolledComposite sc1, KeyEvent e) {
		int i = 0;
		Button stext = (Button)e.getSource();
		for (i=0; i<myButtons.size(); i++) {
			if (stext.equals(myButtons.get(i))) {
				// Enter toggles the focused box, and checking it clears every other box, so at
				// most one stays checked. return_item and the combo follow the focused box.
				stext.setSelection(!stext.getSelection());
				stext.setFocus();
				sc1.setShowFocusedControl(true);
				if (stext.getSelection()) {
					stext.setGrayed(true);
				}
				else {
					stext.setGrayed(false);
				}
				i = myButtons.size();
			}
		}
		// Read after the toggle, so checked reflects the box's new state.
		boolean checked = stext.getSelection();
		return_item = checked ? stext.getText() : "";
		dummy_array[0] = return_item;
		workCombo.setItems(dummy_array);
		workCombo.setText(return_item);
		workCombo.setToolTipText(workCombo.getText());
		if (checked) {
			for (i=0; i<myButtons.size(); i++) {
				if (!stext.equals(myButtons.get(i))) {
					myButtons.get(i).setSelection(!checked);
					myButtons.get(i).setGrayed(!checked);
				}
			}
		}
		return;
	}
	
	//----------------------------------------------------------------------------------
	// cancelSelected
	//----------------------------------------------------------------------------------
	@Override
	public void cancelSelected() {
		// Clears the result list and choice and marks the dialog as not finished. The Cancel
		// handler calls this just before disposing the shell, so openCommon returns null.
		return_array = null;
		return_item = null;
		finish_hit = false;
	}
}
