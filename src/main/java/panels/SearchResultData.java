/*
 * Pairs a TreeData with its path, held as a deque of node names: the last name is the node itself
 * and the names before it are its location.
 */
package panels;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;

import org.eclipse.swt.widgets.TreeItem;

import treeData.TreeData;

public class SearchResultData {
	public SearchResultData( TreeData i_treeData ) {
		// This constructor stores the object the argument references rather than the argument
		// itself. It then copies that object's path names into a new deque.
		treeData = i_treeData.getReferencedObj();
		nodePath = new ArrayDeque<String>( treeData.getPathInTreeNodes().getNodes() );
	}

	public SearchResultData( ArrayDeque< String > path_, TreeData treeData_ ) {
		nodePath = path_;
		treeData = treeData_;
	}

	public TreeItem getMainTreeItem() {
		return treeData.getTreeItem();
	}

	public String toString() {
		String msg = "";

		// Every name, including the last, is followed by the separator. For example, [a, b, c]
		// gives "a/b/c/" where the separator is '/', and an empty path gives "".
		for( String str : nodePath ) {
			msg += str + File.separator;
		}

		return msg;
	}

	public String getNodeName() {
		if ( nodePath.isEmpty() ) return new String();

		return nodePath.getLast();
	}

	public ArrayDeque< String > getLocation() {
		if ( nodePath.isEmpty() ) return new ArrayDeque< String >();

		// Copies every name except the last. For example, for [a, b, c], lim drops from 3 to 2 and
		// the result is [a, b].
		int lim = nodePath.size();
		ArrayDeque< String > location = new ArrayDeque< String >( lim );
		lim--;

		Iterator< String > it = nodePath.iterator();

		for( int ii = 0 ; ii < lim ; ii++ ) {
			location.addLast( it.next() );
		}

		return location;
	}

	public ArrayDeque< String > nodePath;

	public TreeData treeData; // some or all of the information in here may not be needed
}
