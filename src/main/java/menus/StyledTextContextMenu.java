/*
 * Builds a pop-up menu for a StyledText that shows a user file, with actions to change font and
 * colour, copy the selection, find text, and print the file or the selection. The font and colour
 * are SWT resources owned here: each new choice replaces and disposes the old ones, and a dispose
 * listener on the text box frees them along with the clipboard. Find opens a search dialog only
 * when no find shell is registered through setFindShell or the registered one is disposed;
 * otherwise it focuses that shell. Reset Find only works while that shell is open.
 */
package menus;

import dialogues.SearchBrowsedFilelDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import printer.PrintFile;

import run.Install;
import run.TroubleWidget;

import treeData.TreeData;

public class StyledTextContextMenu implements ContextMenuIface2 {
    
/**
 * Static, so every instance shares them. Each constructor resets them to Courier new 10 in black,
 * and a font choice in any menu changes what later prints use.
 */
static FontData defaultFont;
static RGB default_rgb;	
final  Shell mainShell;
final  Display display;
final  StyledText textBox;
final  File userFile;
private final Menu menu;
private final MenuItem fontItem;
private final MenuItem copyItem;
private final MenuItem findItem;
private final MenuItem printItem;
private final MenuItem printSelection;
final  Clipboard clipBoard;
/**
 * Owned by this menu and disposed when replaced or when the text box is disposed; SWT does not
 * free them by garbage collection.
 */
private Font currentFont = null;
private Color currentColor = null;
/**
 * Null or disposed means no find dialog is showing, so Find creates a new one.
 */
private Shell findShell;
private SearchBrowsedFilelDialog searchDialog = null;
private TreeData data = null;	
	
public StyledTextContextMenu(final Shell parent,  File i_userFile, final StyledText box) {
    
    // Display.getCurrent returns null off the UI thread, so the constructor must run on the SWT UI
    // thread.
    display=  Display.getCurrent();
    clipBoard = new Clipboard(display);	
    mainShell = parent;
    textBox = box;
    userFile = i_userFile;
    menu = new Menu(parent, SWT.POP_UP);
	
    // fonts
    fontItem = new MenuItem(menu, SWT.PUSH);
    fontItem.setText("Font");
    fontItem.setEnabled(true);
    // default font
    defaultFont = new FontData("Courier new", 10, SWT.NORMAL);
    default_rgb = new RGB(0,0,0);
    currentFont = new Font(display, defaultFont);
    textBox.setFont(currentFont);
    textBox.addDisposeListener(new DisposeListener() {
        public void widgetDisposed(DisposeEvent e) {
            clipBoard.dispose();
            if (currentFont != null) currentFont.dispose();
            if (currentColor != null) currentColor.dispose();
        }
    });
    fontItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            FontDialog fdialog = new FontDialog(mainShell, SWT.NONE);
            fdialog.setText("Select Font");
            FontData[] default_list = new FontData[1];
            default_list[0] = defaultFont;
            fdialog.setFontList(default_list );
            fdialog.setRGB(default_rgb);
    
            // open returns null when the dialog is cancelled, and then nothing below changes.
            FontData fontData = fdialog.open();
            RGB rgb = fdialog.getRGB();
            if (fontData != null) {
                defaultFont = fontData; 
                default_list[0] = defaultFont;
                fdialog.setFontList(default_list );				               
                default_rgb = rgb;
                fdialog.setRGB(default_rgb);
                // The old font and colour are disposed only after the box has the new ones, so the
                // box never holds a disposed resource.
                Font oldFont = currentFont;
                Color oldColor = currentColor;
                currentFont = new Font(display, defaultFont);
                currentColor = new Color(display, fdialog.getRGB());
                box.setFont(currentFont);
                box.setForeground(currentColor);
                if (oldFont != null) oldFont.dispose();
                if (oldColor != null) oldColor.dispose();
            }
        }
    });
    //
    MenuItem separator0 = new MenuItem(menu, SWT.SEPARATOR);
    separator0.setEnabled(true);
    //copy
    copyItem = new MenuItem(menu, SWT.PUSH);
    copyItem.setText("Copy");
    copyItem.setEnabled(true);
    copyItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {             
            String textData = box.getSelectionText();
            TextTransfer textTransfer = TextTransfer.getInstance(); 
            clipBoard.setContents(new Object[] {textData}, new Transfer[] {textTransfer});         
        }
    });
    //
    MenuItem separator1a = new MenuItem(menu, SWT.SEPARATOR);
    separator1a.setEnabled(true);
    // find
    findItem = new MenuItem(menu, SWT.PUSH);
    findItem.setText("Find");
    findItem.setEnabled(data == null);
    findItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {	
            if (box.getText().length() == 0) return;
            // Keeps a single find dialog. A second Find brings the open one to the front instead
            // of creating another.
            if (findShell == null || findShell.isDisposed()) {
                searchDialog = new SearchBrowsedFilelDialog(mainShell, SWT.APPLICATION_MODAL,"String Search: ");		 
                searchDialog.open(StyledTextContextMenu.this, userFile.toString(), textBox, data);	 
            }  
            else findShell.setFocus();
        }
    });
    MenuItem separator1b = new MenuItem(menu, SWT.SEPARATOR);
    separator1b.setEnabled(true);
    MenuItem resetFind = new MenuItem(menu, SWT.PUSH);
    resetFind.setText("Reset Find");
    resetFind.setEnabled(data == null);
    resetFind.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {	
            if (box.getText().length() == 0) return;
            // Needs an open dialog, because searchDialog is the one created by the last Find.
            if (findShell == null || findShell.isDisposed()) return;
            else {
                searchDialog.resetRangeArray();
            }
        }
    });
    // print
    MenuItem separator2 = new MenuItem(menu, SWT.SEPARATOR);
    separator2.setEnabled(true);
    printItem = new MenuItem(menu, SWT.PUSH);
    printItem.setText("Print");
    printItem.setEnabled(true);
    printItem.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {
            // Prints the file from disk, not the box's text, using the font last chosen in any
            // instance.
            PrintFile printer = new PrintFile(mainShell, userFile.toString(), defaultFont);
            printer.printData();
        }
    });
     
    MenuItem separator2a = new MenuItem(menu, SWT.SEPARATOR);
    separator2a.setEnabled(true);
    printSelection = new MenuItem(menu, SWT.PUSH);
    printSelection.setText("Print selection");
    printSelection.setEnabled(true);
    printSelection.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) { 
          
            if (box.getSelectionText() == null) return;	 
            String textData = box.getSelectionText();
            // The selection goes through the shared temp file Install.tempPrint. Deleting and
            // recreating it first means the file holds only this selection.
            File newfile = Install.tempPrint;
            newfile.delete();
            try {
                newfile.createNewFile();
            } catch (IOException e1) { e1.printStackTrace();  }
            PrintWriter pw = null;
            try {
                pw = new PrintWriter(new FileOutputStream(newfile), true);
            }
            catch (IOException e) {
                String msg = e.getMessage();
			    TroubleWidget.open("StyledTextContextMenu: print file - IOException: " + msg);
			    System.err.println("StyledTextContextMenu: print file - IOException: " + msg);
			    return;
            } 
            // The writer is closed before printing so that all of the text is on disk when
            // PrintFile reads the file.
            pw.println(textData);  pw.flush(); pw.close(); 			 
		    PrintFile printer = new PrintFile(mainShell, newfile.toString(), defaultFont);
		    printer.printData();         
        }
    });	
}
public Menu getMenu() {
	return menu;
}
@Override
public Shell getFindShell() {
	return findShell;
}
@Override
public void setFindShell(Shell value) {
    findShell = value;
	
}
}
