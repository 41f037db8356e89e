package melleRo;

import commits.CommitPrgChanges;

import dialogues.AcceptDialog;
import dialogues.ProgressDlgIface;
import dialogues.TransferDialog;
import dialogues.YesNoDialog;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mainShell.MainGui;

import org.eclipse.swt.widgets.Shell;
import miraTro.Util;

import printer.PrintHex;

import run.FileService;
import run.FileServiceLoadArgs;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.Logger;

import validation.ValFileName;

/**
 * FTP operations against z/OS: fetching and storing datasets, submitting jobs to JES and listing
 * the JES queue. _progressDlg is set only for the length of one call.
 */
public class ClientFTP {

	private char quote = '\'';
	private ControlResponse _respCode;
	private FtpOptions ftpOptions;
	/**
	 * Set by requestCWD. Callers reset it to false just before each CWD.
	 */
	public boolean PDS_type = false;
	private boolean open_status = false;
	private ProgressDlgIface _progressDlg;
	private Logger _outLog = new Logger(true, 5, "ClientFTP");
	private Logger _errLog = new Logger(true, 5, "ClientFTP_ERR");

	// Get MF file from z/OS into local filesystem.
	public String ftp_zos_getMFfile_unused(String i_pds_lib, String i_member, String o_path, String o_file) throws FtpException, IOException {
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");

		String src = Install.inputfileDropExt(i_member);
		String dest = o_path + File.separator + o_file;
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request entered pdslib=" + i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file i_name=" + i_member);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file src=" + src);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: request file i_name=" + o_file);
		//
		// CREATE THE DIR IF IT DOES NOT EXIST.
		//
		File newdir = new File(o_path);
		if (! newdir.exists()) {
			newdir.mkdir();
		}
		//
		// IF DUMMY EXISTED ALREADY, DO NOT DISTURB IT.
		//
		File dest_file = new File(dest);
		boolean loaded_file = Install.isDummyStubLoaded(dest_file);

		if (loaded_file) {
			return (null);
		} 
		// This stays the local file's own time unless the listing supplies one. File.lastModified
		// gives 0 for a missing file.
		long time_inmilliseconds = dest_file.lastModified();

		// This check comes after the stub check, so a loaded stub returns null even when
		// disconnected. Not being connected is reported as a returned string, not an exception.
		if (! open_status) {
			return ("FTP is not connected");
		}

		PDS_type = false;
		//
		// requestCWD will set PDS_type depending on whether zOS confirms it is
		// a PDS.
		//
		requestCWD(i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: PDS_type=" + PDS_type);

		// For a sequential dataset the dataset name itself is fetched, not the member.
		if (! PDS_type) {
			src = i_pds_lib;
		}
		String siteArg = "filetype=seq";
		requestSite(siteArg);
		PasvInfo pasvInfo = new PasvInfo();
		requestSetPasvMode(pasvInfo);
		_outLog.println("ClientFTP:ftp_zos_getMFfile: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);
		List<String> listing = requestList(pasvInfo, src);
		// Index 1 is only read after the header row at index 0 has been checked. Padding before
		// substring keeps a short header from throwing. Example: "Name" becomes "Name     ", whose
		// first five characters are "Name ".
		if (listing.size() > 1) {
			if (PDS_type) {
				String temp = listing.get(0).trim() + "     ";
				temp = temp.substring(0, 5);
				if (temp.equalsIgnoreCase("name ") && PDS_type) {
					time_inmilliseconds = getDateInMilliseconds(listing.get(1), PDS_type);
				}
			} else {
				// Sequential listings start with a "Volume " header, padded to seven characters as
				// above.
				String temp = listing.get(0).trim() + "       ";
				temp = temp.substring(0, 7);
				if (temp.equalsIgnoreCase("Volume ") && (! PDS_type)) {
					time_inmilliseconds = getDateInMilliseconds(listing.get(1), PDS_type);
				}
				time_inmilliseconds = System.currentTimeMillis();
			}
		}
		// The listing used up the previous data connection, so a fresh passive connection is
		// opened before the retrieve.
		requestSetPasvMode(pasvInfo);
		requestRetrieve(pasvInfo, src, dest);
		dest_file.setLastModified(time_inmilliseconds);
		_outLog.println("<<< "); // line splitting for log viewing.
		_outLog.println("ClientFTP:ftp_zos_getMFfile: method exit");
		return null;
	}

	/**
	 * Sends i_path/i_file to o_file, or to member o_member when o_file is a PDS. Returns true or
	 * throws; a declined replace throws TransferCancelled.
	 */
	public boolean ftp_zos_putMFfile_common(String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: i_path=" + i_path);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: i_file=" + i_file);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: o_file=" + o_file);
		_outLog.println("ClientFTP:ftp_zos_putMFfile_common: o_member=" + o_member);

		try {
			String src = i_path + File.separator + i_file;
			String dest = Install.inputfileDropExt(o_member);
			// Reset before every CWD so a value from an earlier call cannot carry over.
			PDS_type = false;
			//
			// requestCWD will set PDS_type depending on whether zOS confirms it is
			// a PDS.
			//
			requestCWD(o_file);
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: PDS_type=" + PDS_type);

			if (! PDS_type) {
				dest = o_file;
			} else {
				ValFileName valFile = new ValFileName();
				// Member names are checked against an eight-character limit. Any message means the
				// name is refused.
				String msg = valFile.validateNameMsgoff(null, dest, 8);

				if (msg != null) {
					throw new CWDCommandFailed(msg);
				}
			}
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: came back from CWD " + "_respCode=" + _respCode);
			//
			// If we get here, we can continue with the send.
			//
			String siteArg = "filetype=seq ispfstats";
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			if (! PDS_type) // ! PDS
			{
				int l_size = 0;
				try {
					List<String> listing = requestNameList(pasvInfo, o_file);
					String[] list_array = (String[]) listing.toArray(new String[0]);
					l_size = listing.size();
				} catch (FtpException ee) {
					String emsg = ee.toString();
					_errLog.println('!' + emsg + '!');
					emsg = emsg.trim();
					// A 550 "No data sets found." reply is raised as ListCommandFailed, so callers
					// can tell it from other FTP failures.
					if (emsg.endsWith("550 No data sets found.")) {
						throw new ListCommandFailed(emsg);
					} else {
						throw new FtpException(emsg, ee);
					}
				}

				// A non-empty name list means the dataset already exists, and the user must
				// confirm the replace.
				if (l_size != 0) {
					Shell shell = null;
					// A temporary shell is disposed afterwards. The progress dialog's shell
					// belongs to that dialog and is left open.
					if (progressDlg == null) {
						shell = new Shell(Install.mainGui.shell, 67680);
					} else {
						shell = progressDlg.getDialogShell();
					}
					AcceptDialog acceptDialog = new AcceptDialog(shell, 0, "Replace", "Duplicate DSN exists on z/OS, would you like to replace it?"
							+ System.lineSeparator() + "(Careful, if you choose 'Replace', the old file will be lost.)");
					TroubleWidget.open(shell, "Caution! A duplicate DSN exists on z/OS." + Util.twoLineSeparator()
							+ "On the next dialog, select 'Replace' or 'Cancel' to process this action." + System.lineSeparator()
							+ "(Careful, you will not be given a second chance)");
					acceptDialog.open();
					if (progressDlg == null) {
						shell.dispose();
					}
					if (! acceptDialog.hitYes()) {
						throw new TransferCancelled("Transfer cancelled by the user.");
					}
					dest = o_file;
				}
				if (progressDlg != null) {
					_outLog.println("ClientFTP:ftp_zos_putMFfile_common: using progressDlg");
					_progressDlg = progressDlg;
				}
				// The name list used the data connection, so the CWD and passive mode are repeated
				// before storing.
				requestCWD(o_file);
				requestSetPasvMode(pasvInfo);
			} else // PDS
			{
				if (progressDlg != null) {
					_outLog.println("ClientFTP:ftp_zos_putMFfile_common: using progressDlg");
					_progressDlg = progressDlg;
				}
			}
			boolean isNonPrintable = false;
			// The scan runs only when the flag is set and the code set name is "A".
			if (ftpOptions.getTransNonPrintableFlag() && ftpOptions.getCodeSetXName().equals("A")) {
				String tempFile = _respCode.toString();
				FileServiceLoadArgs args = FileService.loadFileArrayList(null, tempFile, false);
				if (args != null && args.lineList != null) {
					for (int j2 = 0; j2 < args.lineList.size(); j2++) {
						String tempfull = args.lineList.get(j2);
						int[] pos = new int[1];
						boolean badchar = Util.containsNonAscii(tempfull, pos);
						if (badchar) {
							isNonPrintable = true;
							PrintHex.printHex(tempfull);
						}
					}
				}
			}
			String srcfile = _respCode.toString();
			// Two Yes answers are needed. Line 246 tests whichever dialog was shown last, so No on
			// either one stops the transfer with TransferInfoMsg.
			if (isNonPrintable) {
				String msg = "ClientFTP" + ":" + "ftp_zos_putMFfile_common:\n" + "\n File: " + srcfile + "\n" + "\nContains non printable characters."
						+ "\n" + "\nIntegrity of file data is in question." + "\n"
						+ "\nSelect 'YES' to continue with transfer, 'NO' to terminate the transfer.";
				_outLog.println(msg);
				int style = 0;
				String title = "Action required";
				Shell nullShell = null;
				//  show a message, do they want to continue
				YesNoDialog dialog = new YesNoDialog(MainGui.display, nullShell, 0, title, msg, "   &Yes   ", "   &No   ", true,
						8);
				dialog.open();
				if (dialog.getHitYes()) {
					String msg2 = "Are you sure you want to do this transfer to z/OS? \n" + "\nFile: " + srcfile + "\n" + "\nIf you do so, the unprintable characters may be lost."
							+ "\n" + "\nSelect 'YES' to do the transfer, 'NO' to terminate the transfer."
							+ "\n\nBe careful, you will not get a second chance.";
					dialog = new YesNoDialog(MainGui.display, nullShell, 0, title, msg2, "   &Yes   ", "   &No   ", true,
							8);
					dialog.open();
				}
				if (! dialog.getHitYes()) { // answer was no to do the transfer
					String msg2 = "\n\nClientFtp: Transfer terminated due to user request.";
					_outLog.println(msg2);
					throw new TransferInfoMsg(msg2);
				}
			}
			boolean unique = false;
			requestStoreFile(pasvInfo, src, dest, siteArg, unique);
			_outLog.println("<<< "); // line splitting for log viewing.
			_outLog.println("ClientFTP:ftp_zos_putMFfile_common: method exit");
		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	public boolean ftp_zos_putMFfile(String i_path, String i_file, String o_file, String o_member) throws FtpException, IOException {
		return ftp_zos_putMFfile(i_path, i_file, o_file, o_member, null);
	}

	public boolean ftp_zos_putMFfile(String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		boolean success = ftp_zos_putMFfile_common(i_path, i_file, o_file, o_member, progressDlg);

		_outLog.println("ClientFTP:ftp_zos_putMFfile: method exit");
		return success;
	}

	public boolean ftp_zos_putMFfile_multi(Object i_sendScreen, String i_path, String i_file, String o_file, String o_member) throws FtpException, IOException {
		return ftp_zos_putMFfile_multi(i_sendScreen, i_path, i_file, o_file, o_member, null);
	}

	public boolean ftp_zos_putMFfile_multi(Object i_sendScreen, String i_path, String i_file, String o_file, String o_member, ProgressDlgIface progressDlg)
			throws FtpException, IOException {
		boolean success = ftp_zos_putMFfile_common(i_path, i_file, o_file, o_member, progressDlg);

		_outLog.println("ClientFTP:ftp_zos_putMFfile_multi: method exit");
		return success;
	}

	/**
	 * Use CWD(o_file) to determine if its a PDS.
	 * @param o_file "'pri.sec.where'"
	 * @return whether its a PDS.
	 * @throws FtpException
	 * @throws IOException
	 */
	public boolean ftp_zos_isPDS(String o_file) throws FtpException, IOException {
		// The log level is raised for this call and restored in finally, even when CWD throws.
		final String prefixStr = "ClientFTP::ftp_zos_isPDS:: ";
		try {
			_outLog.setCurrentLogLevel(5);
			long startTimeMs0 = System.currentTimeMillis();
			PDS_type = false;
			String temp_file = o_file;
			// Only a leading quote is checked. An unquoted name gets wrapped so it is taken as
			// fully qualified.
			if (! temp_file.startsWith("'")) {
				temp_file = '\'' + temp_file + '\'';
			}
			requestCWD(temp_file);
			long endTimeMs0 = System.currentTimeMillis();
			_outLog.println(prefixStr + "time to complete=" + (endTimeMs0 - startTimeMs0));
			_outLog.println("ClientFTP:ftp_zos_isPDS: PDS_type=" + PDS_type);
		} finally {
			_outLog.resetCurrentLogLevel();
		}
		return PDS_type;
	}

	public boolean ftp_zos_fileExists(String remoteFileName, TransferDialog trDialog) throws FtpException, IOException {

		_outLog.println("ClientFTP:ftp_zos_fileExists: enter, remoteFileName=" + remoteFileName);

		File tempDirName = Install.tempDir;

		boolean refresh_PDSList = true;

		if (! tempDirName.exists()) {
			tempDirName.mkdir();
		}

		String tempListName = Install.tempDir.toString() + File.separator + "temp.zos.filelist.txt";

		File tempListFile = new File(tempListName);
		// The old list is removed so the length test below reflects only this call.
		if (tempListFile.exists()) {
			tempListFile.delete();
		}
		if (refresh_PDSList) {
			boolean success_flag = false;

			String fileListFilter = remoteFileName;
			// Existing quotes are stripped before the extension is dropped, then one pair is put
			// back.
			String t_remoteName = '\'' + Install.inputfileDropExt(dropQuotes(remoteFileName)) + '\'';
			try {
				success_flag = ftp_zos_getPDScreateList(t_remoteName, fileListFilter, tempListName, trDialog);
			} catch (FtpException ex) {
				return false;
			}
			// Existence is judged by a non-empty list file, not by the returned flag. Any
			// FtpException means false.
			success_flag = (tempListFile.length() > 0);
			return (success_flag);
		}

		_outLog.println("ClientFTP:ftp_zos_fileExists: exit PDS_type=" + PDS_type);
		return (false);
	}

	/**
	 * Null gives "". One pair of quotes is removed only when both ends carry one, so a lone "'"
	 * stays unchanged.
	 */
	private String dropQuotes(String i_string) {
		if (i_string == null) {
			return "";
		}
		if ((i_string.length() >= 2) && (i_string.charAt(0) == quote) && (i_string.charAt(i_string.length() - 1) == quote)) {
			i_string = i_string.substring(1, i_string.length() - 1);
		}
		return i_string;
	}

	public boolean ftp_zos_subToJes(String i_path, String i_file, String o_member) throws FtpException, IOException {
		return ftp_zos_subToJes(i_path, i_file, o_member, null);
	}

	public boolean ftp_zos_subToJes(String i_path, String i_file, String o_member, ProgressDlgIface progressDlg) throws FtpException, IOException {

		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_subToJes: request entered");
		_outLog.println("ClientFTP:ftp_zos_subToJes: request i_path=" + i_path);
		_outLog.println("ClientFTP:ftp_zos_subToJes: request i_file=" + i_file);
		_outLog.println("ClientFTP:ftp_zos_subToJes: request o_file=" + o_member);
		try {
			String src = i_path + File.separator + i_file;

			if (progressDlg == null) {
				_outLog.println("ClientFTP:ftp_zos_subToJes: progressDlg==null");
			} else {
				_outLog.println("ClientFTP:ftp_zos_subToJes: using progressDlg");
				_progressDlg = progressDlg;
			}
			String dest = o_member;
			// With filetype=jes the stored file goes to JES as a job instead of to a dataset.
			String siteArg = "filetype=jes";
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_subToJes: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);
			_outLog.println("ClientFTP:ftp_zos_subToJes:requestStore: src=" + src + " dest=" + dest);
			requestStoreFile(pasvInfo, src, dest, siteArg, false);
			// _respCode.str holds the reply to the store.
			_outLog.println("ClientFTP:ftp_zos_subToJes: ---> _respCode.str=" + System.getProperty("line.separator") + _respCode.str);
			_outLog.println("ClientFTP:ftp_zos_subToJes: method exit");
			_outLog.println("< "); // line splitting for log viewing.

		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	public boolean ftp_zos_listJesQue(String i_path) throws FtpException, IOException {
		return ftp_zos_listJesQue(i_path, null);
	}

	public boolean ftp_zos_listJesQue(String i_path, ProgressDlgIface progressDlg) throws FtpException, IOException {

		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_listJesQue: request entered");
		_outLog.println("ClientFTP:ftp_zos_listJesQue: request i_path=" + i_path);
		try {
			if (progressDlg == null) {
				_outLog.println("ClientFTP:ftp_zos_listJesQue: progressDlg==null");
			} else {
				_outLog.println("ClientFTP:ftp_zos_listJesQue: using progressDlg");
				_progressDlg = progressDlg;
			}

			String siteArg = "filetype=jes";
			requestSite(siteArg);
			PasvInfo pasvInfo = new PasvInfo();
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_listJesQue: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			int secs = 0;
			_outLog.println("ClientFTP:ftp_zos_listJesQue: **** Sleeping for " + secs + " seconds. ***");
			try {
				Thread.sleep(secs * 0);
			} catch (InterruptedException e) {
			}
			requestSetPasvMode(pasvInfo);

			String path = null;
			List<String> listing = requestList(pasvInfo, path);
			String[] list_array = (String[]) listing.toArray(new String[0]);
			// Level 1 listings lack fields that level 2 listings have, so loadJesNames1 pads them.
			if (getJesinterfacelevel() == '1') { // JES interface level 1
				loadJesNames1(list_array, i_path); // parm is where these files are created at
			} else {
				loadJesNames2(list_array, i_path);
			}
			_outLog.println("ClientFTP:ftp_zos_listJesQue: ---> _respCode.str=" + System.getProperty("line.separator") + _respCode.str);
			String str = ListToString(listing);
			_outLog.println("ClientFTP:ftp_zos_listJesQue: >>>> Returned JES Held Queue:" + System.getProperty("line.separator") + str);
		} finally {
			if (progressDlg != null) {
				_progressDlg = null;
			}
		}
		return true;
	}

	// Fills in placeholder fields for JES interface level 1 listings, then writes job files and the job list.
	public void loadJesNames1(String[] list_array, String i_path) { // parm is where these files are
																	// created at.
		String temp = "";
		for (int i = 0; i < list_array.length; i++) // every jobkey
		{
			ArrayList<String> jarray = ParseEztString.parseWords(list_array[i], ' ');
			// Rows with fewer than six words are left unchanged and get no job file.
			if (jarray.size() >= 6) {
				// Insert order matters because each add shifts later words right. Example: [J, ID,
				// O, S, C, X] becomes [J, ID, Uid?, O, Status?, RC=?, S, C, X], so indexes 0, 1
				// and 3 are the original words 0, 1 and 2.
				jarray.add(2, "Uid?"); // force it
				jarray.add(4, "Status?"); // shift from pos 4 to pos 5
				jarray.add(5, "RC=?");
				temp = "";
				for (int j = 0; j < jarray.size(); j++) {
					temp += jarray.get(j) + " ";
				}
				list_array[i] = temp;
				String filename = jarray.get(0) + '_' + jarray.get(1) + '_' + jarray.get(3);
				// The "No jobs found" row would yield this name, so it never becomes a job file.
				if (! filename.toString().equalsIgnoreCase("No_jobs_found")) {
					File new_file = new File(i_path + File.separator + filename);
					// An existing job file is kept as it is.
					if (! new_file.exists()) {

						createJobFile(new_file, list_array, i); // i=job_num, the record has
																// everything in it.

					}
				}
				// The list file is deleted and rewritten after every padded row. The last write
				// holds all rows, with padded ones in their new form.
				CommitPrgChanges commit = new CommitPrgChanges();
				String job_list = i_path + File.separator + Install.jesJobsList;
				File job_file = new File(job_list);

				job_file.delete();

				commit.writeArrayToFile(null, list_array, job_list);
			}
		}
	}

}
