/*
 * Stores the simple code indent int in the editor properties and passes it to the styled text's
 * auto-indent setting.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.SpfStyledText;
import pelmeLor.editorProperties.EditorProperties;

public class SimpleCodeIndentData extends IntSysPrefData {
	
	public EditorProperties props;
	public SpfStyledText styledText;

	public SimpleCodeIndentData(String data_, EditorProperties props_, SpfStyledText styledText_ ) {
		super(data_);
		props = props_;
		styledText = styledText_;
	}

	public void apply(){
		props.simpleCodeIndent = value;
		styledText.setAutoIndent(props.simpleCodeIndent);
	}
}
