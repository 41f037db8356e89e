/*
 * Records a node's location as a path of names from the root, with the node itself as the last
 * element, plus slots for a search result component and a set of expanded nodes. getNodeName
 * returns the last name and getLocation the names before it; both give empty results for an empty
 * path. toString flattens the path through SettingsHelper.
 */
package panels;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.TreeSet;

import teldaTor.SettingsHelper;

public class SaveSearchData {
	public ArrayDeque<String> nodePath;
	public SearchResultComp searchResultComp;
	public TreeSet<NodeState> expandedList;
	
	//----------------------------------------------------------------------------------------
	public SaveSearchData(String pathInList[]) {
		nodePath = new ArrayDeque<String>();
		for (String elem : pathInList) {
			nodePath.addLast(elem);
		}
	}
	
	//----------------------------------------------------------------------------------------
	public SaveSearchData(ArrayDeque<String> pathInList) {
		// The deque is copied, so later changes to the caller's deque do not affect this path.
		nodePath = new ArrayDeque<String>(pathInList);
	}
	
	//----------------------------------------------------------------------------------------
	public SaveSearchData() {
		nodePath = new ArrayDeque<String>();
	}
	
	//----------------------------------------------------------------------------------------
	@Override
	public String toString() {
		String[] tmp = nodePath.toArray(new String[0]);
		return SettingsHelper.toString(tmp);
	}
	
	//----------------------------------------------------------------------------------------
	public String getNodeName() {
		if (nodePath.isEmpty()) {
			return new String();
		} else {
			return nodePath.getLast();
		}
	}

	//----------------------------------------------------------------------------------------
	public ArrayDeque<String> getLocation() {
		if (nodePath.isEmpty()) {
			return new ArrayDeque<String>();
		} else {
			// Example: for [a, b, c], lim is 3, then 2, so the iterator yields a and b and the
			// location is [a, b]; a one-element path gives an empty location.
			int lim = nodePath.size();
			ArrayDeque<String> location = new ArrayDeque<String>(lim);
			lim--;
			Iterator<String> it = nodePath.iterator();
			for (int ii=0; ii<lim; ii++) {
				location.addLast(it.next());
			}
			return location;
		}
	}
}
