package pelmeLor;

/**
 * LocalException is a checked Exception of the application.
 */
public class LocalException extends Exception {

	/**
	 * Checked, so callers must catch it or declare it.
	 */
	public LocalException(String str) {
		// Call constructor of parent class, Exception.
		super(str);
	}
	
	public LocalException(String str, Throwable cause) {
		// Call constructor of parent class, Exception.
		super(str, cause);
	}

}
