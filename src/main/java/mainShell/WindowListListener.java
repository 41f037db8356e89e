package mainShell;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import run.Install;

/**
 * Fills a Window menu each time it is shown: the main shell first, then every open editor by its
 * title, most recently used first. The window owning the menu is checked, and choosing an entry
 * brings that window to the front.
 */
public class WindowListListener implements MenuListener {

	private Menu _menu;
	private Shell _ownerShell;

	public WindowListListener(Menu menu, Shell ownerShell) {
		_menu = menu;
		_ownerShell = ownerShell;
	}

	@Override
	public void menuShown(MenuEvent e) {
		for (MenuItem elem : _menu.getItems()) {
			elem.dispose();
		}
		if (Install.mainGui == null) return;
		addItem(Install.mainGui.shell, "Mainshell");
		ArrayList<Shell> shellList = Install.mainGui.getControlList();
		if (shellList.size() > 0) new MenuItem(_menu, SWT.SEPARATOR);
		for (Shell elem : shellList) {
			if (elem != null && !elem.isDisposed()) addItem(elem, elem.getText());
		}
	}

	@Override
	public void menuHidden(MenuEvent e) {
	}

	private void addItem(final Shell shellX, String text) {
		MenuItem item = new MenuItem(_menu, SWT.RADIO);
		item.setText(text);
		item.setSelection(shellX == _ownerShell);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// A radio item also reports being unselected; only the chosen one acts.
				if (!((MenuItem)event.widget).getSelection()) return;
				if (shellX.isDisposed()) return;
				shellX.setMinimized(false);
				shellX.forceActive();
			}
		});
	}

}
