/*
 * Applies the line-command color: apply re-parses the stored data, builds a temporary
 * ColorResource, passes it to each registered resource, disposes it, then asks the controller to
 * reset line commands.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;
import pelmeLor.PelmeLor;

public class LineCommandColorData extends ColorData {

	public LinkedList<ColorResource> resources = new LinkedList<ColorResource>();
	public Display display;
	public PelmeLor controller;
	
	public LineCommandColorData(String data_, ColorResource res, Display disp, PelmeLor controller_) {
		super(data_);
		display = disp;
		resources.add(res);
		controller = controller_;
	}
	
	public void apply(){
		setTemporaryValue(data);
		ColorResource cr = new ColorResource(display, values);
		for(ColorResource entry : resources){
			entry.setResource(cr);
		}
		cr.dispose();
		// Runs last, so line commands are rebuilt only after every shared resource holds the new
		// color.
		controller.resetLineCommands();
	}
}
