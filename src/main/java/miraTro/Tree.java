/*
 * Provides a generic tree whose data is held in TreeNode wrappers hung under a hidden root node
 * with null data, so stored objects need no tree fields of their own. Top-level nodes added
 * through the tree get a null parent, which sends their removal back through the tree to the root
 * node. The sort flag and comparator stored here are read by every node when it adds, removes or
 * finds children, so sort() must run before sorted lookups are relied on. delete() empties the
 * nodes children first, hands each data object to a functor and then drops the root. Static
 * helpers print a subtree depth-first into a Logger.
 */
package miraTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pelmeLor.Logger;

/**
 * Generic Tree.
 * Wraps the data contained in the nodes to avoid having to
 * extend or otherwise alter objects you don't control.
 *
 * This class is simply a place holder for a root node.  The tree
 * is built from the root node down.  Ultimately, the TreeNode
 * objects are the children of the root node that automatically
 * become connected to the Tree component when they are linked
 * into a hierarcy.
 *
 */
public class Tree <T>
{
    /**
     * The root node comes from the field initializer. Pointing it at this tree lets each child
     * added under it inherit the tree, and so its sort settings. The tree starts unsorted and with
     * no comparator.
     */
    public Tree()
    {
        _rootNode.setTree(this);
        _rootNode.setParent(null);

        _isSorted=false;
        _comparator=null;

				boolean useGuiLog=true;
    }
    
    /**
     * Return true if the tree is in a "deleted" state; meaning that
     * all contained resources have been emptied and the tree itself is
     * in some sort of empty/null condition.  A tree who's root node is
     * an empty node does not return "true" to this method.
     * @return True if the tree has been made empty/null.
     */
    public boolean isDeleted()
    {
        // Only delete() sets _rootNode to null, so this is false for any tree that has not been
        // deleted, even an empty one.
        boolean rslt=false;
        if (_rootNode==null)
        {
            rslt=true;
        }
        return rslt;
    }

    /**
     * Counts only the root's direct children, not the whole subtree.
     */
    public int getCount()
    {
        return _rootNode.getCount();
    }

    public TreeNode<T> getRootNode()
    {
        return _rootNode;
    }
    
    public void setRootData(T data)
    {
        _rootNode.setData(data);
    }

    public T getRootData()
    {
        return _rootNode.getData();
    }
    
    public TreeNode<T> getNode(int id)
    {
        return _rootNode.getNode(id);
    }

    public T getNodeData(int id)
    {
        return _rootNode.getNodeData(id);
    }

    /**
     * Extended data attached to the tree as a whole.
     */
    public Object getData()
    {
        return _extendedData;
    }
    
    public void setData(Object value)
    {
        _extendedData=value;
    }
    
    public ArrayList<TreeNode<T>> getNodes()
    {
        return _rootNode.getNodes();
    }
    
    /**
     * The parent is reset to null so that TreeNode.removeFromParent sees a top-level node and goes
     * through this tree. The null check covers sorted insertion, which returns null and attaches
     * nothing when an equal node is already present.
     */
    public TreeNode<T> addNode(T data)
    {
        TreeNode<T> tmpNode=_rootNode.addNode(data);
        if (tmpNode!=null)
        {
            tmpNode.setParent(null);
        }
        return tmpNode;
    }

    /**
     * The indexed insert ignores the sort flag, so in a sorted tree the caller must pick an index
     * that keeps comparator order.
     */
    public TreeNode<T> addNode(T data,int idx)
    {
        TreeNode<T> tmpNode=_rootNode.addNode(data,idx);
        tmpNode.setParent(null);
        return tmpNode;
    }

    public TreeNode<T> addNode(TreeNode<T> node)
    {
        TreeNode<T> tmpNode=_rootNode.addNode(node);
        if (tmpNode!=null)
        {
            tmpNode.setParent(null);
        }
        return tmpNode;
    }
    
    public TreeNode<T> addNode(TreeNode<T> node,int idx)
    {
        TreeNode<T> tmpNode=_rootNode.addNode(node,idx);
        tmpNode.setParent(null);
        return tmpNode;
    }

    /**
     * The root node's addNode already takes the sorted path when the flag is set. This wrapper
     * only repeats the top-level parent reset.
     */
    private TreeNode<T> addNodeSorted(TreeNode<T> node)
    {
        TreeNode<T> tmpNode=_rootNode.addNode(node);
        tmpNode.setParent(null);
        return tmpNode;
    }
    
    public void setNode(T data,int idx)
    {
        _rootNode.setNode(data,idx);
    }
    
    public TreeNode<T> removeNode(int idx)
    {
        return _rootNode.removeNode(idx);
    }

    public TreeNode<T> removeNode(TreeNode<T> node)
    {
        return _rootNode.removeNode(node);
    }
    
    public void purgeChildList()
    {
        _rootNode.purgeChildList();
    }
    
    public TreeNode<T> findNode(T tData)
    {
        return _rootNode.findNode(tData);
    }

    public TreeNode<T> findNode(TreeNode<T> trNode)
    {
        return _rootNode.findNode(trNode);
    }

    /**
     * The functor is applied to each node's data as delete() removes it. Without one, a do-nothing
     * functor is used.
     */
    public void setDataFunctor(DataFunctor<T> dataFunc)
    {
        _dataFunc=dataFunc;
    }
    
    public DataFunctor<T> getDataFunctor()
    {
        return _dataFunc;
    }
    
    /**
     * Falls back to a no-op functor, so removeDescendants can call functor() without checking for
     * null.
     */
    private void clear()
    {
        DataFunctor<T> dataFunc=null;

        if (getDataFunctor() != null)
        {
            dataFunc=getDataFunctor();
        }
        else
        {
            dataFunc=new DataFunctor<T>()
            {
                public void functor(T data)
                {
                    // Default functor does nothing.
                }
            };
        }
        
        clear(dataFunc);
    }

    /**
     * Removes every descendant of the root, children before parents. The root node itself and its
     * data are kept.
     */
    private void clear(DataFunctor<T> dataFunc)
    {
        TreeNode.removeDescendants(_rootNode,dataFunc);
    }

    public void delete()
    {
        DataFunctor<T> dataFunc=null;

        if (getDataFunctor() != null)
        {
            dataFunc=getDataFunctor();
        }
        else
        {
            dataFunc=new DataFunctor<T>()
            {
                public void functor(T data)
                {
                    // Default functor does nothing.
                }
            };
        }

        delete(dataFunc);
    }

    /**
     * The steps run in order: descendants are released first, then the root's own data, which is
     * skipped when null. After that the root is unlinked and dropped, so isDeleted() turns true. A
     * second call does nothing because of the null check.
     */
    public void delete(DataFunctor<T> dataFunc)
    {
        if (_rootNode!=null)
        {
            clear(dataFunc);
            if (_rootNode.getData()!=null)
            {
                dataFunc.functor(_rootNode.getData());
                _rootNode.setData(null);
            }
            _rootNode.setTree(null);
            _rootNode=null;
        }
    }

    /**
     * Empties the list without calling any functor and without touching the removed nodes' links
     * or indices.
     */
    private void clearChildList()
    {
        _rootNode.clearChildList();
    }
    

    /**
     * The created nodes have the root node as parent, not null as addNode gives, and their indices
     * stay -1.
     */
    public void createNullNodes(int cnt)
    {
        _rootNode.createNullNodes(cnt);
    }

    public boolean getIsSorted()
    {
        return _isSorted;
    }

    /**
     * Flipping the flag does not reorder anything. sort() sets it together with the comparator
     * after actually ordering the children.
     */
    public void setIsSorted(boolean val)
    {
        _isSorted=val;
    }

    public Comparator<TreeNode<T>> getComparator()
    {
        return _comparator;
    }

    public void setComparator(Comparator<TreeNode<T>> val)
    {
        _comparator=val;
    }

    /**
     * Starts at each top-level node, so the hidden root is never printed.
     */
    public static <T> void printTreeNode(Tree<T> theTree,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> childList=theTree.getNodes();
        for(TreeNode<T> elem:childList)
        {
            printTreeNode(elem,level,outLog);
        }
    }

    public static <T> void printTreeNode(TreeNode<T> startItem,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> startList=new ArrayList<TreeNode<T>>();
        startList.add(startItem);
        printTreeNode(startList,level,outLog);
    }

    /**
     * Each node's multi-line toString is split on the line separator. The first line gets level+1
     * plus signs, and later lines get the same number of spaces so they line up. For example,
     * level 0 prints "+ --> < --- >" and then "  --> _data==...". Children follow their parent at
     * level+1, giving a depth-first preorder listing.
     */
    public static <T> void printTreeNode(ArrayList<TreeNode<T>> itemList,int level,Logger outLog)
    {
        if (itemList.size()==0)
        {
            return;
        }

        int lim=level+1;
        for (TreeNode<T> elem:itemList)
        {
            String indent="";
            String indent2="";
            for (int ii=0;ii<lim;ii++)
            {
                indent+="+";
                indent2+=" ";
            }
            String[] lines=elem.toString().split(System.lineSeparator());

            outLog.println(indent+" "+"--> "+lines[0]);
            for (int ii=1;ii<lines.length;ii++)
            {
                outLog.println(indent2+" "+"--> "+lines[ii]);
            }
            printTreeNode(elem.getNodes(),level+1,outLog);
        }
    }

    public static <T> void printTreeData(Tree<T> theTree,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> childList=theTree.getNodes();
        for(TreeNode<T> elem:childList)
        {
            printTreeData(elem,level,outLog);
        }
    }
    
    public static <T> void printTreeData(TreeNode<T> startItem,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> startList=new ArrayList<TreeNode<T>>();
        startList.add(startItem);
        printTreeData(startList,level,outLog);
    }

    /**
     * Same layout as printTreeNode, but it prints the data's own toString. Every node reached must
     * therefore have non-null data, or the toString call throws NullPointerException.
     */
    public static <T> void printTreeData(ArrayList<TreeNode<T>> itemList,int level,Logger outLog)
    {
        if (itemList.size()==0)
        {
            return;
        }

        int lim=level+1;
        for (TreeNode<T> elem:itemList)
        {
            String indent="";
            String indent2="";
            for (int ii=0;ii<lim;ii++)
            {
                indent+="+";
                indent2+=" ";
            }
            T theData=elem.getData();
            String[] lines=(theData.toString()).split(System.lineSeparator());

            outLog.println(indent+" "+"--> "+lines[0]);
            for (int ii=1;ii<lines.length;ii++)
            {
                outLog.println(indent2+" "+"--> "+lines[ii]);
            }
            printTreeData(elem.getNodes(),level+1,outLog);
        }
    }

    public static <T> void printTreeNodeImage(Tree<T> theTree,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> childList=theTree.getNodes();
        for(TreeNode<T> elem:childList)
        {
            printTreeNodeImage(elem,level,outLog);
        }
    }

    public static <T> void printTreeNodeImage(TreeNode<T> startItem,int level,Logger outLog)
    {
        ArrayList<TreeNode<T>> startList=new ArrayList<TreeNode<T>>();
        startList.add(startItem);
        printTreeNodeImage(startList,level,outLog);
    }

    /**
     * Indents with three spaces per level and no plus markers, so level 0 has no indent and level
     * 2 has six spaces. Each data line is trimmed, so the data's own leading whitespace is
     * replaced by the tree depth.
     */
    public static <T> void printTreeNodeImage(ArrayList<TreeNode<T>> itemList,int level,Logger outLog)
    {
        if (itemList.size()==0)
        {
            return;
        }

        int lim=level+1;
        String indent2="";
        for (int ii=0;ii<level;ii++)
        {
            indent2+="   ";
        }
        for (TreeNode<T> elem:itemList)
        {
            T tdata=elem.getData();
            String[] lines=tdata.toString().split(System.lineSeparator());
            boolean dataon=false;
            for (int ii=0;ii<lines.length;ii++)
            {
                if (lines[ii]!=null)
                {
                    lines[ii]=lines[ii].trim();
                    outLog.println(indent2+" "+"--> "+lines[ii]);
                }
            }

            printTreeNodeImage(elem.getNodes(),level+1,outLog);
        }
    }




    /**
     * Orders the whole tree recursively. It then records the comparator and sets the flag, so
     * later adds, removes and finds under any node use binary search with that same comparator.
     */
    public void sort(Comparator<TreeNode<T>> compareObj)
    {
        Tree.sortNode(_rootNode,compareObj);
        _comparator=compareObj;
        setIsSorted(true);
    }

    /**
     * getNodes returns the node's live list, so Collections.sort reorders the children in place.
     * Their indices are then renumbered to match their new positions before each child's own list
     * is sorted. Lists of zero or one entry need no reordering.
     */
    public static <T> void sortNode(TreeNode<T> tNode,Comparator<TreeNode<T>> compareObj)
    {
        ArrayList<TreeNode<T>> tempList=tNode.getNodes();
        if (tempList.size()<2)
        {
            return;
        }

        Collections.sort(tempList,compareObj);

        int ii=0;
        for (TreeNode<T> elem:tempList)
        {
            elem.setIndex(ii++);
            sortNode(elem,compareObj);
        }
    }


    private static Logger _outLog=null;

    /**
     * This is the hidden root, which holds no data of its own. It becomes null after delete().
     */
    private TreeNode<T> _rootNode=new TreeNode<T>(null);
    private boolean _isSorted;
    private Comparator<TreeNode<T>> _comparator;
    /**
     * This functor is read by delete() here and by TreeNode.delete() for any node of this tree.
     */
    private DataFunctor<T> _dataFunc;
    private Object _extendedData;
}
