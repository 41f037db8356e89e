/*
 * Supplies the per-item work of a slice-wise tree scan. operate pushes each item's text onto the
 * shared node path and records matches, and postOperate pops it and advances the item index.
 * getNextObjectType hands the same SearchForItems object on, so the path and results accumulate
 * across the whole tree.
 */
package panels;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.TreeItem;

import swtUtil.TreeUtilStateBase;

import treeData.TreeData;

public class SearchForItemsState extends TreeUtilStateBase<SearchForItems> {

	public SearchForItemsState(TreeItem[] tItems, int lim) {
		super(tItems, lim, new SearchForItems());
	}

	public SearchForItemsState(TreeItem[] tItems, int startId_, int[] loopCnt_, 
			int[] listOfItemLim_, SearchForItems objT) {
		
		super(tItems, startId_, loopCnt_, listOfItemLim_, objT);
		
	}

	@Override
	public TreeUtilStateBase<SearchForItems> createNew(TreeItem[] tItems,
			int startId_, int[] loopCnt_, int[] listOfItemLim_, SearchForItems objT) {
		
		return new SearchForItemsState(tItems, startId_, loopCnt_, listOfItemLim_, objT);
	}


	@Override
	public void operate(TreeItem elem) {
		objectType.nodePath.addLast(elem.getText());
		// Leaving a matched directory resets the filter. If a directory matched at path [r, d],
		// level is 2; its child [r, d, x] has size 3 and stays unfiltered, but the sibling [r, e]
		// has size 2, so 2 >= 2 resets level to -1.
		if (objectType.level >= objectType.nodePath.size()) {
			objectType.level = -1;
		}

		//not below a matched directory (level==-1): filter items with the wildcard
		if (objectType.level < 0) {
			if (objectType.wildCard.test(elem.getText(), objectType.searchStr)) {
				TreeData treeData_ = (TreeData)elem.getData();				
				objectType.itemsReturn.add(elem);
				
				//make copies so that they do not get modified
				ArrayDeque<String> nodePath = new ArrayDeque<String>(objectType.nodePath);	
				objectType.srdReturn.add(new SearchResultData(nodePath, treeData_));
			
				if (treeData_.isDirectory()) {
					//everything below a matched directory is taken without filtering
					objectType.level = objectType.nodePath.size();
				}
			}
			
		} else {
			objectType.itemsReturn.add(elem);

			ArrayDeque<String> nodePath = new ArrayDeque<String>(objectType.nodePath);	
			objectType.srdReturn.add(new SearchResultData(nodePath, (TreeData)elem.getData()));		
		}
	}

	@Override
	public void postOperate(TreeItem elem) {
		// Popping here keeps nodePath equal to the path of the item currently being visited.
		objectType.nodePath.removeLast();
		
		itemStartId++;
	}
	
	@Override
	public SearchForItems getNextObjectType() {
		return objectType;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("result=");
		sb.append(System.lineSeparator());

		
		return sb.toString();
	}

}
