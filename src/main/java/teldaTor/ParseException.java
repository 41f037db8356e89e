package teldaTor;

/**
 * Indicate a problem with a parameter.
 */
public class ParseException extends ParamException {
	/**
	 * Constructor
	 * @param what the reason the exception is being thrown
	 * @param ln the line number where the parsing, written to the exception, error was found
	 * @param filename the name of the file where the parsing error was found
	 */
	public ParseException(String what,int ln,String filename) {
		// Builds one message from the file name, then the line number, then the reason; none is
		// kept separately.
		super("ParseExcpetion: " + "In file " + filename + ": " + "On line number " + ln + ": " + what);
	}
}
