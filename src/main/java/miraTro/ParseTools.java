package miraTro;

/**
 * Static helpers for scanning quoted strings and Java comments, and for splitting on a literal
 * separator.
 */
public class ParseTools {
    public static final int uniBackSlash = (int)'\\';
    public static final int uniLineFeed  = (int)'\n';
    public static final int uniUnderScore  = (int)'_';
    public static final int uniSharp  = (int)'#';
    public static final int uniEquals  = (int)'=';
    public static final int uniQuote  = (int)'\"';
    public static final int uniSingleQuote  = (int)'\'';

    public ParseTools()
    {
    }


    /**
     * @parm source is the string that is being parsed.
     * @parm it is a cursor, used to keep track of the reading posn
     *        while parsing.
     *        it[0] is the current index into the source string.
     */
    public static boolean getNextString(String source, int[] it,
            StringBuilder dest) throws ParseException
    {
        // Returns false and leaves dest untouched when it[0] is at the end or not on a quote. On
        // success, it[0] ends just past the closing quote. dest gets the body without the outer
        // quotes, with backslashes kept as written.
        String emsg;
        int quote=0;
        int escchar = '\\';
        boolean inEsc=false;
        boolean inQuote=false;
        int ii, len;

        ii = it[0];
        len = source.length();
        if( ii == len ){ it[0] = ii; return false; }

        // The opening quote must also close the string, so a single quote inside a double-quoted
        // string is plain text.
        if( source.charAt(ii) == '\"' ) { quote = '\"'; }
        else if( source.charAt(ii) == '\'' ) { quote = '\''; }
        else { it[0] = ii; return false; }

        inQuote = true;
        ii++;
        // A lone quote as the last character is unbalanced. it[0] is left just past that quote
        // before throwing.
        if( ii == len ) {
            emsg = "Unbalanced quotes";
            it[0] = ii;
            throw new ParseException(emsg);
        }

        for( ; ii < len; ii++ ) {
            // Backslashes toggle inEsc, so a pair cancels out. In "a\\" the second backslash
            // clears inEsc, and the quote that follows ends the string.
            if( source.charAt(ii) == '\\' ) {
                if( inEsc ) { inEsc = false; }
                else { inEsc = true; }
                dest.append(source.charAt(ii));
            }
            else if( source.charAt(ii) == quote ) {
                if( inEsc) {
                    dest.append(source.charAt(ii));
                    inEsc = false;
                }
                else {
                    inQuote = false;
                    // Step past the closing quote so it[0] points at the first unread character.
                    ii++;
                    break;
                }
            }
            else {
                inEsc = false;
                dest.append(source.charAt(ii));
            }
        }

        // Running off the end without a closing quote throws. By then dest already holds the
        // partial body.
        if( inQuote) {
            emsg = "Unbalanced quotes";
            it[0] = ii;
            throw new ParseException(emsg);
        }

        it[0] = ii;
        return true;
    }

    /**
     * @param buf is a string buffer containing Java source code text.
     * @param off is the starting index in buf at which parsing the
     *        Java source code text.
     * @param lineSep is a one-character string that specifies the line separator.
     *        This should be set to "\n" (not to a Windows platform version
     *        of a newline character); otherwise, Windows-format
     *        copies of text files will have a trailing "\r" before "\n".
     *        In general "\n" should work on all platforms.
     * @param lineCnt is an array of one integer; it is incremented for each
     *        line separator found inside a block comment.
     * @return npos as an integer value; if the buffer starting at off
     *         does not begin with a Java comment, then npos == off;
     *         otherwise npos == index into buf following the
     *         Java comment at off.
     *
     * NOTE: Stacked comments are not allowed.
     */
    public static int ignoreJavaComment(String buf, int off, String lineSep,
                        int[] lineCnt) throws ParseException
    {
        // An offset at or past the end means there is no comment, so off is returned unchanged.
        int lim = buf.length();
        if( off >= lim ) {
            return off;
        }

        int pos = off;
        int npos = off;
        boolean beginComment = false;
        boolean endComment = false;

        if( buf.charAt(pos) == '/' ) {
            npos = pos + 1;

            if( npos < lim ) {
                if( buf.charAt(npos) == '*' ) {
                    npos++;
                    beginComment = true;

                    while( npos < lim ) {
                        if( buf.charAt(npos) == '*' ) {
                            npos++;
                            if( npos < lim ) {
                                if( buf.charAt(npos) == '/' ) {
                                    npos++;
                                    endComment = true;
                                    break;
                                }
                            }
                        }
                        else if( buf.charAt(npos) == lineSep.charAt(0) ) {
                            lineCnt[0]++;
                            npos++;
                        }
                        else {
                            npos++;
                        }
                    }
                }
                else if( buf.charAt(npos) == '/' ) {
                    // A line comment stops at the separator without consuming or counting it.
                    // lineCnt changes only inside block comments.
                    npos++;

                    while( npos < lim ) {
                        if( buf.charAt(npos) == lineSep.charAt(0) ) {
                            break;
                        }
                        npos++;
                    }
                    endComment = true;
                }
                else {
                    npos = off;
                }
            }
            else {
                npos = off;
            }
        }

        if( beginComment && (! endComment) ) {
            throw new ParseException("Found unbalanced begin comment string, \"/*\"");
        }

        return npos;
    }

    /**
     * This is a degenerate form of split().
     * It splits str at each occurrence of the literal separator sep,
     * similar to the java.lang String split() method.
     * @see String.split()
     */
    public static String[] split(String str, String sep) {
        // Unlike String.split, trailing empty strings are kept: split("a,b,", ",") gives
        // {"a","b",""}, and split("", ",") gives {""}.
        int off = 0;
        int pos = 0;

        if( str.length() == 0 ) {
            String[] result = new String[1];
            result[0] = str;
            return result;
        }

        // The first pass counts non-overlapping matches to size the array. With separator ",,",
        // the string ",,," yields one match.
        int sepCnt = 0;
        while( true ) {

            pos = str.indexOf(sep, off);
            if( pos < 0 ) {
                break;
            }

            sepCnt++;
            off = pos + sep.length();
        }

        int ii = 0;
        int strCnt = sepCnt + 1;
        String[] result = new String[strCnt];

        off = 0;
        pos = str.indexOf(sep, off);
        if( pos < 0 ) {
            // no separator in str
            result[ii] = str.substring(off);
            off = str.length();
            return result;
        }
        else if( pos == 0 ) {
            // str begins with the separator
            result[ii] = "";
        }
        else {
            result[ii] = str.substring(off, pos);
        }

        off = pos + sep.length();
        ii++;

        while( off < str.length() ) {
            pos = str.indexOf(sep, off);
            if( pos < 0 ) {
                result[ii] = str.substring(off);
                off = str.length();
                break;
            }
            result[ii] = str.substring(off, pos);
            off = pos + sep.length();
            ii++;
        }

        // pos is still non-negative only when the last separator ended exactly at the end of str,
        // so the final slot is an empty string.
        if( pos > -1 ) {
            result[ii] = "";
        }
        return result;
    }
}

/* vim: set shiftwidth=4 tabstop=4 hls is ic wrapscan: */
