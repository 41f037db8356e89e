/*
 * Collects search-result items for one tree walk run by TreeUtilStateBase, keeping the main tree
 * item and SearchResultData of every item whose text matches the wildcard. When a matching item's
 * main data is a directory, every item under it is also taken without testing. operate pushes each
 * item's text onto nodePath and postOperate pops it, so the path size is the current depth. level
 * holds the depth of the matching directory, or -1 when no such subtree is open. createNew passes
 * the same SearchForItems object on, so all results pile up in one place.
 */
package panels;

import org.eclipse.swt.widgets.TreeItem;

import swtUtil.TreeUtilStateBase;

import treeData.TreeData;

public class SubSearchForItemsState extends TreeUtilStateBase<SearchForItems>
{

    public SubSearchForItemsState(TreeItem[] tItems, int lim)
    {
        // A fresh SearchForItems is made here, so its lists begin empty for this walk.
        super( tItems, lim, new SearchForItems());
    }
    public SubSearchForItemsState(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, SearchForItems objT)
    {
        super(tItems, startId_, loopCnt_, loopLim_, objT);
    }
    public TreeUtilStateBase<SearchForItems> createNew(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, SearchForItems objT)
    {
        return new SubSearchForItemsState(tItems, startId_, loopCnt_, loopLim_, objT);
    }
    public void operate(TreeItem elem)
    {
        objectType.nodePath.addLast(elem.getText());
        // For example, a directory that matches at depth 2 sets level to 2. Its child at depth 3
        // keeps level, since 2 < 3, and is taken untested. The directory's next sibling, back at
        // depth 2, finds 2 >= 2, resets level to -1 and is tested again.
        if (objectType.level >= objectType.nodePath.size())
        {
            objectType.level = -1;
        }
        if (objectType.level <0)
        {
            //Check filter for item
            if (objectType.wildCard.test(elem.getText(), objectType.searchStr))
            {
                SearchResultData srd = (SearchResultData) elem.getData();
                TreeItem mTreeItem = srd.getMainTreeItem();
                TreeData treeData =  (TreeData) mTreeItem.getData();
                objectType.itemsReturn.add(mTreeItem);
                objectType.srdReturn.add(srd);
                
                // Storing the path size here marks everything deeper than this item as inside the
                // matched directory.
                if ( treeData.isDirectory() )
                {
                    objectType.level = objectType.nodePath.size();
                }
                
            }
            else
            {
                return;
            }
        }
        else
        {
            {
                // Inside a matched directory the item is added without checking the filter.
                SearchResultData srd = (SearchResultData) elem.getData();
                TreeItem mTreeItem = srd.getMainTreeItem();
                TreeData treeData =  (TreeData) mTreeItem.getData();
                objectType.itemsReturn.add(mTreeItem);
                objectType.srdReturn.add(srd);
            }
            
        }
        return;
    }

    public void postOperate(TreeItem elem)
    {
        // Pops the text pushed in operate, keeping nodePath equal to the chain of ancestors.
        objectType.nodePath.removeLast();
        this.itemStartId++;
    }

    public SearchForItems getNextObjectType()
    {
        return objectType;
    }
    public String toString()
    {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("result=");
        sb.append(System.lineSeparator());
        return sb.toString();
    }
}
