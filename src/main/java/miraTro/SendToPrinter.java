/*
 * Prints plain text on an SWT Printer, breaking it into pages with a centred, bracketed page
 * number at the foot of each page. The constructor derives page geometry from the printer's DPI
 * and trim. send(String) splits the text into lines and hands them to send(ArrayList), which
 * starts the job, builds the GC and font, and computes lines per page. printLines and
 * printPageLabel depend on the GC, font, line height and lines-per-page fields that send sets, so
 * they only work when called from inside send.
 */
package miraTro;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

import pelmeLor.Logger;

public class SendToPrinter {

	Display _display;
	Color _fgColor;
	Color _bgColor;
	Font _printerFont;
	Printer _printer;
	PrinterData _pData;
	GC _gc;
	FontData _pFontData[];
	RGB _pForeground;
	RGB _pBackground;
	int _lineHeight;
	Rectangle _clientArea;
	Rectangle _trim;
	Point _dpi;
	int _leftMargin;
	int _rightMargin;
	int _topMargin;
	int _bottomMargin;
	int _headingPos;
	int _footingPos;
	int _numLinesPerPage;
	Logger _outLog;

	public SendToPrinter( final Display display, final Printer printer, final Logger outLog ) {
		_display = display;
		_printer = printer;
		_outLog = outLog;
		_pData = _printer.getPrinterData();
		_clientArea = _printer.getClientArea();
		// Adding the trim offsets turns distances measured from the paper edge into client-area
		// coordinates. For example, at 600 dpi with trim.x = -50 the left margin is 300 - 50 =
		// 250.
		_trim = _printer.computeTrim( 0, 0, 0, 0 );
		_dpi = _printer.getDPI();
		_leftMargin = _dpi.x / 2 + _trim.x; // one half inch from left side of paper
		_rightMargin = _clientArea.width - _dpi.x / 2 + _trim.x + _trim.width; // one half inch from right side of paper
		_topMargin = _dpi.y + _trim.y; // one inch from top edge of paper
		_bottomMargin = _clientArea.height - _dpi.y + _trim.y + _trim.height; // one inch from bottom edge of paper
		_headingPos = _dpi.y / 2 + _trim.y; // 1/2 inch from top of paper
		// The footer baseline is half an inch above the bottom edge, inside the one-inch bottom
		// margin that the text body leaves free.
		_footingPos = _clientArea.height - _dpi.y / 2 + _trim.y + _trim.height;
		if (_outLog == null) _outLog = new Logger( "SendToPrinter::OutLog" );
	}

	/**
	 * A "\r\n" pair gives one break because the '\n' after a '\r' is skipped, while "a\r\rb" gives
	 * "a", "", "b". Text after the last break is kept only if it is non-empty, so an empty buf
	 * yields no lines and no page.
	 */
	public void send( final String buf, final FontData[] fontData ) {
		// Break the String into lines at \r\n, \r and \n
		final ArrayList<String> listBuf = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inCR = false;
		for (int kk = 0; kk < buf.length(); kk++) {
			final char cc = buf.charAt( kk );
			if (cc == '\r') {
				listBuf.add( sb.toString() );
				sb = new StringBuilder();
				inCR = true;
			} else if (cc == '\n') {
				if (inCR) {
					inCR = false;
					continue;
				}
				listBuf.add( sb.toString() );
				sb = new StringBuilder();
			} else {
				inCR = false;
				sb.append( cc );
			}
		}
		if (sb.length() > 0) {
			listBuf.add( sb.toString() );
		}
		send( listBuf, fontData );
	}

	public void send( final ArrayList<String> buf, final FontData[] fontData ) {
		_outLog.println( "SendToPrinter::send:: START" );
		// New FontData objects are built so the Font below is created on the printer device from
		// its own descriptors.
		_pFontData = new FontData[fontData.length];
		int kk = 0;
		for (final FontData elem : fontData) {
			_pFontData[kk++] = new FontData( elem.getName(), elem.getHeight(), elem.getStyle() );
		}
		_gc = null;
		_printerFont = null;
		try {
			// If startJob returns false nothing is printed, and the finally block sees both _gc
			// and _printerFont still null.
			if (_printer.startJob( "PengiEditor Print" )) {
				_gc = new GC( _printer );
				_printerFont = new Font( _printer, _pFontData );
				_fgColor = _display.getSystemColor( SWT.COLOR_BLACK );
				_bgColor = _display.getSystemColor( SWT.COLOR_WHITE );

				_gc.setFont( _printerFont );
				_lineHeight = _gc.getFontMetrics().getHeight();
				_outLog.println( "lineHeight=" + _lineHeight );
				_gc.setForeground( _fgColor );
				_gc.setBackground( _bgColor );
				// Integer division drops a partial line. A 5400-pixel body with 100-pixel lines
				// gives 54 lines per page.
				_numLinesPerPage = (_bottomMargin - _topMargin) / _lineHeight;

				_outLog.println( "_leftMargin=" + _leftMargin );
				_outLog.println( "_rightMargin=" + _rightMargin );
				_outLog.println( "_topMargin=" + _topMargin );
				_outLog.println( "_bottomMargin=" + _bottomMargin );
				_outLog.println( "_numLinesPerPage=" + _numLinesPerPage );
				printLines( buf );

				_printer.endJob();
			}
		} finally {
			/* Dispose the font and the GC */
			try {
				if (_printerFont != null)
					_printerFont.dispose();
			} finally {
				if (_gc != null) {
					_gc.dispose();
				}
			}
		}
	}

	public void printLines( final ArrayList<String> buf ) {
		int xx = _leftMargin;
		int yy = _topMargin;
		int lineCnt = 0;
		int cnt = 0;
		int pageCnt = 1;

		for (final String elem : buf) {

			// A full page is closed only when another line is waiting, so a last page that is
			// exactly full is closed after the loop instead.
			if (lineCnt == _numLinesPerPage) {
				lineCnt = 0;
				xx = _leftMargin;
				yy = _footingPos;
				printPageLabel( xx, yy, pageCnt++ );
				_printer.endPage();
			}

			if (lineCnt == 0) {
				xx = _leftMargin;
				yy = _topMargin;
				// If a page cannot be started, the remaining lines are abandoned.
				if (!_printer.startPage()) {
					_outLog.println( "Not all lines printed" );
					return;
				}
			}

			_gc.drawString( elem, xx, yy, false );
			yy += _lineHeight;
			lineCnt++;
			cnt++;
		}
		// Finish the last started page, including a completely filled one
		if (lineCnt > 0) {
			xx = _leftMargin;
			yy = _footingPos;
			printPageLabel( xx, yy, pageCnt );
			_printer.endPage();
		}
	}

	void printPageLabel( int xx, int yy, final int pageNum ) {
		final TextLayout layout = new TextLayout( _printer );
		layout.setFont( _printerFont );
		layout.setText( "Page " + pageNum );
		final FontMetrics fm = layout.getLineMetrics( 0 );
		final int _ascent = fm.getAscent() + fm.getLeading();
		final int _descent = fm.getDescent();
		final int lineHeight = _ascent + _descent;
		final int lineWidth = layout.getWidth();
		// Centres the label between the margins. With margins 250 and 4850 and a label width of
		// 300, xx = 2550 - 150 = 2400.
		xx = (_leftMargin + _rightMargin) / 2;
		xx -= lineWidth / 2;
		layout.draw( _gc, xx, yy );
		_gc.drawString( "[", _leftMargin, yy, false );
		// The bracket is drawn starting at the right margin, so it extends just past it.
		_gc.drawString( "]", _rightMargin, yy, false );

		layout.dispose();
	}

}
