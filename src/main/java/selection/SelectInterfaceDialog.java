/*
 * Opens, from a non-GUI thread, a dialog that lists one directory in a selection tree beside a
 * tabbed viewer panel. open builds two jobs and hands both to the superclass. OpenJob checks the
 * path and creates the shell, menu, panels and SelectPanelDirector. BuildTreeJob then fills the
 * tree, using the selectPanel and dialog shell that OpenJob set, so the shell job has to run
 * first. The tree is staged in a folder under Install.tempDirSelectIface, which the shell's
 * dispose listener deletes.
 */
package selection;

import dialogues.ConnectDialogFTP;
import dialogues.DialogForThread;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import treeData.TreeData;

/**
 * Dialog that shows a directory as a selection tree next to a viewer panel.
 */
public class SelectInterfaceDialog extends DialogForThread {
    private String message;
    private String aux_message;
    private ConnectDialogFTP ftpDialog;
    /**
     * Created by OpenJob and read later by BuildTreeJob and the refresh jobs; it is null until
     * OpenJob has run.
     */
    private SelectShellPanel selectPanel;
    /**
     * Created by OpenJob after both panels exist; the refresh jobs reach the context menu through
     * it.
     */
    private SelectPanelDirector selectDirector;
    private TreeData _selectedData;
    /**
     * Staging folder set by BuildTreeJob and deleted recursively when the shell is disposed; it
     * stays null if the tree job never reached that point.
     */
    private String _tempDirPath;
    /**
     * Filter list from the last open call, used by the tree refresh and returned by getFilter;
     * null before open.
     */
    private ArrayList<String> filter_array = null;
    private Shell dShell = null;
    @SuppressWarnings("unused")
	private int treeItems = 0;

    /**
     * Parent and style go to the superclass; OpenJob later uses getParent and getStyle to build
     * the dialog shell.
     */
    public SelectInterfaceDialog(final Shell i_parent, int i_style, ConnectDialogFTP i_ftpDialog) {
        super(i_parent, i_style);
        ftpDialog = i_ftpDialog;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Opens the selection dialog for the given directory. The shell is built by one job
     * and the selection tree is filled by another; both are handed to the superclass.
     * Must not be called from the GUI thread.
     */
    public void open(String i_path, ArrayList<String> i_filter_array) {
        final String prefixStr = "SelectInterfaceDialog::open:: ";

        Guilog.out_println("SelectInterfaceDialog::open:: ENTER");

        // Display.getCurrent is null off an SWT UI thread, so a non-null value means the caller is
        // on a GUI thread; the exception is logged with its stack trace and thrown, and nothing is
        // built.
        if (Display.getCurrent() != null) {
            String msg = "SelectInterfaceDialog::open::  was called in the GUI thread; this is a BUG!";
            Guilog.err_println(StackTrace.toString(new Exception(msg)));
            throw new RuntimeException(msg);
        }

        filter_array = i_filter_array;
        // Job that fills the selection tree with the contents of the requested directory

        class BuildTreeJob implements Runnable {
            public void run() {
                // The staging folder is named after the last element of the resolved path and
                // placed directly under the select-interface temp folder, which is created first.
                String original_directory = Install.removePercentHome(i_path);
                TreePath originalPath = new TreePath(original_directory, File.separator);
                _tempDirPath = Install.tempDirSelectIface.getPath() + File.separator + originalPath.getLast();
                NodeFactory.createDirOnDevice(Install.tempDirSelectIface.getPath());

                // Both come from selectPanel, so this job needs OpenJob to have created the panel
                // first.
                final Tree swtTree = selectPanel.getTree();
                final miraTro.Tree<treeData.TreeData> dataTree = selectPanel.getDataTree();

                TreeData tempData = null;
                try {
                    // Adds the directory as a top-level node backed by the staging folder;
                    // reaching the node limit is logged and ends the job with an unfilled tree.
                    tempData = NodeFactory.addOneNodeToTree(swtTree, dataTree, null, original_directory,
                            _tempDirPath, Install.tempDirSelectIface.getPath());
                } catch (NodeLimitException ex) {
                    Guilog.out_println("SelectInterfaceDialog::open:: " + "NodeLimitException: " + ex.getMessage());
                    return;
                }

                final TreeData treeDataX = tempData;

                if (treeDataX != null) {
                    // Loads the directory's entries into the data tree with directories ignored,
                    // sorted at startup, and only entries matching filter_array, on the shell that
                    // OpenJob registered.
                    @SuppressWarnings("unused")
                    RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_48");
                    refreshObj.setIgnoreDirs(true);
                    refreshObj.setSortAtStartup(true);
                    refreshObj.setTempDirBasePath(Install.tempDirSelectIface.getPath());
                    refreshObj.openWithFilter(getDialogShell(), filter_array);

                    // When no entries remain after filtering, the problem is reported and
                    // cancelSelected is called; the expand and select steps below still run.
                    treeItems = NodeFactory.getChildList(treeDataX).size();
                    if (treeItems == 0) {
                		TroubleWidget.open("SelectInterfaceDialog::open::  Selection list is empty.");
                		cancelSelected();
                	}

                    // Expansion runs under NodeFactory's lock, and the selection goes through
                    // syncExec because SWT widgets may only be touched on the UI thread. The shell
                    // may have closed, or the node may have been removed, while this job ran,
                    // hence the two checks.
                    synchronized (NodeFactory.getLockObj()) {
                        NodeFactory.setExpanded(treeDataX, true);
                        MainGui.display.syncExec(new Runnable() { public void run() {
                            if (!swtTree.isDisposed() && !treeDataX.isDeleted())
                                swtTree.setSelection(treeDataX.getTreeItem());
                        } } );
                    }

                    dataTree.setIsSorted(true);
                } else
                    Guilog.out_println("SelectInterfaceDialog::open:: calling NodeFactory.addOneNodeToTree() returned null.");
            }
        }

        BuildTreeJob buildTreeJob = new BuildTreeJob();

        // Builds the dialog shell, its menu and its panels.

        class OpenJob implements Runnable {
            public void run() {
                // When the parent is already disposed, no dialog shell is created and
                // setDialogShell is never called.
                if (getParent().isDisposed()) {
                    Guilog.out_println("SelectInterfaceDialog::open:: getParent.isDisposed() == true; EXIT");
                    return;
                }

                // The path must name an existing directory; each failed check shows a message on
                // the parent and returns before any shell is made.
                File selFile = new File(Install.removePercentHome(i_path));
                Guilog.out_println("SelectInterfaceDialog::open:: selFile=" + selFile);
                String original_directory = selFile.toString();
                if (selFile == null) {
                    TroubleWidget.open(getParent(), "SelectInterfaceDialog: provided file is null");
                    return;
                }
                if (!selFile.exists()) {
                    TroubleWidget.open(getParent(),
                            "SelectInterfaceDialog: provided directory does not exist: " + selFile.toString());
                    return;
                }
                if (!selFile.isDirectory()) {
                    TroubleWidget.open(getParent(),
                            "SelectInterfaceDialog: provided request is not for a directory: " + selFile.toString());
                    return;
                }

                Install.inputfileName(original_directory);
                File fob = new File(original_directory);
                Display display = MainGui.display;
                // The shell is registered with setDialogShell before SelectPanelDirector is built,
                // because the director's constructor reads getDialogShell.
                final Shell shell = new Shell(getParent(), getStyle());
                setDialogShell(shell);
                dShell = shell;
                FillLayout fill = new FillLayout(SWT.HORIZONTAL);
                fill.marginWidth = 4;
                fill.marginHeight = 6;
                shell.setLayout(fill);
                ImageResource imageRes = new ImageResource(display,
                        Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
                // There are two dispose listeners: one releases the icon image, and the other
                // removes the staging folder however the shell gets closed.
                shell.addDisposeListener(new ImageDisposeListener(imageRes));
                shell.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent event) {
                        if (_tempDirPath != null) {
                            File tempDir = new File(_tempDirPath);
                            FileService.recursiveDeleteDirs(tempDir);
                        }
                    }
                });
                shell.setImage(imageRes.getResource());
                shell.setText("IBM Migration Utility Explorer Version 3.1(64bit) Selection Interface Screen");

                // Menu Items

                final Menu menuBar = new Menu(shell, SWT.BAR);
                final MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
                fileItem.setText("&File");
                final Menu fileMenu = new Menu(shell, SWT.DROP_DOWN);
                fileItem.setMenu(fileMenu);
                final MenuItem _exit = new MenuItem(fileMenu, SWT.PUSH);
                _exit.setText("Exit\tCtrl+Q");
                _exit.setAccelerator(SWT.CTRL + 'Q');
                _exit.setEnabled(true);
                // Exit and Ctrl+Q call cancelSelected before disposing the shell, which fires the
                // dispose listeners above.
                _exit.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent event) {
                        cancelSelected();
                        shell.dispose();
                    }
                });
                shell.setMenuBar(menuBar);

                final SelectBody selectShellBody = new SelectBody(shell, SWT.NONE);

                // The directory is passed both as the tab title and as parentDir; the panel roots
                // its data tree one level above it.
                selectPanel = new SelectShellPanel(selectShellBody, SWT.NONE, original_directory, original_directory);
                final SelectViewerPanel selectFVPanel = new SelectViewerPanel(selectShellBody, SWT.NONE);
                // Place the two panels in the body

                selectShellBody.composeBody(selectPanel, selectFVPanel);

                // Set up the tree and tab listeners

                selectDirector = new SelectPanelDirector(SelectInterfaceDialog.this, selectPanel, selectFVPanel);

                // The TreeControl is the data tree's attached data; the two jobs below are
                // registered on it, and each looks it up again when it runs.
                final TreeControl treeCtrl = ((TreeControl) selectPanel.getDataTree().getData());

                // Sets the disable flag, switches the context menu to its disabled state and tells
                // the user, on the tree control's shell, how to turn refresh back on.
                class TreeRefreshDisable implements Runnable {
                    public void run() {
                        TreeControl treeCtrl = ((TreeControl) selectPanel.getDataTree().getData());
                        treeCtrl.setDisableRefresh(true);
                        selectDirector.getContextMenu().setRefreshDisabled();
                        String msg = "Refresh has been disabled for the " +
                                     selectPanel.getDataTree().getRootData().getFullPath() + "Tree" +
                                     "." + System.lineSeparator() + System.lineSeparator() +
                                     "To enable it again, right click on the tree -> Refresh Tree.";
                        TroubleWidget.open(treeCtrl.getSwtShell(), msg);
                    }
                }
                treeCtrl.setRefreshDisableJob(new TreeRefreshDisable());

                // Clears the flag and updates the context menu only if refresh had been disabled,
                // so enabling an already enabled tree leaves the menu alone.
                class TreeRefreshEnable implements Runnable {
                    public void run() {
                        TreeControl treeCtrl = ((TreeControl) selectPanel.getDataTree().getData());
                        boolean oldFlag = treeCtrl.getDisableRefresh( );
                        treeCtrl.setDisableRefresh(false);

                        if (oldFlag)
                            selectDirector.getContextMenu().setRefreshEnabled();
                    }
                }
                treeCtrl.setRefreshEnableJob(new TreeRefreshEnable());

                // No handler changes event.doit, so closing a viewer tab follows the folder's
                // default behavior.
                selectFVPanel.getFolder().addCTabFolder2Listener(new CTabFolder2Listener() {
                    public void close(CTabFolderEvent event) { }
                    public void maximize(CTabFolderEvent event) { }
                    public void minimize(CTabFolderEvent event) { }
                    public void restore(CTabFolderEvent event) { }
                    public void showList(CTabFolderEvent event) { }
                });
                shell.pack(true);
            }
        }
        OpenJob openJob = new OpenJob();
        // openJob is passed first because BuildTreeJob relies on the panel and shell it creates.
        super.open(openJob, buildTreeJob);

        Guilog.out_println("SelectInterfaceDialog::open:: EXIT");
    }

    /**
     * Called when the filtered list is empty, and from File > Exit just before the shell is
     * disposed.
     */
    @Override
    public void cancelSelected() {
    }

    public ArrayList<String> getFilter() {
        return filter_array;
    }
}
