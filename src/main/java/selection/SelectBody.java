/*
 * Places a files panel and a viewer panel side by side, split by a vertical sash that the user can
 * drag. The constructor only sets a FormLayout, and composeBody must then be called with both
 * panels to attach them. The left panel ends at the sash, and the right panel starts just past it.
 * Dropping the sash moves it to the drop point and lays the body out again. Closing a viewer tab
 * clears the tab status of that tab's TreeData and disposes the tab.
 */
package selection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;

import run.CursorShape;

import treeData.TreeData;

public class SelectBody extends Composite {
	SelectShellPanel filesPanel;
	SelectViewerPanel viewerPanel;
	public SelectBody(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
	}
	public void composeBody(SelectShellPanel files,SelectViewerPanel viewer){
		filesPanel=files;
		viewerPanel=viewer;
		// The sash must exist before the left panel's data is built, because that panel's right
		// edge is attached to it.
		final Sash sash1 = new Sash(SelectBody.this, SWT.VERTICAL);
		sash1.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		final FormData leftData=new FormData();
		leftData.left=new FormAttachment(0);
		leftData.right=new FormAttachment(sash1,-1);
		leftData.top=new FormAttachment(0);
		leftData.bottom=new FormAttachment(100);
		filesPanel.setLayoutData(leftData);
		
		FormData formData1=new FormData();
		// At first the sash follows the files panel's right edge; the first drop replaces this
		// with a fixed pixel offset.
		formData1.left=new FormAttachment(filesPanel,0,SWT.RIGHT);
		formData1.top=new FormAttachment(1);
		formData1.bottom=new FormAttachment(100);
		final FormData sash1Data=formData1;
		sash1.setLayoutData(sash1Data);
		sash1.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event){
				// Only the final drop is handled, not each drag step. For example, a drop at x=240
				// puts the sash 240 pixels from the left edge and the files panel's right edge 2
				// pixels before it.
				if (event.detail!= SWT.DRAG) {
					sash1Data.left=new FormAttachment(0,event.x);
					leftData.right=new FormAttachment(sash1,-2);
					layout(true);
				}
			}
		});
		sash1.addMouseTrackListener(new MouseTrackAdapter() {
		    @Override
		    public void mouseHover(MouseEvent e) {
		        sash1.setCursor(CursorShape.get_GUI_CURSOR_SIZEWE());		    }
		});
		
		FormData rightData=new FormData();
		// The viewer panel starts 1 pixel past the sash's right edge and stretches to the right
		// border.
		rightData.left=new FormAttachment(sash1,1,SWT.RIGHT);
		rightData.right=new FormAttachment(100);
		rightData.top=new FormAttachment(0);
		rightData.bottom=new FormAttachment(100);
		viewerPanel.setLayoutData(rightData);
		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event){
				layout();
			}
		});
		CTabFolder folder=viewerPanel.getFolder();
		folder.addCTabFolder2Listener(new CTabFolder2Listener() {
			@Override
			public void showList(CTabFolderEvent event) {}
			@Override
			public void restore(CTabFolderEvent event) {}
			@Override
			public void minimize(CTabFolderEvent event) {}
			@Override
			public void maximize(CTabFolderEvent event) {}
			@Override
			public void close(CTabFolderEvent event) {
				event.doit=false;
				final CTabItem item=(CTabItem) event.item;
				// Each tab's data must be a TreeData, or this cast throws.
				TreeData itemData=(TreeData) item.getData();
				event.doit=true;
				itemData.setTabStatus(false);
				item.dispose();				
			}
		});
		layout(true);
	}
	public static void main(String[] args) {
	}
}
