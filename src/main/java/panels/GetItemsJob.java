package panels;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// a little job to get all the items of the source tree
class GetItemsJob implements Runnable {

	/** All the top-level items of the source tree */
	TreeItem[] treeItems;

	/** shell of the source tree */
	Shell shell;

	GetItemsJob( Tree _tree ) {
		sourceTree = _tree;
	}

	private final Tree sourceTree;

	/**
	 * SWT widgets may only be read on their display thread, so run this through syncExec. Both
	 * fields stay null until it has run.
	 */
	public void run() {
		treeItems = sourceTree.getItems();
		shell = sourceTree.getShell();
	}
}
