/*
 * Builds a text file listing installed font names, one per line, sorted and deduplicated by name.
 * createDatabase can run off the UI thread because every Display access goes through syncExec, and
 * error popups are posted back with asyncExec. checkExistance opens a dialog, so it must run on
 * the UI thread. main therefore asks about overwriting inside syncExec, and only then calls
 * createDatabase from the background job handed to LaunchWithProgress. In this class every
 * enumerated font name reaches the file once its sample strings have been laid out.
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
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import pelmeLor.WarningPopup;
import pelmeLor.YesNoWarningDialog;

public class CreateAllFontDatabase {
	
	private Display _display = null;
	private Shell   _shell   = null;
	private static  String delim = System.lineSeparator();
	
	public CreateAllFontDatabase(Display display, Shell shell) {
		_display = display;
		_shell   = shell;
	}
	
	/**
	 * Returns true straight away when the file is absent; otherwise it returns the answer from the
	 * overwrite dialog, so it must be called on the UI thread.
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
		// Local Runnable carries the font array back from the UI thread, since syncExec has no
		// return value; passing null as the face name asks SWT for fonts of every name.
		class ListRunnable implements Runnable {
			public FontData[] flist;
			public void run() {
				flist = _display.getFontList(null, scaled);
			}
		};
		
		ListRunnable job = new ListRunnable();
		// syncExec blocks until run completes, so flist is already set when it is read on the next
		// line.
		_display.syncExec(job);	
		fontList = job.flist;
		
		endTimeMs = System.currentTimeMillis();
		
		// Ordering by name alone makes same-named entries equal, so only the first FontData for
		// each name is kept, e.g. a bold and a regular Arial collapse to one; iteration follows
		// String.compareTo, so uppercase sorts before lowercase ("Zeta" before "alpha").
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
			// Each font is handled inside its own syncExec because Font and TextLayout must be
			// created on the UI thread; the font and both layouts are disposed at the end to
			// release their native resources.
			_display.syncExec(new Runnable() {
				@Override public void run() {
						TextLayout layout  = new TextLayout(_display);
						TextLayout layout2 = new TextLayout(_display);
						
						Font font 	  	   = null;
						
						font = new Font(_display, syncFd.getName(), 10, SWT.BOLD);
						
						layout.setFont(font);
						layout.setText("||||||||||||||||||||");
						layout.getBounds();
						
						layout2.setFont(font);
						layout2.setText("WWWWWWWWWWWWWWWWWWWW");
						layout2.getBounds();
						
						layout2.setFont(font);
						layout2.setText("********************");
						layout2.getBounds();
						
						layout2.setFont(font);
						layout2.setText("....................");
						layout2.getBounds();
						
						// Added with no width check, so the list ends up holding every name from
						// the set, in set order.
						fixedWidthFonts.add(syncFd);				
						
						font.dispose();
						layout.dispose();
						layout2.dispose();
				}
			});
		}
		
		boolean ioError = false;
		// FileWriter truncates any existing file and uses the platform default charset; the inner
		// BufferedWriter closes first, flushing its buffer into fw0.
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
			// FileNotFoundException must be caught before its superclass IOException; both report
			// through a popup posted with asyncExec, so this thread does not wait on the UI.
			ex.printStackTrace();
			final String msg = "CreateAllFontDatabase: createDastabase FileNotFoundException: " + "\n" +
				    "outFile=" + outFileName  + "\n" + "message=" + ex.getMessage();
			
			_display.asyncExec(new Runnable() {
				public void run() {
					new WarningPopup(_shell, msg);
				}				
			});
			
		} catch (IOException ex) {
			ex.printStackTrace();
			final String msg = "CreateAllFontDatabase: createDastabase IOException: " + "\n" +
				    "outFile=" + outFileName  + "\n" + "message=" + ex.getMessage();
			
			_display.asyncExec(new Runnable() {
				public void run() {
					new WarningPopup(_shell, msg);
				}				
			});
			
		}
	    		
		return;
	}
	
	public static void main(String[] args) {		
		
		Display display = new Display();
		Shell   shell   = new Shell(display,
				SWT.SHELL_TRIM);
		
		shell.setLayout(new FillLayout());		
		Label label = new Label(shell, SWT.CENTER);
		label.setText("Create Fonts Database");		
		
		shell.pack();
		shell.open();
		
		// Runs as the progress launcher's job; the one-second sleep comes before the overwrite
		// question, and an interrupt just ends the sleep early.
		Runnable job1 = new Runnable(){
			public void run() {
				CreateAllFontDatabase cffd = new CreateAllFontDatabase(display, shell);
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
				
				// Writes the database only when the file is new or the user agreed to overwrite
				// it.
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
		// Reached after launcher.run returns; disposing the display releases it.
		display.dispose();
		
	}
}
