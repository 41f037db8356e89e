/*
 * Creates a panel whose only child is a tab folder filling it edge to edge. The folder is styled
 * with a three-colour gradient behind the selected tab, white selected-tab text and a bold version
 * of the folder's font. The colours and font are allocated here, so a dispose listener on the
 * folder frees them when the folder goes away. Callers add tabs through getFolder.
 */
package panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class FileViewerPanel extends Composite {
	CTabFolder folder;
	
	//------------------------------------------------------------------------------
	public FileViewerPanel(Composite parent_, int style_) {
		super(parent_, style_);
		
		FormLayout flayout = new FormLayout();
		flayout.marginWidth = 0;
		flayout.marginHeight = 0;
		this.setLayout(flayout);

		folder = new CTabFolder(this, SWT.BORDER | SWT.TOP);
		FormData folderData = new FormData();
		folderData.left = new FormAttachment(0);
		folderData.right = new FormAttachment(100);
		folderData.top = new FormAttachment(0);			
		folderData.bottom = new FormAttachment(100);
		folder.setLayoutData(folderData);

		folder.setBorderVisible(true);
		folder.setMaximizeVisible(true);
		folder.setMinimizeVisible(false);
		folder.setUnselectedCloseVisible(true);
		folder.setTabHeight(25);
		
		folder.marginHeight = 3;
		folder.marginWidth = 3;
		folder.setSimple(false);

		Display display = this.getShell().getDisplay();
		final Color color1 = new Color(display, 153,179,204);
		final Color color2 = new Color(display, 153,153,204);
		final Color color3 = new Color(display, 179,153,204);
		
		Color[] backgroundColor = new Color[]{color1, color2, color3};

		// SWT expects one percentage fewer than colours: the gradient runs from color1 to color2
		// by 50% of the tab height and to color3 by 75%, vertical because the last argument is
		// true.
		int[] colorGradient = new int[] {50,75};
		folder.setSelectionBackground(backgroundColor, colorGradient, true);

		final Font fnt = folder.getFont();
		FontData fd[] = fnt.getFontData();
		// Only the first FontData entry is made bold and used, so any further entries a platform
		// reports are dropped.
		fd[0].setStyle(SWT.BOLD);
		final Font font = new Font(display, fd[0]);
		folder.setFont(font);

		final Color fgColor = new Color(display, 255,255,255);
		
		folder.setSelectionForeground(fgColor);
		
		// Listening on the folder rather than the panel still frees the resources, because the
		// folder is disposed along with its parent panel.
		folder.addDisposeListener( new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				color1.dispose();
				color2.dispose();
				color3.dispose();

				fgColor.dispose();
				
				font.dispose();
			}
		} );

	}
	
	//------------------------------------------------------------------------------
	public CTabFolder getFolder(){
		return folder;
	}

}
