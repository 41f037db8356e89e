/*
 * Describes one line of text: where it starts and how long it is, its record length and line
 * number, section and indent values, and a bit set of attributes. Each setter and getter touches a
 * single attribute bit and leaves the others alone, and toString gives a multi-line dump for
 * logging.
 */
package pelmeLor;

public class LineData
{
  public int offset;
  public int length;
  public int attribute;      // 1=read   2=write  4=error  8=code comment
  public int recordLength;
  public int lineNum;
  public int section;
  public int subSection;
  public int indent;
  
  /**
   * READ through CODE_COMMENT are single-bit masks combined with OR in attribute; a new line
   * starts as READ | WRITE, which is 3.
   */
  public static final int READ = 1;
  public static final int WRITE = 2;
  public static final int ERROR = 4;
  public static final int CODE_COMMENT = 8;
  public static final int COMMENT = 22;
  
  /**
   * Only length and attribute are set; offset, recordLength, lineNum, section, subSection and
   * indent stay zero.
   */
  LineData(int charCnt)
  {
    length = charCnt;
    attribute = READ | WRITE;
  }
  
  LineData(int off, int charCnt, int rlen, int lnum)
  {
    offset = off;
    length = charCnt;
    recordLength = rlen;
    attribute = READ | WRITE;
    lineNum = lnum;
    section = 0;
    subSection = 0;
    indent = 0;
  }
  
  LineData(LineData ld)
  {
    offset = ld.offset;
    length = ld.length;
    recordLength = ld.recordLength;
    attribute = ld.attribute;
    lineNum = ld.lineNum;
    section = ld.section;
    subSection = ld.subSection;
    indent = ld.indent;
  }
  
  /**
   * OR sets the bit and AND with its complement clears it: attribute 3 becomes 7 with
   * setError(true) and goes back to 3 with setError(false).
   */
  public void setError(boolean flag)
  {
    if (flag)
      attribute = (attribute | ERROR);
    else
      attribute = (attribute & ~ERROR);
  }
  
  public void setRead(boolean flag)
  {
    if (flag)
      attribute = (attribute | READ);
    else
      attribute = (attribute & ~READ);
  }
  
  public void setWrite(boolean flag)
  {
    if (flag)
      attribute = (attribute | WRITE);
    else
      attribute = (attribute & ~WRITE);
  }
  
  public void setCodeComment(boolean flag)
  {
    if (flag)
      attribute = (attribute | CODE_COMMENT);
    else
      attribute = (attribute & ~CODE_COMMENT);
  }
  
  /**
   * True when the masked bit is non-zero, so attribute 7 gives true and attribute 3 gives false.
   */
  public boolean getError()
  {
    int val = (attribute & ERROR);
    if (val == 0)
      return false;
    else
      return true;
  }
  
  public boolean getRead()
  {
    int val = (attribute & READ);
    if (val == 0)
      return false;
    else
      return true;
  }
  
  public boolean getWrite()
  {
    int val = (attribute & WRITE);
    if (val == 0)
      return false;
    else
      return true;
  }
  
  public boolean getCodeComment()
  {
    int val = (attribute & CODE_COMMENT);
    if (val == 0)
      return false;
    else
      return true;
  }
  
  @Override
  public String toString()
  {
    return toString(this);
  }
  
  /**
   * Static so it can format any instance; attribute is shown in binary, so 3 prints as 11, and
   * section, subSection and indent are not printed.
   */
  static String toString(LineData ld)
  {
    StringBuilder str = new StringBuilder();
    
    str.append("       lineNum:  ");
    str.append(Integer.toString(ld.lineNum));
    str.append(System.lineSeparator());
    str.append("        offset:  ");
    str.append(Integer.toString(ld.offset));
    str.append(System.lineSeparator());
    str.append("        length:  ");
    str.append(Integer.toString(ld.length));
    str.append(System.lineSeparator());
    str.append("  recordLength:  ");
    str.append(Integer.toString(ld.recordLength));
    str.append(System.lineSeparator());
    str.append("     attribute:  ");
    str.append(Integer.toBinaryString(ld.attribute));
    str.append(System.lineSeparator());
    str.append("getCodeComment:  ");
    str.append(Boolean.toString(ld.getCodeComment()));
    
    return str.toString();
  }
}
