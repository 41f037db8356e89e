package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * @name AddBookmarkDialog
 * 
 * A pop-up window for adding a bookmark. It shows a bold header, the line
 * number of the bookmark, an editable description and the Accept and Cancel
 * buttons.
 * 
 *     Button: Accept: The caller supplies what happens when it is pressed,
 *         see setOkListener().
 *     Button: Cancel: When pressed, it closes the window.
 */
public class AddBookmarkDialog extends Dialog {
    private Shell dialog; // the dialog window
    private String _text = "Add New Bookmark";
    private SelectionListener _okListener; // If set by the dialog window caller,
                                 // called if pressing the OK button at the
                                 // dialog
    private AddBookmarkComp comp; // the composite holding the dialog's elements
    /**
     * In this class only the Cancel listener writes this, and it writes false; true has to come
     * from a setAccepted call, such as one in the caller's OK listener.
     */
    private boolean _accepted = false; // true if the bookmark was accepted.

    /**
     * Ctor
     * 
     * @param parent
     * @param style
     */
    public AddBookmarkDialog(Shell parent, int style) {
        super(parent, style);
    }

    /**
     * Ctor
     * 
     * @param parent
     */
    public AddBookmarkDialog(Shell parent) {
        this(parent, SWT.NONE);
    }

    /**
     * @name: setText
     * @brief: This function sets the text of the dialog's title bar to the
     *         argument. Note that this is not the same as the header text
     *         displayed; it is the text that displays in the dialog's title
     *         bar.
     * @param text
     *            The text to display in the title bar.
     */
    @Override
    public void setText(String text) {
        _text = text;
    }

    /**
     * @name: getText
     * @brief: This function returns the text of the dialog's title bar.
     * @return: Returns the text of the dialog's title bare.
     */
    @Override
    public String getText() {
        return _text;
    }

    /**
     * @name: setAccepted
     * @brief: This function sets the boolean for whether the bookmark was
     *         accepted or not.
     * @param The
     *            value to set to; should be true if the line number is
     *            accepted.
     *            False will happen if the dialog is canceled.
     */
    public void setAccepted(boolean val) {
        _accepted = val;
    }

    /**
     * @name: getAccepted
     * @brief: This function accesses the boolean that tells whether the bookmark
     *         was accepted in the dialog.
     *         False means the dialog was canceled.
     * @return: Returns true if the bookmark was accepted.
     */
    public boolean getAccepted() {
        return _accepted;
    }

    /**
     * @name: open
     * @brief: Show the dialog window.
     * @param lineNum The line number of the bookmark
     * @param lineDesc The initial description of the bookmark
     * @param loop If true, run the event loop until the dialog is disposed
     * @param style The style of the dialog's shell
     */
    public void open(int lineNum, String lineDesc, boolean loop, int style) {
        // Create the dialog window
        Shell parent = getParent();
        dialog = new Shell(parent, style);
        dialog.setText(getText());
        dialog.setLayout(new FillLayout());
        
        // Create the elements of the dialog.
        comp = new AddBookmarkComp(dialog, SWT.NONE);
        // The header text is fixed; setText changes only the title bar.
        comp.setHeader("Add New Bookmark");
        // setDesc runs before setLineNum, so a non-empty lineDesc is kept and an empty one is
        // replaced by "Line" plus the padded number.
        comp.setDesc(lineDesc);
        comp.setLineNum(lineNum);
        
        // Add listeners for when the cancel button is pressed.
        comp.getCancelButton().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The flag is set before the shell is disposed.
                setAccepted(false);
                close();
            }
        });
        
        // Add listener for when the ok button is pressed.
        if (_okListener != null) {
            // The listener is read only here, so setOkListener must be called before open. Without
            // a listener, Accept does nothing.
            comp.getOkButton().addSelectionListener(_okListener);
        }
        
        // Don't allow the window to be closed by pressing the X in the
        // upper right
        dialog.addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent event) {
                // Vetoes every close request on the shell, so only Cancel or close() disposes the
                // dialog.
                event.doit = false;
            }
        });
        
        // Show the dialog window
        dialog.pack();
       
        // Opened after pack, so the window appears at its preferred size.
        dialog.open();
        
        // Dispatch events until the dialog is disposed.
        if (loop) {
            // With loop false, open returns as soon as the shell is shown, and results have to be
            // read from listeners.
            Display display = parent.getDisplay();
            while (!dialog.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /**
     * @name: setOkListener
     * @brief: Add a listener to this dialog that gets called when the OK button
     *         is pressed.
     * @param listener The listener to add
     */
    public void setOkListener(SelectionListener listener) {
        _okListener = listener;
    }

    /**
     * @name getDesc
     * @brief This function accesses the composite to
     * return the user modifiable portion of the dialog (the description).
     * @return A string containing the modified user description.
     */
    public String getDesc() {
        // Requires open() to have run and the shell to still be open, since the composite's text
        // is read live.
        String str = comp.getDesc();
        if (str == null) {
            str = new String();
        }
        return str;
    }

    /**
     * @name: close
     * @brief: This function closes the dialog's window (discards it).
     */
    public void close() {
        // Valid only after open(); disposes the shell and every widget in it.
        dialog.dispose();
    }

    /**
     * @name: getDialogShell
     * @brief: This function returns the underlying shell used by this dialog.
     */
    public Shell getDialogShell() {
        return dialog;
    }
}
