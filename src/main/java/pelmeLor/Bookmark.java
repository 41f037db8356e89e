/*
 * Plain holder pairing a line number with a bookmark description.
 */
package pelmeLor;

public class Bookmark
{
    public int lineNum;
    public String desc;
}
