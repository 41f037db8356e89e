/*
 * Carries the outcome of adding a path to the file tree: the tree node that was reached or made,
 * and whether any node was newly created.
 */
package velveRen;

import miraTro.TreeNode;

public class AddNodeResult {

	public TreeNode<NodeData<FileData>> 	resultNode;
	public boolean							created;

	public AddNodeResult() {
		resultNode = null;
		created = false;
	}

	public AddNodeResult(TreeNode<NodeData<FileData>> trNode, boolean flag) {
		resultNode = trNode;
		created = flag;
	}

	public String toString() {
		String tmp = "";

		tmp += "resultNode==";
		tmp += System.lineSeparator();
		tmp += resultNode.toString();
		tmp += System.lineSeparator();
		tmp += "created==" + created;

		return tmp;
	}

	// If the node is null then returns null,
	// otherwise returns the data
	public FileData getFileData() {
		if (resultNode != null) {
			// Unwraps twice: the tree node holds a NodeData, whose payload is the FileData, which
			// may itself be null.
			return resultNode.getData().getData();
		}
		return null;
	}

}
