/*
 * Applies the command font setting: apply turns the stored string array into FontData, builds a
 * temporary FontResource, sets it on each listed control and passes it to each listed resource,
 * disposes it, and only then asks the editor to rebuild both the text caret image and the command
 * caret image, so both rebuilds run with the new font already on the controls.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import pelmeLor.FontResource;
import pelmeLor.PelmeLor;
import pelmeLor.SysPrefData;

public class CommandTextData extends SysPrefData {

	public LinkedList<Control> controls;
	public LinkedList<FontResource> resources;
	public Display display;
	private PelmeLor _editor;
	
	public CommandTextData(String data_, Control ctrl, FontResource res, Display disp,
			PelmeLor ed) {
		super(data_, 0, false, STRING_ARRAY);
		display = disp;
		controls = new LinkedList<Control>();
		controls.add(ctrl);
		resources = new LinkedList<FontResource>();
		resources.add(res);
		_editor = ed;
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
		_editor.resetCaretImage();
		_editor.resetCmdCaretImage();
	}

}
