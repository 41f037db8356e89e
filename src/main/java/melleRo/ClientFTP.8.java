package melleRo;

import commits.CommitPrgChanges;
import dialogues.ButtonSelectionDialog;
import dialogues.ProgressDlgIface;

import fileManagers.HistoryFileManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import miraTro.StackTrace;
import miraTro.Util;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.Logger;

/**
 * Issues z/OS FTP requests for JES output queues and dataset deletion. Local folders and stub
 * files under i_path mirror the host's JES job list.
 */
public class ClientFTP {

    //*****************************************************************
    // Private Members
    //*****************************************************************
    private IOConnection _ioConnection;
    private FtpOptions ftpOptions;

    private boolean interpolate_isOn = false;
    /**
     * Only levels '1' and '2' produce spool names in ftp_zos_retrJesQue. Any other value leaves
     * the selection list empty, and the transfer is terminated.
     */
    private char jesinterfacelevel = '1';

    private String ftpLoginStamp = "Not Connected";
    private ProgressDlgIface _progressDlg;
    private Logger _outLog = new Logger(true, 5, "ClientFTP");
    private Logger _errLog = new Logger(true, 5, "ClientFTP_ERR");
    /**
     * ********************************************************* Name:
     * loadJesNames2 Purpose: Creates a stub file in <code>i_path</code> for
     * each job listed in <code>list_array</code> and writes the job list
     * file. @param list_array @param i_path
     *********************************************************
     */
    public void loadJesNames2(String[] list_array, String i_path) {
        // Index 0 is not used as a job entry, but it is still written to the job list below.
        for (int i = 1; i < list_array.length; i++) {
            ArrayList<String> jarray = ParseEztString.parseWords(list_array[i], ' ');
            // Each job line needs at least four space-separated words, and word 2 is not used. For
            // example, "w0 w1 w2 w3" gives the stub name "w0_w1_w3".
            StringBuilder filename = new StringBuilder(jarray.get(0)).append('_')
                    .append(jarray.get(1)).append('_').append(jarray.get(3));
            if (!filename.toString().equalsIgnoreCase("No_jobs_found")) {
                File new_file = new File(i_path + File.separator + filename);
                // If file does not exist, create one
                if (!new_file.exists()) {
                    // write the file
                    createJobFile(new_file, list_array, i);
                }
            }
            CommitPrgChanges commit = new CommitPrgChanges();
            String job_list = i_path + File.separator + Install.jesJobsList;
            File job_file = new File(job_list);
            // The old job list is removed before the whole of list_array is written under
            // Install.jesJobsList. This happens on every pass of the loop.
            job_file.delete();
            commit.writeArrayToFile(null, list_array, job_list);
        }

    } // end loadJesNames2

    /**
     * ********************************************************* Name:
     * ftp_zos_retrJesQue Purpose: Retrieves one output JOB from the JES Queue.
     *
     * @param shell
     * @param i_path
     * @param job_name
     * @return
     * @throws FtpException
     * @throws java.io.IOException
     * @throws TransferInfoMsg
     *********************************************************
     */
    public boolean ftp_zos_retrJesQue(final Shell shell, String i_path,
            final String job_name)
            throws FtpException, IOException, TransferInfoMsg {
        // Same as the four-argument form, without a progress dialog.
        return ftp_zos_retrJesQue(shell, i_path, job_name, null);
    }
    public boolean ftp_zos_retrJesQue(final Shell shell, String i_path,
            final String job_name, ProgressDlgIface progressDlg)
            throws FtpException, IOException, TransferInfoMsg {

        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_retrJesQue: request entered i_path="
                + i_path + " job_name=" + job_name);

        try {
            if (progressDlg != null) {
                _progressDlg = progressDlg;
            }

            /*
         * quit and do nothing if the selected node is not a job output queue
             */
            if (!job_name.toLowerCase().endsWith("_output")) {
                TroubleWidget.open(shell, "The current selection is not an output queue"
                        + System.lineSeparator() + "Nothing will be retrieved.");
                return false;
            }
            String jesFile = i_path + File.separator + job_name;
            _outLog.println("ClientFTP:ftp_zos_retrJesQue: request entered jesFile=" + jesFile);

            HistoryFileManager historyManager = new HistoryFileManager();
            final boolean trim = true, fix_separator = false;
            int nofiles = 0;
            File[] dir_files = null;
            // An existing folder means the job was retrieved before. The count then comes from the
            // job list entry whose first two words, joined by '_', prefix job_name. A missing
            // entry or an empty list throws TransferInfoMsg.
            if (new File(jesFile).isDirectory()) {
                // already retrieved before: take the spool file count from the job list
                dir_files = new File(jesFile).listFiles();
                String job_list = i_path + File.separator + Install.jesJobsList;
                String[] listArray = historyManager.loadFileStringArray(null, job_list, trim, fix_separator);
                if (listArray.length <= 0) {
                    String msg = "ClientFtp: " + Install.jesJobsList
                            + " is empty. Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }
                boolean found = false;
                for (int i1 = 0; i1 < listArray.length; i1++) {
                    ArrayList<String> tempArray = ParseEztString.parseWords(listArray[i1], ' ');
                    String tempName = tempArray.get(0) + "_" + tempArray.get(1);
                    if (job_name.startsWith(tempName)) {
                        // Only a 9-word job list line carries the spool file count, at word 6. A
                        // line of any other length leaves nofiles at 0, and the call returns true
                        // without contacting the host. A non-numeric count throws
                        // NumberFormatException.
                        if (tempArray.size() == 9) {
                            nofiles = Integer.valueOf(tempArray.get(6));
                        }
                        if (nofiles == 0) {
                            return true;
                        }
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    String msg = "ClientFtp: Job " + job_name + " is not in " + Install.jesJobsList
                            + " Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }

            }
            if (new File(jesFile).isFile()) {
                /*
         * ****************************************************************
         * A stub file holds the job entry; read the spool file count from
         * it and leave without contacting the host if there is nothing
         * to retrieve.
                 */
                String[] dummyArray = historyManager.loadFileStringArray(null, jesFile, trim, fix_separator);
                if (dummyArray.length == 0) {
                    _outLog.println("ClientFTP:ftp_zos_retrJesQue: invalid path name");
                    return false;
                }
                ArrayList<String> countArray = ParseEztString.parseWords(dummyArray[0], ' ');
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: dummyArray.size()=" + countArray.size());

                // A stub line has the same fields shifted by one because of the marker word, so
                // the count sits at word 7 of 10. A missing or zero count returns false here,
                // unlike the true returned for an existing folder.
                if (countArray.size() == 10) {
                    nofiles = Integer.valueOf(countArray.get(7));
                }
                if (nofiles == 0) {
                    return false;
                }
            }
            /*
       * Set filetype to "jes"
             */
            final String siteArg = "filetype=jes";
            // SITE filetype=jes is sent before PASV, so the LIST and RETR requests below address
            // the JES queue, not datasets.
            requestSite(siteArg);
            PasvInfo pasvInfo = new PasvInfo();
            requestSetPasvMode(pasvInfo);

            _outLog.println("ClientFTP:ftp_zos_retrJesQue: >>>> PASV host=" + pasvInfo.host
                    + ":" + pasvInfo.port);

            int secs = 0;
            // Underscores become word breaks, and word 1 is the job id sent to the host. For
            // example, "w0_w1_w3_output" gives out_file "w1". This matches the stub names built by
            // loadJesNames2 from words 0, 1 and 3.
            String temp_job = job_name.replace('_', ' ');
            ArrayList<String> jobArray = ParseEztString.parseWords(temp_job, ' ');
            File jesPathX = new File(i_path);
            File jesFileX = new File(jesFile);
            File jesFileY = new File(jesFile + '~');
            // A name~ left from an earlier call is removed first, so the rename below can take
            // that name.
            if (jesFileY.exists()) {
                FileService.recursiveDeleteDirs(jesFileY);
            }
            String out_file = jobArray.get(1);
            /*
       * the stub file is moved aside under the same name with a trailing ~
       * and a folder is created in its place for the spool files.
             */
            String new_file = null;
            // When no folder exists yet, the stub is renamed to name~ and a folder of the same
            // name takes its place. The cancel and empty-selection paths rename it back.
            if (dir_files == null) {
                jesFileX.renameTo(jesFileY);
                jesFileX.mkdir();
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: created folder=" + jesFileX);
            }
            ArrayList<String> ddnames = new ArrayList<String>(0);

            /*
       * jesinterfacelevel '2': the host lists the dd names of the job
             */
            if (getJesinterfacelevel() == '2') {
                String dirArg = jobArray.get(1);
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: dirArg=" + dirArg);
                List<String> listing = requestList(pasvInfo, dirArg);
                String[] list_array = listing.toArray(new String[0]);
                int fileno = 0;
                // The first four listing lines and the last one are not treated as spool entries.
                for (int j0 = 4; j0 < list_array.length - 1; j0++) {
                    list_array[j0] = list_array[j0].replace(" N/A ", "");
                    ArrayList<String> statusArray = ParseEztString.parseWords(list_array[j0], ' ');
                    // A 5-word line gets the placeholder "x" at index 2, so the name field is
                    // always read from index 4. For example, "w0 w1 w2 w3 w4" becomes "w0 w1 x w2
                    // w3 w4", and w3 is the name used.
                    if (statusArray.size() == 5) {
                        statusArray.add(2, "x");
                    }
                    String tempdd = statusArray.get(4);
                    // The name is padded with underscores to 8 characters, so "DD1" becomes
                    // "DD1_____". The entry is then built as word0.name.word1.word2.
                    while (tempdd.length() < 8) {
                        tempdd += '_';
                    }
                    statusArray.set(4, tempdd);
                    tempdd = "";
                    tempdd += statusArray.get(0);
                    tempdd += "." + statusArray.get(4);
                    tempdd += "." + statusArray.get(1);
                    tempdd += "." + statusArray.get(2);
                    ddnames.add(tempdd);
                }
            }

            /*
       * ****************************************************************
       * jesinterfacelevel '1': the spool files are numbered
       * out_file.1 .. out_file.nofiles
             */
            if (getJesinterfacelevel() == '1') {

                for (int j1 = 0; j1 < nofiles; j1++) {
                    // For example, with out_file "w1" and nofiles 3 this produces w1.1, w1.2 and
                    // w1.3.
                    new_file = out_file + '.' + (j1 + 1);
                    ddnames.add(new_file);
                }
            }

            if (dir_files != null) {
                for (int k = 0; k < ddnames.size(); k++) {
                    String temp1 = ddnames.get(k);
                    String temp2 = "";
                    for (int k2 = 0; k2 < dir_files.length; k2++) {
                        temp2 = Install.inputfileName(dir_files[k2].toString());
                        // A candidate already present in the folder is dropped when its .lst file
                        // is non-empty, or when no .lst file exists for it. An empty .lst is
                        // deleted and the candidate is kept, so it is fetched again.
                        if (temp2.startsWith(temp1)) {
                            String tempPath = Install.inputPathDrop(dir_files[k2].toString());
                            File temp2File = new File(tempPath + File.separator + temp1 + ".lst");
                            if (temp2File.exists()) {
                                if (temp2File.length() == 0) {
                                    temp2File.delete();
                                } else {
                                    // Stepping k back keeps the element that slides into position
                                    // k from being skipped by the outer loop.
                                    ddnames.remove(k);
                                    k--;
                                }
                            } else {
                                ddnames.remove(k);
                                k--;
                            }
                        }
                    }
                }
            }

            String[] jfileList = new String[ddnames.size()];
            for (int k = 0; k < ddnames.size(); k++) {
                jfileList[k] = ddnames.get(k);
            }
            if (jfileList.length <= 0) {
                String msg = "ClientFtp: Selection list for " + job_name
                        + " is empty, transfer terminated.";
                FileService.recursiveDeleteDirs(jesFileY);
                throw new TransferInfoMsg(msg);
            }

            // The candidate list goes to name.tmp~. The selection dialog edits that file, and the
            // checked entries are read back from it below.
            File temp_fileList = new File(jesFile.toString() + ".tmp~");
            temp_fileList.delete();
            FileService.copyBufferToFile(jfileList, temp_fileList);
            try {
                // The progress dialog is hidden while the selection dialog is open. The finally
                // block shows it again whether or not anything was selected.
                if (progressDlg != null) {
                    progressDlg.setVisible(false);
                }
                boolean update = true, verify = false, archive = false;
                String statusMsg = "Receive " + job_name + " from z/OS JES Queue";
                String actionStr = " Retrieve ";
                String actionTip = "Button retrieves all checked JOB Spool files from the z/OS JES Queue. The unchecked files are not retrieved.";
                ButtonSelectionDialog selectionDialog
                        = new ButtonSelectionDialog(shell, 67680, update, verify, archive, statusMsg);
                selectionDialog.setAction_button(actionStr);
                selectionDialog.setAction_button_tip(actionTip);
                boolean retrieve_Jes = selectionDialog.openAddOff(temp_fileList.toString());
                if (!retrieve_Jes) {
                    temp_fileList.delete();
                    // put the previous stub file back in place
                    if (dir_files == null) {
                        jesFileX.delete();
                        jesFileY.renameTo(jesFileX);
                    }
                    String msg = "No jobs selected. Transfer terminated.";
                    throw new TransferInfoMsg(msg);
                }
            } finally {
                if (progressDlg != null) {
                    progressDlg.setVisible(true);
                }
            }
            String[] jobList = historyManager.loadFileStringArray(shell, temp_fileList.toString(), true, false);
            if (jobList.length <= 0) {
                String msg = "ClientFtp: Selection list for " + job_name
                        + " is empty, transfer terminated.";
                temp_fileList.delete();
                if (dir_files == null) {
                    jesFileX.delete();
                    jesFileY.renameTo(jesFileX);
                }
                throw new TransferInfoMsg(msg);
            }
            boolean good_receive = false;
            try {
                // Transfer all selected ddnames
                for (int j1 = 0; j1 < jobList.length; j1++) {
                    String jesarg = "";
                    if (getJesinterfacelevel() == '2') {
                        // At level '2' the host name uses the first three characters of the
                        // selected entry, which come from word 0 of the listing line. At level '1'
                        // it uses the extension, i.e. the spool number n of out_file.n.
                        jesarg = jobArray.get(1) + '.' + Install.inputfileName(jobList[j1]).substring(0, 3);
                    } else {
                        jesarg = jobArray.get(1) + '.' + Install.getExtension(jobList[j1]);
                    }
                    if (progressDlg != null) {
                        // The stop flag is checked before each file. Files received before the
                        // stop stay in the folder.
                        if (progressDlg.getStopFlag()) {
                            String msg = "File Transfer has been Stopped"
                                    + Util.twoLineSeparator()
                                    + "The remaining files will not be received";
                            throw new TransferStopped(msg);
                        }
                        progressDlg.updateProgress(0);
                        progressDlg.updateStatus("Receiving:  "+jesarg);
                        progressDlg.enableStop(true);
                    }

                    new_file = jesFile + File.separator + jobList[j1] + ".lst";

                    // Each retrieve opens a new data connection, so PASV is requested again before
                    // every file. The codeset is set to ASCII each time.
                    requestSetPasvMode(pasvInfo);
                    setTransferCodesetOptions(TransferCodeset.ASCII);
                    /*
           * **************************************************************
           * retrieve the spool file into <ddname>.lst
           * **************************************************************
                     */
                    requestRetrieve(pasvInfo, jesarg, new_file);
                }
                /*
       * Successful Job retrieval
                 */
                good_receive = true;
                return true;

            } finally {
                // This runs on success, stop and failure alike. It stamps the job folder and its
                // parent, then removes name~ and the temporary list.
                long time_stamp = System.currentTimeMillis();

                jesFileX.setLastModified(time_stamp);
                jesPathX.setLastModified(time_stamp);
                /*
         * Remove tilde folder
                 */
                jesFileY.delete();
                /*
         * Remove temporary list
                 */
                temp_fileList.delete();
                _outLog.println("ClientFTP:ftp_zos_retrJesQue: * exit *");

            }

        } finally {
            if (progressDlg != null) {
                // _progressDlg is cleared only when this call supplied the dialog. A dialog stored
                // by an earlier call survives a call made with null.
                _progressDlg = null;
            }
        }
    } // end ftp_zos_retrJesQue
    //

    /**
     * ********************************************************* Name:
     * ftp_zos_delSeqFile Purpose: deletes seq dataset on zos-host: @param
     * i_seqfile @return true
     * *********************************************************
     */
    public boolean ftp_zos_delSeqFile(String i_seqfile) throws FtpException, IOException {
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: request entered file=" + i_seqfile);
        /*
     * Set filetype to "seq"
         */
        String siteArg = "filetype=seq";
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:ftp_zos_delSeqFile: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            // The pause is secs * 100 milliseconds, which is 100 ms for secs = 1. An interrupt
            // only ends the pause early.
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        _outLog.println("ClientFTP:ftp_zos_delSeqFile: request i_seqfile=" + i_seqfile);
        requestDeleteFile(i_seqfile);
        _outLog.println(" ");
        return true;
    }// end ftp_zos_delSeqFile

    /**
     * ********************************************************* Name:
     * ftp_zos_delPdsdMember Purpose: deletes a PDS member on zos-host: @param
     * i_pdsLib @param i_pdsMember @return true
     * *********************************************************
     */
    public boolean ftp_zos_delPdsdMember(String i_pdsLib, String i_pdsMember)
            throws FtpException, IOException {
        // The quoted form 'LIB(MEMBER)' names the dataset as given, with no user prefix added. For
        // example, "A.B" and "M" give "'A.B(M)'".
        String pdsWithMember = "'" + i_pdsLib + "(" + i_pdsMember + ")" + "'";
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:delPdsdMember: request entered member=" + pdsWithMember);
        /*
     * Set filetype to "seq"
         */
        String siteArg = "filetype=seq";
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);

        _outLog.println("ClientFTP:delPdsdMember: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:delPdsdMember: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        requestDeleteFile(pdsWithMember);
        _outLog.println(" ");
        return true;
    }//end ftp_zos_delPdsdMember

    /**
     * ********************************************************* Name:
     * ftp_zos_delJesQue Purpose: deletes one jes job from the zos-host's que
     *
     * @param i_path
     * @param job_name
     * @return true
     * @throws melleRo.FtpException
     * @throws java.io.IOException *
     *********************************************************
     */
    public boolean ftp_zos_delJesQue(String i_path, String job_name)
            throws FtpException, IOException {
        _outLog.println(" ");
        _outLog.println("------------------------------------------------------------------");
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request entered");
        /*
     * Set filetype to "jes"
         */
        String siteArg = "filetype=jes";
        requestSite(siteArg);
        PasvInfo pasvInfo = new PasvInfo();
        requestSetPasvMode(pasvInfo);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: >>>> PASV host=" + pasvInfo.host
                + ":" + pasvInfo.port);
        int secs = 1;
	_outLog.println("ClientFTP:ftp_zos_delFromJes: **** Sleeping for "
                + secs + " seconds. ***");
        try {
            Thread.sleep(secs * 100);
        } catch (InterruptedException ee) {
        }
        String temp_job = job_name.replace('_', ' ');
        ArrayList<String> jobArray = ParseEztString.parseWords(temp_job, ' ');
        // With filetype=jes set, the delete names the job by word 1 of job_name after underscores
        // become spaces.
        String jesarg = jobArray.get(1);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request i_path=" + i_path);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request job_name=" + job_name);
        _outLog.println("ClientFTP:ftp_zos_delFromJes: request jesarg=" + jesarg);
        requestSetPasvMode(pasvInfo);
        requestDeleteFile(jesarg);
        _outLog.println(" ");
        return true;

    } // end ftp_zos_DelJesQue

    /**
     * ********************************************************* Name:
     * createJobFile Purpose: Creates host filename<br>
     *
     * @param newfile
     * @param list_array
     * @param i
     *********************************************************
     */
    public void createJobFile(File newfile, String[] list_array, int i) {
        try {
            // A failed createNewFile is only logged. Opening the stream below still creates or
            // truncates the file, and failing there throws RuntimeException.
            newfile.createNewFile();
        } catch (IOException e1) {
            _errLog.println(StackTrace.toString(e1));
        }

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(new FileOutputStream(newfile), true);
        } catch (IOException e) {
            _errLog.println("ClientFtp:createJobFile: can't open " + newfile + " file");
            throw new RuntimeException("An unrecoverable error has occurred.");
        }

        // The marker contains no spaces, so it adds exactly one word before the job line. That is
        // why ftp_zos_retrJesQue reads the count from word 7 of a 10-word stub but from word 6 of
        // a 9-word job list line.
        pw.println("<jes!<?>!stub> " + list_array[i]);
        pw.flush();
        pw.close();

    } // end createJobFile

    /**
     * ********************************************************* Name:
     * ftp_zos_close Purpose: Closes connection to Ftp zos-host: @return boolean
     *********************************************************
     */
    public boolean ftp_zos_close() throws FtpException, IOException {
        String str = "Hello\r\nLine 2\r\nLine 3 Line 3\r\n";

        try {
            // Returns true when there is no connection to close. Returns false only when close
            // throws IOException.
            if (_ioConnection != null) {
                _outLog.println("ClientFTP:ftp_zos_close - Closing socket connection.");
                _ioConnection.close();
            }
            return true;
        } catch (IOException ee) {
            _errLog.println("ClientFTP:ftp_zos_close - Could not close socket.");
        }
        return false;
    }

    public void testMembers(String[] args) throws FtpException, IOException {
        String str = "Hello\r\nLine 2\r\nLine 3 Line 3\r\n";
        List<String> nlist = getLinesFromResponse(str);
        int cnt = 0;
        for (String elem : nlist) {
            _outLog.println("Line " + cnt++ + ": " + elem);
        }
        String jname = "255";
        String jn = getJesJobName(jname);
        _outLog.println("jn=" + jn);

    }

    public void main(String[] args) {
    }

    /**
     * **************************************************** Name: getFtpLoginStamp
     * Purpose: returns the ftpLoginStamp. @return ftpLoginStamp
     * *****************************************************
     */
    public String getFtpLoginStamp() {
        return ftpLoginStamp;
    }

    public void setFtpLoginStamp(String i_ftpLoginStamp) {
        ftpLoginStamp = i_ftpLoginStamp;
    }

    /**
     * ********************************************************* Name:
     * getJesinterfacelevel Purpose: This returns the interface level version of
     * jes @return
     *********************************************************
     */
    public char getJesinterfacelevel() {
        return jesinterfacelevel;
    }

    public void setJesinterfacelevel(char i_jesinterfacelevel) {
        this.jesinterfacelevel = i_jesinterfacelevel;
    }

    public void setTransferNonPrintableFlag(Boolean i_nonprintable_flag) {
        ftpOptions.setTransNonPrintableFlag(i_nonprintable_flag);
    }

    /**
     * ********************************************************* Name:
     * getFtpOptions Purpose: This returns the ftpOptions. @return
     *********************************************************
     */
    public FtpOptions getFtpOptions() {
        return ftpOptions;
    }

    public boolean isInterpolate_isOn() {
        return interpolate_isOn;
    }

    public void setInterpolate_isOn(boolean interpolate_isOn) {
        this.interpolate_isOn = interpolate_isOn;
    }

} //ClientFTP
