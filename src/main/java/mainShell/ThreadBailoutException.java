package mainShell;

/**
 * Unwinds a thread whose dialog was shut down under it. Callers catch it and only log it.
 */
public class ThreadBailoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ThreadBailoutException(String msg) {
		super(msg);
	}

}
