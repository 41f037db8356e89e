/*
 * Shows a dialog that receives one member of a remote z/OS PDS library over FTP into a local
 * directory, and records what the user chose. open() hands an OpenJob to the DialogForThread base
 * class. The job seeds the remote and local fields from the input file path and checks the ignore
 * list. If the name is not on that list, it calls createContents, which builds the widgets, fills
 * both library combos from history files and wires the listeners. The Browse, Select File and
 * action handlers first disable the dialog through getDisableJob(). Each then runs its work either
 * directly or through getJobLoop(), and re-enables the dialog in a finally block on the display
 * thread. The action handler validates the names, runs the transfer and updates both history
 * files, and only then sets the return fields; Cancel and Ignore null them through
 * cancelSelected().
 */
package dialogues;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import selection.SelectInterface;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValDSName;
import validation.ValFileName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

//-------------------------------------------------------------
//RemoteMacrosDialog.java
//-------------------------------------------------------------


public class RemoteMacrosDialog extends DialogForThread {
	private final static String _classStr = "RemoteMacrosDialog";

	/**
	 * History file of program names for which the dialog is skipped; OpenJob reads it
	 * case-insensitively and the Ignore button adds the current program name at index 0.
	 */
	private final static String remoteIgnoreFileList =
			Install.historyDir.toString() + File.separator +
			Install.mfMacrosHistory;

	/**
	 * History file of remote PDS library names: its first entry is preselected in the remote
	 * combo, and a successful transfer moves the chosen library to the top.
	 */
	private final static String remoteLibraryHistory =
			Install.historyDir.toString() + File.separator +
			Install.mfDirHistory;

	/**
	 * History file of local directories, loaded with separator fixing enabled and updated in the
	 * same way as the remote history after a successful transfer.
	 */
	private final static String LocalLibraryHistory =
			Install.historyDir.toString() + File.separator +
			Install.macrosHistory;



	/**
	 * Input file name without its extension; compared against the ignore list and written to it by
	 * the Ignore button.
	 */
	private String remoteProgramName=null;
	private String remoteDirName=null;

	/**
	 * Result field read by getRemoteDirName(): starts as the input file's directory and is
	 * overwritten by the first remote history entry when one exists. It holds the chosen library
	 * after a successful transfer and is null after Cancel, Ignore or an ignore-list match.
	 */
	private String remoteReturnDirectory=null;
	/**
	 * Remote combo text captured before the user edits it; after a transfer, a case-insensitive
	 * mismatch with the chosen library removes this entry from history and inserts the new one at
	 * the top.
	 */
	private String original_remoteReturnDirectory;
	/**
	 * Result field read by getRemoteFileName(); seeded from the input name, used as the initial
	 * member text, and set to the member text only after a successful transfer.
	 */
	private String remoteReturnFileName;
	private String original_remoteFileName;

	private String localProgramName=null;
	private String localDirName=null;
	/**
	 * Extension of the input file prefixed with a dot; it is appended to the local file field to
	 * form the saved name, so if Install.getExtension returns "mac", a field text "ABC" is saved
	 * as "ABC.mac".
	 */
	private String localExt=null;

	private String localReturnDirectory=null;
	/**
	 * Local combo text captured after the history load; compared case-insensitively with the
	 * chosen directory to decide whether the local history is rewritten.
	 */
	private String original_localReturnDirectory;
	private String localReturnFileName;
	private String original_localFileName;

	private String message;
	/**
	 * Label of the action button, built in OpenJob as " &" plus the trimmed i_action plus a space;
	 * in SWT the ampersand marks the following letter as the mnemonic.
	 */
	private String action;

	/**
	 * Copied from open's i_browseMember; only when true is the member Browse button left enabled.
	 */
	private boolean memberBrowseEnabled = false;

	/**
	 * Kept as a field, not a local, because getSingleSelection writes the chosen member into it.
	 */
	private StyledText remoteFilenameTxt = null;

	/**
	 * Whether the remote data set is a PDS or PDSE; the member-list job copies it from the FTP
	 * client and getSingleSelection refuses to show members when it is false.
	 */
	private boolean PDS_type = true;

	/**
	 * Character that dropQuotes strips from both ends of a data set name.
	 */
	public char quote = '\'';

	/**
	 * Replaced in createContents after OpenJob uses it; the instance from createContents is the
	 * one the action and Ignore handlers use for history updates.
	 */
	private HistoryFileManager historyManager;
	/**
	 * Connection dialog passed in by open(); handed to SelectInterface and RemotePdsBrowseDialog,
	 * while the FTP jobs themselves take their client from Install.getFtpDialog().
	 */
	private ConnectDialogFTP ftpDialog;

	/**
	 * RemoteMacrosDialog constructor
	 *
	 * @param parent the parent shell
	 * @param style the style of dialog to display
	 * @param title the dialog title
	 */
	public RemoteMacrosDialog(Shell parent, int style, String title) {
		// Only stores the parent, style and title; the name and result fields get their real
		// values later in OpenJob.
		super(parent, style);

		remoteDirName = null;
		remoteReturnDirectory = null;
		remoteProgramName = null;
		localDirName = null;
		localReturnDirectory = null;
		localProgramName = null;
		localExt = null;

		// OpenJob copies this title onto the shell it creates.
		this.setText(title);
	}

	/**
	 * Sets the dialog's message
	 *
	 * @param i_message the message
	 */
	public void setMessage(String i_message) {
		// Only stores the message; nothing in this class reads it apart from getMessage().
		message = i_message;
	}

	/**
	 * Gets the dialog's message
	 *
	 * @return String
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Gets the directory from remote (z/OS) system.
	 *
	 * @return String
	 */
	public String getRemoteDirName() {
		return remoteReturnDirectory;
	}

	/**
	 * Gets the file name  from remote (z/OS) system.
	 *
	 * @return String
	 */
	public String getRemoteFileName() {
		return remoteReturnFileName;
	}

	/**
	 * Gets the directory name to place the retrieved local file.
	 *
	 * @return String
	 */
	public String getLocalDirName() {
		return localReturnDirectory;
	}

	/**
	 * Gets the file name being placed from the local file system
	 *
	 * @return String
	 */
	public String getLocalFileName() {
		return localReturnFileName;
	}

	/**
	 * Opens the input dialog
	 *
	 * @return java.lang.String
	 */
	public String open(String i_file,String i_action,boolean i_browseMember, ConnectDialogFTP i_ftpDialog) {
		// Returns the local directory and file name joined by the platform separator after the
		// dialog ends. The remote and local names are read afterwards through the getters.
		final String prefixStr = "RemoteMacrosDialog::open:: ";
		Guilog.out_println("RemoteMacrosDialog::open:: ENTER");
		// Must be set before createContents runs, because that method reads it to enable or
		// disable the member Browse button.
		memberBrowseEnabled = i_browseMember;

		// Builds and seeds the dialog shell; super.open receives this job, so the shell is created
		// by code run through the base class rather than directly in open().
		class OpenJob implements Runnable
		{
			/**
			 * Stays empty unless the ignore-list match below returns early.
			 */
			public String returnVal = "";

			@Override
			public void run() {

				// Returns without creating a shell when the parent is already disposed; returnVal
				// then stays empty.
				if (getParent() != null && getParent().isDisposed()) {
	        		Guilog.out_println("RemoteMacrosDialog::open:: getParent().isDisposed() == true; EXIT");
	        		return;
	        	}

				Shell parent = getParent();
				Display display = MainGui.display;
				Shell shell = null;

				// With no parent the dialog becomes a top-level shell on the application display;
				// otherwise it is owned by the parent.
				if (parent == null) {
					shell = new Shell(display, getStyle());
				} else {
					shell = new Shell(parent, getStyle());
				}

				// Registers the shell with the base class; handlers later reach it through
				// getDialogShell(), for example to check for disposal.
				setDialogShell(shell);


				ImageResource image = new ImageResource(
			    		  display,
			    		  Install.imagesDir.getPath() +
			    		  File.separator +
			    		  "logo_mini_icon_64.bmp");

			    shell.setImage( image.getResource() );
			    // The listener ties the icon's lifetime to the shell, so the image resource is
			    // released when the dialog closes.
			    shell.addDisposeListener( new ImageDisposeListener( image ) );

				shell.setText(getText());

				shell.setToolTipText("This dialog is the selection screen for Remote (z/OS)" +
						" PDS member retrieval. The retrieved member is placed in Local Directory" +
						" using the Local File name.");

				ftpDialog = i_ftpDialog;

				// Remote and local fields are seeded from the same input path; both file names
				// drop the extension, and the extension alone is kept in localExt.
				remoteReturnDirectory = Install.inputPathDrop(i_file);
				remoteProgramName     = Install.inputfileDropExt(i_file);
				remoteReturnFileName  = Install.inputfileDropExt(i_file);
				remoteDirName         = "?";

				localReturnDirectory  = Install.inputPathDrop(i_file);
				localProgramName      = Install.inputfileDropExt(i_file);
				localReturnFileName   = Install.inputfileDropExt(i_file);
				localExt      = "." + Install.getExtension(i_file);
				localDirName          = "?";

				action = i_action;
				// For example an i_action of " Get" becomes " &Get ".
				action = " &" + action.trim() + " ";

				historyManager = new HistoryFileManager();

				String remoteIgnoreArray[];
				// Ignore-list entries are compared with equalsIgnoreCase, so "abc" on the list
				// also suppresses "ABC"; an empty list skips the loop.
				remoteIgnoreArray = historyManager.loadFileStringArray(shell,remoteIgnoreFileList,true,false);
				int size = remoteIgnoreArray.length;
				if (size > 0) {
					for (int i=0; i<size; i++) {
						// A match nulls all four result fields and disposes the shell before it is
						// ever filled, so no widgets are built and the caller gets the result
						// assembled from those fields.
						if ( remoteProgramName.equalsIgnoreCase(remoteIgnoreArray[i]) ) {
							// the program is on the ignore list, so no dialog is shown
							remoteReturnDirectory = null;
							remoteReturnFileName = null;
							localReturnDirectory = null;
							localReturnFileName = null;
							shell.dispose();
							// Clears the shell registered with the base class, since the shell was
							// just disposed.
							setDialogShellSuper(null);

							returnVal = getLocalDirName() + File.separator + getLocalFileName();
							return;
						}
					}
				}


				// Reached only when no ignore-list entry matched.
				createContents(shell,display);

				Guilog.out_println("Entered RemoteMacrosDialog");
			}
		}

		OpenJob openJob = new OpenJob();
	    // Runs OpenJob through the base class; the result fields are read only after this call
	    // returns.
	    super.open(MainGui.display, openJob, null);
	    String rval = openJob.returnVal;

	    // When a dialog shell is still registered, the result is rebuilt from the local result
	    // fields. This gives the transferred file's directory and name after a transfer, or the
	    // null fields after Cancel or Ignore.
	    if (getDialogShell() != null) {
	    	rval = getLocalDirName() + File.separator + getLocalFileName();
	    }

	    Guilog.out_println("RemoteMacrosDialog::open:: EXIT");
		return rval;
	}

	/**
	 * Builds the widgets, lays them out with FormLayout, loads both library histories into the
	 * combos and attaches every listener; it must run on the display thread because it creates and
	 * configures widgets.
	 */
	private void createContents(final Shell shell, Display display) {

		// The GC is disposed as soon as the metrics are read; the width and height are only
		// logged.
		GC gc = new GC(shell);
		FontMetrics fm = gc.getFontMetrics();
		gc.dispose();
		int fontWidth = fm.getAverageCharWidth();
		Guilog.out_println("RemoteMacrosDialog: average font width: " + fontWidth);
		int fontHeight = fm.getHeight();
		Guilog.out_println("RemoteMacrosDialog: font height: " + fontHeight);

		// FillLayout makes the single DialogArea fill the whole shell; the DialogArea then
		// arranges the group and the bottom button row.
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing=10;
		container.setLayout(form);

		Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing=5;
		group.setLayout(groupFormLayout);

		Label remoteDirLabel = new Label(group, SWT.NONE);
		remoteDirLabel.setText("Remote Library:  ");
		remoteDirLabel.setVisible(true);
		remoteDirLabel.setEnabled(true);

		Combo remoteDirBox = new Combo(group, SWT.DROP_DOWN);
		remoteDirBox.setVisible(true);
		remoteDirBox.setEnabled(true);

		final Button remoteDirBrowseButton = new Button(group, SWT.PUSH);
		remoteDirBrowseButton.setText("  Browse...   ");
		remoteDirBrowseButton.setEnabled(true);
		remoteDirBrowseButton.setVisible(true);
		remoteDirBrowseButton.setToolTipText(
			"Lets you select a PDS from which the remote file will be retrieved");

		Label remoteFilenameLabel = new Label(group, SWT.NONE);
		remoteFilenameLabel.setText("Remote Member: ");
		remoteFilenameLabel.setVisible(true);
		remoteFilenameLabel.setEnabled(true);
		remoteFilenameLabel.setToolTipText(
			"Remote (z/OS) PDS member name to retrieve");

		remoteFilenameTxt = new StyledText(group,
			SWT.BORDER | SWT.SINGLE);
		remoteFilenameTxt.setVisible(true);
		remoteFilenameTxt.setEnabled(true);

		// Enabled and then disabled again; it stays enabled only when open() was called with
		// member browsing allowed.
		Button remoteFileBrowseButton = new Button(group, SWT.PUSH);
		remoteFileBrowseButton.setText("  Browse...   ");
		remoteFileBrowseButton.setEnabled(true);

		remoteFileBrowseButton.setEnabled(false);
		if (memberBrowseEnabled) remoteFileBrowseButton.setEnabled(true);
		
		Label localDirLabel = new Label(group, SWT.NONE);
		localDirLabel.setText("Local Directory:");
		localDirLabel.setVisible(true);
		localDirLabel.setEnabled(true);
		localDirLabel.setToolTipText("Local Directory where to save the retrieved file");

		Combo localDirBox = new Combo(group, SWT.DROP_DOWN);
		localDirBox.setVisible(true);
		localDirBox.setEnabled(true);

		Button localDirBrowseButton = new Button(group, SWT.PUSH);
		localDirBrowseButton.setText("  Browse...   ");
		localDirBrowseButton.setEnabled(true);
		localDirBrowseButton.setToolTipText(
				"Lets you choose a directory from local file system " +
				"into which the retrieved member will be saved. " +
				"Note: The selected directory will be added to the " +
				"MacroLibraries search.");

		Label localFilenameLabel = new Label(group, SWT.NONE);
		localFilenameLabel.setText("Local File: ");
		localFilenameLabel.setVisible(true);
		localFilenameLabel.setEnabled(true);
		localFilenameLabel.setToolTipText(
			"File name to be saved in the Local Directory");

		final Text localFilenameTxt = new Text(group,
			SWT.BORDER | SWT.SINGLE);
		localFilenameTxt.setVisible(true);
		// Starts disabled; the remote member key listener enables it once the member name contains
		// no '*'.
		localFilenameTxt.setEnabled(false);

		Button localFileBrowseButton = new Button(group, SWT.PUSH);
		localFileBrowseButton.setText("  Select File  ");
		localFileBrowseButton.setVisible(true);
		// Starts disabled and is enabled together with the local file field by the key listeners.
		localFileBrowseButton.setEnabled(false);

		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing=5;
		bottomComp.setLayout(bottomCompLayout);

		final Button questionButton = new Button(bottomComp,SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);

        Image qimage = new Image(display,
  	    		  Install.imagesDir.getPath() +
  	    		  File.separator +
  	    		  "HelpIcon.png");
        questionButton.setImage(qimage);
        // The help image is created with new Image, so this listener is what disposes it when the
        // shell closes.
        shell.addDisposeListener (
  				  new DisposeListener()
  				  {
  	      	    	public void widgetDisposed(DisposeEvent ev)
  	      	    	{
  	      	    		qimage.dispose();
  	      	    	}
  	      	  	});

		final Button actionButton = new Button(bottomComp,SWT.PUSH);
		actionButton.setText(action);
		actionButton.setVisible(true);
		actionButton.setEnabled(true);
		// As the default button, pressing Enter in the dialog triggers the action handler.
		shell.setDefaultButton(actionButton);

		Button cancelButton   = new Button(bottomComp,SWT.PUSH);
		cancelButton.setText(" &Cancel ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		cancelButton.setToolTipText("Exit this dialog without any action");

		Button ignoreButton = new Button(bottomComp,SWT.PUSH);
		ignoreButton.setText(" &Ignore ");
		ignoreButton.setEnabled(true);
		ignoreButton.setVisible(true);
		ignoreButton.setToolTipText("Exit this dialog without any action and disable subsequent requests");
////////////////////////////////////////////////////

		FormData groupData = new FormData();
		// The group spans the full width at the top; the bottom composite is attached below it and
		// takes the remaining height.
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);

		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0, 0);
		bottomCompData.top = new FormAttachment(group,0);
		bottomCompData.right = new FormAttachment(100, 0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData remoteDirLabelData = new FormData();
		// Each label is vertically centred on the Browse button of its row, and each input
		// stretches from its label to that button.
		remoteDirLabelData.left = new FormAttachment(0, 0);
		remoteDirLabelData.top = new FormAttachment(remoteDirBrowseButton,0,SWT.CENTER);
		remoteDirLabel.setLayoutData(remoteDirLabelData);
		remoteDirLabel.setToolTipText(
				"Remote (z/OS) PDS Library from which member will be retrieved");

		FormData remoteDirBoxData = new FormData();
		remoteDirBoxData.left = new FormAttachment(remoteDirLabel, 0);
		remoteDirBoxData.right = new FormAttachment(remoteDirBrowseButton,0);
		remoteDirBoxData.top = new FormAttachment(remoteDirBrowseButton,0,SWT.CENTER);
		remoteDirBox.setLayoutData(remoteDirBoxData);

		FormData remoteDirBrowseButtonData = new FormData();
		// The four right-hand buttons form a column: the first is pinned top-right, and each later
		// one sits below the previous one with the same left edge.
		remoteDirBrowseButtonData.right = new FormAttachment(100, 0);
		remoteDirBrowseButtonData.top = new FormAttachment(0, 0);
		remoteDirBrowseButton.setLayoutData(remoteDirBrowseButtonData);

		FormData remoteFilenameLabelData = new FormData();
		remoteFilenameLabelData.left = new FormAttachment(0, 0);
		remoteFilenameLabelData.top = new FormAttachment(remoteFilenameTxt,0,SWT.CENTER);
		remoteFilenameLabel.setLayoutData(remoteFilenameLabelData);

		FormData remoteFilenameTxtData = new FormData();
		// Aligning every input to the left edge of the remote library combo gives all four rows a
		// common input column.
		remoteFilenameTxtData.left = new FormAttachment(remoteDirBox,0,SWT.LEFT);
		remoteFilenameTxtData.right = new FormAttachment(remoteFileBrowseButton, 0);
		remoteFilenameTxtData.top = new FormAttachment(remoteFileBrowseButton,0,SWT.CENTER);
		remoteFilenameTxt.setLayoutData(remoteFilenameTxtData);

		FormData remoteFileBrowseButtonData = new FormData();
		remoteFileBrowseButtonData.right = new FormAttachment(100, 0);
		remoteFileBrowseButtonData.top = new FormAttachment(remoteDirBrowseButton, 0);
		remoteFileBrowseButtonData.left = new FormAttachment(remoteDirBrowseButton, 0, SWT.LEFT);
		remoteFileBrowseButton.setLayoutData(remoteFileBrowseButtonData);

		FormData localDirLabelData = new FormData();
		localDirLabelData.left = new FormAttachment(0, 0);
		localDirLabelData.top = new FormAttachment(localDirBrowseButton,0,SWT.CENTER);
		localDirLabel.setLayoutData(localDirLabelData);

		FormData localDirBoxData = new FormData();
		localDirBoxData.left = new FormAttachment(remoteFilenameTxt,0,SWT.LEFT);
		localDirBoxData.right = new FormAttachment(localDirBrowseButton,0);
		localDirBoxData.top = new FormAttachment(localDirBrowseButton,0,SWT.CENTER);
		localDirBox.setLayoutData(localDirBoxData);

		FormData localDirBrowseButtonData = new FormData();
		localDirBrowseButtonData.right = new FormAttachment(100, 0);
		// The offset of 15 leaves a wider gap between the remote rows and the local rows than the
		// layout spacing of 5.
		localDirBrowseButtonData.top = new FormAttachment(remoteFileBrowseButton, 15);
		localDirBrowseButtonData.left = new FormAttachment(remoteFileBrowseButton, 0, SWT.LEFT);
		localDirBrowseButton.setLayoutData(localDirBrowseButtonData);

		FormData localFilenameLabelData = new FormData();
		localFilenameLabelData.left = new FormAttachment(0, 0);
		localFilenameLabelData.top = new FormAttachment(localFilenameTxt,0,SWT.CENTER);
		localFilenameLabel.setLayoutData(localFilenameLabelData);

		FormData localFilenameTxtData = new FormData();
		localFilenameTxtData.left = new FormAttachment(localDirBox,0,SWT.LEFT);
		localFilenameTxtData.right = new FormAttachment(localFileBrowseButton, 0);
		localFilenameTxtData.top = new FormAttachment(localFileBrowseButton,0,SWT.CENTER);
		localFilenameTxt.setLayoutData(localFilenameTxtData);

		FormData localFileBrowseButtonData = new FormData();
		localFileBrowseButtonData.right = new FormAttachment(100, 0);
		localFileBrowseButtonData.top = new FormAttachment(localDirBrowseButton, 0);
		localFileBrowseButtonData.left = new FormAttachment(localDirBrowseButton, 0, SWT.LEFT);
		localFileBrowseButton.setLayoutData(localFileBrowseButtonData);

		FormData cancelButtonData = new FormData();
		// Bottom buttons are chained right to left: Cancel at the right edge, Ignore to its left,
		// and the action button to the left of Ignore.
		cancelButtonData.right = new FormAttachment(100, 0);
		cancelButtonData.top = new FormAttachment(0, 0);
		cancelButton.setLayoutData(cancelButtonData);

		FormData ignoreButtonData = new FormData();
		ignoreButtonData.right = new FormAttachment(cancelButton, 0);
		ignoreButtonData.top = new FormAttachment(0, 0);
		ignoreButton.setLayoutData(ignoreButtonData);

		FormData actionButtonData = new FormData();
		actionButtonData.right = new FormAttachment(ignoreButton, 0);
		actionButtonData.top = new FormAttachment(0, 0);
		actionButton.setLayoutData(actionButtonData);
		actionButton.setToolTipText("Select dialog input and exits");

		FormData questionButtonData = new FormData();
		// The help button is pinned to the bottom-left corner of the bottom composite.
		questionButtonData.left = new FormAttachment(0, 0);
		questionButtonData.bottom = new FormAttachment(100, 0);
		questionButton.setLayoutData(questionButtonData);
		questionButton.setToolTipText("Click on button for help.");
		
		// wide placeholder texts give the preferred size of the dialog
		remoteDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		remoteFilenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		localDirBox.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
		localFilenameTxt.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

		// Measured while all four fields hold the 30-character placeholder, and stored as the
		// preferred size, so shorter real values do not make the dialog narrower.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize (cSize);

		///////////////////////////////////////////////////////

		remoteDirBox.setText("");
		// Real values replace the placeholders only after the size has been captured.
		remoteFilenameTxt.setText(getRemoteFileName());
		localDirBox.setText("");
		localFilenameTxt.setText(getLocalFileName());

		historyManager = new HistoryFileManager();
		String remoteHistoryArray[];
		// When the remote history has entries, the first becomes both the combo text and
		// remoteReturnDirectory; when it is empty, remoteReturnDirectory keeps the input file's
		// directory.
		remoteHistoryArray = historyManager.loadFileStringArray(shell,remoteLibraryHistory,true,false);
		int size = remoteHistoryArray.length;
		if (remoteHistoryArray.length > 0) {
			remoteDirBox.setText(remoteHistoryArray[0]);
			remoteReturnDirectory = remoteHistoryArray[0];
		}
		remoteDirBox.setItems(remoteHistoryArray);
		// These originals are compared with the final choices in the action handler to decide
		// whether a history file is rewritten.
		original_remoteFileName = remoteFilenameTxt.getText();
		original_remoteReturnDirectory = remoteDirBox.getText();
		// Re-applies the chosen directory as the combo text after setItems, so the combo shows
		// either the history entry or the input directory.
		remoteDirBox.setText(remoteReturnDirectory);
		remoteDirBox.setToolTipText(remoteDirBox.getText());

		String localHistoryArray[];
		boolean fix_separator = true;
		// Passes true for separator fixing, unlike the remote history load; the first entry, if
		// any, becomes the local directory.
		localHistoryArray = historyManager.loadFileStringArray(shell,LocalLibraryHistory,true,fix_separator);
		size = localHistoryArray.length;
		localDirBox.setItems(localHistoryArray);
		if (localHistoryArray.length > 0) {
			localDirBox.setText(localHistoryArray[0]);
			localReturnDirectory = localHistoryArray[0];
		}

		localDirBox.setText(localReturnDirectory);
		localFilenameTxt.setText(localReturnFileName);
		original_localFileName = localFilenameTxt.getText();
		original_localReturnDirectory = localDirBox.getText();
		// The combo may hold a path in percent-home form; the tooltip shows it expanded through
		// removePercentHome.
		localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));

		///////////////////////////////////////////////////////
		remoteDirBox.addSelectionListener(new SelectionAdapter() {
			// Keeps the tooltip showing the full library name, which may be wider than the combo.
			@Override
			public void widgetSelected(SelectionEvent event) {
				remoteDirBox.setToolTipText(remoteDirBox.getText());
			}
		});

		// Replacing '*' with a space changes the text only if it contains '*'; for example "AB*"
		// becomes "AB " and differs. A wildcard member enables the local field, and when the local
		// name is also wildcarded it copies the remote name into it.
		remoteFilenameTxt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				String remote_file = remoteFilenameTxt.getText();

				// check for '*' wildCard
				String my_text1 = remote_file.replace('*', ' ');
				if (!my_text1.equals(remote_file)) {
					localFilenameTxt.setEnabled(true);
					String local_file = localFilenameTxt.getText();

					// check for '*' wildCard
					my_text1 = local_file.replace('*', ' ');
					if (!my_text1.equals(local_file)) {
						localFilenameTxt.setText(remote_file);
					}
				}
			}
		});

		///////////////////////////////////////////////////////
		remoteDirBrowseButton.addSelectionListener(new SelectionAdapter() {
			// Disables the dialog, then runs BrowseJob to pick a PDS from a remote list; the
			// finally block re-enables the dialog on the display thread even when the job returns
			// early or throws.
			@Override
			public void widgetSelected(SelectionEvent event) {
				getDisableJob().reset();
				getDisableJob().run();

				// Read here on the display thread, because BrowseJob may run off that thread.
				final String remoteDirStr = remoteDirBox.getText();

				class BrowseJob implements Runnable
				{
					@Override
					public void run() {

						try {
							doit();
						} finally {
							if (getDisableJob().getDisabled()) {
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}

					}

					public void doit() {

						// mkdir creates only the last directory level; the list file below is
						// written into this directory.
						final File wildTempPdsDir = Install.tempDir;
						boolean refresh_PDSList = true;
						if (!wildTempPdsDir.exists()) {
							wildTempPdsDir.mkdir();
						}

						final String wildPdsListDir = Install.tempDir.toString() +
								 File.separator + "temp.zos.pdslist.txt";
						final File wildPdsListFile = new File(wildPdsListDir);
						// A PDS list left by an earlier browse can be reused: answering No skips
						// the FTP request and goes straight to the selection dialog.
						if (wildPdsListFile.exists()) {
							AcceptDialog acceptDialog = new AcceptDialog(shell,
									SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
									"Confirm refresh",
									"List of PDS names exists, would you like to refresh it?");
							acceptDialog.open();
							refresh_PDSList = acceptDialog.hitYes();
						}

						if (refresh_PDSList) {

							// Use the RemoteWildCardDialog to enter a wildcard string
							RemoteWildCardDialog wildDialog = new RemoteWildCardDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,
								"Remote PDS Wild Card dialog");
							// The wildcard dialog is seeded with the current combo text; a null
							// result means it was dismissed, and the job returns without changes.
							wildDialog.open("Search",remoteDirStr);
							final String wildPdsLibrary = wildDialog.getpdsName();
							if (wildPdsLibrary == null) {
								return;
							}
							// The same wildcard string serves as both library and filter arguments
							// of the list request.
							final String pdsListFilter = wildPdsLibrary;
							Guilog.err_println("RemotePdsBrowse: wildPDSLibrary="+wildPdsLibrary);
							FtpRunnable ftpCommJob = new FtpRunnable() {
								@Override
								public void run(TransferDialog trDialog) throws FtpException, IOException {
									ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
									clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
									// A false result marks the transfer as failed, so
									// FtpTransferSimple shows the "No PDS libraries exist."
									// message.
									boolean successFlag = clientFTP.ftp_zos_getPDScreateList(
										wildPdsLibrary,pdsListFilter,wildPdsListDir,trDialog);
									setFailed(!successFlag);
								}
							};

							String title = Install.getDlgTitle("Receive PDS List from z/OS");
							boolean enableStop = false;
							Guilog.out_println("OpenDialog:: instantiate FtpTransferSimple");
							// The false argument leaves stopping disabled for this list request,
							// unlike the member transfer in the action handler.
							FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, SWT.DIALOG_TRIM, title, false, ftpCommJob);
							ftpSimple.setAutoClose(true);
							ftpSimple.setUseBeep(false);
							ftpSimple.setUpdateInterval(1024);
							ftpSimple.setInitStatusMsg("Retrieving PDS List");
							ftpSimple.setInitProgress("");
							ftpSimple.setFinishedMsg("List retrieved.");
							ftpSimple.setFailedMsg("No PDS libraries exist.");
							// Cancelling or an FTP error ends the browse silently, with no
							// selection dialog and no change to the combo.
							try {
								ftpSimple.run();
							} catch(CancelException | FtpException ex) {
								//never show exception dialog if aborting
								return;
							}
						}	// end if (refresh_PDSList)

						boolean verify = false;
						String title = "PDS Library member selection dialog";
						ButtonSelectionSingleDlg selectionDlg =
							new ButtonSelectionSingleDlg(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,verify,title);
						// Shows the list file as single-choice buttons; null means nothing was
						// chosen.
						final String my_selection = selectionDlg.open(wildPdsListDir);
						Guilog.out_println(" ");
						Guilog.out_println("RemoteMacrosDialog: returned from ButtonSelectionSingleDlg: "+my_selection);
						if (my_selection == null) return;

						// The combo is updated through syncExec on the display thread, and only if
						// it still exists, because the dialog may have closed while the lists were
						// being fetched.
						MainGui.display.syncExec(new Runnable() {
							@Override
							public void run() {
								if (!remoteDirBox.isDisposed()){        // Check if widget is disposed, otherwise crash
									remoteDirBox.setText(my_selection);
								}
							}
						});

						Guilog.out_println(" ");
						Guilog.out_println("RemoteMacrosDialog: returned from ButtonSelectionSingleDlg: "+my_selection);

					}
				}
				// When getCurrentDisplay() returns null, the job is queued on the base class job
				// loop; otherwise it runs at once inside this listener.
				BrowseJob theJob = new BrowseJob();
				if ( getCurrentDisplay() == null ) {
					getJobLoop().addJob(theJob);

		    	} else {
		    		theJob.run();
		    	}
			}

		});

		///////////////////////////////////////////////////////
		remoteFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// retrieves the member list of the remote library and
				// sets remote file name to the selected one
				/////////////////////////////////////////////////////////////////////////
				final String pdsComboStr = remoteDirBox.getText();
				getDisableJob().reset();
				getDisableJob().run();

				class RemoteFileBrowseJob implements Runnable
				{
					@Override
					public void run() {

						try {
							doit();
						} finally {
							if (getDisableJob().getDisabled()) {
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}
					}

					public void doit() {
						Guilog.out_println("RemoteMacrosDialog::RemoteFileBrowseJob:: ENTER");

						final File wildTempPdsFile = Install.tempDir;
						boolean refresh_FileList = true;
						if (!wildTempPdsFile.exists()) {
							wildTempPdsFile.mkdir();
						}

						final String wildPDSListFile = Install.tempDir.toString() +
								File.separator + "temp.zos.filelist.txt";
						final File wildPdsListFile = new File(wildPDSListFile);
						// The member list is deleted before every request, so unlike the PDS list
						// it is never reused.
						wildPdsListFile.delete();
						////////////////////////////////////////////////////////////////

						refresh_FileList = true;

						if (refresh_FileList) {

							final String wildPdsLibrary = pdsComboStr;
							boolean success_flag = true;
							final String pdsListFilter = wildPdsLibrary;
							FtpRunnable ftpCommJob = new FtpRunnable() {
								@Override
								public void run(TransferDialog trDialog) throws FtpException, IOException {
									ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
									clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
									boolean successFlag = clientFTP.ftp_zos_getPDSmebersList(
										"'"+wildPdsLibrary+"'",wildPDSListFile,trDialog);
									setFailed(!successFlag);

									// Copied after the list request so the selection step can
									// refuse a data set that is not a partitioned library.
									PDS_type = clientFTP.PDS_type;
								}
							};

							String title = Install.getDlgTitle("Receive File List from z/OS");
							boolean enableStop = false;
							Guilog.out_println("RemoteMacrosDialog:: (2) instantiate FtpTransferSimple");
							FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, SWT.DIALOG_TRIM, title, false, ftpCommJob);
							ftpSimple.setAutoClose(true);
							ftpSimple.setUseBeep(false);
							ftpSimple.setUpdateInterval(1024);
							ftpSimple.setInitStatusMsg("Retrieving File List");
							ftpSimple.setInitProgress("");
							ftpSimple.setFinishedMsg("List retrieved.");
							ftpSimple.setFailedMsg("No PDS libraries exist.");
							// Cancelling and FTP errors both end the job without showing the
							// member selection.
							try {
								success_flag = ftpSimple.run();
							} catch(CancelException ex) {
								//never show exception dialog if aborting
								return;
							} catch (FtpException ex) {
								return;
							}
						}

						class LastJob extends Object implements Runnable {
							@Override
							public void run() {
								// Runs on the display thread; if the dialog closed during the
								// transfer, no selection dialog is shown.
								if (shell.isDisposed()) return;
								getSingleSelection(shell,PDS_type,wildPdsListFile);
								remoteFilenameTxt.setToolTipText("");
							}
						}

						LastJob lastJob = new LastJob();
						// Runs the selection step on the display thread. getSingleSelection's own
						// syncExec then runs immediately, because it is already on that thread.
						MainGui.display.syncExec(lastJob);
						Guilog.out_println("RemoteMacrosDialog::RemoteFileBrowseJob:: EXIT");
					}
				}

				RemoteFileBrowseJob theJob = new RemoteFileBrowseJob();
				if ( getCurrentDisplay() == null ) {
					getJobLoop().addJob(theJob);

		    	} else {
		    		theJob.run();
		    	}
			}
		});

		///////////////////////////////////////////////////////

		localDirBox.addSelectionListener(new SelectionAdapter() {
			// Shows the expanded form of a percent-home path as the tooltip.
			@Override
			public void widgetSelected(SelectionEvent event) {
				localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));
			}
		});

		localFilenameTxt.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
			}
		});

		localDirBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// Starts browsing at the project folder; a null result means the dialog was
				// cancelled and nothing changes.
				DirectoryDialog dirdlg = new DirectoryDialog(shell,SWT.OPEN);
				dirdlg.setFilterPath(Install.projectFolder);
				String directory = dirdlg.open();
				if (directory != null) {

					// The chosen directory goes to the top of the drop-down items. The combo text
					// shows its percent-home form, and the tooltip shows the expanded path.
					localDirBox.add(directory,0);
					localDirBox.setText(Install.setToPercentHome(directory));
					localDirBox.setToolTipText(Install.removePercentHome(localDirBox.getText()));
				}
			}
		});

		localFileBrowseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				final String prefixStr = "RemoteMacrosDialog::localFileBrowseButton::widgetSelected:: ";
				// Captured on the display thread; Job1 expands it with removePercentHome before
				// opening the file selector.
				final String directory0 = localDirBox.getText();

				class Job1 implements Runnable {
					@Override
					public void run() {

						String directory = Install.removePercentHome(directory0);

						SelectInterface selectInterface = new SelectInterface(getDialogShell(),ftpDialog);

						// A null path means no file was chosen; the dialog is left as it was.
						final String file_path = selectInterface.open(directory);
						if (file_path == null) {
							return;
						}

						MainGui.display.syncExec(new Runnable() {
							@Override
							public void run() {
								// The widget updates run on the display thread and are skipped
								// when the dialog has already closed.
								if (getDialogShell().isDisposed()) {
									Guilog.out_println("RemoteMacrosDialog::localFileBrowseButton::widgetSelected:: getDialogShell.isDisposed()==true; EXIT");
									return;
								}

								actionButton.setEnabled(true);
							  	localFileBrowseButton.setEnabled(true);
							  	// Only the file name part of the chosen path goes into the local
							  	// file field; the directory combo is not changed.
							  	localFilenameTxt.setText(Install.inputfileName(file_path));
							}
						});
					}
				}

				Job1 job1 = new Job1();

				// Without a current display the job is queued on the job loop; otherwise a
				// separate Job1 instance runs on a thread from Install.threadManager, so this
				// listener does not wait for the file selector.
				if ( getCurrentDisplay() == null ) {
					getJobLoop().addJob(job1);

		    	} else {
					Thread launcher = Install.threadManager.createThread(new Job1());
					launcher.start();
		    	}
			}
		});

		///////////////////////////////////////////////////////


		actionButton.addSelectionListener(new SelectionAdapter() {

			// Validates the member and library on the display thread, then runs ActionJob, which
			// performs the transfer, updates both histories, sets the result fields and closes the
			// dialog.
			@Override
			public void widgetSelected(SelectionEvent event) {

				/////////////////////////////////////////////////////
				String remoteProgName = remoteFilenameTxt.getText();

				ValFileName valFile = new ValFileName();
				// ValFileName is called with 8 as its third argument; if validation fails, the
				// handler returns with the dialog still open and not disabled.
				boolean valid_member = valFile.validateName(shell,remoteProgName,8);
				if (!valid_member) return;

				final String remotePDS   = remoteDirBox.getText();
				// Quotes are dropped before validation and then added back, so both
				// "'USER.MACLIB'" and "USER.MACLIB" become "'USER.MACLIB'" for the transfer.
				String t_remotePDS = dropQuotes(remotePDS);
				ValDSName valDSName = new ValDSName();
				boolean valid_pds = valDSName.validateName(shell,t_remotePDS,0);
				if (!valid_pds) return;
				final String z_remotePDS = "'" + t_remotePDS + "'";

				/////////////////////////////////////////////////////

				final String localDirBoxStr = localDirBox.getText();
				// The saved file name is the local field text plus the input file's extension,
				// while the wildcard and overwrite checks look at the field text.
				final String localProgName = localFilenameTxt.getText()+localExt;

				// All widget texts are read here, because ActionJob may run off the display thread
				// where widgets cannot be read.
				final String remoteDirBoxStr = remoteDirBox.getText();
				final String remoteFilenameTxtStr = remoteFilenameTxt.getText();
				final String localFilenameTxtStr = localFilenameTxt.getText();

				getDisableJob().reset();
				// Disables the dialog for the duration of ActionJob; ActionJob's finally block
				// re-enables it.
				getDisableJob().run();

				class ActionJob implements Runnable
				{
					@Override
					public void run() {

						try {
							doit();
						} finally {
							if (getDisableJob().getDisabled()) {
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}
					}

					public void doit() {


						File remoteLibraryHistoryFile;
						remoteLibraryHistoryFile = new File(remoteLibraryHistory);

						/////////////////////////////////////////////////

						String remoteLibrary = null;
						String remote_file   = null;
						// Starts as the validated, quoted combo name and is replaced only when a
						// wildcard library is resolved through the browse dialog.
						String transferPDS   = z_remotePDS;

						remoteLibrary = remoteDirBoxStr;
						if (remoteLibrary.length() == 0) {
							TroubleWidget.open(new String("Remote Directory must be entered"));
							return;
						}
						remoteLibrary = Install.removePercentHome(remoteLibrary);

						// check for wildcards in PDS library
						String temp_file = remoteLibrary.replace("*", "");
						// The wildcard rule allows exactly one '*' and only as the last character.
						// For example "USER.TEMP.*" loses one character and ends with '*', so it
						// is accepted. "USER.*.X" and "USER**" fail the length or ending test and
						// are rejected.
						if (temp_file.length() != remoteLibrary.length()) {
							if (temp_file.length()+1 != remoteLibrary.length() || !remoteLibrary.endsWith("*")) {
								TroubleWidget.open(shell,"RemoteMacrosDialog: invalid wild card in PDS name."+
										"\n\n" +
										"PDS name with wild card may end with '*' or '.*' only."+
										"\n\n" +
										"For example: TSOUSER1.TEMP.*");
								return;
							}

							// open the RemotePdsBrowseDialog with the applicable wildcard
							RemotePdsBrowseDialog pdsBrowse = new RemotePdsBrowseDialog();
							// The browse dialog resolves the wildcard to one concrete library;
							// null cancels the action, and a chosen name is re-quoted for the
							// transfer.
							String selectedPDS = pdsBrowse.browse(shell,remoteDirBox,event,ftpDialog);
							if (selectedPDS == null) return;
							remoteLibrary = selectedPDS;
							transferPDS = "'" + dropQuotes(selectedPDS) + "'";
						}

						//////////////////////////////////////////////////

						remote_file = remoteFilenameTxtStr;
						// A '*' anywhere in the member name stops the action with a message; only
						// single members are received.
						String my_text1 = remote_file.replace('*', ' ');

						// from this point forward remote_file is NOT wildcarded
						if (!my_text1.equals(remote_file)) {
							TroubleWidget.open("Remote File Wildcard is illegal. Valid combinations are: '*.*', '*.' and '*.' ");
							return;
						}
						/////////////////////////////////////////////////////

						File LocalLibraryHistoryFile;
						LocalLibraryHistoryFile = new File(LocalLibraryHistory);

						String localLibrary = null;

						localLibrary = localDirBoxStr;
						if (localLibrary.length() == 0) {
							TroubleWidget.open(new String("Local Directory must be entered"));
							return;
						}
						// The directory is expanded from percent-home form before it is used in
						// file paths.
						localLibrary = Install.removePercentHome(localLibrary);

						///////////////////////////////////////////////////
						// refuse to overwrite an existing local file
						String local_file = localFilenameTxtStr;
						// The existence check runs only when the local name has no '*'. It tests
						// the name with the extension appended, because that is the file the
						// transfer will write.
						String my_text2 = local_file.replace('*', ' ');

						if (my_text2.equals(local_file)) {		// NO wildcards in local_file
							File verify2 = new File(localLibrary+File.separator+localProgName);
							if (verify2.exists()) {
								TroubleWidget.open(new String("Local File exist: " + verify2.toString()));
								return;
							}
						}

						/////////////////////////////////////////////////////

						final String outPath = Install.removePercentHome(localDirBoxStr);
						final String z_transferPDS = transferPDS;
						FtpRunnable ftpCommJob = new FtpRunnable() {
							@Override
							public void run(TransferDialog trDialog) throws FtpException, IOException {
								ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
								clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
								// The member sent is the text read on the display thread, and the
								// local file gets the name with the extension appended.
								boolean successFlag = clientFTP.ftp_zos_receivePDSfile(z_transferPDS,remoteProgName,outPath,localProgName,trDialog);
								setFailed(!successFlag);
							}
						};

						// Strips the surrounding quotes for the status message, so "'USER.MACLIB'"
						// shows as USER.MACLIB.
						String workPds = z_transferPDS.substring(1, (z_transferPDS.length()-1));
						String title = Install.getDlgTitle("Receive File from z/OS");
						boolean enableStop = true;
						// True enables the stop control for this transfer, unlike the two list
						// requests.
						FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, SWT.DIALOG_TRIM, title, true, ftpCommJob);
						ftpSimple.setAutoClose(true);
						ftpSimple.setUpdateInterval(1024);
						ftpSimple.setInitStatusMsg("Retrieving " +workPds+ "(" + Install.inputfileDropExt(remoteProgName) + ")" );
						ftpSimple.setInitProgress("");
						ftpSimple.setFinishedMsg("Transfer completed.  Transmitted bytes:");
						try {
							ftpSimple.run();
						} catch(CancelException | FtpException ex) {

							// delete the partially received file
							File tempPath = new File(outPath+File.separator+localProgName);
							// On cancel or an FTP error, the possibly partial local file is
							// removed and the dialog stays open with no result set.
							tempPath.delete();
							return;
						}

						// an empty received file is discarded
						File tempPath = new File(outPath+File.separator+localProgName);
						// File.length() also returns 0 for a file that does not exist, so a
						// transfer that wrote nothing is reported the same way; the dialog stays
						// open for a retry.
						if (tempPath.length() == 0) {
							TroubleWidget.open(new String("Received file is empty. Try again or Cancel"));
							tempPath.delete();
							return;
						}

						// return values
						remoteReturnDirectory = remoteLibrary;
						remoteReturnFileName  = remote_file;

						String remoteLibrary2 = remoteLibrary;
						// History stores the percent-home form. If it differs case-insensitively
						// from the original combo text, the original entry is removed and the new
						// one is inserted at index 0.
						remoteLibrary2 = Install.setToPercentHome(remoteLibrary2);

						String remoteLibrary0 = original_remoteReturnDirectory;
						if (!remoteLibrary0.equalsIgnoreCase(remoteLibrary2)) {
							historyManager.removeHistory(shell,remoteLibraryHistoryFile, remoteLibrary0);
						    historyManager.updateHistory(shell,remoteLibraryHistoryFile, remoteLibrary2,0,false);
						}

						localReturnDirectory   = localLibrary;
						localReturnFileName    = local_file;

						String localLibrary2 = localLibrary;
						localLibrary2 = Install.setToPercentHome(localLibrary2);

						String localLibrary0 = original_localReturnDirectory;
						if (!localLibrary0.equalsIgnoreCase(localLibrary2)) {
							historyManager.removeHistory(shell,LocalLibraryHistoryFile, localLibrary0);
						    // The local history update passes true as the last argument where the
						    // remote update passes false.
						    historyManager.updateHistory(shell,LocalLibraryHistoryFile, localLibrary2,0,true);
						}

						// Done after the history update so that getLocalDirName() returns the
						// expanded path rather than the percent-home form.
						localReturnDirectory = Install.removePercentHome(localReturnDirectory);

						//////////////////////////////////////////////////////////////////

						MainGui.display.syncExec(new Runnable() {
							// Disposing the shell on the display thread ends the dialog; open()
							// then builds its return string from the fields set above.
							@Override
							public void run() {
								shell.dispose();
							}
						});

						return;
					}
				}

				ActionJob theJob = new ActionJob();
				if ( getCurrentDisplay() == null ) {
					getJobLoop().addJob(theJob);

		    	} else {
		    		theJob.run();
		    	}
			}
		});

		///////////////////////////////////////////////////////
		questionButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The help page is an HTML file in the tooltip document folder, opened with the
				// program associated with it by the platform.
				String helpFile = Install.toolTipDocument+File.separator+"RemoteMacrosDialog.html";
				Program.launch(helpFile);
			}
		});

		///////////////////////////////////////////////////////
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clears all result fields before closing, so open() and the getters see nulls.
				cancelSelected();
				shell.dispose();
			}
		});
		/////////////////////////////////

		ignoreButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Adds the current program name to the top of the ignore list, so later opens for
				// that name, in any letter case, skip the dialog. The dialog then closes like
				// Cancel.
				historyManager.updateHistory(shell,new File(remoteIgnoreFileList), remoteProgramName,0,false);
				cancelSelected();
				shell.dispose();
			}
		});
		///////////////////////////////////////////////////////

		remoteFilenameTxt.addKeyListener(new KeyAdapter() {
			// On each key release: a '*' in the member name disables the local file field and its
			// select button. Otherwise it enables both and, if the local name is exactly "*.*",
			// replaces it with the member name.
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				String my_text = remoteFilenameTxt.getText();
				my_text = my_text.replace('*', ' ');
				if (!remoteFilenameTxt.getText().equals(my_text)) {
					localFilenameTxt.setEnabled(false);
					localFileBrowseButton.setEnabled(false);
				} else {
					localFilenameTxt.setEnabled(true);
					localFileBrowseButton.setEnabled(true);
					if (localFilenameTxt.getText().equals("*.*")) {
						localFilenameTxt.setText(remoteFilenameTxt.getText());
					}
				}
				remoteDirBox.setToolTipText(remoteDirBox.getText());
				localDirBox.setToolTipText(localDirBox.getText());
			}
		});

		// A '*' in the local file name disables the action button until it is removed; the select
		// button is enabled in both branches.
		localFilenameTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				String my_text = localFilenameTxt.getText();
				/////////////////////////////////////////////////////////

				my_text = my_text.replace('*', ' ');
				if (!localFilenameTxt.getText().equals(my_text)) {
					actionButton.setEnabled(false);
					localFileBrowseButton.setEnabled(true);
				} else {
					actionButton.setEnabled(true);
					localFileBrowseButton.setEnabled(true);
				}
				remoteDirBox.setToolTipText(remoteDirBox.getText());
				localDirBox.setToolTipText(localDirBox.getText());
			}
		});

		/////////////////////////////////////////////////////

		shell.pack();


	}

	/////////////////////////////////////////////////////

	private void getSingleSelection(Shell shell,boolean PDS_type, File wildPdsListFile) {

		// Called on the display thread after the member list is fetched; a data set that is not
		// partitioned gets a message instead of a selection dialog.
		if (!PDS_type) {
			TroubleWidget.open(getDialogShell(),"Remote data set is not a PDS/PDSE library");
			return;
		}

		boolean verify = false;
		String title = "PDS Library member selection dialog";
		ButtonSelectionSingleDlg selectionDlg =
			new ButtonSelectionSingleDlg(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM,verify,title);
		// The selection dialog reads the member list file written by the FTP request; null means
		// nothing was chosen.
		String my_selection = selectionDlg.open(wildPdsListFile.toString());
		if (my_selection == null) return;

		// Only the first space-separated word of the chosen line is used, so "ABC  rest" yields
		// "ABC"; an empty word list shows a message instead.
		ArrayList<String> arraym = ParseEztString.parseWords(my_selection, ' ');
		if (arraym.size() < 1) {
			TroubleWidget.open(getDialogShell(),"Remote library is not a PDS or no PDS members exist");
			return;
		}

		my_selection = arraym.get(0);

		Guilog.out_println(" ");
		Guilog.out_println("RemoteFileDialog:getSingleSelection: returned from ButtonSelectionSingleDlg: "+my_selection);
		if (my_selection == null) {
			TroubleWidget.open(getDialogShell(),"Remote library is not a PDS or no PDS members exist");
			return;
		}

		final String sync_my_selection = my_selection;
		// The chosen member goes into the remote member field; when called from LastJob this
		// already runs on the display thread.
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				remoteFilenameTxt.setText(sync_my_selection);
			}
		});

		Guilog.out_println(" ");
		Guilog.out_println("RemoteFileDialog:getSingleSelection: returned from ButtonSelectionSingleDlg: "+my_selection);
	}


	/**
	 * Nulls all four result fields; Cancel and Ignore call it before disposing the shell.
	 */
	@Override
	public void cancelSelected() {
		remoteReturnDirectory=null;
		remoteReturnFileName=null;
		localReturnDirectory=null;
		localReturnFileName=null;
	}

	/**
	 * Drops the enclosing quotes.
	 * @param i_string String to process
	 * @return String
	 */
	private String dropQuotes(String i_string) {
		// Null returns an empty string; other input loses one pair of quotes only when both ends
		// are quote characters. For example "'A.B'" becomes "A.B", while "'A.B" and a lone "'" are
		// returned unchanged, and "''" becomes an empty string.
		if (i_string == null) return "";

		if (i_string.length() >= 2) {
			if (i_string.charAt(0) == quote
				&& i_string.charAt(i_string.length()-1) == quote) {
			    i_string = i_string.substring(1,i_string.length()-1);
			}
		}
		return i_string;
	}



}
