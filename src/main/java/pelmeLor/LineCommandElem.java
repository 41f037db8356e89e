/*
 * Holds the state of one per-line command input: an editable input string, flags for ignore,
 * delete and use, the line and display line numbers, and fields filled in when the input is
 * parsed. The input starts as six spaces and is edited in place one code point at a time, and each
 * offset-based edit is logged through the controller's output log. The copy constructor gives the
 * copy its own input buffer while sharing the controller and log.
 */
package pelmeLor;

public class LineCommandElem
{
  private boolean _ignore;
  private boolean _delete;
  private boolean _useIt;
  private int _lineNum;
  private int _displayLineNum;
  /**
   * Edits replace code points rather than insert, so the length changes only when a replacement is
   * longer or shorter than what it replaces.
   */
  private StringBuilder _inputStr;
  
  // parsed fields
  public String command;
  public String target;
  public int arg;
  public int type;
  
  private PelmeLor _controller;
  private Logger _outLog;
  
  public LineCommandElem(PelmeLor controller)
  {
    _ignore = false;
    _delete = false;
    _useIt = false;
    _lineNum = 0;
    _displayLineNum = _lineNum;
    _inputStr = new StringBuilder("      ");
    
    command = null;
    target = null;
    arg = 0;
    type = 0;
    
    _controller = controller;
    // The controller must already provide its output log, since every offset-based setInputStr
    // call logs through it.
    _outLog = _controller.getOutLog();
  }
  
  public LineCommandElem(LineCommandElem copy)
  {
    _ignore = copy._ignore;
    _delete = copy._delete;
    _useIt = copy._useIt;
    _lineNum = copy._lineNum;
    _displayLineNum = copy._displayLineNum;
    // A new buffer, so edits to the copy do not reach the original.
    _inputStr = new StringBuilder(copy._inputStr.toString());
    
    command = copy.command;
    target = copy.target;
    arg = copy.arg;
    type = copy.type;
    
    _controller = copy._controller;
    _outLog = copy._outLog;
  }
  
  public void setDelete(boolean del) { _delete = del; }
  public boolean delete() { return _delete; }
  
  public void setIgnore(boolean ign) { _ignore = ign; }
  public boolean ignore() { return _ignore; }

  public void setUseIt(boolean val) { _useIt = val; }
  public boolean getUseIt() { return _useIt; }
  
  public void setLineNum(int ln) { _lineNum = ln; }
  public int getLineNum() { return _lineNum; }
  
  public int getDisplayLineNum() { return _displayLineNum; }
  public void setDisplayLineNum(int val) { _displayLineNum = val; } 
  
  public void setInputStr(String str)
  {
    _inputStr = null;
    _inputStr = new StringBuilder(str);
  }
  
  /**
   * The caller's builder is kept as is, so later edits by either side are seen by both.
   */
  public void setInputStr(StringBuilder sb)
  {
    _inputStr = sb;
  }
  
  public void setInputStr(int codePoint, int offset)
  {
    _outLog.println("LineCommandElem::setInputStr:: codePoint=" + Integer.toHexString(codePoint) +
                    "; offset=" + offset);
    
    // An offset at or past the end is ignored; a negative offset is not checked and must not be
    // passed.
    if (offset < _inputStr.length())
    {
      // Going through an int array turns a supplementary code point into its two-char surrogate
      // pair.
      int[] cpArray = { codePoint };
      String str = new String(cpArray, 0, cpArray.length);
      
      // Replace the code point at offset with the new string
      int codep = Character.codePointAt(_inputStr, offset);
      int units = Character.charCount(codep);
      _inputStr.replace(offset, offset + units, str);
    }
  }
  
  public void setInputStr(String str, int offset)
  {
    _outLog.println("LineCommandElem::setInputStr:: str=" + str +
                    "; offset=" + offset);

    // An empty str is ignored, and a longer str grows the input: six spaces with str dd at offset
    // 0 replace one char with two and give dd followed by five spaces.
    if (offset < _inputStr.length() && str.length() > 0)
    {
      _outLog.println("LineCommandElem::setInputStr:: setting value");
      
      int codep = Character.codePointAt(_inputStr, offset);
      int units = Character.charCount(codep);
      _inputStr.replace(offset, offset + units, str);
    }
    _outLog.println("LineCommandElem::setInputStr:: _inputStr=" + _inputStr);
  }
  
  public String getInputStr()
  {
    return _inputStr.toString();
  }
  
  /**
   * arg is not cleared and keeps its last value.
   */
  public void resetCommand()
  {
    command = null;
    target = null;
    type = 0;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("_lineNum=" + _lineNum);
    sb.append(System.lineSeparator());
    sb.append("_displayLineNum=" + _displayLineNum);
    sb.append(System.lineSeparator());
    sb.append("_ignore=" + _ignore);
    sb.append(System.lineSeparator());
    sb.append("_delete=" + _delete);
    sb.append(System.lineSeparator());
    sb.append("_useIt=" + _useIt);
    sb.append(System.lineSeparator());
    sb.append("_inputStr=" + _inputStr.toString());
    sb.append(System.lineSeparator());
    if (command != null)
      sb.append("command=" + command);
    else
      sb.append("command=null");
    sb.append(System.lineSeparator());
    sb.append("arg=" + arg);
    sb.append(System.lineSeparator());
    sb.append("type=" + type);
    sb.append(System.lineSeparator());
    if (target != null)
      sb.append("target=" + target);
    else
      sb.append("target=null");
    
    return sb.toString();
  }
  
  
}
