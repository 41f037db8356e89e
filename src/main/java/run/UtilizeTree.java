package run;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Fills a file tree on demand. Each item's data is the path of its file, and its text the file
 * name. A directory whose children are not read yet holds one dummy child without data, so it
 * shows as expandable. Must run on the UI thread.
 */
public class UtilizeTree {

	public UtilizeTree(Shell shell, Tree tree) {
	}

	/**
	 * Reads the directory of the item into child items, once. Items without data, and plain
	 * files, get no children. The item is then expanded or collapsed as asked.
	 */
	public void expandTree(TreeItem item, boolean expand) {
		if (item == null || item.isDisposed() || item.getData() == null) return;
		File dir = new File(item.getData().toString());
		TreeItem[] children = item.getItems();
		// Children that carry data were read before and are kept.
		if (children.length > 0 && children[0].getData() != null) {
			item.setExpanded(expand);
			return;
		}
		for (TreeItem elem : children) elem.dispose();
		File[] files = dir.listFiles();
		if (files != null) {
			// Directories first, then files, each sorted by name ignoring case.
			Arrays.sort(files, (f1, f2) -> {
				if (f1.isDirectory() != f2.isDirectory()) return f1.isDirectory() ? -1 : 1;
				return f1.getName().compareToIgnoreCase(f2.getName());
			});
			for (File file : files) {
				TreeItem child = new TreeItem(item, SWT.NONE);
				child.setText(file.getName());
				child.setData(file.toString());
				if (file.isDirectory()) new TreeItem(child, SWT.NONE);
			}
		}
		item.setExpanded(expand);
	}

}
