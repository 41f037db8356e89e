/*
 * Copies the parsed right code limit into the props field when apply runs.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.editorProperties.EditorProperties;

public class CodeRightLimitData extends IntSysPrefData {
	
	public EditorProperties props;
	
	public CodeRightLimitData(String data_) {
		super(data_);
	}
	
	@Override
	public void apply() {
		props.codeRightLimit = this.value;
	}

}
