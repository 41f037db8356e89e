package pelmeLor;

import org.eclipse.swt.custom.StyledText;

/**
 * Caret information of the edit text: caret offset, its line, the offset where that line starts
 * and the count of lines. Filled by initialize before a key is checked.
 */
public class CInfo
{
    public int cOffset;     // caret offset
    public int lineNum;     // line of the caret
    public int start;       // offset of the first character of the caret line
    public int lcnt;        // line count

    private Logger _outLog;

    public CInfo(Logger outLog)
    {
        _outLog = outLog;
    }

    public void initialize(StyledText editText)
    {
        cOffset = editText.getCaretOffset();
        lineNum = editText.getLineAtOffset(cOffset);
        start = editText.getOffsetAtLine(lineNum);
        lcnt = editText.getLineCount();
    }

    public void print()
    {
        _outLog.println("CInfo:: cOffset=" + cOffset + " lineNum=" + lineNum + " start=" + start + " lcnt=" + lcnt);
    }
}
