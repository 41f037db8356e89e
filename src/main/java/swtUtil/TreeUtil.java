package swtUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;
import miraTro.TreeNode;


/// Static tree scanning functions
public class TreeUtil {

	/** A block-wise scan loop over the swt tree items.
	 *  operate() is called on each item before its children are scanned.
	 *  The scan stops after loopLim[0] steps so the gui is not blocked;
	 *  call again with the same stack until the top state is done.
	 *  @param stateStack stack of scan states, the top state is the current tree level */
	@SuppressWarnings("unchecked")
	public static <__Tp> void scanAndPreOperate(ArrayDeque<TreeUtilStateBase<__Tp>> stateStack) 
	{
		
		// Each call runs one block of at most loopLim[0] steps and returns; the stack keeps the
		// scan position, so the next call resumes where this one stopped.
		boolean doit = true;    // doit can become false
		TreeUtilStateBase<__Tp> state = stateStack.peekFirst();
		while (doit) {
			boolean callAgain = false;
			
			// if max loops achieved
			if (  state.loopCnt[0] >= state.loopLim[0] ) {
				// loopLim[0] must be positive. The check comes before any step, so with zero no
				// call would ever advance the scan.
				doit = false; 			
				// loopCnt is one array shared by every state on the stack, so this reset clears
				// the count for all levels at once.
				state.loopCnt[0] = 0;    // zero the loop counts for the next call
				
			}
			
			if (doit) {
				if (state.itemStartId < state.treeItems.length) {
					// create a new child state
					TreeItem elem = state.treeItems[state.itemStartId];
					// This loop never advances itemStartId. operate() must do it, or the same item
					// would be visited again after its children return.
					state.operate(elem);
					state.loopCnt[0]++;
					// The child shares loopCnt and loopLim by reference, so steps at any depth
					// count against one limit. Example: with limit 64, a block ends after 64
					// operate calls and level returns combined.
					TreeUtilStateBase<__Tp> nextState = state.createNew(elem.getItems(), 0, state.loopCnt, state.loopLim, state.getNextObjectType());
					stateStack.push(nextState);
					state = nextState;
					callAgain = true;
				}
				
				if (!callAgain) {
					// if not at top level stack
					if (stateStack.size() > 1) {
						// The child level is finished: drop it and resume the parent at its
						// current itemStartId. The return counts as a step too.
						state = stateStack.pop();
						state = stateStack.peekFirst();
						state.loopCnt[0]++;
					}
					else {
						// The bottom state is never popped, and only it is marked done; the jobs
						// poll that state. An empty item array ends here on the first call.
						doit = false;  // reached end of top level stack
						state = stateStack.peekFirst();  // don't actually need to pop() anything
						state.setDone(true);  // partial scan is done
					}
				}
			}

		}
	}
	
	/** A block-wise scan loop over the swt tree items.
	 *  operate() is called on each item before its children are scanned,
	 *  postOperate() on the parent item after returning from its children.
	 *  The scan stops after loopLim[0] steps so the gui is not blocked;
	 *  call again with the same stack until the top state is done.
	 *  @param stateStack stack of scan states, the top state is the current tree level */
	@SuppressWarnings("unchecked")
	public static <__Tp> void scanAndOperate(ArrayDeque<TreeUtilStateBase<__Tp>> stateStack) 
	{
		
		boolean doit = true;    // doit can become false
		TreeUtilStateBase<__Tp> state = stateStack.peekFirst();
		while (doit) {
			boolean callAgain = false;
			
			// if max loops achieved
			if (  state.loopCnt[0] >= state.loopLim[0] ) {
				doit = false; 			
				state.loopCnt[0] = 0;    // zero the loop counts for the next call
				
			}
			
			if (doit) {
				if (state.itemStartId < state.treeItems.length) {
					// create a new child state
					TreeItem elem = state.treeItems[state.itemStartId];
					// Same item visiting as in scanAndPreOperate; operate() must advance
					// itemStartId.
					state.operate(elem);
					state.loopCnt[0]++;
					TreeUtilStateBase<__Tp> nextState = state.createNew(elem.getItems(), 0, state.loopCnt, state.loopLim, state.getNextObjectType());
					stateStack.push(nextState);
					state = nextState;
					callAgain = true;
				}
				
				if (!callAgain) {
					// if not at top level stack
					if (stateStack.size() > 1) {
						state = stateStack.pop();
						state = stateStack.peekFirst();
						
						// call the postOperate which is the only real difference from preOperate
						// this will allow copying between tree types
						if (state.itemStartId < state.treeItems.length) {
							// postOperate() gets the parent's item at itemStartId as operate()
							// left it. If the parent has no item left there, nothing is called and
							// no step is counted.
							TreeItem elem = state.treeItems[state.itemStartId];
							state.postOperate(elem);
							state.loopCnt[0]++;
						}
						
					}
					else {
						doit = false;  // reached end of top level stack
						state = stateStack.peekFirst();  // don't actually need to pop() anything
						state.setDone(true);  // partial scan is done
					}
				}
			}

		}
	}
	
	/** pop the current state and reset to state's parent */
	@SuppressWarnings("unchecked")
	public static <__Tp> void popStateStack(ArrayDeque<TreeUtilStateBase<__Tp>> stateStack) 
	{
		TreeUtilStateBase<__Tp> state = null;
		// Does one level return outside the block loop, without checking loopLim[0]; at the bottom
		// it only marks the scan done.
		if (stateStack.size() > 1) {
			state = stateStack.pop();
			state = stateStack.peekFirst();
			// call the postOperate which is the only real difference from preOperate
			// this will allow copying between tree types
			if (state.itemStartId < state.treeItems.length) {
				TreeItem elem = state.treeItems[state.itemStartId];
				state.postOperate(elem);
				state.loopCnt[0]++;
			}
		}
		else {
			state = stateStack.peekFirst();  // don't actually need to pop() anything
			state.setDone(true);  // partial scan is done
		}
			
	}

	
	/** A block-wise copy loop from the java tree nodes to the swt tree.
	 *  operate() is called on each node before its children are copied.
	 *  The copy stops after loopLim[0] steps so the gui is not blocked;
	 *  call again with the same stack until the top state is done.
	 *  @param stateStack stack of copy states, the top state is the current tree level */
	@SuppressWarnings("unchecked")
	public static <__Tp> void copyToSwtTree(ArrayDeque<CopyToSwtTreeState<__Tp>> stateStack) 
	{
		
		boolean doit = true;    // doit can become false
		CopyToSwtTreeState<__Tp> state = stateStack.peekFirst();
		while (doit) {
			boolean callAgain = false;
			
			// if max loops achieved
			if (  state.loopCnt[0] >= state.loopLim[0] ) {
				doit = false; 			
				state.loopCnt[0] = 0;    // zero the loop counts for the next call
				
			}
			
			if (doit) {
				// Same block and stack rules as scanAndPreOperate, over java node lists instead of
				// swt items.
				if (state.itemStartId < state.treeNodes.size()) {
					// create a new child state
					TreeNode<__Tp> elem = state.treeNodes.get(state.itemStartId);
					state.operate(elem);
					state.loopCnt[0]++;
					// operate() runs first, so the treeItem handed to the child is whatever
					// operate() left in state.treeItem.
					CopyToSwtTreeState<__Tp> nextState = state.createNew(
							elem.getNodes(), 0, state.loopCnt, state.loopLim, 
							state.parentTree, state.treeItem, state.mapper);
					stateStack.push(nextState);
					state = nextState;
					callAgain = true;
				}
				
				if (!callAgain) {
					// if not at top level stack
					if (stateStack.size() > 1) {
						state = stateStack.pop();
						state = stateStack.peekFirst();
						state.loopCnt[0]++;
					}
					else {
						doit = false;  // reached end of top level stack
						state = stateStack.peekFirst();  // don't actually need to pop() anything
						state.setDone(true);  // partial scan is done
					}
				}
			}
		}
	}   // end of scan loop

	
	/**
	 * Copies the swt tree to java nodes, sorts those and rebuilds the widget. Only widget access
	 * goes through syncExec; the node sort runs on the calling thread.
	 */
	public static <__T> void sort(Display swtDisplay, Tree swtTree, Comparator<TreeNode<__T>> comparator, TreeDataMapper<__T> dataMapper) {
		Guilog.out_println("TreeUtil::sort:: ENTER");
		
		
		class GetJob implements Runnable {
			public TreeItem[] treeItems;
			public void run() 
			{
				treeItems = swtTree.getItems();
			}
		}
		// used to get the initial state from the swt tree
		GetJob getJob = new GetJob();
		// SWT widgets may only be touched on the UI thread; syncExec blocks until run() has set
		// treeItems.
		swtDisplay.syncExec(getJob);
		TreeItem[] treeItems = getJob.treeItems;
		

		// copy the swt items to java nodes 
		// 
		SortCopyJob copyJob = new SortCopyJob(treeItems, swtDisplay);

		// prints the copied java nodes
		class PrintJob implements Runnable {
			public String msg;

			public PrintJob(String msg_) {
				msg = msg_;
			}

			public void run() {
				Guilog.out_println(msg);
				TreeUtil.printTreeNodes(copyJob.state.getTree().getNodes());
			}
		}

		long startTimeMs = System.currentTimeMillis();
		copyJob.run();
		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println("TreeUtil::sort:: " + " copyJob time to complete="+ (endTimeMs - startTimeMs) );

		// sort the java node copy
		startTimeMs = System.currentTimeMillis();
		// The sort needs no widget access, so it runs outside syncExec.
		sortTreeNodes(copyJob.state.getTree().getNodes(), comparator);
		endTimeMs = System.currentTimeMillis();
		Guilog.out_println("TreeUtil::sort:: " + " sortJob time to complete="+ (endTimeMs - startTimeMs) );
		

		// remove all from the tree
		// 
		swtDisplay.syncExec(new Runnable() {
			@Override
			public void run() {
				// Old items must be removed before the rebuild, or the sorted items would be
				// appended after them.
				swtTree.removeAll();
			}
		});
		
		
		// create java job to copy tree nodes to swt sorted tree
		SortBuildTreeJob buildTreeJob = new SortBuildTreeJob(copyJob, swtTree, dataMapper, swtDisplay);
		// execute the call
		startTimeMs = System.currentTimeMillis();
		// buildTreeJob reads the node lists that sortTreeNodes sorted in place, so it must run
		// after the sort.
		buildTreeJob.run();
		endTimeMs = System.currentTimeMillis();
		Guilog.out_println("TreeUtil::sort::  time to build sorted tree="+ (endTimeMs - startTimeMs) );
		
		Guilog.out_println("TreeUtil::sort:: EXIT");
	}
	
	
	/**
	 * Recursive pre-order print; every node's data must be non-null, or toString() throws.
	 */
	public static <__T> void printTreeNodes(ArrayList<TreeNode<__T>> nodeList) {
		for (TreeNode<__T> elem : nodeList) {
			Guilog.out_println(elem.getData().toString());
			printTreeNodes(elem.getNodes());
		}
	}
	// sort the tree. Note: comparator distinguishes class type to sort
	public static <__T> void sortTreeNodes(ArrayList<TreeNode<__T>> nodeList, Comparator<TreeNode<__T>> comparator) {
		// Sorts each level in place. Collections.sort is stable, so nodes the comparator finds
		// equal keep their order. Recursion depth equals tree depth.
		if (nodeList.size() > 0) {
			Collections.sort(nodeList, comparator);
			for (TreeNode<__T> elem : nodeList) {
				sortTreeNodes(elem.getNodes(), comparator);
			}
		}
	}
	
	/**
	 * Returns the java tree built from the given swt items; item access happens in syncExec blocks
	 * of 64 steps.
	 */
	public static <__T> miraTro.Tree<__T> copyFromSwtTree(Display swtDisplay, TreeItem[] fromItemList) {
		Guilog.out_println("TreeUtil::copyFromSwtTree:: ENTER");
		
		TreeItem[] treeItems = fromItemList;

		// 
		// copyjob is used to copy swt items to java nodes
		// 
		CopyFromSwtTreeJob copyJob = new CopyFromSwtTreeJob(treeItems, swtDisplay);

		// prints the copied java nodes
		class PrintJob implements Runnable {
			public String msg;

			public PrintJob(String msg_) {
				msg = msg_;
			}

			public void run() {
				Guilog.out_println(msg);
				TreeUtil.printTreeNodes(copyJob.state.getTree().getNodes());
			}
		}

		copyJob.run();
		Guilog.out_println("TreeUtil::copyFromSwtTree:: EXIT");
		return copyJob.state.getTree();
	}
	
	
	/**
	 * blockCnt becomes the per-block step limit and must be positive.
	 */
	public static <__T> void copyToSwtTree(Display swtDisplay, miraTro.Tree<__T> fromTree, Tree toSwtTree, int blockCnt, TreeDataMapper<__T> mapper) {

		// 
		// buildTreeJob copies the java nodes to the swt tree
		// 
		CopyToSwtTreeJob buildTreeJob = new CopyToSwtTreeJob(blockCnt, fromTree, toSwtTree, mapper, swtDisplay);

		// execute the call
		long startTimeMs = System.currentTimeMillis();
		buildTreeJob.run();
		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println("TreeUtil::copyToSwtTree::  time to copy tree="+ (endTimeMs - startTimeMs) );

		
	}

}
