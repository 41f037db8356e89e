/*
 * Builds the File drop-down under the given menu bar item with a single Save action bound to
 * Ctrl+S. Save asks the dialog to update its history with commit set to true and then shows a
 * message that the screen was saved.
 */
package elsaLin;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import run.TroubleWidget;

public class MigrateFileMenu {
    static FontData defaultFont;
    static RGB default_rgb;
    private final Shell pShell;
    private final Display display;
    private final MenuItem fileItem;
    private ArrayList<MigrateRowTextWidgets> tableWidgets = null;
    private MigrateIMUFileNamesDialog migrateIMUFileNamesDialog = null;
    private File autoMigrateHistoryFiles = null;

    // constructor
    public MigrateFileMenu(Shell parent, MigrateIMUFileNamesDialog i_migrateIMUFileNamesDialog, MenuItem i_fileItem) {
        // locally defined class name
        final String _classStr = "MigrateFileMenu";
        this.migrateIMUFileNamesDialog = i_migrateIMUFileNamesDialog;
        this.display = Display.getCurrent();
        this.pShell = parent;
        this.fileItem = i_fileItem;

        // The drop-down is parented on the shell and attached to the File item, so it opens from
        // that menu bar entry.
        final Menu fileMenu = new Menu(pShell, SWT.DROP_DOWN);
        this.fileItem.setMenu(fileMenu);

        final MenuItem _save = new MenuItem(fileMenu, SWT.PUSH);
        _save.setText("Save\tCtrl+S");
        _save.setAccelerator(SWT.CONTROL + 's');
        _save.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent event) {
                final String prefixStr = "MigrateFileMenu::_save: ";
                boolean commit = true;
                // The confirmation is shown only after updateHistory returns normally; an
                // exception from it skips the message.
                migrateIMUFileNamesDialog.updateHistory(commit);
                TroubleWidget.open(prefixStr + "screen saved");
            }
        });
    }
}
