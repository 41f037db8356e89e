/*
 * Shows each quick-search result as a closable tab in a CTabFolder and mirrors those results in a
 * parallel Tree of SearchResultComp nodes, where a top-level node stands for one search and its
 * child nodes for searches nested under it. addResult builds a result component, links it into
 * _resultsTree and wraps it in a tab. Closing a tab, whether by the tab's close button or by
 * keyboard, removes its node and rewrites the save file through saveSearch. readSearchFile and
 * getSavedSearchTree turn that file back into a nested Tree of SaveSearchData.
 * refreshSearchResults and purgeSearchResultsRemove walk every node to update or purge the shown
 * results.
 */
package panels;

import customListeners.CTabFolder3Adapter;
import customListeners.CTabFolder3Listener;
import customListeners.CTabKeyListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import teldaTor.ParamException;
import teldaTor.SettingsHelper;

import miraTro.Guilog;
import miraTro.NodeCompare2;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.Install;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.RunnableWithResult;

import treeData.TreeData;

public class SearchResultCTab extends Composite {
	private static final String _classStr = "SearchResultCTab";

	// //////////////////////////////////////////////
	// /////////// Constructors /////////////////
	// //////////////////////////////////////////////
	public SearchResultCTab(Composite parent, int style, int itemLimit) {
		// createFolder runs before _itemLimit, _display and _pShell are assigned, so nothing it
		// does directly may read those fields; the listeners it installs only read them later,
		// when events arrive.
		super(parent, style);
		createFolder();
		_itemLimit = itemLimit;

		// On dispose, the results tree and the listener list are dropped, so any call that reaches
		// _resultsTree or doCloseItem after disposal fails with a NullPointerException.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				Guilog.out_println("SearchResultCTab::widgetDisposed:: ENTER, event=" + event.toString());
				{
					_resultsTree = null;
					_folderListeners.clear();
					_folderListeners = null;
				}
				Guilog.out_println("SearchResultCTab::widgetDisposed:: EXIT");
			}
		});

		_display = getDisplay();
		_pShell = getShell();
		// _searchSaveFile is already set here because the static initializer runs when the class
		// is loaded, before any instance exists.
		Guilog.out_println("SearchResultCTab::constr:: _searchSaveFile=" + _searchSaveFile.getPath());
	}

	// //////////////////////////////////////////////
	// /////////// Public Methods /////////////////
	// //////////////////////////////////////////////

	public void createFolder() {
		FormLayout layout = new FormLayout();
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.spacing = 4;
		setLayout(layout);

		// The folder fills this composite through the FormData below, which attaches all four
		// edges to 0% or 100% of the parent with zero offset.
		_folder = new CTabFolder(this, SWT.BORDER | SWT.MULTI | SWT.TOP);

		FormData fdata = new FormData();
		fdata.top = new FormAttachment(0, 0);
		fdata.left = new FormAttachment(0, 0);
		fdata.right = new FormAttachment(100, 0);
		fdata.bottom = new FormAttachment(100, 0);
		_folder.setLayoutData(fdata);

		// The listeners are also kept in this list so that doCloseItem can replay a close event to
		// them, since the keyboard close path does not go through the folder's own close
		// notification.
		_folderListeners = new ArrayList<CTabFolder3Listener>(10);
		CTabFolder3Listener fListener;

		fListener = new CTabFolder3Adapter() {
			public void close(org.eclipse.swt.widgets.Event event) {
				Guilog.out_println("SearchResultCTab::close_CTabFolderEvent:: ENTER");

				if (Display.getCurrent() == null) {
					Guilog.out_println("SearchResultCTab::close_CTabFolderEvent:: Worker Thread.");
				} else {
					Guilog.out_println("SearchResultCTab::close_CTabFolderEvent:: GUI Thread.");
				}

				CTabItem item = (CTabItem) event.item;

				// Every tab's control is a SearchResultComp, because addResult is the only place
				// shown that sets a tab's control.
				SearchResultComp comp = (SearchResultComp) item.getControl();
				comp.removeFromTreeAndDispose();

				// Saving after each close keeps the save file in step with the tabs that remain
				// open.
				saveSearch();

				Guilog.out_println("SearchResultCTab::close_CTabFolderEvent:: EXIT");
			}
		};
		_folder.addCTabFolder2Listener(fListener);
		_folderListeners.add(fListener);


		_folder.addKeyListener(new CTabKeyListener(_folder) {
			@Override
			public void closeItem(CTabItem item) {
				doCloseItem(item);
			}
		});

		_folder.addSelectionListener(new SelectionAdapter() {
			public void guiWidgetSelected(SelectionEvent event) {
				final String prefixStr = "SearchResultCTab::SelectionListener(ctab_folder):: ";
				Guilog.out_println(prefixStr + "ENTER");

				Guilog.out_println(prefixStr + "(CTabItem) event.item");
				CTabItem item = (CTabItem) event.item;
				if (item == null) {
					Guilog.err_println(prefixStr + "item == null; EXIT");
					return;
				}

				// Job2 is run directly on the calling thread rather than through syncExec;
				// selection events are delivered on the GUI thread, so the widget calls inside it
				// are made on that thread.
				class Job2 extends RunnableWithResult {
					@Override
					public void run() {
						Guilog.err_println(prefixStr + "Job2::run:: ENTER");
						// The job reads the folder's current selection rather than event.item, and
						// each null or disposed check ends the job quietly without scrolling.
						CTabItem selectedItem = _folder.getSelection();
						if (selectedItem == null) {
							Guilog.err_println(prefixStr + "job.itemData instanceof SearchResultCTab; selectedItem == null; EXIT");
							return;
						}

						SearchResultComp srComp = (SearchResultComp) selectedItem.getControl();
						org.eclipse.swt.widgets.Tree theTree = srComp.getTree();
						if (theTree == null) {
							Guilog.err_println(prefixStr + "job.itemData instanceof SearchResultCTab; theTree == null; EXIT");
							return;
						}

						TreeItem searchSelectedItem = srComp.getSelectedItem();
						if (searchSelectedItem == null) {
							Guilog.err_println(prefixStr + "Job2::run:: searchSelectedItem == null; EXIT");
							return;
						}

						if (searchSelectedItem.isDisposed()) {
							Guilog.err_println(prefixStr + "Job2::run:: searchSelectedItem.isDisposed()==true; EXIT");
							return;
						}

						Guilog.err_println(prefixStr + "Job2::run:: call theTree.showItem; searchSelectedItem="
								+ searchSelectedItem.getText());
						// Scrolls the result tree so the previously selected result item is
						// visible again, then registers this tree as the focused quick-search
						// tree.
						theTree.showItem(searchSelectedItem);

						Install.getMainPanelsDirector().setFocusedQuickSearchTree(theTree);
						Guilog.err_println(prefixStr + "Job2::run:: EXIT");
					}
				}

				Job2 job2 = new Job2();
				job2.run();
				if (job2.getFailed()) {
					Guilog.err_println(prefixStr + job2.getMessage());
					return;
				}

				Guilog.out_println(prefixStr + "EXIT");
			} // end (if) method guiWidgetSelected

			@Override
			public void widgetSelected(SelectionEvent event) {
				guiWidgetSelected(event);
			}
		});

		_treeModified = false;

		_resultsTree = new Tree<SearchResultComp>();

		layout(true);
	}

	public void doCloseItem(CTabItem selectedItem) {
		Guilog.out_println("SearchResultCTab::doCloseItem:: ENTER");
		// Items without a close button are ignored. doit starts true, and each listener may set it
		// to false to keep the tab open; the tab is disposed only if no listener cleared it.
		if (selectedItem.getShowClose()) {
			Event event = new Event();
			event.item = selectedItem;
			event.doit = true;
			for (CTabFolder3Listener elem : _folderListeners) {
				elem.close(event);
			}
			if (event.doit) {
				selectedItem.dispose();
			}
		}
		Guilog.out_println("SearchResultCTab::doCloseItem:: EXIT");
	}

	/**
	 * Add a search result to the CtabFolder results.
	 * 
	 * @param srdList
	 * @param sourceTree
	 * @param searchStr
	 */
	public SearchResultComp addResult(final ArrayList<SearchResultData> srdList, final org.eclipse.swt.widgets.Tree sourceTree,
			final String searchStr) {
		// Delegates with finishBuild set to true.
		return addResult(srdList, sourceTree, searchStr, true);
	}

	/**
	 * Add a search result to the CtabFolder results.
	 * 
	 * @param srdList
	 * @param sourceTree
	 * @param searchStr
	 * @param finishBuild
	 */
	public SearchResultComp addResult(final ArrayList<SearchResultData> srdList, final org.eclipse.swt.widgets.Tree sourceTree,
			final String searchStr, boolean finishBuild) {

		class Job0 implements Runnable {
			public SearchResultComp	searchResultComp;
			public boolean			failed;

			public Job0() {
				failed = false;
			}

			public void run() {
				if (_folder.isDisposed()) {
					Guilog.out_println("SearchResultCTabaddResult:: _folder.isDisposed()==true; EXIT");
					failed = true;
					return;
				}

				// The component is created on the GUI thread with the folder as its parent, so it
				// already sits in the folder before any tab is bound to it.
				searchResultComp = new SearchResultComp(_folder, SWT.NONE, srdList, SearchResultCTab.this, sourceTree, searchStr, false);
			}
		}

		Job0 job0 = new Job0();
		// Widget creation runs through syncExec, so addResult can be called from any thread. The
		// tree build below runs on the calling thread, and the insert into _resultsTree runs on
		// the GUI thread.
		_display.syncExec(job0);
		// A null return means the folder had already been disposed and no component was built.
		if (job0.failed) return null;

		job0.searchResultComp.launchBuildTreeFaster(srdList, false, finishBuild);

		_display.syncExec(new Runnable() {
			public void run() {
				_resultsTree.addNode(job0.searchResultComp.getTreeNode());
			}
		});

		// srd0 stays null for an empty result list. foundNonJes becomes true as soon as any entry
		// is not a JES path, so a list of only JES entries leaves it false.
		SearchResultData srd0 = null;
		boolean foundNonJes = false;
		if (srdList.size() > 0) {
			srd0 = srdList.get(0);
			for (SearchResultData elem : srdList) {
				if (!elem.treeData.getIsJesPath()) {
					foundNonJes = true;
					break;
				}
			}
		}

		final SearchResultData srd0_sync = srd0;
		final boolean foundNonJes_sync = foundNonJes;

		class Job implements Runnable {
			public boolean	failed;

			public Job() {
				failed = false;
			}

			public void run() {
				int style = SWT.NONE;
				CTabItem[] cItems = _folder.getItems();
				int cnt = cItems.length;

				// Every new tab therefore gets a close button.
				if (cnt > -1) style |= SWT.CLOSE;

				cnt++;

				CTabItem item0 = null;
				// An empty list or any non-JES entry gives a tab appended at the end and labelled
				// with the search string. Only an all-JES list takes the else branch. For example,
				// two entries that are both JES paths give a JES tab at index 0, labelled with the
				// first entry's path.
				if (foundNonJes_sync || srd0_sync == null) {
					item0 = new CTabItem(_folder, style);
					ImageResource image = new ImageResource(_display, Install.imagesDir.getPath() + File.separator + "tree_folder_icon.png");
					item0.setImage(image.getResource());

					// The image listener ties the icon's lifetime to the tab, so disposing the tab
					// also frees the image.
					item0.addDisposeListener(new ImageDisposeListener(image));

					item0.setText(searchStr + "      ");
				} else {
					// results only from JES paths: tab goes first and is named after the path
					item0 = new CTabItem(_folder, style, 0);
					ImageResource image = new ImageResource(_display, Install.imagesDir.getPath() + File.separator + "tree_jes_icon.png");
					item0.setImage(image.getResource());

					item0.addDisposeListener(new ImageDisposeListener(image));

					TreePath tp0 = srd0_sync.treeData.getPathInTreeNodes();
					item0.setText(tp0.toFilePath());
				}

				item0.setControl(job0.searchResultComp);

				_folder.setSelection(item0);
				// The back link from the component to its tab is what disposeChildren,
				// disposeChildrenAndClear and closeTabAll use to dispose the tab along with its
				// component.
				job0.searchResultComp.setParentItem(item0);
			}
		}

		Job job = new Job();
		_display.syncExec(job);
		if (job.failed) return null;

		return job0.searchResultComp;
	} // end (if) method addResult static

	/**
	 * Get all "Search" nodes in the user/system search tree.
	 * 
	 * @param compList
	 */
	public void getSearchAll(ArrayList<TreeNode<SearchResultComp>> compList) {
		int ii = 0;
		// Flattens the results tree in pre-order: each top-level node comes first, followed by all
		// of its descendants, before the next top-level node.
		for (TreeNode<SearchResultComp> elem : _resultsTree.getNodes()) {
			TreeNode<SearchResultComp> treeNode = elem;
			compList.add(treeNode);
			getAllDescendants(treeNode.getNodes(), compList);
		}
	}

	/**
	 * Close all tabs (SearchResultComp's) in the user/system search tree.
	 * 
	 * @param compList
	 */
	public void closeTabAll(ArrayList<TreeNode<SearchResultComp>> compList) {
		int ii = 0;
		// For each top-level search, its descendants' tabs and components are disposed depth
		// first, then its own component and tab. The node and its descendants are still added to
		// compList afterwards, although their widgets are now disposed.
		for (TreeNode<SearchResultComp> elem : _resultsTree.getNodes()) {
			TreeNode<SearchResultComp> treeNode = elem;
			disposeChildren(treeNode);
			treeNode.getData().dispose();
			treeNode.getData().getParentItem().dispose(); // dispose
																			// the
																			// tab
																			// itself
																			// for
																			// this
																			// top-level
			compList.add(treeNode);
			getAllDescendants(treeNode.getNodes(), compList);
		}

		// A fresh empty tree replaces the old one once every top-level node has been handled, so
		// later searches start with no nodes.
		_resultsTree = new Tree<SearchResultComp>();
	}

	/**
	 * Disposes every descendant bottom-up, each one's tab before its component, then empties this
	 * node's child list. The node's own component and tab are left alone.
	 */
	public static void disposeChildrenAndClear(TreeNode<SearchResultComp> node) {
		ArrayList<TreeNode<SearchResultComp>> nodeList = node.getNodes();
		if (nodeList.size() > 0) {
			for (TreeNode<SearchResultComp> elem : nodeList) {
				disposeChildrenAndClear(elem);
				SearchResultComp comp = elem.getData();
				comp.getParentItem().dispose();
				comp.dispose();
			}
			node.clearChildList();
		}
	}

	/**
	 * Same depth-first disposal as disposeChildrenAndClear, but the child lists are kept, so
	 * callers can still walk the disposed nodes afterwards.
	 */
	public static void disposeChildren(TreeNode<SearchResultComp> node) {
		ArrayList<TreeNode<SearchResultComp>> nodeList = node.getNodes();
		if (nodeList.size() > 0) {
			for (TreeNode<SearchResultComp> elem : nodeList) {
				disposeChildren(elem);
				SearchResultComp comp = elem.getData();
				comp.getParentItem().dispose();
				comp.dispose();
			}
		}
	}

	public boolean findSearch(final String searchStr, final org.eclipse.swt.widgets.Tree i_tree,
			final ArrayList<TreeNode<SearchResultComp>> compList) {
		boolean found = false;

		CTabItem[] cItems = _folder.getItems();
		for (CTabItem elem : cItems) {
			SearchResultComp srComp = (SearchResultComp) elem.getControl();
			org.eclipse.swt.widgets.Tree srcTree = srComp.getSourceTree();
			String srcSearch = srComp.getSourceSearchString();

			// A tab matches only when its search string is equal and its source tree is the same
			// widget instance, compared with ==. Only the first matching tab is used.
			if (srcSearch.equals(searchStr) && (srcTree == i_tree)) {
				TreeNode<SearchResultComp> treeNode = srComp.getTreeNode();

				// combine this node and all descendant nodes into one
				// flat list.
				compList.add(treeNode);
				getAllDescendants(treeNode.getNodes(), compList);
				found = true;
				break;
			}
		}

		return found;
	}

	public boolean closeSearch(final String searchStr, final org.eclipse.swt.widgets.Tree tree,
			final ArrayList<TreeNode<SearchResultComp>> compList) {
		boolean found = false;

		CTabItem[] cItems = _folder.getItems();
		for (CTabItem elem : cItems) {
			SearchResultComp srComp = (SearchResultComp) elem.getControl();
			org.eclipse.swt.widgets.Tree srcTree = srComp.getSourceTree();
			String srcSearch = srComp.getSourceSearchString();
			if (srcSearch.equals(searchStr) && (srcTree == tree)) {
				// Detaches the node from the results tree first, then disposes its descendants and
				// its component, and finally disposes the tab itself.
				TreeNode<SearchResultComp> treeNode = srComp.removeFromTree();
				disposeChildren(treeNode);
				treeNode.getData().dispose();

				// combine this node and all descendant nodes into one
				// flat list.
				compList.add(treeNode);
				getAllDescendants(treeNode.getNodes(), compList);
				elem.dispose();
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * Collect the search list that would be saved, without writing it to the file.
	 */
	public ArrayList<SaveSearchData> createSearchList() {
		// Walks the tree exactly as saveSearch does, but writes nothing to disk.
		ArrayList<SaveSearchData> searchList = new ArrayList<SaveSearchData>();
		ArrayDeque<String> path = new ArrayDeque<String>();
		saveAllDescendants(_resultsTree.getNodes(), path, searchList);
		return searchList;
	}

	public ArrayList<SaveSearchData> saveSearch() {
		Guilog.out_println("SearchResultCTab::saveSearch:: ENTER");
		long startTimeMs = System.currentTimeMillis();

		ArrayList<SaveSearchData> searchList = new ArrayList<SaveSearchData>();
		ArrayDeque<String> path = new ArrayDeque<String>();
		// The list is built in tree pre-order, so each parent search comes before the searches
		// nested under it.
		saveAllDescendants(_resultsTree.getNodes(), path, searchList);

		Guilog.out_println("SearchResultCTab::saveSearch:: _searchSaveFile==" + _searchSaveFile);
		try (	FileWriter fileWriter = new FileWriter(_searchSaveFile);
				BufferedWriter bw = new BufferedWriter(fileWriter);) {

			String theLine;
			for (SaveSearchData saveData : searchList) {
				// Each search is written as one header line, then one line per expanded node path,
				// then an empty line. Empty node paths are skipped, because readSearchFile takes
				// an empty line as the end of a search's block.
				theLine = saveData.toString() + System.lineSeparator();

				bw.write(theLine, 0, theLine.length());

				if (saveData.searchResultComp == null) {
					throw new RuntimeException(_classStr + "::saveSearch:: elemX.searchResultComp == null.");
				}

				TreeSet<NodeState> expandedList = saveData.expandedList;
				for (NodeState nodeState : expandedList) {
					if (nodeState.pathInTree.length() > 0) {
						theLine = nodeState.pathInTree + System.lineSeparator();
						bw.write(theLine, 0, theLine.length());
					}
				}
				theLine = System.lineSeparator();
				bw.write(theLine, 0, theLine.length());
			}
		} catch (IOException ex) {
			String msg = new StringBuilder("IO Error during save to disk of the File Searches.").
					append(System.lineSeparator()).
					append(ex.getMessage()).toString();
			// Write failures are reported in a dialog instead of being thrown, and the list built
			// so far is still returned.
			TroubleWidget.open(_pShell, msg);
		}

		long endTimeMs = System.currentTimeMillis();
		Guilog.out_println("SearchResultCTab::saveSearch::  time to complete=" + (endTimeMs - startTimeMs));

		Guilog.out_println("SearchResultCTab::saveSearch:: EXIT");
		return searchList;
	}

	/**
	 * Reads the format written by saveSearch. A non-empty line is a search header parsed by
	 * SettingsHelper.getValues, and the lines after it, up to the next empty line or end of file,
	 * become that search's expanded-node set. Blank lines between blocks are skipped.
	 */
	public static void readSearchFile(final Shell pShell, ArrayList<SaveSearchData> searchList) {
		Guilog.out_println("SearchResultCTab::readSearchFile:: _searchSaveFile=" + _searchSaveFile);
		try (FileReader fileReader = new FileReader(_searchSaveFile);
				BufferedReader bReader = new BufferedReader(fileReader);) {
			SaveSearchData saveData;
			String lineX = null;
			while ((lineX = bReader.readLine()) != null) {
				lineX = lineX.trim();
				if (lineX.length() == 0) continue;

				try {
					String[] path = null;
					path = SettingsHelper.getValues(path, lineX);


					saveData = new SaveSearchData(path);
					searchList.add(saveData);

					TreeSet<NodeState> treeSetX = new TreeSet<NodeState>(new NodeStateCompare());

					while ((lineX = bReader.readLine()) != null) {
						lineX = lineX.trim();
						// When line is empty, that is an end
						// of the Tree Search descendant
						// files collected for that search.
						if (lineX.length() == 0) break;

						treeSetX.add(new NodeState(lineX));
					}
					saveData.expandedList = treeSetX;
				} catch (ParamException ex) {
					Guilog.out_println("SearchResultCTab::readSearch:: ParamException: " + ex.getMessage());
					Guilog.out_println("SearchResultCTab::readSearch:: line=" + lineX);
				}
			}
		} catch (FileNotFoundException ex) {
			try {
				// A missing save file is created empty, so a first run starts with no saved
				// searches and shows no error.
				_searchSaveFile.createNewFile();
			} catch (IOException ioex) {
				String msg = new StringBuilder("IO Error on creating a new Quick Search Save File.").
						append(System.lineSeparator()).
						append(ioex.getMessage()).toString();
				TroubleWidget.open(pShell, msg);
			}
		} catch (IOException ex) {
			String msg = new StringBuilder("IO Error on read of the Quick Search Save File.").
					append(System.lineSeparator()).
					append(ex.getMessage()).toString();
			TroubleWidget.open(pShell, msg);
		}

	}

	public Tree<SaveSearchData> getSavedSearchTree(ArrayList<SaveSearchData> searchList){
		Tree<SaveSearchData> saveTree = new Tree<SaveSearchData>();
		// Rebuilds the nesting of the flat saved list into a tree, adding parent nodes wherever
		// they are missing, and logs the result.
		insertIntoTempTree(saveTree, searchList, new NodeCompare2());
		printSaveTreeNodes(saveTree.getNodes(), 0);
		return saveTree;
	}

	// ===================================================
	// ========== Private Methods ===========
	// ===================================================

	/**
	 * Visit all nodes in the tree to be saved to persistent storage.
	 * 
	 * @param childList
	 * @param path
	 * @param searchList
	 */
	private void saveAllDescendants(ArrayList<TreeNode<SearchResultComp>> childList, ArrayDeque<String> path, ArrayList<SaveSearchData> searchList) {
		// path works as a stack of search strings from the top level down to the current node.
		// Each node pushes its string, records an entry, recurses, and pops. For example, a search
		// "foo" with a nested search "bar" produces entries built from [foo] and then [foo, bar].
		for (TreeNode<SearchResultComp> elem : childList) {
			path.addLast(elem.getData().getSourceSearchString());
			SaveSearchData tmp = new SaveSearchData(path);
			tmp.searchResultComp = elem.getData();
			tmp.expandedList = tmp.searchResultComp.getExpandedNodes();
			searchList.add(tmp);
			saveAllDescendants(elem.getNodes(), path, searchList);
			path.removeLast();
		}
	}

	/**
	 * Update the current search result values in the search tab result folder.
	 * 
	 * @param changedList
	 */
	public void refreshSearchResults(final ArrayList<TreeData> changedList) {
		final String prefixStr = "SearchResultCTab::refreshSearchResults:: ";
		Guilog.out_println(prefixStr + "ENTER");

		// Pairs each changed source TreeData with the matching item found in a result tree. The
		// matching is done first, then all pairs are copied in a single syncExec.
		final ArrayList<Pair<TreeData, TreeItem>> refreshPairList = new ArrayList<Pair<TreeData, TreeItem>>(changedList.size());

		{
			Guilog.out_println(prefixStr + "changedList.size()=="+changedList.size());
			refreshSearchResults(_resultsTree.getNodes(), changedList, refreshPairList);
		}
		Guilog.out_println(prefixStr + "refreshPairList.size()=="+refreshPairList.size());

		class Job extends RunnableWithResult {
			public void run() {
				{
					// Copies the text of columns 0 and 1 from the source item to the result item.
					// The first null or disposed item found ends the whole job, so pairs after it
					// are left unchanged.
					for (Pair<TreeData, TreeItem> elem : refreshPairList) {
						TreeItem srcItemX = elem.first.getTreeItem();
						if (srcItemX == null) {
							Guilog.out_println(prefixStr + "srcItemX == null; EXIT");
							return;
						}
						if (srcItemX.isDisposed()) {
							Guilog.out_println(prefixStr + "srcItemX.isDisposed() == true; EXIT");
							return;
						}

						TreeItem dstItemX = elem.second;
						if (dstItemX.isDisposed()) {
							Guilog.out_println(prefixStr + "dstItemX.isDisposed() == true; EXIT");
							return;
						}

						Guilog.out_println(prefixStr + "src text 0: " + srcItemX.getText(0) + "  dst text 0: " + dstItemX.getText(0));
						dstItemX.setText(0, srcItemX.getText(0));
						Guilog.out_println(prefixStr + "src text 1: " + srcItemX.getText(1) + "  dst text 1: " + dstItemX.getText(1));
						dstItemX.setText(1, srcItemX.getText(1));
					}
				}
			}
		}
		Job job = new Job();
		MainGui.display.syncExec(job);
		
		Guilog.out_println(prefixStr + "EXIT");
	}

	private void refreshSearchResults(ArrayList<TreeNode<SearchResultComp>> childList, final ArrayList<TreeData> changedList,
			ArrayList<Pair<TreeData, TreeItem>> refreshPairList) {

		// Every result tree is searched for every changed entry, so the work grows as the number
		// of result nodes times the size of changedList.
		for (TreeNode<SearchResultComp> elem : childList) {
			for (TreeData treeDataX : changedList) {
				collectRefreshData(elem.getData().getTree(), treeDataX, refreshPairList);
			}
			refreshSearchResults(elem.getNodes(), changedList, refreshPairList);
		}

	}

	public void purgeSearchResultsRemove() {
		final String prefixStr = "SearchResultCTab::purgeSearchResults:: ";
		Guilog.out_println(prefixStr + "ENTER");

		{
			{
				Display currentDisplay = Display.getCurrent();
				// The log only records whether the caller is on the GUI thread. The purge runs the
				// same way in either case.
				if (currentDisplay == null) {
					Guilog.out_println(prefixStr + "currentDisplay==null");
				} else {
					Guilog.out_println(prefixStr + "currentDisplay!=null");
				}

				purgeSearchResultsRemove(_resultsTree.getNodes());
			}
		}
		Guilog.out_println(prefixStr + "EXIT");
	}

	/**
	 * Asks each result component to purge its tree, parents before children.
	 */
	private void purgeSearchResultsRemove(ArrayList<TreeNode<SearchResultComp>> childList) {
		if (childList.size() == 0) return;
		for (TreeNode<SearchResultComp> elem : childList) {
			elem.getData().purgeTree();
			purgeSearchResultsRemove(elem.getNodes());
		}
	}

	private void collectRefreshData(org.eclipse.swt.widgets.Tree treeX, TreeData treeDataX, ArrayList<Pair<TreeData, TreeItem>> refreshPairList) {
		// The single-element array serves as an out parameter: findPath_syncExec leaves it null
		// when no item lies at the node path, and in that case no pair is recorded.
		TreeItem[] foundItem = new TreeItem[1];
		ArrayDeque<String> nodePath = new ArrayDeque<String>(treeDataX.getPathInTreeNodes().getNodes());
		Guilog.out_println("SearchResultsCtab:: collectRefreshData::\n------->nodePath="+nodePath.toString()+"\n------->treeDataX="+treeDataX.getFullPath().toString());
		SearchResultComp.findPath_syncExec(treeX, null, nodePath, foundItem, false);

		if (foundItem[0] != null) {
			refreshPairList.add(new Pair<TreeData, TreeItem>(treeDataX, foundItem[0]));
		}
	}

	private void setTreeModified(boolean val) {
		_treeModified = val;
	}

	private boolean getTreeModified() {
		return _treeModified;
	}

	public boolean isFull() {
		// The folder counts as full once the tab count reaches the limit. For example, with a
		// limit of 10, nine tabs are not full and ten tabs are.
		if (_folder.getItemCount() < _itemLimit) return false;
		return true;
	}

	public int getTabCount(){
		return _folder.getItemCount();
	}

	
	public void showIsFullDialog(){
		String msg = new StringBuilder("The maximum number of open searches allowed is ").append(_itemLimit).append(".").
				append(System.lineSeparator()).
				append(System.lineSeparator()).
				append(" Please close one of the search result tabs before beginning a new search.").
				toString();
		TroubleWidget.open(_pShell, msg);
	}

	// //////////////////////////////////////////////
	// /////////// Private Methods /////////////////
	// //////////////////////////////////////////////
	private void printTreeNode(TreeNode<SearchResultComp> treeNode) {
		Guilog.out_println(treeNode.getData().toString());
	}

	private void printTreeNodes(ArrayList<TreeNode<SearchResultComp>> nodeList, int level) {
		for (TreeNode<SearchResultComp> elem : nodeList) {
			SearchResultComp data = elem.getData();
			String indent = "";
			// Each level adds "+++" to the indent, so a node at level 2 is printed as "++++++ "
			// followed by its text. Top-level nodes get no prefix at all.
			for (int ii = 0; ii < level; ii++) indent += "+++";
			if (level == 0) Guilog.out_println(data.toString());
			else
				Guilog.out_println(indent + " " + data.toString());
			printTreeNodes(elem.getNodes(), level + 1);
		}
	}

	/**
	 * Appends the descendants in pre-order: each node is added before its own children, and the
	 * list passed in is not included itself.
	 */
	private void getAllDescendants(ArrayList<TreeNode<SearchResultComp>> childList, ArrayList<TreeNode<SearchResultComp>> allNodes) {
		for (TreeNode<SearchResultComp> elem : childList) {
			allNodes.add(elem);
			getAllDescendants(elem.getNodes(), allNodes);
		}
	}

	public CTabFolder getFolder() {
		return _folder;
	}

	// This is for debugging the save of a structure.
	@SuppressWarnings("unused")
	private void printSaveTreeNode(TreeNode<SaveSearchData> treeNode) {
		Guilog.out_println(treeNode.getData().toString());
	}

	@SuppressWarnings("unused")
	private void printSaveTreeNodes(ArrayList<TreeNode<SaveSearchData>> nodeList, int level) {
		for (TreeNode<SaveSearchData> elem : nodeList) {
			SaveSearchData data = elem.getData();
			String indent = "";
			for (int ii = 0; ii < level; ii++) indent += "+++";
			if (level == 0) Guilog.out_println(data.toString());
			else
				Guilog.out_println(indent + " " + data.toString());
			printSaveTreeNodes(elem.getNodes(), level + 1);
		}
	}

	/**
	 * ii moves forward only after an entry has been placed. When an entry's location differs from
	 * currentLoc, that pass just finds or creates the parent node for the location and makes it
	 * current, and the same entry is tried again on the next pass. Entries that share a location
	 * in a row then go under the same parent without another lookup. A null parent means the entry
	 * is added at the top level.
	 */
	private void insertIntoTempTree(Tree<SaveSearchData> tempTree, ArrayList<SaveSearchData> srdList, NodeCompare2 comparator) {
		ArrayDeque<String> currentLoc = new ArrayDeque<String>();
		TreeNode<SaveSearchData> parent = null;
		for (int ii = 0; ii < srdList.size(); ) {
			SaveSearchData si = srdList.get(ii);
			ArrayDeque<String> loc = si.getLocation();
			int val = comparator.compare(currentLoc, loc);
			if (val == 0) {
				// This search is same level as currentLoc
				TreeNode<SaveSearchData> tempNode = new TreeNode<SaveSearchData>(si);
				if (parent != null) parent.addNode(tempNode);
				else
					tempTree.addNode(tempNode);
				// now get the next node in the sorted saveData
				ii++;
			} else { // location is different
				// Find the location sorted node is
				ArrayList<TreeNode<SaveSearchData>> rval = new ArrayList<TreeNode<SaveSearchData>>();
				// findLocation uses up the deque it is given, so it gets a copy, and loc itself
				// stays intact as the new currentLoc.
				ArrayDeque<String> location = new ArrayDeque<String>(loc);
				ArrayDeque<String> currLoc = new ArrayDeque<String>();
				findLocation(tempTree, null, location, currLoc, rval);
				currentLoc = loc;
				if (rval.size() > 0) {
					TreeNode<SaveSearchData> parentX = rval.get(0);
					parent = parentX;
				} else {
					Guilog.out_println("SearchResultCTab::insertIntoTempTree:: rval.size() == 0; set parent to null");
					parent = null;
				}
			}
		}
	}

	/**
	 * Walks the tree one path segment at a time, matching a child when the last element of its
	 * nodePath equals the segment. rval receives the deepest node reached. For example, with
	 * location [A, B] and a tree that holds A but no B under it, A matches, and the recursion then
	 * creates a placeholder B node whose path is [A, B]. That B is returned, and A is not added
	 * because rval is already filled.
	 */
	private void findLocation(Tree<SaveSearchData> iTree, TreeNode<SaveSearchData> parent, ArrayDeque<String> location,
			ArrayDeque<String> currLoc, ArrayList<TreeNode<SaveSearchData>> rval) {

		if (location.size() > 0) {
			TreeNode<SaveSearchData> foundNode = null;
			ArrayList<TreeNode<SaveSearchData>> nodes = null;
			if (parent == null) nodes = iTree.getNodes();
			else
				nodes = parent.getNodes();

			String name0 = location.remove();
			currLoc.addLast(name0);
			for (TreeNode<SaveSearchData> elem : nodes) {
				int plen = elem.getData().nodePath.size();
				if (plen > 0) {
					String pathName = elem.getData().nodePath.getLast();
					if (name0.equals(pathName)) {
						foundNode = elem;
						// Continue searching down foundNode children for
						// location.
						findLocation(iTree, foundNode, location, currLoc, rval);
						if (rval.size() == 0) // only add if nothing deeper
												// was found
							rval.add(foundNode);
						break;
					}
				}
			}

			if (foundNode == null) {
				// A missing segment becomes a placeholder entry whose path is the part of the
				// location walked so far, so later entries can hang beneath it.
				ArrayDeque<String> loc = new ArrayDeque<String>(currLoc);
				foundNode = new TreeNode<SaveSearchData>(new SaveSearchData(loc));
				if (parent != null) {
					parent.addNode(foundNode);
				} else {
					iTree.addNode(foundNode);
				}
				if (location.size() == 0) {
					rval.add(foundNode);
					return;
				}
				// Continue searching down foundNode children for location -
				// these nodes are empty of children in tree.
				findLocation(iTree, foundNode, location, currLoc, rval);
			}
		}
	}

	// This is for debugging the save of a structure.
	@SuppressWarnings("unused")
	private String collectionToString(Collection<String> collect) {
		// Joins the elements, putting "/" after each one. For example, [a, b] gives "a/b/", and an
		// empty collection gives "".
		Iterator<String> it = collect.iterator();
		String result = "";
		while(it.hasNext()){
			result = result + it.next();
			result = result + "/";
		}
		return result;
	}



   // //////////////////////////////////////////////
   // /////////// Private Data /////////////////
   // //////////////////////////////////////////////
	private static File _searchSaveFile; 

	private Shell _pShell;

	private Display _display;

	private CTabFolder _folder;
	private ArrayList<CTabFolder3Listener> _folderListeners;
	/**
	 * createFolder sets this to false, and it changes only through setTreeModified.
	 */
	private boolean _treeModified;

	/**
	 * The top-level nodes hold the components of top-level searches, and their children hold
	 * nested searches. Dispose sets this to null, and closeTabAll replaces it with an empty tree.
	 */
	private Tree<SearchResultComp> _resultsTree;

	/**
	 * The maximum number of tabs, compared against the live tab count in isFull and shown in
	 * showIsFullDialog.
	 */
	private int _itemLimit;

	static {
		_searchSaveFile = Install.getSearchSaveFile();
	}



}
