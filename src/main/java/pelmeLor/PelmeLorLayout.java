/*
 * Sizes and arranges a PelmeLor composite for SWT. computeSize answers from a preferred size that
 * it caches and refreshes only when SWT passes changed, and it keeps any explicit width or height
 * hint. layout first grows the widget to at least its minimum size on each axis, then hands the
 * text-area arrangement to the widget itself. Both methods set the logger to DISABLE_LOGGING on
 * entry and restore the level in finally, so an exception such as a failed cast still restores it.
 */
package pelmeLor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import miraTro.StackTrace;

/**
 * Lays out one PelmeLor only: both methods cast the composite to PelmeLor, so using this
 * layout on any other composite throws ClassCastException.
 */
public class PelmeLorLayout extends Layout {
	private PelmeLor _controller;
	private Logger _outLog;
	private Point extent;
	private Point minExtent;
	private boolean _firstTimeSz = true;
	private boolean _firstTime = true;
	
	public PelmeLorLayout(PelmeLor controller) {
		super();
		_controller = controller;
		// The logger is fetched once here, so a later change of the controller's logger is not
		// seen by this layout.
		_outLog = _controller.getOutLog();
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint,
			boolean changed) {
		
		Point pt = new Point(wHint, hHint);
		
		try {
			
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			
			_outLog.println("PelmeLorLayout::computeSize:: ENTER");
			
			_outLog.println("PelmeLorLayout::computeSize:: changed=="+changed);
			
			if (_firstTimeSz) {
				StackTrace.toString(new Exception("Debugging"));
				_firstTimeSz = false;
			}
			
			PelmeLor spfi = (PelmeLor)composite;

			// Refreshes the cache on the first call or when SWT marks the content changed;
			// otherwise the stored size is reused.
			if (extent == null || changed) {
				
				extent = spfi.getInitPreferredSize();
				
				minExtent = spfi.getMinSize();
			}
			// Only DEFAULT hints are replaced: wHint 200 with hHint DEFAULT and a cached extent of
			// 400x300 gives 200x300.
			if (wHint == SWT.DEFAULT)
				pt.x = extent.x;
			if (hHint == SWT.DEFAULT)
				pt.y = extent.y;
			
			_outLog.println("PelmeLorLayout::computeSize:: pt="+pt);
			
			_outLog.println("PelmeLorLayout::computeSize:: EXIT");
			
		} finally {
			
			_outLog.resetCurrentLogLevel();
		}
		
		return pt;
	}

	
	@Override
	protected void layout(Composite composite, boolean changed) {
		
		try {
			
			_outLog.setCurrentLogLevel(Logger.DISABLE_LOGGING);
			
			_outLog.println("PelmeLorLayout::layout:: ENTER");
			
			_outLog.println("PelmeLorLayout::layout:: changed=="+changed);
			
			PelmeLor spfi = (PelmeLor)composite;
			
			// While layout is disabled the widget keeps its current size and its text area is not
			// arranged.
			if (spfi.getLayoutDisabled()) {
				
				StackTrace.toString(new Exception("getLayoutDisabled()==true"));
				
				_outLog.println("PelmeLorLayout::layout:: getLayoutDisabled()==true; EXIT");
				
				return;
			}
			
			if (_firstTime) {
				StackTrace.toString(new Exception("Debugging"));
				_firstTime = false;
			}
			
			Rectangle area = spfi.getClientArea();
			
			Point sz = spfi.getSize();
			
			Point prefSz = spfi.getMinSize();
			
			// Each axis is raised separately: a size of 100x50 against a minimum of 120x40 becomes
			// 120x50, and setSize runs once.
			boolean tooSmallLayout = ((sz.x < prefSz.x) || (sz.y < prefSz.y));
			
			if (tooSmallLayout) {
				
				boolean resizeIt = false;
				
				if (sz.x < prefSz.x) {
					sz.x = prefSz.x;
					resizeIt = true;
				}
				
				if (sz.y < prefSz.y) {
					sz.y = prefSz.y;
					resizeIt = true;
				}
				
				if (resizeIt)
					spfi.setSize(sz);
				
			}
			
			Composite parent = spfi.getParent();
			
			// Runs after any resize, so the text area is arranged against the enlarged size.
			spfi.setTextAreaLayout(changed);
			
			_outLog.println("PelmeLorLayout::layout::    parent.getSize()="+parent.getSize());
			
			_outLog.println("PelmeLorLayout::layout:: parent.clientArea()="+parent.getClientArea());
			
			_outLog.println("PelmeLorLayout::layout::   spfi.clientArea()="+area);

			_outLog.println("PelmeLorLayout::layout::      spfi.getSize()="+sz);
			
			_outLog.println("PelmeLorLayout::layout:: EXIT");
			
		} finally {
			
			_outLog.resetCurrentLogLevel();
		}

	}

}
