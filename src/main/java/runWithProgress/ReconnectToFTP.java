package runWithProgress;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.TransferDialog;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class ReconnectToFTP {
    /**
     * The connection settings and the client are held per instance, and open uses the values
     * this instance's constructor stored.
     */
    private boolean ftp_openStatus;
    private ClientFTP clientFTP;

    private String ftp_site;
    private String ftp_port;
    private String tso_userid;
    private String tso_password;
    private ProgressWait2c progress = null;
    private boolean _autoClose;

    public ReconnectToFTP(ClientFTP i_clientFTP, String i_ftp_site, String i_ftp_port, String i_tso_userid, String i_tso_password, boolean autoClose) {
        this.ftp_site = i_ftp_site;
        this.ftp_port = i_ftp_port;
        this.tso_userid = i_tso_userid;
        this.tso_password = i_tso_password;
        this.clientFTP = i_clientFTP;
        this._autoClose = autoClose;

        Guilog.out_println("ReconnectToFTP: constructor exit");
    }

    /**
     * Connects to z/OS through the FTP client, showing a transfer dialog
     *
     * @param pShell parent shell of the transfer dialog
     * @return true if the connection succeeded, false if it failed or was cancelled
     */
    public boolean open(Shell pShell) {
        String[] i_args = new String[4];
        i_args[0] = ftp_site;
        i_args[1] = ftp_port;
        i_args[2] = tso_userid;
        i_args[3] = tso_password;


        // The status is set true before connecting and reset to false only on
        // CancelException or FtpException. Any other exception propagates with the status still
        // true.
        this.ftp_openStatus = true;
        this.clientFTP.setOpenStatus(this.ftp_openStatus);
        Guilog.out_println("ReconnectToFTP:open: connecting to remote system");

        FtpRunnable ftpCommJob = new FtpRunnable() {
            @Override
            public void run(TransferDialog trDialog) throws FtpException, IOException {
                clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
                clientFTP.ftp_zos_connect(i_args);

            }
        };

        final String title = Install.getDlgTitle("Connecting to z/OS");
        FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, ftpCommJob);
        ftpSimple.setAutoClose(this._autoClose);
        ftpSimple.setUseBeep(true);
        ftpSimple.setInitStatusMsg("Sending login information.");
        ftpSimple.setInitProgressMsg("");
        ftpSimple.setInitProgress("");
        ftpSimple.setFinalStatusMsg("You are now connected.");
        ftpSimple.setFinishedMsg("Connection completed.");
        // The two line separators leave a blank line between the failure and the hint.
        final String errMsg = "Connection to " + ftp_site + " failed." + System.lineSeparator() + System.lineSeparator() + "Make sure that FTP site, Password and TSO User are correct.";
        ftpSimple.setFailedMsg(errMsg);

        try {
            ftpSimple.run(false);
        } catch (CancelException | FtpException ex) {
            this.ftp_openStatus = false;
            this.clientFTP.setOpenStatus(this.ftp_openStatus);
        }
        return this.ftp_openStatus;

    }

    /**
     * ProgressWait2x invokes this by reflection before open. There the returned value is
     * overwritten by open's result.
     */
    public boolean setProgress(ProgressWait2c i_progress) {
        Guilog.out_println("ReconnectToFTP: setProgress entered");
        this.progress = i_progress;
        return true;
    }
}
