/*
 * Holds a plain int counter that increment and decrement move and getCount reads; nothing keeps it
 * from going negative or synchronizes access.
 */
package panels;

public class MethodCallCounter {
	private int _callCount = 0;

	//------------------------------------------------------------------------------------
	public MethodCallCounter() {
		super();
	}
	
	//------------------------------------------------------------------------------------
	public void increment() {
		_callCount++;
	}
	//------------------------------------------------------------------------------------
	public void decrement() {
		_callCount--;
	}

	//------------------------------------------------------------------------------------
	public int getCount() {
		return _callCount;
	}

}
