package swtUtil;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// The TreeDataMapper creates SWT tree items and copies user data into them.
// Subclasses do the custom writing of data.
public abstract class TreeDataMapper<T> {
    public abstract String mapToNodeName(T data);
    public abstract String[] mapToColumns(T data);
    public void map(TreeItem item, T data) {
	// The data object itself becomes the item's data.
	item.setText(mapToColumns(data));
	item.setData(data);
    }
    /**
     * Defaults ignore the data arguments and append the new item after existing siblings.
     */
    public TreeItem createItem(TreeItem parentItem_, T parentData, 
				T data, int style_)
    {
	return new TreeItem(parentItem_, style_);
    }
    public TreeItem createItem(Tree parentTree_, T data, int style_){
        return new TreeItem(parentTree_, style_);
    }
}
