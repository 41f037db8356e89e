/*
 * Builds a pop-up menu on the parent shell with Save, Copy, Search and Print entries split by
 * separators. The menu is handed out through getMenu for the caller to attach or open. Save starts
 * enabled and logs a line when clicked; Copy, Search and Print start disabled. Construction is
 * bracketed by log lines.
 */
package menus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import treeData.TreeData;

//------------------------------------------------------------------------------
 // Node editor context menu;
	// This class contains the context menu that pops up when/if the user
	// selects an item
//------------------------------------------------------------------------------

public class NodeContextMenu {

	/**
	 * Display.getCurrent returns the display of the calling thread, or null when called off a UI
	 * thread, so the object should be built on the display thread.
	 */
	final Display  display = Display.getCurrent();
	final CTabItem	  tabItem;
	private TreeData  data;

	private final Menu     menu;
	private final MenuItem saveItem;
	private final MenuItem copyItem;
	private final MenuItem findItem;
	private final MenuItem printItem;

	
	public NodeContextMenu(final Shell parent, final CTabItem tab)
	{
		this.tabItem = tab;
		this.data = null;
		
		Guilog.out_println("NodeContextMenu: constructor entered");
		
		// SWT.POP_UP makes this a context menu that the caller must show, for example through a
		// control's setMenu or the menu's setVisible(true).
		this.menu     = new Menu(parent, SWT.POP_UP);

		this.saveItem = new MenuItem(this.menu, SWT.PUSH);
		this.saveItem.setText("Save");
		this.saveItem.setEnabled(true);
		this.saveItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Guilog.out_println("NodeContextMenu: clicked on Save item");
			}
		});
		
		MenuItem separator0 = new MenuItem(this.menu, SWT.SEPARATOR);
		separator0.setEnabled(true);
		
		this.copyItem = new MenuItem(this.menu, SWT.PUSH);
		this.copyItem.setText("Copy");
		this.copyItem.setEnabled(false);
		this.copyItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		MenuItem separator1 = new MenuItem(this.menu, SWT.SEPARATOR);
		separator1.setEnabled(true);
		
		this.findItem = new MenuItem(this.menu, SWT.PUSH);
		this.findItem.setText("Search");
		this.findItem.setEnabled(false);
		this.findItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		MenuItem separator2 = new MenuItem(this.menu, SWT.SEPARATOR);
		separator2.setEnabled(true);

		this.printItem = new MenuItem(this.menu, SWT.PUSH);
		this.printItem.setText("Print");
		this.printItem.setEnabled(false);
		this.printItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			}
		});

		Guilog.out_println("NodeContextMenu: constructor exit");
		
	}

	/**
	 * Returns the Menu built in the constructor, which SWT disposes along with its parent shell.
	 */
	public Menu getMenu() {
		return this.menu;
	}

}
