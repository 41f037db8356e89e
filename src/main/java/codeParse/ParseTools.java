package codeParse;

import miraTro.ParseException;

/**
 * Static helpers that scan source text by character offset.
 */
public class ParseTools {
	
	/**
	 * Character codes as ints, for comparing with characters read as int.
	 */
	public static final int uniBackSlash   = (int) '\\';
	public static final int uniLineFeed    = (int) '\n';
	public static final int uniUnderScore  = (int) '_';
	public static final int uniSharp       = (int) '#';
	public static final int uniEquals      = (int) '=';
	public static final int uniQuote       = (int) '\"';
	public static final int uniSingleQuote = (int) '\'';
	
	
	
	/*
	 * Parse for a string enclosed in single or double quotes starting from the offset specified in it[0].
	 * The quotes must be unescaped (i.e. \" is not a valid quote)
	 * 
	 * input:
	 *    source  - the string from which to parse the quoted string
	 *    it      - the offset to start the parse
	 *    dest    - the StringBuilder holding the extracted string without the quotes
	 *    
	 * returns   
	 *   boolean - true if a string was successfully found,  false if no quoted string was found
	 *   
	 * throws
	 *   ParseException - if an unbalanced quoted string is found
	 */
	public static boolean getNextString(String source, int[] it, StringBuilder dest) 
	      throws ParseException 
	{
		// it[0] is both input and output: it ends just past the closing quote, or where scanning
		// stopped.
		int quote = 0;
		int escchar  = '\\';
		
		boolean inEsc = false;
		boolean inQuote = false;		
		
		boolean foundFlag = false;
		int ii = it[0];
		int len = source.length();
		
		// if end of source string, then return
		if (ii == len) {
			it[0] = ii;
			return false;
		}
			
		
		// Make sure we're at the beginning of string literal
		if (source.charAt(ii) == '\"') quote = '\"';
		else if (source.charAt(ii) == '\'') quote = '\'';
		else {
			// No quoted string found, so return
			it[0] = ii;
			return false;
		}

		// dest is appended to, never cleared, so it should be empty on entry to hold only this
		// literal. After a ParseException it keeps the characters read so far.
		foundFlag = true;
		inQuote   = true;
		
		ii++;
		// make sure we haven't parsed to the end of the source string
		if (ii == len) {
			it[0] = ii;
			throw new ParseException("Unbalanced quotes");
		}
		
		// Only the opening quote's kind ends the literal, so "it's" reads whole. An empty literal
		// "" returns true with nothing appended.
		while (ii < len) {
			// If we've found a backslash, then record the current state of inEsc and flip it
			if (source.charAt(ii) == escchar) {
				// A second backslash cancels the first, so a quote after \\ still ends the
				// literal. Backslashes are copied, so 'a\'b' yields a\'b.
				if (inEsc) inEsc = false;
				else       inEsc = true;
				
				dest.append(source.charAt(ii));
			} 
			// Otherwise, if we've found an unescaped quote terminating the string 
			// then we are done, else we have a char in the string
			else if (source.charAt(ii) == quote) {
				if (!inEsc) { 
					inQuote = false;
					// Step past the closing quote so it[0] points just after the literal.
					ii++;
					break;
				}
				
				dest.append(source.charAt(ii));
				inEsc = false;
			}
			else {
				inEsc = false;
				dest.append(source.charAt(ii));
			}
				
			ii++;
		}
		
		// If we've reached the end of the source string and haven't found terminating quote then
		// throw a ParseException
		if (inQuote) {
			it[0] = ii;
			throw new ParseException("Unbalanced quotes");
		}
		
		it[0] = ii;
		return foundFlag;
	}
	
	
	
	/*
	 * Skips a Java comment starting at off and returns the offset following it,
	 * counting the line separators found inside a block comment in lineCnt[0]
	 */
	public static int ignoreJavaComment(String  buf, 
			                                int     off,
			                                String  lineSep,
			                                int[]   lineCnt) throws ParseException {
		int lim = buf.length();
		// At or past the end, off comes back unchanged.
		if (off >= lim) return off;
		
		int pos = off;
		int npos = off;
		
		boolean beginComment = false;
		boolean endComment = false;
		// An unchanged result means no comment starts at off: the character there isn't '/'
		// followed by '*' or '/'.
		if (buf.charAt(pos) == '/') {
			npos = pos + 1;
			// make sure  this comment start sequence isn't at the end of the string
			if (npos < lim) {
				if (buf.charAt(npos) == '*') {
					// A /* sequence has been found
					
					npos++;
					beginComment = true;
					while (npos < lim) {
						if (buf.charAt(npos) == '*') {
							npos++;
							if (npos < lim && buf.charAt(npos) == '/') { 
								npos++;
								endComment = true;
								break;
							}
						}
						else if (buf.charAt(npos) == lineSep.charAt(0) ) {
							  lineCnt[0]++;
								npos++;
						}
						else
							npos++;
					}
				}
				// check if slash is followed by another slash, meaning single line comment
				else if (buf.charAt(npos) == '/') { 
					// A // sequence has been found
					npos++;
					// Look for end of line sequence \n
					// Note - should also check for \r on some systems
					while (npos < lim)	{
						// Stops at the line end and leaves it unconsumed; a line comment running
						// to the end of buf ends at lim.
						if (buf.charAt(npos) == lineSep.charAt(0)) break; 
						else                                       npos++;						
					}
					endComment = true;
				}
				else
					npos = off;
			} 
			else
				npos = off;
		}
		
		
		// A begin comment sequence was found but not an end comment sequence
		if (beginComment && !endComment) 
			throw new ParseException("Found unbalanced begin comment string, \"/*\"");
			
		return npos;		
	}
	
	
	/** Splits a string on a given separator. An array length equal to # of separators + 1
	 *  is always returned, with the last string in the array possibly an empty string if
	 *  the last character in the input string is the separator.
	 *  
	 * @param str
	 * @param sep
	 * @return
	 */
	public static String[] split(String str, String sep) {
		// Unlike String.split, empty strings are kept, trailing ones included, and sep is matched
		// literally. sep must be non-empty.
		int off = 0;
		int pos = 0;
		
		// In this case Java split returns one string with and empty string input
		if   (str.length() == 0) {
			String[] result = new String[1];
			result[0] = str;
			return result;
		}
		
		// Count # of separators 
		int sepCnt = 0;
		// Counting resumes past each match, so matches don't overlap: "aa" occurs once in "aaa",
		// giving ["", "a"].
		while (true) {
			pos = str.indexOf(sep, off);
			if (pos < 0) break;
			
			// Increment separator count and skip over an occurrence of the separator 
			sepCnt++;
			off = pos + sep.length();
		}
		
		// Array size is the # of separators plus one, because there
		// will always be at least one substring in the array
		//    i.e.   "a.b.c.d.e" would be 4 separators
		// The last substring can be an empty string 
		int strCnt = sepCnt + 1;
		String[] result = new String[strCnt];
		
		int ii = 0;
		off = 0;
		pos = str.indexOf(sep, off);
		if (pos < 0) {
			result[ii] = str.substring(off);
			off = str.length();
			return result;
		}
		else if (pos == 0)
			result[ii] = "";
		else
			result[ii] = str.substring(off, pos);
		
		off = pos + sep.length();
		ii++;
		while (off < str.length()) {
			pos = str.indexOf(sep, off);
			if (pos < 0) {
				result[ii] = str.substring(off);
				off = str.length();
				break;
			}
			result[ii] = str.substring(off, pos);
			off = pos + sep.length();
			ii++;
		}
		
		// pos is still non-negative only when the string ends with a separator, e.g. "a." gives
		// ["a", ""].
		if (pos > -1) result[ii] = "";
		
		return result;
	}
}
