/*
 * Rebuilds the SWT tree from the node tree gathered by a SortCopyJob. It works in 64-step blocks,
 * running TreeUtil.copyToSwtTree on the UI thread through Display.syncExec until the bottom state
 * is done. TreeUtil.sort creates it only after the copy job has run, its nodes are sorted and the
 * SWT tree is emptied.
 */
package swtUtil;

import java.util.ArrayDeque;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;

class SortBuildTreeJob implements Runnable {
	/// how many loops
	public int nLoops;
	
	public CopyToSwtTreeState state;
	
	public ArrayDeque stateStack;
	
	public boolean done;
	public int cnt;
	
	private final Display swtDisplay;
		
	@SuppressWarnings("unchecked")
	public SortBuildTreeJob(SortCopyJob copyJob_, Tree tree_, TreeDataMapper mapper_, Display swtDisplay_)
	{
		swtDisplay = swtDisplay_;
		
		done = false;
		cnt = 0;
		// how many loops
		nLoops = 64;
		state = new CopyToSwtTreeState(copyJob_.state.getTree().getNodes(), nLoops, tree_, mapper_);
		stateStack = new ArrayDeque();
		stateStack.push(state);
		
		Guilog.out_println("TreeUtil::sort:: "
				+ " state.treeNodes.getNodes().size()="+ state.treeNodes.size() );

	}
	
	public void run() 
	{
		Guilog.out_println("TreeUtil::sort:: "
				+ " call copyToSwtTree");
	do {
		swtDisplay.syncExec(
				new Runnable() {
					public void run() {
						
						TreeUtil.copyToSwtTree(stateStack);}
		});
		cnt++;
	} while (!state.getDone());
		
		done = true;
	
		Guilog.out_println("TreeUtil::sort:: "
				+ " call copyToSwtTree returned; cnt="+ cnt++);

	}
}
