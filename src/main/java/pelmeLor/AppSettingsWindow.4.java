package pelmeLor;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import teldaTor.InvalidRValue;
import teldaTor.SettingsHelper;

import pelmeLor.editorProperties.EditorProperties;
import pelmeLor.userPrefDefs.BackgroundColorData;
import pelmeLor.userPrefDefs.CodeBoundaryStyleData;
import pelmeLor.userPrefDefs.CommentLineColorData;
import pelmeLor.userPrefDefs.ForegroundColorData;
import pelmeLor.userPrefDefs.HiLightColorData;
import pelmeLor.userPrefDefs.InsertModeColorData;
import pelmeLor.userPrefDefs.LineCommandColorData;
import pelmeLor.userPrefDefs.ShowColsData;
import pelmeLor.userPrefDefs.TextAreaBgColorData;

/**
 * Holds two settings sets: _prefWinSettings holds this window's entries and undo/redo position,
 * and each entry's apply() writes into the entries of _appSettings.
 */
public class AppSettingsWindow {

  private org.eclipse.swt.widgets.Display _display;
  private Logger _outLog;
  private AppSettings _appSettings;
  private EditorProperties _editorProps;

  /**
   * Every value in this tree is cast to PrefUserInterfaceData when iterated, so only such entries
   * may be stored here.
   */
  private AppSettings _prefWinSettings;

  private org.eclipse.swt.widgets.Button _applyButton;
  private org.eclipse.swt.widgets.Button _cancelButton;

  private org.eclipse.swt.widgets.Button _undoLastButton;
  private org.eclipse.swt.widgets.Button _redoLastButton;


  /**
   * Each entry keeps its setting as a string; reset() parses that string into typed fields and
   * setInterfaceValues() pushes those fields to the widgets, so reset() must run first.
   */
  public abstract class PrefUserInterfaceData extends SysPrefData {
    public PrefUserInterfaceData(String data_, int idCountStart,
                                 boolean dirty, int getop) {
      super(data_, idCountStart, dirty, getop);
    }
    public abstract void setInterfaceValues();
    public abstract void reset();
  }

  /**
   * Foreground colour entry: the same values array goes to every key in keys whose setting has a
   * matching type.
   */
  private class StateDataFC extends PrefUserInterfaceData {

    public StateDataFC(String data_) {
      super(data_, 0, false, 2);
    }

    public int[] values;
    public org.eclipse.swt.widgets.Label sample;
    public ColorResource sampleColor = new ColorResource();

    public String[] keys;

    public String getTempData() {
      return SettingsHelper.toString(values);
    }

    public void reset() {
      // Cleared first so a string that fails to parse leaves values null rather than the previous
      // colour.
      values = null;
      try {
        values = SettingsHelper.getValues(values, data);
      }
      catch (InvalidRValue ex) {
        // this shouldn't happen!
      }
    }

    public void setInterfaceValues() {
      ColorResource cr = new ColorResource(_display, values);
      sample.setForeground(cr.getResource());
      sampleColor.setResource(cr);
      cr.dispose();
    }

    public void apply() {

      for (int ii = 0; ii < keys.length; ii++) {

        // Keys with no setting are skipped, as are settings of any type not listed below.
        Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      if (data instanceof ForegroundColorData) {
        ForegroundColorData dat = (ForegroundColorData)data;
        // The array is shared by reference, not copied, so all matched settings see later changes
        // to it.
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof HiLightColorData) {
        HiLightColorData dat = (HiLightColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof InsertModeColorData) {
        InsertModeColorData dat = (InsertModeColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof CommentLineColorData) {
        CommentLineColorData dat = (CommentLineColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof CodeBoundaryStyleData) {
        // This type is only marked modified; no colour values are handed to it.
        CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
        dat.setModified(true);
      }
      else if (data instanceof LineCommandColorData) {
        LineCommandColorData dat = (LineCommandColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
    }
        }
  }
  }

  /**
   * Same as StateDataBC but with a stricter background rule: for "textAreaBg" a null check button
   * turns doit off, and line command and comment line settings are ignored.
   */
  private class StateDataTextBC extends StateDataBC {
    public StateDataTextBC(String data_) {
      super(data_);
    }
    public void apply() {

    for (int ii = 0; ii < keys.length; ii++) {

        Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      if (data instanceof BackgroundColorData) {
  BackgroundColorData dat = (BackgroundColorData)data;
        dat.values = values;
        dat.setModified(true);
        dat.doit = true;
        if (keys[ii].equals("textAreaBg")) {
          if (check != null && check.getSelection()) {
            dat.doit = true;
          }
          else {
            dat.doit = false;
          }
        }
      }
      else if (data instanceof HiLightColorData) {
  HiLightColorData dat = (HiLightColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof InsertModeColorData) {
  InsertModeColorData dat = (InsertModeColorData)data;
        dat.values = values;
        dat.setModified(true);
      }
      else if (data instanceof TextAreaBgColorData) {
  TextAreaBgColorData dat = (TextAreaBgColorData)data;
          dat.resource.setResource(sampleColor);
      }
      else if (data instanceof CodeBoundaryStyleData) {
        CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
        dat.setModified(true);
      }
    }
  }
    }
  }

  /**
   * Background colour entry; the sample label shows the colour as its background.
   */
  private class StateDataBC extends PrefUserInterfaceData  {
    public StateDataBC(String data_) {
      super(data_, 0, false, 2);
    }

    public int[] values;
    public org.eclipse.swt.widgets.Label sample;
    public ColorResource sampleColor = new ColorResource();
    public org.eclipse.swt.widgets.Button check;   /* for BackgroundColors only */
                        // if null, doit==true

    public String[] keys;

    public String getTempData() {
      return SettingsHelper.toString(values);
    }

    public void reset() {
      values = null;
      try {
        values = SettingsHelper.getValues(values, data);
      }
      catch (InvalidRValue ex) {
        // this shouldn't happen!
      }
    }

    public void setInterfaceValues() {
      ColorResource cr = new ColorResource(AppSettingsWindow.this._display, values);
      sample.setBackground(cr.getResource());
      sampleColor.setResource(cr);
      cr.dispose();
    }

    public void apply() {

      for (int ii = 0; ii < keys.length; ii++) {

      Object data = _appSettings.get(keys[ii]);
        if (data != null) {

        if (data instanceof BackgroundColorData) {
          BackgroundColorData dat = (BackgroundColorData)data;
          dat.values = values;
          dat.setModified(true);
          // Default is on; only the "textAreaBg" key follows the check box, and a null button
          // leaves it on.
          dat.doit = true;
          if (keys[ii].equals("textAreaBg")) {
            if (check != null) {
              if (check.getSelection()) {
                dat.doit = true;
              }
              else {
                dat.doit = false;
              }
            }
          }
        }
        else if (data instanceof HiLightColorData) {
          HiLightColorData dat = (HiLightColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof InsertModeColorData) {
          InsertModeColorData dat = (InsertModeColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof TextAreaBgColorData) {
          TextAreaBgColorData dat = (TextAreaBgColorData)data;
          dat.resource.setResource(sampleColor);
        }
        else if (data instanceof CodeBoundaryStyleData) {
          CodeBoundaryStyleData dat = (CodeBoundaryStyleData)data;
          dat.setModified(true);
        }
        else if (data instanceof LineCommandColorData) {
          AppSettingsWindow.this._outLog.println("StateDataBC:: data instanceof LineCommandColorData");
          LineCommandColorData dat = (LineCommandColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
        else if (data instanceof CommentLineColorData) {
          AppSettingsWindow.this._outLog.println("StateDataBC:: data instanceof CommentLineColorData");
          CommentLineColorData dat = (CommentLineColorData)data;
          dat.values = values;
          dat.setModified(true);
        }
    }

  }
    }
  }


  // set int value from '0/1' data
  private class StateDataCheck extends PrefUserInterfaceData {
    public StateDataCheck(String data_) {
      super(data_, 0, false, 0);
    }

    public int value;
    public org.eclipse.swt.widgets.Button check;
    public String[] keys;

    public String getTempData() {
      return Integer.toString(value);
    }

    public void reset() {
      // Throws NumberFormatException if the stored string is not an integer.
      value = Integer.parseInt(data);
    }

    public void setInterfaceValues() {
      if (check != null) {
        if (value != 0) {
          check.setSelection(true);
        }
        else {
          check.setSelection(false);
        }
      }
    }

    public void apply() {

       for (int ii = 0; ii < keys.length; ii++) {

      Object data = _appSettings.get(keys[ii]);
        if (data != null) {

      // The TextAreaBg branch always turns doit on, without consulting the check box.
      if (data instanceof TextAreaBgColorData) {
        TextAreaBgColorData dat = (TextAreaBgColorData)data;
        dat.value = Integer.parseInt(this.data);
        dat.doit = true;
        dat.setModified(true);
      }
      else if (data instanceof BackgroundColorData) {
        BackgroundColorData dat = (BackgroundColorData)data;
        if (check != null) {
          if (check.getSelection()) {
            dat.doit = true;
          }
          else {
              dat.doit = false;
          }
        }
        else {
          dat.doit = true;
        }
      }
    }

    }
  }
  }

  // set int value from '0/1' data
  private class StateDataColsCheck extends PrefUserInterfaceData {
    /**
     * The button is required: setInterfaceValues() has no null guard here.
     */
    public StateDataColsCheck(String value, org.eclipse.swt.widgets.Button checkButton) {
      super(value, 0, false, 0);
      check = checkButton;
    }

    public int value;
    public org.eclipse.swt.widgets.Button check;

    public String getTempData() {
      return Integer.toString(value);
    }

    public void reset() {
      value = Integer.parseInt(data);
    }

    public void setInterfaceValues() {
      if (value != 0) {
        check.setSelection(true);
      }
      else {
        check.setSelection(false);
      }
    }

    public void apply() {
      // Fails with a ClassCastException if "showColumns" holds a different type; a missing entry
      // is skipped.
      ShowColsData thedata = (ShowColsData)AppSettingsWindow.this._appSettings.get("showColumns");
      if (thedata != null) {
      thedata.value = Integer.parseInt(data);
      thedata.setModified(true);
    }
    }
  }

  /**
   * Redo is possible while the current state is below the top one and undo while it is above 0;
   * for example, state 2 with top 3 enables both, and state 0 with top 0 disables both.
   */
  public void enableButtons() {
    _applyButton.setEnabled(true);
    _cancelButton.setEnabled(true);

    int stateId = _prefWinSettings.getState();

    if (stateId < _prefWinSettings.getTopState()) {
      _redoLastButton.setEnabled(true);
    }
    else {
      _redoLastButton.setEnabled(false);
    }

    if (stateId > 0) {
      _undoLastButton.setEnabled(true);
    }
    else {
      _undoLastButton.setEnabled(false);
    }
  }


  /**
   * Same undo/redo rule as enableButtons(); only Apply and Cancel are turned off.
   */
  public void disableButtons() {
    _applyButton.setEnabled(false);
    _cancelButton.setEnabled(false);

    int stateId = _prefWinSettings.getState();

    if (stateId < _prefWinSettings.getTopState()) {
      _redoLastButton.setEnabled(true);
    }
    else {
      _redoLastButton.setEnabled(false);
    }

    if (stateId > 0) {
      _undoLastButton.setEnabled(true);
    }
    else {
      _undoLastButton.setEnabled(false);
    }
  }



  /**
   * Loads each entry from the current value of the matching key in _appSettings, then refreshes
   * its widget; entries are visited in key order.
   */
  public void initAllInterfaceValues() {
    PrefUserInterfaceData dat;
    SysPrefData appdat;

    String key;
    TreeMap<String,SysPrefData> map = _prefWinSettings.getTree();
    Set<Map.Entry<String, SysPrefData>> entries = map.entrySet();
    for (Iterator<Map.Entry<String, SysPrefData>> it = entries.iterator(); it.hasNext(); ) {
      Map.Entry<String, SysPrefData> entry = it.next();
      key = entry.getKey();
      _outLog.println("AppSettingsWindow::initAllInterfaceValues:: key=" + key);
      // A null here is only logged; the calls below still use the value.
      if ((dat = (PrefUserInterfaceData)entry.getValue()) == null) {
        _outLog.println("AppSettingsWindow::initAllInterfaceValues:: dat==null");    
      }
      if ((appdat = (SysPrefData)_appSettings.get(key)) == null) {
        _outLog.println("AppSettingsWindow::initAllInterfaceValues:: appdat==null");    
      }
      _outLog.println("AppSettingsWindow::initAllInterfaceValues:: appdat.get()==" + appdat.get());    
      dat.set(appdat.get());
      dat.reset();
      dat.setInterfaceValues();
    }
  }

  /**
   * Unlike initAllInterfaceValues(), this uses each entry's own stored string, shows it and then
   * writes it into _appSettings.
   */
  public void setAllInterfaceValues() {
    PrefUserInterfaceData dat;

    TreeMap<String,SysPrefData> map = _prefWinSettings.getTree();
    Set<Map.Entry<String, SysPrefData>> entries = map.entrySet();
    for (Iterator<Map.Entry<String, SysPrefData>> it = entries.iterator(); it.hasNext(); ) {
      Map.Entry<String, SysPrefData> entry = it.next();
      dat = (PrefUserInterfaceData)entry.getValue();
      dat.reset();
      dat.setInterfaceValues();
      dat.apply();
    }
  }
}
