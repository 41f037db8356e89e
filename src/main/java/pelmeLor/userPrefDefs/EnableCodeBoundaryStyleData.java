/*
 * Stores the code boundary style switch and turns the editor's line styles on for any nonzero
 * value and off for zero; unlike CodeBoundaryStyleData it queues no restyling job.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class EnableCodeBoundaryStyleData extends IntSysPrefData {
	
	public EditorProperties props;
	public PelmeLor control;
	
	
	public EnableCodeBoundaryStyleData(String data_, EditorProperties eProp,
			PelmeLor _control) {
		super(data_);
		props = eProp;
		control = _control;
	}


	@Override
	public void apply() {
		props.enableCodeBoundaryStyle = this.value;
		if (props.enableCodeBoundaryStyle != 0) {
			control.setLineStylesEnabled(true);
		} else {
			control.setLineStylesEnabled(false);
		}
	}
}
