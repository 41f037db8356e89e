/*
 * Shows a shell whose Add Item button appends image labels to a single column inside a scrolled
 * area. The button is pinned across the top and the ScrolledComposite fills the space below it.
 * The anonymous listener keeps a press counter that picks one of three system images in turn, then
 * regrows the panel so the scroll range follows the new content.
 */
package screens;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class Example 
{
    public static void main(String[] args) 
    {
        final Display display = new Display();
        // System images belong to the display, so all labels share them and they are not disposed
        // here.
        Image image1 = display.getSystemImage(SWT.ICON_WORKING);
        Image image2 = display.getSystemImage(SWT.ICON_QUESTION);
        Image image3 = display.getSystemImage(SWT.ICON_WARNING);
        Shell shell = new Shell(display);
        
        Button addItem = new Button(shell,SWT.PUSH);
        addItem.setText("Add Item");
        
        FormLayout form = new FormLayout ();
        shell.setLayout (form);
        FormData addItemData = new FormData();
        addItemData.top = new FormAttachment(0);
        addItemData.left = new FormAttachment(0);
        addItemData.right = new FormAttachment(100);
        addItem.setLayoutData(addItemData);

        final ScrolledComposite scrollComposite = new ScrolledComposite(shell,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        FormData scrollData = new FormData();
        // Attaching the top to the button control places the scroll area directly under it,
        // whatever the button's height.
        scrollData.top = new FormAttachment(addItem);
        scrollData.bottom = new FormAttachment(100);
        scrollData.left = new FormAttachment(0);
        scrollData.right = new FormAttachment(100);
        scrollComposite.setLayoutData(scrollData);
        
        final Composite parent = new Composite(scrollComposite,SWT.NONE);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        // Without wrap, the vertical row layout keeps every label in one column instead of
        // starting a new column when the height runs out.
        layout.wrap = false;
        parent.setLayout(layout);
        scrollComposite.setContent(parent);

        addItem.addSelectionListener(new SelectionListener() {
            
            // Counts presses; cnt % 3 cycles 0, 1, 2, so presses one to four show the working,
            // question, warning and then working image again.
            int cnt = 0;
            int yLoc = 0;
            int xLoc = 0;
            
            @Override
            public void widgetSelected(SelectionEvent event) {
                Label label = new Label(parent,SWT.NONE);
                if (cnt % 3 == 0) {
                    label.setImage(image1);
                }
                if (cnt % 3 == 1) {
                    label.setImage(image2);
                }
                if (cnt % 3 == 2) {
                    label.setImage(image3);
                }
                cnt++;
                label.pack();
                Point r = label.getSize();
                // Expand is not enabled on the ScrolledComposite, so it does not size its content;
                // the panel's preferred size is computed and applied on each press, otherwise new
                // labels fall outside the old bounds and the scroll range never grows.
                Point n = parent.computeSize(SWT.DEFAULT, SWT.DEFAULT);
                parent.setSize(n);
                parent.layout();
                n = parent.getSize();
                Rectangle q = scrollComposite.getClientArea();
                // Diagnostic output only; the client area printed excludes the space taken by the
                // scroll bars.
                System.err.println("   scroll client area=" + q);
            }
            
            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
            }
        });
        // The shell is kept narrow and tall, so the vertical scroll bar appears once the stacked
        // labels exceed the client height.
        shell.setSize(96,480);
        shell.open();
        // Dispatches events until the shell is closed; the display is disposed only after the loop
        // ends.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
}
