/*
 * Sends local tree items to z/OS over FTP. sendMultiFile picks a path from the type of the first
 * selected element. XMLData items go one at a time through sendFileToZos, and InertTreeData
 * folders go through sendDirToZos while a lock from FtpLockPrompt is held. After each item,
 * ReceiveUtil.handleException may rewrite the shared count and success flag, and the loop stops
 * once success is false. Both send methods use the single FtpTransferSimple dialog that
 * sendMultiFile creates and closes, and run their FTP work as FtpRunnable jobs passed to its
 * iterate method.
 */
package garsaZo;

import melleRo.ClientFTP;
import melleRo.FtpException;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Pair;

import run.FileService;
import run.Install;
import run.SendFilesToZos2;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.LocalException;

import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;

import validation.ValFileName;

public class SendUtil {

	/**
	 * Prefix for every log line written by the methods below.
	 */
	private static final String _classStr = SendUtil.class.getSimpleName(); // "SendUtil";
	
	/**
	 * Sends every selected item and reports per-item failures through ReceiveUtil.handleException.
	 * An empty selectedList makes get(0) throw before any transfer, and the outer finally still
	 * closes the dialog.
	 */
	public static void sendMultiFile(Shell pShell, ArrayList<TreeData> selectedList, boolean autoclose)
	{
		final String prefixStr  = _classStr +"::sendMultiFile:: ";
		Guilog.out_println(prefixStr+"ENTER");

		boolean success = true;
		boolean cancel = false;
		
		// One dialog is built here and reused for every item, so its status, stop and visibility
		// settings carry over from one item to the next.
		String title = Install.getDlgTitle("Send to z/OS");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, null);		
		ftpSimple.setUseBeep(false);
		ftpSimple.setUpdateInterval(1024);
		ftpSimple.setFinishedMsg("Transfer complete. Transmitted bytes:");
		try {
			// Only the first element's type is checked, and it decides the branch for the whole
			// list.
			TreeData firstElem = selectedList.get(0);
			String emsg = "";
			if (firstElem instanceof XMLData) {
			int totalCnt = selectedList.size();
			int cnt = 1;
			for(TreeData elem : selectedList) {
				// For example, the second of five items with tree path a/b gives "Sending  a/b  (2
				// of 5)".
				String dlgInitStatus = "Sending  "+elem.getPathInTree()+"  ("+cnt+" of "+totalCnt+")";
				try {
					ftpSimple.setInitStatusMsg(dlgInitStatus);
					
					sendFileToZos(pShell, (XMLData) elem, autoclose, ftpSimple);
					// The counter advances only after a send returns normally, so a failed item
					// keeps its number when the handler is called.
					cnt++;
					
				} catch (CancelException ex) {
					Guilog.out_println(prefixStr+"CancelException caught: message="+ex.getMessage());
					emsg = ex.getMessage();
					success = false;
					cancel = true;
				} catch (FtpException ex) {
					Guilog.out_println(prefixStr+"FtpException caught: message="+ex.getMessage());
					emsg = ex.getMessage();
					success = false;
				}  catch (LocalException ex) {
					Guilog.out_println(prefixStr+"LocalException caught: message="+ex.getMessage());
					emsg = ex.getMessage();					
					success = false;
				} finally {
					// Lets the user decide whether to go on with the remaining items
					Pair<Integer, Boolean> pairX = new Pair<Integer, Boolean>(new Integer(cnt), new Boolean(success));
					ReceiveUtil.handleException(pShell, ftpSimple, emsg, pairX, selectedList.size(), cancel);
					cnt = pairX.first.intValue();
					success = pairX.second.booleanValue();
					if (success == false) {
						break;
					}
					// Clears the cancel flag so the next item is not treated as cancelled.
					cancel = false;
				}
				
			} // end for
			// Reached with success still true only when no item ended the loop, and only then is
			// the finished state shown.
			if (success) {
				boolean useBeep = false;
				ftpSimple.setFinished(useBeep);
			}
			} else if (firstElem instanceof InertTreeData) {
				int cnt = 1;
				// The lock is taken before any folder is sent, and the finally below releases it
				// on every way out of this branch, including the early return.
				FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(pShell);
				try {
					boolean lockAcquired = ftpLockPrompt.acquireLock();
					if (lockAcquired) {
						for(TreeData elem : selectedList) {

						try {
							// The stop button is switched off for folder sends; sendDirToZos never
							// switches it back on.
							ftpSimple.enableStop(false);
							sendDirToZos(pShell, elem, autoclose, ftpSimple);
							cnt++;
						} catch (CancelException ex) {
							Guilog.out_println(prefixStr+"CancelException caught: message="+ex.getMessage());
							emsg = ex.getMessage();
							success = false;
							cancel = true;
						} catch (FtpException ex) {
							Guilog.out_println(prefixStr+"FtpException caught: message="+ex.getMessage());
							emsg = ex.getMessage();
							success = false;
						}  catch (LocalException ex) {
							Guilog.out_println(prefixStr+"LocalException caught: message="+ex.getMessage());
							emsg = ex.getMessage();					
							success = false;
						} finally {
							Pair<Integer, Boolean> pairX = new Pair<Integer, Boolean>(new Integer(cnt), new Boolean(success));
							ReceiveUtil.handleException(pShell, ftpSimple, emsg, pairX, selectedList.size(), cancel);
							cnt = pairX.first.intValue();
							success = pairX.second.booleanValue();
							if (success == false) {
								break;
							}
							cancel = false;
						}
						
						} // end for
						if (success) {
							boolean useBeep = false;
							ftpSimple.setFinished(useBeep);
						}
					} else {
						// Leaves without sending anything; both finally blocks still run, but the
						// EXIT log line is skipped.
						return;
					} // end if (lockAcquired)
				}finally {
					ftpLockPrompt.releaseLock();
				} // end finally
			} else {
				// Reached when the first element is neither XMLData nor InertTreeData.
				String msg = "The selected folders are not valid for sending files.";
				TroubleWidget.open(pShell, msg);
			} // endif
			
		} finally {
			// Sits in a finally block so the dialog is closed even when a send throws something
			// the inner catches do not handle.
			ftpSimple.close(); // hide dialogue
		} // end finally (ftpSimple)	
		Guilog.out_println(prefixStr+"EXIT");
	}


	/**
	 * Sends one file after asking for the target with RemoteFileDialog. It throws LocalException
	 * when the file is open in an editor or is an unretrieved remote stub, and CancelException
	 * when the dialog returns null. An FtpException from the transfer is caught here and passed to
	 * ReceiveUtil.handleFtpError.
	 */
	public static void sendFileToZos(Shell pShell, XMLData xmlData, boolean autoclose, FtpTransferSimple ftpSimple)
		throws FtpException, CancelException, LocalException
	{
		final String prefixStr = _classStr +"::sendFileToZos:: ";
		
		Guilog.out_println(prefixStr+"ENTER");
		
		boolean success_flag = false;
		
		if (ReceiveUtil.openForEdit(pShell, xmlData)) {
			String msg = "File "+xmlData.getPathInTree()+" is open for edit.  Exit editor first.";
			throw new LocalException(msg);
		}
		
		boolean remote_location = xmlData.getRemoteFlag();
		boolean retrieve_flag = xmlData.getRetrieveFlag();
		
		
		// A remote item that has not been retrieved has no real local content to send.
		if (remote_location && (retrieve_flag == false) )
		{
			String msg = "Program is a dummy stub, nothing to send.";
			throw new LocalException("Program is a dummy stub, nothing to send.");
		}

		String fullPath = xmlData.getFullPath();
		final String dirPath = Install.inputPathDrop(fullPath); // user directory
		       
		String outPath = xmlData.getRemoteLibrary();  // write location 

		// Only remote items offer their remote library as the dialog's default target; local items
		// open the dialog with null.
		String remotePDS = outPath;
		if (xmlData.getRemoteFlag() == false) {
			remotePDS = null;
		}
		
		
		String progName = Install.inputfileName(fullPath);
		final String jobName = Install.inputfileName2(fullPath);
		
		
		RemoteFileDialog remoteDialog = 
		new RemoteFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,"Send file to Remote System", remotePDS);
		String remote_pds_library = remoteDialog.open(progName, Install.getFtpDialog(), "  Send  ");	
		String newfile = remoteDialog.getFileName();	
		final String memberName = remoteDialog.getMemberName();
		
		// The name picked in the dialog replaces the derived name, so the failure message below
		// shows what the user chose.
		progName = newfile;
		
		if (  remote_pds_library == null ) {
		    String msg = FtpTransferSimple.getUserCancelMsg();
			throw new CancelException(msg);
		}
		
		outPath = remote_pds_library;
		// Final copies are required because the local class FtpJob captures them.
		final String sync_outPath = outPath;

		success_flag = true;
		final String transferEncoding_name = remoteDialog.transferEncoding_name;
		// Runs inside ftpSimple.iterate; a false result from ftp_zos_putMFfile is recorded with
		// setFailed.
		class FtpJob extends FtpRunnable {
			public void run(TransferDialog trDialog) throws FtpException, IOException  {
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				clientFTP.setTransferCodesetOptions(transferEncoding_name);
				boolean successFlag = clientFTP.ftp_zos_putMFfile(dirPath, jobName,
					sync_outPath, memberName, trDialog);
				setFailed(!successFlag);
			}
		}
		FtpJob ftpCommJob = new FtpJob();
		
		try {
			ReceiveUtil.openFtpSimple(ftpSimple);
			ftpSimple.enableStop(true);
			success_flag = ftpSimple.iterate(ftpCommJob);
			ftpSimple.setVisible(false);
			// Remote updates are purged only when the file went back to the library it came from,
			// compared ignoring case; for example, a library of USER.SRC and a dialog answer of
			// user.src match.
			if( xmlData.getRemoteFlag() && success_flag && 
					outPath.equalsIgnoreCase(
							(xmlData.getRemoteLibrary())))
			{
				UpdateUtil.purgeRemoteUpdates(pShell, fullPath, remote_pds_library );
			}
			// After a successful put, a false PDS_type tells the user the member went into a
			// sequential dataset and not into a library.
			if (success_flag && Install.getFtpDialog().getClientFTP().PDS_type == false) {
			  String msg = prefixStr+
				  "Send successful, file "+memberName+" was placed into a sequential dataset on z/OS.\nDSN="+remote_pds_library;
			  TroubleWidget.open(msg);                             
			} 			
		} catch (FtpException ex) {
			String rmessage = "Send for "+progName+" failed.";
			Guilog.out_println(prefixStr+rmessage);
			ReceiveUtil.handleFtpError(ftpSimple, rmessage, null);
		} 

		Guilog.out_println(prefixStr+
		"in tree default listener: clicked on sendToZos="+fullPath);                         
		
		Guilog.out_println(prefixStr+"EXIT");

	}
	
	
	/**
	 * Sends the plain files of a folder. It asks repeatedly until the remote name is a PDS. When
	 * the chosen file name holds '*', it builds or reuses a transfer list file, has the user
	 * confirm it, and hands it to SendFilesToZos2.
	 */
	public static void sendDirToZos(Shell pShell, TreeData selectedData, boolean autoclose, FtpTransferSimple ftpSimple)
		throws FtpException, CancelException, LocalException
	{
		final String prefixStr = _classStr +"::sendDirToZos:: ";
		
		Guilog.out_println(prefixStr+"ENTER");
		
		boolean success_flag = false;

		ArrayList<TreeData> childList;
		// The child list is read under the NodeFactory lock and copied, keeping only
		// non-directories, so the rest of the method works on a stable list outside the lock.
		synchronized (NodeFactory.getLockObj() ) {
			if (selectedData.isDeleted() ) {
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				String msg = "TreeData is no longer valid; Another thread must have modified the file.";
				throw new LocalException("TreeData is no longer valid; Another thread must have modified the file.");				
			}
			ArrayList<TreeData> tempList = NodeFactory.getChildList(selectedData);
			childList = new ArrayList<TreeData> (tempList.size());
			for(TreeData elem : tempList) {
				if (elem.isDirectory() == false) {
					childList.add(elem);
				}	
			}
		} 
		// A folder with only subfolders, or with no children, ends here with a LocalException that
		// the caller's handler shows.
		if (childList.isEmpty() ) {
			String msg =  "The selected folder does not contain files to send."+
			System.lineSeparator()+System.lineSeparator()+
				   "selected folder="+selectedData.getPathInTree();
			throw new LocalException(msg);
		} 
			 
		boolean remote_location = selectedData.getRemoteFlag();
		selectedData.getRetrieveFlag();

		String remotePDS = null;
		
		// A remote folder offers the directory part of its full path as the default PDS name.
		if (remote_location) {		
			remotePDS = Install.inputfileDir(selectedData.getFullPath());
		}
		
		RemoteFileDialog remoteDialog = 
		new RemoteFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,"Send files to Remote System", remotePDS);
		boolean isPds = false;
		// Each pass reopens the dialog; a null answer throws CancelException, and a name that is
		// not a PDS shows a warning and loops again.
		while( !isPds ) { // ask until a valid PDS name is given

			remotePDS = remoteDialog.open("?", Install.getFtpDialog(), "Send ");
			if(  remotePDS == null  ) {
				String msg = FtpTransferSimple.getUserCancelMsg();
				throw new CancelException(msg);				
			}

			// Final copy for the local class below, which is created anew on each pass.
			final String sync_remotePDS = remotePDS;
			String dlgInitStatus = "Checking remote PDS name.";
			ftpSimple.setInitStatusMsg(dlgInitStatus);

			class FtpJob extends FtpRunnable {
				public  boolean isPds = false;

				public void run(TransferDialog trDialog) throws FtpException, IOException  {
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					isPds = clientFTP.ftp_zos_isPDS(sync_remotePDS);         
				}
			}
			FtpJob ftpCommJob = new FtpJob();

			ReceiveUtil.openFtpSimple(ftpSimple);
			success_flag = ftpSimple.iterate(ftpCommJob);
			// The result is read from the job's field after iterate returns, because run cannot
			// return a value.
			isPds = ftpCommJob.isPds;
			try {
				java.lang.Thread.sleep(750); // Wait 3/4 of a second
			} catch (InterruptedException iex) {
			}
			ftpSimple.setVisible(false);

			if(!isPds) { // Invalid PDS name
				String msg = "Remote file "+remotePDS+
				" on z/OS must exist and it must be of PDS/Library type, try again.";
				TroubleWidget.open(pShell, "Remote file "+remotePDS+
						" on z/OS must exist and it must be of PDS/Library type, try again.");
							
    			continue;// Try for another PDS name
			} else { // pds name is valid
				ftpSimple.updateStatus("Established remote PDS name; continuing with transfer.");
				break; // while loop
			} // endif

		} // end while
		                 	
    	// The dialog's file name is used as a wildcard pattern. Swapping '*' for a space changes
    	// the string only when a '*' is present; for example, "PAY*" becomes "PAY ", so the two
    	// differ and the list-based transfer runs.
    	String progName = remoteDialog.getFileName();
    	String remoteProg = progName;
    	String tempName = progName.replace('*', ' ');
                    
    	if(!tempName.equals(progName))
    	{
    		WildCardFilter wildCard = new WildCardFilter();
    		// The list file is historyDir/<mfTransferToLog>.<folder dir>.txt, and the working copy
    		// adds ".temp~"; any leftover working copy is deleted first.
    		String remote_logList = Install.historyDir.toString()+File.separator+
    				Install.mfTransferToLog + 
    				"."+Install.inputfileDir(selectedData.getFullPath())+
    				".txt";
    		String remote_logTemp = remote_logList + ".temp~";
    		
    		if (new File(remote_logTemp).exists()) {
    			new File(remote_logTemp).delete();
    		}
    		
    		final File remote_logFile = new File(remote_logList);            	
    		Install.createPath(remote_logFile);                 	

    		String [] remoteList;
            HistoryFileManager fileManager = new HistoryFileManager();
            
    		// A list that loads as null or empty is deleted, so it does not trigger the restart
    		// prompt below.
    		if (remote_logFile.exists()) {
    			remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
    			if(remoteList == null) {
    				remote_logFile.delete(); // Don't bother keeping 0 length file				
    			} else if(remoteList.length == 0) {
    				remote_logFile.delete(); // Don't bother keeping 0 length file
    			}
    		}

    		boolean restart_request = false;
    		// A list file that is still present marks an unfinished earlier send. Answering yes
    		// reuses it unchanged, and answering no deletes it so a fresh list is built.
    		if (remote_logFile.exists()) {
    			AcceptDialog acceptDialog = new AcceptDialog(pShell,
    					SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
    					"Confirm Send to z/OS restart", "The last 'Send to z/OS' transfer for:" +
    							"\n\n '"+Install.inputfileName(selectedData.getFullPath())+"'"+
    							"\n\n"+    					
    							"did not complete." +
    							"\n\n"+
    							"Would you like to restart?");
    			acceptDialog.open();
    			restart_request = acceptDialog.hitYes();
    			if (restart_request == false) {
    				remote_logFile.delete();
    			}
    		}                  	

    		if (!remote_logFile.exists()) {                        
    			// Array size comes from the folder node's count; entries after the last filled
    			// index stay null.
    			remoteList = new String[
    			                        selectedData.getTreeNode().getCount()];
    			int cnt = 0;
    			for(TreeData elem : childList) {                            	
    				String fullPath = elem.getFullPath();
    				String fileName = Install.inputfileName(fullPath);
    				// Keeps only files whose names match the wildcard pattern.
    				boolean acceptedItem = wildCard.test(fileName, progName);

    				if( acceptedItem ) {                            		                                                                   
    					if (new File(fullPath).isDirectory()) {                                	    
    					} else {
    						// If it is a loaded program (dummy stub) don't add to transfer list                                		
    						boolean loaded_file = true;
    						// A file is listed only when isDummyStubLoaded returns true for it.
    						loaded_file = Install.isDummyStubLoaded(new File(fullPath));       
    						if(loaded_file) {
    							String temp_file = Install.inputfileName(fullPath);
    							// The send and receive log files are never listed.
    							if (!fileName.equals(Install.ftpSendLog) && !fileName.equals(Install.ftpReceiveLog) ) {
    								ValFileName valFile = new ValFileName();
    								// Names are checked with a length limit of 8; a rejected name
    								// is reported and skipped, and the loop moves on to the next
    								// file.
    								String msg = valFile.validateNameMsgoff(null , temp_file, 8);
    								if(msg != null) {
    									TroubleWidget.open(pShell, 
    											msg+"\n\n"+
    									"The file will be excluded from the list of files on the following 'Send files to z/OS' window.");
    									
    									continue;
    								}                                			
    								// Drops the first and last characters of the PDS name; for
    								// example, 'USER.SRC' in quotes with member PAYROLL gives the
    								// entry USER.SRC(PAYROLL).
    								String tempPDS = remotePDS.substring(1,remotePDS.length()-1);                                			
    								remoteList[cnt++] = tempPDS+'('+temp_file+')';
    							}
    						} 
    					} 	                                	
    				}
    			}                        	        
    			FileService.copyBufferToFile(remoteList, new File(remote_logList));
    		}
    		
    		// The list is reread from disk so that a reused restart list and a freshly written one
    		// are treated alike.
    		String tempList[] = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
    		if (tempList.length < 1) {
    			throw new LocalException("Nothing was transferred");
    		}
    		             		
    		boolean update = true; // Always update
    		boolean verify = false; // Create files, do not verify (yet)
    		boolean archive = true; // Always archive
    		// The dialog gets the list file path, and a false return is treated as a user cancel.
    		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell,
     		    SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, "Send files to z/OS"); 
    		boolean sync_zOS = selectionDialog.openAddOff(remote_logList); // Do not allow additional items
    		if(sync_zOS == false) {
    		    String msg = FtpTransferSimple.getUserCancelMsg();
    		    
    			throw new CancelException(msg);
    		}                 		

    		// Copy the list to the temporary .temp~ file
	    	FileService.copyFile(new File(remote_logList), new File(remote_logTemp));

    		// Reread after the dialog, so the check sees what the list file holds at this point.
    		remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
    		if (remoteList.length < 1) {
    			throw new LocalException("Nothing was transferred");
    		}

    		ftpSimple.setVisible(false);
    		
    		SendFilesToZos2 sendToZos = new SendFilesToZos2(pShell, Install.getFtpDialog(), autoclose,
    				remoteDialog.transferEncoding_name);
    		
    		// A false result is reported as a user stop through LocalException.
    		success_flag = sendToZos.sendFiles(selectedData.getFullPath(), remote_logTemp, remote_logList);
    		if (success_flag == false) {
    			throw new LocalException(FtpTransferSimple.getUserStopMsg());    		    
    		}

    	}
		        
		Guilog.out_println(prefixStr+"EXIT");
		
	}
}
