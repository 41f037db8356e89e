/*
 * Wraps an SWT Image as a SmartResource and shares images through a static cache keyed by file
 * path, or by the image's hash code for blank images. The first handle for a key stores its image
 * and a one-element counter in the cache. Later handles for the same key take the cached entry and
 * dispose the image they just created. dispose removes the key from the cache once the resource is
 * gone.
 */
package pelmeLor;

import java.util.TreeMap;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;

public class ImageResource extends SmartResource<Image> {

    public static TreeMap<String, SmartResource<Image>> cache = new TreeMap<String, SmartResource<Image>>();
    public String key;

    public ImageResource() {
        super();
        this.key = null;
    }

    public ImageResource(ImageResource sr) {
        super(sr);
        this.key = sr.key;
    }

    public ImageResource(Device device, int width, int height) {
      super();
      Image image = new Image(device, width, height);
      Integer hashCode = new Integer(image.hashCode());
      this.key = hashCode.toString();
      addResource(image, this.key);
    }

    public ImageResource(Device device, String imagePath) {
    	super();
        Image image = new Image(device, imagePath);
        this.key = imagePath;
 
        addResource(image, this.key);
    }

    private void addResource(Image image, String key) {
        SmartResource<Image> sr = cache.get(key);
        if (sr == null) {
            int[] cnt = new int[1];
            cnt[0] = 1;

            super.set(image, cnt);
            SmartResource<Image> res = new SmartResource<Image>();
            res.set(image, cnt);
            cache.put(key, res);
        } else {
            super.set(sr);
            // The duplicate image just built is freed, and this handle uses the cached image
            // instead.
            image.dispose();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (getResource() == null && this.key != null) {
            // If this handle was the last reference to be freed
            // then free the key too.
            cache.remove(this.key);
            this.key = null;
        }
        return;
    }

    public void setResource(ImageResource sr) {
        super.setResource(sr);
        this.key = sr.key;
    }

}
