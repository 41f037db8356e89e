/*
 * Lets the user pick a remote z/OS PDS library name for a combo box, going through a list file
 * cached in the install temp directory. browse reads the combo text on the UI thread, asks whether
 * to refresh the list file if it already exists, and when refreshing gets a search pattern (from
 * the combo or a wildcard dialog). It then runs an FTP job that writes the matching PDS names into
 * that file. A single-selection dialog shows the file, and the chosen name is written back into
 * the combo on the UI thread. Each touch of the combo goes through MainGui.display.syncExec, since
 * SWT widgets may only be used on their UI thread.
 */
package dialogues;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import java.io.File;
import java.io.IOException;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class RemotePdsBrowseDialog
{
	/**
	 * Returns the chosen library name, or null when the combo is disposed, the wildcard dialog is
	 * cancelled, the FTP transfer throws a cancel or FTP error, or the selection dialog returns
	 * null.
	 */
	public String browse(Shell pShell, final Combo PDSCombo, SelectionEvent event, ConnectDialogFTP ftpDialog)
	{		
		Guilog.out_println("RemotePdsBrowseDialog::browse:: ENTER");
		
		if(Display.getCurrent() == null){
			Guilog.out_println("RemotePdsBrowseDialog::browse:: Display.getCurrent()==null");
		}
		else{
			Guilog.out_println("RemotePdsBrowseDialog::browse:: Display.getCurrent()!=null");
		}
		
		MainGui.display.syncExec(new Runnable()
		{
			public void run()
			{			
				return;
			}
		});
		
		
		File wildTempPdsDir = Install.tempDir;
		String wildPdsListDir;
		File wildPdsListFile;
		String wildPdsLibrary;
		String pdsListFilter;
		boolean refresh_PDSList = true;
		
		// The list file is written into this directory, so it is created if needed; mkdir creates
		// only the last path level.
		if(!wildTempPdsDir.exists()){
			wildTempPdsDir.mkdir();
		}
		// The file name is fixed, so every browse reuses and overwrites the same cached list.
		wildPdsListDir = Install.tempDir.toString() + File.separator + "temp.zos.pdslist.txt";
		wildPdsListFile = new File(wildPdsListDir);
		
		// refresh_PDSList stays true when no cached list exists; only an existing file prompts the
		// user, and answering no skips the FTP step and shows the old list.
		if(wildPdsListFile.exists()){
			Guilog.out_println("RemotePdsBrowseDialog::browse:: wildPdsListFile exists");
			
			final AcceptDialog acceptDialog = new AcceptDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Confirm refresh", "List of PDS names exists, would you like to refresh it ?");
			acceptDialog.open();
			
			refresh_PDSList = acceptDialog.hitYes();
		}
		
		// Reads the combo text on the UI thread; failed tells the calling thread the combo was
		// disposed, because it cannot return early from inside syncExec.
		class GetPdsJob implements Runnable
		{
			public String pdsLibrary;
			boolean failed = false;
			
			public void run()
			{			
				if(PDSCombo.isDisposed()){
					failed = true;
					return;
				}
				pdsLibrary = PDSCombo.getText();
			}
		}
		
		GetPdsJob pdsJob = new GetPdsJob();
		
		MainGui.display.syncExec(pdsJob);
		
		if(pdsJob.failed){
			return null;
		}
		
		// The combo text before any wildcard edit is later handed to the selection dialog as its
		// initial value.
		String my_pdsLibrary = pdsJob.pdsLibrary;
		
		if(refresh_PDSList)
		{
			Guilog.out_println("RemotePdsBrowseDialog::browse:: refresh_PDSList == true");
			// Reads the combo again and keeps a copy with every '*' removed, so the caller can
			// tell whether a wildcard was typed.
			class GetJob implements Runnable
			{
				public String wildPdsLibrary;
				public String tempPDS;
				public boolean failed = false;
				
				public void run()
				{			
					if(PDSCombo.isDisposed()){
						Guilog.err_println("RemotePdsBrowseDialog::browse:: PDSCombo.isDisposed()==true; EXIT");
						failed = true;
						return;
					}
					
					wildPdsLibrary = PDSCombo.getText();
					tempPDS = wildPdsLibrary.replace("*", "");
				}
			}
			
			GetJob getJob = new GetJob();
			
			MainGui.display.syncExec(getJob);
			
			if(getJob.failed){
				return null;
			}
			
			// No wildcard given: ask the user for a search pattern
			if(getJob.tempPDS.length() == getJob.wildPdsLibrary.length()){
				
				final RemoteWildCardDialog wildDialog = new RemoteWildCardDialog(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, "Remote PDS Wild Card dialog");
				wildDialog.open("Search", getJob.wildPdsLibrary);
				
				getJob.wildPdsLibrary = wildDialog.getpdsName();
			}
			// A null name from the wildcard dialog is treated as cancel.
			if(getJob.wildPdsLibrary == null) {
				Guilog.out_println("RemotePdsBrowseDialog::browse:: wildPdsLibrary == null; EXIT");
				return null;
			}
			wildPdsLibrary = getJob.wildPdsLibrary;
			// The same pattern is passed as both the library and the filter argument of the list
			// request.
			pdsListFilter = wildPdsLibrary;
			
			
			FtpRunnable ftpCommJob = new FtpRunnable()
			{
				public void run(TransferDialog trDialog) throws FtpException, IOException
					{
					// Forces ASCII transfer so the list file is written as readable text, then
					// marks the runnable failed when the list request reports no success.
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
					boolean successFlag = clientFTP.ftp_zos_getPDScreateList(wildPdsLibrary, pdsListFilter, wildPdsListDir, trDialog);
					this.setFailed(!successFlag);
					}
			};
			
			String title = Install.getDlgTitle("Receiving Files");
			boolean enableStop = false;
			
			Guilog.out_println("RemotePdsBrowseDialog:: (1) instantiate FtpTransferSimple");
			FtpTransferSimple ftpSimple = new FtpTransferSimple(pShell, SWT.DIALOG_TRIM, title, 
					false, ftpCommJob);
			// The progress dialog closes itself when done and stays silent; the failure message
			// assumes a failed list means no library matched.
			ftpSimple.setAutoClose(true);
			ftpSimple.setUseBeep(false);
			ftpSimple.setUpdateInterval(1024);
			
			ftpSimple.setInitStatusMsg("Retrieving PDS List");
			ftpSimple.setInitProgress("");
			ftpSimple.setFinishedMsg("List retrieved.");
			ftpSimple.setFailedMsg("No PDS libraries exist.");
			try {
				ftpSimple.run();
			}
			catch(CancelException | FtpException ex)
			{
				Guilog.out_println("RemotePdsBrowseDialog::browse:: ftpSimple.run() returned success_flag==false; EXIT");
				return null;
			}
		
		}
		
		String my_selection = null;
		boolean verify = false;
		String title = "PDS Library selection dialog";
		
		// verify is false; the dialog reads the list file at wildPdsListDir and preselects the
		// name that was in the combo.
		ButtonSelectionSingleDlg selectionDlg = new ButtonSelectionSingleDlg(pShell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, verify, title);
		my_selection = selectionDlg.open(wildPdsListDir, my_pdsLibrary);
		Guilog.out_println(" ");
		Guilog.out_println("OpenDialog: returned from ButtonSelectionSingleDlg: " + my_selection);
		
		if(my_selection == null){
			return null;
		}
		
		String theSelection = my_selection;
		// Writes the selection back into the combo on the UI thread; if the combo was disposed
		// meanwhile it does nothing, but browse still returns the selection.
		class LastJob implements Runnable
		{
			public String my_selection;
			
			LastJob(String selection){
				my_selection = selection;
			}
			
			public void run()
			{
				Guilog.out_println("RemotePdsBrowseDialog::LastJob::run:: ENTER");
				if(PDSCombo.isDisposed()){
					return;
				}
				
				PDSCombo.setText(my_selection);
				Guilog.out_println(" ");
				Guilog.out_println("RemotePdsBrowseDialog::LastJob::run:: EXIT");
			}
		}
		
		LastJob lastJob = new LastJob(theSelection);
		MainGui.display.syncExec(lastJob);
		Guilog.out_println("RemotePdsBrowseDialog::browse:: lastJob.my_selection==" + lastJob.my_selection);
		
		Guilog.out_println("RemotePdsBrowseDialog::browse:: EXIT");
		return my_selection;
	}
	
	/**
	 * Strips one pair of enclosing single quotes, only when the string has at least two characters
	 * and both ends are quotes: "'A.B'" gives "A.B", while "'" or "'A.B" are returned unchanged;
	 * null gives "".
	 */
	private String dropQuotes(String i_string){
		if(i_string == null){ return ""; }
		
		char quote = '\'';
		
		if(i_string.length() >= 2){
			if(i_string.charAt(0) == quote){
				if(i_string.charAt(i_string.length() - 1) == quote){
					i_string = i_string.substring(1, i_string.length() - 1);
				}
			}
		}
		return i_string;
	}
}
