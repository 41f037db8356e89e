/*
 * Stores the save-completed int in the editor properties and tells the controller whether to show
 * its dialog.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class SaveCompletedData extends IntSysPrefData {
	
	public EditorProperties props;
	public PelmeLor control;
	
	public SaveCompletedData(String data_, EditorProperties eProp, PelmeLor _control) {
		super(data_);
		props = eProp;
		control = _control;
	}
	
	public void apply(){
		props.saveCompletedShowDialog = value;
		// Any nonzero value enables the dialog; only 0 disables it.
		if(props.saveCompletedShowDialog != 0)
			control.setSaveCompletedShowDialog(true);
		else
			control.setSaveCompletedShowDialog(false);
	}
	
}
