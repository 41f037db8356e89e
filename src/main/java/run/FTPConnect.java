/*
 * Keeps one ClientFTP and a flag for whether its connection is open. connect stores the site,
 * port, user id and password, then reconnect passes them to ReconnectToFTP and keeps the result of
 * its open call as the flag. Later reconnect calls reuse the stored values. disconnect and
 * verifyConnection recompute the flag and copy it into the client through setOpenStatus, and
 * getStatus and isFtpConnected both return it.
 */
package run;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import runWithProgress.ReconnectToFTP;

/************************************************************/
/* The <b>FTPconnect</b> class creates an ftp connection and checks the connection status */
/************************************************************/
public class FTPConnect {
	
	/** ftp openStatus is initialized to FALSE */
	private boolean ftp_openStatus = false;
	
	/** ftp client object */
	private ClientFTP clientFTP;
	
	/** ftp connection information */
	private String ftp_site = "";
	/**
	 * These stay empty strings until connect runs, so a reconnect called first passes empty values
	 * to ReconnectToFTP.
	 */
	private String ftp_port = "";
	private String tso_userid = "";
	private String tso_password = "";
	
	/**
	 * The one ClientFTP is reused by every reconnect and disconnect, and getClientFTP returns it
	 * to callers.
	 */
	public FTPConnect() {
		
		clientFTP = new ClientFTP();
		
		Guilog.out_println(" ");
		Guilog.out_println("FTPconnect: connection constructor entered");
		
	}
	
	public void connect(Shell pShell, String i_ftp_site, String i_ftp_port,String i_tso_userid, String i_tso_password, boolean autoclose) {
		
		ftp_site = i_ftp_site;
		ftp_port = i_ftp_port;
		tso_userid = i_tso_userid;
		tso_password = i_tso_password;
		
		reconnect(pShell, autoclose);
	}
	
	public void reconnect(Shell pShell, boolean autoClose) {
		
		Guilog.out_println("FTPconnect: connecting to ftp site");
		Guilog.out_println("FTPconnect: connecting to ftp_url: " + ftp_site);
		Guilog.out_println("FTPconnect: connecting to ftp_port " + ftp_port);
		// Site, port and user id are logged, but the password is left out.
		Guilog.out_println("FTPconnect: connecting to tso_userid: " + tso_userid);
		
		ReconnectToFTP reconnectFTP = new ReconnectToFTP(clientFTP, ftp_site, ftp_port ,tso_userid, tso_password,autoClose);
		// The open-status flag is exactly the boolean that ReconnectToFTP.open returns for the
		// given shell.
		ftp_openStatus = reconnectFTP.open(pShell);
		
		Guilog.out_println("FTPconnect: connected to tso_userid: "+tso_userid+" is "+ ftp_openStatus);
	}
	
	public void disconnect() {
		
		Guilog.out_println("FTPConnect: disconnecting from remote system");
		
		// A close is tried only while the flag says open, and the codeset is set to ASCII before
		// the close command.
		if (ftp_openStatus) {
			try {
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				ftp_openStatus = clientFTP.ftp_zos_close();				
			} catch (FtpException exception) {
				Guilog.err_println( "FTPConnect: FtpException: disconnect of to remote system failed");
				ftp_openStatus = false;
			} catch (IOException exception) {
				Guilog.err_println("FTPConnect: IOException: disconnect of to remote system failed");
				ftp_openStatus = false;
			}
		}
		// Whatever the close returned or threw, the flag ends false, so getStatus is false after
		// every disconnect.
		ftp_openStatus = false;
		clientFTP.setOpenStatus(ftp_openStatus);
	}
	
	public void verifyConnection() {
		
		try {
			// The flag takes the client's own check; an IOException below counts as not connected.
			ftp_openStatus = clientFTP.verifyFtpStatus(); 
			Guilog.out_println("FTPConnect: clientFTP returned ftp_openStatus=" + ftp_openStatus);
			
		} catch (IOException ex) {
			ftp_openStatus = false;
			
			Guilog.err_println("FTPConnect: clientFTP returned exception");
			Guilog.err_println("FTPConnect: " + StackTrace.toString(ex));
			
		}
		// Copies the recomputed flag back into the client so the two agree after each check.
		clientFTP.setOpenStatus(ftp_openStatus);
	}
	
	public boolean getStatus() {
		
		return ftp_openStatus;
	}
	
	/**
	 * Returns the same flag as getStatus, but also logs it.
	 */
	public boolean isFtpConnected() {
		
		Guilog.out_println("FTPconnect:isFtpConnected: connection status=" + ftp_openStatus);
		
		return ftp_openStatus;
	}
	
	public ClientFTP getClientFTP () {
		
		return clientFTP;
	}
	
}
