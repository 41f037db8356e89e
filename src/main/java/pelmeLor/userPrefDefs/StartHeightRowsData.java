/*
 * Copies the starting height in rows into the editor properties on apply.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.editorProperties.EditorProperties;

public class StartHeightRowsData extends IntSysPrefData {
	
	public EditorProperties props;

	public StartHeightRowsData(String data_) {
		super(data_);
	}
	
	public void apply(){
		props.startHeightRows = value;
	}
}
