/*
 * Runs the same send-to-z/OS flow as a single locked action that hands the per-file transfer to a
 * SendScreen. sendFiles takes an FTP lock, loads the member list, warns and asks for confirmation,
 * checks the connection, then opens SendScreen with the list, both history files and the transfer
 * encoding. Each early exit returns false: lock not acquired, empty list, send declined, or no
 * connection. releaseLock runs in the finally block on every exit from the try, including when
 * acquireLock returned false.
 */
package run;

import melleRo.ClientFTP;
import melleRo.TransferCodeset;

import dialogues.ConfirmDialog;
import dialogues.ConnectDialogFTP;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import screens.SendScreen;

import garsaZo.FtpLockPrompt;

public class SendFilesToZos2 {
    private static final String _classStr = "SendFilesToZos2";
    private ClientFTP clientFTP;
    private ConnectDialogFTP ftpDialog;
    private HistoryFileManager fileManager;
    private Shell parent;
    private boolean autoclose = false;
    /**
     * The transfer encoding passed to SendScreen; ASCII unless the four-argument constructor sets
     * another.
     */
    private String transferEncoding_name = TransferCodeset.ASCII;

    public SendFilesToZos2(Shell i_parent, ConnectDialogFTP i_ftpDialog) {
        fileManager = new HistoryFileManager();
        parent = i_parent;
        ftpDialog = i_ftpDialog;
        transferEncoding_name = TransferCodeset.ASCII;
    }

    /**
     * i_autoclose is handed to SendScreen.setAutoclose, and i_transferEncoding_name replaces the
     * ASCII default.
     */
    public SendFilesToZos2(Shell i_parent, ConnectDialogFTP i_ftpDialog, boolean i_autoclose, String i_transferEncoding_name) {
        fileManager = new HistoryFileManager();
        parent = i_parent;
        ftpDialog = i_ftpDialog;
        autoclose = i_autoclose;
        transferEncoding_name = i_transferEncoding_name;
    }

    public boolean sendFiles(String i_localPath, String i_remote_logList, String i_remote_listOriginal) {
        String prefixStr = _classStr + "::sendFiles:: ";
        Guilog.out_println(_classStr + "::sendFiles:: ENTER");

        // Ensure only a single process can use the z/OS FTP interface at any one time. (Release in finally clause).
        FtpLockPrompt ftpLockPrompt = new FtpLockPrompt(parent);
        try {
            boolean lockAcquired = ftpLockPrompt.acquireLock();
            if (!lockAcquired) {
                return false;
            }

            // Establish z/OS destination from history file.
            File remote_listOriginal = new File(i_remote_listOriginal);
            File remote_logList = new File(i_remote_logList);
            String localPath = i_localPath;

            Guilog.out_println(_classStr + ": localPath=" + i_localPath);
            Guilog.out_println(_classStr + ": remote_logList=" + remote_logList);
            Guilog.out_println(_classStr + ": remote_listOriginal=" + remote_listOriginal);


            String[] remoteList = fileManager.loadFileStringArray(parent, i_remote_logList, true, false);
            Guilog.out_println(_classStr + ": remoteList.size()=" + remoteList.length);
            if (remoteList.length < 1) return false;

            // Confirm.
            String pathMessage = new StringBuilder().append(remoteList.length).append(" program(s) from '").append(Install.inputfileName(localPath)).append("'").toString();
            // With no local path the message says "from local system" instead of a file name.
            if (localPath == null) pathMessage = new StringBuilder().append(remoteList.length).append(" program(s) from local system").toString();

            TroubleWidget.open(parent, "You are about to send:\n\n " + pathMessage + " to z/OS." +
                    "\n\n" + "Files on z/OS system will be overlayed. " + "\n\n" +
                    "On the next dialog, click 'Confirm Send' or 'Decline' to exit this action.");

            ConfirmDialog confirm = new ConfirmDialog(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
            boolean restore_confirmed = confirm.open("Confirm Send", "Confirm send of: \n\n" + pathMessage);
            if (restore_confirmed == false) return false;

            if (ftpDialog.wakeUpConnection(parent) == false) {
                TroubleWidget.open(parent, "SendFilesToZos2: You must connect to Mainframe, use 'Connect' on Main Toolbar.");
                return false;
            }

            clientFTP = ftpDialog.getClientFTP();

            ProgressLoopFlag stopFlag = new ProgressLoopFlag();
            // stopFlag is shared with SendScreen, which does the sends; its counters are set just
            // before open so the screen starts at item 0 of remoteList.length.
            SendScreen sendScreen = new SendScreen(null, SWT.SHELL_TRIM, stopFlag, "Sending files", false);
            sendScreen.setAutoclose(autoclose);

            ProgressStop.inhibit_wait3 = true;
            stopFlag.progress_message = "";
            stopFlag.total_count = remoteList.length;
            stopFlag.item_count = 0;

            Guilog.out_println(prefixStr + "before call to sendScreen.open()");
            // SendScreen receives the list file and the update log so it can prune entries as it
            // sends; the call returns when the screen closes.
            sendScreen.open(localPath, fileManager, remoteList, remote_logList, remote_listOriginal, transferEncoding_name);
            ProgressStop.inhibit_wait3 = false;
            Guilog.out_println(prefixStr + "after call to sendScreen.open()");
        } finally {
            Guilog.out_println(_classStr + "::sendFiles:: finally entered.");
            ftpLockPrompt.releaseLock();
        }

        Guilog.out_println(_classStr + "::sendFiles:: EXIT");
        // true means the send screen was opened and closed, not that any file was sent.
        return true;
    }
}
