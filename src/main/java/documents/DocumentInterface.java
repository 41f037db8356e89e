/*
 * Opens the document dialog. open adds the caller's modality bits to a titled, closable,
 * minimizable, maximizable and resizable style. It then builds a DocumentInterfaceDialog with the
 * stored FTP dialog and DisableJob, opens it on selFile and returns its shell.
 */
package documents;

import dialogues.ConnectDialogFTP;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import swtUtil.DisableJob;

public class DocumentInterface {

	   private ConnectDialogFTP ftpDialog;
	   private Shell parent;
	   
	DocumentShellPanel selectPanel;
	
	public DocumentInterface(Shell i_parent, ConnectDialogFTP i_ftpDialog) {
		ftpDialog = i_ftpDialog;
		parent = i_parent;
	}
	
	  public Shell open(String selFile, int screen_modal, DisableJob disableJob) {
		  int style = SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE;
		  // For example, passing SWT.APPLICATION_MODAL makes the window block input to the
		  // application's other windows.
		  style |= screen_modal;
		  
		  DocumentInterfaceDialog selectDialog = new DocumentInterfaceDialog(null, style, ftpDialog, disableJob);
		  selectDialog.open(selFile.toString());
		  Shell subshell = selectDialog.getDialogShell();
		  return ( subshell );
}
}
