/*
 * Collects a remote library name, a member wild card and a local file name, then retrieves the
 * library's member list over FTP into a local file inside the directory passed to open. open wraps
 * shell creation in an OpenJob handed to DialogForThread.open, and createContents builds the
 * widgets and fills each combo from its history file. The action listener validates the inputs,
 * asks before replacing an existing file, records history and disables the GUI. It then runs a
 * RemoteDirBrowseJob, which performs the transfer, re-enables the GUI and closes the shell on
 * success. open returns dsn_nameList, which the action sets to the local list path and cancel
 * clears.
 */
package dialogues;

import melleRo.ClientFTP;
import melleRo.FtpException;
import melleRo.TransferCodeset;

import fileManagers.HistoryFileManager;

import java.io.File;
import java.io.IOException;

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
import run.TroubleWidget;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

import validation.ValFileName;

import garsaZo.FtpRunnable;
import garsaZo.FtpTransferSimple;

public class RemoteMemberListDialog extends DialogForThread {
private static final String  _classStr="RemoteMemberListDialog";
/**
 * Quoted library name built by the action handler; createContents and cancelSelected reset it to
 * null, and the transfer job does not read it.
 */
private String        PDSName;
private String        o_file;
/**
 * Local directory that the member list file is written into; the file name from the dialog is
 * appended to it.
 */
private String        o_DSN;
private String        message;
private String        wild_card;
private String        action;
/**
 * Local path of the member list file, set once all three names validate; getPDSName and therefore
 * open return this value.
 */
private String        dsn_nameList = null;

private HistoryFileManager  historyManager;
/**
 * Each path joins Install.historyDir with a history file name; one file seeds each combo, and the
 * action handler writes the entered value back to it.
 */
private static final String mfDSNsearchHistory      = Install.historyDir.toString() + File.separator + Install.mfDSNsearchHistory;
private static final String mfMemberListHistory     = Install.historyDir.toString() + File.separator + Install.mfMemberListWildCardHistory;
private static final String localNewFileNamesHistory= Install.historyDir.toString() + File.separator + Install.localNewFileNamesHistory;


  /**
 * A dialog that enables the user to enter a remote PDS/PDSE library name, a member wild card and a local file name,
 * and then retrieve the list of member names into that local file.
 * 
 * @param parent    the parent Shell
 * @param style     SWT style
 * @param title     the dialog title
 */
public RemoteMemberListDialog (Shell parent, int style, String title) {
    super (parent, style);
    setText(title);
  }


  public void setMessage(final String message){
	  this.message=message;
  }

  public String getMessage(){
	return message;
  }

  /**
   * Returns dsn_nameList, the local list path, not the PDSName field.
   */
  public String getPDSName(){
	return dsn_nameList;
  }
  public String getFileName(){
	return o_file;
  }
  public void setFileName(final String file){
	o_file = file;
  }

  /** Opens the dialog with the specified action and returns the result.
   * @param i_action the action button label; it is trimmed and given a mnemonic and surrounding blanks
   * @return the local path of the retrieved members list, or null
   */
public String open(final String i_action, final String p_oDSN, final String p_ofile) {
	  final String prefixStr="RemoteMemberListDialog::open:: ";
	Guilog.out_println(prefixStr + "ENTER");
    o_file = p_ofile;
    o_DSN  = p_oDSN;
    class OpenJob implements Runnable {
    	/** Creates the shell and sets it up accordingly, then creates the contents
    	 */
		public void run() {
			// With a disposed parent no shell is created, so getDialogShell stays unset and open
			// returns null.
			if (getParent().isDisposed()) {
				Guilog.out_println(prefixStr + "getParent().isDisposed() == true; EXIT");
				return;
			}
		    Display display = getParent().getDisplay();
		    Shell shell = new Shell(getParent(), getStyle());
		    setDialogShell(shell);
		    ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + "logo_mini_icon_64.bmp");
		    shell.setImage(image.getResource());
		    shell.addDisposeListener(new ImageDisposeListener(image));
		    shell.setText(getText());
		    // Must be created before createContents, which loads all three combo histories through
		    // it.
		    historyManager = new HistoryFileManager();
		    wild_card = "*.*";
		    action = i_action;
		    // Trims the label, prefixes it with an ampersand for a mnemonic and pads it with
		    // blanks; for example "Get" becomes " &Get ", underlined G.
		    action = " &" + action.trim() + " ";
			createContents(shell, display);
		}
    }

    OpenJob openJob = new OpenJob();
    super.open(openJob);
    String rval = null;
    // The result is read only after super.open returns and only when a shell was set; otherwise
    // null is returned.
    if(getDialogShell() != null)
       rval = getPDSName();
	Guilog.out_println(prefixStr + "EXIT");
	return rval;
    }


    /**
     * Lays out a Group of three label and combo rows above a bottom strip holding the help, action
     * and cancel buttons, seeds the combos and attaches the listeners.
     */
    private void createContents(final Shell shell, final Display display) {
    FillLayout shellLayout = new FillLayout();
    shell.setLayout(shellLayout);

    DialogArea  container = new DialogArea(shell, SWT.NONE);
    FormLayout form       = new FormLayout();
    form.marginWidth      = 10;
    form.marginHeight     = 10;
    form.spacing          = 10;
    container.setLayout(form);

    Group group = new Group(container, SWT.NONE);
    group.setEnabled(true);
    group.setVisible(true);
    FormLayout groupFormLayout = new FormLayout();
    groupFormLayout.marginHeight = 30;
    groupFormLayout.marginWidth = 10;
    groupFormLayout.spacing = 5;
    group.setLayout(groupFormLayout);


    Composite bottomComp = new Composite(container, SWT.NONE);
    FormLayout bottomCompLayout = new FormLayout();
    bottomCompLayout.marginHeight = 0;
    bottomCompLayout.marginWidth = 0;
    bottomCompLayout.spacing = 5;
    bottomComp.setLayout(bottomCompLayout);

    Label dsnLabel = new Label(group, SWT.NONE);
    dsnLabel.setText("PDS Name:");
    dsnLabel.setVisible(true);
    dsnLabel.setEnabled(true);


    final    Combo dsnCombo  = new Combo(group, SWT.DROP_DOWN);
    dsnCombo.setVisible(true);
    dsnCombo.setEnabled(true);

     Label filterLabel = new Label(group, SWT.NONE);
    filterLabel.setText("Wild Card: ");
    filterLabel.setVisible(true);
    filterLabel.setEnabled(true);

    final     Combo filterCombo  = new Combo(group, SWT.BORDER | SWT.SINGLE);
    // Eight characters matches the length limit passed to validateName for the wild card.
    filterCombo.setTextLimit(8);
    filterCombo.setVisible(true);
    filterCombo.setEnabled(true);
    filterCombo.setToolTipText("Enter Wild Card for filtering Member Names.");

    Label filenameLabel = new Label(group, SWT.NONE);
   filenameLabel.setText("File Name: ");
   filenameLabel.setVisible(true);
   filenameLabel.setEnabled(true);

   final     Combo filenameCombo  = new Combo(group, SWT.BORDER | SWT.SINGLE);
   // Thirty-two characters matches the length limit passed to validateName for the local file
   // name.
   filenameCombo.setTextLimit(32);
   filenameCombo.setVisible(true);
   filenameCombo.setEnabled(true);

   String[] historyArray0a = new String[1];

   historyArray0a[0] = o_file;

   final String[] historyArraya = historyManager.loadFileStringArray(shell,  localNewFileNamesHistory, false, false);

   int size = historyArraya.length;

   // The most recent history entry wins; with an empty history the combo holds only the file name
   // given to open.
   if (size > 0) {
	   filenameCombo.setItems(historyArraya);
        filenameCombo.setText(historyArraya[0]);
   } else {
       final String[] historyArray = historyArray0a;
        filenameCombo.setItems(historyArray);
        filenameCombo.setText(historyArray[0]);
   }

   filenameCombo.setToolTipText("Local file name for the retrieved Members List.");

    Button questionButton = new Button(bottomComp, SWT.FLAT);
    questionButton.setText("");
    questionButton.setVisible(true);
    questionButton.setEnabled(true);
    // This image belongs to the dialog, so the dispose listener below frees it together with the
    // shell.
    final Image qimage = new Image(display, Install.imagesDir.getPath() + File.separator + "HelpIcon.png");
    questionButton.setImage(qimage);
    shell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent ev) {
      qimage.dispose();
      }
    });


    Button actionButton = new Button(bottomComp, SWT.PUSH);
    actionButton.setText(action);
    actionButton.setEnabled(true);
    actionButton.setVisible(true);
    actionButton.setToolTipText("Click to receive PDS/PDSE Members List.");
    shell.setDefaultButton(actionButton);

    Button cancelButton = new Button(bottomComp, SWT.PUSH);
    cancelButton.setText("   &Cancel   ");
    cancelButton.setVisible(true);
    cancelButton.setEnabled(true);
    cancelButton.setToolTipText("Exit this dialog without any action.");

    FormData groupData = new FormData();
    groupData.left     = new FormAttachment(0, 0);
    groupData.right    = new FormAttachment(100, 0);
    groupData.top      = new FormAttachment(0, 0);
    // Attaching the group's bottom to bottomComp makes the group fill all the space above the
    // button strip.
    groupData.bottom   = new FormAttachment(bottomComp, 0);
    group.setLayoutData(groupData);

    FormData bottomCompData  = new FormData();
    bottomCompData.left      = new FormAttachment(0, 0);
    bottomCompData.right     = new FormAttachment(100, 0);
    bottomCompData.bottom    = new FormAttachment(100, 0);
    bottomComp.setLayoutData(bottomCompData);

    FormData dsnLabelData = new FormData();
    dsnLabelData.left = new FormAttachment(0, 0);
    // Centres the label vertically on the combo instead of aligning top edges.
    dsnLabelData.top = new FormAttachment(dsnCombo, 0, SWT.CENTER);
    dsnLabel.setLayoutData(dsnLabelData);

    FormData dsnComboData = new FormData();
    dsnComboData.left = new FormAttachment(dsnLabel, 0);
    dsnComboData.right = new FormAttachment(100, 0);
    dsnComboData.top = new FormAttachment(0, 0);
    dsnCombo.setLayoutData(dsnComboData);

    FormData filterLabelData = new FormData();
    filterLabelData.left  = new FormAttachment(0, 0);
    filterLabelData.top   = new FormAttachment(dsnCombo, 5);
    filterLabel.setLayoutData(filterLabelData);

    FormData filterComboData = new FormData();
    filterComboData.left  = new FormAttachment(dsnLabel, 0);
    filterComboData.right = new FormAttachment(100, 0);
    filterComboData.top   = new FormAttachment(dsnCombo, 5);
    filterCombo.setLayoutData(filterComboData);


    String[] historyArray1a = new String[1];

    // Fallback wild card used when the member list history is empty, matching all members.
    historyArray1a[0] = "*";

    String[] historyArray1b = historyManager.loadFileStringArray(shell,  mfMemberListHistory, false, false);

         if (historyArray1b.length > 0) {
        filterCombo.setItems(historyArray1b);
        filterCombo.setText(historyArray1b[0]);
         } else {
              historyArray1b = historyArray1a;
        filterCombo.setItems(historyArray1b);
        filterCombo.setText(historyArray1b[0]);
         }

    FormData fileLabelData = new FormData();
    fileLabelData.left  = new FormAttachment(0, 0);
    fileLabelData.top   = new FormAttachment(filterCombo, 5);
    filenameLabel.setLayoutData(fileLabelData);

    FormData fileComboData = new FormData();
    fileComboData.left  = new FormAttachment(filterLabel, 0);
    fileComboData.right = new FormAttachment(100, 0);
    fileComboData.top   = new FormAttachment(filterCombo, 5);
    filenameCombo.setLayoutData(fileComboData);

    FormData cancelButtonData = new FormData();
    cancelButtonData.bottom   = new FormAttachment(100,0);
    cancelButtonData.right    = new FormAttachment(100,0);
    cancelButton.setLayoutData(cancelButtonData);

    FormData actionButtonData = new FormData();
    actionButtonData.right    = new FormAttachment(cancelButton,0);
    actionButtonData.bottom   = new FormAttachment(100,0);
    actionButton.setLayoutData(actionButtonData);

    FormData questionButtonData = new FormData();
    questionButtonData.left = new FormAttachment(0, 0);
    questionButtonData.bottom = new FormAttachment(100, 0);
    questionButton.setLayoutData(questionButtonData);
    questionButton.setToolTipText("Click on button for help.");


    // size the dialog for a full-length data set name, then clear the field
    dsnCombo.setText("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");
    // Forty-four characters matches the limit passed to validateName for the library, so the
    // stored preferred size fits the longest name.
    Point cSize = container.superComputeSize(SWT.DEFAULT,SWT.DEFAULT, true);
    container.setPrefSize(cSize);


    dsnCombo.setText("");

    String[] historyArray0 = new String[1];

    // Fallback library entry used when the search history is empty.
    historyArray0[0] = "DSN";

    String[] historyArray = historyManager.loadFileStringArray(shell,  mfDSNsearchHistory, false, false);

    size = historyArray.length;

    if (size > 0) {
        dsnCombo.setItems(historyArray);
        dsnCombo.setText(historyArray[0]);
    } else {
        historyArray = historyArray0;
        dsnCombo.setItems(historyArray);
        dsnCombo.setText(historyArray[0]);
    }

   dsnCombo.setToolTipText("Enter a Remote PDS/PDSE name.");



    // Starts each dialog with no library chosen, so an earlier run's value cannot leak through.
    PDSName = null;




    actionButton.addSelectionListener(new SelectionAdapter() {
  	public void widgetSelected(SelectionEvent event) {
  		 final String prefixStr="RemoteMemberListDialog::widgetSelected(actionButton):: ";
 	  	Guilog.out_println(prefixStr + "ENTER" );
        	String file = null;

    		// Replacing asterisks with blanks and comparing detects any asterisk; for example
    		// "A.B*" becomes "A.B " and differs, so the error is shown.
    		final String library = dsnCombo.getText().replace("*", " ");

    		if(!library.equals(dsnCombo.getText())) {
    			TroubleWidget.open("Wild card cannot be used for library name.");
			    return;
    		}

        	// An empty wild card is turned into "*" before validation and history, so leaving it
        	// blank lists every member.
        	if (filterCombo.getText().length() == 0) {
        	   filterCombo.setText("*");
        	}

    		// Read before validation, so o_file holds the typed name even when a check below fails
    		// and returns.
    		o_file  = filenameCombo.getText();

            ValFileName  valFile = new ValFileName();
    		boolean      valid_name = valFile.validateName(shell, library, 44);

    		if (!valid_name) {
    			Guilog.out_println(prefixStr + "library=" + library + "; valid_name == false; EXIT");
     			return;
    		}

            ValFileName  valFile1 = new ValFileName();
    		boolean      valid_name1 = valFile1.validateName(shell, filterCombo.getText(), 8);

    		if (!valid_name1) {
    			Guilog.out_println(prefixStr + "Wild Card=" + filterCombo.getText() + "; valid_name2 == false; EXIT");
     			return;
    		}

            ValFileName  valFile2 = new ValFileName();
    		boolean      valid_name2 = valFile2.validateName(shell, o_file, 32);

    		if (!valid_name2) {
    			Guilog.out_println(prefixStr + "o_file=" + o_file + "; valid_name2 == false; EXIT");
     			return;
    		}

    		// For example o_DSN "/home/u" and file "list.txt" give "/home/u/list.txt" with a slash
    		// separator.
    		String o_dsn_list = o_DSN + File.separator + o_file;

            dsn_nameList  = o_dsn_list;

            File local_file = new File(o_dsn_list);

            // Declining the replace prompt returns before history is written and before any
            // transfer starts, leaving the dialog open.
            if (local_file.exists()){
    			 AcceptDialog acceptDialog = new AcceptDialog(shell, (SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM), "Confirm Replace", "\'" + o_file
   						+ "\' exists, would you like to replace?");
   				 acceptDialog.open();

        	    if ( !acceptDialog.hitYes() ) {
	                 return;
        		 }
             }

    		File historyFile            = new File(mfDSNsearchHistory);
    		File wildCardHistoryFile    = new File(mfMemberListHistory);
    		File historyNewfileFile     = new File(localNewFileNamesHistory);

   		    // History is written before the transfer, so entries are recorded even if retrieval
   		    // later fails or is cancelled.
   		    historyManager.updateHistory(shell, historyFile, library, 0, false);
   		    historyManager.updateHistory(shell, wildCardHistoryFile,filterCombo.getText(), 0, false);
   		    historyManager.updateHistory(shell, historyNewfileFile,o_file, 0, false);

            // Wraps the name in single quotes unless it already starts with one; MY.LIB becomes
            // 'MY.LIB'. Names of length one or less leave PDSName null.
            if(library.length() > 1) {
 			  if (library.charAt(0) == '\'') {
					PDSName = library;
			  } else {
					PDSName = "'" + library + "'";
			  }
   		    }

            // The GUI is disabled here on the calling thread; the finally block in
            // RemoteDirBrowseJob.run re-enables it.
            getDisableJob().reset();
            getDisableJob().run();

            // Runs the FTP retrieval and then closes the dialog through the UI thread when it
            // succeeded.
            class RemoteDirBrowseJob implements Runnable {
    		/**
    		 * Written by doit from the result of the transfer and read by LastJob to decide
    		 * whether to close the shell.
    		 */
    		public boolean success_flag = false;
    		final  String pdsLibraryName;
    		final  String DSNListFilter;
    		final  String o_dsn_list;
    		final  String my_filter;


    		RemoteDirBrowseJob(final String pdsLibraryName, final Combo filterCombo){
    			this.pdsLibraryName = pdsLibraryName;
    			this.DSNListFilter = pdsLibraryName;
    			this.o_dsn_list = o_DSN + File.separator + o_file;
    			// The filter text is captured at construction, so doit and the FTP job never read
    			// the widget themselves.
    			my_filter = filterCombo.getText();
    		}


    		public void run(){
    			try{
    				doit();
    			} finally {
        			// The enable job runs only when the GUI was actually disabled, and through
        			// syncExec so it executes on the display thread before run returns.
        			if (getDisableJob().getDisabled()) {
        				getEnableJob().reset();
        				MainGui.display.syncExec(getEnableJob());
        			}
    			}
    		}

    		/**
    		 * Builds the FTP job, wraps it in a progress dialog, runs it, then hands the outcome
    		 * to the UI thread.
    		 */
    		public void doit(){

		FtpRunnable ftpCommJob = new FtpRunnable() {
	  			// Sets the transfer to ASCII, fetches the member list into o_dsn_list with the
	  			// filter, and marks the job failed when the call reports false.
	  			public void run(final TransferDialog trDialog) throws FtpException, IOException {
                    ClientFTP clientFTP = Install.getFtpDialog().getClientFTP();
		  			clientFTP.setTransferCodesetOptions(TransferCodeset.ASCII);
	  			    boolean successFlag = clientFTP.ftp_zos_getPDSmebersList(pdsLibraryName, o_dsn_list, trDialog, my_filter);
		  			setFailed(!successFlag);
	  	  	  	 }
				};


	  	  	    final String title = Install.getDlgTitle("Receive DSN List from z/OS");
		        boolean enableStop = false;
		        Guilog.out_println(_classStr + ":: (1) instantiate FtpTransferSimple");
		  		FtpTransferSimple ftpSimple = new FtpTransferSimple(shell, (SWT.DIALOG_TRIM), title, false, ftpCommJob);
		  		// Auto close dismisses the progress dialog when the transfer ends; the failed
		  		// message reports an empty member list.
		  		ftpSimple.setAutoClose(true);
		  		ftpSimple.setUseBeep(false);
		  	 	ftpSimple.setUpdateInterval(1024);
		  	 	ftpSimple.setInitStatusMsg("Retrieving PDS Members List");
		  	 	ftpSimple.setInitProgress("");
	 	 		ftpSimple.setFinishedMsg("List retrieved.");
	 		    ftpSimple.setFailedMsg("PDS Members list is empty.");

			try {
				// A CancelException or FtpException returns early and skips LastJob, so the dialog
				// stays open while the finally in run still re-enables the GUI.
				success_flag   = ftpSimple.run();
			} catch (CancelException ex) {
					return;
			} catch (FtpException ex) {
					return;
			}

		    class LastJob implements Runnable {
			
				public void run() {

					// The shell may already be gone, for example after the user closed the dialog,
					// so nothing is done then.
					if (shell.isDisposed()) return;

					// Only a successful retrieval closes the dialog; on failure it stays open so
					// the user can change the inputs and retry.
					if (success_flag) {
			    		shell.dispose();
					}

			    	Guilog.out_println("RemoteMemberListDialog::widgetSelected(actionButton):: EXIT");
				}
		}
		LastJob lastJob = new LastJob();
 		    	  MainGui.display.syncExec(lastJob);
            }
         }
            final RemoteDirBrowseJob theJob = new RemoteDirBrowseJob(library, filterCombo);

            // Without a current display the job is queued on the job loop; otherwise it runs
            // inline on this thread.
            if(getCurrentDisplay() == null)
            	getJobLoop().addJob(theJob);
            else
            	theJob.run();
          }
         });

    questionButton.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent event) {

            // The help page is an HTML file under Install.toolTipDocument, opened by
            // Program.launch with the system's associated program.
            String helpFile = Install.toolTipDocument + File.separator + "RemoteMemberListDialog.html";
	        Program.launch(helpFile);
        }
    });

    cancelButton.addSelectionListener(new SelectionAdapter() {
       public void widgetSelected(SelectionEvent event) {
	        // Clearing the results first makes open return null after the shell closes.
	        cancelSelected();
		    shell.close();
		}
    });

  // Packs the shell to the preferred size stored earlier from the long sample name.
  shell.pack(true);

   }

   /**
    * Clears the chosen library, file name and list path, so a cancelled dialog yields no result
    * from open or the getters.
    */
   public void cancelSelected() {
    	 PDSName = null;
    	 o_file  = null;
    	 dsn_nameList = null;
     }
}
