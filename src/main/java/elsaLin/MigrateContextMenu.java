/*
 * Attaches row-editing actions to one Button of the migration table: a pop-up menu and Ctrl key
 * shortcuts for delete, copy, paste, undo paste, insert and replicate, plus colour cues on hover
 * and focus. Every action reads the button's data string, whose first word is the row index into
 * tableWidgets, and works on that row. Delete, insert and replicate edit the dialog's
 * FileServiceLoadArgs.lineList, where table row n sits at index 3 + n, and then ask the dialog to
 * reload its widgets. Copy and paste move a row through the system clipboard as prefixed text. The
 * clipboard lives as long as the menu, which disposes it.
 */
package elsaLin;

import dialogues.NewKeyDialog;
import dialogues.SearchBrowsedFilelDialog;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import run.FileServiceLoadArgs;
import run.ParseEztString;

public class MigrateContextMenu {
    static FontData defaultFont;
    static RGB default_rgb;
    private final Shell pShell;
    private final Display display;
    private final Button textBox;
    private Color blue;
    private final Menu menu;
    /**
     * Created per instance on the current display and disposed by the menu's dispose listener, so
     * copy and paste must not run after the menu is gone.
     */
    private final Clipboard clipBoard;
    private SearchBrowsedFilelDialog searchDialog = null;
    /**
     * Row widgets indexed by table row number; insert and replicate replace this with the dialog's
     * current list after they reload the table.
     */
    private ArrayList<MigrateRowTextWidgets> tableWidgets = null;
    private MigrateIMUFileNamesDialog migrateIMUFileNamesDialog = null;
    /**
     * Row text saved by each paste before the row is overwritten; undoPointer counts the entries,
     * and doPaste is the only place either of them grows.
     */
    private ArrayList<String> undoPaste = new ArrayList<String>(0);
    private int undoPointer = 0;

    // locally defined class name
    final String _classStr = "MigrateContextMenu";

    // constructor
    public MigrateContextMenu(Shell parent, MigrateIMUFileNamesDialog i_migrateIMUFileNamesDialog, Button i_box,
            ArrayList<MigrateRowTextWidgets> i_tableWidgets) {
        this.migrateIMUFileNamesDialog = i_migrateIMUFileNamesDialog;
        // Display.getCurrent returns the display of the calling UI thread, so the constructor must
        // run on that thread for the clipboard below to be bound to it.
        this.display = Display.getCurrent();
        this.clipBoard = new Clipboard(this.display);
        this.pShell = parent;
        this.textBox = i_box;
        this.tableWidgets = i_tableWidgets;
        this.textBox.setToolTipText("Right click for list of options.");
        // Ctrl + key shortcuts for the row operations
        this.textBox.addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(final Event event) {
                // Each action also needs event.doit to be true, so a key press already cancelled
                // by an earlier listener triggers nothing.
                if ((event.stateMask & (SWT.CTRL)) != 0) {
                    if (event.keyCode == 100 && event.doit) {
                        doDelete(textBox); // 'd'
                    }
                    if (event.keyCode == 99 && event.doit) {
                        doCopy(textBox); // 'c'
                    }
                    if (event.keyCode == 118 && event.doit) {
                        doPaste(textBox); // 'v'
                    }
                    if (event.keyCode == 117 && event.doit) {
                        undoPaste(textBox); // 'u'
                    }
                    if (event.keyCode == 105 && event.doit) {
                        doInsert(textBox); // 'i'
                    }
                    if (event.keyCode == 114 && event.doit) {
                        doReplicateRow(textBox); // 'r'
                    }
                }
            }
        });
        // Hover turns only the row's key widget cyan; the exit listener restores it by copying the
        // colour currently on textWidget1A, which is blue while the row has focus.
        this.textBox.addListener(SWT.MouseHover, new Listener() {
            public void handleEvent(final Event event) {
                Button widget = (Button) event.widget;
                // The button's data must be a string whose first word is a row index; a
                // non-numeric word throws NumberFormatException and an index outside tableWidgets
                // throws IndexOutOfBoundsException, as in every handler below.
                ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
                int rowNumber = Integer.valueOf(myData.get(0));
                String widgetName = myData.get(1);
                MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);
                myRow.keyIdWidget.setForeground(display.getSystemColor(SWT.COLOR_CYAN));
            }
        });
        this.textBox.addListener(SWT.MouseExit, new Listener() {
            public void handleEvent(final Event event) {
                Button widget = (Button) event.widget;
                ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
                int rowNumber = Integer.valueOf(myData.get(0));
                String widgetName = myData.get(1);
                MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);
                myRow.keyIdWidget.setForeground(myRow.textWidget1A.getForeground());
            }
        });
        // Focus colours all seven widgets of the row blue, and losing focus sets them to black
        // whatever colour they had before.
        this.textBox.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(final FocusEvent event) {
                final String prefixStr = "MigrateContextMenu::focusGained:: ";
                Button widget = (Button) event.widget;
                ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
                int rowNumber = Integer.valueOf(myData.get(0));
                String widgetName = myData.get(1);
                MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);
                chnageRowColor(myRow, display.getSystemColor(SWT.COLOR_BLUE));
            }

            @Override
            public void focusLost(final FocusEvent event) {
                final String prefixStr = "MigrateContextMenu::deleteRow:: ";
                Button widget = (Button) event.widget;
                ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
                int rowNumber = Integer.valueOf(myData.get(0));
                String widgetName = myData.get(1);
                MigrateRowTextWidgets myRow = tableWidgets.get(rowNumber);
                chnageRowColor(myRow, display.getSystemColor(SWT.COLOR_BLACK));
            }
        });

        /*
         * create the context menu
         */
        this.menu = new Menu(this.textBox);
        // The clipboard belongs to this object and is freed together with the menu.
        this.menu.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(final DisposeEvent event) {
                if (clipBoard != null) {
                    clipBoard.dispose();
                }
            }
        });

        /*
         * add the delete menu item
         */
        MenuItem deleteRow = new MenuItem(this.menu, SWT.PUSH);
        deleteRow.setText("Delete row\tCtrl+D");
        deleteRow.setAccelerator(SWT.CONTROL + 'd');
        deleteRow.setEnabled(true);
        deleteRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                doDelete(textBox);
            }
        });

        /*
         * add the copy menu item
         */
        MenuItem copyRow = new MenuItem(this.menu, SWT.PUSH);
        copyRow.setText("Copy row\tCtrl+C");
        copyRow.setAccelerator(SWT.CONTROL + 'c');
        copyRow.setEnabled(true);
        copyRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                doCopy(textBox);
            }
        });

        /*
         * add the paste menu item
         */
        MenuItem pasteRow = new MenuItem(this.menu, SWT.PUSH);
        pasteRow.setText("Paste row\tCtrl+V");
        pasteRow.setAccelerator(SWT.CONTROL + 'v');
        pasteRow.setEnabled(true);
        pasteRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateContextMenu::pasteRow:: ";
                doPaste(textBox);
            }
        });

        /*
         * add the undo paste menu item
         */
        MenuItem undoPasteRow = new MenuItem(this.menu, SWT.PUSH);
        undoPasteRow.setText("Undo paste\tCtrl+U");
        undoPasteRow.setAccelerator(SWT.CONTROL + 'u');
        undoPasteRow.setEnabled(true);
        undoPasteRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateContextMenu::undoPasteRow:: ";
                undoPaste(textBox);
            }
        });

        /*
         * add the insert menu item
         */
        MenuItem insertRow = new MenuItem(this.menu, SWT.PUSH);
        insertRow.setText("Insert row\tCtrl+K");
        insertRow.setAccelerator(SWT.CONTROL + 'k');
        insertRow.setEnabled(true);
        insertRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateContextMenu::insertRow:: ";
                doInsert(textBox);
            }
        });

        /*
         * add the replicate menu item
         */
        MenuItem replicateRow = new MenuItem(this.menu, SWT.PUSH);
        replicateRow.setText("Replicate row\tCtrl+R");
        replicateRow.setAccelerator(SWT.CONTROL + 'r');
        replicateRow.setEnabled(true);
        replicateRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateContextMenu::replicateRow:: ";
                doReplicateRow(textBox);
            }
        });
    }

    // copyRow
    public void doCopy(final Button widget) {
        final String prefixStr = "MigrateContextMenu::copyRow:: ";
        // Turns the row's widgets into a RowX and then into a line of space-separated words; the
        // "::myRowX:: " prefix marks the text as a row so doPaste can reject any other clipboard
        // text.
        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        String widgetName = myData.get(1);
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
        String textData = MigrateTableRow.rowXtoString(myRowX);
        textData = "::myRowX:: " + textData;
        TextTransfer textTransfer = TextTransfer.getInstance();
        // Replaces the whole system clipboard content with this one text item.
        clipBoard.setContents(new Object[] { textData }, new Transfer[] { textTransfer });
    }

    // deleteRow
    public void doDelete(final Button widget) {
        final String prefixStr = "MigrateContextMenu::deleteRow:: ";
        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        String widgetName = myData.get(1);
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
        String myTableLine = MigrateTableRow.rowXtoString(myRowX);
        FileServiceLoadArgs args = migrateIMUFileNamesDialog.getFileServiceArgs();
        // Row n lives at lineList index 3 + n, so row 0 is index 3; removing it shifts every later
        // row up by one before the reload rebuilds the table.
        args.lineList.remove(3 + rowNumber);
        migrateIMUFileNamesDialog.reloadTableWidgets();
        // Stores "rowNumber line", for example "2 k a b", which the edit menu's undo splits back
        // into a position and a row; the RowX was read before the removal, so it holds the deleted
        // row's values.
        migrateIMUFileNamesDialog.setDeletedRowX(rowNumber + " " + MigrateTableRow.rowXtoString(myRowX));
    }

    public void doPaste(final Button widget) {
        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
        // The row's current text is saved for undo before the clipboard is checked, so an entry is
        // added even when the paste then stops early.
        undoPaste.add(MigrateTableRow.rowXtoString(myRowX));
        undoPointer++;
        // getContents returns null when the clipboard holds no text, and text without the row
        // prefix is ignored.
        String textData = (String) clipBoard.getContents(TextTransfer.getInstance());
        if (textData == null) {
            return;
        }
        if (!textData.startsWith("::myRowX:: ")) {
            return;
        }
        // The prefix is 11 characters; cutting at 10 keeps its trailing space, so "::myRowX:: k a
        // b" becomes " k a b" and trim removes the space.
        textData = textData.substring(10, textData.length());
        textData = textData.trim();
        ArrayList<String> rowArray = ParseEztString.parseWords(textData, ' ');
        myRowX = MigrateTableRow.stringToRowX(rowArray);
        // Writes the parsed row into this row's widgets only; lineList is not touched here.
        MigrateTableRow.rowXtoRowWidgets(myRowX, textWidget);
    }

    public void undoPaste(final Button widget) {
        final String prefixStr = "MigrateContextMenu::undoPasteRow:: ";
        // Because doPaste raises the list size and the pointer together, the guard only rejects an
        // undo before any paste; the pointer is never lowered, so undo restores the entry saved by
        // the latest paste.
        if (undoPointer < 1 || undoPointer > (undoPaste.size())) {
            return;
        }

        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        String textData = undoPaste.get(undoPointer - 1);
        textData = textData.trim();
        ArrayList<String> rowArray = ParseEztString.parseWords(textData, ' ');
        MigrateRowX myRowX = MigrateTableRow.stringToRowX(rowArray);
        MigrateTableRow.rowXtoRowWidgets(myRowX, textWidget);
    }

    // insertRow
    public void doInsert(final Button widget) {
        final String prefixStr = "MigrateContextMenu::insertRow:: ";
        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        String widgetName = myData.get(1);
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
        String myTableLine = MigrateTableRow.rowXtoString(myRowX);
        FileServiceLoadArgs args = migrateIMUFileNamesDialog.getFileServiceArgs();
        NewKeyDialog newKeyDialog = new NewKeyDialog(pShell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "New Key Dialog");
        // Opens a modal dialog seeded with the row's key; when it returns null nothing in the
        // table changes.
        String newname = newKeyDialog.open(myRowX.keyId);
        if (newname != null) {
            // Copies the current row with word 1 replaced by the new name and rejoins the words
            // with a space after each, so "r old a" with name "new" becomes "r new a ".
            ArrayList<String> myNewLine = ParseEztString.parseWords(myTableLine, ' ');
            myNewLine.set(1, newname);
            myTableLine = "";
            for (int j = 0; j < myNewLine.size(); j++) {
                myTableLine += myNewLine.get(j) + " ";
            }
            // Inserts just below the source row: for row 2 the line goes to index 3 + 2 + 1 = 6,
            // which after the reload is table row 3.
            int insertRowNumber = (3 + rowNumber) + 1;
            args.lineList.add(insertRowNumber, myTableLine);
            migrateIMUFileNamesDialog.reloadTableWidgets();
            insertRowNumber = rowNumber + 1;
            // The widget list is fetched again after the reload so the new row is looked up in the
            // dialog's current list rather than the one given to the constructor.
            tableWidgets = migrateIMUFileNamesDialog.getTableWidgets();
            textWidget = tableWidgets.get(insertRowNumber);
            // Puts the new name in both A text widgets, then passes false for the 1C button and
            // true for the 2C button to editWidgetPair.
            textWidget.textWidget1A.setText(newname);
            textWidget.textWidget2A.setText(newname);
            boolean file_enabledFlag = false;
            migrateIMUFileNamesDialog.editWidgetPair(textWidget.buttonWidget1C, file_enabledFlag);
            boolean file_enabledFlag2 = true;
            migrateIMUFileNamesDialog.editWidgetPair(textWidget.buttonWidget2C, file_enabledFlag2);
        }
    }

    /**
     * Runs the same steps as doInsert: prompt for a name, copy this row under that name, insert it
     * below, reload and set up the new row's widgets.
     */
    public void doReplicateRow(final Button widget) {
        final String prefixStr = "MigrateContextMenu::doReplicate:: ";
        ArrayList<String> myData = ParseEztString.parseWords(widget.getData().toString(), ' ');
        int rowNumber = Integer.valueOf(myData.get(0));
        String widgetName = myData.get(1);
        MigrateRowTextWidgets textWidget = tableWidgets.get(rowNumber);
        MigrateRowX myRowX = MigrateTableRow.textWidgetsRowtoString(textWidget);
        String myTableLine = MigrateTableRow.rowXtoString(myRowX);
        FileServiceLoadArgs args = migrateIMUFileNamesDialog.getFileServiceArgs();
        NewKeyDialog newKeyDialog = new NewKeyDialog(pShell,
                SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "New Key Dialog");
        String newname = newKeyDialog.open(myRowX.keyId);
        if (newname != null) {
            ArrayList<String> myNewLine = ParseEztString.parseWords(myTableLine, ' ');
            myNewLine.set(1, newname);
            myTableLine = "";
            for (int j = 0; j < myNewLine.size(); j++) {
                myTableLine += myNewLine.get(j) + " ";
            }
            int insertRowNumber = (3 + rowNumber) + 1;
            args.lineList.add(insertRowNumber, myTableLine);
            migrateIMUFileNamesDialog.reloadTableWidgets();
            insertRowNumber = rowNumber + 1;
            tableWidgets = migrateIMUFileNamesDialog.getTableWidgets();
            textWidget = tableWidgets.get(insertRowNumber);
            textWidget.textWidget1A.setText(newname);
            textWidget.textWidget2A.setText(newname);
            boolean file_enabledFlag = false;
            migrateIMUFileNamesDialog.editWidgetPair(textWidget.buttonWidget1C, file_enabledFlag);
            boolean file_enabledFlag2 = true;
            migrateIMUFileNamesDialog.editWidgetPair(textWidget.buttonWidget2C, file_enabledFlag2);
        }
    }

    // chnageRowColor
    public void chnageRowColor(MigrateRowTextWidgets myRow, Color color) {
        // Sets one foreground colour on all seven widgets of the row, including the key widget
        // that the hover listeners also recolour.
        myRow.keyIdWidget.setForeground(color);
        myRow.textWidget1A.setForeground(color);
        myRow.textWidget1B.setForeground(color);
        myRow.buttonWidget1C.setForeground(color);
        myRow.textWidget2A.setForeground(color);
        myRow.textWidget2B.setForeground(color);
        myRow.buttonWidget2C.setForeground(color);
    }

    /*
     * returns the context menu
     * 
     * @return Menu
     */
    public Menu getMenu() {
        // Returns the pop-up menu created on the button; this class never calls setMenu with it.
        return menu;
    }
}
