/*
 * Doubly linked node holding one Vector row, which ProgramLL links and unlinks directly through
 * the public next and prev fields.
 */
package linkLists;

import java.util.Vector;

public class ProgramNode
	{

	    public Vector data;
	    public ProgramNode next;
	    public ProgramNode prev;
	 
	    public ProgramNode(Vector data, ProgramNode next, ProgramNode prev) {
	        this.data = data;
	        this.next = next;
	        this.prev = prev;
	    }
	 
	    public Vector getData() {
	        return data;
	    }
	    
	    
	    public String toString()
	    {
	    	// Logging a node shows its Vector's contents.
	    	return data.toString();
	    }
	}
