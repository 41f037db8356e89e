package mainShell;
import dialogues.OpenDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.DataFunctor;
import miraTro.Tree;
import miraTro.TreeNode;
import run.Install;
import run.ItemInfo;
import pelmeLor.Logger;
import pelmeLor.SysErrDialog;

import treeData.FolderData;
import treeData.TreeData;

/**
 * Node create and delete operations are serialized on a shared lock object.
 * 
 * Deletion is a three stage process, i.e.<br>
 * - dispose the tree item(s) on the display thread<br>
 * - delete the tree data node(s)<br>
 * - update the node count of the controlling data structure<br>
 */
public class NodeFactory {
	
	/**
	 * Must be assigned before any method here runs, since every method logs through _outLog or
	 * _errLog.
	 */
	private static Logger _outLog = null;

	private static Logger _errLog = null;

	/**
	 * Every create and delete entry point here synchronizes on this one static object, so
	 * data-tree edits and node-count updates are serialized across threads. Java monitors are
	 * reentrant, so a locked method may call another locked method here.
	 */
	private static Integer _lockObj = new Integer(0);
	
	private int _level;
	
	/**
	 * Creates directory nodes for the given paths under parentData (or as top
	 * level nodes when parentData is null), then creates their tree items on
	 * the display thread.
	 */
	public static void
	addDirNodesToTree(Shell i_shell,
					  org.eclipse.swt.widgets.Tree i_tree,
					  Tree<TreeData> i_dataTree,
					  FolderData parentData,
					  List<String> filePathList,
					  String tempDirBasePath,
					  ArrayList<TreeData> treeDataList,
					  ArrayList<ItemInfo> itemInfoList,
					  boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addDirNodesToTree:: ";
		try {
			_outLog.setCurrentLogLevel(0);
			_outLog.println("::addDirNodesToTree:: ENTER");
			// The lock stays held across the syncExec below, so data creation, item creation and
			// the count update form one serialized step.
			synchronized( _lockObj ) {
				if( i_dataTree.isDeleted() ) {
					_errLog.println("::addDirNodesToTree:: _dataTree.isDeleted() == true; EXIT");
					return ;
				}
				if( parentData != null && parentData.isDeleted() ) {
					_errLog.println("::addDirNodesToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
					return ;
				}
				// The limit check uses the number of requested paths, before anything is created.
				// A NodeLimitException here leaves the tree unchanged.
				nodeCountLimitAction( i_dataTree, parentData, filePathList.size() );
				
				final int level = computeLevel(parentData);
				class CreateTreeData implements Runnable {
					public ArrayList<NodeFactory> nodeFactoryList;
					private int _level;
					
					public CreateTreeData(int level_) {
						_level = level_;
						nodeFactoryList = new ArrayList<NodeFactory>(filePathList.size());
					}
					@Override
					public void run() {
						_outLog.println("addDirNodesToTree::CreateTreeData:: ENTER");
						// Top-level nodes get level 0 whatever computeLevel returned. Each path
						// goes through Install.setToPercentHome and is then resolved by
						// OpenDialog.createInternal, and a null result skips that path.
						if( parentData == null ) {
							_outLog.println("addDirNodesToTree::CreateTreeData:: parentData == null");
							_level = 0;
							ArrayList<String> finalFileList = new ArrayList<String>(filePathList.size());
							for( String elem : filePathList ) {
								finalFileList.add(Install.setToPercentHome(elem));
							}
							OpenDialog openDialog = new OpenDialog(i_shell);
							for( String elem : finalFileList ) {
								boolean updateHistory = false;
								File resultFile = openDialog.createInternal(i_shell, true, false, elem, false);
								if( resultFile == null ) {
									_errLog.println(new StringBuilder("::addDirNodesToTree:: openDialog.createInternal() returned null; file path")
														.append(System.lineSeparator()).append("file path=").append(elem).toString());
									continue;
								}
								NodeFactory nodeFactory = new NodeFactory(i_tree, i_dataTree, resultFile, _level);
								nodeFactory.setTempDirBasePath(tempDirBasePath);
								boolean useZeroTimeStamp = true;
								nodeFactory.createDirNodeData(parentData, openDialog.getTEMPdirExtended(), true);
								if( nodeFactory.getTreeData() != null ) {
									nodeFactoryList.add(nodeFactory);
									if( treeDataList != null ) {
										treeDataList.add(nodeFactory.getTreeData());
									}
								}
							}
						}
						else {
							_outLog.println("addDirNodesToTree::CreateTreeData:: parentData != null");
							for( String elem : filePathList ) {
								File pathFile = new File(elem);
								NodeFactory nodeFactory = new NodeFactory(i_tree, i_dataTree, pathFile, _level);
								nodeFactory.setTempDirBasePath(tempDirBasePath);
								// A null temp directory skips the path without creating a node.
								String tempFullPathStr = nodeFactory.determineTempDirectory(parentData);
								if( tempFullPathStr != null ) {
									boolean useZeroTimeStamp = true;
									nodeFactory.createDirNodeData(parentData, tempFullPathStr, true);
									if( nodeFactory.getTreeData() != null ) {
										nodeFactoryList.add(nodeFactory);
										if( treeDataList != null ) {
											treeDataList.add(nodeFactory.getTreeData());
										}
									}
								}
							}
						}
						// Adds only the nodes actually created, which can be fewer than the number
						// checked against the limit when paths are skipped.
						addToNodeCount( i_dataTree, nodeFactoryList.size() );
						_outLog.println("addDirNodesToTree::CreateTreeData:: EXIT");
					}
				};
				CreateTreeData createTreeData = new CreateTreeData(level);
				// Data nodes are built on the calling thread; only widget work goes to the display
				// thread.
				createTreeData.run();
				
				class CreateTreeItem implements Runnable {
					@Override
					public void run() {
						_outLog.println("addDirNodesToTree::CreateTreeItem:: ENTER");
						// Child items go into the parent's widget tree, and top-level items go
						// into i_tree.
						org.eclipse.swt.widgets.Tree useTree = null;
						if( parentData != null ) {
							useTree = parentData.getTree();
						}
						else {
							useTree = i_tree;
						}
						// Widget disposal check.
						if( useTree.isDisposed() ) {
							// When the widget is disposed, the data nodes created above stay in
							// the data tree and in the node count; only their items are skipped.
							_errLog.println("addDirNodesToTree::CreateTreeItem:: detected i_tree.isDisposed(); EXIT");
							return;
						}
						for( NodeFactory elem : createTreeData.nodeFactoryList ) {
							// The item-creation flag passed here is false during
							// Install.initialLoad.
							elem.createDirItem(parentData, null, !Install.initialLoad, findLoc);
							if( itemInfoList != null ) {
								itemInfoList.add(new ItemInfo(elem.getTreeData(), elem.getTreeItem()));
							}
						}
						_outLog.println("addDirNodesToTree::CreateTreeItem:: EXIT");
					}
				};
				CreateTreeItem createTreeItem = new CreateTreeItem();
				MainGui.display.syncExec(createTreeItem);
				_outLog.println("::addDirNodesToTree:: EXIT");
			}
		} finally {
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * Adds a single file node under parentData.
	 * @return the created tree data, or null if none was created
	 */
	public static TreeData
	addOneFileNodeToTree(TreeData parentData,
						 String fullPath)
		throws NodeLimitException
	{
		String prefixStr = "::addOneFileNodeToTree:: ";
		// Re-entering the lock inside addFileNodesToTree works because the monitor is reentrant.
		// Returns the first created node, or null when the path produced none.
		synchronized( _lockObj ) {
			if( parentData == null ) {
				_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
				return null;
			}
			if( parentData.isDeleted() ) {
				_outLog.println("::addOneFileNodeToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
				return null;
			}
			ArrayList<String> filePathList = new ArrayList<String>();
			ArrayList<TreeData> treeDataList = new ArrayList<TreeData>();
			filePathList.add(fullPath);
			addFileNodesToTree(parentData, filePathList, Install.tempDir.getPath(), treeDataList, null, true);
			if( treeDataList.size() > 0 ) {
				return treeDataList.get(0);
			}
			return null;
		}
	}
	
	/**
	 * Adds file nodes under parentData using the installation's temp directory.
	 */
	public static void
	addFileNodesToTree(TreeData parentData,
					   List<String> filePathList,
					   ArrayList<TreeData> treeDataList)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree:: ";
		synchronized( _lockObj ) {
			if( parentData == null ) {
				_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
				return;
			}
			if( parentData.isDeleted() ) {
				_outLog.println("::addFileNodesToTree:: parentData != null && parentData.isDeleted() == true; EXIT");
				return;
			}
			addFileNodesToTree(parentData, filePathList, Install.tempDir.getPath(), treeDataList, null, true);
			return;
		}
	}
	
	/**
	 * Adds file nodes under parentData through a default NodeFactory.
	 */
	public static void
	addFileNodesToTree(TreeData parentData,
					   List<String> filePathList,
					   String tempDirBasePath,
					   ArrayList<TreeData> treeDataList,
					   ArrayList<ItemInfo> itemInfoList,
					   boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree:: ";
		_outLog.println("::addFileNodesToTree:: ENTER");
		// No lock is taken here because addFileNodesToTree_generic takes it. The log level is
		// lowered for the call and restored in finally, also on NodeLimitException.
		try {
			_outLog.setCurrentLogLevel(-1);
			_outLog.println("::addFileNodesToTree:: ENTER");
			ArrayList<Object> objList = new ArrayList<Object>();
			NodeFactory creator = new NodeFactory();
			creator.addFileNodesToTree_generic(parentData, filePathList, objList, tempDirBasePath, treeDataList,
											   itemInfoList, findLoc);
		} finally {
			_outLog.resetCurrentLogLevel();
			_outLog.println("::addFileNodesToTree:: EXIT");
		}
	}
	
	/**
	 * Creates file nodes under parentData for each path, using this factory to
	 * create the node factories, then creates their tree items on the display
	 * thread.
	 */
	public void
	addFileNodesToTree_generic(TreeData parentData,
							   List<String> filePathList,
							   List<Object> objList,
							   String tempDirBasePath,
							   ArrayList<TreeData> treeDataList,
							   ArrayList<ItemInfo> itemInfoList,
							   boolean findLoc)
		throws NodeLimitException
	{
		String prefixStr = "::addFileNodesToTree_generic:: ";
		try {
			_outLog.setCurrentLogLevel(-1);
			synchronized( _lockObj ) {
				if( parentData == null ) {
					_outLog.println("addFileNodesToTree::CreateTreeData:: detected parentData == null; EXIT");
					return ;
				}
				if( parentData.isDeleted() ) {
					_outLog.println("::addFileNodesToTree_generic:: parentData != null && parentData.isDeleted() == true; EXIT");
					return ;
				}
				// parentData must be a FolderData; any other TreeData fails this cast with
				// ClassCastException.
				nodeCountLimitAction( parentData.getDataTree(), (FolderData)parentData, filePathList.size() );
	
				final int level = computeLevel(parentData);
				// Each NodeFactory comes from creator.createNew, so the instance this method runs
				// on decides what is built.
				final NodeFactory creator = this;
				class CreateTreeData implements Runnable {
					public ArrayList<NodeFactory> nodeFactoryList;
					private int _level;
					
					public CreateTreeData(int level_) {
						_level = level_;
						nodeFactoryList = new ArrayList<NodeFactory>(filePathList.size());
					}
					@Override
					public void run() {
						_outLog.println("addFileNodesToTree::CreateTreeData:: ENTER");
						// objList is paired with filePathList by position. When objList is
						// shorter, the remaining paths get null as their object, and extra objects
						// are ignored.
						ListIterator<Object> objIt = objList.listIterator();
						for( String elem : filePathList ) {
							File pathFile = new File(elem);
							Object nextObj = null;
							if( objIt.hasNext() ) {
								nextObj = objIt.next();
							}
							NodeFactory nodeFactory = creator.createNew(nextObj,
																 parentData.getTree(),
																 parentData.getDataTree(),
																 pathFile,
																 level);
							nodeFactory.setTempDirBasePath(tempDirBasePath);
							nodeFactory.createFileNodeData(parentData);
							if( nodeFactory.getTreeData() != null ) {
								nodeFactoryList.add(nodeFactory);
								if( treeDataList != null ) {
									treeDataList.add(nodeFactory.getTreeData());
								}
							}
						}
						addToNodeCount( parentData.getDataTree(), nodeFactoryList.size() );
						_outLog.println("addFileNodesToTree::CreateTreeData:: EXIT");
					}
				};
				CreateTreeData createTreeData = new CreateTreeData(level);
				createTreeData.run();
				
				class CreateTreeItem implements Runnable {
					@Override
					public void run() {
						_outLog.println("addFileNodesToTree::CreateTreeItem:: ENTER");
						long startTime = System.currentTimeMillis();

						try {
							// Widget disposal check.
							if( parentData.getTree().isDisposed() ) {
								_outLog.println("addFileNodesToTree::CreateTreeItem:: detected parentData.getTree().isDisposed(); EXIT");
								return;
							}
							for( NodeFactory elem : createTreeData.nodeFactoryList ) {
								elem.createFileItem(parentData, findLoc);
								if( itemInfoList != null ) {
									itemInfoList.add(new ItemInfo(elem.getTreeData(), elem.getTreeItem()));
								}
							}
						}
						catch( RuntimeException ex ) {
							// A RuntimeException while creating items is shown in an error dialog
							// and not rethrown, so syncExec returns normally. Items made before it
							// remain, and data nodes and the count are not rolled back.
							String msg = new StringBuilder("NodeFactory::addFileNodesToTree:")
													.append("RuntimeException caught:").append(System.lineSeparator())
													.append("parentData=").append(parentData.toStringDebug())
													.append(System.lineSeparator()).append(System.lineSeparator())
													.append( ex.getMessage() ).toString();
							SysErrDialog errDlg = new SysErrDialog(Install.mainGui.shell, ex);
							errDlg.open(msg);
						}
						_outLog.println("addFileNodesToTree::CreateTreeItem:: EXIT");
					}
				};
				CreateTreeItem createTreeItem = new CreateTreeItem();
				MainGui.display.syncExec(createTreeItem);
			}
		} finally {
			_outLog.println("::addFileNodesToTree_generic:: EXIT");
			_outLog.resetCurrentLogLevel();
		}
	}
	
	/**
	 * Find the number of nodes of the given node and its children recursively.
	 */
	public static int
	findNodeCount(TreeNode<TreeData> trNode)
	{
		// A one-element array serves as a mutable counter shared by the recursive calls.
		int[] sum = new int[1];
		sum[0] = 0;
		findNodeCount(trNode, sum);
		return sum[0];
	}
	
	/**
	 * Find the number of nodes of given node and its children recursively.
	 */
	public static void
	findNodeCount(TreeNode<TreeData> trNode,
				  int[] sum)
	{
		// The node itself counts, so a leaf gives 1 and a folder with two leaf children gives 3.
		// Recursion depth equals subtree depth.
		sum[0]++;
		ArrayList<TreeNode<TreeData>> childList = trNode.getNodes();
		for( TreeNode<TreeData> elem : childList ) {
			findNodeCount(elem, sum);
		}
	}

	/**
	 * Disposes the node's tree item on the display thread, detaches the node
	 * from its parent and updates the node count.
	 * @return the number of removed nodes, or 0 if nothing was removed
	 */
	public static int
	removeFromParent(TreeData treeData1)
	{
		String prefixStr = "::removeFromParent:: ";
		synchronized( _lockObj ) {
			if( treeData1 == null || treeData1.isDeleted() ) {
				_outLog.println("::removeFromParent:: treeData == null || treeData.isDeleted() == true; EXIT");
				return 0;
			}
			
			TreeNode<TreeData> trNode = treeData1.getTreeNode();
			// Counted before detaching. The limit check gets the count negated, e.g. -3 for a
			// folder with two leaves.
			int nodeCnt = findNodeCount(trNode);
			try {
				TreeNode<TreeData> parentNode = trNode.getParent();
				if( parentNode != null ) {
					TreeData parentData = parentNode.getData();
					nodeCountLimitAction(treeData1.getDataTree(), (FolderData)parentData, -nodeCnt);
				}
				else {
					nodeCountLimitAction(treeData1.getDataTree(), null, -nodeCnt);
				}
			}
			catch( NodeLimitException ex ) {
				// A refused limit check returns 0 with nothing disposed or detached.
				return 0;
			}
			
			// Runs on the display thread.
			class DeleteItemJob implements Runnable {
				@Override
				public void run() {
					if( treeData1.getTreeItem() != null ) {
						treeData1.getTreeItem().dispose();
					}
				}
			};
			DeleteItemJob delItemJob = new DeleteItemJob();
			// Order follows the class comment: the item is disposed on the display thread, then
			// the data node changes, then the count.
			MainGui.display.syncExec(delItemJob);
			// The node is only detached; this path does not pass its data to a delete functor as
			// deleteNodeNoLock does.
			trNode.removeFromParent();

			subFromNodeCount(trNode.getTree(), nodeCnt);
			
			return nodeCnt;
		}
	}
	
	/**
	 * Deletes the node under the lock; see deleteNodeNoLock.
	 * @param treeData
	 */
	public static void
	deleteNode(TreeData treeData)
	{
		String prefixStr = "::deleteNode:: ";
		synchronized( _lockObj ) {
			deleteNodeNoLock(treeData);
		}
	}
	
	/**
	 * Disposes the node's tree item on the display thread, then deletes the
	 * tree node with its subtree and updates the node count.
	 * @param treeData1
	 */
	public static void
	deleteNodeNoLock(TreeData treeData1)
	{
		// The caller must hold _lockObj; deleteNode is the locking wrapper.
		String prefixStr = "::deleteNodeNoLock:: ";
		if( treeData1 == null ) {
			_outLog.println("::deleteNodeNoLock:: treeData == null; EXIT");
			return;
		}
		if( treeData1.isDeleted() ) {
			_outLog.println("::deleteNodeNoLock:: treeData.isDeleted() == true; EXIT");
			return;
		}
		
		TreeNode<TreeData> trNode = treeData1.getTreeNode();
		// Taken before trNode.delete() so the count update does not go through the deleted node.
		Tree<TreeData> dataTree = trNode.getTree();
		int nodeCnt = findNodeCount(trNode);
		try {
			TreeNode<TreeData> parentNode = trNode.getParent();
			if( parentNode != null ) {
				TreeData parentData = parentNode.getData();
				nodeCountLimitAction(treeData1.getDataTree(), (FolderData)parentData, -nodeCnt);
			}
			else {
				nodeCountLimitAction(treeData1.getDataTree(), null, -nodeCnt);
			}
		}
		catch( NodeLimitException ex ) {
			// Should never happen.
			String msg = new StringBuilder("::deleteNodeNoLock:: NodeLimitException caught; this is a programming bug.msg=")
								.append(ex.getMessage()).toString();
			// Unlike removeFromParent, which returns 0 on this exception, this method turns it
			// into an unchecked error.
			throw new RuntimeException(msg, ex);
		}
		// Runs on the display thread.
		class DeleteItemJob implements Runnable {
			@Override
			public void run() {
				TreeItem treeItem = treeData1.getTreeItem();
				if( treeItem != null ) {
					// An item can already be disposed, e.g. together with its parent item, so it
					// is disposed only once.
					if( treeItem.isDisposed() == false ) {
						treeItem.dispose();
					}
				}
			}
		};
		
		DeleteItemJob delItemJob = new DeleteItemJob();
		MainGui.display.syncExec(delItemJob);

		DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
			@Override
			public void functor(TreeData obj) {
				obj.delete();
			}
		};
		// The functor calls delete() on each TreeData that trNode.delete passes to it.
		trNode.delete(dataFunc);
		subFromNodeCount(dataTree, nodeCnt);
	}
	
	/**
	 * Disposes the tree items of the given nodes on the display thread, then
	 * deletes the nodes with their subtrees. Null or deleted nodes are skipped.
	 * @param treeNodeList
	 * @return the negated number of deleted nodes
	 */
	public static int
	deleteNodeList(ArrayList<TreeNode<TreeData>> treeNodeList)
	{
		String prefixStr = "::deleteNodeList:: ";
		
		int cntTotal = 0;
		synchronized( _lockObj ) {
			// Skip deleted or null nodes.
			ArrayList<TreeNode<TreeData>> validList = new ArrayList<TreeNode<TreeData>>(treeNodeList.size());
			for( TreeNode<TreeData> elem : treeNodeList ) {
				if( elem != null && !elem.isDeleted() ) {
					validList.add(elem);
				}
			}
			if( validList.size() < 1 ) {
				_outLog.println("::deleteNodeList:: validList.size() == 0; EXIT");
				return 0;
			}
			
			ArrayList<Integer> nodeCntList = new ArrayList<Integer>(validList.size());
			// Count all nodes under each valid TreeNode.
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = findNodeCount(elem);
					nodeCntList.add( new Integer(nodeCnt) );
					// cntTotal accumulates negatively, and each limit check gets the running
					// total. For example, nodes of 3 and 2 give -3, then -5, and the method
					// returns -5.
					cntTotal -= nodeCnt;
					try {
						TreeNode<TreeData> parentNode = elem.getParent();
						if( parentNode != null ) {
							TreeData parentData = parentNode.getData();
							nodeCountLimitAction(elem.getTree(), (FolderData)parentData, cntTotal);
						}
						else {
							nodeCountLimitAction(elem.getTree(), null, cntTotal);
						}
					}
					catch( NodeLimitException ex ) {
						// Should never happen.
						String msg = new StringBuilder("::deleteNodeList:: NodeLimitException caught; this is a programming bug.msg=")
											.append(ex.getMessage()).toString();
						throw new RuntimeException(msg, ex);
					}
				}
			}
			
			// All nodes are taken to share the first valid node's data tree, and every count is
			// subtracted there.
			final Tree<TreeData> dataTree = validList.get(0).getTree();

			// Runs on the display thread.
			class DeleteItemJob implements Runnable {
				@Override
				public void run() {
					for( TreeNode<TreeData> elem : validList ) {
						if( elem.getData() == null ) {
							continue;
						}
						TreeItem treeItem = elem.getData().getTreeItem();
						if( treeItem != null ) {
							if( treeItem.isDisposed() == false ) {
								treeItem.dispose();
							}
						}
					}
				}
			};
			DeleteItemJob delItemJob = new DeleteItemJob();
			MainGui.display.syncExec(delItemJob);

			DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
				@Override
				public void functor(TreeData obj) {
					obj.delete();
				}
			};
			int ii = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					// ii advances only for nodes with data, matching the counting loop, so each
					// count pairs with its own node.
					int nodeCnt = nodeCntList.get(ii++).intValue();
					elem.delete(dataFunc);
					subFromNodeCount(dataTree, nodeCnt);
				}
			}
		}
		return cntTotal;
	}
	
	/**
	 * Deletes the given nodes with their subtrees without touching their tree
	 * items. Null or deleted nodes are skipped.
	 * @param treeNodeList
	 */
	public static void
	deleteLinkList(ArrayList<TreeNode<TreeData>> treeNodeList)
	{
		// No tree items are disposed and no display-thread call is made here; only data nodes and
		// counts change.
		String prefixStr = "::deleteLinkList:: ";
		synchronized( _lockObj ) {
			// Skip deleted or null nodes.
			ArrayList<TreeNode<TreeData>> validList = new ArrayList<TreeNode<TreeData>>(treeNodeList.size());
			for( TreeNode<TreeData> elem : treeNodeList ) {
				if( elem != null && !elem.isDeleted() ) {
					validList.add(elem);
				}
			}
			if( validList.size() < 1 ) {
				_outLog.println("::deleteLinkList:: validList.size() == 0; EXIT");
				return;
			}
			
			ArrayList<Integer> nodeCntList = new ArrayList<Integer>(validList.size());
			// Count all nodes under each valid TreeNode.
			int cntTotal = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = findNodeCount(elem);
					nodeCntList.add( new Integer(nodeCnt) );
					cntTotal -= nodeCnt;
					try {
						TreeNode<TreeData> parentNode = elem.getParent();
						if( parentNode != null ) {
							TreeData parentData = parentNode.getData();
							nodeCountLimitAction(elem.getTree(), (FolderData)parentData, cntTotal);
						}
						else {
							nodeCountLimitAction(elem.getTree(), null, cntTotal);
						}
					}
					catch( NodeLimitException ex ) {
						// Should never happen.
						String msg = new StringBuilder("::deleteLinkList:: NodeLimitException caught; this is a programming bug.msg=")
											.append(ex.getMessage()).toString();
						throw new RuntimeException(msg, ex);
					}
				}
			}
			
			final Tree<TreeData> dataTree = validList.get(0).getTree();
			
			DataFunctor<TreeData> dataFunc = new DataFunctor<TreeData>() {
				@Override
				public void functor(TreeData obj) {
					obj.delete();
				}
			};
			int ii = 0;
			for( TreeNode<TreeData> elem : validList ) {
				if( elem.getData() != null ) {
					int nodeCnt = nodeCntList.get(ii++).intValue();
					elem.delete(dataFunc);
					subFromNodeCount(dataTree, nodeCnt);
				}
			}
		}
	}
}
