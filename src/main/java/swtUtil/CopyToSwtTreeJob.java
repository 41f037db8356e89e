/*
 * Copies a node tree into an SWT tree in blocks on the UI thread. The constructor puts one
 * CopyToSwtTreeState, built from the source nodes, target tree, mapper and the caller's block
 * limit, alone on a stack. run() calls TreeUtil.copyToSwtTree with it through Display.syncExec
 * until that state is done.
 */
package swtUtil;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;
import miraTro.Tree;

class CopyToSwtTreeJob implements Runnable {
	/// how many loops
	public int nLoops;
	
	public CopyToSwtTreeState state;
	
	public ArrayDeque stateStack;
	
	public boolean done;
	public int cnt;
	
	private final Display swtDisplay;
		
	@SuppressWarnings("unchecked")
	public CopyToSwtTreeJob(int nLoops_, Tree fromTree, org.eclipse.swt.widgets.Tree toSwtTree, TreeDataMapper mapper, Display swtDisplay_)
	{
		swtDisplay = swtDisplay_;
		
		done = false;
		cnt = 0;
		// how many loops
		nLoops = nLoops_;
		state = new CopyToSwtTreeState(fromTree.getNodes(), nLoops, toSwtTree, mapper);
		stateStack = new ArrayDeque();
		stateStack.push(state);
		
		Guilog.out_println("TreeUtil::copyToSwtTree:: "
				+ " state.treeNodes.getNodes().size()="+ state.treeNodes.size() );

	}
	
	public void run() 
	{
		Guilog.out_println("TreeUtil::copyToSwtTree:: "
				+ " call copyToSwtTree");
	do {
		swtDisplay.syncExec(
				new Runnable() {
					public void run() {
						
						TreeUtil.copyToSwtTree(stateStack);}
		});
		// syncExec returns only after the block has run, so cnt counts finished blocks.
		cnt++;
	} while (!state.getDone());
		
		done = true;
	
		Guilog.out_println("TreeUtil::copyToSwtTree:: "
				+ " call copyToSwtTree returned; cnt="+ cnt++);

	}
}
