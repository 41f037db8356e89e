package keys;

import java.io.File;
import java.util.LinkedList;

import run.Install;

/**
 * GblKeyDataLoader is a helper class to load and provide KeyData attributes for
 * key-based widget validation.
 */
public class GblKeyDataLoader {

    /**
     * Replaced as a whole by loadKeyProps. It holds whatever the loader returned, which stays
     * empty if the file does not exist.
     */
    public static LinkedList<KeyDataLLItem> keyPropsLL = new LinkedList<KeyDataLLItem>();

    // loads the default keyprops from the defaults directory
    public static void loadKeyProps() {

        // The global key properties always come from KEYPROPS.XML in the install defaults
        // directory.
        File keyPropsFile = new File(Install.defaultsDir.toString() + File.separator + "KEYPROPS.XML");
        
        KeyDataLoader2 loader2 = new KeyDataLoader2();  
        keyPropsLL = loader2.loadKeyProps(keyPropsFile);

    }

}
