/*
 * Numeric preference that reports the record type from the editor properties; apply does nothing.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.SysPrefData;
import pelmeLor.editorProperties.EditorProperties;

public class RecTypeData extends SysPrefData {
	
	public EditorProperties props;

	public RecTypeData(String data_) {
		super(data_, 0, false, NUMERIC);
	}

	public String getTempData(){
		// props must be assigned before this is called.
		return Integer.toString(props.recType);
	}
	
	public void apply(){
		//no action taken here
	}
	
}
