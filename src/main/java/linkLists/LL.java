package linkLists;

import miraTro.Guilog;

import run.MaxSizeNotSetException;

/**
 * Doubly linked list with an optional max size. Once the list is full, addData unlinks the node
 * marked oldest and appends the new data at the tail.
 */
public class LL {   
    private Node front = null;
    private Node tail = null;
    private int size;
    private int maxsize;
    private Node current; 
    private Node oldest=null;    
    private boolean maxset;
    
    public LL() {
        this.size = 0; 
        this.maxset = false;
        // tail is still null here, so current starts as null.
        setCurrent(tail);
    }
   
    /**
     * With a max of 0, every add is dropped. Without a max, the list grows with no bound. With a
     * max, size never goes above it.
     */
    public void addData(Object data) {
    	if(maxset) {
    		if(maxsize==0) {
    			return;
    		}

    		else if(size==0) {//if you haven't reached the max and 
    			Node newnode = new Node(data,null,null);	
    			//LL empty
    			this.front=newnode;//data 1, front=oldest=tail
    			this.oldest=front;	
    			this.tail=newnode;
    			this.size++;		
    			
    		}
    		else if(size==1) {    	
    			// With a max of 1, a second add is dropped rather than replacing the single node.
    			if(size==maxsize) {      //the only size where the maxsize does matter is when max is one
    				return;
    			}			
    			Node newnode = new Node(data,null,null);
    			this.tail= newnode;
    			this.front.next= tail;// data2 only, tail is not null.
    			this.tail.prev= front; 	
    			this.oldest= front;//size1 is data 2. data 3 will replace. but not start of current replacement cycle
    			this.size++;  
    			
    		}
    		else if(size>1 && size<maxsize) {    //if you have more than two nodes but still less than max 
    			Node newnode = new Node(data,null,null);
    			this.tail.next= newnode;
    			newnode.prev= tail;
    			tail= newnode;
    			this.oldest= front;//size1 is data 2. data 3 will replace. but not start of current replacement cycle
    			this.size++;					
    		}
    		else if(size==maxsize) {        
    			//at this point, you are adding onto a full list
    			Node newnode = new Node(data,null,null);    	
    			//if front is oldest. 	Two possibilities: at the very start, or if oldest has not ever been advanced. 
    			if(oldest==front) {
    				this.removeFront();
    				this.oldest=front;
    				if(size==0) {// LL was empty, data 1
    					this.front = newnode;
    	    			this.oldest=front;
    	    			this.tail = newnode;
    	    			this.size++;		
    	    			
    				}
    				if(size==1) {// LL size 1, data 2 
    					this.tail= newnode;
    	    			front.next= tail; //data2 only, tail is not null.
    	    			this.tail.prev= front; 
    	    			this.size++;        			 
    	    		}
    				
    	    		else {
    	    			tail.next= newnode;    	    			
    	    			newnode.prev= tail;
    	    			tail= newnode;
    	    			tail.next= null;
    	    			this.size++;
    	    		}
    			}
    			
    			
    			//if tail is oldest. Two possibilities: at the start, where tail is first after removing front, or if it has never been advanced
    			else if(oldest==tail) {
    				this.removeTail();
    				this.oldest= tail;
    				if(size==1) {// LL size 1, data 2 
        				this.tail= newnode;
        	    			front.next= tail; //data2 only, tail is not null.
        	    			this.tail.prev= front; 
        	    			this.size++;        			 
        	    		}
    				else {
		    			tail.next= newnode;
		    			newnode.prev= tail;
		    			tail= newnode;
		    			tail.next= null;
		    			this.size++;
		    			//oldest no change
    				}
    			}
    			
    			
    			//if neither is oldest, do the swap. 
    			else {
    				Node next = oldest.next;
    				Node prev = oldest.prev;
    				prev.next=next;  //take away old oldest.
    				next.prev=prev;
    				
    				this.oldest= next;//new oldest
    				
    				this.tail.next= newnode; //new on front, tail as usual
    				newnode.prev= tail;
    				tail= newnode;
    				tail.next= null;
    				
    			}
    		}		
    	}//end .ismax
    	
    	//if not max
    	else if(maxset==false) {		//else  if max is not set, neccessarily empty or just one Node
    		Node newnode = new Node(data,null,null);			
    		if(tail==null) {    //check if tail exists, if not, empty
    		    this.front=newnode;
    		    this.oldest=front;
    		    this.tail=newnode; //same    		  
    		}		
    		else if(size==1) {  //if not null but size = 1, means there is only front
    			this.tail= newnode;
    			front.next= tail;
    			tail.prev= front;
    			this.oldest= front;
	    	}//else tail is not empty or size 1, advance   	   
    		else {
    			tail.next= newnode;    	    			
    			newnode.prev= tail;
    			tail= newnode;
    			tail.next= null;    			
    		}		
    		this.size++;    		    	//increment Node count
    	}// end elseif,if is empty
    		
    }   	
    // before removeFront, check if empty
    public void removeFront() {
        Node tmp = this.front;
        this.front = this.front.next;
        this.front.prev= null;
        tmp.prev = null;
        tmp.next = null;
        tmp.data = null;
        tmp = null;
        this.size--;
    }
    /**
     * Needs at least two nodes, because the new tail is dereferenced.
     */
    public void removeTail() {
    	Node tmp = this.tail;
        this.tail = this.tail.prev;
        this.tail.next = null;
        tmp.prev = null;
        tmp.next = null;
        tmp.data = null;
        tmp = null;
        this.size--;
    }
    
    public Node getFront() {
    	if(this.isEmpty()) return null;
        return this.front;
    }
    public Node getTail(){
    	if(this.isEmpty()) return null;
    	return this.tail;
    }
    
    /**
     * getTailString() returns the string form of the tail node. See `getTail` 
     * 	for further reference.
     */
   public String getTailString(){
    	// Unlike getTail, there is no empty check here.
    	return this.tail.toString();
    }
    
    public Node getNext(Node node) {
        return node.next;
    }
    
    public Node getPrev(Node node) {
        return node.prev;
    }
    
    public boolean isEmpty() {
        if(this.front==null) return true;
        else return false;
    }
    
    public int getSize(){
        return this.size;
    }
    
    /**
     * Example: nodes "0","1","2" give "{0,1,2}".
     */
    public String toString() {
    	if(this.size==0) {
    		return "{}";
    	}
    	else if(this.size==1) {
    		return "{"+this.front.data+"}";
    	}
    	else {
	        Node tmp = this.front;
	        String string = "{" + tmp.data;
	        tmp = tmp.next;
	      
	        // Stops on the last node so that it is written together with the closing brace.
	        while (tmp.next != null) {
	            string += "," + tmp.data;
	        	tmp = tmp.next;
	        }
	        
	        string += "," + tmp.data + "}";
	        return string;
	    	}
	  }
    
   	public void setCurrent(Node node) {
		this.current = node;		
	}
	
	/**
	 * There is no null check, so stepping past either end leaves current null.
	 */
	public void decrementCurrent() {
		this.current= this.current.prev;		
	}
	
	public void incrementCurrent() {
		this.current= this.current.next;
	}

	public Node getCurrent() {
		return this.current;
	}
	
	
	/**
	 * Moves the tail node to the front. Example: {a,b,c} becomes {c,a,b}, and with two nodes the
	 * pair is swapped.
	 */
	public void moveToFront() {
		if(this.size==0) {
			return;
		}
		else if(this.size==1) {
			return;
		}
		else if(this.size==2) {    	 
			Guilog.out_println("size is 2");
    		Node tmp = this.tail;
    		this.tail=this.tail.prev;  
    		Guilog.out_println("before tail.next = null, tail is: "+this.tail.data.toString());
    		this.tail.next=null;
    		Guilog.out_println("after tail.next = null");
    		this.front= tmp;
    		this.front.next= tail; //old tail becomes next, old front next is still there
    		this.front.prev= null; //old tail prev still is old front
    		this.tail.prev= front;
    		tmp=null;
    		return;
    		
    	}	
    	else {
    		Node tmp = this.tail;  
    		this.tail=this.tail.prev;
    		this.tail.next=null;
    		this.front.prev= tmp; //a temporary binding as tmp's next is null
    		tmp.next= this.front;//now the binding is real
    		this.front=tmp;						//basically all that was done was making tmp the new front and making the old front now next. 
    		this.front.prev=null;
    		// The moved node is now at the front, so the new tail is treated as the next node to
    		// evict.
    		if(tmp==oldest) {            //specifically for maxsize. 
    			this.oldest=tail;   //tail now effectively is oldest. 
    		}
    		tmp=null;
    					
    	}
		
}
	/**
	 * Only affects later adds; nodes already in the list are not trimmed.
	 */
	public void setMaxSize(int n) {
		this.maxset= true;
		this.maxsize=n;
		
	}

	/**
	 * Throws when setMaxSize was never called.
	 */
	public int getMaxSize() throws MaxSizeNotSetException {	
		if(maxset==false) {
			throw new MaxSizeNotSetException();
		}
		return this.maxsize;
		
	}
	
	public void removeOldest() {  
		if(oldest==front) { //oldest heavily presupposes LL maxes are indeed set, obviously. 
    		this.removeFront();     		
    	}
    	else {
    	
    		Node tmp = oldest;
    		oldest=(oldest.next!=null) ? oldest.next : oldest.prev;//shift towards tail
    		this.deleteNode(tmp);
    		
    	}
	}
	
	/**
	 * n must belong to this list. The front and tail cases carry the two-node precondition of
	 * removeFront and removeTail.
	 */
	public void deleteNode(Node n) {  
		if(n==front) {
    		this.removeFront();     		
    	}
    	else if(n==tail) {
    	
    		this.removeTail(); 		
    	}
    	else {
    		// unlink a node between front and tail
    		Node tmp = n;
    		tmp.next.prev=tmp.prev;
    		tmp.prev.next=tmp.next;
    		n= null;
    		this.size--;
    		
    	}
	}

	/**
	 * When no max was set, maxsize is 0, so this is true only for an empty list.
	 */
	public boolean isFullToMax() {
		if(this.size==this.maxsize) return true;
		else return false;		
	}
	
	/**
	 * Matches on data.toString(), so every node's data must be non-null.
	 */
	public boolean contains(String match) {
		//backwards search from tail, comparing the string form of the data
		Node tmp = this.tail;
    	while(tmp!=null) {
    		if(tmp.data.toString().equals(match)) {
    			return true;
    		}
    		tmp = tmp.prev;
    	}
    return false;
	
}
	
	/**
	 * Only front, tail and size are reset; maxsize and maxset stay as they were.
	 */
	public void clear()
	{
		Guilog.out_println("in programLL clear()");

        Node previous = front;
        Node current = front;
        while (current != null)
        {
            previous = current;
            current = current.next;
            previous = null;
        }
        front = null;
        tail = null;
        size = 0;
	}//end clear()
	
  /**
   * Demo with max 5: after adding "0" to "5", "0" has been evicted, so contains("0") and
   * contains("6") print false.
   */
  public static void main(String[] args) {

   	LL ll = new LL();
   	ll.setMaxSize(5);
   	ll.addData("0");
   	
  	Guilog.out_println("front: "+ll.front.data.toString());
  	Guilog.out_println("oldest: "+ll.oldest.data.toString());

   	ll.addData("1");

  	Guilog.out_println("front: "+ll.front.data.toString());
  	Guilog.out_println("oldest: "+ll.oldest.data.toString());

   	ll.addData("2");

  	Guilog.out_println("front: "+ll.front.data.toString());
  	Guilog.out_println("oldest: "+ll.oldest.data.toString());

   	ll.addData("3");

  	Guilog.out_println("front: "+ll.front.data.toString());
  	Guilog.out_println("oldest: "+ll.oldest.data.toString());

   	ll.addData("4");

  	Guilog.out_println("front: "+ll.front.data.toString());
  	Guilog.out_println("oldest: "+ll.oldest.data.toString());

   	ll.addData("5");

   	Guilog.out_println("front: "+ll.front.data.toString());
   	Guilog.out_println("oldest: "+ll.oldest.data.toString());
   
   	Guilog.out_println(ll.toString());

   	

   	Guilog.out_println("");
   	Guilog.out_println("");
   	Guilog.out_println("");
   	
   	
   	
   	
   	Guilog.out_println(ll.contains("0"));
   	Guilog.out_println(ll.contains("1"));
   	Guilog.out_println(ll.contains("2"));
   	Guilog.out_println(ll.contains("3"));
   	Guilog.out_println(ll.contains("4"));
   	Guilog.out_println(ll.contains("5"));
   	Guilog.out_println(ll.contains("6"));
   	
   }
    
}
