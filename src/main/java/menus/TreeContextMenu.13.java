package menus;

import java.io.File;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.Guilog;
import run.Install;
import run.TroubleWidget;
import treeData.TreeData;
import treeData.XMLData;

/**
 * Context-menu actions for tree nodes. Each action reads node state under the NodeFactory lock and
 * stops without effect if a node is deleted.
 */
@SuppressWarnings("unused")
public class TreeContextMenu extends ContextMenuIface{

	private MenuItem cutFile;
	private MenuItem copyFile;
	private MenuItem copyFullPath;
	private MenuItem copyRemotePath;
	private MenuItem copyFileList;
	
	static Display display;

	
	public void showSearchTreeItems(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, boolean option) {
		final String prefixStr="TreeContextMenu::showSearchTreeItems:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"selectedList.size()="+selectedList.size());
		// Acts only when exactly one node is selected; an empty or multiple selection does
		// nothing.
		if(selectedList.size()!=1)return;
		TreeData selectedData=selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<>(selectedList.size());
		TreeItem sourceItem = this.getSourceItem();
		this.getSourceTree();
		// Deleted nodes are filtered out under the NodeFactory lock, so the job only sees nodes
		// that were live at that moment.
		synchronized(NodeFactory.getLockObj()){
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			for (TreeData elem : selectedList) {
				if(elem.isDeleted())continue;
				filteredList.add(elem);
			}

			class ShowItemsJob implements Runnable{
				private int dir_count = 0;

				@Override
				public void run(){

					TreeItem[] subItems;
					if(filteredList.size()>0){
						for (TreeData elem : filteredList) {
							subItems = sourceItem.getItems();
							for(int j=0;j<subItems.length;j++){
								if(subItems[j].isDisposed())continue;
								// The directory test uses the selected element's path, not the
								// child's, so either every live child is expanded or collapsed to
								// match the option, or none is.
								if(new File(elem.getFullPath()).isDirectory()){
							 		 subItems[j].setExpanded(option);
							 		 dir_count++;
							 		}
							 	 }
							 	 // The selected item itself is always left expanded, whatever the
							 	 // option.
							 	 sourceItem.setExpanded(true);
							 	dir_count=0;
						}

						
					}
					return;
				}
			}
			ShowItemsJob  showItemsJob=new ShowItemsJob ();
			// The job runs on the display thread while this thread still holds the NodeFactory
			// lock, so nothing on the display thread may wait for that lock here.
			pShell.getDisplay().syncExec(showItemsJob);
		}
		Guilog.out_println("TreeContextMenu::showSearchTreeItems:: EXIT");
	}
	
	
	public static void showMainTreeItems(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu, boolean option) {
		final String prefixStr="TreeContextMenu::showMainTreeItems:: ";
		Guilog.out_println(prefixStr+"ENTER");
		Guilog.out_println(prefixStr+"selectedList.size()="+selectedList.size());
		if(selectedList.size()!=1)return;
		TreeData selectedData=selectedList.get(0);
		ArrayList<TreeData> filteredList = new ArrayList<>(selectedList.size());
		synchronized(NodeFactory.getLockObj()){
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			for (TreeData elem : selectedList) {
				if(elem.isDeleted())continue;
				filteredList.add(elem);
			}

			class ShowItemsJob implements Runnable{
				private int dir_count = 0;

				@Override
				public void run(){

					ArrayList<TreeData> myData;
					if(filteredList.size()>0){
						Guilog.out_println(prefixStr+"elem selected "+filteredList.get(0).getPathInTree());
						for (TreeData elem : filteredList) {
							myData=NodeFactory.getChildList(elem);
							for(TreeData my_elem : myData){
								// XMLData children are never expanded or collapsed; only the other
								// child nodes follow the option.
								if(!(my_elem instanceof XMLData)) {
									NodeFactory.setExpanded(my_elem, option);
						 		 dir_count++;
						 		}
						 	 }
						 	NodeFactory.setExpanded(elem,true);
						 	dir_count=0;
						}

						
					}
					return;
				}
			}
			ShowItemsJob  showItemsJob=new ShowItemsJob ();
			// This job runs on the calling thread rather than through the display, and only while
			// the NodeFactory lock is held.
			showItemsJob.run();
		}
		Guilog.out_println(prefixStr+"EXIT");
	}

	
	public static void cutFile(Shell parentShell, ArrayList<TreeData> i_selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::cutFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCut="<PengiGui:cut wild Card>";
		int j;

		
		String fullPath=null;
		boolean isOpenForEdit = false;
		String pathInTree = null;

		final String[] cutObject = new String[i_selectedData.size()];
		for(j=0;j<i_selectedData.size();j++){
			TreeData selectedData=i_selectedData.get(j);
			// Node state is read under the lock, but the dialog below opens after the lock is
			// released, so no lock is held while a window is shown.
			synchronized(NodeFactory.getLockObj()){
				// A single deleted node aborts the whole cut, so nothing reaches the clipboard and
				// the cut flag is not touched.
				if(selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return;
				}
				if(parentShell==null)parentShell=selectedData.getMainShell();
				fullPath=selectedData.getFullPath();
				Guilog.out_println(prefixStr+"elem=="+fullPath);
				if(selectedData instanceof XMLData){
					isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}
			final Shell pShell=parentShell;
			
			if(selectedData instanceof XMLData){
					Guilog.out_println(prefixStr+"selectedData instanceof XMLData");
				// An XMLData node that is open for edit also aborts the whole operation. The user
				// is warned and ForceActiveJob is run for that node.
				if(isOpenForEdit){
					TroubleWidget.open(pShell,"TreeContextMenu: program is opened for edit, close it first.");
					MainGui.display.syncExec(new ForceActiveJob((XMLData)selectedData));
					return;
				}		
			}
			// Every slot is filled when the loop completes, because each failing node returns
			// early.
			cutObject[j]=fullPath;
			
		}
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      // FileTransfer receives the selected paths as a String array, in selection
				      // order.
				      clipboard.setContents(new Object[]{cutObject}, new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard !=null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		// The clipboard stays null only when the job never ran, and in that case the cut flag is
		// left unchanged.
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return;
		}
		// Marks the clipboard contents as a cut. The copy actions set this flag to false.
		contextMenu.setCutClipboard(true);
		
		Guilog.out_println(prefixStr+"EXIT");

	}

		
	
	/**
	 * Returns true only when the file list was placed on the clipboard. Any deleted node, an
	 * edited XMLData node, or a job that never ran gives false.
	 */
	public static boolean copyFile(Shell parentShell, ArrayList<TreeData> i_selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCopy="<PengiGui:copy wild Card>";
		String fullPath=null;
		int j;
		boolean isOpenForEdit = false;
		String pathInTree = null;
		final String[] copyobj = new String[i_selectedData.size()];
		for(j=0;j<i_selectedData.size();j++){
			TreeData selectedData=i_selectedData.get(j);
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return false;
				}
				if(parentShell==null)parentShell=selectedData.getMainShell();
				fullPath=selectedData.getFullPath();
				
				if(selectedData instanceof XMLData){
					isOpenForEdit = ((XMLData)selectedData).getIsOpenForEdit();
				}
				pathInTree = selectedData.getPathInTree();
			}
			final Shell pShell=parentShell;
			if(selectedData instanceof XMLData){
				Guilog.out_println(prefixStr+"selectedData instanceof XMLData");
				if(isOpenForEdit){
					TroubleWidget.open(pShell,"TreeContextMenu: program is opened for edit, close it first.");
					pShell.getDisplay().syncExec(new ForceActiveJob((XMLData)selectedData));
					return false;
				}
			}
			copyobj[j]=fullPath;
			
		}
		
		Guilog.out_println(prefixStr+"in tree default listener: clicked on copyfile="+fullPath);
		Guilog.out_println(" ");
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[]{copyobj}, 
				    		  new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard != null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return false;
		}
		contextMenu.setCutClipboard(false);
		Guilog.out_println(prefixStr+"EXIT");
		return true;

	}

	
	/**
	 * The paths are placed on the clipboard exactly as given. There are no deleted or
	 * open-for-edit checks, because these are not tree nodes.
	 */
	public static void copyExternalFile(Shell parentShell, ArrayList<String> copyFilesPath, ContextMenuIface contextMenu) {
	
		final String prefixStr="TreeContextMenu::copyExternalFile:: ";
		Guilog.out_println(prefixStr+"ENTER");
		final String wildCardCopy="<PengiGui:copy wild Card>";
		String fullPath=null;
		int j;
			
		final String[] copyobj = new String[copyFilesPath.size()];
		for(j=0;j<copyFilesPath.size();j++){
			fullPath=copyFilesPath.get(j);
			copyobj[j]=fullPath;
			
		}
		
		class ClipboardJob implements Runnable{
			public Clipboard clipboard=null;
			@Override
			public void run() {
			    try {
				      clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[]{copyobj}, 
				    		  new Transfer[]{FileTransfer.getInstance()});
				    }
				    finally {
				      if (clipboard != null) clipboard.dispose(); 
				    }				
			}
		}
		ClipboardJob clipboardJob=new ClipboardJob();
		MainGui.display.syncExec(clipboardJob);
		if(clipboardJob.clipboard==null){
			Guilog.out_println(prefixStr+"ClipboardJob failed due to display disposed");
			return;
		}
		contextMenu.setCutClipboard(false);
		
		Guilog.out_println(prefixStr+"EXIT");

	}

	
	public static void copyFileName(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFileName:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getName();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						// Each copy creates its own clipboard and disposes it in finally, even
						// when setting the contents throws.
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			// Uses the static display field rather than MainGui.display, so that field must be
			// assigned before any of the single-node copy actions runs.
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyPathInTree(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyPathInTree:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getPathInTree();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyFullPath(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFullPath:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getFullPath();
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	public static void copyRemotePath(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFullPath:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable{
				@Override
				public void run() {
					String textData = selectedData.getRemoteLibrary();
					// members of a remote library are written as 'LIBRARY(MEMBER)'
					if(selectedData instanceof XMLData){
						// Drops the first and last character of the remote library and appends the
						// member name in parentheses, quoted. For example, a library of 'A.B' and
						// a name of M give 'A.B(M)'. The library string needs at least two
						// characters.
						textData = textData.substring(1, textData.length()-1);
						textData = "'"+textData+"("+selectedData.getName()+")"+"'";
					}
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;	
					try {
						clipboard = new Clipboard(MainGui.display);
					    clipboard.clearContents();
				        clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
					} finally {
				           if(clipboard != null) clipboard.dispose();
				    }
				}
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	
	
	public static void copyFileList(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		final String prefixStr="TreeContextMenu::copyFileList:: ";
		Guilog.out_println(prefixStr+"ENTER");
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()){
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}
			if(parentShell==null)parentShell=selectedData.getMainShell();
			final Shell pShell=parentShell;
			class CopyJob implements Runnable {
				@Override
				public void run() {
					// Only directory nodes can be listed. An XMLData node shows a warning and
					// leaves the clipboard unchanged.
					TreeItem treeItemX = selectedData.getTreeItem();
					if(selectedData instanceof XMLData)
					{
						TroubleWidget.open(pShell, "A file was selected intead of a directory. No list can be selected");
						return;
					}
					// The file list comes from the tree widget's current child items, so it covers
					// only children already present in the tree.
					int item_count = treeItemX.getItemCount();
					TreeItem treeItem;
					TreeData itemData;
					String textData = "";
					for(int i=0; i < item_count; i++) {
						treeItem = treeItemX.getItem(i);
						itemData = (TreeData) treeItem.getData();
						// Each entry is preceded by a line separator, so a non-empty list begins
						// with a blank line.
						textData = textData + System.lineSeparator()+Install.inputfileName(itemData.getFullPath()); 
					}
					
					// An empty string here means the tree item had no children.
					if(textData.equals(""))
						textData="There are no files in this directory";
					else
						Guilog.out_println(prefixStr+"textData="+textData);
					
					// The sub-directory section is read from disk with listFiles, independently of
					// the tree items above.
					File[] dirs = (new File(selectedData.getFullPath())).listFiles();
						item_count =  dirs.length;
					
					if(item_count == 0)
						textData = textData +  System.lineSeparator()+"There are no sub-directories";
					else {
						textData = textData +  System.lineSeparator();
						textData = textData + System.lineSeparator() +"List of sub-directories";
						textData = textData + System.lineSeparator() +"_______________________";
					}
					for(int i=0; i < item_count; i++) {
						textData= textData + System.lineSeparator() + dirs[i].toString();
					}
					
				    TextTransfer textTransfer = TextTransfer .getInstance();
				    Clipboard clipboard = null;
				  try {
					  clipboard = new Clipboard(MainGui.display);
				      clipboard.clearContents();
				      clipboard.setContents(new Object[] { 
				             textData }, new Transfer[] { textTransfer });
				    	}
				  finally {
				          if(clipboard != null) clipboard.dispose();
				    	}
			    }
			}
			display.syncExec(new CopyJob());
		}
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}
	

}
