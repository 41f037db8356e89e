/*
 * Wraps an SWT Font and shares one Font per font description through a static cache keyed by a
 * string built from the FontData. Each constructor builds the key and looks it up. On a miss it
 * creates the Font and stores it, with a one-element counter array starting at 1, both in this
 * object and in a new cache entry that holds the same array. On a hit it takes the cached entry
 * through set. dispose removes the cache entry once the base dispose leaves no resource.
 */
package pelmeLor;

import java.util.TreeMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import teldaTor.InvalidRValue;
import teldaTor.ParamStringException;
import teldaTor.SettingsHelper;

public class FontResource extends SmartResource<Font> {
	/**
	 * Static and shared by every instance; keys come only from the toString methods below.
	 */
	public static TreeMap<String, SmartResource<Font>> cache = new TreeMap<String, SmartResource<Font>>();
	/**
	 * Cache key for this font; null for the no-argument constructor and after dispose removes the
	 * entry.
	 */
	public String key;

	public FontResource() {
		super();
		key = null;
	}

	public FontResource(FontResource sr) {
		super(sr);
		this.key = sr.key;
	}

	public FontResource(Display display, FontData fd) {
		key = toString(fd);
		SmartResource<Font> sr = cache.get(key);

		if (sr == null) {
			Font f = new Font(display, fd);
			// A one-element array, so this object and the cache entry refer to the same mutable
			// counter.
			int cnt[] = new int[1];
			cnt[0] = 1;
			set(f,cnt);

			SmartResource<Font> sf = new SmartResource<Font>();
			sf.set(f,cnt);
			sf.setId("build:: " + key);
			cache.put(key, sf);
		} else {
			set(sr);
		}
	}

	public FontResource(Display display, FontData[] fd) {
		key = toString(fd);
		SmartResource<Font> sr = cache.get(key);

		if (sr == null) {
			Font f = new Font(display, fd);
			int cnt[] = new int[1];
			cnt[0] = 1;
			set(f,cnt);

			SmartResource<Font> sf = new SmartResource<Font>();
			sf.set(f,cnt);
			sf.setId("build:: " + key);
			cache.put(key, sf);
		} else {
			set(sr);
		}
	}

	public FontResource(Display display, String name, int height, int style) {
		key = toString(name, height, style);
		SmartResource<Font> sr = cache.get(key);

		if (sr == null) {
			Font f = new Font(display, name, height, style);
			int cnt[] = new int[1];
			cnt[0] = 1;
			super.set(f,cnt);

			SmartResource<Font> sf = new SmartResource<Font>();
			sf.set(f,cnt);
			sf.setId("build:: " + key);
			cache.put(key, sf);
		} else {
			super.set(sr);
		}
	}

	/**
	 * Goes through the array form, so a font given by name, height and style gets the same key as
	 * one given by the matching single FontData.
	 */
	public static String toString(String name, int height, int style) {
		FontData fd = new FontData(name, height, style);
		return FontResource.toString(new FontData[] { fd });
	}
	
	public static String toString(FontData fd) {
		return FontResource.toString(new FontData[] { fd });
	}
	
	/**
	 * Each FontData string is joined by SettingsHelper.toString; for a one-element array the key
	 * depends on that one string alone.
	 */
	public static String toString(FontData[] fd) {
		String[] values = new String[fd.length];
		for (int ii=0; ii < fd.length; ii++) {
			values[ii] = fd[ii].toString();
		}
		return SettingsHelper.toString(values);
	}
	
	/**
	 * Create a FontData[] from a string representation.
	 *
	 * @param font - string of font settings
	 * @return FontData[], or null if the string can't be parsed
	 */
	public static FontData[] createFontData(String font) {
		String[] fonts = null;
		if (font != null) {
			try {
				fonts = SettingsHelper.getValues(fonts, font);
			} catch (InvalidRValue e) {
				return null;
			} catch (ParamStringException e) {
				return null;
			}
			// Each parsed value becomes one FontData through its string constructor.
			FontData[] fd = new FontData[fonts.length];
			for (int ii=0; ii < fonts.length; ii++) {
				fd[ii] = new FontData(fonts[ii]);
			}
			return fd;
		} 
		return null;
	}

	/**
	 * Create a FontData[] from a string[].
	 *
	 * @param fonts
	 * @return FontData[]
	 */
	public static FontData[] createFontData(String[] fonts) {
		if (fonts != null) {
			FontData[] fd = new FontData[fonts.length];
			for (int ii=0; ii < fonts.length; ii++) {
				fd[ii] = new FontData(fonts[ii]);
			}
			return fd;
		} 
		return null;
	}

	public void dispose() {
		super.dispose();
		// Only removes the cache entry when the base dispose has cleared the resource; clearing
		// key stops a second dispose from removing again.
		if ((getResource() == null) && (key != null)) {
			cache.remove(key);
			key = null;
		}
	}

	public void setResource(FontResource fr) {
		super.setResource(fr);
		// Takes the other object's key, so a later dispose removes the cache entry for the font
		// now held.
		this.key = fr.key;
	}

}
