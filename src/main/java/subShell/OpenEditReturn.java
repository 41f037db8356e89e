package subShell;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Basically a struct used for values returned to the caller for after a file
 * is already opened by the OepnEdit class.
 *
 */
public class OpenEditReturn {
/**
 * The defaults mean nothing was opened and there is no tree item, unless the callee sets them.
 */
public boolean dummyRetrieved = false;
public boolean opened = false;
public TreeItem treeItem = null;
}
