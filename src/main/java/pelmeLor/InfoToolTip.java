/*
 * Builds a small shell that shows one error line's text and, when it has one, its help id, with a
 * Close button under it. The constructor fills, packs and places the shell but does not show it.
 * The shell is placed offset from the mouse point on the line attribute bar. The Close button only
 * runs the cleanup job, so hiding or disposing the shell is left to that job.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Tool-tip shell showing the error message of one line, placed at the mouse position on the line
 * attribute bar. It is built hidden; the caller opens it with getShell().open(). The Close button
 * runs the cleanup job given by the caller, which closes the shell.
 */
public class InfoToolTip
{
    public InfoToolTip(PelmeLor control, ErrorLine eLine, Point mousePos, Runnable cleanup)
    {
        _cleanup = cleanup;
        // The shell is a child of the editor's private shell, so SWT disposes it with that shell.
        _shell = new Shell(control.getPrivateShell(), SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        _shell.setLayout(new GridLayout(1, false));

        _parent = new Composite(_shell, SWT.NONE);
        _parent.setLayout(new GridLayout(1, false));

        StyledText text = new StyledText(_parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        StringBuilder sb = new StringBuilder();
        sb.append("Line " + eLine.lineNum + ": " + eLine.errorStr);
        if (eLine.helpid != null && eLine.helpid.length() > 0)
        {
            sb.append(System.lineSeparator() + "Help: " + eLine.helpid);
        }
        text.setText(sb.toString());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // With WRAP, the 400-pixel width hint makes a long message wrap instead of widening the
        // tip.
        gd.widthHint = 400;
        text.setLayoutData(gd);

        Button close = new Button(_parent, SWT.PUSH);
        close.setText("Close");
        close.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        close.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                _cleanup.run();
            }
        });

        // The shell is packed first so that its size is settled before it is moved.
        _shell.pack();
        // mousePos is relative to the attribute bar; toDisplay turns it into screen coordinates.
        // The 10-pixel offset keeps the tip from covering the pointer.
        Point loc = control.getLineAttribComp().toDisplay(mousePos);
        _shell.setLocation(loc.x + 10, loc.y + 10);
    }

    public Composite getParent()
    {
        return _parent;
    }

    public Shell getShell()
    {
        return _shell;
    }

    public boolean isDisposed()
    {
        return _shell.isDisposed();
    }

    private Shell _shell;
    private Composite _parent;
    private Runnable _cleanup;
}
