/*
 * Runs a modal progress window that shows live progress from a shared ProgressLoopFlag alongside a
 * STOP button. run records its thread and returns when ProgressStop.inhibit_wait4 is set.
 * Otherwise it finds or creates a display, publishes it in the flag, clears loop_end and
 * end_forced, builds the window and pumps events. After each dispatch it rewrites the title from
 * the message, the item counts and the elapsed seconds, and the infobox from the flag's
 * progress_message. STOP sets both flag fields and interrupts the recorded thread, and an
 * interrupt makes the catch dispose the shell and display.
 */
package run;

import dialogues.DialogArea;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class ProgressWait4 implements Runnable {
	public boolean stop_wait;
	private String message;
	private Shell shell;
	private Display display;
	public ProgressLoopFlag stopFlag;
	private Label infobox;
	/**
	 * Set at the start of run and interrupted by the STOP listener; it stays null until run is
	 * called.
	 */
	private Thread thread;
	private String my_message;
	/**
	 * Optional window icon from the second constructor. The button icon built in createContents is
	 * a separate local image.
	 */
	private Image image;
	
	public ProgressWait4(ProgressLoopFlag i_stopFlag, String i_message) {
		stop_wait = false;
		my_message = "";
		message = i_message;
		stopFlag = i_stopFlag;
		infobox = null;
		thread = null;
		image = null;
		
	}
	public ProgressWait4(ProgressLoopFlag i_stopFlag, String i_message, Image i_image) {
		stop_wait = false;
		my_message = "";
		message = i_message;
		stopFlag = i_stopFlag;
		infobox = null;
		thread = null;
		image = i_image;
	}
	
	@Override
	public void run() {
		thread = Thread.currentThread();
		if (ProgressStop.inhibit_wait4) {
			return;
		}
		if (Display.getCurrent() == null ) {
			display = new Display();	
		}
		else {
			display = Display.getCurrent();
		}
		stopFlag.threadDisplay = display;
		
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		// Only the constructor that takes an image gives the shell an icon and a tooltip.
		if (image != null) {
			shell.setImage(image);
			shell.setToolTipText("File Transfer stop button");
		}
		
		stop_wait = false;
		stopFlag.loop_end = false;
		stopFlag.end_forced = false;
		createContents(shell, display);
		shell.open();
		
		boolean run_flag = true;
		
		
		long waited = 0L;
		long start_milliseconds = System.currentTimeMillis();
		long current_milliseconds = System.currentTimeMillis();
		int secs = 1;
		int milliseconds = 0;
		// This is 0 * 1, so each pass calls Thread.sleep(0) and the pace comes from display.sleep,
		// which blocks until an event arrives or the display is woken. The title and infobox
		// therefore change only at those moments.
		int lapsed_wait = milliseconds * secs;
		String temp_message = "";
		while (run_flag && !stop_wait) {
			try {
				Thread.sleep(lapsed_wait);
				if (!display.readAndDispatch() ) {
					display.sleep();
				}
				current_milliseconds = System.currentTimeMillis();
				// Whole seconds by integer division: 12999 ms gives 12.
				waited = (current_milliseconds - start_milliseconds)/1000L;
				temp_message = message;
				// A total_count of -1 leaves the counts out. Otherwise, with message "Copying",
				// item_count 3, total_count 10 and 12 seconds, the title reads "Copying 3 of 10,
				// time elapsed=12 seconds".
				if (stopFlag.total_count != -1) {
					temp_message = temp_message + " " + stopFlag.item_count+
				    		" of "+stopFlag.total_count;
				}
				temp_message = temp_message +","+" time elapsed="+waited+" seconds";
				shell.setText(temp_message);
				my_message = stopFlag.progress_message;
				// A message over 64 characters keeps only its last 56, after a ". . . " prefix,
				// and the full text goes in the tooltip; for a 100-character message that is
				// characters 44 to 99.
				if (my_message.length() > 64) {
					infobox.setToolTipText(my_message);
					my_message = my_message.substring(my_message.length()-56, my_message.length());
					infobox.setText(". . . "+my_message);
				}
				else {
					infobox.setText(my_message);
					infobox.setToolTipText(my_message);
				}	
			}
			catch (InterruptedException e) {
				Guilog.out_println("ProgressWait4: thread stopped");
				shell.dispose();
				display.dispose();
				stop_wait = true;
				run_flag = false;
			}
		}
		// Disposing the display also disposes its shells, so this runs at most once; it cleans up
		// when the loop ended through stop_wait rather than an interrupt.
		while (!shell.isDisposed()) {
			shell.dispose();
			display.dispose();
		}
	}
	public void setMessage(String i_message) {
		message = i_message;
	}
	private void createContents(Shell shell, Display display) {
				
		shell.setText(message); 
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);
		DialogArea container =  new DialogArea(shell, SWT.NONE);
		FormLayout dlgLayout = new FormLayout();
		dlgLayout.marginWidth = 2;
		dlgLayout.marginHeight = 2;
		dlgLayout.spacing = 2;
		container.setLayout(dlgLayout);
		
		// top comp
		Composite topComp = new Composite(container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 0;
		topCompLayout.marginHeight = 0;
		topCompLayout.spacing = 1;
		topComp.setLayout(topCompLayout);
		// label in top comp
		Label label = new Label(topComp, SWT.NONE);
		label.setVisible(true);
		label.setEnabled(true);	
				
		//bottom comp
		Composite bottomComp = new Composite(container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 1;
		bottomComp.setLayout(bottomCompLayout);
		//stop_button in bottom comp
		Button stopButton = new Button (bottomComp, SWT.PUSH);
	    stopButton.setText("");
	    stopButton.setVisible(true);
	    stopButton.setEnabled(true);
	    stopButton.setSelection(false);
	    stopButton.setToolTipText("STOP");
	    String button_img_name = Install.imagesDir.getPath() + File.separator + "stopButton_icon_64.bmp";
	    final Image image = new Image (display, button_img_name);
	    stopButton.setImage(image);
	    stopButton.addDisposeListener(new DisposeListener() {
	    	public void widgetDisposed(DisposeEvent e) {
	    		image.dispose();
	    	}
	    });
		
	    ProgressBar bar = new ProgressBar(bottomComp, SWT.INDETERMINATE);
		bar.setBounds(0, 0, 800, 5);
		// infobox in bottom comp
		infobox = new Label(bottomComp, SWT.WRAP);
		infobox.setVisible(true);
		infobox.setEnabled(true);
		my_message = stopFlag.progress_message;
		// Here the limits are 48 and 40 rather than the loop's 64 and 56, so the first text shown
		// can be cut shorter than later updates.
		if (my_message.length() > 48) {
			infobox.setToolTipText(my_message);
			my_message = my_message.substring(my_message.length()-40, my_message.length());
			infobox.setText(". . . "+my_message);
		}
		else {
			infobox.setText(my_message);
			infobox.setToolTipText(my_message);
		}	
		
		
						
		FormData topCompData = new FormData();
		topCompData.top = new FormAttachment(0,0);
		topCompData.left = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		topCompData.bottom = new FormAttachment(bottomComp,0);
		topComp.setLayoutData(topCompData);
		
		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0,0);
		labelData.left = new FormAttachment(0,0);
		label.setLayoutData(labelData);
		
		FormData bottomCompData = new FormData();
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomCompData.left = new FormAttachment(0,0);
		bottomCompData.right = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		FormData stopButtonData = new FormData();
		stopButtonData.top = new FormAttachment(0,0);
		stopButtonData.right= new FormAttachment(100,0);
		// The button and bar stop 15 pixels above the infobox, which spans the full width along
		// the bottom edge.
		stopButtonData.bottom = new FormAttachment(infobox,-15);
		stopButton.setLayoutData(stopButtonData);
		
		FormData barData = new FormData();
		barData.top = new FormAttachment(0,0);
		barData.left= new FormAttachment(0,0);
		barData.right = new FormAttachment(stopButton,-10);
		barData.bottom = new FormAttachment(infobox,-15);
		bar.setLayoutData(barData);
		
		FormData infoboxData =  new FormData();
		infoboxData.left = new FormAttachment(0,0);
		infoboxData.right = new FormAttachment(100,0);
		infoboxData.bottom = new FormAttachment(100,0);
		infobox.setLayoutData(infoboxData);
		
		Color colorWhite = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		infobox.setBackground(colorWhite);
			
		// size the dialog from a sample text, then clear the label
		label.setText("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");	
		// The size is measured while the label holds text and is stored before the label is
		// cleared.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		
		label.setText("");
		
		stopButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("ProgressWait4: hit STOP button");
				stopFlag.loop_end = true;
				stopFlag.end_forced = true;
				// Interrupts the thread recorded in run, which is also the thread dispatching this
				// event, so the pending interrupt reaches the loop's Thread.sleep and catch on
				// that same thread.
				thread.interrupt();
			}
		});
		shell.pack();
	}
}
