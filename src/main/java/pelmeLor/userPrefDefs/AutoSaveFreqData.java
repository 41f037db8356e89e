/*
 * Stores the auto-save interval and hands the editor the value times 1000, treating the setting as
 * seconds, so a setting of 5 becomes 5000.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class AutoSaveFreqData extends IntSysPrefData {
	
	public EditorProperties props;
	public PelmeLor control;
	
	public AutoSaveFreqData(String data_, EditorProperties props_, PelmeLor control_) {
		super(data_);
		props = props_;
		control = control_;
	}
	
	@Override
	public void apply() {
		props.autoSaveFreq = this.value;
		control.setAutoBackupFreq((props.autoSaveFreq * 1000));
	}

}
