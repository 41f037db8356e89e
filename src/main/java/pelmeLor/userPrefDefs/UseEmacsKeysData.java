/*
 * Stores the Emacs-keys int in the editor properties and switches the controller's Emacs key
 * handling on or off.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class UseEmacsKeysData extends IntSysPrefData {

	public PelmeLor controller;
	public  EditorProperties props;
	
	public UseEmacsKeysData(String data_, PelmeLor control) {
		super(data_);
		controller = control;
		// Fetched once here, so apply writes into the properties object the controller held at
		// construction.
		props = controller.getEditorProps();
	}
	
	public void apply(){
		props.useEmacsKeys = value;
		if(value == 0)
			controller.setUseEmacsKeys(false);
		else
			controller.setUseEmacsKeys(true);
	}
}
