/*
 * Keeps tab items in most-recently-pushed order, with the end of the list as the top. push moves
 * an item to the top, pop and peekLast read the top, and focusTopItem selects the top item in its
 * folder. As long as items enter only through push, each item appears at most once.
 */
package panels;

import java.util.ArrayList;

import org.eclipse.swt.custom.CTabItem;

public class FolderItemManager {
	public static int MAX_ITEMS = 64;
	/**
	 * MAX_ITEMS is only the initial capacity; nothing caps the list size.
	 */
	private ArrayList<CTabItem> _itemList = new ArrayList<CTabItem>(MAX_ITEMS);
	
	public ArrayList<CTabItem> getItemList() {
		return _itemList;
	}
	
	public void push(CTabItem itemX) {
		if (_itemList.size() > 0) {
			CTabItem topItem = _itemList.get(_itemList.size()-1);
			// Example: with [A, B, C], push(A) removes A and appends it, giving [B, C, A]; push(C)
			// changes nothing; push(D) just appends.
			if (topItem != itemX) {
				// move the item to the top of the list
				_itemList.remove(itemX);
				_itemList.add(itemX);
			}
		} else {
			_itemList.add(itemX);
		}
	}
	
	public CTabItem pop() {
		if (_itemList.size() > 0) {
			return _itemList.remove(_itemList.size()-1);
		}
		return null;
	}
	
	public CTabItem peekLast() {
		if (_itemList.size() > 0) {
			return _itemList.get(_itemList.size()-1);
		}
		return null;		
	}
	
	public boolean remove(CTabItem itemX) {
		if (_itemList.size() > 0) {
			return _itemList.remove(itemX);
		}
		return false;
	}
	
	public void focusTopItem() {
		if (_itemList.size() > 0) {
			CTabItem tabItem = _itemList.get(_itemList.size()-1);
			tabItem.getParent().setSelection(tabItem);
		}		
	}

}
