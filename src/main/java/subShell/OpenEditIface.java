package subShell;

import org.eclipse.swt.widgets.Shell;

/**
 * Abstract methods implemented by editor windows to support IDE
 * features. Access the zShell variables for the classes so it can be worked with in the IDE.  
 *
 */
public abstract class OpenEditIface {
	/**
	 * May return null or a disposed shell. EditorSwitchListener2 checks for both.
	 */
	public abstract Shell getSubShell(); // return editor window shell, zShell

	// name of temp file used for autosave backups
	public abstract String getTempSaveFilename();

	/**
	 * Stops the automatic backup.
	 */
	public abstract void stopAutoBackup();

	public abstract int getInstanceId();
	/**
	 * EditorSwitchListener2 reads this to track the chosen window's toolbar.
	 */
	public abstract ToolbarBody getToolbarBody ();
}
