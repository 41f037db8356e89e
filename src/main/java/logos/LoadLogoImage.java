package logos;

import dialogues.WorkSpaceDialog;

import fileManagers.HistoryFileManager;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;

import pelmeLor.ImageDisposeListener;
import pelmeLor.ImageResource;

/**
 * Start-up splash: shows the product logo and, over it, the dialog that chooses the work folder.
 * open() is meant for a thread other than the display thread, which keeps dispatching events
 * meanwhile.
 */
public class LoadLogoImage {
	private static final String _classStr = "LoadLogoImage";

	/**
	 * True when the chosen work folder did not exist, or was empty, and is to be built as new.
	 */
	public static boolean newFolderFlag = false;

	private Shell logoShell;

	public LoadLogoImage() {
	}

	/**
	 * Returns the chosen work folder, or null when the user cancelled. A work folder given as the
	 * first argument is offered to the dialog.
	 */
	public String open(String[] args) {
		final String prefixStr = _classStr + "::open:: ";
		Guilog.out_println(prefixStr + "ENTER");
		final Display display = MainGui.display;
		newFolderFlag = false;

		display.syncExec(new Runnable() {
			public void run() {
				logoShell = new Shell(display, SWT.NO_TRIM);
				logoShell.setLayout(new FillLayout());
				Label logoLabel = new Label(logoShell, SWT.NONE);
				ImageResource image = new ImageResource(display, Install.imagesDir.getPath() + File.separator + Install.productLogoImage);
				logoLabel.setImage(image.getResource());
				logoShell.addDisposeListener(new ImageDisposeListener(image));
				logoShell.pack();
				// center the logo on the primary monitor
				Monitor primary = display.getPrimaryMonitor();
				Rectangle bounds = primary.getBounds();
				Rectangle rect = logoShell.getBounds();
				int x = bounds.x + (bounds.width - rect.width) / 2;
				int y = bounds.y + (bounds.height - rect.height) / 2;
				logoShell.setLocation(x, y);
				logoShell.open();
			}
		});

		String workFolder = null;
		try {
			String initialFolder = (args != null && args.length > 0) ? args[0] : Install.projectFolder;
			WorkSpaceDialog workDialog = new WorkSpaceDialog(logoShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL,
					Install.getDlgTitle("Work Folder"));
			// Blocks until the dialog is closed; null means Cancel.
			workFolder = workDialog.open(initialFolder, "Open");
		}
		finally {
			display.syncExec(new Runnable() {
				public void run() {
					if (logoShell != null && !logoShell.isDisposed()) {
						logoShell.dispose();
					}
				}
			});
		}

		if (workFolder == null) {
			Guilog.out_println(prefixStr + "cancelled; EXIT");
			return null;
		}

		File workDir = new File(workFolder);
		String[] entries = workDir.list();
		if (!workDir.exists() || (entries != null && entries.length == 0)) {
			newFolderFlag = true;
			workDir.mkdirs();
		}

		// The chosen folder goes to the top of the work folder history, in %home% form.
		File workHistory = new File(Install.homeDir + File.separator + Install.workSpaceHistory);
		HistoryFileManager historyManager = new HistoryFileManager();
		historyManager.updateHistory(null, workHistory, Install.setToPercentRealHome(workFolder), 0, true);

		Guilog.out_println(prefixStr + "workFolder=" + workFolder + " newFolderFlag=" + newFolderFlag);
		return workFolder;
	}
}
