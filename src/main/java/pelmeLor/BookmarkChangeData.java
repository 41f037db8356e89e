/*
 * Pairs a change type code with the bookmarks it affects; toString lists each bookmark's line
 * number and description on its own line.
 */
package pelmeLor;

import java.util.ArrayList;

public class BookmarkChangeData
{
    public int type;
    public ArrayList<Bookmark> list;

    /**
     * The list always starts empty and non-null, so callers can add to it directly.
     */
    BookmarkChangeData(int type_)
    {
        type = type_;
        list = new ArrayList<Bookmark>();
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("----> BookmarkChangeData" + System.lineSeparator());
        sb.append("----> type: " + type);
        for (Bookmark elem : list)
        {
            sb.append(System.lineSeparator() + "---->----> lineNum=" + elem.lineNum);
            sb.append(System.lineSeparator() + "---->----> desc=" + elem.desc);
        }
        return sb.toString();
    }
}
