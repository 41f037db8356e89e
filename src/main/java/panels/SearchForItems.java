/*
 * Carries one tree search's pattern, wildcard filter, result collections, current node path and a
 * level marker through the scan; level -1 means the scan is not below a matched directory.
 */
package panels;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.widgets.TreeItem;

import run.WildCardFilter;

public class SearchForItems {
	String searchStr;
	WildCardFilter wildCard;
	ArrayDeque<TreeItem> itemsReturn;
	ArrayList<SearchResultData> srdReturn;
	ArrayDeque<String> nodePath;
	int level;
	
	public SearchForItems() {
		searchStr = "";
		wildCard = null;
		itemsReturn = null;
		srdReturn = null;
		nodePath = null;
		level = -1;
	}

}
