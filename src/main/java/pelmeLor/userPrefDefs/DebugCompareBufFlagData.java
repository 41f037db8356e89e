/*
 * Stores the compare-buffer debug setting and passes the same int on to the editor's code
 * validator debug setting.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class DebugCompareBufFlagData extends IntSysPrefData {

	public EditorProperties props;
	public PelmeLor _control;
	
	public DebugCompareBufFlagData(String data_, EditorProperties props_, PelmeLor control_) {
		super(data_);
		props = props_;
		_control = control_;
	}
	
	@Override
	public void apply() {
		props.debugCompareBuf = this.value;
		_control.setCodeValidatorDebug(this.value);
	}

}
