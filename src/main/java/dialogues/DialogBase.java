/*
 * Holds the shared state of an SWT dialog (parent shell, style, text, beep flag, the dialog's own
 * shell and an attached data object) and keeps one static registry of registered dialogs guarded
 * by a single lock object. addInstance adds a dialog to that registry and hooks a dispose listener
 * on its shell, so disposing the shell removes the dialog again; the dialog shell must be set
 * before addInstance runs. closeAndSetDoBailout sets the bailout flag and disposes the shell, and
 * a later leaveMethod call then throws ThreadBailoutException.
 */
package dialogues;

import java.util.ArrayList;

import mainShell.ThreadBailoutException;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class DialogBase {

	private static final String _classStr = "DialogBase";

	private Shell  _parentShell;
	private int    _style;
	private String _text;
	private boolean _useBeep;
	private Shell _dialogShell;
	private Object _dataObj;
	private boolean _addInstance;
	
	/**
	 * Registry shared by every instance; each read and write of it goes through the monitor of
	 * getLockObj.
	 */
	private static ArrayList<DialogBase> _instanceList = new ArrayList<DialogBase>(1024);
	
	private static Integer _lockObj = new Integer(0);
	
	private boolean _doBailout;
	
	public DialogBase(Shell pShell, int style) {
		setParent(pShell);
		setStyle(style);
		_useBeep = false;
		_doBailout = false;
		_addInstance = true;
	}

	public Shell getParent() { return _parentShell; }
	public int getStyle() { return _style; }
	public String getText() { return _text; }

	public void setParent(Shell val) { _parentShell = val; }
	public void setStyle(int val) { _style = val; }
	public void setText(String val) { _text = val; }
	public void setUseBeep(boolean val) { _useBeep = val; }
	public boolean getUseBeep() { return _useBeep; }
	public void setDialogShell(Shell value) { _dialogShell = value; }
	public Shell getDialogShell() { return _dialogShell; }
	public void setDoBailout(boolean value) { _doBailout = value; }
	public boolean getDoBailout() { return _doBailout; }
	public void setData(Object value) {	_dataObj = value; 	}
	public Object getData() { return _dataObj; }
	public void setAddInstance(boolean value) { _addInstance = value; }
	public boolean getAddInstance() { return _addInstance; }
	
	/**
	 * Returns at once when this object's add-instance flag is false; the flag checked is the
	 * caller's, not dObject's. dObject's dialog shell must be non-null, because the removal
	 * listener is attached to it.
	 */
	public void addInstance(final DialogBase dObject) {
		if( !getAddInstance() )
			return;
		
		synchronized(getLockObj()) {
			_instanceList.add(dObject);
			
			dObject.getDialogShell().addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent ev) {
					removeInstance(dObject);
				}
			});
		}
	}
	
	public void removeInstance(DialogBase dObject) {
		if(!getAddInstance())
			return;
		
		synchronized(getLockObj()) {
			_instanceList.remove(dObject);
		}
	}

    /**
     * Returns the live list itself, so the lock only covers reading the reference; code that
     * iterates it needs to synchronize on getLockObj on its own.
     */
    public static ArrayList<DialogBase> getInstanceList() { 
    	synchronized(getLockObj()) {
    		return _instanceList;
    	}
    }
    
    public static int getInstanceCount() { 
    	synchronized(getLockObj()) {
    		return _instanceList.size();
    	}
    }
    public static Integer getLockObj() { return _lockObj; }
    
	/**
	 * Throws only once the bailout flag has been set, for example by closeAndSetDoBailout.
	 */
	public void leaveMethod() {
		if(getDoBailout()) {
			String msg = _classStr + ":: GUI Thread throwing ThreadBailoutException";
			throw (new ThreadBailoutException(msg));
		}
	}

	public void closeAndSetDoBailout() {
		final String prefixStr = _classStr + "::closeAndSetDoBailout:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		setDoBailout(true);
		
		getDialogShell().dispose();
	
		Guilog.out_println(prefixStr + "EXIT");
	}
	
}
