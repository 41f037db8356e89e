package miraTro;

import java.util.List;

/**
 * Compares a list of names, usually the head of a longer path, with a tree path, using
 * NodeCompare2. Zero means the list holds exactly the names of the path.
 */
public class TreePathCompare2 {
	public int compare(List<String> o1, TreePath o2) {
		return nCmp.compare(o1, o2.getNodes());
	}

	private NodeCompare2 nCmp = new NodeCompare2();
}
