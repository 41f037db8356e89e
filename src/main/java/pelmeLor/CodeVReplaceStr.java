package pelmeLor;

import java.util.ArrayList;

/**
 * Replace of a search string within the columns of one source line, for editors with a code
 * validator. The changed line is handed back in the output list.
 */
public class CodeVReplaceStr
{
    private String _searchStr;
    private String _replaceStr;
    private boolean _caseSensitive;
    private int _changeCount;

    public CodeVReplaceStr(EztParser parser)
    {
        _searchStr = "";
        _replaceStr = "";
        _caseSensitive = true;
    }

    public void initialize(String searchStr, String replaceStr, boolean caseSensitive)
    {
        _searchStr = searchStr;
        _replaceStr = replaceStr;
        _caseSensitive = caseSensitive;
        _changeCount = 0;
    }

    /**
     * Replaces the matches that lie within columns cpos to endPos (inclusive) of line; with single
     * only the first. When something changed, the new line is added to output.
     */
    public void replace(int cpos, int endPos, String line, ArrayList<String> output, boolean single)
    {
        _changeCount = 0;
        int slen = _searchStr.length();
        if (slen == 0)
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        int off = 0;
        int pos = cpos;
        while (pos + slen - 1 <= endPos && pos + slen <= line.length())
        {
            if (line.regionMatches(!_caseSensitive, pos, _searchStr, 0, slen))
            {
                sb.append(line, off, pos);
                sb.append(_replaceStr);
                pos += slen;
                off = pos;
                _changeCount++;
                if (single)
                {
                    break;
                }
            }
            else
            {
                pos++;
            }
        }
        if (_changeCount > 0)
        {
            sb.append(line.substring(off));
            output.add(sb.toString());
        }
    }

    public int getChangeCount()
    {
        return _changeCount;
    }
}
