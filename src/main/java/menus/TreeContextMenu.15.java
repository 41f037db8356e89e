package menus;
import fileManagers.RedoPasteManager;
import java.util.ArrayList;
import mainShell.NodeFactory;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import run.TroubleWidget;
import pelmeLor.LocalException;

import treeData.FolderData;
import treeData.NameCompareAsc;
import treeData.NameCompareDsc;
import treeData.SizeCompareAsc;
import treeData.SizeCompareDsc;
import treeData.TimeCompareAsc;
import treeData.TimeCompareDsc;
import treeData.TreeData;
import treeData.TypeCompareAsc;
import treeData.TypeCompareDsc;
import treeData.XMLData;

/**
 * Static handlers for the tree context menu: redo paste, plus sorting a folder by name, date, size
 * or type in both directions. Each handler reads tree state under NodeFactory.getLockObj() and
 * checks isDeleted() first.
 */
public class TreeContextMenu extends ContextMenuIface {
	private MenuItem redoPasteFile;

	/**
	 * Pastes again into the selected folder, refreshes the tree, then expands the folder and
	 * selects the pasted entries. It returns without a message when the data has been deleted.
	 */
	public static void redoPasteFile(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenuredoPasteFile:: ";
		Guilog.out_println("TreeContextMenuredoPasteFile:: ENTER");
		// XMLData is rejected with a message before the lock is taken. Nothing in the tree is
		// changed.
		if (selectedData instanceof XMLData) {
			TroubleWidget.open("A directory must be selected to perform a Redo Paste operation");
			return;
		}
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		// Checking for deletion and reading the node, trees and path all happen inside one lock.
		// This keeps them consistent with each other, and a deleted node is never used.
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenuredoPasteFile:: selectedData.isDeleted(); EXIT");
				return;
			}
			// If no shell is passed, the main shell of the selected data is used. The parameter is
			// reassigned, so pShell below holds the final value.
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			selectedNode = selectedData.getTreeNode();
			swtTree = selectedData.getTree();
			dataTree = selectedData.getDataTree();
			fullPath = selectedData.getFullPath();
		}
		final Shell pShell = parentShell;

		Guilog.out_println("TreeContextMenu: in tree default listener: clicked on redo pastepath=" + fullPath);
		RedoPasteManager redoPaste = new RedoPasteManager();
		ArrayList<String> pastedList = null;
		// The paste and the refresh run outside the lock, using the references read above. Other
		// threads holding the lock may change the tree meanwhile.
		pastedList = redoPaste.redoPasteMultiFile(pShell, selectedData, fullPath);
		// The refresh comes before expanding and selecting, so the selection works on the
		// refreshed tree.
		refreshTreeAndSelectItem(pShell, dataTree, selectedNode, null, contextMenu, false);
		// The lock is taken again only for expanding and selecting. If nothing was pasted, the
		// folder's expansion and selection stay as they were.
		synchronized (NodeFactory.getLockObj()) {
			if (!pastedList.isEmpty()) {
				// The folder is expanded first so the pasted entries selected on the next line are
				// visible.
				NodeFactory.setExpanded(selectedData, true);
				selectTreeItemList(swtTree, selectedData, pastedList);
			}
		}
		Guilog.out_println("TreeContextMenuredoPasteFile:: EXIT");
	}

	/**
	 * Sorts the children of the selected folder by name, A before Z. All work runs under the
	 * NodeFactory lock. A deleted selection or XMLData throws LocalException, and other data is
	 * skipped.
	 */
	public static void sortNameAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortNameAscending:: ";
		Guilog.out_println("TreeContextMenu::sortNameAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT");
				// A deleted selection throws here, while redoPasteFile returns quietly in the same
				// case. The monitor is released as the exception leaves the synchronized block.
				throw new LocalException("TreeContextMenu::sortNameAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				// Expanded states of every node in the list are saved before any node is sorted.
				// They are restored after each node's children are sorted, so a child's expansion
				// survives the reordering.
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				Guilog.out_println("TreeContextMenu::sortNameAscending:: fullPath==" + fullPath);
				final Shell pShell = parentShell;

				// This check runs after expanded states were saved, but before any child order or
				// sort flag is changed. Throwing here leaves the sort state as it was.
				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					Guilog.err_println(("TreeContextMenu::sortNameAscending:: " + msg));
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					// This loop runs once for each entry of getBackPtrList(), not just the
					// selected node, so every node holding this data gets the same order and
					// flags. Each entry is cast to FolderData, so the list must hold only
					// FolderData.
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new NameCompareAsc());
						FolderData fdata = (FolderData) td;
						// The flag reset comes before the key and direction are set. Moving it
						// after them would wipe out what this call just set.
						fdata.setSortFlags(false);
						fdata.setNameSequence(true);
						// The setter name is used as it stands. False means ascending.
						fdata.setDscendingOrder(false);
						// The restore targets the child nodes that were just reordered. It uses
						// the states saved in the first loop.
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				// Data that is not FolderData is ignored without an error. The tree and the flags
				// stay unchanged.
				Guilog.out_println("TreeContextMenu::sortNameAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortNameAscending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but with NameCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortNameDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortNameDescending:: ";
		Guilog.out_println("TreeContextMenu::sortNameDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortNameDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						// The descending comparator and setDscendingOrder(true) must agree, or the
						// flags stored on the folder would not match the shown order.
						NodeFactory.sortSwtTreeChildList(theNode, new NameCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setNameSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortNameDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortNameDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on time with TimeCompareAsc. The date sequence
	 * flag is set instead of the name flag.
	 */
	public static void sortDateAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortDateAscending:: ";
		Guilog.out_println("TreeContextMenu::sortDateAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortDateAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TimeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						// The date key is stored with setDateSequence, while the comparator used
						// is the time one.
						fdata.setDateSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortDateAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortDateAscending:: EXIT");
	}

	/**
	 * Same steps as sortDateAscending, but with TimeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortDateDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenu::sortDateDescending:: ";
		Guilog.out_println("TreeContextMenu::sortDateDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenu::sortDateDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TimeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setDateSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenu::sortDateDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenu::sortDateDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on size with SizeCompareAsc and the size sequence
	 * flag.
	 */
	public static void sortSizeAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortSizeAscending:: ";
		Guilog.out_println("TreeContextMenusortSizeAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortSizeAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new SizeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setSizeSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortSizeAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortSizeAscending:: EXIT");
	}

	/**
	 * Same steps as sortSizeAscending, but with SizeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortSizeDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortSizeDescending:: ";
		Guilog.out_println("TreeContextMenusortSizeDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortSizeDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;
				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new SizeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setSizeSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortSizeDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortSizeDescending:: EXIT");
	}

	/**
	 * Same steps as sortNameAscending, but keyed on type with TypeCompareAsc and the type sequence
	 * flag.
	 */
	public static void sortTypeAscending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortTypeAscending:: ";
		Guilog.out_println("TreeContextMenusortTypeAscending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortTypeAscending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;

				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TypeCompareAsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setTypeSequence(true);
						fdata.setDscendingOrder(false);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortTypeAscending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortTypeAscending:: EXIT");
	}

	/**
	 * Same steps as sortTypeAscending, but with TypeCompareDsc and the descending flag set to
	 * true.
	 */
	public static void sortTypeDescending(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu)
	throws pelmeLor.LocalException {
		String prefixStr = "TreeContextMenusortTypeDescending:: ";
		Guilog.out_println("TreeContextMenusortTypeDescending:: ENTER");
		org.eclipse.swt.widgets.Tree swtTree = null;
		Tree<TreeData> dataTree = null;
		TreeNode<TreeData> selectedNode = null;
		String fullPath = null;
		synchronized (NodeFactory.getLockObj()) {
			// very important not to hang on to reference to stale (deleted) treeData/treeNode
			if (selectedData.isDeleted()) {
				String msg = "TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT";
				Guilog.out_println("TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT");
				throw new LocalException("TreeContextMenusortTypeDescending:: selectedData.isDeleted(); EXIT");
			}
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}

			if (selectedData instanceof FolderData) {
				FolderData folderDataX = (FolderData) selectedData;
				selectedNode = selectedData.getTreeNode();
				ArrayList<TreeData> tdList = selectedData.getBackPtrList();
				for (TreeData td : tdList) {
					TreeNode<TreeData> theNode = td.getTreeNode();
					NodeFactory.saveExpandedState(theNode);
				}
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				fullPath = selectedData.getFullPath();
				final Shell pShell = parentShell;

				if (selectedData instanceof XMLData) {
					String msg = "A directory must be selected to perform a sort operation.";
					throw new LocalException("A directory must be selected to perform a sort operation.");
				} else {
					for (TreeData td : tdList) {
						TreeNode<TreeData> theNode = td.getTreeNode();
						NodeFactory.sortSwtTreeChildList(theNode, new TypeCompareDsc());
						FolderData fdata = (FolderData) td;
						fdata.setSortFlags(false);
						fdata.setTypeSequence(true);
						fdata.setDscendingOrder(true);
						NodeFactory.setToSavedExpandedState(theNode.getNodes());
					}
				}
			} else {
				Guilog.out_println("TreeContextMenusortTypeDescending:: selectedData is not instance of FolderData; EXIT");
				return;
			}
		}
		Guilog.out_println("TreeContextMenusortTypeDescending:: EXIT");
	}
}
