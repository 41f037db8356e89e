/*
 * Holds one tree element: its data, a live list of child nodes, links to its parent and owning
 * Tree, and _idx, its position in the parent's list. Adds and removes renumber the affected
 * siblings so _idx keeps matching the list position. A value of -1 marks a node that is unattached
 * or marked for removal. The owning tree's sort flag and comparator choose between binary search
 * and plain append or scan. Removal is two-phase: removeDescendants marks children with -1 and
 * applies the functor, then purgeChildList drops the marked nodes and clears their links.
 */
package miraTro;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TreeNode <T>
{
    /**
     * A new node is unattached: it has no parent or tree, and its index is -1 until a parent's add
     * sets it.
     */
    public TreeNode(T data)
    {
        _data=data;
        _children=new ArrayList<TreeNode<T>>();
        _idx=-1;
    }

    /**
     * Builds a multi-line description, which is why the print helpers split on the line separator.
     * A parent is shown through its data's toString, so the parent's data must not be null.
     */
    public String toString()
    {
        String str="";
        str+="< --- >";
        str+=System.lineSeparator();
        if (_data==null)
        {
            str+="_data==null";
        }
        else
        {
            str+="_data=="+System.lineSeparator()+"< --- >"+System.lineSeparator()+_data.toString()+System.lineSeparator()+"< --- >";
        }
        str+=System.lineSeparator();
        if (_parent==null)
        {
            str+="_parent==null";
        }
        else
        {
            str+="_parent=="+System.lineSeparator()+"< --- >"+System.lineSeparator()+_parent.getData().toString()+System.lineSeparator()+"< --- >";
        }
        str+=System.lineSeparator();
        if (_children==null)
        {
            str+="_children==null";
        }
        else
        {
            str+="_children.size()=="+_children.size();
        }
        str+=System.lineSeparator();
        if (_tree==null)
        {
            str+="_tree==null";
        }
        else
        {
            str+="_tree!=null";
        }
        str+=System.lineSeparator();
        str+="_idx=="+_idx;
        str+=System.lineSeparator();
        str+="< --- >";
        return str;
    }

    public T getData()
    {
        return _data;
    }

    /**
     * Returns the live list rather than a copy. Tree.sortNode relies on this to reorder children
     * in place.
     */
    public ArrayList<TreeNode<T>> getNodes()
    {
        return _children;
    }

    public int getCount()
    {
        return _children.size();
    }

    public TreeNode<T> getNode(int id)
    {
        return _children.get(id);
    }

    public T getNodeData(int id)
    {
        return _children.get(id).getData();
    }

    public TreeNode<T> addNode(T data)
    {
        TreeNode<T> node=new TreeNode<T>(data);

        return addNode(node);
    }

    public TreeNode<T> addNode(T data,int idx)
    {
        TreeNode<T> node=new TreeNode<T>(data);

        return addNode(node,idx);
    }

    /**
     * Reads the owning tree, so this node must already be attached to one. In an unsorted tree the
     * node is appended and its index is the old child count. For example, with 3 children the new
     * node gets index 3.
     */
    public TreeNode<T> addNode(TreeNode<T> node)
    {
        if (_tree.getIsSorted())
        {
            return addNodeSorted(node); // all the node's infrastructure is managed automatically.
        }


        node.setParent(this);
        node.setTree(_tree);
        _children.add(node);
        node.setIndex(_children.size()-1); // set to added or compensated list's index.

        return node;
    }

    /**
     * Inserting shifts later siblings right, so indices are rewritten from idx to the end. For
     * example, with A0, B1, C2, inserting X at 1 gives X1, B2, C3. The sort flag is not consulted
     * here.
     */
    public TreeNode<T> addNode(TreeNode<T> node,int idx)
    {
        node.setParent(this);
        node.setTree(_tree);
        _children.add(idx,node);
        node.setIndex(idx); // set to added or compensated list's index.

        int lim=_children.size();
        for (int cnt=idx; cnt<lim; cnt++)
        {
            TreeNode<T> elem=_children.get(cnt);
            elem.setIndex(cnt);
        }

        return node;
    }

    /**
     * Collections.binarySearch returns -(insertionPoint)-1 for a missing key. If the comparator
     * places the node between positions 1 and 2, it returns -3, and pos becomes -1-(-3)=2. A
     * non-negative result means an equal child exists, so the node is not attached and null is
     * returned.
     */
    private TreeNode<T> addNodeSorted(TreeNode<T> node)
    {
        int pos=0;
        if (_children.size()==0)
        {
            node.setParent(this);
            node.setTree(_tree);
            _children.add(node);
            node.setIndex(0); // set to added or compensated list's index.
    
            return node;
        }
        
        pos=Collections.binarySearch(_children,node,_tree.getComparator());
        if (pos<0)
        {
            pos=-1-pos;

            node.setParent(this);
            node.setTree(_tree);
            _children.add(pos,node);

            int lim=_children.size();
            for (int cnt=pos; cnt<lim; cnt++)
            {
                TreeNode<T> elem=_children.get(cnt);
                elem.setIndex(cnt);
            }

            return node;
        }

        // an equal node is already present
        return null;

    }
    
    /**
     * Only the data is replaced, and the node keeps its position. In a sorted tree the new data
     * must keep comparator order, or later binary searches can miss.
     */
    public void setNode(T data,int idx)
    {
        TreeNode<T> node=_children.get(idx);
        node.setData(data);
    }


    /**
     * Wraps each element in a new node numbered 0 to n-1 and swaps in the new list. The old child
     * nodes are not unlinked.
     */
    private void setNodesAll(ArrayList<T> list)
    {
        ArrayList<TreeNode<T>> nodeList=new ArrayList<TreeNode<T>>(list.size());
        int cnt=0;

        TreeNode<T> tnode;
        for (T elem:list)
        {
            tnode=new TreeNode<T>(elem);
            tnode.setParent(this);
            tnode.setTree(_tree);
            tnode.setIndex(cnt++);
            nodeList.add(tnode);
        }

        _children.clear();
        _children=null;
        _children=nodeList;
    }

    /**
     * Adopts the given list object itself as the child list and rewires each entry to this node.
     */
    private void setNodes(ArrayList<TreeNode<T>> list)
    {
        _children=list;
        int cnt=0;

        for (TreeNode<T> elem:list)
        {
            elem.setParent(this);
            elem.setTree(_tree);
            elem.setIndex(cnt++);
        }
    }

    /**
     * Later siblings shift down. For example, removing index 1 of four children renumbers the
     * former 2 and 3 to 1 and 2. The removed node keeps its parent, tree and old index.
     */
    public TreeNode<T> removeNode(int idx)
    {
        TreeNode<T> node=_children.remove(idx);

        int lim=_children.size();
        for (int cnt=idx; cnt<lim; cnt++)
        {
            TreeNode<T> elem=_children.get(cnt);
            elem.setIndex(cnt);
        }

        return node;
    }
    
    /**
     * The unsorted path uses List.remove, which goes by equals(). TreeNode does not override
     * equals, so this matches the same instance. All remaining children are then renumbered.
     */
    public TreeNode<T> removeNode(TreeNode<T> node)
    {
        if (_tree.getIsSorted())
        {
            return removeNodeSorted(node);
        }

        boolean listChanged=_children.remove(node);
        if (listChanged)
        {
            int cnt=0;
            for (TreeNode<T> elem:_children)
            {
                elem.setIndex(cnt++);
            }
            return node;
        }

        return node;
    }

    /**
     * Finds the child by comparator, so it removes whichever child compares equal, which need not
     * be the same instance. Returns null if none does.
     */
    public TreeNode<T> removeNodeSorted(TreeNode<T> node)
    {
        int pos=Collections.binarySearch(_children,node,_tree.getComparator());
        if (pos>=0)
        {
            return removeNode(pos);
        }

        return null;
    }

    public void clearChildList()
    {
        _children.clear();
    }

    /**
     * Top-level nodes of a Tree have a null parent, so they are removed through the Tree, which
     * forwards to its root node. Both paths remove by the stored index, so _idx must match the
     * node's current position.
     */
    public void removeFromParent()
    {
        if (_parent==null)
        {
            _tree.removeNode(getIndex());
        }
        else
        {
            _parent.removeNode(getIndex());
        }
    }

    /**
     * An index of -1 is the only mark purgeChildList checks. The node stays in the list until its
     * parent purges it.
     */
    public void markForRemoval()
    {
        if (getParent()!=null)
        {
            setIndex(-1);
        }
        else
        {
            setIndex(-1);
        }
    }

    /**
     * The node's own child list is left as it is.
     */
    private void setToNull()
    {
        setData(null);
        setParent(null);
        setTree(null);
    }
    
    /**
     * Keeps the children with a non-negative index and renumbers them densely. For example,
     * indices 0, -1, 2 become 0, 1. Dropped nodes get their data, parent and tree cleared.
     */
    public void purgeChildList()
    {
        ArrayList<TreeNode<T>> newChildList=new ArrayList<TreeNode<T>>(_children.size());

        int cnt=0;
        for (TreeNode<T> elem:_children)
        {
            T data=elem.getData();
            if (elem.getIndex()>-1)
            {
                newChildList.add(elem);
                elem.setIndex(cnt++);
            }
            else
            {
                elem.setToNull();
            }
        }

        // Drop the old list; only nodes still indexed are kept.
        _children=null;

        _children=newChildList;
    }

    private void removeDescendants(DataFunctor<T> dataFunc)
    {
        TreeNode.removeDescendants(this,dataFunc);
    }

    /**
     * Needs an owning tree, since it reads that tree's functor. With no functor set, it uses a
     * no-op one.
     */
    public void delete()
    {
        DataFunctor<T> dataFunc=null;

        if (getTree().getDataFunctor()!=null)
        {
            dataFunc=getTree().getDataFunctor();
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
     * Unlinks itself first, while its index and parent links are still valid. It then releases its
     * descendants children-first, and last its own data. Clearing the data makes isDeleted() true.
     */
    public void delete(DataFunctor<T> dataFunc)
    {
        this.removeFromParent();

        removeDescendants(this,dataFunc);

        dataFunc.functor(getData());

        // This is only helpful if this object is not tossed by the calling parent element.
        setIndex(-1);
        setToNull();
    }

    /**
     * Tests only for null data, so the root node and nodes from createNullNodes also report true.
     */
    public boolean isDeleted() // if the data is null we assume this entire node has been emptied.
    {
        boolean rslt=false;
        if (_data==null)
        {
            rslt=true;
        }

        return rslt;
    }

    /**
     * Replaces the child list with cnt data-less nodes and leaves it unchanged when cnt is zero or
     * less. Their indices stay -1, so a later purgeChildList drops them unless indices are
     * assigned.
     */
    public void createNullNodes(int cnt)
    {
        TreeNode<T> node;

        if (cnt>0)
        {
            this._children=new ArrayList<TreeNode<T>>(cnt);
            for (int ii=0;ii<cnt;ii++)
            {
                node=new TreeNode<T>(null);
                _children.add(node);

                node.setParent(this);
                node.setTree(_tree);
            }
            return;
        }
    }

    /**
     * Wraps the data in a temporary node that is never attached, because the comparator compares
     * nodes rather than data.
     */
    public TreeNode<T> findNode(T tData)
    {
        TreeNode<T> trNode=new TreeNode<T>(tData);

        return findNode(trNode);
    }

    /**
     * The unsorted path scans linearly with the tree's comparator, so a comparator must be set
     * even when the tree is not sorted. It returns the first child that compares equal, or null
     * when the scan reaches the end.
     */
    public TreeNode<T> findNode(TreeNode<T> trNode)
    {
        if (_tree.getIsSorted())
        {
            return findNodeSorted(trNode);
        }

        Comparator<TreeNode<T>> compare=_tree.getComparator();
        int cnt=0;
        for (TreeNode<T> elem:_children)
        {
            if (compare.compare(elem,trNode)==0)
            {
                break; // found it
            }
            cnt++;
        }

        if (cnt==_children.size())
        {
            return null;
        }

        return _children.get(cnt);
    }

    /**
     * Binary search gives a correct answer only if the children are in comparator order, as sort()
     * or sorted insertion leaves them.
     */
    public TreeNode<T> findNodeSorted(TreeNode<T> trNode)
    {
        int pos=Collections.binarySearch(_children,trNode,_tree.getComparator());
        if (pos<0)
        {
            return null;
        }

        return _children.get(pos);
    }

    /**
     * Works bottom-up: each child's subtree is emptied before that child is marked and its data
     * passed to the functor, so leaves are handled before their parents. Children are only marked
     * inside the loop, so the live list is not changed while it is iterated. The final purge drops
     * them all.
     */
    public static <T> void removeDescendants(TreeNode<T> tNode,DataFunctor<T> dataFunc)
    {
        if ((tNode.getNodes()).size()<1)
        {
            return;
        }

        // =============================================================================
        // ***** record the values and let the parent deal with the linkage *****
        // =============================================================================

        ArrayList<TreeNode<T>> childrenList=tNode.getNodes();

        for (TreeNode<T> elem:childrenList)
        {
            // In-memory tree here... apply function and move to next.
            removeDescendants(elem,dataFunc);

            elem.markForRemoval();
            dataFunc.functor(elem.getData());
        }

        tNode.purgeChildList();
   }

    /**
     * Applies the functor to this node's data before its children, in list order. This includes
     * the start node even when its data is null.
     */
    public static <T> void preOperate(TreeNode<T> tNode,DataFunctor<T> dataFunc)
    {
        dataFunc.functor(tNode.getData());

        ArrayList<TreeNode<T>> childList=tNode.getNodes();

        for (TreeNode<T> elem:childList)
        {
            preOperate(elem,dataFunc);
        }
    }

    /**
     * Children are handled first, so the start node's data is the last passed to the functor.
     */
    public static <T> void postOperate(TreeNode<T> tNode,DataFunctor<T> dataFunc)
    {
        ArrayList<TreeNode<T>> childList=tNode.getNodes();

        for (TreeNode<T> elem:childList)
        {
            postOperate(elem,dataFunc);
        }

        dataFunc.functor(tNode.getData());
    }

    public TreeNode<T> getParent()
    {
        return _parent;
    }

    public Tree<T> getTree()
    {
        return _tree;
    }

    public void setParent(TreeNode<T> val)
    {
        _parent=val;
    }

    public void setTree(Tree<T> val)
    {
        _tree=val;
    }

    public void setData(T data)
    {
        _data=data;
    }

    public int getIndex()
    {
        return _idx;
    }

    public void setIndex(int val)
    {
        _idx=val;
    }

    /**
     * This is null for top-level nodes of a Tree and for detached nodes.
     */
    private TreeNode<T> _parent=null;
    private Tree<T> _tree=null;
    private T _data;
    private ArrayList<TreeNode<T>> _children;
    /**
     * Position in the parent's child list, or -1 when the node is unattached or marked for
     * removal.
     */
    private int _idx;

}
