package velveRen;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import miraTro.TreePathCompare1;

import pelmeLor.Logger;

/**
 * Builds a tree whose top level holds the first name of each added path. Children hang below by
 * the remaining names, one level per name.
 */
public class TreeManager {
	
	//********************************
	// Tree Manager
	//********************************
	//
	//**************************************************************
	// We are constructing a directory file tree of a base path.  
	// The files may be an editable list of strings of lines.
	//**************************************************************
	//
	//**************************************************************
	// A directory file tree is constructed by adding nodes.  A node
	// is a TreePath object that represents a directory or a file.
	// It is a sequence of names such as 
	//                   home --> User1 --> Dir1
	// that represents a directory called Dir1 that is a subdirectory
	// of a directory called User1 which is a subdirectory of a 
	// directory called home.  The first name may be the empty string.
	//**************************************************************
	
	public TreeManager(String basePath) {
		// Initialize the tree manager
		this(new TreePath(basePath));
	}
	
	/**
	 * Defaults to a sorted tree ordered by the last path name.
	 */
	public TreeManager(TreePath basePath_) {
		// Initialize the tree manager
		this(basePath_, true, new NodeCompare<FileData>());
	}
	
	/**
	 * basePath_ is only stored and returned. Added paths are not made relative to it.
	 */
	public TreeManager(TreePath 							basePath_
					 , boolean 								isSorted_
					 , Comparator<TreeNode<NodeData<FileData>>> comparator_) {
		// Initialize the tree manager
		
		_basePath = basePath_;
		
		_tree = new Tree<NodeData<FileData>>();
		// If the "Tree.addNode" method is called, need to ensure the nodes of the added data
		// has been previously added to the tree.

		_tree.setIsSorted(isSorted_);
		// sortTree reuses this comparator later, so it must not be null if sorting is wanted.
		_tree.setComparator(comparator_);	
		
		// Initialize a file tree node
		FileData fileDataX = new FileData(null,null);
		TreeNode<NodeData<FileData>> trNode = new TreeNode<NodeData<FileData>>(new NodeData<FileData>(new TreePath(),true,fileDataX));
		
		_treePathCompare = new TreePathCompare1();
		
		// Used to help optimize building the tree.  We can add to this node
		// all sequential nodes with this tree path.
		_currParentNode = new TreeNode<NodeData<FileData>>(new NodeData<FileData>(new TreePath(),true,null));
		
	}

	private static Logger createLogger() {
		// The log file is set up before any Logger is built. The GUI logger is chosen only when
		// the GUI log already exists.
		Logger.init("log.out");

		if (Guilog.getInitialized()) {
			boolean useGuiLog = true;
			return (new Logger(true,Logger.MAX_LOG_LEVEL,"TreeManager"));
		}
		
		return (new Logger(Logger.MAX_LOG_LEVEL,"TreeManager"));
	}
	
	public static Logger getLogger() {
		Logger.init("log.out");
		return (new Logger(Logger.MAX_LOG_LEVEL,"TreeManager"));
	}
	
	/**
	 * Resets to a placeholder with an empty path that is never in the tree. Its empty path lets
	 * the next top-level node take the fast branch of addNextNode.
	 */
	public void resetCurrentParentNode() {
		_currParentNode = new TreeNode<NodeData<FileData>>(new NodeData<FileData>(new TreePath(),true,null));
	}
	
	/**
	 * Built once when the class loads, so the GUI or file choice is fixed at that moment.
	 */
	private static Logger 	_outLog = createLogger();
	
	private TreePath							_basePath;
	private Tree<NodeData<FileData>>			_tree;
	private TreePathCompare1					_treePathCompare;
	private TreeNode<NodeData<FileData>>		_currParentNode;
	
	/**
	 * The node given becomes the parent for the fast branch of addNextNode, so it should be a node
	 * in this tree.
	 */
	public void setCurrentParentNode(TreeNode<NodeData<FileData>> value) {
		_currParentNode = value;
	}
	
	//****************************
	// Find the node 
	// for the path provided.
	// Return null if not found.
	//****************************
	// Recursive definition
	//****************************
	public TreeNode<NodeData<FileData>> findNode(TreePath nodePath) {
		String prefixStr = "::findNode:: ";
		
		// Starting value of node to find is null
		ArrayList<TreeNode<NodeData<FileData>>> rval =
						new ArrayList<TreeNode<NodeData<FileData>>>(1);
		// One-slot list used as an out-parameter that the recursion overwrites level by level.
		rval.add(null);
		
		// Current level of the path subnodes
		int level = 0;
		
		TreeNode<NodeData<FileData>> tmp = TreeManager.findNode(_tree, null, nodePath, rval, level);
		
		// Null unless every name of the path matched. A partial match is not returned, and an
		// empty path gives null.
		return rval.get(0); 
	}
	
	//****************************
	// Overloaded Method:
	//
	// Find the node of a  
	// tree associated
	// with the supplied
	// path.
    //****************************
	private static TreeNode<NodeData<FileData>> findNode(Tree<NodeData<FileData>> 	dataTree
													   , TreeNode<NodeData<FileData>>	parentNode
													   , TreePath 				   		nodePath
													   , ArrayList<TreeNode<NodeData<FileData>>> rval
													   , int level) {
		
		String prefixStr = "::findNode(dataTree,parentNode,nodePath,rval,level):: ";
			
		// All names of the path have been examined
		if (level >= nodePath.size()) 
		{
			// level counts names already matched. For a/b/c the recursion ends at level 3.
			return rval.get(0);
		}
		
		//***************** Find the parent node of the current child *****************
		TreeNode<NodeData<FileData>> foundNode = null;
		
		String nodeName = nodePath.get(level);
		
		// A null parent means the search is at the tree's top level.
		if (parentNode == null) {
			foundNode = TreeManager.findChildNode(dataTree, nodeName);
		} else {
			foundNode = TreeManager.findChildNode(parentNode, nodeName);
		}
		
		// Overwritten at every level, so a miss further down replaces an earlier match with null.
		rval.set(0, foundNode);

		//***************** Find the child node associated with the parent node *****************
		if (foundNode != null) 
		{
			// Examine the subnodes of the current node found	
			TreeManager.findNode(dataTree
							   , foundNode
							   , nodePath
							   , rval
							   , level+1);
		}

		return rval.get(0);
		
	}
	
	//********************************
	// findChildNode for tree
	//********************************
	private static TreeNode<NodeData<FileData>> findChildNode(Tree<NodeData<FileData>> 	dataTree
															 ,String nodeName) {
		
		String prefixStr = "::findChildNode(miraTro.Tree):: ";

		// Probe carrying only the single name as its path. The directory flag plays no part in the
		// search.
		NodeData<FileData> searchData = new NodeData<FileData>(nodeName,false/*not used*/);
		TreeNode<NodeData<FileData>> foundNode = dataTree.findNode(searchData);

		if (foundNode == null) {
			return null;
		}
		
		return foundNode;
	}

	//********************************
	// findChildNode for tree node
	//********************************
	private static TreeNode<NodeData<FileData>> findChildNode(TreeNode<NodeData<FileData>> 	trNode
														     ,String nodeName) {
		
		String prefixStr = "::findChildNode(miraTro.TreeNode):: ";
		
		NodeData<FileData> searchData = new NodeData<FileData>(nodeName,false);
		TreeNode<NodeData<FileData>> foundNode = trNode.findNode(searchData);
		
		if (foundNode == null) {
			return null;
		}
		
		return foundNode;
	}

	public AddNodeResult addNode(TreePath nodePath, boolean isDir) { 
		return addNode(nodePath,isDir,new FileData());
	}

	public AddNodeResult addNode(TreePath nodePath, boolean isDir, FileData fileDataX) {
		
		String prefixStr = "::addNode:: ";
		
		// Current level of the path subnodes
		int level = 0;

		// The caller's flag and data go only on the node for the last name.
		NodeData<FileData> nodeData = new NodeData<FileData>(nodePath,isDir,fileDataX);
		return addNode(nodeData);
	}

	public AddNodeResult addNode(NodeData<FileData> nodeData) {
		
		String prefixStr = "::addNode:: ";

		// Current level of the path subnodes
		int level = 0;

		AddNodeResult result = new AddNodeResult();
		// Starts at the top level with result set to null and not created.
		addNode(_tree,null,nodeData,result,level);
		return result;
	}

	//********************************************************************************
	// Adds the next node of a sequence of paths.  If the parent path of the new
	// node equals the path of the current parent node, the node is added directly
	// to the current parent node (or to the tree root if the parent path is empty).
	// Otherwise the node is added by searching the tree from the root.
	// The current parent node is updated after each added node.
	//********************************************************************************
	public AddNodeResult addNextNode(TreePath nodePath, boolean isDir) { 
		// Nodes get an empty FileData, unlike test2 which passes null.
		return addNextNode(nodePath,isDir,new FileData());
	}

	/**
	 * Meant for paths fed parent first, each directory before its contents, as in test2.
	 * Consecutive children of the same directory then skip the search from the root. For example,
	 * Dir01 sets the current parent, and Dir01/file01C and the following files go straight under
	 * it. Dir02 has a different parent path, so it is found or added by a full search and becomes
	 * the current parent.
	 */
	public AddNodeResult addNextNode(TreePath nodePath, boolean isDir, FileData fileDataX) {
		
		String prefixStr = "::addNextNode:: ";
	
		//*********************** Compare parent path of the current node ***************************
		//***********************     with the current parent node path    ***************************
		TreePath pathLoc = nodePath.getBasePath();
		TreePath currLoc = _currParentNode.getData().getNodePath();

		NodeData<FileData> nodeDataX = new NodeData<FileData>(nodePath,isDir,fileDataX);;
		// Compares the new node's parent path with the path of the current parent node.
		int cval = _treePathCompare.compare(pathLoc, currLoc);
		AddNodeResult result = null;

		// This branch adds without looking for an existing child. Passing a path already present
		// here gives a second node with that path.
		if (cval == 0) {
			// Note: the node data are sorted in a separate procedure.
			
			// Current location is the same as the current parent location
			_outLog.println(prefixStr + "same parent; add nodePath==" + nodePath.toString());	
						
			result = new AddNodeResult();
		 	
			TreeNode<NodeData<FileData>> trNode;
			// An empty parent path means a top-level node, so it goes to the tree rather than to
			// the placeholder, which is not part of the tree.
			if (pathLoc.size() == 0) {
				trNode = new TreeNode<NodeData<FileData>>(nodeDataX);
				result.resultNode = _tree.addNode(trNode);
			} else {
				trNode = new TreeNode<NodeData<FileData>>(nodeDataX);
				result.resultNode = _currParentNode.addNode(trNode);  
			}
			// Always true here because no lookup was done.
			result.created = true;

	        // After a file, the parent stays the same, so its sibling files also take this branch.
	        if (isDir) {
				// Current parent node is only updated if the added node here is a directory
				_currParentNode = trNode;
			}
		} else {
			// Search the nodes in the tree for one that is equal to the specified node
			_outLog.println(prefixStr + "different parent; add nodePath==" + nodePath.toString());
			// Current location is different from the current parent location.
			// Save the parent of the result node.
			result = addNode(nodeDataX);  
			// nodePath must be non-empty. Otherwise resultNode stays null and this call throws.
			TreeNode<NodeData<FileData>> parentNode = result.resultNode.getParent();
			if (isDir) {
				_currParentNode = result.resultNode; 
			} else if (parentNode == null) {
				// A top-level file has no parent, so the placeholder is restored. The next
				// top-level node then takes the fast branch.
				resetCurrentParentNode();
			} else {
				_currParentNode = parentNode;
			}
		}
		
		return result;

	}
	
	//****************************
	// Overloaded Method
	//
	// Add the specified node 
	// path to a previously added
	// node path to a tree associated
	// with the supplied
	// data tree.
	//****************************
	private static void addNode(Tree<NodeData<FileData>> 		 dataTree
							   ,TreeNode<NodeData<FileData>>	 parentNode
							   ,NodeData<FileData>               nodeData
							   ,AddNodeResult					 result
							   ,int level) {
		
		String prefixStr = "::addNode(dataTree,parentNode,nodeData,result,level):: ";

		TreePath nodePath = nodeData.getNodePath();
		
		// Also stops an empty path at once, leaving result unchanged.
		if (level >= nodePath.size()) 
		{
		   // All names of the path have been processed
		   return;
		}
		
		TreeNode<NodeData<FileData>> createdNode = null;
		
		//***************** Find the parent node of the current child *****************
		TreeNode<NodeData<FileData>> foundNode = null;
		
		// Walks one name per level. Existing nodes are reused and only missing ones are created.
		String nodeName = nodePath.get(level);
		if (parentNode == null) {
			foundNode = TreeManager.findChildNode(dataTree, nodeName);
		} else {
			foundNode = TreeManager.findChildNode(parentNode, nodeName);
		}
		
		// Holds the deepest node reached so far, so an existing full path ends with that node and
		// created false. In that case the caller's nodeData is dropped.
		result.resultNode = foundNode;

		//***************** Find the child node associated with the parent node *****************
		if (foundNode != null) 
		{
		  // Examine the subnodes of the current node found	
		  TreeManager.addNode(dataTree
						 	 , foundNode
						 	 , nodeData
						 	 , result
						 	 , level+1);
		}
		else
		{	
			//******************* Add new node *******************
			if (parentNode == null) {
				// Add the node to the data tree
				if (level == nodePath.size()-1) {
					// Only the last name receives the caller's nodeData. For a/b/c on an empty
					// tree, a and b become new directory nodes without data, and only c carries
					// nodeData.
					createdNode = dataTree.addNode(nodeData);
				} else {
					// Intermediate nodes are always directories with null data.
					createdNode = dataTree.addNode(new NodeData<FileData>(new TreePath(nodePath.getSubNodes(level+1)),true));
				}
			} else {
				// Add the node to the parent node
				if (level == nodePath.size()-1) {
					createdNode = parentNode.addNode(nodeData);
				} else {
					createdNode = parentNode.addNode(new NodeData<FileData>(new TreePath(nodePath.getSubNodes(level+1)),true));
				}
			}
			result.resultNode = createdNode;
			// Set true as soon as any level is created, even if the last name is the only new
			// node.
			result.created = true;

			//***************** add all remaining nodes of the nodePath *****************
			TreeManager.addNode(dataTree
				 			   ,createdNode
				 			   ,nodeData
				 			   ,result
							   ,level+1);
		}

	}

	public NodeData<FileData> deleteNode(TreePath nodePath) { 
				
		String prefixStr = "::deleteNode:: ";
				
		NodeData<FileData> resultData = null;
	
		// Not found gives null and leaves the tree unchanged.
		TreeNode<NodeData<FileData>> result = findNode(nodePath);
		if (result != null) {
			resultData = result.getData();
			
	       // Top-level nodes have no parent, so they are removed from the tree's own list by
	       // index.
	       if (result.getParent() == null) {
			  // Top-level node: remove it from the tree
				_tree.removeNode(result.getIndex());
			} else {
			  // The removed node's children go with it. _currParentNode is reset below if it lay
			  // in the removed subtree.
			  result.getParent().removeNode(result.getIndex());
			}
			for (TreeNode<NodeData<FileData>> n = _currParentNode; n != null; n = n.getParent()) {
				if (n == result) {
					resetCurrentParentNode();
					break;
				}
			}
		} 
		
		return resultData;
	}

	/**
	 * Replaces only the payload and keeps the path and directory flag. Returns the node data now
	 * holding fileDataX, or null if the path is not found.
	 */
	public NodeData<FileData> modifyNode(TreePath nodePath, FileData fileDataX) { 
		
		String prefixStr = "::deleteNode:: ";
		
		NodeData<FileData> resultData = null;
		
		TreeNode<NodeData<FileData>> result = findNode(nodePath);
		if (result != null) {
			resultData = result.getData();
			resultData.setData(fileDataX);
		} 
		
		return resultData;
	}

	//************************
	// deleteTree
	//************************
	public void deleteTree() {
		_tree.delete();
	}

	// Getters
	public Tree<NodeData<FileData>> getTree() {
		return _tree;
	}
	
	public TreePath getBasePath() {
		return _basePath;
	}
	
	//***********************************************
	// Sort the file tree.
	//***********************************************
	//     Example of tree data to be sorted:
	//       root node
	//          Dir01
	//             file01C
	//             file01A
	//             file01D
	//             file01B
	//          Dir02
	//             file02A
	//             file02C
	//             file02B
	//            Dir02A
	//               File02AB
	//               File02AA
	//               File02AC
	//
	//***********************************************
	public void sortTree() {
		// The nodes of the whole tree are to be sorted.
		TreeManager.sortTreeNodes(_tree.getNodes(),_tree.getComparator());
	}
	
	// A tree is composed of all
	// the nodes on the tree. 
	public static void sortTree(Tree<NodeData<FileData>> treeX, Comparator<TreeNode<NodeData<FileData>>> comparatorX) {
		
		// Each child list is sorted in place, top level first and then downward.
		TreeManager.sortTreeNodes(treeX.getNodes(),comparatorX);
			
	}

	// The tree node list
	// is sorted recursively.
	private static void sortTreeNodes(ArrayList<TreeNode<NodeData<FileData>>> nodeList, 
								      Comparator<TreeNode<NodeData<FileData>>> comparator) {
		// Check if the tree node list is not empty
		if (!(nodeList.size() > 0)) {
			// Leaves have empty child lists, which ends the recursion.
			return;
		}
				
		// If it is not empty, 
		// then sort the current set of nodes.
		Collections.sort(nodeList, comparator);
		
		// Sort the subnodes of each of the nodes of the current list
		for (TreeNode<NodeData<FileData>> elem:nodeList) {
			// Recursion depth equals the tree depth.
			sortTreeNodes(elem.getNodes(),comparator);
		}
			
	}

	//****************************
	// Print the tree nodes
	// (only nodes of the tree)
	// using the current tree's 
	// Logger.
	//****************************
	public void printTree() {
		// The printing helpers write to the shared class logger, not to a per-tree one.
		Tree.printTreeNode(this.getTree(),0,_outLog);
	}
	
	//****************************
	// Print the node
	// using the current tree's 
	// Logger.
	//****************************
	public void printNode(TreeNode<NodeData<FileData>> trNode) {
		Tree.printTreeNode(trNode,0,_outLog);
	}
	
	//*****************************
	// Print the tree data
	// using the current tree's 
	// Logger.
	//*****************************
	public void printTreeData() {
		Tree.printTreeData(this.getTree(),0,_outLog);
	}
	
	public static void test1() { 
		
		String prefixStr = "::test1::";
		
		_outLog.println(prefixStr + "----> Start Test TreeManager");

		TreePath basePath = new TreePath();
		// The empty first name stands for the leading root of "/home/user1" built below.
		basePath.addLast("");
		basePath.addLast("home");
		basePath.addLast("user1");
		_outLog.println(prefixStr + "basePath=" + basePath);

		TreePath testPath = new TreePath("/home/user1");
		_outLog.println(prefixStr + "testPath=" + testPath);

		_outLog.println(prefixStr + "basePath.size()=" + basePath.size());
		_outLog.println(prefixStr + "testPath.size()=" + testPath.size());
		TreeManager treeManagerX = new TreeManager(basePath);
		
		boolean isDir = true;
		boolean isNotDir = false;
		TreePath path0 =  new TreePath("Work/PengiProject/PengiGui");
		// A null FileData leaves this directory node with no data.
		AddNodeResult addResult = treeManagerX.addNode(path0,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		TreePath path01 =  new TreePath("Work/PengiProject/PengiGui/output.txt");
		
		ArrayList<String> outLines = new ArrayList<String>();
		outLines.add("hello line one");
		outLines.add("hello line two");
		outLines.add("hello line three");
		ArrayList<String> dirList = new ArrayList<String>();
		FileData fileDataX = new FileData(outLines,dirList);
		addResult = treeManagerX.addNode(path01,isNotDir,fileDataX);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		TreePath path02 =  new TreePath("Work/PengiProject/Dir100");
		addResult = treeManagerX.addNode(path02,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		TreePath path03 =  new TreePath("Work/PengiProject/Dir200");
		addResult = treeManagerX.addNode(path03,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		TreePath path04 =  new TreePath("Work/WorkDir100");
		addResult = treeManagerX.addNode(path04,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		TreePath path05 =  new TreePath("Work/WorkDir100");
		// Same path as path04, so nothing is created and the existing node is returned with
		// created false.
		addResult = treeManagerX.addNode(path05,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

		//======> Note: we print the tree data.
		treeManagerX.printTreeData();

		// Delete a node and print the tree data.
		TreePath path06 =  new TreePath("Work/PengiProject/Dir200");
		_outLog.println(prefixStr + "delete node path0==" + path06.toString());	
		
		NodeData<FileData> nodeData = treeManagerX.deleteNode(path06);
		if (nodeData == null) {
			_outLog.println(prefixStr + "nodeData==null");
		} else {
			_outLog.println(prefixStr + "nodeData==" + nodeData.toString());
		}
		treeManagerX.printTreeData();

		// Delete a node and print the tree data.
		TreePath path07 =  new TreePath("Work/PengiProject");
		_outLog.println(prefixStr + "delete node path0==" + path07.toString());	

		// Removes PengiProject together with the PengiGui and Dir100 nodes still below it.
		NodeData<FileData> nodeData1 = treeManagerX.deleteNode(path07);
		if (nodeData1 == null) {
			_outLog.println(prefixStr + "nodeData==null");
		} else {
			_outLog.println(prefixStr + "nodeData==" + nodeData1.toString());
		}
		treeManagerX.printTreeData();

	}
	
	// Test of building an unsorted tree with addNextNode,
	// then sorting it as a separate step.
	public static void test2() { 
		
		String prefixStr = "::test2::";
		
		_outLog.println(prefixStr + "----> Start Test TreeManager");

		TreePath basePath = new TreePath();
		basePath.addLast("");
		basePath.addLast("home");
		basePath.addLast("user1");
		basePath.addLast("TreeManager");
		_outLog.println(prefixStr + "basePath=" + basePath);

		// We will not sort the tree with default sort.
		boolean sortFlag = false;
		// Built unsorted so the nodes keep the order addNextNode adds them in until sortTree runs.
		TreeManager treeManagerX = new TreeManager(basePath,sortFlag,new NodeCompare<FileData>());
		
		boolean isDir = true;
		boolean isNotDir = false;
		
		ArrayList<Pair<TreePath,Boolean>> pathList = new ArrayList<Pair<TreePath,Boolean>>();

		// Dir01 
		// --> file01C
		// --> file01A
		// --> file01D
		// --> file01B
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir01"),new Boolean(isDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir01" + File.separator + "file01C"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir01" + File.separator + "file01A"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir01" + File.separator + "file01D"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir01" + File.separator + "file01B"),new Boolean(isNotDir)));

		// Dir02 
		// --> file02A
		// --> file02C
		// --> file02B
		// --> Dir02A
		//    --> File02AB
		//    --> File02AA
		//    --> File02AC
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02"),new Boolean(isDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "file02A"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "file02C"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "file02B"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "Dir02A"),new Boolean(isDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AB"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AA"),new Boolean(isNotDir)));
		pathList.add(new Pair<TreePath,Boolean>(new TreePath("Dir02" + File.separator + "Dir02A" + File.separator + "File02AC"),new Boolean(isNotDir)));
		
		AddNodeResult addResult = null;
		for (Pair<TreePath,Boolean> elem:pathList) {
			
			// Every node here holds null FileData.
			addResult = treeManagerX.addNextNode(elem.first,(boolean)elem.second,null);

		}
		
		treeManagerX.printTreeData();
								
		// Here we use the sort as a separate step to sort the nodes after being added.
		//***********************************************
		treeManagerX.sortTree();
		//***********************************************
		
		// Reset the tree sort to true
		boolean isSortedFlag = true;
		// Sorting is switched back on only after the explicit sort, so later additions meet an
		// ordered tree.
		treeManagerX.getTree().setIsSorted(isSortedFlag);
		
		TreePath path0 = new TreePath("Dir01a/WorkDir100");
		// Dir01a does not exist yet, so both names are created and created is true.
		addResult = treeManagerX.addNode(path0,isDir,null);
		_outLog.println(prefixStr + "addResult=");
		_outLog.println(addResult.toString());

	}

	public static void main(String[] args) {
		
		test2();
		
	}

}
