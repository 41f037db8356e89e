/*
 * Stores the caret flag and switches the editor's caret: zero restores the default caret, any
 * other value turns the flag on and rebuilds the caret image.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class ChangeCaretFlagData extends IntSysPrefData {
	
	public PelmeLor controller;
	public EditorProperties props;

	
	public ChangeCaretFlagData(String data_,  PelmeLor control) {
		super(data_);
		controller = control;	
		props = controller.getEditorProps();
	}
	
	@Override
	public void apply() {
		props.changeCaretFlag = value;
		if (value == 0) {
			controller.setChangeCaretFlag(false);
			controller.setCaretToDefault();
		} else {
			controller.setChangeCaretFlag(true);
			controller.resetCaretImage();
		}
	}

}
