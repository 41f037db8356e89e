/*
 * Builds SWT fonts through a static cache keyed by a text form of their FontData, so equal fonts
 * share one Font and one reference counter. Each constructor forms the key. It then either creates
 * the Font with a count of 1 and stores a second SmartResource over the same counter in the cache,
 * or joins the cached entry and raises its count. dispose lowers the shared count and, at zero,
 * drops the key so the next request builds a fresh Font.
 */
package systemError;

import java.util.TreeMap;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

import teldaTor.InvalidRValue;
import teldaTor.ParamStringException;
import teldaTor.SettingsHelper;

public class FontResource extends SmartResource<Font> {
    /**
     * Shared by every instance; a cached entry holds the same int[] counter as the instances that
     * use it but is not itself counted.
     */
    public static TreeMap<String, SmartResource<Font>> cache =
        new TreeMap<String, SmartResource<Font>>();
    public String key;


    public FontResource() {
        key = null;
    }

    public FontResource(FontResource sr) {
        super((SmartResource<Font>)sr);
        key = sr.key;
    }
    
    public FontResource(Display display, FontData fd) {
        key = toString(fd);
        SmartResource<Font> sr = cache.get(key);
        if (sr == null) {
            Font font = new Font(display, fd);
            int[] cnt = new int[1];
            cnt[0] = 1;
            this.set(font, cnt);
            // The cache copy shares cnt, so later hits raise this same counter. Example: the first
            // request leaves the count at 1, a second request for the same key makes it 2, and two
            // disposes bring it to 0 and dispose the Font.
            SmartResource<Font> res = new SmartResource<Font>();
            res.set(font, cnt);
            res.setId("build:: "+key);
            cache.put(key, res);
        } else {
            // set(sr) copies the resource, counter and id, and raises the count only while it is
            // above zero.
            this.set(sr);
        }
    }
    
    public FontResource(Display display, FontData[] fd) {
        key = toString(fd);
        SmartResource<Font> sr = cache.get(key);
        if (sr == null) {  
            Font font = new Font(display, fd);
            int[] cnt = new int[1];
            cnt[0] = 1;
            this.set(font, cnt);
            SmartResource<Font> res = new SmartResource<Font>();
            res.set(font, cnt);
            res.setId("build:: "+key);
            cache.put(key, res);
        } else {
            this.set(sr);
        }
    }
    
    public FontResource(Display display, String name, int height, int style) {
        key = toString(name, height, style);
        SmartResource<Font> sr = cache.get(key);
        if (sr == null) {
            Font font = new Font(display, name, height, style);
            int[] cnt = new int[1];
            cnt[0] = 1;
            super.set(font,cnt);
            SmartResource<Font> res = new SmartResource<Font>();
            res.set(font, cnt);
            res.setId("build:: "+key);
            cache.put(key, res);
        } else {
            super.set(sr);
        }
    }

    /**
     * Goes through a one-element FontData array, so the key has the same form as the keys of the
     * FontData constructors.
     */
    public static String toString(String name, int height, int style) {
        FontData fd = new FontData(name, height, style);
        FontData[] fda = new FontData[1];
        fda[0] = fd;
        return FontResource.toString(fda);
    }

    public static String toString(FontData fd) {
        FontData[] fda = new FontData[1];
        fda[0] = fd;
        return FontResource.toString(fda);
    }

    /**
     * Each entry's FontData.toString is combined by SettingsHelper.toString, so the order of the
     * array changes the key.
     */
    public static String toString(FontData[] fd) {
        String[] values = new String[fd.length];
        for (int ii=0; ii<fd.length; ii++) {
            values[ii] = fd[ii].toString();
        }
        return SettingsHelper.toString(values);
    }

    /**
     * Returns null for null input, or when SettingsHelper rejects the string after printing the
     * exception message to standard error; otherwise builds one FontData per parsed value.
     */
    public static FontData[] createFontData(String font) {
        String[] fonts = null;
        if (font != null) {
            try {
                fonts = SettingsHelper.getValues(fonts, font);
            } catch (InvalidRValue ex) {
                System.err.println("FontResource::createFontData:: " +
                                   "InvalidRValue caught:: "+ex.getMessage());
                return null;
            } catch (ParamStringException ex) {
                System.err.println("FontResource::createFontData:: " +
                                   "ParamStringException caught:: " +
                                   ex.getMessage());
                return null;
            }
            FontData[] fd = new FontData[fonts.length];
            for (int ii = 0; ii < fonts.length; ii++) {
                fd[ii] = new FontData(fonts[ii]);
            }
            return fd;
        }
        return null;
    }

    public static FontData[] createFontData(String[] fonts) {
        if (fonts != null) {
            FontData[] fd = new FontData[fonts.length];
            for (int ii = 0; ii < fonts.length; ii++) {
                fd[ii] = new FontData(fonts[ii]);
            }
            return fd;
        }
        return null;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Once the shared count reaches zero the resource is null; clearing the key keeps a
        // repeated dispose from removing a newer cache entry stored under the same key.
        if (getResource() == null && key != null) {
            cache.remove(key);
            key = null;
        }
    }

    public void setResource(FontResource sr) {
        // super.setResource first calls this class's dispose, which may remove the old key from
        // the cache, then adopts the counter of sr before its key is copied.
        super.setResource(sr);
        key = sr.key;
    }

}
