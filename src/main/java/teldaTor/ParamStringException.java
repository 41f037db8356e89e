package teldaTor;

/**
 * Indicate a problem parsing a string.
 */
public class ParamStringException extends ParamException {
	/**
	 * Constructor
	 * @param what the reason the exception is being thrown
	 */
	public ParamStringException(String what) {
		// The class name stays in the message, so it survives SettingsHelper rewrapping it as
		// InvalidRValue.
		super("ParamStringException: " + what);
	}
	
	/**
	 * Constructor
	 * @param what the reason the exception is being thrown
	 * @param filename the name of the file where the problem was found
	 */
	public ParamStringException(String what, String filename) {
		super("ParamStringException: " + "In file " + filename + ": " + what);
	}
}
