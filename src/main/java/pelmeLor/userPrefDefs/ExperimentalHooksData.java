/*
 * Copies the parsed experimental hooks value into EditorProperties and tells the editor nothing
 * when apply runs.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class ExperimentalHooksData extends IntSysPrefData {
	
	public EditorProperties props;
	public PelmeLor control;
	
	
	public ExperimentalHooksData(String data_, EditorProperties eProp,
			PelmeLor _control) {
		super(data_);
		props = eProp;
		control = _control;
	}

	@Override
	public void apply() {
		props.experimentalHooksEnable = this.value;
	}
}
