/*
 * Base for preferences whose value is an int array: the stored data string stays unchanged,
 * setTemporaryValue parses text into values, and getTempData renders values back to text.
 */
package pelmeLor.userPrefDefs;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.SysPrefData;

public abstract class IntArrayData extends SysPrefData {
	//holds values of type int; superclass' data is kept unchanged
	
	public int[] values = null;

	public IntArrayData(String data_) {
		super(data_, 0, false, NUMERIC_ARRAY);
	}

	public String getTempData() {
		return SettingsHelper.toString(values);
	}
	
	public void setTemporaryValue(String val){
		
		try {
			values = SettingsHelper.getValues(values, val);
		}catch (InvalidRValue ex) {
			// A parse failure is rethrown unchecked, so setModified(true) is skipped and the
			// modified flag keeps its previous state.
			throw new RuntimeException(ex.getMessage(), ex);
		}
		this.setModified(true);
	}

}
