/*
 * Holds the model for one cell of the line attribute bar: its rectangle, optional text,
 * clear/error/read/write flags, an error marker string and type, and the ErrorLine that describes
 * its error. The rectangle is copied whenever it comes in or goes out, so the only way to move or
 * resize the item is through the setters. redraw asks the parent's presentation control to repaint
 * just this item's area. Because setError always drops the ErrorLine, a caller that wants both
 * must call setError first and setErrorLine after it.
 */
package pelmeLor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

// The Model class for AttribComposite.

public class AttribItem
{
    /**
     * Creates an empty 0x0 item at the origin with no text, all flags false, error marker "E" and
     * error type 0; parent must not be null because getAppContext is called on it.
     */
    public AttribItem(AttribComposite parent)
    {
        _parent = parent;
        _bounds = new Rectangle(0, 0, 0, 0);
        _text = null;
        _clearFlag = false;
        _errorFlag = false;
        _readFlag = false;
        _writeFlag = false;
        _appContext = parent.getAppContext();
        _errorChar = new String("E");
        _errorType = 0;
        _errorLine = null;
    }

    public AttribItem(AttribComposite parent, String tt)
    {
        _parent    = parent;
        _bounds = new Rectangle(0, 0, 0, 0);
        _text      = tt;
        _clearFlag = false;
        _appContext = parent.getAppContext();
        _errorChar = new String("E");
        _errorType = 0;
        _errorLine = null;
    }

    public AttribItem(AttribComposite parent, Rectangle bounds, String tt)
    {
        _parent    = parent;
        // Copied field by field so that later changes to the caller's Rectangle do not move this
        // item.
        _bounds    = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        _text      = tt;
        _clearFlag = false;
        _appContext = parent.getAppContext();
        _errorChar = new String("E");
        _errorType = 0;
        _errorLine = null;
    }

    public Rectangle getBounds()
    {
        // Returns a fresh copy each call, so editing the result has no effect on the item; use
        // setBounds to change it.
        return new Rectangle(_bounds.x, _bounds.y, _bounds.width, _bounds.height);
    }

    public Point getLocation()
    {
        return new Point(_bounds.x, _bounds.y);
    }

    public String getText()
    {
        return _text;
    }

    public boolean getClear()
    {
        return _clearFlag;
    }

    public boolean getError()
    {
        return _errorFlag;
    }

    public String getErrorChar()
    {
        return _errorChar;
    }

    public int getErrorType()
    {
        return _errorType;
    }

    public boolean getRead()
    {
        return _readFlag;
    }

    public boolean getWrite()
    {
        return _writeFlag;
    }

    /**
     * Writes into the item's own Rectangle instead of keeping the caller's reference, so the
     * argument stays independent of the item.
     */
    public void setBounds(Rectangle bounds)
    {
        _bounds.x = bounds.x;
        _bounds.y = bounds.y;
        _bounds.width = bounds.width;
        _bounds.height = bounds.height;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        _bounds.x = x;
        _bounds.y = y;
        _bounds.width = width;
        _bounds.height = height;
    }

    /**
     * Moves the item only; width and height keep their current values.
     */
    public void setLocation(Point loc)
    {
        _bounds.x = loc.x;
        _bounds.y = loc.y;
    }

    public void setText(String tt)
    {
        _text = tt;
    }

    public void setClear(boolean flag)
    {
        _clearFlag = flag;
    }

    public void setError(boolean flag)
    {
        _errorFlag = flag;
        // Any earlier error link is dropped on every call, whether the flag is set or cleared, so
        // setErrorLine must come after this call.
        _errorLine = null;
    }

    public void setErrorChar(String str)
    {
        _errorChar = str;
    }

    public void setErrorType(int val)
    {
        _errorType = val;
    }

    public void setRead(boolean flag)
    {
        _readFlag = flag;
    }

    public void setWrite(boolean flag)
    {
        _writeFlag = flag;
    }

    public void redraw()
    {
        // Repaints only this item's rectangle on the parent's presentation control; the final
        // false means child controls in that area are not repainted.
        _parent.getPresentation().redraw(_bounds.x, _bounds.y, _bounds.width, _bounds.height, false);
    }

    public void setErrorLine(ErrorLine val)
    {
        _errorLine = val;
    }

    public ErrorLine getErrorLine()
    {
        return _errorLine;
    }


    ///////////////////////////////////////////////////////////////
    // private class members
    private AttribComposite _parent;
    /**
     * Owned by this item and never handed out directly; getBounds and getLocation return copies.
     */
    private Rectangle _bounds;
    private String _text;
    private boolean _clearFlag;
    private boolean _errorFlag;
    private boolean _readFlag;
    private boolean _writeFlag;
    private AppContext _appContext;
    private String _errorChar;
    private int _errorType;
    /**
     * Details of the error on this line; null until setErrorLine is called, and reset to null by
     * setError.
     */
    private ErrorLine _errorLine;

}
