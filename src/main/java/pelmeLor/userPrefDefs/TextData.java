package pelmeLor.userPrefDefs;

import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import pelmeLor.FontResource;
import pelmeLor.ManagedFontComposite;
import pelmeLor.PelmeLor;
import pelmeLor.SysPrefData;

public class TextData extends SysPrefData {
	
	public LinkedList<Control> controls = new LinkedList<Control>();
	public LinkedList<FontResource> resources = new LinkedList<FontResource>();
	public LinkedList<ManagedFontComposite> mComps = new LinkedList<ManagedFontComposite>();
	public LinkedList<Composite> layoutWids = new LinkedList<Composite>();
	public Display display;
	private PelmeLor _editor;
	
	public TextData(String data_, Control ctrl, FontResource res, Display disp, PelmeLor ed) {
		super(data_, 0, false, STRING_ARRAY);
		display = disp;
		controls.add(ctrl);
		resources.add(res);
		_editor = ed;
	}
	
	public void apply(){
		// The font is built from the stored string returned by get(), not from a parsed temporary
		// value.
		FontData[] fd = FontResource.createFontData(this.get());
		FontResource res = new FontResource(display, fd);
		for(Control entry : controls){
			entry.setFont(res.getResource());
		}
		for(ManagedFontComposite entry : mComps){
			entry.setFont(res);
		}
		// The compile window may be absent, so it is given the font only when it exists.
		if(_editor.getEztCompileWin() != null){
			_editor.getEztCompileWin().setFont(res);
		}
		for(FontResource entry : resources){
			entry.setResource(res);
		}
		// This is disposed only after the controls, composites, compile window and resources have
		// all received the font.
		res.dispose();
		
		//text size may have changed, so reset the width of the caret image
		_editor.resetCaretImage();
		_editor.resetCmdCaretImage();
		 
		//for each composite, layout and size to preferred size
		for(Composite entry : layoutWids){
			entry.layout(true);
			// layout(true) flushes cached sizes first, and SWT.DEFAULT
			// asks for the preferred width and height.
			entry.setSize(entry.computeSize(SWT.DEFAULT, SWT.DEFAULT, true));
		}
		
	}
}
