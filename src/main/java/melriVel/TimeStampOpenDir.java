package melriVel;

import dialogues.OpenDialog;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;

import snippets.ToolTipHandler;

import treeData.InertTreeData;
import treeData.TimeStampData;
import treeData.TreeData;

/**
 * Builds one directory node in the tree with a child node per time-stamp record, and later
 * refreshes the dates those children show.
 */
public class TimeStampOpenDir {
	private File              path;
	private Tree              tree;
	private Shell             shell;

	private boolean           remoteFlag;
	private String            remoteLibrary;            // WORK PDS library
	private String            root_image;
	private OpenDialog        openDialog;
	private boolean           fromStartup = false;

	private String            child_image;
	private Color             nodeColor   = null;

	private TreeItem          root;

	/*
	 * Constructor
	 */
	public TimeStampOpenDir(Shell s, File p, Tree t, OpenDialog i_openDialog) {
		shell = s;
		path = p;
		tree = t;
		openDialog = i_openDialog;
		remoteFlag = openDialog.getRemoteFlag();
		remoteLibrary = openDialog.getWORKpdsLibrary();
		nodeColor = tree.getForeground();
	}

	/*
	 * initializeTree() Given an ArrayList of stamped file records add them as
	 * nodes under a new directory node of this tree.
	 */
	public void initializeTree(ArrayList<String> i_timeStampItems) {
		initializeTree(i_timeStampItems, null);
	}

	/*
	 * initializeTree() Given an ArrayList of stamped file records add them as
	 * nodes under a new directory node of this tree, optionally coloring the
	 * directory node.
	 */
	private void initializeTree(ArrayList<String>  i_timeStampItems,
	                            Color              foregroundColor) {
		// Only directories get a node; paths ending in "archive" or in the meta folder name are
		// skipped, so no node, tooltip or selection change happens.
		if (!path.isDirectory()) {
			return;
		}

		if ((path.toString()).endsWith("archive")) {
			return;
		}
		if ((path.toString()).endsWith(Install.metafolder)) return;

		Guilog.out_println("TimestampOpenDir:initializeTree: path is a working directory " + path);

		// Build the root/
		// Working directory.
		int loc = findDirInsertLoc(tree, path.toString());
		// Inserting at the computed index keeps a sorted tree in order; an unsorted or empty tree
		// gets the node at index 0.
		TreeItem root = new TreeItem(tree, SWT.NONE, loc);

		// The local root shadows the field, so the field is set only through setDirNode.
		setDirNode(root);
		// Set up a tooltip handler for the tree
		ToolTipHandler tpHandler = new ToolTipHandler(shell, tree, root);
		tpHandler.toolTipOpen();

		if (foregroundColor != null) root.setForeground(foregroundColor);

		// Set up the data record associated with the directory node.
		TreeData td = new InertTreeData(path);
		td.setMainShell(shell);
		td.setTree(tree);
		td.setTreeItem(root);

		String pathInTree = td.getFullPath();
		td.setPathInTree(td.getFullPath());
		td.setItemShell(null);

		root.setText(Install.inputfileName(pathInTree));

		// Record the directory's modification time.
		td.setTimeStamp(path.lastModified());

		root.setData(td);

		root_image = Install.imagesDir.getPath() + File.separator + "tree_root_icon.jpg";
		child_image = Install.imagesDir.getPath() + File.separator + "tree_child_icon.jpg";

		setItemImage(root, root_image);
		Guilog.out_println("TimestampOpenDir:initializeTree: " + i_timeStampItems.size());

		// The record index is the insert position, so children keep the list's order; an empty
		// list leaves a directory node with no children.
		for (int j2 = 0; j2 < i_timeStampItems.size(); j2++) {
			Guilog.out_println("TimestampOpenDir:initializeTree: file node=" + i_timeStampItems.get(j2));
			buildNode(root, i_timeStampItems.get(j2), j2);
		}

		// Redraw stays off after a startup load, so that caller must turn it back on.
		tree.setRedraw(!fromStartup);
		// Directory nodes start collapsed during the initial load.
		root.setExpanded(!(Install.initialLoad));
		tree.setSelection(root);
		tree.setTopItem(root);
		Guilog.out_println("TimestampOpenDir:initializeTree: method exit");
	}

	/**
	 * A record is space-separated words: word 0 is the path with one extra character on each end,
	 * and words 2 and 4 become columns 1 and 2. A record with fewer than five words, or a word 0
	 * shorter than two characters, throws.
	 */
	public TreeItem buildNode(TreeItem root, String stampRecord, int location) {
		TreeItem  stampItem = new TreeItem(root, SWT.NONE, location);

		ArrayList<String> arraym = ParseEztString.parseWords(stampRecord, ' ');
		String fullPath = arraym.get(0);
		fullPath = fullPath.substring(1, fullPath.length() - 1);
		TimeStampData stampData = new TimeStampData(fullPath);
		stampData.setMainShell(shell);
		stampData.setTree(tree);
		stampData.setTreeItem(stampItem);
		stampData.setRemoteFlag(true);
		stampData.setRemoteLibrary(remoteLibrary);
		stampData.setItemShell(null);

		// Shorten the path shown in the tree to its last two or three parts.
		String tepmPath = fullPath.replace(File.separator, " ");
		ArrayList<String> nlist = ParseEztString.parseWords(tepmPath, ' ');
		if (nlist.size() >= 3) {
			if (nlist.get(nlist.size() - 3).equals(Install.remoteName))
				tepmPath = nlist.get(nlist.size() - 3) + File.separator + nlist.get(nlist.size() - 2) + File.separator + nlist.get(nlist.size() - 1);
			else
				tepmPath = nlist.get(nlist.size() - 2) + File.separator + nlist.get(nlist.size() - 1);
		}
		stampData.setPathInTree(tepmPath);
		stampItem.setData(stampData);

		Guilog.out_println("TimestampOpenDir:buildNode:" + arraym.get(0) + " " + arraym.get(2) + " " + arraym.get(4));
		stampItem.setText(new String[] { Install.inputfileName(fullPath), arraym.get(2), arraym.get(4) });

		setItemImage(stampItem, child_image);
		// Differing column values mark the node in colour, the same flag that refreshTimeStampTree
		// sets.
		if (!arraym.get(2).equals(arraym.get(4))) {
			stampItem.setForeground(0, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
			stampItem.setForeground(1, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
			stampItem.setForeground(2, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
		}
		return stampItem;
	}

	/*
	 * findNode() Find the item.
	 */
	public int findNode(TreeItem root, String i_file) {
		// Now handles full file path names

		int item_count = root.getItemCount();
		// Returns the first child whose full path matches ignoring case, or -1; every child's data
		// must be a TreeData.
		for (int i = 0; i < item_count; i++) {
			// Get the current item.
			TreeItem treeItem = root.getItem(i);

			// Get the full path.
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();

			if (fullPath.equalsIgnoreCase(i_file)) {
				// Value found in tree.
				return i;
			}
		}
		return -1;
	}

	/*
	 * findTreeItem() Find the item.
	 */
	public int findTreeItem(Tree tree, String i_dir) {
		// Only the top level of the tree is checked.

		int item_count = tree.getItemCount();
		// Same match as findNode, but over the tree's top-level items.
		for (int i = 0; i < item_count; i++) {
			// Get the current item.
			TreeItem treeItem = tree.getItem(i);

			// Get the full path.
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = itemData.getFullPath();

			if (fullPath.equalsIgnoreCase(i_dir)) {
				// Value found in tree.
				return i;
			}
		}
		return -1;
	}

	/*
	 * findDirInsertLoc() Find the index at which to insert a directory node.
	 */
	public int findDirInsertLoc(Tree tree, String i_dir) {
		int item_count = tree.getItemCount();
		if (item_count == 0) {
			// No items.
			return 0;
		}

		// Only SWT.UP and SWT.DOWN place by name; any other direction inserts at the top.
		int direction = tree.getSortDirection();
		// Not sorted in any special order.
		if ((direction != SWT.UP) && (direction != SWT.DOWN)) { return 0; }

		// Convert to upper case for compare.
		i_dir = i_dir.toUpperCase();

		int i = 0;
		for (i = 0; i < item_count; i++) {
			TreeItem treeItem = tree.getItem(i);
			TreeData itemData = (TreeData) treeItem.getData();
			String fullPath = ((itemData.getFullPath()).toUpperCase());

			// Under DOWN the node goes before the first item not less than it, so equal names go
			// first; under UP it goes before the first item less than it. With items A and C under
			// DOWN, B goes to index 1.
			int cc = i_dir.compareTo(fullPath);
			if (direction == SWT.DOWN) {
				if (cc < 1) {
					// Place before this item.
					return i;
				}
			}
			if (direction == SWT.UP) {
				if (cc > 0) {
					// Place before this item.
					return i;
				}
			}
		}
		// No stop found means i equals the item count, so the node is appended.
		return i;
	}

	/*
	 * refreshTimeStampTree() Refresh the timestamp view. If a file's local date
	 * differs from the one shown then update and flag it. This does not refresh
	 * the directory views.
	 */
	public void refreshTimeStampTree(Tree tree) {
		// Walks only the two levels that initializeTree builds, and compares only column 1.
		int dir_count = tree.getItemCount();
		if (dir_count == 0) { return; }

		TimeStampDateFormat stampDate = new TimeStampDateFormat();

		for (int j1 = 0; j1 < dir_count; j1++) {
			TreeItem dirNodeItem = tree.getItem(j1);

			int item_count = dirNodeItem.getItemCount();
			for (int j2 = 0; j2 < item_count; j2++) {
				// Get the current item.
				TreeItem stampItem = dirNodeItem.getItem(j2);
				TreeData stampData = (TreeData) stampItem.getData();

				// Get the File name.
				String fullPath = stampData.getFullPath();
				fullPath = fullPath.toUpperCase();
				File lclNodeFile = new File(stampData.getFullPath());

				// Missing files keep their text and colour.
				if (!lclNodeFile.exists()) {
					// File doesn't exist.
				} else {
					String g_localDate = stampDate.formatLocalDate(lclNodeFile);
					if (!(stampItem.getText(1)).equals(g_localDate)) {
						// Replace the time stamp.
						stampItem.setText(1, g_localDate);

						// Flag the changed file.
						stampItem.setForeground(0, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE));
						// Flag colours are never reset here, so a node stays marked once changed.
						stampItem.setForeground(1, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
						stampItem.setForeground(2, Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA));
					}
				}

			}

		}
		return;
	}

	private void setItemImage(TreeItem item, String imagePath) {
		final Image image = new Image(shell.getDisplay(), imagePath);
		item.setImage(image);
		item.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				image.dispose();
			}
		});
	}

	public void setDirNode(TreeItem i_root) {
		root = i_root;
	}

	public TreeItem getDirNode() { return root; }

	public boolean isFromStartup() { return fromStartup; }

	public void setFromStartup(boolean fromStartup) {
		this.fromStartup = fromStartup;
	}

}
