/*
 * Holds one tree node's path as a single string, the key NodeStateCompare orders by.
 */
package panels;

public class NodeState {
	public String pathInTree;
	
	//----------------------------------------------------------------------------------------
	public NodeState(String val) {
		pathInTree = val;
	}
	
}
