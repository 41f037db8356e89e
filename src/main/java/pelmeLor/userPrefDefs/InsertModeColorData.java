/*
 * Pushes the insert-mode color preference to the editor: apply parses the stored data into values,
 * builds one temporary ColorResource from them, hands it to each registered resource, then
 * disposes it.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;

public class InsertModeColorData extends ColorData {
	
	public LinkedList<ColorResource> resources = new LinkedList<ColorResource>();
	public Display display;
	
	public InsertModeColorData(String data_, ColorResource res, Display disp) {
		super(data_);
		display = disp;
		resources.add(res);
	}
	
	public void apply(){
		setTemporaryValue(data);
		ColorResource cr = new ColorResource(display, values);
		for(ColorResource entry : resources){
			entry.setResource(cr);
		}
		// Disposal happens only after every entry in resources has received cr through
		// setResource.
		cr.dispose();
	}
}
