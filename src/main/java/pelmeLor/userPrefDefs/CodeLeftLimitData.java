/*
 * Copies the parsed left code limit into the props field when apply runs.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.editorProperties.EditorProperties;

public class CodeLeftLimitData extends IntSysPrefData {
	
	public EditorProperties props;
	
	public CodeLeftLimitData(String data_) {
		super(data_);
	}
	
	@Override
	public void apply() {
		props.codeLeftLimit = this.value;
	}

}
