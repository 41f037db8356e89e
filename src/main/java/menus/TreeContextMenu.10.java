package menus;

import melleRo.FtpException;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.StatusReportDialog;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Pair;
import miraTro.Tree;
import miraTro.TreeNode;
import miraTro.Util;
import run.FileService;
import run.Install;
import run.TroubleWidget;
import pelmeLor.LocalException;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;

import garsaZo.FtpLockPrompt;
import garsaZo.FtpTransferSimple;
import garsaZo.ReceiveUtil;

public class TreeContextMenu extends ContextMenuIface {
	private MenuItem refreshJesQue;

	//JES Purge route
	public static void purgeJesQueLoop(Shell parentShell, final TreeData selectedData, ContextMenuIface contextMenu, final CTabFolder folderX){
		final String prefixStr = "TreeContextMenu::purgeJesQueLoop:: ";
        Guilog.out_println(prefixStr+"ENTER");
		TreeNode<TreeData> parentNode;
		TreeData parentDataX;
		org.eclipse.swt.widgets.Tree swtTree;
		Tree<TreeData> dataTree;
		String verifyFullPath;
		FtpLockPrompt ftpLockPrompt;
		synchronized(NodeFactory.getLockObj()){
			if(selectedData.isDeleted()) {
				Guilog.out_println(prefixStr+"selectedData.getFullPath()=="+selectedData.getFullPath());
                Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				return;
			}	    
			// A folder is refreshed before its purge so its child list is current.
			if(selectedData instanceof InertTreeData) refreshJesQue(parentShell, selectedData, contextMenu, folderX);
			parentNode=null;
			parentDataX=null;
			swtTree=null;
			dataTree=null;
			verifyFullPath=null;
			ftpLockPrompt=null;
		}
		try{
			// The deleted check is repeated because the refresh above, or other threads, may have
			// removed the node since the first lock was released.
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()) {
					Guilog.out_println(prefixStr+"selectedData.getFullPath()=="+selectedData.getFullPath());
                    Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					return;
				}
				// Without a given shell the selected item's main shell is used.
				if(parentShell==null) parentShell=selectedData.getMainShell();
				// Only selections under the JES folder are purged.
				boolean isJesPath=selectedData.getFullPath().startsWith(Install.getJesFolderNew());
				if(!isJesPath){
					Guilog.out_println(prefixStr+"selectedData.getIsJesPath() == true; EXIT");
					return;
				}
				parentNode=selectedData.getTreeNode().getParent();
				if(parentNode!=null) parentDataX=(TreeData)parentNode.getData();
				swtTree = selectedData.getTree();
				dataTree = selectedData.getDataTree();
				if(selectedData instanceof XMLData){
					verifyFullPath = (parentDataX).getFullPath();
				}else if(selectedData instanceof InertJesTreeData){
					verifyFullPath = (parentDataX).getFullPath();
				}else if(selectedData instanceof InertTreeData){
					verifyFullPath = selectedData.getFullPath();
				}
			}
			// Local classes can only capture effectively final variables, and parentShell is
			// reassigned above, so it is copied here.
			final Shell pShell=parentShell;
			ftpLockPrompt=new FtpLockPrompt(pShell);
			boolean lockAcquired=ftpLockPrompt.acquireLock();
			if(!lockAcquired) return;
			final org.eclipse.swt.widgets.Tree theTree=swtTree;
			final Tree<TreeData> sync_dataTree=dataTree;
			final TreeNode<TreeData> sync_parentNode=parentNode;		
			// A single XML entry is purged against its parent path; stop is disabled because only
			// one entry is handled.
			if(selectedData instanceof XMLData){
				Guilog.out_println(prefixStr+"case XMLData="+selectedData.getFullPath());
				class Job1{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setEnableStop(false);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completed.  Total Purged Entries:");
						boolean success=true;
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;	//put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = Install.inputPathDrop(selectedData.getFullPath());
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							try{
								doit(ftpSimple);
							}catch(CancelException ex){
								success=true;
								Guilog.out_println(prefixStr+"doit() CancelExcpetion caught; msg="+ex.getMessage());
							}
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"open() CancelExcpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"FtpExcpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							success=false;
							Guilog.out_println(prefixStr+ex.getMessage());
						}finally{
							// The nested finally makes close run even if setFinished throws.
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=true;
						int deleteCnt = 1;
						purgeJesQueEntry(pShell, selectedData, folderX, do_purge, ftpSimple);
					}
				}
				Job1 job1 = new Job1();
				job1.run();
			}else if(selectedData instanceof InertJesTreeData){
				Guilog.out_println(prefixStr+"case1 InertJesTreeData="+selectedData.getFullPath());
				class Job2 implements Runnable{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						boolean success=true;
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setEnableStop(false);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completed.  Total Purged Entries:");
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;  //put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = Install.inputPathDrop(selectedData.getFullPath());
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							try{
								Guilog.out_println(prefixStr+"calling  doit(ftpSimple)");
								doit(ftpSimple);
							}catch(CancelException ex){
								Guilog.out_println(prefixStr+"doit() CancelExcpetion caught; msg="+ex.getMessage());
							}
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"open() CancelExcpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"FtpExcpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							success=false;
							Guilog.out_println(prefixStr+ex.getMessage());
						}finally{
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=true;
						int deleteCnt = 1;
						purgeJesQueEntry(pShell, selectedData, folderX, do_purge, ftpSimple);
					}
				}
				Job2 job2 = new Job2();
				job2.run();
			}else if(selectedData instanceof InertTreeData){
				Guilog.out_println(prefixStr+"case2 InertTreeData="+selectedData.getFullPath());
				class Job3 implements Runnable{
					public void run(){
						final String title=Install.getDlgTitle("Jes Queue Purge");
						boolean success=true;			
						final FtpTransferSimple ftpSimple=new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title);
						ftpSimple.setUseBeep(false);
						ftpSimple.setEnableStop(true);
						ftpSimple.setUpdateInterval(1); //update after every file
						ftpSimple.setInitStatusMsg("");
						ftpSimple.setInitProgressMsg("Purge count:");
						ftpSimple.setFinishedMsg("Purge completedY.  Total Purged Entries:");
						try{
							boolean wakeUp=true;		//wakeup jes
							boolean jesFlag=true;	//put in jes mode
							ftpSimple.setCloseDelay(0);
							ftpSimple.setUseBeep(false);
							String jesParentNode = selectedData.getFullPath();
							ftpSimple.open(Install.getFtpDialog(), jesFlag, wakeUp, jesParentNode);
							ftpSimple.setUseBeep(true);
							doit(ftpSimple);						
						}catch(CancelException ex){
							success=true;
							ftpSimple.setSuccessFlag(true);
							Guilog.out_println(prefixStr+"Excpetion caught; msg="+ex.getMessage());
						}catch(FtpException ex){
							success=false;
							Guilog.out_println(prefixStr+"Excpetion caught; msg="+ex.getMessage());
						}catch(LocalException ex){
							// In the folder job a LocalException, including a cancelled selection
							// or an empty list, is reported through TroubleWidget and still
							// counted as success so the progress dialog finishes.
							success=true;
							Guilog.out_println(prefixStr+ex.getMessage());
							ftpSimple.setSuccessFlag(true);
							ftpSimple.setVisible(false);
							TroubleWidget.open(pShell, ex.getMessage().trim());
						}finally{
							try{
								if(success){
									boolean useBeep=false;
									ftpSimple.setFinished(useBeep);
								}
							}finally{
								ftpSimple.close();
							}
						}
					}
					public void doit(final FtpTransferSimple ftpSimple) throws LocalException, CancelException, FtpException {
						boolean success=true;
						boolean do_purge=false;
						int deleteCnt = 0;	
						// The progress dialog stays hidden while the restart and selection dialogs
						// are open and is shown again before the loop.
						ftpSimple.setVisible(false);
						int item_count=0;
						ArrayList<TreeData> 		childDataList=null;
						ArrayList<String>			childFullPathList=null;
						String selectedFullPath=null;
						// Children are copied under the tree lock, since the node list may change
						// once the lock is released.
						synchronized(NodeFactory.getLockObj()){	
							if(selectedData.isDeleted()) {
								Guilog.out_println(prefixStr+"Job3:: selectedData.isDeleted(); EXIT");
								String msg="Selected tree item no longer exists; item="+selectedData.getPathInTree();
								throw new LocalException(msg);
							}
							selectedFullPath=selectedData.getFullPath();	
							item_count=selectedData.getTreeNode().getCount();
							childDataList=new ArrayList<TreeData>(item_count);  											//data
							childFullPathList=new ArrayList<String>(item_count);			//full path
			        		for (TreeNode<TreeData> elem : selectedData.getTreeNode().getNodes()){
			        			childDataList.add(elem.getData());																//data
			        			childFullPathList.add(elem.getData().getFullPath());							//full path
			        		}
						}
						int cnt = deleteCnt;
						// The restart log is named after the folder, so each folder keeps its own
						// pending purge list in the history directory.
						String remote_logList = Install.historyDir.toString()+File.separator+Install.mfTransferFromLog+"."+Install.inputfileDir(selectedFullPath)+".jesdel.txt";
						File remote_logFile = new File(remote_logList);
						Install.createPath(remote_logFile);
						String[] remoteList =null;
						HistoryFileManager fileManager = new HistoryFileManager();
						// A log that cannot be read or is empty counts as no pending purge and is
						// removed.
						if(remote_logFile.exists()){
							remoteList=fileManager.loadFileStringArray(pShell, remote_logList, true, false);
							if(remoteList==null) remote_logFile.delete();
							else if(remoteList.length==0) remote_logFile.delete();
						}
						boolean restart_request=false;
						// A log file that still exists here is non-empty and left by an earlier
						// run that did not finish; declining the restart deletes it so a fresh
						// list is built below.
						if(remote_logFile.exists()){
							AcceptDialog acceptDialog = new AcceptDialog(pShell, SWT.NONE, "Confirm purge from z/OS JES", "The last Purge from z/OS JES for this folder did not complete.\nWould you like to restart?");
							acceptDialog.open();
							restart_request=acceptDialog.hitYes();
							if(!restart_request) remote_logFile.delete();
						}
						if(!remote_logFile.exists()){
							ArrayList<String> remoteList_arry = new ArrayList<String>(item_count);
							for(String elem : childFullPathList){
								String fullPath=(elem);
								Guilog.out_println(prefixStr+"fullPath="+fullPath);
								// Only children whose path ends in "_output", in any case, are
								// listed; they are stored in percent-home form so they compare
								// equal to the paths built during the purge loop.
								if(fullPath.toLowerCase().endsWith("_output")) remoteList_arry.add(Install.setToPercentHome(fullPath));
							}
							if(remoteList_arry.isEmpty()) {
								String msg="Selection list is empty, purge terminated";
								throw new LocalException(msg);
							}
							FileService.copyBufferToFile(remoteList_arry.toArray(new String[remoteList_arry.size()]),new File(remote_logList));
						}
						boolean update = true;
						boolean verify = false;
						boolean archive = true;
						ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, update, verify, archive, "Purge files from z/OS JES");
						boolean doit=selectionDialog.openAddOff(remote_logList);
						if(!doit) {
							String msg="Purge cancelled.";
							throw new LocalException(msg);
						}
						// The list is reread from the file after the selection dialog, so the
						// purge acts on the file's contents at this point and not on the list
						// built above.
						remoteList=fileManager.loadFileStringArray(pShell, remote_logList, true, false);
						int len = remoteList.length;
						if(len<=0) {
							String msg="Selection list is empty, purge terminated";
							throw new LocalException(msg);
						}
						success=true;
						boolean purgeStopped = false;
						String emessage="";
						ArrayList<String> errorList = new ArrayList<String>();
						ArrayList<String> fileList = new ArrayList<String>();
						ArrayList<String> successList = new ArrayList<String>();
						ArrayList<String> cancelList = new ArrayList<String>();
						cnt=1;
						int loopLim=childDataList.size();
						ftpSimple.setVisible(true);
						for(TreeData childData : childDataList){
							String fullPath=childData.getFullPath();
							String fullPathHome=Install.setToPercentHome(fullPath);
							boolean is_inList=false;
							// Setting jj to the array length ends the search at the first match.
							for(int jj=0;jj<remoteList.length;jj++){
								if(remoteList[jj].equals(fullPathHome)){ 
									is_inList=true;
									jj=remoteList.length;
								}
							}
							// Entries not in the list are skipped but still refresh the progress
							// display.
							if(!is_inList) {
								ftpSimple.updateProgress(deleteCnt);
								continue;
							}
							ftpSimple.setInitProgress(Integer.toString(deleteCnt));
							// Folder entries are purged with do_purge false, unlike the
							// single-entry jobs, which pass true.
							do_purge=false;
							boolean cancel=false;
							try{
								success=true;
                                emessage="";
								ftpSimple.setVisible(true);
								purgeJesQueEntry(pShell, childData, folderX, do_purge, ftpSimple);	
								cnt++;
								successList.add(childData.getPathInTreeNodes().getLast());
								// Each purged entry is removed from the log file at once, so after
								// an interrupted run the file holds only the entries still to
								// purge, which is what the restart prompt offers.
								fileManager.removeHistory(pShell,remote_logFile,fullPathHome);
								deleteCnt++;
							}catch(CancelException ex){
                                success=false;
                                cancel=true;
                                emessage = ex.getMessage().trim();
								cancelList.add(childData.getPathInTreeNodes().getLast());
								// handleException gets the attempt count and success flag in a
								// Pair and hands back updated values; if success is still false
								// the loop stops, and it is reset to true first so the finally
								// block below does not also record this entry as an error.
								Pair<Integer,Boolean> pairX = new Pair<Integer,Boolean>(new Integer(cnt),new Boolean(success));
								ReceiveUtil.handleException(pShell, ftpSimple, emessage, pairX, loopLim, cancel);
								cnt = pairX.first.intValue();
								success = pairX.second.booleanValue();
								if(!success) {
                                    success=true;
                                    break;
                                }
                                cancel = false;
							}catch(FtpException ex){
                                // FTP and local failures do not stop the loop; the entry is
                                // recorded and its local file renamed from "_OUTPUT" to "_purged".
                                success=false;
                                emessage = ex.getMessage().trim();
							}catch(LocalException ex){
                                success=false;
                                emessage = ex.getMessage().trim();
							}finally{
								if(!success){
                                    cnt++;

									// Resets the stop state and progress bar so the next entry
									// runs with a working progress dialog.
									ftpSimple.setStopFlag(false);
									ftpSimple.resumeProgressBar();
									ftpSimple.enableStop(true);
									ftpSimple.updateProgressMsg("");
									errorList.add(emessage);
									fileList.add(childData.getPathInTreeNodes().getLast());
                                    File tempOriginal = new File(fullPath);
                                    File tempPurged   = new File(fullPath.replace("_OUTPUT", "_purged"));
                                    tempOriginal.renameTo(tempPurged);
								}
							}
							ftpSimple.updateProgress(deleteCnt);
						}
						// A summary is shown only when some entry was cancelled or failed.
						if(!cancelList.isEmpty() || !errorList.isEmpty()){
							String successMsg=null;	
							if(successList.size()>0){
								successMsg="The following jobs were purged: "+Util.twoLineSeparator();
								for(String elem : successList) successMsg += "--> "+elem+System.lineSeparator();
							}
							String cancelMsg=null;	
							if(cancelList.size()>0){
								cancelMsg="The following jobs were not purged due to user cancel:"+Util.twoLineSeparator();
								for(String elem : cancelList) cancelMsg += "--> "+elem+System.lineSeparator();
							}
							String failMsg=null;
							if(errorList.size()>0){
								int ii=0;
								failMsg="The following jobs are not on remote system, renamed to _purged: "+Util.twoLineSeparator();
								for(String elem : errorList) {
									// errorList and fileList are always appended together, so the
									// same index pairs each message with its job name.
									String fname = fileList.get(ii++);
									failMsg += "--> "+fname+": "+elem+Util.twoLineSeparator();
								}
							}
							ftpSimple.setVisible(false);
							String msg = "";
							if (successMsg != null) {
								msg += successMsg + Util.twoLineSeparator();
							}
							if (cancelMsg != null) {
								msg += cancelMsg + Util.twoLineSeparator();
							}
							if (failMsg != null) {
								msg += failMsg;
							}
							StatusReportDialog reportDlg = new StatusReportDialog(pShell, SWT.DIALOG_TRIM);
							reportDlg.setUseBeep(true);
							reportDlg.open(120, 30, "JES Purge Summary", msg);
						}
					}
				}
				Job3 job3 = new Job3();
				job3.run();
			}
		}finally{
			// Runs on every exit once the lock prompt exists, including the early return when the
			// lock is not acquired.
			if(ftpLockPrompt!=null) ftpLockPrompt.releaseLock();
		}
        Guilog.out_println(prefixStr+"EXIT");
	}
		
}
