/*
 * Shows an SWT shell that holds a FontPropertiesComp for editing font properties, and can run its
 * own event loop until that shell is disposed. The constructors only store the parent and style.
 * Each call to open builds a new shell: a child of the parent when the parent is live, otherwise a
 * top-level shell on the current or a new Display. The composite fills the shell through a
 * FormLayout, and the shell is centred on the primary monitor only in the top-level case. close
 * and getUseSysDefault use what open created, so they need open to have run first. main builds a
 * test window whose button opens the dialog.
 */
package pelmeLor;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

public class FontPropertiesDialog {

	/**
	 * May be null or disposed; open checks it again on every call and falls back to a top-level
	 * shell.
	 */
	private Shell           _parent;
	/**
	 * Style used by the two shorter open overloads; the full overload takes its own style and
	 * ignores this one.
	 */
	private int             _style;
	/**
	 * Null until open runs and replaced on each open, so close called before open throws
	 * NullPointerException.
	 */
	private Shell           _dialogShell;
	private String          _msg;

	/**
	 * Created in open; getUseSysDefault reads from it.
	 */
	private FontPropertiesComp _fontPropComp;

	private Logger _outLog;

	// defaults to SWT.DIALOG_TRIM
	public FontPropertiesDialog(Shell parent) {
		this(parent, SWT.DIALOG_TRIM);
	}

	public FontPropertiesDialog(Shell parent, int style) {
		_parent = parent;
		_style  = style;
		_outLog = new Logger();
	}

	/**
	 * Always runs the blocking loop, so this returns only after the dialog shell is disposed.
	 */
	public void open(String msg, FontProperties fp, FontProperties defaultFp, boolean useDefaultFp, Control applyTo, String prefsDir) {
		open(msg, true, _style, fp, defaultFp, useDefaultFp, applyTo, prefsDir);
	}

	public void open(String msg, boolean loop, FontProperties fp, FontProperties defaultFp, boolean useDefaultFp, Control applyTo, String prefsDir) {
		open(msg, loop, _style, fp, defaultFp, useDefaultFp, applyTo, prefsDir);
	}

	/**
	 * loop decides whether this call blocks: with false it returns as soon as the shell is shown,
	 * and the caller's own event loop must dispatch its events.
	 */
	public void open(String msg, boolean loop, int style, FontProperties fp, FontProperties defaultFp, boolean useDefaultFp, Control applyTo, String prefsDir) {
		boolean needParent = false;
		// A live parent gives a child shell, which is placed by the platform, so needParent stays
		// false and no centring is done.
		if ((_parent != null) && !_parent.isDisposed()) {
			println("FontPropertiesDialog::open:: otherwise condition");
			println("");
			_dialogShell = new Shell(_parent, style);
		} else {
			needParent = true;
			println("FontPropertiesDialog::open:: _parent == null || _parent.isDisposed()");
			// getCurrent returns null on a thread with no Display, and a new Display is then
			// created on this thread.
			Display display = Display.getCurrent();
			if ((display == null) || display.isDisposed()) {
				println("");
				display = new Display();
			}
			_dialogShell = new Shell(display, style);
		}

		_dialogShell.setText(msg);
		FormLayout fl = new FormLayout();
		// Four-pixel margin on every side between the shell edge and the composite.
		fl.marginHeight = 4;
		fl.marginWidth  = 4;
		_dialogShell.setLayout(fl);

		_dialogShell.addShellListener(new ShellAdapter () {
			// Setting doit to true lets every close request dispose the shell, which also ends the
			// loop in open.
			public void shellClosed(ShellEvent event) {
				println("FontPropertiesDialog::shellClosed:: ENTER");

				// allow the dialog to close.
				event.doit = true;
				println("FontPropertiesDialog::shellClosed:: EXIT");
			}
		});

		_fontPropComp = new FontPropertiesComp(_dialogShell, SWT.NONE, fp, defaultFp, useDefaultFp, applyTo, prefsDir);
		FormData data = new FormData(); 
		// Attachments at 0 percent and 100 percent on all four sides make the composite follow the
		// shell's size.
		data.left   = new FormAttachment(0, 0);
		data.top    = new FormAttachment(0, 0);
		data.right  = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		_fontPropComp.setLayoutData(data);
		// Packing first gives the shell its preferred size, which the centring below reads from
		// getBounds.
		_dialogShell.pack();

		// -- center dialog in -- //
		if (needParent) {
			println("FontPropertiesDialog::open:: parent is display so center on it");
			Monitor primary = _dialogShell.getDisplay().getPrimaryMonitor();
			Rectangle bounds = primary.getClientArea();
			Rectangle rect = _dialogShell.getBounds();
			Point pos = new Point(0, 0);

			// Centres within the client area; for example x 0, width 1920 and a shell 400 wide
			// give x = 0 + (1920 - 400) / 2 = 760.
			pos.x = bounds.x + (bounds.width - rect.width) / 2;
			pos.y = bounds.y + (bounds.height - rect.height) / 2;

			_dialogShell.setBounds(pos.x, pos.y, rect.width, rect.height);
		}
		// -- center dialog in -- //

		_dialogShell.open();

		if (loop) {
			Display display = _dialogShell.getDisplay();
			while (!_dialogShell.isDisposed()) {
				// sleep blocks until more events arrive, so the loop does not spin while the
				// dialog is idle.
				if (!display.readAndDispatch()) display.sleep();
			}
		}
	}

	public void close() {
		println("FontPropertiesDialog::close:: ENTER");
		_dialogShell.close();
		println("FontPropertiesDialog::close:: EXIT");
	}

	public Shell getDialogShell() {
		return _dialogShell;
	}

	public boolean getUseSysDefault() {
		return _fontPropComp.getUseSysDefault();
	}

	private void println(String str) {
		_outLog.println(str);
	}

	////////////////////////////////////////////////////////
	public static void main(String[] args) 
	{
		// Sets up the log file before the Logger instances below write to it.
		Logger.init("FontPropertiesDialog.log");;

		//-- test declarations
		final Logger outLog = new Logger();

		final Display display = new Display();
		final Shell   shell   = new Shell(display, SWT.SHELL_TRIM);
		shell.setText("Test Font Properties Shell");
		shell.setLayout(new FillLayout());

		// -- shell listener -- //
		shell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent event) {
				outLog.println("FontPropertiesDialog::shellClosed:: ENTER");
				outLog.println("FontPropertiesDialog::shellClosed:: EXIT");
				outLog.flush();
			}
		});
		// -- shell listener -- //

		final Button button = new Button(shell, SWT.PUSH);
		button.setText("Push Me");

		//-- setup defaultFp
		FontResource   defaultFont = null;
		ColorResource defaultFc   = null;
		ColorResource defaultBc   = null;

		// The default properties copy the button's current font and colours; FontResource reuses a
		// cached Font when the same description is already cached.
		defaultFont = new FontResource(display, button.getFont().getFontData());

		defaultFc = new ColorResource(display, button.getForeground());
		defaultBc = new ColorResource(display, button.getBackground());
		final FontProperties defaultFp = new FontProperties(defaultFont, defaultFc, defaultBc);
		// Each FontProperties adds a dispose listener to the button, so its resources are handled
		// when the button is disposed.
		button.addDisposeListener(defaultFp.createDisposeListener());

		//-- setup customFp
		FontResource   customFont = FontUtility.changeFont(display, button.getFont().getFontData(), SWT.BOLD, 14);
		// Foreground RGB 255,255,255 is white and background 0,0,255 is blue.
		ColorResource customFc   = new ColorResource(display, 255, 255, 255);
		ColorResource customBc   = new ColorResource(display, 00,  00,  255);
		final FontProperties customFp  = new FontProperties(customFont,  customFc,  customBc);
		button.addDisposeListener(customFp.createDisposeListener());

		final boolean useDefaultFp = true;
		button.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent event) {
				final String prefsDir = "VideoProject" + "/" + "~RunFolder" + File.separator +
						"Preferences" + File.separator + "PengiEditor";
				FontPropertiesDialog dialog = new FontPropertiesDialog(shell);
				// The dialog is parented to the test shell, so it is not centred, and it runs its
				// own loop inside this listener.
				dialog.open("IMU Explorer Font Chooser", customFp, defaultFp, true, button, prefsDir);
			}
		});

		shell.layout(true);
		shell.setSize (300, 200);
		shell.open ();

		boolean ret = false;
		while (!shell.isDisposed ()) {
			ret = display.readAndDispatch ();
			if (!ret) display.sleep ();
		}

		// Runs after the main shell is disposed, showing how many entries are still held in each
		// resource cache.
		outLog.println("Total number of allocated  colors: " + ColorResource.cache.size());
		outLog.println("Total number of allocated   fonts: " + FontResource.cache.size());
		outLog.println("Total number of allocated cursors: " + CursorResource.cache.size());
	}
	////////////////////////////////////////////////////////

}
