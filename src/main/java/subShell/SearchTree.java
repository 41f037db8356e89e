package subShell;

import java.io.File;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.Util;

/**
 * <pre>
 * SearchTree: Search for a deeply branched string array (like a file path) in a Tree container without SWT Item.getData().
 * Implemented as a recursive private find() method on the TreeItem's that follow the first match in the tree.
 * <code>
 * SearchTree searchTree = new SearchTree();
 * searchTree.setExpand(true);
 * boolean found = searchTree.setPath(pathStr);
 * TreeItem result = searchTree.find(treeRoot);
 * </code>
 * </pre>
 *
 */
public class SearchTree {

	public String[] _path;
	
	private boolean _expand = false;
	public void setExpand(boolean val) {
		_expand = val;
	}
	
	/**
	 * Returns false when nothing remains to search; find() reads _path[0], so it needs a true
	 * result first.
	 */
	public boolean setPath(String path) {
		Guilog.out_println("SearchTree::setPath:: path=");
		_path = Util.split(path, File.separator);
		
		int i = 0;
		Guilog.out_println("SearchTree::setPath:: _path=");
		for(String elem : _path) {
			Guilog.out_println("SearchTree::setPath:: _path["+i+"]="+elem);
			i++;
		}
		
		if(_path.length == 0) {
			return false;
		}
		if(_path.length == 1 && _path[0].equals("")) {
			return false;
		}
		
		if(_path.length > 0 && _path[0].equals("")) {
			Guilog.out_println("SearchTree::setPath:: first element of _path is a zero length string, so remove it.");
			String tmp[] = new String[_path.length-1];
			for(int ii=0; ii<tmp.length; ii++) {
				tmp[ii] = _path[ii+1];
			}
			_path = tmp;
			
			Guilog.out_println("SearchTree::setPath:: again, _path=");
			i = 0;
			for(String elem : _path) {
				Guilog.out_println("SearchTree::setPath:: _path["+i+"]="+elem);
				i++;
			}
			
			return true;
		}
		
		return true;
	}
	
	public TreeItem find(Tree root) {
		Guilog.out_println("SearchTree::find(TreeItem):: ENTER");
		TreeItem foundItem = null;
		
		// A top-level match whose subtree fails does not end the loop; a later sibling with the
		// same text is tried.
		for (TreeItem item : root.getItems()) {
			if (item.getText().equals(_path[0])) {
				if(_expand) item.setExpanded(true);
				
				if(_path.length == 1) {
					foundItem = item;
					break;
				}
				foundItem = find(item, 1);
				if(foundItem != null) break;
			}
		}
		
		Guilog.out_println("SearchTree::find(TreeItem):: EXIT");
	  return foundItem;
	}
	
	private TreeItem find(TreeItem root, int pathId) { // relies on getText()
		TreeItem foundItem = null;
		
		String elem = null;
		if(pathId >= _path.length) {
			return null;
		}
		elem = _path[pathId];
		
		TreeItem[] items = root.getItems(); // sub-elements
		// Below the top level only the first child with matching text is tried, even when its
		// subtree fails.
		for(int i=0; i<items.length; i++) {
			Guilog.out_println("SearchTree::find(TreeItem,int):: items="+items[i].getText());
			if(items[i].getText().equals(elem)) {
				if(_expand) items[i].setExpanded(true);
				foundItem = find(items[i], pathId+1);
				// At the last element the recursive call returns null from the bound check, so the
				// matched item is the result; for elements a, b, c, c matches at pathId 2, equal
				// to length-1.
				if(foundItem == null && pathId == _path.length-1) {
					foundItem = items[i];
				}
				break;
			}
		}
		
	  return foundItem;
	}
}
