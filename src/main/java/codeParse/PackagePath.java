package codeParse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A dotted or file-system path held as its list of nodes, e.g. a.b.C as [a, b, C].
 */
public class PackagePath {

	
	private ArrayList<String>  _nodes;
	
	
	
	public PackagePath() { _nodes = new ArrayList<String>(5); }
	
	public PackagePath(Collection<String> nodes) {
		_nodes = new ArrayList<String>(nodes);
	}
	
	/**
	 * Copies the node list so the two paths can change independently.
	 */
	public PackagePath(PackagePath obj) { _nodes = new ArrayList<String>(obj._nodes); }
	
	
	/**
	 * Only "." or File.separator is accepted. An empty name gives one empty node, and a trailing
	 * separator adds an empty last node.
	 */
	public PackagePath(String packageName, String sep) {
		
		if ( !sep.equals(".") && !sep.equals(File.separator) )
			throw new RuntimeException("PackagePath::constr:: sep must be either File.separator or \".\"");
		
		String[] result = ParseTools.split(packageName, sep);
		_nodes = new ArrayList<String>(Arrays.asList(result));
	}
	
	
	public String toString() { return toPackageName(_nodes); }
	
	public String toPackageName() { return toPackageName(_nodes); }
	/**
	 * Joins with dots, e.g. [a, b, C] gives a.b.C; no nodes give "".
	 */
	public static String toPackageName(Collection<String> nodes) {
		if (nodes.size() == 0) return "";
		
		Iterator<String> it = nodes.iterator();
		String tmp = "";
		int cnt = 0;
		int lim = nodes.size() - 1;
		while (it.hasNext()) {
			tmp += it.next();
			if (cnt < lim) tmp += ".";
			cnt++;
		}
		
		return tmp;		
	}
	
	
	public String toFilePath() { return toFilePath(_nodes); }
	/**
	 * Same join with File.separator, e.g. a/b/C where the separator is "/".
	 */
	public static String toFilePath(Collection<String> nodes) {
		if (nodes.size() == 0) return "";
		
		Iterator<String> it = nodes.iterator();
		String tmp = "";
		int cnt = 0;
		int lim = nodes.size() - 1;
		while (it.hasNext()) {
			tmp += it.next();
			if (cnt < lim) tmp += File.separator;
			cnt++;
		}
		
		return tmp;		
	}
	
	
	public Iterator<String> getIterator() { return _nodes.iterator(); }
	public String get(int id)             { return _nodes.get(id); }
	public int    size()                  { return _nodes.size(); }
	
	
	/**
	 * Returns the live list; changing it changes this path.
	 */
	public ArrayList<String> getNodes()  { return _nodes; }
	
	/**
	 * These are subList views of the live list. A view fails once the path's size changes.
	 */
	public List<String> getSubNodes(int val) { return _nodes.subList(0, val); }
	public List<String> getSubNodes(int from, int to) { return _nodes.subList(from, to); }
	
	// Returns all the nodes except the last node in the list
	public List<String> getLocation() {
		ArrayList<String> tmp = null;

		// A single node or none gives an empty list; [a, b, C] gives [a, b].
		if (_nodes.size() > 1) {
			int lim = _nodes.size()-1;
			tmp = new ArrayList<String>(lim);
			for (int ii=0; ii < lim; ii++) { tmp.add(_nodes.get(ii)); }
			
			return tmp;
		}
		
		tmp = new ArrayList<String>();
		return tmp;
	}
	
	
	// Returns the last node in the list
	public String getName() { 
		if (_nodes.size() > 0) return _nodes.get(_nodes.size()-1); 
		
		return "";
	}


}
