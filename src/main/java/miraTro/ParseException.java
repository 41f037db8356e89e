package miraTro;

/**
 * Thrown when source text cannot be parsed, e.g. an unbalanced quote or comment.
 */
public class ParseException extends Exception {
	public ParseException(String what) {
		super(what);
	}

	public ParseException(String what, Throwable cause) {
		super(what, cause);
	}
}
