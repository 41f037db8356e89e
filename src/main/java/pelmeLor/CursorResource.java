/*
 * Wraps SWT cursors in resources shared through a static cache keyed by the new cursor's hash
 * code. Each building constructor either registers the cursor under a fresh one-element counter
 * array, or takes over an already cached entry and disposes the duplicate. dispose drops the cache
 * entry once no resource remains.
 */
package pelmeLor;

import java.util.TreeMap;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.ImageData;

public class CursorResource extends SmartResource<Cursor> {

	/**
	 * Static and shared by all instances; each value holds the same counter array as the first
	 * owner of that cursor.
	 */
	public static TreeMap<Integer, SmartResource<Cursor>> cache = new TreeMap<Integer, SmartResource<Cursor>>();

	// this key is used to find the shared resource in the cache
	public Integer key;

	public CursorResource() {
		super();
		key = null;
	}

	public CursorResource( CursorResource sr) {
		super(sr);
		this.key = sr.key;
	}

	public CursorResource(Device device, int style) {
		super();
		Cursor cursor = new Cursor(device, style);
		key = new Integer(cursor.hashCode());
		addResource(cursor, key);
	}

	public CursorResource(Device device, ImageData source, int hotspotX, int hotspotY) {
		super();
		Cursor cursor = new Cursor(device, source, hotspotX, hotspotY);
		key = new Integer(cursor.hashCode());
		addResource(cursor, key);
	}

	private void addResource(Cursor cursor, Integer key) {
		SmartResource<Cursor> sr = cache.get(key);
		if (sr == null) {
			int[] cnt = new int[1];
			cnt[0] = 1;
			super.set(cursor, cnt);
			SmartResource<Cursor> sr_ = new SmartResource<Cursor>();
			sr_.set(cursor, cnt);
			sr_.setId("CursorResource::hashCode=" + key.intValue());
			cache.put(key, sr_);
		} else {
			super.set(sr);
			// A cached cursor with this key already exists, so the freshly built one is redundant
			// and freed.
			cursor.dispose();
		}
	}

	public void dispose() {
		super.dispose();
		// Clearing key stops a repeated dispose from removing the entry again.
		if (getResource() == null && key != null) {
			cache.remove(key);
			key= null;
		}
	}

	/**
	 * Takes over the cursor of another CursorResource together with its cache key.
	 *
	 */
	public void setResource( CursorResource sr) {
		super.setResource(sr);
		this.key = sr.key;
	}
}
