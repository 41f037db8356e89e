package runWithProgress;

import java.io.File;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ProgressWait2a;

/**
 * Copies one file over another and gives the copy the source's time stamp. open() copies on the
 * calling thread; open(Shell) shows a progress window while the copy runs.
 */
public class PasteFile {
	private File paste_from;
	private File paste_to;
	private ProgressWait2c progress = null;

	public PasteFile(File i_from, File i_to) {
		paste_from = i_from;
		paste_to = i_to;
	}

	/**
	 * Returns true when the copy finished. An IO error is shown to the user and gives false.
	 */
	public boolean open() {
		// The copy itself is the one ProgressWait2a runs behind its wait dialog.
		ProgressWait2a copyJob = new ProgressWait2a(null, paste_from, paste_to, null);
		ProgressWait2a.PasteFile paste = copyJob.new PasteFile();
		return paste.open();
	}

	/**
	 * Runs open() under a RunThreadWithProgress window on the display thread; the caller may be
	 * any thread and waits until the copy is done.
	 */
	public boolean open(final Shell pShell) {
		final Shell parent = (pShell == null || pShell.isDisposed()) ? Install.mainGui.shell : pShell;

		class ProgressJob implements Runnable {
			public boolean result = false;
			public void run() {
				RunThreadWithProgress runProgress = new RunThreadWithProgress(parent, SWT.NONE, PasteFile.this,
						"Copying " + paste_from.getName());
				runProgress.open();
				result = runProgress.getBoolean();
			}
		}
		ProgressJob job = new ProgressJob();
		if (Display.getCurrent() == null) {
			MainGui.display.syncExec(job);
		}
		else {
			job.run();
		}
		Guilog.out_println("PasteFile::open:: result=" + job.result + " for " + paste_to);
		return job.result;
	}

	/**
	 * ProgressWait2x invokes this by reflection before open.
	 */
	public boolean setProgress(ProgressWait2c i_progress) {
		progress = i_progress;
		return true;
	}
}
