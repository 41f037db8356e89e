/*
 * Checked exception with a message and an optional cause, adding no fields or behaviour.
 */
package pelmeLor;

public class IncreaseRecLenException extends Exception {
    public IncreaseRecLenException(String msg) {
        super(msg);
    }

    public IncreaseRecLenException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
