/*
 * Shows an error window built from SystemErrorComposite, with a fixed headline, the caller's
 * message followed by the stack trace of any stored Throwable, and a Close button. Without a
 * parent Shell it opens on the current Display or creates a new one. open can run its own event
 * loop until the window is disposed, so the call blocks until Close or the window frame shuts it.
 * main opens a test shell whose button shows the dialog.
 */
package systemError;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import miraTro.StackTrace;

public class SystemErrorDialog {

    private Shell _parent;
    private Shell dialog;
    private String _text;
    private Throwable _throwable;
    /**
     * Used by open(String); open(String, boolean, int) takes its style from its own argument
     * instead.
     */
    private int _style;
    private String _msg;

    /**
     * SystemErrorDialog constructor.
     * 
     * @param parent
     *            the parent window
     * @param style
     *            the style to use for the dialog.
     */
    public SystemErrorDialog(Shell parent, int style) {
        _parent = parent;
        _text = "PengiEditor System Error";
        _throwable = null;
        _style = style;
    }

    public SystemErrorDialog(Shell parent) {
        _parent = parent;
        _text = "PengiEditor System Error";
        _throwable = null;
        _style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;
    }

    public SystemErrorDialog(Shell parent, Throwable throwable) {
        _parent = parent;
        _text = "PengiEditor System Error";
        _throwable = throwable;
        _style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;
    }

    public SystemErrorDialog(Throwable throwable) {
        _parent = null;
        _text = "PengiEditor System Error";
        _throwable = throwable;
        _style = SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL;
    }


    public void setText(String str) {
        _text = str;
    }

    public String getText() {
        return _text;
    }

    public void open(String msg) {
        open(msg, true, _style);
    }

    /**
     * Each call creates a new Shell and replaces the dialog field, so close and getDialogShell
     * refer to the most recent window.
     */
    public void open(String msg, boolean loop, int style) {
        
        if (_parent == null) {
            Display display = Display.getCurrent();
            // Display.getCurrent is null on a thread without a Display; a new Display is created
            // in that case, or when the current one is disposed.
            if (display == null || display.isDisposed()) {
                display = new Display();
            }
            dialog = new Shell(display, style);
        } else {
            dialog = new Shell(_parent, style);
        }
        dialog.setText(getText());
        dialog.setLayout(new FillLayout());
        SystemErrorComposite sysErr = new SystemErrorComposite(dialog,
            SWT.NONE);
        sysErr.setShortMsg("A System Error has Occurred!");
        if (_throwable != null) {
            String st = StackTrace.toString(_throwable);
            // Example: the message "Load failed" with a stored Throwable becomes "Load failed",
            // then a line separator, then the text StackTrace.toString returns for it.
            msg += System.lineSeparator()+st;
        }
        sysErr.setLongMsg(msg);
        // Kept so that getMessage returns the full text shown, including any appended trace.
        _msg = msg;
        // The composite's OK button is relabelled and wired to dispose the dialog.
        sysErr.getOkButton().setText("Close");
        sysErr.getOkButton().addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                close();
            }
        });

        // Only logs the close and does not veto it, so the default close handling still disposes
        // the shell.
        dialog.addShellListener(new ShellAdapter(){
            @Override
            public void shellClosed(ShellEvent evt) {
                System.out.println("sysErrDialog.shellClosed:: ENTER");
                System.out.println("sysErrDialog.shellClosed:: EXIT");
                System.out.flush();
            }
        });

        // pack applies the MessageArea's preferred size before the shell is shown.
        dialog.pack();
        dialog.open();

        // With loop false, open returns right after showing the window, and events reach it
        // through the caller's own event loop.
        if (loop) {
            Display display = dialog.getDisplay();
            // This nested loop dispatches events for the whole Display, so other windows keep
            // responding while it waits.
            while (!dialog.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    public void close() {
        // Disposing the Shell also disposes the composite, which releases its clipboard and the
        // headline's font reference through their dispose listeners.
        dialog.dispose();
    }
    
    public Shell getDialogShell() {
        return dialog;
    }
    
    public String getMessage() {
        return _msg;
    }

    /**
     * Test harness: a resizable shell whose button opens the dialog as a child, then blocks in the
     * dialog's loop until the dialog closes.
     */
    public static void main(String[] args) {
        Display display = new Display();
        final Shell shell = new Shell(display,
            (SWT.TITLE | SWT.RESIZE | SWT.CLOSE |
            SWT.MIN | SWT.MAX));
        shell.setText("Test Shell");
        shell.setLayout(new FillLayout());
        shell.addShellListener(new ShellAdapter(){
            @Override
            public void shellClosed(ShellEvent evt) {
                System.out.println("shell.shellClosed:: ENTER");
                System.out.println("shell.shellClosed:: EXIT");
                System.out.flush();
            }
        });

        Button button = new Button(shell, SWT.PUSH);
        button.setText("Push Me");

        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                SystemErrorDialog dialog = new SystemErrorDialog(shell);
                dialog.open("Hello this is a test");
            }
        });

        shell.pack();
        shell.open();

        boolean ret=false;
        while (!shell.isDisposed()) {
            ret = display.readAndDispatch();
            if (!ret) {
                display.sleep();
            }
        }
    }

}
