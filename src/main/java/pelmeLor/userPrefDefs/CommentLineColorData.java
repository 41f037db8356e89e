/*
 * Applies the comment line color: apply parses the setting into color values, copies a temporary
 * ColorResource into every listed resource and disposes it, then asks the editor to redo comment
 * lines, so that reset runs only after every resource is updated. No control is recolored
 * directly.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;
import pelmeLor.PelmeLor;

public class CommentLineColorData extends ColorData {

	public LinkedList<ColorResource> resources;
	public Display display;
	public PelmeLor controller;
	
	public CommentLineColorData(String data_, ColorResource res, Display disp,
			PelmeLor controller_) {
		super(data_);
		resources = new LinkedList<ColorResource>();
		display = disp;
		resources.add(res);
		controller = controller_;
	}

	@Override
	public void apply() {
		setTemporaryValue(data);
		ColorResource cr = new ColorResource(display, this.values);
		for (ColorResource entry : resources) {
			entry.setResource(cr);
		}
		cr.dispose();
		controller.resetCommentLines();
	}

}
