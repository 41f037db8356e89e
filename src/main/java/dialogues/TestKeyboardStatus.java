/*
 * Reads the caps lock and insert states by typing into a minimized modal dialog and reading back
 * the text. open builds the shell, has KeyboardRobot type 'a' into a combo that starts as "x", and
 * spins the event loop until the shell is gone; the key release and close listeners copy the combo
 * text into testmsg, and the shell closes itself once the text is "a" or "ax" in any case. After
 * the loop open turns testmsg into the public capsOn and insertOn flags.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import run.KeyboardRobot;

public class TestKeyboardStatus extends DialogBase {
	/**
	 * Last combo text seen by a listener; it stays empty if none ran, which is why the caps check
	 * tests for emptiness first.
	 */
	private String testmsg = "";
	public boolean capsOn = false;
	public boolean insertOn = false;

	public TestKeyboardStatus (Shell parent) {
		super(parent, SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
	}

	public void open () {
		Shell parent = getParent();
		Display display = parent.getDisplay();

		Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText(getText());
		createContents(shell, display);
		shell.open();

		// type an 'a' into the test box; the resulting text shows the caps lock and insert states
		KeyboardRobot.enterCharA();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (!shell.isDisposed())
			shell.dispose();

		// Both flags are reset on every open, then set from testmsg: "AX" sets both, "A" only
		// capsOn, "ax" only insertOn, and "a" neither.
		capsOn = false;
		insertOn = false;
		if (testmsg.equalsIgnoreCase("ax")) {
			insertOn = true;
		}
		if (!testmsg.isEmpty() && testmsg.charAt(0) == 'A') {
			capsOn = true;
		}
	};
	
	private void createContents(final Shell shell, final Display display) {
		FillLayout shellLayout = new FillLayout ();
		shell.setLayout(shellLayout);
		shell.setMinimized(true);
		final DialogArea container = new DialogArea(shell, SWT.NONE);
		FormLayout form = new FormLayout();
		form.marginWidth = 0;
		form.marginHeight = 0;
		form.spacing = 0;
		container.setLayout(form);
		final Group group = new Group(container, SWT.NONE);
		group.setVisible(true);
		group.setEnabled(true);
		FormLayout groupFormLayout = new FormLayout();
		groupFormLayout.marginWidth = 10;
		groupFormLayout.marginHeight = 10;
		groupFormLayout.spacing = 5;
		group.setLayout(groupFormLayout);
		final Combo testKeyBox = new Combo(group, SWT.NONE);
		testKeyBox.setVisible(true);
		testKeyBox.setEnabled(true);
		final StyledText testKeyTxt = new StyledText(testKeyBox, SWT.BORDER | SWT.SINGLE);
		testKeyTxt.setVisible(true);
		testKeyTxt.setEnabled(true);
		FormData groupData = new FormData();
		groupData.left = new FormAttachment(0);
		groupData.right = new FormAttachment(100);
		groupData.top = new FormAttachment(0);
		group.setLayoutData(groupData);
		FormData testKeyBoxData = new FormData();
		testKeyBoxData.left = new FormAttachment(0, 0);
		testKeyBoxData.right = new FormAttachment(100, 0);
		testKeyBoxData.top = new FormAttachment(testKeyBox, 0, SWT.CENTER);
		testKeyBox.setLayoutData(testKeyBoxData);
		// The preferred size is computed while the box holds "W", then the text becomes "x", the
		// value the typed 'a' lands next to.
		testKeyBox.setText("W");
		Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		container.setPrefSize(cSize);
		testKeyBox.setText("x");
		testKeyBox.setVisible(true);
		testKeyBox.setEnabled(true);
		testKeyBox.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				// Runs on each key release; any other text keeps the dialog open.
				testmsg = testKeyBox.getText();
				if (testmsg.equalsIgnoreCase("ax") || testmsg.equalsIgnoreCase("a")) {
					shell.close();
				}
			}
		});
		// Copies the text when the shell closes by any route, including the window's close
		// control; shell.close from the key listener sends this Close event too.
		Listener closeListener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				testmsg = testKeyBox.getText();	
			}
		};
		shell.addListener(SWT.Close, closeListener);
		shell.pack();
	}
	
	
}
