/*
 * Checked exception that carries only a message and an optional cause.
 */
package pelmeLor;

public class HexOnException  extends Exception {

	public HexOnException(String msg) {
		super(msg);
	}
	
	public HexOnException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
