/*
 * Shows a modal SWT dialog where the user picks a value for each template symbol and chooses where
 * the values come from: global defaults, values coded in the file, or last-used values. open()
 * checks the global template setup and builds the screen. It then runs the event loop until the
 * shell is disposed, and returns the symbol list with edited values after Finish, or null
 * otherwise. createContents sizes the scroll area with placeholder rows and replaces them with
 * real rows through loadButton and constructWidget. refreshWidgets fills each combo from
 * per-symbol history files according to the checked options. The lists myLabels, mySymIds and
 * myCombos are indexed by symbol position and must stay in the same order as svalist.
 */
package dialogues;

import fileManagers.HistoryFileManager;
import fileManagers.TemplateSymbolsArray;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

/**
 * Template Symbols Screen contains a user interface for Symbol set up. 
 *
 */
public class TemplateSymbolsScreen extends DialogBase {

	// Static variables
	// Font settings for the buttons and the symbol labels
	private final static String fontName = "Arial";
	private final static int fontHeight = 10;
	/**
	 * Point size of the Arial font used for the Finish and Cancel buttons.
	 */
	private final static int fontSize = 10;

	/**
	 * Vertical spacing base between symbol rows; each row sits gap + 5 = 15 pixels below the
	 * previous label.
	 */
	private final static int gap = 10;
	/**
	 * Monospaced label font, so labels padded to 16 characters line up; bold and italic copies are
	 * derived from it in setColors.
	 */
	private final static String labelFontName = "Courier New";
	private final static int labelFontSize = 10;
	
	// Widget variables
	private static int loop_limit;
	/**
	 * Number of placeholder rows used only to size the dialog, capped at 12 so long symbol lists
	 * scroll instead of growing the window.
	 */
	private static int max_size = 0;
	/**
	 * Static button caption (for example "Submit"); it also selects which help page the help
	 * button opens.
	 */
	private static String action;
	
	/**
	 * Row widgets, one entry per symbol at the same index as in svalist; entries are inserted by
	 * constructWidget at the row's position.
	 */
	private ArrayList<Label> myLabels;
	private ArrayList<Label> mySymIds;
	private ArrayList<Combo> myCombos;
	/**
	 * Baseline combo texts captured on the first refresh; the combo modify listener compares
	 * against these to mark user edits.
	 */
	private ArrayList<String> myValues;
	
	private HistoryFileManager historyManager;

	private DirectoryDialog dirdlg;

	private static Color labelBackgroundColor;
	private static Color labelForgroundColor;
	private static Color SymIdForgroundColor;
	private Font labelFont;
	private Font symIdFont;

	private final Display display;
	private Shell parent;
	private final Shell shell;
	
	private String templateHistoryPath;
	/**
	 * Scratch reference to the current symbol entry, reused by loadButton and refreshWidgets.
	 */
	TemplateSymbolsArray sva = null;
	/**
	 * Symbols passed to open; Finish writes each combo's text into the matching entry's value
	 * field.
	 */
	ArrayList<TemplateSymbolsArray> svalist;
	/**
	 * Result of open: svalist after a valid Finish, null after Cancel, window close or a setup
	 * failure.
	 */
	ArrayList<TemplateSymbolsArray> retlist;
	
	/**
	 * True while placeholder rows are built; constructWidget then skips history files and the
	 * modify listener.
	 */
	private boolean widget_pass1;
	private String hists_dirList;
	private ConnectDialogFTP ftpDialog;
	/**
	 * Profile name and "profile_tsouser" key; both feed the history folder paths built through
	 * Install.
	 */
	private String zOsName = "";
	private String TSOuser = "";
		
	private Image qimage;


	private  Button gblDefaultButton = null;
	private  Button useFileButton = null;
	private  Button useLastButton = null;
	private  File optionsFile = null;
	
	private  Object gblFolder =null;
	private  Object combFolder =null;
	private  Object templateObject = null;
	
	/**
	 * Both flags suppress the combo modify listener while refreshWidgets sets texts
	 * programmatically; first_refresh also marks the pass that records the baselines in myValues.
	 */
	private boolean refresh_state = true;
	private boolean first_refresh = true;
	
	/**
	 * When true, saved option flags are not read and the defaults Global and File checked, Last
	 * unchecked are used.
	 */
	private boolean file_symbols = false;
	
	/**
	 * The constructor.
	 *
	 * @param i_parent the parent shell
	 * @param style - style for dialog
	 * @param i_action - Submit or Update Global Defaults
	 * @param i_title - title for dialog
	 */
	public TemplateSymbolsScreen(Shell i_parent, int style, String i_action, String i_title) {
		super(i_parent, style);
		parent = i_parent;
		// loop_limit is static, so it is reset for each new dialog.
		loop_limit = 0;
		widget_pass1 = true;
		
		myLabels = null;
		mySymIds = null;
		myCombos = null;
		myValues = null;
		
		qimage = null;
		
		action = i_action;

		historyManager = new HistoryFileManager();

		setText(i_title);
		
		this.dirdlg = new DirectoryDialog(parent, SWT.OPEN);
		
		this.display = getParent().getDisplay();
		// The shell is created here but only opened in open(); APPLICATION_MODAL blocks input to
		// other application windows while it is shown.
		this.shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		
	}
	
	/**
	 * Builds and runs the dialog and blocks until it closes, then returns retlist.
	 */
	public ArrayList<TemplateSymbolsArray> open(String i_templateHistoryPath, ArrayList<TemplateSymbolsArray> i_svalist, boolean i_file_symbols) {

		svalist = i_svalist;
		file_symbols = i_file_symbols;
		
		ftpDialog = Install.getFtpDialog();
		
		zOsName = ftpDialog.getProfile_name();
		// Example: profile "PROD" with TSO user "USER1" gives "PROD_USER1".
		TSOuser = ftpDialog.getProfile_name() + "_" + ftpDialog.getTso_user_id();
		// A non-null message means global template setup failed; the error is shown, the unopened
		// shell is disposed and null is returned before any contents are built.
		String msg = Install.setGlobalTemplates(zOsName);
		if (msg != null) {
			TroubleWidget.open(getParent(), "TemplateSymbolsScreen: " + msg);
			shell.dispose();
			return null;
		}

		templateHistoryPath = i_templateHistoryPath;
		// The options file holds one line with the three check box flags from the last Finish.
		optionsFile = new File(Install.getTemplateOptions(templateHistoryPath, zOsName, TSOuser));
		// Reset so closing the window with the title bar returns null.
		retlist = null;
		// Must run before createContents, because the fonts, colors and row lists used by
		// constructWidget are created there.
		setColors();
		shell.setText(getText());
		shell.setToolTipText("Template Symbols Screen");
		createContents(shell, display);
		
		shell.open();

		// Standard SWT loop: it dispatches events until Finish or Cancel closes the shell, or the
		// user closes the window, which disposes it.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return retlist;
	}

	
	/**
	 * Set the colors, fonts and icon for the screen
	 */
	public void setColors() {
		
		// System colors are owned by the display and are not disposed here.
		labelBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		labelForgroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		SymIdForgroundColor = display.getSystemColor(SWT.COLOR_DARK_BLUE);

		// Base font from which a bold copy for symbol labels and an italic copy for source markers
		// are built.
		Font f = new Font(getParent().getDisplay(), labelFontName, labelFontSize, SWT.NORMAL);
		FontData[] fD = f.getFontData();
		fD[0].setStyle(SWT.BOLD);
		labelFont = new Font(display, fD[0]);
		
		FontData[] symIdFD = f.getFontData();
		symIdFD[0].setStyle(SWT.ITALIC);
		symIdFont = new Font(display, symIdFD[0]);

		// Fresh row lists; constructWidget inserts into them, so they must exist before any row is
		// built.
		myLabels = new ArrayList<Label>(0);
		mySymIds = new ArrayList<Label>(0);
		myCombos = new ArrayList<Combo>(0);
		myValues = new ArrayList<String>(0);
		
		final Image image = new Image(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
	    this.shell.setImage(image);
 
		// The listener does nothing, so window close proceeds with its default behavior.
		Listener closeListener = new Listener() {
			public void handleEvent (Event event) {
			}
		};
		shell.addListener(SWT.Close,closeListener);
		
		// Frees the window icon and the help button image when the dialog goes away.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent ev) {
				image.dispose();
				qimage.dispose();		
			}
		});
	}

	
	/*
	 * Build the symbol screen contents
	 */
	private boolean createContents(final Shell shell, Display display) {
		
		// Button font for Finish and Cancel; the dispose listener registered at the end of this
		// method frees it.
		final Font defaultFont = new Font(this.getParent().getDisplay(), fontName, fontSize, SWT.NORMAL);
		Color comboBackgroundColor = display.getSystemColor(SWT.COLOR_GRAY);
		Color comboForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
		
		// Main Screen Composite - top, middle and bottom composites
		// Middle composite has symbols and values for z/OS job
		// Bottom composite has the option check boxes and the action buttons
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		// Container holds everything that appears in the dialog.
		DialogArea container = new DialogArea(shell, SWT.NONE);
		// The container stacks the top, middle and bottom composites with FormAttachments set
		// further down.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		container.setLayout(layout);
		
		// Separate the screen into three composites
		// Middle composite contains the symbols for the JCL in a scrollable area
		// Bottom composite contains the help button, the option check boxes and the action and Cancel buttons
		Composite topComp = new Composite(container, SWT.NULL);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 10;
		topCompLayout.marginHeight = 10;
		topCompLayout.spacing = 5;
		topComp.setLayout(topCompLayout);

		DialogArea middleComp = new DialogArea(container, SWT.NONE);
		FillLayout middleCompLayout = new FillLayout();
		middleComp.setLayout(middleCompLayout);
		
		// Expanding both ways makes the symbol rows fill the viewport; setMinSize later decides
		// when scrollbars appear.
		ScrolledComposite sc1 = new ScrolledComposite(middleComp, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		sc1.setExpandHorizontal(true);
	    sc1.setExpandVertical(true); 
	    sc1.setRedraw(true);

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

		Composite bottomComp = new Composite(container, SWT.NULL);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 10;
		bottomCompLayout.marginWidth = 10;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		// Defaults for Global Defaults, File Values and Last Values, in that order.
		String[] templateOptions = {"true", "true", "false"};
		
		// Only the first line of the options file is used; it must split on spaces into exactly
		// three words, such as "false true false", or the defaults stay.
		if (!file_symbols) {
			String[] tempArray = historyManager.loadFileStringArray(shell, optionsFile.toString(), false, false);
			if (tempArray.length > 0) {
				ArrayList<String> tempList = ParseEztString.parseWords(tempArray[0],' ');
				if (tempList.size() == 3) {
					templateOptions[0] = tempList.get(0);
					templateOptions[1] = tempList.get(1);
					templateOptions[2] = tempList.get(2);
				}
			}
		}
		
		gblDefaultButton = new Button(bottomComp, SWT.CHECK | SWT.WRAP);
		gblDefaultButton.setText(" &Global Defaults ");
		gblDefaultButton.setSelection(templateOptions[0].equals("true"));
		
		useFileButton = new Button(bottomComp, SWT.CHECK | SWT.WRAP);
		useFileButton.setText(" &File Values");
		useFileButton.setSelection(templateOptions[1].equals("true"));

		useLastButton = new Button(bottomComp, SWT.CHECK | SWT.WRAP);
		useLastButton.setText(" &Last Values");
		useLastButton.setSelection(templateOptions[2].equals("true"));
		
		Button finishButton = new Button(bottomComp, SWT.CENTER | SWT.WRAP);
		// The caption comes from action with a mnemonic, for example "Submit" becomes " &Submit ".
		finishButton.setText(" &" + action.trim() + " ");
		finishButton.setToolTipText("Finish - button sends JOB to z/OS");
		finishButton.setFont(defaultFont);
		
		Button cancelButton = new Button(bottomComp, SWT.CENTER | SWT.WRAP);
		cancelButton.setText(" &Cancel ");
		cancelButton.setToolTipText("Cancel - button exits current dialog without any action");
		cancelButton.setFont(defaultFont);
		
		final Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
		questionButton.setImage(qimage);
		
	
		// Top spans the full width at the top, middle fills between top and bottom, and bottom is
		// pinned to the lower edge.
		FormData topCompData = new FormData();
		topCompData.left = new FormAttachment(0,0);
		topCompData.top = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		topComp.setLayoutData(topCompData);
		
		FormData middleCompData = new FormData();
		middleCompData.left = new FormAttachment(0,0);
		middleCompData.top = new FormAttachment(topComp,0);
		middleCompData.right = new FormAttachment(100,0);
		middleCompData.bottom = new FormAttachment(bottomComp,0);
		middleComp.setLayoutData(middleCompData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);

		// Cancel sits at the top right of the bottom bar and Finish directly to its left.
		FormData cancelData = new FormData();
		cancelData.top = new FormAttachment(0,0);
		cancelData.right = new FormAttachment(100,0);
		cancelButton.setLayoutData(cancelData);

		FormData finishData = new FormData();
		finishData.top = new FormAttachment(0,0);
		finishData.right = new FormAttachment(cancelButton,0);
		finishButton.setLayoutData(finishData);

		// The three check boxes chain left to right after the help button, each vertically
		// centered on Cancel.
		FormData lastButtonData = new FormData();
		lastButtonData.left = new FormAttachment(useFileButton, 0);
		lastButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
		useLastButton.setLayoutData(lastButtonData);
		useLastButton.setToolTipText("Check this box for symbol values used for last submit");
		
		FormData fileButtonData = new FormData();
		fileButtonData.left = new FormAttachment(gblDefaultButton, 0);
		fileButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
		useFileButton.setLayoutData(fileButtonData);
		useFileButton.setToolTipText("Check this box for symbol values coded in the JCL file");
		
		FormData gblButtonData = new FormData();
		gblButtonData.left = new FormAttachment(questionButton,10);
		gblButtonData.top = new FormAttachment(cancelButton, 0, SWT.CENTER);
		gblDefaultButton.setLayoutData(gblButtonData);
		gblDefaultButton.setToolTipText("Check this box to ovarlay global symbol values with global defaults");
		
		// The help button is anchored to the bottom-left corner of the bottom bar.
		FormData questionButtonData = new FormData();
		questionButtonData.left = new FormAttachment(0,0);
		questionButtonData.bottom = new FormAttachment(100,0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
		
		String temptext = " ";
		// For example, 30 symbols size the window for 12 rows and the rest scroll.
		max_size = svalist.size();
		if (max_size > 12) {
			   max_size = 12;
		}
		
		// Size the screen with placeholder rows, then remove them and load the real symbols
		String key = "WWWWWWWWWWWWWWWW";
		String value = "WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW";
		// Placeholder rows must not read or write history files, so the first pass flag is set.
		widget_pass1 = true;
		for (int j = 0; j < max_size; j++) {
			constructWidget(insetComp, key,value, value, " ", j);
		}
		// Sizes are computed from the placeholder rows and frozen as preferred sizes of the middle
		// area and container, so the real rows do not resize the window.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		Point mSize = middleComp.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		middleComp.setPrefSize(mSize);
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		
		// Placeholders are removed from last to first so each index stays valid while the lists
		// shrink.
		int length = myLabels.size();
		for (int n = length; n > 0; n--) {
			myLabels.get(n-1).dispose();
			myLabels.remove(n-1);
			mySymIds.get(n-1).dispose();
			mySymIds.remove(n-1);
			myCombos.get(n-1).dispose();
			myCombos.remove(n-1);
		}
		// Builds the real rows and fills them from history through refreshWidgets.
		loadButton(shell, sc1, insetComp);
		shell.pack(true);
		// The minimum scroll size is recomputed for the real rows, replacing the placeholder size.
		sc1.setMinSize(insetComp.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		insetComp.setRedraw(true);
		insetComp.redraw();
	
		finishButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Validate the options, save the entered values to history and return them
				String tempMsg;
				// Same rules the check box handlers enforce: at least one option, and Global
				// Defaults only with File Values or Last Values.
				boolean options = false;
				options = gblDefaultButton.getSelection() || useFileButton.getSelection() || useLastButton.getSelection();
				if (options == false) {
					tempMsg = "TemplateSymbolsScreen: At least one option must be checked.";
					TroubleWidget.open(shell, tempMsg);
					return;
				}
				else if (gblDefaultButton.getSelection()) {
					options = useFileButton.getSelection() || useLastButton.getSelection();
					if (options == false) {
						tempMsg = "TemplateSymbolsScreen: Global Defaults requires a combination of File Values or Last Values option.";
						TroubleWidget.open(shell, tempMsg);
						return;
					}
				}		
				
				// Combo i is read for symbol i, which relies on loadButton building rows in
				// svalist order.
				for (int i = 0; i < svalist.size(); i++) {

					String symbol = svalist.get(i).symbol;
					String value = myCombos.get(i).getText();
					String init_value = svalist.get(i).init_value;
					
					// The caller's entries are updated in place, so the returned list carries the
					// chosen values.
					svalist.get(i).value = value;
				
					// The ampersand is stripped for the file name, for example "&HLQ" is saved
					// through HLQ.txt in the local folder.
					symbol = symbol.replace("&", "");
					
					File valuesHistory = new File(Install.getTemplateLocalFolder(templateHistoryPath, zOsName, TSOuser, symbol) + File.separator + symbol + ".txt");
			    	historyManager.updateHistory(shell, valuesHistory, value, -1, false);

				}
					
				String tempFlag1 = "false";
				if (gblDefaultButton.getSelection())
					tempFlag1 = "true";
				String tempFlag2 = "false";
				if (useFileButton.getSelection())
					tempFlag2 = "true";
				String tempFlag3 = "false";
				if (useLastButton.getSelection())
					tempFlag3 = "true";
				// The flags are saved as one line such as "true false true", the format that
				// createContents parses on the next open.
				historyManager.updateHistory(null, optionsFile, tempFlag1 + ' ' + tempFlag2 + " " + tempFlag3, 1, false);
				
				// Closing disposes the shell, which ends the event loop in open and returns this
				// list.
				retlist = svalist;
				if (!shell.isDisposed()) {
					shell.close();
				}
				
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Discards any edits; open returns null.
				retlist = null;
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});

		// Frees the fonts created by setColors and createContents when the dialog is disposed.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				defaultFont.dispose();
				labelFont.dispose();
			}
		});
		
		questionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				String temp = action.trim();
				String helpFile = "";
				// "Submit" (any case) opens the submit help page; any other action opens the
				// global defaults page. Program.launch hands the path to the system's associated
				// program.
				if (temp.equalsIgnoreCase("Submit")) {
					helpFile = Install.toolTipDocument + File.separator + "SubmitTemplateScreen.html";
				}
				else {
					helpFile = Install.toolTipDocument + File.separator + "UpdateGlobalDefaultSymbols";
				}
				Program.launch(helpFile);	
				
			}		
			
		});
		
		// Checking Global Defaults without File Values or Last Values shows a message and returns
		// without refreshing; the box stays checked.
		gblDefaultButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean buttonChecked = gblDefaultButton.getSelection();
				gblDefaultButton.setSelection(buttonChecked);
				if (buttonChecked != false) {
					boolean options = useFileButton.getSelection() || useLastButton.getSelection();
					if (options == false) {
						String tempMsg = "TemplateSymbolsScreen: Global Defaults requires a combination of File Values or Last Values option.";
						TroubleWidget.open(shell, tempMsg);
						return;
					}
				}
				// change_color is true, so combos whose text the refresh changes turn magenta.
				refreshWidgets(insetComp, true);
			}
		});
		
		// Checking File Values unchecks Last Values, so the two act as a pair of exclusive
		// choices. Unchecking it while Global Defaults is on and Last Values is off shows a
		// message and skips the refresh.
		useFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean buttonChecked = useFileButton.getSelection();
				useFileButton.setSelection(buttonChecked);
				if (buttonChecked == true)
					useLastButton.setSelection(!buttonChecked);
				else {
					boolean options = gblDefaultButton.getSelection() &&
							!useLastButton.getSelection();
					if (options == true) {
						String tempMsg = "TemplateSymbolsScreen: Global Defaults requires a combination of File Values or Last Values option.";
						TroubleWidget.open(shell, tempMsg);
						return;
					}
				}
				refreshWidgets(insetComp, true);
			}
		});
		
		// Mirrors the File Values handler: checking Last Values clears File Values, and the same
		// Global Defaults rule applies on uncheck.
		useLastButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean buttonChecked = useLastButton.getSelection();
				useLastButton.setSelection(buttonChecked);
				if (buttonChecked == true)
					useFileButton.setSelection(!buttonChecked);
				else {
					boolean options = gblDefaultButton.getSelection() &&
							!useFileButton.getSelection();
					if (options == true) {
						String tempMsg = "TemplateSymbolsScreen: Global Defaults requires a combination of File Values or Last Values option.";
						TroubleWidget.open(shell, tempMsg);
						return;
					}
				}
				refreshWidgets(insetComp, true);
			}
		});
		
		return true;
	}

	/*
	 * load the combo boxes and labels
	 */
	private void loadButton(final Shell shell, ScrolledComposite sc1,
			final Composite insetComp) {
		// One row per symbol, with no 12-row cap, unlike the placeholders.
		loop_limit = svalist.size();

		// Real rows load history files and get the modify listener.
		widget_pass1 = false;
		for (int ii = 0; ii < loop_limit; ii++) {
			boolean good_widget = true;

			if (good_widget) {
				sva = svalist.get(ii);
				constructWidget(insetComp, sva.symbol, sva.value, sva.init_value, sva.tool_tip, ii);
			}

		}
		// Initial fill without coloring; as the first refresh it also records the baselines in
		// myValues.
		refreshWidgets(insetComp, false);
	}

	/**
	 * Builds one row of label, source marker and combo at index i_loc in the row lists, attaching
	 * it below the previous row's label, and returns the combo.
	 */
	public Combo constructWidget(Composite insetComp, String label1, String value, String init_value, String tooltip,int i_loc) {
		
		int loc = i_loc;
		
		// label2 is the bare symbol name for the history file; label1 is padded to 16 characters
		// so rows align. For example, "&HLQ" gains 12 spaces and displays as "HLQ" followed by 12
		// spaces.
		String label2 =  label1.replace("&", "");
		while (label1.length() < 16) {
			label1 += " ";
		}
		Label newlabel = new Label(insetComp,SWT.NONE);
		newlabel.setVisible(true);
		newlabel.setEnabled(true);
		newlabel.setText(label1.replace("&", ""));
		newlabel.setToolTipText(tooltip);
		newlabel.setFont(labelFont);
		
		myLabels.add(loc, newlabel);
		
		FormData labelData = new FormData();
		labelData.left = new FormAttachment(0,0);
		// Row 0 attaches to the top edge; every later element in a row attaches 15 pixels below
		// the previous row's label.
		if (loc == 0) {
			labelData.top = new FormAttachment(0,0);
		}
		else {
			labelData.top = new FormAttachment(myLabels.get(loc -1), gap + 5);
			
		}
		newlabel.setLayoutData(labelData);
		
		// Symbol source marker after the symbol label
		Label newlID = new Label(insetComp, SWT.NONE);
		newlID.setVisible(true);
		newlID.setEnabled(true);
		// The marker shows "(?)" until refreshWidgets sets "(g)", "(f)" or "(l)".
		newlID.setText("(?)");
		newlID.setToolTipText("Symbol Source: g=Global Default, f=File Value, l=Last Value");
		newlID.setFont(symIdFont);
		newlID.setForeground(SymIdForgroundColor);
		
		mySymIds.add(loc, newlID);
		
		FormData lidData = new FormData();
		lidData.left = new FormAttachment(newlabel,0);

		if (loc == 0) {
			lidData.top = new FormAttachment(0,0);
		}
		else {
			lidData.top = new FormAttachment(myLabels.get(loc -1), gap + 5);
			
		}
		newlID.setLayoutData(lidData);
		
		Combo newcombo = new Combo(insetComp,SWT.NONE);
		newcombo.setVisible(true);
		newcombo.setEnabled(true);

		String[] ditem = new String[1];;
		String[] items = new String[1];;
		
		// The file-coded value, used as the only item when the history file is empty.
		ditem[0] = init_value;
		
		items[0] = value;

		if (!widget_pass1) {
			File valuesHistory = new File(Install.getTemplateFolder(templateHistoryPath, zOsName, TSOuser, label1.replace("&", "")) + File.separator + label2 + ".txt");
			Install.createPath(valuesHistory);
			// With an empty history, the combo offers init_value and the current value is written
			// to the new history file.
			items = historyManager.loadFileStringArray(shell, valuesHistory.toString(), true, false);
			int size = items.length;
			if (size == 0) {
				items = ditem;
				historyManager.updateHistory(shell, valuesHistory, value, -1, false);
			}

			newcombo.setItems(items);
			
			// Outside a refresh, an edited combo turns dark magenta when its trimmed text differs
			// from the baseline in myValues, and back to black when it matches.
			newcombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					if (!first_refresh && !refresh_state) {
						Combo tempcombo = (Combo) e.widget;
						int index = findComboBox(tempcombo);
						if (index != -1) {
							String text1 = myCombos.get(index).getText().trim();
							if (!text1.equals(myValues.get(index))) {
								newcombo.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
							}
							else {
								newcombo.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
							}
						}
					}
				} 
			});
			
		}

		// Shows the first item: on the placeholder pass this is value, otherwise the first history
		// entry or init_value.
		newcombo.setText(items[0]);
		newcombo.setBackground(labelBackgroundColor);
		
		myCombos.add(loc, newcombo);
		myValues.add(loc, "");
	
		FormData comboData = new FormData();
		if (loc == 0) {
			comboData.top = new FormAttachment(0,0);
		}
		else {
			comboData.top = new FormAttachment(myLabels.get(loc -1), gap + 5);
		}
		// Every combo aligns after the first row's marker; this works because all labels are
		// padded to the same width.
		comboData.left = new FormAttachment(mySymIds.get(0), 10);
		comboData.right = new FormAttachment(100,0);
		newcombo.setLayoutData(comboData);

		return (newcombo);
		
	}
	
	/**
	 * Finds a combo by identity, not by text, and returns its row index, or -1 if it is not in
	 * myCombos.
	 */
	public int findComboBox(Combo tempcombo) {
		for (int index = 0; index < myCombos.size(); index++) {
			String value = "";
			if (myCombos.get(index) == tempcombo) {
				value = myLabels.get(index).getText();
				return (index);
			}
		}
		return (-1);
	}
	
	/**
	 * Reloads each combo's items and text from history according to the check boxes and sets its
	 * source marker. With change_color it colors combos magenta or black by whether their text
	 * changed.
	 */
	public void refreshWidgets(Composite insetComp, boolean change_color) {

		String label1, text1;
		String[] dvalue;
		String[] items = null;
		File valuesHistory = null;
		refresh_state = true;
		for (int index = 0; index < myCombos.size(); index++) {
			// Recovers the bare symbol name from the padded label, for example "HLQ" followed by
			// 12 spaces gives "HLQ".
			label1 = myLabels.get(index).getText().trim().replace("&", "");
			text1 = myCombos.get(index).getText().trim();
			dvalue = new String[1];
			// The pre-refresh text serves both as the fallback item for an empty history and as
			// the comparison for coloring.
			dvalue[0] = text1;
			// Without Global Defaults, items come from the local history folder; Last Values shows
			// the newest entry with "(l)", otherwise the file value is shown with "(f)".
			if (!gblDefaultButton.getSelection()) {
				valuesHistory = new File(Install.getTemplateLocalFolder(templateHistoryPath, zOsName, TSOuser, label1) + File.separator + label1 + ".txt");
				Install.createPath(valuesHistory);
				items = historyManager.loadFileStringArray(shell, valuesHistory.toString(), true, false);
				int size = items.length;
				if (size == 0) {
					items = dvalue;
				}
				myCombos.get(index).setItems(items);	
				if (useLastButton.getSelection()) {
					myCombos.get(index).setText(items[0]);
					mySymIds.get(index).setText("(l)");
				}
				else {
					sva = svalist.get(index);
					myCombos.get(index).setText(sva.init_value);
					mySymIds.get(index).setText("(f)");
				}
			}
			// With Global Defaults, items come from the shared template folder. A symbol
			// recognized as global takes the first entry with "(g)". Otherwise Last or File
			// applies, and if both are checked File wins because it is applied second.
			if (gblDefaultButton.getSelection()) {
				valuesHistory = new File(Install.getTemplateFolder(templateHistoryPath, zOsName, TSOuser, label1) + File.separator + label1 + ".txt");
				Install.createPath(valuesHistory);
				boolean isGlobalSym = Install.isGlobalSymbol(valuesHistory.toString());
				items = historyManager.loadFileStringArray(shell, valuesHistory.toString(), true, false);
				int size = items.length;
				if (size == 0) {
					items = dvalue;
				}
				myCombos.get(index).setItems(items);
				if (isGlobalSym) {
					myCombos.get(index).setText(items[0]);
					mySymIds.get(index).setText("(g)");
				}
				if (!isGlobalSym) {
					if (useLastButton.getSelection()) {
						myCombos.get(index).setText(items[0]);
						mySymIds.get(index).setText("(l)");
					}
					if (useFileButton.getSelection()) {
						sva = svalist.get(index);
						myCombos.get(index).setText(sva.init_value);
						mySymIds.get(index).setText("(f)");
					}
				}
			}
			
			// Only the first refresh records baselines, so later option changes are still compared
			// with the values first shown.
			if (first_refresh) {
				myValues.set(index, myCombos.get(index).getText().trim());
			}
			
			if (change_color) {
				// Magenta marks rows whose text this refresh changed; black marks rows it left as
				// they were.
				if (!dvalue[0].equals(myCombos.get(index).getText().trim())) {
					myCombos.get(index).setForeground(display.getSystemColor(SWT.COLOR_MAGENTA));
				}
				else {
					myCombos.get(index).setForeground(display.getSystemColor(SWT.COLOR_BLACK));
				}
			}
		}
		// Re-enables the modify listener, and ends the first refresh so baselines are not
		// overwritten again.
		refresh_state = false;
		first_refresh = false;
	}
	
}
