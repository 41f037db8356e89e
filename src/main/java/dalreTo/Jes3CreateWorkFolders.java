package dalreTo;

import melleRo.ClientFTP;

import dialogues.ConnectDialogFTP;
import dialogues.OpenDialog;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;

import run.Install;

/**
 * Fills an OpenDialog with the working, remote and temp paths derived from one tree node path; it
 * never opens the dialog. Call createInertTd or createNormalTd first, because getOpenDialog
 * returns null until then.
 */
public class Jes3CreateWorkFolders {

	private ClientFTP clientFTP;							// FTP connection
	private ConnectDialogFTP ftpDialog;			// FTP connection
	private OpenDialog openDialog;


	// Flag for inert JES nodes
	private boolean inertJesNode = false;


	public void createInertTd(Shell shell, Tree tree, String i_new_dir) {
		// Must be set before createCommon, which reads it to choose the temp directory layout.
		this.inertJesNode = true;
		createCommon(shell, tree, i_new_dir);
	}

	public void createNormalTd(Shell shell, Tree tree, String i_new_dir) {
		this.inertJesNode = false;
		createCommon(shell, tree, i_new_dir);
	}

	/**
	 * Called directly, it reuses the inert flag left by the previous create call (false on a new
	 * instance). Each call builds a new OpenDialog that replaces the previous one.
	 */
	public void createCommon(Shell shell, Tree tree, String i_new_dir) {

		ftpDialog = Install.getFtpDialog();

		String new_directory = i_new_dir;

		Guilog.out_println(" ");
		Guilog.out_println("Jes3CreateWorkFolders:" + "updateFolderTree: " + "nodePath=" + i_new_dir);

		// Extract the node name and the remote path
		String new_dirNode = Install.inputfileName(new_directory);
		File input_dirFile = new File(new_directory);
		String REMOTEpdsPath = Install.inputPathDrop(new_directory);

		Guilog.out_println("Jes3CreateWorkFolders:" + "updateFolderTree: " + "REMOTEpdsPath=" + REMOTEpdsPath);

		// Pass the path as well
		openDialog = new OpenDialog(shell);
		openDialog.setResult(input_dirFile);

		// use the pathname
		String WORKeztDirectory = new_directory;
		openDialog.setWORKeztDirectory(WORKeztDirectory);
		Guilog.out_println("Jes3CreateWorkFolders:" + "updateFolderTree: " + "WORKeztDirectory=" + WORKeztDirectory);

		String WORKpdsLibrary = "'" + Install.inputfileDir(new_directory) + "'";
		openDialog.setWORKpdsLibrary(WORKpdsLibrary);
		Guilog.out_println("Jes3CreateWorkFolders:" + "updateFolderTree: " + "WORKpdsLibrary=" + WORKpdsLibrary);

		String TEMPdirExtended = Install.tempDir + File.separator + new_dirNode;

		// Inert nodes get their parent directory as an extra level
		if (inertJesNode == true) {
			// Get the last node
			String inertDirName = Install.inputPathDrop(new_directory);
			// Extract the final piece of the name
			inertDirName = Install.inputfileName(inertDirName);
			TEMPdirExtended = Install.tempDir + File.separator + inertDirName + File.separator + new_dirNode;
		}
		openDialog.setTEMPdirExtended(TEMPdirExtended);
		Guilog.out_println("Jes3CreateWorkFolders:" + "updateFolderTree: " + "TEMPdirExtended=" + TEMPdirExtended);

		// FTP handle
		openDialog.setClientFTP(ftpDialog.getClientFTP());
		openDialog.setConnectDialogFTP(ftpDialog);

		// caller is TREE  
		openDialog.setRemoteFlag(false);
	}

	public OpenDialog getOpenDialog() {
		return openDialog;
	}
}
