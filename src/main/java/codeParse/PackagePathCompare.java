package codeParse;

import java.util.Comparator;

import miraTro.NodeCompare1;

public class PackagePathCompare implements Comparator<PackagePath> {
	
	
	/**
	 * Compares the full node lists with NodeCompare1.
	 */
	public int compare(PackagePath o1, PackagePath o2) {		
	
		return nCmp.compare(o1.getNodes(), o2.getNodes());
	}
	
	private NodeCompare1 nCmp = new NodeCompare1();
}
