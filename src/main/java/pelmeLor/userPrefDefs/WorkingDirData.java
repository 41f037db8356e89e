package pelmeLor.userPrefDefs;

import pelmeLor.SysPrefData;

public class WorkingDirData extends SysPrefData {
	
	public WorkingDirData(String data_) {
		super(data_, 0, false, 1);
	}
	
	/**
	 * Nothing is pushed on apply, and the value stays in the stored data.
	 */
	public void apply(){
		//no action
	}
}
