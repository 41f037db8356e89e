/*
 * Base for single-int preferences: setTemporaryValue parses text into value and marks the
 * preference modified, while getTempData reports value as text and leaves the stored data
 * untouched.
 */
package pelmeLor.userPrefDefs;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.SysPrefData;

public abstract class IntSysPrefData extends SysPrefData {
	//holds a value of type int; superclass' data is kept unchanged
	
	public int value;

	public IntSysPrefData(String data_) {
		super(data_, 0, false, NUMERIC);
	}

	public String getTempData() {
		return Integer.toString(value);
	}
	
	public void setTemporaryValue(String val){
		
		try {
			// The current value is passed in with the new text; on InvalidRValue the exception is
			// rethrown unchecked before setModified(true) runs.
			value = SettingsHelper.getValue(value, val);
		}catch (InvalidRValue ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		this.setModified(true);
	}
	
}
