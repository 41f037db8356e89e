package garsaZo;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;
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

/**
 * Module to support all actions required to send all local updates back to z/OS.
 */
public class UpdateUtil {

	/**
	 * Main interface method for the purpose of updating an individual PDS or flat file on z/OS.
	 * 
	 * @param pShell - parent shell to this action.
	 * @param source_listdata - list of treedata elements involved in the transfer.
	 * @param autoclose - flag which if true indicates that the post transfer message dialog <br>
	 * should be automatically closed if possible. Note: Closing the popup can be successful <br>
	 * only if the the z/OS system is SYSLOG is reporting correctly.
	 * 
	 */
	public static void updatePdsOnZos(Shell pShell, ArrayList<TreeData> source_listdata, boolean autoclose) {
		final String prefixStr = "UpdateUtil::updatePdsOnZos:: ";
		Guilog.out_println(prefixStr+"ENTER");

		boolean success = false;
		boolean cancel = false;
		String title = Install.getDlgTitle("Update to z/OS");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, enableStop, null);
		ftpSimple.setUseBeep(false);
		ftpSimple.setUpdateInterval(1024);
		ftpSimple.setFinishedMsg("Transfer complete. Transmitted bytes:");
		String emsg = "";
		Pair<Integer, Boolean> result;

		try {
			// The type of the first element decides the branch for the whole list, and every
			// element is then cast or handled by that type; an empty list throws
			// IndexOutOfBoundsException here.
			TreeData firstElem = source_listdata.get(0);
			if(firstElem instanceof XMLData) {
				int totalCnt = source_listdata.size();
				int cnt = 1;

				for (TreeData elem : source_listdata) {
					try {
						// Pre-transfer
						String dlgInitStatus = "Sending  "+elem.getPathInTree()+"  ("+cnt+" of "+totalCnt+")";
						ftpSimple.setInitStatusMsg(dlgInitStatus);
						// Success is set before the transfer so the finally block sees true unless
						// the transfer returns false or one of the caught exceptions clears it.
						success = true;

						// Do the transfer itself
						success = updateFileOnZos(pShell, (XMLData)elem, autoclose, ftpSimple);
						// Stop is re-enabled because updateFileOnZos disables it while opening the
						// dialog.
						ftpSimple.enableStop(true);
						cnt++;
					} catch (CancelException e) {
						Guilog.out_println(prefixStr+"CancelException caught: message="+e.getMessage());
						emsg = e.getMessage();
						success = false;
						cancel = true;
					} catch (FtpException fte) {
						Guilog.out_println(prefixStr+"FtpException caught: message="+fte.getMessage());
						emsg = fte.getMessage();
						success = false;
					} catch (LocalException lce) {
						Guilog.out_println(prefixStr+"LocalException caught: message="+lce.getMessage());
						emsg = lce.getMessage();
						success = false;
					} finally {
						// handleException may rewrite both the count and the success flag through
						// this pair, so both are read back from it; a false flag stops the loop at
						// the current element.
						result = new Pair<Integer, Boolean>(new Integer(cnt), new Boolean(success));
						ReceiveUtil.handleException(pShell, ftpSimple, emsg, result, source_listdata.size(), cancel);
						cnt = result.first.intValue();
						success = result.second.booleanValue();
						if(!success)
							break;
						// The cancel flag is cleared after each element so a cancel is reported to
						// handleException only for the element that raised it.
						cancel = false;
					}
				}
				if(success) {
					boolean useBeep = false;
					// If the call is to transfer a buffer, we only want the finish line to be updated upon return of the completed set
					ftpSimple.setFinished(false);
				}
			} else if(firstElem instanceof InertTreeData) {
				// The FTP lock is taken once for the whole directory list and released in the
				// inner finally, including on break or exception.
				FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(pShell);
				try {
					// First check that we can get the ftp resource
					boolean lockAcquired = ftpLockPrompt.acquireLock();
					if(!lockAcquired)
						return;

					int cnt = 1;
					for (TreeData elem : source_listdata) {
						try {
							ftpSimple.enableStop(false);
							// Unlike the file branch, the directory result itself decides success,
							// so a false return ends the loop after handleException.
							success = updateDirOnZos(pShell, elem, autoclose, ftpSimple);
							cnt++;
						} catch (CancelException e) {
							Guilog.out_println(prefixStr+"CancelException caught: message="+e.getMessage());
							emsg = e.getMessage();
							success = false;
							cancel = true;
						} catch (FtpException fte) {
							Guilog.out_println(prefixStr+"FtpException caught: message="+fte.getMessage());
							emsg = fte.getMessage();
							success = false;
						} catch (LocalException lce) {
							Guilog.out_println(prefixStr+"LocalException caught: message="+lce.getMessage());
							emsg = lce.getMessage();
							success = false;
						} finally {
							Guilog.out_println(prefixStr+"finally entered; emsg=="+emsg);
							result = new Pair<Integer, Boolean>(new Integer(cnt), new Boolean(success));
							ReceiveUtil.handleException(pShell, ftpSimple, emsg, result, source_listdata.size(), cancel);
							cnt = result.first.intValue();
							success = result.second.booleanValue();
							if(!success) 
								break;
							cancel = false;
						}
					}
					if(success) {
						boolean useBeep = false;
						// If the call is to transfer a buffer, we only want the finish line to be updated upon return of the completed set
						ftpSimple.setFinished(false);
					}
				} finally {
					ftpLockPrompt.releaseLock();
				}
			}
		} finally {
			// The dialog is closed on every exit path, including exceptions that are not caught
			// above.
			ftpSimple.close();
		}    
		Guilog.out_println(prefixStr+"EXIT");
		return;
	}

	/**
	 * Updates a source PDS member on z/OS. The transmitted code is the same code received. 
	 * <br><br>
	 * Returns a boolean flag indicating if the update was successful.
	 * 
	 * @param pShell - parent shell to this action.
	 * @param xmlData - xml tree data pdata of the file on the workstation.
	 * @param autoclose - flag which if true indicates that the post transfer message dialog <br>
	 * should be automatically closed if possible. Note: Closing the popup can be successful <br>
	 * only if the the z/OS system is SYSLOG is reporting correctly.
	 * @param ftpSimple - supporting ftp worker object used to report back data status and errors.
	 * 
	 * @return boolean flag indicating success.
	 * 
	 * @throws CancelException thrown when user initiates cancel action.
	 * @throws FtpException thrown when ftp communications have an error.
	 * @throws LocalException thrown when local errors are detected.
	 * 
	 */
	private static boolean updateFileOnZos(Shell pShell, XMLData xmlData, boolean autoclose, 
			FtpTransferSimple ftpSimple) throws CancelException, FtpException, LocalException {
		final String prefixStr = "UpdateUtil::updateFileOnZos:: ";
		Guilog.out_println(prefixStr+"ENTER");
		boolean success_flag = false;

		// Edit state is checked first, then remote origin, then whether content was retrieved; a
		// remote file never retrieved is only a stub.
		if(xmlData.getIsOpenForEdit()) {
			String msg = "The program is opened for edit. Please close it first.";
			throw new LocalException(msg);
		}

		boolean remote_location = xmlData.getRemoteFlag();
		boolean retrieve_flag = xmlData.getRetrieveFlag();
		if(!remote_location) {
			String msg = "File is not of remote origin.";
			throw new LocalException(msg);
		} else {
			if(remote_location && !retrieve_flag) {
				String msg = "Program is a dummy stub, nothing to send.";
				throw new LocalException(msg);
			}
		}

		// Set up ftp input parameters
		String filePath = xmlData.getFullPath();
		String dirPath = Install.inputPathDrop(filePath);
		Guilog.out_println(prefixStr+"dirPath=="+dirPath);
		String outPath = xmlData.getRemoteLibrary();
		Guilog.out_println(prefixStr+"outPath=="+outPath);
		String progName = Install.inputfileDropExt(Install.inputfileName(filePath));
		String jobName = Install.inputfileName2(filePath);
		Guilog.out_println(prefixStr+"progName=="+progName);
		Guilog.out_println(prefixStr+"jobName=="+jobName);

		// Check for invalid progName, jobName
		ValFileName valFile = new ValFileName();
		// Member names are checked against an 8-character limit; an invalid name is shown to the
		// user and aborts this file.
		String msg = valFile.validateNameMsgoff(pShell, progName, 8);
		if(msg!=null) {
			TroubleWidget.open(pShell, msg+"\n\nThe file will be excluded from the list of files on the following 'Update files on z/OS' window.");
			throw new LocalException(msg);
		}

		// Responsible for choosing the correct codeset for the transfer.
		final String sync_transferCodeset = Install.getTransferCodeset(pShell, filePath).second;

		// Create the ftp interface command
		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();

				// select the correct codeset for this transfer
				clientFTP.setTransferCodesetOptions(sync_transferCodeset);

				// Put the file
				boolean successFlag = clientFTP.ftp_zos_putMFfile(dirPath, jobName, outPath, progName, trDialog);
				// Failure is reported through the runnable's state instead of an exception.
				setFailed(!successFlag);
				return;
			}
		};

		// Stop stays disabled while the dialog opens and is enabled only for the transfer itself.
		ftpSimple.setEnableStop(false);
		ftpSimple.open(Install.getFtpDialog());
		ftpSimple.enableStop(true);
		success_flag = ftpSimple.iterate(ftpCommJob);

		// Removes this member's entry from the update history once iterate reports success.
		if(success_flag)
			purgeRemoteUpdates(pShell, filePath, outPath);

		Guilog.out_println(prefixStr+"EXIT");
		return success_flag;
	}

	/**
	 * Handles directory selections by allowing user to select one or more files from<br>
	 * the directory for transfer to z/OS.<br><br>
	 * 
	 * @param pShell - parent shell for dialog display.
	 * 
	 * @param selectedData - treeData of directory of files on the client wks that will be iterated through. 
	 * 
	 * @param autoclose - flag which if true indicates that the post transfer message dialog <br>
	 * should be automatically closed if possible. Note: Closing the popup can be successful <br>
	 * only if the the z/OS system is SYSLOG is reporting correctly.
	 * 
	 * @param ftpSimple - supporting ftp worker object that holds the ftp listener interface dialog.
	 * 
	 * @return boolean flag indicating if the directory is synchronized with z/OS.
	 * 
	 * @throws - CancelException thrown if user cancels the operation.
	 * @throws - FtpException thrown when various ftp communication errors arise.
	 * @throws - LocalException thrown when GUI a selection of this type cannot initiate.
	 * 
	 */
	private static boolean updateDirOnZos(Shell pShell, TreeData selectedData, boolean autoclose, 
			FtpTransferSimple ftpSimple) throws CancelException, FtpException, LocalException {
		final String prefixStr = "UpdateUtil::updateDirOnZos:: ";
		Guilog.out_println(prefixStr+"ENTER");
		boolean success_flag = false;

		// Resolve synchronization problems caused by unsynchronized access to nodeFactory by first getting a copy of all
		// data to memory directly after entry to this block.
		ArrayList<TreeData> childList;
		// The deleted check and the child list read happen under the same lock, so the list is a
		// consistent snapshot even if another thread alters the tree later; the rest of the method
		// works only from this copy.
		synchronized(NodeFactory.getLockObj()) {
			if(selectedData.isDeleted()) {
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				String msg = "TreeData is no longer valid; Another thread must have modified the file.";
				throw new LocalException(msg);
			}

			childList = NodeFactory.getChildList(selectedData);
		}

		String progName = "";
		String remoteProg = "";
		String inputPath = selectedData.getFullPath();
		boolean item_selected = false;
		boolean remote_location = selectedData.getRemoteFlag();
		boolean retrieve_flag = selectedData.getRetrieveFlag();
		if(!remote_location) {
			String msg = "Directory is not of remote type, transfer terminated";
			throw new LocalException(msg);
		}

		// Single quotes make z/OS FTP treat the name as fully qualified instead of prefixing it
		// with the user's high-level qualifier.
		String remotePDS = "'"+Install.inputfileDir(inputPath)+"'";

		// check that the remote mutli file to be synced is a PDS, exit nicely if it is not
		String dlgInitStatus = "Checking remote PDS name.";
		ftpSimple.setInitStatusMsg(dlgInitStatus);
		// A named local class is used so isPds can be read after iterate; it stays false if the
		// job never runs, which is treated as not a PDS.
		class FtpJob extends FtpRunnable {
			public boolean isPds = false;
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				isPds = clientFTP.ftp_zos_isPDS(remotePDS);
			}
		}
		FtpJob ftpCommJob = new FtpJob();
		ftpSimple.setEnableStop(false);
		ftpSimple.open(Install.getFtpDialog());
		ftpSimple.enableStop(true);
		ftpSimple.iterate(ftpCommJob);
		if(!ftpCommJob.isPds) {
			String msg = "Remote file "+remotePDS+" on z/OS must exist and it must be of PDS/Library type, try again.";
			throw new LocalException(msg);
		}
		ftpSimple.updateStatus("Established remote PDS name; continuing with transfer.");
		ftpSimple.setVisible(false);
		// The pattern is fixed to "*.*", so replacing '*' always changes it and the wildcard block
		// below always runs.
		progName = "*.*";
		remoteProg = progName;

		// only wildcard selections are handled here
		String tempName = progName.replace('*',' ');
		if(!tempName.equals(progName)) {

			// filter out the programs that work with progName
			WildCardFilter wildCard = new WildCardFilter();
			// Per-directory index of members to send, e.g.
			// historyDir/<mfSyncWithZosLog>.<directory>.txt; if it survives from an earlier run,
			// that transfer did not finish and a restart is offered.
			String remote_logList = Install.historyDir.toString()+File.separator+Install.mfSyncWithZosLog+"."+Install.inputfileDir(selectedData.getFullPath())+".txt";
			String remote_logTemp = remote_logList+".temp~";
			// A leftover temp copy from an earlier run is removed before a new one is written.
			if((new File(remote_logTemp)).exists())
				(new File(remote_logTemp)).delete();
			File remote_logFile = new File(remote_logList);
			Install.createPath(remote_logFile);
			HistoryFileManager fileManager = new HistoryFileManager();
			// An unreadable or empty index is deleted so that it is neither offered for restart
			// nor sent.
			if(remote_logFile.exists()) {
				String[] remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
				if(remoteList==null) {
					remote_logFile.delete();
				} else {
					if(remoteList.length==0)
						remote_logFile.delete();
				}
			}

			// ask the user to restart or not
			boolean restart_request = false;
			if(remote_logFile.exists()) {
				AcceptDialog acceptDialog = new AcceptDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Confirm Update z/OS restart",
						"The last 'Update z/OS' transfer for:\n\n "+remotePDS+"\n\n"+
								"did not complete."+"\n\n"+
								"Would you like to restart?");
				acceptDialog.open();
				restart_request = acceptDialog.hitYes();
				if(!restart_request)
					remote_logFile.delete();
			}

			// Generate a remote index file
			if(! remote_logFile.exists()) {
				// filter  
				String[] remoteList = new String[selectedData.getTreeNode().getCount()];
				int cnt = 0;
				for (TreeData elem : childList) {
					String fullPath = elem.getFullPath();

					String fileName =Install.inputfileName(fullPath);
					boolean acceptedItem = wildCard.test(fileName, progName);

					// acceptedItem means file is a member of the PDS.
					if(acceptedItem) {

						// decide if the program is a file whose content has been loaded
						if(!(new File(fullPath).isDirectory())) {
							boolean loaded_file = true;
							loaded_file = Install.isDummyStubLoaded(new File(fullPath));

							// Apply text file filtering logic
							if(loaded_file) {

								// Make sure we exclude any local control file which is not a real MF, such as the ftp logs
								String temp_file = Install.inputfileName(fullPath);
								// FTP send and receive logs live beside the members and must not
								// be listed as members.
								if(fileName.equals(Install.ftpSendLog) || fileName.equals(Install.ftpReceiveLog))
									continue;

								// Check for invalid remote program names and pass over to prompt user
								// for corrections.
								ValFileName valFile = new ValFileName();
								// No shell is passed, so validation shows nothing itself; the
								// message is shown by TroubleWidget and the file is left out of
								// the list.
								String msg = valFile.validateNameMsgoff(null, temp_file, 8);
								if(msg!=null) {
									TroubleWidget.open(pShell, msg+"\n\nThe file will be excluded from the list of files on the following 'Update files on z/OS' window.");
									continue;
								}

								// this is a loaded, file
								String tempPDS = remotePDS.substring(1, remotePDS.length()-1);
								remoteList[cnt++] = tempPDS+'('+temp_file+')';
							}								
						}
					}
				}
				FileService.copyBufferToFile(remoteList, remote_logFile);
			}

			// test that the remote selection list is legitimate
			String[] tempList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
			if(tempList.length <= 0) {
				String msg = "Program selection list is empty, transfer terminated";
				throw new LocalException(msg);
			}

			// Run the ButtonSelectionDialog to have the user choose the programs for transfer
			boolean update = true;
			boolean verify = false;
			boolean archive = true;
			ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(pShell, 
					SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, "Update files on z/OS");
			// The dialog edits the index file itself, so the list is loaded again afterwards and
			// may now be empty.
			boolean sync_zOS = selectionDialog.openAddOff(remote_logList);

			// if the user hits the cancel button
			if(!sync_zOS) {
				Guilog.out_println(prefixStr+"Detected user cancel; EXIT");
				String msg = FtpTransferSimple.getUserCancelMsg();
				throw new CancelException(msg);
			}

			// Copy the log file to a temp File for archiving
			FileService.copyFile(new File(remote_logList), new File(remote_logTemp));

			// test again that the remote selection list is legitimate after adjustments
			String[] remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
			if(remoteList.length <= 0) {
				String msg = "Program selection list is empty, transfer terminated";
				throw new LocalException(msg);
			}

			// Start FTP transfer
			SendFilesToZos2 sendToZos = new SendFilesToZos2(pShell, Install.getFtpDialog(), autoclose, TransferCodeset.ASCII);
			// The temp copy and the live index are both passed, and members are sent as ASCII.
			success_flag = sendToZos.sendFiles(inputPath, remote_logTemp, remote_logList);
			Guilog.out_println(prefixStr+"returned from sendToZos.sendFiles(); success_flag=="+success_flag);
			if(!success_flag) {
				ftpSimple.updateStatus("File transfer was cancelled.");
			}
			Guilog.out_println(prefixStr+"EXIT");
		}

		Guilog.out_println(prefixStr+"EXIT");
		return success_flag;
	}

	/**
	 * Removes history entries from mf update log.
	 * 
	 * @param pShell - parent shell to this action.
	 * 
	 * @param filePath - full path to file that was correctly updated on z/OS.
	 * 
	 * @param i_library - complete path to remote library from which the MF was sent.
	 * 
	 */
	public static void purgeRemoteUpdates(Shell pShell, String filePath, String i_library) {
		// A null path or library makes this a no-op.
		if(i_library!=null && filePath!=null) {
			String remote_logOriginal = Install.historyDir.toString()+File.separator+Install.mfUpdateLog;
			HistoryFileManager fileManager  = new HistoryFileManager();

			String temp_lib = i_library;
			// Character 39 is the single quote; a quoted library is unwrapped, and an empty
			// library string throws at charAt(0).
			char quote = (char)39;
			if(temp_lib.charAt(0)==quote && temp_lib.charAt(temp_lib.length()-1)==quote)
				temp_lib = temp_lib.substring(1, temp_lib.length()-1);

			// The key has the same LIB(MEMBER) form written to the update history.
			String remoteList = temp_lib+"("+Install.inputfileName(filePath)+")";
			fileManager.removeHistory(pShell, new File(remote_logOriginal), remoteList);
		}
	}
}
