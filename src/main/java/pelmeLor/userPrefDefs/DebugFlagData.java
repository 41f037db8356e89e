/*
 * Stores the debug flag and switches logging through Logger's static methods: zero turns logging
 * off, any other value turns it on.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.AppContext;
import pelmeLor.Logger;
import pelmeLor.editorProperties.EditorProperties;

public class DebugFlagData extends IntSysPrefData {
	
	public EditorProperties props;
	private AppContext _appContext;
	
	public DebugFlagData(AppContext context, String data_, EditorProperties props_) {
		super(data_);
		props = props_;
		_appContext = context;
	}
	
	
	@Override
	public void apply() {
		props.debug = this.value;
		if(props.debug == 0) 
			Logger.setLoggingOff();
		else 
			Logger.setLoggingOn();
	}

}
