/*
 * Copies the line-position highlight int into the editor properties and switches the controller's
 * highlight on or off from it.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class LinePosHiLightData extends IntSysPrefData {
	
	public EditorProperties props;
	public PelmeLor control;
	
	public LinePosHiLightData(String data_, EditorProperties eProp, PelmeLor _control) {
		super(data_);
		props = eProp;
		control = _control;
	}
	
	public void apply(){
		props.linePosHiLight = value;
		// Any nonzero value, such as 2 or -1, turns highlighting on; only 0 turns it off.
		if(props.linePosHiLight != 0)
			control.setLinePosHiLightProp(true);
		else
			control.setLinePosHiLightProp(false);
	}
	
}
