/*
 * Mutable holder for search-and-replace settings, read and written through public fields.
 */
package pelmeLor;

public class SearchReplaceData {
    /**
     * Line and column bounds are held as strings, not numbers, so any parsing happens in the code
     * that reads them.
     */
    public String startLine;
    public String endLine;
    public String startCol;
    public String endCol;
    /**
     * searchType and searchDirection are plain int codes with no range checked here.
     */
    public int    searchType;
    public int    searchDirection;
    public String searchStr;
    public String replaceStr;
    public boolean searchIsHex;
    public boolean replaceIsHex;
    public boolean fromCaretPos;
    /**
     * Defaults to false; only code outside this class sets it.
     */
    public boolean initialized = false;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "startLine=" + this.startLine );
        sb.append( System.lineSeparator() );
        sb.append( "endLine=" + this.endLine );
        sb.append( System.lineSeparator() );
        sb.append( "startCol=" + this.startCol );
        sb.append( System.lineSeparator() );
        sb.append( "endCol=" + this.endCol );
        sb.append( System.lineSeparator() );
        sb.append( "searchType=" + this.searchType );
        sb.append( System.lineSeparator() );
        sb.append( "searchDirection=" + this.searchDirection );
        sb.append( System.lineSeparator() );
        sb.append( "searchStr=" + this.searchStr );
        sb.append( System.lineSeparator() );
        sb.append( "replaceStr=" + this.replaceStr );
        sb.append( System.lineSeparator() );
        sb.append( "searchIsHex=" + this.searchIsHex );
        sb.append( System.lineSeparator() );
        sb.append( "replaceIsHex=" + this.replaceIsHex );
        sb.append( System.lineSeparator() );
        sb.append( "fromCaretPos=" + this.fromCaretPos );
        sb.append( System.lineSeparator() );
        sb.append( "initialized=" + this.initialized );
        sb.append( System.lineSeparator() );

        return sb.toString();
    }
}
