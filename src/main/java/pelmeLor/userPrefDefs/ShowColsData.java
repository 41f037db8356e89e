/*
 * Stores the show-columns int and makes the given control visible or hidden accordingly.
 */
package pelmeLor.userPrefDefs;

import org.eclipse.swt.widgets.Control;

import pelmeLor.editorProperties.EditorProperties;

public class ShowColsData extends IntSysPrefData {

	public EditorProperties props;
	public Control control;

	public ShowColsData(String data_, Control ctrl) {
		super(data_);
		control = ctrl;
	}

	public void apply(){
		props.showColumns = value;
		// Only exactly 1 shows the control; 0, 2 or any other value hides it.
		if(props.showColumns == 1){
			control.setVisible(true);
		}
		else{
			control.setVisible(false);
		}
	}
}
