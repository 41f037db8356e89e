/*
 * Searches a tree by name in slices. Each ScanStep runs on the display thread through syncExec
 * until the state reports done, and then FinishStep logs the results and optionally selects the
 * matches. The caller's result deques and list are stored by reference in the shared
 * SearchForItems object and filled in place by SearchForItemsState. Slice counts and timings are
 * logged at the end.
 */
package panels;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.WildCardFilter;

import swtUtil.TreeUtilStateBase;

class SearchForItemsJob implements Runnable {
	private final Display display;
    private final boolean selectItems;
    private final Tree sourceTree;
    
	private long _sleepTime;
	long _totalUITime;

	/**
	 * Volatile so that a thread other than the one running this job sees the flag once scanning
	 * has ended.
	 */
	public volatile boolean done;
	public int cnt;
	public int nLoops;
	public SearchForItemsState state;
	
	public ArrayDeque<TreeUtilStateBase<SearchForItems>> stateStack;

	/**
	 * itemsReturn must hold TreeItems, srdReturn SearchResultData and nodePath Strings, since the
	 * state adds those types and the result deque is later converted to a TreeItem array.
	 */
	public SearchForItemsJob(Tree tree, String searchStr, WildCardFilter wildCard,
                             ArrayDeque itemsReturn, ArrayList srdReturn, ArrayDeque nodePath,
                             Display display, boolean selectItems) {

		super();
		
		this.sourceTree = tree;
		this.display = display;
		this.selectItems = selectItems;
		this._sleepTime = 0;
		this._totalUITime = 0;
		this.done = false;
		this.cnt = 0;
		this.nLoops = 256;
		
		state = new SearchForItemsState(tree.getItems(), nLoops);
		stateStack = new ArrayDeque<TreeUtilStateBase<SearchForItems>>();
		stateStack.push(state);
		
		state.objectType.searchStr = searchStr;
		state.objectType.wildCard = wildCard;
		state.objectType.itemsReturn = itemsReturn;
		state.objectType.srdReturn = srdReturn;
		state.objectType.nodePath = nodePath;
	}
	
	@Override
	public void run() {
		long startTimeMs = System.currentTimeMillis();
		long endTimeMs = 0;

		// Each slice is a separate syncExec, so the display thread can handle other events between
		// slices while this thread waits.
		do {
			display.syncExec(new ScanStep(this));
		} while (!state.getDone());
		
		//need to return the selection to the main thread
		
		TreeItem[] tArray = state.objectType.itemsReturn.toArray(new TreeItem[0]);

		done = true;

		display.syncExec(new FinishStep(this, selectItems, sourceTree, tArray) );

		endTimeMs = System.currentTimeMillis();
		
		Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: cnt=" + cnt);
		Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: _totalUITime=" + _totalUITime);
		Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: time to complete=" + (endTimeMs-startTimeMs));
	}
	
}
