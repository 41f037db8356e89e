package codeParse;

import java.util.Comparator;
import java.util.List;

import miraTro.NodeCompare1;

/**
 * This compare is used for sorting the project imports, and compares only the last n
 * nodes in the arrays
 * 
 *
 */
public class PackagePathCompareTail implements Comparator<PackagePath> {
	
	
	
	public PackagePathCompareTail(int numNodes) { _numNodes = numNodes; }
	
	/**
	 * With numNodes 1, [a, b, C] and [x, C] compare as [C] and [C]. A path shorter than numNodes
	 * is compared whole, and a negative numNodes throws.
	 */
	public int compare(PackagePath o1, PackagePath o2) {		
		
		List<String> oo1;
		if (o1.size() >= _numNodes) oo1 = o1.getSubNodes(o1.size()-_numNodes, o1.size());
		else                        oo1 = o1.getNodes();
			
		List<String> oo2;
		if (o2.size() >= _numNodes) oo2 = o2.getSubNodes(o2.size()-_numNodes, o2.size());
		else                        oo2 = o2.getNodes();		
		
		return nCmp.compare(oo1, oo2);
	}
	
	
	private NodeCompare1 nCmp = new NodeCompare1();
	private int _numNodes;
}
