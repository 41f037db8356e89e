/*
 * Holds one edit to a line: its kind, the affected position and length, the new text or bytes, an
 * optional LineData, and whether the edit came from undo. The copy constructor gives the copy its
 * own ByteArray and LineData objects, and toString gives a multi-line dump for logging.
 */
package pelmeLor;

public class LineChangeData
{
  /**
   * Values for type; every constructor except the copy constructor sets REPLACE.
   */
  public static int REPLACE = 0;
  public static int INSERT = 1;
  public static int DELETE = 2;
  
  public int type;
  public int lineNum;
  public int offset;
  public int length;
  public String text;
  public ByteArray bytes;
  public LineData lineData;
  public boolean changeFromUndo;
  
  /**
   * lineNum, offset and length stay at zero.
   */
  public LineChangeData()
  {
    type = REPLACE;
    text = null;
    bytes = null;
    lineData = null;
    changeFromUndo = false;
  }
  
  public LineChangeData(int off, int len, String txt)
  {
    type = REPLACE;
    offset = off;
    length = len;
    text = txt;
    bytes = null;
    lineData = null;
    changeFromUndo = false;
  }
  
  public LineChangeData(int off, int len, String txt, LineData ld)
  {
    type = REPLACE;
    offset = off;
    length = len;
    text = txt;
    bytes = null;
    lineData = ld;
    changeFromUndo = false;
  }
  
  /**
   * text refers to the same String; the copy always starts with changeFromUndo false, whatever the
   * source held.
   */
  public LineChangeData(LineChangeData lcd)
  {
    type = lcd.type;
    offset = lcd.offset;
    length = lcd.length;
    text = lcd.text;
    
    if (lcd.bytes != null)
      bytes = new ByteArray(lcd.bytes);
    if (lcd.lineData != null)
      lineData = new LineData(lcd.lineData);
    changeFromUndo = false;
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    String sep = System.lineSeparator();
    
    sb.append("<--- LineChangeData --->");
    sb.append(sep);
    sb.append(" --- type=" + Integer.toString(type));
    sb.append(sep);
    sb.append(" --- lineNum=" + Integer.toString(lineNum));
    sb.append(sep);
    sb.append(" --- offset=" + Integer.toString(offset));
    sb.append(sep);
    sb.append(" --- length=" + Integer.toString(length));
    sb.append(sep);
    sb.append(" --- text=" + text);
    sb.append(sep);
    sb.append(" --- changeFromUndo=" + Boolean.toString(changeFromUndo));
    sb.append(sep);
    if (lineData != null)
      sb.append(" --- lineData=" + lineData.toString());
    else
      sb.append(" --- lineData=null");
    sb.append(sep);
    // Bytes are printed in hex on a line of their own.
    if (bytes != null)
    {
      sb.append(" --- bytes=");
      sb.append(sep);
      sb.append(bytes.toHexString());
    }
    else
      sb.append(" --- bytes=null");
    
    return sb.toString();
  }
}
