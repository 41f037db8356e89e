/*
 * A checked exception that only carries a message and, optionally, an underlying cause.
 */
package garsaZo;

public class RemoteFileDoesNotExistException extends Exception {

	public RemoteFileDoesNotExistException(String msg) {
		super(msg);
	}
	
	public RemoteFileDoesNotExistException(String msg, Throwable cause) {
		super(msg,cause);
	}
	
}
