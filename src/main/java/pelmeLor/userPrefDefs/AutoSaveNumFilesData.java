/*
 * Copies the parsed number of auto-save files into EditorProperties; nothing else is told of the
 * change when apply runs.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.editorProperties.EditorProperties;

public class AutoSaveNumFilesData extends IntSysPrefData {
	
	public EditorProperties props;
	
	public AutoSaveNumFilesData(String data_, EditorProperties props_) {
		super(data_);
		props = props_;
	}
	
	@Override
	public void apply() {
		props.autoSaveNumFiles = this.value;
	}

}
