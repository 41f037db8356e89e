/*
 * Lets the user download members of a remote z/OS PDS, over FTP, into a "~tempPDS" folder under a
 * tree node, so they can be compared with the matching files in a local directory.
 * downloadRemotePDS fetches the member list into a temp file and keeps only members whose name
 * matches a local file, ignoring case and extension. It rewrites the kept entries as local target
 * paths, lets the user pick from them through getMultiSelection, and creates stubs and the tree
 * node through addDummyItems. It then hands the selection to ReceiveScreen for the transfer. The
 * fields pdsName, tempNodePath, _swtTree and _dataTree are filled by downloadRemotePDS and read by
 * addDummyItems, so addDummyItems depends on an earlier downloadRemotePDS call.
 */
package fileManagers;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.OpenDialog;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mainShell.NodeFactory;
import mainShell.NodeLimitException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.TreeNode;
import miraTro.TreePath;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.ProgressLoopFlag;
import run.ProgressStop;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import screens.ReceiveScreen;

import treeData.TreeData;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class RemoteFileCompareManager {	
	private static final String _classStr = "RemoteFileCompareManager";

	/**
	 * Set to the last path component of the remote PDS name, or of the local path when no remote
	 * name is given; the FTP job may replace it with a single-quoted form.
	 */
	private String pdsName;
	private String fullPath="";
	private HistoryFileManager historyManager;	
	/**
	 * Holds the path of the selection list file after a successful getMultiSelection; it is reset
	 * to null at construction and each time the selection dialog opens.
	 */
	private String  PDS_members_List=null;
	
	private Shell shell;

	private Tree tree;
	private TreeItem treeItem;
	private RemoteFileDialog newDialog;	
	/**
	 * Selected node path plus separator plus "~tempPDS"; addDummyItems uses its last element to
	 * find or add the tree node for the downloaded members.
	 */
	private String tempNodePath=null;

	/**
	 * Both trees are captured under the NodeFactory lock in downloadRemotePDS and later used for
	 * node insertion, selection and refreshes.
	 */
	private org.eclipse.swt.widgets.Tree _swtTree;
	private miraTro.Tree<TreeData> _dataTree;
		
	public RemoteFileCompareManager(Shell i_parent) {		

		shell=i_parent;
		setPDS_members_List(null);
		historyManager = new HistoryFileManager();
	}
	
	/**
	 * Returns false when the node has been deleted, when the FTP listing fails or is cancelled, or
	 * when the user cancels or picks nothing. It returns true when the user reuses an existing
	 * temp folder, when no remote member matches a local file, and after a completed receive.
	 */
	public boolean downloadRemotePDS(TreeData selectedData
			                ,RemoteFileDialog i_newDialog
			                ,String i_fullPath
			                ,String i_remotePDS) {		

		String prefixStr="RemoteFileCompareManager::downloadRemotePDS fullPath="+i_fullPath;
		Guilog.out_println(prefixStr+"ENTER");
		
		// Checking the deleted flag and reading both trees under the shared lock keeps them
		// consistent with other NodeFactory users.
		synchronized (NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println(prefixStr
						          +"selectedData.isDeleted() == true; EXIT");
				return false;
			}
			_swtTree=selectedData.getTree();
			_dataTree=selectedData.getDataTree();
		}
		
		if (i_remotePDS==null) {
			pdsName=Install.inputfileName(i_fullPath);
		} else {
			pdsName=Install.inputfileName(i_remotePDS);
		}
		fullPath=i_fullPath;
		newDialog=i_newDialog;
		
		tempNodePath=selectedData.getFullPath()+File.separator+"~tempPDS";

		File tempWorkDir=Install.tempDir; 
		boolean refresh_FileList=true;

		if (!tempWorkDir.exists()) tempWorkDir.mkdir();
		File tempNodeFile=new File(tempNodePath);

		// An existing, non-empty temp folder is offered for reuse, and the dialog shows its entry
		// count and last-modified time.
		if (tempNodeFile.exists() && tempNodeFile.length()!=0) {
			long time_inmilliseconds=tempNodeFile.lastModified();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"
					                                   ,Locale.US);
			// The formatter is given the calendar's US/Central zone, so the displayed time matches
			// the calendar rather than the JVM default zone.
			GregorianCalendar calendar=new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
			calendar.setTimeInMillis(time_inmilliseconds);			
			sdf.setTimeZone(calendar.getTimeZone());
			
			String [] nfiles = tempNodeFile.list();
			DecimalFormat myFormatter = new DecimalFormat("###,###,###,###,###");
			String e_size = myFormatter.format(nfiles.length);		

			String title="Compare File Confirmation";
			String msg="Caution, "+tempNodePath+" exists."
					   +System.lineSeparator()
					   +System.lineSeparator()
					   +"Number of files_:  "+e_size
					   +System.lineSeparator()
					   +"Time last Update: "+sdf.format(calendar.getTime())
					   +System.lineSeparator()
					   +System.lineSeparator()
			           +"Would you like to use it for this Compare?";

			AcceptDialog acceptDialog=
					new AcceptDialog(shell 
							        ,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
							        ,title
							        ,msg);

			acceptDialog.open();			
			// A Yes answer returns true at once and reuses the folder with no transfer; any other
			// answer deletes the folder recursively so it is rebuilt below.
			boolean hitCancel=acceptDialog.hitYes();
					
			if (hitCancel) {
				return true;
			}
			FileService.recursiveDeleteDirs(new File(tempNodePath));	
		} 

		Install.createPath(new File(tempNodePath+File.separator+"dummy"));
		
		// This one temp file is reused for the raw FTP listing, then for the filtered target
		// paths, then for the user's selection.
		String pdsDirList=Install.tempDir.toString()
				         +File.separator
				         +"temp.zos.filelist.temp~";
		File temp_pdsMemberList=new File(pdsDirList);
			
		boolean success_flag=true;
		// Final copies let the anonymous FtpRunnable read these values.
		final String sync_pdsName=pdsName;
		final String sync_pdsDirList=pdsDirList;
		FtpRunnable ftpCommJob=new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) 
			    	    throws FtpException, IOException {			
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				String library=sync_pdsName;

				// A name longer than one character is stored in pdsName with single quotes added
				// unless it already starts with one, so ABC.LIB becomes 'ABC.LIB'. The listing
				// call still receives the unquoted library value.
				if (library.length() > 1) {
					if (library.charAt(0) == '\'') {
						pdsName = library;					
					} else { 
						pdsName = "'" + library + "'";					
					}
				}									

				boolean successFlag = clientFTP.ftp_zos_getPDSmebersList(library
						                                        		   ,sync_pdsDirList
						                                        		   ,trDialog);
				
				// The listing result is reported back to FtpTransferSimple through setFailed.
				setFailed(!successFlag);
			}
		};

		boolean enableStop=true;
		String title = Install.getDlgTitle("Retreieve File List");
		FtpTransferSimple ftpSimple=new FtpTransferSimple(shell
				                                        ,SWT.DIALOG_TRIM
				                                        ,title
				                                        ,true
				                                        ,ftpCommJob);
		ftpSimple.setInitStatusMsg("Retrieving PDS member list.");
		ftpSimple.setUpdateInterval(1024);
		
		try {
			// Cancellation or an FtpException ends the method with false, before the list file is
			// read.
			success_flag=ftpSimple.run();
		} catch (CancelException | FtpException e1) {
			return false;
		}
		if (!success_flag) {
			return false;
		}
		
		//-------------------------------------------------
		// Analyze file for copy/out-of-date
		//-------------------------------------------------		
		boolean allInSync=true;
		
		// Each line's first space-separated word is taken as the member name in both loops below.
		String[] remoteList=historyManager.loadFileStringArray(shell
				                                             , temp_pdsMemberList.toString()
				                                             , true
				                                             , false);
		
		String[] lcl_files=new File(i_fullPath).list();		
		String[] fileType=new String[remoteList.length];
		int idx=-1;
		// Each remote line is matched against the local file names with the extension dropped,
		// ignoring case. For example, remote line "PAYROLL ..." matches local "payroll.cbl", and
		// fileType gets ".cbl". Lines with no match become null, and the indices stay aligned with
		// fileType.
		for (String elem1: remoteList) {
			ArrayList<String> words=ParseEztString.parseWords(elem1,' ');
			idx++;
			fileType[idx]="";
			boolean member_found=false;;
			for (String elem2: lcl_files) {
				String localName=Install.inputfileName(elem2);
				String localType=Install.getExtension(localName);
				localName=Install.inputPathDropExt(localName);
				if (words.get(0).equalsIgnoreCase(localName)) {
					member_found=true;;
					fileType[idx]=localType.length() > 0 ? "."+localType : "";
					break;
				}
			}
			if (!member_found) {
				remoteList[idx]=null; 
			}			
		}

		// dummyList keeps each matched raw remote line at its original index. remoteList is
		// overwritten at that index with the target path, for example tempNodePath/PAYROLL.cbl,
		// converted by setToPercentHome. Unmatched indices remain null in both arrays.
		String[] dummyList=new String[remoteList.length];
		tempNodePath=selectedData.getFullPath()+File.separator+"~tempPDS";
		idx=-1;
		for (String elem1: remoteList) {
			idx++;
			dummyList[idx]=null;
			if (elem1 == null) {
				continue;
			}
			dummyList[idx]=elem1;
			ArrayList<String> words=ParseEztString.parseWords(elem1,' ');
			remoteList[idx]=tempNodePath+File.separator
					        +words.get(0)+fileType[idx];
			remoteList[idx]
					=Install.setToPercentHome(remoteList[idx]);
			}
			
		for (String elem3: remoteList) {
			if (elem3 != null) {
				Guilog.out_println("remoteList elem="+elem3);
			} else {
				Guilog.out_println("remoteList elem=null");
			}
		}

		for (String elem4: dummyList) {
		}
		
		// The old listing is replaced by the target-path list, which becomes the input for the
		// selection dialog.
		temp_pdsMemberList.delete();
		FileService.copyBufferToFile(remoteList,temp_pdsMemberList);
		  
		//------------------------------------------------------------------------------------------
		// Download selected files
		//------------------------------------------------------------------------------------------
		TreeData tempPdsData=null;
		
		// A non-empty list file means at least one candidate was written. Otherwise no download
		// happens and the method returns true.
		if (temp_pdsMemberList.length() > 0) {
			allInSync=false;
			temp_pdsMemberList	
					=getMultiSelection(shell
					                  ,temp_pdsMemberList
					                  ,"Select z/OS PDS members to download");
			if (temp_pdsMemberList==null) {
				return false;
			}
			
			// Reloading the file after the dialog leaves only the entries the user selected.
			remoteList = historyManager.loadFileStringArray(shell
					                                       ,temp_pdsMemberList.toString()
					                                       ,true
					                                       ,false);
						
			// A null result means the node was deleted, the open dialog was cancelled, or the node
			// limit was hit; it is turned into a RuntimeException here.
			tempPdsData=addDummyItems(selectedData, remoteList,dummyList);
			
			if (tempPdsData==null) {
				String msg="An internal error occurred."+System.lineSeparator()
		                   +System.lineSeparator()
		                   +"The tree node could not be created."+System.lineSeparator()
		                   +System.lineSeparator()
		                   +"tempNodePath: "+ tempNodePath; 
				throw new RuntimeException(msg);
			}
			
			boolean autoclose=true;
			ProgressLoopFlag stopFlag=new ProgressLoopFlag();
			
			ReceiveScreen receiveScreen
							  =new ReceiveScreen(null
					                            ,SWT.SHELL_TRIM
							                    ,stopFlag
							                    ,"Receiving files"
							                    ,autoclose);
			
			// This static flag stays set while the receive runs and the tree refreshes, and it is
			// cleared afterward.
			ProgressStop.inhibit_wait3=true;
			
			// The progress total equals the number of selected entries.
			stopFlag.total_count=remoteList.length;
			stopFlag.item_count=0;								
			
			receiveScreen.setAddType(false);

			receiveScreen.open(tempPdsData
					           ,newDialog
					           ,historyManager
					           ,remoteList
					           ,temp_pdsMemberList);

			// The selection file is removed once receiving ends, and then the main tree is
			// refreshed so the new files appear.
			temp_pdsMemberList.delete();
			RefreshMainshellTree refresh=new RefreshMainshellTree(_dataTree
					                                             ,"RefreshInstance_12");
			refresh.open(shell);			
			
			ProgressStop.inhibit_wait3=false;
		}
		
		Guilog.out_println(prefixStr+"EXIT");
		return true;
	}

	/**
	 * Opens the selection dialog on the list file and then reloads that file. A failed dialog
	 * returns null. A missing, null or empty result deletes the file, reports that nothing was
	 * selected, and returns null. On success it records the file path in PDS_members_List and
	 * returns the same File object.
	 */
	private File getMultiSelection(Shell shell
								  ,File temp_pdsMemberList
								  ,String i_title) {

		String prefixStr="RemoteFileCompareManager::getMultiSelection:: ";
		Guilog.out_println("RemoteFileCompareManager::getMultiSelection:: ENTER");
		
		boolean update=true;
		boolean verify=false;
		boolean archive=false;
		String title=i_title;
		
		ButtonSelectionDialog selectionDialog
						=new ButtonSelectionDialog(shell
							                      ,SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM
							                      ,update
							                      ,verify
							                      ,archive
							                      ,title);		
		
		selectionDialog.setPercentHome(false);
		selectionDialog.setUseBeep(true);
		boolean success=selectionDialog.openAddOff(temp_pdsMemberList.toString());
		setPDS_members_List(null);
		
		if (!success) return null;		
		
		String [] remoteList=null;
		
		if (temp_pdsMemberList.exists()) {
			remoteList = historyManager.loadFileStringArray(shell
					                                      , temp_pdsMemberList.toString()
					                                      , true, false);      
			if (remoteList==null) {
				temp_pdsMemberList.delete();
			} else if (remoteList.length==0) {
				temp_pdsMemberList.delete();
			}
		} 
		
		if (remoteList==null || remoteList.length < 1) {
			TroubleWidget.open("No items have been selected");
			return null;
		}
		
		setPDS_members_List(temp_pdsMemberList.toString());
		Guilog.out_println("RemoteFileCompareManager::getMultiSelection:: EXIT");
		return temp_pdsMemberList;
	}	
	
	/**
	 * For each selected target path, finds every raw remote line whose member name, plus the
	 * selected path's extension, ends that path after a separator. For example, "PAYROLL" with
	 * ".cbl" matches ".../~tempPDS/PAYROLL.cbl". It then asks the FTP client to create a stub at
	 * the path with the percent-home form removed, passing the whole dummyList and the matching
	 * index.
	 */
	public TreeData addDummyItems(TreeData selectedData
			                     ,String [] remoteList
			                     ,String [] dummyList) {		
		
		String prefixStr="RemoteFileCompareManager::addDummyItems:: ";
		ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
		
		for (int i=0; i < remoteList.length; i++) {
			if (remoteList[i]==null) continue;
			ArrayList<String> array1=ParseEztString.parseWords(remoteList[i],' ');
			String lclPath=array1.get(0);
			String lclType=Install.getExtension(lclPath);
			Guilog.out_println(prefixStr+"remoteList elem=="+remoteList[i]);
			Guilog.out_println(prefixStr+"remoteList lclPath="+lclPath);
			Guilog.out_println(prefixStr+"remoteList lclType="+lclType);
			
			for (int j=0; j < dummyList.length; j++) {
				if (dummyList[j] == null) continue;
				ArrayList<String> array2=ParseEztString.parseWords(dummyList[j],' ');
				String dummyPath=array2.get(0);
				if (lclType.length() > 0) {
					dummyPath=dummyPath+"."+lclType;
				}
				Guilog.out_println(prefixStr+"dummyPath="+dummyPath);
				// The match uses a case-sensitive endsWith; prefixing the separator stops
				// "ROLL.cbl" from matching "PAYROLL.cbl".
				if (!lclPath.endsWith(File.separator+dummyPath)) continue;
				clientFTP.createDummyStub(new File(Install.removePercentHome(lclPath)), dummyList, j);
				Guilog.err_println(prefixStr+"dummyCreated="+remoteList[i]);	
			}
		}
		
		//---------------------------------------------------------------
		// update tree
		//---------------------------------------------------------------
		synchronized (NodeFactory.getLockObj()) {
			// A deleted node makes the method return null before any tree change. Otherwise it
			// walks up to the root, passes the root to setZeroTimeStampDirAll, and refreshes the
			// tree.
			if (selectedData.isDeleted()) {
				Guilog.out_println(prefixStr
						          +"selectedData.isDeleted() == true; EXIT");
				return null;
			}
			TreeNode<TreeData> topNode=selectedData.getTreeNode();
			TreeNode<TreeData> parentNode=topNode.getParent();
			while (parentNode != null) {
				topNode=parentNode;
				parentNode=topNode.getParent();
			}		
			NodeFactory.setZeroTimeStampDirAll(topNode);
			RefreshMainshellTree refresh=new RefreshMainshellTree(_dataTree
					                                             ,"RefreshInstance_13");			
			refresh.open(shell);
		}
		
		//---------------------------------------------------------------
		// Add new tempNode to tree
		//---------------------------------------------------------------
		TreePath tmpPath=new TreePath(tempNodePath,File.separator);
		// If a "~tempPDS" child already exists under the selected node, its data is returned
		// without opening a dialog.
		TreeNode<TreeData> foundNode=NodeFactory.findChildNode(selectedData
				                                              ,tmpPath.getLast());		
		
		if (foundNode != null) {
			Guilog.out_println(prefixStr+"foundNode=="+foundNode.getData());
			return foundNode.getData();
		}
		
		Guilog.out_println(prefixStr+"foundNode==null");
		OpenDialog openDialog=new OpenDialog(shell);
		// When no child exists yet, the user confirms the folder through OpenDialog; a null result
		// makes the method return null.
		File file=openDialog.open(shell,tempNodePath,Install.getFtpDialog());

		//----------------------------------------------------------------------------------------------
		// Add permanent Tree Data to tree
		//----------------------------------------------------------------------------------------------		
		if (file != null) {
			final TreeData tempTreeData;
			TreeData tempData = null;
			try {
				tempData = NodeFactory.addOneNodeToTree(_swtTree
										 ,_dataTree												
										 ,null
										 ,tempNodePath
										 ,openDialog.getTEMPdirExtended());
			} catch (NodeLimitException e) {
				// Hitting the node limit returns null, which the caller turns into an
				// internal-error exception.
				return null;
			}
			tempTreeData=tempData;							
			RefreshMainshellTree refresh=new RefreshMainshellTree(_dataTree
					                                             ,"RefreshInstance_14");			
			refresh.open(shell);

			if (tempTreeData != null) {
				// Selection runs synchronously on the display thread, and the disposed checks skip
				// it when the tree or the new item is already gone.
				shell.getDisplay().syncExec(new Runnable() {
					@Override
					public void run() {
						if (_swtTree.isDisposed()) return;
						if (tempTreeData.getTreeItem().isDisposed()) return;
						_swtTree.setSelection(tempTreeData.getTreeItem());					
					}					
				});
			}
				
			return tempTreeData;
		} else {
			return null;
		}
	}

	/**
	 * Scans only the top-level items, compares each item's full path with i_dir ignoring case, and
	 * returns the first matching index or -1. Every item's data must be a TreeData.
	 */
	public int findTreeItem(Tree tree, String i_dir) {
		
		int item_count=tree.getItemCount();
		
		for (int i=0; i < item_count; i++) {
			TreeItem treeItem=tree.getItem(i);
			
			TreeData itemData=(TreeData)treeItem.getData();
			String fullPath=itemData.getFullPath();			
			
			if (fullPath.equalsIgnoreCase(i_dir)) {
				return i;
			}
		}
		return -1;
	}
	
	//===================================================================================
	// Cleanup routines
	//===================================================================================
	public void removeDummyItems(File temp_pdsMemberList) {
		
		// An empty list file does nothing. Otherwise every listed path has its percent-home form
		// removed and is deleted, and each deletion is logged.
		if (temp_pdsMemberList.length() > 0) {		
		
			String [] dummyList
				    =historyManager.loadFileStringArray(shell
				    		                    , temp_pdsMemberList.toString()
				    		                    , true, true);
			
			for (int i=0; i < dummyList.length; i++) {
				File file=new File(Install.removePercentHome(dummyList[i]));
				file.delete();
				Guilog.err_println("RemoteFileCompareManager: dummyDeleted="+Install.removePercentHome(dummyList[i]));
			}
			return;
		}
	}
	
	public String getPDS_members_List() {
		return PDS_members_List;
	}

	public void setPDS_members_List(String pDS_members_List) {
		PDS_members_List = pDS_members_List;
	}
	
	/**
	 * Reselects a set of tree items after a dialog closes; all items are selected in the tree of
	 * the first element, so the list is expected to come from one tree.
	 */
	class PostCloseJob implements Runnable {
		private ArrayList<TreeData> selectedList;
		
		public PostCloseJob(ArrayList<TreeData> i_list) {
			selectedList=i_list;
		}
		
		@Override
		public void run() {
			// An empty list leaves the current selection unchanged.
			if (selectedList.size() > 0) {
				Tree tree=selectedList.get(0).getTree();
				TreeItem[] dupList=new TreeItem[selectedList.size()];
				int cnt=0;
				for (TreeData elem: selectedList) {
					dupList[cnt++]=elem.getTreeItem();
				}
				tree.setSelection(dupList);
			} else {
				return;
			}			
		}
	}
}
