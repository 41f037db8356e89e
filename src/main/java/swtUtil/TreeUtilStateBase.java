package swtUtil;

import org.eclipse.swt.widgets.TreeItem;

/** State of an iterative tree scan used by the TreeUtil scan methods.
 *  Subclasses override the constructors and methods to provide additional state
 *  information and the operations done on each tree item.
 *  <p>
 *  Scanning the swt TreeItem trees has been broken into iterative operations due 
 *  to response time demands for the user interface. The state is maintained
 *  between calls and passed to the TreeUtil class method, which keeps track of
 *  the depth of the tree loop with a stack of states.
 */
public abstract class TreeUtilStateBase<T>
{
	// data ...
	/// array of swt treeItems
	public TreeItem[] treeItems;
	/// index to the first physical array item not yet looped-on
	public int itemStartId;
	/// loopCnt[0] counts the steps done in the current block; shared by all states of one scan
	public int loopCnt[];
	/// loopLim[0] limits how many steps can be done during one block operation
	public int loopLim[];
	/// object handed on to the child states
	public T objectType;
		
	/// complete flow
	private  boolean _done;
	
	
	
	/// values for the top level state
	public TreeUtilStateBase(TreeItem[] tItems, int lim, T type)
	{
		treeItems = tItems;
		itemStartId = 0;
		
		// Only the top state allocates the one-element counter and limit. Children reuse these
		// arrays, so one count spans the whole stack.
		loopCnt = new int[1];
		loopCnt[0] = 0;
		loopLim = new int[1];
		loopLim[0] = lim;
		
		objectType = type;
		_done = false;
	}
	
	/// values for a next method call to a child iteration
	public TreeUtilStateBase(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, T objT)
	{
		treeItems = tItems;
		// startId_ lets a child begin mid-array; the scan methods always pass 0.
		itemStartId = startId_;
		
		// Stored by reference, not copied: increments and the block reset are seen by every state
		// that shares them.
		loopCnt = loopCnt_;
		loopLim = loopLim_;
		
		objectType = objT;
		_done = false;
	}
	
	public void setObjectType(T val) {
		objectType = val;
	}
	
	/**
	 * Must return the child-level state and pass loopCnt_ and loopLim_ on unchanged, so the block
	 * limit stays shared.
	 */
	public abstract TreeUtilStateBase<T> createNew(TreeItem[] tItems, int startId_, int[] loopCnt_, int[] loopLim_, T objT);

	/**
	 * Must advance itemStartId, since the scan loops never do.
	 */
	public abstract void operate(TreeItem elem);

	public abstract void postOperate(TreeItem elem);
	
	public abstract T getNextObjectType();
	
	public void setDone(boolean val) {
		_done = val;
	}
	
	/**
	 * The scan methods only ever set the bottom state of a stack to done.
	 */
	public boolean getDone() {
		return _done;
	}
			
	@SuppressWarnings("unchecked")
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		///  state info
		sb.append("itemStartId="+itemStartId);
		sb.append(System.lineSeparator());
		sb.append("loopCnt[0]="+loopCnt[0]);
		sb.append(System.lineSeparator());
		sb.append("loopLim[0]="+loopLim[0]);
		sb.append(System.lineSeparator());
		sb.append("_done="+_done);
		sb.append(System.lineSeparator());
		
		return sb.toString();
	}



}
