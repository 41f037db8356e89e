package mainShell;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

/**
 * Looks up the system program for PDF documents once the main shell is open, so the log tells
 * whether documents and reports launched with Program.launch can be shown. Must run on the UI
 * thread.
 */
public class FindPDFViewer {

	public static void find(Display display, Shell shell) {
		if (display == null || display.isDisposed() || shell.isDisposed()) return;
		Program viewer = Program.findProgram(".pdf");
		if (viewer == null) {
			Guilog.out_println("FindPDFViewer::find:: no program is associated with .pdf files");
		} else {
			Guilog.out_println("FindPDFViewer::find:: .pdf files open with " + viewer.getName());
		}
	}

}
