/*
 * Runs on a worker thread: it disables the parent shell on the display thread, asks a yes/no
 * question through YesNoDialog, and in finally re-enables the shell only when DisableJob reports
 * that it really disabled it.
 */
package dialogues;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import swtUtil.DisableJob;
import swtUtil.EnableJob;

class TestJob implements Runnable {

    private final Shell pShell;
	private final Display display;

	TestJob(Shell shell, Display display) {
		pShell = shell;
		this.display = display;
	}


	public void run() {

       DisableJob disableJob = new DisableJob(pShell);
     try {
      display.syncExec(disableJob);
      YesNoDialog ynDlg = new YesNoDialog(pShell.getDisplay(), pShell, "Action Required", "Do you want to continue?");
      ynDlg.open();
      boolean hitYes = ynDlg.getHitYes();

        } finally {

      if(disableJob.getDisabled()) {
      EnableJob enableJob = new EnableJob(pShell);
      display.syncExec(enableJob);
        }
     }
	}
}
