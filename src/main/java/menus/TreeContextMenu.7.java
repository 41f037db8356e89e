package menus;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;
import dialogues.NewFileDialog;
import dialogues.TransferDialog;

import fileManagers.AdjustArchiveManager;
import fileManagers.HistoryFileManager;
import fileManagers.PasteFileManager;
import fileManagers.RefreshFromArchive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import mainShell.NodeFactory;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import miraTro.CancelException;
import miraTro.Guilog;
import run.FileService;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import selection.SelectInterface;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.TreeData;

import validation.ValFileName;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class TreeContextMenu extends ContextMenuIface {
	private Shell g_parent;
	private MenuItem retrJesQue;
	private ClientFTP clientFTP;
	
	/*******************************************************
	 *
	 * Display the new file name dialog.
	 *
	 *******************************************************/

	public static NewDialogArgs newFileName0( Shell pShell,  String i_dir,
            String i_file, boolean i_replace, boolean i_renameOn, boolean i_creatingNew, String title, boolean i_duplicate )
	{
		NewFileDialog newDialog = new NewFileDialog( pShell, 1, title);
		boolean renameOn = i_renameOn;
		File newname = newDialog.open ( i_dir, i_file, i_replace, renameOn, i_duplicate, i_creatingNew );
		boolean create = newDialog.getCreate();
		boolean replace = newDialog.getReplace();
        boolean cancel = newDialog.getCancel();
        boolean replaceFile = newDialog.getReplaceFile();
		NewDialogArgs returnArgs = new NewDialogArgs(create,replace,cancel,replaceFile, null);
		// When the dialog returns no file, newFile stays null: the constructor's null replaces the
		// "" default. When replace is chosen, the original i_file name is returned rather than the
		// dialog's result.
		if( newname != null) {
			if( replace ){
				returnArgs.newFile = i_file.toString();
				return returnArgs;
			} else {
				returnArgs.newFile = newname.toString();
				return returnArgs;
			}
		}
		return returnArgs;
	}

    /*******************************************************
     * Display the new file name dialog with the replace
     * force option.
     *******************************************************/

    public static NewDialogArgs newFileName1( Shell pShell, String i_dir,
            String i_file, boolean i_replace, boolean i_renameOn, String title, boolean i_duplicate, boolean i_replaceForce)
    {
        NewFileDialog newDialog1 = new NewFileDialog( pShell, 1, title);
        boolean renameOn = i_renameOn;
        File newname = newDialog1.openX ( i_dir, i_file, i_replace, renameOn, i_duplicate, i_replaceForce);
        boolean create = newDialog1.getCreate();
        boolean replace = newDialog1.getReplace();
        boolean cancel = newDialog1.getCancel();
        boolean replaceFile = newDialog1.getReplaceFile();
        boolean replaceForce = newDialog1.getReplaceForce();
        NewDialogArgs returnArgs = new NewDialogArgs(create,replace,cancel,replaceFile, null);
        if( newname != null) {
            if( replace ){
                returnArgs.newFile = i_file.toString();
                return returnArgs;
            } else {
                returnArgs.newFile = newname.toString();
                // replaceForce is only copied on the non-replace path. On the replace path and on
                // a null result it stays false.
                returnArgs.replaceForce = replaceForce;
                return returnArgs;
            }
        }
        return returnArgs;
    }


	/**
	 * Result holder for the new-file dialogs. newFile is null unless the dialog returned a name.
	 */
	private static class NewDialogArgs{
		private boolean create = false;
		private boolean replace = false;
		private boolean cancel = false;
		private boolean replaceFile = false;
        private boolean replaceForce = false;
		private String newFile = "";
		public NewDialogArgs( boolean i_create, boolean i_replace, boolean i_cancel, boolean i_replaceFile, String i_newFile)
		{
			 create = i_create;
			 replace = i_replace;
			 cancel = i_cancel;
			 replaceFile = i_replaceFile;
			 newFile = i_newFile;
		}
	}

    /*******************************************************
	 *
	 * Select a file to duplicate -- return the selection
	 * or NULL if it fails.
	 *
	 **********************************************************/

	public static String newFileSelection( Shell pShell, TreeData selectedData, String fileType_filter)
	{
		Guilog.out_println( "TreeContextMenu::newFileSelection:: ENTER");

		// Browsing starts in the template directory, and only the single given file type is
		// offered. A cancelled selection returns null.
		String selFile = Install.templateDir.toString();

		ArrayList<String> filterArray = new ArrayList<> (0);
		filterArray.add (fileType_filter); // -- Limit selection to the given file type


		SelectInterface selectInterface = new SelectInterface(pShell, Install.getFtpDialog());
		String from_path = selectInterface.openWithFilter(selFile.toString(), filterArray);

		if( from_path == null){
			return null;
		}
		Guilog.out_println( "TreeContextMenu::newFileSelection:: from_path="+from_path);
		
		Guilog.out_println( "TreeContextMenu::newFileSelection:: EXIT");
		return from_path;
	}

	/*******************************************************
	 * Returns true if a file with the same base name already
	 * exists under the path of the remote node.
	 *******************************************************/

	public static boolean isRemoteDuplicate( Shell pShell, TreeData selectedData, String newFile)
	{
		String fullPath = null;
		// The lock is held only to read the remote flag and path. The directory listing below runs
		// outside it. Local nodes are never reported as duplicates.
		synchronized( NodeFactory.getLockObj())
		{
			if(!selectedData.getRemoteFlag())
				return false;		
			fullPath = selectedData.getFullPath();
		}		


		ValFileName valFile = new ValFileName();
		valFile.setIgnoreMessage(true);

		boolean valid_name = valFile.validateName( pShell, newFile, 8);

		// Remove the extension
		String tempNew = Install.inputfileDropExt( newFile);

		if( valid_name){

			// Names are compared without extension and ignoring case, so "PROG.cbl" and "prog.jcl"
			// count as duplicates. A name that fails validation always returns false.
			String fileList[] = new File( fullPath).list();

			for( int j2=0; j2 < fileList.length; j2++)
			{
				String tempOld = Install.inputfileDropExt( fileList[j2]);

				if( tempOld.equalsIgnoreCase( tempNew))
					return true;
			}

			return false;
		} else {
			return false;
		}
	}


	/*******************************************************
	 *
	 * Paste interface that expects a TreeData source
	 *
	 *******************************************************/

	public static void pasteInterface( Shell pShell, TreeData selectedData,
			TreeData pasteFromData, String option1, String option2,
			boolean importWidget, String importFile)
	{
		PasteFileManager pasteManager = new PasteFileManager();
		pasteManager.pasteInterface(pShell, selectedData, pasteFromData,
				option1, option2, importWidget, importFile);
	}
	/*******************************************************
	 *
	 * Paste interface that expects a String path
	 *
	 *******************************************************/

	public static void pasteInterface2( Shell pShell, TreeData selectedData,
            String pasteFromPath, String option1, String option2,
            boolean importWidget, String importFile)
    {
        PasteFileManager pasteManager = new PasteFileManager();
        pasteManager.pasteInterface2(pShell, selectedData, pasteFromPath,
                option1, option2, importWidget, importFile);
    }

	
	/**********************************************************
	 *
	 * Adjusts the archive through AdjustArchiveManager.
	 * 
	 * @param pShell        Parent shell.
	 * @param archiveFile   Archive to use in the operation.
	 * @param replace       True if an existing archive file should be overwritten.
	 * @throws IOException
	 *
	 ***********************************************************/

	public static void adjustArchive( Shell pShell, final File archiveFile, boolean replace )
		throws IOException{
		AdjustArchiveManager archiveManager = new AdjustArchiveManager();
		archiveManager.adjustArchive(pShell, archiveFile, replace);
	}
	
	
	// ----------------------------------------------------------------
	//
	// Refresh from archive
	//
	// ----------------------------------------------------------------

	public boolean refreshFromArchivePurge(String selPath){
		// The true flag selects the purging refresh. refreshFromArchiveNopurge passes false and is
		// otherwise identical.
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, true);

	}
	public boolean refreshFromArchiveNopurge(String selPath){
		RefreshFromArchive refreshArchive = new RefreshFromArchive();
		return refreshArchive.refreshFromArchive(g_parent, selPath, false);
	}

	/*******************************************************
	 *
	 * Retrieve a JES queue item. On failure the previous
	 * copy ("~") is restored.
	 *
	 *******************************************************/

	private static void retrJesQue(Shell  pShell, String filePath, FtpTransferSimple ftpSimple )
	{
		Guilog.out_println("TreeContextMenu::retrJesQue:: ENTER");
		String savePath = filePath;
		Guilog.out_println("TreeContextMenu:: retrJesQue enter: path="+filePath);

		// Nothing is transferred when the JES stub for this path is already loaded. The user is
		// told instead.
		boolean loaded_file = Install.isDummyJesStubLoaded( new File(filePath));
		
		if( loaded_file )
		{
			String msg = "JES file is already downloaded";
			TroubleWidget.open(pShell, msg);
			return;
		}
		boolean failed = false;
        boolean success_flag = true;

        boolean openTrouble = true;

			String job_name = Install.inputfileName( filePath);
			File dummyfile = new File(filePath);
			// The runnable receives the parent path and the job name separately. savePath keeps
			// the full path for the restore step.
			filePath = Install.inputPathDrop(filePath);
			
			final String sync_filePath = filePath;

			final String failMsg = "TreeContextMenu: Retrieve for "+
		    job_name + " failed. make sure FTP is connected.";

			final Shell pShell_f = pShell;

			FtpRunnable ftpCommJob = new FtpRunnable(){
				public void run( TransferDialog trDialog)
					throws FtpException, IOException
					{
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					boolean successFlag =
							clientFTP.ftp_zos_retrJesQue( pShell_f, sync_filePath,
									job_name, trDialog );
					if( !successFlag){
						setFailed(true);
					}
					else
						setFailed(false);
					}
			};

			boolean enableStop = true;
			ftpSimple.setEnableStop(enableStop);
			ftpSimple.setUseBeep(true);
			ftpSimple.setUpdateInterval(1024);
			ftpSimple.setFtpRunnable(ftpCommJob);
			ftpSimple.setJesFlag(true);
			ftpSimple.setJesNodePath(sync_filePath);
			


			try{
				success_flag = ftpSimple.run();
				
			}catch(CancelException | FtpException ex){
				failed = true;
			}
			
            // Only a thrown CancelException or FtpException sets failed. A false return from run()
            // leaves the files on disk untouched.
            if (failed) {

                File jesFileX = new File(savePath);
                File jesFileY = new File(savePath + "~");
                File jesFilez = new File(savePath + "~~");
                if (jesFileX.exists() && jesFileY.exists()) {

                    boolean renamed = false;
                    // The failed download and the previous copy are swapped through the "~~" name,
                    // and the "~~" file is then deleted. The result is that the "~" copy becomes
                    // the file again and the failed download is discarded.
                    renamed = jesFileX.renameTo(jesFilez);
                    renamed = jesFileY.renameTo(jesFileX);
                    renamed = jesFilez.delete();

                } else if (jesFileX.exists()) {

                    // With no "~" copy there is nothing to restore. A directory node only gets its
                    // modification time set to now.
                    if (jesFileX.isDirectory()) {
                        long current_milliseconds = System.currentTimeMillis();

                        jesFileX.setLastModified(current_milliseconds);

                    }
                }
            } 

		Guilog.out_println( "TreeContextMenu:: retrJesQue: exit success="+success_flag);
		Guilog.out_println("TreeContextMenu::retrJesQue:: EXIT");

	}


	/*******************************************************
	 * Retrieve a JES queue item with ASCII transfer.
	 *******************************************************/

	private static void retrJesQueInert(Shell  pShell, String filePath, FtpTransferSimple ftpSimple )
	{

		Guilog.out_println("TreeContextMenu::retrJesQueInert:: ENTER");
		String savePath = filePath;

	    Guilog.out_println("TreeContextMenu:: retrJesQueInert: path="+filePath);
	


		boolean failed = false;
        boolean success_flag = true;

		boolean openTrouble = true;

	    String job_name = Install.inputfileName( filePath);
		File dummyfile = new File(filePath);
		filePath = Install.inputPathDrop(filePath);

		final String sync_filePath = filePath;

		final String failMsg = "TreeContextMenu: Retrieve for "+
				job_name + " failed. make sure FTP is connected.";

		final Shell pShell_f = pShell;

		FtpRunnable ftpCommJob = new FtpRunnable(){
			public void run( TransferDialog trDialog)
					throws FtpException, IOException
			{
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
				// The client is switched to ASCII before the retrieve. This is the only difference
				// in the transfer from retrJesQue.
				clientFTP. setTransferCodesetOptions(TransferCodeset.ASCII);

				boolean successFlag =
						clientFTP.ftp_zos_retrJesQue( pShell_f, sync_filePath,
								job_name, trDialog );
				if( !successFlag){
					setFailed(true);
				} else {
					setFailed(false);
				}
			}
		};

		boolean enableStop = true;
		ftpSimple.setEnableStop(enableStop);
		ftpSimple.setUseBeep(true);
		ftpSimple.setUpdateInterval(1024);
		ftpSimple.setFtpRunnable(ftpCommJob);
	    ftpSimple.setJesFlag(true);
		ftpSimple.setJesNodePath(sync_filePath);

		
		try{
			
			success_flag = ftpSimple.run();
			
		 } catch( CancelException | FtpException ex){
                failed = true;
         }

		if (failed) {

			File jesFileX = new File( savePath );
			File jesFileY = new File( savePath+"~" );
			File jesFilez = new File( savePath+"~~" );
			if( jesFileX.exists() && jesFileY.exists() ){

				boolean renamed = false;
				// Same three-way swap as retrJesQue, but the last step renames "~~" back to "~"
				// rather than deleting it. The failed download survives as the "~" copy.
				renamed = jesFileX.renameTo( jesFilez );
				renamed = jesFileY.renameTo( jesFileX );
				renamed = jesFilez.renameTo( jesFileY );

			}
        } 
	
		Guilog.out_println("TreeContextMenu:: retrJesQueInert: exit success=" +success_flag);
		Guilog.out_println("TreeContextMenu::retrJesQueInert:: EXIT");

	}

	/*******************************************************
	 *
	 * Reload the JES queue listing of an inert node.
	 * @param pShell
	 * @param selectedData
	 * @return    result message, or null if the node is not inert
	 *******************************************************/

	private static String reloadJesQueue( Shell pShell,
			TreeData selectedData, String dlgStatusMsg, boolean synch, boolean delete_onEmpty){
		final String prefixStr = "TreeContextMenu::reloadJesQueue:: ";
		Guilog.out_println( prefixStr+"ENTER");
		long startTimeMs = System.currentTimeMillis();

		// Returns null for any node that is not an InertTreeData. Otherwise the result is
		// "successful", "emptyJesqueue", or the deleted-node message.
		if( !(selectedData instanceof InertTreeData))
		{
			return null;
		}

		String rmessage = "successful";
		String filePath = null;
		
		int item_count = 0;
		org.eclipse.swt.widgets.Tree swtTree = null;
		String reloadDirName = null;
		String dirName = null;
		

		ArrayList<TreeData> childDataList = null;
		ArrayList<String> inertJesFileList = null;  // all inert jes files
		
		ArrayList<TreeData> childList = null;
		FtpTransferSimple ftpSimple = null;

		try{

			// Everything the rest of the method reads from the node is copied under the tree lock.
			// The FTP work afterwards then runs without holding it. A node deleted by another
			// thread ends the method with a message instead of a refresh.
			synchronized ( NodeFactory.getLockObj())
			{
				if( selectedData.isDeleted()){
					Guilog.out_println(prefixStr+"selectedData.isDeleted(); EXIT");
					String msg = "Tree node was deleted by another thread.";
					return msg;
				}

				item_count = selectedData.getTreeNode().getCount();
				inertJesFileList = new ArrayList<String>(item_count);
				childList = NodeFactory.getChildList(selectedData);
				swtTree = selectedData.getTree();
				filePath = selectedData.getFullPath();
				reloadDirName = selectedData.getPathInTreeNodes().getFirst();

			}


			String title = Install.getDlgTitle( "Refresh Jes Queue");
			ftpSimple = new FtpTransferSimple( pShell, 2144, title);
			ftpSimple.setCloseDelay(0);
			ftpSimple.setUseBeep(false);
			
			boolean wakeUp = true;
            boolean jesFlag = true;

			ftpSimple.open(Install.getFtpDialog(), true, true, selectedData.getFullPath());

			// Collect the inert JES children, then remove child files that were not loaded.

			for( TreeData elem: childList)
			{
				if( elem instanceof InertJesTreeData )
				{
					inertJesFileList.add(elem.getFullPath());
				}
			}
			
			// Every child whose stub is not loaded is removed from disk before the listing is
			// fetched. inertJesFileList was filled first, so those paths are still checked by the
			// purge below.
			for( TreeData elem: childList)
			{
				boolean loaded_file = Install.isDummyStubLoaded( new File(elem.getFullPath()));
				
				if( !loaded_file )
					new File(elem.getFullPath()).delete();
				
			}

			long endTimeMs = System.currentTimeMillis();
			// Elapsed times are logged separately for the local cleanup (1) and for the listing
			// transfer (2).
			Guilog.out_println(prefixStr+"(1) time to complete="+(endTimeMs-startTimeMs));

			dirName = Install.inputfileName( filePath);
			
			boolean success_flag = true;
			final String failMsg = "TreeContextMenu: Refresh for "+
			dirName + " failed. make sure FTP is connected.";

			long startTimeMs2 = System.currentTimeMillis();
			final String sync_filePath = filePath;

			FtpRunnable ftpCommJob = new FtpRunnable(){
				public void run( TransferDialog trDialog)
						throws FtpException, IOException
				{
					ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
					// The listing is fetched in ASCII. sync_filePath is final so the anonymous
					// runnable can read it.
					clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
					boolean successFlag = clientFTP.ftp_zos_listJesQue( sync_filePath, trDialog);
					if( !successFlag){
						setFailed( true);
					}else {
						setFailed( false);
					}
				}
			};


			ftpSimple.setFtpRunnable(ftpCommJob);
			ftpSimple.setUpdateInterval(1024);
			ftpSimple.setInitStatusMsg("Refresh from:  "+reloadDirName);
			ftpSimple.setFinalProgress("");
			ftpSimple.setFinishedMsg("Jes queue list received.");
			ftpSimple.setUseBeep(true);
			 try{
					 success_flag = ftpSimple.run();
				Guilog.out_println( prefixStr+"run() returned success_flag=="+success_flag);
				long endTimeMs2 = System.currentTimeMillis();
				Guilog.out_println(prefixStr+"(2) time to complete="+(endTimeMs2-startTimeMs2));

			} catch( CancelException ex){
                success_flag = false;
			} catch( FtpException ex){

				success_flag = false;
				String emessage = ex.getMessage();
				// A "550" reply is treated as an empty JES queue, and the whole refresh still
				// counts as successful. In synch mode, or with delete_onEmpty, the jobs list file
				// is recreated empty. Otherwise the reply text is shown to the user.
				if( emessage.startsWith("550")){
					rmessage = "emptyJesqueue";
					if( synch){
						// Replace the job listing with an empty file.
						success_flag = true;

						File jobslist = new File(filePath+File.separator+ Install.jesJobsList);
						jobslist.delete();

						Install.createFile(jobslist);

					} else if( delete_onEmpty ){


						File jobslist = new File(filePath+File.separator+ Install.jesJobsList);
						jobslist.delete();

						Install.createFile(jobslist);
						emessage = "z/OS JES queue is empty";
						success_flag = true;
                       
					} else {
						success_flag = true;
						TroubleWidget.open(pShell, emessage);

					}
				}
			}

			//
			//	now purge "hanging" input jes directories which no longer
			//	satisfy "xxx_output" display criteria
			//

			if( (synch) && (success_flag) )
			{
				Guilog.out_println(prefixStr+"synch && success_flag condition:: ENTER");
			
				// The jobs list written by the listing transfer is read back here. Each line is
				// trimmed.
				String job_list = filePath + File.separator + Install.jesJobsList;
				HistoryFileManager historyManager = new HistoryFileManager();
				boolean trim = true;
				boolean fix_separator = false;
				String[] jlistArray = historyManager.loadFileStringArray(
							null, job_list, trim, fix_separator);

				ArrayList <String> jobs = new ArrayList<String>(0);
				for( int i1 = 0; i1 < jlistArray.length; i1++ ){
					
					ArrayList<String> tempArray = ParseEztString.parseWords( jlistArray[i1], ' ');
					// Only lines with at least four words are used. The job name is built from
					// words 0, 1 and 3, joined by '_'. For example, "JOBA JOB00012 X OUTPUT"
					// becomes "JOBA_JOB00012_OUTPUT". Only names ending in "_output" or "_purged"
					// (any case) are kept.
					if( tempArray.size() >= 4 ){
						String tempjob = tempArray.get(0)+'_'+tempArray.get(1)+
								'_'+tempArray.get(3);
						if( ( tempjob.toLowerCase().endsWith( "_output") ) ||
							( tempjob.toLowerCase().endsWith( "_purged") ) ){
							jobs.add( tempjob);
						}
					}
				}

				boolean found = false;
				for( String elem: inertJesFileList)
				{
					Guilog.out_println("TreeContextMenu::reloadJesQueue:: purge jes directory elem="+elem);
					found = false;
					String itemFile = Install.inputfileName( elem);
					for( int i2 = 0;  i2 < jobs.size(); i2++){
							if( itemFile.equalsIgnoreCase( jobs.get(i2))){
								found = true;
								break;
							}
					}

					if( !found ){
						// This condition guards only the recursive delete below. A child is
						// removed only when its name ends in "_output" or "_purged" and it no
						// longer appears in the refreshed job list. Other inert JES children are
						// never deleted here.
						if( ( itemFile.toLowerCase().endsWith( "_output") ) ||
									( itemFile.toLowerCase().endsWith( "_purged") ) )
												
						FileService.recursiveDeleteDirs(new File(elem));
					}
				}

				Guilog.out_println("TreeContextMenu::reloadJesQueue:: synch && success_flag condition:: EXIT");
			}
			// The node is expanded even when the listing failed without throwing.
			NodeFactory.setExpanded(selectedData, true);
			
		} catch(CancelException ex){
			Guilog.out_println(prefixStr+
                    "CancelExcpetion caught; msg="+ex.getMessage());
            // A cancel is marked as success on the dialog before it is closed in the finally
            // block. An FtpException instead makes the dialog visible and beeps.
            ftpSimple.setSuccessFlag( true);
		}
	    catch(FtpException ex){
			Guilog.out_println(prefixStr+
					"FtpExcpetion caught; msg="+ex.getMessage());
			ftpSimple.setVisible(true);
			ftpSimple.beepDisplay();
		}
		finally{
			// The dialog is closed on every exit path once it has been created, including the
			// early exception paths.
			if( ftpSimple != null ){
				Guilog.out_println(prefixStr+"call ftpSimple.close()");
				ftpSimple.close();
			}
		}



		Guilog.out_println( prefixStr+"EXIT");
		return rmessage;
	}
}
