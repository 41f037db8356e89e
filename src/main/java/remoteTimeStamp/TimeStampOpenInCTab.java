/*
 * Opens a timestamp tab in a CTabFolder for a selected tree node and fills its tree with one
 * parent folder node and child file nodes built from timestamp records. open stores its inputs in
 * fields, then runs createGuiScreen and buildTree together on the display thread through syncExec;
 * buildTree reads the _timeStampScreen that createGuiScreen has just set, so that order is
 * required. Each new screen replaces the tab of any earlier timestamp screen on the same node, and
 * a dispose listener clears the node's link when the tab closes. openOld follows the same pattern
 * but hands the raw records to the screen constructor and builds no tree.
 */
package remoteTimeStamp;

import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;
import mainShell.NodeLimitException;
import mainShell.TreeControl;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Pair;

import run.ParseEztString;
import run.TroubleWidget;

import treeData.FolderData;
import treeData.TreeData;

/**
 * Main renderer for the remote timeStamp Tab Item Screen.
 *
 */
public class TimeStampOpenInCTab {
	private static final String _classStr = "TimeStampOpenInCTab"; 

	/**
	 * These fields are filled by open before syncExec and read by buildTree on the display thread,
	 * so each call to open overwrites the state of the previous one.
	 */
	private Shell _pShell;
    private TimeStampBrowserScreen _timeStampScreen;
	private String _tempWorkDir;
	private TreeData _selectedData;
	private ArrayList<TreeData> _fileDataList;
	private ArrayList<String> _timeStampItems; 


	/**
	 * Returns true only when the screen was created and buildTree succeeded. Because syncExec
	 * blocks until run finishes, the job's flags can be read right afterwards; they stay false if
	 * the shell or folder was already disposed when the job ran.
	 */
	public boolean open(final Shell parent, final CTabFolder folder, 
			TreeData selectedData, ArrayList<TreeData> fileDataList,
			ArrayList<String> timeStampItems, String tempWorkDir) {
		String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(_classStr + "::open:: ENTER");
		boolean successFlag = false;	
		try {
			_pShell = parent;
			_selectedData = selectedData;
			_fileDataList = fileDataList;
			_timeStampItems = timeStampItems;
			_tempWorkDir = tempWorkDir;
			
			//The display runs on a different thread, so a runnable must be used.
			class OpenJob implements Runnable {
				/**
				 * success records that the screen exists; built carries buildTree's result, which
				 * becomes the return value.
				 */
				public boolean success = false;
				public boolean built = false;

				@Override
				public void run() {
					if (parent.isDisposed() || folder.isDisposed())
						return;
					createGuiScreen(parent, folder, selectedData);
					success = true;
					built = buildTree();
				}
			}
			OpenJob openJob = new OpenJob();
			MainGui.display.syncExec(openJob);
			if (! openJob.success)
				return false;
			// buildTree ran inside the runnable, on the display thread, once the screen existed.
			successFlag = openJob.built;
		}
		finally {
			Guilog.out_println(_classStr + "::open:: EXIT");
		}
		return successFlag;
	}//open


	//This function runs on the SWT thread.
	private void createGuiScreen(final Shell parent, final CTabFolder folder, TreeData selectedData) {
		String prefixStr = _classStr + "::createGuiScreen:: ";
		Guilog.out_println(_classStr + "::createGuiScreen:: ENTER");
		Guilog.out_println(_classStr + "::createGuiScreen:: create browse timeStamp browser=" 
				+selectedData.getTimeStampBrowserScreen());		
		
		// Disposing the old tab fires the listener that was added when that tab was created, which
		// nulls the node's link. This must happen before the new screen is stored below, or the
		// listener would clear the new link.
		if (selectedData.getTimeStampBrowserScreen() != null) {
			CTabItem ctabItem = selectedData.getTimeStampBrowserScreen().getTabItem();
			ctabItem.dispose();
			Guilog.out_println(_classStr + "::createGuiScreen:: TimeStamp CTabItem disposed.");	
		}//if browser instance exists

		//Allways create new instance of browser for each tab open
		Guilog.out_println(_classStr + "::createGuiScreen:: create browse timeStamp ");			
		_timeStampScreen = new TimeStampBrowserScreen(folder, selectedData, parent, _tempWorkDir);
		_timeStampScreen.setScrolledCompositeOrigin(0, 0);
		_timeStampScreen.drawScreen();

		selectedData.setTimeStampBrowserScreen(_timeStampScreen);
		selectedData.setTabStatus(true);
		_timeStampScreen.setData(selectedData);
		_timeStampScreen.setScreenOpen(true);// CTabItem text MUST be set after CTabItem created
		final CTabItem ctabItem = _timeStampScreen.getTabItem();
		// Prefixes whatever text the screen gave the tab, e.g. "a.txt" becomes "TimeStamp: a.txt".
		ctabItem.setText("TimeStamp: " + ctabItem.getText());
		ctabItem.addDisposeListener(new DisposeListener() {
				//When the tab is closed, remove _timeStampScreen record from selectedData 
				@Override
				public void widgetDisposed(DisposeEvent ev) {
					selectedData.setTimeStampBrowserScreen(null);
				}
			});

		Guilog.out_println(_classStr + "::createGuiScreen:: browse timeStamp, tabOpen=" 
				+selectedData.isTabOpen() +" "+ selectedData.getFullPath());
		Guilog.out_println(_classStr + "::createGuiScreen:: EXIT");
	}//createGuiScreen

	
	private boolean buildTree() {
		String prefixStr = _classStr + "::buildTree:: ";
		Guilog.out_println(_classStr + "::buildTree:: ENTER");
		// Assumes the data tree's TreeControl uses a TCompareFactory; any other factory makes this
		// cast throw.
		TreeControl treeCtrl = (TreeControl) _timeStampScreen.getDataTree().getData();
		TCompareFactory creator = (TCompareFactory) treeCtrl.getFactory();
		try {
    		FolderData parentData = null;
    		//Set parent file node to timestamp tree 
    		ArrayList<TreeData> treeDataList  = new ArrayList<TreeData> (_timeStampItems.size());
    		// The link and object lists are parallel: the selected node paired with a null object.
    		// The factory appends the nodes it creates to treeDataList, and index 0 becomes the
    		// parent for the file nodes.
    		ArrayList<TreeData> linkDataList  = new ArrayList<TreeData> (_timeStampItems.size());
    		ArrayList<Object> objList = new ArrayList<Object>(_timeStampItems.size());
    		linkDataList.add(_selectedData);//dir path name for getting remote time stamps
    		objList.add(null);
    		creator.addDirLinksToTree_generic(_timeStampScreen.getTree(), _timeStampScreen.getDataTree(), 
    				null, linkDataList, objList, treeDataList);
    		// An empty result means no parent node was made, so the user is told and no children
    		// are attempted.
    		if (treeDataList.isEmpty()) {
    			String msg = "Failed to create parent node of the time stamp tree.  See error log.";
    			TroubleWidget.open(_pShell, msg);
    			return false;
    		}
    		parentData = (FolderData)treeDataList.get(0);
    		
    		//Set child file nodes to timestamp tree
    		ArrayList<String> filePathList = new ArrayList<String> (_timeStampItems.size());
    		ArrayList<TreeData> treeDataList1 = new ArrayList<TreeData> (_timeStampItems.size());
    		ArrayList<Object> objList1 = new ArrayList<Object>(_timeStampItems.size());
    		// Each record is split on spaces: word 0 is the quoted path, and words 2 and 4 are the
    		// local and remote dates. A record with fewer than five words makes get throw.
    		for(String elem : _timeStampItems) {
    			//Parse incoming file info
    			ArrayList<String> arraym=ParseEztString.parseWords(elem,' ');
    			String fullPath = arraym.get(0);
    			String localDate = arraym.get(2);//local directory modification date and time
    			String remoteDate = arraym.get(4);//remote, on i5, modification date and time
    			// One local/remote date pair per record is passed to the factory along with
    			// _fileDataList.
    			objList1.add(new Pair(localDate, remoteDate));
    			//Strip leading and trailing quotes from filename
    			fullPath = fullPath.substring(1,fullPath.length()-1);
    			filePathList.add(fullPath);
    		}
    		creator.addFileLinksToTree_generic(_timeStampScreen.getTree(), _timeStampScreen.getDataTree(), 
    				parentData, _fileDataList, objList1, treeDataList1);
    		if (treeDataList1.isEmpty()) {
    			String msg = "Failed to create child nodes of the time stamp tree.  See error log.";
    			TroubleWidget.open(_pShell, msg);
    			return false;
    		}

    		// Only the parent folder node is expanded, which shows the file nodes directly beneath
    		// it.
    		ArrayList<TreeData> childList  = new ArrayList<TreeData> (1);
    		childList.add(parentData);
    		NodeFactory.expandTree(childList);
    		
		} catch (NodeLimitException ex) {
			String msg = "Failed to create root node of the time stamp tree: " +ex.getMessage();
			TroubleWidget.open(_pShell, msg);
			Guilog.out_println(_classStr + "::buildTree:: " +msg);
			return false;
		}
		finally {
			Guilog.out_println(_classStr + "::buildTree:: EXIT");
		}
		return true;		
	}//buildTree
	
	
	/**
	 * Older entry point: creates the screen from the raw records without building a tree, and
	 * returns true once the screen code has run on the display thread.
	 */
	public boolean openOld(final Shell parent, final CTabFolder folder, 
			TreeData selectedData, ArrayList<String> timeStampItems,
			String tempWorkDir) {

		class OpenJob implements Runnable {
			public boolean success = false;

			@Override
			public void run() {
				if (parent.isDisposed() || folder.isDisposed())
					return;
				open_gui_old(parent, folder, selectedData, timeStampItems);
				success = true;
			}
		}
		OpenJob openJob = new OpenJob();
		MainGui.display.syncExec(openJob);
		return openJob.success;
	}


	private void open_gui_old(final Shell parent, final CTabFolder folder, 
			TreeData selectedData, ArrayList<String> timeStampItems) {
			
		Guilog.out_println(_classStr + ": create browse timeStamp browser=" 
				+selectedData.getTimeStampBrowserScreen());		
		
		if (selectedData.getTimeStampBrowserScreen() != null) {
			CTabItem ctabItem = selectedData.getTimeStampBrowserScreen().getTabItem();
			ctabItem.dispose();
			Guilog.out_println(_classStr + ": TimeStamp CTabItem disposed.");	
		}//if browser instance exists

		
		//Allways create new instance of browser for each tab open
		if (selectedData.getTimeStampBrowserScreen() == null) {
			Guilog.out_println(_classStr + ": create browse timeStamp ");			
			_timeStampScreen = new TimeStampBrowserScreen(folder, selectedData, 
					parent, timeStampItems);
			_timeStampScreen
					.setScrolledCompositeOrigin(0, 0);
			_timeStampScreen.drawScreen();

			selectedData.setTimeStampBrowserScreen(_timeStampScreen);
			selectedData.setTabStatus(true);
			_timeStampScreen.setData(selectedData);
			Guilog.out_println(_classStr + ": is browse data");
			_timeStampScreen.setScreenOpen(true);
			// CTabItem text MUST be set after CTabItem created
			final CTabItem ctabItem = _timeStampScreen.getTabItem();
			ctabItem.setText("TimeStamp: " + ctabItem.getText());
			ctabItem.addDisposeListener(new DisposeListener() {
				//When the tab is closed, removed _timeStampScreen record from selectedData 
					@Override public void widgetDisposed(DisposeEvent ev) {
						selectedData.setTimeStampBrowserScreen(null);
					}
				}
			);

			Guilog.out_println(_classStr + ": browse timeStamp, tabOpen="
					+selectedData.isTabOpen() +" "+ selectedData.getFullPath());
		}
	}
	
	
	/**
	 * Package-private accessor; it returns null until an open call has created a screen.
	 */
	TimeStampBrowserScreen getBrowserScreen() {
		return _timeStampScreen;
	}
}//TimeStampOpenInCTab
