/*
 * Applies a font preference to styled text: apply turns the stored string array into FontData,
 * builds one temporary FontResource, sets its font on each control and hands it to each registered
 * resource.
 */
package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import pelmeLor.FontResource;
import pelmeLor.SysPrefData;

public class StyledTextData extends SysPrefData {

	public LinkedList<StyledText> controls = new LinkedList<StyledText>();
	public LinkedList<FontResource> resources = new LinkedList<FontResource>();
	public Display display;
	
	public StyledTextData(String data_, StyledText ctrl, FontResource res, Display disp) {
		super(data_, 0, false, STRING_ARRAY);
		display = disp;
		controls.add(ctrl);
		resources.add(res);
	}
	
	public void apply(){
		// get() supplies the stored string-array data that createFontData turns into font
		// descriptions.
		FontData[] fd = FontResource.createFontData(this.get());
		FontResource res = new FontResource(display, fd);
		for(StyledText entry : controls){
			entry.setFont(res.getResource());
		}
		for(FontResource entry : resources){
			entry.setResource(res);
		}
		// Disposed only after every control and shared resource has been given the new font.
		res.dispose();
	}
}
