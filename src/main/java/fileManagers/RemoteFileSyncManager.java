/*
 * Compares the member names of a remote z/OS PDS with the files in a local directory and lets the
 * user transfer the differences in each direction. syncWithRemotePDS fetches the member list over
 * FTP into a temp file and cancels out names found on both sides. It then offers unmatched remote
 * members for receiving and unmatched local files for sending, each through a multi-select dialog.
 * Before a receive, addDummyItems creates stub files for the chosen members, and removeDummyItems
 * deletes them afterwards. syncWithRemotePDS sets the fields pdsName, fullPath, clientFTP and
 * _dataTree, which the other methods read, so it must run first.
 */
package fileManagers;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.ButtonSelectionDialog;
import dialogues.ConnectDialogFTP;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.ProgressLoopFlag;
import run.ProgressStop;
import run.RefreshMainshellTree;
import run.TroubleWidget;

import screens.ReceiveScreen;
import screens.SendScreen;

import pelmeLor.LocalException;

import treeData.TreeData;

import validation.ValFileName;

import garsaZo.FtpLockPrompt;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class RemoteFileSyncManager {

	private static final String	_classStr = "RemoteFileSyncManager";

	/**
	 * Last path component of the local directory as returned by Install.inputfileName, used as the
	 * data set name for the FTP list and for wrapping local names.
	 */
	private String                pdsName;
	private String                fullPath = "";
	/**
	 * Codeset handed to SendScreen; the constructor starts it as ASCII.
	 */
	public	 String				  transferEncoding_name;
	private HistoryFileManager    historyManager;
	private ClientFTP             clientFTP;
	private ConnectDialogFTP      ftpDialog;
	/**
	 * Path of the last successful multi-select file, reset to null whenever a selection dialog
	 * closes without a usable selection.
	 */
	private String                PDS_members_List = null;
	private Shell				  shell;
	private RemoteFileDialog      newDialog;

	/**
	 * Captured under the NodeFactory lock at the start of each sync; addDummyItems refreshes
	 * _dataTree.
	 */
	private Tree        			_swtTree;
	private miraTro.Tree<TreeData> 	_dataTree;


	public RemoteFileSyncManager(Shell i_parent) {
		shell = i_parent;
		transferEncoding_name = TransferCodeset.ASCII;
		setPDS_members_List(null);  
		ftpDialog = Install.getFtpDialog();
		historyManager = new HistoryFileManager();
	}


	/**
	 * Runs the whole sync in order: remote list, matching, receive phase, send phase. An FTP
	 * failure or cancel in the first step returns before any local file is touched.
	 */
	public void syncWithRemotePDS(final TreeData selectedData, RemoteFileDialog i_newDialog, String i_fullPath){
		String prefixStr = _classStr + "::syncWithRemotePDS:: ";
		Guilog.out_println(prefixStr + " ENTER");

		// The deleted check and the tree capture happen under the shared node lock, so another
		// thread cannot delete the node between the two.
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				Guilog.out_println(prefixStr + "selectedData.isDeleted() == true; EXIT");
				return;
			}
			_swtTree = selectedData.getTree();
			_dataTree = selectedData.getDataTree();
		}

		final Shell pShell = shell;
		pdsName = Install.inputfileName(i_fullPath);
		fullPath = i_fullPath;
		newDialog = i_newDialog;

		File tempWorkDir = Install.tempDir;
		// mkdir creates only the last directory level, so the parent of Install.tempDir must
		// already exist.
		if (!tempWorkDir.exists()) {
			tempWorkDir.mkdir();
		}
		String pdsDirList = Install.tempDir.toString() + File.separator + "temp.zos.filelist.temp~";
		File temp_pdsMemberList = new File(pdsDirList);

		String lclDirList = Install.tempDir.toString() + File.separator + "temp.lcl.filelist.temp~";
		File temp_lclMemberList = new File(lclDirList);

		boolean refresh_FileList = true;

		// GET z/OS MEMBER-LIST

		boolean success_flag = true;
		// The job runs inside FtpTransferSimple; setFailed(true) makes ftpSimple.run() return
		// false, which ends the sync below.
		FtpRunnable ftpCommJob = new FtpRunnable() {
			// RECEIVE THE PDS MEMBER LIST INTO THE TEMP FILE
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				// In z/OS FTP, single quotes make the data set name fully qualified instead of
				// relative to the user prefix.
				boolean successFlag = clientFTP.ftp_zos_getPDSmebersList('\''+pdsName+'\'', pdsDirList, trDialog);
				setFailed(! successFlag);
			}
		};
		String title = Install.getDlgTitle("Receive PDS List from z/OS");
		FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, ftpCommJob);
		ftpSimple.setUpdateInterval(1024);
		ftpSimple.setInitStatusMsg("Retrieving PDS List");
		ftpSimple.setInitProgress("");
		ftpSimple.setFinishedMsg("List retrieved.");
		ftpSimple.setFailedMsg("RemoteFileSyncManager: No PDS libraries exist.");
		try {
			success_flag = ftpSimple.run();
		} catch (CancelException ce) {
			Guilog.out_println(prefixStr + " ftpSimple.run() returned false (failure)");
			return;
		} catch (FtpException ftpe) {
			Guilog.out_println(prefixStr + " ftpSimple.run() returned false (failure)");
			return;
		}
		if (!success_flag) {
			Guilog.out_println(prefixStr + " ftpSimple.run() returned false (failure)");
			return;
		}

		// Kept in the field because addDummyItems calls createDummyStub on it.
		clientFTP = Install.getFtpDialog().getClientFTP();

		boolean allInSync = true;

		//  REMOVE MATCH BETWEEN remoteList and lcl_files

		String[] remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);
		String[] lcl_files = new File(i_fullPath).list();

		int localIndex = 0;
		int remoteIndex = 0;
		// Matching pass: a matched pair has both entries set to null. A local directory or temp
		// file that is checked first is nulled, and remoteIndex-- makes the outer loop retry the
		// same remote entry. Example: remote "ABC", local ["sub", "abc.txt"]. "sub" is a
		// directory, so it is nulled and ABC is retried. The inner loop skips the null and matches
		// "abc" against ABC, nulling both.
		for (remoteIndex = 0; remoteIndex < remoteList.length; remoteIndex++) {

			// FIRST WORD OF THE LIST LINE IS THE MEMBER NAME
			ArrayList<String> words = ParseEztString.parseWords(remoteList[remoteIndex], ' ');

			// Each outer pass restarts the local scan from 0; entries that are already nulled are
			// skipped by the null check.
			for ( localIndex = 0; localIndex < lcl_files.length; localIndex++) {

				if (lcl_files[localIndex] != null) {
					String localName = Install.inputfileName(lcl_files[localIndex]);
					localName = Install.inputPathDropExt(localName);		//drop extension

					if (words.get(0).equalsIgnoreCase(localName)) {
						lcl_files[localIndex] = null;
						remoteList[remoteIndex] = null;
						break;
					} else {
						String filepath = this.fullPath + File.separator + lcl_files[localIndex];
						if (new File(filepath).isDirectory()) {
							// SKIP DIRECTORY, RETRY THE SAME REMOTE ENTRY
							lcl_files[localIndex] = null;
							remoteIndex--;
							break;
						} else {
							// A tilde anywhere in the name, or a leading dot, marks the file as a
							// temp or hidden file and never as a member.
							String localName2 = localName.replace("~", "");    //INTERNAL PROCESSING USES TILDE IN PROCESSING
							if (localName2.length() != localName.length() ||
								localName.startsWith(".") )
							{
								// TEMP FILE, SKIP
								lcl_files[localIndex] = null;
								remoteIndex--;
								break;
							}
						}
					}
				} 
			}
		}

		//UPDATE ARRAY WITH PROPER DIRECTORY INFORMATION

		String[] dummyList = new String[remoteList.length];
		
		// Second pass over unmatched remote entries. dummyList keeps the original list line at the
		// same index for createDummyStub. remoteList is rewritten to the tree path plus member
		// name, in %HOME form.
		for ( remoteIndex = 0; remoteIndex < remoteList.length; remoteIndex++) {
			// ENTRIES STILL IN REMOTELIST ARE MISSING FROM LOCAL
			dummyList[remoteIndex] = null;
			if (remoteList[remoteIndex] != null) {

				dummyList[remoteIndex] = remoteList[remoteIndex];

				ArrayList<String> words = ParseEztString.parseWords(remoteList[remoteIndex], ' ');
				remoteList[remoteIndex] = selectedData.getFullPath() + File.separator + words.get(0);

				// REPLACE ABSOLUTE PATH WITH %HOME
				remoteList[remoteIndex] = Install.setToPercentHome(remoteList[remoteIndex]);
				System.err.println("RemoteFileSyncManager: massage2=" + remoteList[remoteIndex] );
			}
		}

		//  FILTER LOCAL FILES FOR VALID PDS MEMBER NAMES
		
		localFilesFilter(lcl_files);

		// WRAP REMAINING LOCAL FILES AS PDS(MEMBER)
		for (localIndex = 0; localIndex < lcl_files.length; localIndex++) {
			if (lcl_files[localIndex] != null) {
				lcl_files[localIndex] = pdsName + "(" + lcl_files[localIndex] + ")";
			}
		}

		// WRITE THE REMAINING REMOTE MEMBERS AS A MULTI-SELECT LIST
		temp_pdsMemberList.delete();
		// The length test below is the only check of whether any unmatched remote entry was
		// written.
		FileService.copyBufferToFile(remoteList, temp_pdsMemberList);

		// OPEN MULTILIST
		if (temp_pdsMemberList.length() > 0) {
			// LOAD REMOTE LIST OF PDS MEMBER THAT DO NOT EXIST ON LOCAL
			allInSync = false;

			// Returns null when the dialog is cancelled or nothing is selected, which skips the
			// receive phase.
			temp_pdsMemberList = getMultiSelection(shell, temp_pdsMemberList, "z/OS PDS members not in local directory");

			if (temp_pdsMemberList != null) {

				//  LOAD SELECTED NAMES IN MULTI LIST
				remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);

				// CREATE DUMMY STUBS
				try {
					// If stub creation fails, stubs already created for the selection are removed
					// and the sync ends without the send phase.
					addDummyItems(selectedData, remoteList, dummyList);
				} catch (LocalException e) {
					Guilog.out_println(prefixStr + e.getMessage());
					removeDummyItems(temp_pdsMemberList);
					return;
				}

				// AFTER CLICKING OK, ORDERS TO RECEIVE
				FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(pShell);
				try {
					// Failing to get the lock returns from the whole method, so the send phase is
					// skipped as well.
					if (!ftpLockPrompt.acquireLock())
						return;
					boolean autoclose = true;
					final ProgressLoopFlag stopFlag = new ProgressLoopFlag();
					ReceiveScreen receiveScreen = new ReceiveScreen(null, SWT.SHELL_TRIM, stopFlag, "Receiving files", autoclose);
					// Set for the duration of the receive screen and cleared after it finishes.
					ProgressStop.inhibit_wait3 = true;
					stopFlag.total_count = remoteList.length;
					stopFlag.item_count = 0;
					receiveScreen.setAddType(false);
					receiveScreen.open(selectedData, newDialog, historyManager, remoteList, temp_pdsMemberList);

					// DELETE THE DUMMY FILES
					removeDummyItems(temp_pdsMemberList);
					temp_pdsMemberList.delete();

					// REFRESH
					RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(), "RefreshInstance_15");
					refresh.open(shell);
					if (Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified()) {
						Install.mainFilesPanel.sendProjectFolderModifiedEvent();
						Install.mainFilesPanel.setTreeModified(false);
					}

					ProgressStop.inhibit_wait3 = false;

				} finally {
					ftpLockPrompt.releaseLock();
				}
			}
		}    // section for z/OS members not in local directory

		// THE MULITLIST
		temp_lclMemberList.delete();
		FileService.copyBufferToFile(lcl_files, temp_lclMemberList);

		// COPY OF THE LOCAL LIST, PASSED TO THE SEND SCREEN
		File temp_lclOriginalList = new File(Install.inputfileName(temp_lclMemberList.toString()));
		temp_lclOriginalList.delete();
		FileService.copyBufferToFile(lcl_files, temp_lclOriginalList);

		// OPEN MULTILIST -- LOCAL FILES NOT EXISTING ON z/OS
		if (temp_lclMemberList.length() > 0) {
			// LOAD LOCAL LIST OF FILES THAT DO NOT EXIST IN THE PDS
			allInSync = false;

			//  let the user select files for the local list

			temp_lclMemberList = getMultiSelection(shell, temp_lclMemberList, "Local files not in PDS Library on z/OS");

			// A null here means cancel or no selection, so nothing is sent.
			if (temp_lclMemberList != null) {
				//  LOAD SELECTED NAMES IN MULTI LIST
				lcl_files = historyManager.loadFileStringArray(shell, temp_lclMemberList.toString(), true, false);

				// AFTER CLICKING OK, ORDERS TO BE SENT
				FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(pShell);
				try {
					if (!ftpLockPrompt.acquireLock())
						return;
					boolean autoclose = true;
					final ProgressLoopFlag stopFlag = new ProgressLoopFlag();
					SendScreen sendScreen = new SendScreen(null, SWT.SHELL_TRIM, stopFlag, "Sending files", autoclose);
					ProgressStop.inhibit_wait3 = true;
					stopFlag.progress_message = "";
					stopFlag.total_count = lcl_files.length;
					stopFlag.item_count = 0;

					sendScreen.open(fullPath, historyManager, lcl_files, temp_lclMemberList, temp_lclOriginalList, transferEncoding_name);

					// DELETE THE TEMP FILEMASK FILES AFTER RUN
					temp_lclMemberList.delete();
					temp_lclOriginalList.delete();

					ProgressStop.inhibit_wait3 = false;

				} finally {
					ftpLockPrompt.releaseLock();
				}
			}
		}    // section for local files not on z/OS

		// Stays true only if both lists were empty; a cancelled dialog still counts as out of
		// sync.
		if (allInSync) {
			// WARNING THAT LOCAL AND z/OS are in sync
			TroubleWidget.open(shell, "Local directory and remote PDS on z/OS contain the same file/member names");
		}


		Guilog.out_println(prefixStr + " EXIT");
	}

	/**
	 * The dialog edits the list file in place, and the file is then reread as the user's
	 * selection. It returns the same File when at least one line remains, or null on cancel or an
	 * empty result. An empty or unreadable file is deleted before the warning is shown.
	 */
	private File getMultiSelection(Shell shell, File temp_pdsMemberList, String i_title) {

		// DIALOG OPTION
		boolean update = true;
		boolean verify = false;
		boolean archive = false;
		String title = i_title;

		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, title);
		selectionDialog.setPercentHome(false);
		// The beep runs through syncExec so it executes on the SWT display thread.
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				MainGui.display.beep();
			}
		});
		boolean success = selectionDialog.openAddOff(temp_pdsMemberList.toString());
		setPDS_members_List(null);
		if (!success) return null;

		String[] remoteList = null;
		if (temp_pdsMemberList.exists()) {
			remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);
			if (remoteList == null) {
				temp_pdsMemberList.delete();
			} else if (remoteList.length == 0) {
				temp_pdsMemberList.delete();
			}
		}

		// NO SELECTED ITEMS :
		if (remoteList == null || remoteList.length < 1) {
			// TROUBLE WIDGET, NO ITEMS
			TroubleWidget.open(shell, "No items have been selected");
			return null;
		}
		setPDS_members_List(temp_pdsMemberList.toString());
		return temp_pdsMemberList;
	}

	/**
	 * For each selected path such as "%HOME/.../USER.SRC/ABC", finds the dummyList entry whose
	 * first word ABC matches the path's final component. Prefixing the separator keeps "/ABC" from
	 * matching a path ending in "XABC". It then creates a stub at the expanded path, passing the
	 * whole dummyList with the matched index. Afterwards it zeroes directory timestamps from the
	 * tree root and refreshes. It throws LocalException if the selected node was deleted in the
	 * meantime.
	 */
	public void addDummyItems(TreeData selectedData, String[] remoteList, String[] dummyList) throws LocalException {
		String prefixStr = _classStr + "::addDummyItems:: ";

		for(int remoteIndex = 0; remoteIndex < remoteList.length; remoteIndex++) {
			if (remoteList[remoteIndex] != null) {
				ArrayList<String> words = ParseEztString.parseWords(remoteList[remoteIndex], ' ');
				String lclPath = words.get(0);

				for ( int dummyIndex = 0; dummyIndex< dummyList.length; dummyIndex++) {
					if (dummyList[dummyIndex] != null) {
						ArrayList<String> dummyWords  =  ParseEztString.parseWords(dummyList[dummyIndex], ' ');
						String dummyPath =  dummyWords.get(0);
						if (lclPath.endsWith(File.separator+dummyPath)) {
							// CREATE DUMMY STUB FILE FOR THE SELECTED MEMBER
							clientFTP.createDummyStub(new File(Install.removePercentHome(lclPath)), dummyList, dummyIndex);
						}
					}
				}
			}
		}

		// REFRESH
		synchronized(NodeFactory.getLockObj()) {
			if (selectedData.isDeleted()) {
				String msg = prefixStr + "selectedData.isDeleted() == true; EXIT";
				Guilog.out_println(prefixStr + "selectedData.isDeleted() == true; EXIT");
				throw new LocalException(prefixStr + "selectedData.isDeleted() == true; EXIT"); 
			}
			// Climbs to the root so the timestamp reset covers the entire tree, not just the
			// selected node's subtree.
			miraTro.TreeNode<TreeData> topNode = selectedData.getTreeNode();
			miraTro.TreeNode<TreeData> parentNode =  topNode.getParent();
			while(parentNode != null) {
				topNode = parentNode;
				parentNode = topNode.getParent();
			}
			// SET TIME-STAMP = 0
			NodeFactory.setZeroTimeStampDirAll(topNode);
			RefreshMainshellTree refresh = new RefreshMainshellTree(_dataTree, "RefreshInstance_16");
			refresh.open(shell);
			if (Install.mainFilesPanel != null && Install.mainFilesPanel.getTreeModified()) {
				Install.mainFilesPanel.sendProjectFolderModifiedEvent();
				Install.mainFilesPanel.setTreeModified(false);
			}
		}
	}

	/**
	 * Deletes every path listed in the given selection file after expanding %HOME. An empty file
	 * is skipped, and paths that no longer exist cause no error because the delete result is
	 * ignored.
	 */
	public void  removeDummyItems( File temp_pdsMemberList) {
		// REMOVE ANY DUMMY ITEMS
		if (temp_pdsMemberList.length() > 0) {
			String[] dummyList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, true);
			for (int index=0; index < dummyList.length; index++) {
				File delfile = new File(Install.removePercentHome(dummyList[index]));
				delfile.delete();
				System.err.println("RemoteFileSyncManager: dummyDeleted=" + Install.removePercentHome(dummyList[index]) );
			}
		}
	}


	//  INVALID NAMES AND CONFLICTS WITH OTHER LOCAL FILES
	public boolean localFilesFilter(String[] lcl_files) {
		// VERIFY & REMOVE IF ANY NAMING PROBLEMS

		// INVALID NAMES LIST
		ArrayList<String> badNames = new ArrayList<String>(0);

		ValFileName valFile = new ValFileName();
		valFile.setIgnoreMessage(true);
		valFile.setDropExtension(false);

		for (int fileIndex = 0; fileIndex < lcl_files.length; fileIndex++) {

			// SKIP DIRECTORY, ONLY FILES ARE MEMBERS
			if (lcl_files[fileIndex] != null && new File(this.fullPath + File.separator + lcl_files[fileIndex]).isDirectory())
				lcl_files[fileIndex] = null;

			// NULL ENTRIES ARE ALREADY PROCESSED
			if (lcl_files[fileIndex] != null) {

				// DROP EXTENSION FOR EDITING
				String tempName = Install.inputfileDropExt(lcl_files[fileIndex]);

				// BASIC FILE NAMING VALIDATION
				boolean valid_name = valFile.validateName(shell, tempName, 8);

				// TEST FOR STRING MATCH WITHIN REMAINER OF ARRAY
				if (valid_name) {
					for (int otherIndex = fileIndex + 1; otherIndex < lcl_files.length; otherIndex++) {

						// SKIP EMPTY SPACES
						if (lcl_files[otherIndex] != null) {
							String tempName2 = Install.inputfileDropExt(lcl_files[otherIndex]);
							if (tempName.equalsIgnoreCase(tempName2)) {
								badNames.add("*PDS File name conflict: '" + lcl_files[fileIndex] + " and " + lcl_files[otherIndex]);
								lcl_files[fileIndex] = null;
								break;
							}
						}
					}
				} else {
					// VALIDATION PROBLEM

					if (!tempName.endsWith("~tempPDS")) {
						badNames.add("File name is invalid: '" + lcl_files[fileIndex] + "'");
					}
					lcl_files[fileIndex] = null;
				}
			}
		}

		// IF CONFLICTS FOUND, REPORT
		if (badNames.size() > 0) {
			String msg = "";
			int itemNumber = 0;
			// Builds a numbered message, "\n1. ...\n2. ...", while draining badNames from the
			// front.
			while (badNames.size() > 0) {
				itemNumber++;
				msg = msg + "\n" + itemNumber + ". " + badNames.get(0);
				badNames.remove(0);
			}
			msg = msg + "\n\nThe above local files will not be sent to z/OS PDS.";
			TroubleWidget.open(shell, msg);
			return false;
		}
		return true;
	}

	/**
	 * Holds a path only after a successful getMultiSelection call; otherwise it is null.
	 */
	public String getPDS_members_List() {
		return PDS_members_List;
	}


	public void setPDS_members_List(String PDS_members_List) {
		this.PDS_members_List = PDS_members_List;
	}

}
