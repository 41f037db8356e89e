/*
 * Checked exception that carries a line number with its message; the no-argument constructor sets
 * the number to -1.
 */
package pelmeLor;

@SuppressWarnings("serial")
public class ModifyException extends Exception {

	private int lineNum;

	public ModifyException() {
		lineNum = -1;
	}

	public ModifyException(String what, int ln) {
		super(what);
		this.lineNum = ln;
	}

	public ModifyException(String what, Throwable ex, int ln) {
		super(what, ex);
		this.lineNum = ln;
	}

	public int getLineNumber() {
		return lineNum;
	}
}
