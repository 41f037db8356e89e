/*
 * Shows an SWT dialog that collects a search directory, a file wildcard, a date and one comparison
 * operator (eq, ne, gt, ge, lt, le) for a date-based file search. open() hands a job to
 * DialogForThread.open; that job builds the shell and calls createContents. createContents lays
 * out the widgets, fills them from three history files through HistoryFileManager and wires the
 * listeners. The Search handler checks every input, stores the results in fields, writes all three
 * histories and disposes the shell. Callers then read the getters; Cancel clears searchDir through
 * cancelSelected.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ErrorObj;
import validation.ValDateValue;

/**
 * Results live in instance fields that the button handlers fill in, so one instance serves one
 * dialog run.
 */
public class FindFileDateDialog extends DialogForThread { 

	private static final String _classStr            = "FindFileDateDialog";
	private        String       searchDir            = null;
	private        String       searchDate           = null;
	private        String       searchWildcard       = null;
	/**
	 * Starts as "eq", is reset from the date history in createContents, and is recomputed from the
	 * checkboxes when Search is pressed.
	 */
	private        String       compareOper          = "eq";
	private        String       message            ;
	private HistoryFileManager historyManager        ;
	private SimpleDateFormat sdf      ;
	private GregorianCalendar calendar ;
	/**
	 * dateOperArray, dateArray and dateHistoryArray are parallel. Index i holds the operator, the
	 * date text and the full stored line of the same history entry.
	 */
	private        String[]     dateOperArray        ;
	private        String[]     dateArray            ;
	private        String[]     dateHistoryArray     ;
	/**
	 * Three separate history files under Install.historyDir, for directories, for date lines
	 * ("oper date") and for wildcards.
	 */
	private static final String searchHistory = Install.historyDir.toString() + File.separator + Install.findFileDirHistory   ;
	private static final String dateHistory   = Install.historyDir.toString() + File.separator + Install.findFileDateHistory  ;
	private static final String wildcardHistory = Install.historyDir.toString() + File.separator + Install.findFileDateWildcardHistory  ;
	
	
	/**
	 * Read only inside createContents, so setSelect_directory has an effect only if it is called
	 * before open.
	 */
	private boolean    select_directory = true;

	public FindFileDateDialog(Shell parent, int style, String title) {
		super(parent, style);
		setText(title);
		// The formatter uses the calendar's US/Central zone, so getCalendarDate gives the date in
		// that zone and not in the JVM default zone.
		this.sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		this.calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		this.sdf.setTimeZone(this.calendar.getTimeZone());
	}
	public void setMessage(String string) {
		this.message = string;
	}

	public String getMessage() {
		return this.message;
	}


	public String getSearchDir() {
		return Install.removePercentHome(searchDir);
	} 

	public String getWildcard() {
		return this.searchWildcard;
	} 

	public String getWildDate() {
		return this.searchDate;
	} 

	public String getCompareOper() {
		return this.compareOper;
	} 

	/**
	 * Runs OpenJob through DialogForThread.open and then returns searchDir if a dialog shell was
	 * registered, otherwise null. searchDir is cleared in createContents and set again only by the
	 * Search handler or by picking a directory-box entry, so its value decides the result. The
	 * i_action and i_ftpDialog arguments are not read here.
	 */
	public String open(String i_file, String i_action,ConnectDialogFTP i_ftpDialog) {
		String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		class OpenJob implements Runnable {
			/**
			 * A parent that is already disposed cannot own a child shell, so the job returns
			 * without building anything.
			 */
			public void run() {
				// check if parent has been diposed.
				if (getParent() != null && getParent().isDisposed()) {
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}
				final Shell shell;
				// With no parent, the shell is created on the shared MainGui display as a
				// top-level window.
				if (getParent() == null) {
					shell = new Shell(MainGui.display, getStyle());
				} else {
					shell = new Shell(getParent(), getStyle());
				}
				Display display = MainGui.display;
				// Registers the shell so the base class and the return check in open can reach it.
				setDialogShell(shell);
				
		        // Set Icons
		        ImageResource image = new ImageResource(display,Install.imagesDir.getPath()+ File.separator + "logo_mini_icon_64.bmp");
		        shell.setImage(image.getResource());
		        // The listener frees the icon image when the shell is disposed.
		        shell.addDisposeListener(new ImageDisposeListener(image));

		        shell.setText(getText());
				// These values must be set before createContents. searchDir is the fallback
				// directory text, and the "?" in searchWildcard becomes the wildcard default when
				// there is no wildcard history.
				searchDir = i_file;
				searchDate = "?";
				searchWildcard = "?";

				createContents(shell, display);
			}	
		}

		OpenJob openJob     = new OpenJob();
		super.open(MainGui.display, openJob, null);

		// Should return null on cancel.	
		String rval = null;
		if (this.getDialogShell() != null) {
			rval = this.searchDir;
		}
		Guilog.out_println(prefixStr + "EXIT");
		return rval;
	}

	/**
	 * Builds the layout: a group with three label and combo rows, plus a bottom strip with the
	 * compare checkboxes and the Search and Cancel buttons. It then loads the histories, sets the
	 * initial values and attaches every listener. It runs inside OpenJob after setDialogShell.
	 */
	private void createContents(final Shell shell, Display display) {
		FillLayout shellLayout = new FillLayout();
		shell.setLayout (shellLayout);
		
		DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout form = new FormLayout();
	    form.marginWidth = 10;
	    form.marginHeight = 10;
	    form.spacing = 10;
		container.setLayout(form);

	    Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);

	    FormLayout groupFormLayout = new FormLayout();
	    groupFormLayout.marginWidth = 10;
	    groupFormLayout.marginHeight = 10;
	    groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		Label dirLabel = new Label(group, SWT.NONE);
		dirLabel.setText("Search Directory:");
		dirLabel.setVisible(true);
		dirLabel.setEnabled(true);

		Combo dirBox = new Combo(group, SWT.DROP_DOWN);
		dirBox.setVisible(true);
		dirBox.setEnabled(true);

		final Button dirBrowseButton  = new Button(group, SWT.PUSH);
		dirBrowseButton.setText("  Browse...   ");
		dirBrowseButton.setEnabled (true);
		dirBrowseButton.setVisible(true);

		Label wildCardLabel = new Label(group, SWT.NONE);
		wildCardLabel.setText("Search File(s):");
		wildCardLabel.setVisible(true);
		wildCardLabel.setEnabled(true);

		Combo wildCardBox = new Combo(group, SWT.DROP_DOWN);
		wildCardBox.setVisible(true);
		wildCardBox.setEnabled(true);

		Label dateLabel = new Label(group, SWT.NONE);
		dateLabel.setText("Search Date:");
		dateLabel.setVisible(true);
		dateLabel.setEnabled(true);

		Combo dateBox = new Combo(group, SWT.DROP_DOWN);
		dateBox.setVisible(true);
		dateBox.setEnabled(true);


	    Composite bottomComp = new Composite(container, SWT.NONE);
	    FormLayout bottomCompLayout = new FormLayout();
	    bottomCompLayout.marginWidth = 0;
	    bottomCompLayout.marginHeight = 0;
	    bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		Button searchButton  = new Button(bottomComp, SWT.PUSH);
		searchButton.setText("   &Search   ");
		searchButton.setEnabled(true);
		searchButton.setVisible(true);
		shell.setDefaultButton(searchButton);

		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Cancel   ");

		Label compareLabel = new Label(bottomComp, SWT.NONE);
		compareLabel.setText("&Compare: ");
		compareLabel.setVisible(true);
		compareLabel.setEnabled(true);

		Button eqButton = new Button(bottomComp,SWT.CHECK);
		eqButton.setText(" &EQ ");
		eqButton.setToolTipText("Select on equal dates");
		
		Button neButton = new Button(bottomComp,SWT.CHECK);
		neButton.setText(" &NE ");
		neButton.setToolTipText("Select on dates not equal");
		
		Button gtButton = new Button(bottomComp,SWT.CHECK);
		gtButton.setText(" &GT ");
		gtButton.setToolTipText("Select on greater than dates");
		
		Button geButton = new Button(bottomComp,SWT.CHECK);
		geButton.setText(" GE ");
		geButton.setToolTipText("Select on greater or equal dates");
		
		Button ltButton = new Button(bottomComp,SWT.CHECK);
		ltButton.setText(" &LT ");
		ltButton.setToolTipText("Select on less than dates");
		
		Button leButton = new Button(bottomComp,SWT.CHECK);
		leButton.setText(" LE ");
		leButton.setToolTipText("Select on less or equal dates");
		
		/*===============================================*/
		/* SET BOUNDING BOXES                            */
		/*===============================================*/
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0,0);
		groupData.right = new FormAttachment(100,0);
		groupData.top = new FormAttachment(0,0);
		// The group fills the space above bottomComp, and bottomComp is pinned to the bottom edge.
		groupData.bottom = new FormAttachment(bottomComp,0);
		group.setLayoutData(groupData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);

		/*===============================================*/
		/* SET ELEMENTS in BOXES                         */
		/*===============================================*/

		FormData dirLabelData = new FormData();
		dirLabelData.left = new FormAttachment(0,0);
		// Each label is centred vertically on the widget in its row. The combos stretch from the
		// right edge of dirLabel to the left edge of the browse button, so all three rows line up.
		dirLabelData.top = new FormAttachment(dirBrowseButton,0,SWT.CENTER);
		dirLabel.setLayoutData(dirLabelData);
		
		FormData dirBoxData = new FormData();
		dirBoxData.left = new FormAttachment(dirLabel,0);
		dirBoxData.right = new FormAttachment(dirBrowseButton,0);
		dirBoxData.top = new FormAttachment(dirBrowseButton,0,SWT.CENTER);
		dirBox.setLayoutData(dirBoxData);

		FormData dirBrowseButtonData = new FormData();
		dirBrowseButtonData.right = new FormAttachment(100,0);
		dirBrowseButtonData.top = new FormAttachment(0,0);
		dirBrowseButton.setLayoutData(dirBrowseButtonData);

		FormData wildcardLabelData = new FormData();
		wildcardLabelData.left = new FormAttachment(0,0);
		wildcardLabelData.top = new FormAttachment(wildCardBox,0,SWT.CENTER);
		wildCardLabel.setLayoutData(wildcardLabelData);
		
		FormData wildcardBoxData = new FormData();
		wildcardBoxData.left = new FormAttachment(dirLabel,0);
		wildcardBoxData.right = new FormAttachment(dirBrowseButton,0);
		wildcardBoxData.top = new FormAttachment(dirBox,5);
		wildCardBox.setLayoutData(wildcardBoxData);

		FormData dateLabelData = new FormData();
		dateLabelData.left = new FormAttachment(0,0);
		dateLabelData.top = new FormAttachment(dateBox,0,SWT.CENTER);
		dateLabel.setLayoutData(dateLabelData);
		
		FormData dateBoxData = new FormData();
		dateBoxData.left = new FormAttachment(dirLabel,0);
		dateBoxData.right = new FormAttachment(dirBrowseButton,0);
		dateBoxData.top = new FormAttachment(wildCardBox,5);
		dateBox.setLayoutData(dateBoxData);

		/* BUTTONS */
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100,0);
		cancelButtonData.bottom = new FormAttachment(100,0);
		cancelButton.setLayoutData(cancelButtonData);

		FormData searchButtonData = new FormData();
		searchButtonData.right = new FormAttachment(cancelButton,0);
		searchButtonData.top = new FormAttachment(cancelButton,0,SWT.TOP);
		searchButton.setLayoutData(searchButtonData);
		
		FormData compareLabelData = new FormData();
		compareLabelData.left = new FormAttachment(0,8);
		compareLabelData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		compareLabel.setLayoutData(compareLabelData);

		FormData eqButtonData = new FormData();
		eqButtonData.left = new FormAttachment(compareLabel,8);
		eqButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		eqButton.setLayoutData(eqButtonData);

		FormData neButtonData = new FormData();
		neButtonData.left = new FormAttachment(eqButton,8);
		neButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		neButton.setLayoutData(neButtonData);

		FormData gtButtonData = new FormData();
		gtButtonData.left = new FormAttachment(neButton,8);
		gtButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		gtButton.setLayoutData(gtButtonData);

		FormData geButtonData = new FormData();
		geButtonData.left = new FormAttachment(gtButton,8);
		geButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		geButton.setLayoutData(geButtonData);

		FormData ltButtonData = new FormData();
		ltButtonData.left = new FormAttachment(geButton,8);
		ltButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		ltButton.setLayoutData(ltButtonData);

		FormData leButtonData = new FormData();
		leButtonData.left = new FormAttachment(ltButton,8);
		// The -24 offset keeps a gap between the last checkbox and the Search button.
		leButtonData.right = new FormAttachment(searchButton,-24,SWT.LEFT);
		leButtonData.top = new FormAttachment(searchButton,0,SWT.CENTER);
		leButton.setLayoutData(leButtonData);
		
		// The wide placeholder text is measured to get a preferred width. That size is stored with
		// setPrefSize before the real, possibly short, history text is put in.
		dirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		dirBox.setText("");
		
		/*==========================================*/
		/* OVERRIDE text with last history          */
		/*==========================================*/
		this.historyManager = new HistoryFileManager();

		boolean fix_separator = true;
		String newHistoryArray[] = historyManager.loadFileStringArray(shell, searchHistory,true,fix_separator); 
		int size = newHistoryArray.length;
		// The directory history is used only when it is non-empty and directory selection is
		// allowed. Otherwise the box shows the directory passed to open.
		if (size > 0 && this.isSelect_directory()) {
			dirBox.setItems(newHistoryArray);
			dirBox.setText(newHistoryArray[0]);
		} else {
			dirBox.setText(searchDir);
		}
		// The box displays the setToPercentHome form, while the tooltip and all file checks use
		// the removePercentHome form.
		dirBox.setText(Install.setToPercentHome(dirBox.getText()));
		dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
		
		// Cleared so that open returns null unless Search succeeds or a history entry is picked.
		this.searchDir = null;
		// When selection is off, both the box and Browse are disabled, so the passed-in directory
		// cannot be changed.
		dirBox.setEnabled(this.isSelect_directory());
		dirBrowseButton.setEnabled(this.isSelect_directory());

		/*===== SEARCH WILDCARD HISTORY ========*/
		String wildcardHistoryArray[] = historyManager.loadFileStringArray(shell, wildcardHistory,true,false); 
		// With no wildcard history, the single item is the "?" placed in searchWildcard by
		// OpenJob.
		if (wildcardHistoryArray.length == 0 ) {
			wildcardHistoryArray =  new String[1];
			wildcardHistoryArray[0] = this.searchWildcard;
		} 
		wildCardBox.setItems(wildcardHistoryArray);
		wildCardBox.setText(wildcardHistoryArray[0]);

		/*==========================================*/
		/* OVERRIDE dateBox text with last history   */
		/*==========================================*/
		this.dateHistoryArray = historyManager.loadFileStringArray(shell, dateHistory,true,false); 
		if (this.dateHistoryArray.length == 0 ) {
			this.dateHistoryArray =  new String[1];
			// The default entry has the same "oper date" shape as the stored lines, so it goes
			// through the split below.
			this.dateHistoryArray[0] = "eq current";
		} 
		
		/*===== SPLIT HISTORY INTO OPERATOR AND DATE =====*/
		int size2 = this.dateHistoryArray.length;
		this.dateOperArray =  new String[size2];
		this.dateArray     =  new String[size2];
		int j = 0;
		boolean found = false;
		String date_string = "";
		String oper_string = "";
		String temp = "";
		// Each entry is split as two operator characters, one separator and the rest as the date.
		// For example, "eq current" gives the operator "eq" and the date "current". Entries of
		// three characters or fewer after trimming are dropped. Kept entries are compacted to the
		// front at index j in all three arrays. Slots of dateArray from j onward stay null, and
		// equals() never matches null in the Search handler.
		for (int i = 0; i < size2; i++) {
			if (this.dateHistoryArray[i].length() > 2) {
				found = false;
				temp = this.dateHistoryArray[i].trim();
				if (temp.length() > 3) {
					oper_string = temp.substring(0, 2);
					date_string = temp.substring(3,temp.length());
					found = true;
				}
				if (found) {
					dateOperArray[j] = oper_string;
					dateArray[j] = date_string;
					dateHistoryArray[j] = dateHistoryArray[i];
					j++;
				}
			}
		}
		size2 = j;
		String tempStringArray[] = new String[size2];
		for (int i = 0; i < size2; i++) {
			tempStringArray[i] = dateArray[i];
		}
		if (tempStringArray.length > 0 ) {
			dateBox.setItems(tempStringArray);
			dateBox.setText(tempStringArray[0]);
		} 
		// The first valid entry's operator becomes the current operator and decides which box is
		// checked. An unknown operator leaves every box unchecked, so Search then reports that a
		// compare box is needed.
		this.compareOper = (j > 0) ? dateOperArray[0] : "eq";
		eqButton.setSelection(this.compareOper.equals("eq"));
		neButton.setSelection(this.compareOper.equals("ne"));
		gtButton.setSelection(this.compareOper.equals("gt"));
		geButton.setSelection(this.compareOper.equals("ge"));
		ltButton.setSelection(this.compareOper.equals("lt"));
		leButton.setSelection(this.compareOper.equals("le"));
		
		/*==========================================*/
		/* BUTTON ACTIONS                           */
		/*==========================================*/
		eqButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = eqButton.getSelection();
				eqButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "eq";
					eqButton.setSelection(true);
					neButton.setSelection(false);
					gtButton.setSelection(false);
					geButton.setSelection(false);
					ltButton.setSelection(false);
					leButton.setSelection(false);
				}
			}
		});
		neButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = neButton.getSelection();
				neButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "ne";
					eqButton.setSelection(false);
					neButton.setSelection(true);
					gtButton.setSelection(false);
					geButton.setSelection(false);
					ltButton.setSelection(false);
					leButton.setSelection(false);
				}
			}
		});
		gtButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = gtButton.getSelection();
				gtButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "gt";
					eqButton.setSelection(false);
					neButton.setSelection(false);
					gtButton.setSelection(true);
					geButton.setSelection(false);
					ltButton.setSelection(false);
					leButton.setSelection(false);
				}
			}
		});
		geButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = geButton.getSelection();
				geButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "ge";
					eqButton.setSelection(false);
					neButton.setSelection(false);
					gtButton.setSelection(false);
					geButton.setSelection(true);
					ltButton.setSelection(false);
					leButton.setSelection(false);
				}
			}
		});
		ltButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = ltButton.getSelection();
				ltButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "lt";
					eqButton.setSelection(false);
					neButton.setSelection(false);
					gtButton.setSelection(false);
					geButton.setSelection(false);
					ltButton.setSelection(true);
					leButton.setSelection(false);
				}
			}
		});
		leButton.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				boolean buttonChecked = leButton.getSelection();
				leButton.setSelection(buttonChecked);
				if (buttonChecked) {
					compareOper = "le";
					eqButton.setSelection(false);
					neButton.setSelection(false);
					gtButton.setSelection(false);
					geButton.setSelection(false);
					ltButton.setSelection(false);
					leButton.setSelection(true);
				}
			}
		});
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {

				// An empty wildcard means "*.*".
				String newWildCard = wildCardBox.getText();
				if (newWildCard.length() == 0) {
					newWildCard = "*.*";
				}
				searchWildcard = newWildCard;
				// Counts the stars by removing them. With two stars the wildcard must start with
				// "*" and end with ".*": "*.*" passes and "a*b*" fails. With one star it must
				// start with "*" or end with ".*": "*.txt" and "name.*" pass, "ab*c" fails.
				// Wildcards with no stars, or with three or more, are not checked here.
				String my_text1 = searchWildcard.replace("*","");
				if ((my_text1.length() + 2 == searchWildcard.length() ) &&
			            (!searchWildcard.endsWith(".*") || !searchWildcard.startsWith("*") )) {
						TroubleWidget.open("Invalid Search File(s) wild card");
						return;
				}
				if ((my_text1.length() + 1 == searchWildcard.length() ) &&
			            !searchWildcard.endsWith(".*") &&
			            !searchWildcard.startsWith("*") ) {
						TroubleWidget.open("Invalid Search File(s) wild card");
						return;
				}
				
				File searchHistoryFile = new File(searchHistory);				
				String newString = dateBox.getText();
				if (newString.length() == 0) {
					TroubleWidget.open("Search date is required");
					return;
				} 
				String realDate = newString;
				// "current", in any letter case, is replaced by today's date for checking and for
				// the result. The history below still stores the word itself, so the next run
				// means that run's date.
				if (newString.equalsIgnoreCase("current")) {
					long run_stamp = System.currentTimeMillis();
					realDate = getCalendarDate(run_stamp);
				}
				 
				if (!validateDate(realDate)) {
					return;
				}
				dateBox.setToolTipText(dateBox.getText());
				searchDate = realDate;
				// Recomputed from the boxes rather than trusted from the handlers. The empty start
				// value detects the case where no box is checked.
				compareOper = "";
				if (eqButton.getSelection()) {
					compareOper = "eq";
				}
				if (neButton.getSelection()) {
					compareOper = "ne";
				}
				if (gtButton.getSelection()) {
					compareOper = "gt";
				}
				if (geButton.getSelection()) {
					compareOper = "ge";
				}
				if (ltButton.getSelection()) {
					compareOper = "lt";
				}
				if (leButton.getSelection()) {
					compareOper = "le";
				}
				if (compareOper.length() == 0 ) {
					TroubleWidget.open("A Copare Box must be checked");
					return;
				}
				
				String newDirectory = dirBox.getText();
				newDirectory = Install.removePercentHome(newDirectory);
				File newFile = new File(newDirectory);				
				// searchDir is set before the existence check, so it already holds the typed path
				// when the check fails.
				searchDir = newDirectory.toString();
				if (!newFile.exists()) {
					TroubleWidget.open("Search Directory does not exist: " + newDirectory);
					return;
				} 
				// Every validation is done before this point, so a rejected search writes no
				// history. Directory history stores the percent-home form.
				newDirectory = Install.setToPercentHome(newDirectory);
				historyManager.updateHistory(shell, searchHistoryFile , newDirectory, 0, true); 
				
				/*=================================================*/
				/* REMOVE EARLIER ENTRIES OF THIS DATE, STORE ANEW  */
				/*=================================================*/
				File dateHistoryFile = new File(dateHistory);				
				// Deletes each earlier line with the same date text, whatever its operator, by its
				// full stored line. The new "oper date" line is then added, so a date appears at
				// most once in the history with its latest operator.
				for (int i = 0; i < dateArray.length; i++ ) {
					if (newString.equals(dateArray[i])) {
						historyManager.removeHistory(shell, dateHistoryFile, dateHistoryArray[i] );
					}
				}
				historyManager.updateHistory(shell, dateHistoryFile, compareOper + " " + newString, -1, false);
				File wildcardHistoryFile = new File(wildcardHistory);				
				historyManager.updateHistory(shell, wildcardHistoryFile, searchWildcard, -1, false);
				// Disposing the shell ends the dialog run. The caller then reads the result
				// fields.
				shell.dispose();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				// cancelSelected clears searchDir, so open returns null.
				cancelSelected();
				shell.dispose();
			}
		});
		
		/*
		   Keep tooltip in sync with typed directory
		*/
		dirBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
			// Keeps the tooltip showing the expanded path while the user types.
			public void keyReleased(KeyEvent e) {
				String my_text = dirBox.getText();
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
			}
		});
		
		dirBox.addSelectionListener(new SelectionAdapter() {
		     // Picking a history entry sets searchDir at once and normalizes the shown text to the
		     // percent-home form.
		     public void widgetSelected(SelectionEvent event) {
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
				searchDir =  Install.removePercentHome(dirBox.getText());
				dirBox.setText(Install.setToPercentHome(dirBox.getText()));
		      }
		});
		/*
		   BROWSE BUTTON METHOD 
		 */
		dirBrowseButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				// Browsing starts at Install.projectFolder. The chosen path is added as the first
				// list item in raw form, while the text field shows its percent-home form.
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(Install.projectFolder);
				String directory = dirdlg.open();
				if (directory != null) {
					dirBox.add(directory,0);
					dirBox.setText(Install.setToPercentHome(directory));
					dirBox.setToolTipText(directory);
				}
			}
		});

		
		dateBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event ) {
				dateBox.setToolTipText(dateBox.getText());
			}
		});
		dateBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
				String my_text = dateBox.getText();
				dateBox.setToolTipText(my_text);
			}
		});
		
			// The close handler is empty, so a title-bar close goes ahead by default.
			// cancelSelected runs only from the Cancel button.
			Listener closeListener = new Listener () {
			public void handleEvent (Event event) {
			}	
		};
		shell.addListener (SWT.Close, closeListener);
		/* Set the size of the shell */
		shell.pack(true);

	}
	/**
	 * Checks that the text matches a ccyy-mm-dd date using ValDateValue. Any error, whether from
	 * building the validator or from validating, is shown in a TroubleWidget and returns false,
	 * which makes the Search handler stop without closing the dialog.
	 */
	public boolean validateDate(String date) { 
		ValDateValue valMethod = new ValDateValue("long","ccyy-mm-dd");
		if (valMethod.getErrorObj() != null) {
			TroubleWidget.open(valMethod.getErrorObj().toString());
			return false;
		}
		ErrorObj erobj = valMethod.validate(date, null,false,false,false);
		if (erobj != null) {
			TroubleWidget.open(erobj.toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Formats the time in US/Central and keeps the first ten characters, the yyyy-MM-dd part. A
	 * zero argument gives a fixed all-zero date string instead of the epoch date.
	 */
	public String getCalendarDate(long time_inmilliseconds) { 
		this.calendar.setTimeInMillis(time_inmilliseconds);
		String my_date = this.sdf.format(this.calendar.getTime());
		if (time_inmilliseconds == 0) {
			my_date = "0000-00-00 00:00:00";
		}
		my_date = my_date.substring(0,10);
		return my_date;
	} 
	public boolean  isSelect_directory() {
		return select_directory;
	}
	public void  setSelect_directory(boolean select_directory) {
		this.select_directory = select_directory;
	}
	/**
	 * Called by the Cancel handler. Clearing searchDir makes open return null and getSearchDir
	 * return its value for null.
	 */
	@Override
	public void cancelSelected() {  
		searchDir =  null;
	} 
}
