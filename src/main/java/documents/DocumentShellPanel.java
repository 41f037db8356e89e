/*
 * Holds a single-tab folder whose tab contains the document tree that NodeFactory builds, with
 * "Files" and "Date Modified" columns. The tab label and tooltip come from i_selectTitle. The tree
 * root is parentDir with its last element removed. When the tree's composite is disposed, the data
 * tree is deleted through NodeFactory. The getters hand the SWT tree and the data tree to the
 * dialog's BuildTreeJob and to the panel director.
 */
package documents;

import customLayout.TreeCompLayout;

import java.io.File;

import mainShell.NodeFactory;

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

public class DocumentShellPanel extends Composite {
	private final Tree _tree;
	private CTabFolder _folder;
	private CTabItem _tabItem;
	private miraTro.Tree<TreeData> _dataTree;


	public DocumentShellPanel (Composite parent, int style, String i_selectTitle, String parentDir) {
	super(parent, style);

	Guilog.out_println("DocumentShellPanel: constructor entered");
	setLayout(new FillLayout());

    _folder = new CTabFolder(this, (SWT.BORDER| SWT.SINGLE) );
    _folder.setBorderVisible(true);
    _folder.setMaximizeVisible(false);
    _folder.setMinimizeVisible(false);
    _folder.setUnselectedCloseVisible (true);
    _folder.setTabHeight(20);

    _tabItem = new CTabItem(_folder, SWT.NONE);

    String new_dirNode = Install.inputfileName(i_selectTitle);
    String folder_id = Install.inputPathDrop(i_selectTitle);
    String folder_id2 = Install.inputfileName(folder_id);

    // The label is " . .", then folder_id2, then new_dirNode, joined by the platform separator: "
    // . ./b/c" on Unix when those values are b and c.
    folder_id2 = " . ." +File.separator
    +folder_id2 +File.separator
    +new_dirNode;

    _tabItem.setText("Folder: " +folder_id2);
    // The tooltip shows the full title, since the label shows only its last parts.
    _tabItem.setToolTipText(i_selectTitle);

    
    _folder.setSelection(_tabItem);

		{
			_folder.setSelectionBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			_folder.setSelectionForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}
    
		Composite treeComp;
			treeComp = new Composite( _folder, SWT.NONE);
    
			TreePath rootPath;
			rootPath = new TreePath(parentDir, File.separator);
			// Dropping the last element makes the root the directory's parent; the directory
			// itself is added later as a node by the dialog's BuildTreeJob.
			rootPath.removeLast();

			// add the tree itself
			_dataTree = NodeFactory.createNewTree(treeComp, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL|SWT.MULTI, rootPath.toString(), "DocumentTree");
			// The SWT tree is the one attached to the data tree's root, so both getters describe
			// the same tree.
			_tree = _dataTree.getRootData().getTree();
			_tree.setHeaderVisible(true);
			_tree.setLinesVisible(true);

			TreeColumn column1 = new TreeColumn(_tree, SWT.LEFT);
			column1.setWidth(265);
			column1.setText("Files");
			column1.setMoveable(true);
    
			TreeColumn column2 = new TreeColumn(_tree, SWT.LEFT);
			column2.setWidth(145);
			column2.setText("Date Modified");
			column2.setMoveable(true);

		_tabItem.setControl(treeComp);

    _folder.setSelection(_tabItem);

    treeComp.setLayout(new TreeCompLayout(_tree, 4, 1, 6));

	// Deleting the data tree when its composite goes away keeps NodeFactory from holding nodes for
	// widgets that no longer exist.
	treeComp.addDisposeListener(new DisposeListener() {
		public void widgetDisposed(DisposeEvent event) {
			Guilog.out_println("SelectShellPanel::widgetDisposed(this):: ENTER");
			NodeFactory.deleteTree(_dataTree);
			Guilog.out_println("SelectShellPanel::widgetDisposed(this):: EXIT");
			}
	});

    layout(true);

    Guilog.out_println("DocumentShellPanel: constructor exit");

	}

	public Tree getTree() { return _tree; }

	public miraTro.Tree<TreeData> getDataTree() {	return _dataTree; }


	
}
