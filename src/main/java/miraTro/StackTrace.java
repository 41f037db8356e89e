package miraTro;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders stack traces as text for the logs and error dialogs.
 */
public class StackTrace {

	/**
	 * The same text printStackTrace writes: the throwable, its frames and its causes.
	 */
	public static String toString(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * One frame per line, each as "\tat frame".
	 */
	public static String toString(StackTraceElement[] trace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement elem : trace) {
			sb.append("\tat ").append(elem).append(System.lineSeparator());
		}
		return sb.toString();
	}
}
