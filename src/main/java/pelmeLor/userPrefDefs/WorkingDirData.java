/*
 * String preference for the working directory whose apply takes no action.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.SysPrefData;

public class WorkingDirData extends SysPrefData {
	
	public WorkingDirData(String data_) {
		super(data_, 0, false, STRING);
	}
	
	public void apply(){
		//no action
	}
}
