/*
 * A task interface like Runnable whose run method takes an int argument.
 */
package run;

public interface Runnable2 {
	public void run(int i);
}
