/*
 * Orders search results by their node paths alone, using NodeCompare2. Two results with equal
 * paths compare as 0 whatever their TreeData holds.
 */
package panels;

import java.util.ArrayDeque;
import java.util.Comparator;

import miraTro.NodeCompare2;

class SearchResultDataCompare implements Comparator< SearchResultData > {
	private NodeCompare2 comparator = new NodeCompare2();

	public int compare( SearchResultData o1, SearchResultData o2 ) {

		ArrayDeque< String > p1 = o1.nodePath;
		ArrayDeque< String > p2 = o2.nodePath;

		int val = comparator.compare( p1, p2 );

		return val;
	}

	@Override
	public boolean equals( Object obj ) {
		return super.equals( obj );
	}
}
