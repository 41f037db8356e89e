/*
 * Builds a small SWT window with a row of buttons that open the package's dialogs for manual
 * testing, plus a File menu whose Save item only prints to stderr. Every button handler starts a
 * new thread running a local TestJob, so the UI thread returns at once and keeps dispatching
 * events. Each job first disables the main shell through display.syncExec. Most jobs then drive a
 * dialog from that worker thread. In a finally block, each job re-enables the shell only if the
 * disable step reported that it disabled it.
 */
package dialogues;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.CursorShape;
import run.FileService;
import run.TroubleWidget;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

public class DialogTest {
	public static void main(final String[] args) {

		// Forces Guilog printing on for one line so the test message appears whatever the
		// configured setting, then restores the saved value so later Guilog output behaves as
		// configured.
		boolean printSave = Guilog.print;
		Guilog.print = true;
		Guilog.out_println("DialogTest:: test Guilog");
		Guilog.print = printSave;
		
		// The Display has to exist before the cursor setup and shell creation below, since both
		// receive it. Every button handler also captures this display, and the worker threads use
		// it for syncExec.
		final Display display = new Display();
		CursorShape.buildCursorShape(display);
		final Shell pShell = new Shell(display, SWT.SHELL_TRIM);

		// FillLayout makes the single bordered composite fill the whole shell.
		FillLayout shellLayout = new FillLayout();
		pShell.setLayout(shellLayout);
		

		Composite topComp = new Composite(pShell, SWT.BORDER);

		// Buttons sit in one horizontal row that never wraps, each at its preferred size (pack)
		// and centred vertically, with 8 pixels between them and on every side.
		RowLayout layout = new RowLayout();
		layout.justify = false;
		layout.center = true;
		layout.type = SWT.HORIZONTAL;
		layout.wrap = false;
		layout.spacing = 8;
		layout.pack = true;
		layout.marginLeft = 8;
		layout.marginRight = 8;
		layout.marginTop = 8;
		layout.marginBottom = 8;

		topComp.setLayout(layout);

		Button button = new Button(topComp, SWT.PUSH);
		button.setText("Open TransferDialog");
		button.setVisible(true);
		// Handlers run on the UI thread. Each open method only starts a worker thread and returns,
		// so the event loop is never blocked while a dialog waits for input.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openTransferDialog(display, pShell);
			}
		});
		
		Button button1 = new Button(topComp, SWT.PUSH);
		button1.setText("Open YesNoDialog");
		button1.setVisible(true);
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openYesNoDialog(display, pShell);
			}
		});


		Button button2 = new Button(topComp, SWT.PUSH);
		button2.setText("Open ConfirmDialog");
		button2.setVisible(true);
		button2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openConfirmDialog(display, pShell);
			}
		});
		

		Button button3 = new Button(topComp, SWT.PUSH);
		button3.setText("Open AcceptDialog");
		button3.setVisible(true);
		button3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openAcceptDialog(display, pShell);
			}
		});
		
		Button button4 = new Button(topComp, SWT.PUSH);
		button4.setText("Open ButtonSelectionDialog");
		button4.setVisible(true);
		button4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openButtonSelectionDialog(display, pShell);
			}
		});
		
		Button button5 = new Button(topComp, SWT.PUSH);
		button5.setText("Open ReceiveScreen");
		button5.setVisible(true);
		button5.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openReceiveScreen(display, pShell);
			}
		});

		
		Menu menuBar = new Menu(pShell, SWT.BAR);
		pShell.setMenuBar(menuBar);

		MenuItem fileItem = new MenuItem(menuBar, SWT.CASCADE);
		fileItem.setText("&File");

		Menu fileMenu = new Menu(pShell, SWT.DROP_DOWN);
		fileItem.setMenu(fileMenu);

		MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
		// The tab-separated text only labels the item. setAccelerator is what binds Ctrl+S, and
		// pressing it fires the same selection listener as clicking Save.
		saveItem.setText("Save\tCtrl+S");
		saveItem.setAccelerator(SWT.CTRL + 's');
		
		saveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				System.err.println("Clicked save");				
			}
		});

		
		// Sizes the shell to fit the button row and menu bar before it is shown.
		pShell.pack(true);
		pShell.open();

		// Dispatches pending events, sleeps when none remain, and stops once the user closes the
		// shell. The display is disposed only after that.
		while (!pShell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
	
	/**
	 * Shows a TransferDialog and simulates a transfer of ten steps at half-second intervals, about
	 * five seconds in total unless the dialog's stop flag is raised.
	 */
	public static void openTransferDialog(final Display display, final Shell pShell) {
		class TestJob implements Runnable {
			public void run() {
				System.err.println("TestJob::run:: ENTER");

				DisableJob disableJob = new DisableJob(pShell);
				try {
					// syncExec runs the disable job on the UI thread and blocks this worker until
					// it finishes, so the shell is already disabled when the dialog is created.
					display.syncExec(disableJob);

					TransferDialog trDialog = new TransferDialog(display, pShell, 
							SWT.DIALOG_TRIM, "Bytes Sent:", 2);
					
					trDialog.open("File Transfer Dialog");
					
					trDialog.updateStatus("Sending dir1/file1");

					int ii;
					for (ii = 0; ii < 10; ii++) {
						try {
							// An interrupt only ends this pause early; the loop carries on.
							Thread.sleep(500);
						} catch (InterruptedException e) {}
						trDialog.updateProgress(ii);
						if (trDialog.getStopFlag()) {
							break;
						}
					}
					// Reports the last step reached. After a full run ii is 10, because the loop
					// increments past 9. If the stop flag is seen right after updateProgress(3),
					// the break leaves ii at 3 and 3 is reported again.
					trDialog.updateProgress(ii);
					trDialog.setFinished("Transfer Completed. Total Bytes Sent:");
					
					// Enable "Close" for test.
					trDialog.enableClose(true);

					// Test waitUntilClosed.
					trDialog.waitUntilClosed();

					System.err.println("TestJob::run:: EXIT");
				}
				finally {
					// This re-enables the pShell. It is not disabled if 
					// an exception occurs in DisableJob.
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}
				}

			}
		}

		TestJob testJob = new TestJob();	
		// Each click gets a fresh thread; the local TestJob captures the final display and pShell
		// parameters.
		Thread launcher = new Thread(testJob);
		launcher.start();
	}
	
	// Test YesNoDialog from a different thread.
	public static void openYesNoDialog(final Display display, final Shell pShell) {
		class TestJob implements Runnable {
			public void run() {
				System.err.println("YesNoDialog::TestJob::run:: ENTER");

				DisableJob disableJob = new DisableJob(pShell);
				try {
					display.syncExec(disableJob);

					// Built from the worker thread with the shell's own display. open blocks this
					// thread until the dialog closes, after which getHitYes gives the answer.
					YesNoDialog ynDlg = new 
						YesNoDialog(pShell.getDisplay(), pShell, "Action Required", "Do you want to continue?");
					ynDlg.open();

					System.err.println("YesNoDialog::TestJob::run:: returned from open.");

					if (ynDlg.getHitYes()) {
						System.err.println("Hit Yes");
					}
					else {
						// Any result other than Yes is reported as No.
						System.err.println("Hit No");
					}
					
				}
				finally {	
					// This re-enables the pShell. It is not disabled if 
					// an exception occurs in DisableJob.
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}

				}
				
				System.err.println("YesNoDialog::TestJob::run:: EXIT");
			}
		}

		TestJob testJob = new TestJob();	
		Thread launcher = new Thread(testJob);
		launcher.start();
	}
	
	
	// Test ConfirmDialog from a different thread.
	public static void openConfirmDialog(final Display display, final Shell pShell) {
		class TestJob implements Runnable {
			public void run() {
				System.err.println("ConfirmDialog::TestJob::run:: ENTER");

				DisableJob disableJob = new DisableJob(pShell);
				try {
					display.syncExec(disableJob);

					ConfirmDialog confirm = new ConfirmDialog(pShell, 
							SWT.DIALOG_TRIM);
					
					confirm.setTipMessage("Select Confirm to accept the statement. Select Decline to decline it");
					// Blocks this worker thread until the user responds. A true result is reported
					// as Confirm and false as Decline.
					boolean confirmResult = confirm.open(
							"Confirmation Required",
							"Do you want to continue");

					System.err.println("ConfirmDialog::TestJob::run:: returned from open.");
					
					if (confirmResult) {
						System.err.println("Hit Confirm");
					}
					else {
						System.err.println("Hit Decline");
					}
	
				}
				finally {
					// The shell is enabled again only if the disable step succeeded, and the
					// finally block makes this happen even when the dialog throws.
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}
				}
				
				System.err.println("ConfirmDialog::TestJob::run:: EXIT");
			}
		}

		TestJob testJob = new TestJob();	
		Thread launcher = new Thread(testJob);
		launcher.start();
	}
	
	// Test AcceptDialog from a different thread.
	public static void openAcceptDialog(final Display display, final Shell pShell) {
		
		class TestJob implements Runnable {
			public void run() {
				System.err.println("AcceptDialog::TestJob::run:: ENTER");

				DisableJob disableJob = new DisableJob(pShell);
				try {
					display.syncExec(disableJob);

					AcceptDialog acceptDlg = new 
							AcceptDialog(pShell, SWT.DIALOG_TRIM,
									"Synchronize Action", "Do you want to Synchronize?");
					
					acceptDlg.open();
						
					System.err.println("AcceptDialog::TestJob::run:: returned from open.");
						
					// hitYes and hitNo are checked separately, so when neither is set nothing is
					// printed.
					if (acceptDlg.hitYes()) {
						System.err.println("Hit Yes");
					}
					else if (acceptDlg.hitNo()) {
						System.err.println("Hit No");
					}
					
				}
				finally {
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}
				}
				
				System.err.println("AcceptDialog::TestJob::run:: EXIT");
			}
		}

		TestJob testJob = new TestJob();	
		Thread launcher = new Thread(testJob);
		launcher.start();
	}
	
	
	public static void openButtonSelectionDialog(final Display display, final Shell pShell) {
		class TestJob implements Runnable {
			public void run() {
				System.err.println("AcceptDialog::TestJob::run:: ENTER");

				DisableJob disableJob = new DisableJob(pShell);
				try {
					// TroubleWidget gets the display before the shell is disabled and the dialog
					// is built.
					TroubleWidget.setDisplay(display);
					display.syncExec(disableJob);

					String[] strList = {"Selection 1", "Selection 2", "Selection 3", 
							"Selection 4", "Selection 5"};
					
					// Writes the five sample entries to buttonSelList.txt, relative to the working
					// directory; that path is then passed to openAddOff.
					File openlogFile = new File("buttonSelList.txt");
					FileService.copyBufferToFile(strList, openlogFile);
	
					boolean good_selection = false;

					boolean update = true;
					boolean verify = true;
					boolean archive = false;

					// update and verify are passed as true and archive as false; APPLICATION_MODAL
					// blocks input to the other windows of the application while the dialog is
					// open.
					ButtonSelectionDialog selectionDialog =	new ButtonSelectionDialog(
							pShell, 
							SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL, 
							update, 
							verify, 
							archive, 
							"Select From List");

					// A false result is reported as nothing selected; the result only decides
					// which message is printed.
					good_selection = selectionDialog.openAddOff(openlogFile.toString());
					
					if (!good_selection) {
						System.err.println("Nothing was selected, open terminated.");
					}
					else {
						System.err.println("Good Selection");
					}
			
				}
				finally {
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}
				}
				
				System.err.println("AcceptDialog::TestJob::run:: EXIT");
			}
		}

		TestJob testJob = new TestJob();	
		Thread launcher = new Thread(testJob);
		launcher.start();
	}

	/**
	 * The job sets TroubleWidget's display, disables the parent shell on the UI thread and then
	 * re-enables it in the finally block, with no other work in between.
	 */
	public static void openReceiveScreen(final Display display, final Shell pShell) {
		class TestJob implements Runnable {
			public void run() {

				DisableJob disableJob = new DisableJob(pShell);
				try {
					TroubleWidget.setDisplay(display);
					display.syncExec(disableJob);

				}
				finally {
					if (disableJob.getDisabled()) {
						EnableJob enableJob = new EnableJob(pShell);
						display.syncExec(enableJob);			
					}
				}
				

			}
		}

		TestJob testJob = new TestJob();	
		Thread launcher = new Thread(testJob);
		launcher.start();
	}
	

}
