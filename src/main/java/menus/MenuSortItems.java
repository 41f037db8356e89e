/*
 * Builds a Sort cascade in a context menu with eight actions: name, date, type and size, each
 * ascending or descending. Every action hands the first selected entry to the matching
 * TreeContextMenu sort routine. It then passes this object to TreeContextMenu.enableSort, which
 * can reach the items through the getters. A LocalException from either call is shown through
 * TroubleWidget on the parent shell instead of propagating. The item fields stay null until
 * addSortMenuItems has run.
 */
package menus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import run.TroubleWidget;

import pelmeLor.LocalException;


public class MenuSortItems {

	/**
	 * The A field of each pair runs the ascending sort and the D field the descending one. All
	 * eight are held so that enableSort can reach them.
	 */
	private MenuItem _sortByNameA = null;
	private MenuItem _sortByNameD = null;
	private MenuItem _sortByDateA = null;
	private MenuItem _sortByDateD = null;
	private MenuItem _sortByTypeA = null;
	private MenuItem _sortByTypeD = null;
	private MenuItem _sortBySizeA = null;
	private MenuItem _sortBySizeD = null;
	/**
	 * The cascade entry added to the caller's menu; its drop-down holds the eight sort items.
	 */
	private MenuItem sortItem     = null;
	
	public MenuItem getSortMenuItem(){ return sortItem; }

	public MenuItem getSortByNameA() {
		return _sortByNameA;
	}

	public MenuItem getSortByNameD() {
		return _sortByNameD;
	}

	public MenuItem getSortByDateA() {
		return _sortByDateA;
	}

	public MenuItem getSortByDateD() {
		return _sortByDateD;
	}

	public MenuItem getSortByTypeA() {
		return _sortByTypeA;
	}

	public MenuItem getSortByTypeD() {
		return _sortByTypeD;
	}

	public MenuItem getSortBySizeA() {
		return _sortBySizeA;
	}

	public MenuItem getSortBySizeD() {
		return _sortBySizeD;
	}

	/**
	 * The setters only replace the stored reference. The new item gets no listener, and the old
	 * one stays in the menu.
	 */
	public void setSortByNameA(MenuItem value) {
		this._sortByNameA = value;
	}

	public void setSortByNameD(MenuItem value) {
		this._sortByNameD = value;
	}

	public void setSortByDateA(MenuItem value) {
		this._sortByDateA = value;
	}

	public void setSortByDateD(MenuItem value) {
		this._sortByDateD = value;
	}

	public void setSortByTypeA(MenuItem value) {
		this._sortByTypeA = value;
	}

	public void setSortByTypeD(MenuItem value) {
		this._sortByTypeD = value;
	}

	public void setSortBySizeA(MenuItem value) {
		this._sortBySizeA = value;
	}

	public void setSortBySizeD(MenuItem value) {
		this._sortBySizeD = value;
	}

	/**
	 * Call this before relying on the getters. Calling it again adds a second Sort cascade to
	 * theMenu and repoints the fields at the new items.
	 */
	public void addSortMenuItems(
			final Shell pShell,
			final Menu theMenu,
			final ContextMenuIface contextMenu,
			final boolean launchThread
			){

		// A local listener base that always passes true as the third base-class argument. The
		// first two constructors pass 1 as the last argument, while the third takes that value as
		// lockSwitch. Only the launchThread, shell, iface form is used below.
		abstract class QueSingleSelectionInternal extends QueMultiSelectionAbstract {

			public QueSingleSelectionInternal(Shell shell, ContextMenuIface iface) {
				super(shell, iface, true, false, 1);
			}
			public QueSingleSelectionInternal(boolean launchThread, Shell shell, ContextMenuIface iface) {
				super(shell, iface, true, launchThread, 1);
			}	
			public QueSingleSelectionInternal(boolean launchThread, int lockSwitch, Shell shell, ContextMenuIface iface) {
				super(shell, iface, true, launchThread, lockSwitch);
			}

			@Override
			abstract public void run(final SelectionEvent se);
		}

		sortItem = new MenuItem(theMenu, SWT.CASCADE);
		// The ampersand makes S the mnemonic of the cascade entry.
		sortItem.setText("&Sort");

		// The drop-down menu belongs to the shell and is attached to the cascade item, which is
		// how SWT shows it as a submenu.
		final Menu sortMenu = new Menu(pShell, SWT.DROP_DOWN);
		sortItem.setMenu(sortMenu);

		// Inside the anonymous listeners, this names the listener, so the outer object is captured
		// here for enableSort.
		final MenuSortItems _sortItems = this;

		_sortByNameA = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByNameA.setText("Sort by Name (A)");
		_sortByNameA.setEnabled(true);
		_sortByNameA.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					// Only the first selected entry is sorted, so the selection must hold at least
					// one entry. enableSort then updates the item states for that entry.
					TreeContextMenu.sortNameAscending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					// If the sort throws, enableSort is skipped and the item states stay as they
					// were.
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		_sortByNameD = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByNameD.setText("Sort by Name (D)");
		_sortByNameD.setEnabled(true);
		_sortByNameD.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortNameDescending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		// Separators split the drop-down into name, date, type and size pairs.
		MenuItem separator3a = new MenuItem(sortMenu, SWT.SEPARATOR);
		separator3a.setEnabled(true);

		_sortByDateA = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByDateA.setText("Sort by Date (A)");
		_sortByDateA.setEnabled(true);
		_sortByDateA.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortDateAscending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		_sortByDateD = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByDateD.setText("Sort by Date (D)");
		_sortByDateD.setEnabled(true);
		_sortByDateD.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortDateDescending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		MenuItem separator3b = new MenuItem(sortMenu, SWT.SEPARATOR);
		separator3b.setEnabled(true);

		_sortByTypeA = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByTypeA.setText("Sort by Type (A)");
		_sortByTypeA.setEnabled(true);
		_sortByTypeA.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortTypeAscending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		_sortByTypeD = new MenuItem(sortMenu, SWT.PUSH);	
		_sortByTypeD.setText("Sort by Type (D)");
		_sortByTypeD.setEnabled(true);
		_sortByTypeD.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortTypeDescending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		MenuItem separator3c = new MenuItem(sortMenu, SWT.SEPARATOR);
		separator3c.setEnabled(true);

		_sortBySizeA = new MenuItem(sortMenu, SWT.PUSH);	
		_sortBySizeA.setText("Sort by Size (A)");
		_sortBySizeA.setEnabled(true);
		_sortBySizeA.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortSizeAscending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});

		// This is the last item created; after this call, all eight item fields are non-null.
		_sortBySizeD = new MenuItem(sortMenu, SWT.PUSH);	
		_sortBySizeD.setText("Sort by Size (D)");
		_sortBySizeD.setEnabled(true);
		_sortBySizeD.addSelectionListener(new QueSingleSelectionInternal(launchThread, pShell, contextMenu) {
			public void run(final SelectionEvent se) {
				try{
					TreeContextMenu.sortSizeDescending(pShell, getSelectedList().get(0), contextMenu);
					TreeContextMenu.enableSort(getSelectedList().get(0), _sortItems);
				}catch(LocalException ex){
					TroubleWidget.open(pShell, ex.getMessage());
				}
			}
		});
	}
}
