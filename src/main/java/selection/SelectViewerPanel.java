package selection;

import customLayout.ViewerCompLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This class is the panel within the main part of the Select File dialog which has the file viewer's tab
 * among other tabs
 */
public class SelectViewerPanel extends Composite {
	CTabFolder folder;

	public SelectViewerPanel(Composite parent, int style) {

		// Create this composite within the parent

		super(parent, style);

		// ViewerCompLayout arranges this panel, which holds the tab folder.
		setLayout(new ViewerCompLayout(this, 0));

		folder = new CTabFolder(this, SWT.TOP | SWT.BORDER);
		folder.setBorderVisible(true);
		folder.setMaximizeVisible(true);
		folder.setMinimizeVisible(false);
		folder.setUnselectedCloseVisible(true);
		folder.setTabHeight(20);
		folder.marginHeight = 2;
		folder.marginWidth = 2;
		folder.setSimple(false);

		// Create colors and gradient.

		Display display = getShell().getDisplay();
		final Color color1 = new Color(display, 153, 179, 204);
		final Color color2 = new Color(display, 153, 153, 204);
		final Color color3 = new Color(display, 179, 153, 204);
		Color[] backgroundColor = { color1, color2, color3 };
		// The percent array has one entry fewer than the colour array: color1 to color2 across the
		// first 50%, then color2 to color3 up to 75%. The final true makes the gradient vertical.
		int[] colorGradient = { 50, 75 };
		folder.setSelectionBackground(backgroundColor, colorGradient, true);

		// Bold tab labels, white text on the selected tab

		Font fnt = folder.getFont();
		FontData[] fd = fnt.getFontData();
		// Only the first FontData entry is made bold.
		fd[0].setStyle(SWT.BOLD);
		// The new Font and Colors are system resources owned by this panel. They are freed in the
		// folder's dispose listener below.
		final Font font = new Font(display, fd);
		folder.setFont(font);
		final Color fgColor = new Color(display, 255, 255, 255);
		folder.setSelectionForeground(fgColor);

		// Tied to the folder, so the resources live exactly as long as the tabs that draw with
		// them.
		folder.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				color1.dispose();
				color2.dispose();
				color3.dispose();
				fgColor.dispose();
				font.dispose();
			}
		});

	}

	public CTabFolder getFolder() {
		return folder;
	}
}
