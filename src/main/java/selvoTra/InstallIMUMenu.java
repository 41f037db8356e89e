/*
 * Adds a customize item, a separator and a clone item to the install menu passed in, each with its
 * own selection listener. The private tailorIMU helper opens a modal questions dialog in
 * non-verify mode on the install log path from AdminInstall, and returns when the dialog yields
 * null.
 */
package selvoTra;

import miviVia.AdminInstall;
import eltaVel.QuestionsCollectionDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class InstallIMUMenu {

	
	public InstallIMUMenu(Shell shell, Menu installMenu) 
	{
		// taileo IMU V51
		MenuItem taileoImuV51 = new MenuItem(installMenu, SWT.PUSH);
		taileoImuV51.setText ("Customize IMU Version 4.1");
		taileoImuV51.setEnabled(true);
		taileoImuV51.setToolTipText ("Customize IMU V5.1");
		taileoImuV51.addSelectionListener(new SelectionAdapter() 
 		{
 			public void widgetSelected(SelectionEvent e) 
 			{
 				boolean verify = false;	
 			}
 		});
		
		// add seperater, '-'
		new MenuItem(installMenu, SWT.SEPARATOR);
		// run IMUClone
		MenuItem imuClone = new MenuItem(installMenu, SWT.PUSH);
		imuClone.setText ("Clone IMU  libraries");
		imuClone.setEnabled(true);
		imuClone.addSelectionListener(new SelectionAdapter() 
 		{
 			public void widgetSelected(SelectionEvent e) 
 			{
 			}
 		});
		
		
	}
	
	private static void tailorIMU (Shell shell, String title ) 
	{
			boolean verify = false;	
 			// APPLICATION_MODAL blocks input to the application's other windows while the dialog
 			// is open, and DIALOG_TRIM gives it a title bar and close box.
 			QuestionsCollectionDialog selectionDlg = new QuestionsCollectionDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM, verify, title);
 				
 			String installFile = AdminInstall.getImuInstallLog();
 			String my_selection = selectionDlg.open(installFile);
 			if (my_selection == null) 
 			{
 					return;
 			}
	}
}
