/*
 * Adds one enabled push item to the conversion menu passed in, gives it a label and tooltip for
 * converting Easytrieve Plus programs, and registers a selection listener on it.
 */
package eltaVel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class ConversionImuMenu {

	// create Start Convert IMU menu items and set selection listeners
	
	public ConversionImuMenu(Shell shell, Menu conversionMenu) 
	{
		// Convert Easytrieve Plus Program
		MenuItem imuConvV51 = new MenuItem(conversionMenu, SWT.PUSH);
		imuConvV51.setText ("Convert Easytrieve Plus Programs");
		imuConvV51.setEnabled(true);
		imuConvV51.setToolTipText ("Convert Easytrieve Plus Programs.");
		// The listener is attached to this item alone, so widgetSelected runs only when this entry
		// is chosen.
		imuConvV51.addSelectionListener(new SelectionAdapter() 
 		{
 			public void widgetSelected(SelectionEvent e) 
 			{
 			}
 		});
		
	}
	


}
