package pelmeLor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Listens for key, dispose, mouse enter, exit and move events on the attribute bar. A move over an
 * error line shows an InfoToolTip after a delay.
 */
public class AttribToolTipListener extends ListenerRExcept
{
/**
 *  Class to manage the display of information tool-tips when mouse enters
 *  the error area of the line attribute bar.
 *
 */
    public AttribToolTipListener(PelmeLor control)
    {
        super(control);
        _outLog = control.getOutLog();
        _spfText = control.getTextObject();
        _editText = control.getStyledText();
        _lineNumText = control.getLineNumText();
        _display = control.getPrivateDisplay();
        _lineAttribComp = control.getLineAttribComp();
    }

    /**
     * iTip must be non-null. Resetting displayed and setting displayedLineNum to -1 lets the next
     * MouseMove build a fresh tip.
     */
    public void cleanup()
    {
        iTip.getShell().close();
        iTip = null;
        displayed = false;
        displayedLineNum = -1;
    }

    @Override
    public void run(Event event)
    {
        try
        {
            // The log level is restored in the finally block, which also runs on the early returns
            // below.
            _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
            if (!theObj.getCodeValidationMode())
            {
                return; // bail out if model, code validation mode is not on.
            }
            Runnable cleanup;
            switch (event.type)
            {
                // A key press or disposal closes any tip that is still open.
                case SWT.KeyDown:
                case SWT.Dispose:
                    if ((iTip != null) && !iTip.isDisposed())
                    {
                        cleanup();
                    }
                    return;
                case SWT.MouseMove:
                {
                    // While a tip exists but its timer has not yet opened it, moves are ignored,
                    // so no second tip is created.
                    if ((iTip != null) && !iTip.isDisposed() && !displayed)
                    {
                        return;
                    }

                    /////////////////////////////////////////////////////////
                    // The first block, figures out if we need to
                    // display the tool-tip. It does not actually
                    // display it. Once that is determined, the
                    // actual display is done further below.
                    /////////////////////////////////////////////////////////

                    mousePos = new Point(event.x, event.y);

                    // find out what line number the point maps to in the file.
                    int lineNum = _lineAttribComp.getLineNumberAtLocation(mousePos);
                    // now find out if an error occurs at the line number of interest.
                    boolean errorExists = false;
                    LineData ld = null;
                    eLine = null;

                    // we only process if we are not in top or bottom blank line.
                    if (lineNum > 0 && lineNum < _editText.getLineCount() -1)
                    {
                        ArrayList<AttribItem> attribItems =
                                theObj.getLineAttribComp().getAttribItems();
                        // The following check accounts for the fact that the
                        // code assumes that the display of the line number
                        // <=> attribute bar is a 1 <=> 1 mapping. When in
                        // insert line mode, the count of attribute items can
                        // differ from the count of displayed lines, so the
                        // tool-tip is not offered.
                        if (attribItems.size() != _editText.getLineCount())
                        {
                            if (!_insertModeWarned)
                            {
                                _insertModeWarned = true;
                                String msg = "Attribute tool-tip is unavailable while in insert line mode.";
                                WarningPopup warn = new WarningPopup(theObj.getPrivateShell(), msg);
                                _outLog.println("AttribComposite::Listener:: " + msg);
                            }
                            // This break leaves the switch, so no tip is created.
                            break;
                        }
                        _insertModeWarned = false;
                        AttribItem ai = attribItems.get(lineNum);
                        if (ai.getError())
                        {
                            eLine = ai.getErrorLine();
                            errorExists = true;
                        }
                    }

                    // A new tip is built only when the line differs from the one already shown, so
                    // moving within the same error line keeps the current tip.
                    if (errorExists && lineNum != displayedLineNum)
                    {
                        // THis handles changing errors since the mouse
                        // is not stationary when on a new error but rather
                        // performed a MouseExit, MouseEnter, MouseMove in that
                        // sequence
                        if ((iTip != null) && !iTip.isDisposed() && displayed)
                        {
                            cleanup();
                        }
                        // The tip calls this runnable when it closes, which resets this listener's
                        // state.
                        cleanup = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                list.cleanup();
                            }

                            AttribToolTipListener list = AttribToolTipListener.this;
                        };
                        iTip = new InfoToolTip(theObj, eLine, mousePos, cleanup);
                        // After 500 ms the tip opens, but only if no MouseExit arrived in the
                        // meantime. lineNum is captured for recording the shown line.
                        _display.timerExec(500, new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if ((aList.iTip != null) && !aList.iTip.isDisposed())
                                {
                                    // if mouse exit has not been received while the timer has expired...
                                    if (!_mouseExit)
                                    {
                                        aList.iTip.getShell().open();
                                        aList.displayed = true;
                                        aList.displayedLineNum = lineNum;
                                    }
                                    else
                                    {
                                        // This resolves to the listener's cleanup(). A tip whose
                                        // mouse left during the delay is closed without ever
                                        // opening.
                                        cleanup();
                                    }
                                }
                            }

                            AttribToolTipListener aList = AttribToolTipListener.this;
                        });
                    }
                }
                break;
                // These flags are read by the delayed runnable above.
                case SWT.MouseEnter:
                    _mouseEnter = true;
                    _mouseExit  = false;
                    break;
                case SWT.MouseExit:
                    _mouseEnter = false;
                    _mouseExit = true;
                    break;
                default:
                   break;
            }
        }
        finally
        {
            _outLog.resetCurrentLogLevel();
        }
    }

    /**
     * Closes the tip only when the first focused child of the tip's parent is a StyledText. When
     * another control has focus, or none does, the tip stays open.
     */
    private void doMouseExit(Event event)
    {
        if ((iTip != null) && !iTip.isDisposed())
        {
            Composite parent = iTip.getParent();
            Control[] children = parent.getChildren();
            // determine if a control of interest has focus, if so,
            // then do not close tool-tip. Note: this does require that
            // the close button be implemented as a control e.g. a Button.
            // Assume no focused control initially. If the mouse enters, it
            // should generate a focused control, i.e. the close button. If the
            // mouse is still in tool-tip when timer expires, will have a focused
            // control, which will then cause the tool-tip to not be closed.
            Control focusedControl = null;
            for ( Control elem : children )
            {
                if ( elem.isFocusControl() )
                {
                    focusedControl = elem;
                    break; // there may be more really but we must differentiate one from the other.
                }
            }
            if (focusedControl != null && focusedControl instanceof StyledText)
            {
                final StyledText st = (StyledText) focusedControl;
                cleanup();
            }
        }
    }

    Logger _outLog;
    ErrorLine eLine = null;
    InfoToolTip iTip = null;
    Point mousePos = null;
    boolean displayed = false;
    boolean _mouseExit = false;
    boolean _mouseEnter = false;
    int displayedLineNum = -1;
    private boolean _insertModeWarned = false;
    SpfStyledText _spfText;
    StyledText _editText;
    StyledText _lineNumText;
    Display _display;
    AttribComposite _lineAttribComp;
}
