/*
 * Applies a font setting: apply turns the stored string array into FontData, builds a temporary
 * FontResource, sets it on every listed control, passes it to every listed resource via
 * setResource, then disposes the temporary.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import pelmeLor.FontResource;
import pelmeLor.SysPrefData;

public class CommandAreaTextData extends SysPrefData {

	/**
	 * Each list starts with the one control or resource given to the constructor; being public,
	 * more targets can be added before apply.
	 */
	public LinkedList<Control> controls;
	public LinkedList<FontResource> resources;
	public Display display;
	
	public CommandAreaTextData(String data_, Control ctrl, FontResource res, Display disp) {
		super(data_, 0, false, STRING_ARRAY);
		display = disp;
		controls = new LinkedList<Control>();
		controls.add(ctrl);
		resources = new LinkedList<FontResource>();
		resources.add(res);	
	}
	
	@Override
	public void apply() {
		FontData[] fd = FontResource.createFontData(get());
		FontResource res = new FontResource(display, fd);
		
		for (Control entry : controls) {
			entry.setFont(res.getResource());
		}
		for (FontResource entry : resources) {
			entry.setResource(res);
		}
		res.dispose();
	}

}
