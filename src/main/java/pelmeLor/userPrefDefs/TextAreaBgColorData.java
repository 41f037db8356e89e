/*
 * Switches a control's background between a color resource and the control's original background,
 * driven by an int preference and gated by the doit flag.
 */
package pelmeLor.userPrefDefs;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import pelmeLor.ColorResource;
import pelmeLor.Logger;
import pelmeLor.editorProperties.EditorProperties;

public class TextAreaBgColorData extends IntSysPrefData {
	
	public EditorProperties props;
	public Control control;
	public ColorResource resource;
	public Color defaultColor;
	/**
	 * When false, apply only records value and leaves the control's background alone.
	 */
	public Boolean doit;
	private Logger _outLog;
	
	public TextAreaBgColorData(String data_, Control ctrl, ColorResource res) {
		super(data_);
		control = ctrl;
		resource = res;
		// Captured once at construction, so switching off later restores the background the
		// control had then.
		defaultColor = control.getBackground();
		doit = true;
	}
	
	public void setLog(Logger val) {
		_outLog = val;
	}
	
	public void apply(){
		if(_outLog != null){
			_outLog.println("TextAreaBgColorData::apply:: ENTER");
			_outLog.println("TextAreaBgColorData::apply:: doit="+doit);
		}
		// When doit is true this is overwritten just below by the parsed stored data, not the
		// temporary value.
		props.setTextAreaBgColor = value;
	
		if(doit){
			props.setTextAreaBgColor = Integer.parseInt(data);
			// Only exactly 1 selects the resource color; any other number restores defaultColor.
			if(props.setTextAreaBgColor == 1){
				control.setBackground(resource.getResource());
			}
			else{
				control.setBackground(defaultColor);
			}
		}
		if(_outLog != null)
			_outLog.println("TextAreaBgColorData::apply:: EXIT");
	}
}
