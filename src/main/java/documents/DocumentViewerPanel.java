/*
 * Provides the tab folder in which document tabs open, styling its selected tab with a
 * three-colour gradient, white text and a bold font. The colours and font created here are
 * disposed together with the folder. Closing a tab clears the tab-open status on the tab's
 * TreeData and disposes the tab, so a later double-click on that node opens it again. The other
 * folder events are left unhandled.
 */
package documents;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

import treeData.TreeData;

public class DocumentViewerPanel extends Composite {
	/**
	 * Package-visible and exposed through getFolder, which the dialog and panel director use to
	 * add and find tabs.
	 */
	final CTabFolder folder;

	public DocumentViewerPanel (Composite parent, int style) {
		super (parent, style);
		FillLayout layout = new FillLayout(SWT.VERTICAL | SWT.HORIZONTAL);
		setLayout(layout);

		folder = new CTabFolder (this, SWT.TOP | SWT.BORDER);
		folder.setBorderVisible(true);

		folder.setMaximizeVisible(true);
		folder.setMinimizeVisible(false);
		folder.setUnselectedCloseVisible (true);
		folder.setTabHeight(25);
		folder.marginHeight = 3;
		folder.marginWidth = 3;
		folder.setSimple(false);

		final Display display = getShell().getDisplay();
		final Color color1 = new Color(display, 153, 179, 204);
		final Color color2 = new Color(display, 153, 153, 204);
		final Color color3 = new Color(display, 179, 153, 204);
		final Color[] backgroundColor = new Color[] {color1, color2, color3};
		// With vertical set, the selected tab shades from color1 to color2 down to 50% of its
		// height, then to color3 at 75%.
		final int[] colorGradient = new int[] {50, 75};
		folder.setSelectionBackground (backgroundColor, colorGradient, true);

		Font fnt = folder.getFont();
		FontData[] fd = fnt.getFontData();
		// Only the first FontData entry is made bold, and it becomes the basis of a new Font owned
		// by this panel.
		fd[0].setStyle(SWT.BOLD);
		final Font font = new Font(display, fd[0]);
		folder.setFont(font);
		final Color fgColor = new Color(display, 0xFF, 0xFF, 0xFF);
		folder.setSelectionForeground(fgColor);

		// These colours and the font were created here, so they are released when the folder is
		// disposed.
		folder.addDisposeListener( new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				color1.dispose();
				color2.dispose();
				color3.dispose();
				fgColor.dispose();
				font.dispose();
			}
		});


		folder.addCTabFolder2Listener(new CTabFolder2Listener() {
			public void close(CTabFolderEvent event) {

				event.doit = false;
				Guilog.out_println("DocumentViewerPanel.java: close event is: "+event);

				final CTabItem item = (CTabItem) event.item;
				// Every tab in this folder must carry TreeData as its data, or this cast throws.
				final TreeData itemData = (TreeData) item.getData();

				// doit ends up true, so the folder's own close handling still proceeds after the
				// status is cleared.
				event.doit = true;

				// mark the tab as closed on its tree data
				itemData.setTabStatus(false);
				
				// dispose of the tab
				item.dispose();
			}

			public void maximize(CTabFolderEvent event) {
			}
						
			public void minimize(CTabFolderEvent event) {
			}
						
			public void restore(CTabFolderEvent event) {
			}

			public void showList(CTabFolderEvent event) {
			}
		});


		layout();
	}

    public CTabFolder getFolder() { return folder; }
}
