package screens;

import keys.KeyData;

import menus.FVPopUp;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Widget;

/**
 * One row of a screen: a star, key and value widget plus per-row edit state (initial value, modify
 * flags, popup, error flag, enter count, caret offset and tooltip).
 */
public class ScreenRow {
	private Widget starWidget;

	private Widget keyWidget;

	private Widget valueWidget;

	private ToolTip tip = null;

	private Point tipLocation = null;
	
	private boolean modifyFlag;
	
	private boolean modifyPending;
	
	private String initvalue;
	
	private FVPopUp popUp;		// for "enter" button & popup modify dialog
	
	private boolean error_flag = false;		// for "enter" button & popup modify dialog
	
	private int enter_count = 0;

	private int caret_offset = 0;

	/**
	 * Create ScreenRow with both keys and values
	 * 
	 * @param star 
	 * @param key
	 * @param value
	 */
	public ScreenRow(Widget star, Widget key, Widget value) {
		starWidget = star;
		keyWidget = key;
		valueWidget = value;
		// setPopUp(null) matches the field's default, so both constructors start with no popup.
		setPopUp(null);		
	}

	/**
	 * Constructor with single key
	 * 
	 * @param star
	 * @param key
	 */
	public ScreenRow(Widget star, Widget key) {
		// The value widget stays null until addValueWidget. setData, getData, setRedraw, dispose
		// and toString all dereference it, so call addValueWidget first.
		starWidget = star;
		keyWidget = key;
		valueWidget = null;
	}

	/**
	 * Add the missing value widget to a row that was created with a single key
	 * 
	 * @param value_
	 *            added value for this row
	 */
	public void addValueWidget(Widget value_) {
		valueWidget = value_;
	}

	public Widget getKeyWidget() {
		return keyWidget;
	}

	/**
	 * Get Star widget for the row
	 * 
	 * @return starWidget
	 */
	public Widget getStarWidget() {
		return starWidget;
	}

	/**
	 * Get the value for the row
	 * 
	 * @return Widget
	 */
	public Widget getValueWidget() {
		return valueWidget;
	}

	/**
	 * Store data with the row
	 * 
	 * @param data
	 *            KeyData describing all data
	 */
	public void setData(KeyData data) {
		// The KeyData is kept in the value widget's data slot. getData casts it back, so storing
		// anything else there makes getData throw ClassCastException.
		valueWidget.setData(data);
	}

	/**
	 * Get data for the row
	 * 
	 * @return KeyData or null if not found
	 */
	public KeyData getData() {
		return (KeyData) valueWidget.getData();
	}

	public ToolTip getToolTip() {
		return tip;
	}

	public void setToolTip(ToolTip i_tip) {
		tip = i_tip;
	}
	public void setRedraw(boolean flag) {
		// When the key widget is a Control, the value widget is cast as well, so a row with a
		// Control key needs a Control value.
		if (keyWidget instanceof Control) {
			((Control) keyWidget).setRedraw(flag);
			((Control) valueWidget).setRedraw(flag);
		}
	}

	/**
	 * Dispose all of the widgets of this row, unless the key or value
	 * widget is already disposed
	 * 
	 * @return true if dispose occurred
	 */
	public boolean dispose() {
		boolean ret = false;
		// If the key or value widget is already disposed, none of the three is disposed, the star
		// included, and false is returned.
		if (keyWidget.isDisposed() || valueWidget.isDisposed()) {
		} else {
			starWidget.dispose();
			keyWidget.dispose();

			valueWidget.dispose();
			ret = true;
		}

		return ret;

	}
	
	public void setInitValue(String value){
		initvalue = value;
	}
	
	public String getInitValue(){
		return initvalue;
	}
	
	
	/**
	 * Set the modifyFlag with value flag 
	 * 
	 * @param flag new value of modifyFlag
	 */
	public void setModifyFlag(boolean flag){
		modifyFlag = flag;
	}
	
	/**
	 * Method to verify if this row has been modified
	 * 
	 * @return boolean based on current modifications of row 
	 */
	public boolean getModifyFlag(){
		return modifyFlag;
	}
	
	/**
	 * Set flag indicating modification to a row is pending
	 * @param flag
	 */
	public void setModifyPending(boolean flag){
		modifyPending = flag;
	}
	
	/**
	 * Get value of flag indicating modification to a row is pending
	 * @return modifyPending
	 */
	public boolean getModifyPending(){
		return modifyPending;
	}
	
	public String toString() {
		return ("{" + keyWidget.toString() + ", " + valueWidget.toString() + "}");
	}

	public FVPopUp getPopUp() {
		return popUp;
	}

	public void setPopUp(FVPopUp popUp) {
		this.popUp = popUp;
	}

	public boolean getError() {
		return error_flag;
	}
	
	public void setError(boolean flag) {
		error_flag = flag;
	}

	public Point getTipLocation() {
		return tipLocation;
	}

	public void setTipLocation(Point tipLocation) {
		this.tipLocation = tipLocation;
	}

	public int getEnter_count() {
		return enter_count;
	}

	public void setEnter_count(int enter_count) {
		this.enter_count = enter_count;
	}

	public int getCaret_offset() {
		return caret_offset;
	}

	public void setCaret_offset(int i_caret_offset) {
		caret_offset = i_caret_offset;
	}

}
