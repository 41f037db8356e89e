/*
 * Sends the members named in a list file to z/OS over FTP and prunes the list as each send
 * succeeds. sendFiles loads the list, shows a warning and a confirm dialog, checks the FTP
 * connection, then starts a progress thread that shares a ProgressLoopFlag with the send loop. For
 * each entry it derives a local path, a job name and a program name, puts the file in ASCII, and
 * on success removes the entry from the list file and from the update log. At the end it stops the
 * progress thread and reports how many programs were sent.
 */
package run;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.ConfirmDialog;
import dialogues.ConnectDialogFTP;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class SendFilesToZos {

    private ClientFTP clientFTP;
    private ConnectDialogFTP ftpDialog;
    private HistoryFileManager fileManager;
    private Shell parent;
    Display display;

    public SendFilesToZos(Shell i_parent, ConnectDialogFTP i_ftpDialog) {
        fileManager = new HistoryFileManager();
        parent = i_parent;
        ftpDialog = i_ftpDialog;
        Display.getCurrent();
    }

    public void sendFiles(String i_localPath, String remote_logList, String i_remote_listOriginal) {

        // Establish z/OS destination from history file.
        File remote_listOriginal = new File(i_remote_listOriginal);
        String[] remoteList = fileManager.loadFileStringArray(parent, remote_logList, true, false);
        Guilog.out_println("SendFilesToZos: remoteList.size()=" + remoteList.length);
        // An empty list ends the action silently, before any dialog is shown.
        if (remoteList.length < 1) return;

        // Confirm.
        ConfirmDialog confirm = new ConfirmDialog(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
        TroubleWidget.open("You are about to send " + remoteList.length + " program(s) to z/OS.\n" +
                "Files on z/OS system will be overlayed. " +
                "On the next dialog, click 'Confirm Send' or 'Decline' to exit this action.");
        boolean restore_confirmed = confirm.open("Confirm Send", "Confirm send of " + remoteList.length + " program(s)");
        if (restore_confirmed == false) return;

        // wakeUpConnection returning false means no usable connection, so the user is told to
        // connect first and nothing is sent.
        if (ftpDialog.wakeUpConnection(parent) == false) {
            TroubleWidget.open(parent, "SendFilesToZos: You must connect to Mainframe, use 'Connect' on Main Toolbar.");
            return;
        }

        BringToFront.momScreen(parent, 0);
        clientFTP = ftpDialog.getClientFTP();


        // stopForce is shared with the progress thread: this loop writes progress_message,
        // item_count and total_count for display, and reads loop_end to stop early.
        ProgressLoopFlag stopForce = new ProgressLoopFlag();
        Image image = new Image(display, Install.imagesDir.getPath() + File.separator + "transferStop_icon_64.bmp");
        Thread progress = new Thread(new ProgressWait4(stopForce, "Sending file", image));

        // inhibit_wait3 stays true for the whole transfer and is cleared after the loop and on
        // each failure path.
        ProgressStop.inhibit_wait3 = true;
        stopForce.progress_message = "";
        stopForce.total_count = remoteList.length;
        stopForce.item_count = 1;

        progress.start();
        int i = 0;
        int count = 0;
        for (i = 0; i < remoteList.length; i++) {
            // loop_end is checked only at the top of each pass, so a stop request takes effect
            // between transfers, not during one.
            if (stopForce.loop_end == true) break;

            String outPath = remoteList[i];
            Guilog.out_println(" ");
            Guilog.out_println("SendFilesToZos:  pds=" + outPath);

            stopForce.progress_message = outPath;
            stopForce.item_count = i + 1;

            // Turns a member name into a path, e.g. "USER.SRC(PROG1)" becomes "USER.SRC/PROG1 "
            // and then "USER.SRC/PROG1" after trim on a system whose separator is '/'.
            String filePath = outPath.replace('(', File.separatorChar);
            filePath = filePath.replace(')', ' ');
            filePath = filePath.trim();

            String progName = Install.inputfileName(filePath);
            Guilog.out_println("SendFilesToZos: progName with ext=" + progName);
            String jobName = Install.inputfileName2(filePath);
            Guilog.out_println("SendFilesToZos: jobName=" + jobName);
            progName = Install.inputfileDropExt(progName);
            Guilog.out_println("SendFilesToZos: progName no ext=" + progName);
            filePath = Install.inputPathDrop(filePath);
            Guilog.out_println("SendFilesToZos: filePath=" + filePath);

            String localPath = i_localPath;

            // A null i_localPath means the source is looked up under Install.remoteDir plus the
            // derived data set path.
            if (localPath == null) {
                localPath = Install.remoteDir + File.separator + filePath;
            }
            Guilog.out_println("SendFilesToZos: localPath=" + localPath);

            // Single quotes make z/OS FTP treat the name as a fully qualified data set name
            // instead of adding the user prefix.
            filePath = "'" + filePath + "'";

            // Send to z/OS.
            boolean success_flag = true;
            StringBuilder emessage = new StringBuilder();
            emessage.append("SendFilesToZos: Send for ");
            emessage.append(progName);
            emessage.append(" failed. make sure FTP is connected.");


            // On either exception the progress thread is stopped and the error shown, but the loop
            // still moves on to the next entry.
            try {
                clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
                success_flag = clientFTP.ftp_zos_putMFfile(localPath, jobName, filePath, progName);
            } catch (FtpException exception) {
                clientFTP.stopProgress();
                emessage.append(": ");
                emessage.append(exception.getMessage());
                success_flag = false;
                ProgressStop.kill(progress, stopForce);
                ProgressStop.inhibit_wait3 = false;

                TroubleWidget.open(emessage.toString());
            } catch (IOException exception) {
                clientFTP.stopProgress();
                emessage.append(": ");
                emessage.append(exception.getMessage());
                success_flag = false;
                ProgressStop.kill(progress, stopForce);
                ProgressStop.inhibit_wait3 = false;
                TroubleWidget.open(emessage.toString());
            }

            // Only successful sends are removed from the list file, so a later run resends just
            // the entries that failed.
            if (success_flag == true) {
                count++;

                // Remove pds/program from z/OS list.
                fileManager.removeHistory(parent, remote_listOriginal, remoteList[i]);

                // Remove pds/program from z/OS update log for both full and reduced update logs.
                StringBuilder remote_logOriginal = new StringBuilder(Install.historyDir.toString());
                remote_logOriginal.append(File.separator);
                remote_logOriginal.append(Install.mfUpdateLog);
                // The same entry is also removed from the update log in historyDir, unless the
                // list file is that log (compared case-insensitively), so one file is not pruned
                // twice.
                if (remote_listOriginal.toString().equalsIgnoreCase(remote_logOriginal.toString()) == false) {
                    fileManager.removeHistory(parent, new File(remote_logOriginal.toString()), remoteList[i]);
                }
            }
        }
        ProgressStop.kill(progress, stopForce);
        ProgressStop.inhibit_wait3 = false;

        StringBuilder message = new StringBuilder();
        message.append("Send finished");
        message.append("\nNumber of programs transfered=");
        message.append(count);

        // count holds successful puts only; for example 3 entries with one exception give "Number
        // of programs transfered=2".
        TroubleWidget.open(message.toString());
    }


}
