/*
 * Shows the lines of a history file as a scrolled column of check buttons and returns the text of
 * the one line the user settles on, or null when the file has no text or the user cancels. open
 * hands an OpenJob to the DialogForThread base class. The job builds the shell, reads the lines
 * through loadString, and createContents lays out the window, fills the parallel lists and calls
 * loadButton to make one button per line. Mouse clicks, Enter, the arrow keys and the Find combo
 * all act on those lists and keep a single line checked. They record its text in the static
 * return_item, which open reads after super.open returns. setColors must run before
 * createContents, because it creates buttonFont and the empty lists.
 */
package selvoTra;

import dialogues.DialogArea;
import dialogues.DialogForThread;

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

/**
 * This class defines a Dialog that shows the lines of a history file as check
 * buttons and lets the user select a single item
 */
public class QuestionsCollectionDialog extends DialogForThread {

	/**
	 * Prefix for every Guilog line this class writes.
	 */
	private static final String _classStr = "ButtonSelectionSingleDlg";
	private final static String fontName = "Arial";
	final static private int fontHeight = 10;
	/**
	 * Font size used for all widgets in dialog
	 */
	final static private int fontSize = fontHeight;
	/**
	 * Gives the bottom bar margins of 10 pixels and a spacing of gap/2 = 5 pixels.
	 */
	final static private int gap = 10;
	final static private String buttonFontName = "Courier New";

	final static private int buttonFontSize = 10;
	/**
	 * Set by loadButton to the number of loaded lines; being static it is shared by all instances,
	 * so the constructor resets it to 0.
	 */
	private static int loop_limit = 0;
	private static boolean verify = false;
	/**
	 * Static answer shared by all instances: null at start and after Cancel, "" while no line is
	 * checked, otherwise the checked line's text.
	 */
	private static String return_item = null;
	private boolean shifton = false;

	/**
	 * The four lists below are parallel: index i in each refers to the same non-empty history
	 * line, and myButtons slots start null until loadButton fills them.
	 */
	private ArrayList<String> return_array = null;
	private ArrayList<Boolean> return_array_select = null;
	private ArrayList<Button> myButtons = null;
	private ArrayList<Button> myButtons_original = null;
	@SuppressWarnings("unused")
	private HistoryFileManager historyManager;
	/**
	 * Static and taken from the display's system colors; SWT system colors belong to the display
	 * and are not disposed, so the shell's dispose listener leaves them alone.
	 */
	private static Color topcompBackgroundColor;
	private static Color buttonBackgroundColor;
	private static Color buttonForgroundColor;
	private static Color checkboxForgroundColor;
	private static Color checkboxBackgroundColor;
	private static Color foundtextBackgroundColor;
	private static Color foundtextForegroundColor;
	private static Color itemtextBackgroundColor;
	private static Color itemtextForegroundColor;
	/**
	 * Created in setColors; freed either on the empty-history path in open or by the shell dispose
	 * listener added in createContents.
	 */
	private FontResource buttonFont;

	// Display is the bridge between the native OS and SWT
	private final Display display;

	private Combo workCombo = null;
	/**
	 * Path passed to open; loadString reads it, so open must assign it first.
	 */
	String hists_dirList;
	/**
	 * Items currently in workCombo's drop-down; the listeners overwrite only element 0, so the
	 * other sampled words stay in the list.
	 */
	String[] dummy_array = null;

	/**
	 * Set when Finish accepts a non-empty item; cancelSelected clears it.
	 */
	private boolean finish_hit = false;

	/**
	 * @param parent
	 * @param style
	 * @param i_verify
	 * @param i_title dialog title
	 */
	public QuestionsCollectionDialog(Shell parent, int style, boolean i_verify,

			String i_title) {
		// Pass the default styles here
		super(parent, style);
		// Clearing the shared static state keeps a previous dialog's answer from carrying into
		// this one.
		loop_limit = 0;
		return_item = null;
		setText(i_title);
		verify = i_verify;
		// Used by setColors; OpenJob works with the parent's display in a local variable of the
		// same name.
		display = MainGui.display;
	}

	/**
	 * Open the dialog, return the selected item
	 * 
	 */
	public String open(String i_dir) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(_classStr + "::open:: ENTER");
		Guilog.out_println(_classStr + "::open:: i_dir=" + i_dir);

		class OpenJob implements Runnable {

			public void run() {

				// If the parent shell has been disposed, nothing is built.
				if (getParent().isDisposed()) {
					Guilog.out_println(_classStr + "::open:: getParent().isDisposed() == true; EXIT");
					return;
				}

				Display display = getParent().getDisplay();
				@SuppressWarnings("all")
				// Suppress warning about resource-leak. Resource-leak is fixed in
				// ImageDisposeListener.
				final Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE);
				// Registers the shell with the base class; open later checks getDialogShell to
				// decide whether to return return_item.
				setDialogShell(shell);

				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");

				shell.setImage(image.getResource());
				// The window icon is freed together with the shell.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				shell.setToolTipText("Updating: " + i_dir);

				hists_dirList = i_dir;

				// Has to run before the empty check below, because that path disposes the
				// buttonFont created here.
				setColors();

				String i_array[] = loadString(shell);
				// An empty or blank history shows an error, disposes the shell and clears the dialog shell,
				// so open returns null.
				if (i_array.length < 1 || !hasText(i_array)) {
					TroubleWidget.open(getParent(), "ButtonSelectionSingleDlg: " + "There are no selected items.");
					// Disposed by hand here because the shell dispose listener that normally frees
					// buttonFont is only added in createContents.
					buttonFont.dispose();
					shell.dispose();
					setDialogShellSuper(null);
					return;
				}
				createContents(shell, display, i_array);

			}
		}
		OpenJob openJob = new OpenJob();
		// The base class runs openJob; return_item is only read after this call returns.
		super.open(openJob);

		String rval = null;
		// A cleared dialog shell makes open return null even if return_item still holds a value.
		if (getDialogShell() != null) {
			rval =  return_item;
		}

		Guilog.out_println(_classStr + "::open:: EXIT");
		return rval;

	}

	/**
	 * Initialize colors, button font and item lists
	 * 
	 * 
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
		// Fresh empty lists, so the index-based bookkeeping in createContents and loadButton
		// starts at zero.
		return_array = new ArrayList<String>(0);
		return_array_select = new ArrayList<Boolean>(0);
		myButtons = new ArrayList<Button>(0);
		myButtons_original = new ArrayList<Button>(0);
	}

	/**
	 * Builds a top bar (help, Find, combo), a scrolled middle area and a bottom bar (help, Finish,
	 * Cancel), sizes the window, loads the lines as buttons, wires every listener and packs the
	 * shell; it always returns true.
	 */
	private boolean createContents(final Shell shell, Display display, String[] i_array) {

		final FontResource defaultFont = new FontResource(getParent().getDisplay(), fontName, fontSize, SWT.NORMAL);
		Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		Color comboForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);

		// Shell layout should be FillLayout
		final FillLayout shellLayout = new FillLayout();
		// Set the layout to the shell
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		final FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);
		//--------------------------------------------------------------------------------
		// Top Composite
		final Composite topComp = new Composite(container, SWT.NONE);
		final FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 15;
		topCompLayout.marginHeight = 15;
		topCompLayout.spacing = 15;
		topComp.setBackground(topcompBackgroundColor);
		topComp.setLayout(topCompLayout);

		final Button question1Button = new Button(topComp, SWT.FLAT);
		question1Button.setText("");
		question1Button.setVisible(true);
		question1Button.setEnabled(true);
		final ImageResource qimage = new ImageResource(display,
				Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		question1Button.setImage(qimage.getResource());

		final Button findButton = new Button(topComp, SWT.FLAT);
		findButton.setText("&Find: ");
		findButton.setVisible(true);
		findButton.setEnabled(true);
		findButton.setFont(buttonFont.getResource());
		findButton.setToolTipText("Click on button to process Find command.");

		workCombo = new Combo(topComp, SWT.DROP_DOWN);
		workCombo.setVisible(true);
		workCombo.setEnabled(true);
		//--------------------------------------------------------------------------------
		// Body, Middle Composite
		final DialogArea middleComp = new DialogArea(container, SWT.NONE);
		final FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);

		// With both expand flags set, insetComp grows to fill the view, and scroll bars appear
		// once the view is smaller than the minimum size passed to setMinSize.
		final ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		sc1.setExpandHorizontal(true);
		sc1.setExpandVertical(true); 
		
		
		final Composite insetComp = new Composite(sc1, SWT.BORDER);
		sc1.setContent(insetComp);
		insetComp.setBackground(comboBackgroundColor);
		insetComp.setForeground(comboForegroundColor);
		final FormLayout insetCompLayout = new FormLayout();
		insetCompLayout.marginHeight = 5;
		insetCompLayout.marginWidth = 5;
		insetCompLayout.spacing = 0;
		insetComp.setLayout(insetCompLayout);
		//--------------------------------------------------------------------------------
		// Button Bar Composite
		final Composite bottomComp = new Composite(container, SWT.NONE);
		final FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = gap;
		bottomCompLayout.marginWidth = gap;
		bottomCompLayout.spacing = gap/2;
		bottomComp.setLayout(bottomCompLayout);

		final Button question2Button = new Button(bottomComp, SWT.FLAT);
		question2Button.setText("");
		question2Button.setVisible(true);
		question2Button.setEnabled(true);
		final ImageResource qimage2 = new ImageResource(display,
				Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		question2Button.setImage(qimage2.getResource());

		final Button finishButton = new Button(bottomComp, SWT.MULTI);
		finishButton.setText("&Customize #EZTPROC Statements");
		finishButton.setToolTipText("Finish - button completes the selection.");
		finishButton.setFont(defaultFont.getResource());

		Button cancelButton = new Button(bottomComp, SWT.CENTER);
		cancelButton.setText(" &Cancel ");
		cancelButton.setToolTipText("Cancel - button exits current dialog without any action");
		cancelButton.setFont(defaultFont.getResource());
		//--------------------------------------------------------------------------------
		// Set up layout data for the composites and other Widgets
		// Set up layout data for topComp
		final FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0, 0);
		topCompData.top = new FormAttachment(0, 0);
		topCompData.right = new FormAttachment(100, 0);
		topComp.setLayoutData(topCompData);

		final FormData question1ButtonData = new FormData();
		question1ButtonData.left = new FormAttachment(0, 0);
		// The top widgets attach their top to the combo's center, so they line up vertically with
		// it.
		question1ButtonData.top = new FormAttachment(workCombo,0,SWT.CENTER);
		question1Button.setLayoutData(question1ButtonData);
		question1Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");

		final FormData findData = new FormData();
		findData.left = new FormAttachment(question1Button,10);
		findData.top = new FormAttachment(workCombo,0,SWT.CENTER);
		findButton.setLayoutData(findData);

		final FormData workComboData = new FormData();
		workComboData.left = new FormAttachment(findButton, 5);
		workComboData.right  = new FormAttachment(100, 0); // note: right not bottom
		workComboData.top = new FormAttachment(workCombo,0,SWT.CENTER);
		workCombo.setLayoutData(workComboData);

		// Set up layout data for middleComp
		final FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0, 0);
		middleCompData.top = new FormAttachment(topComp, 0);
		middleCompData.right = new FormAttachment(100, 0);
		// Stretched between topComp and bottomComp, the middle area takes all remaining height.
		middleCompData.bottom = new FormAttachment(bottomComp, 0);
		middleComp.setLayoutData(middleCompData);

		final FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		final FormData question2ButtonData = new FormData();
		question2ButtonData.left = new FormAttachment(0, 0);
		question2ButtonData.bottom = new FormAttachment(cancelButton,0, SWT.BOTTOM);
		question2Button.setLayoutData(question2ButtonData);
		question2Button.setToolTipText("ButtonSelectionSingleDlg: Click on button for help.");

		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(0, 0);
		cancelData.right = new FormAttachment(100, 0);
		cancelButton.setLayoutData(cancelData);

		FormData finishData = new FormData();
		finishData.top = new FormAttachment(0, 0);
		// Places Finish directly to the left of Cancel.
		finishData.right = new FormAttachment(cancelButton, 0);
		finishButton.setLayoutData(finishData);
		//--------------------------------------------------------------------------------
		// Size the dialog with a wide combo text and placeholder buttons
		workCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

		// The 16 placeholders are stacked 5 pixels apart like the real buttons, so the measured
		// height matches 16 real rows and longer histories scroll.
		ArrayList<Button> buttons = new ArrayList<Button>(10); 

		for (int j=0;j< 16;j++) {
			Button newButton = new Button(insetComp, SWT.CHECK);
			newButton.setText("button "+j);
			newButton.setFont(buttonFont.getResource());
			buttons.add(j, newButton);
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			if (j == 0) {
				data.top = new FormAttachment(0, 0);
			}else{ 
				data.top = new FormAttachment(buttons.get(j-1), 5);
			}
			newButton.setLayoutData(data);
		}

		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));

		// Sizes are measured and stored on the DialogArea objects while the placeholders still
		// exist.
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize); 

		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize); 

		// After measuring, the wide text and the placeholders are removed and only the stored
		// sizes remain.
		workCombo.setText("");
		int length = buttons.size();
		for (int n=0;n< length;n++) {
			buttons.get(n).dispose();
		}

		int size = i_array.length;
		// open has already rejected an empty array, so i_array[0] exists. The first line is a
		// provisional answer.
		dummy_array = new String[1]; dummy_array[0] = i_array[0];
		if (size > 0) {
			workCombo.setItems(dummy_array); workCombo.setText(i_array[0]);
			return_item = i_array[0];
		}
		workCombo.setToolTipText(workCombo.getText());

		ArrayList<String> dropList = new ArrayList<String>(0);
		for (int i=0;i< i_array.length;i++) {
			// Only exactly empty lines are skipped; a line of spaces still gets a button.
			if (i_array[i].equals("")) continue;
			ArrayList<String> temp_words = 
					ParseEztString.parseWords(i_array[i], ' ');
			// Only the first space-separated word of a line becomes a drop-down candidate, while
			// the full line goes into return_array.
			if (temp_words.size() > 0) dropList.add(temp_words.get(0));
			return_array.add(i_array[i]);
			return_array_select.add(true);
			myButtons.add(null);
			myButtons_original.add(null);
		}
		// At most 32 words are sampled at a stride of size/32, with a minimum of 1. With 100
		// candidates the stride is 3 and indexes 0, 3, …, 93 are taken (32 items); with 10
		// candidates the stride is 1 and all 10 are taken.
		int k=0; int list_size = 32;
		int drop_x = dropList.size()/list_size; if (drop_x == 0) drop_x = 1;
		String[] temp_array = new String[list_size];
		int j = 0;
		int n = 0;
		for (;j< dropList.size() && n < list_size;j+=drop_x,n++) {
			Guilog.out_println(_classStr + ": "+ "j="+j+" dropList.size()="+dropList.size()+" n="+n+" drop_x="+drop_x);
			temp_array[n] = dropList.get(j);
		}
		dummy_array = new String[n];
		for (j=0;j< n;j++) dummy_array[j] = temp_array[j]; 
		workCombo.setItems(dummy_array); workCombo.setText(dummy_array[0]);

		// Runs after the loop above, since it creates a button for each null slot added there.
		loadButton(shell,sc1,insetComp);
		sc1.setShowFocusedControl(true);

		// The first non-empty line becomes the starting answer, replacing the provisional
		// i_array[0]; a checked button is also grayed, and forceFocus lets the arrow keys work at
		// once.
		return_array_select.set(0,true); 
		return_item = return_array.get(0);
		myButtons.get(0).setSelection(true); myButtons.get(0).setGrayed(true);
		myButtons.get(0).forceFocus(); 

		question1Button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				String helpFile =  Install.toolTipDocument + File.separator + "ButtonSelectionSingleDlg.html" ;
				Program.launch(helpFile);
			}

		});

		findButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				findCommandSelected(sc1,workCombo);
			}

		});

		workCombo.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent event) {
				findCommandSelected(sc1,workCombo);
			}

		});

		workCombo.addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				// Keeps the tooltip in step with the typed text.
				workCombo.setToolTipText(workCombo.getText());
				// RETURN key runs the Find command
				if (e.keyCode == SWT.CR) {
					findCommandSelected(sc1,workCombo);
				}
			}

		});

		finishButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				// "" means no line is checked, for example after unchecking a line or a failed
				// Find; the dialog stays open.
				if (return_item.equals("")) {
					TroubleWidget.open(getDialogShell(), "An item must be selected, or press Cancel to exit");
					return;
				}
				finish_hit = true; 
				shell.dispose();
			}

		});

		question2Button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {

				String helpFile =  Install.toolTipDocument + File.separator + "ButtonSelectionSingleDlg.html";
				
				Program.launch(helpFile);
			}

		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// cancelSelected sets return_item to null before the shell goes away, so open
				// returns null.
				cancelSelected();
				shell.dispose();

			}

		});

		// Frees the fonts and the two help icons created in this method.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				defaultFont.dispose();
				buttonFont.dispose();
				qimage.dispose();
				qimage2.dispose();
			}

		});

		shell.pack(true);
		return true;
	}

	/**
	 * Creates buttons only for null slots in myButtons, placing each 5 pixels below the previous
	 * one and the first at the top, then attaches the keyboard and single-selection listeners.
	 */
	private void loadButton(Shell shell,ScrolledComposite sc,Composite insetComp) {
		loop_limit = return_array.size();
		boolean buttonChecked = false;
		for (int i=0;i<  loop_limit;i++) {
			boolean button_null = false;
			if (myButtons.get(i) == null) {
				button_null = true;
			}

			if (button_null) {
				final Button workButton = new Button(insetComp, SWT.CHECK);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(buttonFont.getResource());

				String text = return_array.get(i);
				workButton.setText(text);
				workButton.setToolTipText(text);
				buttonChecked = return_array_select.get(i).booleanValue();
				// Every button starts unchecked; createContents checks the first one afterwards.
				workButton.setSelection(false);
				workButton.setVisible(true);
				workButton.setEnabled(true);
				final FormData wcheckData = new FormData();
				if ( i != 0) {
					// Slots are filled in index order, so button i-1 already exists when button i
					// is attached to it.
					wcheckData.top = new FormAttachment(myButtons.get(i-1), 5);
				}else{
					wcheckData.top = new FormAttachment(0, 0);
				}
				wcheckData.left = new FormAttachment(0, 0);
				workButton.setForeground(buttonForgroundColor);
				workButton.setBackground(buttonBackgroundColor);
				workButton.setFont(buttonFont.getResource());
				workButton.setGrayed(false);
				myButtons.set(i,workButton);

				if (button_null) myButtons_original.set(i,workButton);

				myButtons.get(i).setLayoutData(wcheckData);

				workButton.addKeyListener(new KeyAdapter() {

					public void keyPressed(KeyEvent e) {

						// TAB is left to normal focus traversal.
						if (e.keyCode == SWT.TAB)  return;
						if (e.keyCode == SWT.CR) {
							processEnter(sc,e);
							return;
						}
						int keyCode = e.keyCode;

						if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP)  {
							processArrow(sc,e);
							return;
						}
					}

					public void keyReleased(KeyEvent e) {

						int keyCode = e.keyCode;

					}

				});
				workButton.addSelectionListener(new SelectionAdapter() {

					public void widgetSelected(SelectionEvent event) {
						Guilog.out_println(_classStr + ": "+ "In addSelectionListener");
						int i=0;
						boolean buttonChecked = workButton.getSelection();
						String text = workButton.getText();

						// clear the workCombo...
						workCombo.setText("");
						return_item = "";
						workCombo.setToolTipText(workCombo.getText());
						dummy_array[0] = ""; workCombo.setItems(dummy_array); 

						//........................................................................................
						// See what other button selected...
						for (i=0;i<  return_array.size();i++) {

							String array_text = return_array.get(i); // original data is text field
							// Matching is by text, not by button, so two identical lines are both
							// checked; every other button is unchecked and reset to black text.
							if (array_text.equals(text) && buttonChecked ) {
								return_array_select.set(i, buttonChecked);
								myButtons.get(i).setSelection(buttonChecked);
								myButtons.get(i).setForeground(foundtextBackgroundColor);
								myButtons.get(i).setForeground(foundtextForegroundColor);
								workButton.setGrayed(buttonChecked);
								workCombo.setToolTipText(workCombo.getText());
								dummy_array[0] = text; workCombo.setItems(dummy_array); workCombo.setText(text);
								return_item = text; workCombo.setToolTipText(workCombo.getText());
								workCombo.setVisible(true); workCombo.setEnabled(true); 
							}else {
								myButtons.get(i).setSelection(false);
								myButtons.get(i).setGrayed(false);
								myButtons.get(i).setForeground(itemtextBackgroundColor);
								myButtons.get(i).setForeground(itemtextForegroundColor);
							}
						}	
						//........................................................................................
					}

				});
			}
		}
		// Recomputes the minimum size so the scroll bars can reach every button.
		sc.setMinSize(insetComp.computeSize(SWT.DEFAULT,SWT.DEFAULT,true));
		insetComp.setRedraw(true); insetComp.redraw();
	}

	/**
	 * Reads the history lines from hists_dirList through HistoryFileManager.
	 */
	private String[] loadString(Shell shell) {
		HistoryFileManager fileManager = new HistoryFileManager();
		boolean fix_separator = false;
		String[] historyList=fileManager.loadFileStringArray(shell,hists_dirList,true, fix_separator);
		return(historyList);

	}

	/**
	 * Moves keyboard focus, not the selection, to the neighbouring button and clamps at both ends.
	 * With 5 buttons, Down on index 4 gives 5, which is clamped back to 4.
	 */
	private void processArrow(ScrolledComposite sc1,KeyEvent e) {
		Guilog.out_println(_classStr + ": "+ "In process arrow");
		Button stext = (Button) e.getSource();
		for (int i=0;i<  myButtons.size();i++) {
			if (stext.equals(myButtons.get(i))) {
				// found button
				if  (e.keyCode == SWT.ARROW_UP) {
					if  (--i < 0) i = 0; 
				}else
					if  (e.keyCode == SWT.ARROW_DOWN) { 
						i++;
						if (i >= myButtons.size())  {
							i = myButtons.size() - 1; 
						}
					}
				myButtons.get(i).setFocus();
				sc1.setShowFocusedControl(true);
				// Setting i past the end stops the loop after the matching button.
				i = myButtons.size();
			}	
		}
	}

	/**
	 * Same focus move as processArrow, except that shifton chooses the direction: true moves up,
	 * false moves down.
	 */
	private void processTab(ScrolledComposite sc1,KeyEvent e) {
		Guilog.out_println(_classStr + ": "+ "In process tab");
		Button stext = (Button) e.getSource();
		int coffset = 0;
		for (int i=0;i<  myButtons.size();i++) {
			if (stext.equals(myButtons.get(i))) {
				// found button
				if  (shifton) {
					if  (--i < 0) i = 0; 
				}else
					if  (!shifton) { 
						i++;
						if (i >= myButtons.size())  {
							i = myButtons.size() - 1; 
						}
					}
				myButtons.get(i).setFocus();

				sc1.setShowFocusedControl(true);
				i = myButtons.size();
			}	
		}
	}

	// =============================================================================
	public void findCommandSelected(ScrolledComposite sc1,Combo workCombo) {
		// Does a case-insensitive prefix search over all lines, colors matches magenta and checks
		// and focuses only the first match. For example, "ab*" against "ABC X", "XAB" and "abd"
		// matches the first and third lines and picks "ABC X".
		workCombo.setToolTipText(workCombo.getText());
		String text = workCombo.getText(); return_item = "";
		boolean item_found = false; boolean first_found = false;
		for (int i=0;i<  return_array.size();i++) {
			String array_text = return_array.get(i);
			array_text = array_text.toUpperCase(); text = text.toUpperCase();
			// A trailing "*" is dropped, so "ABC*" searches the same as "ABC".
			if (text.endsWith("*")) {
				text = text.substring(0,text.length()-1);
			}
			myButtons.get(i).setSelection(false);
			myButtons.get(i).setGrayed(false);

			// An empty search text is a prefix of every line, so all lines match and the first one
			// is picked.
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
			}else{
				myButtons.get(i).setForeground(itemtextBackgroundColor);
				myButtons.get(i).setForeground(itemtextForegroundColor);
			}
		}
		// With no match, return_item stays "", so Finish refuses until a line is checked.
		if (!item_found) {
			TroubleWidget.open(getDialogShell(), "Item not found");
		}
	}
	/**
	 * Enter toggles the focused button. Programmatic setSelection does not fire SWT selection
	 * events, so this method repeats the single-selection bookkeeping itself.
	 */
	private void processEnter(ScrolledComposite sc1, KeyEvent e) {

		Button stext = (Button) e.getSource();
		for (int i=0;i<  myButtons.size();i++) {
			if (stext.equals(myButtons.get(i))) {
				// found button
				stext.setSelection(!stext.getSelection());
				stext.setFocus();
				sc1.setShowFocusedControl(true);
				if (stext.getSelection()) {
					stext.setGrayed(true);
				}else stext.setGrayed(false);
				i = myButtons.size();
			}
		}
		// if this one is now "on", set all others "off"
		boolean checked = stext.getSelection();
		// Checking a line makes it the answer and unchecks all the others; unchecking it leaves
		// the answer "".
		return_item = checked ? stext.getText() : "";
		dummy_array[0] = return_item; workCombo.setItems(dummy_array); workCombo.setText(return_item);
		workCombo.setToolTipText(workCombo.getText());
		if (checked) {
			for (int i=0;i<  myButtons.size();i++) {
				if (!stext.equals(myButtons.get(i))) {
					myButtons.get(i).setSelection(!checked);
					myButtons.get(i).setGrayed(!checked);
				}
			}
		}
		return;
	}

	/**
	 * True if at least one line has a character other than whitespace; an empty array gives false.
	 */
	private static boolean hasText(String[] lines) {
		for (String line : lines) {
			if (line.trim().length() > 0) return true;
		}
		return false;
	}

	/**
	 * Clears the answer and lines, so open returns null after Cancel.
	 */
	@Override
	public void cancelSelected() {
		return_array = null; return_item = null; finish_hit = false;
	}

}
