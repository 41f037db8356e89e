package pelmeLor;

/**
 * 
 * Exception signalling an undo failure
 *
 */
@SuppressWarnings("serial")
public class UndoException extends Exception
{
	
	/** The constructor
	 * 
	 * @param msg The message
	 */
	public UndoException(String msg)
	{
		// The message is passed unchanged to Exception and returned by getMessage.
		super(msg);
	}
}
