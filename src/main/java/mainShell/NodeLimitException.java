package mainShell;

import miraTro.TreeNode;

import treeData.TreeData;

/**
 * Thrown when adding nodes would take a tree over its node count limit. When the user declines to
 * raise the limit, it is thrown again with the tree node of the folder being filled.
 */
public class NodeLimitException extends Exception {

	private static final long serialVersionUID = 1L;

	private transient TreeNode<TreeData> treeNode;

	public NodeLimitException(String msg) {
		super(msg);
	}

	public NodeLimitException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NodeLimitException(String msg, TreeNode<TreeData> treeNode, Throwable cause) {
		super(msg, cause);
		this.treeNode = treeNode;
	}

	public TreeNode<TreeData> getTreeNode() {
		return treeNode;
	}

}
