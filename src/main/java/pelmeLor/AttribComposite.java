/*
 * A line-attribute gutter made of one child canvas on which every row of a list of items is
 * painted as a short dash string with markers for error, read and write. Insert, delete and change
 * calls edit the item list, place each item at row index times the row height, and ask for a
 * repaint. paintPresentation then draws only the rows that fall inside the damaged area, offset by
 * the scroll position kept in _presentationPos. Font changes recompute the line metrics and the
 * row size, then relayout through AttribCompositeLayout. The dispose listener frees the color and
 * font resources this widget owns.
 */
package pelmeLor;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * The row height comes from the bold and italic line metrics and the row width from the average
 * character width times _ncharsWide, so every row is the same size.
 */
public class AttribComposite extends Composite
			{
	// appContext is the main app context
	private AppContext _appContext;

	// _presentation onto which all the line items are painted
	private Canvas _presentation;
	private StyledText _sText;
	public int _numErrTypes;

	// the main foreground and background colors
	private ColorResource _bgcolor;
	private ColorResource _fgcolor;
	private ArrayList<ColorResource> _errFgColor;

	// the main font or default font
	private FontResource _font;
	private FontResource _errFont;

	// _itemList will hold all the items (lines) of text for this
	// composite widget
	private ArrayList<AttribItem> _itemList;
	/**
	 * Items are queued here by addToRedrawQ.
	 */
	private ArrayDeque<AttribItem> _redrawQ;

	// font metrics
	private int _ascent;
	private int _descent;
	private int _lineHeight;
	private int _averageCharWidth;
	private int _ncharsWide;

	// Row dimensions in pixels
	private Point _rowDim;

	// While scrolling, if we move the presentation, save the relative
	// positions here.
	private Point _presentationPos;

	// Keep track of when the client area changes when resize occurs
	private Rectangle _lastClientArea;

	// change codes
	public static final int CHANGE = 0;
	public static final int INSERT = 1;
	public static final int DELETE = 2;

	// Loggers from the application context
	public Logger _outLog;
	public Logger _errLog;



	/**
	 * Constructor.
	 *
	 * @param context the application context
	 * @param parent the parent composite
	 * @param style the SWT style
	 */
	public AttribComposite(final AppContext context,
			Composite parent,
			int style)
					{
		// The canvas must exist before the font metrics and the error font are computed, because
		// both read its font.
		super(parent, style);

		_appContext = context;
		_outLog = _appContext.getControl().getOutLog();
		_errLog = _appContext.getControl().getErrLog();
		_outLog.println("AttribComposite::AttribComposite:: ENTER");

		// Initially, the _presentation will be sized to 0,0
		_presentation = new Canvas(this, SWT.NONE);
		_sText = null;
		_presentation.setBackground(getDisplay().getSystemColor(
				SWT.COLOR_WHITE));

		// Six characters wide; setLine puts its markers at columns 1, 3 and 4 of this width.
		_ncharsWide = 0x6;

		// Calculate font metric values.  This has to be performed before
		// _rowDim is set
		computeAscentDescent(_presentation.getFont());

		_bgcolor = null;
		_fgcolor = null;
		_font = null;
		_errFont = getErrorFont();
		_errFgColor = new ArrayList<ColorResource>();

		_itemList = new ArrayList<AttribItem>();
		_redrawQ = new ArrayDeque<AttribItem> ();
		_rowDim = new Point(0, 0);
		_presentationPos = new Point(0, 0);
		// Must run after computeAscentDescent, since it multiplies by the average character width
		// and copies the line height it computes.
		setRowDimFromFont(_ncharsWide);
		_lastClientArea = new Rectangle(0, 0, 0, 0);

		//@formatter:off
		// Set the window layout.
		setLayout(new AttribCompositeLayout(_appContext));

		// Layout will set the sizes of the individual items in the
		// _itemlist and the size of the _presentation.
		layout(true);

		// Frees the owned colors and fonts when the composite goes away.
		addDisposeListener(new DisposeListener()
		   {
			@Override
			public void widgetDisposed(DisposeEvent event) {AttribComposite.this.widgetDisposed(event);}});


		// All row drawing happens in paintPresentation, not in the composite itself.
		_presentation.addPaintListener(new PaintListener()
		   {
            @Override
            public void paintControl(PaintEvent event) {AttribComposite.this.paintPresentation(event);}});


		//@formatter:on
		_outLog.println("AttribComposite::AttribComposite:: EXIT");
					}

	// ---------------
	// getAppContext
	// ---------------
	public AppContext getAppContext()
			{
		return _appContext;
					}

	// -----------------------
	// getLineNumberAtLocation
	// -----------------------
	public int getLineNumberAtLocation(Point loc) 
	        {
	    // Converts a point to a row index after undoing the scroll offset; for example y=50,
	    // offset -45 and row height 15 give 95/15 = row 6.
	    int ystart = loc.y - _presentationPos.y;
	    return ystart / _rowDim.y ;
	        }

	// ------------------
	// getErrorFont
	// ------------------
	private FontResource getErrorFont()
			{
		// Starts from the canvas's current font, so callers that change the font must set it on
		// the canvas first.
		FontData[] fd = _presentation.getFont().getFontData();

		// Set the bold italic style
		for(int kk = 0; kk < fd.length; kk++) {
		    int style = fd[kk].getStyle();
		    // OR-ing keeps any style the base font already had and adds bold and italic.
		    style |= SWT.BOLD | SWT.ITALIC;
		    fd[kk].setStyle(style);
		}
		
		return new FontResource(getDisplay(), fd);
					}

	// ---------
	// getErrorFgColor
	// ---------
	private ColorResource getErrorFgColor()
			{
		return getErrorFgColor(SWT.COLOR_RED);
					}

	// ---------
	// getErrorFgColor
	// ---------
	private ColorResource getErrorFgColor(int swtColor)
			{
		Display display = getDisplay();

		RGB rgb = null;

		// Foreground error color
		rgb = display.getSystemColor(swtColor).getRGB();

		// Copies the system color's RGB into a ColorResource that this widget then owns and
		// disposes.
		return new ColorResource(display, rgb.red, rgb.green, rgb.blue);
					}

	// ---------------
	// addErrorColor
	// ---------------
	public void addErrorColor(int swtColor)
			{
		// The order of calls sets the error-type numbering: the first color added is error type 0,
		// the next is type 1, and so on, as paintPresentation indexes by item.getErrorType().
		_errFgColor.add(getErrorFgColor(swtColor));
					}


	// -------------------
	// addToRedrawQ
	// -------------------
	public void addToRedrawQ(AttribItem item)
	        {
	    _redrawQ.addLast(item);
	        }

	// ---------------
	// getLastClientArea
	// ---------------
	public Rectangle getLastClientArea()
			{
		// Returns a copy so callers cannot change the stored rectangle.
		return new Rectangle(_lastClientArea.x,
				_lastClientArea.y,
				_lastClientArea.width,
				_lastClientArea.height);
					}

	// ---------------
	// getPresentationPos
	// ---------------
	public Point getPresentationPos()
			{
		return new Point(_presentationPos.x, _presentationPos.y);
					}

	// ---------------
	// getPresentation
	// ---------------
	public Composite getPresentation()
			{
		return _presentation;
					}

	// ---------------
	// getAttribItems
	// ---------------
	public ArrayList<AttribItem> getAttribItems()
			{
		// Returns the live list, not a copy; the layout reads it and resets item bounds directly.
		return _itemList;
					}

	// ---------------
	// getRowDim
	// ---------------
	public Point getRowDim()
			{
		return new Point(_rowDim.x, _rowDim.y);
					}

	// ---------------
	// setStyledText
	// ---------------
	public void setStyledText(StyledText st)
			{
		_sText = st;
					}

	// ---------------
	// setForeground
	// ---------------
	@Override
	public void setForeground(Color cc)
			{
		super.setForeground(cc);
		_presentation.setForeground(cc);
		// A plain Color replaces any owned ColorResource, so that resource is released.
		if(_fgcolor != null)
				{
			_fgcolor.dispose();
						}
					}

	// ---------------
	// setBackground
	// ---------------
	@Override public void setBackground(Color cc)
			{
		super.setBackground(cc);
		_presentation.setBackground(cc);
		if(_bgcolor != null){_bgcolor.dispose();}
					}

	// ---------------
	// setBackground
	// ---------------
	public void setBackground(ColorResource cc)
			{
		super.setBackground(cc.getResource());
		_presentation.setBackground(cc.getResource());
		// The owned resource is updated in place or created once, and widgetDisposed later frees
		// it.
		if(_bgcolor != null){_bgcolor.setResource(cc);}
		else{_bgcolor = new ColorResource(cc);}
					}

	// ---------------
	// setForeground
	// ---------------
	public void setForeground(ColorResource cc)
			{
		super.setForeground(cc.getResource());
		_presentation.setForeground(cc.getResource());
		if(_fgcolor != null){_fgcolor.setResource(cc);}
		else{_fgcolor = new ColorResource(cc);}
					}

	/**
	 * Return a new font with the bold and/or italic style applied, or the
	 * given font itself for any other style.
	 */
			 Font getFont(Font refFont, int style)
			{
		final Display device = getDisplay();
		// Only the three bold/italic combinations produce a new Font the caller must dispose; any
		// other style returns refFont itself.
		switch(style)
				{
		case SWT.BOLD:
			return new Font(device, getFontData(refFont, style));
		case SWT.ITALIC:
			return new Font(device, getFontData(refFont, style));
		case SWT.BOLD | SWT.ITALIC:
			return new Font(device, getFontData(refFont, style));
		default:
			return refFont;
						}
					}

/**
		 * Return the font data for the bold or italic variation of the
		 * given font.
		 */
			FontData[] getFontData(Font refFont, int style)
			{
				// Each FontData has its style replaced outright, so the base font's other style
				// bits are dropped.
				final FontData[] fontDatas =  refFont.getFontData();
		for(int ii = 0; ii < fontDatas.length; ii++)
				{
				fontDatas[ii].setStyle(style);
						}
				return fontDatas;
			}


	// -------------------------
	// computeAscentDescent
	// -------------------------
	private void computeAscentDescent(Font refFont)
			{
		// The four fonts are regular, bold, italic and bold-italic, one per character of a
		// six-space text, so the line metrics cover the tallest of the variants.
		final Font boldFont = getFont(refFont, SWT.BOLD);
		final Font italicFont = getFont(refFont, SWT.ITALIC);
		final Font boldItalicFont = getFont(refFont, SWT.BOLD | SWT.ITALIC);
		TextLayout layout = new TextLayout(getDisplay());
		layout.setFont(refFont);
		layout.setText("      ");
		layout.setStyle(new TextStyle(refFont, null, null), 0, 0x0);
		layout.setStyle(new TextStyle(boldFont, null, null), 0x1, 0x1);
		layout.setStyle(new TextStyle(italicFont, null, null), 0x2, 0x2);
		layout.setStyle(new TextStyle(boldItalicFont, null, null), 0x3, 0x3);

		FontMetrics fm = layout.getLineMetrics(0x0);
		// Leading is folded into the ascent so that rows stacked at _lineHeight do not touch.
		_ascent = fm.getAscent() + fm.getLeading();
		_descent = fm.getDescent();
		_lineHeight = _ascent + _descent;

		// Average width is read from a GC on this composite and so reflects the composite's
		// current font; setFont calls super.setFont before this for that reason.
		GC gc = new GC(this);
		FontMetrics fm1 = gc.getFontMetrics();
		_averageCharWidth = fm1.getAverageCharWidth();
		gc.dispose();
		layout.dispose();
		// These three are always new Font objects here, so disposing them never frees refFont.
		boldFont.dispose();
		italicFont.dispose();
		boldItalicFont.dispose();
					}

	// ---------------
	// setFont
	// ---------------
	// Sets the font, recomputes the row dimensions and the error font.
	@Override public void setFont(Font refFont)
			{
		super.setFont(refFont);
		_presentation.setFont(refFont);
		if(_font != null)
				{
			// A raw Font now replaces any owned font resource, which is disposed and forgotten.
			_font.dispose();
			_font = null;
						}

		computeAscentDescent(refFont);

		final int width = _averageCharWidth * _ncharsWide;
		final int height = _lineHeight;
		_rowDim.x = width;
		_rowDim.y = height;


	    // Built after _presentation.setFont, so the bold-italic error font follows the new font;
	    // the existing _errFont object is updated in place and the temporary is disposed.
	    final FontResource eFont = getErrorFont();
			if(_errFont != null)
			  {
                _errFont.setResource(eFont);
                eFont.dispose();
			  }
			else
			  {
		        _errFont = eFont;
			  }
		// Passing true makes the layout re-place every item at the new row size.
		layout(true);
					}

	// ---------------
	// setFont
	// ---------------
	public void setFont(FontResource ff)
			{
		// The canvas font is set before computing the metrics and the error font, which both
		// depend on it.
		super.setFont(ff.getResource());
		_presentation.setFont(ff.getResource());
		if(_font != null)
				{
			_font.setResource(ff);
						}
		else
			{
			_font = new FontResource(ff);
						}

		computeAscentDescent(_font.getResource());
		_rowDim.x = _averageCharWidth * _ncharsWide;
		_rowDim.y = _lineHeight;


	    final FontResource eFont = getErrorFont();
			if(_errFont != null)
			  {
                _errFont.setResource(eFont);
                eFont.dispose();
			  }
			else
			  {
		        _errFont = eFont;
			  }

		layout(true);
					}

	// ---------------
	// setLastClientArea
	// ---------------
	public void setLastClientArea(Rectangle rr)
			{
		_lastClientArea.x = rr.x;
		_lastClientArea.y = rr.y;
		_lastClientArea.width = rr.width;
		_lastClientArea.height = rr.height;
					}

	// ---------------
	// setPresentationPos
	// ---------------
	public void setPresentationPos(int x, int y, boolean doLayout)
			{
		_presentationPos.x = x;
		_presentationPos.y = y;
		if(doLayout)
				{
			// Without a layout the new position is only stored; the canvas keeps its size until
			// the next layout.
			layout(false);
						}
					}

	// ---------------
	// setRowDim
	// ---------------
	public void setRowDim(Point pt)
			{
		_rowDim.x = pt.x;
		_rowDim.y = pt.y;
					}

	// ------------------
	// setRowDimFromFont
	// ------------------
	// nchars : number of characters wide
	public void setRowDimFromFont(int nchars)
			{
		// Storing the width lets later font changes rebuild the row width from the same character
		// count.
		_ncharsWide = nchars;
		_rowDim.x = nchars * _averageCharWidth;
		_rowDim.y = _lineHeight;
					}

	// ------------------
	// setLine
	// ------------------
	public void setLine(int idx)
			{
		setLine(_itemList.get(idx));
					}

	// ------------------
	// setLine
	// ------------------
	public void setLine(AttribItem item)
			{

		// The text starts as one dash per character of row width, for example "------" for six.
		StringBuilder sb = new StringBuilder();
		for(int ii = 0; ii < _ncharsWide; ii++)
			{
			sb.append('-');
						}

		// The markers land inside the dashes only when the row is at least five characters wide.
		int errorPos = 0x1;
		int readPos = 0x3;
		int writePos = 0x4;

		if(item.getError())
			{
			// Only the first character of the error string is used; with error char "x" and both
			// read and write set, the result is "-x-RW-".
			sb.replace(errorPos, errorPos + 0x1, item.getErrorChar().substring(0,1));
			}

		if(item.getRead()){sb.replace(readPos, readPos + 0x1, "R");}
		if(item.getWrite()){sb.replace(writePos, writePos + 0x1, "W");}

		item.setText(sb.toString());
					}

	// ------------------
	// scroll.  Scroll position is set here.
	// ------------------
	public void scroll(int x_pix,
			int y_pix)
			{
		final Rectangle rect = _presentation.getBounds();
		// Scroll distance is the new offset minus the old: from y=-40 to y_pix=60 gives destY =
		// -60 + 40 = -20, moving the painted rows up 20 pixels.
		final int destX = -x_pix - _presentationPos.x;
		final int destY = -y_pix - _presentationPos.y;
		_presentationPos.y = -y_pix;
		_presentationPos.x = -x_pix;

		// Copies the whole canvas area by the difference and lets SWT repaint the exposed strip.
		_presentation.scroll(destX,
				destY,
				0x0,
				0x0,
				rect.width,
				rect.height,
				false);
					}

								 /**
								  * Moves the rows up by the given count, stopping so the last row
								  * never rises above the bottom edge; nothing happens when all
								  * rows fit.
								  */
								 public void scrollUp(int rows)
			{
		int step = _rowDim.y * rows;
		final int ll = _rowDim.y * _itemList.size();
		final Point sz = getSize();

		if(ll < sz.y){return;}
		final int currentBottomPos = _presentationPos.y + ll;
		final int nextBottomPos = currentBottomPos - step;
		if(currentBottomPos > sz.y)
				{
			if(nextBottomPos >= sz.y)
			  {
				// Example: row height 15, 20 items (300 px), height 200, offset 0, rows 3: step
				// 45, bottom 300 to 255, still below 200, so the new offset is -45.
				scroll(-_presentationPos.x, step - _presentationPos.y);
			  }else{
				  // Scroll until the last row is exactly on the bottom margin.
				step = currentBottomPos - sz.y;
				scroll(-_presentationPos.x, step - _presentationPos.y);
							  }
						}
					}

								 /**
								  * Moves the rows down by the given count, clamping at offset 0 so
								  * the first row never leaves the top edge.
								  */
								 public void scrollDown(int rows)
			{
		final int step = _rowDim.y * rows;
		final int aa = _presentationPos.y;
		if(aa < 0)
				{
			if(-aa < step)
                 {
				// Example: offset -30 with a 45-pixel step would overshoot, so the view goes back
				// to 0.
				scroll(-_presentationPos.x, 0);
               }else{
				// Example: offset -100 and step 45 scroll to y=55, making the offset -55.
				scroll(-_presentationPos.x, -_presentationPos.y - step);
                    }
						}
					}

	// ---------------
	// toString
	// ---------------
	@Override
			public String toString()
			{
		return new String("public class AttribComposite");
					}

	// ---------------
	// insert
	// ---------------
	// Insert a single line with the given text at offset.
	public void insert(int off, String text)
			{
		AttribItem item = new AttribItem(this);
		// Each item is placed at its row index times the row height; off must lie between 0 and
		// the item count, or ArrayList.add throws.
		item.setBounds(0, off * _rowDim.y, _rowDim.x, _rowDim.y);
		item.setText(text);
		_itemList.add(off, item);

		final int listLen = _itemList.size();
		// Every later item has moved down by one index, so its bounds are reset to match.
		for(int ii = off+0x1; ii < listLen; ii++)
				{
			item = _itemList.get(ii);
			item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
						}

		_presentation.redraw();
					}

			// ---------------
	// insert
	// ---------------
	public void insert(int off, int len, ArrayList<String> text)
			{
		// A negative offset or non-positive length skips the change but still requests a repaint;
		// text needs at least len strings.
		if((off > -1) && (len > 0))
				{
			AttribItem item = new AttribItem(this);
			item.setBounds(0, off * _rowDim.y, _rowDim.x, _rowDim.y);

			item.setText(text.get(0));
			ArrayList<AttribItem> items = new ArrayList<AttribItem>(len);
			items.add(item);
			// Add new items at offset location
			for(int ii = 0x1; ii < len; ii++)
					{
				item = new AttribItem(this);
				item.setBounds(0, (off + ii) * _rowDim.y, _rowDim.x, _rowDim.y);
				item.setText(text.get(ii));
				items.add(item);
							}

			// Add newly crafted items
			_itemList.addAll(off, items);

			// Reset the bounds
			final int listLen = _itemList.size();
			// Example: inserting 3 items at 2 into a list of 5 puts the new rows at 2 to 4 and
			// moves the old rows 2 to 4 down to 5 to 7.
			for(int ii = off+len; ii < listLen; ii++)
					{
				item = _itemList.get(ii);
				item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
							}
						}

		_presentation.redraw();
					}

	// ---------------
	// insert
	// ---------------
	public void insert(int off, int len)
			{
		if((off > -1) && (len > 0))
				{
			// Create new items list
			AttribItem item = null;
			ArrayList<AttribItem> items = new ArrayList<AttribItem>(len);
			// Add item at zeroth index
			item = new AttribItem(this);
			item.setBounds(0, off * _rowDim.y, _rowDim.x, _rowDim.y);
			// New items here carry no flags yet, so setLine gives them a plain dash string.
			setLine(item);
			items.add(item);

			// Add remaining items at offset location
			for(int ii = 0x1; ii < len; ii++)
					{
				item = new AttribItem(this);
				item.setBounds(0, (off + ii) * _rowDim.y, _rowDim.x, _rowDim.y);
				setLine(item);
				items.add(item);
							}

			// Add newly crafted items
			_itemList.addAll(off, items);

			// Reset the bounds
			final int listLen = _itemList.size();
			for(int ii = off+len; ii < listLen; ii++)
					{
				item = _itemList.get(ii);
				item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
							}
						}

		_presentation.redraw();
					}


	// ---------------
	// insert
	// ---------------
	public void insert(int off, ArrayList<LineData> linesData)
			{
		int len = linesData.size();
		if((off > -1) && (len > 0))
				{
			// Create new items list
			AttribItem item = null;
			ArrayList<AttribItem> items = new ArrayList<AttribItem>(len);
			// Add item at zeroth index
			item = new AttribItem(this);
			item.setBounds(0, off * _rowDim.y, _rowDim.x, _rowDim.y);
			LineData ld = linesData.get(0);
			// Flags are copied before setLine, which builds the marker text from them.
			item.setError(ld.getError());
			item.setRead(ld.getRead());
			item.setWrite(ld.getWrite());
			setLine(item);
			items.add(item);

			// Add remaining items at offset location
			for(int ii = 0x1; ii < len; ii++)
					{
				item = new AttribItem(this);
				item.setBounds(0, (off + ii) * _rowDim.y, _rowDim.x, _rowDim.y);
				ld = linesData.get(ii);
				item.setError(ld.getError());
				item.setRead(ld.getRead());
				item.setWrite(ld.getWrite());
				setLine(item);
				items.add(item);
							}

			// Add newly crafted items
			_itemList.addAll(off, items);

			// Reset the bounds
			final int listLen = _itemList.size();
			for(int ii = off+len; ii < listLen; ii++)
					{
				item = _itemList.get(ii);
				item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
							}
						}

		_presentation.redraw();
			        }

	// ---------------
	// delete
	// ---------------
	public void delete(int off)
			{
		AttribItem item = null;

		// Use the clear feature
		int listLen = _itemList.size();
		// Every row from off to the end is marked clear first, so paintPresentation skips them
		// while the list shifts.
		for(int ii = off; ii < listLen; ii++)
			{
			item = _itemList.get(ii);
			item.setClear(true);
						}

		_presentation.redraw();

		// After the removal each later item moves up one index; its clear flag is lifted and its
		// bounds reset to the new row.
		item = _itemList.remove(off);
		listLen = _itemList.size();
		for(int ii = off; ii < listLen; ii++)
				{
			item = _itemList.get(ii);
			item.setClear(false);
			item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
						}
		_presentation.redraw();

					}

	// ---------------
	// delete
	// ---------------
	public void delete(int off, int len)
			{
		AttribItem item = null;

		// Use the clear feature
		int listLen = _itemList.size();
		for(int ii = off; ii < listLen; ii++)
			{
			item = _itemList.get(ii);
			item.setClear(true);
						}

		_presentation.redraw();
		// Removes the range [off, off+len); ArrayList.subList throws if that range passes the end
		// of the list.
		_itemList.subList(off, off + len).clear();
		listLen = _itemList.size();
		for(int ii = off; ii < listLen; ii++)
				{
			item = _itemList.get(ii);
			item.setClear(false);
			item.setBounds(0, ii * _rowDim.y, _rowDim.x, _rowDim.y);
						}

		_presentation.redraw();
					}

	// ------------------
	// clear
	// ------------------
	public void clear()
			{
		// Deleting from 0 for the full length empties the list and repaints the now blank canvas.
		delete(0, _itemList.size());
	        }

	// ---------------
	// change
	// ---------------
	public void change(int off, String str)
			{
		AttribItem item = _itemList.get(off);
		// Only the text changes; the bounds stay and no repaint is asked for here.
		item.setText(str);
					}

	// ---------------
	// widgetDisposed
	// ---------------
	private void widgetDisposed(DisposeEvent event)
			{
		_outLog.println("AttribComposite::widgetDisposed:: ENTER");
		if(_bgcolor != null)
				{
			_bgcolor.dispose();
						}
		if(_fgcolor != null)
				{
			_fgcolor.dispose();
						}
		if(_font != null)
				{
			_font.dispose();
						}

		if(_errFont != null)
				{
			_errFont.dispose();
						}

		// Each error color added through addErrorColor is owned here and disposed with the widget.
		for(ColorResource elem : _errFgColor)
			  {
			elem.dispose();
			  }

		_outLog.println("AttribComposite::widgetDisposed:: EXIT");

					}

	// ------------------
	// redraw()
	// ------------------
	@Override
			public void redraw()
			{
		super.redraw();
		// Forwarding to the canvas is needed because the rows are painted on it, not on the
		// composite.
		_presentation.redraw();
					}

	// -------------------
	// redraw(int, int, int, int, boolean)
	// -------------------
	@Override
			public void redraw(int x, int y, int width, int height, boolean all)
			{
		super.redraw(x,y,width,height,all);
		_presentation.redraw(x,y,width,height,all);
	        }



	// ---------------
	// paintPresentation

	// For efficiency, determine the elements within the client area that
	// need painting.
	// ---------------
	private void paintPresentation(PaintEvent event)
			{

	    try {
		final GC                gc         = event.gc;
        AttribItem        item       = null;
        Rectangle         rect       = null;

        // The damaged area is mapped back to unscrolled content so row indexes can be found by
        // division.
        int           ystart     = event.y - _presentationPos.y;
        int           yend       = ystart + event.height;
        int           startIdx   = ystart / _rowDim.y;
        // Example: event y=30, height 40, offset -45, row height 15 gives ystart 75, rows 5 to 7
        // after the increment below.
        int           endIdx     = (ystart + event.height)/_rowDim.y;
        int           sz         = 0;
        int           minLen     = 0;
        Font          font       = _presentation.getFont();
        Color         fg         = _presentation.getForeground();
        Color         bg         = _presentation.getBackground();
        TextLayout    layout     = new TextLayout (getDisplay ());
        layout.setFont (font);

        // Line spacing
        layout.setAscent(_ascent);
        layout.setDescent(_descent);

        TextStyle           style1       = new TextStyle(font, fg, bg);
        // One error style per registered error color
        ArrayList<TextStyle>style2       = new ArrayList<TextStyle>(_errFgColor.size());

        // style2 index i uses the i-th color from addErrorColor with the bold-italic error font.
        for(int ii = 0; ii < _errFgColor.size(); ii++)
           {
        style2.add(new TextStyle(_errFont.getResource(), _errFgColor.get(ii).getResource(), bg));
           }

        layout.setText("English 1234567890asdfasdfasdf");

        // Only render text within the presentation clipping area.
        // For efficiency, only use the range found above for startIdx
        // through endIdx

        endIdx++;
		sz = _itemList.size();
		minLen = sz;
		if(endIdx < sz) minLen = endIdx;


        for(int ii = startIdx; ii < minLen; ii++)
			    {
        		item = _itemList.get(ii);
        		rect = item.getBounds();
        		// Bounds are stored in content coordinates; adding the offset turns them into
        		// canvas coordinates.
        		rect.x += _presentationPos.x;
        		rect.y += _presentationPos.y;

        		// Cleared items are not painted
        		if(item.getClear() == true) continue;

        		// The same layout is reused for each row, so every style range is set again for
        		// each one.
        		layout.setText(item.getText());

                layout.setStyle (style1,  0, 0);

                if(item.getError())
                  {
                    // Only column 1, the error marker, gets the error style; the item's error type
                    // must be a valid index into the registered colors.
                    layout.setStyle (style2.get(item.getErrorType()), 1, 1 );
                  }
                else
                  {
                    layout.setStyle (style1,  1, 1 );
                  }

                // Columns 2 to 6 cover the read and write markers and the rest of a six-character
                // row.
                layout.setStyle (style1,  2, 6 );

                layout.draw(gc,
        		            rect.x,
        		            rect.y);
            }

        layout.dispose ();
	    }finally{ _outLog.resetCurrentLogLevel();}

    }

}
