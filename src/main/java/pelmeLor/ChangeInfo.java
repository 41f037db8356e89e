package pelmeLor;

/**
 * One edit not yet seen by the code validator: at line lineNum, delCount lines were replaced by
 * addCount lines.
 */
public class ChangeInfo
{
    public int lineNum;
    public int delCount;
    public int addCount;

    public ChangeInfo(int lineNum, int delCount, int addCount)
    {
        this.lineNum = lineNum;
        this.delCount = delCount;
        this.addCount = addCount;
    }
}
