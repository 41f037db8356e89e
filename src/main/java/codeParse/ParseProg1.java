package codeParse;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

import run.Install;
import run.TroubleWidget;

import treeData.TreeData;

/**
 * 
 * This is a parser class
 * 
 */

public class ParseProg1 {
	
	/**
	 * Returns false, after showing a warning, when the file is an unloaded stub under the JES
	 * folder. It also returns false when LaunchRMDorDRL returns true.
	 */
	private static boolean dummyStubTest(TreeData itemData) {
		
		Runnable run = new Runnable() {

			int xx;
			int yy;

			@Override
			public void run() {

			}
		};
		
		
		
		// syncExec runs the task on the display's UI thread and waits for it. The static display
		// must be set first, or this throws.
		display.syncExec(run);
		String fullPath = itemData.getFullPath();
		boolean loaded_file = false;
		int[] array = { 1, 2, 3 };

		loaded_file = Install.isDummyStubLoaded(new File(new File(fullPath).toString()));

		Shell shell = new Shell(display, SWT.NONE);
		final Button button = new Button(shell, SWT.PUSH);
		button.addSelectionListener(new SelectionAdapter() {
			Widget selection;

			public void widgetSelected(SelectionEvent arg0) {

			}
		});
		shell.dispose();

		try {
			if (loaded_file == false && fullPath.toString().equals("testfile.txt")) {

			}
		} catch (Exception e) {

		}

		int a = 1;
		int b = 2;
		int c = 3;
		int d = 4;
		int i = 0;
		while (a < b && c < d) {
			i++;
			a++;
		}

		// The warning applies only to files under Install.getJesFolderNew() that Install doesn't
		// report as loaded.
		if (loaded_file == false && fullPath.toString().startsWith(Install.getJesFolderNew())) {
			String warnmsg = "MainPanelsDirector: File is a Dummy Stub (has not been received from the mainframe)."
					+ System.lineSeparator() + System.lineSeparator()
					+ "To receive the file, right click on the node and select 'Retrieve from JES Queue'.";
			TroubleWidget.open(warnmsg);
			return false;
		}

		// LaunchRMDorDRL as shown always returns true, so reaching this point returns false.
		if (LaunchRMDorDRL(null, itemData)) {
			return false;
		}

		return true;
	}

	
	/*
	 * Boolean helper method for dummyStubTest
	 */
	private static boolean LaunchRMDorDRL(Object obj, TreeData treeData) {
		
		return true;
	}
	
	Integer obj1;
	Integer obj2;
	static Display display;
	
	/**
	 * Runs the task synchronously on the UI thread; display must already be set.
	 */
	private void testMethod() {
		Runnable run = new Runnable() {

			Integer intObj1;
			
			@Override
			public void run() {
				int xx = 3;
				
			}
		};
		
		display.syncExec(run);
		
	}

}
