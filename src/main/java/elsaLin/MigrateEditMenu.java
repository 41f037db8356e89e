/*
 * Builds the Edit drop-down under the given menu bar item with one action that restores a row
 * deleted through the context menu. That action reads the "rowNumber line" string the dialog keeps
 * from MigrateContextMenu.doDelete, splits off the row index, and puts the rebuilt line back into
 * FileServiceLoadArgs.lineList at index 3 + rowNumber before reloading the table. A null stored
 * row makes the action do nothing.
 */
package elsaLin;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import run.FileServiceLoadArgs;
import run.ParseEztString;

public class MigrateEditMenu {
    static FontData defaultFont;
    static RGB default_rgb;
    private final Shell pShell;
    private final Display display;
    private final MenuItem _editItem;
    private ArrayList<MigrateRowTextWidgets> tableWidgets = null;
    private ArrayList<MigrateRowTextWidgets> deletedWidgets = null;
    private MigrateIMUFileNamesDialog migrateIMUFileNamesDialog = null;
    private ArrayList<String> undoDeleteArray = new ArrayList<String>(0);
    private int undoPointer = 0;

    // constructor
    public MigrateEditMenu(Shell parent, MigrateIMUFileNamesDialog i_migrateIMUFileNamesDialog, MenuItem i_editItem) {
        // locally defined class name
        final String _classStr = "MigrateEditMenu";
        this.migrateIMUFileNamesDialog = i_migrateIMUFileNamesDialog;
        this.display = Display.getCurrent();
        this.pShell = parent;
        this._editItem = i_editItem;
        this._editItem.setToolTipText("Right click for list of options.");
        // The drop-down is parented on the shell and attached to the menu bar item, so it opens
        // from that entry.
        final Menu _editMenu = new Menu(pShell, SWT.DROP_DOWN);
        this._editItem.setMenu(_editMenu);

        final MenuItem _undoDeletedRow = new MenuItem(_editMenu, SWT.PUSH);
        _undoDeletedRow.setText("Undo deleted row\tCtrl+U");
        _undoDeletedRow.setAccelerator(SWT.CONTROL + 'U');
        _undoDeletedRow.setEnabled(true);
        _undoDeletedRow.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateEditMenu::undoDeletedRow:: ";
                String tempDeletedRow = migrateIMUFileNamesDialog.getDeletedRowX();
                if (tempDeletedRow == null) {
                    return;
                }
                // Word 0 is the original row index and the rest are rejoined with a space after
                // each, so "4 k a b" gives row 4 and "k a b ".
                ArrayList<String> myNewLine = ParseEztString.parseWords(tempDeletedRow, ' ');
                int rowNumber = Integer.valueOf(myNewLine.get(0));
                tempDeletedRow = "";
                for (int j = 1; j < myNewLine.size(); j++) {
                    tempDeletedRow += myNewLine.get(j) + " ";
                }
                ArrayList<String> rowArray = ParseEztString.parseWords(tempDeletedRow, ' ');
                MigrateRowX myRowX = MigrateTableRow.stringToRowX(rowArray);
                // A null RowX from stringToRowX ends the restore without changing lineList.
                if (myRowX == null) {
                    return;
                }
                String myTableLine = MigrateTableRow.rowXtoString(myRowX);
                tableWidgets = migrateIMUFileNamesDialog.getTableWidgets();
                FileServiceLoadArgs args = migrateIMUFileNamesDialog.getFileServiceArgs();
                // Reinserts at the line the row was removed from, so row 4 goes back to index 7
                // and the rows below it shift down by one.
                int insertRowNumber = 3 + rowNumber;
                args.lineList.add(insertRowNumber, myTableLine);
                migrateIMUFileNamesDialog.reloadTableWidgets();
            }
        });
    }

    // chnageRowColor
    public void chnageRowColor(MigrateRowTextWidgets myRow, Color color) {
        // Sets one foreground colour on all seven widgets of the row.
        myRow.keyIdWidget.setForeground(color);
        myRow.textWidget1A.setForeground(color);
        myRow.textWidget1B.setForeground(color);
        myRow.buttonWidget1C.setForeground(color);
        myRow.textWidget2A.setForeground(color);
        myRow.textWidget2B.setForeground(color);
        myRow.buttonWidget2C.setForeground(color);
    }
}
