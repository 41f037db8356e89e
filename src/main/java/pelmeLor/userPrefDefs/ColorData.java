/*
 * Base for color settings: keeps the color as an int array parsed from the setting text, and
 * getTempData turns that array back into text.
 */
package pelmeLor.userPrefDefs;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.SysPrefData;

public abstract class ColorData extends SysPrefData implements ModifyListener {
	public int[] values = null;
	
	public ColorData (String data_) {
		super(data_, 0, false, NUMERIC_ARRAY);
	}
	
	
	public String getTempData() {
		return SettingsHelper.toString(this.values);
	}
	
	
	public void setTemporaryValue(String val) {
		try {
			this.values = SettingsHelper.getValues(this.values, val);
		} catch(InvalidRValue ex) {
			// A parse failure is rethrown unchecked with its message, so a subclass apply stops
			// there and setModified is skipped.
			throw new RuntimeException(ex.getMessage(), ex);
		}
		setModified(true);
	}
	
	
	@Override
	public void modifyText(ModifyEvent e) {
		setModified(true);
	}

}
