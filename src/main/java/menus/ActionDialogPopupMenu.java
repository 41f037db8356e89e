package menus;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Pop-up menu for the read-only message text of an action dialog, so the message can be copied.
 * Must be built on the display thread. The constructor never attaches the menu; the caller must.
 */
public class ActionDialogPopupMenu {
	private final Text textBox;
	private final Menu menu;
	private final Clipboard clipBoard;

	public ActionDialogPopupMenu(Shell parent, Text i_textBox) {
		textBox = i_textBox;
		clipBoard = new Clipboard(parent.getDisplay());
		menu = new Menu(parent, SWT.POP_UP);

		MenuItem copyItem = new MenuItem(menu, SWT.PUSH);
		copyItem.setText("Copy");
		copyItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// With nothing selected the whole message is copied.
				String selected_text = textBox.getSelectionText();
				if (selected_text == null || selected_text.length() == 0) {
					selected_text = textBox.getText();
				}
				if (selected_text.length() == 0) { return; }
				clipBoard.setContents(new Object[]{selected_text}, new Transfer[]{TextTransfer.getInstance()});
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem selectAllItem = new MenuItem(menu, SWT.PUSH);
		selectAllItem.setText("Select All");
		selectAllItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				textBox.selectAll();
			}
		});

		menu.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				clipBoard.dispose();
			}
		});
	}

	public Menu getMenu() { return menu; }
}
