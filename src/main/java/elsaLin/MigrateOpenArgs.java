/*
 * Holds the settings that MigrateIMUMenu fills in for one migration action and hands to the
 * dialog; each field is public and starts with a default, mostly "?".
 */
package elsaLin;

import org.eclipse.swt.widgets.Shell;

public class MigrateOpenArgs {
	// PUBLIC OPEN ARGUMENT DEFINITIONS
	public Shell shell = null;
	public String title = "Copy Easytrieve Plus IMU V4.1 options to IMU V5.1 dialog";
	public String dialogsTitle = "Migrate IMU V4.1";
	/**
	 * Set by the menu handlers to "Copy" or "Restore".
	 */
	public String uRequest = "?";
	public String panelId = "?";
	public String action = "Accept";
	public String langType = "";
	public String langAltType = "";
	public String langMemo = "";
	public String fsyLozinka = "PASSWORD.txt";
	public String fsytrnsMemo = "?";
	public String localDefaultFileNames = "?";
	public String localHistoryFileNames = "?";
	public String localHistoryLogName = "?";
	public String localVerificationMemo = "?";
	public String localVerificationAltMemo = "?";
	public String localSpecificDirName = "?";
	public String imuAutoMigrateV41Pds = "?";
}
