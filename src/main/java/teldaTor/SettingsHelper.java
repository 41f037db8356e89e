package teldaTor;

import java.util.LinkedList;
import java.util.TreeMap;

/**
 * Contains utilities for parsing parameter data.
 */
@SuppressWarnings("rawtypes")
public class SettingsHelper {
	/** \ */
	static public final int uniBackSlash = 0x5C;

    /** \n (line feed) */
	static public final int uniLineFeed = 0x0A;

	/** _ */
	static public final int uniUnderScore = 0x5F;
	
	/** # */
	static public final int uniSharp = 0x23;
	
	/** = */
	static public final int uniEquals = 0x3D;
	
	/** " */
	static public final int uniQuote = 0x22;

	/** ' */
	static public final int uniSingleQuote = 0x27;
	
	/**
	 * Convert the text to an integer. This function assumes that the row is not null.
	 * @param defaultVal the value to use if a data value is not in the dataset.
	 * @param val the value to be converted
	 * @return the converted data value
	 * @throws InvalidRValue invalid integer value
	 */
	static public int getValue(int defaultVal,String val) throws InvalidRValue {
		// Returns the parsed value and never defaultVal, which is either overwritten or bypassed
		// by an exception. Exactly one token with optional surrounding white space is accepted: "
		// 42 " gives 42, while "4 2" is rejected.
		String emsg = null;
		StringBuilder dest = new StringBuilder();
		//
		// Skip leading white space
		//
		int ii = 0;
		for (; ii < val.length(); ii++) {
			if (!Character.isWhitespace(val.charAt(ii))) {
				break;
			}
		}
		//
		// Collect characters up to the first white space
		//
		while (ii < val.length()) {
			if (Character.isWhitespace(val.charAt(ii))) {
				break;
			}
			dest.append(val.charAt(ii++));
		}
		//
		// Skip trailing white space
		//
		for (; ii < val.length(); ii++) {
			if (!Character.isWhitespace(val.charAt(ii))) {
				break;
			}
		}
		//
		// Check that there are no extra characters
		//
		if (ii != val.length()) {
			emsg ="Invalid integer value";
		    throw new InvalidRValue(emsg);				
		}
		//
		// Parse the integer
		//
		try {
			// An empty or blank val leaves dest empty and parseInt fails. Values outside the int
			// range, such as 2147483648, also fail and become InvalidRValue.
			defaultVal = Integer.parseInt(dest.toString());
		}
		catch(NumberFormatException ee) {
			emsg ="Invalid integer value";
		    throw new InvalidRValue(emsg);						
		}
		return defaultVal;
	}
	
	/**
	 * Search for and convert the value of a parameter.
	 * @param <DataT> the data object type. Must be equal to or extend BasicParamData.
	 * @param defaultVal the value to use if the data value is not in the dataset.
	 * @param name the parameter name to find
	 * @param required indicates that the parameter is required. The parameter is established multiple times, the generation of this exception will be controlled by this flag
	 * @param plist the data set to search
	 * @param found returns whether the value was found. The array is used for pass by reference work around. If only one entry for the parameter was found and it was found the value in found is true. If multiple entries are found and were all found, the value in found is true.
	 * @return the converted data value
	 * @throws ParamNotFoundException require element with no default was not found
	 * @throws InvalidRValue   invalid valid for the parameter
	 */
	@SuppressWarnings("unchecked")
	static public <DataT extends BasicParamData> int find(int defaultVal,String name,boolean required,TreeMap<String,DataT> plist,boolean[] found) throws ParamNotFoundException, InvalidRValue {
		String emsg = null;
		String val = null;
		// found must have at least one slot. found[0] stays true unless an optional parameter is
		// missing. A parameter that is present but malformed throws InvalidRValue even when it is
		// not required.
		found[0] = true;
		DataT md = plist.get(name);
		if (md == null) {
			emsg = "The following parameter was not found: ";
			if (required) {
				throw new ParamNotFoundException(emsg + name);
			}
			else {
				found[0] = false;
		        return defaultVal;
			}
		}
		val = md.data;
		return getValue(defaultVal,val);
	}
	
	/**
	 * Extract a string value from a parameter.
	 * @param defaultVal the value to use if a data value is not in the dataset.
	 * @param val the value to be converted
	 * @return the converted data value
	 * @throws InvalidRValue invalid string value
	 */
	static public String getValue(String defaultVal,String val) throws InvalidRValue {
		// Concatenates consecutive quoted strings, so "ab" "cd" gives abcd. Parsing stops at the
		// first character that does not open a quoted string. A val without a leading quote, or an
		// empty val, therefore yields an empty string.
		String emsg = null;
		int it = 0;
		int len = val.length();
		int ii[] = new int[1];
		StringBuilder dest = new StringBuilder();
		try {
			boolean found = true;
			while(found) {
				StringBuilder tmp = new StringBuilder();
				ii[0] = it;
				// getNextString appends to tmp and moves ii[0] past the closing quote. When it
				// returns false, ii[0] is left on the first non-blank character.
				found = getNextString(val,ii,tmp);
				dest.append(tmp);
				it = ii[0];
			}
		}
		catch(ParamStringException err) {
			// The reason from the string parser is carried into InvalidRValue so the caller sees
			// it.
			emsg = err.getMessage();
			throw new InvalidRValue(emsg);
		}
		return dest.toString();
	}
	
	/**
	 * Search for and convert the value of a parameter containing a string.
	 * @param <DataT> the data object type. Must be equal to or extend BasicParamData.
	 * @param defaultVal the value to use if the data value is not in the dataset.
	 * @param b the parameter name to find
	 * @param required indicates that the parameter is required. The parameter is established multiple times, the generation of this exception will be controlled by this flag
	 * @param plist the data set to search
	 * @param found tells whether the value was found. The array is used for pass by reference work around. If only one entry for the parameter was found and it was found the value in found is true. If multiple entries are found and were all found, the value in found is true.
	 * @return the converted data value
	 * @throws ParamNotFoundException a required element value was null
	 * @throws InvalidRValue invalid valid for the parameter
	 */
	@SuppressWarnings("unchecked")
	static public <DataT extends BasicParamData> String find(String defaultVal,String b,boolean required,TreeMap<String,DataT> plist,boolean[] found) throws ParamNotFoundException,InvalidRValue {
		String emsg = null;
		String val = null;
		// Same lookup rules as the int overload.
		found[0] = true;
		DataT md = plist.get(b);
		if (md == null) {
			emsg = "The following parameter was not found: ";
			if (required) {
				throw new ParamNotFoundException(emsg + b);
			}
			else {
				found[0] = false;
		        return defaultVal;
			}
		}
		val = md.data;
		return getValue(defaultVal,val);
	}
	
	/**
	 * Convert the text to an array of integers. This function assumes that the row is not null.
	 * @param defaultVal the values to use if a data value is not in the dataset.
	 * @param val row to be converted
	 * @return the converted data value
	 * @throws InvalidRValue erroneous parameter value
	 */
	@SuppressWarnings("rawtypes")
	static public int[] getValues(int[] defaultVal,String val) throws InvalidRValue {
		// Everything before the first '{' is skipped. Elements are split on ',' and each must be
		// one integer token. "{ 1, 2 ,}" gives {1, 2}, "{}" gives an empty array, and "{,1}" is
		// rejected.
		String emsg = null;
		String work = val;
		//
		// Get past the starting brace
		// 
		int off0 = 0;
		int off  = 0;
		int siz  = 0;
		int len  = 0; 
		for(;off0 < work.length();off0++) {
			if (work.charAt(off0) == '{') {
				break;
			}
		}
		if (off0 == work.length()) {
			emsg = "A beginning brace, '{', was not found";
			throw new InvalidRValue(emsg);
		}
		LinkedList<String> tmpl = new LinkedList<String>();
		//
		// Walk through each element
		//
		siz = work.length();
		off0++;
		off = off0;

		while(true) {
			//
			// Remove white space
			//
			while(off < siz) {
				if (!Character.isWhitespace(work.charAt(off))) break;
				off++;
			}
			off0 = off;
			//
			// Reached the end without a closing brace
			//
			if (off >= siz) {
				emsg = "A closing brace, '}', was not found";
				throw new InvalidRValue(emsg);
			}
			//
			// If a brace was found, the list is done
			//
			if (work.charAt(off) == '}') {
				// Only white space may follow the closing brace.
				off++;
				//
				// Check that the string ends after white space
				//
				while(off < siz) {
					if (!Character.isWhitespace(work.charAt(off))) break;
					off++;
				}
				//
				// Found invalid characters at end of line
				//
				if (off != siz) {
					emsg = "An invalid characters were found after the last brace, '}'";
					throw new InvalidRValue(emsg);
				}
				// Conversion starts only after the whole list has been split, so structural errors
				// are reported before any bad integer.
				int[] aa = new int[tmpl.size()];
				int ii   = 0;
				int cnt  = 0;
				while(tmpl.size() > 0) {
					String ptr = tmpl.removeFirst();
					StringBuilder dest = new StringBuilder();
					//
					// Skip leading white space
					//
					for (ii = 0; ii < ptr.length(); ii++) {
						if (!Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
					}
					//
					// Collect characters up to the first white space
					//
					while (ii < ptr.length()) {
						if (Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
						dest.append(ptr.charAt(ii++));
					}
					//
					// Skip trailing white space
					//
					for (; ii < ptr.length(); ii++) {
						if (!Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
					}
					//
					// Check that there are no extra characters
					//
					if (ii != ptr.length()) {
						emsg = "Invalid integer value";
					    throw new InvalidRValue(emsg);				
					}
					//
					// Parse the integer
					//
					try {
						aa[cnt] = Integer.parseInt(dest.toString());
						cnt++;
					}
					catch(NumberFormatException ee) {
						emsg = "Invalid integer value";
					    throw new InvalidRValue(emsg);						
					}
				}
				return aa;
			}
			//
			// Find the end of the value
			//
			for(;off < siz;off++) {
				if (work.charAt(off) == ',' || work.charAt(off) == '}') {
					break;
				}
			}
			len = off - off0;
			//
			// Check that the element was found
			//
			if (len <= 0) {
				emsg = "A comma was encountered but no element was found";
				throw new InvalidRValue(emsg);
			}
			//
			// Add the value to the parsed array
			//
			tmpl.add(work.substring(off0, off0 + len));
			//
			// Advance past the separating comma
			//
			if (off < siz) {
				if (work.charAt(off) == ',') {
					off++;
				}
			}
		}
	}
	
	/**
	 * Search for and convert the value of a parameter containing a array of integers values.
	 * @param <DataT> the data object type. Must be equal to or extend BasicParamData.
	 * @param defaultVal the value to use if the data value is not in the dataset.
	 * @param src the parameter name to find
	 * @param required indicates that the parameter is required. The parameter is established multiple times, the generation of this exception will be controlled by this flag
	 * @param plist the data set to search
	 * @param found tells whether the value was found. The array is used for pass by reference work around. If only one entry for the parameter was found and it was found the value in found is true. If multiple entries are found and were all found, the value in found is true.
	 * @return the converted data value
	 * @throws ParamNotFoundException   the id of a required field value was null
	 * @throws InvalidRValue erroneous parameter value
	 */
	@SuppressWarnings("unchecked")
	static public <DataT extends BasicParamData> int[] find(int[] defaultVal,String src,boolean required,TreeMap<String,DataT> plist,boolean[] found) throws ParamNotFoundException, InvalidRValue {
		String emsg = null;
		String val = null;
		// Same lookup rules as the int overload; the stored text must be a braced list.
		found[0] = true;
		DataT md = plist.get(src);
		if (md == null) {
			emsg = "The following parameter was not found: ";
			if (required) {
				throw new ParamNotFoundException(emsg + src);
			}
			else {
				found[0] = false;
		        return defaultVal;
			}
		}
		val = md.data;
		return getValues(defaultVal,val);
	}
	
	/**
	 * Convert the text to an array of strings. This function assumes that the row is not null.
	 * @param defaultVal the values to use if a data value is not in the dataset.
	 * @param val   the text containing the values
	 * @return the converted data value
	 * @throws InvalidRValue erroneous parameter value
	 * @throws ParamStringException failure to get a string's value
	 */
	static public String[] getValues(String[] defaultVal,String val) throws InvalidRValue,ParamStringException {
		// Elements are quoted strings separated by ','. Adjacent quoted strings inside one element
		// are joined, so {"a" "b", "c",} gives ab and c.
		String emsg = null;
		String work = val;
		//
		// Get past the starting brace
		// 
		int off0 = 0;
		int off  = 0;
		//
		// Find the beginning of the elements
		//
		for(;off0 < work.length();off0++) {
			if (work.charAt(off0) == '{') {
				break;
			}
		}
		if (off0 == work.length()) {
			emsg = "A begin brace, '{', was not found";
			throw new InvalidRValue(emsg);
		}
		LinkedList<String> tmpl = new LinkedList<String>();
		//
		// Walk through each element
		//
		int siz = work.length();
		off0++;
		off = off0;
		int[] ii = new int[1];
		ii[0] = 0;
		boolean foundStr = false;
		int     cnt      = 0;
		while(true) {
			//
			// Parse the string; adjacent quoted strings are concatenated
			//
			StringBuilder tmp = new StringBuilder();
			foundStr = true;
			cnt = 0;
			while(foundStr) {
				ii[0] = off;
				// tmp is not cleared between calls, which is what joins adjacent strings into one
				// element.
				foundStr = getNextString(work,ii,tmp);
				off = ii[0];
				if (foundStr) {
					cnt++;
				}
			}
			// An element with no quoted string, such as between two commas or after a trailing
			// comma, is dropped. An empty "" still counts and is stored as an empty string.
			if (cnt > 0) {
			    tmpl.add(tmp.toString());
			}
			//
			// Reached the end without a closing brace
			//
			if (off == siz) {
				emsg = "A closing brace, '}', was not found";
				throw new InvalidRValue(emsg);
			}
			//
			// If a brace was found, the list is done
			//
			if (work.charAt(off) == '}') {
				String[] aa = new String[tmpl.size()];
				cnt  = 0;
				for(String elem : tmpl) {
					aa[cnt++] = elem;
				}
				return aa;
			}
			//
			// Found invalid characters
			//
			if (work.charAt(off) != ',') {
				emsg = "A comma separation was not found while parsing an array of strings.";
				throw new InvalidRValue(emsg);
			}
			//
			// Advance past the separating comma
			//
			off++;
		}
	}
	
	/**
	 * Search for and convert the value of a parameter containing a array of string values.
	 * @param <DataT> the data object type. Must be equal to or extend BasicParamData.
	 * @param defaultVal the value to use if the data value is not in the dataset.
	 * @param src the parameter name to find
	 * @param required indicates that the parameter is required. The parameter is established multiple times, the generation of this exception will be controlled by this flag
	 * @param plist the data set to search
	 * @param found tells whether the value was found. The array is used for pass by reference work around. If only one entry for the parameter was found and it was found the value in found is true. If multiple entries are found and were all found, the value in found is true.
	 * @return the converted data value
	 * @throws ParamNotFoundException   the id of a required field value was null
	 * @throws InvalidRValue invalid valid for the parameter
	 */
	@SuppressWarnings("unchecked")
	static public <DataT extends BasicParamData> String[] find(String[] defaultVal,String src,boolean required,TreeMap<String,DataT> plist,boolean[] found) throws ParamNotFoundException, InvalidRValue {
		String emsg = null;
		String val = null;
		found[0] = true;
		DataT md = plist.get(src);
		if (md == null) {
			emsg = "The following parameter was not found: ";
			if (required) {
				throw new ParamNotFoundException(emsg + src);
			}
			else {
				found[0] = false;
		        return defaultVal;
			}
		}
		val = md.data;
		// Unbalanced quotes surface here as InvalidRValue, so callers handle a single exception
		// type.
		try {
			defaultVal = getValues(defaultVal,val);
		} catch (ParamStringException ex) {
			throw new InvalidRValue(ex.getMessage());
		}
		return defaultVal;
	}
	
	/**
	 * Extract boolean values from a string. This function assumes that the row is not null.
	 * @param defaultVal the values to use if a data value is not in the dataset.
	 * @param val   the text containing the values. This string is parsed to get the elements
	 * @return the converted data value
	 * @throws InvalidRValue erroneous parameter value
	 */
	@SuppressWarnings("rawtypes")
	static public boolean[] getValues(boolean[] defaultVal,String val) throws InvalidRValue {
		// Same list grammar as the int[] overload; each element must be a single token.
		String emsg = null;
		String work = val;
		//
		// Get past the starting brace
		// 
		int off0 = 0;
		int off  = 0;
		int siz  = 0;
		int len  = 0; 
		for(;off0 < work.length();off0++) {
			if (work.charAt(off0) == '{') {
				break;
			}
		}
		if (off0 == work.length()) {
			emsg = "A beginning brace, '{', was not found";
			throw new InvalidRValue(emsg);
		}
		LinkedList<String> tmpl = new LinkedList<String>();
		//
		// Walk through each element
		//
		siz = work.length();
		off0++;
		off = off0;

		while(true) {
			//
			// Remove white space
			//
			while(off < siz) {
				if (!Character.isWhitespace(work.charAt(off))) break;
				off++;
			}
			off0 = off;
			//
			// Reached the end without a closing brace
			//
			if (off >= siz) {
				emsg = "A closing brace, '}', was not found";
				throw new InvalidRValue(emsg);
			}
			//
			// If a brace was found, the list is done
			//
			if (work.charAt(off) == '}') {
				off++;
				//
				// Check that the string ends after white space
				//
				while(off < siz) {
					if (!Character.isWhitespace(work.charAt(off))) break;
					off++;
				}
				//
				// Found invalid characters at end of line
				//
				if (off != siz) {
					emsg = "An invalid characters were found after the last brace, '}'";
					throw new InvalidRValue(emsg);
				}
				boolean[] aa = new boolean[tmpl.size()];
				int ii   = 0;
				int cnt  = 0;
				while(tmpl.size() > 0) {
					String ptr = tmpl.removeFirst();
					StringBuilder dest = new StringBuilder();
					//
					// Skip leading white space
					//
					for (ii = 0; ii < ptr.length(); ii++) {
						if (!Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
					}
					//
					// Collect characters up to the first white space
					//
					while (ii < ptr.length()) {
						if (Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
						dest.append(ptr.charAt(ii++));
					}
					//
					// Skip trailing white space
					//
					for (; ii < ptr.length(); ii++) {
						if (!Character.isWhitespace(ptr.charAt(ii))) {
							break;
						}
					}
					//
					// Check that there are no extra characters
					//
					if (ii != ptr.length()) {
						emsg = "Invalid integer value";
					    throw new InvalidRValue(emsg);				
					}
					//
					// Parse the boolean
					//
					try {
						// parseBoolean gives true only for "true" in any letter case. Any other
						// token, such as "yes" or "1", becomes false rather than an error.
						aa[cnt] = Boolean.parseBoolean(dest.toString());
						cnt++;
					}
					catch(NumberFormatException ee) {
						emsg = "Invalid integer value";
					    throw new InvalidRValue(emsg);						
					}
				}
				return aa;
			}
			//
			// Find the end of the value
			//
			for(;off < siz;off++) {
				if (work.charAt(off) == ',' || work.charAt(off) == '}') {
					break;
				}
			}
			len = off - off0;
			//
			// Check that the element was found
			//
			if (len <= 0) {
				emsg = "A comma was encountered but no element was found";
				throw new InvalidRValue(emsg);
			}
			//
			// Add the value to the parsed array
			//
			tmpl.add(work.substring(off0, off0 + len));
			//
			// Advance past the separating comma
			//
			if (off < siz) {
				if (work.charAt(off) == ',') {
					off++;
				}
			}
		}
	}
	
	/**
	 * Parse a string
	 * @param source   the dataset to search
	 * @param it       the index within the dataset from which to start the search
	 * @param dest     where to return the parsed string
	 * @return true if a string was found; otherwise, false
	 * @throws ParamStringException an unrecoverable parse error
	 */
	static public boolean getNextString(String source,int[] it,StringBuilder dest) throws ParamStringException {
		// Reads one quoted string starting at it[0], after skipping white space. \\ gives \, \"
		// gives ", and \n, \r and \t give line feed, carriage return and tab. Any other escaped
		// character is copied without the backslash, so "a\qb" yields aqb. Text is appended to
		// dest, which is never cleared.
		int  quote    = '\"';
		int  escchar  = '\\';
		boolean inEsc = false;
		boolean  inQuote = false;
		String emsg = null;
		int ii  = it[0];
		int len = source.length();
		//
		// Skip leading white space
		//
		for (; ii < len; ii++) {
			if (!Character.isWhitespace(source.charAt(ii))) {
				break;
			}
		}
		// Returning false consumes only white space, leaving it[0] on the character the caller
		// must examine next.
		if (ii == len) {
			it[0] = ii;
			return false;
		}
		//
		// The string does not start with a quote
		//
		if (source.charAt(ii) != quote) {
			it[0] = ii;
			return false;
		}
		//
		// The first character was a quote. Attempt to process the string.
		// Advance the search past the quote
		//
		inQuote = true;
		ii++;
		// An opening quote as the last character of source is an unbalanced string.
		if (ii == len) {
			emsg = "Unbalanced quotes";
			it[0] = ii;
			throw new ParamStringException(emsg);
		}
		for (;ii < len; ii++) {
			//
			// Check for the escape character
			//
			if (source.charAt(ii) == escchar) {
				// A second backslash ends the escape and emits one backslash.
				if (inEsc) {
					dest.append(source.charAt(ii));
					inEsc = false;
				}
				else {
					inEsc = true;
				}
				continue;
			}
			//
			// Check for a quote character
			//
		    if (source.charAt(ii) == quote) {
		    	//
		    	// Complete a quoted string
		    	//
				if (!inEsc) {
					inQuote = false;
					// The break skips the loop increment, so step past the closing quote here;
					// it[0] then points at the next delimiter.
					ii++;
					break;
				}
				//
				// Add escaped quote to the output
				//
				dest.append(source.charAt(ii));
				inEsc = false;
				continue;
			}
			//
		    // Check for escaped 'n' character
			//
			if (source.charAt(ii) == 'n') {
				if (inEsc) {
					dest.append('\n');
					inEsc = false;
					continue;
				}
			}
			//
		    // Check for escaped 'r' character
			//
			if (source.charAt(ii) == 'r') {
				if (inEsc) {
					dest.append('\r');
					inEsc = false;
					continue;
				}
			}
			//
		    // Check for escaped 't' character
			//
			if (source.charAt(ii) == 't') {
				if (inEsc) {
					dest.append('\t');
					inEsc = false;
					continue;
				}
			}
			//
			// Reset the escape condition
			//
			inEsc = false;
			//
			// Add the character to the destination buffer
			//
			dest.append(source.charAt(ii));
		}
		// The loop ran off the end without a closing quote, as in "abc or "abc\" where the final
		// quote is escaped.
		if (inQuote) {
			emsg = "Unbalanced quotes";
			it[0] = ii;
			throw new ParamStringException(emsg);						
		}
		it[0] = ii;
		return true;
	}
	
	/**
	 * Transforms a string to a string that can be parsed back into a string. That is, 
	 * escape characters are inserted for each occurrence of a quote, line feed, carriage
	 * return, tab, or backslash character. The returned string is enclosed in quotes.
	 * @param val   the string to transform to an escaped string
	 * @return the transformed string
	 */
	static public String toString(String val) {
		// Inverse of getNextString: parsing the result gives back val, and a"b becomes "a\"b".
		// Characters are handled per UTF-16 unit, and anything not listed is copied unchanged.
		int codePoint;
		StringBuilder buf = new StringBuilder();
		
		buf.append("\"");
		for (int jj = 0;jj < val.length(); jj++) {
			codePoint = val.charAt(jj);
			if (codePoint == uniQuote) {
				buf.append((char)uniBackSlash);
				buf.append((char)codePoint);
			}
			else if (codePoint == uniLineFeed) {
				buf.append((char)uniBackSlash);
				buf.append('n');
			}
			else if (codePoint == 0x0D) {
				buf.append((char)uniBackSlash);
				buf.append('r');
			}
			else if (codePoint == 0x09) {
				buf.append((char)uniBackSlash);
				buf.append('t');
			}
			else if (codePoint == uniBackSlash) {
				buf.append((char)uniBackSlash);
				buf.append((char)uniBackSlash);
			}
			else {
				buf.append((char)codePoint);
			}
		}
		buf.append("\"");
		return buf.toString();
	}
	
	/**
	 * Writes each element quoted and escaped, separated by commas, so the result stays readable by
	 * getValues(String[], String). An empty array gives {}.
	 */
	static public String toString(String[] val) {
		int ii  = 0;
		StringBuilder buf = new StringBuilder();
		
		buf.append("{");
		int lim = val.length;
		for(ii = 0;ii < lim; ii++) {
			buf.append(toString(val[ii]));
			buf.append(",");
		}
		// Replace extra , with }
		if (lim == 0) {
			buf.append('}');
		}
		else {
			// Overwrite the trailing comma with the closing brace.
			buf.setCharAt(buf.length()-1, '}');
		}
		
		return buf.toString();
	}
	
	/**
	 * {1,-2} becomes the text {1,-2}, readable by getValues(int[], String); an empty array gives
	 * {}.
	 */
	static public String toString(int[] val) {
		int ii  = 0;
		StringBuilder buf = new StringBuilder();
		
		buf.append("{");
		for (ii = 0;ii < val.length; ii++) {
			buf.append(val[ii]);
			buf.append(",");
		}
		// Replace extra , with }
		if (val.length == 0) {
			buf.append('}');
		}
		else {
			buf.setCharAt(buf.length()-1, '}');
		}
		
		return buf.toString();
	}

	/**
	 * Writes each element as true or false, which getValues(boolean[], String) reads back.
	 */
	static public String toString(boolean[] val) {
		int ii  = 0;
		StringBuilder buf = new StringBuilder();
		
		buf.append("{");
		for (ii = 0;ii < val.length; ii++) {
			buf.append(val[ii]);
			buf.append(",");
		}
		// Replace extra , with }
		if (val.length == 0) {
			buf.append('}');
		}
		else {
			buf.setCharAt(buf.length()-1, '}');
		}
		
		return buf.toString();
	}

	/**
	 * Test utility functions
	 * @param args []   unused
	 */
	public static void main(String args[]) {
		// Runs sample lists through getValues and toString and prints the results. Any parse error
		// ends the run with a RuntimeException.
		String val1 = null,val2 = null, val3 = null, val4 = null, val5 = null, val6 = null,val7 = null;
		try {
			String[] values = null;
			System.out.println("\\man");
			val1 = "{ \"Hello \\ man\" }";
			System.out.println("***");
			System.out.println(val1);
			values = getValues(values,val1);
			for(String elem : values) {
				System.out.println(elem);
			}
			val2 = "{ \"Hello, {}man\"  ,  \"Second Line\" }";
			System.out.println("***");
			values = getValues(values,val2);
			for(String elem : values) {
				System.out.println(elem);
			}
			// A trailing comma before '}' is accepted and adds no element.
			val3 = "{ \"Hello, {}man\"  ,  \"Second Line\" ,  }";
			System.out.println("***");
			values = getValues(values,val3);
			for(String elem : values) {
				System.out.println(elem);
			}
			// The empty quoted string is kept as an empty element.
			val4 = "{ \"Hello, {}man\"  , \"\" , \"Second Line\" ,  }";
			System.out.println("***");
			values = getValues(values,val4);
			for(String elem : values) {
				System.out.println(elem);
			}
			// Two adjacent quoted strings form one element.
			val5 = "{ \"Hello, {}man\" \", you're a dog\"  , \"\" , \"Second Line\" ,  \"\"}";
			System.out.println("***");
			values = getValues(values,val5);
			for(String elem : values) {
				System.out.println(elem);
			}
			val6 = "{ \"Hello, {}man\" \n \", you're a dog\n\"  , \"\" , \"Second Line\" \".  And Another string\",  \"\"}";
			System.out.println("***");
			values = getValues(values,val6);
			for(String elem : values) {
				System.out.println(elem);
			}
			val7 = "{ \"Hello, {}man\" \n \", you're a dog. Now a backslash \\\\ \"  , \"\" , \"Second Line.\\n\" \" And Another string\",  \"\"}";
			System.out.println("***");
			values = getValues(values,val7);
			for(String elem : values) {
				System.out.println(elem);
			}
			values = new String[3];
			values[0] = "000";
			values[1] = "111";
			values[2] = "222";
			String myvalue = toString(values);
			System.out.println("---");
			System.out.println(myvalue);
		}
		catch(ParamStringException ex) {
			System.err.println(ex.getMessage());
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		catch(InvalidRValue ex) {
			System.err.println(ex.getMessage());
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
	}
}
