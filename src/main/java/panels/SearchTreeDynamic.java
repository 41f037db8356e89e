/*
 * Searches a tree of TreeData nodes with a wildcard path pattern and keeps the matches for
 * getResult. doSearch allows one search at a time, guarded by _isActive under this object's lock.
 * When _searchLevel is 0 it walks the whole tree recursively; otherwise it filters the previous
 * result list. abortSearch, called off the GUI thread, sets the abort flag and waits on this
 * object, and doSearch's finally clears _isActive and calls notifyAll. The recursive walk also
 * stops early when another search job is queued.
 */
package panels;

import dialogues.FeedbackDialog;

import java.util.ArrayList;
import java.util.Iterator;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.BreakOutException;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.ThreadUtil;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.WildCardFilter;

import treeData.TreeData;

public class SearchTreeDynamic {

	/**
	 * Carries state through the recursion. dirLevel tracks the current depth. isDir is set once a
	 * directory matches, so that all of its descendants are added without being tested.
	 * currentLevel records the depth at which that directory matched.
	 */
	private class DirMatchFlag {

		public DirMatchFlag( boolean i_value ) {
			isDir = i_value;
			currentLevel = 0;
			dirLevel = 0;
		}

		public boolean isDir;
		public int currentLevel;
		public int dirLevel;
	}

	public SearchTreeDynamic() {
		// Matching is case sensitive on every system except Windows.
		if ( !Install.opSysInfo.getIsWindows() ) {
			_wildCard.setCaseSensitive( true );
		}

		_searchLevel = 0;
	}

	public void doSearch(
		 Tree< TreeData > i_dataTree,
		 String searchStr )
		 throws CancelException, BreakOutException {

		 String prefixStr = "SearchTreeDynamic::doSearch:: ";

		Guilog.out_println(
			"SearchTreeDynamic::doSearch:: ENTER" );

		ArrayList< TreeNode< TreeData > > searchResult = new ArrayList< TreeNode< TreeData > >();

		// claim the search before the try so a rejected call leaves the running search's state alone
		synchronized ( this ) {
			// A second caller gets a CancelException at once. Because the abort flag is cleared
			// under the same lock, an abort left over from an earlier search cannot cancel this
			// one.
			if ( _isActive ) {
				throw new CancelException( "A search is currently running." );
				}

			_isActive = true;
			setAbortFlag( false );
		}

		try {
			if ( _searchLevel == 0 ) { // search from root
				DirMatchFlag dirMatchFlag = new DirMatchFlag( false );
				doSearchRecursive(
					i_dataTree.getNodes(),
					searchStr,
					searchResult,
					dirMatchFlag );
						// _resultList is replaced only when the walk completes. A CancelException
						// or BreakOutException leaves the previous result in place.
						_resultList = searchResult;
			} else {
			// search the internal structure
				doSearchList( searchStr, searchResult );
				_resultList = searchResult;
			}
		} finally {
			// Runs even when the search throws, and this is what releases a thread waiting in
			// abortSearch.
			synchronized ( this ) {
				_isActive = false;
				notifyAll();
			}
		} // end finally

		Guilog.out_println(
			"SearchTreeDynamic::doSearch:: EXIT" );
	}

	private void doSearchRecursive(
		 ArrayList< TreeNode< TreeData > > nodeList,
		 String searchStr,
		 ArrayList< TreeNode< TreeData > > searchResult,
		 DirMatchFlag dirMatchFlag )
		 throws CancelException, BreakOutException {

		// dirLevel is raised on entry and lowered on both return paths, so it always equals the
		// recursion depth.
		dirMatchFlag.dirLevel++;

		if ( nodeList.size() == 0 ) {
			dirMatchFlag.dirLevel--;
			return;
		}

		if ( getAbortFlag() ) {
			throw new CancelException( "File Search has been cancelled" );
		}

		// If a job is waiting in Install.jobLoopSearch's queue, the walk bails out so that job can
		// start. The abort flag and the queue are checked once per non-empty level, before its
		// nodes are visited.
		if ( Install.jobLoopSearch.getQueueSize() > 0 ) {
			throw new BreakOutException( "Bail out to allow the next search job to begin." );
		}

		miraTro.TreePath searchTokens = new miraTro.TreePath( searchStr );

		for( TreeNode< TreeData > elem : nodeList ) {
			TreeData treeDataX = elem.getData();

			if ( dirMatchFlag.isDir ) {
				searchResult.add( elem );
			} else {
				miraTro.TreePath pathTokens =
					new miraTro.TreePath( treeDataX.getFullPath() );

				boolean match =
					MainshellFilesPanel.searchTest(
						pathTokens.getNodes(),
						searchTokens.getNodes(),
						_wildCard );
				if ( match ) {
					searchResult.add( elem );
					if ( treeDataX.isDirectory() ) {
						dirMatchFlag.isDir = true;
						dirMatchFlag.currentLevel = dirMatchFlag.dirLevel;
					}
				}
			}

			// Children are walked after the node itself is tested. Example: a directory D in the
			// root list matches at dirLevel 1, so currentLevel becomes 1. The child calls run at
			// depth 2 and deeper and add every node. After they return, dirLevel is 1 again, the
			// two levels are equal, and the flag is cleared before D's next sibling.
			doSearchRecursive(
				elem.getNodes(),
				searchStr,
				searchResult,
				dirMatchFlag );

			if ( dirMatchFlag.currentLevel == dirMatchFlag.dirLevel ) {
				dirMatchFlag.currentLevel = 0;
				dirMatchFlag.isDir = false;
			}
		}

		dirMatchFlag.dirLevel--;

		return;
	}

	private void doSearchList(
		 String searchStr,
		 ArrayList< TreeNode< TreeData > > searchResult ) {

		// Narrows the previous result. An entry is kept when any single name in its path matches
		// the pattern, and the break ensures it is added at most once.
		for( TreeNode< TreeData > elem: _resultList ) {
			TreeData treeDataX = elem.getData();

			ArrayList< String > elemNodes =
				treeDataX.getPathInTreeNodes().getNodes();
			Iterator< String > iterator = elemNodes.iterator();
			while( iterator.hasNext() ) {
				String nn = iterator.next();

				if ( _wildCard.test( nn, searchStr ) ) {
					searchResult.add( elem );
					break;
				}
			}
		}

		return;
	}

	private void decrementLevel( ) {
		_searchLevel--;
	}

	private void clearSearchLevel( ) {
		_searchLevel = 0;
	}

	public ArrayList< TreeNode< TreeData > > getResult() {
		return _resultList;
	}

	private ArrayList< TreeNode< TreeData > > _resultList = new ArrayList< TreeNode< TreeData > >();

	/** 0 searches the whole tree; otherwise the previous result is searched */
	private int _searchLevel;

	private WildCardFilter _wildCard = new WildCardFilter();

	private static final String _classStr = "SearchTreeDynamic";

	/**
	 * set to true to make a running search stop at its next check
	 */
	private volatile boolean _abortFlag;


	/**
	 * true while a search is running
	 */
	public boolean getIsActive() {
		return _isActive;
	}

	private volatile boolean _isActive;

	public void setAbortFlag( boolean value ) {
	    _abortFlag = value;
	}

	public boolean getAbortFlag() {
	    return _abortFlag;
	}

	public void abortSearch( Shell pShell ) {

		// #@DEBUG
		if ( Display.getCurrent() != null ) {
			String msg =
				"SearchTreeDynamic::abortSearch:: Caught programming error; " +
				"\nabortSearch() should not be call in the GUI thread";

			throw new RuntimeException( msg );
		}

		FeedbackDialog feedbackDialog = null;

		try {

			// Synchronize on this object; doSearch notifies on it when the search ends.
			synchronized( this ) {

				// _isActive is checked under the same lock that doSearch's finally takes before
				// clearing it.
				if( !_isActive ) {
					// Return as there is currently no search in progress.
					Guilog.out_println(
						"SearchTreeDynamic::abortSearch:: search not active. EXIT." );
					return;
				}

				setAbortFlag( true );

				// throws up a display asking the user to wait while the search aborts
				feedbackDialog = new FeedbackDialog( MainGui.display, pShell, "Aborting current search." );

				// Now sit and wait for the search routine to complete its abort and exit.
				ThreadUtil.waitForNotify( this );
			}
		} finally {
			// The dialog is disposed whether the wait returns normally or throws.
			if( feedbackDialog != null )
				feedbackDialog.dispose();
		}
	}

}
