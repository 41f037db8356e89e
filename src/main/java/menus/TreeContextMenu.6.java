package menus;
import codeSet.LocalFilesCodeset;

import melleRo.ClientFTP;
import melleRo.FtpException;

import melriVel.GuiTreeManager;
import dialogues.RemoteDsnListDialog;
import dialogues.RemoteFileDialog;
import dialogues.RemoteMemberListDialog;
import dialogues.TransferDialog;
import dialogues.YesNoDialog;
import fileManagers.RemoteFileCompareManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import mainShell.NodeFactory;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.Tree;

import remoteTimeStamp.TimeStampCompareManager;
import run.Install;
import run.RefreshMainshellTree;
import run.TroubleWidget;
import treeData.InertJesTreeData;
import treeData.InertTreeData;
import treeData.TreeData;
import treeData.XMLData;
import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

/**
 * Context menu for the main shell tree: keeps one enable flag per menu option for the selected
 * item, plus static helpers that receive z/OS data for compares, lists and tree views.
 */
public class TreeContextMenu extends ContextMenuIface {

    private boolean browsePrg_flag = true;
    private boolean quickSearch_flag = true;
    private boolean submitJob_flag = true;
    private boolean submitTemplate_flag = true;
    private boolean refreshJesQue_flag = true;
    private boolean refreshRetrieveJesQue_flag = false;
    private boolean syncJesQue_flag = true;
    private boolean retrJesQue_flag =true;
    private boolean purgeJesQue_flag =true;
    private boolean updateZos_flag = true;
    private boolean sendToZos_flag = true;
    private boolean receiveFromZos_flag = true;
    private boolean syncWithZos_flag = true;
    private boolean renamePrg_flag = true;
    private boolean renamePrg2_flag = true;
    private boolean restorePrg_flag = true;
    private boolean comparePrg_flag = true;//compare file -> file
    private boolean compareArch_flag = true;
    private boolean compareToPDS_flag = true;//compare file -> pds
    private boolean compareTimeToPDS_flag =true;//compare timestamp pds -> pds
    private boolean receiveDsnList_flag=true;//receive dsn list
    private boolean receivePdsList_flag=true;
    private boolean syncEncoding_flag = true;
    private boolean changeEncoding_flag = true;
    private boolean remapEncoding_flag = true;
    private boolean syncArchive_flag = true;
    private boolean refactButton_flag = true;
    private boolean refactorJCL_flag = true;

    

    private boolean combineJCL_flag = true;
    private boolean refacType_flag = true;
    private boolean undoRefacType_flag = true;
    private boolean repairFileNames_flag = true;
    private boolean renameFiles_flag = true;
    private boolean undoRenameFiles_flag = true;
    private boolean redoRenameFiles_flag = true;
    private boolean importFiles_flag = true;
    private boolean searchReplace_flag = true;
    private boolean undoSearchReplace_flag = true;
    private boolean redoSearchReplace_flag = true;
    private boolean viewSearchReplace_flag = true;
    private boolean cutFile_flag = true;
    private boolean delPrg_flag = true;
    private boolean newPrg_flag = true;
    private boolean newDir_flag = true;
    private boolean pasteFile_flag = true;
    private boolean undoPasteFile_flag = true;
    private boolean redoPasteFile_flag = true;
    
    String browsePrgText = "Browse";

	static Display display;
	   

	private ClientFTP clientFTP;
 

    /**
     *
     * disableJesOptions - sets the menu option flags for the selected item:
     * non-JES items only lose the JES queue options, JES items get most
     * editing and transfer options disabled
     */
    public void disableJesOptions(TreeItem item) {
    	String prefixStr = "TreeContextMenu::disableJesOptions::";
    	Guilog.out_println("TreeContextMenu::disableJesOptions:: ENTER");
    	if(item==null) {
    		Guilog.out_println("TreeContextMenu::disableJesOptions:: item == null detected; EXIT");
    		return;
    	}
    	if(item.isDisposed()) {
    		Guilog.out_println("TreeContextMenu::disableJesOptions:: item.isDisposed() == true detected; EXIT");
    		return;
    	}

    	// The item's data must be a non-null TreeData; any other data type throws
    	// ClassCastException here, and null data throws NullPointerException on the next line.
    	TreeData td = (TreeData)item.getData ();

    	// Non-JES items only clear the five JES queue flags and return; every other flag keeps
    	// whatever value it already had.
    	if(!td.getIsJesPath()){
    		refreshJesQue_flag = false;
            refreshRetrieveJesQue_flag = false;
            syncJesQue_flag = false;
            retrJesQue_flag = false;
            purgeJesQue_flag = false;
            Guilog.out_println("TreeContextMenu::disableJesOptions:: isJesPath() == false; EXIT");
    		return;
    	}
        
    	// For JES items, retrieve and purge start enabled, and the subtype branches below narrow
    	// them again.
    	retrJesQue_flag =true;
        purgeJesQue_flag =true;

        submitJob_flag = false;
        submitTemplate_flag = false;
        refactorJCL_flag = false;

        combineJCL_flag = true;


        renameFiles_flag = false;
        repairFileNames_flag = false;
        undoRenameFiles_flag = false;
        redoRenameFiles_flag = false;
        importFiles_flag = false;
        newPrg_flag = false;
        newDir_flag = false;
        quickSearch_flag = false;
        searchReplace_flag = false;
        undoSearchReplace_flag = false;
        redoSearchReplace_flag = false;
        viewSearchReplace_flag = false;

        refactButton_flag = false;
        refactorJCL_flag = false;
        combineJCL_flag = false;
        refacType_flag = false;
        undoRefacType_flag = false;

        updateZos_flag = false;
        sendToZos_flag = false;

        cutFile_flag = false;
        pasteFile_flag = false;
        undoPasteFile_flag = false;
        redoPasteFile_flag = false;

        receiveFromZos_flag = false;
        receiveDsnList_flag = false;
        receivePdsList_flag = false;
        
        renamePrg_flag = false;
    	renamePrg2_flag = false;

        syncWithZos_flag = false;
        
        syncEncoding_flag = false;
        changeEncoding_flag = true;
        remapEncoding_flag = true;

        syncArchive_flag = false;

        comparePrg_flag = true;
        compareToPDS_flag = false;
        compareArch_flag = false;
        compareTimeToPDS_flag =false;

        delPrg_flag = false;
        restorePrg_flag = false;
        browsePrg_flag = true;


    	  // Three subtypes are handled: InertTreeData, InertJesTreeData, and everything else,
    	  // which the log treats as XMLData.
    	  if(td instanceof InertTreeData){
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof InertTreeData");
          	// Only a node whose tree path holds exactly one element gets the "JES Tab Open" label;
          	// browsePrgText is not set back anywhere in this method.
          	if (td.getPathInTreeNodes().size() == 1){
          		browsePrgText = "JES Tab Open";
          	}
        	retrJesQue_flag = false;
          }else if(td instanceof InertJesTreeData){
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof InertJesTreeData");
            refreshJesQue_flag = false;
            refreshRetrieveJesQue_flag = false;
            syncJesQue_flag = false;
            // The suffix test ignores case, so a path ending in "JOB1_OUTPUT" enables both
            // retrieve and purge, while "JOB1_LOG" disables both.
            retrJesQue_flag =td.getFullPath().toLowerCase().endsWith("_output");
            purgeJesQue_flag =td.getFullPath().toLowerCase().endsWith("_output");


            syncEncoding_flag = true;
            syncArchive_flag = true;
            browsePrg_flag = false;
          } else {
          	Guilog.out_println("TreeContextMenu::disableJesOptions:: td instanceof XMLData");
            retrJesQue_flag =true;
            purgeJesQue_flag =true;

          	// The ".lst" test is case-sensitive and is checked before "_output". So "a.lst"
          	// disables both options, while "a.LST" falls through to the "_output" test.
          	if(td.getFullPath().endsWith(".lst")){
            	purgeJesQue_flag =false;
            	retrJesQue_flag =false;
            }else if (!td.getFullPath().toLowerCase().endsWith("_output"))
              	retrJesQue_flag =false;
          }
    	Guilog.out_println("TreeContextMenu::disableJesOptions:: EXIT");
    }
    
    

	/**
     *action: Receive program from zos to be used in a File Compare
     *input: shell of tree and treedata of selected object
     *output: file location of PDS retrieved to outPath
     *operation is carried out using FtpTransferSimple to allow
     *cancellation and transfer status to be displayed
     */
	public static String receiveForPdsCompare(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog){
		String prefixStr = "TreeContextMenu::receiveForPdsCompare:: ";
		Guilog.out_println("TreeContextMenu::receiveForPdsCompare:: ENTER");
		//return value is file or null if quit
		if(!(selectedData instanceof XMLData)) return null;
		String fullPath = ((TreeData)selectedData).getFullPath();
		String progName = Install.inputfileName2(fullPath);
		String remoteProg = progName;// local vs remote name
		// The temporary copy goes into "~tempPDS" under the directory that Install.inputPathDrop
		// gives for the selected file, not under the file itself.
		String outPath = Install.inputPathDrop(fullPath)+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		// The dialog's initial PDS is only prefilled when the node has its remote flag set;
		// otherwise it opens with null.
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
		// A caller-supplied dialog is reused as is: its PDS and file name are taken without
		// prompting again.
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, 67680
			,"Receive from PDS for File Compare"
			,remotePDS );
			newDialog.setFileEnableFlag(true);
			//match the transfer encoding to the local file
			LocalFilesCodeset localCodeset = new LocalFilesCodeset(pShell,new File(fullPath));
			String encoding =	localCodeset.getFileCredentials().LCL_codeset_name;
			newDialog.setTransferUserEncoding(encoding);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), "Receive ");
			//PDS MODE
			if(remotePDS==null){
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		// From here on, the local and remote names come from the dialog's file name, not from the
		// selected node.
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name
		File new_file = new File(outPath+File.separator+progName);
		boolean stop_flag;
		stop_flag = false;
		// A leftover copy is offered for reuse. Yes returns it with no transfer; No deletes it and
		// receives it again.
		if(new_file.exists()){
			long time_inmilliseconds = new_file.lastModified();
			SimpleDateFormat sdf =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
			GregorianCalendar calendar = new GregorianCalendar
						(TimeZone.getTimeZone("US/Central"));
			calendar.setTimeInMillis(time_inmilliseconds);
			String msg= "Caution, a temporary copy of z/OS program '"
					  + progName
					  + "' exists."
					  +"\nTime last Update: "
					  + sdf.format(calendar.getTime());
			msg+="\n\nWould you like to use it for this Compare?";
			int style = 0;
			String title = "Select Option";
			YesNoDialog dialog=new YesNoDialog
			(display,pShell,style,title,msg,"   &Yes   ","   &No   ",true,4);
			dialog.open();
			if(dialog.getHitYes()){
				return new_file.toString();
			}else{
				(new_file).delete();
			}
		}
		if(!new File(outPath).exists())
			Install.createPath(new File(outPath+File.separator+"dummy"));
			//-----------------------------------------------------------------------------
			//Retrieve started here
			boolean success_flag = true;
			final String emessage
			= "TreeContextMenu: Receive for "
			+ progName+" failed. make sure FTP is connected.";
			//return new file location if success or null if cancel
			final RemoteFileDialog sync_newDialog = newDialog;
			final String sync_remotePDS = remotePDS;
			final String sync_remoteProg = remoteProg;
			final String sync_outPath = outPath;
			final String sync_progName = progName;

			FtpRunnable ftpCommJob=new FtpRunnable(){
				public void run(TransferDialog trDialog) throws FtpException, IOException{
					ClientFTP clientFTP
					= Install.getFtpDialog().getClientFTP();
					clientFTP.setTransferCodesetOptions(
					sync_newDialog.transferEncoding_name);
					boolean successFlag = clientFTP.ftp_zos_receivePDSfile(
							 sync_remotePDS
							, sync_remoteProg
							, sync_outPath
							, sync_progName
							, trDialog
					);
					// A false return from the receive marks the job as failed instead of throwing.
					setFailed(!successFlag);
				}

			};

			String title = Install.getDlgTitle("Retreieve for File Compare");
			boolean enableStop=true;
			FtpTransferSimple ftpSimple
			= new FtpTransferSimple(pShell
			, 2144
			, title
			, true//enableCancelOption
			, ftpCommJob);

			// The first and last characters of remotePDS are stripped, for example "'A.B'" becomes
			// "A.B". A value shorter than two characters throws StringIndexOutOfBoundsException.
			ftpSimple.setInitStatusMsg("Retrieving PDS member: "+remotePDS.substring(1,remotePDS.length()-1)+"("+progName+")");
			ftpSimple.setUpdateInterval(1024);
			// Only a cancel or an FtpException returns null, and both delete the partial file
			// first. Once run() returns normally, the built path is returned.
			try{
				success_flag = ftpSimple.run();
			}catch (CancelException ex){
				Guilog.out_println(prefixStr + "CancelException handled; deleting file "+new_file.getPath());
				new_file.delete();
				return null;
			}catch(FtpException ex){
				String rmessage
				= "Receive for "
				+ progName
				+" failed.\n\n"
				+ emessage
				;
				new_file.delete();
				TroubleWidget.open(rmessage.toString());
				return null;
			}
		Guilog.out_println("TreeContextMenu::receiveForPdsCompare:: EXIT");
		return outPath+File.separator+progName;
	}
	/**multifile compare*/
	public static String receiveMultiPdsCompare(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog){
		String prefixStr = "TreeContextMenu::receiveMultiPdsCompare:: ";
		Guilog.out_println("TreeContextMenu::receiveMultiPdsCompare:: ENTER");
		//return value is file or null if quit
		String fullPath = ((TreeData)selectedData).getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		// Unlike the single-file compare, outPath here is "~tempPDS" under the selected path
		// itself.
		String outPath = fullPath+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(fullPath);
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, 67680
			,"Select PDS for Multiple Remote Files Compare"
			,remotePDS );
			//controls text field
			newDialog.setFileEnableFlag(false);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), " Select ");
			//PDS MODE
			if(remotePDS==null){
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name

		RemoteFileCompareManager remoteManager=new RemoteFileCompareManager(pShell);
		// The download goes through RemoteFileCompareManager into the selected node's path. A
		// false result makes this method return null.
		boolean result
		= remoteManager.downloadRemotePDS(
				 selectedData
				,newDialog
				,selectedData.getFullPath()
				,remotePDS
		);
		Guilog.out_println("TreeContextMenu::receiveMultiPdsCompare:: EXIT");
		if(!result) return null;
		return outPath;
	}

	public static String receiveMultiTimeStampPdsCompare(
		 Shell pShell
		,TreeData selectedData
		, RemoteFileDialog i_newDialog
		,CTabFolder i_folder){
		String prefixStr = "TreeContextMenu::receiveMultiTimeStampPdsCompare::";
		Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::ENTER");

		//return value is file or null if quit
		if(selectedData instanceof XMLData){
			Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::selectedData instanceof XMLData; EXIT");
			return null;
		}
		String fullPath = ((TreeData)selectedData).getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		String outPath = fullPath+File.separator+"~tempPDS";
		RemoteFileDialog newDialog = null;
		String remotePDS = null;// Initial PDS dir view to display
		if(selectedData.getRemoteFlag())//only works if remote is connected
			remotePDS = Install.inputfileDir(fullPath);
		if(i_newDialog ==null){
			newDialog = new RemoteFileDialog(
			 pShell, 67680
			,"Select PDS for Multiple Remote Files Time Stamp Compare"
			,remotePDS );
			//controls text field
			newDialog.setFileEnableFlag(false);
			// Text codeset selection is enabled in this dialog, unlike the plain multi-file
			// compare.
			newDialog.setTextCodeset(true);
			remotePDS = newDialog.open( progName,Install.getFtpDialog(), " Select ");
			//PDS MODE
			if(remotePDS==null){
				Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::remotePDS == null; EXIT");
				return null;
			}
		}else{
			newDialog = i_newDialog;
			remotePDS = newDialog.getpdsName();
		}
		progName=newDialog.getFileName();
		remoteProg = progName;// local vs remote name
		TimeStampCompareManager remoteTimeStampManager
		=	new TimeStampCompareManager(pShell);

		// The timestamp compare runs inside the given tab folder. Its outcome does not affect the
		// returned path.
		remoteTimeStampManager.open(
				  i_folder
				, selectedData
				, newDialog
				, selectedData.getFullPath()
		);

		Guilog.out_println("TreeContextMenu::receiveMultiTimeStampPdsCompare::EXIT");
		return outPath;
	}

	public static String generateSingleTree(
			 Shell pShell
			,TreeData selectedData
			, RemoteFileDialog i_newDialog
			,CTabFolder i_folder){
		String prefixStr = "TreeContextMenu::generateSingleTree::";
		Guilog.out_println("TreeContextMenu::generateSingleTree::ENTER");

		//return value is file or null if quit
		if(selectedData instanceof XMLData){
		Guilog.out_println("TreeContextMenu::generateSingleTree::selectedData instanceof XMLData; EXIT");
			return null;
		}
		String fullPath = ((TreeData)selectedData).getFullPath();
		String progName = "*.*";
		String remoteProg = progName;// local vs remote name
		String outPath = fullPath+File.separator+"~tempPDS";

		// The tree view is opened in i_folder. The returned path is only computed and is not
		// checked for existence.
		GuiTreeManager singleTreeManager
		=	new GuiTreeManager(pShell);

		singleTreeManager.open(
				  i_folder
				, selectedData
				, selectedData.getFullPath()
		);

		Guilog.out_println("TreeContextMenu::generateSingleTree::EXIT");
		return outPath;
	}
	/**
	 *action: Receive a DSN list from zos via RemoteDsnListDialog
	 *input: shell of tree and treedata of selected object
	 *output: location of the list file under outPath, or null if cancelled
	 */
		public static String receiveDsnListFromZos(
				 Shell pShell
				,TreeData selectedData
				,TreeContextMenu contextMenu
		){
			String prefixStr = "TreeContextMenu::receiveDsnListFromZos:: ";
			Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: ENTER");
			Tree<TreeData> dataTree;
			// The deletion check and the read of the data tree share NodeFactory's lock, so no
			// other holder of that lock can remove the node between the two.
			synchronized(NodeFactory.getLockObj()){
				if(selectedData.isDeleted()){
					Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
					Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: selectedData.isDeleted()==true; EXIT");
					return null;
				}
				dataTree = selectedData.getDataTree();
			}
			//return value is file or null if quit
			if(selectedData instanceof XMLData)
				return null;
			RemoteFileDialog i_newDialog = null;
			String fullPath = ((TreeData)selectedData).getFullPath();
			String fileName = "#dsnlist.txt";
			String remoteProg = fileName;// local vs remote name
			String outPath = fullPath+File.separator+"~tempPDS";
			RemoteDsnListDialog dsnDialog = null;
			String remotePDS = null;// Initial PDS dir view to display
			if(selectedData.getRemoteFlag())//only works if remote is connected
				remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
			dsnDialog = new RemoteDsnListDialog(
			 pShell, 67680
			,"Receive DSN List from z/OS" );

			// The dialog returns null on cancel, which ends the method before any refresh.
			String dsnListFile = dsnDialog.open("Receive ", fullPath, fileName);
			if(dsnListFile==null){
				return null;
			}
			File memberList = new File(outPath+File.separator+dsnListFile);
			Guilog.out_println("TreeContextMenu::receiveDsnListFromZos:: EXIT");
			//refresh the tree after receiving the list
			RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree,"RefreshInstance_TCM32" );
			refreshObj.open(pShell);
			// The path is built from the fixed name, not from the dialog's return value. For a
			// full path of "/w/DS" it gives "/w/DS/~tempPDS/#dsnlist.txt".
			return outPath+File.separator+fileName;
		}


		/**
		 *action: Receive a PDS/PDSE member list from zos via RemoteMemberListDialog
		 *input: shell of tree and treedata of selected object
		 *output: location of the list file under outPath, or null if cancelled
		 */
			public static String receivePdsListFromZos(
					 Shell pShell
					,TreeData selectedData
					,TreeContextMenu contextMenu
			){
				String prefixStr = "TreeContextMenu::receiveMemberListFromZos:: ";
				Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: ENTER");
				Tree<TreeData> dataTree;
				// As in receiveDsnListFromZos, the deletion check and the read of the data tree
				// are done under the same lock.
				synchronized(NodeFactory.getLockObj()){
					if(selectedData.isDeleted()){
						Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: selectedData.getFullPath()=="+selectedData.getFullPath());
						Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: selectedData.isDeleted()==true; EXIT");
						return null;
					}
					dataTree = selectedData.getDataTree();
				}
				//return value is file or null if quit
				if(selectedData instanceof XMLData)
					return null;
				RemoteFileDialog i_newDialog = null;
				String fullPath = ((TreeData)selectedData).getFullPath();
				String fileName = "#memlist.txt";
				String remoteProg = fileName;// local vs remote name
				String outPath = fullPath+File.separator+"~tempPDS";
				RemoteMemberListDialog listDialog = null;
				String remotePDS = null;// Initial PDS dir view to display
				if(selectedData.getRemoteFlag())//only works if remote is connected
					remotePDS = Install.inputfileDir(Install.inputPathDrop(fullPath));
				listDialog = new RemoteMemberListDialog(
				 pShell, 67680
				,"Receive PDS/PDSE Members List from z/OS" );

				// The dialog returns null on cancel, which ends the method before any refresh.
				String memListFile = listDialog.open("Receive ", fullPath, fileName);
				if(memListFile==null){
					return null;
				}
				File memberList = new File(outPath+File.separator+memListFile);
				Guilog.out_println("TreeContextMenu::receiveMemberListFromZos:: EXIT");
				//refresh the tree after receiving the list
				RefreshMainshellTree refreshObj = new RefreshMainshellTree(dataTree,"RefreshInstance_TCM33" );
				refreshObj.open(pShell);
				// The path is built from the fixed "#memlist.txt", giving for example
				// "/w/DS/~tempPDS/#memlist.txt".
				return outPath+File.separator+fileName;
			}


}
