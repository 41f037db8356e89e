/*
 * Builds a find dialog over a caller-supplied StyledText that steps through literal matches of a
 * typed string, forwards or backwards, colouring each hit magenta and selecting it. open hands a
 * job to the inherited open; the job creates the shell and calls createContents, which lays out
 * the widgets, fills the combo from a history file and wires the listeners. Each Next or Previous
 * press first runs prepareScan, which checks the input, sets the case and hex flags and builds the
 * history entry. The scan then resumes from the shared cursor search_loc and records each hit's
 * original style in foundArray, which Reset replays to undo the colouring. In hex mode,
 * convertToHex turns pairs of hex digits into characters before the scan compares them with the
 * text.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import menus.ContextMenuIface2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

public class SearchBrowsedFilelDialog extends DialogForThread{

	private static final String _classStr = "SearchBrowsedFilelDialog";

	/**
	 * Path of the history file: the history directory plus the configured file name. It is read
	 * when the dialog is built and passed to updateHistory after every Next or Previous scan that
	 * gets past prepareScan.
	 */
	private static final String stringHistory = 
		Install.historyDir.toString() +
		File.separator + Install.searchBrowsedFileHistory;

	//-------------------
	
	private String searchString   = null;	
	private boolean caseSensitive = false;
	private boolean   hexSearch    = false;
	
	private String      file_wildcard;
	private boolean      select_directory           = true;
	private String         message;
	private HistoryFileManager    historyManager;
	private ConnectDialogFTP                      ftpDialog;
	private StyledText         textBox;
	/**
	 * search_loc is the offset where the next scan resumes, shared by both directions. saved_loc
	 * holds the offset of the last hit and stays -1 until something is found, which tells Previous
	 * to start from the end of the text.
	 */
	private int               search_loc = 0,saved_loc = -1;
	
	/**
	 * Original style of each highlighted hit, in the order found, so resetRangeArray can put them
	 * back.
	 */
	private ArrayList<FoundObj> foundArray;

	private Combo stringBox                     = null;
	private StyledText errorBox                = null;
	private Button caseButton                  = null;
	private Button hexButton                    = null;
	private Button nextButton                  = null;
	private Button prevButton                  = null;
	private Button resetButton                = null;
	private Button cancelButton              = null;
	
	/**
	 * Combo text with the two flag characters prepended by prepareScan; this is the string handed
	 * to the history file.
	 */
	private String newString = "";
	/**
	 * True when the last scan was Previous. Each direction reads it to shift search_loc, because
	 * the two directions leave the cursor at different places relative to the hit.
	 */
	private boolean processed_previous = false;
	private TreeData data = null;

	
	/**
	 * Starts with no search string, both flags off and an empty hit list; the widgets are created
	 * later, by open.
	 */
	public SearchBrowsedFilelDialog(Shell parent, int style, String title) {
		super(parent, style);
		searchString = null;
		caseSensitive=false;
		hexSearch=false;
		setText(title);
		foundArray = new ArrayList<FoundObj>(0);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public String getSearchString() { return searchString; }
	public boolean getCaseSensitive() { return caseSensitive; }
	public boolean getHexSearch() { return hexSearch; }
	
	/**
	 * Returns the dialog shell once the job has run, or null if no shell was set. i_textBox is the
	 * text that is searched and styled, and i_data is kept so Reset can refresh the browser
	 * screen.
	 */
	public Shell open(	final ContextMenuIface2 contextMenu,
						final String i_file,
						final StyledText i_textBox,
						final TreeData i_data )
	{
		final String prefixStr = "SearchBrowsedFilelDialog::open:: ";
		
		Guilog.out_println( prefixStr + "ENTER" );

		class OpenJob implements Runnable {
		public void run() {	
	
		// Stops before creating any widget if the parent is gone, so this job never sets a dialog
		// shell.
		if ( getParent().isDisposed() ) {
			boolean wasDisposed = true;
			Guilog.out_println( prefixStr + "getParent().isDisposed() == " + wasDisposed + "; EXIT" );
			return;
		}
		
		Shell parent = getParent();
		Display display = parent.getDisplay();
		// Adds minimise, maximise and resize to the caller's style.
		int dialogStyle = getStyle() | SWT.MIN | SWT.MAX | SWT.RESIZE;
		Shell shell = new Shell(parent, dialogStyle  );
		setDialogShell( shell );
		
		ImageResource  image =  new ImageResource( display, 
			Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp" );
		shell.setImage( image.getResource() );

		shell.setText(getText());
		// Disposes the icon image together with the shell.
		shell.addDisposeListener(new ImageDisposeListener( image ) );
		contextMenu.setFindShell( getDialogShell() );
		textBox = i_textBox;
		data = i_data;
	
		// The title gets the input file name appended, and the tooltip shows the full i_file
		// string.
		shell.setText( getText() + Install.inputfileName(i_file) );
		shell.setToolTipText( i_file );

		searchString = "?";
		createContents(shell, display);
		}
		} //OpenJob
		
		//----------------------------------
	
			OpenJob openJob = new OpenJob();
			// The inherited open runs the job; the shell is read only after this call returns.
			super.open( openJob );
			
		//----------------------------------
		
		Shell rval = null;
			if ( getDialogShell() != null ) {
				rval = getDialogShell();
			}
		
		Guilog.out_println( prefixStr + "ENTER" );
		return rval;
	}

	private void createContents(final Shell shell, final Display display) {

		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		
		DialogArea container = new DialogArea(shell, SWT.NONE);

		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);
		
		Group group = new Group(container,SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		group.setText("Search String:");

		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);

		stringBox = new Combo(group, SWT.DROP_DOWN);
		stringBox.setVisible(true);
		stringBox.setEnabled(true);

		Composite middleComp = new Composite(container, SWT.NONE);
		FormLayout middleCompLayout = new FormLayout();
		middleCompLayout.marginWidth = 0;
		middleCompLayout.marginHeight = 0;
		middleCompLayout.spacing = 5;
		middleComp.setLayout(middleCompLayout);

		Group messageGroup = new Group(middleComp,SWT.NONE);
		FormLayout messageGroupLayout = new FormLayout();
		messageGroupLayout.marginWidth = 10;
		messageGroupLayout.marginHeight = 10;
		messageGroupLayout.spacing = 10;
		messageGroup.setLayout(messageGroupLayout);
		messageGroup.setEnabled(true);

		errorBox = new StyledText(messageGroup,SWT.MULTI | SWT.READ_ONLY );
		errorBox.setVisible(true);
		errorBox.setEnabled(true);

		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);

		//----------------
		
		caseButton = new Button(bottomComp, SWT.CHECK);
		caseButton.setText(" &Case sensitive ");
	
		hexButton = new Button(bottomComp, SWT.CHECK);
		hexButton.setText(" &Hex search ");
	
		nextButton = new Button(bottomComp, SWT.PUSH);
		nextButton.setText("   &Next   ");
		nextButton.setEnabled(true);
		nextButton.setVisible(true);
		shell.setDefaultButton(nextButton);
	
		prevButton = new Button(bottomComp, SWT.PUSH);
		prevButton.setText("   &Previous  ");
		prevButton.setEnabled(true);
		prevButton.setVisible(true);
	
		resetButton = new Button(bottomComp,SWT.PUSH);
		resetButton.setText("   &Reset  ");
		resetButton.setEnabled(true);
		resetButton.setVisible(true);

		cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Quit   ");
	
		//----------------

	FormData groupData = new FormData();
	groupData.left  = new FormAttachment(0, 0);
	groupData.right = new FormAttachment(100, 0);
	groupData.top   = new FormAttachment(0, 0);
	group.setLayoutData(groupData);

	FormData middleCompData;
	middleCompData = new FormData();
	middleCompData.left = new FormAttachment(0, 0);
	middleCompData.right = new FormAttachment(100, 0);
	middleCompData.top = new FormAttachment(group, 0 );
	middleComp.setLayoutData(middleCompData);

	FormData messageGroupData;
	messageGroupData = new FormData();
	messageGroupData.left = new FormAttachment(0, 0);
	messageGroupData.right = new FormAttachment(100, 0);
	messageGroupData.top = new FormAttachment(0, 0);
	messageGroup.setLayoutData(messageGroupData);

	FormData bottomCompData;
	bottomCompData = new FormData();
	bottomCompData.left = new FormAttachment(0, 0);
	bottomCompData.right = new FormAttachment(100, 0);
	bottomCompData.top = new FormAttachment(middleComp, 0 );
	bottomCompData.bottom = new FormAttachment(100, 0);
	bottomComp.setLayoutData(bottomCompData);

	FormData stringBoxData = new FormData();
	stringBoxData.left  = new FormAttachment(0, 0);
	stringBoxData.right = new FormAttachment(100, 0);
	stringBox.setLayoutData(stringBoxData);

	FormData errorBoxData= new FormData();
	errorBoxData.left  = new FormAttachment(0, 0);
	errorBoxData.right = new FormAttachment(100, 0);
	errorBox.setLayoutData(errorBoxData);

	// Buttons are chained right to left from the bottom-right corner: Quit, Reset, Previous, Next.
	// Moving one shifts every button to its left.
	FormData cancelButtonData = new FormData();
	cancelButtonData.right  = new FormAttachment(100, 0);
	cancelButtonData.bottom = new FormAttachment(100, 0);
	cancelButton.setLayoutData(cancelButtonData);

	FormData resetButtonData = new FormData();
	resetButtonData.right  = new FormAttachment(cancelButton, 0);
	resetButtonData.bottom = new FormAttachment(100, 0);
	resetButton.setLayoutData(resetButtonData);

	FormData prevButtonData = new FormData();
	prevButtonData.right  = new FormAttachment(resetButton, 0);
	prevButtonData.bottom = new FormAttachment(100, 0);
	prevButton.setLayoutData(prevButtonData);

	FormData nextButtonData = new FormData();
	nextButtonData.right  = new FormAttachment(prevButton, 0);
	nextButtonData.bottom = new FormAttachment(100, 0);
	nextButton.setLayoutData(nextButtonData);

	// The case box sits at the left edge, centred vertically on Next; Hex follows it,
	// bottom-aligned, and stops 16 pixels short of Next.
	FormData caseButtonData = new FormData();
	caseButtonData.left = new FormAttachment(0, 0);
	caseButtonData.top  = new FormAttachment(nextButton, 0,SWT.CENTER);
	caseButton.setLayoutData(caseButtonData);

	FormData hexButtonData = new FormData();
		hexButtonData.left   = new  FormAttachment(caseButton, 0);
		hexButtonData.bottom = new FormAttachment(caseButton, 0, SWT.BOTTOM);
		hexButtonData.right = new FormAttachment(nextButton, -16, SWT.LEFT);
	hexButton.setLayoutData(hexButtonData);

	// Size the dialog from placeholder text, then clear it
	stringBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
	String temp = "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX\nXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX";
	errorBox.setText(temp);

	// The natural size with the placeholder texts is stored as the container's preferred size.
	// This leaves the combo and the message area room for that much text once they are emptied.
	Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		
	container.setPrefSize(cSize);
		
		stringBox.setText("");
		errorBox.setText(" ");

	//----------------
	
		historyManager = new HistoryFileManager();
		
	//----------------
	
	String[] newSearchHistoryArray = historyManager.loadFileStringArray(   
			shell, 
			stringHistory, 
			true, 
			false );

	// With no history, a single two-character entry is used; the length filter below drops it, so
	// the combo stays empty and both flags stay off.
	if (newSearchHistoryArray.length == 0)
	{
		newSearchHistoryArray = new String[1];
		newSearchHistoryArray[0] = "nn";
	}
	
	int size2 = newSearchHistoryArray.length;
	final char[] tempCaseArray = new char[size2];
	final char[] tempHexArray = new char[size2];
	final String[] tempArray = new String[size2];
	int j = 0;
	
		// Index 0 defaults to no flags, so the flag checks after the loop are valid even when no
		// entry survives.
		tempCaseArray[0] = 'n';
		tempHexArray[0] = 'n';
		tempArray[0] = "";

	String temp_string = "";
	boolean found = false;
		
	// Each history entry starts with a case flag and a hex flag; drop duplicates
	for (int i = 0; i < size2; i++)
	{
		// Entries of two characters or fewer carry no search text and are skipped.
		if (newSearchHistoryArray[i].length() > 2)
		{
			found = false;
			temp_string = newSearchHistoryArray[i].substring(2,newSearchHistoryArray[i].length());

			// Linear check against the entries kept so far; the first occurrence wins, and a
			// duplicate's flags are dropped with it. For example, cnfoo, nnfoo and nhab keep foo
			// with flags c,n and ab with flags n,h.
			for (int k = 0; k < j; k++)
			{
				if (temp_string.equals(tempArray[k]))
				{
					found = true;
					// Setting k to j ends the inner loop early.
					k = j;
				}
			}
			
			if (!found)
			{
				tempCaseArray[j] = newSearchHistoryArray[i].charAt(0);
				tempHexArray[j] = newSearchHistoryArray[i].charAt(1);
				tempArray[j] = temp_string;
				j++;
			}
		}
	}
	
	size2 = j;
	
	final String[] tempStringArray = new String[size2];

	for (int i1 = 0; i1 < j; i1++)
		{tempStringArray[i1] = tempArray[i1];}
	
	// The first kept entry becomes the current text, and its flags, checked below, preset the two
	// boxes.
	if (size2>0)
	{
		stringBox.setItems(tempStringArray);
		stringBox.setText(tempStringArray[0]);
	}

	stringBox.setToolTipText( stringBox.getText() );

	if (tempHexArray[0] == 'h')
	{
		hexButton.setSelection(true);
		hexSearch = true;
	}
	
	if (tempCaseArray[0] == 'c')
	{
		caseButton.setSelection(true);
		caseSensitive = true;
	}

	//----------------
	
	hexButton.addSelectionListener(new SelectionAdapter() {
	// Mirrors the checkbox into hexSearch; prepareScan reads the box again before each scan.
	public void widgetSelected(SelectionEvent e)
	{
		boolean buttonChecked = hexButton.getSelection();
		hexButton.setSelection(buttonChecked);
		hexSearch = buttonChecked;
	}});

	//----------------
	
	caseButton.addSelectionListener(new SelectionAdapter() {
	public void widgetSelected(SelectionEvent e)
		{
			boolean buttonChecked = caseButton.getSelection();
			caseButton.setSelection(buttonChecked);
			caseSensitive = buttonChecked;
		}});

	//----------------
	
	prevButton.addSelectionListener(new SelectionAdapter() {
	// Backward scan. prepareScan leaves searchString uppercased when the search ignores case, so
	// the hex branch lowercases it for convertToHex and uppercases the result to match the
	// uppercased text slices.
	public void widgetSelected(SelectionEvent event) {

		if ( prepareScan(event) == false ) return;
		File stringHistoryFile = new File( stringHistory );
			if (hexSearch)
				searchString = caseSensitive ? convertToHex(searchString) : convertToHex(searchString.toLowerCase()).toUpperCase();
				
		String text = textBox.getText();
		
			// Before any hit, the start is one past the last offset where the string fits.
			// Straight after Next, which left search_loc just past its hit, it steps back two
			// string lengths less one. A hit at 10 of length 3 leaves 13, which gives 8 and a
			// first probe at 7. After another Previous, the value set at that hit is used as it
			// stands.
			if (saved_loc == -1)
				search_loc = textBox.getText().length() - searchString.length() + 1;
			else if (!processed_previous)
				search_loc = search_loc - (searchString.length()*2)+1;

		processed_previous = true;
		
		// Probes from search_loc - 1 down to 0, uppercasing each slice when the search ignores
		// case.
		for (int j = search_loc - 1; j >= 0; j--)
		{
			String temp = text.substring(j, j + searchString.length());
			
			if (!caseSensitive)
				temp = temp.toUpperCase();
						
			if (temp.equals(searchString))
			{
				StyleRange styleRange = new StyleRange();
					styleRange.start = j;
					styleRange.length = temp.length();

	// The range is recorded before its foreground is set to magenta, so the stored colour is a
	// fresh StyleRange's default, which resetRangeArray reapplies.
	FoundObj tempRange = new FoundObj( styleRange.start, styleRange.length, styleRange.foreground );
		foundArray.add( tempRange );

					styleRange.foreground=display.getSystemColor(SWT.COLOR_MAGENTA);
				
					textBox.setStyleRange(styleRange);
					textBox.setCaretOffset(j);
					textBox.setSelection(j);
					textBox.setSelection(j, j+searchString.length());
					// The history is updated whether or not the string is found.
					historyManager.updateHistory( shell, stringHistoryFile, newString, 16, false );
					saved_loc = j;
					// The next Previous probes from j - length, so it only finds a match that ends
					// before this one.
					search_loc = j - searchString.length() + 1;
					errorBox.setText("String found");
					display.beep();

					return;
			}
		}

	//If I make it here, the string was not found.
	historyManager.updateHistory( shell, stringHistoryFile, newString, 16, false );
	errorBox.setText("Nothing was found. The top of the document has been reached.");
	errorBox.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
	display.beep();
	// Wraps to the end of the text, so the next Previous starts again from the bottom.
	search_loc = textBox.getText().length() - searchString.length() + 1;
	}});

	//----------------
	
	nextButton.addSelectionListener(new SelectionAdapter() {
	// Forward scan, with the same preparation and hex conversion as Previous; it also returns when
	// the searched text box is disposed.
	public void widgetSelected(SelectionEvent event)
	{
		if ( prepareScan(event) == false ) return;
		
			if (textBox.isDisposed()) return;
			
			if (hexSearch)
				searchString = caseSensitive ? convertToHex(searchString) : convertToHex(searchString.toLowerCase()).toUpperCase();

	File stringHistoryFile = new File( stringHistory );
	
		String text = textBox.getText();
		
		// After a Previous, search_loc sits one less than a string length before the last hit, and
		// Next moves it forward by two. A Previous hit at 7 of length 3 leaves 5, so Next resumes
		// at 7.
		if (processed_previous)
			search_loc = search_loc + 2;

		// A Previous hit near the start can leave search_loc negative; a hit at 0 of length 3
		// gives -2, so the value is clamped.
		if (search_loc < 0)
			search_loc = 0;
		
		processed_previous = false;
		
		// j stops at text length minus string length, the last offset where the whole string fits;
		// substring would throw beyond it.
		for (int j = search_loc; j <= text.length() - searchString.length(); j++)
		{
			String temp = text.substring(j, j + searchString.length());
			
			if (!caseSensitive) temp = temp.toUpperCase();
			
			if (temp.equals(searchString))
			{
				StyleRange styleRange = new StyleRange();
					styleRange.start = j;
					styleRange.length = temp.length();
					
	FoundObj tempRange = new FoundObj( styleRange.start, styleRange.length, styleRange.foreground );
		foundArray.add( tempRange );

					styleRange.foreground=display.getSystemColor(SWT.COLOR_MAGENTA);
					textBox.setStyleRange(styleRange);
					textBox.setCaretOffset(j);
					textBox.setSelection(j);
					textBox.setSelection(j, j+searchString.length());

					historyManager.updateHistory( shell, stringHistoryFile, newString, 16, false );

					saved_loc = j;
					// Resuming just past the hit makes repeated Next presses skip overlapping
					// matches.
					search_loc = j + searchString.length();

					errorBox.setText("String found");
					display.beep();

					return;
			}
		}

		//If I make it here, the string was not found.
		historyManager.updateHistory( shell, stringHistoryFile, newString, 16, false );
		errorBox.setText("Nothing was found. The bottom of the document has been reached.");
		errorBox.setForeground(display.getSystemColor(SWT.COLOR_DARK_BLUE));
		display.beep();
		// Wraps to the top, so the next Next starts again from offset 0.
		search_loc = 0;
		}});

	//----------------
	
	cancelButton.addSelectionListener(new SelectionAdapter() {
	// cancelSelected is empty here, so Quit only disposes the shell, which also releases the icon
	// through the dispose listener.
	public void widgetSelected(SelectionEvent e)
	{
		cancelSelected();
		shell.dispose();
	}});
	
	//----------------
	
	resetButton.addSelectionListener(new SelectionAdapter() {
	// Restores the original styles of the recorded hits, or refreshes the browser screen when
	// there are none.
	public void widgetSelected(SelectionEvent e)
		{
			resetRangeArray();
			display.beep();
		}});

	//----------------
	
	stringBox.addSelectionListener(new SelectionAdapter() {
	// When the chosen text equals a kept history entry, the case and hex boxes are restored to
	// that entry's flags. The indices line up because tempStringArray was copied from the same
	// positions as the flag arrays.
	public void widgetSelected(SelectionEvent event) {
		String my_text = null;
		
		stringBox.setToolTipText(stringBox.getText());
		my_text = stringBox.getText();
		
		for (int i=0; i < tempStringArray.length; i++)
		{
			if (my_text.equals(tempStringArray[i]))
			{
				caseButton.setSelection( (tempCaseArray[i]=='c') );
				caseSensitive = caseButton.getSelection();

				hexButton.setSelection(tempHexArray[i]=='h');
				hexSearch = hexButton.getSelection();
			}
		}
		}});

	// Keeps the tooltip in step with typed text.
	stringBox.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) { }
		public void keyReleased(KeyEvent e) {
String my_text = stringBox.getText();
stringBox.setToolTipText(my_text);
		}});

	//----------------
	
	shell.pack(true);
	
	}

	/**
	 * Checks the combo text and sets the state both scans use. It returns false after showing a
	 * message when the text is empty or, in hex mode, is not an even-length run of lowercase hex
	 * digits. On success, searchString holds the text, uppercased unless the search is
	 * case-sensitive, and newString holds the history entry.
	 */
	private boolean prepareScan(SelectionEvent event) {
		
		errorBox.setText("");
		newString = stringBox.getText();

		if ( newString.length() == 0 ) {
		
			TroubleWidget.open("Search string is required");
			return false;
		}
		
		searchString = newString;
		caseSensitive = caseButton.getSelection();
		hexSearch = hexButton.getSelection();
		
		if (hexSearch)
		{
			// Halving and doubling with integer division restores the length only when it is even:
			// 5 gives 2, then 4.
			int j = newString.length()/2;
			j = j*2;

			if (j != newString.length()  )
			{
				TroubleWidget.open("You are doing a hex search. The string must contain an even number of digit.");
				return false;
			}
		
			char c = ' ';
			for (int i = 0; i < newString.length(); i++)
			{
				c = newString.charAt(i);
				// Only 0 to 9 and lowercase a to f pass; uppercase letters are rejected.
				if ( (c < '0' || c > '9') && (c < 'a' || c > 'f') )
				{
					TroubleWidget.open("Search string contains invalid hex value");
					return false;
				}
			}
		}

		// History entry: case flag, hex flag, then the search text
		if (hexSearch)
			newString = 'h' + newString;
		else
			newString = 'n' + newString;
			
		// The case flag is prepended last, so it ends up first: ab with both options on becomes
		// chab.
		if (caseSensitive)
			newString = 'c' + newString;
		else
			newString = 'n' + newString;
		
		// The scans uppercase their text slices too, which makes the comparison ignore case.
		if (!caseSensitive)
			searchString = searchString.toUpperCase();
			
	return true;
	}

	/**
	 * Walks foundArray from the last hit back to the first, reapplying each stored range with its
	 * recorded colour and removing it, so the list ends empty. Only when the list is already empty
	 * and data is set does it ask the browser screen to redraw instead.
	 */
	public void resetRangeArray()
	{
		int j2 = foundArray.size();
		
if ( j2 > 0 ) {
	
	 while ( j2 > 0) {
		
		j2--;
		 FoundObj tempRange = foundArray.get(j2);
			StyleRange styleRange = new StyleRange();
				styleRange.start = tempRange.start;
				styleRange.length = tempRange.length;
				styleRange.foreground = tempRange.color;
			textBox.setStyleRange(styleRange);
			
			foundArray.remove(j2);
			errorBox.setText("Document reset");
	 }

}
	else if ( data != null )
		data.getBrowserScreen().refreshBrowserScreen(data);
	}
	
/**
 * Turns each pair of hex digits into one character whose code is that byte. The input must have
 * even length, which prepareScan ensures; an odd length would make charAt(i+1) throw. Letters a to
 * f are mapped to 10 to 15, while 0 to 9 keep their character codes, whose low four bits equal
 * their values. For 4a: 0x34 & 0x0F is 4, a becomes 10, and (4 << 4) | 10 gives 0x4A.
 */
public String convertToHex(String i_searchString) {

	String searchString = "";
	int lent = i_searchString.length();
	char h1 = '0',h2 = '0';
	
	for (int i = 0; i < lent; i++)
	{
		h1 = i_searchString.charAt(i);h2 = i_searchString.charAt(i+1);
		if (h1 >= 'a' && h1 <= 'f')
		{
			if (h1 == 'a') h1 = 10;
			if (h1 == 'b') h1 = 11;
			if (h1 == 'c') h1 = 12;
			if (h1 == 'd') h1 = 13;
			if (h1 == 'e') h1 = 14;
			if (h1 == 'f') h1 = 15;
		}

		if (h2 >= 'a' && h2 <= 'f')
		{
			if (h2 == 'a') h2 = 10;
			if (h2 == 'b') h2 = 11;
			if (h2 == 'c') h2 = 12;
			if (h2 == 'd') h2 = 13;
			if (h2 == 'e') h2 = 14;
			if (h2 == 'f') h2 = 15;
		}

		int xh1 = h1 & 0x0F;
		int xh2 = h2 & 0x0F;
		xh1 <<= 4;
		xh1 = xh1 | xh2;
		// The extra i++ and the loop step together consume two input characters for each output
		// character.
		searchString += (char) xh1;i++;
	}
	return searchString;
}
	
/**
 * A hit's offset and length, plus the foreground it had before it was highlighted.
 */
private class FoundObj {
	private int start = 0;
	private int length = 0;
	private Color color;
	
	private FoundObj(int i_start,int i_length, Color i_color) {
		start = i_start;
		length = i_length;
		color = i_color;
	}
}

	@Override
	public void cancelSelected() {}
} //SearchBrowsedFilelDialog
