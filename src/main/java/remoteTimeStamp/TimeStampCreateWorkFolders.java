/*
 * Prepares an OpenDialog for a local work directory by deriving its work folder, quoted PDS
 * library name and temp folder, and attaching the shared FTP client. createInertTd and
 * createNormalTd set the inert flag and then run createCommon; getOpenDialog returns the
 * configured dialog and is null before any create call.
 */
package remoteTimeStamp;

import dialogues.ConnectDialogFTP;
import dialogues.OpenDialog;

import java.io.File;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import miraTro.Guilog;

import run.Install;

public class TimeStampCreateWorkFolders
	{
	private ConnectDialogFTP ftpDialog;
	private OpenDialog openDialog;
	/**
	 * Read only by createCommon; calling createCommon directly reuses the value set by the last
	 * create call, false at first.
	 */
	private boolean inertJesNode = false;

	public TimeStampCreateWorkFolders()
		{
		}

	public void createInertTd(Shell shell, Tree tree, String i_new_dir)
		{
		inertJesNode = true;
		createCommon(shell, tree, i_new_dir);
		}
	public void createNormalTd(Shell shell, Tree tree, String i_new_dir)
		{
		inertJesNode = false;
		createCommon(shell, tree, i_new_dir);
		}
	public void createCommon(Shell shell, Tree tree, String i_new_dir)
		{
		ftpDialog = Install.getFtpDialog();

		String new_directory = i_new_dir;

		Guilog.out_println(" ");
		Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: nodePath=" + i_new_dir);

		String new_dirNode = Install.inputfileName(new_directory);
		File input_dirFile = new File(new_directory);
		String REMOTEpdsPath = Install.inputPathDrop(new_directory);

		Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: REMOTEpdsPath=" + REMOTEpdsPath);

		openDialog = new OpenDialog(shell);
		openDialog.setResult(input_dirFile);

		String WORKeztDirectory = new_directory;
		openDialog.setWORKeztDirectory(WORKeztDirectory);
		Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: WORKeztDirectory=" + WORKeztDirectory);

		// The library is the directory part of i_new_dir wrapped in single quotes, as dataset
		// names are quoted elsewhere for FTP.
		String WORKpdsLibrary = "'" + Install.inputfileDir(new_directory) +"'";
		openDialog.setWORKpdsLibrary(WORKpdsLibrary);
		Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: WORKpdsLibrary=" + WORKpdsLibrary);

		String shortDir;
		String TEMPdirExtended;

		TEMPdirExtended = Install.tempDir + File.separator + new_dirNode;
		// For an inert node the parent directory's name is inserted, giving
		// tempDir/<parent>/<node> instead of tempDir/<node>, so same-named nodes under different
		// parents do not share a temp folder.
		if( inertJesNode )
			{
			shortDir = Install.inputPathDrop(new_directory);
			String inertDirName = Install.inputfileName(shortDir);
			TEMPdirExtended = Install.tempDir + File.separator + inertDirName + File.separator + new_dirNode;
			}
		openDialog.setTEMPdirExtended(TEMPdirExtended);
		Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: TEMPdirExtended=" + TEMPdirExtended);

		openDialog.setClientFTP(ftpDialog.getClientFTP());
		openDialog.setConnectDialogFTP(ftpDialog);

		openDialog.setRemoteFlag(false);
		}

	public OpenDialog getOpenDialog()
		{
		return openDialog;
		}

	}
