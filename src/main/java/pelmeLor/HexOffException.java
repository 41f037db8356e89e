/*
 * Checked exception with a message and an optional underlying cause; it adds no state.
 */
package pelmeLor;

public class HexOffException extends Exception {

    public HexOffException(String msg) {
        super(msg);
    }
    
    public HexOffException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
