package miraTro;

/**
 * Thrown when a system program cannot be started.
 */
public class SysExecException extends Exception {
	public SysExecException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
