/*
 * Shows a modal SWT search form that collects a base directory, a subdirectory wildcard, a
 * file-name pattern, a search string and the case, hex, archive and temp-directory flags, and
 * keeps them in fields for the caller. open builds the shell inside a job handed to the parent
 * class, and createContents fills each combo from history files before wiring the listeners. The
 * Search button validates every entry, writes the values back to the four history files and
 * disposes the shell; Quit clears the directory fields instead. The caller reads the result
 * through the getters once open returns.
 */
package dialogues;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.GetDropDownExtensions;
import run.Install;
import run.TroubleWidget;
import run.WildCardFilter;

import selection.SelectDirectoryDialog;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/** This class creates a dialog that searches for a particular string. */
public class SearchDialog extends DialogForThread {
    private static final String _classStr = "SearchDialog";
    /**
     * The four history paths are built once, when the class loads, from Install.historyDir plus a
     * per-list file name, so every dialog instance shares the same files.
     */
    private static final String searchHistory = Install.historyDir.toString() + File.separator + Install.searchDialogHistory;
    private static final String stringHistory = Install.historyDir.toString() + File.separator + Install.searchStringHistory;
    private static final String subdirHistory = Install.historyDir.toString() + File.separator + Install.searchSubdirHistory;
    private static final String lastFileHistory = Install.historyDir.toString() + File.separator + Install.searchLastFileHistory;
    /**
     * Starts as the file passed to open, is set to null once the directory combo is filled, and
     * gets its final value only from a dropdown pick or a successful Search; cancelSelected nulls
     * it again.
     */
    private String searchDir = null;
    /**
     * Defaults to "*", which, like the empty string, means that no subdirectory filter is checked
     * on Search.
     */
    private String searchSubdir = null;
    private String searchString = null;
    private boolean caseSensitive = false;
    private boolean hexSearch = false;
    private boolean archiveSearch;
    private boolean tempDirSearch;
    private String file_wildcard;
    /**
     * When false, the directory combo and its Browse button are disabled and the directory history
     * is not offered, so the directory given to open is used as it stands.
     */
    private boolean select_directory = true;
    private String message;
    /**
     * Written by the job in selectDirectory and read right after syncExec returns, which is how
     * the job hands its result back to the calling method.
     */
    private String returnDir;
    private HistoryFileManager historyManager = new HistoryFileManager();
    /**
     * Passed on to SelectDirectoryDialog whenever the subdirectory Browse button opens a picker.
     */
    private ConnectDialogFTP ftpDialog;

    public SearchDialog (Shell parent, int style,String title) {
        super(parent, style);
        setText(title);
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public String getMessage () {
        return message;
    }

    public String getSearchDir () {
        // The combo text is shown through Install.setToPercentHome; this getter passes the stored
        // value through Install.removePercentHome before handing it out.
        return (Install.removePercentHome(searchDir));
    }

    public String getSearchSubdir () {
        return (Install.removePercentHome(searchSubdir));
    }

    public String getSearchString () {
        return (searchString);
    }

    public boolean getCaseSensitive () {
        return (caseSensitive);
    }

    public boolean getHexSearch () {
        return (hexSearch);
    }

    public String getFile_wildcard() {
    	return file_wildcard;
    }
    
    public void setFile_wildcard(String file_wildcard) {
    	this.file_wildcard = file_wildcard;
    }
    /**
     * Blocks in super.open while the job builds the form, then returns searchDir, which is null
     * after Quit and otherwise holds the directory that last passed through the dropdown or the
     * Search checks; the caller then reads the other values through the getters.
     */
    public String open (String i_file, String i_action, ConnectDialogFTP i_ftpDialog) {
    	String prefixStr = "SearchDialog::open:: ";
    	Guilog.out_println("SearchDialog::open:: ENTER");
		class OpenJob implements Runnable {
			public void run() {
				// The parent may already be disposed by the time the job runs, so no shell is
				// built in that case.
				if (getParent() != null && getParent().isDisposed()) {
					Guilog.out_println("SearchDialog::open:: getParent().isDisposed() == true; EXIT");
					return;							
				}
				Shell parent = getParent();
				Display display = MainGui.display;
				Shell shell = null;
				if (parent == null) {
	    		    shell = new Shell(display, getStyle());
				}
				else {
	    		    shell = new Shell(parent, getStyle());
				}
				// get the shell for the parent class
	    		setDialogShell(shell);
			    ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
			    shell.setImage(image.getResource());
			    // The dispose listener frees the icon image when the shell closes, so each open
			    // does not leak a native image.
			    shell.addDisposeListener(new ImageDisposeListener(image));
			    shell.setText(getText());
				ftpDialog = i_ftpDialog;
				// These three defaults are set before createContents, which reads searchDir as a
				// fallback directory and searchSubdir as the default subdirectory text.
				searchDir = i_file;
				searchSubdir = "*";
				searchString = "?";
			    /** Create all dialog contents. */
			    createContents(shell, display);
			}
		}
		OpenJob openJob = new OpenJob();
		super.open(MainGui.display, openJob, null);
        String rval = null;
        // Without a dialog shell, for example when the parent was already disposed, null is
        // returned whatever searchDir holds.
        if (this.getDialogShell() != null)
            rval = searchDir;
    	Guilog.out_println("SearchDialog::open:: EXIT");
    	return rval;
    }

    /**
     * Builds the form in three steps: create the widgets and lay them out, fill the combos from
     * history, then attach the listeners; shell.pack at the end sizes the shell to the preferred
     * size set on the container.
     */
    private void createContents (final Shell shell, Display display) {
        int size;

        FillLayout shellLayout = new FillLayout();
        shell.setLayout(shellLayout);
        final DialogArea container = new DialogArea(shell, SWT.NONE);		
        FormLayout form = new FormLayout();
        form.marginWidth = 10;
        form.marginHeight = 10;
        form.spacing = 10;
        container.setLayout(form);
        Group group = new Group(container, SWT.NONE);
        group.setVisible(true);
        group.setEnabled(true);
        FormLayout l_layout = new FormLayout();
        l_layout.marginWidth = 10;
        l_layout.marginHeight = 10;
        l_layout.spacing = 5;
        group.setLayout(l_layout);
		Label dirLabel = new Label(group, SWT.NONE);
		dirLabel.setText("Search Directory:");
		dirLabel.setVisible(true);
		dirLabel.setEnabled(true);
		final Combo dirBox = new Combo(group, SWT.DROP_DOWN);
		dirBox.setVisible(true);
		dirBox.setEnabled(true);
		Button dirBrowseButton = new Button(group, SWT.PUSH);
		dirBrowseButton.setText("  Browse...   ");
		dirBrowseButton.setEnabled(true);
		dirBrowseButton.setVisible(true);
		Label subdirLabel = new Label(group, SWT.NONE);
		subdirLabel.setText("Sub Directory:");
		subdirLabel.setVisible(true);
		subdirLabel.setEnabled(true);
		final Combo subdirBox = new Combo(group, SWT.DROP_DOWN);
		subdirBox.setVisible(true);
		subdirBox.setEnabled(true);
		Button subdirBrowseButton = new Button(group, SWT.PUSH);
		subdirBrowseButton.setText("  Browse...   ");
		subdirBrowseButton.setEnabled(true);
		subdirBrowseButton.setVisible(true);
		Label searchFilenameLabel = new Label(group, SWT.NONE);
		searchFilenameLabel.setText("Search File(s): ");
		searchFilenameLabel.setVisible(true);
		searchFilenameLabel.setEnabled(true);
		final Combo searchFileCombo = new Combo(group, SWT.DROP_DOWN);
		searchFileCombo.setVisible(true);
		searchFileCombo.setEnabled(true);
		/********************************************************************
		 * set some defaults for extensions list of text strings
		 ********************************************************************/
		String[] extensions1 = GetDropDownExtensions.array1();
		searchFileCombo.setItems(extensions1);
		searchFileCombo.setVisibleItemCount(extensions1.length);
    	// The first default extension is shown unless the last-file history holds an entry, which
    	// then overrides it.
    	searchFileCombo.setText(extensions1[0]);
    	// instructions for strings holding value of last files
		String[] newLastArray;
		// A null result is allowed here and simply keeps the default pattern.
		newLastArray = historyManager.loadFileStringArray(shell, lastFileHistory, true, true);
		if (newLastArray != null) {
			if (newLastArray.length > 0) {
		    	searchFileCombo.setText(newLastArray[0]);			
			} // END if (newLastArray.length > 0)
	    } // END if (newLastArray != null) 
		Label stringLabel = new Label(group, SWT.NONE);
		stringLabel.setText("Search String:");
		stringLabel.setVisible(true);
		stringLabel.setEnabled(true);
		final Combo stringBox = new Combo(group, SWT.DROP_DOWN);
		stringBox.setVisible(true);
		stringBox.setEnabled(true);
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout(bottomCompLayout);
		final Button caseButton = new Button(bottomComp, SWT.CHECK);
		caseButton.setText(" &Case sensitive ");
		caseButton.setToolTipText("Check this button to search with case sensitive string.");
		final Button hexButton = new Button(bottomComp, SWT.CHECK);
		hexButton.setText(" &Hex search ");
		hexButton.setToolTipText("Check this button to search in hex.");
		final Button archiveButton = new Button(bottomComp, SWT.CHECK);
		archiveButton.setText(" &Archive search ");
		archiveButton.setToolTipText("Check this button to search Archive Directory too.");
		final Button tempDirButton = new Button(bottomComp, SWT.CHECK);
		tempDirButton.setText(" &~temp search ");
		tempDirButton.setToolTipText("Check this button to search Temporary (~Temp*) Directory too.");
		final Button searchButton = new Button(bottomComp, SWT.PUSH);
		searchButton.setText("   &Search   ");
		searchButton.setEnabled(true);
		searchButton.setVisible(true);
		shell.setDefaultButton(searchButton);
		Button cancelButton = new Button(bottomComp, SWT.PUSH);
		cancelButton.setText("   &Quit   ");
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0, 0);
		groupData.right = new FormAttachment(100, 0);
		groupData.top = new FormAttachment (0, 0);
		// The group fills all space above bottomComp, which is pinned to the bottom edge, so extra
		// height goes to the group.
		groupData.bottom = new FormAttachment (bottomComp, 0);
		group.setLayoutData(groupData);
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment (100, 0);
		bottomComp.setLayoutData(bottomCompData);
		FormData dirLabelData = new FormData();
		dirLabelData.left = new FormAttachment (0, 0);
		// Each label is vertically centred on the control in its row, and every combo spans from
		// dirLabel's right edge to the left edge of dirBrowseButton, so all combos share one
		// column whatever their label widths.
		dirLabelData.top = new FormAttachment (dirBrowseButton, 0, SWT.CENTER);
		dirLabel.setLayoutData(dirLabelData);
		FormData dirBoxData = new FormData();
		dirBoxData.left = new FormAttachment (dirLabel, 0);
		dirBoxData.right = new FormAttachment (dirBrowseButton, 0);
		dirBoxData.top = new FormAttachment (dirBrowseButton, 0, SWT.CENTER);
		dirBox.setLayoutData(dirBoxData);
		FormData dirBrowseButtonData = new FormData();
		dirBrowseButtonData.right = new FormAttachment(100, 0);
		dirBrowseButtonData.top = new FormAttachment (0, 0);
		dirBrowseButton.setLayoutData(dirBrowseButtonData);
		FormData subdirLabelData = new FormData();
		subdirLabelData.left = new FormAttachment (0, 0);
		subdirLabelData.top = new FormAttachment (subdirBrowseButton, 0, SWT.CENTER);
		subdirLabel.setLayoutData(subdirLabelData);
		FormData subdirBoxData = new FormData();
		subdirBoxData.left = new FormAttachment (dirLabel, 0);
		subdirBoxData.right = new FormAttachment (dirBrowseButton, 0);
		// Rows are stacked by attaching each one's top to the combo above it with a 5 pixel gap.
		subdirBoxData.top = new FormAttachment (dirBox, 5);
		subdirBox.setLayoutData(subdirBoxData);
		FormData subdirBrowseButtonData = new FormData();
		subdirBrowseButtonData.right = new FormAttachment(100, 0);
		subdirBrowseButtonData.top = new FormAttachment (dirBox, 5);
		subdirBrowseButton.setLayoutData(subdirBrowseButtonData);
		FormData searchFilenameLabelData = new FormData();
		searchFilenameLabelData.left = new FormAttachment (0, 0);
		searchFilenameLabelData.top = new FormAttachment (searchFileCombo, 0, SWT.CENTER);
		searchFilenameLabel.setLayoutData(searchFilenameLabelData);
		FormData searchFileComboData = new FormData();
		searchFileComboData.left = new FormAttachment (dirLabel, 0);
		searchFileComboData.right = new FormAttachment (dirBrowseButton, 0);
		searchFileComboData.top = new FormAttachment (subdirBox, 5);
		searchFileCombo.setLayoutData(searchFileComboData);
		FormData stringLabelData = new FormData();
		stringLabelData.left = new FormAttachment(0, 0);
		stringLabelData.top = new FormAttachment (searchFileCombo, 5);
		stringLabel.setLayoutData(stringLabelData);
		FormData stringBoxData = new FormData();
		stringBoxData.left = new FormAttachment (dirLabel, 0);
		stringBoxData.right = new FormAttachment (dirBrowseButton, 0);
		stringBoxData.top = new FormAttachment (searchFileCombo, 5);
		stringBox.setLayoutData(stringBoxData);
		FormData cancelButtonData = new FormData();
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.bottom = new FormAttachment (100, 0);
		cancelButton.setLayoutData(cancelButtonData);
		FormData searchButtonData = new FormData();
		// Search sits directly left of Quit, and both are pinned to the bottom right corner.
		searchButtonData.right = new FormAttachment(cancelButton, 0);
		searchButtonData.bottom = new FormAttachment (100, 0);
		searchButton.setLayoutData(searchButtonData);
		FormData caseButtonData = new FormData();
		caseButtonData.left = new FormAttachment(0, 0);
		caseButtonData.top = new FormAttachment (searchButton, 0, SWT.CENTER);
		caseButton.setLayoutData(caseButtonData);
		FormData hexButtonData = new FormData();
		hexButtonData.left = new FormAttachment (caseButton, 0);
		// The checkboxes run left to right on one row, each bottom-aligned to hexButton, which in
		// turn aligns to caseButton, itself centred on the Search button.
		hexButtonData.bottom = new FormAttachment (caseButton, 0, SWT.BOTTOM);
		hexButton.setLayoutData(hexButtonData);
		FormData archiveButtonData = new FormData();
		archiveButtonData.left = new FormAttachment (hexButton, 0);
		archiveButtonData.bottom = new FormAttachment (hexButton, 0, SWT.BOTTOM);
		archiveButton.setLayoutData(archiveButtonData);
		FormData tempDirButtonData = new FormData();
		tempDirButtonData.left = new FormAttachment(archiveButton, 0);
		tempDirButtonData.bottom = new FormAttachment(hexButton, 0, SWT.BOTTOM);
		tempDirButton.setLayoutData(tempDirButtonData);
		// setup the text boxes to allow for extra long strings
		dirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		stringBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		// The container's preferred size is measured while the directory and string combos hold 30
		// wide characters and is then fixed with setPrefSize, so the dialog stays wide enough for
		// long entries once the text is cleared.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		dirBox.setText("");
		stringBox.setText("");
		boolean fix_separator = true; // fix separators in the loaded history entries
		// Unlike the last-file list, the result is used without a null check, so
		// loadFileStringArray must return an array here, possibly empty.
		String[] newHistoryArray = historyManager.loadFileStringArray(shell,searchHistory, true, fix_separator);		
		size = newHistoryArray.length;
		// The history list and its newest entry are used only when history exists and directory
		// selection is enabled; otherwise the directory passed to open is shown.
		if (size > 0 & isSelect_directory()) {			
			dirBox.setItems(newHistoryArray);
			dirBox.setText(newHistoryArray[0]);
		}
		else {
			dirBox.setText(searchDir);			
		}
		dirBox.setText(Install.setToPercentHome(dirBox.getText()));
		dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
		// Clearing searchDir means the caller gets null unless the user picks from the dropdown or
		// presses Search, rather than the file passed in.
		searchDir = null; // reset so won't take file dir initially			
		dirBox.setEnabled(isSelect_directory());
		dirBrowseButton.setEnabled(isSelect_directory());							
		// Shows the default "*" from open unless the subdirectory history below has entries.
		subdirBox.setText(Install.setToPercentRealHome(searchSubdir)); // default what we return
		String[] subdirArray = historyManager.loadFileStringArray(shell,subdirHistory,true,true);
		if (subdirArray != null) {
			if (subdirArray.length > 0) {
				subdirBox.setItems(subdirArray);
				subdirBox.setText(subdirArray[0]);
			}
			else {
				// With an empty history the combo keeps only the default text and gets no dropdown
				// items.
				subdirArray = new String[1];
				subdirArray[0] = Install.setToPercentRealHome(searchSubdir);
				subdirBox.setText(subdirArray[0]);					
			}
		}    
		subdirBox.setToolTipText(subdirBox.getText());
		// Each entry is stored as two flag characters followed by the search text; for example
		// "chdead" means case sensitive ('c'), hex ('h') and the string "dead", while "nnfoo"
		// means neither flag and "foo".
		String[] newSearchHistoryArray = historyManager.loadFileStringArray(shell,stringHistory, true, false);  // don't change file separators
		if ( newSearchHistoryArray.length == 0) {
			newSearchHistoryArray = new String[1];
			// The default "nn" is only two characters, so the loop below skips it and the string
			// combo starts empty with both checkboxes cleared.
			newSearchHistoryArray[0] = "nn"; // no hex no case sensitive default			
		}
		size = newSearchHistoryArray.length;
		char[] tempCaseArray = new char[size];
		char[] tempHexArray = new char[size];
		String[] tempArray = new String[size];
		int j = 0;
		// Slot 0 is preset to 'n' so that the checkbox checks further down leave both boxes
		// cleared when no entry survives the loop.
		tempCaseArray[0] = 'n';
		tempHexArray[0] = 'n';
		tempArray[0] = "";
		String temp_string = "";
		boolean found = false;
		// Entries are compacted into the three parallel arrays at index j; entries of two
		// characters or fewer are dropped, and a text seen earlier is dropped too, so its flags
		// come from its first occurrence, e.g. "nnabc" then "chabc" keeps only "abc" with both
		// flags 'n'.
		for (int i = 0; i < size; i++) {
			/** Strip strings of their case and hex parts. */
			if (newSearchHistoryArray[i].length() > 2) {
				found = false;
				temp_string = newSearchHistoryArray[i].substring(2, newSearchHistoryArray[i].length());
				for (int k = 0; k < j; k++) {
				    if (temp_string.equals(tempArray[k])){
				        found = true;
				        // Setting k to j ends the inner scan on the first match.
				        k = j; // break out of loop
				    }
				}
				if (! found) {
				    tempCaseArray[j] = newSearchHistoryArray[i].charAt(0);
				    tempHexArray[j] = newSearchHistoryArray[i].charAt(1);
				    tempArray[j] = temp_string;
				    j++;
				}
			}
		}
		/** Fill old combo with individual pieces of the string. */
		size = j;
		// Copies only the j kept texts, so the dropdown has no null items; the list is final so
		// the string selection listener can look up the flags by position.
		final String tempStringArray[] = new String[size];
		for (int i = 0; i < j; i++) {
			tempStringArray[i] = tempArray[i];
		}
		if (size > 0) {
			stringBox.setItems(tempStringArray);
			stringBox.setText(tempStringArray[0]);
		}
		stringBox.setToolTipText(stringBox.getText());
		
		/** Set case sensitive button and hex button to correct state. */
		if (tempHexArray[0] == 'h') {
			hexButton.setSelection(true);
			hexSearch = true;
		}
		if (tempCaseArray[0] == 'c') {
			caseButton.setSelection(true);
			caseSensitive = true;
		}
		/** Add structure to widgets. */		
		archiveButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = archiveButton.getSelection();
                archiveButton.setSelection(buttonChecked);
                setArchiveSearch(buttonChecked);
			}
		});
		tempDirButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = tempDirButton.getSelection();
                tempDirButton.setSelection(buttonChecked);
                setTempdirSearch(buttonChecked);
			}
		});
		hexButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = hexButton.getSelection();
                hexButton.setSelection(buttonChecked);
                hexSearch = buttonChecked;
			}
		});
		caseButton.addSelectionListener(new SelectionAdapter() {
		    public void widgetSelected(SelectionEvent event) {
                boolean buttonChecked = caseButton.getSelection();
                caseButton.setSelection(buttonChecked);
                caseSensitive = buttonChecked;
			}
		});		
		searchButton.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
				int j;
				String newDirectory;
				char c;
				File searchHistoryFile = new File(searchHistory);
				String newString = stringBox.getText();
				// An empty search string stops the handler with a message, leaving the dialog open
				// and no history written.
				if (newString.length() == 0) {
			               TroubleWidget.open(shell,"Search string is required");
			               return;					
				}
				// Now check errors return if problem
				searchString = newString;
				searchSubdir = subdirBox.getText();
				// A subdirectory other than "" or "*" must match at least one direct child folder
				// of the base directory, checked through verifyWildCard, before anything else is
				// validated.
				if (! searchSubdir.equals("") && ! searchSubdir.equals("*")) {
					boolean result = verifyWildCard(dirBox.getText(), searchSubdir);
					if (! result) {
						TroubleWidget.open(searchSubdir + " there are no subdirectories by this name");
						return;						
					}
				}				
    			caseSensitive = caseButton.getSelection();
    			hexSearch = hexButton.getSelection();
    			setArchiveSearch(archiveButton.getSelection());
    			setTempdirSearch(tempDirButton.getSelection());
				// Hex strings must have an even length and may hold only the digits 0-9 and the
				// lowercase letters a-f; for example "0a1f" passes, while "0A1F" and "abc" are
				// both rejected.
				if (hexSearch) {
					// Integer division then doubling gives back the length only when it is even:
					// 5/2 is 2, times 2 is 4, which differs from 5.
					j = newString.length() / 2;
					j = 2*j;
					if (j != newString.length()) {
		               TroubleWidget.open(shell,"You are doing a hex search. The string must contain an even number of digits.");
		               return;
					}
					c = ' ';
					for (int i = 0; i < newString.length(); i++) {
						c = newString.charAt(i);
						if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')) {
							// OK
						}
						else  {
							TroubleWidget.open(shell,"Search string contains invalid hex value");
							return;							
						}
					}
				}
				newDirectory = dirBox.getText();
				newDirectory = Install.removePercentHome(newDirectory);
				File newFile = new File(newDirectory);
				// searchDir is set before the existence and length checks, so it can hold a
				// rejected path while the dialog stays open.
				searchDir = newDirectory.toString();
				if (! newFile.exists()) {
					TroubleWidget.open(shell,"Search Directory does not exist: "+newDirectory);
					return;					
				}					
				// Paths shorter than four characters are refused, which covers drive roots such as
				// "C:\" at three characters and the Unix root "/".
				if (searchDir.length() < 4) {
					TroubleWidget.open(shell,"You cannot search the entire drive. It would take too long.");
					return;										
				}
				//******************************************************
				// now check the file combo entry: verify non zero length string
				//******************************************************
				String temp_card = searchFileCombo.getText();
				if (temp_card.length() == 0) {
	                TroubleWidget.open(shell,"Search File(s) must be entered, enter a file name or a valid wild card.");
	                return;						
				}
				// check the suffixes: filename or wildcard?
				String my_text1 = temp_card.replace("*","");
				if (my_text1.length() + 2 == temp_card.length() && temp_card.endsWith(".*")) {
					if (temp_card.startsWith("*")) {
						// its a wildcard				
					}					
				}
				if ((my_text1.length() + 1 == temp_card.length() && !temp_card.endsWith(".*"))) {
					if (temp_card.startsWith("*")) {
						// its a wildcard				
					}
				}
				// The file pattern is stored as typed; the checks above only require it to be
				// non-empty.
				setFile_wildcard(temp_card);
				// The directory is written to history in its setToPercentHome form, as the combo
				// shows it, while searchDir keeps the removePercentHome form.
				newDirectory = Install.setToPercentHome(newDirectory); // now store relative terms
				historyManager.updateHistory(shell,searchHistoryFile, newDirectory, 0, true);
				File stringHistoryFile = new File(stringHistory);
				// Prefixes are added in reverse order so the finished entry reads case flag, hex
				// flag, then text, e.g. "ch" plus "dead"; this is the layout that createContents
				// strips when it loads the history.
				if (hexSearch) {
					newString = 'h' + newString;
				} else {
					newString = 'n' + newString;
				}
				if (caseSensitive) {
					newString = 'c' + newString;
				}
				else {
					newString = 'n' + newString;
				}
				historyManager.updateHistory(shell,stringHistoryFile, newString, 0x0010, false);
				historyManager.updateHistory(shell,new File(subdirHistory), searchSubdir, 0x0010, false);
				historyManager.updateHistory(shell,new File(lastFileHistory), temp_card, 1, false);
				// The shell is disposed only after every check has passed and all four history
				// files are updated.
				shell.dispose();
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
				// cancelSelected nulls searchDir and searchSubdir before the shell closes, so open
				// returns null and the subdirectory getter has nothing to convert.
				cancelSelected();
				shell.dispose();				
			}
		});
		dirBox.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {}
		    public void keyReleased(KeyEvent e) {
				String my_text = dirBox.getText();		
				dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
			}
		});
		dirBox.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
		        dirBox.setToolTipText(Install.removePercentHome(dirBox.getText()));
		        // Picking an entry from the dropdown sets searchDir directly, in removePercentHome
		        // form, so open returns it even without pressing Search.
		        searchDir = Install.removePercentHome(dirBox.getText());
				dirBox.setText(Install.setToPercentHome(dirBox.getText()));
			}
		});
		dirBrowseButton.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
		        DirectoryDialog dirdlg = new DirectoryDialog(shell,SWT.OPEN);
		        // The native picker opens at searchDir, which is null until the dropdown or Search
		        // has set it.
		        dirdlg.setFilterPath(searchDir);
				String directory = dirdlg.open();
				if (directory != null) {
					// The raw path is inserted at the top of the dropdown list, while the text
					// field shows its setToPercentRealHome form.
					dirBox.add(directory, 0);
					dirBox.setText(Install.setToPercentRealHome(directory));
					dirBox.setToolTipText(directory);
					dirBox.setText(Install.setToPercentRealHome(dirBox.getText()));
				}
			}
		});
		subdirBox.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {}
		    public void keyReleased(KeyEvent e) {
				String my_text = subdirBox.getText();		
				subdirBox.setToolTipText(my_text);
			}
		});
		subdirBox.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
		        String basedir = Install.removePercentHome(dirBox.getText());
		        String subdirectory = subdirBox.getText();
		        subdirBox.setToolTipText(subdirBox.getText());
		        searchSubdir = subdirectory;
			}
		});
		subdirBrowseButton.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
		        String path = Install.removePercentHome(dirBox.getText());
				// Opens the project's own directory picker rooted at the base directory and then
				// converts the result into a path relative to that base.
				String directory = selectDirectory(path);
				if (directory != null) {
					directory = Install.setToPercentRealHome(directory);
					path = Install.setToPercentRealHome(path);
					// Choosing the base directory itself, compared without regard to case, becomes
					// "*", meaning no subdirectory filter.
					if (path.toUpperCase().equals(directory.toUpperCase())) {
						directory = "*";
					}
					else if (directory.length() <= path.length() + 1
							|| !directory.toUpperCase().startsWith(path.toUpperCase())
							|| "/\\".indexOf(directory.charAt(path.length())) < 0) {
						return;
					}
					else {
						// Drops the base and its separator, e.g. base "/data" and pick
						// "/data/logs/old" gives "logs/old", which is added to the top of the
						// dropdown.
						directory = directory.substring((path.length() + 1), directory.length());		            
			            subdirBox.add(directory,0);
					}
		            subdirBox.setText(directory);
		            subdirBox.setToolTipText("Search subdirectory " + directory);
				}
			}
		});
		stringBox.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent event) {
		        stringBox.setToolTipText(stringBox.getText());
		        String text = stringBox.getText();
				// Picking a remembered string restores the case and hex checkboxes and fields
				// saved with it, found by its position in tempStringArray.
				for (int i = 0; i < tempStringArray.length; i++) {
					if (text.equals(tempStringArray[i])) {
						caseButton.setSelection(tempCaseArray[i] == 'c');
		                caseSensitive = caseButton.getSelection();
		                hexButton.setSelection(tempHexArray[i] == 'h');
		                hexSearch = hexButton.getSelection();
					}
				}			  
			}
		});
		stringBox.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {}
		    public void keyReleased(KeyEvent e) {
				String my_text = stringBox.getText();		
				stringBox.setToolTipText(my_text);
			}
		});		
		shell.pack(true);
	}

    /**
     * Runs the picker through syncExec on the current display, so the call must be made on the UI
     * thread and returns only after the picker has closed.
     */
    public String selectDirectory(String currDirectory) {
    	returnDir = null;
        class RunnableCode implements Runnable
        {
            public void run()
            {
            	Display display = MainGui.display;
                ArrayList<String> filterArray = new ArrayList<String>(0);
                filterArray = null;
                Shell pickerParent = new Shell(display);
                SelectDirectoryDialog selectDialog = new SelectDirectoryDialog(pickerParent,SWT.SHELL_TRIM,ftpDialog);
                try {
                    // The picker's temporary parent shell is disposed in finally, so it goes away
                    // even if the picker throws.
                    selectDialog.open(currDirectory.toString(),filterArray);
                } finally {
                    pickerParent.dispose();
                }
                // The picker hands its choice back through the shared Install.selectionPath, which
                // is accepted only when it starts with the 14-character "{:selectPath:}" marker;
                // for example "{:selectPath:}/home/data" yields "/home/data", while a null or
                // shorter value, or one without the marker, yields null.
                Object returnObj = Install.selectionPath;
        		if (returnObj == null) {
            		returnDir = null;
        		}
        		else {
        			String selectPath = returnObj.toString();
        			if (selectPath.length() < 14) {
            			Guilog.out_println("SelectInterface::open:: selectPath.length() < 14; EXIT");
            			returnDir = null;
        			}
        			else {
        				String trimmedPath = selectPath.substring(0, 14);
        				if (!trimmedPath.equals("{:selectPath:}")) {
                			Guilog.out_println("SelectInterface::open:: !trimmedPath.equals() condition; EXIT");
                			returnDir = null;
        				}
        				else {
        					selectPath = selectPath.substring(14, selectPath.length()); // strip off prefix marker
        					returnDir = selectPath;
        				}
        			}
        		}
            }
        }
        RunnableCode runnableCode = new RunnableCode();
        Display.getCurrent().syncExec(runnableCode);
        return returnDir;
    }

	/** This method verifies that the wild card is in the directory. */
	public boolean verifyWildCard (String i_inputDir, String wildCard) {
		boolean result = false;
		String tempDir = Install.removePercentHome(i_inputDir);
		File current;
		File[] dir;
		dir = (new File(tempDir)).listFiles();			
		if (dir == null) {
			result = false;
			return result;
		}
		for (int j = 0; j < dir.length; j++) {
			current = dir[j];
			if (current.isDirectory()) {
				// Once result is true the || skips further verifyWildCard2 calls, though the loop
				// still runs to the end.
				result = result || verifyWildCard2(current.toString(), wildCard);					
			}
		} // END for (int j = 0; j < dir.length; j++)		
		return result;			
	}
	
	/**
	 * Matches the folder name taken by Install.inputfileName from i_searchDir against the
	 * searchSubdir field, which the Search handler sets just before it calls verifyWildCard, and
	 * not against the second parameter.
	 */
	public boolean verifyWildCard2 (String i_searchDir, String i_searchSubdir) {
		boolean result = true;
		// A null field gives false, while "" or "*" give true without any pattern test.
		if (searchSubdir == null) {
			result = false;
			return result;
		}
		if (searchSubdir.equals("") || searchSubdir.equals("*")) {
			return result; // no wildcard check required	
		}
		// The trimmed pattern is written back to the field, so the getter then returns it without
		// surrounding spaces.
		searchSubdir = searchSubdir.trim();			
		// initialize wildcard stuff here
		String tempDirName = Install.inputfileName(i_searchDir);
		WildCardFilter wildCard = new WildCardFilter();
		result = wildCard.test(tempDirName, searchSubdir);			
		return result;
	}

    public boolean isSelect_directory() {
        return select_directory;
    }

    public void setSelect_directory(boolean select_directory) {
        this.select_directory = select_directory;
    }

    @Override
    public void cancelSelected() {
	   searchDir = null;
	   searchSubdir = null;
	   
    }

    public boolean isArchiveSearch() {
        return archiveSearch;
    }

    public void setArchiveSearch(boolean archiveSearch) {
        this.archiveSearch = archiveSearch;
    }

    public void setTempdirSearch(boolean tempdirSearch) {
        this.tempDirSearch = tempdirSearch;
    }

    public boolean isTempdirSearch() {
        return tempDirSearch;
    }
	
} // END public class SearchDialog
