/*
 * Holds the SWT widgets of one row: a select button, a key text field and two sets of two text
 * fields plus a button, with rowX holding the row's data.
 */
package elsaLin;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;

/*
 * MigrateRowTextWidgets
 * 
 * Storage class for migrateContentContro row widgets
 * 
 */
public class MigrateRowTextWidgets {
	public Button selectButton = null;
	public Text keyIdWidget = null;
	public Text textWidget1A = null;
	public Text textWidget1B = null;
	public Button buttonWidget1C = null;
	public Text textWidget2A = null;
	public Text textWidget2B = null;
	public Button buttonWidget2C = null;
	public MigrateRowX rowX = null;
}
