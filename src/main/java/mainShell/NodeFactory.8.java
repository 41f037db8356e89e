package mainShell;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.DataFunctor;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import miraTro.TreePathCompare2;
import pelmeLor.Logger;

import treeData.FolderData;
import treeData.TreeData;
import treeData.XMLData;

@SuppressWarnings("unused")
public class NodeFactory {
	
	private static Logger _outLog=null;
	private static Logger _errLog=null;
	
	public static void sortSwtTreeChildList(Tree<TreeData> dataTreeX, Comparator<TreeData> compareObj){
		final String prefixStr="::sortSwtTreeChildList(dataTreeX):: ";
		_outLog.println(prefixStr+"ENTER");
		TreeNode<TreeData> treeNodeX=dataTreeX.getRootNode();
		final org.eclipse.swt.widgets.Tree swtTree=treeNodeX.getData().getTree();
		try{
			_outLog.println(prefixStr+"treeNode.getCount()=="+treeNodeX.getCount());
			if(treeNodeX.getCount()==0){
				_outLog.println(prefixStr+"treeNode.getCount()==0; EXIT");
				return;
			}
			if(!(treeNodeX.getData() instanceof FolderData)){
				_errLog.println(prefixStr+"treeNode not instanceof FolderData; EXIT");
				return;
			}
			FolderData folderData=(FolderData)treeNodeX.getData();
			// The comparator is stored on the folder, so later rebuilds of deeper levels sort with
			// each folder's own setting.
			folderData.setComparator(compareObj);
			folderData.getExpanded();
			
			long startTimeMs0=System.currentTimeMillis();
			final ArrayList<TreeData> tempList=getChildList(treeNodeX);
			Collections.sort(tempList,compareObj);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" sort time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			//Disposes the swt items of the children; they are recreated in sorted order below.
			class GuiJob implements Runnable{
				public boolean successFlag=false;
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(false);
					for(TreeData elem:tempList){
						// Disposing an SWT item also disposes all items below it, so the whole
						// subtree is gone and rebuildSwtTreeNode must recreate every level.
						// Clearing the reference keeps the disposed item from being reused.
						elem.getTreeItem().dispose();
						elem.setTreeItem(null);
					}
					successFlag=true;
				}
			}
			GuiJob guiJob=new GuiJob();
			MainGui.display.syncExec(guiJob);
			if(!guiJob.successFlag){
				_errLog.println(prefixStr+"GuiJob failed; EXIT");
				return;
			}
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" dispose time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			rebuildSwtTreeNode(treeNodeX,tempList);
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" rebuild time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
		}finally{
			MainGui.display.syncExec(new Runnable(){
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(true);
				}
			});
			_outLog.println(prefixStr+"EXIT");
		}
	}//End sortSwtTreeChildList(Tree<TreeData> dataTreeX, Comparator<TreeData> compareObj)
	
	public static void sortSwtTreeChildList(final TreeNode<TreeData> treeNodeX, Comparator<TreeData> compareObj){
		final String prefixStr="::sortSwtTreeChildList:: ";
		_outLog.println(prefixStr+"ENTER");
		Tree<TreeData> dataTree=treeNodeX.getTree();
		TreeNode<TreeData> rootNode=dataTree.getRootNode();
		boolean checkItem=true;
		//The root node has no swt item of its own.
		if(treeNodeX==rootNode){
			_outLog.println(prefixStr+"treeNodeX == rootNode");
			checkItem=false;
		}
		final org.eclipse.swt.widgets.Tree swtTree=treeNodeX.getData().getTree();
		try{
			_outLog.println(prefixStr+"treeNode.getCount()=="+treeNodeX.getCount());
			if(treeNodeX.getCount()==0){
				_outLog.println(prefixStr+"treeNode.getCount()==0; EXIT");
				return;
			}
			if(!(treeNodeX.getData() instanceof FolderData)){
				_errLog.println(prefixStr+"treeNode not instanceof FolderData; EXIT");
				return;
			}
			final FolderData folderData=(FolderData)treeNodeX.getData();
			folderData.setComparator(compareObj);
			final boolean isExpanded=folderData.getExpanded();
			
			long startTimeMs0=System.currentTimeMillis();
			final ArrayList<TreeData> tempList=getChildList(treeNodeX);
			Collections.sort(tempList,compareObj);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" sort time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			class GuiJob implements Runnable{
				public boolean successFlag=false;
				public boolean checkItem;
				public GuiJob(boolean flag){
					this.checkItem=flag;
				}
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(false);
					if(this.checkItem){
						TreeItem tItem=folderData.getTreeItem();
						if(tItem==null){
							NodeFactory._errLog.println(prefixStr+" GuiJob::tItem==null");
							return;
						}
						if(tItem.isDisposed()){
							NodeFactory._errLog.println(prefixStr+" GuiJob::tItem.isDisposed()");
							return;
						}
						// Collapsing before the children are disposed means the item is never left
						// expanded over an empty child list.
						if(isExpanded){
							tItem.setExpanded(false);
						}
					}
					for(TreeData elem:tempList){
						elem.getTreeItem().dispose();
						elem.setTreeItem(null);
					}
					successFlag=true;
				}
				public void runOld() {
					TreeItem itemX=treeNodeX.getData().getTreeItem();
					if(itemX.isDisposed()) return;
					TreeItem[] itemList=itemX.getItems();
					int cnt=0;
					for(TreeData elem:tempList){
						elem.setTreeItem(null);
						itemList[cnt].dispose();
						cnt++;
					}
					successFlag=true;
				}
			}
			GuiJob guiJob=new GuiJob(checkItem);
			MainGui.display.syncExec(guiJob);
			if(!guiJob.successFlag){
				_errLog.println(prefixStr+"GuiJob failed; EXIT");
				return;
			}
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" dispose time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			startTimeMs0=System.currentTimeMillis();
			rebuildSwtTreeNode(treeNodeX,tempList);
			endTimeMs0=System.currentTimeMillis();
			_outLog.setCurrentLogLevel(-1);
			_outLog.println(prefixStr+" rebuild time to complete="+(endTimeMs0-startTimeMs0));
			_outLog.resetCurrentLogLevel();
			
			// A non-root node is always left expanded after the rebuild, whether or not it was
			// expanded before.
			if(checkItem){
				MainGui.display.syncExec(new Runnable(){
					@Override
					public void run() {
						TreeItem treeItemX=treeNodeX.getData().getTreeItem();
						if(treeItemX==null){
							NodeFactory._errLog.println(prefixStr+" GuiJob::treeItemX==null");
							return;
						}
						if(treeItemX.isDisposed()){
							NodeFactory._errLog.println(prefixStr+" GuiJob::treeItemX.isDisposed()==true");
							return;
						}
						treeItemX.setExpanded(true);
						treeNodeX.getData().setExpanded(true);
					}
				});
			}
		}finally{
			MainGui.display.syncExec(new Runnable(){
				@Override
				public void run() {
					if(swtTree.isDisposed()) return;
					swtTree.setEnabled(true);
				}
			});
			_outLog.println(prefixStr+"EXIT");
		}
	}//End sortSwtTreeChildList(TreeNode<TreeData> treeNodeX, Comparator<TreeData> compareObj)
	
	//Recreates the swt items of childList under parentNodeX, then recurses into each child.
	private static void rebuildSwtTreeNode(final TreeNode<TreeData> parentNodeX, final ArrayList<TreeData> childList){
		final String prefixStr="::rebuildSwtTreeNode:: ";
		if(childList.size()==0) return;
		
		class GuiJob implements Runnable{
			public boolean successFlag=false;
			@Override
			public void run() {
				if(parentNodeX.getTree().isDeleted()) return;
				TreeItem parentItem=parentNodeX.getData().getTreeItem();
				// A null parent item means the parent is the root, so its children become
				// top-level items. If the tree is deleted or the parent item is disposed, the job
				// fails and the recursion stops at this level.
				if(parentItem!=null && parentItem.isDisposed()) return;
				for(TreeData elem:childList){
					NodeFactory factory=new NodeFactory(parentNodeX.getTree(),elem);
					Color itemColor=null;
					// Values of zero or less mean no color. Any positive value is passed to SWT as
					// a system color constant.
					if(elem.getItemColor()>0){
						itemColor=MainGui.display.getSystemColor(elem.getItemColor());
					}
					if(elem instanceof XMLData){
						factory.createFileItem(parentNodeX.getData(),false);
					}else if(parentItem==null){
						factory.createDirItem(null,itemColor,false,false);
					}else{
						factory.createDirItem(parentNodeX.getData(),itemColor,false,false);
					}
					// Every child must come back from the factory with an item attached, otherwise
					// the next level would have no parent item to attach to.
					if(elem.getTreeItem()==null){
						String msg=prefixStr+"elem.getTreeItem() == null; elem="+elem.toStringDebug();
						throw new RuntimeException(msg);
					}
				}
				successFlag=true;
			}
		}
		GuiJob guiJob=new GuiJob();
		MainGui.display.syncExec(guiJob);
		if(!guiJob.successFlag) return;
		
		for(TreeData elem:childList){
			ArrayList<TreeData> tempList=getChildList(elem);
			if(tempList.size()>1){
				// A child with more than one child is assumed to be a FolderData, since only
				// folders carry a comparator.
				FolderData dataX=(FolderData)elem;
				Collections.sort(tempList,dataX.getComparator());
			}
			rebuildSwtTreeNode(elem.getTreeNode(),tempList);
		}
	}//End rebuildSwtTreeNode()
	
	private static void resetTreeItem(TreeData treeDataX){
		TreeItem itemX=treeDataX.getTreeItem();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		GregorianCalendar calendar=new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		long time_inmilliseconds=treeDataX.getTimeStamp();
		calendar.setTimeInMillis(time_inmilliseconds);
		String date=sdf.format(calendar.getTime());
		// Only a time that formats to exactly this text in this zone gets the placeholder. In
		// US/Central that is a stored value of 21600000 ms.
		if(date.equals("1970-01-01 00:00:00")){
			date="0000-00-00 00:00:00";
		}
		if(treeDataX instanceof XMLData){
			itemX.setText(new String[]{treeDataX.getPathInTreeNodes().getLast(),date});
		}else{
			itemX.setText(treeDataX.getPathInTreeNodes().getLast());
		}
		itemX.setImage(getImage(treeDataX));
	}//End resetTreeItem()
	
	//Finds the top level node whose full path heads testPath and returns the path of testPath inside the tree together with that node.
	public static Pair<TreePath,TreeData> findPathInTree(Tree<TreeData> dataTree, String testPath){
		ArrayList<TreeData> childList=getChildList(dataTree);
		TreePathCompare2 comp=new TreePathCompare2();
		TreePath fullTestPath=new TreePath(testPath,File.separator);
		TreePath pathInTree=null;
		TreeData levelZeroNode=null;
		for(TreeData elem:childList){
			TreePath elemFullPath=new TreePath(elem.getFullPath(),File.separator);
			// A test path shorter than the node's full path cannot lie under that node.
			if(fullTestPath.size()<elemFullPath.size()) continue;
			List<String> headPath=fullTestPath.getSubNodes(elemFullPath.size());
			if(comp.compare(headPath,elemFullPath)!=0) continue;
			List<String> tailNodes=fullTestPath.getSubNodes(elemFullPath.size(),fullTestPath.size());
			tailNodes.add(0,elem.getPathInTreeNodes().getLast());
			pathInTree=new TreePath(tailNodes);
			levelZeroNode=elem;
			break;
		}
		return new Pair<>(pathInTree,levelZeroNode);
	}//End findPathInTree()
	
	public static Logger getOutLog(){
		return _outLog;
	}
	
	public static Logger getErrLog(){
		return _errLog;
	}
	
	/**
	 * Copies the current expanded flag into the saved flag for every node in the subtree, visited
	 * in preorder.
	 */
	public static void saveExpandedState(TreeNode<TreeData> tNode){
		DataFunctor<TreeData> dataFunc=new DataFunctor<TreeData>(){
			@Override
			public void functor(TreeData obj) {
				obj.setSavedExpanded(obj.getExpanded());
			}
		};
		TreeNode.preOperate(tNode,dataFunc);
	}
	
	public static void setToSavedExpandedState(final ArrayList<TreeNode<TreeData>> nodeList){
		if(nodeList.size()==0) return;
		class Job1 implements Runnable{
			@Override
			public void run() {
				for(TreeNode<TreeData> elem:nodeList){
					TreeData trData=elem.getData();
					trData.setExpanded(trData.getSavedExpanded());
					if(!trData.getTreeItem().isDisposed()){
						trData.getTreeItem().setExpanded(trData.getExpanded());
					}
				}
			}
		}
		Job1 job1=new Job1();
		MainGui.display.syncExec(job1);
		for(TreeNode<TreeData> elem:nodeList){
			setToSavedExpandedState(elem.getNodes());
		}
	}
	
	public static void collapseTree(ArrayList<TreeData> childNodesList){
		// An empty list ends the recursion. Each level is collapsed before its children.
		if(childNodesList.size()<1) return;
		setExpanded(childNodesList,false);
		
		for(TreeData treeData:childNodesList){
			ArrayList<TreeData> temmpList=getChildList(treeData);
			collapseTree(temmpList);
		}
	}//End collapseTree(ArrayList<TreeData> childNodesList)
	
	public static void expandTree(ArrayList<TreeData> childNodesList){
		if(childNodesList.size()<1) return;
		setExpanded(childNodesList,true);
		
		for(TreeData treeData:childNodesList){
			ArrayList<TreeData> temmpList=getChildList(treeData);
			expandTree(temmpList);
		}
	}//End expandTree(ArrayList<TreeData> childNodesList)
	
	public static void expandOrCollapseQuickSearchTree(org.eclipse.swt.widgets.Tree quickSearchTree, boolean expanded){
		if(quickSearchTree==null) return;
		if(quickSearchTree.isDisposed()) return;
		TreeItem[] tempItems,searchItems;
		tempItems=quickSearchTree.getItems();
		if(tempItems.length==0)return;
		// The first top-level item is always expanded. Only its direct children take the flag.
		if(tempItems.length>0){
			searchItems=tempItems[0].getItems();
			tempItems[0].setExpanded(true);
		}else{
			searchItems=tempItems;
		}
		
		for(int j=0; j<searchItems.length;j++){
			searchItems[j].setExpanded(expanded);
		}
	}
	
	public static void resetTreeNodeColor(ArrayList<TreeData> childList, Color useColor){
		// Colors this level before the size check, so an empty list still costs one syncExec that
		// changes nothing.
		setTreeNodeColor(childList,useColor);
		if(childList.size()<1) return;
		for(TreeData elem:childList){
			resetTreeNodeColor(getChildList(elem),useColor);
		}
	}
	
	public static void setTreeNodeColor(final ArrayList<TreeData> treeDataList, final Color useColor){
		MainGui.display.syncExec(new Runnable(){
			@Override
			public void run() {
				for(TreeData elem:treeDataList){
					TreeItem tItem=elem.getTreeItem();
					if(tItem!=null && !tItem.isDisposed()){
						tItem.setForeground(useColor);
					}
				}
			}
		});
	}
	
	//Throws any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
	     throw (T) thrown;
	}
	
}//End NodeFactory
