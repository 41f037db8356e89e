/*
 * Draws a text string with a line under it on a canvas and turns clicks, the Return key and the
 * space key into SWT.Selection events for registered listeners. Focus changes set the _selected
 * flag, which paintControl reads to decide whether to draw a dotted border. setText and
 * computeSize both fill the cached preferred size in _prefSize, which is the text extent plus 4
 * pixels. setText should be called before the control is painted or laid out, because both of
 * those paths measure _txt.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TypedListener;

/**
 * Custom composite.  It is a text label that is underlined and
 * acts like a SWT link.
 */
public class ButtonLink extends Canvas
{
    private AppContext _appContext;
    private Logger     _outLog;
    private String     _txt;
    /**
     * Text extent plus a 2-pixel margin on each side. It is filled by setText and by computeSize
     * when changed is true, and computeSize returns it for any hint that is SWT.DEFAULT.
     */
    private Point      _prefSize;
    /**
     * True while the dotted focus border should show. The focus handlers and paintControl set it,
     * and only paintControl reads it.
     */
    private boolean    _selected;

    public ButtonLink(AppContext context, Composite parent, int style)
    {
        super(parent, style);
        _appContext = context;
        _outLog = _appContext.getControl().getOutLog();
        _prefSize = new Point(0, 0);
        _selected = false;
        // GCs created on this control start with its foreground, so the text and the underline are
        // drawn in blue.
        setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent ev) { ButtonLink.this.widgetDisposed(ev); }});
        addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent ev) { ButtonLink.this.paintControl(ev); }});

        // One listener serves four event types. A press takes focus, a release fires Selection,
        // and each focus change sets or clears the flag and requests a repaint so the border
        // appears or disappears.
        Listener listener = new Listener() {
            public void handleEvent(Event event) {
                switch (event.type) {
                    case SWT.MouseDown:
                        _outLog.println("ButtonLink::Listener:: MouseDown");
                        setFocus();
                        break;
                    case SWT.MouseUp:
                        _outLog.println("ButtonLink::Listener:: MouseUp");
                        // The mouse-up Event is passed on as it is, so listeners see its
                        // coordinates and button. The keyboard paths pass a fresh, empty Event
                        // instead.
                        sendSelectionEvent(event);
                        break;
                    case SWT.FocusIn:
                        _outLog.println("ButtonLink::Listener:: FocusIn");
                        setSelection(true);
                        redraw();
                        break;
                    case SWT.FocusOut:
                        _outLog.println("ButtonLink::Listener:: FocusOut");
                        setSelection(false);
                        redraw();
                        break;
                }
            }
        };

        addListener(SWT.MouseUp,        listener);
        addListener(SWT.MouseDown,      listener);
        addListener(SWT.FocusIn,        listener);
        addListener(SWT.FocusOut,       listener);

        addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent event)
            {
                _outLog.println("ButtonLink::keyTraversed::");
                // Traversal is refused by default, and only the listed details set doit back to
                // true. Any other traversal key, such as an arrow key, does not move focus away.
                event.doit = false;

                switch (event.detail) {
                    case SWT.TRAVERSE_ESCAPE:
                        _outLog.println("ButtonLink::keyTraversed::TRAVERSE_ESCAPE");
                        event.doit = true;
                        break;
                    case SWT.TRAVERSE_RETURN:
                        _outLog.println("ButtonLink::keyTraversed::TRAVERSE_RETURN");
                        // Return fires Selection and still lets the traversal go ahead.
                        sendSelectionEvent(new Event());
                        event.doit = true;
                        break;
                    case SWT.TRAVERSE_TAB_PREVIOUS:
                        _outLog.println("ButtonLink::keyTraversed::TRAVERSE_TAB_PREVIOUS");
                        event.doit = true;
                        break;
                    case SWT.TRAVERSE_TAB_NEXT:
                        _outLog.println("ButtonLink::keyTraversed::TRAVERSE_TAB_NEXT");
                        event.doit = true;
                        break;
                    case SWT.TRAVERSE_PAGE_NEXT:
                        _outLog.println("ButtonLink::keyTraversed::TRAVERSE_PAGE_NEXT");
                        event.doit = true;
                        break;
                }
            }
        });

        // Space does not count as a traversal key, so it is caught here as a key press and fires
        // Selection. Every other key is only logged.
        addListener(SWT.KeyDown, new Listener() {
            public void handleEvent(Event event) {
                _outLog.println("ButtonLink::KeyDown::");
                switch (event.keyCode) {
                    case ' ':
                        sendSelectionEvent(new Event());
                        break;
                }
            }
        });

    }

    /**
     * Set the text for the label.
     *
     * @param txt - txt string to display.
     */
    public void setText(String txt)
    {
        // The text is stored and drawn once at the same offsets as paintControl. The cached
        // preferred size is updated here and a full repaint is requested.
        _txt = txt;
        Font font = getFont();
        font.getFontData();
        GC gc = new GC(this);
        Point extent = gc.textExtent(txt);
        Point pos = new Point(2, 2);
        _outLog.println("ButtonLink::setText:: extent==" + extent);
        // For example, text measuring 40x15 gives a preferred size of 44x19.
        _prefSize.x = extent.x+4;
        _prefSize.y = extent.y+4;
        gc.drawText(txt, pos.x, pos.y);
        // In the 40x15 example the underline runs at y=18 from x=1 to x=43, which is just inside
        // the 44x19 preferred area.
        gc.drawLine(pos.x-1, pos.y+extent.y+1, pos.x+extent.x+1, pos.y+extent.y+1);
        gc.dispose();
        redraw();
    }

    public String getText()
    {
        return _txt;
    }

    private void widgetDisposed(DisposeEvent ev)
    {
    }

    private void paintControl(PaintEvent ev)
    {
        // This only sets the flag and never clears it; FocusOut is what clears it.
        if (isFocusControl()) {
            setSelection(true);
        }

        GC gc = new GC(this);

        // The rectangle covers the whole control, and the -1 keeps its right and bottom edges
        // inside the visible area.
        if (_selected) {
            LineAttributes la = gc.getLineAttributes();
            la.style = SWT.LINE_DOT;
            Point sz = getSize();
            gc.setLineAttributes(la);
            gc.drawRectangle(0, 0, sz.x-1, sz.y-1);
        }

        // _txt must not be null here, because SWT's textExtent rejects a null string.
        Point extent = gc.textExtent(_txt);
        Point pos = new Point(2, 2);
        gc.drawText(_txt, pos.x, pos.y);
        gc.drawLine(pos.x-1, pos.y+extent.y+1, pos.x+extent.x+1, pos.y+extent.y+1);

        // A new GC is created on every paint, so it must be disposed each time; the PaintEvent's
        // own gc is not used.
        gc.dispose();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        Point pt = new Point(0, 0);

        // The extent is measured again only when changed is true. Otherwise the size cached by
        // setText or by an earlier call is reused.
        if (changed) {
            GC gc = new GC(this);
            Point extent = gc.textExtent(_txt);
            gc.dispose();
            _prefSize.x = extent.x+4;
            _prefSize.y = extent.y+4;
        }

        // A DEFAULT hint returns the cached size, while an explicit hint gets 4 added to it. For
        // example, wHint 100 gives a width of 104.
        if (wHint == SWT.DEFAULT) {
            pt.x = _prefSize.x;
        } else {
            pt.x = wHint+4;
        }
        if (hHint == SWT.DEFAULT) {
            pt.y = _prefSize.y;
        } else {
            pt.y = hHint+4;
        }

        return pt;
    }

    /**
     * Adds the listener to listen for selection events.
     *
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener)
    {
        // A null listener is ignored. The TypedListener wrapper makes SWT call widgetSelected on
        // the listener for each SWT.Selection event.
        if (listener == null) { return; }
        addListener(SWT.Selection, new TypedListener(listener));
    }

    /**
     * Removes the listener from listening for selection events.
     *
     * @param listener
     */
    public void removeCaretListener(SelectionListener listener)
    {
        if (listener == null) { return; }
        removeListener(SWT.Selection, listener);
    }

    public void sendSelectionEvent(Event ev)
    {
        // Firing with no Selection listeners registered does nothing.
        if (isListening(SWT.Selection)) {
            notifyListeners(SWT.Selection, ev);
        }
    }

    /**
     * Only the flag changes here. Callers must redraw to show or hide the border, as the focus
     * handlers do.
     */
    public void setSelection(boolean flag)
    {
        _selected = flag;
    }
}
