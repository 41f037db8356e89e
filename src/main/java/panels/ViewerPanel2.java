/*
 * A panel that fills itself with a native TabFolder whose tab text uses a bold form of the
 * folder's font. Each Color and the Font made in the constructor are freed by a dispose listener
 * when the folder is disposed.
 */
package panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;

public class ViewerPanel2 extends Composite
{
	final TabFolder folder;

	public ViewerPanel2(Composite parent, int style)
	{
		super(parent, style);
		// FillLayout makes the only child, the folder, take up the whole panel.
		this.setLayout(new FillLayout(SWT.HORIZONTAL));

		folder = new TabFolder(this, SWT.BORDER | SWT.TOP);
		folder.setVisible(true);

		Display display = this.getShell().getDisplay();
		final Color color1 = new Color(display, 13, 38, 13);
		final Color color2 = new Color(display, 45, 130, 63);
		final Color color3 = new Color(display, 63, 181, 102);

		Font fnt = folder.getFont();
		FontData[] fd = fnt.getFontData();
		// Only the first FontData entry is used to build the bold font.
		fd[0].setStyle(SWT.BOLD);
		final Font font = new Font(display, fd[0]);
		folder.setFont(font);
		final Color fgColor = new Color(display, 255, 255, 255);
		// SWT colours and fonts hold native resources, so they are disposed here rather than left
		// to the garbage collector.
		folder.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				color1.dispose();
				color2.dispose();
				color3.dispose();
				fgColor.dispose();
				font.dispose();
			}
		});
		this.layout();
	}

	public TabFolder getFolder()
	{
		return folder;
	}

}
