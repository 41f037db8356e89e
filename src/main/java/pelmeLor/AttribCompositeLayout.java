/*
 * Sizes and places the children of AttribComposite. computeSize reports either the caller's hints
 * or one row width by the combined height of every row. layout re-places every item at its row
 * when asked to and then sizes the painting canvas: tall enough to fill the client area below the
 * scroll offset when the rows are shorter, otherwise exactly as tall as the rows. Both read the
 * item list, row size and scroll position from the composite, and layout records the client area
 * it used.
 */
package pelmeLor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class AttribCompositeLayout extends Layout
      {
    private AppContext _appContext;
    private Logger _outLog;

    // ---------------
    // Constructor.
    // ---------------
    public AttribCompositeLayout(final AppContext _context)
            {
        _appContext = _context;
        _outLog = _appContext.getControl().getOutLog();

              }

    // ---------------
    // computeSize
    //
    // Uses the hints when given, otherwise the row width and the
    // combined height of all items.
    // ---------------
    @Override
    protected Point computeSize(Composite composite,
                                int      wHint,
                                int      hHint,
                                boolean  changed)
           {
        Point       pt   = null;

        try{
        // The log level is lowered for this method and reset in the finally block, even if the
        // cast fails.
        _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
        _outLog.println("AttribCompositeLayout::computeSize:: ENTER");

        // Only an AttribComposite can use this layout; any other composite gives a
        // ClassCastException.
        AttribComposite mw = (AttribComposite)composite;
        ArrayList<AttribItem> items = mw.getAttribItems();
        int       lim      = items.size();
        final Point rowDim   = mw.getRowDim();
        // Example: 20 rows of height 15 give a preferred height of 300 when no height hint is
        // passed.
        int       itemsHeight = lim * rowDim.y;
        int       itemsWidth  = rowDim.x;

        _outLog.println("AttribCompositeLayout::computeSize:: rowDim=" + rowDim);

        int width  = 0;
        int height = 0;
        if (wHint != SWT.DEFAULT) {width = wHint;}
        else {
           width = itemsWidth;
        }

        if (hHint != SWT.DEFAULT) {height = hHint;}
        else {
           height = itemsHeight;
        }
        pt = new Point(width, height);
        _outLog.println("AttribCompositeLayout::computeSize:: return=" + pt);
        _outLog.println("AttribCompositeLayout::computeSize:: EXIT");
       }finally{_outLog.resetCurrentLogLevel();}
       return pt;
              }

  // ---------------
  // layout
  //
  // Sets the bounds of the individual line items when changed and
  // the size of the presentation.
  // ---------------
  @Override
  protected void layout(Composite  composite,
                        boolean    changed)
          {
    try{      
    _outLog.setCurrentLogLevel(Logger.MIN_LOG_LEVEL);
    _outLog.println("AttribCompositeLayout::layout:: changed=" + changed);

    int newPosX = 0;
    int newPosY = 0;
    int newWidth  = 0;
    int newHeight = 0;

    AttribComposite      attribComp       = (AttribComposite)composite;
    final Rectangle             area            = attribComp.getClientArea();
    final Point                 presentationPos = attribComp.getPresentationPos();
    ArrayList<AttribItem>       items           = attribComp.getAttribItems();
    final Point                 rowDim          = attribComp.getRowDim();

    // If static args changed reset the item sizes
    int lim = items.size();
    // Only a changed layout resets the bounds, so a plain layout(false) after scrolling leaves the
    // items where they are.
    if(changed)
       {
      // Set the sizes of the label widgets
      for (int ii = 0; ii < lim; ii++)
          {
        final AttribItem lb = items.get(ii);
        lb.setBounds(0, ii * rowDim.y, rowDim.x, rowDim.y);
          }
          }

          int itemsHeight   = lim * rowDim.y;
          // Space left below the last row: client height 200, offset 0 and 10 rows of 15 give 200
          // - 150 = 50.
          int vertSpace     = area.height - (presentationPos.y + itemsHeight);

          _outLog.println("AttribCompositeLayout::layout:: attribComp clientArea       = " + area);
          _outLog.println("AttribCompositeLayout::layout:: attribComp size             = " + attribComp.getSize());
          _outLog.println("AttribCompositeLayout::layout:: lastclientArea   = " + attribComp.getLastClientArea());
          _outLog.println("AttribCompositeLayout::layout:: presentation pos = " + presentationPos);
          _outLog.println("AttribCompositeLayout::layout:: items.size()     = " + lim);
          _outLog.println("AttribCompositeLayout::layout:: rowDim           = " + rowDim);
          _outLog.println("AttribCompositeLayout::layout:: itemsHeight      = " + itemsHeight);
          _outLog.println("AttribCompositeLayout::layout:: vertSpace        = " + vertSpace);

          newPosX = presentationPos.x;
          newPosY = presentationPos.y;
          newWidth  = rowDim.x;
          // By default the canvas reaches the bottom of the client area, so the empty space under
          // short content is still painted.
          newHeight = area.height - presentationPos.y;


          if(vertSpace > 0 )
              {
              newPosY = presentationPos.y;
              }

          else if(vertSpace == 0)
              {
              // When the rows fill or overflow the area, the canvas is as tall as the rows; 20
              // rows of 15 against a 200-pixel area give 300.
              newHeight = itemsHeight;
              }
          else if(vertSpace < 0)
               {
               newHeight = itemsHeight;
               }


          attribComp.getPresentation().setSize(newWidth, newHeight);

          // The client area used for this pass is kept so the composite can report it later.
          attribComp.setLastClientArea(area);
          _outLog.println("AttribCompositeLayout::layout:: EXIT");
	    }finally{_outLog.resetCurrentLogLevel();}
        }

      }
