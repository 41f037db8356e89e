/*
 * Receives one tree item from a remote PDS over FTP into its local folder as a Runnable job, and
 * reports the outcome through the owning ReceiveScreen's stop flag. run goes through threadMethod
 * to receiveFromZos, which updates counters and the log around receiveAndRefresh;
 * receiveAndRefresh may ask for a new name through newFileTemplate. An existing local file is set
 * aside as ".saved.1" during the transfer, restored on failure, and archived on success. Jobs
 * share the screen's stop flag, its remote file dialog (whose file name is set per item) and its
 * renamedNodes list, so they must run one after another.
 */
package screens;

import commits.CommitPrgChanges;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferStopped;

import dialogues.ConnectDialogFTP;
import dialogues.NewFileDialog;
import dialogues.RemoteFileDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.CheckAndDoReassign;
import run.Install;

import treeData.TreeData;

public class ReceiveWithProgress implements Runnable {
	private ReceiveScreen _receiveScreen;
	private TreeData itemData;
	private String fullPath;
	private String fullPathHome;
	/**
	 * The list instance handed over by ReceiveScreen.getRenamedNodes(), so each successful receive
	 * appends its final local path to the screen's list.
	 */
	private ArrayList<String> renamedNodes = null;

	public ReceiveWithProgress(ReceiveScreen receiveScreen, TreeData i_data,
			String i_fullPath, String i_fullPathHome, ArrayList<String> i_renamedNodes) {
		_receiveScreen = receiveScreen;
		itemData = i_data;
		fullPath = i_fullPath;
		fullPathHome = i_fullPathHome;
		renamedNodes = i_renamedNodes;
	}

	@Override
	public void run() {
		threadMethod(itemData, fullPath, fullPathHome);
	}

	/**
	 * Only forwards to receiveFromZos; the local copies do not change the paths.
	 */
	private void threadMethod(TreeData selectedData, String fullPath, String fullPathHome) {
		String myPath = fullPath;
		String myFullPathHome = fullPathHome;

		receiveFromZos(selectedData, myPath, myFullPathHome);
	}

	
	/**
	 * Method to handle remote file dialog, and receive new file.
	 * Once a file is selected, open the download dialog.
	 * @param pShell - Shell parent.
	 * @param selectedData - name dropped
	 * @param i_newDialog - remote file dialog. This may be null.
	 * It can be passed to speed up the receive of multiple files.
	 * I.e.: files all coming from a single remote PDS.
	 * @return error message. Return null for no errors.
	 */
	public String receiveAndRefresh(Shell pShell, TreeData selectedData, 
									RemoteFileDialog i_newDialog) {
		String fullPath = selectedData.getFullPath();

		// Splits fullPath into the file name and the local folder; later paths are built as
		// outPath + separator + progName.
		String progName = Install.inputfileName2(fullPath);
		String outPath = Install.inputPathDrop(fullPath);
		boolean autoExtension = false;
		boolean remote_location = selectedData.getRemoteFlag();
		selectedData.getRetrieveFlag();

		ConnectDialogFTP ftpDialog = Install.getFtpDialog();
		// A failed connection returns before any local file is renamed or touched.
		if (!ftpDialog.wakeUpConnection(pShell)) {
			return "FTP Connection failed, transfer terminated.";
		}
		ClientFTP clientFTP = ftpDialog.getClientFTP();
		RemoteFileDialog newDialog = null;

		String remotePDS = null;
		// For remote items the PDS is taken from the local folder path and offered as the dialog's
		// starting value.
		if (remote_location) {
			remotePDS = Install.inputfileDir(outPath);
		}
		String remoteProg = null;

		// Without a shared dialog the user picks the PDS; cancelling returns null, the same value
		// as the no-error result.
		if (i_newDialog == null) {
			debug("19");
			newDialog = new RemoteFileDialog(pShell, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER,
					"Receive File from Remote System", remotePDS);
			remotePDS = newDialog.open(progName, ftpDialog, "Receive ");
			if (remotePDS == null) {
				debug("ReceiveWithProgress::refreshAndReceive:: case(1) detected remotePDS == null; EXIT");
				return null;
			}
		} else {
			debug("21");
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
			if (remotePDS == null) {
				debug("ReceiveWithProgress::refreshAndReceive:: case(2) detected remotePDS == null; EXIT");
				return "ReceiveScreen: No remote PDS name for " + progName + ", transfer terminated.";
			}
		}
		// The dialog's file name is used both as the remote member and as the first local name;
		// progName may still change below while remoteProg does not.
		progName = newDialog.getFileName();
		remoteProg = progName;
		autoExtension = newDialog.getAutoExtension();

		File new_file = new File(outPath + File.separator + progName);
		debug("22");

		// ask once for a new name when the target already exists
		boolean item_selected = i_newDialog != null;
		// Runs at most once, and only when no dialog was passed in; with a shared dialog an
		// existing file is kept as a backup and replaced.
		while (new_file.exists() && !item_selected) {
			progName = newFileTemplate(outPath, progName, true, true);
			item_selected = true;
			if (progName == null) {
				return null;
			}

			new_file = new File(outPath + File.separator + progName);
		}
		debug("23");

		// For a target such as PGM1, the previous local content goes to PGM1.saved.1 and, during
		// archiving, the received content to PGM1.saved.2.
		File tempFile1 = new File(new_file + ".saved" + ".1");
		File tempFile2 = new File(new_file + ".saved" + ".2");
		// The backup must be made before the transfer writes new_file; a failed rename stops here
		// with nothing changed.
		if (new_file.exists()) {
			if (!new_file.renameTo(tempFile1)) {
				String rmessage = "ReceiveScreen: "
						+ " There is a problem re-naming\n\n" + new_file.toString() + "\n              to \n"
						+ tempFile1.toString();
				return rmessage;
			}
		}
		debug("24");

		// transaction success flag
		boolean success_flag = true;
		// Default message used when the failure carries no more specific text.
		String emessage = "ReceiveScreen: Receive for " + progName
				+ " failed. make sure FTP is connected.";
		try {
			clientFTP.setTransferCodesetOptions(newDialog.transferEncoding_name);

			String msgPDS = (remotePDS.toString().replace("'", "") + "(" + remoteProg + ")");
			_receiveScreen.getStopFlag().addLogMessageBlack("SourcePDS: " + msgPDS);

			success_flag = clientFTP.ftp_zos_receivePDSfile_multi(
						_receiveScreen, remotePDS, remoteProg, outPath, progName);
			if (success_flag) {
				_receiveScreen.getStopFlag().success_count += 1;
			}
		} catch (TransferStopped ex) {
			debug("28");
			success_flag = false;
			emessage = ex.getMessage();
			_receiveScreen.getStopFlag().transferStopped = true;
			Guilog.out_println("ReceiveScreen::receiveAndRefresh:: TransferStopped exception caught.");
		} catch (FtpException ex) {
			debug("28");
			success_flag = false;
			emessage = ex.getMessage();
			if (emessage == null) {
				emessage = "FTP Exception caught. Look at the log file for trace.";
				debug(StackTrace.toString(ex));
			}
		} catch (IOException ex) {
			success_flag = false;
			_receiveScreen.getStopFlag().ioexception = true;
			ftpDialog.setFtpDialogConnectFlag(false);
			emessage = "IOException: ";
			emessage += ex.getMessage();
		} catch (RuntimeException ex) {
			emessage = ex.getMessage();
			if (emessage == null) {
				emessage = "Runtime Exception caught. Look at the log file for trace.";
			}
			debug(emessage);
			debug(StackTrace.toString(ex));
			success_flag = false;
		} finally {
			// On any failure the partial download is removed and the backup is renamed back;
			// returning from finally makes emessage the result for every caught case.
			if (!success_flag) {
				new_file.delete();
				tempFile1.renameTo(new_file);
				return emessage;
			}
		}
		// create the files to be archived for the commit log.
		if (tempFile1.exists()) {
			debug("33");
			if (!new_file.renameTo(tempFile2)) {
				String rmessage = "ReceiveScreen: "
						+ " There is a problem re-naming:\n\n"
						+ new_file.toString() + "\n              to \n"
						+ tempFile2.toString() + "\n";
				return rmessage;
			}
			debug("34");
			if (!tempFile1.renameTo(new_file)) {
				String rmessage = "ReceiveScreen: "
						+ " There is a problem re-naming:\n\n"
						+ tempFile1.toString() + "\n              to \n"
						+ new_file.toString() + "\n";
				return rmessage;
			}

			// =========================================================
			// Archive MUST BE AFTER the pgm (new_file) is restored
			// =========================================================

			final File sync_new_file = new_file;
			try {
				CommitPrgChanges commitArchive = new CommitPrgChanges();
				commitArchive.archiveSource(pShell, null, sync_new_file);
			} catch (IOException ex) {
				// The received copy is dropped here, so the local file keeps its previous content
				// and the error is returned.
				tempFile2.delete();
				String msg = "ReceiveScreen:receiveAndRefresh:: IOException during archiving!" + 
						System.lineSeparator() + System.lineSeparator() +
						ex.getMessage();
				return msg;
			}

			debug("37");
			// The old content has been archived, so it is deleted to free the name for the
			// received file.
			new_file.delete();
			debug("38");
			if (!tempFile2.renameTo(new_file)) {
				String rmessage = "ReceiveScreen " + " There is a problem re-naming:\n\n"
						+ tempFile2.toString() + "\n              to \n"
						+ new_file.toString() + "\n";
				return rmessage;
			}
		}

		final String syncProgName = progName;
		final RemoteFileDialog remoteDialog = newDialog;
		new File(outPath);
		File paste_to = new File(outPath + File.separator + syncProgName);

		paste_to.toString();
		boolean archive = true;
		boolean replace = true;
		// Lets CheckAndDoReassign possibly rename the received file, with archive and replace both
		// enabled; whatever path it returns is what gets recorded.
		paste_to = CheckAndDoReassign.rename(pShell, remoteDialog, paste_to, archive, replace);
		renamedNodes.add(paste_to.toString());
		debug("39");
		
		return null;
	}

	/**
	 * Shows the new file dialog on the calling thread and waits for it; the result is the original
	 * name if replace is chosen, the entered name otherwise, or null when the dialog returns no
	 * file.
	 */
	public String newFileTemplate(String i_outPath, String i_file,
			boolean i_replace, boolean i_duplicate) {
		class Job implements Runnable {
			public String returnStr = null;

			@Override
			public void run() {
				NewFileDialog newDialog = new NewFileDialog(_receiveScreen
						.getDialogShell(), SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE | SWT.BORDER,
						"Create New File");
				boolean renameOn = false;
				File newname = newDialog.open(i_outPath, i_file, i_replace, renameOn, i_duplicate);
				boolean create = newDialog.getCreate();
				boolean replace = newDialog.getReplace();
				boolean cancel = newDialog.getCancel();

				if (newname != null) {
					if (replace) {
						returnStr = i_file.toString();
					} else {
						returnStr = newname.toString();
					}
				} else {
					returnStr = null;
				}
			}
		};
		Job job = new Job();

		// run the dialog within the current thread
		job.run();

		return job.returnStr;
	}

	public void receiveFromZos(TreeData selectedData, String fullPath, String fullPathHome) {
		boolean is_inList = true;

		// A forced end or finished loop makes every remaining job return at once without logging
		// or counting.
		if (_receiveScreen.getStopFlag().end_forced ||
			_receiveScreen.getStopFlag().loop_end) {
			return;
		}

		if (is_inList) {
			String myfileName = Install.inputfileName(fullPath);
			_receiveScreen.getStopFlag().addLogMessageBlack("Receiving: " + fullPath);
			// item_count grows per attempted item, while bytes_count is reset so the progress bar
			// measures this item alone.
			_receiveScreen.getStopFlag().item_count+=1;
			_receiveScreen.getStopFlag().bytes_count = 0;	// reset for this item counter
			_receiveScreen.setProgressStatus();
			// The dialog is shared by all jobs, so its file name is set to this item before
			// receiveAndRefresh reads it back.
			_receiveScreen.getRemoteFileDialog().setFileName(myfileName);
			
			String emessage = receiveAndRefresh(_receiveScreen.getDialogShell(),
													 selectedData, 
													 _receiveScreen.getRemoteFileDialog());

			if (emessage != null) {
				// transferStopped and ioexception are set in receiveAndRefresh's catch blocks and
				// decide which message is shown.
				if (_receiveScreen.getStopFlag().transferStopped) {
					_receiveScreen.getStopFlag().addLogMessageRed(
							"Receive stopped by user for file: "
									+ myfileName + "\n"
									+ emessage );
				} else if (_receiveScreen.getStopFlag().ioexception) {
					_receiveScreen.getStopFlag().addLogMessageRed(
							"Receive failed due to an IOException for file: "
									+ myfileName + "\n"
									+ emessage);
					// end_forced makes the later jobs stop at the check at the top of this method.
					_receiveScreen.getStopFlag().end_forced = true;
				} else {
					_receiveScreen.getStopFlag().addLogMessageRed(
							"Receive failed file: " + myfileName + "\n"
									+ emessage);
				}
			} else {
				// The flag is shared across jobs, so it is checked even when this item returned no
				// message.
				if (_receiveScreen.getStopFlag().ioexception) {
					_receiveScreen.getStopFlag().addLogMessageRed(
							"Receive failed due to an IOException for file: "
									+ myfileName + "\n"
									+ "No IOException message");
					_receiveScreen.getStopFlag().end_forced = true;
				} else {
					_receiveScreen.getStopFlag().addLogMessageDarkGreen(
							"Receive Successful: file=" + myfileName);
											
					// Only a successful receive removes the item from the remote log file, so
					// failed items stay listed there.
					_receiveScreen.getFileManager().removeHistory(_receiveScreen.getDialogShell(),
							_receiveScreen.getRemoteLogFile(), fullPathHome);
				}
			}
			// Refreshes the progress display after the result has been logged.
			_receiveScreen.setProgressStatus();
		}
	}

	/**
	 * Trace output is disabled.
	 */
	public void debug(String msg) {
	}

}
