package pelmeLor;

import fileManagers.HistoryFileManager;

import java.io.File;

import org.eclipse.swt.widgets.Combo;

import run.Install;

// CommandHistory manages the command history
public class CommandHistory {
  private AppContext _appContext;
  private Combo _field;
  
  //
  // the following is initialized in the constructor
  //
  private PelmeLor _controller;
  
  private String _commandHistory;
  private HistoryFileManager _historyManager;
  
  private Logger _outLog;
  

  /**
   * Constructor for CommandHistory
   * 
   * @param context reference to the Application Context
   * @param combo reference to the widget for which the history is associated
   */
  public CommandHistory(AppContext context, Combo combo) {
    _appContext = context;
    _field = combo;
    
    _controller = _appContext.getControl();
    
    // get local references and initialize
    _outLog = _controller.getOutLog();
  }
  
  // initialize the Combobox with data from the history
  public void initialize() {
    _outLog.println("CommandHistory::initializeHistory:: ENTER");

    // initialize history manager
    if (_controller.getIDEMode()) {
      _outLog.println("CommandHistory::initializeHistory:: creating _historyManager");
      // The history file path is historyDir, the platform separator, then editorCommandHistory.
      _commandHistory = new StringBuilder(Install.historyDir.toString())
        .append(File.separator)
        .append(Install.editorCommandHistory)
        .toString();

      _historyManager = new HistoryFileManager();
    }

    // _historyManager is created only in IDE mode; otherwise this and the other history methods do
    // nothing, and loadFromHistory returns null.
    if (_historyManager != null) {
      // load from History file
      _outLog.println("CommandHistory::initializeHistory:: _historyManager != null");
      String[] newHistoryArray = _historyManager.loadFileStringArray(_controller.getPrivateShell(), _commandHistory, false, false);
      
      int size = newHistoryArray.length;
      // An empty history leaves the combo's current items in place.
      if (size > 0) {
        _field.setItems(newHistoryArray);
      }
    }

    _outLog.println("CommandHistory::initializeHistory:: EXIT");
  }
  
  // add the string to the history file
  public void addToHistory(String command) {
    _outLog.println("CommandHistory::addToHistory:: ENTER");
    _outLog.println(new StringBuilder("CommandHistory::addToHistory:: str=").append(command).toString());

    // Empty commands are never written to the history file.
    if ((_historyManager != null) && (command.length() > 0)) {
      File historyFile = new File(_commandHistory);
      
      // update the history file
      _historyManager.updateHistory(_controller.getPrivateShell(), historyFile, command, -1, false);
    }

    _outLog.println("CommandHistory::addToHistory:: EXIT");
  }

  // load the string array using the history file
  public String[] loadFromHistory() {
    _outLog.println("CommandHistory::loadFromHistory:: ENTER");

    String[] newHistoryArray = null;

    if (_historyManager != null) {
      // load from History file
      newHistoryArray = _historyManager.loadFileStringArray(_controller.getPrivateShell(), _commandHistory, false, false);
    }

    _outLog.println("CommandHistory::loadFromHistory:: EXIT");
    
    return newHistoryArray;
  }
  
  // refresh the Combobox with data from the history
  public String[] addToCombo(String command) {
    _outLog.println("CommandHistory::addToCombo:: ENTER");
    _outLog.println(new StringBuilder("CommandHistory::addToCombo:: str=").append(command).toString());
    
    String[] val = null;
    
    // An empty command returns null and leaves the combo untouched.
    if ((_historyManager != null) && (command.length() > 0)) {
      // load from History file
      val = loadFromHistory();

      // update Combo box items with the array in "val"
      setCombo(command, val);
    }

    _outLog.println("CommandHistory::addToCombo:: EXIT");
    return val;
  }
    
  // set the combobox items from the array, or clear them if the array is empty
  public void setCombo(String text, String[] val) {
    // text is only logged; the combo's edit text is not changed here.
    _outLog.println("CommandHistory::setCombo:: ENTER");
    _outLog.println(new StringBuilder("CommandHistory::setCombo:: text=").append(text).toString());
    
    if (val == null) { 
      _outLog.println("CommandHistory::setCombo:: val == null");
    }
    
    // A null or empty array clears every item from the combo.
    if ((val != null) && (val.length > 0)) {
      // update the combobox values
      _field.setItems(val);
    }
    else {
      _field.setItems(new String[0]);
    }
    
    _outLog.println("CommandHistory::setCombo:: EXIT");
  }
}
