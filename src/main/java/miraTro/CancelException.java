package miraTro;

/**
 *	Custom exception that can contain any sub-exception/cause.
 */
public class CancelException extends Exception
{

	/***
	 *
	 *	Custom exception that can contain any sub-exception/cause.
	 *
	 * @param msg is the message string supplied by this method
	 * @param cause is the Throwable exception that caused this human level exception
	 */
	public CancelException(String msg, Throwable cause)
	{
		// Passing the cause keeps the underlying exception and its stack trace available through
		// getCause().
		super(msg, cause);
	}

	/***
	 *
	 * @param msg is the message string supplied by this method
	 */
	public CancelException(String msg)
	{
		// Carries only a message; use the two-argument form when an underlying exception should be
		// kept.
		super(msg);
	}
}
