/*
 * Runs a modal progress window with a STOP button on its own SWT event loop until it is stopped.
 * run records the running thread in a static field and returns at once when
 * ProgressStop.inhibit_wait3 is set. Otherwise it finds or creates a display, publishes it in the
 * shared ProgressLoopFlag, clears that flag's loop_end and end_forced, builds the window with
 * createContents and pumps events. The loop ends when stop_wait is set or the thread is
 * interrupted; pressing STOP sets both flag fields and interrupts the thread, and the shell and
 * display are then disposed.
 */
package run;

import dialogues.DialogArea;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class ProgressWait3 implements Runnable {
	public boolean stop_wait;
	public String message;
	public Shell shell;
	public Display display;
	public boolean constructed;
	public ProgressLoopFlag stopFlag;
	/**
	 * Static, so it holds the thread of the most recently started instance.
	 */
	static Thread thread;
	
	public ProgressWait3(ProgressLoopFlag i_stopFlag, String i_message) {
		stop_wait = false;
		message = i_message;
		stopFlag = i_stopFlag;
		
	}
	
	@Override
	public void run() {
		thread = Thread.currentThread();
		if (ProgressStop.inhibit_wait3) {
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

		stop_wait = false;
		// Reset before the window opens so that a flag reused from an earlier run does not report
		// a stop that has not happened.
		stopFlag.loop_end = false;
		stopFlag.end_forced = false;
		createContents(shell, display);
		shell.open();
		
		constructed = true;
		
		int secs = 1;
		boolean run_flag = true;
		// Each pass sleeps 10 ms, then dispatches one event or blocks until one arrives. An
		// interrupt during the sleep lands in the catch, which disposes the window and display and
		// clears both loop conditions.
		while (run_flag && !stop_wait) {
			try {  Thread.sleep(secs * 10);
				if (!display.readAndDispatch() ) {
					display.sleep();
				}
			}
			catch (InterruptedException e) {
				Guilog.out_println("ProgressWait3: thread stopped");
				shell.dispose();
				display.dispose();
				stop_wait = true;
				run_flag = false;
			}
		}
		// Disposing the display also disposes its shells, so this body runs at most once; it does
		// the cleanup when the loop ended through stop_wait rather than an interrupt.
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
	    // Loaded from a file in the images directory and released by the dispose listener below
	    // when the button is disposed along with the shell.
	    final Image image = new Image (display, button_img_name);
	    stopButton.setImage(image);
	    stopButton.addDisposeListener(new DisposeListener() {
	    	public void widgetDisposed(DisposeEvent event) {
	    		image.dispose();
	    	}
	    });
		
	    ProgressBar bar = new ProgressBar(bottomComp, SWT.INDETERMINATE);
		// FormLayout replaces these bounds with ones computed from barData when the composite is
		// laid out.
		bar.setBounds(0, 0, 800, 5);
		
						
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
		stopButtonData.bottom = new FormAttachment(100,0);
		stopButton.setLayoutData(stopButtonData);
		
		FormData barData = new FormData();
		barData.top = new FormAttachment(0,0);
		barData.left= new FormAttachment(0,0);
		// The bar stretches from the left edge to 10 pixels short of the STOP button, which is
		// pinned to the right edge.
		barData.right = new FormAttachment(stopButton,-10);
		barData.bottom = new FormAttachment(100,0);
		bar.setLayoutData(barData);
					
		// size the dialog from a sample text, then clear the label
		label.setText("wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");	
		// The size is measured while the label still holds text and is stored on the container
		// before the text is cleared; reversing these steps would measure an empty label.
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		
		label.setText("");
		
		stopButton.addSelectionListener (new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Guilog.out_println(" ");
				Guilog.out_println("ProgressWait3: hit STOP button");
				stopFlag.loop_end = true;
				stopFlag.end_forced = true;
				// The listener runs on the thread that dispatches events, which is the thread
				// inside run. The interrupt therefore makes that thread's next Thread.sleep throw,
				// which ends the loop.
				Thread.currentThread().interrupt();
			}
		});
		shell.pack();
	}
}
