/*
 * Throwable whose string form is always the fixed text "max size was not set".
 */
package run;

public class MaxSizeNotSetException extends Throwable {

	private static final long serialVersionUID = 1L;
	public String toString() {
		String message = "";
		message += "max size was not set";
		return message;
	}
}
