package keys;

import miraTro.Guilog;

import validation.Validation;

/******************************************************************************
 *   KeyData is a helper class to store the attributes of valid keys 
 *   for key-based widget validation.
 *   
 *   NOTE: Test driver framework main method is at the end of this file.
 */
public class KeyData {

    /**
     * Holds one key line from a key properties file: the key name, its state, the widget type and
     * its validators.
     */
    private String key;
    private String state;
    private String widget;
    private Validation[] val_methods;

    /**
     * Constructs KeyData with keyname, state
     * @param k key name
     * @param r state
     * @param w widget type 
     * @param v_m validation methods
     */
    public KeyData (String k, String r, String w, Validation[] v_m) {
        // v_m must not be null, because the loop below reads its length. Its entries may be null,
        // since a "null" method in the file loads as a null validator.
        this.key = k;
        this.state = r;
        this.widget = w;
        this.val_methods = v_m;
        for (int j2=0; j2<val_methods.length; j2++) {
        }
    }
    
    /**
     * Returns key name.
     * @return key name
     */
    public String getKey() {
        return this.key;
    }
    
    /**
     * Returns key state.
     * @return the state
     */
    public String getState() {
        return this.state;
    }
    
    /**
     * Returns the widget type.
     * @return the widget type
     */
    public String getWidgetType() {
        return this.widget;
    }

    /**
     * Returns the validation methods.
     * @return the val_methods
     */
    public Validation[] getValMethods() {
        // Every call logs each validator to the GUI log. The field itself is returned, so changes
        // by the caller change this object.
        for (int j2=0; j2<val_methods.length; j2++) {
            Guilog.out_println("KeyData:getValMethods: " + j2 + " " + val_methods[j2]);
        }
        return this.val_methods;
    }

    @Override
    public String toString() {
        // Shows only the key. print() shows all fields, with the validator array in Java's default
        // array form rather than element by element.
        return "{" + this.key + "}";
    }
    
    public String print() {
        String str = "{" + this.key 
               + ":" + this.state 
               + ":" + this.widget 
               + ":" + this.val_methods + "}"; 
        return str;
    }
    
    
    /**
     * Main method provides test driver framework.
     * @param args
     */
    public static void main(String[] args) {
        
    }

}
