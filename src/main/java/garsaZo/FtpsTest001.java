/*
 * Runs manual FTP test sequences against a host: a secure login followed by a list test, an
 * alternative secure login, a feature and system request, and a timed connect, change-directory
 * and list. Each public method wraps its steps in an anonymous FtpRunnable and hands it to an
 * FtpTransferSimple dialog that has Stop enabled. That dialog executes the job when run is called.
 * A CancelException or FtpException from the run is shown in a TroubleWidget and is not rethrown.
 * Every job uses the one ClientFTP built in the constructor, so any client state carries over from
 * one call to the next.
 */
package garsaZo;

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
import run.TroubleWidget;

public class FtpsTest001 {

	public FtpsTest001() {
    	String prefixStr = _classStr+"::FtpsTest001:: ";
		Guilog.out_println(prefixStr+"ENTER");
		// A single client is shared by every test method, not one per call.
		_clientFTP = new ClientFTP();
		// Install.mainGui must already exist; its shell is the parent of every dialog opened here.
		_shell = Install.mainGui.getShell();
		Guilog.out_println(prefixStr+"EXIT");
	}

	/**
	 * Logs in over FTP TLS and then tests the list command.
	 * 
	 * @param i_args the connection arguments
	 */
	public void sendAUTH(final String[] i_args) {

    	boolean success_flag;
    	success_flag = true;       // initial assumption, may change

		// The job's body does not run here; it runs later, when ftpSimple.run executes it.
		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {

		    	String prefixStr = _classStr+"::sendAUTH::ftpCommJob:: ";
				Guilog.out_println(prefixStr+"ENTER");

				boolean successFlag = true;
				ClientFTP clientFTP = _clientFTP;
				// The ASCII codeset is set on the shared client before connecting.
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				clientFTP.ftp_zos_connect_secure(i_args);
				successFlag = clientFTP.ftp_zos_test_list_command();
				// The job is marked failed exactly when the list test returns false.
				this.setFailed(!successFlag);
				Guilog.out_println(prefixStr+"EXIT");
			}
		};
		
		String title = Install.getDlgTitle("FTP TLS (Secure) Login");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(
				_shell,
				SWT.DIALOG_TRIM,
				title,
				enableStop,
				ftpCommJob
		);
		ftpSimple.setInitStatusMsg("Sending login information");
		ftpSimple.setUpdateInterval(1024);
		
		try {
			success_flag = ftpSimple.run(false);
		} catch (CancelException | FtpException e) {
			TroubleWidget.open(
					_shell,
					"Excpetion caught: "+e.getMessage()
			);
		}

	}	

	
	/**
	 * Logs in over FTP TLS using the alternative secure connect.
	 * 
	 * @param i_args the connection arguments
	 */
	public void sendAUTH2(final String[] i_args) {

    	boolean success_flag;
    	success_flag = true;       // initial assumption, may change

		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {

		    	String prefixStr = _classStr+"::sendAUTH::ftpCommJob:: ";
				Guilog.out_println(prefixStr+"ENTER");

				
				boolean successFlag = true;
				ClientFTP clientFTP = _clientFTP;
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				// No list test follows the connect, so successFlag stays true and the failure flag
				// is cleared. Only an exception signals a failure here.
				clientFTP.ftp_zos_connect_secure2(i_args);
				this.setFailed(!successFlag);
				Guilog.out_println(prefixStr+"EXIT");
			}
		};
		
		String title = Install.getDlgTitle("FTP TLS (Secure) Login");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(
				_shell,
				SWT.DIALOG_TRIM,
				title,
				enableStop,
				ftpCommJob
		);
		ftpSimple.setInitStatusMsg("Sending login information");
		ftpSimple.setUpdateInterval(1024);
		
		try {
			success_flag = ftpSimple.run(false);
		} catch (CancelException | FtpException e) {
			TroubleWidget.open(
					_shell,
					"Excpetion caught: "+e.getMessage()
			);
		}

	}	

	public void sendADAT() {
		
	}	

	public void sendPBSZ() {
		
	}	

	public void sendPROT() {
		
	}	

	/**
	 * clear command channel
	 */
	public void sendCCC() {
		
	}	

	public void requestFeatures(final String[] i_args) {
		
	    boolean success_flag;
    	success_flag = true;       // initial assumption, may change

		
		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {

		    	String prefixStr = _classStr+"::requestFeatures::ftpCommJob:: ";
				Guilog.out_println(prefixStr+"ENTER");

				
				boolean successFlag = true;
				ClientFTP clientFTP = _clientFTP;
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				// This test uses the plain connect, not either secure variant.
				clientFTP.ftp_connect(i_args);
				// Features are requested first and the system type second, on the same connection.
				clientFTP.requestFeatures();
				clientFTP.requestSystem();
				this.setFailed(!successFlag);
				Guilog.out_println(prefixStr+"EXIT");
			}
		};
		
		String title = Install.getDlgTitle("FTP Request Features");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(
				_shell,
				SWT.DIALOG_TRIM,
				title,
				enableStop,
				ftpCommJob
		);
		ftpSimple.setInitStatusMsg("FTP Request Features");
		ftpSimple.setUpdateInterval(1024);
		
		try {
			boolean doWakeUp = false;
			success_flag = ftpSimple.run(false);
		} catch (CancelException | FtpException e) {
			TroubleWidget.open(
					_shell,
					"Excpetion caught: "+e.getMessage()
			);
		}
		
	}	

	public void requestList(final String[] i_args) {
		
	    boolean success_flag;
    	success_flag = true;       // initial assumption, may change

		
		FtpRunnable ftpCommJob = new FtpRunnable() {
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException {

		    	String prefixStr = _classStr+"::requestList::ftpCommJob:: ";
				Guilog.out_println(prefixStr+"ENTER");

				
				boolean successFlag = true;
				ClientFTP clientFTP = _clientFTP;
				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
				// TLS is switched on before ftp_zos_connect, so the connect uses the secure
				// channel.
				clientFTP.setUseSecureTLS(true);
				// Each of the three steps is timed as the difference of two currentTimeMillis
				// readings. For example, a start of 1000 and an end of 1250 logs 250 ms.
				long startTimeMs0 = System.currentTimeMillis();
				clientFTP.ftp_zos_connect(i_args);
				long endTimeMs0 = System.currentTimeMillis();
				Guilog.out_println(prefixStr+"ftp_zos_connect: time to complete=="+(endTimeMs0 - startTimeMs0));
				startTimeMs0 = System.currentTimeMillis();
				clientFTP.requestCWD("/home/testuser/Work");
				endTimeMs0 = System.currentTimeMillis();
				Guilog.out_println(prefixStr+"requestCWD: time to complete=="+(endTimeMs0 - startTimeMs0));
				startTimeMs0 = System.currentTimeMillis();
				// The "*" pattern asks for every entry in the current directory.
				clientFTP.requestListTest("*");
				endTimeMs0 = System.currentTimeMillis();
				Guilog.out_println(prefixStr+"requestListTest: time to complete=="+(endTimeMs0 - startTimeMs0));
				this.setFailed(!successFlag);
				Guilog.out_println(prefixStr+"EXIT");
			}
		};
		
		// This uses the same title and status text as requestFeatures.
		String title = Install.getDlgTitle("FTP Request Features");
		boolean enableStop = true;
		FtpTransferSimple ftpSimple = new FtpTransferSimple(
				_shell,
				SWT.DIALOG_TRIM,
				title,
				enableStop,
				ftpCommJob
		);
		ftpSimple.setInitStatusMsg("FTP Request Features");
		ftpSimple.setUpdateInterval(1024);
		
		try {
			boolean doWakeUp = false;
			success_flag = ftpSimple.run(false);
		} catch (CancelException | FtpException e) {
			TroubleWidget.open(
					_shell,
					"Excpetion caught: "+e.getMessage()
			);
		}
		
	}	

	/**
	 * This is the client shared by all jobs; it is set once in the constructor.
	 */
	private ClientFTP _clientFTP;
	private Shell _shell;
	
	/**
	 * The prefix for log lines written by the jobs.
	 */
	private static String _classStr = "FtpsTest001";

}
