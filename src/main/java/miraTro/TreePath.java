package miraTro;

import java.io.File;
import java.util.Collection;

import codeParse.PackagePath;

/**
 * A path of names in a tree or on the file system, e.g. home/User1/Dir1 as [home, User1, Dir1].
 * A path starting with the separator has an empty first name. Unlike a PackagePath, it prints
 * with File.separator.
 */
public class TreePath extends PackagePath {

	public TreePath() { super(); }

	public TreePath(Collection<String> nodes) { super(nodes); }

	/**
	 * Copies the node list so the two paths can change independently.
	 */
	public TreePath(TreePath obj) { super(obj); }

	/**
	 * Splits on File.separator.
	 */
	public TreePath(String path) { super(path, File.separator); }

	public TreePath(String path, String sep) { super(path, sep); }

	/**
	 * The nodes of head followed by the nodes of tail, as a new path.
	 */
	public static TreePath concat(TreePath head, TreePath tail) {
		TreePath tmp = new TreePath(head);
		tmp.getNodes().addAll(tail.getNodes());
		return tmp;
	}

	public String toString() { return toFilePath(); }

	public void addLast(String name) { getNodes().add(name); }

	public String removeLast() { return getNodes().remove(size()-1); }

	public String getFirst() { return get(0); }

	public String getLast() { return get(size()-1); }

	/**
	 * All the nodes except the last, as a new path; [a, b, C] gives [a, b].
	 */
	public TreePath getBasePath() { return new TreePath(getLocation()); }
}
