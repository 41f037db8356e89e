/*
 * Opens a local file in an SWT Browser widget placed inside a tab of the folder. The constructor
 * turns the file's full path into a file URI. The caller must then call drawBrowser with the tab
 * item, because drawScreen is empty. drawBrowser shows a wait cursor while it creates the browser
 * and loads the URI. It also ties a folder resize listener to the tab's lifetime.
 */
package screens;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.CursorShape;

import treeData.TreeData;

public class DocumentBrowser extends Screen
{
	private final CTabFolder folder ;
	private final Shell shell;
	private final String url;

	public DocumentBrowser(CTabFolder i_folder, TreeData data, Shell i_shell)
	{
		super(i_folder, data, i_shell);
		folder = i_folder;
		shell  = i_shell;
		// A file URI, e.g. file:/C:/docs/a.html, so the browser loads the file directly without
		// path-separator conversion.
		url = new File(data.getFullPath()).toURI().toString();
		Guilog.out_println("DocumentBrowser - instantiated");
	}

	// NLS create document browser
	public void drawBrowser(CTabItem item) 
	{
		// since we're directly using the url the fullPath substitution stuff
		// is not needed.
		shell.getDisplay();


		Guilog.out_println("DocumentBrowser -   entered");
		String fullPath = getTreeData().getFullPath();
		fullPath = fullPath.replace(File.separatorChar, '/');		// no such thing in url, replace with "/"

		shell.setCursor(CursorShape.get_GUI_CURSOR_WAIT());
		
		Guilog.out_println("DocumentBrowser -   setting browser");
		// The new browser becomes the tab item's control and the tab is marked open before the URL
		// loads.
		Browser browser = new Browser(folder, SWT.NONE);
		item.setControl(browser);
		getTreeData().setTabStatus(true);
		setScreenOpen(true);
		browser.setUrl(url);
		Guilog.out_println("DocumentBrowser -   after browser.seturl");
		shell.setCursor(CursorShape.get_GUI_CURSOR_ARROW());
		final ControlAdapter resizeListener = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				folder.getClientArea();
			}
		};
		folder.addControlListener(resizeListener);
		// Removes the folder listener when the tab closes, unless the folder is already disposed,
		// so closed tabs leave no listener behind.
		item.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!folder.isDisposed()) folder.removeControlListener(resizeListener);
			}
		});
	}

	@Override
	public void drawScreen() {

	}
}
