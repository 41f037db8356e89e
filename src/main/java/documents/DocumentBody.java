/*
 * Splits the composite into two panes with FormLayout: a files panel on the left and a viewer
 * panel on the right, divided by a vertical sash the user can move. The constructor installs only
 * the layout. composeBody then attaches both panels, creates the sash and its listeners, and takes
 * over tab closing in the viewer's folder. Both panels must already be children of this composite,
 * because form attachments refer to sibling controls. Each composeBody call adds another sash and
 * another set of listeners.
 */
package documents;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

import miraTro.Guilog;

import run.CursorShape;

public class DocumentBody extends Composite {

    DocumentShellPanel filesPanel;
	DocumentViewerPanel viewerPanel;	
	
	public DocumentBody(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new FormLayout());
		
		layout();
	}
	
    public void composeBody(final DocumentShellPanel shellPanel, 
    					    final DocumentViewerPanel viewer) {
    	
    	filesPanel = shellPanel;
        viewerPanel = viewer;
        
        final Sash sash1 = new Sash(this, SWT.VERTICAL);
        final Color backgroundColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        sash1.setBackground(backgroundColor);
        
        // The files panel runs from the left edge to the sash's left side over the full height, so
        // it widens or narrows whenever the sash moves.
        final FormData leftData  = new FormData();
        leftData.left = new FormAttachment(0);
        leftData.right = new FormAttachment(sash1);
        leftData.top = new FormAttachment(0);
        leftData.bottom = new FormAttachment(100);
        filesPanel.setLayoutData(leftData);
                
        final FormData sash1Data = new FormData();
        // The sash starts at 30% of the width, e.g. x=300 in a 1000-pixel body; its top at 1%
        // leaves a thin strip above it.
        sash1Data.left = new FormAttachment(30);
        sash1Data.top = new FormAttachment(1);
        sash1Data.bottom = new FormAttachment(100);
        sash1.setLayoutData(sash1Data);
        sash1.addListener(SWT.Selection, new Listener() {
                   public void handleEvent(Event event) {
                	  // Selection events with detail DRAG arrive while the sash is being dragged
                	  // and are ignored, so the panes are laid out again only once, when the drag
                	  // ends.
                	  if (event.detail == SWT.DRAG) {
                		  return;
                	  }
                	   
                       // From here the sash sits at an absolute pixel offset: releasing at x=420
                       // puts it 420 pixels from the left edge, and later resizes no longer keep
                       // it at 30%.
                       sash1Data.left = new FormAttachment(0, event.x);
                       // After a move the files panel stops 2 pixels short of the sash instead of
                       // touching it.
                       leftData.right = new FormAttachment(sash1, -2);
                       DocumentBody.this.layout();
                   }
        });
        
        sash1.addMouseTrackListener(new MouseTrackAdapter() {
        	public void mouseHover(MouseEvent e) {
        		sash1.setCursor(CursorShape.get_GUI_CURSOR_SIZEWE());
        	}
        });
        
        final FormData rightData  = new FormData();
        // The viewer fills everything to the right of the sash, down to the bottom edge.
        rightData.left = new FormAttachment(sash1);
        rightData.right = new FormAttachment(100);
        rightData.top = new FormAttachment(0);
        rightData.bottom = new FormAttachment(100);
        viewerPanel.setLayoutData(rightData);     
        
        layout();
        
        addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				
                // Laying out again on resize keeps the percentage and edge attachments in step
                // with the new size.
                DocumentBody.this.layout();
	
			}
        });
        
        final CTabFolder folder = viewerPanel.getFolder();
		folder.addCTabFolder2Listener(new CTabFolder2Listener() {
	    	
	    	public void close(CTabFolderEvent event) {
	    		// Vetoing the event stops the folder's own close handling, and the item is
	    		// disposed here instead, so the logged value is always false.
	    		event.doit = false; 
	    		Guilog.out_println("DocumentBody close event is: "+event.doit);
	    		final CTabItem item = (CTabItem) event.item;
	    		item.dispose();
	    	}
	    	// The other folder events need no action.
	    	public void maximize(CTabFolderEvent event) {
	    	}
	    	public void minimize(CTabFolderEvent event) {
	    	}
	    	public void restore(CTabFolderEvent event) {
	    		
	    	}
	    	public void showList(CTabFolderEvent event) {
	    	}	    	
 	 });
	}

	public static void main(String[] args) {
	}

}
