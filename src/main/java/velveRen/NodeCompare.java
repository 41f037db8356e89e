package velveRen;

import java.util.Comparator;

import miraTro.TreeNode;
import miraTro.TreePath;

public class NodeCompare<T> implements Comparator<TreeNode<NodeData<T>>> {

	// Function to sort the tree based
	// on last string in the path

	// In the example we are using NodeData<FileData>

	@Override
	public int compare(TreeNode<NodeData<T>> o1, TreeNode<NodeData<T>> o2) {

		TreePath t1 = o1.getData().getNodePath();
		TreePath t2 = o2.getData().getNodePath();

		// Only the last name of each path is compared, so this orders siblings, not whole paths.
		return t1.getLast().compareTo(t2.getLast());

	}

}
