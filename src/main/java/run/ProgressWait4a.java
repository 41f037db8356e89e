/*
 * Shows a modal progress dialog with an indeterminate bar, a stop button and a one-line info
 * label, run as a Runnable on its own UI thread. run builds the shell through createContents, then
 * polls the shared ProgressLoopFlag about every 100 ms, putting item counts and elapsed seconds in
 * the title and the latest progress_message in the label. Pressing stop marks the flag as forced
 * to end and interrupts the run thread, which closes the dialog; another thread can end it by
 * setting stop_wait. The display is disposed only when run created it.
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

public class ProgressWait4a implements Runnable {
	
	/**
	 * Set true by another thread to end the polling loop; run resets it to false before the loop
	 * starts, so setting it before run begins has no effect.
	 */
	public boolean stop_wait = false;
	private String message;
	private Shell shell;
	private Display display;
	private boolean constructed;
	/**
	 * Shared with the code being watched: run reads item_count, total_count and progress_message
	 * from it, and the stop button writes loop_end and end_forced.
	 */
	public ProgressLoopFlag stopFlag;
	private Label infobox;
	private String my_message = "";
	private Thread thread;
	private Image image;
	/**
	 * True when run found no display on its thread and created one; only then does run dispose the
	 * display when it finishes.
	 */
	private boolean ownDisplay;
	
	public ProgressWait4a(ProgressLoopFlag i_stopFlag, String i_message) {
		message = i_message;
		stopFlag = i_stopFlag;
		infobox = null;
		thread = null;
		image = null;
	}
	
	/**
	 * Same as the two-argument constructor, except that the image becomes the shell's icon and the
	 * shell gets a tooltip.
	 */
	public ProgressWait4a(ProgressLoopFlag i_stopFlag, String i_message, Image i_image) {
		message = i_message;
		stopFlag = i_stopFlag;
		infobox = null;
		thread = null;
		image = i_image;
	}
	
	public void run() {
		
		// Captured before createContents because the stop button's listener calls interrupt on
		// this field.
		thread = Thread.currentThread(); // used to stop thread by setting interrupt flag
		
		// When ProgressStop.inhibit_wait4 is set, run returns before creating any display or
		// shell, so constructed stays false.
		if (ProgressStop.inhibit_wait4) return;
		
		// use current display if there is one
		ownDisplay = Display.getCurrent() == null;
		if (Display.getCurrent() == null) {
		    display = new Display();
		}
		else display = Display.getCurrent();
		
		shell = new Shell(display, SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		if(image != null) {
			shell.setImage(image);
			shell.setToolTipText("File Transfer stop button");
		} 
		// The flags are reset before the shell opens so values left on the same flag objects by an
		// earlier use do not end this dialog at once.
		stop_wait = false; 
		stopFlag.loop_end = false;
		stopFlag.end_forced = false;
		createContents (shell, display); 
		shell.open ();
		constructed = true;
		boolean run_flag = true;
		
		long waited = 0;
		long start_milliseconds = System.currentTimeMillis ();
		long current_milliseconds = System.currentTimeMillis ();
		int secs = 1;
		int milliseconds = 100;
		// lapsed_wait is 100 * 1 = 100 ms, the pause before each event check.
		int lapsed_wait = milliseconds * secs;
		String temp_message = "";
		while (run_flag && !stop_wait) {
			try {
				Thread.sleep(lapsed_wait);
				// readAndDispatch handles one pending event, such as a stop click; when none is
				// pending, display.sleep blocks this thread until an event or wake arrives, so the
				// title and label refresh only after UI events.
				if (!display.readAndDispatch ()) {display.sleep ();}
				current_milliseconds = System.currentTimeMillis();
				// Whole seconds by integer division: 2,750 ms since the start gives 2.
				waited  = (current_milliseconds - start_milliseconds)/1000;
				
				temp_message = message;
				
				// optionally add in file count data
				if (stopFlag.total_count != -1) {
					temp_message += (" " + stopFlag.item_count + " of " + stopFlag.total_count);
				}
				
				// add to title bar message: time elapsed
				temp_message += (","   + " time elapsed=" + waited + " seconds");
				shell.setText(temp_message);

				// update the info text box
				my_message = stopFlag.progress_message;
				int max_message_length = 64;
				// Long messages keep only their tail: with the 64-character limit the last 56
				// characters follow ". . . ", so a 100-character message is shown from index 44,
				// while the tooltip holds the full text.
				if(my_message.length() > max_message_length) {
					infobox.setToolTipText(my_message); // set complete message into tool tip
					my_message = my_message.substring(my_message.length() - (max_message_length-8), my_message.length());
					infobox.setText(". . . " + my_message);
				}
				else {
					infobox.setText(my_message);
					infobox.setToolTipText(my_message); // set short complete message into tool tip
				}

			} catch (InterruptedException e) {
				// Reached when this thread is interrupted, for example by the stop button: its
				// listener runs on this same thread inside readAndDispatch, so the set interrupt
				// flag makes the next Thread.sleep throw; the shell, and the display if run
				// created it, are disposed here and the loop exits.
				Guilog.out_println("ProgressWait4: thread stopped");
				shell.dispose();
				if (ownDisplay) display.dispose();
				stop_wait = true;
				run_flag = false;
			}
		}
		// Disposes the shell, and the display if this run created it, after the loop ends through
		// stop_wait; after the catch block they are already disposed.
		while (! shell.isDisposed()) {shell.dispose();if (ownDisplay) display.dispose();}
	}
	
	/**
	 * Changes the base title text; the polling loop uses the new value on its next pass.
	 */
	public void setMessage (String i_message) {
		message = i_message;
	}
	
	/**
	 * Builds the dialog inside a DialogArea with FormLayout: a top composite holding a label used
	 * only for sizing, above a bottom composite with the progress bar, the stop button to its
	 * right and the info label across the bottom. It also fills infobox once from progress_message
	 * and wires the stop button, so run must call it before opening the shell and before the loop
	 * touches infobox.
	 */
	private void createContents (final Shell shell, Display display) {
		shell.setText(message);
		FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		
	    final DialogArea container = new DialogArea(shell, SWT.NONE);
	    FormLayout dlgLayout = new FormLayout();
	    dlgLayout.marginWidth  = 2;
	    dlgLayout.marginHeight = 2;
	    dlgLayout.spacing = 2;
	    container.setLayout(dlgLayout);
	    
		// top area holding the sizing label
	    Composite topComp = new Composite (container, SWT.NONE);
		FormLayout topCompLayout = new FormLayout();
		topCompLayout.marginWidth = 0;
		topCompLayout.marginHeight = 0;
		topCompLayout.spacing = 1;
		topComp.setLayout(topCompLayout);
	    
		// This Label is used only to size the dialog.
		final Label label = new Label(topComp, SWT.NONE);
		label.setVisible(true);
		label.setEnabled(true);
		
		// This Composite holds the progress bar, the stop button
		// and the info box.
	    Composite bottomComp = new Composite (container, SWT.NONE);
		FormLayout bottomCompLayout = new FormLayout();
		bottomCompLayout.marginWidth = 0;
		bottomCompLayout.marginHeight = 0;
		bottomCompLayout.spacing = 1;
		bottomComp.setLayout(bottomCompLayout);

		// stop button at the right
	    final Button stopButton = new Button(bottomComp, SWT.PUSH);
	    stopButton.setText("");
	    stopButton.setVisible(true);
	    stopButton.setEnabled(true);
	    stopButton.setSelection(false);
	    stopButton.setToolTipText("STOP");
	    
	    // The button image is read from Install.imagesDir and freed by the dispose listener below
	    // when the button is disposed together with the shell.
	    final Image image = new Image(display, Install.imagesDir.getPath() + File.separator + "stopButton_icon_64.bmp");
	    stopButton.setImage(image);
	    stopButton.addDisposeListener(new DisposeListener() {
	    	public void widgetDisposed(DisposeEvent e) {
	    		image.dispose();
	    	}
	    });
	    
	    // set up progress bar
		final ProgressBar bar = new ProgressBar (bottomComp, SWT.INDETERMINATE);
		bar.setBounds (0, 0, 800, 5);
		
	    // set up info text box
		infobox = new Label(bottomComp, SWT.WRAP);
		infobox.setVisible(true);
		infobox.setEnabled(true);
		
		// update the info text box
		my_message = stopFlag.progress_message;
		// Here the limit is 48, so a longer message shows its last 40 characters after ". . . ";
		// the polling loop later uses 64.
		int max_message_length = 48;
		if(my_message.length() > max_message_length) {
			infobox.setToolTipText(my_message); // set complete message into tool tip
			my_message = my_message.substring(my_message.length() - (max_message_length-8), my_message.length());
			infobox.setText(". . . " + my_message);
		}
		else {
			infobox.setText(my_message);
			infobox.setToolTipText(my_message); // set short complete message into tool tip

		}
		
		// ================ Layout definition for Dialog Area ================
		
		FormData topCompData = new FormData();
		topCompData.top = new FormAttachment(0,0);
		topCompData.left = new FormAttachment(0,0);
		topCompData.right = new FormAttachment(100,0);
		// topComp stretches from the top edge down to bottomComp, while bottomComp is pinned to
		// the bottom edge at full width.
		topCompData.bottom = new FormAttachment(bottomComp, 0);
		topComp.setLayoutData(topCompData);

		FormData labelData = new FormData();
		labelData.top = new FormAttachment(0,0);
		labelData.left = new FormAttachment(0,0);
		label.setLayoutData(labelData);

		// ================ Layout definition for bottom area ================
	    
		FormData bottomCompData = new FormData();
		bottomCompData.bottom = new FormAttachment(100,0);
		bottomCompData.left   = new FormAttachment(0,0);
		bottomCompData.right  = new FormAttachment(100,0);
		bottomComp.setLayoutData(bottomCompData);
		
		// Button and bar both end 15 pixels above the info label, and the bar's right edge stays
		// 10 pixels left of the button.
		FormData stopButtonData = new FormData();
		stopButtonData.top    = new FormAttachment(0,0);
		stopButtonData.right  = new FormAttachment(100,0);
		stopButtonData.bottom = new FormAttachment(infobox, -15);
		stopButton.setLayoutData(stopButtonData);
		
		FormData barData = new FormData();
		barData.top    = new FormAttachment(0,0);
		barData.left   = new FormAttachment(0,0);
		barData.right  = new FormAttachment(stopButton, -10);
		barData.bottom = new FormAttachment(infobox, -15);
		bar.setLayoutData(barData);
		
		FormData infoboxData = new FormData();
		infoboxData.left   = new FormAttachment(0,0);
		infoboxData.right  = new FormAttachment(100,0);
		infoboxData.bottom = new FormAttachment(100,0);
		infobox.setLayoutData(infoboxData);
		
		// ================ Colors for bottom area ================
		Color colorWhite = shell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
		infobox.setBackground(colorWhite);
		
		// ================ Sizes definition ================
		
		// size the container to fit a line of wide characters, then clear the label
		label.setText("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		label.setText("");
		
		// ================ Event handling for bottom area ================
		
		stopButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("ProgressWait4: hit STOP button");
				// loop_end and end_forced tell whatever code reads stopFlag that the user stopped
				// the job; the interrupt then ends run's loop through its catch block.
				stopFlag.loop_end = true;
				stopFlag.end_forced = true;
				thread.interrupt();
			}
		});

		shell.pack();
	}
}
