/*
 * Shows one file-search result as an SWT composite: a search widget sits above a two-column tree
 * whose rows stand for nodes of the main project tree, and a private data tree holds them. The
 * constructor builds the widgets on the UI thread. launchBuildTreeFaster later fills the data
 * tree, optionally by first searching the parent result's data tree, then restores expansion and
 * selects a row. Tree events are queued on job loops and come back to the UI thread with syncExec.
 * A selected row is mapped through its referenced main-tree data and replayed as a selection in
 * the main tree. Results form a TreeNode hierarchy, and each child opens as a tab after its
 * parent's tab or in a new shell.
 */
package panels;

import torveVia.JobLoop;
import torveVia.QueFocusListener;
import torveVia.QueKeyListener;
import torveVia.QueListener;
import torveVia.QueMouseListener;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.ThreadBailoutException;
import mainShell.TreeControl;

import menus.TreeContextMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.BreakOutException;
import miraTro.CancelException;
import miraTro.GuiBusyException;
import miraTro.Guilog;
import miraTro.LaunchWithFeedback;
import miraTro.LaunchWithProgress;
import miraTro.NodeCompare2;
import miraTro.StackTrace;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.CursorShape;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.LocalException;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

import treeData.FolderData;
import treeData.TreeData;

/**
 * Composite that owns one result tree and the state needed to keep it in step with the main tree.
 * Instances are used from worker threads as well as from the UI thread, so most widget access
 * below is wrapped in syncExec.
 */
public class SearchResultComp extends Composite  {
   
   /**
    * Prefix put in front of every log line and error message this class writes.
    */
   private static final String _classStr = "SearchResultComp";
   
   /**
    * Counter shared by all instances. Each constructor copies the current value into _id and then
    * increments it, so the first component gets 0 and the next gets 1; toString shows the value as
    * [[n]].
    */
   private static int instanceCnt = 0;
   
   /**
    * Preferred size cached by computeSize. It is recomputed only when computeSize is called with
    * changed set to true, so it stays at 0,0 until the first such call.
    */
   private Point _prefSize = new Point(0,0);
   
   /**
    * Search string that produced this result. updateTree and purgeTree filter nodes against it,
    * toString prints it, and resetSearch replaces it.
    */
   private String _searchStr;
   
   /**
    * Wildcard matcher applied to single path components; the constructor makes it case sensitive
    * on non-Windows systems.
    */
   private WildCardFilter _wildCard;
   
   /**
    * Display of the parent composite; most syncExec and asyncExec calls in this class go through
    * it.
    */
   private Display _display;

   private Shell _shell;
   
   /**
    * Parent passed to the constructor. showSearchResult uses its type to choose between a new tab
    * and a new shell, and searchDynamically sets the wait cursor on it.
    */
   private Composite _parentComp;

   /**
    * Top strip holding the SearchWidget; createContents attaches the tree area directly below it.
    */
   private Composite _searchArea;
   
   /**
    * FillLayout area that holds the SWT tree created by the data tree factory.
    */
   private Composite _treeArea;
   
   /**
    * Combo inside the SearchWidget; its text drives both the interactive search and the Enter-key
    * search.
    */
   private Combo _searchEntry;
   
   /**
    * Fallback copy of the search text, read and written only when the combo is already disposed.
    */
   private String _searchEntryTxt;
   
   /**
    * SWT tree belonging to the root data of _dataTree; it has to be fetched before any column or
    * listener is added.
    */
   private org.eclipse.swt.widgets.Tree _tree;
   
   private TreeColumn _column1;
   
   private TreeColumn _column2;
   
   /**
    * Search box widget. It receives a SearchFunc, so its typing and Enter actions call back into
    * searchDynamically and searchDoDefaultSelection.
    */
   private SearchWidget _searchWidget;
   
   /**
    * Model of the result tree. Each TreeData in it links to an SWT item in _tree and, through
    * getReferencedObj, to the matching data of the main tree.
    */
   private miraTro.Tree<TreeData> _dataTree;
   
   /**
    * Owner of all result tabs. It is consulted for the full check, for finding an existing result
    * with the same string, for saving searches and for the tab folder.
    */
   private SearchResultCTab _searchResultCTab;
   
   /**
    * Toggled by each click on the Files header. It starts false, so the first click sorts names
    * descending and flips it to true; the second click sorts ascending and flips it back.
    */
   private boolean _sortNameAscending = false;
   
   /**
    * Same toggle for the Date Modified header: the first click sorts dates descending and the next
    * sorts them ascending.
    */
   private boolean _sortDateAscending = false;
   
   /**
    * Tab whose control is this component; showSearchResult inserts a child result's tab right
    * after it.
    */
   private CTabItem _parentItem;
   
   private CTabItem _ctabItem;
   
   /**
    * Tree that was searched to produce this result. When _tree is disposed, focus is handed back
    * to this tree if it is still alive.
    */
   private org.eclipse.swt.widgets.Tree _sourceTree;
   
   /**
    * Node of this component in the hierarchy of results. Its parent's data tree is the one
    * searched when a build runs with doSearch, so the node must be attached before that build
    * runs.
    */
   private TreeNode<SearchResultComp> _treeNode;
   
   /**
    * LongJob made by the last launchBuildTreeFaster call. When that call used finishBuild false, a
    * caller can fetch the job through getBuildTreeJob and run it.
    */
   private Runnable _buildTreeJob;
   
   private boolean _mouseDown = false;
   
   private boolean _swtSelection = false;
   
   /**
    * Instance number taken from instanceCnt and shown by toString.
    */
   private int _id;
   
   /**
    * Row that the handlers treat as current. It is set from events, from the build and from right
    * clicks, and can differ from what _tree.getSelection returns.
    */
   private TreeItem _selectedItem = null;
   
   /**
    * When this is non-null, resetSelectedItem looks up the data's path in _tree and selects the
    * row found there.
    */
   private TreeData _savedSearchResultData = null;

   /**
    * Button flags from the last mouse-down. guiKeyPressed and the main path of handleSelection
    * clear all of them through clearMouseInfo, so a right-click flag lasts only until the next key
    * press or fully handled selection.
    */
   private boolean _mouseClicked;
   
   private boolean _mouseLeft;
   
   private boolean _mouseMiddle;
   
   private boolean _mouseRight;
   
   private boolean _simulatedRightClick;
   
   private boolean _keyboardSelectItem;
   
   /**
    * Becomes true only when a build's SelectItem step finishes. SetSelectionJob acts only while it
    * is true, and resets it to false when it does act.
    */
   private boolean _treeConstructed;
   
   /**
    * Count used as a lock for key handling. keyPressed accepts a key only when the count is zero
    * and then increments it; the ReleaseJob queued by doKeyPressed decrements it. One key press is
    * therefore processed at a time, and keys arriving meanwhile are cancelled.
    */
   private int _keyboardSelectLock;
   
   /**
    * Paths of the nodes that were expanded after the first build; later builds of this component
    * reopen exactly these nodes instead of expanding everything.
    */
   private TreeSet<NodeState> _expandedList;
   
   /**
    * Nodes from the most recent updateTree call whose full path matched the source search string;
    * every call replaces the list.
    */
   private ArrayList<TreeData> _filteredNodeList;
   
   /**
    * Private job queue that runs the sort jobs off the UI thread. The constructor starts it and
    * the component's dispose listener terminates it.
    */
   private JobLoop _jobLoop;
   
   /**
    * Search engine used both to compute a child result from the parent's data tree and for
    * interactive searches inside this tree.
    */
   private SearchTreeDynamic _dynamicSearch;
   
   /**
    * While this is true, the tree listeners return at once without handling the event. It is set
    * while the tree is being expanded or searched.
    */
   private boolean _disableTree;
   
   /**
    * Same as the full constructor with doSearch false.
    */
   public SearchResultComp(Composite parent, int style, 
                           ArrayList<SearchResultData> srdList, 
                           SearchResultCTab searchResultCTab,
                           org.eclipse.swt.widgets.Tree sourceTree,
                           String searchStr) {
      
      this(parent, style, srdList, searchResultCTab, sourceTree, searchStr, false);
      
   } // v1
   
   /**
    * Builds the widgets but leaves the tree empty. The rows are added later by
    * launchBuildTreeFaster, which showSearchResult calls after this constructor returns.
    */
   public SearchResultComp(Composite parent, int style, 
                           ArrayList<SearchResultData> srdList, 
                           SearchResultCTab searchResultCTab,
                           org.eclipse.swt.widgets.Tree sourceTree,
                           String searchStr, boolean doSearch) {
      
      super(parent, style);
      
      _searchStr = searchStr;
      
      // Initialize wildCard before use!!
      _wildCard = new WildCardFilter();
      // Only non-Windows systems get case-sensitive matching; on Windows the filter keeps its own
      // default.
      if (!Install.opSysInfo.getIsWindows()) {
         _wildCard.setCaseSensitive(true);
      }
      
      _sourceTree = sourceTree;
      
      // Reads and increments the shared counter, giving each instance the next number.
      _id = instanceCnt++;
      
      _display = parent.getDisplay();
      
      _parentComp = parent;
      
      _searchResultCTab = searchResultCTab;
      
      setKeyboardSelectItem(false);
      
      setTreeConstructed(false);
      
      _keyboardSelectLock = 0;
      
      // Wraps this component so a parent result can attach it with addNode and removeFromTree can
      // detach it later.
      _treeNode = new TreeNode<SearchResultComp>(this);
      
      _simulatedRightClick = false;
      
      // The job loop is started before the widgets exist, because header clicks queue their sort
      // jobs on it.
      _jobLoop = new JobLoop("SearchResultComp");
      _jobLoop.start();
      
      // Widgets must be created on the UI thread, so this job is passed to syncExec. syncExec
      // blocks until the job finishes, which lets the constructor read failed right afterwards.
      class CreateJob implements Runnable {
         
         public boolean failed = false;
         
         public CreateJob() {
         }
         
         public void run() {
            
            // A null or disposed parent marks the job failed. The constructor then returns early,
            // leaving _filteredNodeList and _dynamicSearch null.
            if (parent == null) {
               Guilog.out_println("SearchResultComp::SearchResultComp:: parent==null; EXIT");
               failed = true;
               return;
            }
            
            if ( (parent != null) && parent.isDisposed() ) {
               Guilog.out_println("SearchResultComp::SearchResultComp:: parent.isDisposed()==true; EXIT");
               failed = true;
               return;
            }
            
            // The shell is captured here, on the UI thread, for later dialogs and disable jobs.
            _shell = parent.getShell();
            
            createContents();
            
         } // run
         
      } // CreateJob
      
      CreateJob cJob = new CreateJob();
      _display.syncExec(cJob);
      if (cJob.failed) return;
      
      // Created only after the widgets exist; a failed CreateJob returns before this point.
      _filteredNodeList = new ArrayList<TreeData>();
      _dynamicSearch = new SearchTreeDynamic();
      
      // enable handling of tree events
      setDisableTree(false);
      
   } // v2
   
   /**
    * Finds or creates the node for a path in a tree of SearchResultData and leaves it as the only
    * entry of rval. location is consumed from the front, and each level compares the name taken
    * with the last element of a child's nodePath. For [a,b] where a exists but b does not, a
    * matches and the call recurses with [b]. No b is found, so a placeholder with path [a,b] and
    * null treeData is made and added to rval; back at level a, rval is non-empty, so a is not
    * added. An empty location leaves rval untouched.
    */
   public void findLocation(miraTro.Tree<SearchResultData> iTree,
                            TreeNode<SearchResultData> parent,
                            ArrayDeque<String> location,
                            ArrayDeque<String> currLoc,
                            ArrayList<TreeNode<SearchResultData>> rval) 
   {
      if (location.size() > 0) {
         TreeNode<SearchResultData> foundNode = null;
         ArrayList<TreeNode<SearchResultData>> nodes = null;
         if (parent == null) nodes = iTree.getNodes();
         else nodes = parent.getNodes();
         String name0 = location.remove();
         currLoc.addLast(name0);
         for (TreeNode<SearchResultData> elem : nodes) {
            int plen = elem.getData().nodePath.size();
            // Nodes with an empty path are skipped, because getLast would throw on them.
            if (plen <= 0) continue;
               String pathName = elem.getData().nodePath.getLast();
               if (name0.equals(pathName)) {
                  foundNode = elem;
                  findLocation(iTree, foundNode, location, currLoc, rval);
                  // The matched node is added only when the deeper levels added nothing, so rval
                  // always ends up holding the deepest node.
                  if (rval.size() == 0) rval.add(foundNode);
                  break;
               }
         }
         if (foundNode == null) {
            // currLoc is copied so the new node's path does not change as the shared deque grows
            // on later levels.
            ArrayDeque<String> loc = new ArrayDeque<String>(currLoc);
            foundNode = new TreeNode<SearchResultData>(new SearchResultData(loc, null));
            // With no parent, the new node becomes a top-level node of the tree.
            if (parent != null) parent.addNode(foundNode);
            else iTree.addNode(foundNode);
            if (location.size() == 0) {
               rval.add(foundNode);
            } else {
               findLocation(iTree, foundNode, location, currLoc, rval);
            }
            return;
         }
      }
      return;
   } // findLocation
   
   /**
    * Same walk as findLocation but over TreeData. The queue holds an entry's ancestor data root
    * first, and a level matches when the last name in a child's path equals the name of the data
    * taken from the queue. Missing levels are created through addDirNode, so each created ancestor
    * is a directory node built by the factory. A NodeLimitException from the factory stops the
    * walk and reaches the caller, possibly with rval still empty.
    */
   public void findLocation2(miraTro.Tree<TreeData> iTree,
                             TreeNode<TreeData> parent,
                             ArrayDeque<TreeData> location,
                             ArrayDeque<TreeData> currLoc,
                             NodeFactory creator,
                             ArrayList<TreeNode<TreeData>> rval,
                             boolean findLoc) throws NodeLimitException
   {
      if (location.size() > 0) {
         TreeNode<TreeData> foundNode = null;
         ArrayList<TreeNode<TreeData>> nodes = null;
         if (parent == null) nodes = iTree.getNodes();
         else nodes = parent.getNodes();
         TreeData data0 = location.remove();
         // currLoc records the levels consumed so far; this method only appends to it.
         currLoc.addLast(data0);
         for (TreeNode<TreeData> elem : nodes) {
            int plen = elem.getData().getPathInTreeNodes().size();
            if (plen <= 0) continue;
            String pathName = elem.getData().getPathInTreeNodes().getLast();
            TreePath tp = data0.getPathInTreeNodes();
            String name0 = tp.getName();
            if (name0.equals(pathName)) {
               foundNode = elem;
               findLocation2(iTree, foundNode, location, currLoc, creator, rval, findLoc);
               // As in findLocation, the matched node is recorded only if the recursion found
               // nothing deeper.
               if (rval.size() == 0) rval.add(foundNode);
               break;
            }
         }
         if (foundNode == null) {
            // node not found; create node;
            foundNode = addDirNode(iTree, parent, data0, creator, findLoc);
            if (location.size() == 0) {
               rval.add(foundNode);
            } else {
               findLocation2(iTree, foundNode, location, currLoc, creator, rval, findLoc);
            }
            return;
         }
      }
      return;
   } // findLocation2
   
   /**
    * Creates one directory node for linkData under parent, or at the top level when parent is
    * null, through the factory's list-based API. The three lists run in parallel: the link data, a
    * null object for it, and the output list that the factory fills with the created data. The
    * parent's data is cast to FolderData, so parent must be a folder node.
    */
   private TreeNode<TreeData> addDirNode(miraTro.Tree<TreeData> iTree,
                                         TreeNode<TreeData> parent, 
                                         TreeData linkData,
                                         NodeFactory creator,
                                         boolean findLoc) throws NodeLimitException
   {
     String prefixStr = _classStr + "::addDirNode:: ";
      
      int listLength = 1;
      ArrayList<TreeData> linkDataList = new ArrayList<TreeData>(listLength);
      ArrayList<Object> objList = new ArrayList<Object>(listLength);
      ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(listLength);
      
      linkDataList.add(linkData);
      objList.add(null);
      
      FolderData pData = null;
      if (parent != null) {
         pData = (FolderData)parent.getData();
      }
     
      creator.addDirLinksToTree_generic(iTree.getRootData().getTree(),  // don't attach to main tree
                                        iTree,     // attach to iTree (which maybe a sub-tree) 
                                        pData,
                                        linkDataList,
                                        objList, 
                                        treeDataList, 
                                        findLoc);
      
      // The factory reports failure only by adding nothing to treeDataList, so an empty list is
      // turned into an error dialog plus a RuntimeException here.
      if (treeDataList.isEmpty()) {
         String msg = prefixStr +
                      "Failed to create parent node of the tree.  See error log.";
         TroubleWidget.open(_shell, msg);
         throw new RuntimeException(msg);
      }
      
      // Returns the tree node of the single data object created.
      return treeDataList.get(0).getTreeNode();
      
   } // addDirNode
   
   /**
    * File counterpart of addDirNode. The same single-entry lists are passed to
    * addFileLinksToTree_generic, with the same FolderData cast of the parent and the same dialog
    * and RuntimeException when nothing is created.
    */
   private TreeNode<TreeData> addFileNode(miraTro.Tree<TreeData> iTree,
                                          TreeNode<TreeData> parent, 
                                          TreeData linkData,
                                          NodeFactory creator,
                                          boolean findLoc) throws NodeLimitException
   {
      String prefixStr = _classStr + "::addFileNode:: ";
      
      int listLength = 1;
      ArrayList<TreeData> linkDataList = new ArrayList<TreeData>(listLength);
      ArrayList<Object> objList = new ArrayList<Object>(listLength);
      ArrayList<TreeData> treeDataList = new ArrayList<TreeData>(listLength);
      
      linkDataList.add(linkData);
      objList.add(null);
      
      FolderData pData = null;
      if (parent != null) {
         pData = (FolderData)parent.getData();
      }
     
      creator.addFileLinksToTree_generic(iTree.getRootData().getTree(),  // don't attach to main tree
                                         iTree,     // attach to iTree (which maybe a sub-tree) 
                                         pData,
                                         linkDataList,
                                         objList, 
                                         treeDataList, 
                                         findLoc);
      
      if (treeDataList.isEmpty()) {
         String msg = prefixStr +
                      "Failed to create parent node of the tree.  See error log.";
         TroubleWidget.open(_shell, msg);
         throw new RuntimeException(msg);
      }
      
      return treeDataList.get(0).getTreeNode();
      
   } // addFileNode
   
   /**
    * Runs findPath on the UI thread, where TreeItem access must happen, and waits for it. If the
    * tree or the start item is already disposed, nothing is searched and returnItem[0] keeps
    * whatever the caller put there.
    */
   public static void findPath_syncExec(final Tree iTree,
                                        final TreeItem parentItem, 
                                        final ArrayDeque<String> path,
                                        final TreeItem[] returnItem,
                                        final boolean create)
   {
      MainGui.display.syncExec(new Runnable() {
         public void run() {
            
            if ( (iTree != null) && iTree.isDisposed() ) {
               return;
            }
            
            if ( (parentItem != null) && parentItem.isDisposed() ) {
               return;
            }
            
            findPath(iTree, parentItem, path, returnItem, create);
            // Logs the text of the row found; the text is read here while still on the UI thread.
            if (returnItem[0] != null) {
               Guilog.out_println(_classStr + ": findPath_syncExec::\n" +
                                "------->returnItem=" +
                                returnItem[0].getText());
            }
         }
      });
   } // findPath_syncExec
   
   /**
    * Walks SWT items by their text, consuming path from the front, and puts the deepest matching
    * row into returnItem[0]. Without create, a partly matching path yields the deepest existing
    * row. For [a,b,c] where only a and b exist, the level below b finds no c and returns, so b is
    * stored as the recursion unwinds. With create, missing levels are added as new items without
    * text. returnItem[0] must start as null, since a non-null value stops matched rows from being
    * stored.
    */
   public static void findPath(Tree iTree, 
                                    TreeItem parentItem, 
                                    ArrayDeque<String> path,
                                    TreeItem[] returnItem,
                                    boolean create)
   {
      // An empty path leaves returnItem unchanged.
      if (path.size() > 0) {
         TreeItem foundItem = null;
         String name0 = path.remove();
         TreeItem[] treeItems = null;
         if (parentItem != null) treeItems = parentItem.getItems();
         else treeItems = iTree.getItems();
         for (TreeItem item : treeItems) {
            if (item.getText().equals(name0)){
               foundItem = item;
               findPath(iTree, item, path, returnItem, create);
               // This row is recorded only if deeper levels found nothing, so the deepest match
               // wins.
               if (returnItem[0] == null) returnItem[0] = foundItem;
               break;
            }
         }
         if ( (foundItem == null) && create) {
            if (parentItem == null) foundItem = new TreeItem(iTree, SWT.NONE);
            else foundItem = new TreeItem(parentItem, SWT.NONE);
            if (path.size() == 0) {
               returnItem[0] = foundItem;
            } else {
               findPath(iTree, foundItem, path, returnItem, create);
            }
            return;
         }
      }
      return;
   } // findPath
   
   /**
    * Collects the paths of all expanded nodes reachable through expanded ancestors. The set is
    * ordered by NodeStateCompare, so expandTree's contains lookups work by path.
    */
   public TreeSet<NodeState> getExpandedNodes() {
      
      TreeSet<NodeState> treeSet = new TreeSet<NodeState>(new NodeStateCompare());
      
      getExpandedNodes(getDataTree(), null, treeSet);
      
      return treeSet;
      
   } // getExpandedNodes
   
   /**
    * Exactly one of treeX and trNode is expected: treeX to start at the top level, trNode to
    * descend. Only expanded nodes are recorded and only their children are visited, so a node left
    * expanded under a collapsed parent is not captured.
    */
   public static void getExpandedNodes(miraTro.Tree<TreeData> treeX,
                                       TreeNode<TreeData> trNode, 
                                       TreeSet<NodeState> treeSetX)
   {
      ArrayList<TreeNode<TreeData>> childList;
      if (treeX != null) {
         childList = treeX.getNodes();
      } else {
         childList = trNode.getNodes();
      }
      
      for (TreeNode<TreeData> elem : childList) {
         TreeData treeDataX = elem.getData();
         if (treeDataX.getExpanded()) {
            treeSetX.add(new NodeState(treeDataX.getPathInTree()));
            getExpandedNodes(null, elem, treeSetX);
         }
      }
      
      return;
      
   } // getExpandedNodes
   
   /**
    * Expands every directory node of this result, starting from the top-level children of
    * _dataTree.
    */
   public void expandTree() {
      
      ArrayList<TreeData> childList 
         = NodeFactory.getChildList(_dataTree);
      
      NodeFactory.expandTree(childList);
      
      return;
      
   } // expandTree
   
   /**
    * Collects every node whose path is in treeSetX and expands them all with one setExpanded call.
    */
   public static void expandTree(ArrayList<TreeData> childList,
                                 TreeSet<NodeState> treeSetX) 
   {
      ArrayList<TreeData> expandList = new ArrayList<TreeData>(childList.size());
      expandTree(childList, treeSetX, expandList);
      NodeFactory.setExpanded(expandList, true);
      return;
   } // expandTree
   
   /**
    * Recurses into every node that has children, whether or not that node is itself in the set, so
    * a saved node under a collapsed parent is still found. Data without a tree node is skipped.
    * For a set holding only a/b, the walk visits a, does not add it, descends, and adds a/b.
    */
   public static void expandTree(ArrayList<TreeData> childList,
                                 TreeSet<NodeState> treeSetX,
                                 ArrayList<TreeData> expandList) 
   {
      for (TreeData elem : childList) {
         TreeNode<TreeData> trNode = elem.getTreeNode();
         if (trNode != null) {
            if ( trNode.getCount() > 0 ) {
               NodeState searchState = new NodeState(elem.getPathInTree());
               boolean foundState = treeSetX.contains(searchState);
               if ( foundState ) {
                  expandList.add(elem);
               } 
               expandTree(NodeFactory.getChildList(elem), treeSetX, expandList);
            }
         }
      }
         
      return;
      
   } // expandTree
   
   /**
    * Collapses every SWT item that has children, starting at the top level.
    */
   private static void collapseTree(Tree tree) {
      
      collapseTree(null, tree.getItems());
      
      return;
      
   } // collapseTree
   
   /**
    * Depth first: each item with children is collapsed before its own children are visited.
    */
   private static void collapseTree(TreeItem parentItem, TreeItem[] treeItems) {
      
      for (TreeItem elem : treeItems) {
         if (elem.getItemCount() > 0) {
            elem.setExpanded(false);
            collapseTree(elem, elem.getItems());
         }
      }
      
      return;
      
   } // collapseTree
   
   /**
    * Runs on the UI thread from the constructor's CreateJob. It lays out a search strip over a
    * tree area and asks a SearchNodeFactory bound to this component for a new data tree, whose SWT
    * tree goes into the tree area. It then wires the search widget's close and expand callbacks,
    * adds the two sortable columns and finally the listeners.
    */
   public void createContents() {
      
      String prefixStr = _classStr + "::createContents:: ";
      
      Guilog.out_println(prefixStr + "ENTER");
      
      FormLayout layout = new FormLayout();
      // The outer FormLayout keeps a 4-pixel margin and spacing around the search strip and the
      // tree area.
      layout.marginHeight = 4;
      layout.marginWidth = 4;
      layout.spacing = 4;
      
      setLayout(layout);
      
      _searchArea = new Composite(this, SWT.NONE);
      FormLayout layout1 = new FormLayout();
      layout1.marginHeight = 0;
      layout1.marginWidth = 0;
      layout1.spacing = 4;
      
      _searchArea.setLayout(layout1);
      
      _treeArea = new Composite(this, SWT.NONE);
      FillLayout layout2 = new FillLayout();
      _treeArea.setLayout(layout2);
      
      // The factory is tied to this component before the tree is made, so the nodes it builds can
      // reach back to it.
      SearchNodeFactory creator = new SearchNodeFactory();
      creator.setSearchResultComp(this);
      
      boolean addInstance = true;
      String _tempWorkDir = null; 
      // A null work directory is passed, and the style asks for a bordered, multi-select tree with
      // both scroll bars.
      _dataTree = 
         creator.createNewTree_generic(_treeArea, 
                                       (SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL),  
                                       _tempWorkDir, 
                                       addInstance,
                                       null,
                                       "SearchResultsTree");
      
      TreeControl treeCtrl = (TreeControl)_dataTree.getData();
      Guilog.out_println(prefixStr + 
                         "nodeCountLim for " +
                         treeCtrl.getId() +
                         " is " + treeCtrl.getNodeCountLim());
      // Sets the link-tree flag on the control; the nodes built here carry links to main-tree data
      // through getReferencedObj.
      treeCtrl.setIsLinkTree(true);
      
      // this needs to be before the rest of the code !!
      _tree = _dataTree.getRootData().getTree();
      
      // Search history lives in the install's history directory, under the file name configured
      // for this panel.
      String historyFile = Install.historyDir.toString() + 
                           File.separator +
                           Install.searchResultCompSearchHistory;
      
      boolean close = true;
      String help = "SearchBoxWildCardRules0.html";
      boolean enterKey = true;
      // The arguments fix the help page, let Enter run a search and show a close button; the
      // SearchFunc receives the searches the widget starts.
      _searchWidget = new SearchWidget(_searchArea, SWT.NONE, 
                                       null, 
                                       _dataTree, 
                                       historyFile, 
                                       true, 
                                       help, 
                                       enterKey, 
                                       close,
                                       new SearchFunc());
      
      // Before the close button acts, any running dynamic search is aborted. Then, on the UI
      // thread, the search text is emptied unless the widget's clear flag is already set.
      _searchWidget.setCloseButtonPreJob(new Runnable() {
         public void run() {
            
            String prefixStr = _classStr + "::closeButtonPreJob::run:: ";
            
            Guilog.out_println(prefixStr + "ENTER");
            _dynamicSearch.abortSearch(_shell);
            MainGui.display.syncExec(new Runnable() {
               public void run() {
                  // The widget may be gone by the time the UI thread runs this.
                  if (_searchWidget.isDisposed()) return;
                  Guilog.out_println(prefixStr + "getClearFlag()==" + _searchWidget.getClearFlag());
                  if (!_searchWidget.getClearFlag()) {
                     Guilog.out_println(prefixStr + "call searchBox.setText().");
                     _searchWidget.getSearchBox().setText("");
                     Guilog.out_println(prefixStr + "call searchBox.setText() finished.");
                  }
               }
            });
            Guilog.out_println(prefixStr + "EXIT");
         }
      });
      
      // Restores the expansion saved in the data nodes. Tree handling is switched off first, so
      // the deselect and the expansions do not trigger the listeners' work. Turning it back on is
      // deferred with asyncExec, so the flag stays set until the UI thread reaches its queued
      // runnables, even if the restore throws.
      _searchWidget.setExpandTreeJob(new Runnable() {
         public void run() {
            Guilog.out_println(prefixStr + "::expandTreeJob:: ENTER");
            try {
               Guilog.out_println(prefixStr + "::call setDisableTree(true).");
               setDisableTree(true);
               _tree.deselectAll();
               NodeFactory.setToSavedExpandedState(_dataTree.getNodes());
            } finally {
               MainGui.display.asyncExec(new Runnable() {
                  public void run() {
                     Guilog.out_println(prefixStr + "::call setDisableTree(false).");
                     setDisableTree(false);
                  }
               });
            }

            Guilog.out_println(prefixStr + "::expandTreeJob:: EXIT");
         } // run
      });
      
      _searchEntry = _searchWidget.getSearchCombo();
      
      // The search strip spans the full width at the top.
      FormData fdata = new FormData();
      fdata.left = new FormAttachment(0, 0);
      fdata.right = new FormAttachment(100, 0);
      fdata.top = new FormAttachment(0, 0);
      _searchArea.setLayoutData(fdata);
      
      // The SearchWidget fills the strip horizontally.
      fdata = new FormData();
      fdata.left = new FormAttachment(0, 0);
      fdata.right = new FormAttachment(100, 0);
      fdata.top = new FormAttachment(0, 0);
      _searchWidget.setLayoutData(fdata);
      
      // The tree area is attached below the search strip and stretches to the bottom, so it gets
      // all the remaining height.
      fdata = new FormData();
      fdata.left = new FormAttachment(0, 0);
      fdata.right = new FormAttachment(100, 0);
      fdata.top = new FormAttachment(_searchArea, 0);
      fdata.bottom = new FormAttachment(100, 0);
      _treeArea.setLayoutData(fdata);
      
      _tree.setHeaderVisible(true);
      _tree.setLinesVisible(true);
      
      // Files column; clicking its header runs sortByName, which alternates between descending and
      // ascending order.
      _column1 = new TreeColumn(_tree, SWT.LEFT);
      _column1.setWidth(265);
      _column1.setText("Files");
      _column1.setMoveable(true);
      _column1.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            sortByName();
         } // widgetSelected
         
      });
      
      // Date Modified column; clicking its header runs sortByDate.
      _column2 = new TreeColumn(_tree, SWT.CENTER | SWT.LEFT | SWT.MULTI);
      _column2.setWidth(145);
      _column2.setText("Date Modified");
      _column2.setMoveable(true);
      _column2.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            sortByDate();
         } // widgetSelected
         
      });
      
      // Listeners come last because they use _tree and the columns set up above.
      addListeners();
      
      Guilog.out_println(prefixStr + "EXIT");
      
   } // createContents

   /**
    * Fills this component's tree from srdList in a LongJob. With finishBuild false, the job is
    * only stored in _buildTreeJob for a caller to run. Otherwise, on the UI thread it runs under a
    * modal LaunchWithProgress dialog that also takes Install.guiLock; on any other thread it runs
    * right there. getTreeConstructed stays false until the job has selected a row.
    */
   public void launchBuildTreeFaster(final ArrayList<SearchResultData> srdList, 
                               final boolean doSearch,
                               final boolean finishBuild) 
   {
      Guilog.out_println(_classStr + "::launchBuildTreeFaster:: ENTER");
  
      Guilog.out_println(_classStr + "::launchBuildTreeFaster:: finishBuild==" + finishBuild);
      Guilog.out_println(_classStr + "::launchBuildTreeFaster:: doSearch==" + doSearch);
      
      // Cleared first so SetSelectionJob ignores requests while the tree is being rebuilt.
      setTreeConstructed(false);
      
      // Runs the search, the build, the expansion and the initial selection in that order. An
      // aborted search or an empty result list leaves the tree empty and getTreeConstructed false.
      class LongJob implements Runnable {
         
         private ArrayList<SearchResultData> _srdList;
         private boolean _doSearch;
         
         public LongJob(ArrayList<SearchResultData> searchList, boolean doSearch) {
            _srdList = searchList;
            _doSearch = doSearch;
         }
         
         public void run() {
            
            Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: ENTER");
            
            if (Display.getCurrent() == null) {
               Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                                                "currentDisplay == null");
            } else {
               Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                                                "currentDisplay != null");
            }
            
            Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                               "_doSearch==" + _doSearch);
            
            // With _doSearch, the entries come from a fresh search of the parent result's data
            // tree, so _treeNode must already have a parent here. The matches are appended to the
            // caller's list.
            if (_doSearch) {
               
               try {
                  
                  // The percent prefix is stripped from the stored search string before searching.
                  String useSearchStr = Install.removePercentHome(_searchStr);
                  
                  Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                                     "useSearchStr==" + useSearchStr);
                  
                  // search the data tree of the parent search result
                  _dynamicSearch.doSearch(_treeNode.getParent().getData().getDataTree(), 
                                          useSearchStr);
               } 
               catch (BreakOutException ex) {
                  // A break-out or a cancel ends the job without building anything.
                  Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  BreakOutException caught: " + 
                                     ex.getMessage());
                  return;
               }
               catch (CancelException ex) {
                  Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  CancelException caught: " + 
                                     ex.getMessage());
                  return;
                  
               }
                  
               // Each match becomes one SearchResultData appended to _srdList.
               ArrayList<TreeNode<TreeData>> sResult = _dynamicSearch.getResult();
               for (TreeNode<TreeData> elem : sResult) {
                     _srdList.add(new SearchResultData(elem.getData()));
                  }
               
            } // if (_doSearch)
            
            Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                               "_srdList.size()==" + _srdList.size());
            
            if (_srdList.size() > 0) {
             
               Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                                                "_srdList.size() > 0; " +
                                                "call buildSwtTree");
               
               long startTimeMs = System.currentTimeMillis();
               
               for (SearchResultData data : _srdList) {
                  
               } // for SearchResultData
               
               // Built on the job's own thread; buildSwtTree goes through the data tree factory.
               buildSwtTree(_srdList);
               long endTimeMs = System.currentTimeMillis();
               
               Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  buildSwtTree(); " +
                                                  "time to complete=" + 
                                                  (endTimeMs-startTimeMs));
               
               // On the first build there is no saved list, so every directory is expanded and the
               // resulting expanded set is saved. On later builds only the saved paths are
               // reopened.
               class RestoreExpandedNodes implements Runnable {
                  
                  public void run() {
                     long startTimeMs = System.currentTimeMillis();
                     
                     
                     TreeSet<NodeState> treeSet = getExpandedList();
                     if (treeSet == null) {
                        
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  treeSet is null.");
                        
                        expandTree();    // open all directory nodes in the tree
                        treeSet = getExpandedNodes(); 
                        
                        setExpandedList(treeSet);
                        
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  created treeSet; " +
                                           "treeSet.size()==" + treeSet.size());
                        
                     } else {
                        
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  treeSet.size()==" + 
                                           treeSet.size());
                        
                        ArrayList<TreeData> childList = NodeFactory.getChildList(_dataTree);
                        expandTree(childList, treeSet);
                        
                     }

                     long endTimeMs = System.currentTimeMillis();
                     Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::  expand tree; " +
                                                     "time to complete=" + 
                                                     (endTimeMs-startTimeMs));
                  }
                  
               } // RestoreExpandedNodes
               
               RestoreExpandedNodes restoreJob = new RestoreExpandedNodes();
               // Called directly, so it runs on the same thread as LongJob rather than through
               // syncExec.
               restoreJob.run();
               
               // On the UI thread, selects the top row, or the saved row when one is stored. Only
               // then is the tree marked as constructed, so SetSelectionJob may act.
               class SelectItem implements Runnable {

                  @Override
                  public void run() {
                     
                     if (_tree.isDisposed()) {
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob::" + 
                                          " SelectItem:: " +
                                          "_tree.isDisposed(); " +
                                          "EXIT");
                        return;
                     }
                     
                     if (_savedSearchResultData == null) {
                     
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " + 
                                          "_savedSearchResultData == null");
                        
                        // With nothing saved, the first visible row becomes both the SWT selection
                        // and _selectedItem.
                        _tree.setSelection(_tree.getTopItem());
                        _tree.showSelection();
                        setSelectedItem(_tree.getTopItem());
                     
                     } else {
                        
                        Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " + 
                                          "_savedSearchResultData != null");
                        
                        resetSelectedItem();
                     }
                     
                     setTreeConstructed(true);
                     
                  }
                  
               } // SelectItem
               
               SelectItem selectJob = new SelectItem();
               _display.syncExec(selectJob);
            
            } else {
               Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: " +
                                                "_srdList.size() == 0; " +
                                                "do nothing.");
            }
            
            Guilog.out_println(_classStr + "::launchBuildTreeFaster::LongJob:: EXIT");
            
         } // run
         
      } // LongJob
      
      // Stored even when it runs now, so getBuildTreeJob always returns the latest job.
      LongJob job1 = new LongJob(srdList, doSearch);
      _buildTreeJob = job1;
      if (finishBuild) {
         if (Display.getCurrent() != null) {
            Guilog.out_println(_classStr + "::launchBuildTreeFaster:: "+
                               "Display.getCurrent() != null; " + 
                               "use LaunchWithProgress");
            
            // Dialog arguments: a 100 ms sleep time, looping enabled, and Install.guiLock as the
            // lock.
            int sleepTime = 100;
            boolean doLoop = true;
            LaunchWithProgress wfr = new LaunchWithProgress(getShell(), 
                                                              SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
                                                              "Searching for Files",
                                                              job1,
                                                              sleepTime,
                                                              doLoop,
                                                              Install.guiLock);
            wfr.run();
         } else {
            Guilog.out_println(_classStr + "::launchBuildTreeFaster:: "+
                               "Display.getCurrent() == null; " +
                               "simply run in worker thread.");
            job1.run();
         }
      } else {
         Guilog.out_println(_classStr + "::launchBuildTreeFaster:: finishBuild==false.");
      }
   
      Guilog.out_println(_classStr + "::launchBuildTreeFaster:: EXIT");
      
   } // launchBuildTreeFaster
   
   /**
    * Inserts srdList into _dataTree with findLoc false; an empty list returns at once.
    */
   private void buildSwtTree(final ArrayList<SearchResultData> srdList)
   {
      String prefixStr = _classStr + "::buildSwtTree:: ";
      
      Guilog.out_println(prefixStr + "ENTER");
      
      Guilog.out_println(prefixStr + "srdList.size()=" + 
                         srdList.size());
      
      if (srdList.isEmpty()) {
         Guilog.out_println(prefixStr + "srdList is empty; EXIT");
         return;
      }
      
      insertIntoTree(_dataTree,        
                     srdList, 
                     new NodeCompare2(),
                     false);
      
      Guilog.out_println(prefixStr + "EXIT");
      
   } // buildSwtTree
   
   /**
    * Adds entries grouped by location. While an entry's location equals currentLoc, it is inserted
    * under parent as a directory or file node and ii advances. On a change, the entry's ancestors
    * are located or created and the same entry is tried again. Example: entries e1 and e2 at [a],
    * e3 at [a,b]. e1 first fails the compare and a is located; then e1 and e2 go under a. e3
    * triggers a lookup of b under a and then goes under b. Progress depends on the comparator
    * returning 0 when loc is compared with itself.
    */
   private void insertIntoTree(miraTro.Tree<TreeData> dataTree, 
                               final ArrayList<SearchResultData> srdList,
                               NodeCompare2 comparator,
                               boolean findLoc) 
   {
      String prefixStr = _classStr + "::insertIntoTree:: ";
      
      Guilog.out_println(prefixStr + "ENTER");
      
      Guilog.out_println(prefixStr + "findLoc==" + findLoc);

      ArrayDeque<String> currentLoc = new ArrayDeque<String>();
   
      TreeNode<TreeData> parent = null;
      
      TreeControl treeCtrl = (TreeControl)dataTree.getData();
      NodeFactory creator = treeCtrl.getFactory();
      
      // Index of the next entry; it advances only after an insert.
      int ii = 0;
      
      try {
         
         while (ii < srdList.size()) {
            
            SearchResultData si = srdList.get(ii);
            ArrayDeque<String> loc = si.getLocation();
            TreeData locLinkData = si.treeData.getParentData(); // link data
            int val = comparator.compare(currentLoc, loc);
            if (val == 0) {
               // At the top level, every entry is added as a directory node.
               if (parent == null) {
                  addDirNode(dataTree, parent, si.treeData, creator, findLoc);
               } else {
                  if (si.treeData.isDirectory()) {
                     addDirNode(dataTree, parent, si.treeData, creator, findLoc);
                  } else {
                     addFileNode(dataTree, parent, si.treeData, creator, findLoc);
                  }
               }
               ii++;
            } else {
               
               // locate the parent first; the same entry is inserted on the next pass
               
               ArrayList<TreeNode<TreeData>> rval = new ArrayList<TreeNode<TreeData>>();
               
               // Ancestor data is gathered from the entry's nearest parent up to the root, then
               // reversed so findLocation2 consumes it root first: parents b then a become the
               // queue [a,b].
               ArrayDeque<TreeData> location = new ArrayDeque<TreeData>(loc.size());
               ArrayDeque<TreeData> currLoc = new ArrayDeque<TreeData>(loc.size());
               ArrayList<TreeData> locationNodes 
                  = new ArrayList<TreeData>(loc.size());
               
               // Stops at the root, whose parent data is null. A root-level entry gives an empty
               // queue, so rval stays empty and the entry is inserted at the top level.
               while (locLinkData != null) {
                  locationNodes.add(locLinkData);
                  locLinkData = locLinkData.getParentData();
               } // while
               
               // scoot locationNodes in reverse order onto location
               for (int jj=locationNodes.size()-1; jj>-1; jj--) {
                  location.add(locationNodes.get(jj));
               }
               
               String locationStr = "";
               for (TreeData pElem : location) {
                  TreePath tPath = pElem.getPathInTreeNodes();
                  locationStr += (tPath.getName() + File.separator);
               }
               
               findLocation2(dataTree, null, location, currLoc, creator, rval, findLoc);
               
               // currentLoc now is the entry's own location, so the next pass through the loop
               // inserts the entry.
               currentLoc = loc;
               if (rval.size() > 0) {
                  parent = rval.get(0);
               } else {
                  parent = null;
               }
               
            } // if
            
         } // end while


      } catch (NodeLimitException ex) {
         // The node limit ends the whole insertion; the remaining entries are dropped and the
         // exception is only logged.
         Guilog.err_println(prefixStr + 
                            "NodeLimitException caught; " +
                            "msg==" + ex.getMessage());
      }

      Guilog.out_println(prefixStr + "EXIT");
      
   } // insertIntoTree
   
   /**
    * Applies nodes newly added to the main tree. Those whose full path matches the source search
    * string are kept in _filteredNodeList and inserted with findLoc true. Then purgeTree removes
    * leaf directory nodes that no longer match.
    */
   public void updateTree(ArrayList<TreeData> addedNodeList) {
      
      String prefixStr = _classStr + "::updateTree:: ";
      
      Guilog.out_println(prefixStr + "ENTER");
      Guilog.out_println(prefixStr + "getSourceSearchString()==" +
                         getSourceSearchString());
      
      _filteredNodeList = new ArrayList<TreeData>(addedNodeList.size());
      Guilog.out_println(_classStr + "::updateTree:: addedNodeList.size()=" + 
                         addedNodeList.size());
      
      String searchStr = getSourceSearchString();
      Guilog.out_println(_classStr + "::updateTree:: " +
                         "searchStr==" + searchStr);
         
      // Only %work% and %home% prefixes are stripped, both through removePercentHome, before the
      // string is split into path tokens.
      if (searchStr.startsWith("%work%")) {
         searchStr = Install.removePercentHome(searchStr);
         Guilog.out_println(_classStr + "::updateTree:: " +
                            "searchStr_a==" + searchStr);
      
      } else if (searchStr.startsWith("%home%")) {
         searchStr = Install.removePercentHome(searchStr);
         Guilog.out_println(_classStr + "::updateTree:: " +
                            "searchStr_c==" + searchStr);
      }
      
      TreePath searchTokens = new TreePath(searchStr);
      Guilog.out_println(_classStr + "::updateTree:: " +
                        "searchTokens==" + 
                        searchTokens.toFilePath());
      Guilog.out_println(_classStr + "::updateTree:: " +
                         "searchTokens.size()" +  
                         searchTokens.size());
      
      // Matching is done component by component against the search tokens by
      // MainshellFilesPanel.searchTest, using this component's wildcard settings.
      for (TreeData elem : addedNodeList) {
         TreePath pathTokens = new TreePath(elem.getFullPath());
         if (MainshellFilesPanel.searchTest(pathTokens.getNodes(), 
                                            searchTokens.getNodes(), 
                                            _wildCard)) {
            _filteredNodeList.add(elem);
         }
      }
      
      Iterator iterator = addedNodeList.iterator();
      if (iterator.hasNext()) {
         TreeData data = (TreeData)iterator.next();
      }
   
      Guilog.out_println(_classStr + "::updateTree:: filteredNodeList.size()=" + 
                         _filteredNodeList.size());
      ArrayList<SearchResultData> srdList 
         = new ArrayList<SearchResultData>(_filteredNodeList.size());
      for (TreeData elem : _filteredNodeList) {
         // Each kept node's location is its own path components.
         ArrayDeque<String> path = new ArrayDeque<String>(elem.getPathInTreeNodes().getNodes());
         srdList.add(new SearchResultData(path, elem));
      }

      // Nothing is inserted when no node matched, but purging still runs.
      if (srdList.size() > 0) {
         insertIntoTree(_dataTree, 
                        srdList, 
                        new NodeCompare2(), 
                        true);
      }
      
      purgeTree();
      
      Guilog.out_println(prefixStr + "EXIT");
      
   } // updateTree()
   
   public void purgeTreeTest() {
      
      ArrayList<TreeData> nodeList = new ArrayList<TreeData>(_dataTree.getCount());
      ArrayList<TreeData> purgeList = new ArrayList<TreeData>();
      
      for (TreeData elem : nodeList) {
         ArrayList<String> elemNodes = elem.getPathInTreeNodes().getNodes();
         boolean foundString = false;
         for (String nn : elemNodes) {
            if (_wildCard.test(nn, getSourceSearchString())) {
               foundString = true;
               break;
            }
         }
         if (!foundString) {
            purgeList.add(elem);
         }
      }
            
   } // purgeTreeTest
   
   /**
    * Same grouping loop as insertIntoTree, but over a tree of SearchResultData in which missing
    * ancestors are placeholders from findLocation. After each insert, CheckParentJob walks up the
    * new node's ancestors and the main tree item's parent items in step. It copies each parent
    * item's data into placeholders whose treeData is null, stopping at the first ancestor that
    * already has data or when either chain ends.
    */
   private void insertIntoTempTree(miraTro.Tree<SearchResultData> tempTree, 
                                   ArrayList<SearchResultData> srdList,
                                   NodeCompare2 comparator) 
   {
      ArrayDeque<String> currentLoc = new ArrayDeque<String>();
   
      TreeNode<SearchResultData> parent = null;
      
      int ii = 0;
      
      while (ii < srdList.size()) {
   
         SearchResultData si = srdList.get(ii);
   
         ArrayDeque<String> loc = si.getLocation();
         int val = comparator.compare(currentLoc, loc);
         if (val == 0) {
            TreeNode<SearchResultData> tempNode = new TreeNode<SearchResultData>(si);
            if (parent != null) {
               parent.addNode(tempNode);
            } else {
               tempTree.addNode(tempNode);
            }
            ii++;
            class CheckParentJob implements Runnable {
               
               public void run() {
                  TreeNode<SearchResultData> pItem = tempNode.getParent();
                  TreeItem mpItem = si.getMainTreeItem().getParentItem();
                  while ( (pItem != null) &&
                          (mpItem != null) ) 
                  {
                     SearchResultData pdata = pItem.getData();
                     if (pdata.treeData != null) {
                        break;
                     }
                     pdata.treeData = (TreeData)mpItem.getData();
                     pItem = pItem.getParent();
                     mpItem = mpItem.getParentItem();
                  }
               } // run
               
            } // CheckParentJob
            // Runs on the UI thread because it reads parent items of the main tree.
            _display.syncExec(new CheckParentJob());
         } else {
            
            ArrayList<TreeNode<SearchResultData>> rval = new ArrayList<TreeNode<SearchResultData>>();
            ArrayDeque<String> location = new ArrayDeque<String>(loc);
            ArrayDeque<String> currLoc = new ArrayDeque<String>();
            findLocation(tempTree, null, location, currLoc, rval);
            
            currentLoc = loc;
            if (rval.size() > 0) {
               parent = rval.get(0);
            } else {
               parent = null;
            }
            
         }
      } // end while
      
   } // insertIntoTempTree
   
   /**
    * Wires the tree. Focus and disposal update which tree the main panels director treats as
    * focused. Selection, DefaultSelection and key events are queued on Install.jobLoop and return
    * to the UI thread through syncExec wherever widgets are touched. Mouse-down records the button
    * and turns right clicks into simulated selections. A dispose listener on the component stops
    * the job loop and deletes the data tree. Most handlers check getDisableTree first.
    */
   public void addListeners() {
      
     _tree.addFocusListener(new QueFocusListener() {
        
        public void doFocusGained(FocusEvent event) {
           // Skipped while the tree is disabled; otherwise handled on the UI thread.
           if (getDisableTree()) return;
           _display.syncExec(new Runnable() {
              public void run() {
                 guiFocusGained(event);
              }
           });
        }
        
        public void doFocusLost(FocusEvent event) {
           if (getDisableTree()) return;
           _display.syncExec(new Runnable() {
              public void run() {
                 guiFocusLost(event);
              }
           });
        }
        
        public void guiFocusGained(FocusEvent event) {
        
           // The quick-search tree is set before the null and dispose checks, while the focused
           // tree is set only when _tree is alive.
           Install.getMainPanelsDirector().setFocusedQuickSearchTree(_tree);
           
           if (_tree == null) {
              Guilog.out_println(_classStr + "::guiMouseDown:: _tree == null; EXIT");
              Install.getMainPanelsDirector().setFocusedTree(null);
              return;
           }
           
           if (_tree.isDisposed()) {
              Guilog.out_println(_classStr + "::guiMouseDown:: _tree.isDisposed() == true; EXIT");
              Install.getMainPanelsDirector().setFocusedTree(null);
              return;
           }
           
           Install.getMainPanelsDirector().setFocusedTree(_tree);
           
        } // guiFocusGained
        
        public void guiFocusLost(FocusEvent event) {
           
           // Losing focus clears both focus records.
           Install.getMainPanelsDirector().setFocusedQuickSearchTree(null);
           Install.getMainPanelsDirector().setFocusedTree(null);
           
        } // guiFocusLost
           
     }); // addFocusListener
     
     
     // When the result tree goes away, focus is passed back to the tree that was searched. The
     // work is posted with asyncExec so it runs after the disposal in progress; a null or disposed
     // source tree leaves no focused tree.
     _tree.addDisposeListener(new DisposeListener() {

        @Override
        public void widgetDisposed(DisposeEvent event) {

           _display.asyncExec(new Runnable() {
              public void run() {
                 
                 Tree sTree = getSourceTree();
                 
                 if (sTree == null) {
                    Guilog.out_println(_classStr + "::_tree::widgetDisposed:: sTree == null; EXIT");
                    Install.getMainPanelsDirector().setFocusedTree(null);
                    return;
                 }
                 
                 if (sTree.isDisposed()) {
                    Guilog.out_println(_classStr + "::_tree::widgetDisposed:: sTree.isDisposed() == true; EXIT");
                    Install.getMainPanelsDirector().setFocusedTree(null);
                    return;
                 }
                 
                 Install.getMainPanelsDirector().setFocusedTree(sTree);
                 sTree.setFocus();
              }
           }); // run
        }
        
        
     }); // _tree.addDisposeListener
     
    // A double click or Enter on a result row is replayed on the main tree: its DefaultSelection
    // listeners receive an event whose item is the referenced main-tree row.
    _tree.addListener(SWT.DefaultSelection, new QueListener() {
       
       public void doHandleEvent(Event event) {
          _display.syncExec(new Runnable() {
             public void run() {
                guiHandleEvent(event);
             }
          });
       } // doHandleEvent
       
       public void guiHandleEvent(Event event) {
          
          Guilog.out_println(_classStr + "::SWT.DefaultSelection::guiHandleEvent:: ENTER");
          
          if (_tree.isDisposed()) {
             Guilog.out_println(_classStr + "::SWT.DefaultSelection::guiHandleEvent:: _tree.isDisposed() == true; EXIT");
             return;
          }
          
          // The row comes from getSelectedItem, not from the event, so it is whichever row the
          // handlers last recorded.
          event.item = getSelectedItem();
          
          if (event.item == null) {
             Guilog.out_println(_classStr+ "::SWT.DefaultSelection::guiHandleEvent:: event.item == null; do nothing; EXIT"); 
             return;
          }
          
          if (event.item.isDisposed()) {
             Guilog.out_println(_classStr+ "::SWT.DefaultSelection::guiHandleEvent:: event.item.isDisposed() == true; EXIT"); 
             return;
          }
          
          Guilog.out_println(_classStr + 
                             "::SWT.DefaultSelection::guiHandleEvent:: event.item=" + 
                             ((TreeItem)event.item).getText());
          
          TreeItem item = (TreeItem)event.item;
          // getReferencedObj leads from the result data to the main tree's data, whose item is the
          // row to act on.
          TreeData mainTreeData 
             = ((TreeData)item.getData()).getReferencedObj();
          TreeItem mainTreeItem = mainTreeData.getTreeItem();
          
          Guilog.out_println(_classStr + 
                             "::SWT.DefaultSelection::guiHandleEvent:: mainTreeItem=" + 
                             mainTreeItem.getText());
          
          // Listeners are called directly with a fresh Event; nothing is sent when the main row is
          // disposed.
          if (!mainTreeItem.isDisposed()) {
             org.eclipse.swt.widgets.Tree parentTree = mainTreeItem.getParent();
             Listener[] parentListeners = parentTree.getListeners(SWT.DefaultSelection);
             Event mainEvent = new Event();
             mainEvent.item = mainTreeItem;
             for (Listener elem : parentListeners) {
                elem.handleEvent(mainEvent);
             }
          }
          
          Guilog.out_println(_classStr + "::SWT.DefaultSelection::guiHandleEvent:: EXIT");
          
       } // guiHandleEvent
       
       // Queued on Install.jobLoop so listener work runs off the UI thread; doHandleEvent comes
       // back to it with syncExec.
       public void handleEvent(final Event event) {
          
          if (getDisableTree()) return;
          
          Guilog.out_println(_classStr + "::tree::SWT.DefaultSelection::handleEvent:: ENTER");
          
         Runnable job = new Runnable() {
            
            Event _event = event;
            
            public void run() {
               
               doHandleEvent(_event);
               
            }
         }; // job
         Install.jobLoop.addJob(job);
         
         Guilog.out_println(_classStr + "::tree::SWT.DefaultSelection::handleEvent:: EXIT");
         
      } // handleEvent
       

    });
    
      // Selection events go to handleSelection. doHandleEvent calls it without syncExec, because
      // handleSelection does its own syncExec steps and also queues jobs and refreshes the main
      // tree from the worker thread.
      _tree.addListener(SWT.Selection, new QueListener() {
       
         public void doHandleEvent(Event event) {
            guiHandleEvent(event);
         }
         
         public void guiHandleEvent(Event event) {
            Guilog.out_println(_classStr + "::SWT.Selection::guiHandleEvent:: ENTER");
            
            handleSelection(event);
            
            Guilog.out_println(_classStr + "::SWT.Selection::guiHandleEvent:: EXIT");
            
         } // guiHandleEvent
         
         public void handleEvent(final Event event) {
            if (getDisableTree()) return;
            Guilog.out_println(_classStr + "::tree::SWT.Selection::handleEvent:: ENTER");
            
            Runnable job = new Runnable() {
               
               Event _event = event;
               
               public void run() {
                  
                  doHandleEvent(_event);
                  
               }
            }; // job
            Install.jobLoop.addJob(job);
            
            Guilog.out_println(_classStr + "::tree::SWT.Selection::handleEvent:: EXIT");
            
         }
         
      });
      
      _tree.addListener(SWT.KeyDown, new QueListener() {
         
         public void doHandleEvent(Event event) {
            
            _display.syncExec(new Runnable() {
               public void run() {
                  guiHandleEvent(event);
               }
            });
            
         } // doHandleEvent
         
         public void guiHandleEvent(Event event) {

            Guilog.out_println(_classStr + "::SWT.KeyDown::guiHandleEvent:: ENTER");
            Guilog.out_println(_classStr + "::SWT.KeyDown::guiHandleEvent:: EXIT");

         } // guiHandleEvent
         
         // Cancels the native action of Enter, Space and keypad Enter, so only the key listener's
         // simulated default selection handles them. It does not call super.handleEvent, so only
         // the doit flag changes here.
         @Override
         public void handleEvent(Event event) {
            
            if (getDisableTree()) return;
            switch(event.keyCode) {
               case SWT.CR:
               case SWT.SPACE:
               case SWT.KEYPAD_CR:
                  event.doit = false;
                  break;
               default:
                  break;
            }
            
         } // handleEvent
         
      });
     
      
      _tree.addKeyListener(new QueKeyListener() {

         // Runs on Install.jobLoop. It handles the key on the UI thread, then queues a ReleaseJob.
         // The ReleaseJob refocuses the tree for navigation keys and, in its finally block,
         // releases the key lock so the next key press is accepted.
         @Override
         public void doKeyPressed(KeyEvent event) {
            Guilog.out_println(_classStr + "::doKeyPressed:: ENTER");
            
            _display.syncExec(new Runnable() {
               public void run() {
                  guiKeyPressed(event);
               }
            });
            
            class ReleaseJob implements Runnable {
                
                private int _keyCode;
                
                public ReleaseJob(int val) {
                   _keyCode = val;
                }
                public void run() {
                   _display.syncExec(new Runnable() {
                      public void run() {
                         try {
                            Guilog.out_println(_classStr + "::ReleaseJob:: ENTER");
                            
                            if (getTree() == null) return;
                            if (getTree().isDisposed()) return;
                            
                            // The tree takes focus back after the navigation keys listed; other
                            // keys change nothing.
                            switch(_keyCode) {
                            
                               case SWT.ARROW_UP:
                               case SWT.ARROW_DOWN:
                               case SWT.PAGE_UP:
                               case SWT.PAGE_DOWN:
                               case SWT.HOME:
                               case SWT.END: {
                                  Guilog.out_println(_classStr + "::ReleaseJob:: call getTree().setFocus()");
                                  getTree().setFocus();
                                  break;
                               }

                               default:
                                  break;
                            }

                         } finally {
                            // Released under the component's monitor, the same one
                            // acquireKeyboardLock uses, even when the tree is gone.
                            synchronized(SearchResultComp.this) {
                              Guilog.out_println(_classStr + "::ReleaseJob:: release _keyboardSelectLock");
                              decKeyboardSelectLock();
                              Guilog.out_println(_classStr + "::ReleaseJob:: getKeyboardSelectLock() == " + getKeyboardSelectLock());
                           }
                         }
                         Guilog.out_println(_classStr + "::ReleaseJob:: EXIT");
                   }
                });
             }
          } // ReleaseJob

            Install.jobLoop.addJob(new ReleaseJob(event.keyCode));
            
            Guilog.out_println(_classStr + "::doKeyPressed:: EXIT");
            
         } // doKeyPressed
         
         public void doKeyReleased(KeyEvent event) {
            // nothing to do
         } // doKeyReleased
         
         // Clears stale mouse flags, then treats Enter, Space and keypad Enter as a default
         // selection of the current row. Shift+F10 sets the right-button flag and simulates a
         // selection whose data is 1. With non-null data, handleSelection does not take its
         // right-click shortcut, so it forwards the selection and queues the context menu.
         public void guiKeyPressed(KeyEvent event) {
            
            Guilog.out_println(_classStr + "::guiKeyPressed:: ENTER");
            
            if (_tree == null) {
               Guilog.out_println(_classStr + "::guiKeyPressed:: _tree == null; EXIT");
               Install.getMainPanelsDirector().setFocusedTree(null);
               return;
            }
            
            if (_tree.isDisposed()) {
               Guilog.out_println(_classStr + "::guiKeyPressed:: _tree.isDisposed() == true; EXIT");
               Install.getMainPanelsDirector().setFocusedTree(null);
               return;
            }
            
            Install.getMainPanelsDirector().setFocusedTree(_tree);
            
            boolean handledKey = false;
            
            clearMouseInfo();
            switch(event.keyCode) {
            
                case SWT.KEYPAD_CR:
                case SWT.CR:
                case SWT.SPACE:
                   event.doit = false;
                   simulateDefaultSelection();
                   handledKey = true;
                break;
            }
            
            // Shift-F10 opens the context menu
            if (!handledKey)
            {
               if ( ((event.stateMask & SWT.SHIFT) != 0) && 
                     (event.keyCode == SWT.F10) )
               {
                  setMouseRight(true);
                  simulateSelection(new Integer(1));
               }
            }
            
            Guilog.out_println(_classStr + "::guiKeyPressed:: EXIT");
            
         } // guiKeyPressed

         
         // Non-blocking. With the count at zero the lock is taken and true is returned; otherwise
         // the key is cancelled with doit false and false is returned.
         public boolean acquireKeyboardLock(KeyEvent event) {
            
            synchronized(SearchResultComp.this) 
            {
               if (getKeyboardSelectLock() == 0) 
               {
                  Guilog.out_println(_classStr + "::tree::acquireKeyboardLock:: " +
                                                 "acquire _keyboardSelectLock.");
                  incKeyboardSelectLock();
                  return true;
               } 
               else 
               {
                  Guilog.out_println(_classStr + "::tree::acquireKeyboardLock:: GUI Busy");
                  event.doit = false;
                  return false;
               }
            }
            
         } // acquireKeyboardLock

         public void guiKeyReleased(KeyEvent event) {
            
         } // guiKeyReleased
            
         // Entry point on the UI thread. The key is ignored while the tree is disabled and
         // cancelled if an earlier key is still in process; otherwise the default Enter or Space
         // action is suppressed and doKeyPressed is queued.
         @Override
         public void keyPressed(final KeyEvent event) {
            
            if (getDisableTree()) return;
            
            Guilog.out_println(_classStr + "::tree::keyPressed:: ENTER");
        
            if (!acquireKeyboardLock(event)) 
            {
               Guilog.out_println(_classStr + "::tree::keyPressed:: GUI Busy");
               return;
            }
            
            switch(event.keyCode) {
               case SWT.KEYPAD_CR:
               case SWT.CR:
               case SWT.SPACE:
                  event.doit = false;
                  break;
            }
            
            Runnable job = new Runnable() {
            
               KeyEvent _event = event;
                  
               public void run() {
                  
                  doKeyPressed(_event);
               }
            };    
                  
            Install.jobLoop.addJob(job);
            
            Guilog.out_println(_classStr + "::tree::keyPressed:: EXIT");
               
         } // keyPressed
         
      }); // addKeyListener()
      
      
      // The overriding handleEvent passes straight to the base class, and the UI-side handler only
      // logs.
      _tree.addListener(SWT.MouseDown, new QueListener() {
         
         public void doHandleEvent(Event event) {
            
            if (getDisableTree()) return;
            
            _display.syncExec(new Runnable() {
               public void run() {
                  guiHandleEvent(event);
               }
            });
           
         } // doHandleEvent
         
         public void guiHandleEvent(Event event) {

            Guilog.out_println(_classStr + "::SWT.MouseDown::guiHandleEvent:: ENTER");
            Guilog.out_println(_classStr + "::SWT.MouseDown::guiHandleEvent:: EXIT");
         
         } // guiHandleEvent
   
         public void handleEvent(Event event) {
            
            super.handleEvent(event);
            
         } // handleEvent
         
      }); // addListener
     
      _tree.addListener(SWT.MouseUp, new QueListener() {
         
         
         public void doHandleEvent(Event event) {
            
            if (getDisableTree()) return;
            _display.syncExec(new Runnable() {
               public void run() {
                  guiHandleEvent(event);
               }
            });
            
         } // doHandleEvent
         
         public void guiHandleEvent(Event event) {

            Guilog.out_println(_classStr + "::SWT.MouseUp::guiHandleEvent:: ENTER");
            Guilog.out_println(_classStr + "::SWT.MouseUp::guiHandleEvent:: EXIT");

         } // guiHandleEvent
         
      }); // addListener
      
      // Mouse listener whose do methods run the gui methods on the UI thread; only mouse-down does
      // real work.
      _tree.addMouseListener(new QueMouseListener() {
         
         public void doMouseDoubleClick(final MouseEvent event) {
            
            if (getDisableTree()) return;
            
                  _display.syncExec(new Runnable() {
                     public void run() {
                        guiMouseDoubleClick(event);
                     }
                  });
            
         } // doMouseDoubleClick
         
         public void doMouseDown(final MouseEvent event) {
            
            if (getDisableTree()) return;
            
                  _display.syncExec(new Runnable() {
                     public void run() {
                        guiMouseDown(event);
                     }
                  });
            
         } // doMouseDown
         
         public void doMouseUp(final MouseEvent event) {
            
            if (getDisableTree()) return;
            
                  _display.syncExec(new Runnable() {
                     public void run() {
                        guiMouseUp(event);
                     }
                  });
            
         } // doMouseUp
         
         public void guiMouseDoubleClick(MouseEvent mouseEvent) {

            Guilog.out_println(_classStr + "::guiMouseDoubleClick ENTER");
            Guilog.out_println(_classStr + "::guiMouseDoubleClick EXIT");
        
         } // guiMouseDoubleClick
         
         // Records which button was pressed: 1 left, 2 middle, 3 right. A right click takes the
         // first selected row, or the top row when nothing is selected, and fires the tree's
         // Selection listeners with this component as event data. The non-null data lets
         // handleSelection forward the selection and open the context menu; a right-click
         // Selection event with null data only records the row.
         public void guiMouseDown(MouseEvent mouseEvent) {

            Guilog.out_println(_classStr + "::guiMouseDown:: ENTER");
            
            if (_tree == null) {
               Guilog.out_println(_classStr + "::guiMouseDown:: _tree == null; EXIT");
               Install.getMainPanelsDirector().setFocusedTree(null);
               return;
            }
            
            if (_tree.isDisposed()) {
               Guilog.out_println(_classStr + "::guiMouseDown:: _tree.isDisposed() == true; EXIT");
               Install.getMainPanelsDirector().setFocusedTree(null);
               return;
            }
            
            Install.getMainPanelsDirector().setFocusedTree(_tree);
            
            setMouseLeft((mouseEvent.button == 1));
            setMouseMiddle((mouseEvent.button == 2));
            setMouseRight((mouseEvent.button == 3));
            
            if (getMouseRight()) {
               
               // On a right click, take the current tree selection and pass it to the
               // selection listeners in a simulated event that carries this component
               // as its data.
               
               Guilog.out_println(_classStr + "::guiMouseDown:: right click detected.");
               TreeItem[] mSelection = _tree.getSelection();
               if (mSelection.length == 0) {
                  setSelectedItem(getTree().getTopItem());
                  Guilog.out_println(_classStr + "::guiMouseDown:: no selected items; set to topItem");
               } else {
                  setSelectedItem(mSelection[0]);
                  Guilog.out_println(_classStr + "::guiMouseDown:: selection=" +
                                     mSelection[0].getText());
               }
               
               // simulate client-triggered event
               Listener[] treeListeners = _tree.getListeners(SWT.Selection);
               Event event = new Event();
               event.item = getSelectedItem();
               event.data = SearchResultComp.this;
               for (Listener elem : treeListeners) {
                  elem.handleEvent(event);
               }
               
            }
            
            Guilog.out_println(_classStr + "::guiMouseDown:: EXIT");

         } // guiMouseDown
         
         public void guiMouseUp(MouseEvent mouseEvent) {

            Guilog.out_println(_classStr + "::guiMouseUp ENTER");
            Guilog.out_println(_classStr + "::guiMouseUp EXIT");

         } // guiMouseUp
         
         @Override
         public void mouseDown(MouseEvent mouseEvent) {
            super.mouseDown(mouseEvent);
         }
         
      }); // addMouseListener()
      
      // On disposal the private job loop is stopped and the data tree is deleted.
      addDisposeListener(new DisposeListener() {
         
         public void widgetDisposed(DisposeEvent event) {
            
            // The field is set to null after termination, so a second dispose callback does not
            // terminate the loop again.
            if (_jobLoop != null) {
               _jobLoop.terminateIt();
               _jobLoop = null;
            }
            
            NodeFactory.deleteTree(_dataTree);
            
            Guilog.out_println(_classStr + "::widgetDisposed:: ENTER");
            Guilog.out_println(_classStr + "::widgetDisposed:: " +
                               "toString()=" + SearchResultComp.this.toString());
            Guilog.out_println(_classStr + "::widgetDisposed:: EXIT");

         } // widgetDisposed
         
         
      }); // addDisposeListener()
       
   } // addListeners

   /**
    * Queues an interactive search of this result on Install.jobLoopSearch, using the combo's text
    * with the percent prefix removed. The job takes Install.guiLock, shows the wait cursor,
    * disables tree handling and searches _dataTree. The hits are then selected on the UI thread in
    * blocks of 256, with parents expanded and the first block scrolled into view. Before each
    * block the job checks the search queue: if a newer search is waiting, it clears the selection
    * and stops.
    */
   private void searchDynamically() {
    
      String prefixStr = "SearchResultComp::searchDynamically:: ";
      
      class SearchJob implements Runnable {

         public DisableJob disableJob;
         public EnableJob enableJob;
         public String searchText;
         
         public void run() {
            
            String prefixStr = "SearchResultComp::searchDynamically::SearchJob:: ";
            
            boolean lockAcquired = false;
            
            try {
               // A GuiBusyException from acquireLock skips to the busy dialog; lockAcquired stays
               // false, so the lock is not released.
               Install.guiLock.acquireLock();
               lockAcquired = true;
               
               // TailJob re-enables the shell only if this disable job reports it as disabled.
               disableJob = new DisableJob(_treeArea, false);
               _display.syncExec(new Runnable() {
                  public void run() {
                     if (_parentComp.isDisposed()) return;
                     _parentComp.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
                  }
               });
               // Turning tree handling off keeps the programmatic selections below from being
               // processed as user selections.
               setDisableTree(true);
               
               Guilog.out_println(prefixStr + "ENTER");
               Guilog.out_println(prefixStr + "searchText==" + searchText);
               _dynamicSearch.doSearch(_dataTree, searchText);

               ArrayList<TreeNode<TreeData>> sResult = _dynamicSearch.getResult();

               if (sResult.size() > 0) {
                  
                  Guilog.out_println(prefixStr + "sResult.size()==" + sResult.size());
                  
                  // The old selection is cleared once, before the first block is selected.
                  class ClearSelectionJob implements Runnable {
                     
                     public void run() {

                        String prefixStr = "SearchResultComp::searchDynamically::SearchJob::::ClearSelectionJob:: ";
                        Guilog.out_println(prefixStr + "ENTER");
                        
                        if (_tree == null) {
                           Guilog.out_println(prefixStr + "_tree == null; EXIT");
                           return;
                        }
                        
                        if (_tree.isDisposed()) {
                           Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
                           return;
                        }
                        
                        _tree.deselectAll();
                        
                        Guilog.out_println(prefixStr + "EXIT");

                     }
                     
                  } // ClearSelectionJob
                  
                  MainGui.display.syncExec(new ClearSelectionJob());
                  
                  // ii walks all hits, jj counts within one block, and cnt records whether the
                  // first block was shown. With 600 hits the blocks hold 256, 256 and 88 rows, and
                  // only the first block scrolls.
                  int ii=0;
                  int jj=0;
                  int cnt=0;
                  int blockSize = 256;
                  ArrayList<TreeItem> selectionList 
                     = new ArrayList<TreeItem>(blockSize);
                  while (ii < sResult.size()) {
                     for (jj=0; (jj < blockSize) && (ii < sResult.size()); jj++,ii++) {
                        TreeData sdata 
                           = sResult.get(ii).getData();
                        selectionList.add(sdata.getTreeItem());
                     } // for each block of nodes being selected at one time
                     
                     if (jj > 0) {
                        
                        class SelectItemsJob implements Runnable {
                           
                           public ArrayList<TreeItem> selectionList;
                           public boolean breakFlag = false;
                           public boolean showItem = false;
                           
                           public void run() {
                              
                              String prefixStr = "SearchResultComp::searchDynamically::SearchJob::::SelectItemJob:: ";
                              Guilog.out_println(prefixStr + "ENTER");
                              
                              if (_tree == null) {
                                 Guilog.out_println(prefixStr + "_tree == null; EXIT");
                                 return;
                              }
                              
                              if (_tree.isDisposed()) {
                                 Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
                                 return;
                              }
                              
                              // A job waiting in the search queue means a newer search is pending,
                              // so this one stops and leaves nothing selected.
                              if (Install.jobLoopSearch.getQueueSize() > 0) {
                                 Guilog.out_println(prefixStr + 
                                                    "Install.jobLoopSearchQueueSize()==" +
                                                    Install.jobLoopSearch.getQueueSize());
                                 breakFlag = true;
                                 _tree.deselectAll();
                                 return;
                              }

                              // Expanding the parent makes each hit visible before it is added to
                              // the selection.
                              for (TreeItem elem : selectionList) {
                                 TreeItem pElem = elem.getParentItem();
                                 if (pElem != null) {
                                    if (!pElem.getExpanded()) {
                                       pElem.setExpanded(true);
                                    }
                                 }
                               _tree.select(elem);
                              }
                              // scroll to the first match of the first block
                              if (showItem && (selectionList.size() > 0)) {
                                 _tree.showItem(selectionList.get(0));                                  
                              }
                              
                           } // run
                           
                        } // SelectItemsJob
                        
                        SelectItemsJob selectItemJob0 = new SelectItemsJob();
                        selectItemJob0.selectionList = selectionList;
                        
                        if (cnt == 0) {    
                           selectItemJob0.showItem = true;
                           cnt++;
                        }
                        _display.syncExec(selectItemJob0);
                        // A new list is made for each block, because the finished job keeps a
                        // reference to the previous one.
                        selectionList = new ArrayList<TreeItem>(blockSize);
                        
                        if (selectItemJob0.breakFlag) {
                           Guilog.out_println(prefixStr + "More jobs in search queue; break out #1");
                           break;
                        }
                        
                     } // if
                     
                  } // while
                  
               } else {
                  
                  // With no hits, the selection is cleared.
                  Guilog.out_println(prefixStr + "SResult.size() == 0");
                  
                  class SelectItemsJob2 implements Runnable {

                     public void run() {
                        
                        if (_tree == null) {
                           Guilog.out_println(prefixStr + "_tree == null; EXIT");
                           return;
                        }
                        
                        if (_tree.isDisposed()) {
                           Guilog.out_println(prefixStr + "_tree.isDisposed() == true; EXIT");
                           return;
                        }

                        _tree.deselectAll();
                     }
                     
                  } // SelectItemJob2
                  
                    SelectItemsJob2 job0 = new SelectItemsJob2();
                    _display.syncExec(job0);
                  
               }
                    
            } catch (CancelException ex) {
               // A cancel is shown to the user; a break-out is only logged.
               TroubleWidget.open(_shell, ex.getMessage());
            } catch (BreakOutException ex) {
               Guilog.out_println(prefixStr + "BreakOutException caught; msg=" + ex.getMessage());
             } catch (GuiBusyException ex) {
               Guilog.out_println(prefixStr + 
                                  "GuiBusyException:: lockAcquired=" +
                                  lockAcquired);
               String msg = Install.getDlgTitle("is busy using the project file tree.") +
                            System.lineSeparator() +
                            System.lineSeparator() +
                            "The file search cannot be performed at this time.";
               TroubleWidget.open(msg);
            } finally {
               try {
                  
                  class TailJob implements Runnable {

                     public void run() {
                        
                        Guilog.out_println(prefixStr + ":: ::TailJob::run:: ENTER");
                        
                        try {
                           
                           // Each step is nested in finally, so the flag, the cursor and the lock
                           // are restored even if an earlier step throws.
                           if ((disableJob != null) && disableJob.getDisabled()) {
                              EnableJob enableJob = new EnableJob(disableJob.getDisabledShell(), false);
                              enableJob.run();
                           }
                           
                        } finally {
                           try {
                              setDisableTree(false);
                              _searchWidget.isDisposed();
                           } finally {
                              if (!_parentComp.isDisposed()) {
                                 _parentComp.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
                              }
                           }
                        }
                        
                        Guilog.out_println(prefixStr + ":: ::TailJob::run:: EXIT");
                     
                     } // run
                     
                  } // TailJob
                  
                  _display.syncExec(new TailJob());
                  
               } finally {
                  if (lockAcquired) {
                     Install.guiLock.releaseLock();
                  }
               }
            } // finally
            
            Guilog.out_println(prefixStr + "EXIT");
         
         }
      } // SearchJob
    
      SearchJob job = new SearchJob();
      // The job's text is taken now, on the calling thread, so later typing does not change it.
      job.searchText = Install.removePercentHome(_searchEntry.getText());
      // put search job in private job search queue
      Install.jobLoopSearch.addJob(job);

      Guilog.out_println(prefixStr + 
                         "Install.jobLoopSearch.getQueueSize()==" + 
                         Install.jobLoopSearch.getQueueSize());
      Guilog.out_println(prefixStr +
                         "job.searchText==" + 
                         job.searchText);

      return;
      
   } // searchDynamically
   
   /**
    * Reads the data of the current row on the UI thread, then lets checkForMainTreeChanges refresh
    * the main tree. If the main tree changed, the same path is selected again at once by a
    * SetSelectionJob run on this thread.
    */
   private void selectionTestChange(final DisableJob disableJob) {
      
      Guilog.out_println(_classStr + "::selectionTestChange:: ENTER");
      
      class GetDataJob implements Runnable {
         
         public TreeData treeDataX;
         
         public void run() {
            if (getSelectedItem() == null) {
               Guilog.out_println(_classStr + "::selectionTestChange:: getSelectedItem() == null; EXIT");
            }
            if (getSelectedItem().isDisposed()) {
               Guilog.out_println(_classStr + "::selectionTestChange:: getSelectedItem().isDisposed()==true; EXIT");
            }
            treeDataX = (TreeData)getSelectedItem().getData();
         }
         
      }
      
      GetDataJob getDataJob = new GetDataJob();
      _display.syncExec(getDataJob);
   
      if (getDataJob.treeDataX == null) {
         Guilog.out_println(_classStr + "::selectionTestChange:: " +
                            "getDataJob.srd==null; EXIT");
      }
      
      // Do before selection
      
      if (checkForMainTreeChanges(disableJob)){
         SetSelectionJob job = new SetSelectionJob(getDataJob.treeDataX.getPathInTreeNodes());
         job.run();               
      }
      
      Guilog.out_println(_classStr + "::selectionTestChange:: EXIT");
      
   } // selectionTestChange
   
   /**
    * Mirrors the result selection into the main tree on the UI thread. With no selection, the top
    * row is selected first. Each selected row is mapped through getReferencedObj to its main-tree
    * row, and rows whose main row is gone are disposed. The main tree's own setSelection is used,
    * which in SWT fires no Selection events, and the tree of the first live row receives all of
    * them.
    */
   private void doSelection() {
      
      // An empty tree leaves no current row.
      if (getTree().getItemCount() == 0) {
         Guilog.out_println(_classStr + "::doSelection:: detected tree.getItemCount() == 0; EXIT");
         setSelectedItem(null);
         return;
      }
      
      TreeItem[] mselection = _tree.getSelection();
      
      if (mselection.length < 1) {
         
            Guilog.out_println(_classStr + "::doSelection:: mselection.length == 0");
            
            mselection = new TreeItem[1];
            mselection[0] = _tree.getTopItem();
            _tree.setSelection(mselection[0]);
            setSelectedItem(mselection[0]);
      }
      
      ArrayDeque<TreeItem> tItems = new ArrayDeque<TreeItem>();
      Tree parentTree = null;

      for (TreeItem elem : mselection) {
         TreeData treeDataX = (TreeData)elem.getData();
         if (treeDataX != null) {
            TreeData mainTreeData = treeDataX.getReferencedObj();
            TreeItem mtItem = mainTreeData.getTreeItem();
            if ( (mtItem == null) ||
                  (mtItem.isDisposed()) ) {
               // remove dead item
               elem.dispose();
            } else {
               tItems.add(mtItem);
               if (parentTree == null) parentTree = mtItem.getParent();
            }
         }
      }
      
      if (parentTree != null) {
         TreeItem[] mTreeItems = new TreeItem[tItems.size()];
         mTreeItems = tItems.toArray(mTreeItems);
         parentTree.setSelection(mTreeItems); 
      } else {
         Guilog.out_println(_classStr + "::doSelection:: parentTree == null.");
      }
   
      return;
      
   } // doSelection
      
   /**
    * Replays a user activation of the current row. First the tree's Selection listeners, then its
    * DefaultSelection listeners, each receive a new Event carrying the row. A null or disposed row
    * does nothing.
    */
   private void simulateDefaultSelection() {

      Guilog.out_println(_classStr + "::simulateDefaultSelection:: ENTER");
      
      TreeItem item = getSelectedItem();
      
      if (item == null) {
         Guilog.out_println(_classStr + "::simulateDefaultSelection:: getSelectedItem() is null; EXIT");
         return;
      }
      
      if (item.isDisposed()) {
         Guilog.out_println(_classStr + "::simulateDefaultSelection:: getSelectedItem() is disposed; EXIT");
         return;
      }
      
      // simulate client-triggered event
      Listener[] treeListeners = _tree.getListeners(SWT.Selection);
      Event event = new Event();
      event.item = getSelectedItem();
      for (Listener elem : treeListeners) {
         elem.handleEvent(event);
      }
      
      Listener[] treeListeners2 = _tree.getListeners(SWT.DefaultSelection);
      Event event2 = new Event();
      event2.item = getSelectedItem();
      for (Listener elem : treeListeners2) {
         elem.handleEvent(event2);
      }
      
      Guilog.out_println(_classStr + "::simulateDefaultSelection:: EXIT");
      
      return;
      
   } // simulateDefaultSelection

   /**
    * Fires the tree's Selection listeners for the current row with the given data. Shift+F10 uses
    * it to pass non-null data, so handleSelection treats the event as a menu request.
    */
   private void simulateSelection(Object data) {
      
       Guilog.out_println(_classStr + "::simulateSelection:: ENTER");
       
       // simulate client-triggered event
       Listener[] treeListeners = getTree().getListeners(SWT.Selection);
       Event event = new Event();
       event.item = getSelectedItem();
       event.data = data;
       for (Listener elem : treeListeners) {
          elem.handleEvent(event);
       }
       
       Guilog.out_println(_classStr + "::simulateSelection:: EXIT");
       
       return;
       
    } // simulateSelection
    
    /**
     * Main selection path, run from Install.jobLoop. A right-click event with null data only
     * records the row. Otherwise it records the row and refreshes the main tree. On the UI thread
     * it then mirrors the selection and replays it to the main tree's Selection listeners with
     * this component as data. Finally it queues a SetSelectionJob for the row's path and, after a
     * right click, a ShowMenuJob. Past the right-click check, the finally block clears the mouse
     * flags and re-enables the shell if needed.
     */
    public void handleSelection(final Event event) 
    {
       Guilog.out_println(_classStr + 
                          "::handleSelection:: ENTER");
       
       // Only logs the event's row; its text can be read only on the UI thread.
       _display.syncExec(new Runnable() {
          public void run() {
             if (event.item != null) 
             {
                if (!event.item.isDisposed()) 
                {
                   Guilog.out_println(_classStr + "::handleSelection:: " +
                                      "first syncExec; " +
                                      "event.item == " +
                                      ((TreeItem)event.item).getText());
                } 
                else 
                {
                   Guilog.out_println(_classStr + "::handleSelection:: " +
                                      "first syncExec; " +
                                      "event.item.isDisposed()==true");
                }
             } else 
             {
                Guilog.out_println(_classStr + "::handleSelection:: " +
                                   "first syncExec; " +
                                   "event.item == null");
             }
          }
       });
       
       if ( getMouseRight() && 
            (event.data == null) ) 
       {
          Guilog.out_println(_classStr + 
                             "::handleSelection:: " +
                             "right click, " +
                             "event.data == null; EXIT");
          
          if (event.item == null) 
          {
             Guilog.out_println("right click; " +
                                _classStr + 
                                "::handleSelection:: " +
                                "event.item == null; EXIT");
             return;
          }
          
          if (event.item.isDisposed()) 
          {
             Guilog.out_println("right click; " +
                                _classStr + 
                                "::handleSelection:: " +
                                "event.item.isDisposed() == true; EXIT");
             return;
          }
          
          Guilog.out_println("righ click; " +
                             _classStr + 
                             "::handleSelection:: " +
                             "setSelectedItem");
          setSelectedItem((TreeItem)event.item);
          return;
       }
       
       // Created here so the finally block can check whether anything disabled the shell during
       // the selection.
       final DisableJob disableJob = new DisableJob(_shell);   
       
       try 
       {
          if (getTree().isDisposed()) 
          {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " +
                                "getTree().isDisposed() == true; EXIT");
             return;
          }
          
          if (event.item == null) 
          {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " +
                                "event.item == null; EXIT");
             return;
          }
          
          if (event.item.isDisposed()) 
          {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " +
                                "event.item.isDisposed() == true; EXIT");
             return;
          }
          
          setSelectedItem((TreeItem)event.item);
          
          // Runs before the mirrored selection, so the main tree is refreshed first.
          selectionTestChange(disableJob);
          
          // check for no items in the source tree
          if (getSelectedItem() == null) 
          {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " +
                                "after selectionTestChange; " + 
                                "found event.item == null so Tree must be empty");
             return;
          }
          
          // check for disposed item in the source tree
          if ( getSelectedItem().isDisposed() ) 
          {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " +
                                "getSelectedItem().isDisposed() == true; EXIT");
             return;
          }
          
          class TailJob implements Runnable {
             
             public org.eclipse.swt.widgets.Tree parentTree;
             public TreeItem mainTreeItem;
             public Listener[] treeListeners;
             public TreeData treeDataX;
             
             public void run() {
                
                // test for disposed search tree
                if ( _tree.isDisposed() ) 
                {
                   Guilog.out_println(_classStr + "::handleSelection:: _tree.isDisposed() == true; EXIT");
                   return;
                }
                      
                // save selection before doSelection() is executed
                treeDataX = (TreeData)getSelectedItem().getData();
                
                // doSelection may dispose the current row when its main row is gone, which is why
                // the row is checked again below.
                doSelection();
                
                if (getSelectedItem() == null) 
                {
                   Guilog.out_println(_classStr + 
                                      "::handleSelection:: " +
                                      "after doSelection(); " +
                                      "updated event.item is null.");
                   return;
                }
                
                if (getSelectedItem().isDisposed()) 
                {
                   Guilog.out_println(_classStr + 
                                      "::handleSelection:: " +
                                      "after doSelection(); " +
                                      "updated event.item has been " +
                                      "disposed.");
                   return;
                }
                
                // get mainTreeItem
                TreeData mainTreeData = ((TreeData)getSelectedItem().getData()).getReferencedObj();
                mainTreeItem = mainTreeData.getTreeItem();
                
                if (!mainTreeItem.isDisposed()) {
                   
                   Event mainEvent = new Event();
                   mainEvent.item = mainTreeItem;
                   // The data is set to this component so main-tree listeners can tell the
                   // selection came from a result tree.
                   mainEvent.data = SearchResultComp.this;
                   
                   // fire event in main tree
                   parentTree = mainTreeItem.getParent();
                   if ( (parentTree != null) && !parentTree.isDisposed()) {
                      Listener[] treeListeners = parentTree.getListeners(SWT.Selection);
                      for (Listener elem : treeListeners) {
                         elem.handleEvent(mainEvent);
                      }
                   }
                   
                   // The context menu gets the main-tree row, so menu actions apply to the main
                   // tree's node.
                   Install.getMainPanelsDirector().getContextMenu().setSelectedItem(mainTreeItem);
                   
                } // if (!mainTreeItem.isDisposed())
                
                Guilog.out_println(_classStr + 
                                   "::handleSelection:: " +                                                  
                                   "mainTreeItem.getText()=" +
                                   (mainTreeItem.isDisposed() ? "<disposed>" : mainTreeItem.getText()));
             
             } // run
          
          } // TailJob
          
          TailJob tailJob = new TailJob();
          
          // sync exec event firing in main tree followed by selection
          _display.syncExec(tailJob);
   
          // test for tail job results
            if ( (tailJob.mainTreeItem != null) && tailJob.mainTreeItem.isDisposed() ) {
               Guilog.out_println(_classStr + 
                                  "::handleSelection:: " +
                                  "tailJob.mainTreeItem.isDisposed().");

               return;
           }            
   
          // Queued, so the row is selected again by path after this handler returns.
          Install.jobLoop.addJob(new SetSelectionJob
             (tailJob.treeDataX.getPathInTreeNodes()));
          
          // check for right-click menu request
          if (getMouseRight()) {
             Guilog.out_println(_classStr + 
                                "::handleSelection:: " + 
                                "getMouseRight() is true; " +
                                "en-queue ShowMenuJob");

             // The menu job gets both trees and both rows; only right clicks, real ones or from
             // Shift+F10, reach this point.
             Install.jobLoop.addJob(new ShowMenuJob(tailJob.parentTree,
                                                    tailJob.mainTreeItem,
                                                    getTree(),
                                                    getSelectedItem(),
                                                    TreeContextMenu.SourceSearchResultsTree));
          }
                   
       } catch (ThreadBailoutException ex) {
          
          String msg = ex.getMessage() + System.lineSeparator() + 
                StackTrace.toString(ex);
          Guilog.out_println(msg);
             
       } catch (RuntimeException ex) {
       String msg = _classStr + "::handleSelection:: " +
                    "(single click) -- " +
                    "RuntimeExceptin Caught" +
                    System.lineSeparator() +
                    System.lineSeparator() +
                    ex.getMessage();
       TroubleWidget.open(_shell, ex.getMessage());
       
       } finally {
          
          // turn off mouseRight, mouseMiddle, and mouseLeft
          clearMouseInfo();
          
          // Re-enabling runs on the UI thread.
          if (disableJob.getDisabled()) {
             Guilog.out_println(_classStr + "::handleSelection:: " +
                                "detected disableJob.getDisabled() == true");
             EnableJob enableJob = new EnableJob(_shell);
             _display.syncExec(enableJob);
          }
          
       }
       
       Guilog.out_println(_classStr + "::handleSelection:: EXIT");
              
       return;
       
    } // handleSelection
    
    /**
     * Detaches this component from its parent, or from the hierarchy's root list when it has no
     * parent. It then disposes all descendant results, empties its child list and disposes the
     * widget, which also runs the dispose listener that stops the job loop and deletes the data
     * tree.
     */
    public void removeFromTreeAndDispose() {
       
       if (_treeNode.getParent() == null) {
          _treeNode.getTree().removeNode(_treeNode);
       } else {
          _treeNode.getParent().removeNode(_treeNode);
       }
     
       SearchResultCTab.disposeChildrenAndClear(_treeNode);
       _treeNode.clearChildList();
       
       dispose();
       
       return;
       
    } // removeFromTreeAndDispose
    
    /**
     * Detaches only, leaving the widget and the child results intact, and returns the node so a
     * caller can reattach it.
     */
    public TreeNode<SearchResultComp> removeFromTree() {
       
      if (_treeNode.getParent() == null) {
         _treeNode.getTree().removeNode(_treeNode);
      } else {
         _treeNode.getParent().removeNode(_treeNode);
      }
   
      return _treeNode;
      
   } // removeFromTree
   
   /**
    * Width is the wider of the search strip and the tree; height adds the strip to the tree. With
    * no hint, a cached preferred size is used in which the tree counts five times its default
    * height: a 300x30 strip and a 250x100 tree give 300x530. The cache is refreshed only when
    * changed is true.
    */
   @Override
   public Point computeSize(int wHint, int hHint, boolean changed) {
      
      Point pt1 = _searchArea.computeSize(wHint, hHint, changed);
      
      Point pt2 = _tree.computeSize(wHint, hHint, changed);
      
      Point pt = new Point(0,0);
      
      if (changed)
      {
         Point sz1 = _searchArea.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
         Point sz2 = _tree.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
         
         _prefSize.x = (sz1.x > sz2.x) ? sz1.x : sz2.x;
         _prefSize.y = sz1.y + (5 * sz2.y);
      }
      
      if (wHint == SWT.DEFAULT)
      {
         pt.x = _prefSize.x;
      }
      else
      {
         pt.x = (pt1.x > pt2.x) ? pt1.x : pt2.x;
      }
      
      if (hHint == SWT.DEFAULT)
      {
         pt.y = _prefSize.y;
      }
      else
      {
         pt.y = pt1.y + pt2.y;
      }
      
      return pt;
      
   } // computeSize
   
   /**
    * For n selected rows, clears the top-level items at indexes 0 to n-1 together with their
    * children, since Tree.clear takes a top-level index.
    */
   private void clearSelected() {
      
      Guilog.out_println(_classStr + "::clearSelected:: ENTER");
      
      TreeItem[] tItems = _tree.getSelection();
      Guilog.out_println(_classStr + "::clearSelected:: tItems.length=" +
                         tItems.length);
      for (int ii=0; ii < tItems.length; ii++) {
         _tree.clear(ii, true);
      } // for
      
      Guilog.out_println(_classStr + "::clearSelected:: EXIT");
      
   } // clearSelected
   
   /**
    * Runs the search typed into this result's box as a new child result searched within this tree.
    * An empty string does nothing, and a full tab set only shows a dialog. If the tab manager
    * already has this search for this tree, its tab is selected. Otherwise Job0 refreshes the main
    * tree, builds the child result with finishBuild true and saves the search list. Both jobs run
    * through LaunchWithFeedback with Install.guiLock, without waiting for the lock.
    */
   public void searchDoDefaultSelection() {
      
      Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: ENTER");
      
      Display display = MainGui.display;
      if (Display.getCurrent() == null) {
         Guilog.out_println(_classStr + 
                            "::searchDoDefaultSelecion:: " +
                            "running in worker thread!");
      } else {
         Guilog.out_println(_classStr + 
                            "::searchDoDefaultSelecion:: " +
                            "running in GUI thread!");
      }
      
      // This result's own tree becomes the source tree, so the child narrows this result.
      org.eclipse.swt.widgets.Tree sourceTree = _tree;
      
      String searchStr = _searchEntry.getText();
      Guilog.out_println(_classStr + "::searchDoDefaultSelection:: " +
    		  			 "searchStr=" + searchStr);
      
      if (searchStr.length() == 0) {
    	  Guilog.out_println(_classStr + "::searchDoDefaultSelection:: " +
    			 		 	 "searchStr.length()==0; EXIT");
    	  return;
      }
      
      ArrayList<TreeNode<SearchResultComp>> redoList = new ArrayList<TreeNode<SearchResultComp>>();
      
     // A full tab set stops here with a dialog, before any search runs.
     if (_searchResultCTab.isFull()) {
	        _searchResultCTab.showIsFullDialog();
	        return;               
      }
      
      // findSearch fills redoList with the matching existing result, if there is one.
      boolean found = _searchResultCTab.findSearch(searchStr, _tree, redoList);
      
      if (!found) {      
       Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: found==false");
       
       class Job0 implements Runnable {

          public void run() {
             
             ArrayDeque<TreeItem> itemsReturn = new ArrayDeque<TreeItem>();
             ArrayList<SearchResultData> srdReturn 
                = new ArrayList<SearchResultData>();
             
             Display display = MainGui.display;
             if (Display.getCurrent() == null) {
                Guilog.out_println(_classStr + "::searchDoDefaultSelecion::Job0:: " +
                                   "running in worker thread!");
             } else {
                Guilog.out_println(_classStr + "::searchDoDefaultSelecion::Job0:: " +
                                   "running in GUI thread!");
             }
             
             if (checkForMainTreeChanges()) {
            	Guilog.out_println(_classStr + "::_searchEntry::handleEvent:: " +
 		  			                           "main tree has changed");
             }
             
             boolean finishBuild = true;
             showSearchResult(searchStr, itemsReturn, srdReturn, sourceTree, finishBuild);
             
             _searchResultCTab.saveSearch();

          } // run
          
       } // Job0
       
       Job0 job0 = new Job0();
       
       // launch job in another thread
       Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: " + 
               "launch search in new thread.");
       int sleepTime = 100;
       boolean doLoop = false;
       LaunchWithFeedback launcher = new LaunchWithFeedback(getShell(), 
                 job0,
                 sleepTime,
                 doLoop,
                 Install.guiLock);
       launcher.setWaitForLock(false);
       launcher.run();
       Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: " +
                "launch search in new thread finished.");
         
         
      } else {
 
         Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: found==true; " +
                 "do not do anything."); 
         
         class JobA1 implements Runnable {

             public void run() {

                if (redoList.size() > 0) {
                   
                   TreeNode<SearchResultComp> node = redoList.get(0);
                   
                   if (node != null) {
                      
                      final int idx = 0;
                      MainGui.display.syncExec(new Runnable() {
                      
                         public void run() {
                            
                            if (_searchResultCTab.getFolder().isDisposed()) {
                               Guilog.out_println(_classStr +
                                                  "::searchDoDefaultSelection:: " +
                                                  "_searchResultCTab.getFolder()" +
                                                  ".isDisposed(); EXIT");
                               return;
                            }
                            
                            // Brings the existing result's tab to the front, after checking on the
                            // UI thread that the folder still exists.
                            _searchResultCTab.getFolder().setSelection(redoList.get(0).getData().getParentItem());
                         }
                      });
                      
                      return;
                      
                   }
                   
                } else {
                   Guilog.out_println(_classStr + "::searchDoDefaultSelection::JobA1:: " +
                                      "redList.size()==0");
                }
                
             } // run
             
          } // JobA1
          
          JobA1 jobA1 = new JobA1();
          
          int sleepTime = 100;
          boolean doLoop = false;
          LaunchWithFeedback launcher = new LaunchWithFeedback(getShell(),
                                  jobA1, 
                                  sleepTime,
                                  doLoop,
                                  Install.guiLock);
          launcher.setWaitForLock(false);
          launcher.run();

      } // if (!found)
      
      Guilog.out_println(_classStr + "::searchDoDefaultSelecion:: EXIT");
      
   } // searchDoDefaultSelection
   
   /**
    * Creates a child result for searchStr synchronously on the calling thread and returns it, or
    * null when no component could be made.
    */
   public SearchResultComp doNewSearch(final org.eclipse.swt.widgets.Tree sourceTree, 
                              final String searchStr,
                              final boolean finishBuild) 
   {
      Guilog.out_println(_classStr + "::doNewSearch:: ENTER");
   
      Guilog.out_println(_classStr + "::doNewSearch:: " +
                         "searchStr=" + searchStr);
   
      class SearchJob implements Runnable {
         
         SearchResultComp comp;
         
         @Override
         public void run() {
            
            ArrayDeque<TreeItem> itemsReturn = new ArrayDeque<TreeItem>();
            ArrayList<SearchResultData> srdReturn = new ArrayList<SearchResultData>();
            
            comp = showSearchResult(searchStr, itemsReturn, srdReturn, sourceTree, finishBuild);
   
         } // run
         
      } // SearchJob
      
      SearchJob searchJob = new SearchJob();
      searchJob.run();
      
      Guilog.out_println(_classStr + "::doNewSearch:: EXIT");
      
      return searchJob.comp;
      
   } // doNewSearch
   
   /**
    * Empties the SWT tree and points this component at a new source tree and search string; the
    * data tree is not touched here.
    */
   public void resetSearch(org.eclipse.swt.widgets.Tree sourceTree, String searchStr) {
      
      _tree.removeAll();
      _sourceTree = sourceTree;
      _searchStr = searchStr;
      
      return;
      
   } // resetSearch
   
   /**
    * Does nothing unless saved data exists. Otherwise, on the UI thread, it looks up the saved
    * path without creating items. findPath yields the deepest existing row of that path, and when
    * nothing matches at all the top row is selected instead.
    */
   public void resetSelectedItem() {
      
      if (_savedSearchResultData != null) {
   
         Guilog.out_println(_classStr + "::resetSelectedItem:: " + 
                            "_savedSearchResultData != null");
         Guilog.out_println(_classStr + "::resetSelectedItem:: " +
                            "_savedSearchResultData.getPathInTree()==" +
                            _savedSearchResultData.getPathInTree());
         
         _display.syncExec(new Runnable() {
            public void run() {
               
               if (getTree() == null) {
                  Guilog.out_println(_classStr + "::resetSelectedItem:: " +
                                                 "getTree()==null; EXIT");
                  return;
               }
               
               if (getTree().isDisposed()) {
                  Guilog.out_println(_classStr + "::resetSelectedItem:: " +
                                                 "getTree().isDisposed(); EXIT");
                  return;
               }
               
               TreeItem[] foundItem = new TreeItem[1];
               ArrayDeque<String> tmpNodes =
                  new ArrayDeque<String>(_savedSearchResultData.getPathInTreeNodes().getNodes());
   
               findPath(getTree(), null, tmpNodes, foundItem, false);
               if (foundItem[0] != null) {
                  Guilog.out_println(_classStr + "::resetSelectedItem:: " +
                                                 "foundItem[0]==" + foundItem[0].getText());
                  setSelectedItem(foundItem[0]);
                  getTree().setSelection(foundItem[0]);
                  getTree().showSelection();               
               } else {
                  Guilog.out_println(_classStr + "::resetSelectedItem:: " +
                                                 "foundItem[0]==null");
                  setSelectedItem(getTree().getTopItem());
                  getTree().setSelection(getTree().getTopItem());
                  getTree().showSelection();
               }
               
            }
         });
      }
   } // resetSelectedItem
   
   /**
    * Makes the child component that shows searchStr's result. Under a CTabFolder it adds a
    * closable tab right after this component's tab, links the child into this hierarchy, selects
    * the tab and then builds the child's tree with a fresh search. Any other parent gets a new
    * resizable shell, owned by the shell above this one, which the child fills. Returns null if
    * the widgets needed are gone.
    */
   private SearchResultComp showSearchResult(final String searchStr, 
                                           final ArrayDeque<TreeItem> resultItems,   
                                           final ArrayList<SearchResultData> srdList,
                                           final org.eclipse.swt.widgets.Tree sourceTree,
                                           final boolean finishBuild) 
   {
      
      String prefixStr = _classStr + "::showSearchResult:: ";
      
      Guilog.out_println(prefixStr + "ENTER");
      
      if (Display.getCurrent() == null) {
         Guilog.out_println(prefixStr + "currentDisplay == null");
      } else {
         Guilog.out_println(prefixStr + "currentDisplay != null");
      }
      
      Guilog.out_println(prefixStr + "finishBuild==" + finishBuild);
      
      // Every result made here is searched again from its parent's data tree.
      boolean doSearch = true;
      
      final Composite parent = getPrivateParent();
      
      if (parent != null) {

         if (parent instanceof CTabFolder) {
            

            Guilog.out_println(prefixStr + "parent instanceof CTabFolder");
            
            class Job0 implements Runnable {
               
               public SearchResultComp searchResultComp;
               
               public void run() {
                  
                  if (parent.isDisposed()) {
                  Guilog.out_println(prefixStr + "parent.isDisposed()==true; EXIT");
                  return;
                  }
                
                  CTabFolder folder = (CTabFolder)parent;
   
                  int style = SWT.NONE;
                  // A tab count is never negative, so the check below gives every result tab
                  // SWT.CLOSE.
                  int cnt = folder.getItems().length;
                  // use (style = SWT.CLOSE) to make a closeable results tabs
                  if (cnt > -1) {
                     style = SWT.CLOSE;
                  }
                  
                  // insert the new tab right after this component's tab
                  CTabItem[] itemList = folder.getItems();
                  int ii;
                  // After the loop, ii is the index of this component's tab, or the item count
                  // when the tab is not in the folder; the new tab goes at ii+1 or at the end.
                  for (ii=0; ii < itemList.length; ii++) {
                     if (getParentItem() == itemList[ii]) {
                        break;
                     }
                  }
                  
                  CTabItem item0 = null;
                  if (ii != itemList.length) {
                     item0 = new CTabItem(folder, style, ii+1);
                  } else {
                     item0 = new CTabItem(folder, style);
                  }
                  item0.setText(searchStr + "      ");
                  
                   // create new tab with tree view whose selection changes trigger
               // corresponding selection changes in the Local File panel
               searchResultComp = new SearchResultComp(folder, 
                                                       SWT.NONE, 
                                                       srdList, 
                                                       _searchResultCTab, 
                                                       sourceTree,
                                                       searchStr, doSearch);
   
                  // search results window gets its own search box
                  item0.setControl(searchResultComp);
                  
                  // The child must be linked before it is built, because its build searches the
                  // data tree of its parent node.
                  _treeNode.addNode(searchResultComp.getTreeNode());
                  searchResultComp.setParentItem(item0);
                  folder.setSelection(item0);
                  
               }
               
            } // Job0
            
            Job0 job0 = new Job0();
            
            _display.syncExec(job0);
            if (job0.searchResultComp == null) {
               Guilog.out_println(prefixStr + "job0.searchResultComp==null; EXIT");
               return null;
            }
               
            // Built after syncExec returns, on the calling thread; launchBuildTreeFaster itself
            // chooses the progress dialog when that thread is the UI thread.
            job0.searchResultComp.launchBuildTreeFaster(srdList, 
                                                        doSearch,
                                                        finishBuild);
            
            return job0.searchResultComp;
            
         } else {
            
            Guilog.out_println(prefixStr + "parent not instanceof CTabFolder");
            
         } // if
         
      } else {
         
         Guilog.out_println(prefixStr + "parent not instanceof CTabFolder");
         
      }
      
      class Job1 implements Runnable {
         
         public SearchResultComp searchResultComp;
         
         public void run() {
            
            Shell shell0 = getShell();
            
             if (shell0.isDisposed()) {
               Guilog.out_println(prefixStr + "shell0.isDisposed(); EXIT");
               return;
            }
            
            // The new shell's parent is found by going from this shell to its parent composite and
            // then to that composite's shell.
            Composite pComp = shell0.getParent();
            
             if (pComp.isDisposed()) {
               Guilog.out_println(prefixStr + "pShell.isDisposed(); EXIT");
               return;
            }
            
            Shell shell1 = pComp.getShell();
            
             if (shell1.isDisposed()) {
               Guilog.out_println(prefixStr + "shell1.isDisposed(); EXIT");
               return;
            }
            
            Shell shellSearchRes = 
                  new Shell(shell1,  
                               (SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.TITLE | SWT.CLOSE));
            
            FormLayout layout = new FormLayout();
            layout.marginHeight = 4;
            layout.marginWidth = 4;
            layout.spacing = 4;
            shellSearchRes.setLayout(layout);
            
            String title = "IMU Explorer File Search Result";
            
            shellSearchRes.setText(title);
            
            searchResultComp = new SearchResultComp(shellSearchRes, 
                               SWT.BORDER, srdList, _searchResultCTab, 
                                                            sourceTree, searchStr, doSearch);
            
            FormData fdata = new FormData(); 
            fdata.left = new FormAttachment(0,0);
            fdata.right = new FormAttachment(100,0);
            fdata.top = new FormAttachment(0,0);
            fdata.bottom = new FormAttachment(100,0);
            searchResultComp.setLayoutData(fdata);
            
            shellSearchRes.pack();
            shellSearchRes.open();
         }
         
      } // Job1
         
      Job1 job1 = new Job1();
      _display.syncExec(job1);
   
      return job1.searchResultComp;
      
   } // showSearchResult
   
   /**
    * Depth-first walk over the children of parentItem, or of the tree when parentItem is null. For
    * each row whose text matches searchStr, the referenced main-tree row and a SearchResultData
    * for the row are appended. Every row is descended into whether it matched or not, and nodePath
    * is passed down unchanged.
    */
   private static void searchForItems(final Tree iTree,
                                      final TreeItem parentItem, 
                                      final String searchStr,
                                      final WildCardFilter wildCard,
                                      final ArrayDeque<TreeItem> itemsReturn,
                                      final ArrayList<SearchResultData> srdReturn,
                                      final ArrayDeque<String> nodePath)
   {
      
      TreeItem[] treeItems = null;

      if (parentItem != null) {
         
         if (parentItem.getItemCount() == 0) {
            return;
         }
         
         treeItems = parentItem.getItems();
         
      } else {
         
         if (iTree.getItemCount() == 0) {
            return;
         }
         
         treeItems = iTree.getItems();
   
      }

      for (TreeItem item : treeItems) { 
         TreeData treeDataX = (TreeData)item.getData(); 
         if (wildCard.test(item.getText(), searchStr)) {
               
               // capture tree item for selection in search results tree
               
               TreeItem mItem = treeDataX.getReferencedObj().getTreeItem();
               itemsReturn.add(mItem);
               
               srdReturn.add(new SearchResultData(treeDataX));
               
         }

         searchForItems(iTree, item, searchStr, wildCard, itemsReturn, srdReturn, nodePath);
   
      } // for (items)
         
   } // searchForItems
   
   /**
    * Collects matches from sourceTree. The search string is upper-cased, and the top-level items
    * are fetched on the UI thread. Each top-level item then serves as the root of a searchForItems
    * walk, so matching starts with their children.
    */
   public static void searchByString(Display __display,
                                     Tree sourceTree,  // full-size tree 
                                     final String searchStr,
                                     final WildCardFilter wildCard,
                                     final ArrayDeque<TreeItem> itemsReturn, 
                                     final ArrayList<SearchResultData> srdReturn)
   {
      Guilog.out_println(_classStr + "::searchByString::  ENTER");

      final String search = searchStr.toUpperCase();
      
      final ArrayDeque<String> nodePath = new ArrayDeque<String>();
      
      class GetItemsJob implements Runnable {
         
         private Tree _tree;
         public TreeItem[] getItems;
         
         public GetItemsJob(Tree tree) {
            _tree = tree;
         }
         
         public void run() {
            getItems = _tree.getItems();
         }
         
      } // GetItemsJob
      
      class SearchForItemsJob implements Runnable {
         
         private GetItemsJob getItemsJob;
         private String search;
         private WildCardFilter wildCard;
         private ArrayDeque<TreeItem> itemsReturn;
         private ArrayList<SearchResultData> srdReturn;
         private ArrayDeque<String> nodePath;
         private Display _display;
         
         public SearchForItemsJob(GetItemsJob gJob, 
                                  String srch, WildCardFilter wcard,
                                  ArrayDeque<TreeItem> iret,
                                  ArrayList<SearchResultData> srdList,
                                  ArrayDeque<String> nPath,
                                  Display disp)
         {
            getItemsJob = gJob;
            search = srch;
            wildCard = wcard;
            itemsReturn = iret;
            srdReturn = srdList;
            nodePath = nPath;
            _display = disp;
         }
         
         public void run() {
            
            for (TreeItem elem : getItemsJob.getItems) {
               searchForItems(null, elem, search, wildCard, itemsReturn, srdReturn, nodePath);
            }

         } // run
         
      } // SearchForItemsJob
      
      GetItemsJob getJob = new GetItemsJob(sourceTree);
      
      __display.syncExec(getJob);
      
      SearchForItemsJob searchJob 
         = new SearchForItemsJob(getJob, 
                                 search, 
                                 wildCard, 
                                 itemsReturn, 
                                 srdReturn, 
                                 nodePath,
                                 __display);
     searchJob.run();

   } // searchByString
   
   /**
    * Search string this result was made from.
    */
   public String getSourceSearchString() {
      
      return _searchStr;
      
   } // getSourceSearchString
   
   /**
    * Writes the combo directly, so it has to run on the UI thread while the combo exists.
    */
   public void setNewSearchString(String val) {
      _searchEntry.setText(val);
   } // setNewSearchString
   
   public org.eclipse.swt.widgets.Tree getTree() {
      
      return _tree;
      
   } // getTree
   
   public org.eclipse.swt.widgets.Tree getSourceTree() {
      
      return _sourceTree; 
      
   } // getSourceTree
   
   private int getId() { return _id; }
   
   private void setId(int val) { _id = val; }
   
   public miraTro.Tree<TreeData> getDataTree() { return _dataTree; }
   
   /**
    * Debug dump that logs the main-tree path of every node, depth first.
    */
   private void printTreeNodes2(ArrayList<TreeNode<SearchResultData>> nodeList) {
      
     for (TreeNode<SearchResultData> elem : nodeList) {
        SearchResultData sdata = elem.getData();
          String msg = sdata.treeData.getPathInTree();
          Guilog.out_println(msg);
          printTreeNodes2(elem.getNodes());
       }
     
     return;
     
   } // printTreeNodes2
   
   /**
    * Debug dump that logs each node's path joined with the platform separator, including a
    * trailing separator.
    */
   private void printTreeNodes(ArrayList<TreeNode<SearchResultData>> nodeList) {
      
     for (TreeNode<SearchResultData> elem : nodeList) {
        SearchResultData srd = elem.getData();
          String msg = "";
          for (String str : srd.nodePath) {
             msg += (str + File.separator);
          }
          Guilog.out_println(msg);
          printTreeNodes(elem.getNodes());
       }
     
     return;
     
   } // printTreeNodes
   
   /**
    * Sorts each level of the node list in place with comparator, then the children of every node.
    */
   private void sortTreeNodes(ArrayList<TreeNode<SearchResultData>> nodeList,
                              Comparator<TreeNode<SearchResultData>> comparator)
   {
      if (nodeList.size() > 0) {
         nodeList.get(0).getParent();
         nodeList.get(0).getTree();
         Collections.sort(nodeList, comparator);
         for (TreeNode<SearchResultData> elem : nodeList) {
            sortTreeNodes(elem.getNodes(), comparator);
         }
      }         
      
   } // sortTreeNodes
   
   /**
    * Disables the shell at once, then queues the sort on the private job loop. The job takes
    * Install.refreshLock and sorts the data tree from its root, in the direction opposite to the
    * last click. On the UI thread it then sets the sort arrow, sets the Files tooltip and clears
    * the Date tooltip. The finally blocks re-enable the shell and release the lock even on
    * failure.
    */
   private void sortByName() {
      
      final DisableJob disableJob = new DisableJob(_shell, true);
      disableJob.run();
   
      class SortJob implements Runnable {
   
         public DisableJob disableJob;
         public EnableJob enableJob;
         
         private boolean _acquireLock = true;
             
         public void run() {   
   
            String prefixStr = _classStr + "::sortByName:: ";
            
            Guilog.out_println(prefixStr + "ENTER");
              
            if (Display.getCurrent() == null) {
               Guilog.out_println(prefixStr + "currentDisplay == null");
            } else {
               Guilog.out_println(prefixStr + "currentDisplay != null");
            }
            
            boolean lockAcquired = false;
            
            try {
            
               Install.refreshLock.acquireLock();
               lockAcquired = true;
               
               TreeData rootData = getDataTree().getRootData();
               
               // The old flag is copied first, because it decides both the sort call and the arrow
               // while the field is flipped for the next click. With the flag false, the sort is
               // descending, the arrow is DOWN and the field becomes true.
               boolean sortbyNameA = _sortNameAscending;
               if (_sortNameAscending) {
                  _sortNameAscending = false;
                  TreeContextMenu.sortNameAscending(_shell, rootData, null);
               } else {
                  _sortNameAscending = true;
                  TreeContextMenu.sortNameDescending(_shell, rootData, null);
               }
            
               _display.syncExec(new Runnable() {
                  public void run() {
                   
                     if (sortbyNameA) 
                     {
                        if (!_tree.isDisposed()) _tree.setSortDirection(SWT.UP);
                     } 
                     else 
                     {
                        if (!_tree.isDisposed()) _tree.setSortDirection(SWT.DOWN);
                     }
                     
                     if (sortbyNameA) 
                     {
                        if (!_column1.isDisposed()) _column1.setToolTipText("There are " + _tree.getItemCount() + 
                                                                             " opened directories.\nDirectory node names are sorted in ascending sequence");
                     } 
                     else 
                     {
                        if (!_column1.isDisposed()) _column1.setToolTipText("There are " + _tree.getItemCount() + 
                                                                             " opened directories.\nDirectory node names are sorted in descending sequence");
                     }
                     
                     if (!_column2.isDisposed()) _column2.setToolTipText("");
                     
                  }
               });
            
            } catch (GuiBusyException ex) {
               Guilog.out_println("sortByName::GuiBusyException:: lockAcquired=" + lockAcquired);
               TroubleWidget.open(_shell, Install.getDlgTitle("is busy using the project file tree.") +
                                             System.lineSeparator() +
                                             System.lineSeparator() +
                                             "The selected operation cannot be completed at this moment.");
            } catch (LocalException ex) {
               // A LocalException shows a dialog; the return still passes through the finally
               // blocks.
               TroubleWidget.open(_shell, ex.getMessage());
               return;
            } finally {
               try 
               {
                  class TailJob implements Runnable {
                     public void run() {
                        if (disableJob.getDisabled()) {
                           EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                           enableJob.run();
                        }
                     }
                  }
                  _display.syncExec(new TailJob());
               } finally {
                  if (lockAcquired) {
                     Install.refreshLock.releaseLock();
                  }
               } // finally
            }
            
            Guilog.out_println(prefixStr + "EXIT");
            
         } // run
   
      } // SortJob
   
      SortJob sortJob = new SortJob();
      sortJob.disableJob = disableJob;
      
      _jobLoop.addJob(sortJob);
      
   } // sortByName
   
   /**
    * Same flow as sortByName, but it sorts by date, sets the Date Modified tooltip and clears the
    * Files tooltip.
    */
   private void sortByDate() {
   
      final DisableJob disableJob = new DisableJob(_shell, true);
      disableJob.run();
   
      class SortJob implements Runnable {
   
         public DisableJob disableJob;
         public EnableJob enableJob;
         
         private boolean _acquireLock = true;
             
         public void run() {   
   
            String prefixStr = _classStr + "::sortByDate:: ";
              
            Guilog.out_println(prefixStr + "ENTER");
              
            if (Display.getCurrent() == null) {
               Guilog.out_println(prefixStr + "currentDisplay == null");
            } else {
               Guilog.out_println(prefixStr + "currentDisplay != null");
            }
            
            boolean lockAcquired = false;
            
            try {
            
               Install.refreshLock.acquireLock();
               lockAcquired = true;
               
               TreeData rootData = getDataTree().getRootData();
               
               // With the flag false, dates are sorted descending, the arrow is DOWN and the field
               // becomes true for the next click.
               boolean sortbyDateA = _sortDateAscending;
               if (_sortDateAscending) {
                  _sortDateAscending = false;
                  TreeContextMenu.sortDateAscending(_shell, rootData, null);
               } else {
                  _sortDateAscending = true;
                  TreeContextMenu.sortDateDescending(_shell, rootData, null);
               }
              
               _display.syncExec(new Runnable() {
                  public void run() {
                   
                     if (sortbyDateA) 
                     {
                        if (!_tree.isDisposed()) _tree.setSortDirection(SWT.UP);
                     } 
                     else 
                     {
                        if (!_tree.isDisposed()) _tree.setSortDirection(SWT.DOWN);
                     }
                      
                     if (sortbyDateA) 
                     {
                        if (!_column2.isDisposed()) _column2.setToolTipText("There are " + _tree.getItemCount() + 
                                                                               " opened directories.\nDirectory node names are sorted in ascending sequence");
                     } 
                     else 
                     {
                        if (!_column2.isDisposed()) _column2.setToolTipText("There are " + _tree.getItemCount() + 
                                                                               " opened directories.\nDirectory node names are sorted in descending sequence");
                     }
                     
                     if (!_column1.isDisposed()) _column1.setToolTipText("");
                     
                  }
               });
            
            } catch (GuiBusyException ex) {
               Guilog.out_println("sortByName::GuiBusyException:: lockAcquired=" + lockAcquired);
               TroubleWidget.open(_shell, Install.getDlgTitle("is busy using the project file tree.") +
                                          System.lineSeparator() + System.lineSeparator() +
                                          "The selected operation cannot be completed at this moment.");
            } catch (LocalException ex) {
               TroubleWidget.open(_shell, ex.getMessage());
               return;
            } finally {
               try 
               {
                  class TailJob implements Runnable {
                     public void run() {
                        if (disableJob.getDisabled()) {
                           EnableJob enableJob = new EnableJob(disableJob.getDisabledShell());
                           enableJob.run();
                        }
                     }
                  }
                  _display.syncExec(new TailJob());
               } finally {
                  if (lockAcquired) {
                     Install.refreshLock.releaseLock();
                  }
               } // finally
            }
            
            Guilog.out_println(prefixStr + "EXIT");
            
         } // run
   
      } // SortJob
   
      SortJob sortJob = new SortJob();
      sortJob.disableJob = disableJob;
      
      _jobLoop.addJob(sortJob);
      
   } // sortByDate
   
   /**
    * Joins strings with '/' after each one: [a,b] gives a/b/, and an empty collection gives an
    * empty string.
    */
   private String collectionToString(Collection<String> collect) {
      String result = "";
      Iterator<String> it = collect.iterator();
      while (it.hasNext()) {
         result += it.next();
         result += "/";
      }
      return result;
   } // collectionToString
   
   /**
    * Same joining, for an array.
    */
   private String nodesToString(String[] collect) {
      String result = "";
      for (String elem : collect) {
         result += elem;
         result += "/";
         }
      return result;
   } // nodesToString
   
   public TreeNode<SearchResultComp> getTreeNode() {
      
      return _treeNode;
      
   } // getTreeNode
   
   /**
    * Search string followed by the instance number, as in abc[[3]].
    */
   @Override
   public String toString() {
      
      return _searchStr + "[[" + _id + "]]";
      
   } // toString
   
   /**
    * Debug dump of the result hierarchy. Each level adds +++ to the indent, so a grandchild prints
    * as ++++++ followed by its name.
    */
   private void printTreeNodes(ArrayList<TreeNode<SearchResultComp>> nodeList,
                               int level) 
   {
      for (TreeNode<SearchResultComp> elem : nodeList) {
         SearchResultComp data = elem.getData();
         String indent = "";
         for (int ii=0; ii < level; ii++) {
            indent += "+++";
         }
         if (level == 0) {
            Guilog.out_println(data.toString());
         } else {         
            Guilog.out_println(indent + " " + data.toString());
         }
         printTreeNodes(elem.getNodes(), level+1);
      }
        
      return;

   } // printTreeNodes
   
   public CTabItem getParentItem() {
      
      return _parentItem;
      
   } // getParentItem
   
   public void setParentItem(CTabItem val) {
      
      _parentItem = val;
      
   } // setParentItem
   
   public Runnable getBuildTreeJob() {
      
      return _buildTreeJob;
      
   } // getBuildTreeJob
   
   /**
    * Returns the combo's text, or the stored copy once the combo is disposed.
    */
   public String getSearchEntryText() {
      
      if (_searchEntry.isDisposed()) {
         return _searchEntryTxt;
      } else {
         return _searchEntry.getText();
      }
      
   } //  getSearchEntryText
   /**
    * Writes the combo, or only the stored copy once the combo is disposed.
    */
   public void setSearchEntryText(String val) {
      
      if (_searchEntry.isDisposed()) {
         _searchEntryTxt = val;
      } else {
         _searchEntry.setText(val);
      }
      
      return;
      
   } // setSearchEntryText
   
   public boolean checkForMainTreeChanges() {
      
      return checkForMainTreeChanges(null);
      
   } // checkForMainTreeChanges
   
   /**
    * Refreshes the main files panel's data tree through RefreshMainshellTree, passing disableJob
    * along. If the panel then reports its tree as modified, the project-folder-modified event is
    * sent and the flag is reset, so each change is reported once. The return value tells whether
    * this happened; the check runs on the calling thread.
    */
   public boolean checkForMainTreeChanges(DisableJob disableJob) {

      Guilog.out_println(_classStr + "::checkForMainTreeChanges:: ENTER");
      
      RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), 
                                                              disableJob, "RefreshInstance_44");
      
      refresh.open(_shell);
      
      class TailJob implements Runnable {
         boolean treeHasChanged;
         public void run() {
            treeHasChanged = false;
            if ( Install.mainFilesPanel != null) {
               if (Install.mainFilesPanel.getTreeModified()) {
                  treeHasChanged = true;
                  Guilog.out_println(_classStr + "::checkForMainTreeChanges:: sendProjectFolderModified");
                  Install.mainFilesPanel.sendProjectFolderModifiedEvent();
                  Install.mainFilesPanel.setTreeModified(false);
               }
            }
         } // run
      } // TailJob
      
      TailJob tailJob = new TailJob();
      
      tailJob.run();
   
      Guilog.out_println(_classStr + "::checkForMainTreeChanges:: " +
                         "treeHasChanged=" + tailJob.treeHasChanged);
      Guilog.out_println(_classStr + "::checkForMainTreeChanges:: EXIT");
      
      return tailJob.treeHasChanged;
      
   } // checkForMainTreeChanges
   
   /**
    * Stores the row first. Logging its text needs the UI thread, so that part runs through
    * syncExec, which runs at once when already on the UI thread. The runnable reads the field
    * again, so it logs whichever row is current by then.
    */
   public void setSelectedItem(TreeItem val) {

      _selectedItem = val;
      
      if (_selectedItem == null) {
         Guilog.out_println(_classStr + "::setSelectedItem:: " +
                            "_selectedItem==null");
      } else {

         _display.syncExec(new Runnable() {
            public void run() {
               
               if (_selectedItem.isDisposed()) {
                  return;
               }
               Guilog.out_println(_classStr + "::setSelectedItem:: " +
                                  "_selectedItem==" + _selectedItem.getText());
               
            }
         });
      }
      
   } // setSelectedItem
   
   public TreeItem getSelectedItem() {
      
      return _selectedItem;
      
   } // getSelectedItem
   
   public void setMouseClicked(boolean val) {
      
      _mouseClicked = val;
      
   } // setMouseClicked
   
   /**
    * Resets all mouse flags, so a right-click flag does not carry over into the next selection.
    */
   public void clearMouseInfo() {

      Guilog.out_println(_classStr + "::clearMouseInfo:: ENTER");
      
      _mouseClicked = false;
      _mouseMiddle = false;
      _mouseLeft = false;
      _mouseRight = false;
      
      Guilog.out_println(_classStr + "::clearMouseInfo:: EXIT");
      
   } // clearMouseInfo
   
   public void setMouseLeft(boolean val) {

      _mouseLeft = val;
      
   } // setMouseLeft
   
   public void setMouseMiddle(boolean val) {
      
      _mouseMiddle = val;
      
   } // setMouseMiddle
   
   public void setMouseRight(boolean val) {
      
      _mouseRight = val;
      
   } // setMouseRight
   
   public boolean getMouseClicked() {
      
      return _mouseClicked;
      
   } // getMouseClicked
   
   public boolean getMouseLeft() {
      
      return _mouseLeft;
      
   } // getMouseLeft
   
   public boolean getMouseMiddle() {
      
      return _mouseMiddle;
      
   } // getMouseMiddle
   
   public boolean getMouseRight() {
      
      return _mouseRight;
      
   } // getMouseRight
   
   public boolean getKeyboardSelectItem() {
      
      return _keyboardSelectItem;
      
   } // getKeyboardSelectItem()
   
   public void setKeyboardSelectItem(boolean val) {
      
      _keyboardSelectItem = val;
      
   } // setKeyboardSelectItem
   
   public int getKeyboardSelectLock() {
      
      return _keyboardSelectLock;
      
   } // getKeyboardSelectLock()
   
   /**
    * Called inside synchronized blocks on this component in the key listener.
    */
   public void incKeyboardSelectLock() {

      _keyboardSelectLock++;
      
   } // incKeyboardSelectLock
   
   /**
    * Never goes below zero, so an extra release leaves the lock free rather than negative.
    */
   public void decKeyboardSelectLock() {
      
      if (_keyboardSelectLock > 0) {
         _keyboardSelectLock--;
      }
      
   } // decKeyboardSelectLock
   
   public boolean getTreeConstructed() {
      
      return _treeConstructed;
      
   } // getTreeConstructed()
   
   public void setTreeConstructed(boolean val) {
      
      _treeConstructed = val;
      
   } // setTreeConstructed()
   
   public void setExpandedList(TreeSet<NodeState> val) {
      
      _expandedList = val;
      
   } // setExpandedList
   
   public TreeSet<NodeState> getExpandedList() {
      
      return _expandedList;
      
   } // getExpandedList
   
   public ArrayList<TreeData> getFilteredNodeList() {
      
      return _filteredNodeList;
      
   } // getFilteredNodeList()
   
   public Composite getPrivateParent() {
      
      return _parentComp;
      
   } // getPrivateParent
   
   /**
    * Read by the listeners on entry, and set from both the UI thread and worker jobs.
    */
   public void setDisableTree(boolean value) {
      
      _disableTree = value;
      return;
      
   } // setDisableTree
   
   public boolean getDisableTree() {
      
      return _disableTree;
      
   } // getDisableTree
   
   /**
    * Removes result nodes whose main-tree data has been deleted.
    */
   public void purgeTreeOld() {
      
      purgeTreeOld(_dataTree.getNodes());
      
   } // purgeTreeOld
   
   /**
    * Children are handled before their parent. A node already marked deleted is skipped together
    * with its whole subtree, and a null list is ignored.
    */
   private void purgeTreeOld(ArrayList<TreeNode<TreeData>> childList) {
      
      if (childList == null) return;
         
      for (TreeNode<TreeData> elem : childList) {
         TreeData treeDataX = elem.getData();
         if (elem.getData().isDeleted()) {
            continue;
         }
         if (elem.getCount() > 0) {
            purgeTreeOld(elem.getNodes());
         }
         TreeData mainTreeData = treeDataX.getReferencedObj();
         if ( mainTreeData != null && 
               mainTreeData.isDeleted() ) 
         {
            NodeFactory.deleteNode(treeDataX);
         }
      }
      
      
   } // purgeTreeOld
   
   /**
    * Deletes the leaf directory nodes whose path no longer matches the search string. A node is
    * kept when any single name in its path matches, and nodes without parent data are always kept.
    * The deletions run under NodeFactory's lock object.
    */
   public void purgeTree() {
      
      String prefixStr = _classStr + "::purgeTree:: ";
      
      // collect the leaf nodes of the search result tree and purge those whose
      // path no longer matches the search string
      
      ArrayList<TreeNode<TreeData>> fileList = new ArrayList<TreeNode<TreeData>>(_dataTree.getCount());
      ArrayList<TreeNode<TreeData>> purgeList = new ArrayList<TreeNode<TreeData>>();
      
      getFileList(_dataTree.getNodes(), fileList);
      
      for (TreeNode<TreeData> elem : fileList) {
         TreeData treeDataX = elem.getData();
         ArrayList<String> elemNodes = treeDataX.getPathInTreeNodes().getNodes();
         boolean foundString = false;
         for (String nn : elemNodes) {
            if ( _wildCard.test(nn, 
                  getSourceSearchString()) ) 
            {
               foundString = true;
               break;
             }
         }
         if (!foundString) {
              if (treeDataX.getParentData() != null) {
               purgeList.add(elem);
              }
         }
      }

      // The lock is taken once for all deletions, so the no-lock delete is used inside it.
      synchronized (NodeFactory.getLockObj()) {
         for (TreeNode<TreeData> elem : purgeList) {
            NodeFactory.deleteNodeNoLock(elem.getData());
         }
      }
      
   } // purgeTree
   
   /**
    * Depth first, children before parent: collects nodes that have no children and report
    * isDirectory, which are the empty directory nodes of the result tree.
    */
   private void getFileList(ArrayList<TreeNode<TreeData>> childList, 
                            ArrayList<TreeNode<TreeData>> fileList)
   {
      
      if (childList == null) return;
         
      for (TreeNode<TreeData> elem : childList) {
         getFileList(elem.getNodes(), fileList);
         if ( (elem.getCount() == 0) && elem.getData().isDirectory() ) {
            fileList.add(elem);         
         }
      }
      
   } // getFileList
   
   
   /**
    * Callbacks given to the SearchWidget: typing runs searchDynamically and Enter runs
    * searchDoDefaultSelection, both of which read the combo text themselves.
    */
   class SearchFunc implements SearchFuncIface {
      
      public void runInteractiveSearch(String searchStr) {
         
         Guilog.out_println(_classStr + "::SearchFunc::runInteractiveSearch:: " +
                            "ENTER");
         searchDynamically();
         Guilog.out_println(_classStr + "::SearchFunc::runInteractiveSearch:: " +
                            "EXIT");
         
      } // runInteractiveSearch
      
      public void runSearch(String searchStr) {
         
         Guilog.out_println(_classStr + "::SearchFunc::runSearch:: " +
                            "ENTER");
         searchDoDefaultSelection();
         Guilog.out_println(_classStr + "::SearchFunc::runSearch:: " +
                 "EXIT");
         
      } // runSearch
      
   } // SearchFunc

   /**
    * Scrolls the current SWT selection into view and must run on the UI thread; a disposed tree
    * clears the stored row instead.
    */
   class ShowSelectionJob implements Runnable {
      
      public ShowSelectionJob() {
      }
      
      public void run() {
         
         Guilog.out_println(_classStr + "::ShowSelectionJob:: " +
                               "ENTER");
         
         if (getTree().isDisposed()) {
            Guilog.out_println(_classStr + "::ShowSelectionJob:: " +
                                  "detected getTree().isDisposed() == true; " +
                                  "EXIT");
            setSelectedItem(null);
            return;
         }

         getTree().showSelection();
         
         Guilog.out_println(_classStr + "::ShowSelectionJob:: " +
                               "EXIT");
            
      } // run
      
   } // ShowSelectionJob
   
   /**
    * Selects the row at a path after the tree has been built or refreshed. The path is copied into
    * a deque at construction, and findPath consumes that deque, so each job searches once. The job
    * works only while getTreeConstructed is true and then resets it, so later jobs do nothing
    * until a new build sets it again. A missing path falls back to the top row; afterwards focus
    * returns to the focused tree and ShowSelectionJob scrolls the row into view.
    */
   class SetSelectionJob implements Runnable {
      
      private ArrayDeque<String> searchPath;
      
      public SetSelectionJob(TreePath path) {
         searchPath = new ArrayDeque<String>(path.getNodes());
      }
      
      public void run() {
         

         _display.syncExec(new Runnable() {
            public void run() {
            
               Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                     "ENTER");
               
               if (getTree().isDisposed()) {
                  Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                        "detected getTree().isDisposed() == true; " +
                                        "EXIT");
                  setSelectedItem(null);
                  return;
               }
               
               // An empty tree leaves no current row.
               if (getTree().getItemCount() == 0) {
                  Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                        "detected getTree().getItemCount() == 0; " +
                                        "EXIT");
                  setSelectedItem(null);
                  return;
               }
               
               if (getTreeConstructed()) {
                  Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                        "detected getTreeConstructed() == true.");
                  
                  setTreeConstructed(false);
                  
                  long startTimeMs = System.currentTimeMillis();
                  
                  final TreeItem[] foundItem = new TreeItem[1];
                  for (String elem : searchPath) {
                     Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                  "searchPath elem: " + elem);
                  }
                  // create is false, so nothing is added, and a partial match yields the deepest
                  // existing row.
                  findPath(getTree(), null, searchPath, foundItem, false);
                  
                  long endTimeMs = System.currentTimeMillis();
                  Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                     "findPath time to complete=" + 
                                     (endTimeMs-startTimeMs));
                  
                  TreeItem topItem = getTree().getTopItem();
      
                  if (foundItem[0] != null) 
                  {
                     
                     Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                        "item was found");
                     Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                        "foundItem[0]==" + foundItem[0].getText());
                     setSelectedItem(foundItem[0]);
                     getTree().setSelection(foundItem[0]);
                  } 
                  else {
                     
                     Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                           "item was not found; " +
                        "set selection to top.");
      
                     // if item not found in tree, select top item 
                     setSelectedItem(topItem);
                     if (topItem != null) {
                        getTree().setSelection(topItem);
                     } else {
                        Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                                           "topItem == null; the tree must have " +
                                           "an item count of zero.");
                     }
                  }
      
                  // Focus goes back to the tree that the main panels director last recorded.
                  if (Install.getMainPanelsDirector().getFocusedTree() != null) {
                     Install.getMainPanelsDirector().getFocusedTree().setFocus();
                  }
                  
               }
             
               Guilog.out_println(_classStr + "::SetSelectionJob:: " +
                  "EXIT");      
   
            }
         });
         
         ShowSelectionJob sjob = new ShowSelectionJob();
         _display.syncExec(sjob);
            
      } // run
      
   } // SetSelectionJob

} // SearchResultComp
