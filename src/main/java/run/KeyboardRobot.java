/*
 * Sends synthetic key presses through java.awt.Robot; each method builds its own Robot and
 * rethrows a failure to create one as a RuntimeException.
 */
package run;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import miraTro.Guilog;

public class KeyboardRobot {
	
	public static void robotToggleCapsLock(){
		try {
			Robot r = new Robot();
			
			//toggle CAPS LOCK on and off
			r.keyPress(KeyEvent.VK_CAPS_LOCK);
			// One press and release flips the Caps Lock state; the 10 ms delay separates the two
			// events.
			r.delay(10);
			r.keyRelease(KeyEvent.VK_CAPS_LOCK);			
			
		} catch (AWTException x) {
			x.printStackTrace();
			
			throw new RuntimeException("KeyboardRobot::robotToggleCapsLock::AWTException:", x);
		}		
	}
	
	public static void enterCharA(){
		try {
		Robot r = new Robot();

		// The body runs once: Home moves to the start of the line, then A is typed there.
		for(int i = 0; i < 1; i++){
		r.keyPress(KeyEvent.VK_HOME);
		r.keyRelease(KeyEvent.VK_HOME);
		
		r.keyPress(KeyEvent.VK_A);
		r.keyRelease(KeyEvent.VK_A);
		
		}		
		} catch (AWTException x) {
			x.printStackTrace();
			
			throw new RuntimeException("KeyboardRobot::enterCharA::AWTException:", x);
		}			

		
	}
	
	public static void pressEnter(){
		try {
			Robot r = new Robot();
			r.keyPress(KeyEvent.VK_ENTER);
			r.delay(10);
			r.keyRelease(KeyEvent.VK_ENTER);
			Guilog.out_println("keyboardRobot: press enter entered: " + r.toString());			
		} catch (AWTException x) {
			// Unlike the other two methods, no stack trace is printed before rethrowing.
			throw new RuntimeException("KeyboardRobot::pressEnter::AWTException:",x);
		}		
	}

}
