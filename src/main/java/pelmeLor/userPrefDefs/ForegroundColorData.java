/*
 * Applies a foreground color setting: apply parses the setting into color values, builds a
 * temporary ColorResource, sets it as foreground of every listed control, copies it into every
 * listed resource, then disposes it. Unlike BackgroundColorData it does not ask the editor to redo
 * comment lines.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;

public class ForegroundColorData extends ColorData {

	public LinkedList<Control> controls;
	public LinkedList<ColorResource> resources;
	public Display display;
	/**
	 * Starts true; while false, apply skips parsing entirely and leaves the modified flag
	 * unchanged.
	 */
	public boolean doit;
	
	public ForegroundColorData(String data_, Control ctrl, ColorResource res, Display disp) {
		super(data_);
		controls = new LinkedList<Control>();
		controls.add(ctrl);
		resources = new LinkedList<ColorResource>();
		resources.add(res);
		display = disp;
		doit = true;
	}
	
	
	@Override
	public void apply() {
		if (doit) {
			setTemporaryValue(data);
			ColorResource cr = new ColorResource(display, this.values);
			for (Control entry : controls) {
				entry.setForeground(cr.getResource());
			}
			for (ColorResource entry : resources) {
				entry.setResource(cr);
			}
			cr.dispose();
		}
	}

}
