package pelmeLor;

import java.util.TreeMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import teldaTor.SettingsHelper;

/**
 * Colors are shared through a static cache keyed by the string form of their rgb values, in the
 * same way as FontResource shares its fonts.
 */
public class ColorResource extends SmartResource<Color> {
	public static TreeMap<String, SmartResource<Color>> cache = new TreeMap<String, SmartResource<Color>>();
	public String key;

	public ColorResource() {
		super();
		key = null;
	}

	public ColorResource(ColorResource sr) {
		super(sr);
		this.key = sr.key;
	}

	public ColorResource(Display display, Color color) {
		this(display, color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * values holds red, green and blue.
	 */
	public ColorResource(Display display, int[] values) {
		this(display, values[0], values[1], values[2]);
	}

	public ColorResource(Display display, int red, int green, int blue) {
		key = toString(red, green, blue);
		SmartResource<Color> sr = cache.get(key);

		if (sr == null) {
			Color c = new Color(display, red, green, blue);
			// One count shared by this holder and the cache entry.
			int cnt[] = new int[1];
			cnt[0] = 1;
			set(c,cnt);

			SmartResource<Color> sc = new SmartResource<Color>();
			sc.set(c,cnt);
			sc.setId("build:: " + key);
			cache.put(key, sc);
		} else {
			set(sr);
		}
	}

	public static String toString(int red, int green, int blue) {
		return SettingsHelper.toString(new int[] { red, green, blue });
	}

	/**
	 * The {r,g,b} form that the preference files hold for a color.
	 */
	public static String toString(Color color) {
		RGB rgb = color.getRGB();
		return toString(rgb.red, rgb.green, rgb.blue);
	}

	/**
	 * The cache entry is dropped only when the base dispose leaves no resource.
	 */
	public void dispose() {
		super.dispose();
		if ((getResource() == null) && (key != null)) {
			cache.remove(key);
			key = null;
		}
	}

	/**
	 * The key is copied along with the resource so that dispose removes the right cache entry.
	 */
	public void setResource(ColorResource cr) {
		super.setResource(cr);
		this.key = cr.key;
	}

}
