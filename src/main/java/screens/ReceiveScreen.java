package screens;

import commits.CommitPrgChanges;

import melleRo.ClientFTP;

import dialogues.RemoteFileDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import mainShell.MainGui;

import menus.StyledTextContextMenu;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;
import miraTro.TreeNode;

import run.FileService;
import run.Install;
import run.ProgressLoopFlag;

import pelmeLor.SysErrDialog;

import treeData.TreeData;

/**
 * Progress screen that turns a selection of tree nodes into one ReceiveWithProgress job per node
 * found in the remote list, and runs those jobs through the driver job of the base class.
 */
public class ReceiveScreen extends MultiFileTransferScreen {
	private String _message; // message text

	private RemoteFileDialog newDialog;
	private HistoryFileManager fileManager;
	private String[] remoteList;
	private File remote_logFile;
	private ArrayList<Runnable> _jobList;
	private Runnable _receiveFilesDriver;
	private boolean addType = false;
	ArrayList<String> dummyArray;
	private String transferEncoding_name = null;
	private TreeData _selectedData;
	/**
	 * Shared by reference with every job built in open; each successful receive appends its final
	 * local path here.
	 */
	private ArrayList<String> renamedNodes = new ArrayList<String>(0);
	private ClientFTP clientFTP = null;

	/**
	 * Constructor, sets up mandatory parameters for
	 * constructing this window. The input variables
	 * provide key communication elements.
	 * 
	 * @param parent Shell object is used to center dialog.
	 * @param style Button style(s of System values)
	 * @param i_stopFlag is used to communicate status.
	 * for thread Job management.
	 * @param i_message is used to label the progress bar. 
	 */
	public ReceiveScreen(Shell parent, int style, ProgressLoopFlag i_stopFlag, String i_message, boolean i_autoclose) {
		super(parent, style, i_stopFlag, i_message, i_autoclose);
		_jobList = new ArrayList<Runnable>();
		dummyArray = new ArrayList<String>(0);
		clientFTP = Install.getFtpDialog().getClientFTP();
		// The codeset name is read once, at construction, so later changes to the FTP options do
		// not reach this field.
		transferEncoding_name = clientFTP.getFtpOptions().getFtpUserCodeset().getFTP_codesetXName();
	}

	/**
	 * Method to handle remote file dialog, and receive new file.
	 * Once a file is selected, open the download dialog.
	 * @param selectedData - name dropped
	 * @param i_newDialog - remote file dialog.
	 * It can be passed to speed up the receive of multiple files.
	 * I.e.: files all coming from a single remote PDS.
	 * @param i_fileManager - file management functions.
	 * @param i_remoteList - list of the items to be received.
	 * @param i_remote_logFile - redo log file for this category, ie: extract, send or receive.
	 * The log file is used to store files that need extraction.
	 */

	public void open(TreeData selectedData, RemoteFileDialog i_newDialog, HistoryFileManager i_fileManager,
			String[] i_remoteList, File i_remote_logFile) {
		final String prefixStr = "ReceiveScreen::open:: ";

		Guilog.out_println("ReceiveScreen::open:: ENTER");

		_selectedData = selectedData;
		this.newDialog = i_newDialog;
		this.fileManager = i_fileManager;
		this.remoteList = i_remoteList;
		this.remote_logFile = i_remote_logFile;

		Date current_date = new Date();
		getStopFlag().addLogMessageBlue(
				"Transfer initiated: transfer type=" + newDialog.transferEncoding_name + ", date=" + current_date + "\n");

		boolean adjusted = false;
		// adjust list for getAdd() processing
		if (addType) {
			debug("ReceiveScreen::open:: in addType condition");
			for (int jj = 0; jj < remoteList.length; jj++) {
				boolean nodefound = false;
				for (TreeNode<TreeData> elem : _selectedData.getTreeNode().getNodes()) {
					TreeData itemData = elem.getData();
					final String fullPathHome = Install.setToPercentHome(itemData.getFullPath());
					String path = Install.getExtension(fullPathHome);
					if (path.length() > 0) {
						final String remotePath = remoteList[jj] + "." + path;
						// Set as soon as any child has an extension, even when nothing matches, so
						// the redo log is rewritten in that case too.
						adjusted = true;
						if (remotePath.equals(fullPathHome)) {
							remoteList[jj] = remotePath;
							nodefound = true;
						}
					}
				}
				if (!nodefound) {
					dummyArray.add(remoteList[jj]);
				}
			}
			addDummyItems(dummyArray);
		}

		if (adjusted) {
			debug("2");
			// Delete, then rewrite, so the redo log holds exactly the adjusted list.
			remote_logFile.delete();
			FileService.copyBufferToFile(remoteList, remote_logFile);
		}

		// one receive job per node that appears in the remote list
		for (TreeNode<TreeData> elem : _selectedData.getTreeNode().getNodes()) {
			TreeData itemData = elem.getData();
			String fullPath = itemData.getFullPath();
			String fullPathHome = Install.setToPercentHome(fullPath);

			boolean is_inList = false;
			// Matching uses the %home form of the node path, so remote list entries must be in
			// that form.
			for (int jj = 0; jj < remoteList.length; jj++) {
				if (remoteList[jj].equals(fullPathHome)) {
					is_inList = true;
					// Ends the scan after the first match.
					jj = remoteList.length;
				}
			}
			if (is_inList) {
				debug(prefixStr + " is_inList: itemData=" + itemData);

				// Jobs are only queued here; they run from the driver job passed to super.open.
				ReceiveWithProgress receiveClass = new ReceiveWithProgress(this, itemData, fullPath, fullPathHome,
						getRenamedNodes());
				_jobList.add(receiveClass);
			}
		}
		debug(prefixStr + "_jobList.size()=" + _jobList.size());

		Runnable openJob = super.createOpenJob();
		_receiveFilesDriver = super.createDriverJob();

		/* open shell and run FTP */
		if (this.getParent() == null) {
			super.open(MainGui.display, openJob, _receiveFilesDriver);
		} else {
			super.open(openJob, _receiveFilesDriver);
		}

		// Runs after super.open returns; stubs into which a dummy stub was loaded are kept.
		removeDummyItems(dummyArray);

		Guilog.out_println("ReceiveScreen::open:: EXIT");
	}

	@Override
	public ArrayList<Runnable> getJobList() {
		return _jobList;
	}


	/**
	 * Display a virtual list of items. This routine is used to validate
	 * the remoteList parameter.
	 * @param remoteList
	 */
	private void displayRemoteList(String id, ArrayList<String> remoteList) {
		this.displayRemoteList(id, remoteList.toArray(new String[remoteList.size()]));
	}

	private void displayRemoteList(String id, String[] remoteList) {
		final String prefixStr = "ReceiveScreen::displayRemoteList:: ";
		
		SysErrDialog sysErrDialog = new SysErrDialog(new RuntimeException("Testing ReceiveScreen"));
		String msg = null;
		
		msg = prefixStr + "id=" + id
				+ System.lineSeparator() + System.lineSeparator()
				+ prefixStr + "remoteList=" + System.lineSeparator() + System.lineSeparator();
		String tmp = "";
		for (String elem : remoteList) {
			tmp += "elem=" + elem + System.lineSeparator();
		}
		msg += tmp;
		sysErrDialog.open(msg);	
	}
	
	public HistoryFileManager getFileManager() {
		return fileManager;
	}

	public RemoteFileDialog getRemoteFileDialog() {
		return newDialog;
	}

	public File getRemoteLogFile() {
		return remote_logFile;
	}

	/**
	 * Copy to DSN receive list to the receive log. Place the list in the 
	 * folder where the selection was received from.
	 *   
	 */
	@Override
	public void logHardCopy() {
		logHardCopy(_selectedData);
	}

	/**
	 * Copy to DSN receive list to the receive log. Place the list in the 
	 * folder where the selection was received from.
	 *   
	 */
	public void logHardCopy(TreeData dirData) {
		if (dirData == null) {
			return;
		}

		// The history file sits in the selected folder under the name Install.ftpReceiveLog.
		File receiveHist = new File(dirData.getFullPath() + File.separator + Install.ftpReceiveLog);

		dirData = null;
		CommitPrgChanges commitPrg = new CommitPrgChanges();
		// An existing history is archived before it is deleted, so earlier logs are kept; on an
		// archive failure the history is left in place and nothing is written.
		if (receiveHist.exists()) {
			try {
				commitPrg.archiveSource(this.getDialogShell(), null, receiveHist);
			} catch (IOException ex) {
				debug(StackTrace.toString(ex));
				return;
			}
		}
		receiveHist.delete();

		try {
			// Copy buffer to the receive history file.
			synchronized (this) {
				commitPrg.updateSource(getStopFlag().log_messages, receiveHist);
			}
		} catch (IOException ex) {
			debug(StackTrace.toString(ex));
			// When the history cannot be written, no context menu is attached.
			return;
		}

		/*
		 * Target File. Copy the buffer and display.
		 */
		final File sync_receiveHist = receiveHist;

		// Menu work must run on the UI thread; syncExec waits for it, and it is skipped when the
		// dialog is gone or disposed.
		MainGui.display.syncExec(new Runnable() {
			@Override
			public void run() {
				if (ReceiveScreen.this.getDialogShell() == null || ReceiveScreen.this.getDialogShell().isDisposed()) {
					return;
				}

				StyledTextContextMenu browserMenu = new StyledTextContextMenu(ReceiveScreen.this.getDialogShell(), 
										 sync_receiveHist, ReceiveScreen.this.getInfoBox());
				ReceiveScreen.this.getInfoBox().setMenu(browserMenu.getMenu());
			}
		});
	}

	public boolean isAddType() {
		return addType;
	}

	public void setAddType(boolean addType) {
		this.addType = addType;
	}

	/**
	 * When adding @perc versioned files, the reference file has to exist on the local system
	 * This utility method creates a dummy file that can be used in this instance.
	 * @param dummyArray
	 */

	public static void addDummyItems(ArrayList<String> dummyArray) {

		// An empty list creates nothing.
		if (dummyArray.size() < 1) {
			return;
		}

		String[] dummyList = new String[1];
		// dummy file record
		// pds ckend date time initusr id code
		String dummyPgm = "12345678";
		String dummyTail = "  00.00 0000/00/00 0000/00/00 00:00    00    00     0 &pdsrec";

		for (int j2 = 0; j2 < dummyArray.size(); j2++) {
			String lclPath = dummyArray.get(j2);
			// The name is padded with spaces and cut to exactly 8 characters: "ABC" becomes "ABC
			// ", "PROGRAM12" becomes "PROGRAM1".
			dummyPgm = (Install.inputfileName(dummyArray.get(j2)) + "        ").substring(0, 8);
			// The one-element record array is reused for every item.
			dummyList[0] = dummyPgm + dummyTail;
			ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
			clientFTP.createDummyStub(new File(Install.removePercentHome(lclPath)), dummyList, 0);

			File dummyFile = new File(Install.removePercentHome(lclPath));
			// A stub that could not be created is only logged; the loop goes on.
			if (!dummyFile.exists()) {
				Guilog.err_println("ReceiveScreen: create dummy failed=" + dummyArray.get(j2));
			}
		}
	}

	/**
	 * Removes the dummy files created by addDummyItems, unless a dummy stub
	 * has been loaded into them.
	 * @param dummyArray
	 */

	public static void removeDummyItems(ArrayList<String> dummyArray) {

		if (dummyArray.size() < 1) {
			return;
		}

		for (int j2 = 0; j2 < dummyArray.size(); j2++) {
			String lclPath = dummyArray.get(j2);
			File dummyFile = new File(Install.removePercentHome(lclPath));
			// Only existing files with no loaded dummy stub are deleted.
			if (dummyFile.exists() && !Install.isDummyStubLoaded(dummyFile)) {
			dummyFile.delete();
			Guilog.err_println("ReceiveScreen: dummy deleted=" + Install.isDummyStubLoaded(dummyFile) +
					" " + dummyArray.get(j2));
			}
		}
	}

	
	/**
	 * Trace output is disabled.
	 */
	@Override
	public void debug(String msg) {	
	}

	public ArrayList<String> getRenamedNodes() {
		return renamedNodes;
	}

	public void setRenamedNodes(ArrayList<String> renamedNodes) {
		this.renamedNodes = renamedNodes;
	}

}
