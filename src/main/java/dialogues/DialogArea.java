/*
 * Composite whose computeSize replaces each dimension given as SWT.DEFAULT with a stored preferred
 * size, while superComputeSize keeps the normal measure. A caller measures once, stores the size
 * with setPrefSize, and later packs reuse it.
 */
package dialogues;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class DialogArea extends Composite 
{
    /**
     * Until setPrefSize runs, default hints report a width and height of zero.
     */
    public Point _prefSize = new Point(0, 0);

    public DialogArea(Composite parent, int style)
    {
        super(parent, style);
    }

    @Override
     public Point computeSize(int wHint, int hHint, boolean changed)
     {
         Point pt = super.computeSize(wHint, hHint, changed);
         if (wHint == SWT.DEFAULT)
            pt.x = _prefSize.x;
         if (hHint == SWT.DEFAULT)
            pt.y = _prefSize.y;
        return pt;
     }

     public Point superComputeSize(int wHint, int hHint, boolean changed)
     {
         return super.computeSize(wHint, hHint, changed);
     }

     public void setPrefSize(Point prefSize)
     {
         _prefSize = new Point(prefSize.x, prefSize.y);
     }
}
