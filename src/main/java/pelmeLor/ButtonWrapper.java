/*
 * Holds a single Button that fills a borderless composite, and sizes the composite from a
 * character count instead of the button's label. computeSize measures a run of 'W' characters of
 * that count in the composite's font, adds 16 pixels each way and caches the result in _prefSize.
 * The constructor calls it with changed set to true, so the cache is filled before the first
 * layout.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wraps button to allow user to specify size in character widths.
 */
public class ButtonWrapper extends Composite
{
    /**
     * This button is the composite's only child, so FillLayout with zero margins stretches it over
     * the whole wrapper.
     */
    public Button button;
    private Point  _prefSize;
    private int    _width;

    public ButtonWrapper(Composite parent, int style, int widthInChars)
    {
        super(parent, SWT.NONE);
        button = new Button(this, style);
        _prefSize = new Point(0, 0);
        _width = widthInChars;

        FillLayout fl = new FillLayout();
        fl.marginHeight = 0;
        fl.marginWidth = 0;
        fl.spacing = 0;
        setLayout(fl);
        setSize(computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed)
    {
        // The superclass result is kept only for a dimension whose hint is not SWT.DEFAULT.
        Point pt = super.computeSize(wHint, hHint, changed);
        if (changed) {
            TextLayout layout = new TextLayout(getDisplay());
            layout.setFont(getFont());

            // For example, widthInChars 5 measures "WWWWW". If that is 50x14 pixels, the preferred
            // size is 66x30. A count of 0 measures an empty string.
            String txt = "";
            for (int ii=0; ii < _width; ++ii) {
                txt += "W";
            }

            layout.setText(txt);
            Rectangle bounds = layout.getBounds();
            layout.dispose();

            bounds.width += 16;
            bounds.height += 16;

            _prefSize.x = bounds.width;
            _prefSize.y = bounds.height;
        }

        if (wHint == SWT.DEFAULT) {
            pt.x = _prefSize.x;
        }

        if (hHint == SWT.DEFAULT) {
            pt.y = _prefSize.y;
        }

        return pt;
    }

}
