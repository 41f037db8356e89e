package linkLists;

/**
 * Node of LL. toString delegates to data, so a node whose data was nulled by a removal throws.
 */
public class Node
	{

	    public Object data;
	    public Node next;
	    public Node prev;
	 
	    public Node(Object data, Node next, Node prev) {
	        this.data = data;
	        this.next = next;
	        this.prev = prev;
	    }
	 
	    public String toString()
	    {
	    	return data.toString();
	    }
	}
