/*
 * Lays out an EditorComp by calling its doLayout, and reports a preferred size taken from a cached
 * extent. The extent is recomputed only when changed is true or nothing is cached yet. It is the
 * editor area's preferred size, plus the sash and errors-area heights when the error window is
 * shown.
 */
package subShell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class EditorCompLayout extends Layout {
  /**
   * Cached preferred size of the whole composite; null until the first computeSize call.
   */
  private Point extent;


  protected Point computeSize (Composite composite, int wHint, int hHint,
      boolean changed) {

    EditorComp obj = (EditorComp)composite;

    obj.getEditor().getOutLog().println("EditorCompLayout::computeSize BEGIN");	    


    obj.getEditor().getOutLog().println("EditorCompLayout::computeSize wHint="+wHint);	    
    obj.getEditor().getOutLog().println("EditorCompLayout::computeSize hHint="+hHint);	    

    Point pt = new Point(0,0);

    if (changed || extent == null) {
      if (obj.getShowErrWin()) {
        Point esz = obj.getEditorArea().computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        Point ssz = obj.getSash().computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        Point errorsz = obj.getErrorsArea().computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        obj.getEditor().getOutLog().println("EditorCompLayout::computeSize errorsz="+errorsz);	    

        // The width comes from the editor area alone, while the heights stack; for example, a
        // 640x400 editor, a 5-pixel sash and a 60-pixel errors area give 640x465.
        extent = new Point(esz.x, esz.y+ssz.y+errorsz.y);

      }
      else {
        Point esz = obj.getEditorArea().computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
        extent = new Point (esz.x, esz.y);
      }

    }


    // SWT.DEFAULT means no hint. A given hint is returned as is instead of the cached extent.
    if (wHint == SWT.DEFAULT) {
      pt.x = extent.x;
    }
    else {
      pt.x = wHint;
    }

    if (hHint == SWT.DEFAULT) {
      pt.y = extent.y;
    }
    else {
      pt.y = hHint;
    }
    

    obj.getEditor().getOutLog().println("EditorCompLayout::computeSize pt="+pt);	    
    obj.getEditor().getOutLog().println("EditorCompLayout::computeSize END");  
 
    
    return pt;
  }


  protected void layout(Composite composite, boolean changed) {
	  EditorComp obj = (EditorComp)composite;
	  obj.getEditor().getOutLog().println("EditorCompLayout::layout:: START");
	  // Placement lives in EditorComp so the composite can reuse it.
	  obj.doLayout(changed);
	  obj.getEditor().getOutLog().println("EditorCompLayout::layout:: END");
  }
}
