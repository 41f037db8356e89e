package keys;

import java.util.LinkedList;

/**
 * KeyDataLLItem is a helper class to store the attributes for
 * a LinkedList of key data.
 */
public class KeyDataLLItem {
    
    /**
     * Pairs one section tag with the KeyData lines read between that tag's start and end lines.
     */
    String tag;
    LinkedList<KeyData> kdLL;
    
    public KeyDataLLItem(String t, LinkedList<KeyData> ll) {
        this.tag = t;
        this.kdLL = ll;
    }

    public String getTag() {
        return tag;
    }

    public LinkedList<KeyData> getKeyData() {
        return kdLL;
    }

    @Override
    public String toString() {
        // kdLL must not be null here.
        return "{" + tag + ":" + kdLL.toString() + "}";
    }

    
}
