package pelmeLor;

/**
 * One edit not yet seen by the code validator: at line lineNum, delCount lines were replaced by
 * addCount lines.
 */
public class ChangeInfo
{
}
