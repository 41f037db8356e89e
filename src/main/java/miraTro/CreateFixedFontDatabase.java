/*
 * Builds a text file listing fixed-width font names, one per line, sorted and deduplicated by
 * name. Fonts are enumerated and measured through syncExec, so createDatabase can run on a worker
 * thread. A font is kept only if four 20-character runs of different glyphs all lay out at the
 * same width. checkExistance opens a dialog and must run on the UI thread, which main arranges
 * with syncExec before the background job, run through LaunchWithProgress, writes the file. Write
 * failures are reported through a popup posted with asyncExec.
 */
package miraTro;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.WarningPopup;
import pelmeLor.YesNoWarningDialog;

public class CreateFixedFontDatabase {
	
	private Display _display = null;
	private Shell   _shell   = null;
	private static  String delim = System.lineSeparator();
	
	public CreateFixedFontDatabase(Display display, Shell shell) {
		_display = display;
		_shell   = shell;
	}
	
	/**
	 * Returns true when the file is absent; otherwise the overwrite dialog's answer decides, so
	 * callers must be on the UI thread.
	 */
	public boolean checkExistance(String outFileName) {
		
		File file = new File(outFileName);
		boolean overwrite = true;
		if(file.exists()) {
			String msg=
					"Do you want to overwrite the following file: " + delim + delim +
					"\"" + outFileName + "\"";
			
			YesNoWarningDialog dialog=new YesNoWarningDialog(_shell,msg);
		    overwrite = dialog.open();
		}

		return overwrite;
	}
	
	public void createDatabase(String outFileName,  boolean scaled) {
		
		long startTimeMs = System.currentTimeMillis();
		FontData[] fontList = null;
		long endTimeMs = 0;
		// Carries the font list out of syncExec, which returns nothing; a null face name requests
		// fonts of every name, scaled or not according to the flag.
		class ListRunnable implements Runnable {
			public FontData[] flist;
			public void run() {
				flist = _display.getFontList(null, scaled);
			}
		};
		
		ListRunnable job = new ListRunnable();
		_display.syncExec(job);	
		fontList = job.flist;
		
		endTimeMs = System.currentTimeMillis();
		
		// Names are the only key, so a later FontData with an already-seen name is dropped by add,
		// and the set iterates in case-sensitive String order.
		final TreeSet<FontData> set = new TreeSet<FontData>(new Comparator<FontData>() {
				@Override public int compare(FontData f1, FontData f2) {
					return f1.getName().compareTo(f2.getName());
				}
			}
		);
			
		startTimeMs = System.currentTimeMillis();
		for(FontData fd:fontList){
			set.add(fd);
		}
		endTimeMs = System.currentTimeMillis();
		
		final LinkedList<FontData> fixedWidthFonts = new LinkedList<FontData>();
		
		for(final FontData fd : set) {
			final FontData syncFd = fd;
			// Font and TextLayout must be built on the UI thread, so each font is tested in its
			// own blocking syncExec; fixedWidthFonts is written only inside these calls and read
			// after all of them have returned.
			_display.syncExec(new Runnable() {
				@Override public void run() {
						TextLayout layout  = new TextLayout(_display);
						TextLayout layout2 = new TextLayout(_display);
						Rectangle wbounds;
						Rectangle wbounds2;
						Rectangle wbounds2a;
						Rectangle wbounds2b;
						
						Font font 	  	   = null;
						
						// Every font is probed at 10 points bold; only the face name is taken from
						// the FontData.
						font = new Font(_display, syncFd.getName(), 10, SWT.BOLD);
						
						layout.setFont(font);
						layout.setText("||||||||||||||||||||");
						// getBounds gives the pixel box of the whole single-line run, so its width
						// is the summed advance of all 20 glyphs. A monospaced face where every
						// run measures 120 passes the test below, while a proportional one where
						// the bars give 40 and the W run 260 fails it.
						wbounds = layout.getBounds();
						
						layout2.setFont(font);
						layout2.setText("WWWWWWWWWWWWWWWWWWWW");
						wbounds2 = layout2.getBounds();
						
						layout2.setFont(font);
						layout2.setText("********************");
						wbounds2b = layout2.getBounds();
						
						layout2.setFont(font);
						layout2.setText("....................");
						wbounds2a = layout2.getBounds();
						
						// a font is fixed-width when narrow and wide glyph runs measure the same
						if( (wbounds.width  == wbounds2.width )  &&
							(wbounds.width  == wbounds2a.width ) &&
							(wbounds.width  == wbounds2b.width) 
						  ) {
							fixedWidthFonts.add(syncFd);				
						}
						
						// Disposing frees native resources; skipping it would leak one font and
						// two layouts for every probed face.
						font.dispose();
						layout.dispose();
						layout2.dispose();
					}				
				})
				;
		}
		
		boolean ioError = false;
		// Opening truncates any existing file; the inner BufferedWriter closes before fw0,
		// flushing the buffered lines.
		try (FileWriter fw0  = new FileWriter (outFileName)) {
			try(BufferedWriter bw0 = new BufferedWriter(fw0)) {
				String buf = null;
				for(FontData fd : fixedWidthFonts) {
					buf = fd.getName();
					String theLine = buf + System.lineSeparator();
					bw0.write(theLine, 0, theLine.length());
				}
			}
		} catch (FileNotFoundException ex) {
			// Both handlers build the same message and show it through asyncExec, so the worker
			// does not block on the UI; FileNotFoundException has to come before its superclass
			// IOException.
			String msg = "IOException: " + outFileName + ": " + ex.getMessage();
		
			_display.asyncExec(new Runnable() {
				public void run() {
					new WarningPopup(_shell, msg);
				}				
			});
			
		} catch (IOException ex) {
			String msg = "IOException: " + outFileName + ": " + ex.getMessage();
			
			_display.asyncExec(new Runnable() {
				public void run() {
					new WarningPopup(_shell, msg);
				}				
			});
			
		}
	    		
		return;
	}
		
	
	public static void main(String[] args) {		
		
		final Display display = new Display();
		final Shell   shell   = new Shell(display,
									      SWT.SHELL_TRIM);
		
		shell.setLayout(new FillLayout());		
		Label label = new Label(shell, SWT.CENTER);
		label.setText("Create Fonts Database");		
		
		shell.pack();
		shell.open();
		
		// Worker job for the progress launcher: it waits a second, asks about overwriting on the
		// UI thread, then builds the database from scaled fonts.
		Runnable job1 = new Runnable(){
			public void run() {
				CreateFixedFontDatabase cffd = new CreateFixedFontDatabase(display, shell);
				final String fname = "fonts-scaled.dat";
				try {
					Thread.sleep(1000);
				} catch(InterruptedException ex) {}
				
				// holder so the UI thread can hand back the overwrite decision
				class BooleanReturn {
					public boolean result;
					BooleanReturn(){
						result = false;
					}
				}
				
				final BooleanReturn result = new BooleanReturn();
				display.syncExec(new Runnable() {
					public void run() {
						result.result = cffd.checkExistance("fonts-scaled.dat");
						}
					});
				
				// The file is written only if it was absent or the overwrite was confirmed.
				if(result.result) cffd.createDatabase("fonts-scaled.dat", true);
			}
		};
		
		LaunchWithProgress launcher=new LaunchWithProgress(shell, 
				SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL, 
			    "Please Wait for the Font Database to be Created",
			     job1,
			     0,
			     true,
			     null);
		launcher.run();
		// Runs once launcher.run has returned, releasing the display.
		display.dispose();
		
	}
}
