/*
 * Shows a small popup of four stacked buttons (undo, redo, delete key and cancel) at a given
 * screen position, and blocks the caller until it closes. open builds the shell, calls
 * createContents, then runs its own event loop until the shell is disposed and returns the action
 * field. Each button's selection handler writes action and closes the shell, so the button pressed
 * decides the result. Hovering over a button moves keyboard focus to it.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class UndoRedoDialog extends DialogBase {
	/**
	 * Holds "undo", "redo", "delete" or null. open does not reset it, so closing a reused instance
	 * from the title bar returns the action left by its previous use.
	 */
	private String action = null;

	/**
	 * @param parent
	 * @param style
	 */
	public UndoRedoDialog(final Shell parent, final int style) {
		super(parent, style);
	}

	/**
	 * Gets the chosen action: "undo", "redo", "delete" or null.
	 *
	 * @return
	 */
	public String getAction() { return this.action; }

	/**
	 * - Opens the dialog and waits until it is closed.
	 *
	 * @param label      -- shown at the head of the shell
	 * @param coord      -- screen location of the dialog box
	 * @return           -- the chosen action, or null on cancel
	 */
	public String open(final String label, final Point coord) {
		// The shell has no modal style, so the application's other windows stay usable while the
		// loop below runs.
		final Shell parent =  this.getParent();
		final Display display = parent.getDisplay();

		final Shell shell = new Shell(parent, (SWT.BORDER | SWT.CLOSE | SWT.TITLE));
		shell.setLocation(coord);
		shell.setText(label);
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent ev) {
			}
		});

		createContents(shell, display);

		shell.open();

		// In this local event loop, readAndDispatch handles pending events and sleep waits when
		// none are queued. The method returns only after a button handler or the title-bar close
		// has disposed the shell.
		while(shell.isDisposed() == false) {
			if(display.readAndDispatch() == false)
				display.sleep();
		}

		return this.action;
	}

	/**
	 * Creates its contents.
	 *
	 * @param shell
	 * @param display
	 */
	private void createContents(final Shell shell, final Display display) {
		// The container uses a zero-margin form that holds the four buttons in one column, each
		// attached to the left edge and below the previous button.
		final FillLayout shellLayout = new FillLayout();
		shell.setLayout(shellLayout);

		final DialogArea container = new DialogArea(shell, SWT.NONE);
		final FormLayout form = new FormLayout();
		form.marginWidth  = 0;
		form.marginHeight = 0;
		form.spacing      = 0;
		container.setLayout(form);

		final Button undoButton   = new Button (container, SWT.PUSH | SWT.FLAT | SWT.CENTER);
		undoButton.setText("XXXXXXXXXXXXXXXXXXXX");
		undoButton.setEnabled(true);
		undoButton.setVisible(true);
		// Undo is the default button, so Enter picks undo unless focus has moved to another
		// button.
		shell.setDefaultButton(undoButton);

		final Button redoButton   = new Button (container, SWT.PUSH | SWT.FLAT | SWT.CENTER);
		redoButton.setText("XXXXXXXXXXXXXXXXXXXX");
		redoButton.setEnabled(true);
		redoButton.setVisible(true);

		final Button delButton   = new Button (container, SWT.PUSH | SWT.FLAT | SWT.CENTER);
		delButton.setText("XXXXXXXXXXXXXXXXXXXX");
		delButton.setEnabled(true);
		delButton.setVisible(true);

		final Button cancelButton   = new Button (container, SWT.PUSH | SWT.FLAT | SWT.CENTER);
		cancelButton.setText("XXXXXXXXXXXXXXXXXXXX");
		cancelButton.setEnabled(true);
		cancelButton.setVisible(true);

		final FormData undoButtonData = new FormData();
		undoButtonData.top = new FormAttachment(0, 0);
		undoButtonData.left = new FormAttachment(0, 0);
		undoButton.setLayoutData(undoButtonData);

		final FormData redoButtonData = new FormData();
		redoButtonData.top = new FormAttachment(undoButton, 0);
		redoButtonData.left = new FormAttachment(0, 0);
		redoButton.setLayoutData(redoButtonData);

		final FormData delButtonData = new FormData();
		delButtonData.top = new FormAttachment(redoButton, 0);
		delButtonData.left = new FormAttachment(0, 0);
		delButton.setLayoutData(delButtonData);

		final FormData cancelButtonData = new FormData();
		cancelButtonData.left = new FormAttachment(0, 0);
		cancelButtonData.top = new FormAttachment(delButton, 0);
		cancelButton.setLayoutData(cancelButtonData);

		undoButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				action = "undo";
				// Shell.close sends the close event and then disposes the shell, which ends the
				// loop in open.
				shell.close();
			}
		});

		undoButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(final MouseEvent e) {
				// Moving focus on hover lets Enter or Space activate the button under the pointer.
				undoButton.setFocus();
			}
		});

		redoButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				action = "redo";
				shell.close();
			}
		});

		redoButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(final MouseEvent e) {
				redoButton.setFocus();
			}
		});

		delButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				action = "delete"; // not undo or redo
				shell.close();
			}
		});

		delButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(final MouseEvent e) {
				delButton.setFocus();
			}
		});

		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Cancel sets action to null explicitly, so open returns null even if a previous
				// use left a value.
				action = null;
				shell.close();
			}
		});

		cancelButton.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(final MouseEvent e) {
				cancelButton.setFocus();
			}
		});

		final Listener closeListener = new Listener() {
			@Override
			public void handleEvent(final Event event) {
			}
		};

		shell.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				Guilog.out_println("UndoRedoDialog: Mouse Focus gained listener");
			}
			@Override
			public void focusLost(final FocusEvent e) {
				Guilog.out_println("UndoRedoDialog: Mouse Focus lost listener");
			}
		});

		// size the buttons with placeholder text before setting the real labels
		final Point cSize = container.superComputeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		// The size is measured while all four buttons carry the same 20-character placeholder, so
		// the buttons come out with equal widths.
		container.setPrefSize(cSize);

		// pack runs before the real labels are set, so the sizes based on the placeholder stay in
		// effect.
		shell.pack();
		shell.addListener(SWT.Close, closeListener);

		// The ampersands make U, R, D and C the mnemonic keys for the four buttons.
		undoButton.setText("&Undo changes");
		redoButton.setText("&Redo changes");
		delButton.setText("&Delete Key");
		cancelButton.setText("&Cancel");
	}
}
