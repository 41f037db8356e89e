/*
 * Orders NodeState objects by their pathInTree strings with String.compareTo, so the ordering is
 * case-sensitive and by character code. A null path throws NullPointerException.
 */
package panels;

import java.util.Comparator;

import miraTro.OpSysInfo;

public class NodeStateCompare implements Comparator<NodeState> {
	private OpSysInfo opSysInfo = new OpSysInfo();
	
	//----------------------------------------------------------------------------------------
	public NodeStateCompare() {
		
	}
	
    //----------------------------------------------------------------------------------------
    @Override
    public int compare(NodeState o1, NodeState o2) {
    	String val1 = o1.pathInTree;
    	String val2 = o2.pathInTree;
    	if (opSysInfo.getIsWindows()) {
    		return val1.compareTo(val2);
    	} else {
    		return val1.compareTo(val2);
    	}
    }
}
