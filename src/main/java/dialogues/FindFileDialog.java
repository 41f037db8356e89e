/*
 * Shows a modal dialog that asks for a search directory, a file-name pattern and a
 * case-sensitivity flag, and saves the chosen directory and pattern to two history files. open
 * builds the shell through an OpenJob run by the superclass, and that job calls createContents,
 * which fills both combo boxes from the history files and wires the listeners. The listeners write
 * searchDir, searchWildcard and caseSensitive, and the getters read them once open returns. Search
 * saves both histories and disposes the shell, Quit clears searchDir, and open returns searchDir
 * only while a dialog shell was set.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;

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

/**
 * Class FindFileDialog defines a dialog for getting a search directory,
 * a search pattern and case sensitivity for a file search.
 */
public class FindFileDialog extends DialogForThread {

	private static final String _classStr = "FindFileDialog";
	/**
	 * Path of the directory history file, which is loaded with fix_separator true and written by
	 * the Search button.
	 */
	private final static String searchHistory = Install.historyDir.toString() 
    		+ File.separator 
    		+ Install.findFileDirHistory;
    /**
     * Path of the pattern history file; each line holds a one-character case flag followed by the
     * pattern.
     */
    private final static String stringHistory = Install.historyDir.toString() 
    		+ File.separator 
    		+ Install.findFileExtHistory;
    
	/**
	 * Holds i_file while the contents are built, is reset to null afterwards, and is set again by
	 * the Search button or a directory selection; open returns this value.
	 */
	private String searchDir = null;
	/**
	 * Stays "?" until the Search button stores the typed pattern.
	 */
	private String searchWildcard = null;
	private boolean caseSensitive = false;
	/**
	 * When false, createContents ignores the directory history and disables the directory combo
	 * and Browse button; it is read there, so it must be set before open.
	 */
	private boolean select_directory = true;
    private String message;
    
    /**
     * Created in createContents and kept in a field because the Search listener uses it later to
     * write both histories.
     */
    private HistoryFileManager historyManager;
    
	/**
	 * The title is stored with setText and read back by OpenJob through getText.
	 */
	public FindFileDialog(Shell parent, int style,
			String title) {
		super(parent, style);
		setText(title);
	}

	/**
	 * Sets the dialog message.
	 * @param message the dialog message
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the dialog message.
	 * @return message the dialog (tool tip text) message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the searchDir with percent home removed from the string.
	 *
	 * @return String
	 */
	public String getSearchDir() {
		// searchDir is already stored with removePercentHome applied by the Search button, so this
		// call leaves that form as it is.
		return Install.removePercentHome(searchDir);
	}

	/**
	 * Returns the wildcardString.
	 *
	 * @return String
	 */
	public String getWildcardString() {
		return searchWildcard;
	}

	/**
	 * Returns the caseSensitive.
	 *
	 * @return boolean
	 */
	public boolean getCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Makes the dialog visible.
	 *
	 * @return the target name
	 *
	 * @param i_file
	 * @param i_action
	 * @param i_ftpDialog
	 */
	public String open(String i_file, String i_action, ConnectDialogFTP i_ftpDialog) {

		final String prefixStr = "FindFileDialog::open:: ";
		Guilog.out_println(prefixStr + "ENTER");

		/**
		 * Builds the dialog shell and its contents.
		 */
		class OpenJob implements Runnable {

			/**
			 * Runs through super.open with MainGui.display; a disposed parent ends the job before
			 * any shell exists.
			 */
			@Override
			public void run() {

				// If parent, dialogShell and display are passed in, they may
				// already be disposed
				if ((getParent() != null) && (getParent().isDisposed())) {
					Guilog.out_println(prefixStr
							+ "getParent().isDisposed() == true; EXIT");
					return;
				}

				Shell parent = getParent();
				Display display = MainGui.display;

				Shell shell = null;
				// With no parent, the dialog becomes a top-level shell on MainGui.display.
				if ((parent == null)) {
					shell = new Shell(MainGui.display, getStyle());
				} else {
					shell = new Shell(parent, getStyle());
				}
				// Registering the shell here is what lets open return searchDir; if the job exits
				// early, no shell is set and open returns null.
				setDialogShell(shell);

				// set imagedisposelistener and icon
				ImageResource image = new ImageResource(display, Install.imagesDir
						.getPath()
						+ File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// The listener releases the icon image when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));

				// set shell text name
				shell.setText(getText());

				// This must come before createContents, because the directory combo falls back to
				// searchDir when no history is used.
				searchDir = i_file;
				searchWildcard = "?";

				createContents(shell, display);
			} // end run()
		}; // end OpenJob()

		// display dialog
		OpenJob openJob = new OpenJob();
		super.open(MainGui.display, openJob, null);
		String rval = null;
		if (getDialogShell() != null) {
			rval = searchDir;
		}
		Guilog.out_println(prefixStr + "EXIT");
		return rval;
	}

	/**
	 * Creates the dialog's contents
	 *
	 * @param shell the dialog window
	 * @param display the display
	 */
	private void createContents(final Shell shell, Display display) {
		// FillLayout makes the single DialogArea fill the whole shell.
		FillLayout shellLayout = new FillLayout ();
		shell.setLayout (shellLayout);

		DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing = 10;
		container.setLayout(form);
        
        /**
         * Grouping for UI
         */
        Group group = new Group (container, SWT.NONE);
        group.setVisible (true);
        group.setEnabled (true);
        FormLayout groupFormLayout = new FormLayout ();
        groupFormLayout.marginWidth = 10;
        groupFormLayout.marginHeight = 10;
        groupFormLayout.spacing = 5;
        group.setLayout (groupFormLayout);
        
        Label dirLabel = new Label (group, SWT.NONE);
        dirLabel.setText("Search Directory:");
        dirLabel.setVisible(true);
        dirLabel.setEnabled(true);

		final Combo dirBox = new Combo (group, SWT.DROP_DOWN);
		dirBox.setVisible(true);
		dirBox.setEnabled(true);
		
        Button dirBrowseButton = new Button(group, SWT.PUSH);
        dirBrowseButton.setText("  Browse...   ");
		dirBrowseButton.setEnabled (true);
		dirBrowseButton.setVisible (true);
		
		/**
		 * text line to enter search string
		 */
        Label stringLabel = new Label (group, SWT.NONE);
        stringLabel.setText("Search Pattern:");
        stringLabel.setVisible(true);
        stringLabel.setEnabled(true);

		final Combo stringBox = new Combo (group, SWT.DROP_DOWN);
		stringBox.setVisible(true);
		stringBox.setEnabled(true);

		/**
		 * Bottom button area; Search button
		 */
        Composite bottomComp = new Composite (container, SWT.NONE);
        FormLayout bottomCompLayout = new FormLayout ();
        bottomCompLayout.marginWidth = 0;
        bottomCompLayout.marginHeight = 0;
        bottomCompLayout.spacing = 5;
        bottomComp.setLayout (bottomCompLayout);

		Button searchButton = new Button(bottomComp, SWT.PUSH);
		searchButton.setText("   &Search   ");
		searchButton.setEnabled (true);
		searchButton.setVisible (true);
		// Pressing Enter in either combo fires Search.
		shell.setDefaultButton(searchButton);
        
		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Quit   ");

		final Button caseButton = new Button(bottomComp, SWT.CHECK);
		caseButton.setText(" &Case sensitive ");

        FormData groupData = new FormData ();
        groupData.left = new FormAttachment (0, 0);
        groupData.right = new FormAttachment (100, 0);
        groupData.top = new FormAttachment (0, 0);
        // The group's bottom edge is attached to the button row, so the group takes all the height
        // above it.
        groupData.bottom = new FormAttachment (bottomComp, 0);
        group.setLayoutData (groupData);
        
        FormData bottomCompData = new FormData ();
        bottomCompData.left = new FormAttachment (0, 0);
        bottomCompData.right = new FormAttachment (100, 0);
        bottomCompData.bottom = new FormAttachment (100, 0);
        bottomComp.setLayoutData (bottomCompData);

        FormData dirLabelData = new FormData ();
        dirLabelData.left = new FormAttachment (0, 0);
        // Both the label and the directory combo are centred vertically on the Browse button,
        // which is the only widget pinned to the group's top.
        dirLabelData.top = new FormAttachment (dirBrowseButton, 0, SWT.CENTER);
        dirLabel.setLayoutData (dirLabelData);

        FormData dirBoxData = new FormData ();
        dirBoxData.left = new FormAttachment (dirLabel, 0);
        // The directory combo stretches between the label and the Browse button.
        dirBoxData.right = new FormAttachment (dirBrowseButton, 0);
        dirBoxData.top = new FormAttachment (dirBrowseButton, 0, SWT.CENTER);
        dirBox.setLayoutData(dirBoxData);

        FormData dirBrowseButtonData = new FormData ();
        dirBrowseButtonData.right = new FormAttachment (100, 0);
        dirBrowseButtonData.top = new FormAttachment (0, 0);
        dirBrowseButton.setLayoutData(dirBrowseButtonData);
        
        FormData stringLabelData = new FormData ();
        stringLabelData.left = new FormAttachment (0, 0);
        stringLabelData.top = new FormAttachment (stringBox, 0, SWT.CENTER);
        stringLabel.setLayoutData (stringLabelData);

        FormData stringBoxData = new FormData ();
        // Both combos attach to the right edge of dirLabel, so their left edges line up.
        stringBoxData.left = new FormAttachment (dirLabel, 0);
        stringBoxData.right = new FormAttachment (dirBrowseButton, 0);
        stringBoxData.top = new FormAttachment (dirBox, 5);
        stringBox.setLayoutData(stringBoxData);
		
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.bottom = new FormAttachment(100,0);
		cancelButton.setLayoutData (cancelButtonData);

		FormData searchButtonData = new FormData();
		// Search sits directly to the left of Quit, both on the bottom edge.
		searchButtonData.right = new FormAttachment(cancelButton, 0);
        searchButtonData.bottom = new FormAttachment(100, 0);
        searchButton.setLayoutData (searchButtonData);

        FormData caseButtonData = new FormData ();
        caseButtonData.left = new FormAttachment (0, 0);
        // The checkbox is at the far left, centred vertically on the Search button.
        caseButtonData.top = new FormAttachment (searchButton, 0, SWT.CENTER);
        caseButton.setLayoutData(caseButtonData);

        /**
         * These settings set dialog box hight and width
         * based on font size selected by 
         * user to be wide enough for 30 characters
         */
		dirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		stringBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
        // The 30-character text has to be in both combos while the size is measured, and it is
        // cleared only after setPrefSize has fixed the size.
        Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        container.setPrefSize(cSize);

		/**
		 * Now blank the text fields
		 */
		dirBox.setText("");
		stringBox.setText("");
		
    	/**
    	 * Get history file for search directory
    	 */
    	historyManager = new HistoryFileManager ();
    	// True for the directory history only; the pattern history is loaded with false.
    	boolean fix_separator = true;
    	String[] newHistoryArray = 
    			historyManager.loadFileStringArray 
    			(	shell
    			,	searchHistory
    			,	true
    			, 	fix_separator
    			);
    	/**
    	 * Load the search path history into the directory combo box
    	 */
		int dirHistoryCount = newHistoryArray.length;
		// The first history entry becomes the current text only when directory selection is
		// enabled; otherwise the caller's i_file is shown.
		if ((dirHistoryCount > 0)
		&&  (isSelect_directory())
		) {
			dirBox.setItems(newHistoryArray);
			dirBox.setText(newHistoryArray[0]);
		} else {
			dirBox.setText(searchDir);
		}
		// The combo shows the Install.setToPercentHome form, while the tooltip shows the
		// removePercentHome form.
		dirBox.setText(Install.setToPercentHome(dirBox.getText()));
		dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
		// Clearing searchDir means open returns null unless Search or a history selection sets it
		// again.
		searchDir = null;

		dirBox.setEnabled (isSelect_directory());
		dirBrowseButton.setEnabled (isSelect_directory());
		
    	/**
    	 * Get history file for search pattern
    	 * and set to combo box
    	 */
    	String[] newSearchHistoryArray = 
    			historyManager.loadFileStringArray 
    			(	shell
    			,	stringHistory
    			,	true
    			, 	false
    			);
		// The "nn" default is only two characters long, so the filter below drops it; tempCount
		// stays 0, no items are added, and the case box stays clear.
		if (newSearchHistoryArray.length == 0) {
			// Default entry when there is no search history
			newSearchHistoryArray = new String[1];
			newSearchHistoryArray[0] = "nn";
		}
		int searchHistoryCount = newSearchHistoryArray.length;
		// Both arrays are sized to the raw entry count, which is an upper bound on the entries
		// that remain after duplicates are removed.
		final char[] tempCaseArray = new char[searchHistoryCount];
		final String[] tempStringArray = new String[searchHistoryCount];
		int tempCount = 0;
		// Index 0 is preset so the case check after the loop has a defined flag even when no entry
		// survives.
		tempCaseArray[0] = 'n';
		tempStringArray[0] = "";
		String temp_string = "";
		boolean found = false;
		// First character of each entry is the case flag, the rest is the pattern; skip duplicates
		for (int i = 0; i < searchHistoryCount; i++) {
			// Entries of two characters or fewer are skipped, so "c*" (a flag plus a one-character
			// pattern) never appears in the list.
			if (newSearchHistoryArray[i].length() > 2) {
				found = false;
				temp_string = newSearchHistoryArray[i].substring
						( 1
						, newSearchHistoryArray[i].length()
						);
				for (int j = 0; j < tempCount; j++) {
					if (temp_string.equals(tempStringArray[j])) {
						found = true;
						// Setting j to tempCount ends the inner search after the first match.
						j = tempCount;
					}	
				}
				// Only the first occurrence of a pattern is kept, with its flag. For example,
				// "c*.txt" followed by "n*.txt" leaves "*.txt" with flag 'c'.
				if (!found) {
					tempCaseArray[tempCount] = newSearchHistoryArray[i].charAt(0);
					tempStringArray[tempCount] = temp_string;
					tempCount++;
				}	
			}	
		}	
		/**
		 * tempCount is now one more than last index
		 */
		searchHistoryCount = tempCount;
		// Trims the list to exactly tempCount entries so no null items reach setItems.
		String[] tempHistoryArray = new String[searchHistoryCount];
		for (int i = 0; i < tempCount; i++) {
			tempHistoryArray[i] = tempStringArray[i];
		}	
		if (searchHistoryCount > 0) {
			stringBox.setItems(tempHistoryArray);
			stringBox.setText(tempHistoryArray[0]);
		}
		stringBox.setToolTipText(stringBox.getText());
		// The checkbox starts from the case flag of the first kept pattern.
		if (tempCaseArray[0] == 'c') {
			caseButton.setSelection(true);
			caseSensitive = true;
		}
		
		/**
		 * Set listener for case sensitive button
		 */
		caseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				boolean buttonChecked = caseButton.getSelection();
				caseButton.setSelection(buttonChecked);
				// Keeps the field in step with the checkbox even if Search is never pressed.
				caseSensitive = buttonChecked;
			}
		});
		
		/**
		 * searchButton listener
		 */
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
		    	File searchHistoryFile = new File (searchHistory);
				String newString = stringBox.getText();
				// An empty pattern leaves the dialog open and saves no history.
				if (newString.length() == 0) {
					TroubleWidget.open("Search string is required");
					return;
				}
				searchWildcard = newString;
				// The checkbox is read again here so the saved flag matches what is shown.
				caseSensitive = caseButton.getSelection();
				String newDirectory = dirBox.getText();
				
				/**
				 * Test dir for validity
				 */
				newDirectory = Install.removePercentHome(newDirectory);
				// searchDir is assigned before the existence check, so it keeps the typed path
				// even when the check fails and the dialog stays open.
				File newFile = new File (newDirectory);
				searchDir = newDirectory.toString();
				if (!newFile.exists()) {
					TroubleWidget.open("Search Directory does not exist: " + newDirectory);
					return;
				}	
				/**
				 * Insert at index = 0
				 */
				newDirectory = Install.setToPercentHome(newDirectory);
				// The directory is saved in its setToPercentHome form; the existing comment says
				// it is inserted at index 0, which is why the first loaded entry is used as the
				// default.
				historyManager.updateHistory
				(	shell
				,	searchHistoryFile
				,	newDirectory
				, 	0
				,	true
				);
				
		    	File stringHistoryFile = new File (stringHistory);
				// The flag character added here is the one the loading loop strips from the front
				// and checks against 'c'.
				if (caseSensitive) {
					newString = "c" + newString;
				} else {
					newString = "n" + newString;
				}
				// Unlike the directory call, this call passes 16 and false, matching the false
				// separator flag used when this history is loaded.
				historyManager.updateHistory
				(	shell
				,	stringHistoryFile
				,	newString
				, 	16
				,	false
				);

				// The shell is disposed only after both histories are written.
				shell.dispose();
			}
		});
		
		/**
		 * cancel button listener
		 */
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Because cancelSelected nulls searchDir, open returns null after Quit.
				cancelSelected();
				shell.dispose();
			}
		});
		
		/**
		 * This event is for the directory combo box field.
		 * The ToolTip is the current string in the field.
		 */
		dirBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}	

			public void keyReleased(KeyEvent e) {
				// The tooltip is refreshed after each key so it always shows the removePercentHome
				// form of the typed text.
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
			}
		});
		
		/**
		 * Select from history list
		 */
		dirBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
				// A selection from the history sets searchDir to the removePercentHome form, then
				// the box text is set back to the setToPercentHome form.
				searchDir = Install.removePercentHome(dirBox.getText());
				dirBox.setText(Install.setToPercentHome(dirBox.getText()));
			}
		});
		
		/**
		 * For Browse button for search directory.
		 */
		dirBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The directory chooser starts at Install.projectFolder; open returns null when it
				// is cancelled, and that leaves the combo unchanged.
				DirectoryDialog dirdlg = new DirectoryDialog(shell, SWT.OPEN);
				dirdlg.setFilterPath(Install.projectFolder);
				String directory = dirdlg.open();
				if (directory != null) {
					// The raw path is inserted as the first list item, while the box text shows
					// its setToPercentHome form.
					dirBox.add(directory, 0);
					dirBox.setText(Install.setToPercentHome(directory));
					dirBox.setToolTipText(directory);
				}	
			}
		});
		
		/**
		 * Select from history list
		 */
		stringBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				stringBox.setToolTipText(stringBox.getText());
				String text = stringBox.getText();
				// Restores the case flag stored with the chosen pattern; because duplicates were
				// removed, at most one entry matches.
				for (int i = 0; i < tempHistoryArray.length; i++) {
					if (text.equals(tempHistoryArray[i])) {
						if (tempCaseArray[i] == 'c') {
							caseButton.setSelection(true);
						} else {
							caseButton.setSelection(false);
						}
						caseSensitive = caseButton.getSelection();
					}	
				}
			}
		});
			
		// Keeps the tooltip in step with the typed pattern.
		stringBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
			}	

			public void keyReleased(KeyEvent e) {
				String my_text = stringBox.getText();
				stringBox.setToolTipText(my_text);
			}
		});

		// The handler does nothing, so a window close goes ahead without calling cancelSelected
		// and open returns whatever searchDir holds at that point.
		Listener closeListener = new Listener() {
			public void handleEvent(Event event) {
			}
		};
		shell.addListener(SWT.Close, closeListener);
		// Packing after setPrefSize sizes the shell to the preferred size fixed earlier.
		shell.pack(true);
	}

	public boolean isSelect_directory() {
		return select_directory;
	}

	public void setSelect_directory(boolean select_directory) {
		this.select_directory = select_directory;
	}

	@Override
	public void cancelSelected() {
		// Also called by the Quit listener just before the shell is disposed.
		searchDir = null; // returns null for target name
	}	
	
}
