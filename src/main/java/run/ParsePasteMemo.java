/*
 * Splits a pasted memo record into its leading request word, text segments and timestamp sort
 * keys. A copy of the input with every digit turned into '0' is searched for the pattern in
 * sepString, while substrings are cut from the original at the same indices so the real digits are
 * kept. For "srchrepl" the text before the first key and that key are split out, and the rest is
 * split on spaces by ParseEztString.parseWordsNoParens.
 */
package run;

import java.util.ArrayList;

import miraTro.Guilog;

public class ParsePasteMemo {

	private static char colon          = ':';
	private static char semicolon      = ';';
	private static char period         = '.';
	private static char lparen         = '(';
	private static char rparen         = ')';
	private static char space          = ' ';
	private static char quote          = '\'';  // skip comma/space inside quotes
	private static char hexff		   = (char)0xff;
	private static char hexfe		   = (char)0xfe;
	
	/**
	 * Parsing alternative driven by a pasted string of complete Memo records
	 */
	
	public static ArrayList<String> parseWords( String i_buffer) {
		if( i_buffer == null ) {
			return null;
		}
	    // An input shorter than 9 characters returns null, the same as a null input.
	    if (i_buffer.length() < 9) {
	    	return null;
	    }
		Guilog.out_println("ParsePasteMemo: i_buffer=<"+i_buffer+">");
		ArrayList<String> wordArray = new ArrayList<String>(0);
		String buffer = i_buffer;
        // map all digits to '0' so the sort key can be matched against sepString
        buffer = buffer.replace('1','0');
        buffer = buffer.replace('2','0');
        buffer = buffer.replace('3','0');
        buffer = buffer.replace('4','0');
        buffer = buffer.replace('5','0');
        buffer = buffer.replace('6','0');
        buffer = buffer.replace('7','0');
        buffer = buffer.replace('8','0');
        buffer = buffer.replace('9','0');
        String sepString = "0000-00-00.00:00:00";
        int j1=0;
        // skip over request
        for(j1=0;j1<buffer.length(); j1++) {
          if(! buffer.substring(j1,j1+1).equals(" ")) continue;
          else {
    		     break;
          }
        }
        // Includes the space and then trims it. Math.min keeps the cut in range when no space
        // exists, e.g. "req abc" gives j1=3 and request "req".
        wordArray.add(i_buffer.substring(0,Math.min(j1+1,i_buffer.length())).trim()); // the request
        Guilog.out_println("ParsePasteMemo: decoding0 request='"+wordArray.get(0)+"'");
        // The bound check makes sure some text follows the request before the key search.
        if(wordArray.get(0).equals("srchrepl") && j1 < i_buffer.length()) {
        	Guilog.out_println("ParsePasteMemo: decoding1 srchrepl");
    	    for(int j2=j1;j2<buffer.length(); j2++) {
	    	        if(buffer.substring(j2,buffer.length()).startsWith(sepString)) {
	    		         wordArray.add(i_buffer.substring(j1,j2).trim()); //srchstring + new string
	    		         // The key is cut from the original input, so it keeps its real digits.
	    		         wordArray.add(i_buffer.substring(j2,j2+sepString.length()));  // the sort key
	    		         j2+=sepString.length();
	    		         j1=j2;
	    		         // Setting j2 to the length ends the loop, so only the first key is split
	    		         // out.
	    		         j2=buffer.length();  // stop after the first sort key
	    	        }
            }  // search/replace
    	    // Tokenizes everything after the first key, or after the request if no key was found.
    	    ArrayList<String> tlist = ParseEztString.parseWordsNoParens(i_buffer.substring(j1,i_buffer.length()).trim(),' ');
    	    Guilog.out_println("ParsePasteMemo: tlist.size()="+tlist.size());
    	    for(j1=0;j1<tlist.size();j1++) {
		        wordArray.add(tlist.get(j1));
    	    }
        }
        else {
        	Guilog.out_println("ParsePasteMemo: decoding2 "+wordArray.get(0));
        	for(int j2=j1;j2<buffer.length(); j2++) {
        		if(buffer.substring(j2,buffer.length()).startsWith(sepString)) {
        			wordArray.add(i_buffer.substring(j1,j2).trim());
        			wordArray.add(i_buffer.substring(j2,j2+sepString.length()));
        			// Skips past the key, and the loop's own increment then moves one character
        			// further before the next search.
        			j2+=sepString.length();
        			j1=j2;
        		}
        	}
	    }
	    for(int j2=0;j2<wordArray.size(); j2++) {
	    	Guilog.out_println("ParsePasteMemo: ("+j2+") ''"+wordArray.get(j2)+"''");
	    }
		return wordArray;
	}
	
	/**
	 * When ignore_parens is set, turns the 0xff and 0xfe markers back into ')' and '(' before the
	 * word is added.
	 */
	public static void procPushWordTB( ArrayList<String> wordTable, String word, boolean ignore_parens) {
		String procword = word;
		if (ignore_parens) {
	        procword = word.replace(hexff,rparen);
	        procword = procword.replace(hexfe,lparen);
		}
	    wordTable.add(procword);
	}
}
