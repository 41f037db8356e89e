/*
 * Asks whether to quit the application and, on Yes, runs the shutdown sequence before handing
 * control back to a MainCloseListener. open() builds a No/Yes MessageActionDialog inside a job
 * passed to the DialogForThread base, then reads the index of the pressed button. Any other
 * outcome marks cancel and reports it through completeExit. exitApplication() closes each editor
 * shell through exitCloseDialog with one shared CloseAllDialog, removes temporary directories with
 * recursiveDeleteDirs, offers to send pending entries of the updates history file through
 * syncWithZos, saves panel state and shows a brief shutting-down notice. hitcancel is the state
 * that decides what completeExit receives.
 */
package dialogues;

import melleRo.ClientFTP;

import fileManagers.ActiveDirlistManager;
import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainCloseListener;
import mainShell.MainGui;
import mainShell.NodeFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.Tree;

import run.FileService;
import run.Install;
import run.SendFilesToZos2;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;
import pelmeLor.PelmeLor;

import subShell.BinaryEditor;
import subShell.OpenEditIface;
import subShell.OpenEditPrg;
import subShell.ShellEditPrg;

import treeData.TreeData;
import treeData.XMLData;

@SuppressWarnings("unused")
public class ExitDialog extends DialogForThread {
	
	private static final String _classStr = "ExitDialog";

	private Display _display;

	private final Shell parent;
	private Object result;
	private String message;
	private boolean firstTime = true;
	private boolean hityes, hityesAll, hitno, hitnoAll, hitcancel;
	private boolean remote_flag;

	private ClientFTP clientFTP;
	private ConnectDialogFTP ftpDialog;
	private OpenDialog openDialog;
	private HistoryFileManager fileManager;
	private String[] remoteList;
	
	private MainCloseListener _mainCloseListener;
	private MessageActionDialog _msgActionDialog;

	/**
	 * Sets Install.finalExit to true, so a later exitApplication() call takes the branch that
	 * keeps the directory list files instead of removing the active-directory entries.
	 */
	public ExitDialog(Shell parent, int style,
		MainCloseListener listener) {
		super(parent, style);
		this.parent = getParent();
		setText(Install.getDlgTitle("Exit Confirmation"));
		setMessage("Do you want to exit?");
		hityes = false;
		hityesAll = false;
		hitno = false;
		hitnoAll = false;
		hitcancel = false;

		Install.finalExit = true;
		_display = parent.getDisplay();
		_mainCloseListener = listener;
	}

	public ExitDialog(Shell parent,
		MainCloseListener listener) {
		this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.ICON_QUESTION, listener);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Resets remote_flag and ftpDialog, then passes OpenJob to the base class open. The job
	 * creates the message dialog with setDoLoop(false) and the open flag false, and it hands that
	 * dialog's shell to the base class. After the base open returns, the message dialog's result
	 * decides between exitApplication() and a cancel report.
	 */
	public void open() {
		String prefixStr = _classStr + "::open:: ";

		remote_flag = false;
		ftpDialog = null;

		//--- Implement the Runnable Interface
		class OpenJob implements Runnable {

			OpenJob() {
			}

			public void run() {
				// If the parent shell is already gone, the job returns without creating
				// _msgActionDialog, and open() then treats that as a cancel.
				if( getParent().isDisposed() ) {
					Guilog.out_println(prefixStr +
						"getParent().isDisposed() == true; EXIT");
					return;
				}
				
				Display display = getParent().getDisplay();
				
				// Button order defines the result codes checked in open(): index 0 is No and index
				// 1 is Yes, and defaultFocus 0 puts focus on No.
				String[] buttonTxt = { "    &No    ", "    &Yes    " };
				int defaultFocus = 0;
				boolean centerDialog = true;
				int sysImgConst = SWT.ICON_QUESTION;
				
				_msgActionDialog = new MessageActionDialog(getParent(), 
					getStyle(), getText(), getMessage(), 
					buttonTxt, defaultFocus, centerDialog, 
					sysImgConst);
					
				_msgActionDialog.setUseBeep(true);
				_msgActionDialog.setDoLoop(false);
				
				boolean openDialog = false; 
				_msgActionDialog.setAddInstance(false);
				_msgActionDialog.open(null, openDialog);
				
				// Registers the message dialog's shell with the base class before addInstance
				// records this dialog.
				setDialogShellSuper(_msgActionDialog.getDialogShell());
				
				addInstance(ExitDialog.this);
				
				// The ImageDisposeListener releases the icon image when the dialog shell is
				// disposed, so the ImageResource is not held beyond the dialog's life.
				ImageResource image = new ImageResource(display,
					Install.imagesDir.getPath() + File.separator +
					"logo_mini_icon_64.bmp");				
				getDialogShell().setImage(image.getResource());
				getDialogShell().addDisposeListener(
					new ImageDisposeListener(image));
			}
		}

		OpenJob openJob = new OpenJob();
		super.open(openJob);
		
		// A null dialog means OpenJob never built it, for example because the parent was disposed.
		// This counts as cancel, so completeExit receives true.
		if( _msgActionDialog == null ) {
			Guilog.out_println(prefixStr +
				"_msgAction == null");
			cancelSelected();
			_mainCloseListener.completeExit(getHitCancel());
			Guilog.out_println(prefixStr + "EXIT");
			return;
		}
		
		Guilog.out_println(prefixStr +
			"_msgAction.getResult()=" + _msgActionDialog.getResult());
		
		// Result 1 is the Yes button. Any other value, including No at index 0, sets hitcancel,
		// and completeExit then gets true. On Yes, hitcancel stays false and exitApplication()
		// makes the completeExit call itself.
		if( _msgActionDialog.getResult() == 1) {
			Guilog.out_println(prefixStr +
				"_msgAction.getResult() == 1");
			hityes = true;
			exitApplication();
		}
		else {
			cancelSelected();
			_mainCloseListener.completeExit(getHitCancel());
		}
				
		Guilog.out_println(prefixStr + "EXIT");
		
	}
	
	/**
	 * Closes one editor shell during exit. The shell's data is read on the UI thread with
	 * syncExec. The method returns without action when the shell is disposed or its data is not
	 * XMLData, and it disposes the shell directly when the item is not open for editing. For an
	 * open editor it waits for the editor lock, then closes a BinaryEditor or the ShellEditPrg of
	 * an OpenEditPrg. It closes with yes or no when the shared closeAllDlg holds a yes-all or
	 * no-all choice; otherwise it passes closeAllDlg on to the editor.
	 */
	public static void exitCloseDialog(final Shell shell, 
		final CloseAllDialog closeAllDlg) throws IOException
	{
		String prefixStr = _classStr + "::exitCloseDialog:: ";
		
		Guilog.out_println(prefixStr + "ENTER");
		
		//------------------------------------------------------------------
		// Get the handles of open resources from the shell.
		
		Display displayX = MainGui.display;
		
		class DoInitialWork implements Runnable {
			
			/**
			 * The UI thread writes this and the calling thread reads it after syncExec returns. It
			 * stays null if the shell is disposed or holds other data.
			 */
			public TreeData td = null;
			
			public void run() {
				
				if( shell.isDisposed() ) {
					return;
				}
				
				if( shell.getData() instanceof TreeData ) {
					td = (TreeData) shell.getData();
				}
			}
		}
		
		DoInitialWork doWork = new DoInitialWork();
		displayX.syncExec( doWork );
		
		if( doWork.td == null ) {
			return;
		}
		
		//------------------------------------------------------------------
		// Only XMLData objects carry an editor to be closed.
		
		TreeData treeData0 = doWork.td;
		XMLData xmlData = null;
		
		if( treeData0 instanceof XMLData ) {
			
			xmlData = (XMLData) treeData0;
			
			Guilog.out_println(prefixStr +
				"xmlData.getPathInTree()=" + xmlData.getPathInTree());
		}
		else {
			Guilog.out_println(prefixStr + "EXIT");
			return;
		}
		
		//------------------------------------------------------------------
		// Get the handles to the editor object from the XMLData object.
		
		if( xmlData.getIsOpenForEdit() == false ) {
			//----------------------------------------------------------
			// The viewer is not open for editing. It can be closed.
			
			displayX.syncExec(new Runnable() { public void run() 
				{
					shell.dispose();
				}
			});
			
			return;
		}
		
		Guilog.out_println(prefixStr + "call editor.acquireLockWithWait()");
		
		PelmeLor editor = xmlData.getEditor(); 
		// Waits for the editor's lock before any of the close calls below.
		editor.acquireLockWithWait();
		
		//------------------------------------------------------------------
		// Get the shell for the item from the xmlData object.
		//----------------------------------------------------------
							
		OpenEditIface iface = xmlData.getItemShell();
		
		if( iface instanceof BinaryEditor ) {
			
			Guilog.out_println(prefixStr + "instanceof BinaryEditor");
			
			BinaryEditor bEditor = (BinaryEditor) iface;
			
			if( closeAllDlg.getYesAll() ) {
				bEditor.closeShell(
					null, BinaryEditor.CloseYes, null);
			}
			else if( closeAllDlg.getNoAll() ) {
				bEditor.closeShell(
					null, BinaryEditor.CloseNo, null);
			}
			else {
				bEditor.closeShell(
					null, BinaryEditor.CloseNone, closeAllDlg);
			}
		}
		else if( iface instanceof OpenEditPrg ) {
				
			Guilog.out_println(prefixStr + "instanceof OpenEditPrg");
						
			OpenEditPrg openEditPrg =
				(OpenEditPrg) iface;
			
			
			if( closeAllDlg.getYesAll() ) {
				openEditPrg.getShellEditPrg().closeShell(null, ShellEditPrg.CloseYes, null, false);
			}
			else if( closeAllDlg.getNoAll() ) {
				openEditPrg.getShellEditPrg().closeShell(null, ShellEditPrg.CloseNo, null, false);
			}
			else {
				// Unlike the yes-all and no-all cases, this call passes -2 together with
				// closeAllDlg, matching the CloseNone call in the BinaryEditor branch.
				openEditPrg.getShellEditPrg().closeShell(null, -2, closeAllDlg, false);
			}
		}
		
		Guilog.out_println(prefixStr + "EXIT");
	}	
	
	/**
	 * Recursively delete files and directories.
	 */
	public boolean recursiveDeleteDirs(File dir, boolean del_listDir) {
		// Deletes the files under dir, then deletes dir itself if it ends up empty. When
		// del_listDir is false, files named dirList.txt, dirListHex.txt or dirListSimple.txt, the
		// main tree sort state file and any .bookmark file are kept, so their directories survive.
		// The results of nested calls are ignored, and the return value reports only on dir.
		// Example: for a dir holding a.txt and dirList.txt with del_listDir false, a.txt is
		// deleted and dirList.txt is kept. One entry is left, so the call returns true and dir
		// remains.
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// listFiles returns null when dir is not a directory or cannot be read, and the path
			// is then deleted as a single entry.
			if( files == null ) { 
				return dir.delete();
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					recursiveDeleteDirs(files[i], del_listDir);
				}
				else {
					if( del_listDir == true ) {
						//-----------------------------------------------------
						// Delete every file, including the list files.
						
						files[i].delete();
						continue;
					}
					
					//--------------------------------------------------------------
					// Keep the list files, the sort state file and bookmarks.
					
					boolean no_delete = 
						files[i].toString().endsWith(File.separator + "dirList.txt") ||
						files[i].toString().endsWith(File.separator + "dirListHex.txt") ||
						files[i].toString().endsWith(File.separator + "dirListSimple.txt") ||
						files[i].toString().endsWith(File.separator + Install.getMainTreeSortStateFile()) ||
						files[i].toString().endsWith(".bookmark");
					
					if( no_delete == false ) {
						files[i].delete();
					}
				}
			}
		}
		
		// This point is also reached when dir does not exist; list() then gives null and delete()
		// reports false.
		String[] dirFiles = dir.list();
		
		if( dirFiles == null || dirFiles.length == 0 ) {
			return dir.delete();
		}
		
		// True here means kept files remain, not that dir was removed.
		return true;
	}
	
	/**
	 * syncWithZos() : Send the files listed in the given updates list to
	 * the z/OS system. 
	 */
	public static void syncWithZos(Shell pShell, String remote_logList)
	{
		// In exitApplication, remote_logList is the history file path plus ".temp~". The result of
		// Install.inputPathDropExt on it is passed to sendFiles as the original list path.
		String remote_listOriginal = Install.inputPathDropExt(remote_logList);
		SendFilesToZos2 sendToZos =  
			new SendFilesToZos2(pShell, 
				Install.getFtpDialog());
		sendToZos.sendFiles(null, remote_logList, remote_listOriginal);
	}
	
	public boolean getHitCancel() {
		return hitcancel;
	}
	
	/*
	 * exitApplication() : Close open editors, clean up the temporary
	 * directories, offer to synchronize with z/OS and complete the exit.
	 */
	public void exitApplication( )
	{
		String prefixStr = _classStr + "::exitApplication:: ";

		Guilog.out_println(prefixStr + "ENTER");
		
		//-----------------------------------------------------------------
		// Get the handle to the current display.
		
		Display displayX = MainGui.display;
		
		//-----------------------------------------------------------------
		// Save the current sort state file.
		
		Install.mainFilesPanel.saveSortState();
				
		//-----------------------------------------------------------------
		// Check for saved changes.
				
		String emsg = "";
	
		// These are the shells registered by the main GUI; each one still alive is closed through
		// exitCloseDialog.
		ArrayList<Shell> editorShellList = 
			Install.mainGui.getControlList();
		
		// One CloseAllDialog is shared across all shells, so a yes-all or no-all answer given for
		// one editor applies to the editors closed after it.
		CloseAllDialog closeAllDlg = new CloseAllDialog(
			Install.mainGui.shell, 
			SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, 
			"Do you want to save your changes to the original file?");
		
		for( Shell openShell : editorShellList ) {
			
			if( openShell.isDisposed() == false ) {
				try {
					exitCloseDialog(openShell, closeAllDlg);
				}
				catch( IOException ex ) {
					// Failures are collected instead of stopping the loop, so each remaining shell
					// is still closed and all the messages are shown together in one TroubleWidget
					// below.
					String msg = ex.getMessage() + System.lineSeparator();
					emsg += msg;
				}
			}

		}
		
		if( emsg.length() > 0 ) {
			TroubleWidget.open(
				"ExitDialog::exitButton::widgetSelected:: " +
				"IOExceptions caught!" + System.lineSeparator() + System.lineSeparator() + 
				emsg);
		}

		//----------------------------------------------------------------------------------------------		
		// Perform a recursive deletion.
		
		if( Install.finalExit ) {
			//--------------------------------------------------------------------
			// THE APPLICATION IS CLOSING...
			
			ArrayList<Tree<TreeData>> treeInstanceList = 
				NodeFactory.getTreeInstanceList();
			// In the finalExit branch, each child's temporary directory is cleared with
			// del_listDir false, which keeps the directory list, sort state and bookmark files.
			for( Tree<TreeData> treeX : treeInstanceList) 
			{
				ArrayList<TreeData> childList = 
					NodeFactory.getChildList(treeX);

				for( TreeData elem : childList ) {							
					String tempFullPath = elem.getTempFullPath();
					recursiveDeleteDirs(new File(tempFullPath), false);
				}
			}
		}
		else {
			//--------------------------------------------------------------------
			// Delete the temporary directories completely and remove them
			// from the active directories file.
			
			ArrayList<Tree<TreeData>> treeInstanceList = 
				NodeFactory.getTreeInstanceList();
			for( Tree<TreeData> treeX : treeInstanceList) 
			{
				ArrayList<TreeData> childList = 
					NodeFactory.getChildList(treeX);

				for( TreeData elem : childList ) {			
					String tempFullPath = elem.getTempFullPath();
					// Here every file is removed. finalExit is false throughout this branch, so
					// the matching entry is also removed from the Install.openDirsList file for
					// each child.
					recursiveDeleteDirs(new File(tempFullPath), true);	
					File activeDir = new File(Install.openDirsList);
					String fullPath = elem.getFullPath();
					
					if( Install.finalExit == false ) {
						
						//------------------------------------------------------
						// Remove any matching active directory entries from 
						// the active directories file.	
						
						Guilog.out_println(prefixStr + 
							"remove from active dir tempFullPath=" + 
							tempFullPath);
						
						ActiveDirlistManager activeDirManager =   
							new ActiveDirlistManager();
						activeDirManager.removeActiveDir(
							parent, activeDir, 
							fullPath, tempFullPath);
					}	
				}
			}
		}

		//------------------------------------------------------
		// Check for updates history file remnents.
		
		String remote_logOriginal = Install.historyDir.toString() +
			File.separator + Install.mfUpdateLog;
		
		// This is a working copy of the updates history file. Any leftover copy is deleted first,
		// so the copy made below starts from the current history.
		String remote_logList = remote_logOriginal + ".temp~";
		
		//----------------------------------------------
		// Delete the remote_logList file if it exists.
		
		File remote_logListFile = new File(remote_logList);
		
		if( remote_logListFile.exists() ) {
			remote_logListFile.delete();
		}

		fileManager = new HistoryFileManager();
		remoteList = 
			fileManager.loadFileStringArray(
				parent, remote_logOriginal, true, false);
		
		// The synchronize dialog is offered only when the history file has at least one line.
		if( remoteList.length > 0 ) {
			
			boolean update = true;
			boolean verify = false;
			boolean archive = true;
			
			ButtonSelectionDialog selectionDialog = 
				new ButtonSelectionDialog(
					parent,
					SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
					update, verify, archive, "Synchronize with z/OS");
			
			selectionDialog.setAction_button(" Send ");
			String action_button_tip = "button selects all checked items to be sent to z/OS. " +
				"Unchecked items are retained in the updates history file.";
			selectionDialog.setAction_button_tip(action_button_tip);
			
			selectionDialog.setCancel_button("Keep for Later");
			String cancel_button_tip = "button inhibits Send. " +
				"All items are retaind in the updates history file.";
			selectionDialog.setCancel_button_tip(cancel_button_tip);

			// The dialog works on the copy rather than on the history file itself, and the copy is
			// what syncWithZos sends when Send is chosen.
			FileService.copyFile(new File(remote_logOriginal), 
				new File(remote_logList));
			  
			boolean sync_zOS = selectionDialog.openAddOff(remote_logList);
										
			if( sync_zOS ) {
					
				syncWithZos(parent, remote_logList);
			}

		}
								
		//----------------------------------------------------------------------------------------------		
		// Save the current search results.
		
		Install.mainFilesPanel.saveSearchResults();
		
		//----------------------------------------------------------------------------------------------		
		// Save the current state of expanded folders.
		
		Install.mainFilesPanel.saveExpandedState();
		
		//----------------------------------------------------------------------------------------------		
		// Put up a dialog indicate we are shutting down!
		
		FeedbackDialog feedbackDialog = null;
		Shell dialogShell = null;
		
		feedbackDialog = new FeedbackDialog(
			displayX, Install.mainGui.shell, 
			Install.getDlgTitle("Shutting Down"));
		
		dialogShell = feedbackDialog.getDialogShell();
		
		try {
			// The one-second pause keeps the shutting-down notice on screen before completeExit.
			// On this path completeExit receives false unless cancelSelected was called earlier.
			Thread.sleep(1000);
		}
		catch (InterruptedException ex) {
			
		}
		
		//---------------------------------------------------------
		// Call the close listener.
		
		_mainCloseListener.completeExit(getHitCancel());
		
		Guilog.out_println(prefixStr + "EXIT");
		
		return;
	}

	/**
	 * Overrides the base class hook, and open() calls it for No or a missing dialog. It only sets
	 * the flag that getHitCancel reads.
	 */
	@Override
	public void cancelSelected() {	
		hitcancel = true;  
	}

}
