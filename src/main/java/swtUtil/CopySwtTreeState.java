/*
 * Copies data from SWT TreeItems into a miraTro tree of TreeNodes, one item per operate call,
 * within the TreeUtilStateBase traversal. operate fills the node at itemStartId with the item's
 * data and creates one null child slot per child item. getNextObjectType then returns the child
 * slots of the node just filled.
 */
package swtUtil;

import java.util.ArrayList;

import org.eclipse.swt.widgets.TreeItem;

import miraTro.Tree;
import miraTro.TreeNode;

public class CopySwtTreeState<__Tp> extends TreeUtilStateBase
                                     <ArrayList<TreeNode<__Tp>>>
{
    private Tree<__Tp> _pTree;
    public CopySwtTreeState(TreeItem[] tItems, int lim){
	super(tItems,lim,null);
	_pTree = new Tree<__Tp>();
    }
    public CopySwtTreeState(TreeItem[] tItems, int lim, 
                            Tree<__Tp> pTree_)
    {
	super(tItems,lim,null);
	_pTree = pTree_;
    }
    public CopySwtTreeState(TreeItem[] tItems,
			    int startId_, int[] loopCnt_, int[] loopLim_,
			    ArrayList<TreeNode<__Tp>> objT){
	super(tItems,startId_,loopCnt_,loopLim_,objT);
    }
    public TreeUtilStateBase<ArrayList<TreeNode<__Tp>>> createNew(
	TreeItem[] tItems,
	int startId_, int[] loopCnt_, int[] loopLim_,
	ArrayList<TreeNode<__Tp>> objT)
    {
	return (TreeUtilStateBase<ArrayList<TreeNode<__Tp>>>)
	    (new CopySwtTreeState<__Tp>(tItems, 
					startId_, loopCnt_, loopLim_,
					objT));
    }
    /**
     * objectType must already hold a node at itemStartId. After the increment, itemStartId-1 names
     * the node just filled, which is the node getNextObjectType reads.
     */
    public void operate(TreeItem elem){
	__Tp dd = (__Tp) elem.getData();
	TreeNode<__Tp> node = 
	    this.objectType.get(this.itemStartId);
	node.setData(dd);
	node.createNullNodes(elem.getItemCount());
	this.itemStartId++;
    }//operate()
    public void postOperate(TreeItem elem){
	return;
    }
    public ArrayList<TreeNode<__Tp>> getNextObjectType(){
	return this.objectType.get(this.itemStartId-1).getNodes();
    }
    public Tree<__Tp> getTree(){return _pTree;}
    public String toString(){
	StringBuilder sb = new StringBuilder(super.toString());
	sb.append("result="); sb.append(System.lineSeparator());
	return sb.toString();
    }//toString()

}//class CopySwtTreeState
