/*
 * Searches the source tree's top-level items from a worker thread, while the scanning itself runs
 * in slices on the display thread. The constructor seeds a SubSearchForItemsState with the items
 * captured by a GetItemsJob and a loop count of 256, pushes that state on stateStack, and stores
 * the search string, filter and output collections in it. run repeatedly syncExecs a
 * SearchForItemsPass, each of which advances the stack once through TreeUtil.scanAndOperate. When
 * the state reports done, run logs the result count and syncExecs SearchForItemsDone to set done.
 */
package panels;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

import run.WildCardFilter;

import swtUtil.TreeUtilStateBase;

// searches through the items of the source tree
class SearchForItemsJob implements Runnable {

	 private long _sleepTime;
	 /**
	  * Holds the milliseconds spent inside passes on the display thread, added to by each
	  * SearchForItemsPass; cnt counts those passes.
	  */
	 long _totalUITime ;

	 /**
	  * Declared volatile so that a thread polling done sees the value written on the display
	  * thread.
	  */
	 public volatile boolean done;
	 public int cnt;

	 public int            nLoops;
	 public SubSearchForItemsState state;
	 public ArrayDeque< TreeUtilStateBase< SearchForItems > > stateStack;

	/**
	 * jobThatHasItems must already have run on the display thread, because its treeItems field is
	 * read here.
	 */
	public SearchForItemsJob(
		 GetItemsJob jobThatHasItems,
		 String searchStr,
		 WildCardFilter wildCard,
		 ArrayDeque itemsReturn,
		 ArrayList srdReturn,
		 ArrayDeque nodePath,
		 Display in_display // reference to this displays instance so that it can be called without needing to know what display thread this is on
		 ) {

		display = in_display;

		_sleepTime = 0L;
		_totalUITime = 0L;

		done = false;
		cnt = 0;
		nLoops = 256;

		state =
			 new SubSearchForItemsState(
				  jobThatHasItems.treeItems,
				  nLoops
				  );

		stateStack = new ArrayDeque< TreeUtilStateBase< SearchForItems > >();

		stateStack.push( state );

		state.objectType.searchStr = searchStr;
		state.objectType.wildCard = wildCard;
		state.objectType.itemsReturn = itemsReturn;
		state.objectType.srdReturn = srdReturn;
		state.objectType.nodePath = nodePath;
	}

	 // The display that this operation happens on
	 private final Display display;

	public void run() {

		// #@DEBUG
		long startTimeMs = System.currentTimeMillis();
		long endTimeMs = 0;

		// Each syncExec blocks this thread until the pass finishes on the display thread. Passes
		// therefore never overlap, and the display thread is free between them.
		do {
			display.syncExec( new SearchForItemsPass( this ) );
		} while ( !state.getDone() );

		TreeItem[] tArray = state.objectType.itemsReturn.toArray( new TreeItem[0] );

		Guilog.out_println(
			 "SearchResultComp::searchByString::SearchForItemsJob:: finished searchStr=" +
			 state.objectType.searchStr );

		Guilog.out_println(
			 "SearchResultComp::searchByString::SearchForItemsJob:: itemsReturn.size()=" +
			 state.objectType.itemsReturn.size() );

		// done is set only after the loop has finished filling itemsReturn, so a reader on the
		// display thread that sees done as true sees the complete result.
		display.syncExec( new SearchForItemsDone( this ) );

		// #@DEBUG
		endTimeMs = System.currentTimeMillis();

		// #@DEBUG
		Guilog.out_println(
			 "SearchResultComp::searchByString::SearchForItemsJob:: cnt=" +
			 cnt );

		// #@DEBUG
		Guilog.out_println(
			 "SearchResultComp::searchByString::SearchForItemsJob:: _totalUITime=" +
			 _totalUITime );

		// #@DEBUG
		Guilog.out_println(
			 "SearchResultComp::searchByString::SearchForItemsJob:: time to complete=" +
			 (endTimeMs - startTimeMs) );
	}
}
