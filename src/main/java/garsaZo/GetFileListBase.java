/*
 * Prepares a "Receive from z/OS" transfer by building or resuming a file list, then gates it
 * behind user dialogs. run reads the selected node's children under the NodeFactory lock and
 * derives a per-folder list file in the history directory. It offers a restart when a non-empty
 * list is left over; otherwise a subclass's createRemoteLogList writes a fresh list. It then shows
 * a selection dialog on that file, reloads the list, refuses if any child is open for edit, and
 * asks for a final overwrite confirmation. Results stay in the public fields for the caller. A
 * CancelException means the user declined; a LocalException means the transfer cannot go on.
 */
package garsaZo;

import dialogues.AcceptDialog;
import dialogues.ButtonSelectionDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;

import pelmeLor.LocalException;

import treeData.TreeData;
import treeData.XMLData;

/**
 * Get remote file list to dialog.
 *
 */
abstract class GetFileListBase {

	public void run(Shell pShell, TreeData selectedData, String remotePDS, String progName, String cancelMsg) throws
		CancelException, LocalException { 
		
		final String prefixStr = "GetFileListBase::run:: ";
		
		ArrayList<TreeData> childList;
		// Check the node and read its children under the node lock.
		synchronized (NodeFactory.getLockObj()) {
			// The deleted check and the child read sit in one synchronized block, so another
			// thread holding the same lock cannot remove the node between them.
			if ( selectedData.isDeleted() ) {
				Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
				throw new LocalException(
					"Tree node "+selectedData.getPathInTree()+" is no longer valid; Another thread must have modified the file."
				);
			}
			childList = NodeFactory.getChildList(selectedData);
		}
	
		String inBase = Install.inputfileDir(selectedData.getFullPath());
		// The list path is the history directory, the transfer log name, a dot, the selected
		// folder's base name, and ".txt". For example, base PROJ gives
		// <historyDir>/<mfTransferFromLog>.PROJ.txt.
		remote_logList = Install.historyDir.toString()+
						 File.separator+
						 Install.mfTransferFromLog+
						 "."+
						 inBase+
						 ".txt";					
		
		remote_logFile = new File(remote_logList);
		Install.createPath(remote_logFile);
		Guilog.out_println("remote_logList="+remote_logList);
		fileManager = new HistoryFileManager();

		// A leftover file marks an unfinished earlier transfer. If it loads as null or empty, it
		// is deleted so that it gets rebuilt instead of being offered for restart.
		if ( remote_logFile.exists() ) {
			// Load the existing list; drop it if unreadable or empty.
			remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
			if ( remoteList == null ) {
				remote_logFile.delete();
			} else if ( remoteList.length == 0 ) {
				remote_logFile.delete();
			}
		}
		boolean restart_request = false;
		if ( remote_logFile.exists() ) {
			AcceptDialog acceptDialog = new AcceptDialog(
				pShell,
				SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
				"Confirm Receive from z/OS restart",
				"The last 'Receive from z/OS' transfer for:"
				+"\n\n '"
				+remotePDS
				+"'"+"\n\n"
				+"did not complete."+"\n\n"
				+"Would you like to restart?"
			);
			acceptDialog.open();
			restart_request = acceptDialog.hitYes();
			// Declining the restart deletes the file, so the next step builds a fresh list.
			if (!restart_request)  {
				remote_logFile.delete();
			}
		}
			
		
		//
		// Either remote_logFile does not exist or isnt worth partial restart so create.
		//
		if ( !remote_logFile.exists() ) {
			// The subclass writes the list to remote_logList and throws LocalException when no
			// child qualifies.
			createRemoteLogList(selectedData, childList, progName, remote_logList);
		}

		boolean update = true;
		boolean verify = false;
		boolean archive = true;			
		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(
			pShell, 
			SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
			update, verify, archive, 
			"Receive files from z/OS"
		);
		
		// The dialog receives the list path; a false result cancels with the caller's message.
		boolean sync_zOS = selectionDialog.openAddOff(remote_logList);
		if ( !sync_zOS )  {
			throw new CancelException(cancelMsg);
		}
		
		// The list is reloaded after the dialog, and an unreadable or empty file stops the
		// transfer.
		remoteList = fileManager.loadFileStringArray(pShell, remote_logList, true, false);
		if ( remoteList == null || remoteList.length <= 0 ) {
			String msg = "Program selection list is empty, transfer terminated.";
			throw new LocalException(
				"Program selection list is empty, transfer terminated."
			);
		}

		// Every XMLData child is checked, not only the ones named in the list.
		ArrayList<TreeData> openList = new ArrayList<TreeData>(childList.size());
		for ( TreeData elem: childList ) {

			if ( elem instanceof XMLData ) {
				// Check to see if locked or open for edit
				XMLData xmldata = (XMLData) elem;
				// test_equal is false exactly when openForEdit returns true, so only open files
				// are collected.
				boolean test_equal = !ReceiveUtil.openForEdit(pShell,xmldata,true);
				if ( !test_equal ) {
					openList.add(elem);
				}
			}			
			
		}   

		//
		// Check is any of the files are open for editing by user.
		// If they are do not procedd, halt transfer and inform user.
		//
		if ( openList.size() > 0 ) {
			String workStr = "The following programs are open for edit: ";
			workStr += System.lineSeparator();
			workStr += System.lineSeparator();
			for ( TreeData elem: openList ) {
				workStr += elem.getPathInTree();
				workStr += System.lineSeparator();
			}
			workStr += System.lineSeparator();
			workStr += System.lineSeparator();
			workStr += "They must be closed before receiving the files.";
			workStr += System.lineSeparator();
			workStr += System.lineSeparator();
			workStr += "Transfer terminated.";
			
			// All open files are named in a single error, rather than failing on the first one.
			throw new LocalException(workStr);
		}	

		String msg1 = "Caution!";
		String msg2 = "This request replaces existing files in your local folder."+System.lineSeparator()+System.lineSeparator()+"Existing files will be lost."+System.lineSeparator()+System.lineSeparator()+"Do you want to continue?";
		// This final confirmation beeps and defaults to cancelling unless Yes is hit.
		AcceptDialog acceptDlg = new AcceptDialog(pShell,"Caution!", msg2);
		acceptDlg.setUseBeep(true);
		acceptDlg.open();
		if ( !acceptDlg.hitYes() ) {
			throw new CancelException(cancelMsg);
		}

	}


	/**
	 * Contract for subclasses: write the chosen paths to remote_logList, or throw LocalException
	 * if none qualify.
	 */
	public abstract void createRemoteLogList(TreeData selectedData,
			ArrayList<TreeData> childList, String progName, String remote_logList) throws
			LocalException;


	private static final String _classStr = "GetFileListBase";
	
	
	/**
	 * These public fields hold run's results for the caller after it returns.
	 */
	public String remote_logList;
	public String [] remoteList;
	public HistoryFileManager fileManager;
	public File remote_logFile;


}
