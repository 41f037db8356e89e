package menus;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import pelmeLor.RunnableWithResult;

/**
 * Runs after a file has been opened for edit. It colors the file's tree item, unless the item
 * has been disposed meanwhile. Must run on the display thread.
 */
public class TailJob extends RunnableWithResult {
	private TreeItem _treeItem;
	private Color _color;

	public TailJob(TreeItem treeItem, Color color) {
		_treeItem = treeItem;
		_color = color;
	}

	public void run() {
		if (_treeItem != null && !_treeItem.isDisposed() && _color != null) {
			_treeItem.setForeground(_color);
		}
	}
}
