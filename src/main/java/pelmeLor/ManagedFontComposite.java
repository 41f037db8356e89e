/*
 * Base Composite whose subclasses must accept either a single FontResource or an array of them
 * through setFont.
 */
package pelmeLor;

import org.eclipse.swt.widgets.Composite;

public abstract class ManagedFontComposite extends Composite {

	public ManagedFontComposite(Composite parent, int style) {
		super(parent, style);
	}

	abstract public void setFont(FontResource font);
	
	abstract public void setFont(FontResource [] fonts);
}
