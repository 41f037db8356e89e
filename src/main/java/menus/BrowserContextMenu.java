/*
 * Builds the right-click menu for a browsed file tab and wires up its actions. These cover the
 * text box's font and colour, copying the selection, a find dialog, resetting the find, printing
 * the file or only the selection, and switching the file's encoding. The constructor takes the
 * TreeData from the tab's BrowserScreen, and the find, reset, print and encoding actions read the
 * file path or screen from it. The find dialog's shell is shared state: doFindText opens the
 * dialog and hands it this menu, and later find and reset clicks test whether that shell is still
 * alive. Fonts and colours are swapped before the old ones are disposed, and the last ones are
 * freed when the text box goes away.
 */
package menus;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;

import dialogues.LocalCodesetDialog;
import dialogues.SearchBrowsedFilelDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import printer.PrintFile;

import run.Install;
import run.TroubleWidget;

import screens.BrowserScreen;
import screens.Screen;

import treeData.TreeData;

/**
 * Class BrowserContextMenu brings up find or print context at the nested file level.
 *
 */

public class BrowserContextMenu  implements ContextMenuIface2 {

	/**
	 * Static, so every instance shares the last font and colour picked in any font dialog. Each
	 * constructor resets both to 10 point Courier new in black, and both print actions use
	 * defaultFont.
	 */
	static FontData defaultFont;
	static RGB default_rgb; 	

	final Shell mainShell;
	final Display display;
	final StyledText textBox ;
	final CTabItem tabItem;
	/**
	 * Taken from the tab's BrowserScreen. The encoding tooltip, find, print and reset steps all
	 * call it directly, so the tab is expected to hold a BrowserScreen.
	 */
	private TreeData data;
	
	/**
	 * Menu
	 */
	private final Menu menu;
	private final MenuItem fontItem;
	private final MenuItem copyItem;
	private final MenuItem findItem;
	private final MenuItem printItem;
	private final MenuItem printSelection;
	private final MenuItem encodingSelection;
	
	/**
	 * Clipboard
	 */
	private final Clipboard clipBoard;

	/**
	 * Font and colour currently set on the text box by this menu.
	 */
	private Font boxFont;
	/**
	 * Stays null until a font is first chosen; the dispose listener checks for that.
	 */
	private Color boxColor;

	/**
	 * Shell of the open find dialog, assigned only through setFindShell. A null or disposed value
	 * means no find dialog is showing.
	 */
	private Shell findShell; 
	/**
	 * Kept so Reset Find can reset the live dialog's ranges; replaced each time doFindText opens a
	 * new dialog.
	 */
	private SearchBrowsedFilelDialog searchDialog = null;

	@SuppressWarnings("unused")
	private Screen _screen;
	
	//=======================================================================================
	/**
	 * Constructor
	 * @param parent
	 * @param tab
	 * @param box StyledText from which to extract Text Selection string to search in.
	 */
	public BrowserContextMenu (Shell parent, CTabItem tab, StyledText box) {
		
		// Logs the call stack that built this menu by wrapping a fresh exception.
		String stackMsg = StackTrace.toString(new Exception("BrowserContextMenu::constr:: "));
		Guilog.out_println(stackMsg);
		
		// Display.getCurrent() returns the calling thread's display, so the menu has to be built
		// on the UI thread for display and the clipboard to be valid.
		display = Display.getCurrent();
		clipBoard = new Clipboard(display);
		mainShell = parent;
		textBox = box;
		tabItem = tab;
		
		//======================
		// Should be a BrowserScreen here.
		// Extract treeData so as to have the file's path when sending for the file to be re-read again
		
		data = null;
		if (tabItem.getData() instanceof BrowserScreen) {
			data = ((BrowserScreen)tabItem.getData()).getTreeData();  
		}
		
		//=======================
		// Build menu.
		menu = new Menu (parent, SWT.POP_UP);

		/**
		 * When the context menu is disposed, also dispose the clipboard.
		 */
		menu.addDisposeListener(new DisposeListener() {
		// The clipboard holds native resources, so it is freed together with the menu rather than
		// left to garbage collection.
		public void widgetDisposed(DisposeEvent event) {
			if (clipBoard != null) {
				clipBoard.dispose ();
				}
			}
		});

		/**
		 * Ctrl+F opens the find dialog, Ctrl+P prints.
		 */
		box.addListener(SWT.KeyDown ,new Listener() {
			@Override
			public void handleEvent(Event event) {

				event.doit = true;
				// eBits is only logged; the test below repeats the same mask.
				int eBits = event.stateMask & SWT.CONTROL;
				Guilog.out_println("BrowserContextMenu::keyDownA eBits="+eBits+" event.keyCode="+event.keyCode);
				
				// KeyCode(ctrl+f) etc
				if ( (event.stateMask & SWT.CONTROL) != 0) {

					// Only Ctrl plus one of two fixed key codes is acted on: the first opens find,
					// the second prints. Each returns with doit still true.
					if (event.keyCode  == 0x66 && event.doit) {
						doFindText(textBox); 
						return; 
					} else if (event.keyCode  == 0x70 && event.doit) {
						doPrintText(textBox); 
						return; 
					}
					
				}
				
				// Every other key, with or without Ctrl, ends with doit set to false.
				event.doit = false;
				return; 
			}
		});

		//=======================
		fontItem = new MenuItem (menu, SWT.PUSH);
		fontItem.setText("Font");
		fontItem.setEnabled(true);

		// Reset on every construction, discarding a font chosen through an earlier menu. It is
		// then applied through a new Font that this menu owns.
		defaultFont = new FontData ("Courier new", 10, SWT.NONE);
		default_rgb = new RGB (0, 0, 0);
		boxFont = new Font (display, defaultFont);
		textBox.setFont(boxFont);
		// Frees what this menu created once the text box goes away. The font is always set by
		// then; the colour only after a font was chosen.
		textBox.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (boxFont != null) { boxFont.dispose(); }
				if (boxColor != null) { boxColor.dispose(); }
			}
		});
		
		/**
		 * Font selection listener.
		 */
		fontItem.addSelectionListener(new SelectionAdapter () {
		@SuppressWarnings("synthetic-access")
		public void widgetSelected (SelectionEvent event) {

			// An empty box makes the font item do nothing.
			if (box.getText().length() == 0) { return; }
			
			Guilog.out_println("BrowserContextMenu: clicked on font item");
			FontDialog fdialog = new FontDialog (BrowserContextMenu.this.mainShell, SWT.NONE);
			fdialog.setText ("Select Font");

			FontData[] default_list = new FontData[1];

			// The dialog opens preset to the shared font and colour.
			default_list[0] = defaultFont;
			fdialog.setFontList(default_list);
			fdialog.setRGB(default_rgb);
			FontData fontData = fdialog.open ();
			RGB rgb = fdialog.getRGB();
			// A cancelled dialog returns null and leaves font and colour as they were.
			if (fontData != null) {
				defaultFont = fontData;
				default_list[0] = defaultFont;
				fdialog.setFontList(default_list);
				default_rgb = rgb;
				fdialog.setRGB(default_rgb);
				// The new font is set on the box before the old one is disposed, so the widget
				// never holds a disposed font. The colour is swapped the same way below.
				Font oldFont = boxFont;
				boxFont = new Font (display, defaultFont);
				box.setFont (boxFont);
				if (oldFont != null) { oldFont.dispose(); }
				Color oldColor = boxColor;
				boxColor = new Color(display,fdialog.getRGB ());
				box.setForeground (boxColor);
				if (oldColor != null) { oldColor.dispose(); }
			} 
		}
		});
		
		//=======================
		final MenuItem separator0 = new MenuItem (menu, SWT.SEPARATOR);
		separator0.setEnabled(true);

		//=======================
		copyItem = new MenuItem (menu, SWT.PUSH);
		copyItem.setText("Copy");
		copyItem.setEnabled(true);
		
		/**
		 * Copy selected text.
		 */
		copyItem.addSelectionListener( new SelectionAdapter () {
		public void widgetSelected (SelectionEvent event) {

			Guilog.out_println("BrowserContextMenu: clicked on copy");
			doCopyText(box);
		}
		});

		//=======================
		final MenuItem separator1 = new MenuItem (menu, SWT.SEPARATOR);
		separator1.setEnabled(true);

		//=======================
		findItem = new MenuItem (menu, SWT.PUSH);
		findItem.setText("Find\tCtrl+F");
		findItem.setAccelerator(SWT.CONTROL + 'f');
		findItem.setEnabled(true);
		
		/**
		 * Find opens the string search dialog on the browsed text.
		 */
		findItem.addSelectionListener(new SelectionAdapter () {
		@SuppressWarnings("synthetic-access")
		public void widgetSelected (SelectionEvent event) {
			doFindText(box);
		}
		});
		
		//=======================
		final MenuItem separator1a = new MenuItem (menu, SWT.SEPARATOR);
		separator1a.setEnabled(true);
		
		//=======================
		final MenuItem resetFind = new MenuItem (menu, SWT.PUSH);
		resetFind.setText("Reset Find");
		resetFind.setEnabled(true);
		
		resetFind.addSelectionListener(new SelectionAdapter () {
		@SuppressWarnings("synthetic-access")
		public void widgetSelected (SelectionEvent event) {
			if (box.getText().length() == 0) { return; }
			// With no live find dialog, the whole browser screen is rebuilt from data. Otherwise
			// only the open dialog's ranges are reset and the dialog stays.
			if 	(		(findShell == null) 
					||  findShell.isDisposed()) { 
				data.getBrowserScreen().refreshBrowserScreen(data);
			} else {
				getSearchDialog().resetRangeArray();
			}
		}
		});
		
		//=======================
		final MenuItem separator2 = new MenuItem (menu, SWT.SEPARATOR);
		separator2.setEnabled(true);

		//=======================
		printItem = new MenuItem (menu, SWT.PUSH);
		printItem.setText("Print\tCtrl+P");
		printItem.setAccelerator(SWT.CONTROL + 'p');
		printItem.setEnabled(true);

		/**
		 * Print the browsed file with the current default font.
		 */
		printItem.addSelectionListener(new SelectionAdapter () {
		@SuppressWarnings("synthetic-access")
		public void widgetSelected (SelectionEvent event) {

			doPrintText(box);
		}
		});

        //=======================
		final MenuItem separator2a = new MenuItem (menu, SWT.SEPARATOR);
		separator2a.setEnabled(true);

        //=======================
		printSelection = new MenuItem (menu, SWT.PUSH);
		printSelection.setText("Print selection");
		printSelection.setEnabled(true);
		
		/**
		 * Print the selected text. It is written to a temporary print file first,
		 * then printed with the current default font.
		 */
		printSelection.addSelectionListener(new SelectionAdapter () {
		@SuppressWarnings("synthetic-access")
		public void widgetSelected (SelectionEvent event) {

			Guilog.out_println("BrowserContextMenu: clicked on print selection item");
			
			if (box.getText().length() == 0) { return; }
			
			String textData = box.getSelectionText();

			// The selection goes to the shared Install.tempPrint file, which is deleted and
			// recreated each time so no earlier content survives. A failed create is only traced,
			// and the write below still runs.
			File newfile = Install.tempPrint;
			newfile.delete();
			try { newfile.createNewFile(); } catch (IOException e1) { e1.printStackTrace(); }
			
			// On a write failure the user sees a TroubleWidget message and nothing is sent to
			// print.
			try (FileOutputStream fos = new FileOutputStream(newfile);
		 	   	PrintWriter pw = new PrintWriter(fos, true)) {
				pw.println(textData);
				pw.flush();
				pw.close();
				
			} catch (IOException e) {
				
				String msg = e.getMessage();
				System.err.println("BrowserContextMenu: print file - IOException: "+msg);
				TroubleWidget.open("BrowserContextMenu: print file - IOException: "+msg);
				return;
			}
			
			// Prints the temp file rather than the widget, so only the selected text reaches
			// PrintFile, in the shared default font. An empty selection still writes one line
			// break and is printed.
			PrintFile printer1 = new PrintFile(mainShell, newfile.toString(), defaultFont );
			printer1.printData();
		}
		});

        //=======================
		final MenuItem separator3a = new MenuItem (menu, SWT.SEPARATOR);
		separator3a.setEnabled(true);

        //=======================
		encodingSelection = new MenuItem (menu, SWT.PUSH);
		encodingSelection.setText("Switch Encoding");
		encodingSelection.setEnabled(true);

		/* 
		 * Tooltip
		 */
		@SuppressWarnings("unused")
		LocalDefaultCodeset tempDefaultCodeset = 
				new LocalDefaultCodeset(mainShell, "temp", data.getFullPath());
		LocalFilesCodeset localFilesCodeset =
				new LocalFilesCodeset(mainShell, new File(data.getFullPath()));

		// The tooltip shows the codeset name and credentials that LocalFilesCodeset reports when
		// the menu is built. The listener rebuilds it after each encoding change.
		encodingSelection.setToolTipText(  "Current Encoding is " + 
				localFilesCodeset.getFileCredentials().LCL_codeset_name + " " +
				localFilesCodeset.getFileCredentials().LCL_codeset_credentials);

		/*
		 * Listener
		 */
		encodingSelection.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings("synthetic-access")
			public void widgetSelected(SelectionEvent event) {
				//===================
				
				Guilog.out_println("BrowserContextMenu: selection listener encodingSelection entered file="+data.getFullPath());
				
				// A fresh LocalDefaultCodeset for the file is handed to the dialog on every click.
				LocalDefaultCodeset tempDefaultCodeset = 
						new LocalDefaultCodeset(mainShell, "temp", data.getFullPath());

				boolean encoding_header = true;
				
				LocalCodesetDialog localDialog = 
						new LocalCodesetDialog(mainShell, tempDefaultCodeset);
				boolean autoclose = true;
				// On a null result from the dialog nothing is refreshed.
				if (localDialog.open(autoclose) != null) {
					Screen screen = data.getBrowserScreen();
					Guilog.out_println("BrowserContextMenu: Screen is: "+screen);
					// The screen is cast to BrowserScreen so the file is shown again under the new
					// setting. The tooltip is rebuilt afterwards so it reports the new codeset.
					if (screen != null) {
						Guilog.out_println("BrowserContextMenu: Screen is not null, refresh browse screen");
						((BrowserScreen) screen).refreshBrowserScreen(data);
						LocalFilesCodeset localFilesCodeset =
								new LocalFilesCodeset(mainShell, new File(data.getFullPath()));

						encodingSelection.setToolTipText(  "Current Encoding is " + 
								localFilesCodeset.getFileCredentials().LCL_codeset_name + " " +
								localFilesCodeset.getFileCredentials().LCL_codeset_credentials);

					}
				}			
			
			}
		});

	} //constructor
	
	//=======================================================================================
	// Methods
	//=======================================================================================	

	public void doCopyText(StyledText box) {
		// An empty selection leaves the clipboard's contents untouched; otherwise the selected
		// text replaces them as plain text.
		String textData = box.getSelectionText();

		if (textData.length() == 0) { return; }

		TextTransfer textTransfer = TextTransfer.getInstance();
		clipBoard.setContents (new Object [] {textData}, new Transfer [] {textTransfer});

	}

	//=======================================================================================
	
	public void doFindText(StyledText box) {

		// An empty box opens no dialog.
		if (box.getText().length() == 0) { return; }

		// Only one find dialog per menu: a live one is brought to focus instead of opening a
		// second.
		if (		(findShell != null) 
				&&  (! findShell.isDisposed())) {
			findShell.setFocus();
			return;

		} else {

			// The new dialog gets this menu, the file's tree path as its name, the text box and
			// the file node. It is stored in searchDialog for Reset Find.
			String fileName = data.getPathInTree();
			searchDialog = new SearchBrowsedFilelDialog(mainShell, (SWT.TITLE | SWT.RESIZE | SWT.CLOSE | SWT.MIN | SWT.MAX), "String Search: ");
			searchDialog.open(this, fileName, textBox, data);

		}
	}	

	//=======================================================================================
	
	public void doPrintText(StyledText box) {

		// The only guard is an empty box; the path from data and the shared default font go to
		// PrintFile.
		if (box.getText().length() == 0) { return; }

		// This never sees the text in the styledText box. It just prints out the data file.
		PrintFile printer1 = new PrintFile(mainShell, data.getFullPath(), defaultFont );
		printer1.printData();

	}	
	//=======================================================================================
	
	/**
	 * Public methods
	 */

	public Menu getMenu() { return menu; }

	@Override
	public Shell getFindShell() {
		// Null before any find dialog has registered, and possibly a disposed shell afterwards, so
		// callers test isDisposed as doFindText does.
		return findShell;
	}

	@Override
	public void setFindShell(Shell findShell) {
		this.findShell = findShell;
	}

	//=====================================================================
	
	private SearchBrowsedFilelDialog getSearchDialog() {
		// Null until doFindText first opens a dialog.
		return searchDialog;
	}

	//=====================================================================
	
	private void setSearchDialog(SearchBrowsedFilelDialog searchDialog) {
		this.searchDialog = searchDialog;
	}

}
