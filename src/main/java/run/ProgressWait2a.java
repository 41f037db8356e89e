/*
 * Copies one file to another while an indeterminate wait dialog is shown. run finds or creates an
 * SWT display and opens a ProgressWait2b dialog. It then posts a task to that display which copies
 * source to dest through PasteFile and copyWithFileChannel, records the result in run_flag and
 * closes the dialog. When run created the display itself, it pumps events until that task finishes
 * and then disposes the display; otherwise it returns at once and the copy runs later on the
 * display's thread.
 */
package run;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class ProgressWait2a implements Runnable {
	public boolean stop_wait;
	public String message;
	public Shell shell;
	public Display display;
	public boolean constructed;
	File source;
	File dest;
	/**
	 * Result of the copy, read through getRunFlag: false until the posted task has run, and false
	 * when the copy threw.
	 */
	private boolean run_flag;
	
	public ProgressWait2a(Shell i_shell, File i_source, File i_dest, String i_message) {
		stop_wait = false;
		message = i_message;
		source = i_source;
		dest = i_dest;
		shell = i_shell;
		run_flag = false;
		Guilog.out_println("ProgressWait2a: constructor exit");
	}
	
	@Override
	public void run() {
		run_flag = false;
		boolean own_display = false;
		// One-element array so the anonymous task can set it and the loop below can read it; a
		// plain local could not be assigned from inside the task.
		final boolean[] copy_done = { false };
		if (Display.getCurrent() == null ) {
			display = new Display ();	
			own_display = true;
		}
		else {
			display = Display.getCurrent();
		}
		Guilog.out_println("ProgressWait2a: run method entered");
		
		constructed = true;
		// The shell given to the constructor is replaced here, and the dialog is parented to this
		// new shell.
		shell = new Shell (display,  SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		Guilog.out_println("ProgressWait2a: instantiating PleaseWaitDialog");
		ProgressWait2b pwd = new ProgressWait2b(shell, message);
		Guilog.out_println("ProgressWait2a: openning PleaseWaitDialog");
		pwd.open();
		Guilog.out_println("ProgressWait2a: before SyncExec");
		// copy the file on the UI thread, then close the wait dialog
		display.asyncExec( new Runnable() {public void run() {
			Guilog.out_println("ProgressWait2a: run SyncExec");
			PasteFile paste = new PasteFile();
			run_flag = paste.open();
			Guilog.out_println("ProgressWait2a: run SyncExec after paste");
			try { Thread.sleep(0); }
			catch( InterruptedException intEx ) { }
			Guilog.out_println("ProgressWait2a: normal thread exit, run_flag="+run_flag);
			pwd.close();
			copy_done[0] = true;
		}});
		if (own_display) {
			while (!copy_done[0]) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			display.dispose();
		}
		 
	}
	public boolean getRunFlag() {
		return (run_flag);
	}
	public  class PasteFile {
		public boolean open() {
			boolean ioflag = false;
			try {
				ioflag = copyWithFileChannel(source,dest);
				long time_inmilliseconds = source.lastModified();
				dest.setLastModified(time_inmilliseconds);
			}
			catch(IOException e) {
				String emsg = e.getMessage();
				TroubleWidget.open("TreeContextMenu:pasteFile: paste error\n"+emsg);
				System.err.println("TreeContextMenu:pasteFile: paste error\n "+emsg);
				ioflag = false;
			}
			return(ioflag);
		}
	} 
	/**
	 * Returns true only when the transfer ends without an exception; any IOException propagates
	 * after both channels are closed. Opening dest with FileOutputStream creates or truncates it,
	 * and transferFrom copies from position 0 for the source's full size.
	 */
	private static boolean copyWithFileChannel(final File source, final File dest) throws IOException {
		boolean ioflag = false;
		FileChannel in_Channel = null;
		FileChannel out_Channel = null;
		try {
			in_Channel = new FileInputStream(source).getChannel();
			out_Channel = new FileOutputStream(dest).getChannel();
			out_Channel.transferFrom(in_Channel, 0, in_Channel.size());
			ioflag = true;
		} finally {
			if (out_Channel != null) {
				out_Channel.close();
			}
			if (in_Channel != null) {
				in_Channel.close();
			}
		}
		return(ioflag);
	}
}
