/*
 * Builds the tree side of the selection dialog: a single-tab folder whose tab holds a NodeFactory
 * directory tree with Files and Date Modified columns. The SWT tree and its data tree are exposed
 * to the dialog and to SelectPanelDirector. The data tree is deleted when the tree's composite is
 * disposed.
 */
package selection;

import customLayout.TreeCompLayout;

import java.io.File;

import mainShell.NodeFactory;
import mainShell.TreeControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import miraTro.Guilog;
import miraTro.TreePath;

import run.Install;

import treeData.TreeData;

/**
 * This class is the panel within the main part of the Select File dialog that has the file tree and its tab
 */
public class SelectShellPanel extends Composite {
    private final Tree tree;
    private miraTro.Tree<TreeData> _dataTree;
    private CTabFolder folder;
    private CTabItem tabItem;

    public SelectShellPanel(Composite parent, int style, String i_selectTitle, String parentDir) {
        // Create this composite within the parent
        super(parent, style);
        Guilog.out_println("SelectShellPanel: constructor entered");
        setLayout(new FillLayout());
        folder = new CTabFolder(this, SWT.SINGLE | SWT.BORDER);
        folder.setBorderVisible(true);
        folder.setMaximizeVisible(false);
        folder.setMinimizeVisible(false);
        folder.setUnselectedCloseVisible(true);
        folder.setTabHeight(20);
        tabItem = new CTabItem(folder, SWT.NONE);
        // The tab text is "Folder: " followed by " . .", a separator, the Install.inputfileName of
        // the title's Install.inputPathDrop value, another separator, and the
        // Install.inputfileName of the title; the tooltip shows the whole title.
        String new_dirNode = Install.inputfileName(i_selectTitle);
        String folder_id = Install.inputPathDrop(i_selectTitle);
        String folder_id2 = Install.inputfileName(folder_id);
        folder_id2 = " . ." + File.separator + folder_id2 + File.separator + new_dirNode;
        tabItem.setText("Folder: " + folder_id2);
        tabItem.setToolTipText(i_selectTitle);
        folder.setSelection(tabItem);
        folder.setSelectionBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        folder.setSelectionForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));

        Composite treeComp = new Composite(folder, SWT.NONE);
        // The data tree is rooted at parentDir with its last element removed, one level above the
        // listed directory, and is marked single-dir; SWT.MULTI lets several items be selected at
        // once.
        TreePath rootPath = new TreePath(parentDir, File.separator);
        rootPath.removeLast();
        _dataTree = NodeFactory.createNewTree(treeComp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI,
                rootPath.toString(), "SelectionTree");
        TreeControl treeControl = (TreeControl) _dataTree.getData();
        treeControl.setSingleDir(true);
        // The SWT tree is taken from the data tree's root node rather than created here.
        tree = _dataTree.getRootData().getTree();
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        TreeColumn column1 = new TreeColumn(tree, SWT.LEFT);
        column1.setWidth(265);
        column1.setText("Files");
        column1.setMoveable(true);
        TreeColumn column2 = new TreeColumn(tree, SWT.LEFT);
        column2.setWidth(175);
        column2.setText("Date Modified");
        column2.setMoveable(true);
        tabItem.setControl(treeComp);
        folder.setSelection(tabItem);
        treeComp.setLayout(new TreeCompLayout(tree, 4, 1, 6));
        
        // Disposing the tree composite, which happens when the dialog shell closes, removes the
        // data tree through NodeFactory.
        treeComp.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println("SelectShellPanel::widgetDisposed(this):: ENTER");
				NodeFactory.deleteTree(_dataTree);
				Guilog.out_println("SelectShellPanel::widgetDisposed(this):: EXIT");
			}
		});
        
        layout(true);
        Guilog.out_println("SelectShellPanel: constructor exit");
    }

    public Tree getTree() {
        return tree;
    }

    public miraTro.Tree<TreeData> getDataTree() {
        return _dataTree;
    }
}
