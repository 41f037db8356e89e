package teldaTor;

/**
 * Base of the parameter exceptions; carries only the message its subclasses build.
 */
public class ParamException extends Exception {
	public ParamException(String what) {
		super(what);
	}
}
