/*
 * Copies an SWT tree's items into a node tree in blocks on the UI thread. The constructor puts one
 * CopySwtTreeState with a 64-step block limit alone on a stack. run() then passes that stack to
 * TreeUtil.scanAndPreOperate inside Display.syncExec, one block per call, until the bottom state
 * is done.
 */
package swtUtil;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

class CopyFromSwtTreeJob implements Runnable {
	/// how many loops
	public int nLoops;
	
	public CopySwtTreeState state;
	
	public ArrayDeque stateStack;
	
	public boolean done;
	public int cnt;
	
	private final Display swtDisplay;
		
	@SuppressWarnings("unchecked")
	public CopyFromSwtTreeJob(TreeItem[] treeItems, Display swtDisplay_)
	{
		swtDisplay = swtDisplay_;
		
		done = false;
		cnt = 0;
		// how many loops
		nLoops = 64;
		state = new CopySwtTreeState<>(treeItems, nLoops);
		stateStack = new ArrayDeque();
		stateStack.push(state);
		// Creates one node per top-level item before any scan step, then makes that node list the
		// state's objectType.
		state.getTree().createNullNodes(treeItems.length);
		state.setObjectType(state.getTree().getNodes());
		TreeUtilStateBase<?> obj = (TreeUtilStateBase<?>) stateStack.peekFirst();
		Guilog.out_println("TreeUtil::sort:: "
				+ " state obj="+obj.toString() );
	}
	
	public void run() 
	{
		Guilog.out_println("TreeUtil::sort:: "
				+ " call scanAndPreOperate");
	// With no items the first block marks the state done at once, so the loop runs once and cnt
	// ends at 1.
	do {
		swtDisplay.syncExec(
				new Runnable() {
			public void run() {
				TreeUtil.scanAndPreOperate(stateStack);
				cnt++;
					}});
	} while (!state.getDone());
		done = true;

		Guilog.out_println("TreeUtil::sort:: "
				+ " call scanAndPreOperate returned; cnt="+ cnt++);

	}
}
