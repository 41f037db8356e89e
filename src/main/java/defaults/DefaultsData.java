package defaults;

import java.util.LinkedList;

import keys.KeyData;

/**
 * Pairs one key read from a defaults file with the KeyData it matched. The values are every word
 * after the key, in file order.
 */
public class DefaultsData {

    String keyWord;              // the key
    LinkedList<String> valuesLL; // values defined for the key
    KeyData keyData;             // meta data for the key

    /**
     * Constructor (no default)
     *
     * @param key the name of the key
     * @param values the value(s) for the key
     * @param keyInfo the KeyData for this key
     */
    public DefaultsData(String key, LinkedList<String> values, KeyData keyInfo) {
        keyWord = key;
        // The list is kept by reference, so later changes made through the caller's list show up
        // here as well.
        valuesLL = values;
        keyData = keyInfo;
    }

    public String getKey() {
        return keyWord;
    }

    public LinkedList<String> getValuesLL() {
        return valuesLL;
    }

    public KeyData getKeyData(){
        return keyData;
    }
    
    @Override
    public String toString(){
        return new StringBuilder("{").append(keyWord).append(":").append(valuesLL.toString()).append(":").append(keyData.print()).append("}").toString();
    }
    
}
