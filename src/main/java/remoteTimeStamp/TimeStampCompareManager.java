/*
 * Fetches the member list of a z/OS PDS over FTP, keeps only members that have a matching local
 * child node, lets the user pick some, and opens a tab comparing local and remote time stamps.
 * open drives the whole flow: it fetches the list into a temp file, filters that file in place,
 * passes it to getMultiSelection, re-reads the selection and builds one line per member for
 * TimeStampOpenInCTab. The temp list file is shared state between these steps, and
 * PDS_members_List records its path only after a selection succeeds.
 */
package remoteTimeStamp;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import dialogues.ButtonSelectionDialog;
import dialogues.ConnectDialogFTP;
import dialogues.RemoteFileDialog;
import dialogues.TransferDialog;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.CancelException;
import miraTro.Guilog;
import miraTro.StackTrace;

import run.FileService;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import treeData.TreeData;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class TimeStampCompareManager
	{
	private static final String _classStr = "TimeStampCompareManager";

	private String pdsName;
	private String fullPath = "";


	private HistoryFileManager historyManager;
	private ClientFTP clientFTP;
	private ConnectDialogFTP ftpDialog;
	/**
	 * Holds the path of the member-list file after a successful selection; it is null after
	 * construction and after any cancelled or empty selection.
	 */
	private String PDS_members_List = null;

	private Shell shell;
	private Tree tree;
	private TreeItem treeItem;
	private RemoteFileDialog newDialog;	
	private String tempNodePath = null;
	private CTabFolder _folder;
	private TreeData _selectedData;
	private ArrayList<TreeData> _selectedChildList;

	public TimeStampCompareManager(Shell i_parent)
		{
		shell = i_parent;
		setPDS_members_List(null);

		ftpDialog = Install.getFtpDialog();
		historyManager = new HistoryFileManager();
		}


	/**
	 * Needs a connected FTP client from Install.getFtpDialog; every exit returns null, and results
	 * appear only as a new tab in i_folder.
	 */
	public String open(CTabFolder i_folder, TreeData selectedData, RemoteFileDialog i_newDialog, String i_fullPath)
		{
		final String			prefixStr = "TimeStampCompareManager::open:: ";

		Guilog.out_println(prefixStr + "ENTER");
		_selectedData = selectedData;
		// Entries of this list are set to null during matching, so each local child can pair with
		// at most one remote line.
		_selectedChildList = NodeFactory.getChildList(_selectedData);

		for( TreeData elem : _selectedChildList )
			{
			Guilog.out_println(prefixStr + "elem=" + elem.getFullPath());
			}

		FileSystem				fileSys = FileSystems.getDefault();

		pdsName = Install.inputfileName(i_fullPath);
		fullPath = i_fullPath;
		newDialog = i_newDialog;
		_folder = i_folder;
		
		File					tempWorkDir;
		NodeFactory.createDirOnDevice(Install.tempDirTimeStamp.getPath());

		// The work directory mirrors the node's tree path under tempDirTimeStamp, so different
		// nodes keep separate list files.
		tempWorkDir = new File(Install.tempDirTimeStamp.getPath() + File.separator + selectedData.getPathInTree());
		Path tempWorkDirPath = fileSys.getPath(tempWorkDir.getPath());

		try
			{
			// createDirectories accepts an existing directory; FileAlreadyExistsException means
			// the path exists as a non-directory, and both errors become a RuntimeException
			// carrying only the message.
			Files.createDirectories(tempWorkDirPath);
			}
		catch( FileAlreadyExistsException ex )
			{
			throw new RuntimeException(ex.getMessage());
			}
		catch( IOException ex )
 			{
			throw new RuntimeException(ex.getMessage());
 			}

		Guilog.out_println(prefixStr + "tempWorkDir=" + tempWorkDir.getPath());
		File temp_pdsMemberList;
		Path temp_pdsMemberListPath;

		boolean refresh_FileList = true;
		String pdsMemberList = tempWorkDir.getPath() + File.separator + "temp.zos.pdsDirList.temp~";

		temp_pdsMemberList = new File(pdsMemberList);
		temp_pdsMemberListPath = fileSys.getPath(temp_pdsMemberList.getPath());


		Guilog.out_println(prefixStr + "pdsName==" + pdsName);
		Guilog.out_println(prefixStr + "pdsMemberList==" + pdsMemberList);
		boolean success_flag = true;
		// These copies exist because the anonymous job below may only capture effectively final
		// locals.
		String sync_pdsName = pdsName;
		String sync_pdsMemberList = pdsMemberList;
		FtpRunnable ftpCommJob = new FtpRunnable()
		{
			@Override
			public void run(TransferDialog trDialog) throws FtpException, IOException
				{
				ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();

				clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);

				// The dataset name is wrapped in single quotes, and a false listing result is
				// passed on through setFailed.
				boolean successFlag = clientFTP.ftp_zos_getPDSmebersList("'" + sync_pdsName + "'", sync_pdsMemberList, trDialog);
				setFailed(! successFlag);
				}
		};
		
		String title = Install.getDlgTitle("Retreieve File List");
		boolean enableStop = true;
		int style = SWT.DIALOG_TRIM;

		FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, style, 
		                                                     title, enableStop, ftpCommJob);
		ftpSimple.setInitStatusMsg("Retrieving PDS member list.");
		ftpSimple.setUpdateInterval(1024);

		try
			{
			success_flag = ftpSimple.run();
			}
		catch( CancelException | FtpException ex )
			{
			return null;
			}

		if( ! success_flag )
			return null;

		String[] remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);
		if( remoteList == null )
			return null;

		File lclFileFolder = new File(i_fullPath);
		String [] lclFileList = lclFileFolder.list();

		Guilog.out_println(prefixStr + "remoteList.length=" + remoteList.length);
		String [] fileType = new String[remoteList.length];
		ArrayList<TreeData> purgedChildList = new ArrayList<TreeData>(remoteList.length);

		// clean up the lists. Make all arrays match the nodes.
		for( int i = 0; i < remoteList.length; i++ )
			{
			ArrayList<String> fields = ParseEztString.parseWords(remoteList[i], ' ');
			String localName;

			boolean member_found = false;
			int k = 0;
			// Matches the first word of a remote line, ignoring case, against each child's last
			// tree-node name after Install.inputPathDropExt. Remote line "ABC 01.02 ..." against
			// child name "abc" matches: the child moves to purgedChildList and its slot becomes
			// null. A remote line with no match is itself set to null.
			for( TreeData elem : _selectedChildList )
				{
				if( elem != null )
					{
					localName = elem.getPathInTreeNodes().getLast();
					localName = Install.inputPathDropExt(localName);

					if( fields.get(0).equalsIgnoreCase(localName))
						{
						member_found = true;
						purgedChildList.add(elem);
						_selectedChildList.set(k, null);
						break;
						}
					}
				k++;
				}
			if( member_found == false )
				{
				remoteList[i] = null;
				continue;
				}
	
			continue;
			}

		try
			{
			// The downloaded file is replaced by the filtered lines, so the selection dialog
			// offers only members that exist both remotely and locally.
			Files.delete(temp_pdsMemberListPath);
			}
		catch( IOException ex )
			{
			String msg = ex.getMessage();
			Guilog.err_println("TimeStampCompareManager::open:: IOException: " + msg);
			Guilog.err_println(StackTrace.toString(ex));
			TroubleWidget.open("TimeStampCompareManager::open:: IOException: "+ msg);
			}
		

		FileService.copyBufferToFile(remoteList, temp_pdsMemberList);

		Guilog.out_println("TimeStampCompareManager::open:: temp_pdsMemberList==" + temp_pdsMemberList);
		ArrayList<String> timeStampItems = new ArrayList<String>(0);
		// An empty file means no member matched, so no dialog is shown.
		if( temp_pdsMemberList.length() > 0 )
			{
			// Returns null if the dialog is cancelled or nothing is left selected; otherwise the
			// same file, re-read below as the selection.
			temp_pdsMemberList = getMultiSelection(shell, temp_pdsMemberList, "Select z/OS PDS Members for Time Stamp Compare");

			TimeStampDateFormat stampDate = new TimeStampDateFormat();

			ArrayList<TreeData> finalChildList = new ArrayList<TreeData>(remoteList.length);
			if( temp_pdsMemberList != null )
				{
				remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);

				for( int i = 0; i < remoteList.length; i++ )
					{
					ArrayList<String> fields = ParseEztString.parseWords(remoteList[i], ' ');

					// Short listing lines are padded so that indices 3 and 4 exist for
					// formatRemoteDate; a line holding only "ABC" formats as "0000/00/00_00:00AM".
					if( fields.size() < 2 )
						fields.add("00.00");	// fake V.M
					
					if( fields.size() < 3 )
						fields.add("0000/00/00");	// fake creation date

					if( fields.size() < 4 )
						fields.add("0000/00/00");	// fake date modified

					if( fields.size() < 5 )
						fields.add("00:00");	// fake modification time

					// The scan stops at the first name match even when the local file is missing,
					// so that member is dropped without a message.
					for( TreeData elem : purgedChildList )
						{
						String localName = elem.getPathInTreeNodes().getLast();
						String extension = Install.getExtension(localName);

						localName = Install.inputPathDropExt(localName);
						if( ! fields.get(0).equalsIgnoreCase(localName) )
							continue;
						else // found.  Time to do the time stamp.
							{
							File lclNodeFile = new File(elem.getFullPath());

							if( lclNodeFile.exists() )
								{
								String g_remoteDate = stampDate.formatRemoteDate(fields);

								String g_localDate = stampDate.formatLocalDate(lclNodeFile);

								// Each item quotes the local path, then both stamps, e.g.
								// "'/w/abc.cbl'  lclStamp <local> remoteStamp <remote> test".
								timeStampItems.add("'" + lclNodeFile + "'" + "  lclStamp " + g_localDate + " remoteStamp " + g_remoteDate + " test");
								finalChildList.add(elem);
								}
							break;
							}

						}
					}
				success_flag = false;
				TimeStampOpenInCTab timestampCTab = null;
				// The tab is opened only when at least one member has both a local file and a
				// selection.
				if( timeStampItems.size() > 0 )
					{
					timestampCTab = new TimeStampOpenInCTab();
					success_flag = timestampCTab.open(shell, _folder, selectedData, finalChildList, timeStampItems, tempWorkDir.getPath());
					}
				else
					Guilog.out_println(prefixStr + "timeStampItems.size() == 0; EXIT");
				}
			else
				Guilog.out_println(prefixStr + "temp_pdsMemberList == null; EXIT");
			}
		else
			Guilog.out_println(prefixStr + "temp_pdsMemberList.length == 0; EXIT");

		Guilog.out_println(prefixStr + "EXIT");

		return null;
		}

	/**
	 * Shows the list file in a modal selection dialog, then re-reads the same file, so the result
	 * reflects whatever the dialog left in it.
	 */
	private File getMultiSelection(Shell shell, File temp_pdsMemberList, String i_title)
		{
		boolean update = true;
		boolean verify = false;
		boolean archive = false;
		String title = i_title;

		ButtonSelectionDialog selectionDialog = new ButtonSelectionDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, update, verify, archive, title);
		selectionDialog.setUseBeep(true);
		selectionDialog.setPercentHome(false);

		boolean success = selectionDialog.openAddOff(temp_pdsMemberList.toString());

		// Cleared before the outcome is known, so a cancel or an empty result leaves no stale path
		// behind.
		setPDS_members_List(null);
		if( success == false )
			return null;

		String[] remoteList = null;
		// A file that cannot be loaded or holds no lines is deleted before the user is told
		// nothing was selected.
		if ( temp_pdsMemberList.exists() )
			{
			remoteList = historyManager.loadFileStringArray(shell, temp_pdsMemberList.toString(), true, false);
			if( remoteList == null )
				temp_pdsMemberList.delete();
			else if( remoteList.length == 0 )
				temp_pdsMemberList.delete();
			}
		if( remoteList == null || remoteList.length < 1 )
			{
			TroubleWidget.open(shell, "No items have been selected");
			return null;
			}

		setPDS_members_List(temp_pdsMemberList.toString());
		return temp_pdsMemberList;
		}

	public String getPDS_members_List()
		{
		return PDS_members_List;
		}

	public void setPDS_members_List(String i_PDS_members_List)
		{
		PDS_members_List = i_PDS_members_List;
		}

	}
