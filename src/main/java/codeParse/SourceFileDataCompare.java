/*
 * Orders SourceFileData objects by handing the node lists of their relative paths to one shared
 * NodeCompare1 instance.
 */
package codeParse;

import java.util.Comparator;

import miraTro.NodeCompare1;

public class SourceFileDataCompare implements Comparator<SourceFileData> {

	public int compare(SourceFileData o1, SourceFileData o2) {
		return nCmp.compare(o1.relativePath.getNodes(), o2.relativePath.getNodes());
	}
	
	private  NodeCompare1 nCmp = new NodeCompare1();
	
}
