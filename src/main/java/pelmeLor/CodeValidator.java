package pelmeLor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Syntax check of the edited program. Edits are queued as ChangeInfo until the next check; a
 * check hands the lines to the parser and empties the queue. The messages of the last check are
 * read through getErrors.
 */
public class CodeValidator
{
    public EztParser eParser;

    private ArrayDeque<ChangeInfo> _changeQ;
    private boolean _checked;

    public CodeValidator()
    {
        eParser = new EztParser();
        _changeQ = new ArrayDeque<ChangeInfo>();
        _checked = false;
    }

    public void check(List<String> lines)
    {
        eParser.parse(lines);
        _changeQ.clear();
        _checked = true;
    }

    public ArrayDeque<ChangeInfo> getChangeQ()
    {
        return _changeQ;
    }

    /**
     * Null until the first check.
     */
    public ArrayList<ErrorLine> getErrors()
    {
        if (!_checked)
        {
            return null;
        }
        return new ArrayList<ErrorLine>(eParser.errq.errors);
    }
}
