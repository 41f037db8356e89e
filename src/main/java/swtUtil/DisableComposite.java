/*
 * Applies a cursor or an enabled state to a composite and to every control nested below it,
 * setting children before the composite itself. setEnabledAll also toggles a Shell's menu bar,
 * which is not one of its child controls.
 */
package swtUtil;

import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

public class DisableComposite {
    public static void setCursorAll(Composite composite, Cursor cur){
	Control[] children = composite.getChildren();
	for(int ii=0; ii<children.length; ii++){
	    // The recursion runs first, so a nested composite's contents are set before the composite
	    // itself.
	    if (children[ii] instanceof Composite){
		Composite child=(Composite)children[ii];
		setCursorAll(child,cur);
	    }
	    children[ii].setCursor(cur);
	}//for ii
	composite.setCursor(cur);
    }//setCursorAll(Composite,Cursor)

    public static void setEnabledAll(Composite composite, boolean flag){

	Control[] children = composite.getChildren();
	for(int ii=0; ii<children.length; ii++){
	    if (children[ii] instanceof Composite){
		Composite child=(Composite)children[ii];
		setEnabledAll(child, flag);
	    }
	    children[ii].setEnabled(flag);
	}//for ii
	composite.setEnabled(flag);
	if (composite instanceof Shell){
	    Shell shell = (Shell) composite;
	    Menu menu = shell.getMenuBar();
	    if (menu != null)
		menu.setEnabled(flag);
	}
    }//setEnabledAll(Composite,bool)

}//class DisableComposite
