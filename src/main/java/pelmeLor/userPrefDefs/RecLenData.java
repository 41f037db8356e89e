/*
 * Writes the record length into the editor properties and flags the controller that it changed,
 * logging entry and exit.
 */
package pelmeLor.userPrefDefs;

import pelmeLor.PelmeLor;
import pelmeLor.editorProperties.EditorProperties;

public class RecLenData extends IntSysPrefData {
	
	/**
	 * Not assigned by the constructor; it must be set before apply, which dereferences it.
	 */
	public EditorProperties props;
	private PelmeLor _controller;
	
	public RecLenData(String data_, PelmeLor control) {
		super(data_);
		_controller = control;
	}
	
	public void apply(){
		_controller.getOutLog().println("RecLenData::apply:: ENTER");
		props.recLen = value;
		_controller.setRecLenChanged(true);
		_controller.getOutLog().println("RecLenData::apply:: EXIT");
	}
	
}
