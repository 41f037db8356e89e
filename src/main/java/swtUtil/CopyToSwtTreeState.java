/*
 * Holds the state for copying a list of miraTro TreeNodes into an SWT Tree, the reverse of
 * CopySwtTreeState. Each operate call makes one TreeItem for a node through the TreeDataMapper,
 * under parentItem if it is set or at the tree's top level otherwise. The mapper then fills the
 * item's text and data. createNew builds a state for another level from the given nodes, counters
 * and parent item, and _done holds a completion flag.
 */
package swtUtil;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.TreeNode;

public class CopyToSwtTreeState<T> {
    public ArrayList<TreeNode<T>> treeNodes;
    public int itemStartId;
    public int[] loopCnt;
    public int[] loopLim;
    public Tree parentTree;
    public TreeItem parentItem;
    public TreeItem treeItem;
    public TreeDataMapper<T> mapper;
    private boolean _done;
    public CopyToSwtTreeState(
	ArrayList<TreeNode<T>> tNodes, int lim,
	Tree tree_, TreeDataMapper<T> mapper_){
	this.treeNodes = tNodes;
	this.itemStartId = 0;
	// The count and limit are one-element arrays, so every state handed the same arrays reads and
	// updates one shared value.
	this.loopCnt = new int[1]; this.loopCnt[0] = 0;
	this.loopLim = new int[1]; this.loopLim[0] = lim;
	this.parentTree = tree_;
	this.parentItem = null;
	this.treeItem = null;
	this.mapper = mapper_;
	_done = false;
    }
    /**
     * This constructor leaves treeItem at its default null until operate creates it.
     */
    public CopyToSwtTreeState(ArrayList<TreeNode<T>> treeNodes_, 
			      int startId_, int[] loopCnt_, int[] loopLim_,
			      Tree tree_,
			      TreeItem treeItem_, TreeDataMapper<T> mapper_){
	this.treeNodes = treeNodes_;
	this.itemStartId = startId_;
	this.loopCnt = loopCnt_;
	this.loopLim = loopLim_;
	this.parentTree = tree_;
	this.parentItem = treeItem_;
	this.mapper = mapper_;
	_done = false;
    }
    public CopyToSwtTreeState<T> createNew(
	ArrayList<TreeNode<T>> treeNodes_, int startId_, 
	int[] loopCnt_, int[] loopLim_, Tree tree_,
	TreeItem treeItem_, TreeDataMapper<T> mapper_)
    {
	return new CopyToSwtTreeState<T>(
	    treeNodes_, startId_, loopCnt_, loopLim_, 
	    tree_, treeItem_, mapper_);
    }
    public void operate(TreeNode<T> elem){
	T data = elem.getData();
	if (parentItem != null){
	    TreeNode<T> parentNode = elem.getParent();
	    // A child item is also given its parent node's data, so elem must have a parent here. The
	    // default mapper ignores both data arguments.
	    treeItem = mapper.createItem(this.parentItem, 
		parentNode.getData(), data, SWT.NONE);
	}
	else{
	    treeItem = mapper.createItem(this.parentTree, data, SWT.NONE);
	}
	mapper.map(treeItem, data);
	this.itemStartId++;
    }//operate()
    public void postOperate(TreeItem elem){return;}
    public void setDone(boolean val){_done = val;}
    public boolean getDone(){return _done;}
    public String toString(){
        StringBuilder sb = new StringBuilder();
	sb.append("itemStartId="+this.itemStartId); 
	sb.append(System.lineSeparator());
	sb.append("loopCnt[0]="+loopCnt[0]); 
	sb.append(System.lineSeparator());
	sb.append("loopLim[0]="+loopLim[0]); 
	sb.append(System.lineSeparator());
	sb.append("_done="+_done); 
	sb.append(System.lineSeparator());
	return sb.toString();
    }//toString()
}//class CopyToSwtTreeState
