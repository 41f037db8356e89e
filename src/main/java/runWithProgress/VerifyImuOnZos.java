/*
 * Downloads one member of a z/OS partitioned data set through FTP into the local temp directory,
 * then checks a file named PASSWORD there against fixed keyword and value pairs. open() shows the
 * connection dialog first unless open(boolean) cleared checkConnection. It then runs the download
 * in an FtpTransferSimple progress dialog and, when Install's flag asks for it, disconnects
 * afterwards. It then parses the downloaded lines. It returns null on success, or a message text
 * on cancel, on an FTP error or when the check fails.
 */
package runWithProgress;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.ConnectDialogFTP;
import dialogues.TransferDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import panels.MainshellFilesPanel;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.Install;
import run.ParseEztString;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

/**
 * run in thread for progress bar when reading files to verify on ZOS mainframe
 */

public class VerifyImuOnZos {
	/**
	 * Shell passed to the connection dialog, the progress dialog and the file loader.
	 */
	private Shell			shell;
	private ConnectDialogFTP		ftpDialog;
	private String			remote_pds;
	/**
	 * Member name, upper-cased in the constructor, so the "(PASSWORD)" test and the local file
	 * name see capitals.
	 */
	private String			newfile;
	/**
	 * Holds the progress bar handed to setProgress.
	 */
	private ProgressWait2c	progress	= null;

	// if true, then connection dialog has not been done, else do normal connection
	boolean checkConnection = true;

	/**
	 * @param i_shell= shell
	 * @param i_mainPanel -- main parent container or null
	 * @param i_ftpDialog -- ftp connection dialog
	 * @param i_remote_pds -- pattern to read
	 * @param i_newfile -- which file to read
	 */
	public VerifyImuOnZos(Shell i_shell,
			MainshellFilesPanel i_mainPanel,
			ConnectDialogFTP i_ftpDialog, 
			String i_remote_pds, 
			String i_newfile) {
		shell		= i_shell;
        ftpDialog		= i_ftpDialog;
		remote_pds	= i_remote_pds;
		newfile		= i_newfile.toUpperCase();
	}

	/**
	 * Clears checkConnection before delegating, so the connection dialog is skipped on this call
	 * and on any later open() of the same object.
	 */
	public String open(boolean checkFtpConnection) {
		checkConnection = false;
		return this.open();
	}

	public String open() {
		if (checkConnection ) ftpDialog.open(shell, true);
		
		boolean success_flag = true;
		// FtpTransferSimple calls this job with its TransferDialog; a false return from the
		// receive is reported through setFailed. The ClientFTP comes from Install's dialog, not
		// from the ftpDialog field.
		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				// write the contents of the PDS to a local directory
				boolean success = clientFTP.ftp_zos_receivePDSfile(remote_pds, newfile, Install.tempDir.toString(), newfile, trDialog);
				setFailed(!success);
			}
		};

		// Drops the first and last characters of the data set name, e.g. "'SYS1.PARM'" becomes
		// SYS1.PARM, for the status message.
		String workPds = remote_pds.substring(1,remote_pds.length()-1);
		String title = Install.getDlgTitle("Receive File from z/OS");
		boolean enableStop = false;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, 
				SWT.MODELESS | SWT.BORDER | SWT.CLOSE | SWT.TITLE,
				title,
				false,
				ftpCommJob);
		ftpSimple.setAutoClose(true);
		ftpSimple.setUpdateInterval(1024);
		String tempfile = "("+newfile+")";
		// For the PASSWORD member the status shows only the data set name, e.g. "Retrieving
		// SYS1.PARM" rather than "Retrieving SYS1.PARM(PASSWORD)".
		if (tempfile.toUpperCase().equals("(PASSWORD)")) tempfile = "";
		ftpSimple.setInitStatusMsg("Retrieving "+workPds+tempfile);
		ftpSimple.setInitProgress("");
		ftpSimple.setFinishedMsg("Transfer completed.  Transmitted bytes:");
		try {
			success_flag = ftpSimple.run();
		}catch (CancelException ex) {
			String msg = FtpTransferSimple.getUserCancelMsg();	
			Guilog.out_println(msg);
			Guilog.out_println(StackTrace.toString(ex));
			return msg+System.lineSeparator()+ex.getMessage();
		}catch (FtpException ex)		// connection issues 
		{
			String msg = "FTP Connection Error: clientFTP.ftp_zos_receivePDSFile return false.";
			Guilog.out_println(msg);
			Guilog.out_println(StackTrace.toString(ex));
			return msg+System.lineSeparator()+ex.getMessage();
		}

		// When Install's flag is set, the FTP connection is closed and the dialog is marked
		// disconnected and re-enabled after the transfer.
		if (Install.getFtpOpenForVerify()) {
			ftpDialog.getConnection().disconnect();
			boolean ftp_connected = false;
			
			ftpDialog.setFtpDialogConnectFlag(ftp_connected);
			ftpDialog.setEnableFlag(true);
		}
		HistoryFileManager	historyManager = new HistoryFileManager();
		// Always reads the PASSWORD file in the temp directory, whichever member was downloaded.
		File my_file = new File(Install.tempDir+File.separator+"PASSWORD");
		boolean trim = true;
		String newArray[] = historyManager.loadFileStringArray(shell,my_file.toString(),trim,false);
		int size = newArray.length;
		// An empty file is replaced by one placeholder line, so the loop runs and both flags stay
		// false.
		if (size == 0) {
			newArray = new String[1];
			newArray[0] = "'?' '?' '?'";
			size = 1;
		}
		boolean dist_isokay = false;
		boolean cust_isokay = false;
		for (int i =0; i< size; i++)
		{
			// Blank lines and lines starting with '*' are skipped; only lines that split into
			// exactly two words are compared.
			if (newArray[i].length() > 0 && newArray[i].charAt(0) != '*'){
				ArrayList<String> array1 = ParseEztString.parseWordsNoParens(newArray[i],' ');

				if (array1.size() == 2) {
					// dist_isokay needs a DIST# or CPUID line with its listed value, and
					// cust_isokay needs a CUSTOMR line with one of three listed values. Both must
					// be true for null to be returned. The file is deleted only then.
					dist_isokay = dist_isokay || (array1.get(0).equals("DIST#") &&  array1.get(1).equals("20021207"));
					cust_isokay = cust_isokay || (array1.get(0).equals("CUSTOMR") &&  array1.get(1).equals("IBMU1207"));
					cust_isokay = cust_isokay || (array1.get(0).equals("CUSTOMR") &&  array1.get(1).equals("IBME0127"));
					dist_isokay = dist_isokay || (array1.get(0).equals("CPUID") &&  array1.get(1).equals("00112390"));
					cust_isokay = cust_isokay || (array1.get(0).equals("CUSTOMR") &&  array1.get(1).equals("USNJ0001"));
				}	
			}
		}
		if (dist_isokay && cust_isokay) {
			my_file.delete();
			;		// good verification
		}
		else return "Verification file does not meet the required credentials.";
		return null;
	}	// open

	/**
	 * @param i_progress -- progress bar being used
	 * @return true
	 */
	public boolean setProgress( ProgressWait2c i_progress) {
		Guilog.out_println("VerifyImuOnZos: setProgress entered");
		progress	= i_progress;
		return true;
	}	// setProgress

}	// VerifyImuOnZos
