/*
 * A panel hosting a CTabFolder for viewer tabs. The selected tab is painted with a three-colour
 * green gradient and white bold text. The colours and font made here are disposed together with
 * the folder. Closing a tab by keyboard goes through doCloseItem, which asks every listener in
 * _folderListeners and disposes the tab only if none of them vetoed.
 */
package panels;

import customLayout.ViewerCompLayout;

import customListeners.CTabFolder3Adapter;
import customListeners.CTabFolder3Listener;
import customListeners.CTabKeyListener;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import miraTro.Guilog;

public class ViewerPanel extends Composite {
	private final CTabFolder _folder;
	private ArrayList<CTabFolder3Listener> _folderListeners;

	public ViewerPanel(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new ViewerCompLayout(this, SWT.NONE));

		_folder = new CTabFolder(this, SWT.BORDER | SWT.TOP);
		_folder.setData(new FolderItemManager());

		_folder.setBorderVisible(true);
		_folder.setMaximizeVisible(true);
		_folder.setMinimizeVisible(false);
		_folder.setUnselectedCloseVisible(true);
		_folder.setTabHeight(25);
		_folder.marginHeight = 3;
		_folder.marginWidth = 3;
		_folder.setSimple(false);

		Display display = this.getShell().getDisplay();
		final Color color1 = new Color(display, 13, 38, 13);
		final Color color2 = new Color(display, 45, 130, 63);
		final Color color3 = new Color(display, 63, 181, 102);
		Color[] backgroundColor = { color1, color2, color3 };

		// With three colours, SWT takes two percentages. The fill runs from color1 to color2 over
		// the first 50 percent, then to color3 up to 75 percent. The true argument makes the
		// gradient vertical.
		int[] colorGradient = { 50, 75 };
		this._folder.setSelectionBackground(backgroundColor, colorGradient,
				true);
		Font fnt = this._folder.getFont();
		FontData[] fd = fnt.getFontData();
		// The first FontData entry is made bold and turned into a new Font, which must be disposed
		// by hand.
		fd[0].setStyle(SWT.BOLD);
		final Font font = new Font(display, fd[0]);
		this._folder.setFont(font);

		final Color fgColor = new Color(display, 255, 255, 255);
		this._folder.setSelectionForeground(fgColor);
		// Frees the graphics resources when the folder goes. It also clears the listener list and
		// sets it to null, so getFolderListeners returns null afterwards.
		this._folder.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				color1.dispose();
				color2.dispose();
				color3.dispose();
				fgColor.dispose();
				font.dispose();
				_folderListeners.clear();
				_folderListeners = null;
			}
		});
		this._folderListeners = new ArrayList<>(10);
		// close only logs and leaves event.doit as it is, so in doCloseItem it never blocks a
		// close.
		final CTabFolder3Listener fListener = new CTabFolder3Adapter()
		{
			@Override
			public void close(final Event event)
			{
				Guilog.out_println( "ViewerPanal::CTabFolder3Listener::close:: ENTER");
				Guilog.out_println( "ViewerPanal::CTabFolder3Listener::close:: do not thing.");
				Guilog.out_println( "ViewerPanal::CTabFolder3Listener::close:: EXIT");
			}
				
			@Override
			public void minimize(final Event event)
			{
			}

		};
		// The listener is registered both with the folder and in _folderListeners, so doCloseItem
		// asks it too.
		_folder.addCTabFolder2Listener(fListener);
		_folderListeners.add(fListener);
		/**
		 * Close shortcut
		 */
		_folder.addKeyListener(new CTabKeyListener(_folder)
		{
			@Override
			public void closeItem(CTabItem item) {
				doCloseItem(item);
			}
		});
		this.layout(true);
	}

	public CTabFolder getFolder()
	{
		return _folder;
	}

	public ArrayList<CTabFolder3Listener> getFolderListeners() {
		return _folderListeners;
	}

	/**
	 * Acts only on tabs that show a close button. doit starts true, and any listener may set it
	 * false to stop the close. With only the built-in listener present, the tab is disposed.
	 */
	public void doCloseItem(CTabItem selectedItem) {
		Guilog.out_println( "ViewerPanel::doCloseItem:: ENTER");
	    
		if (selectedItem.getShowClose()) {
	        Event event = new Event();
	        event.item = selectedItem;
	        event.doit = true;
			for (CTabFolder3Listener elem : _folderListeners) {
				elem.close(event);
			}
			if (event.doit) {
				selectedItem.dispose();
			}
		}
		Guilog.out_println( "ViewerPanel::doCloseItem:: EXIT");
	}
	
}
