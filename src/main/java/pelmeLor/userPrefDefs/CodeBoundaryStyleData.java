/*
 * Turns the setting text into an int array via setTemporaryValue, stores that array in
 * EditorProperties, and registers a post-apply job on the app settings.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class CodeBoundaryStyleData extends IntArrayData {
	
	public EditorProperties _props;
	private PelmeLor _controller;
	
	public CodeBoundaryStyleData(String data_, EditorProperties props_, PelmeLor controller) { 
		super(data_); 
		_props = props_;
		// Starts values out as the array EditorProperties already holds, before any text has been
		// parsed.
		this.values = _props.codeBoundaryStyle;
		_controller = controller;
	}


    @Override
	public void apply() {
    	setTemporaryValue(data);
		_props.codeBoundaryStyle = this.values;
		// Restyle all lines once the settings have been applied
		_controller.getAppSettings().addPostApplyJob(new Runnable() { 
			public void run() {
				_controller.setAllLineStyles();
			}
		});
	}

}
