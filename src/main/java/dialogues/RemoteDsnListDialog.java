/*
 * Collects a z/OS data set name pattern and a local file name, then runs an FTP request that
 * writes the matching data set names into that local file. open wraps shell construction in a
 * Runnable handed to the parent class, and createContents lays out the widgets and fills both
 * combos from history files. The action button validates the input, records it in history,
 * disables the dialog and runs a job that drives the transfer through a progress dialog,
 * re-enables the dialog and closes the shell only on success. The DSN Properties checkbox state is
 * mirrored by a token file so it persists between runs, and it chooses between a "list" and an
 * "nlst" request. Cancel clears the result fields so open returns null.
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import miraTro.CancelException;
import miraTro.Guilog;

import run.Install;
import run.ParseEztString;
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

/**
 * This class is used to get options to receive a List of MF Data Sets
 * from zOS.
 */


public class RemoteDsnListDialog extends DialogForThread  {

	private static final String _classStr = "RemoteDsnListDialog";
	/**
	 * Quoted form of the DSN pattern, set by the action handler and cleared by createContents and
	 * cancelSelected.
	 */
	private String DSNName;
	/**
	 * Local file name: first the value passed to open, then the file combo text once the action
	 * button is clicked, and null after Cancel.
	 */
	private String o_file;
	/**
	 * Local directory prefix, joined with o_file by File.separator to form the list file path.
	 */
	private String o_DSN;	
	private String message;
	/**
	 * Sole DSN combo item when the search history is empty.
	 */
	private String wild_card;
	/**
	 * Action button label built in OpenJob, e.g. "Receive" becomes " &Receive ", where the
	 * ampersand marks the mnemonic character.
	 */
	private String action;
	/**
	 * Full local path of the list file, returned by open; stays null until an action click passes
	 * validation.
	 */
	private String dsn_nameList = null;
	private HistoryFileManager historyManager;
	/**
	 * Checkbox state copied at click time and read by the FTP job; true selects the "list"
	 * request, false "nlst".
	 */
	private boolean dcbOptionFlag=false;
	private Button dcbOptionButton;
			

	/**
	 * Both history paths are fixed at class load from Install.historyDir.
	 */
	private static final String mfDSNsearchHistory = Install.historyDir.toString()  + File.separator + Install.mfDSNsearchHistory;
	private static final String localNewFileNamesHistory = Install.historyDir.toString() + File.separator +
			Install.localNewFileNamesHistory;

	/**
	 * Only stores style and title; no widgets exist until open runs OpenJob.
	 */
	public RemoteDsnListDialog(Shell parent, int style, String  title) {
		// Pass the style to the parent
		super(parent, style);
		setText(title);
	}

	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}

	/**
	 * Despite the name, returns the local list file path, not a data set name.
	 */
	public String getdsnName() {
		return dsn_nameList;
	}
	public String getFileName() {
		return o_file;
	}
	
	public void setFileName(String file){
		o_file = file;
	}
	
	/**
	 * Opens the Dialog.
	 * Returns the path of the local file that receives the DSN list,
	 * or null if the dialog shell was not created.
	 */

	public String open(String i_action, String p_oDSN, String p_ofile) {

		final String prefixStr = "RemoteDsnListDialog::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// Stored before OpenJob runs, because createContents uses o_file as the fallback file
		// combo item and the action handler joins o_DSN with the chosen file name.
		o_file = p_ofile;
		o_DSN = p_oDSN;

		// Builds the shell and its contents; it is given to the parent class's open rather than
		// run here.
		class OpenJob implements Runnable {
			@Override
			public void run() {
				if (getParent().isDisposed()) {
					Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
					return;
				}
				Display display = getParent().getDisplay();
				final Shell shell = new Shell (getParent(),getStyle());
				// Recorded so open can later tell, through getDialogShell, whether a shell was
				// built at all.
				setDialogShell(shell);
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() +
						File.separator + "logo_mini_icon_64.bmp");
				shell.setImage(image.getResource());
				// Releases the icon image when the shell is disposed.
				shell.addDisposeListener(new ImageDisposeListener(image));
				shell.setText(getText());
				// Must exist before createContents, which loads both combos from history files
				// through it.
				historyManager = new HistoryFileManager();

				wild_card = "*.*";
				action = i_action;
				action = " &"+action.trim()+" ";
				createContents(shell, display);
			}	
		}
		
		OpenJob openJob = new OpenJob();
		
		super.open(openJob);
	
		String rval = null;
		// Null only when OpenJob returned early because the parent was disposed. Otherwise it is
		// the path last accepted by the action button, or null if none was or Cancel was chosen.
		if (getDialogShell() != null) {
			rval = getdsnName();
		}
		Guilog.out_println(prefixStr + "EXIT");
		return rval;
	}


	private void createContents(final Shell shell, Display display) {

		FillLayout shellLayout = new FillLayout();
		shell.setLayout (shellLayout);
		
		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form  = new FormLayout();
		form.marginWidth = 10;
		form.marginHeight = 10;
		form.spacing=10;
		container.setLayout(form);
		
		Group group = new Group (container, SWT.NONE);
		group.setEnabled(true);
		group.setVisible(true);
		FormLayout groupFormLayout = new FormLayout();
        groupFormLayout.marginHeight = 30;
        groupFormLayout.marginWidth = 10;
        groupFormLayout.spacing=5;
        group.setLayout(groupFormLayout);


		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.spacing = 5;
		bottomComp.setLayout (bottomCompLayout);

		Label dsnLabel = new Label (group, SWT.NONE);
		dsnLabel.setText ("DSN Name:");
		dsnLabel.setVisible(true);
		dsnLabel.setEnabled(true);
		
		Combo dsnCombo = new Combo (group, SWT.DROP_DOWN);
		dsnCombo.setVisible(true);
		dsnCombo.setEnabled(true);


		Label filenameLabel = new Label (group, SWT.NONE);
		filenameLabel.setText ("&File Name: ");
		filenameLabel.setVisible(true);
		filenameLabel.setEnabled(true);

		Combo filenameCombo = new Combo (group, SWT.DROP_DOWN | SWT.BORDER);
		// Matches the 32 character limit the action handler passes to validateName for the file
		// name.
		filenameCombo.setTextLimit(32);
		filenameCombo.setVisible(true);
		filenameCombo.setEnabled(true);

		String [] selectItems = {o_file};
		String[] tempItems = historyManager.loadFileStringArray(shell,
				localNewFileNamesHistory, false, false);
		int size = tempItems.length;

		// With a non-empty history the most recent entries are offered and item 0 is shown;
		// otherwise the single name passed to open is the only choice.
		if (size>0) {
			filenameCombo.setItems(tempItems);
			filenameCombo.setText(tempItems[0]);
		} else {
			tempItems = selectItems;
			filenameCombo.setItems(tempItems);
			filenameCombo.setText(tempItems[0]);
		}

		filenameCombo.setToolTipText( "Local file name for the retrieved Data Set Names List." );


		//help button
		Button questionButton = new Button(bottomComp, SWT.FLAT);
		questionButton.setText("");
		questionButton.setVisible(true);
		questionButton.setEnabled(true);
		// Created directly rather than through ImageResource, so it is disposed by the shell
		// dispose listener added below.
		final Image qimage = new Image(display,Install.imagesDir.getPath() +  File.separator + "HelpIcon.png");
		questionButton.setImage(qimage);

 		//DSN properties checkbox
		dcbOptionButton = new Button(bottomComp, SWT.CHECK);
		dcbOptionButton.setText("DSN Properties");
		dcbOptionButton.setToolTipText("Check to include DSN Properties (DCB Information)");
		// The checkbox state persists as the presence of a token file, which the checkbox listener
		// creates or deletes.
		dcbOptionButton.setSelection(Install.getDSNListDCBFlag().exists()); //get initial value from dsnListDCBFlag token file
		
		
		
		shell.addDisposeListener(new DisposeListener() {
			@Override
		    public void widgetDisposed(DisposeEvent ev) {
				qimage.dispose();
		    }
		});	
 		
		Button actionButton = new Button (bottomComp, SWT.PUSH );
		actionButton.setText(action);
		actionButton.setEnabled(true);
		actionButton.setVisible(true);
		actionButton.setToolTipText("Click to receive the DSN List.");
		// Pressing Enter triggers the action handler.
		shell.setDefaultButton( actionButton);

		Button cancelButton = new Button (bottomComp, SWT.PUSH );
		cancelButton.setText("   &Cancel   ");
		cancelButton.setVisible(true);
		cancelButton.setEnabled(true);
		cancelButton.setToolTipText("Exit this dialog without any action.");

		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0,0);
		groupData.right = new FormAttachment(100,0);
		groupData.top = new FormAttachment(0,0);
		// The group's bottom is tied to the top of the button row, so the group takes the space
		// above it.
		groupData.bottom = new FormAttachment(bottomComp, 0);
		group.setLayoutData(groupData);

		//let bottomComp fill bottom of window 
		FormData bottomCompData = new FormData();
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomCompData.bottom = new FormAttachment(100, 0);
		bottomComp.setLayoutData(bottomCompData);

		FormData dsnLabelData = new FormData();
		dsnLabelData.left = new FormAttachment(0,0);
		// Centres the label vertically on the DSN combo.
		dsnLabelData.top = new FormAttachment(dsnCombo, 0, SWT.CENTER);
		dsnLabel.setLayoutData(dsnLabelData);

		FormData dsnComboData = new FormData();
		dsnComboData.left = new FormAttachment(dsnLabel,0);
		dsnComboData.right = new FormAttachment(100,0);
		dsnComboData.top = new FormAttachment(0, 0);
		dsnCombo.setLayoutData(dsnComboData);


		FormData fileLabelData = new FormData();
		fileLabelData.left = new FormAttachment(0,0);
		fileLabelData.top = new FormAttachment(dsnCombo, 5);
		filenameLabel.setLayoutData(fileLabelData);


		FormData fileComboData = new FormData();
		// Both combos start after the DSN label, so their left edges line up.
		fileComboData.left = new FormAttachment(dsnLabel,0);
		fileComboData.right = new FormAttachment(100,0);
		fileComboData.top = new FormAttachment(dsnCombo, 5);
		filenameCombo.setLayoutData(fileComboData);


		FormData cancelButtonData = new FormData();
     	cancelButtonData.bottom = new FormAttachment(100, 0);
 		cancelButtonData.right = new FormAttachment(100, 0);
     	cancelButton.setLayoutData(cancelButtonData);
 		
 		
     	FormData actionButtonData = new FormData();
      	// The action button sits directly left of Cancel in the bottom row.
      	actionButtonData.right = new FormAttachment(cancelButton, 0);
     	actionButtonData.bottom = new FormAttachment(100, 0);
     	actionButton.setLayoutData(actionButtonData);     		

     	FormData questionButtonData = new FormData();
     	questionButtonData.left = new FormAttachment(0, 0);
     	questionButtonData.bottom = new FormAttachment(100, 0);
     	questionButton.setLayoutData(questionButtonData);
     	questionButton.setToolTipText("Click on button for help.");
     	
     	FormData dcbOptionData = new FormData();
     	dcbOptionData.top=new FormAttachment(0,0);
     	// The checkbox sits just right of the help button.
     	dcbOptionData.left = new FormAttachment(questionButton, 5);
     	dcbOptionData.bottom = new FormAttachment(100, 0);
     	dcbOptionButton.setLayoutData(dcbOptionData);
     		

		//get pref size of container with a wide DSN text and store it in the container
		dsnCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");		
     	Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT,true);
     	container.setPrefSize(cSize);
     			
		//empty out the large string
		dsnCombo.setText("");

		// When the search history is empty, the wild card is the only item while the text shows a
		// template pattern for the user to edit.
		String [] dsnItems = {wild_card};
		String[] tempDsnNames = historyManager.loadFileStringArray(shell,
				mfDSNsearchHistory, false, false);

		size = tempDsnNames.length;

		if (size>0) {
			dsnCombo.setItems(tempDsnNames);
			dsnCombo.setText(tempDsnNames[0]);
		} else {
			tempDsnNames = dsnItems;
			dsnCombo.setItems(tempDsnNames);
			dsnCombo.setText("&hqual.*");
		}
		
		dsnCombo.setToolTipText( "Enter high qualifier with wild card for DSN selection." );

		// Cleared on each build so no DSN from an earlier run remains.
		DSNName = null;

		//Click Action button 
		actionButton.addSelectionListener(new SelectionAdapter () {

			// Checks run in order: an empty DSN returns silently, the high qualifier must have no
			// wild card, the DSN must pass validation at 44 characters, the file name at 32, and
			// an existing file needs confirmation; only then is history written and the job
			// started.
			public void widgetSelected(SelectionEvent event) {

				Guilog.out_println("RemoteDsnListDialog::widgetSelected(actionButton):: ENTER");

				String  file     = null;

				String library = dsnCombo.getText();
				if (library.length() == 0) {
					return;
				}
				o_file = filenameCombo.getText();


				ValFileName valFile = new ValFileName();		

				//check if the item in the dsnCombo is valid
				boolean valid_name   = valFile.validateName(shell, library, 44);
				
				//set flag
				dcbOptionFlag = dcbOptionButton.getSelection();
				
				//check DSN name: the high qualifier must not contain a wild card
				@SuppressWarnings("unchecked")
				ArrayList<String> dsnArray = ParseEztString.parseWords(library, '.');
				// Rejects a wild card in the first qualifier, e.g. "AB*.DATA" gives first word
				// "AB*", which differs from "AB" once "*" is removed, while "HLQ.*" passes because
				// its first word is "HLQ".
				if (!dsnArray.get(0).replace("*", "").equals(dsnArray.get(0))) {
					TroubleWidget.open("High qualifier cannot be a wild card");
					return;
				}

				if (!valid_name) {  //invalid dsn, just quit
					Guilog.out_println("RemoteDsnListDialog::widgetSelected(actionButton):: library=" + library + "; valid_name == false; EXIT");
					return;
				}

				//check if the item in the o_file field is valid
				ValFileName valFile2 = new ValFileName();		
				boolean valid_name2   = valFile2.validateName(shell, o_file, 32);
				if (!valid_name2) {  //invalid file name, just quit
					Guilog.out_println("RemoteDsnListDialog::widgetSelected(actionButton):: o_file=" + o_file + "; valid_name2 == false; EXIT");
					return;
				}

	
				// Set before the replace prompt, so declining leaves this path in place until
				// Cancel clears it.
				String o_dsn_list = o_DSN + File.separator + o_file;
				dsn_nameList = o_dsn_list;
				
				boolean dsnListExists = (new File (o_dsn_list)).exists();
				
				//check if file old exists and ask to replace
				if (dsnListExists) {
					AcceptDialog acceptDialog = new AcceptDialog(shell, SWT.APPLICATION_MODAL |
							SWT.DIALOG_TRIM, "Confirm Replace", "'"+ o_file +"' exists, would you like to replace?");
					acceptDialog.open();
					// Declining returns with the dialog still open for another file name.
					if (!acceptDialog.hitYes()) {
						return; 
					}
				}
				
				File historyPdsFile = new File(mfDSNsearchHistory);
				// Both histories are written before the transfer, so the entries are saved even if
				// the transfer later fails or is cancelled.
				historyManager.updateHistory(shell, historyPdsFile, library, 0, false);

				File historyNewfileFile = new File(localNewFileNamesHistory);
				historyManager.updateHistory(shell, historyNewfileFile, o_file, 0, false);

				// Wraps the pattern in single quotes unless it already starts with one, e.g. HLQ.*
				// becomes 'HLQ.*'; a one-character entry leaves DSNName null.
				if (library.length()>1) {
					if (library.charAt(0)=='\'') {
						DSNName = library;
					} else {
						DSNName = "'" + library + "'";
					}
				}		

				//disable the dialog while the job runs
				getDisableJob().reset();
				getDisableJob().run();

				//inner class JOB
				class RemoteDirBrowseJob implements Runnable {
					/**
					 * Result of the progress dialog run, read by LastJob to decide whether to
					 * close the shell.
					 */
					public boolean success_flag = false;
					final String wildDSNLibrary;
					final String DSNListFilter;
					final String o_dsn_list;
					
					RemoteDirBrowseJob(String wildDSNLibrary) {
						this.wildDSNLibrary = wildDSNLibrary;
						this.DSNListFilter = wildDSNLibrary;
						// Rebuilt from the fields, giving the same path the handler computed
						// above.
						this.o_dsn_list = o_DSN + File.separator + o_file;
					} 
					
					@Override 
					public void run() {
						try {
							doit();
						} finally {
							// Runs on every exit from doit, including the early returns on cancel
							// or FTP error, so the dialog is not left disabled; syncExec puts the
							// enable job on the UI thread.
							if (getDisableJob().getDisabled()) {
								getEnableJob().reset();
								MainGui.display.syncExec(getEnableJob());
							}
						}

					}
					
					public void doit() {

						FtpRunnable ftpCommJob = new FtpRunnable() {
							@Override
							public void run(TransferDialog trDialog) throws FtpException, IOException {
								ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
								// ASCII transfer so the listing arrives as text.
								clientFTP.setTransferCodesetOptions ( TransferCodeset.ASCII );
								
								//depending on the state of the dcb flag, choose the correct 
								//ftp comm command. 
								boolean successFlag=false;
								if (dcbOptionFlag) {
									// The FTP LIST request returns a detailed listing that carries
									// the DCB information, while NLST returns only the names.
									successFlag = clientFTP.ftp_zos_getDSNList("list", wildDSNLibrary, o_dsn_list, trDialog, DSNListFilter);
									
								} else {
									successFlag = clientFTP.ftp_zos_getDSNList("nlst", wildDSNLibrary, o_dsn_list, trDialog, DSNListFilter);
									
								}
								  
								// A false result from the list call is reported as a failed
								// transfer.
								setFailed(!successFlag);
							}
						};
						String title = Install.getDlgTitle("Receive DSN List from z/OS");
						boolean enableStop = false;
						FtpTransferSimple ftpSimple;
						
						Guilog.out_println("RemoteDsnListDialog:: (1) instantiate FtpTransferSimple"); 
						ftpSimple = new FtpTransferSimple(shell, SWT.DIALOG_TRIM,
								title, false, ftpCommJob);
						ftpSimple.setAutoClose(true);
						ftpSimple.setUseBeep(true);
						ftpSimple.setUpdateInterval(1024);
						ftpSimple.setInitStatusMsg("Retrieving DSN List");
						ftpSimple.setInitProgress("");
						ftpSimple.setFinishedMsg("List retrieved.");
						ftpSimple.setFailedMsg("Dataset Names list is empty.");
						
							
						// Cancel and FTP errors return here without LastJob, so the shell stays
						// open for another try.
						try {
							success_flag  = ftpSimple.run ();			
						} catch (CancelException ex) {
							return;	
						} catch (FtpException ex) {
							return;	
						}
						
						// Widgets may only be touched on the UI thread, so this runs through
						// syncExec. It closes the dialog only on success and returns at once if
						// Cancel already disposed the shell.
						class LastJob implements Runnable {
							@Override 
							public void run() {
								//get out of here if the dialog has been disposed (for instance, if user hit cancel)
								if (shell.isDisposed()) {
									return;
								}
									
								//take actions according to flags
								if (success_flag) {
									shell.dispose();	
								}
								Guilog.out_println("RemoteDsnListDialog::widgetSelected(actionButton):: EXIT");
							}
						}
								
						LastJob lastJob = new LastJob();
						MainGui.display.syncExec(lastJob);
					}
				}
				
				//run ftp transfer command dialog according to mode
				RemoteDirBrowseJob theJob = new RemoteDirBrowseJob(library);
				// Without a current display the job is queued on the job loop; otherwise it runs
				// at once on this thread.
				if (getCurrentDisplay() == null) {
					getJobLoop().addJob(theJob);
				} else {
					theJob.run();
				}
				
			}
		});

		
		//question button
		questionButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent event)
			{
		    	// The help page is opened with the system's default program for its type.
		    	String helpFile = Install.toolTipDocument + File.separator + "RemoteDsnListDialog.html";
		    	Program.launch(helpFile);
		    }
		});

		//DSN properties checkbox: keep the token file in sync with the selection
		dcbOptionButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent event)
			{
				// Writes the new state to the token file at once, so it holds even if the dialog
				// is cancelled.
				dcbOptionFlag = dcbOptionButton.getSelection();
				if (dcbOptionFlag) {
					Install.createFile(Install.getDSNListDCBFlag().toString());
				} else {
					Install.getDSNListDCBFlag().delete();
				}
				Guilog.out_println("RemoteDsnListDialog: dcb Option clicked="+dcbOptionButton.getSelection());
		    }
		});

		cancelButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent event) {
				// Clears the result fields before closing, so open returns null.
				cancelSelected() ;
				shell.close();
			}
		});


		// Sizes the shell only after every widget, text and stored preferred size is in place.
		shell.pack(true);

	}	


	@Override
	public void cancelSelected() {
		DSNName     = null;
		o_file = null;
		dsn_nameList = null;
	}

	
}
