/*
 * Stores the debug level and passes it unchanged to Logger.setLogLevel, a static call not tied to
 * any one logger instance.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.Logger;
import pelmeLor.editorProperties.EditorProperties;

public class DebugLevelData extends IntSysPrefData {
	
	public EditorProperties props;
	
	public DebugLevelData(String data_, EditorProperties props_) {
		super(data_);
		props = props_;
	}
	
	@Override
	public void apply() {
		props.debugLevel = this.value;
		Logger.setLogLevel(props.debugLevel);
	}

}
