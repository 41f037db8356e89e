package linkLists;

import java.util.Vector;

import miraTro.Guilog;

/**
 * Doubly linked list of Vectors keyed by element 0. tracker and position give forward iteration
 * starting from getFront.
 */
public class ProgramLL<E> implements LinkL<E> {

	// fields here
	private ProgramNode front = null;
	private ProgramNode tail = null;
	private ProgramNode tracker = null;
	private int size = 0;
	private int position = 0;

	// methods here
	public void addData(Vector data) {
		ProgramNode newnode = new ProgramNode(data, null, null);
		// add to end of list
		if (tail == null) // list is empty
		{
			front = newnode;
			tracker = front;
			tail = newnode;
		} else if (size == 1) {
			tail = newnode;
			front.next = tail;
			tail.prev = front;
			tail.next = null;
		} else // size > 1
		{
			tail.next = newnode;
			newnode.prev = tail;
			tail = newnode;
			tail.next = null;
		}

		size++;
	}

	/**
	 * Removes the first node whose element 0 equals key. When nothing matches, the list is
	 * unchanged. A single non-matching node is also left in place.
	 */
	public void deleteData(String key) {
		if (isEmpty()) {
			Guilog.out_println("cannot delete from empty list");
			return;
		}
		// if only one node exists
		if (size == 1 && front.data.elementAt(0).equals(key)) {
			Guilog.out_println("only one node exists in the ProgramLL and it has the matching data");
			front.data = null; // delete the data
			front = null;
			tail = null;
			size--;
			return;
		} else if (size > 1) {
			Guilog.out_println("the size is: " + size);
			ProgramNode tmp = front;
			boolean stop = false;
			while (!stop && tmp != null) {
				Guilog.out_println("tmp containes: " + tmp);

				// if you are traversing through list, delete the node when
				// found
				if (tmp == front && tmp.data.elementAt(0).equals(key)) // delete
																		// the
																		// first
																		// node
																		// of
																		// the
																		// ProgramLL
				{
					Guilog.out_println("deleted the first node");
					// size > 1 here, so the front always has a successor to promote.
					front = front.next;
					front.prev = null;
					tmp.data = null; // delete the data as well
					tmp = null;
					size--;
					stop = true;
				} else {
					tmp = tmp.next;
					Guilog.out_println("tmp incremented, contains: " + tmp);
					if (tmp == null) {
						Guilog.out_println("didn't find match.");
						return;
					} else if (tmp == tail && tmp.data.elementAt(0).equals(key)) {

						removeTail();

						Guilog.out_println("deleted last node");
						stop = true;
					} else if (tmp.data.elementAt(0).equals(key)) {
						Guilog.out_println("deleting any node in between first and last nodes");
						ProgramNode helper = tmp.next; // node after the one
														// being unlinked
						helper.prev = tmp.prev;
						tmp.prev.next = helper;
						tmp.next = null;
						tmp.prev = null;
						tmp.data = null;
						tmp = null;
						size--;
						stop = true;
					}
				}
			}
		}
	}

	// stub: builds a node but does not link it into the ProgramLL
	public void insertBefore(Vector data, Vector next) {
		ProgramNode newnode = new ProgramNode(data, null, null);
		ProgramNode tmp = front;
		// walk the list without inserting
		while (tmp != null) {
			tmp = tmp.next;
		}
	}

	// stub: builds a node but does not link it into the ProgramLL
	public void insertAfter(Vector prev, Vector data) {
		ProgramNode newnode = new ProgramNode(data, null, null);
	}

	/**
	 * Needs at least two nodes, because the new tail is dereferenced.
	 */
	private void removeTail() {
		ProgramNode tmp = this.tail;
		this.tail = this.tail.prev;
		tmp.prev = null;
		tmp.next = null;
		tail.next = null;
		tmp.data = null;
		tmp = null;
		this.size--;
	}

	public void removeFront() {
		ProgramNode tmp = this.front;
		if (tmp == null) {
			return;
		}
		this.front = this.front.next;
		if (this.front == null) {
			this.tail = null;
		} else {
			this.front.prev = null;
		}
		tmp.prev = null;
		tmp.next = null;
		tmp.data = null;
		tmp = null;
		this.size--;
	}

	/**
	 * Resets the iteration: tracker goes back to front and position to 0.
	 */
	public ProgramNode getFront() {
		if (this.isEmpty()) {
			return null;
		}
		// set tracker to be head which will be used to keep track of its
		// successors
		tracker = front;
		// set your position to the beginning
		this.position = 0;

		// return the first node
		return front;
	}

	// return the next ProgramNode in the list given the current
	// programNode in tracker
	public ProgramNode getNext() {
		if (front == null) {
			return front;
		}

		tracker = tracker.next;// advance tracker
		position++;
		// return new current
		return tracker;
	}

	public int getPosition() {
		return position;
	}

	public int getSize() {
		return this.size;
	}

	// is there a node after tracker
	public boolean hasMoreElements() {
		if (tracker != null && tracker.next != null)
			return true;
		else
			return false;
	}

	/**
	 * tracker and position keep their old values; call getFront before iterating again.
	 */
	public void clear() {
		Guilog.out_println("in programLL clear()");

		ProgramNode previous = front;
		ProgramNode current = front;
		while (current != null) {
			previous = current;
			current = current.next;
			previous = null;
		}
		front = null;
		tail = null;
		size = 0;
	}// end clear()

	public boolean isEmpty() {
		if (this.front == null)
			return true;
		else
			return false;
	}

	/**
	 * Logs each node's data on its own line and returns nothing.
	 */
	public void printList() {
		Guilog.out_println("");
		Guilog.out_println("entered printList()");
		String list = new String();
		if (!isEmpty()) {
			Guilog.out_println("entered else in printList()");
			ProgramNode tmp = front;
			list = tmp.data.toString();
			Guilog.out_println(list);
			while ((tmp = tmp.next) != null) {
				list = tmp.data.toString();
				Guilog.out_println(list);
			}
		} else {
			list = null;
		}
		Guilog.out_println("before returning list");
	}

	public void printListLines() {
		String list = new String();
		if (!isEmpty()) {
			ProgramNode tmp = front;
			list = tmp.data.toString();
			Guilog.out_println(list);
			while ((tmp = tmp.next) != null) {
				list = tmp.data.toString();
				Guilog.out_println(list);
			}
		} else {
			list = null;
		}
	}

	/** main method */
	public static void main(String args[])

	{
		// Deletes "funny" (a middle node), then "rita" (the front), then "rita" again, which finds
		// no match.
		ProgramLL list = new ProgramLL();
		Vector<String> rita = new Vector<String>();
		rita.addElement("rita");
		Vector<String> lazanja = new Vector<String>();
		lazanja.addElement("lazanja");
		Vector<String> is = new Vector<String>();
		is.addElement("is");
		Vector<String> funny = new Vector<String>();
		funny.addElement("funny");
		Vector<String> girl = new Vector<String>();
		girl.addElement("girl");

		list.addData(rita);
		list.addData(lazanja);
		list.addData(is);
		list.addData(funny);
		list.addData(girl);

		Guilog.out_println(list.getFront());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.hasMoreElements());

		list.deleteData("funny");
		Guilog.out_println(list.getFront());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.hasMoreElements());

		list.deleteData("rita");
		Guilog.out_println(list.getFront());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.hasMoreElements());

		list.deleteData("rita");
		Guilog.out_println(list.getFront());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.getNext());
		Guilog.out_println(list.hasMoreElements());
	}

}
