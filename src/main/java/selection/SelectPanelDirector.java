/*
 * Ties the selection tree, its context menu and the viewer tab folder together so that each
 * follows the others. A single click records the item for the context menu and, for files whose
 * Install.inputPathDrop value ends in Templates, opens a browser tab. A double click additionally
 * launches Documents and License files with the system program. Selecting a tree item whose tab is
 * open brings that tab forward, and selecting a tab selects its tree item; both directions match
 * getPathInTree without regard to case.
 */
package selection;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.CursorShape;
import run.Install;

import screens.BrowserScreen;
import screens.Screen;

import treeData.TreeData;
import treeData.XMLData;

/**
 * This class controls user interface events between the SelectShellPanel and the SelectViewerPanel.
 */
public class SelectPanelDirector {
    private Tree tree;
    private CTabFolder xml_folder;
    private Shell shell;
    /**
     * The last item reported by SWT.Selection, which is also handed to the context menu.
     */
    private TreeItem selection_2;
    private final SelectContextMenu contextMenu;

    /**
     * Creates a new director for this shell.
     *
     */
    public SelectPanelDirector(final SelectInterfaceDialog selectDlg,
            final SelectShellPanel fp, final SelectViewerPanel fv) {
        tree = fp.getTree();
        xml_folder = fv.getFolder();
        // The dialog must have set its shell before this runs; the tree is then stored as the
        // shell's data.
        shell = selectDlg.getDialogShell();
        shell.setData(tree);
        // The context menu receives the dialog, the data tree and the viewer folder, and becomes
        // the tree's pop-up menu.
        contextMenu = new SelectContextMenu(selectDlg, fp.getDataTree(), xml_folder);
        tree.setMenu(contextMenu.getMenu());
        // DefaultSelection (double-click or Enter) acts only on XMLData items. It takes the path
        // from event.item, the item the action is performed on.
        tree.addListener(SWT.DefaultSelection, new Listener() {
            public void handleEvent(Event event) {
                // Every tree item is expected to carry a TreeData as its data; only XMLData items
                // go further.
                TreeItem item = (TreeItem) event.item;
                final TreeData itemData = (TreeData) item.getData();
                if (itemData instanceof XMLData) {
                    XMLData xmlData = (XMLData) itemData;
                    Guilog.out_println(" ");
                    Guilog.out_println("SelectPanelDirector:"
                            + "SWT.DefaultSelection click 1 refreshing itemShell itemData=" + itemData);
                    Guilog.out_println("SelectPanelDirector: clicked on Select");
                    TreeData data = (TreeData) item.getData();
                    String fullPath = data.getFullPath();

                    // Documents and License files go to Program.launch, which opens them with the
                    // platform's associated program. Separators are turned into '/' first, and the
                    // wait cursor is shown only around the launch.
                    String dirname = Install.inputPathDrop(fullPath);
                    if (dirname.endsWith("Documents") || dirname.endsWith("License")) {
                        shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
                        fullPath = fullPath.replace(File.separatorChar, '/');
                        Program.launch(fullPath);
                        shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
                        return;
                    } else if (dirname.endsWith("Templates")) {
                        // A Templates file gets a BrowserScreen tab in the viewer folder only
                        // while isTabOpen is false; the screen starts at origin 0,0 and is drawn
                        // before setData and setScreenOpen are called.
                        if (!data.isTabOpen()) {

                            if (data instanceof XMLData) {
                                if (!data.isTabOpen()) {

                                    Guilog.out_println("SelectPanelDirector: Document browse assumed");
                                    Screen screen = new BrowserScreen(xml_folder, data, shell);
                                    screen.setScrolledCompositeOrigin(0, 0);
                                    screen.drawScreen();
                                    screen.setData(data);
                                    screen.setScreenOpen(true);
                                }
                            }
                        }
                        return;
                    } else {
                        if (xmlData.getIsOpenForEdit()) {
                            Guilog.out_println("SelectPanelDirector:"
                                    + "SWT.DefaultSelection click 2 refreshing itemShell itemData=" + itemData);
                        } else {
                            xmlData.getIsOpenForEdit();
                        }
                    }
                }
            }
        });

        // Records every selection in selection_2 and the context menu. The menu actions
        // depend on it.
        tree.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                Guilog.out_println("SelectPanelDirector:SWT. ! Selection: handleEvent selection listener");
                // The item is stored for the context menu before anything else, so menu actions
                // see it even when no tab opens.
                TreeItem treeItem = (TreeItem) event.item;
                TreeData treeItemData = (TreeData) treeItem.getData();
                selection_2 = (TreeItem) event.item;
                Guilog.out_println("SelectPanelDirector:SWT. !! Selection: item just selected is: " + selection_2);
                contextMenu.setSelectedItem(selection_2);

                if (treeItemData instanceof XMLData)
                    Guilog.out_println("SelectPanelDirector:SWT. !!! Selection: handleEvent selection listener instance of xmldata");

                // With no tab open, a Templates file opens its browser tab on a single click, just
                // as the double-click handler does; other files get no further action.
                if (!treeItemData.isTabOpen()) {
                    String fullPath = treeItemData.getFullPath();

                    // Files in a Templates folder are shown in a browser tab
                    String dirname = Install.inputPathDrop(fullPath);

                    if (dirname.endsWith("Templates")) {
                        if (!treeItemData.isTabOpen()) {

                            if (treeItemData instanceof XMLData) {
                                if (!treeItemData.isTabOpen()) {
                                    Guilog.out_println("SelectPanelDirector: Document browse assumed");
                                    Screen screen = new BrowserScreen(xml_folder, treeItemData, shell);
                                    screen.setScrolledCompositeOrigin(0, 0);
                                    screen.drawScreen();
                                    screen.setData(treeItemData);
                                    screen.setScreenOpen(true);
                                }
                            }
                        }
                        return;
                    }
                } else if (treeItemData.isTabOpen()) {
                    CTabItem[] tabItems = xml_folder.getItems();
                    int length = tabItems.length;
                    int cnt = 0;
                    boolean found = false;
                    while ((cnt < length) && !found) {
                        Guilog.out_println("SelectPanelDirector:SWT. !!!! Selection: handleEvent path in tree="
                                + treeItemData.getPathInTree());
                        TreeData td = (TreeData) tabItems[cnt].getData();
                        if (treeItemData.getPathInTree().equalsIgnoreCase(td.getPathInTree())) {
                            xml_folder.setSelection(tabItems[cnt]);
                            found = true;
                        } else {
                            cnt++;
                        }
                    }
                }                    
            }            
        });

        // This is the reverse direction: selecting an XMLData tab selects its tree item.
        // Tree.setSelection sends no SWT.Selection event, so selection_2 and the context menu keep
        // the earlier item.
        xml_folder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                Guilog.out_println("SelectPanelDirector:xml_folder.addSelectionListener: in xml_folder selection listener");
                CTabItem item = (CTabItem) event.item;
                Object itemData = item.getData();
                if (itemData instanceof XMLData) {
                    TreeData itemDataCast = (TreeData) itemData;
                    Guilog.out_println("SelectPanelDirector:xml_folder.addSelectionListener: itemDataCast " + itemDataCast.getPathInTree());
                    // The whole tree is searched from its root items, and the first match is
                    // selected.
                    TreeItem match = findItem(tree.getItems(), itemDataCast.getPathInTree());
                    if (match != null) {
                        tree.setSelection(match);
                    }
                }
            }
        });
    }

    /**
     * Depth-first pre-order search: each item is tested before its children, and earlier siblings
     * before later ones. It returns the first case-insensitive match, or null. With R holding X,
     * which holds Y, and R also holding Z, a search for Y visits R, X and Y and then stops.
     */
    private TreeItem findItem(TreeItem[] items, String path) {
        for (TreeItem treeItem : items) {
            TreeData td = (TreeData) treeItem.getData();
            if (path.equalsIgnoreCase(td.getPathInTree())) {
                return treeItem;
            }
            TreeItem found = findItem(treeItem.getItems(), path);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Used by the dialog's refresh enable and disable jobs to switch the menu's refresh state.
     */
    public SelectContextMenu getContextMenu() {
        return contextMenu;
    }
}
