/*
 * Lets a context menu's find-dialog shell be read and replaced.
 */
package menus;

import org.eclipse.swt.widgets.Shell;

public interface ContextMenuIface2 {
	public Shell getFindShell();
	public void setFindShell(Shell findShell);
}
