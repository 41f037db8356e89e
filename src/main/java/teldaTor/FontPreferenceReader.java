package teldaTor;

import java.io.PrintStream;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import pelmeLor.ColorResource;
import pelmeLor.FontResource;

/**
 * Fetches font and color settings through a TeldaTor and turns them into resources on the
 * given Display.
 */
public class FontPreferenceReader {
	private TeldaTor _pfr;
	private String[] _fontStr;      //buffer for name, size, style
	private int[] _color;           //buffer for rgb data
	private Display _display;
	public FontPreferenceReader(TeldaTor pfr, Display display){
		_pfr=pfr;
		_fontStr=null;
		_color=new int[3];
		_display=display;
	}
	/**
	 * Looks up the font triplet named searchName in the param data and assigns it to resource.
	 * If the name is not found, or the font cannot be created from it, resource gets the default.
	 * @param searchName is name of particular triplet
	 * @param resource receives the font for particular triplet
	 * @param defaultResource is the default data for particular triplet
	 * @throws ParamNotFoundException
	 * @throws InvalidRValue
	 */
	public void getFont(String searchName, FontResource resource, FontResource defaultResource) throws ParamNotFoundException, InvalidRValue{
		boolean required=false;
		// _fontStr starts null, and each lookup passes the previous result back to find as its
		// default.
		_fontStr=_pfr.find(_fontStr, searchName, required);
		//If nothing found in file then assign default else use what we got
		if (_pfr.valueFound()){
			FontData []fd=null;
		    FontResource fr=null;
			try{
				fd=FontResource.createFontData(_fontStr);
				fr=new FontResource(_display, fd);
				resource.setResource(fr);
			}catch(IllegalArgumentException ee){
				resource.setResource(defaultResource);
			}finally{
				// fr is disposed on every path once created, so resource cannot rely on fr itself
				// staying usable after this call.
				if (fr!=null)fr.dispose();
			}
		}else{
			resource.setResource(defaultResource);
		}
	}
	public void getFont(String searchName, FontResource resource) throws ParamNotFoundException, InvalidRValue{
		boolean required=true;
		_fontStr=_pfr.find(_fontStr, searchName, required);
		//We are guaranteed that we got something to work with
		FontData []fd=null;
	    FontResource fr=null;
		try{
			// Unlike the optional overload, a font that cannot be built is reported as
			// InvalidRValue instead of falling back to a default.
			fd=FontResource.createFontData(_fontStr);
			fr=new FontResource(_display, fd);
			resource.setResource(fr);
		}catch(IllegalArgumentException ee){
			throw new InvalidRValue(ee.getMessage());
		}finally{
			if (fr!=null)fr.dispose();
		}
	}
	
	
	/**
	 * Looks up the rgb triplet named searchName in the param data and assigns the color to resource.
	 * If the name is not found, resource gets the default color.
	 * @param searchName is name of particular triplet
	 * @param resource receives the color for particular triplet
	 * @param defaultResource is the default data for particular triplet
	 * @throws ParamNotFoundException
	 * @throws InvalidRValue
	 */
	public void getColor(String searchName, ColorResource resource, ColorResource defaultResource) throws ParamNotFoundException, InvalidRValue{
		boolean required=false;
		//returns: r,g,b
		_color=_pfr.find(_color, searchName, required);
		//If nothing found in file then assign default else use what we got
		if (_pfr.valueFound()){
			// The found array needs at least three entries; a shorter one throws
			// ArrayIndexOutOfBoundsException.
			ColorResource cr=new ColorResource(_display, _color[0], _color[1], _color[2]);
			resource.setResource(cr);
			// cr is disposed right after setResource returns, so resource must not rely on cr
			// staying usable.
			cr.dispose();
		}else{
			resource.setResource(defaultResource);
		}
	}
	public void getColor(String searchName, ColorResource resource) throws ParamNotFoundException, InvalidRValue{
		boolean required=true;
		//returns: r,g,b
		_color=_pfr.find(_color, searchName, required);
		//We are guaranteed that we got something to work with
		ColorResource cr=new ColorResource(_display, _color[0], _color[1], _color[2]);
		resource.setResource(cr);
		cr.dispose();
	}
	private static PrintStream _outLog = System.out;
}
