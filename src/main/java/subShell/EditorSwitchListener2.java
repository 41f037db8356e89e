/*
 * Handles selections in a window menu whose items carry the target window object as their data.
 * widgetSelected tests that data against ShellEditPrg, BinaryEditor, OpenEditIface and MainGui in
 * turn. For the first match it takes the shell and, if the shell is non-null and not disposed,
 * raises it through setZshellFocus. For the three editor types it also records that target's
 * toolbar body.
 */
package subShell;

import mainShell.MainGui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.BringToFront;

/**
 * This class is used as the selection event listener object for the child shells (i.e., OpenEditPrg and BinaryEditor)
 * window menu 
 *
 */
public class EditorSwitchListener2 extends SelectionAdapter {

	private ToolbarBody _toolbarBody;
	static final String _classStr = "EditorSwitchListener2";
	
	public EditorSwitchListener2 ()  { }

	@Override
	public void widgetSelected(SelectionEvent event) {
		String prefixStr = _classStr + "::widgetSelected:: ";

		Guilog.out_println(prefixStr + "- event invoked: event=" + event.toString());
		MenuItem tempItem = (MenuItem) event.widget;
		Object itemData = tempItem.getData();
		Shell zShell;

		// Only the first matching instanceof branch runs; data of any other type just produces the
		// log lines at the end.
		if (itemData instanceof ShellEditPrg) {
			ShellEditPrg shellEditPrgX = (ShellEditPrg) itemData;
			_toolbarBody = shellEditPrgX.getBody()._toolbarBody;

			zShell = shellEditPrgX.getSubShell();
			if (zShell != null) {
				if (!zShell.isDisposed()) {
					setZshellFocus(zShell);
				}
			}
		}

		else if (itemData instanceof BinaryEditor) {
			BinaryEditor binaryEditorX = (BinaryEditor) itemData;
			_toolbarBody = binaryEditorX.getToolbarBody();

			zShell = binaryEditorX.getSubShell();
			if (zShell != null) {
				if (!zShell.isDisposed()) {
					setZshellFocus(zShell);
				}
			}
		}

		else if (itemData instanceof OpenEditIface) {
			OpenEditIface iface = (OpenEditIface) itemData;
			zShell = iface.getSubShell();
			if (zShell != null) {
				// Here the toolbar body is recorded only when the shell is live, whereas the two
				// branches above record it before checking the shell.
				if (!zShell.isDisposed()) {
					setZshellFocus(zShell);
					_toolbarBody = iface.getToolbarBody();
				}
			}
		}

		else if (itemData instanceof MainGui) {
			MainGui mainGuiX = (MainGui) itemData;
			zShell = mainGuiX.getShell();
			if (zShell != null) {
				if (!zShell.isDisposed()) {
					setZshellFocus(zShell);
				}
			}
		}


		Guilog.out_println(prefixStr + "- event invoked: event.widget=" + tempItem.toString());
		Guilog.out_println(prefixStr + "- event invoked: MeuItem.data=" + tempItem.getData());
	}


	/**
	 * Static, so it can be called without a listener instance; zShell must be non-null because
	 * toString is called on it before the shell is raised.
	 */
	public static void setZshellFocus (Shell zShell) {
		String prefixStr = _classStr + "::setZshellFocus:: ";
		
		Guilog.out_println(prefixStr + "- event invoked: event.widget=" + zShell.toString());

		BringToFront.momScreen(zShell,0);

		return;
	}
}
