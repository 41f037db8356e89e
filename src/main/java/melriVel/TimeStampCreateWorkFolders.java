/*
 * Prepares an OpenDialog for a new work folder, deriving its local, remote and temp paths from one
 * directory path and attaching the FTP client and dialog from Install. createInertTd and
 * createNormalTd set inertJesNode and then call createCommon, which reads that flag to choose the
 * temp folder layout; calling createCommon directly uses the mode left by the last call. Each call
 * replaces the stored dialog, which getOpenDialog returns, and that is null before any create
 * call.
 */
package melriVel;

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
     * Read only by createCommon; set by the two public create methods just before they call it.
     */
    private boolean inertJesNode = false;

    public void createInertTd( Shell shell, Tree tree, String i_new_dir )
    {
        inertJesNode = true;
        createCommon( shell, tree, i_new_dir );
    }

    public void createNormalTd( Shell shell, Tree tree, String i_new_dir )
    {
        inertJesNode = false;
        createCommon( shell, tree, i_new_dir );
    }

    public void createCommon( Shell shell, Tree tree, String i_new_dir )
    {
        ftpDialog = Install.getFtpDialog();
        String new_directory=i_new_dir;
        Guilog.out_println( " " );
        Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: nodePath="+i_new_dir);

        //node name and parent path of the new directory
        String new_dirNode = Install.inputfileName(new_directory);
        // The full path itself is the dialog's result file and its local work directory.
        File input_dirFile = new File( new_directory );
        String REMOTEpdsPath = Install.inputPathDrop(new_directory);
        Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: REMOTEpdsPath="+REMOTEpdsPath );

        openDialog = new OpenDialog( shell );
        openDialog.setResult( input_dirFile );

        //local folder
        String WORKeztDirectory = new_directory;
        openDialog.setWORKeztDirectory( WORKeztDirectory );
        Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: WORKeztDirectory="+WORKeztDirectory );

        //remote folder for archive
        String WORKpdsLibrary = "'"+Install.inputfileDir(new_directory)+"'";
        openDialog.setWORKpdsLibrary( WORKpdsLibrary );
        Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: WORKpdsLibrary="+WORKpdsLibrary );

        //local folder for ftp transations
        String TEMPdirExtended = Install.tempDir+File.separator+new_dirNode;

        //inert nodes get an extra folder named after the parent directory
        if( inertJesNode )
        {
            String inertDirName = Install.inputPathDrop(new_directory);
            inertDirName = Install.inputfileName(inertDirName);
            // The inert layout adds one more level between the temp directory and the node's
            // folder.
            TEMPdirExtended = Install.tempDir+File.separator+inertDirName+File.separator+new_dirNode;
        }

        openDialog.setTEMPdirExtended( TEMPdirExtended );
        Guilog.out_println("TimeStampCreateWorkFolder:updateFolderTree: TEMPdirExtended="+TEMPdirExtended );

        // Both the FTP client and the dialog it came from are taken from Install.getFtpDialog.
        openDialog.setClientFTP( ftpDialog.getClientFTP() );
        openDialog.setConnectDialogFTP( ftpDialog );

        openDialog.setRemoteFlag( false );

   }

    /**
     * Returns null until createInertTd, createNormalTd or createCommon has run.
     */
    public OpenDialog getOpenDialog()
    { return openDialog; }
}
