/*
 * Checked exception that carries only a message string.
 */
package pelmeLor;

/**
 * Editor exception
 *
 */

public class EditorException extends Exception {
	public EditorException(String msg) {
		super(msg);
	}
}
