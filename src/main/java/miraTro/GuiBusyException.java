package miraTro;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class GuiBusyException extends Exception {
	public GuiBusyException(String msg) {
		super(msg);
	}

	/**
	 * Constructs a new GuiBusyException with the 
	 * specified detail message and cause.
	 * @param msg the detail message
	 * @param ex the cause
	 */
	public GuiBusyException(String msg, Throwable ex) {
		super(msg, ex);
	}

}
