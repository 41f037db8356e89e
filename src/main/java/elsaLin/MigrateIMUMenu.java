/*
 * Builds the IMU migration menu: an About entry that opens an HTML help page, cascades for
 * Easytrieve Plus and Easytrieve Classic that each offer Copy and Restore, and an entry for
 * viewing migration history logs. Each Copy or Restore handler fills a fresh MigrateOpenArgs with
 * titles, language names, memo names and paths from AdminInstall. migrateIMU then opens a modal
 * MigrateImuInterface on a thread from Install.threadManager. The history entry also runs on its
 * own thread: it opens the migration base directory in the main files tree and starts a search for
 * it through the search widget on the display thread. notifyHistoryView lets outside code fire
 * that history entry as if it had been clicked.
 */
package elsaLin;

import miviVia.AdminInstall;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import panels.MainshellFilesPanel;
import panels.SearchWidget;

import run.Install;
import run.RefreshMainshellTree;

public class MigrateIMUMenu {
	/**
	 * Parent shell for the drop-down submenus, and the shell copied into every MigrateOpenArgs the
	 * handlers build.
	 */
	private Shell shell = null;
	/**
	 * Kept as a field, unlike the other items, so notifyHistoryView can fire its selection
	 * listener later.
	 */
	private MenuItem imuViewMigrateHistory = null;
	/**
	 * Handle on this instance for the local Job class in migrateIMU, which passes it to the
	 * dialog's open call along with the arguments.
	 */
	private final MigrateIMUMenu imuMenu = this;

	
	/*************
	 * CONSTRUCTOR
	 *************/
	public MigrateIMUMenu( Shell i_shell, Menu migrateMenu1 )
	{
		shell = i_shell;


		MenuItem aboutMigrateImuV41 = new MenuItem( migrateMenu1, SWT.PUSH );
		aboutMigrateImuV41.setText("About Migrating IMU V4.1 to IMU V5.1");
		aboutMigrateImuV41.setEnabled(true);
		aboutMigrateImuV41.setToolTipText("About Migrating IMU V4.1 to IMU V5.1");
		aboutMigrateImuV41.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The help page is looked up under Install.toolTipDocument, and Program.launch
				// hands it to whatever program the platform associates with .html files.
				String helpFile = Install.toolTipDocument+File.separator+"AboutImuV410Migration.html";
				Program.launch(helpFile);
			}
		});
		
		// Separators split the menu into the help, Plus, Classic and history sections.
		new MenuItem( migrateMenu1, SWT.SEPARATOR );

		
		//
		// IMU V4.1 ONLY
		//
		MenuItem elsaLin1p = new MenuItem( migrateMenu1, SWT.CASCADE );
		elsaLin1p.setText("Migrate Easytrieve Plus");
		// Submenus are created on the shell with DROP_DOWN style, which SWT requires for a menu
		// attached to a CASCADE item.
		Menu migrateMenu1p = new Menu(shell, SWT.DROP_DOWN);
		elsaLin1p.setMenu(migrateMenu1p);
		

		MenuItem imuCopyV41p = new MenuItem( migrateMenu1p, SWT.PUSH );
		imuCopyV41p.setText("Copy Easytrieve Plus IMU V4.1 PROCs and options to IMU V5.1");
		imuCopyV41p.setEnabled(true);
		imuCopyV41p.setToolTipText("Copy Easytrieve Plus IMU V4.1 PROCs and options to IMU V5.1 libraries.");
		imuCopyV41p.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
		    	// Open dialog form
		    	MigrateOpenArgs openArgs = new MigrateOpenArgs();
		    	// A new args object is built on every click, so settings from one dialog are not
		    	// carried into the next one.
		    	openArgs.shell = shell;
		    	openArgs.title = "Copy Easytrieve Plus PROCs and option files to IMU V5.1";
		    	// uRequest is "Copy" here and "Restore" in the restore handlers; otherwise the
		    	// four handlers differ only in language, titles, memo name and which AdminInstall
		    	// file-list getters they call.
		    	openArgs.uRequest = "Copy";
		    	openArgs.langType = "Easytrieve Plus";
		    	openArgs.panelId = "Migrating "+openArgs.langType+" PROCs and Option Files.";
		    	openArgs.langMemo = "Easytrieve Plus Verify";
		    	// The Plus handlers use the FSY#MEM0 memo and the Classic handlers use FSY#MEM1.
		    	openArgs.fsytrnsMemo = "FSY#MEM0";
				// These getters receive openArgs, so langType, langMemo and the other fields above
				// must be set before they are called.
				openArgs.localDefaultFileNames = AdminInstall.getImuAutoMigrateEztPlusDefaults( openArgs );
				openArgs.localHistoryFileNames = AdminInstall.getImuAutoMigrateEztPlusFiles( openArgs );
				openArgs.localHistoryLogName = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType, openArgs );
				// Verification memo names come from the same log getter with " Verify" appended to
				// the language name, for example "Easytrieve Plus Verify".
				openArgs.localVerificationMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType+" Verify", openArgs );
				// The alternate language is always the other Easytrieve variant, and its
				// verification memo is fetched as well.
				openArgs.langAltType = "Easytrieve Classic";
				openArgs.localVerificationAltMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langAltType+" Verify", openArgs );
				openArgs.imuAutoMigrateV41Pds = AdminInstall.getImuAutoMigrateV41Pds();

				// Returns at once, because the dialog is built on a separate thread.
				migrateIMU( openArgs );
			}
		});
		
		new MenuItem( migrateMenu1p, SWT.SEPARATOR );

		
		MenuItem imuResV51p = new MenuItem( migrateMenu1p, SWT.PUSH );
		imuResV51p.setText("Restore original IMU V5.1 Easytrieve Plus PROCs and option files");
		imuResV51p.setEnabled(true);
		imuResV51p.setToolTipText("Restore original IMU V5.1 Easytrieve Plus PROCs and option files.");
		imuResV51p.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
		    	// Open dialog form
		    	MigrateOpenArgs openArgs = new MigrateOpenArgs();
		    	openArgs.shell = shell;
		    	openArgs.title = "Restore original Easytrieve Plus IMU V5.1";
		    	openArgs.uRequest = "Restore";
		    	openArgs.langType = "Easytrieve Plus";
		    	openArgs.panelId = "Restoring "+openArgs.langType+" PROCs and Option Files.";
		    	openArgs.langMemo = "Easytrieve Plus Verify";
		    	openArgs.fsytrnsMemo = "FSY#MEM0";
				openArgs.localDefaultFileNames = AdminInstall.getImuAutoMigrateEztPlusDefaults( openArgs );
				openArgs.localHistoryFileNames = AdminInstall.getImuAutoMigrateEztPlusFiles( openArgs );
				openArgs.localHistoryLogName = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType, openArgs );
				openArgs.localVerificationMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType+" Verify", openArgs );
				openArgs.langAltType = "Easytrieve Classic";
				openArgs.localVerificationAltMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langAltType+" Verify", openArgs );
				openArgs.imuAutoMigrateV41Pds = AdminInstall.getImuAutoMigrateV41Pds();

				migrateIMU( openArgs );
			}
		});
		
		new MenuItem( migrateMenu1, SWT.SEPARATOR );
				

		//
		// IMU V4.1 ONLY
		//
		MenuItem elsaLin1c = new MenuItem( migrateMenu1, SWT.CASCADE );
		elsaLin1c.setText("Migrate Easytrieve Classic");
		Menu migrateMenu1c = new Menu(shell, SWT.DROP_DOWN);
		elsaLin1c.setMenu(migrateMenu1c);


		MenuItem imuCopyV41c = new MenuItem( migrateMenu1c, SWT.PUSH );
		imuCopyV41c.setText("Copy Easytrieve Classic IMU V4.1 PROCs and options to IMU V5.1");
		imuCopyV41c.setEnabled(true);
		imuCopyV41c.setToolTipText("Copy Easytrieve Classic IMU V4.1 PROCs and options to IMU V5.1 libraries.");
		imuCopyV41c.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
		    	// Open dialog form
		    	MigrateOpenArgs openArgs = new MigrateOpenArgs();
		    	openArgs.shell = shell;
		    	openArgs.title = "Copy Easytrieve Classic PROCs and option files to IMU V5.1";
		    	openArgs.uRequest = "Copy";
		    	openArgs.langType = "Easytrieve Classic";
		    	openArgs.panelId = "Migrating "+openArgs.langType+" PROCs and Option Files.";
		    	openArgs.langMemo = "Easytrieve Classic Verify";
		    	openArgs.fsytrnsMemo = "FSY#MEM1";
				// The Classic handlers call the Classic defaults and files getters in place of the
				// Plus ones.
				openArgs.localDefaultFileNames = AdminInstall.getImuAutoMigrateEztClassicDefaults( openArgs );
				openArgs.localHistoryFileNames = AdminInstall.getImuAutoMigrateEztClassicFiles( openArgs );
				openArgs.localHistoryLogName = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType, openArgs );
				openArgs.localVerificationMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType+" Verify", openArgs );
				openArgs.langAltType = "Easytrieve Plus";
				openArgs.localVerificationAltMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langAltType+" Verify", openArgs );
				openArgs.imuAutoMigrateV41Pds = AdminInstall.getImuAutoMigrateV41Pds();

				migrateIMU( openArgs );
			}
		});
		
		new MenuItem( migrateMenu1c, SWT.SEPARATOR );

		
		MenuItem imuResV51c = new MenuItem( migrateMenu1c, SWT.PUSH );
		imuResV51c.setText("Restore original Easytrieve Classic IMU V5.1 PROCs and option files");
		imuResV51c.setEnabled(true);
		imuResV51c.setToolTipText("Restore original Easytrieve Classic IMU V5.1 PROCs and option files.");
		imuResV51c.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
		    	// Open dialog form
		    	MigrateOpenArgs openArgs = new MigrateOpenArgs();
		    	openArgs.shell = shell;
		    	openArgs.title = "Restore original Easytrieve Classic IMU V5.1 dialog";
		    	openArgs.uRequest = "Restore";
		    	openArgs.langType = "Easytrieve Classic";
		    	openArgs.panelId = "Restoring "+openArgs.langType+" PROCs and Option Files.";
		    	openArgs.langMemo = "Easytrieve Classic Verify";
		    	openArgs.fsytrnsMemo = "FSY#MEM1";
				openArgs.localDefaultFileNames = AdminInstall.getImuAutoMigrateEztClassicDefaults( openArgs );
				openArgs.localHistoryFileNames = AdminInstall.getImuAutoMigrateEztClassicFiles( openArgs );
				openArgs.localHistoryLogName = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType, openArgs );
				openArgs.localVerificationMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langType+" Verify", openArgs );
				openArgs.langAltType = "Easytrieve Plus";
				openArgs.localVerificationAltMemo = AdminInstall.getImuAutoMigrateV41Log( openArgs.langAltType+" Verify", openArgs );
				openArgs.imuAutoMigrateV41Pds = AdminInstall.getImuAutoMigrateV41Pds();

				migrateIMU( openArgs );
			}
		});
		
		new MenuItem( migrateMenu1, SWT.SEPARATOR );
		

		//
		// IMU LOCAL
		//
		imuViewMigrateHistory = new MenuItem( migrateMenu1, SWT.PUSH );
		imuViewMigrateHistory.setText("View IMU V4.1 Migration History logs");
		imuViewMigrateHistory.setEnabled(true);
		imuViewMigrateHistory.setToolTipText("View IMU V4.1 Easytrieve Classic Migration Status Log");
		imuViewMigrateHistory.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Runs viewImuMigrateHistory on a thread from Install.threadManager, so the menu
				// handler returns without waiting for the tree refresh and the search.
				class Job implements Runnable{
					public void run(){
						viewImuMigrateHistory();
					}
				}
				Thread launcher = Install.threadManager.createThread( new Job() );
				launcher.start();
			}
		});
	}


	/*******************
	 * VIEW MIGRATE HISTORY
	 */
	private void viewImuMigrateHistory()
	{
		//
		// LISTING OF MIGRATE LOGS
		//
		// Open history directory in the tree
		String base_autoMigratedir = AdminInstall.getImuAutoMigrateBaseDir();
		// Makes the migration base directory visible in the main tree before the refresh and
		// search below.
		Install.mainGui.openHistDirIntoTree( base_autoMigratedir );

		
		// Captured as a final local so the display-thread Runnable below can use it.
		final MainshellFilesPanel mainFilesPanel = Install.mainFilesPanel;
	
		// Execute search
		RefreshMainshellTree refresh = new RefreshMainshellTree(Install.mainFilesPanel.getDataTree(),"RefreshInstance_28a");
		refresh.open(Install.mainGui.shell);
		// syncExec runs the widget calls on the SWT display thread and blocks this worker thread
		// until they finish; this is needed because this method runs off the UI thread.
		MainGui.display.syncExec( new Runnable() {

			public void run() {
				SearchWidget searchWidget = mainFilesPanel.getSearchWidget();
				// Focus-lost handling is switched off before the search text is set.
				searchWidget.setFocusLostOn(false);
				searchWidget.getSearchBox().setText( AdminInstall.imuAutoMigrateBaseDir );
				searchWidget.getEnterButton().setSelection(true);
				// Setting the selection and sending SWT.Selection with no event acts like pressing
				// Enter, so the search widget's own listeners run the search for the base
				// directory.
				searchWidget.getEnterButton().notifyListeners(SWT.Selection,null);
			}}
		);

		return;
	}
	

	/*******************
	 * MIGRATE IMU
	 */
	private void migrateIMU( final MigrateOpenArgs openArgs )
	{
		class Job implements Runnable{
			public void run(){
				// The dialog has a title bar and border and is application modal; imuMenu goes to
				// open together with openArgs.
				MigrateImuInterface migrateDialog = new MigrateImuInterface( openArgs.shell, 
						SWT.DIALOG_TRIM |
						SWT.APPLICATION_MODAL, "Migrate IMU V4.1 to IMU V5.1" );
				migrateDialog.open( openArgs, imuMenu );
			}
		}

		Thread launcher = Install.threadManager.createThread( new Job() );
		launcher.start();
	}
	
	
	/*******************
	 * NOTIFY HISTORY VIEW
	 */
	public void notifyHistoryView()
	{
		// Uses syncExec so a non-UI thread can call this method; the caller blocks only until the
		// listener has run, and the listener hands the history work to another thread.
		MainGui.display.syncExec( new Runnable() {

			public void run() {
				imuViewMigrateHistory.setSelection(true);
				imuViewMigrateHistory.notifyListeners(SWT.Selection,null);
			}}
		);

		return;
	}
}
