/*
 * Int preference whose number starts out parsed from the stored data, then changes through
 * setTemporaryValue, which marks it modified.
 */
package pelmeLor.userPrefDefs;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.SysPrefData;

public abstract class IntegerData extends SysPrefData {
	
	/**
	 * Initializers run after the super constructor, so data is already set; non-numeric data
	 * throws NumberFormatException during construction.
	 */
	public int number = Integer.parseInt(data) ;
	
	public IntegerData(String data_) {
		super(data_, 0, false, NUMERIC);
	}
	
	public String getTempData() {
		return Integer.toString(number);
	}
	
	public void setTemporaryValue(String val){
		
		try {
			number = SettingsHelper.getValue(number, val);
		}catch (InvalidRValue ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		this.setModified(true);
	}
	
}
