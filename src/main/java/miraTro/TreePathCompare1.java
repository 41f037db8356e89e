package miraTro;

import java.util.Comparator;

/**
 * Orders tree paths name by name with NodeCompare1; a proper prefix sorts first.
 */
public class TreePathCompare1 implements Comparator<TreePath> {
	public int compare(TreePath o1, TreePath o2) {
		return nCmp.compare(o1.getNodes(), o2.getNodes());
	}

	private NodeCompare1 nCmp = new NodeCompare1();
}
