/*
 * Applies the highlight color: apply parses the setting into color values, copies a temporary
 * ColorResource into every listed resource and disposes it; no control is recolored and no editor
 * refresh is requested.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;

public class HiLightColorData extends ColorData {

	public LinkedList<ColorResource> resources;
	public Display display;
	
	public HiLightColorData(String data_, ColorResource res, Display disp) {
		super(data_);
		resources = new LinkedList<ColorResource>();
		display = disp;
		resources.add(res);	
	}
	
	@Override
	public void apply() {
		setTemporaryValue(data);
		ColorResource cr = new ColorResource(display, this.values);	
		for (ColorResource entry : resources) {
			entry.setResource(cr);
		}
		cr.dispose();
	}

}
