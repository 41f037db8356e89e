package menus;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;
import dialogues.ConfirmDialog;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;
import fileManagers.RemoteFileSyncManager;
import fileManagers.TemplateSymbolsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.TreePath;
import run.Install;
import run.RefreshMainshellTree;
import run.SubmitToZos;
import run.TroubleWidget;
import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;
import garsaZo.ReceiveUtil;
import garsaZo.SendUtil;
import garsaZo.UpdateUtil;

/**
 * Context-menu actions for tree nodes that talk to z/OS over FTP: submitting jobs and templates to
 * JES, syncing the local Jes folder, and sending, receiving and updating PDS members. The static
 * actions accept a null parentShell and fall back to the node's main shell. Tree state is read
 * under NodeFactory.getLockObj(), while dialogs and transfers run after the lock is released, so
 * the lock is not held during user interaction or network waits.
 */
public class TreeContextMenu extends ContextMenuIface {   

	private MenuItem submitJob;
	private MenuItem submitTemplate;
	
	private MenuItem syncJesQue;
	
	private MenuItem updateZos;
	private MenuItem sendToZos;  //Send to PDS
	private MenuItem receiveFromZos;
	
	
	/**
	 * Shared by every instance. submitJob, submitTemplate and receiveFromZos call syncExec on it,
	 * so it has to be assigned before any of them runs.
	 */
	static Display display;
	
	private Color dark_magenta;

	private ClientFTP clientFTP;


	public static void syncJesQue(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu, CTabFolder folderX) {
		String prefixStr = "TreeContextMenu::syncJesQue:: ";
		Guilog.out_println("TreeContextMenu::syncJesQue:: ENTER");
		
		
		Tree<TreeData> dataTree = null;
		
		String nodeName = null;
		
		// The deletion check and the tree reads happen together under the lock, so another thread
		// cannot remove the node between the check and the reads.
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::syncJesQue:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::syncJesQue:: selectedData.isDeleted(); EXIT");
				return;				
			}
			
			if (parentShell == null) {
				parentShell = selectedData.getMainShell();
			}
			
			
			// Only nodes under the Jes folder can be synchronized; any other selection returns
			// before the user is prompted.
			if (!selectedData.getFullPath().startsWith(Install.getJesFolderNew())) {
				Guilog.out_println("TreeContextMenu::syncJesQue:: "
						+ "selectedData.getIsJesPath() == true; EXIT");
				return;
			}							
			
			// This climbs to the root so the name comes from the top of the tree rather than from
			// the selected node.
			TreeNode<TreeData> parentNode0 = selectedData.getTreeNode();
			while (parentNode0.getParent() != null) {
				parentNode0 = parentNode0.getParent();
			}
			
			
			nodeName = parentNode0.getData().getPathInTreeNodes().getLast();  					
			
			dataTree = selectedData.getDataTree();							
		}													
		// The dialogs and the reload run outside the lock.
		final Shell pShell = parentShell;

        ConfirmDialog confirm = new ConfirmDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		// The warning is shown first and the confirm dialog second. A decline returns before
		// anything local is changed.
		TroubleWidget.open("Caution! This request synchronizes local Jes folder with the JES Queue on z/OS."
				+ "\n\n"
				+ "All previously downloaded job files that do not exist on z/OS will be lost."
				+ "\n\n"
				+ "You can rename folders to be kept before performing this synchronization."
				+ "\n\n"
				+ "On the next dialog, select 'Confirm' or 'Decline' to process this action.\n"
				+ "(Careful, you will not be given a second chance)"	);  
        boolean synch_confirmed = confirm.open("Confirm Dialog","Confirm Synchronization");
		if (!synch_confirmed) { return; }
				
		// Both flags are on, so local job files with no match on z/OS are removed rather than
		// kept.
		boolean synch=true;
		boolean delete_onEmpty=true;
		reloadJesQueue(pShell, selectedData, Install.getDlgTitle("Synchronize Jes Queue"), synch, delete_onEmpty);
		// The refresh uses the tree captured under the lock, so it still works if the node is
		// replaced during the reload.
		RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM38");
		refreshObj.open(parentShell);
		Guilog.out_println("TreeContextMenu::syncJesQue:: EXIT");
	}
	

	public static void submitJob(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::submitJob:: ";
		Guilog.out_println("TreeContextMenu::submitJob:: ENTER");
		
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();			
		}
		final Shell pShell = parentShell;
		if (selectedData instanceof XMLData) {
			final XMLData xmlData = (XMLData) selectedData;
			// A program that is open for edit is never submitted. The editor is brought forward on
			// the UI thread instead.
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
			}
			else {

				// The extension test ignores case, so ".ezx" and ".EZX" are both rejected.
				if (xmlData.getFullPath().toUpperCase().endsWith(".EZX")) {
					TroubleWidget.open(pShell, "TreeContextMenu: Express (.ezx) file, edit program first.");
					return;
				}
				
				// For refactored JCL, pending edits abort the submit. A refactored data file is
				// rejected outright, because only its JCL can be submitted.
				if (Install.isFileRefactoredJcl(new File(xmlData.getFullPath()))) {
					if (refactoredEditsExist(pShell, selectedData)) {
						return;
					}
				}
				else if (Install.isFileRefactored(new File(xmlData.getFullPath()))) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot submit refactored data file." + "\n\n"+ "Submit refactored JCL instead.");                        
					return;
				}	
				
				String filePath = xmlData.getFullPath();								
				filePath = Install.getRefactored(
						pShell,
						filePath,  						
						null);
				if (filePath == null) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot resolve JCL file." + "\n\n"+ "Submit terminated.");
					return;				
				}
			
				
				//This code tests if the job supports a submittable template
				//	
				String progName = Install.inputfileName(filePath) ;
				SubmitToZos jclInterface = new SubmitToZos();
				filePath = jclInterface.getJclFile(pShell, filePath, filePath, Install.getFtpDialog());
				
				Guilog.out_println("TreeContextMenu::submitJob:: "
						+ "in tree default listener: submitJob filePath="+filePath);
				
				
				// A null JCL file ends the submit without a message.
				if (filePath == null) {
					return;
				}
				
				String temp_dirPath = Install.inputPathDrop(filePath);				
				String temp_jobName =Install.inputfileName2(filePath); 
				// Only nameless jobs go through symbol replacement. The result is a new file path,
				// so the directory and job name are split from it again.
				if (jclInterface.isJobNoname()) {					
					TemplateSymbolsManager symbolsManager = new TemplateSymbolsManager(pShell);
					
					String tempdirPath = symbolsManager.replaceSymbols(pShell, temp_dirPath, temp_jobName, jclInterface.getTemplatePath(),  progName);					
					
					if (tempdirPath == null){
			    		return;
					}
					
					temp_dirPath = Install.inputPathDrop(tempdirPath);				
					temp_jobName =Install.inputfileName(tempdirPath);
					
				}	
				
				// Final copies are needed because the anonymous FtpRunnable can only capture
				// effectively final locals.
				final String dirPath = temp_dirPath;  
				final String jobName = temp_jobName; 
				
				   						
				boolean success_flag = true;
				final String warn_msg = "TreeContextMenu: Submit for "+progName+" failed. make sure FTP is connected.";

				String newFilename = dirPath+File.separator+jobName;
				
				Guilog.out_println("TreeContextMenu::submitJob:: newFilename=="+newFilename);
				
				// The codeset is resolved from the file on this thread before the transfer starts.
				// The runnable applies it to the shared FTP client on every run, so a setting left
				// over from an earlier transfer is overwritten.
				final String sync_transferCodeset = (String) Install.getTransferCodeset(pShell, newFilename).second;
				FtpRunnable ftpCommJob = new FtpRunnable() {				
					@Override
					public void run(TransferDialog trDialog) throws FtpException, IOException {
			            ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();					            
						clientFTP.setTransferCodesetOptions(sync_transferCodeset);
			            
			            boolean successFlag = clientFTP.ftp_zos_subToJes(dirPath, jobName, progName, trDialog);
			            
			            // A false return from ftp_zos_subToJes marks the transfer as failed.
			            setFailed(!successFlag);
					}
				};
				
				   						
				String title = Install.getDlgTitle("Submit Job");
				boolean enableStop = false;
		    	FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, ftpCommJob);
		    	ftpSimple.setUpdateInterval(1024);
		    	ftpSimple.setInitStatusMsg("Submitting "+progName);
		    	ftpSimple.setFinishedMsg("Transfer Completed. Transmitted bytes:");
		    	 
		    	// Cancellation and FTP failures are caught here, so the submit ends without a
		    	// message.
		    	try {
					success_flag = ftpSimple.run();
				} catch (CancelException | FtpException e) {
					//do nothing
				}								
				Guilog.out_println("TreeContextMenu::submitJob:: "
						+ "in tree default listener: clicked on submitJob="+filePath);				
				Guilog.out_println("TreeContextMenu::submitJob:: "+" ");				
			}
		 
		}    
		Guilog.out_println("TreeContextMenu::submitJob:: EXIT");
	}
	
	public static void submitTemplate(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		Guilog.out_println("TreeContextMenu::submitTemplate:: ENTER");
		
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();			
		}
		final Shell pShell = parentShell;
		if (selectedData instanceof XMLData) {
			final XMLData xmlData = (XMLData) selectedData;		    							 
			if (xmlData.getIsOpenForEdit()) {
				TroubleWidget.open(pShell, "TreeContextMenu: program is opened for edit, close it first.");
				ForceActiveJob forceActiveJob = new ForceActiveJob(xmlData);
				display.syncExec(forceActiveJob);
			} 	 
								    			    											    		    
			else {
				
				if (xmlData.getFullPath().toUpperCase().endsWith(".EZX")) {
					TroubleWidget.open(pShell, "TreeContextMenu: Express (.ezx) file, edit program first.");
					return;
				}
				
				if (Install.isFileRefactoredJcl(new File(xmlData.getFullPath()))) {
					if (refactoredEditsExist(pShell, selectedData)) {
						return;
					}
				}
				else if (Install.isFileRefactored(new File(xmlData.getFullPath()))) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot submit refactored data file." + "\n\n"+ "Submit refactored JCL instead.");                        
					return;
				}

				// When a template has already been created, this action does nothing.
				if (Install.getFtpDialog().getTemplateCreated()) { return; }
					
				final String nodePath = xmlData.getFullPath();				
				String filePath = nodePath;	
				filePath = Install.getRefactored(pShell, filePath,  null);
				
				Guilog.out_println("TreeContextMenu::submitTemplate:: "
						+ "filePath=="+filePath);
								
				if (filePath == null) {
					TroubleWidget.open(pShell, "TreeContextMenu: Cannot resolve JCL file." + "\n\n"+ "Submit terminated.");
					return;				
				}
				
				
				//This code tests if the job supports a submittable template
				//				
				String progName = Install.inputfileName(filePath) ;
				SubmitToZos jclInterface = new SubmitToZos();
				filePath = jclInterface.getJclFile(pShell, filePath, filePath, Install.getFtpDialog());
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: submitTemplate filePath="+nodePath);
				if (filePath == null) {
					return;
				}
				String dirPath = Install.inputPathDrop(filePath);				
				String jobName =Install.inputfileName2(filePath); 
				
                TemplateSymbolsManager symbolsManager = new TemplateSymbolsManager(pShell);
				    		    	    
				// Unlike submitJob, a template submit always replaces symbols. A null result means
				// no temporary job file exists, so the method returns.
				String tempdirPath = symbolsManager.replaceSymbols(pShell, dirPath, jobName, jclInterface.getTemplatePath(), progName);
				if (tempdirPath == null){
					return;
				}
				
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: clicked on submit template "
						+ "tempDirPath="+tempdirPath.toString());
				
				// dirPath and jobName are reassigned here, so they cannot be captured by the
				// runnable. The sync_ copies are assigned once and are effectively final.
				String sync_dirPath = dirPath = Install.inputPathDrop(tempdirPath);				
				String sync_jobName =jobName = Install.inputfileName(tempdirPath);  
				
				   						
				boolean success_flag = true;
				final String warn_msg = "TreeContextMenu: Submit Template for "+progName+" failed. make sure FTP is connected.";
				
				FtpRunnable ftpCommJob = new FtpRunnable() {				
					@Override
					public void run(TransferDialog trDialog) throws FtpException, IOException {
			            ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();					            
						// Templates are always sent as ASCII, whatever the file's own codeset.
						clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
			            
			            boolean successFlag = clientFTP.ftp_zos_subToJes(sync_dirPath, sync_jobName, progName, trDialog);
			            
			            setFailed(!successFlag);
					}
				};
								
				String title = Install.getDlgTitle("Submit Template");
				boolean enableStop = false;
		    	FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, ftpCommJob);
		    	ftpSimple.setUpdateInterval(1024);
		    	ftpSimple.setInitStatusMsg("Submitting "+progName);
		    	ftpSimple.setFinishedMsg("Transfer Completed. Transmitted bytes:");
		    	
					
				try {
					success_flag = ftpSimple.run();
				} catch (CancelException | FtpException e) {
					//do nothing
				}								   					
				// The generated temporary job file is deleted after every outcome, including a
				// cancel or an FTP error, because both are caught above.
				File tempfile = new File(tempdirPath);
				tempfile.delete();  
				Guilog.out_println("TreeContextMenu: "+ "in tree default listener: clicked on submit template "
						+ "exit Job="+filePath);				
				Guilog.out_println(" ");
			}
		}    
		Guilog.out_println("TreeContextMenu::submitTemplate:: EXIT");
	}

	public static void updateZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::updateZos:: ";
		Guilog.out_println("TreeContextMenu::updateZos:: ENTER");
		
		// selectedList must not be empty, or get(0) throws.
		TreeData selectedData = selectedList.get(0);

		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		final Shell pShell = parentShell;

	    TreeData remoteLibsData = null;

		ArrayList<TreeData> remoteLibsList = new ArrayList<TreeData>(selectedList.size());
	    // Items with the remote flag are collected until the RemoteLibs node itself is found.
	    // Selecting that node replaces the whole list with its directory children.
	    for (TreeData elem : selectedList) {
	    	if (elem.getRemoteFlag()) {
	    		remoteLibsList.add(elem);
	    	}	    	
	    	
	    	if (elem.getPathInTreeNodes().getLast().equals(Install.remoteName)) {
	    		remoteLibsData = elem;
	    		break;
	    	}	    	
	    }
	    
	    
	    if (remoteLibsData != null) {
	    	Guilog.out_println("TreeContextMenu::updateZos:: "
	    			+ "remoteLibsData != null; sync all subdir of RemoteLibs");
	    	remoteLibsList = new ArrayList<TreeData>(remoteLibsData.getTreeNode().getCount());
	
	    	
	    	synchronized(NodeFactory.getLockObj()) {
				if (remoteLibsData.isDeleted()) {
					Guilog.out_println("TreeContextMenu::updateZos:: remoteLibsData.isDeleted(); EXIT");
					
					String msg = "Tree node "+remoteLibsData.getPathInTree()+" is no longer valid; Another thread must have modified the file.";
					TroubleWidget.open(pShell, msg);
					return;
				}
				
				// Only directory children are copied, and they are copied under the lock. The
				// update itself runs after the lock is released.
				for (TreeNode<TreeData> elem : remoteLibsData.getTreeNode().getNodes()) {
					if (elem.getData().isDirectory()) {		
						remoteLibsList.add(elem.getData());
					}					
				}
				
			}
			// The third argument is true when more than one library is updated.
			UpdateUtil.updatePdsOnZos(pShell, remoteLibsList, remoteLibsList.size() != 1);									
	    	
	    }
	    else {
	    	
	    	Guilog.out_println("TreeContextMenu::updateZos:: remoteLibsData == null; "
	    			+ "sync all selected items with getRemoteFlag() == true.");
			UpdateUtil.updatePdsOnZos(pShell, remoteLibsList, remoteLibsList.size() != 1);						
		}   		
		Guilog.out_println("TreeContextMenu::updateZos:: EXIT");
	}	


	public static void sendToZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		Guilog.out_println("TreeContextMenu::sendToZos:: ENTER");
		
		if (parentShell == null) {
			// selectedList must not be empty when parentShell is null.
			parentShell = selectedList.get(0).getMainShell();
		}
		final Shell pShell = parentShell;				
		
		SendUtil.sendMultiFile(pShell, selectedList, selectedList.size() != 1);
		 
		Guilog.out_println("TreeContextMenu::sendToZos:: EXIT");
	}
	
	
	
	public static void receiveFromZos(Shell parentShell, ArrayList<TreeData> selectedList, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::receiveFromZos:: ";
		Guilog.out_println("TreeContextMenu::receiveFromZos:: ENTER");			
		
		
		// The empty-list check comes before get(0).
		if (selectedList.size() == 0) {
			Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedList.size()==0; EXIT");
			TroubleWidget.open(parentShell, "Nothing was selected in the Tree.");
			return;
		}
		
		TreeData selectedData = selectedList.get(0);
		
		
		if (parentShell == null) {
			parentShell = selectedList.get(0).getMainShell();		
		}
		final Shell pShell = parentShell;
		
		TreeNode<TreeData> parentNodeX = null;
		TreeNode<TreeData> selectedNodeX = null;
		Tree<TreeData> dataTree = null;
		org.eclipse.swt.widgets.Tree treeX = null;

		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::receiveFromZos:: selectedData.isDeleted()==true; EXIT");
				return;
			}										
			
			selectedNodeX = selectedData.getTreeNode();
			
			// For an InertTreeData node, received files are looked up among that node's own
			// children. For any other node, they are looked up among the children of its parent.
			if (selectedData instanceof InertTreeData) {
				parentNodeX = selectedData.getTreeNode();
			}
			else {
				parentNodeX = selectedData.getTreeNode().getParent();
			}	
									  
			dataTree = selectedData.getDataTree(); 
			
			treeX = selectedData.getTree();				 					
		}

		final org.eclipse.swt.widgets.Tree theTree = treeX; 
		
		final TreeNode<TreeData> parentNode = parentNodeX;
		final TreeNode<TreeData> selectedNode = selectedNodeX;
		
		
		long startTimeMs0 = System.currentTimeMillis();      
		
		ArrayList<String> my_selections = ReceiveUtil.getMultiFile(pShell, selectedList, selectedList.size() != 1);        
		  
		long endTimeMs0 = System.currentTimeMillis();
		Guilog.out_println("TreeContextMenu::receiveFromZos:: "
				+ "time to complete garsaZo.ReceiveUtil.getMultiFile()=="+(endTimeMs0-startTimeMs0));
		
		
		// The refresh runs before the lookups so that newly received files already have tree
		// nodes.
		if (selectedData != null) {				 

			RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM39");						
			refresh.open(pShell);
						
			if (my_selections != null) {
				
				// The list is walked in reverse so that the last setSelection call, which wins,
				// selects the first received file.
				for (int j0 = my_selections.size()-1; j0 >= 0; j0--) {					
					if (my_selections.get(j0) == null) { continue;}
					final TreePath path0 = new TreePath(my_selections.get(j0), File.separator);


					// Widget access must happen on the UI thread. The tree may have been disposed
					// while the transfer ran.
					display.syncExec(new Runnable() {
						@Override
						public void run() {							
							
							if (theTree.isDisposed()) {
								Guilog.err_println("TreeContextMenu::receiveFromZos:: syncExec:: theTree.isDisposed() == true; EXIT");
								return;
							}
							
							String nodeName = path0.getName();
							TreeNode<TreeData> trNode = NodeFactory.findChildNode(parentNode, nodeName); 
							
							// Files that have no node after the refresh are skipped without a
							// message.
							if (trNode == null) {
								return;
							}
							
							TreeData treeData1 = trNode.getData();
															
							final TreeItem sync_selectItem = treeData1.getTreeItem();								
							theTree.setSelection(sync_selectItem);								
								
									
							// Each received item is colored with the system blue.
							final Color dark_magenta = MainGui.display.getSystemColor(SWT.COLOR_BLUE); 							
									
							sync_selectItem.setForeground(dark_magenta);									
						}								        				
					});									
				}	
					
			
			}
						
		}  		
				
		
		Guilog.out_println("TreeContextMenu::receiveFromZos:: EXIT");
	}
	
	
	
	public static void syncDirWithZos(Shell parentShell, TreeData selectedData, ContextMenuIface contextMenu) {
		String prefixStr = "TreeContextMenu::syncDirWithZos:: ";
		Guilog.out_println("TreeContextMenu::syncDirWithZos:: ENTER");
		
		/* Synchronize Files with Remote PDS:
		* prompts user to select a PDS for synchronization 
	    */	
		if (parentShell == null) {
			parentShell = selectedData.getMainShell();
		}
		final Shell pShell = parentShell;
						
		Tree<TreeData> dataTree;
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println("TreeContextMenu::syncDirWithZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
				Guilog.out_println("TreeContextMenu::syncDirWithZos:: selectedData.isDeleted()==true; EXIT");
				return;
			}												

			dataTree = selectedData.getDataTree();
		}
		// The proposed PDS name is the local directory's file name, and "*.*" offers every member.
		// A null from the dialog ends the action.
		String remotePDS = Install.inputfileName(selectedData.getFullPath());    
		String progName = "*.*" ;
		RemoteFileDialog newDialog = new RemoteFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Synchronize Files with Remote PDS", remotePDS) ; 
		newDialog.setPdsEnableFlag(false);
		remotePDS = newDialog.open(progName, Install.getFtpDialog(), "Synchronize");  			
		if (remotePDS == null){
			Guilog.out_println("TreeContextMenu::syncDirWithZos:: remotePDS == null; EXIT");
			return;
		}
				
		RemoteFileSyncManager remoteManager =  new RemoteFileSyncManager(pShell);
		// The dialog itself is passed on, so the sync works with the choices made in it.
		remoteManager.syncWithRemotePDS(selectedData, newDialog, selectedData.getFullPath());
		RefreshMainshellTree refresh = new RefreshMainshellTree(dataTree, "RefreshInstance_TCM40");						
		refresh.open(pShell);	
		Guilog.out_println("TreeContextMenu::syncDirWithZos:: EXIT");
	}	
	
}
