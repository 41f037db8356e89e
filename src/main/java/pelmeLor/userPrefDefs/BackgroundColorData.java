/*
 * Applies a background color setting: apply parses the setting text into color values, builds a
 * temporary ColorResource, sets it as background of every listed control, copies it into every
 * listed resource, asks the editor to redo comment lines, then disposes the temporary.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;
import pelmeLor.PelmeLor;

public class BackgroundColorData extends ColorData {

	public LinkedList<Control> controls;
	public LinkedList<ColorResource> resources;
	public Display display;
	/**
	 * Starts true; while false, apply does nothing at all, not even marking the setting modified.
	 */
	public boolean doit;
	public PelmeLor _controller;
	
	public BackgroundColorData(String data_, Control ctrl, ColorResource res,
			Display disp, PelmeLor controller) {
		super(data_);
		controls = new LinkedList<Control>();
		controls.add(ctrl);
		resources = new LinkedList<ColorResource>();
		resources.add(res);
		_controller = controller;
		display = disp;
		doit = true;
	}
	
	@Override
	public void apply() {
		if (doit) {
			setTemporaryValue(data);
			ColorResource cr = new ColorResource(display, this.values);	
			for (Control entry : controls) {
				entry.setBackground(cr.getResource());
			}
			for (ColorResource entry : resources) {
				entry.setResource(cr);
			}
			_controller.resetCommentLines();
			cr.dispose();
		}
	}

}
