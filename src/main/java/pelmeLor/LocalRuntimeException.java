package pelmeLor;

/**
 * LocalRuntimeException is an unchecked Exception of the application.
 */
public class LocalRuntimeException extends RuntimeException {

	/**
	 * Unchecked, so when thrown from a ListenerTrSafe run() it reaches the runtime-exception
	 * dialog.
	 */
	public LocalRuntimeException(String str) {
		// Call constructor of parent class, RuntimeException.
		super(str);
	}
	
	public LocalRuntimeException(String str, Throwable cause) {
		// Call constructor of parent class, RuntimeException.
		super(str, cause);
	}

}
